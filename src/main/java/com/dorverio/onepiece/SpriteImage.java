/*
 * Loads images from the archive or from bytes and measures their size in units of
 * Graphics2.tileSize. cellWidth and cellHeight stay 0 until computeSize is called.
 */
package com.dorverio.onepiece;

import javax.microedition.lcdui.Image;

public final class SpriteImage {
   public Image image;
   public int cellWidth;
   public int cellHeight;

   public final void computeSize() {
      if(this.image != null) {
         this.cellWidth = getCellWidth(this.image);
         this.cellHeight = getCellHeight(this.image);
      }

   }

   public static SpriteImage loadFromResource(String name) {
      SpriteImage sprite = new SpriteImage();

      try {
         // With tileSize 2 and name "a.png" the path is "/x2a.png". On failure the method returns
         // null.
         sprite.image = Image.createImage((new StringBuffer("/x")).append(Graphics2.tileSize).append(name).toString());
      } catch (Exception ex) {
         (new StringBuffer("img load error=")).append(name).toString();
         ex.printStackTrace();
      }

      return sprite.image == null?null:sprite;
   }

   public static SpriteImage loadFromPath(String path) {
      SpriteImage sprite = new SpriteImage();

      try {
         sprite.image = Image.createImage(path);
      } catch (Exception ex) {}

      return sprite.image == null?null:sprite;
   }

   public static SpriteImage createFromBytes(byte[] data) {
      SpriteImage sprite;
      (sprite = new SpriteImage()).image = Image.createImage(data, 0, data.length);
      return sprite;
   }

   /**
    * Integer division truncates: a 50-pixel-wide image gives 25 with tileSize 2 and 16 with
    * tileSize 3.
    */
   public static int getCellWidth(Image image) {
      return image.getWidth() / Graphics2.tileSize;
   }

   public static int getCellHeight(Image image) {
      return image.getHeight() / Graphics2.tileSize;
   }
}
