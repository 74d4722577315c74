/*
 * Shows a horizontally scrolling strip of item cards with one selected entry and a detail tooltip
 * under it. onShow ticks the scroller, then runs handleKeyButtons, then handleClick; keys and taps
 * both change spacing, the selected index into items9, and then call layoutDetail to place the
 * tooltip. update paints only the columns near the scroll offset and highlights the selected one,
 * then draws the tooltip and the buttons without the strip clip. Action 3 in onMouseDown sends the
 * selected card's itemCode and cardType with sendMoveSlot and closes every panel.
 */
package game2;

import com.dorverio.onepiece4.GameConfig;
import com.dorverio.onepiece4.Graphics2;
import com.dorverio.onepiece4.ObjectList;

public final class ItemListPanel extends Dialog {

    /**
     * Card shown in the tooltip; layoutDetail sets it, and clears it when spacing is out of range,
     * which hides the tooltip.
     */
    private Card selectedItem;
    ObjectList items9;
    /**
     * Result of Card.buildDiff for selectedItem, passed to TooltipRenderer together with it.
     */
    private ObjectList selectedChildren;
    /**
     * Top-left corner of the tooltip in screen coordinates, computed by layoutDetail.
     */
    private int detailX;
    private int detailY;
    /**
     * Fallback tooltip size; layoutDetail uses the card's own panelWidth and panelHeight whenever
     * it has a card.
     */
    private int detailWidth = 100;
    private int detailHeight = 40;

    @Override
    public final void onMouseDown(int itemIndex, int value) {
        switch (itemIndex) {
            // Case 3 acts on the card at spacing; every other action id goes to the inherited
            // handler.
            case 3:
                Card item = (Card) this.items9.get(this.spacing);
                if (item != null) {
                    ServerPacketSender.getInstance().sendMoveSlot(item.itemCode, item.cardType);
                    GameCanvas.closeAll();
                    break;
                }
                break;
            default:
                super.onMouseDown(itemIndex, value);
                break;
        }
    }

    @Override
    public final void update(Graphics2 g) {
        GameCanvas.clipToScreen(g);
        PanelRenderer.drawBox(g, this.left - 2, this.top - 2,
                this.width + 2, this.height + 2, (byte) 1, 2);
        g.setClip(this.left, this.top, this.width, this.height);
        // Shifting by the scroll offset lets the cells below be placed at content x = left + i *
        // rowHeight.
        g.translate(-this.scroll.offset, 0);
        // One spare column is drawn on each side so partly visible cells are painted; for offset
        // 50, rowHeight 20 and width 100, firstIndex is 1 and lastIndex 8, so cells 1 to 7 are
        // drawn.
        int firstIndex = this.scroll.offset / this.rowHeight - 1;
        int lastIndex = firstIndex + (this.width / this.rowHeight) + 2;

        for (int i = firstIndex; i < lastIndex; i++) {
            // The range check drops the negative index of the margin column and any index past the
            // end of the list.
            if (i >= 0 && i < this.items9.size()) {
                Card card = (Card) this.items9.get(i);
                card.drawIcon(g, this.left + this.rowHeight / 2 + (i * this.rowHeight),
                        this.top + this.height / 2, this.rowHeight - 3);
                card.drawBorder(g, this.left + this.rowHeight / 2 + (i * this.rowHeight),
                        this.top + this.height / 2, this.rowHeight - 2, 1);
                card.drawCount(g, this.left + this.rowHeight / 2 + (i * this.rowHeight),
                        this.top + this.height / 2, this.rowHeight - 2, 1);
                PanelRenderer.drawSlot(g, this.left + 1 + (i * this.rowHeight),
                        this.top + 1 + this.height / 2 - this.rowHeight / 2,
                        this.rowHeight - 3, this.rowHeight - 3);
                // The selected cell gets two nested rectangles in color -1, one pixel apart.
                if (i == this.spacing) {
                    g.setColor(-1);
                    g.drawRect(this.left + i * this.rowHeight + 1,
                            this.top + this.height / 2 - this.rowHeight / 2 + 1,
                            this.rowHeight - 4, this.rowHeight - 4);
                    g.drawRect(this.left + i * this.rowHeight,
                            this.top + this.height / 2 - this.rowHeight / 2,
                            this.rowHeight - 2, this.rowHeight - 2);
                }
            }
        }

        // Resetting the clip lets the tooltip and the buttons reach outside the strip.
        GameCanvas.clipToScreen(g);
        if (this.selectedItem != null) {
            TooltipRenderer.draw(g, this.selectedItem, this.selectedChildren, (byte) 0,
                    this.detailX, this.detailY, this.detailWidth,
                    this.detailHeight, false);
        }
        if (!GameCanvas.overlay.visible) {
            this.drawContent(g);
        }
        if (this.items != null) {
            for (int i = 0; i < this.items.size(); i++) {
                Actor button = (Actor) this.items.get(i);
                button.update(g, button.anchorX, button.anchorY);
            }
        }
    }

