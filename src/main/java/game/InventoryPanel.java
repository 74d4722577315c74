/*
 * Builds and runs the equipment screen. The constructor computes every layout measure once and
 * fills the static slotPositions table, which update, updateButtons, onScroll and onClose all read
 * for slot coordinates. Equipped items are looked up in BattleScene.hero.attributes under the slot
 * index as a string key, and selectedItem caches the entry for the focused slot. Key input in
 * handleLeftInput and pointer input in updateButtons both move focus. Activating the focused slot
 * reaches onScroll action 0, which filters Player.itemList by the slot's group and the hero's
 * class and shows the matches in an ItemStripPanel popup.
 */
package game;

import com.dorverio.onepiece2.ActorList;
import com.dorverio.onepiece2.Canvas2;
import com.dorverio.onepiece2.Fonts;
import com.dorverio.onepiece2.Screen;

/**
 * Equipment panel: a grid of equipped-item slots, the player's current stat values
 * and the attribute listing below them. Touch users pick a slot from the grid;
 * button users move between slots with the arrows. Activating a slot opens an
 * ItemStripPanel with the matching items.
 */
public final class InventoryPanel extends MenuPanel {

    private int slotSize;          // a third of the content height
    private int columnWidth;       // a fifth of the content width
    private int columns;           // how many text lines fit per column
    private int stride;            // columns of item slots
    private int rowCount;          // number of label columns in the bottom listing
    public static int slotCount; // number of item slots shown
    private int gridTop;           // Y where the item slot grid starts
    private int gridLeft;          // X where the item slot grid starts
    private int labelX;            // X where the bottom labels start
    private int labelY;            // Y where the bottom labels start
    private int lineHeight;        // pixel height for one text line
    private int pending;
    /**
     * Entry equipped in the focused slot, or null when that slot is empty or nothing has focus;
     * onTick, update, onSelect and onClose act on it.
     */
    private ItemEntry selectedItem;
    private Widget button; // action button that opens the strip for the focused slot
    public static int[][] slotPositions; // screen X,Y for each item slot
    /**
     * Vertical spacing between the stat lines drawn by update; it is three pixels tighter on
     * network-ready screens under 240 pixels high.
     */
    private int rowGap;
    /**
     * Upward nudge applied to the stat frame and the slot grid: 3 on network-ready or raised touch
     * layouts, 2 at low resolution, else 0.
     */
    private int offsetY;
    /**
     * Item group used for an empty slot when onScroll builds the strip; slot i maps to group i for
     * slots 0 to 8.
     */
    private byte[] slotKeys;

    static {
        Static.regClass(15);
        cinitclone();
    }

    /**
     * Sets the default of ten slots; clears zeroes it, and the constructor sets it again before
     * building slotPositions.
     */
    public static void cinitclone() {
        slotCount = 10;
    }

