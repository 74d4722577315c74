/*
 * Holds a type code, level cost and level limit; the constructor's label argument is not kept.
 */
package app.game;

public final class StatEntry {
   public int typeCode;
   public int levelCost;
   public int levelLimit;

   public StatEntry(int typeCode, String label, int levelCost, int levelLimit) {
      this.typeCode = typeCode;
      this.levelCost = levelCost;
      this.levelLimit = levelLimit;
   }
}
