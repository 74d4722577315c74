/*
 * A dialog that draws one numbered cell for each entry of items; the entry's value picks the label
 * colour. init sizes the grid with up to five 30-pixel columns and a width of at least 120,
 * centres it, and adds scrolling when the rows are taller than 140 pixels. The inherited spacing
 * field holds the selected index. Action groups move it, pressing a cell selects it, and releasing
 * over a cell or pressing key 5 activates scrollBar, the button with id 0. In onMouseDown, button
 * 0 sends the selection in a request that depends on mode. Both button ids close all dialogs.
 */
package game2;

import com.dorverio.onepiece4.GameConfig;
import com.dorverio.onepiece4.Graphics2;
import game2.com.dorverio.onepiece.Util;

public final class InventoryGrid extends Dialog {

    /**
     * One byte per cell: values 1, 2 and 3 give label colours 3, 6 and 2, and any other value
     * gives colour 1.
     */
    private byte[] items;
    private int columns = 0;
    private int cellHeight;
    private int iconSize;
    private int viewHeight;
    private Button scrollBar;
    /**
     * Set from init's kind. Kind 1 switches the title, and onMouseDown uses mode to choose the
     * request sent for button 0.
     */
    private byte mode = 0;
    /**
     * Number of onShow calls left before a pointer-selected cell is deselected; a press sets it to
     * 10.
     */
    private int hoverTimer = 0;

    public void init(byte[] items, byte kind) {
        this.items = items;
        this.mode = kind;
        this.title = Strings.defaultTitle;
        if (kind == 1) {
            this.title = Strings.alternateTitle;
        }
        this.font = Util.defaultFont;
        reset();
        this.currentWidth = 5;
        this.rowHeight = 30;
        this.cellHeight = this.rowHeight;
        this.iconSize = 24;
        this.viewHeight = 120;
        this.columns = 5;
        // With fewer than five items, the column count equals the item count. An empty array keeps
        // 5 columns, so the divisions below never divide by zero.
        if (this.columns > items.length && items.length > 0) {
            this.columns = items.length;
        }
        // This ScrollArea takes the origin and size from before this call; it is replaced below
        // when the grid needs to scroll.
        this.scroll = new ScrollArea(this.originX, this.originY, this.gridWidth,
                this.gridHeight, 0, 0, 0, true);
        // Example: 3 items give 3 columns of 30 pixels, 90 wide, which is raised to 120.
        this.gridWidth = this.columns * this.rowHeight;
        if (this.gridWidth < 120) {
            this.gridWidth = 120;
        }
        // viewHeight is the width of the title bar drawn in update; at the 120-pixel minimum width
        // it is cut from 120 to 100.
        if (this.viewHeight > this.gridWidth - 20) {
            this.viewHeight = this.gridWidth - 20;
        }
        this.maxWidth = this.gridWidth;
        this.originX = GameConfig.centerX - this.gridWidth / 2;
        // The row count is the ceiling of items.length / columns. Example: 12 items in 5 columns
        // give 11/5 + 1 = 3 rows, 90 pixels high.
        this.gridHeight = ((items.length - 1) / this.columns + 1) * this.cellHeight;
        this.scrollBar = new Button(Strings.confirmLabel, 0, this);
        this.okButton = new Button(Strings.closeLabel, 1, this);
        // Taller grids are clipped to 140 pixels, and the hidden part becomes the scroll range.
        // Example: 8 rows are 240 high, leaving 100 pixels to scroll.
        if (this.gridHeight > 140) {
            int fullHeight = this.gridHeight;
            this.gridHeight = 140;
            this.originY = GameConfig.centerY - this.gridHeight / 2 - 5;
            this.scroll = new ScrollArea(this.originX, this.originY, this.gridWidth,
                    140, 0, 0, fullHeight - 140, true);
        } else {
            this.originY = GameConfig.centerY - this.gridHeight / 2 - 5;
        }
        // Without pointer input the two buttons map to the soft keys. With pointer input the close
        // button sits beside the title bar, and the starting selection is 0 or -1 (none),
        // depending on canShowMenu.
        if (!GameCanvas.hasPointerEvents) {
            this.rightButton = this.okButton;
            this.leftButton = this.scrollBar;
        } else {
            if (GameCanvas.canShowMenu()) {
                this.spacing = 0;
            } else {
                this.spacing = -1;
            }
            this.okButton.layout(this.originX + this.maxWidth / 2 + this.viewHeight / 2,
                    this.originY - 20 + 8, BasePanel.fontLarge, "");
        }
        this.lowerRightButton = this.okButton;
        this.lowerLeftButton = this.scrollBar;
        // Discards any pending tap before the first handleClick runs.
        GameCanvas.tapped = false;
    }

    /**
     * Button 0 sends only when spacing is a valid index, but closes all dialogs either way. In
     * mode 1 the request carries the main screen's id, or -1 when another screen is showing.
     */
    public void onMouseDown(int button, int value) {
        switch (button) {
            case 0:
                if (this.spacing >= 0 && this.spacing < this.items.length) {
                    if (this.mode == 0) {
                        ServerPacketSender.getInstance().sendShowDialog((byte) 0, (byte) this.spacing);
                    } else if (this.mode == 1) {
                        byte selected = -1;
                        if (GameCanvas.screen == GameCanvas.mainScreen) {
                            selected = (byte) GameCanvas.mainScreen.id;
                        }
                        ServerPacketSender.getInstance().
                                sendSubActionTarget((byte) 1, selected, (short) this.spacing);
                    }
                }
                GameCanvas.closeAll();
                break;
            case 1:
                GameCanvas.closeAll();
                break;
        }
        super.onMouseDown(button, value);
    }

