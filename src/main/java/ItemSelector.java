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
* This class implements a Item Selector.
* Clicks are reported to the holder according to its class, one of:
*
*	GenericItemEditor
*	ItemEditor
*	ItemSelectorWindow
*	UnitItemEditor
*/

class ItemSelector extends Panel implements AdjustmentListener, MouseListener
{
		private LaserSquadScenarioEditor lsse = null;
    private Image		ISImage = null;
    private Graphics	ISGraph;
    private int			ISWidth = -1;
    private int			ISHeight = -1;
    private Container	holder = null;

    /**
     * Selected row in items, not an item number; the matching row is highlighted red.
     */
    private int			pointer = 0;
    private Scrollbar	sb = null;

    /**
     * 0..5 selects which list FillInternalArray builds; see the comments there.
     */
    private int			View = 0;
    /**
     * Generic item numbers to draw, one 34 pixel row each.
     */
    private int			items[] = null;

    public ItemSelector(final LaserSquadScenarioEditor lsse, final Container Holder, final int Pointer, final int view)
    {
    	    this.lsse = lsse;
			holder = Holder;
			View = view;
			// Must run before the scrollbar is built, because its maximum is items.length.
			FillInternalArray(Pointer);

			sb = new Scrollbar(Scrollbar.VERTICAL, pointer, 1, 0, items.length);
			sb.addAdjustmentListener(this);
			add(sb);

			addMouseListener(this);
			setBackground(new Color(240, 240, 240));
    }

    /**
     * How Pointer is read depends on the view: the row itself in views 0 and 5, a generic item or
     * lsse.Items index mapped to its row in views 1 to 3 (row 0 if absent), and a packed unit/list
     * pair in view 4.
     */
    public void FillInternalArray(final int Pointer)
    {
		int i;
		Vector<Integer> v = new Vector<Integer>();

		//All generic items
		if(View == 0)
		{
	    	pointer = Pointer;
	    	for(i = 0; i < lsse.GenericItems.length; i++)
	    	{
	    		v.add(new Integer(i));
	    	}
		}

		//Generic items with flag 32 set
		if(View == 1)
		{
			pointer = 0;
			for(i = 0; i < lsse.GenericItems.length; i++)
			{
			    if((lsse.GenericItems[i].flags & 32) == 32)
			    {
	    			if(i == Pointer) pointer = v.size();
		    		v.add(new Integer(i));
				}
			}
		}

		//Items without an owner
		if(View == 2)
		{
			pointer = 0;
			if(lsse.Items != null)
	    	{
	    		for(i = 0; i < lsse.Items.length; i++)
				{
		    		if(lsse.Items[i].Owner == null)
		    		{
    					if(i == Pointer) pointer = v.size();
		    			v.add(new Integer(lsse.Items[i].GenericItemNumber));
    				}
				}
	    	}
    	}

		//Items with an owner
		if(View == 3)
		{
			pointer = 0;
			if(lsse.Items != null)
	    	{
	    		for(i = 0; i < lsse.Items.length; i++)
				{
		    		if(lsse.Items[i].Owner != null)
		    		{
    					if(i == Pointer) pointer = v.size();
		    			v.add(new Integer(lsse.Items[i].GenericItemNumber));
    				}
				}
	    	}
    	}

		//Generic items not in the unit's item list (unit in the high 16 bits, list in the low 16 bits)
		if(View == 4)
		{
			for(i = 0; i < lsse.GenericItems.length; i++)
			{
			    // Pointer = (3 << 16) | 2 means unit 3, item list 2; only generic items absent
			    // from that list are listed.
			    if(ScenarioEditorUtility.arrayPos(lsse.GenericUnits[Pointer >> 16].Items[Pointer & 0xFFFF], i) == -1) v.add(new Integer(i));
			}
			pointer = 0;
		}

		//Items held by the unit being edited
		if(View == 5)
		{
			pointer = Pointer;
			if(((UnitItemEditor) holder).eiItems != null)
	    	{
	    		for(i = 0; i < ((UnitItemEditor) holder).eiItems.length; i++)
				{
		    		v.add(new Integer(((UnitItemEditor) holder).eiItems[i].GenericItemNumber));
		    	}
	    	}
    	}

    	items = new int[v.size()];

    	if(items.length > 0)
    	{
	   		for(i = 0; i < items.length; i++) items[i] = v.elementAt(i).intValue();
    	}
    }

    public void setBounds(final int x, final int y, final int width, final int height)
    {
		// Sizes of 30 or less and unchanged sizes are ignored; the image is 16 narrower to leave
		// room for the scrollbar. Before the panel is displayable createImage gives null, and the
		// next call makes the image.
		if(width > 30 && height > 30 && (width != ISWidth || height != ISHeight || ISImage == null))
		{
			ISWidth = width;
			ISHeight = height;
			ISImage = createImage(ISWidth - 16, ISHeight);				//Cant forget the 16 pixels lost to the scrollbar...
			ISGraph = (ISImage == null) ? null : ISImage.getGraphics();
			RepaintOffScreenImage();
			repaint();
		}

		super.setBounds(x, y, width, height);		//Call the superclass setBounds
	}

