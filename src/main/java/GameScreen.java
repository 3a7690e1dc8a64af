/*
 * Drives the whole application: the constructor loads the shared frame images, slot strip and
 * font, starts a ticker thread and restores a seven-int progress record, and run then shows an
 * opening prompt and logo and loops through the main menu until it returns 4. Each menu pass
 * builds a screen or game through its static state, runs it, releases it and calls System.gc
 * before the next. Progress goes back to the record through saveSetup before each level choice and
 * after each round. Any Throwable in run ends in an error alert whose dismissal releases
 * everything and destroys the MIDlet.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

public final class GameScreen
extends BaseScreen
implements Runnable, CommandListener {
    /**
     * Strip of seven equal-width slot frames laid side by side; drawSlots clips to one cell of it.
     */
    private Image slotSheet;
    /**
     * Width of one slot frame, the strip width divided by seven; slotHeight is the full strip
     * height.
     */
    private int   slotWidth;
    private int   slotHeight;
    /**
     * The frame images are static, so every drawBackground call reuses the ones the constructor
     * loaded; releaseResources sets them to null.
     */
    private static Image backgroundTile;
    private static Image frameTop;
    private static Image rightPanel;
    private static Image frameLeft;
    private static Image bottomBar;
    /**
     * rightPanelX right-aligns the panel on the 176-pixel-wide area and bottomBarY bottom-aligns
     * the bar on the 220-pixel height; both are set once in the constructor.
     */
    private static int rightPanelX;
    private static int bottomBarY;
    private static int backgroundTileHeight;
    /**
     * Frame index shown in the left and right slot cells, or -1 to draw nothing there;
     * runSelection and the stage sequence change them.
     */
    public  static int  leftSlot             = -1;
    public  static int  rightSlot            = -1;
    public  static BitmapFont font;
    /**
     * Read by run to choose between a classic game and the level campaign, and whether the
     * campaign resumes from saveData; nothing in this class sets them to true.
     */
    public  static boolean continueEnabled   = false;
    public  static boolean classicMode         = false;
    /**
     * True when saveData[4], the stored level index, is above zero; recomputed after every load
     * and every save.
     */
    public  static boolean hasSavedProgress  = false;
    /**
     * Seven ints kept in the record NP.SETUP: index 0 the first table entry of the current level
     * row, 1 and 2 classic-game constructor arguments, with 2 also choosing the classic high score
     * table, 3 bonusFlags, 4 the level index, 5 the score and 6 the lives.
     */
    public  static int[] saveData;
    public  static TickerThread tickThread;
    /**
     * Cleared before each campaign level; the stage sequence after a level runs only if it is true
     * once that level ends.
     */
    public  static boolean levelWon          = false;

    /**
     * Loads everything the screens share, printing free memory to the error stream before and
     * after. The bundle entries 0 to 6 are taken before the bundle is released, and System.gc
     * follows so its memory can be reclaimed before the ticker starts and the record is read.
     */
    public GameScreen() {
        System.err.println("Freemem before: " + Runtime.getRuntime().freeMemory());
        init();         // inherited BaseScreen method
        setFrameRate(15);

        ImageBundle common = new ImageBundle("common");
        this.slotSheet = common.getImage(0);
        // Example: a 140-pixel-wide strip gives slotWidth 20, so frame 3 starts at x 60 inside the
        // strip.
        this.slotWidth = this.slotSheet.getWidth() / 7;
        this.slotHeight = this.slotSheet.getHeight();
        // Both slots start hidden, even if earlier code left frames set in these statics.
        leftSlot  = -1;
        rightSlot = -1;
        backgroundTile       = common.getImage(1);
        GameScreen.backgroundTileHeight = GameScreen.backgroundTile.getHeight();
        frameTop     = common.getImage(2);
        rightPanel   = common.getImage(3);
        GameScreen.rightPanelX = 176 - GameScreen.rightPanel.getWidth();
        frameLeft    = common.getImage(4);
        bottomBar    = common.getImage(5);
        GameScreen.bottomBarY = 220  - GameScreen.bottomBar.getHeight();
        font         = BitmapFont.load(common, 6);
        common.release();
        System.gc();

        tickThread = new TickerThread();
        tickThread.start();

        GameScreen.saveData     = null;
        // Reads seven big-endian ints from the record. A short or damaged record makes readInt
        // throw, and the catch discards the partly filled array so the defaults below are used
        // instead.
        if (RecordStore.exists("NP.SETUP")) {
            try {
                DataInputStream dataInputStream = new DataInputStream(RecordStore.openInput("NP.SETUP"));
                GameScreen.saveData = new int[7];
                for (int i = 0; i < 7; ++i) {
                    GameScreen.saveData[i] = dataInputStream.readInt();
                }
            }
            catch (Exception exception) {
                GameScreen.saveData = null;
            }
            if (GameScreen.saveData != null && GameScreen.saveData.length < 7) {
                GameScreen.saveData = null;
            }
        }
        // Defaults for a first run or an unreadable record: every field zero, which leaves
        // hasSavedProgress false and starts the campaign at level index 0.
        if (GameScreen.saveData == null) {
            GameScreen.saveData = new int[7];
            GameScreen.saveData[0]               = 0;
            GameScreen.saveData[2]               = 0;
            GameScreen.saveData[1]       = 0;
            GameScreen.saveData[3] = 0;
            GameScreen.saveData[4]           = 0;
            GameScreen.saveData[6]           = 0;
            GameScreen.saveData[5]             = 0;
        }
        GameScreen.hasSavedProgress = GameScreen.saveData[4] > 0;
        System.gc();
        System.err.println("Freemem after: " + Runtime.getRuntime().freeMemory());
    }

    /**
     * Serialises saveData as seven ints into a memory buffer and passes it to RecordStore.write
     * under NP.SETUP, the same name and layout the constructor reads. saveData must hold at least
     * seven entries. Any exception, including a failed write, is swallowed, so callers cannot tell
     * whether the save happened; hasSavedProgress is still recomputed from the in-memory array.
     */
    public static final void saveSetup() {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        DataOutputStream dataOutputStream  = new DataOutputStream(byteArrayOutputStream);
        try {
            for (int i = 0; i < 7; ++i) {
                dataOutputStream.writeInt(GameScreen.saveData[i]);
            }
            RecordStore.write("NP.SETUP", byteArrayOutputStream);
        }
        catch (Exception exception) {
            // empty catch block
        }
        System.gc();
        GameScreen.hasSavedProgress = GameScreen.saveData[4] > 0;
    }

    /**
     * Reacts only to the dismiss command of the error alert that run installs with this object as
     * listener; any other command is ignored. Dismissal releases resources and destroys the
     * MIDlet.
     */
    public final void commandAction(Command command, Displayable displayable) {
        if (command == Alert.DISMISS_COMMAND) {
            this.releaseResources();
            Eggz.midlet.destroyApp(false);
        }
    }

    /**
     * Drops the references to the images, font and ticker, then runs System.gc. Call it at most
     * once per instance: font and tickThread are released and then set to null, so a second call
     * would dereference null.
     */
    private void releaseResources() {
        this.slotSheet      = null;
        backgroundTile      = null;
        frameTop            = null;
        rightPanel          = null;
        frameLeft           = null;
        bottomBar           = null;
        font.release( ); font = null;
        tickThread.release();
        tickThread          = null;
        System.gc();
    }

    /**
     * When left is true the left slot is set, otherwise the right one. -1 hides the slot.
     */
    public static void setSlot(int frame, boolean left) {
        if (left) {
            GameScreen.leftSlot = frame;
        } else {
            GameScreen.rightSlot = frame;
        }
    }

    /**
     * Draws each visible slot by clipping to a slotWidth by slotHeight cell at y 189, the left at
     * x 4 and the right at x 147, and drawing the whole strip shifted left by frame times
     * slotWidth so only the chosen frame falls inside the clip. Example: left frame 2 with
     * slotWidth 20 draws the strip at x -36, putting strip columns 40 to 59 at screen x 4 to 23.
     * The clip stays narrowed afterwards, so later drawing must set its own.
     */
    public final void drawSlots() {
        if (leftSlot != -1) {
            this.graphics.setClip(4, 189, this.slotWidth, this.slotHeight);
            this.graphics.drawImage(this.slotSheet, 4 - GameScreen.leftSlot * this.slotWidth, 189, 0);
        }
        if (rightSlot != -1) {
            this.graphics.setClip(147, 189, this.slotWidth, this.slotHeight);
            this.graphics.drawImage(this.slotSheet,   147 - GameScreen.rightSlot * this.slotWidth, 189, 0);
        }
    }

    /**
     * Resets the clip to the full 176 by 220 area and fills it by repeating backgroundTile down
     * the left edge in steps of its height; a 64-pixel tile lands at y 0, 64, 128 and 192. A tile
     * of height zero would never advance the loop. The frame pieces follow in this order, so the
     * right panel lies over the others where they overlap.
     */
    public final void drawBackground() {
        this.graphics.setClip(0, 0, 176, 220);
        for (int i = 0; i < 220; i += GameScreen.backgroundTileHeight) {
            this.graphics.drawImage(GameScreen.backgroundTile, 0, i, 0);
        }
        this.graphics.drawImage(frameLeft, 0, 0, 0);
        this.graphics.drawImage(frameTop,   0, 0, 0);
        this.graphics.drawImage(bottomBar, 0, GameScreen.bottomBarY, 0);
        this.graphics.drawImage(rightPanel, GameScreen.rightPanelX, 0, 0);
    }

    /**
     * Shows centred text lines with slot hints and blocks until a key in the accepted mask is
     * down, returning true when bit 8192 was among those keys. Its own frame loop is paced by tick
     * and waitFrame, and isFrameDue gates the drawing. The slot frames it sets last only for this
     * call: the caller's frames are saved first and put back before returning.
     */
    public final boolean runSelection(int[][] lines, boolean confirmOnly) {
        boolean result = false;
        // Bit 8192 is always accepted. Bit 16384 is also accepted only when confirmOnly is false,
        // which also shows slot frame 1 on the right. When confirmOnly is true, the right slot is
        // hidden.
        int accepted = 8192 + (!confirmOnly ? 16384 : 0);
        // Rows sit two line heights apart. top centres the block between the bottom of frameLeft
        // and the slot row at 189: with lineHeight 10, frameLeft 20 high and three lines, space is
        // 169 and top is (169 - 60 + 10) / 2 + 20 = 79.
        int rowStep = font.lineHeight() << 1;
        int space = 189 - frameLeft.getHeight();
        int top = (space - lines.length * rowStep + font.lineHeight()) / 2 + frameLeft.getHeight();
        int savedLeft = leftSlot;
        int savedRight = rightSlot;
        GameScreen.setSlot(0, true);
        GameScreen.setSlot(!confirmOnly ? 1 : -1, false);
        boolean done = false;
        // clearInput and begin run here before polling and again in the same order after the loop,
        // so both ends of the selection are bracketed alike.
        this.clearInput();
        this.begin();
        do {
            this.tick();
            int keys = this.getKeyStates();
            if ((keys & accepted) != 0) {
                // If both accepted bits are down in the same pass, bit 8192 wins and the result is
                // true.
                result = (keys & 8192) != 0;
                done = true;
            }
            // Once a key has been accepted, drawing stops, and only waitFrame runs for the last
            // pass.
            if (!done && this.isFrameDue()) {
                this.drawBackground();
                for (int i = 0; i < lines.length; ++i) {
                    int x = (176 - font.width(lines[i])) / 2;
                    font.draw(this.graphics, x, top + i * rowStep, lines[i]);
                }
                this.drawSlots();
                this.flushGraphics();
            }
            this.waitFrame();
        } while (!done);
        GameScreen.setSlot(savedLeft, true);
        GameScreen.setSlot(savedRight, false);
        this.begin();
        this.clearInput();
        return result;
    }

    /**
     * Runs the application flow to completion on the thread executing this Runnable: opening
     * prompt, logo, the menu loop until result 4, then release and destroyApp. Everything sits in
     * one try, so any Throwable stops the flow and is reported in an alert.
     */
    public final void run() {
        try {
            TextFile textFile = TextFile.open("/text.uts");
            // Only the first 100-byte chunk of /text.uts is decoded; the text is split with width
            // 144 into the lines runSelection centres.
            byte[]   bytes  = textFile.readChunk(100);
            String   text   = GameScreen.font.decode(bytes);
            int[][]  lines   = GameScreen.font.split(text, 144, true);
            textFile.close();
            // The prompt accepts both bits, so Eggz.sound becomes 1 for bit 8192 and 0 for bit
            // 16384.
            Eggz.sound = (byte)(this.runSelection(lines, false) ? 1 : 0);
            System.gc();
            MainMenuScreen.splashPending = true;
            // The logo is centred on a screen filled with 0xFEFEFE and held for three seconds; an
            // interrupted sleep just ends the wait early.
            Image logo  = this.loadImage("/rmelogo.png");
            this.graphics.setClip(0, 0, 176, 220);
            this.graphics.setColor(0xFEFEFE);
            this.graphics.fillRect(0, 0, 176, 220);
            this.graphics.drawImage(logo, (176 - logo.getWidth()) / 2, (220 - logo.getHeight()) / 2, 0);
            this.flushGraphics();
            System.gc();
            try {
                Thread.sleep(3000L);
            }
            catch (Exception exception) {
                // empty catch block
            }
            do {
                //Start menu selection
                System.err.println("MainMenu");
                // Each pass builds a fresh MainMenuScreen, runs it and releases it before acting
                // on its result.
                new MainMenuScreen( );
                int    result  = MainMenuScreen.runMenu();
                MainMenuScreen.release();
                System.gc();
                // Result 0 starts play; any other result falls through to the check at the bottom
                // of the loop.
                if (result == 0) {
                    if (GameScreen.classicMode) {
                        // In classic mode, slot 2 selects high score table 1 when it is nonzero and
                        // table 0 otherwise. A 103 result still goes through the high score check
                        // before the app exits.
                        new EggGame(GameScreen.saveData[1], GameScreen.saveData[2] + 2, 2, 1, 25, false);
                        EggGame.makeClassic();
                        EggGame.runGame();
                        if (EggGame.state == 103) {
                            result = 4;
                        }
                        int score = EggGame.score;
                        EggGame.release();
                        int  table  = GameScreen.saveData[2] != 0 ? 1 : 0;
                        // A rank other than -1 leads to name entry, and the returned row and the
                        // table are stored in MainMenuScreen statics with highScoresPending set;
                        // otherwise all three are cleared.
                        if (HighScoreScreen.findRank(table, score, false) != -1) {
                            new HighScoreScreen(table, score);
                            MainMenuScreen.highScoreRow = HighScoreScreen.runNameEntry();
                            HighScoreScreen.releaseResources();
                            System.gc();
                            MainMenuScreen.highScoreTable  = table;
                            MainMenuScreen.highScoresPending  = true;
                        } else {
                            MainMenuScreen.highScoresPending = false;
                            MainMenuScreen.highScoreTable  = -1;
                            MainMenuScreen.highScoreRow = -1;
                        }
                    } else {
                        //start a new Game
                        int level           = 0;
                        // Continuing needs both the option and a stored level above zero, and
                        // restores level, lives, score and bonusFlags from saveData; otherwise
                        // play starts at level 0 with 5 lives, score 0 and no bonus flags.
                        if (GameScreen.continueEnabled && GameScreen.hasSavedProgress) {
                            level                      = GameScreen.saveData[4];
                            EggGame.lives            = GameScreen.saveData[6];
                            EggGame.score           = GameScreen.saveData[5];
                            EggGame.bonusFlags = GameScreen.saveData[3];
                        } else {
                            EggGame.lives            = 5;
                            EggGame.score           = 0;
                            EggGame.bonusFlags = 0;
                        }
                        int[] levels = GameTables.levelData;
                        boolean skipHighScores = false;
                        do {
                            // each level takes 13 entries in the table
                            int row = level * 13;
                            // Entries 0 to 5 of the row feed the EggGame constructor, entry 5
                            // compared with 1 for its boolean, and entries 6 to 12 feed makeLevel;
                            // entry 0 is also stored in saveData[0] and saved before the select
                            // screen appears. Example: level 2 reads levels[26] to levels[38].
                            GameScreen.saveData[0] = levels[row];
                            GameScreen.saveSetup();
                            // The select screen gets the one-based level number and the current
                            // bonus flags. Choice 0 plays the level, -1 leaves, and 2, 4 or 8 runs
                            // a bonus round.
                            new LevelSelectScreen(level + 1, EggGame.bonusFlags);
                            int choice = LevelSelectScreen.runLevelSelect();
                            LevelSelectScreen.releaseResources();
                            System.gc();
                            if (choice == 0) {
                                //start new Game
                                GameScreen.levelWon = false;
                                new EggGame(levels[row], levels[row + 1], levels[row + 2], levels[row + 3], levels[row + 4], levels[row + 5] == 1);
                                EggGame.makeLevel(levels[row + 6], levels[row + 7], levels[row + 8], levels[row + 9], levels[row + 10], levels[row + 11], levels[row + 12]);
                                EggGame.runGame();
                                result = EggGame.state ;
                                // The game's background and the row's first entry are read before
                                // EggGame.release, because the stage sequence below still needs
                                // them after the game is released.
                                Image background = EggGame.background;
                                int stage = levels[row];
                                // Computed before result can be turned into 109 below, so it
                                // depends only on the game's own state and levelWon.
                                boolean showStage = result == 104 || result == 109 ? GameScreen.levelWon : false;
                                if (result == 104) {
                                    // After the tenth level the index wraps to 0 and result
                                    // becomes 109. That ends the level loop and runs the credits,
                                    // and saving index 0 clears hasSavedProgress.
                                    if (++level >= 10) {
                                        level = 0;
                                        result = 109;
                                    }
                                    GameScreen.saveData[6] = EggGame.lives;
                                    GameScreen.saveData[5] = EggGame.score;
                                    GameScreen.saveData[3] = EggGame.bonusFlags;
                                    GameScreen.saveData[4] = level;
                                }
                                // State 102 wipes the stored progress, lives included; saveSetup
                                // then sees level index 0 and clears hasSavedProgress, so
                                // continuing is no longer offered.
                                if (result == 102) {
                                    GameScreen.saveData[4] = 0;
                                    GameScreen.saveData[5] = 0;
                                    GameScreen.saveData[3] = 0;
                                    GameScreen.saveData[6] = 0;
                                }
                                // Saved after every played level whatever the outcome; only 104
                                // and 102 change the array first.
                                GameScreen.saveSetup();
                                EggGame.release();
                                System.gc();
                                // The stage sequence has two loops: a scripted animation chosen by
                                // Stage.stageIndex that ends once animating turns false, then a
                                // blinking text screen that ends on a key or a timeout. The
                                // stage's images and sprites are freed afterwards.
                                if (showStage ) {
                                    new Stage(stage, background, EggGame.score);
                                    boolean animationDone       = false;
                                    Stage.engine.clearInput();
                                    Stage.engine.begin();
                                    // During the stage only the left slot shows frame 0; the slots
                                    // are not restored afterwards and stay this way until
                                    // something else sets them.
                                    GameScreen.setSlot(-1, false);
                                    GameScreen.setSlot(0, true);
                                    do {
                                        Stage.engine.tick();
                                        boolean animating      = true;
                                        Stage.graphics.setClip(0, 0, 176, 220);
                                        Stage.graphics.drawImage(Stage.stageImage, 0, 0, 0);
                                        // Variant 0: animFrame cycles 0 to 3 on each pass and
                                        // startX moves 6 pixels right, ending past x 176. The
                                        // player and enemy sprites are drawn centred at y 87, then
                                        // one cell of spriteSheetA is clipped in at y 130.
                                        if (Stage.stageIndex == 0) {
                                            Stage.tickTimer();
                                            if (++Stage.animFrame > 3) {
                                                Stage.animFrame = 0;
                                            }
                                            Stage.startX += 6;
                                            if (Stage.startX > 176) {
                                                animating = false;
                                            }
                                            int x = (176 - Stage.playerSprite.getWidth(0)) / 2;
                                            Stage.playerSprite.draw(Stage.graphics, 0, 0, Stage.toggle, x, 87);
                                            Stage.enemySprite.draw(Stage.graphics, 0, 0, Stage.toggle, x, 87);
                                            Stage.graphics.setClip(Stage.startX, 130, Stage.frameWidth, Stage.frameHeight);
                                            Stage.graphics.drawImage(Stage.spriteSheetA, Stage.startX - Stage.animFrame * Stage.frameWidth, 130, 0);
                                        } else if (Stage.stageIndex == 1) {
                                            // Variant 1: animFrame advances only every second
                                            // pass, counted in resetTick, while startX moves 4
                                            // pixels per pass; the cell is clipped at y 26 and
                                            // spriteSheetB is centred at y 87 after it.
                                            if (++Stage.resetTick >= 2) {
                                                if (++Stage.animFrame > 3) {
                                                    Stage.animFrame = 0;
                                                }
                                                Stage.resetTick = 0;
                                            }
                                            Stage.startX += 4;
                                            if (Stage.startX > 176) {
                                                animating = false;
                                            }
                                            Stage.graphics.setClip(Stage.startX, 26, Stage.frameWidth, Stage.frameHeight);
                                            Stage.graphics.drawImage(Stage.spriteSheetA, Stage.startX - Stage.animFrame * Stage.frameWidth, 26, 0);
                                            Stage.graphics.setClip(0, 0, 176, 220);
                                            int x = (176 - Stage.spriteSheetB.getWidth()) / 2;
                                           Stage.graphics.drawImage(Stage.spriteSheetB, x, 87, 0);
                                        } else if (Stage.stageIndex == 2) {
                                            // Variant 2 runs five steps in stepCount: slide right
                                            // 3 per pass (the += 2 plus the ++) until startX
                                            // reaches 0, open the body frames one every third
                                            // pass, bounce, close them one every third pass, then
                                            // slide left 10 per pass until startX is below minus
                                            // the sprite width, which ends it.
                                            if (Stage.stepCount == 0) {
                                                Stage.startX += 2;
                                                if (++Stage.startX >= 0) {
                                                    ++Stage.stepCount;
                                                }
                                            } else if (Stage.stepCount == 1) {
                                                // Reaching the last frame turns the count around:
                                                // offset becomes -1 and animFrame steps back one to
                                                // begin the bounce.
                                                if (++Stage.resetTick >= 3) {
                                                    Stage.resetTick = 0;
                                                    if (++Stage.animFrame >= Stage.bodySprite.getFrameCount(0) - 1) {
                                                        ++Stage.stepCount;
                                                        Stage.offset = -1;
                                                        --Stage.animFrame;
                                                    }
                                                }
                                            } else if (Stage.stepCount == 2) {
                                                // Every third pass animFrame moves by offset;
                                                // reaching the last frame or frame 4 or lower
                                                // reverses offset and undoes that move. resetTick
                                                // runs from 0 to 30, so the bounce lasts 31 passes.
                                                if (Stage.resetTick % 3 == 0 && ((Stage.animFrame += Stage.offset) >= Stage.bodySprite.getFrameCount(0) - 1 || Stage.animFrame <= 4)) {
                                                    Stage.offset = -Stage.offset;
                                                    Stage.animFrame += Stage.offset;
                                                }
                                                if (++Stage.resetTick > 30) {
                                                    ++Stage.stepCount;
                                                    Stage.resetTick = 0;
                                                }
                                            } else if (Stage.stepCount == 3) {
                                                // Counts animFrame down every third pass; dropping
                                                // below 1 moves on to the slide-out step.
                                                if (++Stage.resetTick >= 3) {
                                                    Stage.resetTick = 0;
                                                    if (--Stage.animFrame < 1) {
                                                        ++Stage.stepCount;
                                                    }
                                                }
                                            } else if (Stage.stepCount == 4 && (Stage.startX -= 10) < -Stage.bodySprite.getWidth( 0)) {
                                                animating = false;
                                            }
                                           // Frame 0 of bodySprite is drawn first and animFrame
                                           // over it, both at y 10.
                                           Stage.bodySprite.draw(Stage.graphics, 0, 0, 0, Stage.startX, 10);
                                           Stage.bodySprite.draw(Stage.graphics, 0, 0, Stage.animFrame, Stage.startX, 10);
                                            Stage.graphics.setClip(0, 0, 176, 220);
                                            int x = (176 - Stage.spriteSheetB.getWidth()) / 2;
                                          Stage.graphics.drawImage(Stage.spriteSheetB, x, 87, 0);
                                        } else if (Stage.stageIndex == 3) {
                                            // Variant 3: phase is the cell's y. Leaving 26..49
                                            // toggles animFrame between 0 and 1 and restarts the
                                            // sweep, frame 0 moving up 3 per pass from 49 and
                                            // frame 1 down 6 per pass from 26. Example: from 26
                                            // with offset 6 the cell visits 32, 38, 44 and 50, and
                                            // 50 switches to frame 0 at 49.
                                            if ((Stage.phase += Stage.offset) < 26 || Stage.phase > 49) {
                                                if ((Stage.animFrame = 1 - Stage.animFrame) == 0) {
                                                    Stage.offset = -3;
                                                    Stage.phase = 49;
                                                } else {
                                                    Stage.offset = 6;
                                                    Stage.phase = 26;
                                                }
                                            }
                                            // startX advances 5 per pass and ends the variant past
                                            // x 176; spriteSheetC is drawn full screen over the
                                            // moving cell, then spriteSheetB centred at y 87.
                                            Stage.startX += 5;
                                            if (Stage.startX > 176) {
                                                animating = false;
                                            }
                                            Stage.graphics.setClip(Stage.startX, Stage.phase, Stage.frameWidth, Stage.frameHeight);
                                            Stage.graphics.drawImage(Stage.spriteSheetA, Stage.startX - Stage.animFrame * Stage.frameWidth, Stage.phase, 0);
                                            Stage.graphics.setClip(0, 0, 176, 220);
                                            Stage.graphics.drawImage(Stage.spriteSheetC, 0, 0, 0);
                                            int x = (176 - Stage.spriteSheetB.getWidth()) / 2;
                                            Stage.graphics.drawImage(Stage.spriteSheetB, x, 87, 0);
                                        } else if (Stage.stageIndex == 4) {
                                            // Variant 4 chains five steps through separate if
                                            // statements, so a step that finishes runs straight
                                            // into the next one in the same pass. Step 0 walks
                                            // animFrame 0 to 3, frames 1 and 3 staying seven
                                            // passes and the others three, and each completed walk
                                            // moves startX 28 pixels and increments offset; once
                                            // offset reaches 2 the walk stops at frame 4.
                                            if (Stage.stepCount == 0) {
                                                if (Stage.resetTick > 0) {
                                                    --Stage.resetTick;
                                                } else {
                                                    if (++Stage.animFrame == 3 || Stage.animFrame == 1) {
                                                        Stage.resetTick = 6;
                                                    } else {
                                                        Stage.resetTick = 2;
                                                    }
                                                    if (Stage.animFrame > 3) {
                                                        Stage.startX += 28;
                                                        if (++Stage.offset >= 2) {
                                                            ++Stage.stepCount;
                                                            Stage.resetTick = 0;
                                                        } else {
                                                            Stage.animFrame = 0;
                                                        }
                                                    }
                                                }
                                            }
                                            // Step 1 advances animFrame every tenth pass until it
                                            // reaches 6; step 2 then waits 4 passes.
                                            if (Stage.stepCount == 1) {
                                                if (++Stage.resetTick >= 10) {
                                                    Stage.resetTick = 0;
                                                    if (++Stage.animFrame >= 6) {
                                                        ++Stage.stepCount;
                                                    }
                                                }
                                            }
                                            if (Stage.stepCount == 2) {
                                                if (++Stage.resetTick >= 4) {
                                                    ++Stage.stepCount;
                                                    Stage.resetTick = 0;
                                                }
                                            }
                                            // Step 3 waits 8 passes while the screen is filled
                                            // with 0xFEFEFE. At its end the enemy and player
                                            // sprites are released and itemSprite takes the
                                            // player's place, so enemySprite is not drawn from
                                            // step 4 on and is null-checked in the text loop.
                                            if (Stage.stepCount == 3) {
                                                if (++Stage.resetTick >= 8) {
                                                    ++Stage.stepCount;
                                                    Stage.resetTick = 0;
                                                    Stage.animFrame = 0;
                                                    Stage.enemySprite.release();
                                                    Stage.enemySprite = null;
                                                    Stage.playerSprite.release();
                                                    Stage.playerSprite = null;
                                                    Stage.playerSprite = Stage.itemSprite;
                                                    Stage.itemSprite = null;
                                                }
                                            }
                                            // Step 4 repeats the walk with shorter holds, four
                                            // passes on frames 1 and 3 and three on the others,
                                            // moving 28 pixels per cycle until startX passes 176.
                                            if (Stage.stepCount == 4) {
                                                if (Stage.resetTick > 0) {
                                                    --Stage.resetTick;
                                                } else {
                                                    if (++Stage.animFrame == 3 || Stage.animFrame == 1) {
                                                        Stage.resetTick = 3;
                                                    } else {
                                                        Stage.resetTick = 2;
                                                    }
                                                    if (Stage.animFrame > 3) {
                                                        Stage.animFrame = 0;
                                                        if ((Stage.startX += 28) > 176) {
                                                            animating = false;
                                                        }
                                                    }
                                                }
                                            }
                                            Stage.tickTimer();
                                            if (Stage.stepCount == 3) {
                                                Stage.graphics.setClip(0, 0, 176, 220);
                                                Stage.graphics.setColor(0xFEFEFE);
                                                Stage.graphics.fillRect(0, 0, 176, 220);
                                            } else {
                                                int x = (176 - Stage.playerSprite.getWidth(0)) / 2;
                                                Stage.playerSprite.draw(Stage.graphics, 0, 0, Stage.toggle, x, 87);
                                                if (Stage.stepCount < 4) {
                                                    Stage.enemySprite.draw(Stage.graphics, 0, 0, Stage.toggle, x, 87);
                                                }
                                                Stage.bodySprite.draw(Stage.graphics, 0, 0, Stage.animFrame, Stage.startX, 132);
                                            }
                                        }
                                        Stage.engine.flushGraphics ();
                                        if (!animating) {
                                            animationDone = true;
                                        }
                                        Stage.engine.waitFrame();
                                    } while (!animationDone);
                                    // Each pass redraws the stage image and sprites and shows
                                    // Stage.layout from y 46, one line height apart, only while
                                    // state % 20 is 11 to 19, which gives the blink.
                                    boolean textDone = false;
                                    do {
                                        Stage.engine.tick();
                                        Stage.tickTimer();
                                        Stage.graphics.setClip(0, 0, 176, 220);
                                        Stage.graphics.drawImage(Stage.stageImage, 0, 0, 0);
                                        int x = (176 - Stage.playerSprite.getWidth(0)) / 2;
                                        Stage.playerSprite.draw(Stage.graphics, 0, 0, Stage.toggle, x, 87);
                                        if (Stage.enemySprite != null) {
                                           Stage.enemySprite.draw(Stage.graphics, 0, 0, Stage.toggle, x, 87);
                                        }
                                        // blink the text
                                        if (Stage.state % 20 > 10) {
                                            int lineY = 46;
                                            for (int i = 0; i < Stage.layout.length; ++i) {
                                                int lineX = (176 - Stage.font.width(Stage.layout[i])) / 2;
                                                Stage.font.draw(Stage.graphics, lineX, lineY, Stage.layout[i]);
                                                lineY += Stage.font.lineHeight();
                                            }
                                        }
                                        Stage.engine.drawSlots();
                                        Stage.engine.flushGraphics ();
                                        // Ends on any key or once state passes 150; while a key is
                                        // down state is not incremented, because the && stops at
                                        // its first test.
                                        if (!(Stage.engine.getKeyStates() == 0 && ++Stage.state <=  150)) {
                                            textDone = true;
                                        }
                                        Stage.engine.waitFrame();
                                    } while (!textDone);
                                    Stage.engine.clearInput();
                                    // Which sheet to free depends on the variant: 0, 1 and 3 used
                                    // spriteSheetA, 2 and 4 used bodySprite. Variant 4 already
                                    // released enemySprite in its step 3, so it is skipped here.
                                    if (Stage.stageIndex == 0 || Stage.stageIndex == 1 || Stage.stageIndex == 3) {
                                        Stage.spriteSheetA = null;
                                    } else if (Stage.stageIndex == 2 || Stage.stageIndex == 4) {
                                        Stage.bodySprite.release();
                                        Stage.bodySprite = null;
                                    }
                                    Stage.spriteSheetB  = null;
                                    Stage.layout     = null;
                                    Stage.playerSprite.release();
                                    Stage.playerSprite    = null;
                                    if (Stage.stageIndex != 4) {
                                        Stage.enemySprite.release();
                                        Stage.enemySprite  = null;
                                    }
                                    Stage.spriteSheetC  = null;
                                    System.gc();
                                }
                                System.gc();
                                // A level that ended in 103 maps to 4, which ends the level loop
                                // and then the menu loop, with high scores skipped.
                                if (result == 103) {
                                    result = 4;
                                    skipHighScores = true;
                                }
                            } else if (choice == -1) {
                                // Leaving the select screen ends the level loop without credits or
                                // high scores, and the menu shows again.
                                result = -1;
                                skipHighScores = true;
                            } else if (choice == 2 || choice == 4 || choice == 8) {
                                // The bonus round takes the first entry of the previous level's
                                // row, or of the current row at level 0, with the current row's
                                // second entry. Example: level 3 uses levels[26] and levels[40];
                                // level 0 uses levels[0] and levels[1].
                                int previousRow;
                                if ((previousRow = row - 13) < 0) {
                                    previousRow += 13;
                                }
                                new EggGame(levels[previousRow], levels[row + 1], 3, 3, 15, true);
                                EggGame.makeGame(choice);
                                EggGame.runGame();
                                int roundResult = EggGame.state;
                                // Subtract only when the bit is set, so the other bits of
                                // bonusFlags are never changed. The bit is cleared whatever the
                                // outcome of the game.
                                if ((EggGame.bonusFlags & choice) != 0) {
                                    EggGame.bonusFlags -= choice;
                                }
                                 GameScreen.saveData[3]  = EggGame.bonusFlags;
                                GameScreen.saveSetup();
                                // A bonus round ending in 103 quits like a level; any other
                                // outcome sets 104, so the level loop shows the select screen of
                                // the same level again, level unchanged.
                                result = roundResult == 103 ? 4 : 104;
                                if (roundResult == 103) {
                                    skipHighScores = true;
                                }
                                EggGame.release();
                                System.gc();
                            }
                        } while (result == 104);
                        // The credits scroll 2 pixels up per pass until a key among the bits of
                        // 24832, which include both selection bits, is down or the text has moved
                        // past its total height.
                        if (result == 109) {
                            new AboutScreen();
                            AboutScreen.engine.clearInput();
                            AboutScreen.engine.begin();
                            boolean done       = false;
                            int lineCount = AboutScreen.lines.length;
                            do {
                                AboutScreen.engine.tick();
                                AboutScreen.scrollY -= 2;
                                if ((AboutScreen.engine.getKeyStates() & 24832) != 0) {
                                    done = true;
                                }
                                if (AboutScreen.scrollY < -AboutScreen.totalHeight ) {
                                     done = true;
                                }
                                if (AboutScreen.engine.isFrameDue() && !done) {
                                    AboutScreen.engine.drawBackground();
                                    int y = AboutScreen.scrollY;
                                    for (int i = 0; i < lineCount; ++i) {
                                        // only draw lines that are on screen
                                        if (y > -AboutScreen.fontHeight && y < 220) {
                                            // Each line is drawn at its own x offset from
                                            // lineOffsets.
                                            AboutScreen.textRenderer.draw(AboutScreen.graphics, AboutScreen.lineOffsets[i], y, AboutScreen.lines[i]);
                                        }
                                        y += AboutScreen.fontHeight;
                                    }
                                    AboutScreen.engine.flushGraphics();
                                }
                                AboutScreen.engine.waitFrame();
                            } while (!done);
                            // Dropping the AboutScreen statics lets System.gc reclaim its text and
                            // renderer before the menu shows again.
                            AboutScreen.engine.clearInput();
                            AboutScreen.engine           = null;
                            AboutScreen.graphics         = null;
                            AboutScreen.textRenderer = null;
                            AboutScreen.lines             = null;
                            AboutScreen.lineOffsets    = null;
                            System.gc();
                            System.gc();
                        }
                        // The main game uses high score table 2. skipHighScores skips the check
                        // after an exit or a cancel.
                        if (!skipHighScores && HighScoreScreen.findRank(2, EggGame.score, false) != -1) {
                            new HighScoreScreen(2, EggGame.score);
                            MainMenuScreen.highScoreRow = HighScoreScreen.runNameEntry();
                            HighScoreScreen.releaseResources();
                            System.gc();
                            MainMenuScreen.highScoreTable  = 2;
                            MainMenuScreen.highScoresPending  = true;
                        } else {
                            MainMenuScreen.highScoresPending = false;
                            MainMenuScreen.highScoreTable  = -1;
                            MainMenuScreen.highScoreRow = -1;
                        }
                    }
                }
                // Only 4 ends the application; every other result, such as -1 from the level
                // select, 102 or 109, shows the menu again.
                if (result == 4) break;
            } while (true);
            this.releaseResources();
            Eggz.midlet.destroyApp(false);

        }
        catch (Throwable caught) {
            caught.printStackTrace();
            // The alert lists the exception class and message with total and free memory; FOREVER
            // keeps it up until dismissed, which reaches commandAction and exits the application.
            Alert alert = new Alert("Error", "Class: " + caught.getClass().getName() + "\nMsg: " + caught.getMessage() + "\nTotalMem: " + Runtime.getRuntime().totalMemory() + "\nFreeMem: " + Runtime.getRuntime().freeMemory(), null, AlertType.ERROR);
            alert.setTimeout(Alert.FOREVER);
            alert.setCommandListener(this);
            Eggz.display.setCurrent(alert);
        }
    }
}
