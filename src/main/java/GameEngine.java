/*
 * Runs the game on one thread over a full-screen canvas. Each frame it applies any pending state
 * or scene change and takes a snapshot of the keys that keyPressed gathered. It then updates,
 * draws and flushes the current screen, and sleeps out the rest of GfxUtil.frameTime. Screens
 * reach the engine only through its statics, so the live engine is whichever instance the static
 * engine field holds. The 395 saved ints are loaded from the record store when the engine is built
 * and are written back when state 0 ends the MIDlet.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * The game canvas and its loop. It runs the current screen once a frame, keeps the keys pressed
 * since the last frame and the saved values.
 */
public final class GameEngine extends GameCanvas implements Runnable {
	public static Graphics canvas;
	public static int screenWidth;
	public static int screenHeight;
	/**
	 * Top-left of the 176x208 area that the screens draw in, centred in the canvas.
	 */
	public static int originX;
	public static int originY;
	public static SpriteSheet border;

	public static int tick;
	public static int state;

	private static final String STORE = "save";
	private static final int[] values = new int[395];
	private static final Random rand = new Random();

	private static GameEngine engine;
	private static int nextState = -1;
	private static int nextScene = -1;
	private static int keys;
	private static int pressed;
	private static boolean paused;

	private final MIDlet midlet;
	private Screen screen;

	public GameEngine(MIDlet midlet)
	{
		super(false);
		setFullScreenMode(true);
		this.midlet = midlet;
		engine = this;
		canvas = getGraphics();
		screenWidth = getWidth();
		screenHeight = getHeight();
		// Subtraction binds before the shift, so this is half the spare width: a 240-wide canvas
		// gives 32, and a canvas narrower than 176 gives a negative origin.
		originX = screenWidth - 176 >> 1;
		originY = screenHeight - 208 >> 1;
		border = new SpriteSheet();
		// The border sheet's only frame, frame 0, is /0.png.
		border.addFrame(GfxUtil.loadImage(0));
		load();
	}

	/**
	 * Sets the loop going with first as the current screen.
	 */
	public final void start(Screen first)
	{
		screen = first;
		new Thread(this).start();
	}

	public final void run()
	{
		// The loop ends once engine no longer refers to this instance, so building a second
		// GameEngine also stops the first loop.
		while (engine == this)
		{
			long start = System.currentTimeMillis();
			// Pending changes are applied only between frames. State numbers other than 0, 2 and 4
			// are stored in state but keep the current screen.
			if (nextState >= 0)
			{
				state = nextState;
				nextState = -1;
				switch (state)
				{
					case 0:
						// Values are saved before the MIDlet is destroyed, and the return skips
						// drawing a frame afterwards.
						save();
						engine = null;
						midlet.notifyDestroyed();
						return;
					case 2:
						screen = new MainScreen();
						break;
					case 4:
						screen = new Leaderboard();
						break;
				}
			}
			if (nextScene >= 0)
			{
				// This runs after any state switch above, so a state change and a scene change
				// requested in the same frame both apply to the new screen.
				screen.setMode(nextScene);
				nextScene = -1;
				screen.enter();
			}
			// keyPressed holds the same lock, so a press arriving now lands either in this frame's
			// snapshot or in the next one.
			synchronized (this)
			{
				pressed = keys;
				keys = 0;
			}
			screen.update();
			screen.draw();
			flushGraphics();
			// With frameTime 50 and 20 ms of work, the loop sleeps 30 ms; an overrun frame gets no
			// sleep and no catch-up.
			long wait = GfxUtil.frameTime - (System.currentTimeMillis() - start);
			if (wait > 0)
			{
				try
				{
					Thread.sleep(wait);
				}
				catch (InterruptedException e)
				{
				}
			}
		}
	}

