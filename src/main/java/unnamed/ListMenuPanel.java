/*
 * A scrollable list panel of item entries that draws one row per entry, moves a selection by keys
 * or taps, and sends a packet for the chosen action on the selected entry. setEntries installs the
 * list and rebuilds the Scroller and buttons, while refresh and selectCurrentEntry keep
 * selectedIndex and selectedEntry in step. tick counts down each entry's timer and rechecks the
 * actions when a timed slot runs out. For list type 3 the shown buttons follow the selected
 * entry's slotType through updateRowActions; other types use a fixed set. The detail popup stays
 * hidden while visible is false and is placed by onClose once the fade ends.
 */
package unnamed;

import com.dorverio.onepiece.Graphics2;
import com.dorverio.onepiece.ObjectList;
import com.dorverio.onepiece.Screen;
import com.dorverio.onepiece.TextStyle;

public final class ListMenuPanel extends MenuPanel {
    /**
     * Elements are cast to ItemEntry everywhere; null makes the panel draw the empty text and
     * offer only a close button.
     */
    private ObjectList entries;
    /**
     * Its target is the vertical scroll offset in pixels, used both to shift the drawn rows and to
     * map taps back to row indices.
     */
    private Scroller layoutHelper;
    private ItemEntry selectedEntry;
    /**
     * Only buttons in this list are drawn and updated; the named MenuItem fields below take effect
     * once added here.
     */
    private ObjectList childButtons = new ObjectList();
    private MenuItem topButton;
    private MenuItem middleButton;
    private MenuItem bottomButton;
    private MenuItem actionButton;
    private MenuItem backButton;
    private MenuItem footerButton;
    private ItemSelectScreen owner;
    /**
     * Picks the tab kind and the button set, and is sent as the second byte of every action
     * packet.
     */
    private byte listType = -1;

    public ListMenuPanel(String title, ObjectList entries, ItemSelectScreen owner, byte listType) {
        this.owner = owner;
        label = title;
        this.entries = null;
        this.listType = listType;
        // kind drives the tab icons in drawItemList (icon id 200 + kind); a listType outside 0..4
        // keeps the inherited kind of 0.
        if (this.listType == 0) {
            kind = 9;
        } else if (this.listType == 1) {
            kind = 10;
        } else if (this.listType == 2) {
            kind = 11;
        } else if (this.listType == 3) {
            kind = 7;
        } else if (this.listType == 4) {
            kind = 0;
        }
        // This is a shared static, so the 28 px row base also applies to every other panel drawn
        // afterwards.
        MenuPanel.rowHeightBase = 28;
        itemHeight = 44;
        int count = 0;
        if (this.entries != null) {
            count = this.entries.size();
        }
        // Scroll range is the full list height minus the viewport plus three paddings; with
        // default sizes (contentHeight 162, padding 5) ten entries give 440 - 162 + 15 = 293, and
        // an empty list gives a negative value.
        int maxScroll = count * itemHeight - contentHeight + padding * 3;
        layoutHelper = new Scroller(contentX, contentY, contentWidth, contentHeight, 0, 0, maxScroll, true);
        // contentX is recomputed from the owner's slot after the Scroller was built, so the
        // Scroller keeps the earlier x.
        contentX = owner.slot + MenuPanel.panelWidth / 2 - contentWidth / 2 + 10;
        refresh();
        buildButtons();
    }

    /**
     * Chooses one of three button layouts; the numbers passed to MenuItem are the ids handled in
     * onPress. For type 3 the three buttons are only created here and childButtons stays empty
     * until updateRowActions picks the ones matching the selected entry.
     */
    private void buildButtons() {
        // Clearing first stops repeated calls from the constructor, refresh and setEntries from
        // stacking duplicate buttons.
        childButtons.clear();
        if (entries == null) {
            backButton = new MenuItem(Strings.closeLabel, 2, this);
            placeWidget(backButton, 0);
            childButtons.add(backButton);
            // Without pointer input the key bindings (fireButton, leftButton) point at these
            // buttons; mainButton and upperButton are set in both input modes.
            if (!GameState.hasPointerEvents) {
                fireButton = backButton;
            }
            mainButton = backButton;
            return;
        }
        if (listType == 3) {
            actionButton = new MenuItem(Strings.sellLabel, 3, this);
            placeWidget(actionButton, 0);
            bottomButton = new MenuItem(Strings.buyLabel, 4, this);
            placeWidget(bottomButton, 1);
            footerButton = new MenuItem(Strings.returnLabel, 5, this);
            placeWidget(footerButton, 1);
            return;
        }
        topButton = new MenuItem(Strings.useLabel, 0, this);
        placeWidget(topButton, 0);
        middleButton = new MenuItem(Strings.dropLabel, 1, this);
        placeWidget(middleButton, 1);
        childButtons.add(topButton);
        childButtons.add(middleButton);
        if (!GameState.hasPointerEvents) {
            leftButton = middleButton;
            fireButton = topButton;
        }
        upperButton = middleButton;
        mainButton = topButton;
    }

