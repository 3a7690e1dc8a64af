/*
 * Sets up the shared state for one stage screen. The constructor loads the player and enemy
 * sprites and then the images for the chosen stage from the "game" bundle, and it sets a negative
 * start x equal to the stage's frame or sprite width. It then builds a wrapped text layout that
 * can include a score. Every field is static, so each new Stage overwrites what an earlier one
 * set, and tickTimer works on those same shared fields.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Stage {

    static GameScreen engine;
    static Graphics graphics;
    static BitmapFont font;
    static Image stageImage;
    static Image spriteSheetA;
    static Image spriteSheetB;
    static Image spriteSheetC;
    static Sprite bodySprite;
    static Sprite playerSprite;
    static Sprite enemySprite;
    static Sprite itemSprite;
    static int stageIndex;
    static int frameWidth;
    static int frameHeight;
    static int startX;
    static int phase;
    static int animFrame;
    static int stepCount;
    static int resetTick;
    static int offset;
    /**
     * Ticks left before toggle flips; only the constructor and tickTimer change it.
     */
    private static int toggleTimer;
    static int toggle;
    static int state;
    static int[][] layout;

    /**
     * A score of -1 leaves the score lines out of the text.
     */
    public Stage(int selectedStage, Image image, int score) {
        engine = Eggz.main;
        graphics = engine.graphics;
        font = GameScreen.font;
        stageImage = image;
        ImageBundle bundle = new ImageBundle("game");
        playerSprite = new Sprite(bundle, 31, 30);
        enemySprite = new Sprite(bundle, GameTables.stageEnemyImageIds[selectedStage], GameTables.stageEnemyFrameIds[selectedStage]);
        toggle = 0;
        toggleTimer = 0;
        state = 0;
        // The assignment sits inside the first test, so stageIndex is stored whichever branch
        // runs.
        if ((stageIndex = selectedStage) == 0) {
            spriteSheetA = bundle.getImage(87);
            // The sheet holds four frames side by side, so a 128-wide image gives a frameWidth of
            // 32 and a startX of -32.
            frameWidth = spriteSheetA.getWidth() / 4;
            frameHeight = spriteSheetA.getHeight();
            startX = -frameWidth;
            animFrame = 0;
        } else if (selectedStage == 1) {
            spriteSheetA = bundle.getImage(88);
            spriteSheetB = bundle.getImage(89);
            frameWidth = spriteSheetA.getWidth() / 4;
            frameHeight = spriteSheetA.getHeight();
            startX = -frameWidth;
            animFrame = 0;
            resetTick = 0;
        } else if (selectedStage == 2) {
            bodySprite = new Sprite(bundle, 90, 91);
            spriteSheetB = bundle.getImage(92);
            startX = -bodySprite.getWidth(0);

            // Start position must be even
            while(startX % 2 != 0) {
                --startX;
            }

            animFrame = 0;
            resetTick = 0;
        } else if (selectedStage == 3) {
            spriteSheetC = bundle.getImage(93);
            spriteSheetA = bundle.getImage(94);
            spriteSheetB = bundle.getImage(95);
            frameWidth = spriteSheetA.getWidth() / 2;
            frameHeight = spriteSheetA.getHeight();
            startX = -frameWidth;
            phase = 49;
            offset = -3;
            animFrame = 0;
        } else if (selectedStage == 4) {
            itemSprite = new Sprite(bundle, 29, 28);
            bodySprite = new Sprite(bundle, 96, 97);
            // Uses a fixed -35 here rather than a sprite width.
            startX = -35;
            animFrame = stepCount = 0;
            offset = 0;
        }

        // The release comes after every branch has taken its images and sprites.
        bundle.release();
        System.gc();
        TextFile file = TextFile.open("/text.uts");
        String txt = file.getString(41);
        if (score != -1) {
            // The order is string 41, string 94, the score, then string 95, with CRLF written
            // twice between each pair to leave a blank line.
            txt = txt.concat("\r\n\r\n").concat(file.getString(94)).concat("\r\n\r\n").concat(Integer.toString(score)).concat("\r\n\r\n").concat(file.getString(95));
        }

        // layout holds the decoded text wrapped at width 144.
        layout = font.wrapLines(font.decode(txt), 144, true);
        file.close();
        System.gc();
    }

    // Flips toggle, alternating a long random wait with a short one
    static final void tickTimer() {
        // The constructor leaves the timer at 0, so the first call drops it to -1, sets a wait of
        // 15 plus random(45) and flips toggle to 1. toggle then stays 1 for that wait and 0 for
        // the next 5 calls.
        --toggleTimer;
        if (toggleTimer < 1) {
            if (toggle == 0) {
                toggleTimer = 15 + engine.random(45);
            } else {
                toggleTimer = 5;
            }

            toggle = 1 - toggle;
        }
    }
}
