import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: it creates the one GameScreen, shows it and runs its run() on a thread of its own.
 */
public final class Eggz extends MIDlet {
    static Eggz midlet;
    static Display display;
    static GameScreen main;
    // 1 plays sound, 0 is silent; it also indexes the sound labels.
    static byte sound;

    protected void startApp() {
        if (midlet != this) {
            midlet = this;
            display = Display.getDisplay(this);
            main = new GameScreen();
            display.setCurrent(main);
            new Thread(main).start();
        } else {
            // Resumed after pauseApp: a round paused by it may go on to its pause menu.
            main.exitRequested = false;
        }
    }

    protected void pauseApp() {
        if (main != null && main.running) {
            main.exitRequested = true;
        }
    }

    public void destroyApp(boolean unconditional) {
        notifyDestroyed();
    }
}
