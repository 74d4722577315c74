/*
 * Shows a panel with a lead part (index 0) in the right column and the other parts stacked in the
 * left column, lets the player set a quantity, and sends a request for it. state is 0 while
 * choosing. After setLeadPart it is 1 while projectiles fly from each part to the lead and input
 * is ignored, and 2 once a start button replaces the choice buttons. setup must run before render
 * or tick, because it builds the positions and buttons both use. MenuItems report back through
 * handleAction codes: 0 closes, 1 sends, 2 reads the quantity dialog, 3 opens it and 4 sends the
 * start request.
 */
package unnamed;

import com.dorverio.onepiece.Graphics2;
import com.dorverio.onepiece.ObjectList;
import com.dorverio.onepiece.Screen;
import com.dorverio.onepiece.SpriteImage;
import com.dorverio.onepiece.TextStyle;

public final class PartSelectMenu extends Page {

    private String[] lines;
    /**
     * Index 0 is the lead part; the rest are drawn beside it.
     */
    private ItemEntry[] parts;
    private MenuItem okButton;
    private MenuItem cancelButton;
    private MenuItem tryButton;
    private MenuItem startButton;

    private int menuX;
    private int menuY;
    private int width;
    private int height;
    private int partSize;
    private int spacing;

    /**
     * Index into partButtons, moved by touch navigation and used by the confirm key.
     */
    private int selectedIndex;
    /**
     * Multiplier applied to every shown count and sent with the request; case 2 of handleAction
     * never stores less than 1.
     */
    private short quantity = 1;

    /**
     * Top-left corner of each part box, one pair per entry.
     */
    private int[][] partPositions;
    /**
     * Buttons currently drawn and navigated; the set changes when the animation ends.
     */
    private ObjectList partButtons;
    /**
     * MovingObjects that are ticked and drawn until they report finished.
     */
    private ObjectList effects = new ObjectList();

    /**
     * Quantity dialog opened by action 3 and read by action 2.
     */
    private ChoiceDialog countInput;

    public static PartSelectMenu instance = null;

    private int state = 0;
    /**
     * timer counts frames in state 1; timerEnd stays 0 until the projectiles are launched and then
     * holds the frame at which the animation ends.
     */
    private int timer = 0;
    private int timerEnd = 0;

