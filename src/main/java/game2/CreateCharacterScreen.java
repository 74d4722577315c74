/*
 * Runs a single-instance character creation screen with a column of five preview rows, one per
 * classId 1 to 5, a name text field and two buttons. Selection changes by tapping a row, pressing
 * game keys 8 or 2, or a mouse-down event with key 2. Each of these sets classId on selectedItem
 * and then calls applySlot, which fills that creature's appearance slots and intro speech for the
 * class. The create button sends the typed name with classId, bodySlot and shieldSlot to the
 * server. The back button returns to the parent screen, or to the home screen when there is none.
 */
package game2;

import com.dorverio.onepiece4.GameConfig;
import com.dorverio.onepiece4.Graphics2;
import com.dorverio.onepiece4.ObjectList;
import com.dorverio.onepiece4.SpriteImage;
import com.dorverio.onepiece4.TextField;

public final class CreateCharacterScreen extends Screen {
    /**
     * Cached by getInstance and set back to null by clears; the constructor never assigns it, so
     * constructing the screen directly gives a separate object.
     */
    public static CreateCharacterScreen instance;
    private TextField listPanel;
    private Actor firstTab;
    private Actor secondTab;
    private int listY;
    /**
     * The creature being built and previewed. enterFrom replaces it, and its classId drives row
     * highlighting, slot values and what create sends.
     */
    private Creature selectedItem;
    /**
     * Filled once in the constructor with classIds 1 to 5 in order, so row i of the list shows
     * classId i + 1.
     */
    private ObjectList items = new ObjectList();
    /**
     * Row height in pixels; it also sets the border positions in update and the tap area in
     * handleClick.
     */
    private int rowHeight = 30;
    /**
     * Candidate slot values for pickSlot, four entries per class. Entry 4r + c holds the choices
     * for classId r + 1 and slot c, where c is 0 to 3 for shield, cape, hair and hat in
     * applySlot's order.
     */
    private static short[][] slotTable;
    static {Static.regClass(81); cinitclone();}// registers the class and builds the table

    public static void cinitclone() {
    	slotTable = new short[][]{
	        {1,41},
	        {-1,2,42},
	        {3,43},
	        {44,4},
	        {45,24},
	        {-1,46,25},
	        {47,26},
	        {48,27},
	        {49,28},
	        {-1,29,50},
	        {30,51},
	        {31,52},
	        {32,53},
	        {-1,33,58},
	        {34,55},
	        {35,56},
	        {36,57},
	        {-1,37},
	        {38,59},
	        {39,60}
		};
    }

    /**
     * Creates the shared screen on the first call and returns that same object afterwards, until
     * clears sets instance back to null.
     */
    public static CreateCharacterScreen getInstance() {
        if (instance == null) {
            return (instance = new CreateCharacterScreen());
        }
        return instance;
    }

    public final void enterFrom(Screen fromScreen) {
        super.enterFrom(fromScreen);

        // Each entry builds a fresh creature at x GameConfig.WIDTH, 10 pixels above the text
        // field's y. Its classId is random, and applySlot is called with false, so its slots take
        // the fixed values rather than random ones.
        selectedItem = new Creature((short) 0, (byte) 0, "", GameConfig.WIDTH, listY - 10);
        selectedItem.classId = ((byte) MathUtil.randomRange(1, 6));
        CreateCharacterScreen.applySlot(selectedItem, false);
        // Clears any name typed on an earlier visit.
        listPanel.setText("");
    }

    public final void setState() {
        GameCanvas.scrollOffset = 2;
    }

