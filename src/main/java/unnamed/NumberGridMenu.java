/*
 * A popup grid of numbered cells, one per byte in cellValues, where each value picks the text
 * style of the cell's 1-based label. init must run before the popup is shown. It sizes and centres
 * the grid, adds a scrolling range when the grid is taller than 140 pixels, and wires the select
 * and back items. Keys move the selection by one cell or one row, and a tap activates the select
 * item. The select action sends the chosen index to the server in a form set by mode and then
 * clears the screens; the back action clears them without sending.
 */
package unnamed;

import com.dorverio.onepiece.Graphics2;
import com.dorverio.onepiece.Screen;
import com.dorverio.onepiece.TextStyle;

public final class NumberGridMenu extends Popup
{
    private byte[] cellValues;
    private int columns;
    private int rowHeight9;
    private int cellSize;
    private int maxScrollHeight;
    /**
     * The select item, with action 0; key 5 and taps on a cell activate it.
     */
    private MenuItem slider;
    /**
     * 0 or 1; it picks the title and the message sent on selection.
     */
    private byte mode;
    /**
     * Ticks left before a touch highlight is cleared on pointer devices.
     */
    private int highlightTimer;

    public NumberGridMenu() {
        this.columns = 0;
        this.mode = 0;
        this.highlightTimer = 0;
    }

    public final void init(final byte[] cellValues, final byte mode) {
        this.cellValues = cellValues;
        this.mode = mode;
        this.titleText = Strings.gridTitle;
        if (mode == 1) {
            this.titleText = Strings.altGridTitle;
        }
        this.textFont = TextStyle.IconRenderer;
        this.clearState();
        // Cells sit on a 30-pixel pitch in both directions and are drawn as 24-pixel tiles, at
        // most five columns wide.
        this.currentWidth = 5;
        this.rowHeight = 30;
        this.rowHeight9 = 30;
        this.cellSize = 24;
        this.maxScrollHeight = 120;
        this.columns = 5;
        // Fewer than five cells shrink the column count. An empty array keeps five columns and
        // still gets one 30-pixel row.
        if (this.columns > cellValues.length && cellValues.length > 0) {
            this.columns = cellValues.length;
        }
        // A non-scrolling scroller built from the previous geometry; it is replaced below only
        // when the grid is taller than 140 pixels.
        this.scroller = new Scroller(this.x, this.y, this.gridWidth, this.height, 0, 0, 0, true);
        this.gridWidth = this.columns * this.rowHeight;
        // Width is columns times 30 but at least 120, e.g. 3 cells give 90, which is raised to
        // 120. The title bar is kept at least 20 pixels narrower than that.
        if (this.gridWidth < 120) {
            this.gridWidth = 120;
        }
        if (this.maxScrollHeight > this.gridWidth - 20) {
            this.maxScrollHeight = this.gridWidth - 20;
        }
        this.width = this.gridWidth;
        this.x = Screen.centerX - this.gridWidth / 2;
        // Rows are rounded up, so 12 cells in 5 columns make 3 rows, 90 pixels high.
        this.height = ((cellValues.length - 1) / this.columns + 1) * this.rowHeight9;
        this.slider = new MenuItem(Strings.selectLabel, 0, this);
        this.okButton = new MenuItem(Strings.backLabel, 1, this);
        // Taller grids show 140 pixels and scroll the rest, e.g. 27 cells make 6 rows of 180
        // pixels with 40 pixels of scroll.
        if (this.height > 140) {
            final int fullHeight = this.height;
            this.height = 140;
            this.y = Screen.centerY - this.height / 2 - 5;
            this.scroller = new Scroller(this.x, this.y, this.gridWidth, 140, 0, 0, fullHeight - 140, true);
        }
        else {
            this.y = Screen.centerY - this.height / 2 - 5;
        }
        if (!PirateWarCanvas.hasPointerEvents) {
            this.rightButton = this.okButton;
            this.leftButton = this.slider;
        }
        else {
            // With touch control the first cell starts selected; otherwise nothing is highlighted
            // until the pointer touches a cell.
            if (PirateWarCanvas.isTouchControlEnabled()) {
                this.selectedIndex = 0;
            }
            else {
                this.selectedIndex = -1;
            }
            this.okButton.setAnchorLabel(this.x + this.width / 2 + this.maxScrollHeight / 2, this.y - 20 + 8, MenuPanel.headerFont, "");
        }
        this.lowerButton = this.okButton;
        this.mainButton = this.slider;
        PirateWarCanvas.touchTapped = false;
    }

    public final void handleAction(final int n, final int n2) {
        switch (n) {
            case 0: {
                // Action 0 comes from the select item. An index outside the grid sends nothing but
                // still clears the screens.
                if (this.selectedIndex >= 0 && this.selectedIndex < this.cellValues.length) {
                    if (this.mode == 0) {
                        GamePacketSender.getInstance().sendBoolFlag((byte)0, (byte)this.selectedIndex);
                    }
                    else if (this.mode == 1) {
                        byte b = -1;
                        // Mode 1 also sends the world menu's selection, or -1 when the world menu
                        // is not the current screen.
                        if (PirateWarCanvas.currentScreen == PirateWarCanvas.worldMenu) {
                            b = (byte)PirateWarCanvas.worldMenu.selection;
                        }
                        GamePacketSender.getInstance().sendByteByteShort((byte)1, b, (short)this.selectedIndex);
                    }
                }
                PirateWarCanvas.clearScreens();
                break;
            }
            case 1: {
                PirateWarCanvas.clearScreens();
                break;
            }
            default: {
                break;
            }
        }
        super.handleAction(n, n2);
    }

