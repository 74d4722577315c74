/*
 * Shop screen drawn over a parent panel. It lists items from Player.pendingAttacks whose rank is
 * non-negative and whose kind3 is 1, in a scrolling column on the left, with two slot positions
 * and a cost line on the right. Key presses and taps set selectedIndex, which scrolls the list and
 * starts the name tooltip. The select action requests the highlighted item, and confirm requests
 * the card in slot 0. onShow advances effects, battle state and the tooltip on each call, and
 * resolveTurn copies kind and tier from the matching pending entry back into the list.
 */
package game2;

import com.dorverio.onepiece4.Fonts;
import com.dorverio.onepiece4.GameConfig;
import com.dorverio.onepiece4.Graphics2;
import com.dorverio.onepiece4.ObjectList;

public final class ShopPanel extends BoardScreen
{

    /**
     * Filtered Equipment entries from Player.pendingAttacks, filled only in the constructor.
     */
    private ObjectList itemList;
    private int rowHeight;
    private int padding;
    /**
     * The constructor later replaces this with a scroller sized to the name column: gridWidth
     * minus rowHeight minus 10.
     */
    private TextScroller tooltip;
    public static ShopPanel instance;
    
    public ShopPanel()
    {
        itemList = new ObjectList();
        rowHeight = 34;
        padding = 5;
        tooltip = new TextScroller(0);
        mode = 9;
        title = Strings.shopTitle;
        state = 0;
        gap = 10;
        width = 290;
        height = 180;
        gridWidth = width / 2;
        // gridHeight comes from the unclamped height: 180 - 3 * 10 = 150.
        gridHeight = height - gap * 3;
        cellSize = 24;
        if(GameCanvas.hasPointerEvents)
            cellSize = 28;
        if(width > GameConfig.screenWidth)
            width = GameConfig.screenWidth;
        // Height is capped at the screen height minus two field heights. For example, a 320px
        // screen with 20px fields allows 280, so 180 is kept.
        if(height > GameConfig.screenHeight - (GameCanvas.fieldHeight << 1))
            height = GameConfig.screenHeight - (GameCanvas.fieldHeight << 1);
        boardX = GameConfig.centerX - width / 2;
        boardY = GameConfig.centerY - height / 2 + 5;
        gridX = boardX + 5;
        gridY = boardY + 20;
        infoX = gridX + gridWidth + 4;
        itemList.clear();
        int i = 0;
        do
        {
            if(i >= Player.pendingAttacks.size())
                break;
            Equipment equip = (Equipment)Player.pendingAttacks.get(i);
            if((equip.rank >= 0) && (equip.kind3 == 1))
                itemList.add(equip);
            i++;
        } while(true);
        // Scroll range is the list height minus the visible height plus 10; six items give 6 * 34
        // - 150 + 10 = 64.
        i = itemList.size() * rowHeight - gridHeight + 10;
        scroller = new Motion(boardX, boardY + 30, width, gridHeight, 0, 0, i, true);
        backButton = new Actor(Strings.backLabel, -1, this);
        actionButton = new Actor(Strings.selectLabel, 0, this);
        okButton = new Actor(Strings.confirmLabel, 1, this);
        // Pointer devices lay the buttons out on the board and add them to widgetGroup; key
        // devices map them to the soft keys instead.
        if(GameCanvas.hasPointerEvents)
        {
            okButton.layout(boardX + gridWidth + (width - gap * 3 - gridWidth) / 2 + cellSize / 2, boardY + height - Actor.defaultHeight / 2 - 5, null, okButton.name);
            backButton.layout(boardX + width - 15, boardY - 15 + 10 + 8, BasePanel.fontLarge, "");
            actionButton = PanelRenderer.placeButton(actionButton, 1);
            widgetGroup.add(backButton);
            widgetGroup.add(okButton);
            widgetGroup.add(actionButton);
            if(GameCanvas.canShowMenu())
            {
                lowerRightButton = backButton;
                lowerMiddleButton = actionButton;
                lowerLeftButton = okButton;
            }
        } else
        {
            rightButton = backButton;
            leftButton = actionButton;
            centerButton = okButton;
        }
        // With width 290 and gridWidth 145, the right area is 290 - 30 - 145 = 115. A sixth of
        // that is 19, so slot 1 sits 19 << 2 = 76px right of slot 0, and both are centred
        // vertically on the board.
        int k = boardX + gridWidth + (width - gap * 3 - gridWidth) / 6;
        i = boardY + height / 2 - cellSize / 2;
        slotPositions = MoveController.createGrid(2, 2);
        slotPositions[0][0] = k;
        slotPositions[0][1] = i;
        slotPositions[1][0] = k + ((width - gap * 3 - gridWidth) / 6 << 2);
        slotPositions[1][1] = i;
        tooltip = new TextScroller(gridWidth - rowHeight - 10);
        initSlots();
    }

    public void initSlots()
    {
        // One slot per position, all null until a card is placed.
        slots = new Card[slotPositions.length];
    }

