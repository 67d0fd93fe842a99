/*
 * Checks GameWorld's rules by calling its methods directly on fresh worlds, so each outcome
 * follows from one call rather than from key presses or timing. canMove is tried against
 * collisionGrid cells and the map edges, Bullet updates against tanks, the player, other shots and
 * each kind of tile, spawnTank against a hand-written spawnSchedule, and the shot and effect pools
 * are emptied and refilled. Directions run 1 left, 2 up, 3 right and 4 down, as the edge cases
 * show.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class GameRulesTest extends HeadlessGame {
    /**
     * Sets direction after initialize, so the heading the test wants overrides whatever initialize
     * leaves; the assertions below treat kind 5 as a one-cell step and kind 7 as a two-cell step.
     */
    private static Actor actorAt(GameWorld world, int x, int y, int kind, int direction) {
        Actor actor = new Actor();
        actor.initialize(x, y, kind, world);
        actor.direction = direction;
        return actor;
    }

    private static Bullet shot(GameWorld world, int x, int y, int direction) {
        Bullet bullet = world.takeEnemyShot();
        bullet.initWithDirection(x, y, 11, world, direction);
        return bullet;
    }

    @Test
    public void canMoveStopsAtWallsAndEdges() {
        GameWorld world = new GameWorld(midlet);
        assertTrue(world.canMove(actorAt(world, 40, 40, 5, 1)));
        // Facing left from x 40, a blocked cell in column 37 stops a one-cell step, while column
        // 36 is reached only by kind 7's two-cell step.
        world.collisionGrid[37][41] = 1;
        assertFalse("a wall the next column over", world.canMove(actorAt(world, 40, 40, 5, 1)));
        world.collisionGrid[37][41] = 0;
        world.collisionGrid[36][38] = 1;
        assertTrue("speed 1 looks one column ahead", world.canMove(actorAt(world, 40, 40, 5, 1)));
        assertFalse("speed 2 looks two", world.canMove(actorAt(world, 40, 40, 7, 1)));
        // A one-cell step outwards is refused from 2 and 78, and a two-cell step is still refused
        // from 3 and 77, so speed counts against the edge as it does against walls.
        assertFalse("left edge", world.canMove(actorAt(world, 2, 40, 5, 1)));
        assertFalse("top edge", world.canMove(actorAt(world, 40, 2, 5, 2)));
        assertFalse("right edge", world.canMove(actorAt(world, 78, 40, 5, 3)));
        assertFalse("bottom edge", world.canMove(actorAt(world, 40, 78, 5, 4)));
        assertFalse("speed 2, one column from the left edge", world.canMove(actorAt(world, 3, 40, 7, 1)));
        assertFalse("speed 2, one row from the top edge", world.canMove(actorAt(world, 40, 3, 7, 2)));
        assertFalse("speed 2, one column from the right edge", world.canMove(actorAt(world, 77, 40, 7, 3)));
        assertFalse("speed 2, one row from the bottom edge", world.canMove(actorAt(world, 40, 77, 7, 4)));
        world.collisionGrid[38][42] = 1;
        assertFalse("a wall below", world.canMove(actorAt(world, 40, 40, 5, 4)));
    }

    @Test
    public void aHitTakesPowerLessArmorAndATankAtZeroHealthLives() {
        GameWorld world = new GameWorld(midlet);
        EnemyTank tank = new EnemyTank();
        tank.init(40, 40, 6, world);
        world.activeTanks.addElement(tank);
        assertEquals(5, tank.health);

        // From x 36 heading right, the shot reaches the tank at x 40 in one update; damage is
        // power 4 less armor 1, or 3, taking health from 5 to 2.
        Bullet bullet = shot(world, 36, 40, 3);
        bullet.updatePlayerShot();
        assertFalse(bullet.alive);
        assertEquals("power 4 less armor 1", 2, tank.health);
        // 3 − 3 = 0 leaves the tank alive; only the next hit, leaving −3, kills it and clears its
        // cells from collisionGrid.
        tank.health = 3;
        shot(world, 36, 40, 3).updatePlayerShot();
        assertEquals(0, tank.health);
        assertTrue("a tank at 0 health lives", tank.alive);
        shot(world, 36, 40, 3).updatePlayerShot();
        assertFalse(tank.alive);
        assertEquals("its footprint is freed", 0, world.collisionGrid[39][39]);

        world.player.start(46, 74, 1, world);
        Bullet shell = shot(world, 46, 70, 4);
        shell.updateEnemyShot();
        assertEquals("an enemy shell hits the player", 16, world.player.health);

        // The two shots are two cells apart and head towards each other; only theirs is in
        // enemyShots, and updating mine alone kills both.
        Bullet mine = shot(world, 20, 20, 3);
        Bullet theirs = shot(world, 22, 20, 1);
        world.enemyShots.addElement(theirs);
        mine.updatePlayerShot();
        assertFalse("shots meeting cancel out", mine.alive || theirs.alive);
    }

    @Test
    public void aShotBreaksEachBreakableTileAndStopsAtSolidOnes() {
        GameWorld world = new GameWorld(midlet);
        // Each pair is a tile code and the code it must hold after one hit; 14, the home tile,
        // turns into 30.
        int[][] breaks = {{13, 10}, {14, 30}, {15, 22}, {16, 23}, {19, 24}, {20, 11}, {21, 12}, {31, 32}};
        for (int[] tile : breaks) {
            world.terrainMap[5][5] = (byte) tile[0];
            // The cell is blocked again each round, so the check below shows whether this hit
            // cleared it and not an earlier round.
            world.collisionGrid[21][22] = 1;
            int effects = world.activeEffects.size();
            Bullet bullet = shot(world, 20, 22, 3);
            bullet.updatePlayerShot();
            assertFalse(bullet.alive);
            assertEquals("tile " + tile[0], tile[1], world.terrainMap[5][5]);
            assertEquals("tile " + tile[0] + " explodes", effects + 1, world.activeEffects.size());
            // the home tile's cells stay blocked; every other broken tile is cleared
            assertEquals("tile " + tile[0], tile[0] == 14 ? 1 : 0, world.collisionGrid[21][22]);
        }
        assertTrue("the home tile loses the stage", world.stageLost);

        // Codes 17, 18 and 30 stop the shot with no change and no effect, so a broken home tile
        // (30) stays a wall.
        for (int solid : new int[] {17, 18, 30}) {
            world.terrainMap[5][5] = (byte) solid;
            int effects = world.activeEffects.size();
            Bullet bullet = shot(world, 20, 22, 3);
            bullet.updatePlayerShot();
            assertFalse(bullet.alive);
            assertEquals(solid, world.terrainMap[5][5]);
            assertEquals(effects, world.activeEffects.size());
        }

        world.terrainMap[5][5] = 40;
        Bullet bullet = shot(world, 20, 22, 3);
        bullet.updatePlayerShot();
        assertTrue("open ground lets it fly", bullet.alive);
        assertEquals(26, bullet.x);
    }

    @Test
    public void enemiesEnterOnScheduleAtMostSixOnScreen() {
        GameWorld world = new GameWorld(midlet);
        world.player.x = 46;
        world.player.y = 74;
        for (int row = 0; row < 25; row++) {
            world.spawnSchedule[row][0] = (byte) (row < 8 ? 5 : -1);
            world.spawnSchedule[row][1] = (byte) (row < 8 ? 0 : -1);
            world.spawnSchedule[row][2] = (byte) (row < 8 ? 1 : -1);
        }
        // Each spawnTank call moves the clock one tick, eight ticks to a second, so calls 1 to 7
        // come too early and call 8 brings the first tank.
        for (int tick = 1; tick < 8; tick++) {
            assertNull("not before second 1", world.spawnTank());
        }
        int[] entries = new int[6];
        for (int i = 0; i < 6; i++) {
            EnemyTank tank = world.spawnTank();
            assertNotNull(tank);
            entries[i] = tank.x;
        }
        assertArrayEquals("they enter at either corner by turns", new int[] {78, 2, 78, 2, 78, 2}, entries);
        assertNull("six on screen at most", world.spawnTank());
        // Each decrement opens one of the six places; rows 6 and 7 fill two, and the third call
        // meets row 8's −1 and sets spawnComplete.
        world.enemiesOnScreen--;
        assertNotNull(world.spawnTank());
        world.enemiesOnScreen--;
        assertNotNull(world.spawnTank());
        world.enemiesOnScreen--;
        assertNull("the schedule has run out", world.spawnTank());
        assertTrue(world.spawnComplete);

        GameWorld later = new GameWorld(midlet);
        later.spawnSchedule[0][0] = 5;
        later.spawnSchedule[0][1] = 1;
        later.spawnSchedule[0][2] = 5;
        // Minute 1, second 5 is 65 s, due at tick 65 × 8 = 520; from 518 the first call reaches
        // 519, too early, and the second reaches 520.
        later.stageTicks = 65 * 8 - 2;
        assertNull("minute 1, second 5 is not due at 64s", later.spawnTank());
        assertNotNull("it is due at 65s", later.spawnTank());
    }

    @Test
    public void poolsHandOutUntilEmptyAndTakeBackWhatIsRecycled() {
        GameWorld world = new GameWorld(midlet);
        Bullet last = null;
        for (int i = 0; i < 5; i++) {
            last = world.takePlayerShot();
            assertNotNull(last);
        }
        assertNull("five player shots", world.takePlayerShot());
        world.recyclePlayerShot(last);
        assertSame(last, world.takePlayerShot());

        // Blasts and explosions share one pool of 15; once it is empty, both spawn calls add
        // nothing, and one recycled effect lets a blast in again.
        for (int i = 0; i < 15; i++) {
            world.spawnBlast(40, 40);
        }
        assertEquals(15, world.activeEffects.size());
        world.spawnBlast(40, 40);
        assertEquals("an empty pool skips the blast", 15, world.activeEffects.size());
        world.spawnExplosion(40, 40);
        assertEquals("and the explosion", 15, world.activeEffects.size());
        world.recycleEffect((Explosion) world.activeEffects.elementAt(0));
        world.spawnBlast(40, 40);
        assertEquals(16, world.activeEffects.size());
    }
}
