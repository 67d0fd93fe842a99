/*
 * Opens main-menu entries 5 and 6 in turn; each loads helpText and scrolls it in steps of 5
 * between 0 and 40, so UP at 0 stays put and ten DOWN presses stop at 40, not 50, before FIRE
 * returns and drops the text.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class HelpKeysTest extends HeadlessGame {
    @Test
    public void helpAndKeysScrollWithinZeroToFortyAndFireReturns() {
        toMainMenu();
        GameWorld game = game();
        for (int entry = 5; entry <= 6; entry++) {
            chooseMainMenuEntry(entry);
            assertEquals(5, game.menuScreen);
            assertNotNull(canvas.helpText);
            key(UP);
            assertEquals(0, canvas.helpScroll);
            for (int i = 0; i < 10; i++) {
                key(DOWN);
            }
            assertEquals(40, canvas.helpScroll);
            key(UP);
            assertEquals(35, canvas.helpScroll);
            key(FIRE);
            assertEquals(0, game.menuScreen);
            assertNull(canvas.helpText);
        }
    }
}
