/*
 * Holds a rectangle as two corners plus a fixed per-step offset. set loads the corners, the offset
 * and the solid flag without touching steps or ticks, and each move shifts both corners and counts
 * one step.
 */
package game2;

public final class MovingRect {
   public int x1;
   public int y1;
   public int x2;
   public int y2;
   private int dx;
   private int dy;
   public int steps;
   public int ticks;
   public boolean solid;


   public MovingRect() {
      this.solid = false;
   }

   public final void set(int x1, int y1, int x2, int y2, int dx, int dy, boolean solid) {
      this.x1 = x1;
      this.y1 = y1;
      this.x2 = x2;
      this.y2 = y2;
      this.dx = dx;
      this.dy = dy;
      this.solid = solid;
   }

   public final void move() {
      this.x1 += this.dx;
      this.x2 += this.dx;
      this.y1 += this.dy;
      this.y2 += this.dy;
      ++this.steps;
   }
}
