/*
 * Shows the hero's equipment screen: a stat box, ten equipment slots in two columns around the
 * hero figure, and a bottom box listing named stat values. The constructor computes every size and
 * fills the static slotPositions table. render, useSideItem, updateSideButtons and onClose all
 * read that table, so a panel must be constructed before any of them run. Key moves and taps set
 * selectedIndex, and selectedItem comes from the hero's gameState keyed by the slot number as a
 * string. Pressing button id 0 opens an ItemStrip of matching inventory items as the main screen,
 * and key moves and taps land on slots 8 and 9 only while those slots hold an item.
 */
package unnamed;

import com.dorverio.onepiece.ObjectList;
import com.dorverio.onepiece.Graphics2;
import com.dorverio.onepiece.Screen;
import com.dorverio.onepiece.TextStyle;

public final class EquipmentPanel
        extends MenuPanel {

    /**
     * One third of contentHeight: the top two thirds hold the stat box, slots and hero, and the
     * bottom third holds the stat list.
     */
    private int sectionHeight;
    private int cellSize;
    /**
     * Number of stat lines that fit in one section (sectionHeight / rowPitch); render uses it as
     * lines per column, so i % columns picks the line and i / columns picks the column.
     */
    private int columns;
    /**
     * Index distance between vertically adjacent slots, because slots are numbered two per row
     * with even slots on the left and odd slots on the right.
     */
    private int step;
    /**
     * Number of stat columns, computed as the ceiling of Player.names.length / columns and kept at
     * least 1, because render divides contentWidth by it.
     */
    private int rows;

    /**
     * Shared by all instances; static initialisation and the constructor set it to 10, and clears
     * sets it to 0.
     */
    public static int slotCount;
    private int gridX;
    private int gridY;
    private int infoX;
    private int infoY;
    /**
     * Vertical distance between stat lines in the bottom box, 4 px tighter on low-resolution
     * screens.
     */
    private int rowPitch;
    private int selectionOffset = 0;
    private ItemEntry selectedItem = null;
    private MenuItem button;

    /**
     * Top-left x ([0]) and y ([1]) of each slot; because it is static, each new panel replaces the
     * table that every instance draws from.
     */
    public static int[][] slotPositions;
    private int lineSpacing = 0;

    /**
     * Extra upward shift applied to the slots and the stat box on debug, pointer and
     * low-resolution layouts.
     */
    private int pad = 0;

    /**
     * Item type that each empty slot accepts, indexed by slot number; onPress falls back to it
     * when selectedItem is null.
     */
    private byte[] itemTypes = {0, 1, 2, 3, 4, 5, 6, 7, 8};

    static {
        Static.regClass(15);
        cinitclone();
    }

    public static void cinitclone() {
        slotCount = 10;
    }

    public EquipmentPanel(String title) {
        label = title;

        // On pointer devices nothing is selected at first; on other devices slot 0 is selected.
        if (PirateWarCanvas.hasPointerEvents) {
            selectedIndex = -1;
        } else {
            selectedIndex = 0;
        }
        // itemHeight is the slot size. It starts at the menu row height, is raised on pointer
        // devices, capped outside debug mode, held at a minimum of 23 for pointer input, and
        // finally made odd.
        itemHeight = MenuPanel.rowHeight;

        if (PirateWarCanvas.hasPointerEvents) {
            itemHeight = 28;
            if (PirateWarCanvas.isDebugMode()) {
                itemHeight = 24;
            }
        }
        sectionHeight = contentHeight / 3;

        cellSize = contentWidth / 5;
        lineSpacing = PirateWarCanvas.lineHeight;
        if (PirateWarCanvas.isDebugMode() && Screen.screenHeight < 240) {
            lineSpacing = PirateWarCanvas.lineHeight - 3;
        }
        int inset = padding;
        if (PirateWarCanvas.isDebugMode()) {
            if (Screen.screenHeight < 240) {
                itemHeight = 20;
            }
            pad = 3;
            inset = 2;
        } else {
            // The cap is contentHeight / 6 + 1; for example, contentHeight 150 caps slots at 26
            // px.
            if (itemHeight > contentHeight / 6 + 1) {
                itemHeight = contentHeight / 6 + 1;
            }
        }
        // Keeps pointer slots at least 23 px, except on debug screens under 240 px high, which
        // keep 20.
        if (PirateWarCanvas.hasPointerEvents && itemHeight < 23 && (!PirateWarCanvas.isDebugMode() || Screen.screenHeight >= 240)) {
            itemHeight = 23;
            pad = 3;
        }
        // An odd size gives itemHeight / 2 an exact middle pixel; for example, 28 becomes 27 and
        // icons centre at offset 13.
        if (itemHeight % 2 == 0) {
            itemHeight--;
        }
        rowPitch = PirateWarCanvas.lineHeight;
        if (PirateWarCanvas.lowResolution) {
            inset = 2;
            rowPitch = PirateWarCanvas.lineHeight - 4;
            pad = 2;
        }
        infoX = contentX + inset;
        infoY = contentY + (sectionHeight << 1) + inset;
        slotCount = 10;
        // Example: sectionHeight 100 and rowPitch 16 give 6 lines per column, and 8 names then
        // give rows = 7 / 6 + 1 = 2 columns.
        columns = sectionHeight / rowPitch;
        rows = (Player.names.length - 1) / columns + 1;
        if (rows <= 0) {
            rows = 1;
        }
        step = 2;
        // The slot count is capped at 8 here, so the centring below ignores the extra slots 8 and
        // 9.
        int slots;
        if ((slots = slotCount) > 8) {
            slots = 8;
        }
        // Vertical start that centres the four regular slot rows in the top two sections. With 8
        // slots there are (8 + 1) / 2 - 1 = 3 row gaps, so sectionHeight 100 and itemHeight 27
        // give contentY + (200 - 81) / 2 = contentY + 59.
        gridX = contentY + ((sectionHeight << 1) - ((slots + 1) / 2 - 1) * itemHeight) / 2;
        // Horizontal start of the left column: a slot centred in the first fifth of contentWidth.
        gridY = contentX + cellSize / 2 - itemHeight / 2;

        kind = 1;
        slotPositions = UnitMover.allocPairs(slotCount, 2);
        // Even slots sit in the left column and odd slots 4 * cellSize + 3 to the right, and row i
        // / 2 moves down by itemHeight. Slots 8 and 9 share row 4 but are pulled inward and raised
        // by itemHeight * 5 / 4 (33 px for a 27 px slot), so they sit between the two columns.
        for (int i = 0; i < slotPositions.length; i++) {
            if (i == 8) {
                slotPositions[i][0] = gridY + i % 2 * ((cellSize << 2) + 3) + itemHeight * 5 / 4;
                slotPositions[i][1] = gridX - itemHeight / 2 + (i / 2) * itemHeight - itemHeight * 5 / 4 - pad;
            } else if (i == 9) {
                slotPositions[i][0] = gridY + i % 2 * ((cellSize << 2) + 3) - itemHeight * 5 / 4;
                slotPositions[i][1] = gridX - itemHeight / 2 + (i / 2) * itemHeight - itemHeight * 5 / 4 - pad;
            } else {
                slotPositions[i][0] = gridY + i % 2 * ((cellSize << 2) + 3);
                slotPositions[i][1] = gridX - itemHeight / 2 + (i / 2) * itemHeight - pad;
            }
        }

        // Its id 0 is the case that onPress handles.
        button = new MenuItem(Strings.closeLabel, 0, this);
        button = GameHud.placeWidget(button, 0);
    }

    /**
     * Resets the selection: when isTouchControlEnabled is true it selects slot 0 and that slot's
     * equipped item, otherwise it selects nothing. rows is recomputed from the current
     * Player.names length.
     */
    public final void refresh() {
        visible = false;
        if (PirateWarCanvas.isTouchControlEnabled()) {
            selectedIndex = 0;
            selectedItem = (ItemEntry) BattleScreen.hero.gameState.getItem("" + selectedIndex);
        } else {
            selectedIndex = -1;
            selectedItem = null;
        }
        currentButton = button;
        rows = (Player.names.length - 1) / columns + 1;
        if (rows <= 0) {
            rows = 1;
        }
    }

    public final void onPress(int buttonId, int extra) {
        switch (buttonId) {
            case 0:
                // Returns when no slot is selected or the index is past the last slot.
                if (selectedIndex < 0 || selectedIndex >= slotCount) {
                    return;
                }
                EquipmentPanel self = this;
                ObjectList matches = new ObjectList();
                // The wanted type comes from the equipped item, or from itemTypes when the slot is
                // empty.
                byte type;
                if (self.selectedItem != null) {
                    type = self.selectedItem.type;
                } else {
                    type = self.itemTypes[self.selectedIndex];
                }
                // Collects inventory items of category 3 that have the wanted type and a sortKey
                // of 0 or equal to the hero's styleId.
                for (int i = 0; i < Player.itemList.size(); i++) {
                    ItemEntry item;
                    if ((item = (ItemEntry) Player.itemList.get(i)).category == 3) {
                        if (item.type == type && (item.sortKey == 0 || item.sortKey == BattleScreen.hero.styleId)) {
                            matches.add(item);
                        }
                    }
                }
                ObjectList list = matches;
                // With no candidates a dialog is shown and the current screen stays.
                if (matches.size() == 0) {
                    PirateWarCanvas.showSimpleDialog(Strings.noItemsText);
                } else {
                    ItemStrip strip = new ItemStrip();
                    ItemStrip strip2 = strip;
                    // The strip is centred horizontally on the slot and placed one slot height
                    // plus 4 px above it; its cells are itemHeight square.
                    int x2 = slotPositions[selectedIndex][0] + itemHeight / 2;
                    int y2 = slotPositions[selectedIndex][1] - itemHeight - 4;
                    int cellW = itemHeight;
                    int yy = y2;
                    int xx = x2;
                    ObjectList items = list;
                    ItemStrip strip3 = strip;
                    strip.stripItems = items;
                    if (strip3.stripItems != null && strip3.stripItems.size() != 0) {
                        strip3.removeButton = new MenuItem(Strings.removeLabel, -1, strip3);
                        strip3.removeButton = GameHud.placeWidget(strip3.removeButton, 2);
                        strip3.equipButton = new MenuItem(Strings.equipLabel, 3, strip3);
                        strip3.equipButton = GameHud.placeWidget(strip3.equipButton, 0);
                        strip3.stripY = yy;
                        strip3.cellWidth = cellW;
                        // The strip is as wide as all its cells, capped at Screen.centerX rounded
                        // down to whole cells: for example, 5 cells of 27 px give 135, and centerX
                        // 120 cuts that to 108.
                        strip3.stripWidth = strip3.stripItems.size() * cellW;
                        if (strip3.stripWidth > Screen.centerX) {
                            strip3.stripWidth = Screen.centerX / cellW * cellW;
                        }
                        strip3.stripX = xx - strip3.stripWidth / 2;
                        // Keeps a 2 px margin at both screen edges; the right-edge check runs
                        // last, so it wins when the strip cannot satisfy both.
                        if (strip3.stripX < 2) {
                            strip3.stripX = 2;
                        }
                        if (strip3.stripX + strip3.stripWidth + 2 > Screen.screenWidth) {
                            strip3.stripX = Screen.screenWidth - strip3.stripWidth - 2;
                        }
                        // The scroll range is the hidden width, 135 - 108 = 27 in the example
                        // above, and zero when every cell fits.
                        strip3.scroller = new Scroller(strip3.stripX, strip3.stripY, strip3.stripWidth, strip3.cellWidth, 0, 0, strip3.stripItems.size() * cellW - strip3.stripWidth, true);
                        strip3.cellHeight = cellW;
                        // With isTouchControlEnabled the first item is selected and focus moves
                        // between the remove and equip buttons; otherwise the strip starts in mode
                        // -1.
                        if (PirateWarCanvas.isTouchControlEnabled()) {
                            strip3.mode = 0;
                            strip3.selectItem();


                            strip3.focusFirst = strip3.removeButton;
                            strip3.focusSecond = strip3.equipButton;
                            strip3.focusCurrent = strip3.focusFirst;
                            strip3.focusLast = strip3.equipButton;
                        } else {
                            strip3.mode = -1;
                        }
                    }
                    // render draws this panel's info popup and base menu only while mainScreen is
                    // null, so both stay hidden while the strip is shown.
                    PirateWarCanvas.setMainScreen(strip2);
                }
                break;
        }
    }

    public final void render(Graphics2 graphics) {
        int inset = 0;
        if (PirateWarCanvas.lowResolution) {
            inset = 3;
        }
        // Stat box three cells wide, centred horizontally and spanning the top two sections minus
        // padding.
        GameHud.drawBorderedPanel(graphics, contentX + contentWidth / 2 - cellSize * 3 / 2 - inset, contentY + padding - pad, cellSize * 3, (sectionHeight << 1) - (padding << 1) + pad, (byte) 0, 3);
        // i and j anchor the first stat line's text; each icon is drawn 8 px to the left and 5 px
        // lower.
        int i = contentX + contentWidth / 2 - cellSize * 3 / 2 - inset + 3 + 14;
        int j = contentY + padding + 4 - pad;
        GameHud.sprite14.drawFrame(2, i - 8, j + 5, 0, 3, graphics);
        // Each stat line shows the animated value from its MenuPanel list once that list is
        // non-empty and pulsePhase has reached 60; otherwise it shows two Player values joined by
        // a slash.
        if (MenuPanel.cellRenderers.count > 0 && MenuPanel.pulsePhase >= 60) {
            MenuPanel.cellRenderers.drawValue(graphics, TextStyle.highlightFont, i, j, 0);
        } else {
            TextStyle.TextRenderer.drawText(graphics, new StringBuffer().append(Player.strength).append("/").append(Player.vitality).toString(), i, j, 0);
        }
        GameHud.sprite14.drawFrame(4, i - 8, j + lineSpacing + 5, 0, 3, graphics);
        if (MenuPanel.cellBackgrounds.count > 0 && MenuPanel.pulsePhase >= 60) {
            MenuPanel.cellBackgrounds.drawValue(graphics, TextStyle.highlightFont, i, j + lineSpacing, 0);
        } else {
            TextStyle.TextRenderer.drawText(graphics, new StringBuffer().append(Player.intelligence).append("/").append(Player.luck).toString(), i, j + lineSpacing, 0);
        }
        GameHud.sprite14.drawFrame(3, i - 8, j + (lineSpacing << 1) + 5, 0, 3, graphics);
        if (MenuPanel.cellBorders.count > 0 && MenuPanel.pulsePhase >= 60) {
            MenuPanel.cellBorders.drawValue(graphics, TextStyle.highlightFont, i, j + (lineSpacing << 1), 0);
        } else {
            TextStyle.TextRenderer.drawText(graphics, new StringBuffer().append(Player.agility).append("/").append(Player.spirit).toString(), i, j + (lineSpacing << 1), 0);
        }
        GameHud.sprite14.drawFrame(6, i - 8, j + lineSpacing * 3 + 5, 0, 3, graphics);

        // The fourth line shows "00:00" until cellOverlays holds a value, regardless of
        // pulsePhase.
        if (MenuPanel.cellOverlays.count <= 0) {
            TextStyle.TextRenderer.drawText(graphics, "00:00", i, j + lineSpacing * 3, 0);
        } else {
            MenuPanel.cellOverlays.drawValue(graphics, TextStyle.highlightFont, i, j + lineSpacing * 3, 0);
        }

        GameHud.sprite14.drawFrame(5, i - 8, j + 5 + (lineSpacing << 2), 0, 3, graphics);
        TextStyle.TextRenderer.drawText(graphics, new StringBuffer().append(BattleScreen.hero.gold).toString(), i, j + (lineSpacing << 2), 0);

        // Only slots 0 to 7 get a border; slots 8 and 9 draw just their content. An empty slot
        // shows frame k of sprite21 as its placeholder.
        for (int k = 0; k < slotCount; k++) {
            if (k < 8) {
                GameHud.drawBorderedPanel(graphics, slotPositions[k][0] - 1, slotPositions[k][1] - 1, itemHeight - 2, itemHeight - 2, (byte) 0, 3);
            }
            ItemEntry entry;
            if ((entry = (ItemEntry) BattleScreen.hero.gameState.getItem("" + k)) != null) {
                entry.drawSheetIcon(graphics, slotPositions[k][0] + itemHeight / 2 - 1, slotPositions[k][1] + itemHeight / 2 - 1, itemHeight - 3);
                entry.drawItemWithFrame(graphics, slotPositions[k][0] + itemHeight / 2 - 1, slotPositions[k][1] + itemHeight / 2 - 1, itemHeight, 1);
            } else {
                GameHud.sprite21.drawFrame(k, slotPositions[k][0] + itemHeight / 2 - 1, slotPositions[k][1] + itemHeight / 2 - 1, 0, 3, graphics);
            }
            // The selection frame is two nested white rectangles (colour -1 sets every ARGB bit),
            // drawn only while mode flag 1 is set.
            if (selectedIndex == k && Page.isModeFlagSet((byte) 1)) {
                graphics.setColor(-1);
                graphics.drawRect(slotPositions[k][0], slotPositions[k][1], itemHeight - 4, itemHeight - 4);
                graphics.drawRect(slotPositions[k][0] + 1, slotPositions[k][1] + 1, itemHeight - 6, itemHeight - 6);
            }
        }

        // The hero and its shadow stand at three fifths of the content width, on the line between
        // the first and second sections.
        graphics.drawImage(Actor.shadowImage, contentX + contentWidth / 5 * 3 + 1 - inset, contentY + sectionHeight + BattleScreen.hero.height / 4, 3);
        BattleScreen.hero.drawFrame(graphics, contentX + contentWidth / 5 * 3 - inset, contentY + sectionHeight + BattleScreen.hero.height / 4, 0, true);
        GameHud.drawBorderedPanel(graphics, contentX, contentY + (sectionHeight << 1), contentWidth, sectionHeight - padding, (byte) 0, 4);

        if (PirateWarCanvas.lowResolution || columns == 2 && !PirateWarCanvas.isDebugMode()) {
            // no room for label and value side by side: alternate between them
            for (i = 0; i < Player.names.length; i++) {
                // In each 60-frame cycle the label shows for 20 frames and the value for 40.
                if (PirateWarCanvas.frameCounter % 60 < 20) {
                    // Stat i goes to column i / columns and line i % columns, with columns spaced
                    // contentWidth / rows apart.
                    TextStyle.TextRenderer.drawText(graphics, Strings.statLabels[i], infoX + i / columns * contentWidth / rows, infoY + (i % columns) * rowPitch, 0);
                } else {
                    TextStyle.TextRenderer.drawText(graphics, new StringBuffer().append(Player.names[i]).toString(), infoX + i / columns * contentWidth / rows, infoY + (i % columns) * rowPitch, 0);
                }
            }

        } else {
            for (i = 0; i < Player.names.length; i++) {
                TextStyle.IconRenderer.drawText(graphics, Strings.statLabels[i], infoX + i / columns * contentWidth / rows, infoY + (i % columns) * rowPitch, 0);
                // The value is drawn 25 px to the right of its label.
                TextStyle.TextRenderer.drawText(graphics, new StringBuffer().append(Player.names[i]).toString(), infoX + i / columns * contentWidth / rows + 25, infoY + (i % columns) * rowPitch, 0);
            }

        }
        PirateWarCanvas.centerCanvasView(graphics);
        // The item info and the base menu draw only with mode flag 1 set, popupA inactive and no
        // main screen, so they disappear while an ItemStrip is open.
        if (Page.isModeFlagSet((byte) 1) && !PirateWarCanvas.popupA.active && PirateWarCanvas.mainScreen == null) {
            if (visible && selectedItem != null) {
                drawItemInfo(graphics, selectedItem, null, (byte) 0, popupX, popupY, false);
            }
            super.render(graphics);
        }
    }

    public final void tick() {
        // Fading runs only while an item is selected; the animation reset runs on every tick.
        if (selectedItem != null) {
            tickFade();
        }
        resetAnimation();
    }

    /**
     * Skill slots act as directions, each released after use: 0 is left, 2 right, 1 up and 3 down.
     */
    public final void useSideItem() {
        int moved = 0;
        int previous = selectedIndex;
        if (PirateWarCanvas.isSkillSlotHeld(0)) {
            if (selectedIndex == 8) {
                selectedIndex = 6;
            } else if (selectedIndex % step == 0) {
                Page.setModeFlag((byte) 0);
            } else {
                selectedIndex--;
            }
            PirateWarCanvas.releaseSkillSlot(0);
            moved = 1;
        } else if (PirateWarCanvas.isSkillSlotHeld(2)) {
            // Right from 9 goes to 7; from any other odd slot it moves on to the next even slot,
            // for example from 3 to 4.
            if (selectedIndex == 9) {
                selectedIndex = 7;
            } else {
                selectedIndex++;
            }
            PirateWarCanvas.releaseSkillSlot(2);
            moved = 1;
        } else if (PirateWarCanvas.isSkillSlotHeld(1)) {
            if (selectedIndex >= step) {
                selectedIndex -= step;
            }
            PirateWarCanvas.releaseSkillSlot(1);
            moved = 1;
        } else if (PirateWarCanvas.isSkillSlotHeld(3)) {
            // Down moves only from rows above row 4, so slots 6 and 7 reach 8 and 9.
            if (selectedIndex < slotCount - step) {
                selectedIndex += step;
            }
            PirateWarCanvas.releaseSkillSlot(3);
            moved = 1;
        }
        if (moved != 0) {
            visible = false;
            // Passes the index through GameHud.wrapIndex with slotCount - 1 as the limit.
            selectedIndex = GameHud.wrapIndex(selectedIndex, slotCount - 1, false);
            // An empty slot 8 or 9 redirects to the other one if that holds an item; otherwise the
            // move is undone and the method returns without calling super.useSideItem. For
            // example, down from 6 to an empty 8 with 9 filled ends on 9.
            if (selectedIndex == 8) {
                ItemEntry entry;
                if ((entry = (ItemEntry) BattleScreen.hero.gameState.getItem("" + selectedIndex)) == null) {
                    ItemEntry entry2;
                    if ((entry2 = (ItemEntry) BattleScreen.hero.gameState.getItem("9")) == null) {
                        selectedIndex = previous;
                        return;
                    } else {
                        selectedIndex = 9;
                    }
                }
            } else if (selectedIndex == 9) {
                ItemEntry entry;
                if ((entry = (ItemEntry) BattleScreen.hero.gameState.getItem("" + selectedIndex)) == null) {
                    ItemEntry entry2;
                    if ((entry2 = (ItemEntry) BattleScreen.hero.gameState.getItem("8")) == null) {
                        selectedIndex = previous;
                        return;
                    } else {
                        selectedIndex = 8;
                    }
                }
            }

            // Refreshes selectedItem from the slot's equipped item, which is null for an empty
            // slot.
            selectedItem = (ItemEntry) BattleScreen.hero.gameState.getItem("" + selectedIndex);
        }
        super.useSideItem();
    }

    public final void updateSideButtons() {
        // Each tap hit box is itemHeight square, starting 2 px up and left of its slot.
        if (PirateWarCanvas.isTappedIn(contentX, contentY, contentWidth, contentHeight)) {
            for (int i = 0; i < slotCount; i++) {
                if (PirateWarCanvas.isTappedIn(slotPositions[i][0] - 2, slotPositions[i][1] - 2, itemHeight, itemHeight)) {
                    ItemEntry entry;
                    // The gameState lookup runs only for slots 8 and 9, so an empty 8 or 9
                    // swallows the tap without changing the selection.
                    if ((i != 8 && i != 9) || (entry = (ItemEntry) BattleScreen.hero.gameState.getItem("" + i)) != null) {
                        // The first tap on a slot selects it and focuses the button; a tap on the
                        // already selected slot activates the button.
                        if (i != selectedIndex) {
                            selectedIndex = i;
                            selectedItem = (ItemEntry) BattleScreen.hero.gameState.getItem("" + selectedIndex);
                            currentButton = button;
                            focusedButton = currentButton;
                            visible = false;
                        } else {
                            button.activate();
                        }
                        PirateWarCanvas.touchTapped = false;
                        break;
                    } else {
                        PirateWarCanvas.touchTapped = false;
                        break;
                    }
                }
            }
        }
        super.updateSideButtons();
    }

    /**
     * Places selectedItem beside the selected slot: right of the panel on screens 400 px or wider,
     * otherwise right of left-column slots and left of right-column slots, one slot height lower.
     * It dereferences selectedItem and indexes by selectedIndex, so both must be set.
     */
    public final void onClose() {
        if (Screen.screenWidth >= 400) {
            placeAt(selectedItem, contentX + panelWidth, slotPositions[selectedIndex][1] + 1);
        } else if (selectedIndex % 2 == 0) {
            placeAt(selectedItem, slotPositions[selectedIndex][0] + itemHeight + selectedItem.width / 2 + 2, slotPositions[selectedIndex][1] + itemHeight);
        } else {
            placeAt(selectedItem, slotPositions[selectedIndex][0] - selectedItem.width / 2 - 6, slotPositions[selectedIndex][1] + itemHeight);
        }
    }

    /**
     * Picks up a different item in the selected slot only while an item is already selected, and
     * clears visible when it does.
     */
    public final void onSelectionChanged() {
        ItemEntry entry;
        if ((entry = (ItemEntry) BattleScreen.hero.gameState.getItem("" + selectedIndex)) != null && selectedItem != null && entry != selectedItem) {
            selectedItem = entry;
            visible = false;
        }
    }

    /**
     * Zeroes the shared statics; a panel must be constructed again before render or navigation
     * reads slotPositions.
     */
    public static void clears() {
        slotCount = 0;
        slotPositions = null;
    }
}
