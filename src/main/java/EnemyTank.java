/*
 * An enemy tank that occupies a 4x4 block of world.collisionGrid, columns x-2..x+1 and rows
 * y-2..y+1, and keeps that block marked 1 while it lives. init clamps the start position, stamps
 * the block and loads per-kind stats and images. update runs once per game tick: it fires through
 * fire, then either moves through move when world.canMove allows or picks a new direction. move
 * lifts the block, shifts the position by step and stamps the block again, and a tank found with
 * negative health clears its block for good. init has to run before update or draw.
 */
import javax.microedition.lcdui.Graphics;

public final class EnemyTank extends Actor
{
    public EnemyTank()
    {

        super();
    }

    /**
     * Sets position, kind, stats and the alive and ready flags from GameWorld's per-kind tables.
     * The centre is clamped to 2..78 so the block stays within indices 0..79: posX 1 gives x 2 and
     * columns 0..3, and posX 90 gives x 78 and columns 76..79.
     */
    public final void init(int posX, int posY, int kind, GameWorld game)
    {
        x = posX;
        y = posY;
        this.kind = kind;
        world = game;
        age = 0;
        alive = true;
        direction = GameWorld.initialDirection();
        facing = GameWorld.getTypeFacing(kind);
        health = GameWorld.getTypeHealth(kind);
        power = GameWorld.getTypePower(kind);
        reloadDelay = GameWorld.getTypeReloadDelay(kind);
        ready = true;
        armor = GameWorld.getTypeArmor(kind);
        step = GameWorld.getTypeStep(kind);
        if(x < 2)
            x = 2;
        if(x > 78)
            x = 78;
        if(y < 2)
            y = 2;
        if(y > 78)
            y = 78;
        // Marks the 16 cells of the block as occupied; move and update later clear this same
        // block.
        int left = x - 2;
        int top = y - 2;
        for(int dy = 0; dy < 4; dy++)
        {
            for(int dx = 0; dx < 4; dx++)
                world.collisionGrid[left + dx][top + dy] = 1;

        }

        // The image row is kind minus 4, so a kind below 4 would index a negative row. draw uses
        // image0 and image1 for facing 1, image2 and image3 for facing 2, image4 and image5 for
        // facing 3, and image6 and image7 for facing 4. These are columns 4-5, 6-7, 2-3 and 0-1 of
        // the row.
        int row = kind - 4;
        image0 = world.images[row][4];
        image1 = world.images[row][5];
        image2 = world.images[row][6];
        image3 = world.images[row][7];
        image4 = world.images[row][2];
        image5 = world.images[row][3];
        image6 = world.images[row][0];
        image7 = world.images[row][1];
    }