    public CreateCharacterScreen() {
        // The text field sits 55 pixels above the bottom of the background and 40 pixels left of
        // GameConfig.WIDTH. enterFrom reuses its y for the preview creature.
        listY = GameConfig.BG_HEIGHT - 55;
        listPanel = new TextField(GameConfig.WIDTH - 40, listY, 80);
        listPanel.setTitle(Strings.nameInputTitle);
        firstTab = new Actor(Strings.createLabel, 0, this);
        secondTab = new Actor(Strings.backLabel, 1, this);
        // Without pointer events, back goes to the left soft key, the text field's own action
        // button goes to the right, and create becomes the centre button.
        if (!GameCanvas.hasPointerEvents) {
            secondTab = PanelRenderer.placeButton(secondTab, 1);
            firstTab = PanelRenderer.placeButton(firstTab, 2);
            // This is read between the two placeButton calls, so centerButton keeps the actor
            // placed with 2, while firstTab is then replaced by the one placed with 0.
            centerButton = firstTab;
            firstTab = PanelRenderer.placeButton(firstTab, 0);
            rightButton = listPanel.actionButton;
            leftButton = secondTab;
        } else {
            secondTab = PanelRenderer.placeButton(secondTab, 2);
            firstTab = PanelRenderer.placeButton(firstTab, 1);
            leftButton = firstTab;
            rightButton = secondTab;
            lowerRightButton = secondTab;
            lowerLeftButton = firstTab;
        }
        if (GameCanvas.canShowMenu()) {
            listPanel.setActive(true);
        }
        // A new screen's items list starts empty, so this adds one creature per classId 1 to 5,
        // each with fixed slots. selectedItem is only a temporary here and is replaced again in
        // enterFrom.
        if (items.size() == 0) {
            for (int i = 1; i < 6; i++) {
                selectedItem = new Creature((short) 0, (byte) 0, "", 0, 0);
                selectedItem.classId = ((byte) i);
                items.add(applySlot(selectedItem, false));
            }
        }
    }

    public final void onMouseDown(int key, int arg) {
        switch (key) {
            // Create refuses an empty name with a message. Otherwise only the name, classId,
            // bodySlot and shieldSlot are passed on; the cape, hair, hat and weapon slots that
            // applySlot set only affect the preview.
            case 0:
                if (listPanel.getText().length() > 0) {
                    ServerPacketSender.getInstance().sendNamedAction(listPanel.getText(), selectedItem.classId, selectedItem.bodySlot, selectedItem.shieldSlot);
                } else {
                    GameCanvas.showMessage(Strings.emptyNameMessage);
                }
                break;
            case 1:
                // Back re-enters the parent screen, passing the parent's own parent as the screen
                // it came from. Without a parent, the home screen opens.
                if (parent != null) {
                    parent.enterFrom(parent.parent);
                } else {
                    GameCanvas.homeScreen.open();
                }
                break;
            case 2:
                // Steps to the next class and wraps past 5, so 5 becomes 6 and is then reset to 1.
                selectedItem.classId = ((byte) (selectedItem.classId + 1));
                if (selectedItem.classId > 5) {
                    selectedItem.classId = 1;
                }
                applySlot(selectedItem, false);
        }

        // The base screen still receives every key, including the three handled above.
        super.onMouseDown(key, arg);
    }

    public final void update(Graphics2 g) {
        if (GameCanvas.backdrop != null) {
            GameCanvas.backdrop.drawBack(g);
            GameCanvas.backdrop.drawMiddle(g);
            GameCanvas.backdrop.drawFront(g);
        }
        // Draws one row per item. With rowHeight 30, row i = 2 draws its border at x 15, y 15 + 60
        // = 75 plus hudOffsetY. Its equipment goes at x 17, y 112 plus hudOffsetY.
        for (int i = 0; i < items.size(); i++) {
            Creature2 s = (Creature) items.get(i);
            int type = 0;
            // Border frame 1 marks the row whose classId matches the current selection; every
            // other row uses frame 0.
            if (s.classId == selectedItem.classId) {
                type = 1;
            }
            // The border sheet loads the first time it is needed. On that pass this row's border
            // is skipped, and borders appear from the next draw on.
            if (PanelRenderer.borderSheet == null) {
                PanelRenderer.borderSheet = new SpriteSheet(SpriteImage.loadScaled("/interface/border.png"), 26, 26);
            } else {
                PanelRenderer.borderSheet.drawFrame(type, rowHeight / 2, rowHeight / 2 + i * rowHeight + WorldScene.hudOffsetY, 0, 3, g);
            }

            Creature2.drawEquipSet(g, s.bodySlot, s.shieldSlot, s.capeSlot, rowHeight / 2 + 2, rowHeight / 2 + i * rowHeight + 37 + WorldScene.hudOffsetY, 2);
        }

        GameCanvas.clipToScreen(g);
        listPanel.paint(g);
        selectedItem.drawShadowAt(g, selectedItem.posX);
        selectedItem.drawAnimated(g, selectedItem.posX, selectedItem.posY, 0, true);
        if (selectedItem.speechBubble != null) {
            selectedItem.speechBubble.draw(g);
        }

        super.update(g);
    }

