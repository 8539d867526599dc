/*
 * Edits a unit's patrol route: a list of map node indices shown as numbered circles in a
 * scrollable column beside a TerrainDisplay map. The constructor copies the route from an
 * EditorUnit. Clicking a row selects an entry, and a map node passed to NotifyClick then
 * overwrites that entry; the buttons add an entry, remove one, or mark the start entry. pointer,
 * iNodes, Nodes and iStartNode are shared by all handlers, and each change redraws the off-screen
 * list image before repaint copies it to the screen. SetUnitPatrolRoute writes the edited route
 * back to a unit.
 */
import java.awt.Button;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;
import java.awt.Point;
import java.awt.Scrollbar;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

class UnitPatrolPanel extends Panel implements AdjustmentListener,MouseListener,ActionListener,Runnable{
  private LaserSquadScenarioEditor lsse;
  private TerrainDisplay td;
  private UnitPatrolDialog parent;

  private Image UPPImage=null;
  private Graphics UPPGraph;
  private int UPPWidth=-1;
  private int UPPHeight=-1;

  /**
   * Index into Nodes of the selected entry, or -1 while the route is empty; map clicks overwrite
   * this entry.
   */
  private int pointer=-1;
  /**
   * iNodes tracks Nodes.length, Nodes holds indices into lsse.Nodes, and iStartNode is the index
   * of the entry the route starts from.
   */
  private int iNodes;
  private int iStartNode;
  private Scrollbar sb;
  private int Nodes[];
  private Button butAdd;
  private Button butRemove;
  private Button butSet;

  public UnitPatrolPanel(LaserSquadScenarioEditor pLaserSquadScenarioEditor,UnitPatrolDialog pUnitPatrolDialog,EditorUnit eu){
    lsse=pLaserSquadScenarioEditor;
    parent=pUnitPatrolDialog;
    td=new TerrainDisplay(lsse,this);
    add(td);

    iNodes=(eu.PatrolNodes==null)?0:eu.PatrolNodes.length;
      // The route is copied, so edits stay local until SetUnitPatrolRoute writes them back.
      Nodes=new int[iNodes];
    if (iNodes!=0) {
      System.arraycopy(eu.PatrolNodes,0,Nodes,0,iNodes);
      iStartNode=eu.InitialPatrolNode;
      td.SetHighlightPoint(Nodes[0]);
      pointer=0;
    }
    else td.SetHighlightPoint(-1);

    // The scroll value is the first list row shown, and the maximum is the entry count.
    sb=new Scrollbar(Scrollbar.VERTICAL,0,1,0,iNodes);
    sb.addAdjustmentListener(this);
    add(sb);
    butAdd=new Button("Add");
    butAdd.addActionListener(this);
    add(butAdd);
    butRemove=new Button("Remove");
    butRemove.addActionListener(this);
    add(butRemove);
    butSet=new Button("Set First");
    butSet.addActionListener(this);
    add(butSet);
    addMouseListener(this);

    if (iNodes!=0) new Thread(this).start();
  }

 /**
  * Runs once on its own thread, pausing 100 ms before centering the map on the first route node
  * and repainting.
  */
 public void run() {
    try {Thread.currentThread().sleep(100L);}catch (InterruptedException e){}
    if (iNodes!=0) td.CenterOn(new Point(lsse.Nodes[Nodes[0]]));
    repaint();
  }

  public void setBounds(int x,int y,int width,int height){
    if ((width!=UPPWidth) || (height!=UPPHeight) || (UPPImage==null)) {
      UPPWidth=width;
      UPPHeight=height;
      // The list image is 100 px wide and 65 px shorter than the panel, which leaves room for the
      // buttons placed in paint. Before the panel is displayable, createImage gives null and
      // RepaintOffScreenImage draws nothing; the next call makes the image.
      UPPImage=createImage(100,UPPHeight-65);
      UPPGraph=(UPPImage==null)?null:UPPImage.getGraphics();
      RepaintOffScreenImage();
      repaint();
    }
    super.setBounds(x,y,width,height);
  }

  protected void RepaintOffScreenImage(){
    String s;
    int IMAGE_HEIGHT;
    if (UPPGraph==null) return;
    IMAGE_HEIGHT=UPPHeight-65;
    UPPGraph.setColor(Color.white);
    UPPGraph.fillRect(0,0,100,IMAGE_HEIGHT);
    UPPGraph.setColor(Color.black);
    UPPGraph.setFont(lsse.font);
    FontMetrics fm=UPPGraph.getFontMetrics();

    int j,h=0;
    // Each row is 34 px, a 32 px circle plus a 2 px gap; a 400 px panel gives a 335 px image and
    // 335/34 = 9 rows.
    int NODES_SHOWN=IMAGE_HEIGHT/34;
    sb.setVisibleAmount(NODES_SHOWN);
    if (sb.getMaximum()!=iNodes) sb.setMaximum(iNodes);

    // Baseline that centers one text line vertically in a 32 px row.
    int yborder=(32-fm.getHeight())/2+fm.getLeading()+fm.getAscent();
    int xborder=40;

    j=sb.getValue();
    if (j==-1) return;
    while ((h<NODES_SHOWN*34) && (j<iNodes)){
      // Each row shows the entry index at the left and the map node number inside the circle; the
      // start entry's circle is red, the others green.
      UPPGraph.drawString(Integer.toString(j),1,h+yborder);
      UPPGraph.setColor((j==iStartNode)?Color.red:Color.green);
      UPPGraph.fillOval(xborder,h,32,32);
      UPPGraph.setColor((j==iStartNode)?new Color(128,0,0):new Color(0,128,0));
      UPPGraph.drawOval(xborder,h,32,32);
      UPPGraph.setColor(Color.black);
      s=Integer.toString(Nodes[j]);
      UPPGraph.drawString(s,xborder+(32-fm.stringWidth(s))/2,h+yborder);
      if (j==pointer) {
        UPPGraph.setColor(Color.red);
        // h is always a multiple of 34 here, so the frame lands on the current row.
        UPPGraph.drawRect(0,h/34*34,99,33);
        UPPGraph.setColor(Color.black);
      }
      h=h+34;
      j=j+1;
    }
  }

