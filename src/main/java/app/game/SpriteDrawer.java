/*
 * Item subtype whose icon ids are offset by 500. A static painter draws an effect beside a fighter
 * at ground level, choosing either an animated aura frame or an icon region from the type code.
 */
package app.game;

import com.dorverio.onepiece3.Canvas2;
import com.dorverio.onepiece3.ObjectList;

public final class SpriteDrawer extends Item {


   public SpriteDrawer(short itemId, short iconId, short bonus, String name, byte tier) {
      this.itemId = itemId;
      this.iconId = (short)(iconId + 500);
      this.bonus = bonus;
      this.kind = 102;
      this.name = name;
      this.label = name;
      this.tier = tier;
   }

   public final IconData getDisplay() {
      IconData icon;
      return (icon = ImageLoader.getIcon(this.iconId, ImageLoader.iconSet, (short)8000)) != null?icon:null;
   }

   /**
    * Types 100 and up pick a frame pair: type 100 uses aura frames 0 and 1, and type 101 uses 2
    * and 3, toggling every six ticks. Transform 2 mirrors the horizontal shifts.
    */
   public static void drawEffect(Canvas2 canvas, short iconId, int type, int x, int y, int offset, int transform) {
      if(type >= 100) {
         int frame = GameCanvas.frameCounter / 6 % 2;
         int shift = transform == 2?4:-4;
         Fighter.auraEffects.draw((type - 100 << 1) + frame, x + shift, y + Fighter.groundY - 57 - offset, transform, 33, canvas);
      } else {
         IconData icon;
         if((icon = ImageLoader.getIcon(iconId, ImageLoader.iconSet, (short)8000)) != null && icon.info != null) {
            int shiftX = transform == 2?11:-11;
            if(type == 0) {
               // Types 0 and 3 draw the same way, growing the region height by offset instead of
               // lifting the icon.
               canvas.drawRegion(icon.info, 0, 0, icon.width, icon.height + offset, transform, x, y + Fighter.groundY, 33);
            }

            if(type == 1) {
               canvas.drawRegion(icon.info, 0, 0, icon.width, icon.height, transform, x + shiftX, y + Fighter.groundY - 15 - offset, 33);
            }

            if(type == 2) {
               // two-frame animation stacked vertically in the image
               int frame = GameCanvas.frameCounter / 6 % 2;
               canvas.drawRegion(icon.info, 0, icon.height / 2 * frame, icon.width, icon.height / 2, transform, x + shiftX, y + Fighter.groundY - 23 - offset, 33);
            }

            if(type == 3) {
               canvas.drawRegion(icon.info, 0, 0, icon.width, icon.height + offset, transform, x, y + Fighter.groundY, 33);
            }

         }
      }
   }

   public final ObjectList getAltEntries(byte mode) {
      ObjectList entries;
      (entries = new ObjectList()).add(this.price != 0 || this.damage != 0?ActionScene.equipButton:ActionScene.useButton);
      return entries;
   }
}
