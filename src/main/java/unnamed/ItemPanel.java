/*
 * A menu panel with two views chosen by hoverTicks. View 0 lists the hero's units, each with a
 * count bonus summed from sprite extras and the reserve list. View 1 lists Player.equips with
 * labels, ids, quantities and options. refresh() must run before view 1 is drawn or ticked, since
 * only refresh builds gridPanel. Switching views slides the content sideways: scrollOffset6 moves
 * toward targetScroll at a rising speed. Choosing an equip sends a slot request, either directly
 * when exactly one slot exists or through a dialog of "+n" choices whose action 2 carries the
 * amount.
 */
package unnamed;

public final class ItemPanel extends MenuPanel {
    private MenuItem titleButton;
    private Scroller listPanel;
    private Scroller gridPanel;
    /**
     * Remembered list scroll position. It is copied into the new listPanel in refresh, so
     * rebuilding the scroller keeps the list where the user left it.
     */
    private int scrollPos;
    private ProgressBar listScroll;
    private ProgressBar gridScroll;
    /**
     * Horizontal slide destination. It is contentWidth while moving into the grid view and 0 while
     * moving back.
     */
    private int targetScroll;
    /**
     * Current horizontal slide offset, applied as a negative origin shift in render.
     */
    private int scrollOffset6;
    /**
     * Pixels added to the slide per tick. It is reset to 20 on each view switch and grows by 10 on
     * each tick that moves the slide.
     */
    private int scrollSpeed;
    /**
     * Height of one grid row, four text lines, set in refresh.
     */
    private int rowHeight13;
    /**
     * Set to 5 by a tap on a row and counted down in tick; while it is positive, the selected
     * row's sprite shows frame 1.
     */
    private int flashTimer;
    /**
     * Preset amounts offered in the quantity dialog, capped at Player.maxSlots when the dialog is
     * built.
     */
    private int[] quantities;
    /**
     * Gates the equip row loop in render. setItems clears it while swapping the array, and
     * clears() leaves it false so no rows are drawn.
     */
    private static boolean loaded;

    static {
        Static.regClass(85);
        cinitclone();
    }

    public static void cinitclone() {
        ItemPanel.loaded = true;
    }

    public ItemPanel(final String label) {
        this.scrollPos = 0;
        this.listScroll = new ProgressBar();
        this.gridScroll = new ProgressBar();
        this.scrollSpeed = 20;
        this.quantities = new int[] { 1, 2, 10 };
        this.label = label;
        this.setupTitle();
        this.listPanel = new Scroller();
        super.kind = 2;
    }

    public final void refresh() {
        // Maximum list scroll is total row height minus the visible height plus two paddings. For
        // example, 10 units * 16 - 100 + 8 = 68; when rows fit, the value is negative and the
        // scroll bar is not drawn.
        int contentHeight = BattleScreen.hero.units.size() * PirateWarCanvas.lineHeight - super.contentHeight + (super.padding << 1);
        this.listPanel = new Scroller(super.contentX, super.contentY, super.contentWidth, super.contentHeight, 0, 0, contentHeight, true);
        this.listScroll.setBounds(super.contentX + super.contentWidth + super.padding, super.contentY + super.padding / 2, super.contentHeight - (super.padding << 1), -7967666);
        // Both target and position are restored, so the list does not animate from the top.
        this.listPanel.target = this.scrollPos;
        this.listPanel.position = this.scrollPos;
        this.rowHeight13 = PirateWarCanvas.lineHeight << 2;
        // The grid adds 1.5 lines to its scroll range for the slot-count header drawn above the
        // first row.
        contentHeight = Player.equips.length * this.rowHeight13 - super.contentHeight + (super.padding << 1) + PirateWarCanvas.lineHeight * 3 / 2;
        this.gridPanel = new Scroller(super.contentX, super.contentY, super.contentWidth, super.contentHeight, 0, 0, contentHeight, true);
        this.gridScroll.setBounds(super.contentX + super.contentWidth + super.padding, super.contentY + super.padding / 2, super.contentHeight - (super.padding << 1), -7967666);
    }

