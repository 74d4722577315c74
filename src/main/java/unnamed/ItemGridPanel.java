/*
 * Lays out a list of item entries as a scrollable grid of square cells, columns wide, and handles
 * selecting a cell by keys or taps. Cell index i maps to column i % columns and row i / columns.
 * The same arithmetic is used to draw, to hit-test taps, to bound key movement and to scroll the
 * selected row into view. Selecting a cell asks the overridable getItems and getSelectedEntry
 * hooks for buttons, which setItems assigns to the screen's button positions; the base hooks
 * return null, so a plain panel offers no buttons. The static fields are shared by every panel and
 * are reset by cinitclone and clears.
 */
package unnamed;

import com.dorverio.onepiece.Graphics2;
import com.dorverio.onepiece.ObjectList;

public class ItemGridPanel extends MenuPanel
{
    public ObjectList items = new ObjectList();
    public ObjectList hints = new ObjectList();
    private ObjectList selectionList = new ObjectList();
    public ItemEntry selectedItem;
    public static ItemEntry dragItem;
    /**
     * A one-shot request, shared by all panels, for update to move the selection to the entry that
     * matches dragItem.
     */
    public static boolean pendingSelect;
    public byte lastKey = 0;
    public MenuItem activeEntry;
    public ChoiceDialog slider;
    /**
     * columns is a divisor throughout. After clears sets it to 0, it must be restored (cinitclone
     * sets 5) before any panel is laid out, drawn or tapped.
     */
    public static int columns;
    public static int rowCount;
    private Scroller scroll;
    private ProgressBar backdrop = new ProgressBar();

    /**
     * Shared flag; the first panel whose init runs re-sorts its items and clears the flag.
     */
    public static boolean refreshPending;
    public int cooldown = 0;

    static {
        Static.regClass(18);
        cinitclone();
    }

    public static void cinitclone()
    {
        pendingSelect = false;
        columns = 5;
        refreshPending = false;
    }

    public ItemGridPanel(String name, ObjectList i, int focus, int x)
    {
        label = name;
        items = i;
        contentWidth = rowHeightBase * columns;
        contentX = x + panelWidth / 2 - contentWidth / 2 + 10;
        contentY = originY + 32;
        slotCount = focus;

        // (focus - 1) / columns + 1 rounds the row count up for focus of 1 or more, so 12 slots in
        // 5 columns need 3 rows. The scroll range is the height of those rows minus the visible
        // height, plus padding.
        int range = ((focus - 1) / columns + 1) * rowHeightBase - contentHeight + padding;
        scroll = new Scroller(contentX, contentY, contentWidth, contentHeight, 0, 0, range, true);

        // The scroll indicator sits just right of the grid. Its length is the content height minus
        // one padding at each end.
        int popupX = contentX + contentWidth + padding;
        int popupY = contentY + padding / 2;
        int popupW = contentHeight - (padding << 1);
        backdrop.setBounds(popupX, popupY, popupW, 0xFF866C4E);
    }

    public final void init()
    {
        visible = false;
        fadeTicks = 0;

        // Under touch control the first cell is selected at once. Otherwise the panel opens with
        // nothing selected, unless the last key recorded was 101.
        if (GameState.isTouchControlEnabled()) {
            selectedIndex = 0;
            if (items.size() > 0)
                setItems(getItems());
        }
        else {
            selectedIndex = -1;
            setItems(null);
            selectedItem = null;

            if (lastKey == (byte)101) {
                selectedIndex = 0;
                if (items.size() > 0)
                    setItems(getItems());
            }
        }

        if (refreshPending) {
            items = ItemEntry.sortEntries(items);
            refreshPending = false;
        }
    }

