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
    // Defaults to 1 so divisions by scale are valid before any GameConfig is built.
    Graphics2.scale = 1;
  }
  
  public final void drawImage(EntityDef paramEntityDef, int paramInt1, int paramInt2, int paramInt3) { graphics.drawImage(paramEntityDef.image, paramInt1, paramInt2, paramInt3); }


  
  public final void drawLine(int paramInt1, int paramInt2, int paramInt3, int paramInt4) { graphics.drawLine(paramInt1, paramInt2, paramInt3, paramInt4); }


  
  public final void drawRect(int paramInt1, int paramInt2, int paramInt3, int paramInt4) { graphics.drawRect(paramInt1, paramInt2, paramInt3, paramInt4); }


  
  public final void drawRegion(EntityDef paramEntityDef, int paramInt1, int paramInt2, int paramInt3, int paramInt4, int paramInt5, int paramInt6, int paramInt7, int paramInt8) { graphics.drawRegion(paramEntityDef.image, paramInt1, paramInt2, paramInt3, paramInt4, paramInt5, paramInt6, paramInt7, paramInt8); }

  
  /**
   * The anchor argument is ignored; text is always drawn with anchor 2.
   */
  public final void drawText(String paramString, int paramInt1, int paramInt2, int paramInt3) { graphics.drawString(paramString, paramInt1, paramInt2, paramInt3); }



  
  public final void fillRect(int paramInt1, int paramInt2, int paramInt3, int paramInt4) { graphics.fillRect(paramInt1, paramInt2, paramInt3, paramInt4); }


  
  /**
   * The arc width and height arguments are ignored; corners are always drawn with 4 by 4 arcs.
   */
  public final void fillRoundRect(int paramInt1, int paramInt2, int paramInt3, int paramInt4, int paramInt5, int paramInt6) { graphics.fillRoundRect(paramInt1, paramInt2, paramInt3, paramInt4, 4, 4); }


  
  /**
   * Returns the translation in logical units; this divides by scale, so scale must not be 0, as it
   * is after clears().
   */
  public final int getOffsetX() { return graphics.getTranslateX() / scale; }

  
  public final int getOffsetY() { return graphics.getTranslateY() / scale; }

  
  public final void setClip(int paramInt1, int paramInt2, int paramInt3, int paramInt4) { graphics.setClip(paramInt1, paramInt2, paramInt3, paramInt4); }


  
  public final void setColor(int paramInt) { graphics.setColor(paramInt); }

  
  public final void translate(int paramInt1, int paramInt2) { graphics.translate(paramInt1, paramInt2); }
  
  
  public static void clears()
  {
    // After this, getOffsetX, getOffsetY and the pointer handlers in GameConfig divide by zero
    // until scale is set again.
    Graphics2.scale = 0;
  }
  
}
