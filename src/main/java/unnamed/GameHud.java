/*
 * Draws the game's heads-up layer: up to three buttons along the bottom edge, and a set of static
 * painters for framed panels, playing cards, scroll-shaped panels and shadowed or outlined text.
 * On each frame, instance methods read key and tap state from PirateWarCanvas, clear the key they
 * consume and activate the matching MenuItem, while render draws the buttons only when no other
 * screen or popup effect is showing. The static painters share images, sprites and color tables
 * held in static fields. cinitclone fills the sizes and color tables at class load, and clears
 * nulls everything. Several painters fall back to flat color frames built by drawFrame when their
 * image array is null.
 */
package unnamed;

import com.dorverio.onepiece.Graphics2;
import com.dorverio.onepiece.Screen;
import com.dorverio.onepiece.SpriteImage;
import com.dorverio.onepiece.TextStyle;

/**
 * Button fields belong to each instance and start null until set. A null button is skipped alike
 * by drawing, key handling and tap handling.
 */
public class GameHud {

    // Controls
    public MenuItem leftButton, rightButton, fireButton, lowerButton, upperButton, mainButton;

    // Layout sizes
    public static int footerOffset;
    /**
     * Set to 154 by cinitclone, the same fixed height drawCardSide uses for back cards;
     * footerOffset is set to 130 there.
     */
    public static int panelHeight;

    // UI images
    public static SpriteImage hudImage1, hudImage2, hudImage3, hudImage4, hudImage5, hudImage6, hudImage7, hudImage8, hudImage9, hudImage10,
            hudImage11, hudImage12, hudImage13, hudImage14, hudImage15, hudImage16, hudImage17, hudImage18, hudImage19, hudImage20,
            hudImage21, hudImage22, panelBackground, hudImage24, hudImage25, hudImage26, hudImage27, hudImage28, hudImage29, hudImage30,
            hudImage31, hudImage32, hudImage33, hudImage34, hudImage35, hudImage36, hudImage37, hudImage38, hudImage39, hudImage40, hudImage41,
            scrollBarImages[], spareImages[], panelFrameImages[], scrollPanelImages[], cardImages[], dialogImages[], bottomBarImages[];
    /**
     * Of these, only sprite4 and sprite5 are read in this class: sprite4 holds one group of four
     * corner frames per shade row for drawBorderedPanel, and sprite5 holds eight corner frames for
     * its two halo styles.
     */
    public static FrameImage sprite1, sprite2, sprite3, sprite4, sprite5, sprite6, sprite7, sprite8, sprite9, sprite10,
            sprite11, sprite12, sprite13, sprite14, sprite15, sprite16, sprite17, sprite18, sprite19, sprite20, sprite21,
            sprite22, sprite23, sprite24, sprite25, sprite26, sprite27, sprite28, sprite29, sprite30, sprite31,
            sprite32, sprite33, sprite34, sprite35, sprite36, sprite37, sprite38, sprite39;

    // Colors
    private static int shadeColorPairs[][];
    /**
     * Three rows of five colors for drawTieredPanel: [0] left and top edge, [1] right and bottom
     * edge, [2] upper half, [3] lower half, [4] base fill and outer rim.
     */
    private static int borderColorSets[][];
    /**
     * Inner fill color of drawFrame, indexed by its style argument; six entries, so styles run
     * from 0 to 5.
     */
    private static int frameColors[];
    public static int panelColors[];
    /**
     * Seven-entry ordering of 0..6 built in cinitclone.
     */
    private static int colorOrder[];

    /**
     * Centers the view first so the button coordinates are screen-relative. A main screen, an
     * overlay screen or an active popupA effect each hides the buttons.
     */
    public void render(Graphics2 graphics2) {
        PirateWarCanvas.centerCanvasView(graphics2);

        if(!(PirateWarCanvas.mainScreen != null || PirateWarCanvas.overlayScreen != null || PirateWarCanvas.popupA.effects)) {
            drawSideButtons(graphics2);
        }

    }

    /**
     * Draws each non-null button at a fixed bottom-row spot: the left one itemHeight-3 from the
     * left edge, the right one mirrored against screenRight, and the fire button at screenCenter,
     * all half a default item height above the bottom plus 2 px. placeWidget anchors items at
     * these same spots.
     */
    public final void drawSideButtons(Graphics2 g) {

        if (leftButton != null)
            leftButton.render(g, PirateWarCanvas.itemHeight - 3, Screen.screenBottom - MenuItem.defaultHeight / 2 + 2);
        if (rightButton != null)
            rightButton.render(g, Screen.screenRight - PirateWarCanvas.itemHeight + 3, Screen.screenBottom - MenuItem.defaultHeight / 2 + 2);
        if (fireButton != null)
            fireButton.render(g, Screen.screenCenter, Screen.screenBottom - MenuItem.defaultHeight / 2 + 2);
    }

    /**
     * renderPlain variant that sits 3 px higher, with the side buttons two thirds of itemHeight
     * from each edge. The shift binds after the division, so itemHeight 30 gives 30/3=10, then
     * 10<<1=20.
     */
    public final void drawSideButtonsRaised(Graphics2 g) {

        if (leftButton != null)
            leftButton.renderPlain(g, PirateWarCanvas.itemHeight / 3 << 1, Screen.screenBottom - MenuItem.defaultHeight / 2 - 1);
        if (rightButton != null)
            rightButton.renderPlain(g, Screen.screenRight - (PirateWarCanvas.itemHeight / 3 << 1), Screen.screenBottom - MenuItem.defaultHeight / 2 - 1);
        if (fireButton != null)
            fireButton.renderPlain(g, Screen.screenCenter, Screen.screenBottom - MenuItem.defaultHeight / 2 - 1);
    }

    /**
     * Empty hooks; because update, onDrag and onPress are not final, subclasses can override them
     * to react each frame or to pointer input.
     */
    public void update() {
    }

    public void onDrag(int i, int j) {
    }

    public void onPress(int i, int j) {
    }

    /**
     * Handles at most one button per call, checking keyHeld slots 5, 12 and 13 in that order, so
     * the fire button wins when several are held. If the matching button is null, its key stays
     * uncleared and no lower-priority key is tried.
     */
    public void useSideItem() {

        if (PirateWarCanvas.keyHeld[5]) {
            if (fireButton != null) {
                // Both the hit and the held state are cleared before activation, so the same press
                // is not handled again on the next call.
                PirateWarCanvas.clearKeyHit(5);
                PirateWarCanvas.clearKeyHeldOne(5);
                fireButton.activate();
            }
        } else if (PirateWarCanvas.keyHeld[12]) {
            if (leftButton != null) {
                PirateWarCanvas.clearKeyHit(12);
                PirateWarCanvas.clearKeyHeldOne(12);
                leftButton.activate();
            }
        } else if (PirateWarCanvas.keyHeld[13]) {
            if (rightButton != null) {
                PirateWarCanvas.clearKeyHit(13);
                PirateWarCanvas.clearKeyHeldOne(13);
                rightButton.activate();
            }
        }
    }

