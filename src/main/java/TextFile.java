import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * The string table /text.uts: UTF-8 text, one entry per line, the line number being the index. A
 * '|' in an entry stands for a line break ("\r\n").
 */
public final class TextFile {
    private byte[] data;
    private int[] lineStarts;

    /**
     * Returns null when the file is missing.
     */
    public static TextFile open(String path) {
        InputStream in = TextFile.class.getResourceAsStream(path);
        if (in == null) {
            return null;
        }
        try {
            return new TextFile(readAll(in));
        } catch (java.io.IOException e) {
            return null;
        }
    }

    // Reads a stream to its end and closes it.
    static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    private TextFile(byte[] bytes) {
        data = bytes;
        int count = 1;
        for (int i = 0; i < data.length; i++) {
            if (data[i] == '\n') {
                count++;
            }
        }
        lineStarts = new int[count + 1];
        count = 1;
        for (int i = 0; i < data.length; i++) {
            if (data[i] == '\n') {
                lineStarts[count++] = i + 1;
            }
        }
        lineStarts[count] = data.length + 1;
    }

    /**
     * The raw UTF-8 bytes of an entry, with its line breaks.
     */
    public byte[] readChunk(int index) {
        if (index + 1 >= lineStarts.length) {
            return new byte[0];
        }
        int start = lineStarts[index];
        int end = lineStarts[index + 1] - 1;
        if (end > start && data[end - 1] == '\r') {
            end--;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = start; i < end; i++) {
            if (data[i] == '|') {
                out.write('\r');
                out.write('\n');
            } else {
                out.write(data[i]);
            }
        }
        return out.toByteArray();
    }

    public String getString(int index) {
        try {
            return new String(readChunk(index), "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            return new String(readChunk(index));
        }
    }

    public void close() {
        data = null;
        lineStarts = null;
    }
}
