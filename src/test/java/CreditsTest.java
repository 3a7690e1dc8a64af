/*
 * Continues a story game at level index 9 with 500 points and 3 lives, then sets EggGame.state to
 * 104 with GameScreen.levelWon false. The credits then scroll upward, and the stored level index
 * goes back to 0. FIRE ends them before they scroll off, leading to high-score entry in table slot
 * 2 with at least 500 points.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CreditsTest extends EggzTest {

    @Test
    public void winningTheTenthLevelRollsTheCreditsThenTheHighScore() throws Exception {
        toMainMenu();
        continueAt(9, 0, 500, 3);
        press(SOFT_LEFT);
        waitForRound();
        GameScreen.levelWon = false;
        EggGame.state = 104;
        waitFor("the credits", () -> AboutScreen.lines != null && AboutScreen.scrollY < 200);
        assertEquals("the game starts over", 0, storedSetup()[4]);
        int y = AboutScreen.scrollY;
        Thread.sleep(300);
        assertTrue("the credits scroll", AboutScreen.scrollY < y);
        press(FIRE);
        waitFor("the high score entry", () -> get(HighScoreScreen.class, "nameChars") != null);
        assertNull(AboutScreen.lines);
        assertTrue("ended by the key", AboutScreen.scrollY > -AboutScreen.totalHeight);
        assertEquals("the story table", 2, getInt(HighScoreScreen.class, "slot"));
        assertTrue(getInt(HighScoreScreen.class, "score") >= 500);
    }
}
