import java.awt.Button;
import java.awt.Dialog;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

/**
 * Modal dialog that edits the target terrains of the unit shown by parent. Only OK writes the
 * edited list back into the unit, while Cancel or closing leaves it unchanged.
 */
class TargetTerrainDialog extends Dialog 
		implements WindowListener, ActionListener {
	private LaserSquadScenarioEditor	lsse;
	private UnitEditorPanel				parent;
	private TargetTerrainPanel			ttp;
	
	public TargetTerrainDialog (LaserSquadScenarioEditor lsse, UnitEditorPanel parent) {
		super (lsse, "Edit Target Terrains", true);
		
		Panel	panel;
		Button	button;

		this.lsse	= lsse;
		this.parent	= parent;
		
		addWindowListener (this);
		// Placed at the top-left of lsse's content area and sized to match the parent panel.
		setBounds (lsse.getInsets ().left + lsse.getX (), lsse.getInsets ().top + lsse.getY (), parent.getWidth (), parent.getHeight ());
		
		ttp = new TargetTerrainPanel (lsse, this, parent.GetEditorUnit ());
		add ("Center", ttp);
		
		panel = new Panel ();
		button = new Button ("OK");
		button.addActionListener (this);
		panel.add (button);
		button = new Button ("Cancel");
		button.addActionListener (this);
		panel.add (button);
		add ("South", panel);
		
		show ();
	}
	
	public void actionPerformed (ActionEvent e) {
		if (e.getActionCommand ().equals ("Cancel")) {
			hide ();
			dispose ();
		} else if (e.getActionCommand ().equals ("OK")) {
			ttp.SetTargetTerrains (parent.GetEditorUnit ());
			hide ();
			dispose ();
		}
	}
	
	public void windowActivated (WindowEvent e) {}
	public void windowClosed (WindowEvent e) {}
	public void windowClosing (WindowEvent e) {
		hide ();
		dispose ();
	}
	public void windowDeactivated (WindowEvent e) {}
	public void windowDeiconified (WindowEvent e) {}
	public void windowIconified (WindowEvent e) {}
	public void windowOpened (WindowEvent e) {}

}
