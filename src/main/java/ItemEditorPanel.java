/*
 * Shows and edits one EditorItem: its generic item's details are drawn into an off-screen image,
 * with fields for the X/Y map position, a hidden flag and an ammo-or-prime value. When the parent
 * container's class is named UnitItemEditor, only the ammo field is built, so tfX, tfY, cbIsHidden
 * and butCenter stay null and each use checks tfX first. setBounds creates the image, and
 * RepaintOffScreenImage then redraws it and places and fills the controls. Clicking the details
 * box opens an ItemSelectorWindow with job 2, which calls back NotifyItemChange.
 */
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;
import java.awt.Point;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;

class ItemEditorPanel extends Panel implements TextListener, KeyListener, ItemListener, MouseListener, ActionListener
{
	private LaserSquadScenarioEditor lsse = null;
	private Container parent = null;
	private EditorItem ei = null;
	/**
	 * Starting at -1 makes the first setBounds call always create the image.
	 */
	private int		IEPWidth = -1;
	private int		IEPHeight = -1;
	private Image	IEPImage = null;
	private Graphics	IEPGraph = null;

	private TextField tfX = null;
	private TextField tfY = null;
	private TextField tfAmmoOrPrime = null;
	private Checkbox  cbIsHidden = null;
	private Button    butCenter = null;

	public ItemEditorPanel(final LaserSquadScenarioEditor lsse, final Container Parent, final EditorItem Ei)
	{
		//Set Variables
			this.lsse = lsse;
			parent = Parent;
			ei = Ei;

		//Setup Controls
			if(parent.getClass().getName().equals("UnitItemEditor") == false)
			{
				tfX = new TextField(4);
				tfX.setFont(lsse.font);
				tfX.addKeyListener(this);
				tfX.addTextListener(this);
				add(tfX);

				tfY = new TextField(4);
				tfY.setFont(lsse.font);
				tfY.addKeyListener(this);
				tfY.addTextListener(this);
				add(tfY);

				cbIsHidden = new Checkbox("Is Hidden");
				cbIsHidden.setFont(lsse.font);
				cbIsHidden.addItemListener(this);
				add(cbIsHidden);

				butCenter = new Button("Center Item");
				butCenter.addActionListener(this);
				add(butCenter);
			}

			tfAmmoOrPrime = new TextField(4);
			tfAmmoOrPrime.setFont(lsse.font);
			tfAmmoOrPrime.addKeyListener(this);
			tfAmmoOrPrime.addTextListener(this);
			add(tfAmmoOrPrime);
			// This first placement matches the ammo row that RepaintOffScreenImage uses when no
			// position controls exist: baseline 60 minus 14 gives 46.
			tfAmmoOrPrime.setBounds(65, 46, 60, 20);

		// Clicks anywhere on the panel arrive here, but mouseClicked reacts only inside the
		// details box.
		addMouseListener(this);
	}

	public Dimension getPreferredSize()
	{
		return new Dimension(160, 70);
	}

	public Dimension getMinimumSize()
	{
		return new Dimension(160, 70);
	}

	public void setBounds(final int x, final int y, final int width, final int height)
	{
		// The image is rebuilt and redrawn only when the size changes, so moving the panel alone
		// keeps the old image.
		if((width != IEPWidth) || (height != IEPHeight))
		{
			IEPWidth = width;
			IEPHeight = height;
			IEPImage = createImage(IEPWidth, IEPHeight);
			IEPGraph = IEPImage.getGraphics();
			RepaintOffScreenImage();
			repaint();
		}

		super.setBounds(x, y, width, height);		//Call the superclass setBounds
	}

	/**
	 * Only swaps the reference and does not redraw; the caller must call RepaintOffScreenImage and
	 * repaint to show the new item.
	 */
	protected void ChangeItem(final EditorItem ei)
	{
		this.ei = ei;
	}

	protected void ChangePos(final Point p)
	{
		//A null position means the item has no position
		if(ei == null) return;
		if(p == null)
		{
			// The rest of the panel reads (-1, -1) as unplaced: the fields are empty, the center
			// button is disabled and the hidden box is unchecked.
			ei.Position.setLocation(-1, -1);
		}
		else
		{
			ei.Position.setLocation(p);
		}
	}

