import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The classic game's options: the skin (its name and picture) and the number of chutes. The
 * screen's loop runs in MainMenuScreen over these fields.
 */
public final class OptionsScreen {
    static GameScreen gameCanvas;
    static Graphics graphics;
    static BitmapFont font;
    static int frameIndex;

    static int[][] labelSprites;
    static Image[] labelImages;
    static int[] labelWidths;
    static int[] labelHeights;
    static int[] titleSprite;
    static int[][] valueSprites;

    // Two frames side by side: the left arrow, then the right one.
    static Image arrowImage;
    static int arrowWidth;
    static int arrowHeight;
    // Two frames stacked: the up marker, then the down one.
    static Image indicatorImage;
    static int indicatorWidth;
    static int indicatorHeight;

    public OptionsScreen() {
        gameCanvas = Eggz.main;
        graphics = gameCanvas.graphics;
        font = GameScreen.font;
        frameIndex = 0;

        TextFile text = TextFile.open("/text.uts");
        ImageBundle game = new ImageBundle("game");
        labelSprites = new int[5][];
        labelImages = new Image[5];
        labelWidths = new int[5];
        labelHeights = new int[5];
        for (int i = 0; i < 5; i++) {
            labelSprites[i] = font.decode(text.getString(120 + i));
            // The skin's chute hen: the top-left frame of its 3 x 2 sheet.
            labelImages[i] = game.getImage(GameTables.avatarImage[i]);
            labelWidths[i] = labelImages[i].getWidth() / 3;
            labelHeights[i] = labelImages[i].getHeight() / 2;
        }
        game.release();
        titleSprite = font.decode(text.getString(125));
        valueSprites = new int[2][];
        valueSprites[0] = font.decode(text.getString(126));
        valueSprites[1] = font.decode(text.getString(127));
        text.close();

        ImageBundle menu = new ImageBundle("menu");
        arrowImage = menu.getImage(8);
        arrowWidth = arrowImage.getWidth() / 2;
        arrowHeight = arrowImage.getHeight();
        // The scroll arrows' sheet: its first column holds the up and down arrows.
        indicatorImage = menu.getImage(4);
        indicatorWidth = indicatorImage.getWidth() / 2;
        indicatorHeight = indicatorImage.getHeight() / 2;
        menu.release();
    }
}
