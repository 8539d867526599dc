/*
 * A scrollable panel that lists the editor's frames in 34-pixel rows, showing each image with its
 * time. The selected row is outlined in red, and a text field is laid over it to edit that frame's
 * time. It reads and changes the Vectors owned by AnnimationEditor directly, then calls
 * holder.notifyAnimationChange so the preview follows. Drawing is double-buffered: setBounds makes
 * the buffer, RepaintOffScreenImage draws the rows into it, and paint copies it to the screen and
 * places the scrollbar and text field.
 */
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;
import java.awt.Scrollbar;
import java.awt.TextField;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.util.Vector;

class AnnimationImagesList extends Panel implements AdjustmentListener,MouseListener,KeyListener,TextListener
{
private LaserSquadScenarioEditor lsse;
private AnnimationEditor holder;
private int pointer;

private Scrollbar sb;
private int AILWidth=-1,AILHeight=-1;   // Panel width/height
private Image AILImage=null;        // Display image
private Graphics AILGraph;         // Display graphics

private Vector vPics;
private Vector vTimes;

protected TextField tf=null;
private int job;
// 1 - Terrain map annimation
// 2 - Terrain target annimation

public AnnimationImagesList(LaserSquadScenarioEditor parent,AnnimationEditor ae,Vector vp,Vector vt,int j)
{
super();
lsse=parent;
holder=ae;
vPics=vp;
vTimes=vt;
job=j;

pointer=0;

// The scrollbar value is the index of the first visible row, and its maximum is the frame count.
sb=new Scrollbar(Scrollbar.VERTICAL,0,1,0,vPics.size());
sb.addAdjustmentListener(this);
add(sb);

addMouseListener(this);

setBackground(new Color(240,240,240));

// Job 3 has no text field, so times there are neither drawn nor editable.
if (job==3) {}
else
{
tf=new TextField(4);
tf.setFont(lsse.font);
tf.setText((((Integer)vTimes.elementAt(0))).toString());
tf.addKeyListener(this);
tf.addTextListener(this);
add(tf);
tf.requestFocus();
}
}

// Override the setBounds method, so that when the panel
// is resized, so too is our display image.

public void setBounds(int x,int y,int w,int h)
{
if (w!=AILWidth || h!=AILHeight)
{
AILWidth=w;
AILHeight=h;

// The buffer is rebuilt only when the size changes, and it is 16 pixels narrower to leave room for
// the scrollbar. createImage can return null before the panel is displayable; AILGraph then stays
// unset, and RepaintOffScreenImage returns early.
AILImage=createImage(AILWidth-16,AILHeight);
if (AILImage!=null)
{
AILGraph=AILImage.getGraphics();
RequestUpdate();
}
}

super.setBounds(x,y,w,h);
}

protected void RepaintOffScreenImage()
{
int mh=AILHeight;

if (AILGraph==null) return;
AILGraph.setColor(Color.WHITE);
AILGraph.fillRect(0,0,AILWidth-16,mh);

sb.setBounds(AILWidth-16,0,16,mh);
// Only whole rows are drawn; for example, a height of 300 gives 8 rows, which fill 272 pixels.
int rows=mh/34;
sb.setVisibleAmount(rows);

AILGraph.setColor(Color.BLACK);
AILGraph.setFont(lsse.font);

// The field is hidden first and shown again only when the selected row is in view.
if (tf!=null) tf.setVisible(false);

int s=sb.getValue();

if (vPics.size()>0)
{
for (int n=0;n<rows;n++)
{
if (n+s<vPics.size())
{
AILGraph.drawImage((Image)vPics.elementAt(n+s),1,1+n*34,null);
// For job 4 the first and last frames show no time and get no text field.
if (tf!=null && !(job==4 && (n+s==0 || n+s==vPics.size()-1)))
AILGraph.drawString(((Integer)vTimes.elementAt(n+s)).toString(),38,21+n*34);

if (n+s==pointer)
{
AILGraph.setColor(Color.RED);
AILGraph.drawRect(0,n*34,AILWidth-17,33);
AILGraph.setColor(Color.BLACK);
if (tf!=null && !(job==4 && (n+s==0 || n+s==vPics.size()-1))) tf.setVisible(true);
}
}
}
}
}

protected int GetPointer() {return pointer;}

protected void incrementPointer()
{
pointer++;
RepaintOffScreenImage();
repaint();
if (tf!=null) tf.requestFocus();
}

protected void DeleteSelected()
{
// For jobs 3 and 4 the first and last frames cannot be deleted.
if ((job==3 || job==4) && (pointer==0 || pointer==vPics.size()-1)) return;
vPics.removeElementAt(pointer);
vTimes.removeElementAt(pointer);
// Keeps the pointer in range; for example, deleting index 3 of four frames moves the pointer to 2.
if (pointer>=vPics.size()) pointer=vPics.size()-1;
if (tf!=null) tf.setText(((Integer)vTimes.elementAt(pointer)).toString());
holder.notifyAnimationChange();
}

public void update(Graphics g)
{
paint(g);
}

// The paint method simply draws the offscreen image created in RepaintOffScreenImage().

public void paint(Graphics g)
{
AILGraph.setColor(Color.WHITE);
AILGraph.drawLine(AILWidth-18,1,AILWidth-18,2);

if (AILImage!=null) g.drawImage(AILImage,0,0,null);

sb.setBounds(AILWidth-16,0,16,AILHeight);

// Puts the field over the selected row, at (pointer minus first visible row) times 34 plus 7.
if (tf!=null) tf.setBounds(34,(pointer-sb.getValue())*34+7,60,20);
}

// This is doing all that is wanted when the scrollbar is moved.

public void adjustmentValueChanged(AdjustmentEvent ae)
{
RequestUpdate();
}

protected void RequestUpdate()
{
// Resets the range to the current frame count after inserts and deletes. The visible amount is
// then set to the row count in RepaintOffScreenImage.
sb.setValues(sb.getValue()>=vPics.size()-1?vPics.size():sb.getValue(),1,0,vPics.size());
RepaintOffScreenImage();
repaint();
if (tf!=null) tf.requestFocus();
}

protected void ChangePic(Image i)
{
vPics.setElementAt(i,pointer);
holder.notifyAnimationChange();
}

public void textValueChanged(TextEvent te)
{
if (te.getID()==TextEvent.TEXT_VALUE_CHANGED)
{
int t;

try
{
// Empty or non-numeric text stores 0, which the preview treats as a 1 ms pause.
t=Integer.parseInt(tf.getText());
}catch(NumberFormatException nfe)
{
t=0;
}

vTimes.setElementAt(new Integer(t),pointer);
holder.notifyAnimationChange();
}
}

public void mouseClicked(MouseEvent me)
{
// Ignores clicks on the scrollbar strip or below the last whole row.
if (me.getX()<0 || me.getX()>AILWidth-16) return;
if (me.getY()<0 || me.getY()>(AILHeight/34)*34) return;

// The row is y/34 plus the first visible row; for example, y=75 with the scrollbar at 2 gives
// frame 4.
int np=me.getY()/34+sb.getValue();
if (np>=vPics.size()) return;
if (np!=pointer)
{
pointer=np;
if (tf!=null) tf.setText(((Integer)vTimes.elementAt(pointer)).toString());
}
else
{
// A second click inside the 32-pixel image of the row that is already selected opens the picture
// chooser.
if (me.getX()>=1 && me.getX()<33 && me.getY()>=1+(pointer-sb.getValue())*34 && me.getY()<33+(pointer-sb.getValue())*34)
{
if (!((job==3 || job==4) && (pointer==0 || pointer==vPics.size()-1)))
new ImageSelector(lsse,this,3,"Select animation picture",(Image)vPics.elementAt(pointer));
}
}

RequestUpdate();
}

public void mouseEntered(MouseEvent me) {};
public void mouseExited(MouseEvent me) {};
public void mousePressed(MouseEvent me) {};
public void mouseReleased(MouseEvent me) {};

public void keyTyped(KeyEvent ke)
{
char c=ke.getKeyChar();
// Lets only digits, backspace and delete into the time field.
if (!Character.isDigit(c) && c!=8 && ke.getKeyCode()!=KeyEvent.VK_DELETE) ke.consume();
}
public void keyPressed(KeyEvent ke) {}
public void keyReleased(KeyEvent ke) {}
}
