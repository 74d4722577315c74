/*
 * Base moving object whose public fields hold position, velocity, timing and drawing state for
 * subclasses, with empty paint, input and lifecycle hooks to override. step adds velocity to
 * position and counts age. fitSize and fitSizeTo split a displacement into per-tick steps of about
 * zoom length, writing them into a Projectile or into this sprite's own velocity and scale.
 * trackTarget steers toward a creature, applyAction and setPose push hit reactions onto a
 * creature, and delayFor and drawFrame read per-instance 24-entry tables.
 */
package game2;

import com.dorverio.onepiece4.Graphics2;
import com.dorverio.onepiece4.ObjectList;

public class Sprite {

    public int tick;
    public int status;
    public int scale;
    public int x;
    public int y;
    public int horizon;
    public int originY;
    public int age;
    public int spriteId;
    public int zoom;
    public int velX;
    public int velY;
    public int frameWidth;
    public int frameHeight;
    public int bounces;
    public int layer;
    public int state;
    public int frameCount;
    public short shortData;
    public byte direction;
    public int alpha;
    public int pivotX;
    public long timestamp;
    public boolean locked;
    public boolean finished;
    public boolean paused;
    public SpriteSheet itemA;
    public SpriteSheet itemB;
    public SpriteSheet itemC;
    public SpriteSheet itemD;
    public SpriteSheet itemE;
    public Creature2 sheetA;
    public Creature2 sheetB;
    public boolean flipped;
    public byte mode;
    public ObjectList shadow;
    public int steps;
    public int angle;
    public int dxStep;
    public int dyStep;
    public int speed;
    private int[] frameDelays;
    private int[] frameOffsets;
    private int[] angleTable;

    public Sprite() {
        // drawFrame reads this table and frameOffsets at the same index: this one gives the first
        // draw argument and frameOffsets gives the fourth.
        this.frameDelays = new int[] { 0, 0, 2, 1, 1, 2, 0, 0, 2, 1, 1, 2, 0, 0, 2, 1, 1, 2, 0, 0, 2, 1, 1, 2 };
        this.tick = 0;
        this.alpha = 0;
        this.paused = false;
        this.mode = 1;
        this.steps = 0;

        this.frameOffsets = new int[] { 2, 2, 3, 3, 3, 4, 5, 5, 5, 5, 5, 1, 0, 0, 0, 0, 0, 7, 6, 6, 6, 6, 6, 2 };
        this.angleTable = new int[] { 12, 11, 10, 9, 8, 7, 6, 5, 4, 3, 2, 1, 0, 23, 22, 21, 20, 19, 18, 17, 16, 15, 14, 13 };
    }

    
    public void paint(final Graphics2 graphics2D) {
    }

    public void paintAt(final Graphics2 graphics2D, final int n, final int n2) {
    }

    public boolean isVisible() {
        return true;
    }
    public void step() {
        ++this.age;
        this.x += this.velX;
        this.y += this.velY;
    }

    public void handleEvent(final ObjectList list) {
    }

    public final Projectile fitSize(int n, int n2, Projectile entity) {
        if (n2 == 0) {
            n2 = 1;
        }
        if (n == 0) {
            n = 1;
        }
        int n3;
        // The step count is the distance divided by zoom, at least 1. Each step is a component
        // divided by that count, never larger than the component itself. Example: if distance
        // gives 50 for (30, 40) and zoom is 10, there are 5 steps of (6, 8).
        if ((n3 = Creature2.distance(n, n2) / this.zoom) == 0) {
            n3 = 1;
        }
        int n4 = n / n3;
        int n5 = n2 / n3;
        if (MathUtil.abs(n4) > MathUtil.abs(n)) {
            n4 = n;
        }
        if (MathUtil.abs(n5) > MathUtil.abs(n2)) {
            n5 = n2;
        }
        // With a Projectile, the start point is this sprite's position and the step count goes
        // into divisor. Without one, this sprite takes the steps as velocity and the count as
        // scale, and null is returned.
        if (entity != null) {
            entity.posX = this.x;
            entity.posY = this.y;
            entity.fitWidth = n4;
            entity.fitHeight = n5;
            entity.horizon = this.horizon;
            entity.originY = this.originY;
            entity.divisor = n3;
            return entity;
        }
        this.scale = n3;
        this.velX = n4;
        this.velY = n5;
        return entity;
    }

    /**
     * Same split as fitSize, but the projectile's start point, horizon and originY come from the
     * arguments.
     */
    public final Projectile fitSizeTo(int n, int n2, Projectile entity, final int posX, final int posY, final int horizon, final int originY) {
        if (n2 == 0) {
            n2 = 1;
        }
        if (n == 0) {
            n = 1;
        }
        int n3;
        if ((n3 = Creature2.distance(n, n2) / this.zoom) == 0) {
            n3 = 1;
        }
        int n4 = n / n3;
        int n5 = n2 / n3;
        if (MathUtil.abs(n4) > MathUtil.abs(n)) {
            n4 = n;
        }
        if (MathUtil.abs(n5) > MathUtil.abs(n2)) {
            n5 = n2;
        }
        if (entity != null) {
            entity.posX = posX;
            entity.posY = posY;
            entity.fitWidth = n4;
            entity.fitHeight = n5;
            entity.horizon = horizon;
            entity.originY = originY;
            entity.divisor = n3;
            return entity;
        }
        this.scale = n3;
        this.velX = n4;
        this.velY = n5;
        return entity;
    }