    public void update(Graphics2 g) {
        GameCanvas.clipToScreen(g);
        int top = this.originY + 4;
        int left = this.originX + 4;
        PanelRenderer.drawFrame(g, this.originX - 5, this.originY - 32,
                this.maxWidth + 10, this.gridHeight + 44);
        g.setColor(-805042);
        g.fillRoundRect(this.originX + this.maxWidth / 2 - this.viewHeight / 2,
                this.originY - 20, this.viewHeight, 16, 4, 4);
        PanelRenderer.drawLabelText(g, this.title, this.originX + this.maxWidth / 2, this.originY - 18, 2, 6, 5);
        g.setClip(GameConfig.centerX - this.maxWidth / 2, this.originY, this.maxWidth, this.gridHeight);
        // Moves the drawing up by the scroll offset; the clip set above hides rows that fall
        // outside the visible area.
        g.translate(0, -this.scroll.target);
        for (int idx = 0; idx < this.items.length; idx++) {
            // Index idx sits at column idx % columns and row idx / columns. Example: idx 7 with 5
            // columns is column 2, row 1. The selected cell is drawn with style 1.
            PanelRenderer.drawSlot(g,
                    left + idx % this.columns * this.rowHeight,
                    top + idx / this.columns * this.cellHeight,
                    this.iconSize, this.iconSize, this.spacing == idx ? 1 : 0);
            int colorIndex = 1;
            if (this.items[idx] == 1) {
                colorIndex = 3;
            } else if (this.items[idx] == 2) {
                colorIndex = 6;
            } else if (this.items[idx] == 3) {
                colorIndex = 2;
            }
            // Labels count from 1, not from 0.
            PanelRenderer.drawLabelText(g, new StringBuffer().append(idx + 1).toString(),
                    left + idx % this.columns * this.rowHeight + this.iconSize / 2,
                    top + idx / this.columns * this.cellHeight + GameCanvas.lineHeight / 2, 2, colorIndex, 7);
        }
        GameCanvas.clipToScreen(g);
        super.drawContent(g);
        if (GameCanvas.hasPointerEvents) {
            this.okButton.update(g, this.okButton.anchorX, this.okButton.anchorY);
        }
    }

    /**
     * Counts hoverTimer down once per call. On pointer devices, reaching zero clears the
     * selection, so a pressed cell stays highlighted for 10 calls unless it is released or dragged
     * first.
     */
    public void onShow() {
        this.scroll.settle();
        this.handleKeyButtons();
        this.handleClick();
        if (this.hoverTimer > 0) {
            this.hoverTimer--;
            if (GameCanvas.hasPointerEvents && this.hoverTimer == 0) {
                this.spacing = -1;
            }
        }
    }

    /**
     * Groups 2 and 0 move by one cell, and groups 3 and 1 move by a full row of columns. Only the
     * first held group in this order is handled per call, and it is then released.
     */
    public void handleKeyButtons() {
        int moved = 0;
        if (GameCanvas.isActionGroupHeld(2)) {
            this.spacing++;
            GameCanvas.releaseActionGroup(2);
            moved = 1;
        } else if (GameCanvas.isActionGroupHeld(0)) {
            this.spacing--;
            GameCanvas.releaseActionGroup(0);
            moved = 1;
        } else if (GameCanvas.isActionGroupHeld(3)) {
            this.spacing += this.columns;
            GameCanvas.releaseActionGroup(3);
            moved = 1;
        } else if (GameCanvas.isActionGroupHeld(1)) {
            this.spacing -= this.columns;
            GameCanvas.releaseActionGroup(1);
            moved = 1;
        } else if (GameCanvas.keyDown[5]) {
            this.scrollBar.activate();
            GameCanvas.clearKey(5);
        }
        if (moved != 0) {
            // The clamped selection scrolls the view so its row sits about half the visible height
            // from the top. Example: index 12 with 5 columns is row 2, so the target is 60 - 70 =
            // -10.
            this.spacing = PanelRenderer.clampIndex(this.spacing, this.items.length - 1, true);
            this.scroll.setPos(this.spacing / this.columns * this.cellHeight - this.gridHeight / 2);
        }
        super.handleKeyButtons();
    }

    /**
     * The hit index is the column from the x offset plus the row from the scrolled y offset times
     * columns. Example: a pointer 65 pixels right of and 40 below the origin, with scroll 0 and 5
     * columns, gives 65/30 = 2 plus 40/30 = 1 row × 5, so index 7.
     */
    public void handleClick() {
        this.okButton.handleInput();
        int hit;
        if (GameCanvas.pointerDown && GameCanvas.isPointInRect(this.originX, this.originY,
                this.gridWidth, this.gridHeight)) {
            hit = (GameCanvas.pointerX - this.originX) / this.rowHeight
                    + (GameCanvas.pointerY - this.originY + this.scroll.target) / this.cellHeight * this.columns;
            if (hit >= 0 && hit < this.items.length) {
                this.spacing = hit;
                this.hoverTimer = 10;
            }
        }
        // A drag cancels the selection, so scrolling is not taken as picking a cell.
        if (GameCanvas.dragging) {
            this.hoverTimer = 0;
            this.spacing = -1;
        }
        // Releasing over a valid cell confirms it through scrollBar. The tap flag is cleared even
        // when the release misses every cell.
        if (GameCanvas.wasReleasedIn(this.originX, this.originY, this.gridWidth, this.gridHeight)) {
            hit = (GameCanvas.pointerX - this.originX) / this.rowHeight
                    + (GameCanvas.pointerY - this.originY + this.scroll.target) / this.cellHeight * this.columns;
            if (hit >= 0 && hit < this.items.length) {
                this.scrollBar.activate();
            }
            GameCanvas.tapped = false;
        }
        this.scroll.trackX();
        super.handleClick();
    }
}
