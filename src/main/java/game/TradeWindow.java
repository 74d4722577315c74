/*
 * Runs a trade screen on top of FusionBoard: the inherited inventory grid, plus a panel with four
 * cells for the player's offer above four for the other side, with names and gold. layoutCells
 * must run first, because it builds the positions, buttons and scroll box that drawing and input
 * read. onScroll turns widget actions into PacketSender messages or ChoiceDialog prompts.
 * ownSide.tradeState (0, 1, 2) chooses which offer and remove buttons appear and how the offer row
 * is outlined. locked says whether input moves through the inventory (0) or the trade cells (1).
 */
package game;

import com.dorverio.onepiece2.ActorList;
import com.dorverio.onepiece2.Canvas2;
import com.dorverio.onepiece2.Fonts;
import com.dorverio.onepiece2.GameImage;

public final class TradeWindow extends FusionBoard {

    /**
     * Each side carries its name, gold, offered items (extraList), tradeState and chat toast.
     * ownSide takes the hero's name in layoutCells.
     */
    public Character ownSide;
    public Character otherSide;
    /**
     * Holds four x,y anchors set in layoutCells: own name, own gold, other name and other gold.
     */
    private int[][] slotPositions;
    public Widget offerButton;
    private Widget goldButton;
    private Widget removeOfferButton;
    private Widget confirmButton;
    private Widget removeGoldButton;
    private Widget lockButton;
    /**
     * The input popup used for amounts and chat text. It is replaced by a new one after each
     * submitted input.
     */
    private ChoiceDialog dialog;
    /**
     * The top-left corner of the trade panel, placed in the space to the right of the inventory
     * grid.
     */
    private int originX2;
    private int originY2;
    public static TradeWindow instance9;

    public TradeWindow(byte kind) {
        super((byte) 6);
    }

