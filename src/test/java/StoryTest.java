import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Resumes a saved game and ends its level at once through state 104. It then checks that the setup
 * written to the record store matches saveData, field by field. Finally it starts a new game over
 * the saved one and checks that it begins with 5 lives and 0 points.
 */
public class StoryTest extends EggzTest {

    @Test
    public void continueWinALevelSaveItThenStartANewGame() throws Exception {
        toMainMenu();
        // A saved game at the third level, 30 points and 4 lives.
        continueAt(2, 0, 30, 4);
        press(SOFT_LEFT);
        waitForRound();
        assertEquals("lives resumed", 4, EggGame.lives);
        // At least 30, since points may be scored before this check.
        assertTrue("score resumed", EggGame.score >= 30);
        GameScreen.levelWon = false;
        EggGame.state = 104;
        waitForLevelSelect(4);
        int[] stored = storedSetup();
        assertArrayEquals("the store holds the setup", GameScreen.saveData, stored);
        assertEquals("the next level", 3, stored[4]);
        assertEquals("its skin", 3, stored[0]);
        assertEquals(EggGame.score, stored[5]);
        assertEquals(EggGame.lives, stored[6]);

        // Back to the main menu, then a new game over the saved one.
        press(SOFT_RIGHT);
        press(SOFT_LEFT);
        waitForMenu(0);
        press(FIRE);
        waitForMenu(1);
        press(FIRE);
        waitForMenu(2);
        // The second row of the continue choice starts a new game.
        press(DOWN);
        press(FIRE);
        press(SOFT_LEFT);
        waitForLevelSelect(1);
        assertEquals(5, EggGame.lives);
        assertEquals(0, EggGame.score);
    }
}