    public final void drawPopup(Graphics2 g)
    {
        GameState.centerCanvasView(g);
        GameHud.drawBorderedPanel(g, contentX, contentY, contentWidth, contentHeight - padding, (byte)0, 3);
        g.setClip(contentX - 1, contentY + 1, contentWidth + 2, contentHeight - 1 - padding);

        g.translate(contentX, contentY);
        g.translate(0, -scroll.target);

        // After the translation, cells are drawn in grid coordinates: with 5 columns, cell 7 is
        // column 2, row 1, centered 2.5 cells across and 1.5 cells down.
        for (int i = 0; i < items.size(); i++) {
            ItemEntry entry = (ItemEntry)items.get(i);
            if (entry.category == 3 || entry.category == 102 || entry.category == 103)
                entry.drawSheetIcon(g, i % columns * rowHeightBase + rowHeightBase / 2, i / columns * rowHeightBase + rowHeightBase / 2, rowHeightBase);

            entry.drawItem(g, i % columns * rowHeightBase + rowHeightBase / 2, i / columns * rowHeightBase + rowHeightBase / 2, rowHeightBase);
            // Category 4 entries also draw their database item over the cell, but only while
            // scrollOffset is 0.
            if (entry.category == 4 && scrollOffset == 0)
                ItemDatabase.find(entry.typeId).drawItem(g, i % columns * rowHeightBase + 1, i / columns * rowHeightBase + 1, rowHeightBase - 1);

            drawItemOverlay(g, entry, i % columns * rowHeightBase + rowHeightBase - 1, i / columns * rowHeightBase + rowHeightBase - 1);
            // The selection frame shows only while mode flag 1 is set; low resolution drops the
            // inner second outline.
            if (selectedIndex == i && Page.isModeFlagSet((byte)1)) {
                g.setColor(0xFFFFFFFF);
                g.drawRect(i % columns * rowHeightBase + 1, i / columns * rowHeightBase + 1, rowHeightBase - 2, rowHeightBase - 2);
                if (!GameState.lowResolution)
                    g.drawRect(i % columns * rowHeightBase + 2, i / columns * rowHeightBase + 2, rowHeightBase - 4, rowHeightBase - 4);
            }
        }

        // fill the remaining cells of the last row with empty slots
        if (slotCount % columns != 0)
            for (int i = slotCount; i < slotCount + (columns - slotCount % columns); i++)
                g.drawImagePart(GameHud.hudImage4, 0, 0, rowHeightBase - 1, rowHeightBase - 1, 0, i % columns * rowHeightBase + 1, i / columns * rowHeightBase + 1, 0);
        // Grid lines follow slotCount, not the entry count. There are columns - 1 vertical lines,
        // and one more horizontal line than there are rows, so 3 rows give 4.
        g.setColor(0xFFD6C7B8);
        for (int i = 0; i < columns - 1; i++)
            g.fillRect(rowHeightBase + i * rowHeightBase, 1, 1, rowHeightBase * ((slotCount - 1) / columns + 1));
        for (int i = 0; i <= (slotCount - 1) / columns + 1; i++)
            g.fillRect(1, i * rowHeightBase, contentWidth - 1, 1);

        // Resets the view so the drawing that follows is no longer shifted by the grid translation
        // or the scroll.
        GameState.centerCanvasView(g);
        g.setColor(0xFF6A4B2A);
        g.drawRect(contentX, contentY + 2, 0, contentHeight - padding - 4);
        drawSlot(g, contentX + contentWidth / 2, originY - 10);

        // Mode flag 1 gates the scroll indicator, the item detail, the selection buttons and the
        // base drawing. The indicator appears only when the scroll range is above 0.
        if (Page.isModeFlagSet((byte)1)) {
            if (scroll.maxPosition > 0)
                backdrop.draw(g);
            if (visible && selectedItem != null)
                drawItemDetail(g, selectedItem, hints, (byte)0, popupX, popupY, false);
            if (selectionList != null && GameState.isIdle())
                for (int i = 0; i < selectionList.size(); i++) {
                    MenuItem button = (MenuItem)selectionList.get(i);
                    button.render(g, button.anchorX, button.anchorY);
                }
            super.drawPopup(g);
        }
    }

    /**
     * Empty hook for subclasses to draw over a cell; x and y are the cell's bottom-right corner,
     * one pixel inside.
     */
    public void drawItemOverlay(Graphics2 g, ItemEntry item, int x, int y) { }

    /**
     * Empty hook for a decoration centered over the grid, 10 above originY.
     */
    public void drawSlot(Graphics2 g, int x, int y) { }

    public final void update()
    {
        int last = scroll.target;
        scroll.animate();
        backdrop.setProgress(scroll.target, scroll.maxPosition);

        // Any scroll movement hides the item detail. Its fade advances only while the scroll is
        // still and an entry is selected.
        if (scroll.target != last || scroll.active)
            visible = false;
        else if (selectedItem != null)
            tickFade();
        // When the selected entry is marked removed, the selection is dropped and the index is
        // passed through updateSelection again.
        if (selectedItem != null && selectedItem.removed) {
            selectedItem = null;
            updateSelection();
        }
        if (pendingSelect) {
            pendingSelect = false;
            // The request is consumed even when nothing matches. A match needs equal category and
            // itemId, and the first match wins.
            if (selectedItem != null && dragItem != null)
                for (int i = 0; i < items.size(); i++) {
                    ItemEntry item = (ItemEntry)items.get(i);
                    if (item.category == dragItem.category && item.itemId == dragItem.itemId) {
                        selectedIndex = i;
                        onSelectionChanged();
                        break;
                    }
                }
        }
        if (cooldown > 0)
            cooldown--;
    }

    public final void updateButtons()
    {
        boolean changed = false;
        if (GameState.isSkillSlotHeld(0)) {
            // Left from the first column leaves the grid by setting mode flag 0 instead of moving.
            // Right has no bound here; updateSelection passes the index through wrapIndex.
            if (selectedIndex % columns == 0)
                Page.setModeFlag((byte)0);
            else
                selectedIndex--;
            GameState.releaseSkillSlot(0);
            changed = true;
        }
        else if (GameState.isSkillSlotHeld(2)) {
            selectedIndex++;
            GameState.releaseSkillSlot(2);
            changed = true;
        }
        else if (GameState.isSkillSlotHeld(1)) {
            if (selectedIndex >= columns)
                selectedIndex -= columns;
            GameState.releaseSkillSlot(1);
            changed = true;
        }
        else if (GameState.isSkillSlotHeld(3)) {
            // Down moves only when a full row of entries lies below: with 12 entries and 5
            // columns, 6 goes to 11 but 7 stays.
            if (selectedIndex < items.size() - columns)
                selectedIndex += columns;
            GameState.releaseSkillSlot(3);
            changed = true;
        }
        if (changed)
            updateSelection();
        super.updateButtons();
        updateInputState();
    }

