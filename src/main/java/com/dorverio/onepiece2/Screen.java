/*
 * Full-screen MIDP canvas that also serves as its own frame loop: run repeatedly calls the
 * subclass tick, requests a repaint and waits for it, then sleeps to pace frames. The constructor
 * sets Canvas2.scale to 1 and stores logical and half screen sizes in shared statics. Pointer
 * callbacks are divided by that scale before reaching the subclass hooks. clears zeroes the sizes
 * and ends the loop.
 */
package com.dorverio.onepiece2;

import game.Static;

import javax.microedition.lcdui.Canvas;

public abstract class Screen extends Canvas implements Runnable {
	
	public static int logicalWidth;
	public static int logicalHeight;
	public static int halfWidth;
	public static int halfHeight;
	
	static {
		Static.regClass(41);
		cinitclone();
	}
	
	public Screen() {
		setFullScreenMode(true);
		int width = getWidth();
		int height = getHeight();
		Canvas2.scale = 1;
		// Logical size, rounded up to whole scaled pixels
		logicalWidth = (width + Canvas2.scale - 1) / Canvas2.scale;
		// With height 241 and scale 2 this gives (241 + 1) / 2 = 121.
		logicalHeight = (height + Canvas2.scale - 1) / Canvas2.scale;
		// Halves truncate, so a logical width of 121 gives 60.
		halfWidth = logicalWidth / 2;
		halfHeight = logicalHeight / 2;
	}
	
	protected final void pointerDragged(int x, int y) {
		onPointerDragged(x / Canvas2.scale, y / Canvas2.scale);
	}

	protected final void pointerPressed(int x, int y) {
		onPointerPressed(x / Canvas2.scale, y / Canvas2.scale);
	}

	protected final void pointerReleased(int x, int y) {
		onPointerReleased(x / Canvas2.scale, y / Canvas2.scale);
	}

	protected abstract void onPointerDragged(int x, int y);

	protected abstract void onPointerPressed(int x, int y);

	protected abstract void onPointerReleased(int x, int y);

	protected abstract void tick();
	
	public static int currentSeconds() {
		return (int) (System.currentTimeMillis() / 1000);
	}
	
	/**
	 * Static, so clears stops the loop of any instance after its current frame.
	 */
	private static boolean running;
	
	public void run() {
		running = true;
		while (running) {
			long elapsedTime = System.currentTimeMillis();
			tick();
			repaint();
			// Blocks until the pending paint finishes, so the next tick never overlaps drawing.
			serviceRepaints();
			elapsedTime = System.currentTimeMillis() - elapsedTime;
			try {
				// Pads each frame to 10 ms; slower frames still yield for 1 ms.
				if (elapsedTime < 10L) {
					Thread.sleep(10L - elapsedTime);
				} else {
					Thread.sleep(1L);
				}
			} catch (InterruptedException ex) {
			}
		}
	}
	
	public static void cinitclone() {
	}
	
	public static void clears() {
		logicalWidth = 0;
		logicalHeight = 0;
		halfWidth = 0;
		halfHeight = 0;
		running = false;
	}
	
}
