package game;

import com.dorverio.onepiece2.Canvas2;

/**
 * A timed mark that Character.addAttachment puts on its owner: one per type, the one with more
 * time left kept. update counts its ticks down and finishes it; layer -1 draws it behind the owner.
 * No variant holds its art, so it draws nothing of its own.
 */
public final class Attachment {
    public Character owner;
    public short type;
    public int layer = 0;
    public boolean finished = false;
    private int ticksLeft;

    public Attachment(Character owner, short type, short duration) {
        this.owner = owner;
        this.type = type;
        this.ticksLeft = duration;
    }

    public final int strength() {
        // The ticks left, which decide which of two marks of one type is kept.
        return this.ticksLeft;
    }

    public final void update() {
        // Decrements before the check, so a duration of 1 finishes on the first update, and so
        // does 0 or less.
        if (--this.ticksLeft <= 0) {
            this.finished = true;
        }
    }

    public final void draw(Canvas2 canvas) {
    }

    public final void drawOverlay(Canvas2 canvas) {
    }
}
