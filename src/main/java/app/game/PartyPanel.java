package app.game;

import com.dorverio.onepiece3.Canvas2;
import com.dorverio.onepiece3.FontLoader;
import com.dorverio.onepiece3.ObjectList;
import com.dorverio.onepiece3.Screen;

/**
 * Party/companion panel: a player info card, two companion slots
 * and a title bar at the bottom.
 */
public final class PartyPanel extends Scene {
    /** Singleton instance */
    public static PartyPanel instance;

    /** Title shown in the bottom bar */
    private String title = "";

    /** Buttons drawn and handled in touch mode */
    private ObjectList slots = new ObjectList();

    /** Player info card shown at the top */
    private Mail panel;

    /** Panel X position */
    private int panelX;

    /** Panel Y position */
    private int panelY;

    /** Panel width */
    private int panelWidth;

    /** Panel height */
    private int panelHeight;

    /** Companion slot size */
    private int slotSize = 56;

    /** Selected slot index for keyboard navigation */
    private int selectedIndex = -1;

    /** Current state set by setMode3 */
    private int mode;

    /** Close button */
    private TextSprite closeButton;

    /** Button shown in states 0 and 3 */
    private TextSprite firstButton;

    /** Button shown in state 1 */
    private TextSprite secondButton;

    /** Acts on the selected slot */
    private TextSprite useButton;

    /** Slot positions (relative to panelX, panelY) */
    private int[][] slotOffsets = {{190, 60}, {190, 125}};

    public PartyPanel() {
        // 1. Panel dimensions
        panelWidth = 240;
        panelHeight = 215;
        // Centres the panel on the screen; with a width of 240 the left edge sits 120 pixels left
        // of Screen.centerX.
        panelX = Screen.centerX - panelWidth / 2;
        panelY = Screen.centerY - panelHeight / 2;
        // Outside touch-only mode the panel is raised by 18 pixels.
        if (!GameCanvas.touchOnly) panelY -= 18;

        // 2. Setup the player info card (mail)
        panel = new Mail(BattleScene.player.portrait);
        panel.name = BattleScene.player.displayName;
        panel.owner = BattleScene.player;

        // 3. Buttons
        closeButton = new TextSprite(Strings.BACK, -1, this);
        firstButton = new TextSprite(Strings.ITEM_USE, 1, this);
        secondButton = new TextSprite(Strings.ITEM_DROP, 2, this);
        useButton = new TextSprite(Strings.NONE, 3, this);

        // 4. Touch layout
        if (GameCanvas.touchOnly) {
            firstButton.setup(panelX + 190, panelY + 169, null, firstButton.label);
            secondButton.setup(panelX + 190, panelY + 169, null, secondButton.label);
            closeButton.setup(panelX + panelWidth - 13, panelY + 13, MenuPanel.primaryMenu, "");
        } else {
            ItemBar.positionSlot(firstButton, 0);
            ItemBar.positionSlot(secondButton, 0);
            ItemBar.positionSlot(closeButton, 2);
            ItemBar.positionSlot(useButton, 1);
            // Keyboard mode starts with the first slot selected; in touch mode selectedIndex stays
            // -1 until a slot is tapped.
            selectedIndex = 0;
        }
    }

    /** Forwards a positive value to the first button. */
    public final void setPage(int delta) {
        // Zero and negative values are ignored, as is a call made before the buttons exist.
        if (delta > 0 && firstButton != null) firstButton.queueText(delta);
    }

    /**
     * Sets the title and the active buttons for the given state.
     *
     * @param state panel state (0 to 3)
     */
    public final void setMode3(byte state) {
        // The button list is rebuilt on every call, so only the buttons added for the new state
        // stay drawn and handled.
        slots.clear();
        mode = state;

        if (state == 0) {
            // Only state 0 opens the panel over the main scene; states 1 to 3 change an already
            // open panel.
            instance.open(GameCanvas.mainScene);
            instance.title = Strings.HEADER_MAIN;
            slots.add(firstButton);
            slots.add(closeButton);
            // Mapping the softkey roles to buttons lets keyboard input reach the same actions as
            // touch.
            primaryButton = firstButton;
            cancelButton = closeButton;
            centerButton = firstButton;
            backButton = closeButton;
            // Resetting the cooldown and hover gives the first button a fresh start each time
            // state 0 or 3 is entered.
            firstButton.cooldown = 0;
            firstButton.hovered = false;
        } else if (state == 1) {
            instance.title = Strings.HEADER_SELECT;
            slots.add(secondButton);
            slots.add(closeButton);
            primaryButton = secondButton;
            cancelButton = closeButton;
            centerButton = secondButton;
            backButton = closeButton;
        } else if (state == 2) {
            // No actions available
            instance.title = Strings.HEADER_BUSY;
            // In state 2 every softkey role is cleared and the button list stays empty, so no
            // action can be started.
            primaryButton = null;
            cancelButton = null;
            centerButton = null;
            backButton = null;
        } else if (state == 3) {
            instance.title = Strings.HEADER_MAIN;
            slots.add(firstButton);
            slots.add(closeButton);
            primaryButton = firstButton;
            cancelButton = closeButton;
            centerButton = firstButton;
            backButton = closeButton;
            firstButton.cooldown = 0;
            firstButton.hovered = false;
        }
    }