    public final void onShow() {
        // Per-frame logic lives here: the text field, the preview's speech (argument 10) and the
        // backdrop animation all advance.
        listPanel.tick();
        selectedItem.updateSpeech(10);
        if (GameCanvas.backdrop != null) {
            GameCanvas.backdrop.tick();
        }
    }

    public final void handleKeyButtons() {
        // Works on a copy so that applySlot runs only when a key actually changed the class. Both
        // keys are cleared so one press moves one step, and key 8 wins if both are down.
        int gameKey = selectedItem.classId;
        super.handleKeyButtons();

        if (GameCanvas.keyDown[8]) {
            GameCanvas.clearKey(8);
            gameKey++;
        } else if (GameCanvas.keyDown[2]) {
            GameCanvas.clearKey(2);
            gameKey--;
        }
        if (gameKey != selectedItem.classId) {
            // Wraps both ways within 1 to 5: 5 + 1 becomes 1, and 1 - 1 becomes 5.
            if (gameKey > 5) {
                selectedItem.classId = 1;
            } else if (gameKey <= 0) {
                selectedItem.classId = 5;
            } else {
                selectedItem.classId = ((byte) gameKey);
            }
            applySlot(selectedItem, false);
        }
    }

    public final void handleClick() {
        listPanel.handlePointer();

        int i;
        // The hit area is the left column, one rowHeight wide and five rows tall, starting at
        // hudOffsetY. The row is the pointer's offset below hudOffsetY divided by 30: an offset of
        // 95 gives row 3 and classId 4. The clamp keeps the row at 4 or less should the offset
        // reach 150.
        if (GameCanvas.wasReleasedIn(0, 0 + WorldScene.hudOffsetY, rowHeight, rowHeight * 5)) {
            i = (GameCanvas.pointerY - WorldScene.hudOffsetY) / rowHeight;

            if (i > 4) {
                i = 4;
            }
            selectedItem.classId = ((byte) (i + 1));
            applySlot(selectedItem, false);
            // Clears the tap flag before the base handler runs.
            GameCanvas.tapped = false;
        }

        super.handleClick();
    }

    public final void onKey(int key) {
        // Key presses go only to the name field.
        listPanel.keyPressed(key);
    }
    
    private static short pickSlot(int row, int col) {
        // Row and column select entry 4 * row + col, but the random index is drawn below the
        // length of entry 4 * row. For example, pickSlot(1, 2) reads entry 6, {47, 26}, with an
        // index below 2 (the length of entry 4), giving 47 or 26.
        return slotTable[(row << 2) + col][MathUtil.randomBelow(slotTable[row << 2].length)];
    }

