/*
 * Crafting panel that puts an inventory item into an input slot, sends the chosen action to the
 * server and animates the item moving to an output slot. layout fixes the mode, the two slot
 * positions, the scroll range and the per-mode buttons. onPointerPress turns each button's action
 * code into a packet, a toast, a menu or the amount dialog. Each frame, advanceAnimation moves
 * items between the two entries of the static CraftPanel.slots array while state is 1; in modes 2,
 * 3, 4 and 7 a toast follows once state 2 ends. Every other method branches on the mode set in
 * layout.
 */
package app.game;

import com.dorverio.onepiece3.Canvas2;
import com.dorverio.onepiece3.FontLoader;
import com.dorverio.onepiece3.ObjectList;
import com.dorverio.onepiece3.SpriteImage;

/**
 * Crafting panel with an input and an output slot; the mode picks
 * the action button, the title and the slot animation.
 */
public final class CraftPanel3 extends CraftPanel {
    /** instance singleton */
    public static CraftPanel3 instance16;

    /** Dialog used to type an amount. */
    private ChoiceDialog searchDialog;

    /** Selected count. */
    public int selectedCount = 0;

    /** Percentage shown in mode 8. */
    public byte percent = 0;

    static {
        // Runs once, when the class is first loaded: registers it under id 93 and calls the empty
        // cinitclone hook.
        Static.regClass(93);
        CraftPanel3.cinitclone();
    }

    public CraftPanel3(byte mode) {
        super(mode);
    }

    /**
     * Lays out the slots, the scroll panel and the buttons for the given mode.
     */
    public final void layout(byte n) {
        // Stored before the branches because they, like the action handlers and the animation,
        // test the field rather than the parameter.
        mode = n;

        // Input slot position; the output slot sits to its right
        int iconX = originX + gridWidth + (width - padding * 3 - gridWidth) / 6;
        // Centres the slot icons vertically in the panel: half the height minus half a cell.
        int iconY = originY + height / 2 - cellSize / 2;
        // Row 0 is the input slot and row 1 the output slot, each an x,y pair; the row count later
        // sizes CraftPanel.slots.
        slotPositions = ChaseController.createIntPairs(2, 2);
        slotPositions[0][0] = iconX;
        slotPositions[0][1] = iconY;
        // With side = (width - padding*3 - gridWidth)/6, the input sits one side-width past the
        // grid and the output four side-widths further right; e.g. width 300, padding 10,
        // gridWidth 180 gives side 15, input x originX+195, output x originX+255.
        slotPositions[1][0] = iconX + ((width - padding * 3 - gridWidth) / 6 << 2);
        slotPositions[1][1] = iconY;
        // Integer division, so a partial column at the right edge is dropped.
        columns = gridWidth / cellSize;
        // (capacity-1)/columns+1 is the row count rounded up; e.g. capacity 30, 5 columns,
        // cellSize 36 gives 6 rows = 216 pixels, minus gridHeight 180 leaves 36 to scroll. The
        // value is negative when every row fits.
        int scrollSpace = ((Player.capacity - 1) / columns + 1) * cellSize - gridHeight;
        scrollPanel = new CameraTracker(gridX, gridY, gridWidth, gridHeight, 0, 0, scrollSpace, true);
        // The second argument of each TextSprite is the action code that onPointerPress receives:
        // 0 for the action, 1 for the secondary button, 10 for the mode menu.
        actionButton = new TextSprite(Strings.ACTION, 0, this);
        secondaryButton = new TextSprite(Strings.SECONDARY, 1, this);
        menuButton = new TextSprite(Strings.CANCEL, 10, this);
        titleText = Strings.TITLE;
        // Modes 1, 2, 3, 4, 7 and 8 replace the secondary button with codes 2, 3, 4, 5, 7 and 12
        // and set their own title; any other mode keeps code 1 and the default title. Only mode 4
        // also creates allButton (code 8).
        if (mode == 1) {
            secondaryButton = new TextSprite(Strings.SECOND_1, 2, this);
            titleText = Strings.TITLE_1;
        } else if (mode == 2) {
            secondaryButton = new TextSprite(Strings.SECOND_2, 3, this);
            titleText = Strings.TITLE_2;
        } else if (mode == 3) {
            secondaryButton = new TextSprite(Strings.SECOND_3, 4, this);
            titleText = Strings.TITLE_3;
        } else if (mode == 4) {
            secondaryButton = new TextSprite(Strings.SECOND_4, 5, this);
            allButton = new TextSprite(Strings.EXTRA_4, 8, this);
            titleText = Strings.TITLE_4;
        } else if (mode == 7) {
            secondaryButton = new TextSprite(Strings.SECOND_7, 7, this);
            titleText = Strings.TITLE_7;
        } else if (mode == 8) {
            secondaryButton = new TextSprite(Strings.SECOND_8, 12, this);
            titleText = Strings.TITLE_8;
        }
        ItemBar.positionSlot(menuButton, 2);
        components.add(menuButton);
        // Touch-only screens get the secondary button at the bottom centre of the right-hand area
        // and add it to components.
        if (GameCanvas.touchOnly) {
            secondaryButton.setup(originX + gridWidth + (width - padding * 3 - gridWidth) / 2 + cellSize / 2, originY + height - TextSprite.defaultHeight / 2 - 5, null, secondaryButton.label);
            components.add(secondaryButton);
        }
        // Reallocating the shared array empties both slots whenever the layout is rebuilt.
        CraftPanel.slots = new Item[slotPositions.length];
        // Key-driven screens map back to the menu button and confirm to the secondary button.
        if (!GameCanvas.touchOnly) {
            closeButton.label = new StringBuffer(String.valueOf(Strings.BACK)).
                    append(" ").append(Strings.WINDOW).toString();
            backButton = menuButton;
            confirmButton = secondaryButton;
        }
        if (GameCanvas.isTouchSupport()) {
            cancelButton = closeButton;
            primaryButton = secondaryButton;
        }
        // A negative index means no inventory cell is selected, so there is nothing to refresh.
        if (selectedIndex >= 0) refreshSelection();
    }

