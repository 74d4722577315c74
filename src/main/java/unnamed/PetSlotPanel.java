/*
 * Shows a two-slot panel over the previous page, with the hero's details and a timed item in each
 * slot from Player.questSlots. Start, stop, close and collect buttons send pet and slot requests
 * through GamePacketSender. setMode decides which buttons are live and what the status line says.
 * tick counts slot timers down, and render shows a countdown, a collect label or an
 * hours-and-minutes duration for each slot. Selection comes from skill-slot keys in key mode
 * (useSideItem) or from taps in touch mode (updateSideButtons).
 */
package unnamed;

import unnamed.Font;
import com.dorverio.onepiece.ObjectList;
import com.dorverio.onepiece.Screen;
import com.dorverio.onepiece.Graphics2;

public final class PetSlotPanel extends Page {
    private Message heroInfo;
    private int panelX;
    private int panelY;
    private int panelWidth;
    private int panelHeight;
    /**
     * Index into Player.questSlots and slotPositions; -1 means nothing is selected, which stays
     * the case in touch mode until a slot is tapped.
     */
    private int selectedSlot;
    /**
     * Last value given to setMode; render animates trailing dots only while this is 1.
     */
    private int mode;
    /**
     * setMode writes the status text through this static reference rather than through this, so it
     * must point at the panel before setMode runs.
     */
    public static PetSlotPanel instance;

    public static void clears() {
        PetSlotPanel.instance = null;
    }

    private MenuItem closeButton;
    private MenuItem startButton;
    private MenuItem stopButton;
    private MenuItem collectButton;
    /**
     * Side of the square tap area around each slot centre, also used to lift the slot captions
     * half a slot above the centre.
     */
    private int slotSize;
    private ObjectList buttons;
    /**
     * Offsets of each slot centre from the panel origin; index i lines up with
     * Player.questSlots[i].
     */
    private int[][] slotPositions;
    private String statusText;

    public PetSlotPanel() {
        this.statusText = "";
        this.slotSize = 56;
        this.selectedSlot = -1;
        // Both slots share x = 190 and sit 65 px apart vertically.
        this.slotPositions = new int[][]{{190, 60}, {190, 125}};
        this.panelWidth = 240;
        this.panelHeight = 215;
        // Centres the panel on screen; for example, centerX 160 and width 240 give panelX 40.
        this.panelX = Screen.centerX - this.panelWidth / 2;
        this.panelY = Screen.centerY - this.panelHeight / 2;
        if (!PirateWarCanvas.touchMode) {
            // Without touch input the panel is raised by 18 px.
            this.panelY -= 18;
        }
        this.buttons = new ObjectList();
        this.heroInfo = new Message(BattleScreen.hero.currentObject);
        this.heroInfo.name = BattleScreen.hero.effects;
        this.heroInfo.owner = BattleScreen.hero;
        // The second argument of each MenuItem is the action code that onPress switches on: -1
        // close, 1 start, 2 stop, 3 collect.
        this.closeButton = new MenuItem(Strings.back, -1, this);
        this.startButton = new MenuItem(Strings.startLabel, 1, this);
        this.stopButton = new MenuItem(Strings.stopLabel, 2, this);
        this.collectButton = new MenuItem(Strings.collectLabel, 3, this);
        if (PirateWarCanvas.touchMode) {
            // Start and stop share one anchor; setMode puts only one of them in the buttons list,
            // so only one is drawn and updated.
            this.startButton.setAnchorLabel(this.panelX + 190, this.panelY + 169, null, this.startButton.label);
            this.stopButton.setAnchorLabel(this.panelX + 190, this.panelY + 169, null, this.stopButton.label);
            // Close sits at the panel's top-right corner with an empty label.
            this.closeButton.setAnchorLabel(this.panelX + this.panelWidth - 13, this.panelY + 13, MenuPanel.headerFont, "");
        } else {
            GameHud.placeWidget(this.startButton, 0);
            GameHud.placeWidget(this.stopButton, 0);
            GameHud.placeWidget(this.closeButton, 2);
            GameHud.placeWidget(this.collectButton, 1);
            // Key mode preselects slot 0, so the highlight and the collect action have a target
            // from the start.
            this.selectedSlot = 0;
        }
    }

