import javax.microedition.lcdui.Canvas;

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
     * The loop runs only while world.score equals 2 and ends the thread as soon as it changes.
     */
    public final void run() {
        while (world.score == 2) {
            frameStart = System.currentTimeMillis();
            
            // subStage 0 drifts right and up, subStage 1 left and down. Other values keep the
            // previous moveDelta.
            switch (world.subStage) {
                case 0:
                world.moveDelta[0] = 3;
                world.moveDelta[1] = 1;
                break;
                
            case 1:
                world.moveDelta[0] = 1;
                world.moveDelta[1] = 3;
                break;
            }
            
            // Each frame moves 3 units, clamped to 0..35 on both axes, e.g. 34+3 becomes 35.
            switch (world.moveDelta[0]) {
                case 1:  // left
                    world.spawnCoords[0] -= 3;
                    if (world.spawnCoords[0] <= 0)
                        world.spawnCoords[0] = 0;
                    break;
                    
                case 3:  // right
                    world.spawnCoords[0] += 3;
                    if (world.spawnCoords[0] >= 35)
                        world.spawnCoords[0] = 35;
                    break;
            }
            
            switch (world.moveDelta[1]) {
                case 1:  // up
                    world.spawnCoords[1] -= 3;
                    if (world.spawnCoords[1] <= 0)
                        world.spawnCoords[1] = 0;
                    break;
                    
                case 3:  // down
                    world.spawnCoords[1] += 3;
                    if (world.spawnCoords[1] >= 35)
                        world.spawnCoords[1] = 35;
                    break;
            }
            
            canvas.repaint();
            frameEnd = System.currentTimeMillis();
            frameTime = frameEnd - frameStart;
            // This pads each frame to 50 ms: 20 ms of work gives a 30 ms sleep. Frames of 50 ms or
            // more run back to back.
            if (frameTime < 50) {
                frameTime = ((long) 50) - frameTime;
                try {
                    Thread.sleep(frameTime); // pause until 50 ms per frame have passed
                } catch (InterruptedException ie) {
                }
            }
        }
    }
}
