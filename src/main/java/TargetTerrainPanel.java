import java.awt.Button;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Scrollbar;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

/**
 * Edits one unit's target terrains: map squares, each with the index of a node in lsse.Nodes.
 * TargetX, TargetY and ClosestNodes are parallel. The list is drawn in a 154-pixel strip beside
 * the terrain view, one row per target with its square and its node in a circle.
 */
class TargetTerrainPanel extends Panel implements AdjustmentListener,MouseListener,ActionListener,Runnable{
	private LaserSquadScenarioEditor lsse;
	private TerrainDisplay td;
	private TargetTerrainDialog parent;

	private Image TTPImage=null;
	private Graphics TTPGraph;
	private int TTPWidth=-1;
	private int TTPHeight=-1;

	private int pointer=-1;
	private int iTargets;
	private Scrollbar sb;
	private int TargetX[];
	private int TargetY[];
	private int ClosestNodes[];
	private boolean bShowTargetTerrains=true;	//false while clicks pick the node
	private Button butAdd;
	private Button butRemove;
	private Button butMode;

	public TargetTerrainPanel(LaserSquadScenarioEditor pLaserSquadScenarioEditor,TargetTerrainDialog pTargetTerrainDialog,EditorUnit eu){
		lsse=pLaserSquadScenarioEditor;
		parent=pTargetTerrainDialog;
		td=new TerrainDisplay(lsse,this);
		add(td);

		// The panel edits its own copy. The unit's arrays are replaced only by SetTargetTerrains.
		iTargets=(eu.TargetTerrainsClosestNodes==null)?0:eu.TargetTerrainsClosestNodes.length;
		TargetX=new int[iTargets];
		TargetY=new int[iTargets];
		ClosestNodes=new int[iTargets];
		for (int i=0;i<iTargets;i++){
			TargetX[i]=eu.TargetTerrainsPositions[i].x;
			TargetY[i]=eu.TargetTerrainsPositions[i].y;
			ClosestNodes[i]=eu.TargetTerrainsClosestNodes[i];
		}
		if (iTargets!=0) pointer=0;
		ShowSelectedTarget();

		sb=new Scrollbar(Scrollbar.VERTICAL,0,1,0,iTargets);
		sb.addAdjustmentListener(this);
		add(sb);
		butAdd=new Button("Add");
		butAdd.addActionListener(this);
		add(butAdd);
		butRemove=new Button("Remove");
		butRemove.addActionListener(this);
		add(butRemove);
		butMode=new Button("Change to Node View");
		butMode.addActionListener(this);
		add(butMode);
		addMouseListener(this);

		if (iTargets!=0) new Thread(this).start();
	}

	public void run() {
		try {Thread.currentThread().sleep(100L);}catch (InterruptedException e){}
		if (iTargets!=0) td.CenterOn(new Point(TargetX[0],TargetY[0]));
		repaint();
	}

	/**
	 * Tells td the selected target's square (in map pixels) and node. The display reports map
	 * clicks only while it has a square, so with no selection it gets null.
	 */
	private void ShowSelectedTarget(){
		if (pointer==-1) {
			td.SetRect(null);
			td.SetHighlightPoint(-1);
			return;
		}
		td.SetRect(new Rectangle(TargetX[pointer]*32,TargetY[pointer]*32,32,32));
		td.SetHighlightPoint(ClosestNodes[pointer]);
	}

	public void setBounds(int x,int y,int width,int height){
		if ((width!=TTPWidth) || (height!=TTPHeight)) {
			TTPWidth=width;
			TTPHeight=height;
			// The list image is 65 px shorter than the panel, which leaves room for the buttons
			// placed in paint.
			TTPImage=createImage(154,TTPHeight-65);
			TTPGraph=(TTPImage==null)?null:TTPImage.getGraphics();
			RepaintOffScreenImage();
			repaint();
		}
		super.setBounds(x,y,width,height);
	}

	protected void RepaintOffScreenImage(){
		String s;
		int IMAGE_HEIGHT;
		if (TTPGraph==null) return;
		IMAGE_HEIGHT=TTPHeight-65;
		TTPGraph.setColor(Color.white);
		TTPGraph.fillRect(0,0,154,IMAGE_HEIGHT);
		TTPGraph.setColor(Color.black);
		TTPGraph.setFont(lsse.font);
		FontMetrics fm=TTPGraph.getFontMetrics();

		int j,h=0;
		// Each row is 34 px: a 32 px circle plus a gap.
		int TARGETS_SHOWN=IMAGE_HEIGHT/34;
		sb.setValues(sb.getValue(),TARGETS_SHOWN,0,iTargets);

		int yborder=(32-fm.getHeight())/2+fm.getLeading()+fm.getAscent();
		int xborder=118;

		j=sb.getValue();
		while ((h<TARGETS_SHOWN*34) && (j<iTargets)){
			TTPGraph.drawString(Integer.toString(j),1,h+yborder);
			TTPGraph.drawString(TargetX[j]+","+TargetY[j],24,h+yborder);
			TTPGraph.setColor(Color.green);
			TTPGraph.fillOval(xborder,h,32,32);
			TTPGraph.setColor(new Color(0,128,0));
			TTPGraph.drawOval(xborder,h,32,32);
			TTPGraph.setColor(Color.black);
			s=Integer.toString(ClosestNodes[j]);
			TTPGraph.drawString(s,xborder+(32-fm.stringWidth(s))/2,h+yborder);
			if (j==pointer) {
				TTPGraph.setColor(Color.red);
				TTPGraph.drawRect(0,h,153,33);
				TTPGraph.setColor(Color.black);
			}
			h=h+34;
			j=j+1;
		}
	}

