package unnamed;

import com.dorverio.onepiece.Graphics2;
import com.dorverio.onepiece.SpriteImage;
import com.dorverio.onepiece.TextStyle;

/**
 * An interactive menu item that can appear as a labeled box, a sprite or
 * picture followed by text, a multi-line option, or a plain tappable area.
 */
public final class MenuItem {

    public MenuHost owner;

    public GameHud renderer;

    public int column;

    /** Second value passed to the selection callback; -1 by default. */
    public int row = -1;

    public String label;

    public boolean hovered = false;

    public int stacks = 0;

    public FrameImage sprite;

    /** Pre-wrapped text lines for multi-line items. Null for single-line. */
    public String[] lines;

    /** Frames in the sprite animation loop. */
    private int framePeriod;

    /** Base frame index for sprite animation. */
    private int frameBase;

    /**
     * Frames of highlight remaining after activating this item.
     */
    public int delay;

    /** Optional frame image drawn instead of the default box. */
    private FrameImage overlay;

    /** Sprite/picture frame width in pixels. */
    private int width;

    /** Sprite/picture frame height in pixels. */
    private int height;

    /** Width of the label text in pixels. */
    private int textWidth;

    public static int defaultWidth;

    public static int defaultHeight;

    private int boxWidth;

    private int boxHeight;

    /** Anchor x-coordinate for box-style items; only used when positive. */
    public int anchorX = -1;

    /** Anchor y-coordinate for box-style items; only used when positive. */
    public int anchorY = -1;

    private int hoverState;

    public static int multiLineHeight;

    /**
     * 0 means a plain box item; set to STYLE_LINES by wrapText and to STYLE_SELECT by setBounds,
     * and never set back.
     */
    private byte style = 0;

    /**
     * Style codes are static non-final so clears() can zero them; while zeroed every style test
     * matches the default style.
     */
    private static byte STYLE_LINES;

    private static byte STYLE_SELECT;

    public ItemEntry picture;

    private GameTimer messages = new GameTimer();

    private int tileLeft;

    private int tileTop;

    private int tileRight;

    private int tileBottom;

    private int offsetY = 0;

    private static final int LABEL_VERTICAL_PADDING = 6;

    private static final int HOVER_PADDING = 10;

    private static final int HOVER_TRIGGER_PADDING = 5;

    public MenuItem(String label, MenuHost screen) {
        this.label = label;
        this.owner = screen;
    }

    public MenuItem(String label, int column) {
        this.label = label;
        // Column is truncated to a byte here, so values outside -128..127 wrap; the four-argument
        // constructor keeps the full int.
        this.column = (byte) column;
    }

    public MenuItem(String label, int column, GameHud renderer) {
        this.label = label;
        this.column = (byte) column;
        this.renderer = renderer;
    }

    public MenuItem(String label, int column, int row, GameHud renderer) {
        this.label = label;
        this.column = column;
        this.row = row;
        this.renderer = renderer;
    }

    /**
     * Wraps this item's label text into multiple lines for multi-line display.
     */
    public final void wrapText() {
        // Wraps 4 pixels narrower than the default box width; with the default 70 that is 66.
        lines = TextStyle.MenuTextStyle.wrap(label, defaultWidth - 4);
        style = STYLE_LINES;
    }

    /**
     * Turns blinking on or off for this item.
     */
    public final void enableBlink(boolean enabled) {
        blinking = enabled;
    }

    private boolean blinking = false;

    public boolean highlighted = false;

    public boolean flag = false;

    private TextStyle font;

    /**
     * Sets a custom font for label rendering.
     */
    public final void setFont(TextStyle font) {
        this.font = font;
    }

    /**
     * Starts a countdown that is shown in place of the label while it runs.
     */
    public final void addMessage(int seconds) {
        messages.setSeconds(seconds);
    }

    /**
     * Sets this item's sprite picture display from an ItemEntry.
     */
    public final void setPicture(ItemEntry picture) {
        this.picture = picture;
        width = 20;
        height = 20;
        offsetY = 4;
        if (PirateWarCanvas.lowResolution) {
            textWidth = TextStyle.TextRenderer.stringWidth(label);
        } else {
            textWidth = TextStyle.MenuTextStyle.stringWidth(label);
        }
    }

