/*
 * Shows a scrolling list of items inside a menu panel, lets the player pick one with keys or taps,
 * and sends the chosen action to the server as a packet built from an opcode, the panel's mode and
 * the item id. setItems installs the list and sizes the scroller. resetSelection, selectItem and
 * updateButtons keep selectedIndex, selectedItem and the visible action buttons in step. Each
 * frame, reset ticks item timers and the popup delay, and useQuickSlot and handleSlotTouch move
 * the selection. updateAndDraw paints only the rows near the scroll position, plus a hover card
 * once the delay has passed.
 */
package app.game;

import com.dorverio.onepiece3.Canvas2;
import com.dorverio.onepiece3.FontLoader;
import com.dorverio.onepiece3.ObjectList;
import com.dorverio.onepiece3.Screen;

public final class ItemMenuPanel extends MenuPanel
{
    /**
     * Rows shown in the list, cast to Item when read; null means the empty state with a single
     * button.
     */
    private ObjectList items;

    /**
     * Vertical scroller for the rows; its currentPos is the pixel offset used both when drawing
     * and when mapping a tap to a row.
     */
    private CameraTracker scroller;
    /**
     * Item at selectedIndex, or null; the item actions and the hover card need it non-null.
     */
    private Item selectedItem;

    /**
     * Buttons currently active, drawn by updateAndDraw and polled by handleSlotTouch; rebuilt by
     * buildButtons and, in mode 3, by updateButtons.
     */
    private ObjectList controls;
    private TextSprite leftButton;
    private TextSprite rightButton;
    private TextSprite middleButton;
    private TextSprite upperButton;
    private TextSprite onlyButton;
    private TextSprite lowerButton;
    /**
     * Menu that owns this panel; setItems resets the selection only when this panel is the owner's
     * currentItem.
     */
    private ItemMenu owner;

    /**
     * Fixed at construction; it picks kind and the button set, and it is sent as the second byte
     * of every packet. Mode 3 gets buttons that depend on the selected item.
     */
    private byte mode = -1;

    public ItemMenuPanel(String title, ObjectList items, ItemMenu owner, byte mode)
    {
        controls = new ObjectList();

        this.owner = owner;
        this.title = title;
        this.items = null;
        this.mode = mode;

        // Maps mode to the inherited kind, which drawList adds to 200, 230 or 260 to choose tab
        // icons; a mode outside 0 to 4 keeps kind at 0.
        if (mode == 0)
            kind = 9;
        else
        if (mode == 1)
            kind = 10;
        else
        if (mode == 2)
            kind = 11;
        else
        if (mode == 3)
            kind = 7;
        else
        if (mode == 4)
            kind = 0;

        // iconSize is static, so this changes it for every MenuPanel until updateLayout sets it
        // again; rowSpacing belongs to this panel only.
        iconSize = 28;
        rowSpacing = 44;

        // items is still null at this point, so count is 0; setItems later rebuilds the scroller
        // with the real list height.
        int count = 0;
        if (this.items != null)
            count = this.items.size();
        int scrollHeight = count * rowSpacing - contentHeight + padding * 3;
        scroller = new CameraTracker(contentX, contentY, contentWidth, contentHeight, 0, 0, scrollHeight, true);
        // Recenters the content area on the owner's baseX instead of the static panelX that the
        // MenuPanel constructor used.
        contentX = owner.baseX + MenuPanel.panelWidth / 2 - contentWidth / 2 + 10;
        resetSelection();
        buildButtons();
    }

    /**
     * Creates the button set for the current list: a single empty-list button when items is null,
     * three action buttons in mode 3, otherwise use and equip buttons. The second TextSprite
     * argument is the id that onPointerPress switches on.
     */
    private void buildButtons()
    {
        controls.clear();
        if (items == null)
        {
            onlyButton = new TextSprite(Strings.emptyList, 2, this);
            ItemBar.positionSlot(onlyButton, 0);
            controls.add(onlyButton);
            if (!GameCanvas.wideScreen)
                centerSlot = onlyButton;
            spareSlot = onlyButton;
            return;
        } else
        if (mode == 3)
        {
            upperButton = new TextSprite(Strings.actionLabelA, 3, this);
            ItemBar.positionSlot(upperButton, 0);
            middleButton = new TextSprite(Strings.actionLabelB, 4, this);
            ItemBar.positionSlot(middleButton, 1);
            lowerButton = new TextSprite(Strings.actionLabelC, 5, this);
            ItemBar.positionSlot(lowerButton, 1);
            return;
        } else
        {
            leftButton = new TextSprite(Strings.useLabel, 0, this);
            ItemBar.positionSlot(leftButton, 0);
            rightButton = new TextSprite(Strings.equipLabel, 1, this);
            ItemBar.positionSlot(rightButton, 1);
            controls.add(leftButton);
            controls.add(rightButton);
            if (!GameCanvas.wideScreen)
            {
                leftSlot = rightButton;
                centerSlot = leftButton;
            }
            reserveSlot = rightButton;
            spareSlot = leftButton;
            return;
        }
    }