    public final void layoutCells(byte mode) {
        // Caps cellSize so that eight cells fit in width - 30. With width 270 and cellSize 32, 256
        // > 240, so cellSize becomes 30.
        if (cellSize << 3 > width - 30) {
            cellSize = (width - 30) / 8;
        }
        // Trims gridWidth to whole cells; for example, 100 becomes 90 with 30 px cells.
        gridWidth -= gridWidth % cellSize;
        // The panel starts two cell strides (cellSize + 2 each) left of the centre of the area
        // right of the grid, so its four columns straddle that centre. For example, originX 10,
        // gridWidth 90, width 270 and cellSize 30 give 190 - 64 = 126.
        originX2 = (originX + gridWidth) + (width - gridWidth) / 2 - (cellSize + 2 << 1);
        originY2 = gridY;
        slotPositions = ChaseAi.createPairTable(4, 2);
        slotPositions[0][0] = originX2;
        slotPositions[0][1] = originY2;
        slotPositions[1][0] = originX2;
        // Own gold sits just under the first cell row, which ends at +15 + cellSize; the other
        // side's name follows 12 px lower.
        slotPositions[1][1] = originY2 + 18 + cellSize + 1;
        slotPositions[2][0] = originX2;
        slotPositions[2][1] = originY2 + 18 + cellSize + 13;
        slotPositions[3][0] = originX2;
        // Other gold sits under the second cell row, which ends at +45 + 2 * cellSize.
        slotPositions[3][1] = originY2 + 18 + cellSize + 15 + cellSize + 18;
        cellPositions = ChaseAi.createPairTable(8, 2);
        for (int i = 0; i < cellPositions.length; i++) {
            // Cell i is in column i % 4 and row i / 4, and row 1 starts 30 + cellSize below row 0.
            // For example, cell 5 is at originX2 + cellSize + 2, originY2 + 45 + cellSize.
            cellPositions[i][0] = originX2 + i % 4 * (cellSize + 2);
            cellPositions[i][1] = originY2 + 15 + (i / 4) * (30 + cellSize);
        }
        columns = gridWidth / cellSize;
        // The scroll range is the height of the rows needed for Player.maxItems at this column
        // count, minus the visible height. 40 items in 3 columns of 30 px with gridHeight 200 give
        // 14 * 30 - 200 = 220.
        int maxScroll = ((Player.maxItems - 1) / columns + 1) * cellSize - gridHeight;
        scrollBox = new MotionTracker(gridX, gridY, gridWidth, gridHeight, 0, 0, maxScroll, true);
        ownSide = new Character();
        ownSide.displayName = BattleScene.hero.displayName;
        // Names over 12 characters are shortened to their first 8 characters plus an ellipsis.
        if (ownSide.displayName.length() > 12) {
            ownSide.displayName = (new StringBuffer(String.valueOf(BattleScene.hero.displayName.substring(0, 8)))).append("...").toString();
        }
        otherSide = new Character();
        dialog = new ChoiceDialog();
        // The second Widget argument is the action number that onScroll receives when the button
        // fires; the close button uses -1.
        useButton = new Widget(Strings.use, 0, this);
        goldButton = new Widget(Strings.beri, 1, this);
        offerButton = new Widget(Strings.offerLabel, 2, this);
        removeOfferButton = new Widget(Strings.removeOfferLabel, 4, this);
        removeGoldButton = new Widget(Strings.removeGoldLabel, 5, this);
        confirmButton = new Widget(Strings.confirm, 6, this);
        lockButton = new Widget(Strings.lock, 8, this);
        closeButton = new Widget(Strings.close, -1, this);
        // On touch screens, the gold and remove-gold buttons sit right of the panel centre at the
        // bottom, and the offer and remove-offer buttons sit left of it. Each pair shares its
        // spots, because setWidgets shows only the pair that fits tradeState.
        if (GameState.hasTouch) {
            closeButton.setLabelAndSprite(((originX + width) - 15), (originY - 15 + 10) + 8, MenuPanel.leftBar, "");
            goldButton.setLabelAndSprite((((originX + gridWidth) + (width - gridWidth) / 2) - 4) + Widget.defaultWidth / 2, originY + height - Widget.defaultHeight / 2 - 5, null, goldButton.label);
            offerButton.setLabelAndSprite((((originX + gridWidth) + (width - gridWidth) / 2) - Widget.defaultWidth / 2) + 4, originY + height - Widget.defaultHeight / 2 - 5, null, offerButton.label);
            widgets.add(goldButton);
            widgets.add(offerButton);
            removeGoldButton.setLabelAndSprite(((originX + gridWidth) + (width - gridWidth) / 2) + Widget.defaultWidth / 2 - 4, originY + height - Widget.defaultHeight / 2 - 5, null, removeGoldButton.label);
            removeOfferButton.setLabelAndSprite((((originX + gridWidth) + (width - gridWidth) / 2) - Widget.defaultWidth / 2) + 4, originY + height - Widget.defaultHeight / 2 - 5, null, removeOfferButton.label);
            int nameWidth = Fonts.normal.stringWidth(ownSide.displayName);
            // Confirm is placed 13 px right of the shortened own name, whose width is measured in
            // the normal font.
            confirmButton.attachToCell((originX2 + nameWidth) + 13, originY2 + 4, HudPanel.otherImages[1], "", 2);
            widgets.add(confirmButton);
            resetPressDepths();
        }
        // One slot per trade cell.
        slots = new ItemEntry[cellPositions.length];
        label = Strings.removeOfferLabel;
        // Without touch, the soft keys map to close and use; the lower buttons are set in both
        // cases.
        if (!GameState.hasTouch) {
            rightBtn = closeButton;
            leftBtn = useButton;
        }
        lowerRightBtn = useButton;
        lowerCenterBtn = lockButton;
        lowerLeftBtn = closeButton;
    }

    /**
     * Sets pressDepth to 1 on every current widget; each rebuild of the widget list ends with this
     * call.
     */
    private void resetPressDepths() {
        for (int i = 0; i < widgets.size(); i++) {
            Widget widget;
            (widget = (Widget) widgets.get(i)).pressDepth = 1;
        }

    }

