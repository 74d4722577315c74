/*
 * A scrollable dialog over MessageDialog that paints the LabelEntry rows of the static items2 list
 * and lets the user select one by pointer or up/down keys. show sizes and centres the box, then
 * builds the MotionTracker scroller, the action button and the close button. update paints each
 * row offset by scroller.current. onTick settles the scroller, then runs pointer and key handling.
 * cursorX holds the selected row index, or -1 for none, and is shared by painting, refreshButtons
 * and the packets sent for a selection. The action button is offered only while the selected row's
 * slot is ACTIVE.
 */
package game;

import com.dorverio.onepiece2.ActorList;
import com.dorverio.onepiece2.Canvas2;
import com.dorverio.onepiece2.Fonts;
import com.dorverio.onepiece2.Screen;

public final class ItemListScreen2 extends MessageDialog {

    /**
     * Static, so the rows shown are shared by every instance; show replaces the reference with the
     * caller's list.
     */
    public static ActorList items2;
    private Widget actionButton;

    static {
        Static.regClass(19);
        cinitclone();
    }

    public static void cinitclone() {
        items2 = new ActorList();
    }

    /**
     * The previous list is emptied before the reference is switched to list.
     */
    public final void show(String s, ActorList list) {
        items2.clear();
        items2 = list;
        width = 260;
        height = 180;
        // The box is clamped to the screen, with 26 pixels kept for the title. posY then centres
        // the box and shifts it down by half of that, 13.
        if (width > Screen.logicalWidth)
            width = Screen.logicalWidth;
        if (height > Screen.logicalHeight - 26)
            height = Screen.logicalHeight - 26;
        posX = Screen.logicalWidth / 2 - width / 2;
        posY = Screen.logicalHeight / 2 - height / 2 + 13;
        itemHeight = 46;
        titleText = s;
        // The maximum scroll is the total row height minus the visible list height. For example, 5
        // rows of 46 in a 180-high box give 230 - 120 = 110.
        scroller = new MotionTracker(posX, posY + 38, width, height - 40, 0, 0, items2.size() * itemHeight - (height - 60), false);
        actionButton = new Widget(Strings.fz, 13, this);
        actionButton = PanelSkin.placeButton(actionButton, 0);
        // Close carries action id -1, which onScroll maps to closing all popups.
        focusItem = new Widget(Strings.close, -1, this);
        // Without touch, row 0 starts selected, close goes to button slot 2, and refreshButtons
        // adds the action button if row 0 is ACTIVE. With touch, close sits right of the title and
        // moves 19 lower when there is no header image, matching where the title is drawn.
        if (!GameState.hasTouch) {
            cursorX = 0;
            rightBtn = focusItem;
            focusItem = PanelSkin.placeButton(focusItem, 2);
            refreshButtons();
        } else {
            if (GameState.isTouchAllowed())
                cursorX = 0;
            else
                cursorX = -1;
            focusItem.setLabelAndSprite(posX + width / 2 + 72, posY - 14, MenuPanel.leftBar, "");
            if (PanelSkin.headerImage == null)
                focusItem.posY += 19;
        }
        lowerLeftBtn = focusItem;
        items.add(focusItem);
    }

    /**
     * Action 13 sends the selected row index with type 1; the action button exists only while that
     * row is ACTIVE.
     */
    public final void onScroll(int i, int j) {
        switch (i) {
            default:
                break;

            case 13: // '\r'
                PacketSender.getInstance().sendByteTypePair((byte) cursorX, (byte) 1);
                break;

            case -1:
                GameState.closeAllPopups();
                break;
        }
    }

