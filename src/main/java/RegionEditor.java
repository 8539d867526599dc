/*
 * Edits the scenario's Regions in a panel whose left part is a TerrainDisplay and whose right
 * 181-pixel column holds a Region selector, a list of that Region's rectangles and buttons to add,
 * delete and reorder them. Every change is written straight into the arrays and counters held by
 * lsse. FillBlockList then rebuilds the list from those arrays, and GetSelectedBlock maps the list
 * selection back to an array slot. The display is then given the selected rectangle and centered
 * on it, or told to update its dimensions when nothing is selected. All child components are
 * positioned by paint on every repaint.
 */
import java.awt.Button;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.List;
import java.awt.Panel;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Right-hand column of controls over a terrain view. RegionBlocks and RegionNumbers are parallel
 * arrays: entry j is a rectangle and the 1-based Region it belongs to. Entry n of lBlocks is the
 * nth entry in RegionBlocks whose number matches the selected Region.
 */
class RegionEditor extends Panel implements ActionListener, ItemListener, Runnable 
  {
  //This Panel is used to edit the Regions for a Scenario.
  
  private LaserSquadScenarioEditor lsse; //Reference to the main app
  private TerrainDisplay td; //The Panel that displays the Terrain
  
  private Button butAddRegion, butRemoveRegion; //Buttons to add and delete Regions
  private Button butAddRect, butRemoveRect; //BUttons to add or delete rectangles involved
                                            //in tracking Regions
  private Button butToFront, butToBack; //Move rectangle forward or backward in rectangles
                                        //involved in tracking Regions
  private Choice cRegions; //Combo Box that selects the Region to be altered
  private List lBlocks; //List that tracks the rectangles involved in a Region
  
  public RegionEditor(LaserSquadScenarioEditor lsse)
    {
    //Constructor
    
    this.lsse = lsse;
    
    td = new TerrainDisplay(lsse,this);
    add(td);
    
    cRegions = new Choice();
    cRegions.setFont(lsse.font);
    // The Choice holds labels 1..NumberOfRegions, so its 0-based index plus one is the Region
    // number. With no Regions it is left empty and disabled, and GetSelectedRegion then yields 0.
    if (lsse.NumberOfRegions!=0)
      {
      for (int i=0; i<lsse.NumberOfRegions; i++)
        cRegions.add(Integer.toString(i+1));
      cRegions.select(0);
      }
    else
      cRegions.setEnabled(false);
    cRegions.addItemListener(this);
    add(cRegions);
    
    butAddRegion = new Button("Add");
    butAddRegion.addActionListener(this);
    add(butAddRegion);
    
    butRemoveRegion = new Button("Delete");
    butRemoveRegion.addActionListener(this);
    add(butRemoveRegion);
    
    lBlocks = new List();
    lBlocks.setFont(lsse.font);
    // Must run after cRegions exists, because it reads the selected Region from it.
    FillBlockList();
    lBlocks.addItemListener(this);
    add(lBlocks);
    
    butAddRect = new Button("Add");
    butAddRect.addActionListener(this);
    add(butAddRect);
    
    butRemoveRect = new Button("Delete");
    butRemoveRect.addActionListener(this);
    add(butRemoveRect);
    
    butToFront = new Button("Move Block Forward");
    butToFront.addActionListener(this);
    add(butToFront);
    
    butToBack = new Button("Move Block Backward");
    butToBack.addActionListener(this);
    add(butToBack);
    
    // Hands the display a copy of the first block of Region 1, or null when that Region has none.
    td.SetRect(GetSelectedBlock());
    // Centering is not done here but deferred to run() on a separate thread.
    new Thread(this).start();
    }//RegionEditor(LaserSquadScenarioEditor)
    
  /**
   * Runs once: waits 100 ms, then centers the display on the selected block with its center
   * coordinates divided by 32, or updates the display's dimensions when there is none. An
   * interrupted sleep is ignored and the centering still happens.
   */
  public void run()
    {
    try 
      { 
      Thread.currentThread();
      Thread.sleep(100L); 
      } 
    catch (InterruptedException _ex) { }
    
    if (GetSelectedBlock()==null)
      td.updateDimensions();
    else
      td.CenterOn(new Point((int) (GetSelectedBlock().getCenterX()/32.0),
                            (int) (GetSelectedBlock().getCenterY()/32.0)));
    
    repaint();
    }

  
  /**
   * Rebuilds the Region Choice from scratch instead of clearing it, then repeats the constructor's
   * steps synchronously, with td.reset() before the list is refilled and the display recentered.
   */
  protected void reset()
    {
    //Re-initializes the panel from the current scenario data
    
    remove(cRegions);
    cRegions = new Choice();
    cRegions.setFont(lsse.font);
    if (lsse.NumberOfRegions>0)
      {
      for (int i=0; i<lsse.NumberOfRegions; i++)
        cRegions.add(Integer.toString(i+1));
      cRegions.select(0);
      }
    else
      cRegions.setEnabled(false);
    cRegions.addItemListener(this);
    add(cRegions);
    td.reset();
    FillBlockList();
    
    td.SetRect(GetSelectedBlock());
    if (GetSelectedBlock()==null)
      td.updateDimensions();
    else
      td.CenterOn(new Point((int) (GetSelectedBlock().getCenterX()/32.0),
                            (int) (GetSelectedBlock().getCenterY()/32.0)));
    repaint();
    }//reset()
    
  
  /**
   * Labels show the block's index in the whole RegionBlocks array, not its list position; e.g.
   * numbers [1,2,1] with Region 1 selected give "Block 0 (1)" and "Block 2 (1)".
   */
  private void FillBlockList()
    {
    //Fills List with all of the Rectangles that make up the selected Region
    
    lBlocks.removeAll(); //Clear List
    
    int i = GetSelectedRegion(); //Region to be worked with
    
    // RegionNumbers is indexed alongside RegionBlocks, so both must have the same length whenever
    // RegionBlocks is not null.
    if (lsse.RegionBlocks != null)
      for (int j=0; j<lsse.RegionBlocks.length; j++)
        if (lsse.RegionNumbers[j]==i)
          lBlocks.add("Block "+Integer.toString(j)+" ("+ //Fill List w/ each corresponding Rectangle
            Integer.toString(lsse.RegionNumbers[j])+")");
     
    if (lBlocks.getItemCount()>0)
      lBlocks.select(0); //Select first Rectangle
    }//FillBlockList
    
  
  /**
   * Returns 0 when the Choice is empty, a number no block added here ever carries, so lookups then
   * find nothing.
   */
  protected int GetSelectedRegion()
    {
    //Returns currently selected Region from cRegions
    
    return cRegions.getSelectedIndex()+1;
    }//GetSelectedRegion()
   
  
  /**
   * Walks the selected Region's blocks in array order, counting the list index down to 0 to find
   * the matching slot, and stores a new Rectangle built from r there. Nothing is written when no
   * list item is selected (index -1) or nothing matches; RegionNumbers must not be null.
   */
  protected void SetBlock(Rectangle r)
    {
    //Set selected Rectangle to Rectangle passed
    
    int srcI = lBlocks.getSelectedIndex();
    int i = GetSelectedRegion();
    
    for (int j=0; j<lsse.RegionNumbers.length; j++)
      {
      if (lsse.RegionNumbers[j]==i)
        {
        if (srcI==0)
          {
          lsse.RegionBlocks[j] = new Rectangle(r);
          return;
          }
        srcI--;
        }
      }
    }//SetBlock
    
    
  /**
   * Uses the same list-index-to-slot walk as SetBlock and returns a new Rectangle, so callers
   * changing it leave RegionBlocks untouched. Returns null when there are no arrays, no selection
   * or no match.
   */
  protected Rectangle GetSelectedBlock()
    {
    //Returns Rectangle selected from lBlocks
    
    if (lsse.RegionNumbers == null)
      return null;
    
    int srcI = lBlocks.getSelectedIndex();
    int i = GetSelectedRegion();
    
    for (int j=0; j<lsse.RegionNumbers.length; j++)
      {
      if (lsse.RegionNumbers[j]==i)
        {
        if (srcI==0)
          return new Rectangle(lsse.RegionBlocks[j]);
        srcI--;
        }
      }
      
    return null;
    }//GetSelectedBlock()
  
  
  /**
   * Skips the default background clear and paints directly, since paint fills the whole panel
   * itself.
   */
  public void update(Graphics g)
    {
    paint(g);
    }//update(Graphics)
  
    
  /**
   * Also lays out every child: the display gets all but the right 181 pixels, the column starts
   * 176 pixels from the right edge, and the block list stretches between the Region buttons and
   * the three bottom button rows.
   */
  public void paint(Graphics g)
    {
    //Draw Display of RegionEditor
    
    int w = getSize().width;
    int h = getSize().height;
    
    g.setColor(new Color(240,240,240));
    g.fillRect(0,0,w,h);
    
    td.setBounds(0,0,w-181,h);
    td.repaint();
      
    g.setColor(Color.black);
    g.setFont(lsse.font);
    g.drawString("Region:",w-176,21);
    
    cRegions.setLocation(w-100,5);
    cRegions.setSize(cRegions.getPreferredSize());
    
    butAddRegion.setBounds(w-176,33,80,25);
    butRemoveRegion.setBounds(w-86,33,80,25);
   
    lBlocks.setBounds(w-176,63,170,h-95-63);
    
    butAddRect.setBounds(w-176,h-90,80,25);
    butRemoveRect.setBounds(w-86,h-90,80,25);
    
    butToFront.setBounds(w-176,h-60,170,25);
    butToBack.setBounds(w-176,h-30,170,25);
    }//paint(Graphics)
    

  public void actionPerformed(ActionEvent evt)
    {
    if (evt.getSource()==butAddRegion)
      {//Add a new Region
      
      // Is -1 only when the Choice was empty; it is raised to 0 below so the first Region gets
      // selected after adding.
      int prevReg = cRegions.getSelectedIndex();
      // A new Choice replaces the old one, which also re-enables it if it had been disabled for
      // having no Regions.
      remove(cRegions);
      cRegions = new Choice();
      cRegions.setFont(lsse.font);
      
      lsse.AddRegion();
      // Labels are built from the count as AddRegion leaves it.
      for (int i=0; i<lsse.NumberOfRegions; i++)
        cRegions.add(Integer.toString(i+1));
      if (prevReg<0)
        prevReg = 0;
      cRegions.select(prevReg);
      
      cRegions.addItemListener(this);
      add(cRegions);
      td.SetRect(GetSelectedBlock());
      repaint();
      }
    
    else if (evt.getSource()==butRemoveRegion)
      {//Delete the selected Region, remove its Rectangles and shift the Region numbers of the rest
      
      // Nothing to delete when there are no Regions.
      if (lsse.NumberOfRegions<=0)
        return;
      
      int prevReg = cRegions.getSelectedIndex();
      remove(cRegions);
      cRegions = new Choice();
      cRegions.setFont(lsse.font);
      
      // The count is lowered here, before RemoveRegion is called with the 0-based index of the
      // deleted Region.
      lsse.NumberOfRegions--;
      lsse.RemoveRegion(prevReg);
      if (lsse.NumberOfRegions>0)
        {
        for (int i=0; i<lsse.NumberOfRegions; i++)
          cRegions.add(Integer.toString(i+1));
        
        if (lsse.RegionBlocks!=null)
          {//Delete all blocks of RegionBlocks that use the deleted Region and shift the Region's of the others down
          Rectangle[] BlockHolder;
          int[] RegHolder;
          // Turned into the 1-based Region number to compare with RegionNumbers, and turned back
          // after filtering.
          prevReg++;
          int c=0;
          // The first pass counts surviving blocks so the new arrays can be sized; if none
          // survive, both arrays become null.
          for (int i=0; i<lsse.RegionBlocks.length; i++)
            if (lsse.RegionNumbers[i]!=prevReg)
              c++;
          if (c==0)
            {
            BlockHolder = null;
            RegHolder = null;
            }
          else
            {
            BlockHolder = new Rectangle[c];
            RegHolder = new int[c];
            }
            
          if (c>0)
            {
            int j=0;
            // The second pass copies survivors in their original order and lowers each number
            // above the deleted one by one, keeping numbers contiguous; e.g. deleting Region 2
            // turns numbers [1,2,3,2] into [1,2].
            for (int i=0; i<lsse.RegionBlocks.length; i++)
              if (lsse.RegionNumbers[i]!=prevReg)
                {
                RegHolder[j] = lsse.RegionNumbers[i];
                if (RegHolder[j]>prevReg)
                  RegHolder[j]--;
                BlockHolder[j++] = lsse.RegionBlocks[i];
                }
            }
          
          lsse.RegionBlocks = BlockHolder;
          lsse.RegionNumbers = RegHolder;
          prevReg--;
          }
        }
      else
        {
        // The last Region is gone: all blocks are dropped and the empty Choice is disabled.
        cRegions.setEnabled(false);
        lsse.RegionBlocks = null;
        lsse.RegionNumbers = null;
        prevReg = -1;
        }
        
      cRegions.addItemListener(this);
      add(cRegions);
      // Keeps the same position, or the new last Region when the deleted one was last; e.g.
      // deleting Region 3 of 3 selects label 2.
      if (prevReg != -1)
        cRegions.select(prevReg>=lsse.NumberOfRegions?lsse.NumberOfRegions-1:prevReg);
      FillBlockList();
      
      td.SetRect(GetSelectedBlock());
      if (GetSelectedBlock()==null)
        td.updateDimensions();
      else
        td.CenterOn(new Point((int) (GetSelectedBlock().getCenterX()/32.0),
                              (int) (GetSelectedBlock().getCenterY()/32.0)));
      repaint();
      }
    
    else if (evt.getSource()==butAddRect)
      {//Add a Rectangle to RegionBlocks
      
      // A block needs a Region to belong to.
      if (lsse.NumberOfRegions<=0)
        return;
      
      // Arrays are grown by one and copied, so the new block always goes last in precedence.
      Rectangle[] BlockHolder = new Rectangle[lsse.RegionBlocks==null?1:lsse.RegionBlocks.length+1];
      int[] RegHolder = new int[BlockHolder.length];
      
      if (lsse.RegionBlocks != null)
        {
        System.arraycopy(lsse.RegionBlocks,0,BlockHolder,0,lsse.RegionBlocks.length);
        System.arraycopy(lsse.RegionNumbers,0,RegHolder,0,lsse.RegionNumbers.length);
        }
        
      int prevReg = cRegions.getSelectedIndex()+1;
      BlockHolder[BlockHolder.length-1] = td.GetCenter();
      RegHolder[RegHolder.length-1] = prevReg;
      
      lsse.RegionBlocks = BlockHolder;
      lsse.RegionNumbers = RegHolder;
      FillBlockList();
      
      // l ends as this Region's block count minus one, the list index of the block just appended;
      // e.g. a Region that had 3 blocks selects item 3.
      int l=-1;
      for (int i=0; i<lsse.RegionBlocks.length; i++)
        if (lsse.RegionNumbers[i]==prevReg)
          l++;
      if (l>=0)
        lBlocks.select(l);
      td.SetRect(GetSelectedBlock());
      // GetSelectedBlock is not null here, because the new block was just selected.
      td.CenterOn(new Point((int) (GetSelectedBlock().getCenterX()/32.0),
                            (int) (GetSelectedBlock().getCenterY()/32.0)));
      repaint();
      }
      
    else if (evt.getSource()==butRemoveRect && lBlocks.getItemCount()>0)
      {//Remove the selected Rectangle from RegionBlocks
      
      // The guard ensures the selected Region has a block, so RegionBlocks is not null and shrinks
      // by exactly one.
      Rectangle[] BlockHolder = new Rectangle[lsse.RegionBlocks.length-1];
      int[] RegHolder = new int[BlockHolder.length];
    
      int i = lBlocks.getSelectedIndex();
      int reg = cRegions.getSelectedIndex()+1;
      // l counts this Region's blocks seen so far. The one whose count equals the list index i is
      // the only entry left out, and k is the next free slot in the new arrays.
      for (int j=0, l=-1, k=0; j<lsse.RegionBlocks.length; j++)
        {
        if (lsse.RegionNumbers[j]==reg)
          l++;
        if (lsse.RegionNumbers[j]!=reg || l != i)
          {
          BlockHolder[k] = lsse.RegionBlocks[j];
          RegHolder[k++] = lsse.RegionNumbers[j];
          }
        }
        
      lsse.RegionBlocks = BlockHolder;
      lsse.RegionNumbers = RegHolder;
      FillBlockList();
      // Keeps the same list position, or steps back when the removed block was last. When the
      // Region has no blocks left, i becomes -1 and nothing is selected.
      if (i==lBlocks.getItemCount())
        i--;
      if (i>=0)
        lBlocks.select(i);
      
      td.SetRect(GetSelectedBlock());
      if (GetSelectedBlock()==null)
        td.updateDimensions();
      else
        td.CenterOn(new Point((int) (GetSelectedBlock().getCenterX()/32.0),
                              (int) (GetSelectedBlock().getCenterY()/32.0)));
      repaint();
      }
    
    else if (evt.getSource()==butToFront && lBlocks.getItemCount()>0)
      {//Move the selected Rectangle forward in precedence on RegionBlocks
      
      // Finds j, the array slot of the selected block, by the same countdown as GetSelectedBlock.
      int i = lBlocks.getSelectedIndex();
      int reg = GetSelectedRegion();
      int j;
      for (j=0; j<lsse.RegionNumbers.length; j++)
        if (lsse.RegionNumbers[j]==reg)
          {
          if (i == 0)
            break;
          i--;
          }
      
      // Already first in the whole array: nothing to move.
      if (j==0)
        return;

      // Swaps with the previous array entry whatever its Region, so other Regions' blocks count
      // for precedence too; e.g. numbers [1,2,1] with the second Region 1 block selected become
      // [1,1,2].
      Rectangle r = lsse.RegionBlocks[j-1];
      lsse.RegionBlocks[j-1] = lsse.RegionBlocks[j];
      lsse.RegionBlocks[j] = r;
      
      int d = lsse.RegionNumbers[j-1];
      lsse.RegionNumbers[j-1] = lsse.RegionNumbers[j];
      lsse.RegionNumbers[j] = d;
      
      FillBlockList();
      // k is the moved block's new position within its Region's list. In the example above j
      // becomes 1, and one earlier Region 1 block gives k = 1, so the list selection stays the
      // same.
      j--;
      int k=0;
      for (int l=0; l<j; l++)
        if (lsse.RegionNumbers[l]==lsse.RegionNumbers[j])
          k++;
      lBlocks.select(k);
      
      // The display is only told to update its dimensions; it is not handed a new rectangle.
      td.updateDimensions();
      repaint();
      }
    
    else if (evt.getSource()==butToBack && lBlocks.getItemCount()>0)
      {//Move the selected Rectangle backwards in precedence on RegionBlocks
      
      int i = lBlocks.getSelectedIndex();
      int reg = GetSelectedRegion();
      int j;
      for (j=0; j<lsse.RegionNumbers.length; j++)
        if (lsse.RegionNumbers[j]==reg)
          {
          if (i == 0)
            break;
          i--;
          }
      
      // Already last in the array: nothing to move.
      if (j==lsse.RegionNumbers.length-1)
        return;
      
      // Mirrors Move Forward: swaps with the next array entry whatever its Region, then reselects
      // the block at its new position within its Region.
      Rectangle r = lsse.RegionBlocks[j+1];
      lsse.RegionBlocks[j+1] = lsse.RegionBlocks[j];
      lsse.RegionBlocks[j] = r;
      
      int d = lsse.RegionNumbers[j+1];
      lsse.RegionNumbers[j+1] = lsse.RegionNumbers[j];
      lsse.RegionNumbers[j] = d;
      
      FillBlockList();
      j++;
      int k=0;
      for (int l=0; l<j; l++)
        if (lsse.RegionNumbers[l]==lsse.RegionNumbers[j])
          k++;
      lBlocks.select(k);
      
      td.updateDimensions();
      repaint();
      }
    }//actionPerformed(ActionEvent)
    
    
  /**
   * A Region change must refill the block list first, because GetSelectedBlock maps the list index
   * within the newly selected Region; a block change only recenters the display.
   */
  public void itemStateChanged(ItemEvent evt)
    {
    if (evt.getSource()==cRegions)
      {
      FillBlockList();
      td.SetRect(GetSelectedBlock());
      if (GetSelectedBlock()==null)
        td.updateDimensions();
      else
        td.CenterOn(new Point((int) (GetSelectedBlock().getCenterX()/32.0),
                              (int) (GetSelectedBlock().getCenterY()/32.0)));
      }
    
    if (evt.getSource()==lBlocks)
      {
      td.SetRect(GetSelectedBlock());
      if (GetSelectedBlock()==null)
        td.updateDimensions();
      else
        td.CenterOn(new Point((int) (GetSelectedBlock().getCenterX()/32.0),
                              (int) (GetSelectedBlock().getCenterY()/32.0)));
      }
    }//itemStateChanged(ItemEvent)
  
  }//class RegionEditor
