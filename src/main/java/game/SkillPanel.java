/*
 * Drives a two-cell item board whose buttons and animation depend on the mode byte. layoutCells
 * places the cells and picks the info button's action code and title for the mode. onScroll turns
 * each widget action code into a request through PacketSender, a popup or a message. updatePhase
 * advances the animation for the mode. The static FusionBoard.slots array holds the items in the
 * two cells and is read by all of these. layoutCells replaces that array, so it has to run before
 * onScroll or the draw methods index slots.
 */
package game;

import com.dorverio.onepiece2.ActorList;
import com.dorverio.onepiece2.Canvas2;
import com.dorverio.onepiece2.Fonts;
import com.dorverio.onepiece2.GameImage;

/**
 *  Two-slot item panel; the mode decides which action the info button sends.
 */
public final class SkillPanel extends FusionBoard {
    private ChoiceDialog dialog;

    public int slotCount = 0;
    public byte percent = 0;

    public static SkillPanel instance;

    static {
        // Runs once when the class loads; cinitclone has an empty body, so only the regClass call
        // has an effect here.
        Static.regClass(93);
        cinitclone();
    }

    public SkillPanel(byte mode) {
        super(mode);
    }

    /**
     * Places both cells on one row at the panel's vertical centre, to the right of the item grid.
     * With width 200, padding 10 and gridWidth 110 the free space is 60 and one sixth of it is 10.
     * So the first cell sits 10 past the grid's right edge and the second 40 further right.
     */
    public final void layoutCells(byte layout) {
        mode = layout;
        int col2X = originX + gridWidth + (width - padding * 3 - gridWidth) / 6;
        int center = originY + height / 2 - cellSize / 2;
        // Filled as two x,y pairs, one per cell; the length of this table later sizes the slots
        // array.
        cellPositions = ChaseAi.createPairTable(2, 2);
        cellPositions[0][0] = col2X;
        cellPositions[0][1] = center;
        cellPositions[1][0] = col2X + 4 * ((width - padding * 3 - gridWidth) / 6);
        cellPositions[1][1] = center;
        columns = gridWidth / cellSize;
        // Extra scroll distance needed to show every item: the rows needed for maxItems, times
        // cellSize, minus the visible height. For example, maxItems 20 in 4 columns gives 5 rows,
        // and at cellSize 30 with gridHeight 100 the limit is 50.
        int scrollLimit = ((Player.maxItems - 1) / columns + 1) * cellSize - gridHeight;
        scrollBox = new MotionTracker(gridX, gridY, gridWidth, gridHeight, 0, 0, scrollLimit, true);
        // Defaults for any mode not matched below; the action numbers given to each Widget are the
        // codes onScroll receives, so the info button's number decides which request it sends.
        useButton = new Widget(Strings.use, 0, this);
        infoButton = new Widget(Strings.infoLabel, 1, this);
        backButton = new Widget(Strings.back, 10, this);
        label = Strings.defaultLabel;
        if (layout == 1) {
            infoButton = new Widget(Strings.stageOneLabel, 2, this);
            label = Strings.stageOneTitle;
        } else if (layout == 2) {
            infoButton = new Widget(Strings.stageTwoLabel, 3, this);
            label = Strings.stageTwoTitle;
        } else if (layout == 3) {
            infoButton = new Widget(Strings.stageThreeLabel, 4, this);
            label = Strings.stageThreeTitle;
        } else if (layout == 4) {
            infoButton = new Widget(Strings.stageFourLabel, 5, this);
            // Only mode 4 gets mergeButton here; onScroll case 0 also creates it on demand if it
            // is still null.
            mergeButton = new Widget(Strings.extraLabel, 8, this);
            label = Strings.stageFourTitle;
        } else if (layout == 7) {
            infoButton = new Widget(Strings.stageSevenLabel, 7, this);
            label = Strings.stageSevenTitle;
        } else if (layout == 8) {
            infoButton = new Widget(Strings.stageEightLabel, 12, this);
            label = Strings.stageEightTitle;
        }
        PanelSkin.placeButton(backButton, 2);
        widgets.add(backButton);
        // On touch screens the info button is placed midway across the space right of the grid,
        // just above the panel's bottom edge, and only then added to widgets; without touch it is
        // reached through the soft keys below.
        if (GameState.hasTouch) {
            infoButton.setLabelAndSprite(originX + gridWidth +
                (width - padding * 3 - gridWidth) / 2 + cellSize / 2,
                originY + height - Widget.defaultHeight / 2 -
                5, null, infoButton.label);
            widgets.add(infoButton);
        }
        // A new array replaces the shared slots on every layout, so both cells start empty; its
        // length is the number of cell positions, two.
        FusionBoard.slots = new ItemEntry[cellPositions.length];
        if (!GameState.hasTouch) {
            closeButton.label = String.valueOf(Strings.baseTitle) + " " +
                                Strings.titleSuffix;
            rightBtn = backButton;
            leftBtn = infoButton;
        }
        if (GameState.isTouchAllowed()) {
            lowerLeftBtn = closeButton;
            lowerCenterBtn = infoButton;
        }
        if (selectedIndex >= 0) {
            selectIndex();
        }
    }

