import javax.microedition.lcdui.Graphics;

public final class Bullet extends Actor {

    /**
     * The bullet starts 2 units ahead of (x, y) in the firing direction. It is not re-clamped
     * after this shift.
     */
    public final void initWithDirection(int x, int y, int kind, GameWorld world, int direction) {
        initialize(x, y, kind, world);
        this.direction = direction;
        // This overwrites the facing set by initialize with the direction.
        facing = direction;
        
        switch (direction) {
            case 1:  // left
                this.x -= 2;
                break;
                
            case 2:  // up
                this.y -= 2;
                break;
                
            case 3:  // right
                this.x += 2;
                break;
                
            case 4:  // down
                this.y += 2;
                break;
        }
        
        // Only kind 11 gets an image, row 5 of world.images. draw likewise paints only kind 11, so
        // other kinds are invisible.
        switch (kind) {
            case EnemyTank.BULLET_TYPE:
                image0 = world.images[kind - 6][0];
                break;
        }
    }

    private void move() {
        switch (direction) {
            case 0:
                alive = false; // bullet has no direction: delete it
                break;
                
            case 1:  // left  
            x -= step;
                break;
                
            case 2:  // up
                y -= step;
                break;
                
            case 3:  // right
                x += step;
                break;
                
            case 4:  // down
                y += step;
                break;
        }

        // Removal happens only after the move, so a bullet may sit just outside 0..80 for one
        // frame before it is deleted.
        if (x < 0 || x > 80 || y < 0 || y > 80) {
            alive = false; // bullet left the map: delete it
        
        }
    }

    public final void draw(Graphics g, int x, int y) {
        switch (kind) {
        case EnemyTank.BULLET_TYPE:
            g.drawImage(image0, x, y, Graphics.BOTTOM | Graphics.LEFT);
            break;
        }
    }

    /**
     * Collisions are tested at the current position before moving, and the bullet moves only if
     * nothing was hit. The first hit ends the check.
     */
    public final void updatePlayerShot() {
        if (!alive) {
            return; //bullet is dead: return
        
        }

        if (health < 0) {
            alive = false; // bullet has no health left
            return;
        }

        if (hitTanks()) {
            alive = false; // bullet hit a tank: delete it
            return;
        }

        if (hitEnemyShots()) {
            alive = false; // bullet hit another bullet: delete it
            return;
        }

        if (hitWall()) {
            alive = false; // bullet hit a wall: delete it
            return;
        }

        move();
    }

    public final void updateEnemyShot() {
        // same as updatePlayerShot, but checks the player instead of the tanks

        if (!alive) {
            return; //bullet is dead: return
        
        }

        if (health < 0) {
            alive = false; // bullet has no health left
            return;
        }

        if (hitPlayer()) {
            alive = false; // bullet hit the player: delete it
            return;
        }

        if (hitPlayerShots()) {
            alive = false; // bullet hit another bullet: delete it
            return;
        }

        if (hitWall()) {
            alive = false; // bullet hit a wall: delete it
            return;
        }

        move();
    }

