/*
 * Shows GameData.itemList as a scrolling list with a title row, then the first specialCount items,
 * then a count line, then the remaining items. resetSelection rebuilds the counts and scroll
 * bounds. reset advances scroll momentum each frame. useQuickSlot and handleSlotTouch turn key
 * presses and taps into selectedIndex and call selectCurrent, which sets selectedItem and its
 * action sprites through setItems4. TextSprites built with this panel call onPointerPress with an
 * action code, which drives amount entry, the server send, and skill slot assignment.
 * updateAndDraw paints the rows, highlight, cooldown overlays, scrollbar and detail box from the
 * same scroll offset and row arithmetic that taps use.
 */
package app.game;

import com.dorverio.onepiece3.Canvas2;
import com.dorverio.onepiece3.FontLoader;
import com.dorverio.onepiece3.ObjectList;
import app.game.com.dorverio.onepiece.OptionFlags;

public final class SkillPanel extends MenuPanel {
    /**
     * Null when nothing is selected or the chosen row is locked (speed -1); each action in
     * onPointerPress checks it first.
     */
    private Item selectedItem;

    /**
     * Action sprites for the selected item; they are rendered and given input every frame, and in
     * touch-only mode this becomes the list returned by updateHeight.
     */
    private ObjectList menuItems = new ObjectList();

    public static TextSprite cachedMenu;
    /**
     * Kept so the amount path in onPointerPress can read the number typed into the dialog's text
     * box.
     */
    private ChoiceDialog inputDialog;
    /**
     * Replaced in resetSelection with real bounds; currentPos is the scroll offset in pixels used
     * both for drawing translation and for mapping taps to rows.
     */
    private CameraTracker scroller;
    /**
     * Scrolls the selected item's name sideways when it is too long; its width is set in the
     * constructor.
     */
    private ScrollAnimator hint = new ScrollAnimator(0);
    private ProgressBar header = new ProgressBar();
    /**
     * Number of items drawn before the count line; the count line takes one extra row after them.
     */
    private static int specialCount;
    /**
     * Shown as the numerator of the count line, against GameData.cutscene.
     */
    public static int regularCount;

    static {
        Static.regClass(23);
        cinitclone();
    }

    /**
     * Resets only specialCount; regularCount is left as it is here and is cleared in
     * resetSelection and clears.
     */
    public static void cinitclone() {
        specialCount = 0;
    }

    public SkillPanel(String s) {
        title = s;
        new TextSprite(Strings.confirmText, 0, this);
        // Kept in the static field, which clears sets back to null.
        cachedMenu = new TextSprite(Strings.assignSlotText, 3, this);
        scroller = new CameraTracker();
        layoutType = 3;
        rowHeight = 32;
        // Hint width is the row width minus the icon column, two paddings and 3 pixels; with width
        // 200 and padding 4 that is 200 - (32 + 8 + 3) = 157.
        hint = new ScrollAnimator(width - (rowHeight + (padding << 1) + 3));
    }

    public final void resetSelection() {
        selectedItem = null;
        // The two extra rows cover the title and the count line; with 10 items, height 200 and
        // padding 4 the limit is 320 - 200 + 12 + 64 = 196.
        int scrollLimit = GameData.itemList.size() * rowHeight - height + (padding * 3) + (rowHeight << 1);
        scroller = new CameraTracker(left, top, width, height, 0, 0, scrollLimit, true);
        // Places the scrollbar just right of the list, inset by half a padding at the top.
        header.setBounds(left + width + padding, top + (padding / 2), height - (padding << 1), -7967666);
        specialCount = 0;
        regularCount = 0;

        // Items with category2 1, 4 or 2 are special; among the rest, only unlocked items (speed 0
        // or more) with tier2 0 add to regularCount.
        for (int i = 0; i < GameData.itemList.size(); i++) {
            Item item = (Item) GameData.itemList.get(i);
            if (item.category2 == 1 || item.category2 == 4 || item.category2 == 2) {
                specialCount++;
            } else if (item.speed >= 0) {
                if (item.tier2 == 0) {
                    regularCount++;
                }
            }
        }

        // Hides the detail box until reset sees the list at rest and calls refresh.
        ready = false;

        // With touch support the first row is selected at once; otherwise nothing is selected and
        // the action slots are cleared.
        if (GameCanvas.hasTouchSupport()) {
            selectedIndex = 0;
            selectCurrent();
        } else {
            selectedIndex = -1;
            setItems4(null);
        }
    }