	protected void RepaintOffScreenImage()
	{
		// 60 is the ammo label baseline when only the ammo field exists; it moves to 200 below the
		// position controls.
		int PositionAmmoLeftTextAt = 60;
		// Does nothing until setBounds has made the image.
		if(IEPImage == null) return;

		//Clear The Area
			IEPGraph.setColor(new Color(240, 240, 240));
			IEPGraph.fillRect(0, 0, IEPWidth, IEPHeight);
			IEPGraph.setColor(Color.BLACK);
			IEPGraph.setFont(lsse.font);

		//Outline The Item Details Area
			IEPGraph.drawRect(5, 5, 150, 33);

		// Display The Item Details And The Other Stuff

				if(ei == null)
				{
					if(tfX != null)
					{
						tfX.setVisible(false);
						tfY.setVisible(false);
						butCenter.setVisible(false);
						cbIsHidden.setVisible(false);
					}
					tfAmmoOrPrime.setVisible(false);
				}
				else
				{
					if(tfX != null)
					{
						tfX.setVisible(true);
						tfY.setVisible(true);
						butCenter.setVisible(true);
						cbIsHidden.setVisible(true);
					}
					tfAmmoOrPrime.setVisible(true);

					// The details sit inside the 150x33 outline drawn above, the same box
					// mouseClicked treats as the click area.
					lsse.GenericItems[ei.GenericItemNumber].DisplayDetails(IEPGraph, 6, 6, null);

					if(tfX != null)
					{
						PositionAmmoLeftTextAt = 200;
						IEPGraph.drawString("Co-ordinates:", 5, 70);

							IEPGraph.drawString("X = ", 5, 90);
							tfX.setBounds(40, 76, 60, 20);
							// -1 is shown as an empty field rather than "-1".
							tfX.setText(ei.Position.x == -1 ? "" : Integer.toString(ei.Position.x));

							IEPGraph.drawString("Y = ", 5, 110);
							tfY.setBounds(40, 96, 60, 20);
							tfY.setText(ei.Position.y == -1 ? "" : Integer.toString(ei.Position.y));
							butCenter.setBounds(5, 126, 100, 25);
							butCenter.setEnabled(ei.Position.x == -1 || ei.Position.y == -1 ? false : true);

						cbIsHidden.setBounds(5, 156, 150, 20);
						// An unplaced item shows as not hidden, and the box cannot be changed
						// until both coordinates are set.
						if(ei.Position.x == -1 || ei.Position.y == -1)
						{
							cbIsHidden.setEnabled(false);
							cbIsHidden.setState(false);
						}
						else
						{
							cbIsHidden.setEnabled(true);
							cbIsHidden.setState(ei.bHidden);
						}
					}
					else
					{
						PositionAmmoLeftTextAt = 60;
					}


					// Items with flag 32 get no ammo field at all.
					if ((lsse.GenericItems[ei.GenericItemNumber].flags & 32) == 32)
					{
						tfAmmoOrPrime.setVisible(false);
					}
					else
					{
						// 65535 is shown as an empty field.
						tfAmmoOrPrime.setText((ei.AmmoLeftOrPrime == 65535) ? "" : Integer.toString(ei.AmmoLeftOrPrime));
						// Flag 8 changes the label to "Prime:" and shifts the field 5 pixels right
						// to fit the longer word; the field's top is 14 above the baseline, e.g.
						// 200 gives 186.
						IEPGraph.drawString(((lsse.GenericItems[ei.GenericItemNumber].flags & 8) == 8) ? "Prime:" : "Ammo:", 5, (PositionAmmoLeftTextAt));
						tfAmmoOrPrime.setBounds(((lsse.GenericItems[ei.GenericItemNumber].flags & 8) == 8) ? 65 : 60, (PositionAmmoLeftTextAt - 14), 60, 20);
					}
				}
	}

	public void paint(final Graphics g)
	{
		//Draw a light grey line at the top left
			IEPGraph.setColor(new Color(240, 240, 240));
			IEPGraph.drawLine(0, 0, 0, 1);

		//Draw The Off Screen Image
			if(IEPImage != null) g.drawImage(IEPImage, 0, 0, null);
	}

	/**
	 * Called with ItemSelectorWindow's GetPointer result; job 2 uses selector view 0, so i is the
	 * chosen generic item index. The parent is told by class name: ItemEditor with the current
	 * position, UnitItemEditor with no argument.
	 */
	protected void NotifyItemChange(final int i)
	{
		ei.GenericItemNumber = i;
		RepaintOffScreenImage();
		repaint();

		if(parent.getClass().getName().equals("ItemEditor"))
			((ItemEditor) parent).ItemEditorPanelNotifyingChange(ei.Position);

		if(parent.getClass().getName().equals("UnitItemEditor"))
			((UnitItemEditor) parent).ItemEditorPanelNotifyingChange();
	}

	//Implement ActionListener Methods
		public void actionPerformed(final ActionEvent e)
		{
			// butCenter is only created outside UnitItemEditor, so here the request goes to an
			// ItemEditor parent.
			if(e.getSource() == butCenter)
			{
			  ((ItemEditor) parent).ItemEditorPanelRequestingCenter();
			}
		}

