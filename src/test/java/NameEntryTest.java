import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class NameEntryTest extends EggzTest {

    @Test
    public void classicScoreEntersTheTable() throws Exception {
        toMainMenu();
        press(FIRE);
        waitForMenu(1);
        press(DOWN);
        press(FIRE);
        waitFor("the classic options", () -> OptionsScreen.gameCanvas != null);
        press(SOFT_LEFT);
        waitFor("the game", () -> EggGame.state == 100 && Eggz.main.running);
        press(SOFT_LEFT);
        waitFor("the pause menu", () -> !Eggz.main.running);
        // The game ends with 35 points, between the defaults 40 and 30: third place.
        EggGame.score = 35;
        press(DOWN);
        press(DOWN);
        press(FIRE);
        // "Leave this game and go / back to the main menu?"
        waitFor("the quit question", () -> text(96).equals("##### #### #### ### ##"));
        press(SOFT_LEFT);
        // "New high score!", "3. place", "Score: 35", then the name being typed.
        waitFor("the name entry", () -> text(33).equals("## #####") && text(45).equals("###### ##"));

        // From A: down two rows to O, up to H, left to E.
        press(DOWN);
        press(DOWN);
        press(UP);
        for (int i = 0; i < 3; i++) {
            press(LEFT);
        }
        press(FIRE);
        waitFor("E", () -> text(66).equals("#"));
        press(RIGHT);
        press(RIGHT);
        press(FIRE);
        press(FIRE);
        waitFor("EGG", () -> text(66).equals("###"));
        // Down to the last cell, which deletes.
        for (int i = 0; i < 3; i++) {
            press(DOWN);
        }
        press(FIRE);
        waitFor("EG", () -> text(66).equals("##"));
        press(LEFT);
        press(FIRE);
        waitFor("EGZ", () -> text(66).equals("###"));
        press(SOFT_LEFT);

        waitFor("the table with the new entry", () -> text(123).equals("###|##") && text(147).equals("###### #|##"));
        assertEquals("Player 1 50|Player 2 40|EGZ 35|Player 3 30|Player 4 20", readTable("NP.CLASSIC4"));
        press(SOFT_RIGHT);
        waitForMenu(0);
    }
}
