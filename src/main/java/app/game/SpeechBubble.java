/*
 * Holds one battle HUD message that either stays centred for a fixed number of ticks or scrolls
 * across the panel. layout must run before tick: it picks the font, measures the text and sets
 * speed, lifetime and the starting offsetX. The owner calls tick once per frame until finished
 * turns true, and shakeAmount decays as it ticks.
 */
package app.game;

import com.dorverio.onepiece3.FontLoader;

public final class SpeechBubble {

   
   public String text;
   public byte style;
   public boolean finished = false;
   public short iconIndex = -1;
   private int textWidth;
   public FontLoader font;
   private int ticks;
   public int offsetX;
   private int speed;
   private int lifetime;
   public int shakeAmount;

   public SpeechBubble(String text, byte style) {
      this.font = FontLoader.FONT_MEDIUM;
      this.ticks = 0;
      this.text = text;
      this.style = style;
   }

   public final void layout(FontLoader newFont) {
      // Null or empty text is marked finished at once, with no layout.
      if(this.text != null && this.text.length() != 0) {
         this.ticks = 0;
         this.finished = false;
         this.applyFont(newFont);
         if(this.style == 10) {
            this.speed = 0;
            this.lifetime = 100;
            this.offsetX = BattleHud.panelWidth / 2;
         } else {
            this.textWidth = this.font.measureWidth(this.text);
            if(this.iconIndex >= 0) {
               this.textWidth += 30;
            }

            this.offsetX = 0;
            this.lifetime = 500;
            this.shakeAmount = 25;
            // Text narrower than the panel stays still for 150 ticks at the panel centre plus half
            // the text width, e.g. 100 + 40 = 140 for a 200-wide panel and 80-wide text.
            if(this.textWidth < BattleHud.panelWidth) {
               this.speed = 0;
               this.lifetime = 150;
               this.offsetX = BattleHud.panelWidth / 2 + this.textWidth / 2;
            } else {
               // scroll faster while more messages are waiting
               this.speed = 2;
               if(BattleHud.messageQueue.size() > 10) {
                  this.speed = 6;
               } else if(BattleHud.messageQueue.size() > 5) {
                  this.speed = 4;
               }
            }

         }
      } else {
         this.finished = true;
      }
   }

   /**
    * An explicit font wins; otherwise the style picks one, and styles other than 0, 1, 2 and 10
    * keep the current font.
    */
   public final void applyFont(FontLoader newFont) {
      if(newFont != null) {
         this.font = newFont;
      } else {
         switch(this.style) {
         case 0:
            this.font = FontLoader.FONT_MEDIUM;
            return;
         case 1:
            this.font = FontLoader.FONT_TINY;
            return;
         case 2:
            this.font = FontLoader.FONT_PLAIN;
            return;
         case 10:
            this.font = FontLoader.FONT_MEDIUM;
            return;
         default:
         }
      }
   }

   public final void tick() {
      ++this.ticks;
      this.offsetX += this.speed;
      // A scrolling message ends once offsetX passes the text width plus the panel width: with
      // speed 2, width 300 and panel 200, that is tick 251, before the 500-tick lifetime.
      if(this.ticks > this.lifetime || this.offsetX > this.textWidth + BattleHud.panelWidth) {
         this.finished = true;
      } else if(this.shakeAmount > 0) {
         // Shake falls from 25 to 15, 5 and then 0 over three ticks.
         this.shakeAmount -= 10;
         if(this.shakeAmount < 0) {
            this.shakeAmount = 0;
         }

      }
   }

}
