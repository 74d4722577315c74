/*
 * Drives a two-slot item panel whose behaviour depends on a mode value (0–4, 7 and 8 are handled
 * explicitly). layoutSlots places the two slots beside an inventory grid and picks the title and
 * primary button for the mode. onPress checks that the needed slots are filled and sends the
 * matching request through GamePacketSender. Items in the slots live in the static array
 * SynthesisPanel.slots, shared with the base class. updateAnimation moves slot contents through
 * phase 0 → 1 → 2 → 0 with timed drawFrame calls, after which the base class's pendingMessage is
 * shown.
 */
package unnamed;

import unnamed.Font;
import com.dorverio.onepiece.ObjectList;
import com.dorverio.onepiece.Graphics2;
import com.dorverio.onepiece.SpriteImage;

public final class SkillPanel extends SynthesisPanel {
    public int bonus;
    /**
     * Percentage that drawBonusLabel shows in mode 8.
     */
    public byte chance;
    /**
     * Amount dialog opened by action 9; action 6 reads the typed number from it.
     */
    private TabbedWindow inputDialog;
    public static SkillPanel instance;

    public static void clears() {
        SkillPanel.instance = null;
    }

    public SkillPanel(final byte b) {
        super(b);
        this.chance = 0;
        this.bonus = 0;
    }

    /**
     * Lays out the panel for the given mode; the mode field must be set before any buttons are
     * built, since onPress and updateAnimation branch on it.
     */
    public final void layoutSlots(final byte mode) {
        this.mode = mode;
        // Slot 0 sits one sixth of the leftover width w = panelWidth - 3·gap - gridWidth to the
        // right of the grid. Slot 1 is (w/6)·4 further right. For example, panelWidth 300, gap 10
        // and gridWidth 200 give w = 70, w/6 = 11, and slot 1 44 px to the right of slot 0.
        final int x = super.x + super.gridWidth + (super.panelWidth - super.gap * 3 - super.gridWidth) / 6;
        // Centres the slots vertically in the panel.
        final int y = super.y + super.panelHeight7 / 2 - super.cellSize / 2;
        super.slotPositions = UnitMover.allocPairs(2, 2);
        super.slotPositions[0][0] = x;
        super.slotPositions[0][1] = y;
        super.slotPositions[1][0] = x + (super.panelWidth - super.gap * 3 - super.gridWidth) / 6 * 2 * 2;
        super.slotPositions[1][1] = y;
        super.columns = super.gridWidth / super.cellSize;
        // Scroll range is the content height minus the visible grid height, with rows =
        // ceil(inventorySize / columns). For example, 30 items, 5 columns, 30 px cells and a 120
        // px grid give 6 rows, 180 px of content and a range of 60.
        final int n2 = ((Player.inventorySize - 1) / super.columns + 1) * super.cellSize - super.gridHeight;
        super.scroller = new Scroller(super.gridX, super.gridY, super.gridWidth, super.gridHeight, 0, 0, n2, true);
        // Action codes: the select button fires 0, the mode button fires 1 by default (2, 3, 5, 7
        // or 12 in other modes), and the menu button fires 10.
        super.actionButton = new MenuItem(Strings.selectLabel, 0, this);
        super.infoButton = new MenuItem(Strings.modeAction0, 1, this);
        super.extraButton = new MenuItem(Strings.menuLabel, 10, this);
        super.title = Strings.modeTitle0;
        // Modes without a branch below keep the mode-0 title and button.
        if (mode == 1) {
            super.infoButton = new MenuItem(Strings.modeAction1, 2, this);
            super.title = Strings.modeTitle1;
        }
        else if (mode == 2) {
            super.infoButton = new MenuItem(Strings.modeAction2, 3, this);
            super.title = Strings.modeTitle2;
        }
        else if (mode == 3) {
            super.infoButton = new MenuItem(Strings.modeAction3, 4, this);
            super.title = Strings.modeTitle3;
        }
        else if (mode == 4) {
            super.infoButton = new MenuItem(Strings.modeAction4, 5, this);
            // Mode 4 also prepares the "use all" entry (code 8) that action 0 offers.
            super.x2 = new MenuItem(Strings.useAllLabel, 8, this);
            super.title = Strings.modeTitle4;
        }
        else if (mode == 7) {
            super.infoButton = new MenuItem(Strings.modeAction7, 7, this);
            super.title = Strings.modeTitle7;
        }
        else if (mode == 8) {
            super.infoButton = new MenuItem(Strings.modeAction8, 12, this);
            super.title = Strings.modeTitle8;
        }
        GameHud.placeWidget(super.extraButton, 2);
        super.children.add(super.extraButton);
        if (PirateWarCanvas.touchMode) {
            // In touch mode the mode button is anchored centred over the area right of the grid,
            // just above the panel's bottom edge.
            super.infoButton.setAnchorLabel(super.x + super.gridWidth + (super.panelWidth - super.gap * 3 - super.gridWidth) / 2 + super.cellSize / 2, super.y + super.panelHeight7 - MenuItem.height / 2 - 5, null, super.infoButton.label);
            super.children.add(super.infoButton);
        }
        // Replaces the shared slot array with empty entries, one per slot position, dropping
        // anything previously placed.
        SynthesisPanel.slots = new ItemEntry[super.slotPositions.length];
        if (!PirateWarCanvas.touchMode) {
            // Key mode relabels close and maps the menu and mode buttons to the right and left
            // soft keys.
            super.closeButton.label = new StringBuffer(String.valueOf(Strings.back)).append(" ").append(Strings.closeSuffix).toString();
            super.rightButton = super.extraButton;
            super.leftButton = super.infoButton;
        }
        // Devices with soft keys also get back mapped to close and OK mapped to the mode button.
        if (PirateWarCanvas.hasSoftKeys()) {
            super.backButton = super.closeButton;
            super.okButton = super.infoButton;
        }
        // An existing grid selection is re-applied with the new layout.
        if (super.selectedIndex >= 0) {
            this.refreshSelection();
        }
    }

