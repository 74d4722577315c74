package game;

import com.dorverio.onepiece2.ActorList;
import com.dorverio.onepiece2.Canvas2;
import com.dorverio.onepiece2.Screen;

/**
 * An ambient layer over the map: kind picks the colour and the fall of its flakes, variant adds to
 * their number. BattleScene keeps one behind the units (paint, step) and one in front of them (draw,
 * update).
 */
public final class Map {
    private static final int[] COLORS = new int[]{0xFFFFFF, 0x9FC8FF, 0xFFE080, 0x80D060, 0xC0C0C0};

    public byte kind;
    public byte variant;
    private ActorList flakes = new ActorList();

    public Map(byte kind, byte variant) {
        this.kind = kind;
        this.variant = variant;
        // A negative variant counts as 0, so there are at least 10 flakes; variant 2 gives 20.
        int count = 10 + (variant < 0 ? 0 : variant) * 5;
        for (int i = 0; i < count; ++i) {
            Particle flake = new Particle();
            // Spread over the screen so the layer starts full.
            flake.x = MathUtil.randomBelow(Screen.logicalWidth);
            flake.y = MathUtil.randomBelow(Screen.logicalHeight);
            this.reset(flake);
            flakes.add(flake);
        }
    }

    private void reset(Particle flake) {
        // Even kinds drift sideways as they fall, odd kinds fall straight and faster.
        flake.vx = kind % 2 == 0 ? MathUtil.randomInRange(-1, 1) : 0;
        flake.vy = kind % 2 == 0 ? MathUtil.randomInRange(1, 2) : MathUtil.randomInRange(3, 5);
        // Negative kinds use the first colour; kind 7 picks index 2, 0xFFE080.
        flake.color = COLORS[(kind < 0 ? 0 : kind) % COLORS.length];
    }

    public final void update() {
        for (int i = 0; i < flakes.size(); ++i) {
            Particle flake = (Particle) flakes.get(i);
            flake.x += flake.vx;
            flake.y += flake.vy;
            // A flake leaving the bottom or either side comes back at the top with a new speed and
            // colour.
            if (flake.y > Screen.logicalHeight || flake.x < 0 || flake.x > Screen.logicalWidth) {
                flake.x = MathUtil.randomBelow(Screen.logicalWidth);
                flake.y = 0;
                this.reset(flake);
            }
        }
    }

    public final void step() {
        this.update();
    }

    public final void draw(Canvas2 canvas) {
        // Flakes keep to the screen, so the world translation is taken off.
        int offsetX = canvas.getOffsetX();
        int offsetY = canvas.getOffsetY();
        for (int i = 0; i < flakes.size(); ++i) {
            Particle flake = (Particle) flakes.get(i);
            canvas.setColor(flake.color);
            // Odd kinds draw 2 by 4 streaks; since % keeps the sign, kind -1 counts as odd here
            // too.
            canvas.fillRect(flake.x - offsetX, flake.y - offsetY, 2, kind % 2 == 0 ? 2 : 4);
        }
    }

    public final void paint(Canvas2 canvas) {
        this.draw(canvas);
    }
}