    @Override
    public final void handleAction(final int n, final int n2) {
        switch (n) {
            case 0: {
                // An out-of-range selection does nothing, so Strings.gq and equips are never
                // indexed past their ends.
                if (super.selectedIndex < 0 || super.selectedIndex >= Player.equips.length) {
                    return;
                }
                if (Player.maxSlots > 1) {
                    final com.dorverio.onepiece.ObjectList list = new com.dorverio.onepiece.ObjectList();
                    // One "+n" item is built per preset, capped at maxSlots, and the loop stops
                    // after the first preset that reaches maxSlots. With maxSlots 5 the items are
                    // +1, +2, +5; with maxSlots 2 they are +1, +2.
                    for (int i = 0; i < this.quantities.length; ++i) {
                        int n3 = this.quantities[i];
                        if (n3 > Player.maxSlots) {
                            n3 = Player.maxSlots;
                        }
                        final MenuItem e = new MenuItem("+" + n3, 2, n3, this);
                        if (PirateWarCanvas.hasPointerEvents) {
                            e.stacks = 3;
                        }
                        list.add(e);
                        if (this.quantities[i] >= Player.maxSlots) {
                            break;
                        }
                    }
                    PirateWarCanvas.showDialogWithTitle(String.valueOf(new StringBuffer(String.valueOf(Strings.dp)).append(Strings.gq[super.selectedIndex]).append("?")), list, true, Strings.cg);
                    return;
                }
                // Exactly one slot sends a request for 1 without a dialog; zero or fewer slots
                // shows the Strings.ch message.
                if (Player.maxSlots == 1) {
                    GamePacketSender.getInstance().sendSlotRequest((byte) super.selectedIndex, (short) 1);
                    return;
                }
                PirateWarCanvas.showSimpleDialog(Strings.ch);
                return;
            }
            case 1: {
                // The amount falls back to 1 when parsing throws or gives a negative number; 0 is
                // sent as is.
                int c = 1;
                try {
                    c = Integer.parseInt(((ChoiceDialog) null).inputField.getText());
                    if (c < 0) {
                        c = 1;
                    }
                }
                catch (Exception ex) {
                    c = 1;
                }
                GamePacketSender.getInstance().sendSlotRequest((byte) super.selectedIndex, (short)c);
                PirateWarCanvas.clearScreens();
                return;
            }
            case 2: {
                // n2 is the amount stored in the "+n" MenuItem built for the dialog.
                GamePacketSender.getInstance().sendSlotRequest((byte) super.selectedIndex, (short)n2);
                PirateWarCanvas.clearScreens();
            }
        }
    }

    /**
     * Rebuilds the bottom-centre button whose action 0 leads to the slot request in handleAction.
     * It takes focus only in the grid view under touch control; view 0 clears the focus.
     */
    private void setupTitle() {
        this.titleButton = new MenuItem(Strings.E, 0, this);
        this.titleButton.setAnchorLabel(com.dorverio.onepiece.Screen.halfWidth, com.dorverio.onepiece.Screen.scaledHeight - MenuItem.defaultHeight / 2, null, this.titleButton.label);
        if (super.hoverTicks == 1) {
            if (PirateWarCanvas.isTouchControlEnabled()) {
                super.focusItem = this.titleButton;
                super.mainItem = super.focusItem;
            }
        }
        else {
            super.focusItem = null;
            super.mainItem = null;
        }
    }

