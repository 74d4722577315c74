/*
 * Shows a popup grid of numbered cells, up to five per row, with each label coloured by its
 * cellTypes value, and lets the player pick one by keys or touch. The inherited mode field holds
 * the selected cell index, with -1 meaning none. initGrid must run first because it sizes the
 * popup and builds the scroller and buttons. Each tick reset moves the scroller, handles keys in
 * useQuickSlot and touch in handleSlotTouch. Both confirm paths end in onPointerPress, which sends
 * the choice to the server and calls GameCanvas.clearPopups.
 */
package app.game;

import com.dorverio.onepiece3.Canvas2;
import com.dorverio.onepiece3.FontLoader;
import com.dorverio.onepiece3.Screen;

public final class GridPickerScreen extends PopupDialog {
    private byte[] cellTypes;
    private int columns = 0;
    /**
     * Vertical step between grid rows; rowHeight serves as the horizontal step between columns,
     * and both are 30 after initGrid.
     */
    private int rowHeight4;
    /**
     * Side of each cell box, 24 pixels, leaving a 6-pixel gap at the 30-pixel step.
     */
    private int cellSize;
    private int buttonWidth;
    private TextSprite confirmButton;
    /**
     * Taken from initGrid's mode argument: 0 sends the picked index alone, and 1 also sends an
     * entity id.
     */
    private byte mode4 = 0;
    /**
     * Ticks left before a touch selection is dropped on touch-only devices; each touch on a cell
     * sets it to 10.
     */
    private int resetTimer = 0;

    public final void initGrid(byte[] cellTypes, byte mode) {
        this.cellTypes = cellTypes;
        this.mode4 = mode;
        this.title = Strings.defaultTitle;
        if (mode == 1) {
            this.title = Strings.alternateTitle;
        }

        this.style = FontLoader.defaultFont;
        this.reset2();
        this.currentWidth = 5;
        this.rowHeight = 30;
        this.rowHeight4 = 30;
        this.cellSize = 32 - 8;
        this.buttonWidth = 120;
        this.columns = 5;
        // Fewer cells than five shrinks the row; an empty array keeps five columns so nothing
        // below divides by zero.
        if (this.columns > cellTypes.length && cellTypes.length > 0) {
            this.columns = cellTypes.length;
        }
        
        // This first scroller has a scroll range of 0 and is built from origin values left over
        // from before this call; it stays in use when the grid fits in 140 pixels.
        scroller = new CameraTracker(this.originX, this.originY, this.totalHeight, this.gridHeight, 0, 0, 0, true);
        // totalHeight serves as the popup width, since it becomes maxWidth and the touch-test
        // width: columns times 30, at least 120. With 3 cells it is 90, raised to 120, and
        // buttonWidth then drops from 120 to 100.
        this.totalHeight = this.columns * this.rowHeight;
        if (this.totalHeight < 120) {
            this.totalHeight = 120;
        }

        if (this.buttonWidth > this.totalHeight - 20) {
            this.buttonWidth = this.totalHeight - 20;
        }

        this.maxWidth = this.totalHeight;
        this.originX = Screen.centerX - (this.maxWidth >> 1);
        // Rows times 30, rounding up: 12 cells in 5 columns give 11/5+1 = 3 rows, 90 pixels. An
        // empty array still yields one row because -1/5 is 0 in Java.
        this.gridHeight = ((cellTypes.length - 1) / this.columns + 1) * this.rowHeight4;
        this.confirmButton = new TextSprite(Strings.confirmLabel, 0, this);
        this.mainButton = new TextSprite(Strings.closeLabel, 1, this);
        int fullHeight;
        // Taller grids are cut to 140 visible pixels and the rest scrolls: 26 cells make 6 rows,
        // 180 pixels, leaving 40 to scroll.
        if (this.gridHeight > 140) {
            fullHeight = this.gridHeight;
            this.gridHeight = 140;
            this.originY = Screen.centerY - (this.gridHeight >> 1) - 5;
            scroller = new CameraTracker(this.originX, this.originY, this.totalHeight, this.gridHeight, 0, 0, fullHeight - this.gridHeight, true);
        } else {
            this.originY = Screen.centerY - (this.gridHeight >> 1) - 5;
        }

        // Devices with keys use soft buttons. On touch-only devices the first cell starts selected
        // only when hasTouchSupport is true, and the close button sits mid-height on the title
        // bar, right of centre by half its width.
        if (!GameCanvas.touchOnly) {
            touchRightButton = mainButton;
            touchLeftButton = confirmButton;
        } else {
            if (GameCanvas.hasTouchSupport()) {
                this.mode = 0;
            } else {
                this.mode = -1;
            }

            fullHeight = 16 - 8;
            this.mainButton.setup(this.originX + (this.maxWidth >> 1) + (this.buttonWidth >> 1), this.originY - 20 + fullHeight, MenuPanel.primaryMenu, "");
        }

        this.rightButton = this.mainButton;
        this.leftButton = this.confirmButton;
        GameCanvas.pointerPending = false;
    }