    /**
     * Handles button codes. Each branch sends at most one request, and codes that do not match any
     * case do nothing.
     */
    public final void onPress(final int n, final int amount) {
        switch (n) {
            default: {
                return;
            }
            case -1: {
                // Back returns to the screen behind the parent when there is a parent, otherwise
                // to the world screen.
                if (super.parent != null) {
                    super.parent.show(super.parent.parent);
                    return;
                }
                PirateWarCanvas.worldScreen.display();
                return;
            }
            case 0: {
                // Select needs an item chosen in the grid. Mode 4 opens an amount menu instead of
                // sending anything; modes 0, 7 and 8 each use their own request. Every other mode
                // sends craft step 1 with the incoming amount cast to short.
                if (super.selectedItem == null) {
                    return;
                }
                if (this.mode == 0) {
                    GamePacketSender.instance().sendTypedShort((byte)0, (byte)0, super.selectedItem.itemId, super.selectedItem.itemType, (short)1);
                    return;
                }
                if (this.mode == 4) {
                    if (super.x2 == null) {
                        super.x2 = new MenuItem(Strings.useAllLabel, 8, this);
                    }
                    final ObjectList list;
                    (list = new ObjectList()).add(super.x2);
                    list.add(new MenuItem(Strings.enterAmountLabel, 9, this));
                    PirateWarCanvas.showMenu(Strings.amountPrompt, list, true);
                    return;
                }
                if (this.mode == 7) {
                    GamePacketSender.instance().sendShortPair((byte)1, super.selectedItem.itemId, (short)0);
                    return;
                }
                if (this.mode == 8) {
                    GamePacketSender.instance().sendByteShortShort((byte)14, super.selectedItem.itemId, super.selectedItem.itemType, (short)1);
                    return;
                }
                GamePacketSender.instance().sendCraftAction(this.mode, (byte)1, super.selectedItem.itemId, super.selectedItem.itemType, (short)amount);
                // In modes 2, 3 and 4 a filled second slot is emptied after sending; other modes
                // leave it as it is.
                if (this.mode != 2 && this.mode != 3 && this.mode != 4 || SynthesisPanel.slots[1] == null) {
                    return;
                }
                SynthesisPanel.slots[1] = null;
                return;
            }
            case 1: {
                // Sends the first slot's item with subtype 1; nothing is sent until slot 0 is
                // filled.
                if (SynthesisPanel.slots[0] == null) {
                    PirateWarCanvas.showMessage(Strings.selectItemFirst);
                    return;
                }
                GamePacketSender.instance().sendTypedShort((byte)0, (byte)1, SynthesisPanel.slots[0].itemId, SynthesisPanel.slots[0].itemType, (short)1);
                return;
            }
            case 3: {
                if (SynthesisPanel.slots[0] == null) {
                    PirateWarCanvas.showMessage(Strings.selectMaterialFirst);
                    return;
                }
                // Actions 3, 4 and 5 clear the second slot before sending steps 7, 6 and 5. Only
                // step 5 sends the item's count; the others send 1.
                if (SynthesisPanel.slots[1] != null) {
                    SynthesisPanel.slots[1] = null;
                }
                GamePacketSender.instance().sendCraftAction(this.mode, (byte)7, SynthesisPanel.slots[0].itemId, SynthesisPanel.slots[0].itemType, (short)1);
                return;
            }
            case 5:
            {
                if (SynthesisPanel.slots[0] == null) {
                    PirateWarCanvas.showMessage(Strings.selectMaterialFirst);
                    return;
                }
                if (SynthesisPanel.slots[1] != null) {
                    SynthesisPanel.slots[1] = null;
                }
                GamePacketSender.instance().sendCraftAction(this.mode, (byte)5, SynthesisPanel.slots[0].itemId, SynthesisPanel.slots[0].itemType, SynthesisPanel.slots[0].count);
                return;
            }
            case 2:
            {
                if (SynthesisPanel.slots[0] == null) {
                    PirateWarCanvas.showMessage(Strings.selectMaterialFirst);
                    return;
                }
                // Step 4 needs both slots filled but sends zeroed item fields.
                if (SynthesisPanel.slots[1] == null) {
                    PirateWarCanvas.showMessage(Strings.selectSecondMaterial);
                    return;
                }
                GamePacketSender.instance().sendCraftAction(this.mode, (byte)4, (short)0, (byte)0, (short)0);
                return;
            }
            case 4:
            {
                if (SynthesisPanel.slots[0] == null) {
                    PirateWarCanvas.showMessage(Strings.selectMaterialFirst);
                    return;
                }
                if (SynthesisPanel.slots[1] != null) {
                    SynthesisPanel.slots[1] = null;
                }
                GamePacketSender.instance().sendCraftAction(this.mode, (byte)6, SynthesisPanel.slots[0].itemId, SynthesisPanel.slots[0].itemType, (short)1);
                return;
            }
            case 6:{
                int n2 = 0;
                try {
                    // Negative or unparsable input becomes 1, while 0 is passed through; for
                    // example, "-3" and "abc" both give 1.
                    if ((n2 = Integer.parseInt(this.inputDialog.inputField.getText())) < 0) {
                        n2 = 1;
                    }
                }
                catch (Exception ex) {
                    n2 = 1;
                }
                this.useItem(n2);
                PirateWarCanvas.clearScreens();
                return;
            }
            case 8: {
                // "Use all" sends the selected item's full count.
                if (super.selectedItem != null) {
                    this.useItem(super.selectedItem.count);
                }
                PirateWarCanvas.clearScreens();
                return;
            }
            case 7:{
                // Actions 7 and 12 both require two filled slots, but 12 sends only the first
                // slot's item, id, type and count.
                if (SynthesisPanel.slots[0] == null || SynthesisPanel.slots[1] == null) {
                    return;
                }
                GamePacketSender.instance().sendShortPair((byte)2, SynthesisPanel.slots[0].itemId, SynthesisPanel.slots[1].itemId);
                return;
            }
            case 12:{
                if (SynthesisPanel.slots[0] == null || SynthesisPanel.slots[1] == null) {
                    return;
                }
                GamePacketSender.instance().sendByteShortShort((byte)17, SynthesisPanel.slots[0].itemId, SynthesisPanel.slots[0].itemType, SynthesisPanel.slots[0].count);
                return;
            }
            case 9:{
                PirateWarCanvas.clearScreens();
                // Closes open screens first, then opens the amount dialog whose OK fires action 6.
                // The dialog is stored so action 6 can read its field.
                this.inputDialog = PirateWarCanvas.showListDialog(Strings.amountPrompt, new MenuItem(Strings.okLabel, 6, 0, this), true, Strings.modeTitle4);
                PirateWarCanvas.activeDialog = this.inputDialog;
                return;
            }
            case 10:{
                // Builds a menu of the other modes, leaving out the current one. The extra entry
                // is always listed, and the close button is listed only in key mode. Entries fire
                // action 11, which sends the second onPress argument as a byte.
                final ObjectList list2 = new ObjectList();
                if (!PirateWarCanvas.touchMode) {
                    list2.add(this.closeButton);
                }
                if (this.mode != 1) {
                    list2.add(new MenuItem(Strings.modeTitle1, 11, 9, this));
                }
                if (this.mode != 4) {
                    list2.add(new MenuItem(Strings.modeTitle4, 11, 12, this));
                }
                if (this.mode != 2) {
                    list2.add(new MenuItem(Strings.modeTitle2, 11, 10, this));
                }
                if (this.mode != 3) {
                    list2.add(new MenuItem(Strings.modeTitle3, 11, 13, this));
                }
                list2.add(new MenuItem(Strings.extraModeTitle, 11, 11, this));
                PirateWarCanvas.popupMenu.showChoices(list2, 2, Strings.menuLabel);
                return;
            }
            case 11:{
                GamePacketSender.instance().sendByteShortByte((byte)amount, (short)0, (byte)0);
                return;
            }
        }
    }

