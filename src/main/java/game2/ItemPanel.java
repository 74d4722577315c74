/*
 * Shows a scrolling list of Card rows inside the BasePanel inner area, in one of five modes owned
 * by an ItemMenu. setItems supplies the list and rebuilds the scroller and buttons. Keys or taps
 * move selectedIndex, and selectCurrent stores the chosen Card and, in mode 3, picks action
 * buttons from its sizeTier. Button presses arrive in onMouseDown, which sends a sub-action with
 * the mode and item code. Each new selection clears visible; advanceTimer later sets it and
 * onTimeout places the detail popup, which update draws in hard mode.
 */
package game2;

import com.dorverio.onepiece4.Fonts;
import com.dorverio.onepiece4.GameConfig;
import com.dorverio.onepiece4.Graphics2;
import com.dorverio.onepiece4.ObjectList;

public final class ItemPanel extends BasePanel {
    /**
     * Null means the empty state: only a close button and the empty label are shown.
     */
    private ObjectList items;
    /**
     * Its target is the vertical scroll offset in pixels; the range passed is rows*itemHeight -
     * innerHeight + 3*margin.
     */
    private Motion scroll;
    private Card selectedItem;
    private ObjectList buttons;
    private Actor buyButton;
    private Actor sellButton;
    private Actor useButton;
    private Actor dropButton;
    private Actor closeButton;
    private Actor trashButton;
    private ItemMenu owner;
    /**
     * Modes 0..4 map to tab kinds 9, 10, 11, 7 and 0; any other mode leaves kind at the base
     * default 0.
     */
    private byte mode;

    public ItemPanel(String title, ObjectList list, ItemMenu menu, byte mode) {
        this.buttons = new ObjectList();
        this.mode = (byte) -1;
        this.owner = menu;
        this.title = title;
        this.items = null;
        this.mode = mode;
        if (this.mode == 0) {
            this.kind = (byte) 9;
        } else if (this.mode == 1) {
            this.kind = (byte) 10;
        } else if (this.mode == 2) {
            this.kind = (byte) 11;
        } else if (this.mode == 3) {
            this.kind = (byte) 7;
        } else if (this.mode == 4) {
            this.kind = (byte) 0;
        }
        // Overwrites the shared static, so every panel that reads BasePanel.rowHeight sees 28
        // after this.
        rowHeight = 28;
        this.itemHeight = 44;
        // items is still null here, so the range is negative, for example -162+15 = -147, until
        // setItems supplies a list.
        this.scroll = new Motion(this.innerX, this.innerY, this.innerWidth, this.innerHeight, 0, 0, ((this.items == null ? 0 : this.items.size()) * this.itemHeight) - this.innerHeight + (this.margin * 3), true);
        // Positions the list from the owner's slot instead of originX.
        this.innerX = menu.slot + (panelWidth / 2) - (this.innerWidth / 2) + 10;
        refresh();
        buildButtons();
    }

    /**
     * Builds one of three button sets, with Actor ids 0..5 matching the cases in onMouseDown. No
     * items gives a close button. Mode 3 creates drop, use and trash but adds none, leaving the
     * choice to updateButtons. Other modes add buy and sell. Soft-key slots are assigned only
     * without pointer events.
     */
    private void buildButtons() {
        this.buttons.clear();
        if (this.items == null) {
            this.closeButton = new Actor(Strings.closeLabel, 2, this);
            PanelRenderer.placeButton(this.closeButton, 0);
            this.buttons.add(this.closeButton);
            if (!GameCanvas.hasPointerEvents) {
                this.centerButton = this.closeButton;
            }
            this.lowerLeftButton = this.closeButton;
        } else if (this.mode == 3) {
            this.dropButton = new Actor(Strings.dropLabel, 3, this);
            PanelRenderer.placeButton(this.dropButton, 0);
            this.useButton = new Actor(Strings.useLabel, 4, this);
            PanelRenderer.placeButton(this.useButton, 1);
            this.trashButton = new Actor(Strings.trashLabel, 5, this);
            // Use and trash share position 1; updateButtons never shows both for one card.
            PanelRenderer.placeButton(this.trashButton, 1);
        } else {
            this.buyButton = new Actor(Strings.buyLabel, 0, this);
            PanelRenderer.placeButton(this.buyButton, 0);
            this.sellButton = new Actor(Strings.sellLabel, 1, this);
            PanelRenderer.placeButton(this.sellButton, 1);
            this.buttons.add(this.buyButton);
            this.buttons.add(this.sellButton);
            if (!GameCanvas.hasPointerEvents) {
                this.leftButton = this.sellButton;
                this.centerButton = this.buyButton;
            }
            this.lowerMiddleButton = this.sellButton;
            this.lowerLeftButton = this.buyButton;
        }
    }