    /**
     * Uses the same one-action priority scheme through isKeyHeld. Slot 5 activates mainButton,
     * slot 40 or slot 12 activates upperButton, and slot 41 or slot 13 activates lowerButton.
     * Slots 12 and 13 count only when hasPointerEvents is set.
     */
    public final void useLowerItem() {
        if (PirateWarCanvas.isKeyHeld(5)) {
            if (mainButton != null) {
                PirateWarCanvas.clearKeyHit(5);
                PirateWarCanvas.clearKeyHeldOne(5);
                mainButton.activate();
            }
        } else if (PirateWarCanvas.isKeyHeld(40) || PirateWarCanvas.hasPointerEvents && PirateWarCanvas.isKeyHeld(12)) {
            if (upperButton != null) {
                // Clears whichever slot led here, preferring 40 when both 40 and 12 are held; the
                // other slot stays set for a later call.
                int key = PirateWarCanvas.isKeyHeld(40) ? 40 : 12;
                PirateWarCanvas.clearKeyHit(key);
                PirateWarCanvas.clearKeyHeldOne(key);
                upperButton.activate();
            }
        } else if (PirateWarCanvas.isKeyHeld(41) || PirateWarCanvas.hasPointerEvents && PirateWarCanvas.isKeyHeld(13)) {
            if (lowerButton != null) {
                int key = PirateWarCanvas.isKeyHeld(41) ? 41 : 13;
                PirateWarCanvas.clearKeyHit(key);
                PirateWarCanvas.clearKeyHeldOne(key);
                lowerButton.activate();
            }
        }
    }

    /**
     * Works like useLowerItem but without slots 40 and 41: upperButton and lowerButton respond
     * only to slots 12 and 13, and only when hasPointerEvents is set.
     */
    public final void useUpperItem() {
        if (PirateWarCanvas.isKeyHeld(5)) {
            if (mainButton != null) {
                PirateWarCanvas.clearKeyHit(5);
                PirateWarCanvas.clearKeyHeldOne(5);
                mainButton.activate();
            }
        } else if (PirateWarCanvas.hasPointerEvents && PirateWarCanvas.isKeyHeld(12)) {
            if (upperButton != null) {
                PirateWarCanvas.clearKeyHit(12);
                PirateWarCanvas.clearKeyHeldOne(12);
                upperButton.activate();
            }
        } else if (PirateWarCanvas.hasPointerEvents && PirateWarCanvas.isKeyHeld(13)) {
            if (lowerButton != null) {
                PirateWarCanvas.clearKeyHit(13);
                PirateWarCanvas.clearKeyHeldOne(13);
                lowerButton.activate();
            }
        }
    }

    /**
     * Runs only with pointer input. A button that has an anchor, as placeWidget sets, updates
     * itself. One without an anchor gets a tap zone 2*itemHeight wide that spans menuHeight plus 5
     * px above and below. With itemHeight 30 and menuHeight 40, the left zone covers x 0..60 and
     * starts at screenBottom-45 for 50 px.
     */
    public void updateSideButtons() {
        if (PirateWarCanvas.hasPointerEvents) {
            if (leftButton != null) {
                if (leftButton.hasAnchor())
                    leftButton.update();
                else if (PirateWarCanvas.isTappedIn(0, Screen.screenBottom - PirateWarCanvas.menuHeight - 5, PirateWarCanvas.itemHeight << 1, PirateWarCanvas.menuHeight + 10))
                    leftButton.activate();
            }
            // The right zone is the left one mirrored against screenRight.
            if (rightButton != null) {
                if (rightButton.hasAnchor())
                    rightButton.update();
                else if (PirateWarCanvas.isTappedIn(Screen.screenRight - (PirateWarCanvas.itemHeight << 1), Screen.screenBottom - PirateWarCanvas.menuHeight - 5, PirateWarCanvas.itemHeight << 1, PirateWarCanvas.menuHeight + 10))
                    rightButton.activate();
            }
            // The fire zone starts itemHeight left of screenCenter, so it is centred on it.
            if (fireButton != null) {
                if (fireButton.hasAnchor())
                    fireButton.update();
                else if (PirateWarCanvas.isTappedIn(Screen.screenCenter - PirateWarCanvas.itemHeight, Screen.screenBottom - PirateWarCanvas.menuHeight - 5, PirateWarCanvas.itemHeight << 1, PirateWarCanvas.menuHeight + 10))
                    fireButton.activate();
            }
        }
    }

    // Clamps i to 0..j; with flag set, values past one end wrap to the other end.
    public static int wrapIndex(int i, int j, boolean flag) {
        // With j=4, i=-1 gives 0, or 4 with flag; i=5 gives 4, or 0 with flag; values already in
        // range come back unchanged.
        if (i < 0) {
            if (!flag) i = 0;
            else i = j;
        } else if (i > j) {
            if (flag) i = 0;
            else i = j;
        }
        return i;
    }

    /**
     * Stretches panelBackground horizontally to width k, forced to at least 76. At exactly 76 the
     * whole image is drawn. Wider panels draw a 74-wide slice from source x 2 flush with the right
     * end, then a left slice whose width k-74 is capped at 74. For k=100 the right slice sits at
     * i+26 and the left slice is 26 wide, so the pieces meet; they meet only while k is at most
     * 148.
     */
    public static void drawTopPanel(Graphics2 g, int i, int j, int k, int l) {
        if (k < 76) {
            k = 76;
        }

        if (k == 76) {
            g.drawImage(panelBackground, i, j, 0);
        } else {
            g.drawImage(panelBackground, 2, 0, 74, 36, 0, i + k - 74, j, 0);
            int i1;
            if ((i1 = k - 74) > 74) {
                i1 = 74;
            }

            g.drawImage(panelBackground, 0, 0, i1, 36, 0, i, j, 0);
        }
    }

    /**
     * Draws one slice of panelBackground from source offset (2,2), with width clamped to 72 and
     * height to 32. Larger requests draw a smaller panel rather than a stretched one.
     */
    public static void drawSmallPanel(Graphics2 g, int i, int j, int k, int l) {
        if (k > 72) {
            k = 72;
        }
        if (l > 32) {
            l = 32;
        }

        g.drawImage(panelBackground, 2, 2, k, l, 0, i, j, 0);
    }