    /**
     * Computes the panel geometry once; afterwards only rowCount is recomputed, by refresh, so
     * every other measure set here stays fixed for this instance.
     */
    public InventoryPanel(String title) {
        pending = 0;
        selectedItem = null;
        rowGap = 0;
        offsetY = 0;
        slotKeys = new byte[] { 0, 1, 2, 3, 4, 5, 6, 7, 8 };
        super.label = title;
        // Touch devices start with no slot focused, while button devices start on slot 0.
        if (GameState.hasTouch) {
            super.focus = -1;
        } else {
            super.focus = 0;
        }
        super.itemHeight = MenuPanel.rowStep;
        // Touch layouts use 28-pixel slots, or 24 when the network is ready, before the caps
        // below.
        if (GameState.hasTouch) {
            super.itemHeight = 28;
            if (GameState.isNetworkReady()) {
                super.itemHeight = 24;
            }
        }
        slotSize = super.contentHeight / 3; // two-thirds for stats, one-third for item ledger
        columnWidth = super.contentWidth / 5;
        rowGap = GameState.fontHeight;
        if (GameState.isNetworkReady() && Screen.logicalHeight < 240) {
            rowGap = GameState.fontHeight - 3;
        }
        int gap = super.margin;
        // Network-ready layouts use a 2-pixel gap and a 3-pixel nudge. Otherwise itemHeight is
        // capped at a sixth of the content height plus one, e.g. 31 for a 180-pixel content area.
        if (GameState.isNetworkReady()) {
            if (Screen.logicalHeight < 240) {
                super.itemHeight = 20;
            }
            offsetY = 3;
            gap = 2;
        } else if (super.itemHeight > super.contentHeight / 6 + 1) {
            super.itemHeight = super.contentHeight / 6 + 1;
        }
        // Touch screens get at least 23-pixel slots, except network-ready ones below 240 pixels,
        // which keep the 20 set above.
        if (GameState.hasTouch && super.itemHeight < 23) {
            if (!GameState.isNetworkReady() || Screen.logicalHeight >= 240) {
                super.itemHeight = 23;
                offsetY = 3;
            }
        }
        // Forces an odd slot height, e.g. 24 becomes 23 while 31 stays 31.
        if (super.itemHeight % 2 == 0) {
            super.itemHeight--;
        }
        lineHeight = GameState.fontHeight;
        if (GameState.lowResolution) {
            gap = 2;
            lineHeight = GameState.fontHeight - 4;
            offsetY = 2;
        }
        labelX = super.panelX + gap;
        labelY = super.contentY + (slotSize << 1) + gap; // below the upper two thirds
        // Set again here because clears sets slotCount to 0.
        InventoryPanel.slotCount = 10;
        // Example: slotSize 60 and lineHeight 15 give 4 lines per column, and 10 stats then need
        // (10 - 1) / 4 + 1 = 3 label columns; the guard keeps at least one.
        columns = slotSize / lineHeight;
        rowCount = (Player.clients.length - 1) / columns + 1;
        if (rowCount <= 0) {
            rowCount = 1;
        }
        stride = 2;
        // Only the first eight slots form the two-column grid, so at most four rows are centred.
        final int gridSlots = (InventoryPanel.slotCount > 8) ? 8 : InventoryPanel.slotCount;
        // Centres the four grid rows in the upper two thirds. With slotSize 60 and itemHeight 27
        // the rows span 3 * 27 = 81 pixels, so gridTop is contentY + (120 - 81) / 2 = contentY +
        // 19.
        gridTop = super.contentY + ((slotSize << 1) - ((gridSlots + 1) / 2 - 1) * super.itemHeight) / 2;
        // Centres the left slot column within the first fifth of the width.
        gridLeft = super.panelX + columnWidth / 2 - super.itemHeight / 2;
        super.kind = 1;
        InventoryPanel.slotPositions = ChaseAi.createPairTable(InventoryPanel.slotCount, 2);
        // Even slots go in the left column and odd ones in the right column, which sits 4 column
        // widths plus 3 pixels further over; i / 2 gives the row. Slots 8 and 9 would start a
        // fifth row. Instead each is raised by itemHeight * 5 / 4 and moved the same distance
        // toward the other column, e.g. 33 pixels each way for itemHeight 27.
        for (int i = 0; i < InventoryPanel.slotPositions.length; ++i) {
            if (i == 8) {
                InventoryPanel.slotPositions[i][0] = gridLeft + i % 2 * ((columnWidth << 2) + 3) + itemHeight * 5 / 4;
                InventoryPanel.slotPositions[i][1] = gridTop - super.itemHeight / 2 + i / 2 * super.itemHeight - itemHeight * 5 / 4 - offsetY;
            } else if (i == 9) {
                InventoryPanel.slotPositions[i][0] = gridLeft + i % 2 * ((columnWidth << 2) + 3) - itemHeight * 5 / 4;
                InventoryPanel.slotPositions[i][1] = gridTop - super.itemHeight / 2 + i / 2 * super.itemHeight - itemHeight * 5 / 4 - offsetY;
            } else {
                InventoryPanel.slotPositions[i][0] = gridLeft + i % 2 * ((columnWidth << 2) + 3);
                InventoryPanel.slotPositions[i][1] = gridTop - super.itemHeight / 2 + i / 2 * super.itemHeight - offsetY;
            }
        }
        // Created with id 0, matching the only action onScroll handles.
        button = new Widget(Strings.equip, 0, this);
        button = PanelSkin.placeButton(button, 0);
    }

