/*
 * Runs a grid actor. start places it, clamps its centre to 2..78, stamps its 4x4 footprint into
 * the world's collision grid and loads eight sprites. Each tick, update retires it on negative
 * health, handles firing and reload through updateCooldown, and calls move when a direction is
 * set. move keeps the collision grid in step with the position by clearing the trailing rows or
 * columns of the footprint and marking the leading ones before changing x or y. paint draws one of
 * two frames chosen by facing and animFrame. start must run before update or paint, since they
 * rely on world and the images.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Moving actor that occupies a 4x4 block of the collision grid and fires bullets.
 */
public final class Mover extends Actor {

    /**
     * Set by outside code to request a shot. updateCooldown reads it only while ready is true, and
     * it stays set after a shot, so holding it fires again each time the reload ends.
     */
    public boolean firing;

    /**
     * Only clears firing; position, world, stats and sprites stay unset until start is called.
     */
    public Mover() {
        firing = false;
    }

    /**
     * Resets all per-life state, so the same object can be restarted; type selects the stats
     * through GameWorld lookups.
     */
    public final void start(int x, int y, int type, GameWorld world) {
        this.x = x;
        this.y = y;
        this.kind = type;
        this.world = world;
        ready = true;
        firing = false;
        cooldown = 0;
        age = 0;
        alive = true;

        direction = GameWorld.initialDirection();
        facing = GameWorld.getTypeFacing(type);
        health = GameWorld.getTypeHealth(type);
        power = GameWorld.getTypePower(type);
        reloadDelay = GameWorld.getTypeReloadDelay(type);
        ready = true;

        armor = GameWorld.getTypeArmor(type);
        step = GameWorld.getTypeStep(type);

        // Clamping comes before the grid is marked. The footprint spans x-2..x+1 and y-2..y+1, so
        // a centre in 2..78 keeps indices within 0..79. For example, a start at (0, 90) becomes
        // (2, 78) and marks columns 0..3 and rows 76..79.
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

        // Mark the 4x4 block around the position as occupied
        int x1 = this.x - 2;
        int y1 = this.y - 2;
        for (int dy = 0; dy < 4; dy++) {
            for (int dx = 0; dx < 4; dx++) {
                this.world.collisionGrid[x1 + dx][y1 + dy] = 1;
            }
        }

        // tankChoice picks the sprite set: image row 0 when it is zero, otherwise row 3. Within a
        // row, indices 0-1 are down, 2-3 right, 4-5 left, and 6-7 up.
        if (this.world.tankChoice == 0) {
            // Facing 1 uses indices 4-5, facing 2 uses 6-7, facing 3 uses 2-3 and facing 4 uses
            // 0-1, matching the order of paint's cases.
            image0 = this.world.images[0][4];
            image1 = this.world.images[0][5];
            image2 = this.world.images[0][6];
            image3 = this.world.images[0][7];
            image4 = this.world.images[0][2];
            image5 = this.world.images[0][3];
            image6 = this.world.images[0][0];
            image7 = this.world.images[0][1];
        } else {
            image0 = this.world.images[3][4];
            image1 = this.world.images[3][5];
            image2 = this.world.images[3][6];
            image3 = this.world.images[3][7];
            image4 = this.world.images[3][2];
            image5 = this.world.images[3][3];
            image6 = this.world.images[3][0];
            image7 = this.world.images[3][1];
        }
    }

    /**
     * Runs once per live tick. While ready, it waits for firing; a shot clears ready even when
     * takePlayerShot returns null and no bullet is added. While not ready, cooldown counts up.
     */
    private void updateCooldown() {
        if (ready) {
            if (firing) {
                Bullet bullet = world.takePlayerShot();
                if (bullet != null) {
                    // The bullet starts at the actor's centre and is given facing, not direction,
                    // so it matches the drawn sprite.
                    bullet.initWithDirection(x, y, EnemyTank.BULLET_TYPE, world, facing);
                    world.playerShots.addElement(bullet);
                }
                ready = false;
                cooldown = 0;
            }
            return;
        }

        // Example with reloadDelay 3: a shot on tick 0 leaves cooldown at 0. Ticks 1, 2 and 3
        // raise it to 1, 2 and 3, and on tick 3 ready returns, so the next shot can leave on tick
        // 4.
        cooldown++;
        // Re-arm after reloadDelay ticks, or straight away once none of the player's shots is left
        // in the world.
        if (cooldown >= reloadDelay || world.playerShots.size() == 0) {
            cooldown = 0;
            ready = true;
        }
    }

