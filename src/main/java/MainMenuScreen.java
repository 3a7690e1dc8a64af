/*
 * Runs the game's front menu and returns the choice that ends it. The constructor loads the menu
 * images from the "menu" bundle, decodes fixed strings of /text.uts into glyph arrays and stores
 * everything in static fields. runMenu draws an optional splash and a pending high-score table,
 * then polls keys each frame: setScreen switches among six item lists, and a small index stack
 * restores the selection when backing out. Options, help and version viewing, high-score display
 * and the confirmation dialogs run as nested loops inside runMenu. The constructor must run before
 * runMenu, and release, which nulls the shared arrays and frees the bundle, only after it.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class MainMenuScreen {
    /**
     * Taken from Eggz.main and GameScreen.font in the constructor; release does not clear these
     * three, unlike the other fields.
     */
    private static GameScreen gameCanvas;
    private static Graphics graphics;
    private static ImageBundle menuResources;
    private static BitmapFont font;
    /**
     * Holds four quadrants of highlightHalfWidth by highlightHalfHeight: the column is picked by
     * item parity and the row by whether the item is selected.
     */
    private static Image highlightImage;
    private static Image titleImageA;
    private static Image titleImageB;
    private static Image scrollTrackImage;
    /**
     * Holds four quadrants: the left column is drawn when the list can scroll that way and the
     * right column when it cannot, the top row for the up arrow and the bottom row for the down
     * arrow.
     */
    private static Image scrollArrowImage;
    private static Image scrollThumbImage;

    /**
     * Item labels for screen 1, decoded from strings 12 and 13.
     */
    private static int[][] subMenuItems;
    /**
     * Centred x of each item of the current screen; its five slots cap every item list at five
     * entries.
     */
    private static int[] itemOffsets;

    /**
     * Saved selectedIndex values, pushed on entering a deeper screen and popped on leaving it, so
     * the cursor comes back to the item that was chosen.
     */
    private static int[] stack;
    private static int stackTop;

    /**
     * blinkPhase picks which title image is drawn; blinkCounter counts down 50 frames between
     * flips.
     */
    private static int blinkPhase;
    private static int blinkCounter;

    /**
     * Table and row whose entry blinks in showHighScores; -1 matches no table or row.
     */
    static int highScoreTable = -1;
    static int highScoreRow = -1;
    public static boolean highScoresPending = false;

    /**
     * Quadrant sizes of the highlight and arrow sheets, used both as clip sizes and as offsets
     * into the sheets.
     */
    private static int highlightHalfWidth;
    private static int highlightHalfHeight;
    private static int arrowHalfWidth;
    private static int arrowHalfHeight;
    /**
     * Track and thumb positions are fixed once in the constructor; only the thumb's y changes
     * while scrolling.
     */
    private static int scrollTrackX;
    private static int scrollTrackY;
    private static int scrollThumbX;

    /**
     * Refers to one of the item arrays below, not a copy, so the sound-label swap in
     * soundMenuItems shows at once.
     */
    private static int[][] currentItems;

    private static int itemCount;

    private static int selectedIndex;

    /**
     * Number of the screen last passed to setScreen, from 0 to 5; runMenu branches on it to
     * interpret an action.
     */
    private static int screenState;

    private static int[][] mainMenuItems;
    private static int[][] secondaryMenuItems;
    private static int[][] soundMenuItems;

    /**
     * Indexed by Eggz.sound, which the sound toggle keeps at 0 or 1: index 0 holds string 21 and
     * index 1 string 20.
     */
    private static int[][] soundStates;
    private static int[][] helpMenuItems;
    private static int[][] listItems;
    private static int[][] exitDialog;
    private static int[][] resetDialog;
    private static int[][] resetDoneDialog;
    private static int[][] newGameDialog;
    private static int[][] helpText;
    private static int[][] versionText;
    /**
     * When set, runMenu shows /splash.png once and clears it.
     */
    static boolean splashPending;

    /**
     * Fills every static field; any failure, including a missing text file, leaves the constructor
     * as the same Throwable through rethrow.
     */
    public MainMenuScreen() {
        try {
            gameCanvas = Eggz.main;
            graphics = gameCanvas.graphics;
            font = GameScreen.font;
            stack = new int[10];
            stackTop = -1;
            menuResources = new ImageBundle("menu");
            itemOffsets = new int[5];
            titleImageA = menuResources.getImage(1);
            titleImageB = menuResources.getImage(2);
            highlightImage = menuResources.getImage(3);
            highlightHalfWidth = highlightImage.getWidth() / 2;
            highlightHalfHeight = highlightImage.getHeight() / 2;
            scrollArrowImage = menuResources.getImage(4);
            arrowHalfWidth = scrollArrowImage.getWidth() / 2;
            arrowHalfHeight = scrollArrowImage.getHeight() / 2;
            scrollTrackImage = menuResources.getImage(5);
            // Centres the track in the arrow column that starts at x 151 and is arrowHalfWidth
            // wide; with an arrow half width of 10 and a track 4 wide, x is 151 + 3 = 154.
            scrollTrackX = 151 + (arrowHalfWidth - scrollTrackImage.getWidth()) / 2;
            // Centres the track vertically in the gap between the bottom of the up arrow
            // (listRowY[0] + arrowHalfHeight) and the top of the down arrow at listRowY[1].
            scrollTrackY = GameTables.listRowY[0] + arrowHalfHeight + (GameTables.listRowY[1] - GameTables.listRowY[0] - arrowHalfHeight - scrollTrackImage.getHeight()) / 2;
            scrollThumbImage = menuResources.getImage(6);
            scrollThumbX = 151 + (arrowHalfWidth - scrollThumbImage.getWidth()) / 2;
            TextFile text;
            // Every string below is read by a fixed index while the file is open, and the file is
            // closed only after the last one.
            if ((text = TextFile.open("/text.uts")) != null) {
                mainMenuItems = new int[5][];
                for (int i = 0; i < 5; i++) {
                    mainMenuItems[i] = font.decode(text.getString(i + 1));
                }
                secondaryMenuItems = new int[2][];
                for (int i = 0; i < 2; i++) {
                    secondaryMenuItems[i] = font.decode(text.getString(i + 10));
                }
                subMenuItems = new int[2][];
                for (int i = 0; i < 2; i++) {
                    subMenuItems[i] = font.decode(text.getString(i + 12));
                }
                soundStates = new int[2][];
                soundStates[0] = font.decode(text.getString(21));
                soundStates[1] = font.decode(text.getString(20));
                soundMenuItems = new int[2][];
                // The first sound item starts as the label for the current Eggz.sound;
                // setScreen(3) and the toggle refresh it.
                soundMenuItems[0] = soundStates[Eggz.sound];
                soundMenuItems[1] = font.decode(text.getString(22));
                helpMenuItems = new int[2][];
                for (int i = 0; i < 2; i++) {
                    helpMenuItems[i] = font.decode(text.getString(i + 30));
                }
                listItems = new int[3][];
                for (int i = 0; i < 3; i++) {
                    listItems[i] = font.decode(text.getString(i + 114));
                }
                // Dialog texts are wrapped to 144 pixels, while help and version texts below use
                // 127, the width of the viewer column.
                exitDialog = font.wrapLines(font.decode(text.getString(101)), 144, true);
                resetDialog = font.wrapLines(font.decode(text.getString(102)), 144, true);
                resetDoneDialog = font.wrapLines(font.decode(text.getString(103)), 144, true);
                newGameDialog = font.wrapLines(font.decode(text.getString(14)), 144, true);
                // Five strings are joined into one help text, the last four separated by CRLF,
                // before wrapping.
                helpText = font.wrapLines(font.decode(text.getString(32).concat(text.getString(130)).concat("\r\n").concat(text.getString(131)).concat("\r\n").concat(text.getString(132)).concat("\r\n").concat(text.getString(133))), 127, true);
                // The version text has its [VERSION] placeholder filled from the MIDlet-Version
                // application property.
                versionText = font.wrapLines(font.decode(GameScreen.fillTemplate(text.getString(33), "[VERSION]", Eggz.midlet.getAppProperty("MIDlet-Version"))), 127, true);
                text.close();
            } else {
                // Raised inside the try so that it leaves through the same rethrow path as any
                // other failure.
                throw new Exception("<text.uts> not exists");
            }
        } catch (Throwable thrown) {
            // rethrow always throws, so this throw statement only marks the end of the path.
            throw rethrow(thrown);
        }
    }

    /**
     * Drops the menu's images and texts and releases the bundle; runMenu can only be used again
     * after the constructor has run anew.
     */
    public static final void release() {
        stack = null;
        titleImageA = null;
        titleImageB = null;
        highlightImage = null;
        scrollArrowImage = null;
        scrollTrackImage = null;
        scrollThumbImage = null;
        mainMenuItems = null;
        secondaryMenuItems = null;
        subMenuItems = null;
        soundMenuItems = null;
        soundStates = null;
        helpMenuItems = null;
        listItems = null;
        exitDialog = null;
        resetDialog = null;
        resetDoneDialog = null;
        newGameDialog = null;
        helpText = null;
        versionText = null;
        itemOffsets = null;
        currentItems = null;
        menuResources.release();
        menuResources = null;
        System.gc();
    }

    /**
     * Pre-increments stackTop, so the first push fills slot 0.
     */
    private static void pushIndex(int index) {
        stack[++stackTop] = index;
    }

    /**
     * Returns 0 on an empty stack, which puts the cursor on the first item.
     */
    private static int popIndex() {
        if (stackTop > -1) {
            return stack[stackTop--];
        } else {
            return 0;
        }
    }

    /**
     * Selects the item array for a screen, sets the two soft-key slots, recomputes the centred x
     * of each item and puts the cursor on item 0; callers that return to a screen overwrite
     * selectedIndex with a popped value afterwards.
     */
    private static void setScreen(int screen) {
        if (screen == 0) {
            currentItems = mainMenuItems;
            GameScreen.setSlot(0, true);
            GameScreen.setSlot(1, false);
        } else if (screen == 2) {
            currentItems = secondaryMenuItems;
            GameScreen.setSlot(0, true);
            GameScreen.setSlot(1, false);
        } else if (screen == 1) {
            currentItems = subMenuItems;
            GameScreen.setSlot(0, true);
            GameScreen.setSlot(1, false);
        } else if (screen == 3) {
            // Refreshes the sound label in case Eggz.sound changed while the menu was closed.
            soundMenuItems[0] = soundStates[Eggz.sound];
            currentItems = soundMenuItems;
            // The sound screen is the only one that passes -1 to the first slot call.
            GameScreen.setSlot(-1, true);
            GameScreen.setSlot(1, false);
        } else if (screen == 4) {
            currentItems = helpMenuItems;
            GameScreen.setSlot(0, true);
            GameScreen.setSlot(1, false);
        } else if (screen == 5) {
            currentItems = listItems;
            GameScreen.setSlot(0, true);
            GameScreen.setSlot(1, false);
        }
        itemCount = currentItems.length;
        for (int i = 0; i < itemCount; i++) {
            // Centres each label on the 176-pixel width: a label 60 pixels wide starts at x 58.
            itemOffsets[i] = (176 - font.width(currentItems[i])) / 2;
        }
        selectedIndex = 0;
        screenState = screen;
    }

    /**
     * Shows the five-entry score table of one mode until the key with bit 16384 is pressed, then
     * clears input and returns.
     */
    private static void showHighScores(int slot) {
        TextFile text = TextFile.open("/text.uts");
        String defaultName = text.getString(113);
        int[][] headers = new int[2][];
        headers[0] = font.decode(text.getString(111));
        // The second header uses the same string as the list item for this slot, since
        // listItems[i] came from string i + 114.
        headers[1] = font.decode(text.getString(slot + 114));
        int[] headerX = new int[2];
        for (int h = 0; h < 2; h++) {
            headerX[h] = (176 - font.width(headers[h])) / 2;
        }

        text.close();
        String[] names = new String[5];
        int[] scores = new int[5];
        boolean loaded;
        // Each entry is a UTF name followed by an int score, in the record named by
        // GameTables.modeNames[slot].
        if (loaded = RecordStore.exists(GameTables.modeNames[slot])) {
            try {
                DataInputStream stream = new DataInputStream(RecordStore.openInput(GameTables.modeNames[slot]));
                for (int i = 0; i < 5; i++) {
                    names[i] = stream.readUTF();
                    scores[i] = stream.readInt();
                }
            } catch (Exception ex) {
                // Any read error discards the whole table, so the defaults below overwrite entries
                // that were already read.
                loaded = false;
            }
        }

        System.gc();
        if (!loaded) {
            // No stored table: fill in default entries
            for (int i = 0; i < 5; i++) {
                // Default scores fall from 50 to 10 in steps of 10, and each default name is
                // string 113 with the rank 1 to 5 appended.
                scores[i] = (5 - i) * 10;
                names[i] = defaultName.concat(" ").concat(Integer.toString(i + 1));
            }
        }

        System.gc();
        int[][] nameSprites = new int[5][];
        int[][] scoreSprites = new int[5][];
        int[] scoreX = new int[5];
        for (int i = 0; i < 5; i++) {
            nameSprites[i] = font.decode(names[i]);
            scoreSprites[i] = font.decode(Integer.toString(scores[i]));
            // Right-aligns every score so that it ends at x 160.
            scoreX[i] = 160 - font.width(scoreSprites[i]);
        }

        System.gc();
        int blink = 0;
        int rowHeight = font.lineHeight();
        // The slots are set before begin so that drawSlots shows this screen's soft keys.
        GameScreen.setSlot(1, false);
        GameScreen.setSlot(-1, true);
        gameCanvas.clearInput();
        gameCanvas.begin();
        boolean dismiss;
        // waitFrame runs after every pass, including the one that sets dismiss.
        for (dismiss = false; !dismiss; gameCanvas.waitFrame()) {
            gameCanvas.tick();
            int keyStates;
            // The dismiss key is read as a level, so holding it from an earlier screen ends the
            // view at once; clearInput before the loop is meant to prevent that.
            if (((keyStates = gameCanvas.getKeyStates()) & 16384) != 0) {
                dismiss = true;
            }
            // blink runs from 0 to 20 and wraps, 21 frames per cycle.
            if (++blink > 20) {
                blink = 0;
            }
            if (gameCanvas.isFrameDue() && !dismiss) {
                gameCanvas.drawBackground();
                int y = 16;
                for (int h = 0; h < 2; h++) {
                    font.draw(graphics, headerX[h], y, headers[h]);
                    y += rowHeight;
                }

                // Centres five rows spaced two line heights apart below the headers: with a line
                // height of 12, the headers end at y 40, the rows take 120 pixels and the first
                // row is drawn at (220 − 40 − 120) / 2 + 40 = 70.
                int rowY = (220 - y - (rowHeight * 5 << 1)) / 2 + y;
                for (int row = 0; row < 5; row++) {
                    // The newest entry of this table blinks
                    if (highScoreTable != slot || highScoreRow != row || blink <= 10) {
                        // A blinking row is left out while blink is 11 to 20, so it is hidden for
                        // 10 of every 21 frames.
                        font.draw(graphics, 16, rowY, nameSprites[row]);
                        font.draw(graphics, scoreX[row], rowY, scoreSprites[row]);
                    }

                    rowY += rowHeight << 1;
                }

                gameCanvas.drawSlots();
                gameCanvas.flushGraphics();
            }
        }

        gameCanvas.clearInput();
        System.gc();
    }

    /**
     * Returns 0 when a game is to start and 4 when leaving was confirmed or chosen; every other
     * key path keeps the loop running with result -1.
     */
    public static final int runMenu() {
        // Starts the menu music from the bundle before anything is drawn; every path out of
        // runMenu stops it.
        GameScreen.tickThread.prepare(menuResources, 7);
        GameScreen.tickThread.playSound(0, -1, Eggz.sound);
        Image splash;
        if (splashPending) {
            splashPending = false;
            splash = GameScreen.loadImage("/splash.png");
            graphics.setClip(0, 0, 176, 220);
            graphics.drawImage(splash, 0, 0, 0);
            gameCanvas.flushGraphics();
            System.gc();
            long splashStart = System.currentTimeMillis();

            boolean skipped;
            do {
                // Any key or more than 10 seconds ends the splash; nextFrame paces the wait.
                skipped = gameCanvas.getKeyStates() != 0 || System.currentTimeMillis() - splashStart > 10000L;
                GameScreen.nextFrame();
            } while (!skipped);

            gameCanvas.clearInput();
        }

        // The high-score table highScoreTable is shown before the menu whenever highScoresPending
        // is set.
        if (highScoresPending) {
            showHighScores(highScoreTable);
        }

        // Resets the stack on each entry so that a stale depth from an earlier visit cannot be
        // popped.
        stackTop = -1;
        setScreen(0);
        gameCanvas.begin();
        blinkPhase = 0;
        blinkCounter = 50;
        int result = -1;
        int lastKeys = 0;
        do {
            gameCanvas.tick();
            int keyStates = gameCanvas.getKeyStates();
            // Keys are edge-triggered: an action runs only when the key mask changes, so holding a
            // key moves the cursor once, and releasing it is a change that produces no action.
            if (lastKeys != keyStates) {
                int action = -1;
                if ((keyStates & GameCanvas.UP_PRESSED) != 0) {
                    // Cursor moves stop at the ends of the list instead of wrapping.
                    if (selectedIndex > 0) {
                        --selectedIndex;
                    }
                } else if ((keyStates & GameCanvas.DOWN_PRESSED) != 0) {
                    if (selectedIndex < itemCount - 1) {
                        ++selectedIndex;
                    }
                } else if ((keyStates & GameCanvas.FIRE_PRESSED) != 0) {
                    // On the sound screen, fire on the first item toggles sound inside the menu
                    // and restarts the music with the new flag instead of producing an action.
                    if (screenState == 3 && selectedIndex == 0) {
                        Eggz.sound = (byte) (1 - Eggz.sound);
                        soundMenuItems[0] = soundStates[Eggz.sound];
                        GameScreen.tickThread.stop();
                        GameScreen.tickThread.prepare(menuResources, 7);
                        GameScreen.tickThread.playSound(0, -1, Eggz.sound);
                    } else {
                        action = selectedIndex;
                    }
                } else if ((keyStates & 8192) != 0) {
                    if (GameScreen.leftSlot != -1) {
                        action = selectedIndex;
                    }
                } else if ((keyStates & 16384) != 0) {
                    if (GameScreen.rightSlot != -1) {
                        action = -2;
                    }
                }

                if (action != -1) {
                    if (screenState == 0) {
                        if (action == 0) {
                            // Each item from 0 to 3 opens a deeper screen and saves the cursor so
                            // that back can restore it.
                            pushIndex(selectedIndex);
                            setScreen(1);
                            action = -1;
                        } else if (action == 1) {
                            pushIndex(selectedIndex);
                            setScreen(3);
                            action = -1;
                        } else if (action == 2) {
                            pushIndex(selectedIndex);
                            setScreen(4);
                            action = -1;
                        } else if (action == 3) {
                            pushIndex(selectedIndex);
                            setScreen(5);
                            action = -1;
                        } else if (action == -2 || action == 4) {
                            GameScreen.tickThread.stop();
                            // Music is stopped for the dialog; confirming keeps -2, which ends the
                            // loop and is returned as 4, and declining restarts the music and
                            // stays in the menu.
                            action = gameCanvas.runSelection(exitDialog, false) ? -2 : -1;
                            if (action == -1) {
                                GameScreen.tickThread.prepare(menuResources, 7);
                                GameScreen.tickThread.playSound(0, -1, Eggz.sound);
                            }

                            gameCanvas.begin();
                        }
                    } else if (screenState == 1) {
                        // Back restores screen 0 first and the saved cursor second, since
                        // setScreen resets the cursor to 0.
                        if (action == -2) {
                            setScreen(0);
                            selectedIndex = popIndex();
                            action = -1;
                        } else if (action > -1) {
                            if (action == 0) {
                                // Action 0 stays 0 when no progress is saved, which ends the loop
                                // and returns 0.
                                GameScreen.classicMode = false;
                                // With no saved progress, action 0 leaves the menu at once with
                                // classicMode off. Otherwise screen 2 offers the choice.
                                if (GameScreen.hasSavedProgress) {
                                    action = -1;
                                    pushIndex(selectedIndex);
                                    setScreen(2);
                                }
                            } else {
                                pushIndex(selectedIndex);
                                // Any other item runs the options view inline; creating
                                // OptionsScreen fills the static fields read below, and they are
                                // nulled again after the loop.
                                new OptionsScreen();
                                OptionsScreen.gameCanvas.clearInput();
                                boolean apply = false;
                                OptionsScreen.gameCanvas.begin();
                                boolean done = false;
                                GameScreen.setSlot(0, true);
                                GameScreen.setSlot(1, false);
                                int optionKeys = 0;
                                do {
                                    OptionsScreen.gameCanvas.tick();
                                    int pressed;
                                    if ((pressed = OptionsScreen.gameCanvas.getKeyStates()) != optionKeys) {
                                        // Left or right flips saveData[2] between 0 and 1.
                                        if ((pressed & (GameCanvas.LEFT_PRESSED | GameCanvas.RIGHT_PRESSED)) != 0) {
                                            GameScreen.saveData[2] = 1 - GameScreen.saveData[2];
                                        }

                                        if ((pressed & GameCanvas.UP_PRESSED) != 0) {
                                            // saveData[1] is kept within 0 and saveData[0], so
                                            // saveData[0] is the highest level that can be picked.
                                            if (GameScreen.saveData[1] > 0) {
                                                GameScreen.saveData[1]--;
                                            }
                                        }

                                        if ((pressed & GameCanvas.DOWN_PRESSED) != 0) {
                                            if (GameScreen.saveData[1] < GameScreen.saveData[0]) {
                                                GameScreen.saveData[1]++;
                                            }
                                        }

                                        // Bit 16384 cancels; the confirm check comes after it, so
                                        // when both arrive in one change, confirm wins.
                                        if ((pressed & 16384) != 0) {
                                            done = true;
                                            apply = false;
                                        }

                                        // 8448 is 8192 plus FIRE_PRESSED, so either key confirms
                                        // and stores the setup through saveSetup.
                                        if ((pressed & 8448) != 0) {
                                            done = true;
                                            apply = true;
                                            GameScreen.saveSetup();
                                        }

                                        optionKeys = pressed;
                                    }

                                    // frameIndex steps through GameTables.cycleLength frames, and
                                    // cycleSteps turns it into the offset that animates the arrows
                                    // and indicators.
                                    if (++OptionsScreen.frameIndex >= GameTables.cycleLength) {
                                        OptionsScreen.frameIndex -= GameTables.cycleLength;
                                    }

                                    if (OptionsScreen.gameCanvas.isFrameDue() && !done) {
                                        OptionsScreen.gameCanvas.drawBackground();
                                        int level = GameScreen.saveData[1];
                                        // Centres a block of six text lines plus the level image
                                        // vertically; the image is placed two lines below the
                                        // label.
                                        int labelY = (220 - 6 * OptionsScreen.font.lineHeight() - OptionsScreen.labelHeights[level]) / 2;
                                        int labelX = (176 - OptionsScreen.font.width(OptionsScreen.labelSprites[GameScreen.saveData[1]])) / 2;
                                        OptionsScreen.font.draw(OptionsScreen.graphics, labelX, labelY, OptionsScreen.labelSprites[GameScreen.saveData[1]]);
                                        int imageY = labelY + (OptionsScreen.font.lineHeight() << 1);
                                        int imageX = (176 - OptionsScreen.labelWidths[GameScreen.saveData[1]]) / 2;
                                        OptionsScreen.graphics.setClip(imageX, imageY, OptionsScreen.labelWidths[GameScreen.saveData[1]], OptionsScreen.labelHeights[GameScreen.saveData[1]]);
                                        OptionsScreen.graphics.drawImage(OptionsScreen.labelImages[GameScreen.saveData[1]], imageX, imageY, 0);
                                        // The title sits two lines below the image, and the value
                                        // line directly under the title.
                                        int titleY = imageY + (OptionsScreen.labelHeights[GameScreen.saveData[1]] + 2 * OptionsScreen.font.lineHeight());
                                        int titleX = (176 - OptionsScreen.font.width(OptionsScreen.titleSprite)) / 2;
                                        OptionsScreen.font.draw(OptionsScreen.graphics, titleX, titleY, OptionsScreen.titleSprite);
                                        // The arrows are centred vertically on the two lines
                                        // holding the title and the value.
                                        int arrowY = titleY + ((OptionsScreen.font.lineHeight() << 1) - OptionsScreen.arrowHeight) / 2;
                                        int valueY = titleY + OptionsScreen.font.lineHeight();
                                        int valueX = (176 - OptionsScreen.font.width(OptionsScreen.valueSprites[GameScreen.saveData[2]])) / 2;
                                        OptionsScreen.font.draw(OptionsScreen.graphics, valueX, valueY, OptionsScreen.valueSprites[GameScreen.saveData[2]]);
                                        // The left arrow ends 22 pixels plus the animation offset
                                        // left of the value and shows the left frame of the arrow
                                        // image.
                                        int leftArrowX = valueX - GameTables.cycleSteps[OptionsScreen.frameIndex] - 22 - OptionsScreen.arrowWidth;
                                        OptionsScreen.graphics.setClip(leftArrowX, arrowY, OptionsScreen.arrowWidth, OptionsScreen.arrowHeight);
                                        OptionsScreen.graphics.drawImage(OptionsScreen.arrowImage, leftArrowX, arrowY, 0);
                                        // 176 − valueX is the right edge of the centred value: for
                                        // a value 40 wide, valueX is 68 and 176 − 68 = 108. The
                                        // right arrow starts 22 pixels plus the offset beyond it
                                        // and shows the right frame of the image, which is drawn
                                        // one arrow width to the left under the clip.
                                        int rightArrowX = 176 - valueX + GameTables.cycleSteps[OptionsScreen.frameIndex] + 22;
                                        OptionsScreen.graphics.setClip(rightArrowX, arrowY, OptionsScreen.arrowWidth, OptionsScreen.arrowHeight);
                                        OptionsScreen.graphics.drawImage(OptionsScreen.arrowImage, rightArrowX - OptionsScreen.arrowWidth, arrowY, 0);
                                        int indicatorX = (176 - OptionsScreen.indicatorWidth) / 2;
                                        // The up indicator sits 11 pixels from the top and the
                                        // down one 11 pixels from the bottom (209 = 220 − 11),
                                        // each pulled toward the centre by the animation offset
                                        // and drawn only when the level can move that way.
                                        int upY = 11 + GameTables.cycleSteps[OptionsScreen.frameIndex];
                                        if (GameScreen.saveData[1] > 0) {
                                            OptionsScreen.graphics.setClip(indicatorX, upY, OptionsScreen.indicatorWidth, OptionsScreen.indicatorHeight);
                                            OptionsScreen.graphics.drawImage(OptionsScreen.indicatorImage, indicatorX, upY, 0);
                                        }

                                        int downY = 209 - OptionsScreen.indicatorHeight - GameTables.cycleSteps[OptionsScreen.frameIndex];
                                        if (GameScreen.saveData[1] < GameScreen.saveData[0]) {
                                            OptionsScreen.graphics.setClip(indicatorX, downY, OptionsScreen.indicatorWidth, OptionsScreen.indicatorHeight);
                                            // The image is drawn one indicator height higher under
                                            // the clip, so the down indicator shows the lower
                                            // frame.
                                            OptionsScreen.graphics.drawImage(OptionsScreen.indicatorImage, indicatorX, downY - OptionsScreen.indicatorHeight, 0);
                                        }

                                        OptionsScreen.gameCanvas.drawSlots();
                                        OptionsScreen.gameCanvas.flushGraphics();
                                    }

                                    OptionsScreen.gameCanvas.waitFrame();
                                } while (!done);

                                // Both outcomes restart frame timing and drop keys still held from
                                // the options view.
                                OptionsScreen.gameCanvas.begin();
                                OptionsScreen.gameCanvas.clearInput();
                                // Confirming leaves the menu with result 0 and classicMode on.
                                // Cancelling returns to screen 1.
                                if (apply) {
                                    // Apply ends the menu with 0 and classicMode on, without
                                    // switching screens.
                                    action = 0;
                                    GameScreen.classicMode = true;
                                } else {
                                    setScreen(1);
                                    action = -1;
                                }

                                // Pops the cursor saved on entering the options view, after
                                // setScreen(1) reset it on the cancel path.
                                selectedIndex = popIndex();
                                // Drops every static the options view loaded, so the next visit
                                // needs a new OptionsScreen.
                                OptionsScreen.gameCanvas = null;
                                OptionsScreen.graphics = null;
                                OptionsScreen.font = null;
                                for (int i = 0; i < OptionsScreen.labelImages.length; i++) {
                                    OptionsScreen.labelImages[i] = null;
                                }

                                OptionsScreen.labelImages = null;
                                OptionsScreen.labelWidths = null;
                                OptionsScreen.labelHeights = null;
                                OptionsScreen.indicatorImage = null;
                                OptionsScreen.arrowImage = null;
                                OptionsScreen.labelSprites = null;
                                OptionsScreen.valueSprites = null;
                                OptionsScreen.titleSprite = null;
                                System.gc();
                                System.gc();
                            }
                        }
                    } else if (screenState == 2) {
                        // On screen 2 back returns to screen 1 and the cursor of the item that
                        // opened it.
                        if (action == -2) {
                            setScreen(1);
                            selectedIndex = popIndex();
                            action = -1;
                        } else if (action > -1) {
                            if (action == 0) {
                                // The first choice ends the menu with 0 and continueEnabled on.
                                GameScreen.continueEnabled = true;
                            } else {
                                GameScreen.continueEnabled = false;
                                // The second ends it with 0 only when newGameDialog is confirmed,
                                // with continueEnabled off; declining stays on screen 2.
                                action = gameCanvas.runSelection(newGameDialog, false) ? 0 : -1;
                            }
                        }
                    } else if (screenState == 3) {
                        if (action == 1) {
                            // Confirming deletes the stored tables of all three modes and then
                            // runs resetDoneDialog with true.
                            if (gameCanvas.runSelection(resetDialog, false)) {
                                for (int i = 0; i < 3; i++) {
                                    RecordStore.delete(GameTables.modeNames[i]);
                                }

                                // The second argument to runSelection is true only for this
                                // closing notice.
                                gameCanvas.runSelection(resetDoneDialog, true);
                            }

                            action = -1;
                        } else if (action == -2) {
                            setScreen(0);
                            selectedIndex = popIndex();
                            action = -1;
                        }
                    } else if (screenState == 4) {
                        if (action == -2) {
                            setScreen(0);
                            selectedIndex = popIndex();
                        } else {
                            // Items 0 and 1 open a scrolling viewer for the help or version text;
                            // this screen stays active behind it.
                            int[][] lines = action == 0 ? helpText : versionText;
                            int rowStep = font.lineHeight() + 2;
                            // Fits as many rows of line height plus 2 as fit in 172 pixels: with a
                            // line height of 12, 172 / 14 gives 12 rows.
                            int visibleRows = 172 / rowStep;
                            int trackRange = scrollTrackImage.getHeight() - scrollThumbImage.getHeight();
                            // maxTop is used only when the text needs scrolling, so it is at least
                            // 1 when the thumb position divides by it.
                            boolean scrollable = visibleRows < lines.length;
                            int topRow = 0;
                            int maxTop = lines.length - visibleRows;
                            int shown;
                            if (scrollable) {
                                shown = visibleRows;
                            } else {
                                shown = lines.length;
                            }

                            int[] rowX = new int[lines.length];
                            for (int i = 0; i < lines.length; i++) {
                                // Centres each line in a 127-pixel column that starts at x 24, the
                                // width the texts were wrapped to.
                                rowX[i] = 24 + (127 - font.width(lines[i])) / 2;
                            }

                            GameScreen.setSlot(-1, true);
                            gameCanvas.clearInput();
                            gameCanvas.begin();
                            boolean leave;
                            // Unlike the menu, the viewer reads key levels each frame, so holding
                            // up or down scrolls one row per frame.
                            for (leave = false; !leave; gameCanvas.waitFrame()) {
                                gameCanvas.tick();
                                int viewKeys;
                                if (((viewKeys = gameCanvas.getKeyStates()) & GameCanvas.UP_PRESSED) != 0) {
                                    if (scrollable && topRow > 0) {
                                        --topRow;
                                    }
                                } else if ((viewKeys & GameCanvas.DOWN_PRESSED) != 0) {
                                    if (scrollable && topRow < maxTop) {
                                        ++topRow;
                                    }
                                } else if ((viewKeys & 16384) != 0) {
                                    leave = true;
                                }

                                if (gameCanvas.isFrameDue()) {
                                    gameCanvas.drawBackground();

                                    for (int row = 0; row < shown; row++) {
                                        // Rows start at y 24 and show lines topRow through topRow
                                        // + shown − 1.
                                        font.draw(graphics, rowX[topRow + row], 24 + row * rowStep, lines[topRow + row]);
                                    }

                                    if (scrollable) {
                                        graphics.setClip(0, 0, 176, 220);
                                        graphics.drawImage(scrollTrackImage, scrollTrackX, scrollTrackY, 0);
                                        graphics.setClip(151, GameTables.listRowY[0], arrowHalfWidth, arrowHalfHeight);
                                        // The up arrow shows its active quadrant only when topRow
                                        // can still move up.
                                        graphics.drawImage(scrollArrowImage, 151 - (topRow > 0 ? 0 : arrowHalfWidth), GameTables.listRowY[0], 0);
                                        graphics.setClip(151, GameTables.listRowY[1], arrowHalfWidth, arrowHalfHeight);
                                        // The down arrow is clipped to start at listRowY[1] but
                                        // drawn half a quadrant higher, so its lower quadrant
                                        // shows, active only while topRow is below maxTop.
                                        graphics.drawImage(scrollArrowImage, 151 - (topRow < maxTop ? 0 : arrowHalfWidth), GameTables.listRowY[1] - arrowHalfHeight, 0);
                                        // Moves the thumb in proportion to the scroll position:
                                        // with 40 pixels of travel, topRow 3 and maxTop 6, it sits
                                        // 20 pixels below the top of the track.
                                        int thumbY = scrollTrackY + trackRange * topRow / maxTop;
                                        graphics.setClip(0, 0, 176, 220);
                                        graphics.drawImage(scrollThumbImage, scrollThumbX, thumbY, 0);
                                    }

                                    gameCanvas.drawSlots();
                                    gameCanvas.flushGraphics();
                                }
                            }

                            // Restores the slot that showing the viewer replaced.
                            GameScreen.setSlot(0, true);
                            gameCanvas.clearInput();
                            gameCanvas.begin();
                        }

                        // Every outcome on screen 4, back included, keeps the menu loop running.
                        action = -1;
                    } else if (screenState == 5) {
                        if (action == -2) {
                            setScreen(0);
                            selectedIndex = popIndex();
                        } else if (action > -1) {
                            pushIndex(selectedIndex);
                            showHighScores(action);
                            // setScreen(5) restores this screen's slots after the table view
                            // changed them, and the pop then returns the cursor to the chosen
                            // table.
                            setScreen(5);
                            selectedIndex = popIndex();
                        }

                        action = -1;
                    }
                }

                // Any value other than -1 here ends the loop after this pass.
                result = action;
                lastKeys = keyStates;
            }

            // Flips the title image every 50 frames, whether or not a key changed.
            if (--blinkCounter < 1) {
                blinkCounter = 50;
                blinkPhase = 1 - blinkPhase;
            }

            // Nothing is drawn on the pass that ends the menu, so the last menu frame stays on
            // screen.
            if (result == -1 && gameCanvas.isFrameDue()) {
                graphics.setClip(0, 0, 176, 220);
                gameCanvas.drawBackground();
                if (blinkPhase == 0) {
                    graphics.drawImage(titleImageA, 9, 8, 0);
                }

                if (blinkPhase == 1) {
                    graphics.drawImage(titleImageB, 12, 19, 0);
                }

                int itemY = 64;

                for (int index = 0; index < itemCount; index++) {
                    // Odd items are shifted 4 pixels right and use the right column of the
                    // highlight sheet; the selected item uses its lower row.
                    int itemX = 37 + (index % 2 == 0 ? 0 : 4);
                    int offsetY = selectedIndex == index ? highlightHalfHeight : 0;
                    int offsetX = index % 2 == 0 ? 0 : highlightHalfWidth;
                    graphics.setClip(itemX, itemY, highlightHalfWidth, highlightHalfHeight);
                    graphics.drawImage(highlightImage, itemX - offsetX, itemY - offsetY, 0);
                    // Labels are drawn 11 pixels below the top of their highlight, and items are
                    // spaced 28 pixels apart from y 64.
                    font.draw(graphics, itemOffsets[index], itemY + 11, currentItems[index]);
                    itemY += 28;
                }

                gameCanvas.drawSlots();
                gameCanvas.flushGraphics();
            }

            gameCanvas.waitFrame();
        } while (result == -1);

        // Confirmed exit (-2) and the fifth main item both reach the caller as 4.
        if (result == -2) {
            result = 4;
        }

        gameCanvas.clearInput();
        // Stops the menu music that runMenu started, on every exit path.
        GameScreen.tickThread.stop();
        return result;
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        // The unchecked cast lets any Throwable, checked or not, pass out of methods that declare
        // none; the method never returns normally.
        throw (T) t;
    }
}
