/**
 * Animates the menu doors on a separate thread while world.menuScreen is 2. Each frame takes the
 * two door directions from mapChoice and slides both offsets by 3, kept within 0..35. It then asks
 * the canvas to repaint. Frames are padded to at least 50 ms. The canvas and world are read from
 * the midlet in the constructor, so gameCanvas and its game must already exist.
 */
public final class GameLoop2 extends Thread {
    public long frameTime;
    private long frameEnd;
    private long frameStart; // milliseconds
    public GameCanvas canvas;
    public GameWorld world;

    public GameLoop2(TankMidlet midlet) {
        this.canvas = midlet.gameCanvas;
        this.world = midlet.gameCanvas.game;
    }

    /**
     * The loop runs only while world.menuScreen equals 2 and ends the thread as soon as it changes.
     */
    public final void run() {
        // The condition is checked only at the top of a frame, so a change to menuScreen takes
        // effect after the current frame and its sleep.
        while (world.menuScreen == 2) {
            frameStart = System.currentTimeMillis();
            
            // mapChoice 0 drifts right and up, mapChoice 1 left and down. Other values keep the
            // previous mapDoorMoves.
            switch (world.mapChoice) {
                case 0:
                world.mapDoorMoves[0] = 3;
                world.mapDoorMoves[1] = 1;
                break;
                
            case 1:
                world.mapDoorMoves[0] = 1;
                world.mapDoorMoves[1] = 3;
                break;
            }
            
            // For example, with mapChoice 0 an offset of 33 becomes 36 and is clamped to 35, and
            // it stays there on later frames.
            switch (world.mapDoorMoves[0]) {
                case 1:  // left
                    world.mapDoorOffsets[0] -= 3;
                    if (world.mapDoorOffsets[0] <= 0)
                        world.mapDoorOffsets[0] = 0;
                    break;
                    
                case 3:  // right
                    world.mapDoorOffsets[0] += 3;
                    if (world.mapDoorOffsets[0] >= 35)
                        world.mapDoorOffsets[0] = 35;
                    break;
            }
            
            switch (world.mapDoorMoves[1]) {
                case 1:  // up
                    world.mapDoorOffsets[1] -= 3;
                    if (world.mapDoorOffsets[1] <= 0)
                        world.mapDoorOffsets[1] = 0;
                    break;
                    
                case 3:  // down
                    world.mapDoorOffsets[1] += 3;
                    if (world.mapDoorOffsets[1] >= 35)
                        world.mapDoorOffsets[1] = 35;
                    break;
            }
            
            canvas.repaint();
            frameEnd = System.currentTimeMillis();
            frameTime = frameEnd - frameStart;
            // For example, a 12 ms frame leaves frameTime at 38, so the thread sleeps 38 ms.
            // Frames of 50 ms or more go straight on. An interrupt only ends the sleep early.
            if (frameTime < 50) {
                frameTime = 50 - frameTime;
                try {
                    Thread.sleep(frameTime); // pause until 50 ms per frame have passed
                } catch (InterruptedException ie) {
                }
            }
        }
    }
}
