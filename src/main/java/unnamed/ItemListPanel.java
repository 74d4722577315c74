/*
 * Shows a scrolling list of the items in Player.shopList as rows of itemHeight pixels below a
 * header row, with a line reading "countable/Player.tier" inserted after the first sectionBreak
 * rows. refresh recounts the two static section counters and rebuilds the scroller. render,
 * updateSideButtons, useSideItem and onClose all map between list index and screen row: one row
 * for the header, plus one more for items at or past sectionBreak. Choosing an item fills its
 * options through setOptions. Those MenuItems call back into onPress with an action id: 0 to
 * start, 2 to confirm, 1 to send the slot request, 3 to open the slot popup and 4 to assign the
 * item to a slot.
 */
package unnamed;

import com.dorverio.onepiece.Frame;
import com.dorverio.onepiece.Graphics2;
import com.dorverio.onepiece.ObjectList;
import com.dorverio.onepiece.TextStyle;

public final class ItemListPanel extends MenuPanel
{
    /**
     * Registers two actions: the OK item (id 0) and the shared submenu item (id 3), which is kept
     * in the static subMenu. The row height adds up to 32 pixels. The hint is as wide as the text
     * column: the content width minus the icon column (one itemHeight), padding on both sides and
     * a 3-pixel margin.
     */
    public ItemListPanel(final String label)
    {
        this.label = label;
        new MenuItem(Strings.buttonOk, 0, this);
        ItemListPanel.subMenu = new MenuItem(Strings.subMenuLabel, 3, this);
        this.scroller = new Scroller();
        this.kind = 3;
        this.itemHeight = 0 + 2 + 2 + 16 + 12;
        this.hint = new Hint(this.contentWidth - this.itemHeight - (ItemListPanel.padding << 1) - 3);
    }
    
    /**
     * Call after Player.shopList changes, because the scroll range and both section counters come
     * only from here. The range holds every item row plus two extra rows, the header and the count
     * line, minus what is already visible. For example, 10 items, itemHeight 32, contentHeight 160
     * and padding 4 give 320 - 160 + 12 + 64 = 236.
     */
    public final void refresh() {
        this.selected = null;
        final int n = Player.shopList.size() * this.itemHeight - this.contentHeight + ItemListPanel.padding * 3 + (this.itemHeight << 1);
        this.scroller = new Scroller(this.contentX, this.contentY, this.contentWidth, this.contentHeight, 0, 0, n, true);
        // The bar sits just right of the content area and is used as the scroll indicator; tick
        // feeds it the scroll position.
        this.headerBar.setBounds(this.contentX + this.contentWidth + ItemListPanel.padding, this.contentY + ItemListPanel.padding / 2, this.contentHeight - (ItemListPanel.padding << 1), -7967666);
        // Both counters are static, so every panel shares them. sectionBreak is also the index of
        // the last row before the count line in render, in hit testing and in scroll centring.
        ItemListPanel.sectionBreak = 0;
        ItemListPanel.countable = 0;
        // items of types 1, 4 and 2 form the first section; the rest are counted
        for (int i = 0; i < Player.shopList.size(); ++i) {
            final Item item;
            if ((item = (Item) Player.shopList.get(i)).type == 1 || item.type == 4 || item.type == 2) {
                ++ItemListPanel.sectionBreak;
            }
            else if (item.quantity >= 0 && item.slot == 0) {
                ++ItemListPanel.countable;
            }
        }
        // Touch control starts with the first row selected. Key control starts with nothing
        // selected and no option buttons.
        this.visible = false;
        if (PirateWarCanvas.isTouchControlEnabled()) {
            this.selectedIndex = 0;
            this.selectCurrent();
        }
        else {
            this.selectedIndex = -1;
            this.setOptions(null);
        }
    }
    
