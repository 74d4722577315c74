/*
 * Popup balloon showing either wrapped text or a single icon, anchored above a point. setMessage
 * or setIcon sizes it and sets its lifetime, updateAndDraw is called each frame to slide it in and
 * paint it, and isExpired counts the lifetime down once per call. Corner and pointer art come from
 * the shared images array.
 */
package app.game;

import com.dorverio.onepiece3.Canvas2;
import com.dorverio.onepiece3.Screen;
import com.dorverio.onepiece3.SpriteImage;
import app.game.com.dorverio.onepiece.text.TextRenderer;

public final class Tooltip extends ItemBar {
    private int x, y, textHeight, slideOffset, lifetime;
    public int textWidth;
    private String[] lines;
    private int[] colors;
    private boolean autoClose, iconMode;
    private int pad;
    private short iconId;
    public static SpriteImage[] images;

    static {
        // Runs cinitclone on class load so images exists before any draw.
        Static.regClass(70);
        cinitclone();
    }

    /**
     * Default colours are the outer border and the inner fill, in that order.
     */
    public Tooltip() {
        this.pad = 0;
        this.colors = new int[] { -13427660, -16788 };
        this.x = Screen.tooltipX;
        this.y = Screen.tooltipY;
        this.autoClose = true;
    }

    /**
     * Text width is clamped to 20..100 pixels before wrapping. Messages of more than 2 lines stay
     * for 200 calls of isExpired, and shorter ones for 100.
     */
    public final void setMessage(String text, boolean autoClose) {
        this.autoClose = autoClose;
        this.iconMode = false;
        text = text.trim();
        this.textWidth = TextRenderer.measure(text);
        if (this.textWidth > 100) {
            this.textWidth = 100;
        } else if (this.textWidth < 20) {
            this.textWidth = 20;
        }
        this.slideOffset = 8;
        this.lines = TextRenderer.wrap(text, this.textWidth);
        this.textHeight = this.lines.length * GameCanvas.lineHeight;
        if (this.lines.length > 2) {
            this.lifetime = 200;
        } else {
            this.lifetime = 100;
        }
    }

    /**
     * Icons use a fixed 22 by 22 box and always auto-close after 200 calls.
     */
    public final void setIcon(short iconId) {
        this.autoClose = true;
        this.iconMode = true;
        this.textWidth = 22;
        this.textHeight = 22;
        this.slideOffset = 8;
        this.iconId = iconId;
        this.lifetime = 200;
    }

    /**
     * slideOffset starts at 8 and drops by 2 per frame, so the box rises into place over 4 frames.
     */
    public final void updateAndDraw(Canvas2 graphics) {
        if (this.slideOffset > 0) {
            this.slideOffset -= 2;
        }
        try {
            // The box is centred on x and sits with its bottom edge at y, offset by the slide.
            int top = this.y - this.textHeight + this.slideOffset;
            int left = this.x - this.textWidth / 2;
            // Two overlapping rectangles per colour form a cross shape. This leaves 3-pixel
            // corners for the images[0] pieces: a 3-pixel outer band and a 2-pixel inner fill.
            graphics.setColor(this.colors[0]);
            graphics.fillRect(left - 3, top, this.textWidth + 6, this.textHeight);
            graphics.fillRect(left, top - 3, this.textWidth, this.textHeight + 6);
            graphics.setColor(this.colors[1]);
            graphics.fillRect(left, top - 2, this.textWidth, this.textHeight + 4);
            graphics.fillRect(left - 2, top, this.textWidth + 4, this.textHeight);
            // images[0] supplies four 3 by 3 corners stacked at rows 0, 3, 9 and 6, and images[1]
            // is the pointer under the box. cinitclone only allocates the slots, so drawing relies
            // on them being filled, and any failure is caught and printed.
            graphics.drawRegion(images[0], 0, 0, 3, 3, 0, left - 3, top - 3, 0);
            graphics.drawRegion(images[0], 0, 3, 3, 3, 0, left + this.textWidth, top - 3, 0);
            graphics.drawRegion(images[0], 0, 9, 3, 3, 0, left - 3, top + this.textHeight, 0);
            graphics.drawRegion(images[0], 0, 6, 3, 3, 0, left + this.textWidth, top + this.textHeight, 0);
            graphics.drawImage(images[1], left + this.textWidth / 2 - 3, top + this.textHeight + 2, 0);
            // The icon is drawn only once ImageLoader has its image; until then the box is empty.
            if (this.iconMode) {
                ItemRef iconRef = ImageLoader.load(this.iconId, ImageLoader.iconGroup, (short) 9000);
                if (iconRef.info != null) {
                    graphics.drawImage(iconRef.info, left + this.textWidth / 2, top + this.textHeight / 2, 3);
                }
            } else if (this.lines != null) {
                for (int i = 0; i < this.lines.length; i++) {
                    TextRenderer.drawString(graphics, this.lines[i], left + this.textWidth / 2, top + 1 + i * GameCanvas.lineHeight, 2);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    /**
     * Decrements on every call, so it must be called once per frame. A tooltip with autoClose
     * false never reports expiry.
     */
    public final boolean isExpired() {
        this.lifetime--;
        return this.lifetime <= 0 && this.autoClose;
    }

    /**
     * Creates the two-slot array with both slots null.
     */
    public static void cinitclone() {
        images = new SpriteImage[2];
    }

    public static void clears() {
        images = null;
    }
}