	/**
	 * Digits are bits 0 to 9, LEFT 14, RIGHT 15, FIRE 16, the right soft key 17 and the left soft
	 * key 18. Any other key sets bit 19.
	 */
	protected final synchronized void keyPressed(int keyCode)
	{
		int bit = 19;
		// Digits and soft keys are tested before getGameAction, so a digit that the device also
		// maps to a game action still reads as a digit.
		if (keyCode >= '0' && keyCode <= '9')
		{
			bit = keyCode - '0';
		}
		else if (keyCode == -7)
		{
			bit = 17;
		}
		else if (keyCode == -6)
		{
			bit = 18;
		}
		else
		{
			switch (getGameAction(keyCode))
			{
				case LEFT:
					bit = 14;
					break;
				case RIGHT:
					bit = 15;
					break;
				case FIRE:
					bit = 16;
					break;
			}
		}
		// Presses are ORed until run copies them, so two presses of one key in a frame count once;
		// '5' sets 1 << 5 = 32.
		keys |= 1 << bit;
	}

	protected final void hideNotify()
	{
		paused = true;
	}

	protected final void showNotify()
	{
		paused = false;
	}

	public static final boolean isPressed(int mask)
	{
		// True when any bit of mask was in this frame's snapshot; for example 1 << 17 tests the
		// right soft key.
		return (pressed & mask) != 0;
	}

	public static final void clearInput()
	{
		// Clearing both the snapshot and the presses not yet copied makes isPressed false for the
		// rest of this frame and for the next one.
		pressed = 0;
		keys = 0;
	}

	public static final boolean isIdle()
	{
		// True from hideNotify until the next showNotify.
		return paused;
	}

	/**
	 * The change takes effect at the start of the next frame.
	 */
	public static final void setState(int n)
	{
		// A later call in the same frame replaces an earlier one; -1 means no change is pending.
		nextState = n;
	}

	public static final void changeScene(int n)
	{
		nextScene = n;
	}

	public static final int getValue(int i)
	{
		// i runs from 0 to 394, and anything else throws ArrayIndexOutOfBoundsException; these are
		// the ints that save writes.
		return values[i];
	}

	public static final void setValue(int i, int v)
	{
		values[i] = v;
	}

	public static final int random()
	{
		// Returns any int, including negatives, so callers must reduce it to their range.
		return rand.nextInt();
	}

	public static final void clearScreen(int argb)
	{
		canvas.setColor(argb);
		// Fills the whole canvas, not just the 176x208 area.
		canvas.fillRect(0, 0, screenWidth, screenHeight);
	}

	public static final void reset()
	{
		tick = 0;
	}

	/**
	 * setTimer, setStage, setScene and setDelay keep nothing: no code in this source reads their
	 * values back.
	 */
	public static final void setTimer(int t)
	{
	}

	public static final void setStage(int s)
	{
	}

	public static final void setScene(int s)
	{
	}

	public static final void setDelay(int d)
	{
	}

	private static void load()
	{
		// Zeroing first leaves 0 in every slot that is not read, whether the record is missing or
		// a read fails part way.
		for (int i = 0; i < values.length; i++)
		{
			values[i] = 0;
		}
		try
		{
			RecordStore rs = RecordStore.openRecordStore(STORE, true);
			// Only record 1 is used; in RMS the first record added to a store gets id 1.
			if (rs.getNumRecords() > 0)
			{
				DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
				for (int i = 0; i < values.length; i++)
				{
					// Reads big-endian ints in index order; a record that is too short throws
					// EOFException into the catch below.
					values[i] = in.readInt();
				}
			}
			rs.closeRecordStore();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private static void save()
	{
		try
		{
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			// The layout is 395 ints of 4 bytes, 1580 bytes in all, in the order load reads them.
			for (int i = 0; i < values.length; i++)
			{
				out.writeInt(values[i]);
			}
			byte[] data = bytes.toByteArray();
			RecordStore rs = RecordStore.openRecordStore(STORE, true);
			// Record 1 is overwritten once it exists, and a record is added only to an empty
			// store, so the store holds one record.
			if (rs.getNumRecords() > 0)
			{
				rs.setRecord(1, data, 0, data.length);
			}
			else
			{
				rs.addRecord(data, 0, data.length);
			}
			rs.closeRecordStore();
		}
		catch (Exception e)
		{
			// On failure the stack trace is printed and the values in memory are kept.
			e.printStackTrace();
		}
	}
}