    /**
     * Sets the tap area and switches to the select style, which draws no box.
     */
    public final void setBounds(int left, int top, int right, int bottom) {
        tileLeft = left;
        tileTop = top;
        tileRight = right;
        tileBottom = bottom;
        style = STYLE_SELECT;
    }

    /**
     * Sets this item's sprite. Dimensions, frame count, and text metrics are
     * derived from the given sprite image.
     */
    public final void setSprite(FrameImage sprite) {
        this.sprite = sprite;
        width = sprite.frameWidth;
        height = sprite.frameHeight;
        framePeriod = sprite.frameCount;
        frameBase = 0;
        if (PirateWarCanvas.lowResolution) {
            textWidth = TextStyle.TextRenderer.stringWidth(label);
        } else {
            textWidth = TextStyle.MenuTextStyle.stringWidth(label);
        }
    }

    /**
     * Sets this item's sprite with explicit animation parameters and vertical
     * offset.
     */
    public final void setSpriteWithFrames(FrameImage sprite, int framePeriod, int frameBase,
            int offsetY) {
        this.sprite = sprite;
        this.width = sprite.frameWidth;
        this.height = sprite.frameHeight;
        this.offsetY = offsetY;
        this.framePeriod = framePeriod;
        this.frameBase = frameBase;
        if (PirateWarCanvas.lowResolution) {
            textWidth = TextStyle.TextRenderer.stringWidth(label);
        } else {
            textWidth = TextStyle.MenuTextStyle.stringWidth(label);
        }
    }

    /**
     * Uses the given sheet, split into two frames of half its height, as this
     * item's box image at the given anchor.
     */
    public final void setTile(int row, int col, SpriteImage tileSheet, String label, int altPage) {
        // The sheet holds two stacked frames, so each frame is half the cell height; the first is
        // drawn normally and the second when hoverState is 1.
        FrameImage cells = new FrameImage(tileSheet, SpriteImage.getCellWidth(tileSheet.image),
                SpriteImage.getCellHeight(tileSheet.image) / 2);
        setAnchorLabel(row, col, cells, label);
    }

    /**
     * Sets the overlay frame and label for box-style items at a grid anchor
     * position.
     */
    public final void setAnchorLabel(int row, int col, FrameImage cells, String label) {
        this.label = label;
        // The row argument becomes the x anchor and col the y anchor.
        anchorX = row;
        anchorY = col;
        overlay = cells;
        if (overlay != null) {
            boxWidth = overlay.frameWidth;
            boxHeight = overlay.frameHeight;
            // Overlay boxes are never narrower or shorter than 28 pixels for hit testing, even if
            // the frames are smaller.
            if (boxWidth < 28) {
                boxWidth = 28;
            }
            if (boxHeight < 28) {
                boxHeight = 28;
            }
        } else {
            boxWidth = defaultWidth;
            boxHeight = defaultHeight;
            // Only reflects the lines style if wrapText ran before this call.
            if (style == STYLE_LINES) {
                boxHeight = multiLineHeight;
            }
        }
    }

    /**
     * Sets the pixel anchor position for box-style hover detection.
     */
    public final void setAnchor(int row, int col) {
        anchorX = row;
        anchorY = col;
    }

