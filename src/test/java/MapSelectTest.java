/*
 * Picks the second map on main-menu entry 2 and checks that stage 1 then loads stage11.dat and
 * draws its ground only from that map's four tiles.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class MapSelectTest extends HeadlessGame {
    @Test
    public void theChosenMapPicksTheStageFileAndTheGroundArt() {
        toMainMenu();
        chooseMainMenuEntry(2);
        GameWorld game = game();
        assertEquals(2, game.menuScreen);

        key(FIRE);
        assertEquals(1, game.mapChoice);
        // The door offsets reach 0 and 35 only after the choice changes, so the test waits for
        // them instead of reading them at once.
        await("the doors slide", () -> game.mapDoorOffsets[0] == 0 && game.mapDoorOffsets[1] == 35);
        key(LEFT);
        assertEquals(0, game.mapChoice);
        key(RIGHT);
        assertEquals(1, game.mapChoice);

        key(DOWN);
        key(FIRE);
        assertEquals("exit returns to the main menu", 0, game.menuScreen);

        chooseMainMenuEntry(0);
        await("the stage is played", () -> game.playing);
        assertEquals("stage11.dat's water", 25, game.terrainMap[1][6]);

        // the ground is drawn from the second map's four tiles, none from the first's
        int[] screen = drawnScreen();
        assertTrue(countColour(screen, game.images[10], 4, 4) > 0);
        assertEquals(0, countColour(screen, game.images[10], 0, 4));
    }
}
