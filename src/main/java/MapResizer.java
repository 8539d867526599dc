import java.awt.Button;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Arrays;

/**
 * (Job&2) selects delete over insert and (Job&1) column over row: 0 inserts a row, 1 inserts a
 * column, 2 deletes a row, 3 deletes a column. Positions are in tiles; region blocks are in
 * pixels, 32 per tile.
 */
class MapResizer extends Dialog implements ActionListener , KeyListener
{
 private LaserSquadScenarioEditor lsse;
 private int job;
 private TextField tf=new TextField("",4);
 protected int TerrainToInsert=-1;

 /**
  * TTI is the terrain index written into every cell of an inserted row or column; DefaultValue
  * prefills the field.
  */
 public MapResizer(LaserSquadScenarioEditor p,int Job,int DefaultValue,int TTI)
 {
  super(p,new StringBuffer((Job&2)==0?"Insert":"Delete").append(" a ").append((Job&1)==0?"Row":"Column").toString(),true);
  TerrainToInsert=TTI;
  setBounds(p.getInsets().left+p.getX(),p.getInsets().top+p.getY(),560,400);
  setLayout(new GridLayout(0,1));
  lsse=p;
  job=Job;
  switch (job)
  {
   case 0:
    add(new Label("Enter Y value at which to insert a Row:"));
    break;
   case 1:
    add(new Label("Enter X value at which to insert a Column:"));
    break;
   case 2:
    add(new Label("Enter Y value at which to delete a Row:"));
    break;
   default:
    add(new Label("Enter X value at which to delete a Column:"));
    break;
  }
  tf.addKeyListener(this);
  tf.setText(Integer.toString(DefaultValue));
  add(tf);
  Panel ButPan=new Panel();
  ButPan.setLayout(new FlowLayout());
  Button b=new Button("Ok");
  b.addActionListener(this);
  ButPan.add(b);
  b=new Button("Cancel");
  b.addActionListener(this);
  ButPan.add(b);
  add(ButPan);
  pack();
  // The dialog is modal, so show() blocks and the constructor returns only after the dialog is
  // closed.
  show();
 }

 public void keyTyped(KeyEvent e)
 {
  char ky=e.getKeyChar();
  if (!Character.isDigit(ky))
  {
   // Only digits and backspace (char 8) are let through. Pasted text can still be non-numeric, so
   // parsing in actionPerformed is guarded.
   if (ky!=(char)8)
   {
    e.consume();
   }
  }
 }

 public void keyPressed(KeyEvent e)
 {
 }
 
 public void keyReleased(KeyEvent e)
 {
 }

