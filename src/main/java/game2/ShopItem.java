/*
 * Card for a shop entry. It is drawn with typeId as the icon offset (-1 becomes 0) and variant 5
 * for cardType 103, otherwise 0. Its sub-items are a single Workshop action: the free one when
 * offset and cost are both 0, otherwise the paid one.
 */
package game2;

import com.dorverio.onepiece4.Graphics2;
import com.dorverio.onepiece4.ObjectList;

public final class ShopItem extends Card {
   private byte variant;

   public ShopItem(short itemCode, short typeId, String name, byte cardType) {
      super();
      this.variant = 0;
      this.itemCode = itemCode;
      this.typeId = typeId;
      this.cardType = cardType;
      this.name = name;
      this.displayName = name;
      if (cardType == 103) {
         this.variant = 5;
      } else {
         this.variant = 0;
      }

   }

   public final void drawCard(Graphics2 graphics, int x, int y, int width) {
      this.iconOffset = this.typeId;
      if (this.typeId == -1) {
         this.iconOffset = 0;
      }

      Creature2.drawItemSprite(graphics, this.iconOffset, this.variant, x, y, 2);
   }

   /**
    * mode is not read; each call returns a new one-element list.
    */
   public final ObjectList getSubItemsOf(byte mode) {
      ObjectList actions;
      (actions = new ObjectList()).add(this.offset == 0 && this.cost == 0 ? Workshop.freeAction : Workshop.paidAction);
      return actions;
   }
}
