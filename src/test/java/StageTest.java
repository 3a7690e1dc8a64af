import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Wins levels by setting levelWon and state 104 directly, then checks the cut-scene that follows.
 * It checks the stage index, the runner's position and the background colour at one pixel. It also
 * checks that the scene ends either on a key press or by itself after 150 ticks.
 */
public class StageTest extends EggzTest {

    /**
     * Plays the selected level, wins it with a star and waits for the cut-scene's text.
     */
    static void winWithStar() throws Exception {
        press(SOFT_LEFT);
        waitForRound();
        GameScreen.levelWon = true;
        EggGame.state = 104;
        waitFor("the cut-scene's text", () -> Stage.layout != null && Stage.state > 0);
    }

    @Test
    public void starredWinShowsTheSkinsSceneUntilAKeyOr150Ticks() throws Exception {
        toMainMenu();
        press(FIRE);
        waitForMenu(1);
        press(FIRE);
        waitForLevelSelect(1);
        winWithStar();
        assertEquals(0, Stage.stageIndex);
        assertTrue("skin 0's runner crossed the screen", Stage.startX > 176);
        assertEquals("the level's background", 0x2A3A1A, pixel(2, 210));
        press(FIRE);
        waitForLevelSelect(2);
        assertTrue("ended by the key", Stage.state < 150);

        winWithStar();
        assertEquals(1, Stage.stageIndex);
        assertEquals("the level's background", 0x1A3A2A, pixel(2, 210));
        // Raises the frame rate so the scene runs out its 150 ticks without a key; Stage.state
        // then stops at 151.
        Eggz.main.setFrameRate(200);
        waitForLevelSelect(3);
        assertEquals("ended after 150 ticks", 151, Stage.state);
    }
}
