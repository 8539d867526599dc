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
import java.util.Vector;

/**
 * Scrollable list of lsse.Terrains, 34 px per row, with animated terrains animated as in
 * PullDownList. Clicks are reported to the holder according to its class, one of:
 *
 *	MapEditor (reads the selection itself through GetPointer)
 *	TerrainEditor
 *	TerrainSelectorWindow
 */
class TerrainSelector extends Panel implements AdjustmentListener, MouseListener, Runnable
{
	private LaserSquadScenarioEditor lsse;
	private Container holder;

	/**
	 * Index into lsse.Terrains; the matching row is outlined in red.
	 */
	private int pointer;
	private Scrollbar sb;
	private Image TSImage = null;
	private Graphics TSGraph;
	private int TSWidth = -1;
	private int TSHeight = -1;

	private Vector AnimationDetails = new Vector();//Holds groups of three: int[] {Frame, Duration until next change, X, Y}, Image[] frames, int[] timings
	private Thread TerrainSelectorAnnimator = null;

	public TerrainSelector(LaserSquadScenarioEditor lsse, Container holder, int pointer)
	{
		this.lsse = lsse;
		this.holder = holder;
		this.pointer = pointer;

		sb = new Scrollbar(Scrollbar.VERTICAL, pointer, 1, 0, lsse.Terrains.length);
		sb.addAdjustmentListener(this);
		add(sb);
		addMouseListener(this);
		setBackground(new Color(240, 240, 240));
	}

	public void setBounds(int x, int y, int width, int height)
	{
		// Sizes of 30 or less are skipped. The image leaves 16 px on the right for the scrollbar.
		if ((width > 30) && (height > 30) && ((width != TSWidth) || (height != TSHeight)))
		{
			TSWidth = width;
			TSHeight = height;
			TSImage = createImage(TSWidth - 16, TSHeight);
			TSGraph = TSImage.getGraphics();
			RepaintOffScreenImage();
			repaint();
		}
		super.setBounds(x, y, width, height);
	}

	/**
	 * DisplayDetails appends to AnimationDetails, so the old animator is stopped and the list
	 * emptied before redrawing. The redraw holds this panel's lock, and the old thread reads the
	 * list only under that lock and while it is still TerrainSelectorAnnimator. The terrain count
	 * is read afresh, so added terrains show up.
	 */
	protected synchronized void RepaintOffScreenImage()
	{
		if (TerrainSelectorAnnimator != null)
			TerrainSelectorAnnimator.interrupt();
		TerrainSelectorAnnimator = null;
		AnimationDetails.clear();

		if (TSGraph == null) return;
		TSGraph.setColor(Color.white);
		TSGraph.fillRect(0, 0, TSWidth, TSHeight);

		sb.setBounds(158, 0, 16, TSHeight);
		int TERRAINS_SHOWN = TSHeight / 34;
		sb.setVisibleAmount(TERRAINS_SHOWN);
		if (sb.getMaximum() != lsse.Terrains.length) sb.setMaximum(lsse.Terrains.length);

		TSGraph.setColor(Color.black);
		TSGraph.setFont(lsse.font);
		int j = sb.getValue();
		// j+h is the terrain index. For example, scroll value 3 and row 2 give terrain 5.
		for (int h = 0; (h < TERRAINS_SHOWN) && (j + h < lsse.Terrains.length); h++)
		{
			lsse.Terrains[j + h].DisplayDetails(TSGraph, 1, 1 + h * 34, AnimationDetails);
			if (j + h == pointer)
			{
				TSGraph.setColor(Color.red);
				TSGraph.drawRect(0, h * 34, TSWidth - 17, 33);
				TSGraph.setColor(Color.black);
			}
		}
		// A thread starts only when some drawn terrain added animation data.
		if (!AnimationDetails.isEmpty())
		{
			TerrainSelectorAnnimator = new Thread(this, "TerrainSelectorAnnimator");
			TerrainSelectorAnnimator.start();
		}
	}

	protected void reset()
	{
		pointer = 0;
		sb.setValues(0, 1, 0, lsse.Terrains.length);
		RepaintOffScreenImage();
		repaint();
	}

	public void update(Graphics g) {paint(g);}

	public void paint(Graphics g)
	{
		if (TSImage != null)
		{
			TSGraph.setColor(Color.white);
			TSGraph.drawLine(TSWidth - 18, 1, TSWidth - 18, 2);
			g.drawImage(TSImage, 0, 0, null);
		}
		sb.setBounds(158, 0, 16, TSHeight);
	}

	/**
	 * Stops the animator when the list leaves the screen (its sheet is swapped out or its window
	 * is disposed).
	 */
	public void removeNotify()
	{
		if (TerrainSelectorAnnimator != null)
			TerrainSelectorAnnimator.interrupt();
		TerrainSelectorAnnimator = null;
		super.removeNotify();
	}

	public int GetPointer() {return pointer;}

	protected void RecheckPointer()
	{
		// After a removal, an index past the end steps back one.
		if (pointer >= lsse.Terrains.length) pointer -= 1;
		if (pointer < 0) pointer = 0;
		sb.setValues(pointer, 1, 0, lsse.Terrains.length);
	}

	public void run()
	{
		// Every tick of about 10 ms counts Details[1] down. At zero the frame advances, wrapping
		// after the last, and its 32x32 cell is redrawn.
		while ((TerrainSelectorAnnimator == Thread.currentThread()) && (!AnimationDetails.isEmpty()))
		{
			synchronized (this)
			{
				if (TerrainSelectorAnnimator != Thread.currentThread()) return;//A redraw has started a newer animator
				for (int i = 0; i < AnimationDetails.size(); i = i + 3)
				{
					int[] Details = (int[])AnimationDetails.elementAt(i);
					if (Details[1] > 0)
						Details[1]--;
					else
					{
						Details[0]++;//Frame
						Image[] Images = (Image[])AnimationDetails.elementAt(i + 1);
						int[] Timings = (int[])AnimationDetails.elementAt(i + 2);
						if (Details[0] == Timings.length)
							Details[0] = 0;
						Details[1] = Timings[Details[0]];
						TSGraph.drawImage(Images[Details[0]], Details[2], Details[3], null);
						repaint(Details[2], Details[3], 32, 32);
					}
				}
			}
			try
			{
				// An interrupt during the sleep ends the animator.
				Thread.sleep(10);
			}
			catch (InterruptedException e)
			{return;}
		}
	}

	/**
	 * Called with null by the holders to redraw the list.
	 */
	public void adjustmentValueChanged(AdjustmentEvent e)
	{
		RepaintOffScreenImage();
		repaint();
	}

	public void mouseClicked(MouseEvent e)
	{
		if ((e.getX() < 0) || (e.getX() > getSize().width - 16)) return;
		if ((e.getY() < 0) || (e.getY() > getSize().height / 34 * 34)) return;

		int i = e.getY() / 34 + sb.getValue();
		if (i >= lsse.Terrains.length) return;
		pointer = i;
		RepaintOffScreenImage();
		repaint();

		if (holder.getClass().getName().equals("TerrainEditor"))
			((TerrainEditor)holder).NotifyClick();

		// Only a double-click in a TerrainSelectorWindow confirms; a single click just moves the
		// selection.
		if ((e.getClickCount() == 2) && (holder.getClass().getName().equals("TerrainSelectorWindow")))
			((TerrainSelectorWindow)holder).InformParentOfChange();
	}

	public void mouseEntered(MouseEvent e) {}

	public void mouseExited(MouseEvent e) {}

	public void mousePressed(MouseEvent e) {}

	public void mouseReleased(MouseEvent e) {}
}
