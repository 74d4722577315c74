/*
 * Short-lived text, number or icon that drifts upward from a point and flags itself dead once age
 * reaches lifespan. The text constructors go through init, which picks the font, rise speed and
 * lifespan by kind. The icon constructor uses a random speed and the shared instanceCount to vary
 * the drift. render picks a drawing routine by kind2. tick moves the object and, for kinds 13 to
 * 16, slows the rise to a stop.
 */
package app.game;

import com.dorverio.onepiece3.Canvas2;
import com.dorverio.onepiece3.FontLoader;

public final class FloatingText extends Actor2 {
   private String text;
   private int kind2;
   private int hitTimer;
   private int iconId;
   private int blinkDelay;
   private int ageTicks;
   private FontLoader font;
   private boolean dimmed = false;
   /**
    * Counts icon instances; cinitclone and clears set it back to 0.
    */
   private static int instanceCount;

   public static void cinitclone() {
      instanceCount = 0;
   }

   public FloatingText(String text, int x, int y, int kind) {
      this.init(text, x, y, kind);
   }

   /**
    * A null sprite leaves the field unset, so render skips the sprite.
    */
   public FloatingText(String text, int x, int y, int kind, SpriteImage sprite, int spriteIndex) {
      if (sprite != null) {
         this.sprite = sprite;
         this.spriteIndex = spriteIndex;
      }

      this.init(text, x, y, kind);
   }

   public FloatingText(int iconId, int x, int y, int kind) {
      ++instanceCount;
      this.stage = 1;
      this.dimmed = false;
      this.hitTimer = 0;
      this.ageTicks = 0;
      this.posX = x;
      this.posY = y;
      this.kind2 = kind;
      this.iconId = iconId;
      // Negated so that it moves up.
      this.velY = -GameMath.randomInRange(5, 7);
      this.lifespan = GameMath.randomInRange(26, 30);
      // successive instances drift sideways in turn and slow down after different delays
      int variant;
      // The fourth instance gives variant 4 and drifts because 4 % 3 is 1. It moves left because 4
      // % 5 % 2 is 0, and it slows after 5 ticks. The third instance gives variant 3, so it does
      // not drift, and it also slows after 5.
      if ((variant = instanceCount % 9) % 3 != 0) {
         if (instanceCount % 5 % 2 == 1) {
            this.velX = 3;
         } else {
            this.velX = -3;
         }
      }

      this.blinkDelay = 4 + variant / 3;
      // Kind 17 lives 8 ticks less and rises straight up.
      if (this.kind2 == 17) {
         this.lifespan -= 8;
         this.blinkDelay = this.lifespan;
         this.velX = 0;
      } else if (this.kind2 == 16) {
         this.blinkDelay = 8;
      }
   }

   private void init(String text, int x, int y, int kind) {
      this.stage = 1;
      this.dimmed = false;
      this.hitTimer = 0;
      this.text = text;
      this.posX = x;
      this.posY = y;
      this.kind2 = kind;
      this.font = FontLoader.defaultFont;
      // A negative kind picks an outline font by its magnitude, then takes the default rise. Kinds
      // 1 and 10 return early with their own speed and lifespan. Kinds 5 and 8 change only the
      // font and fall through to a rise of 2 per tick for 20 ticks.
      if (this.kind2 < 0) {
         this.font = ItemBar.pickOutlineFont(-kind);
      } else {
         switch(kind) {
         case 1:
            this.velY = -2;
            this.lifespan = 16;
            this.font = FontLoader.outlineFont;
            return;
         case 5:
            this.font = FontLoader.boldFont;
            break;
         case 8:
            this.font = ItemBar.pickFont(kind);
            break;
         case 10:
            this.velY = -1;
            this.lifespan = GameMath.randomInRange(25, 35);
            return;
         }
      }

      this.velY = -2;
      this.lifespan = 20;
   }

   public final void render(Canvas2 canvas) {
      int offset = 0;
      // With a sprite, the text shifts right by half a frame. The sprite is drawn half the text
      // width to the left and 5 units lower.
      if (this.sprite != null) {
         offset = this.sprite.frameWidth / 2;
         int halfText = FontLoader.defaultFont.stringWidth(this.text) / 2;
         this.sprite.drawFrame(this.spriteIndex, this.posX - halfText, this.posY + 5, 0, 3, canvas);
      }

      switch(this.kind2) {
      // Kind 1 breaks instead of returning, so the large-font copy, offset by 1, is overdrawn by
      // this.font, which init set to the outline font.
      case 1:
         FontLoader.largeFont.drawString(canvas, this.text, this.posX + offset + 1, this.posY + 1, 2);
         break;
      case 2:
         ItemBar.drawTextShadow(canvas, this.text, this.posX + offset, this.posY, 2);
         return;
      case 3:
         ItemBar.drawOutlinedText(canvas, this.text, this.posX + offset, this.posY, 2, 1, 7);
         return;
      case 4:
         ItemBar.drawOutlinedText(canvas, this.text, this.posX + offset, this.posY, 2, 4, 7);
         return;
      case 5:
         ItemBar.drawTextWithFont(canvas, this.text, this.posX + offset, this.posY, 2, (byte)1);
         return;
      case 6:
         FontLoader.shadowFont.drawString(canvas, this.text, this.posX + offset, this.posY, 2);
         return;
      case 7:
         ItemBar.drawTextWithFont(canvas, this.text, this.posX + offset, this.posY, 2, (byte)5);
         return;
      case 9:
         ItemBar.drawTextWithFont(canvas, this.text, this.posX + offset, this.posY, 2, (byte)6);
         return;
      case 10:
         FontLoader.outlineFont.drawString(canvas, this.text, this.posX + offset, this.posY, 2);
         return;
      // These kinds draw iconId as digits instead of text.
      case 13:
      case 14:
      case 15:
      case 16:
         DigitRenderer.drawDigits(canvas, this.iconId, this.posX + offset, this.posY, this.kind2);
         return;
      case 17:
         DigitRenderer.drawIcon(canvas, this.posX + offset, this.posY, this.kind2);
         return;
      }

      // Reached by kind 1 and by any kind without a case, such as 0, 8 and negative kinds.
      this.font.drawString(canvas, this.text, this.posX + offset, this.posY, 2);
   }

   public final void tick() {
      ++this.age;
      this.posX += this.velX;
      this.posY += this.velY;
      // The object is only flagged; it keeps moving if tick is called again.
      if (this.age >= this.lifespan) {
         this.dead = true;
      }

      if (this.hitTimer > 0) {
         --this.hitTimer;
      }

      ++this.ageTicks;
      if (this.kind2 != 14 && this.kind2 != 13 && this.kind2 != 15 && this.kind2 != 16) {
         if (this.velY == 0 && this.hitTimer == 0) {
            this.hitTimer = 5;
         }

      } else {
         // Kinds 13 to 15 move down at 3 per tick for their last 6 ticks.
         if (this.kind2 != 16 && this.age > this.lifespan - 6) {
            this.velY = 3;
         } else {
            // After blinkDelay ticks, each tick slows the rise by half its speed, at least 2. So
            // -6 becomes -3, then -1, then 0, and at 0 sideways drift stops too.
            if (this.ageTicks >= this.blinkDelay && this.velY < 0) {
               int step;
               if ((step = GameMath.abs(this.velY) / 2) < 2) {
                  step = 2;
               }

               this.velY += step;
               if (this.velY >= 0) {
                  this.velY = 0;
                  this.velX = 0;
               }
            }

         }
      }
   }

   public static void clears() {
      instanceCount = 0;
   }

   static {
      Static.regClass(88);
      cinitclone();
   }
}
