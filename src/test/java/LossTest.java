/*
 * Loses stage 1 twice in the running game: once by setting the player's health to −1, once by
 * shooting the home tile. Each loss must show the loss screen with the loop stopped, and FIRE then
 * returns to the main menu.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class LossTest extends HeadlessGame {
    @Test
    public void healthBelowZeroOrAShotOnTheHomeTileLosesTheStage() {
        startGame();
        GameWorld game = game();
        synchronized (game) {
            game.player.health = -1;
        }
        await("the loss screen shows", () -> game.showLoss && !gameLoopRunning());
        assertTrue(game.stageLost);
        assertFalse(game.player.alive);
        key(FIRE);
        assertTrue("a key returns to the menu", game.inMenu);
        assertEquals(0, game.menuScreen);

        chooseMainMenuEntry(0);
        await("stage 1 is played again", () -> game.playing && game.unpaused);
        Mover player = game.player;
        press(LEFT);
        // LEFT is held from x 46 until x is 42 or less, and the next assert needs it no lower than
        // 40, so the downward shot lands on the home tile at terrainMap[10][19], which breaks to
        // 30.
        await("the player stands over the home tile", () -> player.x <= 42);
        release(LEFT);
        assertTrue(player.x >= 40);
        key(DOWN);
        assertEquals(4, player.facing);
        key(FIRE);
        await("the loss screen shows", () -> game.showLoss && !gameLoopRunning());
        assertEquals("the home tile is destroyed", 30, game.terrainMap[10][19]);
        assertTrue(game.player.alive);
        key(FIRE);
        assertTrue(game.inMenu);
    }
}
