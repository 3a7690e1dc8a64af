import org.junit.Test;

public class HighScoreTablesTest extends EggzTest {

    // The five rows of the table on screen: name and score, each as text() shows it.
    static String rows() throws Exception {
        String rows = text(75);
        for (int y = 99; y < 180; y += 24) {
            rows += "," + text(y);
        }
        return rows;
    }

    static void showTable(String what, String rows) throws Exception {
        press(FIRE);
        waitFor(what, () -> rows().equals(rows) && GameScreen.leftSlot == -1);
        press(SOFT_RIGHT);
        waitFor("the list of tables", () -> GameScreen.leftSlot == 0);
        waitForMenu(5);
    }

    @Test
    public void defaultAndStoredTables() throws Exception {
        toMainMenu();
        storeTable("NP.CLASSIC6", "ANNA", 1000, "BO", 500, "CARL E", 60, "D", 7, "EVE", 5);
        // A short record: the table falls back to the defaults.
        storeTable("NP.STORYMODE", "ANNA", 1000, "BO", 500);
        for (int i = 0; i < 3; i++) {
            press(DOWN);
        }
        press(FIRE);
        waitForMenu(5);
        String defaults = "###### #|##,###### #|##,###### #|##,###### #|##,###### #|##";
        showTable("the defaults, Player 1..5", defaults);
        press(DOWN);
        showTable("the stored table", "####|####,##|###,#### #|##,#|#,###|#");
        press(DOWN);
        showTable("the defaults for a short record", defaults);
    }
}
