/*
 * Turns sound and the minimap off, quits through main-menu entry 7, and finds both saved as "0" in
 * records 1 and 2 of the GameDB record store. A fresh MIDlet started through MicroEmulator must
 * read them back into itself, its music volume and the game's menu.
 */
import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;

public class QuitTest extends HeadlessGame {
    @Test
    public void quitSavesSoundAndMinimapAndTheNextStartReadsThemBack() throws Exception {
        toMainMenu();
        chooseMainMenuEntry(3);
        // RIGHT turns sound off, DOWN then FIRE turns the minimap off, and DOWN then FIRE leaves
        // by the exit entry.
        key(RIGHT);
        key(DOWN);
        key(FIRE);
        key(DOWN);
        key(FIRE);
        assertEquals(0, game().soundOn);
        assertEquals(0, game().minimapOn);

        TankMidlet first = midlet;
        chooseMainMenuEntry(7);
        await("the MIDlet is gone", () -> MIDletBridge.getCurrentMIDlet() != first);
        RecordStore store = RecordStore.openRecordStore("GameDB", false);
        assertEquals("0", new String(store.getRecord(1)));
        assertEquals("0", new String(store.getRecord(2)));
        store.closeRecordStore();

        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        awaitMidlet(first);
        assertEquals(0, midlet.soundOn);
        assertEquals(0, midlet.minimapOn);
        assertEquals(0, midlet.bgmVolume.getLevel());
        toMainMenu();
        assertEquals(0, game().soundOn);
        assertEquals(0, game().minimapOn);
    }
}
