import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The bitmap font. Its bundle entry is a glyph sheet of 16 columns by 6 rows of equal cells, for
 * the characters 32 to 127 in order. A glyph is a character code; CR and LF stay in a glyph
 * string as line breaks and draw nothing. Characters outside the sheet draw as '?'.
 */
public final class BitmapFont {
    private Image sheet;
    private int cellWidth;
    private int cellHeight;

    public static BitmapFont load(ImageBundle bundle, int id) {
        BitmapFont font = new BitmapFont();
        font.sheet = bundle.getImage(id);
        font.cellWidth = font.sheet.getWidth() / 16;
        font.cellHeight = font.sheet.getHeight() / 6;
        return font;
    }

    public void release() {
        sheet = null;
    }

    public String decode(byte[] bytes) {
        try {
            return new String(bytes, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            return new String(bytes);
        }
    }

    public int[] decode(String text) {
        int[] glyphs = new int[text.length()];
        for (int i = 0; i < glyphs.length; i++) {
            glyphs[i] = text.charAt(i);
        }
        return glyphs;
    }

    public int[][] split(String text, int width, boolean wordWrap) {
        return wrapLines(decode(text), width, wordWrap);
    }

    /**
     * Breaks a glyph string into lines no wider than width: at each LF, and at the last space that
     * fits. A word wider than the line is cut. Blank lines are kept.
     */
    public int[][] wrapLines(int[] glyphs, int width, boolean wordWrap) {
        int[][] lines = new int[glyphs.length + 1][];
        int count = 0;
        int start = 0;
        while (start <= glyphs.length) {
            int end = start;
            int lineWidth = 0;
            int lastSpace = -1;
            while (end < glyphs.length && glyphs[end] != '\n') {
                int w = glyphWidth(glyphs[end]);
                if (lineWidth + w > width && end > start) {
                    break;
                }
                if (glyphs[end] == ' ') {
                    lastSpace = end;
                }
                lineWidth += w;
                end++;
            }
            int next = end + 1;
            if (end < glyphs.length && glyphs[end] != '\n' && glyphs[end] != ' ') {
                if (lastSpace > start && wordWrap) {
                    end = lastSpace;
                    next = end + 1;
                } else {
                    next = end;
                }
            }
            // A line broken at a space: the next one starts after the spaces.
            while (end < glyphs.length && glyphs[end] == ' ' && next < glyphs.length && glyphs[next] == ' ') {
                next++;
            }
            int stop = end;
            while (stop > start && (glyphs[stop - 1] == '\r' || glyphs[stop - 1] == ' ')) {
                stop--;
            }
            lines[count] = new int[stop - start];
            System.arraycopy(glyphs, start, lines[count++], 0, stop - start);
            start = next;
        }
        int[][] result = new int[count][];
        System.arraycopy(lines, 0, result, 0, count);
        return result;
    }

    private int glyphWidth(int glyph) {
        return glyph == '\r' || glyph == '\n' ? 0 : cellWidth;
    }

    public int width(int[] glyphs) {
        int w = 0;
        for (int i = 0; i < glyphs.length; i++) {
            w += glyphWidth(glyphs[i]);
        }
        return w;
    }

    public int lineHeight() {
        return cellHeight;
    }

    /**
     * Draws one line with its top-left at (x, y), setting its own clip for each glyph.
     */
    public void draw(Graphics g, int x, int y, int[] glyphs) {
        for (int i = 0; i < glyphs.length; i++) {
            draw(g, x, y, glyphs[i]);
            x += glyphWidth(glyphs[i]);
        }
    }

    public void draw(Graphics g, int x, int y, int glyph) {
        if (glyph == '\r' || glyph == '\n') {
            return;
        }
        int cell = glyph >= 32 && glyph < 128 ? glyph - 32 : '?' - 32;
        g.setClip(x, y, cellWidth, cellHeight);
        g.drawImage(sheet, x - cell % 16 * cellWidth, y - cell / 16 * cellHeight, 0);
    }
}
