/*
 * Draws panel frames, shaded boxes and outlined text from shared static sprite sets and color
 * tables, and turns soft keys and pointer releases into activation of up to six buttons. The
 * static initializer fills the color and index tables through cinitclone, and clears empties every
 * static field, so the table-driven helpers need cinitclone again after clears. Each frame, update
 * clips and then draws the left, right and center buttons while no popup, overlay or stage lock is
 * present; the key handlers and handleClick activate buttons. The frame helpers tile cells from
 * spriteSet1, spriteSet3 to spriteSet6 and the sheets. When a set is missing or lowGraphics is on,
 * they draw plain colored boxes instead, through drawDialogFrameLayered and drawFilledBox or
 * drawTieredFrame. The text helpers draw shadow or outline copies first, with fonts from
 * getFontForTier or getFontForIndex, and then the main text on top.
 */
package game2;

import game2.com.dorverio.onepiece.Font;
import com.dorverio.onepiece4.GameConfig;
import com.dorverio.onepiece4.Graphics2;
import com.dorverio.onepiece4.SpriteImage;

/**
 * A panel-based UI component that combines background rendering, sprite caches,
 * font lookup, and frame/shadow drawing utilities.
 */
public class PanelRenderer {

    // -----------------------------------------------------------------------
    //  Buttons and sizes
    // -----------------------------------------------------------------------

    public Button leftButton;
    public Button rightButton;
    public Button centerButton;
    /**
     * The three lower buttons are neither drawn nor hit-tested in this class; only handleKeyLeft
     * and handleKeyRight activate them.
     */
    public Button lowerRightButton;
    public Button lowerMiddleButton;
    public Button lowerLeftButton;

    public static int innerHeight;
    public static int panelHeight;

    // -----------------------------------------------------------------------
    //  Single sprite references
    // -----------------------------------------------------------------------

    public static SpriteImage sprite1;
    public static SpriteImage sprite2;
    public static SpriteImage sprite3;
    public static SpriteImage sprite4;
    public static SpriteImage sprite5;
    public static SpriteImage sprite6;
    public static SpriteImage sprite7;
    public static SpriteImage sprite8;
    public static SpriteImage sprite9;
    public static SpriteImage sprite10;
    public static SpriteImage sprite11;
    public static SpriteImage sprite12;
    public static SpriteImage sprite13;
    public static SpriteImage sprite14;
    public static SpriteImage sprite15;
    public static SpriteImage sprite16;
    public static SpriteImage sprite17;
    public static SpriteImage sprite18;
    public static SpriteImage sprite19;
    public static SpriteImage sprite20;
    public static SpriteImage sprite21;
    public static SpriteImage sprite22;
    /**
     * sprite23 is the source image for drawHeaderBar and drawSmallButton, which read it without a
     * null check.
     */
    public static SpriteImage sprite23;
    public static SpriteImage sprite24;
    public static SpriteImage sprite25;
    public static SpriteImage sprite26;
    public static SpriteImage sprite27;
    public static SpriteImage sprite28;
    public static SpriteImage sprite29;
    public static SpriteImage sprite30;
    public static SpriteImage sprite31;
    public static SpriteImage sprite32;
    public static SpriteImage sprite33;
    public static SpriteImage sprite34;
    public static SpriteImage sprite35;
    public static SpriteImage sprite36;
    public static SpriteImage sprite37;
    public static SpriteImage sprite38;
    public static SpriteImage sprite39;
    /**
     * sprite41 is drawn only by the fallback path of drawStatPanel.
     */
    public static SpriteImage sprite40;
    public static SpriteImage sprite41;

    // -----------------------------------------------------------------------
    //  Sprite arrays / caches
    // -----------------------------------------------------------------------

    public static SpriteImage[] spriteSet1;
    public static SpriteImage[] spriteSet2;
    /**
     * drawLargePanel and drawBoxFrame test this set for null and draw plain boxes instead; when
     * present it must hold at least 26 cells, since cell 25 is the highest index they read.
     */
    public static SpriteImage[] spriteSet3;
    /**
     * spriteSet4 decides between the tiled edges of drawScrollBar and its drawFrame fallback;
     * cells up to index 7 are read.
     */
    public static SpriteImage[] spriteSet4;
    /**
     * spriteSet5 feeds drawStatPanel and drawSideFrame with cells 0 to 17; when it is null, both
     * switch to their plain paths.
     */
    public static SpriteImage[] spriteSet5;
    /**
     * drawDialogFrame loads nine tiles into spriteSet6 on first use, and loads them again whenever
     * the set is null.
     */
    public static SpriteImage[] spriteSet6;
    public static SpriteImage[] spriteSet7;

    public static Sprite2 sheet1;
    public static Sprite2 sheet2;
    public static Sprite2 sheet3;
    /**
     * sheet4 supplies four corner cells per tier to drawTieredFrame, cells tier*4 to tier*4+3.
     */
    public static Sprite2 sheet4;
    /**
     * sheet5 supplies the outer corner cells for drawTieredFrame styles 1 (cells 0 to 3) and 3
     * (cells 4 to 7).
     */
    public static Sprite2 sheet5;
    public static Sprite2 sheet6;
    public static Sprite2 sheet7;
    public static Sprite2 sheet8;
    public static Sprite2 sheet9;
    public static Sprite2 sheet10;
    public static Sprite2 sheet11;
    public static Sprite2 sheet12;
    public static Sprite2 sheet13;
    public static Sprite2 sheet14;
    public static Sprite2 sheet15;
    public static Sprite2 sheet16;
    public static Sprite2 sheet17;
    public static Sprite2 sheet18;
    public static Sprite2 sheet19;
    public static Sprite2 sheet20;
    public static Sprite2 sheet21;
    public static Sprite2 sheet22;
    public static Sprite2 sheet23;
    public static Sprite2 sheet24;
    public static Sprite2 sheet25;
    public static Sprite2 sheet26;
    public static Sprite2 sheet27;
    public static Sprite2 sheet28;
    public static Sprite2 sheet29;
    public static Sprite2 sheet30;
    public static Sprite2 sheet31;
    public static Sprite2 sheet32;
    public static Sprite2 sheet33;
    public static Sprite2 sheet34;
    public static Sprite2 sheet35;
    public static Sprite2 sheet36;
    public static Sprite2 sheet37;
    public static Sprite2 sheet38;
    public static Sprite2 sheet39;

    // -----------------------------------------------------------------------
    //  Color and index tables
    // -----------------------------------------------------------------------

    /** Tier color pairs (fill + edge line), used by drawTieredFrame. */
    private static int[][] tierColors;
    /** Tier color sets (edges, two fill halves, outer border), used by drawShadedBox. */
    private static int[][] tierBorderColors;
    /** Fill colors used by drawFilledBox. */
    private static int[] frameColors;
    /** Shared color table. */
    public static int[] barColors;
    /** Index lookup table. */
    private static int[] slotOrder;

    // -----------------------------------------------------------------------
    //  Static initializer
    // -----------------------------------------------------------------------

    static {
        // Runs once when the class is first used: Static.regClass(52) comes first, then cinitclone
        // fills the tables, so the static helpers see populated color tables unless clears has
        // emptied them since.
        Static.regClass(52);
        cinitclone();
    }

    /** Sets the initial values of the static sizes and tables. */
    public static void cinitclone() {
        // clears sets these two heights back to 0, and calling cinitclone again restores 130 and
        // 154.
        innerHeight = 130;
        panelHeight = 154;
        // Seven rows, one per tier 0 to 6, each with the fill color at [0] and the edge color at
        // [1]; drawTieredFrame clamps tiers above 6 to row 6 and multiplies the row index by 4 to
        // choose its sheet4 corner cells.
        tierColors = new int[][]{
            {-479136, -2586584},
            {-2582464, -4167672},
            {-6058120, -8690870},
            {-5271191, -9811158},
            {-7967666, -9811158},
            {-805042, -1933560},
            {-10794443, -12045539}
        };
        // Three tier rows of five colors each: [0] top and left edge, [1] bottom and right edge,
        // [2] upper fill half, [3] lower fill half, [4] outer border; all three rows share the
        // same border color.
        tierBorderColors = new int[][]{
            {-10598349, -12306904, -7900837, -9346480, -330796},
            {-7312567, -10203849, -3887989, -5466503, -330796},
            {-6458293, -9744329, -3032423, -4545404, -330796}
        };
        // Six fills indexed by the tier argument of drawFilledBox. That tier is 1 from the
        // low-graphics path of drawDialogFrame, 5 from the stat panel paths, 2 from drawBoxFrame
        // and the type from drawLargePanel, so tiers must stay within 0 to 5.
        frameColors = new int[]{
            -2701394, -6517641, -9411756, -7832985,
            -11844807, -3625596
        };
        barColors = new int[]{
            -12052464, -477112, -6778760, -2043720, -2573687
        };

        // Six of the seven slots are set by index; slot 5 keeps the Java default of 0, so the
        // table reads 6, 3, 5, 1, 4, 0, 2.
        slotOrder = new int[7];
        slotOrder[0] = 6;
        slotOrder[1] = 3;
        slotOrder[2] = 5;
        slotOrder[3] = 1;
        slotOrder[4] = 4;
        slotOrder[6] = 2;
    }

