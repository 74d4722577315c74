/*
 * A menu control that draws a label, optionally with a tinted box, an animated sprite frame, an
 * attached item or a countdown, and turns pointer or key input into an action. Callers configure
 * it with layoutText, setup, setImage, attach or setHitBox, then call handleInput or updateHover
 * and draw each frame. The configuration step fixes the drawing and hit-testing mode. Input state
 * comes from static GameCanvas fields. fire passes actionId and actionParam to the first receiver
 * that exists, and the cooldown it sets makes draw flash the box for a few frames afterwards.
 */
package app.game;

import com.dorverio.onepiece3.FontLoader;
import com.dorverio.onepiece3.Canvas2;
import app.com.silvershield.onepiece.Sprite;

public final class Button {

	/**
	 * Shared by every button. Static initialisation sets these to 70, 30 and 46 pixels, and clears
	 * resets them to zero.
	 */
	public static int defaultWidth;
	public static int defaultHeight;
	public static int lineHeight;
    /**
     * Passed with actionId to whichever receiver fire reaches. It stays -1 unless the
     * four-argument constructor sets it.
     */
    public int actionParam = -1;
    public boolean hovered = false;
    public int depth = 0;
    /**
     * animFrames is the number of frames to cycle, and animOffset is the first frame index of that
     * cycle in the sprite image.
     */
    private int animFrames;
    private int animOffset;
    // Layout
    private int width;
    private int height;
    /**
     * Size used for box drawing and hover hit-testing, filled in by setup.
     */
    private int boxWidth;
    private int boxHeight;
    /**
     * -1 marks an unpositioned button (see isPositioned), in which case draw uses the caller's
     * offsets instead.
     */
    public int posX = -1;
    public int posY = -1;
    /**
     * Frame index handed to altImage.drawFrame: 1 while the pointer is over the button, 0
     * otherwise.
     */
    private int hoverState;


    private byte mode = 0; // 0 = plain label, MODE_TEXT = multi-line text, MODE_BUTTON = hit-box button
    private static byte MODE_TEXT;
    private static byte MODE_BUTTON;
    public boolean showBadge = false;
    public boolean selectable = false;
    private CountdownTimer textQueue = new CountdownTimer();
    /**
     * Touch rectangle used only in MODE_BUTTON, set by setHitBox.
     */
    private int hitX;
    private int hitY;
    private int hitW;
    private int hitH;
    /**
     * Vertical lift in pixels applied to the sprite or attachment drawn beside the label.
     */
    private int labelOffset = 0;

    public Button(String label, Callback owner) {
        this.label = label;
        this.owner = owner;
    }

    /**
     * The byte cast keeps only the low eight bits, so ids above 127 wrap negative, e.g. 200
     * becomes -56.
     */
    public Button(String label, int actionId) {
        this.label = label;
        this.actionId = (byte) actionId;
    }

    public Button(String label, int actionId, ItemBar handler) {
        this.label = label;
        this.actionId = (byte) actionId;
        this.handler = handler;
    }

    public Button(String label, int actionId, int param, ItemBar handler) {
        this.label = label;
        this.actionId = actionId;
        this.actionParam = param;
        this.handler = handler;
    }

    /**
     * Wraps the label to 66 pixels with the default width of 70. Call this before setup, so setup
     * sees MODE_TEXT and uses lineHeight as the box height.
     */
    public final void layoutText() { // Multi-line text button mode
        lines = FontLoader.mainFont.splitLines(this.label, defaultWidth - 4);
        mode = MODE_TEXT;
    }
    
	private boolean blinking = false;

	public final void enableBlink(boolean b) { blinking = b; }
	
	private FontLoader font;
	public Callback owner;
	
    public final void setFont(FontLoader f) {
        font = f;
    }
	
    public final void queueText(int id) {
        textQueue.start(id);
    }

    public Item attachment;
	/**
	 * Starts with a 20x20 placeholder size; drawLabel replaces the width with the item sprite's
	 * real width the first time it can.
	 */
	public final void attach(Item item) {
        attachment = item;
        width = 20;
        height = 20;
        labelOffset = 4;
        if (GameCanvas.useAltFont)
            textWidth = FontLoader.altFont.stringWidth(this.label);
        else
            textWidth = FontLoader.mainFont.stringWidth(this.label);
    }

    /**
     * Switches to hit-box mode: drawBox then draws nothing, and handleInput tests only this
     * rectangle.
     */
    public final void setHitBox(int x, int y, int w, int h) {
        hitX = x;
        hitY = y;
        hitW = w;
        hitH = h;
        mode = MODE_BUTTON;
    }
    