    /**
     * Handles button actions.
     */
    public final void onPointerPress(int action, int param) {
        switch (action) {
            // Back goes to the parent's own parent screen; with no parent it returns to the main
            // scene.
            case -1:
                if (parentScreen != null) {
                    parentScreen.open(parentScreen.parentScreen);
                    return;
                } else {
                    GameCanvas.mainScene.enter();
                }
                break;

            // Acts on the inventory selection; nothing is sent when no item is selected.
            case 0:
                if (selectedItem != null) {
                    if (mode == 0) {
                        ServerPacketSender.getInstance().sendTwoBytesShortsMixed((byte) 0, (byte) 0, selectedItem.itemId, selectedItem.kind, (short) 1);
                    } else if (mode == 4) {
                        // Mode 4 asks how much to use: code 8 sends the whole owned count, code 9
                        // opens the amount dialog.
                        if (allButton == null) allButton = new TextSprite(Strings.EXTRA_4, 8, this);
                        ObjectList options;
                        (options = new ObjectList()).add(allButton);
                        options.add(new TextSprite(Strings.EXTRA_9, 9, this));
                        GameCanvas.showMenu(Strings.MENU_4, options, true);
                    } else if (mode == 7) {
                        ServerPacketSender.getInstance().sendByteTwoShortsB((byte) 1, selectedItem.itemId, (short) 0);
                    } else if (mode == 8) {
                        ServerPacketSender.getInstance().sendByteShortByteShort2((byte) 14, selectedItem.itemId, selectedItem.kind, (short) 1);
                    } else {
                        // Remaining modes send sub-action 1 with param as the amount; in modes 2,
                        // 3 and 4 the output slot is emptied so the next result can fill it.
                        ServerPacketSender.getInstance().sendTwoBytesShortsMixedB(mode, (byte) 1, selectedItem.itemId, selectedItem.kind, (short) param);
                        if (mode == 2 || mode == 3 || mode == 4) {
                            if (CraftPanel.slots[1] != null) CraftPanel.slots[1] = null;
                        }
                    }
                }
                break;

            case 1:
                // Code 1 sends the input-slot item with a count of 1, or shows a toast when the
                // slot is empty.
                if (CraftPanel.slots[0] != null) {
                    ServerPacketSender.getInstance().sendTwoBytesShortsMixed((byte) 0, (byte) 1, CraftPanel.slots[0].itemId, CraftPanel.slots[0].kind, (short) 1);
                } else {
                    GameCanvas.showToast(Strings.NEED_ITEM);
                }
                break;

            case 2:
                // Code 2 needs both slots filled and checks the input first, so an empty input
                // gives NEED_A even if the output is empty too.
                if (CraftPanel.slots[0] == null) {
                    GameCanvas.showToast(Strings.NEED_A);
                } else if (CraftPanel.slots[1] == null) {
                    GameCanvas.showToast(Strings.NEED_B);
                } else {
                    ServerPacketSender.getInstance().sendTwoBytesShortsMixedB(mode, (byte) 4, (short) 0, (byte) 0, (short) 0);
                }
                break;

            case 3:
                // Codes 3, 4 and 5 need only the input; each clears the output before sending
                // sub-actions 7, 6 and 5, and code 5 sends the item's whole count instead of 1.
                if (CraftPanel.slots[0] == null) {
                    GameCanvas.showToast(Strings.NEED_A);
                } else {
                    if (CraftPanel.slots[1] != null) CraftPanel.slots[1] = null;
                    ServerPacketSender.getInstance().sendTwoBytesShortsMixedB(mode, (byte) 7, CraftPanel.slots[0].itemId, CraftPanel.slots[0].kind, (short) 1);
                }
                break;

            case 4:
                if (CraftPanel.slots[0] == null) {
                    GameCanvas.showToast(Strings.NEED_A);
                } else {
                    if (CraftPanel.slots[1] != null) CraftPanel.slots[1] = null;
                    ServerPacketSender.getInstance().sendTwoBytesShortsMixedB(mode, (byte) 6, CraftPanel.slots[0].itemId, CraftPanel.slots[0].kind, (short) 1);
                }
                break;

            case 5:
                if (CraftPanel.slots[0] == null) {
                    GameCanvas.showToast(Strings.NEED_A);
                } else {
                    if (CraftPanel.slots[1] != null) CraftPanel.slots[1] = null;
                    ServerPacketSender.getInstance().sendTwoBytesShortsMixedB(mode, (byte) 5, CraftPanel.slots[0].itemId, CraftPanel.slots[0].kind, CraftPanel.slots[0].count);
                }
                break;

            case 6:
                // Reads the dialog text: a negative number and unparsable text both become 1,
                // while "0" stays 0; e.g. "-3" and "abc" give 1. applyAmount then caps the result.
                int count = 0;
                try {
                    count = Integer.parseInt(searchDialog.textBox.getText());
                    if (count < 0) count = 1;
                } catch (Exception ex) {
                    count = 1;
                }
                applyAmount(count);
                GameCanvas.clearPopups();
                break;

            case 7:
                // Sends both slot item ids with sub-action 2, only when both slots hold items.
                if (CraftPanel.slots[0] != null && CraftPanel.slots[1] != null) {
                    ServerPacketSender.getInstance().sendByteTwoShortsB((byte) 2, CraftPanel.slots[0].itemId, CraftPanel.slots[1].itemId);
                }
                break;

            case 8:
                // Uses the selected item's full count, which applyAmount still caps at what the
                // bag holds.
                if (selectedItem != null) {
                    applyAmount(selectedItem.count);
                }
                GameCanvas.clearPopups();
                break;

            case 9:
                GameCanvas.clearPopups();
                // The dialog's button fires code 6; storing it in searchDialog lets case 6 read
                // its text box.
                searchDialog = GameCanvas.showDialog(Strings.MENU_4, new TextSprite(Strings.SEARCH_BTN, 6, 0, this), true, Strings.TITLE_4);
                GameCanvas.currentDialog = searchDialog;
                break;

            case 10:
                // Builds the mode-switch menu without the current mode's entry; each entry fires
                // code 11 with its own param (9, 12, 10, 13 or 11).
                ObjectList items = new ObjectList();
                if (!GameCanvas.touchOnly) items.add(closeButton);
                CraftPanel3 fsp = this;
                if (fsp.mode != 1)
                    items.add(new TextSprite(Strings.TITLE_1, 11, 9, fsp));
                if (fsp.mode != 4)
                    items.add(new TextSprite(Strings.TITLE_4, 11, 12, fsp));
                if (fsp.mode != 2)
                    items.add(new TextSprite(Strings.TITLE_2, 11, 10, fsp));
                if (fsp.mode != 3)
                    items.add(new TextSprite(Strings.TITLE_3, 11, 13, fsp));
                items.add(new TextSprite(Strings.MODE_MENU_OPTION, 11, 11, fsp));
                GameCanvas.popupMenu.showList(items, 2, Strings.CANCEL);
                break;

            case 11:
                // The param from the chosen mode-switch entry is sent as a single byte.
                ServerPacketSender.getInstance().sendByteShortByte((byte) param, (short) 0, (byte) 0);
                break;

            case 12:
                // Requires both slots but sends only the input item's id, kind and count.
                if (CraftPanel.slots[0] != null && CraftPanel.slots[1] != null) {
                    ServerPacketSender.getInstance().sendByteShortByteShort2((byte) 17, CraftPanel.slots[0].itemId, CraftPanel.slots[0].kind, CraftPanel.slots[0].count);
                }
                break;
        }
    }

