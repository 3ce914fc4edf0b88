/*
 * Runs the title menu and three scrolling text pages (help, about, credits); the static mode picks
 * which one, and enter() reads it, so a mode set through setMode shows on the next enter. For the
 * menu, enter() draws the background once into an offscreen buffer, fills levelTable with rows of
 * item ids and loads the sprite sheets. update() moves the selection through levelTable on key
 * presses and passes the confirmed id to handleAction, which writes engine values and switches
 * state or scene. draw() paints the buffer, the logo, the current item's icon and the arrows.
 * selectedRow and selectedCol are static, so they outlive one instance, and resetSelection decides
 * whether the constructor clears them.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MainScreen implements Screen {
	/**
	 * 0-main menu 1-help 2-about 3-credits
	 */
	private static int mode = 0;

	/**
	 * mode is static, so a value set here is seen by every instance.
	 */
	public final void setMode(int i)
	{
		mode = i;
	}

	/**
	 * 176x208 offscreen image that holds the centred background. It and bufferGraphics exist only
	 * in mode 0.
	 */
	private Image buffer = null;
	private Graphics bufferGraphics = null;
	private TextDialog dialog = null;

	/**
	 * menuX, menuY, menuWidth and menuHeight are passed to every menu frame draw, so the icon and
	 * the animated frames share one area. A height of 0 centres them on menuY.
	 */
	private int menuX = GameEngine.originX + 29;
	private int menuY = GameEngine.originY + 208 - 20;
	private int menuWidth = 119 - 2;
	private int menuHeight = 0;

	// Menu item that leads into each row of levelTable
	private int[] targetIds =
	{
			-1, 0, 1, 9
	};

	/**
	 * Row r lists item ids, and each id is also a frame index in iconList and a verb for
	 * handleAction. Row i opens from the item targetIds[i]; for example item 9 opens row 3.
	 */
	private int[][] levelTable = null;
	private SpriteSheet iconList = null;
	/**
	 * Four frames cycled through animIndex. They are drawn as arrows only when the current row has
	 * more than one item.
	 */
	private SpriteSheet animFrames = null;

	/* Persistent State */

	private static int selectedRow = 0;
	private static int selectedCol = 0;
	private static boolean resetSelection = true;
	static
	{
		MainScreen.selectedRow = 0;
		MainScreen.selectedCol = 0;
		MainScreen.resetSelection = true;
	}

	private int logoX = 65;
	private int logoY = 15;
	/**
	 * Counts from 0 to 30 in update. While it is below 30, drawTitle plays the logo's growing
	 * effect instead of a plain draw.
	 */
	private int introFrame = 0;
	private int animIndex = 0;

	/**
	 * Filled by loadButtons. backgroundImage is cleared again once enter has copied it into
	 * buffer.
	 */
	private static Image logoImage = null;
	private static Image panelImage = null;
	private static Image backgroundImage = null;

	private SpriteSheet cursorSprite = null;
	private static final String[] menuLabels =
	{
			"\u5173\u5361\u6a21\u5f0f", "\u4f11\u95f2\u6a21\u5f0f", "\u65b0\u7684\u6e38\u620f",
			"\u7ee7\u7eed\u6e38\u620f", "\u9009\u62e9\u5173\u5361", "\u6392\u884c\u699c", "\u5e2e\u52a9",
			"\u5173\u4e8e", "\u5f00\u53d1\u7fa4",
			"\u9009\u9879", "\u58f0\u97f3 \u5173", "\u58f0\u97f3 \u5c0f", "\u58f0\u97f3 \u4e2d",
			"\u58f0\u97f3 \u5927", "\u632f\u52a8 \u5f00", "\u632f\u52a8 \u5173",
			"\u9000\u51fa"
	};

	private static final String[] notifyLabels =
	{
			"<", ">"
	};

	/**
	 * verb is an item id from levelTable. Ids 0, 1 and 9 do nothing here because update then opens
	 * their rows. Ids 2, 3 and 5 branch on selectedRow, which still names the confirmed item's
	 * row, since update calls this before moving the selection: row 1 is reached from item 0 and
	 * row 2 from item 1.
	 */
	private void handleAction(int verb)
	{
		switch (verb)
		{
			case 0:
			/* Level Mode */
				return;
			case 1:
			/* Casual Mode */
				return;
			case 2:
			/* New Game */
				switch (selectedRow)
				{
					case 1:
					{
						// Row 1 sets value 4 to 0, sets value 2 to 1 (which makes initLevelTable
						// offer Continue in row 1) and clears this mode's slots.
						GameEngine.setValue(4, 0);
						GameEngine.setValue(2, 1);
						for (int i = 0; i < 9; i++)
						{
							GameEngine.setValue(28 + i, 0);
						}
						GameEngine.setValue(378, 0);
						// With GfxUtil.frameTime at 100, as SplashScreen sets it, this stores 121000 /
						// 100 - 1 = 1209. A frame time of zero would throw.
						GameEngine.setValue(379, 121000 / GfxUtil.frameTime - 1);
						GameEngine.setValue(380, 0);
						GameEngine.setValue(381, 0);
						GameEngine.setValue(382, 10);
						for (int j = 0; j < 9; j++)
						{
							for (int i = 0; i < 6; i++)
							{
								// j*6+i runs from 0 to 53, so each of the three blocks clears 54
								// slots, e.g. 48 to 101, 158 to 211 and 268 to 321.
								GameEngine.setValue(48 + j * 6 + i, -1);
								GameEngine.setValue(158 + j * 6 + i, -1);
								GameEngine.setValue(268 + j * 6 + i, -1);
							}
						}
						GameEngine.setValue(383, 0);
						GameEngine.setValue(384, 0);
						GameEngine.setValue(385, 0);
						GameEngine.setValue(386, 0);
						GameEngine.setValue(387, 0);
						break;
					}
					case 2:
					{
						// Row 2 mirrors row 1 on its own slots (38 to 46, 103 to 156, 213 to 266,
						// 323 to 376 and 388 to 394). Setting value 388 to 1 makes row 2 offer
						// Continue.
						GameEngine.setValue(4, 1);
						GameEngine.setValue(388, 1);
						GameEngine.setValue(389, 0);
						for (int i = 0; i < 9; i++)
						{
							GameEngine.setValue(38 + i, 0);
						}
						GameEngine.setValue(390, 0);
						GameEngine.setValue(391, 10);
						GameEngine.setValue(392, 0);
						GameEngine.setValue(393, 0);
						for (int j = 0; j < 9; j++)
						{
							for (int i = 0; i < 6; i++)
							{
								GameEngine.setValue(103 + j * 6 + i, -1);
								GameEngine.setValue(213 + j * 6 + i, -1);
								GameEngine.setValue(323 + j * 6 + i, -1);
							}
						}
						GameEngine.setValue(394, 0);
						break;
					}
				}
				// Both rows end here: value 6 is zeroed and input cleared before state 6 starts.
				GameEngine.setValue(6, 0);
				GameEngine.clearInput();
				GameEngine.setState(6);
				return;
			case 3:
			/* Continue Game */
				switch (selectedRow)
				{
					case 1:
						GameEngine.setValue(4, 0);
						break;
					case 2:
						GameEngine.setValue(4, 1);
						break;
				}
				GameEngine.setState(6);
				return;
			case 4:
			/* Select Level */
				GameEngine.setValue(4, 4);
				GameEngine.setState(10);
				return;
			case 5:
			/* Leader Board */
				switch (selectedRow)
				{
					case 1:
					{
						// The two rows differ only in the third and fourth arguments (8, 0 against
						// 13, 5).
						Leaderboard.show(false, 2, 5, 8, 0, 7, true);
						break;
					}
					case 2:
					{
						Leaderboard.show(false, 2, 5, 13, 5, 7, true);
						break;
					}
				}
				// Lets the MainScreen built after the leaderboard keep this row and column.
				resetSelection = false;
				GameEngine.setState(4);
				return;
			case 6:
			/* Help */
				GameEngine.changeScene(1);
				return;
			case 7:
			/* About */
				GameEngine.changeScene(2);
				return;
			case 8:
			/* Credits */
				GameEngine.changeScene(3);
				return;
			case 9:
			/* Options */
				return;
			/* Sound: each entry switches to the next volume level */
			case 10:
				// Sound items cycle the volume in slot 0 through 0, 1, 2, 3, 0. Rebuilding
				// levelTable moves row 3 to item 10 + value, e.g. confirming item 10 stores 1 and
				// shows item 11. Only the move to 0 plays no sound.
				GameEngine.setValue(0, 1);
				GameEngine.clearInput();
				initLevelTable();
				SoundPlayer.play(2);
				return;
			case 11:
				GameEngine.setValue(0, 2);
				GameEngine.clearInput();
				SoundPlayer.play(2);
				initLevelTable();
				return;
			case 12:
				GameEngine.setValue(0, 3);
				GameEngine.clearInput();
				SoundPlayer.play(2);
				initLevelTable();
				return;
			case 13:
				GameEngine.setValue(0, 0);
				GameEngine.clearInput();
				initLevelTable();
				return;
			/* Vibration toggle */
			case 14:
				// Vibration items write slot 1, then rebuild levelTable like the sound items.
				GameEngine.setValue(1, 1);
				GameEngine.clearInput();
				initLevelTable();
				return;
			case 15:
				GameEngine.setValue(1, 0);
				GameEngine.clearInput();
				initLevelTable();
				return;
			case 16:
			/* Quit Game */
				GameEngine.setState(0);
				return;
		}
	}

	public MainScreen()
	{
		// resetSelection is false only after the leaderboard. The saved selection survives that
		// one return, and the flag is then set back so the next construction starts at row 0.
		if (resetSelection)
		{
			selectedRow = 0;
			selectedCol = 0;
		}
		else
		{
			MainScreen.resetSelection = true;
		}

		enter();
	}

	public final void enter()
	{
		// Every per-mode reference is cleared first, so entering a text page drops the menu's
		// images and entering the menu drops the dialog.
		GameEngine.setScene(5);
		GameEngine.reset();
		buffer = null;
		bufferGraphics = null;
		levelTable = null;
		iconList = null;
		animFrames = null;
		dialog = null;
		GameEngine.tick++;
		GameEngine.setTimer(33);
		switch (mode)
		{
			case 0:
				GfxUtil.setStyle(2);
				buffer = Image.createImage(176, 208);
				bufferGraphics = buffer.getGraphics();

				// One row per targetIds entry, four in all, filled right away by initLevelTable.
				levelTable = new int[targetIds.length][];
				initLevelTable();
				// This must run before the background is drawn below, because loadButtons is what
				// loads backgroundImage.
				loadButtons();
				GameEngine.tick++;
				GameEngine.setTimer(66);
				GameEngine.tick++;
				GameEngine.setTimer(99);
				bufferGraphics.setColor(0x000000);
				bufferGraphics.fillRect(0, 0, 176, 208);
				// Subtraction binds tighter than the shift, so each offset is (bufferSize -
				// imageSize) >> 1, which centres the image in the 176x208 buffer.
				bufferGraphics.drawImage(MainScreen.backgroundImage, buffer.getWidth() - backgroundImage.getWidth() >> 1,
						buffer.getHeight() - backgroundImage.getHeight() >> 1, Graphics.LEFT | Graphics.TOP);
				// The background now lives only in buffer, so the static reference can be dropped.
				MainScreen.backgroundImage = null;
				introFrame = 0;
				break;
			case 1:
				GfxUtil.setStyle(0);
				// All three text pages build the same dialog and differ only in text and scroll
				// speed (6 for help, 3 for the other two).
				dialog = new TextDialog(0, 176, 198, -1, 0xff000000, 0xff202020, 0x00);
				dialog.setText("\u5728\u5bc2\u9759\u7684\u5348\u591c\uff0c\u4e3a\u4f60\u7684\u5fc3\u60c5\u70b9\u71c3\u8282\u65e5\u7684\u70df\u82b1\u5427\uff01|-\u5173\u5361\u6a21\u5f0f-|"+
				"\u4f60\u9700\u8981\u5728\u6709\u9650\u7684\u65f6\u95f4\u5185\u71c3\u653e\u4e00\u5b9a\u7684\u70df\u82b1\uff0c\u719f\u7ec3\u7684\u8fd0\u7528\u6e38\u620f\u4e2d\u7684\u9053\u5177\u53ef\u4ee5\u52a9\u4f60\u4e00\u81c2\u4e4b\u529b\u3002|-\u4f11\u95f2\u6a21\u5f0f-|"+
				"\u4f60\u53ef\u4ee5\u5728\u4efb\u4f55\u65f6\u5019\uff0c\u8fd0\u7528\u624b\u4e2d\u7684\u706b\u67f4\uff0c\u51ed\u501f\u65e0\u6bd4\u7684\u667a\u6167\uff0c\u5728\u661f\u7a7a\u4e2d\u5212\u51fa\u4e00\u9053\u9053\u95ea\u4eae\u7684\u70df\u82b1\u3002|-\u64cd\u4f5c\u65b9\u6cd5-|"+
				"\u65b9\u5411\u952e\u62162\uff0c4\uff0c6\uff0c8\u952e\u79fb\u52a8\u5149\u6807|\uff15\u952e/\u4e2d\u95f4\u786e\u8ba4\u952e\u65cb\u8f6c\u5bfc\u7ebf|\u53f3\u8f6f\u952e\u6682\u505c/\u8fd4\u56de\u6e38\u620f|\u5de6\u8f6f\u952e\u8fd4\u56de\u4e3b\u83dc\u5355|-\u5c0f\u6280\u5de7-|"+
				"\u4f7f\u7528\u8fde\u53d1\uff1a\u5f53\u5bfc\u7ebf\u71c3\u70e7\u5e76\u70b9\u71c3\u70df\u82b1\u540e\uff0c\u4f60\u4e0d\u8981\u7740\u6025\u65cb\u8f6c\u4efb\u4f55\u5bfc\u7ebf\uff0c\u56e0\u4e3a\u6709\u53ef\u80fd\u65b0\u6389\u843d\u4e0b\u6765\u7684\u5bfc\u7ebf\u4f1a\u8fde\u63a5\u6210\u8fde\u901a\u5bfc\u7ebf"+
				"\uff0c\u5982\u679c\u80fd\u591f\u70b9\u71c3\u70df\u82b1\u5c31\u4f1a\u4ea7\u751f\u8fde\u53d1\u3002\u4f5c\u4e3a\u5956\u52b1\uff0c\u4f1a\u6709\u968f\u673a\u7684\u9053\u5177\u4e0b\u843d\u3002\u5c24\u5176\u5728\u4f11\u95f2\u6a21\u5f0f\u4e2d\uff0c\u5f88\u597d\u7684\u5229\u7528\u8fde\u53d1\u53ef\u4ee5\u83b7\u5f97\u66f4\u591a\u7684\u706b\u67f4|"+
				"\u4e0d\u8981\u62c5\u5fc3\u5728\u6bcf\u5173\u80dc\u5229\u524d\u70b9\u71c3\u591a\u4e2a\u70df\u82b1\u800c\u6ca1\u6709\u9053\u5177\u4e0b\u843d\uff0c\u4e0b\u4e00\u5173\u5f00\u59cb\uff0c\u4f60\u7684\u9053\u5177\u5c31\u51fa\u73b0\u4e86\u3002");
				dialog.scrollSpeed = 6;
				break;
			case 2:
				GfxUtil.setStyle(0);
				dialog = new TextDialog(0, 176, 198, -1, 0xff000000, 0xff202020, 0x00);
				dialog.setText("\u793a\u4f8b\u5de5\u4f5c\u5ba4\u8363\u8a89\u51fa\u54c1||\u53d1\u884c\uff1a|\u793a\u4f8b\u53d1\u884c\u516c\u53f8||\u5ba2\u670d\u7535\u8bdd\uff1a|000-0000000||\u5ba2\u670dEmail\uff1a|help@"+
				"|studio.example||\u7f51\u5740\uff1a|www.studio"+
				"|.example");
				dialog.scrollSpeed = 3;
				break;
			case 3:
				GfxUtil.setStyle(0);
				dialog = new TextDialog(0, 176, 198, -1, 0xff000000, 0xff202020, 0x00);
				dialog.setText("\u5236\u4f5c\u4eba|\u5f20\u4e09||\u7b56\u5212|\u738b\u4e94||\u7a0b\u5e8f|\u738b\u4e94||\u7f8e\u672f|\u8d75\u516d|\u5b59\u4e03");
				dialog.scrollSpeed = 3;
				break;
		}
		GameEngine.tick++;
		GameEngine.setTimer(100);
	}

	public final void update()
	{
		switch (mode)
		{
			// The keys are tested in else-if order, so at most one of Back, Confirm, Left or Right
			// acts per tick.
			case 0:
				// Back: return to the row holding the item that opened this one
				if (GameEngine.isPressed(131072))
				{
					// Finds the item that opened the current row and selects it. Row 0 maps to -1,
					// which no item matches, so Back on the top menu changes nothing. found is set
					// so the outer loop can stop once a match is found.
					boolean found = false;
					for (int i = 0; i < levelTable.length; i++)
					{
						if (levelTable[i] != null)
						{
							for (int k = 0; k < levelTable[i].length; k++)
							{
								if (levelTable[i][k] == targetIds[selectedRow])
								{
									selectedRow = i;
									selectedCol = k;
									found = true;
									break;
								}
							}
							if (found) break;
						}
					}
				}
				// Confirm: run the item, then open its row if it has one
				else if (GameEngine.isPressed(327712))
				{
					// The row is opened only if the item matches a targetIds entry and that row
					// exists. For item 9 in row 0, targetIds[3] is 9, so the selection moves to
					// row 3, column 0. No item is -1, so row 0 is never opened this way.
					handleAction(levelTable[selectedRow][selectedCol]);
					for (int i = 0; i < targetIds.length; i++)
					{
						if (levelTable[selectedRow][selectedCol] == targetIds[i] && levelTable[i] != null)
						{
							selectedRow = i;
							selectedCol = 0;
							break;
						}
					}
				}
				else if (GameEngine.isPressed(16400))
				{
					// Left from column 0 wraps to the row's last index, and Right past the end
					// (below) wraps to 0.
					selectedCol--;
					if (selectedCol < 0) selectedCol = levelTable[selectedRow].length - 1;
				}
				else if (GameEngine.isPressed(32832))
				{
					selectedCol++;
					if (selectedCol >= levelTable[selectedRow].length) selectedCol = 0;
				}

				// animIndex cycles 0, 1, 2, 3 once per tick, which picks the arrow frame.
				animIndex = ++animIndex % 4;
				if (introFrame < 30)
				{
					introFrame++;
					return;
				}
				break;
			case 1:
			case 2:
			case 3:
			{
				dialog.update();
				if (GameEngine.isPressed(131072))
				{
					GameEngine.changeScene(0);
				}
				break;
			}
		}
	}

	public final void draw()
	{
		GameEngine.clearScreen(0xff000000);

		switch (mode)
		{
			case 0:
				GameEngine.canvas.drawImage(buffer, GameEngine.originX, GameEngine.originY, Graphics.LEFT | Graphics.TOP);

				// Display logo.
				drawTitle();

				GameEngine.canvas.drawImage(panelImage, GameEngine.originX + 26, GameEngine.originY + 46, Graphics.LEFT | Graphics.TOP);
				// Display centre menu.
				iconList.drawFrame(GameEngine.canvas, levelTable[selectedRow][selectedCol], menuX, menuY, menuWidth,
						menuHeight, 0, 3);
				// Arrows are drawn only when the row has more than one item to cycle through.
				if (levelTable[selectedRow].length > 1)
				{
					animFrames.drawFrame(GameEngine.canvas, 0 + animIndex, menuX + 0 + (FixedMath.sin((GameEngine
							.random() * 30) << 8) * 0 / 256), menuY, menuWidth, menuHeight, 0, 5);
					animFrames.drawFrame(GameEngine.canvas, 0 + animIndex, menuX, menuY, (menuWidth - 0)
							- FixedMath.sin((GameEngine.random() * 30) << 8) * 0 / 256, menuHeight, 2, 9);
				}

				// Display flashing notifications.
				if (selectedRow != 0)
				{
					// The frame is drawn only away from the top row, and draw returns right after
					// it.
					cursorSprite.drawFrame(GameEngine.canvas, 0, GameEngine.originX + 1, GameEngine.originY + 1, 175,
							204 + ((FixedMath.sin(GameEngine.random() << 13) * 3) >> 8), 0, 40);
					return;
				}
				break;
			case 1:
			case 2:
			case 3:
				dialog.draw(GameEngine.canvas, GameEngine.originX, GameEngine.originY);
				GameEngine.border.drawFrame(GameEngine.canvas, 0, GameEngine.originX, GameEngine.originY + 1, 175, 207,
						0, 40);
				break;
		}
	}

	private void initLevelTable()
	{
		// Runs on menu entry and after each sound or vibration change, so rows always match the
		// current values. Row 1 adds Continue (3) when value 2 is positive, or else Select Level
		// (4) when value 3 is positive. Row 2 follows value 388.
		levelTable[0] = new int[]
		{
				0, 1, 9, 6, 7, 8, 16
		};

		if (GameEngine.getValue(2) > 0)
		{
			levelTable[1] = new int[]
			{
					3, 2, 5
			};
		}
		else if (GameEngine.getValue(3) > 0)
		{
			levelTable[1] = new int[]
			{
					2, 4, 5
			};
		}
		else
		{
			levelTable[1] = new int[]
			{
					2, 5
			};
		}

		if (GameEngine.getValue(388) > 0)
		{
			levelTable[2] = new int[]
			{
					3, 2, 5
			};
		}
		else
		{
			levelTable[2] = new int[]
			{
					2, 5
			};
		}
		// With volume 0 to 3, this item is 10 to 13, within iconList's 17 frames.
		levelTable[3] = new int[]
		{
				10 + GameEngine.getValue(0)
		};
	}

	private void loadButtons()
	{
		// Frames are added in item-id order from 0 to 16, because draw uses the item id as the
		// frame index.
		iconList = new SpriteSheet();
		iconList.addFrame(GfxUtil.loadImage(112));
		iconList.addFrame(GfxUtil.loadImage(113));
		iconList.addFrame(GfxUtil.loadImage(114));
		iconList.addFrame(GfxUtil.loadImage(107));
		iconList.addFrame(GfxUtil.loadImage(122));
		iconList.addFrame(GfxUtil.loadImage(111));
		iconList.addFrame(GfxUtil.loadImage(110));
		iconList.addFrame(GfxUtil.loadImage(102));
		iconList.addFrame(GfxUtil.loadImage(108));
		iconList.addFrame(GfxUtil.loadImage(115));
		iconList.addFrame(GfxUtil.loadImage(118));
		iconList.addFrame(GfxUtil.loadImage(119));
		iconList.addFrame(GfxUtil.loadImage(117));
		iconList.addFrame(GfxUtil.loadImage(116));
		iconList.addFrame(GfxUtil.loadImage(121));
		iconList.addFrame(GfxUtil.loadImage(120));
		iconList.addFrame(GfxUtil.loadImage(109));
		animFrames = new SpriteSheet();
		for (int i = 0; i < 4; i++)
			animFrames.addFrame(GfxUtil.loadImage(103 + i));

		backgroundImage = GfxUtil.loadImage(196);
		panelImage = GfxUtil.loadImage(197);
		logoImage = GfxUtil.loadImage(45);

		cursorSprite = new SpriteSheet();
		cursorSprite.addFrame(GfxUtil.loadImage(0));
	}

	private void drawTitle()
	{
		// Adds a small offset to the logo's base position (65, 15) on each draw, taken from sin
		// and cos of random values.
		logoX = ((FixedMath.sin((GameEngine.random() * 9) << 8) / 20));
		logoY = ((FixedMath.cos((GameEngine.random() * 11) << 8) / 30));
		if (introFrame < 30)
		{
			// During the intro the drawn width grows with introFrame; at frame 15 it is
			// width*15/30, half the logo.
			GfxUtil.drawImageFx(GameEngine.canvas, logoImage, GameEngine.originX + 65 + logoX, GameEngine.originY + 15
					+ logoY, (logoImage.getWidth() * introFrame) / 30, 30 - introFrame, 24, introFrame << 1);
		}
		else
		{
			GameEngine.canvas.drawImage(logoImage, GameEngine.originX + 65 + logoX, GameEngine.originY + 15 + logoY,
					Graphics.LEFT | Graphics.TOP);
		}
	}
}
