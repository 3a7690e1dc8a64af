import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Checks game rules by reading and writing EggGame's private fields through get, getInt and set
 * while a round runs. It covers a level's generated sequence against its GameTables row, the score
 * floor on a wrong-colour catch, a bomb caught at the target count, and the setup record's round
 * trip through the record store. The main menu is reached only once for the class. Each test that
 * plays a round therefore quits back to that menu, so the next test can start there whatever order
 * they run in.
 */
public class RulesTest extends EggzTest {

    @BeforeClass
    public static void start() throws Exception {
        toMainMenu();
    }

    /**
     * Quits the round through the pause menu's main menu item.
     */
    static void quitRound() throws Exception {
        // Soft left opens the pause menu, the two downs reach its main-menu row, and the last soft
        // left answers its confirmation.
        press(SOFT_LEFT);
        press(DOWN);
        press(DOWN);
        press(FIRE);
        press(SOFT_LEFT);
    }

    @Test
    public void aLevelsSequenceHoldsTheRowsCountOfEachKind() throws Exception {
        continueAt(2, 0, 0, 5);
        press(SOFT_LEFT);
        waitForRound();
        int[] row = new int[13];
        // Each level's row spans 13 ints of the flat levelData table, so level index 2 starts at
        // 26.
        System.arraycopy(GameTables.levelData, 2 * 13, row, 0, 13);
        int[] counts = new int[6];
        // Tallies the generated sequence by kind; a kind outside 0..5 would overflow the counts
        // array.
        for (int kind : (int[]) get(EggGame.class, "sequence")) {
            counts[kind]++;
        }
        int target = getInt(EggGame.class, "targetCount");
        quitRound();
        waitForMenu(0);
        // Kinds: 0 plain, 1 flame, 2 glow, 3 bomb, 4 life, 5 star; the row: eggs, flame, glow,
        // bombs, lives, stars, target.
        assertArrayEquals(new int[] {row[6], row[7], row[8], row[9] & 0xFFFF, row[10] & 0xFFFF, row[11]}, counts);
        assertEquals(row[12], target);
    }

    /**
     * The kind of the item that each chute's catcher meets next, or -1.
     */
    static int[] nextItems() throws Exception {
        int[] next = {-1, -1, -1, -1};
        int[] rank = {-1, -1, -1, -1};
        int[] kind = (int[]) get(EggGame.class, "fallKind");
        int[] chute = (int[]) get(EggGame.class, "fallChute");
        int[] age = (int[]) get(EggGame.class, "fallAge");
        for (int i = 0; i < kind.length; i++) {
            // A falling item younger than 8 ticks ranks as 100 plus its age, so the oldest such
            // item in a chute wins. Age 3 gives rank 103, for example, which beats an egg at
            // position 5 in the same chute.
            if (kind[i] > -1 && age[i] < 8 && 100 + age[i] > rank[chute[i]]) {
                rank[chute[i]] = 100 + age[i];
                next[chute[i]] = kind[i];
            }
        }
        kind = (int[]) get(EggGame.class, "eggKind");
        chute = (int[]) get(EggGame.class, "eggChute");
        int[] pos = (int[]) get(EggGame.class, "eggPos");
        for (int i = 0; i < kind.length; i++) {
            // Eggs rank by position, so the one furthest along wins unless a falling item already
            // ranks higher.
            if (kind[i] > -1 && pos[i] > rank[chute[i]]) {
                rank[chute[i]] = pos[i];
                next[chute[i]] = kind[i];
            }
        }
        return next;
    }

