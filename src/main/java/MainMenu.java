import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class MainMenu {

	// region Static Fields
	/**
	 * Main game canvas
	 */
	private static GameScreen canvas;

	/**
	 * Main graphics object
	 */
	private static Graphics graphics;

	/**
	 * Graphics resources
	 */
	private static ImageBank resources;

	/**
	 * Font resources
	 */
	private static FontRenderer fontRenderer;

	/**
	 * Cursor image
	 */
	private static Image cursorImage;

	/**
	 * Logo image
	 */
	private static Image titleImage;

	/**
	 * Alternative logo image
	 */
	private static Image altTitleImage;

	/**
	 * Cursor image half width
	 */
	private static int cursorHalfWidth;

	/**
	 * Cursor image half height
	 */
	private static int cursorHalfHeight;

	/**
	 * Text positions
	 */
	private static int[] itemOffsets;

	/**
	 * Array with current menu items
	 */
	private static int[][] currentItems;

	/**
	 * Number of current menu items
	 */
	private static int itemCount;

	/**
	 * Current selected menu item index
	 */
	private static int selectedIndex;

	/**
	 * Current menu ID
	 */
	private static int menuState;

	// region menu items
	/**
	 * Main menu items
	 */
	private static int[][] mainItems;

	/**
	 * Game mode menu items
	 */
	private static int[][] gameModeItems;

	/**
	 * Continue or start over menu items
	 */
	private static int[][] continueItems;

	/**
	 * Settings menu items
	 */
	private static int[][] soundItems;

	/**
	 * Credits menu items
	 */
	private static int[][] creditsItems;

	/**
	 * Scores menu items
	 */
	private static int[][] scoresItems;

	/**
	 * Sound state labels, indexed by the sound setting
	 */
	private static int[][] soundOptions;

	// endregion

	// region labels text
	/**
	 * Exit confirmation text
	 */
	private static int[][] exitLines;

	/**
	 * Erase game data confirmation text
	 */
	private static int[][] eraseLines;

	/**
	 * Start over confirmation text
	 */
	private static int[][] startOverLines;

	/**
	 * Game data erased text
	 */
	private static int[][] erasedLines;

	// endregion

	// region credits and version text
	/**
	 * Credits text
	 */
	private static int[][] aboutText;

	/**
	 * Version text
	 */
	private static int[][] versionText;

	// endregion

	/**
	 * Display splash screen?
	 */
	static boolean splashPending;

	/**
	 * Score table of the last new record
	 */
	static int highScoreTable = -1;

	/**
	 * Row of the last new record
	 */
	static int highScoreRow = -1;

	/**
	 * Show high scores on menu entry?
	 */
	public static boolean highScoresPending = false;

	/**
	 * Last menu history stack
	 */
	private static int[] historyStack;

	/**
	 * Last menu history stack top index
	 */
	private static int historyTop;

	/**
	 * Logo animation state
	 */
	private static int blinkPhase;

	/**
	 * Logo animation timer
	 */
	private static int blinkCounter;

	// endregion

	// region Initialization
	/**
	 * Initialize menu
	 */
	public MainMenu() throws Exception {
		canvas = Eggz.main;
		graphics = canvas.graphics;
		fontRenderer = GameScreen.textFont;
		// History depth is 10 entries, and pushHistory does no bounds check.
		historyStack = new int[10];
		historyTop = -1;

		// -------------------------------------
		resources = new ImageBank("menu");
		itemOffsets = new int[5];

		// image resources loading
		titleImage = resources.getImage(1); // logo
		altTitleImage = resources.getImage(2); // alternative logo
		cursorImage = resources.getImage(3); // cursor

		// slice measurement
		cursorHalfWidth = cursorImage.getWidth() / 2;
		cursorHalfHeight = cursorImage.getHeight() / 2;

		// -------------------------------------

		// default text resource reading
		TextResource defaultText =
				TextResource.load("/text.uts");

		// text string items convertion
		if (defaultText != null) {

			// menu items convertion
			mainItems = new int[5][];

			// main menu
			for (int i = 0; i < 5; i++) {
				mainItems[i] = fontRenderer.toGlyphs(defaultText.getString(i + 1));
			}

			// continue menu
			continueItems = new int[2][];
			for (int i = 0; i < 2; i++) {
				continueItems[i] = fontRenderer.toGlyphs(defaultText.getString(i + 10));
			}

			// game mode menu
			gameModeItems = new int[2][];
			for (int i = 0; i < 2; i++) {
				gameModeItems[i] = fontRenderer.toGlyphs(defaultText.getString(i + 12));
			}

			// sound state labels
			soundOptions = new int[2][];
			// soundOptions is indexed by Eggz.sound: 0 takes string 21, 1 takes string 20.
			soundOptions[0] = fontRenderer.toGlyphs(defaultText.getString(21));
			soundOptions[1] = fontRenderer.toGlyphs(defaultText.getString(20));

			// sound menu
			soundItems = new int[2][];
			soundItems[0] = soundOptions[Eggz.sound];
			soundItems[1] = fontRenderer.toGlyphs(defaultText.getString(22));

			// credits menu
			creditsItems = new int[2][];
			for (int i = 0; i < 2; i++) {
				creditsItems[i] = fontRenderer.toGlyphs(defaultText.getString(i + 30));
			}

			// scores menu
			scoresItems = new int[3][];
			for (int i = 0; i < 3; i++) {
				scoresItems[i] = fontRenderer.toGlyphs(defaultText.getString(i + 114));
			}

			// labels text items convertion
			exitLines = fontRenderer.wrap(fontRenderer.toGlyphs(defaultText.getString(101)), 120, true);
			eraseLines = fontRenderer.wrap(fontRenderer.toGlyphs(defaultText.getString(102)), 120, true);
			erasedLines = fontRenderer.wrap(fontRenderer.toGlyphs(defaultText.getString(103)), 120, true);
			startOverLines = fontRenderer.wrap(fontRenderer.toGlyphs(defaultText.getString(14)), 120, true);

			// credits items convertion
			aboutText = fontRenderer.wrap(fontRenderer.toGlyphs(defaultText.getString(32).concat(defaultText.getString(130)).concat("\r\n").concat
					(defaultText.getString(131)).concat("\r\n").concat(defaultText.getString(132)).concat("\r\n").concat(defaultText.getString(133))), 120,
					true);

			// version text convertion
			versionText = fontRenderer.wrap(
					fontRenderer.toGlyphs(GameScreen.substitute(
							defaultText.getString(33), "[VERSION]",
							Eggz.midlet.getAppProperty("MIDlet-Version"))), 120, true);

		} else {
			// A missing text file makes construction fail, because every menu needs these strings.
			throw new Exception("<text.uts> not exists");
		}
	}
	// endregion

	/**
	 * Release all resources
	 */
	public static final void releaseResources() {
		// everything!
		historyStack = null;
		titleImage = altTitleImage = cursorImage = null;
		mainItems = continueItems = gameModeItems = null;
		soundOptions = soundItems = null;
		creditsItems = scoresItems = null;
		exitLines = eraseLines = erasedLines = startOverLines = null;
		aboutText = versionText = null;
		itemOffsets = null;
		currentItems = null;
		// After this call the constructor must run again before runMenu, because every menu array
		// is null.
		resources.release();
		resources = null;
		System.gc();
	}

	/**
	 * Push current menu item to menu history
	 *
	 * @param menuItem menu item
	 */
	private static void pushHistory(int menuItem) {
		historyStack[++historyTop] = menuItem;
	}

	/**
	 * Pop menu item from menu history
	 *
	 * @return menu item
	 */
	private static int popHistory() {
		if (historyTop > -1) {
			return historyStack[historyTop--];
		}
		// An empty history selects the first item.
		return 0;
	}

	/**
	 * Switch to specified menu
	 *
	 * @param index menu ID
	 */
	private static void enterMenu(int index) {
		if (index == 0) {
			currentItems = mainItems;
			GameScreen.setSlot(0, true);
			GameScreen.setSlot(1, false);
		} else if (index == 2) {
			currentItems = continueItems;
			GameScreen.setSlot(0, true);
			GameScreen.setSlot(1, false);
		} else if (index == 1) {
			currentItems = gameModeItems;
			GameScreen.setSlot(0, true);
			GameScreen.setSlot(1, false);
		} else if (index == 3) {
			// Refreshed on every entry so the label shows the current sound setting.
			soundItems[0] = soundOptions[Eggz.sound];
			currentItems = soundItems;
			GameScreen.setSlot(-1, true);
			GameScreen.setSlot(1, false);
		} else if (index == 4) {
			currentItems = creditsItems;
			GameScreen.setSlot(0, true);
			GameScreen.setSlot(1, false);
		} else if (index == 5) {
			currentItems = scoresItems;
			GameScreen.setSlot(0, true);
			GameScreen.setSlot(1, false);
		}
		// itemOffsets has 5 slots, so no menu may have more than 5 items.
		itemCount = currentItems.length;
		for (int i = 0; i < itemCount; i++) {
			// Centers each item on the 128-pixel screen. A 60-pixel label starts at x 34.
			itemOffsets[i] = (128 - fontRenderer.width(currentItems[i])) / 2;
		}
		selectedIndex = 0;
		menuState = index;
	}

	/**
	 * Show scores table
	 *
	 * @param select score table index
	 */
	private static void showHighScores(int select) {
		TextResource defaultText = TextResource.load("/text.uts");
		String userReadable = defaultText.getString(113);
		int[][] items = new int[2][];
		items[0] = fontRenderer.toGlyphs(defaultText.getString(111));
		// Uses the same strings as the scores menu items, so the title matches the chosen entry.
		items[1] = fontRenderer.toGlyphs(defaultText.getString(114 + select));
		int[] offsets = new int[2];
		for (int i = 0; i < 2; i++) {
			offsets[i] = (128 - fontRenderer.width(items[i])) / 2;
		}
		defaultText.close();
		String[] userNamesArr = new String[5];
		int[] scores = new int[5];
		boolean ok = false;
		// A table holds 5 pairs of UTF name and int score. Any read failure discards the whole
		// table and uses the defaults below.
		if (SaveStorage.exists(SpriteTables.modeNames[select])) {
			try {
				DataInputStream dis = new DataInputStream(SaveStorage.openInput(SpriteTables.modeNames[select]));
				for (int i = 0; i < 5; i++) {
					userNamesArr[i] = dis.readUTF();
					scores[i] = dis.readInt();
				}
				ok = true;
			} catch (Exception ioe) {}
		}
		System.gc();
		if (!ok) {
			for (int i = 0; i < 5; i++) {
				// Default scores are 50, 40, 30, 20 and 10, with generic numbered names.
				scores[i] = (5 - i) * 10;
				userNamesArr[i] = userReadable.concat(" ").concat(Integer.toString(i + 1));
			}
		}
		System.gc();
		int[][] userNames = new int[5][];
		int[][] userScores = new int[5][];
		int[] scoresOffset = new int[5];
		for (int i = 0; i < 5; i++) {
			userNames[i] = fontRenderer.toGlyphs(userNamesArr[i]);
			userScores[i] = fontRenderer.toGlyphs(Integer.toString(scores[i]));
			// Right-aligns each score at x 124.
			scoresOffset[i] = 124 - fontRenderer.width(userScores[i]);
		}
		System.gc();
		int blinkCounter2 = 0;
		int fontHeight = fontRenderer.lineHeight();
		GameScreen.setSlot(1, false);
		GameScreen.setSlot(-1, true);
		canvas.setKeyRepeat(false);
		canvas.resetInput();
		boolean readyLoop = false;
		do {
			canvas.pollInput();
			int keys = canvas.getKeyStates();
			// Only the right soft key leaves the score table.
			if ((keys & 0x4000) != 0) { // right soft key
				readyLoop = true;
			}
			if (++blinkCounter2 > 20) {
				blinkCounter2 = 0;
			}

			// painting
			if (canvas.isReady() && !readyLoop) {
				canvas.beginPaint();
				int yPos = 4;
				for (int i = 0; i < 2; i++) {
					fontRenderer.draw(graphics, offsets[i], yPos, items[i]);
					yPos += fontHeight;
				}
				// Centers the five score rows, each two lines tall, in the space left below the
				// header. With a line height of 10: yPos = 4 + 20 = 24, the rows take 100, so the
				// first row is at (160 - 24 - 100) / 2 + 24 = 42.
				yPos = (160 - yPos - (fontHeight * 5 << 1)) / 2 + yPos;
				for (int i = 0; i < 5; i++) {
					// the last new record blinks
					if ((highScoreTable != select) || (highScoreRow != i) || (blinkCounter2 <= 10)) {
						fontRenderer.draw(graphics, 4, yPos, userNames[i]);
						fontRenderer.draw(graphics, scoresOffset[i], yPos, userScores[i]);
					}
					yPos += fontHeight << 1;
				}
				canvas.endPaint();
				canvas.flushGraphics();
			}
			canvas.endFrame();
		} while (!readyLoop);
		canvas.setKeyRepeat(false);
		System.gc();
	}

	/**
	 * Draw and loop menu
	 *
	 * @return selected action
	 */
	public static final int runMenu() {
		GameScreen.loaderThread.prepare(resources, 7);
		GameScreen.loaderThread.playSound(0, -1, Eggz.sound);
		if (splashPending) { // show splash screen
			splashPending = false;
			Image splash = GameScreen.loadImage("/splash.png");
			graphics.setClip(0, 0, 128, 160);
			graphics.drawImage(splash, 0, 0, 0);
			canvas.flushGraphics();
			System.gc();
			long startCycle = System.currentTimeMillis();
			boolean exit2 = false;
			do {
				// The splash ends on any key or after 10 seconds.
				exit2 = canvas.getKeyStates() != 0 || System.currentTimeMillis() - startCycle > 10000;
				GameScreen.tick();
			} while (!exit2);
			canvas.setKeyRepeat(false);
		}
		// highScoreTable must hold a valid table index whenever highScoresPending is set.
		if (highScoresPending) {
			showHighScores(highScoreTable);
		}
		// History starts empty on every call, which discards entries left by a previous game
		// start.
		historyTop = -1;
		enterMenu(0);
		canvas.resetInput();
		blinkPhase = 0;
		blinkCounter = 50;
		int subMenuID = -1;
		int lastKeys = 0;
		do {
			canvas.pollInput();
			int keys = canvas.getKeyStates();
			// Keys act only when the key state changes, so a held key moves the selection one
			// step.
			if (lastKeys != keys) {
				lastKeys = keys;
				int actionID = -1;

				if ((keys & GameCanvas.UP_PRESSED) != 0) { // up
					if (selectedIndex > 0) {
						--selectedIndex;
					}
				} else if ((keys & GameCanvas.DOWN_PRESSED) != 0) { // down
					if (selectedIndex < itemCount - 1) {
						++selectedIndex;
					}
				} else if ((keys & GameCanvas.FIRE_PRESSED) != 0) { // fire
					// The first item of the sound menu toggles the setting in place instead of
					// returning an action. The music restarts so the new setting is applied at
					// once.
					if ((menuState != 3) || (selectedIndex != 0)) {
						actionID = selectedIndex;
					} else {
						// Flips between 0 and 1, which are the only valid indexes into
						// soundOptions.
						Eggz.sound = (byte) (1 - Eggz.sound);
						soundItems[0] = soundOptions[Eggz.sound];
						GameScreen.loaderThread.stop();
						GameScreen.loaderThread.prepare(resources, 7);
						GameScreen.loaderThread.playSound(0, -1, Eggz.sound);
					}
				} else if ((keys & 0x2000) != 0) { // left soft key
					// The left soft key acts like fire only while a left label is assigned.
					if (GameScreen.leftSlot != -1) {
						actionID = selectedIndex;
					}
				} else if ((keys & 0x4000) != 0) { // right soft key
					if (GameScreen.rightSlot != -1) {
						actionID = -2;
					}
				}
				if (actionID != -1) {
					if (menuState == 0) {
						if (actionID == 0) { // menu select
							pushHistory(selectedIndex);
							enterMenu(1);
							actionID = -1;

						} else if (actionID == 1) { // menu select
							pushHistory(selectedIndex);
							enterMenu(3);
							actionID = -1;

						} else if (actionID == 2) { // menu select
							pushHistory(selectedIndex);
							enterMenu(4);
							actionID = -1;

						} else if (actionID == 3) { // menu select
							pushHistory(selectedIndex);
							enterMenu(5);
							actionID = -1;

						} else if ((actionID == -2) || (actionID == 4)) { // menu exit
							// Music stops while the exit confirmation is shown and restarts only
							// if the exit is cancelled.
							GameScreen.loaderThread.stop();
							if (canvas.showTextPage(exitLines, false)) {

								// exit confirmed
								actionID = -2;

							} else {
								actionID = -1;
							}
							if (actionID == -1) {
								GameScreen.loaderThread.prepare(resources, 7);
								GameScreen.loaderThread.playSound(0, -1, Eggz.sound);
							}
							canvas.resetInput();
						}
					} else if (menuState == 1) {
						if (actionID == -2) { // exit menu
							enterMenu(0);
							selectedIndex = popHistory();
							actionID = -1;

						} else if (actionID > -1) { // game mode selection
							// 0 - normal game, 1 - classic game
							if (actionID == 0) {
								GameScreen.classicMode = false;
								// With nothing to continue, actionID stays 0 and the game starts
								// at once. Otherwise the continue/start over menu is shown.
								if (GameScreen.canContinue) {
									pushHistory(selectedIndex);
									enterMenu(2);
									actionID = -1;
								}
							} else {
								pushHistory(selectedIndex);
								TubsGirl.openScreen();
								// Result 0 starts a classic game and 1 returns to this menu. The pop
								// restores the row that was selected before the sub-screen.
								subMenuID = TubsGirl.runMenu();
								switch (subMenuID) {
								case 0:
									actionID = 0;
									GameScreen.classicMode = true;
									break;
								case 1:
									// back to the game mode menu
									enterMenu(1);
									actionID = -1;
									break;
								}
								selectedIndex = popHistory();
								TubsGirl.releaseScreen();
							}
						}
					} else if (menuState == 2) {
						if (actionID == -2) { // exit menu
							enterMenu(1);
							selectedIndex = popHistory();
							actionID = -1;

						} else if (actionID > -1) { // menu select
							if (actionID == 0) { // continue
								GameScreen.resumeAllowed = true;
							} else { // start over
								GameScreen.resumeAllowed = false;
								// Start over returns 0 only after confirmation. Cancelling keeps
								// the menu open, but resumeAllowed stays false.
								if (canvas.showTextPage(startOverLines, false)) {

									// start confirmed
									actionID = 0;

								} else {
									actionID = -1;
								}
							}
						}
					} else if (menuState == 3) {
						if (actionID == 1) { // erase game data
							if (canvas.showTextPage(eraseLines, false)) {
								// Deletes the score tables of all three modes after confirmation.
								for (int i = 0; i < 3; i++) {
									SaveStorage.delete(SpriteTables.modeNames[i]);
								}
								canvas.showTextPage(erasedLines, true);
							}
							actionID = -1;

						} else if (actionID == -2) { // exit menu
							enterMenu(0);
							selectedIndex = popHistory();
							actionID = -1;
						}
					} else if (menuState == 4) {
						if (actionID != -2) {
							int[][] currentItem = actionID == 0 ? aboutText : versionText;
							int totalSpace = 2 + fontRenderer.lineHeight();
							// Lines that fit in the 110-pixel text area. With a line height of 9,
							// that is 110 / 11 = 10 lines. Scrolling is enabled only when the text
							// is longer, and stops at length - canSee so the last page is full.
							int canSee = 110 / totalSpace;
							boolean canNavigate = canSee < currentItem.length;
							int curIndex = 0;
							int maxIndex = currentItem.length - canSee;
							int items2 = canNavigate ? canSee : currentItem.length;
							int[] offsets = new int[currentItem.length];
							for (int i = 0; i < currentItem.length; i++) {
								// Centers each line in a 120-pixel column that starts at x 4.
								offsets[i] = 4 + (120 - fontRenderer.width(currentItem[i])) / 2;
							}
							GameScreen.setSlot(-1, true);
							canvas.setKeyRepeat(false);
							canvas.resetInput();
							boolean exit2 = false;
							int keys2 = 0;
							do {
								canvas.pollInput();
								keys2 = canvas.getKeyStates();
								if ((keys2 & GameCanvas.UP_PRESSED) != 0) { // up
									if (canNavigate && (curIndex > 0)) {
										--curIndex;
									}
								} else if ((keys2 & GameCanvas.DOWN_PRESSED) != 0) { // down
									if (canNavigate && (curIndex < maxIndex)) {
										++curIndex;
									}
								} else if ((keys2 & 0x4000) != 0) { // right soft key
									exit2 = true;
								}
								// painting
								if (canvas.isReady()) {
									canvas.beginPaint();
									for (int i = 0; i < items2; i++) {
										fontRenderer.draw(graphics, offsets[curIndex + i], 18 + (i * totalSpace), currentItem[curIndex + i]);
									}
									canvas.endPaint();
									canvas.flushGraphics();
								}
								canvas.endFrame();
							} while (!exit2);
							GameScreen.setSlot(0, true);
							canvas.setKeyRepeat(false);
							canvas.resetInput();

						} else {
							enterMenu(0);
							selectedIndex = popHistory();
						}
						actionID = -1;

					} else if (menuState == 5) {
						if (actionID == -2) { // exit menu
							enterMenu(0);
							selectedIndex = popHistory();
						} else if (actionID > -1) {
							pushHistory(selectedIndex);
							showHighScores(actionID);
							// Re-entering menu 5 restores its soft keys and text positions after
							// the score screen. The pop then restores the selected table.
							enterMenu(5);
							selectedIndex = popHistory();
						}
						actionID = -1;
					}
				}
				// Any value other than -1 ends the loop. 0 means start a game, using the classicMode
				// and resumeAllowed flags set above. -2 means exit and is returned as 4.
				subMenuID = actionID;
			}

			// logo animation
			--blinkCounter;
			// The logo switches between its two images every 50 frames.
			if (blinkCounter < 1) {
				blinkCounter = 50;
				blinkPhase = 1 - blinkPhase;
			}

			// painting
			if ((subMenuID == -1) && canvas.isReady()) {
				graphics.setClip(0, 0, 128, 160);
				canvas.beginPaint();
				if (blinkPhase == 0) {
					graphics.drawImage(titleImage, 14, 4, 0);
				}
				if (blinkPhase == 1) {
					graphics.drawImage(altTitleImage, 16, 13, 0);
				}
				int yPos = 46;
				for (int i = 0; i < itemCount; i++) {
					// The cursor image holds four quarters. Even rows use the left half at x 28
					// and odd rows the right half at x 31. The selected row shows the lower half.
					// The clip limits drawing to that one quarter.
					int drawX = 28 + (i % 2 == 0 ? 0 : 3);
					int drawY = selectedIndex == i ? cursorHalfHeight : 0;
					int drawX2 = i % 2 == 0 ? 0 : cursorHalfWidth;
					graphics.setClip(drawX, yPos, cursorHalfWidth, cursorHalfHeight);
					graphics.drawImage(cursorImage, drawX - drawX2, yPos - drawY, 0);
					fontRenderer.draw(graphics, itemOffsets[i], yPos + 8, currentItems[i]);
					yPos += 20;
				}
				canvas.endPaint();
				canvas.flushGraphics();
			}

			canvas.endFrame();
		} while (subMenuID == -1);
		if (subMenuID == -2) {
			subMenuID = 4;
		}
		canvas.setKeyRepeat(false);
		GameScreen.loaderThread.stop();
		return subMenuID;
	}
}
