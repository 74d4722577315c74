/*
 * Draws the game's interface pieces: softkey slot buttons along the bottom of the screen, tiled
 * panels, cards, scroll frames, timer bars and outlined text, all from static sprite tables and
 * fixed color tables. The class's static initializer fills the color tables and box size through
 * cinitclone, and clears() nulls every static table and image again. Apart from backgroundTiles,
 * which drawBackPanel loads on first use, the image fields are never assigned here. Each instance
 * holds up to six Button slots. updateAndDraw paints the game and then the three softkey slots,
 * and the use* and handleSlotTouch methods turn key codes or touch releases into fire() calls.
 * Most tiled drawing methods switch to flat bordered rectangles when their tile array is null or
 * GameCanvas.lowGraphics is set.
 */
package app.game;

import com.dorverio.onepiece3.Canvas2;
import com.dorverio.onepiece3.FontLoader;
import com.dorverio.onepiece3.Screen;
import app.game.com.dorverio.onepiece.SpriteImage;

public class Painter2 {

    /**
     * Set to 130 by 154 in cinitclone and reset to 0 by clears().
     */
    public static int boxWidth;
    public static int boxHeight;

    /**
     * Public image slots that other code can assign; within this class they are only set to null,
     * in clears().
     */
    public static app.game.com.dorverio.onepiece.SpriteImage sprite01;
    public static app.game.com.dorverio.onepiece.SpriteImage sprite02;
    public static app.game.com.dorverio.onepiece.SpriteImage sprite03;
    public static app.game.com.dorverio.onepiece.SpriteImage sprite04;
    public static app.game.com.dorverio.onepiece.SpriteImage sprite05;
    public static app.game.com.dorverio.onepiece.SpriteImage sprite06;
    public static app.game.com.dorverio.onepiece.SpriteImage sprite07;
    public static app.game.com.dorverio.onepiece.SpriteImage sprite08;
    public static app.game.com.dorverio.onepiece.SpriteImage sprite09;
    public static app.game.com.dorverio.onepiece.SpriteImage sprite10;
    public static app.game.com.dorverio.onepiece.SpriteImage sprite11;
    public static app.game.com.dorverio.onepiece.SpriteImage sprite12;
    public static app.game.com.dorverio.onepiece.SpriteImage sprite13;
    public static app.game.com.dorverio.onepiece.SpriteImage sprite14;
    public static app.game.com.dorverio.onepiece.SpriteImage sprite15;
    public static app.game.com.dorverio.onepiece.SpriteImage sprite16;
    public static app.game.com.dorverio.onepiece.SpriteImage sprite17;
    public static app.game.com.dorverio.onepiece.SpriteImage sprite18;
    public static app.game.com.dorverio.onepiece.SpriteImage sprite19;
    public static app.game.com.dorverio.onepiece.SpriteImage sprite20;
    public static app.game.com.dorverio.onepiece.SpriteImage sprite21;
    public static app.game.com.dorverio.onepiece.SpriteImage sprite22;

    /**
     * Source image for drawTimerBar and drawPlate. Those methods cut regions from it at offsets 0
     * and 2 and never read past 76 by 36 pixels.
     */
    public static app.game.com.dorverio.onepiece.SpriteImage barFrame;
    public static app.game.com.dorverio.onepiece.SpriteImage sprite24;
    public static app.game.com.dorverio.onepiece.SpriteImage sprite25;
    public static app.game.com.dorverio.onepiece.SpriteImage sprite26;
    public static app.game.com.dorverio.onepiece.SpriteImage sprite27;
    public static app.game.com.dorverio.onepiece.SpriteImage sprite28;
    public static app.game.com.dorverio.onepiece.SpriteImage sprite29;
    public static app.game.com.dorverio.onepiece.SpriteImage sprite30;
    public static app.game.com.dorverio.onepiece.SpriteImage sprite31;
    public static app.game.com.dorverio.onepiece.SpriteImage sprite32;
    public static app.game.com.dorverio.onepiece.SpriteImage sprite33;
    public static app.game.com.dorverio.onepiece.SpriteImage sprite34;
    public static app.game.com.dorverio.onepiece.SpriteImage sprite35;
    public static app.game.com.dorverio.onepiece.SpriteImage sprite36;
    public static app.game.com.dorverio.onepiece.SpriteImage sprite37;
    public static app.game.com.dorverio.onepiece.SpriteImage sprite38;
    public static app.game.com.dorverio.onepiece.SpriteImage sprite39;
    public static app.game.com.dorverio.onepiece.SpriteImage sprite40;
    /**
     * Stamp drawn by drawCard's flat version at (x + 20, y + 130) with anchor 3.
     */
    public static app.game.com.dorverio.onepiece.SpriteImage cardSeal;

    /**
     * drawScrollBar reads entries 0 to 7: 0 to 2 form the outer columns, 3, 4 and 7 the inner
     * columns, and 5 and 6 the top and bottom strips.
     */
    public static app.game.com.dorverio.onepiece.SpriteImage[] scrollTilesH;
    public static app.game.com.dorverio.onepiece.SpriteImage[] spriteArray01;
    /**
     * drawFramedPanel reads entries 0 to 24 and drawTallPanel reads up to 25, so the array needs
     * at least 26 entries when it is set. Both methods use the flat version while it is null.
     */
    public static app.game.com.dorverio.onepiece.SpriteImage[] panelTiles;
    public static app.game.com.dorverio.onepiece.SpriteImage[] scrollTilesV;
    /**
     * drawCard reads entries 0 to 7 for the frame and 12 to 17 for ornaments, so the array needs
     * at least 18 entries. A null value selects the flat card drawing.
     */
    public static app.game.com.dorverio.onepiece.SpriteImage[] cardTiles;
    /**
     * Nine frame tiles for drawBackPanel, loaded the first time that method runs with low graphics
     * off, and dropped again by clears().
     */
    public static app.game.com.dorverio.onepiece.SpriteImage[] backgroundTiles;
    public static app.game.com.dorverio.onepiece.SpriteImage[] spriteArray02;
    public static SpriteSheet frameSet01;
    public static SpriteSheet frameSet02;
    public static SpriteSheet frameSet03;
    /**
     * drawSlotBox uses four frames per color row (top-left, bottom-left, top-right, bottom-right),
     * so the seven colorPairs rows need frames 0 to 27.
     */
    public static SpriteSheet cardCornerFrames;
    /**
     * Frames 0 to 3 are the halo corners for drawSlotBox mode 1, and frames 4 to 7 are the corners
     * for mode 3.
     */
    public static SpriteSheet slotCornerFrames;
    public static SpriteSheet frameSet06;
    public static SpriteSheet frameSet07;
    public static SpriteSheet frameSet08;
    public static SpriteSheet frameSet09;
    public static SpriteSheet frameSet10;
    public static SpriteSheet frameSet11;
    public static SpriteSheet frameSet12;
    public static SpriteSheet frameSet13;
    public static SpriteSheet frameSet14;
    public static SpriteSheet frameSet15;
    public static SpriteSheet frameSet16;
    public static SpriteSheet frameSet17;
    public static SpriteSheet frameSet18;
    public static SpriteSheet frameSet19;
    public static SpriteSheet frameSet20;
    public static SpriteSheet frameSet21;
    public static SpriteSheet frameSet22;
    public static SpriteSheet frameSet23;
    public static SpriteSheet frameSet24;
    public static SpriteSheet frameSet25;
    public static SpriteSheet frameSet26;
    public static SpriteSheet frameSet27;
    public static SpriteSheet frameSet28;
    public static SpriteSheet frameSet29;
    public static SpriteSheet frameSet30;
    public static SpriteSheet frameSet31;
    public static SpriteSheet frameSet32;
    public static SpriteSheet frameSet33;
    public static SpriteSheet frameSet34;
    public static SpriteSheet frameSet35;
    public static SpriteSheet frameSet36;
    public static SpriteSheet frameSet37;
    public static SpriteSheet frameSet38;
    public static SpriteSheet frameSet39;

    /**
     * Seven rows of {body fill, edge line} for drawSlotBox. Indexes past the end are clamped to
     * the last row.
     */
    private static int[][] colorPairs;
    /**
     * Three rows of five colors for drawTintBox: [0] top and left edge, [1] right and bottom edge,
     * [2] upper half, [3] lower half, [4] outer rim.
     */
    private static int[][] colorQuads;

