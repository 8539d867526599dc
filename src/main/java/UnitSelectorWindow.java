/*
 * Modal dialog that lets the user pick a unit from a UnitSelector whose view is the job number,
 * with Ok and Cancel buttons. Ok or a double click in the list goes through InformParentOfChange,
 * which for job 0 passes the chosen index to the UnitEditorPanel that opened it; Cancel and
 * closing the window just dispose it.
 */
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

class UnitSelectorWindow extends Dialog implements ActionListener, WindowListener {
	private LaserSquadScenarioEditor lsse;
	private Panel holder;
	private UnitSelector us = null;
	private int job;

	public UnitSelectorWindow(LaserSquadScenarioEditor pLaserSquadScenarioEditor, Panel pParent, int pJob, String title, int pointer) {
		super(pLaserSquadScenarioEditor, title, true);
		// Placed at the editor's top-left corner inside its frame insets, 180 by 340 px.
		setBounds(pLaserSquadScenarioEditor.getInsets().left + pLaserSquadScenarioEditor.getX(), pLaserSquadScenarioEditor.getInsets().top + pLaserSquadScenarioEditor.getY(), 180, 340);
		setResizable(false);
		setLayout(new BorderLayout());
		lsse = pLaserSquadScenarioEditor;
		holder = pParent;
		job = pJob;
		addWindowListener(this);

		Panel panel = new Panel();
		panel.setLayout(new FlowLayout());
		Button okButton = new Button("Ok");
		okButton.addActionListener(this);
		panel.add(okButton);
		Button cancelButton = new Button("Cancel");
		cancelButton.addActionListener(this);
		panel.add(cancelButton);
		add("South",panel);

		us = new UnitSelector(pLaserSquadScenarioEditor, this, pointer, job);
		add("Center", us);

		validate();
		// show on a modal dialog blocks, so the constructor returns only after the dialog is
		// closed.
		show();
	}

	protected void InformParentOfChange() {
		// Only job 0 reports back; any other job closes without notifying the holder.
		if (job == 0)
			((UnitEditorPanel)holder).NotifyUnitTypeChange(us.GetPointer());
		hide();
		dispose();
	}

	public void actionPerformed(ActionEvent ev) {
		// Buttons are matched by action command, which defaults to the button label, so renaming a
		// label stops its handling.
		if (ev.getActionCommand().equals("Ok")) {
			InformParentOfChange();
		} 
		else if (ev.getActionCommand().equals("Cancel")) {
			hide();
			dispose();
		}
	}

	public void windowActivated(WindowEvent e) {}
	public void windowDeactivated(WindowEvent e) {}
	public void windowClosed(WindowEvent e) {}
	public void windowOpened(WindowEvent e) {}
	public void windowIconified(WindowEvent e) {}
	public void windowDeiconified(WindowEvent e) {}
	public void windowClosing(WindowEvent e) {
		hide();
		dispose();
	}
}