    /**
     * Dispatches a widget action number. Most actions send one PacketSender message. Some open the
     * dialog, whose OK widget carries a later action number back here. Action 8 falls through to
     * the trade menu.
     */
    public final void onScroll(int action, int option) {
        switch (action) {
            default:
                return;

            // Closing returns to the parent screen, or opens the player screen when there is no
            // parent, then sends message 5.
            case -1:
                if (parent != null) {
                    parent.showFrom(parent.parent);
                } else {
                    GameState.player.open();
                }
                PacketSender.getInstance().sendMixedString((byte) 5, (short) 0, (byte) 0, 1, "");
                return;

            case 0: // '\0'
                // Type-3 items and items already offered go out at once with count 1. Otherwise
                // the OK widget comes back as action 3 with option 1.
                if (selectedPiece != null) {
                    if (selectedPiece.type == 3 || containsItem(selectedPiece)) {
                        PacketSender.getInstance().sendMixedString((byte) 1, selectedPiece.typeId, selectedPiece.type, 1, "");
                    } else {
                        // ask for the amount before offering the item
                        dialog.showInput(Strings.enterTradeCount, new Widget(Strings.ok, 3, 1, this), true, Strings.amount);
                        GameState.popupScreen = dialog;
                    }
                }
                return;

            case 1: // '\001'
                PacketSender.getInstance().sendMixedString((byte) 3, (short) 0, (byte) 0, 1, "");
                return;

            case 2: // '\002'
                // OK comes back as action 3 with option 0, for a gold amount.
                dialog.showInput(Strings.enterTradeMoney, new Widget(Strings.ok, 3, 0, this), true, Strings.offerLabel);
                GameState.popupScreen = dialog;
                return;

            case 3: // '\003'
                int parseInt = 0;
                try {
                    // Negative or non-numeric input becomes 0 before sending. Option 0 sends the
                    // number as gold (type 6); option 1 sends it as the count of selectedPiece.
                    if ((parseInt = Integer.parseInt(dialog.inputField.getText())) < 0) {
                        parseInt = 0;
                    }
                } catch (Exception expt) {
                    parseInt = 0;
                }
                if (option == 0) {
                    PacketSender.getInstance().sendMixedString((byte) 1, (short) 0, (byte) 6, parseInt, "");
                } else if (option == 1) {
                    PacketSender.getInstance().sendMixedString((byte) 1, selectedPiece.typeId, selectedPiece.type, parseInt, "");
                }
                GameState.closeAllPopups();
                // The used dialog is dropped, so the next prompt opens in a new one.
                dialog = new ChoiceDialog();
                return;

            case 4: // '\004'
                PacketSender.getInstance().sendMixedString((byte) 4, (short) 0, (byte) 0, 1, "");
                return;

            case 5: // '\005'
                PacketSender.getInstance().sendMixedString((byte) 5, (short) 0, (byte) 0, 1, "");
                if (parent != null) {
                    parent.showFrom(parent.parent);
                } else {
                    GameState.player.open();
                }
                return;

            case 6: // '\006'
                // Pressing send comes back as action 7.
                dialog.showInput(Strings.messagePrompt, new Widget(Strings.sendLabel, 7, this), false, Strings.confirm);
                GameState.popupScreen = dialog;
                return;

            case 7: // '\007'
                String text;
                // Non-empty text is sent as message 2 and queued in pendingSpeech; onTick then
                // shows it as a toast above the player's name.
                if ((text = dialog.inputField.getText()) != null && text.length() > 0) {
                    PacketSender.getInstance().sendMixedString((byte) 2, (short) 0, (byte) 0, 1, text);
                    ownSide.pendingSpeech = text;
                }
                GameState.closeAllPopups();
                dialog = new ChoiceDialog();
                return;

            case 8: // '\b'
                break;
        }
        // Action 8 opens the shared trade menu. Confirm comes first, followed by offer and gold in
        // state 0, both remove buttons in state 1, and only remove-gold in state 2.
        TradeWindow self = this;
        ActorList menu = new ActorList();
        // On touch screens, onTick clears this label again once the current menu is closed.
        self.confirmButton.label = Strings.confirm;
        menu.add(self.confirmButton);
        if (self.ownSide.tradeState == 0) {
            menu.add(self.offerButton);
            menu.add(self.goldButton);
        } else if (self.ownSide.tradeState == 1) {
            menu.add(self.removeOfferButton);
            menu.add(self.removeGoldButton);
        } else if (self.ownSide.tradeState == 2) {
            menu.add(self.removeGoldButton);
        }
        GameState.sharedMenu.open(menu, 2, Strings.trade);
    }