    /**
     * Looks the selected item up in the inventory by type and id, and sends nothing if it is not
     * found. The amount is capped at the count held; for example, a request for 50 with 12 held
     * sends 12.
     */
    private void useItem(final int amount) {
        ItemEntry itemEntry;
        if ((itemEntry = ItemEntry.findByTypeAndId(super.selectedItem.itemType, super.selectedItem.itemId, Player.inventory)) != null) {
            int count;
            if ((count = amount) > itemEntry.count) {
                count = itemEntry.count;
            }
            if (super.selectedItem != null) {
                GamePacketSender.instance().sendCraftAction(this.mode, (byte)1, super.selectedItem.itemId, super.selectedItem.itemType, (short)count);
            }
        }
    }

    public final void drawBonusLabel(final Graphics2 graphics2) {
        if (this.mode == 4) {
            // The rate index is (itemId - 44) % 6, and the label shows only for indexes 0–4, read
            // from bonusRates one place further on. For example, itemId 46 gives index 2 and shows
            // bonusRates[3], while 49 gives 5 and shows nothing.
            if (SynthesisPanel.slots[0] != null && (SynthesisPanel.slots[0].itemId - 44) % 6 < 5) {
                Font.infoFont.drawText(graphics2, new StringBuffer(String.valueOf(Strings.successRate)).append(SynthesisPanel.bonusRates[(SynthesisPanel.slots[0].itemId - 44) % 6 + 1]).append("%").toString(), super.textX, super.gridY, 0);
            }
        }
        else if (this.mode == 7) {
            if (super.phase == 0) {
                // The image is loaded on the first call and only drawn from the next call onward.
                if (GameHud.hudImage9 == null) {
                    GameHud.hudImage9 = SpriteImage.loadFromResource("/interface/muiten.png");
                }
                else {
                    graphics2.drawRegion(GameHud.hudImage9, 20, 0, 33, 14, 0, super.x + super.gridWidth + (super.panelWidth - super.gridWidth) / 2 - 2, super.slotPositions[0][1] + super.cellSize, 33);
                }
            }
        }
        else if (this.mode == 8 && SynthesisPanel.slots[0] != null) {
            Font.infoFont.drawText(graphics2, new StringBuffer(String.valueOf(Strings.successRate)).append(this.chance).append("%").toString(), super.textX, super.gridY, 0);
        }
    }

