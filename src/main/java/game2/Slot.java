/*
 * Plain holder of a byte index, a short level and a byte mode.
 */
package game2;

public final class Slot {
   public byte index;
   public short level;
   public byte mode;
}
