package game;

import com.dorverio.onepiece2.ActorList;

/**
 * An action queued on the world screen by BattleScene.queueUse: once its wait has run out, the
 * owner uses the action on the targets, as Controller does half-way through an attack.
 */
public final class UseRequest extends Actor {
    private ItemData action;
    private ActorList targets;
    /**
     * Ticks left before the action is used; update counts it down by one each tick.
     */
    private int wait;

    /**
     * The skill with this id, used after delay ticks.
     */
    public UseRequest(short id, int delay, Character owner, ActorList targets) {
        this.action = new ItemData((short) -1, id);
        this.owner = owner;
        this.targets = targets;
        this.wait = delay;
    }

    /**
     * The action travels range pixels at speed pixels a tick before it is used; power is the
     * action's own.
     */
    public UseRequest(ItemData action, Character owner, int power, int speed, int range) {
        this.action = action;
        this.owner = owner;
        this.speed = speed;
        // Whole ticks in flight, remainder dropped: range 100 at speed 30 gives 3 ticks. A speed
        // of 0 or less uses it at the first update.
        this.wait = speed > 0 ? range / speed : 0;
    }

    /**
     * With a wait of n the skill is used on update n + 1, and only once, since finished is set
     * right after.
     */
    public final void update() {
        if (this.wait > 0) {
            --this.wait;
            return;
        }
        if (this.owner != null) {
            this.owner.useSkill(this.action, this.targets);
        }
        this.finished = true;
    }
}
