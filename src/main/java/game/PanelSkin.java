/*
 * Holds the game's shared interface skin: static slots for images and tiled sprites, colour
 * tables, and static routines that draw panels, windows, scroll frames, gauge boxes, level frames
 * and shadowed, outlined or glowing text with them. Each instance also owns up to six soft-key
 * widgets; update draws the top three, and the input handlers and updateButtons route held keys or
 * touches to a widget's onClick, clearing the key first so it fires once. cinitclone fills the
 * colour tables from the static initializer, and clears nulls them along with most image slots, so
 * any drawing call that reads a table needs cinitclone to have run after the last clears. Several
 * image-backed routines fall back to flat coloured rectangles when their part array is null or
 * lowGraphic is set.
 */
package game;

import com.dorverio.onepiece2.Canvas2;
import com.dorverio.onepiece2.Fonts;
import com.dorverio.onepiece2.GameImage;
import com.dorverio.onepiece2.Screen;

public class PanelSkin {
	/**
	 * The three top-row buttons are drawn by drawFrame and drawFrameShadow and fired by
	 * handleLeftInput and updateButtons. Any of them may be null, and every use checks for null
	 * before touching it.
	 */
	public Widget leftBtn;
	public Widget rightBtn;
	public Widget centerBtn;
	/**
	 * The lower buttons are never drawn here; only handleLowerLeftInput and handleLowerRightInput
	 * read them, and each skips a null one.
	 */
	public Widget lowerLeftBtn;
	public Widget lowerRightBtn;
	public Widget lowerCenterBtn;
	/**
	 * cinitclone sets these to 130 and 154, and clears sets them back to 0.
	 */
	public static int slotWidth;
	public static int slotHeight;
	public static GameImage logo;
	public static GameImage arrowIcon;
	public static GameImage arrowImage;
	public static GameImage arrows;
	public static GameImage badgeImage;
	public static GameImage barSheet;
	public static GameImage blinkImage;
	public static GameImage bottomBarImage;
	public static GameImage buttonSheet;
	public static GameImage cellImage;
	public static GameImage chatIcon;
	public static GameImage checkBox;
	public static TiledImage checkMark;
	public static GameImage comboDone;
	public static GameImage comboNext;
	public static GameImage comboSlot;
	public static GameImage cooldownImage;
	public static GameImage cursorImage;
	public static GameImage emptySlot;
	public static GameImage fightMatchImage;
	public static GameImage frameImage;
	public static GameImage handImage;
	/**
	 * drawPanelBackground reads source regions up to x 76 and y 36 from this sheet, and
	 * drawSmallPanel reads inside the same area.
	 */
	public static GameImage part22;
	public static GameImage headerImage;
	public static GameImage highlight;
	public static GameImage highlightFrame;
	public static GameImage highlightImage;
	public static GameImage idleFrame;
	public static GameImage loadingImage;
	public static GameImage markIcon;
	public static GameImage markerImage;
	public static GameImage menuButtonImage;
	public static GameImage noticeImage;
	public static GameImage panelImage;
	public static GameImage plusImage;
	public static GameImage rowBackground;
	public static GameImage rowIcon;
	public static GameImage safeIcon;
	public static GameImage selectMarker;
	public static GameImage selectorImage;
	public static GameImage part40;
	public static GameImage[] scrollParts;
	public static GameImage[] icons;
	/**
	 * drawDecoratedPanel and drawFramedBox index this from 0 to 25; when it is null, both draw a
	 * drawTitledPanel fallback inset by 16 pixels on every side.
	 */
	public static GameImage[] panelParts;
	/**
	 * When null, drawScrollFrameAlt falls back to the vertical drawScrollFrame.
	 */
	public static GameImage[] scrollPartsH;
	/**
	 * When null, drawWindow uses the flat fallback and drawSideWindow draws nothing unless
	 * lowGraphic is set.
	 */
	public static GameImage[] windowParts;
	/**
	 * drawTiledPanel loads this on first use as nine 36-pixel slices: corners 0, 2, 4 and 6, edges
	 * 1, 3, 5 and 7.
	 */
	public static GameImage[] boxParts;
	public static GameImage[] images;
	public static TiledImage animSprite;
	public static TiledImage animatedIcons;
	public static TiledImage arrowSprite;
	public static TiledImage cornerSprite;
	public static TiledImage markerSprite;
	public static TiledImage badgeSprite;
	public static TiledImage badgeSprites;
	public static TiledImage barTiles;
	public static TiledImage borderImage;
	public static TiledImage borderSprite;
	public static TiledImage comboFlash;
	public static TiledImage cooldownLarge;
	public static TiledImage cooldownSmall;
	public static TiledImage corners;
	public static TiledImage currencyIcons;
	public static TiledImage cursorArrow;
	public static TiledImage emoteIcons;
	public static TiledImage eventEffects;
	public static TiledImage eventMoon;
	public static TiledImage fallbackSprite;
	public static TiledImage flashSprite;
	public static TiledImage frameIcon;
	public static TiledImage frameSet01;
	public static TiledImage frameSet16;
	public static TiledImage frameSprite;
	public static TiledImage goldIcon;
	public static TiledImage hudIcons;
	public static TiledImage iconSheet;
	public static TiledImage iconSprite;
	public static TiledImage iconTopSheet;
	public static TiledImage itemIcons;
	public static TiledImage levelUpSprite;
	public static TiledImage loadingAnim;
	public static TiledImage lockIcon;
	public static TiledImage matchImage;
	public static TiledImage numberSprites;
	public static TiledImage portrait;
	public static TiledImage pvpIcon;
	public static TiledImage questIcons;
	public static GameImage selectorSprite, separatorImage, shadowImage, slotFrame, slotFrames, slotImage, slotMark, sprite01, stackIcon, starImage, starMatchImage, statusIcon, tabImages, timerBig, timerSmall, tradeIcon, highlightColor;
	public static TiledImage rankIcons, rowIcons, selectedSprite, statIcons, statusIcons, statusSprite, tabIcons, targetMarker, toggle, carrySprite, textColor, sliderStyle, hitLeft, fontBold;
	/**
	 * Seven rows of two colours, one row per level in drawLevelFrame: column 0 fills the body and
	 * column 1 draws the edge lines. A level past the last row uses row 6.
	 */
	private static int[][] colorPairs;
	/**
	 * Three rows of five colours for drawGaugeBox: index 4 is the outline, 2 and 3 fill the upper
	 * and lower halves, 0 is the left and top edge, and 1 is the right and bottom edge.
	 */
	private static int[][] colorTriples;
	/**
	 * Six inner fill colours, indexed by drawColoredFrame's colorIdx, so callers must pass 0 to 5;
	 * drawTitledPanel forwards its variant here.
	 */
	private static int[] borderColors;
	public static int[] shadowColors;
	private static int[] frameOrder;

	/**
	 * The static initializer runs this once when the class loads; after clears it has to be called
	 * again before drawLevelFrame, drawGaugeBox or drawColoredFrame can read their tables.
	 */
	public static void cinitclone() {
		slotWidth = 130;
		slotHeight = 154;
		colorPairs = new int[][] { { -479136, -2586584 }, { -2582464, -4167672 }, { -6058120, -8690870 }, { -5271191, -9811158 }, { -7967666, -9811158 }, { -805042, -1933560 }, { -10794443, -12045539 } };
		colorTriples = new int[][] { { -10598349, -12306904, -7900837, -9346480, -330796 }, { -7312567, -10203849, -3887989, -5466503, -330796 }, { -6458293, -9744329, -3032423, -4545404, -330796 } };
		borderColors = new int[] { -2701394, -6517641, -9411756, -7832985, -11844807, -3625596 };
		shadowColors = new int[] { -12052464, -477112, -6778760, -2043720, -2573687 };
		frameOrder = new int[] { 6, 3, 5, 1, 4, 0, 2 };
	}