    /**
     * Activates this item, triggering the menu's selection callback with its
     * column and row, and initiates the hover highlight timer.
     */
    public final void activate() {
        // Highlight lasts 5 rendered frames, counted down in render.
        delay = 5;
        // A non-null owner skips both callbacks and only clears input.
        if (owner == null) {
            if (renderer == null) {
                // Dispatch order decides which screen receives the selection: main screen, then
                // visible chat, then the overlay screen, then the current screen; only the first
                // match is called.
                if (PirateWarCanvas.mainScreen != null) {
                    PirateWarCanvas.mainScreen.onItemSelected(column, row);
                    // Clearing tap and key state stops the same input from activating another item
                    // in this frame.
                    PirateWarCanvas.touchTapped = false;
                    PirateWarCanvas.clearKeyHeld();
                    PirateWarCanvas.clearKeyHits();
                    return;
                } else if (ChatScreen.visible) {
                    ChatScreen.getInstance().onItemSelected(column, row);
                    return;
                } else if (PirateWarCanvas.overlayScreen != null) {
                    PirateWarCanvas.overlayScreen.onItemSelected(column, row);
                    return;
                } else {
                    PirateWarCanvas.currentScreen.onItemSelected(column, row);
                    return;
                }
            } else {
                // Falls through to clear input after the renderer handles the press.
                renderer.onPress(column, row);
            }
        }
        PirateWarCanvas.touchTapped = false;
        PirateWarCanvas.clearKeyHeld();
        PirateWarCanvas.clearKeyHits();
    }

    /**
     * Renders this item with its background box and label, at the anchor if
     * one is set, otherwise at the given position.
     */
    public final void render(Graphics2 g, int x, int y) {
        // Highlight countdown is per render call, so an item that is not rendered keeps its
        // highlight.
        if (delay > 0) {
            delay--;
        }

        if (hasAnchor()) {
            if (overlay != null) {
                overlay.drawFrame(hoverState, anchorX, anchorY, 0, 3, g);
            } else {
                drawBox(g, anchorX, anchorY);
            }
            // Label sits 6 pixels above the box centre.
            drawText(g, anchorX, anchorY - LABEL_VERTICAL_PADDING, 2);
        } else {
            if (overlay != null) {
                overlay.drawFrame(hoverState, x, y, 0, 3, g);
            } else {
                drawBox(g, x, y);
            }
            drawText(g, x, y - LABEL_VERTICAL_PADDING, 2);
        }
    }

    /**
     * Renders just the label, with its sprite or picture, at the given
     * position without drawing a background box.
     */
    public final void renderPlain(Graphics2 g, int x, int y) {
        drawText(g, x, y, 2);
    }

    /**
     * Draws the wrapped lines, or the sprite or picture followed by the label
     * (or the running countdown), centered at the given position.
     */
    private void drawText(Graphics2 g, int x, int y, int iconX) {
        // Hidden for frames 16-19 of every 20, giving a blink of 16 visible and 4 hidden frames.
        if (blinking && PirateWarCanvas.frameCounter % 20 > 15) {
            return;
        }

        if (style == STYLE_LINES) {
            int lineCount = lines.length;
            for (int i = 0; i < lineCount; i++) {
                GameHud.drawTextWithIcon(g, lines[i], x,
                        y - multiLineHeight / 5 * (lineCount - 1) + i * ((multiLineHeight << 1) / 5),
                        2, (byte) 0);
            }
            return;
        }

        int iconW = 0;
        if (sprite != null) {
            // Frame advances every third tick and wraps within framePeriod starting at frameBase;
            // framePeriod must be nonzero or the modulo throws.
            sprite.drawFrame(frameBase + PirateWarCanvas.frameCounter / 3 % framePeriod, x - textWidth / 2 - 1,
                    y + height / 2 - 1 - offsetY, 0, 3, g);
            iconW = width / 2 + 1;
        } else if (picture != null) {
            picture.drawLevelledDefault(g, x - textWidth / 2 - 1, y + height / 2 - 1 - offsetY, 0, 0, (byte) 7);
            // Width 20 is the placeholder set by setPicture; the real icon width replaces it once
            // the definition is available, and a real width of 20 is stored as 21 so the lookup is
            // not repeated every frame.
            if (width == 20 && picture.findDefinition() != null
                    && picture.findDefinition().icon != null) {
                width = SpriteImage.getCellWidth(picture.findDefinition().icon.image);
                if (width == 20) {
                    width = 21;
                }
            }
            iconW = width / 2 + 1;
        }

        String displayLabel = label;
        // A running countdown replaces the label and is ticked once per draw, so it advances only
        // while this item is drawn.
        if (messages.seconds > 0) {
            displayLabel = GameTimer.formatTime(messages.seconds);
            messages.tick();
        }

        if (style == STYLE_SELECT) {
            GameHud.drawTextWithIcon(g, displayLabel, x + iconW, y, 2, (byte) 5);
            return;
        }

        if (PirateWarCanvas.lowResolution) {
            TextStyle.TextRenderer.drawString(g, displayLabel, x + iconW, y, 2);
        } else {
            GameHud.drawTextWithIcon(g, displayLabel, x + iconW, y, 2, (byte) 0);
        }
    }

