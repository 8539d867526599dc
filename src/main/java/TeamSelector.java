import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;
import java.awt.Scrollbar;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

/**
 * Scrolling list of team names, 34 px per row, with a red box around the selected team. A click
 * picks a team and tells the parent TeamEditor.
 */
class TeamSelector extends Panel implements AdjustmentListener,MouseListener
{
	private LaserSquadScenarioEditor lsse;
	private TeamEditor parent;
	private int TSWidth = -1, TSHeight = -1;	//used for tracking if need to recreate off-screen image
	private Image TSImage = null;
	private Graphics TSGraph;
	private int position;
	private Scrollbar sb;

	public TeamSelector(LaserSquadScenarioEditor lsse,TeamEditor parent)
	{
		this.lsse = lsse;
		this.parent = parent;
		// The scrollbar value is the index of the first visible team.
		sb = new Scrollbar(Scrollbar.VERTICAL,0,1,0,lsse.Teams.length);
		sb.addAdjustmentListener(this);
		add(sb);
		position = 0;
		addMouseListener(this);
	}
	public void setBounds(int x, int y, int width, int height)
	{
		//if image size change then recreate image
		if(width != TSWidth || height != TSHeight) {
			TSWidth = width;
			TSHeight = height;
			TSImage = createImage(width,height);
			TSGraph = TSImage.getGraphics();
			RepaintOffScreenImage();
		}
		super.setBounds(x,y,width,height);
	}
	public void adjustmentValueChanged(AdjustmentEvent ae)
	{
		RepaintOffScreenImage();
		repaint();
	}
	protected void RepaintOffScreenImage()
	{
		int tmpHeight;

		if(TSGraph == null) return;

		// This clamp keeps the position valid after the team at the end of the list has been
		// removed.
		if(position >= lsse.Teams.length)
			position = lsse.Teams.length-1;

		TSGraph.setColor(Color.WHITE);
		TSGraph.fillRect(0, 0, TSWidth, TSHeight);

		//work out number so that fit box in screen
		tmpHeight = TSHeight - (34 + 34 + 1);
		tmpHeight = tmpHeight / 34;
		sb.setMaximum(lsse.Teams.length);	//teams may have been added or removed
		sb.setVisibleAmount(tmpHeight);	//set slider visible amount to this

		TSGraph.setColor(Color.BLACK);
		TSGraph.setFont(lsse.font);
		int indentfromtop = 17+3;
		int value = sb.getValue();
		for(int i=0;i<tmpHeight && i + value < lsse.Teams.length;i++) {
			TSGraph.drawString(lsse.Teams[i+value].name,1,indentfromtop+i*34);
			if(i + value == position) {
				TSGraph.setColor(Color.RED);
				TSGraph.drawRect(0,i*34,170,17+16);
				TSGraph.setColor(Color.BLACK);
			}
		}
	}
	public void paint(Graphics g)
	{
		sb.setBounds(TSWidth-(16), 0, 16, TSHeight);
		TSGraph.setColor(Color.WHITE);
		TSGraph.drawLine(2,2,1,1);	//touch the image so it gets displayed
		g.drawImage(TSImage,0,0,null);
	}
	protected int getPos()
	{
		return position;
	}
	public void mouseClicked(MouseEvent me)
	{
		int x = me.getX(), y = me.getY();

		// Clicks in the scrollbar strip (the last 17 px) are ignored. The row is y/34 plus the
		// first visible index, and rows past the last team do nothing.
		if(x > 0 && x < TSWidth-17) {
			//row clicked, offset by the scrolled position of the list
			y = y / 34 + sb.getValue();
			if(y < lsse.Teams.length) {
				position = y;
				RepaintOffScreenImage();
				repaint();
				parent.TeamSelectorNotifyChange();
			}
		}
	}
	public void mouseEntered(MouseEvent me) { /* not used */ }
	public void mouseExited(MouseEvent me) { /* not used */ }
	public void mousePressed(MouseEvent me) { /* not used */ }
	public void mouseReleased(MouseEvent me) { /* not used */ }
}
