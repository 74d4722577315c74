/*
 * Runs the character-creation screen as a singleton: a name input box, a column of five preset
 * avatars and a large preview of the selected one. The selection changes through up/down key
 * states, a touch on the column or command 2, and each change reapplies the type's appearance
 * through assignItemStats. Confirm sends the name and appearance to the server when the name is
 * non-empty. Back reopens the parent screen or the main menu. slotTable feeds lookupSlot for
 * randomized parts.
 */
package app.game;

import com.dorverio.onepiece3.Canvas2;
import app.game.com.dorverio.onepiece.ImageUtil;
import app.game.com.dorverio.onepiece.InputBox;
import com.dorverio.onepiece3.ObjectList;
import app.game.com.dorverio.onepiece.ScreenSize;

public final class UiManager extends Scene
{
    public static UiManager instance;
    private InputBox listPanel;
    private TextSprite leftTab;
    private TextSprite rightTab;
    private int listY;
    private Avatar selected;
    private ObjectList itemBag;
    private int rowHeight;
    /**
     * Four rows per type, one for each part (index, frame, slot A, slot B); lookupSlot takes its
     * range from the type's first row.
     */
    private static short[][] slotTable;
    
    public static UiManager getInstance() {
        if (UiManager.instance == null) {
            UiManager.instance = new UiManager();
            return UiManager.instance;
        }
        return UiManager.instance;
    }
    
    /**
     * Creates a fresh preview avatar with a random type from randomInRange(1, 6) and clears the
     * typed name.
     */
    public final void open(final Scene previous) {
        super.open(previous);
        (this.selected = new Avatar((short)0, (byte)0, "", ScreenSize.centerX, this.listY - 10)).menuId = (byte)GameMath.randomInRange(1, 6);
        this.selected = assignItemStats(this.selected, false);
        this.listPanel.setText("");
    }
    
    public final void markActive() {
        GameCanvas.screenState = 2;
    }
    
    /**
     * Without swapped keys, confirm is the centre key, back is the left key and the input box
     * supplies the right key. With swapped keys, confirm is left and fire, and back is right and
     * back.
     */
    public UiManager() {
        this.itemBag = new ObjectList();
        this.rowHeight = 30;
        this.listY = ScreenSize.height - 55;
        this.listPanel = new InputBox(ScreenSize.centerX - 40, this.listY, 80);
        this.listPanel.setTitle(Strings.nameHint);
        this.leftTab = new TextSprite(Strings.confirm, 0, this);
        this.rightTab = new TextSprite(Strings.back, 1, this);
        if (!GameCanvas.swapSoftKeys) {
            this.rightTab = ItemBar.positionSlot(this.rightTab, 1);
            this.leftTab = ItemBar.positionSlot(this.leftTab, 2);
            super.centerSoftKey = this.leftTab;
            this.leftTab = ItemBar.positionSlot(this.leftTab, 0);
            super.rightSoftKey = this.listPanel.softKey;
            super.leftSoftKey = this.rightTab;
        }
        else {
            this.rightTab = ItemBar.positionSlot(this.rightTab, 2);
            this.leftTab = ItemBar.positionSlot(this.leftTab, 1);
            super.leftSoftKey = this.leftTab;
            super.rightSoftKey = this.rightTab;
            super.backKey = this.rightTab;
            super.fireKey = this.leftTab;
        }
        if (GameCanvas.hasTouch()) {
            this.listPanel.setTouchMode(true);
        }
        // The column is filled once with types 1 to 5 using default parts; selected points at the
        // last of them until open replaces it.
        if (this.itemBag.size() == 0) {
            for (int i = 1; i < 6; ++i) {
                (this.selected = new Avatar((short)0, (byte)0, "", 0, 0)).menuId = (byte)i;
                this.selected = assignItemStats(this.selected, false);
                this.itemBag.add(this.selected);
            }
            return;
        }
    }
    
    public final void onPointerPress(final int command, final int arg) {
        switch (command) {
            case 0: {
                // An empty name shows a prompt instead of sending.
                if (this.listPanel.getText().length() > 0) {
                    ServerPacketSender.getInstance().createCharacter(this.listPanel.getText(), this.selected.menuId, this.selected.iconSet, this.selected.iconIndex);
                    break;
                }
                GameCanvas.showMessage(Strings.enterName);
                break;
            }
            case 1: {
                if (super.parentScreen != null) {
                    super.parentScreen.open(super.parentScreen.parentScreen);
                    break;
                }
                GameCanvas.mainMenu.show();
                break;
            }
            case 2: {
                // Command 2 cycles the type 1..5, wrapping from 5 to 1.
                ++this.selected.menuId;
                if (this.selected.menuId > 5) {
                    this.selected.menuId = 1;
                }
                this.selected = assignItemStats(this.selected, false);
                break;
            }
        }
        super.onPointerPress(command, arg);
    }
    
