/*
 * Keeps images in insertion order and draws one by index, positioned inside a box by the align
 * bits.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A list of frames, each drawn aligned inside a box.
 */
public final class SpriteSheet {
	private final Vector frames = new Vector();

	public final void addFrame(Image img)
	{
		frames.addElement(img);
	}

	/**
	 * Draws the frame in the box x, y, w, h with a Sprite transform. align 4 puts it at the left
	 * edge, 8 at the right, else it is centred across; 16 at the top, 32 at the bottom, else it is
	 * centred down.
	 */
	public final void drawFrame(Graphics g, int frame, int x, int y, int w, int h, int transform, int align)
	{
		// A frame index out of range throws ArrayIndexOutOfBoundsException.
		Image img = (Image) frames.elementAt(frame);
		int iw = img.getWidth();
		int ih = img.getHeight();
		// If both bits are set, left wins over right. Centring an image 100 wide in a box 175 wide
		// at x 0 gives dx 37.
		int dx = (align & 4) != 0 ? x : (align & 8) != 0 ? x + w - iw : x + (w - iw >> 1);
		int dy = (align & 16) != 0 ? y : (align & 32) != 0 ? y + h - ih : y + (h - ih >> 1);
		// Placement uses the image's untransformed width and height.
		g.drawRegion(img, 0, 0, iw, ih, transform, dx, dy, Graphics.LEFT | Graphics.TOP);
	}
}
