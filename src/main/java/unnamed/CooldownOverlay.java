package unnamed;

import com.dorverio.onepiece.Graphics2;
import com.dorverio.onepiece.TextStyle;

public final class CooldownOverlay {

	public long startTime;
	public int lifeTicks = 0;
	public int maxLife;

	/**
	 * Render the popup icon and delay count when active.
	 *
	 * @param g render target
	 * @param x x coordinate
	 * @param y y coordinate
	 */
	public final void draw(Graphics2 g, int x, int y, int s) {
		FrameImage f = GameHud.sprite17;
		int sz = s;
		if (sz > 32) sz = 32;
		if (s <= 24) {
			f = GameHud.sprite18;
		}
		int v = 0;
		if (maxLife > 0) {
			if (lifeTicks > 0) {			
				// With maxLife 1000, the frame steps every 200 ticks. lifeTicks 700 gives 3, so v
				// is 1. A full 1000 gives -1, and no icon is drawn.
				v = 4 - lifeTicks/(maxLife/5);
				if (v >= 0 && v <= 5) {
					g.drawImage(f.image, f.frameWidth/2 - (sz/2), f.frameWidth/2 - (sz/2) + v * f.frameHeight, sz, sz, 0, x, y, 0);
				}
				int time = lifeTicks/1000;
				String text;
				if (time == 0) {
					// For example, 450 ticks shows "0.4".
					text = "0." + (lifeTicks%1000)/100;
				}
				else {
					text = "" + time;
				}
				TextStyle.SmallTextRenderer.drawText(g, text, x + sz/2, y + sz/2 - 5, 2);
			}
			else if (lifeTicks > -150) {
				g.setColor(0xFFEEEECC);
				g.fillRoundRect(x + 1, y + 1, sz - 2, sz - 2, 4, 4);
			}
		}
	}

	/**
	 * Check if the popup delay has expired.
	 *
	 * @return true when no delay remains
	 */
	public final boolean isDone() {
		if (lifeTicks > 0) return false;
		return true;
	}

	public static CooldownOverlay getOrCreate(int id) {
		CooldownOverlay popup;
		if ((popup = (CooldownOverlay) Player.statusMap.get(id + "")) == null) {
			popup = new CooldownOverlay();
			// A new entry starts at -150, which draws nothing and reports done.
			popup.lifeTicks = -150;
			popup.maxLife = 0;
			popup.startTime = PirateWarCanvas.frameTime;
			Player.statusMap.put(id + "", popup);
		}
		return popup;
	}

}
