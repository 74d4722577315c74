/*
 * Shows the entries of Player.listA as a scrollable panel of two-line rows. Row 0 is a header, the
 * first reservedCount entries follow, then a divider row showing sellableCount against
 * Player.maxItems, then the remaining entries. refresh rebuilds the scroller and both counts, and
 * update, pointer hit-testing and key scrolling all rely on those counts to place the divider row.
 * Choosing a row by key or pointer calls selectEntry, which stores the entry and installs its
 * action widgets. Those widgets call back into onScroll with an action code, which drives the use
 * flow (amount input, confirm, packet) and the shortcut-slot assignment flow.
 */
package game;

import com.dorverio.onepiece2.ActorList;
import com.dorverio.onepiece2.Canvas2;
import game.com.silvershield.onepiece.Platform;
import com.dorverio.onepiece2.Fonts;

public final class SkillBar extends MenuPanel {
    /**
     * The focused entry whose actions are installed; null when nothing is focused or the focused
     * slot is empty (maxLevel -1).
     */
    private Item2 selectedEntry;
    /**
     * Action widgets drawn and hovered on touch screens; on other input setMenuEntries leaves it
     * empty and binds the first two widgets to soft buttons instead.
     */
    private ActorList menuEntries = new ActorList();
    /**
     * Amount input opened by the use action when more than one skill point is available; case 1 of
     * onScroll reads its text.
     */
    private ChoiceDialog quantityDialog;
    /**
     * Scrolls the focused entry's name inside the text column; the constructor replaces it once
     * the text width can be computed.
     */
    private Hint tooltip = new Hint(0);
    /**
     * Vertical scroll state: current is the pixel offset subtracted from every row, and max is the
     * limit set from the range computed in refresh.
     */
    private MotionTracker scroller;
    /**
     * 分隔线之前的道具个数
     */
    private static int reservedCount;
    /**
     * Scroll position indicator drawn right of the content area while the panel is active and max
     * is above zero.
     */
    private ScrollIndicator headerFrame = new ScrollIndicator();
    /**
     * Number of non-reserved entries with maxLevel >= 0 and category 0, shown in the divider row
     * against Player.maxItems.
     */
    public static int sellableCount;
    /**
     * The assign-to-shortcut widget (action code 3) built by the latest constructor call; clears
     * drops it.
     */
    public static Widget cancelEntry;

    static {
        Static.regClass(23);
        cinitclone();
    }

    /**
     * Resets the divider position to no reserved entries.
     */
    public static void cinitclone() {
        reservedCount = 0;
    }

    /**
     * Builds the use widget (code 0) and the assign widget (code 3), both reporting to this
     * panel's onScroll. itemHeight must be set before the tooltip, whose width is the content
     * width minus the icon column, two margins and 3 pixels, matching where row text starts at
     * margin + itemHeight + margin.
     */
    public SkillBar(String label) {
        this.label = label;
        new Widget(Strings.use, 0, this);
        cancelEntry = new Widget(Strings.assignLabel, 3, this);
        scroller = new MotionTracker();
        kind = 3;
        itemHeight = 32;
        tooltip = new Hint(contentWidth - (itemHeight + (margin << 1) + 3));
    }

