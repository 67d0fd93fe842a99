import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.junit.Assert;
import org.junit.BeforeClass;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts TankMidlet the way MicroEmulator runs it, headless, once for each test class (each runs
 * in a JVM of its own), and drives it with the default device's key codes on the display's own
 * event thread, where the host delivers keys and paints.
 */
public abstract class HeadlessGame {
    /**
     * Arrows and FIRE use the default device's negative game-key codes. POUND is the character
     * code of '#'.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, POUND = 35;

    static TankMidlet midlet;
    static GameCanvas canvas;

    @BeforeClass
    public static void startMidlet() {
        // The MIDlet is loaded by the test's own class loader, so casts to TankMidlet and field
        // reads work. The daemon flag keeps the host from holding the JVM open.
        Thread host = new Thread(() -> Headless.main(new String[] {"--usesystemclassloader", "TankMidlet"}));
        host.setDaemon(true);
        host.start();
        awaitMidlet(null);
    }

    /** Waits for a TankMidlet other than {@code old} to run its intro up to the prompt. */
    static void awaitMidlet(TankMidlet old) {
        // gameCanvas must also be set, because it is read right after the wait.
        await("the MIDlet starts", () -> MIDletBridge.getCurrentMIDlet() instanceof TankMidlet
                && MIDletBridge.getCurrentMIDlet() != old
                && ((TankMidlet) MIDletBridge.getCurrentMIDlet()).gameCanvas != null);
        midlet = (TankMidlet) MIDletBridge.getCurrentMIDlet();
        canvas = midlet.gameCanvas;
        await("the intro reaches its prompt", () -> canvas.introPhase == 3);
    }

    static GameWorld game() {
        return canvas.game;
    }

    /**
     * countDown sits in finally, so a call that throws still releases the wait instead of stalling
     * for 10 s.
     */
    static void onEventThread(Runnable work) {
        CountDownLatch done = new CountDownLatch(1);
        Display.getDisplay(midlet).callSerially(() -> {
            try {
                work.run();
            } finally {
                done.countDown();
            }
        });
        try {
            Assert.assertTrue("the event thread ran the call", done.await(10, TimeUnit.SECONDS));
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    static void press(int keyCode) {
        onEventThread(() -> canvas.keyPressed(keyCode));
    }

    static void release(int keyCode) {
        onEventThread(() -> canvas.keyReleased(keyCode));
    }

    /**
     * Both halves wait for the event thread, so state read after key() reflects the press and the
     * release.
     */
    static void key(int keyCode) {
        press(keyCode);
        release(keyCode);
    }

    /**
     * Polls every 20 ms for up to 30 s.
     */
    static void await(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                Assert.fail("timed out waiting until " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Any key on the intro's prompt opens the main menu. */
    static void toMainMenu() {
        key(FIRE);
        await("the main menu shows", () -> !canvas.introMode && game().inMenu && game().menuScreen == 0);
    }

    /** Moves the main menu's cursor to {@code entry} and presses FIRE on it (quit leaves nothing to release). */
    static void chooseMainMenuEntry(int entry) {
        // The cursor moves one entry per key, so these loops land exactly on the entry.
        while (game().menuCursor < entry) {
            key(DOWN);
        }
        while (game().menuCursor > entry) {
            key(UP);
        }
        press(FIRE);
    }

    /** FIRE on "start": loads stage 1 of the chosen map and starts the loop. */
    static void startGame() {
        toMainMenu();
        chooseMainMenuEntry(0);
        await("the stage is being played", () -> !game().inMenu && game().unpaused && game().playing);
    }

    /** The canvas's off-screen buffer after one more paint, as ARGB pixels. */
    static int[] drawnScreen() {
        // MIDP services pending repaints before a callSerially call, so the read below sees the
        // new frame.
        onEventThread(() -> canvas.repaint());
        int width = GameCanvas.screenWidth;
        int height = GameCanvas.screenHeight;
        int[] screen = new int[width * height];
        onEventThread(() -> canvas.buffer.getRGB(screen, 0, width, 0, 0, width, height));
        return screen;
    }

    /** How many pixels of the screen have the colour of one of images[first .. first+count-1]. */
    static int countColour(int[] screen, Image[] images, int first, int count) {
        int found = 0;
        for (int i = first; i < first + count; i++) {
            int[] colour = new int[1];
            images[i].getRGB(colour, 0, 1, 0, 0, 1, 1);
            for (int pixel : screen) {
                if (pixel == colour[0]) {
                    found++;
                }
            }
        }
        return found;
    }

    static boolean gameLoopRunning() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof GameLoop && thread.isAlive()) {
                return true;
            }
        }
        return false;
    }
}
