/*
 * Runs a two-player matching screen drawn over its parent: the local WorldScene.gameState
 * character on the left, the opponent player or an empty slot on the right, ready markers, luck
 * and drop figures, a wrapped status message and one or two buttons. setState picks the message,
 * the buttons and the slide direction for each mode, then lays the buttons out; onShow moves the
 * two figures apart or together on each tick and counts the timer down. onMouseDown's cases match
 * the ids the constructor gives the ok, cancel, retry and leave buttons, and each sends its own
 * sendFilter code.
 */
package game2;

import com.dorverio.onepiece4.Fonts;
import com.dorverio.onepiece4.GameConfig;
import com.dorverio.onepiece4.Graphics2;
import com.dorverio.onepiece4.ObjectList;

public final class MessageDialog extends Screen {

    /**
     * Box size and position; left and top centre the box, with top pushed down by half of
     * GameCanvas.fieldHeight.
     */
    private int width;
    private int height;
    private int left;
    private int top;
    /**
     * Baseline of the character figures, 78 pixels below top; the info and message lines are laid
     * out from it too.
     */
    private int contentTop;
    /**
     * Keyboard focus within buttons, reset to 0 by layoutButtons.
     */
    private int selectedIndex;
    /**
     * Distance of each figure from the centre, kept between 0 and width / 4, which is 45 for the
     * width of 180.
     */
    private int slideOffset;
    /**
     * Step added to slideOffset on each tick: positive moves the figures apart, negative brings
     * them back, 0 holds them.
     */
    private int slideSpeed;
    public Creature2 player;
    /**
     * Message as wrapped by setMessage, drawn one line per lineHeight.
     */
    private String[] lines;

    private Actor okButton;
    private Actor cancelButton;
    private Actor retryButton;
    private Actor leaveButton;

    /**
     * Buttons for the current mode; every setState call rebuilds this list.
     */
    private ObjectList buttons;

    /**
     * Each flag draws the ready marker beside its figure, and together they choose the mode 4
     * message.
     */
    public boolean leftReady;
    public boolean rightReady;
    /**
     * While set, every message line gets cycling dots; only mode 1 sets it.
     */
    private boolean animating;
    /**
     * Countdown start in GameCanvas.lastTime units; onShow moves it forward in steps of 1000 while
     * secondsLeft is above zero.
     */
    private long timerStart;
    private short secondsLeft;
    /**
     * Shown in the mode 0 message.
     */
    public short level;
    public static MessageDialog instance;

    public MessageDialog() {
        this.buttons = new ObjectList();
        this.leftReady = false;
        this.rightReady = false;
        this.animating = false;
        this.timerStart = 0L;
        this.secondsLeft = 0;
        this.width = 180;
        this.height = 190;
        this.left = GameConfig.centerX - this.width / 2;
        this.top = GameConfig.centerY - this.height / 2 + GameCanvas.fieldHeight / 2;
        this.contentTop = this.top + 78;
        this.okButton = new Actor(Strings.okButtonLabel, 0, this);
        this.cancelButton = new Actor(Strings.cancelButtonLabel, 1, this);
        this.retryButton = new Actor(Strings.retryButtonLabel, 2, this);
        this.leaveButton = new Actor(Strings.leaveButtonLabel, 3, this);
        // The images are loaded if any of the three that update draws is missing.
        if (PanelRenderer.emptySlotImage == null || PanelRenderer.versusImage == null || PanelRenderer.readyImage == null) {
            Companion.loadImages();
        }
    }

    public final void reset() {
        GameCanvas.scrollOffset = 2;
    }

    @Override
    public final void onMouseDown(int mouseX, int mouseY) {
        // The cases are the ids the constructor gives ok (0), cancel (1), retry (2) and leave (3).
        switch (mouseX) {
            case 0:
                ServerPacketSender.getInstance().sendFilter((byte) 1);
                break;
            case 2:
                ServerPacketSender.getInstance().sendFilter((byte) 4);
                break;
            case 1:
                ServerPacketSender.getInstance().sendFilter((byte) 5);
                // Cancel also goes back to the parent's own parent, returning before the switch
                // ends.
                if (this.parent != null) {
                    this.parent.enterFrom(this.parent.parent);
                    return;
                } else {
                    return;
                }
            case 3:
                ServerPacketSender.getInstance().sendFilter((byte) 2);
                break;
        }
    }

