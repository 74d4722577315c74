/*
 * An abstract full-screen canvas that also runs the frame loop. The constructor measures the
 * display, converts it to logical size using Canvas2.scale, and stores the size and half-size
 * statically. run repeats the subclass update, a repaint and a wait for painting, then sleeps to
 * pace frames. Pointer events are divided by the scale before they reach the abstract hooks.
 * clears zeroes the sizes and stops the loop after its current frame.
 */
package com.dorverio.onepiece3;

import app.game.Static;

import javax.microedition.lcdui.Canvas;

public abstract class Screen extends Canvas implements Runnable {
	
	public static int screenWidth;
	public static int screenHeight;
	public static int halfWidth;
	public static int halfHeight;
		
	/**
	 * Static, so it is shared by every Screen; clears sets it false to end run's loop.
	 */
	private static boolean running;

	static {
		Static.regClass(41);
		cinitclone();
	}
	
	public Screen() {
		setFullScreenMode(true);
		int screenW = super.getWidth();
        int screenH = super.getHeight();

        // Logical size, rounded up to whole scaled pixels
        Canvas2.scale = 1;
        // Ceiling division: a width of 241 at scale 2 gives (241 + 1) / 2 = 121.
        screenW = (screenW + Canvas2.scale - 1) / Canvas2.scale;
        screenH = (screenH + Canvas2.scale - 1) / Canvas2.scale;
		
        screenWidth = screenW;
        screenHeight = screenH;
		halfWidth = screenWidth / 2;
		halfHeight = screenHeight / 2;
		
	}
	protected abstract void update();
	
	protected abstract void onPointerDrag(int x, int y);
	protected abstract void onPointerPress(int x, int y);
	protected abstract void onPointerRelease(int x, int y);
	
	/**
	 * At scale 2, a drag at (100, 50) reaches onPointerDrag as (50, 25).
	 */
	protected final void pointerDragged(int x, int y) {
		onPointerDrag(x / Canvas2.scale, y / Canvas2.scale);
	}
	protected final void pointerPressed(int x, int y) {
		onPointerPress(x / Canvas2.scale, y / Canvas2.scale);
	}
	protected final void pointerReleased(int x, int y) {
		onPointerRelease(x / Canvas2.scale, y / Canvas2.scale);
	}
	public static int currentTimeSeconds() {
		return (int) (System.currentTimeMillis() / 1000);
	}
	public void run() {
		running = true;
		while (running) {
			long startTime =  System.currentTimeMillis();
			update();
			repaint();
			// Blocks until paint completes, so the next update never overlaps drawing.
			serviceRepaints();
			long bfTime = System.currentTimeMillis() - startTime;
			try {
				// Pads each frame to about 10 ms: a 4 ms frame sleeps 6 ms, and a 12 ms frame
				// still sleeps 1 ms to yield.
				if (bfTime < 10L) {
					Thread.sleep(10L - bfTime);
				} else {
					Thread.sleep(1);
				}
			} catch(InterruptedException e) {
			}
		}
	}
	public static void cinitclone() {
	}
	public static void clears()
    {
        Screen.screenWidth = halfWidth = 0;
        Screen.screenHeight = halfHeight = 0;
        running = false;
    }
}
