/*
 * A clickable on-screen control that draws a framed box, an icon, a sprite or an attached card
 * next to a text label, tracks pointer press and hover, and dispatches clicks. Callers build it,
 * configure it through loadText, attach, setSprite, setSpriteOffset, layout or setClickArea, then
 * each frame call handleInput or checkHover to update hover state and update, drawAligned or
 * drawText to render. The mode byte picks between a single-line label, wrapped lines sized to
 * maxHeight, and an explicit click rectangle with no box. With no target set, activate forwards
 * the button's tile coordinates to its handler or to the topmost of popup, open chat, overlay or
 * screen. The shared sizes are set by cinitclone and zeroed by clears.
 */
package game2;

import game2.com.dorverio.onepiece.GameFont;
import com.dorverio.onepiece4.Graphics2;
import com.dorverio.onepiece4.SpriteImage;

public final class Button {
    static {
        // regClass runs before cinitclone, so the shared sizes and mode values are set before any
        // instance can use them.
        Static.regClass(75);
        cinitclone();
    }

    public String name;
    public String[] lines;
    public int tileX;
    /**
     * Only the four-argument constructor sets tileY, so buttons from the other constructors pass
     * -1 as the y coordinate when activate forwards a click.
     */
    public int tileY = -1;
    public boolean hovered = false;
    public Callback target;
    public PanelRenderer handler;
    /**
     * -1 marks "no anchor"; hasAnchor needs both values above 0, so 0 also counts as unanchored.
     */
    public int anchorX = -1;
    public int anchorY = -1;
    private int offsetY;
    public SpriteSheet sprite;
    private SpriteSheet icon;
    private int width;
    private int height;
    private int textWidth;
    private int frameSpan;
    private int frameOffset;
    private int boxWidth;
    private int boxHeight;
    public static int defaultWidth;
    public static int defaultHeight;
    public static int maxHeight;
    /**
     * Mode values set in cinitclone to 1 and 2; mode 0 is the default single-line label.
     */
    private static byte MODE_LINES;
    private static byte MODE_ACTIVE;
    private byte mode = 0;
    private boolean blinking = false;
    public boolean highlighted = false;
    public boolean enabled = false;
    private GameFont font;
    public Card attachment;
    /**
     * While its seconds are above 0, drawLabel shows the formatted time instead of name and ticks
     * it once per draw.
     */
    private CountdownTimer textQueue;
    private int clickX;
    private int clickY;
    private int clickWidth;
    private int clickHeight;
    /**
     * 1 while the pointer is held over the button, otherwise 0; update passes it as the icon frame
     * index.
     */
    private int state;
    /**
     * Set to 5 by activate and lowered by one per update; while positive, drawBox animates as if
     * hovered.
     */
    public int cooldown;
    /**
     * Each stacked count narrows both the drawn box and the handleInput hit area by 6 px.
     */
    public int stackCount = 0;

    public static void cinitclone() {
        maxHeight = 46;
        defaultHeight = 30;
        defaultWidth = 70;
        MODE_LINES = 1;
        MODE_ACTIVE = 2;
    }

    public Button(String name, Callback callback) {
        this.textQueue = new CountdownTimer();
        this.offsetY = 0;
        this.name = name;
        this.target = callback;
    }

    public Button(String name, int tileX) {
        this.textQueue = new CountdownTimer();
        this.offsetY = 0;
        this.name = name;
        // The byte cast wraps tile values outside -128..127, for example 200 becomes -56; the
        // four-argument constructor stores tileX without the cast.
        this.tileX = (byte) tileX;
    }

    public Button(String name, int tileX, PanelRenderer handler) {
        this.textQueue = new CountdownTimer();
        this.offsetY = 0;
        this.name = name;
        this.tileX = (byte) tileX;
        this.handler = handler;
    }

    public Button(String name, int tileX, int tileY, PanelRenderer handler) {
        this.textQueue = new CountdownTimer();
        this.offsetY = 0;
        this.name = name;
        this.tileX = tileX;
        this.tileY = tileY;
        this.handler = handler;
    }

