/*
 * Scrollable modal list dialog: a centred frame with a title bar, a clipped list of Message rows
 * that subclasses draw through drawItem, and a row of MenuItem buttons whose numeric ids are
 * routed through onPress. openFrom runs the onLayout hook and then refreshSelection, which
 * rebuilds the Scroller from the current entry count, so entries should be filled before or inside
 * onLayout. tick advances scrolling and the selection cooldown, useSideItem turns skill-slot and
 * key input into button focus and row selection, updateSideButtons maps taps to rows, and render
 * draws the parent screen before the dialog itself.
 */
package unnamed;

public class ListDialog extends LayoutPanel
{
    /**
     * Text drawn in the middle of the dialog when entries is empty; the constructor sets it to the
     * shared empty-list label.
     */
    private String caption;
    /**
     * Height in pixels of the scrollable list viewport below the title bar; it bounds both the
     * render clip and the tap hit area.
     */
    public int listHeight;
    /**
     * Buttons drawn, updated and focus-cycled by this dialog; on pointer devices the cancel button
     * is kept out of it and drawn as rightSlot.
     */
    public com.dorverio.onepiece.ObjectList items;
    private Scroller scrollClip;
    /**
     * Entry that the button actions -1, 4, 5 and 6 operate on; each of those actions does nothing
     * while it is null.
     */
    public Message selected;
    private int cooldown;//how long we disable the list after selecting an item
    public int padding;
    /**
     * Row index into entries used for the highlight; refreshSelection sets it to -1 for an empty
     * list on devices without pointer events.
     */
    public int selectedIndex;
    //The currently focused interactable item
    public int focusIndex;
    /**
     * Rows of the list; every element is cast to Message when drawn or tapped.
     */
    public com.dorverio.onepiece.ObjectList entries;
    public String title;
    public MenuItem confirmButton, cancelButton, infoButton, actionButton, useButton, backButton, closeButton;
    public boolean showLoading;
    /**
     * When set, a tap near the right edge of any row but the first calls onItemPicked instead of
     * selecting the row.
     */
    public boolean dragEnabled;

    public ListDialog(byte panelType, com.dorverio.onepiece.ObjectList entryList, String titleText, int maxWidth, int j)
    {
        super(panelType);
        caption = "";
        listHeight = 0;
        items = new com.dorverio.onepiece.ObjectList();
        cooldown = 0;
        padding = 5;
        selectedIndex = 0;
        title = "";
        showLoading = false;
        dragEnabled = false;
        entries = entryList;
        caption = Strings.emptyListLabel;
        title = titleText;
        // Width is the screen width less 30, capped at maxWidth; a 240-pixel screen with maxWidth
        // 200 gives 210, then 200.
        areaWidth = com.dorverio.onepiece.Screen.width - 30;
        rowHeight = 34;
        if(areaWidth > maxWidth)
            areaWidth = maxWidth;
        // Height is 180 unless the screen minus the menu bar is shorter; the frame is then centred
        // on the screen.
        areaHeight = 180;
        if(areaHeight > com.dorverio.onepiece.Screen.height - PirateWarCanvas.menuHeight)
            areaHeight = com.dorverio.onepiece.Screen.height - PirateWarCanvas.menuHeight;
        originX = com.dorverio.onepiece.Screen.centerX - areaWidth / 2;
        originY = com.dorverio.onepiece.Screen.centerY - areaHeight / 2;
        // The list viewport keeps what is left of the frame after the title bar, a 10-pixel margin
        // and one button row.
        listHeight = areaHeight - PirateWarCanvas.menuHeight - 10 - MenuItem.defaultHeight;
        // The second argument of each button is the id that onPress switches on: 0, 2, -1 and 100
        // here, and 4, 5 and 6 for the buttons created below.
        confirmButton = new MenuItem(Strings.confirmLabel, 0, 0, this);
        cancelButton = new MenuItem(Strings.cancelLabel, 2, 0, this);
        backButton = new MenuItem(Strings.backLabel, -1, 0, this);
        closeButton = new MenuItem(Strings.closeLabel, 100, 0, this);
        items.clear();
        items.add(confirmButton);
        // With pointer events the cancel button is anchored at the right end of the title bar and
        // shown through rightSlot; otherwise it joins the button row.
        if(PirateWarCanvas.hasPointerEvents)
        {
            cancelButton.setAnchorLabel(originX + 20 + areaWidth - 40, originY + PirateWarCanvas.menuHeight / 2 - 2 + 8, MenuPanel.headerFont, "");
            rightSlot = cancelButton;
        } else
        {
            items.add(cancelButton);
        }
        focusIndex = 0;
        scrollClip = new Scroller();
        // Only the buttons added so far are laid out; the info, action and use buttons created
        // next are not put in items.
        layoutItems(0, items);
        infoButton = new MenuItem(Strings.infoLabel, 4, 0, this);
        actionButton = new MenuItem(Strings.actionLabel, 5, 0, this);
        useButton = new MenuItem(Strings.useLabel, 6, 0, this);
        backSlot = cancelButton;
        spareSlot = closeButton;
        reserveSlot = confirmButton;
    }

