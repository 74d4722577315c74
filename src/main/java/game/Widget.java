/*
 * Models one on-screen button or label: text, an optional animated icon taken from a sprite strip
 * or an item entry, and either a two-frame overlay image or a drawn gauge box behind it. Callers
 * set it up through one of the attach or set methods, which also cache the sizes that later layout
 * relies on. Each frame they then call render or drawTextAligned, plus updateHover or checkHover
 * to track the pointer. A click found in updateHover runs onClick, which passes column and row to
 * the first open screen or to the attached skin. The style codes and default sizes are static, set
 * by cinitclone and zeroed by clears.
 */
package game;

import com.dorverio.onepiece2.Fonts;
import com.dorverio.onepiece2.GameImage;
import com.dorverio.onepiece2.Canvas2;

public final class Widget {

	public String label;
	public Observer parent;
	public TiledImage sprite;
	private int frameCount; // 精灵帧数
	private int frameOffset; // 帧偏移
	private int width, height; // 精灵尺寸
	private int textWidth; // 文本宽度

	private int boxWidth, boxHeight;
	public int posX = -1, posY = -1;
	/**
	 * Only row starts at -1; column starts at 0.
	 */
	public int column, row = -1;
	/**
	 * Either 0 or 1, and used directly as the overlay frame index, so frame 1 is the pressed look.
	 */
	private int hoverState;
	public int flashTimer; // 0=正常 >0=闪动帧数
	/**
	 * Each level narrows both the drawn box and the touch area by 6 pixels.
	 */
	public int pressDepth = 0;

	public String[] lines; // 多行标签

	public byte style = 0;

	/**
	 * Style codes live in static fields set by cinitclone. After clears both are 0, the same as
	 * the default style, so every style test treats widgets alike until cinitclone runs again.
	 */
	private static byte STYLE_LIST;
	private static byte STYLE_CLICK;

	public static int defaultWidth;
	public static int defaultHeight;
	public static int largeSize;


	private boolean blinking = false;
	public boolean showCount = false;
	public boolean hovered = false;

	public boolean enabled = false;

	private Fonts font;
	public ItemEntry menu;
	private CountdownClock pendingText = new CountdownClock();

public Widget(String label, Observer observer) {
		this.label = label;
		this.parent = observer;
	}

	/**
	 * The cast keeps only the low byte, so a column of 200 is stored as -56.
	 */
	public Widget(String label, int column) {
		this.label = label;
		this.column = (byte) column;
	}

	public Widget(String label, int column, PanelSkin textDrawer) {
		this.label = label;
		this.column = (byte) column;
		this.textDrawer = textDrawer;
	}

	public Widget(String label, int column, int row, PanelSkin textDrawer) {
		this.label = label;
		this.column = column;
		this.row = row;
		this.textDrawer = textDrawer;
	}

	public PanelSkin textDrawer;

	public final void loadLines() {
		// Wraps the label to 66 pixels with the default width of 70. The list style set here makes
		// drawLabel read lines, so it must run before the widget is drawn.
		lines = Fonts.normal.wrap(label, defaultWidth - 4);
		style = STYLE_LIST;
	}

	public final void setBlinking(boolean on) {
		blinking = on;
	}

	public final void setFont(Fonts font) {
		this.font = font;
	}

	public final void pushChar(int ch) {
		pendingText.setSeconds(ch);
	}

	/**
	 * Width and height of 20 are placeholders until drawLabel reads the icon's real width. The
	 * text width is measured in the font that will draw it, so the icon can sit just left of the
	 * centred text.
	 */
	public final void attachMenu(ItemEntry menu) {
		this.menu = menu;
		this.width = 20;
		this.height = 20;
		this.box_vrt_offset = 4;
		if (GameState.lowResolution)
			textWidth = Fonts.small.stringWidth(label);
		else
			textWidth = Fonts.normal.stringWidth(label);
	}

	/**
	 * Click-style widgets are hit-tested only against this rectangle, and drawBox draws nothing
	 * for them.
	 */
	public final void setHitBox(int x, int y, int w, int h) {
		hitX = x;
		hitY = y;
		hitW = w;
		hitH = h;
		style = STYLE_CLICK;
	}