	/**
	 * Draws the soft-key bar only while no popup, overlay or popup menu is open, so those
	 * screens are not covered by it.
	 */
	public void update(Canvas2 g) {
		GameState.translateGraphics(g);
		if (GameState.popupScreen == null && GameState.overlayScreen == null && !GameState.currentMenu.opened) {
			drawFrame(g);
		}
	}

	/**
	 * Draws each non-null top button with render at a bottom-row baseline 2 pixels below half a
	 * default widget height from the screen bottom. Left sits at tileSize - 3, right at
	 * logicalWidth - tileSize + 3, and centre at halfWidth; placeButton uses the same positions.
	 */
	public final void drawFrame(Canvas2 g) {
		if (leftBtn != null) {
			leftBtn.render(g, GameState.tileSize - 3, Screen.logicalHeight - Widget.defaultHeight / 2 + 2);
		}

		if (rightBtn != null) {
			rightBtn.render(g, Screen.logicalWidth - GameState.tileSize + 3, Screen.logicalHeight - Widget.defaultHeight / 2 + 2);
		}

		if (centerBtn != null) {
			centerBtn.render(g, Screen.halfWidth, Screen.logicalHeight - Widget.defaultHeight / 2 + 2);
		}
	}

	/**
	 * Division binds tighter than the shift, so x is (tileSize / 3) * 2; with tileSize 24 the left
	 * button is centred at 16. The row here is 3 pixels higher than in drawFrame.
	 */
	public final void drawFrameShadow(Canvas2 g) {
		if (leftBtn != null) {
			leftBtn.renderCentered(g, GameState.tileSize / 3 << 1, Screen.logicalHeight - Widget.defaultHeight / 2 - 1);
		}

		if (rightBtn != null) {
			rightBtn.renderCentered(g, Screen.logicalWidth - (GameState.tileSize / 3 << 1), Screen.logicalHeight - Widget.defaultHeight / 2 - 1);
		}

		if (centerBtn != null) {
			centerBtn.renderCentered(g, Screen.halfWidth, Screen.logicalHeight - Widget.defaultHeight / 2 - 1);
		}
	}

	/**
	 * These hooks are empty here; a subclass can override them to react to ticks, size changes or
	 * scrolling.
	 */
	public void onTick() {
	}

	public void onResize(int targetWidth, int targetHeight) {
	}

	public void onScroll(int deltaX, int deltaY) {
	}

	/**
	 * Reads the raw held-key array in the fixed order 5, 12, 13 and looks only at the first held
	 * key. If key 5 is held but centerBtn is null, nothing fires, and keys 12 and 13 are not
	 * checked that frame. Both the tap and held states are cleared before onClick, so the same
	 * press is not handled again.
	 */
	public void handleLeftInput() {
		if (GameState.keyHeld[5]) {
			if (centerBtn != null) {
				GameState.clearTapKey(5);
				GameState.clearHeldKey(5);
				centerBtn.onClick();
			}
		} else if (GameState.keyHeld[12]) {
			if (leftBtn != null) {
				GameState.clearTapKey(12);
				GameState.clearHeldKey(12);
				leftBtn.onClick();
			}
		} else if (GameState.keyHeld[13]) {
			if (rightBtn != null) {
				GameState.clearTapKey(13);
				GameState.clearHeldKey(13);
				rightBtn.onClick();
			}
		}
	}

	/**
	 * Checks keys in the order 5, 40, 12, 41, 13 and handles only the first one found down. Keys
	 * 40 and 12 go to lowerRightBtn and keys 41 and 13 go to lowerLeftBtn. Keys 12 and 13 count
	 * only when hasTouch is set.
	 */
	public final void handleLowerLeftInput() {
		if (GameState.isKeyDown(5)) {
			if (lowerCenterBtn != null) {
				GameState.clearTapKey(5);
				GameState.clearHeldKey(5);
				lowerCenterBtn.onClick();
			}
		} else if (GameState.isKeyDown(40)) {
			if (lowerRightBtn != null) {
				GameState.clearTapKey(40);
				GameState.clearHeldKey(40);
				lowerRightBtn.onClick();
			}
		} else if (GameState.hasTouch && GameState.isKeyDown(12)) {
			if (lowerRightBtn != null) {
				GameState.clearTapKey(12);
				GameState.clearHeldKey(12);
				lowerRightBtn.onClick();
			}
		} else if (GameState.isKeyDown(41)) {
			if (lowerLeftBtn != null) {
				GameState.clearTapKey(41);
				GameState.clearHeldKey(41);
				lowerLeftBtn.onClick();
			}
		} else if (GameState.hasTouch && GameState.isKeyDown(13)) {
			if (lowerLeftBtn != null) {
				GameState.clearTapKey(13);
				GameState.clearHeldKey(13);
				lowerLeftBtn.onClick();
			}
		}
	}

	/**
	 * Like handleLowerLeftInput without keys 40 and 41: key 5 fires the centre button, and only on
	 * touch devices do keys 12 and 13 fire the right and left buttons.
	 */
	public final void handleLowerRightInput() {
		if (GameState.isKeyDown(5)) {
			if (lowerCenterBtn != null) {
				GameState.clearTapKey(5);
				GameState.clearHeldKey(5);
				lowerCenterBtn.onClick();
			}
		} else if (GameState.hasTouch && GameState.isKeyDown(12)) {
			if (lowerRightBtn != null) {
				GameState.clearTapKey(12);
				GameState.clearHeldKey(12);
				lowerRightBtn.onClick();
			}
		} else if (GameState.hasTouch && GameState.isKeyDown(13)) {
			if (lowerLeftBtn != null) {
				GameState.clearTapKey(13);
				GameState.clearHeldKey(13);
				lowerLeftBtn.onClick();
			}
		}
	}

	/**
	 * Does nothing without touch. A button that has a position tracks hover itself. Otherwise a
	 * tap inside a fixed strip along the bottom edge fires it; the strip starts lineHeight + 5
	 * above the bottom and is lineHeight + 10 tall, so it runs 5 pixels past the screen edge.
	 */
	public void updateButtons() {
		if (GameState.hasTouch) {
			if (leftBtn != null) {
				if (leftBtn.hasPosition()) {
					leftBtn.updateHover();
				} else if (GameState.isClickedInRect(0, Screen.logicalHeight - GameState.lineHeight - 5, GameState.tileSize << 1, GameState.lineHeight + 10)) {
					leftBtn.onClick();
				}
			}

			if (rightBtn != null) {
				if (rightBtn.hasPosition()) {
					rightBtn.updateHover();
				} else if (GameState.isClickedInRect(Screen.logicalWidth - (GameState.tileSize << 1), Screen.logicalHeight - GameState.lineHeight - 5, GameState.tileSize << 1,
														GameState.lineHeight + 10)) {
					rightBtn.onClick();
				}
			}

			if (centerBtn != null) {
				if (centerBtn.hasPosition()) {
					centerBtn.updateHover();
				} else if (GameState.isClickedInRect(Screen.halfWidth - GameState.tileSize,
														Screen.logicalHeight - GameState.lineHeight - 5,
														GameState.tileSize << 1,
														GameState.lineHeight + 10)) {
					centerBtn.onClick();
				}
			}
		}
	}

