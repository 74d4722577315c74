/*
 * Drives a panel with the hero on the left, an optional target on the right, status text and one
 * or two buttons whose presses send match actions through GamePacketSender. setState switches
 * phase by clearing and refilling the button list, setting the text and starting a slide or a
 * countdown. tick then moves barOffset toward its end point and lowers the countdown once per
 * second. render draws the parent page first and this panel over it, while useSideItem handles key
 * navigation and activation of the current buttons. instance is a static reference that clears
 * resets.
 */
package unnamed;

import com.dorverio.onepiece.Graphics2;
import com.dorverio.onepiece.ObjectList;

public final class PromptPanel extends Page {

    // === Size ===
    private int width;
    private int height;

    // === Position ===
    private int panelX;
    private int panelY;
    /**
     * Baseline for both character sprites; status text starts half a line below it.
     */
    private int textY;

    // === Buttons ===
    private MenuItem buttonA;
    /**
     * The button action indices 0 to 3 given in the constructor match the cases of onPress.
     */
    private MenuItem buttonB;
    private MenuItem buttonC;
    private MenuItem buttonD;
    /**
     * Buttons of the current phase; setState clears and refills it, and render, useSideItem and
     * updateSideButtons only touch these.
     */
    private ObjectList buttons = new ObjectList();
    private int selectedIndex;

    // === Text ===
    private String[] lines;

    // === Flags ===
    public Actor target;
    /**
     * Marks drawn beside the hero (left) and the target (right); phase 4 chooses its text and
     * buttons from them.
     */
    public boolean leftFlag = false;
    public boolean rightFlag = false;
    private boolean animating = false;

    // === Animation ===
    private int barOffset;
    private int barSpeed;
    /**
     * frameTime at which the current countdown second began; tick moves it forward by 1000 at each
     * step.
     */
    private long startTime = 0;
    /**
     * Seconds appended to the last text line while above zero.
     */
    private short countdown = 0;

    // === Level ===
    public short level;

    // === Instance ===
    public static PromptPanel instance;

    static {
        Static.regClass(62);
        cinitclone();
    }

    /**
     * Panel is 180 by 190, centered and moved down by half the menu height. The HUD images are
     * loaded if any of the three that render uses is missing.
     */
    public PromptPanel() {
        width = 180;
        height = 190;
        panelX = com.dorverio.onepiece.Screen.centerX - width / 2;
        panelY = com.dorverio.onepiece.Screen.centerY - height / 2
                + PirateWarCanvas.menuHeight / 2;
        textY = panelY + 78;
        buttonA = new MenuItem(Strings.searchLabel, 0, this);
        buttonB = new MenuItem(Strings.exitLabel, 1, this);
        buttonC = new MenuItem(Strings.readyLabel, 2, this);
        buttonD = new MenuItem(Strings.stopSearchLabel, 3, this);
        if (GameHud.hudImage20 == null || GameHud.hudImage18 == null
                || GameHud.hudImage19 == null) {
            Assets.loadHudImages();
        }
    }

    public final void setPhase() {
        PirateWarCanvas.scrollOffset = 2;
    }

    /**
     * Sends match action 1, 5, 4 or 2 for button index 0, 1, 2 or 3; other indices do nothing.
     */
    public final void onPress(int index, int value) {
        switch (index) {
            default:
                break;
            case 0:
                GamePacketSender.getInstance().sendMatchAction((byte) 1);
                break;
            case 1:
                GamePacketSender.getInstance().sendMatchAction((byte) 5);
                if (parent != null) {
                    // Exit also opens the page that opened the parent, leaving this page.
                    parent.openFrom(parent.parent);
                }
                break;
            case 2:
                GamePacketSender.getInstance().sendMatchAction((byte) 4);
                break;
            case 3:
                GamePacketSender.getInstance().sendMatchAction((byte) 2);
                return;
        }
    }