    public final void onPointerPress(int buttonIndex, int param) {
        switch (buttonIndex) {
            case 0:
                // Index 0 is confirm: a packet goes out only for a valid selected cell, but the
                // popups close either way.
                if (this.mode >= 0 && this.mode < this.cellTypes.length) {
                    if (this.mode4 == 0) {
                        ServerPacketSender.getInstance().sendTwoBytesB((byte) 0, (byte) this.mode);
                    } else if (this.mode4 == 1) {
                        // -1 is sent unless the current screen is the selected entity, in which
                        // case its id is sent.
                        byte playerIndex = -1;
                        if (GameCanvas.currentScreen == GameCanvas.selectedEntity) {
                            playerIndex = (byte) GameCanvas.selectedEntity.id;
                        }

                        ServerPacketSender.getInstance().sendByteByteShort((byte) 1, playerIndex, (short) this.mode);
                    }
                }

                GameCanvas.clearPopups();
                break;
            case 1:
                GameCanvas.clearPopups();
                break;
        }

        super.onPointerPress(buttonIndex, param);
    }

    public final void updateAndDraw(Canvas2 canvas) {
        GameCanvas.drawOverlay(canvas);
        int offsetX = this.originX + 4;
        int offsetY = this.originY + 4;
        ItemBar.drawScrollBar(canvas, this.originX - 5, this.originY - 32, this.maxWidth + 10, this.gridHeight + 44);
        canvas.setColor(-805042);
        // Title bar centred above the grid, buttonWidth wide and 16 high.
        canvas.fillRoundRect(this.originX + (this.maxWidth >> 1) - (this.buttonWidth >> 1), this.originY - 20, this.buttonWidth, 16, 4, 4);
        ItemBar.drawOutlinedText(canvas, this.title, this.originX + (this.maxWidth >> 1), this.originY - 18, 2, 6, 5);
        canvas.setClip(Screen.centerX - (this.maxWidth >> 1), this.originY, this.maxWidth, this.gridHeight);
        // Shifting by the scroll position lets cells be drawn at their unscrolled places, while
        // the clip hides rows outside the visible window.
        canvas.translate(0, -scroller.currentPos);

        for (int i = 0; i < this.cellTypes.length; i++) {
            // Cell i sits at column i % columns and row i / columns: with 5 columns, cell 7 is
            // column 2, row 1, drawn at offsetX + 60, offsetY + 30. The selected cell gets tint 1.
            ItemBar.drawTintBox(canvas, offsetX + i % this.columns * this.rowHeight, offsetY + i / this.columns * this.rowHeight4, this.cellSize, this.cellSize, this.mode == i ? 1 : 0);
            // Types 1, 2 and 3 pick colours 3, 6 and 2, and any other type uses 1; the label is
            // the 1-based cell number.
            int color = 1;
            if (this.cellTypes[i] == 1) {
                color = 3;
            } else if (this.cellTypes[i] == 2) {
                color = 6;
            } else if (this.cellTypes[i] == 3) {
                color = 2;
            }

            ItemBar.drawOutlinedText(canvas, String.valueOf(i + 1), offsetX + i % this.columns * this.rowHeight + (this.cellSize >> 1), offsetY + i / this.columns * this.rowHeight4 + (GameCanvas.fontHeight >> 1), 2, color, 7);
        }
        GameCanvas.drawOverlay(canvas);
        this.drawBase(canvas);
        if (GameCanvas.touchOnly) {
            this.mainButton.render(canvas, this.mainButton.posX, this.mainButton.posY);
        }
    }

