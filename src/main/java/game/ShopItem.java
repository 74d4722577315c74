/*
 * Builds an ItemEntry from shop data, with a display name and, for the first constructor, a
 * description looked up by tier. It also supplies the button lists that the town, fusion, battle
 * and trade menus show for the item. Each list method returns a fresh ActorList, except getExtras,
 * which can return null. Icons come from Sprites, and drawIcon adds the owned count on top of the
 * base icon.
 */
package game;

import com.dorverio.onepiece2.ActorList;
import com.dorverio.onepiece2.Canvas2;

public final class ShopItem extends ItemEntry {
   public ShopItem(byte typeId, String name, byte tier, byte iconId, int ownedCount, short rank, byte kind) {
      this.typeId = (short)typeId;
      this.name = name;
      this.tier = tier;
      this.iconId = iconId;
      this.ownedCount = ownedCount;
      this.rank = rank;
      this.kind = kind;
      // level is inherited and not set here, so the " +level" suffix depends on the value
      // ItemEntry gives it.
      if (this.level > 0) {
         this.displayName = (new StringBuffer(String.valueOf(name))).append(" +").append(this.level).toString();
      } else {
         this.displayName = name;
      }

      ItemEntry entry = this;
      // A tier outside the range of Strings.tierDescriptions, including a negative one, falls back
      // to the default description.
      if (this.tier >= 0 && entry.tier < Strings.tierDescriptions.length) {
         entry.description = Strings.tierDescriptions[entry.tier];
      } else {
         entry.description = Strings.defaultDescription;
      }

   }

   public ShopItem(byte group, byte typeId, String name, byte tier, byte iconId, short stack, int ownedCount, short rank, byte kind) {
      // This constructor also sets type 7, a stack size and sortKey 1, but no description.
      this.type = 7;
      this.typeId = (short)typeId;
      this.name = name;
      this.tier = tier;
      this.iconId = iconId;
      this.stack = stack;
      this.ownedCount = ownedCount;
      this.rank = rank;
      this.kind = kind;
      this.sortKey = 1;
      if (this.level > 0) {
         this.displayName = (new StringBuffer(String.valueOf(name))).append(" +").append(this.level).toString();
      } else {
         this.displayName = name;
      }

   }

   public final GridRef getFrame() {
      GridRef frame;
      // Returns whatever Sprites.load gives, null included.
      return (frame = Sprites.load(this.iconId, Sprites.weapons, (short)6500)) != null ? frame : null;
   }

   public final ActorList getChildren(byte mode) {
      ActorList list = new ActorList();
      // Mode 0 gives the no button, mode 1 the ok button and mode 2 both use buttons; any other
      // mode gives an empty list.
      if (mode == 0) {
         list.add(GameState.townMenu.noButton);
      } else if (mode == 1) {
         list.add(GameState.townMenu.okButton);
      } else if (mode == 2) {
         list.add(GameState.townMenu.useButton);
         list.add(GameState.townMenu.useStackButton);
      }

      return list;
   }

   public final ActorList getExtras() {
      // Returns null unless the tier is 2, 3 or 4.
      if (!this.isUsable() && this.tier != 3) {
         return null;
      } else {
         ActorList list = new ActorList();
         // Without a fusion board instance the list is returned empty rather than null.
         if (FusionBoard.instance4 != null) {
            list.add(FusionBoard.instance4.useButton);
         }

         return list;
      }
   }

   public final ActorList getSlots(byte mode) {
      ActorList list = new ActorList();
      // mode is not read; the list always holds just the sell button.
      list.add(BattleMenu.sellButton);
      return list;
   }

   public final ActorList getEntries() {
      ActorList list = new ActorList();
      list.add(TradeMenu.secondaryButton);
      list.add(TradeMenu.extraButton);
      return list;
   }

   public final void drawIcon(Canvas2 canvas, int x, int y, int anchor) {
      // The count is drawn after the base icon, so it paints over it.
      super.drawIcon(canvas, x, y, anchor);
      this.drawCount(canvas, x, y, anchor);
   }

   public final boolean isUsable() {
      return this.tier == 2 || this.tier == 4;
   }
}