	// Clamps coord to [0, maxVal]; with flag set, out-of-range values wrap to the opposite bound.
	public static int clampCoordinate(final int coord, final int maxVal, final boolean flag) {
		// With maxVal 10: coord -3 gives 10 with flag set and 0 without it, coord 12 gives 0 with
		// flag set and 10 without it, and coord 7 is returned as is.
		return coord < 0L ? (flag ? maxVal : 0) : (coord <= maxVal ? coord : (flag ? 0 : maxVal));
	}

	/**
	 * Width is raised to at least 76, and height is not read. At exactly 76 the whole sheet is
	 * drawn in one call; wider panels are built from a right piece and a left piece.
	 */
	public static void drawPanelBackground(final Canvas2 g, final int x, final int y, final int width, final int height) {
		final int adjustedWidth = width < 76 ? 76 : width;
		if (adjustedWidth == 76) {
			g.drawImage(part22, x, y, 0);
			return;
		}

		// The right piece is the sheet's columns 2 to 76, placed flush with the right edge.
		g.drawRegion(part22, 2, 0, 74, 36, 0, x + adjustedWidth - 74, y, 0);
		final int fillWidth;
		// The left piece is adjustedWidth - 74 wide, capped at 74. At width 100 it is 26 pixels
		// wide and meets the right piece at x + 26; at width 200 it stops at x + 74 while the
		// right piece starts at x + 126.
		g.drawRegion(part22, 0, 0, (fillWidth = adjustedWidth - 74) > 74 ? 74 : fillWidth, 36, 0, x, y, 0);
	}

	/**
	 * Width and height are capped at 72 and 32 so the region starting at (2, 2) stays inside the
	 * 76 by 36 area of the sheet.
	 */
	public static void drawSmallPanel(final Canvas2 g, final int x, final int y, int width, int height) {
		if (width > 72) {
			width = 72;
		}

		if (height > 32) {
			height = 32;
		}

		g.drawRegion(part22, 2, 2, width, height, 0, x, y, 0);
	}

	/**
	 * Fills a rectangle with 4-pixel cut corners in the level's colours and caps each corner with
	 * one of the four cornerSprite frames for that level. Style 1 or 3 first draws a wider outline
	 * in a fixed colour with markerSprite corners 0 to 3 or 4 to 7, and style 2 adds bottom and
	 * right edge lines.
	 */
	public static void drawLevelFrame(final Canvas2 g, final int x, final int y, final int width, final int height, final byte style, int level) {
		// Levels past the table end use the last row; with seven rows, level 9 becomes 6.
		if (level >= colorPairs.length) {
			level = (byte) (colorPairs.length - 1);
		}

		// Each level owns four consecutive corner frames, so level 2 uses cornerSprite frames 8 to
		// 11: top-left, bottom-left, top-right, bottom-right.
		final int baseIdx = level << 2;

		switch (style) {
			// Three overlapping rectangles make a rounded outline one or two pixels outside the
			// body before the body is painted over them.
			case 1:
				g.setColor(-330796);
				g.fillRect(x + 1, y - 1, width - 1, height + 3);
				g.fillRect(x, y, width + 1, height + 1);
				g.fillRect(x - 1, y + 1, width + 3, height - 1);
				markerSprite.drawFrame(0, x - 2, y - 2, 0, 0, g);
				markerSprite.drawFrame(1, x - 2, y + height - 3, 0, 0, g);
				markerSprite.drawFrame(2, x + width - 3, y - 2, 0, 0, g);
				markerSprite.drawFrame(3, x + width - 3, y + height - 3, 0, 0, g);
				break;
			case 3:
				g.setColor(-727269);
				g.fillRect(x + 1, y - 1, width - 1, height + 3);
				g.fillRect(x, y, width + 1, height + 1);
				g.fillRect(x - 1, y + 1, width + 3, height - 1);
				markerSprite.drawFrame(4, x - 2, y - 2, 0, 0, g);
				markerSprite.drawFrame(5, x - 2, y + height - 3, 0, 0, g);
				markerSprite.drawFrame(6, x + width - 3, y - 2, 0, 0, g);
				markerSprite.drawFrame(7, x + width - 3, y + height - 3, 0, 0, g);
				break;
		}

		// A horizontal and a vertical band form a cross that leaves the 4-pixel corners open for
		// the corner frames; the edge colour then lines only the top and left sides.
		g.setColor(colorPairs[level][0]);
		g.fillRect(x + 4, y, width - 7, height + 1);
		g.fillRect(x, y + 4, width + 1, height - 7);
		g.setColor(colorPairs[level][1]);
		g.fillRect(x + 4, y, width - 7, 1);
		g.fillRect(x, y + 4, 1, height - 7);

		// Style 2 adds bottom and right edge lines in the edge colour and returns early, so the
		// corner frames are drawn exactly once in either branch.
		if (style == 2) {
			cornerSprite.drawFrame(baseIdx + 2, x + width - 3, y - 2, 0, 0, g);
			cornerSprite.drawFrame(baseIdx + 3, x + width - 3, y + height - 3, 0, 0, g);
			cornerSprite.drawFrame(baseIdx, x - 2, y - 2, 0, 0, g);
			cornerSprite.drawFrame(baseIdx + 1, x - 2, y + height - 3, 0, 0, g);
			g.setColor(colorPairs[level][1]);
			g.fillRect(x + 1, y + height, width - 1, 1);
			g.fillRect(x + width, y + 1, 1, height - 1);
			return;
		}

		cornerSprite.drawFrame(baseIdx + 2, x + width - 3, y - 2, 0, 0, g);
		cornerSprite.drawFrame(baseIdx + 3, x + width - 3, y + height - 3, 0, 0, g);
		cornerSprite.drawFrame(baseIdx, x - 2, y - 2, 0, 0, g);
		cornerSprite.drawFrame(baseIdx + 1, x - 2, y + height - 3, 0, 0, g);
	}

	/**
	 * Draws a one-pixel outline just outside each side, stopping short of the corners, and one
	 * pixel inside each corner, which rounds the corners; the inside is left unpainted.
	 */
	public static void drawInsetBorder(final Canvas2 g, final int x, final int y, final int width, final int height) {
		g.setColor(-330796);
		g.fillRect(x + 1, y - 1, width - 2, 1);
		g.fillRect(x + 1, y + height, width - 2, 1);
		g.fillRect(x - 1, y + 1, 1, height - 2);
		g.fillRect(x + width, y + 1, 1, height - 2);
		g.fillRect(x, y, 1, 1);
		g.fillRect(x + width - 1, y, 1, 1);
		g.fillRect(x, y + height - 1, 1, 1);
		g.fillRect(x + width - 1, y + height - 1, 1, 1);
	}

	/**
	 * Builds a two-tone box from one colour row: an outline with rounded corners, an upper and a
	 * lower half fill, and one-pixel edges. A level past the table end uses row 2.
	 */
	public static void drawGaugeBox(final Canvas2 g, final int x, final int y, final int width, final int height, int level) {
		if (level >= colorTriples.length) {
			level = (byte) (colorTriples.length - 1);
		}

		g.setColor(colorTriples[level][4]);
		g.fillRect(x, y, width, height);
		g.fillRect(x - 1, y + 1, 1, height - 2);
		g.fillRect(x + 1, y - 1, width - 2, 1);
		g.fillRect(x + width - 1 + 1, y + 1, 1, height - 2);
		g.fillRect(x + 1, y + height, width - 2, 1);
		g.setColor(colorTriples[level][2]);
		// The halves split on height / 2. At height 10 the upper fill covers rows y + 1 to y + 4,
		// the lower fill covers y + 5 to y + 8, and row y + 9 is left for the bottom edge.
		g.fillRect(x + 1, y + 1, width - 2, height / 2 - 1);
		g.setColor(colorTriples[level][3]);
		g.fillRect(x + 1, y + 1 + height / 2 - 1, width - 2, height - height / 2 - 1);
		g.setColor(colorTriples[level][0]);
		g.fillRect(x, y + 1, 1, height - 2);
		g.fillRect(x + 1, y, width - 2, 1);
		g.setColor(colorTriples[level][1]);
		g.fillRect(x + width - 1, y + 1, 1, height - 2);
		g.fillRect(x + 1, y + height - 1, width - 2, 1);
	}

