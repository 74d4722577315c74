/*
 * Buff is an ItemEntry whose first constructor turns a duration into a count of 60 per unit and
 * reports it to SkillResolver, while the second forces the superclass's first argument and sortKey
 * to 3. setTypes fills the description lines from the entry's fields and from global player and
 * battle state. Each get* method returns a new ActorList of buttons read from static menus and
 * panels.
 */
package game;

import com.dorverio.onepiece2.ActorList;
import com.dorverio.onepiece2.Canvas2;

public final class Buff extends ItemEntry {

    /**
     * The slotIndex argument only reaches the superclass. The field is then overwritten with
     * duration, or with 60 * duration when duration is positive, so 5 becomes 300.
     */
    public Buff(byte slotIndex, short code, short amount, String name, short duration, short power, short rank) {

        super(slotIndex, code, amount, name, (byte) 0);
        this.slotIndex = duration;
        if (duration > 0) {
            onCountChanged(60 * duration);
        }
        this.power = power;
        this.rank = rank;
    }

    /**
     * id is never read, because the superclass always gets 3 as its first argument.
     */
    public Buff(byte id, short level, short amount, String name, byte grade) {
        super((byte) 3, level, amount, name, grade);
        this.sortKey = (byte) 3;
    }
    /**
     * Keeps the field and SkillResolver on the same value, which is why the constructor goes
     * through here instead of assigning the field directly.
     */
    public void onCountChanged(int n) {
        this.slotIndex = n;
        SkillResolver.update(n);
    }

    /**
     * Lines are added in this order: class name, level, duration label, bind label, then the stats
     * in array order. An empty array adds no stat lines.
     */
    public void setTypes(ItemStat[] array) {
        // The slot indexes Strings.classNames. The name uses style 1 when Player.isSameSide
        // accepts the slot and style 3 otherwise, and a slot of 0 or below adds no class line.
        if (this.slot > 0) {
            if (!Player.isSameSide(this.slot)) {
                this.addLine(Strings.classNames[this.slot], (byte) 3);
            } else {
                this.addLine(Strings.classNames[this.slot], (byte) 1);
            }
        }
        if (this.level != 10) {
            // Style 3 is used when maxLevel exceeds the battle threshold, otherwise 4. This reads
            // BattleScene.hero, so it must be set before this method runs.
            this.addLineWithColor(Strings.level + this.maxLevel, this.maxLevel > BattleScene.hero.level ? ((byte) 3) : ((byte) 4), ItemInfo.minBonus);
        }
        if (hasBadge > 0) {
            this.addLine(Strings.durationLabel, (byte) 6);
        }
        if (this.kind == 2) {
            this.addLine(Strings.bindLabel, (byte) 3);
        }
        for (int i = 0; i < array.length; ++i) {
            this.addStatLine(array[i].type, array[i].value, array[i].state);
        }
    }

    /**
     * Slot 0 gives the action and no buttons, 1 gives ok and no, 2 gives use, and 5 gives the send
     * button of townMenu3. Any other slot gives an empty list.
     */
    public ActorList getChildren(byte slot) {
		ActorList actors = new ActorList();
        if (slot == 0) {
            actors.add(GameState.townMenu.actionButton);
            actors.add(GameState.townMenu.noButton);
            return actors;
        }
        if (slot == 1) {
            actors.add(GameState.townMenu.okButton);
            actors.add(GameState.townMenu.noButton);
            return actors;
        }
        if (slot == 2) {
            actors.add(GameState.townMenu.useButton);
            return actors;
        }
        if (slot == 5) {
            actors.add(GameState.townMenu3.sendButton);
            return actors;
        }
        return actors;
    }

    public ActorList getEntries() {
		ActorList actors = new ActorList();
        actors.add(TradeMenu.primaryButton);
        actors.add(TradeMenu.cancelButton);
        return actors;
    }

    /**
     * level is not read, so the result is always the single use-item button.
     */
    public ActorList getSlots(byte level) {
		ActorList actors = new ActorList();
        actors.add(BattleMenu.useItemButton);
        return actors;
    }

    /**
     * Returns an empty list rather than null when no FusionBoard instance exists, and getActions
     * does the same for SkillPanel.
     */
    public ActorList getExtras() {
		ActorList actors = new ActorList();
        if (FusionBoard.instance4 != null) {
            actors.add(FusionBoard.instance4.useButton);
        }
        return actors;
    }
    public ActorList getActions() {
		ActorList actors = new ActorList();
        if (SkillPanel.instance != null) {
            actors.add(SkillPanel.instance.useButton);
        }
        return actors;
    }
    public void drawIcon(Canvas2 canvas, int x, int y, int anchor) {
        super.drawIcon(canvas, x, y, anchor);
    }

    /**
     * Loads by iconId from the npc sprite set and passes 3000 through as given.
     */
    public GridRef getFrame() {
        return Sprites.load(this.iconId, Sprites.npcs, (short) 3000);
    }
}