    public final void refresh() {
        selectedEntry = null;
        // The range covers every entry plus two extra rows (header and divider) and three margins,
        // less the visible height; e.g. 10 entries, itemHeight 32, contentHeight 200, margin 4
        // gives 320 - 200 + 12 + 64 = 196.
        int invHeight = Player.listA.size() * itemHeight - contentHeight + margin * 3 + (itemHeight << 1);
        scroller = new MotionTracker(contentX, contentY, contentWidth, contentHeight, 0, 0, invHeight, true);
        headerFrame.init(contentX + contentWidth + margin, contentY + margin / 2, contentHeight - (margin << 1), -7967666);
        // Both counts restart from zero because update, updateButtons and handleLeftInput all read
        // reservedCount to locate the divider row.
        reservedCount = 0;
        sellableCount = 0;
        for (int i = 0; i < Player.listA.size(); ++i) {
            final Item2 e = (Item2) Player.listA.get(i);
            // Types 1, 2 and 4 count as reserved and never as sellable; the divider is drawn after
            // the first reservedCount rows.
            if (e.type2 == 1 || e.type2 == 4) {
                ++reservedCount;
                continue;
            }
            if (e.type2 == 2) {
                ++reservedCount;
                continue;
            }
            // Empty slots (negative maxLevel) and entries of non-zero category fall into neither
            // count.
            if (e.maxLevel < 0 || e.category != 0) {
                continue;
            }
            ++sellableCount;
        }
        // Hides the detail popup until onTick sees the scroller come to rest again.
        ready = false;
        // With touch allowed the first row is focused and its actions installed; otherwise nothing
        // is focused and the soft buttons are cleared.
        if (GameState.isTouchAllowed()) {
            focus = 0;
            selectEntry();
            return;
        }
        focus = -1;
        setMenuEntries(null);
    }

    /**
     * Dispatches the action codes carried by this panel's widgets: 0 use, 1 confirmed use (choice
     * 0 from the amount dialog, otherwise from the plain confirm), 2 plain confirm, 3 open the
     * shortcut key menu, 4 assign to the key given by choice.
     */
    public final void onScroll(final int menuState, int choice) {
        switch (menuState) {
            case 0:
                if (selectedEntry != null) {
                    // Player.skillLevels is indexed by the entry's minLevel, the same value that
                    // identifies the skill in the packet sent by case 1.
                    if (Player.skillLevels[selectedEntry.minLevel] >= Item2.maxEnhance) {
                        GameState.showMessage(Strings.skillMaxed);
                        menuEntries = selectedEntry.updateHeight();
                        return;
                    }
                    // With several points the player enters an amount; with exactly one the amount
                    // step is skipped and case 2's confirm popup opens; with zero points nothing
                    // happens.
                    if (Player.skillPoints > 1) {
                        quantityDialog = GameState.createTextInput(Strings.inputAmount2, new Widget(Strings.ok, 1, 0, this), true, Strings.use);
                        GameState.overlayScreen = quantityDialog;
                    } else if (Player.skillPoints == 1) {
                        onScroll(2, 0);
                    }
                    return;
                }
                return;
            case 1:
                if (selectedEntry != null) {
                    if (choice == 0) {
                        int quantity = 0;
                        try {
                            // Non-numeric or empty text and negative values fall back to 1, while
                            // 0 passes through unchanged; the amount is then cast to short and
                            // minLevel to byte for the packet.
                            quantity = Integer.parseInt(quantityDialog.inputField.getText());
                            if (quantity < 0) {
                                quantity = 1;
                            }
                        } catch (Exception e) {
                            quantity = 1;
                        }
                        PacketSender.getInstance().sendByteFlagPair((byte) selectedEntry.minLevel, (short) quantity);
                        GameState.closeAllPopups();
                    } else {
                        // The plain confirm sends a single point.
                        PacketSender.getInstance().sendByteFlagPair((byte) selectedEntry.minLevel, (short) 1);
                        GameState.closeAllPopups();
                    }
                }
                return;
            case 2:
                GameState.showPopupWithButton(Strings.confirmPrompt, new Widget(Strings.use, 1, 1, this), true);
                return;
            case 3:
                // Only entries with maxLevel above 0 can be put on a shortcut key.
                if (selectedEntry != null && selectedEntry.maxLevel > 0) {
                    // Type 1 entries are refused when TileMap.pathMode is 4 and type 4 entries
                    // whenever it is not, so one of the two kinds is blocked in each mode.
                    if (selectedEntry != null && ((TileMap.pathMode == 4 && selectedEntry.type2 == 1) || (TileMap.pathMode != 4 && selectedEntry.type2 == 4))) {
                        GameState.showMessage(Strings.unusableMessage);
                        return;
                    }
                    ActorList menuEntries = new ActorList();
                    // Offers keys for i = 0, 1, 3 and 4, skipping 2; labels are i+1 on touch (1,
                    // 2, 4, 5), keyLabels[i] with named ranks, else 2i+1 (1, 3, 7, 9), and each
                    // widget carries code 4 with i as its choice.
                    for (int i = 0; i < 5; ++i) {
                        if (i != 2) {
                            Widget e;
                            if (GameState.hasTouch) {
                                e = new Widget(Strings.shortKey + " " + (i + 1), 4, i, this);
                            } else if (Platform.namedRanks) {
                                e = new Widget(Strings.shortKey + " " + Strings.keyLabels[i], 4, i, this);
                            } else {
                                e = new Widget(Strings.shortKey + " " + ((i << 1) + 1), 4, i, this);
                            }
                            menuEntries.add(e);
                        }
                    }
                    GameState.sharedMenu.open(menuEntries, 2, Strings.assignLabel);
                    return;
                }
                return;
            case 4:
                if (selectedEntry != null) {
                    ItemData entry = new ItemData(selectedEntry.typeId, (short) -1);
                    entry.itemId = selectedEntry.typeId;
                    entry.subId = selectedEntry.iconId;
                    // The slot records the entry's type id, its icon id and whether it is a type 2
                    // entry.
                    entry.typeFlag = selectedEntry.type2 == 2;
                    Player.assignSlot(choice, entry, null);
                    HudPanel.cooldown = 100;
                    return;
                }
                return;
            default:
                break;
        }
    }