    public final void setup(String message, ItemEntry[] entries) {
        // An empty or null list returns early and keeps any earlier layout.
        if (entries == null || entries.length == 0) {
            return;
        }

        parts = entries;
        partButtons = new ObjectList();

        // tryButton carries action 3, cancelButton action 1 and okButton action 0; the list order
        // try, cancel, ok is the order touch navigation steps through. startButton is only added
        // once the animation ends.
        tryButton = new MenuItem(Strings.tryButtonLabel, 3, this);

        partButtons.add(tryButton);

        cancelButton = new MenuItem(Strings.cancelButtonLabel, 1, this);
        partButtons.add(cancelButton);

        okButton = new MenuItem(Strings.okButtonLabel, 0, this);
        partButtons.add(okButton);

        startButton = new MenuItem(Strings.startButtonLabel, 4, this);


        // The width is clamped to 190..210, and parts use 28-pixel boxes only at the full 210.
        width = Screen.scaledWidth;
        if (width > 210) {
            width = 210;
        }
        if (width < 190) {
            width = 190;
        }

        spacing = 40;
        partSize = 28;
        if (width < 210) {
            partSize = 20;
        }

        lines = TextStyle.IconRenderer.wrap(message, width - 20);

        // Room for the title and the wrapped lines, one spacing step per extra part, a button row
        // and a 40-pixel margin; touch mode adds a second button row.
        height = ((lines.length + 1)) * PirateWarCanvas.lineHeight + ((entries.length - 1)) * spacing + MenuItem.defaultHeight + 40;

        if (PirateWarCanvas.isTouchControlEnabled()) {
            height += MenuItem.defaultHeight;
        }

        menuX = Screen.halfWidth - width / 2;
        menuY = Screen.halfHeight - height / 2 - 5;

        int startX = menuX + width / 2;
        int startY = menuY + (lines.length + 1) * PirateWarCanvas.lineHeight + 15;

        partPositions = UnitMover.allocPairs(entries.length, 2);
        // The lead sits in the right quarter, halfway down the left column: with three entries and
        // spacing 40 it is at startY+40, while the others are at startY+20 and startY+60.
        partPositions[0][0] = startX + width / 4 - partSize / 2;
        partPositions[0][1] = startY + ((entries.length - 1)) * spacing / 2;

        for (int i = 1; i < entries.length; i++) {
            partPositions[i][0] = (startX - width / 4) - partSize / 2;
            partPositions[i][1] = startY + ((i - 1)) * spacing + spacing / 2;
        }

        selectedIndex = 0;

        // Without touch, try and cancel share the bottom row and ok sits in the top-right corner
        // with an empty label. With touch, ok gets its own row below them and takes focus.
        if (PirateWarCanvas.isTouchControlEnabled() == false) {
            tryButton.setAnchorLabel(menuX + width / 2 - MenuItem.defaultWidth / 2 - 10, menuY + height - MenuItem.defaultHeight / 2 - 5, null, tryButton.label);

            cancelButton.setAnchorLabel(menuX + width / 2 + MenuItem.defaultWidth / 2 + 10, menuY + height - MenuItem.defaultHeight / 2 - 5, null, cancelButton.label);

            okButton.setAnchorLabel(menuX + width - 10, menuY + 20, MenuPanel.headerFont, "");
        } else {
            tryButton.setAnchorLabel(menuX + width / 2 - MenuItem.defaultWidth / 2 - 10, menuY + height - MenuItem.defaultHeight / 2 - 10 - MenuItem.defaultHeight, null, tryButton.label);
            tryButton.hovered = true;

            cancelButton.setAnchorLabel(menuX + width / 2 + MenuItem.defaultWidth / 2 + 10, menuY + height - MenuItem.defaultHeight / 2 - 10 - MenuItem.defaultHeight, null, cancelButton.label);

            okButton.setAnchorLabel(menuX + width / 2, menuY + height + MenuItem.defaultHeight / 2 - 10 - MenuItem.defaultHeight, null, okButton.label);
            tryButton.hovered = true;

            focusButton = okButton;
        }

        state = 0;
        quantity = 1;
    }

    public final void setLeadPart(ItemEntry lead, byte mode) {
        // The new lead is hidden while the animation runs. Mode 0 multiplies each other count by
        // the lead's count, any other mode by the current quantity; a count of 3 with quantity 4
        // becomes 12, and products above 32767 wrap when cast to short.
        if (parts != null && parts.length > 0) {
            parts[0] = lead;
            parts[0].consumed = true;
            for (int i = 1; i < parts.length; i++) {
                if (mode == 0) {
                    parts[i].count = (short) (parts[i].count * parts[0].count);
                } else {
                    parts[i].count = (short) (parts[i].count * quantity);
                }
            }
        }

        state = 1;
    }

    public final void handleAction(int action, int arg) {
        switch (action) {
            case 0:
                // Reopens the parent page with the parent's own parent, or refreshes the world
                // screen when there is no parent.
                if (parent != null) {
                    parent.openFrom(parent.parent);
                    return;
                } else {
                    PirateWarCanvas.worldScreen.refresh();
                    return;
                }
            case 1:
                if (quantity <= 0) {
                    PirateWarCanvas.showSimpleDialog(Strings.invalidQuantityMessage);
                    return;
                }

                PirateWarCanvas.clearScreens();
                PirateWarCanvas.showPrompt(Strings.sendingPrompt, true);
                // Sends fields 1 and 1, then the lead's item id, its category and the quantity.
                GamePacketSender.getInstance().sendFiveField((byte) 1, (byte) 1, parts[0].itemId, parts[0].category, quantity);
                return;
            case 2:
                if (parts[0] == null) {
                    return;
                }
                int val = 0;
                try {
                    String text = countInput.inputField.getText();
                    // The value is cut to a short before the check, so "40000" becomes -25536 and
                    // then falls back to 1, as does any non-numeric text.
                    val = (short) Integer.parseInt(text);
                    if (val <= 0) {
                        val = 1;
                    }
                } catch (Exception ex) {
                    val = 1;
                }

                quantity = (short) val;
                PirateWarCanvas.clearScreens();
                return;

            case 3:
                countInput = PirateWarCanvas.showDialogWithButton(Strings.quantityPrompt, new MenuItem(Strings.quantityConfirmLabel, 2, 0, this), true, Strings.partSelectTitle);
                // While the dialog is the main screen, tick stops passing input to this menu.
                PirateWarCanvas.mainScreen = countInput;
                return;

            case 4:
                PirateWarCanvas.clearScreens();
                GamePacketSender.getInstance().sendFiveField((byte) 1, (byte) 4, (short) 0, (byte) 0, (short) 0);
                return;
        }
        // Codes not listed above are left to Page.
        super.handleAction(action, arg);
    }