    /** Sends the command of the pressed button, then passes the action on. */
    public final void onPointerPress(int direction, int n) {
        switch (direction) {
            case -1:
                // Button -1 (close) sends -1; buttons 1 and 2 send 1 and 3. The byte differs from
                // the button id for button 2.
                ServerPacketSender.getInstance().sendByteJ((byte) -1);
                GameCanvas.showMessage(Strings.CLOSE_MESSAGE, true);
                break;

            case 1:
                ServerPacketSender.getInstance().sendByteJ((byte) 1);
                break;

            case 2:
                ServerPacketSender.getInstance().sendByteJ((byte) 3);
                break;

            case 3:
                // In touch mode selectedIndex is -1 until a slot is tapped, so this index relies
                // on a slot having been selected first.
                if (Player.party[selectedIndex] != null)
                    ServerPacketSender.getInstance().sendByteShortI((byte) 0, Player.party[selectedIndex].itemId);
                break;
        }
        // The base scene runs for every button after the command has been sent.
        super.onPointerPress(direction, n);
    }

    /** Draws the full party panel: base panel, info card, title bar, 2 slots and selection highlight. */
    public final void updateAndDraw(Canvas2 g) {
        // 1. Background
        if (parentScreen != null) parentScreen.updateAndDraw(g);
        // The overlay is drawn over the parent screen so the panel stands out from the screen
        // behind it.
        GameCanvas.drawOverlay(g);

        // 2. Main panel
        if (!GameCanvas.touchEnabled)
            ItemBar.drawTallPanel(g, panelX, panelY, panelWidth, panelHeight);

        // 3. Player info card (at top)
        if (GameCanvas.lowGraphic)
            ItemBar.drawCard(g, panelX + 22, panelY + 30, ItemBar.boxWidth + 6, ItemBar.boxHeight, 3);
        else ItemBar.drawCard(g, panelX + 22, panelY + 30, ItemBar.boxWidth, ItemBar.boxHeight, 3);
        // The card background is 6 pixels wider in low-graphics mode, while the mail content keeps
        // the normal width.
        ListMenu.drawMail(g, panel, panelX + 22, panelY + 30, ItemBar.boxWidth);

        // 4. Title bar (at bottom)
        ItemBar.drawSlotBox(g, panelX + 22, panelY + panelHeight - 22 - 5, panelWidth - 44, 20, (byte) 1, 1);
        String displayTitle = title;
        if (mode == 1) {
            // In state 1 the title gains 0, 1 or 2 dots, changing every 6 frames; frame 13 gives
            // 13 / 6 % 3 = 2 dots.
            for (int i = 0; i < GameCanvas.frameCounter / 6 % 3; i++)
                displayTitle = new StringBuffer(String.valueOf(displayTitle)).append(".").toString();
        }
        FontLoader.textFont.drawText(g, displayTitle, panelX + panelWidth / 2, panelY + panelHeight - 12 - 6 - 5, 2);

        // 5. Draw the two party slots
        for (int i = 0; i < Player.party.length; i++) {
            // Slot frame
            g.drawImage(ItemBar.spriteArray02[0], panelX + slotOffsets[i][0], panelY + slotOffsets[i][1], 3);

            // The loop runs over Player.party.length but indexes slotOffsets, which has two rows,
            // so the party must not hold more than two entries.
            if (Player.party[i] != null) {
                Item currentPartyItem = Player.party[i];
                int iconX = panelX + slotOffsets[i][0] + 1;
                int iconY = panelY + slotOffsets[i][1];
                int slotSizeLocal = slotSize;

                // Item icon, or a loading animation while it is missing
                ItemRef ref = ImageLoader.load(currentPartyItem.iconId, ImageLoader.cache, (short) 23000);
                // The icon may not be loaded yet; until then a looping loading animation is drawn
                // in its place.
                if (ref != null && ref.info != null)
                    g.drawImage(ref.info, iconX, iconY, 3);
                else
                    ItemBar.frameSet09.draw(GameCanvas.frameCounter % ItemBar.frameSet09.count, iconX, iconY, 0, 3, g);
                g.drawImage(ItemBar.spriteArray02[3], iconX, iconY - slotSizeLocal / 2, 3);

                // Countdown / none / hours-and-minutes indicator
                if (currentPartyItem.rank > 0) {
                    // A positive rank shows an animated 11x11 frame that steps every 12 frames
                    // through four frames, plus the remaining count.
                    g.drawRegion(ItemBar.spriteArray02[2], 0, GameCanvas.frameCounter / 12 % 4 * 11, 11, 11, 0, iconX - 22, iconY - slotSizeLocal / 2, 3);
                    currentPartyItem.animator.drawWithCount(g, FontLoader.iconGap, iconX - 6, iconY - slotSizeLocal / 2 - 5, 0);
                } else if (currentPartyItem.rank == 0) {
                    FontLoader.iconSheet.drawText(g, Strings.NONE, iconX, iconY - slotSizeLocal / 2 - 5, 2);
                } else {
                    // A negative rank shows maxCount as hours and minutes: 135 gives "2h15'", and
                    // 120 gives only "2h".
                    String levelText = new StringBuffer(String.valueOf(currentPartyItem.maxCount / 60)).append("h").toString();
                    if (currentPartyItem.maxCount % 60 != 0)
                        levelText = new StringBuffer(String.valueOf(levelText)).append(currentPartyItem.maxCount % 60).append("'").toString();
                    FontLoader.textFont.drawText(g, levelText, iconX, iconY - slotSizeLocal / 2 - 5, 2);
                }
            } else {
                // Empty-slot image
                g.drawImage(ItemBar.spriteArray02[1], panelX + slotOffsets[i][0], panelY + slotOffsets[i][1], 3);
            }

            // Selection highlight (keyboard mode)
            if (!GameCanvas.touchOnly && i == selectedIndex)
                g.drawRegion(ItemBar.spriteArray02[4], 0, 70 * (GameCanvas.frameCounter / 4 % 2), 72, 70, 0, panelX + slotOffsets[i][0], panelY + slotOffsets[i][1], 3);
        }

        // 6. Buttons
        if (GameCanvas.touchOnly) {
            // Touch mode draws the state's buttons here; keyboard mode leaves them to the base
            // scene.
            for (int i = 0; i < slots.size(); i++) {
                TextSprite slotSprite;
                (slotSprite = (TextSprite) slots.get(i)).render(g, slotSprite.posX, slotSprite.posY);
            }
        } else super.updateAndDraw(g);
    }