    /**
     * Paints a rounded k by l panel using shade row i1 of the seven (body, highlight) pairs,
     * clamped to the last row. byte1 1 or 3 first draws a halo of three overlapping rectangles
     * plus a sprite5 corner set, and byte1 2 adds a highlight along the bottom and right. Other
     * values draw only the body.
     */
    public static void drawBorderedPanel(Graphics2 g, int i, int j, int k, int l, byte byte1, int i1) {
        if (i1 >= shadeColorPairs.length) {
            i1 = (byte) (shadeColorPairs.length - 1);
        }

        // Each shade row owns four consecutive sprite4 frames, drawn top-left, bottom-left,
        // top-right, bottom-right; row 2 uses frames 8 to 11.
        int j1 = i1 << 2;
        if (byte1 == 1) {
            g.setColor(-330796);
            // The three rectangles step from tall-and-narrow to short-and-wide, giving the halo
            // stepped corners that the sprite5 frames then cover.
            g.fillRect(i + 1, j - 1, k - 1, l + 3);
            g.fillRect(i, j, k + 1, l + 1);
            g.fillRect(i - 1, j + 1, k + 3, l - 1);
            sprite5.drawFrame(0, i - 2, j - 2, 0, 0, g);
            sprite5.drawFrame(1, i - 2, j + l - 3, 0, 0, g);
            sprite5.drawFrame(2, i + k - 3, j - 2, 0, 0, g);
            sprite5.drawFrame(3, i + k - 3, j + l - 3, 0, 0, g);
        } else if (byte1 == 3) {
            g.setColor(-727269);
            g.fillRect(i + 1, j - 1, k - 1, l + 3);
            g.fillRect(i, j, k + 1, l + 1);
            g.fillRect(i - 1, j + 1, k + 3, l - 1);
            sprite5.drawFrame(4, i - 2, j - 2, 0, 0, g);
            sprite5.drawFrame(5, i - 2, j + l - 3, 0, 0, g);
            sprite5.drawFrame(6, i + k - 3, j - 2, 0, 0, g);
            sprite5.drawFrame(7, i + k - 3, j + l - 3, 0, 0, g);
        }
        g.setColor(shadeColorPairs[i1][0]);
        // Two overlapping fills leave 4 px notches at every corner for the sprite4 frames drawn
        // afterwards. The highlight color then lays a 1 px line along the top and left edges.
        g.fillRect(i + 4, j, k - 7, l + 1);
        g.fillRect(i, j + 4, k + 1, l - 7);
        g.setColor(shadeColorPairs[i1][1]);
        g.fillRect(i + 4, j, k - 7, 1);
        g.fillRect(i, j + 4, 1, l - 7);
        if (byte1 == 2) {
            sprite4.drawFrame(j1 + 2, i + k - 3, j - 2, 0, 0, g);
            sprite4.drawFrame(j1 + 3, i + k - 3, j + l - 3, 0, 0, g);
            sprite4.drawFrame(j1, i - 2, j - 2, 0, 0, g);
            sprite4.drawFrame(j1 + 1, i - 2, j + l - 3, 0, 0, g);
            g.setColor(shadeColorPairs[i1][1]);
            g.fillRect(i + 1, j + l, k - 1, 1);
            g.fillRect(i + k, j + 1, 1, l - 1);
        } else {
            // Draws the same corner frames as the byte1 2 branch; only the bottom and right
            // highlight differs.
            sprite4.drawFrame(j1 + 2, i + k - 3, j - 2, 0, 0, g);
            sprite4.drawFrame(j1 + 3, i + k - 3, j + l - 3, 0, 0, g);
            sprite4.drawFrame(j1, i - 2, j - 2, 0, 0, g);
            sprite4.drawFrame(j1 + 1, i - 2, j + l - 3, 0, 0, g);
        }
    }

    /**
     * Outlines a k by l area without filling it. The 1 px lines just outside each edge stop short
     * of the corners, and single pixels just inside each corner close the gap, giving a rounded
     * outline.
     */
    public static void drawInnerFrame(Graphics2 g, int i, int j, int k, int l) {
        g.setColor(-330796);
        g.fillRect(i + 1, j - 1, k - 2, 1);
        g.fillRect(i + 1, j + l, k - 2, 1);
        g.fillRect(i - 1, j + 1, 1, l - 2);
        g.fillRect(i + k, j + 1, 1, l - 2);
        g.fillRect(i, j, 1, 1);
        g.fillRect(i + k - 1, j, 1, 1);
        g.fillRect(i, j + l - 1, 1, 1);
        g.fillRect(i + k - 1, j + l - 1, 1, 1);
    }

    /**
     * Draws a two-tone beveled bar with one of the three borderColorSets rows; higher indexes
     * clamp to the last row. The base color fills the area and a 1 px rim outside each edge. The
     * halves are repainted next, and the edge colors go last so they sit on top.
     */
    public static void drawTieredPanel(Graphics2 g, int i, int j, int k, int l, int i1) {
        if (i1 >= borderColorSets.length) {
            i1 = (byte) (borderColorSets.length - 1);
        }

        g.setColor(borderColorSets[i1][4]);
        g.fillRect(i, j, k, l);
        g.fillRect(i - 1, j + 1, 1, l - 2);
        g.fillRect(i + 1, j - 1, k - 2, 1);
        g.fillRect(i + k - 1 + 1, j + 1, 1, l - 2);
        g.fillRect(i + 1, j + l, k - 2, 1);
        g.setColor(borderColorSets[i1][2]);
        // With l=20 the upper half covers rows j+1..j+9 and the lower half j+10..j+18, leaving row
        // j+19 for the bottom edge.
        g.fillRect(i + 1, j + 1, k - 2, l / 2 - 1);
        g.setColor(borderColorSets[i1][3]);
        g.fillRect(i + 1, j + 1 + l / 2 - 1, k - 2, l - l / 2 - 1);
        g.setColor(borderColorSets[i1][0]);
        g.fillRect(i, j + 1, 1, l - 2);
        g.fillRect(i + 1, j, k - 2, 1);
        g.setColor(borderColorSets[i1][1]);
        g.fillRect(i + k - 1, j + 1, 1, l - 2);
        g.fillRect(i + 1, j + l - 1, k - 2, 1);
    }