    /**
     * Routes a button id to its action: 1 and 100 both select, 0 confirms, 2 reopens the parent
     * (handing it its own parent) or shows the world screen when there is none, and -1, 4, 5 and 6
     * act on selected.
     */
    public void onPress(int i, int j)
    {
        switch(i)
        {
        case 1: // '\001'
            onSelect();
            break;

        case -1:
            if(selected != null)
                GamePacketSender.getInstance().sendInt(selected.messageId);
            break;

        case 100:
            onSelect();
            break;

        case 0: // '\0'
            onConfirm();
            break;

        case 5: // '\005'
            if(selected != null)
            {
                // Opens the chat window addressed to the selected entry's name and makes it return
                // to the world screen rather than to this dialog.
                PirateWarCanvas.chatWindow.open(selected.name, "", "", (byte)0, true);
                PirateWarCanvas.chatWindow.setReturnPanel(PirateWarCanvas.worldScreen);
            }
            break;

        case 4: // '\004'
            if(selected != null)
                BattleScreen.sendMessage(selected.name);
            break;

        case 6: // '\006'
            if(selected != null)
                GamePacketSender.getInstance().sendByteInt((byte)0, selected.messageId);
            break;

        case 2: // '\002'
            if(parent != null)
                parent.openFrom(parent.parent);
            else
                PirateWarCanvas.worldScreen.show();
            break;
        }
    }

    public final void updateClip()
    {
        // Scroll extent is the total row height minus the viewport plus padding at both ends: 10
        // rows of 34 with a 100-pixel viewport and padding 5 give 340 - 100 + 10 = 250; it goes
        // negative when all rows fit.
        int i = entries.size() * rowHeight - listHeight + (padding << 1);
        scrollClip = new Scroller(originX, originY + PirateWarCanvas.menuHeight, areaWidth, listHeight, 0, 0, i, true);
    }

    public final void openFrom(Page basepanel)
    {
        super.openFrom(basepanel);
        // The subclass hook runs before refreshSelection so the scroll extent and selection bounds
        // use the entries it prepared.
        onLayout();
        refreshSelection();
    }

    public void onLayout()
    {
    }