    /**
     * Receives the action code in index and an extra value from sprites and dialogs. Code 0 starts
     * a level-up, 1 sends the amount, 2 asks for confirmation, 3 offers slots, and 4 assigns a
     * slot.
     */
    public final void onPointerPress(int index, int value) {
        switch (index) {
            case 0:
                if (selectedItem != null) {
                    // A maxed item shows a message and rebuilds the action sprites instead of
                    // opening any dialog.
                    if (GameData.itemLevels[selectedItem.itemId] >= Item.maxCount2) {
                        GameCanvas.showMessage(Strings.maxLevelMessage);
                        menuItems = selectedItem.updateHeight();
                        return;
                    }
                    // More than one pending opens an amount prompt, exactly one jumps straight to
                    // the confirm prompt, and zero does nothing.
                    if (GameData.pendingCount > 1) {
                        inputDialog = GameCanvas.showDialog(Strings.amountPrompt,
                                new TextSprite(Strings.amountConfirmText, 1, 0, this),
                                true, Strings.confirmText);
                        GameCanvas.currentDialog = inputDialog;
                    } else if (GameData.pendingCount == 1) {
                        onPointerPress(2, 0);
                    }
                }
                break;
            case 1: // Confirm action
                if (selectedItem != null) {
                    // Value 0 is the path that reads the typed amount; any other value sends an
                    // amount of 1.
                    if (value == 0) {
                        int n = 0;
                        try {
                            int k = Integer.parseInt(inputDialog.textBox.getText());
                            // Negative input becomes 1, and text that does not parse becomes 1 in
                            // the catch. For example "5" sends 5, "-3" sends 1, and "abc" sends 1.
                            if (k < 0) {
                                k = 1;
                            }
                            n = k;
                        } catch (Exception exception) {
                            n = 1;
                        }
                        // The amount is cast to short before sending with the item id.
                        ServerPacketSender.getInstance().sendByteShortB(selectedItem.itemId, (short) n);

                        GameCanvas.clearPopups();
                    } else {
                        ServerPacketSender.getInstance().sendByteShortB(selectedItem.itemId, (short) 1);
                        GameCanvas.clearPopups();
                    }
                }
                break;
            case 2:
                GameCanvas.showDialog(Strings.confirmPrompt,
                        new TextSprite(Strings.confirmText, 1, 1, this),
                        true);
                break;
            case 3:
                if (selectedItem != null) {
                    // Only items with speed above 0 can be assigned to a slot.
                    if (selectedItem.speed > 0) {
                        if (selectedItem != null) {
                            // With pathMode 4, category2 1 items are refused; with any other
                            // pathMode, category2 4 items are refused.
                            if ((Config.pathMode == 4 && selectedItem.category2 == 1) ||
                                    (Config.pathMode != 4 && selectedItem.category2 == 4)) {
                                GameCanvas.showMessage(Strings.wrongPathMessage);
                                return;
                            }
                        }
                        ObjectList menuOptions = new ObjectList();
                        // Builds four choices for k = 0, 1, 3 and 4, skipping 2. Labels come from
                        // k + 1 in touch-only mode (1, 2, 4, 5), from slotKeyNames[k] when key
                        // names are on, or from 2k + 1 otherwise (1, 3, 7, 9).
                        for (int k = 0; k < 5; k++) {
                            TextSprite menuItem;
                            if (k == 2) {
                                continue;
                            }
                            if (GameCanvas.touchOnly) {
                                String text = Strings.slotLabel + " " + (k + 1);
                                // Each choice calls back with code 4 and its k, which case 4 uses
                                // as the slot index.
                                menuItem = new TextSprite(text, 4, k, this);
                            } else {
                                String text;
                                if (OptionFlags.showKeyNames) {
                                    text = Strings.slotLabel + " " + Strings.slotKeyNames[k];
                                    menuItem = new TextSprite(text, 4, k, this);
                                } else {
                                    text = Strings.slotLabel + " " + ((k << 1) + 1);
                                    menuItem = new TextSprite(text, 4, k, this);
                                }
                            }
                            menuOptions.add(menuItem);
                        }
                        GameCanvas.choiceDialog.showChoices(menuOptions, 2, Strings.assignSlotText);
                    }
                }
                break;
            case 4:
                if (selectedItem != null) {
                    // Builds the slot entry from the selected item's type, id and icon, and marks
                    // it when category2 is 2.
                    Stage skill = new Stage(selectedItem.typeId, (short) -1);
                    skill.itemId = selectedItem.itemId;
                    skill.iconIndex = selectedItem.iconIndex;
                    skill.isCategoryTwo = selectedItem.category2 == 2;
                    GameData.setSkillSlot(value, skill, null);
                    BattleHud.cooldown = 100;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Draws the frame, then the rows inside the translated and clipped list area, then overlays
     * that appear only in mode 1.
     */
    public final void updateAndDraw(Canvas2 canvas) {
        GameCanvas.drawBackground(canvas);
        ItemBar.drawSlotBox(canvas, left, top, width, height - padding, (byte) 0, 4);
        drawSelectionFrame(canvas);

        // Coordinates below are relative to the translated list origin
        int x = padding;
        // Coordinates from here are relative to the list origin that drawSelectionFrame set, so y
        // 0 is the title row.
        int y = rowHeight / 2 - 2;
        String c = Strings.panelTitle;
        ItemBar.drawTextShadow(canvas, c, x, y, 0);

        y = rowHeight;

        // The highlight sits one row below the title, plus one more row past the count line. With
        // rowHeight 32, specialCount 2 and selectedIndex 3, y = 32 + 32 + 96 = 160.
        if (selectedIndex >= 0 && selectedIndex < GameData.itemList.size() && Scene.isMode((byte) 1)) {
            int _x;
            int _y;
            canvas.setColor(-330796);
            _x = padding / 2;
            _y = y;
            if (selectedIndex >= specialCount) {
                _y += rowHeight;
            }
            _y += selectedIndex * rowHeight;
            canvas.fillRect(_x, _y, 1, rowHeight);
            canvas.fillRect(width - padding / 2 - 1, _y, 1, rowHeight);
            canvas.fillRect(padding / 2 + 1, _y - 1, width - padding - 1, 1);
            canvas.fillRect(padding / 2 + 1, _y + rowHeight, width - padding - 1, 1);
        }

        // Only rows in this index window are drawn; it starts two rows early to cover the title
        // and count line. With currentPos 100 and height 200, rows 1 to 8 are drawn.
        int startY = scroller.currentPos / rowHeight - 2;
        int endY = startY + height / rowHeight + 1;

        // With no special items the count line goes before the first item, matching the extra row
        // that tap mapping and highlight offsets assume.
        if (specialCount == 0) {
            ItemBar.drawTextShadow(canvas, Strings.countLabel + ": " + regularCount + "/" +
                    GameData.cutscene, x, y + (rowHeight / 2) - 6, 0);
            y += rowHeight;
        }

        // y advances for every item, drawn or not, so visible rows keep their true positions.
        for (int i = 0; i < GameData.itemList.size(); i++) {
            if (i >= startY && i <= endY) {
                Item d = (Item) GameData.itemList.get(i);
                String text = d.name;
                // A speed of -1 marks a locked item: it gets a lock frame and a locked name
                // instead of its icon.
                if (d.speed == -1) {
                    ItemBar.frameSet03.drawFrame(3, x + rowHeight / 2, y + rowHeight / 2, 0, 3, canvas);
                    text = Strings.lockedName;
                } else {
                    d.drawIcon(canvas, x + rowHeight / 2, y + rowHeight / 2);
                }

                if (d.speed == Item.maxCount2) {
                    text = d.name + Strings.maxNameSuffix;
                }

                if (d.speed < 0) {
                    FontLoader.smallFont.drawText(canvas, text, x + rowHeight + padding,
                            y + padding / 2 + 1, 0);
                } else if (selectedIndex == i && Scene.isMode((byte) 1) &&
                        hint.scrolling) {
                    canvas.setClip(x + rowHeight + padding, y, hint.width - 1, rowHeight);
                    FontLoader.mainFont.drawText(canvas, text,
                            x + rowHeight + padding - hint.offset, y + padding / 2 + 1, 0);
                    // Sets the list clip again after the narrower name clip.
                    drawSelectionFrame(canvas);
                } else {
                    FontLoader.mainFont.drawText(canvas, text,
                            x + rowHeight + padding, y + padding / 2 + 1,
                            0);
                }

                // The second line shows the locked hint, a type text for tier2 1, level and type
                // for category2 3 or 2, and otherwise maxed text, level plus cost, or level with a
                // bar.
                if (d.speed == -1) {
                    FontLoader.titleFont.drawText(canvas, Strings.lockedHint, x + rowHeight + padding,
                            y + padding / 2 +
                                    GameCanvas.textOffset + 1,
                            0);
                } else if (d.tier2 == 1) {
                    String name;
                    if (d.category2 == 1) {
                        name = Strings.categoryOneTypeText;
                    } else if (d.category2 == 3) {
                        name = Strings.categoryThreeTypeText;
                    } else {
                        name = Strings.otherTypeText;
                    }
                    FontLoader.bodyFont.drawText(canvas, name, x + rowHeight + padding,
                            y + padding / 2 + GameCanvas.textOffset + 1, 0);
                } else if (d.category2 == 3 || d.category2 == 2) {
                    FontLoader.bodyFont.drawText(canvas, Strings.levelLabel + ": " +
                            d.speed + " " + d.getTypeName(),
                            x + rowHeight + padding, y + padding / 2 +
                                    GameCanvas.textOffset + 1,
                            0);
                } else {
                    if (d.speed == Item.maxCount2) {
                        FontLoader.bodyFont.drawText(canvas, Strings.maxLevelText,
                                x + rowHeight + padding,
                                y + padding / 2 + GameCanvas.textOffset + 1,
                                0);
                    } else if (GameCanvas.touchEnabled) {
                        FontLoader.bodyFont.drawText(canvas, Strings.levelLabel + ": " +
                                d.speed + "+" +
                                Item2.formatValue(d.cost, (byte) 1),
                                x + rowHeight + padding,
                                y + padding / 2 +
                                        GameCanvas.textOffset + 1,
                                0);
                    } else {
                        FontLoader.bodyFont.drawText(canvas, Strings.levelLabel + ": " +
                                (d.speed), x + rowHeight + padding,
                                y + padding / 2 + GameCanvas.textOffset + 1,
                                0);
                        BattleHud.drawBar(canvas,
                                (byte) 3,
                                d.cost, 100,
                                x + (rowHeight << 1), y + padding / 2 +
                                        GameCanvas.textOffset + 1,
                                0,
                                padding << 1, width / 2, 1, false, 0, false);
                    }
                }

                if (d.speed != -1 && d.cooldown > 0) {
                    // Overlay height grows with cooldown and is capped at the 22-pixel sprite.
                    // Cooldown 50 gives 11 pixels, 100 gives 22, and 150 gives 22. Only the bottom
                    // rows of the sprite are drawn.
                    int cancel = d.cooldown / 5;
                    if (cancel < 20) {
                        cancel++;
                    } else if (cancel == 20) {
                        cancel += 2;
                    } else {
                        cancel = 22;
                    }
                    canvas.drawRegion(ItemBar.sprite40, 0, 22 - cancel, 22, cancel, 0,
                            x + rowHeight / 2,
                            y + rowHeight / 2 + 22 / 2, 33);
                }

            }
            y += rowHeight;
            // The count line is drawn right after the last special item. When specialCount is 0 it
            // never matches here; the count line is drawn before the first item instead, matching
            // the tap and scroll mapping.
            if (i == specialCount - 1) {
                String text = Strings.countLabel + ": " + regularCount + "/" +
                        GameData.cutscene;

                ItemBar.drawTextShadow(canvas, text, x, y + (rowHeight / 2) - 6, 0);
                y += rowHeight;
            }
        }

        GameCanvas.drawBackground(canvas);

        if (Scene.isMode((byte) 1)) {
            // The scrollbar is painted only when delta is above 0.
            if (scroller.delta > 0) {
                header.paint(canvas);
            }

            if (ready && selectedItem != null) {
                boolean flag = false;
                // The detail box gets the flag for category2 1 or 4.
                if (selectedItem.category2 == 1 || selectedItem.category2 == 4) {
                    flag = true;
                }
                drawSlot(canvas, selectedItem, null, (byte) 0, detailX, detailY, flag);
            }

            if (menuItems != null && GameCanvas.canInteract()) {
                for (int i = 0; i < menuItems.size(); i++) {
                    TextSprite menuItem = (TextSprite) menuItems.get(i);
                    menuItem.render(canvas, menuItem.posX, menuItem.posY);
                }
            }
            super.updateAndDraw(canvas);
        }
    }

    /**
     * Clips to the list interior above the bottom padding and shifts the origin to the list's
     * top-left minus the scroll offset.
     */
    private void drawSelectionFrame(Canvas2 canvas) {
        GameCanvas.drawBackground(canvas);

        canvas.setClip(left + 2, top + 1, width - 4, height - 1 - padding - 1);
        canvas.translate(left, top);
        canvas.translate(0, -scroller.currentPos);
    }

    /**
     * Per-frame update: while the list moves or is being dragged the detail box stays hidden, and
     * once it is still with a selection, refresh runs.
     */
    public final void reset() {
        int n = scroller.currentPos;

        scroller.applyMomentum();
        header.setValue(scroller.currentPos, scroller.delta);

        if (scroller.currentPos != n | scroller.active) {
            ready = false;
        } else if (selectedItem != null) {
            refresh();
        }
        hint.update();
    }

    public final void useQuickSlot() {
        boolean changed = false;
        // Key pairs 1 and 3 move the selection up or down; pairs 0 and 2 leave mode 1.
        if (GameCanvas.isKeyPairPressed(1)) {
            selectedIndex--;
            GameCanvas.clearKeyPair(1);
            changed = true;
        } else if (GameCanvas.isKeyPairPressed(3)) {
            selectedIndex++;
            GameCanvas.clearKeyPair(3);
            changed = true;
        }

        if (GameCanvas.isKeyPairPressed(0) ||
                GameCanvas.isKeyPairPressed(2)) {
            Scene.setMode((byte) 0);
            GameCanvas.clearKeyPair(0);
            GameCanvas.clearKeyPair(2);
        }

        if (changed) {
            // The false argument is passed to clampOrWrap with the last valid index as the upper
            // limit.
            selectedIndex = ItemBar.clampOrWrap(selectedIndex, GameData.itemList.size() -
                    1, false);

            if (selectedIndex >= 0) {
                if (GameCanvas.hasTouchSupport()) {
                    // Aims the scroll so the selected row is centred, adding the title and
                    // count-line rows. With index 5, specialCount 2, rowHeight 32 and height 200
                    // the target is 224 - 100 + 32 = 156.
                    int y = (selectedIndex + 2) * rowHeight - height / 2;
                    if (selectedIndex >= specialCount) {
                        y += rowHeight;
                    }
                    scroller.setScrollPos(y);
                }
                selectCurrent();
                ready = false;
            } else {
                // A negative index after clamping clears the selection.
                selectedItem = null;
            }
        }
        super.useQuickSlot();
        useSkillOne();
    }

    public final void handleSlotTouch() {
        scroller.updateHorizontal();

        if (GameCanvas.tapPending && GameData.itemList.size() > 0 &&
                GameCanvas.isPointInRect(left, top, width, height)) {

            // Turns the tap into a content row. With top 40, pointerY 150 and currentPos 30, row =
            // 140 / 32 = 4.
            int row = (GameCanvas.pointerY - top + scroller.currentPos);
            row = row / rowHeight;

            // Row 0 is the title and row specialCount + 1 is the count line
            if (row != 0 && row != specialCount + 1) {
                // Row 4 with specialCount 2 lies past the count line, so it becomes item 2, the
                // first regular item.
                if (row > specialCount) {
                    row = row - 2;
                } else {
                    row = row - 1;
                }
                if (row != selectedIndex && row >= 0 &&
                        row < GameData.itemList.size()) {
                    selectedIndex = row;
                    selectCurrent();
                }
            }

            // The tap is used up only when it lands inside a non-empty list; otherwise it stays
            // pending for other handlers.
            GameCanvas.tapPending = false;
        }

        if (menuItems != null) {
            for (int i = 0; i < menuItems.size(); i++) {
                TextSprite m = (TextSprite) menuItems.get(i);
                m.handleInput();
            }
        }

        super.handleSlotTouch();
    }

    /**
     * A locked row clears selectedItem but leaves the action sprites in place. Picking the same
     * item again changes nothing, so the name scroll does not restart.
     */
    private void selectCurrent() {
        if (selectedIndex >= 0 && selectedIndex < GameData.itemList.size()) {
            Item i = (Item) GameData.itemList.get(selectedIndex);
            if (i.speed == -1) {
                selectedItem = null;
                return;
            }
            if (selectedItem == null || selectedItem != i) {
                selectedItem = i;
                if (selectedItem != null) {
                    setItems4(selectedItem.updateHeight());
                }
                hint.start(i.name, FontLoader.plainStyle);
            }

        }
    }

    /**
     * The detail box is placed right of the panel at the row's on-screen y. With top 40,
     * selectedIndex 2, rowHeight 32, currentPos 30 and padding 4, y = 40 + 96 - 30 + 1 + 8 = 115.
     */
    public final void onTimeout() {
        // A locked item is not shown; a null selection goes on to the checks below.
        if (selectedItem != null && selectedItem.speed == -1) {
            return;
        }
        if (selectedItem != null) {
            selectedItem.buildDescription(selectedItem.descriptionIndex);
        }
        showItemDetail(selectedItem, left + MenuPanel.panelWidth,
                top + (selectedIndex + 1) * rowHeight - scroller.currentPos + 1 +
                        (padding << 1));
    }

    /**
     * Always clears the left and center slots and the current action list. In touch-only mode it
     * adopts the given list, positions each sprite, and uses the first two as spare and reserve.
     * Otherwise the first two become the center and left slots.
     */
    private void setItems4(ObjectList actions) {
        leftSlot = null;
        centerSlot = null;

        menuItems.clear();
        if (actions == null) {
            return;
        }
        if (GameCanvas.touchOnly) {
            menuItems = actions;

            for (int i = 0; i < menuItems.size(); i++) {
                TextSprite spr = (TextSprite) menuItems.get(i);
                spr = ItemBar.positionSlot(spr, i);
                if (i == 0) {
                    spareSlot = spr;
                }
                if (i == 1) {
                    reserveSlot = spr;
                }
            }
        } else {
            for (int i = 0; i < actions.size(); i++) {
                TextSprite spr = (TextSprite) actions.get(i);
                if (i == 0) {
                    centerSlot = spr;
                }
                if (i == 1) {
                    leftSlot = spr;
                }
            }
        }
    }

    /**
     * Resets the static state shared across panels.
     */
    public static void clears() {
        cachedMenu = null;
        specialCount = 0;
        regularCount = 0;
    }
}