    //checks for collisions with walls, etc.
    private boolean hitWall() {
        boolean collided = false;
        int collisionCount = 0;
        if (x < 2 || y < 2) {
            return collided;
        }
        
        if (x > 78 || y > 78) {
            return collided;
        }
        
        int tileX = x / 4;
        int tileY = y / 4;
        // Each breakable tile is replaced by another value and spawns an explosion. Cases 17, 18
        // and 30 stop the bullet without changing the tile.
        switch (world.terrainMap[tileX][tileY]) {
            case 13:
                collided = true;
                world.terrainMap[tileX][tileY] = 10;
                world.spawnExplosion(x, y);
                collisionCount++;
                break;
                
            // This tile does not increment collisionCount, so its collision cells are left set.
            case 14:
                collided = true;
                world.terrainMap[tileX][tileY] = 30;
                world.spawnExplosion(x, y);
                world.stageLost = true;
                break;
                
            case 15:
                collisionCount++;
                collided = true;
                world.terrainMap[tileX][tileY] = 22;
                world.spawnExplosion(x, y);
                break;
                
            case 16:
                collisionCount++;
                collided = true;
                world.terrainMap[tileX][tileY] = 23;
                world.spawnExplosion(x, y);
                break;
                
            case 17:
                return true;
            case 18:
                return true;
            case 19:
                world.terrainMap[tileX][tileY] = 24;
                collisionCount++;
                collided = true;
                world.spawnExplosion(x, y);
                break;
                
            case 20:
                collisionCount++;
                collided = true;
                world.terrainMap[tileX][tileY] = 11;
                world.spawnExplosion(x, y);
                break;
                
            case 21:
                world.terrainMap[tileX][tileY] = 12;
                collisionCount++;
                collided = true;
                world.spawnExplosion(x, y);
                break;
                
            case 30:
                return true;
                
            case 31:
                world.terrainMap[tileX][tileY] = 32;
                collisionCount++;
                collided = true;
                world.spawnExplosion(x, y);
                break;
        }

        // This zeroes the 4x4 block of collision cells under the tile, e.g. tile (3,5) clears
        // columns 12..15 and rows 20..23.
        if (collisionCount != 0) {
            // breakable wall was hit: clear its cells in the collision grid
            for (int dy = 0; dy < 4; ++dy) {
                for (int dx = 0; dx < 4; ++dx) {
                    world.collisionGrid[tileX * 4 + dx][tileY * 4 + dy] = 0;
                }
            }
        }
        return collided;
    }

    //checks for collisions with tanks
    private boolean hitTanks() {
        boolean collided = false;
        int count = world.activeTanks.size();
        // Every live tank within 2 units is hit, so one bullet can damage several tanks in the
        // same step.
        for (int i = count - 1; i >= 0; --i) {
            EnemyTank tank = (EnemyTank) world.activeTanks.elementAt(i);
            if (tank.alive) {
                if (Math.abs(tank.x - x) <= 2 && Math.abs(tank.y - y) <= 2) {
                    alive = false;
                    collided = true;
                    // For example, power 5 against armor 2 removes 3 health. A tank at exactly 0
                    // health stays alive.
                    tank.health -= power - tank.armor; // damage is the bullet's power minus the tank's armor
                    
                    if (tank.health < 0) {
                        // tank has exploded: delete it
                        tank.alive = false;
                        // This clears the tank's footprint from x-2 to x+1 and y-2 to
                        // y+1.
                        for (int dy = 0; dy < 4; ++dy) {
                            for (int dx = 0; dx < 4; ++dx) {
                                world.collisionGrid[tank.x + dx - 2][tank.y - 2 + dy] = 0;
                            }
                        }
                    }
                }
            }
        }
        return collided;
    }

    private boolean hitEnemyShots() {
        boolean collided = false;
        int size = world.enemyShots.size();
        for (int i = size - 1; i >= 0; --i) {
            Bullet bullet = (Bullet) world.enemyShots.elementAt(i);
            if (bullet.alive) {
                // Every live bullet in range is removed along with this one.
                if (Math.abs(bullet.x - x) <= 2 && Math.abs(bullet.y - y) <= 2) {
                    alive = false; // bullet hit another bullet: delete both
                    
                    collided = true;
                    bullet.alive = false;
                }
            }
        }

        return collided;
    }

    private boolean hitPlayer() {
        boolean collided = false;
        // The player is tested only when Mover.isReady() returns true. Otherwise the bullet passes
        // through.
        if (Mover.isReady()) {
            if (Math.abs(world.player.x - x) <= 2 && Math.abs(world.player.y - y) <= 2) {
                alive = false; // bullet hit the player: delete it
                
                collided = true;
                world.player.health -= power - world.player.armor; // damage is the bullet's power minus the player's armor
                
                // The player is removed only when health drops below zero.
                if (world.player.health < 0) {
                    // player has exploded: delete it
                    world.player.alive = false;
                }
            }
        }
        return collided;
    }

    private boolean hitPlayerShots() {
        boolean collided = false;
        int size = world.playerShots.size();
        for (int i = size - 1; i >= 0; --i) {
            Bullet bullet = (Bullet) world.playerShots.elementAt(i);
            if (bullet.alive) {
                if (Math.abs(bullet.x - x) <= 2 && Math.abs(bullet.y - y) <= 2) {
                    alive = false; // bullet hit another bullet: delete both
                    
                    collided = true;
                    bullet.alive = false;
                }
            }
        }

        return collided;
    }
}
