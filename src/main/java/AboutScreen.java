/*
 * Prepares the about text for display: it loads one string, replaces its [VERSION] placeholder
 * with the MIDlet-Version property, wraps it to 127 pixels, centers each wrapped line within 176
 * pixels and records the block height and a starting scroll offset in static fields.
 */
import javax.microedition.lcdui.Graphics;

public final class AboutScreen {

    // ========== SHARED REFERENCES ==========

    static GameScreen engine;
    static Graphics graphics;
    static BitmapFont textRenderer;

    // ========== TEXT LAYOUT ==========

    static int[][] lines;
    static int[] lineOffsets;

    static int scrollY;
    static int fontHeight;
    static int totalHeight;

    public AboutScreen() {
        engine = Eggz.main;
        graphics = engine.graphics;

        textRenderer = GameScreen.font;
        fontHeight = textRenderer.lineHeight();

        TextFile textFile = TextFile.open("/text.uts");
        String visitWebsite = textFile.getString(33);
        visitWebsite = GameScreen.fillTemplate( visitWebsite, "[VERSION]", Eggz.midlet.getAppProperty("MIDlet-Version") );
        lines = textRenderer.wrapLines(textRenderer.decode(visitWebsite),
                                      127, true);
        textFile.close();

        // Block height in pixels; for example, 9 wrapped lines with a 12-pixel font give 108.
        totalHeight = lines.length * fontHeight;

        // center each wrapped line horizontally
        lineOffsets = new int[lines.length];
        for (int lineIndex = 0; lineIndex < lines.length; lineIndex++) {
            lineOffsets[lineIndex] = (176 - textRenderer.width(lines[lineIndex])) / 2;
        }

        scrollY = 220;
    }
}
