/*
 * Shows a combine-materials dialog over a parent screen, where slot 0 holds the result and the
 * other slots hold the ingredients. setup sizes and centres the panel, places the slots and
 * buttons, and resets to state 0. In state 0 the player can set a count through a text picker and
 * send a combine request. setLeadMember fills the result and enters state 1, during which onTick
 * plays effects from the ingredients to the result and then switches to state 2 with only the next
 * and close buttons. update draws the parent first, then the panel, slots, buttons and effects;
 * onTick ticks the parent, handles input only when no popup is open, and advances effects.
 */
package game;

import com.dorverio.onepiece2.ActorList;
import com.dorverio.onepiece2.Canvas2;
import com.dorverio.onepiece2.GameImage;
import com.dorverio.onepiece2.Screen;
import com.dorverio.onepiece2.Fonts;

public final class NpcCache extends GameScreen2 {
    /**
     * Index 0 is the result slot and every other index is an ingredient; a member is drawn only
     * while its visible flag is false.
     */
    private ItemEntry[] members;
    private Widget okButton;
    private Widget confirmButton;
    private Widget cancelButton;
    private Widget extraButton;
    private int panelX;
    private int panelY;
    private int panelWidth;
    private int panelHeight;
    /**
     * One row per member: [0] is the x and [1] the y of the slot's top-left corner.
     */
    private int[][] slotPositions;
    private int gap;
    private int slotSize;
    private String[] lines;
    /**
     * Buttons that are drawn, stepped through with the cursor and clicked; extraButton joins this
     * list only when state 2 begins.
     */
    private ActorList menuList;
    private int cursor;
    private ChoiceDialog picker;
    private short selectedCount = 1;
    /**
     * 0 before the combine, 1 while the combine effects play, 2 once the result is shown.
     */
    private int state = 0;
    private int timer = 0;
    /**
     * Zero means the ingredient effects of state 1 have not been launched yet; otherwise it holds
     * the timer value at which the result burst fires.
     */
    private int nextWaveTick = 0;
    /**
     * Actors drawn with the panel and updated each tick until they report finished.
     */
    private ActorList effects = new ActorList();
    public static NpcCache instance34;

    public final void setup(String title, ItemEntry[] members) {
        // Null or empty input returns at once and leaves the earlier layout and members in place.
        if (members == null || members.length == 0) return;
        this.members = members;
        this.menuList = new ActorList();
        // The second Widget argument is the command that onScroll receives: 3 opens the amount
        // picker, 1 sends the combine, 0 closes and 4 sends the follow-up request.
        this.okButton = new Widget(Strings.amount, 3, this);
        this.menuList.add(this.okButton);
        this.confirmButton = new Widget(Strings.combine, 1, this);
        this.menuList.add(this.confirmButton);
        this.cancelButton = new Widget(Strings.close, 0, this);
        this.menuList.add(this.cancelButton);
        this.extraButton = new Widget(Strings.next, 4, this);

        // The width is clamped to 190..210. A 176-wide screen gives 190 with 20-pixel slots, and a
        // 240-wide screen gives 210 with 28-pixel slots.
        this.panelWidth = Screen.logicalWidth;
        if (this.panelWidth > 210) this.panelWidth = 210;
        if (this.panelWidth < 190) this.panelWidth = 190;

        this.gap = 40;
        this.slotSize = 28;
        if (this.panelWidth < 210) this.slotSize = 20;

        this.lines = Fonts.normal.wrap(title, this.panelWidth - 20);
        // The height is the title row plus the wrapped lines, one gap per extra member, a button
        // row and 40 of margin. With 2 lines and 3 members that is 3 font heights plus 80, plus a
        // button height, plus 40. Touch adds a second button row for close.
        this.panelHeight = (this.lines.length + 1) * GameState.fontHeight + (members.length - 1) * this.gap + Widget.defaultHeight + 40;
        if (GameState.isTouchAllowed()) {
            this.panelHeight += Widget.defaultHeight;
        }

        this.panelX = Screen.halfWidth - this.panelWidth / 2;
        // Centred on the screen and lifted by 5 pixels.
        this.panelY = Screen.halfHeight - this.panelHeight / 2 - 5;
        int centerX = this.panelX + this.panelWidth / 2;
        int baseY = this.panelY + (this.lines.length + 1) * GameState.fontHeight + 15;

        // The result slot sits on the right, the ingredients are stacked on the left.
        this.slotPositions = ChaseAi.createPairTable(members.length, 2);
        // Slots sit a quarter of the panel width on either side of centre. With width 210 and slot
        // 28, the result starts at centerX + 38 and the ingredients at centerX - 66.
        this.slotPositions[0][0] = centerX + this.panelWidth / 4 - this.slotSize / 2;
        // The result is vertically centred on the ingredient column. With 3 members the
        // ingredients sit at baseY + 20 and baseY + 60, and the result at baseY + 40.
        this.slotPositions[0][1] = baseY + (members.length - 1) * this.gap / 2;
        for (int index = 1; index < members.length; index++) {
            this.slotPositions[index][0] = centerX - this.panelWidth / 4 - this.slotSize / 2;
            this.slotPositions[index][1] = baseY + (index - 1) * this.gap + this.gap / 2;
        }

        this.cursor = 0;
        if (!GameState.isTouchAllowed()) {
            // Without touch, amount and combine sit side by side on the bottom edge, and close is
            // an unlabelled sprite near the top-right corner.
            this.okButton.setLabelAndSprite(this.panelX + this.panelWidth / 2 - Widget.defaultWidth / 2 - 10, this.panelY + this.panelHeight - Widget.defaultHeight / 2 - 5, null, this.okButton.label);
            this.confirmButton.setLabelAndSprite(this.panelX + this.panelWidth / 2 + Widget.defaultWidth / 2 + 10, this.panelY + this.panelHeight - Widget.defaultHeight / 2 - 5, null, this.confirmButton.label);
            this.cancelButton.setLabelAndSprite(this.panelX + this.panelWidth - 10, this.panelY + 20, MenuPanel.leftBar, "");
        } else {
            // With touch, the two buttons move up one row, close goes below them, amount starts
            // hovered and close becomes rightBtn.
            this.okButton.setLabelAndSprite(this.panelX + this.panelWidth / 2 - Widget.defaultWidth / 2 - 10, this.panelY + this.panelHeight - Widget.defaultHeight / 2 - 10 - Widget.defaultHeight, null, this.okButton.label);
            this.okButton.hovered = true;
            this.confirmButton.setLabelAndSprite(this.panelX + this.panelWidth / 2 + Widget.defaultWidth / 2 + 10, this.panelY + this.panelHeight - Widget.defaultHeight / 2 - 10 - Widget.defaultHeight, null, this.confirmButton.label);
            this.cancelButton.setLabelAndSprite(this.panelX + this.panelWidth / 2, this.panelY + this.panelHeight + Widget.defaultHeight / 2 - 10 - Widget.defaultHeight, null, this.cancelButton.label);
            this.okButton.hovered = true;
            this.rightBtn = this.cancelButton;
        }

        this.state = 0;
        this.selectedCount = 1;
    }

