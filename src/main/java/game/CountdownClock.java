/*
 * Counts down a whole-second timer against the shared frame time GameState.lastFrameTime and draws
 * it with a font. setSeconds stamps the starting time, tick is called each frame to take off the
 * seconds that have passed, and draw or drawHms renders the current value. The text reads MM:SS
 * under an hour and hours and minutes from an hour on. The separator blinks in step with
 * GameState.frameCounter. formatTime is static, so it needs no clock instance.
 */
package game;

import com.dorverio.onepiece2.Canvas2;
import com.dorverio.onepiece2.Fonts;

public final class CountdownClock {
   public int seconds = 0;
   /**
    * Frame time up to which whole seconds have already been taken off; it only moves forward in
    * steps of 1000, so leftover milliseconds carry into the next tick.
    */
   private long lastTick = 0L;
   public String text = "";
   public byte style = 0;
   public int padX = 0;
   public int padY = 0;

   public final void setSeconds(int seconds) {
      this.seconds = seconds;
      // Stamping the current frame time makes the first second count from now; without it, tick
      // would take off the whole gap since time 0 at once.
      this.lastTick = GameState.lastFrameTime;
   }

   public final void tick() {
      if (this.seconds > 0) {
         // catch up on several elapsed seconds at once
         if (GameState.lastFrameTime - this.lastTick > 2000L) {
            // Example: a gap of 3500 gives elapsed 3, seconds drop by 3 and lastTick moves 3000
            // forward, leaving 500, so the one-second check below does not also fire.
            short elapsed = (short)((int)((GameState.lastFrameTime - this.lastTick) / 1000L));
            // A catch-up can push seconds below zero; nothing here clamps it.
            this.seconds -= elapsed;
            this.lastTick = this.lastTick + (long)(elapsed * 1000);
         }

         // The test is strictly greater than 1000, so a gap of exactly 1000 waits one more frame
         // before the decrement.
         if (GameState.lastFrameTime - this.lastTick > 1000L) {
            --this.seconds;
            this.lastTick = this.lastTick + 1000L;
         }
      }

   }

   public final void draw(Canvas2 canvas, Fonts font, int x, int y, int flags) {
      int shown = 0;
      // A zero or negative count displays as 0, which formatTime renders as 00:00.
      if (this.seconds > 0) {
         shown = this.seconds;
      }

      font.drawString(canvas, formatTime(shown), x, y, 2);
   }

   public final void drawHms(Canvas2 canvas, Fonts font, int x, int y, int flags) {
      // Hours and minutes are drawn as separate strings so the colon can blink without moving
      // them. Example: 3725 s gives hours 1, drawn as "01", and minutes 62 % 60 = 2, drawn as "02"
      // at x plus the hours width plus 4.
      if (this.seconds >= 3600) {
         String prefix = "";
         int minutes;
         int hours = (minutes = this.seconds / 60) / 60;
         minutes %= 60;
         String part;
         String built;
         if (hours < 10) {
            built = new StringBuffer("0").append(hours).toString();
         } else {
            built = (new StringBuffer()).append(hours).toString();
         }
         part = built;
         font.drawString(canvas, part, x, y, 0);
         int width = font.stringWidth(part);
         // The colon shows on 20 of every 25 frame-counter ticks, one pixel past the hours text.
         if (GameState.frameCounter % 25 < 20) {
            font.drawString(canvas, ":", x + width + 1, y, 0);
         }

         if (minutes < 10) {
            built = (new StringBuffer(String.valueOf(prefix))).append("0").append(minutes).toString();
         } else {
            built = (new StringBuffer(String.valueOf(prefix))).append(minutes).toString();
         }

         part = built;
         font.drawString(canvas, part, x + width + 4, y, 0);
      } else {
         font.drawString(canvas, formatTime(this.seconds), x, y, 0);
      }

   }

   // H:MM with a blinking separator from one hour on, otherwise MM:SS
   public static String formatTime(int totalSeconds) {
      String prefix = "";
      String head;
      String result;
      // Example: 3725 s gives hours 1 and minutes 2, so the text is "1:02", or "1 02" while the
      // separator is off; hours are not zero-padded here.
      if (totalSeconds >= 3600) {
         result = prefix + totalSeconds / 60 / 60;
         if (GameState.frameCounter % 25 < 20) {
            result = result + ":";
         } else {
            result = result + " ";
         }

         if (totalSeconds / 60 % 60 < 10) {
            result = result + "0" + (totalSeconds / 60 % 60);
         } else {
            result = result + totalSeconds / 60 % 60;
         }
      } else {
         StringBuilder sb = new StringBuilder();
         // Example: 125 s pads minutes 2 to "02" and seconds 5 to ":05", giving "02:05"; under 60
         // s the minutes part is the literal "00".
         if (totalSeconds < 60) {
            sb.append(prefix).append("00");
         } else if (totalSeconds < 600) {
            sb.append(prefix).append("0").append(totalSeconds / 60);
         } else {
            sb.append(prefix).append(totalSeconds / 60);
         }
         head = sb.toString();

         if (totalSeconds % 60 < 10) {
            result = head + ":0" + totalSeconds % 60;
         } else {
            result = head + ":" + totalSeconds % 60;
         }
      }

      return result;
   }
}