    public final void updateAndDraw(final Canvas2 g) {
        if (GameCanvas.background != null) {
            GameCanvas.background.paintBack(g);
            GameCanvas.background.paintMiddle(g);
            GameCanvas.background.paintFront(g);
        }
        for (int i = 0; i < this.itemBag.size(); ++i) {
            final Actor character = (Avatar)this.itemBag.get(i);
            int frame = 0;
            // The row whose type matches the preview uses border frame 1. Row i is centred at y =
            // 15 + 30i + offsetY.
            if (character.menuId == this.selected.menuId) {
                frame = 1;
            }
            // The border sheet loads on the first pass; that pass draws no borders.
            if (ItemBar.borderFrames == null) {
                ItemBar.borderFrames = new SpriteImage(ImageUtil.load("/interface/border.png"), 26, 26);
            }
            else {
                ItemBar.borderFrames.drawFrame(frame, this.rowHeight / 2, this.rowHeight / 2 + i * this.rowHeight + BattleScene.offsetY, 0, 3, g);
            }
            Actor.drawBodyParts(g, character.iconSet, character.iconIndex, character.iconFrame, this.rowHeight / 2 + 2, this.rowHeight / 2 + i * this.rowHeight + 37 + BattleScene.offsetY, 2);
        }
        GameCanvas.paintOverlay(g);
        this.listPanel.paint(g);
        this.selected.drawBase(g, this.selected.posX);
        this.selected.drawAt(g, this.selected.posX, this.selected.posY, 0, true);
        if (this.selected.speech != null) {
            this.selected.speech.paint(g);
        }
        super.updateAndDraw(g);
    }
    
    public final void reset() {
        this.listPanel.update();
        this.selected.updateMotion(10);
        if (GameCanvas.background != null) {
            GameCanvas.background.update();
        }
    }
    
    /**
     * Key state 8 moves to the next type and key state 2 to the previous one; each is cleared once
     * read. Out-of-range values wrap, so 6 becomes 1 and 0 becomes 5.
     */
    public final void useQuickSlot() {
        int menuId = this.selected.menuId;
        super.useQuickSlot();
        if (GameCanvas.keyStates[8]) {
            GameCanvas.clearKeyState(8);
            ++menuId;
        }
        else if (GameCanvas.keyStates[2]) {
            GameCanvas.clearKeyState(2);
            --menuId;
        }
        if (menuId != this.selected.menuId) {
            if (menuId > 5) {
                this.selected.menuId = 1;
            }
            else if (menuId <= 0) {
                this.selected.menuId = 5;
            }
            else {
                this.selected.menuId = (byte)menuId;
            }
            this.selected = assignItemStats(this.selected, false);
        }
    }
    
    public final void handleSlotTouch() {
        this.listPanel.handlePointer();
        // Touch in the 30 px wide, 150 px tall column picks a row. Example: pointerY 95 with
        // offsetY 0 gives row 3, that is type 4. Rows past 4 are capped.
        if (GameCanvas.isTouchReleasedInRect(0, 0 + BattleScene.offsetY, this.rowHeight, this.rowHeight * 5)) {
            int row = (GameCanvas.pointerY - BattleScene.offsetY) / this.rowHeight;
            if (row > 4) {
                row = 4;
            }
            this.selected.menuId = (byte)(row + 1);
            this.selected = assignItemStats(this.selected, false);
            // Clears the pending pointer so the base handler called next does not handle the same
            // touch again.
            GameCanvas.pointerPending = false;
        }
        super.handleSlotTouch();
    }
    
    public final void sendToList(final int n) {
        this.listPanel.keyPressed(n);
    }
    
