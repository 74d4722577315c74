/*
 * Lays out and runs an equipment screen. The constructor sizes the rows and slots from the panel's
 * width, height and device flags, and fills the shared slotPositions table. Drawing, touch hit
 * tests, tooltips and the item picker all read that table. updateAndDraw paints the stat box, ten
 * slots showing the player's equipped items (looked up in itemMap by the slot number as a string),
 * the portrait and the label block. Key moves and touches change selectedIndex and selectedItem,
 * and firing on a slot gathers matching bag items into a ScrollItemPanel popup. By keys or touch,
 * slots 8 and 9 can be chosen only while they hold an item.
 */
package app.game;

import com.dorverio.onepiece3.Canvas2;
import com.dorverio.onepiece3.FontLoader;
import com.dorverio.onepiece3.ObjectList;
import com.dorverio.onepiece3.Screen;

/**
 * Equipment panel: a stat box, ten equipment slots in two columns (slots 8 and 9 set inward), the
 * player portrait and a paged block of labels below.
 */
public final class EquipmentPanel extends MenuPanel
{

    /**
     * One third of the panel height. The top two thirds hold the stat box and the slots, and the
     * bottom third holds the labels.
     */
    private int barHeight;
    /**
     * One fifth of the panel width. The stat box is three cells wide, and the right slot column
     * starts four cells plus 3 px right of the left one.
     */
    private int cellWidth;

    /**
     * Labels per page column, found as barHeight / rowSpacing2.
     */
    private int rows;
    private int columns;
    /**
     * Label columns needed, rounded up. For example, 7 labels with 4 rows gives (7-1)/4+1 = 2.
     */
    private int pageCount;
    /**
     * Static and shared with slotPositions. cinitclone and the constructor set it to 10, and
     * clears() zeroes it.
     */
    public static int slotCount;

    private int gridY;
    private int gridX;
    private int labelX;
    private int labelY;
    /**
     * Vertical step between label lines. rowSpacing is the slot size and step.
     */
    private int rowSpacing2;
    private int counter = 0;

    private Item selectedItem = null;
    private Button cursorWidget;

    /**
     * Static table indexed as [slot][0 = x, 1 = y], giving each slot's top-left corner. It is
     * rebuilt by each constructor.
     */
    public static int[][] slotPositions;
    /**
     * Vertical step between the five stat lines in the stat box.
     */
    private int labelSpacing = 0;
    /**
     * Pixels every slot and the stat box are lifted up on low-detail or compact layouts.
     */
    private int yOffset = 0;

    /**
     * Default slot type per slot index, used to filter bag items when the chosen slot is empty.
     */
    private final byte[] slotKeys = {0, 1, 2, 3, 4, 5, 6, 7, 8};

    static {
        Static.regClass(15);
        cinitclone();
    }

    /**
     * Sets the static default that clears() resets to zero.
     */
    public static void cinitclone()
    {
        slotCount = 10;
    }