    /**
     * n is the action id of the MenuItem that fired. n2 is that item's parameter, or the slot
     * index for action 4.
     */
    public final void onPress(final int n, final int n2) {
        switch (n) {
            case 0: {
                if (this.selected != null) {
                    // An item whose stack in Player.buttonStates has already reached
                    // Item.maxStackSize is refused. Its option list is rebuilt so the buttons show
                    // again.
                    if (Player.buttonStates[this.selected.itemIndex] >= Item.maxStackSize) {
                        PirateWarCanvas.showSimpleDialog(Strings.cannotStackMessage);
                        this.options = this.selected.updateHeight();
                        return;
                    }
                    // Player.mode chooses the flow. Above 1, a count prompt opens that reports
                    // back as action 1 with n2 = 0. At exactly 1, the confirm dialog of action 2
                    // opens instead. At 0 or below, nothing happens.
                    if (Player.mode > 1) {
                        this.dialog = PirateWarCanvas.createTextForm(Strings.countPrompt, new MenuItem(Strings.enterCount, 1, 0, this), true, Strings.buttonOk);
                        PirateWarCanvas.overlayScreen = this.dialog;
                        return;
                    }
                    if (Player.mode == 1) {
                        this.onPress(2, 0);
                        return;
                    }
                    break;
                }
                break;
            }
            case 1: {
                if (this.selected != null) {
                    // n2 = 0 comes from the count prompt and sends the typed amount. Any other n2
                    // comes from the confirm dialog and sends 1.
                    if (n2 == 0) {
                        int int1;
                        try {
                            // A negative or unparsable entry becomes 1, while 0 is sent as typed.
                            // The short cast keeps only the low 16 bits, so an entry of 40000 is
                            // sent as -25536.
                            if ((int1 = Integer.parseInt(this.dialog.inputField.getText())) < 0) {
                                int1 = 1;
                            }
                        }
                        catch (Exception ex) {
                            int1 = 1;
                        }
                        GamePacketSender.getInstance().sendSlotRequest(this.selected.itemIndex, (short)int1);
                        PirateWarCanvas.clearScreens();
                        return;
                    }
                    GamePacketSender.getInstance().sendSlotRequest(this.selected.itemIndex, (short)1);
                    PirateWarCanvas.clearScreens();
                    return;
                }
                break;
            }
            case 2: {
                // The OK item carries action 1 with parameter 1, so accepting sends a quantity of
                // 1.
                PirateWarCanvas.showDialogWithButton(Strings.confirmMessage, new MenuItem(Strings.buttonOk, 1, 1, this), true);
                return;
            }
            case 3: {
                // Only selected items with a positive quantity get the slot popup. Type 1 items
                // are blocked while TileMap.mode is 4, and type 4 items are blocked in every other
                // mode.
                if (this.selected != null && this.selected.quantity > 0) {
                    if (this.selected != null && ((TileMap.mode == 4 && this.selected.type == 1) || (TileMap.mode != 4 && this.selected.type == 4))) {
                        PirateWarCanvas.showSimpleDialog(Strings.cannotUse);
                        return;
                    }
                    final ObjectList list = new ObjectList();
                    // Index 2 is skipped, so four entries are built, with parameters 0, 1, 3 and
                    // 4. Each one fires action 4 with its index.
                    for (int i = 0; i < 5; ++i) {
                        if (i != 2) {
                            MenuItem menuItem;
                            if (PirateWarCanvas.hasPointerEvents) {
                                // The label number follows the input scheme. With pointer events
                                // it reads 1, 2, 4, 5; with named slots it uses
                                // Strings.slotNames[i]; otherwise it reads 2i+1, which gives 1, 3,
                                // 7, 9.
                                menuItem = new MenuItem(new StringBuffer(String.valueOf(Strings.slotPrefix)).append(" ").append(i + 1).toString(), 4, i, this);
                            }
                            else if (Frame.namedSlots) {
                                menuItem = new MenuItem(new StringBuffer(String.valueOf(Strings.slotPrefix)).append(" ").append(Strings.slotNames[i]).toString(), 4, i, this);
                            }
                            else {
                                menuItem = new MenuItem(new StringBuffer(String.valueOf(Strings.slotPrefix)).append(" ").append((i << 1) + 1).toString(), 4, i, this);
                            }
                            list.add(menuItem);
                        }
                    }
                    PirateWarCanvas.popupMenu.show(list, 2, Strings.subMenuLabel);
                    return;
                }
                return;
            }
            case 4: {
                if (this.selected != null) {
                    // Builds a Path that carries the item's code, index and source. usesSlot is
                    // set only for type 2 items. The Path is then handed to Player for slot n2.
                    final Path skillSlot = new Path(this.selected.itemCode, (short)(-1));
                    skillSlot.itemIndex = this.selected.itemIndex;
                    skillSlot.sourceId = this.selected.sourceId;
                    skillSlot.usesSlot = (this.selected.type == 2);
                    Player.boostCategory2Item(n2, skillSlot, null);
                    // Assigning to a slot also sets BattleHud.idleTimer to 100.
                    BattleHud.idleTimer = 100;
                    break;
                }
                break;
            }
        }
    }
    