    public final boolean trackTarget(final Creature2 enemy, final int n) {
        if (enemy == null) {
            this.onRemove();
            return true;
        }
        final int n2 = enemy.posX - this.x;
        // The aim point is the creature's position raised by half its hit height.
        final int n3 = enemy.posY - (enemy.hitHeight >> 1) - this.y;
        ++this.steps;
        // Homing ends, with onRemove called and true returned, when both offsets are under zoom /
        // 1000 or when steps exceeds scale, which serves as the step limit here.
        if ((MathUtil.abs(n2) < this.zoom / 1000 && MathUtil.abs(n3) < this.zoom / 1000) || this.steps > this.scale) {
            this.onRemove();
            return true;
        }
        // turn toward the target by at most 15 degrees per step
        final int atan2;
        // The heading changes only when the target is within 90 degrees of it or more than 64
        // units away (4096 is 64 squared). A gap under 15 snaps to the target; otherwise the
        // heading turns 15 toward the shorter side, and the -180 test catches wrap-around.
        // Example, for a distant target: angle 350 and target 10 give -340, so the heading turns
        // +15 to 5.
        if (Math.abs((atan2 = MathUtil.atan2(n2, n3)) - this.angle) < 90 || n2 * n2 + n3 * n3 > 4096) {
            if (Math.abs(atan2 - this.angle) < 15) {
                this.angle = atan2;
            } else if (atan2 - this.angle >= 0 && atan2 - this.angle < 180 || atan2 - this.angle < -180) {
                this.angle = MathUtil.normalizeAngle(this.angle + 15);
            } else {
                this.angle = MathUtil.normalizeAngle(this.angle - 15);
            }
        }
        // Speed grows by 2048 per call until it reaches or passes zoom.
        if (this.speed < this.zoom) {
            this.speed += 2048;
        }
        // Shifting by 10 divides each product by 1024. The move then adds the raw offset plus this
        // step, shifted by 10 again, because + binds tighter than >>.
        this.dxStep = this.speed * MathUtil.cos(this.angle) >> 10;
        this.dyStep = this.speed * MathUtil.sin(this.angle) >> 10;
        this.x += n2 + this.dxStep >> 10;
        this.y += n3 + this.dyStep >> 10;
        return false;
    }


    public void onStart() {
    }

    public void onRemove() {
    }
    public final void applyAction(final int n, final Creature2 creature2) {
        if (creature2 == null) {
            return;
        }
        if (creature2.isMovable()) {
            return;
        }
        // -1 clears recoil, 0 sets jump height 12, 1 sets recoil 4 and height 16, and 2 sets
        // recoil 6 and height 20. Recoil is negative when direction is 0. Jump height is written
        // only while it is zero.
        if (n == -1) {
            creature2.recoil = 0;
        }
        if (n == 0) {
            if (creature2.jumpHeight == 0) {
                creature2.jumpHeight = 12;
            }
        } else if (n == 1) {
            if (this.direction == 0) {
                creature2.recoil = -4;
            } else {
                creature2.recoil = 4;
            }
            if (creature2.jumpHeight == 0) {
                creature2.jumpHeight = 16;
            }
        } else if (n == 2) {
            if (this.direction == 0) {
                creature2.recoil = -6;
            } else {
                creature2.recoil = 6;
            }
            if (creature2.jumpHeight == 0) {
                creature2.jumpHeight = 20;
            }
        }
        // Recoil is cancelled in map mode 4, and for team 1 creatures whose weapon type is 8 or 9;
        // jump height is kept.
        if (TileMap.mode == 4) {
            creature2.recoil = 0;
        }
        if (creature2.teamId == 1 && (creature2.getWeaponType() == 9 || creature2.getWeaponType() == 8)) {
            creature2.recoil = 0;
        }
        // A living creature outside action states 4 and 2 is put in state 3 from its first frame
        // and stopped. Otherwise both recoil and jump height are cleared, so the hit has no
        // effect.
        if (creature2.actionState != 4 && creature2.actionState != 2 && creature2.hp > 0) {
            creature2.actionState = 3;
            creature2.frameTick = 0;
            creature2.stopMoving();
            return;
        }
        creature2.recoil = 0;
        creature2.jumpHeight = 0;
    }

    /**
     * Unlike applyAction, this overwrites a nonzero jump height and does not check hp.
     */
    public static void setPose(final int jumpHeight, final Creature2 creature2) {
        if (creature2 == null) {
            return;
        }
        if (creature2.isMovable()) {
            return;
        }
        creature2.jumpHeight = jumpHeight;
        if (creature2.actionState != 4 && creature2.actionState != 2) {
            creature2.actionState = 3;
            creature2.frameTick = 0;
        }
    }

    /**
     * n must be 0 to 23, the length of both tables.
     */
    public final void drawFrame(final Graphics2 graphics2D, final SpriteSheet img, final int n, final int n2, final int n3) {
        img.draw(this.frameDelays[n], n2, n3, this.frameOffsets[n], 3, graphics2D);
    }

    // maps an angle in degrees to one of the 24 direction entries
    public final int delayFor(int index) {
        // Angles from 16 to 345 become indexes 1 to 23 before the table lookup. Example: 90 gives
        // 75 / 15 + 1 = 6, which reads 6; 180 gives 12, which reads 0. Angles 0 or 350 return 12
        // directly.
        if (index <= 15 || index > 345) {
            index = 12;
        } else {
            if ((index = (index - 15) / 15 + 1) > 24) {
                index = 24;
            }
            index = this.angleTable[index];
        }
        return index;
    }

    /**
     * applyAction reads this value to choose the sign of the recoil.
     */
    public final void updateDirection() {
        this.direction = 0;
        if (this.x < this.horizon) {
            this.direction = 2;
        }
    }
}