    /**
     * Builds a nine-slice frame from panelFrameImages tiles, plus an inner frame whose interior is
     * filled flat. Without images it falls back to drawDialog inset 16 px per side. Style i1 picks
     * only the top-edge tiles: 0 uses frames 0-2 at a 36 px step, 1 uses frames 22-24 and 2 uses
     * frames 19-21 at a 32 px step.
     */
    public static void drawBackPanel(Graphics2 g, int i, int j, int k, int l, int i1) {
        if (panelFrameImages == null) {
            drawDialog(g, i + 16, j + 16, k - 32, l - 32, i1);
            return;
        }
        int j1 = 0;
        int k1 = 36;
        int l1 = 72;
        if (i1 == 1) {
            j1 = 22;
            k1 = 32;
            l1 = 68;
        } else if (i1 == 2) {
            j1 = 19;
            k1 = 32;
            l1 = 68;
        }
        g.drawImage(panelFrameImages[j1 + 0], i, j, 0);
        g.drawImage(panelFrameImages[j1 + 2], i + k - 36, j, 0);
        int i2;
        // The loop runs i2+1 times with i2=(k-73)/k1+1. The last tile is pinned flush with the
        // right corner instead of at its step, so the edge is covered without overrunning. For
        // style 0 and k=200, i2=4, giving tiles at i+36, 72, 108 and 144, and the last at i+128.
        for (int l3 = 0; l3 <= (i2 = (k - 73) / k1 + 1); l3++) if (l3 == i2) {
            g.drawImage(panelFrameImages[j1 + 1], i + k - l1, j, 0);
        } else {
            g.drawImage(panelFrameImages[j1 + 1], i + k1 + l3 * k1, j, 0);
        }

        // The bottom edge uses the same flush-last tiling with frame 7 and a fixed 36 px step.
        int j2 = (k - 73) / 36 + 1;
        for (int i3 = 0; i3 < j2; i3++) if (i3 == j2 - 1) {
            g.drawImage(panelFrameImages[7], i + k - 72, j + l - 38, 0);
        } else {
            g.drawImage(panelFrameImages[7], i + 36 + i3 * 36, j + l - 38, 0);
        }

        // The side columns step 38 px down from j+36, and their last tile is pinned at j+l-76
        // whatever the step.
        int k2 = (l - 36 - 39) / 38 + 1;
        for (int j3 = 0; j3 < k2; j3++) if (j3 == k2 - 1) {
            g.drawImage(panelFrameImages[3], i + 4, j + l - 76, 0);
            g.drawImage(panelFrameImages[5], (i + k) - 4 - 36, j + l - 76, 0);
        } else {
            g.drawImage(panelFrameImages[3], i + 4, j + 36 + j3 * 38, 0);
            g.drawImage(panelFrameImages[5], (i + k) - 4 - 36, j + 36 + j3 * 38, 0);
        }

        g.drawImage(panelFrameImages[4], i + 4, j + l - 38, 0);
        g.drawImage(panelFrameImages[6], ((i + k) - 36) - 4, j + l - 38, 0);
        // The inner frame is inset 12 px horizontally and 22 px from the top (26 for style 2), and
        // is k-24 wide and l-30 tall. It is tiled with frames 8-15 the same way at a 36 px step.
        int k3 = i + 12;
        int l3 = j + 22;
        if (i1 == 2) l3 = j + 26;
        int i4 = l - 30;
        int j4 = k - 24;
        g.drawImage(panelFrameImages[8], k3, l3, 0);
        g.drawImage(panelFrameImages[10], (k3 + j4) - 36, l3, 0);
        int k4;
        for (int i5 = 0; i5 < (k4 = (j4 - 73) / 36 + 1); i5++) if (i5 == k4 - 1) {
            g.drawImage(panelFrameImages[9], (k3 + j4) - 72, l3, 0);
            g.drawImage(panelFrameImages[15], (k3 + j4) - 72, l3 + i4 - 36, 0);
        } else {
            g.drawImage(panelFrameImages[9], k3 + 36 + i5 * 36, l3, 0);
            g.drawImage(panelFrameImages[15], k3 + 36 + i5 * 36, l3 + i4 - 36, 0);
        }

        int l4 = (i4 - 36 - 37) / 36 + 1;
        for (int j5 = 0; j5 < l4; j5++) if (j5 == l4 - 1) {
            g.drawImage(panelFrameImages[11], k3, l3 + i4 - 72, 0);
            g.drawImage(panelFrameImages[13], (k3 + j4) - 36, l3 + i4 - 72, 0);
        } else {
            g.drawImage(panelFrameImages[11], k3, l3 + 36 + j5 * 36, 0);
            g.drawImage(panelFrameImages[13], (k3 + j4) - 36, l3 + 36 + j5 * 36, 0);
        }

        g.drawImage(panelFrameImages[12], k3, l3 + i4 - 36, 0);
        g.drawImage(panelFrameImages[14], (k3 + j4) - 36, l3 + i4 - 36, 0);
        g.setColor(-530490);
        // Fills the interior left between the inner frame's tiles, starting 35 px in on every
        // side.
        g.fillRect(k3 + 35, l3 + 35, j4 - 70, i4 - 70);
        // Style 0 adds a 168 px header strip 24 px above the top. Cap frames 16 and 18 sit at
        // centre-84 and centre+60, with five 24 px frame-17 tiles between them. This matches the
        // 168-wide header drawDialog draws in the imageless case.
        if (i1 == 0) {
            g.drawImage(panelFrameImages[16], i + k / 2 - 84, j - 24, 0);
            g.drawImage(panelFrameImages[18], (i + k / 2 + 84) - 24, j - 24, 0);
            for (int k5 = 0; k5 < 5; k5++) g.drawImage(panelFrameImages[17], (i + k / 2 - 84 + 24) + k5 * 24, j - 24, 0);

        }
    }

    /**
     * Low graphics mode draws a flat style-1 frame. Otherwise the nine bgb tiles load on the first
     * call and stay in dialogImages until clears resets them. The frame is tiled like
     * drawBackPanel's inner frame: 36 px tiles, the last one pinned, and a flat fill from 35 px
     * in.
     */
    public static void drawFramePanel(Graphics2 g, int i, int j, int k, int l) {
        if (PirateWarCanvas.lowGraphic) {
            drawFrame(g, i, j, k, l, 1);
        } else {
            if (dialogImages == null && !PirateWarCanvas.lowGraphic) {
                dialogImages = new SpriteImage[9];
                for (int k1 = 0; k1 < dialogImages.length; k1++) dialogImages[k1] = SpriteImage.loadFromResource("/interface/bgb" + k1 + ".png");

            }
            g.drawImage(dialogImages[0], i, j, 0);
            g.drawImage(dialogImages[2], i + k - 36, j, 0);
            int i1;
            // For k=150, i1=(150-73)/36+1=3, so the top and bottom tiles sit at i+36 and i+72,
            // with the last at i+78.
            for (int l2 = 0; l2 < (i1 = (k - 73) / 36 + 1); l2++) if (l2 == i1 - 1) {
                g.drawImage(dialogImages[1], i + k - 72, j, 0);
                g.drawImage(dialogImages[7], i + k - 72, j + l - 36, 0);
            } else {
                g.drawImage(dialogImages[1], i + 36 + l2 * 36, j, 0);
                g.drawImage(dialogImages[7], i + 36 + l2 * 36, j + l - 36, 0);
            }

            int j1 = (l - 36 - 37) / 36 + 1;
            for (int i2 = 0; i2 < j1; i2++) if (i2 == j1 - 1) {
                g.drawImage(dialogImages[3], i, j + l - 72, 0);
                g.drawImage(dialogImages[5], (i + k) - 36, j + l - 72, 0);
            } else {
                g.drawImage(dialogImages[3], i, j + 36 + i2 * 36, 0);
                g.drawImage(dialogImages[5], (i + k) - 36, j + 36 + i2 * 36, 0);
            }

            g.drawImage(dialogImages[4], i, j + l - 36, 0);
            g.drawImage(dialogImages[6], (i + k) - 36, j + l - 36, 0);
            g.setColor(-1384243);
            g.fillRect(i + 35, j + 35, k - 70, l - 70);
        }
    }

    /**
     * Draws only the outer part of drawBackPanel's style-2 frame: top tiles 19-21 at a 32 px step,
     * the shared bottom, side and corner frames, and two extra columns of frame 25 at i+k-112 and
     * i+k-76. No inner frame or fill is drawn. Without images it falls back to a style-2
     * drawDialog.
     */
    public static void drawInsetPanel(Graphics2 g, int i, int j, int k, int l) {
        if (panelFrameImages == null) {
            drawDialog(g, i + 16, j + 16, k - 32, l - 32, 2);
            return;
        }
        g.drawImage(panelFrameImages[19], i, j, 0);
        g.drawImage(panelFrameImages[21], i + k - 36, j, 0);
        int i1;
        for (int j2 = 0; j2 <= (i1 = (k - 73) / 32 + 1); j2++) if (j2 == i1) {
            g.drawImage(panelFrameImages[20], i + k - 68, j, 0);
        } else {
            // j2<<5 equals j2*32, the step this edge's tiles use.
            g.drawImage(panelFrameImages[20], i + 32 + (j2 << 5), j, 0);
        }

        int j1 = (k - 73) / 36 + 1;
        for (int k2 = 0; k2 < j1; k2++) if (k2 == j1 - 1) {
            g.drawImage(panelFrameImages[7], i + k - 72, j + l - 38, 0);
        } else {
            g.drawImage(panelFrameImages[7], i + 36 + k2 * 36, j + l - 38, 0);
        }

        int l2 = (l - 36 - 39) / 38 + 1;
        for (int j3 = 0; j3 < l2; j3++) if (j3 == l2 - 1) {
            g.drawImage(panelFrameImages[3], i + 4, j + l - 76, 0);
            g.drawImage(panelFrameImages[5], (i + k) - 4 - 36, j + l - 76, 0);
            g.drawImage(panelFrameImages[25], i + k - 72 - 4 - 36, j + l - 76, 0);
            g.drawImage(panelFrameImages[25], (i + k) - 36 - 4 - 36, j + l - 76, 0);
        } else {
            g.drawImage(panelFrameImages[3], i + 4, j + 36 + j3 * 38, 0);
            g.drawImage(panelFrameImages[5], (i + k) - 4 - 36, j + 36 + j3 * 38, 0);
            g.drawImage(panelFrameImages[25], i + k - 72 - 4 - 36, j + 36 + j3 * 38, 0);
            g.drawImage(panelFrameImages[25], (i + k) - 36 - 4 - 36, j + 36 + j3 * 38, 0);
        }

        g.drawImage(panelFrameImages[4], i + 4, j + l - 38, 0);
        g.drawImage(panelFrameImages[6], (i + k) - 36 - 4, j + l - 38, 0);
    }

