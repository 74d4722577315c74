/*
 * Base class for moving screen objects, with public fields that subclasses and other classes read
 * and write directly. tick adds velX and velY to the position and counts age, while draw, drawAt,
 * onEvent, onSpawn and onRemove are empty hooks. fitToRect and fitToSize split a displacement into
 * whole steps and either fill a Bullet or set the object's own velocity and lifetime. steerToward
 * homes toward an Actor in fixed point, calling onRemove when it ends, and applyDirection and
 * setTarget push an Actor into state 3. drawPart and lookupCurve work through three 24-entry
 * tables kept per instance.
 */
package unnamed;

import com.dorverio.onepiece.Graphics2;
import com.dorverio.onepiece.ObjectList;

public class MovingObject {
    public byte direction;
    public int spare;
    public int deltaY;
    public int deltaX;
    public int posX;
    public int posY;
    public int columns;
    public int innerHeight;
    public int leftBound;
    public int height;
    public int margin;
    public int animFrame;
    public int speed;
    public int lane;
    public int itemWidth;
    public int scale;
    public int age;
    public boolean active;
    public Actor secondTarget;
    public int lifetime;
    public Actor target;
    public int frameCount;
    public int pauseTicks;
    public boolean dirty;
    public int velY;
    public int velX;
    public int maxHits;
    public int hits;
    public long startTime;
    public short shortTag;
    public boolean finished;
    public boolean dead;
    public FrameImage icon;
    public byte facing;
    public FrameImage bubble;
    public ObjectList path;
    public FrameImage iconAlt;
    public int heading;
    public FrameImage shadow;
    public FrameImage overlay;
    public int stage;
    /**
     * Parallel 24-entry tables: shiftTable gives the frame and weightTable the transform used by
     * drawPart, and curveTable maps lookupCurve's slot to a sector.
     */
    private int[] shiftTable;
    private int[] weightTable;
    private int[] curveTable;

    public MovingObject() {
    	this.hits = 0;
        this.pauseTicks = 0;
        this.animFrame = 0;
        this.dirty = false;
        this.facing = 1;
        this.shiftTable = new int[] { 0, 0, 2, 1, 1, 2, 0, 0, 2, 1, 1, 2, 0, 0, 2, 1, 1, 2, 0, 0, 2, 1, 1, 2 };
        this.weightTable = new int[] { 2, 2, 3, 3, 3, 4, 5, 5, 5, 5, 5, 1, 0, 0, 0, 0, 0, 7, 6, 6, 6, 6, 6, 2 };
        this.curveTable = new int[] { 12, 11, 10, 9, 8, 7, 6, 5, 4, 3, 2, 1, 0, 23, 22, 21, 20, 19, 18, 17, 16, 15, 14, 13 };
    }

    public void draw(final Graphics2 graphics2) {
    }

    public void drawAt(final Graphics2 graphics2, final int n, final int n2) {
    }

    public boolean isVisible() {
        return true;
    }

    public void tick() {
        ++this.age;
        this.posX += this.velX;
        this.posY += this.velY;
    }

    public void onEvent(final ObjectList list) {
    }

    /**
     * Zero components are raised to 1 and a step count of 0 becomes 1 so the divisions cannot
     * fail. For example, n 30, n2 40, scale 10 and a hypot of 50 give distance 5 and steps of (6,
     * 8). Returns the given bullet, or null after setting this object's lifetime and velocity.
     */
    public final Bullet fitToRect(int n, int n2, Bullet bullet, final int originX, final int originY, final int endX, final int endY) {
        if (n2 == 0) {
            n2 = 1;
        }
        if (n == 0) {
            n = 1;
        }
        int distance = Actor.hypot(n, n2) / this.scale;
        if (distance == 0) {
            distance = 1;
        }
        int dx = n / distance;
        int dy = n2 / distance;
        if (MathUtil.abs(dx) > MathUtil.abs(n)) {
            dx = n;
        }
        if (MathUtil.abs(dy) > MathUtil.abs(n2)) {
            dy = n2;
        }
        if (bullet != null) {
            bullet.originX = originX;
            bullet.originY = originY;
            bullet.stepX = dx;
            bullet.stepY = dy;
            bullet.endX = endX;
            bullet.endY = endY;
            bullet.stepCount = distance;
        }
        else {
            this.lifetime = distance;
            this.velX = dx;
            this.velY = dy;
        }
        return bullet;
    }

    /**
     * Same split as fitToRect, but a bullet starts at this object's position and ends at
     * (leftBound, frameCount).
     */
    public final Bullet fitToSize(int n, int n2, Bullet bullet) {
        if (n2 == 0) {
            n2 = 1;
        }
        if (n == 0) {
            n = 1;
        }
        int distance = Actor.hypot(n, n2) / this.scale;
        if (distance == 0) {
            distance = 1;
        }
        int dx = n / distance;
        int dy = n2 / distance;
        if (MathUtil.abs(dx) > MathUtil.abs(n)) {
            dx = n;
        }
        if (MathUtil.abs(dy) > MathUtil.abs(n2)) {
            dy = n2;
        }
        if (bullet != null) {
            bullet.originX = this.posX;
            bullet.originY = this.posY;
            bullet.stepX = dx;
            bullet.stepY = dy;
            bullet.endX = this.leftBound;
            bullet.endY = this.frameCount;
            bullet.stepCount = distance;
        }
        else {
            this.lifetime = distance;
            this.velX = dx;
            this.velY = dy;
        }
        return bullet;
    }

