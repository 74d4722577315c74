/*
 * Holds one catalog entry's text, price, level requirement, icon and category, and precomputes how
 * far its description overflows the text area.
 */
package app.game;

import com.dorverio.onepiece3.FontLoader;
import com.dorverio.onepiece3.Screen;

public final class ItemEntry {

	static {
		Static.regClass(3);
		cinitclone();
	}

	public static void cinitclone() {
		STATE_NONE = -1;
		STATE_IDLE = 0;
		STATE_ACTIVE = 1;
		STATE_DONE = 2;
	}

	public static void clears() {
		STATE_NONE = 0;
		STATE_IDLE = 0;
		STATE_ACTIVE = 0;
		STATE_DONE = 0;
	}
	
	public String description;
	public String name;
	public int price;
	public int requiredLevel;
	public short iconId;
	public int overflow;
	public byte category = -1;
	public static byte STATE_NONE;
	public static byte STATE_IDLE;
	public static byte STATE_ACTIVE;
	public static byte STATE_DONE;

	public ItemEntry() {
	}
	
	/**
	 * overflow is the description's pixel width minus (min(260, screen width) - 130), plus 30 when
	 * positive: on a 240-wide screen the area is 110, so a 150-pixel description gives 70; zero or
	 * less means it fits.
	 */
	public ItemEntry(String eName, String eDescription, int eRequiredLevel, int ePrice, short eIcon, byte eCategory) {
		name = eName;
		description = eDescription;
		price = ePrice;
		requiredLevel = eRequiredLevel;
		iconId = eIcon;
		category = eCategory;
		int width = 260;
		if (width > Screen.screenWidth) {
			width = Screen.screenWidth;
		}
		width -= 130;
		int difference = FontLoader.bodyFont.stringWidth(description) - width;
		overflow = difference;
		if (overflow > 0) {
			overflow += 30;
		}
	}
}
