/*
 * Checks that findRank returns the index of the first table row whose score is strictly below the
 * given score, or -1 when none is. It runs first against the five defaults and then against a
 * table stored for index 2.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class HighScoreRankTest extends EggzTest {

    @Test
    public void rankIsTheFirstStrictlyLowerScore() throws Exception {
        startGame();
        // No store: the defaults 50, 40, 30, 20, 10.
        assertEquals(0, HighScoreScreen.findRank(0, 51, false));
        assertEquals("an equal score ranks below", 1, HighScoreScreen.findRank(0, 50, false));
        assertEquals(4, HighScoreScreen.findRank(0, 11, false));
        assertEquals("nothing ranks", -1, HighScoreScreen.findRank(0, 10, false));
        storeTable("NP.STORYMODE", "A", 90, "B", 70, "C", 70, "D", 70, "E", 0);
        assertEquals(1, HighScoreScreen.findRank(2, 71, false));
        // 70 passes over the three equal 70s and lands on the 0 in row 4.
        assertEquals(4, HighScoreScreen.findRank(2, 70, false));
    }
}
