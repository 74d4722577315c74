/*
 * Turns pointer drags inside a rectangle into a scroll offset, with a fling on release. trackX
 * follows GameCanvas.pointerY and trackY follows pointerX; otherwise the two are the same.
 * scrollTarget is kept within 0..maxScroll. scrollPos is the shown offset: it may overshoot while
 * dragging, and settle eases it back to the target. A track method is expected each frame before
 * settle. The release handling clears the shared GameCanvas.released flag, so only one Motion
 * takes each release.
 */
package game2;

public final class Motion {
   private int width;
   public int height;
   private int x;
   private int y;
   /**
    * Set to -1 once the pointer has moved during a drag; release handling uses it to tell a moved
    * drag from a still hold.
    */
   private int moveFlag;
   public int scrollTarget;
   public int scrollPos;
   public int maxScroll;
   private int holdTicks;
   /**
    * Pointer coordinate at press time; -1000 marks a press that can no longer count as a tap.
    */
   private int pressStart;
   /**
    * The last three pointer samples, newest first at index 0.
    */
   private int[] history = new int[3];
   public boolean dragging;
   private boolean wasFlinging;
   /**
    * Fling speed in hundredths of a pixel per frame, since settle adds velocity / 100 to the
    * target.
    */
   private int velocity;
   private int step;
   /**
    * Sub-pixel part of the easing in sixteenths, kept between 0 and 15.
    */
   private int remainder;

   public Motion() {
   }

   /**
    * With clampMax, a negative maxScroll becomes 0, so content smaller than the view cannot scroll
    * and setPos always gives 0.
    */
   public Motion(int x, int y, int width, int height, int initialPos, int initialTarget, int maxScroll, boolean clampMax) {
      this.x = x;
      this.y = y;
      this.width = width;
      this.height = height;
      this.maxScroll = maxScroll;
      if(clampMax && this.maxScroll < 0) {
         this.maxScroll = 0;
      }
   }

   public final void trackX() {
      if(GameCanvas.pointerDown) {
         // A drag starts only on a press inside the rectangle. Filling the history with the
         // current coordinate makes the first delta 0. Setting velocity to 0 stops a running
         // fling, and wasFlinging records that this press interrupted one.
         if(!this.dragging && GameCanvas.wasTapped(this.x, this.y, this.width, this.height)) {
            for(int i = 0; i < this.history.length; ++i) {
               this.history[i] = GameCanvas.pointerY;
            }

            this.pressStart = GameCanvas.pointerY;
            this.dragging = true;
            this.wasFlinging = this.velocity != 0;
            this.velocity = 0;
         } else if(this.dragging) {
            ++this.holdTicks;
            // Holding still at the press point for more than 5 frames cancels the tap, so the
            // release will not count as one.
            if(this.holdTicks > 5 && this.pressStart == GameCanvas.pointerY && !this.wasFlinging) {
               this.pressStart = -1000;
            }

            int delta;
            if((delta = GameCanvas.pointerY - this.history[0]) != 0 && this.moveFlag != -1) {
               this.moveFlag = -1;
            }

            for(int i = this.history.length - 1; i > 0; --i) {
               this.history[i] = this.history[i - 1];
            }

            this.history[0] = GameCanvas.pointerY;
            // The target moves against the pointer: dragging 8 pixels toward larger coordinates
            // lowers the target by 8.
            this.scrollTarget -= delta;
            if(this.scrollTarget < 0) {
               this.scrollTarget = 0;
            }

            if(this.scrollTarget > this.maxScroll) {
               this.scrollTarget = this.maxScroll;
            }

            // past either end the content follows the pointer at half speed
            if(this.scrollPos < 0 || this.scrollPos > this.maxScroll) {
               delta /= 2;
            }

            // scrollPos is not clamped here; the overshoot is undone after release by settle
            // easing toward the clamped target.
            this.scrollPos -= delta;
         }
      }

      if(GameCanvas.released && this.dragging) {
         int delta = GameCanvas.pointerY - this.history[0];
         GameCanvas.released = false;
         // Counts as a tap when the last move and the total move from the press are both under 20
         // pixels, no fling was interrupted and GameCanvas.tapped is set. A tap only pins the
         // target to the current position.
         if(MathUtil.abs(delta) < 20 && MathUtil.abs(GameCanvas.pointerY - this.pressStart) < 20 && !this.wasFlinging && GameCanvas.tapped) {
            this.velocity = 0;
            this.setPos(this.scrollPos);
            this.pressStart = -1000;
            this.holdTicks = 0;
         } else if(this.moveFlag != -1 && this.holdTicks > 5) {
            this.holdTicks = 0;
         } else if(this.moveFlag == -1 && !this.wasFlinging) {
            // Released while overshooting: the target snaps to the nearer end, and settle eases
            // the content back.
            if(this.scrollPos < 0) {
               this.scrollTarget = 0;
            } else if(this.scrollPos > this.maxScroll) {
               this.scrollTarget = this.maxScroll;
            } else {
               // the last three moves decide the fling direction
               int trend;
               if((trend = GameCanvas.pointerY - this.history[0] + (this.history[0] - this.history[1]) + (this.history[1] - this.history[2])) > 10) {
                  trend = 10;
               } else if(trend < -10) {
                  trend = -10;
               } else {
                  trend = 0;
               }

               // Only a three-sample sum beyond ±10 flings, always at the fixed speed ±1000. A sum
               // of 14 gives trend 10, velocity -1000 and -10 pixels per frame at first. Sums from
               // -10 to 10 give no fling.
               this.velocity = -trend * 100;
            }
         }

         this.dragging = false;
         this.holdTicks = 0;
         // Cleared again after the release is handled, so later code in the same frame sees it as
         // consumed.
         GameCanvas.released = false;
      }
   }