    /** Sends the action for the selected item with the amount capped at its owned count. */
    private void applyAmount(int newCount) {
        Item matchedItem;
        // The amount is checked against the bag copy matched by kind and id; an item no longer in
        // the bag sends nothing.
        if ((matchedItem = Item.findByTypeAndId(selectedItem.kind, selectedItem.itemId, Player.bag)) == null) return;
        int finalCount = newCount;
        // Caps the request at the owned count; e.g. 12 requested with 5 owned sends 5.
        if (matchedItem.count < newCount) finalCount = matchedItem.count;
        if (selectedItem != null) {
            ServerPacketSender.getInstance().sendTwoBytesShortsMixedB(mode, (byte) 1, selectedItem.itemId, selectedItem.kind, (short) finalCount);
        }
    }

    /** Draws the mode-specific extra: a rate label (modes 4 and 8) or an arrow (mode 7). */
    public final void drawCost(Canvas2 g) {
        if (mode == 4) {
            // The label shows only when (itemId - 44) % 6 is below 5, and that remainder plus one
            // indexes extraCosts; e.g. itemId 50 reads extraCosts[1], while itemId 49 gives 5 and
            // draws nothing.
            if (CraftPanel.slots[0] != null && (CraftPanel.slots[0].itemId - 44) % 6 < 5) {
                FontLoader.outlineFont.drawText(g, new StringBuffer(String.valueOf(Strings.RATE_LABEL)).append(extraCosts[(CraftPanel.slots[0].itemId - 44) % 6 + 1]).append("%").toString(), costX, gridY, 0);
            }
        } else if (mode == 7) {
            // The arrow is drawn only while idle; the first idle frame just loads the sprite and
            // returns, and later frames draw its 33x14 region that starts at x 20.
            if (state == 0) {
                if (ItemBar.sprite09 == null) {
                    ItemBar.sprite09 = SpriteImage.loadScaled("/interface/muiten.png");
                    return;
                } else {
                    g.drawRegion(ItemBar.sprite09, 20, 0, 33, 14, 0, originX + gridWidth + (width - gridWidth) / 2 - 2, slotPositions[0][1] + cellSize, 33);
                    return;
                }
            }
        } else if (mode == 8) {
            if (CraftPanel.slots[0] != null) {
                // Mode 8 shows the percent field, but only while the input slot holds an item.
                FontLoader.outlineFont.drawText(g, new StringBuffer(String.valueOf(Strings.RATE_LABEL)).append(percent).append("%").toString(), costX, gridY, 0);
            }
        }
    }