    /**
     * Draws the sprite or picture and the label with the given alignment,
     * using the small style when isSmall is true.
     */
    public final void drawLabel(Graphics2 g, int x, int y, int colorMode, boolean isSmall) {
        if (label == null) {
            return;
        }

        int iconW = 0;
        if (sprite != null) {
            // Mode 2 centres the icon left of the text; mode 0 puts the icon at x and the text 6
            // pixels past its right edge. Other modes draw no icon.
            if (colorMode == 2) {
                sprite.drawFrame(frameBase + PirateWarCanvas.frameCounter / 3 % framePeriod, x - textWidth / 2 - 1,
                        y + height / 2 - 1 - offsetY, 0, 3, g);
                iconW = width / 2 + 1;
            } else if (colorMode == 0) {
                sprite.drawFrame(frameBase + PirateWarCanvas.frameCounter / 3 % framePeriod,
                        x + width / 2, y + height / 2 - 1 - offsetY, 0, 3, g);
                iconW = width + 6;
            }
        } else if (picture != null) {
            if (colorMode == 2) {
                picture.drawLevelledDefault(g, x - textWidth / 2 - 1, y + height / 2 - 1 - offsetY, 0, 0, (byte) 7);
                iconW = width / 2 + 1;
            } else if (colorMode == 0) {
                picture.drawLevelledDefault(g, x + width / 2, y + height / 2 - 1 - offsetY, 0, 0, (byte) 7);
                iconW = width + 6;
            }
        }

        if (PirateWarCanvas.lowResolution) {
            TextStyle.IconRenderer.drawString(g, label, x + iconW, y - 1, colorMode);
        } else if (isSmall) {
            TextStyle.SmallTextStyle.drawString(g, label, x + iconW, y - 1, colorMode);
        } else {
            if (font != null) {
                font.drawString(g, label, x + iconW, y - 1, colorMode);
            } else {
                TextStyle.LabelTextStyle.drawString(g, label, x + iconW, y - 1, colorMode);
            }
            // Marker blinks, visible 8 of every 10 frames, while battle items are pending.
            if (highlighted && BattleScreen.pendingCount > 0
                    && PirateWarCanvas.frameCounter % 10 < 8) {
                int labelW = TextStyle.LabelTextStyle.stringWidth(label);
                g.drawImage(ContactPanel.highlightFrame, x + labelW / 2 + 4, y, 3);
            }
        }
    }

    /**
     * Draws a specific sprite animation frame at the given position.
     */
    public final void drawFrame(Graphics2 g, int x, int y, byte frame) {
        // frame is reduced modulo framePeriod, so any value cycles within the loop.
        sprite.drawFrame(frameBase + frame % framePeriod, x, y, 0, 3, g);
    }