    public EquipmentPanel(String title)
    {
        this.title = title;

        // Touch-only devices start with no slot selected, and key devices start on slot 0.
        if (GameCanvas.touchOnly) {
            this.selectedIndex = -1;
        } else {
            this.selectedIndex = 0;
        }

        // rowSpacing is the slot edge length and the vertical step between slot rows. The steps
        // below pick it from the device flags. A low-detail screen shorter than 240 px uses 20.
        // Other layouts are capped at height/6+1, and touch-only layouts get at least 23 except on
        // small low-detail screens.
        this.rowSpacing = MenuPanel.defaultRowSpacing;

        if (GameCanvas.touchOnly) {
            this.rowSpacing = 28;
            if (GameCanvas.isLowDetail()) {
                this.rowSpacing = 24;
            }
        }

        this.barHeight = height / 3;
        this.cellWidth = width / 5;
        this.labelSpacing = GameCanvas.lineHeight;

        if (GameCanvas.isLowDetail() && Screen.screenHeight < 240) {
            this.labelSpacing = GameCanvas.lineHeight - 3;
        }

        int pad = padding;

        if (GameCanvas.isLowDetail()) {
            if (Screen.screenHeight < 240) {
                rowSpacing = 20;
            }
            yOffset = 3;
            pad = 2;
        } else if (rowSpacing > height / 6 + 1) {
            rowSpacing = height / 6 + 1;
        }

        if (GameCanvas.touchOnly && rowSpacing < 23 && (!GameCanvas.isLowDetail() || Screen.screenHeight >= 240)) {
            rowSpacing = 23;
            yOffset = 3;
        }

        // Forces an odd size so that rowSpacing/2 lands on the middle pixel. For example, 28
        // becomes 27, with 13 px on each side of pixel 13.
        if (rowSpacing % 2 == 0) rowSpacing--;

        this.rowSpacing2 = GameCanvas.lineHeight;

        if (GameCanvas.compactMode) {
            pad = 2;
            rowSpacing2 = GameCanvas.lineHeight - 4;
            yOffset = 2;
        }

        this.labelX = posX + pad;
        this.labelY = posY + (this.barHeight<<1) + pad;
        slotCount = 10;
        this.rows = this.barHeight / this.rowSpacing2;
        // Integer division rounds toward zero, so an empty label list gives (-1)/rows+1 = 1.
        this.pageCount = (GameData.labels.length - 1) / this.rows + 1;

        if (pageCount <= 0) {
            this.pageCount = 1;
        }

        this.columns = 2;
        // Only slots 0 to 7 form the regular grid, which has four rows of two.
        int visibleSlots = slotCount > 8 ? 8 : slotCount;
        // Centres the four slot rows in the top two thirds. For example, with barHeight 60 and
        // rowSpacing 27: (120 - 3*27)/2 = 19 px below posY.
        this.gridY = posY + ((barHeight<<1) - ((visibleSlots + 1) / 2 - 1) * rowSpacing) / 2;
        // Centres the left column's first slot in the first cell. For example, cellWidth 40 and
        // rowSpacing 27 give posX + 20 - 13.
        this.gridX = posX + cellWidth / 2 - rowSpacing / 2;
        this.focusMode = 1;
        slotPositions = ArrayUtil.createIntPairs(slotCount, 2);

        // Even slots go in the left column at gridX, and odd slots in the right column at gridX +
        // cellWidth*4 + 3. Slot i sits in row i/2.
        for (int i = 0; i < slotPositions.length; i++) {
            // slots 8 and 9 are shifted inward, between the two columns
            if (i==8) {
                // Slot 8 would be row 4 of the left column. It is moved right and up by
                // rowSpacing*5/4 (33 px when rowSpacing is 27).
                slotPositions[i][0] = gridX + i % 2 * (cellWidth*4+3) + rowSpacing*5/4;
                slotPositions[i][1] = gridY - rowSpacing/2 + (i / 2) * rowSpacing - rowSpacing*5/4 - yOffset;
            } else if (i==9) {
                // Slot 9 gets the mirror shift, left and up from the right column.
                slotPositions[i][0] = gridX + i % 2 * (cellWidth*4+3) - rowSpacing*5/4;
                slotPositions[i][1] = gridY - rowSpacing/2 + (i / 2) * rowSpacing - rowSpacing*5/4 - yOffset;
            } else {
                slotPositions[i][0] = gridX + i % 2 * (cellWidth*4+3);
                slotPositions[i][1] = gridY - rowSpacing/2 + (i / 2) * rowSpacing - yOffset;
            }
        }

        // The cursor button is built with action code 0, the code onPointerPress handles.
        // positionSlot returns the instance that is kept.
        this.cursorWidget = new Button(Strings.quickSlotButtonLabel, 0, this);
        this.cursorWidget = Painter2.positionSlot(cursorWidget, 0);
    }