    /**
     * Order matters. A dead actor skips everything, and the health check runs first, so an actor
     * with negative health never shoots on its last tick; a health of exactly zero still counts as
     * alive. Firing is handled before the move, so a bullet starts from the position held before
     * this tick's step.
     */
    public final void update() {
        if (!alive) {
            return;
        }

        // A negative health ends the actor. Once alive is false, update does nothing further.
        if (health < 0) {
            alive = false;
            return;
        }

        updateCooldown();
        // A direction of 0 means the actor stands still. Values 1 to 4 are left, up, right and
        // down.
        if (direction != 0) {
            move();
        }
    }

    private void move() {
        // The frame toggles on every call, even when canMove refuses the step, so a blocked actor
        // still animates.
        animFrame = 1 - animFrame;
        int edge;
        switch (direction) {
            case 1:
                // Each case leaves the grid and the position untouched when world.canMove rejects
                // this actor.
                if (!world.canMove(this)) {
                    break;
                }

                // With step 1, the trailing column x+1 is cleared and the new leading column x-3
                // is marked. For example, x 10 occupies columns 8..11, and after the move x 9
                // occupies 7..10. Any other step takes the else path, which shifts two columns: it
                // clears x+1 and x, and marks x-3 and x-4, the footprint of x-2.
                if (step == 1) {
                    edge = x + 1;

                    world.collisionGrid[edge][y - 2] = 0;
                    world.collisionGrid[edge][y - 1] = 0;
                    world.collisionGrid[edge][y] = 0;
                    world.collisionGrid[edge][y + 1] = 0;
                    edge = x - 3;
                } else {
                    edge = x + 1;
                    world.collisionGrid[edge][y - 2] = 0;
                    world.collisionGrid[edge][y - 1] = 0;
                    world.collisionGrid[edge][y] = 0;
                    world.collisionGrid[edge][y + 1] = 0;
                    edge = x;
                    world.collisionGrid[edge][y - 2] = 0;
                    world.collisionGrid[edge][y - 1] = 0;
                    world.collisionGrid[edge][y] = 0;
                    world.collisionGrid[edge][y + 1] = 0;

                    edge = x - 3;
                    world.collisionGrid[edge][y - 2] = 1;
                    world.collisionGrid[edge][y - 1] = 1;
                    world.collisionGrid[edge][y] = 1;
                    world.collisionGrid[edge][y + 1] = 1;
                    edge = x - 4;
                }

                // This tail is shared by both branches; edge now holds the outermost new column.
                world.collisionGrid[edge][y - 2] = 1;
                world.collisionGrid[edge][y - 1] = 1;
                world.collisionGrid[edge][y] = 1;
                world.collisionGrid[edge][y + 1] = 1;
                x -= step;
                break;

            case 2:
                if (!world.canMove(this)) {
                    break;
                }

                // Same as case 1 along y: the footprint moves up, clearing row y+1 (and y) and
                // marking y-3 (and y-4).
                if (step == 1) {
                    edge = y + 1;
                    world.collisionGrid[x - 2][edge] = 0;
                    world.collisionGrid[x - 1][edge] = 0;
                    world.collisionGrid[x][edge] = 0;
                    world.collisionGrid[x + 1][edge] = 0;
                    edge = y - 3;
                } else {
                    edge = y + 1;
                    world.collisionGrid[x - 2][edge] = 0;
                    world.collisionGrid[x - 1][edge] = 0;
                    world.collisionGrid[x][edge] = 0;
                    world.collisionGrid[x + 1][edge] = 0;
                    edge = y;
                    world.collisionGrid[x - 2][edge] = 0;
                    world.collisionGrid[x - 1][edge] = 0;
                    world.collisionGrid[x][edge] = 0;
                    world.collisionGrid[x + 1][edge] = 0;

                    edge = y - 3;
                    world.collisionGrid[x - 2][edge] = 1;
                    world.collisionGrid[x - 1][edge] = 1;
                    world.collisionGrid[x][edge] = 1;
                    world.collisionGrid[x + 1][edge] = 1;
                    edge = y - 4;
                }

                world.collisionGrid[x - 2][edge] = 1;
                world.collisionGrid[x - 1][edge] = 1;
                world.collisionGrid[x][edge] = 1;
                world.collisionGrid[x + 1][edge] = 1;
                y -= step;
                break;

            case 3:
                if (!world.canMove(this)) {
                    break;
                }

                // Moving right, the trailing column is x-2 and the leading one is x+2. With step
                // 1, x 10 covering 8..11 becomes x 11 covering 9..12.
                if (step == 1) {
                    edge = x - 2;
                    world.collisionGrid[edge][y - 2] = 0;
                    world.collisionGrid[edge][y - 1] = 0;
                    world.collisionGrid[edge][y] = 0;
                    world.collisionGrid[edge][y + 1] = 0;
                    edge = x + 2;
                } else {
                    edge = x - 2;
                    world.collisionGrid[edge][y - 2] = 0;
                    world.collisionGrid[edge][y - 1] = 0;
                    world.collisionGrid[edge][y] = 0;
                    world.collisionGrid[edge][y + 1] = 0;
                    edge = x - 1;
                    world.collisionGrid[edge][y - 2] = 0;
                    world.collisionGrid[edge][y - 1] = 0;
                    world.collisionGrid[edge][y] = 0;
                    world.collisionGrid[edge][y + 1] = 0;

                    edge = x + 2;
                    world.collisionGrid[edge][y - 2] = 1;
                    world.collisionGrid[edge][y - 1] = 1;
                    world.collisionGrid[edge][y] = 1;
                    world.collisionGrid[edge][y + 1] = 1;
                    edge = x + 3;
                }

                world.collisionGrid[edge][y - 2] = 1;
                world.collisionGrid[edge][y - 1] = 1;
                world.collisionGrid[edge][y] = 1;
                world.collisionGrid[edge][y + 1] = 1;
                x += step;
                break;

            case 4:
                if (!world.canMove(this)) {
                    break;
                }

                // Moving down mirrors case 3 on rows: clear y-2 (and y-1), then mark y+2 (and
                // y+3).
                if (step == 1) {
                    edge = y - 2;
                    world.collisionGrid[x - 2][edge] = 0;
                    world.collisionGrid[x - 1][edge] = 0;
                    world.collisionGrid[x][edge] = 0;
                    world.collisionGrid[x + 1][edge] = 0;
                    edge = y + 2;
                } else {
                    edge = y - 2;
                    world.collisionGrid[x - 2][edge] = 0;
                    world.collisionGrid[x - 1][edge] = 0;
                    world.collisionGrid[x][edge] = 0;
                    world.collisionGrid[x + 1][edge] = 0;
                    edge = y - 1;
                    world.collisionGrid[x - 2][edge] = 0;
                    world.collisionGrid[x - 1][edge] = 0;
                    world.collisionGrid[x][edge] = 0;
                    world.collisionGrid[x + 1][edge] = 0;

                    edge = y + 2;
                    world.collisionGrid[x - 2][edge] = 1;
                    world.collisionGrid[x - 1][edge] = 1;
                    world.collisionGrid[x][edge] = 1;
                    world.collisionGrid[x + 1][edge] = 1;
                    edge = y + 3;
                }

                world.collisionGrid[x - 2][edge] = 1;
                world.collisionGrid[x - 1][edge] = 1;
                world.collisionGrid[x][edge] = 1;
                world.collisionGrid[x + 1][edge] = 1;
                y += step;
                break;
        }

        // Clamps the centre back to 2..78 after the step, the same range start enforces; grid
        // cells already written are not adjusted here.
        if (x < 2) {
            x = 2;
        }
        if (x > 78) {
            x = 78;
        }
        if (y < 2) {
            y = 2;
        }
        if (y > 78) {
            y = 78;
        }
    }

