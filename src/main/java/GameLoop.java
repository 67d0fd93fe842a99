/**
 * Drives the game: each pass lasts at least 200 ms and repeats while board.playing is true. When
 * paused it only moves the camera. When unpaused it does one of three things. If a loss or victory
 * screen is showing, it ends the loop. If the stage is won or lost, it waits 20 ticks, then
 * empties all lists into their pools and raises the screen flag. Otherwise it runs one full step
 * under board's lock: it updates the shots, the player, the tanks and the effects, spawns at most
 * one tank, reaps the dead into their pools, and refreshes the camera and visible set. After the
 * loop, every list is emptied into its pool once more.
 */
public final class GameLoop extends Thread
{
    private long frameStart;
    private long frameEnd;
    public long frameTime;
    public GameCanvas canvas;
    public GameWorld board;
    /**
     * Counts ticks spent in the won-or-lost wait; it is reset only when it reaches 20, so each
     * wait starts from 0.
     */
    public long idleTicks;

    public GameLoop(TankMidlet midlet)
    {
        canvas = midlet.gameCanvas;
        board = midlet.gameCanvas.game;
        // playing is set here and not in run, so the loop condition already holds when the thread
        // starts. If the flag is cleared between construction and start, run goes straight to the
        // final cleanup.
        board.playing = true;
        idleTicks = 0L;
    }

