/*
 * Draws numbers from sprite sheets, using the digit itself as the frame index, frame 11 for a
 * minus sign and frame 10 for a group separator. fontFor maps a font id to its sheet and loadFont
 * creates it; a draw call that finds its sheet missing only loads it and returns, so the number
 * appears from the next call on. clears() drops every sheet, so the next draw reloads it.
 */
package app.game;

import com.dorverio.onepiece3.Canvas2;
import app.game.com.dorverio.onepiece.Image;

public final class DigitRenderer {
	private static SpriteImage fontSmall;
	private static SpriteImage fontMedium;
	private static SpriteImage fontLarge;
	private static SpriteImage slashGlyph;
	private static SpriteImage fontWide;
	private static SpriteImage fontBold;
	private static SpriteImage counterIcon;

	static {
		Static.regClass(45);
		cinitclone();
	}

	// =========================================================================
	// Public API
	// =========================================================================

	public static void drawDigits(Canvas2 g, int value, int x, int y, int fontId) {
		SpriteImage font = fontFor(fontId);
		if (font == null) {
			loadFont(fontId);
			return;
		}

		// Digits come from the absolute value; the sign is drawn separately.
		int absValue = GameMath.abs(value);

		byte digits = digitCount(absValue);
		int anchorX = 0;
		int digitW = 8;
		// Font 16 uses 12-pixel digits and shifts the number 16 pixels right to leave room for the
		// animated glyph on its left.
		if (fontId == 16) {
			anchorX += 16;
			digitW = 12;
		}

		int i = 10;
		// For 472 in font 13, cx starts at (3 - 1) * 4 = 8, so 2, 7 and 4 are drawn at x + 8, x
		// and x - 8.
		int cx = anchorX + (digits - 1) * (digitW / 2); // rightmost digit; the number is centred on x

		if (value < 0)
			cx += 5;

		for (int d = 0; d < digits; d++) {
			// i runs 10, 100, 1000, so 472 % 10 / 1 = 2, 472 % 100 / 10 = 7 and 472 % 1000 / 100 =
			// 4, giving digits right to left.
			byte digitVal = (byte) (absValue % i / (i / 10));
			i *= 10;
			byte digitWidth = 0;
			byte digitHeight = 3;
			font.drawGridFrame(digitVal, x + cx, y, digitWidth, digitHeight, g);
			cx -= digitW;
		}

		// The minus sign goes 2 pixels left of where another digit would be.
		if (value < 0)
			font.drawGridFrame(11, x + cx - 2, y, (byte) 0, (byte) 3, g);

		if (fontId == 16) {
			cx -= 10;
			if (slashGlyph == null) {
				loadFont(fontId);
				return;
			}

			// The glyph advances one frame every 3 ticks of GameCanvas.frameCounter and loops over
			// its frames.
			int animFrame = GameCanvas.frameCounter / 3 % slashGlyph.frameCount;
			byte width = 0;
			byte height = 3;
			slashGlyph.drawFrame(animFrame, x + cx, y, width, height, g);
		}
	}

	public static void drawCounter(Canvas2 g, int value, int x, int y) {
		SpriteImage font = fontFor(18);
		if (font == null) {
			loadFont(18);
			return;
		}

		value = GameMath.abs(value);
		byte digits = digitCount(value);
		int i = 10;
		int cx = 0;
		// For 1234567 (7 digits) cx starts at 6 * 4 + 6 / 3 * 3 = 30; digits go left 8 pixels
		// apart, with an extra 3 pixels and frame 10 after the 3rd and 6th digits.
		cx += (digits - 1 << 2) + (digits - 1) / 3 * 3;
		// leaves room for the separators between groups of 3 digits

		for (int d = 0; d < digits; d++) {
			byte digitVal = (byte) (value % i / (i / 10));
			i *= 10;
			byte digitWidth = 0;
			byte digitHeight = 3;
			font.drawGridFrame(digitVal, x + cx, y, digitWidth, digitHeight, g);

			// insert thousands separator icon after every group of 3 digits
			if (d % 3 == 2 && d < digits - 1) {
				cx -= 3;
				byte sepWidth = 0;
				byte sepHeight = 3;
				font.drawGridFrame(10, x + cx, y, sepWidth, sepHeight, g);
			}
			cx -= 8;
		}
	}

	public static void drawIcon(Canvas2 g, int x, int y, int iconType) {
		// Only icon type 17 has a sprite; other types draw nothing.
		switch (iconType) {
		case 17:
			if (fontWide == null) {
				loadFont(iconType);
				return;
			}
			fontWide.drawGridFrame(0, x, y, (byte) 0, (byte) 3, g);
			break;
		}
	}

	// =========================================================================
	// Internal helpers
	// =========================================================================

	private static SpriteImage fontFor(int id) {
		if (id == 13)
			return fontSmall;
		if (id == 14)
			return fontMedium;
		if (id == 15)
			return fontLarge;
		if (id == 16)
			return fontBold;
		if (id == 18)
			return counterIcon;
		return null;
	}

	/**
	 * Values of 100000000 and above count as 9 digits.
	 */
	private static byte digitCount(int value) {
		if (value < 10)
			return 1;
		if (value < 100)
			return 2;
		if (value < 1000)
			return 3;
		if (value < 10000)
			return 4;
		if (value < 100000)
			return 5;
		if (value < 1000000)
			return 6;
		if (value < 10000000)
			return 7;
		if (value < 100000000)
			return 8;
		return 9;
	}

	private static void loadFont(int id) {
		if (id == 13)
			fontSmall = new SpriteImage(237, 12, 12, 5);
		if (id == 14)
			fontMedium = new SpriteImage(235, 12, 12, 5);
		if (id == 15)
			fontLarge = new SpriteImage(236, 12, 12, 5);
		if (id == 17)
			fontWide = new SpriteImage(232, 47, 14);
		// Font 16 also loads the animated glyph that drawDigits puts beside it.
		if (id == 16) {
			fontBold = new SpriteImage(231, 16, 16, 5);
			slashGlyph = new SpriteImage(233, 32, 14);
		}
		if (id == 18)
			counterIcon = new SpriteImage(Image.loadScaled("/interface/numwanted.png"), 7, 11, 5);
	}

	public static void cinitclone() {
	}

	public static void clears() {
		fontSmall = null;
		fontMedium = null;
		fontLarge = null;
		slashGlyph = null;
		fontWide = null;
		fontBold = null;
		counterIcon = null;
	}
}