    // Homes in on the target's center, turning at most 15 degrees per step
    public final boolean steerToward(final Actor target, final int speed) {
        // A missing target ends homing at once through onRemove, reported by returning true.
        if (target == null) {
            this.onRemove();
            return true;
        }
        final int n = target.x - this.posX;
        final int n2 = target.y - (target.height >> 1) - this.posY;
        ++this.hits;
        // Homing ends when both offsets fall below scale / 1000 or hits, counted once per call,
        // exceeds lifetime.
        if ((MathUtil.abs(n) < this.scale / 1000 && MathUtil.abs(n2) < this.scale / 1000) || this.hits > this.lifetime) {
            this.onRemove();
            return true;
        }
        final int n3 = MathUtil.atan2(n, n2);
        // The heading turns only when the target lies within 90 degrees of it or more than 64
        // units away (64 squared is 4096), and goes the shorter way round: heading 350 and target
        // angle 10 differ by -340, below -180, so it turns +15.
        if (Math.abs(n3 - this.heading) < 90 || n * n + n2 * n2 > 4096) {
            if (Math.abs(n3 - this.heading) < 15) {
                this.heading = n3;
            }
            else if ((n3 - this.heading >= 0 && n3 - this.heading < 180) || n3 - this.heading < -180) {
                this.heading = MathUtil.normalizeAngle(this.heading + 15);
            }
            else {
                this.heading = MathUtil.normalizeAngle(this.heading - 15);
            }
        }
        // Speed grows by 2048 per call until it reaches scale.
        if (this.speed < this.scale) {
            this.speed += 2048;
        }
        // The products are shifted right by 10, a divide by 1024.
        this.deltaX = this.speed * MathUtil.cos(this.heading) >> 10;
        this.deltaY = this.speed * MathUtil.sin(this.heading) >> 10;
        // The remaining offset is added with the step before the shift, so each call also closes
        // 1/1024 of the gap.
        this.posX += (n + this.deltaX) >> 10;
        this.posY += (n2 + this.deltaY) >> 10;
        return false;
    }

    public void onSpawn() {
    }

    public void onRemove() {
    }

    public final void applyDirection(final int n, final Actor actor) {
        // Nothing happens for a null actor or one whose canMove returns true.
        if (actor == null || actor.canMove()) {
            return;
        }
        // n selects the hit: -1 only clears knockback, 0 sets jump 12, 1 and 2 push by 4 or 6 with
        // jumps 16 or 20, negative when direction is 0; jumpHeight is set only when it is 0.
        if (n == -1) {
            actor.knockback = 0;
        }
        if (n == 0) {
            if (actor.jumpHeight == 0) {
                actor.jumpHeight = 12;
            }
        }
        else if (n == 1) {
            if (this.direction == 0) {
                actor.knockback = -4;
            }
            else {
                actor.knockback = 4;
            }
            if (actor.jumpHeight == 0) {
                actor.jumpHeight = 16;
            }
        }
        else if (n == 2) {
            if (this.direction == 0) {
                actor.knockback = -6;
            }
            else {
                actor.knockback = 6;
            }
            if (actor.jumpHeight == 0) {
                actor.jumpHeight = 20;
            }
        }
        // Game mode 4, and kind 1 actors with corpse id 8 or 9, take no knockback.
        if (TileMap.gameMode == 4) {
            actor.knockback = 0;
        }
        if (actor.kind == 1 && (actor.getCorpseId() == 9 || actor.getCorpseId() == 8)) {
            actor.knockback = 0;
        }
        // A living actor not in state 2 or 4 enters state 3 with animTick reset and movement
        // stopped; otherwise knockback and jump are cleared.
        if (actor.state != 4 && actor.state != 2 && actor.hp > 0) {
            actor.state = 3;
            actor.animTick = 0;
            actor.stopMoving();
            return;
        }
        actor.knockback = 0;
        actor.jumpHeight = 0;
    }

    /**
     * Sets jumpHeight without the zero check or hp test of applyDirection.
     */
    public static void setTarget(final int n, final Actor actor) {
        if (actor == null || actor.canMove()) {
            return;
        }
        actor.jumpHeight = n;
        if (actor.state != 4 && actor.state != 2) {
            actor.state = 3;
            actor.animTick = 0;
        }
    }

    // Frame and transform come from the per-sector tables
    public final void drawPart(final Graphics2 graphics, final FrameImage image, final int index, final int x, final int y) {
        image.drawFrame(this.shiftTable[index], x, y, this.weightTable[index], 3, graphics);
    }

    // Maps an angle in degrees to one of 24 direction sectors
    public final int lookupCurve(final int n) {
        int n2;
        // Angle 100 gives (100 - 15) / 15 + 1 = 6 and curveTable[6] = 6, angle 345 gives slot 23
        // and sector 13, and angles of 15 or less or above 345 give 12.
        if (n > 15 && n <= 345) {
            int n3 = (n - 15) / 15 + 1;
            if (n3 > 24) {
                n3 = 24;
            }
            n2 = this.curveTable[n3];
        }
        else {
            n2 = 12;
        }
        return n2;
    }

    /**
     * direction is 2 when the object is left of leftBound, otherwise 0.
     */
    public final void updateFacing() {
        this.direction = 0;
        if (this.posX < this.leftBound) {
            this.direction = 2;
            return;
        }
    }
}
