/*
 * Base class for moving game objects. Each actor keeps a position and a per-frame velocity in
 * public fields that other code reads and writes directly, and update adds that velocity to the
 * position every frame. setBounds and setBoundsWithAnchor turn a distance into a step count and a
 * per-step velocity, writing them either into this actor or into a Particle. steerToward is a
 * separate homing move toward a Character that calls onStop once it arrives or runs out of steps.
 * applyCommand and setTarget push a Character into state 3; updateFacing sets the direction that
 * applyCommand reads to pick the sign of the push.
 */
package game;

import com.dorverio.onepiece2.ActorList;
import com.dorverio.onepiece2.Canvas2;

public class Actor {
    public int state;
    public boolean finished;
    public int posX;
    public int posY;
    /**
     * Step or frame budget: setBounds stores its step count here, and steerToward gives up once
     * its call count passes it.
     */
    public int speed;
    public int targetX;
    public int targetY;
    public int frame;
    public TiledImage sprite;
    public int spriteFrame;
    /**
     * Scale divisor: setBounds divides distance by it, and steerToward treats step/1000 as its
     * arrival radius and grows thrust until thrust reaches it. A zero value makes setBounds throw
     * ArithmeticException.
     */
    public int step;
    public int velX;
    public int velY;
    public int scratch;
    public byte direction;
    public int variantIndex;
    public int altX;
    public int altY;
    public int rowOffset;
    public int stage;
    public short waitTime;
    public int alpha = 0;
    public int layer = 0;
    public Character anchor;
    public Character owner;
    public TiledImage spriteB;
    public TiledImage spriteC;
    public int history;
    public boolean paused;
    public boolean removed;
    public TiledImage spriteD;
    public long baseTime;
    public TiledImage altSprite;
    public boolean dead;
    public byte frameDivisor;
    public ActorList children;
    public int heading;
    public int deltaX;
    public int deltaY;
    public int thrust;
    public int steps;
    /**
     * drawSpriteFrame reads frameDelays and frameIds in parallel by the same index, so frame must
     * be 0 to 23.
     */
    private int[] frameDelays = {0, 0, 2, 1, 1, 2, 0, 0, 2, 1, 1, 2, 0, 0, 2, 1, 1, 2, 0, 0, 2, 1, 1, 2};
    private int[] frameIds = {2, 2, 3, 3, 3, 4, 5, 5, 5, 5, 5, 1, 0, 0, 0, 0, 0, 7, 6, 6, 6, 6, 6, 2};
    private int[] directionTable = {12, 11, 10, 9, 8, 7, 6, 5, 4, 3, 2, 1, 0, 23, 22, 21, 20, 19, 18, 17, 16, 15, 14, 13};

    public Actor() {
        paused = false;
        frameDivisor = (byte) 1;
        steps = 0;
    }

    public boolean isVisible() {
        return true;
    }

    public void update() {
        frame++;
        posX = posX + velX;
        posY = posY + velY;
    }

    public void draw(Canvas2 g) {
    }

    public void drawAt(Canvas2 g, int x, int y) {
    }

    public void attach(ActorList list) {
    }

    public final boolean steerToward(Character c, int step) {
        if (c == null) {
            onStop();
            return true;
        }
        int h1 = c.posX - posX;
        int h2 = (c.posY - (c.height >> 1)) - posY;
        int i = this.step;
        int i2 = this.step;
        steps++;
        // Arrival needs both offsets inside step/1000, or the chase ends after more than speed
        // calls. Within this class steps is zeroed only in the constructor, so the limit counts
        // every call made since construction.
        if ((MathUtil.abs(h1) < i / 1000 && MathUtil.abs(h2) < i2 / 1000) || steps > speed) {
            onStop();
            return true;
        }
        // turn towards the target by at most 15 degrees per step
        int f = MathUtil.atan2Deg(h1, h2);
        // Heading turns only while the target lies within 90 degrees of it or more than 64 units
        // away (squared distance above 4096), so a nearby target behind the actor leaves the
        // heading unchanged.
        if (Math.abs(f - heading) < 90 || (h1 * h1) + (h2 * h2) > 4096) {
            if (Math.abs(f - heading) < 15) {
                heading = f;
            } else if ((f - heading >= 0 && f - heading < 180) || f - heading < -180) {
                heading = MathUtil.normalizeAngle(heading + 15);
            } else {
                heading = MathUtil.normalizeAngle(heading - 15);
            }
        }
        // Thrust ramps up by 2048 per call until it reaches step, then holds.
        if (thrust < this.step) {
            thrust += 2048;
        }
        deltaX = (thrust * MathUtil.cos(heading)) >> 10;
        deltaY = (thrust * MathUtil.sin(heading)) >> 10;
        // The move is the remaining offset plus the thrust vector, both scaled down by 1024.
        posX += (h1 + deltaX) >> 10;
        posY += (h2 + deltaY) >> 10;
        return false;
    }

    public void onStart() {
    }

    public void onStop() {
    }

