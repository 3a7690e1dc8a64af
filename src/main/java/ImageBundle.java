import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * A resource bundle: the folder /name/ holding one file per entry, named by its id. Entries are
 * PNG images, sprite frame data, the font's glyph sheet or sounds. What is built from an entry
 * keeps working after release().
 */
public final class ImageBundle {
    private String folder;
    private byte[][] cache = new byte[100][];

    public ImageBundle(String name) {
        folder = "/".concat(name).concat("/");
    }

    /**
     * The bytes of an entry, kept until discard or release.
     */
    public byte[] getBytes(int id) {
        if (cache[id] == null) {
            InputStream in = ImageBundle.class.getResourceAsStream(folder.concat(Integer.toString(id)));
            if (in == null) {
                throw new RuntimeException(folder.concat(Integer.toString(id)).concat(" not found"));
            }
            try {
                cache[id] = TextFile.readAll(in);
            } catch (java.io.IOException e) {
                throw new RuntimeException(e.toString());
            }
        }
        return cache[id];
    }

    public Image getImage(int id) {
        byte[] bytes = getBytes(id);
        discard(id);
        return Image.createImage(bytes, 0, bytes.length);
    }

    public void discard(int id) {
        cache[id] = null;
    }

    public void release() {
        cache = null;
    }
}