    /**
     * Flat-color substitute for the image frames. Style 0 first draws a 168x22 style-1 header
     * frame centred over the box. It then narrows the body by 10 px per side and moves it 14 px
     * down with 18 px less height, so the header overlaps its top.
     */
    private static void drawDialog(Graphics2 g, int i, int j, int k, int l, int i1) {
        if (i1 == 0) {
            drawFrame(g, (i + k / 2) - 84, (j - 5) - 16, 168, 22, 1);
            i += 10;
            k -= 20;
            j += 14;
            l -= 18;
        }
        drawFrame(g, i, j, k, l, i1);
    }

    /**
     * The outline color fills the whole k by l rectangle, then frameColors[i1] fills all but a 1
     * px border; i1 must be 0..5.
     */
    private static void drawFrame(Graphics2 g, int i, int j, int k, int l, int i1) {
        g.setColor(-330796);
        g.fillRect(i, j, k, l);
        g.setColor(frameColors[i1]);
        g.fillRect(i + 1, j + 1, k - 2, l - 2);
    }

    /**
     * Draws a card k wide and i1 tall, with back cards chosen by j1: 0 puts two behind to the
     * upper left, 1 puts two behind to the lower right, and 2 puts one on each side. Back cards
     * are drawn first so the main card covers them. Without cardImages the card is a flat style-5
     * dialog with the title, two fields and hudImage41; otherwise it is a nine-slice with 15 px
     * corners.
     */
    public static void drawCard(Graphics2 g, int i, int j, int k, int i1, int j1) {
        int k1 = k;
        // With no images k1 is 0, so right-hand back cards are placed relative to i instead of the
        // card's right edge.
        if (cardImages == null) k1 = 0;
        if (j1 == 0) {
            drawCardSide(g, i - 14, j - 6, k, 0);
            drawCardSide(g, i - 8, j - 3, k, 0);
        } else if (j1 == 1) {
            drawCardSide(g, i + k1 + 14, j + 6, k, 1);
            drawCardSide(g, i + k1 + 8, j + 3, k, 1);
        } else if (j1 == 2) {
            drawCardSide(g, i - 8, j - 3, k, 0);
            drawCardSide(g, i + k1 + 8, j + 3, k, 1);
        }
        if (cardImages == null) {
            drawDialog(g, i, j, k, i1, 5);
            drawOutlinedText(g, Strings.cardTitle, i + k / 2, j + PirateWarCanvas.menuHeight / 4, 2, 0, 7);
            g.setColor(-7246254);
            g.fillRect(i + 16, j + 24, k - 32, 62);
            g.fillRect(i + 16, j + 98, k - 32, 20);
            g.drawImage(hudImage41, i + 20, j + 130, 3);
            return;
        }
        g.setColor(-2374497);
        g.fillRect(i + 10, j + 10, k - 20, i1 - 20);
        g.drawImage(cardImages[0], i, j, 0);
        g.drawImage(cardImages[2], i + k - 15, j, 0);
        // Top and bottom tiles step 38 px from i+15, and the last is pinned 53 px left of the
        // right edge. k=120 gives l1=2 and tiles at i+15, i+53 and i+67.
        int l1 = (k - 30) / 38;
        for (int j2 = 0; j2 <= l1; j2++) if (j2 == l1) {
            g.drawImage(cardImages[1], i + k - 53, j, 0);
            g.drawImage(cardImages[7], i + k - 53, (j + i1) - 15, 0);
        } else {
            g.drawImage(cardImages[1], i + 15 + j2 * 38, j, 0);
            g.drawImage(cardImages[7], i + 15 + j2 * 38, (j + i1) - 15, 0);
        }

        // The side columns use the same scheme with a 40 px step, the last pinned at j+i1-55.
        int i2 = (i1 - 30) / 40;
        for (int k2 = 0; k2 <= i2; k2++) if (k2 == i2) {
            g.drawImage(cardImages[3], i, (j + i1) - 55, 0);
            g.drawImage(cardImages[5], (i + k) - 15, (j + i1) - 55, 0);
        } else {
            g.drawImage(cardImages[3], i, j + 15 + k2 * 40, 0);
            g.drawImage(cardImages[5], (i + k) - 15, j + 15 + k2 * 40, 0);
        }

        g.drawImage(cardImages[4], i, (j + i1) - 15, 0);
        g.drawImage(cardImages[6], (i + k) - 15, (j + i1) - 15, 0);
        // The decorations below use fixed offsets up to j+145, which lie inside the 154 px height
        // that drawCardSide and panelHeight use.
        g.drawImage(cardImages[12], i + k / 2, j + 12, 3);
        g.setColor(-3757444);
        g.fillRect(i + 15, j + 22, k - 30, 66);
        g.fillRect(i + 15, j + 100, k - 32, 16);
        g.setColor(-5995930);
        g.fillRect(i + 16, j + 23, k - 30, 64);
        g.fillRect(i + 16, j + 101, k - 32, 14);
        g.drawImage(cardImages[13], i + k / 2, j + 94, 3);
        g.drawImage(cardImages[14], i + 23, j + 130, 3);
        g.drawImage(cardImages[16], i + 7, j + 93, 0);
        // cardImages[16] is drawn whole at the left and, through the region form with transform 2,
        // as a 6x46 slice at the right inner edge.
        g.drawImage(cardImages[16], 0, 0, 6, 46, 2, (i + k) - 13, j + 93, 0);
        g.drawImage(cardImages[15], i + 102, j + 145, 3);
        g.drawImage(cardImages[17], i + 48, j + 144, 3);
    }

