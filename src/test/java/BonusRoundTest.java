/*
 * Drives the story game's bonus rounds through key presses. A classic round is first given random
 * presets, a speed bonus and a bonus timer, then quit, so the bonus rounds can be checked to start
 * without them. A saved story game is then continued with bonus bits 2, 4 and 8, and level select
 * lists play plus three rounds. Each round is played once and closed with a different key.
 * Afterwards its bit is gone from GameScreen.saveData[3] and from the NP.SETUP store, and the list
 * is one shorter.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BonusRoundTest extends EggzTest {

    /**
     * Picks the first bonus round offered, lets it run out and closes its result with the key.
     */
    static void playFirstBonusRound(int mode, int closeKey) throws Exception {
        press(DOWN);
        press(SOFT_LEFT);
        waitForRound();
        assertEquals("the round's mode", mode, getInt(EggGame.class, "gameMode"));
        assertFalse("no random presets", ((Boolean) get(EggGame.class, "randomMode")).booleanValue());
        assertEquals("no speed bonus", 0, getInt(EggGame.class, "delayBonus"));
        // 30 eggs, one or two of which may be out already.
        assertTrue("eggs left", getInt(EggGame.class, "eggsLeft") > 27);
        int target = getInt(EggGame.class, "targetKind");
        // In mode 2 the target is -1; in modes 4 and 8 it must lie from 0 to 2.
        assertTrue("the target colour", mode == 2 ? target == -1 : target >= 0 && target <= 2);
        // A rate of 1000 gives a period of 1 ms, so the rest of the round plays out fast; 15
        // brings the period back to 66 ms before the result is closed.
        Eggz.main.setFrameRate(1000);
        waitFor("the result", () -> (EggGame.state == 107 || EggGame.state == 108) && Eggz.main.running && get(EggGame.class, "messageLines") != null);
        Eggz.main.setFrameRate(15);
        Thread.sleep(300);
        press(closeKey);
    }

    @Test
    public void eachUnlockedBonusRoundRunsOnceFromLevelSelect() throws Exception {
        toMainMenu();
        // A classic round that has reached its random presets and a speed bonus, then quit.
        press(FIRE);
        waitForMenu(1);
        press(DOWN);
        ClassicTest.toOptions();
        press(SOFT_LEFT);
        waitForRound();
        set(EggGame.class, "randomMode", Boolean.TRUE);
        set(EggGame.class, "delayBonus", Integer.valueOf(-10));
        set(EggGame.class, "bonusTimer", Integer.valueOf(150));
        EggGame.score = 0;
        RulesTest.quitRound();
        // Level index 1 with bits 2 | 4 | 8 = 14, so the level select shown is that of level 2.
        continueAt(1, 2 | 4 | 8, 0, 5);
        assertEquals("play and three rounds", 4, getInt(LevelSelectScreen.class, "itemCount"));

        playFirstBonusRound(2, FIRE);
        waitForLevelSelect(2);
        // After mode 2 is played, 4 | 8 = 12 is left both in memory and in the store.
        assertEquals(4 | 8, GameScreen.saveData[3]);
        assertEquals(4 | 8, storedSetup()[3]);
        assertEquals(3, getInt(LevelSelectScreen.class, "itemCount"));

        playFirstBonusRound(4, SOFT_LEFT);
        waitForLevelSelect(2);
        assertEquals(8, storedSetup()[3]);

        playFirstBonusRound(8, SOFT_RIGHT);
        waitForLevelSelect(2);
        assertEquals(0, storedSetup()[3]);
        // With all three bits cleared, only the play item is left.
        assertEquals(1, getInt(LevelSelectScreen.class, "itemCount"));
    }
}
