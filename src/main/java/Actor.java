/*
 * Holds the state shared by objects on the map: position, stats copied per kind from GameWorld,
 * images and flags. initialize must run before use. It resets age and liveness, loads the kind's
 * stats and clamps the position to 2..78. draw does nothing here and Bullet overrides it.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Actor {
    
    public int kind;
    public int facing;
    
    public int health;
    public int armor;
    public int step;
    public int power;
    
    public int direction;
    public int animFrame = 0;
    public int age;
    
    public int reloadDelay;
    public int cooldown;
    
    public Image image0;
    public Image image1;
    public Image image2;
    public Image image3;
    public Image image4;
    public Image image5;
    public Image image6;
    
    public Image image7;
    
    public int cellX;
    
    public boolean alive;
    public boolean ready;
    
    public int cellY, screenX;

    // position on the map
    public int x;
    public int y;

    public int screenY;
    public GameWorld world;

    /**
     * animFrame and cooldown are not reset here, so a reused Actor keeps their old values. For
     * example, an x of 0 becomes 2 and 85 becomes 78.
     */
    public void initialize(int x, int y, int kind, GameWorld world) {
        this.x = x;
        this.y = y;
        this.kind = kind;
        this.world = world;
        this.age = 0;
        this.alive = true;
        this.direction = GameWorld.initialDirection();
        this.facing = GameWorld.getTypeFacing(kind);
        this.health = GameWorld.getTypeHealth(kind);
        this.power = GameWorld.getTypePower(kind);
        this.reloadDelay = GameWorld.getTypeReloadDelay(kind);
        this.ready = true;
        this.armor = GameWorld.getTypeArmor(kind);
        this.step = GameWorld.getTypeStep(kind);

        // keep the position inside the map
        if (this.x < 2) {
            this.x = 2;
        }
        if (this.x > 78) {
            this.x = 78;
        }
        if (this.y < 2) {
            this.y = 2;
        }
        if (this.y > 78) {
            this.y = 78;
        }
    }

    /**
     * Bullet's override draws at the screen coordinates passed in, not at its map x and y.
     */
    public void draw(Graphics g, int offsetX, int offsetY) {
    }
}
