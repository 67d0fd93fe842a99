/*
 * Loads stage files through GameWorld's private loadStage by reflection, the number stage × 10 +
 * map naming the file, so stage 1, map 1 is stage11.dat. Every file from stage10.dat to
 * stage41.dat must load with 1 to 25 enemies of kinds 5 to 8, all due in minute 0, open ground
 * (40) at both entry corners and the player's cell, and one home tile (14).
 */
import static org.junit.Assert.*;

import java.lang.reflect.Method;

import org.junit.Test;

public class StageFileTest extends HeadlessGame {
    /**
     * setAccessible lets the test call the private method, and the Boolean it returns is the
     * load's success.
     */
    private static boolean loadStage(GameWorld world, int number) throws Exception {
        Method load = GameWorld.class.getDeclaredMethod("loadStage", int.class);
        load.setAccessible(true);
        return (Boolean) load.invoke(world, number);
    }

    @Test
    public void everyShippedStageLoadsAndCanBePlayed() throws Exception {
        GameWorld world = new GameWorld(midlet);
        for (int stage = 1; stage <= 4; stage++) {
            for (int map = 0; map <= 1; map++) {
                String name = "stage" + stage + map + ".dat";
                assertTrue(name, loadStage(world, stage * 10 + map));
                assertTrue(name, world.enemyCount > 0 && world.enemyCount <= 25);
                for (int row = 0; row < world.enemyCount; row++) {
                    assertTrue(name + " enemy kinds are 5 to 8",
                            world.spawnSchedule[row][0] >= 5 && world.spawnSchedule[row][0] <= 8);
                    assertEquals(name + " enemies are due within minute 0", 0, world.spawnSchedule[row][1]);
                }
                // The row just past the last enemy must hold −1 as its minute, ending the
                // schedule.
                assertEquals(name + " ends its schedule", -1, world.spawnSchedule[world.enemyCount][1]);
                assertEquals(name + " left entry", 40, world.terrainMap[0][0]);
                assertEquals(name + " right entry", 40, world.terrainMap[19][0]);
                assertEquals(name + " player's cell", 40, world.terrainMap[11][18]);
                int homes = 0;
                for (int x = 0; x < 20; x++) {
                    for (int y = 0; y < 20; y++) {
                        homes += world.terrainMap[x][y] == 14 ? 1 : 0;
                    }
                }
                assertEquals(name + " home tiles", 1, homes);
            }
        }
    }

    @Test
    public void aBadStageFileIsRefused() throws Exception {
        GameWorld world = new GameWorld(midlet);
        // Each number names a file broken in the way its message gives, and 99 names no file at
        // all; each load must return false, since a thrown exception fails the test.
        assertFalse("26 enemies", loadStage(world, 90));
        assertFalse("enemy kind 0", loadStage(world, 91));
        assertFalse("minute 6", loadStage(world, 92));
        assertFalse("second 60", loadStage(world, 93));
        assertFalse("tile code 41", loadStage(world, 94));
        assertFalse("no such file", loadStage(world, 99));
    }

    /**
     * The timeout fails the test if loading a last row without its line end never returns.
     */
    @Test(timeout = 10000)
    public void aLastRowWithoutItsLineEndLoads() throws Exception {
        assertTrue(loadStage(new GameWorld(midlet), 95));
    }
}