	public final void attachSprite(TiledImage sprite) {
		this.sprite = sprite;
		width = sprite.frameWidth;
		height = sprite.frameHeight;
		frameCount = sprite.frameCount;
		frameOffset = 0;
		if (GameState.lowResolution)
			textWidth = Fonts.small.stringWidth(label);
		else
			textWidth = Fonts.normal.stringWidth(label);
	}

	/**
	 * Uses frameCount frames starting at frameOffset, so one strip can hold several icons.
	 * frameCount must be nonzero, because drawing takes a modulo by it.
	 */
	public final void attachSpriteAt(TiledImage sprite, int frameCount, int frameOffset, int vrt_offset) {
		this.sprite = sprite;
		this.width = sprite.frameWidth;
		this.height = sprite.frameHeight;
		this.box_vrt_offset=vrt_offset;
		this.frameCount = frameCount;
		this.frameOffset = frameOffset;
		if (GameState.lowResolution)
			textWidth = Fonts.small.stringWidth(label);
		else
			textWidth = Fonts.normal.stringWidth(label);
	}


	public final void attachToCell(int x, int y, GameImage image, String text, int flavor) {
		// The image is split into full-width frames of half its height, which gives two stacked
		// frames picked by hoverState.
		setLabelAndSprite(x, y, new TiledImage(image, GameImage.widthOf(image.image), GameImage.heightOf(image.image) / 2), text);
	}

	public final void setLabelAndSprite(int posX, int posY, TiledImage sprite, String label) {
		this.label = label;
		this.posX = posX;
		this.posY = posY;
		this.overlay = sprite;

		// An overlay sets the box size, with each side at least 28 pixels. Without one, the height
		// depends on style, so loadLines must run first for a list to get the 46-pixel height.
		if (this.overlay != null) {
			boxWidth = this.overlay.frameWidth ;
			boxHeight = this.overlay.frameHeight;
			if (boxWidth < 28) boxWidth = 28;
			if (boxHeight < 28) boxHeight = 28;
			return;
		}
		 if (style == STYLE_LIST) boxHeight = largeSize;
		else boxHeight = defaultHeight;
		boxWidth = defaultWidth;

	}


	public final void setPosition(int posX, int posY) {
		this.posX = posX;
		this.posY = posY;
	}

	/**
	 * Sets a 5-frame flash, then routes the click. With no parent and no skin it goes to the
	 * popup, then the open chat panel, then the overlay, else the stage. Only the popup branch and
	 * the skin branch clear the pointer and keys here. With a parent set, only the input is
	 * cleared.
	 */
	public final void onClick() {
		flashTimer = 5;
		if (this.parent == null) {
			if (textDrawer == null) {
				if (GameState.popupScreen != null) {
					GameState.popupScreen.onResize(column, row);
					GameState.pointerClicked = false;
					GameState.clearHeldKeys();
					GameState.clearTapKeys();
					return;
				}
				if (ChatInputPanel.panelOpen) {
					ChatInputPanel.getInstance().onResize(column, row);
					return;
				}
				if (GameState.overlayScreen != null) {
					GameState.overlayScreen.onResize(column, row);
					return;
				}
				GameState.stage.onResize(column, row);
				return;
			}
			textDrawer.onScroll(column, row);
		}
		GameState.pointerClicked = false;
		GameState.clearHeldKeys();
		GameState.clearTapKeys();
	}

	public final void render(Canvas2 canvas, int x, int y) {
		// The flash counts down once per rendered frame.
		if (flashTimer > 0) flashTimer--;
		if (hasPosition()){
			if (overlay != null)	overlay.drawFrame(hoverState, posX, posY, 0, 3, canvas);
			else		drawBox(canvas, posX, posY);
			// The label sits 6 pixels above the box centre.
			drawLabel(canvas, posX, posY - 6, 2);
		} else {
			if (overlay != null)	overlay.drawFrame(hoverState , x, y, 0, 3, canvas);
			else		drawBox(canvas, x, y);
			drawLabel(canvas, x, y - 6, 2);
		}
	}

	public final void renderCentered(Canvas2 canvas, int x, int y) {
		drawLabel(canvas, x, y, 2);
	}