    /**
     * Ids come from the TextSprite constructors: 0 use, 1 equip, 2 empty-list, and 3 to 5 the mode
     * 3 buttons. Each sends an opcode, the mode, and either the selected item id or 0. Ids that
     * need an item do nothing while selectedItem is null. For example, id 4 in mode 3 with item id
     * 12 sends bytes 7 and 3 and short 12.
     */
    public final void onPointerPress(int buttonId, int param)
    {
        switch (buttonId)
        {
        case 0:
            if (selectedItem == null)
                return;
            ServerPacketSender.getInstance().sendByteByteShort((byte)0, mode, selectedItem.itemId);
            return;

        case 1:
            ServerPacketSender.getInstance().sendByteByteShort((byte)8, mode, (short)0);
            return;

        case 2:
            ServerPacketSender.getInstance().sendByteByteShort((byte)3, mode, (short)0);
            return;

        case 3:
            if (selectedItem == null)
                return;
            ServerPacketSender.getInstance().sendByteByteShort((byte)5, mode, selectedItem.itemId);
            return;

        case 4:
            if (selectedItem == null)
                return;
            ServerPacketSender.getInstance().sendByteByteShort((byte)7, mode, selectedItem.itemId);
            return;

        case 5:
            if (selectedItem == null)
                return;
            ServerPacketSender.getInstance().sendByteByteShort((byte)6, mode, selectedItem.itemId);
            break;

        default:
            break;
        }
    }

    /**
     * Rebuilds the buttons, then selects row 0 on touch devices or no row (-1) otherwise. Unlike
     * the base version it does not clear ready itself; selectItem does that when a list exists.
     */
    public final void resetSelection()
    {
        buildButtons();
        if (GameCanvas.hasTouchSupport())
        {
            selectedIndex = 0;
            selectItem();
        } else
        {
            selectedIndex = -1;
        }
    }

    /**
     * Draws the list frame, then the visible rows clipped to the content area and shifted up by
     * currentPos, then the hover card, the status bar and the buttons.
     */
    public final void updateAndDraw(Canvas2 canvas)
    {
        GameCanvas.drawOverlay(canvas);
        ItemBar.drawSlotBox(canvas, contentX, contentY, contentWidth, contentHeight - padding, (byte)0, 4);
        int padding = this.padding;

        GameCanvas.drawOverlay(canvas);
        int rowY;
        canvas.setClip(contentX + 2, contentY + 1, contentWidth - 4, contentHeight - 1 - this.padding - 1);
        canvas.translate(contentX, contentY);
        canvas.translate(0, -scroller.currentPos);
        if (items != null)
        {
            // Only rows near the view are drawn, from one row above the top to a few below it.
            // Example: rowSpacing 44, currentPos 100 and contentHeight 162 give firstRow 1 and
            // lastRow 7, so rows 1 to 6 are drawn, starting at rowY = padding + 44.
            int firstRow = scroller.currentPos / rowSpacing - 1;
            int lastRow = contentHeight / rowSpacing + 3 + firstRow;
            rowY = padding + rowSpacing * firstRow;
            for (int row = firstRow; row < lastRow; row++)
            {
                // Rows outside the list still advance rowY, so every drawn row stays at padding +
                // row * rowSpacing.
                if ((row < 0) || (row >= items.size()))
                {
                    rowY += rowSpacing;
                    continue;
                }
                canvas.setColor(-2701384);
                canvas.fillBox(2, rowY + 1, contentWidth - 5, rowSpacing - 2);
                // The selection highlight appears only while Scene is in mode 1.
                if ((selectedIndex == row) && Scene.isMode((byte)1))
                {
                    canvas.setColor(-1);
                    canvas.fillBox(3, rowY + 2, contentWidth - 7, rowSpacing - 4);
                }
                Item item;
                (item = (Item)items.get(row)).draw(canvas, 2 + MenuPanel.iconSize / 2, rowY + MenuPanel.iconSize / 2 + 1, MenuPanel.iconSize);
                ItemBar.pickOutlineFont(item.iconIndex).drawText(canvas, item.name, 2 + MenuPanel.iconSize + 2, rowY + MenuPanel.iconSize / 2 - 3, 0);
                FontLoader.textFont.drawText(
                    canvas,
                    new StringBuffer(String.valueOf(Strings.priceLabel)).append(ItemBar.formatValue(item.weight)).toString(),
                    2 + padding,
                    rowY + MenuPanel.iconSize + 2,
                    0);
                // Outside mode 3, and for items with tag 1, the animator's icon is drawn at the
                // right edge; otherwise tag indexes rarityNames after a bounds check.
                if ((mode != 3) || (item.tag == 1))
                {
                    item.animator.drawIcon(canvas, FontLoader.statusIcons, 2 + contentWidth - 32, rowY + MenuPanel.iconSize + 2, 0);
                } else
                {
                    if ((item.tag >= 0) && (item.tag < Strings.rarityNames.length))
                        FontLoader.textFont.drawText(
                            canvas,
                            Strings.rarityNames[item.tag],
                            2 + contentWidth - 6,
                            rowY + MenuPanel.iconSize + 2,
                            1);
                }
                rowY += rowSpacing;
            }

            GameCanvas.drawOverlay(canvas);
            // The hover card waits until advanceTimer has set ready, so it appears a few frames
            // after the selection last changed.
            if (ready && Scene.isMode((byte)1) && selectedItem != null)
            {
                drawHoverCard(canvas, selectedItem, null, (byte)0, popupX, popupY, false);
            }
        } else
        {
            FontLoader.hintFont.drawText(canvas, Strings.emptyListLabel, 2 + contentWidth / 2, padding + MenuPanel.iconSize + 2, 2);
            GameCanvas.drawOverlay(canvas);
        }
        BattleHud.drawStatusBar(canvas, Screen.centerX - BattleHud.barLength / 2, 0 + BattleScene.offsetY, false, 0);
        // Buttons draw only when interaction is allowed; on narrow screens they also need Scene
        // mode 1, while wide screens always show them.
        if ((controls != null) && GameCanvas.canInteract())
        {
            if (Scene.isMode((byte)1) || GameCanvas.wideScreen)
            {
                for (int i = 0; i < controls.size(); i++)
                {
                    TextSprite control = (TextSprite)controls.get(i);
                    control.render(canvas, control.posX, control.posY);
                }

                return;
            }
            return;
        } else
        {
            return;
        }
    }

