/*
 * Lets the player pick the first item or one of up to three bonus items enabled in a bit mask. The
 * constructor turns bonusFlags into a list of items, each with a centered label and a return
 * value, and lays out a title banner, the items and a hint line around one background image.
 * runLevelSelect then loops over input and drawing until an item is confirmed or the help view
 * asks to leave, and returns the result. State is held in static fields, so the constructor must
 * run first, and releaseResources clears it afterwards.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class LevelSelectScreen {

    // ========== SHARED REFERENCES ==========

    private static GameScreen mainCanvas;
    private static Graphics graphics;
    private static BitmapFont textRenderer;

    // ========== IMAGES ==========

    private static Image background;
    private static Image cursorImage;

    // ========== LAYOUT GEOMETRY ==========

    private static int backgroundX, backgroundY;
    private static int titleHeight;
    private static int cursorWidth;
    private static int cursorHeight;
    private static int lineHeight;
    private static int cursorYOffset;

    // ========== LEVEL AND BONUS ROUND ITEMS ==========

    private static int[][] itemLabels;
    private static int[] itemX;
    private static int[] itemWidth;
    private static int[] itemValues;
    private static int itemCount;
    private static int selected;

    // ========== TEXT LAYOUT ==========

    private static int[] titleLines;
    private static int[] hintLines;

    private static int titleX, titleY;
    private static int hintX, hintY;

    // ========== ANIMATION ==========

    private static int blinkTick = 0;

    // ========== HELP TEXT ==========

    private static int[][] helpLines;

    // ========== CONSTRUCTOR ==========

    public LevelSelectScreen(int level, int bonusFlags) {
        mainCanvas = Eggz.main;
        graphics = mainCanvas.graphics;

        textRenderer = GameScreen.font;
        lineHeight = textRenderer.lineHeight();

        // count the bonus rounds open in the bit mask

        itemCount = 1;
        // Counting starts from 1 for the first item, which is always present; with the bits for
        // bonus rounds 0 and 2 set, itemCount ends at 3.
        int bonus = 0;
        while (bonus < 3) {
            if ((bonusFlags & GameTables.bonusBits[bonus]) != 0) {
                itemCount++;
            }
            bonus++;
        }

        itemLabels = new int[itemCount][];
        itemX = new int[itemCount];
        itemWidth = new int[itemCount];
        itemValues = new int[itemCount];

        // load display title and instructions

        TextFile textFile = TextFile.open("/text.uts");
        // The title is string 85 followed by a space and the level number.
        titleLines = textRenderer.decode(textFile.getString(85).concat(" ").concat(Integer.toString(level)));
        hintLines = textRenderer.decode(textFile.getString(84));

        // load the item labels and center them horizontally

        int itemIndex = 0;
        int option = 0;
        do {
            // Option 0 is always listed; option n is listed only when bonus bit n-1 is set. In the
            // example above, the items use strings 80, 81 and 83 and return 0, bonusBits[0] and
            // bonusBits[2].
            if (option == 0 || (bonusFlags & GameTables.bonusBits[option - 1]) != 0) {
                itemLabels[itemIndex] = textRenderer.decode(textFile.getString(80 + option));
                itemWidth[itemIndex] = textRenderer.width(itemLabels[itemIndex]);
                itemX[itemIndex] = (176 - itemWidth[itemIndex]) / 2;
                // The first option returns 0. The others return their bonus bit.
                itemValues[itemIndex] = (option == 0) ? 0 : GameTables.bonusBits[option - 1];
                itemIndex++;
            }
            option++;
        } while (option < 4);

        // Help text is wrapped to 144 pixels and handed to the canvas's selection view from the
        // loop.
        helpLines = textRenderer.wrapLines(textRenderer.decode(textFile.getString(53)), 144, true);

        textFile.close();
        System.gc();

        // calculate layout geometry

        int verticalLines = (itemCount > 1) ? itemCount + 3 + 3 : 2;

        ImageBundle imageBundle = new ImageBundle("game");
        background = imageBundle.getImage(9);
        titleHeight = background.getHeight();
        backgroundX = (176 - background.getWidth()) / 2;
        // Vertically centers the banner plus verticalLines + 3 text lines within 220 pixels.
        // verticalLines counts the items plus six spacing lines, or is 2 when only the first item
        // exists. With 3 items (9 lines), 12-pixel lines and a 30-pixel banner, backgroundY = (220
        // - 30 - 144) / 2 = 23.
        backgroundY = (220 - titleHeight - lineHeight * (verticalLines + 3)) / 2;


        // extract cursor animation frame dimensions

        cursorImage = imageBundle.getImage(49);
        // The cursor image is a sheet of 8 columns by 3 rows; one cell gives the frame size, and
        // only the top row is ever drawn.
        cursorWidth = cursorImage.getWidth() / 8;
        cursorHeight = cursorImage.getHeight() / 3;

        // calculate text anchor positions from geometry

        titleX = (176 - textRenderer.width(titleLines)) / 2;
        titleY = backgroundY + (titleHeight - lineHeight) / 2;

        hintX = (176 - textRenderer.width(hintLines)) / 2;
        // The hint sits 5 lines below the banner, inside the gap the loop leaves between the first
        // item and the bonus items.
        hintY = backgroundY + titleHeight + 5 * lineHeight;

        // Centers a cursor frame vertically on a text line; the value is negative when the frame
        // is taller than a line.
        cursorYOffset = (lineHeight - cursorHeight) / 2;

        imageBundle.release();
        System.gc();

        GameScreen.setSlot(0, true);
        GameScreen.setSlot(1, false);
    }

    // ========== RESOURCE MANAGEMENT ==========

    public static final void releaseResources() {
        // Clears every reference built by the constructor so the images and text can be collected;
        // the screen must be constructed again before it is run.
        mainCanvas = null;
        graphics = null;
        textRenderer = null;
        hintLines = null;
        titleLines = null;
        helpLines = null;
        itemLabels = null;
        itemX = null;
        itemWidth = null;
        itemValues = null;
        background = null;
        cursorImage = null;
        System.gc();
    }

    // ========== LEVEL SELECT (public API) ==========

    public static final int runLevelSelect() {
        mainCanvas.clearInput();

        // Selection always restarts at the first item.
        selected = 0;
        int choice = -1;

        boolean finished = false;
        mainCanvas.begin();

        int previousInputState = 0;

        do {
            mainCanvas.tick();

            int inputState;
            // Keys act only when the key state changes, so a held key moves the selection one
            // step.
            if ((inputState = mainCanvas.getKeyStates()) != previousInputState) {
                // Movement stops at either end of the list; it does not wrap around.
                if ((inputState & GameCanvas.UP_PRESSED) != 0 && selected > 0) {
                    selected--;
                }

                if ((inputState & GameCanvas.DOWN_PRESSED) != 0 && selected < itemCount - 1) {
                    selected++;
                }

                // Any bit of mask 8448 confirms the highlighted item and returns its value.
                if ((inputState & 8448) != 0) {
                    choice = itemValues[selected];
                    finished = true;
                }

                // If the help view returns true, exits with -1 and no choice.
                if ((inputState & 16384) != 0) {
                    if (mainCanvas.runSelection(helpLines, false)) {
                        choice = -1;
                        finished = true;
                    }
                }

                previousInputState = inputState;
            }

            // advance blink animation (0–15 range, drives cursor frame selection)

            if (++blinkTick >= 16) blinkTick -= 16;

            // Drawing happens only on due frames, but blinkTick advances on every iteration, so
            // the blink speed follows the loop rate.
            if (mainCanvas.isFrameDue() && finished == false) {
                int index, leftFrame, rightFrame;

                mainCanvas.drawBackground();
                graphics.setClip(0, 0, 176, 220);
                graphics.drawImage(background, backgroundX, backgroundY, 0);
                textRenderer.draw(graphics, titleX, titleY, titleLines);

                int y = backgroundY + titleHeight + lineHeight;

                for (index = 0; index < itemCount; index++) {
                    textRenderer.draw(graphics, itemX[index], y, itemLabels[index]);

                    if (index == selected) {
                        // Each cursor stays one frame width clear of the label: the left one
                        // starts two widths before itemX, and the right one starts one width past
                        // the label's end.
                        int leftCursorX = itemX[index] - (cursorWidth << 1);
                        int rightCursorX = itemX[index] + itemWidth[index] + cursorWidth;
                        int cursorY = y + cursorYOffset;

                        // The left frame runs from 0 to 7 as blinkTick rises, while the right
                        // frame runs the other way, shifted by one. At blinkTick 0, left is 0 and
                        // right is 7 + 1, wrapped to 0; at blinkTick 5, left is 2 and right is 5 +
                        // 1 = 6.
                        leftFrame = blinkTick / 2;
                        rightFrame = (15 - blinkTick) / 2;

                        if (++rightFrame >= 8) rightFrame -= 8;

                        // Clips to one frame cell and draws the sheet shifted left by frame times
                        // cursorWidth, so only that frame shows.
                        graphics.setClip(leftCursorX, cursorY, cursorWidth, cursorHeight);
                        graphics.drawImage(cursorImage, leftCursorX - leftFrame * cursorWidth, cursorY, 0);

                        graphics.setClip(rightCursorX, cursorY, cursorWidth, cursorHeight);
                        graphics.drawImage(cursorImage, rightCursorX - rightFrame * cursorWidth, cursorY, 0);
                    }

                    // After the first item, a five-line gap opens, which the hint text fills; the
                    // bonus items follow below it.
                    if (index == 0) y += lineHeight * 5;

                    y += lineHeight;
                }


                // The hint is drawn only when at least one bonus item is listed.
                if (itemCount > 1) {
                    textRenderer.draw(graphics, hintX, hintY, hintLines);
                }

                mainCanvas.drawSlots();
                mainCanvas.flushGraphics();
            }

            mainCanvas.waitFrame();
        } while ( !finished);

        mainCanvas.begin();
        mainCanvas.clearInput();

        // Returns 0, one bonus bit, or -1 when left through help.
        return choice;
    }
}
