import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

/**
 * Walks the settings menu. Its first row toggles sound and relabels itself. Its second row asks
 * before deleting every high-score store: no keeps all three stores, and yes leaves none.
 */
public class SettingsTest extends EggzTest {

    /**
     * Sorts the names so the listing compares equal whatever order the record store returns them
     * in. A null listing, meaning no stores, is shown as [].
     */
    static String stores() throws Exception {
        String[] names = javax.microedition.rms.RecordStore.listRecordStores();
        if (names == null) {
            return "[]";
        }
        Arrays.sort(names);
        return Arrays.toString(names);
    }

    @Test
    public void soundToggleAndResetHighScores() throws Exception {
        toMainMenu();
        press(DOWN);
        press(FIRE);
        waitForMenu(3);
        // The first row's label: "Sound: off", then "Sound: on".
        waitFor("sound off", () -> text(80).equals("###### ###"));
        press(FIRE);
        waitFor("sound on", () -> Eggz.sound == 1 && text(80).equals("###### ##"));

        for (int i = 0; i < 3; i++) {
            // Stores one table under each of the first three mode names, so the reset has three
            // stores to delete.
            storeTable(GameTables.modeNames[i], "A", 1, "B", 1, "C", 1, "D", 1, "E", 1);
        }
        String all = "[NP.CLASSIC4, NP.CLASSIC6, NP.STORYMODE]";
        assertEquals(all, stores());
        press(DOWN);
        press(FIRE);
        // "Delete all the high / scores?"
        waitFor("the reset question", () -> text(96).equals("###### ### ### ####"));
        // Soft right answers no.
        press(SOFT_RIGHT);
        waitFor("the settings", () -> text(80).equals("###### ##"));
        assertEquals("no keeps the tables", all, stores());

        press(FIRE);
        waitFor("the reset question", () -> text(96).equals("###### ### ### ####"));
        press(SOFT_LEFT);
        // "The high scores have / been deleted.", with OK only.
        waitFor("the notice", () -> text(96).equals("### #### ###### ####") && GameScreen.rightSlot == -1);
        assertEquals("[]", stores());
        press(SOFT_LEFT);
        waitFor("the settings", () -> text(80).equals("###### ##") && GameScreen.rightSlot == 1);
        // The settings screen is MainMenuScreen's screenState 3.
        assertEquals(3, getInt(MainMenuScreen.class, "screenState"));
    }
}