    @Override
    public final void render(final com.dorverio.onepiece.Graphics2 graphics) {
        graphics.setDrawColor(-2573687);
        int n = 0;
        // With mode flag 1 set, a rounded box marks the active tab: left of centre for the grid
        // view, at centre for view 0. n picks the matching sprite13 frame (2, 1, or 0 when the
        // flag is clear).
        if (Page.isModeFlagSet((byte) 1)) {
            if (super.hoverTicks == 1) {
                graphics.fillRoundedBox(ContactPanel.originX + 22 + (ContactPanel.panelWidth - 22) / 2 - ContactPanel.panelWidth / 4 * 3 / 2, ContactPanel.originY + 7, ContactPanel.panelWidth / 4 * 3 / 2, 16, 4, 4);
                n = 2;
                GameHud.drawOutlinedText(graphics, Strings.cg, ContactPanel.originX + 22 + (ContactPanel.panelWidth - 22) / 2 + 15, ContactPanel.originY + 9, 0, 6, 5);
                com.dorverio.onepiece.TextStyle.TextStyleC.draw(graphics, Strings.F, ContactPanel.originX + 22 + (ContactPanel.panelWidth - 22) / 2 - 15, ContactPanel.originY + 9, 1);
            }
            else if (super.hoverTicks == 0) {
                graphics.fillRoundedBox(ContactPanel.originX + 22 + (ContactPanel.panelWidth - 22) / 2, ContactPanel.originY + 7, ContactPanel.panelWidth / 4 * 3 / 2, 16, 4, 4);
                n = 1;
                com.dorverio.onepiece.TextStyle.TextStyleC.draw(graphics, Strings.cg, ContactPanel.originX + 22 + (ContactPanel.panelWidth - 22) / 2 + 15, ContactPanel.originY + 9, 0);
                GameHud.drawOutlinedText(graphics, Strings.F, ContactPanel.originX + 22 + (ContactPanel.panelWidth - 22) / 2 - 15, ContactPanel.originY + 9, 1, 6, 5);
            }
        }
        else {
            com.dorverio.onepiece.TextStyle.TextStyleC.draw(graphics, Strings.cg, ContactPanel.originX + 22 + (ContactPanel.panelWidth - 22) / 2 + 15, ContactPanel.originY + 9, 0);
            com.dorverio.onepiece.TextStyle.TextStyleC.draw(graphics, Strings.F, ContactPanel.originX + 22 + (ContactPanel.panelWidth - 22) / 2 - 15, ContactPanel.originY + 9, 1);
        }
        GameHud.sprite13.drawFrame(n, ContactPanel.originX + 22 + (ContactPanel.panelWidth - 22) / 2, ContactPanel.originY + 9 + 6, 0, 3, graphics);
        // The slot indicator blinks while slots remain: it shows for 8 of every 10 frames.
        if (Player.maxSlots > 0 && PirateWarCanvas.frameCounter % 10 < 8) {
            graphics.drawImage(ContactPanel.highlightFrame, ContactPanel.originX + 22 + (ContactPanel.panelWidth - 22) / 2 + 9, ContactPanel.originY + 9, 3);
        }
        PirateWarCanvas.centerCanvasView(graphics);
        GameHud.drawBorderedPanel(graphics, super.contentX, super.contentY, super.contentWidth, super.contentHeight - super.padding, (byte) 0, 4);
        graphics.setClipRect(super.contentX - 1, super.contentY + 1, super.contentWidth + 2, super.contentHeight - 1 - super.padding - 1);
        // From here on, coordinates are relative to the content box's top-left corner.
        graphics.shiftOrigin(super.contentX, super.contentY);
        if (super.hoverTicks == 1) {
            // Grid content is laid out starting at x = contentWidth. With scrollOffset6 equal to
            // contentWidth it sits in the box, and while the offset grows from 0 it slides in from
            // the right.
            graphics.shiftOrigin(-this.scrollOffset6, -this.gridPanel.target);
            final com.dorverio.onepiece.Graphics2 graphics2 = graphics;
            final ItemPanel itemPanel = this;
            if (PirateWarCanvas.isTouchControlEnabled()) {
                // frame around the selected entry
                final int frameTop = itemPanel.padding / 2 + PirateWarCanvas.lineHeight * 3 / 2;
                final int frameLeft = itemPanel.contentWidth;
                graphics2.setDrawColor(-330796);
                graphics2.fillRect(frameLeft + itemPanel.padding / 2, frameTop + itemPanel.selectedIndex * itemPanel.rowHeight13, 1, itemPanel.rowHeight13);
                graphics2.fillRect(frameLeft + itemPanel.contentWidth - itemPanel.padding / 2 - 1, frameTop + itemPanel.selectedIndex * itemPanel.rowHeight13, 1, itemPanel.rowHeight13);
                graphics2.fillRect(frameLeft + itemPanel.padding / 2 + 1, frameTop + itemPanel.selectedIndex * itemPanel.rowHeight13 - 1, itemPanel.contentWidth - itemPanel.padding - 1, 1);
                graphics2.fillRect(frameLeft + itemPanel.padding / 2 + 1, frameTop + itemPanel.selectedIndex * itemPanel.rowHeight13 + itemPanel.rowHeight13, itemPanel.contentWidth - itemPanel.padding - 1, 1);
            }
            final int n2 = itemPanel.padding;
            final int contentWidth = itemPanel.contentWidth;
            com.dorverio.onepiece.TextStyle.TextStyleD.draw(graphics2, String.valueOf(new StringBuffer(String.valueOf(Strings.J)).append(": ").append(Player.maxSlots)), contentWidth + itemPanel.padding, n2, 0);
            // The header line takes 1.5 lines, so the first equip row starts there.
            int n3 = n2 + (PirateWarCanvas.lineHeight + PirateWarCanvas.lineHeight / 2);
            if (ItemPanel.loaded) {
                for (int i = 0; i < Player.equips.length; ++i) {
                    final ItemRecord itemRecord = Player.equips[i];
                    com.dorverio.onepiece.TextStyle.TextStyleF.draw(graphics2, String.valueOf(new StringBuffer(String.valueOf(itemRecord.label)).append(": ").append(itemRecord.itemId)), contentWidth + itemPanel.padding, n3, 0);
                    if (itemRecord.quantity > 0) {
                        // The quantity suffix is placed after the measured width of the label, the
                        // id and a space.
                        final int measure = com.dorverio.onepiece.TextStyle.TextStyleF.measure(String.valueOf(new StringBuffer(String.valueOf(itemRecord.label)).append(": ").append(itemRecord.itemId).append(" ")));
                        com.dorverio.onepiece.TextStyle.TextStyleB.draw(graphics2, String.valueOf(new StringBuffer("+").append(itemRecord.quantity)), contentWidth + itemPanel.padding + measure, n3, 0);
                    }
                    for (int j = 0; j < itemRecord.options.length; ++j) {
                        final String subItems = ItemEntry.getSubItems(itemRecord.options[j]);
                        // Options are indented by two paddings and stacked lineHeight - 2 apart,
                        // starting one step below the label.
                        com.dorverio.onepiece.TextStyle.TextStyleP.draw(graphics2, subItems, contentWidth + (itemPanel.padding << 1), n3 + (PirateWarCanvas.lineHeight - 2) * (j + 1), 0);
                    }
                    if (!PirateWarCanvas.lowResolution) {
                        // sprite12 frame: 2 when no slots remain, 1 while the selected row is
                        // flashing, otherwise 0.
                        int n4 = 0;
                        if (Player.maxSlots <= 0) {
                            n4 = 2;
                        }
                        else if (itemPanel.flashTimer > 0 && i == itemPanel.selectedIndex) {
                            n4 = 1;
                        }
                        GameHud.sprite12.drawFrame(n4, contentWidth + itemPanel.contentWidth - GameHud.sprite12.frameWidth / 2 - (PirateWarCanvas.lineHeight * 3 - GameHud.sprite12.frameHeight / 2) / 2, n3 + PirateWarCanvas.lineHeight * 3 / 2 - itemPanel.padding / 2, 0, 3, graphics2);
                    }
                    n3 += itemPanel.rowHeight13;
                }
            }
            // The base panel and the grid scroll bar are drawn only in mode flag 1; the bar
            // appears only when there is something to scroll.
            if (Page.isModeFlagSet((byte) 1)) {
                super.render(graphics2);
                if (itemPanel.gridPanel.maxPosition > 0) {
                    itemPanel.gridScroll.draw(graphics2);
                }
            }
        }
        else if (super.hoverTicks == 0) {
            // The list is laid out from x = padding, so a positive scrollOffset6 moves it off to
            // the left.
            graphics.shiftOrigin(-this.scrollOffset6, -this.listPanel.target);
            this.paintList(graphics);
        }
    }