    // -----------------------------------------------------------------------
    //  Update / input handling
    // -----------------------------------------------------------------------

    /**
     * Calls {@code GameCanvas.clipToScreen}, then draws the side buttons if no
     * popup or overlay is shown and the stage is not locked.
     */
    public void update(Graphics2 g) {
        // Clipping runs on every call, even when the buttons below are skipped.
        GameCanvas.clipToScreen(g);
        // The check is repeated every call, so the buttons reappear on the first frame after the
        // popup, overlay or stage lock ends.
        if (GameCanvas.popup == null && GameCanvas.overlay == null
                && !GameCanvas.stage.locked) {
            drawSideButtons(g);
        }
    }

    /**
     * Draws the three side-buttons (left at x=tabH-3, right at
     * screenWidth-tabH+3, center at centerX), all at y=screenHeight-defaultH/2+2.
     */
    public final void drawSideButtons(Graphics2 g) {
        // One baseline is shared by all three buttons: with a screen height of 320 and a
        // Button.defaultHeight of 30, it is 320 - 15 + 2 = 307. positionButton uses the same
        // formula, so the two must change together.
        int btnY = GameConfig.screenHeight - Button.defaultHeight / 2 + 2;
        if (leftButton != null) {
            // The left button sits at topBarHeight - 3 and the right one mirrors it at screenWidth
            // - topBarHeight + 3, so the pair is symmetric about the screen edges.
            leftButton.update(g, GameCanvas.topBarHeight - 3, btnY);
        }
        if (rightButton != null) {
            rightButton.update(g, GameConfig.screenWidth - GameCanvas.topBarHeight + 3, btnY);
        }
        if (centerButton != null) {
            centerButton.update(g, GameConfig.centerX, btnY);
        }
    }

    /**
     * Like {@link #drawSideButtons} but uses {@link Button#drawText}, with the
     * side buttons at offsets of {@code tabH/3<<1} and y = screenHeight-defaultH/2-1.
     */
    public final void drawSideButtonsShifted(Graphics2 g) {
        // This baseline is 3 px higher than the one in drawSideButtons (-1 instead of +2).
        int btnY = GameConfig.screenHeight - Button.defaultHeight / 2 - 1;
        // Integer division happens before the shift. A topBarHeight of 40 gives 40 / 3 = 13,
        // shifted once to 26, so the left button sits 26 px from the left edge and the right one
        // 26 px from the right edge.
        int shift = (GameCanvas.topBarHeight / 3) << 1;
        if (leftButton != null) {
            leftButton.drawText(g, shift, btnY);
        }
        if (rightButton != null) {
            rightButton.drawText(g, GameConfig.screenWidth - shift, btnY);
        }
        if (centerButton != null) {
            centerButton.drawText(g, GameConfig.centerX, btnY);
        }
    }

    /** Empty hook for subclasses. */
    public void onShow() {
        // no-op
    }

    /** Empty hook for subclasses. */
    public void onMouseMove(int x, int y) {
        // no-op
    }

    /** Empty hook for subclasses. */
    public void onMouseDown(int x, int y) {
        // no-op
    }

    /**
     * Keyboard shortcut handler: center (key 5), left (key 12), right (key 13).
     * Clears the key state before activating the button.
     */
    public void handleKeyButtons() {
        // This handler reads the keyDown array directly, where the lower-button handlers call
        // isKeyDown. Key 5 has priority, then 12, then 13. Because the chain is else-if, keys 12
        // and 13 are not examined when key 5 is down but centerButton is null.
        if (GameCanvas.keyDown[5]) {
            if (centerButton != null) {
                // The hit flag and the held state are both cleared before activation, so neither
                // this handler nor later key checks react to the same press again.
                GameCanvas.clearKeyHit(5);
                GameCanvas.clearKey(5);
                centerButton.activate();
            }
        } else if (GameCanvas.keyDown[12]) {
            if (leftButton != null) {
                GameCanvas.clearKeyHit(12);
                GameCanvas.clearKey(12);
                leftButton.activate();
            }
        } else if (GameCanvas.keyDown[13]) {
            if (rightButton != null) {
                GameCanvas.clearKeyHit(13);
                GameCanvas.clearKey(13);
                rightButton.activate();
            }
        }
    }

    /**
     * Lower-button keyboard shortcut handler:
     * key 5 → lowerLeft, key 40 (or key 12 on pointer devices) → lowerMiddle,
     * key 41 (or key 13 on pointer devices) → lowerRight.
     */
    public final void handleKeyLeft() {
        // This uses the same priority chain as handleKeyButtons, but for the lower buttons, and
        // key 5 here activates lowerLeftButton rather than a center button.
        if (GameCanvas.isKeyDown(5)) {
            if (lowerLeftButton != null) {
                GameCanvas.clearKeyHit(5);
                GameCanvas.clearKey(5);
                lowerLeftButton.activate();
            }
        } else if (GameCanvas.isKeyDown(40)
                || GameCanvas.hasPointerEvents && GameCanvas.isKeyDown(12)) {
            if (lowerMiddleButton != null) {
                // Both alternative key codes are cleared whichever one entered the branch, so a
                // held 12 does not fire again after 40 was used, or the other way round.
                GameCanvas.clearKeyHit(40);
                GameCanvas.clearKey(40);
                GameCanvas.clearKeyHit(12);
                GameCanvas.clearKey(12);
                lowerMiddleButton.activate();
            }
        } else if (GameCanvas.isKeyDown(41)
                || GameCanvas.hasPointerEvents && GameCanvas.isKeyDown(13)) {
            if (lowerRightButton != null) {
                GameCanvas.clearKeyHit(41);
                GameCanvas.clearKey(41);
                GameCanvas.clearKeyHit(13);
                GameCanvas.clearKey(13);
                lowerRightButton.activate();
            }
        }
    }

    /**
     * Like {@link #handleKeyLeft}, but keys 12 and 13 only act on pointer
     * devices and keys 40/41 are not used.
     */
    public final void handleKeyRight() {
        // Without pointer events only key 5 acts here; keys 12 and 13 are ignored, and 40 and 41
        // are never checked.
        if (GameCanvas.isKeyDown(5)) {
            if (lowerLeftButton != null) {
                GameCanvas.clearKeyHit(5);
                GameCanvas.clearKey(5);
                lowerLeftButton.activate();
            }
        } else if (GameCanvas.hasPointerEvents && GameCanvas.isKeyDown(12)) {
            if (lowerMiddleButton != null) {
                GameCanvas.clearKeyHit(12);
                GameCanvas.clearKey(12);
                lowerMiddleButton.activate();
            }
        } else if (GameCanvas.hasPointerEvents && GameCanvas.isKeyDown(13)) {
            if (lowerRightButton != null) {
                GameCanvas.clearKeyHit(13);
                GameCanvas.clearKey(13);
                lowerRightButton.activate();
            }
        }
    }

    /**
     * Pointer-driven click handler. Only active on hasPointerEvents devices.
     * For each of left/right/center buttons: if hasAnchor() is true, delegates
     * to button.handleInput(); otherwise checks a rect around the expected
     * button position and activates on hit.
     */
    public void handleClick() {
        // On devices without pointer events the method returns at once, leaving button activation
        // to the key handlers.
        if (!GameCanvas.hasPointerEvents) {
            return;
        }

        // Each button is tested on its own, so a single release can activate more than one button
        // if their rectangles overlap.
        if (leftButton != null) {
            // A button that has an anchor handles its own input; only buttons without one use the
            // fixed strip test below.
            if (leftButton.hasAnchor()) {
                leftButton.handleInput();
            } else if (GameCanvas.wasReleasedIn(0,
                    GameConfig.screenHeight - GameCanvas.fieldHeight - 5,
                    GameCanvas.topBarHeight << 1,
                    GameCanvas.fieldHeight + 10)) {
                // Reached when the release fell in a strip 2*topBarHeight wide from x 0, reaching
                // 5 px beyond a fieldHeight-tall band at the screen bottom. With a topBarHeight of
                // 40, a fieldHeight of 20 and a height of 320, that is x 0..80 and y 295..325.
                leftButton.activate();
            }
        }

        // The right strip has the same size, flush with the right edge, starting at screenWidth -
        // 2*topBarHeight.
        if (rightButton != null) {
            if (rightButton.hasAnchor()) {
                rightButton.handleInput();
            } else if (GameCanvas.wasReleasedIn(
                    GameConfig.screenWidth - (GameCanvas.topBarHeight << 1),
                    GameConfig.screenHeight - GameCanvas.fieldHeight - 5,
                    GameCanvas.topBarHeight << 1,
                    GameCanvas.fieldHeight + 10)) {
                rightButton.activate();
            }
        }

        if (centerButton != null) {
            if (centerButton.hasAnchor()) {
                centerButton.handleInput();
                // This return only skips the rectangle test for the center button; left and right
                // have already been handled above.
                return;
            }
            // The center strip is 2*topBarHeight wide, starting topBarHeight to the left of
            // centerX, so it is centered on the button.
            if (GameCanvas.wasReleasedIn(
                    GameConfig.centerX - GameCanvas.topBarHeight,
                    GameConfig.screenHeight - GameCanvas.fieldHeight - 5,
                    GameCanvas.topBarHeight << 1,
                    GameCanvas.fieldHeight + 10)) {
                centerButton.activate();
            }
        }
    }