	/**
	 * Assembles a framed panel from image tiles: an outer frame, an inner frame inset 12 pixels
	 * from the sides, a flat centre fill, and for variant 0 a title banner above the top edge.
	 */
	public static void drawDecoratedPanel(final Canvas2 g, final int x, final int y, final int width, final int height, final int variant) {
		if (panelParts == null) {
			drawTitledPanel(g, x + 16, y + 16, width - 32, height - 32, variant);
			return;
		}

		// Variant 0 uses top parts 0 to 2 with 36-pixel steps, variant 2 uses parts 19 to 21 and
		// variant 1 uses parts 22 to 24, both with 32-pixel steps. Sides and bottom are shared
		// across variants.
		int partOffset = 0;
		int cornerSpacing = 36;
		int rightOffset = 72;
		if (variant == 1) {
			partOffset = 22;
			cornerSpacing = 32;
			rightOffset = 68;
		} else if (variant == 2) {
			partOffset = 19;
			cornerSpacing = 32;
			rightOffset = 68;
		}

		g.drawImage(panelParts[partOffset + 0], x, y, 0);
		g.drawImage(panelParts[partOffset + 2], x + width - 36, y, 0);
		int i;
		// The top middle tiles start one step in and repeat; the extra last pass pins a tile flush
		// to the right corner to close any gap. At width 200 in variant 0 that gives tiles at 36,
		// 72, 108 and 144 and a final one at 128.
		for (i = 0; i <= (width - 73) / cornerSpacing + 1; i++) {
			if (i == (width - 73) / cornerSpacing + 1) {
				g.drawImage(panelParts[partOffset + 1], x + width - rightOffset, y, 0);
			} else {
				g.drawImage(panelParts[partOffset + 1], x + cornerSpacing + i * cornerSpacing, y, 0);
			}
		}

		// The bottom uses 36-pixel steps, and its last pass replaces the next step with a tile
		// ending 36 pixels before the right edge. At width 200 the tiles are at 36, 72, 108 and
		// 128.
		for (i = 0; i < (width - 73) / 36 + 1; i++) {
			if (i == (width - 73) / 36 + 1 - 1) {
				g.drawImage(panelParts[7], x + width - 72, y + height - 38, 0);
			} else {
				g.drawImage(panelParts[7], x + 36 + i * 36, y + height - 38, 0);
			}
		}

		// Side tiles are 38 pixels apart, are inset 4 pixels, and the last one is pinned to end
		// where the bottom corners begin.
		for (i = 0; i < (height - 36 - 39) / 38 + 1; i++) {
			if (i == (height - 36 - 39) / 38 + 1 - 1) {
				g.drawImage(panelParts[3], x + 4, y + height - 76, 0);
				g.drawImage(panelParts[5], x + width - 4 - 36, y + height - 76, 0);
			} else {
				g.drawImage(panelParts[3], x + 4, y + 36 + i * 38, 0);
				g.drawImage(panelParts[5], x + width - 4 - 36, y + 36 + i * 38, 0);
			}
		}

		g.drawImage(panelParts[4], x + 4, y + height - 38, 0);
		g.drawImage(panelParts[6], x + width - 36 - 4, y + height - 38, 0);
		// The inner frame starts 22 pixels down, or 26 for variant 2, and is 24 pixels narrower
		// and 30 shorter than the outer frame.
		final int innerX = x + 12;
		int innerY = y + 22;
		if (variant == 2) {
			innerY = y + 26;
		}

		final int innerHeight = height - 30;
		final int innerWidth = width - 24;
		g.drawImage(panelParts[8], innerX, innerY, 0);
		g.drawImage(panelParts[10], innerX + innerWidth - 36, innerY, 0);
		for (i = 0; i < (innerWidth - 73) / 36 + 1; i++) {
			if (i == (innerWidth - 73) / 36 + 1 - 1) {
				g.drawImage(panelParts[9], innerX + innerWidth - 72, innerY, 0);
				g.drawImage(panelParts[15], innerX + innerWidth - 72, innerY + innerHeight - 36, 0);
			} else {
				g.drawImage(panelParts[9], innerX + 36 + i * 36, innerY, 0);
				g.drawImage(panelParts[15], innerX + 36 + i * 36, innerY + innerHeight - 36, 0);
			}
		}

		for (i = 0; i < (innerHeight - 36 - 37) / 36 + 1; i++) {
			if (i == (innerHeight - 36 - 37) / 36 + 1 - 1) {
				g.drawImage(panelParts[11], innerX, innerY + innerHeight - 72, 0);
				g.drawImage(panelParts[13], innerX + innerWidth - 36, innerY + innerHeight - 72, 0);
			} else {
				g.drawImage(panelParts[11], innerX, innerY + 36 + i * 36, 0);
				g.drawImage(panelParts[13], innerX + innerWidth - 36, innerY + 36 + i * 36, 0);
			}
		}

		g.drawImage(panelParts[12], innerX, innerY + innerHeight - 36, 0);
		g.drawImage(panelParts[14], innerX + innerWidth - 36, innerY + innerHeight - 36, 0);
		// The solid fill covers only what lies 35 pixels inside the inner frame edges, so the
		// frame tiles must overlap it.
		g.setColor(-530490);
		g.fillRect(innerX + 35, innerY + 35, innerWidth - 70, innerHeight - 70);
		// The banner is 168 pixels wide, centred on the panel and 24 pixels above it: a left cap,
		// five 24-pixel middle pieces and a right cap.
		if (variant == 0) {
			g.drawImage(panelParts[16], x + width / 2 - 84, y - 24, 0);
			g.drawImage(panelParts[18], x + width / 2 + 84 - 24, y - 24, 0);
			for (i = 0; i < 5; i++) {
				g.drawImage(panelParts[17], x + width / 2 - 84 + 24 + i * 24, y - 24, 0);
			}

			return;
		}
	}