    /**
     * Handles a widget's action code; codes with no case do nothing. Several cases check a cell
     * for null first and show a message instead of sending, and the request fields come from the
     * shared slots or selectedPiece.
     */
    public final void onScroll(int code, int value) {
        switch (code) {
            // Back: returns to the player screen when there is no parent, otherwise reopens the
            // parent from its own parent.
            case -1:
                if (parent == null) {
                    GameState.player.open();
                    return;
                } else {
                    parent.showFrom(parent.parent);
                    return;
                }
            // Use button: does nothing without a selected piece. Mode 4 does not send at once but
            // opens a popup whose buttons carry codes 8 (use the whole stack) and 9 (type a
            // count).
            case 0:
                if (selectedPiece != null) {
                    if (mode == 0) {
                        PacketSender.getInstance().sendFiveFields((byte) 0, (byte) 0,
                            selectedPiece.typeId,
                            selectedPiece.type, (short) 1);
                        return;
                    } else if (mode == 4) {
                        if (mergeButton == null) {
                            mergeButton = new Widget(Strings.extraLabel, 8, this);
                        }
                        ActorList widgets = new ActorList();
                        widgets.add(mergeButton);
                        widgets.add(new Widget(Strings.altLabel, 9, this));
                        GameState.showPopup(Strings.dialogTitle, widgets, true);
                        return;
                    } else if (mode == 7) {
                        PacketSender.getInstance().sendByteTwoShortsC((byte) 1,
                            selectedPiece.typeId, (short) 0);
                        return;
                    } else if (mode == 8) {
                        PacketSender.getInstance().sendByteShortB((byte) 14,
                            selectedPiece.typeId,
                            selectedPiece.type, (short) 1);
                        return;
                    } else {
                        // Remaining modes send sub-action 1 with value as the count, and for modes
                        // 2 and 3 the second cell is then emptied.
                        PacketSender.getInstance().sendFiveFieldsB(mode, (byte) 1,
                            selectedPiece.typeId,
                            selectedPiece.type, (short) value);
                        if (mode == 2 || mode == 3 || mode == 4) {
                            if (FusionBoard.slots[1] != null) {
                                FusionBoard.slots[1] = null;
                            }
                        }
                    }
                }
                return;
            // Info button of the default layout; the first cell must hold an item.
            case 1:
                if (FusionBoard.slots[0] == null) {
                    GameState.showMessage(Strings.needItem);
                    return;
                } else {
                    PacketSender.getInstance().sendFiveFields((byte) 0, (byte) 1,
                        FusionBoard.slots[0].typeId,
                        FusionBoard.slots[0].type, (short) 1);
                    return;
                }
            // Needs both cells filled, yet the request carries no item fields, only the mode and
            // sub-action 4.
            case 2:
                if (FusionBoard.slots[0] == null) {
                    GameState.showMessage(Strings.needFirst);
                    return;
                } else if (FusionBoard.slots[1] == null) {
                    GameState.showMessage(Strings.needSecond);
                    return;
                } else {
                    PacketSender.getInstance().sendFiveFieldsB(mode,
                        (byte) 4, (short) 0,
                        (byte) 0, (short) 0);
                    return;
                }
            // Cases 3, 4 and 5 all need the first cell and empty the second cell before sending.
            // They send the first cell's item with sub-action 7, 6 or 5, and only case 5 sends the
            // cell's whole stack instead of 1.
            case 3:
                if (FusionBoard.slots[0] == null) {
                    GameState.showMessage(Strings.needFirst);
                    return;
                } else {
                    if (FusionBoard.slots[1] != null) {
                        FusionBoard.slots[1] = null;
                    }
                    PacketSender.getInstance().sendFiveFieldsB(mode,
                        (byte) 7, FusionBoard.slots[0].typeId,
                        FusionBoard.slots[0].type, (short) 1);
                    return;
                }
            case 4:
                if (FusionBoard.slots[0] == null) {
                    GameState.showMessage(Strings.needFirst);
                    return;
                } else {
                    if (FusionBoard.slots[1] != null) {
                        FusionBoard.slots[1] = null;
                    }
                    PacketSender.getInstance().sendFiveFieldsB(mode,
                        (byte) 6, FusionBoard.slots[0].typeId,
                        FusionBoard.slots[0].type, (short) 1);
                    return;
                }
            case 5:
                if (FusionBoard.slots[0] == null) {
                    GameState.showMessage(Strings.needFirst);
                    return;
                } else {
                    if (FusionBoard.slots[1] != null) {
                        FusionBoard.slots[1] = null;
                    }
                    PacketSender.getInstance().sendFiveFieldsB(mode,
                        (byte) 5, FusionBoard.slots[0].typeId,
                        FusionBoard.slots[0].type,
                        FusionBoard.slots[0].stack);
                    return;
                }
            // Confirm of the count dialog opened by case 9. Text that is not a number, or a
            // negative number, becomes 1, while 0 is kept: "abc" and "-3" give 1, and "0" gives 0.
            // useWithCount then caps the count at the stack owned.
            case 6:
                int stackCount = 0;
                try {
                    stackCount = Integer.parseInt(dialog.inputField.getText());
                    if (stackCount < 0) {
                        stackCount = 1;
                    }
                } catch (Exception error) {
                    stackCount = 1;
                }
                useWithCount(stackCount);
                GameState.closeAllPopups();
                return;
            // Mode 7 action: sends both cells' typeIds, and does nothing without a message unless
            // both cells are filled.
            case 7:
                if (FusionBoard.slots[0] == null || FusionBoard.slots[1] == null) {
                    return;
                }
                PacketSender.getInstance().sendByteTwoShortsC((byte) 2,
                    FusionBoard.slots[0].typeId,
                    FusionBoard.slots[1].typeId);
                return;
            // Chosen from the mode 4 popup: uses the selected piece's whole stack.
            case 8:
                if (selectedPiece != null) {
                    useWithCount(selectedPiece.stack);
                }
                GameState.closeAllPopups();
                return;
            // Replaces the popup with a text dialog whose confirm widget carries code 6. The
            // dialog is kept in a field so case 6 can read its input field.
            case 9:
                GameState.closeAllPopups();
                dialog = GameState.createTextInput(Strings.dialogTitle,
                    new Widget(Strings.confirm, 6, 0, this),
                    true, Strings.stageFourTitle);
                GameState.overlayScreen = dialog;
                return;
            // Back menu: lists the other stages, leaving out the entry for the current mode, and
            // always ends with a close entry; every entry uses code 11. Without touch the close
            // button is listed first.
            case 10:
                FusionBoard board = this;
                ActorList widgets = new ActorList();
                if (!GameState.hasTouch) {
                    widgets.add(board.closeButton);
                }
                if (board.mode != 1) {
                    widgets.add(new Widget(Strings.stageOneTitle, 11, 9, board));
                }
                if (board.mode != 4) {
                    widgets.add(new Widget(Strings.stageFourTitle, 11, 12, board));
                }
                if (board.mode != 2) {
                    widgets.add(new Widget(Strings.stageTwoTitle, 11, 10, board));
                }
                if (board.mode != 3) {
                    widgets.add(new Widget(Strings.stageThreeTitle, 11, 13, board));
                }
                widgets.add(new Widget(Strings.close, 11, 11, board));
                // The menu is shown through currentMenu, which must already exist.
                GameState.currentMenu.open(widgets, 2,
                    Strings.back);
                return;
            // value is sent as the packet's leading byte, with zero for the other fields.
            case 11:
                PacketSender.getInstance().sendByteShortByte((byte) value, (short) 0,
                    (byte) 0);
                return;
            // Mode 8 action: requires both cells but sends only the first cell's item and stack,
            // with sub-action 17.
            case 12:
                if (FusionBoard.slots[0] == null || FusionBoard.slots[1] == null) {
                    return;
                }
                PacketSender.getInstance().sendByteShortB((byte) 17,
                    FusionBoard.slots[0].typeId,
                    FusionBoard.slots[0].type,
                    FusionBoard.slots[0].stack);
                return;
        }
    }