    /**
     * Every call stops the dot animation and clears the buttons before the phase adds its own, so
     * phase 4 with neither flag set, or an unknown phase, leaves no buttons.
     */
    public final void setState(byte state) {
        animating = false;
        buttons.clear();
        switch (state) {
            default:
                break;
            case 0:
                barOffset = 0;
                barSpeed = 0;
                countdown = 0;
                leftFlag = false;
                rightFlag = false;
                target = null;
                buttons.add(buttonA);
                buttons.add(buttonB);
                // Example: level 7 gives levelPrefix + " 7" + levelSuffix.
                setText(new StringBuffer(String.valueOf(Strings.levelPrefix)).append(" ").append(level)
                                .append(Strings.levelSuffix).toString());
                // Also passes PirateWarCanvas.worldScreen as the state of the shared instance.
                if (instance != null) {
                    instance.setState(PirateWarCanvas.worldScreen);
                }
                break;
            case 1:
                // Figures slide outward at 5 pixels per tick while the text gets animated dots.
                animating = true;
                leftFlag = false;
                rightFlag = false;
                barSpeed = 5;
                setText(Strings.searchingText);
                buttons.add(buttonD);
                break;
            case 2:
                leftFlag = false;
                rightFlag = false;
                barSpeed = -5;
                setText(Strings.searchCancelledText);
                buttons.add(buttonA);
                buttons.add(buttonB);
                countdown = 0;
                break;
            case 3:
                // Starts a 30-second countdown anchored at the current frameTime.
                startTime = PirateWarCanvas.frameTime;
                countdown = 30;
                setText(Strings.matchFoundText);
                buttons.add(buttonC);
                buttons.add(buttonB);
                break;
            case 4:
                // Both flags set or only the left one leave no buttons and stop the countdown;
                // only the right one offers the ready and exit buttons again.
                if (leftFlag && rightFlag) {
                    countdown = 0;
                    setText(Strings.bothReadyText);
                } else if (leftFlag) {
                    countdown = 0;
                    setText(Strings.waitingOpponentText);
                } else if (rightFlag) {
                    buttons.add(buttonC);
                    buttons.add(buttonB);
                    setText(Strings.opponentReadyText);
                }
                break;
            case 6:
                leftFlag = false;
                rightFlag = false;
                target = null;
                barSpeed = -5;
                buttons.add(buttonA);
                buttons.add(buttonB);
                countdown = 0;
                break;
        }
        PromptPanel page = this;
        // Selection restarts at the first button of the new phase.
        page.selectedIndex = 0;
        if (page.buttons.size() == 1) {
            MenuItem primaryBtn = (MenuItem) page.buttons
                    .get(0);
            // A single button is centered at the bottom of the panel.
            primaryBtn.anchorPosition(com.dorverio.onepiece.Screen.centerX, page.panelY
                    + page.height - MenuItem.defaultHeight, null, primaryBtn.label);
            if (!PirateWarCanvas.hasPointerEvents) {
                primaryBtn.hovered = true;
            }
            page.primaryButton = primaryBtn;
        }
        if (page.buttons.size() == 2) {
            MenuItem primaryBtn = (MenuItem) page.buttons
                    .get(0);
            // Two buttons sit half a button width left and right of center. On devices without
            // pointer events the first starts hovered so keys have a target.
            primaryBtn.anchorPosition(com.dorverio.onepiece.Screen.centerX
                    - MenuItem.defaultWidth / 2, page.panelY + page.height
                    - MenuItem.defaultHeight, null, primaryBtn.label);
            if (!PirateWarCanvas.hasPointerEvents) {
                primaryBtn.hovered = true;
            }
            page.primaryButton = primaryBtn;
            MenuItem secondBtn = (MenuItem) page.buttons
                    .get(1);
            secondBtn.anchorPosition(com.dorverio.onepiece.Screen.centerX
                    + MenuItem.defaultWidth / 2, page.panelY + page.height
                    - MenuItem.defaultHeight, null, secondBtn.label);
            if (!PirateWarCanvas.hasPointerEvents) {
                secondBtn.hovered = false;
            }
            page.secondaryButton = secondBtn;
        }
    }

    public final void setText(String text) {
        // Text wraps 10 pixels narrower than the panel.
        lines = com.dorverio.onepiece.TextStyle.IconRenderer.wrapText(text, width - 10);
    }

