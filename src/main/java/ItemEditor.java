/*
 * Lays out the item list, a map view and an item property panel with Add, Copy and Remove buttons,
 * and answers the callbacks these sub-controls make. It keeps lsse.Map in step with lsse.Items: a
 * map cell holds terrain, or for the top visible item Terrains.length plus its generic item
 * number, while the item's TerrainUnder keeps the covered terrain. pOld, iOld, bOld and tOld hold
 * the selected item's state as last placed, so MoveItemTo can clear its old cell before writing
 * the new one; ItemSelectorNotifyingChange must refresh them whenever the selection changes. All
 * child placement happens in paint.
 */
import java.awt.Button;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Panel;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

// Panel for editing the items of the scenario
//

class ItemEditor
    extends Panel
    implements ActionListener
{
    private LaserSquadScenarioEditor lsse;

    // sub-controls
    private ItemSelector is;
    private ItemEditorPanel iep;
    private TerrainDisplay td;

    /**
     * Size stored for paint's layout; -1 until the first setBounds.
     */
    private int IEWidth = -1, IEHeight = -1;

    private Button butAdd, butRemove;
    private Button butCopy;

    // some 'history' of the point we changed the last time
    private Point pOld = new Point(-1, -1);
    private int iOld = -1;
    private boolean bOld = false;
    /**
     * true matches the state recorded when no item is selected.
     */
    private boolean tOld = true;

    public ItemEditor(LaserSquadScenarioEditor lsse)
        {
            super();
            this.lsse = lsse;

            is = new ItemSelector(this.lsse, this, 0, 2);
            add(is);
            td = new TerrainDisplay(this.lsse, this);
            add(td);
            // The property panel starts on the selected item, or null when the list has no
            // selection.
            iep = new ItemEditorPanel(this.lsse, this, is.GetPointer() == -1 ? null : this.lsse.Items[is.GetPointer()]);
            add(iep);

            butAdd = new Button("Add Item");
            butAdd.addActionListener(this);
            add(butAdd);
            butCopy = new Button("Copy Item");
            butCopy.addActionListener(this);
            add(butCopy);
            butRemove = new Button("Remove Item");
            butRemove.addActionListener(this);
            add(butRemove);
        }


    public void setBounds(int X, int Y, int w, int h)
        {
            if(w != IEWidth || h != IEHeight)
            {
                IEWidth = w;
                IEHeight = h;
            }
            super.setBounds(X, Y, w, h);
        }

    public void actionPerformed(ActionEvent ae)
        {
            if(ae.getSource() == butAdd)
            {
                // add a new EditorItem to the pool
                EditorItem NewItem = new EditorItem();

                // A new item starts off the map at (-1, -1), so no map cell changes.
                NewItem.GenericItemNumber = 0;
                NewItem.Position = new Point(-1, -1);
                NewItem.bHidden = false;
                NewItem.Owner = null;
                NewItem.AmmoLeftOrPrime = 0;
                NewItem.TerrainUnder = 0;
                lsse.AddItemToPool(NewItem);

                // The pool just changed, so the list's pointer is rechecked before anything reads
                // it.
                is.RecheckPointer();

                is.RepaintOffScreenImage();
                is.repaint();

                ItemSelectorNotifyingChange();

                repaint();
            }
            if(ae.getSource() == butCopy)
            {
                if(lsse.Items == null || is.GetPointer() == -1)
                    return;

                // copy the currently selected item
                EditorItem NewItem = new EditorItem(lsse.Items[is.GetPointer()]);

                lsse.AddItemToPool(NewItem);

                is.RecheckPointer();

                is.RepaintOffScreenImage();
                is.repaint();

                ItemSelectorNotifyingChange();

                repaint();

            }

            if(ae.getSource() == butRemove)
            {
                if(lsse.Items == null || is.GetPointer() == -1)
                    return;

                int RemoveIndex = is.GetPointer();
                // Only a top item placed on the map owns its cell: its covered terrain is
                // restored, then the first other visible item there is promoted. Example: cell
                // with A on top and B visible; removing A writes Terrains.length + B's generic
                // item number and marks B top.
                if(lsse.Items[RemoveIndex].bTop)
                    if(lsse.Items[RemoveIndex].Position.x != -1 &&
                       lsse.Items[RemoveIndex].Position.y != -1)
                {
                    lsse.Map[lsse.Items[RemoveIndex].Position.x + lsse.MapWidth * lsse.Items[RemoveIndex].Position.y] =
                        lsse.Items[RemoveIndex].TerrainUnder;

                    // look for item that is still at that position
                    for(int i = 0; i < lsse.Items.length; i++)
                    {
                        if(i == RemoveIndex)
                            continue;

                        if(lsse.Items[i].Position.equals(lsse.Items[RemoveIndex].Position))
                            if(!lsse.Items[i].bHidden)
                        {
                            lsse.Map[lsse.Items[i].Position.x + lsse.MapWidth * lsse.Items[i].Position.y] =
                                lsse.Terrains.length + lsse.Items[i].GenericItemNumber;
                            lsse.Items[i].bTop = true;
                            break;
                        }
                    }
                }

                // The map is fixed before removal, because the loop above indexes Items with
                // RemoveIndex.
                lsse.RemoveItemFromPool(RemoveIndex);

                is.RecheckPointer();

                is.RepaintOffScreenImage();
                is.repaint();

                ItemSelectorNotifyingChange();

                td.RepaintOffScreenImage();
                td.repaint();
            }
        }

    protected void ItemEditorPanelRequestingCenter()
        {
            // Expects a selected item; the pointer is not checked here.
            td.CenterOn( lsse.Items[is.GetPointer()].Position );
        }

    protected void TerrainDisplayNotifyingChange()
        {
            if(is.GetPointer() == -1)
                return;
            // A map click makes the selected item the top one at the clicked cell.
            lsse.Items[is.GetPointer()].bTop = true;

            MoveItemTo( td.getPos() );
            iep.ChangePos( td.getPos() );

            iep.RepaintOffScreenImage();
            iep.repaint();
        }

    protected void ItemSelectorNotifyingChange()
        {
            EditorItem ei = is.GetPointer() == -1 ? null : lsse.Items[is.GetPointer()];
            // setLocation copies the coordinates, so pOld does not share the item's Point.
            pOld.setLocation( ei == null ? new Point(-1,-1) : ei.Position );
            iOld = ei == null ? -1 : ei.GenericItemNumber;
            bOld = ei == null ? false : ei.bHidden;
            tOld = ei == null ? true  : ei.bTop;

            iep.ChangeItem( ei );
            td.NotifyHighlightChange( pOld );

            iep.RepaintOffScreenImage();
            iep.repaint();
        }

    /**
     * The property panel changed the position; the map, its highlight and the list are all
     * refreshed.
     */
    protected void ItemEditorPanelNotifyingChange(Point p)
        {
            MoveItemTo(p);

            td.RepaintOffScreenImage();
            td.repaint();

            td.NotifyHighlightChange(is.GetPointer() == -1 ? new Point(-1, -1) : lsse.Items[is.GetPointer()].Position );

            is.FillInternalArray(is.GetPointer());

            is.RepaintOffScreenImage();
            is.repaint();
        }

    /**
     * Clears the item's old cell using the recorded state, clamps the target, records the terrain
     * beneath, decides whether the item is top, then writes the map cell.
     */
    protected void MoveItemTo(Point p)
        {
            if(is.GetPointer() == -1)
                return;

            EditorItem ei = lsse.Items[is.GetPointer()];

            // first remove item from map
            if(!bOld) if(pOld.x != -1 && pOld.y != -1) if(pOld.x < lsse.MapWidth && pOld.y < lsse.MapHeight)
            {
                // restore the terrain, then let another visible item at that position become the top item

                lsse.Map[pOld.x + lsse.MapWidth * pOld.y] = ei.TerrainUnder;

                // look for item that is still at that position
                for(int i = 0; i < lsse.Items.length; i++)
                {
                    if(i == is.GetPointer())
                        continue;

                    if(lsse.Items[i].Position.equals(pOld))
                    if(!lsse.Items[i].bHidden)
                    {
                        lsse.Map[pOld.x + lsse.MapWidth * pOld.y] = lsse.Terrains.length + lsse.Items[i].GenericItemNumber;
                        lsse.Items[i].bTop = true;
                        break;
                    }
                }
            }

            // Coordinates past the map edge mean off-map; the caller's Point is changed in place.
            // Example: MapWidth 20 and x 25 become -1.
            if(p.x >= lsse.MapWidth)
                p.x = -1;
            if(p.y >= lsse.MapHeight)
                p.y = -1;

            // An item off the map is never hidden.
            if(p.x == -1 || p.y == -1)
                ei.bHidden = false;

            // The terrain beneath is read before the cell is overwritten below.
            ei.TerrainUnder = (p.x !=-1 && p.y !=-1) ?
                              lsse.GetTerrainAt(p.x, p.y)
                              : 0;

            if(ei.bHidden == false) // only if this item is still visible in the map
            {
                // Searches for a visible top item already at the target; if the loop runs out, u
                // equals the length and this item becomes top.
                int u = 0;
                for(u = 0; u < lsse.Items.length; u++)
                {
                    if(lsse.Items[u].Position.equals(p))
                    if(!lsse.Items[u].bHidden)
                    if(lsse.Items[u].bTop)
                        break;
                }
                if(u == lsse.Items.length)
                    ei.bTop = true;
            }

            ei.Position.setLocation(p);
            iOld = ei.GenericItemNumber;
            bOld = ei.bHidden;

            pOld.setLocation( p );
            tOld = ei.bTop;

            // Clears every other top flag at the cell, writes the item code (Terrains.length 40
            // and item number 3 give 43), then sets this item top again.
            if(tOld && !bOld) if(pOld.x != -1 && pOld.y != -1)
            {
                for(int u = 0; u < lsse.Items.length; u++)
                {
                    if(lsse.Items[u].bTop)
                        if(lsse.Items[u].Position.equals(pOld))
                        lsse.Items[u].bTop = false;
                }

                lsse.Map[pOld.x + lsse.MapWidth * pOld.y] = lsse.Terrains.length + iOld;
                ei.bTop = true;
            }

            td.RepaintOffScreenImage();
            td.repaint();
        }

    protected void reset()
        {
            is.reset();
            td.reset();
            ItemSelectorNotifyingChange();
            ItemSelectorNotifyingChange();
            repaint();
        }

    public void paint(Graphics g)
        {
            int h = IEHeight;

            g.setColor(new Color(240, 240, 240));
            g.fillRect(0, 0, IEWidth, IEHeight);


            butAdd.setBounds(IEWidth - 176,  3, 170, 25);
            butCopy.setBounds(IEWidth - 176, 31, 170, 25);
            butRemove.setBounds(IEWidth - 176, 59, 170, 25);

            // The buttons take the top 87 pixels; the list gets whole 34-pixel lines, so height
            // 500 leaves 413 / 34 = 12 lines, 408 pixels.
            h -= 87;
            int Item_Lines = h / 34;
            is.setBounds(IEWidth - 176, 87, 174, Item_Lines * 34);

            // The right 342 pixels go to the 160-pixel property panel and the button column; the
            // map takes the rest.
            td.setBounds(0, 0, IEWidth - 182 - 160, IEHeight);
            iep.setBounds(IEWidth - 181 - 160, 0, 160, IEHeight);

        }
}
