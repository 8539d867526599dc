/*
 * Declares how an editor object draws its details block, or a single image, at a position.
 */
import java.awt.Graphics;
import java.util.Vector;

interface DisplayDetails
{
    public void DisplayDetails(Graphics g, int x, int y, Vector v);
    public void DisplayImage(Graphics g, int x, int y, Vector v, boolean isTarget);
}
