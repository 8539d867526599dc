/*
 * A modal dialog for picking the nodes that the given node should link to. The list offers only
 * nodes not yet linked, and more than one can be picked. On Ok, each picked entry is parsed back
 * to its index and handed to the parent NodeEditor through AddLink, together with the return-link
 * checkbox state. Cancel and closing the window dispose the dialog without changing any links.
 */
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

class NodeChooser extends Dialog implements ActionListener, WindowListener{

	private LaserSquadScenarioEditor lsse;
	private List 			lNodes;
	private NodeEditor		parent;
	private Checkbox		cbReturnLink;
	
	public NodeChooser(LaserSquadScenarioEditor lsse, int Node, NodeEditor parent){
		
		super(lsse, "Link to another Node", true);
		
		Button b;
		Panel p;
		
		// Places the dialog at the top-left of the editor's content area, with a fixed 250x400
		// size.
		setBounds(lsse.getInsets().left + lsse.getX(), lsse.getInsets().top + lsse.getY(), 250, 400);
		
		this.lsse = lsse;
		this.parent = parent;
		
		this.add(new Label("Which Node do you want to link to:"), "North");
		
		lNodes = new List();
		// Multiple mode lets several links be added in one confirmation.
		lNodes.setMultipleMode(true);
		// Leaves out the node itself and any node for which arrayPos over NodeLinks[Node] does not
		// give -1. Each entry's text is the bare index, which actionPerformed parses back.
		for(int i = 0; i < lsse.Nodes.length; i++)
			if(i != Node)
				if(ScenarioEditorUtility.arrayPos(lsse.NodeLinks[Node], i) == -1)
					lNodes.add(Integer.toString(i));
			
		this.add(lNodes, "Center");
		
		p = new Panel();
		cbReturnLink = new Checkbox("Add Return Link");
		cbReturnLink.setState(true);
		p.add(cbReturnLink);
		p.setLayout(new FlowLayout());
		b = new Button("Ok");
		b.addActionListener(this);
		p.add(b);
		b = new Button("Cancel");
		b.addActionListener(this);
		p.add(b);
		this.add(p, "South");
		
		addWindowListener(this);
		
		show();
	}
	
	public void actionPerformed(ActionEvent evt){
		int v;
		String s[];
		if(evt.getActionCommand().equals("Ok")){
			s = lNodes.getSelectedItems();
			if(s.length != 0){
				for(int i = 0; i < s.length; i++){
					try{
						v = Integer.parseInt(s[i]);
					}catch(NumberFormatException e){
						v = -1;
					}
					// One AddLink call per picked node, and the single checkbox state applies to
					// all of them.
					parent.AddLink(v, cbReturnLink.getState());
				}
			}
			this.hide();
			this.dispose();
		}else if(evt.getActionCommand().equals("Cancel")){
			this.hide();
			this.dispose();
		}
	}
	// Window Events
	public void windowActivated(WindowEvent evt){};
	public void windowDeactivated(WindowEvent evt){};
	public void windowIconified(WindowEvent evt){};
	public void windowDeiconified(WindowEvent evt){};
	public void windowClosed(WindowEvent evt){};
	public void windowOpened(WindowEvent evt){};
	/**
	 * Closing the window behaves like Cancel.
	 */
	public void windowClosing(WindowEvent evt){
		this.hide();
		this.dispose();
	};
}