	//Implement MouseListener Methods
		public void mouseClicked(final MouseEvent e)
		{
			// With no item there is nothing to replace; popup-trigger clicks are ignored.
			if(ei == null || e.isPopupTrigger()) return;

			if(e.getX() >= 5 && e.getX() < 155 && e.getY() >= 5 && e.getY() < 38)
			{
				//Open A Dialog To Select An Item (job 2: item editor panel)
					new ItemSelectorWindow(lsse, this, 2, "Select Item", ei.GenericItemNumber);
			}
		}

		public void mouseEntered(final MouseEvent e)
		{
		}

		public void mouseExited(final MouseEvent e)
		{
		}

		public void mousePressed(final MouseEvent e)
		{
		}

		public void mouseReleased(final MouseEvent e)
		{
		}

	//Implement TextListener Methods
		public void textValueChanged(final TextEvent e)
		{
			int n;
			// The parsed coordinate goes into a copy sent to the parent; ei.Position itself is not
			// written here.
			Point		p = new Point(ei.Position);

			//X Box has Changed?
				if(e.getSource() == tfX && e.getID() == TextEvent.TEXT_VALUE_CHANGED)
				{
					try
					{
						n = Integer.parseInt(tfX.getText());
					}
					catch(NumberFormatException nfe)
					{
						n = -1;
					}

					// Unparsable or out-of-range text becomes -1 (no position), then it is clamped
					// to the last map column; e.g. with MapWidth 64, "70" becomes 63 and "5000"
					// becomes -1.
					if(n > 4094 || n < 0) n = -1;
					if(n >= lsse.MapWidth) n = lsse.MapWidth - 1;

					p.x = n;

					// When the typed text differs from the result, the redraw rewrites the field
					// from ei.Position; the caret is saved and restored so typing is not thrown to
					// the start.
					if(tfX.getText().equals(n == -1 ? "" : Integer.toString(n)) == false)
					{
						int caretPos = tfX.getCaretPosition();
						RepaintOffScreenImage();
						repaint();
						tfX.setCaretPosition(caretPos);
					}

					if(parent.getClass().getName().equals("ItemEditor"))
						((ItemEditor) parent).ItemEditorPanelNotifyingChange(p);
				}
				else if(e.getSource() == tfY && e.getID() == TextEvent.TEXT_VALUE_CHANGED)
				{
					try
					{
						n = Integer.parseInt(tfY.getText());
					}
					catch(NumberFormatException nfe)
					{
						n = -1;
					}

					if(n > 4094 || n < 0) n = -1;
					if(n >= lsse.MapHeight) n = lsse.MapHeight - 1;

					p.y = n;

					if(tfY.getText().equals(n == -1 ? "" : Integer.toString(n)) == false)
					{
						int caretPos = tfY.getCaretPosition();
						RepaintOffScreenImage();
						repaint();
						tfY.setCaretPosition(caretPos);
					}

					if(parent.getClass().getName().equals("ItemEditor"))
						((ItemEditor) parent).ItemEditorPanelNotifyingChange(p);
				}
				else if(e.getSource() == tfAmmoOrPrime && e.getID() == TextEvent.TEXT_VALUE_CHANGED)
				{
					try
					{
						n = Integer.parseInt(tfAmmoOrPrime.getText());
					}
					catch(NumberFormatException nfe)
					{
						n = -1;
					}

					// Empty, unparsable or out-of-range input is stored as 65535, which the field
					// shows as empty; e.g. "" gives -1, which becomes 65535.
					if(n > 0xFFFF || n < 0) n = 0xFFFF;
					ei.AmmoLeftOrPrime = n;

					if(tfAmmoOrPrime.getText().equals(n == 0xFFFF ? "" : Integer.toString(n)) == false)
					{
						int caretPos = tfAmmoOrPrime.getCaretPosition();
						RepaintOffScreenImage();
						repaint();
						tfAmmoOrPrime.setCaretPosition(caretPos);
					}
				}
		}

	//Implement KeyListener Methods
		public void keyTyped(final KeyEvent e)
		{
			char c = e.getKeyChar();

			// Only digits and backspace reach the fields, so a minus sign or letters cannot be
			// typed.
			if (!Character.isDigit(c) && c != KeyEvent.VK_BACK_SPACE)
			{
				e.consume();
				return;
			}
		}

		public void keyPressed(final KeyEvent e)
		{
		}

		public void keyReleased(final KeyEvent e)
		{
		}

	//Implement ItemListener Methods
		public void itemStateChanged(final ItemEvent e)
		{
			if(e.getID() == ItemEvent.ITEM_STATE_CHANGED && e.getSource() == cbIsHidden)
			{
				// The hidden flag is written straight into the item, and an ItemEditor parent is
				// then told with the unchanged position.
				ei.bHidden = (e.getStateChange() == ItemEvent.SELECTED);

				if(parent.getClass().getName().equals("ItemEditor"))
					((ItemEditor) parent).ItemEditorPanelNotifyingChange(ei.Position);
			}
		}
}