    /**
     * Draws only the edges of a 154 px tall back card that show past the main card. l=0 starts at
     * x=i and draws the top-left, top-right and bottom-left corners, the top edge and the left
     * column. l=1 treats i as the right edge (j1=i-15) and draws the top-right, bottom-right and
     * bottom-left corners, the bottom edge and the right column.
     */
    private static void drawCardSide(Graphics2 g, int i, int j, int k, int l) {
        if (PirateWarCanvas.lowGraphic) {
            drawDialog(g, i, j, k, 154, 5);
            return;
        }
        if (cardImages == null) {
            return;
        }
        int j1 = i;
        if (l == 0) {
            g.drawImage(cardImages[0], i, j, 0);
            g.drawImage(cardImages[4], i, j + 154 - 15, 0);
            g.drawImage(cardImages[2], i + k - 15, j, 0);
        } else {
            j1 = i - 15;
            g.drawImage(cardImages[2], j1, j, 0);
            g.drawImage(cardImages[6], j1, j + 154 - 15, 0);
            g.drawImage(cardImages[4], j1 - k + 15, j + 154 - 15, 0);
        }
        int k1 = (k - 30) / 38;
        // Edge tiles use drawCard's 38 px step. For l=1 they run leftward from j1-38, with the
        // last pinned at j1-k+30.
        for (int l1 = 0; l1 <= k1; l1++) if (l == 0) {
            if (l1 == k1) {
                g.drawImage(cardImages[1], j1 + k - 53, j, 0);
            } else {
                g.drawImage(cardImages[1], j1 + 15 + l1 * 38, j, 0);
            }
        } else if (l1 == k1) {
            g.drawImage(cardImages[7], j1 - k + 30, j + 154 - 15, 0);
        } else {
            g.drawImage(cardImages[7], j1 - 38 - l1 * 38, j + 154 - 15, 0);
        }

        // The side column is fixed at four tiles for the 154 px height: j+15, j+55, j+95, and the
        // last pinned at j+99.
        for (int i2 = 0; i2 <= 3; i2++) if (i2 == 3) {
            if (l == 0) {
                g.drawImage(cardImages[3], j1, j + 154 - 55, 0);
            } else {
                g.drawImage(cardImages[5], j1, j + 154 - 55, 0);
            }
        } else if (l == 0) {
            g.drawImage(cardImages[3], j1, j + 15 + i2 * 40, 0);
        } else {
            g.drawImage(cardImages[5], j1, j + 15 + i2 * 40, 0);
        }

    }

    /**
     * Paints a scroll-shaped panel: a filled body with tiled top and bottom edges, plus inner
     * rails and outer rollers on both sides. The right side reuses the left pieces through the
     * region form, with a transform and a right-hand anchor at i+k. Low graphics instead draws
     * drawBorderedPanel inset 4 px, with halo style 1 and shade row 3.
     */
    public static void drawScrollPanel(Graphics2 g, int i, int j, int k, int l) {
        if (PirateWarCanvas.lowGraphic) {
            drawBorderedPanel(g, i + 4, j + 4, k - 8, l - 8, (byte) 1, 3);
            return;
        }
        if (l % 2 == 0) {
            l++;
        }
        g.setColor(-464704);
        g.fillRect(i, j + 5, k, l - 10);
        int k2 = 15;
        int i1;
        if ((i1 = k / 2 - 15) < 0) {
            i1 = 0;
        }
        // Edge tiles are 30 px wide and placed outward from the centre: one centred tile, then a
        // pair per 30 px, with k2 tracking the half-width covered. For k=100, i1=35, and the tiles
        // at j1=0 and 30 give k2=45.
        for (int j1 = 0; j1 <= i1; j1 += 30) {
            g.drawImage(scrollBarImages[5], (i + k / 2 + j1) - 15, j + 3, 0);
            g.drawImage(scrollBarImages[6], (i + k / 2 + j1) - 15, (j + l) - 1 - 8, 0);
            if (j1 != 0) {
                g.drawImage(scrollBarImages[5], (i + k / 2 - j1) - 15, j + 3, 0);
                g.drawImage(scrollBarImages[6], (i + k / 2 - j1) - 15, (j + l) - 1 - 8, 0);
            }
            k2 = j1 + 15;
        }

        int l1;
        // The remaining (k/2-15)%30 px are drawn as partial slices on each side. For k=100 that is
        // 5 px at centre+45 and at centre-50, so the edge spans exactly the 100 px width.
        if ((l1 = (k / 2 - 15) % 30) != 0 && l1 > 0) {
            g.drawImage(scrollBarImages[5], 0, 0, l1, 8, 0, i + k / 2 + k2, j + 3, 0);
            g.drawImage(scrollBarImages[6], 0, 0, l1, 8, 0, i + k / 2 + k2, (j + l) - 1 - 8, 0);
            g.drawImage(scrollBarImages[5], 0, 0, l1, 8, 0, (i + k / 2 - k2) - l1, j + 3, 0);
            g.drawImage(scrollBarImages[6], 0, 0, l1, 8, 0, (i + k / 2 - k2) - l1, (j + l) - 1 - 8, 0);
        }
        // Inner 8 px rails repeat every 10 px from j+19, with caps at the top and bottom; they are
        // skipped for panels narrower than 20 px.
        if (k >= 20) {
            for (int i2 = 0; i2 < l - 38; i2 += 10) g.drawImage(scrollBarImages[7], 0, 0, 8, 10, 2, i + k, j + 19 + i2, 24);

            g.drawImage(scrollBarImages[3], 0, 0, 8, 16, 2, i + k, j + 3, 24);
            g.drawImage(scrollBarImages[4], 0, 0, 8, 17, 2, i + k, (j + l) - 2 - 16, 24);
        }
        if (k >= 20) {
            for (int j2 = 0; j2 < l - 37; j2 += 10) g.drawImage(scrollBarImages[7], i, j + 19 + j2, 0);

            g.drawImage(scrollBarImages[3], i, j + 3, 0);
            g.drawImage(scrollBarImages[4], i, (j + l) - 2 - 16, 0);
        }
        // Outer 14 px rollers sit outside the body, at i-14 on the left and ending at i+k+14 on
        // the right, with 19 px end caps.
        for (int k1 = 0; k1 < l - 37; k1 += 10) g.drawImage(scrollBarImages[1], 0, 0, 14, 10, 2, i + k + 14, j + 19 + k1, 24);

        g.drawImage(scrollBarImages[0], 0, 0, 14, 19, 2, i + k + 14, j, 24);
        g.drawImage(scrollBarImages[2], 0, 0, 14, 19, 2, i + k + 14, (j + l) - 19, 24);
        for (int l2 = 0; l2 < l - 38; l2 += 10) g.drawImage(scrollBarImages[1], i - 14, j + 19 + l2, 0);

        g.drawImage(scrollBarImages[0], i - 14, j, 0);
        g.drawImage(scrollBarImages[2], i - 14, (j + l) - 19, 0);
    }