    public final void loadText() {
        // Wraps to defaultWidth - 4 (66 px at the default 70) and switches to the multi-line mode;
        // call it before layout so layout picks the taller maxHeight box.
        this.lines = GameFont.fontNormal.wrapText(this.name, Button.defaultWidth - 4);
        this.mode = Button.MODE_LINES;
    }

    public final void setBlinking(final boolean blinking) {
        this.blinking = blinking;
    }

    public final void setFont(final GameFont font) {
        this.font = font;
    }

    public final void queueChar(final int seconds) {
        this.textQueue.setSeconds(seconds);
    }

    public final void attach(final Card attachment) {
        this.attachment = attachment;
        // A card gets a fixed 20x20 size drawn 4 px higher; drawLabel may later widen width to the
        // card image's cell width.
        this.height = 20;
        this.width = 20;
        this.offsetY = 4;
        // The label width is measured with the font that matches the screen size and is used to
        // place the icon left of the centred text.
        if (GameCanvas.smallScreen) {
            this.textWidth = GameFont.fontSmall.measureText(this.name);
            return;
        }
        this.textWidth = GameFont.fontNormal.measureText(this.name);
    }

    public final void setClickArea(final int clickX, final int clickY, final int clickWidth, final int clickHeight) {
        this.clickX = clickX;
        this.clickY = clickY;
        this.clickWidth = clickWidth;
        this.clickHeight = clickHeight;
        // Switching to MODE_ACTIVE makes handleInput test this rectangle instead of the anchor
        // box, and drawBox then draws nothing.
        this.mode = Button.MODE_ACTIVE;
    }

    public final void setSprite(final SpriteSheet sprite) {
        this.sprite = sprite;
        this.width = sprite.frameWidth;
        this.height = sprite.frameHeight;
        // The whole sheet animates: every frame from 0 to frameCount - 1.
        this.frameSpan = sprite.frameCount;
        this.frameOffset = 0;
        if (GameCanvas.smallScreen) {
            this.textWidth = GameFont.fontSmall.measureText(this.name);
            return;
        }
        this.textWidth = GameFont.fontNormal.measureText(this.name);
    }

    public final void setSpriteOffset(final SpriteSheet sprite, final int frameSpan, final int frameOffset, final int offsetY) {
        this.sprite = sprite;
        this.width = sprite.frameWidth;
        this.height = sprite.frameHeight;
        this.offsetY = offsetY;
        // Only frames frameOffset up to frameOffset + frameSpan - 1 animate; frameSpan must be
        // nonzero because the draw paths take it as a modulus.
        this.frameSpan = frameSpan;
        this.frameOffset = frameOffset;
        if (GameCanvas.smallScreen) {
            this.textWidth = GameFont.fontSmall.measureText(this.name);
            return;
        }
        this.textWidth = GameFont.fontNormal.measureText(this.name);
    }

    public final void layoutFor(final int n, final int n2, final SpriteImage spriteImage, final String s, final int n3) {
        // Builds a sheet whose frames are the full cell width and half the cell height, so a 40x60
        // cell gives two 40x30 frames; n3 is not used.
        this.layout(n, n2, new SpriteSheet(spriteImage, SpriteImage.getCellWidth(spriteImage.image), SpriteImage.getCellHeight(spriteImage.image) / 2), s);
    }

    public final void layout(final int anchorX, final int anchorY, final SpriteSheet icon, final String name) {
        this.name = name;
        this.anchorX = anchorX;
        this.anchorY = anchorY;
        this.icon = icon;
        if (this.icon != null) {
            this.width = this.icon.frameWidth;
            this.height = this.icon.frameHeight;
            // Small icons are padded to at least 28 px per side, so a 16x40 icon gives a 28x40 box
            // and hit area.
            if (this.width < 28) {
                this.width = 28;
            }
            if (this.height < 28) {
                this.height = 28;
            }
        }
        else {
            this.width = Button.defaultWidth;
            this.height = Button.defaultHeight;
            if (this.mode == Button.MODE_LINES) {
                this.height = Button.maxHeight;
            }
        }
        // These copies fix the hit-test size; width can later change for an attachment without
        // moving the hit area.
        this.boxWidth = this.width;
        this.boxHeight = this.height;
    }

