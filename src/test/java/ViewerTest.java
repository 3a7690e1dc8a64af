import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ViewerTest extends EggzTest {
    static final int TRACK_TOP = 46;

    // The top of the scroll thumb in its track, -1 when none is drawn.
    static int thumbTop() throws Exception {
        for (int y = TRACK_TOP; y < TRACK_TOP + 100; y++) {
            if (pixel(158, y) == 0x40C0E0) {
                return y;
            }
        }
        return -1;
    }

    @Test
    public void helpScrollsAndAboutShowsTheVersion() throws Exception {
        toMainMenu();
        press(DOWN);
        press(DOWN);
        press(FIRE);
        waitForMenu(4);
        press(FIRE);
        // The help text wrapped to 127 px: its first row is "Hens send eggs".
        waitFor("the help text", () -> thumbTop() == TRACK_TOP && text(29).equals("#### #### ####"));
        assertEquals(-1, GameScreen.leftSlot);
        press(DOWN);
        waitFor("the text scrolled down", () -> thumbTop() > TRACK_TOP && !text(29).equals("#### #### ####"));
        for (int i = 0; i < 10 && thumbTop() != TRACK_TOP; i++) {
            press(UP);
        }
        waitFor("the text back at the top", () -> thumbTop() == TRACK_TOP && text(29).equals("#### #### ####"));
        press(SOFT_RIGHT);
        waitFor("the info menu", () -> GameScreen.leftSlot == 0);
        waitForMenu(4);

        press(DOWN);
        press(FIRE);
        // "Eggz", then "Version 1.0.0", the MIDlet-Version of target/Eggz.jad.
        waitFor("the about text", () -> text(29).equals("####") && text(43).equals("####### #####"));
        press(SOFT_RIGHT);
        waitFor("the info menu", () -> GameScreen.leftSlot == 0);
    }
}