    public final void render(final Graphics2 graphics2) {
        PirateWarCanvas.centerCanvasView(graphics2);
        GameHud.drawBorderedPanel(graphics2, this.contentX, this.contentY, this.contentWidth, this.contentHeight - ItemListPanel.padding, (byte)0, 4);
        // From here on, drawing is clipped to the content area and offset by the scroll position,
        // so each y is a row position inside the list.
        this.drawHeader(graphics2);
        final int n = ItemListPanel.padding;
        GameHud.drawShadowText(graphics2, Strings.sideLabel, n, 0 + this.itemHeight / 2 - 2, 0);
        // n3 is the y of the next row to draw, starting under the header row.
        int n3 = 0 + this.itemHeight;
        if (this.selectedIndex >= 0 && this.selectedIndex < Player.shopList.size() && Page.isModeFlagSet((byte)1)) {
            // The focus frame is four 1-pixel lines around the row. For example, with itemHeight
            // 32, sectionBreak 3 and selectedIndex 4, the top is at 32 + 32 + 128 = 192, which is
            // row 6: header, three items, the count line, item 3, then item 4.
            int n4 = this.itemHeight;
            // rows below the section break are shifted by the count line
            if (this.selectedIndex >= ItemListPanel.sectionBreak) {
                n4 += this.itemHeight;
            }
            graphics2.setColor(-330796);
            graphics2.fillRect(this.padding / 2, n4 + this.selectedIndex * this.itemHeight, 1, this.itemHeight);
            graphics2.fillRect(this.contentWidth - this.padding / 2 - 1, n4 + this.selectedIndex * this.itemHeight, 1, this.itemHeight);
            graphics2.fillRect(this.padding / 2 + 1, n4 + this.selectedIndex * this.itemHeight - 1, this.contentWidth - this.padding - 1, 1);
            graphics2.fillRect(this.padding / 2 + 1, n4 + this.selectedIndex * this.itemHeight + this.itemHeight, this.contentWidth - this.padding - 1, 1);
        }
        // Only rows from two above the scroll position to one past the visible height are drawn.
        // The two-row margin covers the header and count-line offsets. Skipped rows still advance
        // n3, so later rows keep their y.
        final int n5 = this.scroller.target / this.itemHeight - 2;
        final int n6 = this.contentHeight / this.itemHeight + 1 + n5;
        // With no first section the count line goes before the first row, matching the row that
        // hit testing and the focus frame count.
        if (ItemListPanel.sectionBreak == 0) {
            GameHud.drawShadowText(graphics2, new StringBuffer(String.valueOf(Strings.countLabel)).append(": ").append(ItemListPanel.countable).append("/").append(Player.tier).toString(), n, n3 + this.itemHeight / 2 - 6, 0);
            n3 += this.itemHeight;
        }
        for (int i = 0; i < Player.shopList.size(); ++i) {
            if (i >= n5 && i <= n6) {
                final Item item;
                String str = (item = (Item) Player.shopList.get(i)).displayName;
                // A quantity of -1 marks an empty entry. It gets a placeholder frame and label
                // instead of the item icon.
                if (item.quantity == -1) {
                    GameHud.sprite3.drawFrame(3, n + this.itemHeight / 2, n3 + this.itemHeight / 2, 0, 3, graphics2);
                    str = Strings.emptyLabel;
                }
                else {
                    item.drawIcon(graphics2, n + this.itemHeight / 2, n3 + this.itemHeight / 2);
                }
                if (item.quantity == Item.maxStackSize) {
                    str = new StringBuffer(String.valueOf(item.displayName)).append(Strings.stackSuffix).toString();
                }
                if (item.quantity < 0) {
                    TextStyle.dimFont.drawString(graphics2, str, n + this.itemHeight + ItemListPanel.padding, n3 + ItemListPanel.padding / 2 + 1, 0);
                }
                else if (this.selectedIndex == i && Page.isModeFlagSet((byte)1) && this.hint.visible) {
                    graphics2.setClip(n + this.itemHeight + ItemListPanel.padding, n3, this.hint.width - 1, this.itemHeight);
                    TextStyle.nameFont.drawString(graphics2, str, n + this.itemHeight + ItemListPanel.padding - this.hint.offset, n3 + ItemListPanel.padding / 2 + 1, 0);
                    this.drawHeader(graphics2);
                }
                else {
                    TextStyle.nameFont.drawString(graphics2, str, n + this.itemHeight + ItemListPanel.padding, n3 + ItemListPanel.padding / 2 + 1, 0);
                }
                if (item.quantity == -1) {
                    TextStyle.noteFont.drawString(graphics2, Strings.noneText, n + this.itemHeight + ItemListPanel.padding, n3 + ItemListPanel.padding / 2 + PirateWarCanvas.lineHeight + 1, 0);
                }
                else {
                    // The second line of a row takes the first case that matches. An empty entry
                    // shows the "none" text. slot 1 shows a kind label by type. Types 3 and 2 show
                    // level and type name. A full stack shows the max label. Low resolution shows
                    // the level and weight3 as text. Otherwise the level shows with a bar of
                    // weight3 out of 100.
                    if (item.slot == 1) {
                        String kindLabelOther = null;
                        if (item.type == 1) {
                            kindLabelOther = Strings.kindLabelOne;
                        }
                        else if (item.type == 3) {
                            kindLabelOther = Strings.kindLabelThree;
                        }
                        else {
                            kindLabelOther = Strings.kindLabelOther;
                        }
                        TextStyle.detailFont.drawString(graphics2, kindLabelOther, n + this.itemHeight + ItemListPanel.padding, n3 + ItemListPanel.padding / 2 + PirateWarCanvas.lineHeight + 1, 0);
                    }
                    else if (item.type == 3 || item.type == 2) {
                        TextStyle.detailFont.drawString(graphics2, new StringBuffer(String.valueOf(Strings.levelLabel)).append(": ").append(item.quantity).append(" ").append(item.getTypeName()).toString(), n + this.itemHeight + ItemListPanel.padding, n3 + ItemListPanel.padding / 2 + PirateWarCanvas.lineHeight + 1, 0);
                    }
                    else if (item.quantity == Item.maxStackSize) {
                        TextStyle.detailFont.drawString(graphics2, Strings.maxLabel, n + this.itemHeight + ItemListPanel.padding, n3 + ItemListPanel.padding / 2 + PirateWarCanvas.lineHeight + 1, 0);
                    }
                    else if (PirateWarCanvas.lowResolution) {
                        TextStyle.detailFont.drawString(graphics2, new StringBuffer(String.valueOf(Strings.levelLabel)).append(": ").append(item.quantity).append("+").append(ItemEntry.formatValue(item.weight3, (byte)1)).toString(), n + this.itemHeight + ItemListPanel.padding, n3 + ItemListPanel.padding / 2 + PirateWarCanvas.lineHeight + 1, 0);
                    }
                    else {
                        TextStyle.detailFont.drawString(graphics2, new StringBuffer(String.valueOf(Strings.levelLabel)).append(": ").append(item.quantity).toString(), n + this.itemHeight + ItemListPanel.padding, n3 + ItemListPanel.padding / 2 + PirateWarCanvas.lineHeight + 1, 0);
                        BattleHud.drawValueBar(graphics2, (byte)3, item.weight3, 100, n + (this.itemHeight << 1), n3 + ItemListPanel.padding / 2 + PirateWarCanvas.lineHeight + 1, 0, ItemListPanel.padding << 1, this.contentWidth / 2, 1, false, 0, false);
                    }
                    if (item.cooldown > 0) {
                        // height of the cooldown overlay, at most 22 pixels
                        int n7 = item.cooldown / 5;
                        if (n7 < 20) {
                            ++n7;
                        }
                        else if (n7 == 20) {
                            n7 += 2;
                        }
                        else {
                            n7 = 22;
                        }
                        graphics2.drawRegion(GameHud.hudImage40, 0, 22 - n7, 22, n7, 0, n + this.itemHeight / 2, n3 + this.itemHeight / 2 + 11, 33);
                    }
                }
            }
            n3 += this.itemHeight;
            // The count line follows the last row of the first section and pushes every later row
            // down by one row.
            if (i == ItemListPanel.sectionBreak - 1) {
                GameHud.drawShadowText(graphics2, new StringBuffer(String.valueOf(Strings.countLabel)).append(": ").append(ItemListPanel.countable).append("/").append(Player.tier).toString(), n, n3 + this.itemHeight / 2 - 6, 0);
                n3 += this.itemHeight;
            }
        }
        // Resets the list clip and translation, so the scroll indicator, info popup and option
        // buttons are drawn in screen coordinates.
        PirateWarCanvas.centerCanvasView(graphics2);
        if (Page.isModeFlagSet((byte)1)) {
            if (this.scroller.maxPosition > 0) {
                this.headerBar.draw(graphics2);
            }
            if (this.visible && this.selected != null) {
                boolean b = false;
                // Types 1 and 4, the same types counted in the first section, are drawn with the
                // info popup's flag set.
                if (this.selected.type == 1 || this.selected.type == 4) {
                    b = true;
                }
                this.drawItemInfo(graphics2, this.selected, null, (byte)0, this.popupX, this.popupY, b);
            }
            if (this.options != null && PirateWarCanvas.isIdle()) {
                for (int j = 0; j < this.options.size(); ++j) {
                    final MenuItem menuItem = (MenuItem) this.options.get(j);
                    menuItem.render(graphics2, menuItem.anchorX, menuItem.anchorY);
                }
            }
            super.render(graphics2);
        }
    }
    