    public final void init()
    {
        // Touch-capable devices select slot 0 and its equipped item, if any. Other devices start
        // with nothing selected.
        dirty = false;
        if (GameCanvas.hasTouchSupport()) {
            selectedIndex = 0;
            selectedItem = (Item) BattleScene.player.itemMap.get("" + selectedIndex);
        } else {
            selectedIndex = -1;
            selectedItem = null;
        }
        this.focusedControl = cursorWidget;
        // Recomputed on each init because GameData.labels may have changed since construction.
        this.pageCount = (GameData.labels.length - 1) / this.rows + 1;
        if (pageCount <= 0) {
            this.pageCount = 1;
        }
    }

    public final void onPointerPress(int action, int pressType)
    {
        switch (action)
        {
            case 0:

                // Runs only for a selected slot that has an entry in slotKeys or holds an item.
                if (selectedIndex >= 0 && (selectedIndex < slotKeys.length || selectedItem != null)) {

                    // An equipped item's slotType wins over the slot's default type.
                    byte type = selectedItem != null ? selectedItem.slotType : slotKeys[selectedIndex];

                    if (selectedItem != null) {
                        type = selectedItem.slotType;
                    }

                    ObjectList filtered = new ObjectList();

                    // Keeps bag items of category 3 that share the slot type and either have no
                    // class requirement (0) or require the player's class.
                    for (int i = 0; i < GameData.bag.size(); i++) {
                        Item item;
                        if ((item = (Item)GameData.bag.get(i)).category == 3 && item.slotType == type && (item.requiredClass == 0 || item.requiredClass == BattleScene.player.classId)) {
                            filtered.add(item);
                        }
                    }

                    if (filtered.size() == 0) {
                        GameCanvas.showNotice(Strings.noMatchingItems);

                    } else {
                        ScrollItemPanel panel = new ScrollItemPanel();

                        // Places the picker just above the chosen slot: half a slot to the right,
                        // and one slot height plus 4 px higher.
                        int panelX = slotPositions[selectedIndex][0] + rowSpacing / 2;
                        int panelY = slotPositions[selectedIndex][1] - this.rowSpacing - 4;
                        int panelH = this.rowSpacing;

                        panel.initItemGrid(filtered, panelX, panelY, panelH);
                        GameCanvas.showPopup(panel);
                    }

                    break;
                }
        }
    }