  /**
   * Calls paint without the background clear that Component.update does first.
   */
  public void update(Graphics g){paint(g);}

  public void paint(Graphics g){
    if (UPPImage!=null) {
      UPPGraph.setColor(Color.white);
      UPPGraph.drawLine(1,1,1,2);
      g.drawImage(UPPImage,UPPWidth-117,0,null);
    }
    // The children are laid out on every paint: the map takes all but the right 118 px, the list
    // and scrollbar sit on the right, and the buttons fill the bottom 65 px.
    sb.setBounds(UPPWidth-16,0,16,UPPHeight-65);
    td.setBounds(0,0,UPPWidth-118,UPPHeight);
    butAdd.setBounds(UPPWidth-117,UPPHeight-60,40,25);
    butRemove.setBounds(UPPWidth-70,UPPHeight-60,60,25);
    butSet.setBounds(UPPWidth-117,UPPHeight-30,100,25);
  }

  /**
   * An empty route is stored as null nodes with start 0; otherwise a new array is stored, so later
   * edits here do not reach the unit.
   */
  protected void SetUnitPatrolRoute(EditorUnit eu){
    if (iNodes==0){
      eu.InitialPatrolNode=0;
      eu.PatrolNodes=null;
      return;
    }
    eu.PatrolNodes=new int[iNodes];
    System.arraycopy(Nodes,0,eu.PatrolNodes,0,iNodes);
    eu.InitialPatrolNode=iStartNode;
  }

  protected void NotifyClick(Point p){
    if ((lsse.Nodes==null) && (Nodes!=null)) return;
    int j;
    // Linear search for the map node whose point equals p; the first match wins, and a point that
    // matches no node changes nothing.
    for (j=0;(j<lsse.Nodes.length) && !lsse.Nodes[j].equals(p);j++);
    if (j==lsse.Nodes.length) return;
    Nodes[pointer]=j;
    td.SetHighlightPoint(j);
    RepaintOffScreenImage();
    repaint();
  }

  public void actionPerformed(ActionEvent ev){
    if ((ev.getSource()==butAdd) && (lsse.Nodes!=null)){
      // A new entry holds node 0. The pointer stays where it was, except on an empty route,
      // where it moves to the new entry so the next map click sets it, and the scrollbar, left at
      // -1 by the empty list, starts again at row 0.
      Nodes=ScenarioEditorUtility.arrayAdd(Nodes,0);
      iNodes+=1;
      if (pointer==-1) { pointer=0; sb.setValues(0,1,0,iNodes); }
      RepaintOffScreenImage();
      repaint();
    }
    else if ((ev.getSource()==butRemove) && (iNodes!=0)){
      Nodes=ScenarioEditorUtility.arrayDeleteElementAt(Nodes,pointer);
      iNodes-=1;
      // The start moves back one when its entry or an earlier one goes, as in
      // EditorUnit.CheckPatrolRoute, but never below 0.
      if ((iStartNode>=pointer) && (iStartNode!=0)) iStartNode-=1;
      // If the last entry was removed, the selection moves up one: [5,8,3] with pointer 2 becomes
      // [5,8] with pointer 1, and removing the only entry leaves pointer at -1.
      if (pointer==iNodes) pointer-=1;
      if (iNodes==0) td.SetHighlightPoint(-1);
      else {
        td.SetHighlightPoint(Nodes[pointer]);
        td.CenterOn(lsse.Nodes[Nodes[pointer]]);
      }
      td.RepaintOffScreenImage();
      td.repaint();
      RepaintOffScreenImage();
      repaint();
    }
    else if ((ev.getSource()==butSet) && (pointer!=-1)){
      iStartNode=pointer;
      RepaintOffScreenImage();
      repaint();
    }
  }

  /**
   * Scrolling changes only which rows are drawn.
   */
  public void adjustmentValueChanged(AdjustmentEvent ev){
    RepaintOffScreenImage();
    repaint();
  }

  public void mouseClicked(MouseEvent e){
    int NODES_SHOWN_HEIGHT,i;
    // Clicks right of the scrollbar edge are ignored, as are those below the last whole 34 px row.
    if ((e.getX()<0) || (e.getX()>getSize().width-16)) return;
    NODES_SHOWN_HEIGHT=getSize().height/34*34;
    if ((e.getY()<0) || (e.getY()>NODES_SHOWN_HEIGHT)) return;

    // Row under the click plus the scroll offset gives the entry; y 75 with scroll value 2 gives
    // 75/34 + 2 = 4.
    i=e.getY()/34+sb.getValue();
    if (i>=iNodes) return;
    pointer=i;
    RepaintOffScreenImage();
    repaint();
    // Selecting a row also highlights its node on the map and centers the map on it.
    td.SetHighlightPoint(Nodes[pointer]);
    td.CenterOn(lsse.Nodes[Nodes[pointer]]);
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
