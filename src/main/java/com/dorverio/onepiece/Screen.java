/*
 * Full-screen canvas base that works out the scaled screen size once in its constructor. It
 * converts touch coordinates to scaled units before passing them to subclass handlers, and runs a
 * frame loop when used as a Runnable. Each frame calls update, then repaint, then serviceRepaints,
 * so painting finishes before the next update. The dimensions and the running flag are static, so
 * every instance shares them, and clears resets them.
 */
package com.dorverio.onepiece;

import lib.Canvas;

import unnamed.Static;

public abstract class Screen extends Canvas implements Runnable
{
	public static int scaledWidth;

	public static int scaledHeight;

	public static int halfWidth;

	public static int halfHeight;

	private static boolean running;

	static {
		Static.regClass( 41 );
		cinitclone();
	}

	public Screen()
	{
		setFullScreenMode( true );
		
		// find our screen body
		int width = super.getWidth();
		int height = super.getHeight();

		Graphics2.scale = 1;
		
		// determine the scale-down divisions
		scaledWidth = ( width + Graphics2.scale - 1 ) / Graphics2.scale;
		scaledHeight = ( height + Graphics2.scale - 1 ) / Graphics2.scale;

		halfWidth = scaledWidth / 2;
		halfHeight = scaledHeight / 2;
	}

	// touch intermediates
	protected final void pointerDragged( final int x, final int y )
	{
		// Pointer coordinates are divided by the same scale, so handlers receive units that match
		// scaledWidth and scaledHeight.
		this.handleDrag( x / Graphics2.scale, y / Graphics2.scale );
	}

	protected final void pointerPressed( final int x, final int y )
	{
		this.handlePress( x / Graphics2.scale, y / Graphics2.scale );
	}

	protected final void pointerReleased( final int x, final int y )
	{
		this.handleRelease( x / Graphics2.scale, y / Graphics2.scale );
	}

	// touch interfaces
	protected abstract void handleDrag( final int x, final int y );

	protected abstract void handlePress( final int x, final int y );

	protected abstract void handleRelease( final int x, final int y );

	protected abstract void update();

	public static int currentTimeSeconds()
	{
		return ( int ) ( System.currentTimeMillis() / 1000L );
	}

	public void run()
	{
		running = true;

		// Loops until running becomes false, which clears does. The flag is checked only once per
		// frame.
		for ( ; running == true; )
		{
			final long currentMarker = System.currentTimeMillis();

			this.update();
			this.repaint();
			this.serviceRepaints();

			final long drawPulse = System.currentTimeMillis() - currentMarker;

			try
			{
				// In the usual case, where the elapsed time is not negative, the thread sleeps 1
				// ms, giving other threads a turn between frames.
				if ( drawPulse < 0 )
				{
					Thread.sleep( 0 - drawPulse );
				}
				else
				{
					Thread.sleep( 1 );
				}
			}
			catch ( final InterruptedException interruptedException )
			{
			}
		}
	}

	public static void cinitclone()
	{
	}

	// resets static state
	public static void clears()
	{
		scaledWidth = 0;
		scaledHeight = 0;
		halfWidth = 0;
		halfHeight = 0;
		running = false;
	}
}
