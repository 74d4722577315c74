/*
 * Mutable record of one cell: a type byte plus short X and Y coordinates.
 */
package app.game;

public final class CellRef {
   public byte type;
   public short posX;
   public short posY;
}