    /**
     * Draws centred on the given screen point; drawX and drawY come from the caller, not from x
     * and y.
     */
    public final void paint(Graphics g, int drawX, int drawY) {
        // Picks sprites by facing, not by direction. Any facing outside 1..4 draws nothing.
        switch (facing) {
            case 1:
                // Any animFrame other than 0 draws the second frame of the pair.
                if (animFrame == 0) {
                    g.drawImage(image0, drawX, drawY, Graphics.HCENTER | Graphics.VCENTER);
                } else {
                    g.drawImage(image1, drawX, drawY, Graphics.HCENTER | Graphics.VCENTER);
                }
                break;
            case 2:
                if (animFrame == 0) {
                    g.drawImage(image2, drawX, drawY, Graphics.HCENTER | Graphics.VCENTER);
                } else {
                    g.drawImage(image3, drawX, drawY, Graphics.HCENTER | Graphics.VCENTER);
                }
                break;
            case 3:
                if (animFrame == 0) {
                    g.drawImage(image4, drawX, drawY, Graphics.HCENTER | Graphics.VCENTER);
                } else {
                    g.drawImage(image5, drawX, drawY, Graphics.HCENTER | Graphics.VCENTER);
                }
                break;
            case 4:
                if (animFrame == 0) {
                    g.drawImage(image6, drawX, drawY, Graphics.HCENTER | Graphics.VCENTER);
                } else {
                    g.drawImage(image7, drawX, drawY, Graphics.HCENTER | Graphics.VCENTER);
                }
                break;
        }
    }

    /**
     * Static and always true; it does not read the instance's ready flag, which updateCooldown
     * manages.
     */
    public static boolean isReady() {
        return true;
    }
}
