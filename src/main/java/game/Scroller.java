/*
 * Eases a two-axis scroll position toward a target. setBounds fixes the range and jumps to a start
 * point, moveTo jumps at once, setTarget only sets the goal, and step, called once per tick, moves
 * part of the way.
 */
package game;

public final class Scroller {

    public int posX; // current scroll position
    public int posY;
    public int targetX; // target scroll position
    public int targetY;
    public int maxX; // maximum scroll value
    public int maxY;

    private int velX; // step toward the target x, in 1/16 units
    private int subX; // accumulated 1/16 remainder x
    private int velY; // step toward the target y, in 1/16 units
    private int subY; // accumulated 1/16 remainder y

    /**
     * Negative bounds are raised to 0 for the maxima. The start is clamped against the given
     * bounds first and then against 0, so a negative bound still starts at 0.
     */
    public final void setBounds(final int boundsX, final int boundsY, int startX, int startY) {
        this.maxX = boundsX;
        this.maxY = boundsY;
        if (this.maxY < 0) {
            this.maxY = 0;
        }
        if (this.maxX < 0) {
            this.maxX = 0;
        }
        if (startX > boundsX) {
            startX = boundsX;
        }
        if (startX < 0) {
            startX = 0;
        }
        if (startY > boundsY) {
            startY = boundsY;
        }
        if (startY < 0) {
            startY = 0;
        }
        this.posX = startX;
        this.posY = startY;
        this.targetX = startX;
        this.targetY = startY;
    }

    public final void moveTo(int newX, int newY, final boolean clip) {
        if (newX < 0) {
            newX = 0;
        }
        if (newX > this.maxX) {
            newX = this.maxX;
        }
        if (clip) {
            if (newY < 0) {
                newY = 0;
            }
        } else if (newY < -50) {
            newY = -50;
        }
        if (newY > this.maxY) {
            newY = this.maxY;
        }
        this.posX = newX;
        this.posY = newY;
        this.targetX = newX;
        this.targetY = newY;
    }

    public final void setTarget(final int newX, final int newY) {
        this.targetX = newX;
        this.targetY = newY;
    }

    public final void step() {
        if (this.posX != this.targetX) {
            this.velX = this.targetX - this.posX << 1; // the doubled distance sets
                                                       // the easing speed
            this.subX += this.velX;
            // Each step moves an eighth of the remaining distance, with the remainder kept in
            // sixteenths. For pos 0 and target 100, subX becomes 200, pos moves 12 and subX keeps
            // 8; the remaining 88 then gives 184, a move of 11 to 23.
            this.posX += this.subX >> 4;
            // Masking keeps the remainder between 0 and 15 even when moving left, because the
            // arithmetic shift rounds down: -20 moves by -2 and leaves 12.
            this.subX &= 0xF;
            if (this.posX < 0) {
                this.posX = 0;
            }
            if (this.posX > this.maxX) {
                this.posX = this.maxX;
            }
        }
        if (this.posY != this.targetY) {
            this.velY = this.targetY - this.posY << 1;
            this.subY += this.velY;
            this.posY += this.subY >> 4;
            this.subY &= 0xF;
            // Only the upper bound is applied to y, so negative values set through moveTo are
            // kept.
            if (this.posY > this.maxY) {
                this.posY = this.maxY;
            }
        }
    }
}