    /**
     * Draws the frame, then works in scrolled content coordinates where row 0 is the header,
     * drawing the focus outline and the visible rows. It then resets the translation and, only
     * while sub-screen 1 is active, draws the indicator, detail popup, touch widgets and the base
     * panel on top.
     */
    public final void update(final Canvas2 canvas) {
        GameState.translateGraphics(canvas);
        PanelSkin.drawLevelFrame(canvas, contentX, contentY, contentWidth, contentHeight - margin, (byte) 0, 4);
        drawScrollFrame(canvas);
        final int textX = margin;
        PanelSkin.drawShadowedText(canvas, Strings.list, textX, 0 + (itemHeight / 2 - 2), 0);
        int rowY = 0 + itemHeight;
        if (focus >= 0 && focus < Player.listA.size() && GameScreen2.isSubActive((byte) 1)) {
            final Canvas2 g = canvas;
            // 分隔线之后的行要再下移一行
            final int top = (focus >= reservedCount) ? (rowY + itemHeight) : rowY;
            // Four 1-pixel lines form the outline: left and right edges half a margin in, top and
            // bottom lines just outside the row.
            g.setColor(-330796);
            g.fillRect(margin / 2, top + focus * itemHeight, 1, itemHeight);
            g.fillRect(contentWidth - margin / 2 - 1, top + focus * itemHeight, 1, itemHeight);
            g.fillRect(margin / 2 + 1, top + focus * itemHeight - 1, contentWidth - margin - 1, 1);
            g.fillRect(margin / 2 + 1, top + focus * itemHeight + itemHeight, contentWidth - margin - 1, 1);
        }
        // Rows are culled by index with slack for the header and divider; e.g. scroll 96,
        // itemHeight 32, contentHeight 200 gives indices 1 through 8. rowY still advances for
        // skipped rows so later rows and the divider land correctly.
        final int startIndex = scroller.current / itemHeight - 2;
        final int endIndex = contentHeight / itemHeight + 1 + startIndex;
        // With no reserved entries the count label goes before the first entry, matching the
        // divider row that hit testing and the focus frame count.
        if (reservedCount == 0) {
            PanelSkin.drawShadowedText(canvas, Strings.countLabel + ": " + sellableCount + "/" + Player.maxItems, textX, rowY + itemHeight / 2 - 6, 0);
            rowY += itemHeight;
        }
        for (int i = 0; i < Player.listA.size(); ++i) {
            if (i >= startIndex && i <= endIndex) {
                final Item2 e = (Item2) Player.listA.get(i);
                String description = e.name;
                // maxLevel -1 marks an empty slot, drawn with a placeholder icon, the empty name
                // and grey text.
                if (e.maxLevel == -1) {
                    PanelSkin.iconSheet.drawFrame(3, textX + itemHeight / 2, rowY + itemHeight / 2, 0, 3, canvas);
                    description = Strings.emptyName;
                } else {
                    e.drawIcon(canvas, textX + itemHeight / 2, rowY + itemHeight / 2);
                }
                if (e.maxLevel == Item2.maxEnhance) {
                    description = e.name + Strings.maxSuffix;
                }
                if (e.maxLevel < 0) {
                    Fonts.gray.drawString(canvas, description, textX + itemHeight + margin, rowY + margin / 2 + 1, 0);
                } else if (focus == i && GameScreen2.isSubActive((byte) 1) && tooltip.scrolling) {
                    canvas.setClip(textX + itemHeight + margin, rowY, tooltip.visibleWidth - 1, itemHeight);
                    Fonts.normal.drawString(canvas, description, textX + itemHeight + margin - tooltip.offset, rowY + margin / 2 + 1, 0);
                    drawScrollFrame(canvas);
                } else {
                    Fonts.normal.drawString(canvas, description, textX + itemHeight + margin, rowY + margin / 2 + 1, 0);
                }
                if (e.maxLevel == -1) {
                    Fonts.gray.drawString(canvas, Strings.emptyHint, textX + itemHeight + margin, rowY + margin / 2 + GameState.fontHeight + 1, 0);
                } else {
                    // Second line: category 1 shows a status text chosen by type2; types 2 and 3
                    // show level and type name; maxed entries show the max text; others show the
                    // level with sellPrice2 as a value out of 100, as text on low resolution and
                    // as a gauge elsewhere.
                    if (e.category == 1) {
                        String s;
                        if (e.type2 == 1) {
                            s = Strings.statusText1;
                        } else if (e.type2 == 3) {
                            s = Strings.statusText3;
                        } else {
                            s = Strings.statusTextDefault;
                        }
                        Fonts.normal.drawString(canvas, s, textX + itemHeight + margin, rowY + margin / 2 + GameState.fontHeight + 1, 0);
                    } else if (e.type2 == 3
                            || e.type2 == 2) {
                        Fonts.normal.drawString(canvas, Strings.level + ": " + e.maxLevel + " " + e.getTypeName(), textX + itemHeight + margin, rowY + margin / 2 + GameState.fontHeight + 1, 0);
                    } else if (e.maxLevel == Item2.maxEnhance) {
                        Fonts.normal.drawString(canvas, Strings.maxLevel, textX + itemHeight + margin, rowY + margin / 2 + GameState.fontHeight + 1, 0);
                    } else if (GameState.lowResolution) {
                        Fonts.normal.drawString(canvas, Strings.level + ": " + e.maxLevel + "+" + ItemEntry.formatValue(e.sellPrice2, (byte) 1), textX + itemHeight + margin, rowY + margin / 2 + GameState.fontHeight + 1, 0);
                    } else {
                        Fonts.normal.drawString(canvas, Strings.level + ": " + e.maxLevel, textX + itemHeight + margin, rowY + margin / 2 + GameState.fontHeight + 1, 0);
                        HudPanel.drawGauge(canvas, (byte) 3, e.sellPrice2, 100, textX + (itemHeight << 1), rowY + margin / 2 + GameState.fontHeight + 1, 0, margin << 1, contentWidth / 2, 1, false, 0, false);
                    }
                    // The cooldown overlay grows one pixel per 5 units of cooldown: 50 gives
                    // frames 10 and a bar 11 pixels tall, 100 gives 22, and anything larger stays
                    // at 22; the bottom barHeight rows of the 22-pixel image are drawn.
                    if (e.cooldown > 0) {
                        final int frames = e.cooldown / 5;
                        int barHeight;
                        if (frames < 20) {
                            barHeight = frames + 1;
                        } else if (frames == 20) {
                            barHeight = frames + 2;
                        } else {
                            barHeight = 22;
                        }
                        canvas.drawRegion(PanelSkin.cooldownImage, 0, 22 - barHeight, 22, barHeight, 0, textX + itemHeight / 2, rowY + itemHeight / 2 + 11, 33);
                    }
                }
            }
            rowY += itemHeight;
            // After the last reserved row the divider with the sellable count takes a row of its
            // own; with no reserved entries it was already drawn before the loop.
            if (i == reservedCount - 1) {
                PanelSkin.drawShadowedText(canvas, Strings.countLabel + ": " + sellableCount + "/" + Player.maxItems, textX, rowY + itemHeight / 2 - 6, 0);
                rowY += itemHeight;
            }
        }
        GameState.translateGraphics(canvas);
        if (GameScreen2.isSubActive((byte) 1)) {
            if (scroller.max > 0) {
                headerFrame.draw(canvas);
            }
            // ready is cleared by refresh, focus moves and scrolling; type 1 and 4 entries are
            // drawn as castable.
            if (ready && selectedEntry != null) {
                boolean castable = false;
                if (selectedEntry.type2 == 1 || selectedEntry.type2 == 4) {
                    castable = true;
                }
                drawEntry(canvas, selectedEntry, null, (byte) 0, x, y, castable);
            }
            if (menuEntries != null && GameState.isIdle()) {
                for (int j = 0; j < menuEntries.size(); ++j) {
                    final Widget e2 = (Widget) menuEntries.get(j);
                    e2.render(canvas, e2.posX, e2.posY);
                }
            }
            super.update(canvas);
        }
    }

