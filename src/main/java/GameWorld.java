/*
 * Holds the state of one tank-battle session: screen metrics, menu and option settings, the image
 * table, the current stage's tile, collision and spawn data, and pooled enemy tanks, bullets and
 * explosions. The constructor loads the images kept for the whole session and fills the pools.
 * start reads a stage file, builds the grids from it and launches a GameLoop thread. During play,
 * each spawnTank call advances the stage clock and may release a scheduled enemy, canMove tests a
 * step against the collision grid, and updateCamera followed by collectVisible projects grid
 * positions to screen pixels and gathers what is on screen. Objects leave the pools through take
 * and spawn methods and return through recycle methods; menu images are loaded and released screen
 * by screen.
 */
import java.io.InputStreamReader;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Actors receive this instance through player.start, EnemyTank.init and Explosion.init, and all
 * state is exposed as public fields with no accessors.
 */
public final class GameWorld {
    public int menuScreen = 0;
    public int menuCursor = 0;
    public int doorOffset = 62;
    public int doorState = 0;
    /**
     * The constructor sets both entries of each array to 0; no other method in this class writes
     * them.
     */
    public int[] mapDoorOffsets = new int[2];
    public int[] mapDoorMoves = new int[2];

    public int tankChoice = 0;
    public int minimapOn = 1;
    public int soundOn = 1;
    /**
     * queueExplosionSound sets this to 1; this class never sets it back to 0.
     */
    public int explosionSoundDue;
    /**
     * These four statics are copied from GameCanvas each time a GameWorld is built, so GameCanvas
     * must have its sizes set first; updateCamera clamps with the half sizes and collectVisible
     * culls with the full sizes.
     */
    public static int screenWidth;

    public static int screenHeight;

    public static int halfWidth;

    public static int halfHeight;
    /**
     * spawnTank adds one for each enemy it releases and stops releasing at 6; loadStage resets it
     * to 0, and no method here lowers it during a stage.
     */
    public int enemiesOnScreen = 0;

    /**
     * Top-left corner of the view in projected pixel space, derived by updateCamera from the
     * clamped centre; collectVisible subtracts it when culling.
     */
    public int cameraX;
    public int cameraY;

    public int cameraCenterX;
    public int cameraCenterY;

    public Random rnd = new Random();
    /**
     * collectVisible only appends to these four lists and never empties them.
     */
    public Vector visibleTanks = new Vector();
    public Vector visiblePlayerShots = new Vector();
    public Vector visibleEnemyShots = new Vector();
    public Vector visibleEffects = new Vector();
    /**
     * Column where the next enemy enters; it starts at 2, and spawnTank either forces it to 2 or
     * 78 or flips it with 80 minus itself, so it only ever holds 2 or 78.
     */
    public int enemySpawnX = 2;
    /**
     * Set once the schedule row at spawnCount is unused; loadStage clears it.
     */
    public boolean spawnComplete = false;

    /**
     * Number of schedule rows the stage file declared, 0 to 25 for a file that loads.
     */
    public int enemyCount = 0;
    public TankMidlet midlet;
    /**
     * Stage tiles indexed [x][y]; loadStage stores only values from 10 to 40.
     */
    public byte[][] terrainMap = new byte[20][20];

    /**
     * Indexed [x][y] at four cells per tile along each axis; canMove refuses a step into any
     * nonzero cell.
     */
    public byte[][] collisionGrid = new byte[80][80];

    /**
     * Indexed [y][x], unlike the other grids; every entry is 0 to 3 and is rerolled on each
     * successful stage load.
     */
    public byte[][] randomTerrain = new byte[20][35];

    /**
     * One row per scheduled enemy holding kind, minute and second; an unused row holds -1 in all
     * three.
     */
    public byte[][] spawnSchedule = new byte[25][3];
    /**
     * Index of the next schedule row, which is also the number of enemies released so far this
     * stage.
     */
    public int spawnCount;
    /**
     * Jagged table by asset group; the constructor sizes groups 0 to 16, leaving 17 to 19 null,
     * and the load methods fill slots group by group.
     */
    public Image[][] images;
    public Mover player;
    /**
     * Free objects; take and spawn methods remove the front one and recycle methods append one at
     * the back.
     */
    public Vector enemyTankPool;
    public Vector enemyShotPool;
    public Vector playerShotPool;
    public Vector explosionPool;
    /**
     * Objects in play; spawnTank and the take methods do not add to these lists, while
     * spawnExplosion and spawnBlast append to activeEffects.
     */
    public Vector activeTanks;
    public Vector playerShots;
    public Vector enemyShots;
    public Vector activeEffects;
    /**
     * Number of spawnTank calls since loadStage, at eight per second of stage time, wrapping to 0
     * after 300000.
     */
    public int stageTicks;
    /**
     * loadStage sets playing and the four outcome flags to false; start then sets playing true and
     * inMenu false.
     */
    public boolean playing;
    public boolean unpaused;
    public boolean stageWon;
    public boolean stageLost;
    public boolean showVictory;
    public boolean showLoss;
    public boolean inMenu;

    /**
     * start combines this with stage into the stage file number, so stage 1 with mapChoice 0 reads
     * stage10.dat.
     */
    public int mapChoice = 0;

    public int stage = 1;

