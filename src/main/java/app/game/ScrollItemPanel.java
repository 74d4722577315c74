/*
 * Shows items7 as a horizontal strip of cells, each rowHeight px wide, scrolled sideways by the
 * inherited scroller, with mode as the selected index. Selecting a cell by key or tap calls
 * selectItem. selectItem stores the item and its option list from Item.buildDiff and places a
 * detail card under the cell, which updateAndDraw draws with MenuPanel.drawCard. Button id 3 sends
 * the selected item's itemId and kind and clears the popups. reset ticks the scroller, then
 * handles keys, then touch.
 */
package app.game;

import com.dorverio.onepiece3.Canvas2;
import com.dorverio.onepiece3.ObjectList;
import com.dorverio.onepiece3.Screen;

public final class ScrollItemPanel extends PopupDialog {
    ObjectList items7;

    private Item selectedItem;

    private ObjectList selectedOptions;

    private int popupY;
    private int popupWidth;
    private int popupHeight;

    /**
     * Screen position of the detail card. Its size defaults to 100 × 40 and is replaced by the
     * item's lineWidth and height.
     */
    private int popupX;

    public ScrollItemPanel() {
        this.popupWidth = 100;
        this.popupHeight = 40;
    }

    public final void onPointerPress(int x, int y) {
        switch (x) {
            // Any other id goes to the superclass handler.
            case 3:
                Item item = (Item) this.items7.get(this.mode);
                if (item != null) {
                    ServerPacketSender.getInstance().sendShortByteC(item.itemId, item.kind);
                    GameCanvas.clearPopups();
                }
                break;
            default:
                super.onPointerPress(x, y);
                break;
        }
    }

    public final void updateAndDraw(Canvas2 canvas) {
        GameCanvas.resetGraphics(canvas);
        ItemBar.drawSlotBox(canvas, this.panelX - 2, this.panelY - 2, this.panelWidth + 2, this.panelHeight + 2, (byte) 1, 2);
        canvas.setClip(this.panelX, this.panelY, this.panelWidth, this.panelHeight);
        canvas.translate(-this.scroller.offset, 0);

        int start;
        int end;
        int i;
        // Only cells near the visible window are drawn. With offset 100, rowHeight 25 and
        // panelWidth 150, start is 3 and end is 11, so cells 3 to 10 are drawn: one more on each
        // side than fully fits.
        for (start = (i = this.scroller.offset / this.rowHeight - 1), end = start + this.panelWidth / this.rowHeight + 2, i = start; i < end; ++i) {
            if (i >= 0 && i < this.items7.size()) {
                Item item;
                (item = (Item) this.items7.get(i)).drawIcon(canvas, this.panelX + this.rowHeight / 2 + i * this.rowHeight, this.panelY + this.panelHeight / 2, this.rowHeight - 3);
                item.drawWithCount(canvas, this.panelX + this.rowHeight / 2 + i * this.rowHeight, this.panelY + this.panelHeight / 2, this.rowHeight - 2, 1);
                item.drawOverlays(canvas, this.panelX + this.rowHeight / 2 + i * this.rowHeight, this.panelY + this.panelHeight / 2, this.rowHeight - 2, 1);
                ItemBar.drawGrayBox(canvas, this.panelX + 1 + i * this.rowHeight, this.panelY + 1 + this.panelHeight / 2 - this.rowHeight / 2, this.rowHeight - 3, this.rowHeight - 3);
                // The selected cell gets two nested outlines.
                if (i == this.mode) {
                    canvas.setColor(-1);
                    canvas.drawRect(this.panelX + i * this.rowHeight + 1, this.panelY + this.panelHeight / 2 - this.rowHeight / 2 + 1, this.rowHeight - 4, this.rowHeight - 4);
                    canvas.drawRect(this.panelX + i * this.rowHeight, this.panelY + this.panelHeight / 2 - this.rowHeight / 2, this.rowHeight - 2, this.rowHeight - 2);
                }
            }
        }

        GameCanvas.resetGraphics(canvas);
        if (this.selectedItem != null) {
            MenuPanel.drawCard(canvas, this.selectedItem, this.selectedOptions, (byte) 0, this.popupX, this.popupY, this.popupWidth, this.popupHeight, false);
        }

        // Soft keys are drawn only while the virtual pad is hidden.
        if (!GameCanvas.virtualPad.shown) {
            drawSoftKeys(canvas);
        }

        if (this.items5 != null) {
            for (i = 0; i < this.items5.size(); ++i) {
                TextSprite b;
                (b = (TextSprite) this.items5.get(i)).render(canvas, b.posX, b.posY);
            }
        }
    }