    public final void drawOverlay(Canvas2 canvas) {
        // Draws both names and gold amounts at the slotPositions anchors, with each gold icon half
        // a frame right of its anchor.
        Fonts.normal.drawString(canvas, ownSide.displayName, slotPositions[0][0], slotPositions[0][1], 0);
        PanelSkin.goldIcon.drawFrame(0, slotPositions[1][0] + (PanelSkin.goldIcon.frameWidth / 2), slotPositions[1][1] + 5, 0, 3, canvas);
        Fonts.small.drawString(canvas, PanelSkin.formatSeconds(ownSide.gold), (slotPositions[1][0] + PanelSkin.goldIcon.frameWidth) + 1, slotPositions[1][1], 0);
        Fonts.normal.drawString(canvas, otherSide.displayName, slotPositions[2][0], slotPositions[2][1], 0);
        PanelSkin.goldIcon.drawFrame(0, slotPositions[3][0] + PanelSkin.goldIcon.frameWidth / 2, slotPositions[3][1] + 5, 0, 3, canvas);
        Fonts.small.drawString(canvas, PanelSkin.formatSeconds(otherSide.gold), (slotPositions[3][0] + PanelSkin.goldIcon.frameWidth) + 1, slotPositions[3][1], 0);
        // A tradeState above 0 outlines a side's row in red, 2 px outside its four cells (4 *
        // (cellSize + 2) + 4 wide); state 2 adds a blue outline one pixel further out. The other
        // side's outline is 30 + cellSize lower, matching cell row 1.
        if (ownSide.tradeState > 0) {
            canvas.setColor(0xffff0000);
            canvas.drawRect(originX2 - 2, (originY2 - 2) + 15, (cellSize + 2 << 2) + 4, cellSize + 4);
            if (ownSide.tradeState == 2) {
                canvas.setColor(0xff0000ff);
                canvas.drawRect(originX2 - 3, (originY2 - 3) + 15, (cellSize + 2 << 2) + 6, cellSize + 6);
            }
        }
        if (otherSide.tradeState > 0) {
            canvas.setColor(0xffff0000);
            canvas.drawRect(originX2 - 2, (originY2 - 2) + 45 + cellSize, (cellSize + 2 << 2) + 4, cellSize + 4);
            if (otherSide.tradeState == 2) {
                canvas.setColor(0xff0000ff);
                canvas.drawRect(originX2 - 3, (originY2 - 3) + 45 + cellSize, (cellSize + 2 << 2) + 6, cellSize + 6);
            }
        }
    }

    public final void drawPieces(Canvas2 canvas) {
        // Every cell gets an empty frame first, so empty slots still show.
        for (int i = 0; i < cellPositions.length; i++) {
            PanelSkin.drawLevelFrame(canvas, cellPositions[i][0], cellPositions[i][1], cellSize, cellSize, (byte) 1, 3);
        }

        // Own item i fills cell i and the other side's item i fills cell i + 4, so each row shows
        // four. Type-3 items also get a badge drawn under the icon.
        for (int i = 0; i < ownSide.extraList.size(); i++) {
            ItemEntry item;
            if ((item = (ItemEntry) ownSide.extraList.get(i)).type == 3) {
                item.drawBadge(canvas, cellPositions[i][0] + cellSize / 2, cellPositions[i][1] + cellSize / 2, cellSize);
            }
            item.drawIcon(canvas, cellPositions[i][0] + cellSize / 2, cellPositions[i][1] + cellSize / 2, cellSize);
        }

        // the other side's items fill the second row of four slots
        for (int i = 0; i < otherSide.extraList.size(); i++) {
            ItemEntry item;
            if ((item = (ItemEntry) otherSide.extraList.get(i)).type == 3) {
                item.drawBadge(canvas, cellPositions[i + 4][0] + cellSize / 2, cellPositions[i + 4][1] + cellSize / 2, cellSize);
            }
            item.drawIcon(canvas, cellPositions[i + 4][0] + cellSize / 2, cellPositions[i + 4][1] + cellSize / 2, cellSize);
        }

        // The selection frame is drawn only while focus is on the trade cells. Low resolution gets
        // one rectangle instead of two.
        if (locked == 1) {
            for (int i = 0; i < cellPositions.length; i++) {
                if (selectedIndex == i) {
                    canvas.setColor(0xffffffff);
                    canvas.drawRect(cellPositions[i][0] + 1, cellPositions[i][1] + 1, cellSize - 2, cellSize - 2);
                    if (!GameState.lowResolution) {
                        canvas.drawRect(cellPositions[i][0] + 2, cellPositions[i][1] + 2, cellSize - 4, cellSize - 4);
                    }
                }
            }
        }
    }

