/*
 * Opens main-menu entry 4 and checks that FIRE acts only on the exit entry, one DOWN away, which
 * returns to the main menu, drops images[15] and keeps the menu's images[11].
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class DevelopersTest extends HeadlessGame {
    @Test
    public void theDevelopersScreenOpensAndItsExitEntryReturns() {
        toMainMenu();
        chooseMainMenuEntry(4);
        GameWorld game = game();
        assertEquals(4, game.menuScreen);
        assertNotNull(game.images[15][3]);

        key(FIRE);
        assertEquals("FIRE off the exit entry stays", 4, game.menuScreen);
        key(DOWN);
        key(FIRE);
        assertEquals(0, game.menuScreen);
        assertNull(game.images[15][0]);
        assertNotNull(game.images[11][1]);
    }
}