 public void actionPerformed(ActionEvent evt)
 {
  if (evt.getActionCommand().equals ("Ok"))
  {
   int position=-1;
   try
   {
    position=Integer.parseInt(tf.getText());
   }
   catch (NumberFormatException nfe)
   {
    position=-1;
   }
   // Zero is accepted. An unparsable or negative value shows a message and leaves the dialog open
   // for correction.
   if (position<0)
   {
    new MessageBox(lsse,"Invalid number","Value must be a positive integer.",MessageBox.MB_OK);
    return;
   }
   int oldpos=0;
   int newpos=0;
   switch (job)
   {
    case 0:
     // A position equal to MapHeight appends the new row below the last one.
     if (position>lsse.MapHeight)
     {
      new MessageBox(lsse,"Invalid number","Can't be greater than number of Rows.",MessageBox.MB_OK);
      return;
     }
     // Rows before position keep their offsets and the rest move down one row. Width 10, height 5,
     // position 2 copies 20 cells, then 30 cells to offset 30, leaving cells 20 to 29 for the new row.
     int mapWithRow[]=new int[lsse.Map.length+lsse.MapWidth];
     if (position!=0)
     {
      System.arraycopy(lsse.Map,0,mapWithRow,0,position*lsse.MapWidth);
     }
     if (position!=lsse.MapHeight)
     {
      System.arraycopy(lsse.Map,position*lsse.MapWidth,mapWithRow,(position+1)*lsse.MapWidth,(lsse.MapHeight-position)*lsse.MapWidth);
     }
     lsse.Map=mapWithRow;
     Arrays.fill(lsse.Map,position*lsse.MapWidth,(position+1)*lsse.MapWidth,TerrainToInsert);
     
     // The new deployment row stays 0, the default of a fresh int array.
     int deployWithRow[]=new int[lsse.DeploymentMap.length+lsse.MapWidth];
     if (position!=0)
     {
      System.arraycopy(lsse.DeploymentMap,0,deployWithRow,0,position*lsse.MapWidth);
     }
     if (position!=lsse.MapHeight)
     {
      System.arraycopy(lsse.DeploymentMap,position*lsse.MapWidth,deployWithRow,(position+1)*lsse.MapWidth,(lsse.MapHeight-position)*lsse.MapWidth);
     }
     lsse.DeploymentMap=deployWithRow;

     // Only unowned items lying on the map move; an x of -1 marks an item not placed.
     if (lsse.Items!=null)
     {
      for (int i=0;i<lsse.Items.length;i++)
      {
       // Shift all items down at or after position
       if (lsse.Items[i].Owner==null)
       {
        if (lsse.Items[i].Position.x!=-1)
        {
         if (lsse.Items[i].Position.y>=position)
         {
          lsse.Items[i].Position.y++;
         }
        }
       }
      }
     }

     // Units is read without a null check, so it must never be null here.
     if (lsse.Units.length!=0)
     {
      for (int i=0;i<lsse.Units.length;i++)
      {
       // Shift all deployment positions
       lsse.Units[i].CheckDeploy(0,position);
      }
     }
     // Region blocks are in pixels, so position is scaled by 32 here and restored before the nodes and
     // CheckCAEChange, which take tile units.
     position*=32;
     if (lsse.RegionBlocks!=null)
     {
      for (int i=0;i<lsse.RegionBlocks.length;i++)
      {
       // Shift all blocks down that start at or after position
       // Stretch all blocks that pass through position
       if (lsse.RegionBlocks[i].y>=position)
       {
        lsse.RegionBlocks[i].y+=32;
       }
       else if ((lsse.RegionBlocks[i].y+lsse.RegionBlocks[i].height)>position)
       {
        lsse.RegionBlocks[i].height+=32;
       }
      }
     }
     position/=32;

     if (lsse.Nodes!=null)
     {
      for (int i=0;i<lsse.Nodes.length;i++)
      {
       // Move all nodes down at or after position
       if (lsse.Nodes[i].y>=position)
       {
        lsse.Nodes[i].y++;
       }
      }
     }
     lsse.CheckCAEChange(7,position);
          
     // MapHeight grows only at the end because every step above uses the old height for offsets
     // and lengths.
     lsse.MapHeight++;
     break;
    case 1:
     if (position>lsse.MapWidth)
     {
      new MessageBox(lsse,"Invalid number","Can't be greater than number of Columns.",MessageBox.MB_OK);
      return;
     }
     // Each row is rebuilt with the new cell written before old column position, so width 3 with position
     // 1 turns a b c into a N b c.
     int mapWithColumn[]=new int[lsse.Map.length+lsse.MapHeight];
     for (int y=0;y<lsse.MapHeight;y++)
     {
      int x=0;
      for (x=0;x<lsse.MapWidth;x++)
      {
       if (x==position)
       {
        mapWithColumn[newpos++]=TerrainToInsert;
       }
       mapWithColumn[newpos++]=lsse.Map[oldpos++];
      }
      // After the inner loop x equals MapWidth, so a position equal to MapWidth appends the new cell
      // at the end of the row.
      if (x==position)
      {
       mapWithColumn[newpos++]=TerrainToInsert;
      }
     }
     lsse.Map=mapWithColumn;
     int deployWithColumn[]=new int[lsse.DeploymentMap.length+lsse.MapHeight];
     oldpos=newpos=0;
     for (int y=0;y<lsse.MapHeight;y++)
     {
      int x=0;
      for (x=0;x<lsse.MapWidth;x++)
      {
       if (x==position)
       {
        // Inserted column gets no deployment
        deployWithColumn[newpos++]=0;
       }
       deployWithColumn[newpos++]=lsse.DeploymentMap[oldpos++];
      }
      if (x==position)
      {
       deployWithColumn[newpos++]=0;
      }
     }
     lsse.DeploymentMap=deployWithColumn;

     if (lsse.Items!=null)
     {
      for (int i=0;i<lsse.Items.length;i++)
      {
       // Shift all items right at or after position
       if (lsse.Items[i].Owner==null)
       {
        // Here a y of -1 marks an unplaced item.
        if (lsse.Items[i].Position.x>=position)
        {
         if (lsse.Items[i].Position.y!=-1)
         {
          lsse.Items[i].Position.x++;
         }
        }
       }
      }
     }

     if (lsse.Units.length!=0)
     {
      for (int i=0;i<lsse.Units.length;i++)
      {
       // Shift all deployment positions
       lsse.Units[i].CheckDeploy(1,position);
      }
     }
     position*=32;
     if (lsse.RegionBlocks!=null)
     {
      for (int i=0;i<lsse.RegionBlocks.length;i++)
      {
       // Shift all blocks right that start at or after position
       // Stretch all blocks that pass through position
       if (lsse.RegionBlocks[i].x>=position)
       {
        lsse.RegionBlocks[i].x+=32;
       }
       else if ((lsse.RegionBlocks[i].x+lsse.RegionBlocks[i].width)>position)
       {
        lsse.RegionBlocks[i].width+=32;
       }
      }
     }
     position/=32;
     if (lsse.Nodes!=null)
     {
      for (int i=0;i<lsse.Nodes.length;i++)
      {
       // Move all nodes right at or after position
       if (lsse.Nodes[i].x>=position)
       {
        lsse.Nodes[i].x++;
       }
      }
     }
     
     lsse.CheckCAEChange(8,position);
     
     lsse.MapWidth++;
     break;
    case 2:
     // Deletion needs an existing row, so position must lie between 0 and MapHeight-1.
     if (position>(lsse.MapHeight-1))
     {
      new MessageBox(lsse,"Invalid number","Can't be greater than number of Rows.",MessageBox.MB_OK);
      return;
     }
     int mapLessRow[]=new int[lsse.Map.length-lsse.MapWidth];
     for (int y=0;y<lsse.MapHeight;y++)
     {
      if (y==position)
      {
       oldpos+=lsse.MapWidth;
      }
      else
      {
       for (int x=0;x<lsse.MapWidth;x++)
       {
        mapLessRow[newpos++]=lsse.Map[oldpos++];
       }
      }
     }
     lsse.Map=mapLessRow;
     int deployLessRow[]=new int[lsse.DeploymentMap.length-lsse.MapWidth];
     oldpos=newpos=0;
     for (int y=0;y<lsse.MapHeight;y++)
     {
      if (y==position)
      {
       // Skip the deleted row
       oldpos+=lsse.MapWidth;
      }
      else
      {
       for (int x=0;x<lsse.MapWidth;x++)
       {
        deployLessRow[newpos++]=lsse.DeploymentMap[oldpos++];
       }
      }
     }
     lsse.DeploymentMap=deployLessRow;

     if (lsse.Items!=null)
     {
      for (int i=0;i<lsse.Items.length;i++)
      {
       // Shift all items up after position
       // Delete all items on row
       if (lsse.Items[i].Owner==null)
       {
        if (lsse.Items[i].Position.x!=-1)
        {
         // Items on the deleted row become unplaced at (-1,-1), so the shift check below no longer
         // matches them.
         if (lsse.Items[i].Position.y==position)
         {
          lsse.Items[i].Position.setLocation(-1,-1);
         }
         if (lsse.Items[i].Position.y>position)
         {
          lsse.Items[i].Position.y--;
         }
        }
       }
      }
     }

     if (lsse.Units.length!=0)
     {
      for (int i=0;i<lsse.Units.length;i++)
      {
       // Shift all deployment positions
       lsse.Units[i].CheckDeploy(2,position);
      }
     }

     if (lsse.RegionBlocks!=null)
     {
      position*=32;
      int GoodBlocks=0;
      for (int i=0;i<lsse.RegionBlocks.length;i++)
      {
       // Remove all blocks which are just one deleted row
       // Shift all blocks up that start after position
       // Reduce all blocks that pass through the deleted row in height
       if (lsse.RegionBlocks[i].y>position)
       {
        lsse.RegionBlocks[i].y-=32;
       }
       else if ((lsse.RegionBlocks[i].y+lsse.RegionBlocks[i].height)>position)
       {
        lsse.RegionBlocks[i].height-=32;
       }
       // This is compared against the old height, so it can only match blocks that already
       // extended past the map's bottom edge.
       if ((lsse.RegionBlocks[i].y+lsse.RegionBlocks[i].height)>=(lsse.MapHeight*32)) lsse.RegionBlocks[i].height-=32;
       if (lsse.RegionBlocks[i].height<1)
       {
        lsse.RegionBlocks[i]=null;
       }
       else
       {
        GoodBlocks++;
       }
      }
      // RegionNumbers stays index-aligned with RegionBlocks. Both are compacted together, or both
      // set to null when no block is left.
      if (GoodBlocks!=lsse.RegionBlocks.length)
      {
       if (GoodBlocks==0)
       {
        lsse.RegionBlocks=null;
        lsse.RegionNumbers=null;
       }
       else
       {
        Rectangle r[]=new Rectangle[GoodBlocks];
        int c[]=new int[GoodBlocks];
        GoodBlocks=0;
        for (int i=0;i<lsse.RegionBlocks.length;i++)
        {
         if (lsse.RegionBlocks[i]!=null)
         {
          c[GoodBlocks]=lsse.RegionNumbers[i];
          r[GoodBlocks++]=lsse.RegionBlocks[i];
         }
        }
        lsse.RegionBlocks=r;
        lsse.RegionNumbers=c;
       }
      }
      // position returns to tile units here. Scaling happens only inside this check, so the node loop
      // always sees tiles.
      position/=32;
     }

     if (lsse.Nodes!=null)
     {
      for (int i=0;i<lsse.Nodes.length;i++)
      {
       // Move all nodes up at or after position
       if (lsse.Nodes[i].y>=position && lsse.Nodes[i].y>0)
       {
        // Nodes on the deleted row itself also move up one row; on row 0 they stay.
        lsse.Nodes[i].y--;
       }
      }
     }
     
     lsse.CheckCAEChange(9,position);
     
     // Decremented last because the copies and checks above rely on the old height.
     lsse.MapHeight--;
     break;
    default:
     if (position>(lsse.MapWidth-1))
     {
      new MessageBox(lsse,"Invalid number","Can't be greater than number of Columns.",MessageBox.MB_OK);
      return;
     }
     // Each row copies every cell except column position, so the array shrinks by MapHeight cells.
     int mapLessColumn[]=new int[lsse.Map.length-lsse.MapHeight];
     for (int y=0;y<lsse.MapHeight;y++)
     {
      for (int x=0;x<lsse.MapWidth;x++)
      {
       if (x==position)
       {
        oldpos++;
       }
       else
       {
        mapLessColumn[newpos++]=lsse.Map[oldpos++];
       }
      }
     }
     lsse.Map=mapLessColumn;
     int deployLessColumn[]=new int[lsse.DeploymentMap.length-lsse.MapHeight];
     oldpos=newpos=0;
     for (int y=0;y<lsse.MapHeight;y++)
     {
      for (int x=0;x<lsse.MapWidth;x++)
      {
       if (x==position)
       {
        // Skip the deleted column
        oldpos++;
       }
       else
       {
        deployLessColumn[newpos++]=lsse.DeploymentMap[oldpos++];
       }
      }
     }
     lsse.DeploymentMap=deployLessColumn;

     if (lsse.Items!=null)
     {
      for (int i=0;i<lsse.Items.length;i++)
      {
       // Shift all items left after position
       // Delete all items on column
       if (lsse.Items[i].Owner==null)
       {
        if (lsse.Items[i].Position.y!=-1)
        {
         if (lsse.Items[i].Position.x==position)
         {
          lsse.Items[i].Position.setLocation(-1,-1);
         }
         if (lsse.Items[i].Position.x>position)
         {
          lsse.Items[i].Position.x--;
         }
        }
       }
      }
     }

     if (lsse.Units.length!=0)
     {
      for (int i=0;i<lsse.Units.length;i++)
      {
       // Shift all deployment positions
       lsse.Units[i].CheckDeploy(3,position);
      }
     }

     if (lsse.RegionBlocks!=null)
     {
      position*=32;
      int GoodBlocks=0;
      for (int i=0;i<lsse.RegionBlocks.length;i++)
      {
       // Remove all blocks which are just one deleted column
       // Shift all blocks left that start after position
       // Reduce all blocks that pass through the deleted column in width
       if (lsse.RegionBlocks[i].x>position)
       {
        lsse.RegionBlocks[i].x-=32;
       }
       else if ((lsse.RegionBlocks[i].x+lsse.RegionBlocks[i].width)>position)
       {
        lsse.RegionBlocks[i].width-=32;
       }
       if ((lsse.RegionBlocks[i].x+lsse.RegionBlocks[i].width)>=(lsse.MapWidth*32)) lsse.RegionBlocks[i].width-=32;
       if (lsse.RegionBlocks[i].width<1)
       {
        lsse.RegionBlocks[i]=null;
       }
       else
       {
        GoodBlocks++;
       }
      }
      if (GoodBlocks!=lsse.RegionBlocks.length)
      {
       if (GoodBlocks==0)
       {
        lsse.RegionBlocks=null;
        lsse.RegionNumbers=null;
       }
       else
       {
        Rectangle r[]=new Rectangle[GoodBlocks];
        int c[]=new int[GoodBlocks];
        GoodBlocks=0;
        for (int i=0;i<lsse.RegionBlocks.length;i++)
        {
         if (lsse.RegionBlocks[i]!=null)
         {
          c[GoodBlocks]=lsse.RegionNumbers[i];
          r[GoodBlocks++]=lsse.RegionBlocks[i];
         }
        }
        lsse.RegionBlocks=r;
        lsse.RegionNumbers=c;
       }
      }
      position/=32;
     }

     if (lsse.Nodes!=null)
     {
      for (int i=0;i<lsse.Nodes.length;i++)
      {
       // Move all nodes left at or after position; on column 0 they stay
       if (lsse.Nodes[i].x>=position && lsse.Nodes[i].x>0)
       {
        lsse.Nodes[i].x--;
       }
      }
     }
     
     lsse.CheckCAEChange(10,position);
           
     lsse.MapWidth--;
     break;
   }
   // Reached only after a completed edit; every rejected value returns earlier with the dialog
   // still open.
   hide();
   dispose();
   return;
  }
  if (evt.getActionCommand().equals ("Cancel"))
  {
   hide();
   dispose();
   return;
  }
 }
}