    /**
     * Levels of zero or below are ignored.
     */
    public final void setLevel(int level) {
        if (level > 0 && this.startButton != null) {
            this.startButton.setLevel(level);
        }
    }

    /**
     * Rebuilds the visible buttons and the four soft-key assignments for the given state. Modes 0
     * and 3 are both idle with start and close, but only mode 0 also shows the panel over
     * worldScreen. Mode 1 swaps in stop, and mode 2 clears every soft key and leaves the list
     * empty. Any other value clears the list but leaves the soft keys as they were.
     */
    public final void setMode(byte mode) {
        this.buttons.clear();
        this.mode = mode;
        if (mode == 0) {
            PetSlotPanel.instance.show(PirateWarCanvas.worldScreen);
            PetSlotPanel.instance.statusText = Strings.idleStatus;
            this.buttons.add(this.startButton);
            this.buttons.add(this.closeButton);
            super.okButton = this.startButton;
            super.backButton = this.closeButton;
            super.middleButton = this.startButton;
            super.rightButton = this.closeButton;
            // Resets start's delay and hover so it does not appear already pressed; tick keeps
            // hover cleared for as long as delay stays 0.
            this.startButton.delay = 0;
            this.startButton.hovered = false;
        } else if (mode == 1) {
            PetSlotPanel.instance.statusText = Strings.runningStatus;
            this.buttons.add(this.stopButton);
            this.buttons.add(this.closeButton);
            super.okButton = this.stopButton;
            super.backButton = this.closeButton;
            super.middleButton = this.stopButton;
            super.rightButton = this.closeButton;
        } else if (mode == 2) {
            PetSlotPanel.instance.statusText = Strings.finishedStatus;
            super.okButton = null;
            super.backButton = null;
            super.middleButton = null;
            super.rightButton = null;
        } else if (mode == 3) {
            PetSlotPanel.instance.statusText = Strings.idleStatus;
            this.buttons.add(this.startButton);
            this.buttons.add(this.closeButton);
            super.okButton = this.startButton;
            super.backButton = this.closeButton;
            super.middleButton = this.startButton;
            super.rightButton = this.closeButton;
            this.startButton.delay = 0;
            this.startButton.hovered = false;
        }
    }

    /**
     * Maps button codes to requests: close sends pet action -1 and shows a wait notice, start
     * sends 1, stop sends 3, and collect sends the selected slot's itemId. Collect indexes
     * questSlots with selectedSlot, so a slot must already be selected.
     */
    public final void onPress(int action, int param) {
        switch (action) {
            case -1:
            GamePacketSender.instance().sendPetAction((byte)(-1));
            PirateWarCanvas.showNotice(Strings.pleaseWait, true);
            break;
            case 3:
            if (Player.questSlots[this.selectedSlot] != null) {
                GamePacketSender.instance().sendByteShort((byte)0, Player.questSlots[this.selectedSlot].itemId);
            }
            break;
            case 1:
            GamePacketSender.instance().sendPetAction((byte)1);
            break;
            case 2:
            GamePacketSender.instance().sendPetAction((byte)3);
            break;
        }
        // Every code, handled or not, is passed on to Page.onPress afterwards.
        super.onPress(action, param);
    }

