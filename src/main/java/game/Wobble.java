/*
 * Drives a small hop: when offset is 0 and MathUtil.randomBelow(50) returns 0, velocity becomes a
 * negated MathUtil.randomInRange(2, 4). Velocity then rises by 1 each update, and offset snaps
 * back to 0 once it turns positive.
 */
package game;

public final class Wobble {
    public int offset;
    private int velocity;
    private boolean moving = false;

    public final void update() {
        if(this.offset == 0) {
            this.moving = false;
            if(MathUtil.randomBelow(50) == 0) {
                this.velocity = -MathUtil.randomInRange(2, 4);
                this.moving = true;
            }
        } else if(this.offset > 0) {
            this.moving = false;
            this.velocity = 0;
            this.offset = 0;
        }

        if(this.moving || this.offset != 0) {
            this.offset += this.velocity;
        }

        ++this.velocity;
    }
}