    private void paintFrame(Graphics2 g2)
    {
        GameCanvas.clipToScreen(g2);
        // The clip covers the list column under the header. The origin moves to the list top, then
        // up by the scroll target, so row i is drawn at i * rowHeight.
        g2.setClip(boardX + 2, boardY + 20 + 2, gridWidth + 4, gridHeight - 1 - padding - 1 + 5);
        g2.translate(boardX, boardY + 25);
        g2.translate(0, -scroller.target);

    }

    private void paintInventory(Graphics2 g2)
    {
        int xOff = padding;
        int y = 0;
        // only rows near the visible part of the list are drawn
        int first = scroller.target / rowHeight - 1;
        // With target 68, first is 68 / 34 - 1 = 1 and last is 150 / 34 + 2 + 1 = 7, so rows 1 to
        // 7 are drawn.
        int last = gridHeight / rowHeight + 2 + first;
        // The selection band is filled before any row, so icons and text sit on top of it.
        if(selectedIndex >= 0 && selectedIndex < itemList.size())
        {
            g2.setColor(-2047864);
            g2.fillRect(padding + 2, selectedIndex * rowHeight + 2, gridWidth - 3, rowHeight - 4);
            g2.fillRect(padding + gridWidth - 1, selectedIndex * rowHeight + 3, 1, rowHeight - 5);
        }
        for(int i = 0; i < itemList.size(); i++)
        {
            if(i >= first && i <= last)
            {
                Equipment equip = (Equipment)itemList.get(i);
                String name = equip.name;
                equip.drawIcon(g2, xOff + rowHeight / 2, y + rowHeight / 2);
                // Only row 0 gets a separator above it; every drawn row gets one below.
                if(i == 0)
                {
                    g2.setColor(-2243683);
                    g2.fillRect(xOff + 1, y - 1, gridWidth - 1, 2);
                    g2.fillRect(xOff + 1 + gridWidth - 1, y, 1, 2);
                }
                g2.setColor(-2243683);
                g2.fillRect(xOff + 1, (y + rowHeight) - 1, gridWidth - 1, 2);
                g2.fillRect(xOff + 1 + gridWidth - 1, y + rowHeight, 1, 2);
                // A scrolling selected name is clipped to the tooltip width and shifted left by
                // its offset; paintFrame then sets the list clip again for the following rows.
                if(selectedIndex == i && tooltip.scrolling)
                {
                    g2.setClip((xOff + rowHeight) + padding, y, tooltip.maxWidth, rowHeight);
                    Fonts.normalFont.drawString(g2, name, (xOff + rowHeight + padding) - tooltip.offset, y + padding / 2 + 1, 0);
                    paintFrame(g2);
                } else
                {
                    Fonts.normalFont.drawString(g2, name, xOff + rowHeight + padding, y + padding / 2 + 1, 0);
                }
                Fonts.smallFont.drawString(g2, Strings.statPrefix + equip.kind + " + " + equip.tier + "%", xOff + rowHeight + padding, (y + padding / 2) + GameCanvas.lineHeight + 1, 0);
            }
            y += rowHeight;
        }
    }

    public void paintCost(Graphics2 g2)
    {
        // The cost text is always the prefix followed by "50%".
        Fonts.boldFont.drawString(g2, (new StringBuilder()).append(Strings.costPrefix).append("50%").toString(), infoX, gridY, 0);
    }

    public void onShow()
    {
        if(parent != null)
            parent.onShow();
        scroller.settle();
        int i = 0;
        do
        {
            if(i >= effects.size())
                break;
            Sprite spr = (Sprite)effects.get(i);
            // Each effect steps once per call; removing a finished one decrements i, so the next
            // element, which shifts into its place, is not skipped.
            spr.step();
            if(spr.finished)
            {
                effects.remove(spr);
                i--;
            }
            i++;
        } while(true);
        advanceBattle();
        tooltip.step();
    }

    public void onMouseDown(int action, int param)
    {
        switch(action)
        {
        // Back returns through parent.enterFrom with the parent's own parent, or to player info
        // when there is no parent.
        case -1: 
            if(parent != null)
                parent.enterFrom(parent.parent);
            else GameCanvas.playerInfo.enter();
            break;
        case 0:
            // Sends a request with the highlighted item's code; nothing is sent when no row is
            // selected.
            if(selectedIndex >= 0 && selectedIndex < itemList.size())
            {
                Equipment equip = (Equipment)itemList.get(selectedIndex);
                ServerPacketSender.getInstance().sendDoubleSlot((byte)9, equip.itemCode, (byte)104, (short)0);
            }
            break;
        case 1:
            // Confirm needs a card in slot 0 and sends its item code and card type.
            if(slots[0] != null)
                ServerPacketSender.getInstance().sendDoubleSlot((byte)12, slots[0].itemCode, slots[0].cardType, (short)0);
            break;
        }
    }

    public void refresh()
    {
        advanceBattle();
    }

