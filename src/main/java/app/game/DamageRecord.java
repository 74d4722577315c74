/*
 * Plain mutable record holding an id and layer, an x/y offset and three id arrays, each of which
 * starts empty rather than null.
 */
package app.game;

public final class DamageRecord {

   public short id;
   public byte layer;
   public int offsetX;
   public int offsetY;
   public int[] linkedIds = new int[0];
   public int[] requiredIds;
   public int[] dropIds;


   public DamageRecord(short id, byte layer) {
      this.requiredIds = new int[0];
      this.dropIds = new int[0];
      this.id = id;
      this.layer = layer;
   }

   public final void setOffset(int offsetX, int offsetY) {
      this.offsetX = offsetX;
      this.offsetY = offsetY;
   }
}