    public final void update(Canvas2 g) {
        PanelSkin.drawGaugeBox(g, posX, posY, width, height, 0);
        if (PanelSkin.headerImage == null)
            PanelSkin.drawGlowText(g, titleText, posX + width / 2, posY, 2, 0, 8);
        else
            PanelSkin.drawGlowText(g, titleText, posX + width / 2, posY - 19, 2, 0, 8);
        // i, k and l are the row's left x, top y and width; rows are inset 30 pixels on each side,
        // and k grows by itemHeight per row.
        int i = posX + 30;
        int k = posY + 38;
        int l = width - 60;
        // paintFrame draws the border, then translates by -scroller.current so the rows below
        // scroll inside it.
        paintFrame(g);
        for (int i1 = 0; i1 < items2.size(); i1++) {
            g.setColor(-6124184);
            // The selected row gets a one-pixel border colour and a lighter fill.
            if (cursorX == i1) {
                g.setColor(-4948685);
                g.fillRect(i - 1, (k + 5) - 1, l + 2, (itemHeight - 10) + 2);
                g.setColor(-2044008);
            }
            g.fillRect(i, k + 5, l, itemHeight - 10);
            g.drawImage(PanelSkin.arrowImage, i + 2 + 16, k + itemHeight / 2, 3);
            LabelEntry itemlist = (LabelEntry) items2.get(i1);
            // The icon id comes from flags, except that UNSET rows always use icon 19.
            short iconId = itemlist.flags;
            if (itemlist.slot == LabelEntry.UNSET)
                iconId = 19;
            GridRef icon;
            if ((icon = Sprites.load(iconId, Sprites.pets, (short) 9000)).definition != null)
                g.drawImage(icon.definition, i + 2 + 16, k + itemHeight / 2, 3);
            g.setColor(-3561096);
            if (cursorX == i1)
                g.setColor(-595792);
            g.fillRect(i + 40, (k + 5) + 4, l - 44, 12);
            // UNSET rows show Strings.fB in place of the name and omit the count; other rows show
            // kind/amount right-aligned, e.g. kind 3 and amount 10 give "3/10".
            if (itemlist.slot == LabelEntry.UNSET) {
                Fonts.title.drawString(g, Strings.fB, i + 42, k + 5 + 4, 0);
            } else {
                Fonts.title.drawString(g, itemlist.name, i + 42, k + 5 + 4, 0);
                Fonts.small.drawString(g, new StringBuffer(String.valueOf(itemlist.kind)).append("/").append(itemlist.amount).toString(), (i + l) - 6, k + 5 + 4, 1);
            }
            // second line is only drawn while it lies inside the visible scroll area
            if (-scroller.current + k + 12 + 12 > posY + 38 - 2 && -scroller.current + k + 12 + 12 < posY + 38 - 2 + height - 70)
                if (itemlist.textWidth > 0 && itemlist.slot == 0) {
                    g.drawRect(i + 40, (k + 5) + 12, l - 44, 20);
                    Fonts.small.drawString(g, itemlist.label, (i + 40 + 15) - GameState.frameCounter % itemlist.textWidth, k + 12 + 12, 0);
                    paintFrame(g);
                } else if (itemlist.slot == LabelEntry.ACTIVE) {
                    g.drawRegion(PanelSkin.slotImage, 0, 0, 28, 15, 0, (i + l) - 20, k + 30, 3);
                    Fonts.yellow.drawString(g, Strings.fz, (i + l) - 30, k + 25, 1);
                } else if (itemlist.slot == LabelEntry.DONE) {
                    g.drawRegion(PanelSkin.slotImage, 0, 15, 28, 15, 0, (i + l) - 20, k + 30, 3);
                    Fonts.normal.drawString(g, Strings.done, (i + l) - 30, k + 25, 1);
                } else if (itemlist.slot == LabelEntry.UNSET) {
                    g.drawRegion(PanelSkin.slotImage, 0, 30, 28, 15, 0, (i + l) - 20, k + 30, 3);
                    Fonts.normal.drawString(g, Strings.cA, (i + l) - 30, k + 25, 1);
                } else {
                    Fonts.small.drawString(g, itemlist.label, i + 42, k + 12 + 12, 0);
                }

            k += itemHeight;
            // Separators go between rows only, none after the last row.
            if (i1 < items2.size() - 1) {
                g.setColor(-2573687);
                g.fillRect(i + 6, k - 1, l - 12, 2);
            }
        }

        // The buttons are drawn after translateGraphics, the call paintFrame makes before it adds
        // the scroll offset.
        GameState.translateGraphics(g);
        if (items != null) {
            for (int j1 = 0; j1 < items.size(); j1++) {
                Widget button = (Widget) items.get(j1);
                button.render(g, button.posX, button.posY);
            }

        }
    }

