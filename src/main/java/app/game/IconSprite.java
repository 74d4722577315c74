/*
 * A map trigger that draws one icon, looked up in ImageLoader.iconTable by its tileY. It draws the
 * icon at its position shifted by offsetX and jumpHeight, and skips any frame where the icon has
 * no image.
 */
package app.game;

import com.dorverio.onepiece3.Canvas2;

public final class IconSprite extends MapTrigger {

   public IconSprite(short id, short kind, int x, int y, int[][] data, byte flags) {
      super(id, kind, x, y, data, flags);
      this.renderState = 0;
   }

   public final void updateAndDraw(Canvas2 g) {
      ItemRef icon;
      if((icon = this.getImage()).info != null) {
         g.drawImage(icon.info, super.posX + super.offsetX, super.posY + super.jumpHeight, 0);
      }

   }

   public final ItemRef getImage() {
      return ImageLoader.getIcon(super.tileY, ImageLoader.iconTable, (short)0);
   }

}
