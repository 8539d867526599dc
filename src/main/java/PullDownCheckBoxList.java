/*
 * Shows a borderless popup of labelled checkboxes beside a unit editor panel, one per bit of a
 * unit's difficulty mask in mode 0 or of its 16 user flags otherwise. The constructor builds
 * labels and checkboxes, fits the rows to the panel height, adds a scrollbar only when they don't
 * all fit, then shows and places the window, and setBounds builds the off-screen image that paint
 * copies out. Each toggle writes its bit straight back to the unit, and the popup disposes itself
 * when the mouse leaves it or re-enters the parent panel.
 */
import java.awt.Checkbox;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Scrollbar;
import java.awt.Window;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

	class PullDownCheckBoxList extends Dialog implements AdjustmentListener, MouseListener, ItemListener
	{
		private LaserSquadScenarioEditor lsse;
		private UnitEditorPanel parent;
		private Scrollbar sb;
		/**
		 * Mode 0 edits the difficulty mask with MaxDifficultyLevel + 1 rows; any other value edits
		 * 16 user flags, and every test in this class checks only for 0.
		 */
		private int mode;
		private EditorUnit euUnit;
		private int iFontHeight;
		private int iMaxLength;//In pixels
		private int iRows;//How many rows can be displayed at a time

		private Image PDImage = null;//OffScreen Image
		private Graphics PDGraph;//OffScreen Image Graphics
		private int PDWidth = -1;//OffScreen Image & on-screen dimensions
		private int PDHeight = -1;

		private Checkbox[] cbFlags;
		private String[] text;

		public PullDownCheckBoxList(LaserSquadScenarioEditor laserSquadScenarioEditor, UnitEditorPanel parentPanel, int checkMode, EditorUnit currentUnit, FontMetrics fm)
		{
			// Owned by the unit editor window when the panel sits in one, since that modal window
			// blocks lists owned by the main frame.
			super(parentPanel.getParent().getClass().getName().equals("CAEUnitEditorWindow") ? (Window) parentPanel.getParent() : laserSquadScenarioEditor, "PullDownCheckBoxList", Dialog.ModalityType.MODELESS);
			this.lsse = laserSquadScenarioEditor;

			setUndecorated(true);
			// The checkboxes are placed by hand, with no layout manager.
			setLayout(null);

			mode = checkMode;

			euUnit = currentUnit;
			parent = parentPanel;
			iFontHeight = fm.getHeight();
			text = new String [(mode == 0)?lsse.MaxDifficultyLevel + 1:16];//Difficulty or flags
			iMaxLength = 0;
			for (int i = 0; i < text.length; i++)
			{
				if (mode == 0)
					text[i] = new String((i == 0)?"2 Player:":("Level " + i + ":"));
				else
					text[i] = new String("Flag " + i + ":");
				// iMaxLength ends as the widest label in pixels; checkboxes are placed at x = 10 +
				// iMaxLength so all labels fit to their left.
				if (fm.stringWidth(text[i]) > iMaxLength) iMaxLength = fm.stringWidth(text[i]);
			}

			cbFlags = new Checkbox [text.length];
			// iFlag doubles each pass, so checkbox i reads bit 1<<i of the chosen mask; a mask of
			// 5 checks boxes 0 and 2.
			for (int i = 0, iFlag = 1; i < cbFlags.length; i++, iFlag*=2)
			{
				cbFlags[i] = new Checkbox();
				cbFlags[i].addItemListener(this);
				cbFlags[i].addMouseListener(this);
				cbFlags[i].setBackground(Color.WHITE);
				add(cbFlags[i]);
				cbFlags[i].setState((mode == 0)?(currentUnit.DifficultyLevelsAllowedOn&iFlag) == iFlag:(currentUnit.UserDefinedFlags&iFlag) == iFlag);
			}
			// When all rows plus a fixed margin outgrow the parent panel, the rows are cut to what
			// fits: in mode 1 with iFontHeight 15 and a 400 pixel panel, 16*15 + 185 = 425 > 400,
			// so iRows = (400 - 185) / 15 = 14.
			iRows = ((text.length*iFontHeight + ((mode == 0)?159:183) + ((mode == 0)?0:2)) > parent.getHeight())?(parent.getHeight() - ((mode == 0)?159:183) - ((mode == 0)?0:2))/iFontHeight:text.length;

			if (iRows < text.length)
			{
				// The visible amount is iRows, so the scrollbar value, used as the first shown
				// row, runs from 0 to text.length - iRows.
				sb = new Scrollbar(Scrollbar.VERTICAL, 0, iRows, 0, text.length);
				sb.setBlockIncrement(iRows);
				add(sb);
				sb.setBounds(149, 1, 20, iFontHeight*iRows);
				sb.addAdjustmentListener(this);
				sb.addMouseListener(this);
			}
			else
				sb = null;

			addMouseListener(this);
			// Listening on the parent lets mouseEntered close the list when the mouse returns to
			// the panel; both closing paths remove this listener before disposing.
			parent.addMouseListener(this);

			// Showing first makes the dialog displayable, so createImage in setBounds returns an
			// image rather than null.
			show();//Shows Dialog on the screen, with the default size
			// The checkbox column adds 31 pixels, or 51 with a scrollbar, with 150 as the floor: a
			// 60 pixel label with a scrollbar gives 111, raised to 150.
			int sizeX = iMaxLength + ((sb == null)?30 + 1:50 + 1);
			if (((mode == 0)?sizeX:sizeX) < 150)
				sizeX = 150;
			setBounds(lsse.getInsets().left + lsse.getX() + parent.getX() + 5, lsse.getInsets().top + lsse.getY() + ((mode == 0)?157:183), sizeX, iFontHeight*iRows	+ 2);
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

		protected void RepaintOffScreenImage()
		{
			if (PDImage == null) return;

			PDGraph.setColor(Color.WHITE);
			PDGraph.fillRect(0,0,PDWidth-1,PDHeight-1);
			PDGraph.setColor(Color.BLACK);
			PDGraph.drawRect(0,0,PDWidth-1,PDHeight-1);

			PDGraph.setFont(lsse.font);
			int FontAscent = PDGraph.getFontMetrics().getAscent();
			int offset = 0;

			// With a scrollbar every checkbox is hidden first, so only those for the rows from the
			// scrollbar value onward are shown again below.
			if (sb != null)//If scrollbar exists
			{
				offset = sb.getValue();
				for (int i = 0; i < cbFlags.length; i++)
					cbFlags[i].setVisible(false);
			}

			for (int i = 0, item = offset; i < iRows && item < text.length; i++, item++)
			{
				PDGraph.drawString(text[item], 5, iFontHeight*i + FontAscent);
				cbFlags[item].setVisible(true);
				// Each 15 pixel checkbox sits right of the labels with its bottom on the label's
				// baseline.
				cbFlags[item].setBounds(10 + iMaxLength, iFontHeight*i + FontAscent - 15, 15, 15);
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

			if (sb != null)
				sb.setBounds(PDWidth - 21, 1, 20, PDHeight - 2);
		}
	//*********************************************************************************************************
	//Windows Events
	//*********************************************************************************************************

		public void itemStateChanged(ItemEvent ie)
		{
			for (int i = 0; i < cbFlags.length; i++)
			{
				if (ie.getSource() == cbFlags[i])
				{
					int iFlags = (mode == 0)?euUnit.DifficultyLevelsAllowedOn:euUnit.UserDefinedFlags;
					// Bit i is cleared and then set again only if the box is checked, so the other
					// bits keep their values; unchecking box 1 on a mask of 6 gives 4.
					iFlags -= (iFlags&(1<<i));

					if (cbFlags[i].getState())
						iFlags += (1<<i);

					if (mode == 0)
						euUnit.DifficultyLevelsAllowedOn = iFlags;
					else
						euUnit.UserDefinedFlags = iFlags;
					break;//i
				}
			}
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
		}

		public void mouseEntered(MouseEvent me)
		{
			if (me.getComponent() != parent) return;//Only close when the mouse re-enters the parent panel

			parent.removeMouseListener(this);
			hide();
			dispose();
		}

		public void mouseExited(MouseEvent me)
		{
			if ((me.getComponent() == sb) && (me.getX() <= 0)) return;//Mouse still between the PDL and it's scrollbar.
			if ((me.getComponent() == this) && (me.getX() < getWidth()) && (me.getX() >= 0) && (me.getY() < getHeight()) && (me.getY() >= 0)) return;//Mouse still between the PDL edges

			for (int i = 0; i < cbFlags.length; i++)//Check to see if the Mouse is still within the dialog area
			{
				if (me.getComponent() == cbFlags[i])//If has passed to a checkbox
				{
					// Checkbox-relative mouse coordinates are shifted by the checkbox position
					// into dialog coordinates: an exit at x = -3 from a checkbox at x = 70 is x =
					// 67, still inside, so the list stays open.
					int CurrY = cbFlags[i].getY() + me.getY();
					int CurrX = cbFlags[i].getX() + me.getX();

					if ((CurrX < getWidth() ) && (CurrX >= 0) && (CurrY < getHeight()) && (CurrY >= 0)) return;//Mouse still between the PDL edges
					break;
				}
			}

			parent.removeMouseListener(this);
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