    // -----------------------------------------------------------------------
    //  Static drawing helpers
    // -----------------------------------------------------------------------

    /**
     * Clamps {@code index} to {@code [0, max]}.
     * If {@code wrap} is true, values below 0 wrap to max and values above
     * max wrap to 0 instead.
     */
    public static int clampIndex(int index, int max, boolean wrap) {
        // For negative values, wrap on falls through to return max, so clampIndex(-1, 4, true) is
        // 4 and clampIndex(-1, 4, false) is 0.
        if (index < 0) {
            if (!wrap) {
                return 0;
            }
        } else {
            if (index <= max) {
                return index;
            }
            // Above max, wrap on gives 0 and wrap off falls through to max, so clampIndex(5, 4,
            // true) is 0 and clampIndex(5, 4, false) is 4.
            if (wrap) {
                return 0;
            }
        }
        return max;
    }

    /**
     * Draws a header bar at (x, y) of total width w (at least 76) from
     * sprite23 in two pieces: a 74px right part and a left part up to 74px wide.
     */
    public static void drawHeaderBar(Graphics2 g, int x, int y, int w, int h) {
        // Widths below 76 are raised to 76, and a width of exactly 76 draws the whole sprite in
        // one call.
        if (w < 76) {
            w = 76;
        }
        if (w == 76) {
            g.drawImage(sprite23, x, y, 0);
            return;
        }
        // The right piece takes source columns 2 to 75, 36 rows high, and is pinned to the right
        // edge; for w = 100 it starts at x + 26.
        g.drawRegion(sprite23, 2, 0, 74, 36, 0, x + w - 74, y, 0);
        // The left piece starts at source column 0 and fills from x, capped at 74 px; for w = 100
        // it is 26 px wide and meets the right piece exactly at x + 26.
        int bodyLen = w - 74;
        if (bodyLen > 74) {
            bodyLen = 74;
        }
        g.drawRegion(sprite23, 0, 0, bodyLen, 36, 0, x, y, 0);
    }

    /**
     * Draws a region of sprite23 starting at (2, 2), width capped at 72,
     * height capped at 32.
     */
    public static void drawSmallButton(Graphics2 g, int x, int y, int w, int h) {
        // The caps keep the region within source columns 2 to 73 and rows 2 to 33 of sprite23.
        if (w > 72) {
            w = 72;
        }
        if (h > 32) {
            h = 32;
        }
        g.drawRegion(sprite23, 2, 2, w, h, 0, x, y, 0);
    }

    /**
     * Draws a box at (x, y) with width w and height h in the colors of
     * tierColors[tier] (tier is clamped to the last entry), with corners from sheet4.
     *   1 → extra outer border in color -330796 with sheet5 corners 0-3
     *   2 → extra bottom/right edge line
     *   3 → extra outer border in color -727269 with sheet5 corners 4-7
     */
    public static void drawTieredFrame(Graphics2 g, int x, int y, int w, int h,
            byte style, int tier) {
        // Tiers at or beyond the table length fall back to the last row: with seven rows, tier 9
        // becomes 6.
        if (tier >= tierColors.length) {
            tier = (byte) (tierColors.length - 1);
        }
        // Each tier owns four consecutive sheet4 cells, so base is tier * 4. Tier 2, for example,
        // uses cells 8 to 11, drawn as top-left (base), bottom-left (+1), top-right (+2) and
        // bottom-right (+3).
        int base = tier << 2;
        // Styles 1 and 3 first paint a slightly larger cross-shaped border from three overlapping
        // rectangles, plus their own sheet5 corners. The tier fill is drawn afterwards, so only
        // the outer ring of that border stays visible.
        if (style == 1) {
            g.setColor(-330796);
            g.fillRect(x + 1, y - 1, w - 1, h + 3);
            g.fillRect(x, y, w + 1, h + 1);
            g.fillRect(x - 1, y + 1, w + 3, h - 1);
            sheet5.draw(0, x - 2, y - 2, 0, 0, g);
            sheet5.draw(1, x - 2, y + h - 3, 0, 0, g);
            sheet5.draw(2, x + w - 3, y - 2, 0, 0, g);
            sheet5.draw(3, x + w - 3, y + h - 3, 0, 0, g);
        } else if (style == 3) {
            g.setColor(-727269);
            g.fillRect(x + 1, y - 1, w - 1, h + 3);
            g.fillRect(x, y, w + 1, h + 1);
            g.fillRect(x - 1, y + 1, w + 3, h - 1);
            sheet5.draw(4, x - 2, y - 2, 0, 0, g);
            sheet5.draw(5, x - 2, y + h - 3, 0, 0, g);
            sheet5.draw(6, x + w - 3, y - 2, 0, 0, g);
            sheet5.draw(7, x + w - 3, y + h - 3, 0, 0, g);
        }
        // The fill is two overlapping rectangles, a tall one inset 4 px horizontally and a wide
        // one inset 4 px vertically. This leaves the corners open for the sheet4 corner cells.
        g.setColor(tierColors[tier][0]);
        g.fillRect(x + 4, y, w - 7, h + 1);
        g.fillRect(x, y + 4, w + 1, h - 7);
        // The edge color adds a 1 px line on the top and left sides only.
        g.setColor(tierColors[tier][1]);
        g.fillRect(x + 4, y, w - 7, 1);
        g.fillRect(x, y + 4, 1, h - 7);
        // Both branches draw the same four corners; style 2 then adds 1 px edge lines along row y
        // + h and column x + w.
        if (style == 2) {
            sheet4.draw(base + 2, x + w - 3, y - 2, 0, 0, g);
            sheet4.draw(base + 3, x + w - 3, y + h - 3, 0, 0, g);
            sheet4.draw(base, x - 2, y - 2, 0, 0, g);
            sheet4.draw(base + 1, x - 2, y + h - 3, 0, 0, g);
            g.setColor(tierColors[tier][1]);
            g.fillRect(x + 1, y + h, w - 1, 1);
            g.fillRect(x + w, y + 1, 1, h - 1);
        } else {
            sheet4.draw(base + 2, x + w - 3, y - 2, 0, 0, g);
            sheet4.draw(base + 3, x + w - 3, y + h - 3, 0, 0, g);
            sheet4.draw(base, x - 2, y - 2, 0, 0, g);
            sheet4.draw(base + 1, x - 2, y + h - 3, 0, 0, g);
        }
    }

    /**
     * Draws a 1px outline around (x, y, w, h) with rounded corners, no fill.
     * Uses hardcoded border color -330796.
     */
    public static void drawCorners(Graphics2 g, int x, int y, int w, int h) {
        g.setColor(-330796);
        // Each edge line sits 1 px outside the box and is 1 px shorter at both ends. A single
        // pixel is then set just inside each corner, so the outline steps in diagonally instead of
        // forming a square corner.
        g.fillRect(x + 1, y - 1, w - 2, 1);
        g.fillRect(x + 1, y + h, w - 2, 1);
        g.fillRect(x - 1, y + 1, 1, h - 2);
        g.fillRect(x + w, y + 1, 1, h - 2);
        g.fillRect(x, y, 1, 1);
        g.fillRect(x + w - 1, y, 1, 1);
        g.fillRect(x, y + h - 1, 1, 1);
        g.fillRect(x + w - 1, y + h - 1, 1, 1);
    }