    /**
     * Needs the GameCanvas screen statics to be set. Creates the image table, loads the images
     * kept for the whole session, then fills the pools with 10 enemy tanks, 15 enemy shots, 5
     * player shots and 15 explosions.
     */
    public GameWorld(TankMidlet midlet) {
        this.midlet = midlet;

        screenWidth = GameCanvas.screenWidth;
        screenHeight = GameCanvas.screenHeight;
        halfWidth = GameCanvas.screenCenterX;
        halfHeight = GameCanvas.screenCenterY;

        try {
            images = new Image[20][];
            images[0] = new Image[8];
            images[1] = new Image[8];
            images[2] = new Image[8];
            images[3] = new Image[8];
            images[4] = new Image[8];
            images[5] = new Image[2];
            images[6] = new Image[2];
            images[7] = new Image[2];
            images[8] = new Image[9];
            images[9] = new Image[24];
            images[10] = new Image[8];
            images[11] = new Image[24];
            images[12] = new Image[13];
            images[13] = new Image[7];
            images[14] = new Image[4];
            images[15] = new Image[4];
            images[16] = new Image[20];

            // All loads run in order inside one try, so an Exception or an OutOfMemoryError stops
            // at the failing image and every later slot in this block stays null; only the
            // Exception is printed.
            images[0][0] = Image.createImage("/tank/tank1/tank1_1.png");
            images[0][1] = Image.createImage("/tank/tank1/tank1_2.png");
            images[0][2] = Image.createImage("/tank/tank1/tank1_3.png");
            images[0][3] = Image.createImage("/tank/tank1/tank1_4.png");
            images[0][4] = Image.createImage("/tank/tank1/tank1_5.png");
            images[0][5] = Image.createImage("/tank/tank1/tank1_6.png");
            images[0][6] = Image.createImage("/tank/tank1/tank1_7.png");
            images[0][7] = Image.createImage("/tank/tank1/tank1_8.png");

            images[3][0] = Image.createImage("/tank/tank4/tank1_1.png");
            images[3][1] = Image.createImage("/tank/tank4/tank1_2.png");
            images[3][2] = Image.createImage("/tank/tank4/tank1_3.png");
            images[3][3] = Image.createImage("/tank/tank4/tank1_4.png");
            images[3][4] = Image.createImage("/tank/tank4/tank1_5.png");
            images[3][5] = Image.createImage("/tank/tank4/tank1_6.png");
            images[3][6] = Image.createImage("/tank/tank4/tank1_7.png");
            images[3][7] = Image.createImage("/tank/tank4/tank1_8.png");

            images[11][2] = Image.createImage("/menu/start/start1.png");
            images[11][15] = Image.createImage("/menu/start/small_window.png");
            images[11][18] = Image.createImage("/menu/start/start_continue.png");
            images[11][19] = Image.createImage("/menu/start/start_w_continue.png");
            images[11][20] = Image.createImage("/menu/start/jiesu.png");
            images[11][21] = Image.createImage("/menu/start/jiesu_w.png");

            images[12][11] = Image.createImage("/menu/select/exit_on.png");
            images[12][12] = Image.createImage("/menu/select/exit_off.png");

            images[16][0] = Image.createImage("/win.png");
            images[16][1] = Image.createImage("/gameover.png");
            images[16][2] = Image.createImage("/tank/life.png");
            images[16][3] = Image.createImage("/tank/tank_di.png");
            images[16][4] = Image.createImage("/tank/tank_zhu.png");
            images[16][5] = Image.createImage("/zi/0.png");
            images[16][6] = Image.createImage("/zi/1.png");
            images[16][7] = Image.createImage("/zi/2.png");
            images[16][8] = Image.createImage("/zi/3.png");
            images[16][9] = Image.createImage("/zi/4.png");
            images[16][10] = Image.createImage("/zi/5.png");
            images[16][11] = Image.createImage("/zi/6.png");
            images[16][12] = Image.createImage("/zi/7.png");
            images[16][13] = Image.createImage("/zi/8.png");
            images[16][14] = Image.createImage("/zi/9.png");
            // Requests a garbage collection before the caption images are loaded.
            System.gc();
            images[16][15] = Image.createImage("/zi/stage1.png");
            images[16][16] = Image.createImage("/zi/stage2.png");
            images[16][17] = Image.createImage("/zi/stage3.png");
            images[16][18] = Image.createImage("/zi/stage4.png");
            images[16][19] = Image.createImage("/zi/menu.png");

        } catch (Exception e) {
            System.out.println(e.toString());
        } catch (OutOfMemoryError error) {

        }

        // loadStage positions the player through player.start each time a stage is read.
        player = new Mover();

        // The initial capacity is below the number of objects added; Vector grows as needed.
        // resetPools repeats these same counts.
        enemyTankPool = new Vector(6);
        for (int i = 0; i < 10; i++) enemyTankPool.addElement(new EnemyTank());

        enemyShotPool = new Vector(10);
        for (int i = 0; i < 15; i++) enemyShotPool.addElement(new Bullet());

        playerShotPool = new Vector(5);
        for (int i = 0; i < 5; i++) playerShotPool.addElement(new Bullet());

        explosionPool = new Vector(10);
        for (int i = 0; i < 15; i++) explosionPool.addElement(new Explosion());

        activeTanks = new Vector();
        playerShots = new Vector();
        enemyShots = new Vector();
        activeEffects = new Vector();

        mapDoorOffsets[0] = 0;
        mapDoorOffsets[1] = 0;
        mapDoorMoves[0] = 0;
        mapDoorMoves[1] = 0;

        // The session opens in menu mode; playing stays false until start runs.
        this.inMenu = true;
    }

    /**
     * Reads the chosen stage, marks play as active and launches a GameLoop thread after trying to
     * start the music.
     */
    public final void start() {

        // The stage file number is stage*10 + mapChoice. For example, stage 2 with mapChoice 1
        // loads "stage21.dat".
        loadStage(stage * 10 + mapChoice);

        // Set only after loadStage returns, because loadStage itself sets playing to false while
        // it reads.
        this.playing = true;
        this.inMenu = false;

        // Each call to start creates and starts another GameLoop thread.
        Thread loop = new GameLoop(midlet);

        try {
            // Any failure to start the music is swallowed so that the loop still starts.
            midlet.bgmPlayer.start();
        } catch (Exception e) {
        }
        loop.start();
    }

