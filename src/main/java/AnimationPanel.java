import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;

/**
 * Plays frames in a loop on its own thread, drawing the current frame centred in the panel.
 */
class AnimationPanel extends Panel implements Runnable
{
private Thread tAnnimator = null;
private Image [] Pics;
private int [] Times;
private int pointer;

public AnimationPanel(Image [] im,int [] t)
{
super();
Pics=im;
Times=t;
pointer=0;
if (Pics!=null)
{
tAnnimator=new Thread(this,"AnnimatorThread");
tAnnimator.start();
}
}

protected void reset(Image [] im,int [] t)
{
if (tAnnimator!=null) tAnnimator.interrupt();
tAnnimator=null;
Pics=im;
Times=t;
pointer=0;
if (Pics!=null)
{
tAnnimator=new Thread(this,"AnnimatorThread");
tAnnimator.start();
}
}

public void run()
{
while (tAnnimator!=null)
{
repaint();
// A single frame is painted once and the thread ends, since there is nothing to cycle.
if (Pics.length==1)
{
tAnnimator=null;
return;
}
try
{
// Times are in hundredths of a second, so 50 sleeps 500 ms; 0 sleeps 1 ms.
Thread.currentThread().sleep(Times[pointer]==0?1:Times[pointer]*10);
}catch(InterruptedException e)
{
return;
}
pointer++;
// A reset may swap in a shorter array while this thread is between sleeps.
if (pointer>=Pics.length) pointer=0;
}
}

/**
 * The animator ends when the panel leaves the screen, as its dialog or sheet is disposed.
 */
public void removeNotify()
{
if (tAnnimator!=null) tAnnimator.interrupt();
tAnnimator=null;
super.removeNotify();
}

public void paint(Graphics g)
{
g.drawImage(Pics[pointer],(getSize().width-32)/2,(getSize().height-32)/2,null);		
}
}