    public final void setPosition(final int anchorX, final int anchorY) {
        this.anchorX = anchorX;
        this.anchorY = anchorY;
    }

    public final void activate() {
        this.cooldown = 5;
        // With a target set, nothing is forwarded here and only the input reset below runs. With a
        // handler, onMouseDown is called and the reset still follows. Otherwise the first present
        // receiver among popup, open chat, overlay and screen gets the tile coordinates, and only
        // the popup branch resets input before returning.
        if (this.target == null) {
            if (this.handler == null) {
                if (GameCanvas.popup != null) {
                    GameCanvas.popup.onMouseUp(this.tileX, this.tileY);
                    GameCanvas.tapped = false;
                    GameCanvas.resetKeys();
                    GameCanvas.resetKeyHits();
                    return;
                }
                if (ChatPanel.isOpen) {
                    ChatPanel.getInstance().onMouseMove(this.tileX, this.tileY);
                    return;
                }
                if (GameCanvas.overlay != null) {
                    GameCanvas.overlay.onMouseUp(this.tileX, this.tileY);
                    return;
                }
                GameCanvas.screen.onMouseUp(this.tileX, this.tileY);
                return;
            }
            else {
                this.handler.onMouseDown(this.tileX, this.tileY);
            }
        }
        GameCanvas.tapped = false;
        GameCanvas.resetKeys();
        GameCanvas.resetKeyHits();
    }

    public final void update(final Graphics2 graphics2, final int n, final int n2) {
        if (this.cooldown > 0) {
            --this.cooldown;
        }
        // Anchored buttons draw at their anchor and ignore n and n2; the label sits 6 px above the
        // box centre in both cases.
        if (this.hasAnchor()) {
            if (this.icon != null) {
                this.icon.draw(this.state, this.anchorX, this.anchorY, 0, 3, graphics2);
            }
            else {
                this.drawBox(graphics2, this.anchorX, this.anchorY);
            }
            this.drawLabel(graphics2, this.anchorX, this.anchorY - 6, 2);
            return;
        }
        if (this.icon != null) {
            this.icon.draw(this.state, n, n2, 0, 3, graphics2);
        }
        else {
            this.drawBox(graphics2, n, n2);
        }
        this.drawLabel(graphics2, n, n2 - 6, 2);
    }

    public final void drawSprite(final Graphics2 graphics2, final int n, final int n2, final byte b) {
        // The frame comes from the caller's byte; a negative b gives a negative remainder, for
        // example -1 % 4 is -1, which selects frame frameOffset - 1.
        this.sprite.draw(this.frameOffset + b % this.frameSpan, n, n2, 0, 3, graphics2);
    }

    public final void drawText(final Graphics2 graphics2, final int n, final int n2) {
        this.drawLabel(graphics2, n, n2, 2);
    }