    public final void render(Graphics2 g) {
        if (parent != null) {
            // The parent page is drawn first so this panel overlays it.
            parent.render(g);
        }
        PirateWarCanvas.centerCanvasView(g);
        GameHud.drawBackPanel(g, panelX - 12,
                panelY - 20, width + 24, height + 25, 2);
        BattleScreen.hero.drawFrame(g,
                panelX + width / 2 - barOffset, textY, 2, true);
        com.dorverio.onepiece.TextStyle.IconRenderer.drawString(g, BattleScreen.hero.name,
                panelX + width / 2 - barOffset, textY - 55, 2);
        if (target != null) {
            target.drawFrame(g,
                    panelX + width / 2 + barOffset, textY, 0, true);
            com.dorverio.onepiece.TextStyle.IconRenderer.drawString(g, target.name,
                    panelX + width / 2 + barOffset, textY - 55, 2);
        } else if (barOffset == width / 4 || barSpeed != 0) {
            g.drawImage(GameHud.hudImage20,
                    panelX + width / 2 + barOffset, textY + 2, 33);
        }
        // Image at the center appears once the figures have moved more than 12 pixels apart.
        if (barOffset > 12) {
            g.drawImage(GameHud.hudImage18,
                    panelX + width / 2, textY - 24, 3);
        }
        if (leftFlag) {
            g.drawImage(GameHud.hudImage19,
                    (panelX + width / 2 - barOffset) - 20, textY, 33);
        }
        if (rightFlag) {
            // If the image is missing it is loaded and drawn from the next frame.
            if (GameHud.hudImage19 == null) {
                Assets.loadHudImages();
            } else {
                g.drawImage(GameHud.hudImage19,
                        (panelX + width / 2 + barOffset) + 20, textY, 33);
            }
        }
        int statusY = textY + PirateWarCanvas.lineHeight / 2;
        com.dorverio.onepiece.TextStyle.IconRenderer.drawString(g, new StringBuffer(String.valueOf(Strings.heroStatLabel))
                        .append(BattleScreen.hero.statValue).toString(),
                panelX + 10, statusY, 0);
        statusY += PirateWarCanvas.lineHeight;
        com.dorverio.onepiece.TextStyle.IconRenderer.drawString(g,
                new StringBuffer(String.valueOf(Strings.heroTallyLabel)).append(BattleScreen.hero.frameTimes[0]).append("/").append(
                        BattleScreen.hero.frameTimes[1]).toString(),
                panelX + 10, statusY, 0);
        statusY += PirateWarCanvas.lineHeight;
        if (lines != null) {
            for (int lineIdx = 0; lineIdx < lines.length; lineIdx++) {
                String lineText = lines[lineIdx];
                // Dots cycle every 20 frames: frames 0 to 4 add one, 5 to 9 two, 10 to 14 three,
                // and 15 to 19 none.
                if (animating) {
                    if (PirateWarCanvas.frameCounter % 20 < 5) {
                        lineText = new StringBuffer(String.valueOf(lineText)).append(".").toString();
                    } else if (PirateWarCanvas.frameCounter % 20 < 10) {
                        lineText = new StringBuffer(String.valueOf(lineText)).append("..").toString();
                    } else if (PirateWarCanvas.frameCounter % 20 < 15) {
                        lineText = new StringBuffer(String.valueOf(lineText)).append("...").toString();
                    }
                }
                // Example: countdown 30 turns the last line into its text followed by " 30s.".
                if (countdown > 0 && lineIdx == lines.length - 1) {
                    lineText = new StringBuffer(String.valueOf(lineText)).append(" ")
                            .append(countdown).append("s.").toString();
                }
                com.dorverio.onepiece.TextStyle.IconRenderer.drawString(g, lineText, panelX + width / 2,
                        statusY, 2);
                statusY += PirateWarCanvas.lineHeight;
            }
        }
        // Skill bar is drawn at the top, shifted by the current shake offset.
        BattleHud.drawSkillBar(g,
                com.dorverio.onepiece.Screen.centerX - BattleHud.barWidth / 2, 0
                        + BattleScreen.shakeOffset, false, 1);
        for (int buttonIdx = 0; buttonIdx < buttons.size(); buttonIdx++) {
            MenuItem btn = (MenuItem) buttons.get(buttonIdx);
            btn.render(g, btn.anchorX, btn.anchorY);
        }
    }

    public final void tick() {
        if (parent != null) {
            parent.tick();
        }
        // Example with speed 5: barOffset goes 0, 5, ..., 45; the next tick sees 45 is not below
        // 45, sets speed to 0 and pins it at 45. Negative speed steps down the same way and pins
        // at 0.
        if (barSpeed > 0) {
            if (barOffset < width / 4) {
                barOffset += barSpeed;
            } else {
                barSpeed = 0;
                barOffset = width / 4;
            }
        } else if (barSpeed < 0) {
            if (barOffset > 0) {
                barOffset += barSpeed;
            } else {
                barOffset = 0;
                barSpeed = 0;
            }
        }
        // Advancing startTime by exactly 1000 instead of resetting it to frameTime keeps the
        // timing from drifting; countdown stops changing at 0.
        if (countdown > 0
                && PirateWarCanvas.frameTime - startTime > 1000L) {
            countdown--;
            startTime += 1000L;
        }
    }

    public final void useSideItem() {
        int buttonCount = buttons.size();
        // Key navigation runs only without pointer events and with at least one button, wrapping
        // over the current buttons.
        if (!PirateWarCanvas.hasPointerEvents && buttonCount > 0) {
            int previousIdx = selectedIndex;
            if (PirateWarCanvas.isSkillSlotHeld(0)) {
                selectedIndex--;
                PirateWarCanvas.releaseSkillSlot(0);
            } else if (PirateWarCanvas.isSkillSlotHeld(2)) {
                selectedIndex++;
                PirateWarCanvas.releaseSkillSlot(2);
            }
            selectedIndex = GameHud.wrapIndex(selectedIndex, buttonCount - 1, false);
            if (previousIdx != selectedIndex && PirateWarCanvas.isTouchControlEnabled()) {
                for (int loopIdx = 0; loopIdx < buttonCount; loopIdx++) {
                    MenuItem item = (MenuItem) buttons
                            .get(loopIdx);
                    if (loopIdx == selectedIndex) {
                        item.hovered = true;
                    } else {
                        item.hovered = false;
                    }
                }
            }
        }
        // Key 5 activates the selected button and is cleared so it fires once per press.
        if (PirateWarCanvas.keyHeld[5] && selectedIndex < buttons.size()) {
            ((MenuItem) buttons.get(selectedIndex))
                    .activate();
            PirateWarCanvas.clearKeyHeldOne(5);
        }
        tickBase();
    }

    /**
     * Each current button updates before the base page handling.
     */
    public final void updateSideButtons() {
        for (int i = 0; i < buttons.size(); i++) {
            MenuItem btn = (MenuItem) buttons.get(i);
            btn.update();
        }
        super.updateSideButtons();
    }

    public static void cinitclone() {}

    /**
     * Drops the shared instance reference.
     */
    public static void clears() {
        instance = null;
    }

}
