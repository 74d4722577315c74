/*
 * Scrollable titled list panel: rows come from rowItems and are drawn by paintRow, buttons live in
 * items, and subclasses supply loadItems, paintRow, onSelect, onCancel and onItemSelected.
 * showFrom loads rows and then refreshLayout rebuilds the scroll tracker, which update, onTick,
 * handleLeftInput and updateButtons all read; its extent is computed from rowItems.size() only
 * there. selectedRow is shared by the key handler, the pointer handler and the highlight painter,
 * and onScroll maps button action ids to behaviour.
 */
package game;

import com.dorverio.onepiece2.ActorList;
import com.dorverio.onepiece2.Canvas2;
import com.dorverio.onepiece2.Fonts;
import com.dorverio.onepiece2.Screen;

public class ItemListPanel extends ListLayout {
    /**
     * While true, update draws the animated cursor sprite instead of the rows.
     */
    public boolean animating = false;
    /**
     * Scroll state whose current offset is subtracted when drawing rows and added when hit-testing
     * taps.
     */
    private MotionTracker scrollArea;
    public ActorList rowItems;
    private String placeholderText = "";
    public String title = "";
    /**
     * Visible list height in pixels, set by the constructor.
     */
    public int listHeight = 0;
    public int padding = 5;
    /**
     * -1 means no row; refreshLayout sets it for an empty list on non-touch devices.
     */
    public int selectedRow = 0;
    public Notice selectedItem;
    public Widget closeButton;
    public Widget okButton;
    public Widget cancelButton;
    public Widget deleteButton;
    public Widget extraButton;
    public Widget editButton;
    public Widget helpButton;
    public ActorList items = new ActorList();
    /**
     * Index into items of the button that the keys act on.
     */
    public int selectedIndex;
    /**
     * Ticks left to show the highlight after a tap when isTouchAllowed() is false.
     */
    private int highlightTimer = 0;
    /**
     * When set, a tap near the right end of any row except the first goes to onItemSelected
     * instead of selecting the row.
     */
    public boolean confirmOnTap = false;

    public final void showFrom(GameScreen2 dialogScreen) {
        super.showFrom(dialogScreen);
        loadItems();
        refreshLayout();
    }

    public void loadItems() {
    }

    public final void refreshLayout() {
        updateScrollArea();
        if (!GameState.hasTouch) {
            if (rowItems.size() == 0) {
                selectedRow = -1;
            }
            if (selectedRow >= rowItems.size()) {
                selectedRow = 0;
            }
        }
    }

    public final void updateScrollArea() {
        // The rows' overflow beyond the visible list plus padding at both ends: 6 rows of 34 with
        // listHeight 120 and padding 5 give 204 - 120 + 10 = 94, and the value goes negative when
        // all rows fit.
        int contentHeight = rowItems.size() * rowHeight - listHeight + (padding << 1);
        this.scrollArea = new MotionTracker(left, top + GameState.lineHeight, width, listHeight, 0, 0, contentHeight, true);
    }

    public final void update(Canvas2 canvas) {
        // The parent panel is drawn first so this panel appears over it.
        if (parent != null) {
            parent.update(canvas);
        }
        // Nothing is drawn while the chat menu is the stage.
        if (GameState.stage != GameState.chatMenu) {
            GameState.translateGraphics(canvas);
            paintFrame(canvas);
            // Rows are clipped to the area under the title line and shifted up by the scroll
            // offset.
            canvas.setClip(left, top + GameState.lineHeight + padding, width, listHeight - padding);
            canvas.translate(0, -scrollArea.current);
            int baseX = left + 30;
            int baseY = top + GameState.lineHeight + 10;
            if (animating) {
                MessageDialog.cursorSprite.drawFrame(GameState.frameCounter % MessageDialog.cursorSprite.frameCount, left + (width / 2), baseY + rowHeight, 0, 3, canvas);
            } else if (rowItems.size() != 0) {
                // The highlight is painted before the rows so row content stays on top; it shows
                // whenever isTouchAllowed() holds and otherwise only while highlightTimer is
                // positive.
                if (selectedRow >= 0 && (GameState.isTouchAllowed() || highlightTimer > 0)) {
                    paintHighlight(canvas, baseX, baseY - 2, width - 40);
                }
                for (int index = 0; index < rowItems.size(); index++) {
                    paintRow(canvas, (Notice) rowItems.get(index), baseX, baseY, index, width - 60);
                    baseY += rowHeight;
                }
            } else {
                // An empty list shows the placeholder text centred in the panel.
                Fonts.normal.drawString(canvas, placeholderText, left + (width / 2), top + (height / 2), 2);
            }
            // Buttons are painted after the list, at their own stored positions.
            GameState.translateGraphics(canvas);
            if (items != null) {
                for (int index = 0; index < items.size(); index++) {
                    Widget widget;
                    (widget = (Widget) items.get(index)).render(canvas, widget.posX, widget.posY);
                }
            }
            if (rightBtn != null) {
                rightBtn.render(canvas, rightBtn.posX, rightBtn.posY);
            }
        }
    }

