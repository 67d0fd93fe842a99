/*
 * On main-menu entry 3, LEFT and RIGHT set soundOn to 1 and 0, with the music volume following at
 * 40 and 0; FIRE on the second row flips minimapOn, and the exit row returns to the main menu and
 * drops images[14].
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class OptionsTest extends HeadlessGame {
    @Test
    public void leftAndRightTurnSoundOnAndOffAndFireTogglesTheMinimap() {
        toMainMenu();
        chooseMainMenuEntry(3);
        GameWorld game = game();
        assertEquals(3, game.menuScreen);
        assertEquals("sound is on by default", 1, game.soundOn);

        key(RIGHT);
        assertEquals(0, game.soundOn);
        assertEquals(0, midlet.bgmVolume.getLevel());
        key(LEFT);
        assertEquals(1, game.soundOn);
        assertEquals(40, midlet.bgmVolume.getLevel());

        key(DOWN);
        assertEquals("the minimap is on by default", 1, game.minimapOn);
        key(FIRE);
        assertEquals(0, game.minimapOn);
        key(FIRE);
        assertEquals(1, game.minimapOn);

        key(DOWN);
        key(FIRE);
        assertEquals("exit returns to the main menu", 0, game.menuScreen);
        assertNull(game.images[14][0]);
    }
}