    private void paintList(final com.dorverio.onepiece.Graphics2 graphics) {
        // Each unit gets one line, padding + i * lineHeight from the top.
        for (int i = 0; i < BattleScreen.hero.units.size(); ++i) {
            final Unit unit = (Unit) BattleScreen.hero.units.get(i);
            final String describeType = ItemEntry.describeType(unit);
            com.dorverio.onepiece.TextStyle.TextRenderer.draw(graphics, describeType, super.padding, super.padding + i * PirateWarCanvas.lineHeight, 0);
            if (BattleScreen.hero.spriteList.size() > 0) {
                final byte type = unit.type;
                final int n = super.padding + i * PirateWarCanvas.lineHeight;
                final byte b = type;
                final String s = describeType;
                final com.dorverio.onepiece.Graphics2 graphics2 = graphics;
                final ItemPanel itemPanel = this;
                // The bonus sums the count of the first unit of the same type in each sprite's
                // extras, plus the first match in reserveList. For example, extras of 3 and 2 and
                // a reserve of -1 give 4.
                int index = 0;
                for (int j = 0; j < BattleScreen.hero.spriteList.size(); ++j) {
                    final SpriteEntity spriteEntity = (SpriteEntity) BattleScreen.hero.spriteList.get(j);
                    if (spriteEntity.extras.size() > 0) {
                        for (int k = 0; k < spriteEntity.extras.size(); ++k) {
                            final Unit unit2 = (Unit) spriteEntity.extras.get(k);
                            if (unit2.type == b) {
                                index += unit2.count;
                                break;
                            }
                        }
                    }
                }
                for (int l = 0; l < BattleScreen.hero.reserveList.size(); ++l) {
                    final Unit unit3 = (Unit) BattleScreen.hero.reserveList.get(l);
                    if (unit3.type == b) {
                        index += unit3.count;
                        break;
                    }
                }
                if (index != 0) {
                    final int measure = com.dorverio.onepiece.TextStyle.TextRenderer.measure(s);
                    final String string = new StringBuffer().append(ItemEntry.formatValue(index, ItemEntry.unitTypes[b].valueFormat)).toString();
                    // A positive total is drawn with a "+" in TextStyleP; a negative one is drawn
                    // in TextStyleN with only the formatter's output; zero draws nothing.
                    if (index > 0) {
                        final String valueOf = String.valueOf(new StringBuffer("+").append(ItemEntry.formatValue(index, ItemEntry.unitTypes[b].valueFormat)));
                        com.dorverio.onepiece.TextStyle.TextStyleP.draw(graphics2, valueOf, measure + (itemPanel.padding << 1), n, 0);
                    }
                    else {
                        com.dorverio.onepiece.TextStyle.TextStyleN.draw(graphics2, string, measure + (itemPanel.padding << 1), n, 0);
                    }
                }
            }
        }
        if (Page.isModeFlagSet((byte) 1)) {
            super.render(graphics);
            if (this.listPanel.maxPosition > 0) {
                this.listScroll.draw(graphics);
            }
        }
    }