    public final void updateItems()
    {
        scroll.stepX();
        if (GameState.isTappedIn(contentX, contentY, contentWidth, contentHeight)) {
            int col = (GameState.pointerX - contentX) / rowHeightBase;
            // Adding scroll.target maps the screen tap back to content space. A tap 2.5 cells
            // right and 1.2 cells down at scroll 0 hits 2 + 1 * 5 = 7.
            int row = (GameState.pointerY - contentY + scroll.target) / rowHeightBase;
            int tappedIndex = col + row * columns;
            int itemCount = items.size();
            if (tappedIndex >= 0 && tappedIndex < itemCount) {
                // The tap is consumed. Tapping the already selected cell activates activeEntry,
                // which setItems assigns only when more than two buttons were offered.
                GameState.touchTapped = false;
                if (tappedIndex == selectedIndex)
                    activeEntry.activate();
                else {
                    visible = false;
                    selectedIndex = tappedIndex;
                    setItems(getItems());
                }
                if (!Page.isModeFlagSet((byte)1))
                    Page.setModeFlag((byte)1);
            }
            else {
                // A tap inside the grid but past the last entry clears the selection and its
                // buttons.
                selectedItem = null;
                visible = false;
                selectedIndex = -1;
                setItems(null);
            }
        }
        if (selectionList != null)
            for (int i = 0; i < selectionList.size(); i++) {
                MenuItem button = (MenuItem)selectionList.get(i);
                button.update();
            }
        super.updateItems();
    }

    public ObjectList getItems()
    {
        return null;
    }

    public final void setItems(ObjectList buttons)
    {
        // Resets the key-mode buttons and the touch button list, so a null list leaves the panel
        // with no buttons.
        leftButton = null;
        centerButton = null;
        selectionList.clear();
        if (buttons == null) {
            return;
        }
        // getSelectedEntry's button, if any, is appended to the given list. More than two buttons
        // collapse into activeEntry. One or two are placed directly: at center and lower right
        // with pointer events, or at center and left without.
        MenuItem button = getSelectedEntry();
        if (button != null)
            buttons.add(button);
        if (buttons.size() > 2) {
            if (GameState.hasPointerEvents) {
                activeEntry = GameHud.placeWidget(activeEntry, 0);
                selectionList.add(activeEntry);
                lowerCenterButton = activeEntry;
            }
            else
                centerButton = activeEntry;
            return;
        }
        if (GameState.hasPointerEvents) {
            selectionList = buttons;
            for (int i = 0; i < selectionList.size(); i++) {
                button = (MenuItem)selectionList.get(i);
                button = GameHud.placeWidget(button, i);
                if (i == 0)
                    lowerCenterButton = button;
                if (i == 1)
                    lowerRightButton = button;
            }
        }
        else
            for (int i = 0; i < buttons.size(); i++) {
                button = (MenuItem)buttons.get(i);
                if (i == 0)
                    centerButton = button;
                if (i == 1)
                    leftButton = button;
            }
    }

    public MenuItem getSelectedEntry()
    {
        return null;
    }

    public final void onClose()
    {
        // Anchors the selected entry just right of the panel and 4 below its row's bottom edge on
        // screen. For index 7 with 5 columns, that edge is 2 cells down, less the scroll.
        placeAt(selectedItem, contentX + panelWidth, contentY + (selectedIndex / columns + 1) * rowHeightBase - scroll.target + 4);
    }

    public final void onSelectionChanged()
    {
        // Expects selectedIndex to lie within the list. The entry is swapped in only when one is
        // already selected, so this never starts a selection from none.
        ItemEntry selected = (ItemEntry)items.get(selectedIndex);
        if (selected != null && selectedItem != null)
            if (selected != selectedItem) {
                selectedItem = selected;
                visible = false;
            }
    }

    private void updateSelection()
    {
        visible = false;
        // Passes the index through wrapIndex with size - 1 as the bound. It then scrolls so the
        // selected row's bottom edge sits half the view height down. Buttons are rebuilt only for
        // an index of 0 or more.
        selectedIndex = GameHud.wrapIndex(selectedIndex, items.size() - 1, false);
        scroll.setPosition((selectedIndex / columns + 1) * rowHeightBase - contentHeight / 2);
        if (selectedIndex >= 0) setItems(getItems());
    }

    public static void clears()
    {
        dragItem = null;
        pendingSelect = false;
        columns = 0;
        rowCount = 0;
        refreshPending = false;
    }
}
