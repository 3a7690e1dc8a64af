import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * The full-screen canvas every screen draws on, through the single GameScreen. It keeps the frame
 * clock (begin, tick, isFrameDue, waitFrame) and the key state: the GameCanvas bits plus 8192 for
 * the left soft key, 16384 for the right one and 32768 for a keypad key, whose code is lastKey.
 */
public abstract class BaseScreen extends GameCanvas {
    public Graphics graphics;
    public int lastKey;
    // True while a round plays: hiding the app then asks the round to pause.
    public boolean running;
    public volatile boolean exitRequested;

    private final Object keyLock = new Object();
    private int keysDown;
    private int keysPressed;
    private int keysIgnored;
    private Random randomGenerator;
    private int period = 66;
    private long nextTick;

    protected BaseScreen() {
        super(false);
    }

    public void init() {
        setFullScreenMode(true);
        graphics = getGraphics();
        randomGenerator = new Random();
        clearInput();
    }

    public void setFrameRate(int fps) {
        period = 1000 / fps;
    }

    /**
     * Clears the input. Keys still held stay ignored until released, so the key that closed one
     * screen does not act on the next. It does not touch running.
     */
    public void clearInput() {
        // The first call drops the latched presses; the second gives the keys still held.
        super.getKeyStates();
        synchronized (keyLock) {
            keysIgnored = keysDown | super.getKeyStates();
            keysPressed = 0;
            lastKey = 0;
        }
    }

    public void begin() {
        nextTick = System.currentTimeMillis();
    }

    public void tick() {
        nextTick += period;
    }

    // A pass that is already behind its tick is not drawn.
    public boolean isFrameDue() {
        return System.currentTimeMillis() < nextTick;
    }

    public void waitFrame() {
        long wait = nextTick - System.currentTimeMillis();
        if (wait < -5 * period) {
            nextTick -= wait;
        }
        try {
            Thread.sleep(wait > 0 ? wait : 1);
        } catch (InterruptedException e) {
        }
    }

    public int getKeyStates() {
        int states = super.getKeyStates();
        synchronized (keyLock) {
            int shown = (states | keysDown | keysPressed) & ~keysIgnored;
            // A GameCanvas key stays ignored until GameCanvas no longer reports it.
            keysIgnored &= states | 8192 | 16384 | 32768;
            keysPressed = 0;
            states = shown;
        }
        return states;
    }

    public int random(int n) {
        return randomGenerator.nextInt(n);
    }

    public static Image loadImage(String path) {
        try {
            return Image.createImage(path);
        } catch (java.io.IOException e) {
            throw new RuntimeException(path);
        }
    }

    // A short wait inside a loop that another thread ends.
    public static void nextFrame() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
        }
    }

    public static String fillTemplate(String text, String tag, String value) {
        int at = text.indexOf(tag);
        if (at < 0) {
            return text;
        }
        return text.substring(0, at).concat(value == null ? "" : value).concat(text.substring(at + tag.length()));
    }

    // The bits that GameCanvas does not keep: the soft keys and the keypad keys.
    private int keyBits(int keyCode) {
        if (keyCode == -6) {
            return 8192;
        }
        if (keyCode == -7) {
            return 16384;
        }
        return keyCode > 0 ? 32768 : 0;
    }

    protected void keyPressed(int keyCode) {
        int bits = keyBits(keyCode);
        synchronized (keyLock) {
            keysDown |= bits;
            keysPressed |= bits;
            lastKey = keyCode;
        }
    }

    protected void keyReleased(int keyCode) {
        int bits = keyBits(keyCode);
        synchronized (keyLock) {
            keysDown &= ~bits;
            keysIgnored &= ~bits;
        }
    }

    protected void hideNotify() {
        if (running) {
            exitRequested = true;
        }
    }

    protected void showNotify() {
        exitRequested = false;
    }
}
