/*
 * A modal dialog for editing an animation as a list of frames, each with an image and a time. The
 * constructor copies the given arrays into two parallel Vectors, Pics and Times. It hands these
 * same Vectors to an AnnimationImagesList, which edits them in place, and shows an AnimationPanel
 * preview beside the list. Every edit goes through notifyAnimationChange, which rebuilds plain
 * arrays, restarts the preview and refreshes the list. Ok hands the arrays to the holder panel,
 * with the setter chosen by job. Cancel or closing the window drops the edits.
 */
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Vector;

class AnnimationEditor extends Dialog implements ActionListener,WindowListener
{
private LaserSquadScenarioEditor lsse;
private Panel holder;
private int job;
// 1 - Terrain map annimation
// 2 - Terrain target annimation

protected Vector Pics;
protected Vector Times;
private AnnimationImagesList ail;
private AnimationPanel ap;

/**
 * The array t is read at each index of im, so it must be at least as long as im; im must also be
 * non-empty, because the list reads the first time unless job is 3.
 */
public AnnimationEditor(LaserSquadScenarioEditor parent,Panel p,int j,String s,Image [] im,int [] t)
{
super(parent,s,true);
// Places the dialog at the parent's top-left corner, inside its insets, at a fixed 250 by 300
// size.
setBounds(parent.getInsets().left+parent.getX(),parent.getInsets().top+parent.getY(),250,300);
lsse=parent;
holder=p;
job=j;
addWindowListener(this);

Pics=new Vector();
Times=new Vector();
for (int n=0;n<im.length;n++)
{
Pics.add(im[n]);
Times.add(new Integer(t[n]));
}

setLayout(new BorderLayout());
ail=new AnnimationImagesList(lsse,this,Pics,Times,job);
add("Center",ail);

Panel pButtons=new Panel();
// Jobs 3 and 4 need 6 rows: two adds, Delete, a spacer, Ok and Cancel. The other jobs add Stop
// Animation and a second spacer, making 8.
pButtons.setLayout(new GridLayout((job==3 || job==4)?6:8,1));

Button b=new Button("Add above");
b.addActionListener(this);
pButtons.add(b);

b=new Button("Add below");
b.addActionListener(this);
pButtons.add(b);

b=new Button("Delete");
b.addActionListener(this);
pButtons.add(b);

pButtons.add(new Panel());

if (job==3 || job==4) {}
else
{
b=new Button("Stop Animation");
b.addActionListener(this);
pButtons.add(b);
pButtons.add(new Panel());
}

b=new Button("Ok");
b.addActionListener(this);
pButtons.add(b);

b=new Button("Cancel");
b.addActionListener(this);
pButtons.add(b);

Panel pWest=new Panel();
pWest.setLayout(new BorderLayout());
pWest.add("South",pButtons);

ap=new AnimationPanel(im,t);
pWest.add("Center",ap);

add("West",pWest);

validate();
show();
}

/**
 * Builds array snapshots so that the animator thread never reads the Vectors while they are being
 * edited; the list calls this after each of its own changes too.
 */
protected void notifyAnimationChange()
{
Image [] im=new Image[Pics.size()];
int [] t=new int[Pics.size()];
for (int n=0;n<Pics.size();n++)
{
im[n]=(Image)Pics.elementAt(n);
t[n]=((Integer)Times.elementAt(n)).intValue();
}
ap.reset(im,t);
ail.RequestUpdate();
}

public void actionPerformed(ActionEvent e)
{
if (e.getActionCommand().equals("Cancel"))
{
hide();
dispose();
}
else if (e.getActionCommand().equals("Ok"))
{
Image [] im=new Image[Pics.size()];
int [] t=new int[Pics.size()];
for (int n=0;n<Pics.size();n++)
{
im[n]=(Image)Pics.elementAt(n);
t[n]=((Integer)Times.elementAt(n)).intValue();
}

// The job code chooses both the holder's class and its setter; any other job passes nothing back,
// but the dialog still closes.
if (job==1) ((TerrainEditor)holder).ChangeMapAnnimation(im,t);
if (job==2) ((TerrainEditor)holder).ChangeTargetAnnimation(im,t);
if (job==3) ((GenericUnitEditor)holder).ChangeDeathAnnimation(im,t);
if (job==4) ((CauseAndEffectPanel)holder).ChangeTerrainAnnimation(im,t);

hide();
dispose();
}
else if (e.getActionCommand().equals("Stop Animation"))
{
if (job==1) ((TerrainEditor)holder).ChangeMapAnnimation(null,null);
if (job==2) ((TerrainEditor)holder).ChangeTargetAnnimation(null,null);

hide();
dispose();
}
else if (e.getActionCommand().equals("Add above"))
{
// For jobs 3 and 4 the first frame stays first, so nothing may go above index 0. The selected
// image is copied in at the pointer, so the pointer now sits on the copy; for example, with the
// pointer at 2, the copy takes index 2 and the old frame moves to 3.
if (!((job==3 || job==4) && ail.GetPointer()==0))
{
Pics.insertElementAt(Pics.elementAt(ail.GetPointer()),ail.GetPointer());
Times.insertElementAt(new Integer((job==3)?12:50),ail.GetPointer());
notifyAnimationChange();
// The text field is null for job 3, so its default time of 12 is not shown.
if (job!=3) ail.tf.setText("50");
}
}
else if (e.getActionCommand().equals("Add below"))
{
if (!((job==3 || job==4) && ail.GetPointer()==Pics.size()-1))
{
// For jobs 3 and 4 the last frame stays last. The copy goes in at pointer+1, and incrementPointer
// then selects it.
Pics.insertElementAt(Pics.elementAt(ail.GetPointer()),ail.GetPointer()+1);
Times.insertElementAt(new Integer((job==3)?12:50),ail.GetPointer()+1);
notifyAnimationChange();
if (job!=3) ail.tf.setText("50");
ail.incrementPointer();
}
}
else if (e.getActionCommand().equals("Delete"))
{
// At least one frame always remains.
if (Pics.size()==1) return;
ail.DeleteSelected();
}
}

public void windowActivated(WindowEvent e) {}
public void windowClosed(WindowEvent e) {}
public void windowClosing(WindowEvent e) {hide(); dispose();}
public void windowDeactivated(WindowEvent e) {}
public void windowDeiconified(WindowEvent e) {}
public void windowIconified(WindowEvent e) {}
public void windowOpened(WindowEvent e) {}
}