    /**
     * Six inner fills for drawBorderedRect, indexed by style. Any style outside 0 to 5 indexes
     * past the array.
     */
    private static int[] borderColors;
    public static int[] shadowColors;
    /**
     * A permutation of 0 to 6: each value appears exactly once.
     */
    private static int[] slotOrder;

    /**
     * Left, right and center are drawn and can be fired through softkey keys or touch. Back,
     * reserve and spare are only fired by useSkillOne and useSkillTwo.
     */
    public Button leftSlot;
    public Button rightSlot;
    public Button centerSlot;
    public Button backSlot;
    public Button reserveSlot;
    public Button spareSlot;

    static {
        // Runs once when the class loads, so the color tables and box size exist before any draw
        // call.
        Static.regClass(52);
        cinitclone();
    }

    /**
     * Assigns only the box size and the color tables. Calling it after clears() restores these but
     * leaves every image field null.
     */
    public static void cinitclone() {
        boxWidth = 130;
        boxHeight = 154;
        colorPairs = new int[][]{{-479136, -2586584}, {-2582464, -4167672}, {-6058120, -8690870}, {-5271191, -9811158}, {-7967666, -9811158}, {-805042, -1933560}, {-10794443, -12045539}};
        colorQuads = new int[][]{{-10598349, -12306904, -7900837, -9346480, -330796}, {-7312567, -10203849, -3887989, -5466503, -330796}, {-6458293, -9744329, -3032423, -4545404, -330796}};
        borderColors = new int[]{-2701394, -6517641, -9411756, -7832985, -11844807, -3625596};
        shadowColors = new int[]{-12052464, -477112, -6778760, -2043720, -2573687};
        slotOrder = new int[]{6, 3, 5, 1, 4, 0, 2};
    }

	/**
	 * The whole game frame is painted first, so slots drawn afterwards lie on top of it.
	 */
	public void updateAndDraw(Canvas2 canvas) {
		GameCanvas.paint(canvas);

		// The slots are skipped entirely while a popup, a dialog or the menu is showing.
		if (GameCanvas.currentPopup != null || GameCanvas.currentDialog != null || GameCanvas.menu.visible)
			return;

		drawSlots(canvas);
	}

    /**
     * Left and right slots sit softkeyWidth in from each edge, adjusted by 3 pixels, and the
     * center slot sits on Screen.centerX. The y coordinate is half a default button height above
     * the bottom plus 2, so Screen.height 320 and Button.defaultHeight 40 give y = 302. These
     * match the positions positionSlot gives.
     */
    public final void drawSlots(Canvas2 canvas) {
        if (leftSlot != null) {
            leftSlot.render(canvas, GameCanvas.softkeyWidth - 3, Screen.height - Button.defaultHeight / 2 + 2);
        }
        if (rightSlot != null) {
            rightSlot.render(canvas, Screen.width - GameCanvas.softkeyWidth + 3, Screen.height - Button.defaultHeight / 2 + 2);
        }
        if (centerSlot != null) {
            centerSlot.render(canvas, Screen.centerX, Screen.height - Button.defaultHeight / 2 + 2);
        }
    }

    /**
     * Same slots drawn with renderCentered. Side slots sit at two thirds of softkeyWidth from each
     * edge (softkeyWidth 60 gives x = 40), and y is 3 pixels higher than in drawSlots.
     */
    public final void drawSlotsBelow(Canvas2 canvas) {
        if (leftSlot != null) {
            leftSlot.renderCentered(canvas, (GameCanvas.softkeyWidth / 3) << 1, Screen.height - Button.defaultHeight / 2 - 1);
        }
        if (rightSlot != null) {
            rightSlot.renderCentered(canvas, Screen.width - ((GameCanvas.softkeyWidth / 3) << 1), Screen.height - Button.defaultHeight / 2 - 1);
        }
        if (centerSlot != null) {
            centerSlot.renderCentered(canvas, Screen.centerX, Screen.height - Button.defaultHeight / 2 - 1);
        }
    }

    /**
     * Empty hook; calling it has no effect.
     */
    public void reset() {
    }

    /**
     * Empty hook; drag positions are ignored here.
     */
    public void onPointerDrag(int x, int y) {
    }

    /**
     * Empty hook; press positions are ignored here.
     */
    public void onPointerPress(int x, int y) {
    }

    /**
     * Reads GameCanvas.keyPressed directly and checks keys 5, 12 and 13 in that order as an
     * else-if chain. Only the first pressed key is considered: with key 5 pressed and no center
     * slot, keys 12 and 13 are not tested in that call. Before firing, the key is released and
     * reset through GameCanvas.
     */
    public void useQuickSlot() {
        if (GameCanvas.keyPressed[5]) {
            if (centerSlot != null) {
                GameCanvas.releaseKey(5);
                GameCanvas.resetKey(5);
                centerSlot.fire();
                return;
            }
        } else if (GameCanvas.keyPressed[12]) {
            if (leftSlot != null) {
                GameCanvas.releaseKey(12);
                GameCanvas.resetKey(12);
                leftSlot.fire();
                return;
            }
        } else if (GameCanvas.keyPressed[13] && rightSlot != null) {
            GameCanvas.releaseKey(13);
            GameCanvas.resetKey(13);
            rightSlot.fire();
            return;
        }
    }

    /**
     * Key 5 fires the spare slot. Key 40 fires the reserve slot and key 41 fires the back slot.
     * With touch enabled, keys 12 and 13 do the same as 40 and 41.
     */
    public final void useSkillOne() {
        if (GameCanvas.isKeyDown(5)) {
            if (spareSlot != null) {
                GameCanvas.releaseKey(5);
                GameCanvas.resetKey(5);
                spareSlot.fire();
                return;
            }
        } else if (GameCanvas.isKeyDown(40) || GameCanvas.touchEnabled && GameCanvas.isKeyDown(12)) {
            if (reserveSlot != null) {
                // Clears whichever key triggered the branch. If 40 and 12 are both down, 40 is
                // cleared and 12 stays set; with touch on and only 12 down, key becomes 12.
                int key = GameCanvas.isKeyDown(40) ? 40 : 12;
                GameCanvas.releaseKey(key);
                GameCanvas.resetKey(key);
                reserveSlot.fire();
                return;
            }
        } else if (GameCanvas.isKeyDown(41) || GameCanvas.touchEnabled && GameCanvas.isKeyDown(13)) {
            if (backSlot != null) {
                int key = GameCanvas.isKeyDown(41) ? 41 : 13;
                GameCanvas.releaseKey(key);
                GameCanvas.resetKey(key);
                backSlot.fire();
                return;
            }
        }
    }

    /**
     * Same mapping as useSkillOne but without keys 40 and 41. Without touch, only key 5 (the spare
     * slot) does anything here.
     */
    public final void useSkillTwo() {
        if (GameCanvas.isKeyDown(5)) {
            if (spareSlot != null) {
                GameCanvas.releaseKey(5);
                GameCanvas.resetKey(5);
                spareSlot.fire();
                return;
            }
        } else if (GameCanvas.touchEnabled) {
            if (GameCanvas.isKeyDown(12)) {
                if (reserveSlot != null) {
                    GameCanvas.releaseKey(12);
                    GameCanvas.resetKey(12);
                    reserveSlot.fire();
                    return;
                }
            } else if (GameCanvas.isKeyDown(13) && backSlot != null) {
                GameCanvas.releaseKey(13);
                GameCanvas.resetKey(13);
                backSlot.fire();
            }
        }
    }