    @Override
    public final void setState(byte mode) {
        // Every mode starts with no dots and an empty button list, so a mode that adds no buttons
        // shows none.
        this.animating = false;
        this.buttons.clear();
        switch (mode) {
            case 0:
                this.slideOffset = 0;
                this.slideSpeed = 0;
                this.secondsLeft = 0;
                this.leftReady = false;
                this.rightReady = false;
                this.player = null;
                this.buttons.add(this.okButton);
                this.buttons.add(this.cancelButton);
                // Builds prefix, a space, the level and the suffix; level 7 gives the prefix, "
                // 7", then the suffix.
                this.setMessage(new StringBuffer(String.valueOf(Strings.levelPrefix)).append(" ").append(this.level).append(Strings.levelSuffix).toString());
                // When a shared instance is set, GameCanvas.playerInfo is passed to its setState.
                if (instance != null) {
                    instance.setState(GameCanvas.playerInfo);
                    break;
                }
                break;
            case 1:
                // Waiting mode: the dots are on, the figures start sliding apart at 5 pixels a
                // tick, and leave is the only button.
                this.animating = true;
                this.leftReady = false;
                this.rightReady = false;
                this.slideSpeed = 5;
                this.setMessage(Strings.waitingText);
                this.buttons.add(this.leaveButton);
                break;
            case 2:
                this.leftReady = false;
                this.rightReady = false;
                // Cancelled mode slides the figures back together at 5 pixels a tick.
                this.slideSpeed = -5;
                this.setMessage(Strings.cancelledText);
                this.buttons.add(this.okButton);
                this.buttons.add(this.cancelButton);
                this.secondsLeft = 0;
                break;
            case 3:
                // Starts a 30 second countdown from the current frame time; update appends the
                // seconds left to the last line.
                this.timerStart = GameCanvas.lastTime;
                this.secondsLeft = 30;
                this.setMessage(Strings.countdownText);
                this.buttons.add(this.retryButton);
                this.buttons.add(this.cancelButton);
                break;
            case 4:
                // The message follows the ready flags, but only the right-only case adds buttons;
                // when neither flag is set, the old message stays and no buttons are shown.
                if (this.leftReady && this.rightReady) {
                    this.secondsLeft = 0;
                    this.setMessage(Strings.bothReadyText);
                    break;
                } else if (this.leftReady) {
                    this.secondsLeft = 0;
                    this.setMessage(Strings.leftReadyText);
                    break;
                } else if (this.rightReady) {
                    this.buttons.add(this.retryButton);
                    this.buttons.add(this.cancelButton);
                    this.setMessage(Strings.rightReadyText);
                    break;
                }
                break;
            case 6:
                // Like mode 2 but keeps the current message; modes not listed here only clear the
                // buttons.
                this.leftReady = false;
                this.rightReady = false;
                this.player = null;
                this.slideSpeed = -5;
                this.buttons.add(this.okButton);
                this.buttons.add(this.cancelButton);
                this.secondsLeft = 0;
                break;
        }
        // Runs for every mode, so focus and hover start over on the new button list.
        this.layoutButtons();
    }

    // One button is centred at the bottom; two are placed side by side.
    private void layoutButtons() {
        this.selectedIndex = 0;
        if (this.buttons.size() == 1) {
            Actor button = (Actor) this.buttons.get(0);
            button.place(GameConfig.centerX, this.top + this.height - Actor.defaultHeight, null, button.name);
            // Without pointer events the first button starts hovered, so the keys have a visible
            // focus; with an empty list neither primaryButton nor secondaryButton is changed.
            if (!GameCanvas.hasPointerEvents) {
                button.hovered = true;
            }
            this.primaryButton = button;
        }
        if (this.buttons.size() == 2) {
            Actor first = (Actor) this.buttons.get(0);
            // Both buttons share one baseline, half a default width to the left and to the right
            // of centreX.
            first.place(GameConfig.centerX - Actor.defaultWidth / 2, this.top + this.height - Actor.defaultHeight, null, first.name);
            if (!GameCanvas.hasPointerEvents) {
                first.hovered = true;
            }
            this.primaryButton = first;
            Actor second = (Actor) this.buttons.get(1);
            second.place(GameConfig.centerX + Actor.defaultWidth / 2, this.top + this.height - Actor.defaultHeight, null, second.name);
            if (!GameCanvas.hasPointerEvents) {
                second.hovered = false;
            }
            this.secondaryButton = second;
        }
    }