    /**
     * Draws a filled box at (x, y) with width w and height h: an outer border
     * in tierBorderColors[tier][4], a two-tone fill from entries 2 and 3, and
     * edges from entries 0 (top/left) and 1 (bottom/right).
     */
    public static void drawShadedBox(Graphics2 g, int x, int y, int w, int h, int tier) {
        // This is the same clamp as in drawTieredFrame: with three rows, tier 5 becomes 2.
        if (tier >= tierBorderColors.length) {
            tier = (byte) (tierBorderColors.length - 1);
        }
        g.setColor(tierBorderColors[tier][4]);
        // The border color fills the whole box plus 1 px lines outside each side. The lines are
        // shortened at their ends, so the outer corner pixels stay unpainted.
        g.fillRect(x, y, w, h);
        g.fillRect(x - 1, y + 1, 1, h - 2);
        g.fillRect(x + 1, y - 1, w - 2, 1);
        g.fillRect(x + w - 1 + 1, y + 1, 1, h - 2);
        g.fillRect(x + 1, y + h, w - 2, 1);
        // The fill splits at h / 2. For h = 20 the upper half covers rows y+1 to y+9 and the lower
        // half y+10 to y+18. For odd h = 21 the lower half gets the extra row and covers y+10 to
        // y+19.
        g.setColor(tierBorderColors[tier][2]);
        g.fillRect(x + 1, y + 1, w - 2, h / 2 - 1);
        g.setColor(tierBorderColors[tier][3]);
        g.fillRect(x + 1, y + 1 + h / 2 - 1, w - 2, h - h / 2 - 1);
        // The edge lines are drawn last, on the outermost rows and columns of the box: top and
        // left in [0], bottom and right in [1]. Each stops 1 px short of the corners, so the
        // border color shows there.
        g.setColor(tierBorderColors[tier][0]);
        g.fillRect(x, y + 1, 1, h - 2);
        g.fillRect(x + 1, y, w - 2, 1);
        g.setColor(tierBorderColors[tier][1]);
        g.fillRect(x + w - 1, y + 1, 1, h - 2);
        g.fillRect(x + 1, y + h - 1, w - 2, 1);
    }

    /**
     * Draws a large panel frame at (x, y) width w height h from spriteSet3.
     * type selects the top-edge tiles (1 and 2 use alternates); type 0 also
     * draws a header strip above the frame. Falls back to
     * drawDialogFrameLayered when spriteSet3 is not loaded.
     */
    public static void drawLargePanel(Graphics2 g, int x, int y, int w, int h, int type) {
        // Without spriteSet3 the frame shrinks by 16 px on every side and becomes plain filled
        // boxes. type is passed on as the fill tier, and type 0 also gets a header box.
        if (spriteSet3 == null) {
            drawDialogFrameLayered(g, x + 16, y + 16, w - 32, h - 32, type);
            return;
        }
        // iconSize is the index of the first top-edge cell. Type 0 uses cells 0 to 2 with 36 px
        // steps. Type 1 uses cells 22 to 24 and type 2 cells 19 to 21, both with 32 px steps and
        // the last tile pinned 68 px from the right edge instead of 72. Any other type behaves
        // like type 0.
        int iconSize = 0;
        int borderThick = 36;
        int tileize = 72;
        if (type == 1) {
            iconSize = 22;
            borderThick = 32;
            tileize = 68;
        } else if (type == 2) {
            iconSize = 19;
            borderThick = 32;
            tileize = 68;
        }
        g.drawImage(spriteSet3[iconSize + 0], x, y, 0);
        g.drawImage(spriteSet3[iconSize + 2], x + w - 36, y, 0);
        // The loop runs tiles + 1 times, and the last tile is pinned against the right corner. For
        // type 0 and w = 200, tiles is 127 / 36 + 1 = 4, giving tiles at x+36, +72, +108 and +144,
        // then a final one at x+128 that overlaps the previous tile so no gap remains.
        int tiles = (w - 73) / borderThick + 1;
        for (int i = 0; i <= tiles; i++) {
            if (i == tiles) {
                g.drawImage(spriteSet3[iconSize + 1], x + w - tileize, y, 0);
            } else {
                g.drawImage(spriteSet3[iconSize + 1], x + 36 + i * borderThick, y, 0);
            }
        }
        // The bottom edge always uses cell 7 in 36 px steps, whatever the type. It sits 38 px
        // above the bottom, and its last tile is pinned at x + w - 72.
        int tilesX = (w - 73) / 36 + 1;
        for (int i = 0; i < tilesX; i++) {
            if (i == tilesX - 1) {
                g.drawImage(spriteSet3[7], x + w - 72, y + h - 38, 0);
            } else {
                g.drawImage(spriteSet3[7], x + 36 + i * 36, y + h - 38, 0);
            }
        }
        // The side columns use cells 3 and 5, inset 4 px, stepping 38 px down from y + 36. The
        // last pair is pinned at y + h - 76 to meet the bottom corners drawn next; for h = 200 the
        // rows fall at y+36, +74, +112 and then y+124.
        int tilesY = (h - 36 - 39) / 38 + 1;
        for (int i = 0; i < tilesY; i++) {
            if (i == tilesY - 1) {
                g.drawImage(spriteSet3[3], x + 4, y + h - 76, 0);
                g.drawImage(spriteSet3[5], x + w - 4 - 36, y + h - 76, 0);
            } else {
                g.drawImage(spriteSet3[3], x + 4, y + 36 + i * 38, 0);
                g.drawImage(spriteSet3[5], x + w - 4 - 36, y + 36 + i * 38, 0);
            }
        }
        g.drawImage(spriteSet3[4], x + 4, y + h - 38, 0);
        g.drawImage(spriteSet3[6], x + w - 36 - 4, y + h - 38, 0);
        // An inner frame from cells 8 to 15 is laid over the outer one. It is inset 12 px left and
        // right and starts 22 px below the top, or 26 px for type 2.
        int ix = x + 12;
        int iy = y + 22;
        if (type == 2) {
            iy = y + 26;
        }
        // With ih = h - 30, the inner frame ends 8 px above the outer bottom for types 0 and 1,
        // and 4 px above it for type 2, because of the extra top inset.
        int ih = h - 30;
        int iw = w - 24;
        g.drawImage(spriteSet3[8], ix, iy, 0);
        g.drawImage(spriteSet3[10], ix + iw - 36, iy, 0);
        // The inner top and bottom rows share one loop, cell 9 on top and cell 15 at the bottom,
        // with the last tile pinned at ix + iw - 72. The inner sides then step 36 px with cells 11
        // and 13.
        int innerTilesX = (iw - 73) / 36 + 1;
        for (int i = 0; i < innerTilesX; i++) {
            if (i == innerTilesX - 1) {
                g.drawImage(spriteSet3[9], ix + iw - 72, iy, 0);
                g.drawImage(spriteSet3[15], ix + iw - 72, iy + ih - 36, 0);
            } else {
                g.drawImage(spriteSet3[9], ix + 36 + i * 36, iy, 0);
                g.drawImage(spriteSet3[15], ix + 36 + i * 36, iy + ih - 36, 0);
            }
        }
        int innerTilesY = (ih - 36 - 37) / 36 + 1;
        for (int i = 0; i < innerTilesY; i++) {
            if (i == innerTilesY - 1) {
                g.drawImage(spriteSet3[11], ix, iy + ih - 72, 0);
                g.drawImage(spriteSet3[13], ix + iw - 36, iy + ih - 72, 0);
            } else {
                g.drawImage(spriteSet3[11], ix, iy + 36 + i * 36, 0);
                g.drawImage(spriteSet3[13], ix + iw - 36, iy + 36 + i * 36, 0);
            }
        }
        g.drawImage(spriteSet3[12], ix, iy + ih - 36, 0);
        g.drawImage(spriteSet3[14], ix + iw - 36, iy + ih - 36, 0);
        // The interior fill starts 35 px in from each inner edge, matching the 36 px spacing of
        // the corner tiles.
        g.setColor(-530490);
        g.fillRect(ix + 35, iy + 35, iw - 70, ih - 70);
        // Only type 0 gets the header strip. It is 168 px wide, centered and 24 px above the
        // frame: cell 16 at x + w/2 - 84, five cell-17 tiles at offsets -60, -36, -12, 12 and 36,
        // and cell 18 at +60.
        if (type == 0) {
            g.drawImage(spriteSet3[16], x + w / 2 - 84, y - 24, 0);
            g.drawImage(spriteSet3[18], x + w / 2 + 84 - 24, y - 24, 0);
            for (int i = 0; i < 5; i++) {
                g.drawImage(spriteSet3[17], x + w / 2 - 84 + 24 + i * 24, y - 24, 0);
            }
            return;
        }
    }

