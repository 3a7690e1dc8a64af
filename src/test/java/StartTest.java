import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Follows start-up from the sound question, where soft left turns sound on, through the logo and
 * the splash, each told apart by one pixel's colour. It ends at the five-item main menu with its
 * title.
 */
public class StartTest extends EggzTest {

    @Test
    public void soundQuestionLogoSplashAndTitle() throws Exception {
        startGame();
        press(SOFT_LEFT);
        assertEquals("yes turns the sound on", 1, Eggz.sound);
        waitFor("the logo", () -> pixel(88, 110) == 0xD04020);
        waitFor("the splash", () -> pixel(88, 110) == 0x283C28);
        press(FIRE);
        waitForMenu(0);
        assertEquals(5, getInt(MainMenuScreen.class, "itemCount"));
        assertEquals("the title", 0xB03030, pixel(20, 20));
    }
}