    /**
     * Each case sends an action code, the listType and either the selected entry's itemId or 0;
     * cases that act on an entry return without sending when nothing is selected. The value
     * argument is not read.
     */
    public final void onPress(int buttonId, int value) {
        switch (buttonId) {
        case 0:
            if (selectedEntry == null) {
                return;
            }
            GamePacketSender.getInstance().sendByteByteShort((byte) 0, listType, selectedEntry.itemId);
            return;

        case 1:
            GamePacketSender.getInstance().sendByteByteShort((byte) 8, listType, (short) 0);
            return;

        case 2:
            GamePacketSender.getInstance().sendByteByteShort((byte) 3, listType, (short) 0);
            return;

        case 3:
            if (selectedEntry == null) {
                return;
            }
            GamePacketSender.getInstance().sendByteByteShort((byte) 5, listType, selectedEntry.itemId);
            return;

        case 4:
            if (selectedEntry == null) {
                return;
            }
            GamePacketSender.getInstance().sendByteByteShort((byte) 7, listType, selectedEntry.itemId);
            return;

        case 5:
            if (selectedEntry == null) {
                return;
            }
            GamePacketSender.getInstance().sendByteByteShort((byte) 6, listType, selectedEntry.itemId);
            break;

        default:
            break;
        }
    }

    /**
     * Does not call MenuPanel.refresh, so visible is left unchanged here. In touch mode row 0 is
     * chosen unless the list exists and is empty; with a null list selectCurrentEntry returns at
     * once and selectedIndex stays 0. Otherwise -1 means no row is highlighted.
     */
    public final void refresh() {
        buildButtons();
        // Touch path: select first item
        if (GameState.isTouchControlEnabled() && (entries == null || entries.size() > 0)) {
            selectedIndex = 0;
            selectCurrentEntry();
            return;
        }
        selectedIndex = -1;
    }

    /**
     * Rows are drawn in content coordinates shifted up by the scroll target, so a row's y is
     * padding + index * itemHeight. Only a window around the viewport is drawn: with target 100
     * and itemHeight 44, first = 100/44 - 1 = 1 and last = 162/44 + 3 + 1 = 7, so rows 1 to 6
     * starting at y 49. Indices outside the list are skipped but rowY still advances so later rows
     * land correctly.
     */
    public final void render(Graphics2 g) {
        GameState.centerCanvasView(g);
        drawBorderedPanel(g, contentX, contentY, contentWidth, contentHeight - padding, (byte) 0, 4);
        int top = padding;
        GameState.centerCanvasView(g);
        g.setClip(contentX + 2, contentY + 1, contentWidth - 4, contentHeight - 1 - padding - 1);
        g.translate(contentX, contentY);
        g.translate(0, -layoutHelper.target);
        if (entries != null) {
            int first = layoutHelper.target / itemHeight - 1;
            int last = contentHeight / itemHeight + 3 + first;
            int rowY = top + itemHeight * first;
            for (int index = first; index < last; index++) {
                if (index >= 0 && index < entries.size()) {
                    g.setColor(-2701384);
                    g.drawRect(2, rowY + 1, contentWidth - 5, itemHeight - 2);
                    // The white inner frame marks the selected row only while mode flag 1 is set.
                    if (selectedIndex == index && Page.isModeFlagSet((byte) 1)) {
                        g.setColor(-1);
                        g.drawRect(3, rowY + 2, contentWidth - 7, itemHeight - 4);
                    }
                    ItemEntry entry;
                    (entry = (ItemEntry) entries.get(index)).draw(g, 2 + MenuPanel.rowHeightBase / 2, rowY + MenuPanel.rowHeightBase / 2 + 1, MenuPanel.rowHeightBase);
                    getTextStyleD(entry.spriteIndex).drawText(g, entry.name, 2 + MenuPanel.rowHeightBase + 2, rowY + MenuPanel.rowHeightBase / 2 - 3, 0);
                    TextStyle.TextStyleL.drawText(g, new StringBuffer(String.valueOf(Strings.levelPrefix)).append(GameHud.formatNumber(entry.rowIndex)).toString(), 2 + padding, rowY + MenuPanel.rowHeightBase + 2, 0);
                    // In the type 3 list, an entry whose slotType is not 1 shows a rank name when
                    // slotType indexes rankNames; slotType 1 entries and all other list types show
                    // the entry's countdown instead.
                    if (listType == 3 && entry.slotType != 1) {
                        if (entry.slotType >= 0 && entry.slotType < Strings.rankNames.length) {
                            TextStyle.TextStyleL.drawText(g, Strings.rankNames[entry.slotType], 2 + contentWidth - 6, rowY + MenuPanel.rowHeightBase + 2, 1);
                        }
                    } else {
                        entry.stats.drawTime(g, TextStyle.TextRenderer, 2 + contentWidth - 32, rowY + MenuPanel.rowHeightBase + 2, 0);
                    }
                }
                rowY += itemHeight;
            }

            // The view is reset before the popup so it is not drawn with the list's clip and
            // scroll translation.
            GameState.centerCanvasView(g);
            // The popup appears only once the fade has finished, after onClose has set popupX and
            // popupY.
            if (visible && Page.isModeFlagSet((byte) 1) && selectedEntry != null) {
                drawEntryDetail(g, selectedEntry, null, (byte) 0, popupX, popupY, false);
            }
        } else {
            TextStyle.TextStyleF.drawText(g, Strings.emptyText, 2 + contentWidth / 2, top + MenuPanel.rowHeightBase + 2, 2);
            GameState.centerCanvasView(g);
        }
        BattleHud.drawCurrencyBar(g, Screen.centerX - BattleHud.barWidth / 2, 0 + BattleScreen.shakeOffset, false, 0);
        // Buttons are drawn only when mode flag 1 is set or pointer input exists.
        if (childButtons != null && GameState.canShowButtons() && (Page.isModeFlagSet((byte) 1) || GameState.hasPointerEvents)) {
            for (int index = 0; index < childButtons.size(); index++) {
                MenuItem button;
                (button = (MenuItem) childButtons.get(index)).render(g, button.anchorX, button.anchorY);
            }
        }
    }