    /**
     * Each of the three softkey slots is checked on its own. A slot that reports isPositioned
     * handles its own input; otherwise it fires when a touch is released inside a band around its
     * softkey.
     */
    public void handleSlotTouch() {
        if (!GameCanvas.touchEnabled)
            return;
        if (leftSlot != null) {
            if (leftSlot.isPositioned()) {
                leftSlot.handleInput();
            } else if (GameCanvas.isTouchReleasedInRect(0, Screen.height - GameCanvas.softkeyHeight - 5, GameCanvas.softkeyWidth << 1, GameCanvas.softkeyHeight + 10)) {
                leftSlot.fire();
            }
        }
        if (rightSlot != null) {
            if (rightSlot.isPositioned()) {
                rightSlot.handleInput();
            } else if (GameCanvas.isTouchReleasedInRect(Screen.width - (GameCanvas.softkeyWidth << 1), Screen.height - GameCanvas.softkeyHeight - 5, GameCanvas.softkeyWidth << 1, GameCanvas.softkeyHeight + 10)) {
                rightSlot.fire();
            }
        }
        if (centerSlot != null) {
            if (centerSlot.isPositioned()) {
                centerSlot.handleInput();
            } else if (GameCanvas.isTouchReleasedInRect(Screen.centerX - GameCanvas.softkeyWidth, Screen.height - GameCanvas.softkeyHeight - 5, GameCanvas.softkeyWidth << 1, GameCanvas.softkeyHeight + 10)) {
                centerSlot.fire();
            }
        }
    }

    /**
     * Out-of-range values jump to the opposite end when wrap is set and stick to the nearest end
     * otherwise; this is not a modulo. With max 4: -1 or -3 with wrap gives 4, and without wrap
     * gives 0; 5 with wrap gives 0, and without wrap gives 4.
     */
    public static int clampOrWrap(int value, int max, boolean wrap) {
        if (value < 0) {
            if (wrap) {
                value = max;
            } else {
                value = 0;
            }
        } else if (value > max) {
            if (wrap) {
                value = 0;
            } else {
                value = max;
            }
        }
        return value;
    }

    /**
     * Widths below 76 are raised to 76, and width 76 draws barFrame whole. Wider bars use two
     * pieces. A 74-pixel slice taken from column 2 is placed flush with the right end. A slice
     * from column 0, w - 74 wide but capped at 74, starts at x. For w = 100 the right slice starts
     * at x + 26 and the left slice is 26 wide. For widths from 77 to 148 the pieces cover the
     * whole span; above 148 the left piece stays 74 wide.
     */
    public static void drawTimerBar(Canvas2 canvas, int x, int y, int w, int i) {
        if (w < 76)
            w = 76;
        if (w == 76) {
            canvas.drawImage(barFrame, x, y, 0);
        } else {
            canvas.drawRegion(barFrame, 2, 0, 74, 36, 0, x + w - 74, y, 0);
            if ((w = w - 74) > 74)
                w = 74;
            canvas.drawRegion(barFrame, 0, 0, w, 36, 0, x, y, 0);
        }
    }

    /**
     * Clamps the size to 72 by 32 and copies that region from barFrame starting at (2, 2), so the
     * read never goes beyond column 74 or row 34.
     */
    public static void drawPlate(Canvas2 canvas, int x, int y, int w, int h) {
        if (w > 72)
            w = 72;
        if (h > 32)
            h = 32;
        canvas.drawRegion(barFrame, 2, 2, w, h, 0, x, y, 0);
    }

    /**
     * Draws a rounded box: a cross-shaped body fill with corner frames over the four notches. Mode
     * 1 and mode 3 first draw a halo one pixel larger all round in their own color, with their own
     * corner frames from slotCornerFrames. Mode 2 adds edge-color lines on the bottom and right.
     * Any other mode draws only the body and corners.
     */
    public static void drawSlotBox(Canvas2 canvas, int x, int y, int w, int h, byte mode, int colorIndex) {
        if (colorIndex >= colorPairs.length) {
            // Too-large indexes use the last color row (6). The byte cast does not change values
            // this small.
            colorIndex = (byte) (colorPairs.length - 1);
        }
        // Four corner frames per color row, so colorIndex 3 selects frames 12 to 15.
        int frameIndex = colorIndex << 2;
        if (mode == 1) {
            canvas.setColor(-330796);
            // Three overlapping rectangles, each shifted by one pixel, make a halo whose corners
            // are cut. The halo corner frames are drawn over it afterwards.
            canvas.fillRect(x + 1, y - 1, w - 1, h + 3);
            canvas.fillRect(x, y, w + 1, h + 1);
            canvas.fillRect(x - 1, y + 1, w + 3, h - 1);
            slotCornerFrames.drawFrame(0, x - 2, y - 2, 0, 0, canvas);
            slotCornerFrames.drawFrame(1, x - 2, y + h - 3, 0, 0, canvas);
            slotCornerFrames.drawFrame(2, x + w - 3, y - 2, 0, 0, canvas);
            slotCornerFrames.drawFrame(3, x + w - 3, y + h - 3, 0, 0, canvas);
        } else if (mode == 3) {
            canvas.setColor(-727269);
            canvas.fillRect(x + 1, y - 1, w - 1, h + 3);
            canvas.fillRect(x, y, w + 1, h + 1);
            canvas.fillRect(x - 1, y + 1, w + 3, h - 1);
            slotCornerFrames.drawFrame(4, x - 2, y - 2, 0, 0, canvas);
            slotCornerFrames.drawFrame(5, x - 2, y + h - 3, 0, 0, canvas);
            slotCornerFrames.drawFrame(6, x + w - 3, y - 2, 0, 0, canvas);
            slotCornerFrames.drawFrame(7, x + w - 3, y + h - 3, 0, 0, canvas);
        }
        canvas.setColor(colorPairs[colorIndex][0]);
        // Two overlapping rectangles form a plus shape that leaves 4-pixel notches at the corners.
        // The cardCornerFrames images cover those notches.
        canvas.fillRect(x + 4, y, w - 7, h + 1);
        canvas.fillRect(x, y + 4, w + 1, h - 7);
        canvas.setColor(colorPairs[colorIndex][1]);
        // Edge-color lines along the top and left of the body.
        canvas.fillRect(x + 4, y, w - 7, 1);
        canvas.fillRect(x, y + 4, 1, h - 7);
        if (mode == 2) {
            cardCornerFrames.drawFrame(frameIndex + 2, x + w - 3, y - 2, 0, 0, canvas);
            cardCornerFrames.drawFrame(frameIndex + 3, x + w - 3, y + h - 3, 0, 0, canvas);
            cardCornerFrames.drawFrame(frameIndex, x - 2, y - 2, 0, 0, canvas);
            cardCornerFrames.drawFrame(frameIndex + 1, x - 2, y + h - 3, 0, 0, canvas);
            canvas.setColor(colorPairs[colorIndex][1]);
            canvas.fillRect(x + 1, y + h, w - 1, 1);
            canvas.fillRect(x + w, y + 1, 1, h - 1);
        } else {
            cardCornerFrames.drawFrame(frameIndex + 2, x + w - 3, y - 2, 0, 0, canvas);
            cardCornerFrames.drawFrame(frameIndex + 3, x + w - 3, y + h - 3, 0, 0, canvas);
            cardCornerFrames.drawFrame(frameIndex, x - 2, y - 2, 0, 0, canvas);
            cardCornerFrames.drawFrame(frameIndex + 1, x - 2, y + h - 3, 0, 0, canvas);
        }
    }

    /**
     * Draws only an outline with rounded corners and leaves the inside untouched. Four 1-pixel
     * lines sit just outside each side, one pixel shorter at each end. Single pixels on the inner
     * corners close the gaps.
     */
    public static void drawGrayBox(Canvas2 canvas, int x, int y, int w, int h) {
        canvas.setColor(-330796);
        canvas.fillRect(x + 1, y - 1, w - 2, 1);
        canvas.fillRect(x + 1, y + h, w - 2, 1);
        canvas.fillRect(x - 1, y + 1, 1, h - 2);
        canvas.fillRect(x + w, y + 1, 1, h - 2);
        canvas.fillRect(x, y, 1, 1);
        canvas.fillRect(x + w - 1, y, 1, 1);
        canvas.fillRect(x, y + h - 1, 1, 1);
        canvas.fillRect(x + w - 1, y + h - 1, 1, 1);
    }

