/*
 * Moving rectangle: setBounds sets edges, velocity and the active flag, and each step() shifts all
 * four edges by the velocity and counts the step.
 */
package game;

public final class MotionBox {
    public int left;
    public int top;
    public int right;
    public int bottom;
    private int velX;
    private int velY;
    public int stepCount;
    public int frameCount;
    public boolean active = false;

    public final void setBounds(int left, int top, int right, int bottom, int velX, int velY, boolean active) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        this.velX = velX;
        this.velY = velY;
        this.active = active;
    }

    /**
     * Moves even when active is false; frameCount is never changed here.
     */
    public final void step() {
        this.left += this.velX;
        this.right += this.velX;
        this.top += this.velY;
        this.bottom += this.velY;
        ++this.stepCount;
    }
}