    protected void RepaintOffScreenImage()
    {
		int totalHeight = ISHeight;
    	if (ISGraph == null) return;

    	ISGraph.setColor(Color.white);
    	ISGraph.fillRect(0,0,ISWidth,totalHeight);

    	//Show The Items?
    		if(items.length == 0)
    		{
    			sb.setVisible(false);
    			return;
    		}
    		else
    		{
    			sb.setVisible(true);
    			sb.setBounds(158, 0, 16, totalHeight);
    			// One row per 34 pixels, so a height of 340 shows 10 items.
    			sb.setVisibleAmount(totalHeight / 34);
    			// Keeps the scroll range in step after the list is refilled.
    			if(sb.getMaximum() != items.length) sb.setMaximum(items.length);
    		}

    	//Initialize
    		ISGraph.setColor(Color.black);
    		ISGraph.setFont(lsse.font);

    	//Determine What to draw to the off screen image
    		int n = totalHeight / 34;
	    	int startFrom = sb.getValue();

	    	for(int t = 0; (t < n) && ((t + startFrom) < items.length); t++)
	    	{
	    		//Display This Item
	    			lsse.GenericItems[items[t + startFrom]].DisplayDetails(ISGraph, 1, 1 + (t * 34), null);

				//If This Is the pointer, highlight with red
	    			if((t + startFrom) == pointer)
	    			{
	    				ISGraph.setColor(Color.red);
	    				ISGraph.drawRect(0, t * 34, ISWidth - 17, 33);
	    				ISGraph.setColor(Color.black);
	    			}
        	}
    }

    /**
     * Refills with Pointer 0 and scrolls back to the top.
     */
    protected void reset()
    {
		FillInternalArray(0);
		sb.setValues(0, 1, 0, items.length);
		RepaintOffScreenImage();
		repaint();
    }

    public void update(final Graphics g)
    {
        paint(g);
    }

    public void paint(final Graphics g)
    {
        if(ISImage != null)
		{
			ISGraph.setColor(Color.white);
			ISGraph.drawLine(ISWidth - 18, 1, ISWidth - 18, 2);
			g.drawImage(ISImage, 0, 0, null);
		}

		sb.setBounds(158, 0, 16, ISHeight);
    }

    //By default the pointer itself is returned; some views map it to an item or generic item index
    public int GetPointer()
    {
    	  if(View == 0) return pointer;

		if(View == 1)
		{
			if(lsse.GenericItems == null) return 0;
			// With no ammo item listed, 65535 chooses no ammo.
			if(items.length == 0) return 65535;
	    	// Views 1 and 4 return the generic item number of the selected row.
	    	return items[pointer];
    	}

		if(View == 2)
		{
    		// Views 2 and 3 map the row back to an lsse.Items index by repeating the filter, so
    		// lsse.Items must not change between the fill and this call.
    		if(items.length == 0) return -1;
    		if(lsse.Items != null)
	    	{
    			int n = 0;
	    		for(int i = 0; i < lsse.Items.length; i++)
				{
		    		if(lsse.Items[i].Owner == null)
		    		{
		    			if(pointer == n) return i;
		    			n++;
					}
				}
	    	}
    		return 0;
	    }

		if(View == 3)
		{
			if(lsse.Items != null)
	    	{
    			int n = 0;
	    		for(int i = 0; i < lsse.Items.length; i++)
				{
		    		if(lsse.Items[i].Owner != null)
		    		{
		    			if(pointer == n) return i;
		    			n++;
					}
				}
	    	}
    		return 0;
	    }

		if(View == 4)
		{
			if(lsse.GenericItems == null) return 0;
	    	return items[pointer];
		}

		return pointer;
	}

	/**
	 * Refills the list but keeps the selected row; if the list got shorter the row moves back by
	 * one, and an empty list gives 0.
	 */
	protected void RecheckPointer()
    {
		int p = pointer;
		FillInternalArray(0);
		sb.setValues(0, 1, 0, items.length);
		pointer = p;

		if(pointer >= items.length) pointer--;
		if(pointer < 0) pointer = 0;

		sb.setValues(pointer, 1, 0, items.length);
	}

	//Implement AdjustmentListener Methods
    public void adjustmentValueChanged(AdjustmentEvent e)
    {
    	RepaintOffScreenImage();
    	repaint();
    }

	//Implement MouseListener Methods
		public void mouseClicked(final MouseEvent e)
		{
			int x = e.getX();
			// Clicks on the scrollbar strip or below the last full row are ignored.
			if(x < 0 || x > getSize().width - 16) return;

			int y = e.getY();
			int n = ((getSize().height / 34) * 34);
			if(y < 0 || y > n) return;

			//Determine The Element We Clicked On
				n = (e.getY() / 34) + sb.getValue();
				if(n >= items.length) return;
					else pointer = n;

			RepaintOffScreenImage(); repaint();
			if(holder.getClass().getName().equals("GenericItemEditor")) ((GenericItemEditor) holder).NotifyClick();
			if(holder.getClass().getName().equals("ItemEditor")) ((ItemEditor) holder).ItemSelectorNotifyingChange();
			if(holder.getClass().getName().equals("UnitItemEditor")) ((UnitItemEditor) holder).ItemSelectorNotifyingChange();

			//Check if the user double clicked and the parent is the item selector dialog
				if(e.getClickCount() == 2 && (holder.getClass().getName().equals("ItemSelectorWindow")))
			{
				((ItemSelectorWindow) holder).InformParentOfChange();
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
}