    /**
     * Puts the result into slot 0 and hides it (visible true) until the effects finish. Mode 0
     * multiplies each ingredient stack by the result's stack; any other mode multiplies by
     * selectedCount. The short cast wraps, so 300 × 200 gives -5536. State 1 is entered even when
     * no members are set.
     */
    public final void setLeadMember(ItemEntry lead, byte mode) {
        if (this.members != null && this.members.length > 0) {
            this.members[0] = lead;
            this.members[0].visible = true;
            for (int index = 1; index < this.members.length; index++) {
                if (mode == 0) {
                    this.members[index].stack = (short) (this.members[index].stack * this.members[0].stack);
                } else {
                    this.members[index].stack = (short) (this.members[index].stack * this.selectedCount);
                }
            }
        }
        this.state = 1;
    }

    /**
     * Commands come from the widgets made in setup and from the picker's OK button; unknown
     * commands go to the superclass.
     */
    public final void onScroll(int command, int arg) {
        switch (command) {
            case 3:
                // The OK widget carries command 2, handled below, which reads the picker's text.
                this.picker = GameState.createTextInput(Strings.enterCombineCount, new Widget(Strings.ok, 2, 0, this), true, Strings.combineMaterials);
                GameState.popupScreen = this.picker;
                return;
            case 1:
                // A count of zero or below shows a message and sends nothing.
                if (this.selectedCount <= 0) {
                    GameState.showMessage(Strings.invalidCountMessage);
                    return;
                }
                GameState.closeAllPopups();
                GameState.showNotice(Strings.pleaseWait, true);
                // After closing popups and showing a wait notice, sends the result's typeId and
                // type together with the chosen count.
                PacketSender.getInstance().sendFiveFields((byte) 1, (byte) 1, this.members[0].typeId, this.members[0].type, this.selectedCount);
                return;
            case 4:
                GameState.closeAllPopups();
                PacketSender.getInstance().sendFiveFields((byte) 1, (byte) 4, (short) 0, (byte) 0, (short) 0);
                return;
            case 2:
                // With no result entry, the picker stays open and the count is unchanged.
                if (this.members[0] == null) {
                    return;
                }
                short amount = 0;
                try {
                    // The parsed value is cast to short before the check. So 70000 becomes 4464,
                    // and 40000 wraps to -25536 and then becomes 1. Text that is not a number also
                    // gives 1.
                    amount = (short) Integer.parseInt(this.picker.inputField.getText());
                    if (amount <= 0) amount = 1;
                } catch (Exception ex) {
                    amount = 1;
                }
                this.selectedCount = amount;
                GameState.closeAllPopups();
                return;
            case 0:
                // Returns to the parent, shown from its own parent, or opens the player screen
                // when there is no parent.
                if (this.parent != null) {
                    this.parent.showFrom(this.parent.parent);
                } else {
                    GameState.player.open();
                }
                return;
            default:
                super.onScroll(command, arg);
                return;
        }
    }