    /**
     * Too-large indexes use the last colorQuads row (2). The rim color fills the box plus 1-pixel
     * lines just outside each side, giving rounded corners. The inside is then split into two
     * halves, and the four edges are redrawn in a light and a dark color.
     */
    public static void drawTintBox(Canvas2 canvas, int x, int y, int w, int h, int i) {
        if (i >= colorQuads.length) {
            i = (byte) (colorQuads.length - 1);
        }
        canvas.setColor(colorQuads[i][4]);
        canvas.fillRect(x, y, w, h);
        canvas.fillRect(x - 1, y + 1, 1, h - 2);
        canvas.fillRect(x + 1, y - 1, w - 2, 1);
        canvas.fillRect(x + w - 1 + 1, y + 1, 1, h - 2);
        canvas.fillRect(x + 1, y + h, w - 2, 1);
        canvas.setColor(colorQuads[i][2]);
        // The halves split on h / 2. For h = 20 the upper part covers y + 1 to y + 9 and the lower
        // part y + 10 to y + 18, leaving row y + 19 for the bottom edge. For odd h = 21 the lower
        // part is one row taller (y + 10 to y + 19).
        canvas.fillRect(x + 1, y + 1, w - 2, h / 2 - 1);
        canvas.setColor(colorQuads[i][3]);
        canvas.fillRect(x + 1, y + 1 + h / 2 - 1, w - 2, h - h / 2 - 1);
        canvas.setColor(colorQuads[i][0]);
        canvas.fillRect(x, y + 1, 1, h - 2);
        canvas.fillRect(x + 1, y, w - 2, 1);
        canvas.setColor(colorQuads[i][1]);
        canvas.fillRect(x + w - 1, y + 1, 1, h - 2);
        canvas.fillRect(x + 1, y + h - 1, w - 2, 1);
    }

    /**
     * Builds a panel from panelTiles: an outer frame, an inner frame inset by 12 and 22, and a
     * flat fill in the middle. Style 0 also gets a header strip above the panel. While panelTiles
     * is null, the panel is drawn as flat rectangles inset by 16 on every side.
     */
    public static void drawFramedPanel(Canvas2 canvas, int x, int y, int w, int h, int style) {
        if (panelTiles == null) {
            drawFramedBackground(canvas, x + 16, y + 16, w - 32, h - 32, style);
            return;
        }
        int tileBase = 0;
        int topStep = 36;
        int topEndInset = 72;
        // Style 0 uses top tiles 0 to 2 at a 36-pixel step. Style 1 uses tiles 22 to 24 and style
        // 2 uses tiles 19 to 21, both at a 32-pixel step and ending 68 from the right.
        if (style == 1) {
            tileBase = 22;
            topStep = 32;
            topEndInset = 68;
        } else if (style == 2) {
            tileBase = 19;
            topStep = 32;
            topEndInset = 68;
        }
        canvas.drawImage(panelTiles[tileBase + 0], x, y, 0);
        canvas.drawImage(panelTiles[tileBase + 2], x + w - 36, y, 0);
        // Draws count middle tiles at fixed steps, then one extra tile flush against the right
        // corner so any gap is covered. For style 0 with w = 200: count = 127 / 36 + 1 = 4, so
        // tiles go at x + 36, 72, 108 and 144, and then at x + 128.
        int count = (w - 73) / topStep + 1;
        for (int i = 0; i <= count; i++) {
            if (i == count) {
                canvas.drawImage(panelTiles[tileBase + 1], x + w - topEndInset, y, 0);
            } else {
                canvas.drawImage(panelTiles[tileBase + 1], x + topStep + i * topStep, y, 0);
            }
        }
        // Bottom edge: the last of count tiles is moved flush right instead of drawing an extra
        // one. With w = 200 the tiles sit at x + 36, 72, 108 and 128. Java division truncates
        // toward zero, so any width from 38 to 72 still gives count 1.
        count = (w - 73) / 36 + 1;
        for (int i = 0; i < count; i++) {
            if (i == count - 1) {
                canvas.drawImage(panelTiles[7], x + w - 72, y + h - 38, 0);
            } else {
                canvas.drawImage(panelTiles[7], x + 36 + i * 36, y + h - 38, 0);
            }
        }
        // Side columns step 38 pixels, are inset 4 from each side, and their last tile is pinned
        // 76 above the bottom.
        count = (h - 36 - 39) / 38 + 1;
        for (int i = 0; i < count; i++) {
            if (i == count - 1) {
                canvas.drawImage(panelTiles[3], x + 4, y + h - 76, 0);
                canvas.drawImage(panelTiles[5], x + w - 4 - 36, y + h - 76, 0);
            } else {
                canvas.drawImage(panelTiles[3], x + 4, y + 36 + i * 38, 0);
                canvas.drawImage(panelTiles[5], x + w - 4 - 36, y + 36 + i * 38, 0);
            }
        }
        canvas.drawImage(panelTiles[4], x + 4, y + h - 38, 0);
        canvas.drawImage(panelTiles[6], x + w - 36 - 4, y + h - 38, 0);
        // The inner frame starts 12 in and 22 down, or 26 down for style 2. It is 24 narrower and
        // 30 shorter than the outer frame.
        int innerX = x + 12;
        int innerY = y + 22;
        if (style == 2) {
            innerY = y + 22 + 4;
        }
        int innerH = h - 30;
        int innerW = w - 24;
        canvas.drawImage(panelTiles[8], innerX, innerY, 0);
        canvas.drawImage(panelTiles[10], innerX + innerW - 36, innerY, 0);
        count = (innerW - 73) / 36 + 1;
        for (int i = 0; i < count; i++) {
            if (i == count - 1) {
                canvas.drawImage(panelTiles[9], innerX + innerW - 72, innerY, 0);
                canvas.drawImage(panelTiles[15], innerX + innerW - 72, innerY + innerH - 36, 0);
            } else {
                canvas.drawImage(panelTiles[9], innerX + 36 + i * 36, innerY, 0);
                canvas.drawImage(panelTiles[15], innerX + 36 + i * 36, innerY + innerH - 36, 0);
            }
        }
        count = (innerH - 36 - 37) / 36 + 1;
        for (int i = 0; i < count; i++) {
            if (i == count - 1) {
                canvas.drawImage(panelTiles[11], innerX, innerY + innerH - 72, 0);
                canvas.drawImage(panelTiles[13], innerX + innerW - 36, innerY + innerH - 72, 0);
            } else {
                canvas.drawImage(panelTiles[11], innerX, innerY + 36 + i * 36, 0);
                canvas.drawImage(panelTiles[13], innerX + innerW - 36, innerY + 36 + i * 36, 0);
            }
        }
        canvas.drawImage(panelTiles[12], innerX, innerY + innerH - 36, 0);
        canvas.drawImage(panelTiles[14], innerX + innerW - 36, innerY + innerH - 36, 0);
        canvas.setColor(-530490);
        // The flat fill stops 35 pixels inside the inner frame, which is where the 36-pixel tiles
        // end.
        canvas.fillRect(innerX + 35, innerY + 35, innerW - 70, innerH - 70);
        if (style == 0) {
            // The header is seven 24-pixel tiles (a left cap, five middles and a right cap)
            // spanning 168 pixels centered on the panel, 24 pixels above y.
            canvas.drawImage(panelTiles[16], x + w / 2 - 84, y - 24, 0);
            canvas.drawImage(panelTiles[18], x + w / 2 + 84 - 24, y - 24, 0);
            for (int i = 0; i < 5; i++) {
                canvas.drawImage(panelTiles[17], x + w / 2 - 84 + 24 + i * 24, y - 24, 0);
            }
        }
    }