    /**
     * Draws a generic dialog frame (tileable corner tiles) at (x, y)
     * width w height h using spriteSet6[0-8].
     * Lazy-loads the tiles on first use; in low-graphics mode draws a plain box instead.
     */
    public static void drawDialogFrame(Graphics2 g, int x, int y, int w, int h) {
        // Low-graphics mode never loads or touches spriteSet6; it draws a same-sized drawFilledBox
        // with fill tier 1.
        if (GameCanvas.lowGraphics) {
            drawFilledBox(g, x, y, w, h, 1);
            return;
        }
        // The tiles are loaded on the first non-low-graphics call and stay cached until clears
        // nulls the set; the next call then loads them again. Each path is the fixed prefix
        // followed by the index 0 to 8 and .png.
        if (spriteSet6 == null && !GameCanvas.lowGraphics) {
            spriteSet6 = new SpriteImage[9];
            for (int i = 0; i < spriteSet6.length; i++) {
                spriteSet6[i] = SpriteImage.loadScaled(
                        new StringBuffer("/interface/bgb").append(i).append(".png").toString());
            }
        }
        // The two top corner tiles are placed first, at x and at x + w - 36.
        g.drawImage(spriteSet6[0], x, y, 0);
        g.drawImage(spriteSet6[2], x + w - 36, y, 0);
        // The top and bottom rows are tiled together in 36 px steps, with the last tile pinned
        // against the right corner. w = 200 gives 3 + 1 = 4 tiles, at x+36, +72, +108 and finally
        // x+128.
        int tilesX = (w - 73) / 36 + 1;
        for (int i = 0; i < tilesX; i++) {
            if (i == tilesX - 1) {
                g.drawImage(spriteSet6[1], x + w - 72, y, 0);
                g.drawImage(spriteSet6[7], x + w - 72, y + h - 36, 0);
            } else {
                g.drawImage(spriteSet6[1], x + 36 + i * 36, y, 0);
                g.drawImage(spriteSet6[7], x + 36 + i * 36, y + h - 36, 0);
            }
        }
        // The sides follow the same rule vertically: h = 150 gives 77 / 36 + 1 = 3 rows, at y+36,
        // y+72 and the pinned y+78.
        int tilesY = (h - 36 - 37) / 36 + 1;
        for (int i = 0; i < tilesY; i++) {
            if (i == tilesY - 1) {
                g.drawImage(spriteSet6[3], x, y + h - 72, 0);
                g.drawImage(spriteSet6[5], x + w - 36, y + h - 72, 0);
            } else {
                g.drawImage(spriteSet6[3], x, y + 36 + i * 36, 0);
                g.drawImage(spriteSet6[5], x + w - 36, y + 36 + i * 36, 0);
            }
        }
        g.drawImage(spriteSet6[4], x, y + h - 36, 0);
        g.drawImage(spriteSet6[6], x + w - 36, y + h - 36, 0);
        // The interior fill starts 35 px inside each edge, so for w = 200 it is 130 px wide.
        g.setColor(-1384243);
        g.fillRect(x + 35, y + 35, w - 70, h - 70);
    }

    /**
     * Draws a box frame from spriteSet3 tiles 3-7 and 19-25 at (x, y)
     * width w height h, falling back to drawDialogFrameLayered when
     * spriteSet3 is not loaded.
     */
    public static void drawBoxFrame(Graphics2 g, int x, int y, int w, int h) {
        // The plain fallback passes fill tier 2, so no header box is drawn.
        if (spriteSet3 == null) {
            drawDialogFrameLayered(g, x + 16, y + 16, w - 32, h - 32, 2);
            return;
        }
        g.drawImage(spriteSet3[19], x, y, 0);
        g.drawImage(spriteSet3[21], x + w - 36, y, 0);
        // The top row uses cells 19 to 21 in 32 px steps (i << 5 is i * 32) and runs tilesX + 1
        // times, with the last tile pinned at x + w - 68.
        int tilesX = (w - 73) / 32 + 1;
        for (int i = 0; i <= tilesX; i++) {
            if (i == tilesX) {
                g.drawImage(spriteSet3[20], x + w - 68, y, 0);
            } else {
                g.drawImage(spriteSet3[20], x + 32 + (i << 5), y, 0);
            }
        }
        // The bottom row keeps cell 7 in 36 px steps, so it can have a different tile count from
        // the top row: w = 200 gives 5 top tiles and 4 bottom ones.
        int tilesTop = (w - 73) / 36 + 1;
        for (int i = 0; i < tilesTop; i++) {
            if (i == tilesTop - 1) {
                g.drawImage(spriteSet3[7], x + w - 72, y + h - 38, 0);
            } else {
                g.drawImage(spriteSet3[7], x + 36 + i * 36, y + h - 38, 0);
            }
        }
        int tilesY = (h - 36 - 39) / 38 + 1;
        for (int i = 0; i < tilesY; i++) {
            if (i == tilesY - 1) {
                g.drawImage(spriteSet3[3], x + 4, y + h - 76, 0);
                g.drawImage(spriteSet3[5], x + w - 4 - 36, y + h - 76, 0);
                // On every side row, cell 25 is also drawn twice, 112 px and 76 px from the right
                // edge, beside the right column.
                g.drawImage(spriteSet3[25], x + w - 72 - 4 - 36, y + h - 76, 0);
                g.drawImage(spriteSet3[25], x + w - 36 - 4 - 36, y + h - 76, 0);
            } else {
                g.drawImage(spriteSet3[3], x + 4, y + 36 + i * 38, 0);
                g.drawImage(spriteSet3[5], x + w - 4 - 36, y + 36 + i * 38, 0);
                g.drawImage(spriteSet3[25], x + w - 72 - 4 - 36, y + 36 + i * 38, 0);
                g.drawImage(spriteSet3[25], x + w - 36 - 4 - 36, y + 36 + i * 38, 0);
            }
        }
        g.drawImage(spriteSet3[4], x + 4, y + h - 38, 0);
        g.drawImage(spriteSet3[6], x + w - 36 - 4, y + h - 38, 0);
    }

    /**
     * Dialog frame helper: when type==0 draws a small header box above and
     * shrinks the main box, then draws the main box.
     */
    private static void drawDialogFrameLayered(Graphics2 g, int x, int y, int w, int h, int type) {
        // Type 0 adds a 168 x 22 header box, centered and starting 21 px above the frame. It then
        // shrinks the main box by 10 px on each side, 14 px at the top and 4 px at the bottom (y +
        // 14 with h - 18).
        if (type == 0) {
            drawFilledBox(g, x + w / 2 - 84, y - 5 - 16, 168, 22, 1);
            x += 10;
            w -= 20;
            y += 14;
            h -= 18;
        }
        // type also serves as the frameColors index in drawFilledBox, so it must stay within 0 to
        // 5.
        drawFilledBox(g, x, y, w, h, type);
    }

    /**
     * Draws the stat panel frame with corner tiles from spriteSet5[0-17].
     * type 0 adds two side frames on the left, 1 two on the right, 2 one on
     * each side. Draws a plain fallback when spriteSet5 is not loaded.
     */
    public static void drawStatPanel(Graphics2 g, int x, int y, int w, int h, int type) {
        // fillW is 0 when spriteSet5 is missing, so right-side frames are then placed from x
        // instead of from x + w.
        int fillW = w;
        if (spriteSet5 == null) {
            fillW = 0;
        }
        // The side frames are drawn before the main panel, so the panel covers their overlapping
        // parts; two frames on the same side are offset by 14/6 and 8/3 px.
        if (type == 0) {
            drawSideFrame(g, x - 14, y - 6, w, 0);
            drawSideFrame(g, x - 8, y - 3, w, 0);
        } else if (type == 1) {
            drawSideFrame(g, x + fillW + 14, y + 6, w, 1);
            drawSideFrame(g, x + fillW + 8, y + 3, w, 1);
        } else if (type == 2) {
            drawSideFrame(g, x - 8, y - 3, w, 0);
            drawSideFrame(g, x + fillW + 8, y + 3, w, 1);
        }
        // The fallback draws a box with fill tier 5 and an outlined label a quarter of fieldHeight
        // below the top (anchor 2, fill tier 0, outline tier 7). It then adds two solid bands and
        // sprite41, and returns before any access to spriteSet5.
        if (spriteSet5 == null) {
            drawDialogFrameLayered(g, x, y, w, h, 5);
            drawOutlinedText(g, Strings.emptyLabel, x + w / 2, y + GameCanvas.fieldHeight / 4, 2, 0, 7);
            g.setColor(-7246254);
            g.fillRect(x + 16, y + 24, w - 32, 62);
            g.fillRect(x + 16, y + 98, w - 32, 20);
            g.drawImage(sprite41, x + 20, y + 130, 3);
            return;
        }
        // The background is filled first, inset 10 px, so the border tiles drawn next sit on top
        // of it.
        g.setColor(-2374497);
        g.fillRect(x + 10, y + 10, w - 20, h - 20);
        g.drawImage(spriteSet5[0], x, y, 0);
        g.drawImage(spriteSet5[2], x + w - 15, y, 0);
        // The top and bottom edges step 38 px from x + 15 and run xTiles + 1 times, with the last
        // tile pinned at x + w - 53. w = 160 gives xTiles = 3, with tiles at x+15, +53, +91 and
        // finally x+107.
        int xTiles = (w - 30) / 38;
        for (int i = 0; i <= xTiles; i++) {
            if (i == xTiles) {
                g.drawImage(spriteSet5[1], x + w - 53, y, 0);
                g.drawImage(spriteSet5[7], x + w - 53, y + h - 15, 0);
            } else {
                g.drawImage(spriteSet5[1], x + 15 + i * 38, y, 0);
                g.drawImage(spriteSet5[7], x + 15 + i * 38, y + h - 15, 0);
            }
        }
        // The sides step 40 px from y + 15, with the last tile pinned at y + h - 55. h = 154 gives
        // yTiles = 3, with rows at y+15, +55, +95 and finally y+99.
        int yTiles = (h - 30) / 40;
        for (int i = 0; i <= yTiles; i++) {
            if (i == yTiles) {
                g.drawImage(spriteSet5[3], x, y + h - 55, 0);
                g.drawImage(spriteSet5[5], x + w - 15, y + h - 55, 0);
            } else {
                g.drawImage(spriteSet5[3], x, y + 15 + i * 40, 0);
                g.drawImage(spriteSet5[5], x + w - 15, y + 15 + i * 40, 0);
            }
        }
        g.drawImage(spriteSet5[4], x, y + h - 15, 0);
        g.drawImage(spriteSet5[6], x + w - 15, y + h - 15, 0);
        // The bands and cells 14 to 17 use fixed offsets from the top-left, down to y + 145, while
        // cells 12 and 13 are centered horizontally. Cell 16 is drawn once plainly on the left and
        // once through drawRegion with transform 2 on the right.
        g.drawImage(spriteSet5[12], x + w / 2, y + 12, 3);
        g.setColor(-3757444);
        g.fillRect(x + 15, y + 22, w - 30, 66);
        g.fillRect(x + 15, y + 100, w - 32, 16);
        g.setColor(-5995930);
        g.fillRect(x + 16, y + 23, w - 30, 64);
        g.fillRect(x + 16, y + 101, w - 32, 14);
        g.drawImage(spriteSet5[13], x + w / 2, y + 94, 3);
        g.drawImage(spriteSet5[14], x + 23, y + 130, 3);
        g.drawImage(spriteSet5[16], x + 7, y + 93, 0);
        g.drawRegion(spriteSet5[16], 0, 0, 6, 46, 2, x + w - 13, y + 93, 0);
        g.drawImage(spriteSet5[15], x + 102, y + 145, 3);
        g.drawImage(spriteSet5[17], x + 48, y + 144, 3);
    }

