package com.dorverio.onepiece2;

import game.GameState;
import game.Strings;
import game.Widget;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.TextBox;

/**
 * A one-line text field drawn on the game canvas: the login form's user and password, the chat
 * line and the server's forms. Keys of a full keyboard type into it directly; fire, or a tap on a
 * touch screen, opens the device's text box, whose OK and Cancel MenuCommandListener hands back.
 */
public final class TextField {

	/** True while a device text box is shown. */
	public static boolean inputOpen;
	/** Only one field has the focus at a time: a tap on another field takes it. */
	private static TextField focusedField;

	public int x, y, width, height;
	/** When false the field draws no box of its own, only its text. */
	public boolean enabled = true;
	/** The right soft key shown while the field has the focus; the key itself deletes. */
	public Widget actionButton;
	public TextBox textBox;

	private String text = "";
	private String title = "";
	private int maxLength = 100;
	/** 1 takes digits only, 2 hides the text as for a password. */
	private int inputMode;
	private boolean open;
	private int caretTimer;

	public TextField(int x, int y, int width) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = preferredHeight();
		this.actionButton = new Widget(Strings.delete, -1);
	}

	public static int preferredHeight() {
		return GameState.fontHeight + 8;
	}

	static void setOpen(TextField field, boolean open) {
		field.open = open;
	}

	public final String getText() {
		return text;
	}

	public final void setText(String text) {
		// Text longer than maxLength is cut; setMaxLength on its own does not cut text already
		// stored.
		this.text = text.length() > maxLength ? text.substring(0, maxLength) : text;
	}

	public final void setTitle(String title) {
		this.title = title;
	}

	public final void setMaxLength(int maxLength) {
		this.maxLength = maxLength;
	}

	public final void setInputMode(int mode) {
		this.inputMode = mode;
	}

	public final void setFocused(boolean focused) {
		if (focused) {
			focusedField = this;
		} else if (focusedField == this) {
			focusedField = null;
		}
	}

	public final boolean isFocused() {
		return focusedField == this;
	}

	public final void tick() {
		caretTimer++;
	}

	public final void paint(Canvas2 g) {
		if (enabled) {
			g.setColor(0x202020);
			g.fillRect(x, y, width, height);
			g.setColor(isFocused() ? 0xFFFF00 : 0x808080);
			g.drawRect(x, y, width, height);
		}
		// clipRect only narrows the clip, so the old clip is kept here and restored at the end.
		int clipX = g.graphics.getClipX(), clipY = g.graphics.getClipY();
		int clipWidth = g.graphics.getClipWidth(), clipHeight = g.graphics.getClipHeight();
		g.graphics.clipRect(x + 2, y, width - 4, height);
		if (text.length() == 0 && !isFocused()) {
			Fonts.gray.drawString(g, title, x + 4, y + 4, 0);
		} else {
			String shown = text;
			if (inputMode == 2) {
				StringBuffer stars = new StringBuffer();
				for (int i = 0; i < text.length(); i++) {
					stars.append('*');
				}
				shown = stars.toString();
			}
			// The caret shows for 5 ticks and hides for 5, counted by tick, which must run each
			// frame for it to blink.
			if (isFocused() && caretTimer / 5 % 2 == 0) {
				shown = shown + "|";
			}
			// A text wider than the field shows its end, where the typing is.
			int textX = x + 4;
			int textWidth = Fonts.small.stringWidth(shown);
			if (textWidth > width - 8) {
				// Example: a field 100 wide and a text 120 wide give textX = x - 24. The text's
				// end then sits 4 pixels inside the right edge, and the clip hides its start.
				textX = x + width - 4 - textWidth;
			}
			Fonts.small.drawString(g, shown, textX, y + 4, 0);
		}
		g.setClip(clipX, clipY, clipWidth, clipHeight);
	}

	/**
	 * A tap on the field gives it the focus and opens the device's text box.
	 */
	public final void handlePointer() {
		scrollTo(0);
	}

	/**
	 * handlePointer for a field drawn scrolled up by offset.
	 */
	public final void scrollTo(int offset) {
		if (GameState.isClickedInRect(x, y - offset, width, height)) {
			// Clears the tap so nothing else handles it too.
			GameState.pointerClicked = false;
			setFocused(true);
			openTextBox();
		}
	}

	/**
	 * keyCode is the raw key: printable characters are typed, the clear key, backspace and the
	 * right soft key delete the last one, and fire opens the device's text box. The caller picks the
	 * field that gets the key.
	 */
	public final void keyPressed(int keyCode) {
		if (keyCode == -8 || keyCode == 8 || keyCode == -7) {
			if (text.length() > 0) {
				text = text.substring(0, text.length() - 1);
			}
		} else if (keyCode == -5 || keyCode == 10 || keyCode == 13) {
			openTextBox();
		} else if (keyCode >= (inputMode == 1 ? '0' : 32) && (inputMode != 1 || keyCode <= '9') && text.length() < maxLength) {
			text = text + (char) keyCode;
		}
	}

	public final void openTextBox() {
		// textBox is still null on the first call, but open is false then, so the && stops before
		// isShown. A box that was opened but is no longer shown gets replaced by a new one.
		if (open && textBox.isShown()) {
			return;
		}
		// The TextBox constructor throws IllegalArgumentException when text is longer than
		// maxLength or, in mode 1, is not numeric.
		textBox = new TextBox(title, text, maxLength,
				inputMode == 1 ? javax.microedition.lcdui.TextField.NUMERIC
						: inputMode == 2 ? javax.microedition.lcdui.TextField.PASSWORD : javax.microedition.lcdui.TextField.ANY);
		textBox.addCommand(new Command("OK", Command.OK, 0));
		textBox.addCommand(new Command("Cancel", Command.CANCEL, 0));
		textBox.setCommandListener(new MenuCommandListener(this));
		inputOpen = true;
		open = true;
		Display.getDisplay(GameMidlet.instance).setCurrent(textBox);
	}
}