    /**
     * Marks the grid cell whose item matches slot 0 by both id and type.
     */
    public final void drawSlotHighlight(final Graphics2 graphics2, final int n, final int n2, final ItemEntry itemEntry) {
        if (SynthesisPanel.slots[0] != null && SynthesisPanel.slots[0].itemId == itemEntry.itemId && SynthesisPanel.slots[0].itemType == itemEntry.itemType) {
            graphics2.drawImage(GameHud.hudImage11, n, n2 - super.cellSize / 2 + 2, 36);
        }
    }

    /**
     * Always returns false, whatever the arguments.
     */
    public final boolean hasMatchingEquip(short n, final byte b) {
        return false;
    }

    public final void consumeEquipped() {
        super.ready = false;
	    this.refreshSelection();
    }

    /**
     * Reads the inventory entry at selectedIndex; a non-null entry becomes the selection and
     * resets the select button. If the entry is null, the previous selection is kept and its menu
     * returned. The result is null only when no item has ever been selected.
     */
    public final ObjectList buildSelectionMenu() {
        ObjectList result = null;
        ItemEntry selectedItem;
        if ((selectedItem = (ItemEntry)Player.inventory.get(super.selectedIndex)) != null) {
            super.selectedItem = selectedItem;
            super.actionButton.label = Strings.selectLabel;
            super.actionButton.style = 1;
        }
        if (super.selectedItem != null) {
            result = super.selectedItem.createMenu();
        }
        return result;
    }

