/*
 * Record of one map cell: kind, tile coordinates, layer, and a blocked flag that starts false.
 */
package app.game;

public final class Cell {
   public byte kind;
   public short tileX;
   public short tileY;
   public short layer;
   public boolean blocked = false;

   public Cell(byte kind, short tileX, short tileY, short layer) {
      this.kind = kind;
      this.tileX = tileX;
      this.tileY = tileY;
      this.layer = layer;
   }
}