    /**
     * Reads the resource stage<N>.dat and fills spawnSchedule, terrainMap, randomTerrain and
     * collisionGrid. The file holds one line whose first character is the enemy count, then one
     * line per enemy with kind, minute and second characters, then 20 rows of 20 tile characters.
     * Characters after the needed ones on a line are skipped up to the newline. Returns true on
     * success; any exception, including a missing resource, prints a message and returns false.
     */
    private boolean loadStage(int stageNumber) {
        int i;
        int enemyCount;
        int j;

        // Counters and outcome flags are reset before reading, so they hold these values even when
        // reading fails.
        stageTicks = 0;
        this.playing = false;

        // Only stage 1 (files 10 and 11) starts unpaused; stages 2 to 4 open on the pause
        // window.
        if (stageNumber == 10 || stageNumber == 11) {
            this.unpaused = true;
        } else {
            this.unpaused = false;
        }

        this.stageWon = false;
        this.stageLost = false;
        this.showVictory = false;
        this.showLoss = false;

        spawnCount = 0;
        spawnComplete = false;
        enemiesOnScreen = 0;

        // The player is reset before any of the file is read.
        player.start(46, 74, 1, this);

        try {
            // For a missing resource getResourceAsStream returns null, and the InputStreamReader
            // constructor then throws a NullPointerException, which the catch below handles like
            // any other failure.
            InputStreamReader in = new InputStreamReader(getClass().getResourceAsStream("stage" + stageNumber + ".dat"));
            int c;

            /* Every value in the stage file is stored as a character offset by 32 */
            c = in.read();
            // Example: a first character '(' has code 40, giving 8 enemies. Counts above 25 are
            // refused because spawnSchedule has 25 rows.
            enemyCount = c - 32;
            if (enemyCount > 25) {
                throw new Exception("Too many line in enemy number!");
            }

            /* Read to line end */
            c = in.read();
            // If the stream ends early, read() returns -1, which ends this loop and the others
            // like it as a line end does.
            while (c != '\n' && c != -1) {
                c = in.read();
            }

            /* Initialise spawn schedule */
            for (j = 0; j < 25; j++) {
                // Every row starts unused, so the row just past the last real enemy reads -1,
                // which is where spawnTank marks spawning complete.
                spawnSchedule[j][2] = -1;
                spawnSchedule[j][1] = -1;
                spawnSchedule[j][0] = -1;
            }

            // Stored before any row is checked, so the declared count stays set even if a later
            // row throws.
            this.enemyCount = enemyCount;

            /* Read spawn schedule line by line */
            for (j = 0; j < enemyCount; j++) {
                /* Read enemy type */
                c = in.read();
                // Example: the row "% 0" gives kind 5 from code 37, minute 0 from the space and
                // second 16 from code 48, so that enemy is due at 16 seconds, which is tick 128.
                int type = c - 32;

                // The type must be between 1 and 15, yet getTypeHealth also has a case for 16,
                // which a stage file can never reach.
                if (type < 1 || type > 15) {
                    throw new Exception("type exception! ");
                }

                /* Read enemy born time (minute) */
                c = in.read();
                int minute = c - 32;

                // The latest time allowed, minute 5 second 59, is 359 seconds, which spawnTank
                // reaches at tick 2872.
                if (minute < 0 || minute > 5) {
                    throw new Exception("minute exception! ");
                }

                /* Read enemy born time (second) */
                c = in.read();
                int second = c - 32;

                if (second < 0 || second > 59) {
                    throw new Exception("second exception! ");
                }

                spawnSchedule[j][0] = (byte) type;
                spawnSchedule[j][1] = (byte) minute;
                spawnSchedule[j][2] = (byte) second;

                /* Read to line end */
                c = in.read();
                while (c != '\n' && c != -1) {
                    c = in.read();
                }
            }

            /* Read map */
            for (i = 0; i < 20; i++) {
                for (j = 0; j < 20; j++) {
                    c = in.read();
                    // Example: the character '4' has code 52, giving tile 20, which
                    // buildCollisionGrid treats as blocking.
                    int cell = c - 32;
                    if (cell < 10 || cell > 40) {
                        throw new Exception("map exception! " + "x=" + j + "; y=" + i + " type=" + cell);
                    }
                    // j runs along one line of the file and becomes x, so each line of the file is
                    // one y row.
                    terrainMap[j][i] = (byte) cell;
                }

                /* Read to line end */
                c = in.read();
                while (c != '\n' && c != -1) {
                    c = in.read();
                }
            }

            // The derived grids are rebuilt only after the whole file has parsed; a throw above
            // skips both calls, and randomTerrain and collisionGrid keep their earlier contents.
            in.close();

            randomizeTerrain();
            buildCollisionGrid();
            System.gc();
            return true;

        } catch (Exception e) {
            System.out.println("error in initStage(): \n" + e.toString());
            return false;
        }
    }

    /**
     * Advances the stage clock one tick and releases at most one enemy per call: the next schedule
     * row, once its time has passed, while fewer than 6 are counted on screen and the tank pool is
     * not empty. Returns the initialised tank taken from the pool, or null; this method does not
     * add it to activeTanks. When several rows are overdue they come out one per call.
     */
    public final EnemyTank spawnTank() {
        int secondCounter;
        EnemyTank enemyTank;

        enemyTank = null;

        stageTicks++;
        // 300000 ticks is 37500 seconds, far past the latest schedule time of 359 seconds;
        // wrapping sets the elapsed time back to 0.
        if (stageTicks > 300000) {
            stageTicks = 0;
        }

        // eight ticks make one second of stage time
        secondCounter = stageTicks / 8;
        // secondCounter is the total number of seconds. A row is due once its minute and second
        // have passed: minute 1 with second 5 fires at 65s.
        int sc = spawnCount;

        if (sc < 30) {
            // The length check ends the schedule after 25 rows and the -1 check ends it at the
            // first unused row; either way no tank is released and spawnComplete is set.
            if (sc >= spawnSchedule.length || spawnSchedule[sc][1] == -1) {
                spawnComplete = true;
            } else if (spawnSchedule[sc][1] * 60 + spawnSchedule[sc][2] <= secondCounter && spawnSchedule[sc][1] >= 0 && spawnSchedule[sc][2] >= 0 && enemiesOnScreen < 6 && enemyTankPool.size() > 0) {
                enemyTank = (EnemyTank) enemyTankPool.elementAt(0);
                enemyTankPool.removeElementAt(0);
                spawnCount++;

                // A player with x and y both at most 20 sends the enemy to column 78, and one with
                // x at least 60 and y at most 20 sends it to 2. Elsewhere it alternates: from the
                // starting value 2 the first enemy enters at 78 and the next at 2.
                if (player.x <= 20 && player.y <= 20) {
                    enemySpawnX = 78;
                } else if (player.x >= 60 && player.y <= 20) {
                    enemySpawnX = 2;
                } else {
                    enemySpawnX = 80 - enemySpawnX;
                }

                // Enemies always enter at y = 2, at x = enemySpawnX.
                enemyTank.init(enemySpawnX, 2, spawnSchedule[sc][0], this);

                enemiesOnScreen++;
            }
        }
        return enemyTank;
    }