    @Override
    public final void updateAnimation() {
        // Mode 0 runs an inline two-step sequence; modes 2, 3, 4 and 7 use updateCast; modes 1 and
        // 8 use the base advanceAnimation. Other modes do not animate.
        if (this.mode == 0) {
            if (super.phase == 1) {
                final SynthesisPanel panel;
                if ((panel = this).phase == 1) {
                    ++panel.phaseTimer;
                    // Mode 0 acts only on every fifth tick. The first step calls drawFrame 75
                    // between the two slot centres and sets a deadline of timer + 11 + (w/6·4)/5.
                    // With w = 70 that is 5 + 11 + 8 = 24, so the end step runs at tick 25.
                    if (panel.phaseTimer % 5 == 0) {
                        if (panel.phaseDeadline == 0) {
                            panel.drawFrame((short)75, 0, panel.slotPositions[0][0] + panel.cellSize / 2, panel.slotPositions[0][1] + panel.cellSize / 2, panel.slotPositions[1][0] + panel.cellSize / 2, panel.slotPositions[1][1] + panel.cellSize / 2);
                            SynthesisPanel.slots[0].delay = true;
                            panel.phaseDeadline = panel.phaseTimer + 11 + (panel.panelWidth - panel.gap * 3 - panel.gridWidth) / 6 * 2 * 2 / 5;
                        }
                        else if (panel.phaseTimer >= panel.phaseDeadline) {
                            panel.drawFrame((short)53, 0, panel.slotPositions[1][0] + panel.cellSize / 2, panel.slotPositions[1][1] + panel.cellSize / 2, panel.slotPositions[1][0] + panel.cellSize / 2, panel.slotPositions[1][1] + panel.cellSize / 2);
                            // Unlike updateCast, mode 0 returns straight to phase 0 with slot 0
                            // emptied and shows no message.
                            panel.phase = 0;
                            panel.phaseTimer = 0;
                            panel.phaseDeadline = 0;
                            SynthesisPanel.slots[0] = null;
                            if (SynthesisPanel.slots[1] != null) {
                                SynthesisPanel.slots[1].delay = false;
                            }
                        }
                    }
                }
            }
        }
        else if (this.mode == 1) {
            super.advanceAnimation();
        }
        else if (this.mode == 2) {
            this.updateCast();
        }
        else if (this.mode == 3) {
            this.updateCast();
        }
        else if (this.mode == 4) {
            this.updateCast();
        }
        else if (this.mode == 7) {
            this.updateCast();
        }
        else if (this.mode == 8) {
            super.advanceAnimation();
        }
    }

