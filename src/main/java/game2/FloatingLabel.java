/*
 * Shows a one-line label that either sits centred or scrolls sideways until it finishes. start
 * picks the font, measures the text and sets the speed and lifetime, and advance then runs once
 * per frame to move it and count fadeTimer down. When GameHud.teamC holds more than five or ten
 * entries, long text scrolls faster.
 */
package game2;

import game2.com.dorverio.onepiece.TextFont;

public final class FloatingLabel {
	public boolean finished = false;
	public byte style;
	public String text;
	public short colorIndex = -1;
	public TextFont font = TextFont.normal;
	private int frameCount = 0;
	public int offsetX;
	public int fadeTimer;
	private int textWidth;
	private int speed;
	private int duration;
	
	public FloatingLabel(String text, byte style) {
		this.text = text;
		this.style = style;
	}
	
	public final void start(TextFont font) {
		if (text == null || text.length() == 0) {
			finished = true;
			return;
		}
		
		frameCount = 0;
		finished = false;
		
		setFont(font);				
		
		// Style 10 skips measuring, so textWidth keeps its earlier value (0 for a new label), and
		// speed 0 means only the 100-frame limit ends it.
		if (style == 10) {
			speed = 0;
			duration = 100;
			offsetX = GameHud.menuHeight / 2;
			return;
		}
		
		textWidth = this.font.measure(text);
		if (colorIndex >= 0) {
			textWidth += 5 + 25;
		}
		
		offsetX = 0;
		duration = 500;
		fadeTimer = 25;
		
		// Text narrower than menuHeight stays still; e.g. menuHeight 100 and width 40 give offsetX
		// 70 for 150 frames.
		if (textWidth < GameHud.menuHeight) {
			speed = 0;
			duration = 150;
			offsetX = GameHud.menuHeight / 2 + textWidth / 2;
			return;
		}
		
		speed = 2;
		if (GameHud.teamC.size() > 10) {
			speed = 6;
		} else if (GameHud.teamC.size() > 5) {
			speed = 4;
		}
	}
	
	public final void setFont(TextFont font) {
		if (font != null) {
			this.font = font;
			return;
		}

		switch (style) {
			case 0:
				this.font = TextFont.normal;
				break;

			case 1:
				this.font = TextFont.bold;
				break;

			case 2:
				this.font = TextFont.large;
				break;
			case 10:
				this.font = TextFont.normal;
				break;
		}
	}
	
	public final void advance() {
		frameCount++;
		offsetX += speed;
		// E.g. width 300, menuHeight 100 and speed 2 finish after about 200 frames, well before
		// the 500-frame limit.
		if (frameCount > duration || offsetX > textWidth + GameHud.menuHeight) {
			finished = true;
			return;
		}		
		if (fadeTimer > 0) {
			fadeTimer -= 10;
			if (fadeTimer < 0) {
				fadeTimer = 0;
			}
		}
	}
}