    /** Per-frame update: clears the first button's hover and counts down companion timers. */
    public final void reset() {
        // Hover is cleared only once the cooldown has run out.
        if (firstButton != null && firstButton.cooldown == 0) firstButton.hovered = false;
        if (parentScreen != null) parentScreen.reset();

        for (int i = 0; i < Player.party.length; i++) {
            // Only slots with a positive rank have a running timer; empty, zero and negative ranks
            // are skipped.
            if (Player.party[i] == null || Player.party[i].rank <= 0) continue;

            // 1 = still running, 0 = just ran out, -1 = already at zero
            CountTimer timer;
            int animateState;
            // When the tick brings the timer to zero, the rank drops to 0 and the slot then shows
            // "none".
            if ((timer = Player.party[i].animator).remaining > 0) {
                timer.tick();
                animateState = timer.remaining > 0 ? 1 : 0;
            } else {
                animateState = -1;
            }
            if (animateState == 0)
                Player.party[i].rank = 0;
        }
    }

    /** Keyboard navigation between the two slots. */
    public final void useQuickSlot() {
        boolean processed = false;
        if (GameCanvas.isKeyPairPressed(1)) {
            // The selection is held between 0 and 1: left stops at 0, right only moves up from 0
            // or -1.
            if (selectedIndex > 0) selectedIndex--;
            GameCanvas.clearKeyPair(1);
            processed = true;
        } else if (GameCanvas.isKeyPairPressed(3)) {
            if (selectedIndex <= 0) selectedIndex++;
            GameCanvas.clearKeyPair(3);
            processed = true;
        }

        // Offer the use button only for a filled slot
        if (processed && selectedIndex >= 0) {
            // The use button is offered only while the newly selected slot holds an item.
            if (Player.party[selectedIndex] != null) {
                confirmButton = useButton;
                extraButton = useButton;
            } else {
                confirmButton = null;
                extraButton = null;
            }
        }
        super.useQuickSlot();
    }

    /** Pointer handling: tapping a slot selects it and fires the use button when it is filled. */
    public final void handleSlotTouch() {
        for (int i = 0; i < slotOffsets.length; i++) {
            if (GameCanvas.pointerPending
                    && GameCanvas.isPointInRect(panelX + slotOffsets[i][0] - slotSize / 2, panelY + slotOffsets[i][1] - slotSize / 2, slotSize, slotSize)) {
                // The pending pointer event is consumed so later handlers do not act on the same
                // tap.
                GameCanvas.pointerPending = false;
                selectedIndex = i;
                // Tapping a filled slot selects it first, so the use button acts on this slot.
                if (Player.party[i] != null) useButton.fire();
            }
        }

        for (int i = 0; i < slots.size(); i++) {
            TextSprite sprite2;
            (sprite2 = (TextSprite) slots.get(i)).handleInput();
        }

        super.handleSlotTouch();
    }

    public static void cinitclone() {}

    public static void clears() {
        // Drops the singleton so a new panel can be created later.
        instance = null;
    }


    static {
        Static.regClass(92);
        PartyPanel.cinitclone();
    }
}
