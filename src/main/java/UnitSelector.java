/*
 * Shows a scrollable list of units, generic unit types when View is 0 or placed units when View is
 * 1, each drawn by DisplayDetails in a 34 px row, and keeps the selected index in pointer. Drawing
 * goes to an off-screen image that setBounds creates, RepaintOffScreenImage fills and paint copies
 * to the screen. A click selects a row and then informs the holder, matched by class name:
 * GenericUnitEditor and UnitEditor get NotifyClick, and a UnitSelectorWindow gets
 * InformParentOfChange on a double click.
 */
import java.awt.Color;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;
import java.awt.Scrollbar;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

class UnitSelector extends Panel implements AdjustmentListener,MouseListener{
  private LaserSquadScenarioEditor lsse;
  private Container holder;

  private int pointer;
  private Scrollbar sb;
  private Image USImage=null;
  private Graphics USGraph;
  private int USWidth=-1;
  private int USHeight=-1;
  private int View=0;
  /**
   * Entry count of the current view; it is the scrollbar maximum and the bound for drawing and
   * clicks.
   */
  private int iSBMax;

  public UnitSelector(LaserSquadScenarioEditor pLaserSquadScenarioEditor,Container pCont,int pPointer, int pView){
    lsse=pLaserSquadScenarioEditor;
    holder=pCont;
    pointer=pPointer;
    View=pView;
    iSBMax=(lsse.GenericUnits==null)?0:lsse.GenericUnits.length;
    if (View==1) iSBMax=lsse.Units.length;

    // The scroll value starts at the given pointer, so the selected unit is the top row.
    sb=new Scrollbar(Scrollbar.VERTICAL,pointer,1,0,iSBMax);
    sb.addAdjustmentListener(this);
    add(sb);
    addMouseListener(this);
    setBackground(new Color(240,240,240));
  }

  public void setBounds(int x,int y,int width,int height){
    // Sizes of 30 or less are skipped. The image leaves 16 px on the right for the scrollbar.
    // Before the panel is displayable createImage gives null, and the next call makes the image.
    if ((width>30) && (height>30) && ((width!=USWidth) || (height!=USHeight) || (USImage==null))) {
      USWidth=width;
      USHeight=height;
      USImage=createImage(USWidth-16,USHeight);
      USGraph=(USImage==null)?null:USImage.getGraphics();
      RepaintOffScreenImage();
      repaint();
    }
    super.setBounds(x,y,width,height);
  }

  protected void RepaintOffScreenImage(){
    int h,j;
    int IMAGE_HEIGHT=USHeight;
    if (USGraph==null) return;
    USGraph.setColor(Color.white);
    USGraph.fillRect(0,0,USWidth,IMAGE_HEIGHT);

    // An empty view leaves a blank image and hides the scrollbar.
    if (iSBMax==0) {
      sb.setVisible(false);
      return;
    }

    sb.setVisible(true);
    sb.setBounds(158,0,16,IMAGE_HEIGHT);
    // Whole rows that fit, so a 300 px panel shows 8 units.
    int UNITS_SHOWN=IMAGE_HEIGHT/34;
    sb.setVisibleAmount(UNITS_SHOWN);
    if (sb.getMaximum()!=iSBMax) sb.setMaximum(iSBMax);

    USGraph.setColor(Color.black);
    USGraph.setFont(lsse.font);
    j=sb.getValue();
    // The loop stops at the last unit even when more rows would fit.
    for (h=0;(h<UNITS_SHOWN) && (j+h<iSBMax);h++){
      if (View==0) lsse.GenericUnits[j+h].DisplayDetails(USGraph,1,1+h*34,null);
      else lsse.Units[j+h].DisplayDetails(USGraph,1,1+h*34,null);
      if (j+h==pointer){
        USGraph.setColor(Color.red);
        USGraph.drawRect(0,h*34,USWidth-17,33);
        USGraph.setColor(Color.black);
      }
    }
  }

  /**
   * Returns to the first unit at the top of the list and recounts the current view.
   */
  protected void reset(){
    pointer=0;
    iSBMax=0;
    if ((View==0) && (lsse.GenericUnits!=null)) iSBMax=lsse.GenericUnits.length;
    if (View==1) iSBMax=lsse.Units.length;
    sb.setValues(0,1,0,iSBMax);

    RepaintOffScreenImage();
    repaint();
  }

  public void update(Graphics g){paint(g);}

  public void paint(Graphics g){
    if (USImage!=null) {
      USGraph.setColor(Color.white);
      USGraph.drawLine(USWidth-18,1,USWidth-18,2);
      g.drawImage(USImage,0,0,null);
    }
    sb.setBounds(158,0,16,USHeight);
  }

  public int GetPointer(){return pointer;}
  /**
   * Called after the unit array shrinks: a pointer past the end moves back one, so 5 units with
   * pointer 4 losing one gives pointer 3; it is kept at 0 or more and scrolled to the top row.
   */
  protected void RecheckPointer(){
    iSBMax=0;
    if ((View==0) && (lsse.GenericUnits!=null)) iSBMax=lsse.GenericUnits.length;
    if (View==1) iSBMax=lsse.Units.length;
    if (pointer>=iSBMax) pointer-=1;
    if (pointer<0) pointer=0;
    sb.setValues(pointer,1,0,iSBMax);
  }

  public void adjustmentValueChanged(AdjustmentEvent ev){
    RepaintOffScreenImage();
    repaint();
  }

  public void mouseClicked(MouseEvent e){
    int UNITS_SHOWN_HEIGHT,i;
    if ((e.getX()<0) || (e.getX()>getSize().width-16)) return;
    UNITS_SHOWN_HEIGHT=getSize().height/34*34;
    if ((e.getY()<0) || (e.getY()>UNITS_SHOWN_HEIGHT)) return;

    // Row under the click plus the scroll offset gives the unit index.
    i=e.getY()/34+sb.getValue();
    if (i>=iSBMax) return;
    pointer=i;
    RepaintOffScreenImage();
    repaint();

    // The holder is matched by exact class name, so a subclass of these classes gets no
    // notification.
    if (holder.getClass().getName().equals("GenericUnitEditor"))
      ((GenericUnitEditor)holder).NotifyClick();

    if (holder.getClass().getName().equals("UnitEditor"))
      ((UnitEditor)holder).NotifyClick();

    // Only a double click confirms the choice in the selector window; a single click just selects.
    if ((e.getClickCount()==2) && (holder.getClass().getName().equals("UnitSelectorWindow"))){
      ((UnitSelectorWindow)holder).InformParentOfChange();
    }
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