    public final void drawFooter(Canvas2 canvas) {
        // Draws each side's chat toast while it exists; flushPendingText drops expired toasts.
        if (ownSide.speech != null) {
            ownSide.speech.update(canvas);
        }
        if (otherSide.speech != null) {
            otherSide.speech.update(canvas);
        }
    }

    public final void drawSlotHighlight(Canvas2 canvas, int x, int y, ItemEntry item) {
        // Marks inventory items that are already in the own offer. The icon image is loaded on
        // first need, and that first call draws nothing.
        if (containsItem(item)) {
            if (PanelSkin.tradeIcon == null) {
                PanelSkin.tradeIcon = GameImage.loadFromResource("/interface/icontrade2.png");
                return;
            }
            canvas.drawImage(PanelSkin.tradeIcon, x, y, 36);
        }
    }

    /**
     * Every frame, turns queued chat text into toasts. On touch screens, it also clears the
     * confirm label once no menu is open.
     */
    public final void onTick() {
        super.onTick();
        flushPendingText(ownSide);
        flushPendingText(otherSide);
        if (GameState.hasTouch && !GameState.currentMenu.opened && confirmButton.label.length() > 0) {
            confirmButton.label = "";
        }
    }

    /**
     * Actions 0 to 3 move the selection left, up, right and down. In the inventory (locked 0) rows
     * are columns wide; in the trade cells (locked 1) the grid is 4 by 2. selectIndex, which
     * clamps the index and rebuilds the buttons, is called only after a move.
     */
    public final void handleLeftInput() {
        int moved = 0;
        if (locked == 0) {
            if (GameState.isActionHeld(0)) {
                moved = 1;
                selectedIndex--;
                GameState.clearActionKeys(0);
            } else if (GameState.isActionHeld(2)) {
                // past the last column of the inventory: jump into the trade slots
                if (selectedIndex % columns == columns - 1 || selectedIndex >= Player.itemList.size() - 1) {
                    // With 3 columns, index 5 (5 % 3 == 2) or the last item moves focus to trade
                    // cell 0.
                    locked = 1;
                    selectedIndex = 0;
                } else {
                    selectedIndex++;
                }
                moved = 1;
                GameState.clearActionKeys(2);
            } else if (GameState.isActionHeld(1)) {
                moved = 1;
                if (selectedIndex >= columns) {
                    selectedIndex -= columns;
                }
                GameState.clearActionKeys(1);
            } else if (GameState.isActionHeld(3)) {
                moved = 1;
                if (selectedIndex < Player.itemList.size() - columns) {
                    selectedIndex += columns;
                }
                GameState.clearActionKeys(3);
            }
        } else if (locked == 1) {
            if (GameState.isActionHeld(0)) {
                moved = 1;
                // Moving left from column 0 of either trade row returns focus to inventory item 0.
                if (selectedIndex % 4 == 0) {
                    locked = 0;
                    selectedIndex = 0;
                } else {
                    selectedIndex--;
                }
                GameState.clearActionKeys(0);
            } else if (GameState.isActionHeld(2)) {
                // Moving right stops at column 3, and no move is recorded then.
                if (selectedIndex % 4 < 3) {
                    moved = 1;
                    selectedIndex++;
                }
                GameState.clearActionKeys(2);
            } else if (GameState.isActionHeld(1)) {
                moved = 1;
                if (selectedIndex >= 4) {
                    selectedIndex -= 4;
                }
                GameState.clearActionKeys(1);
            } else if (GameState.isActionHeld(3)) {
                moved = 1;
                if (selectedIndex < 4) {
                    selectedIndex += 4;
                }
                GameState.clearActionKeys(3);
            }
        }
        if (moved != 0) {
            selectIndex();
        }
        // The inherited input handling runs on every call, whether or not the selection moved.
        super.handleLeftInput();
        handleLowerLeftInput();
    }

