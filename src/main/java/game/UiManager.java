/*
 * Runs the character creation screen as a lazily created singleton. It shows a name text field,
 * create and back buttons, a column of five slots for kinds 1 to 5, and a large preview Npc for
 * the selected kind. Keys, pointer clicks on the slot column and command 2 all change the
 * preview's kind and reapply configureSlot, which dresses an Npc in the parts for its kind.
 * Command 0 sends the typed name with the kind and head and hat parts through PacketSender;
 * command 1 returns to the previous screen. The static slotIcons table is built at class load and
 * dropped by clears, together with the instance.
 */
package game;

import com.dorverio.onepiece2.Screen;
import com.dorverio.onepiece2.TextField;
import com.dorverio.onepiece2.ActorList;
import com.dorverio.onepiece2.GameImage;
import com.dorverio.onepiece2.Canvas2;

public final class UiManager extends GameScreen2 {

    private TextField panel;
    private Widget buttonLeft;
    private Widget buttonRight;
    private int panelY;
    /**
     * The preview Npc; its kind and parts are what command 0 sends.
     */
    private Npc selected;
    private ActorList items;
    /**
     * Side length of each slot cell, set to 30 pixels and used for both drawing and hit testing.
     */
    private int slotHeight2;

    public static UiManager instance;

    public static UiManager getInstance() {
        if (instance == null) {
            return instance = new UiManager();
        }
        return instance;
    }

    @Override
    public final void showFrom(final GameScreen2 prev) {
        super.showFrom(prev);
        // Each showing builds a new preview with a random kind, centred above the text field, and
        // clears the typed name, so the earlier choice is not kept.
        this.selected = new Npc((short)0, (byte)0, "", Screen.halfWidth, this.panelY - 10);
        this.selected.kind = (byte)MathUtil.randomInRange(1, 6);
        this.selected = configureSlot(this.selected, false);
        this.panel.setText("");
    }

    @Override
    public final void setModeTwo() {
        GameState.offsetY = 2;
    }

    public UiManager() {
        this.items = new ActorList();
        this.slotHeight2 = 30;
        this.panelY = Screen.logicalHeight - 55;
        this.panel = new TextField(Screen.halfWidth - 40, this.panelY, 80);
        this.panel.setTitle(Strings.characterName);
        this.buttonLeft = new Widget(Strings.create, 0, this);
        this.buttonRight = new Widget(Strings.back, 1, this);
        // Without touch, the right soft key is the text field's action button, left is back, and
        // centerBtn keeps the create widget as returned by its first placement, before buttonLeft
        // is placed again. With touch, left and lower centre are create, and right and lower left
        // are back.
        if (!GameState.hasTouch) {
            this.buttonRight = PanelSkin.placeButton(this.buttonRight,1);
            this.buttonLeft = PanelSkin.placeButton(this.buttonLeft, 2);
            this.centerBtn = this.buttonLeft;
            this.buttonLeft = PanelSkin.placeButton(this.buttonLeft, 0);
            this.rightBtn = this.panel.actionButton;
            this.leftBtn = this.buttonRight;
        }
        else {
            this.buttonRight = PanelSkin.placeButton(this.buttonRight, 2);
            this.buttonLeft = PanelSkin.placeButton(this.buttonLeft, 1);
            this.leftBtn = this.buttonLeft;
            this.lowerLeftBtn = (this.rightBtn = this.buttonRight);
            this.lowerCenterBtn = this.buttonLeft;
        }
        if (GameState.isTouchAllowed()) {
            this.panel.setFocused(true);
        }
        // The slots are added with kinds 1 to 5 in order, so list position i holds kind i + 1,
        // which the slot drawing and the pointer mapping rely on.
        if (this.items.size() == 0) {
            int i = 1;
            while (i < 6) {
                (this.selected = new Npc((short)0, (byte)0, "", 0, 0)).kind = (byte)i;
                this.selected = configureSlot(this.selected, false);
                this.items.add(this.selected);
                ++i;
            }
        }
    }

    @Override
    public final void onScroll(final int command, final int maxScroll) {
        switch (command) {
            case 0: {
                // An empty name sends nothing and shows a message instead.
                if (this.panel.getText().length() > 0) {
                    PacketSender.getInstance().sendNameShorts(this.panel.getText(), this.selected.kind, this.selected.headPart, this.selected.hatPart);
                    break;
                }
                GameState.showMessage(Strings.nameRequired);
                break;
            }
            case 1: {
                if (this.parent != null) {
                    this.parent.showFrom(this.parent.parent);
                    break;
                }
                // Command 1 goes back to the parent screen. With no parent, it falls back to the
                // login menu instance.
                GameState.loginMenu.open();
                break;
            }
            case 2: {
                // Cycles forward through kinds 1 to 5, wrapping 5 to 1.
                ++this.selected.kind;
                if (this.selected.kind > 5) {
                    this.selected.kind = 1;
                }
                this.selected = configureSlot(this.selected, false);
                break;
            }
        }
        super.onScroll(command, maxScroll);
    }

