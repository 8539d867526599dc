/*
 * A modal 200 by 100 dialog, centred over its parent frame, that shows a message in its upper half
 * and a progress bar with a percentage in its lower half. A worker updates the dialog through
 * ChangeMessage, SetPercent or SetProgres, each of which repaints. CloseDialog can come before or
 * after show, because the bClosed flag stops a late show from blocking.
 */
import java.awt.Color;
import java.awt.Dialog;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;

class LoadSaveMessageDialog extends Dialog 
{
 private String sText;
 /**
  * Also the bar's fill width in pixels, since the outline drawn in paint is 100 pixels wide.
  */
 private int Percent=0;
 private boolean bClosed=false;
 
 public LoadSaveMessageDialog(Frame p,String sTitle,String sText)
 {
  super(p,sTitle,true);
  setResizable(false);
  this.sText=sText;
  // Centres the box on the frame, so a 600-wide frame at x 0 with left inset 4 gives x 4+200=204.
  setBounds(p.getInsets().left+p.getX()+(p.getBounds().width-200)/2,
            p.getInsets().top+p.getY()+(p.getBounds().height-100)/2,
            200,100);
 }

 public void CloseDialog()
 {
  bClosed=true;
  // Hidden on the event thread, so that a modal show() there has entered its loop first.
  java.awt.EventQueue.invokeLater(new Runnable()
  {
   public void run()
   {
    hide();
    dispose();
   }
  });
 }

 public void show()
 {
  // A worker that finishes before the dialog is shown has already closed it, and a modal show
  // would then never return.
  if(!bClosed) super.show();
 }

 public void ChangeMessage (String sCurrent)
 {
  sText=sCurrent;
  repaint();
 }

 public void SetPercent(int CurrentCount, int MaximumCount)
 {
  // Multiplying before the integer division keeps precision, so 3 of 8 gives 300/8=37, and a
  // MaximumCount of zero throws ArithmeticException.
  Percent=(CurrentCount*100)/MaximumCount;
  repaint();
 }

 public void SetProgres(String sCurrent, int CurrentCount, int MaximumCount)
 {
  sText=sCurrent;
  Percent=(CurrentCount*100)/MaximumCount;
  repaint();
 } 

 public void paint(Graphics g)
 {
  int left=getInsets().left;
  // The fixed 200 and 100 match the size set in the constructor.
  int right=200-getInsets().right;
  int top=getInsets().top;
  int bottom=100-getInsets().bottom;
  int width=right-left;
  int height=bottom-top;  
  g.setColor(new Color(0,128,255));
  // The bar is centred across the content and vertically within the lower half.
  g.fillRect(left+((width-100)/2),top+height/2+(height/2-20)/2,Percent,20);
  g.setColor(Color.black);
  g.drawRect(left+((width-100)/2),top+height/2+(height/2-20)/2,100,20);
  FontMetrics fm=g.getFontMetrics();
  // Adding the ascent turns the vertically centred text box into a baseline for drawString.
  g.drawString(sText,left+20,top+(height/2-fm.getHeight())/2+fm.getAscent());
  String Perc=new StringBuffer(String.valueOf(Percent)).append("%").toString();
  g.drawString(Perc,left+(width-fm.stringWidth(Perc))/2,top+height/2+(height/2-20)/2+(20-fm.getHeight())/2+fm.getAscent());
 }
}
