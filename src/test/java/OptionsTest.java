import static org.junit.Assert.*;

import org.junit.Test;

public class OptionsTest extends HeadlessGame {
    @Test
    public void leftAndRightTurnSoundOnAndOffAndFireTogglesTheMinimap() {
        toMainMenu();
        chooseMainMenuEntry(3);
        GameWorld game = game();
        assertEquals(3, game.score);
        assertEquals("sound is on by default", 1, game.fireRate);

        key(RIGHT);
        assertEquals(0, game.fireRate);
        assertEquals(0, midlet.bgmVolume.getLevel());
        key(LEFT);
        assertEquals(1, game.fireRate);
        assertEquals(40, midlet.bgmVolume.getLevel());

        key(DOWN);
        assertEquals("the minimap is on by default", 1, game.speed);
        key(FIRE);
        assertEquals(0, game.speed);
        key(FIRE);
        assertEquals(1, game.speed);

        key(DOWN);
        key(FIRE);
        assertEquals("exit returns to the main menu", 0, game.score);
        assertNull(game.images[14][0]);
    }
}
