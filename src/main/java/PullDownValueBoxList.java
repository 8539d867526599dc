/*
 * Shows a borderless popup of labelled number fields for a team: in mode 0 the start credits plus
 * the credits for each difficulty level, otherwise a memory length per level. The constructor
 * builds labels and fields, fits 20 pixel rows to the parent's height, adds a scrollbar when they
 * don't all fit, then shows and places the window, and setBounds builds the off-screen image that
 * paint copies out. Each edit is parsed and stored straight into the team, up and down keys move
 * between fields, scrolling as needed, and the popup disposes itself when the mouse leaves it or
 * re-enters the parent.
 */
import java.awt.Color;
import java.awt.Dialog;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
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

	class PullDownValueBoxList extends Dialog implements AdjustmentListener, MouseListener, KeyListener, TextListener
	{
		private LaserSquadScenarioEditor lsse;
		private TeamEditor parent;
		private Scrollbar sb;
		private int mode;
		private EditorTeam etTeam;
		private int iMaxLength;//In pixels
		private int iRows;//How many rows can be displayed at a time

		private Image PDImage = null;//OffScreen Image
		private Graphics PDGraph;//OffScreen Image Graphics
		private int PDWidth = -1;//OffScreen Image & on-screen dimensions
		private int PDHeight = -1;

		private TextField[] tfValues;
		private String[] text;

		public PullDownValueBoxList(LaserSquadScenarioEditor laserSquadScenarioEditor, TeamEditor parentPanel, int checkMode, EditorTeam currentTeam, FontMetrics fm)
		{
			super(laserSquadScenarioEditor, "PullDownValueBoxList", false);
			this.lsse = laserSquadScenarioEditor;

			setUndecorated(true);
			// The fields are placed by hand, with no layout manager.
			setLayout(null);

			mode = checkMode;

			etTeam = currentTeam;
			parent = parentPanel;
			// Mode 0 has MaxDifficultyLevel + 1 rows, row 0 for start credits; other modes have
			// one row per level, row i labelled Level i + 1.
			text = new String [(mode == 0)?lsse.MaxDifficultyLevel + 1:lsse.MaxDifficultyLevel];//Credits or memory length per level
			iMaxLength = 0;

			for (int i = 0; i < text.length; i++)
			{
				if (mode == 0)
					text[i] = new String((i == 0)?"2 Player:":("Level " + i + ":"));
				else
					text[i] = new String("Level " + (i + 1) + ":");
				if (fm.stringWidth(text[i]) > iMaxLength) iMaxLength = fm.stringWidth(text[i]);
			}

			tfValues = new TextField[text.length];
			for (int i = 0; i < tfValues.length; i++)
			{
				// In mode 0 row i > 0 shows CreditsAtDifficultyLevel[i - 1], while MemoryLength is
				// indexed by the row itself; fields are 3 - mode columns wide, so 3 in mode 0 and
				// 2 in mode 1.
				tfValues[i] = new TextField(Integer.toString((mode == 0) ? ((i == 0)?etTeam.StartCredits:etTeam.CreditsAtDifficultyLevel[i-1]):etTeam.MemoryLength[i]), 3-mode);//Column count depends on mode
				tfValues[i].setFont(lsse.font);
				tfValues[i].addKeyListener(this);
				tfValues[i].addTextListener(this);
				tfValues[i].addMouseListener(this);
				add(tfValues[i]);
			}
			// Rows are 20 pixels with a 96 pixel margin: 11 rows in a 250 pixel panel need 316 >
			// 250, so iRows = (250 - 96) / 20 = 7.
			iRows = (text.length*20 + 96 > parent.getHeight())?(parent.getHeight() - 96)/20:text.length;

			if (iRows < text.length)
			{
				sb = new Scrollbar(Scrollbar.VERTICAL, 0, iRows, 0, text.length);
				sb.setBlockIncrement(iRows);
				add(sb);
				sb.setBounds(149, 1, 20, 20*iRows);
				sb.addAdjustmentListener(this);
				sb.addMouseListener(this);
			}
			else
				sb = null;

			addMouseListener(this);
			// The parent listener lets mouseEntered close the list when the mouse comes back to
			// the team editor.
			parent.addMouseListener(this);

			show();//Shows Dialog on the screen, with the default size
			// Width is the widest label plus 56, or 76 with a scrollbar, and at least 150 in mode
			// 0 or 160 otherwise; mode 0 opens at x 5 and other modes at x 170.
			int sizeX = iMaxLength + ((sb == null)?55 + 1:75 + 1);
			if (((mode == 0)?sizeX:sizeX) < ((mode == 0)?150:160))
				sizeX = ((mode == 0)?150:160);
			setBounds(lsse.getInsets().left + lsse.getX() + ((mode == 0)?5:170), lsse.getInsets().top + lsse.getY() + 90, sizeX, (20*iRows) + 6);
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

			if (sb != null)//If scrollbar exists
			{
				offset = sb.getValue();
				// With a scrollbar all fields are hidden first and only the iRows fields from the
				// scrollbar value onward are shown again.
				for (int i = 0; i < tfValues.length; i++)
					tfValues[i].setVisible(false);
			}

			for (int i = 0, item = offset; i < iRows && item < text.length; i++, item++)
			{
				PDGraph.drawString(text[item], 5, 20*i + 16);
				tfValues[item].setVisible(true);
				// Each field takes a 20 pixel row starting 3 pixels down, beside its label drawn
				// at baseline 20*i + 16.
				tfValues[item].setBounds(10 + iMaxLength, 20*i + 3, 40, 20);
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

		public void textValueChanged(TextEvent te)
		{
			for (int i = 0; i < tfValues.length; i++)
			{
				if (te.getSource() == tfValues[i])
				{
					int iVal = 0;

					// Empty or non-numeric text, and any value outside 0 to 4094, is stored as 0
					// while the field keeps its text: typing 5000 stores 0.
					try {iVal = Integer.parseInt(tfValues[i].getText());}
					catch (NumberFormatException nfe) {iVal = 0;}
					if ((iVal > 4094) || (iVal < 0)) iVal = 0;

					if (mode == 1)
						etTeam.MemoryLength[i] = iVal;
					else if (i == 0)
						etTeam.StartCredits = iVal;
					else
						etTeam.CreditsAtDifficultyLevel[i-1] = iVal;
					break;//i
				}
			}
		}

		public void keyTyped(KeyEvent ke)
		{
			char c = ke.getKeyChar();
			// Only digits and backspace are let through to the field; other typed characters are
			// dropped.
			if (!Character.isDigit(c) && (c != '\b'))
				ke.consume();
		}

		public void keyPressed(KeyEvent ke)
		{
			// Up and down are consumed on press so the field does not act on them; keyReleased
			// moves the focus instead.
			if (ke.getKeyCode() == KeyEvent.VK_DOWN)
				ke.consume();

			if (ke.getKeyCode() == KeyEvent.VK_UP)
				ke.consume();
		}

		public void keyReleased(KeyEvent ke)
		{
			if (ke.getKeyCode() == KeyEvent.VK_DOWN)
			{
				for (int i = 0; i < tfValues.length; i++)
				{
					if ((ke.getComponent() == tfValues[i]) && (i < tfValues.length - 1))
					{
						i++;
						// The next index is compared with the last shown row: with iRows 7 and the
						// scrollbar at 0, moving down from field 6 to 7 gives 7 - 0 >= 7, so the
						// list scrolls by one and redraws before focusing field 7.
						if ((sb != null) && (i - sb.getValue() >= iRows))
						{
							sb.setValue(sb.getValue() + 1);
							RepaintOffScreenImage();
							repaint();
						}
						tfValues[i].requestFocus();
						break;//i
					}
				}
				ke.consume();
			}

			if (ke.getKeyCode() == KeyEvent.VK_UP)
			{
				for (int i = 0; i < tfValues.length; i++)
				{
					if ((ke.getComponent() == tfValues[i]) && (i > 0))
					{
						i--;
						// Moving up above the first shown row scrolls back by one, so the focused
						// field stays on screen.
						if ((sb != null) && (i < sb.getValue()))
						{
							sb.setValue(sb.getValue() - 1);
							RepaintOffScreenImage();
							repaint();
						}
						tfValues[i].requestFocus();
						break;//i
					}
				}
				ke.consume();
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

			for (int i = 0; i < tfValues.length; i++)//Check to see if the Mouse is still within the dialog area
			{
				if (me.getComponent() == tfValues[i])//If has passed to a text field
				{
					// Field-relative coordinates plus the field's position give dialog
					// coordinates; the list stays open while that point is inside it.
					int CurrY = tfValues[i].getY() + me.getY();
					int CurrX = tfValues[i].getX() + me.getX();

					if ((CurrX < getWidth() ) && (CurrX >= 0) && (CurrY < getHeight()) && (CurrY >= 0)) return;//Mouse still between the PDL edges
					break;
				}
			}

			// Every exit not caught above closes the list, and the parent listener is removed
			// first so the disposed list no longer hears the team editor.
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