    /**
     * Returns null when no enemy shots are left, so the caller must handle a missing shot. A shot
     * taken from here must go back through recycleEnemyShot.
     */
    public final Bullet takeEnemyShot() {
        Bullet poolBullet;

        poolBullet = null;

        // Shots always leave from the front of the pool, while recycled ones join at the back.
        if (enemyShotPool.size() > 0) {
            poolBullet = (Bullet) enemyShotPool.elementAt(0);
            enemyShotPool.removeElementAt(0);
        }

        return poolBullet;
    }

    /**
     * The player's shots come from a separate pool of five. Returns null when that pool is empty.
     */
    public final Bullet takePlayerShot() {
        Bullet bullet;

        bullet = null;

        if (playerShotPool.size() > 0) {
            bullet = (Bullet) playerShotPool.elementAt(0);
            playerShotPool.removeElementAt(0);
        }

        return bullet;
    }

    /**
     * Checks the cells the actor would enter next, along a 4-cell-wide footprint from x-2 to
     * x+1. For speed above 1 it also checks the cell one step further. Directions are 1 = -x,
     * 2 = -y, 3 = +x, 4 = +y. Any other direction always returns true.
     */
    public final boolean canMove(Actor actor) {
        // Returns false as soon as any tested cell is nonzero or the step would leave the grid.
        // Only step 1 is told apart from larger steps, so steps 2, 3 and 4 all get the same
        // two-cell look-ahead.
        boolean canPass = true;
        int checkX = actor.x;
        int checkY = actor.y;
        int direction = actor.direction;
        int speed = actor.step;

        switch (direction) {
            case 1: {
                // The guard of 2 keeps checkX-3 at 0 or above for speed 1. With speed above 1 and
                // checkX equal to 3, --checkX reaches -1, past the edge, so the move is refused.
                if (checkX > 2) {
                    // Example: x 10 with step 1 tests column 7 at rows y-2 and y+1; with step 2 it
                    // also tests column 6.
                    checkX -= 3;
                    // Only the two end cells of the leading edge, rows y-2 and y+1, are tested;
                    // rows y-1 and y between them are not.
                    if (this.collisionGrid[checkX][checkY - 2] != 0 || this.collisionGrid[checkX][checkY + 1] != 0) {
                        canPass = false;
                    }

                    if (speed > 1) {
                        --checkX;
                        if (checkX < 0 || this.collisionGrid[checkX][checkY - 2] != 0 || this.collisionGrid[checkX][checkY + 1] != 0) {
                            canPass = false;
                        }
                    }
                } else {
                    canPass = false;
                }

                break;
            }
            case 2: {
                // Mirrors case 1 on the y axis, testing row y-3, and row y-4 for larger steps, at
                // columns x-2 and x+1.
                if (checkY > 2) {
                    checkY -= 3;
                    if (this.collisionGrid[checkX - 2][checkY] != 0 || this.collisionGrid[checkX + 1][checkY] != 0) {
                        canPass = false;
                    }

                    if (speed > 1) {
                        --checkY;
                        if (checkY < 0 || this.collisionGrid[checkX - 2][checkY] != 0 || this.collisionGrid[checkX + 1][checkY] != 0) {
                            canPass = false;
                        }
                    }
                } else {
                    canPass = false;
                }

                break;
            }
            case 3: {
                // When checkX is 77, the +2 and the extra ++ step reach index 80, past the edge of
                // the 80-wide grid, so the move is refused.
                if (checkX < 78) {
                    // The footprint's right edge is x+1, so the next column is x+2; a larger step
                    // also tests x+3.
                    checkX += 2;
                    if (this.collisionGrid[checkX][checkY - 2] != 0 || this.collisionGrid[checkX][checkY + 1] != 0) {
                        canPass = false;
                    }

                    if (speed > 1) {
                        ++checkX;
                        if (checkX > 79 || this.collisionGrid[checkX][checkY - 2] != 0 || this.collisionGrid[checkX][checkY + 1] != 0) {
                            canPass = false;
                        }
                    }
                } else {
                    canPass = false;
                }

                break;
            }
            case 4: {
                // Mirrors case 3 on the y axis, testing rows y+2 and y+3 at columns x-2 and x+1.
                if (checkY < 78) {
                    checkY += 2;
                    if (this.collisionGrid[checkX - 2][checkY] != 0 || this.collisionGrid[checkX + 1][checkY] != 0) {
                        canPass = false;
                    }

                    if (speed > 1) {
                        ++checkY;
                        if (checkY > 79 || this.collisionGrid[checkX - 2][checkY] != 0 || this.collisionGrid[checkX + 1][checkY] != 0) {
                            canPass = false;
                        }
                    }
                } else {
                    canPass = false;
                }
            }
        }

        return canPass;
    }

    /**
     * loadStage accepts kinds 1 to 15, but only 1, 5, 6, 7, 8, 11, 12, 13 and 15 are listed among
     * them; kinds 2 to 4, 9, 10 and 14 get -1.
     */
    public static int getTypeHealth(int kind) {
        switch (kind) {
            case 1:
                return 20;
            case 5:
                return 3;
            case 6:
                return 5;
            case 7:
                return 3;
            case 8:
                return 11;
            case 11:
                return 1;
            case 12:
                return 1;
            case 13:
                return 1;
            case 15:
                return 7;
            case 16:
                return 2;
            default:
                return -1;
        }
    }

    /**
     * Only kinds 12 and 13 differ from the default of 4; the entry for kind 11 gives the same 4.
     */
    public static int getTypePower(int kind) {
        switch (kind) {
            case 11:
                return 4;
            case 12:
                return 5;
            case 13:
                return 6;
            default:
                return 4;
        }
    }