    /**
     * Button id to sub-action: 0 sends 0, 3 sends 5, 4 sends 7 and 5 sends 6, each with the
     * selected item code and ignored when nothing is selected. 1 sends 8 and 2 sends 3, both with
     * code 0.
     */
    public final void onMouseDown(int buttonId, int param) {
        switch (buttonId) {
            case 0:
                if (this.selectedItem == null) {
                    return;
                }
                ServerPacketSender.getInstance().sendSubActionTarget((byte) 0, this.mode, this.selectedItem.itemCode);
                return;
            case 1:
                ServerPacketSender.getInstance().sendSubActionTarget((byte) 8, this.mode, (short) 0);
                return;
            case 2:
                ServerPacketSender.getInstance().sendSubActionTarget((byte) 3, this.mode, (short) 0);
                return;
            case 3:
                if (this.selectedItem == null) {
                    return;
                }
                ServerPacketSender.getInstance().sendSubActionTarget((byte) 5, this.mode, this.selectedItem.itemCode);
                return;
            case 4:
                if (this.selectedItem == null) {
                    return;
                }
                ServerPacketSender.getInstance().sendSubActionTarget((byte) 7, this.mode, this.selectedItem.itemCode);
                return;
            case 5:
                if (this.selectedItem == null) {
                    return;
                }
                ServerPacketSender.getInstance().sendSubActionTarget((byte) 6, this.mode, this.selectedItem.itemCode);
                return;
            default:
                return;
        }
    }

    @Override
    public final void refresh() {
        // Buttons are rebuilt before selection, so in mode 3 selectCurrent can narrow them to the
        // selected card.
        buildButtons();
        if (GameCanvas.canShowMenu()) {
            this.selectedIndex = 0;
            selectCurrent();
            return;
        }
        this.selectedIndex = -1;
    }

    @Override
    public final void update(Graphics2 graphics) {
        GameCanvas.clipToScreen(graphics);
        // The list is clipped to the inner frame and shifted up by the scroll target, so rows are
        // drawn in list-local coordinates.
        PanelRenderer.drawFrame(graphics, this.innerX, this.innerY, this.innerWidth, this.innerHeight - this.margin, (byte) 0, 4);
        int top = this.margin;
        GameCanvas.clipToScreen(graphics);
        graphics.setClip(this.innerX + 2, this.innerY + 1, this.innerWidth - 4, ((this.innerHeight - 1) - this.margin) - 1);
        graphics.translate(this.innerX, this.innerY);
        graphics.translate(0, -this.scroll.target);
        if (this.items != null) {
            // only the rows around the visible part of the list are drawn
            int first = (this.scroll.target / this.itemHeight) - 1;
            int last = (this.innerHeight / this.itemHeight) + 3 + first;
            int rowY = top + (this.itemHeight * first);
            for (int row = first; row < last; row++) {
                if (row >= 0 && row < this.items.size()) {
                    graphics.setColor(-2701384);
                    graphics.drawRect(2, rowY + 1, this.innerWidth - 5, this.itemHeight - 2);
                    if (this.selectedIndex == row && Camera.isHardMode((byte) 1)) {
                        graphics.setColor(-1);
                        graphics.drawRect(3, rowY + 2, this.innerWidth - 7, this.itemHeight - 4);
                    }
                    Card card = (Card) this.items.get(row);
                    card.drawCard(graphics, 2 + (rowHeight / 2), rowY + (rowHeight / 2) + 1, rowHeight);
                    PanelRenderer.getFontForTier(card.iconFrame).drawString(graphics, card.name, 2 + rowHeight + 2, rowY + (rowHeight / 2) + -3, 0);
                    Fonts.smallFont.drawString(graphics, new StringBuffer(String.valueOf(Strings.powerPrefix)).append(PanelRenderer.formatNumber(card.power)).toString(), 2 + this.margin, rowY + rowHeight + 2, 0);
                    // The countdown is shown outside mode 3 or for tier-1 cards; other mode-3
                    // cards show a status label when sizeTier indexes Strings.statusLabels.
                    if (this.mode != 3 || card.sizeTier == 1) {
                        card.cardRect.draw(graphics, Fonts.timerFont, (2 + this.innerWidth) - 32, rowY + rowHeight + 2, 0);
                    } else if (card.sizeTier >= 0 && card.sizeTier < Strings.statusLabels.length) {
                        Fonts.smallFont.drawString(graphics, Strings.statusLabels[card.sizeTier], (2 + this.innerWidth) - 6, rowY + rowHeight + 2, 1);
                    }
                }
                rowY += this.itemHeight;
            }
            // The list clip is dropped before the popup, so the popup can extend past the list.
            GameCanvas.clipToScreen(graphics);
            if (this.visible && Camera.isHardMode((byte) 1) && this.selectedItem != null) {
                drawItem(graphics, this.selectedItem, null, (byte) 0, this.posX, this.posY, false);
            }
        } else {
            Fonts.bodyFont.drawString(graphics, Strings.emptyLabel, 2 + (this.innerWidth / 2), top + rowHeight + 2, 2);
            GameCanvas.clipToScreen(graphics);
        }
        GameHud.drawHeader(graphics, GameConfig.centerX - (GameHud.nameWidth / 2), 0 + WorldScene.hudOffsetY, false, 0);
        // Buttons are drawn only in touch mode, and then only in hard mode or with pointer events.
        if (this.buttons == null || !GameCanvas.isTouchMode() || (!Camera.isHardMode((byte) 1) && !GameCanvas.hasPointerEvents)) {
            return;
        }
        for (int index = 0; index < this.buttons.size(); index++) {
            Actor actor = (Actor) this.buttons.get(index);
            actor.draw(graphics, actor.anchorX, actor.anchorY);
        }
    }