    /**
     * Each type 1 to 6 gets fixed part ids. When randomize is true, types 1 to 4 draw their index,
     * frame and slots A and B through lookupSlot instead, while types 5 and 6 ignore it. Other
     * types keep their parts. The same object is returned, and iconTable is set only when the type
     * is below the length of Strings.characterTypes.
     */
    public static Avatar assignItemStats(final Avatar character, final boolean randomize) {
        switch (character.menuId) {
            case 1: {
                character.iconSet = 0;
                if (randomize) {
                    character.iconIndex = lookupSlot(0, 0);
                }
                else {
                    character.iconIndex = 1;
                }
                if (randomize) {
                    character.iconFrame = lookupSlot(0, 1);
                }
                else {
                    character.iconFrame = -1;
                }
                if (randomize) {
                    character.slotA = lookupSlot(0, 2);
                }
                else {
                    character.slotA = 3;
                }
                if (randomize) {
                    character.slotB = lookupSlot(0, 3);
                }
                else {
                    character.slotB = 4;
                }
                character.slotC = -1;
                character.spawnId = 33;
                break;
            }
            case 2: {
                character.iconSet = 0;
                if (randomize) {
                    character.iconIndex = lookupSlot(1, 0);
                }
                else {
                    character.iconIndex = 24;
                }
                if (randomize) {
                    character.iconFrame = lookupSlot(1, 1);
                }
                else {
                    character.iconFrame = -1;
                }
                if (randomize) {
                    character.slotA = lookupSlot(1, 2);
                }
                else {
                    character.slotA = 26;
                }
                if (randomize) {
                    character.slotB = lookupSlot(1, 3);
                }
                else {
                    character.slotB = 27;
                }
                character.slotC = 5;
                character.spawnId = 15;
                break;
            }
            case 3: {
                character.iconSet = 0;
                if (randomize) {
                    character.iconIndex = lookupSlot(2, 0);
                }
                else {
                    character.iconIndex = 28;
                }
                if (randomize) {
                    character.iconFrame = lookupSlot(2, 1);
                }
                else {
                    character.iconFrame = -1;
                }
                if (randomize) {
                    character.slotA = lookupSlot(2, 2);
                }
                else {
                    character.slotA = 30;
                }
                if (randomize) {
                    character.slotB = lookupSlot(2, 3);
                }
                else {
                    character.slotB = 31;
                }
                character.slotC = 180;
                character.spawnId = 44;
                break;
            }
            case 4: {
                character.iconSet = 0;
                if (randomize) {
                    character.iconIndex = lookupSlot(3, 0);
                }
                else {
                    character.iconIndex = 32;
                }
                if (randomize) {
                    character.iconFrame = lookupSlot(3, 1);
                }
                else {
                    character.iconFrame = -1;
                }
                if (randomize) {
                    character.slotA = lookupSlot(3, 2);
                }
                else {
                    character.slotA = 34;
                }
                if (randomize) {
                    character.slotB = lookupSlot(3, 3);
                }
                else {
                    character.slotB = 35;
                }
                character.slotC = 6;
                character.spawnId = 51;
                break;
            }
            case 5: {
                character.iconSet = 0;
                character.iconIndex = 36;
                character.iconFrame = -1;
                character.slotA = 38;
                character.slotB = 39;
                character.slotC = 7;
                character.spawnId = 7;
                break;
            }
            case 6: {
                character.iconSet = 8;
                character.iconIndex = -1;
                character.iconFrame = 11;
                character.slotA = 9;
                character.slotB = 10;
                character.slotC = -1;
                character.spawnId = 7;
                break;
            }
        }
        if (character.menuId < Strings.characterTypes.length) {
            character.iconTable = Strings.characterTypes[character.menuId];
        }
        return character;
    }
    
    public static void cinitclone() {
        // Holds 20 rows, four for each of five types.
        UiManager.slotTable = new short[][] { { 1, 41 }, { -1, 2, 42 }, { 3, 43 }, { 44, 4 }, { 45, 24 }, { -1, 46, 25 }, { 47, 26 }, { 48, 27 }, { 49, 28 }, { -1, 29, 50 }, { 30, 51 }, { 31, 52 }, { 32, 53 }, { -1, 33, 58 }, { 34, 55 }, { 35, 56 }, { 36, 57 }, { -1, 37 }, { 38, 59 }, { 39, 60 } };
    }
    
    // picks a random entry of the part row; the range comes from the type's first row
    private static short lookupSlot(final int type, final int part) {
        // Example: type 1, part 2 reads row (1<<2)+2 = 6, {47, 26}, at an index from
        // GameMath.nextInt(2), 2 being the length of row 4.
        return UiManager.slotTable[(type << 2) + part][GameMath.nextInt(UiManager.slotTable[type << 2].length)];
    }
    
    /**
     * Dropping both lets the next getInstance build a new screen; lookupSlot needs cinitclone to
     * have run again first.
     */
    public static void clears() {
        UiManager.instance = null;
        UiManager.slotTable = null;
    }
    
    static {
        Static.regClass(81);
        cinitclone();
    }
}
