/*
 * Shows the editor's image pool as a scrollable grid, lets the user pick one image by clicking,
 * and adds or deletes pool images. A spacing of 34 selects the full-size pool and 32-pixel
 * drawing; any other spacing selects the scanner pool and draws its 6-pixel images enlarged.
 * Drawing is double-buffered: setBounds builds an off-screen image 16 pixels narrower than the
 * panel, RepaintOffScreenImage draws the rows visible from the scrollbar value, and paint copies
 * that buffer to the screen. setBounds has to run before any repaint, click, reset, add or delete,
 * because they all use the buffer's graphics and the stored size. A double click on an image calls
 * back into the holding ImageSelector.
 */
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;
import java.awt.Scrollbar;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

// **************************************************** //
// A very generic scrollable Image-selector class
//

class ImageDisplay
    extends Panel
    implements AdjustmentListener, MouseListener
{
    private LaserSquadScenarioEditor lsse;

    private Scrollbar sb;
    /**
     * Index into images of the picked picture, or -1 for none; click, delete and reset keep it in
     * that range.
     */
    private int Selected = -1;
    private Dialog holder;

    /**
     * Off-screen buffer sized to the panel minus the 16-pixel scrollbar strip; null until the
     * first setBounds.
     */
    private Image IDImage = null;
    private Graphics IDGraph;
    /**
     * Last size seen by setBounds; the -1 start forces the first call to build the buffer.
     */
    private int IDWidth = -1, IDHeight = -1;

    private Image images[];
    /**
     * Cell size in pixels, one image per square cell; 34 also selects the full-size pool
     * throughout this class.
     */
    private int iSpacing;

    public ImageDisplay(LaserSquadScenarioEditor lsse, Dialog holder, Image SelectedPic, int iSpacing)
        {
            super();
            this.lsse = lsse;
            this.holder = holder;
            this.iSpacing = iSpacing;

            // The scrollbar counts lines of images, not pixels; its maximum is set in setBounds
            // and its visible amount in paint.
            sb = new Scrollbar(Scrollbar.VERTICAL, 0, 1, 0, 1);
            sb.addAdjustmentListener(this);
            add(sb);

            addMouseListener(this);

            images = iSpacing == 34 ? this.lsse.GetAllAvailableImages() : this.lsse.GetAllAvailableScannerImages();

            // Preselects the pool image identical to the current picture; if several match, the
            // last one wins.
            if(SelectedPic != null)
                for(int i = 0; i < images.length; i++)
                    if(ScenarioEditorUtility.ImagesIdentical(images[i], SelectedPic))
                        Selected = i;
        }

    public void setBounds(int X, int Y, int w, int h)
        {
            // The buffer is rebuilt only when the size changes, so a plain move goes straight to
            // the superclass.
            if(w != IDWidth || h != IDHeight)
            {
                IDWidth = w;
                IDHeight = h;

                IDImage = createImage(w - 16, h);
                IDGraph = IDImage.getGraphics();

                // recheck sb.max/sb.value
                {
                    int smallItemsPerLine = (w - 16) / iSpacing;

                    int line = Selected / smallItemsPerLine;

                    int VisibleLines = (h - 1) / iSpacing;

                    // Rounds the line count up: 10 images at 4 per line give (10 + 3) / 4 = 3
                    // lines.
                    sb.setMaximum((images.length + smallItemsPerLine - 1) / smallItemsPerLine);

                    if(Selected != -1 && VisibleLines <= line)
                    {
                        sb.setValue(line - VisibleLines + 1);
                    }
                }

                RepaintOffScreenImage();
            }
            super.setBounds(X, Y, w, h);
        }

    protected void RepaintOffScreenImage()
        {
            IDGraph.setColor(new Color(240, 240, 240));
            IDGraph.fillRect(0, 0, IDWidth, IDHeight);

            int w = IDWidth - 16;
            int h = IDHeight;

            int smallItemsPerLine = w / iSpacing;
            int smallItemLines = h / iSpacing;

            int Offs = sb.getValue();

            // The first drawn image is the scroll value times images per line: value 2 with 4 per
            // line starts at image 8, then cells fill row by row.
            int i = Offs * smallItemsPerLine;
            for(int y = 0; y < smallItemLines; y++)
                for(int x = 0; x < smallItemsPerLine; x++, i++)
                {
                    if( i < images.length)
                    {
                        // Large images are drawn at natural size inset by one pixel; scanner
                        // images have their 6x6 source scaled into a 12x12 square inside a
                        // 14-pixel cell.
                        if(iSpacing == 34)
                            IDGraph.drawImage(images[i], 1 + x * 34, 1 + y * 34, null);
                        else
                            IDGraph.drawImage(images[i],
                                              1 + x * 14, 1 + y * 14,
                                              13 + x * 14, 13 + y * 14,
                                              0,0,6,6,
                                              null);
                        if(i == Selected)
                        {
                            IDGraph.setColor(Color.red);
                            IDGraph.drawRect(x * iSpacing, y * iSpacing, iSpacing - 1, iSpacing - 1);
                        }
                    }
                }
        }

    /**
     * Reloads the pool, clears the selection and scrolls back to the top, as after the pool was
     * replaced.
     */
    protected void reset()
        {
            int w = IDWidth - 16;
            int smallItemsPerLine = w / iSpacing;

            images = (iSpacing == 34) ? lsse.GetAllAvailableImages() : lsse.GetAllAvailableScannerImages();
            Selected = -1;
            sb.setValues(0, 1, 0, (images.length + smallItemsPerLine - 1) / smallItemsPerLine);
            RepaintOffScreenImage();
            repaint();
        }

    /**
     * The default update clears the background first; painting directly leaves the buffer copy as
     * the only drawing.
     */
    public void update(Graphics g)
        {
            paint(g);
        }

    public void paint(Graphics g)
        {
            int w = IDWidth - 16;
            int h = IDHeight;

            // The scrollbar is placed in the right 16-pixel strip on each paint, and a page covers
            // only whole lines.
            sb.setBounds(w, 0,	16, h);

            int smallItemsPerLine = w / iSpacing;
            int linesPerPage = h / iSpacing;

            sb.setVisibleAmount(linesPerPage);

            IDGraph.setColor(new Color(240, 240, 240));
            IDGraph.drawLine(IDWidth - 17, IDHeight - 1, IDWidth - 17, IDHeight - 2);

            if(IDImage != null)
                g.drawImage(IDImage, 0, 0, null);
        }

    public void adjustmentValueChanged(AdjustmentEvent ae)
        {
            RepaintOffScreenImage();
            repaint();
        }

    public void mouseClicked(MouseEvent me)
        {
            int mx = me.getX();
            int my = me.getY();

            // A click in the scrollbar strip or in the leftover strip right of or below the
            // full cells clears the selection without repainting.
            if (mx >= (IDWidth - 16) / iSpacing * iSpacing || my >= IDHeight / iSpacing * iSpacing)
            {
                Selected = -1;
                return;
            }

            // Cell column and row within the visible area; the scroll value then adds the hidden
            // lines above.
            int x = mx / iSpacing;
            int y = my / iSpacing;

            // Example: width 300 gives 284 / 34 = 8 per line; a click at (100, 40) is cell (2, 1),
            // and with scroll value 3 selects 2 + (3 + 1) * 8 = 34.
            Selected = x + (sb.getValue() + y) * ((IDWidth - 16) / iSpacing);
            // Empty cells after the last image clear the selection instead.
            if(Selected >= images.length)
                Selected = -1;

            RepaintOffScreenImage();
            repaint();

            // Only a double click on an actual image confirms, through the dialog that owns this
            // display.
            if(me.getClickCount() == 2 && Selected != -1)
            {
                ((ImageSelector)holder).NotifyDoubleclick();
            }

        }

    public void mouseEntered(MouseEvent me)
        {
        }

    public void mouseExited(MouseEvent me)
        {
        }

    public void mousePressed(MouseEvent me)
        {
        }

    public void mouseReleased(MouseEvent me)
        {
        }

    /**
     * Returns null when nothing is selected.
     */
    protected Image GetSelected()
        {
            if(Selected == -1)
                return null;
            return images[Selected];
        }

    /**
     * Removes the picked image from the matching editor pool and from the local array, keeping the
     * order of the rest without reloading the pool.
     */
    protected void DeleteSelected()
        {
            if (Selected == -1)
                return;
            if(iSpacing == 34)
                lsse.DeleteImageFromPool(images[Selected]);
            else
                lsse.DeleteImageFromScannerPool(images[Selected]);

            if(images.length == 1)
                images = new Image[0];
            else
            {
                Image oldimages[] = images;
                images = new Image[images.length - 1];
                // copy from 0 to selected non inclusive
                if(Selected != 0)
                    System.arraycopy(oldimages, 0, images, 0, Selected);
                // copy from selected+1 to images.length to selected
                if(Selected != oldimages.length - 1)
                    System.arraycopy(oldimages, Selected + 1, images, Selected, oldimages.length - Selected - 1);
            }
            // The index now points at the image that followed the deleted one; deleting the last
            // one (index 4 of 5 images) leaves index 4 equal to the new length, so the selection
            // is cleared.
            if(Selected == images.length)
                Selected = -1;

            int smallItemsPerLine = (IDWidth - 16) / iSpacing;
            // Only the line count is recomputed; the scroll value is left as it was.
            sb.setMaximum((images.length + smallItemsPerLine - 1) / smallItemsPerLine);

            RepaintOffScreenImage();
            repaint();
        }

    /**
     * Cuts the image into squares of 32 pixels (large) or 6 pixels (scanner), adds each square to
     * the pool as its own image, then reloads the list.
     */
    protected void AddImage(Image image, boolean isLarge)
        {
            int imageWidth = image.getWidth(null);
            int imageHeight = image.getHeight(null);

            // A zero size means there is nothing to cut; an unknown size of -1 fails the
            // divisibility test below.
            if(imageWidth == 0 || imageHeight == 0)
            {
                new MessageBox(lsse, "Image error", "Blank Image in clipboard.", MessageBox.MB_OK);
                return;
            }
            // Example: a large 96x64 image passes and gives 3 x 2 = 6 tiles; 100x64 is rejected.
            if(isLarge ? (imageWidth % 32 != 0 || imageHeight % 32 != 0) : (imageWidth % 6 != 0 || imageHeight % 6 != 0))
            {
                new MessageBox(lsse, "Image error", "Image in clipboard cannot be broken\ninto " + (isLarge ? "32" : "6") + " pixel squares.", MessageBox.MB_OK);
                return;
            }

            for(int iy = 0; iy < imageHeight; iy += isLarge ? 32 : 6)
            {
                for(int ix = 0; ix < imageWidth; ix += isLarge ? 32 : 6)
                {
                    Image newImage = createImage(isLarge ? 32 : 6, isLarge ? 32 : 6);
                    // Drawing the source at the negative tile offset puts exactly the tile at (ix,
                    // iy) into the new image; the rest falls outside and is clipped.
                    newImage.getGraphics().drawImage(image, -ix, -iy, null);
                    if(isLarge)
                        lsse.AddImageToPool(newImage);
                    else
                        lsse.AddImageToScannerPool(newImage);
                }
            }

            int smallItemsPerLine = (IDWidth - 16) / iSpacing;
            images = iSpacing == 34 ? lsse.GetAllAvailableImages() : lsse.GetAllAvailableScannerImages();
            // Keeps the current scroll position and selection index while widening the range to
            // fit the new images.
            sb.setValues(sb.getValue(), 1, 0, (images.length + smallItemsPerLine - 1) / smallItemsPerLine);

            RepaintOffScreenImage();
            repaint();
        }
}