    public final void setMessage(String message) {
        // Wraps to 10 pixels less than the box width.
        this.lines = Fonts.regular.wrap(message, this.width - 10);
    }

    @Override
    public final void update(Graphics2 g) {
        // The parent is drawn first so this box covers it.
        if (this.parent != null) {
            this.parent.update(g);
        }
        GameCanvas.clipToScreen(g);
        PanelRenderer.drawWindow(g, this.left - 12, this.top - 20,
                this.width + 24, this.height + 25, 2);
        // The left figure and its name move left as slideOffset grows, and the right side mirrors
        // them.
        WorldScene.gameState.drawAnimated(g,
                this.left + this.width / 2 - this.slideOffset,
                this.contentTop, 2, true);
        Fonts.regular.drawString(g, WorldScene.gameState.name,
                this.left + this.width / 2 - this.slideOffset,
                this.contentTop - 55, 2);

        if (this.player != null) {
            this.player.drawAnimated(g,
                    this.left + this.width / 2 + this.slideOffset,
                    this.contentTop, 0, true);
            Fonts.regular.drawString(g, this.player.name,
                    this.left + this.width / 2 + this.slideOffset,
                    this.contentTop - 55, 2);
        } else if (this.slideOffset == this.width / 4 || this.slideSpeed != 0) {
            // With no opponent, the empty slot shows while sliding or once fully apart at width /
            // 4; at rest in the middle it is hidden.
            g.drawImage(PanelRenderer.emptySlotImage,
                    this.left + this.width / 2 + this.slideOffset,
                    this.contentTop + 2, 33);
        }

        // The versus image appears only once the figures are more than 12 pixels from the centre.
        if (this.slideOffset > 12) {
            g.drawImage(PanelRenderer.versusImage,
                    this.left + this.width / 2,
                    this.contentTop - 24, 3);
        }

        // Ready markers sit 20 pixels outside each figure.
        if (this.leftReady) {
            g.drawImage(PanelRenderer.readyImage,
                    this.left + this.width / 2 - this.slideOffset - 20,
                    this.contentTop, 33);
        }
        if (this.rightReady) {
            // A missing image is loaded instead of drawn, so the right marker first appears on the
            // next frame.
            if (PanelRenderer.readyImage == null) {
                Companion.loadImages();
            } else {
                g.drawImage(PanelRenderer.readyImage,
                        this.left + this.width / 2 + this.slideOffset + 20,
                        this.contentTop, 33);
            }
        }

        int infoY = this.contentTop + GameCanvas.lineHeight / 2;
        Fonts.regular.drawString(g,
                new StringBuffer(String.valueOf(Strings.luckLabel)).append(WorldScene.gameState.luck).toString(),
                this.left + 10, infoY, 0);
        infoY += GameCanvas.lineHeight;
        Fonts.regular.drawString(g,
                new StringBuffer(String.valueOf(Strings.dropsLabel)).append(WorldScene.gameState.drops[0]).append("/").append(WorldScene.gameState.drops[1]).toString(),
                this.left + 10, infoY, 0);
        infoY += GameCanvas.lineHeight;

        if (this.lines != null) {
            for (int i = 0; i < this.lines.length; i++) {
                String text = this.lines[i];
                // frameCounter % 20 cycles the dots: 0 to 4 gives one dot, 5 to 9 two, 10 to 14
                // three, and 15 to 19 none.
                if (this.animating) {
                    if (GameCanvas.frameCounter % 20 < 5) {
                        text = new StringBuffer(String.valueOf(text)).append(".").toString();
                    } else if (GameCanvas.frameCounter % 20 < 10) {
                        text = new StringBuffer(String.valueOf(text)).append("..").toString();
                    } else if (GameCanvas.frameCounter % 20 < 15) {
                        text = new StringBuffer(String.valueOf(text)).append("...").toString();
                    }
                }
                // The countdown is added to the last line only; with 12 seconds left, that line is
                // followed by " 12s.".
                if (this.secondsLeft > 0 && i == this.lines.length - 1) {
                    text = new StringBuffer(String.valueOf(text)).append(" ").append(this.secondsLeft).append("s.").toString();
                }
                Fonts.regular.drawString(g, text, this.left + this.width / 2, infoY, 2);
                infoY += GameCanvas.lineHeight;
            }
        }

        int hudX = GameConfig.centerX - GameHud.nameWidth / 2;
        int hudY = WorldScene.hudOffsetY;
        GameHud.drawBar(g, hudX, hudY, false, 1);

        for (int i = 0; i < this.buttons.size(); i++) {
            Actor button = (Actor) this.buttons.get(i);
            button.update(g, button.anchorX, button.anchorY);
        }
    }