    /**
     * Resets the view, clips to the inside of the panel border and translates to the content
     * origin, shifted up by the scroll position. render calls it again after drawing any clipped
     * marquee text.
     */
    private void drawHeader(final Graphics2 graphics2) {
        PirateWarCanvas.centerCanvasView(graphics2);
        graphics2.setClip(this.contentX + 2, this.contentY + 1, this.contentWidth - 4, this.contentHeight - 1 - ItemListPanel.padding - 1);
        graphics2.translate(this.contentX, this.contentY);
        graphics2.translate(0, -this.scroller.target);
    }
    
    /**
     * While the list scrolls or the scroller is active, the info popup is hidden. It fades in
     * again through tickFade only once scrolling stops on a selection. The name marquee advances
     * every tick.
     */
    public final void tick() {
        final int target = this.scroller.target;
        this.scroller.animate();
        this.headerBar.setProgress(this.scroller.target, this.scroller.maxPosition);
        if (this.scroller.target != target || this.scroller.active) {
            this.visible = false;
        }
        else if (this.selected != null) {
            super.tickFade();
        }
        this.hint.advance();
    }
    
    public final void useSideItem() {
        boolean b = false;
        // Slot 1 moves the selection up and slot 3 moves it down. Each key is released here, so
        // one press moves by one row.
        if (PirateWarCanvas.isSkillSlotHeld(1)) {
            --this.selectedIndex;
            PirateWarCanvas.releaseSkillSlot(1);
            b = true;
        }
        else if (PirateWarCanvas.isSkillSlotHeld(3)) {
            ++this.selectedIndex;
            PirateWarCanvas.releaseSkillSlot(3);
            b = true;
        }
        // Slots 0 and 2 change the page mode flag instead of the selection.
        if (PirateWarCanvas.isSkillSlotHeld(0) || PirateWarCanvas.isSkillSlotHeld(2)) {
            Page.setModeFlag((byte)0);
            PirateWarCanvas.releaseSkillSlot(0);
            PirateWarCanvas.releaseSkillSlot(2);
        }
        if (b) {
            // The new index is wrapped against the last list index. A negative result clears the
            // selection.
            this.selectedIndex = GameHud.wrapIndex(this.selectedIndex, Player.shopList.size() - 1, false);
            if (this.selectedIndex >= 0) {
                if (PirateWarCanvas.isTouchControlEnabled()) {
                    // In touch mode the scroller moves so the selected row sits near the vertical
                    // middle. Row i ends at (i + 2) * itemHeight, plus one row past the count
                    // line. For example, i = 5, itemHeight 32 and contentHeight 160 give 224 - 80
                    // = 192, and 224 when sectionBreak is 3.
                    int n = (this.selectedIndex + 2) * this.itemHeight - this.contentHeight / 2;
                    if (this.selectedIndex >= ItemListPanel.sectionBreak) {
                        n += this.itemHeight;
                    }
                    this.scroller.setPosition(n);
                }
                this.selectCurrent();
                this.visible = false;
            }
            else {
                this.selected = null;
            }
        }
        super.useSideItem();
        super.handleKeys();
    }
    
