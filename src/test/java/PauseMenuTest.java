/*
 * Drives a level-one round through its pause paths. Hiding the canvas behind another Displayable
 * must stop the spawn counter, and so must pausing the app through the emulator's MIDlet access.
 * Each time, the pause menu must come up once the game shows again. The pause menu's rows then
 * resume the round, toggle sound, quit to the main menu and exit the app.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Form;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class PauseMenuTest extends EggzTest {

    static void playLevelOne() throws Exception {
        press(FIRE);
        waitForMenu(1);
        press(FIRE);
        waitForLevelSelect(1);
        press(SOFT_LEFT);
        waitForRound();
    }

    static void waitForPauseMenu() throws Exception {
        waitFor("the pause menu", () -> !Eggz.main.running && EggGame.state == 100 && GameScreen.rightSlot == 1);
        Thread.sleep(300);
    }

    static void waitForTheRoundToStop() throws Exception {
        // Samples spawnTick twice, 300 ms apart, inside one check. The wait only passes once
        // exitRequested is set and the counter has stopped moving.
        waitFor("the round to stop", () -> {
            int tick = getInt(EggGame.class, "spawnTick");
            Thread.sleep(300);
            return Eggz.main.exitRequested && tick == getInt(EggGame.class, "spawnTick");
        });
    }

    @Test
    public void hidingAndSoftKeysPauseTheRoundAndItsMenuActs() throws Exception {
        toMainMenu();
        playLevelOne();

        // Putting a Form in front of the canvas hides it.
        Eggz.display.setCurrent(new Form("Call"));
        waitForTheRoundToStop();
        int tick = getInt(EggGame.class, "spawnTick");
        Thread.sleep(1000);
        assertEquals("no tick while hidden", tick, getInt(EggGame.class, "spawnTick"));
        Eggz.display.setCurrent(Eggz.main);
        waitForPauseMenu();

        press(UP);
        press(FIRE);
        waitForRound();
        MIDletBridge.getMIDletAccess().pauseApp();
        waitForTheRoundToStop();
        MIDletBridge.getMIDletAccess().startApp();
        waitForPauseMenu();

        press(DOWN);
        press(FIRE);
        assertEquals("sound toggled on", 1, Eggz.sound);
        press(UP);
        press(FIRE);
        waitForRound();

        press(SOFT_RIGHT);
        waitForPauseMenu();
        press(DOWN);
        press(DOWN);
        press(FIRE);
        // Soft right on the main-menu row's confirmation answers no, so the round stays paused.
        press(SOFT_RIGHT);
        Thread.sleep(300);
        assertTrue("no keeps the menu", !Eggz.main.running && EggGame.state == 100);
        press(FIRE);
        press(SOFT_LEFT);
        waitForMenu(0);
        assertEquals(106, EggGame.state);

        playLevelOne();
        press(SOFT_LEFT);
        waitForPauseMenu();
        press(DOWN);
        press(DOWN);
        press(DOWN);
        press(FIRE);
        press(SOFT_LEFT);
        // Exit clears both the tick thread and the font, and leaves the game in state 103.
        waitFor("the app to end", () -> GameScreen.tickThread == null && GameScreen.font == null);
        assertEquals(103, EggGame.state);
    }
}