    @Override
    public final void onShow() {
        // Ticks every card's countdown; a tier-1 card whose countdown ran out becomes tier 3,
        // which swaps trash for drop and use at the next updateButtons.
        if (this.items != null) {
            for (int i = 0; i < this.items.size(); i++) {
                Card card = (Card) this.items.get(i);
                card.cardRect.tick();
                if (card.cardRect.remaining <= 0 && card.sizeTier == 1) {
                    card.sizeTier = (byte) 3;
                }
            }
        }
        this.scroll.settle();
        // Advances the popup delay, and reselects the current row when the selected card has its
        // visible flag set.
        if (this.selectedItem != null) {
            advanceTimer();
            if (this.selectedItem.visible) {
                this.selectedItem = null;
                selectCurrent();
            }
        }
    }

    @Override
    public final void advanceTimer() {
        // Uses a fixed 5-call delay instead of the shared timerLimit.
        if (!this.visible) {
            this.timer = (byte) (this.timer + 1);
            if (this.timer >= 5) {
                this.visible = true;
                onTimeout();
                return;
            }
            return;
        }
        this.timer = (byte) 0;
    }

    @Override
    public final void handleKeyButtons() {
        // Groups 0 and 2 reset difficulty to 0; each held group is released so one press acts
        // once.
        if (GameCanvas.isActionGroupHeld(0) || GameCanvas.isActionGroupHeld(2)) {
            Camera.setDifficulty((byte) 0);
            GameCanvas.releaseActionGroup(0);
            GameCanvas.releaseActionGroup(2);
        }
        boolean moved = false;
        int previous = this.selectedIndex;
        if (GameCanvas.isActionGroupHeld(1)) {
            this.selectedIndex--;
            GameCanvas.releaseActionGroup(1);
            moved = true;
        } else if (GameCanvas.isActionGroupHeld(3)) {
            this.selectedIndex++;
            GameCanvas.releaseActionGroup(3);
            moved = true;
        }
        if (this.items == null) {
            this.selectedIndex = -1;
        } else if (moved) {
            this.selectedIndex = PanelRenderer.clampIndex(this.selectedIndex, this.items.size() - 1, false);
            if (previous != this.selectedIndex && this.selectedIndex >= 0) {
                if (GameCanvas.canShowMenu()) {
                    // Centres the selection: index 3, itemHeight 44 and innerHeight 162 give
                    // 132-81+22 = 73.
                    int scrollTo = (this.selectedIndex * this.itemHeight) - (this.innerHeight / 2);
                    if (this.selectedIndex > 0) {
                        scrollTo += this.itemHeight / 2;
                    }
                    this.scroll.setPos(scrollTo);
                }
                selectCurrent();
                // Clearing visible restarts the popup delay for the new row.
                this.visible = false;
            }
        }
        super.handleKeyButtons();
        handleKeyLeft();
    }

