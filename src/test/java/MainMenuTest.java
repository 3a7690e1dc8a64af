import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class MainMenuTest extends EggzTest {

    static void waitForRow(int row) throws Exception {
        waitFor("row " + row, () -> getInt(MainMenuScreen.class, "selectedIndex") == row);
    }

    // The exit question, "Do you want to exit the / game?", on the dialog's first row.
    static void waitForExitQuestion() throws Exception {
        waitFor("the exit question", () -> text(96).equals("## ### #### ## #### ###"));
    }

    @Test
    public void navigateAndExit() throws Exception {
        toMainMenu();
        press(DOWN);
        press(DOWN);
        waitForRow(2);
        press(UP);
        waitForRow(1);
        press(FIRE);
        waitForMenu(3);
        press(SOFT_RIGHT);
        waitForMenu(0);
        assertEquals("back returns to the row it left", 1, getInt(MainMenuScreen.class, "selectedIndex"));

        // Back from the continue choice returns to the game menu, and back again to the main menu.
        GameScreen.hasSavedProgress = true;
        press(UP);
        press(FIRE);
        waitForMenu(1);
        press(FIRE);
        waitForMenu(2);
        press(SOFT_RIGHT);
        waitForMenu(1);
        press(SOFT_RIGHT);
        waitForMenu(0);
        assertEquals("the row stack is empty again", -1, getInt(MainMenuScreen.class, "stackTop"));

        // Back on the main menu asks to exit; no keeps the menu, with the title.
        press(SOFT_RIGHT);
        waitForExitQuestion();
        press(SOFT_RIGHT);
        waitFor("the title", () -> pixel(20, 20) == 0xB03030 || pixel(20, 20) == 0x3050B0);
        assertEquals(0, getInt(MainMenuScreen.class, "screenState"));
        assertNotNull(GameScreen.font);

        for (int i = 0; i < 4; i++) {
            press(DOWN);
        }
        waitForRow(4);
        press(SOFT_LEFT);
        waitForExitQuestion();
        press(SOFT_LEFT);
        waitFor("the app to end", () -> GameScreen.font == null && MIDletBridge.getMIDletContext(Eggz.midlet) == null);
    }
}