    public final void render(Graphics2 graphics) {
        // The parent page is drawn first so this panel appears on top of it.
        if (super.parent != null) {
            super.parent.render(graphics);
        }
        PirateWarCanvas.drawBackground(graphics);
        if (!PirateWarCanvas.lowDetail) {
            GameHud.drawInsetPanel(graphics, this.panelX, this.panelY, this.panelWidth, this.panelHeight);
        }
        if (PirateWarCanvas.wideLayout) {
            // Wide layouts make the detail card 6 px wider.
            GameHud.drawCard(graphics, this.panelX + 22, this.panelY + 30, GameHud.footerOffset + 6, GameHud.panelHeight, 3);
        } else {
            GameHud.drawCard(graphics, this.panelX + 22, this.panelY + 30, GameHud.footerOffset, GameHud.panelHeight, 3);
        }
        ListPanel.drawDetails(graphics, this.heroInfo, this.panelX + 22, this.panelY + 30, GameHud.footerOffset);
        // Bordered strip 22 px in from each side near the bottom, holding the status text.
        GameHud.drawBorderedPanel(graphics, this.panelX + 22, this.panelY + this.panelHeight - 22 - 5, this.panelWidth - 44, 20, (byte)1, 1);

        String text = this.statusText;
        if (this.mode == 1) {
            // animated trailing dots while running
            for (int n = 0; n < PirateWarCanvas.frameCount / 6 % 3; ++n) {
                text = new StringBuffer(String.valueOf(text)).append(".").toString();
            }
        }
        Font.statusFont.drawText(graphics, text, this.panelX + this.panelWidth / 2, this.panelY + this.panelHeight - 12 - 6 - 5, 2);
        // For each slot: a base frame, then either the item with a caption above it or an
        // empty-slot image, then the selection highlight in key mode.
        for (int i = 0; i < Player.questSlots.length; ++i) {
            graphics.drawImage(GameHud.bottomBarImages[0], this.panelX + this.slotPositions[i][0], this.panelY + this.slotPositions[i][1], 3);
            if (Player.questSlots[i] != null) {
                final ItemEntry itemData = Player.questSlots[i];
                final int n2 = this.panelX + this.slotPositions[i][0] + 1;
                final int n3 = this.panelY + this.slotPositions[i][1];
                final Graphics2 graphics2 = graphics;
                int n5 = n3;
                int n6 = n2;
                final Graphics2 g = graphics2;
                // If the icon or its image is not available, an animated sprite cycling with
                // frameCount is drawn in its place.
                final DisplayInfo itemFrame = Assets2.loadIcon(itemData.iconId, Assets2.iconGroup, (short)23000);
                if (itemFrame != null && itemFrame.image != null) {
                    g.drawImage(itemFrame.image, n6, n5, 3);
                }
                else {
                    GameHud.sprite9.draw(PirateWarCanvas.frameCount % GameHud.sprite9.frames, n6, n5, 0, 3, g);
                }
                graphics2.drawImage(GameHud.bottomBarImages[3], n2, n3 - this.slotSize / 2, 3);
                // A positive tier means a running timer: an 11×11 frame cycles through four rows
                // of bottomBarImages[2] every 12 frames, next to the timer text. Tier 0 shows the
                // collect label. A negative tier shows level as a duration.
                if (Player.questSlots[i].tier > 0) {
                    graphics.drawRegion(GameHud.bottomBarImages[2], 0, PirateWarCanvas.frameCount / 12 % 4 * 11, 11, 11, 0, this.panelX + this.slotPositions[i][0] + 1 - 22, this.panelY + this.slotPositions[i][1] - this.slotSize / 2, 3);
                    Player.questSlots[i].stats.draw(graphics, Font.numberFont, this.panelX + this.slotPositions[i][0] + 1 - 6, this.panelY + this.slotPositions[i][1] - this.slotSize / 2 - 5, 0);
                }
                else if (Player.questSlots[i].tier == 0) {
                    Font.labelFont.drawText(graphics, Strings.collectLabel, this.panelX + this.slotPositions[i][0] + 1, this.panelY + this.slotPositions[i][1] - this.slotSize / 2 - 5, 2);
                }
                else {
                    // Splits level into hours and minutes; for example, 135 gives "2h15'", while
                    // 120 gives just "2h".
                    String s = new StringBuffer(String.valueOf(Player.questSlots[i].level / 60)).append("h").toString();
                    if (Player.questSlots[i].level % 60 != 0) {
                        s = new StringBuffer(String.valueOf(s)).append(Player.questSlots[i].level % 60).append("'").toString();
                    }
                    Font.statusFont.drawText(graphics, s, this.panelX + this.slotPositions[i][0] + 1, this.panelY + this.slotPositions[i][1] - this.slotSize / 2 - 5, 2);
                }
            }
            else {
                graphics.drawImage(GameHud.bottomBarImages[1], this.panelX + this.slotPositions[i][0], this.panelY + this.slotPositions[i][1], 3);
            }
            if (!PirateWarCanvas.touchMode && i == this.selectedSlot) {
                // Two 70 px frames stacked vertically alternate every 4 frames to make the
                // highlight blink.
                graphics.drawRegion(GameHud.bottomBarImages[4], 0, 70 * (PirateWarCanvas.frameCount / 4 % 2), 72, 70, 0, this.panelX + this.slotPositions[i][0], this.panelY + this.slotPositions[i][1], 3);
            }
        }
        // Touch mode draws only the buttons in the current list at their anchors; key mode lets
        // Page draw its soft-key bar.
        if (PirateWarCanvas.touchMode) {
            for (int m = 0; m < this.buttons.size(); ++m) {
                final MenuItem b = (MenuItem)this.buttons.get(m);
                b.render(graphics, b.anchorX, b.anchorY);
            }
        }
        else {
            super.render(graphics);
        }
    }