    /**
     * Looks up the selected piece by type and typeId in Player.itemList and sends nothing if it is
     * not owned. A count above the stack owned is cut down to it, so asking for 10 with 4 owned
     * sends 4.
     */
    private void useWithCount(int count) {
        ItemEntry entry;
        if ((entry = ItemEntry.findByType(selectedPiece.type, selectedPiece.typeId,
                                    Player.itemList)) != null) {
            if (count > entry.stack) {
                count = entry.stack;
            }
            if (selectedPiece != null) {
                PacketSender.getInstance().sendFiveFieldsB(mode, (byte) 1,
                    selectedPiece.typeId,
                    selectedPiece.type,
                    (short) count);
            }
        }
    }

    /**
     * Mode 4 shows a refund percentage from refundTable at index (typeId - 44) % 6 + 1 of the
     * first cell's item, drawn only when the remainder is below 5. typeId 50 gives remainder 0 and
     * index 1, while typeId 49 gives remainder 5 and nothing is drawn.
     */
    public final void drawPriceText(Canvas2 canvas) {
        if (mode == 4) {
            if (FusionBoard.slots[0] != null &&
                (FusionBoard.slots[0].typeId - 44) % 6 < 5) {
                Fonts.normal.drawString(canvas,
                    String.valueOf(Strings.percentPrefix) +
                    FusionBoard.refundTable[(FusionBoard.slots[0].typeId - 44) %
                    6 + 1] +
                    "%",
                    labelX, gridY, 0);
            }
        } else if (mode == 7) {
            if (phase != 0) {
                return;
            }
            // The arrow image is loaded the first time it is needed and drawn from the next call
            // on, only while phase is 0; a 33 by 14 region of it is shown.
            if (PanelSkin.arrowImage == null) {
                PanelSkin.arrowImage = GameImage.loadFromResource("/interface/muiten.png");
            } else {
                canvas.drawRegion(PanelSkin.arrowImage, 20, 0, 33, 14, 0,
                    originX + gridWidth +
                    (width - gridWidth) / 2 -
                    2,
                    cellPositions[0][1] + cellSize, 33);
            }
        } else if (mode == 8 && FusionBoard.slots[0] != null) {
            Fonts.normal.drawString(canvas,
                String.valueOf(Strings.percentPrefix) +
                percent + "%",
                labelX, gridY, 0);
        }
    }

