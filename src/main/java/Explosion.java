import javax.microedition.lcdui.Graphics;

/**
 * Short-lived effect: kind 15 plays 7 frames and kind 16 plays 2, chosen by the remaining health.
 */
public final class Explosion extends Actor
{
    public Explosion()
    {

        super();
    }

    public final void init(int posX, int posY, int kind, GameWorld game)
    {
        x = posX;
        y = posY;
        this.kind = kind;
        world = game;
        age = 0;
        alive = true;
        // queueExplosionSound is called on every init, before the per-kind stats are read.
        world.queueExplosionSound();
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
        // Only kinds 15 and 16 get images. Any other kind keeps the images from its previous use.
        switch(kind)
        {
        case 16:
            image0 = world.images[8][7];
            image1 = world.images[8][8];
            break;

        case 15:
            image0 = world.images[8][0];
            image1 = world.images[8][1];
            image2 = world.images[8][2];
            image3 = world.images[8][3];
            image4 = world.images[8][4];
            image5 = world.images[8][5];
            image6 = world.images[8][6];
            break;
        }
    }

    public final void update()
    {
        tick();
    }

    /**
     * An effect stays alive while health is 0 or more. With a starting health of N it lasts N+1
     * updates.
     */
    private void tick()
    {
        health--;
        if(health < 0)
            alive = false;
    }

    public final void draw(Graphics screen, int offsetX, int offsetY)
    {
        // Frames are keyed by the health remaining, so they play from the highest index down to
        // image0. A health above the frame count draws nothing until it counts down into range.
        switch(kind)
        {
        case 15:
            switch(health)
            {
            case 0:
                screen.drawImage(image0, offsetX, offsetY, Graphics.HCENTER | Graphics.VCENTER);
                break;

            case 1:
                screen.drawImage(image1, offsetX, offsetY, Graphics.HCENTER | Graphics.VCENTER);
                break;

            case 2:
                screen.drawImage(image2, offsetX, offsetY, Graphics.HCENTER | Graphics.VCENTER);
                break;

            case 3:
                screen.drawImage(image3, offsetX, offsetY, Graphics.HCENTER | Graphics.VCENTER);
                break;

            case 4:
                screen.drawImage(image4, offsetX, offsetY, Graphics.HCENTER | Graphics.VCENTER);
                break;

            case 5:
                screen.drawImage(image5, offsetX, offsetY, Graphics.HCENTER | Graphics.VCENTER);
                break;

            case 6:
                screen.drawImage(image6, offsetX, offsetY, Graphics.HCENTER | Graphics.VCENTER);
                break;
            }
            break;

        case 16:
            switch(health)
            {
            case 0:
                screen.drawImage(image0, offsetX, offsetY, Graphics.HCENTER | Graphics.VCENTER);
                break;

            case 1:
                screen.drawImage(image1, offsetX, offsetY, Graphics.HCENTER | Graphics.VCENTER);
                break;
            }
            break;
        }
    }
}