    /**
     * Advances every entry's timer; a slotType 1 entry that reaches zero seconds becomes slotType
     * 3, and if it is selected its buttons switch to the slotType 3 set at once.
     */
    public final void tick() {
        if (entries != null) {
            for (int index = 0; index < entries.size(); index++) {
                ItemEntry entry;
                (entry = (ItemEntry) entries.get(index)).stats.tick();
                if (entry.stats.seconds <= 0 && entry.slotType == 1) {
                    entry.slotType = 3;
                    if (entry == selectedEntry) {
                        updateRowActions();
                    }
                }
            }
        }
        layoutHelper.animate();
        if (selectedEntry != null) {
            tickFade();
            if (selectedEntry.finished) {
                // Clearing before selectCurrentEntry makes it read the list again at the current
                // index, which yields a different entry when the list has changed.
                selectedEntry = null;
                selectCurrentEntry();
            }
        }
    }

    /**
     * Uses a fixed 5-tick delay instead of fadeDuration: after five ticks hidden the popup becomes
     * visible and onClose places it; while visible the counter stays at zero.
     */
    public final void tickFade() {
        if (!visible) {
            fadeTicks++;
            if (fadeTicks >= 5) {
                visible = true;
                onClose();
            }
            return;
        }
        fadeTicks = (byte) 0;
    }

    /**
     * Keys 0 and 2 clear mode flag 0 and are released; keys 1 and 3 move the selection one row up
     * or down, at most one step per call, with key 1 taking priority.
     */
    public final void useSideItem() {
        if (GameState.isKeyHeld(0) || GameState.isKeyHeld(2)) {
            Page.setModeFlag((byte) 0);
            GameState.releaseSkillSlot(0);
            GameState.releaseSkillSlot(2);
        }
        boolean moved = false;
        int previous = selectedIndex;
        if (GameState.isKeyHeld(1)) {
            selectedIndex--;
            GameState.releaseSkillSlot(1);
            moved = true;
        } else if (GameState.isKeyHeld(3)) {
            selectedIndex++;
            GameState.releaseSkillSlot(3);
            moved = true;
        }
        if (entries == null) {
            selectedIndex = -1;
        } else if (moved) {
            // The moved index goes through wrapIndex against the last index before it is used to
            // read the list.
            selectedIndex = wrapIndex(selectedIndex, entries.size() - 1, false);
            if (previous != selectedIndex && selectedIndex >= 0) {
                if (GameState.isTouchControlEnabled()) {
                    // In touch mode the selected row is scrolled towards the middle: index 4 with
                    // itemHeight 44 and contentHeight 162 gives 176 - 81 + 22 = 117; row 0 gets no
                    // half-row shift.
                    int position = selectedIndex * itemHeight - contentHeight / 2;
                    if (selectedIndex > 0) {
                        position += itemHeight / 2;
                    }
                    layoutHelper.setPosition(position);
                }
                selectCurrentEntry();
                // Hiding the popup restarts the fade so the detail box reappears for the new row.
                visible = false;
            }
        }
        super.useSideItem();
        useLowerItem();
    }

