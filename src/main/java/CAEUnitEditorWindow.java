import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

/**
*	<code>CAEUnitEditorWindow</code> handles the GUI portion of editing units from within the cause and effect editor.
*	All the work gets done within <code>UnitEditorPanel</code>, because that is where GUI controls get their actions.
*/
class CAEUnitEditorWindow extends Dialog implements ActionListener, WindowListener {

	private LaserSquadScenarioEditor	lsse;
	private CauseAndEffectPanel			holder;
	private UnitEditorPanel				uep;
	
	private int							job;
	
	/**
	*	CAEUnitEditorWindow constructor. Automatically shows itself when built. 
	*
	*	@param lsse						- the "parent"
	*	@param holder					- notified when editing is complete
	*	@param unit						- the unit to edit; a copy of it is edited
	*/
	public CAEUnitEditorWindow (LaserSquadScenarioEditor lsse, CauseAndEffectPanel holder, EditorUnit unit) {
		super (lsse, "Edit Unit", true);

		Panel	panel;
		Button	button;

		//fixed size dialog. The insets are known once the peer exists. The panel reaches down to the
		//last behaviour checkbox, which lies 20 px lower for each team.
		addNotify ();
		setBounds (lsse.getInsets ().left + lsse.getX (), lsse.getInsets ().top + lsse.getY (), 616 + getInsets ().left + getInsets ().right, 508 + lsse.Teams.length * 20 + 34 + getInsets ().top + getInsets ().bottom);
		// The size is fixed.
		setResizable (false);
		setLayout (new BorderLayout ());

		//setup instance data
		{
			this.lsse	= lsse;
			this.holder	= holder;
		}

		//build GUI
		{
			//build Ok & Cancel buttons
			{
				panel = new Panel ();
				panel.setLayout (new FlowLayout ());

				button = new Button ("Ok");
				button.addActionListener (this);
				panel.add (button);

				button = new Button ("Cancel");
				button.addActionListener (this);
				panel.add (button);

				add (BorderLayout.SOUTH, panel);
			}
			
			//build unit editor
			uep = new UnitEditorPanel (lsse, this); 
			add (BorderLayout.CENTER, uep);
			// A copy is edited, so Cancel leaves the caller's unit untouched.
			uep.SetEditorUnit (new EditorUnit (unit));
		}

		//add events and windup
		{
			addWindowListener (this);
			// Lays out before showing. Because the dialog is modal, show blocks until it is
			// closed.
			validate ();
			show ();
		}
	}

	/** handles action events from buttons. As of this moment, just the <b>Ok</b> and <b>Cancel</b> buttons */
	public void actionPerformed (ActionEvent e) {
		if (e.getActionCommand ().equals ("Ok")) {
			// Only Ok reports back, passing the panel's edited unit to the holder before the
			// dialog is disposed.
			holder.NotifyUnitUpdate (uep.GetEditorUnit ());
			hide ();
			dispose ();
		} else if (e.getActionCommand ().equals ("Cancel")) {
			hide ();
			dispose ();
		}
	}

	// -- windowListener functions ------

	public void windowActivated   (WindowEvent e) {}						//unwanted Events
	public void windowClosed      (WindowEvent e) {}
	public void windowDeactivated (WindowEvent e) {}
	public void windowDeiconified (WindowEvent e) {}
	public void windowIconified   (WindowEvent e) {}
	public void windowOpened      (WindowEvent e) {}
	/**
	 * Closing the window acts like Cancel, so the holder is not notified.
	 */
	public void windowClosing     (WindowEvent e) {
		hide ();
		dispose ();
	}
}
