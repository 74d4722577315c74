package game2;

/**
 * Holds no state; the two-argument constructor ignores both values.
 */
public final class Placeholder {
   public Placeholder() {
   }

   public Placeholder(int first, int second) {
   }
}
