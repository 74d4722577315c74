/*
 * Models one kind of inventory entry built on ItemEntry. Each constructor fixes the entry's kind,
 * or its tier, level and sprite position. setTypes appends description lines built from shared
 * game state in a fixed order. The list getters build a fresh ObjectList on each call from static
 * UI singletons, and that list may be empty. setIndex both stores tier and selects an animation,
 * so the second constructor's tier is replaced whenever it is positive.
 */
package unnamed;

import com.dorverio.onepiece.Graphics2;
import com.dorverio.onepiece.ObjectList;

public final class CountdownNotice extends ItemEntry {
  /**
   * The kind argument is ignored: this constructor passes kind 3 to the superclass along with the
   * given flags and sets order to 3.
   */
  public CountdownNotice(byte kind, short id, short icon, String name, byte flags) {
    super((byte)3, id, icon, name, flags);
    this.order = 3;
  }

  public CountdownNotice(byte kind, short id, short icon, String name, short tier, short level, short spriteX) {
    super(kind, id, icon, name, (byte)0);
    this.tier = tier;
    // Example: tier 2 calls setIndex(120), so the field ends up 120 rather than 2; a tier of 0 or
    // below keeps the raw value and selects no animation.
    if(tier > 0) {
      this.setIndex(tier * 60);
    }

    this.level = level;
    this.spriteX = spriteX;
  }

  /**
   * Lines are appended in this order: class name, level requirement, badge, subtype label, then
   * one line per unit in array order; a null array throws NullPointerException when the loop reads
   * its length.
   */
  public final void setTypes(Unit[] units) {
    if(this.sortKey > 0) {
      // Style 3 is used when the player's class does not match sortKey, style 1 when it does.
      if(!Player.isClassMatch(this.sortKey)) {
        this.addLine(Strings.classNames[this.sortKey], (byte)3);
      } else {
        this.addLine(Strings.classNames[this.sortKey], (byte)1);
      }
    }

    // The level line shows the timer field; style is 4 when timer is at most the hero's level,
    // e.g. timer 10 with hero level 12 gives 4, with hero level 8 gives 3. Entries of kind 10 get
    // no level line.
    if(this.itemKind != 10) {
      this.addStyledLine(new StringBuffer(String.valueOf(Strings.levelPrefix)).append(this.timer).toString(), this.timer <= BattleScreen.hero.level?(byte)4:(byte)3, Modifier.defaultOffset);
    }

    if(this.showsBadge > 0) {
      this.addLine(Strings.badgeLabel, (byte)6);
    }

    if(this.subtype == 2) {
      this.addLine(Strings.subtypeLabel, (byte)3);
    }

    for(int i = 0; i < units.length; ++i) {
      this.addStyledLine(units[i].text, units[i].style, units[i].offset);
    }

  }

  /**
   * Modes 0 and 1 yield two action-bar buttons each, mode 2 one, mode 5 the item bar's slot list;
   * any other mode returns an empty list.
   */
  public final ObjectList getSubItems(byte mode) {
    ObjectList list = new ObjectList();

    if(mode == 0) {
      list.add(PirateWarCanvas.actionBar.selectButton);
      list.add(PirateWarCanvas.actionBar.backButton);
    } else if(mode == 1) {
      list.add(PirateWarCanvas.actionBar.useButton);
      list.add(PirateWarCanvas.actionBar.cancelButton);
    } else if(mode == 2) {
      list.add(PirateWarCanvas.actionBar.closeButton);
    } else if(mode == 5) {
      list.add(PirateWarCanvas.itemBar.slotList);
    }

    return list;
  }

  /**
   * The mode argument is ignored; the list holds only the confirm button.
   */
  public final ObjectList getSubItemsOf(byte mode) {
    ObjectList list;
    (list = new ObjectList()).add(ActionMenu.confirmButton);
    return list;
  }

  public final ObjectList getAllItems() {
    ObjectList list;
    (list = new ObjectList()).add(MenuFrames.primaryFrame);
    list.add(MenuFrames.secondaryFrame);
    return list;
  }

  public final ObjectList getBackpack() {
    ObjectList list = new ObjectList();
    // With no SynthesisPanel instance the list comes back empty rather than null; getEquipped
    // below does the same for SkillPanel.
    if(SynthesisPanel.instance != null) {
      list.add(SynthesisPanel.instance.slots);
    }

    return list;
  }

  public final ObjectList getEquipped() {
    ObjectList list = new ObjectList();
    if(SkillPanel.instance != null) {
      list.add(SkillPanel.instance.entries);
    }

    return list;
  }

  public final PositionRef getDefinition() {
    PositionRef definition;
    // Looks up iconId in Assets2.definitions with 3000 as the third argument; the local only holds
    // the returned value.
    return definition = Assets2.findDefinition(this.iconId, Assets2.definitions, (short)3000);
  }

  public final void drawItem(Graphics2 g, int x, int y, int anchor) {
    super.drawItem(g, x, y, anchor);
  }

  /**
   * Writes tier before selecting the same index in Animation, so after each call tier equals the
   * selected index.
   */
  public final void setIndex(int index) {
    this.tier = index;
    Animation.select(index);
  }
}
