/*
 * Holds one notification text and its motion. update picks the font, speed, lifetime and starting
 * offset by comparing the text's width with BattleHud.panelWidth. tick is then called once per
 * frame to advance the offset and set finished once the lifetime or the scroll distance is
 * exceeded.
 */
package unnamed;

import com.dorverio.onepiece.TextStyle;

// 滚动消息 / Scrolling message

public final class ScrollMessage {

    public String text;
    public TextStyle font;
    private int frameCount;

    private int speed; // pixels moved per frame

    private int lifetime; // maximum number of frames

    public byte kind;

    public boolean finished = false;

    public int offsetX;
    /**
     * Set to 25 by update and lowered by 10 per tick, reaching 15, 5, then 0.
     */
    public int remaining;

    /**
     * An image id of 0 or more widens the measured text by 30 pixels.
     */
    public short imageId = -1;

    private int textWidth;

    public ScrollMessage(String text, byte kind) {
        this.frameCount = 0;
        this.font = TextStyle.TextRenderer;
        this.finished = false;
        this.text = text;
        this.kind = kind;

    }

    public final void update(final TextStyle style) {
        // Null or empty text is marked finished before any other field is set.
        if (this.text == null || this.text.length() == 0) {
            this.finished = true;
            return;
        }
        this.frameCount = 0;
        this.finished = false;
        this.setFont(style);
        // Kind 10 stays centred for 100 frames without measuring the text.
        if (this.kind == 10) {
            this.speed = 0;
            this.lifetime = 100;
            this.offsetX = BattleHud.panelWidth / 2;
            return;
        }
        this.textWidth = this.font.measureText(this.text);
        if (this.imageId >= 0) {
            this.textWidth += 30;
        }
        this.offsetX = 0;
        this.lifetime = 500;
        this.remaining = 25;
        if (this.textWidth < BattleHud.panelWidth) {
            // short text stays still in the middle
            this.speed = 0;
            this.lifetime = 150;
            // Starts at half the panel plus half the text; a 200-pixel panel and 80-pixel text
            // give 140.
            this.offsetX = BattleHud.panelWidth / 2 + this.textWidth / 2;
        } else {
            // long text scrolls, faster when more messages are queued
            this.speed = 2;
            // More than 10 queued messages give speed 6, and 6 to 10 give speed 4.
            if (BattleHud.notifyQueue.size() > 10) {
            	this.speed = 6;
            }
            else if (BattleHud.notifyQueue.size() > 5) {
            	this.speed = 4;
            }
            return;
        }
    }

    /**
     * A non-null style always wins; kinds other than 0, 1, 2 and 10 keep the current font.
     */
    public final void setFont(final TextStyle style) {
        if (style != null) {
            this.font = style;
            return;
        }
        switch (this.kind) {
            case 0: {
                this.font = TextStyle.TextRenderer;
                break;
            }
            case 1: {
                this.font = TextStyle.SecondaryStyle;
                break;
            }
            case 2: {
                this.font = TextStyle.TertiaryStyle;
                break;
            }
            case 10: {
                this.font = TextStyle.TextRenderer;
                break;
            }
        }
    }


    public final void tick() {

        this.frameCount++;
	this.offsetX += this.speed;
	// A scrolling message ends once it has moved past its own width plus the panel; 300-pixel text
	// at speed 2 ends after 250 frames, well before the 500-frame lifetime.
	if (this.frameCount > this.lifetime || this.offsetX > this.textWidth + BattleHud.panelWidth) {
		this.finished = true;
		return;
	}
	if (this.remaining > 0) {
		this.remaining -= 10;
		if (this.remaining < 0) {
			this.remaining = 0;
		}

	}
}



}