    /**
     * Clears ready so the detail view is rebuilt. When isTouchAllowed holds, it focuses slot 0
     * with its equipped entry; otherwise it clears both focus and selection. rowCount is
     * recomputed from the current Player.clients length.
     */
    public final void refresh() {
        super.ready = false;
        if (GameState.isTouchAllowed()) {
            super.focus = 0;
            selectedItem = (ItemEntry)BattleScene.hero.attributes.get(String.valueOf(super.focus));
        } else {
            super.focus = -1;
            selectedItem = null;
        }
        super.centerBtn = button;
        rowCount = (Player.clients.length - 1) / columns + 1;
        if (rowCount <= 0) {
            rowCount = 1;
        }
    }

    public final void onScroll(final int action, final int arg) {
        switch (action) {
            case 0: {
                // Does nothing when no slot is focused (focus -1) or when focus is past the last
                // slot.
                if (super.focus < 0 || super.focus >= InventoryPanel.slotCount) {
                    return;
                }
                final InventoryPanel panel = this;
                final ActorList list = new ActorList();
                byte group;
                // An equipped entry supplies its own group, while an empty slot falls back to
                // slotKeys.
                if (panel.selectedItem != null) {
                    group = panel.selectedItem.group;
                } else {
                    group = panel.slotKeys[panel.focus];
                }
                for (int j = 0; j < Player.itemList.size(); ++j) {
                    final ItemEntry itemEntry;
                    // Keeps type-3 items of that group that are either unrestricted (slot 0) or
                    // match the hero's classType.
                    if ((itemEntry = (ItemEntry)Player.itemList.get(j)).type == 3 && itemEntry.group == group && (itemEntry.slot == 0 || itemEntry.slot == BattleScene.hero.classType)) {
                        list.add(itemEntry);
                    }
                }
                final ActorList found = list;
                // With no candidates it shows a message and opens no popup.
                if (list.size() == 0) {
                    GameState.showMessage(Strings.emptyMessage);
                    break;
                }
                final ItemStripPanel itemStripPanel = new ItemStripPanel();
                itemStripPanel.items = found;
                // The strip is centred on the slot's middle, is one slot high, and ends 4 pixels
                // above the slot's top edge.
                final int anchorX = InventoryPanel.slotPositions[super.focus][0] + super.itemHeight / 2;
                final int slotTop = InventoryPanel.slotPositions[super.focus][1] - super.itemHeight;
                final int itemHeight = super.itemHeight;
                final int stripY = slotTop - 4;
                final int stripCenterX = anchorX;
                if (itemStripPanel.items != null && itemStripPanel.items.size() != 0) {
                    itemStripPanel.focusItem = new Widget(Strings.use, -1, itemStripPanel);
                    itemStripPanel.focusItem = PanelSkin.placeButton(itemStripPanel.focusItem, 2);
                    itemStripPanel.spareButton = new Widget(Strings.equip, 3, itemStripPanel);
                    itemStripPanel.spareButton = PanelSkin.placeButton(itemStripPanel.spareButton, 0);
                    itemStripPanel.posY = stripY;
                    itemStripPanel.height = itemHeight;
                    // One cell per item. If that is wider than the screen, the strip shrinks to
                    // the most whole cells that fit, e.g. 240 / 27 = 8 cells, or 216 pixels.
                    itemStripPanel.panelWidth = itemStripPanel.items.size() * itemHeight;
                    if (itemStripPanel.panelWidth > Screen.logicalWidth) {
                        itemStripPanel.panelWidth = Screen.logicalWidth / itemHeight * itemHeight;
                    }
                    // Centred on the slot, then shifted to keep 2 pixels of margin on each side.
                    itemStripPanel.posX = stripCenterX - itemStripPanel.panelWidth / 2;
                    if (itemStripPanel.posX < 2) {
                        itemStripPanel.posX = 2;
                    }
                    if (itemStripPanel.posX + itemStripPanel.panelWidth + 2 > Screen.logicalWidth) {
                        itemStripPanel.posX = Screen.logicalWidth - itemStripPanel.panelWidth - 2;
                    }
                    // The scroll range is the hidden width: 12 items at 27 pixels in a 216-pixel
                    // strip leave 324 - 216 = 108 pixels to scroll.
                    itemStripPanel.scroller = new MotionTracker(itemStripPanel.posX, itemStripPanel.posY, itemStripPanel.panelWidth, itemStripPanel.height, 0, 0, itemStripPanel.items.size() * itemHeight - itemStripPanel.panelWidth, true);
                    itemStripPanel.itemHeight = itemHeight;
                    // With isTouchAllowed, the first item is preselected and the use and equip
                    // buttons are bound to the soft-button positions; otherwise no item is
                    // selected.
                    if (GameState.isTouchAllowed()) {
                        itemStripPanel.cursorX = 0;
                        itemStripPanel.updateSelection();
                        itemStripPanel.rightBtn = itemStripPanel.focusItem;
                        itemStripPanel.centerBtn = itemStripPanel.spareButton;
                        itemStripPanel.lowerRightBtn = itemStripPanel.rightBtn;
                        itemStripPanel.lowerLeftBtn = itemStripPanel.spareButton;
                    } else {
                        itemStripPanel.cursorX = -1;
                    }
                }
                GameState.setPopup(itemStripPanel);
                break;
            }
        }
    }