    /**
     * Every kind other than 1, 5, 6, 7 and 8 gets 5.
     */
    public static int getTypeReloadDelay(int kind) {
        switch (kind) {
            case 1:
                return 4;
            case 5:
                return 25;
            case 6:
                return 25;
            case 7:
                return 40;
            case 8:
                return 15;
            default:
                return 5;
        }
    }

    /**
     * Only kinds 6 and 8 return 1; every other kind returns 0.
     */
    public static int getTypeArmor(int kind) {
        switch (kind) {
            case 1:
                return 0;

            case 5:
                return 0;

            case 6:
                return 1;

            case 7:
                return 0;

            case 8:
                return 1;

            default:
                return 0;
        }
    }

    /**
     * Kind 15 and all unlisted kinds give 0.
     */
    public static int getTypeStep(int kind) {
        switch (kind) {
            case 1:
                return 2;
            case 5:
                return 1;
            case 6:
                return 1;
            case 7:
                return 2;
            case 8:
                return 1;
            case 11:
                return 4;
            case 12:
                return 4;
            case 13:
                return 3;
            case 15:
                return 0;
            default:
                return 0;
        }
    }

    /**
     * Returns 0 for every caller; canMove has no case for 0 and returns true for it.
     */
    public static int initialDirection() {
        return 0;
    }

    /**
     * Kind 1 gets 2 and every other kind gets 4, which canMove reads as -y and +y.
     */
    public static int getTypeFacing(int kind) {
        switch (kind) {
            case 1:
                return 2;
            default:
                return 4;
        }
    }

    /**
     * Null is ignored. Like the other three recycle methods, this does not check for duplicates:
     * returning the same object twice puts it in the pool twice, and two later takes can then hand
     * out that one object.
     */
    public final void recycleTank(EnemyTank enemyTank) {
        if (enemyTank != null) {
            enemyTankPool.addElement(enemyTank);
        }
    }

    public final void recycleEnemyShot(Bullet bullet) {
        if (bullet != null) {
            enemyShotPool.addElement(bullet);
        }
    }

    public final void recyclePlayerShot(Bullet bullet) {
        if (bullet != null) {
            playerShotPool.addElement(bullet);
        }
    }

    public final void recycleEffect(Explosion explosion) {
        if (explosion != null) {
            explosionPool.addElement(explosion);
        }
    }

    /**
     * Like spawnBlast, this skips the explosion when all 15 are in use.
     */
    public final void spawnExplosion(int x, int y) {
        Explosion explosion = null;

        if (explosionPool.size() > 0) {
            explosion = (Explosion) explosionPool.elementAt(0);
            explosionPool.removeElementAt(0);
            explosion.init(x, y, 15, this);
            activeEffects.addElement(explosion);
        }
    }

    /**
     * Same as spawnExplosion except that it passes 16 instead of 15 to init; both draw on the same
     * 15-object explosion pool.
     */
    public final void spawnBlast(int x, int y) {
        Explosion explosion = null;

        if (explosionPool.size() > 0) {
            explosion = (Explosion) explosionPool.elementAt(0);
            explosionPool.removeElementAt(0);
            explosion.init(x, y, 16, this);
            activeEffects.addElement(explosion);
        }
    }

    /**
     * Projects the player into pixel space, clamps the view centre so the view stays inside a 1120
     * by 640 area, then derives the view's top-left corner. It must run before collectVisible,
     * which culls against cameraX and cameraY.
     */
    public final void updateCamera() {
        // isometric projection of the player's grid position
        cameraCenterX = (player.x - player.y) * 7 + 560;
        // cameraCenterY spans 0 to 632 for grid values 0 to 79. That fits within the clamp limit
        // of 640.
        cameraCenterY = (player.x + player.y) * 4;

        // Grid x minus y spans -79 to 79, so the raw centre spans 7 to 1113. Example with
        // halfWidth 120 and the player at x 0, y 79: the raw 7 clamps up to 120, so cameraX is 0.
        if (cameraCenterX < halfWidth) {
            this.cameraCenterX = halfWidth;
        } else if (cameraCenterX > 1120 - halfWidth) {
            this.cameraCenterX = 1120 - halfWidth;
        }

        if (cameraCenterY < halfHeight) {
            this.cameraCenterY = halfHeight;
        } else if (cameraCenterY > 640 - halfHeight) {
            this.cameraCenterY = 640 - halfHeight;
        }

        cameraX = cameraCenterX - halfWidth;
        cameraY = cameraCenterY - halfHeight;
    }

