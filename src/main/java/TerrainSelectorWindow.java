import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

/**
 * Modal picker around a TerrainSelector; job picks the holder method that receives the result.
 * x and y place it relative to the main window's client area.
 */
class TerrainSelectorWindow extends Dialog implements ActionListener, WindowListener
{
	private LaserSquadScenarioEditor lsse = null;
	private Container holder = null;

	private TerrainSelector ts = null;
	private int job = -1;

	public TerrainSelectorWindow(LaserSquadScenarioEditor LSSE, Container Holder, int pointer, String title, int x, int y, int Job)
	{
		// Modal, so show() in this constructor does not return until the dialog is closed.
		super(LSSE, title, true);
		setBounds(LSSE.getInsets().left + LSSE.getX() + x, LSSE.getInsets().top + LSSE.getY() + y, 180, 340);
		setResizable(false);
		setLayout(new BorderLayout());

		lsse = LSSE;
		holder = Holder;
		job = Job;

		addWindowListener(this);

		Panel p = new Panel();
		p.setLayout(new FlowLayout());

		Button b = new Button("Ok");
		b.addActionListener(this);
		p.add(b);

		b = new Button("Cancel");
		b.addActionListener(this);
		p.add(b);

		add("South", p);

		// The pointer is not clamped: 0xFFFF ("none") comes back unchanged from Ok without a click.
		ts = new TerrainSelector(LSSE, this, pointer);
		add("Center", ts);

		validate();
		show();
	}

	/**
	 * The holder must be the class that this job casts to; the dialog closes after reporting.
	 */
	protected void InformParentOfChange()
	{
		if (job == 1)
			((TerrainEditor) holder).NotifyDestroyedTerrainChange(ts.GetPointer());

		if (job == 2)
			((TerrainEditor) holder).NotifyOCTerrainChange(ts.GetPointer());

		if (job == 3)
			((TerrainEditor) holder).NotifyLUTerrainChange(ts.GetPointer());

		if (job == 4)
			((TeamEditor) holder).NotifyAddCanDestroyTerrain(ts.GetPointer());

		if (job == 5)
			((CauseAndEffectPanel) holder).NotifyGenericItemOrTerrainChange(ts.GetPointer());

		if (job == 6)
			((CauseAndEffectPanel) holder).NotifyAnimTerrainChange(ts.GetPointer(), 0);

		if (job == 7)
			((CauseAndEffectPanel) holder).NotifyAnimTerrainChange(ts.GetPointer(), 1);

		if (job == 8)
			((CauseAndEffectPanel) holder).NotifyChangeTerrainChange(ts.GetPointer(), 0);

		if (job == 9)
			((CauseAndEffectPanel) holder).NotifyChangeTerrainChange(ts.GetPointer(), 1);

		hide();
		dispose();
	}

	public void actionPerformed(ActionEvent e)
	{
		if (e.getActionCommand().equals("Ok"))
		{
			InformParentOfChange();
			return;
		}

		if (e.getActionCommand().equals("Cancel"))
		{
			hide();
			dispose();
			return;
		}
	}

	public void windowActivated(WindowEvent e) {}
	public void windowClosed(WindowEvent e) {}
	/**
	 * Closing the window acts like Cancel: nothing is reported.
	 */
	public void windowClosing(WindowEvent e) {hide(); dispose();}
	public void windowDeactivated(WindowEvent e) {}
	public void windowDeiconified(WindowEvent e) {}
	public void windowIconified(WindowEvent e) {}
	public void windowOpened(WindowEvent e) {}
}
