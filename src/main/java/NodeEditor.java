/*
 * An editing panel for the scenario's node graph: lsse.Nodes holds node positions and
 * lsse.NodeLinks holds, per node, an array of target node indices. The selected index of the
 * Choice cNodes is the node index that every other method reads. lLinks shows that node's outgoing
 * links as "To n", and the TerrainDisplay td highlights and centers on the node. The node buttons
 * call lsse.AddNode or RemoveNode and then rebuild the Choice. The link buttons either open a
 * NodeChooser, which calls back into AddLink, or delete the selected link. paint positions every
 * child by hand in a right-hand column 181 pixels wide.
 */
import java.awt.Button;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.List;
import java.awt.Panel;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class NodeEditor extends Panel implements ActionListener, ItemListener, Runnable{

	private LaserSquadScenarioEditor	lsse;
	private TerrainDisplay				td;
	private Button						butAddNode;
	private Button						butRemoveNode;
	private Button						butAddLink;
	private Button						butRemoveLink;
	private Choice						cNodes;
	private List						lLinks;
	
	public NodeEditor(LaserSquadScenarioEditor lsse){
		
		this.lsse = lsse; // a reference to the main Laser Squad Scenario Editor.
		this.td = new TerrainDisplay(lsse, this);
		this.add(td);
		
		cNodes = new Choice();
		cNodes.setFont(LaserSquadScenarioEditor.font);
		// A null Nodes array means there are no nodes; the Choice is disabled and the highlight is
		// set to -1.
		if(lsse.Nodes != null){
			for(int i = 0; i < lsse.Nodes.length; i++)
				cNodes.add(Integer.toString(i));
			cNodes.select(0);
			td.SetHighlightPoint(0);
		}else{
			cNodes.setEnabled(false);
			td.SetHighlightPoint(-1);
		}
		cNodes.addItemListener(this);
		this.add(cNodes);
		
		butAddNode = new Button("Add");
		butAddNode.addActionListener(this);
		this.add(butAddNode);
		
		butRemoveNode = new Button("Delete");
		butRemoveNode.addActionListener(this);
		this.add(butRemoveNode);
		
		lLinks = new List();
		lLinks.setFont(LaserSquadScenarioEditor.font);
		// Must come after cNodes is filled, because FillLinkList reads its selected index.
		FillLinkList();
		lLinks.addItemListener(this);
		this.add(lLinks);
		
		butAddLink = new Button("Add");
		butAddLink.addActionListener(this);
		this.add(butAddLink);
		
		butRemoveLink = new Button("Delete");
		butRemoveLink.addActionListener(this);
		this.add(butRemoveLink);
		
		new Thread(this).start();
	}
	/**
	 * Waits 100 ms, then centers td on the selected node, or only updates its dimensions when
	 * nothing is selected.
	 */
	public void run(){
		try{
			 Thread.currentThread().sleep(100);
		}catch(java.lang.InterruptedException e){};
		if(cNodes.getSelectedIndex() != -1)
			td.CenterOn(lsse.Nodes[cNodes.getSelectedIndex()]);
		else
			td.updateDimensions();
		repaint();
	}
	/**
	 * Rebuilds the node Choice from the current lsse data, selects node 0, resets td and refills
	 * the link list.
	 */
	protected void reset(){
		remove(cNodes);
		cNodes = new Choice();
		cNodes.setFont(lsse.font);
		if(lsse.Nodes != null){
			for(int i = 0; i < lsse.Nodes.length; i++)
				cNodes.add(Integer.toString(i));
			cNodes.select(0);
			td.SetHighlightPoint(0);
		}else{
			cNodes.setEnabled(false);
			td.SetHighlightPoint(-1);
		}
		cNodes.addItemListener(this);
		this.add(cNodes);
		td.reset();
		FillLinkList();
		if(cNodes.getSelectedIndex() != -1)
			td.CenterOn(lsse.Nodes[cNodes.getSelectedIndex()]);
		else
			td.updateDimensions();
		repaint();
	}
	private void FillLinkList(){
		lLinks.removeAll();
		
		// Get the Selected Node Number
		int Node = cNodes.getSelectedIndex();
		
		// The null check short-circuits before NodeLinks is indexed with the -1 that
		// getSelectedIndex returns when the Choice is empty.
		if(lsse.Nodes != null && lsse.NodeLinks[Node].length > 0){
			for(int i = 0; i < lsse.NodeLinks[Node].length; i++)
				lLinks.add(new StringBuffer().append("To ").append(Integer.toString(lsse.NodeLinks[Node][i])).toString());
		}
		if(lLinks.getItemCount() > 0)
			lLinks.select(0);
		
	}
	protected int GetSelectedLink(){
		return lLinks.getSelectedIndex();
	}
	/**
	 * Calls paint directly without clearing first; paint fills its own background.
	 */
	public void update(Graphics g){
		paint(g);
	}
	public void paint(Graphics g){
		
		int w, h;
		
		w = this.getSize().width;
		h = this.getSize().height;
		
		g.setColor(new Color(240, 240, 240));
		g.fillRect(0, 0, w, h);
		
		// td takes all but the rightmost 181 pixels, and the controls sit at fixed offsets from w;
		// with w = 800 the label is drawn at x 624 and the Choice at x 700.
		td.setBounds(0, 0, w - 181, h);
		td.repaint();
		
		g.setColor(Color.BLACK);
		g.setFont(lsse.font);
		g.drawString("Node:", w - 176, 21);
		
		cNodes.setLocation(w - 100, 5);
		cNodes.setSize(cNodes.getPreferredSize());
		butAddNode.setBounds(w - 176, 33, 80, 25);
		butRemoveNode.setBounds(w - 86, 33, 80, 25);
		// The list ends at h - 35, which leaves room for the link buttons at h - 30.
		lLinks.setBounds(w - 176, 63, 170, h - 35 - 63);
		butAddLink.setBounds(w - 176, h - 10 - 20 , 80, 25);
		butRemoveLink.setBounds(w - 86, h - 10 - 20, 80, 25);
		
		return;
		
	}
	/**
	 * Appends NodeA to the selected node's links. When ReturnLink is true, it also appends the
	 * reverse link unless NodeA already links back. It then refreshes the list and selects its
	 * last entry.
	 */
	protected void AddLink(int NodeA, boolean ReturnLink){
		int Node = cNodes.getSelectedIndex();
		lsse.NodeLinks[Node] = ScenarioEditorUtility.arrayAdd(lsse.NodeLinks[Node], NodeA);
		if(ReturnLink)
			if(ScenarioEditorUtility.arrayPos(lsse.NodeLinks[NodeA], Node) == -1)
				lsse.NodeLinks[NodeA] = ScenarioEditorUtility.arrayAdd(lsse.NodeLinks[NodeA], Node);
		FillLinkList();
		lLinks.select(lsse.NodeLinks[Node].length-1);
		if(cNodes.getSelectedIndex() != -1)
			td.CenterOn(lsse.Nodes[cNodes.getSelectedIndex()]);
		else
			td.updateDimensions();
	}
	protected void SetNodePosition(Point p){
		int Node = cNodes.getSelectedIndex();
		if(Node != -1)
			lsse.Nodes[Node] = p;
	}
	public void actionPerformed(ActionEvent evt){
		int Node;
		if(evt.getSource() == butAddNode){
			// The new node is placed at td's center point and, as the last index, becomes the
			// selection.
			lsse.AddNode(td.GetCenterPoint()); // Add it to the Scenario
			// The Choice is rebuilt rather than appended to. Its position and size come from paint.
			remove(cNodes);
			cNodes = new Choice();
			cNodes.setFont(lsse.font);
			for(int i = 0; i < lsse.Nodes.length; i++){
				cNodes.add(Integer.toString(i));
			}
			cNodes.select(lsse.Nodes.length-1);
			cNodes.addItemListener(this);
			this.add(cNodes);
			td.SetHighlightPoint(lsse.Nodes.length-1);
			FillLinkList();
			td.CenterOn(lsse.Nodes[lsse.Nodes.length-1]);
			repaint();
			return;
		}else if(evt.getSource() == butRemoveNode){
			if(lsse.Nodes != null){
				Node = cNodes.getSelectedIndex();
				remove(cNodes);
				cNodes = new Choice();
				cNodes.setFont(lsse.font);
				// Node is read before removal; afterwards the same index stays selected, or the
				// last one if Node is now out of range. Removing node 4 of nodes 0 to 4 selects
				// node 3.
				lsse.RemoveNode(Node);
				if(lsse.Nodes == null){
					cNodes.setEnabled(false);
				}else{
					for(int i = 0; i < lsse.Nodes.length; i++)
						cNodes.add(Integer.toString(i));
					cNodes.select(Node < lsse.Nodes.length ? Node : lsse.Nodes.length-1);
				}
				cNodes.addItemListener(this);
				add(cNodes);
				FillLinkList();
				td.SetHighlightPoint(cNodes.getSelectedIndex());
				if(cNodes.getSelectedIndex() != -1)
					td.CenterOn(lsse.Nodes[cNodes.getSelectedIndex()]);
				else
					td.updateDimensions();
				repaint();
			}
			return;
		}else if(evt.getSource() == butAddLink){
			if(lsse.Nodes != null){
				new NodeChooser(lsse, cNodes.getSelectedIndex(), this); // Add a Link
			}
			return;
		}else if(evt.getSource() == butRemoveLink ){
			if( lLinks.getSelectedIndex() != -1){
				int MyLink;
				Node = cNodes.getSelectedIndex();
				MyLink = lLinks.getSelectedIndex();
				lsse.NodeLinks[Node] = ScenarioEditorUtility.arrayDeleteElementAt(lsse.NodeLinks[Node], MyLink);
				FillLinkList();
				// After deleting the last entry, selection steps back one: with 3 links, deleting
				// index 2 leaves a count of 2 and selects index 1. Deleting the only link gives
				// -1, so nothing is selected.
				if(MyLink == lLinks.getItemCount())
					MyLink--;
				if(MyLink >= 0)
					lLinks.select(MyLink);
				this.td.updateDimensions();
			}
			return;
		}
	}
	/**
	 * A change of node updates the highlight, the links and the centering; a change of link
	 * selection only recenters on the current node.
	 */
	public void itemStateChanged(ItemEvent evt){
		if(evt.getSource() == cNodes){
				td.SetHighlightPoint(cNodes.getSelectedIndex());
				FillLinkList();
				if(cNodes.getSelectedIndex() != -1)
					td.CenterOn(lsse.Nodes[cNodes.getSelectedIndex()]);
				else
					td.updateDimensions();
		}
		if(evt.getSource() == lLinks){
				if(cNodes.getSelectedIndex() != -1)
					td.CenterOn(lsse.Nodes[cNodes.getSelectedIndex()]);
				else
					td.updateDimensions();
		}
	}
}