    public final void updateSideButtons() {
        // Scrolling continues every update, with or without a tap.
        this.scroller.stepX();
        if (PirateWarCanvas.touchTapped && Player.shopList.size() > 0 && PirateWarCanvas.isPointIn(this.contentX, this.contentY, this.contentWidth, this.contentHeight)) {
            int n;
            // row 0 is the header and the row after the section break is the count line
            if ((n = (PirateWarCanvas.pointerY - this.contentY + this.scroller.target) / this.itemHeight) != 0 && n != ItemListPanel.sectionBreak + 1) {
                if (n > ItemListPanel.sectionBreak) {
                    --n;
                }
                --n;
                if (n != this.selectedIndex && n >= 0 && n < Player.shopList.size()) {
                    this.selectedIndex = n;
                    this.selectCurrent();
                }
            }
            // The tap is used up here even when it lands on a header, count line or out-of-range
            // row.
            PirateWarCanvas.touchTapped = false;
        }
        if (this.options != null) {
            for (int i = 0; i < this.options.size(); ++i) {
                ((MenuItem) this.options.get(i)).update();
            }
        }
        super.updateSideButtons();
    }
    
    /**
     * Selecting an empty entry clears selected but leaves the previous options in place. A
     * different item rebuilds the options from its updateHeight list and restarts the name
     * marquee. Reselecting the same item changes nothing.
     */
    private void selectCurrent() {
        if (this.selectedIndex >= 0 && this.selectedIndex < Player.shopList.size()) {
            final Item item;
            if ((item = (Item) Player.shopList.get(this.selectedIndex)).quantity == -1) {
                this.selected = null;
                return;
            }
            if (this.selected == null || this.selected != item) {
                if ((this.selected = item) != null) {
                    this.setOptions(this.selected.updateHeight());
                }
                this.hint.setText(item.displayName, TextStyle.hintFont);
            }
        }
    }
    