    @Override
    public final void handleClick() {
        this.scroll.trackX();
        // A tap inside the list maps pointer Y plus the scroll offset to a row: 50 pixels down
        // with target 73 gives 123/44 = row 2. A row past the end is clamped by selectCurrent, and
        // tapped is cleared so the tap is consumed once.
        if (GameCanvas.tapped && this.items != null && this.items.size() > 0 && GameCanvas.isPointInRect(this.innerX, this.innerY, this.innerWidth, this.innerHeight)) {
            int offset = (GameCanvas.pointerY - this.innerY) + this.scroll.target;
            int row = offset / this.itemHeight;
            if (row == this.selectedIndex) {
                this.selectedIndex = row;
            } else {
                this.selectedIndex = row;
                selectCurrent();
            }
            GameCanvas.tapped = false;
        }
        if (this.buttons != null) {
            for (int index = 0; index < this.buttons.size(); index++) {
                ((Actor) this.buttons.get(index)).handleInput();
            }
        }
        super.handleClick();
    }

    @Override
    public final void onTimeout() {
        // Puts the popup panelWidth+24 pixels right of the list and 2 below its top; placeAt then
        // keeps it on screen.
        placeAt(this.selectedItem, this.innerX + panelWidth + 24, this.innerY + 2);
    }

    /**
     * Follows selectedIndex only once something is selected, switching to a different card and
     * restarting the popup delay.
     */
    @Override
    public final void onUpdate() {
        if (this.items == null || this.selectedIndex < 0 || this.selectedIndex >= this.items.size()) {
            return;
        }
        Card card = (Card) this.items.get(this.selectedIndex);
        if (card != null && this.selectedItem != null && card != this.selectedItem) {
            this.selectedItem = card;
            this.visible = false;
        }
    }

    /**
     * Clamps the index into the list, stores the card and restarts the popup delay; a null list
     * leaves everything unchanged.
     */
    private void selectCurrent() {
        if (this.items == null) {
            return;
        }
        this.visible = false;
        this.selectedIndex = PanelRenderer.clampIndex(this.selectedIndex, this.items.size() - 1, false);
        this.selectedItem = (Card) this.items.get(this.selectedIndex);
        if (this.mode == 3) {
            updateButtons();
        }
    }

    /**
     * Picks mode-3 buttons from the card's sizeTier: 1 gives trash, 0, 3 or 4 give drop and use,
     * and 2 gives drop. Any other tier, or no selection, leaves no buttons.
     */
    private void updateButtons() {
        if (this.mode != 3) {
            return;
        }
        this.buttons.clear();
        if (!GameCanvas.hasPointerEvents) {
            this.centerButton = null;
            this.leftButton = null;
            this.rightButton = null;
        }
        if (this.selectedItem == null) {
            return;
        }
        if (this.selectedItem.sizeTier == 1) {
            this.buttons.add(this.trashButton);
            if (!GameCanvas.hasPointerEvents) {
                this.leftButton = this.trashButton;
            }
            this.lowerMiddleButton = this.trashButton;
        }
        if (this.selectedItem.sizeTier == 0 || this.selectedItem.sizeTier == 3 || this.selectedItem.sizeTier == 4) {
            this.buttons.add(this.dropButton);
            this.buttons.add(this.useButton);
            if (!GameCanvas.hasPointerEvents) {
                this.leftButton = this.useButton;
                this.centerButton = this.dropButton;
            }
            this.lowerMiddleButton = this.useButton;
            this.lowerLeftButton = this.dropButton;
        }
        if (this.selectedItem.sizeTier == 2) {
            this.buttons.add(this.dropButton);
            if (!GameCanvas.hasPointerEvents) {
                this.centerButton = this.dropButton;
            }
            this.lowerLeftButton = this.dropButton;
        }
    }

    @Override
    public final void setItems(ObjectList list) {
        this.items = list;
        // A new scroller is needed because the range depends on the list size.
        this.scroll = new Motion(this.innerX, this.innerY, this.innerWidth, this.innerHeight, 0, 0, ((this.items == null ? 0 : this.items.size()) * this.itemHeight) - this.innerHeight + (this.margin * 3), true);
        buildButtons();
        // Only the panel that is currently the owner's selected one refreshes its selection and
        // buttons immediately.
        if (this == this.owner.selected) {
            refresh();
            updateButtons();
        }
    }
}
