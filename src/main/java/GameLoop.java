/**
 * Fixed-step game thread. It runs at most one frame per 200 ms and pools every actor back into
 * GameWorld when it stops.
 */
public final class GameLoop extends Thread
{
    private long frameStart;
    private long frameEnd;
    public long frameTime;
    public GameCanvas canvas;
    public GameWorld board;
    public long idleTicks;

    public GameLoop(TankMidlet master)
    {
        canvas = master.gameCanvas;
        board = master.gameCanvas.game;
        board.playing = true;
        idleTicks = 0L;
    }

    public final void run()
    {


        Bullet bullet = null;
        EnemyTank enemy = null;
        Explosion boom = null;
        // Runs until board.playing is cleared, either by the loss or victory screen or from
        // outside.
        while(board.playing)
        {
            frameStart = System.currentTimeMillis();
            if(board.unpaused)
            {
                if(board.showLoss || board.showVictory)
                {
                    board.playing = false;
                } else
                if(board.stageWon || board.stageLost)
                {
                    idleTicks++;
                    if(idleTicks >= 20L)
                    {
                        idleTicks = 0L;
                        int i = board.playerShots.size();
                        // Every list is walked backwards, so removeElementAt leaves the indices
                        // still to visit unchanged.
                        for(int j = i - 1; j >= 0; j--)
                        {
                            Bullet bullet2 = (Bullet)board.playerShots.elementAt(j);
                            board.playerShots.removeElementAt(j);
                            board.recyclePlayerShot(bullet2);
                        }

                        i = board.enemyShots.size();
                        for(int l = i - 1; l >= 0; l--)
                        {
                            Bullet bullet3 = (Bullet)board.enemyShots.elementAt(l);
                            board.enemyShots.removeElementAt(l);
                            board.recycleEnemyShot(bullet3);
                        }

                        i = board.activeTanks.size();
                        for(int i1 = i - 1; i1 >= 0; i1--)
                        {
                            EnemyTank enemy3 = (EnemyTank)board.activeTanks.elementAt(i1);
                            board.activeTanks.removeElementAt(i1);
                            board.recycleTank(enemy3);
                        }

                        i = board.activeEffects.size();
                        for(int j1 = i - 1; j1 >= 0; j1--)
                        {
                            Explosion exp3 = (Explosion)board.activeEffects.elementAt(j1);
                            board.activeEffects.removeElementAt(j1);
                            board.recycleEffect(exp3);
                        }

                        if(board.stageWon)
                            board.showVictory = true;
                        else
                            board.showLoss = true;
                    }
                } else
                {
                    // Updates and removals hold the board lock for the whole pass, so code that
                    // locks the board, such as painting, never sees a list half-updated.
                    synchronized(board)
                    {
                        int playerShotCount = board.playerShots.size();
                        for(int k = playerShotCount - 1; k >= 0; k--)
                        {
                            bullet = (Bullet)board.playerShots.elementAt(k);
                            bullet.updatePlayerShot();
                        }

                        int enemyShotCount = board.enemyShots.size();
                        for(int i1 = enemyShotCount - 1; i1 >= 0; i1--)
                        {
                            bullet = (Bullet)board.enemyShots.elementAt(i1);
                            bullet.updateEnemyShot();
                        }

                        board.player.update();


                        int tankCount = board.activeTanks.size();
                        for(int j1 = tankCount - 1; j1 >= 0; j1--)
                        {
                            enemy = (EnemyTank)board.activeTanks.elementAt(j1);
                            if(enemy.alive)
                                enemy.update();
                        }


                        int effectCount = board.activeEffects.size();
                        for(int k1 = effectCount - 1; k1 >= 0; k1--)
                        {
                            boom = (Explosion)board.activeEffects.elementAt(k1);
                            if(boom.alive)
                                boom.update();
                        }


                        // A new tank is added after the update loops, so it first acts on the next
                        // frame.
                        enemy = board.spawnTank();
                        if(enemy != null)
                            board.activeTanks.addElement(enemy);

                        playerShotCount = board.playerShots.size();
                        for(int l1 = playerShotCount - 1; l1 >= 0; l1--)
                        {
                            bullet = (Bullet)board.playerShots.elementAt(l1);
                            if(!bullet.alive)
                            {
                                // Only projectiles that died strictly inside the 80x80 field leave
                                // a blast.
                                if(bullet.x > 0 && bullet.y > 0 && bullet.x < 80 && bullet.y < 80)
                                    board.spawnBlast(bullet.x, bullet.y);
                                board.playerShots.removeElementAt(l1);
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
                        for(int l = tankCount - 1; l >= 0; l--)
                        {
                            enemy = (EnemyTank)board.activeTanks.elementAt(l);
                            if(!enemy.alive)
                            {
                                board.spawnExplosion(enemy.x, enemy.y);
                                board.activeTanks.removeElementAt(l);
                                board.recycleTank(enemy);
                                // Both counters drop only here, once per tank removed.
                                board.enemyCount--;
                                board.enemiesOnScreen--;
                            }
                        }


                        effectCount = board.activeEffects.size();
                        for(int i2 = effectCount - 1; i2 >= 0; i2--)
                        {
                            boom = (Explosion)board.activeEffects.elementAt(i2);
                            if(!boom.alive)
                            {
                                board.activeEffects.removeElementAt(i2);
                                board.recycleEffect(boom);
                            }
                        }


                        board.updateCamera();
                        board.collectVisible();
                    }
                    // The checks below run outside the lock and may fire on several frames before
                    // the 20-frame wait ends. The explosion is spawned each such frame.
                    if(board.spawnComplete && board.activeTanks.size() == 0)
                        board.stageWon = true;
                    if(!board.player.alive)
                    {
                        board.stageLost = true;
                        board.spawnExplosion(board.player.x, board.player.y);
                    }
                }
            } else
            {
                board.updateCamera();
            }
            canvas.repaint();
            frameEnd = System.currentTimeMillis();
            frameTime = frameEnd - frameStart;
            // Sleeps for whatever remains of 200 ms. Frames that take longer run back to back with
            // no catch-up.
            if(frameTime < 200L)
            {
                frameTime = 200L - frameTime;
                try
                {
                    Thread.sleep(frameTime);
                }
                catch(InterruptedException interruptedexception) { }
            }

        }

        // Once the loop exits, all actors go back to their pools so the next game starts empty.
        int i = board.playerShots.size();
        for(int i3 = i - 1; i3 >= 0; i3--)
        {
            Bullet shell11 = (Bullet)board.playerShots.elementAt(i3);
            board.playerShots.removeElementAt(i3);
            board.recyclePlayerShot(shell11);
        }

        i = board.enemyShots.size();
        for(int k3 = i - 1; k3 >= 0; k3--)
        {
            Bullet shell22 = (Bullet)board.enemyShots.elementAt(k3);
            board.enemyShots.removeElementAt(k3);
            board.recycleEnemyShot(shell22);
        }

        i = board.activeTanks.size();
        for(int l3 = i - 1; l3 >= 0; l3--)
        {
            EnemyTank enemy2 = (EnemyTank)board.activeTanks.elementAt(l3);
            board.activeTanks.removeElementAt(l3);
            board.recycleTank(enemy2);
        }

        i = board.activeEffects.size();
        for(int i4 = i - 1; i4 >= 0; i4--)
        {
            Explosion exp2 = (Explosion)board.activeEffects.elementAt(i4);
            board.activeEffects.removeElementAt(i4);
            board.recycleEffect(exp2);
        }

    }
}