	public final void setImage(SpriteImage img) {
        image = img;
        width = image.frameWidth;
        height = image.frameHeight;
        animFrames = image.frameCount;
        animOffset = 0;
        if (GameCanvas.useAltFont)
            textWidth = FontLoader.altFont.stringWidth(this.label);
        else
            textWidth = FontLoader.mainFont.stringWidth(this.label);
    }
	
	/**
	 * Like setImage, but cycles frameCount frames starting at frame af, and raises the image by
	 * pix pixels.
	 */
	public final void setImageAnim(SpriteImage img, int frameCount,int af,int pix) {
        image = img;
        width = image.frameWidth;
        height = image.frameHeight;
        labelOffset = pix;
        animFrames = frameCount;
        animOffset = af;
        if (GameCanvas.useAltFont)
            textWidth = FontLoader.altFont.stringWidth(this.label);
        else
            textWidth = FontLoader.mainFont.stringWidth(this.label);        
    }

    public final void setSprite(int x, int y, Sprite sprite, String label, int dist) {
        SpriteImage img = new SpriteImage(sprite, Sprite.scaledWidth(sprite.image), Sprite.scaledHeight(sprite.image) / 2);
        setup(x, y, img, label);
    }

    /**
     * With an image the box is at least 28x28, e.g. a 16x40 frame gives a 28x40 box. Without an
     * image it takes the defaults, or lineHeight for multi-line text.
     */
    public final void setup(int x, int y, SpriteImage img, String label) {
        this.label = label;
        this.posX = x;
        this.posY = y;
        this.altImage = img;
        if (this.altImage != null) {
            this.boxWidth = this.altImage.frameWidth;
            this.boxHeight = this.altImage.frameHeight;
            if (this.boxWidth < 28) {
                this.boxWidth = 28;
            }
            if (this.boxHeight < 28) {
                this.boxHeight = 28;
            }
        } else {
            this.boxWidth = defaultWidth;
            this.boxHeight = defaultHeight;
            if (this.mode == MODE_TEXT) {
                this.boxHeight = lineHeight;
            }
        }
    }

    public final void setPosition(int x, int y) {
        this.posX = x;
        this.posY = y;
    }

    // Dispatches the button's action to the first available receiver
    public final void fire() {
        // Five draw calls of highlight, since draw decrements this once per call and drawBox
        // flashes while it is above zero.
        this.cooldown = 5;
        if (this.owner == null) {
            if (this.handler == null) {
                if (GameCanvas.activeDialog != null) {
                    GameCanvas.activeDialog.onButton(this.actionId, this.actionParam);
                    GameCanvas.pendingTouch = false;
                    GameCanvas.clearKeys();
                    GameCanvas.clearPointer();
                    return;
                }
                if (Overlay.shown) {
                    Overlay.getInstance().onButton(this.actionId, this.actionParam);
                    return;
                }
                if (GameCanvas.activeMenu != null) {
                    GameCanvas.activeMenu.onButton(this.actionId, this.actionParam);
                    return;
                }
                GameCanvas.mainMenu.onButton(this.actionId, this.actionParam);
                return;
            }
            this.handler.onButton(this.actionId, this.actionParam);
        }
        GameCanvas.pendingTouch = false;
        GameCanvas.clearKeys();
        GameCanvas.clearPointer();
    }

	/**
	 * Zero counts as unpositioned too, not only the -1 default.
	 */
	public final boolean isPositioned() {
        return this.posX > 0 && this.posY > 0;
    }

     public SpriteImage image;
	
    public final void draw(Canvas2 renderer, int screenOffsetX, int screenOffsetY) {   
        if (this.cooldown > 0) {
            this.cooldown--;
        }
        if (isPositioned()) {
            if (this.altImage != null) {
                this.altImage.drawFrame(this.hoverState, this.posX, this.posY, 0, 3, renderer);
            } else {
                drawBox(renderer, this.posX, this.posY);
            }
            // The label sits 6 pixels above the box centre.
            drawLabel(renderer, this.posX, this.posY - 6, 2);
            return;
        }
        if (this.altImage != null) {
            this.altImage.drawFrame(this.hoverState, screenOffsetX, screenOffsetY, 0, 3, renderer);
        } else {
            drawBox(renderer, screenOffsetX, screenOffsetY);
        }
        drawLabel(renderer, screenOffsetX, screenOffsetY - 6, 2);
    }

        
    public final void drawLabelOnly(Canvas2 renderer, int x, int y) {   
        drawLabel(renderer, x, y, 2);
    }    

