/*
 * Drives GameMidlet headless in MicroEmulator: it presses keys through the display and reads
 * pixels back from the canvas to tell which screens and menu items are up. Waiting goes through
 * until, which retries a check up to 50 times 50 ms apart before asserting. see, item and go build
 * on until, so each test waits on what is shown. The tests also set and read GameEngine values
 * directly to prepare saves and check what the game wrote.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Arrays;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs the real MIDlet in MicroEmulator and presses its keys. The placeholder art has one colour
 * an image, so the colour at a place tells which image is drawn there.
 */
public class GameTest {
	/**
	 * -7 and -6 map to the engine's bits 17 and 18.
	 */
	static final int BACK = -7;
	static final int LEFT_SOFT = -6;
	/**
	 * Maps a menu item index to the placeholder image shown for it at 87, 194.
	 */
	static final String[] ICONS = {"112", "113", "114", "107", "122", "111", "110", "102", "108", "115", "118", "119", "117",
			"116", "121", "120", "109"};

	static DisplayAccess display()
	{
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	static int left;
	static int right;
	static int fire;

	static void start() throws Exception
	{
		// Starts the MIDlet by class name, with RMS kept in memory.
		Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "GameMidlet"});
		while (!(display().getCurrent() instanceof GameEngine))
		{
			Thread.sleep(20);
		}
		Canvas canvas = (Canvas) display().getCurrent();
		// Device key codes for the game actions, so presses pass through getGameAction to bits 14
		// to 16.
		left = canvas.getKeyCode(Canvas.LEFT);
		right = canvas.getKeyCode(Canvas.RIGHT);
		fire = canvas.getKeyCode(Canvas.FIRE);
	}

	static void toMenu() throws Exception
	{
		// Presses '0' up to 50 times, 100 ms apart, until item 0's icon shows. There is no
		// assertion here; a later see reports a failure.
		for (int i = 0; i < 50 && pixel(87, 194) != colour("112"); i++)
		{
			press('0');
			Thread.sleep(100);
		}
	}

	static void press(int code)
	{
		display().keyPressed(code);
		// The engine records only presses, so each call sets one key bit for the next frame.
		display().keyReleased(code);
	}

	static int[] frame()
	{
		GameCanvas canvas = (GameCanvas) display().getCurrent();
		// Pixel reads assume a 176x220 canvas, with coordinates counted from its top-left corner.
		Image img = Image.createImage(176, 220);
		canvas.paint(img.getGraphics());
		int[] rgb = new int[176 * 220];
		img.getRGB(rgb, 0, 176, 0, 0, 176, 220);
		for (int i = 0; i < rgb.length; i++)
		{
			// Alpha is dropped so pixels compare with colour, which also masks to 24 bits.
			rgb[i] &= 0xffffff;
		}
		return rgb;
	}

	static int pixel(int x, int y)
	{
		return frame()[y * 176 + x];
	}

	/** The colour of a placeholder image. */
	static int colour(String name) throws Exception
	{
		// The top-left pixel of the placeholder PNG is taken as the image's single colour.
		return ImageIO.read(GameTest.class.getResource("/" + name + ".png")).getRGB(0, 0) & 0xffffff;
	}

	/** Waits until image id shows at x, y. */
	static void see(int x, int y, String id) throws Exception
	{
		int c = colour(id);
		until(id + " at " + x + "," + y, () -> pixel(x, y) == c);
	}

	static void item(int item) throws Exception
	{
		see(87, 194, ICONS[item]);
	}

	/** Presses key and waits until the menu shows item. */
	static void go(int key, int item) throws Exception
	{
		press(key);
		item(item);
	}

	/** A frame drawn twice in a row with white text on it. */
	static int[] page() throws Exception
	{
		// Returns the first of two equal frames 50 ms apart that contains white; it throws after
		// 50 tries.
		int[] last = frame();
		for (int i = 0; i < 50; i++)
		{
			Thread.sleep(50);
			int[] now = frame();
			if (Arrays.equals(now, last) && white(now) > 0)
			{
				return now;
			}
			last = now;
		}
		throw new AssertionError("no steady page");
	}

	static int white(int[] frame)
	{
		int n = 0;
		for (int i = 0; i < frame.length; i++)
		{
			n += frame[i] == 0xffffff ? 1 : 0;
		}
		return n;
	}

	interface Check
	{
		boolean ok() throws Exception;
	}

	static void until(String what, Check check) throws Exception
	{
		// Polls for about 2.5 s, then makes one last check that must pass.
		for (int i = 0; i < 50 && !check.ok(); i++)
		{
			Thread.sleep(50);
		}
		assertTrue(what, check.ok());
	}

	static void waitValue(int slot, int value) throws Exception
	{
		until("slot " + slot + " = " + value, () -> GameEngine.getValue(slot) == value);
	}

	static void waitState(int state) throws Exception
	{
		until("state " + state, () -> GameEngine.state == state);
	}

	@Test
	public void splashPagesLeadToMenu() throws Exception
	{
		start();
		see(88, 110, "logo");
		see(88, 110, "sotodo");
		for (int i = 0; i < 10; i++)
		{
			assertEquals(colour("sotodo"), pixel(88, 110));
			Thread.sleep(100);
		}
		item(0);
	}

	@Test
	public void menuWalksWrapsOpensRowsAndGoesBack() throws Exception
	{
		start();
		toMenu();
		// Alternating '6' and RIGHT from item 0 walks the menu order 1, 9, 6, 7, 8, 16 and wraps
		// back to 0.
		int[] top = {1, 9, 6, 7, 8, 16, 0};
		for (int i = 0; i < top.length; i++)
		{
			go(i % 2 == 0 ? '6' : right, top[i]);
		}
		// '4' and LEFT step backwards, so from 0 they wrap to 16.
		go('4', 16);
		go(left, 8);
		go(right, 16);
		go(right, 0);
		press(BACK);
		Thread.sleep(300);
		item(0);
		// Fire or '5' opens a row, and BACK returns to the item that opened it.
		go(fire, 2);
		go(BACK, 0);
		go(right, 1);
		go('5', 2);
		go(BACK, 1);
		go(right, 9);
		go(LEFT_SOFT, 10);
		// The back mark, image 0, sits at the bottom-right corner.
		see(169, 205, "0");
		go(BACK, 9);
	}

	/** True when b is a rolled up by some rows inside the text box. */
	static boolean rolledUp(int[] a, int[] b)
	{
		// Tries every shift k from 1 to 39. Inside the box, rows 20 to 149 and columns 1 to 169 of
		// b must match the rows k lower in a.
		for (int k = 1; k < 40; k++)
		{
			boolean same = true;
			for (int y = 20; same && y < 150; y++)
			{
				for (int x = 1; same && x < 170; x++)
				{
					same = b[y * 176 + x] == a[(y + k) * 176 + x];
				}
			}
			if (same)
			{
				return true;
			}
		}
		return false;
	}

	@Test
	public void helpAboutAndCreditsRollTheirTextAndBackReturns() throws Exception
	{
		start();
		toMenu();
		go(right, 1);
		go(right, 9);
		int[][] pages = new int[3][];
		for (int p = 0; p < 3; p++)
		{
			go(right, 6 + p);
			press(fire);
			pages[p] = page();
			see(169, 205, "0");
			Thread.sleep(1500);
			assertTrue(rolledUp(pages[p], page()));
			for (int q = 0; q < p; q++)
			{
				assertFalse(Arrays.equals(pages[q], pages[p]));
			}
			go(BACK, 6 + p);
		}
	}

	/** Counts the bands of rows above the back mark that hold text. */
	static int lines(int[] frame)
	{
		// A band starts at a row holding any non-black pixel after a row with none. Rows from 195
		// down are skipped so the back mark is not counted.
		int bands = 0;
		boolean inside = false;
		for (int y = 0; y < 195; y++)
		{
			boolean text = false;
			for (int x = 0; x < 176; x++)
			{
				text |= frame[y * 176 + x] != 0;
			}
			bands += text && !inside ? 1 : 0;
			inside = text;
		}
		return bands;
	}

	@Test
	public void leaderboardShowsEachModesScoresAndBackKeepsItem() throws Exception
	{
		start();
		for (int i = 0; i < 5; i++)
		{
			// Slots 8 to 12 and 13 to 17 hold two sets of five scores, from 9000000 down and from
			// 500 down.
			GameEngine.setValue(8 + i, 9000000 - i * 100000);
			GameEngine.setValue(13 + i, 500 - i * 50);
		}
		toMenu();
		int[][] boards = new int[2][];
		for (int mode = 0; mode < 2; mode++)
		{
			go(fire, 2);
			go(right, 5);
			press(fire);
			waitState(4);
			boards[mode] = page();
			// Five bands means each rank and its score share one row.
			assertEquals(5, lines(boards[mode]));
			go(BACK, 5);
			go(BACK, mode);
			go(right, 1);
		}
		assertFalse(Arrays.equals(boards[0], boards[1]));
	}

	static void expect(int from, int to, int value)
	{
		for (int slot = from; slot <= to; slot++)
		{
			assertEquals("slot " + slot, value, GameEngine.getValue(slot));
		}
	}

	@Test
	public void newGameResetsItsOwnModesSlots() throws Exception
	{
		start();
		for (int slot = 4; slot < 388; slot++)
		{
			// Setting 7 everywhere shows, for each slot, whether the new game wrote it or left it
			// alone.
			GameEngine.setValue(slot, 7);
		}
		toMenu();
		go(fire, 2);
		press(fire);
		waitState(6);
		expect(4, 4, 0);
		expect(2, 2, 1);
		expect(6, 6, 0);
		expect(28, 36, 0);
		expect(37, 47, 7);
		expect(48, 101, -1);
		expect(102, 157, 7);
		expect(158, 211, -1);
		expect(268, 321, -1);
		expect(322, 322, 7);
		expect(378, 378, 0);
		expect(379, 379, 1209);
		expect(380, 381, 0);
		expect(382, 382, 10);
		expect(383, 387, 0);

		go(BACK, 0);
		go(right, 1);
		// The second new game, opened from item 1, sets slot 4 to 1 and writes its own slots,
		// while 7s such as 157 and 377 stay.
		go(fire, 2);
		press(fire);
		waitValue(4, 1);
		expect(388, 388, 1);
		expect(389, 390, 0);
		expect(391, 391, 10);
		expect(392, 394, 0);
		expect(38, 46, 0);
		expect(103, 156, -1);
		expect(157, 157, 7);
		expect(213, 266, -1);
		expect(323, 376, -1);
		expect(377, 377, 7);
	}

	@Test
	public void continueAndSelectLevelHandOverWithTheirMode() throws Exception
	{
		start();
		GameEngine.setValue(2, 1);
		GameEngine.setValue(388, 1);
		// Slot 4 is set to 9 first, so waitValue(4, mode) shows that continuing writes its own
		// mode there.
		GameEngine.setValue(4, 9);
		toMenu();
		for (int mode = 0; mode < 2; mode++)
		{
			go(fire, 3);
			press(fire);
			waitValue(4, mode);
			waitState(6);
			go(BACK, mode);
			go(right, 1);
		}

		// A second start builds a new GameEngine; its constructor replaces the static engine,
		// which ends the earlier loop.
		start();
		GameEngine.setValue(3, 1);
		toMenu();
		go(fire, 2);
		// With slot 3 set to 1, RIGHT from item 2 reaches item 4, where the leaderboard test
		// reaches 5.
		go(right, 4);
		press(fire);
		waitState(10);
		expect(4, 4, 4);
	}

	@Test
	public void soundItemStepsThroughTheLevels() throws Exception
	{
		start();
		toMenu();
		go(right, 1);
		go(right, 9);
		go(fire, 10);
		// Each fire on the sound item steps through 1, 2, 3 and wraps to 0. Item 10 + level shows
		// the level, and value 0 holds it.
		int[] levels = {1, 2, 3, 0};
		for (int i = 0; i < levels.length; i++)
		{
			go(fire, 10 + levels[i]);
			assertEquals(levels[i], GameEngine.getValue(0));
		}
	}

	@Test
	public void quitSavesTheValuesAndEndsTheMidlet() throws Exception
	{
		start();
		toMenu();
		go(right, 1);
		go(fire, 2);
		press(fire);
		waitValue(388, 1);
		// Value 0 is set to 2 by hand so the saved record can be told apart from defaults.
		GameEngine.setValue(0, 2);
		go(BACK, 1);
		go('4', 0);
		go('4', 16);
		press(fire);
		until("ended", () -> !(MIDletBridge.getCurrentMIDlet() instanceof GameMidlet));
		// The in-memory store outlives the MIDlet, so record 1 holds the 395 ints that save wrote,
		// in index order.
		RecordStore store = RecordStore.openRecordStore("save", false);
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
		int[] saved = new int[395];
		for (int i = 0; i < saved.length; i++)
		{
			saved[i] = in.readInt();
		}
		assertEquals(2, saved[0]);
		assertEquals(1, saved[4]);
		assertEquals(1, saved[388]);
		assertEquals(-1, saved[103]);
	}
}
