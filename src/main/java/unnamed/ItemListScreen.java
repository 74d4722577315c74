/*
 * Shows a scrollable popup listing the Tooltip entries of a shared static list, one row per entry,
 * with a highlighted selection, a Close button, and a confirm button offered only for rows whose
 * kind is stateBusy. open sizes and centres the panel, then builds the Scroller and the buttons.
 * update then animates the scroller and handles taps and up/down keys that move the selection.
 * drawPopup renders the rows inside a clipped frame that is shifted by the scroll amount.
 * scrollOffset doubles as the selected row index, with -1 meaning no row is selected.
 */
package unnamed;

import com.dorverio.onepiece.Graphics2;
import com.dorverio.onepiece.ObjectList;
import com.dorverio.onepiece.Screen;
import com.dorverio.onepiece.TextStyle;

public final class ItemListScreen
        extends Popup {

    /**
     * Shared by every instance; open clears whatever list this field held before pointing it at
     * the caller's list, so a list passed to an earlier open is emptied.
     */
    public static ObjectList itemList;

    static {
        Static.regClass(19);
        cinitclone();
    }

    /**
     * Runs from the static initializer and can be called again to put back a fresh empty list, for
     * example after clears has set the field to null.
     */
    public static void cinitclone() {
        itemList = new ObjectList();
    }

    /**
     * Carries action id 13; refreshSelection adds it to the visible buttons only while the
     * selected row is busy.
     */
    private MenuItem confirmButton;

    public final void open(String title, ObjectList list) {
        itemList.clear();
        itemList = list;
        width = 260;
        height = 180;
        if (width > Screen.screenWidth) {
            width = Screen.screenWidth;
        }

        // When the panel is too tall, the height is the screen height less the 26-pixel margin.
        if (height > Screen.screenHeight - 26) {
            height = Screen.screenHeight - 26;
        }

        // Centres the panel and then moves it 13 pixels down, half the 26-pixel margin; on a
        // 240x320 screen this gives panelX 0 and panelY 160-90+13=83.
        panelX = Screen.screenWidth / 2 - width / 2;
        panelY = Screen.screenHeight / 2 - height / 2 + 13;
        rowHeight = 46;
        titleText = title;
        // The list area starts 38 pixels below panelY, so its visible height is height-40; the
        // last Scroller argument is the content height minus that area minus 20, e.g. 5 rows give
        // 230-(140+20)=70.
        int contentHeight = itemList.size() * rowHeight;
        scroller = new Scroller(panelX, panelY + 38, width, height - 38 - 2, 0, 0, contentHeight - (height - 38 - 2 - 20), false);
        confirmButton = new MenuItem(Texts.confirmLabel, 13, this);
        // placeWidget may return a different object, so the field is reassigned from its result.
        confirmButton = GameHud.placeWidget(confirmButton, 0);
        okButton = new MenuItem(Texts.closeLabel, -1, this);
        // Without pointer input, the first row starts selected and refreshSelection builds the
        // button list; with pointer input, a row starts selected only when touch control is
        // enabled, otherwise -1 leaves nothing selected.
        if (!PirateWarCanvas.hasPointerEvents) {
            scrollOffset = 0;
            savedButton = okButton;
            okButton = GameHud.placeWidget(okButton, 2);
            refreshSelection();
        } else {
            if (PirateWarCanvas.isTouchControlEnabled()) {
                scrollOffset = 0;
            } else {
                scrollOffset = -1;
            }

            okButton.setAnchorLabel(panelX + width / 2 + 72, panelY - 14, MenuPanel.headerFont, "");
            if (GameHud.panelFrameImages == null) {
                // Lowers the button by the same 19 pixels that drawPopup uses to lower the title
                // when no frame images exist.
                okButton.anchorY = okButton.anchorY + 19;
            }
        }

        lastButton = okButton;
        items.add(okButton);
    }

    @Override
    public final void handleAction(int actionId, int value) {
        switch (actionId) {
            case -1:
                PirateWarCanvas.clearScreens();
                break;
            case 13:
                GamePacketSender.getInstance().sendItemRequest((byte) scrollOffset, (byte) 1);
        }
    }

    @Override
    public final void drawPopup(Graphics2 g) {
        GameHud.drawPanelBorder(g, panelX, panelY, width, height, 0);
        if (GameHud.panelFrameImages == null) {
            GameHud.drawLargeText(g, titleText, panelX + width / 2, panelY, 2, (byte) 0, (byte) 8);
        } else {
            GameHud.drawLargeText(g, titleText, panelX + width / 2, panelY - 19, 2, (byte) 0, (byte) 8);
        }

        // The row geometry repeats drawListFrame's list area so that rows line up inside its clip;
        // rows are drawn in unscrolled content coordinates because the frame is translated by the
        // scroll target.
        int left = panelX + 30;
        int rowTop = panelY + 38;
        int rowWidth = width - 60;
        drawListFrame(g);

        for (int index = 0; index < itemList.size(); index++) {
            g.setColor(-6124184);
            // The selected row is first filled one pixel larger in a border colour, then overdrawn
            // in a lighter fill.
            if (scrollOffset == index) {
                g.setColor(-4948685);
                g.fillRect(left - 1, rowTop + 5 - 1, rowWidth + 2, rowHeight - 10 + 2);
                g.setColor(-2044008);
            }

            g.fillRect(left, rowTop + 5, rowWidth, rowHeight - 10);
            g.drawImage(GameHud.itemSlotImage, left + 2 + 16, rowTop + rowHeight / 2, 3);
            PositionRef icon;
            // The icon comes from the entry's tier, except that empty entries (stateNone) use icon
            // 19.
            short iconId = ((Tooltip) itemList.get(index)).tier;

            if (((Tooltip) itemList.get(index)).kind == Tooltip.stateNone) {
                iconId = 19;
            }

            if ((icon = Assets2.findIcon(iconId, Assets2.iconTable, (short) 9000)).item != null) {
                g.drawImage(icon.item, left + 2 + 16, rowTop + rowHeight / 2, 3);
            }

            g.setColor(-3561096);
            if (scrollOffset == index) {
                g.setColor(-595792);
            }

            g.fillRect(left + 40, rowTop + 5 + 4, rowWidth - 44, 12);
            if (((Tooltip) itemList.get(index)).kind == Tooltip.stateNone) {
                TextStyle.ItemNameStyle.drawString(g, Texts.emptySlotName, left + 42, rowTop + 9, 0);
            } else {
                TextStyle.ItemNameStyle.drawString(g, ((Tooltip) itemList.get(index)).name, left + 42, rowTop + 9, 0);
                // Right-aligned level and cost, e.g. level 3 and cost 10 show as "3/10".
                TextStyle.DetailStyle.drawString(g, new StringBuffer(String.valueOf(((Tooltip) itemList.get(index)).level)).append("/").append(((Tooltip) itemList.get(index)).cost).toString(), left + rowWidth - 6, rowTop + 9, 1);
            }

            // the second line is only drawn while it lies inside the visible list area
            if (-scroller.target + rowTop + 12 + 12 > panelY + 38 - 2 && -scroller.target + rowTop + 12 + 12 < panelY + 38 - 2 + height - 70) {
                // Marquee: the description's x moves left by frameCounter mod wrapHeight, so it
                // restarts every wrapHeight frames; with wrapHeight 120 at frame 250 it is drawn
                // at left+45. The narrowed clip is replaced afterwards by calling drawListFrame
                // again.
                if (((Tooltip) itemList.get(index)).wrapHeight > 0 && ((Tooltip) itemList.get(index)).kind == 0) {
                    g.setClip(left + 40, rowTop + 5 + 12, rowWidth - 44, 20);
                    TextStyle.DetailStyle.drawString(g, ((Tooltip) itemList.get(index)).description, left + 55 - PirateWarCanvas.frameCounter % ((Tooltip) itemList.get(index)).wrapHeight, rowTop + 12 + 12, 0);
                    drawListFrame(g);
                } else if (((Tooltip) itemList.get(index)).kind == Tooltip.stateBusy) {
                    g.drawRegion(GameHud.statusBadgeImage, 0, 0, 28, 15, 0, left + rowWidth - 20, rowTop + 30, 3);
                    TextStyle.ButtonStyle.drawString(g, Texts.confirmLabel, left + rowWidth - 30, rowTop + 25, 1);
                } else if (((Tooltip) itemList.get(index)).kind == Tooltip.stateDone) {
                    g.drawRegion(GameHud.statusBadgeImage, 0, 15, 28, 15, 0, left + rowWidth - 20, rowTop + 30, 3);
                    TextStyle.TextRenderer.drawString(g, Texts.doneLabel, left + rowWidth - 30, rowTop + 25, 1);
                } else if (((Tooltip) itemList.get(index)).kind == Tooltip.stateNone) {
                    g.drawRegion(GameHud.statusBadgeImage, 0, 30, 28, 15, 0, left + rowWidth - 20, rowTop + 30, 3);
                    TextStyle.TextRenderer.drawString(g, Texts.emptyLabel, left + rowWidth - 30, rowTop + 25, 1);
                } else {
                    TextStyle.DetailStyle.drawString(g, ((Tooltip) itemList.get(index)).description, left + 42, rowTop + 12 + 12, 0);
                }
            }

            // No separator is drawn below the last row.
            rowTop += rowHeight;
            if (index < itemList.size() - 1) {
                g.setColor(-2573687);
                g.fillRect(left + 6, rowTop - 1, rowWidth - 12, 2);
            }
        }

        // The buttons are drawn after the same view reset that drawListFrame starts from, not in
        // the list's clipped and shifted frame.
        PirateWarCanvas.centerCanvasView(g);
        if (items != null) {
            MenuItem button;
            for (int buttonIndex = 0; buttonIndex < items.size(); buttonIndex++) {
                button = (MenuItem) items.get(buttonIndex);
                button.render(g, button.anchorX, button.anchorY);
            }
        }
    }

    // clips to the list area and applies the scroll offset
    private void drawListFrame(Graphics2 g) {
        PirateWarCanvas.centerCanvasView(g);
        int left = panelX + 30;
        int top = panelY + 38;
        int frameWidth = width - 60;
        int frameHeight = height - 60;
        g.setClip(left - 2, top - 2, frameWidth + 4, frameHeight);
        // Shifts drawing up by the scroll target, so a row at content y is seen at y-target.
        g.translate(0, -scroller.target);
    }

    /**
     * The scroller is animated before taps and keys are read. Any touch drag clears the selection
     * to -1.
     */
    public final void update() {
        scroller.animate();
        updateItems();
        updateButtons();
        if (PirateWarCanvas.hasPointerEvents && PirateWarCanvas.touchDragging && scrollOffset != -1) {
            scrollOffset = -1;
        }
    }

    @Override
    public final void updateItems() {
        scroller.stepX();
        // Maps the tap to a row with (pointerY-top+target)/rowHeight; a tap 100 pixels into the
        // frame with target 30 gives 130/46=2. A busy row sends its request at once, and any tap
        // inside the frame is consumed even when it falls below the last row.
        if (PirateWarCanvas.touchTapped && itemList.size() > 0) {
            int left = panelX + 30;
            int top = panelY + 38;
            int frameWidth = width - 60;
            int frameHeight = height - 60;
            if (PirateWarCanvas.isPointIn(left, top, frameWidth, frameHeight)) {
                int row = (PirateWarCanvas.pointerY - top + scroller.target) / rowHeight;
                if (row >= 0 && row < itemList.size()) {
                    int tappedRow = row;
                    if (((Tooltip) itemList.get(tappedRow)).kind == Tooltip.stateBusy) {
                        GamePacketSender.getInstance().sendItemRequest((byte) tappedRow, (byte) 1);
                    }

                    scrollOffset = row;
                }

                PirateWarCanvas.touchTapped = false;
            }
        }

        super.updateItems();
    }

    @Override
    public final void updateButtons() {
        boolean moved = false;
        // Each slot is released after it is read, so one held press moves the selection by a
        // single row.
        if (PirateWarCanvas.isSkillSlotHeld(1)) { // key_up
            scrollOffset--;
            PirateWarCanvas.releaseSkillSlot(1);
            moved = true;
        } else if (PirateWarCanvas.isSkillSlotHeld(3)) { // key_down
            scrollOffset++;
            PirateWarCanvas.releaseSkillSlot(3);
            moved = true;
        }

        if (moved) {

            // wrapIndex is given size-1 as the last valid index before the button list is rebuilt
            // for the new row.
            scrollOffset = GameHud.wrapIndex(scrollOffset, itemList.size() - 1, false);
            refreshSelection();
            if (PirateWarCanvas.isTouchControlEnabled()) {
                // Scrolls so the selected row sits near the middle; row 2 with height 180 gives
                // 3*46-60=78.
                scroller.setPosition((scrollOffset + 1) * rowHeight - (height - 60) / 2);
            }
        }

        updateFocus();
        if (!PirateWarCanvas.hasPointerEvents) {
            updateWithDigitHotkeys();
        }
    }

    private void refreshSelection() {
        // Rebuilds the buttons from scratch: confirm first, only for a busy selected row, and
        // Close always last. When the selected row is not busy, the action shortcuts are cleared
        // to null.
        items.clear();
        if (scrollOffset >= 0 && scrollOffset < itemList.size()) {
            if (((Tooltip) itemList.get(scrollOffset)).kind == Tooltip.stateBusy) {
                actionButton = confirmButton;
                altButton = confirmButton;
                items.add(confirmButton);
            } else {
                actionButton = null;
                altButton = null;
            }
        }

        items.add(okButton);
    }
    /**
     * After this call, open would dereference null, so cinitclone must run before the next open.
     */
    public static void clears() {
        itemList = null;
    }
}
