import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An animated picture: an image entry cut into equal frames, and a frame-data entry holding the
 * frame width and height as two numbers in text. Each row of the image is an animation and each
 * column a frame of it.
 */
public final class Sprite {
    private Image image;
    private int frameWidth;
    private int frameHeight;

    public Sprite(ImageBundle bundle, int imageId, int dataId) {
        image = bundle.getImage(imageId);
        String data = new String(bundle.getBytes(dataId)).trim();
        int space = data.indexOf(' ');
        frameWidth = Integer.parseInt(data.substring(0, space).trim());
        frameHeight = Integer.parseInt(data.substring(space + 1).trim());
    }

    /**
     * Draws frame `frame` of animation `anim` with its top-left at (x, y).
     */
    public void draw(Graphics g, int unused, int anim, int frame, int x, int y) {
        g.setClip(x, y, frameWidth, frameHeight);
        g.drawImage(image, x - frame * frameWidth, y - anim * frameHeight, 0);
    }

    public int getWidth(int anim) {
        return frameWidth;
    }

    public int getHeight(int anim) {
        return frameHeight;
    }

    public int getFrameCount(int anim) {
        return image.getWidth() / frameWidth;
    }

    public void release() {
        image = null;
    }
}