	/**
	 * Draws a nine-slice box from 36-pixel tiles, or a flat frame in colour 1 under lowGraphic.
	 * The tiles are loaded on first use and kept afterwards.
	 */
	public static void drawTiledPanel(final Canvas2 g, final int x, final int y, final int width, final int height) {
		if (GameState.lowGraphic) {
			drawColoredFrame(g, x, y, width, height, 1);
			return;
		}

		// Loads bgb0.png to bgb8.png from /interface in index order.
		if (boxParts == null && !GameState.lowGraphic) {
			boxParts = new GameImage[9];
			for (int i = 0; i < boxParts.length; i++) {
				boxParts[i] = GameImage.loadFromResource(new StringBuffer().append("/interface/bgb").append(i).append(".png").toString());
			}
		}

		g.drawImage(boxParts[0], x, y, 0);
		g.drawImage(boxParts[2], x + width - 36, y, 0);

		int i;
		for (i = 0; i < (width - 73) / 36 + 1; i++) {
			if (i == (width - 73) / 36 + 1 - 1) {
				g.drawImage(boxParts[1], x + width - 72, y, 0);
				g.drawImage(boxParts[7], x + width - 72, y + height - 36, 0);
			} else {
				g.drawImage(boxParts[1], x + 36 + i * 36, y, 0);
				g.drawImage(boxParts[7], x + 36 + i * 36, y + height - 36, 0);
			}
		}

		for (i = 0; i < (height - 36 - 37) / 36 + 1; i++) {
			if (i == (height - 36 - 37) / 36 + 1 - 1) {
				g.drawImage(boxParts[3], x, y + height - 72, 0);
				g.drawImage(boxParts[5], x + width - 36, y + height - 72, 0);
			} else {
				g.drawImage(boxParts[3], x, y + 36 + i * 36, 0);
				g.drawImage(boxParts[5], x + width - 36, y + 36 + i * 36, 0);
			}
		}

		g.drawImage(boxParts[4], x, y + height - 36, 0);
		g.drawImage(boxParts[6], x + width - 36, y + height - 36, 0);
		// The flat centre starts 35 pixels in from each edge, under the tile borders.
		g.setColor(-1384243);
		g.fillRect(x + 35, y + 35, width - 70, height - 70);
	}

	/**
	 * Uses the same outer frame as variant 2 of drawDecoratedPanel but no inner frame or fill;
	 * instead part 25 is stacked in two columns just inside the right edge.
	 */
	public static void drawFramedBox(final Canvas2 g, final int x, final int y, final int width, final int height) {
		if (panelParts == null) {
			drawTitledPanel(g, x + 16, y + 16, width - 32, height - 32, 2);
			return;
		}

		g.drawImage(panelParts[19], x, y, 0);
		g.drawImage(panelParts[21], x + width - 36, y, 0);

		for (int i = 0; i <= (width - 73) / 32 + 1; i++) {
			if (i == (width - 73) / 32 + 1) {
				g.drawImage(panelParts[20], x + width - 68, y, 0);
			} else {
				g.drawImage(panelParts[20], x + 32 + (i << 5), y, 0);
			}
		}

		int j;
		for (j = 0; j < (width - 73) / 36 + 1; j++) {
			if (j == (width - 73) / 36 + 1 - 1) {
				g.drawImage(panelParts[7], x + width - 72, y + height - 38, 0);
			} else {
				g.drawImage(panelParts[7], x + 36 + j * 36, y + height - 38, 0);
			}
		}

		// Each side column holds this many 38-pixel steps; at height 151 that is (151 - 75) / 38 +
		// 1 = 3, and the last one is pinned to end at height - 38.
		final int heightSections = (height - 36 - 39) / 38 + 1;
		for (int k = 0; k < heightSections; k++) {
			if (k == heightSections - 1) {
				g.drawImage(panelParts[3], x + 4, y + height - 76, 0);
				g.drawImage(panelParts[5], x + width - 4 - 36, y + height - 76, 0);
				g.drawImage(panelParts[25], x + width - 72 - 4 - 36, y + height - 76, 0);
				g.drawImage(panelParts[25], x + width - 36 - 4 - 36, y + height - 76, 0);
			} else {
				g.drawImage(panelParts[3], x + 4, y + 36 + k * 38, 0);
				g.drawImage(panelParts[5], x + width - 4 - 36, y + 36 + k * 38, 0);
				g.drawImage(panelParts[25], x + width - 72 - 4 - 36, y + 36 + k * 38, 0);
				g.drawImage(panelParts[25], x + width - 36 - 4 - 36, y + 36 + k * 38, 0);
			}
		}

		g.drawImage(panelParts[4], x + 4, y + height - 38, 0);
		g.drawImage(panelParts[6], x + width - 36 - 4, y + height - 38, 0);
	}

	/**
	 * The flat fallback for the image panels. Variant 0 draws a 168 by 22 title bar centred above
	 * the body, then shrinks the body 10 pixels on each side, moves it down 14 and shortens it by
	 * 18.
	 */
	private static void drawTitledPanel(final Canvas2 g, int x, int y, int width, int height, final int variant) {
		if (variant == 0) {
			drawColoredFrame(g, x + width / 2 - 84, y - 5 - 16, 168, 22, 1);
			x += 10;
			width -= 20;
			y += 14;
			height -= 18;

		}

		// The variant is also the colour index, so it must be one of the six borderColors entries.
		drawColoredFrame(g, x, y, width, height, variant);
	}

	/**
	 * Draws two side windows behind the main one before the main window is painted over them.
	 * Variant 0 stacks both on the left, variant 1 both on the right, and variant 2 puts one on
	 * each side; the main window then comes from windowParts or the flat fallback.
	 */
	public static void drawWindow(final Canvas2 g, final int x, final int y, final int width, final int height, final int variant) {
		// Right-hand side windows are anchored at their right edge, so they are offset by the full
		// width; without windowParts the offset is dropped.
		int offset = width;
		if (windowParts == null) {
			offset = 0;
		}

		if (variant == 0) {
			drawSideWindow(g, x - 14, y - 6, width, 0);
			drawSideWindow(g, x - 8, y - 3, width, 0);
		} else if (variant == 1) {
			drawSideWindow(g, x + offset + 14, y + 6, width, 1);
			drawSideWindow(g, x + offset + 8, y + 3, width, 1);
		} else if (variant == 2) {
			drawSideWindow(g, x - 8, y - 3, width, 0);
			drawSideWindow(g, x + offset + 8, y + 3, width, 1);
		}

		// Without window art, draws a flat panel in colour 5 with the title drawn by drawGlowText
		// and two flat content bands.
		if (windowParts == null) {
			drawTitledPanel(g, x, y, width, height, 5);
			drawGlowText(g, Strings.windowTitle, x + width / 2, y + GameState.lineHeight / 4, 2, 0, 7);
			g.setColor(-7246254);
			g.fillRect(x + 16, y + 24, width - 32, 62);
			g.fillRect(x + 16, y + 98, width - 32, 20);
			g.drawImage(part40, x + 20, y + 130, 3);
			return;
		}

		// The background fill is inset 10 pixels so it sits under the 15-pixel corner and edge
		// pieces.
		g.setColor(-2374497);
		g.fillRect(x + 10, y + 10, width - 20, height - 20);
		g.drawImage(windowParts[0], x, y, 0);
		g.drawImage(windowParts[2], x + width - 15, y, 0);

		int i;
		// Edge tiles step 38 pixels horizontally and 40 vertically, and the last pass is pinned
		// flush to the far corner. At width 200 the top tiles land at 15, 53, 91 and 129, with a
		// final one at 147.
		for (i = 0; i <= (width - 30) / 38; i++) {
			if (i == (width - 30) / 38) {
				g.drawImage(windowParts[1], x + width - 53, y, 0);
				g.drawImage(windowParts[7], x + width - 53, y + height - 15, 0);
			} else {
				g.drawImage(windowParts[1], x + 15 + i * 38, y, 0);
				g.drawImage(windowParts[7], x + 15 + i * 38, y + height - 15, 0);
			}
		}

		for (i = 0; i <= (height - 30) / 40; i++) {
			if (i == (height - 30) / 40) {
				g.drawImage(windowParts[3], x, y + height - 55, 0);
				g.drawImage(windowParts[5], x + width - 15, y + height - 55, 0);
			} else {
				g.drawImage(windowParts[3], x, y + 15 + i * 40, 0);
				g.drawImage(windowParts[5], x + width - 15, y + 15 + i * 40, 0);
			}
		}

		g.drawImage(windowParts[4], x, y + height - 15, 0);
		g.drawImage(windowParts[6], x + width - 15, y + height - 15, 0);
		g.drawImage(windowParts[12], x + width / 2, y + 12, 3);
		g.setColor(-3757444);
		g.fillRect(x + 15, y + 22, width - 30, 66);
		g.fillRect(x + 15, y + 100, width - 32, 16);
		g.setColor(-5995930);
		g.fillRect(x + 16, y + 23, width - 30, 64);
		g.fillRect(x + 16, y + 101, width - 32, 14);
		g.drawImage(windowParts[13], x + width / 2, y + 94, 3);
		g.drawImage(windowParts[14], x + 23, y + 130, 3);
		g.drawImage(windowParts[16], x + 7, y + 93, 0);
		g.drawRegion(windowParts[16], 0, 0, 6, 46, 2, x + width - 13, y + 93, 0);
		g.drawImage(windowParts[15], x + 102, y + 145, 3);
		g.drawImage(windowParts[17], x + 48, y + 144, 3);
	}