    /**
     * Paints the stat box, the slots, the portrait and the labels. Then, only in scene mode 1 with
     * no active state holder and no popup, it draws the item popup and the base panel.
     */
    public final void updateAndDraw(Canvas2 g)
    {
        // Compact mode shifts the stat box and the portrait 3 px left.
        int x = 0;
        if (GameCanvas.compactMode) {
            x = 3;
        }

        Painter2.drawSlotBox(g, posX + width / 2 - cellWidth * 3 / 2 - x, posY + padding - yOffset, cellWidth * 3, (barHeight<<1) - (padding<<1) + yOffset, (byte) 0, 3);

        // The stat text starts 17 px inside the stat box. Each icon frame is drawn 8 px left of
        // the text and 5 px lower.
        int statX = posX + width / 2 - cellWidth * 3 / 2 - x + 3 + 14;
        int statY = posY + padding + 4 - yOffset;

        Painter2.sprite02.drawFrame(2, statX - 8, statY + 5, 0, 3, g);
        // Each stat line shows its overlay in the bold font while that overlay has ticks left and
        // blinkPhase is at least 60. Otherwise it shows two bonus values as "a/b".
        if (MenuPanel.overlayA.ticks > 0 && MenuPanel.blinkPhase >= 60) {
            MenuPanel.overlayA.draw(g, FontLoader.boldFont, statX, statY, 0);
        } else {
            FontLoader.font.drawText(g, new StringBuffer().append(GameData.bonusPower).append("/").append(GameData.bonusLuck).toString(), statX, statY, 0);
        }

        Painter2.sprite02.drawFrame(4, statX - 8, statY + labelSpacing + 5, 0, 3, g);
        if (MenuPanel.overlayB.ticks > 0 && MenuPanel.blinkPhase >= 60) {
            MenuPanel.overlayB.draw(g, FontLoader.boldFont, statX, statY + labelSpacing, 0);
        } else {
            FontLoader.font.drawText(g, new StringBuffer().append(GameData.bonusSpeed).append("/").append(GameData.bonusMagic).toString(), statX, statY + labelSpacing, 0);
        }

        Painter2.sprite02.drawFrame(3, statX - 8, statY + labelSpacing * 2 + 5, 0, 3, g);
        if (MenuPanel.overlayC.ticks > 0 && MenuPanel.blinkPhase >= 60) {
            MenuPanel.overlayC.draw(g, FontLoader.boldFont, statX, statY + labelSpacing * 2, 0);
        } else {
            FontLoader.font.drawText(g, new StringBuffer().append(GameData.bonusDefense).append("/").append(GameData.bonusHealth).toString(), statX, statY + labelSpacing * 2, 0);
        }

        Painter2.sprite02.drawFrame(6, statX - 8, statY + labelSpacing * 3 + 5, 0, 3, g);
        // The fourth line ignores blinkPhase and shows its overlay whenever ticks remain.
        if (MenuPanel.overlayD.ticks > 0) {
            MenuPanel.overlayD.draw(g, FontLoader.boldFont, statX, statY + labelSpacing * 3, 0);

        } else FontLoader.font.drawText(g, "00:00", statX, statY + labelSpacing * 3, 0);

        Painter2.sprite02.drawFrame(5, statX - 8, statY + 5 + labelSpacing * 4, 0, 3, g);
        FontLoader.font.drawText(g, "" + BattleScene.player.gold, statX, statY + labelSpacing * 4, 0);

        // Slots 0 to 7 get a framed box. Slots 8 and 9 are drawn without one.
        for (int i = 0; i < slotCount; i++) {

            if (i < 8) {
                Painter2.drawSlotBox(g, slotPositions[i][0]-1, slotPositions[i][1]-1, rowSpacing-2, rowSpacing-2, (byte) 0, 3);
            }
            Item item;
            // An equipped item draws its badge and icon centred in the slot. An empty slot shows
            // frame i of slotIcons as its placeholder.
            if ((item = (Item) BattleScene.player.itemMap.get("" + i)) != null) {
                item.drawBadge(g, slotPositions[i][0] + rowSpacing / 2 - 1, slotPositions[i][1] + rowSpacing / 2 - 1, rowSpacing - 3);
                item.draw(g, slotPositions[i][0] + rowSpacing / 2 - 1, slotPositions[i][1] + rowSpacing / 2 - 1, rowSpacing, 1);
            } else {
                Painter2.slotIcons.drawFrame(i, slotPositions[i][0] + rowSpacing / 2 - 1, slotPositions[i][1] + rowSpacing / 2 - 1, 0, 3, g);
            }

            // The selected slot gets two nested rectangles in colour -1, but only in scene mode 1.
            if (this.selectedIndex == i && Scene.isMode((byte) 1)) {
                g.setColor(-1);
                g.drawRect(slotPositions[i][0], slotPositions[i][1], rowSpacing - 4, rowSpacing - 4);
                g.drawRect(slotPositions[i][0] + 1, slotPositions[i][1] + 1, rowSpacing - 6, rowSpacing - 6);
            }
        }

        // The arrow and the portrait sit at three fifths of the width, one barHeight plus a
        // quarter of the player's body height below the top.
        g.drawImage(Actor.arrowImage, posX + width / 5 * 3 + 1 - x, posY + barHeight + BattleScene.player.bodyHeight / 4, 3);
        BattleScene.player.drawPortrait(g, posX + width / 5 * 3 - x, posY + barHeight + BattleScene.player.bodyHeight / 4, 0, true);
        Painter2.drawSlotBox(g, posX, posY + (barHeight<<1), width, barHeight - padding, (byte) 0, 4);

        // Shows the label name and its value side by side, 25 px apart. This holds unless compact
        // mode is on, or there are exactly two rows without low detail.
        if (!GameCanvas.compactMode && (rows != 2 || GameCanvas.isLowDetail())) {
            for (int i = 0; i < GameData.labels.length; i++) {
                // The label at index i goes to column i/rows and line i%rows. For example, with
                // rows 4, width 200 and pageCount 2, label 5 lands at labelX + 100 on the second
                // line.
                FontLoader.iconFont.drawText(g, Strings.statLabels[i], labelX + i / rows * width / pageCount, labelY + i % rows * rowSpacing2, 0);
                FontLoader.font.drawText(g, new StringBuffer().append(GameData.labels[i]).toString(), labelX + i / rows * width / pageCount + 25, labelY + i % rows * rowSpacing2, 0);
            }
        } else {
            for (int i = 0; i < GameData.labels.length; i++) {
                // Where space is short, each position alternates: the name for 20 of every 60
                // frames, then the value for 40.
                if (GameCanvas.frameCounter % 60 < 20) {
                    FontLoader.font.drawText(g, Strings.statLabels[i], labelX + i / rows * width / pageCount, labelY + i % rows * rowSpacing2, 0);
                } else {
                    FontLoader.font.drawText(g, new StringBuffer().append(GameData.labels[i]).toString(), labelX + i / rows * width / pageCount, labelY + i % rows * rowSpacing2, 0);
                }
            }
        }
        GameCanvas.render(g);

        if (Scene.isMode((byte) 1) && !GameCanvas.stateHolder.active && GameCanvas.currentPopup == null) {

            // dirty gates the hover popup. Selection changes in this class set it to false.
            if (dirty && selectedItem != null) {
                placePopup(g, selectedItem, null, (byte) 0, popupX, popupY, false);
            }
            super.updateAndDraw(g);
        }
    }

