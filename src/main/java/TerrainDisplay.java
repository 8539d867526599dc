import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MenuItem;
import java.awt.Paint;
import java.awt.Panel;
import java.awt.Point;
import java.awt.PopupMenu;
import java.awt.Rectangle;
import java.awt.Scrollbar;
import java.awt.Stroke;
import java.awt.TexturePaint;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.image.BufferedImage;
import java.util.Vector;

/**
 * Scrollable tile view of the scenario map. Tiles are 32x32 pixels, and scrollbars take 16 pixels
 * on the right and bottom. Drawing goes to an off-screen buffer that is redrawn only when content
 * changes.
 */
class TerrainDisplay extends Panel implements AdjustmentListener, MouseMotionListener,
                                              MouseListener, Runnable, ActionListener
{
	private LaserSquadScenarioEditor lsse;					//reference to the LSSE object
	private Scrollbar sbH, sbV;							//The scrollbars (duh!)
	private Point Highlight = new Point(-1, -1);			//The hightlight position of the cursor
	private Container holder;								//The class holding this instance
	protected boolean bShowTerrain = true;					//When false, target pictures are drawn
	private boolean bViewItems = false;					//Sets the display status of items
	
	private Vector AnimationDetails = new Vector(10,1);	//Holds details on any annimations
	private Image TDImage = null;							//The off screen drawing buffer of the render display
	private Graphics TDGraph;								//Its graphics conterpart
	private int TDWidth = -1;							//Dimensions of this terrian display
	private int TDHeight = -1;
	private Thread TerrainAnnimator = null;				//Renders the terrain annimations
	
	private int function = -1;							//The function of this particular Display
	
	private PopupMenu popup;								//The right-click menu
	private Point pPopupPos = new Point(-1, -1);			//Saves the point of the popup menu
	private boolean bInPopup = false;
	
	private boolean bFirstDraw = true;					//First draw spoof (for auto deploy dialog)
	private boolean bShowTargetTerrains = true;
	
	//Start Auto deploy code
	private Rectangle rRect;								//(Deploying) (Region) stores the outer rectangle, x and y in pixels
	/**
	 * rRectTemp holds the raw dragged rectangle in map pixels. rRectDraw holds it snapped to whole
	 * tiles.
	 */
	private Rectangle rRectTemp = new Rectangle();		//(Deploying) stores the inner rectangle before sizing
	private Rectangle rRectDraw;							//(Deploying) stores the inner rectangle after sizing graphically
	private int iDragMode = 0;							//(Deploying) Drag rectangle mode
	private int iCursorMode = 0;							//(Deploying) The current cursor mode
	private int iCurrentNode = -1;							//(Nodes) the currently selected point
	
	private Paint pRed, pYellow, pGreen;						//3D shading
	private Image imgEmpty;
	//End Auto deploy Code
	private static Cursor curResize[] =
	{
		new Cursor(Cursor.DEFAULT_CURSOR), new Cursor(Cursor.W_RESIZE_CURSOR),
		new Cursor(Cursor.E_RESIZE_CURSOR), null, new Cursor(Cursor.N_RESIZE_CURSOR),
		new Cursor(Cursor.NW_RESIZE_CURSOR), new Cursor(Cursor.NE_RESIZE_CURSOR), null,
		new Cursor(Cursor.S_RESIZE_CURSOR), new Cursor(Cursor.SW_RESIZE_CURSOR),
		new Cursor(Cursor.SE_RESIZE_CURSOR)
	};
	
	/**
	 * Chooses the display function from the holder's class name: 0 map, 1 item, 2 auto deploy, 3
	 * deploy map, 4 region, 5 nodes, 6 target terrain, 7 patrol. Renaming one of those classes
	 * leaves function at -1.
	 */
	public TerrainDisplay(LaserSquadScenarioEditor orglsse, Container holder)
	{
		lsse = orglsse;
		this.holder = holder;
		imgEmpty = lsse.createImage(32,32);
		Graphics gEmpty = imgEmpty.getGraphics();
		gEmpty.setColor(Color.BLACK);
		gEmpty.fillRect(0,0,32,32);
		gEmpty.setColor(Color.RED);
		gEmpty.drawLine(0,0,31,31);
		gEmpty.drawLine(0,31,31,0);
		//Start Auto deploy code
		BufferedImage bufraw = new BufferedImage(32,32,BufferedImage.TYPE_INT_ARGB);
		Graphics2D gbufraw = bufraw.createGraphics();
		gbufraw.setColor(new Color(255,0,0,128));
		gbufraw.fillRect(0,0,32,32);
		Rectangle rDiff = new Rectangle(0,0,32,32);
		pRed = new TexturePaint(bufraw, rDiff);
		bufraw = new BufferedImage(32,32,BufferedImage.TYPE_INT_ARGB);
		gbufraw = bufraw.createGraphics();
		gbufraw.setColor(Color.YELLOW);
		gbufraw.drawLine(0,31,31,0);
		pYellow = new TexturePaint(bufraw, rDiff);
		bufraw = new BufferedImage(32,32,BufferedImage.TYPE_INT_ARGB);
		gbufraw = bufraw.createGraphics();
		gbufraw.setColor(new Color(0,255,0,128));
		gbufraw.fillRect(0,0,32,32);
		pGreen = new TexturePaint(bufraw, rDiff);
		//End Auto deploy code
		if (this.holder.getClass().getName().equals("MapEditor"))
			function = 0;
		
		if (this.holder.getClass().getName().equals("ItemEditor"))
		{
			function = 1;
			bViewItems = true;
		}
		if (this.holder.getClass().getName().equals("AutoDeployDialog"))	//Start Auto deploy code
		{
			function = 2;
			rRect = ((AutoDeployDialog)this.holder).rRect;
			// Converts tiles to pixels in place. rRect is the dialog's own Rectangle, so the
			// dialog sees pixel values from here on.
			rRect.x *= 32;
			rRect.y *= 32;
			rRect.width*=32;
			rRect.height*=32;
			rRectDraw = new Rectangle(rRect);
		}																		//End Auto deploy code
		
		if (this.holder.getClass().getName().equals("DeployMapEditorDialog"))
			function = 3;
		if (this.holder.getClass().getName().equals("RegionEditor"))
		{
			function = 4;
			rRect = new Rectangle();
			rRectDraw = new Rectangle();
		}
		if (this.holder.getClass().getName().equals("NodeEditor"))
			function = 5;
		if (this.holder.getClass().getName().equals("TargetTerrainPanel"))
		{
			function = 6;
			rRect = new Rectangle(-1, -1, 0, 0);
			rRectDraw = new Rectangle();
		}
		if (this.holder.getClass().getName().equals("UnitPatrolPanel"))
			function = 7;
		
		// Scrollbar values count tiles, not pixels. The visible amount is set in paint.
		sbH = new Scrollbar(Scrollbar.HORIZONTAL, 0, 1, 0, lsse.MapWidth);	//Instantiate and setup the scrollbars
		sbH.addAdjustmentListener(this);
		add(sbH);
		sbV = new Scrollbar(Scrollbar.VERTICAL, 0, 1, 0, lsse.MapHeight);
		sbV.addAdjustmentListener(this);
		add(sbV);
		
		addMouseMotionListener(this);	//Listen to the mouse... Hey, Joe!
		addMouseListener(this);
		
		MenuItem temp;
		if (function == 0)
		{
			popup = new PopupMenu("Map Options");
			temp = new MenuItem("Insert Row");
			temp.addActionListener(this);
			popup.add(temp);
			temp = new MenuItem("Insert Column");
			temp.addActionListener(this);
			popup.add(temp);
			temp = new MenuItem("Remove Row");
			temp.addActionListener(this);
			popup.add(temp);
			temp = new MenuItem("Remove Column");
			temp.addActionListener(this);
			popup.add(temp);
			temp = new MenuItem("-");
			popup.add(temp);
			temp = new MenuItem("View Items");
			temp.addActionListener(this);
			popup.add(temp);
			temp = new MenuItem("Hide Items");
			temp.addActionListener(this);
			popup.add(temp);
			
			add(popup);
		}
	}
	
	protected void SetRect(Rectangle NewR)	//set the rectangle corresponding to a selected block
	{
		// A null rectangle resets to x = -1, which the drawing code treats as no selection.
		if (NewR == null)
		{
			rRect.setBounds(-1, -1, 0, 0);
			rRectDraw.setBounds(-1, -1, 0, 0);
		}
		else
		{
			rRect.setBounds(NewR);
			rRectDraw.setBounds(NewR);
		}
	}
	
	protected void setTargetTerrainMode(boolean SetTo)
	{
		// Skips the full redraw when the mode does not change.
		if (bShowTargetTerrains == SetTo)
			return;
		
		bShowTargetTerrains = SetTo;
		
		RepaintOffScreenImage();
		repaint();
	}
	
	protected Rectangle GetCenter()
	{
		// (TDWidth - 16) / 64 is half the number of visible columns. A 656-pixel-wide display
		// shows 20 columns and gives 10. The result is the centre tile, in pixels.
		return new Rectangle((sbH.getValue() + ((TDWidth - 16) / 64)) * 32,
							 (sbV.getValue()  + ((TDHeight - 16) / 64)) * 32,
							 32, 32);
	}
	
	protected Point GetCenterPoint()
	{
		return new Point(sbH.getValue() + ((TDWidth - 16) / 64),
						 sbV.getValue() + ((TDHeight - 16) / 64));
	}
	
	private void StartPopupMenu(MouseEvent e)					//Replacement Popup menu thing
	{	
		// Only the map editor builds a popup; for all other functions popup is null.
		if (function != 0)
			return;
		
		bInPopup = true;
		
		// Items 5 and 6 are View Items and Hide Items; the separator counts as item 4. Reordering
		// the menu breaks this.
		popup.getItem(5).setEnabled(!bViewItems);
		popup.getItem(6).setEnabled(bViewItems);
		
		// Stored as map tiles, because the menu actions act on rows and columns.
		pPopupPos.x = e.getX()/32 + sbH.getValue();
		pPopupPos.y = e.getY()/32 + sbV.getValue();
		
		popup.show(e.getComponent(), e.getX(), e.getY());
	}
	
	private boolean bClickShutPopup(MouseEvent e)
	{
		if (!bInPopup)
			return false;
		
		return true;
	}
	
	public void actionPerformed(ActionEvent e)	//Menu event occured, do it
	{
		if (e.getActionCommand().equals("Insert Row"))
		{
			// Each resize is followed by updateDimensions so the scrollbars fit the new map size.
			new MapResizer(lsse, 0, pPopupPos.y, ((MapEditor)holder).GetSelectedTerrain());
			updateDimensions();
			repaint();
			bInPopup = false;
		}
		
		if (e.getActionCommand().equals("Insert Column"))
		{
			new MapResizer(lsse, 1, pPopupPos.x, ((MapEditor)holder).GetSelectedTerrain());
			updateDimensions();
			repaint();
			bInPopup = false;
		}
		if (e.getActionCommand().equals("Remove Row"))
		{
			new MapResizer(lsse, 2, pPopupPos.y, 0);
			updateDimensions();
			repaint();
			bInPopup = false;
		}
		
		if (e.getActionCommand().equals("Remove Column"))
		{
			new MapResizer(lsse, 3, pPopupPos.x, 0);
			updateDimensions();
			repaint();
			bInPopup = false;
		}
		
		if (e.getActionCommand().equals("View Items"))
		{
			bViewItems = true;
			RepaintOffScreenImage();
			repaint();
			bInPopup = false;
		}
		
		if (e.getActionCommand().equals("Hide Items"))
		{
			bViewItems = false;
			RepaintOffScreenImage();
			repaint();
			bInPopup = false;
		}
	}
	
	public void setBounds(int x, int y, int width, int height)	//Do the appropriate things when we also change size
	{
		// The buffer is rebuilt only on a size change and is 16 pixels smaller each way, leaving
		// room for the scrollbars. Before the panel is displayable createImage gives null, and the
		// next call makes the buffer.
		if (width != TDWidth || height != TDHeight || TDImage == null)	//Reacreate the image and graphics if the size changes
		{
			TDWidth = width;
			TDHeight = height;
			TDImage = createImage(width - 16, height - 16);
			TDGraph = (TDImage == null) ? null : TDImage.getGraphics();
			// On the first sizing in auto deploy, scrolls so the region's centre is mid-view.
			// rRect is already in pixels, so /32 gives tiles.
			if (bFirstDraw && function == 2)
			{
				int iWidth = TDWidth - 16;						//"Scroll" to the x, y specified in the rect
				int iHeight = TDHeight - 16;
				int ixDiff = iWidth/64;
				int iyDiff = iHeight/64;
				sbH.setValue((int)(rRect.getCenterX()/32 - ixDiff));
				sbV.setValue((int)(rRect.getCenterY()/32 - iyDiff));
				
				bFirstDraw = false;
			}
			
			RepaintOffScreenImage();
			
		}
		
		super.setBounds(x, y, width, height);
	}
	
	protected synchronized void RepaintOffScreenImage()
	{
		if (TDGraph == null)	//Don't draw if we don't have the buffer graphics yet
			return;
			
		// Stops the old animator and clears its list before redrawing. DisplayImage refills
		// AnimationDetails during this redraw.
		if (TerrainAnnimator != null)
			TerrainAnnimator.interrupt();
		
		TerrainAnnimator = null;
		AnimationDetails.clear();
		
		int drawx = TDWidth - 16;
		int drawy = TDHeight - 16;
		
		TDGraph.setColor(new Color(240,240,240));							//Draw the bottom right corner
		TDGraph.fillRect(drawx, drawy, 16, 16);
		int HorizontalDrawN = drawx/32;//Set the base height and widths
		int VerticalDrawN = drawy/32;
		
		// Clamps scrolling so the view does not run past the map. For example, MapWidth 50 with 20
		// visible columns allows at most 30. The value is never set below 0.
		if (HorizontalDrawN + sbH.getValue() >= lsse.MapWidth)	//If the 'horizontal' area being drawn
		{														//is out of the range of the map, start
																//decreasing as much as posible the value
			sbH.setValue(lsse.MapWidth - HorizontalDrawN < 0 ? 0 : lsse.MapWidth - HorizontalDrawN);
		}
		
		if (VerticalDrawN + sbV.getValue() >= lsse.MapHeight)
		{
			sbV.setValue(lsse.MapHeight - VerticalDrawN < 0 ? 0 : lsse.MapHeight - VerticalDrawN);
		}
		
		// Map is a flat row-major array: index = column + row * MapWidth. yRun is the start of the
		// current row.
		int yRun = sbV.getValue()*lsse.MapWidth;
		int iMapX = 0;
		// Uses <= so the partly visible last row and column are drawn too. Cells past the map edge
		// get imgEmpty.
		for (int y = 0; y<=VerticalDrawN; y++)
		{
			iMapX = sbH.getValue();
			for (int x = 0; x<=HorizontalDrawN; x++)
			{
				if (!(iMapX < lsse.MapWidth && iMapX + yRun < lsse.Map.length))
				{
					//Draw the map border thingy
					TDGraph.drawImage(imgEmpty, x*32, y*32, null);
					iMapX++;
					continue;
				}
				int sqid = lsse.Map[iMapX + yRun];									//get the terrain at that point
				
				if (function == 3 && ((DeployMapEditorDialog)holder).bDeploymentMap[iMapX + yRun])
				{
					TDGraph.drawImage(lsse.Teams[((DeployMapEditorDialog)holder).iTeam].iDeployPic	//The deploy pic
					 , x*32, y*32, null);						//(added hability)
				}
				else
				{
					// Map values at or past Terrains.length are items, indexed into GenericItems
					// after subtracting that length. With items hidden, the terrain under the item
					// is drawn instead.
					if (sqid >= lsse.Terrains.length)	//If we are to draw an item...
					{
						if (bViewItems)
							lsse.GenericItems[sqid - lsse.Terrains.length].DisplayImage
												(
												 TDGraph,				//...do it...
												 x*32,
												 y*32, //...with these parameters... (uhhh)
												 null,
												 !bShowTerrain
												 );
						else
						{
							sqid = lsse.GetTerrainAt(iMapX, sbV.getValue() + y); //we don't care bout you, go away
						}
					}
					if (sqid < lsse.Terrains.length)
					{
						lsse.Terrains[sqid].DisplayImage(						//if a terrain, do it...
													 TDGraph,				//...do it...
													 x*32,
													 y*32, //...with these parameters... (uhhh)
													 AnimationDetails,
													 function == 0 && !bShowTerrain
													 );
					}
				}
				iMapX++;
			}
			yRun += lsse.MapWidth;
		}
		
		if (function == 2)	//Start Auto deploy code
		{					//Draw the red rectangles in a transparent blocky effect thing
			Graphics2D g2d = (Graphics2D)TDGraph;
			Paint pPaint = g2d.getPaint();
			// rRectDraw is in map pixels; subtracting scroll * 32 gives view pixels.
			int iX = (rRectDraw.x - sbH.getValue()*32);
			int iY = (rRectDraw.y - sbV.getValue()*32);
			g2d.setPaint(pRed);
			g2d.fillRect(iX, iY, rRectDraw.width, rRectDraw.height);
			g2d.setPaint(pPaint);
			TDGraph.setColor(Color.RED);
			TDGraph.drawRect(iX, iY, rRectDraw.width, rRectDraw.height);
		}	//End Auto deploy Code
		
		if (function == 4 && lsse.RegionBlocks != null && rRect.x != -1)
		{																//Draw the states
			int iCurrentRegion = ((RegionEditor)holder).GetSelectedRegion();
			
			if (iCurrentRegion != 0)	//Nothing is drawn for region 0
			{
				int iX = sbH.getValue()*32;
				int iY = sbV.getValue()*32;
			
				Area aInOut = new Area();					//Starts off with an empty area
																	//Adds or Subtracts according to
																	//between border and in area
				for (int iX1 = lsse.RegionNumbers.length-1; iX1>=0; iX1--)
				{
					if (lsse.RegionNumbers[iX1] == iCurrentRegion)
						aInOut.add(new Area(new Rectangle(lsse.RegionBlocks[iX1].x - iX,
													  lsse.RegionBlocks[iX1].y - iY,
													  lsse.RegionBlocks[iX1].width,
													  lsse.RegionBlocks[iX1].height)));
					else
						aInOut.subtract(new Area(new Rectangle(lsse.RegionBlocks[iX1].x - iX,
														   lsse.RegionBlocks[iX1].y - iY,
														   lsse.RegionBlocks[iX1].width,
														   lsse.RegionBlocks[iX1].height)));
				}
					//Draw it decorated with semitransparent green
				Graphics2D g2d = (Graphics2D)TDGraph;
				Paint pPaint = g2d.getPaint();
				g2d.setPaint(pGreen);
				g2d.fill(aInOut);
				g2d.setPaint(pPaint);
				g2d.setColor(Color.GREEN);
				g2d.draw(aInOut);
				
				// Shifted into view pixels just for drawing, then shifted back so it stays in map
				// pixels.
				rRectDraw.translate(-iX, -iY);
					//If a current selection is in progress, draw it too
				if (rRectDraw != null)
				{
					g2d.setPaint(pRed);
					g2d.fill(rRectDraw);
					g2d.setPaint(pPaint);
					g2d.setColor(Color.RED);
					g2d.draw(rRectDraw);
				}
				rRectDraw.translate(iX, iY);
			}
		}
		
		if (function == 5 && lsse.Nodes != null)		//Start Nodes code -------------------------------------
		{												//Nodes and node links are rendered here
			Stroke orStroke = null;						//The original stroke
			Graphics2D g2d = (Graphics2D)TDGraph;
			g2d.setFont(lsse.font);
			FontMetrics fmf = g2d.getFontMetrics();
			
			Ellipse2D e2d;								//The rectangele holding the ellipses
			String NodeString;							//Formatted node index label
			Paint pPaint = g2d.getPaint();
			
// Render Nodes
			int VstartX = sbH.getValue();
			int VstartY = sbV.getValue();
				//Get the Y coord that will make this text appear centered
			int TextCenter = (32 - fmf.getHeight())/2 + fmf.getLeading() + fmf.getAscent();
			
			for (int iX = 0; iX<lsse.Nodes.length; iX++)
			{	
				// Nodes sharing the current node's square are hidden so the selected one stays on
				// top. Only whole visible tiles are tested, so nodes in the partial last row or
				// column are not drawn.
				if (lsse.Nodes[iX].x >= VstartX && lsse.Nodes[iX].x < VstartX + HorizontalDrawN	//Draw them only in the area that is visible
				 && lsse.Nodes[iX].y >= VstartY && lsse.Nodes[iX].y < VstartY + VerticalDrawN
				 && (iX == iCurrentNode || iCurrentNode == -1 ||
				 !lsse.Nodes[iX].equals(lsse.Nodes[iCurrentNode])))
				{
					e2d = new Ellipse2D.Double((lsse.Nodes[iX].x - VstartX) * 32,
											   (lsse.Nodes[iX].y - VstartY) * 32,
											   32,	//Diameter = 32
											   32);
					NodeString = Integer.toString(iX);
							//Draw filled, red = selected, green = anything else
					g2d.setPaint(iX == iCurrentNode ? pRed : pGreen);
					g2d.fill(e2d);
					g2d.setPaint(pPaint);
					g2d.setColor(iX == iCurrentNode ? Color.RED : Color.GREEN);
					g2d.draw(e2d);
						//Draw it centered.
					g2d.setColor(Color.BLACK);
					g2d.drawString(NodeString, (lsse.Nodes[iX].x - VstartX) * 32 +
											(32 - fmf.stringWidth(NodeString))/2,
											(lsse.Nodes[iX].y - VstartY) * 32 + TextCenter);
				}
			}
// End Nodes Rendering

// Render Node Links
				//Draw the lines 32pixels in length which would
				//begin from the edge going inwards
			g2d.setColor(Color.GREEN);
			double dAngle;
			int idiffX;
			int idiffY;
			int iCurrentLink = ((NodeEditor)holder).GetSelectedLink();
			for (int iX = 0; iX<lsse.NodeLinks.length; iX++)
			{
				if (lsse.NodeLinks[iX].length > 0)	//link exists
				{
					for (int iX1 = 0; iX1<lsse.NodeLinks[iX].length; iX1++)
					{	
						// A link into the current node is skipped only when the current node links
						// back. That mutual pair is then drawn once, in red, from the current
						// node's side.
						if ((iX == iCurrentNode || lsse.NodeLinks[iX][iX1] != iCurrentNode) ||
							ScenarioEditorUtility.arrayPos(lsse.NodeLinks[iCurrentNode], iX) == -1)
						{
							// Angle points from the target toward the source. Moving each end 16
							// pixels along it puts the line on the circle edges. For a target
							// straight to the right, dAngle is pi and the start lands on the right
							// edge of the source circle.
							dAngle = Math.atan2(lsse.Nodes[iX].y - lsse.Nodes[lsse.NodeLinks[iX][iX1]].y,
												lsse.Nodes[iX].x - lsse.Nodes[lsse.NodeLinks[iX][iX1]].x);
					
							idiffY = (int)(Math.sin(dAngle)*16);
							idiffX = (int)(Math.cos(dAngle)*16);
				
							if (iX == iCurrentNode)		//Draw these red instead of green
							{
								g2d.setColor(Color.RED);
								// The selected link of the current node is drawn 3 pixels wide,
								// and the old stroke is restored after the line.
								if (iCurrentLink == iX1)			//It's selected, use bold
								{
									orStroke = g2d.getStroke();
									g2d.setStroke(new BasicStroke(3.0f));
								}
							}

							g2d.drawLine((lsse.Nodes[iX].x - VstartX) * 32 + 16 - idiffX,
											(lsse.Nodes[iX].y - VstartY) * 32 + 16 - idiffY,
											(lsse.Nodes[lsse.NodeLinks[iX][iX1]].x - VstartX) * 32 +
											16 + idiffX,
											(lsse.Nodes[lsse.NodeLinks[iX][iX1]].y - VstartY) * 32 +
											16 + idiffY);
						
							if (iX == iCurrentNode)		
							{
								g2d.setColor(Color.GREEN);
								if (iCurrentLink == iX1)
									g2d.setStroke(orStroke);
							}
						}
					}
				}
			}
		}	//end Nodes code ---------------------------------------

		if (function == 6 && rRect.x != -1 && bShowTargetTerrains)
		{					//Place boxes around the target terrain squares
			Graphics2D g2d = (Graphics2D)TDGraph;
			Paint pPaint = g2d.getPaint();

			int iX = (rRect.x - sbH.getValue()*32);
			int iY = (rRect.y - sbV.getValue()*32);
			g2d.setPaint(pRed);
			g2d.fillRect(iX - 1, iY - 1, 33, 33);
			g2d.setPaint(pPaint);
			TDGraph.setColor(Color.RED);
			TDGraph.drawRect(iX - 1, iY - 1, 33, 33);
		}
		
		if (function == 6 && rRect.x != -1 && !bShowTargetTerrains)	//Basically node edit mode
		{															//with an increased hilight
			Graphics2D g2d = (Graphics2D)TDGraph;
			g2d.setFont(lsse.font);
			FontMetrics fmf = g2d.getFontMetrics();
			
			Ellipse2D e2d;								//The rectangele holding the ellipses
			String NodeString;							//Formatted node index label
			Paint pPaint = g2d.getPaint();
			
// Render Nodes
			int VstartX = sbH.getValue();
			int VstartY = sbV.getValue();
				//Get the Y coord that will make this text appear centered
			int TextCenter = (32 - fmf.getHeight())/2 + fmf.getLeading() + fmf.getAscent();
			
			for (int iX = 0; iX<lsse.Nodes.length; iX++)
			{	
				if (lsse.Nodes[iX].x >= VstartX && lsse.Nodes[iX].x < VstartX + HorizontalDrawN	//Draw them only in the area that is visible
				 && lsse.Nodes[iX].y >= VstartY && lsse.Nodes[iX].y < VstartY + VerticalDrawN
				 && (iX == iCurrentNode || iCurrentNode == -1 ||
				 !lsse.Nodes[iX].equals(lsse.Nodes[iCurrentNode])))
				{
					e2d = new Ellipse2D.Double((lsse.Nodes[iX].x - VstartX) * 32,
											   (lsse.Nodes[iX].y - VstartY) * 32,
											   32,	//Diameter = 32
											   32);
					NodeString = Integer.toString(iX);
							//Draw filled, red = selected, green = anything else
					g2d.setPaint(iX == iCurrentNode ? pRed : pGreen);
					g2d.fill(e2d);
					g2d.setPaint(pPaint);
					g2d.setColor(iX == iCurrentNode ? Color.RED : Color.GREEN);
					g2d.draw(e2d);
						//Draw it centered.
					g2d.setColor(Color.BLACK);
					g2d.drawString(NodeString, (lsse.Nodes[iX].x - VstartX) * 32 +
											(32 - fmf.stringWidth(NodeString))/2,
											(lsse.Nodes[iX].y - VstartY) * 32 + TextCenter);
				}
			}
// End Nodes Rendering
		}

		if (function == 7 && lsse.Nodes != null)		//Render node mode
		{									//Render node from here
			Graphics2D g2d = (Graphics2D)TDGraph;
			g2d.setFont(lsse.font);
			FontMetrics fmf = g2d.getFontMetrics();
			
			Ellipse2D e2d;								//The rectangele holding the ellipses
			String NodeString;							//Formatted node index label
			Paint pPaint = g2d.getPaint();
			
// Render Nodes
			int VstartX = sbH.getValue();
			int VstartY = sbV.getValue();
				//Get the Y coord that will make this text appear centered
			int TextCenter = (32 - fmf.getHeight())/2 + fmf.getLeading() + fmf.getAscent();
			
			for (int iX = 0; iX<lsse.Nodes.length; iX++)
			{	
				if (lsse.Nodes[iX].x >= VstartX && lsse.Nodes[iX].x < VstartX + HorizontalDrawN	//Draw them only in the area that is visible
				 && lsse.Nodes[iX].y >= VstartY && lsse.Nodes[iX].y < VstartY + VerticalDrawN
				 && (iX == iCurrentNode || iCurrentNode == -1 ||
				 !lsse.Nodes[iX].equals(lsse.Nodes[iCurrentNode])))
				{
					e2d = new Ellipse2D.Double((lsse.Nodes[iX].x - VstartX) * 32,
											   (lsse.Nodes[iX].y - VstartY) * 32,
											   32,	//Diameter = 32
											   32);
					NodeString = Integer.toString(iX);
							//Draw filled, red = selected, green = anything else
					g2d.setPaint(iX == iCurrentNode ? pRed : pGreen);
					g2d.fill(e2d);
					g2d.setPaint(pPaint);
					g2d.setColor(iX == iCurrentNode ? Color.RED : Color.GREEN);
					g2d.draw(e2d);
						//Draw it centered.
					g2d.setColor(Color.BLACK);
					g2d.drawString(NodeString, (lsse.Nodes[iX].x - VstartX) * 32 +
											(32 - fmf.stringWidth(NodeString))/2,
											(lsse.Nodes[iX].y - VstartY) * 32 + TextCenter);
				}
			}
// End Nodes Rendering

// Render Node Links
				//Draw the lines 32pixels in length which would
				//begin from the edge going inwards
			double dAngle;
			int idiffX;
			int idiffY;
			g2d.setColor(Color.GREEN);
			for (int iX = 0; iX<lsse.NodeLinks.length; iX++)
			{
				if (lsse.NodeLinks[iX].length > 0)	//link exists
				{
					for (int iX1 = 0; iX1<lsse.NodeLinks[iX].length; iX1++)
					{	
						if ((iX == iCurrentNode || lsse.NodeLinks[iX][iX1] != iCurrentNode) ||
							ScenarioEditorUtility.arrayPos(lsse.NodeLinks[iCurrentNode], iX) == -1)
						{
							dAngle = Math.atan2(lsse.Nodes[iX].y - lsse.Nodes[lsse.NodeLinks[iX][iX1]].y,
												lsse.Nodes[iX].x - lsse.Nodes[lsse.NodeLinks[iX][iX1]].x);
					
							idiffY = (int)(Math.sin(dAngle)*16);
							idiffX = (int)(Math.cos(dAngle)*16);
				
							g2d.setColor(iX == iCurrentNode ? Color.RED : Color.GREEN);

							g2d.drawLine((lsse.Nodes[iX].x - VstartX) * 32 + 16 - idiffX,
											(lsse.Nodes[iX].y - VstartY) * 32 + 16 - idiffY,
											(lsse.Nodes[lsse.NodeLinks[iX][iX1]].x - VstartX) * 32 +
											16 + idiffX,
											(lsse.Nodes[lsse.NodeLinks[iX][iX1]].y - VstartY) * 32 +
											16 + idiffY);
        				}
        			}
				}
			}
		}

		
		// A thread runs only if some drawn terrain registered an animation.
		if (!AnimationDetails.isEmpty())
		{
			TerrainAnnimator = new Thread(this, "TerrainAnnimator");
			TerrainAnnimator.start();
		}
	}
	
	/**
	 * Animation loop. It draws frames straight into the buffer and repaints only the 32x32 cell.
	 * It ends when interrupted during sleep or when RepaintOffScreenImage has put another
	 * animator, or none, in TerrainAnnimator. It reads the list only under this panel's lock,
	 * which each redraw holds while it clears and refills the list.
	 */
	public void run()
	{
		while (TerrainAnnimator == Thread.currentThread() && !AnimationDetails.isEmpty())
		{
			synchronized (this)
			{
				if (TerrainAnnimator != Thread.currentThread()) return;	//A redraw has started a newer animator
					//Ok, quick explanation. Each animation takes up 3 actual elements in the vector.
					//				AnimationDetails[x] = int[] {CurrentFrame, Count, xPos, yPos}
					//				AnimationDetails[x+1] = Image[] Array of frames
					//				AnimationDetails[x+2] = int[] Array of the time of each frame
					//				Count is how long the current frame will be displayed
					//				before changing to the next
				for(int iQ=0; iQ<AnimationDetails.size(); iQ+=3)
				{
					int iCurrentFrame[] = (int[])AnimationDetails.elementAt(iQ);
					// Each pass is about 10 ms of sleep plus drawing. A frame with time 3 stays for 4
					// passes, counting 3 down to 0, before the next frame is drawn.
					if (iCurrentFrame[1] > 0)
						iCurrentFrame[1]--;
					else
					{
						iCurrentFrame[0]++;
							//This gets the frame array, the time array, and sets the next frame
						Image[] iFrameImages = (Image[])AnimationDetails.elementAt(iQ + 1);
						int[] iFrameTimes = (int[])AnimationDetails.elementAt(iQ + 2);
					
							//If this is true we are at the last frame and need to go back to 0
						if (iCurrentFrame[0] == iFrameTimes.length)
							iCurrentFrame[0] = 0;
					
						iCurrentFrame[1] = iFrameTimes[iCurrentFrame[0]];
						TDGraph.drawImage(iFrameImages[iCurrentFrame[0]],
										  iCurrentFrame[2], iCurrentFrame[3], null);
						repaint(iCurrentFrame[2], iCurrentFrame[3], 32, 32);
					}
				}
			}
			try	//Sleep so we don't have a nasty CPU hit thing
			{
				Thread.currentThread().sleep(10);
			}
			catch (InterruptedException e)	//Interrupted != error, just exit
			{
				return;
			}
		}
	}
	
	protected Point getPos()
	{
		if (Highlight.x == -1)
			return null;
		
		// Highlight holds view pixels snapped to a tile. Returns the map tile, or null when there
		// is no highlight or it lies past the map.
		if (Highlight.x/32 + sbH.getValue() < lsse.MapWidth && Highlight.y/32 + sbV.getValue() < lsse.MapHeight)
			return new Point(Highlight.x/32 + sbH.getValue(), Highlight.y/32 + sbV.getValue());
		else
			return null;
	}
	
	protected Rectangle getRect()
	{
		// Converts the pixel rectangle back to tiles.
		return new Rectangle(rRect.x/32, rRect.y/32, rRect.width/32, rRect.height/32);
	}
	
	protected void reset()
	{
		bShowTerrain = true;
		Highlight.x = -1;
		
		sbH.setValues(0, 1, 0, lsse.MapWidth);	//Scroll back to the origin
		sbV.setValues(0, 1, 0, lsse.MapHeight);
		RepaintOffScreenImage();
		repaint();
	}
	
	protected void CenterOn(Point p)
	{
		int iWidth = TDWidth - 16;						//"Scroll" so that p is in the middle
		int iHeight = TDHeight - 16;
		int ixDiff = iWidth/64;
		int iyDiff = iHeight/64;
		sbH.setValue(p.x - ixDiff);
		sbV.setValue(p.y - iyDiff);
		updateDimensions();
	}
	
	protected void updateDimensions()
	{
		int drawx = TDWidth - 16;						//Update the scrollbar positions
		int drawy = TDHeight - 16;
		int HorizontalDrawN = drawx/32;//Set the base height and widths
		int VerticalDrawN = drawy/32;
		// Pulls the scroll position back when the map has shrunk below the visible span.
		sbH.setValues(sbH.getValue() + HorizontalDrawN > lsse.MapWidth ? lsse.MapWidth - HorizontalDrawN : sbH.getValue(), 1, 0, lsse.MapWidth);
		sbV.setValues(sbV.getValue() + VerticalDrawN > lsse.MapHeight ? lsse.MapHeight - VerticalDrawN : sbV.getValue(), 1, 0, lsse.MapHeight);
		RepaintOffScreenImage();
		repaint();
	}	
	
	protected void NotifyHighlightChange(Point pHighlight)
	{
		// Tile to pixel conversion that keeps -1 as the "no highlight" marker.
		Highlight.x = pHighlight.x == -1 ? -1 : pHighlight.x*32;
		Highlight.y = pHighlight.y == -1 ? -1 : pHighlight.y*32;
		repaint();
	}	
	
	protected void SetHighlightPoint(int setto)
	{
		iCurrentNode = setto;
	}
	
	/**
	 * Paints without clearing first, because the buffer covers the whole view; clearing would only
	 * add flicker.
	 */
	public void update(Graphics g)
	{
		paint(g);
	}
	
	public void paint(Graphics g)	//Draw the squares
	{
		int drawx = TDWidth - 16;		//Figure out how much we need to draw
		int drawy = TDHeight - 16;
		sbH.setBounds(0, drawy, drawx, 16);	//Update the scrollbar positions
		sbV.setBounds(drawx, 0, 16, drawy);
		int HorizontalDrawN = drawx/32;//Set the base height and widths
		int VerticalDrawN = drawy/32;
		sbH.setVisibleAmount(HorizontalDrawN);
		sbV.setVisibleAmount(VerticalDrawN);
		
		if(TDImage != null)
		{
			TDGraph.setColor(new Color(240,240,240));
			TDGraph.drawLine(0, 0, 0, 1);
			g.drawImage(TDImage, 0, 0, null);	//Make the buffered drawing itself
		}
		
		// Overlays are drawn on the screen Graphics, not the buffer, so moving the highlight needs
		// no full redraw.
		if ((function == 0 || function == 6) && Highlight.x != -1 && iDragMode == 0)
		{
			g.setColor(Color.RED);
			g.drawRect(Highlight.x, Highlight.y, 32, 32);
		}
		
		if (function == 0 && Highlight.x != -1 && iDragMode != 0)
		{
			Graphics2D g2d = (Graphics2D)g;
			Paint pPaint = g2d.getPaint();
						//Draw the ROI box red outline
			int iX = (rRectDraw.x - sbH.getValue()*32);
			int iY = (rRectDraw.y - sbV.getValue()*32);
			g2d.setPaint(pRed);
			g2d.fillRect(iX, iY, rRectDraw.width, rRectDraw.height);
			g2d.setPaint(pPaint);
			g.setColor(Color.RED);
			g.drawRect(iX, iY, rRectDraw.width, rRectDraw.height);
			
						//Draw the ROI box yellow outline
			iX = (rRectTemp.x - sbH.getValue()*32);
			iY = (rRectTemp.y - sbV.getValue()*32);
			g2d.setPaint(pYellow);
			g2d.fillRect(iX, iY, rRectTemp.width, rRectTemp.height);
			g2d.setPaint(pPaint);
			g.setColor(Color.YELLOW);
			g.drawRect(iX, iY, rRectTemp.width, rRectTemp.height);
		}
			
		if (function == 1 && Highlight.x != -1 && Highlight.y != -1)
		{
			g.setColor(Color.RED);
			// Here Highlight holds map pixels, so the scroll offset is taken off.
			g.drawRect(Highlight.x - sbH.getValue()*32,
					   Highlight.y - sbV.getValue()*32,
					   32, 32);
		}
					//End Item Editor Code -----------------------------------------------------------
					
		if ((function == 2 || function == 4) && Highlight.x != -1 && Highlight.y != -1 && rRect.x != -1)
		{
			Graphics2D g2d = (Graphics2D)g;	//Paint the temp area rectangle
			Paint pPaint = g2d.getPaint();	//(code is much the same as code for displaying
			int iX = (rRectTemp.x - sbH.getValue()*32);	//the same stuff above)
			int iY = (rRectTemp.y - sbV.getValue()*32);
			g2d.setPaint(pYellow);
			g2d.fillRect(iX, iY, rRectTemp.width, rRectTemp.height);
			g2d.setPaint(pPaint);
			g.setColor(Color.YELLOW);
			g.drawRect(iX, iY, rRectTemp.width, rRectTemp.height);
		}
	}
	
	private void DoDragRectangle()	//Initialize the rectangle while the mouse is dragging
	{
		// iDragMode bits: 1 moves the left edge (anchored at the right edge), 2 moves the right
		// edge, 4 the top, 8 the bottom, and 0 means no drag. When the mouse crosses the anchor,
		// the rectangle flips so its width stays non-negative.
		switch (iDragMode & 3)
		{
			case 1:
				rRectTemp.x = Highlight.x > rRect.x + rRect.width ? rRect.x + rRect.width : Highlight.x;
				rRectTemp.width = Highlight.x > rRect.x + rRect.width ? Highlight.x - (rRect.x + rRect.width)
				 : rRect.x + rRect.width - Highlight.x;
				break;
			case 2:
				rRectTemp.x = Highlight.x > rRect.x ? rRect.x : Highlight.x;
				rRectTemp.width = Highlight.x > rRect.x ? Highlight.x - rRect.x : rRect.x - Highlight.x;
				break;
			default:
				rRectTemp.x = rRect.x;
				rRectTemp.width = rRect.width;
		}
		
		switch (iDragMode & 12)
		{
			case 4:
				rRectTemp.y = Highlight.y > rRect.y + rRect.height ? rRect.y + rRect.height : Highlight.y;
				rRectTemp.height = Highlight.y > rRect.y + rRect.height ? Highlight.y - (rRect.y + rRect.height)
				 : rRect.y + rRect.height - Highlight.y;
				break;
			case 8:
				rRectTemp.y = Highlight.y > rRect.y ? rRect.y : Highlight.y;
				rRectTemp.height = Highlight.y > rRect.y ? Highlight.y - rRect.y : rRect.y - Highlight.y;
				break;
			default:
				rRectTemp.y = rRect.y;
				rRectTemp.height = rRect.height;
		}
		
				//All the above is nifty and all, but we don't need such a high resolution
				//we are using a resolution of 32x32. I clculate the rectangle in this
				//resolution(the other way would be uber ugly and annoying)
		int newx = rRectTemp.x + 16 & 0xffffe0;
		int newy = rRectTemp.y + 16 & 0xffffe0;
		int neww = rRectTemp.width + 15 & 0xffffe0;
		int newh = rRectTemp.height + 15 & 0xffffe0;
		
		// If nothing changed or the snapped size is zero, only the overlay is repainted and the
		// buffer is left alone.
		if ((newx == rRectDraw.x && newy == rRectDraw.y &&
			neww == rRectDraw.width && newh == rRectDraw.height)
			 || neww == 0 || newh == 0)	//No new state, or not a valid shape:
		{							//only redraw the overlay
			repaint();
			return;
		}
		
		// The snapped rectangle must end inside the map; otherwise the previous one is kept.
		if ((newx + neww)/32 > lsse.MapWidth || (newy + newh)/32 > lsse.MapHeight)
		{
			repaint();
			return;
		}
			
					//Assign the finalized values
		rRectDraw.x = newx;
		rRectDraw.y = newy;
		rRectDraw.width = neww;
		rRectDraw.height = newh;
		
		RepaintOffScreenImage();
		repaint();
	}
	
	public synchronized void adjustmentValueChanged(AdjustmentEvent e)	//Scrollbar moved, refresh
	{
		RepaintOffScreenImage();
		repaint();
	}
	
	public void mouseDragged(MouseEvent e)	//Holding down the mouse... Holding me back...
	{
		if (function == 2 || function == 4 || function == 0)	//Set the rectangle dimensions while dragging
		{
			if (iDragMode == 0)
				return;	//Not drag mode, leave
			
			Highlight.setLocation(e.getX() + (sbH.getValue() * 32),
								  e.getY() + (sbV.getValue() * 32));
	
			DoDragRectangle();
		}
	}
	
	public void mouseMoved(MouseEvent e)	//The mouse is moving... Awww, moving again...
	{
		if (function == 4 || function == 2)
		{
			int iResizeCur = 0;	//The default
			int iMX = e.getX() + (sbH.getValue() * 32);
			int iMY = e.getY() + (sbV.getValue() * 32);
				//Set off the appropriate flags for what this pixel means
			if (((iMX - 4) & 0xfff8) == ((rRect.x - 4) & 0xfff8) &&
				 iMY >= rRect.y - 4 && iMY < rRect.y + rRect.height + 4)
						iResizeCur = 1;
			if (((iMX - 4) & 0xfff8) == ((rRect.x + rRect.width - 4) & 0xfff8) &&
				 iMY >= rRect.y - 4 && iMY < rRect.y + rRect.height + 4)
						iResizeCur = 2;
			if (((iMY - 4) & 0xfff8) == ((rRect.y - 4) & 0xfff8) &&
				 iMX >= rRect.x - 4 && iMX < rRect.x + rRect.width + 4)
						iResizeCur += 4;
			if (((iMY - 4) & 0xfff8) == ((rRect.y + rRect.height - 4) & 0xfff8) &&
				 iMX >= rRect.x - 4 && iMX < rRect.x + rRect.width + 4)
						iResizeCur += 8;
					
			if (iResizeCur == iCursorMode)
					return;	//Not a new state, don't do anything
			iCursorMode = iResizeCur;
			setCursor(curResize[iResizeCur]);
			return;
		}
		if (function != 0 && function != 6)
			return;
		
		int iMX = e.getX();
		int iMY = e.getY();
		
		// Ignores the scrollbar strip and the bottom-right corner.
		if (iMX >= TDWidth - 16 || iMY >= TDHeight - 16)
			return;          				//This area is empty, return
		
		// Snaps to the tile's top-left pixel. The mask also limits values to below 65536.
		iMX &= 0xffe0;
		iMY &= 0xffe0;
		
		if (iMX == Highlight.x && iMY == Highlight.y)	//No change
			return;
		
		Highlight.x = iMX;					//The true highlight position is actually these div by
		Highlight.y = iMY;					//32 then multiplied by 32, they are... Just trust  me. :)
		// The holder is repainted too, so it can read the new highlight through getPos.
		holder.repaint();					//Update the reference to the highlight point
		repaint();							//for the editor window (uure hack)
	}
	
	public void mouseClicked(MouseEvent e)
	{
		if (bInPopup)
			return;
		
		if (e.getX()/32 + sbH.getValue() >= lsse.MapWidth || e.getY()/32 + sbV.getValue() >= lsse.MapHeight)
			return;	//out of bounds
						
		if (function == 1)	//Item editor
		{
			Highlight.setLocation(e.getX() & 0xffe0, e.getY() & 0xffe0);
			((ItemEditor)holder).TerrainDisplayNotifyingChange();
			// getPos read the view pixels; paint takes map pixels, as NotifyHighlightChange sets.
			Highlight.translate(sbH.getValue()*32, sbV.getValue()*32);
			repaint();
			return;
		}
						
		if (function == 3)
		{								//Deploy map editor
			// >> 5 is the same as /32 for these non-negative coordinates, giving a row-major index
			// into the deployment map.
			int iSelected = (e.getX() >> 5) + sbH.getValue() +
			 ((e.getY() >> 5) + sbV.getValue())*lsse.MapWidth;
			((DeployMapEditorDialog)holder).bDeploymentMap[iSelected] = !((DeployMapEditorDialog)holder).bDeploymentMap[iSelected];
			RepaintOffScreenImage();
			repaint();
			return;
		}
	}
	
	public void mouseEntered(MouseEvent e) {}
	
	public void mouseExited(MouseEvent e)
	{
		// Leaving the view ends any drag and keeps the snapped rectangle. The map editor does not
		// copy it into rRect.
		if (iDragMode != 0 || function == 0 || function == 6)
		{
			iDragMode = 0;
			if (function != 0)
				rRect.setBounds(rRectDraw);
			if (function == 4)
				((RegionEditor)holder).SetBlock(rRectDraw);
			
			setCursor(curResize[0]);					//Return to the default cursor

			Highlight.setLocation(-1, -1);
			if (function == 2 || function == 4)
				RepaintOffScreenImage();
			holder.repaint();
			repaint();
		}
	}
	
	public void mousePressed(MouseEvent e)
	{
		if (e.isPopupTrigger())			//Right-Click Windows Popup Menu Handling
		{
			iDragMode = 0;
			StartPopupMenu(e);
			return;
		}
			
		// The first press after a popup only closes it and does nothing else.
		if (bInPopup)					//Bit of code to make sure that if the Popupmenu
		{								//is shutting down(due to a click) no code is
			bInPopup = false;			//fired
			return;
		}
		
		if (function != 2 && function != 4 && function != 0)	//We aren't using mouse pressed in this mode, return
			return;
		
		// The region editor needs a selected block before a drag can start.
		if (function == 4 && rRect.x == -1)
			return;	//He is clicking with no valid states
		
		int iMX = e.getX() + (sbH.getValue() * 32);		//mx, my is the real cursor location
		int iMY = e.getY() + (sbV.getValue() * 32);
		
		if (iMX/32 >= lsse.MapWidth || iMY/32 >= lsse.MapHeight)
			return;	//Out of bounds
		
		iDragMode = 0;
		
		if (function == 0)
		{
			// The map editor starts a one-tile selection. Pressing the left or top half of the
			// tile moves the opposite edges.
			rRect = new Rectangle(iMX & 0xffe0, iMY & 0xffe0, 32, 32);
			rRectDraw = new Rectangle(rRect);
		
			iDragMode = iMX - rRect.x < 16 ? 2 : 1;
			iDragMode += iMY - rRect.y < 16 ? 8 : 4;
		}
		else
		{
			// Other functions drag only when the press lands on a border, using the same bucket
			// test as mouseMoved. Corners set two bits.
			if (((iMX - 4) & 0xfff8) == ((rRect.x - 4) & 0xfff8))	//A bound matches the area
						iDragMode = 1;								//(uure hacky)
			if (((iMX - 4) & 0xfff8) == ((rRect.x + rRect.width - 4) & 0xfff8))
						iDragMode = 2;
			if (((iMY - 4) & 0xfff8) == ((rRect.y - 4) & 0xfff8))
						iDragMode += 4;
			if (((iMY - 4) & 0xfff8) == ((rRect.y + rRect.height - 4) & 0xfff8))
						iDragMode += 8;
		}
		
		if (iDragMode == 0)
		{
			return;	//Not in border, not draw mode
		}
		
		Highlight.setLocation(iMX, iMY);
		DoDragRectangle();
	}
	
	public void mouseReleased(MouseEvent e)
	{
		if (e.isPopupTrigger())
		{
			iDragMode = 0;					//Right-Click Windows Popup Menu Handling
			StartPopupMenu(e);
			return;
		}
		
		if (bInPopup)
			return;
		
		if (function == 5 && e.getX()/32 + sbH.getValue() < lsse.MapWidth && e.getY()/32 + sbV.getValue() < lsse.MapHeight)
		{
			((NodeEditor)holder).SetNodePosition(new Point(e.getX()/32 + sbH.getValue(),
												 e.getY()/32 + sbV.getValue()));
			RepaintOffScreenImage();
			repaint();
			return;
		}
		
		if (function == 7)
		{
			((UnitPatrolPanel)holder).NotifyClick(new Point(e.getX()/32 + sbH.getValue(),
												  e.getY()/32 + sbV.getValue()));
			RepaintOffScreenImage();
			repaint();
			return;
		}
			
		// Reads as (iDragMode == 0 && function != 6) || bInPopup, so target terrain always goes on
		// to the release handling.
		if (iDragMode == 0 && function != 6 || bInPopup)
			return;	//Aint draggin, return
		rRect.setBounds(rRectDraw);
		if (function == 4)
			((RegionEditor)holder).SetBlock(rRectDraw);
		if (function == 0)
			((MapEditor)holder).NotifyClick(rRectDraw);	//Update the location panel
		
		if (function == 6 && rRect.x != -1 && getPos() != null)	//Get/Set the target
		{														//terrain position and update UI
			((TargetTerrainPanel)holder).NotifyClick(getPos());
			if (bShowTargetTerrains)
				rRect.setLocation(Highlight.x + sbH.getValue()*32, Highlight.y + sbV.getValue()*32);
		}
		
		// Clearing the drag mode returns paint to the plain highlight box.
		iDragMode = 0;					//not dragging anymore...
		
		if (function != 0 && function != 6)
			Highlight.setLocation(-1, -1);
		if (function == 2 || function == 4 || function == 0)
			RepaintOffScreenImage();
		repaint();
	}
}
