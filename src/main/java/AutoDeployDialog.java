/*
 * Modal dialog that shows a TerrainDisplay for choosing a deployment area. OK passes the display's
 * rectangle to the UnitEditorPanel through SetAutoDeploy before closing; Cancel or closing the
 * window closes it without passing anything.
 */
import java.awt.Button;
import java.awt.Dialog;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

class AutoDeployDialog extends Dialog 
		implements WindowListener, ActionListener {
	private LaserSquadScenarioEditor	lsse;
	private UnitEditorPanel				parent;
	private TerrainDisplay				td;
	protected Rectangle					rRect;
	
	public AutoDeployDialog (LaserSquadScenarioEditor lsse, UnitEditorPanel parent, Rectangle rRect) {
		super (lsse, "Select Deployment Area", true);
		
		Panel	panel;
		Button	button;

		this.lsse	= lsse;
		this.parent	= parent;
		this.rRect	= rRect;
		
		addWindowListener (this);
		// Placed at the inner top-left corner of the editor frame and sized like the parent panel.
		setBounds (lsse.getInsets ().left + lsse.getX (), lsse.getInsets ().top + lsse.getY (), parent.getWidth (), parent.getHeight ());
		
		td = new TerrainDisplay (lsse, this);
		add ("Center", td);
		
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
			// The rectangle is read from the display when OK is pressed, so the area shown at that
			// moment is what gets passed on.
			parent.SetAutoDeploy (td.getRect ());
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