    /**
     * Draws, in order, the stat frame with five stat lines, the slot grid with icons and focus
     * box, the hero preview, and the stat listing in the lower third. The base panel is drawn
     * last, only while sub-state 1 is active.
     */
    public final void update(final Canvas2 canvas2) {
        int inset = 0;
        if (GameState.lowResolution) {
            inset = 3;
        }
        PanelSkin.drawLevelFrame(canvas2, super.panelX + super.contentWidth / 2 - columnWidth * 3 / 2 - inset, super.contentY + super.margin - offsetY, columnWidth * 3, (slotSize << 1) - (super.margin << 1) + offsetY, (byte)0, 3);
        // Text starts 17 pixels into the stat frame; each stat's icon is drawn 8 pixels left of it
        // and 5 pixels lower.
        final int textX = super.panelX + super.contentWidth / 2 - columnWidth * 3 / 2 - inset + 3 + 14;
        final int textY = super.contentY + super.margin + 4 - offsetY;
        PanelSkin.iconSheet.drawFrame(2, textX - 8, textY + 5, 0, 3, canvas2);
        // For the first three stats, a running timer entry replaces the plain value only while
        // pulse is at least 60. The fourth shows its timer whenever it runs and otherwise shows
        // 00:00.
        if (MenuPanel.firstSlots.seconds > 0 && MenuPanel.pulse >= 60) {
            MenuPanel.firstSlots.draw(canvas2, Fonts.bold, textX, textY, 0);
        } else {
            Fonts.normal.drawString(canvas2, String.valueOf(Player.checksum) + "/" + Player.spellEffect, textX, textY, 0);
        }
        PanelSkin.iconSheet.drawFrame(4, textX - 8, textY + rowGap + 5, 0, 3, canvas2);
        if (MenuPanel.secondSlots.seconds > 0 && MenuPanel.pulse >= 60) {
            MenuPanel.secondSlots.draw(canvas2, Fonts.bold, textX, textY + rowGap, 0);
        } else {
            Fonts.normal.drawString(canvas2, String.valueOf(Player.reviveFlag) + "/" + Player.gemNumber, textX, textY + rowGap, 0);
        }
        PanelSkin.iconSheet.drawFrame(3, textX - 8, textY + (rowGap << 1) + 5, 0, 3, canvas2);
        if (MenuPanel.thirdSlots.seconds > 0 && MenuPanel.pulse >= 60) {
            MenuPanel.thirdSlots.draw(canvas2, Fonts.bold, textX, textY + (rowGap << 1), 0);
        } else {
            Fonts.normal.drawString(canvas2, String.valueOf(Player.mapIndex) + "/" + Player.chainCount, textX, textY + (rowGap << 1), 0);
        }
        PanelSkin.iconSheet.drawFrame(6, textX - 8, textY + rowGap * 3 + 5, 0, 3, canvas2);
        if (MenuPanel.fourthSlots.seconds > 0) {
            MenuPanel.fourthSlots.draw(canvas2, Fonts.bold, textX, textY + rowGap * 3, 0);
        } else {
            Fonts.normal.drawString(canvas2, "00:00", textX, textY + rowGap * 3, 0);
        }
        PanelSkin.iconSheet.drawFrame(5, textX - 8, textY + (rowGap << 2) + 5, 0, 3, canvas2);
        Fonts.normal.drawString(canvas2, new StringBuffer().append(BattleScene.hero.gold).toString(), textX, textY + (rowGap << 2), 0);
        for (int i = 0; i < InventoryPanel.slotCount; ++i) {
            // Only the eight grid slots get a frame; slots 8 and 9 show just their icon or
            // placeholder.
            if (i < 8) {
                PanelSkin.drawLevelFrame(canvas2, InventoryPanel.slotPositions[i][0] - 1, InventoryPanel.slotPositions[i][1] - 1, super.itemHeight - 2, super.itemHeight - 2, (byte)0, 3);
            }
            final ItemEntry itemEntry;
            if ((itemEntry = (ItemEntry)BattleScene.hero.attributes.get(String.valueOf(i))) != null) {
                itemEntry.drawIcon(canvas2, InventoryPanel.slotPositions[i][0] + super.itemHeight / 2 - 1, InventoryPanel.slotPositions[i][1] + super.itemHeight / 2 - 1, super.itemHeight - 3);
                itemEntry.drawImage(canvas2, InventoryPanel.slotPositions[i][0] + super.itemHeight / 2 - 1, InventoryPanel.slotPositions[i][1] + super.itemHeight / 2 - 1, super.itemHeight, 1);
            } else {
                // For an empty slot, frame i of itemIcons serves as its placeholder picture.
                PanelSkin.itemIcons.drawFrame(i, InventoryPanel.slotPositions[i][0] + super.itemHeight / 2 - 1, InventoryPanel.slotPositions[i][1] + super.itemHeight / 2 - 1, 0, 3, canvas2);
            }
            // The focus box is two nested white rectangles.
            if (super.focus == i && GameScreen2.isSubActive((byte) 1)) {
                canvas2.setColor(-1);
                canvas2.drawRect(InventoryPanel.slotPositions[i][0], InventoryPanel.slotPositions[i][1], super.itemHeight - 4, super.itemHeight - 4);
                canvas2.drawRect(InventoryPanel.slotPositions[i][0] + 1, InventoryPanel.slotPositions[i][1] + 1, super.itemHeight - 6, super.itemHeight - 6);
            }
        }
        canvas2.drawImage(Character.arrowIcon, super.panelX + super.contentWidth / 5 * 3 + 1 - inset, super.contentY + slotSize + BattleScene.hero.height / 4, 3);
        BattleScene.hero.drawPreview(canvas2, super.panelX + super.contentWidth / 5 * 3 - inset, super.contentY + slotSize + BattleScene.hero.height / 4, 0, true);
        PanelSkin.drawLevelFrame(canvas2, super.panelX, super.contentY + (slotSize << 1), super.contentWidth, slotSize - super.margin, (byte)0, 4);
        // Compact mode applies at low resolution, or when only two lines fit per column on layouts
        // without the network ready.
        if (GameState.lowResolution || (columns == 2 && !GameState.isNetworkReady())) {
            // not enough room for name and value side by side: alternate between them
            for (int j = 0; j < Player.clients.length; ++j) {
                // Shows the name for 20 of every 60 frames and the value for the other 40. Stat j
                // goes in column j / columns and row j % columns: with columns 4 and rowCount 3,
                // stat 5 lands in column 1, row 1, at labelX + contentWidth / 3.
                if (GameState.frameCounter % 60 < 20) {
                    Fonts.normal.drawString(canvas2, Strings.statAbbr[j], labelX + j / columns * super.contentWidth / rowCount, labelY + j % columns * lineHeight, 0);
                } else {
                    Fonts.normal.drawString(canvas2, new StringBuffer().append(Player.clients[j]).toString(), labelX + j / columns * super.contentWidth / rowCount, labelY + j % columns * lineHeight, 0);
                }
            }
        } else {
            for (int k = 0; k < Player.clients.length; ++k) {
                Fonts.small.drawString(canvas2, Strings.statAbbr[k], labelX + k / columns * super.contentWidth / rowCount, labelY + k % columns * lineHeight, 0);
                // The value sits 25 pixels right of its label.
                Fonts.normal.drawString(canvas2, new StringBuffer().append(Player.clients[k]).toString(), labelX + k / columns * super.contentWidth / rowCount + 25, labelY + k % columns * lineHeight, 0);
            }
        }
        GameState.translateGraphics(canvas2);
        if (GameScreen2.isSubActive((byte) 1)) {
            // Nothing further is drawn over the panel while the popup menu or a popup is showing.
            if (GameState.currentMenu.opened || GameState.popupScreen != null) {
                return;
            }
            // The focused item's detail view is drawn only once ready is set.
            if (super.ready) {
                if (selectedItem != null) {
                    super.drawEntry(canvas2, selectedItem, null, (byte)0, super.x, super.y, false);
                }
            }
            super.update(canvas2);
        }
    }