    /**
     * Per-frame update that ticks every item's animator. An item with tag 1 whose remaining count
     * has reached 0 becomes tag 3, and if it is the selected item the mode 3 buttons are rebuilt
     * to match. It then advances the scroller and the popup delay.
     */
    public final void reset()
    {
        if (items != null)
        {
            for (int row = 0; row < items.size(); row++)
            {
                Item item;
                (item = (Item)items.get(row)).animator.tick();
                if (item.animator.remaining <= 0 && item.tag == 1)
                {
                    item.tag = 3;
                    if (item == selectedItem)
                        updateButtons();
                }
            }

        }
        scroller.updateHorizontal();
        if (selectedItem != null)
        {
            advanceTimer();
            // A hidden selected item is dropped, and selectItem picks whatever item is now at
            // selectedIndex, clamped to the list.
            if (selectedItem.hidden)
            {
                selectedItem = null;
                selectItem();
            }
        }
    }

    /**
     * Overrides the base timer with a fixed 5-frame delay instead of the static timeout; the call
     * that sets ready also places the popup through onTimeout.
     */
    public final void advanceTimer()
    {
        if (!ready)
        {
            timer++;
            if (timer >= 5)
            {
                ready = true;
                onTimeout();
            }
        } else
        {
            timer = 0;
        }
    }

    /**
     * Key pairs 0 and 2 switch Scene to mode 0, and pairs 1 and 3 move the selection up or down.
     * Each handled pair is cleared so that it acts only once.
     */
    public final void useQuickSlot()
    {
        if (GameCanvas.isKeyPairPressed(0) || GameCanvas.isKeyPairPressed(2))
        {
            Scene.setMode((byte)0);
            GameCanvas.clearKeyPair(0);
            GameCanvas.clearKeyPair(2);
        }
        int moved = 0;
        int prevIndex = selectedIndex;
        if (GameCanvas.isKeyPairPressed(1))
        {
            selectedIndex--;
            GameCanvas.clearKeyPair(1);
            moved = 1;
        } else
        if (GameCanvas.isKeyPairPressed(3))
        {
            selectedIndex++;
            GameCanvas.clearKeyPair(3);
            moved = 1;
        }
        if (items == null)
        {
            selectedIndex = -1;
        } else
        if (moved != 0)
        {
            // The moved index goes through clampOrWrap with the last valid index. Only a real
            // change to a row at 0 or above reselects the item and restarts the popup delay.
            selectedIndex = ItemBar.clampOrWrap(selectedIndex, items.size() - 1, false);
            if (prevIndex != selectedIndex && selectedIndex >= 0)
            {
                if (GameCanvas.hasTouchSupport())
                {
                    // On touch devices the new row is scrolled toward the middle of the view:
                    // index 3 with rowSpacing 44 and contentHeight 162 gives 132 - 81 + 22 = 73.
                    int scrollY = selectedIndex * rowSpacing - contentHeight / 2;
                    if (selectedIndex > 0)
                        scrollY += rowSpacing / 2;
                    scroller.setScrollPos(scrollY);
                }
                selectItem();
                ready = false;
            }
        }
        // The base key handling runs after the list selection has moved.
        super.useQuickSlot();
        useSkillOne();
    }