    public final void update(Canvas2 canvas) {
        // The parent is drawn first so the panel sits on top of it.
        if (this.parent != null) {
            this.parent.update(canvas);
        }
        GameState.translateGraphics(canvas);
        int top = this.panelY;
        PanelSkin.drawScrollFrame(canvas, Screen.halfWidth - this.panelWidth / 2, top, this.panelWidth, this.panelHeight);
        HudPanel.drawButtons(canvas, -HudPanel.iconX + 8, -HudPanel.iconY + 3);
        // Clips drawing to the panel's column across the full screen height.
        canvas.setClip(Screen.halfWidth - this.panelWidth / 2, 0, this.panelWidth, Screen.logicalHeight);
        top += 12;
        canvas.setColor(-2573687);
        canvas.fillRoundRect(this.panelX + 10, top, this.panelWidth - 20, 16, 4, 4);
        top += 3;
        Fonts.title.drawString(canvas, Strings.combineMaterials, this.panelX + this.panelWidth / 2, top, 2);
        top += GameState.fontHeight;
        for (int index = 0; index < this.lines.length; index++) {
            Fonts.normal.drawString(canvas, this.lines[index], Screen.logicalWidth / 2, top + 10, 2);
            top += GameState.fontHeight;
        }

        if (this.state == 0) {
            // The arrow image is loaded lazily, so the frame that loads it draws no arrow; the
            // arrow appears only in state 0.
            if (PanelSkin.arrowImage == null) {
                PanelSkin.arrowImage = GameImage.loadFromResource("/interface/muiten.png");
            } else {
                canvas.drawImage(PanelSkin.arrowImage, this.panelX + this.panelWidth / 2, this.slotPositions[0][1] + this.slotSize / 2, 3);
            }
        }

        for (int index = 0; index < this.slotPositions.length; index++) {
            PanelSkin.drawLevelFrame(canvas, this.slotPositions[index][0], this.slotPositions[index][1], this.slotSize, this.slotSize, (byte) 1, 3);
            if (this.members[index] != null && !this.members[index].visible) {
                this.members[index].drawBadge(canvas, this.slotPositions[index][0] + this.slotSize / 2, this.slotPositions[index][1] + this.slotSize / 2, this.slotSize - 1);
                // The shown stack is the member's stack times selectedCount, cast to short.
                this.members[index].drawFull(canvas, this.slotPositions[index][0] + this.slotSize / 2, this.slotPositions[index][1] + this.slotSize / 2, this.slotSize, 0, this.members[index].badgeIndex, (short) (this.members[index].stack * this.selectedCount));
            }
        }

        if (this.menuList != null) {
            for (int index = 0; index < this.menuList.size(); index++) {
                Widget button = (Widget) this.menuList.get(index);
                button.render(canvas, button.posX, button.posY);
            }
        }

        GameState.translateGraphics(canvas);
        // Effects are drawn last, above the buttons; an actor with a negative layer is skipped.
        for (int index = 0; index < this.effects.size(); index++) {
            Actor actor = (Actor) this.effects.get(index);
            if (actor.layer >= 0) {
                actor.draw(canvas);
            }
        }
    }

