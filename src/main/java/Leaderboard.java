/*
 * Draws the ranked saved values in white on black, using the settings that the last show call
 * left. It returns to state 2 when the right soft key is pressed. The settings are static, so they
 * outlive each Leaderboard that the engine builds for state 4.
 */
import javax.microedition.lcdui.Graphics;

/**
 * The screen of state 4: a mode's best scores, read from the saved values. show() sets what the
 * next one shows.
 */
public final class Leaderboard implements Screen {
	private static int columns;
	private static int rows;
	private static int firstSlot;
	private static int digits;
	private static boolean backMark;

	/**
	 * Shows rows scores from saved value firstSlot on, in columns columns (rank, then score), each
	 * padded to digits digits. entry and offset are not read: nothing in this source submits a
	 * score.
	 */
	public static final void show(boolean entry, int columns, int rows, int firstSlot, int offset, int digits,
			boolean backMark)
	{
		Leaderboard.columns = columns;
		Leaderboard.rows = rows;
		Leaderboard.firstSlot = firstSlot;
		Leaderboard.digits = digits;
		Leaderboard.backMark = backMark;
	}

	public final void setMode(int mode)
	{
	}

	public final void enter()
	{
	}

	public final void update()
	{
		// 131072 is 1 << 17, the right soft key bit.
		if (GameEngine.isPressed(131072))
		{
			GameEngine.setState(2);
		}
	}

	public final void draw()
	{
		Graphics g = GameEngine.canvas;
		GameEngine.clearScreen(0xff000000);
		g.setFont(GfxUtil.font);
		g.setColor(0xffffff);
		// With columns 2 each column is 88 wide, so the rank is centred at originX + 44 and the
		// score at originX + 132. A columns value of 0 throws ArithmeticException.
		int column = 176 / columns;
		for (int i = 0; i < rows; i++)
		{
			String score = String.valueOf(GameEngine.getValue(firstSlot + i));
			while (score.length() < digits)
			{
				// Left-pads with zeros: 450 with digits 5 shows as 00450.
				score = "0" + score;
			}
			// Rows sit 25 pixels apart, starting 40 below the top of the area.
			int y = GameEngine.originY + 40 + i * 25;
			g.drawString(String.valueOf(i + 1), GameEngine.originX + column / 2, y, Graphics.HCENTER | Graphics.TOP);
			g.drawString(score, GameEngine.originX + 176 - column / 2, y, Graphics.HCENTER | Graphics.TOP);
		}
		if (backMark)
		{
			// align 40 is 8 | 32, which puts the back mark at the bottom-right of the area.
			GameEngine.border.drawFrame(g, 0, GameEngine.originX, GameEngine.originY + 1, 175, 207, 0, 40);
		}
	}
}
