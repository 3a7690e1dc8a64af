import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;

import javax.microedition.lcdui.Image;

import org.microemu.DisplayAccess;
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
    // The colour of the placeholder font's glyphs.
    static final int GLYPH = 0xF0F0F0;

    interface Condition {
        boolean holds() throws Exception;
    }

    /**
     * Starts the MIDlet and waits for its first screen, the sound question.
     */
    static void startGame() throws Exception {
        Headless.main(new String[] {"--appclassloader", "system", "--propertiesjad", "target/Eggz.jad", "Eggz"});
        waitFor("the sound question", () -> Eggz.main != null && GameScreen.leftSlot == 0 && GameScreen.rightSlot == 1);
    }

    /**
     * Answers the sound question with no, skips the splash and waits for the main menu.
     */
    static void toMainMenu() throws Exception {
        startGame();
        press(SOFT_RIGHT);
        waitFor("the splash", () -> GameScreen.saveData != null && !MainMenuScreen.splashPending && get(MainMenuScreen.class, "menuResources") != null);
        Thread.sleep(300);
        press(FIRE);
        waitForMenu(0);
    }

    static void waitForMenu(int screen) throws Exception {
        waitFor("menu screen " + screen, () -> get(MainMenuScreen.class, "currentItems") != null && getInt(MainMenuScreen.class, "screenState") == screen);
        Thread.sleep(300);
    }

    // From the main menu, continues a saved story game at a level index and waits for its level select.
    static void continueAt(int level, int bonusBits, int score, int lives) throws Exception {
        waitForMenu(0);
        GameScreen.saveData[3] = bonusBits;
        GameScreen.saveData[4] = level;
        GameScreen.saveData[5] = score;
        GameScreen.saveData[6] = lives;
        GameScreen.hasSavedProgress = true;
        press(FIRE);
        waitForMenu(1);
        press(FIRE);
        waitForMenu(2);
        press(FIRE);
        waitForLevelSelect(level + 1);
    }

    // Waits for the level select of level n (1-based), shown by its title.
    static void waitForLevelSelect(int n) throws Exception {
        waitFor("level select of level " + n, () -> Arrays.equals((int[]) get(LevelSelectScreen.class, "titleLines"), GameScreen.font.decode("Level " + n)));
        Thread.sleep(300);
    }

    // Waits until a round plays: EggGame's loop runs in state 100.
    static void waitForRound() throws Exception {
        waitFor("a round in play", () -> Eggz.main.running && EggGame.state == 100);
    }

    // The setup as the NP.SETUP record store holds it.
    static int[] storedSetup() throws Exception {
        javax.microedition.rms.RecordStore store = javax.microedition.rms.RecordStore.openRecordStore("NP.SETUP", false);
        byte[] bytes = store.getRecord(store.enumerateRecords(null, null, false).nextRecordId());
        store.closeRecordStore();
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes));
        int[] setup = new int[(bytes.length + 3) / 4];
        for (int i = 0; i < setup.length; i++) {
            setup[i] = in.readInt();
        }
        return setup;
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
        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        display.keyPressed(keyCode);
        Thread.sleep(150);
        display.keyReleased(keyCode);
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

    static void set(Class owner, String name, Object value) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    static int getInt(Class owner, String name) throws Exception {
        return ((Integer) get(owner, name)).intValue();
    }

    static Image screen() throws Exception {
        Field field = javax.microedition.lcdui.game.GameCanvas.class.getDeclaredField("offscreenBuffer");
        field.setAccessible(true);
        return (Image) field.get(Eggz.main);
    }

    /**
     * The colour of a pixel of the screen's back buffer.
     */
    static int pixel(int x, int y) throws Exception {
        int[] rgb = new int[1];
        screen().getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }

    /**
     * The text that crosses pixel row y, as the placeholder font draws it (each glyph a plain box,
     * 6 px apart): '#' a glyph, ' ' a space, '|' a wider gap.
     */
    static String text(int y) throws Exception {
        int[] rgb = new int[177];
        screen().getRGB(rgb, 1, 176, 0, y, 176, 1);
        StringBuilder text = new StringBuilder();
        int last = -1;
        for (int x = 1; x < rgb.length; x++) {
            if ((rgb[x] & 0xFFFFFF) == GLYPH && (rgb[x - 1] & 0xFFFFFF) != GLYPH) {
                if (last >= 0 && x - last > 6) {
                    text.append(x - last > 12 ? '|' : ' ');
                }
                text.append('#');
                last = x;
            }
        }
        return text.toString();
    }

    /**
     * Writes a high-score table record store: name, score, name, score...
     */
    static void storeTable(String store, Object... entries) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        for (int i = 0; i < entries.length; i += 2) {
            out.writeUTF((String) entries[i]);
            out.writeInt(((Integer) entries[i + 1]).intValue());
        }
        javax.microedition.rms.RecordStore rms = javax.microedition.rms.RecordStore.openRecordStore(store, true);
        rms.addRecord(bytes.toByteArray(), 0, bytes.size());
        rms.closeRecordStore();
    }

    /**
     * A stored high-score table as "name score|name score|...".
     */
    static String readTable(String store) throws Exception {
        javax.microedition.rms.RecordStore rms = javax.microedition.rms.RecordStore.openRecordStore(store, false);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(rms.enumerateRecords(null, null, false).nextRecord()));
        rms.closeRecordStore();
        StringBuilder table = new StringBuilder();
        for (int i = 0; i < 5; i++) {
            table.append(i > 0 ? "|" : "").append(in.readUTF()).append(' ').append(in.readInt());
        }
        return table.toString();
    }
}