    @Override
    public final void tick() {
        // Only the visible view's scroller animates and updates its bar.
        if (super.hoverTicks == 0) {
            this.listPanel.animate();
            this.listScroll.setProgress(this.listPanel.target, this.listPanel.maxPosition);
        }
        else if (super.hoverTicks == 1) {
            this.gridPanel.animate();
            this.gridScroll.setProgress(this.gridPanel.target, this.gridPanel.maxPosition);
        }
        if (this.flashTimer > 0) {
            --this.flashTimer;
        }
        // Slide toward the grid: with contentWidth 200 the offset runs 20, 50, 90, 140, 200 over
        // five ticks, and the last step is clamped so it never overshoots.
        if (this.scrollOffset6 < this.targetScroll && super.hoverTicks == 1) {
            this.scrollOffset6 += this.scrollSpeed;
            this.scrollSpeed += 10;
            if (this.scrollOffset6 > this.targetScroll) {
                this.scrollOffset6 = this.targetScroll;
            }
        }
        // The mirror slide back to view 0 also clamps, at targetScroll.
        if (this.scrollOffset6 > this.targetScroll && super.hoverTicks == 0) {
            this.scrollOffset6 -= this.scrollSpeed;
            this.scrollSpeed += 10;
            if (this.scrollOffset6 < this.targetScroll) {
                this.scrollOffset6 = this.targetScroll;
            }
        }
    }