	/**
	 * Draws only the outer half of a frame 154 pixels tall, for a window peeking out behind the
	 * main one. Variant 0 draws the left-hand frame from x; any other variant treats x as the
	 * right edge and draws the right-hand mirror.
	 */
	private static void drawSideWindow(final Canvas2 g, final int x, final int y, final int width, final int variant) {
		if (GameState.lowGraphic) {
			drawTitledPanel(g, x, y, width, 154, 5);
			return;
		}

		if (windowParts == null) {
			return;
		}

		int offsetX = x;
		if (variant == 0) {
			g.drawImage(windowParts[0], x, y, 0);
			g.drawImage(windowParts[4], x, y + 154 - 15, 0);
			g.drawImage(windowParts[2], x + width - 15, y, 0);
		} else {
			// For the right-hand variant the frame runs leftwards from offsetX, with the bottom
			// edge tiles placed 38 pixels apart going left.
			offsetX = x - 15;
			g.drawImage(windowParts[2], offsetX, y, 0);
			g.drawImage(windowParts[6], offsetX, y + 154 - 15, 0);
			g.drawImage(windowParts[4], offsetX - width + 15, y + 154 - 15, 0);
		}

		for (int i = 0; i <= (width - 30) / 38; i++) {
			if (variant == 0) {
				if (i == (width - 30) / 38) {
					g.drawImage(windowParts[1], offsetX + width - 53, y, 0);
				} else {
					g.drawImage(windowParts[1], offsetX + 15 + i * 38, y, 0);
				}
			} else if (i == (width - 30) / 38) {
				g.drawImage(windowParts[7], offsetX - width + 30, y + 154 - 15, 0);
			} else {
				g.drawImage(windowParts[7], offsetX - 38 - i * 38, y + 154 - 15, 0);
			}
		}

		// The side column has exactly four pieces because the height is fixed: three at 15, 55 and
		// 95, and the last pinned at 99 to meet the bottom corner.
		for (int i = 0; i <= 3; i++) {
			if (i == 3) {
				if (variant == 0) {
					g.drawImage(windowParts[3], offsetX, y + 154 - 55, 0);
				} else {
					g.drawImage(windowParts[5], offsetX, y + 154 - 55, 0);
				}
			} else if (variant == 0) {
				g.drawImage(windowParts[3], offsetX, y + 15 + i * 40, 0);
			} else {
				g.drawImage(windowParts[5], offsetX, y + 15 + i * 40, 0);
			}
		}
	}

	/**
	 * Draws a one-pixel outline in a fixed colour and fills the inside with the indexed border
	 * colour.
	 */
	private static void drawColoredFrame(final Canvas2 g, final int x, final int y, final int width, final int height, final int colorIdx) {
		g.setColor(-330796);
		g.fillRect(x, y, width, height);
		g.setColor(borderColors[colorIdx]);
		g.fillRect(x + 1, y + 1, width - 2, height - 2);
	}

	/**
	 * A black copy offset one pixel right and down gives the text a drop shadow under the normal
	 * font.
	 */
	public static void drawShadowedText(final Canvas2 g, final String text, final int x, final int y, final int anchor) {
		Fonts.black.drawString(g, text, x + 1, y + 1, anchor);
		Fonts.normal.drawString(g, text, x, y, anchor);
	}

	public static void drawColoredText(final Canvas2 g, final String text, final int x, final int y, final int anchor, final byte colorIdx) {
		Fonts.black.drawString(g, text, x + 1, y + 1, anchor);
		getColorScheme(colorIdx).drawString(g, text, x, y, anchor);
	}

	/**
	 * Ignores anchor and textStyle as written: draws the black shadow and the scheme-0 small font,
	 * both at anchor 2.
	 */
	public static void drawLabelText(final Canvas2 g, final String text, final int x, final int y, final int anchor, final byte textStyle) {
		Fonts.black.drawString(g, text, x + 1, y + 1, 2);
		getTextScheme(0).drawString(g, text, x, y, 2);
	}

	/**
	 * Draws a scheme-0 copy one pixel right and down, then scheme 7 on top, both at anchor 0; the
	 * style arguments are not read.
	 */
	public static void drawOutlinedText(final Canvas2 g, final String text, final int x, final int y, final int anchor, final byte textStyle, final byte outlineStyle) {
		getColorScheme(0).drawString(g, text, x + 1, y + 1, 0);
		getColorScheme(7).drawString(g, text, x, y, 0);
	}

	public void drawBackdrop(final Canvas2 g, final int x, final int y, final int width, final int height) {
		g.setColor(-2458);
		g.fillRect(x, y, width, height);
	}

	/**
	 * Maps 0 to 7 onto the coloured fonts; 0 and any out-of-range value give the small font.
	 */
	public static Fonts getTextScheme(final int variant) {
		switch (variant) {
			case 0:
				return Fonts.small;
			case 1:
				return Fonts.red;
			case 2:
				return Fonts.yellow;
			case 3:
				return Fonts.green;
			case 4:
				return Fonts.blue;
			case 5:
				return Fonts.purple;
			case 6:
				return Fonts.orange;
			case 7:
				return Fonts.black;
			default:
				return Fonts.small;
		}
	}

	/**
	 * Maps like getTextScheme, except that 0 and the default give the normal font and 8 also gives
	 * black.
	 */
	public static Fonts getColorScheme(final int mode) {
		switch (mode) {
			case 0:
				return Fonts.normal;
			case 1:
				return Fonts.red;
			case 2:
				return Fonts.yellow;
			case 3:
				return Fonts.green;
			case 4:
				return Fonts.blue;
			case 5:
				return Fonts.purple;
			case 6:
				return Fonts.orange;
			case 7:
				return Fonts.black;
			case 8:
				return Fonts.black;
			default:
				return Fonts.normal;
		}
	}

