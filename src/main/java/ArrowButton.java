/*
 * Button that paints a filled triangle pointing up or down over the normal button face, shifting
 * it by a pixel while the mouse is held down so it looks pressed.
 */
import java.awt.Button;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

class ArrowButton extends Button implements MouseListener {
	private boolean	bButtonDown	= false;
	/**
	 * Triangle corners, recomputed on every paint from the size stored by setBounds.
	 */
	private int		xPoints[]	= new int[3], yPoints[] = new int[3], width,
						height;
	private boolean	bUp;

	// --	ArrowButton ---------------------------------------------------------
	public ArrowButton (boolean bUp) {
		this.bUp	= bUp;
		addMouseListener (this);
	}

	// --	Component -----------------------------------------------------------
	public void setBounds (int x, int y, int width, int height) {
		this.width	= width;
		this.height	= height;
		super.setBounds (x, y, width, height);
	}

	public void paint (Graphics g) {
		super.paint (g);
		xPoints[0] = width / 4 + (bButtonDown ? 0 : -1);
		xPoints[1] = width - (width / 4) - (bButtonDown ? 0 : 1);
		xPoints[2] = width / 2 - (bButtonDown ? 0 : 1);
		// With height 16, an up arrow has its base at y 10 and tip at y 4, a down arrow its base
		// at y 6 and tip at y 10; pressing adds 1 to each.
		yPoints[0] = (bUp ? 5 : 3) * height / 8 + (bButtonDown ? 1 : 0);
		yPoints[1] = yPoints[0];
		yPoints[2] = (bUp ? 2 : 5) * height / 8 + (bButtonDown ? 1 : 0);
		g.fillPolygon (xPoints, yPoints, 3);
	}

	// --	MouseListener -------------------------------------------------------
	public void mouseClicked (MouseEvent e) {}

	public void mouseEntered (MouseEvent e) {}

	public void mouseExited (MouseEvent e) {}

	public void mousePressed (MouseEvent e) {
		bButtonDown = true;
		repaint ();
	}

	public void mouseReleased (MouseEvent e) {
		bButtonDown = false;
		repaint ();
	}
}