    /**
     * Runs on every tick. In phase 1 the first tick calls drawFrame 75 from slot 0 to slot 1. The
     * deadline here subtracts 3·n instead of 3·gap; for example, n = 0, panelWidth 300 and
     * gridWidth 200 give 100/6 = 16, ·4 = 64, /5 = 12, so the deadline is 1 + 11 + 12 = 24.
     */
    private void updateCast() {
        if (super.phase == 1) {
            ++super.phaseTimer;
            if (super.phaseDeadline == 0) {
                int n = 0;
                if (this.mode == 7) {
                    SynthesisPanel.slots[0].state = 0;
                    // Mode 7 offsets both points by a quarter cell and resets slot 0's state
                    // instead of setting its delay flag.
                    n = super.cellSize / 4;
                }
                else {
                    SynthesisPanel.slots[0].delay = true;
                }
                super.drawFrame((short)75, 0, super.slotPositions[0][0] + super.cellSize / 2 + n, super.slotPositions[0][1] + super.cellSize / 2 + n, super.slotPositions[1][0] + super.cellSize / 2 + n, super.slotPositions[1][1] + super.cellSize / 2 + n);
                super.phaseDeadline = super.phaseTimer + 11 + (super.panelWidth - n * 3 - super.gridWidth) / 6 * 2 * 2 / 5;
            }
            else if (super.phaseTimer >= super.phaseDeadline) {
                int n3 = 0;
                if (this.mode == 7) {
                    n3 = super.cellSize / 4;
                }
                super.drawFrame((short)53, 0, super.slotPositions[1][0] + super.cellSize / 2 + n3, super.slotPositions[1][1] + super.cellSize / 2 + n3, super.slotPositions[1][0] + super.cellSize / 2 + n3, super.slotPositions[1][1] + super.cellSize / 2 + n3);
                // At the deadline, drawFrame 53 runs at slot 1 and phase 2 begins.
                super.phase = 2;
                super.phaseTimer = 0;
                super.phaseDeadline = 0;
                if (SynthesisPanel.slots[0] != null) {
                    if (this.mode == 7) {
                        // Mode 7 keeps slot 0 and marks slot 1 done. Other modes move slot 0 into
                        // slot 1, except mode 4, which keeps its existing slot 1, and then empty
                        // slot 0.
                        SynthesisPanel.slots[1].state = TileMap.doneState;
                    }
                    else {
                        if (this.mode != 4) {
                            SynthesisPanel.slots[1] = SynthesisPanel.slots[0];
                        }
                        if (SynthesisPanel.slots[1] != null) {
                            SynthesisPanel.slots[1].delay = false;
                        }
                        SynthesisPanel.slots[0] = null;
                    }
                }
            }
        }
        else if (super.phase == 2) {
            ++super.phaseTimer;
            // Phase 2 holds for 20 ticks, then resets to phase 0 and shows the pending message.
            if (super.phaseTimer >= 20) {
                super.phase = 0;
                super.phaseTimer = 0;
                super.phaseDeadline = 0;
                PirateWarCanvas.showMessage(super.pendingMessage);
            }
        }
    }

    /**
     * The commit button is the menu button, the one that fires action 10.
     */
    public final MenuItem getCommitButton() {
		return super.extraButton;
	}

    static {
        // Registers the class with Static under id 93 when the class is loaded.
        Static.regClass(93);
        cinitclone();
    }

	public static void cinitclone() {
	}
}
