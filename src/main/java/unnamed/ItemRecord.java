/*
 * Holds an item's id, quantity, label and option units as public fields; the constructor ignores
 * its flag argument.
 */
package unnamed;

public class ItemRecord {
   public short   itemId;
   public short quantity;
   public String           label;
   public Unit[] options;

   public ItemRecord(byte flag, short itemId, short quantity, String label, Unit[] options) {
      this.itemId = itemId;
      this.quantity = quantity;
      this.label = label;
      this.options = options;
   }

   public ItemRecord() {
   }
}
