/*
 * Plain record of an item's id, price, name and requirement slots; the constructor's kind argument
 * is not kept.
 */
package app.game;

public class ItemInfo2 {
   public short id;
   public short price;
   public String name;
   public SlotInfo[] requirements;

   public ItemInfo2(byte kind, short id, short price, String name, SlotInfo[] requirements) {
      this.id = id;
      this.price = price;
      this.name = name;
      this.requirements = requirements;
   }

   public ItemInfo2() {
   }
}
