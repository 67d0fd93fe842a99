/*
 * Pauses a running stage with the pound key and checks that stageTicks stands still for 600 ms,
 * that FIRE on the first pause entry starts the clock again, and that the second entry ends the
 * game at the menu, with stage back at 1 and the loop thread gone.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class PauseTest extends HeadlessGame {
    @Test
    public void poundPausesContinueResumesAndEndReturnsToTheMenu() throws Exception {
        startGame();
        GameWorld game = game();

        key(POUND);
        assertFalse(game.unpaused);
        int ticks = game.stageTicks;
        Thread.sleep(600);
        assertEquals("the world stands still", ticks, game.stageTicks);

        key(FIRE);
        assertTrue("continue", game.unpaused);
        await("the world runs again", () -> game.stageTicks > ticks);

        key(POUND);
        key(DOWN);
        assertEquals(1, game.menuCursor);
        key(FIRE);
        assertTrue("end shows the menu", game.inMenu);
        assertFalse(game.playing);
        assertEquals(1, game.stage);
        await("the game loop stops", () -> !gameLoopRunning());
    }
}