   /**
    * Mirrors trackX on pointerX; see the comments there.
    */
   public final void trackY() {
      if(GameCanvas.pointerDown) {
         if(!this.dragging && GameCanvas.wasTapped(this.x, this.y, this.width, this.height)) {
            for(int i = 0; i < this.history.length; ++i) {
               this.history[i] = GameCanvas.pointerX;
            }

            this.pressStart = GameCanvas.pointerX;
            this.dragging = true;
            this.wasFlinging = this.velocity != 0;
            this.velocity = 0;
         } else if(this.dragging) {
            ++this.holdTicks;
            if(this.holdTicks > 5 && this.pressStart == GameCanvas.pointerX && !this.wasFlinging) {
               this.pressStart = -1000;
            }

            int delta;
            if((delta = GameCanvas.pointerX - this.history[0]) != 0 && this.moveFlag != -1) {
               this.moveFlag = -1;
            }

            for(int i = this.history.length - 1; i > 0; --i) {
               this.history[i] = this.history[i - 1];
            }

            this.history[0] = GameCanvas.pointerX;
            this.scrollTarget -= delta;
            if(this.scrollTarget < 0) {
               this.scrollTarget = 0;
            }

            if(this.scrollTarget > this.maxScroll) {
               this.scrollTarget = this.maxScroll;
            }

            if(this.scrollPos < 0 || this.scrollPos > this.maxScroll) {
               delta /= 2;
            }

            this.scrollPos -= delta;
         }
      }

      if(GameCanvas.released && this.dragging) {
         int delta = GameCanvas.pointerX - this.history[0];
         GameCanvas.released = false;
         if(MathUtil.abs(delta) < 20 && MathUtil.abs(GameCanvas.pointerX - this.pressStart) < 20 && !this.wasFlinging && GameCanvas.tapped) {
            this.velocity = 0;
            this.setPos(this.scrollPos);
            this.pressStart = -1000;
            this.holdTicks = 0;
         } else if(this.moveFlag != -1 && this.holdTicks > 5) {
            this.holdTicks = 0;
         } else if(this.moveFlag == -1 && !this.wasFlinging) {
            if(this.scrollPos < 0) {
               this.scrollTarget = 0;
            } else if(this.scrollPos > this.maxScroll) {
               this.scrollTarget = this.maxScroll;
            } else {
               int trend;
               if((trend = GameCanvas.pointerX - this.history[0] + (this.history[0] - this.history[1]) + (this.history[1] - this.history[2])) > 10) {
                  trend = 10;
               } else if(trend < -10) {
                  trend = -10;
               } else {
                  trend = 0;
               }

               this.velocity = -trend * 100;
            }
         }

         this.dragging = false;
         this.holdTicks = 0;
         GameCanvas.released = false;
      }
   }

   /**
    * A fling moves the target by velocity / 100 and then decays it by 9/10 each frame: 1000, 900,
    * 810 and so on, until its size drops below 100 and it stops. Inside the bounds, scrollPos
    * jumps with the target. At a bound the target is clamped and scrollPos eases instead.
    */
   public final void settle() {
      if(this.velocity != 0 && !this.dragging) {
         this.scrollTarget += this.velocity / 100;
         if(this.scrollTarget < 0) {
            this.scrollTarget = 0;
         } else if(this.scrollTarget > this.maxScroll) {
            this.scrollTarget = this.maxScroll;
         } else {
            this.scrollPos = this.scrollTarget;
         }

         this.velocity = this.velocity * 9 / 10;
         if(this.velocity < 100 && this.velocity > -100) {
            this.velocity = 0;
         }
      }

      // eases the shown position toward the target in 1/16 steps
      if(this.scrollPos != this.scrollTarget && !this.dragging) {
         // The gap times 4 is added to the sixteenths, so each frame covers about a quarter of the
         // gap. A gap of 40 gives a step of 160 and moves 10. The arithmetic shift and the mask
         // also keep negative gaps working: a gap of -1 moves -1 and leaves 12 in the remainder.
         this.step = this.scrollTarget - this.scrollPos << 2;
         this.remainder += this.step;
         this.scrollPos += this.remainder >> 4;
         this.remainder &= 15;
      }

   }

   /**
    * Clamps the request to 0..maxScroll and sets only the target; settle then eases scrollPos
    * toward it.
    */
   public final void setPos(int target) {
      if(target < 0) {
         target = 0;
      }

      if(target > this.maxScroll) {
         target = this.maxScroll;
      }

      this.scrollTarget = target;
   }
}