    private void drawLabel(Canvas2 renderer, int x, int y, int anchor) {
        // Hides the label on frames 16 to 19 of every 20, so it is invisible a fifth of the time.
        if (blinking)
        {
        	if (GameCanvas.frameCounter %20 >15)
        		return;
        }
        if (this.mode == MODE_TEXT) {
            int lineCount = this.lines.length;
            for (int i = 0; i < lineCount; i++) {
                // Lines are centred on y with a spacing of 2*lineHeight/5. With lineHeight 46 that
                // is 18 pixels, so three lines land at y-18, y and y+18.
                ItemBar.drawTextWithFont(renderer, this.lines[i], x, y - lineHeight / 5 * (lineCount - 1) + i * ((lineHeight << 1) / 5), 2, (byte) 0);
            }
            return;
        }
        int xOffset = 0;
        if (this.image != null) {
            // The frame advances every third game frame and wraps within animFrames, so setImage
            // or setImageAnim must have run first.
            this.image.drawFrame(this.animOffset + ((GameCanvas.frameCounter / 3) % this.animFrames),(x - (this.textWidth / 2)) -1,(((y + (this.height / 2)) -1) - labelOffset) ,0, 3, renderer);
            xOffset = (this.width / 2) + 1;
        } else if (attachment != null) {
            attachment.drawBasic(renderer, (x - (this.textWidth / 2)) - 1, (((y + (this.height / 2)) - 1) - labelOffset), 0, 0, (byte)7);
            // The width is still 20 only while the placeholder from attach is in effect. A real
            // width of 20 is bumped to 21 so that this lookup does not repeat every frame.
            if (width == 20 && attachment.findDisplay() != null && attachment.findDisplay().sprite != null)
            {
            	width = Sprite.scaledWidth(attachment.findDisplay().sprite.image);
            	if (width == 20)
            		width = 21;
            }
            xOffset = (this.width / 2) + 1;
        }
        String label = this.label;
        // While a countdown is running, its formatted time replaces the label text.
        if (textQueue.seconds  > 0)
        {
            label = CountdownTimer.formatTime2(textQueue.seconds);
            textQueue.getEntries();
        }
        if (this.mode == MODE_BUTTON) {
        	ItemBar.drawTextWithFont(renderer, label, x + xOffset, y, 2, (byte) 5);
            return;
        }
        if (GameCanvas.useAltFont)
            FontLoader.altFont.drawString(renderer, label, x + xOffset, y, 2);
        else
        	ItemBar.drawTextWithFont(renderer, label, x + xOffset, y, 2, (byte) 0);

    }

    /**
     * Uses the caller's counter instead of the global frame counter to choose the frame.
     */
    public final void drawAnim(Canvas2 renderer, int x, int y, byte counter) {
        this.image.drawFrame(this.animOffset + (counter % this.animFrames),x,y,0,3,renderer);
    }
    
    public final void drawAligned(Canvas2 renderer, int x, int y, int anchor, boolean checkQueue) {
        if (this.label == null) {
            return;
        }
        int xOffset = 0;
        if (this.image != null) {
            // Anchor 2 centres the sprite left of the text. Anchor 0 puts it at x and shifts the
            // text width+6 pixels right. Any other anchor draws no sprite and uses no offset.
            if (anchor == 2) {
                this.image.drawFrame(this.animOffset + ((GameCanvas.frameCounter / 3) % this.animFrames),(x - (this.textWidth / 2)) -1,(((y + (this.height / 2)) -1) - labelOffset) ,0, 3, renderer);
                xOffset = (this.width / 2) + 1;
            }
            else if (anchor == 0) {
                this.image.drawFrame(this.animOffset + ((GameCanvas.frameCounter / 3) % this.animFrames),x + (this.width / 2),(((y + (this.height / 2)) -1) - labelOffset) ,0, 3, renderer);
                xOffset = this.width + 6; 
            }            
        } else if (attachment != null) {
        	if (anchor == 2) {
                 attachment.drawBasic(renderer, (x - (this.textWidth / 2)) - 1, (((y + (this.height / 2)) - 1) - labelOffset), 0, 0, (byte)7);
                 xOffset = (this.width / 2) + 1;
        	} else if (anchor == 0)
            {
            	attachment.drawBasic(renderer, x + (this.width / 2) , (((y + (this.height / 2)) - 1) - labelOffset), 0, 0, (byte)7);
                xOffset = this.width + 6;
        	}
        }
        if (GameCanvas.useAltFont) {
            FontLoader.altMenuFont.drawString(renderer, this.label, x + xOffset, y - 1, anchor);
            return;
        }
        // checkQueue selects the emphasis font, and this path returns before the badge.
        if (checkQueue) {
            FontLoader.emphasisFont.drawString(renderer, this.label, x + xOffset, y - 1, anchor);
            return;
        }
        if (this.font != null) {
            this.font.drawString(renderer, this.label, x + xOffset, y - 1, anchor);
        } else
            FontLoader.menuFont.drawString(renderer, this.label, x + xOffset, y - 1, anchor);

        // The badge shows only on the default or custom font path, blinking on 8 of every 10
        // frames, just right of the text's half-width.
        if (this.showBadge && Screen.remaining > 0 && GameCanvas.frameCounter % 10 < 8)
        {
        	int width = FontLoader.menuFont.stringWidth(this.label);
        	renderer.drawImage(Icons.badge,  x + (width/2) + 4, y, 3);
        }
    }
    