    /**
     * Appends on-screen live actors to the visible lists and caches their screen positions.
     * Nothing here clears those lists, so the caller must empty them each frame. Explosions go to
     * visibleEffects, enemy shots to visibleEnemyShots and player shots to visiblePlayerShots.
     */
    public final void collectVisible() {
        int screenX;
        int screenY;

        // Each list is walked from its last element to its first, so each visible list receives
        // actors in the reverse of their active-list order. Effects are gathered first, then
        // tanks, enemy shots and player shots.
        int size = activeEffects.size();
        for (int i = size - 1; i >= 0; i--) {
            Actor entity = (Actor) activeEffects.elementAt(i);
            if (!entity.alive) continue;

            // Same projection as updateCamera. Example: an actor at x 46, y 74 projects to 364,
            // 480.
            screenX = (entity.x - entity.y) * 7 + 560;
            screenY = (entity.x + entity.y) * 4;

            // An actor is kept when its projected point lies up to 56 pixels left of or above the
            // view, or inside it up to and including the right and bottom edges.
            if (screenX - cameraX < -56 || screenX - cameraX > screenWidth) continue;
            if (screenY - cameraY < -56 || screenY - cameraY > screenHeight) continue;

            // Tile under the actor, at the same four-to-one scale buildCollisionGrid uses; the
            // example actor at 46, 74 lies in tile 11, 18.
            entity.cellX = entity.x / 4;
            entity.cellY = entity.y / 4;
            entity.screenX = screenX;
            entity.screenY = screenY;

            visibleEffects.addElement(entity);
        }

        size = activeTanks.size();
        for (int i = size - 1; i >= 0; i--) {
            // Same liveness test, projection and culling as the effects loop, feeding
            // visibleTanks.
            Actor entity = (Actor) activeTanks.elementAt(i);
            if (!entity.alive) continue;

            screenX = (entity.x - entity.y) * 7 + 560;
            screenY = (entity.x + entity.y) * 4;

            if (screenX - cameraX < -56 || screenX - cameraX > screenWidth) continue;
            if (screenY - cameraY < -56 || screenY - cameraY > screenHeight) continue;

            entity.cellX = entity.x / 4;
            entity.cellY = entity.y / 4;
            entity.screenX = screenX;
            entity.screenY = screenY;

            visibleTanks.addElement(entity);
        }

        size = enemyShots.size();
        for (int i = size - 1; i >= 0; i--) {
            Actor entity = (Actor) enemyShots.elementAt(i);
            if (!entity.alive) continue;

            screenX = (entity.x - entity.y) * 7 + 560;
            screenY = (entity.x + entity.y) * 4;

            if (screenX - cameraX < -56 || screenX - cameraX > screenWidth) continue;
            if (screenY - cameraY < -56 || screenY - cameraY > screenHeight) continue;

            entity.cellX = entity.x / 4;
            entity.cellY = entity.y / 4;
            entity.screenX = screenX;
            entity.screenY = screenY;

            visibleEnemyShots.addElement(entity);
        }

        size = playerShots.size();
        for (int i = size - 1; i >= 0; i--) {
            Actor entity = (Actor) playerShots.elementAt(i);
            if (!entity.alive) continue;

            screenX = (entity.x - entity.y) * 7 + 560;
            screenY = (entity.x + entity.y) * 4;

            if (screenX - cameraX < -56 || screenX - cameraX > screenWidth) continue;
            if (screenY - cameraY < -56 || screenY - cameraY > screenHeight) continue;

            entity.cellX = entity.x / 4;
            entity.cellY = entity.y / 4;
            entity.screenX = screenX;
            entity.screenY = screenY;

            visiblePlayerShots.addElement(entity);
        }
    }

    // --- Asset loading ---

    public final void loadStartMenuImages() {
        // Fills group 11 slots 1, 3 to 14, 16, 17, 22 and 23, which are the slots
        // releaseStartMenuImages clears; the constructor's slots in this group are left alone.
        // Only Exception is caught here, so an OutOfMemoryError reaches the caller, and a failing
        // image leaves itself and every later slot null.
        try {
            images[11][1] = Image.createImage("/menu/start/start.png");

            images[11][3] = Image.createImage("/menu/start/start_start.png");

            images[11][4] = Image.createImage("/menu/start/start_tank.png");

            images[11][5] = Image.createImage("/menu/start/start_select_stage.png");

            images[11][6] = Image.createImage("/menu/start/start_config.png");

            images[11][7] = Image.createImage("/menu/start/start_developer.png");

            images[11][8] = Image.createImage("/menu/start/start_quit.png");

            images[11][9] = Image.createImage("/menu/start/start_w_start.png");

            images[11][10] = Image.createImage("/menu/start/start_w_tank.png");

            images[11][11] = Image.createImage("/menu/start/start_w_select_stage.png");

            images[11][12] = Image.createImage("/menu/start/start_w_config.png");

            images[11][13] = Image.createImage("/menu/start/start_w_developer.png");

            images[11][14] = Image.createImage("/menu/start/start_w_quit.png");
            System.gc();

            images[11][16] = Image.createImage("/menu/start/start_help.png");

            images[11][17] = Image.createImage("/menu/start/start_w_help.png");

            images[11][22] = Image.createImage("/menu/start/start_keys.png");

            images[11][23] = Image.createImage("/menu/start/start_w_keys.png");
        } catch (Exception e) {
            System.out.println(e.toString());
        }
    }

