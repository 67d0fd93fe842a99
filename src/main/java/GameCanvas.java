/*
 * Renders every screen of an isometric tank game on a fixed 176 by 210 MIDP canvas, and turns key
 * presses into menu, pause and movement changes. run() plays the intro and builds the GameWorld,
 * and every screen after the intro reads game. paint() and keyPressed() pick a screen from the
 * same GameWorld flags in the same order, and each handler changes those flags and then calls
 * repaint(). Most screens are composed in the off-screen buffer and then copied to the display.
 * The two lock fields keep a paint and a key handler from running over each other, and
 * transitionFlag lets a handler show a loading splash before it swaps image sets.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Runnable for the intro sequence: run() sleeps and calls repaint() between steps, so it needs a
 * thread of its own for paint() to run in between.
 */
public final class GameCanvas extends Canvas implements Runnable
{

    /**
     * Off-screen image the size of the fixed screen; menu, pause, world and the slide-in intro are
     * composed here and copied to the display in one drawImage call, so the display receives each
     * such frame as one finished image.
     */
    public Image buffer;

    /**
     * Graphics for buffer, obtained once in the constructor and reused by every drawing method, so
     * a colour set on it carries over to later drawing.
     */
    public Graphics bufferGraphics;

    /**
     * Null until run() builds it after the slide animation; everything outside the intro reads
     * menu, pause and play state from it.
     */
    public GameWorld game;

    public TankMidlet midlet;

    /**
     * Set to 1 for the whole of keyPressed; while it is 1, paint() still draws a pending
     * transition splash but skips the rest of the frame.
     */
    private int inputLock;

    /**
     * Set to 1 while paint() draws a screen; keyPressed() discards any key that arrives then, so
     * that key is lost rather than queued.
     */
    private int paintLock;

    /**
     * True from startIntro() until a key in introPhase 3 calls endIntro(); while it is true,
     * paint() draws only the intro and keyPressed() ignores every other screen.
     */
    public boolean introMode;

    /**
     * Frame drawn over the scrolling help text; helpBackground and helpText are loaded by main
     * menu entries 5 and 6 and set to null when help is left with FIRE.
     */
    public Image helpBackground;

    public Image helpText;

    /**
     * Vertical help text offset in pixels, kept between 0 and 40 in steps of 5 by the help screen
     * keys and subtracted from the text's y of 56.
     */
    public int helpScroll;

    /**
     * pushImage and loadingImage are drawn only by the late intro phases and the splash; the other
     * title images are shared by the intro, the main menu and the splash.
     */
    public Image pushImage;

    public Image loadingImage;

    public Image logoImage;

    public Image startBackground;

    public Image tankImage;

    public Image forceImage;

    public Image deltaImage;

    /**
     * Slide position for introPhase 1; run() raises it by 3 from 0 until it is at least 110, so it
     * ends at 111, where tankImage sits at -100 + 111 = 11 and forceImage at 148 - 111 = 37, the
     * same places the later phases use.
     */
    public int introProgress;

    /**
     * Intro step: 0 logo, 1 slide-in, 2 loading while GameWorld is built, 3 waiting for a key;
     * run() is the only code here that advances it.
     */
    public int introPhase;

    /**
     * Added to the tank image index on the select screen (menu screen 1); this class only reads
     * it.
     */
    public int animFrame;

    /**
     * Drawing extent used for centring and full-screen fills; set from screenWidth and
     * screenHeight and not changed in this class.
     */
    public int viewWidth;

    public int viewHeight;

    /**
     * Public static screen metrics; each new canvas sets them to 176 by 210 with the centre at 88,
     * 105, whatever the real canvas size is.
     */
    public static int screenCenterX;

    public static int screenCenterY;

    public static int screenWidth;

    public static int screenHeight;

    /**
     * Set to 1 by a handler just before a slow screen change; the next paint() draws the loading
     * splash straight to the display and resets it to 0.
     */
    public int transitionFlag;

    public GameCanvas(TankMidlet midlet)
    {
        helpScroll = 0;
        introPhase = 0;
        animFrame = 0;
        introProgress = 0;
        buffer = null;
        bufferGraphics = null;
        this.midlet = midlet;
        transitionFlag = 0;
        inputLock = 0;
        paintLock = 0;
        // Fixed dimensions are used rather than getWidth() and getHeight(); the hard-coded menu,
        // HUD and minimap coordinates below all sit inside this 176 by 210 area.
        screenWidth = 176;
        screenHeight = 210;
        screenCenterX = screenWidth / 2;
        screenCenterY = screenHeight / 2;
        viewWidth = screenWidth;
        viewHeight = screenHeight;
        // The loads run in order and any failure ends the block silently, so the failing image and
        // every one after it stay null.
        try
        {
            logoImage = Image.createImage("/start/logo.png");
            startBackground = Image.createImage("/start/start_bk.png");
            tankImage = Image.createImage("/start/tank.png");
            forceImage = Image.createImage("/start/force.png");
            deltaImage = Image.createImage("/start/delta.png");
            pushImage = Image.createImage("/start/push.png");
            loadingImage = Image.createImage("/start/loading.png");
        }
        catch(Exception exception) { }
        buffer = Image.createImage(screenWidth, screenHeight);
        bufferGraphics = buffer.getGraphics();
    }

    public final void paint(Graphics g)
    {
        // Checked before the inputLock guard so that a handler's repaint() plus serviceRepaints()
        // shows the splash at once; the handler still holds inputLock, so the splash is all that
        // gets painted before it starts releasing and loading images.
        if(transitionFlag == 1)
        {
            drawSplash(g);
            transitionFlag = 0;
        }
        // Skips the frame while a key handler is changing menu or game state, so a half-updated
        // screen is not drawn.
        if(inputLock == 1)
            return;
        paintLock = 1;
        // A garbage collection is requested on every painted frame, not only on screen changes.
        System.gc();
        // Screen priority: intro, then menus while game.inMenu, then the pause window while
        // unpaused is false, then the victory image, the level-completed text, and finally the
        // running world. keyPressed dispatches in the same order, so both must change together.
        if(introMode)
            drawIntro(g);
        else if(game.inMenu)
            drawMenuScreen(g);
        else
        if(!game.unpaused)
            drawPauseWindow(g);
        else
        if(game.showVictory)
            drawVictoryImage(g);
        else
        if(game.showLoss)
            drawLevelCompleted(g);
        else
            drawWorld(g);
        paintLock = 0;
    }