    public final void reset()
    {
        // The tooltip timer advances only while an item is selected.
        if (selectedItem != null) tickTooltip();
        MenuPanel.updateAnimation();
    }

    public final void useQuickSlot()
    {
        boolean changed = false;
        int previousSelected = selectedIndex;

        // Key pair 0 moves left. From slot 8 it goes to slot 6. From any other left-column (even)
        // slot it switches the scene to mode 0 instead of moving.
        if (GameCanvas.isKeyPairPressed(0)) { // left

            if (selectedIndex == 8) {
                selectedIndex = 6;
            } else if (selectedIndex % columns == 0) {
                Scene.setMode((byte) 0);
            } else {
                selectedIndex--;
            }
            GameCanvas.clearKeyPair(0);
            changed = true;
        } else if (GameCanvas.isKeyPairPressed(2)) { // right

            // Moving right from a right-column slot other than 9 steps to the next index, which is
            // the next row's left slot.
            if (selectedIndex == 9) {
                selectedIndex = 7;
            } else {
                selectedIndex++;
            }
            GameCanvas.clearKeyPair(2);
            changed = true;
        }else if (GameCanvas.isKeyPairPressed(1)) {
            if (selectedIndex >= columns) {
                selectedIndex -= columns;
            }
            GameCanvas.clearKeyPair(1);
            changed = true;
        } else if (GameCanvas.isKeyPairPressed(3)) { // down
            // Moving down works only below slot 8. For example, slot 6 + 2 reaches slot 8.
            if (selectedIndex < slotCount - columns) {
                selectedIndex += columns;
            }
            GameCanvas.clearKeyPair(3);
            changed = true;
        }

        if (changed) {
            dirty = false;
            // Drops any stale hover popup, then bounds the index to 0..slotCount-1.
            selectedIndex = Painter2.clampOrWrap(selectedIndex, slotCount - 1, false);

            // An empty slot 8 redirects to slot 9 if 9 holds an item. If both are empty, the
            // previous selection is restored. That early return also skips super.useQuickSlot().
            // Slot 9 is handled the same way the other round.
            if (selectedIndex == 8) {

                Item itemA;
                if ((itemA = (Item) BattleScene.player.itemMap.get("" + selectedIndex)) == null) {

                    Item itemB;
                    if ((itemB = (Item) BattleScene.player.itemMap.get("9")) == null) {

                        selectedIndex = previousSelected;
                        return;
                    } else {
                        selectedIndex = 9;
                    }
                }
            } else if (selectedIndex == 9) {

                Item itemB;
                if ((itemB = (Item) BattleScene.player.itemMap.get("" + selectedIndex)) == null) {
                    Item itemA;
                    if ((itemA = (Item) BattleScene.player.itemMap.get("8")) == null) {

                        selectedIndex = previousSelected;
                        return;
                    } else {
                        selectedIndex = 8;
                    }
                }
            }
            this.selectedItem = (Item) BattleScene.player.itemMap.get("" + selectedIndex);
        }

        super.useQuickSlot();
    }