    /**
     * updateClose runs only while a focused item is cached, but the shared MenuPanel timers tick
     * every time.
     */
    public final void onTick() {
        if (selectedItem != null) {
            super.updateClose();
        }
        MenuPanel.tickAll();
    }

    /**
     * Moves focus through the two-column grid for actions 0 to 3, with 8 and 9 reached as a pair
     * beside rows 6 and 7. After any move it clamps focus, skips over empty special slots and
     * refreshes selectedItem.
     */
    public final void handleLeftInput() {
        int moved = 0;
        final int previousFocus = super.focus;
        if (GameState.isActionHeld(0)) {
            // Action 0 jumps from 8 to 6. From the left column (even focus) it hands control back
            // with sub-state 0 instead of moving.
            if (super.focus == 8) {
                super.focus = 6;
            } else if (super.focus % stride == 0) {
                GameScreen2.setSubState((byte) 0);
            } else {
                super.focus--;
            }
            GameState.clearActionKeys(0);
            moved = 1;
        } else if (GameState.isActionHeld(2)) {
            // Action 2 jumps from 9 to 7; otherwise focus advances by one, so 7 goes to 8.
            if (super.focus == 9) {
                super.focus = 7;
            } else {
                super.focus++;
            }
            GameState.clearActionKeys(2);
            moved = 1;
        } else if (GameState.isActionHeld(1)) {
            // Actions 1 and 3 move a whole row and stop at the first or last row.
            if (super.focus >= stride) {
                super.focus -= stride;
            }
            GameState.clearActionKeys(1);
            moved = 1;
        } else if (GameState.isActionHeld(3)) {
            if (super.focus < InventoryPanel.slotCount - stride) {
                super.focus += stride;
            }
            GameState.clearActionKeys(3);
            moved = 1;
        }
        if (moved != 0) {
            super.ready = false;
            super.focus = PanelSkin.clampCoordinate(super.focus, InventoryPanel.slotCount - 1, false);
            // slots 8 and 9 can only be focused when they hold an item
            if (super.focus == 8) {
                // If 8 is empty, 9 takes focus when it holds an item. With both empty, focus goes
                // back to where it was and the method exits, which also skips the base-class
                // handler for this call.
                if ((ItemEntry)BattleScene.hero.attributes.get(String.valueOf(super.focus)) == null) {
                    if ((ItemEntry)BattleScene.hero.attributes.get("9") == null) {
                        super.focus = previousFocus;
                        return;
                    }
                    super.focus = 9;
                }
            } else if (super.focus == 9 && (ItemEntry)BattleScene.hero.attributes.get(String.valueOf(super.focus)) == null) {
                if ((ItemEntry)BattleScene.hero.attributes.get("8") == null) {
                    super.focus = previousFocus;
                    return;
                }
                super.focus = 8;
            }
            // The entry is null for an empty slot from 0 to 7.
            selectedItem = (ItemEntry)BattleScene.hero.attributes.get(String.valueOf(super.focus));
        }
        super.handleLeftInput();
    }

