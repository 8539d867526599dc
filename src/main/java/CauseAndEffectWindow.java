import java.awt.Button;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

/**
 * Modal editor for one CauseAndEffect, chosen by job and index as the table below lists. The
 * scenario changes only when OK is pressed; Cancel and closing the window store nothing.
 */
class CauseAndEffectWindow extends Dialog implements WindowListener, ActionListener
{
    private LaserSquadScenarioEditor lsse = null;
    private Container parent = null;
    private int job = 0;
    private int index = 0;

    private CauseAndEffectPanel caep = null;

// job = 0 => PreMoveCauseAndEffects
// job = 1 => DeathAndEffects (parent is a UnitEditorPanel)
// job = 2 => EndOfTurnCauseAndEffects
// job = 3 => HitEffects for generic item (index is generic item number)
// job = 4 => SetupEffects
// job = 5 => ExtraPlayerOptions CAE (index / 2 is the option number, index & 1 selects which of its two CAEs)
// (in Object[] in field ExtraPlayerOptions)
// job = 6 => AfterPickupItem
// job = 7 => AfterDropItem
// job = 8 => ChangeItem
// job = 9 => EndGameItem
// job = 10 => SelectUnitItem
// job = 11 => TerrainDestroyed
// job = 12 => ItemDestroyed
// job = 13 => A routine effect (parent is a RoutinesEditorWindow)

    public CauseAndEffectWindow(LaserSquadScenarioEditor lsse, Container parent, String title, int job, int index)
    {
        // Passing true makes the dialog modal, so the editor window gets no input until this
        // dialog is dismissed.
        super(lsse, title, true);

// initialize data
        this.lsse = lsse;
        this.parent = parent;
        this.job = job;
        this.index = index;

// make the window closable
        addWindowListener(this);

// set position and size
        setBounds(lsse.getInsets().left + lsse.getX(), lsse.getInsets().top + lsse.getY(), 770, 500);

// setup the CauseAndEffectPanel
        CauseAndEffect cae = null;
        // Each branch builds a new CauseAndEffect from the current value. The stored field is
        // reassigned only in actionPerformed on OK. A job outside 0..13 leaves cae null here, and
        // OK then stores nothing.
        if (job == 0) cae = new CauseAndEffect(lsse.PreMoveCauseAndEffects);
        // Jobs 1 and 13 cast parent. Job 1 needs a UnitEditorPanel and job 13 a
        // RoutinesEditorWindow, or a ClassCastException is thrown.
        if (job == 1) cae = new CauseAndEffect(((UnitEditorPanel) parent).GetCAE());
        if (job == 2) cae = new CauseAndEffect(lsse.EndOfTurnCauseAndEffects);
        if (job == 3) cae = new CauseAndEffect(lsse.GenericItems[this.index].HitEffects);
        if (job == 4) cae = new CauseAndEffect(lsse.SetupEffects);
        if (job == 5)
        {
            // For job 5, index 6 selects option 3 slot 1 and index 7 selects option 3 slot 2. Slot
            // 0 of the option array is never touched here.
            Object[] o = (Object[]) lsse.ExtraPlayerOptions.elementAt(this.index / 2);
            cae = new CauseAndEffect((CauseAndEffect) o[(this.index & 1) + 1]);
        }
        if (job == 6) cae = new CauseAndEffect(lsse.AfterPickupItem);
        if (job == 7) cae = new CauseAndEffect(lsse.AfterDropItem);
        if (job == 8) cae = new CauseAndEffect(lsse.ChangeItem);
        if (job == 9) cae = new CauseAndEffect(lsse.EndGameItem);
        if (job == 10) cae = new CauseAndEffect(lsse.SelectUnitItem);
        if (job == 11) cae = new CauseAndEffect(lsse.TerrainDestroyed);
        if (job == 12) cae = new CauseAndEffect(lsse.ItemDestroyed);
        if (job == 13) cae = new CauseAndEffect(((RoutinesEditorWindow) parent).getCAEtoEdit(this.index));
        caep = new CauseAndEffectPanel(lsse, this, cae);
        caep.SetEditor();
        add("Center", caep);

// put a couple of buttons on the bottom of the panel
        Panel p = new Panel();
        Button b = new Button("OK");
        b.addActionListener(this);
        p.add(b);
        b = new Button("Cancel");
        b.addActionListener(this);
        p.add(b);
        add("South", p);
        // show() on a modal dialog does not return until the dialog is hidden, so the constructor
        // returns only after OK, Cancel or close.
        show();
    }

// deal with button presses
    public void actionPerformed(ActionEvent ae)
    {
        // Buttons are told apart by their label, which AWT uses as the action command. Changing a
        // label means changing these strings too.
        if (ae.getActionCommand().equals("Cancel"))
        {
// close the dialog
            hide();
            dispose();
            return ;
        }

        if (ae.getActionCommand().equals("OK"))
        {
// set the CAE
            if (job == 0) lsse.PreMoveCauseAndEffects = caep.cae;
            if (job == 1) ((UnitEditorPanel) parent).SetDeathEffects(caep.cae);
            if (job == 2) lsse.EndOfTurnCauseAndEffects = caep.cae;
            if (job == 3) lsse.GenericItems[index].HitEffects = caep.cae;
            if (job == 4) lsse.SetupEffects = caep.cae;
            if (job == 5)
            {
                Object[] o = (Object[]) lsse.ExtraPlayerOptions.elementAt(index / 2);
                o[(index & 1) + 1] = caep.cae;
                // o was already changed in place; storing it back keeps the Vector entry pointing
                // at the same array.
                lsse.ExtraPlayerOptions.setElementAt(o, index / 2);
            }
            if (job == 6) lsse.AfterPickupItem = caep.cae;
            if (job == 7) lsse.AfterDropItem = caep.cae;
            if (job == 8) lsse.ChangeItem = caep.cae;
            if (job == 9) lsse.EndGameItem = caep.cae;
            if (job == 10) lsse.SelectUnitItem = caep.cae;
            if (job == 11) lsse.TerrainDestroyed = caep.cae;
            if (job == 12) lsse.ItemDestroyed = caep.cae;
            if (job == 13) ((RoutinesEditorWindow) parent).setCAEChanged(index, caep.cae);

// close the dialog
            hide();
            dispose();
            return ;
        }
    }

// ignore the WindowListener methods except windowClosing, so that the window can be closed
    public void windowOpened(WindowEvent we) {}
    public void windowClosed(WindowEvent we) {}
    public void windowIconified(WindowEvent we) {}
    public void windowDeiconified(WindowEvent we) {}
    public void windowActivated(WindowEvent we) {}
    public void windowDeactivated(WindowEvent we) {}
    /**
     * Closing the window behaves like Cancel.
     */
    public void windowClosing(WindowEvent we) { hide(); dispose(); }
}
