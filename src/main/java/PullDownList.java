import java.awt.Color;
import java.awt.Dialog;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Scrollbar;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Vector;

	/**
	 * Drop-down showing up to 4 rows of 34 px. Each entry indexes lsse.Terrains or
	 * lsse.GenericItems, or is -1 for "None"; a click reports the chosen index to the parent.
	 */
	class PullDownList extends Dialog implements AdjustmentListener, MouseListener, Runnable
	{
		private LaserSquadScenarioEditor lsse;
		private PullDown parent;
		private Scrollbar sb;
		private int[] Items;//Offset in Terrains or GenericItems depending whether the list is for terrain or not

		private int Selected;
		private boolean bShowTerrain;

		private Vector AnimationDetails  = new Vector();//Holds groups of three: int[] {Frame, Duration until next change, X, Y}, Image[] frames, int[] timings
		private Thread PullDownAnnimator = null;

		private Image PDImage = null;//OffScreen Image
		private Graphics PDGraph;//OffScreen Image Graphics
		private int PDWidth = -1;//OffScreen Image & on-screen dimensions
		private int PDHeight = -1;

		public PullDownList(LaserSquadScenarioEditor laserSquadScenarioEditor, PullDown parentList, int[] items, int selected, boolean showTerrain)
		{
			super(laserSquadScenarioEditor, "PullDownList", false);
			this.lsse = laserSquadScenarioEditor;
			this.parent = parentList;

			setUndecorated(true);
			setLayout(null);

			Items = items;
			Selected = selected;
			bShowTerrain = showTerrain;

			// The scrollbar is always built, with a page of min(4, length) starting at Selected.
			// AWT clamps the value to maximum - visible, so 10 items with Selected 8 start
			// scrolled to 6.
			sb = new Scrollbar(Scrollbar.VERTICAL, Selected, (Items.length > 4)?4:Items.length, 0, Items.length);
			sb.setBlockIncrement((Items.length > 4)?4:Items.length);
			add(sb);
			sb.setBounds(149, 1, 16, 32*((Items.length > 4)?4:Items.length));
			sb.addAdjustmentListener(this);
			addMouseListener(this);
			sb.addMouseListener(this);

			show();//Shows Dialog on the screen, with the default size
			// The width is fixed at 182, and each visible row takes 34 px plus 2 px for the
			// border.
			setBounds(lsse.getInsets().left + lsse.getX() + parent.getX(), lsse.getInsets().top + lsse.getY() + parent.getY(), 182, 34*((Items.length > 4)?4:Items.length) + 2);
		}

		/**
		 * Same list but owned by the unit editor window; it is placed at the parent's screen
		 * location instead of summing frame offsets.
		 */
		public PullDownList(LaserSquadScenarioEditor laserSquadScenarioEditor, PullDown parentList, int[] items, int selected, boolean showTerrain, CAEUnitEditorWindow ueWindow)
		{
			super(ueWindow, "PullDownList", false);
			this.lsse = laserSquadScenarioEditor;
			this.parent = parentList;

			setUndecorated(true);
			setLayout(null);

			Items = items;
			Selected = selected;
			bShowTerrain = showTerrain;

			sb = new Scrollbar(Scrollbar.VERTICAL, Selected, (Items.length > 4)?4:Items.length, 0, Items.length);
			sb.setBlockIncrement((Items.length > 4)?4:Items.length);
			add(sb);
			sb.setBounds(149, 1, 16, 32*((Items.length > 4)?4:Items.length));
			sb.addAdjustmentListener(this);
			addMouseListener(this);
			sb.addMouseListener(this);

			show();//Shows Dialog on the screen, with the default size
			setBounds(parent.getLocationOnScreen().x, parent.getLocationOnScreen().y, 182, 34*((Items.length > 4)?4:Items.length) + 2);
		}

		public void setBounds(int x, int y, int width, int height)
		{
			if ((width != PDWidth) || (height != PDHeight))
			{
				PDWidth = width;
				PDHeight = height;

				PDImage = createImage(width,height);
				PDGraph = PDImage.getGraphics();
				RepaintOffScreenImage();
			}

			super.setBounds(x, y, width, height);
		}

		/**
		 * DisplayDetails appends to AnimationDetails, so the old animator is stopped and the list
		 * emptied before redrawing. The interrupt makes the old thread's next sleep throw, which
		 * ends it. The redraw holds this window's lock, and the old thread reads the list and draws
		 * only under that lock and while it is still PullDownAnnimator.
		 */
		protected synchronized void RepaintOffScreenImage()
		{
			if (PullDownAnnimator != null)
				PullDownAnnimator.interrupt();
			PullDownAnnimator = null;
			AnimationDetails.clear();

			if (PDImage == null) return;

			PDGraph.setColor(new Color(240,240,240));
			PDGraph.fillRect(0,0,PDWidth-1,PDHeight-1);
			PDGraph.setColor(Color.BLACK);
			PDGraph.drawRect(0,0,PDWidth-1,PDHeight-1);

			PDGraph.setFont(lsse.font);

			int offset = sb.getValue();
			// At most 4 rows are drawn, starting at the scroll value.
			for (int i = 0, si = offset; (i < 4) && (si < Items.length); i++, si++)
			{
				if (Items[si] == -1)
					PDGraph.drawString("None", 6, 23 + i*34);
				else
					if (bShowTerrain)
						lsse.Terrains[Items[si]].DisplayDetails(PDGraph, 2, 2 + i*34, AnimationDetails);
				else
					lsse.GenericItems[Items[si]].DisplayDetails(PDGraph, 2, 2 + i*34, AnimationDetails);

				if (si == Selected)
				{
					PDGraph.setColor(Color.RED);
					// The red outline stops short of the scrollbar strip on the right.
					PDGraph.drawRect(1,1 + i*34,PDWidth-17,33);
					PDGraph.setColor(Color.BLACK);
				}
			}
			// A thread starts only when some drawn item added animation data.
			if (!AnimationDetails.isEmpty())
			{
				PullDownAnnimator = new Thread(this, "PullDownAnnimator");
				PullDownAnnimator.start();
			}
		}

		public void update(Graphics g)
		{
			paint(g);
		}

		public void paint(Graphics g)
		{
			PDGraph.setColor(Color.BLACK);
			PDGraph.drawLine(0,0,0,1);//Top-left corner

			if (PDImage != null) g.drawImage(PDImage,0,0,null);
			sb.setBounds(PDWidth - 15, 1, 14, PDHeight - 2);
		}

	//*********************************************************************************************************
	//Thread
	//*********************************************************************************************************
		public void run()
		{
			// Every tick of about 10 ms counts Details[1] down. At zero the frame advances,
			// wrapping after the last, and its 32x32 cell is redrawn. A timing of 3 keeps a frame
			// for 4 ticks.
			while ((PullDownAnnimator == Thread.currentThread()) && (!AnimationDetails.isEmpty()))
			{
				synchronized (this)
				{
					if (PullDownAnnimator != Thread.currentThread()) return;//A redraw has started a newer animator
					for (int i = 0; i < AnimationDetails.size(); i=i+3)
					{
						int[] Details = (int[])AnimationDetails.elementAt(i);
						if (Details[1] > 0)
							Details[1] --;
						else
						{
							Details[0]++;//Frame
							Image[] Images = (Image[])AnimationDetails.elementAt(i + 1);
							int[] Timings = (int[])AnimationDetails.elementAt(i + 2);
							if (Details[0] == Timings.length)
								Details[0] = 0;
							Details[1] = Timings[Details[0]];
							PDGraph.drawImage(Images[Details[0]], Details[2], Details[3], null);
							repaint(Details[2], Details[3], 32, 32);
						}
					}
				}
				try
				{
					// An interrupt during the sleep ends the animator.
					Thread.currentThread().sleep(10);
				}
				catch (InterruptedException e)
				{return;}
			}
		}

		/**
		 * The animator ends when the list is disposed.
		 */
		public void removeNotify()
		{
			if (PullDownAnnimator != null)
				PullDownAnnimator.interrupt();
			PullDownAnnimator = null;
			super.removeNotify();
		}

	//*********************************************************************************************************
	//Controls Events
	//*********************************************************************************************************

		public void adjustmentValueChanged(AdjustmentEvent e)
		{
			RepaintOffScreenImage();
			repaint();
		}

	//*********************************************************************************************************
	//Mouse Events
	//*********************************************************************************************************

		public void mouseClicked(MouseEvent me)
		{
			if (me.getComponent() == sb) return;//A click on the scrollbar scrolls; it chooses no row
			// The row comes from y past the 1 px border, 34 px per row, plus the scroll value. For
			// example, y = 70 at value 2 gives 69/34 + 2 = 4.
			int ClickIndex = ((me.getY()-1)/34) + sb.getValue();

			parent.NotifySelectedChange(ClickIndex);
			hide();
			dispose();
		}

		public void mouseEntered(MouseEvent me)
		{
		}

		public void mouseExited(MouseEvent me)
		{
			if ((me.getComponent() == this) && (me.getX() >= 167) && (me.getX() < 200)) return;//Mouse still attatched to the Button
			if ((me.getComponent() == sb) && (me.getX() <= 0)) return;//Mouse still between the PDL and it's scrollbar.
			if (me.getComponent().contains(me.getX(), me.getY())) return;//Mouse still on it: a window that opens or moves under the mouse gives such exits

			// Any other exit closes the list; this class registers no parent listener.
			hide();
			dispose();
		}

		public void mousePressed(MouseEvent me)
		{
		}

		public void mouseReleased(MouseEvent me)
		{
		}

	}
