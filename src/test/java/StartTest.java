/*
 * Checks that after startup the intro waits at its prompt with introProgress at 111 and the world
 * built, and that any key, here '5', opens the main menu at entry 0, drops the logo and loads the
 * menu's labels.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest extends HeadlessGame {
    @Test
    public void theIntroRunsToItsPromptAndAKeyOpensTheMainMenu() {
        assertTrue(canvas.introMode);
        assertEquals("the slide-in ran to its end", 111, canvas.introProgress);
        assertNotNull("the world is built while loading", game());

        key('5');

        await("the main menu shows", () -> !canvas.introMode && game().inMenu);
        assertEquals(0, game().menuScreen);
        assertEquals(0, game().menuCursor);
        assertNull("the logo is dropped", canvas.logoImage);
        assertNotNull("the menu's labels are loaded", game().images[11][3]);
    }
}