    public final void render(com.dorverio.onepiece.Graphics2 graphics)
    {
        // The parent screen is drawn first so the dialog appears over it.
        if(parent != null)
            parent.render(graphics);
        // While the chat window is the current screen, only the parent is drawn.
        if(PirateWarCanvas.currentScreen == PirateWarCanvas.chatWindow)
            return;
        PirateWarCanvas.centerCanvasView(graphics);
        drawFrame(graphics);
        // Clip to the list viewport inset by padding, then shift up by the scroll target so rows
        // scrolled past the top are hidden.
        graphics.setClip(originX, originY + PirateWarCanvas.menuHeight + padding, areaWidth, listHeight - padding);
        graphics.translate(0, -scrollClip.target);
        // Rows start 30 pixels in from the frame and 10 below the title bar, each rowHeight apart.
        int i = originX + 30;
        int j = originY + PirateWarCanvas.menuHeight + 10;
        // Loading takes priority over both the empty caption and the rows; the spinner frame
        // follows the global frame counter.
        if(showLoading)
            Popup.cursorSprite.drawFrameAt(PirateWarCanvas.frameCounter % Popup.cursorSprite.frameCount, originX + areaWidth / 2, j + rowHeight, 0, 3, graphics);
        else
        if(entries.size() == 0)
            com.dorverio.onepiece.TextStyle.IconRenderer.drawString(graphics, caption, originX + areaWidth / 2, originY + areaHeight / 2, 2);
        else
        {
            // The highlight is shown under touch control, or for the cooldown ticks after a tap; a
            // selectedIndex of -1 hides it.
            if(selectedIndex >= 0 && (PirateWarCanvas.isTouchControlEnabled() || cooldown > 0))
                drawHighlight(graphics, i, j - 2, areaWidth - 40);
            for(int k = 0; k < entries.size(); k++)
            {
                drawItem(graphics, (Message)entries.get(k), i, j, k, areaWidth - 60);
                j += rowHeight;
            }

        }
        PirateWarCanvas.centerCanvasView(graphics);
        // Buttons and rightSlot are drawn after the view is set up again, at their own anchor
        // positions rather than scrolled with the rows.
        if(items != null)
        {
            for(int l = 0; l < items.size(); l++)
            {
                MenuItem menuitem;
                (menuitem = (MenuItem)items.get(l)).render(graphics, menuitem.anchorX, menuitem.anchorY);
            }

        }
        if(rightSlot != null)
            rightSlot.render(graphics, rightSlot.anchorX, rightSlot.anchorY);
    }

    public void drawFrame(com.dorverio.onepiece.Graphics2 graphics)
    {
        drawPanel(graphics, originX, originY, areaWidth, areaHeight, areaHeight);
        graphics.setColor(-805042);
        // The title strip is a 16-pixel rounded bar inset 20 pixels on each side, placed around
        // half the menu height.
        graphics.fillRoundRect(originX + 20, originY + PirateWarCanvas.menuHeight / 2 - 2, areaWidth - 40, 16, 4, 4);
        com.dorverio.onepiece.TextStyle.TextStyleH.drawString(graphics, title, originX + areaWidth / 2, originY + PirateWarCanvas.menuHeight / 2, 2);
    }

    public void drawHighlight(com.dorverio.onepiece.Graphics2 graphics, int i, int j, int k)
    {
        // x moves 10 pixels left of the row text and y is offset by selectedIndex rows; render
        // passes the first row's y minus 2 and the frame width less 40.
        i -= 10;
        graphics.setColor(-4147789);
        graphics.fillRect(i + padding / 2, j + selectedIndex * rowHeight, k - padding / 2, rowHeight);
    }

    /**
     * Hook for subclasses to draw one entry; k is the row index and render passes the frame width
     * less 60 as l.
     */
    public void drawItem(com.dorverio.onepiece.Graphics2 graphics, Message message, int i, int j, int k, int l)
    {
    }

    public void tick()
    {
        scrollClip.animate();
        if(parent != null)
            parent.tick();
        // The selection cooldown only counts down while popupA is hidden and no main screen is
        // set, so the tap highlight stays up behind those.
        if(!PirateWarCanvas.popupA.showing && PirateWarCanvas.mainScreen == null && cooldown > 0)
            cooldown--;
    }