    /**
     * Draws a side-decoration frame for the stat panel.
     * side 0 extends right from x, side 1 extends left from x (px = x - 15).
     */
    private static void drawSideFrame(Graphics2 g, int x, int y, int w, int side) {
        // In low graphics the decoration becomes a plain box with fill tier 5, width w and a fixed
        // height of 154, drawn at x whatever the side.
        if (GameCanvas.lowGraphics) {
            drawDialogFrameLayered(g, x, y, w, 154, 5);
            return;
        }
        if (spriteSet5 == null) {
            return;
        }
        // The height here is a fixed 154 px: the bottom pieces sit at y + 139 and the side column
        // ends with a piece at y + 99.
        int px = x;
        if (side == 0) {
            g.drawImage(spriteSet5[0], x, y, 0);
            g.drawImage(spriteSet5[4], x, y + 154 - 15, 0);
            g.drawImage(spriteSet5[2], x + w - 15, y, 0);
        } else {
            // Side 1 is mirrored: px is x - 15, the frame extends leftward from x, and its bottom
            // row steps left from px - 38, with the last tile pinned at px - w + 30.
            px = x - 15;
            g.drawImage(spriteSet5[2], px, y, 0);
            g.drawImage(spriteSet5[6], px, y + 154 - 15, 0);
            g.drawImage(spriteSet5[4], px - w + 15, y + 154 - 15, 0);
        }
        // Side 0 draws only a top edge and side 1 only a bottom edge, each over xTiles + 1
        // positions computed as in drawStatPanel.
        int xTiles = (w - 30) / 38;
        for (int i = 0; i <= xTiles; i++) {
            if (side == 0) {
                if (i == xTiles) {
                    g.drawImage(spriteSet5[1], px + w - 53, y, 0);
                } else {
                    g.drawImage(spriteSet5[1], px + 15 + i * 38, y, 0);
                }
            } else {
                if (i == xTiles) {
                    g.drawImage(spriteSet5[7], px - w + 30, y + 154 - 15, 0);
                } else {
                    g.drawImage(spriteSet5[7], px - 38 - i * 38, y + 154 - 15, 0);
                }
            }
        }
        // The vertical column is always four pieces: three in 40 px steps from y + 15, then the
        // last at y + 99. It uses cell 3 on side 0 and cell 5 on side 1, both at px.
        for (int i = 0; i <= 3; i++) {
            if (i == 3) {
                if (side == 0) {
                    g.drawImage(spriteSet5[3], px, y + 154 - 55, 0);
                } else {
                    g.drawImage(spriteSet5[5], px, y + 154 - 55, 0);
                }
            } else {
                if (side == 0) {
                    g.drawImage(spriteSet5[3], px, y + 15 + i * 40, 0);
                } else {
                    g.drawImage(spriteSet5[5], px, y + 15 + i * 40, 0);
                }
            }
        }
    }

    /**
     * Draws a rectangle with a frameColors[tier] fill surrounded by 1px of
     * -330796 border.
     */
    private static void drawFilledBox(Graphics2 g, int x, int y, int w, int h, int tier) {
        // The whole rectangle is painted in the border color and the fill goes 1 px inside it, so
        // w and h include the border. tier indexes frameColors and must be 0 to 5.
        g.setColor(-330796);
        g.fillRect(x, y, w, h);
        g.setColor(frameColors[tier]);
        g.fillRect(x + 1, y + 1, w - 2, h - 2);
    }

    /**
     * Draws text with a 1px FONT_3 shadow, then in FONT_6 at the same position.
     */
    public static void drawTextWithShadow(Graphics2 g, String text, int x, int y, int anchor) {
        // The shadow is drawn first at (+1, +1), so the main text covers it except along the
        // lower-right.
        Font.FONT_3.drawString(g, text, x + 1, y + 1, anchor);
        Font.FONT_6.drawString(g, text, x, y, anchor);
    }

    /**
     * Draws text with a 1px FONT_3 shadow, then in getFontForTier(style).
     */
    public static void drawTextByStyle(Graphics2 g, String text, int x, int y, int anchor, byte style) {
        // style maps through getFontForTier, so values outside 0 to 8 fall back to FONT_6, the
        // same font drawTextWithShadow uses.
        Font.FONT_3.drawString(g, text, x + 1, y + 1, anchor);
        getFontForTier(style).drawString(g, text, x, y, anchor);
    }

    /**
     * Draws text with a 1px FONT_10 shadow, then in getFontForIndex(0);
     * anchor 2 is always used and style is ignored.
     */
    public static void drawTextAlt(Graphics2 g, String text, int x, int y, int anchor, byte style) {
        Font.FONT_10.drawString(g, text, x + 1, y + 1, 2);
        getFontForIndex(0).drawString(g, text, x, y, 2);
    }

    /**
     * 1px shadow offset via getFontForTier(0) then getFontForTier(7) over it.
     */
    public static void drawTextDouble(Graphics2 g, String text, int x, int y, int anchor, byte style, byte style2) {
        getFontForTier(0).drawString(g, text, x + 1, y + 1, 0);
        getFontForTier(7).drawString(g, text, x, y, 0);
    }

    /**
     * Draws the panel background fill. Base implementation fills with -2458.
     */
    public void drawPanelBackground(Graphics2 g, int x, int y, int w, int h) {
        // Being an instance method, this can be overridden; the base version paints the whole
        // rectangle in one color, with no border.
        g.setColor(-2458);
        g.fillRect(x, y, w, h);
    }

    /**
     * Maps a font style/index (0–7) to a Font constant.
     * <pre>
     *  0 / default → FONT_11
     *  1 → FONT_16
     *  2 → FONT_17
     *  3 → FONT_13
     *  4 → FONT_15
     *  5 → FONT_12
     *  6 → FONT_14
     *  7 → FONT_10
     * </pre>
     */
    public static Font getFontForIndex(int index) {
        // Out-of-range indexes, negatives included, fall into the default case and give FONT_11,
        // the same as index 0.
        switch (index) {
            case 0: return Font.FONT_11;
            case 1: return Font.FONT_16;
            case 2: return Font.FONT_17;
            case 3: return Font.FONT_13;
            case 4: return Font.FONT_15;
            case 5: return Font.FONT_12;
            case 6: return Font.FONT_14;
            case 7: return Font.FONT_10;
            default: return Font.FONT_11;
        }
    }

    /**
     * Maps a tier index (0–8) to a Font constant.
     * <pre>
     *  0 / default → FONT_6
     *  1 → FONT_7
     *  2 → FONT_5
     *  3 → FONT_1
     *  4 → FONT_2
     *  5 → FONT_4
     *  6 → FONT_8
     *  7 → FONT_3
     *  8 → FONT_9
     * </pre>
     */
    public static Font getFontForTier(int tier) {
        // Any tier outside 0 to 8, such as -1 or 9, returns FONT_6, the same as tier 0;
        // drawOutlinedText and drawTextByStyle depend on this mapping for every color choice.
        switch (tier) {
            case 0: return Font.FONT_6;
            case 1: return Font.FONT_7;
            case 2: return Font.FONT_5;
            case 3: return Font.FONT_1;
            case 4: return Font.FONT_2;
            case 5: return Font.FONT_4;
            case 6: return Font.FONT_8;
            case 7: return Font.FONT_3;
            case 8: return Font.FONT_9;
            default: return Font.FONT_6;
        }
    }