    /**
     * With low graphics the back panel is a single flat rectangle in style 1.
     */
    public static void drawBackPanel(Canvas2 canvas, int x, int y, int w, int h) {
        if (GameCanvas.lowGraphics) {
            drawBorderedRect(canvas, x, y, w, h, 1);
            return;
        }
        if (backgroundTiles == null && !GameCanvas.lowGraphics) {
            // Loads /interface/bgb0.png to bgb8.png through SpriteImage.loadScaled only while the
            // array is null. Later calls reuse the array until clears() drops it.
            backgroundTiles = new app.game.com.dorverio.onepiece.SpriteImage[9];
            for (int i = 0; i < backgroundTiles.length; i++) {
                backgroundTiles[i] = app.game.com.dorverio.onepiece.SpriteImage.loadScaled(new StringBuffer().append("/interface/bgb").append(i).append(".png").toString());
            }
        }
        // Tile layout: 0, 2, 4 and 6 are the corners, 1 and 7 the top and bottom edges, 3 and 5
        // the left and right edges. Each run of edge tiles pins its last tile flush against the
        // far corner.
        canvas.drawImage(backgroundTiles[0], x, y, 0);
        canvas.drawImage(backgroundTiles[2], x + w - 36, y, 0);
        int count = (w - 73) / 36 + 1;
        for (int i = 0; i < count; i++) {
            if (i == count - 1) {
                canvas.drawImage(backgroundTiles[1], x + w - 72, y, 0);
                canvas.drawImage(backgroundTiles[7], x + w - 72, y + h - 36, 0);
            } else {
                canvas.drawImage(backgroundTiles[1], x + 36 + i * 36, y, 0);
                canvas.drawImage(backgroundTiles[7], x + 36 + i * 36, y + h - 36, 0);
            }
        }
        count = (h - 36 - 37) / 36 + 1;
        for (int i = 0; i < count; i++) {
            if (i == count - 1) {
                canvas.drawImage(backgroundTiles[3], x, y + h - 72, 0);
                canvas.drawImage(backgroundTiles[5], x + w - 36, y + h - 72, 0);
            } else {
                canvas.drawImage(backgroundTiles[3], x, y + 36 + i * 36, 0);
                canvas.drawImage(backgroundTiles[5], x + w - 36, y + 36 + i * 36, 0);
            }
        }
        canvas.drawImage(backgroundTiles[4], x, y + h - 36, 0);
        canvas.drawImage(backgroundTiles[6], x + w - 36, y + h - 36, 0);
        // The flat center stops 35 pixels inside each side, where the 36-pixel border tiles end.
        canvas.setColor(-1384243);
        canvas.fillRect(x + 35, y + 35, w - 70, h - 70);
    }

    /**
     * Uses the style 2 top tiles (19 to 21) with a 32-pixel step, where i << 5 equals i * 32. The
     * bottom and sides are shared with drawFramedPanel. Each side row adds two copies of tile 25
     * just inside the right column, and no inner frame is drawn. While panelTiles is null it is
     * drawn flat in style 2, inset by 16.
     */
    public static void drawTallPanel(Canvas2 canvas, int x, int y, int w, int h) {
        if (panelTiles == null) {
            drawFramedBackground(canvas, x + 16, y + 16, w - 32, h - 32, 2);
            return;
        }
        canvas.drawImage(panelTiles[19], x, y, 0);
        canvas.drawImage(panelTiles[21], x + w - 36, y, 0);
        int count = (w - 73) / 32 + 1;
        for (int i = 0; i <= count; i++) {
            if (i == count) {
                // The extra top tile ends 68 from the right, the same inset drawFramedPanel uses
                // for styles 1 and 2.
                canvas.drawImage(panelTiles[20], x + w - 72 + 4, y, 0);
            } else {
                canvas.drawImage(panelTiles[20], x + 32 + (i << 5), y, 0);
            }
        }
        count = (w - 73) / 36 + 1;
        for (int i = 0; i < count; i++) {
            if (i == count - 1) {
                canvas.drawImage(panelTiles[7], x + w - 72, y + h - 38, 0);
            } else {
                canvas.drawImage(panelTiles[7], x + 36 + i * 36, y + h - 38, 0);
            }
        }
        count = (h - 36 - 39) / 38 + 1;
        for (int i = 0; i < count; i++) {
            if (i == count - 1) {
                canvas.drawImage(panelTiles[3], x + 4, y + h - 76, 0);
                canvas.drawImage(panelTiles[5], x + w - 4 - 36, y + h - 76, 0);
                canvas.drawImage(panelTiles[25], x + w - 72 - 4 - 36, y + h - 76, 0);
                canvas.drawImage(panelTiles[25], x + w - 36 - 4 - 36, y + h - 76, 0);
            } else {
                canvas.drawImage(panelTiles[3], x + 4, y + 36 + i * 38, 0);
                canvas.drawImage(panelTiles[5], x + w - 4 - 36, y + 36 + i * 38, 0);
                canvas.drawImage(panelTiles[25], x + w - 72 - 4 - 36, y + 36 + i * 38, 0);
                canvas.drawImage(panelTiles[25], x + w - 36 - 4 - 36, y + 36 + i * 38, 0);
            }
        }
        canvas.drawImage(panelTiles[4], x + 4, y + h - 38, 0);
        canvas.drawImage(panelTiles[6], x + w - 36 - 4, y + h - 38, 0);
    }

    /**
     * Style 0 first draws a 168 by 22 header bar in style 1, centered and 21 pixels above y. It
     * then narrows the body by 10 on each side and moves its top down by 14, which leaves its
     * bottom 4 above the original bottom. With x = 0 and w = 200, the header spans 16 to 184 and
     * the body spans 10 to 190.
     */
    private static void drawFramedBackground(Canvas2 canvas, int x, int y, int w, int h, int style) {
        if (style == 0) {
            drawBorderedRect(canvas, x + w / 2 - 84, y - 5 - 16, 168, 22, 1);
            x += 10;
            w -= 20;
            y += 14;
            h -= 18;
        }
        drawBorderedRect(canvas, x, y, w, h, style);
    }

    /**
     * A 1-pixel ring in a fixed color around a fill taken from borderColors[style].
     */
    private static void drawBorderedRect(Canvas2 canvas, int x, int y, int w, int h, int style) {
        canvas.setColor(-330796);
        canvas.fillRect(x, y, w, h);
        canvas.setColor(borderColors[style]);
        canvas.fillRect(x + 1, y + 1, w - 2, h - 2);
    }

    /**
     * With low graphics this becomes a drawSlotBox in mode 1, color row 3, inset by 4 pixels.
     */
    public static void drawScrollBar(Canvas2 canvas, int x, int y, int w, int h) {
        if (GameCanvas.lowGraphics) {
            drawSlotBox(canvas, x + 4, y + 4, w - 8, h - 8, (byte) 1, 3);
            return;
        }
        // Forces an odd height, so 100 becomes 101.
        if (h % 2 == 0) {
            h++;
        }
        canvas.setColor(-464704);
        canvas.fillRect(x, y + 5, w, h - 10);
        int edge = 0;
        int half;
        // The 30-pixel strips along the top and bottom are placed outward from the center on both
        // sides. half is how far the whole strips reach, and edge records where the last one ends.
        // For w = 200: half = 85, strips sit at offsets 0, 30 and 60, and edge ends at 75.
        if ((half = w / 2 - (edge = 15)) < 0) {
            half = 0;
        }
        for (int i = 0; i <= half; i += 30) {
            canvas.drawImage(scrollTilesH[5], x + w / 2 + i - 15, y + 3, 0);
            canvas.drawImage(scrollTilesH[6], x + w / 2 + i - 15, y + h - 1 - 8, 0);
            if (i != 0) {
                canvas.drawImage(scrollTilesH[5], x + w / 2 - i - 15, y + 3, 0);
                canvas.drawImage(scrollTilesH[6], x + w / 2 - i - 15, y + h - 1 - 8, 0);
            }
            edge = i + 15;
        }
        int rest;
        // Fills the remaining (w / 2 - 15) % 30 pixels on each side with a cropped strip. For w =
        // 200, rest = 25, so the pieces end exactly at the left and right edges.
        if ((rest = (w / 2 - 15) % 30) != 0 && rest > 0) {
            canvas.drawRegion(scrollTilesH[5], 0, 0, rest, 8, 0, x + w / 2 + edge, y + 3, 0);
            canvas.drawRegion(scrollTilesH[6], 0, 0, rest, 8, 0, x + w / 2 + edge, y + h - 1 - 8, 0);
            canvas.drawRegion(scrollTilesH[5], 0, 0, rest, 8, 0, x + w / 2 - edge - rest, y + 3, 0);
            canvas.drawRegion(scrollTilesH[6], 0, 0, rest, 8, 0, x + w / 2 - edge - rest, y + h - 1 - 8, 0);
        }
        // The inner side columns are skipped when the frame is narrower than 20. The right-hand
        // copies use drawRegion with transform 2 and anchor 24 against x + w, while the left side
        // draws the plain images at x.
        if (w >= 20) {
            for (int i = 0; i < h - 38; i += 10) {
                canvas.drawRegion(scrollTilesH[7], 0, 0, 8, 10, 2, x + w, y + 19 + i, 24);
            }
            canvas.drawRegion(scrollTilesH[3], 0, 0, 8, 16, 2, x + w, y + 3, 24);
            canvas.drawRegion(scrollTilesH[4], 0, 0, 8, 17, 2, x + w, y + h - 2 - 16, 24);
        }
        if (w >= 20) {
            for (int i = 0; i < h - 37; i += 10) {
                canvas.drawImage(scrollTilesH[7], x, y + 19 + i, 0);
            }
            canvas.drawImage(scrollTilesH[3], x, y + 3, 0);
            canvas.drawImage(scrollTilesH[4], x, y + h - 2 - 16, 0);
        }
        // The outer side columns are 14 pixels wide and are always drawn: 10-pixel repeats between
        // 19-pixel top and bottom caps.
        for (int i = 0; i < h - 37; i += 10) {
            canvas.drawRegion(scrollTilesH[1], 0, 0, 14, 10, 2, x + w + 14, y + 19 + i, 24);
        }
        canvas.drawRegion(scrollTilesH[0], 0, 0, 14, 19, 2, x + w + 14, y, 24);
        canvas.drawRegion(scrollTilesH[2], 0, 0, 14, 19, 2, x + w + 14, y + h - 19, 24);
        for (int i = 0; i < h - 38; i += 10) {
            canvas.drawImage(scrollTilesH[1], x - 14, y + 19 + i, 0);
        }
        canvas.drawImage(scrollTilesH[0], x - 14, y, 0);
        canvas.drawImage(scrollTilesH[2], x - 14, y + h - 19, 0);
    }