    /**
     * Handles a touch released inside the panel. A tap on a new slot selects it and refocuses the
     * cursor button. A second tap on the selected slot fires that button. Taps on an empty slot 8
     * or 9 are ignored.
     */
    public final void handleSlotTouch()
    {
        if (GameCanvas.isTouchReleasedInRect(posX, posY, width, height)) {
            for (int i = 0; i < slotCount; i++) {
                // Each slot's hit box starts 2 px up and left of the slot and is rowSpacing
                // square.
                if (GameCanvas.isTouchReleasedInRect(slotPositions[i][0] - 2, slotPositions[i][1] - 2, rowSpacing, rowSpacing)) {

                    Item itemA;
                    if ((i == 8|| i==9) && (itemA = (Item) BattleScene.player.itemMap.get("" + i)) == null) {
                        GameCanvas.pointerConsumed = false;
                        break;
                    }

                    if (i != this.selectedIndex) {
                        this.selectedIndex = i;
                        this.selectedItem = (Item) BattleScene.player.itemMap.get("" + this.selectedIndex);
                        this.focusedControl = cursorWidget;
                        this.lastFocused = this.focusedControl;
                        dirty = false;
                    } else {
                        cursorWidget.fire();
                    }
                    GameCanvas.pointerConsumed = false;
                    break;
                }
            }
        }
        super.handleSlotTouch();
    }

    /**
     * Dereferences selectedItem, so it expects an item to be selected. Screens at least 400 px
     * wide put the tooltip at the title x, level with the slot.
     */
    public final void onTimeout()
    {
        if (Screen.viewWidth >= 400) {
            showTooltip(selectedItem, posX + MenuPanel.title_x, slotPositions[selectedIndex][1] + 1);
        } else {

            // On narrow screens, a tooltip for a left-column slot goes to the right of the slot,
            // and one for a right-column slot goes to its left. Either is offset by half the
            // item's lineWidth and sits one slot lower.
            if (selectedIndex % 2 == 0) {
                showTooltip(selectedItem, slotPositions[selectedIndex][0] + rowSpacing + selectedItem.lineWidth / 2 + 2, slotPositions[selectedIndex][1] + rowSpacing);
            } else {
                showTooltip(selectedItem, slotPositions[selectedIndex][0] - selectedItem.lineWidth / 2 - 6, slotPositions[selectedIndex][1] + rowSpacing);
            }
        }
    }

    public final void updateHover()
    {
        Item current;
        // Picks up a different item now in the selected slot, and clears dirty so the popup is not
        // shown for the old item.
        if ((current = (Item) BattleScene.player.itemMap.get("" + selectedIndex)) != null && this.selectedItem != null && current != this.selectedItem) {
            this.selectedItem = current;
            dirty = false;
        }
    }
    
    /**
     * Empties the shared static layout. cinitclone restores slotCount, and a new constructor
     * rebuilds the table.
     */
    public static void clears()
    {
        slotCount = 0;
        slotPositions = null;
    }

}