    private void drawLabel(final Graphics2 graphics2, final int n, final int n2, final int n3) {
        // Blinking hides the label on 4 of every 20 frames, remainders 16 to 19.
        if (this.blinking && GameCanvas.frameCounter % 20 > 15) {
            return;
        }
        if (this.mode == Button.MODE_LINES) {
            // Wrapped lines are centred vertically around n2
            for (int length = this.lines.length, i = 0; i < length; ++i) {
                // With maxHeight 46, lines are spaced 18 px and the first starts 9 * (length - 1)
                // above n2, so three lines land at -18, 0 and +18.
                PanelRenderer.drawText(graphics2, this.lines[i], n, n2 - Button.maxHeight / 5 * (length - 1) + i * (Button.maxHeight * 2 / 5), 2, (byte)0);
            }
            return;
        }
        int n4 = 0;
        if (this.sprite != null) {
            // The sprite sits just left of the centred text and advances one frame every 3 ticks;
            // n4 moves the text right by half the sprite width plus 1.
            this.sprite.draw(this.frameOffset + GameCanvas.frameCounter / 3 % this.frameSpan, n - this.textWidth / 2 - 1, n2 + this.height / 2 - 1 - this.offsetY, 0, 3, graphics2);
            n4 = this.width / 2 + 1;
        }
        else if (this.attachment != null) {
            this.attachment.drawBasic(graphics2, n - this.textWidth / 2 - 1, n2 + this.height / 2 - 1 - this.offsetY, 0, 0, (byte)7);
            // While width is still the 20 set by attach, it is replaced once by the card image's
            // cell width; a width of exactly 20 becomes 21 so this check does not repeat.
            if (this.width == 20 && this.attachment.getImage() != null && this.attachment.getImage().image != null) {
                this.width = SpriteImage.getCellWidth(this.attachment.getImage().image.image);
                if (this.width == 20) {
                    this.width = 21;
                }
            }
            n4 = this.width / 2 + 1;
        }
        String s = this.name;
        if (this.textQueue.seconds > 0) {
            s = CountdownTimer.formatTime(this.textQueue.seconds);
            this.textQueue.tick();
        }
        // Click-rectangle mode uses text style 5, small screens the small font, and everything
        // else style 0.
        if (this.mode == Button.MODE_ACTIVE) {
            PanelRenderer.drawText(graphics2, s, n + n4, n2, 2, (byte)5);
            return;
        }
        if (GameCanvas.smallScreen) {
            GameFont.fontSmall.drawText(graphics2, s, n + n4, n2, 2);
            return;
        }
        PanelRenderer.drawText(graphics2, s, n + n4, n2, 2, (byte)0);
    }

    public final void drawAligned(final Graphics2 graphics2, final int n, final int n2, final int n3, final boolean b) {
        // A null name draws nothing, not even the icon.
        if (this.name == null) {
            return;
        }
        int n4 = 0;
        if (this.sprite != null) {
            // Alignment 2 centres the icon left of the text; alignment 0 draws the icon from n and
            // starts the text width + 6 px to the right; other values draw no icon and no offset.
            if (n3 == 2) {
                this.sprite.draw(this.frameOffset + GameCanvas.frameCounter / 3 % this.frameSpan, n - this.textWidth / 2 - 1, n2 + this.height / 2 - 1 - this.offsetY, 0, 3, graphics2);
                n4 = this.width / 2 + 1;
            }
            else if (n3 == 0) {
                this.sprite.draw(this.frameOffset + GameCanvas.frameCounter / 3 % this.frameSpan, n + this.width / 2, n2 + this.height / 2 - 1 - this.offsetY, 0, 3, graphics2);
                n4 = this.width + 6;
            }
        }
        else if (this.attachment != null) {
            if (n3 == 2) {
                this.attachment.drawBasic(graphics2, n - this.textWidth / 2 - 1, n2 + this.height / 2 - 1 - this.offsetY, 0, 0, (byte)7);
                n4 = this.width / 2 + 1;
            }
            else if (n3 == 0) {
                this.attachment.drawBasic(graphics2, n + this.width / 2, n2 + this.height / 2 - 1 - this.offsetY, 0, 0, (byte)7);
                n4 = this.width + 6;
            }
        }
        // Small screens always use the large font, ignoring b and any font set through setFont; b
        // selects the shadow font, otherwise the custom font or the default one is used.
        if (GameCanvas.smallScreen) {
            GameFont.fontLarge.drawText(graphics2, this.name, n + n4, n2 - 1, n3);
            return;
        }
        if (b) {
            GameFont.fontShadow.drawText(graphics2, this.name, n + n4, n2 - 1, n3);
            return;
        }
        if (this.font != null) {
            this.font.drawText(graphics2, this.name, n + n4, n2 - 1, n3);
        }
        else {
            GameFont.fontDefault.drawText(graphics2, this.name, n + n4, n2 - 1, n3);
        }
        // The alert marker only appears in the custom or default font path, on 8 of every 10
        // frames, placed right of the text as measured with the default font.
        if (this.highlighted && Game.alertCount > 0) {
            if (GameCanvas.frameCounter % 10 < 8) {
                final int measureText = GameFont.fontDefault.measureText(this.name);
                graphics2.draw(NotifyPanel.icon, n + measureText / 2 + 4, n2, 3);
            }
        }
    }