    public final void render(Graphics2 cg) {
        // The parent is drawn first so the panel sits on top of it.
        if (parent != null) {
            parent.render(cg);
        }

        PirateWarCanvas.centerCanvasView(cg);
        int renY = menuY;
        GameHud.drawScrollPanel(cg, Screen.halfWidth - width / 2, renY, width, height);

        BattleHud.drawCounterIcon(cg, -BattleHud.hudX + 8, -BattleHud.hudY + 3);

        cg.setClipRect(Screen.halfWidth - width / 2, 0, width, Screen.scaledHeight);

        renY += 12;
        cg.setDrawColor(-2573687);
        cg.fillRoundedBox(menuX + 10, renY, width - 20, 16, 4, 4);
        renY += 3;
        TextStyle.TextStyleH.drawHeading(cg, Strings.partSelectTitle, (menuX + width / 2), renY, 2);

        renY += PirateWarCanvas.lineHeight;
        for (int i = 0; i < lines.length; i++) {
            TextStyle.IconRenderer.drawRow(cg, lines[i], Screen.scaledWidth / 2, renY + 10, 2);
            renY += PirateWarCanvas.lineHeight;
        }

        if (state == 0) {
            // The arrow image loads on the first state-0 frame and is drawn from the next frame
            // on, centred between the columns at the lead's height.
            if (GameHud.hudImage9 == null) {
                GameHud.hudImage9 = SpriteImage.loadFromResource("/interface/muiten.png");
            } else {
                cg.drawImage(GameHud.hudImage9, menuX + width / 2, partPositions[0][1] + partSize / 2, 3);
            }
        }

        for (int i = 0; i < partPositions.length; i++) {
            GameHud.drawBorderedPanel(cg, partPositions[i][0], partPositions[i][1], partSize, partSize, (byte) 1, 3);

            // Consumed parts leave an empty box: the lead after setLeadPart, and each other part
            // once its projectile is launched.
            if (parts[i] != null && !parts[i].consumed) {
                parts[i].drawSheetIcon(cg, partPositions[i][0] + partSize / 2, partPositions[i][1] + partSize / 2, partSize - 1);
                parts[i].drawLevelled(cg, partPositions[i][0] + partSize / 2, partPositions[i][1] + partSize / 2, partSize, 0, parts[i].spriteIndex, (short) (parts[i].count * quantity));
            }
        }

        if (partButtons != null) {
            for (int i = 0; i < partButtons.size(); i++) {
                MenuItem ti = (MenuItem) partButtons.get(i);
                ti.render(cg, ti.anchorX, ti.anchorY);
            }
        }

        PirateWarCanvas.centerCanvasView(cg);
        for (int i = 0; i < effects.size(); i++) {
            MovingObject mo = (MovingObject) effects.get(i);
            // Effects with negative pauseTicks are skipped when drawing but still ticked.
            if (mo.pauseTicks >= 0) {
                mo.draw(cg);
            }
        }
    }