    @Override
    public final void onShow() {
        // The parent is ticked first, in the same order update draws them.
        if (this.parent != null) {
            this.parent.onShow();
        }
        // Moving apart from 0 at 5 a tick reaches 45 after nine ticks; the next tick sets the
        // speed to 0 and pins the offset at width / 4.
        if (this.slideSpeed > 0) {
            if (this.slideOffset < this.width / 4) {
                this.slideOffset += this.slideSpeed;
            } else {
                this.slideSpeed = 0;
                this.slideOffset = this.width / 4;
            }
        } else if (this.slideSpeed < 0) {
            // Moving back can step below 0 when the offset is not a multiple of the speed; the
            // next tick clamps it to 0 and stops.
            if (this.slideOffset > 0) {
                this.slideOffset += this.slideSpeed;
            } else {
                this.slideOffset = 0;
                this.slideSpeed = 0;
            }
        }
        // Adding 1000 to timerStart, rather than resetting it, keeps late ticks from stretching
        // the countdown; at most one second is taken per tick.
        if (this.secondsLeft > 0 && GameCanvas.lastTime - this.timerStart > 1000L) {
            this.secondsLeft--;
            this.timerStart += 1000L;
        }
    }

    @Override
    public final void handleKeyButtons() {
        int count = this.buttons.size();
        // Only devices without pointer events move the focus with left and right.
        if (!GameCanvas.hasPointerEvents && count > 0) {
            int prev = this.selectedIndex;
            if (GameCanvas.isActionGroupHeld(0)) {
                this.selectedIndex--;
                GameCanvas.releaseActionGroup(0);
            } else if (GameCanvas.isActionGroupHeld(2)) {
                this.selectedIndex++;
                GameCanvas.releaseActionGroup(2);
            }
            this.selectedIndex = PanelRenderer.clampIndex(this.selectedIndex, count - 1, false);
            // Hover flags change only when the focus actually moved.
            if (prev != this.selectedIndex && GameCanvas.canShowMenu()) {
                for (int i = 0; i < count; i++) {
                    Actor button = (Actor) this.buttons.get(i);
                    if (i == this.selectedIndex) {
                        button.hovered = true;
                    } else {
                        button.hovered = false;
                    }
                }
            }
        }
        // Key 5 activates the focused button once; the size check skips this when the list is
        // empty, as in mode 4 with neither flag set.
        if (GameCanvas.keyDown[5] && this.selectedIndex < this.buttons.size()) {
            ((Actor) this.buttons.get(this.selectedIndex)).activate();
            GameCanvas.clearKey(5);
        }
        this.updateState();
    }

    @Override
    public final void handleClick() {
        // Each button gets the pointer input before the inherited handling.
        for (int i = 0; i < this.buttons.size(); i++) {
            Actor button = (Actor) this.buttons.get(i);
            button.handleInput();
        }
        super.handleClick();
    }

    public static void cinitclone() {
    }

    /**
     * After this, setState(0) no longer forwards playerInfo.
     */
    public static void clears() {
        instance = null;
    }

    static {
        // Registers this class with id 62 and then runs cinitclone.
        Static.regClass(62);
        cinitclone();
    }
}
