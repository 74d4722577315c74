package unnamed;

import com.dorverio.onepiece.Graphics2;
import com.dorverio.onepiece.ObjectList;
import com.dorverio.onepiece.Screen;

/**
 * Scrollable horizontal strip of items with a detail popup for the
 * selected one.
 *
 * Left/right skill slots scroll the strip; a tap on the selected slot
 * activates the second button, a tap outside the strip the OK button.
 */
public final class ItemStrip extends Popup {
    // === Items ===
    ObjectList items11;

    // === Selection ===
    private ItemEntry selectedItem3;
    private ObjectList itemButtons;

    // === Positioning ===
    private int popupX;
    private int popupY;
    private int popupWidth = 100;
    private int popupHeight = 40;

    /**
     * Dispatches popup button actions. Action 3 sends the selected item
     * to the server and clears the screens. All other actions go to
     * Popup's default handling.
     */
    public final void handleAction(int actionCode, int secondaryState) {
        switch (actionCode) {
            // scrollOffset doubles as the index of the selected item in items11.
            case 3: // send the selected item
                ItemEntry item;
                if ((item = (ItemEntry) items11
                        .get(scrollOffset)) != null) {
                    GamePacketSender.getInstance().sendFlagged(item.itemId, item.category);
                    // After sending, all screens are cleared, closing this strip as well.
                    PirateWarCanvas.clearScreens();
                    break;
                }
                break;
            default:
                super.handleAction(actionCode, secondaryState);
                break;
        }
    }

    /**
     * Renders the scrollable item strip: a bordered panel with a
     * horizontal row of item icons.  The selected item is outlined
     * in white.  Slots outside the list are skipped.
     *
     * <p>The detail popup is drawn on top when a selected item exists,
     * then the buttons.</p>
     */
    public final void drawPopup(Graphics2 g) {
        // The frame is drawn unscrolled; only the icons inside the clip move with the scroller.
        PirateWarCanvas.centerCanvasView(g);
        GameHud.drawBorderedPanel(g, panelX - 2, panelY - 2,
                panelWidth + 2, panelHeight + 2,
                (byte) 1, 2);
        g.setClip(panelX, panelY, panelWidth,
                panelHeight);
        // Shifting by the scroll position lets icons be placed at their unscrolled x, step *
        // rowHeight.
        g.translate(-scroller.lifetime, 0);
        int firstIndex;
        // Draws only the visible columns plus one spare on each side. Example: scroll 50,
        // rowHeight 25, width 100 gives steps 1 to 6; indices outside the list are skipped.
        int endIndex = (firstIndex = scroller.lifetime
                / rowHeight - 1)
                + panelWidth / rowHeight + 2;
        for (int step = firstIndex; step < endIndex; step++) {
            if (step >= 0 && step < items11.size()) {
                ItemEntry item;
                (item = (ItemEntry) items11.get(step))
                        .drawSheetIcon(g, panelX + rowHeight / 2
                                + step * rowHeight, panelY
                                + panelHeight / 2,
                                rowHeight - 3);
                item.drawItemWithExtra(g, panelX + rowHeight / 2
                        + step * rowHeight, panelY
                        + panelHeight / 2,
                        rowHeight - 2, 1);
                item.drawBadges(g, panelX + rowHeight / 2
                        + step * rowHeight, panelY
                        + panelHeight / 2,
                        rowHeight - 2, 1);
                GameHud.drawInnerFrame(g, panelX + 1 + step * rowHeight, panelY + 1 + panelHeight / 2
                        - rowHeight / 2, rowHeight - 3, rowHeight - 3);
                if (step == scrollOffset) {
                    g.setColor(-1);
                    g.drawRect(panelX + step * rowHeight + 1, panelY
                            + panelHeight / 2 - rowHeight / 2 + 1, rowHeight - 4,
                            rowHeight - 4);
                    g.drawRect(panelX + step * rowHeight, panelY
                            + panelHeight / 2 - rowHeight / 2, rowHeight - 2, rowHeight - 2);
                }
            }
        }
        // Resets the translation so the detail popup and buttons are placed in screen coordinates.
        PirateWarCanvas.centerCanvasView(g);
        if (selectedItem3 != null) {
            MenuPanel.drawItemDetail(g, selectedItem3,
                    itemButtons, (byte) 0,
                    popupX, popupY, popupWidth, popupHeight, false);
        }
        // Buttons are hidden while the canvas popup blocks input.
        if (!PirateWarCanvas.popupA.blocking) {
            drawButtons(g);
        }
        if (items != null) {
            for (int buttonIdx = 0; buttonIdx < items.size(); buttonIdx++) {
                MenuItem btn = (MenuItem) items
                        .get(buttonIdx);
                btn.render(g, btn.anchorX, btn.anchorY);
            }
        }
    }