    /**
     * A click inside the content area is tested against each slot square, offset 2 pixels up and
     * left, and the first hit consumes the click.
     */
    public final void updateButtons() {
        if (GameState.isClickedInRect(super.panelX, super.contentY, super.contentWidth, super.contentHeight)) {
            for (int i = 0; i < InventoryPanel.slotCount; ++i) {
                if (GameState.isClickedInRect(InventoryPanel.slotPositions[i][0] - 2, InventoryPanel.slotPositions[i][1] - 2, super.itemHeight, super.itemHeight)) {
                    // Empty slots 8 and 9 swallow the click without changing focus.
                    if (i == 8 || i == 9) {
                        if ((ItemEntry)BattleScene.hero.attributes.get(String.valueOf(i)) == null) {
                            GameState.pointerClicked = false;
                            break;
                        }
                    }
                    // A first tap on a slot focuses it and clears ready, while a tap on the slot
                    // that already has focus clicks the equip button.
                    if (i != super.focus) {
                        super.focus = i;
                        selectedItem = (ItemEntry)BattleScene.hero.attributes.get(String.valueOf(super.focus));
                        super.centerBtn = button;
                        super.lowerCenterBtn = super.centerBtn;
                        super.ready = false;
                    } else {
                        button.onClick();
                    }
                    GameState.pointerClicked = false;
                    break;
                }
            }
        }
        super.updateButtons();
    }