    public final void reset() {
        if (this.scroller != null) {
            this.scroller.tick();
        }

        useQuickSlot();
        handleSlotTouch();
    }

    public final void useQuickSlot() {
        boolean changed = false;

        if (GameCanvas.isKeyPairPressed(0)) {
            this.mode--;
            GameCanvas.clearKeyPair(0);
            changed = true;
        } else if (GameCanvas.isKeyPairPressed(2)) {
            this.mode++;
            GameCanvas.clearKeyPair(2);
            changed = true;
        }

        if (changed) {
            this.mode = ItemBar.clampOrWrap(this.mode, this.items7.size() - 1, false);
            selectItem();
            // Scroll target: mode 4 with rowHeight 25 and panelWidth 150 gives 125 − 75 = 50.
            this.scroller.scrollTo((this.mode + 1) * this.rowHeight - this.panelWidth / 2);
        }

        super.useQuickSlot();
        handleCommonKeys();
    }

    public final void handleSlotTouch() {
        int index;
        this.scroller.handleTouch();
        if (GameCanvas.isTouchReleasedInRect(this.panelX, this.panelY, this.panelWidth, this.panelHeight)) {
            // Adds the scroll offset to map the tap to a cell: a tap 30 px into the panel with
            // offset 50 and rowHeight 25 gives cell 3. Tapping the selected cell fires subButton;
            // tapping another valid cell selects it.
            if ((index = (GameCanvas.pointerX - this.panelX + this.scroller.offset) / this.rowHeight) == this.mode) {
                this.subButton.fire();
            } else if (index >= 0 && index < this.items7.size()) {
                this.mode = index;
                selectItem();
            }

            // Clearing the release keeps the outside-tap check below from also firing.
            GameCanvas.pointerReleased = false;
        }

        // A release outside the strip fires mainButton.
        if (GameCanvas.pointerReleased && !GameCanvas.isPointInRect(this.panelX, this.panelY, this.panelWidth, this.panelHeight)) {
            this.mainButton.fire();
        }

    }

    public final void selectItem() {
        if (this.mode >= 0 && this.mode < this.items7.size()) {
            Item item;
            if ((item = (Item) this.items7.get(this.mode)) != null) {
                this.selectedItem = item;
                this.selectedOptions = Item.buildDiff(this.selectedItem);

                ScrollItemPanel panel = this;

                Item chosen;
                // Left edge of the selected cell on screen. The card is centered on it and placed
                // 6 px below the strip.
                int baseX = panel.panelX + panel.mode * panel.rowHeight - panel.scroller.offset;
                int baseY = panel.panelY + panel.panelHeight + 6;
                int startX = baseX;
                chosen = this.selectedItem;

                panel = this;
                int boxW = panel.popupWidth;
                int boxH = panel.popupHeight;
                if (chosen != null) {
                    boxW = chosen.lineWidth;
                    boxH = chosen.height;
                }

                // keep the popup inside the screen with an 8 pixel margin
                panel.popupX = startX - boxW / 2;
                // The right edge is clamped before the left, so a card too wide for the screen
                // ends up at x 8. For example, screen width 240, card width 120 and start 220 give
                // 160, which is moved to 112.
                if (panel.popupX + boxW > Screen.width - 8) {
                    panel.popupX = Screen.width - boxW - 8;
                }

                if (panel.popupX < 8) {
                    panel.popupX = 8;
                }

                panel.popupY = baseY;
                // The bottom limit is 8 px above the bar at the bottom of the screen, and the top
                // limit wins if both apply.
                if (panel.popupY + boxH > Screen.height - GameCanvas.barHeight - 8) {
                    panel.popupY = Screen.height - GameCanvas.barHeight - boxH - 8;
                }

                if (panel.popupY < 8) {
                    panel.popupY = 8;
                }
            }

        } else {
            // An index outside items7 clears the selection, so no card is drawn.
            this.selectedItem = null;
        }
    }
}