    /**
     * Horizontal counterpart of drawScrollPanel using scrollPanelImages: rollers run along the top
     * and bottom, edge tiles run down the left and right, and the width is forced odd. Without
     * those images it draws a vertical drawScrollPanel that starts 4 px higher and is 4 px taller.
     */
    public final void drawScrollPanelAlt(Graphics2 g, int i, int j, int k, int l, int i1) {
        if (scrollPanelImages == null) {
            drawScrollPanel(g, i, j - 4, k, l + 4);
            return;
        }
        if (k % 2 == 0) {
            k++;
        }
        // The top roller tiles and end caps are drawn before the body fill, so the fill paints
        // over any part of them inside the body.
        for (int j1 = 0; j1 < k - 38; j1 += 10) g.drawImage(scrollPanelImages[1], 0, 0, 10, 14, 0, (i - 2) + 19 + j1, j + 9, 36);

        g.drawImage(scrollPanelImages[2], 0, 0, 19, 14, 0, i - 1, j + 9, 36);
        g.drawImage(scrollPanelImages[2], 0, 0, 19, 14, 2, (i - 2) + k - 19, j + 9, 36);
        g.setColor(-464704);
        g.fillRect(i + 5, j, k - 10, l);
        int k2 = 15;
        int l1;
        if ((l1 = l / 2 - 15) < 0) {
            l1 = 0;
        }
        // Side tiles are 30 px tall and centred on l/2, the way drawScrollPanel centres its edge
        // tiles on k/2, with the remainder drawn as partial slices.
        for (int i2 = 0; i2 <= l1; i2 += 30) {
            g.drawImage(scrollPanelImages[6], 0, 0, 8, 30, 0, i + 3, (j + l / 2 + i2) - 15, 0);
            g.drawImage(scrollPanelImages[6], 0, 0, 8, 30, 2, ((i + k) - 1) - 8, (j + l / 2 + i2) - 15, 0);
            if (i2 != 0) {
                g.drawImage(scrollPanelImages[6], 0, 0, 8, 30, 0, i + 3, (j + l / 2 - i2) - 15, 0);
                g.drawImage(scrollPanelImages[6], 0, 0, 8, 30, 2, ((i + k) - 1) - 8, (j + l / 2 - i2) - 15, 0);
            }
            k2 = i2 + 15;
        }

        int j2;
        if ((j2 = (l / 2 - 15) % 30) != 0 && j2 > 0) {
            g.drawImage(scrollPanelImages[6], 0, 0, 8, j2, 0, i + 3, (j + l / 2 + k2) - 4 + 4, 0);
            g.drawImage(scrollPanelImages[6], 0, 0, 8, j2, 2, ((i + k) - 1) - 8, (j + l / 2 + k2) - 4 + 4, 0);
            g.drawImage(scrollPanelImages[6], 0, 0, 8, j2, 0, i + 3, ((j + l / 2 - k2) - j2) - 4 + 4, 0);
            g.drawImage(scrollPanelImages[6], 0, 0, 8, j2, 2, ((i + k) - 1) - 8, ((j + l / 2 - k2) - j2) - 4 + 4, 0);
        }
        // Rails run along the top and, with a different transform, along the bottom, but only when
        // the panel is at least 20 px tall.
        if (l >= 20) {
            for (int k1 = 0; k1 < k - 38; k1 += 10) g.drawImage(scrollPanelImages[7], 0, 0, 10, 8, 0, i + 19 + k1, j, 0);

            g.drawImage(scrollPanelImages[4], 0, 0, 17, 8, 0, i + 3, j, 0);
            g.drawImage(scrollPanelImages[4], 0, 0, 17, 8, 2, ((i + k) - 2) - 16, j, 0);
        }
        if (l >= 20) {
            for (int l2 = 0; l2 < k - 38; l2 += 10) g.drawImage(scrollPanelImages[7], 0, 0, 10, 8, 1, i + 19 + l2, j + l, 36);

            g.drawImage(scrollPanelImages[4], 0, 0, 17, 8, 1, i + 3, j + l, 36);
            g.drawImage(scrollPanelImages[4], 0, 0, 17, 8, 3, ((i + k) - 2) - 16, j + l, 36);
        }
        for (int i3 = 0; i3 < k - 38; i3 += 10) g.drawImage(scrollPanelImages[1], 0, 0, 10, 14, 1, (i + 2) + 19 + i3, j + l, 0);

        g.drawImage(scrollPanelImages[2], 0, 0, 19, 14, 1, i + 2, j + l, 0);
        g.drawImage(scrollPanelImages[2], 0, 0, 19, 14, 3, (i + 2) + k - 19, j + l, 0);
    }

    // Formats the value with '.' separating each group of three digits.
    public static String formatTime(long ms) {
        // Groups are peeled off three digits at a time, zero-padded so 5 becomes .005, and
        // prepended until the value drops below 1000. 1234567 yields .567, then .234, then 1,
        // giving 1.234.567; 0 gives 0 and 1005 gives 1.005.
        String result = "";
        // count is at least the number of groups for non-negative input, so the break ends the
        // loop. At -1000 or lower, count is zero or negative and the result is empty.
        long count = ms / 1000L + 1L;
        for (int i = 0; i < count; i++) {
            if (ms < 1000L) {
                result = ms + result;
                break;
            }
            long ms_remainder;
            if ((ms_remainder = ms % 1000L) == 0L)
                result = ".000" + result;
            else if (ms_remainder < 10L)
                result = ".00" + ms_remainder + result;
            else if (ms_remainder < 100L)
                result = ".0" + ms_remainder + result;
            else
                result = "." + ms_remainder + result;
            ms = ms / 1000L;
        }
        return result;
    }

    /**
     * Maps 0..7 to a TextStyle; any other value, including a negative one, falls back to
     * TextRenderer, the same as 0.
     */
    public static TextStyle getTextStyleC(int style) {
        switch(style) {
            case 0:
                return TextStyle.TextRenderer;
            case 1:
                return TextStyle.TextStyleP;
            case 2:
                return TextStyle.TextStyleQ;
            case 3:
                return TextStyle.TextStyleM;
            case 4:
                return TextStyle.TextStyleO;
            case 5:
                return TextStyle.TextStyleL;
            case 6:
                return TextStyle.TextStyleN;
            case 7:
                return TextStyle.IconRenderer;
        }
        return TextStyle.TextRenderer;
    }

    /**
     * Maps 0..8 to a TextStyle; other values fall back to TextStyleF, the same as 0.
     * drawOutlinedText, drawTextWithIcon and drawLargeText take their styles from here.
     */
    public static TextStyle getTextStyleD(int style) {
        switch(style) {
            case 0:
                return TextStyle.TextStyleF;
            case 1:
                return TextStyle.TextStyleG;
            case 2:
                return TextStyle.TextStyleE;
            case 3:
                return TextStyle.TextStyleA;
            case 4:
                return TextStyle.TextStyleB;
            case 5:
                return TextStyle.TextStyleD;
            case 6:
                return TextStyle.TextStyleH;
            case 7:
                return TextStyle.TextStyleC;
            case 8:
                return TextStyle.TextStyleI;
        }
        return TextStyle.TextStyleF;
    }

    /**
     * Draws the shadow first, 1 px right and down, then the main text over it; in the reverse
     * order the shadow would cover the text.
     */
    public static void drawShadowText(Graphics2 g, String text, int x, int y, int anchor) {
        TextStyle.TextStyleC.draw(g, text, x + 1, y + 1, anchor);
        TextStyle.TextStyleF.draw(g, text, x, y, anchor);
    }

    /**
     * Uses the same shadow as drawShadowText, with the front style chosen through getTextStyleD.
     */
    public static void drawTextWithIcon(Graphics2 g, String text, int x, int y, int anchor, byte style) {
        TextStyle.TextStyleC.draw(g, text, x + 1, y + 1, anchor);
        getTextStyleD(style).draw(g, text, x, y, anchor);
    }

    /**
     * Draws an IconRenderer shadow at +1,+1 under getTextStyleC(0), both with anchor 2.
     */
    public static void drawSmallText(Graphics2 g, String text, int x, int y, int anchor, byte style) {
        TextStyle.IconRenderer.draw(g, text, x + 1, y + 1, 2);
        getTextStyleC(0).draw(g, text, x, y, 2);
    }

    /**
     * Draws getTextStyleD(0) 1 px right and down as the back layer, then getTextStyleD(7) at x,y,
     * both with anchor 0.
     */
    public static void drawLargeText(Graphics2 g, String text, int x, int y, int anchor, byte style1, byte style2) {
        getTextStyleD(0).draw(g, text, x + 1, y + 1, 0);
        getTextStyleD(7).draw(g, text, x, y, 0);
    }