    /**
     * Shifts the tank one step in its direction and keeps its collision block in line with the new
     * position. The whole old block is cleared first and the whole new block is stamped last,
     * after clamping, while the per-direction writes in between clear the trailing edge and mark
     * the leading edge.
     */
    private void move()
    {
        int left = x - 2;
        int top = y - 2;
        for(int dy = 0; dy < 4; dy++)
        {
            for(int dx = 0; dx < 4; dx++)
                world.collisionGrid[left + dx][top + dy] = 0;

        }

        // Direction 1 moves toward lower x, 3 toward higher x, 2 toward lower y and 4 toward
        // higher y; any other value leaves the position as it is and restamps the same block. A
        // step of 1 clears one trailing line and marks one leading line; any other step clears and
        // marks two lines, which fits a step of 2.
        switch(direction)
        {
        default:
            break;

        // Example with x 10 and step 2: columns 11 and 10 are cleared, columns 7 and 6 are marked,
        // x becomes 8, and the new block spans columns 6..9.
        case 1:
            if(step == 1)
            {
                world.collisionGrid[x + 1][y - 2] = 0;
                world.collisionGrid[x + 1][y - 1] = 0;
                world.collisionGrid[x + 1][y] = 0;
                world.collisionGrid[x + 1][y + 1] = 0;
                world.collisionGrid[x - 3][y - 2] = 1;
                world.collisionGrid[x - 3][y - 1] = 1;
                world.collisionGrid[x - 3][y] = 1;
                world.collisionGrid[x - 3][y + 1] = 1;
            } else
            {
                world.collisionGrid[x + 1][y - 2] = 0;
                world.collisionGrid[x + 1][y - 1] = 0;
                world.collisionGrid[x + 1][y] = 0;
                world.collisionGrid[x + 1][y + 1] = 0;
                world.collisionGrid[x][y - 2] = 0;
                world.collisionGrid[x][y - 1] = 0;
                world.collisionGrid[x][y] = 0;
                world.collisionGrid[x][y + 1] = 0;
                world.collisionGrid[x - 3][y - 2] = 1;
                world.collisionGrid[x - 3][y - 1] = 1;
                world.collisionGrid[x - 3][y] = 1;
                world.collisionGrid[x - 3][y + 1] = 1;
                world.collisionGrid[x - 4][y - 2] = 1;
                world.collisionGrid[x - 4][y - 1] = 1;
                world.collisionGrid[x - 4][y] = 1;
                world.collisionGrid[x - 4][y + 1] = 1;
            }
            x -= step;
            // animFrame flips on every move, which gives the two frames per facing that draw
            // alternates between.
            animFrame = 1 - animFrame;
            break;

        case 3:
            if(step == 1)
            {
                world.collisionGrid[x - 2][y - 2] = 0;
                world.collisionGrid[x - 2][y - 1] = 0;
                world.collisionGrid[x - 2][y] = 0;
                world.collisionGrid[x - 2][y + 1] = 0;
                world.collisionGrid[x + 2][y - 2] = 1;
                world.collisionGrid[x + 2][y - 1] = 1;
                world.collisionGrid[x + 2][y] = 1;
                world.collisionGrid[x + 2][y + 1] = 1;
            } else
            {
                world.collisionGrid[x - 2][y - 2] = 0;
                world.collisionGrid[x - 2][y - 1] = 0;
                world.collisionGrid[x - 2][y] = 0;
                world.collisionGrid[x - 2][y + 1] = 0;
                world.collisionGrid[x - 1][y - 2] = 0;
                world.collisionGrid[x - 1][y - 1] = 0;
                world.collisionGrid[x - 1][y] = 0;
                world.collisionGrid[x - 1][y + 1] = 0;
                world.collisionGrid[x + 2][y - 2] = 1;
                world.collisionGrid[x + 2][y - 1] = 1;
                world.collisionGrid[x + 2][y] = 1;
                world.collisionGrid[x + 2][y + 1] = 1;
                world.collisionGrid[x + 3][y - 2] = 1;
                world.collisionGrid[x + 3][y - 1] = 1;
                world.collisionGrid[x + 3][y] = 1;
                world.collisionGrid[x + 3][y + 1] = 1;
            }
            x += step;
            animFrame = 1 - animFrame;
            break;

        case 2:
            if(step == 1)
            {
                world.collisionGrid[x - 2][y + 1] = 0;
                world.collisionGrid[x - 1][y + 1] = 0;
                world.collisionGrid[x][y + 1] = 0;
                world.collisionGrid[x + 1][y + 1] = 0;
                world.collisionGrid[x - 2][y - 3] = 1;
                world.collisionGrid[x - 1][y - 3] = 1;
                world.collisionGrid[x][y - 3] = 1;
                world.collisionGrid[x + 1][y - 3] = 1;
            } else
            {
                world.collisionGrid[x - 2][y + 1] = 0;
                world.collisionGrid[x - 1][y + 1] = 0;
                world.collisionGrid[x][y + 1] = 0;
                world.collisionGrid[x + 1][y + 1] = 0;
                world.collisionGrid[x - 2][y] = 0;
                world.collisionGrid[x - 1][y] = 0;
                world.collisionGrid[x][y] = 0;
                world.collisionGrid[x + 1][y] = 0;
                world.collisionGrid[x - 2][y - 3] = 1;
                world.collisionGrid[x - 1][y - 3] = 1;
                world.collisionGrid[x][y - 3] = 1;
                world.collisionGrid[x + 1][y - 3] = 1;
                world.collisionGrid[x - 2][y - 4] = 1;
                world.collisionGrid[x - 1][y - 4] = 1;
                world.collisionGrid[x][y - 4] = 1;
                world.collisionGrid[x + 1][y - 4] = 1;
            }
            y -= step;
            animFrame = 1 - animFrame;
            break;

        case 4:
            if(step == 1)
            {
                world.collisionGrid[x - 2][y - 2] = 0;
                world.collisionGrid[x - 1][y - 2] = 0;
                world.collisionGrid[x][y - 2] = 0;
                world.collisionGrid[x + 1][y - 2] = 0;
                world.collisionGrid[x - 2][y + 2] = 1;
                world.collisionGrid[x - 1][y + 2] = 1;
                world.collisionGrid[x][y + 2] = 1;
                world.collisionGrid[x + 1][y + 2] = 1;
            } else
            {
                world.collisionGrid[x - 2][y - 2] = 0;
                world.collisionGrid[x - 1][y - 2] = 0;
                world.collisionGrid[x][y - 2] = 0;
                world.collisionGrid[x + 1][y - 2] = 0;
                world.collisionGrid[x - 2][y - 1] = 0;
                world.collisionGrid[x - 1][y - 1] = 0;
                world.collisionGrid[x][y - 1] = 0;
                world.collisionGrid[x + 1][y - 1] = 0;
                world.collisionGrid[x - 2][y + 2] = 1;
                world.collisionGrid[x - 1][y + 2] = 1;
                world.collisionGrid[x][y + 2] = 1;
                world.collisionGrid[x + 1][y + 2] = 1;
                world.collisionGrid[x - 2][y + 3] = 1;
                world.collisionGrid[x - 1][y + 3] = 1;
                world.collisionGrid[x][y + 3] = 1;
                world.collisionGrid[x + 1][y + 3] = 1;
            }
            y += step;
            animFrame = 1 - animFrame;
            break;
        }
        // The same 2..78 clamp as in init keeps the restamped block within indices 0..79.
        if(x < 2)
            x = 2;
        if(x > 78)
            x = 78;
        if(y < 2)
            y = 2;
        if(y > 78)
            y = 78;
        left = x - 2;
        top = y - 2;
        for(int dy = 0; dy < 4; dy++)
        {
            for(int dx = 0; dx < 4; dx++)
                world.collisionGrid[left + dx][top + dy] = 1;

        }

    }