    @Override
    public final void useSideItem() {
        // In view 0, slots 1 and 3 scroll the list by one base row and remember the position; slot
        // 0 sets mode flag 0; slot 2 switches to the grid and starts the slide from 0.
        if (super.hoverTicks == 0) {
            if (PirateWarCanvas.isSkillSlotHeld(1)) {
                PirateWarCanvas.releaseSkillSlot(1);
                this.listPanel.setPosition(this.listPanel.position - MenuPanel.rowHeightBase);
                this.scrollPos = this.listPanel.position;
            }
            else if (PirateWarCanvas.isSkillSlotHeld(3)) {
                this.listPanel.setPosition(this.listPanel.position + MenuPanel.rowHeightBase);
                this.scrollPos = this.listPanel.position;
                PirateWarCanvas.releaseSkillSlot(3);
            }
            else if (PirateWarCanvas.isSkillSlotHeld(0)) {
                Page.setModeFlag((byte) 0);
                PirateWarCanvas.releaseSkillSlot(0);
            }
            else if (PirateWarCanvas.isSkillSlotHeld(2)) {
                PirateWarCanvas.releaseSkillSlot(2);
                super.hoverTicks = 1;
                this.targetScroll = super.contentWidth;
                this.scrollSpeed = 20;
                this.scrollOffset6 = 0;
                this.setupTitle();
            }
        }
        else if (super.hoverTicks == 1) {
            // In the grid view, slots 1 and 3 move the selection, and slot 0 returns to the list
            // with the slide starting at contentWidth.
            boolean scrolled = false;
            if (PirateWarCanvas.isSkillSlotHeld(1)) {
                PirateWarCanvas.releaseSkillSlot(1);
                --super.selectedIndex;
                scrolled = true;
            }
            else if (PirateWarCanvas.isSkillSlotHeld(3)) {
                PirateWarCanvas.releaseSkillSlot(3);
                ++super.selectedIndex;
                scrolled = true;
            }
            else if (PirateWarCanvas.isSkillSlotHeld(0)) {
                PirateWarCanvas.releaseSkillSlot(0);
                this.targetScroll = 0;
                this.scrollSpeed = 20;
                this.scrollOffset6 = super.contentWidth;
                super.hoverTicks = 0;
                this.setupTitle();
            }
            if (scrolled) {
                // The selection wraps within the equip indices; on touch control the grid
                // recentres on it, for example row 2 with 64-px rows and contentHeight 120 gives 3
                // * 64 - 60 = 132.
                super.selectedIndex = GameHud.wrapIndex(super.selectedIndex, Player.equips.length - 1, true);
                if (PirateWarCanvas.isTouchControlEnabled()) {
                    this.gridPanel.setPosition((super.selectedIndex + 1) * this.rowHeight13 - super.contentHeight / 2);
                }
            }
        }
        super.useSideItem();
        this.updateScroll();
    }

    @Override
    public final void updateSideButtons() {
        // A tap on the tab header toggles the view and consumes the tap; both directions restart
        // the slide at speed 20.
        if (PirateWarCanvas.isTappedIn(ContactPanel.originX + 22 + (ContactPanel.panelWidth - 22) / 2 - ContactPanel.panelWidth / 4 * 3 / 2 - 6, ContactPanel.originY + 7, ContactPanel.panelWidth / 4 * 3 - 20, 28)) {
            PirateWarCanvas.touchTapped = false;
            if (super.hoverTicks == 0) {
                super.hoverTicks = 1;
                this.targetScroll = super.contentWidth;
                this.scrollOffset6 = 0;
            }
            else if (super.hoverTicks == 1) {
                super.hoverTicks = 0;
                this.targetScroll = 0;
                this.scrollOffset6 = super.contentWidth;
            }
            this.scrollSpeed = 20;
            this.setupTitle();
        }
        if (super.hoverTicks == 0) {
            this.listPanel.stepX();
        }
        else if (super.hoverTicks == 1) {
            this.gridPanel.stepX();
            if (PirateWarCanvas.touchTapped && PirateWarCanvas.isPointIn(super.contentX, super.contentY, super.contentWidth, super.contentHeight)) {
                // The tap's y is converted to grid content coordinates: subtract the first row's
                // top, then add the scroll. For example, 150 - (40 + 4 + 24) + 0 = 82, and 82 / 64
                // gives row 1.
                final int dy = PirateWarCanvas.pointerY - (super.contentY + super.padding + PirateWarCanvas.lineHeight * 3 / 2) + this.gridPanel.target;
                final int n = dy / this.rowHeight13;
                // The dy >= 0 check is needed because integer division would turn small negative
                // header taps into row 0.
                if (dy >= 0 && n < Player.equips.length) {
                    super.selectedIndex = n;
                    this.flashTimer = 5;
                    if (Player.maxSlots > 0) {
                        this.titleButton.activate();
                    }
                }
                // The tap is consumed whether or not it hit a row.
                PirateWarCanvas.touchTapped = false;
            }
        }
        super.updateSideButtons();
    }

    @Override
    public final void onHide() {
        if (super.hoverTicks == 0) {
            super.hoverTicks = 1;
        }
        else {
            super.hoverTicks = 0;
        }
        this.targetScroll = super.contentWidth;
        this.scrollSpeed = 20;
        this.scrollOffset6 = 0;
        this.setupTitle();
    }

    public static void setItems(final ItemRecord[] equips) {
        // loaded stays false while equips is replaced, so render skips the rows during the swap.
        ItemPanel.loaded = false;
        Player.equips = equips;
        ItemPanel.loaded = true;
    }

    public static void clears() {
        // The grid shows no rows until setItems runs again.
        ItemPanel.loaded = false;
    }
}