	public void update(Graphics g){paint(g);}

	public void paint(Graphics g){
		if (TTPImage!=null) g.drawImage(TTPImage,TTPWidth-170,0,null);
		sb.setBounds(TTPWidth-16,0,16,TTPHeight-65);
		td.setBounds(0,0,TTPWidth-171,TTPHeight);
		butAdd.setBounds(TTPWidth-170,TTPHeight-60,70,25);
		butRemove.setBounds(TTPWidth-95,TTPHeight-60,90,25);
		butMode.setBounds(TTPWidth-170,TTPHeight-30,165,25);
	}

	/**
	 * No targets are stored as two null arrays.
	 */
	protected void SetTargetTerrains(EditorUnit eu){
		if (iTargets==0){
			eu.TargetTerrainsClosestNodes=null;
			eu.TargetTerrainsPositions=null;
			return;
		}
		eu.TargetTerrainsClosestNodes=new int[iTargets];
		System.arraycopy(ClosestNodes,0,eu.TargetTerrainsClosestNodes,0,iTargets);
		eu.TargetTerrainsPositions=new Point[iTargets];
		for (int i=0;i<iTargets;i++) eu.TargetTerrainsPositions[i]=new Point(TargetX[i],TargetY[i]);
	}

	/**
	 * A map click on square p. In target view it moves the selected target there; in node view
	 * only a square holding a node is accepted, and that node becomes the target's closest node.
	 */
	protected void NotifyClick(Point p){
		if (pointer==-1) return;
		if (bShowTargetTerrains){
			TargetX[pointer]=p.x;
			TargetY[pointer]=p.y;
		}
		else {
			int j;
			for (j=0;(j<lsse.Nodes.length) && !lsse.Nodes[j].equals(p);j++);
			if (j==lsse.Nodes.length) return;
			ClosestNodes[pointer]=j;
		}
		ShowSelectedTarget();
		td.RepaintOffScreenImage();
		td.repaint();
		RepaintOffScreenImage();
		repaint();
	}

	public void actionPerformed(ActionEvent ev){
		if (ev.getSource()==butAdd){
			// A new target lies at the centre of the view, with node 0, and is selected so the next
			// map click moves it.
			Point p=td.GetCenterPoint();
			TargetX=ScenarioEditorUtility.arrayAdd(TargetX,p.x);
			TargetY=ScenarioEditorUtility.arrayAdd(TargetY,p.y);
			ClosestNodes=ScenarioEditorUtility.arrayAdd(ClosestNodes,0);
			pointer=iTargets;
			iTargets+=1;
			ShowSelectedTarget();
			td.RepaintOffScreenImage();
			td.repaint();
			RepaintOffScreenImage();
			repaint();
		}
		else if ((ev.getSource()==butRemove) && (iTargets!=0)){
			TargetX=ScenarioEditorUtility.arrayDeleteElementAt(TargetX,pointer);
			TargetY=ScenarioEditorUtility.arrayDeleteElementAt(TargetY,pointer);
			ClosestNodes=ScenarioEditorUtility.arrayDeleteElementAt(ClosestNodes,pointer);
			iTargets-=1;
			// Removing the last entry moves pointer to the new last one, or to -1 when the list
			// empties.
			if (pointer==iTargets) pointer-=1;
			ShowSelectedTarget();
			if (pointer!=-1) td.CenterOn(new Point(TargetX[pointer],TargetY[pointer]));
			td.RepaintOffScreenImage();
			td.repaint();
			RepaintOffScreenImage();
			repaint();
		}
		else if (ev.getActionCommand().equals("Change to Node View") && (lsse.Nodes!=null)){
			// The nodes are drawn only in node view, and it needs lsse.Nodes.
			butMode.setLabel("Change to Target View");
			bShowTargetTerrains=false;
			td.setTargetTerrainMode(false);
		}
		else if (ev.getActionCommand().equals("Change to Target View")){
			butMode.setLabel("Change to Node View");
			bShowTargetTerrains=true;
			td.setTargetTerrainMode(true);
		}
	}

	public void adjustmentValueChanged(AdjustmentEvent ev){
		RepaintOffScreenImage();
		repaint();
	}

	public void mouseClicked(MouseEvent e){
		int TARGETS_SHOWN_HEIGHT,i;
		if ((e.getX()<TTPWidth-170) || (e.getX()>=TTPWidth-16)) return;
		TARGETS_SHOWN_HEIGHT=(TTPHeight-65)/34*34;
		if ((e.getY()<0) || (e.getY()>=TARGETS_SHOWN_HEIGHT)) return;

		// The row is offset by the scroll position.
		i=e.getY()/34+sb.getValue();
		if (i>=iTargets) return;
		pointer=i;
		RepaintOffScreenImage();
		repaint();
		ShowSelectedTarget();
		td.CenterOn(new Point(TargetX[pointer],TargetY[pointer]));
	}
	public void mouseReleased(MouseEvent e){
	}
	public void mousePressed(MouseEvent e){
	}
	public void mouseExited(MouseEvent e){
	}
	public void mouseEntered(MouseEvent e){
	}
}
