package com.dorverio.onepiece2;

import game.Static;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The game's text fonts: each is a device font in one colour. The anchor of drawString is 0 for
 * left, 1 for right and 2 for centred, always from the top of the text.
 */
public final class Fonts {

	public static Fonts normal;
	public static Fonts small;
	public static Fonts bold;
	public static Fonts title;
	public static Fonts yellow;
	public static Fonts red;
	public static Fonts green;
	public static Fonts blue;
	public static Fonts purple;
	public static Fonts orange;
	public static Fonts gray;
	public static Fonts black;

	private final Font font;
	private final int color;

	static {
		Static.regClass(37);
		cinitclone();
	}

	public static void cinitclone() {
		loadFonts();
	}

	/**
	 * The glyph images of the game's own fonts are not in the project, so every font is the
	 * device's font in the matching size, style and colour.
	 */
	public static void loadFonts() {
		normal = new Fonts(Font.SIZE_MEDIUM, Font.STYLE_PLAIN, 0xFFFFFF);
		small = new Fonts(Font.SIZE_SMALL, Font.STYLE_PLAIN, 0xFFFFFF);
		bold = new Fonts(Font.SIZE_MEDIUM, Font.STYLE_BOLD, 0xFFFFFF);
		title = new Fonts(Font.SIZE_MEDIUM, Font.STYLE_BOLD, 0xFFFF00);
		yellow = new Fonts(Font.SIZE_SMALL, Font.STYLE_PLAIN, 0xFFFF00);
		red = new Fonts(Font.SIZE_SMALL, Font.STYLE_PLAIN, 0xFF3030);
		green = new Fonts(Font.SIZE_SMALL, Font.STYLE_PLAIN, 0x30FF30);
		blue = new Fonts(Font.SIZE_SMALL, Font.STYLE_PLAIN, 0x30B0FF);
		purple = new Fonts(Font.SIZE_SMALL, Font.STYLE_PLAIN, 0xD060FF);
		orange = new Fonts(Font.SIZE_SMALL, Font.STYLE_PLAIN, 0xFF9020);
		gray = new Fonts(Font.SIZE_SMALL, Font.STYLE_PLAIN, 0x909090);
		black = new Fonts(Font.SIZE_SMALL, Font.STYLE_PLAIN, 0x000000);
	}

	public static void clears() {
		// Until loadFonts runs again, every font field is null.
		normal = small = bold = title = yellow = red = green = blue = purple = orange = gray = black = null;
	}

	private Fonts(int size, int style, int color) {
		// Font.getFont takes face, style, size, so the constructor's size-first arguments are
		// swapped here; every font uses the proportional face.
		this.font = Font.getFont(Font.FACE_PROPORTIONAL, style, size);
		this.color = color;
	}

	public final void drawString(Canvas2 canvas, String text, int x, int y, int anchor) {
		Graphics g = canvas.graphics;
		g.setFont(font);
		g.setColor(color);
		// Any anchor other than 1 or 2 draws from the left.
		g.drawString(text, x, y, Graphics.TOP | (anchor == 1 ? Graphics.RIGHT : anchor == 2 ? Graphics.HCENTER : Graphics.LEFT));
	}

	public final int stringWidth(String text) {
		return font.stringWidth(text);
	}

	/**
	 * Breaks the text into lines no wider than width, at spaces where it can and at every '\n'.
	 */
	public final String[] wrap(String text, int width) {
		Vector lines = new Vector();
		String[] paragraphs = split(text, "\n");
		for (int p = 0; p < paragraphs.length; p++) {
			String rest = paragraphs[p];
			while (font.stringWidth(rest) > width) {
				int end = rest.length() - 1;
				// end never drops below 1, so each cut line keeps at least one character and rest
				// always gets shorter, even when one character is wider than width.
				while (end > 1 && font.substringWidth(rest, 0, end) > width) {
					end--;
				}
				// A space at index 0 is not used, since it would give an empty line; the cut then
				// falls mid-word at end.
				int space = rest.lastIndexOf(' ', end);
				if (space > 0) {
					end = space;
				}
				lines.addElement(rest.substring(0, end));
				// When the cut was at a space, that space is dropped from the next line.
				rest = rest.substring(space > 0 ? end + 1 : end);
			}
			lines.addElement(rest);
		}
		String[] result = new String[lines.size()];
		lines.copyInto(result);
		return result;
	}

	/**
	 * The pieces of text between each separator, the empty ones included.
	 */
	public static String[] split(String text, String separator) {
		Vector pieces = new Vector();
		int start = 0;
		int end;
		// Example: "a,,b" split on "," gives "a", "", "b"; a text ending in the separator gives a
		// last empty piece.
		while ((end = text.indexOf(separator, start)) != -1) {
			pieces.addElement(text.substring(start, end));
			start = end + separator.length();
		}
		pieces.addElement(text.substring(start));
		String[] result = new String[pieces.size()];
		pieces.copyInto(result);
		return result;
	}
}