    /**
     * Lets the scroller take drags first, then maps a tap inside the content area to a row, then
     * passes input to each button and finally to the base class.
     */
    public final void handleSlotTouch()
    {
        scroller.handleTouch();
        if (GameCanvas.tapped && items != null && items.size() > 0)
            if (GameCanvas.isPointInRect(contentX, contentY, contentWidth, contentHeight))
            {
                int row;
                // The row is the tap's y inside the scrolled list divided by rowSpacing: a tap 60
                // px below contentY with currentPos 73 gives 133 / 44 = 3. A new row goes through
                // selectItem, which clamps it and restarts the delay; tapping the row already
                // selected changes nothing.
                if ((row = (GameCanvas.pointerY - contentY + scroller.currentPos) / rowSpacing) == selectedIndex)
                {
                    selectedIndex = row;
                } else
                {
                    selectedIndex = row;
                    selectItem();
                }
                // Clearing tapped stops the buttons and the base class from handling the same tap
                // again.
                GameCanvas.tapped = false;
            }
        if (controls != null)
        {
            for (int i = 0; i < controls.size(); i++)
            {
                TextSprite control = (TextSprite)controls.get(i);
                control.handleInput();
            }

        }
        super.handleSlotTouch();
    }

    /**
     * Places the hover card to the right of the panel; placePopup then pulls it back inside the
     * screen.
     */
    public final void onTimeout()
    {
        placePopup(selectedItem, contentX + MenuPanel.panelWidth + 24, contentY + 2);
    }

    /**
     * Follows selectedIndex only when an item is already selected and the row holds a different
     * one; switching clears ready so the card waits again.
     */
    public final void updateHover()
    {
        if (items == null)
            return;
        Item item;
        if ((item = (Item)items.get(selectedIndex)) != null && selectedItem != null && item != selectedItem)
        {
            selectedItem = item;
            ready = false;
        }
    }

    /**
     * Clamps selectedIndex into the list, stores the item at that index and restarts the popup
     * delay; in mode 3 it then refreshes the buttons for that item's tag.
     */
    private void selectItem()
    {
        if (items == null)
            return;
        ready = false;
        selectedIndex = ItemBar.clampOrWrap(selectedIndex, items.size() - 1, false);
        selectedItem = (Item)items.get(selectedIndex);
        if (mode == 3)
            updateButtons();
    }

    /**
     * Runs in mode 3 only. It empties controls and the narrow-screen slots, then adds buttons by
     * the selected item's tag: tag 1 gets the lower button, tags 0, 3 and 4 get the upper and
     * middle buttons, and tag 2 gets only the upper one. Any other tag leaves no buttons.
     */
    private void updateButtons()
    {
        if (mode != 3)
            return;
        controls.clear();
        if (!GameCanvas.wideScreen)
        {
            centerSlot = null;
            leftSlot = null;
            rightSlot = null;
        }
        if (selectedItem == null)
            return;
        if (selectedItem.tag == 1)
        {
            controls.add(lowerButton);
            if (!GameCanvas.wideScreen)
                leftSlot = lowerButton;
            reserveSlot = lowerButton;
        }
        if (selectedItem.tag == 0 || selectedItem.tag == 3 || selectedItem.tag == 4)
        {
            controls.add(upperButton);
            controls.add(middleButton);
            if (!GameCanvas.wideScreen)
            {
                leftSlot = middleButton;
                centerSlot = upperButton;
            }
            reserveSlot = middleButton;
            spareSlot = upperButton;
        }
        if (selectedItem.tag == 2)
        {
            controls.add(upperButton);
            if (!GameCanvas.wideScreen)
                centerSlot = upperButton;
            spareSlot = upperButton;
        }
    }

    /**
     * Installs a new list and rebuilds the scroller. Scroll height is rows times spacing, minus
     * the visible height, plus three paddings: 10 rows give 440 - 162 + 15 = 293, and a short list
     * gives a negative value.
     */
    public final void setItems(ObjectList items)
    {
        this.items = items;
        int count = 0;
        if (this.items != null)
            count = this.items.size();
        int scrollHeight = count * rowSpacing - contentHeight + padding * 3;
        scroller = new CameraTracker(contentX, contentY, contentWidth, contentHeight, 0, 0, scrollHeight, true);
        buildButtons();
        // Selection and buttons are reset only for the panel the owner currently shows.
        if (this == owner.currentItem)
        {
            resetSelection();
            updateButtons();
        }
    }
}