    public void paintFrame(Canvas2 canvas) {
        drawScrollFrameAlt(canvas, left, top, width, height, height);
        canvas.setColor(-805042);
        // The title bar spans the panel minus 20 px on each side and is centred half a line height
        // below the top.
        canvas.fillRoundRect(left + 20, top + (GameState.lineHeight / 2) - 2, width - 40, 16, 4, 4);
        Fonts.title.drawString(canvas, title, left + (width / 2), top + (GameState.lineHeight / 2), 2);
    }

    public void paintHighlight(Canvas2 canvas, int rowX, int rowY, int rowWidth) {
        // The rect starts 10 px left of the row text plus half the padding and is offset by
        // selectedRow rows; row 2 at rowHeight 34 sits 68 px below the first row. It is drawn in
        // the scrolled space, so it moves with the list.
        rowX -= 10;
        canvas.setColor(-4147789);
        // fill highlight row for the selected index
        canvas.fillRect(rowX + padding / 2, rowY + selectedRow * rowHeight, rowWidth - padding / 2, rowHeight);
    }

    public void paintRow(Canvas2 canvas, Notice notice, int rowX, int rowY, int index, int usableWidth) {
    }

    public void onTick() {
        // The scroll tracker advances once per tick, and the parent keeps ticking underneath.
        scrollArea.settle();
        if (parent != null) {
            parent.onTick();
        }
        // The highlight countdown pauses while the popup menu or any popup is active.
        if (!GameState.currentMenu.opened && GameState.popupScreen == null && highlightTimer > 0) {
            highlightTimer--;
        }
    }

    public final void handleLeftInput() {
        if (items != null) {
            int buttonCount = items.size();
            // Button focus moves with actions 0 and 2 only when isTouchAllowed() holds, and each
            // action is cleared once consumed.
            if (GameState.isTouchAllowed() && buttonCount > 0) {
                int lastIndex = selectedIndex;
                if (GameState.isActionHeld(0)) {
                    selectedIndex--;
                    GameState.clearActionKeys(0);
                } else if (GameState.isActionHeld(2)) {
                    selectedIndex++;
                    GameState.clearActionKeys(2);
                }
                selectedIndex = PanelSkin.clampCoordinate(selectedIndex, buttonCount - 1, false);
                if (lastIndex != selectedIndex && GameState.isTouchAllowed()) {
                    // Mark only the selected button as hovered
                    for (int index = 0; index < buttonCount; index++) {
                        Widget button = (Widget) items.get(index);
                        if (index == selectedIndex) {
                            button.hovered = true;
                        } else {
                            button.hovered = false;
                        }
                    }
                }
            }
        }
        int moved = 0;
        if (GameState.isActionHeld(1)) {
            selectedRow--;
            GameState.clearActionKeys(1);
            moved = 1;
        } else if (GameState.isActionHeld(3)) {
            selectedRow++;
            GameState.clearActionKeys(3);
            moved = 1;
        }
        if (moved != 0) {
            // After a row move the index is clamped against the last row, and the list scrolls so
            // the row sits mid-view: row 3 with rowHeight 34 and listHeight 120 gives (3+1)*34 -
            // 60 = 76.
            selectedRow = PanelSkin.clampCoordinate(selectedRow, rowItems.size() - 1, false);
            scrollArea.setPosition((selectedRow + 1) * rowHeight - listHeight / 2);
        }
        if (GameState.keyHeld[5]) {
            GameState.clearHeldKey(5);
            // The bound check covers a selectedIndex left beyond the current buttons.
            if (items != null && selectedIndex < items.size()) {
                // Fire key activates the selected button
                ((Widget) items.get(selectedIndex)).onClick();
            }
        }
        // Lower button handling runs on every call, after list and button navigation.
        handleLowerLeftInput();
    }

