/*
 * Sets up a stage scene: the constructor loads that stage's images and sprites from the "game"
 * bundle into static fields, resets the blink state and builds the wrapped scene text. Every field
 * is static, so each new GameScene overwrites what the previous one stored. Sprites and images are
 * all taken from the bundle before it is released. Each updateBlink call counts the blink timer
 * down by one and flips blinkState when it runs out.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScene {

    static GameScreen game;
    static Graphics graphics;
    static BitmapFont renderer;
    static Image titleImage;
    static Image mainImage;
    static Image secondImage;
    static Image thirdImage;
    static Sprite baseSprite;
    static Sprite modeSprite;
    static Sprite stageSprite;
    static Sprite overlaySprite;
    static int stageType;
    static int frameW;
    static int frameH;
    static int scrollX;
    static int goalX;
    static int progress;
    static int cursorAnchor;
    static int cursorSlot;
    static int moveDir;
    /**
     * Reset to 0 in the constructor, so the first updateBlink call drops it to -1 and flips
     * blinkState from 0 to 1 at once.
     */
    private static int blinkTimer;
    static int blinkState;
    static int draggingDir;
    /**
     * Output of renderer.wrapLines for the scene text, wrapped to a width of 120.
     */
    static int[][] wrappedLines;

    /**
     * type must be 0 to 4, or the STAGE_ENEMY lookups throw. A score of -1 leaves the score lines
     * out of the text.
     */
    public GameScene(int type, Image title, int score) {
        game = Eggz.main;
        graphics = game.graphics;
        renderer = GameScreen.font;
        titleImage = title;
        ImageBundle bank = new ImageBundle("game");
        baseSprite = new Sprite(bank, 31, 30);
        modeSprite = new Sprite(bank, SpriteTables.STAGE_ENEMY_IMAGE_IDS[type], SpriteTables.STAGE_ENEMY_FRAME_IDS[type]);
        blinkState = 0;
        blinkTimer = 0;
        draggingDir = 0;
        stageType = type;
        // A type outside 0 to 4 has already thrown at the table lookup above, so this chain needs
        // no final else.
        if (type == 0) {
            mainImage = bank.getImage(87);
            // Four equal frames sit side by side in the image, so a 64-pixel-wide image gives
            // frameW 16 and scrollX starts at -16.
            frameW = mainImage.getWidth() / 4;
            frameH = mainImage.getHeight();
            scrollX = -frameW;
            progress = 0;
        } else if (type == 1) {
            mainImage = bank.getImage(88);
            secondImage = bank.getImage(89);
            frameW = mainImage.getWidth() / 4;
            frameH = mainImage.getHeight();
            scrollX = -frameW;
            progress = 0;
            cursorSlot = 0;
        } else if (type == 2) {
            stageSprite = new Sprite(bank, 90, 91);
            secondImage = bank.getImage(92);
            scrollX = -stageSprite.getWidth(0);
            // Rounds scrollX down to an even number. A sprite 25 wide gives -25, and -25 % 2 is -1
            // in Java, so the loop runs once to -26.
            while ((scrollX % 2) != 0) {
                scrollX--;
            }
            progress = 0;
            cursorSlot = 0;
        } else if (type == 3) {
            thirdImage = bank.getImage(93);
            mainImage = bank.getImage(94);
            secondImage = bank.getImage(95);
            // Type 3 uses two frames per image, not four.
            frameW = mainImage.getWidth() / 2;
            frameH = mainImage.getHeight();
            scrollX = -frameW;
            goalX = 38;
            moveDir = -3;
            progress = 0;
        } else if (type == 4) {
            overlaySprite = new Sprite(bank, 29, 28);
            stageSprite = new Sprite(bank, 96, 97);
            scrollX = -27;
            cursorAnchor = 0;
            progress = 0;
            moveDir = 0;
        }
        // Runs only after every getImage and Sprite construction above, since the bank is not read
        // again.
        bank.release();
        System.gc();
        TextFile text = TextFile.open("/text.uts");
        String content = text.getString(41);
        if (score != -1) {
            // Appends string 94, the score and string 95 to string 41, with a blank line between
            // each part.
            content = content.concat("\r\n\r\n").concat(text.getString(94)).concat("\r\n\r\n").concat(Integer.toString(score)).concat("\r\n\r\n").concat(text.getString(95));
        }
        // The text is decoded before wrapping, and the file is closed only after its three strings
        // have been read.
        wrappedLines = renderer.wrapLines(renderer.decode(content), 120, true);
        text.close();
        System.gc();
    }

    // Flips blinkState when the timer runs out: state 1 lasts a random while, state 0 five ticks.
    static final void updateBlink() {
        blinkTimer--;
        if (blinkTimer < 1) {
            if (blinkState == 0) {
                blinkTimer = 15 + game.random(45);
            } else {
                blinkTimer = 5;
            }
            blinkState = 1 - blinkState;
        }
    }
}