	/**
	 * Draws a vertical scroll frame: a body fill, tiled top and bottom borders that grow outward
	 * from the centre, inner side strips and 14-pixel rails outside both edges. lowGraphic draws a
	 * level-3 style-1 level frame inset 4 pixels instead.
	 */
	public static void drawScrollFrame(final Canvas2 g, final int x, final int y, final int width, int height) {
		if (GameState.lowGraphic) {
			drawLevelFrame(g, x + 4, y + 4, width - 8, height - 8, (byte) 1, 3);
			return;
		}

		// An even height is raised by one, so 100 becomes 101 for every later calculation.
		if (height % 2 == 0) {
			++height;
		}

		g.setColor(-464704);
		g.fillRect(x, y + 5, width, height - 10);

		// Border tiles are 30 pixels wide and placed symmetrically from the centre. At width 200,
		// maxOffset is 85, so tiles go at offsets 0, 30 and 60, each copied to the left, and
		// lastOffset ends at 75.
		int lastOffset = 15;
		int maxOffset;
		if ((maxOffset = width / 2 - 15) < 0) {
			maxOffset = 0;
		}
		for (int offset = 0; offset <= maxOffset; offset += 30) {
			g.drawImage(scrollParts[5], x + width / 2 + offset - 15, y + 3, 0);
			g.drawImage(scrollParts[6], x + width / 2 + offset - 15, y + height - 1 - 8, 0);
			if (offset != 0) {
				g.drawImage(scrollParts[5], x + width / 2 - offset - 15, y + 3, 0);
				g.drawImage(scrollParts[6], x + width / 2 - offset - 15, y + height - 1 - 8, 0);
			}
			lastOffset = offset + 15;
		}

		final int remainder;
		// The leftover (width / 2 - 15) % 30 is covered by cropped tiles on each side. At width
		// 200 it is 25, filling centre ± 75 to 100, which reaches both edges.
		if ((remainder = (width / 2 - 15) % 30) != 0 && remainder > 0) {
			g.drawRegion(scrollParts[5], 0, 0, remainder, 8, 0, x + width / 2 + lastOffset, y + 3, 0);
			g.drawRegion(scrollParts[6], 0, 0, remainder, 8, 0, x + width / 2 + lastOffset, y + height - 1 - 8, 0);
			g.drawRegion(scrollParts[5], 0, 0, remainder, 8, 0, x + width / 2 - lastOffset - remainder, y + 3, 0);
			g.drawRegion(scrollParts[6], 0, 0, remainder, 8, 0, x + width / 2 - lastOffset - remainder, y + height - 1 - 8, 0);
		}

		int i;
		// The inner strips are drawn only at widths of 20 or more; the right side reuses the
		// left-side pieces with transform 2, anchored at x + width.
		if (width >= 20) {
			for (i = 0; i < height - 38; i += 10) {
				g.drawRegion(scrollParts[7], 0, 0, 8, 10, 2, x + width, y + 19 + i, 24);
			}

			g.drawRegion(scrollParts[3], 0, 0, 8, 16, 2, x + width, y + 3, 24);
			g.drawRegion(scrollParts[4], 0, 0, 8, 17, 2, x + width, y + height - 2 - 16, 24);
		}

		if (width >= 20) {
			for (i = 0; i < height - 37; i += 10) {
				g.drawImage(scrollParts[7], x, y + 19 + i, 0);
			}

			g.drawImage(scrollParts[3], x, y + 3, 0);
			g.drawImage(scrollParts[4], x, y + height - 2 - 16, 0);
		}

		// The rails are drawn at every width, 10 pixels per step, with 19-pixel caps at top and
		// bottom.
		for (i = 0; i < height - 37; i += 10) {
			g.drawRegion(scrollParts[1], 0, 0, 14, 10, 2, x + width + 14, y + 19 + i, 24);
		}

		g.drawRegion(scrollParts[0], 0, 0, 14, 19, 2, x + width + 14, y, 24);
		g.drawRegion(scrollParts[2], 0, 0, 14, 19, 2, x + width + 14, y + 0 + height - 19, 24);
		for (i = 0; i < height - 38; i += 10) {
			g.drawImage(scrollParts[1], x - 14, y + 19 + i, 0);
		}

		g.drawImage(scrollParts[0], x - 14, y, 0);
		g.drawImage(scrollParts[2], x - 14, y + 0 + height - 19, 0);
	}

	/**
	 * The horizontal counterpart of drawScrollFrame: rails above and below, and cropped 30-pixel
	 * side tiles grown from the vertical centre. When scrollPartsH is null it draws the vertical
	 * frame 4 pixels higher and 4 taller instead; the variant is not read.
	 */
	public final void drawScrollFrameAlt(final Canvas2 g, final int x, final int y, int width, final int height, final int variant) {
		if (scrollPartsH == null) {
			drawScrollFrame(g, x, y - 4, width, height + 4);
			return;
		}

		if (width % 2 == 0) {
			++width;
		}

		// An even width is raised to odd first, and the top rail is tiled in 10-pixel steps
		// between two 19-pixel caps anchored at y + 9.
		for (int i = 0; i < width - 38; i += 10) {
			g.drawRegion(scrollPartsH[1], 0, 0, 10, 14, 0, x - 2 + 19 + i, y + 9, 36);
		}

		g.drawRegion(scrollPartsH[2], 0, 0, 19, 14, 0, x - 1, y + 9, 36);
		g.drawRegion(scrollPartsH[2], 0, 0, 19, 14, 2, x - 2 + width - 19, y + 9, 36);
		g.setColor(-464704);
		g.fillRect(x + 5, y, width - 10, height);

		int lastOffset = 15;
		int maxOffset;
		if ((maxOffset = height / 2 - 15) < 0) {
			maxOffset = 0;
		}
		// Same centre-outward scheme as drawScrollFrame, but along the height; at height 100, side
		// tiles go at offsets 0 and 30, and a 5-pixel remainder fills the ends.
		for (int offset = 0; offset <= maxOffset; offset += 30) {
			g.drawRegion(scrollPartsH[6], 0, 0, 8, 30, 0, x + 3, y + height / 2 + offset - 15, 0);
			g.drawRegion(scrollPartsH[6], 0, 0, 8, 30, 2, x + width - 1 - 8, y + height / 2 + offset - 15, 0);
			if (offset != 0) {
				g.drawRegion(scrollPartsH[6], 0, 0, 8, 30, 0, x + 3, y + height / 2 - offset - 15, 0);
				g.drawRegion(scrollPartsH[6], 0, 0, 8, 30, 2, x + width - 1 - 8, y + height / 2 - offset - 15, 0);
			}
			lastOffset = offset + 15;
		}

		final int remainder;
		if ((remainder = (height / 2 - 15) % 30) != 0 && remainder > 0) {
			g.drawRegion(scrollPartsH[6], 0, 0, 8, remainder, 0, x + 3, y + height / 2 + lastOffset, 0);
			g.drawRegion(scrollPartsH[6], 0, 0, 8, remainder, 2, x + width - 1 - 8, y + height / 2 + lastOffset, 0);
			g.drawRegion(scrollPartsH[6], 0, 0, 8, remainder, 0, x + 3, y + height / 2 - lastOffset - remainder, 0);
			g.drawRegion(scrollPartsH[6], 0, 0, 8, remainder, 2, x + width - 1 - 8, y + height / 2 - lastOffset - remainder, 0);
		}

		// The edge strips need a height of at least 20; the lower one is flipped and anchored at
		// its bottom on y + height.
		if (height >= 20) {
			for (int i = 0; i < width - 38; i += 10) {
				g.drawRegion(scrollPartsH[7], 0, 0, 10, 8, 0, x + 19 + i, y, 0);
			}

			g.drawRegion(scrollPartsH[4], 0, 0, 17, 8, 0, x + 3, y, 0);
			g.drawRegion(scrollPartsH[4], 0, 0, 17, 8, 2, x + width - 2 - 16, y, 0);
		}

		if (height >= 20) {
			for (int i = 0; i < width - 38; i += 10) {
				g.drawRegion(scrollPartsH[7], 0, 0, 10, 8, 1, x + 19 + i, y + height, 36);
			}

			g.drawRegion(scrollPartsH[4], 0, 0, 17, 8, 1, x + 3, y + height, 36);
			g.drawRegion(scrollPartsH[4], 0, 0, 17, 8, 3, x + width - 2 - 16, y + height, 36);
		}

		for (int i = 0; i < width - 38; i += 10) {
			g.drawRegion(scrollPartsH[1], 0, 0, 10, 14, 1, x + 2 + 19 + i, y + height, 0);
		}

		g.drawRegion(scrollPartsH[2], 0, 0, 19, 14, 1, x + 2, y + height, 0);
		g.drawRegion(scrollPartsH[2], 0, 0, 19, 14, 3, x + 2 + width - 19, y + height, 0);
	}