    public final void handleInput() {
        if (GameCanvas.touchEnabled) {
            // In hit-box mode there is no hover tracking; a release inside the rectangle fires and
            // resets hoverState.
            if (this.mode == MODE_BUTTON) {
                if (GameCanvas.isTouchReleasedInRect(this.hitX, this.hitY, this.hitW, this.hitH)) {
                    fire();
                    GameCanvas.pendingTouch = false;
                    this.hoverState = 0;
                }
            } else {
                int hoverWidth = this.boxWidth;
                if (this.depth > 0) {
                    // Each depth level narrows the target by 6 pixels, e.g. a box 70 wide at depth
                    // 1 gives 64, matching the narrower box drawBox paints.
                    hoverWidth -= this.depth * 6;
                }
                // With no touch or key activity, the hover is cleared only when key mode is off,
                // so key-driven selection keeps its highlight.
                if (!GameCanvas.touchActive && !GameCanvas.keyActive) {
                    if (!GameCanvas.isKeyModeEnabled()) {                    
                        this.hovered = false;
                        this.hoverState = 0;
                    }
                } else if (GameCanvas.isPointInRect(this.posX - (hoverWidth / 2) - 5, this.posY - (this.boxHeight / 2) - 5, hoverWidth + 10, this.boxHeight + 10)) {
                    this.hoverState = 1;
                    this.hovered = true;
                } else {
                    this.hoverState = 0;
                    this.hovered = false;
                }
                if (GameCanvas.isTouchReleasedInRect(this.posX - (hoverWidth / 2) - 5, this.posY - (this.boxHeight / 2) - 5, hoverWidth + 10, this.boxHeight + 10)) {
                    fire();
                    GameCanvas.pendingTouch = false;
                    this.hoverState = 0;
                }
            }
        }
    }

    /**
     * The target is the box grown by 3 pixels per side and shifted left by mouseDeltaX. Only
     * hoverState changes here, not hovered.
     */
    public final void updateHover(int mouseDeltaX, int mouseDeltaY) {
        if (!isPositioned()) {
            return;
        }
        if (GameCanvas.touchActive || GameCanvas.keyActive) {
            if (GameCanvas.isPointInRect((this.posX - (this.boxWidth / 2)) - 3 - mouseDeltaX, (this.posY - (this.boxHeight / 2)) - 3, this.boxWidth + 6, this.boxHeight + 6)) {
                this.hoverState = 1;
            } else {
                this.hoverState = 0;
            }
        } else {
            this.hoverState = 0;
        }
    }

    private void drawBox(Canvas2 renderer, int x, int y) {
        if (this.mode == MODE_BUTTON) {
            return;
        }
        // With defaultHeight 30 the height stays 24. A multi-line button uses lineHeight, and a
        // default below 24 shrinks it.
        int height = 24;
        int width = defaultWidth - 2;
        if (this.depth > 0) {
            width -= 6 * this.depth;
        }
        if (this.mode == MODE_TEXT) {
            height = lineHeight;
        } else if (24 > defaultHeight) {
            height = defaultHeight;
        }
        int colorIndex = 0;
        // Cycles colour 0 for two frames, 1 for two frames and 2 for six, repeating every 10
        // frames while hovered or in cooldown.
        if (this.hovered || this.cooldown > 0) {
            if (GameCanvas.frameCounter % 10 < 2) {
                colorIndex = 0;
            } else if (GameCanvas.frameCounter % 10 < 4) {
                colorIndex = 1;
            } else {
                colorIndex = 2;
            }
        }
        ItemBar.drawTintBox(renderer, x - (width / 2), y - (height / 2), width, height, colorIndex);
    }

    public String[] lines;
    public int actionId;
    public int cooldown;
    private SpriteImage altImage;
    public ItemBar handler;
    public String label;

    private int textWidth;

    /**
     * Resets the static sizes and mode codes to zero; cinitclone restores them.
     */
    public static void clears() {
        Button.defaultWidth = 0;
        Button.defaultHeight = 0;
        Button.lineHeight = 0;
        Button.MODE_TEXT = 0;
        Button.MODE_BUTTON = 0;
    }
    
    static {
    	Static.regClass(75);
    	cinitclone();
    }

    /**
     * Gives the two mode codes distinct non-zero values, so neither matches the plain-label mode
     * 0.
     */
    public static void cinitclone() {
        Button.defaultWidth = 70;
        Button.defaultHeight = 30;
        Button.lineHeight = 46;
        Button.MODE_TEXT = 1;
        Button.MODE_BUTTON = 2;
    }
}
