/*
 * A panel that edits the terrain grid, with the terrain display on the left and a 181-pixel
 * sidebar on the right. The sidebar holds the terrain name for the display's current position, a
 * view toggle button and the terrain selector. The display reports a painted pixel rectangle
 * through NotifyClick, which writes the selector's current terrain into the shared map of 32-pixel
 * tiles.
 */
import java.awt.Button;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Panel;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.StringTokenizer;

class MapEditor extends Panel implements ActionListener
{
 private LaserSquadScenarioEditor lsse;
 private TerrainSelector ts;
 private TerrainDisplay td;
 private Button but;
 
 public MapEditor(LaserSquadScenarioEditor lsse)
 {
  this.lsse=lsse;
  td=new TerrainDisplay(this.lsse,this);
  add(td);
  ts=new TerrainSelector(this.lsse,this,0);
  add(ts);
  but=new Button("Change to Target View");
  but.addActionListener(this);
  add(but);
 }

 /**
  * Restores the button text, so that the next click again switches to target view.
  */
 protected void reset()
 {
  but.setLabel("Change to Target View");
  td.reset();
  ts.reset();
  repaint();
 }

 protected void updateDimensions()
 {
  td.updateDimensions();
 }
 
 public void update(Graphics g)
 {
  // paint fills the whole panel itself, so calling it directly skips the usual clearing.
  paint(g);
 }

 public void paint(Graphics g)
 {
  int w=getSize().width;
  int h=getSize().height;
  g.setColor(new Color(240,240,240));
  g.fillRect(0,0,w,h);

  // Child bounds are set on every paint, so a resize moves the display, button and selector with
  // it.
  td.setBounds(0,0,w-181,h);
  td.repaint();

  g.setColor(Color.black);
  g.setFont(lsse.font);
  Point Pos=td.getPos();
  g.draw3DRect(w-176,17,150,36,false);
  if (Pos!=null)
  {
   g.drawString(new StringBuffer("Terrain at ").
                 append(Pos.x).append(",").
                 append(Pos.y).append(":").
                 toString(),w-176,14);
   // StringTokenizer treats each '/' as a delimiter, and only the first two pieces of the name are
   // drawn, on two lines inside the box.
   StringTokenizer st1=new StringTokenizer(lsse.Terrains[lsse.GetTerrainAt(Pos.x,Pos.y)].name,"//",false);
   if (st1.hasMoreTokens())
   {
    g.drawString(st1.nextToken(),w-172,31);
   }
   if (st1.hasMoreTokens())
   {
    g.drawString(st1.nextToken(),w-172,47);
   }
  }
  else
  {
   g.drawString("Terrain:",w-176,14);
  }
  but.setBounds(w-176,58,170,30);
  h-=93;
  // Rounds down to whole 34-pixel rows, so 300 pixels left over gives 8 rows of 272 pixels.
  int iNumLines=h/34;
  ts.setBounds(w-176,93,174,iNumLines*34);
 }

 /**
  * r is in pixels and is stepped by 32, so r (40,70,64,32) touches tiles (1,2) and (2,2).
  */
 protected void NotifyClick(Rectangle r)
 {
  Point p=new Point();
  int GiveTerrain=ts.GetPointer();

  for (int x=0;x<r.width;x+=32)
   for (int y=0;y<r.height;y+=32)
   {
    p.setLocation((x+r.x)/32,(y+r.y)/32);
    // Shift to new terrain
    if (lsse.Items!=null)
    {
     for (int i=0;i<lsse.Items.length;i++)
     {
      if (lsse.Items[i].Position.equals(p))
      {
       lsse.Items[i].TerrainUnder=GiveTerrain;
      }
     }
    }
    // Cells whose current value is not below Terrains.length are left unchanged.
    if (lsse.Map[p.x+(p.y*lsse.MapWidth)]<lsse.Terrains.length)
    {
     lsse.Map[p.x+(p.y*lsse.MapWidth)]=GiveTerrain;
    }
   }
  repaint();
  td.repaint();
 }

 protected int GetSelectedTerrain()
 {
  return (ts.GetPointer());
 }
 
 public void actionPerformed(ActionEvent e)
 {
  // The button's label is its action command, so the label also records which view comes next.
  if (e.getActionCommand().equals("Change to Target View"))
  {
   but.setLabel("Change to Terrain View");
   td.bShowTerrain=false;
   td.RepaintOffScreenImage();
   td.repaint();
  }
  else
  {
   but.setLabel("Change to Target View");
   td.bShowTerrain=true;
   td.RepaintOffScreenImage();
   td.repaint();
  }
 }
}