	// Formats the value with '.' as thousands separator.
	public static String formatSeconds(final long time) {
		long currentTime = time;
		// Each pass peels three digits, so totalSec is always enough passes. For 1234567: 567
		// gives ".567", 234 gives ".234.567", then 1 is below 1000 and the result is "1.234.567";
		// 0 gives "0".
		final long totalSec = time / 1000L + 1L;
		String strTime = "";
		for (int i = 0; i < totalSec; i++) {
			if (currentTime < 1000L) {
				strTime = new StringBuffer().append(currentTime).append(strTime).toString();
				break;
			}

			long secVal;
			// Groups are zero-padded to three digits, so 1005 gives "1.005" and 1000 gives
			// "1.000".
			if ((secVal = currentTime % 1000L) == 0L) {
				strTime = new StringBuffer().append(".000").append(strTime).toString();
			} else if (secVal < 10L) {
				strTime = new StringBuffer().append(".00").append(secVal).append(strTime).toString();
			} else if (secVal < 100L) {
				strTime = new StringBuffer().append(".0").append(secVal).append(strTime).toString();
			} else {
				strTime = new StringBuffer().append(".").append(secVal).append(strTime).toString();
			}

			currentTime /= 1000L;
		}

		return strTime;
	}

	/**
	 * Draws the text eight times at one-pixel offsets in scheme innerStyle to form a halo, then
	 * once centred in the scheme indexed by horizAnchor. vertAnchor is the anchor for all nine
	 * draws.
	 */
	public static void drawGlowText(final Canvas2 g, final String text, final int x, final int y, final int vertAnchor, final int horizAnchor, final int innerStyle) {
		getColorScheme(innerStyle).drawString(g, text, x - 1, y - 1, vertAnchor);
		getColorScheme(innerStyle).drawString(g, text, x - 1, y + 1, vertAnchor);
		getColorScheme(innerStyle).drawString(g, text, x + 1, y - 1, vertAnchor);
		getColorScheme(innerStyle).drawString(g, text, x + 1, y + 1, vertAnchor);
		getColorScheme(innerStyle).drawString(g, text, x - 1, y, vertAnchor);
		getColorScheme(innerStyle).drawString(g, text, x + 1, y, vertAnchor);
		getColorScheme(innerStyle).drawString(g, text, x, y - 1, vertAnchor);
		getColorScheme(innerStyle).drawString(g, text, x, y + 1, vertAnchor);
		getColorScheme(horizAnchor).drawString(g, text, x, y, vertAnchor);
	}

	/**
	 * Four black copies at orthogonal one-pixel offsets form an outline around the styled text;
	 * all are drawn at anchor 2, and the anchor argument is not read.
	 */
	public static void drawEdgedText(final Canvas2 g, final String text, final int x, final int y, final int anchor, final int style) {
		Fonts.black.drawString(g, text, x - 1, y, 2);
		Fonts.black.drawString(g, text, x + 1, y, 2);
		Fonts.black.drawString(g, text, x, y - 1, 2);
		Fonts.black.drawString(g, text, x, y + 1, 2);
		getTextScheme(style).drawString(g, text, x, y, 2);
	}

	/**
	 * If the item has a loaded icon, it is drawn just left of the label's left edge and the label
	 * is pushed right by half the icon's width. The label is then drawn with drawGlowText using
	 * halo scheme 5 and centre scheme 3; the last three arguments are not read.
	 */
	public static void drawItemLabel(final Canvas2 g, final short itemId, final String label, final int x, final int y, final int innerStyle, final int horizAnchor, final int vertAnchor) {
		int imgOffset = 0;
		GridRef iconData;
		if ((iconData = Item2.loadIcon(itemId)) != null && iconData.definition != null) {
			final int w = GameImage.widthOf(iconData.definition.image);
			final int width = Fonts.black.stringWidth(label);
			// With a 20-pixel icon, a 60-pixel label and x 100, the offset is 11: the icon centres
			// at 68 and the label at 111.
			imgOffset = w / 2 + 1;
			g.drawImage(iconData.definition, x - width / 2 - 2, y + 5, 3);
		}

		drawGlowText(g, label, x + imgOffset, y, 2, 3, 5);
	}

	/**
	 * Moves the button to the soft-key slot drawFrame uses: variant 1 left, 2 right, 0 centre. It
	 * passes null and the button's current label, and any other variant leaves the button
	 * unchanged.
	 */
	public static Widget placeButton(final Widget button, final int variant) {
		if (variant == 1) {
			button.setLabelAndSprite(GameState.tileSize - 3, Screen.logicalHeight - Widget.defaultHeight / 2 + 2, null, button.label);
		} else if (variant == 2) {
			button.setLabelAndSprite(Screen.logicalWidth - GameState.tileSize + 3, Screen.logicalHeight - Widget.defaultHeight / 2 + 2, null, button.label);
		} else if (variant == 0) {
			button.setLabelAndSprite(Screen.halfWidth, Screen.logicalHeight - Widget.defaultHeight / 2 + 2, null, button.label);
		}

		return button;
	}

	/**
	 * Zeroes the slot sizes and nulls most image slots and every colour table. Until cinitclone
	 * runs again, drawLevelFrame, drawGaugeBox and drawColoredFrame fail on the null tables.
	 */
	public static void clears() {
		slotHeight = slotWidth = 0;
		safeIcon = plusImage = menuButtonImage = loadingImage = highlightFrame = comboDone = badgeImage = arrowIcon = highlight = handImage = emptySlot = comboSlot = cellImage = logo = blinkImage = rowIcon = panelImage = markerImage = idleFrame = headerImage = frameImage = cursorImage = comboNext = checkBox = chatIcon = buttonSheet = bottomBarImage = barSheet = arrowImage = selectorImage = selectMarker = rowBackground = noticeImage = markIcon = highlightImage = part22 = fightMatchImage = cooldownImage = arrows = part40 = null;
		checkMark = barTiles = badgeSprite = borderSprite = animatedIcons = badgeSprites = cooldownLarge = comboFlash = borderImage = currencyIcons = cooldownSmall = arrowSprite = emoteIcons = animSprite = cursorArrow = flashSprite = eventMoon = iconTopSheet = eventEffects = hudIcons = frameSprite = frameSet01 = fallbackSprite = frameSet16 = frameIcon = iconSheet = matchImage = levelUpSprite = iconSprite = goldIcon = corners = questIcons = numberSprites = lockIcon = loadingAnim = itemIcons = pvpIcon = portrait = null;
		boxParts = icons = windowParts = scrollPartsH = panelParts = scrollParts = images = null;
		frameOrder = borderColors = shadowColors = null;
		cornerSprite = markerSprite = null;
		colorPairs = null;
		colorTriples = null;
	}

	static {
		// Registers the class before cinitclone fills the tables, so they are ready before any
		// static drawing call.
		Static.regClass(52);
		cinitclone();
	}
}