    /**
     * While scrollTilesV is null this draws drawScrollBar instead, extended 4 pixels upward.
     * Otherwise it is laid out like drawScrollBar with the axes swapped. The width is forced odd,
     * the 30-pixel scrollTilesV[6] pieces run outward from the vertical center, and tiles 1, 2, 4
     * and 7 draw the top and bottom rows.
     */
    public final void drawScrollBarVertical(Canvas2 canvas, int x, int y, int w, int h, int style) {
        if (scrollTilesV == null) {
            drawScrollBar(canvas, x, y - 4, w, h + 4);
            return;
        }
        if (w % 2 == 0) {
            w++;
        }
        for (int i = 0; i < w - 38; i += 10) {
            canvas.drawRegion(scrollTilesV[1], 0, 0, 10, 14, 0, x - 2 + 19 + i, y + 9, 36);
        }
        canvas.drawRegion(scrollTilesV[2], 0, 0, 19, 14, 0, x - 1, y + 9, 36);
        canvas.drawRegion(scrollTilesV[2], 0, 0, 19, 14, 2, x - 2 + w - 19, y + 9, 36);
        canvas.setColor(-464704);
        canvas.fillRect(x + 5, y, w - 10, h);
        int edge = 0;
        int half;
        // Same centering as drawScrollBar, along the height. For h = 100: half = 35, pieces sit at
        // offsets 0 and 30, edge ends at 45, and the leftover (35 % 30 = 5) is drawn as 5-pixel
        // crops at each end.
        if ((half = h / 2 - (edge = 15)) < 0) {
            half = 0;
        }
        for (int i = 0; i <= half; i += 30) {
            canvas.drawRegion(scrollTilesV[6], 0, 0, 8, 30, 0, x + 3, y + h / 2 + i - 15, 0);
            canvas.drawRegion(scrollTilesV[6], 0, 0, 8, 30, 2, x + w - 1 - 8, y + h / 2 + i - 15, 0);
            if (i != 0) {
                canvas.drawRegion(scrollTilesV[6], 0, 0, 8, 30, 0, x + 3, y + h / 2 - i - 15, 0);
                canvas.drawRegion(scrollTilesV[6], 0, 0, 8, 30, 2, x + w - 1 - 8, y + h / 2 - i - 15, 0);
            }
            edge = i + 15;
        }
        int rest;
        if ((rest = (h / 2 - 15) % 30) != 0 && rest > 0) {
            canvas.drawRegion(scrollTilesV[6], 0, 0, 8, rest, 0, x + 3, y + h / 2 + edge, 0);
            canvas.drawRegion(scrollTilesV[6], 0, 0, 8, rest, 2, x + w - 1 - 8, y + h / 2 + edge, 0);
            canvas.drawRegion(scrollTilesV[6], 0, 0, 8, rest, 0, x + 3, y + h / 2 - edge - rest, 0);
            canvas.drawRegion(scrollTilesV[6], 0, 0, 8, rest, 2, x + w - 1 - 8, y + h / 2 - edge - rest, 0);
        }
        // The top and bottom inner rows are only drawn when the height is at least 20.
        if (h >= 20) {
            for (int i = 0; i < w - 38; i += 10) {
                canvas.drawRegion(scrollTilesV[7], 0, 0, 10, 8, 0, x + 19 + i, y, 0);
            }
            canvas.drawRegion(scrollTilesV[4], 0, 0, 17, 8, 0, x + 3, y, 0);
            canvas.drawRegion(scrollTilesV[4], 0, 0, 17, 8, 2, x + w - 2 - 16, y, 0);
        }
        if (h >= 20) {
            for (int i = 0; i < w - 38; i += 10) {
                canvas.drawRegion(scrollTilesV[7], 0, 0, 10, 8, 1, x + 19 + i, y + h, 36);
            }
            canvas.drawRegion(scrollTilesV[4], 0, 0, 17, 8, 1, x + 3, y + h, 36);
            canvas.drawRegion(scrollTilesV[4], 0, 0, 17, 8, 3, x + w - 2 - 16, y + h, 36);
        }
        for (int i = 0; i < w - 38; i += 10) {
            canvas.drawRegion(scrollTilesV[1], 0, 0, 10, 14, 1, x + 2 + 19 + i, y + h, 0);
        }
        canvas.drawRegion(scrollTilesV[2], 0, 0, 19, 14, 1, x + 2, y + h, 0);
        canvas.drawRegion(scrollTilesV[2], 0, 0, 19, 14, 3, x + 2 + w - 19, y + h, 0);
    }

    /**
     * Draws the visible rim of a card lying behind another, always 154 pixels tall. Side 0 treats
     * x as the left edge and draws the top edge and left column. Side 1 treats x as the right edge
     * and draws the right column and bottom edge. With low graphics it draws a flat style-5
     * rectangle from x instead, and it draws nothing while cardTiles is null.
     */
    private static void drawCardEdges(Canvas2 canvas, int x, int y, int w, int side) {
        if (GameCanvas.lowGraphics) {
            drawFramedBackground(canvas, x, y, w, 154, 5);
            return;
        }
        if (cardTiles == null)
            return;
        int left = x;
        if (side == 0) {
            canvas.drawImage(cardTiles[0], x, y, 0);
            canvas.drawImage(cardTiles[4], x, y + 154 - 15, 0);
            canvas.drawImage(cardTiles[2], x + w - 15, y, 0);
        } else {
            left = x - 15;
            canvas.drawImage(cardTiles[2], left, y, 0);
            canvas.drawImage(cardTiles[6], left, y + 154 - 15, 0);
            canvas.drawImage(cardTiles[4], left - w + 15, y + 154 - 15, 0);
        }
        // count = (w - 30) / 38 tiles go at a 38-pixel step, and one more is pinned 53 from the
        // far end. For w = 130: count = 2, so tiles sit at x + 15 and x + 53, then at x + 77.
        int count = (w - 30) / 38;
        for (int i = 0; i <= count; i++) {
            if (side == 0) {
                if (i == count) {
                    canvas.drawImage(cardTiles[1], left + w - 53, y, 0);
                } else {
                    canvas.drawImage(cardTiles[1], left + 15 + i * 38, y, 0);
                }
            } else if (i == count) {
                canvas.drawImage(cardTiles[7], left - w + 30, y + 154 - 15, 0);
            } else {
                canvas.drawImage(cardTiles[7], left - 38 - i * 38, y + 154 - 15, 0);
            }
        }
        // Four side tiles at y + 15, 55 and 95, with the last pinned at y + 99 so it ends 15 above
        // the bottom corner.
        for (int i = 0; i <= 3; i++) {
            if (i == 3) {
                if (side == 0) {
                    canvas.drawImage(cardTiles[3], left, y + 154 - 55, 0);
                } else {
                    canvas.drawImage(cardTiles[5], left, y + 154 - 55, 0);
                }
            } else if (side == 0) {
                canvas.drawImage(cardTiles[3], left, y + 15 + i * 40, 0);
            } else {
                canvas.drawImage(cardTiles[5], left, y + 15 + i * 40, 0);
            }
        }
    }

