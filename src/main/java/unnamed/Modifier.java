/*
 * Holds one named modifier with a kind, a tier (-1 unless given) and a min/max value range. The
 * static defaultOffset is set to -100 when the class loads and zeroed by clears.
 */
package unnamed;

public final class Modifier {
   public String name;
   public byte kind;
   public byte tier = -1;
   public int minValue;
   public int maxValue;
   public static byte defaultOffset;

   public Modifier(int minValue, int maxValue, String name, byte kind, byte tier) {
      this.name = name;
      this.minValue = minValue;
      this.maxValue = maxValue;
      this.kind = kind;
      this.tier = tier;
   }

   public static void cinitclone() {
      defaultOffset = -100;
   }

   public static void clears() {
      defaultOffset = 0;
   }

   static {
      Static.regClass(11);
      cinitclone();
   }
}