    public final void reset() {
        scroller.applyMomentum();
        this.useQuickSlot();
        this.handleSlotTouch();
        // Counts down one per tick; on touch-only devices reaching zero clears the selection, so a
        // touched cell stays highlighted for ten ticks.
        if (this.resetTimer > 0) {
            --this.resetTimer;
            if (GameCanvas.touchOnly && this.resetTimer == 0) {
                this.mode = -1;
            }
        }
    }

    public final void useQuickSlot() {
        boolean redirect = false;
        // Key pairs 2 and 0 step one cell, and 3 and 1 step a whole row; each pair is cleared so
        // one press moves once. Key 5 fires confirm.
        if (GameCanvas.isKeyPairPressed(2)) {
            ++this.mode;
            redirect = true;
            GameCanvas.clearKeyPair(2);
        } else if (GameCanvas.isKeyPairPressed(0)) {
            --this.mode;
            redirect = true;
            GameCanvas.clearKeyPair(0);
        } else if (GameCanvas.isKeyPairPressed(3)) {
            this.mode += this.columns;
            redirect = true;
            GameCanvas.clearKeyPair(3);
        } else if (GameCanvas.isKeyPairPressed(1)) {
            this.mode -= this.columns;
            redirect = true;
            GameCanvas.clearKeyPair(1);
        } else if (GameCanvas.keyStates[5]) {
            this.confirmButton.fire();
            GameCanvas.clearKeyState(5);
        }

        if (redirect) {
            // The index is kept within 0 to length - 1, then the scroller aims the selected row at
            // mid-window: index 12 in 5 columns is row 2, giving 60 - 70 = -10 for a 140-pixel
            // window.
            this.mode = ItemBar.clampOrWrap(this.mode, this.cellTypes.length - 1, true);
            scroller.setScrollPos(this.mode / this.columns * this.rowHeight4 - (this.gridHeight >> 1));
        }

        super.useQuickSlot();
    }

    public final void handleSlotTouch() {
        this.mainButton.handleInput();
        int cellIndex;
        if (GameCanvas.pointerDown && GameCanvas.isPointInRect(this.originX, this.originY, this.totalHeight, this.gridHeight)) {
            // The column is x over 30, plus the scrolled row over 30 times columns: a press 65
            // right and 35 below the origin with no scroll gives 2 + 1 * 5 = cell 7.
            cellIndex = (GameCanvas.pointerX - this.originX) / this.rowHeight + (GameCanvas.pointerY - this.originY + scroller.currentPos) / this.rowHeight4 * this.columns;
            if (cellIndex >= 0 && cellIndex < this.cellTypes.length) {
                this.mode = cellIndex;
                this.resetTimer = 10;
            }
        }

        // A cancelled pointer drops the selection at once.
        if (GameCanvas.pointerCancelled) {
            this.resetTimer = 0;
            this.mode = -1;
        }

        // Releasing over a valid cell confirms it; pointerPending is cleared for any release
        // inside the grid area.
        if (GameCanvas.isTouchReleasedInRect(this.originX, this.originY, this.totalHeight, this.gridHeight)) {
            cellIndex = (GameCanvas.pointerX - this.originX) / this.rowHeight + (GameCanvas.pointerY - this.originY + scroller.currentPos) / this.rowHeight4 * this.columns;
            if (cellIndex >= 0 && cellIndex < this.cellTypes.length) {
                this.confirmButton.fire();
            }

            GameCanvas.pointerPending = false;
        }
        scroller.updateHorizontal();
        super.handleSlotTouch();
    }
}