    public final void updateButtons() {
        // A click inside the inventory grid moves focus there. Outside it, the first of the eight
        // trade cells under the click gets focus and is selected.
        if (!GameState.isClickedInRect(gridX, gridY, gridWidth, gridHeight)) {
            for (int i = 0; i < cellPositions.length; i++) {
                if (GameState.isClickedInRect(cellPositions[i][0], cellPositions[i][1], cellSize, cellSize)) {
                    locked = 1;
                    selectedIndex = i;
                    selectIndex();
                    break;
                }
            }

        } else {
            locked = 0;
        }
        super.updateButtons();
    }

    /**
     * Resets the hint and clamps the inventory index against the last item. Without touch, it
     * scrolls to the bottom of the selected row minus half the window height: index 7, 3 columns,
     * 30 px cells and height 200 give 3 * 30 - 100 = -10.
     */
    public final void selectIndex() {
        hintShown = false;
        if (locked == 0) {
            selectedIndex = PanelSkin.clampCoordinate(selectedIndex, Player.itemList.size() - 1, false);
            if (!GameState.hasTouch) {
                scrollBox.setPosition((selectedIndex / columns + 1) * cellSize - height / 2);
            }
        }
        // A negative index leaves the buttons unchanged.
        if (selectedIndex >= 0) {
            setWidgets(selectPiece());
        }
    }

    /**
     * In the inventory, a null entry keeps the previous selectedPiece. An already-offered item
     * labels the use button with Strings.useLabelOffered, and the menu comes from
     * ItemEntry.loadPlayerItems. In the trade cells, the piece is cleared and then taken from the
     * own list (cells 0-3) or the other list (cells 4-7) if that slot is filled; the menu stays
     * null there.
     */
    public final ActorList selectPiece() {
        ItemEntry item;
        ActorList menu = null;
        if (locked == 0) {
            if ((item = (ItemEntry) Player.itemList.get(selectedIndex)) != null) {
                selectedPiece = item;
            }
            if (selectedPiece != null) {
                useButton.label = Strings.use;
                if (containsItem(selectedPiece)) {
                    useButton.label = Strings.useLabelOffered;
                }
                menu = ItemEntry.loadPlayerItems();
            }
        } else if (locked == 1) {
            selectedPiece = null;
            if (selectedIndex < 4) {
                if (selectedIndex < ownSide.extraList.size() && (item = (ItemEntry) ownSide.extraList.get(selectedIndex)) != null) {
                    selectedPiece = item;
                }
            } else if (selectedIndex < 8 && selectedIndex - 4 < otherSide.extraList.size() && (item = (ItemEntry) otherSide.extraList.get(selectedIndex - 4)) != null) {
                selectedPiece = item;
            }
        }
        return menu;
    }

    /**
     * Touch screens adopt the given list itself as widgets and place its first two buttons. Other
     * screens map the first button to the centre key and the second to the left key, but the left
     * key is set to the lock button further down.
     */
    public final void setWidgets(ActorList buttons) {
        leftBtn = null;
        centerBtn = null;
        widgets.clear();
        if (buttons != null) {
            if (GameState.hasTouch) {
                widgets = buttons;
                for (int i = 0; i < widgets.size(); i++) {
                    Widget widget = (Widget) widgets.get(i);
                    if (i == 0) {
                        widget = PanelSkin.placeButton(widget, 1);
                    }
                    if (i == 1) {
                        PanelSkin.placeButton(widget, 2);
                    }
                }

            } else {
                for (int i = 0; i < buttons.size(); i++) {
                    Widget widget = (Widget) buttons.get(i);
                    if (i == 0) {
                        centerBtn = widget;
                    }
                    if (i == 1) {
                        leftBtn = widget;
                    }
                }

            }
        }
        // Touch layouts always add close and confirm, then the offer buttons that fit tradeState,
        // as the trade menu does.
        if (GameState.hasTouch) {
            widgets.add(closeButton);
            widgets.add(confirmButton);
            if (ownSide.tradeState == 0) {
                widgets.add(goldButton);
                widgets.add(offerButton);
            } else if (ownSide.tradeState == 1) {
                widgets.add(removeOfferButton);
                widgets.add(removeGoldButton);
            } else if (ownSide.tradeState == 2) {
                widgets.add(removeGoldButton);
            }
        } else {
            rightBtn = closeButton;
            leftBtn = lockButton;
        }
        resetPressDepths();
    }

