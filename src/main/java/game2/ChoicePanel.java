/*
 * Shows a three-row picker in which each row offers a few icon cells and keeps one chosen column
 * per row in the static selectedIndex8, so choices outlive the panel. onOpen sizes and centres the
 * panel and adds one button. update draws the title, the row labels, the cell icons and a marker
 * on each chosen cell. handleClick and handleKeyButtons change the choices, and handleClick
 * rebuilds update's geometry so a tap lands on the cell drawn there. Pressing the button (action
 * 6) sets closing, after which onShow shrinks the panel instead of reading input.
 */
package game2;

import com.dorverio.onepiece4.GameConfig;
import com.dorverio.onepiece4.Graphics2;
import com.dorverio.onepiece4.ObjectList;
import com.dorverio.onepiece4.SpriteImage;
import game2.com.dorverio.onepiece.TextUtil;

public final class ChoicePanel extends Dialog {

    static {
        Static.regClass(61);
        cinitclone();
    }

    /**
     * For each row, the frame index drawn in each cell; a row's length is its column count, which
     * onOpen sets to 4, 4 and 2.
     */
    private int[][] options;
    /**
     * Chosen column for each of the three rows; static, so the values persist across openings
     * until clears() drops the array.
     */
    public static int[] selectedIndex8;
    /**
     * Vertical step between rows in pixels (28); the inherited rowHeight is used as the horizontal
     * step between cells.
     */
    private int rowHeight7;

    public final void onMouseDown(int code, int index) {
        switch (code) {
            // Action 6 is the button added in onOpen: it re-enables the player, marks the panel
            // closing so onShow shrinks it, and reloads rewards.
            case 6:
                Player.enabledB = true;
                closing = true;
                Rewards.reload();
            default:
        }
    }

    public final void onOpen() {
        options = new int[][]{{0, 0, 0, 1}, {0, 0, 0, 1}, {0, 1}};
        font = TextUtil.font;
        reset();
        items = new ObjectList();
        Actor button = new Actor(Strings.graphicsLabel, 6, this);
        items.add(button);
        lowerLeftButton = button;
        panelWidth = GameConfig.screenWidth;
        // Width is clamped to 190..210 whatever the screen: a 176-pixel screen gives 190, a
        // 240-pixel screen gives 210.
        if (panelWidth > 210) {
            panelWidth = 210;
        }

        if (panelWidth < 190) {
            panelWidth = 190;
        }

        contentWidth = panelWidth;
        barWidth = 5;
        rowHeight7 = 28;
        rowHeight = 26;
        // Cells are placed 20 pixels apart instead of 26 on any panel narrower than the 210
        // maximum, so the cell strip fits.
        if (panelWidth < 210) {
            rowHeight = 20;
        }

        panelHeight = 160;
        panelX = GameConfig.screenCenterX - panelWidth / 2;
        // Centred vertically, then raised 5 pixels; with a height of 160 this gives panelY =
        // centerY - 85.
        panelY = GameConfig.screenCenterY - panelHeight / 2 - 5;
        // Pointer devices get a 28-pixel margin on each side of the row highlight.
        if (GameCanvas.hasPointerEvents) {
            highlightPad = 28;
        }

        layoutItems(-2, false);
    }

    public final void update(Graphics2 g) {
        GameCanvas.clipToScreen(g);
        int panelTop = panelY;
        int textX0 = panelX + 15;
        // The frame is drawn only barWidth wide (5 at first) and the clip limits everything after
        // it to that width, so content appears only as the panel grows.
        PanelRenderer.drawFrame(g, GameConfig.screenCenterX - barWidth / 2, panelTop, barWidth, panelHeight);
        g.setClip(GameConfig.screenCenterX - barWidth / 2, 0, barWidth, GameConfig.screenHeight);
        // Layout walks down from panelY: title strip at +12, title text at +15, first row at +43,
        // then one rowHeight7 per row; handleClick rebuilds the same offsets.
        panelTop += 12;
        g.setColor(-805042);
        g.fillRoundRect(panelX + 10, panelTop, panelWidth - 20, 16, 4, 4);
        panelTop += 3;
        PanelRenderer.drawTitle(g, Strings.choiceTitle, panelX + panelWidth / 2, panelTop, 2, 6, 5);
        panelTop += rowHeight7;
        int cellX;
        if (GameCanvas.canShowMenu()) {
            // The highlight covers the focused row (spacing) and starts a quarter row plus one
            // pixel above that row's line; spacing 1 puts its top at panelY + 43 - 8 + 28.
            cellX = panelTop - rowHeight7 / 4 - 1;
            int highlightWidth = panelWidth - 36;
            Graphics2 g2 = g;
            g2.setColor(-2458);
            g2.fillRect(textX0 + 3 - this.highlightPad, cellX + this.spacing * this.rowHeight7, 
                        highlightWidth + (this.highlightPad << 1), this.rowHeight7);
        }

        for (int row = 0; row < options.length; ++row) {
            // Cells start 85 pixels right of panelX, and the row label is drawn 14 pixels left of
            // the first cell.
            cellX = textX0 + 70;
            TextUtil.labels.draw(g, Strings.rowLabels[row], cellX - 14, panelTop, 1);

            for (int col = 0; col < options[row].length; ++col) {
                // The marker and the icon share the point 6 pixels below the row line, which
                // handleClick uses as the centre of each hit box.
                if (col == selectedIndex8[row]) {
                    g.drawImage(PanelRenderer.selectedMarker, cellX, panelTop + 6, 3);
                }

                // The icon sheet is created on the first pass, and icons are drawn from the
                // following frame on.
                if (pointerAnim == null) {
                    pointerAnim = new SpriteSheet(SpriteImage.loadScaled("/interface/automphp.png"), 20, 20);
                } else {
                    pointerAnim.draw(options[row][col], cellX, panelTop + 6, 0, 3, g);
                }

                cellX += rowHeight;
            }

            panelTop += rowHeight7;
        }

        drawHint(g);
        if (items != null) {
            for (int i = 0; i < items.size(); ++i) {
                Actor button;
                (button = (Actor)items.get(i)).update(g, button.anchorX, button.anchorY);
            }

        }
    }