    /**
     * Marks the item that is in the input slot (same itemId and type).
     */
    public final void drawHighlight(Canvas2 g, int x, int y, Item item) {
        // Both id and kind must match, so items that share an id but differ in kind are not
        // marked.
        if (CraftPanel.slots[0] != null && CraftPanel.slots[0].itemId == item.itemId && CraftPanel.slots[0].kind == item.kind) {
            g.drawImage(ItemBar.sprite11, x, y - cellSize / 2 + 2, 36);
        }
    }

    /**
     * Always false in this panel.
     */
    public final boolean hasEquipped(short itemId, byte type) {
        return false;
    }

    public final void applyExtras() {
        // Turns off autoPlace before refreshing the selection.
        autoPlace = false;
        refreshSelection();
    }

    /**
     * Selects the item under the cursor and returns the selected item's options.
     */
    public final ObjectList buildSelection() {
        ObjectList menu = null;
        Item item2;
        // A filled cell becomes the selection and resets the action button to ACTION with param 1;
        // an empty cell keeps the previous selection, and null is returned only when no item was
        // ever selected.
        if ((item2 = (Item) Player.bag.get(selectedIndex)) != null) {
            selectedItem = item2;
            actionButton.label = Strings.ACTION;
            actionButton.actionParam = 1;
        }
        if (selectedItem != null) menu = selectedItem.getOptions();
        return menu;
    }

