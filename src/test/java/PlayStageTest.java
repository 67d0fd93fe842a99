import static org.junit.Assert.*;

import org.junit.Test;

public class PlayStageTest extends HeadlessGame {
    @Test
    public void playsStageOne() throws Exception {
        startGame();
        GameWorld game = game();
        Mover player = game.player;
        assertEquals("stage10.dat schedules four enemies", 4, game.enemyCount);
        assertEquals("the home tile", 14, game.terrainMap[10][19]);
        assertEquals(46, player.x);
        assertEquals(74, player.y);

        // RIGHT turns the player towards the brick at (12, 18), which blocks the way
        press(RIGHT);
        assertEquals(3, player.facing);
        assertEquals(3, player.direction);
        release(RIGHT);
        // Releasing sets direction to 0 but keeps facing. The brick kept x at 46.
        assertEquals(0, player.direction);
        assertEquals(46, player.x);

        // FIRE toggles shooting on: the first shot breaks the brick
        key(FIRE);
        assertTrue(player.firing);
        // A hit turns the brick into code 10 and clears its collision cells.
        await("the shot breaks the brick", () -> game.terrainMap[12][18] == 10);
        assertEquals(0, game.collisionGrid[48][72]);

        // enemies enter on schedule: the first at second 1 (8 ticks), the second at second 4
        await("the first enemy enters", () -> game.spawnCount == 1);
        // The first enemy must enter between second 1 (tick 8) and second 4 (tick 32).
        assertTrue(game.stageTicks >= 8 && game.stageTicks < 32);
        EnemyTank enemy = (EnemyTank) game.activeTanks.elementAt(0);
        assertEquals(5, enemy.kind);

        // on the pause window nothing moves: put the enemy in the line of fire, then continue
        key(POUND);
        // The lock keeps a frame from seeing a half-written position.
        synchronized (game) {
            enemy.x = 52;
            enemy.y = 74;
            // With direction 0 the enemy stays at (52, 74), six columns right of the player, who
            // faces it with shooting on.
            enemy.direction = 0;
        }
        key(FIRE);
        await("a shot hits the enemy", () -> !enemy.alive);
        assertEquals("power 4 less armor 0 from health 3", -1, enemy.health);
        await("the enemy is counted off", () -> game.enemyCount == 3);
        // FIRE turns shooting off again.
        key(FIRE);
        assertFalse(player.firing);

        // arrows and digits move and turn the player; releasing stops it
        press(LEFT);
        assertEquals(1, player.facing);
        await("the player moves left", () -> player.x < 46);
        release(LEFT);
        assertEquals(0, player.direction);
        int stoppedAt = player.x;
        // A stopped player must not drift over 600 ms.
        Thread.sleep(600);
        assertEquals(stoppedAt, player.x);

        // The digit '2' moves up. Reaching y 66 means eight rows clear of 74.
        press('2');
        assertEquals(2, player.facing);
        await("the player moves up, clear of the walls", () -> player.y <= 66);
        release('2');
        assertEquals(0, player.direction);
        assertTrue("the player is drawn", countColour(drawnScreen(), game.images[0], 0, 8) > 0);

        await("the second enemy enters", () -> game.spawnCount == 2);
        assertTrue(game.stageTicks >= 32);
    }
}