    /**
     * Resets the translation, clips to the content area inset by 2 pixels at the sides and above
     * the bottom margin, and moves the origin to the content corner shifted up by the scroll
     * offset. update calls it twice, the second time to undo the narrower clip used for a
     * scrolling name.
     */
    private void drawScrollFrame(final Canvas2 canvas) {
        GameState.translateGraphics(canvas);
        canvas.setClip(contentX + 2, contentY + 1, contentWidth - 4, contentHeight - 1 - margin - 1);
        canvas.translate(contentX, contentY);
        canvas.translate(0, -scroller.current);
    }

    /**
     * While the offset changes or the scroller is active, the detail popup stays hidden; once it
     * is still, updateClose runs for the selected entry.
     */
    public final void onTick() {
        final int previous = scroller.current;
        scroller.settle();
        headerFrame.setValue(scroller.current, scroller.max);
        if (scroller.current == previous && !scroller.active) {
            if (selectedEntry != null) {
                updateClose();
            }
        } else {
            ready = false;
        }
        tooltip.step();
    }

    /**
     * Actions 1 and 3 move focus back or forward one row, and actions 0 or 2 switch to sub-state
     * 0.
     */
    public final void handleLeftInput() {
        boolean update = false;
        if (GameState.isActionHeld(1)) {
            --focus;
            GameState.clearActionKeys(1);
            update = true;
        } else if (GameState.isActionHeld(3)) {
            ++focus;
            GameState.clearActionKeys(3);
            update = true;
        }
        if (GameState.isActionHeld(0) || GameState.isActionHeld(2)) {
            GameScreen2.setSubState((byte) 0);
            GameState.clearActionKeys(0);
            GameState.clearActionKeys(2);
        }
        if (update) {
            focus = PanelSkin.clampCoordinate(focus, Player.listA.size() - 1, false);
            // A negative focus clears the selection instead of selecting.
            if (focus >= 0) {
                if (GameState.isTouchAllowed()) {
                    // Places the focused row so it ends at the middle of the view, one row lower
                    // past the divider; e.g. focus 3, itemHeight 32, contentHeight 200 gives 5*32
                    // - 100 = 60, or 92 after the divider.
                    int target = (focus + 2) * itemHeight - contentHeight / 2;
                    if (focus >= reservedCount) {
                        target += itemHeight;
                    }
                    scroller.setPosition(target);
                }
                selectEntry();
                ready = false;
            } else {
                selectedEntry = null;
            }
        }
        super.handleLeftInput();
        handleLowerLeftInput();
    }