    // -----------------------------------------------------------------------
    //  Sprite-based frame helpers
    // -----------------------------------------------------------------------

    /**
     * Draws a tiled frame/border panel at (x, y) with total size (w, h).
     * In low-graphics mode delegates to {@link #drawTieredFrame}.
     * Uses spriteSet1 tiles 0-7 and color -464704.
     */
    public static void drawFrame(Graphics2 g, int x, int y, int w, int h) {
        // In low graphics this draws drawTieredFrame instead, inset 4 px on each side, with style
        // 1 and tier 3.
        if (GameCanvas.lowGraphics) {
            drawTieredFrame(g, x + 4, y + 4, w - 8, h - 8, (byte) 1, 3);
            return;
        }

        // Even heights are raised by 1, so h = 40 becomes 41; every later offset uses the adjusted
        // h.
        if (h % 2 == 0) {
            h++;
        }

        // The background fill leaves 5 px uncovered at the top and bottom, where the edge tiles
        // go. spriteSet1 is read without a null check below, so it must be loaded unless
        // lowGraphics is set.
        g.setColor(-464704);
        g.fillRect(x, y + 5, w, h - 10);

        // The top and bottom edges are tiled outward from the center in 30 px steps. k = 0 draws
        // one tile centered on x + w/2, and every later k draws a pair, at +k and -k.
        int halfWidth = w / 2 - 15;
        if (halfWidth < 0) {
            halfWidth = 0;
        }

        int k;
        // For w = 100, halfWidth is 35, so k takes 0 and 30: tiles start at x+35, then at x+65 and
        // x+5. The loop exits with k = 60, which the leftover step below uses.
        for (k = 0; k <= halfWidth; k += 30) {
            g.drawImage(spriteSet1[5], x + w / 2 + k - 15, y + 3, 0);
            g.drawImage(spriteSet1[6], x + w / 2 + k - 15, y + h - 1 - 8, 0);
            if (k != 0) {
                g.drawImage(spriteSet1[5], x + w / 2 - k - 15, y + 3, 0);
                g.drawImage(spriteSet1[6], x + w / 2 - k - 15, y + h - 1 - 8, 0);
            }
        }

        // leftover is the width the whole tiles missed on each side. w = 100 gives 35 % 30 = 5, so
        // 5 px strips are cut at x+95 (x + 50 + 60 - 15) and at x+0 (x + 50 - 60 + 15 - 5),
        // closing both edges. For w below 30 the value is negative and no strips are drawn.
        int leftover = (w / 2 - 15) % 30;
        if (leftover != 0 && leftover > 0) {
            g.drawRegion(spriteSet1[5], 0, 0, leftover, 8, 0, x + w / 2 + k - 15, y + 3, 0);
            g.drawRegion(spriteSet1[6], 0, 0, leftover, 8, 0, x + w / 2 + k - 15, y + h - 1 - 8, 0);
            g.drawRegion(spriteSet1[5], 0, 0, leftover, 8, 0, x + w / 2 - k + 15 - leftover, y + 3, 0);
            g.drawRegion(spriteSet1[6], 0, 0, leftover, 8, 0, x + w / 2 - k + 15 - leftover, y + h - 1 - 8, 0);
        }

        // The inner side columns (cells 3, 4 and 7) appear only for w >= 20. The right one uses
        // drawRegion with transform 2 and anchor 24 at x + w, and the plain left one is drawn at
        // x.
        if (w >= 20) {
            // Because h is odd, h - 38 is never a multiple of 10, so this loop and the left one
            // bounded by h - 37 always draw the same number of pieces. h = 41 gives one piece at y
            // + 19 on each side.
            for (int i = 0; i < h - 38; i += 10) {
                g.drawRegion(spriteSet1[7], 0, 0, 8, 10, 2, x + w, y + 19 + i, 24);
            }
            g.drawRegion(spriteSet1[3], 0, 0, 8, 16, 2, x + w, y + 3, 24);
            g.drawRegion(spriteSet1[4], 0, 0, 8, 17, 2, x + w, y + h - 2 - 16, 24);
        }

        if (w >= 20) {
            for (int i = 0; i < h - 37; i += 10) {
                g.drawImage(spriteSet1[7], x, y + 19 + i, 0);
            }
            g.drawImage(spriteSet1[3], x, y + 3, 0);
            g.drawImage(spriteSet1[4], x, y + h - 2 - 16, 0);
        }

        // The outer columns (cells 0, 1 and 2) are drawn at any width: 14 px outside x on the
        // left, and mirrored at x + w + 14 on the right. Their caps sit at y and at y + h - 19.
        for (int i = 0; i < h - 37; i += 10) {
            g.drawRegion(spriteSet1[1], 0, 0, 14, 10, 2, x + w + 14, y + 19 + i, 24);
        }
        g.drawRegion(spriteSet1[0], 0, 0, 14, 19, 2, x + w + 14, y, 24);
        g.drawRegion(spriteSet1[2], 0, 0, 14, 19, 2, x + w + 14, y + h - 19, 24);

        for (int i = 0; i < h - 38; i += 10) {
            g.drawImage(spriteSet1[1], x - 14, y + 19 + i, 0);
        }
        g.drawImage(spriteSet1[0], x - 14, y, 0);
        g.drawImage(spriteSet1[2], x - 14, y + h - 19, 0);
    }

    /**
     * Draws a tiled frame from spriteSet4 tiles at (x, y) with size (w, h).
     * If spriteSet4 is null falls back to drawFrame.
     */
    public final void drawScrollBar(Graphics2 g, int x, int y, int w, int h, int horizontal) {
        // Without spriteSet4 this falls back to drawFrame, starting 4 px higher and 4 px taller,
        // so the bottom edge stays at y + h.
        if (spriteSet4 == null) {
            drawFrame(g, x, y - 4, w, h + 4);
            return;
        }

        // Even widths are raised by 1, the horizontal counterpart of the odd-height rule in
        // drawFrame.
        if (w % 2 == 0) {
            w++;
        }

        // The middle band pieces (cells 1 and 2, anchor 36) are drawn before the background fill,
        // so the fill covers the parts of them that lie inside it.
        for (int i = 0; i < w - 38; i += 10) {
            g.drawRegion(spriteSet4[1], 0, 0, 10, 14, 0, x + -2 + 21 + i - 2, y + 9, 36);
        }
        g.drawRegion(spriteSet4[2], 0, 0, 19, 14, 0, x - 1, y + 9, 36);
        g.drawRegion(spriteSet4[2], 0, 0, 19, 14, 2, x + -2 + w - 19, y + 9, 36);
        g.setColor(-464704);
        g.fillRect(x + 5, y, w - 10, h);

        int halfHeight = h / 2 - 15;
        if (halfHeight < 0) {
            halfHeight = 0;
        }

        int k;
        // The left and right edges are tiled from the vertical center in 30 px steps, as drawFrame
        // does for its top and bottom. h = 100 gives pieces starting at y+35, y+65 and y+5, then 5
        // px leftover strips at y+95 and y+0.
        for (k = 0; k <= halfHeight; k += 30) {
            g.drawRegion(spriteSet4[6], 0, 0, 8, 30, 0, x + 3, y + h / 2 + k - 15, 0);
            g.drawRegion(spriteSet4[6], 0, 0, 8, 30, 2, x + w - 1 - 8, y + h / 2 + k - 15, 0);
            if (k != 0) {
                g.drawRegion(spriteSet4[6], 0, 0, 8, 30, 0, x + 3, y + h / 2 - k - 15, 0);
                g.drawRegion(spriteSet4[6], 0, 0, 8, 30, 2, x + w - 1 - 8, y + h / 2 - k - 15, 0);
            }
        }

        int leftover = (h / 2 - 15) % 30;
        if (leftover != 0 && leftover > 0) {
            g.drawRegion(spriteSet4[6], 0, 0, 8, leftover, 0, x + 3, y + h / 2 + k - 15, 0);
            g.drawRegion(spriteSet4[6], 0, 0, 8, leftover, 2, x + w - 1 - 8, y + h / 2 + k - 15, 0);
            g.drawRegion(spriteSet4[6], 0, 0, 8, leftover, 0, x + 3, y + h / 2 - k + 15 - leftover, 0);
            g.drawRegion(spriteSet4[6], 0, 0, 8, leftover, 2, x + w - 1 - 8, y + h / 2 - k + 15 - leftover, 0);
        }

        // For h >= 20 the top edge gets cells 4 and 7 at y, and the bottom edge repeats them at y
        // + h with transforms 1 and 3 and anchor 36.
        if (h >= 20) {
            for (int i = 0; i < w - 38; i += 10) {
                g.drawRegion(spriteSet4[7], 0, 0, 10, 8, 0, x + 19 + i, y, 0);
            }
            g.drawRegion(spriteSet4[4], 0, 0, 17, 8, 0, x + 3, y, 0);
            g.drawRegion(spriteSet4[4], 0, 0, 17, 8, 2, x + w - 2 - 16, y, 0);
        }

        if (h >= 20) {
            for (int i = 0; i < w - 38; i += 10) {
                g.drawRegion(spriteSet4[7], 0, 0, 10, 8, 1, x + 19 + i, y + h, 36);
            }
            g.drawRegion(spriteSet4[4], 0, 0, 17, 8, 1, x + 3, y + h, 36);
            g.drawRegion(spriteSet4[4], 0, 0, 17, 8, 3, x + w - 2 - 16, y + h, 36);
        }

        // The final band row repeats the middle band at y + h with transforms 1 and 3, and is
        // drawn at every height.
        for (int i = 0; i < w - 38; i += 10) {
            g.drawRegion(spriteSet4[1], 0, 0, 10, 14, 1, x + 2 + 19 + i, y + h, 0);
        }
        g.drawRegion(spriteSet4[2], 0, 0, 19, 14, 1, x - 1 + 3, y + h, 0);
        g.drawRegion(spriteSet4[2], 0, 0, 19, 14, 3, x + 2 + w - 19, y + h, 0);
    }