    /**
     * Advances the slot animation for the current mode.
     */
    public final void advanceAnimation() {
        CraftPanel3 panel;
        int iconHeight;
        // Mode 0 acts on every fifth tick. The first such tick starts effect 75 and sets the end
        // tick to timer + 11 + 4*side/5; e.g. timer 5, side 15 gives 28, so the finish happens at
        // tick 30, the first multiple of 5 at or past it.
        if (mode == 0) {
            panel = this;
            if (state == 1) {
                panel.stateTimer++;
                if (panel.stateTimer % 5 == 0) {
                    if (panel.stateDuration == 0) {
                        panel.addEffect((short) 75, 0, panel.slotPositions[0][0] + panel.cellSize / 2, panel.slotPositions[0][1] + panel.cellSize / 2, panel.slotPositions[1][0] + panel.cellSize / 2, panel.slotPositions[1][1] + panel.cellSize / 2);
                        CraftPanel.slots[0].selectable = true;
                        iconHeight = (panel.width - panel.padding * 3 - panel.gridWidth) / 6;
                        panel.stateDuration = panel.stateTimer + 11 + (iconHeight << 2) / 5;
                    } else if (panel.stateTimer >= panel.stateDuration) {
                        // Mode 0 finishes without copying the input item to the output; it clears
                        // the input and goes straight back to idle.
                        panel.addEffect((short) 53, 0, panel.slotPositions[1][0] + panel.cellSize / 2, panel.slotPositions[1][1] + panel.cellSize / 2, panel.slotPositions[1][0] + panel.cellSize / 2, panel.slotPositions[1][1] + panel.cellSize / 2);
                        panel.state = 0;
                        panel.stateTimer = 0;
                        panel.stateDuration = 0;
                        CraftPanel.slots[0] = null;
                        if (CraftPanel.slots[1] != null) CraftPanel.slots[1].selectable = false;
                    }
                }
            }
        } else if (mode == 1) {
            // Modes 1 and 8 use advanceCraft, modes 2, 3, 4 and 7 use updateTimer, and any other
            // mode has no slot animation.
            advanceCraft();
        } else if (mode == 2) {
            updateTimer();
        } else if (mode == 3) {
            updateTimer();
        } else if (mode == 4) {
            updateTimer();
        } else if (mode == 7) {
            updateTimer();
        } else if (mode == 8) {
            advanceCraft();
        }
    }

