import java.awt.Image;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;

/**
 * A picture put on the system clipboard (LaserSquadScenarioEditor.SetClipboardContent).
 */
class ClipboardImage implements Transferable
{
	private Image img;

	public ClipboardImage(Image img)
	{
		this.img=img;
	}

	public DataFlavor[] getTransferDataFlavors()
	{
		return new DataFlavor[]{DataFlavor.imageFlavor};
	}

	public boolean isDataFlavorSupported(DataFlavor flavor)
	{
		return DataFlavor.imageFlavor.equals(flavor);
	}

	public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException
	{
		if(!isDataFlavorSupported(flavor)) throw new UnsupportedFlavorException(flavor);
		return img;
	}
}