    public final void updateButtons() {
        // The scroll tracker and the inherited buttons update before the row hit test below.
        scrollArea.updateX();
        super.updateButtons();
        if (items != null) {
            for (int index = 0; index < items.size(); index++) {
                Widget button;
                (button = (Widget) items.get(index)).updateHover();
            }
        }
        // A click inside the list area is consumed by clearing pointerClicked, even when it lands
        // below the last row.
        if (GameState.pointerClicked && rowItems.size() > 0 && GameState.isPointerInRect(left, top + GameState.lineHeight, width, listHeight)) {
            GameState.pointerClicked = false;
            int row;
            // The row index adds the scroll offset to the pointer's depth into the list: 20 px
            // down with an offset of 76 gives (20+76)/34 = 2.
            if ((row = ((GameState.pointerY - (top + GameState.lineHeight)) + scrollArea.current) / rowHeight) >= 0 && row < rowItems.size()) {
                if (confirmOnTap) {
                    // The hot zone lies within 15 px of the right end of the row content (left+30
                    // plus width-60), and row 0 never triggers it.
                    if (GameState.pointerX < (left + 30) + (width - 60) + 15 && GameState.pointerX > ((left + 30) + (width - 60)) - 15 && row > 0) {
                        onItemSelected((Notice) rowItems.get(row));
                        return;
                    }
                    selectedRow = row;
                    onSelect();
                    highlightTimer = 5;
                    return;
                }
                // A plain tap selects the row, runs onSelect and shows the highlight for 5 ticks.
                selectedRow = row;
                onSelect();
                highlightTimer = 5;
            }
        }
    }

    /**
     * Action ids match the second argument given to each Widget in the constructor: 0 close, 2 ok,
     * -1 help, 100 back, and 4, 5 and 6 for delete, extra and edit. The cases that need
     * selectedItem do nothing when it is null.
     */
    public void onScroll(int actionId, int choice) {
        switch (actionId) {
            case -1:
                if (selectedItem != null) {
                    PacketSender.getInstance().sendInt(selectedItem.id);
                    return;
                }
                break;
            case 0:
                onCancel();
                return;
            case 1:
                onSelect();
                return;
            case 2:
                // With a parent, ok reopens the parent over its own parent; otherwise the player
                // screen opens.
                if (parent != null) {
                    parent.showFrom(parent.parent);
                    return;
                }
                GameState.player.open();
                return;
            case 4:
                if (selectedItem != null) {
                    BattleScene.sendText(selectedItem.name);
                    return;
                }
                break;
            case 5:
                if (selectedItem != null) {
                    GameState.chatMenu.addMessage(selectedItem.name, "", "", (byte) 0, true);
                    GameState.chatMenu.showFrom(GameState.player);
                    return;
                }
                break;
            case 6:
                if (selectedItem != null) {
                    PacketSender.getInstance().sendByteInt((byte) 0, selectedItem.id);
                    return;
                }
                break;
            case 100:
                onSelect();
                break;
            default:
                break;
        }
    }

    public void onSelect() {
    }

    public void onCancel() {
    }

    public void onItemSelected(Notice rowItem) {
    }

    public ItemListPanel(byte b, ActorList actorList, String title, int maxWidth, int unused) {
        super(b);
        this.rowItems = actorList;
        this.placeholderText = Strings.emptyListText;
        this.title = title;
        // Width is the logical screen width minus 30, capped at maxWidth; height is 180, capped at
        // the screen height minus one title line, and the panel is centred.
        this.width = Screen.logicalWidth - 30;
        this.rowHeight = 34;
        if (this.width > maxWidth) {
            this.width = maxWidth;
        }
        this.height = 180;
        if (this.height > Screen.logicalHeight - GameState.lineHeight) {
            this.height = Screen.logicalHeight - GameState.lineHeight;
        }
        this.left = Screen.halfWidth - (this.width / 2);
        this.top = Screen.halfHeight - (this.height / 2);
        // The list gets what remains after the title line, a 10 px margin and one button row.
        this.listHeight = ((this.height - GameState.lineHeight) - 10) - Widget.defaultHeight;
        this.closeButton = new Widget(Strings.close, 0, 0, this);
        this.okButton = new Widget(Strings.ok, 2, 0, this);
        this.helpButton = new Widget(Strings.helpText, -1, 0, this);
        this.cancelButton = new Widget(Strings.back, 100, 0, this);
        this.items.clear();
        this.items.add(this.closeButton);
        // With touch, ok sits at the right end of the title bar and becomes rightBtn; otherwise it
        // joins items next to close.
        if (GameState.hasTouch) {
            this.okButton.setLabelAndSprite((this.left + 20) + this.width - 40, ((this.top + (GameState.lineHeight / 2)) - 2) + 8, MenuPanel.leftBar, "");
            this.rightBtn = this.okButton;
        } else {
            this.items.add(this.okButton);
        }
        this.selectedIndex = 0;
        this.scrollArea = new MotionTracker();
        // Slots are laid out from items as it stands here; delete, extra and edit are created
        // afterwards and are not added to items.
        layoutSlots(0, this.items);
        this.deleteButton = new Widget(Strings.delete, 4, 0, this);
        this.extraButton = new Widget(Strings.extraText, 5, 0, this);
        this.editButton = new Widget(Strings.editText, 6, 0, this);
        this.lowerLeftBtn = this.okButton;
        this.lowerCenterBtn = this.cancelButton;
        this.lowerRightBtn = this.closeButton;
    }
}
