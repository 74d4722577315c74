/*
 * Wraps a MIDP Graphics object so game code can draw SpriteImage values and read the translation
 * in logical units. Every call delegates straight to the graphics field, which must be assigned
 * before the first draw. The shared scale factor starts at 1 in cinitclone, and GameConfig divides
 * screen size and pointer coordinates by it.
 */
package com.dorverio.onepiece4;

import game2.Static;

import javax.microedition.lcdui.Graphics;

public final class Graphics2
{
  public Graphics graphics;
  public static int scale;

  static {
    Static.regClass(42);
    cinitclone();
  }

  public static void cinitclone()
  {
    Graphics2.scale = 1;
  }
  
  /**
   * Unwraps the SpriteImage to its underlying image, and anchor takes the standard Graphics anchor
   * flags.
   */
  public final void drawImage(SpriteImage image, int x, int y, int anchor) { graphics.drawImage(image.image, x, y, anchor); }


  
  public final void drawLine(int x1, int y1, int x2, int y2) { graphics.drawLine(x1, y1, x2, y2); }


  
  public final void drawRect(int x, int y, int width, int height) { graphics.drawRect(x, y, width, height); }


  
  public final void drawRegion(SpriteImage image, int xSrc, int ySrc, int width, int height, int transform, int xDest, int yDest, int anchor) { graphics.drawRegion(image.image, xSrc, ySrc, width, height, transform, xDest, yDest, anchor); }

  
  public final void drawText(String text, int x, int y, int anchor) { graphics.drawString(text, x, y, anchor); }



  
  public final void fillRect(int x, int y, int width, int height) { graphics.fillRect(x, y, width, height); }


  
  public final void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) { graphics.fillRoundRect(x, y, width, height, 4, 4); }


  
  /**
   * Converts the device translation to logical units. After clears sets scale to 0, this and
   * getOffsetY throw ArithmeticException until cinitclone sets it back to 1.
   */
  public final int getOffsetX() { return graphics.getTranslateX() / scale; }

  
  public final int getOffsetY() { return graphics.getTranslateY() / scale; }

  
  public final void setClip(int x, int y, int width, int height) { graphics.setClip(x, y, width, height); }


  
  public final void setColor(int color) { graphics.setColor(color); }

  
  public final void translate(int x, int y) { graphics.translate(x, y); }
  
  
  public static void clears()
  {
    Graphics2.scale = 0;
  }
  
}