    public final void handleInput() {
        if (GameCanvas.hasPointerEvents) {
            if (this.mode == Button.MODE_ACTIVE) {
                if (GameCanvas.wasReleasedIn(this.clickX, this.clickY, this.clickWidth, this.clickHeight)) {
                    this.activate();
                    GameCanvas.tapped = false;
                    this.state = 0;
                }
            }
            else {
                // The hit area is the stored box width less the stacking narrowing, padded 5 px
                // per side: boxWidth 70 with stackCount 2 gives n = 58 and a 68-px-wide rectangle
                // starting at anchorX - 34.
                int n = this.boxWidth;
                if (this.stackCount > 0) {
                    n -= this.stackCount * 6;
                }
                final int n2 = this.boxHeight;
                if (GameCanvas.pointerDown || GameCanvas.dragging) {
                    if (GameCanvas.isPointInRect(this.anchorX - n / 2 - 5, this.anchorY - n2 / 2 - 5, n + 10, n2 + 10)) {
                        this.state = 1;
                        this.hovered = true;
                    }
                    else {
                        this.state = 0;
                        this.hovered = false;
                    }
                }
                else if (!GameCanvas.isHoverLocked()) {
                    this.hovered = false;
                    this.state = 0;
                }
                // Releasing inside the same padded rectangle fires activate whether or not a press
                // was tracked here.
                if (GameCanvas.wasReleasedIn(this.anchorX - n / 2 - 5, this.anchorY - n2 / 2 - 5, n + 10, n2 + 10)) {
                    this.activate();
                    GameCanvas.tapped = false;
                    this.state = 0;
                }
            }
        }
    }

    public final void checkHover(final int n, final int n2) {
        if (this.hasAnchor()) {
            if (GameCanvas.pointerDown || GameCanvas.dragging) {
                // The rectangle is shifted left by n and padded 3 px per side; n2 is not used, and
                // unanchored buttons keep their state.
                if (GameCanvas.isPointInRect(this.anchorX - this.boxWidth / 2 - 3 - n, this.anchorY - this.boxHeight / 2 - 3, this.boxWidth + 6, this.boxHeight + 6)) {
                    this.state = 1;
                    return;
                }
                this.state = 0;
            }
            else {
                this.state = 0;
            }
        }
    }

    private void drawBox(final Graphics2 graphics2, final int n, final int n2) {
        if (this.mode == Button.MODE_ACTIVE) {
            return;
        }
        int n3 = 24;
        int n4 = Button.defaultWidth - 2;
        if (this.stackCount > 0) {
            n4 -= 6 * this.stackCount;
        }
        // Wrapped-line buttons use the full maxHeight; otherwise the 24-px height is capped by
        // defaultHeight, which stays 24 at the default 30. Width starts at defaultWidth - 2, 68
        // px, less 6 per stacked count.
        if (this.mode == Button.MODE_LINES) {
            n3 = Button.maxHeight;
        }
        else if (n3 > Button.defaultHeight) {
            n3 = Button.defaultHeight;
        }
        int n5;
        // Hovered or cooling-down boxes cycle frames every 10 ticks: remainders 0 to 1 give frame
        // 0, 2 to 3 give frame 1, 4 to 9 give frame 2.
        if (this.hovered || this.cooldown > 0) {
            if (GameCanvas.frameCounter % 10 < 2) {
                n5 = 0;
            }
            else if (GameCanvas.frameCounter % 10 < 4) {
                n5 = 1;
            }
            else {
                n5 = 2;
            }
        }
        else {
            n5 = 0;
        }
        PanelRenderer.drawStatefulFrame(graphics2, n - n4 / 2, n2 - n3 / 2, n4, n3, n5);
    }

    public final boolean hasAnchor() {
        return this.anchorX > 0 && this.anchorY > 0;
    }

    public static void clears() {
        // After this, both mode values equal 0, the default mode, and all sizes are 0 until
        // cinitclone runs again.
        Button.MODE_ACTIVE = 0;
        Button.MODE_LINES = 0;
        Button.maxHeight = 0;
        Button.defaultHeight = 0;
        Button.defaultWidth = 0;
    }
}