    /**
     * Draws the stacked cards behind the front card first so the front card covers them. Stack 0
     * places two cards up and to the left, stack 1 places two down and to the right, and stack 2
     * places one on each side. Any other value draws only the front card.
     */
    public static void drawCard(Canvas2 canvas, int x, int y, int w, int h, int stack) {
        // Side-1 edges are anchored at their right edge, so with tiles the offset is w to reach
        // the card's right side. Without tiles it is 0, because the flat rectangle drawCardEdges
        // draws in low graphics starts at x.
        int edgeOffset = w;
        if (cardTiles == null) {
            edgeOffset = 0;
        }
        if (stack == 0) {
            drawCardEdges(canvas, x - 14, y - 6, w, 0);
            drawCardEdges(canvas, x - 8, y - 3, w, 0);
        } else if (stack == 1) {
            drawCardEdges(canvas, x + edgeOffset + 14, y + 6, w, 1);
            drawCardEdges(canvas, x + edgeOffset + 8, y + 3, w, 1);
        } else if (stack == 2) {
            drawCardEdges(canvas, x - 8, y - 3, w, 0);
            drawCardEdges(canvas, x + edgeOffset + 8, y + 3, w, 1);
        }
        // Flat card: a framed style-5 background, the title from Strings.cardTitle in outlined
        // text, two color areas 62 and 20 pixels tall, and cardSeal.
        if (cardTiles == null) {
            drawFramedBackground(canvas, x, y, w, h, 5);
            drawOutlinedText(canvas, Strings.cardTitle, x + w / 2, y + GameCanvas.softkeyHeight / 4, 2, 0, 7);
            canvas.setColor(-7246254);
            canvas.fillRect(x + 16, y + 24, w - 32, 62);
            canvas.fillRect(x + 16, y + 98, w - 32, 20);
            canvas.drawImage(cardSeal, x + 20, y + 130, 3);
        } else {
            // The tiled card uses the same border spacing as drawCardEdges, with a 38-pixel step
            // across and 40 down. For h = 154, (h - 30) / 40 = 3, so side tiles sit at y + 15, 55
            // and 95, with the last at y + 99. The areas and ornaments inside use fixed pixel
            // offsets, so only the frame follows w and h.
            canvas.setColor(-2374497);
            canvas.fillRect(x + 10, y + 10, w - 20, h - 20);
            canvas.drawImage(cardTiles[0], x, y, 0);
            canvas.drawImage(cardTiles[2], x + w - 15, y, 0);
            int count = (w - 30) / 38;
            for (int i = 0; i <= count; i++) {
                if (i == count) {
                    canvas.drawImage(cardTiles[1], x + w - 53, y, 0);
                    canvas.drawImage(cardTiles[7], x + w - 53, y + h - 15, 0);
                } else {
                    canvas.drawImage(cardTiles[1], x + 15 + i * 38, y, 0);
                    canvas.drawImage(cardTiles[7], x + 15 + i * 38, y + h - 15, 0);
                }
            }
            count = (h - 30) / 40;
            for (int i = 0; i <= count; i++) {
                if (i == count) {
                    canvas.drawImage(cardTiles[3], x, y + h - 55, 0);
                    canvas.drawImage(cardTiles[5], x + w - 15, y + h - 55, 0);
                } else {
                    canvas.drawImage(cardTiles[3], x, y + 15 + i * 40, 0);
                    canvas.drawImage(cardTiles[5], x + w - 15, y + 15 + i * 40, 0);
                }
            }
            canvas.drawImage(cardTiles[4], x, y + h - 15, 0);
            canvas.drawImage(cardTiles[6], x + w - 15, y + h - 15, 0);
            canvas.drawImage(cardTiles[12], x + w / 2, y + 12, 3);
            canvas.setColor(-3757444);
            canvas.fillRect(x + 15, y + 22, w - 30, 66);
            // Each colored area is drawn twice, the second rectangle shifted one pixel right and
            // down, so the first color shows as a thin rim.
            canvas.fillRect(x + 15, y + 100, w - 32, 16);
            canvas.setColor(-5995930);
            canvas.fillRect(x + 16, y + 23, w - 30, 64);
            canvas.fillRect(x + 16, y + 101, w - 32, 14);
            canvas.drawImage(cardTiles[13], x + w / 2, y + 94, 3);
            canvas.drawImage(cardTiles[14], x + 23, y + 130, 3);
            canvas.drawImage(cardTiles[16], x + 7, y + 93, 0);
            // The tile 16 strip on the left is repeated on the right through drawRegion with
            // transform 2.
            canvas.drawRegion(cardTiles[16], 0, 0, 6, 46, 2, x + w - 13, y + 93, 0);
            canvas.drawImage(cardTiles[15], x + 102, y + 145, 3);
            canvas.drawImage(cardTiles[17], x + 48, y + 144, 3);
        }
    }

    /**
     * The shadow is drawn first, one pixel down and right, so the heavy font covers it and only
     * the offset shows.
     */
    public static void drawTextShadow(Canvas2 canvas, String text, int x, int y, int anchor) {
        com.dorverio.onepiece3.FontLoader.fontShadow.drawString(canvas, text, x + 1, y + 1, anchor);
        com.dorverio.onepiece3.FontLoader.fontHeavy.drawString(canvas, text, x, y, anchor);
    }

    /**
     * Same shadow pass as drawTextShadow, with the front font chosen through pickOutlineFont.
     */
    public static void drawTextWithFont(Canvas2 canvas, String text, int x, int y, int anchor, byte font) {
        com.dorverio.onepiece3.FontLoader.fontShadow.drawString(canvas, text, x + 1, y + 1, anchor);
        pickOutlineFont(font).drawString(canvas, text, x, y, anchor);
    }

    /**
     * Draws a fontLabel copy one pixel down and right, then the plain font over it, both with
     * anchor 2.
     */
    public static void drawTextSmall(Canvas2 canvas, String text, int x, int y, int anchor, byte style) {
        com.dorverio.onepiece3.FontLoader.fontLabel.drawString(canvas, text, x + 1, y + 1, 2);
        pickFont(0).drawString(canvas, text, x, y, 2);
    }

    /**
     * Draws the outline font 0 copy one pixel down and right, then outline font 7 over it, both
     * with anchor 0.
     */
    public static void drawTextPair(Canvas2 canvas, String text, int x, int y, int anchor, byte style, byte color) {
        pickOutlineFont(0).drawString(canvas, text, x + 1, y + 1, 0);
        pickOutlineFont(7).drawString(canvas, text, x, y, 0);
    }

    /**
     * Fills the rectangle with the fixed color 0xFFFFF666.
     */
    public void drawRect(Canvas2 canvas, int x, int y, int w, int h) {
        canvas.setColor(0xFFFFF666);
        canvas.fillRect(x, y, w, h);
    }

    /**
     * Maps 0 to 7 onto the plain font set. Case 0 shares the default branch, so any other index,
     * negatives included, returns fontPlain.
     */
    public static FontLoader pickFont(int index) {
        switch (index) {
            case 0x0:
            default:
                return FontLoader.fontPlain;

            case 0x1:
                return FontLoader.fontCaption;

            case 0x2:
                return FontLoader.fontNote;

            case 0x3:
                return FontLoader.fontNarrow;

            case 0x4:
                return FontLoader.fontMono;

            case 0x5:
                return FontLoader.fontWide;

            case 0x6:
                return FontLoader.fontThin;

            case 0x7:
                return FontLoader.fontLabel;
        }

    }

    /**
     * Maps 0 to 8 onto the outline font set. Any index outside that range falls to fontHeavy.
     */
    public static FontLoader pickOutlineFont(int index) {
        switch (index) {
            case 0x0:
            default:
                return FontLoader.fontHeavy;

            case 0x1:
                return FontLoader.fontTitle;

            case 0x2:
                return FontLoader.fontGlow;

            case 0x3:
                return FontLoader.fontLight;

            case 0x4:
                return FontLoader.fontBold;

            case 0x5:
                return FontLoader.fontOutline;

            case 0x6:
                return FontLoader.fontSmall;

            case 0x7:
                return FontLoader.fontShadow;

            case 0x8:
                return FontLoader.fontItalic;
        }

    }