    @Override
    public final void update(final Canvas2 graphics) {
        if (GameState.loginBackdrop != null) {
            GameState.loginBackdrop.paintBackground(graphics);
            GameState.loginBackdrop.paintMiddle(graphics);
            GameState.loginBackdrop.paintForeground(graphics);
        }
        // Slots are stacked down the left edge, each centred at x 15 and y 15 + i * 30 plus
        // BattleScene.pixelShift. The slot whose kind matches the preview uses border frame 1.
        for (int i = 0; i < this.items.size(); ++i) {
            final Npc person = (Npc)this.items.get(i);
            int frame = 0;
            if (person.kind == this.selected.kind) {
                frame = 1;
            }
            // The frame that loads the border sheet draws no borders, though the parts are still
            // drawn.
            if (PanelSkin.borderImage == null) {
                PanelSkin.borderImage = new TiledImage(GameImage.loadFromResource("/interface/border.png"), 26, 26);
            }
            else {
                PanelSkin.borderImage.drawFrame(frame, this.slotHeight2 / 2, this.slotHeight2 / 2 + i * this.slotHeight2 + BattleScene.pixelShift, 0, 0x3, graphics);
            }
            Character.drawRideParts(graphics, person.headPart, person.hatPart, person.capePart, this.slotHeight2 / 2 + 2, this.slotHeight2 / 2 + i * this.slotHeight2 + 37 + BattleScene.pixelShift, 2);
        }
        GameState.translateGraphics(graphics);
        this.panel.paint(graphics);
        this.selected.drawShadow(graphics, this.selected.posX);
        this.selected.drawPreview(graphics, this.selected.posX, this.selected.posY, 0, true);
        if (this.selected.speech != null) {
            this.selected.speech.update(graphics);
        }
        super.update(graphics);
    }

    @Override
    public final void onTick() {
        this.panel.tick();
        this.selected.updateSpeech(10);
        if (GameState.loginBackdrop != null) {
            GameState.loginBackdrop.tick();
        }
    }

    @Override
    public final void handleLeftInput() {
        // The kind is read before the base handler runs. Held key 8 steps forward and key 2 steps
        // back, wrapping so that 5 + 1 gives 1 and 1 - 1 gives 5.
        int i = this.selected.kind;
        super.handleLeftInput();
        if (GameState.keyHeld[8]) {
            GameState.clearHeldKey(8);
            ++i;
        }
        else if (GameState.keyHeld[2]) {
            GameState.clearHeldKey(2);
            --i;
        }
        if (i != this.selected.kind) {
            if (i > 5) {
                this.selected.kind = 1;
            }
            else if (i <= 0) {
                this.selected.kind = 5;
            }
            else {
                this.selected.kind = (byte)i;
            }
            this.selected = configureSlot(this.selected, false);
        }
    }

    @Override
    public final void updateButtons() {
        this.panel.handlePointer();
        // A click in the slot column picks the row under the pointer: with pixelShift 0, pointerY
        // 75 gives row 75 / 30 = 2 and kind 3. Rows past the fifth are clamped to the fifth.
        if (GameState.isClickedInRect(0, 0 + BattleScene.pixelShift, this.slotHeight2, this.slotHeight2 * 5)) {
            int j;
            if ((j = (GameState.pointerY - BattleScene.pixelShift) / this.slotHeight2) > 4) {
                j = 4;
            }
            this.selected.kind = (byte)(j + 1);
            this.selected = configureSlot(this.selected, false);
            // The click flag is cleared before the base button handling runs.
            GameState.pointerClicked = false;
        }
        super.updateButtons();
    }

    @Override
    public final void onAction(final int key) {
        this.panel.keyPressed(key);
    }

