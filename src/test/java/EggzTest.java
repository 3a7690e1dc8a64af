import java.lang.reflect.Field;

import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts Eggz as the emulator does, with no window and a memory record store, and drives it with
 * key presses. Each test class runs in a JVM of its own.
 */
public abstract class EggzTest {
    static final int SOFT_LEFT = -6;
    static final int SOFT_RIGHT = -7;
    static final int FIRE = -5;
    static final int UP = -1;
    static final int DOWN = -2;
    static final int LEFT = -3;
    static final int RIGHT = -4;

    static final long LIMIT = 60000;

    interface Condition {
        boolean holds() throws Exception;
    }

    /**
     * Starts the MIDlet and waits for its first screen, the sound question.
     */
    static void startGame() throws Exception {
        Headless.main(new String[] {"--appclassloader", "system", "--propertiesjad", "target/Eggz.jad", "Eggz"});
        waitFor("the sound question", new Condition() {
            public boolean holds() {
                return Eggz.main != null && GameScreen.leftSlot == 0 && GameScreen.rightSlot == 1;
            }
        });
    }

    /**
     * Answers the sound question with no, skips the splash and waits for the main menu.
     */
    static void toMainMenu() throws Exception {
        startGame();
        press(SOFT_RIGHT);
        waitFor("the splash", new Condition() {
            public boolean holds() throws Exception {
                return GameScreen.saveData != null && !MainMenuScreen.splashPending && get(MainMenuScreen.class, "menuResources") != null;
            }
        });
        Thread.sleep(300);
        press(FIRE);
        waitForMenu(0);
    }

    static void waitForMenu(final int screen) throws Exception {
        waitFor("menu screen " + screen, new Condition() {
            public boolean holds() throws Exception {
                return get(MainMenuScreen.class, "currentItems") != null
                        && ((Integer) get(MainMenuScreen.class, "screenState")).intValue() == screen;
            }
        });
        Thread.sleep(300);
    }

    static void waitFor(String what, Condition condition) throws Exception {
        long end = System.currentTimeMillis() + LIMIT;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    /**
     * Presses and releases a key through the emulator's display, as the phone's keypad does.
     */
    static void press(int keyCode) throws Exception {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(keyCode);
        Thread.sleep(150);
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(keyCode);
        Thread.sleep(250);
    }

    static Object get(Class owner, String name) throws Exception {
        return get(owner, null, name);
    }

    static Object get(Class owner, Object instance, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(instance);
    }

    static int getInt(Class owner, String name) throws Exception {
        return ((Integer) get(owner, name)).intValue();
    }

    /**
     * The colour of a pixel of the screen's back buffer.
     */
    static int pixel(int x, int y) throws Exception {
        Field field = javax.microedition.lcdui.game.GameCanvas.class.getDeclaredField("offscreenBuffer");
        field.setAccessible(true);
        int[] rgb = new int[1];
        ((Image) field.get(Eggz.main)).getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }
}