    public final void loadGameImages() {
        // Fills groups 1, 2 and 4 with eight frames each, slot 0 of group 5, and groups 8, 9 and
        // 10, matching releaseGameImages; groups 0 and 3 come from the constructor and stay
        // loaded. An Exception or an OutOfMemoryError stops loading at that image and leaves the
        // later slots null; only the Exception is printed.
        try {
            System.gc();
            images[1][0] = Image.createImage("/tank/tank2/tank2_1.png");

            images[1][1] = Image.createImage("/tank/tank2/tank2_2.png");

            images[1][2] = Image.createImage("/tank/tank2/tank2_3.png");

            images[1][3] = Image.createImage("/tank/tank2/tank2_4.png");

            images[1][4] = Image.createImage("/tank/tank2/tank2_5.png");

            images[1][5] = Image.createImage("/tank/tank2/tank2_6.png");

            images[1][6] = Image.createImage("/tank/tank2/tank2_7.png");

            images[1][7] = Image.createImage("/tank/tank2/tank2_8.png");

            images[2][0] = Image.createImage("/tank/tank3/tank3_1.png");

            images[2][1] = Image.createImage("/tank/tank3/tank3_2.png");

            images[2][2] = Image.createImage("/tank/tank3/tank3_3.png");

            images[2][3] = Image.createImage("/tank/tank3/tank3_4.png");

            images[2][4] = Image.createImage("/tank/tank3/tank3_5.png");

            images[2][5] = Image.createImage("/tank/tank3/tank3_6.png");

            images[2][6] = Image.createImage("/tank/tank3/tank3_7.png");

            images[2][7] = Image.createImage("/tank/tank3/tank3_8.png");

            System.gc();
            images[4][0] = Image.createImage("/tank/tank5/tank1_1.png");

            images[4][1] = Image.createImage("/tank/tank5/tank1_2.png");

            images[4][2] = Image.createImage("/tank/tank5/tank1_3.png");

            images[4][3] = Image.createImage("/tank/tank5/tank1_4.png");

            images[4][4] = Image.createImage("/tank/tank5/tank1_5.png");

            images[4][5] = Image.createImage("/tank/tank5/tank1_6.png");

            images[4][6] = Image.createImage("/tank/tank5/tank1_7.png");

            images[4][7] = Image.createImage("/tank/tank5/tank1_8.png");

            System.gc();
            images[5][0] = Image.createImage("/bullet/bullet1.png");

            images[8][0] = Image.createImage("/bloom/bomb_7.png");

            images[8][1] = Image.createImage("/bloom/bomb_6.png");

            images[8][2] = Image.createImage("/bloom/bomb_5.png");

            images[8][3] = Image.createImage("/bloom/bomb_4.png");

            images[8][4] = Image.createImage("/bloom/bomb_3.png");

            images[8][5] = Image.createImage("/bloom/bomb_2.png");

            images[8][6] = Image.createImage("/bloom/bomb_1.png");

            images[8][7] = Image.createImage("/bulletbloom/bulletbloom4.png");

            images[8][8] = Image.createImage("/bulletbloom/bulletbloom1.png");

            System.gc();
            images[9][0] = Image.createImage("/building/b_0.png");

            images[9][1] = Image.createImage("/building/b_1.png");

            images[9][2] = Image.createImage("/building/b_2.png");

            images[9][3] = Image.createImage("/building/b_3.png");

            images[9][4] = Image.createImage("/building/tree_1_f.png");

            images[9][5] = Image.createImage("/building/shabao.png");

            images[9][6] = Image.createImage("/building/shabao_1.png");

            images[9][7] = Image.createImage("/building/b_0_f.png");

            images[9][8] = Image.createImage("/building/shabao_f.png");

            images[9][9] = Image.createImage("/building/shabao_1_f.png");

            images[9][10] = Image.createImage("/building/home.png");

            images[9][11] = Image.createImage("/building/tree_1.png");

            images[9][12] = Image.createImage("/building/tree_5.png");

            images[9][13] = Image.createImage("/building/tree_5_f.png");

            images[9][14] = Image.createImage("/building/b_3_f.png");

            images[9][15] = Image.createImage("/building/river_1.png");

            images[9][16] = Image.createImage("/building/river_2.png");

            images[9][17] = Image.createImage("/building/river_3.png");

            images[9][18] = Image.createImage("/building/river_4.png");

            images[9][19] = Image.createImage("/building/river_5.png");

            images[9][20] = Image.createImage("/building/home_f.png");

            images[9][21] = Image.createImage("/building/box.png");

            images[9][22] = Image.createImage("/building/box_f.png");

            images[9][23] = Image.createImage("/building/river_6.png");

            System.gc();
            images[10][0] = Image.createImage("/map/map_1.png");

            images[10][1] = Image.createImage("/map/map_2.png");

            images[10][2] = Image.createImage("/map/map_3.png");

            images[10][3] = Image.createImage("/map/map_4.png");

            images[10][4] = Image.createImage("/map/map2_1.png");

            images[10][5] = Image.createImage("/map/map2_2.png");

            images[10][6] = Image.createImage("/map/map2_3.png");

            images[10][7] = Image.createImage("/map/map2_4.png");

        } catch (Exception e) {
            System.out.println(e.toString());
        } catch (java.lang.OutOfMemoryError error) {

        }
    }

    public final void loadSelectImages() {
        // Fills group 12 slots 0 to 10; slots 11 and 12 come from the constructor, and
        // releaseSelectImages leaves them in place.
        try {
            images[12][0] = Image.createImage("/menu/select/select_bk.png");

            images[12][1] = Image.createImage("/menu/select/select_door_bk.png");

            images[12][2] = Image.createImage("/menu/select/select_door.png");

            images[12][3] = Image.createImage("/menu/select/select_on.png");

            images[12][4] = Image.createImage("/menu/select/select_off.png");

            images[12][5] = Image.createImage("/menu/select/select_10.png");

            images[12][6] = Image.createImage("/menu/select/select_40.png");

            images[12][7] = Image.createImage("/menu/select/tank_10_1.png");

            images[12][8] = Image.createImage("/menu/select/tank_10_2.png");

            images[12][9] = Image.createImage("/menu/select/tank_40_1.png");

            images[12][10] = Image.createImage("/menu/select/tank_40_2.png");

        } catch (Exception e) {
            System.out.println(e.toString());
        } catch (java.lang.OutOfMemoryError error) {

        }
    }

    public final void loadStageSelectImages() {
        // Fills all seven slots of group 13, which releaseStageSelectImages clears.
        try {
            images[13][0] = Image.createImage("/menu/select_stage/map.png");

            images[13][1] = Image.createImage("/menu/select_stage/map_1.png");

            images[13][2] = Image.createImage("/menu/select_stage/map_2.png");

            images[13][3] = Image.createImage("/menu/select_stage/map_door_left.png");

            images[13][4] = Image.createImage("/menu/select_stage/map_door_right.png");

            images[13][5] = Image.createImage("/menu/select_stage/map_on.png");

            images[13][6] = Image.createImage("/menu/select_stage/map_off.png");

        } catch (Exception e) {
            System.out.println(e.toString());
        } catch (java.lang.OutOfMemoryError error) {

        }
    }

    public final void loadOptionImages() {
        // Fills all four slots of group 14, which releaseOptionImages clears.
        try {
            images[14][0] = Image.createImage("/menu/option/option_bk.png");

            images[14][1] = Image.createImage("/menu/option/option_hit.png");

            images[14][2] = Image.createImage("/menu/option/option_on.png");

            images[14][3] = Image.createImage("/menu/option/option_off.png");

        } catch (Exception e) {
            System.out.println(e.toString());
        } catch (OutOfMemoryError error) {

        }
    }

    public final void loadDeveloperImages() {
        // Fills all four slots of group 15, which releaseDeveloperImages clears.
        try {
            images[15][0] = Image.createImage("/menu/developer/work_bk.png");

            images[15][1] = Image.createImage("/menu/developer/work_developer_on.png");

            images[15][2] = Image.createImage("/menu/developer/work_developer_off.png");

            images[15][3] = Image.createImage("/menu/developer/work_group.png");

        } catch (Exception e) {
            System.out.println(e.toString());
        } catch (java.lang.OutOfMemoryError error) {

        }
    }

