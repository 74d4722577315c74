package game2;

/**
 * Holds no state; both constructors, including the two-int one, give identical instances.
 */
public final class TouchEvent {
   public TouchEvent() {
   }

   public TouchEvent(int first, int second) {
   }
}