    // Formats a number with '.' as the thousands separator.
    public static String formatThousands(long value) {
        // Builds the string from the right. Each pass turns value % 1000 into a zero-padded
        // three-digit group after a dot and divides by 1000. Once the value drops below 1000 it is
        // prepended without padding and the loop stops. 1234567 gives ".567", then ".234.567",
        // then "1.234.567". 1000 gives ".000", then "1.000".
        String text = "";
        // An upper bound on the passes; the break ends the loop long before it for any value of
        // 1000 or more. 0 gives "0", and negative values hit value < 1000 at once and come back
        // without separators.
        long groups = value / 1000L + 1L;
        for (int i = 0; i < groups; i++) {
            if (value < 1000L) {
                text = new StringBuffer(String.valueOf(value)).append(text).toString();
                break;
            }
            long rest;
            if ((rest = value % 1000L) == 0L) {
                text = new StringBuffer(".000").append(text).toString();
            } else if (rest < 10L) {
                text = new StringBuffer(".00").append(rest).append(text).toString();
            } else if (rest < 100L) {
                text = new StringBuffer(".0").append(rest).append(text).toString();
            } else {
                text = new StringBuffer(".").append(rest).append(text).toString();
            }
            value /= 1000L;
        }
        return text;
    }

    /**
     * Four fontLabel copies one pixel left, right, up and down form an outline around the chosen
     * font. Every pass uses anchor 2.
     */
    public static void drawShadowedText(Canvas2 canvas, String text, int x, int y, int anchor, int font) {
        com.dorverio.onepiece3.FontLoader.fontLabel.drawString(canvas, text, x - 1, y, 2);
        com.dorverio.onepiece3.FontLoader.fontLabel.drawString(canvas, text, x + 1, y, 2);
        com.dorverio.onepiece3.FontLoader.fontLabel.drawString(canvas, text, x, y - 1, 2);
        com.dorverio.onepiece3.FontLoader.fontLabel.drawString(canvas, text, x, y + 1, 2);
        pickFont(font).drawString(canvas, text, x, y, 2);
    }

    /**
     * Eight copies in the outline font, on every neighboring pixel including the diagonals, make a
     * full 1-pixel border before the main font is drawn in the center. That is nine drawString
     * calls per text.
     */
    public static void drawOutlinedText(Canvas2 canvas, String text, int x, int y, int anchor, int font, int outlineFont) {
        pickOutlineFont(outlineFont).drawString(canvas, text, x - 1, y - 1, anchor);
        pickOutlineFont(outlineFont).drawString(canvas, text, x - 1, y + 1, anchor);
        pickOutlineFont(outlineFont).drawString(canvas, text, x + 1, y - 1, anchor);
        pickOutlineFont(outlineFont).drawString(canvas, text, x + 1, y + 1, anchor);
        pickOutlineFont(outlineFont).drawString(canvas, text, x - 1, y, anchor);
        pickOutlineFont(outlineFont).drawString(canvas, text, x + 1, y, anchor);
        pickOutlineFont(outlineFont).drawString(canvas, text, x, y - 1, anchor);
        pickOutlineFont(outlineFont).drawString(canvas, text, x, y + 1, anchor);
        pickOutlineFont(font).drawString(canvas, text, x, y, anchor);
    }

    /**
     * When Equipment.loadIcon returns an entry with info, the icon is drawn left of the text's
     * center, 2 pixels before half the fontShadow width, at y + 5 with anchor 3. The text is then
     * moved right by half the icon's scaled width plus 1. An icon 20 wide moves the text 11
     * pixels. Without an icon the text stays centered on x.
     */
    public static void drawNamedItem(Canvas2 canvas, short itemId, String text, int x, int y, int i, int j, int k) {
        int offset = 0;
        ItemRef itemRef;
        if ((itemRef = Equipment.loadIcon(itemId)) != null && itemRef.info != null) {
            int iconWidth = app.game.com.dorverio.onepiece.SpriteImage.scaledWidth(itemRef.info.image);
            int textWidth = com.dorverio.onepiece3.FontLoader.fontShadow.stringWidth(text);
            offset = iconWidth / 2 + 1;
            canvas.drawImage(itemRef.info, x - textWidth / 2 - 2, y + 5, 3);
        }
        drawOutlinedText(canvas, text, x + offset, y, 2, 3, 5);
    }

    /** Moves a slot to the left (1), right (2) or center (0) softkey position and returns it. */
    public static Button positionSlot(Button slot, int tmp) {
        // Uses the same coordinates drawSlots renders at and keeps the slot's current label. Any
        // other tmp value returns the slot unchanged. slot must not be null, because it is read on
        // every path that calls setup.
        if (tmp == 1) {
            slot.setup(GameCanvas.softkeyWidth - 3, Screen.height - Button.defaultHeight / 2 + 2, null, slot.label);
        } else if (tmp == 2) {
            slot.setup(Screen.width - GameCanvas.softkeyWidth + 3, Screen.height - Button.defaultHeight / 2 + 2, null, slot.label);
        } else if (tmp == 0) {
            slot.setup(Screen.centerX, Screen.height - Button.defaultHeight / 2 + 2, null, slot.label);
        }
        return slot;
    }

    /**
     * After this call, drawSlotBox, drawTintBox and drawBorderedRect fail on their null tables
     * until cinitclone runs again. Methods with a tile fallback switch to the flat drawing.
     * drawBackPanel reloads its tiles on its next call unless low graphics is on. The instance
     * slot fields are not touched.
     */
    public static void clears() {
        boxWidth = 0;
        boxHeight = 0;
        sprite01 = null;
        sprite02 = null;
        sprite03 = null;
        sprite04 = null;
        sprite05 = null;
        sprite06 = null;
        sprite07 = null;
        sprite08 = null;
        sprite09 = null;
        sprite10 = null;
        sprite11 = null;
        sprite12 = null;
        sprite13 = null;
        sprite14 = null;
        sprite15 = null;
        sprite16 = null;
        sprite17 = null;
        sprite18 = null;
        sprite19 = null;
        sprite20 = null;
        sprite21 = null;
        sprite22 = null;
        barFrame = null;
        sprite24 = null;
        sprite25 = null;
        sprite26 = null;
        sprite27 = null;
        sprite28 = null;
        sprite29 = null;
        sprite30 = null;
        sprite31 = null;
        sprite32 = null;
        sprite33 = null;
        sprite34 = null;
        sprite35 = null;
        sprite36 = null;
        sprite37 = null;
        sprite38 = null;
        sprite39 = null;
        sprite40 = null;
        cardSeal = null;
        scrollTilesH = null;
        spriteArray01 = null;
        panelTiles = null;
        scrollTilesV = null;
        cardTiles = null;
        backgroundTiles = null;
        spriteArray02 = null;
        frameSet01 = null;
        frameSet02 = null;
        frameSet03 = null;
        cardCornerFrames = null;
        slotCornerFrames = null;
        frameSet06 = null;
        frameSet07 = null;
        frameSet08 = null;
        frameSet09 = null;
        frameSet10 = null;
        frameSet11 = null;
        frameSet12 = null;
        frameSet13 = null;
        frameSet14 = null;
        frameSet15 = null;
        frameSet16 = null;
        frameSet17 = null;
        frameSet18 = null;
        frameSet19 = null;
        frameSet20 = null;
        frameSet21 = null;
        frameSet22 = null;
        frameSet23 = null;
        frameSet24 = null;
        frameSet25 = null;
        frameSet26 = null;
        frameSet27 = null;
        frameSet28 = null;
        frameSet29 = null;
        frameSet30 = null;
        frameSet31 = null;
        frameSet32 = null;
        frameSet33 = null;
        frameSet34 = null;
        frameSet35 = null;
        frameSet36 = null;
        frameSet37 = null;
        frameSet38 = null;
        frameSet39 = null;
        colorPairs = null;
        colorQuads = null;
        borderColors = null;
        shadowColors = null;
        slotOrder = null;
    }
}