    /**
     * Pointer hit-testing maps content rows back to list indices. Row 0 is the header and row
     * reservedCount+1 the divider, both ignored; rows up to reservedCount give index row-1, later
     * rows index row-2. E.g. with reservedCount 2, rows 1, 2 and 4 give indices 0, 1 and 2. Any
     * click inside the content is consumed even when it selects nothing.
     */
    public final void updateButtons() {
        scroller.updateX();
        if (GameState.pointerClicked && Player.listA.size() > 0 && GameState.isPointerInRect(contentX, contentY, contentWidth, contentHeight)) {
            final int tmpFocus = (GameState.pointerY - contentY + scroller.current) / itemHeight;
            if (tmpFocus != 0 && tmpFocus != reservedCount + 1) {
                int value;
                if (tmpFocus > reservedCount) {
                    value = tmpFocus - 2;
                } else {
                    value = tmpFocus - 1;
                }
                // Clicking the focused row again does nothing, so its actions are not rebuilt.
                if (value != focus && value >= 0 && value < Player.listA.size()) {
                    focus = value;
                    selectEntry();
                }
            }
            GameState.pointerClicked = false;
        }
        if (menuEntries != null) {
            for (int i = 0; i < menuEntries.size(); ++i) {
                final Widget e = (Widget) menuEntries.get(i);
                e.updateHover();
            }
        }
        super.updateButtons();
    }