    /**
     * Four 1 px IconRenderer copies to the left, right, top and bottom form an outline, then the
     * chosen style is drawn over them. Unlike drawOutlinedText, this leaves the diagonals
     * uncovered.
     */
    public static void drawShadowTextSmall(Graphics2 g, String text, int x, int y, int anchor, int style) {
        TextStyle.IconRenderer.draw(g, text, x - 1, y, 2);
        TextStyle.IconRenderer.draw(g, text, x + 1, y, 2);
        TextStyle.IconRenderer.draw(g, text, x, y - 1, 2);
        TextStyle.IconRenderer.draw(g, text, x, y + 1, 2);
        getTextStyleC(style).draw(g, text, x, y, 2);
    }

    /**
     * Draws eight outline-style copies at every 1 px neighbour, diagonals included, then the main
     * style on top. That makes nine draw calls per string.
     */
    public static void drawOutlinedText(Graphics2 g, String text, int x, int y, int anchor, int style, int outlineStyle) {
        getTextStyleD(outlineStyle).draw(g, text, x - 1, y - 1, anchor);
        getTextStyleD(outlineStyle).draw(g, text, x - 1, y + 1, anchor);
        getTextStyleD(outlineStyle).draw(g, text, x + 1, y - 1, anchor);
        getTextStyleD(outlineStyle).draw(g, text, x + 1, y + 1, anchor);
        getTextStyleD(outlineStyle).draw(g, text, x - 1, y, anchor);
        getTextStyleD(outlineStyle).draw(g, text, x + 1, y, anchor);
        getTextStyleD(outlineStyle).draw(g, text, x, y - 1, anchor);
        getTextStyleD(outlineStyle).draw(g, text, x, y + 1, anchor);
        getTextStyleD(style).draw(g, text, x, y, anchor);
    }

    /**
     * When Item.loadIcon returns an icon with an item image, the icon is drawn 2 px left of the
     * text's left end and 5 px lower. The text is then shifted right by half the icon's cell width
     * plus 1, so a 16 px cell shifts it 9 px. Without an icon, the text is drawn at x with no
     * shift.
     */
    public static void drawItemLabel(Graphics2 g, short itemCode, String text, int x, int y, int i3, int i4, int i5) {
        PositionRef icon;
        int i2 = 0;
        if ((icon = Item.loadIcon(itemCode)) != null && icon.item != null) {
            int imgWidth = SpriteImage.getCellWidth(icon.item.image);
            int textWidth = TextStyle.TextStyleC.measureWidth(text);
            i2 = imgWidth / 2 + 1;
            g.drawImage(icon.item, x - textWidth / 2 - 2, y + 5, 3);
        }
        drawOutlinedText(g, text, x + i2, y, 2, 3, 5);
    }

    /**
     * Anchors the item at the spot drawSideButtons uses for side 1 (left), 2 (right) or 0
     * (centre), keeping its label; other sides leave it unchanged. Once anchored,
     * updateSideButtons lets the item handle its own input instead of using a tap zone. Returns
     * the same item so calls can be chained.
     */
    public static MenuItem placeWidget(MenuItem item, int side) {
        if (side == 1)
            item.setAnchorLabel(PirateWarCanvas.itemHeight - 3, Screen.screenBottom - MenuItem.defaultHeight / 2 + 2, null, item.label);
        else if (side == 2)
            item.setAnchorLabel(Screen.screenRight - PirateWarCanvas.itemHeight + 3, Screen.screenBottom - MenuItem.defaultHeight / 2 + 2, null, item.label);
        else if (side == 0)
            item.setAnchorLabel(Screen.screenCenter, Screen.screenBottom - MenuItem.defaultHeight / 2 + 2, null, item.label);
        return item;
    }

    public void drawRect(Graphics2 g, int i, int j, int k, int l) {
        g.setColor(-2458);
        g.fillRect(i, j, k, l);
    }

    /**
     * Resets layout sizes to 0 and images, sprites and color tables to null. Afterwards
     * drawBackPanel and drawInsetPanel take their flat fallbacks and drawFramePanel reloads its
     * tiles, but painters that read color tables need cinitclone called first.
     */
    public static void clears() {
        footerOffset = 0;
        panelHeight = 0;

        hudImage1 = null;
        hudImage2 = null;
        hudImage3 = null;
        hudImage4 = null;
        hudImage5 = null;
        hudImage6 = null;
        hudImage7 = null;
        hudImage8 = null;
        hudImage9 = null;
        hudImage10 = null;
        hudImage11 = null;
        hudImage12 = null;
        hudImage13 = null;
        hudImage14 = null;
        hudImage15 = null;
        hudImage16 = null;
        hudImage17 = null;
        hudImage18 = null;
        hudImage19 = null;
        hudImage20 = null;
        hudImage21 = null;
        hudImage22 = null;
        panelBackground = null;
        hudImage24 = null;
        hudImage25 = null;
        hudImage26 = null;
        hudImage27 = null;
        hudImage28 = null;
        hudImage29 = null;
        hudImage30 = null;
        hudImage31 = null;
        hudImage32 = null;
        hudImage33 = null;
        hudImage34 = null;
        hudImage35 = null;
        hudImage36 = null;
        hudImage37 = null;
        hudImage38 = null;
        hudImage39 = null;
        hudImage40 = null;
        hudImage41 = null;
        scrollBarImages = null;
        spareImages = null;
        panelFrameImages = null;
        scrollPanelImages = null;
        cardImages = null;
        dialogImages = null;
        bottomBarImages = null;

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

        shadeColorPairs = null;
        borderColorSets = null;
        frameColors = null;
        panelColors = null;
        colorOrder = null;
    }
    static {
        // Runs once at class load: it registers the class with Static, then fills the layout sizes
        // and color tables so the painters work without further setup.
        Static.regClass(52);

        cinitclone();
    }
    /**
     * Public so the values can be restored after clears; it rebuilds the layout sizes and color
     * tables but none of the images.
     */
    public static void cinitclone() {
        footerOffset = 130;
        panelHeight = 154;

        shadeColorPairs = new int[][] {
            {
                -479136, -2586584
            }, {
                -2582464, -4167672
            }, {
                -6058120, -8690870
            }, {
                -5271191, -9811158
            }, {
                -7967666, -9811158
            }, {
                -805042, -1933560
            }, {
                -10794443, -12045539
            }
        };
        borderColorSets = new int[][] {
            {
                -10598349, -12306904, -7900837, -9346480, -330796
            }, {
                -7312567, -10203849, -3887989, -5466503, -330796
            }, {
                -6458293, -9744329, -3032423, -4545404, -330796
            }
        };
        frameColors = (new int[] {
            -2701394, -6517641, -9411756, -7832985, -11844807, -3625596
        });
        panelColors = (new int[] {
            -12052464, -477112, -6778760, -2043720, -2573687
        });
        // Slot 5 is never assigned and keeps the default 0, so the finished order is 6, 3, 5, 1,
        // 4, 0, 2.
        int[] _tmp = new int[7];
        _tmp[0] = 6;
        _tmp[1] = 3;
        _tmp[2] = 5;
        _tmp[3] = 1;
        _tmp[4] = 4;
        _tmp[6] = 2;
        colorOrder = _tmp;
    }
}