    /**
     * Formats a number with '.' between groups of three digits.
     * Example: 1500 → "1.500", 3000 → "3.000".
     */
    public static String formatDuration(long ms) {
        // The string is built from the right, three digits at a time, with each group prepended to
        // result.
        String result = "";
        long remaining = ms;
        // groups bounds the loop and is never smaller than the number of digit groups, so positive
        // values finish through the break. For example, 1500 takes 2 passes and ends with "1"
        // prepended to ".500".
        long groups = ms / 1000L + 1L;

        for (int i = 0; i < groups; i++) {
            // A remainder under 1000 is written unpadded and ends the loop, so 0 gives "0".
            // Negative values from -999 to -1 come back unchanged, while -1000 or below makes
            // groups 0 or less, so the loop never runs and the result is empty.
            if (remaining < 1000L) {
                result = new StringBuffer(String.valueOf(remaining)).append(result).toString();
                break;
            }

            // Each full group is zero-padded to three digits: 1000005 produces ".005", then
            // ".000", then the leading "1", giving "1.000.005".
            long fraction = remaining % 1000L;
            if (fraction == 0L) {
                result = new StringBuffer(".000").append(result).toString();
            } else if (fraction < 10L) {
                result = new StringBuffer(".00").append(fraction).append(result).toString();
            } else if (fraction < 100L) {
                result = new StringBuffer(".0").append(fraction).append(result).toString();
            } else {
                result = new StringBuffer(".").append(fraction).append(result).toString();
            }

            // Dividing by 1000 drops the group just written, so the next pass sees the higher
            // digits.
            remaining /= 1000L;
        }

        return result;
    }

    /**
     * Draws text with a 1px outline in outlineTier color, then the main text
     * in fillTier color.
     */
    public static void drawOutlinedText(Graphics2 g, String text, int x, int y,
                                        int anchor, int fillTier, int outlineTier) {
        // The outline font is drawn at all eight 1 px neighbors, diagonals included, and the fill
        // font then goes on top at the exact position. Both go through getFontForTier, so an
        // out-of-range tier gives FONT_6.
        getFontForTier(outlineTier).drawString(g, text, x - 1, y - 1, anchor);
        getFontForTier(outlineTier).drawString(g, text, x - 1, y + 1, anchor);
        getFontForTier(outlineTier).drawString(g, text, x + 1, y - 1, anchor);
        getFontForTier(outlineTier).drawString(g, text, x + 1, y + 1, anchor);
        getFontForTier(outlineTier).drawString(g, text, x - 1, y, anchor);
        getFontForTier(outlineTier).drawString(g, text, x + 1, y, anchor);
        getFontForTier(outlineTier).drawString(g, text, x, y - 1, anchor);
        getFontForTier(outlineTier).drawString(g, text, x, y + 1, anchor);
        getFontForTier(fillTier).drawString(g, text, x, y, anchor);
    }

    /**
     * Draws text with a 1px outline using FONT_10, then in getFontForIndex(colorIndex).
     */
    public static void drawTextOutlined(Graphics2 g, String text, int x, int y, int colorIndex) {
        // Only the four straight neighbors are drawn here, not the diagonals, and anchor 2 is
        // fixed; colorIndex goes through getFontForIndex, not getFontForTier.
        Font.FONT_10.drawString(g, text, x - 1, y, 2);
        Font.FONT_10.drawString(g, text, x + 1, y, 2);
        Font.FONT_10.drawString(g, text, x, y - 1, 2);
        Font.FONT_10.drawString(g, text, x, y + 1, 2);
        getFontForIndex(colorIndex).drawString(g, text, x, y, 2);
    }

    /**
     * Draws the icon found for itemId (if any) left of the text, then the
     * outlined text at x shifted right by half the icon width.
     */
    public static void drawItemLabel(Graphics2 g, short itemId, String text,
                                     int x, int y, int anchor, int fillTier, int outlineTier) {
        // iconW stays 0 when no icon or no image is found, so the text is then drawn at x,
        // unshifted.
        int iconW = 0;
        IconData icon = Item.findIcon(itemId);
        if (icon != null && icon.image != null) {
            iconW = SpriteImage.getCellWidth(icon.image.image);
            int textW = Font.FONT_3.stringWidth(text);
            // The text shift is half the icon cell width plus 1: a 20 px cell moves the text 11 px
            // to the right.
            iconW = iconW / 2 + 1;
            // The icon goes to the left of the text, placed by half the FONT_3 width of the text
            // plus 2 px, with anchor 3 and 5 px below y.
            g.drawImage(icon.image, x - textW / 2 - 2, y + 5, 3);
        }
        drawOutlinedText(g, text, x + iconW, y, 2, 3, 5);
    }

    // -----------------------------------------------------------------------
    //  Button layout and cleanup
    // -----------------------------------------------------------------------

    /**
     * Layout Button `btn` at one of the three side positions based on `position`:
     * 1 → left, 2 → right, 0 → center.
     * Y is computed as {@link GameConfig#screenHeight} - {@link Button#defaultHeight} / 2 + 2.
     */
    public static Button positionButton(Button btn, int position) {
        // The positions match drawSideButtons: 1 is left, 2 right and 0 center. Any other value
        // leaves btn untouched, and btn is returned in every case.
        if (position == 1) {
            btn.layout(GameCanvas.topBarHeight - 3,
                    GameConfig.screenHeight - Button.defaultHeight / 2 + 2, null, btn.name);
        } else if (position == 2) {
            btn.layout(GameConfig.screenWidth - GameCanvas.topBarHeight + 3,
                    GameConfig.screenHeight - Button.defaultHeight / 2 + 2, null, btn.name);
        } else if (position == 0) {
            btn.layout(GameConfig.centerX,
                    GameConfig.screenHeight - Button.defaultHeight / 2 + 2, null, btn.name);
        }
        return btn;
    }

    /**
     * Clears all static fields.
     */
    public static void clears() {
        // After this, the color tables are null, so drawTieredFrame, drawShadedBox and
        // drawFilledBox throw NullPointerException until cinitclone runs again, and so does every
        // plain fallback that calls drawFilledBox. drawDialogFrame reloads spriteSet6 on its next
        // call, and null spriteSet3, spriteSet4 and spriteSet5 switch their drawers to the plain
        // paths.
        innerHeight = 0;
        panelHeight = 0;
        sprite1 = null;
        sprite2 = null;
        sprite3 = null;
        sprite4 = null;
        sprite5 = null;
        sprite6 = null;
        sprite7 = null;
        sprite8 = null;
        sprite9 = null;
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
        sprite23 = null;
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
        sprite41 = null;
        spriteSet1 = null;
        spriteSet2 = null;
        spriteSet3 = null;
        spriteSet4 = null;
        spriteSet5 = null;
        spriteSet6 = null;
        spriteSet7 = null;
        sheet1 = null;
        sheet2 = null;
        sheet3 = null;
        sheet4 = null;
        sheet5 = null;
        sheet6 = null;
        sheet7 = null;
        sheet8 = null;
        sheet9 = null;
        sheet10 = null;
        sheet11 = null;
        sheet12 = null;
        sheet13 = null;
        sheet14 = null;
        sheet15 = null;
        sheet16 = null;
        sheet17 = null;
        sheet18 = null;
        sheet19 = null;
        sheet20 = null;
        sheet21 = null;
        sheet22 = null;
        sheet23 = null;
        sheet24 = null;
        sheet25 = null;
        sheet26 = null;
        sheet27 = null;
        sheet28 = null;
        sheet29 = null;
        sheet30 = null;
        sheet31 = null;
        sheet32 = null;
        sheet33 = null;
        sheet34 = null;
        sheet35 = null;
        sheet36 = null;
        sheet37 = null;
        sheet38 = null;
        sheet39 = null;
        // The tables are cleared last; cinitclone is the only method that fills them again.
        tierColors = null;
        tierBorderColors = null;
        frameColors = null;
        barColors = null;
        slotOrder = null;
    }
}