    /**
     * Dresses person in place and returns the same object. Kinds 1 to 4 use fixed default parts;
     * with randomize they pick hat, cape, body and leg from slotIcons group kind - 1, while head,
     * weapon and back stay fixed. Kinds 5 and 6 ignore randomize, and any other kind leaves the
     * parts unchanged.
     */
    public static Npc configureSlot(final Npc person, final boolean randomize) {
        switch (person.kind) {
            case 1: {
                person.headPart = 0;
                if (randomize) {
                    person.hatPart = pickSlotIcon(0, 0);
                }
                else {
                    person.hatPart = 1;
                }
                if (randomize) {
                    person.capePart = pickSlotIcon(0, 1);
                }
                else {
                    person.capePart = -1;
                }
                if (randomize) {
                    person.bodyPart = pickSlotIcon(0, 2);
                }
                else {
                    person.bodyPart = 3;
                }
                if (randomize) {
                    person.legPart = pickSlotIcon(0, 3);
                }
                else {
                    person.legPart = 4;
                }
                person.weaponPart = -1;
                person.backPart = 33;
                break;
            }
            case 2: {
                person.headPart = 0;
                if (randomize) {
                    person.hatPart = pickSlotIcon(1, 0);
                }
                else {
                    person.hatPart = 24;
                }
                if (randomize) {
                    person.capePart = pickSlotIcon(1, 1);
                }
                else {
                    person.capePart = -1;
                }
                if (randomize) {
                    person.bodyPart = pickSlotIcon(1, 2);
                }
                else {
                    person.bodyPart = 26;
                }
                if (randomize) {
                    person.legPart = pickSlotIcon(1, 3);
                }
                else {
                    person.legPart = 27;
                }
                person.weaponPart = 5;
                person.backPart = 15;
                break;
            }
            case 3: {
                person.headPart = 0;
                if (randomize) {
                    person.hatPart = pickSlotIcon(2, 0);
                }
                else {
                    person.hatPart = 28;
                }
                if (randomize) {
                    person.capePart = pickSlotIcon(2, 1);
                }
                else {
                    person.capePart = -1;
                }
                if (randomize) {
                    person.bodyPart = pickSlotIcon(2, 2);
                }
                else {
                    person.bodyPart = 30;
                }
                if (randomize) {
                    person.legPart = pickSlotIcon(2, 3);
                }
                else {
                    person.legPart = 31;
                }
                person.weaponPart = 180;
                person.backPart = 44;
                break;
            }
            case 4: {
                person.headPart = 0;
                if (randomize) {
                    person.hatPart = pickSlotIcon(3, 0);
                }
                else {
                    person.hatPart = 32;
                }
                if (randomize) {
                    person.capePart = pickSlotIcon(3, 1);
                }
                else {
                    person.capePart = -1;
                }
                if (randomize) {
                    person.bodyPart = pickSlotIcon(3, 2);
                }
                else {
                    person.bodyPart = 34;
                }
                if (randomize) {
                    person.legPart = pickSlotIcon(3, 3);
                }
                else {
                    person.legPart = 35;
                }
                person.weaponPart = 6;
                person.backPart = 51;
                break;
            }
            case 5: {
                person.headPart = 0;
                person.hatPart = 36;
                person.capePart = -1;
                person.bodyPart = 38;
                person.legPart = 39;
                person.weaponPart = 7;
                person.backPart = 7;
                break;
            }
            // Kind 6 is not reachable from the slot column or key cycling, which stay within 1 to
            // 5.
            case 6: {
                person.headPart = 8;
                person.hatPart = -1;
                person.capePart = 11;
                person.bodyPart = 9;
                person.legPart = 10;
                person.weaponPart = -1;
                person.backPart = 7;
                break;
            }
        }
        // The display name is set only when kindNames has an entry at that index; otherwise the
        // previous name stays.
        if (person.kind < Strings.kindNames.length) {
            person.displayName = Strings.kindNames[person.kind];
        }
        return person;
    }

    /**
     * Picks a random entry of row group * 4 + slot, where slots 0 to 3 are hat, cape, body and leg
     * as configureSlot uses them. The random bound comes from the group's hat row, so for group 1
     * the cape row { -1, 46, 25 } is indexed with a bound of 2 and gives -1 or 46.
     */
    private static short pickSlotIcon(final int group, final int slot) {
        return UiManager.slotIcons[(group << 2) + slot][MathUtil.randomBelow(UiManager.slotIcons[group << 2].length)];
    }

    /**
     * Twenty rows, four per kind from 1 to 5. The -1 in each cape row is the same value the
     * non-random branch gives capePart.
     */
    private static short[][] slotIcons;

    public static void cinitclone() {
        slotIcons = new short[][] { { 1, 41 }, { -1, 2, 42 }, { 3, 43 }, { 44, 4 }, { 45, 24 }, { -1, 46, 25 }, { 47, 26 }, { 48, 27 }, { 49, 28 }, { -1, 29, 50 }, { 30, 51 }, { 31, 52 }, { 32, 53 }, { -1, 33, 58 }, { 34, 55 }, { 35, 56 }, { 36, 57 }, { -1, 37 }, { 38, 59 }, { 39, 60 } };
    }

    /**
     * After clears, getInstance builds a new screen, and cinitclone must run again before
     * configureSlot randomizes.
     */
    public static void clears() {
        instance = null;
        slotIcons = null;
    }

    static {
        Static.regClass(81);
        cinitclone();
    }
}