    // --- Asset release ---

    public final void releaseStartMenuImages() {
        // Clears only what loadStartMenuImages filled, so the constructor's group 11 slots stay
        // loaded; a cleared slot is null until it is loaded again.
        images[11][1] = null;
        images[11][3] = null;
        images[11][4] = null;
        images[11][5] = null;
        images[11][6] = null;
        images[11][7] = null;
        images[11][8] = null;
        images[11][9] = null;
        images[11][10] = null;
        images[11][11] = null;
        images[11][12] = null;
        images[11][13] = null;
        images[11][14] = null;
        System.gc();

        images[11][16] = null;
        images[11][17] = null;

        images[11][22] = null;
        images[11][23] = null;
    }

    public final void releaseDeveloperImages() {
        images[15][0] = null;
        images[15][1] = null;
        images[15][2] = null;
        images[15][3] = null;
    }

    public final void releaseOptionImages() {
        images[14][0] = null;
        images[14][1] = null;
        images[14][2] = null;
        images[14][3] = null;
    }

    public final void releaseGameImages() {
        // Clears exactly the slots loadGameImages fills, so loading and then releasing leaves the
        // table as it was before.
        System.gc();

        images[1][0] = null;
        images[1][1] = null;
        images[1][2] = null;
        images[1][3] = null;
        images[1][4] = null;
        images[1][5] = null;
        images[1][6] = null;
        images[1][7] = null;

        images[2][0] = null;
        images[2][1] = null;
        images[2][2] = null;
        images[2][3] = null;
        images[2][4] = null;
        images[2][5] = null;
        images[2][6] = null;
        images[2][7] = null;

        images[4][0] = null;
        images[4][1] = null;
        images[4][2] = null;
        images[4][3] = null;
        images[4][4] = null;
        images[4][5] = null;
        images[4][6] = null;
        images[4][7] = null;

        images[5][0] = null;

        images[8][0] = null;
        images[8][1] = null;
        images[8][2] = null;
        images[8][3] = null;
        images[8][4] = null;
        images[8][5] = null;
        images[8][6] = null;
        images[8][7] = null;
        images[8][8] = null;

        images[9][0] = null;
        images[9][1] = null;
        images[9][2] = null;
        images[9][3] = null;
        images[9][4] = null;
        images[9][5] = null;
        images[9][6] = null;
        images[9][7] = null;
        images[9][8] = null;
        images[9][9] = null;
        images[9][10] = null;
        images[9][11] = null;
        images[9][12] = null;
        images[9][13] = null;
        images[9][14] = null;
        images[9][15] = null;
        images[9][16] = null;
        images[9][17] = null;
        images[9][18] = null;
        images[9][19] = null;
        images[9][20] = null;
        images[9][21] = null;
        images[9][22] = null;
        images[9][23] = null;

        System.gc();
        images[10][0] = null;
        images[10][1] = null;
        images[10][2] = null;
        images[10][3] = null;
        images[10][4] = null;
        images[10][5] = null;
        images[10][6] = null;
        images[10][7] = null;
    }

    public final void releaseSelectImages() {
        images[12][0] = null;
        images[12][1] = null;
        images[12][2] = null;
        images[12][3] = null;
        images[12][4] = null;
        images[12][5] = null;
        images[12][6] = null;
        images[12][7] = null;
        images[12][8] = null;
        images[12][9] = null;
        images[12][10] = null;
    }

    public final void releaseStageSelectImages() {
        images[13][0] = null;
        images[13][1] = null;
        images[13][2] = null;
        images[13][3] = null;
        images[13][4] = null;
        images[13][5] = null;
        images[13][6] = null;
    }

    // --- Pool management ---

    public final void resetPools() {
        // Replaces every pool and active list with new ones holding the constructor's counts,
        // dropping every object in play; the visible lists are left as they are. An object taken
        // before the reset and recycled after it joins the new pool, which then holds more than
        // its starting count.
        enemyTankPool = new Vector(6);
        for (int i = 0; i < 10; i++) enemyTankPool.addElement(new EnemyTank());

        enemyShotPool = new Vector(10);
        for (int i = 0; i < 15; i++) enemyShotPool.addElement(new Bullet());

        playerShotPool = new Vector(5);
        for (int i = 0; i < 5; i++) playerShotPool.addElement(new Bullet());

        explosionPool = new Vector(10);
        for (int i = 0; i < 15; i++) explosionPool.addElement(new Explosion());

        activeTanks = new Vector();
        playerShots = new Vector();
        enemyShots = new Vector();
        activeEffects = new Vector();
    }

    public final void queueExplosionSound() {
        // Only raises the flag; this class never clears it.
        explosionSoundDue = 1;
    }

    private void randomizeTerrain() {
        for (int y = 0; y < 20; y++)
            for (int x = 0; x < 35; x++) {
                // The remainder of a negative int is between -3 and 0, so Math.abs folds every
                // result into 0 to 3.
                randomTerrain[y][x] = (byte) Math.abs(rnd.nextInt() % 4);
            }
    }

    private void buildCollisionGrid() {
        for (int y = 0; y < 80; y++) {
            for (int x = 0; x < 80; x++) {
                // Every cell is cleared first, so no blocking cell from the previous stage carries
                // over.
                collisionGrid[x][y] = 0;
            }
        }

        // each blocking map tile covers a 4x4 block of collision cells
        for (int y = 0; y < 20; y++) {
            for (int x = 0; x < 20; x++) {
                // Tiles 13 to 31 and 33 block, while 10 to 12, 32 and 34 to 40 leave their cells
                // clear. Example: a tile at x 2, y 5 with value 20 marks cells x 8 to 11, y 20 to
                // 23.
                if (terrainMap[x][y] > 12 && terrainMap[x][y] < 32 || terrainMap[x][y] == 33) {
                    for (int dy = 0; dy < 4; dy++) {
                        for (int dx = 0; dx < 4; dx++) {
                            collisionGrid[x * 4 + dx][y * 4 + dy] = 1;
                        }
                    }
                }
            }
        }
    }

}