    public final void onTick() {
        if (this.parent != null) {
            this.parent.onTick();
        }
        // Input and hover are processed only while no popup, such as the amount picker, is open.
        if (GameState.popupScreen == null) {
            handleInput();
            resetButtons();
        }
        NpcCache self = this;
        if (self.state == 1) {
            self.timer++;
            // First phase of state 1: each tick empties the menu and resets the count. When the
            // timer reaches a multiple of 10 (first at 10), effect 78 flies from each ingredient
            // to the result and the ingredients are hidden. The burst is then scheduled 11 +
            // panelWidth / 2 / 8 ticks later, which is tick 34 for width 210.
            if (self.nextWaveTick == 0) {
                self.menuList.clear();
                self.selectedCount = 1;
                if (self.timer % 10 == 0) {
                    for (int index = 1; index < self.slotPositions.length; index++) {
                        self.effects.add(BattleScene.createEffect((short) 78, 0, self.slotPositions[index][0] + self.slotSize / 2, self.slotPositions[index][1] + self.slotSize / 2, self.slotPositions[0][0] + self.slotSize / 2, self.slotPositions[0][1] + self.slotSize / 2));
                        self.members[index].visible = true;
                    }
                    self.nextWaveTick = self.timer + 11 + self.panelWidth / 2 / 8;
                }
            } else if (self.timer >= self.nextWaveTick) {
                // Second phase: effect 53 plays on the result slot and the result becomes
                // drawable. The counters reset, and the menu is rebuilt with next and close for
                // state 2.
                self.effects.add(BattleScene.createEffect((short) 53, 0, self.slotPositions[0][0] + self.slotSize / 2, self.slotPositions[0][1] + self.slotSize / 2, self.slotPositions[0][0] + self.slotSize / 2, self.slotPositions[0][1] + self.slotSize / 2));
                self.state = 2;
                self.timer = 0;
                self.nextWaveTick = 0;
                self.selectedCount = 1;
                if (self.members != null && self.members.length > 0) {
                    self.members[0].visible = false;
                }
                self.menuList.clear();
                self.menuList.add(self.extraButton);
                self.menuList.add(self.cancelButton);
                self.cursor = 0;
                // Without touch, only next is placed, centred on the bottom edge; close keeps its
                // corner position from setup.
                if (!GameState.isTouchAllowed()) {
                    self.extraButton.setLabelAndSprite(self.panelX + self.panelWidth / 2, self.panelY + self.panelHeight - Widget.defaultHeight / 2 - 5, null, self.extraButton.label);
                } else {
                    self.extraButton.setLabelAndSprite(self.panelX + self.panelWidth / 2 - Widget.defaultWidth / 2 - 10, self.panelY + self.panelHeight - 10 - Widget.defaultHeight, null, self.extraButton.label);
                    self.extraButton.hovered = true;
                    self.cancelButton.setLabelAndSprite(self.panelX + self.panelWidth / 2 + Widget.defaultWidth / 2 + 10, self.panelY + self.panelHeight - 10 - Widget.defaultHeight, null, self.cancelButton.label);
                }
            }
        }

        // Removing an actor shifts later actors down, so the index steps back to avoid skipping
        // one.
        for (int index = 0; index < this.effects.size(); index++) {
            Actor actor = (Actor) this.effects.get(index);
            actor.update();
            if (actor.finished) {
                this.effects.remove(actor);
                index--;
            }
        }
    }

    /**
     * Does nothing in state 1. Cursor moves from actions 0 and 2 are read only when touch is
     * allowed. Each action is cleared so one press moves one step, and the result goes through
     * clampCoordinate with the last index.
     */
    public final void handleInput() {
        if (this.state == 1) return;
        if (this.menuList != null) {
            int count = this.menuList.size();
            if (GameState.isTouchAllowed() && count > 0) {
                int previous = this.cursor;
                if (GameState.isActionHeld(0)) {
                    this.cursor--;
                    GameState.clearActionKeys(0);
                } else if (GameState.isActionHeld(2)) {
                    this.cursor++;
                    GameState.clearActionKeys(2);
                }
                this.cursor = PanelSkin.clampCoordinate(this.cursor, count - 1, false);
                Widget button = (Widget) this.menuList.get(this.cursor);
                // A button with an empty label, such as the sprite close button, sends the cursor
                // back to 0.
                if (button.label.length() == 0) {
                    this.cursor = 0;
                }
                // Hover flags are rewritten only when the cursor has changed, leaving just the
                // cursor's button hovered.
                if (previous != this.cursor && GameState.isTouchAllowed()) {
                    for (int index = 0; index < count; index++) {
                        Widget target = (Widget) this.menuList.get(index);
                        if (index == this.cursor) {
                            target.hovered = true;
                        } else {
                            target.hovered = false;
                        }
                    }
                }
            }
        }
        // Key 5 clicks the button under the cursor; the size check guards against the shorter menu
        // of state 2.
        if (GameState.keyHeld[5]) {
            GameState.clearHeldKey(5);
            if (this.menuList != null && this.cursor < this.menuList.size()) {
                ((Widget) this.menuList.get(this.cursor)).onClick();
            }
        }
        handleLowerLeftInput();
    }

    /**
     * Skipped in state 1; otherwise each button in the menu refreshes its own hover.
     */
    public final void resetButtons() {
        if (this.state == 1) return;
        if (this.menuList != null) {
            for (int index = 0; index < this.menuList.size(); index++) {
                Widget button = (Widget) this.menuList.get(index);
                button.updateHover();
            }
        }
    }

    public static void cinitclone() {
    }

    public static void clears() {
        instance34 = null;
    }

    static {
        // Registers with id 28 when the class is loaded.
        Static.regClass(28);
        cinitclone();
    }
}
