/*
 * Sets up a full-screen canvas, stores its size in logical pixels and its centre point in shared
 * static fields, and drives the game. Logical pixels are device pixels divided by Graphics2.scale,
 * rounded up. run loops through the subclass's update, then repaints and waits for painting to
 * finish. Pointer events arrive in device pixels and are divided by the scale before they reach
 * the subclass handlers. clears zeroes the shared state and ends the loop after the current frame.
 */
package com.dorverio.onepiece4;

import game2.Static;

import lib.Canvas;

public abstract class GameConfig extends Canvas implements Runnable
{
  public static int screenWidth;
  public static int screenHeight;
  public static int centerX;
  public static int centerY;
  private static boolean running;

  static {
    Static.regClass(41);
    cinitclone();
  }

  public GameConfig() {
    setFullScreenMode(true);
    int width = getWidth();
    int height = getHeight();
    Graphics2.scale = 1;
    // Ceiling division: with scale 1 the size is unchanged, while with scale 2 a 241-pixel width
    // gives (241+1)/2 = 121.
    screenWidth = (width + Graphics2.scale - 1) / Graphics2.scale;
    screenHeight = (height + Graphics2.scale - 1) / Graphics2.scale;
    centerX = screenWidth / 2;
    centerY = screenHeight / 2;
  }
  
  protected final void pointerDragged(int x, int y) { onDrag(x / Graphics2.scale, y / Graphics2.scale); }

  
  protected final void pointerPressed(int x, int y) { onPress(x / Graphics2.scale, y / Graphics2.scale); }

  
  protected final void pointerReleased(int x, int y) { onRelease(x / Graphics2.scale, y / Graphics2.scale); }

  
  protected abstract void onDrag(int x, int y);
  
  protected abstract void onPress(int x, int y);
  
  protected abstract void onRelease(int x, int y);
  
  protected abstract void update();

  
  public static int currentTimeSeconds() {
    return (int)(System.currentTimeMillis() / 1000L);
  }
  
  public void run() {
    running = true;
    while (running) {
      long startTime = System.currentTimeMillis();
      update();
      repaint();
      serviceRepaints();
      long elapsedTime = System.currentTimeMillis() - startTime;
      try {
        // Pads each frame to at least 10 ms: a 4 ms frame sleeps 6 ms, and a slower frame still
        // sleeps 1 ms.
        if (elapsedTime < 10L) {
          Thread.sleep(10L - elapsedTime); continue;
        } 
        Thread.sleep(1L);
      }
      catch (InterruptedException interruptedException) {}
    } 
  }
  
  
  public static void cinitclone() {}
  
  public static void clears()
  {
    GameConfig.screenWidth = 0;
    GameConfig.screenHeight = 0;
    GameConfig.centerX = 0;
    GameConfig.centerY = 0;

    GameConfig.running = false;
  }
  
}
