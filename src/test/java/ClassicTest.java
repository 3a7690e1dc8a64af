/*
 * Checks the classic game's options with skins 0 to 2 unlocked. DOWN and UP move the skin in
 * saveData[1] but keep it within 0 to 2, and RIGHT and LEFT switch saveData[2] between 0 and 1.
 * SOFT_RIGHT leaves for the menu without starting a round. A second visit picks skin 1 and 6
 * chutes, and SOFT_LEFT starts a round whose setup is stored and used. The round is then run at
 * high speed to game over, state 102.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ClassicTest extends EggzTest {

    static void toOptions() throws Exception {
        press(FIRE);
        // labelSprites is set only by OptionsScreen's constructor.
        waitFor("the options", () -> OptionsScreen.labelSprites != null);
        Thread.sleep(300);
    }

    @Test
    public void optionsPickSkinAndChutesThenTheRoundRunsToGameOver() throws Exception {
        toMainMenu();
        // Skins 0 to 2 unlocked.
        GameScreen.saveData[0] = 2;
        press(FIRE);
        waitForMenu(1);
        press(DOWN);
        toOptions();
        press(DOWN);
        press(DOWN);
        press(DOWN);
        assertEquals("down stops at the last unlocked skin", 2, GameScreen.saveData[1]);
        press(UP);
        press(UP);
        press(UP);
        assertEquals("up stops at skin 0", 0, GameScreen.saveData[1]);
        press(RIGHT);
        assertEquals("6 chutes", 1, GameScreen.saveData[2]);
        press(LEFT);
        assertEquals("4 chutes", 0, GameScreen.saveData[2]);
        press(SOFT_RIGHT);
        waitForMenu(1);

        toOptions();
        press(DOWN);
        press(RIGHT);
        press(SOFT_LEFT);
        waitForRound();
        int[] stored = storedSetup();
        assertEquals("the skin is saved", 1, stored[1]);
        assertEquals("the chutes are saved", 1, stored[2]);
        assertEquals("the game's skin", 1, getInt(EggGame.class, "skinIndex"));
        // Chutes index 1, shown as 6 chutes, gives 3 lanes.
        assertEquals("its lanes", 3, getInt(EggGame.class, "laneCount"));
        assertEquals("classic mode", 0, getInt(EggGame.class, "gameMode"));
        Thread.sleep(300);
        assertEquals("skin 1's background", 0x1A3A2A, pixel(88, 50));
        Eggz.main.setFrameRate(1000);
        waitFor("game over", () -> EggGame.state == 102);
    }
}
