/*
 * Steps the main menu's cursor down through entries 1 to 7 and back to 0, checking that an extra
 * DOWN at 7 or UP at 0 leaves it in place and that moving it never leaves the main menu.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class MainMenuTest extends HeadlessGame {
    @Test
    public void upAndDownMoveOverTheEightEntriesClampedAtBothEnds() {
        toMainMenu();
        for (int entry = 1; entry <= 7; entry++) {
            key(DOWN);
            assertEquals(entry, game().menuCursor);
        }
        key(DOWN);
        assertEquals("quit is the last entry", 7, game().menuCursor);
        for (int entry = 6; entry >= 0; entry--) {
            key(UP);
            assertEquals(entry, game().menuCursor);
        }
        key(UP);
        assertEquals("start is the first entry", 0, game().menuCursor);
        assertEquals("the cursor moves on the main menu", 0, game().menuScreen);
    }
}
