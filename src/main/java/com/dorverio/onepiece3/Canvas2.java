/*
 * Wraps a MIDP Graphics held in the public field graphics and forwards drawing, clipping, color
 * and translation calls to it, taking images from an EntityDef. The shared static scale is set to
 * 1 at class load through cinitclone and zeroed by clears. It divides the translation reported by
 * getOriginX and getOriginY, and Screen divides pointer coordinates by it. graphics must be
 * assigned before any drawing method is called.
 */
package com.dorverio.onepiece3;

import app.game.Static;

import javax.microedition.lcdui.Graphics;

public final class Canvas2 {
	
	/**
	 * Every method dereferences this, so it must hold the current frame's Graphics before drawing
	 * starts.
	 */
	public Graphics graphics;
	
	/**
	 * Screen's constructor also sets this to 1 before computing the logical screen size.
	 */
	public static int scale;
	
	static {
		Static.regClass(42);
		cinitclone();
	}

	public static void cinitclone() {
		scale = 1;
	}
	public final void drawImage(EntityDef entityDef, int x, int y, int anchor) {
			    graphics.drawImage(entityDef.image, x, y, anchor);
	}
	public final void drawLine(int x1, int y1, int x2, int y2) {
		graphics.drawLine(x1,y1,x2,y2);
	}
	public final void drawRect(int x, int y, int width, int height) {
		graphics.drawRect(x,y,width,height);
	}
	
	public final void drawRegion(EntityDef entityDef, int x_src, int y_src, int width, int height, int transform, int x_dest, int y_dest, int anchor) {
		graphics.drawRegion(entityDef.image, x_src, y_src, width, height, transform, x_dest, y_dest, anchor);
	}

	public final void drawText(String content, int x, int y, int anchor) {
		graphics.drawString(content, x, y, anchor);
	}
	
	public final void fillRect(int x, int y, int width, int height) {
		graphics.fillRect(x,y,width,height);
	}
	
	public final void fillRoundRect(int x, int y, int width, int height, int arcW, int arcH) {
		graphics.fillRoundRect(x, y, width, height, 4, 4);
	}
	
	/**
	 * Converts the current translation to logical units; with scale 2, a translate of 40 reports
	 * 20.
	 */
	public final int getOriginX() {
		return graphics.getTranslateX() / scale;
	}

	/**
	 * Get origin Y
	 *
	 * @return origin Y
	 */
	public final int getOriginY() {
		return graphics.getTranslateY() / scale;
	}
	
	public final void setClip(int x, int y, int width, int height) {
		graphics.setClip(x,y,width,height);
	}
	
	public final void setColor(int color) {
		graphics.setColor(color);
	}

	public final void translate(int x, int y) {
		graphics.translate(x, y);
	};
	
	/**
	 * After this, scale stays 0 until cinitclone or a new Screen sets it again.
	 */
	public static void clears()
	{
		Canvas2.scale = 0;
	}
}
