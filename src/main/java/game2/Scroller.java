/*
 * Tracks a scroll position clamped to 0..maxX across and up to maxY down, easing toward a target.
 * setBounds and moveTo jump at once and set the target equal to the position. setTarget followed
 * by repeated step calls glides there instead.
 */
package game2;

public final class Scroller {
    public int x;           // current scroll X position
    public int y;           // current scroll Y position
    public int targetX;     // target scroll X position
    public int targetY;     // target scroll Y position
    public int maxX;        // maximum scroll X
    public int maxY;        // maximum scroll Y
    private int velocityX;
    private int subpixelX;
    private int velocityY;
    private int subpixelY;

    public final void setBounds(int maxX, int maxY, int x, int y) {
        this.maxX = maxX;
        this.maxY = maxY;

        if (this.maxY < 0) {
            this.maxY = 0;   
        }

        if (this.maxX < 0) {
            this.maxX = 0;
        }

        if (x > maxX) {
            x = maxX;
        }

        if (x < 0) {
            x = 0;
        }

        if (y > maxY) {
            y = maxY;
        }
 
        if (y < 0) {
            y = 0;
        }

        this.x = x;
        this.y = y;
        this.targetX = x;
        this.targetY = y;
    }

    public final void moveTo(int x, int y, boolean isInteracting) {
        if (x < 0) {
            x = 0;
        }

        if (x > maxX) {
            x = maxX;
        }

        // While interacting, y stops at 0; otherwise it may go as far as -50, and step does not
        // clamp y at 0 either.
        if (isInteracting) {
            if (y < 0) {
                y = 0;
            }
        } else if (y < -50) {
            y = -50;
        }

        if (y > maxY) {
            y = maxY;
        }

        this.x = x;
        this.y = y;
        targetX = x;
        targetY = y;
    }

    public final void setTarget(int x, int y) {
        this.targetX = x;
        this.targetY = y;
    }

    public final void step() {
        if (x != targetX) {
            // Parsed as (targetX - x) << 1. In sixteenths of a pixel this moves an eighth of the
            // remaining distance per call and carries the remainder. From x 0 toward 100: 200
            // sixteenths, so x gains 12 and 8 are carried.
            velocityX = targetX - x << 1;
            subpixelX += velocityX;
            x += subpixelX >> 4;
            subpixelX &= 15;
            if (x < 0) {
                x = 0;
            }
            if (x > maxX) {
                x = maxX;
            }
        }

        if (y != targetY) {
            velocityY = targetY - y << 1;
            subpixelY += velocityY;
            y += subpixelY >> 4;
            subpixelY &= 15;
            if (y > maxY) {
                y = maxY;
            }
        }
    }
}