    private void paintFrame(Canvas2 g) {
        GameState.translateGraphics(g);
        g.drawRect(posX + 30 - 2, posY + 38 - 2, (width - 60) + 4, height - 60);
        g.translate(0, -scroller.current);
    }

    /**
     * When a touch drag is in progress, the selection is dropped so no row stays highlighted while
     * scrolling.
     */
    public final void onTick() {
        scroller.settle();
        updateButtons();
        handleLeftInput();
        if (GameState.hasTouch && GameState.pointerDragged && cursorX != -1)
            cursorX = -1;
    }

    public final void updateButtons() {
        scroller.updateX();
        // A tap inside the list maps to row (pointerY - top + scroll) / itemHeight. For example,
        // 100 below the top with scroll 50 gives 150 / 46 = row 3. Tapping an ACTIVE row sends its
        // packet at once.
        if (GameState.pointerClicked && items2.size() > 0) {
            int i = posX + 30;
            int j = posY + 38;
            if (GameState.isPointerInRect(i, j, width - 60, height - 60)) {
                int k = (GameState.pointerY - j + scroller.current) / itemHeight;
                if (k >= 0 && k < items2.size()) {
                    LabelEntry itemlist;
                    if ((itemlist = (LabelEntry) items2.get(k)).slot == LabelEntry.ACTIVE)
                        PacketSender.getInstance().sendByteTypePair((byte) k, (byte) 1);
                    cursorX = k;
                }
                // The click is consumed for any tap inside the list, even past the last row, so
                // super.updateButtons does not see it.
                GameState.pointerClicked = false;
            }
        }
        super.updateButtons();
    }

    public final void handleLeftInput() {
        boolean flag = false;
        // Actions 1 and 3 move the selection up and down; clearing the keys stops one press from
        // moving it again on the next tick.
        if (GameState.isActionHeld(1)) {
            cursorX--;
            GameState.clearActionKeys(1);
            flag = true;
        } else if (GameState.isActionHeld(3)) {
            cursorX++;
            GameState.clearActionKeys(3);
            flag = true;
        }
        if (flag) {
            // The selection is clamped against the last row index. Where touch is allowed, the
            // view is then scrolled to that row; for example, row 2 with height 180 gives 3 * 46 -
            // 60 = 78.
            cursorX = PanelSkin.clampCoordinate(cursorX, items2.size() - 1, false);
            refreshButtons();
            if (GameState.isTouchAllowed())
                scroller.setPosition((cursorX + 1) * itemHeight - (height - 60) / 2);
        }
        super.handleLeftInput();
        if (!GameState.hasTouch)
            updateBase();
    }

    /**
     * The button list is rebuilt with focusItem always last. When cursorX is outside the rows,
     * such as -1, leftBtn and rightBtn keep their earlier values.
     */
    private void refreshButtons() {
        items.clear();
        if (cursorX >= 0 && cursorX < items2.size()) {
            LabelEntry itemlist;
            if ((itemlist = (LabelEntry) items2.get(cursorX)).slot == LabelEntry.ACTIVE) {
                leftBtn = actionButton;
                rightBtn = actionButton;
                items.add(actionButton);
            } else {
                leftBtn = null;
                rightBtn = null;
            }
        }
        items.add(focusItem);
    }

    public static void clears() {
        items2 = null;
    }

}