    /**
     * Marks a grid item whose typeId and type both equal those of the first cell; nothing is drawn
     * while the first cell is empty.
     */
    public final void drawSlotHighlight(Canvas2 canvas, int x, int y, ItemEntry item) {
        if (FusionBoard.slots[0] != null && FusionBoard.slots[0].typeId == item.typeId &&
            FusionBoard.slots[0].type == item.type) {
            canvas.drawImage(PanelSkin.highlightImage, x, y - cellSize / 2 + 2, 36);
        }
    }

    /**
     * Always false for this panel.
     */
    public final boolean hasIngredient(short typeId, byte kind) {
        return false;
    }

    /**
     * Clears hintShown and applies the current selection again.
     */
    public final void finishMerge() {
        hintShown = false;
        selectIndex();
    }
    
    /**
     * Takes the grid item at selectedIndex from Player.itemList; if that entry is null the
     * previous selectedPiece is kept. Returns that piece's actions, or null when no piece has been
     * selected.
     */
    public final ActorList selectPiece() {
        ActorList actions = null;
        ItemEntry candidate;
        if ((candidate = (ItemEntry)Player.itemList.get(selectedIndex)) != null) {
            selectedPiece = candidate;
            useButton.label = Strings.use;
            useButton.row = 1;
        }
        if (selectedPiece != null) {
            actions = selectedPiece.getActions();
        }
        return actions;
    }

