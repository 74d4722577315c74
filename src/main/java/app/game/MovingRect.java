package app.game;

/**
 * MovingRect -- Rectangle that moves by a fixed delta each step.
 */
public final class MovingRect {

    // Bounding rect
    public int x;
    public int y;
    public int right;
    public int bottom;
    // Movement delta
    private int dx;
    private int dy;
    // Step counter
    public int steps;
    public int timer;
    public boolean flipped = false;

    /**
     * set() -- Configure the animated rect
     *
     * Args:
     *   x, y             — first corner
     *   right, bottom    — opposite corner
     *   dx, dy           — movement per step
     *   flipped          — flip flag
     */
    public final void set(int x, int y, int right, int bottom, int dx, int dy, boolean flipped) {
        // No ordering is checked, so right may be less than x.
        this.x = x;
        this.y = y;
        this.right = right;
        this.bottom = bottom;
        this.dx = dx;
        this.dy = dy;
        this.flipped = flipped;
    }

    /**
     * step() -- Move the rect by one delta and count the step
     */
    public final void step() {
        // Both corners move by the same delta, so width and height stay fixed; steps counts the
        // moves and is never reset by set().
        this.x += this.dx;
        this.right += this.dx;
        this.y += this.dy;
        this.bottom += this.dy;
        this.steps += 1;
    }
}
