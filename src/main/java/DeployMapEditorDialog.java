import java.awt.Button;
import java.awt.Dialog;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

/**
 * Modal editor for one team's squares in lsse.DeploymentMap. Each entry there holds one bit per
 * team (bit iTeam), and the other teams' bits are kept as they were.
 */
class DeployMapEditorDialog extends Dialog implements WindowListener, ActionListener
{
    private LaserSquadScenarioEditor lsse = null;
    private TeamEditor parent = null;
    private TerrainDisplay td = null;

    protected boolean[] bDeploymentMap = null;
    protected int iTeam = 0;

    public DeployMapEditorDialog(LaserSquadScenarioEditor lsse, TeamEditor te, int iTeam)
    {
        super(lsse, "Select Deployment Squares", true);

// initialize data
        this.lsse = lsse;
        this.parent = te;
        this.iTeam = iTeam;
        bDeploymentMap = new boolean[lsse.DeploymentMap.length];
        // Example: iTeam 2 gives mask 4, so an entry of 5 (binary 101) counts as selected for
        // teams 0 and 2. Java takes the shift count mod 32, so iTeam 32 would share team 0's bit.
        int iMask = 1 << iTeam;
        for (int i = 0; i < bDeploymentMap.length; i++)
            bDeploymentMap[i] = (lsse.DeploymentMap[i] & iMask) == iMask;

// make the window closable
        addWindowListener(this);

// set position and size
        setBounds(lsse.getInsets().left + lsse.getX(), lsse.getInsets().top + lsse.getY(), 480, 480);

// setup the TerrainDisplay
        td  = new TerrainDisplay(lsse, this);
        add("Center", td);

// put a couple of buttons on the bottom of the panel
        Panel p = new Panel();
        Button b = new Button("OK");
        b.addActionListener(this);
        p.add(b);
        b = new Button("Cancel");
        b.addActionListener(this);
        p.add(b);
        add("South", p);
        show();
    }

// deal with button presses
    public void actionPerformed(ActionEvent ae)
    {
        if (ae.getActionCommand().equals("Cancel"))
        {
// close the dialog
            hide();
            dispose();
            return ;
        }

        if (ae.getActionCommand().equals("OK"))
        {
// put the data into the deployment map
            int iMask = 1 << iTeam;
            for (int i = 0; i < bDeploymentMap.length; i++)
            {
                // Subtracting the masked value clears only this team's bit, which is then added
                // back if selected. Example: entry 7, mask 2, unselected gives 5.
                lsse.DeploymentMap[i] -= lsse.DeploymentMap[i] & iMask;
                if (bDeploymentMap[i]) lsse.DeploymentMap[i] += iMask;
            }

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
    public void windowClosing(WindowEvent we) { hide(); dispose(); }
}