    public final void onClose() {
        // An empty entry is not placed; a null selection goes on to the checks below.
        if (this.selected != null && this.selected.quantity == -1) {
            return;
        }
        if (this.selected != null) {
            // Rebuilds the description text at the item's own width before the info popup is
            // placed.
            this.selected.buildDescription(this.selected.descriptionWidth);
        }
        // The popup is placed beside the panel, level with the selected row. The row's y comes
        // from (selectedIndex + 1) rows, minus the scroll position, plus 1, plus twice the
        // padding.
        this.placeAt(this.selected, this.contentX + this.panelWidth, this.contentY + (this.selectedIndex + 1) * this.itemHeight - this.scroller.target + 1 + (ItemListPanel.padding << 1));
    }
    
    /**
     * Clears both key buttons and empties the current list first. A null argument therefore
     * removes every option. With pointer events, the given list becomes the on-screen buttons,
     * each placed by index, and the first two are also kept as firstSlot and secondSlot. Without
     * them, options stays empty and the first two entries become firstButton and secondButton.
     */
    private void setOptions(final ObjectList options) {
        this.secondButton = null;
        this.firstButton = null;
        this.options.clear();
        if (options == null) {
            return;
        }
        if (PirateWarCanvas.hasPointerEvents) {
            this.options = options;
            for (int i = 0; i < this.options.size(); ++i) {
                final MenuItem menuItem;
                final MenuItem placeWidget = GameHud.placeWidget(menuItem = (MenuItem) this.options.get(i), i);
                if (i == 0) {
                    this.firstSlot = placeWidget;
                }
                if (i == 1) {
                    this.secondSlot = placeWidget;
                }
            }
        }
        else {
            for (int j = 0; j < options.size(); ++j) {
                final MenuItem menuItem2 = (MenuItem)options.get(j);
                if (j == 0) {
                    this.firstButton = menuItem2;
                }
                if (j == 1) {
                    this.secondButton = menuItem2;
                }
            }
        }
    }
    