    /**
     * Alternates between shooting and cooling down. After a shot, the tank waits reloadDelay
     * further update calls before it may fire again. When the pool is empty the shot is lost but the
     * cooldown still starts.
     */
    private void fire()
    {
        if(ready)
        {
            Bullet bullet;
            // takeEnemyShot supplies a bullet from the enemy pool. The bullet is initialised with
            // the tank's x, y and facing, not its direction, and then joins world.enemyShots, the
            // list GameLoop updates and reaps.
            if((bullet = world.takeEnemyShot()) != null)
            {
                bullet.initWithDirection(x, y, BULLET_TYPE, world, facing);
                world.enemyShots.addElement(bullet);
                animFrame = 1 - animFrame;
            }
            ready = false;
            cooldown = 0;
        } else
        {
            // Example with reloadDelay 3: a shot comes on one call, and cooldown reaches 1, 2 and
            // 3 on the next three calls. ready returns on the third of those, so the next shot
            // comes on the fifth call. A reloadDelay of 0 still costs one call, so shots come
            // every second call.
            cooldown++;
            if(cooldown >= reloadDelay)
            {
                cooldown = 0;
                ready = true;
            }
        }
    }

    /**
     * A tank whose health has gone negative frees its footprint once and is marked dead, so later
     * calls return at once. Firing happens every tick, even when the tank is blocked.
     */
    public final void update()
    {
        if(!alive)
            return;
        // A health of exactly 0 still counts as alive; only a negative value ends the tank.
        if(health < 0)
        {
            alive = false;
            // Clears the same block that init and move stamped, columns x-2..x+1 and rows
            // y-2..y+1, so those cells read 0 again. GameLoop later removes the tank, spawns its
            // explosion and lowers the enemy counters.
            for(int dy = 0; dy < 4; dy++)
            {
                for(int dx = 0; dx < 4; dx++)
                    world.collisionGrid[x + dx - 2][y - 2 + dy] = 0;

            }

            return;
        }
        // Firing comes before the move check, so a blocked or turning tank still shoots.
        fire();
        if(direction != 0)
        {
            if(world.canMove(this))
            {
                move();
                return;
            } else
            {
                // nextInt() % 4 lies in -3..3, so the absolute value plus 1 gives 1..4. The new
                // direction may equal the blocked one, in which case the tank tries it again on
                // the next tick.
                direction = Math.abs(world.rnd.nextInt() % 4) + 1;
                if(direction == 0)
                    direction = 4;
            }
        } else
        {
            // A direction of 0 becomes 4, and the tank does not move on this tick.
            direction = 4;
        }
        // facing takes the new direction only on ticks without a move, because a successful move
        // returns above. A moving tank keeps the facing from its last turn, and that facing steers
        // both its bullets and the image drawn.
        facing = direction;
    }

    /**
     * Picks one of two frames for the facing. The image is centred on offsetX, offsetY. A
     * facing outside 1..4 draws nothing.
     */
    public final void draw(Graphics screen, int offsetX, int offsetY)
    {
        switch(facing)
        {
        case 1:
            if(animFrame == 0)
                screen.drawImage(image0, offsetX, offsetY, Graphics.HCENTER | Graphics.VCENTER);
            else
                screen.drawImage(image1, offsetX, offsetY, Graphics.HCENTER | Graphics.VCENTER);
            break;

        case 2:
            if(animFrame == 0)
                screen.drawImage(image2, offsetX, offsetY, Graphics.HCENTER | Graphics.VCENTER);
            else
                screen.drawImage(image3, offsetX, offsetY, Graphics.HCENTER | Graphics.VCENTER);
            break;

        case 3:
            if(animFrame == 0)
                screen.drawImage(image4, offsetX, offsetY, Graphics.HCENTER | Graphics.VCENTER);
            else
                screen.drawImage(image5, offsetX, offsetY, Graphics.HCENTER | Graphics.VCENTER);
            break;

        case 4:
            if(animFrame == 0)
                screen.drawImage(image6, offsetX, offsetY, Graphics.HCENTER | Graphics.VCENTER);
            else
                screen.drawImage(image7, offsetX, offsetY, Graphics.HCENTER | Graphics.VCENTER);
            break;
        }
    }

    /**
     * Kind passed to Bullet.initWithDirection for every shot, the enemies' and the player's.
     */
    static final int BULLET_TYPE = 11;
}