    /**
     * Places the detail view of selectedItem. On screens at least 400 wide it goes just right of
     * the panel at the slot's height. Otherwise it goes at the slot's bottom edge: to the right
     * for left-column slots and to the left for right-column slots.
     */
    public final void onClose() {
        if (Screen.logicalWidth >= 400) {
            positionAt(selectedItem, super.panelX + MenuPanel.panelWidth, InventoryPanel.slotPositions[super.focus][1] + 1);
        } else if (super.focus % 2 == 0) {
            positionAt(selectedItem, InventoryPanel.slotPositions[super.focus][0] + super.itemHeight + selectedItem.width / 2 + 2, InventoryPanel.slotPositions[super.focus][1] + super.itemHeight);
        } else {
            positionAt(selectedItem, InventoryPanel.slotPositions[super.focus][0] - selectedItem.width / 2 - 6, InventoryPanel.slotPositions[super.focus][1] + super.itemHeight);
        }
    }

    /**
     * Replaces the cached entry when the hero's slot now holds a different one and clears ready so
     * the details are rebuilt. Nothing changes if either entry is null.
     */
    public final void onSelect() {
        final ItemEntry current;
        if ((current = (ItemEntry)BattleScene.hero.attributes.get(String.valueOf(super.focus))) != null && selectedItem != null && current != selectedItem) {
            selectedItem = current;
            super.ready = false;
        }
    }

    /**
     * Zeroes the shared slot count and drops the position table; a new InventoryPanel restores
     * both.
     */
    public static void clears() {
        slotCount = 0;
        InventoryPanel.slotPositions = null;
    }
}