    /**
     * A tap inside the content area picks row (pointerY - contentY + target) / itemHeight, e.g. 30
     * px down with target 100 gives 130 / 44 = 2. Tapping the selected row again only consumes the
     * tap; another row is selected through selectCurrentEntry, which normalises the index.
     */
    public final void updateSideButtons() {
        layoutHelper.stepX();
        if (GameState.touchTapped && entries != null && entries.size() > 0 && GameState.isPointIn(contentX, contentY, contentWidth, contentHeight)) {
            int index;
            if ((index = (GameState.pointerY - contentY + layoutHelper.target) / itemHeight) == selectedIndex) {
                selectedIndex = index;
            } else {
                selectedIndex = index;
                selectCurrentEntry();
            }
            // Clearing the flag consumes the tap so it is handled once.
            GameState.touchTapped = false;
        }
        // Update child widget buttons
        if (childButtons != null) {
            for (int index = 0; index < childButtons.size(); index++) {
                MenuItem button;
                (button = (MenuItem) childButtons.get(index)).update();
            }
        }
        super.updateSideButtons();
    }

    /**
     * placeAt centres the popup on the given x, so this puts it to the right of the list at the
     * list's top, then clamps it to the screen.
     */
    public final void onClose() {
        placeAt(selectedEntry, contentX + MenuPanel.panelWidth + 24, contentY + 2);
    }

    /**
     * Switches to the entry at selectedIndex only when an entry is already selected and it
     * differs, hiding the popup to restart its fade; the type 3 buttons are not rebuilt here.
     */
    public final void onSelectionChanged() {
        if (entries == null) {
            return;
        }
        ItemEntry entry;
        if ((entry = (ItemEntry) entries.get(selectedIndex)) != null && selectedEntry != null && entry != selectedEntry) {
            selectedEntry = entry;
            visible = false;
        }
    }

    /**
     * Normalises selectedIndex, stores the matching entry and hides the popup; for type 3 the
     * buttons are rebuilt for the new entry's slotType.
     */
    private void selectCurrentEntry() {
        if (entries == null) {
            return;
        }
        visible = false;
        selectedIndex = wrapIndex(selectedIndex, entries.size() - 1, false);
        selectedEntry = (ItemEntry) entries.get(selectedIndex);
        if (listType == 3) {
            updateRowActions();
        }
    }

    /**
     * Rebuilds the type 3 buttons from the selected entry's slotType: 1 shows footerButton, 0, 3
     * and 4 show actionButton and bottomButton, 2 shows actionButton alone, and any other value
     * shows none. Key bindings are cleared first so no button from the previous entry stays bound.
     */
    private void updateRowActions() {
        if (listType != 3) {
            return;
        }
        childButtons.clear();
        if (!GameState.hasPointerEvents) {
            fireButton = null;
            leftButton = null;
            rightButton = null;
        }
        if (selectedEntry == null) {
            return;
        }
        if (selectedEntry.slotType == 1) {
            childButtons.add(footerButton);
            if (!GameState.hasPointerEvents) {
                leftButton = footerButton;
            }
            upperButton = footerButton;
        }
        if (selectedEntry.slotType == 0 || selectedEntry.slotType == 3 || selectedEntry.slotType == 4) {
            childButtons.add(actionButton);
            childButtons.add(bottomButton);
            if (!GameState.hasPointerEvents) {
                leftButton = bottomButton;
                fireButton = actionButton;
            }
            upperButton = bottomButton;
            mainButton = actionButton;
        }
        if (selectedEntry.slotType == 2) {
            childButtons.add(actionButton);
            if (!GameState.hasPointerEvents) {
                fireButton = actionButton;
            }
            mainButton = actionButton;
        }
    }

    /**
     * Rebuilds the Scroller with the same range formula as the constructor and rebuilds the
     * buttons. Selection is refreshed only when this panel is the owner's selected one; another
     * panel keeps its old selectedIndex until it is refreshed.
     */
    public final void setEntries(ObjectList entries) {
        this.entries = entries;
        int count = 0;
        if (this.entries != null) {
            count = this.entries.size();
        }
        int maxScroll = count * itemHeight - contentHeight + padding * 3;
        layoutHelper = new Scroller(contentX, contentY, contentWidth, contentHeight, 0, 0, maxScroll, true);
        buildButtons();
        if (this == owner.selected) {
            refresh();
            updateRowActions();
        }
    }
}
