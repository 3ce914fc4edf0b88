/*
 * Splits text into lines that fit the box, moves them up scrollSpeed tenths of a pixel per update,
 * and draws them clipped inside a filled, outlined rectangle. setText must run before update or
 * draw, because font is set only there.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A box of text that rolls upwards. In setText, '|' ends a line and longer lines wrap by width.
 */
public final class TextDialog {
	/**
	 * Tenths of a pixel the text moves up each frame.
	 */
	public int scrollSpeed;

	private final int margin;
	private final int width;
	private final int height;
	private final int textColor;
	private final int background;
	private final int edge;
	private final int spacing;
	private Font font;
	private Vector lines = new Vector();
	/**
	 * Scroll offset in tenths of a pixel; a negative value pushes the text below its resting
	 * place.
	 */
	private int position = 0;

	/**
	 * margin is the space between the edge and the text, spacing the space between lines.
	 */
	public TextDialog(int margin, int width, int height, int textColor, int background, int edge, int spacing)
	{
		this.margin = margin;
		this.width = width;
		this.height = height;
		this.textColor = textColor;
		this.background = background;
		this.edge = edge;
		this.spacing = spacing;
	}

	/**
	 * Wraps text in the current GfxUtil font.
	 */
	public final void setText(String text)
	{
		font = GfxUtil.font;
		lines = new Vector();
		int start = 0;
		// The <= means text ending in '|' gets an empty last line, and empty text gives one empty
		// line.
		while (start <= text.length())
		{
			int end = text.indexOf('|', start);
			if (end < 0)
			{
				end = text.length();
			}
			String line = text.substring(start, end);
			do
			{
				int n = line.length();
				// Text breaks at any character, not only at spaces. At least one character is
				// kept, so a single character that is too wide still moves on. With width 100 and
				// margin 5, each piece must be at most 90 pixels wide.
				while (n > 1 && font.stringWidth(line.substring(0, n)) > width - 2 * margin)
				{
					n--;
				}
				lines.addElement(line.substring(0, n));
				line = line.substring(n);
			}
			while (line.length() > 0);
			start = end + 1;
		}
		position = 0;
	}

	/**
	 * Rolls the text up. Once the last line has gone, it comes in again from the bottom.
	 */
	public final void update()
	{
		position += scrollSpeed;
		// With 10 lines of a 12-pixel font and spacing 3, the limit is 150 pixels, reached when
		// position passes 1500. Resetting to -height * 10 places the first line height pixels
		// lower, at the box's bottom edge.
		if (position / 10 > lines.size() * (font.getHeight() + spacing))
		{
			position = -height * 10;
		}
	}

	public final void draw(Graphics g, int x, int y)
	{
		g.setColor(background);
		g.fillRect(x, y, width, height);
		g.setColor(edge);
		// The - 1 keeps the outline inside the filled area.
		g.drawRect(x, y, width - 1, height - 1);
		g.setClip(x, y, width, height);
		g.setFont(font);
		g.setColor(textColor);
		for (int i = 0; i < lines.size(); i++)
		{
			g.drawString((String) lines.elementAt(i), x + margin, y + margin + i * (font.getHeight() + spacing)
					- position / 10, Graphics.LEFT | Graphics.TOP);
		}
		// The clip is reset to the whole canvas, not to any clip the caller had set.
		g.setClip(0, 0, GameEngine.screenWidth, GameEngine.screenHeight);
	}
}