    public final void run()
    {


        Bullet bullet = null;
        EnemyTank enemy = null;
        Explosion effect = null;
        // Runs until board.playing is cleared, either by the loss or victory screen or from
        // outside.
        while(board.playing)
        {
            frameStart = System.currentTimeMillis();
            if(board.unpaused)
            {
                // Either screen flag ends the loop after this pass, which still repaints and
                // sleeps before the cleanup below runs.
                if(board.showLoss || board.showVictory)
                {
                    board.playing = false;
                } else
                if(board.stageWon || board.stageLost)
                {
                    // Nothing is updated during the wait, so shots, tanks and effects stay frozen
                    // for 20 ticks, about 4 seconds at 200 ms each.
                    idleTicks++;
                    if(idleTicks >= 20L)
                    {
                        idleTicks = 0L;
                        // Each list is walked from the end, so removeElementAt at k never shifts
                        // an element that has not been visited yet.
                        int i = board.playerShots.size();
                        for(int k = i - 1; k >= 0; k--)
                        {
                            Bullet shot = (Bullet)board.playerShots.elementAt(k);
                            board.playerShots.removeElementAt(k);
                            board.recyclePlayerShot(shot);
                        }

                        i = board.enemyShots.size();
                        for(int k = i - 1; k >= 0; k--)
                        {
                            Bullet shot = (Bullet)board.enemyShots.elementAt(k);
                            board.enemyShots.removeElementAt(k);
                            board.recycleEnemyShot(shot);
                        }

                        i = board.activeTanks.size();
                        for(int k = i - 1; k >= 0; k--)
                        {
                            EnemyTank tank = (EnemyTank)board.activeTanks.elementAt(k);
                            board.activeTanks.removeElementAt(k);
                            board.recycleTank(tank);
                        }

                        i = board.activeEffects.size();
                        for(int k = i - 1; k >= 0; k--)
                        {
                            Explosion explosion = (Explosion)board.activeEffects.elementAt(k);
                            board.activeEffects.removeElementAt(k);
                            board.recycleEffect(explosion);
                        }

                        // stageWon is checked first, so a tick that set both stage flags shows
                        // victory.
                        if(board.stageWon)
                            board.showVictory = true;
                        else
                            board.showLoss = true;
                    }
                } else
                {
                    // The whole step holds board's monitor, so any code that also synchronizes on
                    // board sees the lists only between steps, never half updated.
                    synchronized(board)
                    {
                        // Each count is taken before its loop, and updates run from the last index
                        // down to 0.
                        int playerShotCount = board.playerShots.size();
                        for(int k = playerShotCount - 1; k >= 0; k--)
                        {
                            bullet = (Bullet)board.playerShots.elementAt(k);
                            bullet.updatePlayerShot();
                        }

                        int enemyShotCount = board.enemyShots.size();
                        for(int k = enemyShotCount - 1; k >= 0; k--)
                        {
                            bullet = (Bullet)board.enemyShots.elementAt(k);
                            bullet.updateEnemyShot();
                        }

                        // The player updates after both shot lists and before the tanks.
                        board.player.update();


                        int tankCount = board.activeTanks.size();
                        for(int k = tankCount - 1; k >= 0; k--)
                        {
                            enemy = (EnemyTank)board.activeTanks.elementAt(k);
                            // Dead tanks and effects are skipped here and stay in their lists
                            // until the reaping loops below remove them.
                            if(enemy.alive)
                                enemy.update();
                        }


                        int effectCount = board.activeEffects.size();
                        for(int k = effectCount - 1; k >= 0; k--)
                        {
                            effect = (Explosion)board.activeEffects.elementAt(k);
                            if(effect.alive)
                                effect.update();
                        }


                        // spawnTank is asked once per step, so at most one tank joins per tick;
                        // null means none joins this time.
                        enemy = board.spawnTank();
                        if(enemy != null)
                            board.activeTanks.addElement(enemy);

                        // Reaping runs after all updates, so an object that died in this step is
                        // removed in the same step. A dead bullet leaves a blast only when it lies
                        // strictly inside 1..79 on both axes; one at x 0 or 80 is recycled without
                        // a blast.
                        playerShotCount = board.playerShots.size();
                        for(int k = playerShotCount - 1; k >= 0; k--)
                        {
                            bullet = (Bullet)board.playerShots.elementAt(k);
                            if(!bullet.alive)
                            {
                                if(bullet.x > 0 && bullet.y > 0 && bullet.x < 80 && bullet.y < 80)
                                    board.spawnBlast(bullet.x, bullet.y);
                                board.playerShots.removeElementAt(k);
                                board.recyclePlayerShot(bullet);
                            }
                        }

                        enemyShotCount = board.enemyShots.size();
                        for(int k = enemyShotCount - 1; k >= 0; k--)
                        {
                            bullet = (Bullet)board.enemyShots.elementAt(k);
                            if(!bullet.alive)
                            {
                                if(bullet.x > 0 && bullet.y > 0 && bullet.x < 80 && bullet.y < 80)
                                    board.spawnBlast(bullet.x, bullet.y);
                                board.enemyShots.removeElementAt(k);
                                board.recycleEnemyShot(bullet);
                            }
                        }

                        tankCount = board.activeTanks.size();
                        for(int k = tankCount - 1; k >= 0; k--)
                        {
                            enemy = (EnemyTank)board.activeTanks.elementAt(k);
                            if(!enemy.alive)
                            {
                                // Each reaped tank explodes at its last position and lowers both
                                // enemyCount and enemiesOnScreen by one.
                                board.spawnExplosion(enemy.x, enemy.y);
                                board.activeTanks.removeElementAt(k);
                                board.recycleTank(enemy);
                                board.enemyCount--;
                                board.enemiesOnScreen--;
                            }
                        }


                        effectCount = board.activeEffects.size();
                        for(int k = effectCount - 1; k >= 0; k--)
                        {
                            effect = (Explosion)board.activeEffects.elementAt(k);
                            if(!effect.alive)
                            {
                                board.activeEffects.removeElementAt(k);
                                board.recycleEffect(effect);
                            }
                        }


                        // The camera and the visible set are rebuilt once per step, after reaping
                        // and spawning.
                        board.updateCamera();
                        board.collectVisible();
                    }
                    // These checks run outside the lock. A stage counts as won once spawnComplete
                    // is set and no tank is active, which includes the tanks just reaped above.
                    if(board.spawnComplete && board.activeTanks.size() == 0)
                        board.stageWon = true;
                    // Player death sets stageLost, so the wait branch runs from the next tick and
                    // this explosion spawns only once.
                    if(!board.player.alive)
                    {
                        board.stageLost = true;
                        board.spawnExplosion(board.player.x, board.player.y);
                    }
                }
            } else
            {
                // While paused only the camera moves; nothing is updated, spawned or reaped.
                board.updateCamera();
            }
            canvas.repaint();
            frameEnd = System.currentTimeMillis();
            frameTime = frameEnd - frameStart;
            // The sleep pads each pass to 200 ms. A pass that ran longer is not made up, so the
            // game just slows, and an interrupt only cuts one sleep short.
            if(frameTime < 200L)
            {
                frameTime = 200L - frameTime;
                try
                {
                    Thread.sleep(frameTime);
                }
                catch(InterruptedException e) { }
            }

        }

        // The final cleanup returns every remaining shot, tank and effect to its pool. After the
        // wait branch, these lists were already emptied there.
        int i = board.playerShots.size();
        for(int k = i - 1; k >= 0; k--)
        {
            Bullet shot = (Bullet)board.playerShots.elementAt(k);
            board.playerShots.removeElementAt(k);
            board.recyclePlayerShot(shot);
        }

        i = board.enemyShots.size();
        for(int k = i - 1; k >= 0; k--)
        {
            Bullet shot = (Bullet)board.enemyShots.elementAt(k);
            board.enemyShots.removeElementAt(k);
            board.recycleEnemyShot(shot);
        }

        i = board.activeTanks.size();
        for(int k = i - 1; k >= 0; k--)
        {
            EnemyTank tank = (EnemyTank)board.activeTanks.elementAt(k);
            board.activeTanks.removeElementAt(k);
            board.recycleTank(tank);
        }

        i = board.activeEffects.size();
        for(int k = i - 1; k >= 0; k--)
        {
            Explosion explosion = (Explosion)board.activeEffects.elementAt(k);
            board.activeEffects.removeElementAt(k);
            board.recycleEffect(explosion);
        }

    }
}