    /**
     * Resets the shared statics. Without this, the submenu item and section counters would carry
     * over to the next panel until it refreshes.
     */
    public static void clears() {
        ItemListPanel.subMenu = null;
        ItemListPanel.sectionBreak = 0;
        ItemListPanel.countable = 0;
    }
    
    static {
        Static.regClass(23);
        cinitclone();
    }
    
    public static void cinitclone() {
        ItemListPanel.sectionBreak = 0;
    }
    
    /**
     * The item whose actions and info popup are shown. It is null when nothing is chosen or an
     * empty entry is chosen.
     */
    private Item selected;
    /**
     * In pointer mode this is the list the buttons are drawn from. In key mode it stays empty.
     */
    private ObjectList options = new ObjectList();
    public static MenuItem subMenu;
    /**
     * The count prompt opened by action 0. Action 1 reads the typed amount from it.
     */
    private ChoiceDialog dialog;
    /**
     * Its target is the vertical scroll offset used by drawing, hit testing and popup placement.
     */
    private Scroller scroller;
    private Hint hint = new Hint(0);
    /**
     * Despite its name, this bar shows the scroll position beside the list.
     */
    private ProgressBar headerBar = new ProgressBar();
    /**
     * Number of type 1, 2 and 4 items from the last refresh. The count line goes after that many
     * rows.
     */
    private static int sectionBreak;
    /**
     * Number of other items with a non-negative quantity and slot 0. It is shown as the numerator
     * over Player.tier.
     */
    public static int countable;
}