    public final void tick() {
        if (parent != null) {
            parent.tick();
        }
        // Input is handled only when no dialog is the main screen.
        if (PirateWarCanvas.mainScreen == null) {
            handleInput();
            refreshButtons();
        }

        if (state == 1) {
            timer++;

            // Until launch, the buttons are cleared and quantity is held at 1 every frame. Counts
            // were already multiplied in setLeadPart, so render does not multiply them again.
            if (timerEnd == 0) {
                partButtons.clear();
                quantity = 1;
                // Launching waits for a frame whose timer is a multiple of 10.
                if (timer % 10 == 0) {
                    for (int i = 1; i < partPositions.length; i++) {
                        effects.add(BattleScreen.createProjectile((short) 78, 0, partPositions[i][0] + partSize / 2, partPositions[i][1] + partSize / 2, partPositions[0][0] + partSize / 2, partPositions[0][1] + partSize / 2));

                        parts[i].consumed = true;
                    }

                    // Allows time for the projectiles to cross half the width: at width 210 and
                    // timer 10, the end is 10 + 11 + 13 = 34.
                    timerEnd = timer + 11 + width / 2 / 8;
                }

            } else if (timer >= timerEnd) {
                // Effect 53 starts and ends on the lead's centre, so it plays in place.
                effects.add(BattleScreen.createProjectile((short) 53, 0, partPositions[0][0] + partSize / 2, partPositions[0][1] + partSize / 2, partPositions[0][0] + partSize / 2, partPositions[0][1] + partSize / 2));

                state = 2;
                timer = 0;
                timerEnd = 0;
                quantity = 1;
                if (parts != null && parts.length > 0) {
                    parts[0].consumed = false;
                }

                partButtons.clear();

                partButtons.add(startButton);
                partButtons.add(okButton);

                selectedIndex = 0;

                // Without touch, okButton keeps its top-right position from setup and only start
                // is placed; with touch, the two share the bottom row.
                if (PirateWarCanvas.isTouchControlEnabled() == false) {
                    startButton.setAnchorLabel(menuX + width / 2, menuY + height - MenuItem.defaultHeight / 2 - 5, null, startButton.label);
                } else {
                    startButton.setAnchorLabel(menuX + width / 2 - MenuItem.defaultWidth / 2 - 10, menuY + height - 10 - MenuItem.defaultHeight, null, startButton.label);
                    startButton.hovered = true;

                    okButton.setAnchorLabel(menuX + width / 2 + MenuItem.defaultWidth / 2 + 10, menuY + height - 10 - MenuItem.defaultHeight, null, okButton.label);
                }
            }
        }

        for (int i = 0; i < effects.size(); i++) {
            MovingObject mo = (MovingObject) effects.get(i);
            mo.tick();

            if (mo.finished) {
                effects.remove(mo);
                // Removal shifts later effects down, so the index steps back to avoid skipping
                // one.
                i--;
                continue;
            }
        }
    }

    public final void handleInput() {
        if (state == 1) {
            return;
        }

        if (partButtons != null) {
            int count = partButtons.size();
            if (PirateWarCanvas.isTouchControlEnabled() && count > 0) {
                int lastSelected = selectedIndex;

                // Each press is released at once, so holding a slot moves the selection only one
                // step.
                if (PirateWarCanvas.isSkillSlotHeld(0)) {
                    selectedIndex--;
                    PirateWarCanvas.releaseSkillSlot(0);
                } else if (PirateWarCanvas.isSkillSlotHeld(2)) {
                    selectedIndex++;
                    PirateWarCanvas.releaseSkillSlot(2);
                }

                selectedIndex = GameHud.wrapIndex(selectedIndex, count - 1, false);
                MenuItem ti = (MenuItem) partButtons.get(selectedIndex);
                // A button with an empty label cannot stay selected, and the selection returns to
                // 0.
                if (ti.label.length() == 0) {
                    selectedIndex = 0;
                }

                if (lastSelected != selectedIndex && PirateWarCanvas.isTouchControlEnabled()) {
                    for (int i = 0; i < count; i++) {
                        MenuItem tk = (MenuItem) partButtons.get(i);

                        if (i == selectedIndex) {
                            tk.hovered = true;
                        } else {
                            tk.hovered = false;
                        }
                    }
                }
            }
        }

        if (PirateWarCanvas.keyHeld[5]) {
            PirateWarCanvas.clearKeyHeldOne(5);
            // The key is consumed before activation, so one press activates once; the bound check
            // covers the button list having changed size.
            if (partButtons != null && selectedIndex < partButtons.size()) {
                ((MenuItem) partButtons.get(selectedIndex)).activate();
            }
        }

        updateSelection();
    }

    public final void refreshButtons() {
        // Buttons are not updated during the animation, matching handleInput.
        if (state == 1) {
            return;
        }

        if (partButtons != null) {
            for (int i = 0; i < partButtons.size(); i++) {
                MenuItem eb = (MenuItem) partButtons.get(i);
                eb.update();
            }
        }
    }

    static {
        Static.regClass(28);
        cinitclone();
    }

    public static void cinitclone() {
    }

    public static void clears() {
        instance = null;
    }
}