     /**
      * Runs the per-tick animation for the mode: mode 0 inline, modes 1 and 8 through updateMerge,
      * and modes 2, 3, 4 and 7 through tickAnimation; other modes do nothing.
      */
     public final void updatePhase() {
        if (mode == 0) {
            FusionBoard board = this;
            if (board.phase == 1) {
                ++board.phaseTicks;
                // Mode 0 acts only on every fifth tick. The first step sends effect 75 from the
                // first cell's centre to the second's and sets the end tick. With the free width
                // 60 from layoutCells, 60/6 is 10 and 4*10/5 is 8, so at tick 5 the limit becomes
                // 5 + 11 + 8 = 24. Because only multiples of 5 are checked, the end comes at tick
                // 25.
                if (board.phaseTicks % 5 == 0) {
                    if (board.phaseLimit == 0) {
                        board.spawnEffect((short) 75, 0, board.cellPositions[0][0] +
                            board.cellSize / 2,
                            board.cellPositions[0][1] +
                            board.cellSize / 2,
                            board.cellPositions[1][0] +
                            board.cellSize / 2,
                            board.cellPositions[1][1] +
                            board.cellSize / 2);
                        FusionBoard.slots[0].visible = true;
                        board.phaseLimit =
                            board.phaseTicks + 11 +
                            4 * ((board.width - board.padding * 3 -
                                   board.gridWidth) / 6) / 5;
                    } else if (board.phaseTicks >= board.phaseLimit) {
                        board.spawnEffect((short) 53, 0, board.cellPositions[1][0] +
                            board.cellSize / 2,
                            board.cellPositions[1][1] +
                            board.cellSize / 2,
                            board.cellPositions[1][0] +
                            board.cellSize / 2,
                            board.cellPositions[1][1] +
                            board.cellSize / 2);
                        // Mode 0 goes straight back to phase 0 and empties the first cell, without
                        // the waiting phase and message that tickAnimation uses.
                        board.phase = 0;
                        board.phaseTicks = 0;
                        board.phaseLimit = 0;
                        FusionBoard.slots[0] = null;
                        if (FusionBoard.slots[1] != null) {
                            FusionBoard.slots[1].visible = false;
                        }
                    }
                }
            }
            return;
        } else if (mode == 1) {
            updateMerge();
            return;
        } else if (mode == 2) {
            tickAnimation();
            return;
        } else if (mode == 3) {
            tickAnimation();
            return;
        } else if (mode == 4) {
            tickAnimation();
            return;
        } else if (mode == 7) {
            tickAnimation();
            return;
        } else if (mode == 8) {
            updateMerge();
            return;
        }
    }

    /**
     * Phase 1 runs the transfer: the first tick sends effect 75 between the cells, and once
     * phaseTicks reaches phaseLimit effect 53 plays on the second cell and phase 2 begins. Phase 2
     * counts 20 ticks, then shows pendingText and returns to phase 0. Unlike mode 0, every tick is
     * checked.
     */
    private void tickAnimation() {
        if (phase == 1) {
            ++phaseTicks;
            if (phaseLimit == 0) {
                int offset = 0;
                // Mode 7 resets the first cell's level and shifts every effect point by a quarter
                // cell.
                if (mode == 7) {
                    FusionBoard.slots[0].level = 0;
                    offset = cellSize / 4;
                } else {
                    FusionBoard.slots[0].visible = true;
                }
                spawnEffect((short) 75, 0, cellPositions[0][0] +
                            cellSize / 2 + offset,
                            cellPositions[0][1] + cellSize / 2 +
                            offset, cellPositions[1][0] + cellSize / 2 +
                            offset,
                            cellPositions[1][1] +
                            cellSize / 2 + offset);
                // End tick: with offset 0, width 200 and gridWidth 110, (200 - 110) / 6 is 15 and
                // 4*15/5 is 12, so the transfer lasts 23 ticks from here.
                phaseLimit =
                    phaseTicks + 11 +
                    4 * ((width - offset * 3 - gridWidth) / 6) / 5;
            } else if (phaseTicks >= phaseLimit) {
                int offset = 0;
                if (mode == 7) {
                    offset = cellSize / 4;
                }
                spawnEffect((short) 53, 0, cellPositions[1][0] + cellSize / 2 +
                            offset,
                            cellPositions[1][1] + cellSize / 2 +
                            offset, cellPositions[1][0] + cellSize / 2 +
                            offset,
                            cellPositions[1][1] + cellSize / 2 +
                            offset);
                phase = 2;
                phaseTicks = 0;
                phaseLimit = 0;
                // Mode 7 keeps both items and gives the second cell its level from
                // PacketHandler.flags. Other modes move the first item into the second cell,
                // except mode 4, which keeps what the second cell held. They then hide the second
                // cell and empty the first.
                if (FusionBoard.slots[0] != null) {
                    if (mode == 7) {
                        FusionBoard.slots[1].level = PacketHandler.flags;
                    } else {
                        if (mode != 4) {
                            FusionBoard.slots[1] = FusionBoard.slots[0];
                        }
                        if (FusionBoard.slots[1] != null) {
                            FusionBoard.slots[1].visible = false;
                        }
                        FusionBoard.slots[0] = null;
                    }
                }
            }
        } else if (phase == 2 &&
            ++phaseTicks >= 20) {
            phase = 0;
            phaseTicks = 0;
            phaseLimit = 0;
            GameState.showMessage(pendingText);
        }
    }

    public final Widget getClearButton() {
        return backButton;
    }

    public static void cinitclone() {}

    /**
     * Drops the static instance reference.
     */
    public static void clears() {
        instance = null;
    }
}
