package unnamed;

import com.dorverio.onepiece.Graphics2;
import com.dorverio.onepiece.ObjectList;

/// An ItemEntry with lock logic and display overrides
public final class ShopItem extends ItemEntry {

   /**
    * Constructor with quantity support (category 7)
    */
   public ShopItem(byte order, byte id, String name, byte quality, byte iconIndex, short quantity, int price, short imageNo, byte flags) {
      // Category 7 marks the quantity-bearing form; order is always 1 regardless of the order
      // argument.
      category = 7;
      itemId = (short) id;
      this.name = name;
      index = quality;
      type = iconIndex;
      count = quantity;
      cost = price;
      this.imageNo = imageNo;
      dirIndex = flags;
      this.order = 1;
      // forgeBonus is read before any assignment here, so it holds whatever value ItemEntry set.
      if (forgeBonus > 0) {
         className = new StringBuffer(String.valueOf(name)).append(" +").append(forgeBonus).toString();
      } else {
         className = name;
      }
   }

   /**
    * Constructor without quantity; also sets the tooltip from the quality index
    */
   public ShopItem(byte id, String name, byte quality, byte iconIndex, int price, short imageNo, byte flags) {
      itemId = (short) id;
      this.name = name;
      index = quality;
      type = iconIndex;
      cost = price;
      this.imageNo = imageNo;
      dirIndex = flags;
      if (forgeBonus > 0) {
         className = new StringBuffer(String.valueOf(name)).append(" +").append(forgeBonus).toString();
      } else {
         className = name;
      }
      // Out-of-range quality falls back to the default text rather than throwing.
      if (index < 0 || index >= TextTable.indexTexts.length) {
         tooltip = TextTable.defaultText;
      } else {
         tooltip = TextTable.indexTexts[index];
      }
   }

   /**
    * Look up the definition for this item's type
    */
   public final PositionRef getDefinition() {
      // Searched by type, which holds the icon index given to the constructor.
      return PositionTable.find(type, PositionTable.entries, (short) 6500);
   }

   /**
    * Get sub-items for inspection popup
    */
   public final ObjectList getSubItems(byte mode) {
      ObjectList items = new ObjectList();
      if (mode == 0) {
         items.add(PirateWarCanvas.actionBar.primaryEntry);
         return items;
      } else if (mode == 1) {
         items.add(PirateWarCanvas.actionBar.secondaryEntry);
         return items;
      } else {
         if (mode == 2) {
            items.add(PirateWarCanvas.actionBar.upperEntry);
            items.add(PirateWarCanvas.actionBar.lowerEntry);
         }
         return items;
      }
   }

   /**
    * Get the synthesis entries for locked or quality-3 items; null otherwise
    */
   public final ObjectList getBackpack() {
      // Returns an empty list when no SynthesisPanel exists, and null for items that are neither
      // locked nor quality 3.
      if (isLocked() || index == 3) {
         ObjectList items = new ObjectList();
         if (SynthesisPanel.instance != null) {
            items.add(SynthesisPanel.instance.targetEntry);
         }
         return items;
      }
      return null;
   }

   /**
    * Get sub-items of another item
    */
   public final ObjectList getSubItemsOf(byte slot) {
      ObjectList items = new ObjectList();
      items.add(ActionMenu.cancelButton);
      return items;
   }

   /**
    * Get all items to display (both menu frames)
    */
   public final ObjectList getAllItems() {
      ObjectList items = new ObjectList();
      items.add(MenuFrames.topFrame);
      items.add(MenuFrames.bottomFrame);
      return items;
   }

   /**
    * Override drawItem to also draw the stack count
    */
   public final void drawItem(Graphics2 g, int x, int y, int selected) {
      super.drawItem(g, x, y, selected);
      drawCountIfStacked(g, x, y, selected);
   }

   /**
    * Check if item is locked (quality index 2 or 4)
    */
   public final boolean isLocked() {
      if (index == 2 || index == 4) {
         return true;
      }
      return false;
   }
}