    /**
     * Sets every appearance slot and spawnKind for classId 1 to 6, then returns the same creature
     * so the call can feed items.add. For classes 1 to 4, isDifferent true draws shield, cape,
     * hair and hat through pickSlot, while false uses fixed values; classes 5 and 6 always use
     * fixed values. Any other classId leaves the slots unchanged, but speech is still read from
     * Strings.classIntros when classId is below its length.
     */
    public static Creature applySlot(Creature creature, boolean isDifferent) {
        switch (creature.classId) {
            case 1:
                creature.bodySlot = 0;
                if (isDifferent) {
                    creature.shieldSlot = pickSlot(0, 0);
                } else {
                    creature.shieldSlot = 1;
                }

                if (isDifferent) {
                    creature.capeSlot = pickSlot(0, 1);
                } else {
                    creature.capeSlot = -1;
                }

                if (isDifferent) {
                    creature.hairSlot = pickSlot(0, 2);
                } else {
                    creature.hairSlot = 3;
                }

                if (isDifferent) {
                    creature.hatSlot = pickSlot(0, 3);
                } else {
                    creature.hatSlot = 4;
                }

                creature.weaponSlot = -1;
                creature.spawnKind = 33;
                break;
            case 2:
                creature.bodySlot = 0;
                if (isDifferent) {
                    creature.shieldSlot = pickSlot(1, 0);
                } else {
                    creature.shieldSlot = 24;
                }

                if (isDifferent) {
                    creature.capeSlot = pickSlot(1, 1);
                } else {
                    creature.capeSlot = -1;
                }

                if (isDifferent) {
                    creature.hairSlot = pickSlot(1, 2);
                } else {
                    creature.hairSlot = 26;
                }

                if (isDifferent) {
                    creature.hatSlot = pickSlot(1, 3);
                } else {
                    creature.hatSlot = 27;
                }

                creature.weaponSlot = 5;
                creature.spawnKind = 15;
                break;
            case 3:
                creature.bodySlot = 0;
                if (isDifferent) {
                    creature.shieldSlot = pickSlot(2, 0);
                } else {
                    creature.shieldSlot = 28;
                }

                if (isDifferent) {
                    creature.capeSlot = pickSlot(2, 1);
                } else {
                    creature.capeSlot = -1;
                }

                if (isDifferent) {
                    creature.hairSlot = pickSlot(2, 2);
                } else {
                    creature.hairSlot = 30;
                }

                if (isDifferent) {
                    creature.hatSlot = pickSlot(2, 3);
                } else {
                    creature.hatSlot = 31;
                }

                creature.weaponSlot = 180;
                creature.spawnKind = 44;
                break;
            case 4:
                creature.bodySlot = 0;
                if (isDifferent) {
                    creature.shieldSlot = pickSlot(3, 0);
                } else {
                    creature.shieldSlot = 32;
                }

                if (isDifferent) {
                    creature.capeSlot = pickSlot(3, 1);
                } else {
                    creature.capeSlot = -1;
                }

                if (isDifferent) {
                    creature.hairSlot = pickSlot(3, 2);
                } else {
                    creature.hairSlot = 34;
                }

                if (isDifferent) {
                    creature.hatSlot = pickSlot(3, 3);
                } else {
                    creature.hatSlot = 35;
                }

                creature.weaponSlot = 6;
                creature.spawnKind = 51;
                break;
            case 5:
                creature.bodySlot = 0;
                creature.shieldSlot = 36;
                creature.capeSlot = -1;
                creature.hairSlot = 38;
                creature.hatSlot = 39;
                creature.weaponSlot = 7;
                creature.spawnKind = 7;
                break;
            case 6:
                // This is the only class with a non-zero bodySlot and shieldSlot -1. The preview
                // list never shows it, because items covers only 1 to 5.
                creature.bodySlot = 8;
                creature.shieldSlot = -1;
                creature.capeSlot = 11;
                creature.hairSlot = 9;
                creature.hatSlot = 10;
                creature.weaponSlot = -1;
                creature.spawnKind = 7;
        }

        if (creature.classId < Strings.classIntros.length) {
            creature.speech = Strings.classIntros[creature.classId];
        }

        return creature;
    }

    /**
     * Drops the shared screen and slotTable. A later getInstance builds a new screen, but
     * cinitclone must run again before pickSlot is called.
     */
    public static void clears() {
        instance = null;
        slotTable = null;
    }
}
