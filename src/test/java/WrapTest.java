import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Checks the font's split, which wraps a string to a pixel width and returns each line as an int
 * array of characters. It runs against short cases and against one string of the text file.
 */
public class WrapTest extends EggzTest {

    // The lines as text, joined with '|'.
    static String wrap(String text, int width) {
        int[][] lines = GameScreen.font.split(text, width, true);
        StringBuilder joined = new StringBuilder();
        for (int i = 0; i < lines.length; i++) {
            joined.append(i > 0 ? "|" : "");
            for (int j = 0; j < lines[i].length; j++) {
                joined.append((char) lines[i][j]);
            }
        }
        return joined.toString();
    }

    @Test
    public void breaksAtLineBreaksAndSpacesAndCutsLongWords() throws Exception {
        startGame();
        // The glyphs are 6 px wide.
        assertEquals("AB|CD", wrap("AB\r\nCD", 144));
        assertEquals("A||B", wrap("A\r\n\r\nB", 144));
        // At 6 px a glyph, AAA BBB is 7 glyphs or 42 px, so it fits on one line at 42 but not at
        // 41.
        assertEquals("AAA BBB|CCC", wrap("AAA BBB CCC", 42));
        assertEquals("AAA|BBB|CCC", wrap("AAA BBB CCC", 41));
        // A word wider than the line, such as CDEFGH at 24 px or four glyphs, is cut after four
        // glyphs.
        assertEquals("AB|CDEF|GH", wrap("AB CDEFGH", 24));
        assertEquals("ABCD|EFGH|IJ", wrap("ABCDEFGHIJ", 24));
        // Every line of string 32 of the text file must measure no more than 127 px.
        int[][] lines = GameScreen.font.split(TextFile.open("/text.uts").getString(32), 127, true);
        for (int i = 0; i < lines.length; i++) {
            assertTrue("line " + i, GameScreen.font.width(lines[i]) <= 127);
        }
    }
}
