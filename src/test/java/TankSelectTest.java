/*
 * On main-menu entry 1, FIRE closes the door (doorState 4), and the test waits for tankChoice to
 * become 1 and the door to reopen to offset 62. A stage started afterwards gives the player the
 * second tank's sprites, images[3][4] as image0 and images[3][1] as image7.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class TankSelectTest extends HeadlessGame {
    @Test
    public void fireClosesAndReopensTheDoorAndSwitchesTheTank() {
        toMainMenu();
        chooseMainMenuEntry(1);
        GameWorld game = game();
        assertEquals(1, game.menuScreen);
        assertEquals(0, game.tankChoice);
        assertEquals(62, game.doorOffset);

        key(FIRE);
        assertEquals("the door closes", 4, game.doorState);
        await("the tank is switched", () -> game.tankChoice == 1);
        await("the door is open again", () -> game.doorState == 0 && game.doorOffset == 62);

        key(DOWN);
        key(FIRE);
        assertEquals("exit returns to the main menu", 0, game.menuScreen);

        chooseMainMenuEntry(0);
        await("the stage is played", () -> game.playing);
        assertSame("the second tank's sprites", game.images[3][4], game.player.image0);
        assertSame(game.images[3][1], game.player.image7);
    }
}