    /**
     * Moves the item from the input to the output slot with effects, then shows the pending message.
     */
    private void updateTimer() {
        int focusOffset;
        CraftPanel3 advPanel = this;
        if (state == 1) {
            // Unlike mode 0, this counts and checks on every tick.
            advPanel.stateTimer++;
            if (advPanel.stateDuration == 0) {
                focusOffset = 0;
                // Mode 7 resets the input item's level and shifts every effect point by a quarter
                // cell; the other modes mark the input selectable instead.
                if (advPanel.mode == 7) {
                    CraftPanel.slots[0].level = 0;
                    focusOffset = advPanel.cellSize / 4;
                } else {
                    CraftPanel.slots[0].selectable = true;
                }
                advPanel.addEffect((short) 75, 0, advPanel.slotPositions[0][0] + advPanel.cellSize / 2 + focusOffset, advPanel.slotPositions[0][1] + advPanel.cellSize / 2 + focusOffset, advPanel.slotPositions[1][0] + advPanel.cellSize / 2 + focusOffset, advPanel.slotPositions[1][1] + advPanel.cellSize / 2 + focusOffset);
                // The end tick is timer + 11 + 4*((width - 3*focusOffset - gridWidth)/6)/5; e.g.
                // width 300, gridWidth 180, offset 0 gives 4*20/5 = 16, so the effect lasts 27
                // ticks.
                advPanel.stateDuration = advPanel.stateTimer + 11 + ((advPanel.width - focusOffset * 3 - advPanel.gridWidth) / 6 << 2) / 5;
            } else if (advPanel.stateTimer >= advPanel.stateDuration) {
                focusOffset = 0;
                if (advPanel.mode == 7) focusOffset = advPanel.cellSize / 4;
                advPanel.addEffect((short) 53, 0, advPanel.slotPositions[1][0] + advPanel.cellSize / 2 + focusOffset, advPanel.slotPositions[1][1] + advPanel.cellSize / 2 + focusOffset, advPanel.slotPositions[1][0] + advPanel.cellSize / 2 + focusOffset, advPanel.slotPositions[1][1] + advPanel.cellSize / 2 + focusOffset);
                // State 2 is a pause before the toast; the counters are zeroed so it counts from
                // scratch.
                advPanel.state = 2;
                advPanel.stateTimer = 0;
                advPanel.stateDuration = 0;
                if (CraftPanel.slots[0] != null) {
                    // Mode 7 keeps the input item and sets the output's level from
                    // RunState.dataFlags; the other modes move the input to the output (mode 4
                    // keeps its current output) and then empty the input.
                    if (advPanel.mode == 7) {
                        CraftPanel.slots[1].level = RunState.dataFlags;
                    } else {
                        if (advPanel.mode != 4) CraftPanel.slots[1] = CraftPanel.slots[0];
                        if (CraftPanel.slots[1] != null) CraftPanel.slots[1].selectable = false;
                        CraftPanel.slots[0] = null;
                    }
                }
            }
        } else if (state == 2) {
            advPanel.stateTimer++;
            // After 20 ticks in state 2 the panel goes idle and shows the message stored in
            // pendingMessage.
            if (advPanel.stateTimer >= 20) {
                advPanel.state = 0;
                advPanel.stateTimer = 0;
                advPanel.stateDuration = 0;
                GameCanvas.showToast(advPanel.pendingMessage);
            }
        }
    }

    /**
     * Returns the menu button.
     */
    public final TextSprite getConfirmButton() {
        // Returns the menu/cancel button created in layout, not the secondary button.
        return menuButton;
    }

    /**
     * Empty; the static initializer calls it.
     */
    public static void cinitclone() {}

    public static void clears() {
        // Drops the shared instance reference.
        instance16 = null;
    }
}
