/*
 * Draws a countdown tile: a frame chosen from vertically stacked timer images by how much of
 * segmentCount remains, with the remaining seconds as digits. After the timer runs out it draws a
 * plain rounded tile for 150 more units of remaining. getOrCreate keeps one instance per id in
 * Player.statusMap.
 */
package app.game;

import com.dorverio.onepiece3.Canvas2;
import app.game.com.dorverio.onepiece.text.DigitFont;

public final class DamageIndicator {
   public long startTime;
   public int remaining = 0;
   public int segmentCount;

   /**
    * size is capped at 32, and sizes of 24 or less use the small frame set. Nothing is drawn while
    * segmentCount is 0.
    */
   public final void draw(Canvas2 canvas, int x, int y, int size) {
      SpriteImage frames = ItemBar.largeTimerFrames;
      if(size > 32) {
         size = 32;
      }

      if(size <= 24) {
         frames = ItemBar.smallTimerFrames;
      }

      if(this.segmentCount > 0) {
         if(this.remaining > 0) {
            // pick the frame matching how much time is left
            int step = 4 - this.remaining / (this.segmentCount / 5);
            if(step >= 0 && step <= 5) {
               // A size-square area centred in the frame width is cut from the step-th frame down
               // the strip.
               canvas.drawImageRegion(frames.image, frames.frameWidth / 2 - size / 2, frames.frameWidth / 2 - size / 2 + step * frames.frameHeight, size, size, 0, x, y, 0);
            }

            int seconds;
            String text;
            // Under one second the text shows tenths; remaining 750 shows "0.7", while 2500 shows
            // "2".
            if((seconds = this.remaining / 1000) == 0) {
               text = (new StringBuffer()).append(0).append(".").append(this.remaining % 1000 / 100).toString();
            } else {
               text = (new StringBuffer()).append(seconds).toString();
            }

            DigitFont.drawText(canvas, text, x + size / 2, y + size / 2 - 5, 2);
         } else if(this.remaining > -150) {
            canvas.setColor(-1118516);
            canvas.fillRoundRect(x + 1, y + 1, size - 2, size - 2, 4, 4);
         }
      }

   }

   public final boolean isExpired() {
      return this.remaining > 0?false:true;
   }

   /**
    * A new indicator starts at -150 with segmentCount 0, so it counts as expired and draws nothing
    * until its fields are set.
    */
   public static DamageIndicator getOrCreate(int id) {
      String key = (new StringBuffer()).append(id).toString();
      DamageIndicator indicator;
      if((indicator = (DamageIndicator)Player.statusMap.get(key)) == null) {
         indicator = new DamageIndicator();
         indicator.remaining = -150;
         indicator.segmentCount = 0;
         indicator.startTime = GameCanvas.lastTickTime;
         Player.statusMap.put((new StringBuffer()).append(id).toString(), indicator);
      }

      return indicator;
   }
}
