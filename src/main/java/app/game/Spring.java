/*
 * Moves a 2D point toward a target inside 0..maxX and at most maxY, using integer velocities that
 * carry a 4-bit fraction between calls. setBounds and setPosition snap both the point and the
 * target, setTarget changes only the target, and step is meant to be called repeatedly to glide
 * there.
 */
package app.game;

public final class Spring
{
    public int x;
    public int y;
    public int targetX;
    public int targetY;
    public int maxX;
    public int maxY;
    private int forceX;
    private int velocityX;
    private int forceY;
    private int velocityY;
    
    /**
     * Negative bounds become 0. x and y are clamped before being stored, so a negative maxX still
     * yields x = 0.
     */
    public final void setBounds(final int maxX, final int maxY, final int x, final int y) {
        this.maxX = maxX;
        this.maxY = maxY;
        if (this.maxY < 0) {
            this.maxY = 0;
        }
        if (this.maxX < 0) {
            this.maxX = 0;
        }
        int x2 = x;
        if (x2 > maxX) {
            x2 = maxX;
        }
        if (x2 < 0) {
            x2 = 0;
        }
        int y2 = y;
        if (y2 > maxY) {
            y2 = maxY;
        }
        if (y2 < 0) {
            y2 = 0;
        }
        this.x = x2;
        this.y = y2;
        this.targetX = x2;
        this.targetY = y2;
    }
    
    /**
     * When b is true, y is clamped to 0..maxY; otherwise y may go as low as -50.
     */
    public final void setPosition(final int n, final int n2, final boolean b) {
        int x = n;
        if (x < 0) {
            x = 0;
        }
        if (x > this.maxX) {
            x = this.maxX;
        }
        int y = n2;
        if (b) {
            if (y < 0) {
                y = 0;
            }
        }
        else if (y < -50) {
            y = -50;
        }
        if (y > this.maxY) {
            y = this.maxY;
        }
        this.x = x;
        this.y = y;
        this.targetX = x;
        this.targetY = y;
    }
    
    public final void setTarget(final int targetX, final int targetY) {
        this.targetX = targetX;
        this.targetY = targetY;
    }
    
    // moves toward the target, keeping the fractional remainder in the low 4 bits
    public final void step() {
        if (this.x != this.targetX) {
            // Force is twice the distance, and whole units are velocity>>4. Example: x 0, target
            // 10: velocity 20, x becomes 1, 4 is kept; next step: 4+18 = 22, x becomes 2. Going
            // down from 10 to 0: -20>>4 = -2, so x becomes 8, and -20 & 15 = 12 is carried over.
            this.forceX = this.targetX - this.x << 1;
            this.velocityX += this.forceX;
            this.x += this.velocityX >> 4;
            this.velocityX &= 0xF;
            if (this.x < 0) {
                this.x = 0;
            }
            if (this.x > this.maxX) {
                this.x = this.maxX;
            }
        }
        if (this.y != this.targetY) {
            this.forceY = this.targetY - this.y << 1;
            this.velocityY += this.forceY;
            this.y += this.velocityY >> 4;
            this.velocityY &= 0xF;
            // y is only capped at maxY here, so a point placed below 0 by setPosition is not
            // clamped upward.
            if (this.y > this.maxY) {
                this.y = this.maxY;
            }
        }
    }
}
