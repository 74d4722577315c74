package game;

/**
 * A small moving record used by the effects: a position, a velocity and an age counted against a
 * life, plus the per-effect values (frame, variant, kind, …) that each owner keeps in it. update
 * moves it by one tick; the owner decides when it is finished.
 */
public final class Particle {
    public int x;
    public int y;
    public int vx;
    public int vy;
    public int age;
    public int life;
    public int startX;
    public int startY;
    public int frame;
    public int variant;
    public int kind;
    public int state;
    public int mode;
    public int phase;
    public int color;
    public int colorIndex;
    public int frameDelay;
    public int flags;
    public int transform;
    public int tick;
    public int ticks;
    public int startDx;
    public int startDy;
    public int offsetX;
    public int offsetY;
    public int driftX;
    public int driftY;
    public int animStep;
    public boolean animating;
    public int row;
    public int sub;
    public int flip;
    public int size;
    public int baseY;
    public boolean landed;
    public TiledImage image;
    public String text;
    public String name;
    public int textX;
    public int textY;
    public int side;
    public int arrowDir;
    public int labelX;
    public int labelY;
    public boolean highlighted;
    public int key;

    public Particle() {
    }

    /**
     * Velocity, age and life all stay 0, so update only counts age until the owner sets vx and vy.
     */
    public Particle(int x, int y) {
        this.x = x;
        this.y = y;
    }

    /**
     * Velocity is added before age rises. From rest at (10, 10) with vx 2 and vy -1, three calls
     * give (16, 7) and age 3. Nothing here compares age with life.
     */
    public final void update() {
        this.x += this.vx;
        this.y += this.vy;
        ++this.age;
    }
}
