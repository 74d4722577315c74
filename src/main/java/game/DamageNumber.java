/*
 * Draws a cooldown overlay: an image frame picked from the share of time left, the remaining
 * seconds as text, and a short flash once time runs out. Entries are kept per id in
 * Player.drawTimer and reused through getPooled.
 */
package game;

import com.dorverio.onepiece2.Canvas2;
import com.dorverio.onepiece2.Fonts;

public final class DamageNumber {
	
	/**
	 * Time left, shown as seconds after dividing by 1000; values from 0 down to -149 draw the
	 * flash.
	 */
	public int remaining;
	public int duration;
	public long timestamp;
	
	public DamageNumber() {
		remaining = 0;
	}
	
	public final void draw(Canvas2 g, int x, int y, int sizePx) {
		
		TiledImage image = PanelSkin.cooldownLarge;
		
		// Size is capped at 32 px, and 24 px or less uses the small image.
		if (sizePx > 32)
			sizePx = 32;
		
		if(sizePx <= 24)
			image = PanelSkin.cooldownSmall;
		
		if (duration <= 0)
			return;
		
		if (remaining > 0)	{
			int frame;
			
			// frame = 4 - remaining / (duration / 5): with duration 10000 and remaining 7000 it is
			// 4 - 3 = 1; a full 10000 gives -1, which is not drawn.
			if((frame = 4 - remaining / (duration / 5)) >= 0 && frame <= 5)
				g.drawRegion(image.image, image.frameWidth / 2 - sizePx / 2, 
						image.frameWidth / 2 - sizePx / 2 
						+ frame * image.frameHeight, sizePx, sizePx, 0, x, y, 0);
			
			int seconds = remaining / 1000;
			String txt;
			
			// Under one second a single decimal is shown, so 450 is drawn as "0.4".
			if (seconds == 0)
				txt = new StringBuffer("0.").append(remaining % 1000 / 100).toString();
			else
				txt = new StringBuffer().append(seconds).toString();
			
			Fonts.normal.drawString(g,
					txt, x + sizePx / 2, y + sizePx / 2 - 5, 2);
		}	else if(remaining > -150)	{
			
			// The flash is drawn while remaining is between -149 and 0.
			g.setColor(0xFFEEEECC);
			g.fillRoundRect(x + 1, y + 1, sizePx - 2, sizePx - 2, 4, 4);
		}
	}
	
	public final boolean isExpired() {
		if (remaining > 0)
			return false;
		return true;
	}
	
	/**
	 * Returns the entry for id from Player.drawTimer, creating one on first use. A new entry
	 * starts at -150 and duration 0, so it is expired and not drawn.
	 */
	public static DamageNumber getPooled(int id) {
		
		// Keys are the id written as a decimal string.
		DamageNumber set = (DamageNumber)Player.drawTimer
				.get(new StringBuffer().append(id).toString());
		
		if (set == null) {
			set = new DamageNumber();
			set.remaining = -150;
			set.duration = 0;
			set.timestamp = GameState.lastFrameTime;
			Player.drawTimer
					.put(new StringBuffer().append(id).toString(), set);
		}
		
		return set;
	}
}
