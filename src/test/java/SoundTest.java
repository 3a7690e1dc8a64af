import org.junit.Test;

/**
 * Counts loaded sounds by reading the length of TickerThread's private players array on the
 * running tick thread. The count is one for the menu music, none while the exit question shows,
 * and nine once three fire presses start a round.
 */
public class SoundTest extends EggzTest {

    static Condition loaded(int count) {
        return () -> ((Object[]) get(TickerThread.class, GameScreen.tickThread, "players")).length == count;
    }

    @Test
    public void menuMusicStopsForTheExitQuestionAndARoundLoadsItsEffects() throws Exception {
        toMainMenu();
        waitFor("the menu music", loaded(1));
        press(SOFT_RIGHT);
        waitFor("the music to stop for the exit question", loaded(0));
        press(SOFT_RIGHT);
        waitFor("the music again", loaded(1));
        press(FIRE);
        press(FIRE);
        press(FIRE);
        waitFor("the nine effects of a round", loaded(9));
    }
}
