import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Actor {
    
    public int kind;
    public int category;
    
    public int health;
    public int armor;
    public int speed;
    public int power;
    
    public int direction;
    public int extra = 0;
    public int age;
    
    public int tileX;
    public int tileY;
    
    public Image image;
    public Image explosionImage;
    public Image smokeImage;
    public Image iconImage;
    public Image shadowImage;
    public Image frontImage;
    public Image backImage;
    
    public Image tankImage;
    
    public int points;
    
    public boolean alive;
    public boolean initialized;
    
    public int width, height;

    // position on the map
    public int posX;
    public int posY;

    public int frameSize;
    public GameWorld world;

    /**
     * Stats come from per-kind lookups in GameWorld. The position is clamped afterwards, so
     * callers may pass any coordinates.
     */
    public void initialize(int x, int y, int kind, GameWorld world) {
        this.posX = x;
        this.posY = y;
        this.kind = kind;
        this.world = world;
        this.age = 0;
        this.alive = true;
        this.direction = GameWorld.defaultValue();
        this.category = GameWorld.getTypeSpeed(kind);
        this.health = GameWorld.getSpawnLimit(kind);
        this.power = GameWorld.getTypeGroup(kind);
        this.tileX = GameWorld.getTypeDelay(kind);
        this.initialized = true;
        this.armor = GameWorld.getTypeFlag(kind);
        this.speed = GameWorld.getTypeLevel(kind);

        // keep the position inside the map
        if (this.posX < 2) {
            this.posX = 2;
        }
        if (this.posX > 78) {
            this.posX = 78;
        }
        if (this.posY < 2) {
            this.posY = 2;
        }
        if (this.posY > 78) {
            this.posY = 78;
        }
    }

    public void draw(Graphics g, int offsetX, int offsetY) {
    }
}