    /**
     * Updates this item's hover state and handles tap-to-activate. In box mode,
     * hover triggers when the pointer is within the box bounds expanded by 5
     * pixels on each side. In tile mode, hover detection is skipped.
     */
    public final void update() {
        if (PirateWarCanvas.hasPointerEvents) {
            if (style == STYLE_SELECT) {
                // Select-style items react only to taps inside their bounds; there is no hover.
                if (PirateWarCanvas.isTappedIn(tileLeft, tileTop, tileRight, tileBottom)) {
                    activate();
                    PirateWarCanvas.touchTapped = false;
                    hoverState = 0;
                }
                return;
            }

            // Each stack narrows the hit area by 6 pixels
            int boxWidth = this. boxWidth;
            if (stacks > 0) {
                // With the default 70 width and two stacks the hit width is 58.
                boxWidth -= stacks * 6;
            }
            int boxHeight = this.boxHeight;

            // Check if pointer is over this item's box plus 5px padding on each side
            if (PirateWarCanvas.touchDown || PirateWarCanvas.touchDragging) {
                // Hit box is centred on the anchor and grown 5 pixels per side; with a 70x30 box
                // that is 80x40 starting 40 left and 20 above the anchor.
                if (PirateWarCanvas.isPointIn(anchorX - boxWidth / 2 - HOVER_TRIGGER_PADDING,
                        anchorY - boxHeight / 2 - HOVER_TRIGGER_PADDING,
                        boxWidth + HOVER_PADDING, boxHeight + HOVER_PADDING)) {
                    hoverState = 1;
                    hovered = true;
                } else {
                    hoverState = 0;
                    hovered = false;
                }
            } else if (!PirateWarCanvas.isKeyInputEnabled()) {
                hovered = false;
                hoverState = 0;
            }

            // Taps are checked even when no pointer is held, so a release inside the box
            // activates.
            if (PirateWarCanvas.isTappedIn(anchorX - boxWidth / 2 - HOVER_TRIGGER_PADDING,
                    anchorY - boxHeight / 2 - HOVER_TRIGGER_PADDING, boxWidth + HOVER_PADDING,
                    boxHeight + HOVER_PADDING)) {
                activate();
                PirateWarCanvas.touchTapped = false;
                hoverState = 0;
            }
        }
    }

    /**
     * Updates the hover state of an anchored item, using 3px padding and
     * shifting the box left by the given x offset.
     */
    public final void checkHover(int xOffset, int yOffset) {
        if (hasAnchor()) {
            if (PirateWarCanvas.touchDown || PirateWarCanvas.touchDragging) {
                // Uses the stored box width without the stack narrowing applied in update, and 3
                // pixels of padding instead of 5.
                if (PirateWarCanvas.isPointIn(anchorX - boxWidth / 2 - 3 - xOffset,
                        anchorY - boxHeight / 2 - 3, boxWidth + 6, boxHeight + 6)) {
                    hoverState = 1;
                } else {
                    hoverState = 0;
                }
            } else {
                hoverState = 0;
            }
        }
    }

    private void drawBox(Graphics2 g, int x, int y) {
        if (style == STYLE_SELECT) {
            return;
        }

        // The drawn box is 2 pixels narrower than defaultWidth and at most 24 high unless lines
        // style or a smaller defaultHeight applies.
        int displayHeight = 24;
        int displayWidth = defaultWidth - 2;

        if (stacks > 0) {
            displayWidth -= 6 * stacks;
        }
        if (style == STYLE_LINES) {
            displayHeight = multiLineHeight;
        } else if (24 > defaultHeight) {
            displayHeight = defaultHeight;
        }

        int color = 0;
        if (hovered || delay > 0) {
            // While hovered or highlighted, the panel cycles colours 0,1,2 over each 10 frames,
            // holding colour 2 for six of them.
            if (PirateWarCanvas.frameCounter % 10 < 2) {
                color = 0;
            } else if (PirateWarCanvas.frameCounter % 10 < 4) {
                color = 1;
            } else {
                color = 2;
            }
        }

        GameHud.drawTieredPanel(g, x - displayWidth / 2, y - displayHeight / 2, displayWidth, displayHeight, color);
    }

    public final boolean hasAnchor() {
        // Zero or negative anchors count as unset, so an anchor on the top or left edge is treated
        // as absent.
        if (anchorX > 0 && anchorY > 0) {
            return true;
        }
        return false;
    }

    /**
     * Resets the shared static values to zero.
     */
    public static void clears() {
        defaultWidth = 0;
        defaultHeight = 0;
        multiLineHeight = 0;
        STYLE_LINES = 0;
        STYLE_SELECT = 0;
    }
    static{Static.regClass(75);cinitclone();}public static void cinitclone(){
        defaultWidth = 70;
        defaultHeight = 30;
        multiLineHeight = 46;
        STYLE_LINES = 1;
        STYLE_SELECT = 2;
    }
}
