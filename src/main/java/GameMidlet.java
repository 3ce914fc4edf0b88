/*
 * Builds one GameEngine on the first startApp, makes it the current display and starts its loop
 * with a SplashScreen; later startApp calls leave everything unchanged.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Starts the game: the engine on the display, with the splash pages as its first screen.
 */
public final class GameMidlet extends MIDlet {
	private GameEngine engine;

	protected final void startApp()
	{
		if (engine == null)
		{
			engine = new GameEngine(this);
			Display.getDisplay(this).setCurrent(engine);
			engine.start(new SplashScreen());
		}
	}

	protected final void pauseApp()
	{
	}

	protected final void destroyApp(boolean unconditional)
	{
	}
}