    public final Particle setBounds(int targetX, int targetY, Particle out) {
        // Zero components become 1 so the vector never vanishes, and the step count is distance
        // divided by step, at least 1. For example, if Character.length(300, 400) is 500 and step
        // is 10, the result is 50 steps of (6, 8).
        int tx = targetX == 0 ? 1 : targetX;
        int ty = targetY == 0 ? 1 : targetY;
        int dist = Character.length(tx, ty);
        int mx = tx;
        int my = ty;
        int f2 = dist / step;
        int v2 = f2 == 0 ? 1 : f2;
        int v3 = mx / v2;
        int v4 = my / v2;
        int v5 = MathUtil.abs(v3) > MathUtil.abs(mx) ? mx : v3;
        int v6 = MathUtil.abs(v4) > MathUtil.abs(my) ? my : v4;
        // With a Particle, the motion is written into it, starting from this actor's position and
        // stored targets, and that Particle is returned. Without one, this actor's own speed and
        // velocity are set and null is returned.
        if (out != null) {
            out.x = posX;
            out.y = posY;
            out.vx = v5;
            out.vy = v6;
            out.startX = this.targetX;
            out.startY = this.targetY;
            out.life = v2;
        } else {
            speed = v2;
            velX = v5;
            velY = v6;
        }
        return out;
    }

    /**
     * Same derivation as setBounds, but the Particle starts at offsetX/offsetY and takes
     * baseX/baseY as its start values.
     */
    public final Particle setBoundsWithAnchor(int w, int h, Particle out, int offsetX, int offsetY, int baseX, int baseY) {
        int tx = w == 0 ? 1 : w;
        int ty = h == 0 ? 1 : h;
        int dist = Character.length(tx, ty);
        int mx = tx;
        int my = ty;
        int f2 = dist / step;
        int v2 = f2 == 0 ? 1 : f2;
        int v3 = mx / v2;
        int v4 = my / v2;
        int v5 = MathUtil.abs(v3) > MathUtil.abs(mx) ? mx : v3;
        int v6 = MathUtil.abs(v4) > MathUtil.abs(my) ? my : v4;
        if (out != null) {
            out.x = offsetX;
            out.y = offsetY;
            out.vx = v5;
            out.vy = v6;
            out.startX = baseX;
            out.startY = baseY;
            out.life = v2;
        } else {
            speed = v2;
            velX = v5;
            velY = v6;
        }
        return out;
    }

    public final void applyCommand(int command, Character c) {
        int f;
        if (c == null || c.isImmovable()) {
            return;
        }
        if (command == -1) {
            c.pushX = 0;
        }
        // Commands 0, 1 and 2 give rising jump heights of 12, 16 and 20 with pushes of 0, 4 and 6.
        // A height is set only when the current one is zero, and direction 0 pushes toward
        // negative X.
        if (command == 0) {
            f = c.jumpHeight;
            if (f == 0) {
                c.jumpHeight = 12;
            }
        } else if (command == 1) {
            if (direction == 0) {
                c.pushX = -4;
            } else {
                c.pushX = 4;
            }
            f = c.jumpHeight;
            if (f == 0) {
                c.jumpHeight = 16;
            }
        } else if (command == 2) {
            if (direction == 0) {
                c.pushX = -6;
            } else {
                c.pushX = 6;
            }
            f = c.jumpHeight;
            if (f == 0) {
                c.jumpHeight = 20;
            }
        }
        if (TileMap.pathMode == 4) {
            c.pushX = 0;
        }
        if (c.kind == 1 && (c.getType() == 9 || c.getType() == 8)) {
            c.pushX = 0;
        }
        // Characters in state 2 or 4, or with no hp, lose both push and jump and keep their state.
        // All others enter state 3 at frame 0 and stop moving.
        if (c.state == 4 || c.state == 2 || c.hp <= 0) {
            c.pushX = 0;
            c.jumpHeight = 0;
            return;
        }
        c.state = 3;
        c.frameIndex = 0;
        c.stopMoving();
    }

    public static void setTarget(int count, Character c) {
        if (c == null || c.isImmovable()) {
            return;
        }
        c.jumpHeight = count;
        if (c.state == 4 || c.state == 2) {
            return;
        }
        c.state = 3;
        c.frameIndex = 0;
    }

    public final void drawSpriteFrame(Canvas2 g, TiledImage image, int frame, int x, int y) {
        int hold = frameDelays[frame];
        int sheet = frameIds[frame];
        int trans = 3;
        image.drawFrame(hold, x, y, sheet, trans, g);
    }

    public final int frameFor(int deg) {
        // Angles up to 15 or above 345 map to 12. Otherwise each 15-degree band picks a table
        // entry: 90 gives index 6 and entry 6, while 180 gives index 12 and entry 0.
        if (deg <= 15 || deg > 345) {
            return 12;
        }
        int index = ((deg - 15) / 15) + 1;
        if (index > 24) {
            index = 24;
        }
        return directionTable[index];
    }

    public final void updateFacing() {
        // Direction becomes 2 when the target lies to the right and 0 otherwise; applyCommand
        // pushes toward negative X only for 0.
        direction = (byte) 0;
        if (posX < targetX) {
            direction = (byte) 2;
        }
    }
}