    /**
     * An empty slot clears the selection but keeps the previous action widgets. A different entry
     * installs the widget list from its updateHeight and restarts the name scroll, while
     * reselecting the same entry changes nothing.
     */
    private void selectEntry() {
        if (focus >= 0 && focus < Player.listA.size()) {
            final Item2 tmpEntry = (Item2) Player.listA.get(focus);
            if (tmpEntry.maxLevel == -1) {
                selectedEntry = null;
                return;
            }
            if (selectedEntry == null || selectedEntry != tmpEntry) {
                selectedEntry = tmpEntry;
                if (selectedEntry != null) {
                    setMenuEntries(selectedEntry.updateHeight());
                }
                tooltip.start(tmpEntry.name, Fonts.normal);
            }
        }
    }

    /**
     * Builds the selected entry's description at its width and places the detail popup beside the
     * list, level with the focused row less the scroll; e.g. focus 2, itemHeight 32, scroll 40,
     * margin 4 gives y = contentY + 96 - 40 + 1 + 8 = contentY + 65.
     */
    public final void onClose() {
        if (selectedEntry.maxLevel == -1) {
            return;
        }
        if (selectedEntry != null) {
            selectedEntry.buildDescription(selectedEntry.width);
        }
        this.positionAt(selectedEntry, contentX + MenuPanel.panelWidth, contentY + (focus + 1) * itemHeight - scroller.current + 1 + (margin << 1));
    }

    /**
     * Touch screens adopt the list itself, place each widget as a button and bind the first two to
     * the lower centre and lower right buttons. Other input binds the first two to the centre and
     * left soft buttons. A null list only clears the bindings.
     */
    private void setMenuEntries(final ActorList entries) {
        centerBtn = leftBtn = null;
        menuEntries.clear();
        if (entries == null) {
            return;
        }
        if (GameState.hasTouch) {
            menuEntries = entries;
            for (int i = 0; i < menuEntries.size(); ++i) {
                final Widget e = (Widget) menuEntries.get(i);
                final Widget button = PanelSkin.placeButton(e, i);
                if (i == 0) {
                    lowerCenterBtn = button;
                }
                if (i == 1) {
                    lowerRightBtn = button;
                }
            }
        } else {
            for (int i = 0; i < entries.size(); ++i) {
                final Widget e = (Widget) entries.get(i);
                if (i == 0) {
                    centerBtn = e;
                }
                if (i == 1) {
                    leftBtn = e;
                }
            }
        }
    }

    /**
     * Resets the static state shared by all instances: the assign widget and both counts.
     */
    public static void clears() {
        cancelEntry = null;
        reservedCount = 0;
        sellableCount = 0;
    }
}
