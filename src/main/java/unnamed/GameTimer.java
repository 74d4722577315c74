/*
 * Keeps a countdown in whole seconds and renders it as text. setSeconds stamps the start against
 * PirateWarCanvas.frameTime, and tick, called repeatedly, takes off one second per 1000 frameTime
 * units elapsed. The draw methods format the value through formatTime, whose colon blinks with
 * PirateWarCanvas.frameCounter.
 */
package unnamed;

import com.dorverio.onepiece.Graphics2;
import com.dorverio.onepiece.TextStyle;

public final class GameTimer {

   public int seconds;
   /**
    * frameTime at the last counted second; tick moves it forward by whole seconds, so any leftover
    * carries into the next call.
    */
   private long lastTick;
   public String label;
   public byte style;
   public int x;
   public int y;

   public GameTimer() {
      seconds = 0;
      lastTick = 0L;
      label = "";
      style = 0;
      x = 0;
      y = 0;
   }

   public final void setSeconds(int n) {
      seconds = n;
      lastTick = PirateWarCanvas.frameTime;
   }

   public final void tick() {
      if (seconds > 0) {
         // A gap over 2000 removes all whole seconds at once: 3500 elapsed takes 3 seconds and
         // leaves 500. A gap of exactly 2000 falls through to the single-second step below.
         if (PirateWarCanvas.frameTime - lastTick > 2000L) {
            short n = (short) ((PirateWarCanvas.frameTime - lastTick) / 1000L);
            seconds -= n;
            lastTick += n * 1000;
         }
         if (PirateWarCanvas.frameTime - lastTick > 1000L) {
            --seconds;
            lastTick += 1000L;
         }
      }
   }

   public final void drawCountdown(Graphics2 g, TextStyle font, int x, int y, int anchor) {
      int i = 0;
      if (seconds > 0) {
         i = seconds;
      }
      String s = formatTime(i);
      font.drawString(g, s, x, y, 2);
   }

   public final void drawTime(Graphics2 g, TextStyle font, int x, int y, int anchor) {
      String s = "";
      // At an hour or more, hours are padded to two digits and drawn apart from the minutes, so
      // the colon between them can blink, showing in 20 of every 25 frames.
      if (seconds >= 3600) {
         int n = seconds / 60;
         int n2 = n / 60;
         n %= 60;
         String hours;
         if (n2 < 10) {
            hours = new StringBuffer("0").append(n2).toString();
         } else {
            hours = new StringBuffer().append(n2).toString();
         }
         font.drawString(g, hours, x, y, 0);
         int w = font.stringWidth(hours);
         // blinking separator
         if (PirateWarCanvas.frameCounter % 25 < 20) {
            font.drawString(g, ":", x + w + 1, y, 0);
         }
         if (n < 10) {
            s = new StringBuffer().append(s).append("0").append(n).toString();
         } else {
            s = new StringBuffer().append(s).append(n).toString();
         }
         font.drawString(g, s, x + w + 4, y, 0);
      } else {
         s = formatTime(seconds);
         font.drawString(g, s, x, y, 0);
      }
   }

   /**
    * Below an hour this gives minutes:seconds with two-digit minutes, so 75 gives 01:15 and 45
    * gives 00:45. From an hour up it gives hours and minutes only, so 3725 gives 1:02, with a
    * space in place of the colon in 5 of every 25 frames.
    */
   public static String formatTime(int seconds) {
      String s = "";
      if (seconds >= 3600) {
         int n = seconds / 60;
         s = new StringBuffer().append(s).append(n / 60).toString();
         if (PirateWarCanvas.frameCounter % 25 < 20) {
            s = new StringBuffer().append(s).append(":").toString();
         } else {
            s = new StringBuffer().append(s).append(" ").toString();
         }
         if (n % 60 < 10) {
            s = new StringBuffer().append(s).append("0").append(n % 60).toString();
         } else {
            s = new StringBuffer().append(s).append(n % 60).toString();
         }
         return s;
      }
      if (seconds < 60) {
         s = new StringBuffer().append(s).append("00").toString();
      } else if (seconds < 600) {
         s = new StringBuffer().append(s).append("0").append(seconds / 60).toString();
      } else {
         s = new StringBuffer().append(s).append(seconds / 60).toString();
      }
      if (seconds % 60 < 10) {
         s = new StringBuffer().append(s).append(":0").append(seconds % 60).toString();
      } else {
         s = new StringBuffer().append(s).append(":").append(seconds % 60).toString();
      }
      return s;
   }
}
