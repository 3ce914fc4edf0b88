/*
 * Static helpers shared by the screens: they load PNGs from the JAR root, scale them to the
 * canvas, and draw plain or wave-shifted image regions. frameTime is read by the engine loop, and
 * font is read by text drawing.
 */
import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Image loading and drawing helpers, the frame length and the text font.
 */
public final class GfxUtil {
	/**
	 * Length of a frame in milliseconds.
	 */
	public static int frameTime;
	public static Font font;

	/**
	 * Text drawn afterwards uses this Font style.
	 */
	public static final void setStyle(int style)
	{
		font = Font.getFont(Font.FACE_SYSTEM, style, Font.SIZE_MEDIUM);
	}

	public static final Image loadAsset(String path)
	{
		try
		{
			return Image.createImage(path);
		}
		catch (IOException e)
		{
			// A missing or unreadable image becomes an unchecked exception carrying only the path.
			throw new RuntimeException(path);
		}
	}

	public static final Image loadImage(int id)
	{
		// id 5 loads /5.png.
		return loadAsset("/" + id + ".png");
	}

	/**
	 * The image at path scaled to the screen.
	 */
	public static final Image loadScaled(String path, int mode)
	{
		Image img = loadAsset(path);
		int w = img.getWidth();
		int h = img.getHeight();
		int[] src = new int[w * h];
		img.getRGB(src, 0, w, 0, 0, w, h);
		int[] dst = new int[GameEngine.screenWidth * GameEngine.screenHeight];
		for (int i = 0; i < dst.length; i++)
		{
			// Nearest-neighbour sampling: destination row i / screenWidth maps to source row row *
			// h / screenHeight, and columns scale the same way. With an 88-wide source on a
			// 176-wide screen, column 101 reads source column 101 * 88 / 176 = 50.
			dst[i] = src[i / GameEngine.screenWidth * h / GameEngine.screenHeight * w + i % GameEngine.screenWidth * w
					/ GameEngine.screenWidth];
		}
		// Passing true keeps the source alpha.
		return Image.createRGBImage(dst, GameEngine.screenWidth, GameEngine.screenHeight, true);
	}

	public static final void drawImage(Graphics g, Image img, int sx, int sy, int w, int h, int dx, int dy)
	{
		g.drawRegion(img, sx, sy, w, h, Sprite.TRANS_NONE, dx, dy, Graphics.LEFT | Graphics.TOP);
	}

	/**
	 * Draws img stretched to width, each column moved down by a wave of amplitude a, period b
	 * pixels and phase c degrees.
	 */
	public static final void drawImageFx(Graphics g, Image img, int x, int y, int width, int a, int b, int c)
	{
		for (int i = 0; i < width; i++)
		{
			// Column i samples source column i * imgWidth / width. The angle i * 360 / b + c goes
			// to FixedMath times 256, and a * sin / 256 is the shift: with a = 8, b = 90, c = 90,
			// column 0 moves down 8 pixels. A b of 0 throws ArithmeticException.
			g.drawRegion(img, i * img.getWidth() / width, 0, 1, img.getHeight(), Sprite.TRANS_NONE, x + i, y + a
					* FixedMath.sin((i * 360 / b + c) << 8) / 256, Graphics.LEFT | Graphics.TOP);
		}
	}
}
