/*
 * Shows a series of centred full-screen images, one page per imagePaths row. A page ends after 20
 * counted ticks or on any key; the next page opens through changeScene, and after the last one the
 * engine moves to stage 1, scene 5, state 2. The constructor sets GfxUtil.frameTime to 100, the
 * divisor MainScreen later uses for its time limit.
 */
import javax.microedition.lcdui.Image;

public final class SplashScreen implements Screen {
	private String[][] imagePaths = {
	{"/logo.png"},
	{"/sotodo.png"}
	};
	/**
	 * Indexed with a clamp in enter, so pages past its end reuse the last entry; here every page
	 * gets -1.
	 */
	private int[] delayTable = 
	{
		-1
	};
	private int pageIndex = 0;

	private Image image;
	private int currentDelay;
	private int elapsed = 0;

	public SplashScreen()
	{
		GfxUtil.frameTime = 100;
		GfxUtil.setStyle(0);
		GameEngine.setStage(2);
		GameEngine.setScene(-1);
		enter();
	}

	public final void setMode(int index)
	{
		this.pageIndex = index;
	}

	public final void enter()
	{
		// A one-entry row loads directly and a two-entry row goes through loadScaled. Other
		// lengths leave image as it was.
		switch (imagePaths[pageIndex].length)
		{
			case 1:
				image = GfxUtil.loadAsset(imagePaths[pageIndex][0]);
				break;
			case 2:
				image = GfxUtil.loadScaled(imagePaths[pageIndex][0], 0);
				break;
		}

		currentDelay = delayTable[Math.min(pageIndex, delayTable.length - 1)];
		elapsed = 0;
	}

	public final void update()
	{
		boolean skip = false;

		// Leave after 20 ticks or on any key
		if (elapsed >= 20)
		{
			skip = true;
		}
		else if (GameEngine.isPressed(0xFFFFFFFF))
		{
			skip = true;
		}

		if (skip)
		{
			if (pageIndex < imagePaths.length - 1)
			{
				GameEngine.changeScene(pageIndex + 1);
			}
			else
			{
				GameEngine.setStage(1);
				GameEngine.setScene(5);
				GameEngine.setState(2);
			}
		}
		else 
			if (!GameEngine.isIdle())
		{
			// Ticks count only while GameEngine.isIdle() is false, so the 20-tick limit measures
			// non-idle ticks.
			elapsed++;
		}
	}

	public final void draw()
	{
		// The image is centred by shifting (screenSize - imageSize) right by one.
		GameEngine.setDelay(currentDelay);
		GfxUtil.drawImage(GameEngine.canvas, image, 0, 0, image.getWidth(), image.getHeight(),
				GameEngine.screenWidth - image.getWidth() >> 1, GameEngine.screenHeight - image.getHeight() >> 1);
	}

}
