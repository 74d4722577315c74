/*
 * Wraps an MIDP Graphics so game code draws through one object: every drawing call is forwarded to
 * the public graphics field, which must be assigned before any draw. The static scale is shared
 * with Screen, which uses it to divide pointer coordinates, while here it divides translation
 * offsets back into logical units; the static initializer and cinitclone set it to 1, and clears
 * sets it to 0.
 */
package com.dorverio.onepiece2;

import game.Static;

import javax.microedition.lcdui.Graphics;

public final class Canvas2 {
	
	public Graphics graphics;
	
	/**
	 * Divisor for offsets here and for pointer coordinates in Screen, so it must be non-zero
	 * whenever those methods run.
	 */
	public static int scale;

	// The platform byte of the login packet.
	public static byte platformId;
	
	static {
		Static.regClass(42);
		cinitclone();
	}
	
	public static void cinitclone() {
		scale = 1;
	}
	
	public final void drawImage(GameImage img, int x, int y, int anchor) {
		graphics.drawImage(img.image, x, y, anchor);
	}

	public final void drawLine(int x1, int y1, int x2, int y2) {
		graphics.drawLine(x1, y1, x2, y2);
	}
	
	public final void drawRect(int x, int y, int width, int height) {
		graphics.drawRect(x, y, width, height);
	}

	public final void drawRegion(GameImage img, int x_src, int y_src, int width, int height, int transform, int x_dest, int y_dest, int anchor) {
		graphics.drawRegion(img.image, x_src, y_src, width, height, transform, x_dest, y_dest, anchor);
	}

	public final void drawRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
		graphics.drawRoundRect(x, y, width, height, arcWidth, arcHeight);
	}

	public final void drawText(String text, int x, int y, int anchor) {
		graphics.drawString(text, x, y, anchor);
	}

	public final void fillOval(int x, int y, int width, int height) {
		// A filled arc spanning 0 to 360 degrees covers the whole ellipse inside the given
		// bounding box.
		graphics.fillArc(x, y, width, height, 0, 360);
	}

	public final void fillRect(int x, int y, int width, int height) {
		graphics.fillRect(x, y, width, height);
	}

	public final void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
		graphics.fillRoundRect(x, y, width, height, 4, 4);
	}

	public final int getOffsetX() {
		// Integer division truncates: with a translation of 21 and scale 2 this returns 10.
		return graphics.getTranslateX() / scale;
	}

	public final int getOffsetY() {
		return graphics.getTranslateY() / scale;
	}

	public final void setClip(int x, int y, int width, int height) {
		graphics.setClip(x, y, width, height);
	}

	public final void setColor(int color) {
		graphics.setColor(color);
	}

	public final void translate(int x, int y) {
		graphics.translate(x, y);
	}
	
	public static void clears() {
		scale = 0;
	}
	
}