	public final void checkHover(int x, int y) {
		if (hasPosition()) {
			if (GameState.pointerPressed || GameState.pointerDragged) {
				// The test area is the box padded by 3 pixels on each side, moved left by x. It is
				// skipped unless the widget has a position.
				if (GameState.isPointerInRect(posX - boxWidth / 2 - 3 - x, posY - boxHeight / 2 - 3, boxWidth + 6, boxHeight + 6))
					hoverState = 1;
				else
					hoverState = 0;
			} else
				hoverState = 0;
		}
	}

	private void drawLabel(Canvas2 canvas, int x, int y, int align) {
		// Hides the label for 4 of every 20 frames to make it blink.
		if (blinking && GameState.frameCounter % 20 > 15) return;
		if (style == STYLE_LIST) {
			int length = lines.length;
			for(int i = 0; i < length; i++)
				PanelSkin.drawColoredText(canvas, lines[i], x, y - largeSize / 5 * (length - 1) + i * ((largeSize << 1) / 5), 2, (byte) 0);
		} else {
			int iconWidth = 0;
			if (sprite != null) {
				// Each frame of the icon stays on screen for 3 ticks. With width 20 the text moves
				// 11 pixels right, so the icon and text share the centre.
				sprite.drawFrame(frameOffset + GameState.frameCounter / 3 % frameCount, x - textWidth / 2 - 1, y + height / 2 - 1 - box_vrt_offset, 0, 3, canvas);
				iconWidth = width / 2 + 1;
			} else if (menu != null) {
				menu.drawWithLevel(canvas, x - textWidth / 2 - 1, y + height / 2 - 1 - box_vrt_offset, 0, 0, (byte) 7);
				// 宽度仍为默认值 20 时按图标实际宽度修正，21 表示已修正
				if (width == 20 && menu.findFrame() != null && menu.findFrame().definition != null) {
					width = GameImage.widthOf(menu.findFrame().definition.image);
					if (width == 20) width = 21;
				}
				iconWidth = width / 2 + 1;
			}
			String text = this.label;
			// While the clock is running, the formatted time replaces the label, and the clock is
			// ticked once per draw.
			if (pendingText.seconds > 0) {
				text = CountdownClock.formatTime(pendingText.seconds);
				pendingText.tick();
			}
			if (style == STYLE_CLICK) PanelSkin.drawColoredText(canvas, text, x + iconWidth, y, 2, (byte) 5);
			else if (GameState.lowResolution) Fonts.small.drawString(canvas, text, x + iconWidth, y, 2);
			else PanelSkin.drawColoredText(canvas, text, x + iconWidth, y, 2, (byte) 0);

		}
	}

	private TiledImage overlay;

	public final void drawTextAligned(Canvas2 canvas, int x, int y, int align, boolean alternate) {
		if (label == null) return;
		int iconShift = 0;

		if (sprite != null) {
			// Align 2 centres icon and text together. Align 0 puts the icon at x and the text 6
			// pixels after it. Any other align draws no icon.
			if (align == 2) {
				sprite.drawFrame(frameOffset + GameState.frameCounter / 3 % frameCount, x - textWidth / 2 - 1, y + height / 2 - 1 - box_vrt_offset, 0, 3, canvas);
				iconShift = width / 2 + 1;
			} else if (align == 0) {
				sprite.drawFrame(frameOffset + GameState.frameCounter / 3 % frameCount, x + width / 2, y + height / 2 - 1 - box_vrt_offset, 0, 3, canvas);
				iconShift = width + 6;
			}
		} else if (menu != null) {
			if (align == 2) {
				menu.drawWithLevel(canvas, x - textWidth / 2 - 1, y + height / 2 - 1 - box_vrt_offset, 0, 0, (byte) 7);
				iconShift = width / 2 + 1;
			} else if (align == 0) {
				menu.drawWithLevel(canvas, x + width / 2, y + height / 2 - 1 - box_vrt_offset, 0, 0, (byte) 7);
				iconShift = width + 6;
			}
		}
		// Font precedence runs low resolution first, then the alternate flag, then the custom
		// font, then the normal font. The early returns mean the badge below appears only on the
		// last two paths.
		if (GameState.lowResolution) {
			Fonts.small.drawString(canvas, label, x + iconShift, y - 1, align);
			return;
		}
		if (alternate) {
			Fonts.normal.drawString(canvas, label, x + iconShift, y - 1, align);
			return;
		}
		if (font != null) font.drawString(canvas, label, x + iconShift, y - 1, align);
		else Fonts.normal.drawString(canvas, label, x + iconShift, y - 1, align);

		// The badge shows for 8 of every 10 frames, 4 pixels past the right edge of the label
		// measured as centred text.
		if (showCount && BattleScene.readyCount > 0 && GameState.frameCounter % 10 < 8) {
			int textW = Fonts.normal.stringWidth(label);
			canvas.drawImage(NoticePanel.highlightImage, x + textW / 2 + 4, y, 3);
		}
	}