    public void update(Graphics2 g2)
    {
        // The parent is drawn first so the shop covers it; clipToScreen runs after the list
        // because paintFrame narrowed the clip and moved the origin.
        if(parent != null)
            parent.update(g2);
        GameCanvas.clipToScreen(g2);
        paintHeader(g2);
        paintFrame(g2);
        paintInventory(g2);
        GameCanvas.clipToScreen(g2);
        GameHud.drawPanel(g2, 8 - GameHud.menuBaseX, 3 - GameHud.menuBaseY);
        paintEffects(g2, -1);
        paintSlots(g2);
        paintCost(g2);
        // Buttons are drawn only while GameCanvas accepts input.
        if(widgetGroup != null && GameCanvas.canAcceptInput())
        {
            for(int i = 0; i < widgetGroup.size(); i++)
            {
                Actor btn = (Actor)widgetGroup.get(i);
                btn.update(g2, btn.anchorX, btn.anchorY);
            }

        }
        paintBase(g2);
        GameHud.drawTitle(g2, GameConfig.centerX - GameHud.nameWidth / 2, 0 + WorldScene.hudOffsetY, true, 0);
        paintEffects(g2, 0);
    }

    public void handleKeyButtons()
    {
        // All key handling is skipped unless state is 0.
        if(state != 0)
            return;
        boolean updated = false;
        if(GameCanvas.isActionGroupHeld(1))
        {
            selectedIndex--;
            GameCanvas.releaseActionGroup(1);
            updated = true;
        } else
        if(GameCanvas.isActionGroupHeld(3))
        {
            selectedIndex++;
            GameCanvas.releaseActionGroup(3);
            updated = true;
        }
        if(updated)
        {
            // The new scroll target puts the selected row mid-view: index 3 gives 3 * 34 - 75 + 17
            // = 44, and index 0 gives -75.
            int target = selectedIndex * rowHeight - gridHeight / 2;
            if(selectedIndex > 0)
                target += rowHeight / 2;
            scroller.setPos(target);
            refreshSelection();
        }
        handleInputBase();
        handleKeyLeft();
    }

    public void refreshSelection()
    {
        // clampIndex keeps the index within the list's last index; when the list is empty, the
        // bounds check below skips the tooltip.
        selectedIndex = PanelRenderer.clampIndex(selectedIndex, itemList.size() - 1, false);
        Equipment equip;
        if(selectedIndex >= 0 && selectedIndex < itemList.size())
        {
            equip = (Equipment)itemList.get(selectedIndex);
            tooltip.start(equip.name, Fonts.boldFont);
        }
    }

    public void handleClick()
    {
        if(state != 0)
            return;
        // The scroller tracks the drag before the tap is tested against the list area.
        scroller.trackX();
        if(GameCanvas.wasReleasedIn(boardX, gridY, gridWidth, gridHeight))
        {
            // Pointer y becomes a row index by adding the scroll offset, e.g. 40px below the rows'
            // top with target 68 gives row 3.
            int offset = GameCanvas.pointerY - (boardY + 25) + scroller.target;
            int row = offset / rowHeight;
            int count = itemList.size();
            if(offset >= 0 && row < count)
            {
                GameCanvas.tapped = false;
                // Tapping the row already selected activates the select button, which sends the
                // case 0 request; tapping any other row only selects it.
                if(row == selectedIndex)
                {
                    actionButton.activate();
                } else
                {
                    scrollDelay = false;
                    selectedIndex = row;
                    refreshSelection();
                }
            } else
            {
                // A release inside the list area but below the last row clears the selection.
                scrollDelay = false;
                selectedIndex = -1;
            }
        }
        if(widgetGroup != null)
        {
            for(int i = 0; i < widgetGroup.size(); i++)
            {
                Actor btn = (Actor)widgetGroup.get(i);
                btn.handleInput();
            }

        }
        updateBase();
    }

    public void resolveTurn()
    {
        // Needs a card in slot 0 and a pendingAttacks entry with the same item code; otherwise
        // nothing is copied.
        if(slots[0] == null)
            return;
        Equipment equipFromSlot = null;
        for(int i = 0; i < Player.pendingAttacks.size(); i++)
        {
            Equipment candidate = (Equipment)Player.pendingAttacks.get(i);
            if(candidate.itemCode != slots[0].itemCode)
                continue;
            equipFromSlot = candidate;
            break;
        }

        if(equipFromSlot == null)
            return;
        for(int i = 0; i < itemList.size(); i++)
        {
            Equipment equip = (Equipment)itemList.get(i);
            if(equip.itemCode != slots[0].itemCode)
                continue;
            equip.kind = equipFromSlot.kind;
            equip.tier = equipFromSlot.tier;
            break;
        }

    }

    static 
    {
        // Registers this class under id 49.
        Static.regClass(49);
        cinitclone();
    }

    public static void cinitclone() {
    }

    public static void clears() {
        instance = null;
    }
}