    /**
     * Centred at half of viewWidth and viewHeight, 88, 105 with the fixed screen size, and drawn
     * over whatever the display already holds.
     */
    private void drawVictoryImage(Graphics g)
    {
        g.drawImage(game.images[16][0], viewWidth / 2, viewHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
    }

    private void drawLevelCompleted(Graphics g)
    {
        g.setColor(255, 0, 0);
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE));
        // Anchor 0 means TOP|LEFT, so the text's top edge sits at y 105 and x 10; for stage 2 it
        // reads "LEVEL 2 is COMPLETED".
        g.drawString("LEVEL " + game.stage + " is COMPLETED", 10, viewHeight / 2, 0);
    }

    private void drawIntro(Graphics g)
    {
        // Phase 0 draws the logo straight to the display, 10 pixels above the top edge.
        if(introPhase == 0)
            g.drawImage(logoImage, 0, -10, Graphics.TOP | Graphics.LEFT);
        else
        if(introPhase == 1)
        {
            // Phase 1 rebuilds the whole frame in the buffer each time, background first, so the
            // moving images leave no trails.
            bufferGraphics.drawImage(startBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
            if(introProgress >= 110)
                bufferGraphics.drawImage(deltaImage, 10, 10, Graphics.TOP | Graphics.LEFT);
            // forceImage slides left from x 148 and tankImage slides right from x -100, both by
            // introProgress.
            bufferGraphics.drawImage(forceImage, 148 - introProgress, 71, Graphics.TOP | Graphics.LEFT);
            bufferGraphics.drawImage(tankImage, -100 + introProgress, 52, Graphics.TOP | Graphics.LEFT);
            // Progress rises in steps of 3, so 102, 105 and 108 fall in this range and give three
            // white frames just before deltaImage first appears at 111.
            if(introProgress >= 100 && introProgress < 110)
            {
                bufferGraphics.setColor(255, 255, 255);
                bufferGraphics.fillRect(0, 0, viewWidth, viewHeight);
            }
            g.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
        } else
        if(introPhase == 2)
        {
            // Phase 2 and any later phase draw the finished title straight to the display at the
            // slide's end positions; phase 2 adds the loading image and the last branch adds the
            // push prompt.
            g.drawImage(startBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
            g.drawImage(deltaImage, 10, 10, Graphics.TOP | Graphics.LEFT);
            g.drawImage(forceImage, 37, 71, Graphics.TOP | Graphics.LEFT);
            g.drawImage(tankImage, 11, 52, Graphics.TOP | Graphics.LEFT);
            g.drawImage(loadingImage, viewWidth / 2, 150, Graphics.HCENTER | Graphics.VCENTER);
        } else
        {
            g.drawImage(startBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
            g.drawImage(deltaImage, 10, 10, Graphics.TOP | Graphics.LEFT);
            g.drawImage(forceImage, 37, 71, Graphics.TOP | Graphics.LEFT);
            g.drawImage(tankImage, 11, 52, Graphics.TOP | Graphics.LEFT);
            g.drawImage(pushImage, 84, 140, Graphics.TOP | Graphics.HCENTER);
        }
    }

    /**
     * game.menuScreen is the menu screen (0 main, 1 to 5 sub-screens) and game.menuCursor is the
     * cursor index within it. An unknown index leaves the buffer unchanged but still blits it.
     */
    private void drawMenuScreen(Graphics g)
    {
        switch(game.menuScreen)
        {
        default:
            break;

        // Main menu: title art, a header image, then eight rows 10 pixels apart starting at y 85.
        case 0:
            bufferGraphics.drawImage(startBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
            bufferGraphics.drawImage(deltaImage, 10, 10, Graphics.TOP | Graphics.LEFT);
            bufferGraphics.drawImage(forceImage, 37, 71, Graphics.TOP | Graphics.LEFT);
            bufferGraphics.drawImage(tankImage, 11, 52, Graphics.TOP | Graphics.LEFT);
            bufferGraphics.drawImage(game.images[11][1], 86, 75, Graphics.TOP | Graphics.HCENTER);
            // Rows 0 to 4 use plain image 3 + i and highlighted image 9 + i with bar image 2 two
            // pixels above the row; rows 5 to 7 use their own image pairs, and their bar y values
            // 133, 143 and 153 follow the same 83 + 10 * i rule.
            for(int i = 0; i <= 7; i++)
                if(i == 5)
                {
                    if(game.menuCursor == 5)
                    {
                        bufferGraphics.drawImage(game.images[11][2], 86, 133, Graphics.TOP | Graphics.HCENTER);
                        bufferGraphics.drawImage(game.images[11][17], 86, 85 + 10 * i, Graphics.TOP | Graphics.HCENTER);
                    } else
                    {
                        bufferGraphics.drawImage(game.images[11][16], 86, 85 + 10 * i, Graphics.TOP | Graphics.HCENTER);
                    }
                } else
                if(i == 6)
                {
                    if(game.menuCursor == 6)
                    {
                        bufferGraphics.drawImage(game.images[11][2], 86, 143, Graphics.TOP | Graphics.HCENTER);
                        bufferGraphics.drawImage(game.images[11][23], 86, 85 + 10 * i, Graphics.TOP | Graphics.HCENTER);
                    } else
                    {
                        bufferGraphics.drawImage(game.images[11][22], 86, 85 + 10 * i, Graphics.TOP | Graphics.HCENTER);
                    }
                } else
                if(i == 7)
                {
                    if(game.menuCursor == 7)
                    {
                        bufferGraphics.drawImage(game.images[11][2], 86, 153, Graphics.TOP | Graphics.HCENTER);
                        bufferGraphics.drawImage(game.images[11][14], 86, 85 + 10 * i, Graphics.TOP | Graphics.HCENTER);
                    } else
                    {
                        bufferGraphics.drawImage(game.images[11][8], 86, 85 + 10 * i, Graphics.TOP | Graphics.HCENTER);
                    }
                } else
                if(game.menuCursor == i)
                {
                    // Example: cursor 2 puts the bar at y 103 and highlighted image 11 at y 105.
                    bufferGraphics.drawImage(game.images[11][2], 86, 83 + 10 * i, Graphics.TOP | Graphics.HCENTER);
                    bufferGraphics.drawImage(game.images[11][9 + i], 86, 85 + 10 * i, Graphics.TOP | Graphics.HCENTER);
                } else
                {
                    bufferGraphics.drawImage(game.images[11][3 + i], 86, 85 + 10 * i, Graphics.TOP | Graphics.HCENTER);
                }

            break;

        // Select screen layers: back panel, animated tank, a cover panel raised by doorOffset,
        // then image 0 at the origin over all three; this order decides which layer covers which.
        case 1:
            bufferGraphics.drawImage(game.images[12][1], 35, 70, Graphics.TOP | Graphics.LEFT);
            // The animation frame base is 7 when tankChoice is 0 and 9 otherwise, plus animFrame.
            bufferGraphics.drawImage(game.images[12][game.tankChoice != 0 ? 9 + animFrame : 7 + animFrame], 61, 105, Graphics.TOP | Graphics.LEFT);
            bufferGraphics.drawImage(game.images[12][2], 35, 70 - game.doorOffset, Graphics.TOP | Graphics.LEFT);
            bufferGraphics.drawImage(game.images[12][0], 0, 0, Graphics.TOP | Graphics.LEFT);
            // Cursor 0 highlights the upper header and shows the label chosen by tankChoice;
            // cursor 1 highlights the bottom item instead.
            if(game.menuCursor == 0)
            {
                bufferGraphics.drawImage(game.images[12][3], 87, 24, Graphics.HCENTER | Graphics.VCENTER);
                bufferGraphics.drawImage(game.images[12][12], 87, 186, Graphics.HCENTER | Graphics.VCENTER);
                if(game.tankChoice == 0)
                    bufferGraphics.drawImage(game.images[12][5], 87, 48, Graphics.HCENTER | Graphics.VCENTER);
                else
                    bufferGraphics.drawImage(game.images[12][6], 87, 48, Graphics.HCENTER | Graphics.VCENTER);
            } else
            {
                bufferGraphics.drawImage(game.images[12][4], 87, 24, Graphics.HCENTER | Graphics.VCENTER);
                bufferGraphics.drawImage(game.images[12][11], 87, 186, Graphics.HCENTER | Graphics.VCENTER);
            }
            break;

        case 2:
            // Map select: two pairs of panels at y 66 and 124, each pair moved by its own
            // mapDoorOffsets entry, then the frame and the unhighlighted header and bottom item.
            bufferGraphics.drawImage(game.images[13][1], 87, 81, Graphics.HCENTER | Graphics.VCENTER);
            bufferGraphics.drawImage(game.images[13][2], 87, 138, Graphics.HCENTER | Graphics.VCENTER);
            // mapDoorOffsets pushes each pair of images apart symmetrically from the centre.
            bufferGraphics.drawImage(game.images[13][3], 48 - game.mapDoorOffsets[0], 66, Graphics.TOP | Graphics.LEFT);
            bufferGraphics.drawImage(game.images[13][4], 85 + game.mapDoorOffsets[0], 66, Graphics.TOP | Graphics.LEFT);
            bufferGraphics.drawImage(game.images[13][3], 48 - game.mapDoorOffsets[1], 124, Graphics.TOP | Graphics.LEFT);
            bufferGraphics.drawImage(game.images[13][4], 85 + game.mapDoorOffsets[1], 124, Graphics.TOP | Graphics.LEFT);
            bufferGraphics.drawImage(game.images[13][0], 0, 0, Graphics.TOP | Graphics.LEFT);
            bufferGraphics.drawImage(game.images[13][6], 87, 24, Graphics.HCENTER | Graphics.VCENTER);
            bufferGraphics.drawImage(game.images[12][12], 87, 187, Graphics.HCENTER | Graphics.VCENTER);
            // Each highlighted image is drawn at the same spot as its plain one, covering it;
            // cursor 0 marks the header and cursor 1 the bottom item.
            switch(game.menuCursor)
            {
            case 0:
                bufferGraphics.drawImage(game.images[13][5], 87, 24, Graphics.HCENTER | Graphics.VCENTER);
                break;

            case 1:
                bufferGraphics.drawImage(game.images[12][11], 87, 187, Graphics.HCENTER | Graphics.VCENTER);
                break;
            }
            break;

        // Options: cursors 0 and 1 draw the same header and move marker image 1 on row y 74 for
        // sound or y 130 for the minimap; cursor 2 shows another header and highlights the bottom
        // item.
        case 3:
            bufferGraphics.drawImage(game.images[14][0], 0, 0, Graphics.TOP | Graphics.LEFT);
            switch(game.menuCursor)
            {
            case 0:
                bufferGraphics.drawImage(game.images[14][2], 87, 23, Graphics.HCENTER | Graphics.VCENTER);
                // soundOn 0 puts the marker at x 130 and any other value at x 45, matching LEFT
                // setting 1 and RIGHT setting 0 in handleMenuKey.
                bufferGraphics.drawImage(game.images[14][1], game.soundOn == 0 ? 130 : 45, 74, Graphics.HCENTER | Graphics.VCENTER);
                bufferGraphics.drawImage(game.images[12][12], 87, 186, Graphics.HCENTER | Graphics.VCENTER);
                break;

            case 1:
                bufferGraphics.drawImage(game.images[14][2], 87, 23, Graphics.HCENTER | Graphics.VCENTER);
                bufferGraphics.drawImage(game.images[14][1], game.minimapOn == 0 ? 130 : 45, 130, Graphics.HCENTER | Graphics.VCENTER);
                bufferGraphics.drawImage(game.images[12][12], 87, 186, Graphics.HCENTER | Graphics.VCENTER);
                break;

            case 2:
                bufferGraphics.drawImage(game.images[14][3], 87, 23, Graphics.HCENTER | Graphics.VCENTER);
                bufferGraphics.drawImage(game.images[12][11], 87, 186, Graphics.HCENTER | Graphics.VCENTER);
                break;
            }
            break;

        case 4:
            // The black fill clears the previous screen from the buffer before image 0 of group 15
            // is drawn.
            bufferGraphics.setColor(0, 0, 0);
            bufferGraphics.fillRect(0, 0, viewWidth, viewHeight);
            bufferGraphics.drawImage(game.images[15][0], 0, 0, Graphics.TOP | Graphics.LEFT);
            switch(game.menuCursor)
            {
            case 0:
                bufferGraphics.drawImage(game.images[15][1], 87, 24, Graphics.HCENTER | Graphics.VCENTER);
                bufferGraphics.drawImage(game.images[15][3], 87, 102, Graphics.HCENTER | Graphics.VCENTER);
                bufferGraphics.drawImage(game.images[12][12], 87, 187, Graphics.HCENTER | Graphics.VCENTER);
                break;

            case 1:
                bufferGraphics.drawImage(game.images[15][2], 87, 24, Graphics.HCENTER | Graphics.VCENTER);
                bufferGraphics.drawImage(game.images[15][3], 87, 102, Graphics.HCENTER | Graphics.VCENTER);
                bufferGraphics.drawImage(game.images[12][11], 87, 187, Graphics.HCENTER | Graphics.VCENTER);
                break;
            }
            break;

        case 5:
            bufferGraphics.setColor(0, 0, 0);
            bufferGraphics.fillRect(0, 0, viewWidth, viewHeight);
            // The text goes in first and helpBackground over it, so the background covers the text
            // wherever they overlap; scrolling 0 to 40 moves the text's top from y 56 to y 16.
            bufferGraphics.drawImage(helpText, 42, 56 - helpScroll, Graphics.TOP | Graphics.LEFT);
            bufferGraphics.drawImage(helpBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
            break;
        }
        // Anchor 0 is treated by MIDP as TOP|LEFT.
        g.drawImage(buffer, 0, 0, 0);
    }

    private void drawPauseWindow(Graphics g)
    {
        // drawWorld renders and copies a full world frame and empties the visible lists; the pause
        // panel is then drawn over that same buffer and copied again.
        drawWorld(g);
        bufferGraphics.drawImage(game.images[11][15], 88, 40, Graphics.TOP | Graphics.HCENTER);
        bufferGraphics.drawImage(game.images[11][18], 88, 46, Graphics.TOP | Graphics.HCENTER);
        bufferGraphics.drawImage(game.images[11][20], 88, 65, Graphics.TOP | Graphics.HCENTER);
        // Cursor 0 highlights the resume entry at y 46 and cursor 1 the other entry at y 65, each
        // with bar image 2 just behind it.
        switch(game.menuCursor)
        {
        case 0:
            bufferGraphics.drawImage(game.images[11][2], 88, 47, Graphics.TOP | Graphics.HCENTER);
            bufferGraphics.drawImage(game.images[11][19], 88, 46, Graphics.TOP | Graphics.HCENTER);
            break;

        case 1:
            bufferGraphics.drawImage(game.images[11][2], 88, 62, Graphics.TOP | Graphics.HCENTER);
            bufferGraphics.drawImage(game.images[11][21], 88, 65, Graphics.TOP | Graphics.HCENTER);
            break;
        }
        // Stages 1 to 4 show images 15 to 18 of group 16; any other stage shows none.
        switch(game.stage)
        {
        case 1:
            bufferGraphics.drawImage(game.images[16][15], 88, 110, Graphics.TOP | Graphics.HCENTER);
            break;

        case 2:
            bufferGraphics.drawImage(game.images[16][16], 88, 110, Graphics.TOP | Graphics.HCENTER);
            break;

        case 3:
            bufferGraphics.drawImage(game.images[16][17], 88, 110, Graphics.TOP | Graphics.HCENTER);
            break;

        case 4:
            bufferGraphics.drawImage(game.images[16][18], 88, 110, Graphics.TOP | Graphics.HCENTER);
            break;
        }
        g.drawImage(buffer, 0, 0, 0);
    }

    private void drawWorld(Graphics g)
    {
        // One-shot flag, cleared before starting the player, so a failed start is ignored and not
        // retried on the next frame.
        if(game.explosionSoundDue == 1)
        {
            game.explosionSoundDue = 0;
            try
            {
                midlet.sfxPlayer.start();
            }
            catch(Exception exception) { }
        }
        // Ground tiles go in first so terrain sprites and actors cover them.
        drawGroundLayer();
        // Player cell from its position at 4 units per cell: x 13 and y 6 give row 3, col 1.
        int playerRow = game.player.x / 4;
        int playerCol = game.player.y / 4;
        // Player position projected onto the isometric screen
        int isoX = 560 + 7 * (game.player.x - game.player.y);
        int isoY = 4 * (game.player.x + game.player.y);
        // Tile (row, col) has its origin at x = 532 + 28*(row - col), y = 16*(row + col). One tile
        // is 4 position units, and 7*4 = 28, 4*4 = 16. Example: x=4, y=0 gives isoX 588,
        // isoY 16, which is 28 to the right of tile (1,0) at 560,16.
        int startX = 532;
        int startY = 0;
        // Walks the 20 by 20 map back to front; each row starts 28 right and 16 down from the
        // last, and each column steps 28 left and 16 down.
        for(int row = 0; row < 20; row++)
        {
            int xPos = startX;
            int yPos = startY;
            for(int col = 0; col < 20; col++)
            {
                // Skips a tile whose origin lies more than 56 pixels left of or 32 above the
                // screen, or past its right or bottom edge; actors in that cell are not drawn this
                // frame either. The position is still stepped before continue because each tile's
                // place comes from the previous one.
                if(xPos - game.cameraX < -56 ||
                        xPos - game.cameraX > screenWidth ||
                        yPos - game.cameraY < -32 ||
                        yPos - game.cameraY > screenHeight)
                {
                    xPos -= 28;
                    yPos += 16;
                    continue;
                }
                drawTerrainSprite(xPos - game.cameraX, yPos - game.cameraY, game.terrainMap[row][col]);
                // An actor is drawn inside the tile whose row equals its cellX and whose column
                // equals its cellY. This interleaving with the terrain sprites gives back-to-front
                // overlap in the isometric view.
                int shotCount = game.visiblePlayerShots.size();
                for(int k = shotCount - 1; k >= 0; k--)
                {
                    Actor actor = (Actor)game.visiblePlayerShots.elementAt(k);
                    if(actor.cellX == row && actor.cellY == col)
                        actor.draw(bufferGraphics, actor.screenX - game.cameraX, actor.screenY - game.cameraY);
                }

                shotCount = game.visibleEnemyShots.size();
                for(int k = shotCount - 1; k >= 0; k--)
                {
                    Actor actor = (Actor)game.visibleEnemyShots.elementAt(k);
                    if(actor.cellX == row && actor.cellY == col)
                        actor.draw(bufferGraphics, actor.screenX - game.cameraX, actor.screenY - game.cameraY);
                }

                // Tanks and the player are drawn only on tiles whose terrain value is 12 or less
                // or one of 22, 23, 24, 32 and 40; in a cell with any other value they are not
                // drawn.
                if(game.terrainMap[row][col] <= 12 ||
                        game.terrainMap[row][col] == 22 ||
                        game.terrainMap[row][col] == 23 ||
                        game.terrainMap[row][col] == 24 ||
                        game.terrainMap[row][col] == 32 ||
                        game.terrainMap[row][col] == 40)
                {
                    int tankCount = game.visibleTanks.size();
                    for(int k = tankCount - 1; k >= 0; k--)
                    {
                        Actor actor = (Actor)game.visibleTanks.elementAt(k);
                        if(actor.cellX == row && actor.cellY == col)
                            actor.draw(bufferGraphics, actor.screenX - game.cameraX, actor.screenY - game.cameraY);
                    }

                    // The player is placed at its exact projected position rather than at a tile
                    // corner, with the same camera shift as the actors.
                    if(game.player.alive && row == playerRow && col == playerCol)
                        game.player.paint(bufferGraphics, isoX - game.cameraX, isoY - game.cameraY);
                }
                // Effects are drawn after the shots and tanks of the same cell, so they appear
                // over them.
                int effectCount = game.visibleEffects.size();
                for(int k = effectCount - 1; k >= 0; k--)
                {
                    Actor effect = (Actor)game.visibleEffects.elementAt(k);
                    if(effect.cellX == row && effect.cellY == col)
                        effect.draw(bufferGraphics, effect.screenX - game.cameraX, effect.screenY - game.cameraY);
                }

                xPos -= 28;
                yPos += 16;
            }

            startX += 28;
            startY += 16;
        }

        // The visible lists hold one frame's actors and are emptied after drawing, so they have to
        // be filled again before the next frame.
        game.visibleTanks.removeAllElements();
        game.visiblePlayerShots.removeAllElements();
        game.visibleEnemyShots.removeAllElements();
        game.visibleEffects.removeAllElements();
        // HUD and minimap are drawn last, on top of the world.
        drawHud();
        // game.minimapOn == 1 turns the minimap on; the options screen toggles it.
        if(game.minimapOn == 1)
            drawMinimap();
        g.drawImage(buffer, 0, 0, 0);
    }

    public final void keyPressed(int keyCode)
    {
        // A key arriving while paint() is mid-frame is dropped, not deferred.
        if(paintLock == 1)
            return;
        // Held at 1 through the handler so any paint it triggers, including through
        // serviceRepaints(), draws no more than the splash.
        inputLock = 1;
        // Same order as paint(): menus, pause, victory, level-completed text, then play. On the
        // victory and level-completed screens any key moves on; during the intro only phase 3
        // reacts, to any key.
        if(!introMode)
        {
            if(game.inMenu)
                handleMenuKey(keyCode);
            else
            if(!game.unpaused)
                handlePauseKey(keyCode);
            else
            if(game.showVictory)
                nextLevel();
            else
            if(game.showLoss)
                returnToMenu();
            else
                handleGameKey(keyCode);
        } else
        if(introPhase == 3)
            endIntro();
        inputLock = 0;
    }

    /**
     * Releasing any movement digit or direction action stops movement by setting direction 0, but
     * only while unpaused is true.
     */
    public final void keyReleased(int keyCode)
    {
        // game is null until run() builds it, so a release during the intro does nothing.
        if(game != null && game.unpaused)
        {
            switch(keyCode)
            {
            case KEY_NUM1:
            case KEY_NUM2:
            case KEY_NUM3:
            case KEY_NUM4:
            case KEY_NUM6:
            case KEY_NUM7:
            case KEY_NUM8:
            case KEY_NUM9:
                game.player.direction = 0;
                break;
            }
            // Both switches run for every key; the game-action check covers arrow keys that send
            // no digit code.
            switch(getGameAction(keyCode))
            {
            case UP:
            case LEFT:
            case RIGHT:
            case DOWN:
                game.player.direction = 0;
                break;
            }
        }
    }

    private void handleMenuKey(int keyCode)
    {
        switch(game.menuScreen)
        {
        case 0:
            // Main menu: UP and DOWN clamp the cursor to 0..7 rather than wrapping.
            switch(getGameAction(keyCode))
            {
            case UP:
                game.menuCursor--;
                if(game.menuCursor < 0)
                    game.menuCursor = 0;
                repaint();
                break;

            case DOWN:
                game.menuCursor++;
                if(game.menuCursor > 7)
                    game.menuCursor = 7;
                repaint();
                break;

            case FIRE:
                switch(game.menuCursor)
                {
                // Each transition follows one order: set transitionFlag, then repaint() and
                // serviceRepaints() to put the splash up now, release the old image set and
                // collect, change screen and cursor, load the new set and collect, then repaint.
                // Releasing before loading keeps both sets from being held together.
                case 0:
                    transitionFlag = 1;
                    repaint();
                    serviceRepaints();
                    game.releaseStartMenuImages();
                    System.gc();
                    game.menuCursor = 0;
                    // game.start() runs before the game images are loaded.
                    game.start();
                    game.loadGameImages();
                    System.gc();
                    break;

                case 1:
                    transitionFlag = 1;
                    repaint();
                    serviceRepaints();
                    game.releaseStartMenuImages();
                    System.gc();
                    game.menuScreen = 1;
                    game.menuCursor = 0;
                    game.loadSelectImages();
                    System.gc();
                    // A new AnimationThread is started on every entry to the select screen.
                    AnimationThread animThread = new AnimationThread(midlet);
                    animThread.start();
                    repaint();
                    break;

                case 2:
                    transitionFlag = 1;
                    repaint();
                    serviceRepaints();
                    game.releaseStartMenuImages();
                    System.gc();
                    game.menuScreen = 2;
                    game.menuCursor = 0;
                    game.loadStageSelectImages();
                    System.gc();
                    // Likewise a new GameLoop2 is started on every entry to the map screen.
                    GameLoop2 doorThread = new GameLoop2(midlet);
                    doorThread.start();
                    repaint();
                    break;

                case 3:
                    transitionFlag = 1;
                    repaint();
                    serviceRepaints();
                    game.releaseStartMenuImages();
                    System.gc();
                    game.menuScreen = 3;
                    game.menuCursor = 0;
                    game.loadOptionImages();
                    System.gc();
                    repaint();
                    break;

                case 4:
                    transitionFlag = 1;
                    repaint();
                    serviceRepaints();
                    game.releaseStartMenuImages();
                    System.gc();
                    game.menuScreen = 4;
                    game.menuCursor = 0;
                    game.loadDeveloperImages();
                    System.gc();
                    repaint();
                    break;

                // Help entries 5 and 6 differ only in their two image files and keep the start
                // menu images loaded; the screen changes only if both images load, otherwise a
                // message is printed and the main menu stays.
                case 5:
                    transitionFlag = 1;
                    repaint();
                    serviceRepaints();
                    try
                    {
                        helpBackground = Image.createImage("/menu/help/work_map.png");
                        helpText = Image.createImage("/menu/help/help.png");
                        game.menuScreen = 5;
                        game.menuCursor = 0;
                        helpScroll = 0;
                    }
                    catch(Exception e)
                    {
                        System.out.println("Exception in loading help image!");
                    }
                    repaint();
                    break;

                case 6:
                    transitionFlag = 1;
                    repaint();
                    serviceRepaints();
                    try
                    {
                        helpBackground = Image.createImage("/menu/help/work_map2.png");
                        helpText = Image.createImage("/menu/help/help2.png");
                        game.menuScreen = 5;
                        game.menuCursor = 0;
                        helpScroll = 0;
                    }
                    catch(Exception e)
                    {
                        System.out.println("Exception in loading help image!");
                    }
                    repaint();
                    break;

                case 7:
                    // Ends the application through the midlet with unconditional set to true.
                    midlet.destroyApp(true);
                    break;
                }
                break;
            }
            break;

        // Select screen: cursor 0 is the tank choice and cursor 1 goes back to the main menu.
        case 1:
            switch(getGameAction(keyCode))
            {
            case UP:
                game.menuCursor--;
                if(game.menuCursor < 0)
                    game.menuCursor = 0;
                repaint();
                break;

            case DOWN:
                game.menuCursor++;
                if(game.menuCursor > 1)
                    game.menuCursor = 1;
                repaint();
                break;

            case FIRE:
                switch(game.menuCursor)
                {
                case 0:
                    if(game.menuCursor == 0)
                    {
                        // FIRE, LEFT and RIGHT on cursor 0 all set doorState to 4 and repaint.
                        game.doorState = 4;
                        repaint();
                    }
                    break;

                case 1:
                    transitionFlag = 1;
                    repaint();
                    serviceRepaints();
                    game.releaseSelectImages();
                    System.gc();
                    game.menuScreen = 0;
                    game.menuCursor = 0;
                    game.loadStartMenuImages();
                    System.gc();
                    repaint();
                    break;
                }
                break;

            case LEFT:
                if(game.menuCursor == 0)
                {
                    game.doorState = 4;
                    repaint();
                }
                break;

            case RIGHT:
                if(game.menuCursor == 0)
                {
                    game.doorState = 4;
                    repaint();
                }
                break;
            }
            break;

        // Map screen: no branch repaints on its own; the single repaint() after the switch covers
        // every key, including ones that change nothing.
        case 2:
            switch(getGameAction(keyCode))
            {
            case UP:
                game.menuCursor--;
                if(game.menuCursor < 0)
                    game.menuCursor = 0;
                break;

            case DOWN:
                game.menuCursor++;
                if(game.menuCursor > 1)
                    game.menuCursor = 1;
                break;

            case FIRE:
                // mapChoice flips between 0 and 1 and selects which group of 4 ground images
                // drawGroundTile uses.
                if(game.menuCursor == 0)
                    game.mapChoice = 1 - game.mapChoice;
                else
                {
                    transitionFlag = 1;
                    repaint();
                    serviceRepaints();
                    game.releaseStageSelectImages();
                    System.gc();
                    game.menuScreen = 0;
                    game.menuCursor = 0;
                    game.loadStartMenuImages();
                    System.gc();
                }
                break;

            case LEFT:
                if(game.menuCursor == 0)
                    game.mapChoice = 1 - game.mapChoice;
                break;

            case RIGHT:
                if(game.menuCursor == 0)
                    game.mapChoice = 1 - game.mapChoice;
                break;
            }
            repaint();
            break;

        // Options: cursor 0 is sound, 1 the minimap, 2 back. FIRE on the sound row does nothing;
        // sound changes only through LEFT and RIGHT.
        case 3:
            switch(getGameAction(keyCode))
            {
            case UP:
                game.menuCursor--;
                if(game.menuCursor < 0)
                    game.menuCursor = 0;
                repaint();
                break;

            case DOWN:
                game.menuCursor++;
                if(game.menuCursor > 2)
                    game.menuCursor = 2;
                repaint();
                break;

            case FIRE:
                switch(game.menuCursor)
                {
                case 1:
                    // FIRE flips minimapOn between 0 and 1, while LEFT and RIGHT set it directly.
                    game.minimapOn = 1 - game.minimapOn;
                    break;

                case 2:
                    transitionFlag = 1;
                    repaint();
                    serviceRepaints();
                    game.releaseOptionImages();
                    System.gc();
                    game.menuScreen = 0;
                    game.menuCursor = 0;
                    game.loadStartMenuImages();
                    System.gc();
                    break;
                }
                repaint();
                break;

            case LEFT:
                switch(game.menuCursor)
                {
                case 0:
                    // soundOn 1 sets both volumes to 40 and 0 mutes
                    // them. Volume failures are ignored, and the flag is still changed.
                    game.soundOn = 1;
                    try
                    {
                        midlet.bgmVolume.setLevel(40);
                        midlet.sfxVolume.setLevel(40);
                    }
                    catch(Exception e) { }
                    break;

                case 1:
                    game.minimapOn = 1;
                    break;
                }
                repaint();
                break;

            case RIGHT:
                switch(game.menuCursor)
                {
                case 0:
                    // RIGHT mutes by setting soundOn to 0 and both volumes to 0, with failures
                    // ignored as on LEFT.
                    game.soundOn = 0;
                    try
                    {
                        midlet.bgmVolume.setLevel(0);
                        midlet.sfxVolume.setLevel(0);
                    }
                    catch(Exception e) { }
                    break;

                case 1:
                    game.minimapOn = 0;
                    break;
                }
                repaint();
                break;
            }
            break;

        // Screen 4: only FIRE on cursor 1 acts, going back to the main menu; FIRE on cursor 0 is
        // ignored.
        case 4:
            switch(getGameAction(keyCode))
            {
            case UP:
                game.menuCursor--;
                if(game.menuCursor < 0)
                    game.menuCursor = 0;
                repaint();
                break;

            case DOWN:
                game.menuCursor++;
                if(game.menuCursor > 1)
                    game.menuCursor = 1;
                repaint();
                break;

            case FIRE:
                if(game.menuCursor == 1)
                {
                    transitionFlag = 1;
                    repaint();
                    serviceRepaints();
                    game.releaseDeveloperImages();
                    System.gc();
                    game.menuScreen = 0;
                    game.menuCursor = 0;
                    game.loadStartMenuImages();
                    System.gc();
                    repaint();
                }
                break;
            }
            break;

        // Help scrolling has 9 positions, 0 to 40 in steps of 5.
        case 5:
            switch(getGameAction(keyCode))
            {
            case UP:
                helpScroll -= 5;
                if(helpScroll < 0)
                    helpScroll = 0;
                repaint();
                break;

            case DOWN:
                helpScroll += 5;
                if(helpScroll > 40)
                    helpScroll = 40;
                repaint();
                break;

            // Leaving help drops both help images but reloads nothing, because the start menu
            // images were not released on the way in.
            case FIRE:
                transitionFlag = 1;
                repaint();
                serviceRepaints();
                game.menuScreen = 0;
                game.menuCursor = 0;
                helpBackground = null;
                helpText = null;
                repaint();
                break;
            }
            break;
        }
    }

    /**
     * Pause menu: entry 0 resumes by setting unpaused back to true; entry 1 drops the game
     * images and returns to the main menu at stage 1.
     */
    private void handlePauseKey(int keyCode)
    {
        // UP and DOWN only move the cursor within 0..1 and do not call repaint() here.
        switch(getGameAction(keyCode))
        {
        case UP:
            game.menuCursor--;
            if(game.menuCursor < 0)
                game.menuCursor = 0;
            return;

        case DOWN:
            game.menuCursor++;
            if(game.menuCursor > 1)
                game.menuCursor = 1;
            return;

        case FIRE:
            switch(game.menuCursor)
            {
            case 0:
                game.unpaused = true;
                return;

            // Besides returning to the menu, this clears playing and calls resetPools() before the
            // start menu images are loaded; menuScreen is not changed here.
            case 1:
                transitionFlag = 1;
                repaint();
                serviceRepaints();
                game.releaseGameImages();
                System.gc();
                game.playing = false;
                game.inMenu = true;
                game.resetPools();
                game.loadStartMenuImages();
                System.gc();
                game.menuCursor = 0;
                game.stage = 1;
                repaint();
                return;
            }
            return;
        }
    }

    private void nextLevel()
    {
        // menuScreen and menuCursor are reset first, so either path below leaves the main menu on
        // its first row.
        game.menuScreen = 0;
        game.menuCursor = 0;
        // From stage 4 the count reaches 5, which is over 4, so the game images are swapped for
        // the start menu set, the stage resets to 1 and the menu returns; from stages 1 to 3
        // game.start() runs for the next stage with the game images kept.
        game.stage++;
        if(game.stage > 4)
        {
            transitionFlag = 1;
            repaint();
            serviceRepaints();
            game.releaseGameImages();
            System.gc();
            game.loadStartMenuImages();
            System.gc();
            game.stage = 1;
            game.inMenu = true;
        } else
        {
            game.start();
        }
        repaint();
    }

    private void returnToMenu()
    {
        // Reached by any key while showLoss is set; unlike the pause menu's quit, it leaves
        // game.stage and game.playing as they are.
        transitionFlag = 1;
        repaint();
        serviceRepaints();
        game.releaseGameImages();
        System.gc();
        game.resetPools();
        game.loadStartMenuImages();
        System.gc();
        game.inMenu = true;
        game.menuScreen = 0;
        game.menuCursor = 0;
        repaint();
    }

    /**
     * In-game keys. '#' or -21 pauses by clearing unpaused; digits and game actions set the
     * movement heading 1 to 4.
     */
    private void handleGameKey(int keyCode)
    {
        // Pausing returns at once, so the same key is not also read as a move.
        if(keyCode == KEY_POUND || keyCode == -21)
        {
            game.unpaused = false;
            return;
        }
        // Digit pairs share a heading: 1 and 4 give 1, 2 and 3 give 2, 9 and 6 give 3, 8 and 7
        // give 4, and facing always ends equal to direction.
        switch(keyCode)
        {
        case KEY_NUM1:
        case KEY_NUM4:
            if(game.player.facing != 1)
                game.player.facing = 1;
            game.player.direction = 1;
            break;

        case KEY_NUM2:
        case KEY_NUM3:
            if(game.player.facing != 2)
                game.player.facing = 2;
            game.player.direction = 2;
            break;

        case KEY_NUM9:
        case KEY_NUM6:
            if(game.player.facing != 3)
                game.player.facing = 3;
            game.player.direction = 3;
            break;

        case KEY_NUM8:
        case KEY_NUM7:
            if(game.player.facing != 4)
                game.player.facing = 4;
            game.player.direction = 4;
            break;
        }
        // Game actions map LEFT 1, UP 2, RIGHT 3, DOWN 4; both branches of each case leave facing
        // and direction at the same value. On devices that report 2, 4, 6 or 8 as UP, LEFT, RIGHT
        // or DOWN, this switch repeats the digit result.
        switch(getGameAction(keyCode))
        {
        case DOWN:
            if(game.player.facing != 4)
            {
                game.player.facing = 4;
                game.player.direction = 4;
            }
            else
            {
                game.player.direction = 4;
            }
            break;
        case RIGHT:
            if(game.player.facing != 3)
            {
                game.player.facing = 3;
                game.player.direction = 3;
            }
            else
            {
                game.player.direction = 3;
            }
            break;
        case UP:
            if(game.player.facing != 2)
            {
                game.player.facing = 2;
                game.player.direction = 2;
            }
            else
            {
                game.player.direction = 2;
            }
            break;
        case LEFT:
            if(game.player.facing != 1)
            {
                game.player.facing = 1;
                game.player.direction = 1;
            }
            else
            {
                game.player.direction = 1;
            }
            break;
        // FIRE toggles firing on each press and keyReleased never clears it, so firing stays on
        // until FIRE is pressed again.
        case FIRE:
            game.player.firing = !game.player.firing;
            break;
        }
    }

    public final void startIntro()
    {
        // Only sets the flag; paint() shows the intro from then on, and run() has to execute for
        // the intro to move past the logo.
        introMode = true;
    }

    private void endIntro()
    {
        introMode = false;
        // logoImage is only used in introPhase 0, so it is dropped; the other title images stay
        // because the main menu and the loading splash still draw them.
        logoImage = null;
        // game exists by now, since introPhase reaches 3 only after run() has built it.
        game.inMenu = true;
        repaint();
        System.gc();
    }

    /**
     * Drives the intro on its own thread: 2.5 s logo, slide animation, then GameWorld creation
     * with minimapOn and soundOn taken from the midlet.
     */
    public final void run()
    {
        try
        {
            // Length of the logo phase; an interrupt only shortens the wait.
            Thread.sleep(2500L);
        }
        catch(InterruptedException e) { }
        introPhase++;
        // 37 steps of 3 with a 20 ms sleep each take introProgress from 0 to 111.
        while(introProgress < 110)
        {
            introProgress += 3;
            repaint();
            try
            {
                Thread.sleep(20L);
            }
            catch(InterruptedException e) { }
        }
        // Phase 2 shows the loading image while the world and its menu images are built below.
        introPhase++;
        repaint();
        System.gc();
        game = new GameWorld(midlet);
        game.loadStartMenuImages();
        // Settings are copied into the new world before phase 3 opens input, so the menus start
        // with the midlet's values.
        game.minimapOn = midlet.minimapOn;
        game.soundOn = midlet.soundOn;
        // Phase 3 is set last, so keyPressed cannot reach endIntro(), which uses game, before game
        // and its images exist.
        introPhase++;
        repaint();
    }

    private void drawTerrainSprite(int x, int y, int tileType)
    {
        // Image order in group 9 does not follow value order: 13 and 17 to 19 take images 0 to 3,
        // 22 takes 4, 20 and 21 take 5 and 6, 10 to 12 take 7 to 9, 14 to 16 take 10 to 12, and 23
        // to 33 take 13 to 23.
        switch(tileType)
        {
        case 13:
            // Anchored at BOTTOM|LEFT, y+32 puts the sprite's bottom on the tile's bottom edge
            // and taller sprites extend upward. Terrain values outside 10..33 draw nothing.
            bufferGraphics.drawImage(game.images[9][0], x, y + 32, Graphics.BOTTOM | Graphics.LEFT);
            break;

        case 17:
            bufferGraphics.drawImage(game.images[9][1], x, y + 32, Graphics.BOTTOM | Graphics.LEFT);
            break;

        case 18:
            bufferGraphics.drawImage(game.images[9][2], x, y + 32, Graphics.BOTTOM | Graphics.LEFT);
            break;

        case 19:
            bufferGraphics.drawImage(game.images[9][3], x, y + 32, Graphics.BOTTOM | Graphics.LEFT);
            break;

        case 22:
            bufferGraphics.drawImage(game.images[9][4], x, y + 32, Graphics.BOTTOM | Graphics.LEFT);
            break;

        case 20:
            bufferGraphics.drawImage(game.images[9][5], x, y + 32, Graphics.BOTTOM | Graphics.LEFT);
            break;

        case 21:
            bufferGraphics.drawImage(game.images[9][6], x, y + 32, Graphics.BOTTOM | Graphics.LEFT);
            break;

        case 10:
            bufferGraphics.drawImage(game.images[9][7], x, y + 32, Graphics.BOTTOM | Graphics.LEFT);
            break;

        case 11:
            bufferGraphics.drawImage(game.images[9][8], x, y + 32, Graphics.BOTTOM | Graphics.LEFT);
            break;

        case 12:
            bufferGraphics.drawImage(game.images[9][9], x, y + 32, Graphics.BOTTOM | Graphics.LEFT);
            break;

        case 14:
            bufferGraphics.drawImage(game.images[9][10], x, y + 32, Graphics.BOTTOM | Graphics.LEFT);
            break;

        case 15:
            bufferGraphics.drawImage(game.images[9][11], x, y + 32, Graphics.BOTTOM | Graphics.LEFT);
            break;

        case 16:
            bufferGraphics.drawImage(game.images[9][12], x, y + 32, Graphics.BOTTOM | Graphics.LEFT);
            break;

        case 23:
            bufferGraphics.drawImage(game.images[9][13], x, y + 32, Graphics.BOTTOM | Graphics.LEFT);
            break;

        case 24:
            bufferGraphics.drawImage(game.images[9][14], x, y + 32, Graphics.BOTTOM | Graphics.LEFT);
            break;

        case 25:
            bufferGraphics.drawImage(game.images[9][15], x, y + 32, Graphics.BOTTOM | Graphics.LEFT);
            break;

        case 26:
            bufferGraphics.drawImage(game.images[9][16], x, y + 32, Graphics.BOTTOM | Graphics.LEFT);
            break;

        case 27:
            bufferGraphics.drawImage(game.images[9][17], x, y + 32, Graphics.BOTTOM | Graphics.LEFT);
            break;

        case 28:
            bufferGraphics.drawImage(game.images[9][18], x, y + 32, Graphics.BOTTOM | Graphics.LEFT);
            break;

        case 29:
            bufferGraphics.drawImage(game.images[9][19], x, y + 32, Graphics.BOTTOM | Graphics.LEFT);
            break;

        case 30:
            bufferGraphics.drawImage(game.images[9][20], x, y + 32, Graphics.BOTTOM | Graphics.LEFT);
            break;

        case 31:
            bufferGraphics.drawImage(game.images[9][21], x, y + 32, Graphics.BOTTOM | Graphics.LEFT);
            break;

        case 32:
            bufferGraphics.drawImage(game.images[9][22], x, y + 32, Graphics.BOTTOM | Graphics.LEFT);
            break;

        case 33:
            bufferGraphics.drawImage(game.images[9][23], x, y + 32, Graphics.BOTTOM | Graphics.LEFT);
            break;
        }
    }

    private void drawGroundTile(int x, int y, int col, int row)
    {
        // randomTerrain is indexed row first, and row comes from the vertical camera position in
        // drawGroundLayer.
        byte tileType = game.randomTerrain[row][col];
        // Each mapChoice owns 4 consecutive ground images; for example, mapChoice 1 with tileType 2
        // uses image 6.
        int imageIndex = 4 * game.mapChoice + tileType;
        bufferGraphics.drawImage(game.images[10][imageIndex], x, y, Graphics.TOP | Graphics.LEFT);
    }

    private void drawGroundLayer()
    {
        // Snaps the camera to the 32-pixel grid: cameraX 70 gives offsetX 64 and first column 2,
        // and that column is drawn at 64 - 70 = -6.
        int offsetX = game.cameraX - game.cameraX % 32;
        int offsetY = game.cameraY - game.cameraY % 32;
        int col = game.cameraX / 32;
        int row = game.cameraY / 32;
        int startX = offsetX;
        int startY = offsetY;

        // One extra tile in each direction covers partially visible 32x32 tiles
        int numCols = screenWidth / 32 + 2;
        int numRows = screenHeight / 32 + 2;

        // With the fixed 176 by 210 screen this is 7 columns by 8 rows of tiles per frame.
        int rowIndex = 0;
        while(rowIndex < numRows)
        {
            int x = startX;
            for(int colIndex = 0; colIndex < numCols; colIndex++)
            {
                // Only tiles inside the 35 by 20 ground map are drawn; cells off the map keep
                // whatever the buffer already held.
                if(col < 35 && col >= 0 && row < 20 && row >= 0)
                {
                    drawGroundTile(x - game.cameraX, startY - game.cameraY, col, row);
                }
                x += 32;
                col++;
            }

            startY += 32;
            // col is rewound by numCols at the end of each row so every row starts at the same map
            // column.
            col -= numCols;
            row++;
            rowIndex++;
        }
    }

    private void drawMinimap()
    {
        bufferGraphics.setColor(0, 255, 0);
        // One minimap pixel covers 2 position units: an enemy at x 40, y 20 gets its 4 by 4 dot at
        // 146, 159.
        bufferGraphics.drawRect(125, 147, 45, 45);
        bufferGraphics.setColor(255, 0, 0);
        // Only enemies whose alive flag is set get a dot.
        int enemyCount = game.activeTanks.size();
        for(int i = enemyCount - 1; i >= 0; i--)
        {
            EnemyTank enemy = (EnemyTank)game.activeTanks.elementAt(i);
            if(enemy.alive)
            {
                int ex = enemy.x / 2;
                int ey = enemy.y / 2;
                bufferGraphics.fillRect(126 + ex, 149 + ey, 4, 4);
            }
        }

        // A fixed white marker at 143, 188, then the player dot, drawn last so it lands on top of
        // any enemy dot.
        bufferGraphics.setColor(255, 255, 255);
        bufferGraphics.fillRect(143, 188, 4, 4);
        bufferGraphics.setColor(255, 255, 0);
        bufferGraphics.fillRect(126 + game.player.x / 2, 149 + game.player.y / 2, 4, 4);
    }

    private void drawHud()
    {
        int health = game.player.health;
        // enemyCount is shown as two digits using image 5 + digit: 23 gives images 7 and 8.
        int tens = game.enemyCount / 10;
        int ones = game.enemyCount % 10;
        bufferGraphics.drawImage(game.images[16][4], 35, 1, Graphics.TOP | Graphics.LEFT);
        bufferGraphics.drawImage(game.images[16][2], 48, 3, Graphics.TOP | Graphics.LEFT);

        bufferGraphics.setColor(255, 0, 0);
        bufferGraphics.fillRect(55, 5, 75, 3);
        bufferGraphics.setColor(0, 255, 0);
        // Green length is 75 * health / 20, multiplied first so the fraction is not lost early:
        // health 10 gives 37 of 75 pixels, and health 20 fills the bar.
        bufferGraphics.fillRect(55, 5, 75 * health / 20, 3);

        bufferGraphics.drawImage(game.images[16][3], 70, 185, Graphics.TOP | Graphics.LEFT);
        bufferGraphics.drawImage(game.images[16][5 + tens], 85, 185, Graphics.TOP | Graphics.LEFT);
        bufferGraphics.drawImage(game.images[16][5 + ones], 95, 185, Graphics.TOP | Graphics.LEFT);
        bufferGraphics.drawImage(game.images[16][19], 5, 180, Graphics.TOP | Graphics.LEFT);
    }

    private void drawSplash(Graphics g)
    {
        // Same picture as introPhase 2, drawn straight to the display rather than the buffer, so
        // it appears even when paint() skips the rest of the frame.
        g.drawImage(startBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
        g.drawImage(deltaImage, 10, 10, Graphics.TOP | Graphics.LEFT);
        g.drawImage(forceImage, 37, 71, Graphics.TOP | Graphics.LEFT);
        g.drawImage(tankImage, 11, 52, Graphics.TOP | Graphics.LEFT);
        g.drawImage(loadingImage, viewWidth / 2, 150, Graphics.HCENTER | Graphics.VCENTER);
    }
}
