/*
 * Shows a centered panel with a wrapped title, one result slot right of center and a column of
 * input slots left of it, plus buttons. setup lays everything out from the cards it is given.
 * selectItem puts the chosen card into slot 0, scales the input stacks and starts phase 1. onShow
 * runs each tick: it plays the effects that fly from each input slot into slot 0, then moves to
 * phase 2 and swaps in the result buttons. update draws the panel, slots, buttons and effects, and
 * onAction turns button ids into dialogs, screen changes or requests to the server.
 */
package game2;

import com.dorverio.onepiece4.GameConfig;
import com.dorverio.onepiece4.Graphics2;
import com.dorverio.onepiece4.ObjectList;
import com.dorverio.onepiece4.SpriteImage;
import game2.com.dorverio.onepiece.font.BodyFont;
import game2.com.dorverio.onepiece.font.TitleFont;

public final class ItemMenu4
        extends Screen {

    /**
     * Slot 0 holds the selected result card; slots 1 onward hold the inputs whose stacks
     * selectItem scales.
     */
    private Card[] items;
    private int rowHeight;
    /**
     * One {x, y} top-left corner per item, filled by setup; update and onShow index it in step
     * with items, so both arrays have the same length.
     */
    private int slotPositions[][];
    private PromptDialog dialog;
    private ObjectList buttonList;
    private ObjectList effects = new ObjectList();
    private Actor topButton;
    private Actor rightButton;
    private Actor leftButton;
    private Actor singleButton;
    private int panelWidth;
    private int slotSize;
    private int panelHeight;
    private int panelX;
    private int panelY;
    /**
     * Index into buttonList of the button focused with menu keys; onShow resets it to 0 when it
     * swaps the buttons.
     */
    private int selectedIndex;
    private String lines[];
    /**
     * Multiplies every drawn stack and is sent with the id 1 request; set from the dialog in
     * onAction and put back to 1 by setup and by the animation.
     */
    private short quantity = 1;
    public static ItemMenu4 instance;
    /**
     * 0 while choosing, 1 while the effects play, 2 once the result is shown; handleInput and
     * resetButtons do nothing in phase 1.
     */
    private int phase = 0;
    /**
     * timer counts onShow calls during phase 1; phaseEnd stays 0 until the effects are launched,
     * then holds the tick at which phase 2 begins.
     */
    private int timer = 0;
    private int phaseEnd = 0;

    static {
        Static.regClass(28);
        cinitclone();
    }

    public final void setup(String panelTitle, Card[] items) {
        // A null or empty array leaves the earlier layout in place; the other methods assume items
        // was set here first.
        if (items == null || items.length == 0) {
            return;
        }
        this.items = items;
        buttonList = new ObjectList();
        leftButton = new Actor(Strings.cT, 3, this);
        buttonList.add(leftButton);
        rightButton = new Actor(Strings.ct, 1, this);
        buttonList.add(rightButton);
        topButton = new Actor(Strings.e, 0, this);
        buttonList.add(topButton);
        singleButton = new Actor(Strings.en, 4, this);
        // Clamped to 190..210: a 176-pixel screen gives 190 and a 240-pixel screen gives 210, and
        // only the full 210 width gets the larger 28-pixel slots.
        panelWidth = GameConfig.screenWidth;
        if (panelWidth > 210) {
            panelWidth = 210;
        }
        if (panelWidth < 190) {
            panelWidth = 190;
        }
        rowHeight = 40;
        slotSize = 28;
        if (panelWidth < 210) {
            slotSize = 20;
        }
        // Wrapped with 10 pixels of margin on each side; the number of lines sets both the panel
        // height and where the slots start.
        lines = BodyFont.wrap(panelTitle, panelWidth - 20);
        // Covers the title rows plus one, one rowHeight between each pair of input slots (three
        // items give 2 * 40 = 80), one button row and 40 pixels of padding; menu-key mode adds a
        // second button row.
        panelHeight = (this.lines.length + 1) * GameCanvas.lineHeight + (items.length - 1) * rowHeight + Actor.defaultHeight + 40;
        if (GameCanvas.canShowMenu()) {
            panelHeight += Actor.defaultHeight;
        }
        panelX = GameConfig.centerX - panelWidth / 2;
        panelY = GameConfig.centerY - panelHeight / 2 - 5;
        int centerX = panelX + panelWidth / 2;
        int startY = panelY + (this.lines.length + 1) * GameCanvas.lineHeight + 15;
        this.slotPositions = MoveController.createGrid(items.length, 2);
        // Slot 0 is vertically centered on the input column: with three items it sits at startY +
        // 40, while slots 1 and 2 sit at startY + 20 and startY + 60.
        this.slotPositions[0][0] = centerX + panelWidth / 4 - this.slotSize / 2;
        this.slotPositions[0][1] = startY + (items.length - 1) * this.rowHeight / 2;
        for (int j = 1; j < items.length; j++) {
            this.slotPositions[j][0] = centerX - panelWidth / 4 - this.slotSize / 2;
            this.slotPositions[j][1] = startY + (j - 1) * this.rowHeight + this.rowHeight / 2;
        }
        this.selectedIndex = 0;
        // Without menu keys the pair sits on the bottom edge and topButton goes to the top-right
        // corner with an empty label; with menu keys the pair moves up one button height,
        // topButton is centered below it and becomes the screen's mainButton.
        if (!GameCanvas.canShowMenu()) {
            leftButton.layout(panelX + panelWidth / 2 - Actor.defaultWidth / 2 - 10, panelY + panelHeight - Actor.defaultHeight / 2 - 5, null, leftButton.name);
            rightButton.layout(panelX + panelWidth / 2 + Actor.defaultWidth / 2 + 10, panelY + panelHeight - Actor.defaultHeight / 2 - 5, null, rightButton.name);
            topButton.layout(panelX + panelWidth - 10, panelY + 20, BasePanel.fontLarge, "");
        } else {
            leftButton.layout(panelX + panelWidth / 2 - Actor.defaultWidth / 2 - 10, (panelY + panelHeight - Actor.defaultHeight / 2 - 10) - Actor.defaultHeight, null, leftButton.name);
            leftButton.hovered = true;
            rightButton.layout(panelX + panelWidth / 2 + Actor.defaultWidth / 2 + 10, (panelY + panelHeight - Actor.defaultHeight / 2 - 10) - Actor.defaultHeight, null, rightButton.name);
            topButton.layout(panelX + panelWidth / 2, (panelY + panelHeight + Actor.defaultHeight / 2 - 10) - Actor.defaultHeight, null, topButton.name);
            leftButton.hovered = true;
            this.mainButton = topButton;
        }
        phase = 0;
        quantity = 1;
    }

    /**
     * With selectedType 0 each input stack is multiplied by the chosen card's stack (2 times 5
     * gives 10), otherwise by quantity; products are cast to short and wrap above 32767.
     */
    public final void selectItem(Card selectedItem, byte selectedType) {
        if (this.items == null || this.items.length <= 0) {

        } else {
            items[0] = selectedItem;
            // A set visible flag makes update skip this card until onShow clears it at the end of
            // the animation.
            this.items[0].visible = true;
            for (int j = 1; j < this.items.length; j++) {
                if (selectedType == 0) {
                    this.items[j].stack = (short)(this.items[j].stack * this.items[0].stack);
                }
                else {
                    this.items[j].stack = (short) (this.items[j].stack * quantity);
                }
            }
        }
        phase = 1;
    }

    @Override
    public final void onAction(int id, int optionIndex) {
        switch (id) {
            // Returns to the parent screen, handing it its own parent, or to the player info
            // screen when there is no parent.
            case 0: {
                if (this.parent != null) {
                    this.parent.enterFrom(this.parent.parent);
                    return;
                }
                GameCanvas.playerInfoScreen.enter();
                return;
            }
            // Comes from the confirm button of the text box opened by id 3. Empty, unparsable or
            // non-positive input becomes 1; the int is cast to short, so 70000 becomes 4464.
            case 2: {
                if (items[0] == null) {
                    return;
                }
                short num = 0;
                try {
                    num = (short) Integer.parseInt(this.dialog.inputField.getText());
                    if (num <= 0) {
                        num = 1;
                    }
                } catch (Exception e) {
                    num = 1;
                }
                this.quantity = num;
                GameCanvas.closeAll();
                return;
            }
            case 3: {
                // The confirm actor gets id 2 and this screen as handler, so confirming the box
                // comes back through case 2.
                this.dialog = GameCanvas.createTextBox(Strings.cu, new Actor(Strings.cC, 2, 0, this), true, Strings.cs);
                GameCanvas.popup = this.dialog;
                return;
            }
            case 1: {
                // Sends the request for slot 0's card with the current quantity after closing
                // popups and showing a waiting prompt.
                if (this.quantity <= 0) {
                    GameCanvas.showMessage(Strings.em);
                    return;
                }
                GameCanvas.closeAll();
                GameCanvas.showPrompt(Strings.P, true);
                ServerPacketSender.getInstance().sendFiveFields((byte) 1, (byte) 1, this.items[0].itemCode, this.items[0].cardType, this.quantity);
                return;
            }
            case 4: {
                GameCanvas.closeAll();
                ServerPacketSender.getInstance().sendFiveFields((byte) 1, (byte) 4, (short) 0, (byte) 0, (short) 0);
                return;
            }
        }
        super.onAction(id, optionIndex);
    }

    @Override
    public final void update(Graphics2 g) {
        int k;
        // The parent is drawn first so the panel overlays it.
        if (this.parent != null) {
            this.parent.update(g);
        }

        GameCanvas.clipToScreen(g);
        int y = this.panelY;
        PanelRenderer.drawFrame(g, GameConfig.centerX - panelWidth / 2, y, panelWidth, panelHeight);
        GameHud.drawAt(g, -GameHud.menuBaseX + 8, -GameHud.menuBaseY + 3);
        // Keeps title and slot drawing inside the panel's column; the clip is reset to the full
        // screen before the effects so they can reach outside it.
        g.setClip(GameConfig.centerX - panelWidth / 2, 0, panelWidth, GameConfig.screenHeight);
        y += 12;
        g.setColor(-2573687);
        g.fillRoundRect(this.panelX + 10, y, this.panelWidth - 20, 16, 4, 4);
        TitleFont.drawString(g, Strings.cs, this.panelX + this.panelWidth / 2, y += 3, 2);
        y += GameCanvas.lineHeight;
        for (k = 0; k < this.lines.length; ++k) {
            BodyFont.drawString(g, this.lines[k], GameConfig.screenWidth / 2, y + 10, 2);
            y += GameCanvas.lineHeight;
        }
        if (this.phase == 0) {
            // Loaded lazily on the first phase-0 frame and drawn from the next frame on, at the
            // panel's center x and slot 0's center y.
            if (PanelRenderer.arrowImage == null) {
                PanelRenderer.arrowImage = SpriteImage.loadScaled("/interface/muiten.png");
            }
            else {
                g.drawImage(PanelRenderer.arrowImage, this.panelX + this.panelWidth / 2, this.slotPositions[0][1] + this.slotSize / 2, 3);
            }
        }
        for (k = 0; k < this.slotPositions.length; ++k) {
            PanelRenderer.drawSlot(g, this.slotPositions[k][0], this.slotPositions[k][1], this.slotSize, this.slotSize, (byte) 1, 3);
            // Every slot frame is drawn, but a card only when present and its visible flag is
            // clear.
            if (this.items[k] == null || this.items[k].visible) continue;
            this.items[k].drawIcon(g, this.slotPositions[k][0] + this.slotSize / 2, this.slotPositions[k][1] +
                    this.slotSize / 2, this.slotSize - 1);
            // The count shown is the card's stack times quantity, cast to short.
            this.items[k].drawDetailed(g, this.slotPositions[k][0] + this.slotSize / 2, this.slotPositions[k][1] + this.slotSize / 2,
                    this.slotSize, 0, this.items[k].iconFrame, (short) (this.items[k].stack * this.quantity));
        }
        if (this.buttonList != null) {
            for (k = 0; k < buttonList.size(); ++k) {
                Actor b = (Actor) this.buttonList.get(k);
                b.update(g, b.anchorX, b.anchorY);
            }
        }
        GameCanvas.clipToScreen(g);
        for (k = 0; k < this.effects.size(); ++k) {
            Sprite e = (Sprite) this.effects.get(k);
            if (e.alpha < 0) continue;
            e.paint(g);
        }
    }

    @Override
    public final void onShow() {
        if (this.parent != null) {
            this.parent.onShow();
        }
        if (GameCanvas.popup == null) {
            this.handleInput();
            resetButtons();
        }
        ItemMenu4 that = this;
        // phase 1: effects fly from the other slots into the first slot, then the result buttons appear
        if (that.phase == 1) {
            that.timer++;
            if (that.phaseEnd == 0) {
                that.buttonList.clear();
                that.quantity = 1;
                // When timer reaches a multiple of 10, one effect is launched from each input
                // slot's center to slot 0's center and each input card is hidden.
                if (that.timer % 10 == 0) {
                    for (int j = 1; j < that.slotPositions.length; ++j) {
                        that.effects.add(WorldScene.createUnit((short) 78, 0, that.slotPositions[j][0] + that.slotSize / 2, that.slotPositions[j][1] + that.slotSize / 2, that.slotPositions[0][0] + that.slotSize / 2, that.slotPositions[0][1] + that.slotSize / 2));
                        that.items[j].visible = true;
                    }
                    // Leaves 11 ticks plus panelWidth / 16: at 210 that is 11 + 13 = 24 ticks
                    // before phase 2, giving the effects time to arrive.
                    that.phaseEnd = that.timer + 11 + that.panelWidth / 2 / 8;
                }
            } else if (that.timer >= that.phaseEnd) {
                // One more effect plays on slot 0 itself, the result card is shown again and the
                // buttons become singleButton and topButton.
                that.effects.add(WorldScene.createUnit((short) 53, 0, that.slotPositions[0][0] + that.slotSize / 2, that.slotPositions[0][1] + that.slotSize / 2, that.slotPositions[0][0] + that.slotSize / 2, that.slotPositions[0][1] + that.slotSize / 2));
                that.phase = 2;
                that.timer = 0;
                that.phaseEnd = 0;
                that.quantity = 1;
                if (that.items != null && that.items.length > 0) {
                    that.items[0].visible = false;
                }
                that.buttonList.clear();
                that.buttonList.add(that.singleButton);
                that.buttonList.add(that.topButton);
                that.selectedIndex = 0;
                // Without menu keys only singleButton is laid out, centered on the bottom edge;
                // topButton keeps its earlier place.
                if (!GameCanvas.canShowMenu()) {
                    that.singleButton.layout(that.panelX + that.panelWidth / 2, that.panelY + that.panelHeight - Actor.defaultHeight / 2 - 5, null, that.singleButton.name);
                } else {
                    that.singleButton.layout(that.panelX + that.panelWidth / 2 - Actor.defaultWidth / 2 - 10, that.panelY + that.panelHeight - 10 - Actor.defaultHeight, null, that.singleButton.name);
                    that.singleButton.hovered = true;
                    that.topButton.layout(that.panelX + that.panelWidth / 2 + Actor.defaultWidth / 2 + 10, that.panelY + that.panelHeight - 10 - Actor.defaultHeight, null, that.topButton.name);
                }
            }
        }
        for (int j = 0; j < this.effects.size(); ++j) {
            Sprite e = (Sprite) this.effects.get(j);
            e.step();
            if (!e.finished) continue;
            // Removing shifts later effects down, so j is decremented to avoid skipping the next
            // one.
            this.effects.remove(e);
            --j;
        }
    }

    public final void handleInput() {
        if (phase == 1) return;

        int count = -1;
        // Focus moves only with menu keys and a non-empty list: action group 0 steps back and
        // group 2 steps forward.
        if (this.buttonList != null && (count = this.buttonList.size()) > 0 && GameCanvas.canShowMenu()) {
            int previous = this.selectedIndex;
            if (GameCanvas.isActionGroupHeld(0)) {
                --this.selectedIndex;
                GameCanvas.releaseActionGroup(0);
            } else if (GameCanvas.isActionGroupHeld(2)) {
                ++this.selectedIndex;
                GameCanvas.releaseActionGroup(2);
            }
            // Passed to clampIndex with count - 1 as upper bound; a focused button with an empty
            // name sends focus back to the first button.
            this.selectedIndex = PanelRenderer.clampIndex(this.selectedIndex, count - 1, false);
            Actor actor;
            if ((actor = (Actor) this.buttonList.get(this.selectedIndex)).name.length() == 0) {
                this.selectedIndex = 0;
            }
            // Hover flags are rewritten only when focus moved, leaving just the focused button
            // hovered.
            if (previous != this.selectedIndex && GameCanvas.canShowMenu()) {
                for (int j = 0; j < count; ++j) {
                    Actor actor2 = (Actor) this.buttonList.get(j);
                    if (j == this.selectedIndex) {
                        actor2.hovered = true;
                        continue;
                    }
                    actor2.hovered = false;
                }
            }
        }
        // Key 5 is cleared before the focused button is activated.
        if (GameCanvas.keyDown[5]) {
            GameCanvas.clearKey(5);
            if (this.buttonList != null && this.selectedIndex < this.buttonList.size()) {
                ((Actor) this.buttonList.get(this.selectedIndex)).activate();
            }
        }
        handleSharedKeys();
    }

    public final void resetButtons() {
        // Skipped during the animation, when buttonList is emptied anyway.
        if (phase == 1) return;

        if (this.buttonList != null) {
            for (int j = 0; j < this.buttonList.size(); ++j) {
                ((Actor) this.buttonList.get(j)).updateInput();
            }
        }
    }

    public static void cinitclone() {}

    public static void clears() {
        instance = null;
    }
}