    /**
     * Frame tick: advances the scroller, then handles key and pointer
     * input.
     */
    public final void update() {
        if (scroller != null) {
            scroller.onSpawn();
        }
        updateButtons();
        updateItems();
    }

    /**
     * Polls the left/right skill slots to scroll the item strip, then
     * runs the base popup handling.
     */
    public final void updateButtons() {
        boolean changed = false;
        if (PirateWarCanvas.isSkillSlotHeld(0)) { // scroll left
            PirateWarCanvas.releaseSkillSlot(0);
            scrollOffset--;
            changed = true;
        } else if (PirateWarCanvas.isSkillSlotHeld(2)) { // scroll right
            scrollOffset++;
            PirateWarCanvas.releaseSkillSlot(2);
            changed = true;
        }
        if (changed) {
            // Wraps at both ends of the list, then scrolls so the selected column sits near the
            // middle of the panel.
            scrollOffset = GameHud.wrapIndex(scrollOffset, items11
                    .size() - 1, false);
            selectItem();
            scroller.lookupCurve((scrollOffset + 1) * rowHeight - panelWidth / 2);
        }
        super.updateButtons();
        tickBase();
    }

    /**
     * Handles pointer input on the strip:
     * - A tap inside the panel on the selected slot activates the second
     *   button; a tap on another slot selects it.
     * - A tap outside the panel activates the OK button.
     */
    public final void updateItems() {
        scroller.followPointer();
        if (PirateWarCanvas.isTapIn(panelX, panelY, panelWidth, panelHeight)) {
            int hoverRow;
            // Converts the tap x back to a column index by undoing the scroll: (pointerX - panelX
            // + scroll) / rowHeight.
            if ((hoverRow = (PirateWarCanvas.pointerX - panelX + scroller.lifetime)
                    / rowHeight) == scrollOffset) {
                secondButton.activate();
            } else if (hoverRow >= 0 && hoverRow < items11.size()) {
                scrollOffset = hoverRow;
                selectItem();
            }
            // The tap is consumed so the outside-tap check below does not also fire.
            PirateWarCanvas.touchTapped = false;
        }
        if (PirateWarCanvas.touchTapped
                && !PirateWarCanvas.isPointIn(panelX,
                        panelY, panelWidth, panelHeight)) {
            okButton.activate();
        }
    }

    /**
     * Looks up the ItemEntry for the currently scrolled-to item, builds
     * the detail popup lines and places the popup on screen.  Called after
     * the scroll position changes.
     */
    public final void selectItem() {
        // Out-of-range offsets clear the selection, so no detail popup is drawn.
        if (scrollOffset < 0
                || scrollOffset >= items11.size()) {
            selectedItem3 = null;
            return;
        }
        ItemEntry selected;
        if ((selected = (ItemEntry) items11
                .get(scrollOffset)) != null) {
            selectedItem3 = selected;
            itemButtons = ItemEntry.buildDiffLines(selectedItem3);
            ItemStrip instaScroll = this;
            ItemEntry anchor = instaScroll.selectedItem3;
            int anchorX = instaScroll.panelX
                    + instaScroll.scrollOffset * instaScroll.rowHeight - instaScroll.scroller.lifetime;
            int anchorY = instaScroll.panelY
                    + instaScroll.panelHeight + 6;
            int popW = instaScroll.popupWidth;
            int popH = instaScroll.popupHeight;
            // The popup size comes from the item itself, falling back to 100 x 40.
            if (anchor != null) {
                popW = anchor.width;
                popH = anchor.height;
            }
            instaScroll.popupX = anchorX - popW / 2;
            // Centred under the item's column, then kept 8 px inside the screen, and above the
            // menu bar vertically. If it is wider than the screen, the left-edge rule wins.
            if (instaScroll.popupX + popW > Screen.screenWidth - 8) {
                instaScroll.popupX = Screen.screenWidth
                        - popW - 8;
            }
            if (instaScroll.popupX < 8) {
                instaScroll.popupX = 8;
            }
            instaScroll.popupY = anchorY;
            if (instaScroll.popupY + popH > Screen.screenHeight
                    - PirateWarCanvas.menuHeight - 8) {
                instaScroll.popupY = Screen.screenHeight
                        - PirateWarCanvas.menuHeight - popH - 8;
            }
            if (instaScroll.popupY < 8) {
                instaScroll.popupY = 8;
            }
        }
    }

}
