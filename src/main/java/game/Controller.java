package game;

import com.dorverio.onepiece2.ActorList;

/**
 * Plays a character's attack or skill animation, one frame a tick, over the owner's attack
 * frames; half-way through, the owner uses the action on the targets, unless it is only shown.
 */
public final class Controller {
    private ItemData action;
    private Character owner;
    private ActorList targets;
    private boolean showOnly;
    private int step;

    static {
        Static.regClass(24);
        cinitclone();
    }

    public static void cinitclone() {
    }

    public Controller(ItemData action, Character owner, ActorList targets) {
        this(action, owner, targets, false);
    }

    public Controller(ItemData action, Character owner, ActorList targets, boolean showOnly) {
        this.action = action;
        this.owner = owner;
        this.targets = targets;
        this.showOnly = showOnly;
        this.step = 0;
    }

    /**
     * The next body frame, or -1 once the animation is over.
     */
    public final int nextFrame() {
        int[] frames = this.owner.attackFrames;
        if (this.step >= frames.length) {
            return -1;
        }

        // Half-way is frames.length / 2: with 5 frames the action fires on the third and with 1
        // frame on the first. With no frames nextFrame returns -1 at once and it never fires.
        if (this.step == frames.length / 2 && !this.showOnly) {
            this.owner.receiveSkill(this.action, this.targets);
        }

        return frames[this.step++];
    }

    public static void clears() {
    }
}
