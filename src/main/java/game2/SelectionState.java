/*
 * Holds either a Card or an AttackInfo: each setter clears the other one, and currentKind reports
 * 0 for a card, 1 for an entry and -1 when both are empty. replaceItemInGrid updates every slot of
 * the GameData.skills grid that holds a matching card.
 */
package game2;

public final class SelectionState {
   public Card currentItem;
   public AttackInfo currentEntry;

   public final void setItem(Card item) {
      this.currentItem = item;
      this.currentEntry = null;
   }

   /**
    * entry must be non-null and its itemId must resolve through Equipment.findById. When the
    * equipment's kind3 is 2, the entry gets action (1, 46, 0) before it copies the equipment's
    * kind.
    */
   public final void setEntry(AttackInfo entry, short slot) {
      this.currentEntry = entry;
      this.currentEntry.slot = slot;
      this.currentItem = null;
      Equipment equipment = Equipment.findById(entry.itemId);
      Card card = equipment;
      if (equipment.kind3 == 2) {
         this.currentEntry.setAction((byte)1, (short)46, (short)0);
      }

      this.currentEntry.kind = card.kind;
   }

   public final byte currentKind() {
      if (this.currentItem != null) {
         return 0;
      } else {
         return (byte)(this.currentEntry != null ? 1 : -1);
      }
   }

   /**
    * A card matches when both cardType and itemCode are equal. Every matching slot gets the same
    * instance, and item must be non-null.
    */
   public static void replaceItemInGrid(Card item) {
      for(int row = 0; row < GameData.skills.length; ++row) {
         for(int col = 0; col < GameData.skills[row].length; ++col) {
            if (GameData.skills[row][col].currentItem != null && GameData.skills[row][col].currentItem.cardType == item.cardType && GameData.skills[row][col].currentItem.itemCode == item.itemCode) {
               GameData.skills[row][col].currentItem = item;
            }
         }
      }

   }
}