    @Test
    public void aWrongColourNeverTakesTheScoreBelowZero() throws Exception {
        continueAt(1, 4, 0, 5);
        press(DOWN);
        press(SOFT_LEFT);
        waitForRound();
        int target = getInt(EggGame.class, "targetKind");
        long end = System.currentTimeMillis() + LIMIT;
        // Steers the catcher to an egg of a wrong colour and away from bombs.
        while (getInt(EggGame.class, "wrongCatches") == 0) {
            assertEquals("the round goes on", 100, EggGame.state);
            assertTrue("a wrong catch in time", System.currentTimeMillis() < end);
            int[] next = nextItems();
            int lane = getInt(EggGame.class, "selectedLane");
            int go = -1;
            for (int c = 0; c < 4; c++) {
                // The loop keeps overwriting go, so the highest chute whose next item is an egg of
                // a colour other than the target wins; kinds 0..2 are the egg colours.
                if (next[c] >= 0 && next[c] <= 2 && next[c] != target) {
                    go = c;
                }
                // Failing that, if a bomb comes down the current lane, moves to the first chute
                // whose next item is not a bomb.
                if (go == -1 && next[lane] == 3 && next[c] != 3) {
                    go = c;
                }
            }
            if (go == lane) {
                // The score the wrong catch starts from.
                EggGame.score = 0;
            } else if (go != -1) {
                // Keys 1, 3, 4 and 6 select chutes 0 to 3.
                press("1346".charAt(go));
            }
            Thread.sleep(10);
        }
        int score = EggGame.score;
        // A bonus round quits to level select, and its back prompt to the main menu.
        quitRound();
        waitForLevelSelect(2);
        press(SOFT_RIGHT);
        press(SOFT_LEFT);
        waitForMenu(0);
        assertEquals("floored at 0", 0, score);
    }

    @Test
    public void aBombThatEndsATargetRoundAtItsTargetWinsIt() throws Exception {
        continueAt(1, 2, 0, 5);
        press(DOWN);
        press(SOFT_LEFT);
        waitForRound();
        Object target = get(EggGame.class, "targetCatch");
        long end = System.currentTimeMillis() + LIMIT;
        // Steers the catcher to a bomb while the catches stand at the target.
        while (getInt(EggGame.class, "blastTimer") < 0) {
            assertEquals("the round goes on", 100, EggGame.state);
            assertTrue("a caught bomb in time", System.currentTimeMillis() < end);
            set(EggGame.class, "catchCount", target);
            int[] next = nextItems();
            for (int c = 0; c < 4; c++) {
                if (next[c] == 3 && c != getInt(EggGame.class, "selectedLane")) {
                    press("1346".charAt(c));
                    break;
                }
            }
            Thread.sleep(10);
        }
        // Keeps the count pinned until the round leaves state 100, so the round ends with the
        // catches still at the target.
        while (EggGame.state == 100) {
            set(EggGame.class, "catchCount", target);
            Thread.sleep(1);
        }
        assertEquals("won", 107, EggGame.state);
        waitFor("the result", () -> get(EggGame.class, "messageLines") != null);
        Thread.sleep(300);
        press(FIRE);
        waitForLevelSelect(2);
        press(SOFT_RIGHT);
        press(SOFT_LEFT);
        waitForMenu(0);
    }

    @Test
    public void theSetupIsSavedAndRestored() throws Exception {
        waitForMenu(0);
        // Seven ints: index 0 is the skin, 4 the level index, 5 the score and 6 the lives, as
        // StoryTest reads them.
        GameScreen.saveData = new int[] {4, 1, 1, 6, 3, 250, 2};
        GameScreen.saveSetup();
        assertArrayEquals(new int[] {4, 1, 1, 6, 3, 250, 2}, storedSetup());
        GameScreen.saveData = null;
        // Constructing a GameScreen reloads saveData from NP.SETUP and recomputes
        // hasSavedProgress.
        new GameScreen();
        assertArrayEquals(new int[] {4, 1, 1, 6, 3, 250, 2}, GameScreen.saveData);
        assertTrue("level index 3 resumes", GameScreen.hasSavedProgress);

        // hasSavedProgress follows the level index at slot 4: 3 resumes, 0 does not.
        GameScreen.saveData[4] = 0;
        GameScreen.saveSetup();
        new GameScreen();
        assertFalse("level index 0 does not", GameScreen.hasSavedProgress);

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // A record of one int is too short, and loading it yields seven zeros.
        new DataOutputStream(bytes).writeInt(4);
        RecordStore.write("NP.SETUP", bytes);
        new GameScreen();
        assertArrayEquals("a short record", new int[7], GameScreen.saveData);

        RecordStore.delete("NP.SETUP");
        // Starts from ones, so the zeros after construction show that the load replaced them.
        GameScreen.saveData = new int[] {1, 1, 1, 1, 1, 1, 1};
        new GameScreen();
        assertArrayEquals("no record", new int[7], GameScreen.saveData);
        assertFalse(GameScreen.hasSavedProgress);
    }
}