    /**
     * Advances each running slot timer (tier > 0). A slot whose timer reaches zero during this
     * tick gets tier 0, so render switches it to the collect label. A timer already at zero before
     * the tick gives -1 and leaves the tier unchanged.
     */
    public final void tick() {
        if (this.startButton != null && this.startButton.delay == 0) {
            this.startButton.hovered = false;
        }
        if (super.parent != null) {
            super.parent.tick();
        }
        for (int i = 0; i < Player.questSlots.length; ++i) {
            if (Player.questSlots[i] != null && Player.questSlots[i].tier > 0) {
                GameTimer stats;
                int running;
                if ((stats = Player.questSlots[i].stats).seconds > 0) {
                    stats.tick();
                    running = stats.seconds > 0 ? 1 : 0;
                }
                else {
                    running = -1;
                }
                final int running2 = running;
                if (running2 == 0) {
                    Player.questSlots[i].tier = 0;
                }
            }
        }
    }

    /**
     * Key 1 moves the selection up and stops at 0. Key 3 only moves down from 0 or below, so -1
     * becomes 0 and 0 becomes 1. Selection therefore stays within 0..1, or remains -1 if key 1 is
     * pressed with nothing selected. Both key slots are released so one press moves once.
     */
    public final void useSideItem() {
        boolean b = false;
        if (PirateWarCanvas.isSkillSlotHeld(1)) {
            if (this.selectedSlot > 0) {
                --this.selectedSlot;
            }
            PirateWarCanvas.releaseSkillSlot(1);
            b = true;
        }
        else if (PirateWarCanvas.isSkillSlotHeld(3)) {
            if (this.selectedSlot <= 0) {
                ++this.selectedSlot;
            }
            PirateWarCanvas.releaseSkillSlot(3);
            b = true;
        }
        // Only after a move: the collect soft keys appear when the newly selected slot holds an
        // item and are removed when it does not.
        if (b && this.selectedSlot >= 0) {
            if (Player.questSlots[this.selectedSlot] != null) {
                super.leftButton = this.collectButton;
                super.lowerMiddleButton = this.collectButton;
            }
            else {
                super.leftButton = null;
                super.lowerMiddleButton = null;
            }
        }
        super.useSideItem();
    }

    public final void updateSideButtons() {
        for (int i = 0; i < this.slotPositions.length; ++i) {
            // Hit-tests a slotSize square centred on each slot. The tap flag is cleared so later
            // handlers in this frame do not react to the same tap.
            if (PirateWarCanvas.touchTapped && PirateWarCanvas.isPointIn(this.panelX + this.slotPositions[i][0] - this.slotSize / 2, this.panelY + this.slotPositions[i][1] - this.slotSize / 2, this.slotSize, this.slotSize)) {
                PirateWarCanvas.touchTapped = false;
                this.selectedSlot = i;
                if (Player.questSlots[i] != null) {
                    // Tapping a filled slot both selects it and fires collect immediately.
                    this.collectButton.activate();
                }
            }
        }
        // Only buttons in the current list get updates, matching what render draws in touch mode.
        for (int n = 0; n < this.buttons.size(); ++n) {
            ((MenuItem)this.buttons.get(n)).update();
        }
        super.updateSideButtons();
    }

    static {
        // Registers the class with Static under id 92 when the class is loaded.
        Static.regClass(92);
        cinitclone();
    }

	public static void cinitclone() {
	}
}