	public final void drawFrame(Canvas2 canvas, int x, int y, byte index) {
		// The index wraps within this widget's frame range. It needs a sprite and a nonzero
		// frameCount.
		sprite.drawFrame(frameOffset + index % frameCount, x, y, 0, 3, canvas);
	}

	public final void updateHover() {
		// Nothing happens without touch input.
		if (GameState.hasTouch) {
			if (style == STYLE_CLICK) {
				if (GameState.isClickedInRect(hitX, hitY, hitW, hitH)) {
					onClick();
					GameState.pointerClicked = false;
					hoverState = 0;
				}
				return;
			}
			int hoverWidth = boxWidth;
			// For example, boxWidth 70 with pressDepth 2 gives 58, so the area is 68 pixels wide
			// after the 5-pixel padding on each side.
			if (pressDepth > 0) hoverWidth -= pressDepth * 6;
			if (GameState.pointerPressed || GameState.pointerDragged) {
				if (GameState.isPointerInRect(posX - hoverWidth / 2 - 5, posY - boxHeight / 2 - 5, hoverWidth + 10, boxHeight + 10)) {
					hoverState = 1;
					hovered = true;
				} else {
					hoverState = 0;
					hovered = false;
				}
			} else if (!GameState.hasKeyboardInput()) {
				hovered = false;
				hoverState = 0;
			}

			// The click is consumed here so that no other widget handles it in the same frame.
			if (GameState.isClickedInRect(posX - hoverWidth / 2 - 5, posY - boxHeight / 2 - 5, hoverWidth + 10, boxHeight + 10)) {
				onClick();
				GameState.pointerClicked = false;
				hoverState = 0;
			}
		}
	}

	private void drawBox(Canvas2 canvas, int x, int y) {
		if (style == STYLE_CLICK) return;
		// The box is 68 pixels wide from the default of 70. A height of 24 stays 24, because the
		// cap only applies if defaultHeight is below 24.
		int width = defaultWidth - 2, height = 24;
		if (pressDepth > 0) width -= 6 * pressDepth;
		if (style == STYLE_LIST) height = largeSize;
		else if (height > defaultHeight) height = defaultHeight;
		int borderStyle = 0;
		// A hovered or flashing box cycles its border every 10 frames: style 0 for 2 frames, style
		// 1 for 2, then style 2 for 6.
		if (hovered || flashTimer > 0) {
			if (GameState.frameCounter % 10 < 2) borderStyle = 0;
			else if (GameState.frameCounter % 10 < 4) borderStyle = 1;
			else borderStyle = 2;
		}
		PanelSkin.drawGaugeBox(canvas, x - width / 2, y - height / 2, width, height, borderStyle);
	}

	public final boolean hasPosition() {
		// Coordinates default to -1, and a 0 on either axis also counts as unpositioned, so render
		// then uses the caller's x and y.
		if (posX > 0 && posY > 0) return true;
		return false;
	}

	/**
	 * The number of pixels the icon is raised relative to the text. attachMenu sets it to 4, and
	 * attachSpriteAt sets it to its argument.
	 */
	private int box_vrt_offset = 0;

	static {
		Static.regClass(75);
		cinitclone();
	}

	public static void cinitclone() {
		defaultWidth = 70;
		defaultHeight = 30;
		largeSize = 46;
		STYLE_LIST = 1;
		STYLE_CLICK = 2;
	}


	private int hitX, hitY, hitW, hitH;

	/**
	 * Zeroes the shared sizes and style codes; cinitclone restores them.
	 */
	public static void clears() {
		defaultWidth = 0;
		defaultHeight = 0;
		largeSize = 0;
		STYLE_LIST = 0;
		STYLE_CLICK = 0;
	}
}
