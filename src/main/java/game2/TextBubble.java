/*
 * Holds one labelled entry with a level, count, code and kind, and precomputes width as how far
 * the detail text overruns the room left after a 130-pixel column. The state bytes are set when
 * the class loads and zeroed by clears.
 */
package game2;

import com.dorverio.onepiece4.GameConfig;
import game2.com.dorverio.onepiece.font.BodyFont;

public final class TextBubble {
	public int count;
	public int level;
	public int width;
	public short code;
	public byte kind;
	public String label;
	public String detail;
	public static byte stateNone;
	public static byte stateIdle;
	public static byte stateActive;
	public static byte stateDone;
	static {
		Static.regClass(3);
		cinitclone();
	}
	public static void cinitclone() {
		stateNone = -1;
		stateIdle = 0;
		stateActive = 1;
		stateDone = 2;
	}
	public TextBubble() {
		kind = -1;
	}
	
	public TextBubble(String label, String detail, int level, int count, short code, byte kind) {
		this.kind = -1;
		this.label = label;
		this.detail = detail;
		this.count = count;
		this.level = level;
		this.code = code;
		this.kind = kind;
		int maxWidth = 260;
		if (maxWidth > GameConfig.screenWidth) {
			maxWidth = GameConfig.screenWidth;
		}
		// A 240-pixel screen leaves 110 pixels. A 150-pixel detail then gives 40, padded to 70,
		// while text that fits leaves zero or a negative width.
		maxWidth -= 130;
		width = BodyFont.stringWidth(detail) - maxWidth;
		if (width > 0) {
			width += 30;
		}
	}
	
	public static void clears() {
		stateNone = 0;
		stateIdle = 0;
		stateActive = 0;
		stateDone = 0;
	}
}