    public final void onShow() {
        tickHint();
        if (closing) {
            shrink();
        } else {
            grow();
            if (GameCanvas.canShowMenu()) {
                handleKeyButtons();
            }

            handleClick();
        }
    }

    public final void handleKeyButtons() {
        // Groups 1 and 3 move the focused row within 0..2, and groups 0 and 2 move that row's
        // chosen column. Each group is released after use, so one press gives one step.
        if (GameCanvas.isActionGroupHeld(1)) {
            if (spacing > 0) {
                --spacing;
            }

            GameCanvas.releaseActionGroup(1);
        } else if (GameCanvas.isActionGroupHeld(3)) {
            if (spacing < 2) {
                ++spacing;
            }

            GameCanvas.releaseActionGroup(3);
        } else if (GameCanvas.isActionGroupHeld(0)) {
            changeSelection(-1);
            GameCanvas.releaseActionGroup(0);
        } else if (GameCanvas.isActionGroupHeld(2)) {
            changeSelection(1);
            GameCanvas.releaseActionGroup(2);
        } else if (GameCanvas.keyDown[5]) {
            GameCanvas.clearKey(5);
            if (items != null && selectedIndex < items.size()) {
                ((Actor)items.get(selectedIndex)).activate();
            }
        }

    }

    private void changeSelection(int delta) {
        // The column is clamped to the row's length: in row 2, which has two cells, a chosen 1
        // plus 1 gives 2 and is reset to 1, and 0 minus 1 is reset to 0.
        selectedIndex8[spacing] += delta;
        if (selectedIndex8[spacing] > options[spacing].length - 1) {
            selectedIndex8[spacing] = options[spacing].length - 1;
        }

        if (selectedIndex8[spacing] < 0) {
            selectedIndex8[spacing] = 0;
        }

        // The hint text follows the new choice, indexed by row and then by column.
        setHint(Strings.choiceHints[spacing][selectedIndex8[spacing]]);
    }

    public final void handleClick() {
        int panelTop = panelY;
        int textX0 = panelX + 15;
        panelTop += 15;
        // rowTop = panelY + 43, the same first-row line that update draws on.
        int rowTop = panelTop + rowHeight7;

        for (int row = 0; row < options.length; ++row) {
            int cellLeft = textX0 + 70;

            for (int col = 0; col < options[row].length; ++col) {
                // The hit box is one cell wide, centred on cellLeft, and one row high, centred on
                // rowTop + 6. With rowHeight 26, a cell spans cellLeft-13..cellLeft+13 and
                // rowTop-8..rowTop+20.
                if (GameCanvas.wasReleasedIn(cellLeft - rowHeight / 2, 
                                            rowTop + 6 - rowHeight7 / 2, 
                                            rowHeight, rowHeight7)) {
                    selectedIndex8[row] = col;
                    // A hit consumes the tap and returns before the base handler, so the same
                    // release cannot also press a button.
                    GameCanvas.tapped = false;
                    setHint(Strings.choiceHints[row][col]);
                    return;
                }

                cellLeft += rowHeight;
            }

            rowTop += rowHeight7;
        }

        // Releases outside every cell fall through to the base dialog handling.
        super.handleClick();
    }

    public static void clears() {
        selectedIndex8 = null;
    }

    public static void cinitclone() {
        selectedIndex8 = new int[3];
    }
}