    /**
     * Handles one frame of button-based input: slots 0 and 2 move focus across the buttons under
     * touch control, slots 1 and 3 move the row selection, and key 5 activates the focused button;
     * each handled slot or key is released or cleared so one press moves one step.
     */
    public final void useSideItem()
    {
        boolean flag = false;
        if(items != null)
        {
            int i = items.size();
            if(PirateWarCanvas.isTouchControlEnabled() && i > 0)
            {
                int previousFocus = focusIndex;
                if(PirateWarCanvas.isSkillSlotHeld(0))
                {
                    focusIndex--;
                    PirateWarCanvas.releaseSkillSlot(0);
                } else
                if(PirateWarCanvas.isSkillSlotHeld(2))
                {
                    focusIndex++;
                    PirateWarCanvas.releaseSkillSlot(2);
                }
                // Focus is passed through GameHud.wrapIndex with the last button index as the
                // bound.
                focusIndex = GameHud.wrapIndex(focusIndex, i - 1, false);
                // Hover flags are rewritten only when focus actually moved, leaving exactly the
                // focused button hovered.
                if(previousFocus != focusIndex && PirateWarCanvas.isTouchControlEnabled())
                {
                    for(int index = 0; index < i; index++)
                    {
                        MenuItem menuitem;
                        if(index == focusIndex)
                        {
                            (menuitem = (MenuItem)items.get(index)).hovered = true;
                        } else
                        {
                            (menuitem = (MenuItem)items.get(index)).hovered = false;
                        }
                    }

                }
            }
        }
        if(PirateWarCanvas.isSkillSlotHeld(1))
        {
            selectedIndex--;
            PirateWarCanvas.releaseSkillSlot(1);
            flag = true;
        } else
        if(PirateWarCanvas.isSkillSlotHeld(3))
        {
            selectedIndex++;
            PirateWarCanvas.releaseSkillSlot(3);
            flag = true;
        }
        if(flag)
        {
            // After a move the selection is bounded by the last entry and the list scrolls to put
            // the row near the viewport middle: index 4, rows of 34 and viewport 100 give 5 * 34 -
            // 50 = 120.
            selectedIndex = GameHud.wrapIndex(selectedIndex, entries.size() - 1, false);
            scrollClip.setPosition((selectedIndex + 1) * rowHeight - listHeight / 2);
        }
        if(PirateWarCanvas.keyHeld[5])
        {
            PirateWarCanvas.clearKeyHeldOne(5);
            // The bounds check keeps focusIndex from reading past the button list.
            if(items != null && focusIndex < items.size())
            {
                ((MenuItem)items.get(focusIndex)).activate();
            }
        }
        updateSoftKeys();
    }

    /**
     * Advances the scroller, updates the base slots and each button, then handles a tap inside the
     * list viewport.
     */
    public final void updateSideButtons()
    {
        scrollClip.stepX();
        super.updateSideButtons();
        if(items != null)
        {
            for(int i = 0; i < items.size(); i++)
            {
                MenuItem menuitem;
                (menuitem = (MenuItem)items.get(i)).update();
            }

        }
        if(!PirateWarCanvas.touchTapped || entries.size() <= 0 || !PirateWarCanvas.isPointIn(originX, originY + PirateWarCanvas.menuHeight, areaWidth, listHeight))
            return;
        // The tap flag is cleared so no other handler reacts to the same tap.
        PirateWarCanvas.touchTapped = false;
        int row;
        // The row comes from the tap's depth into the viewport plus the scroll target: viewport
        // top 100, pointer 180, target 34 and rows of 34 give (80 + 34) / 34 = 3.
        if((row = (PirateWarCanvas.pointerY - (originY + PirateWarCanvas.menuHeight) + scrollClip.target) / rowHeight) >= 0 && row < entries.size())
            if(dragEnabled)
            {
                // A tap near the right edge of a row (except the first) picks the entry instead of selecting it
                if(PirateWarCanvas.pointerX < originX + 30 + (areaWidth - 60) + 15 && PirateWarCanvas.pointerX > originX + 30 + (areaWidth - 60) - 15 && row > 0)
                {
                    onItemPicked((Message)entries.get(row));
                    return;
                }
                // Selecting sets cooldown 5 so render keeps the highlight for five counting ticks
                // even without touch control.
                selectedIndex = row;
                onSelect();
                cooldown = 5;
            } else
            {
                selectedIndex = row;
                onSelect();
                cooldown = 5;
            }
    }

    public final void refreshSelection()
    {
        updateClip();
        // Without pointer events the selection is pulled back into range: -1 for an empty list, 0
        // when it lies past the end.
        if(!PirateWarCanvas.hasPointerEvents)
        {
            if(entries.size() == 0)
                selectedIndex = -1;
            if(selectedIndex >= entries.size())
                selectedIndex = 0;
        }
    }

    /**
     * Subclass hook run when a row is chosen by a tap or by button ids 1 and 100.
     */
    public void onSelect()
    {
    }

    /**
     * Subclass hook for button id 0.
     */
    public void onConfirm()
    {
    }

    /**
     * Subclass hook for a right-edge tap on a row when dragEnabled is set.
     */
    public void onItemPicked(Message message) { }

}