    @Override
    public final void onShow() {
        if (this.scroll != null) {
            this.scroll.tick();
        }
        this.handleKeyButtons();
        this.handleClick();
    }

    @Override
    public final void handleKeyButtons() {
        boolean moved = false;
        // Action group 0 moves left and group 2 moves right; releasing the group makes one press
        // move exactly one cell.
        if (GameCanvas.isActionGroupHeld(0)) {
            this.spacing--;
            GameCanvas.releaseActionGroup(0);
            moved = true;
        } else if (GameCanvas.isActionGroupHeld(2)) {
            this.spacing++;
            GameCanvas.releaseActionGroup(2);
            moved = true;
        }
        if (moved) {
            this.spacing = PanelRenderer.clampIndex(this.spacing, this.items9.size() - 1, false);
            this.layoutDetail();
            // Scrolls so the selected cell's right edge sits at the strip centre: spacing 4,
            // rowHeight 20 and width 100 give 5 * 20 - 50 = 50.
            int targetScroll = (this.spacing + 1) * this.rowHeight - this.width / 2;
            this.scroll.scrollTo(targetScroll);
        }
        // Runs after the selection move, so the inherited handling sees the updated spacing.
        super.handleKeyButtons();
        this.updateState();
    }

    @Override
    public final void handleClick() {
        this.scroll.trackPointer();
        if (GameCanvas.wasReleasedIn(this.left, this.top, this.width, this.height)) {
            // Turns the release x into a column: left 10, pointerX 75, offset 40 and rowHeight 20
            // give (75 - 10 + 40) / 20 = 5.
            int itemIndex = (GameCanvas.pointerX - this.left + this.scroll.offset) / this.rowHeight;
            // Tapping the cell that is already selected activates cancelButton instead of
            // selecting it again.
            if (itemIndex == this.spacing) {
                this.cancelButton.activate();
            } else if (itemIndex >= 0 && itemIndex < this.items9.size()) {
                this.spacing = itemIndex;
                this.layoutDetail();
            }
            // Clearing tapped keeps the outside-tap check below from firing on this same release.
            GameCanvas.tapped = false;
        }
        // A tap anywhere outside the strip activates okButton.
        if (GameCanvas.tapped && !GameCanvas.isPointInRect(this.left, this.top, this.width, this.height)) {
            this.okButton.activate();
        }
    }

    public final void layoutDetail() {
        if (this.spacing >= 0 && this.spacing < this.items9.size()) {
            Card item = (Card) this.items9.get(this.spacing);
            if (item != null) {
                this.selectedItem = item;
                this.selectedChildren = Card.buildDiff(this.selectedItem);
                ItemListPanel panel = this;
                Card detail = panel.selectedItem;
                // The anchor is the selected cell's left edge on screen, so the box is centred on
                // that edge, not on the cell centre.
                int detailAnchorX = panel.left + panel.spacing * panel.rowHeight - panel.scroll.offset;
                int detailAnchorY = panel.top + panel.height + 6;
                Card linkedDetail = detail;
                ItemListPanel layoutTarget = panel;
                int detailWidth = layoutTarget.detailWidth;

                int detailHeight = layoutTarget.detailHeight;
                if (linkedDetail != null) {
                    detailWidth = linkedDetail.panelWidth;
                    detailHeight = linkedDetail.panelHeight;
                }
                // Keep the detail box 8px inside the screen and above the field.
                layoutTarget.detailX = detailAnchorX - detailWidth / 2;
                // The right clamp runs before the left one, so a box wider than the screen minus
                // 16 ends at x = 8; with screenWidth 240, width 100 and anchor 200, x goes from
                // 150 to 132.
                if (layoutTarget.detailX + detailWidth > GameConfig.screenWidth - 8) {
                    layoutTarget.detailX = GameConfig.screenWidth - detailWidth - 8;
                }
                if (layoutTarget.detailX < 8) {
                    layoutTarget.detailX = 8;
                }
                // The box starts 6 pixels below the strip and is raised only if it would come
                // within 8 pixels of the field area.
                layoutTarget.detailY = detailAnchorY;
                if (layoutTarget.detailY + detailHeight > GameConfig.screenHeight - GameCanvas.fieldHeight - 8) {
                    layoutTarget.detailY = GameConfig.screenHeight - GameCanvas.fieldHeight - detailHeight - 8;
                }
                if (layoutTarget.detailY < 8) {
                    layoutTarget.detailY = 8;
                }
            }
        } else {
            this.selectedItem = null;
        }
    }

}