    public final void render(final Graphics2 graphics2) {
        PirateWarCanvas.centerCanvasView(graphics2);
        final int n = this.y + 4;
        final int n2 = this.x + 4;
        GameHud.drawScrollPanel(graphics2, this.x - 5, this.y - 32, this.width + 10, this.height + 44);
        graphics2.setColor(-805042);
        // The filled rounded bar behind the title is maxScrollHeight wide and centred above the
        // grid.
        graphics2.fillRoundRect(this.x + this.width / 2 - this.maxScrollHeight / 2, this.y - 20, this.maxScrollHeight, 16, 4, 4);
        GameHud.drawOutlinedText(graphics2, this.titleText, this.x + this.width / 2, this.y - 18, 2, 6, 5);
        graphics2.setClip(Screen.centerX - this.width / 2, this.y, this.width, this.height);
        // Cells are placed in unscrolled coordinates and shifted up by the scroll target inside
        // the clip.
        graphics2.translate(0, -this.scroller.target);
        for (int i = 0; i < this.cellValues.length; ++i) {
            GameHud.drawTieredPanel(graphics2, n2 + i % this.columns * this.rowHeight, n + i / this.columns * this.rowHeight9, this.cellSize, this.cellSize, (this.selectedIndex == i) ? 1 : 0);
            // Style 1 is the default, and cell values 1, 2 and 3 map to styles 3, 6 and 2.
            int n3 = 1;
            if (this.cellValues[i] == 1) {
                n3 = 3;
            }
            else if (this.cellValues[i] == 2) {
                n3 = 6;
            }
            else if (this.cellValues[i] == 3) {
                n3 = 2;
            }
            GameHud.drawOutlinedText(graphics2, new StringBuffer().append(i + 1).toString(), n2 + i % this.columns * this.rowHeight + this.cellSize / 2, n + i / this.columns * this.rowHeight9 + PirateWarCanvas.lineHeight / 2, 2, n3, 7);
        }
        PirateWarCanvas.centerCanvasView(graphics2);
        this.drawButtons(graphics2);
        if (PirateWarCanvas.hasPointerEvents) {
            this.okButton.render(graphics2, this.okButton.anchorX, this.okButton.anchorY);
        }
    }

    public final void tick() {
        this.scroller.animate();
        this.updateButtons();
        this.updateItems();
        // Counts down a touch highlight; on pointer devices the selection clears when the count
        // reaches zero.
        if (this.highlightTimer > 0) {
            --this.highlightTimer;
            if (PirateWarCanvas.hasPointerEvents && this.highlightTimer == 0) {
                this.selectedIndex = -1;
            }
        }
    }

    public final void updateButtons() {
        boolean b = false;
        if (PirateWarCanvas.isSkillSlotHeld(2)) {
            this.selectedIndex++;
            PirateWarCanvas.releaseSkillSlot(2);
            b = true;
        }
        else if (PirateWarCanvas.isSkillSlotHeld(0)) {
            this.selectedIndex--;
            PirateWarCanvas.releaseSkillSlot(0);
            b = true;
        }
        else if (PirateWarCanvas.isSkillSlotHeld(3)) {
            // Slots 3 and 1 move a whole row by adding or subtracting the column count.
            this.selectedIndex += this.columns;
            PirateWarCanvas.releaseSkillSlot(3);
            b = true;
        }
        else if (PirateWarCanvas.isSkillSlotHeld(1)) {
            this.selectedIndex -= this.columns;
            PirateWarCanvas.releaseSkillSlot(1);
            b = true;
        }
        else if (PirateWarCanvas.keyHeld[5]) {
            this.slider.activate();
            PirateWarCanvas.clearKeyHeldOne(5);
        }
        if (b) {
            // After wrapping, the scroller centres the selected row, e.g. index 12 with 5 columns
            // is row 2 at 60 pixels, minus half the view height.
            this.selectedIndex = GameHud.wrapIndex(this.selectedIndex, this.cellValues.length - 1, true);
            this.scroller.setPosition(this.selectedIndex / this.columns * this.rowHeight9 - this.height / 2);
        }
        super.updateButtons();
    }

    public final void updateItems() {
        this.okButton.update();
        if (PirateWarCanvas.touchDown && PirateWarCanvas.isPointIn(this.x, this.y, this.gridWidth, this.height)) {
            final int n;
            // Maps the pointer to a cell: the x offset over 30 gives the column, and the scrolled
            // y offset over 30, times columns, gives the row start. For example, offsets 65 and 40
            // with 5 columns give 2 + 5 = 7.
            if ((n = (PirateWarCanvas.pointerX - this.x) / this.rowHeight + (PirateWarCanvas.pointerY - this.y + this.scroller.target) / this.rowHeight9 * this.columns) >= 0 && n < this.cellValues.length) {
                this.selectedIndex = n;
                this.highlightTimer = 10;
            }
        }
        // Dragging cancels any touch highlight, so a scroll does not leave a cell selected.
        if (PirateWarCanvas.touchDragging) {
            this.highlightTimer = 0;
            this.selectedIndex = -1;
        }
        // A tap on a valid cell activates select with the selectedIndex that the press set. The
        // tap is consumed even when it misses every cell.
        if (PirateWarCanvas.isTappedIn(this.x, this.y, this.gridWidth, this.height)) {
            final int n2;
            if ((n2 = (PirateWarCanvas.pointerX - this.x) / this.rowHeight + (PirateWarCanvas.pointerY - this.y + this.scroller.target) / this.rowHeight9 * this.columns) >= 0 && n2 < this.cellValues.length) {
                this.slider.activate();
            }
            PirateWarCanvas.touchTapped = false;
        }
        this.scroller.stepX();
        super.updateItems();
    }
}
