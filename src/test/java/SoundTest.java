/*
 * Checks that at startup the music player is started, loops for ever (loop count −1) at volume 40,
 * and the effect player waits realized to play once. The wave player has no VolumeControl, which
 * leaves sfxVolume null without stopping startup. An explosion spawned in play must start the
 * effect on a later frame, leaving explosionSoundDue at 0.
 */
import static org.junit.Assert.*;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

import org.junit.Test;

public class SoundTest extends HeadlessGame {
    @Test
    public void musicLoopsAndAnExplosionStartsTheEffect() {
        assertEquals(Player.STARTED, midlet.bgmPlayer.getState());
        assertEquals(-1, ((Manager.SilentPlayer) midlet.bgmPlayer).getLoopCount());
        assertEquals(40, midlet.bgmVolume.getLevel());
        assertEquals(Player.REALIZED, midlet.sfxPlayer.getState());
        assertEquals(1, ((Manager.SilentPlayer) midlet.sfxPlayer).getLoopCount());
        assertNull("the wave player has no volume control, and the MIDlet still starts", midlet.sfxVolume);

        startGame();
        GameWorld game = game();
        synchronized (game) {
            game.spawnExplosion(46, 60);
        }
        await("the next frame starts the effect", () -> midlet.sfxPlayer.getState() == Player.STARTED);
        assertEquals(0, game.explosionSoundDue);
    }
}
