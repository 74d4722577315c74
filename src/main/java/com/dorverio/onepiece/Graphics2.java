/*
 * Wraps a MIDP Graphics object so that drawing goes through one place. Each drawing method passes
 * its arguments straight to the wrapped graphics, while the offset getters divide the current
 * translation by the shared static scale. The graphics field must be assigned before any method is
 * called.
 */
package com.dorverio.onepiece;

import javax.microedition.lcdui.Graphics;

import unnamed.Static;

// encapsulated graphics object
public final class Graphics2
{
	/**
	 * Every forwarded call goes to this object. It is null until assigned, so callers must set it
	 * first.
	 */
	public Graphics graphics;

	/**
	 * Divisor shared with Screen for converting device coordinates into scaled ones. It is set to
	 * 1 at class initialization and again by the Screen constructor.
	 */
	public static int scale;

	static {
		Static.regClass( 42 );
		cinitclone();
	}

	public static void cinitclone()
	{
		Graphics2.scale = 1;
	}

	public final void drawImage( final SpriteImage spriteImage, final int x, final int y, final int anchor )
	{
		this.graphics.drawImage( spriteImage.image, x, y, anchor );
	}

	public final void drawLine( final int x1, final int y1, final int x2, final int y2 )
	{
		this.graphics.drawLine( x1, y1, x2, y2 );
	}

	public final void drawRect( final int x, final int y, final int width, final int height )
	{
		this.graphics.drawRect( x, y, width, height );
	}

	public final void drawImageRegion( final SpriteImage spriteImage, final int x, final int y, final int xTile,
									   final int yTile, final int width, final int height, final int transfrom,
									   final int anchor )
	{
		graphics.drawRegion( spriteImage.image, x, y, xTile, yTile, width, height, transfrom, anchor );
	}

	public final void drawText( final String text, final int x, final int y, final int anchor )
	{
		this.graphics.drawString( text, x, y, anchor );
	}

	public final void fillRect( final int x, final int y, final int width, final int height )
	{
		this.graphics.fillRect( x, y, width, height );
	}

	public final void fillRoundedBox( final int x, final int y, final int width, final int height, final int arcW,
									  final int arcH )
	{
		this.graphics.fillRoundRect( x, y, width, height, 4, 4 );
	}

	// canvas functionality
	public final int getOffsetX()
	{
		// Converts the device translation into scaled units. For example, translateX 10 with scale
		// 1 gives 10. Integer division truncates toward zero.
		return this.graphics.getTranslateX() / Graphics2.scale;
	}

	public final int getOffsetY()
	{
		return this.graphics.getTranslateY() / Graphics2.scale;
	}

	public final void setClipRect( final int x, final int y, final int width, final int height )
	{
		this.graphics.setClip( x, y, width, height );
	}

	public final void setDrawColor( final int color )
	{
		this.graphics.setColor( color );
	}

	/**
	 * Translations accumulate on the wrapped graphics, so the offset getters read back the sum of
	 * all shifts.
	 */
	public final void shiftOrigin( final int x, final int y )
	{
		this.graphics.translate( x, y );
	}

	// resets static state
	public static void clears()
	{
		Graphics2.scale = 0;
	}
}
