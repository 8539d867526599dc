/*
 * Modal dialog that wraps an ImageDisplay with buttons to confirm, cancel, delete, import from a
 * file or the clipboard, and copy to the clipboard. job decides both the pool shown (jobs 8 to 10
 * use the 14-pixel scanner grid, others the 34-pixel one) and which holder method receives the
 * chosen image. Before building the window it may show the editor's pool loading or update
 * windows. Ok, Cancel, double click and closing the window each call CheckAndSaveImagePool before
 * closing, so pool edits made here are saved even on cancel; only Ok and double click pass the
 * selection back.
 */
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.FileDialog;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Panel;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.IOException;

// **************************************************** //
// Dialog implementation for an Image-selector control
//

class ImageSelector
    extends Dialog
    implements ActionListener, WindowListener
{
    private LaserSquadScenarioEditor lsse;
    private ImageDisplay id;
    private Panel holder;
    private int job;

    // job: decides which holder method receives the selected picture (see NotifyParent)
    public ImageSelector(LaserSquadScenarioEditor lsse, Panel holder, int job, String TitleString, Image SelectedPic)
        {
            super(lsse, TitleString, true);
            this.lsse = lsse;
            this.holder = holder;
            this.job = job;


            // Each unfinished pool state shows the editor's matching progress window, then pauses
            // the calling thread 100 ms.
            if(!this.lsse.bImagePoolsHaveLoaded)
            {
                this.lsse.lsmdImagePool.show();
                try {Thread.currentThread().sleep(100);} catch(InterruptedException ie) {}

            }
            if(!this.lsse.bImagePoolsAreUpdated)
            {
                this.lsse.lsmdImagePoolUpdate.show();
                try {Thread.currentThread().sleep(100);} catch(InterruptedException ie) {}
            }

            if(this.lsse.bImagePoolsAreSaveing)
            {
                this.lsse.lsmdImagePool.show();
                try {Thread.currentThread().sleep(100);} catch(InterruptedException ie) {}
            }


            // Opens at the top-left of the editor's content area with a fixed 560x400 size.
            setBounds(this.lsse.getInsets().left + this.lsse.getX(),
                      this.lsse.getInsets().top + this.lsse.getY(),
                      560, 400);
            addWindowListener(this);

            setLayout(new BorderLayout());

            // The range 8 to 10 that picks spacing 14 here is the complement of the test passed to
            // AddImage below, so tile size and pool always agree.
            id = new ImageDisplay(this.lsse, this, SelectedPic, job > 7 && job <= 10 ? 14 : 34);
            add("Center", id);

            Panel p = new Panel();

            Button but;

            but = new Button("Ok");
            but.addActionListener(this);
            p.add(but);
            but = new Button("Cancel");
            but.addActionListener(this);
            p.add(but);

            but = new Button("Delete image");
            but.addActionListener(this);
            p.add(but);
            but = new Button("Add from file");
            but.addActionListener(this);
            p.add(but);
            but = new Button("Add from clipboard");
            but.addActionListener(this);
            p.add(but);
            but = new Button("Copy to clipboard");
            but.addActionListener(this);
            p.add(but);

            add("South", p);

            validate();
            // For a modal dialog, show blocks until it is hidden, so the constructor returns only
            // after the dialog closes.
            show();
        }

    /**
     * Maps each job 1 to 11 to one holder type and method; the holder must be of the type its job
     * expects, or the cast throws. With no selection or any other job nothing is called.
     */
    private void NotifyParent()
        {
            Image SelectedImage = id.GetSelected();

            if(job == 1 && SelectedImage != null)
                ((TerrainEditor)holder).ChangeMapPic(SelectedImage);

            if(job == 2 && SelectedImage != null)
                ((TerrainEditor)holder).ChangeTargetPic(SelectedImage);

            if(job == 3 && SelectedImage != null)
                ((AnnimationImagesList)holder).ChangePic(SelectedImage);

            if(job == 4 && SelectedImage != null)
                ((GenericItemEditor)holder).ChangeMapPic(SelectedImage);

            if(job == 5 && SelectedImage != null)
                ((GenericItemEditor)holder).ChangeTargetPic(SelectedImage);

            if(job == 6 && SelectedImage != null)
                ((GenericUnitEditor)holder).ChangeUnitPic(SelectedImage);

            if(job == 7 && SelectedImage != null)
                ((TeamEditor)holder).ChangeDeployPic(SelectedImage);

            if(job == 8 && SelectedImage != null)
                ((TeamEditor)holder).ChangeScannerPic(SelectedImage);

            if(job == 9 && SelectedImage != null)
                ((TerrainEditor)holder).ChangeScannerPic(SelectedImage);

            if(job == 10 && SelectedImage != null)
                ((GenericItemEditor)holder).ChangeScannerPic(SelectedImage);

            if(job == 11 && SelectedImage != null)
                ((ScenarioEditor)holder).NotifyChangePic(SelectedImage);

        }

    /**
     * Buttons are told apart by their label text, so a renamed button must be renamed here too.
     */
    public void actionPerformed(ActionEvent e)
        {
            if(e.getActionCommand().equals("Cancel"))
            {
                // The pool is saved even on cancel, because deletions and imports already changed
                // it.
                lsse.CheckAndSaveImagePool();
                hide();
                dispose();
                return;
            }

            if(e.getActionCommand().equals("Ok"))
            {
                // Saving comes first, then the holder receives the selected image.
                lsse.CheckAndSaveImagePool();
                NotifyParent();
                hide();
                dispose();
                return;
            }

            if(e.getActionCommand().equals("Delete image"))
            {
                // Deletion changes the pool at once; Cancel does not undo it.
                id.DeleteSelected();
                return;
            }

            if(e.getActionCommand().equals("Add from file"))
            {
                FileDialog f = new FileDialog(lsse, "Select image file", FileDialog.LOAD);
                f.show();
                // Cancel leaves no file, and nothing is loaded.
                if(f.getFile() == null)
                    return;

                // Toolkit images load in the background; the MediaTracker wait below ensures
                // AddImage sees the real width and height.
                Image img = Toolkit.getDefaultToolkit().createImage(f.getDirectory() + f.getFile());

                // wait for image loading
                MediaTracker mt = new MediaTracker(this);
                mt.addImage(img, 0);
                try
                {
                    mt.waitForID(0);
                }
                catch (InterruptedException ie)
                {
                    new MessageBox(lsse, "Image error", "Can't load image file.", MessageBox.MB_OK);
                    return;
                }
                // A missing or unreadable file is reported here rather than as an exception.
                if(mt.isErrorID(0))
                {
                    new MessageBox(lsse, "Image error", "Can't load image file.", MessageBox.MB_OK);
                    return;
                }
                // Tiles are 32 pixels for jobs outside 8 to 10, 6 pixels for those.
                id.AddImage(img, job <= 7 || job > 10);
                return;
            }


            if(e.getActionCommand().equals("Add from clipboard"))
            {
                Clipboard c = Toolkit.getDefaultToolkit().getSystemClipboard();
                Transferable t = c.getContents(this);

                // Clipboard content that is not an image is rejected before any conversion is
                // tried.
                if (!t.isDataFlavorSupported(DataFlavor.imageFlavor))
                {
                    new MessageBox(lsse, "Image error", "No Image in clipboard.", MessageBox.MB_OK);
                    return;
                }

                Image img;
                try
                {
                    img = (Image)(t.getTransferData(DataFlavor.imageFlavor));
                }
                catch (UnsupportedFlavorException ufe)
                {
                    new MessageBox(lsse, "Image error", "Can't get Image from clipboard.", MessageBox.MB_OK);
                    return;
                }
                catch (IOException ioe)
                {
                    new MessageBox(lsse, "Image error", "Can't get Image from clipboard.", MessageBox.MB_OK);
                    return;
                }

                id.AddImage(img, job <= 7 || job > 10);
                return;
            }

            if(e.getActionCommand().equals("Copy to clipboard"))
            {
                // Nothing is copied when no image is selected.
                Image img = id.GetSelected();

                if(img == null)
                    return;

                lsse.SetClipboardContent(img);
                return;
            }

        }

    /**
     * Called by ImageDisplay on a double click; does the same as Ok.
     */
    protected void NotifyDoubleclick()
        {
            lsse.CheckAndSaveImagePool();
            NotifyParent();
            hide();
            dispose();
        }

    public void windowActivated(WindowEvent e)
        {
        }

    public void windowClosed(WindowEvent e)
        {
        }

    public void windowClosing(WindowEvent e)
        {
            // Closing the window behaves like Cancel, including the pool save.
            lsse.CheckAndSaveImagePool();
            hide();
            dispose();
        }

    public void windowDeactivated(WindowEvent e)
        {
        }

    public void windowDeiconified(WindowEvent e)
        {
        }

    public void windowIconified(WindowEvent e)
        {
        }

    public void windowOpened(WindowEvent e)
        {
        }
}