    public final boolean hasIngredient(short typeId, byte type) {
        return false;
    }

    public final void finishMerge() {
        hintShown = false;
        selectIndex();
    }

    public final void updatePhase() {
    }

    /**
     * Matches typeId and type against the own offer list only, so any item of the same kind counts
     * as offered.
     */
    private boolean containsItem(ItemEntry item) {
        for (int i = 0; i < ownSide.extraList.size(); i++) {
            ItemEntry other;
            if ((other = (ItemEntry) ownSide.extraList.get(i)).typeId == item.typeId && other.type == item.type) {
                return true;
            }
        }

        return false;
    }

    /**
     * Removes every widget except close. Stepping i back keeps the loop on the element that
     * shifted into the removed spot.
     */
    public final void showDefaultButtons() {
        for (int i = 0; i < widgets.size(); i++) {
            Widget widget;
            if ((widget = (Widget) widgets.get(i)) != closeButton) {
                widgets.remove(widget);
                i--;
            }
        }

        // Then shows both remove buttons, plus confirm on touch screens.
        widgets.add(removeOfferButton);
        widgets.add(removeGoldButton);
        if (GameState.hasTouch) {
            widgets.add(confirmButton);
        }
        resetPressDepths();
    }

    public final void showGoldButtons() {
        for (int i = 0; i < widgets.size(); i++) {
            Widget widget;
            if ((widget = (Widget) widgets.get(i)) != closeButton) {
                widgets.remove(widget);
                i--;
            }
        }

        // Here remove-gold is the only offer button, so it is centred under the panel.
        removeGoldButton.setLabelAndSprite((originX + gridWidth) + (width - gridWidth) / 2, originY + height - Widget.defaultHeight / 2 - 5, null, removeGoldButton.label);
        widgets.add(removeGoldButton);
        if (GameState.hasTouch) {
            widgets.add(confirmButton);
        }
        resetPressDepths();
    }

    /**
     * Turns a side's queued text into its toast, creating the Toast on first use. The toast is
     * placed 5 px above that side's name, half its text width right of the panel's left edge.
     * Expired toasts are dropped, so drawFooter skips them.
     */
    private void flushPendingText(Character side) {
        if (side.pendingSpeech != null) {
            String text = side.pendingSpeech;
            Character target = side;
            String speech = text;
            TradeWindow self = this;
            if (target.speech == null) {
                target.speech = new Toast();
            }
            target.speech.setText(speech, true);
            if (target == self.ownSide) {
                target.speech.setPosition((self.originX2 + target.speech.textWidth / 2), self.slotPositions[0][1] - 5);
            } else {
                target.speech.setPosition((self.originX2 + target.speech.textWidth / 2), self.slotPositions[2][1] - 5);
            }
            side.pendingSpeech = null;
        }
        if (side.speech != null && side.speech.isExpired()) {
            side.speech = null;
        }
    }

    public final void scrollToSelected() {
        // Places the item popup under the selected row, less the scroll position. In the inventory
        // it starts at the grid's left edge. For a trade cell it ends at the grid's right edge,
        // and its row top follows the 30 + cellSize row step.
        if (locked == 0) {
            placePopup(selectedPiece, gridX, (gridY + (selectedIndex / columns + 1) * cellSize) - scrollBox.current + 4);
        } else if (locked == 1) {
            placePopup(selectedPiece, (gridX + gridWidth) - selectedPiece.width, (gridY + 15 + (selectedIndex / 4) * (30 + cellSize)) - scrollBox.current + 4);
        }
    }

    public final void drawPieceLabel(Canvas2 canvas, ItemEntry piece, int x, int y) {
        // Pieces with a non-zero kind get the mark icon, drawn one cell in size.
        if (piece.kind != 0) {
            canvas.drawRegion(PanelSkin.markIcon, 0, 0, cellSize, cellSize, 0, x, y, 3);
        }
    }

    /**
     * Drops the static instance9 reference.
     */
    public static void clears() {
        instance9 = null;
    }

    public static void cinitclone() {
    }

    static {
        Static.regClass(65);
        cinitclone();
    }
}
