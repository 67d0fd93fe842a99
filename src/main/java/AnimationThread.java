/**
 * Thread for screen transitions and the blink toggle. It ticks every 50 ms for as long as
 * board.menuScreen equals 1.
 */
public final class AnimationThread extends Thread
{
    private long frameStart;
    private long frameEnd;
    public long frameTime;
    public GameCanvas canvas;
    public GameWorld board;

    public AnimationThread(TankMidlet midlet)
    {
        canvas = midlet.gameCanvas;
        board = midlet.gameCanvas.game;
    }

    public final void run()
    {
        while(board.menuScreen == 1)
        {
            frameStart = System.currentTimeMillis();
            switch(board.doorState)
            {
            // State 2 raises doorOffset by 5 up to 62, then switches to state 0. From 0 that takes
            // 13 ticks, about 650 ms.
            case 2:
                board.doorOffset += 5;
                if(board.doorOffset >= 62)
                {
                    board.doorOffset = 62;
                    board.doorState = 0;
                }
                break;

            // State 4 lowers doorOffset to 0, then flips tankChoice and hands over to state 2, so a
            // full close-then-open cycle toggles tankChoice once.
            case 4:
                board.doorOffset -= 5;
                if(board.doorOffset <= 0)
                {
                    board.doorOffset = 0;
                    board.doorState = 2;
                    board.tankChoice = 1 - board.tankChoice;
                }
                break;

            default:
                break;
            }
            // blink alternates 0,1 on each tick.
            canvas.animFrame++;
            canvas.animFrame = canvas.animFrame % 2;
            canvas.repaint();
            frameEnd = System.currentTimeMillis();
            frameTime = frameEnd - frameStart;
            if(frameTime < 50L)
            {
                frameTime = 50L - frameTime;
                try
                {
                    Thread.sleep(frameTime);
                }
                catch(InterruptedException e) { }
            }
        }

    }
}
