/*
 * Draws a panel over its parent screen showing the player's figure and name on the left, an
 * opponent slot on the right, level and HP lines, a wrapped message and one or two buttons.
 * setState is the entry point: for each state byte it rebuilds the button list, sets the message,
 * starts a slide, a countdown or neither, and then lays out the buttons. Pressing a button sends a
 * single byte through ServerPacketSender. reset animates the slide and counts down once per
 * second, and both reset and updateAndDraw run the parent screen first.
 */
package app.game;

import com.dorverio.onepiece3.Canvas2;
import com.dorverio.onepiece3.FontLoader;
import com.dorverio.onepiece3.ObjectList;
import com.dorverio.onepiece3.Screen;

public final class MessagePanel extends Scene {

    private int width;
    private int height;
    private int left;
    private int top;
    /**
     * Baseline for both figures, 78 px below the panel top. Name labels sit 55 px above it, and
     * the text lines start half a line below it.
     */
    private int contentY;
    private int selectedIndex;

    /**
     * Horizontal distance of each figure from the panel center, moved between 0 and width / 4 (45
     * px) at the rate of slideSpeed.
     */
    private int slideOffset;
    /**
     * +5 slides the figures apart, -5 brings them back and 0 holds them.
     */
    private int slideSpeed;
    public Actor opponent;
    /**
     * The message as wrapped to 170 px by setMessage.
     */
    private String[] lines;

    /**
     * The ids 0 to 3 given to these four buttons are the cases handled in onPointerPress.
     */
    private TextSprite backButton;
    private TextSprite closeButton;
    private TextSprite confirmButton;
    private TextSprite retryButton;

    private ObjectList buttons = new ObjectList();

    /**
     * Each flag draws a sprite19 marker beside one figure, and together they choose the branch
     * taken by state 4.
     */
    public boolean canGoLeft = false;
    public boolean canGoRight = false;

    /**
     * When true, the message lines get animated trailing dots.
     */
    private boolean animating = false;

    /**
     * Time of the last countdown step, advanced in whole seconds by reset.
     */
    private long lastTickTime = 0;

    /**
     * Seconds left; shown after the last message line while above 0.
     */
    private short countdown = 0;
    public short level;
    public static MessagePanel instance;

    static {
        Static.regClass(62);
        cinitclone();
    }

    public MessagePanel() {
        this.width = 180;
        this.height = 190;
        this.left = Screen.centerX - this.width / 2;
        this.top = Screen.centerY - this.height / 2 + GameCanvas.barHeight / 2;
        this.contentY = this.top + 78;
        this.backButton = new TextSprite(Strings.findMatchLabel, 0, this);
        this.closeButton = new TextSprite(Strings.backLabel, 1, this);
        this.confirmButton = new TextSprite(Strings.acceptLabel, 2, this);
        this.retryButton = new TextSprite(Strings.cancelLabel, 3, this);
        // Loads sprites if any of the three that updateAndDraw uses is missing.
        if (ItemBar.sprite20 == null || ItemBar.sprite18 == null || ItemBar.sprite19 == null) {
            Loader.loadSprites();
        }
    }

    @Override
    public final void markActive() {
        GameCanvas.focusState = 2;
    }

    /**
     * x is a button id. The byte sent is 1 for id 0, 5 for id 1, 4 for id 2 and 2 for id 3; id 1
     * also opens the parent's own parent screen when a parent is set.
     */
    public final void onPointerPress(int x, int y) {
        switch (x) {
            case 0:
                ServerPacketSender.getInstance().sendByteF((byte) 1);
                break;
            case 1:
                ServerPacketSender.getInstance().sendByteF((byte) 5);
                if (this.parentScreen != null) {
                    this.parentScreen.open(this.parentScreen.parentScreen);
                    return;
                }
                break;
            case 2:
                ServerPacketSender.getInstance().sendByteF((byte) 4);
                break;
            case 3:
                ServerPacketSender.getInstance().sendByteF((byte) 2);
                break;
        }
    }

    /**
     * Every state first clears the buttons and the dot animation. A state that adds no buttons,
     * such as 4 with neither flag set or any unlisted value, leaves the panel with no buttons.
     */
    public final void setState(byte state) {
        this.animating = false;
        this.buttons.clear();

        switch (state) {
            case 0:
                this.slideOffset = 0;
                this.slideSpeed = 0;
                this.countdown = 0;
                this.canGoLeft = false;
                this.canGoRight = false;
                this.opponent = null;
                this.buttons.add(this.backButton);
                this.buttons.add(this.closeButton);
                setMessage(new StringBuffer(String.valueOf(Strings.matchLevelPrefix)).append(" ").append(this.level).append(Strings.matchLevelSuffix).toString());
                // After resetting, state 0 forwards GameCanvas.pendingState to the static instance
                // when one is set.
                if (instance != null) {
                    instance.setState(GameCanvas.pendingState);
                    break;
                }
                break;
            case 1:
                // Starts the outward slide with only the button of id 3 on offer.
                this.animating = true;
                this.canGoLeft = false;
                this.canGoRight = false;
                this.slideSpeed = 5;
                setMessage(Strings.searchingMessage);
                this.buttons.add(this.retryButton);
                break;
            case 2:
                this.canGoLeft = false;
                this.canGoRight = false;
                // Slides back to the center without clearing opponent.
                this.slideSpeed = -5;
                setMessage(Strings.searchCanceledMessage);
                this.buttons.add(this.backButton);
                this.buttons.add(this.closeButton);
                this.countdown = 0;
                break;
            case 3:
                // Starts a 30-second countdown measured from GameCanvas.currentTime.
                this.lastTickTime = GameCanvas.currentTime;
                this.countdown = 30;
                setMessage(Strings.matchFoundMessage);
                this.buttons.add(this.confirmButton);
                this.buttons.add(this.closeButton);
                break;
            case 4:
                // With both flags set, the countdown stops and no buttons are shown; with only
                // canGoLeft, the same happens with another message. With only canGoRight, the
                // confirm and close buttons return; with neither flag, the message is left
                // unchanged.
                if (this.canGoLeft && this.canGoRight) {
                    this.countdown = 0;
                    setMessage(Strings.bothReadyMessage);
                    break;
                } else if (this.canGoLeft) {
                    this.countdown = 0;
                    setMessage(Strings.selfReadyMessage);
                    break;
                } else if (this.canGoRight) {
                    this.buttons.add(this.confirmButton);
                    this.buttons.add(this.closeButton);
                    setMessage(Strings.opponentReadyMessage);
                    break;
                }
                break;
            // Like state 2, but it also clears the opponent and both flags and keeps the current
            // message.
            case 6:
                this.canGoLeft = false;
                this.canGoRight = false;
                this.opponent = null;
                this.slideSpeed = -5;
                this.buttons.add(this.backButton);
                this.buttons.add(this.closeButton);
                this.countdown = 0;
                break;
        }

        this.selectedIndex = 0;
        // One button is centered at the bottom; two buttons sit half a default width left and
        // right of the center. With no buttons, leftButton and rightButton keep their earlier
        // values.
        if (this.buttons.size() == 1) {
            TextSprite sprite1 = (TextSprite) this.buttons.get(0);
            sprite1.setup(Screen.centerX, this.top + this.height - TextSprite.defaultHeight, null, sprite1.label);
            // Outside touch mode the first button starts highlighted, matching selectedIndex 0.
            if (!GameCanvas.touchMode) {
                sprite1.hovered = true;
            }
            this.leftButton = sprite1;
        }
        if (this.buttons.size() == 2) {
            TextSprite sprite1 = (TextSprite) this.buttons.get(0);
            sprite1.setup(Screen.centerX - TextSprite.defaultWidth / 2, this.top + this.height - TextSprite.defaultHeight, null, sprite1.label);
            if (!GameCanvas.touchMode) {
                sprite1.hovered = true;
            }
            this.leftButton = sprite1;

            TextSprite sprite2 = (TextSprite) this.buttons.get(1);
            sprite2.setup(Screen.centerX + TextSprite.defaultWidth / 2, this.top + this.height - TextSprite.defaultHeight, null, sprite2.label);
            if (!GameCanvas.touchMode) {
                sprite2.hovered = false;
            }
            this.rightButton = sprite2;
        }
    }

    public final void setMessage(String message) {
        this.lines = FontLoader.normalFont.wrapText(message, this.width - 10);
    }

    public final void updateAndDraw(Canvas2 canvas) {
        if (this.parentScreen != null) {
            this.parentScreen.updateAndDraw(canvas);
        }

        GameCanvas.resetGraphics(canvas);
        ItemBar.drawFramedPanel(canvas, this.left - 12, this.top - 20, this.width + 24, this.height + 25, 2);
        // The player is drawn at the center minus slideOffset and the opponent at the center plus
        // it, so at the full offset of 45 they stand 90 px apart.
        BattleScene.player.drawFigure(canvas, this.left + this.width / 2 - this.slideOffset, this.contentY, 2, true);
        FontLoader.normalFont.drawString(canvas, BattleScene.player.name, this.left + this.width / 2 - this.slideOffset, this.contentY - 55, 2);

        if (this.opponent != null) {
            this.opponent.drawFigure(canvas, this.left + this.width / 2 + this.slideOffset, this.contentY, 0, true);
            FontLoader.normalFont.drawString(canvas, this.opponent.name, this.left + this.width / 2 + this.slideOffset, this.contentY - 55, 2);
        } else if (this.slideOffset == this.width / 4 || this.slideSpeed != 0) {
            canvas.drawImage(ItemBar.sprite20, this.left + this.width / 2 + this.slideOffset, this.contentY + 2, 33);
        }

        // The middle sprite appears once the figures are more than 12 px from the center.
        if (this.slideOffset > 12) {
            canvas.drawImage(ItemBar.sprite18, this.left + this.width / 2, this.contentY - 24, 3);
        }

        if (this.canGoLeft) {
            canvas.drawImage(ItemBar.sprite19, this.left + this.width / 2 - this.slideOffset - 20, this.contentY, 33);
        }

        if (this.canGoRight) {
            // If sprite19 is missing, this frame loads the sprites instead of drawing the marker.
            if (ItemBar.sprite19 == null) {
                Loader.loadSprites();
            } else {
                canvas.drawImage(ItemBar.sprite19, this.left + this.width / 2 + this.slideOffset + 20, this.contentY, 33);
            }
        }

        int textY = this.contentY + GameCanvas.lineHeight / 2;
        FontLoader.normalFont.drawString(canvas, new StringBuffer(String.valueOf(Strings.levelLabel)).append(BattleScene.player.level).toString(), this.left + 10, textY, 0);

        textY += GameCanvas.lineHeight;
        FontLoader.normalFont.drawString(canvas, new StringBuffer(String.valueOf(Strings.hpLabel)).append(BattleScene.player.hp[0]).append("/").append(BattleScene.player.hp[1]).toString(), this.left + 10, textY, 0);

        textY += GameCanvas.lineHeight;
        if (this.lines != null) {
            for (int i = 0; i < this.lines.length; ++i) {
                String line = this.lines[i];
                if (this.animating) {
                    // Over each 20 frames the line shows one dot for frames 0–4, two for 5–9,
                    // three for 10–14 and none for 15–19.
                    if (GameCanvas.frameCounter % 20 < 5) {
                        line = new StringBuffer(String.valueOf(line)).append(".").toString();
                    } else if (GameCanvas.frameCounter % 20 < 10) {
                        line = new StringBuffer(String.valueOf(line)).append("..").toString();
                    } else if (GameCanvas.frameCounter % 20 < 15) {
                        line = new StringBuffer(String.valueOf(line)).append("...").toString();
                    }
                }

                // For example, with 27 seconds left the last line ends in " 27s.".
                if (this.countdown > 0 && i == this.lines.length - 1) {
                    line = new StringBuffer(String.valueOf(line)).append(" ").append(this.countdown).append("s.").toString();
                }

                FontLoader.normalFont.drawString(canvas, line, this.left + this.width / 2, textY, 2);
                textY += GameCanvas.lineHeight;
            }
        }

        BattleHud.drawStatusBar(canvas, Screen.centerX - BattleHud.barLength / 2, 0 + BattleScene.offsetY, false, 1);

        for (int i = 0; i < this.buttons.size(); ++i) {
            TextSprite sprite = (TextSprite) this.buttons.get(i);
            sprite.render(canvas, sprite.posX, sprite.posY);
        }
    }

    public final void reset() {
        if (this.parentScreen != null) {
            this.parentScreen.reset();
        }

        // Moving outward at 5 px per tick, the offset goes from 0 to 45 in nine ticks, and the
        // tenth tick clamps it and stops. Moving back, it reaches 0 after nine ticks and stops on
        // the tenth.
        if (this.slideSpeed > 0) {
            if (this.slideOffset < this.width / 4) {
                this.slideOffset += this.slideSpeed;
            } else {
                this.slideSpeed = 0;
                this.slideOffset = this.width / 4;
            }
        } else if (this.slideSpeed < 0) {
            if (this.slideOffset > 0) {
                this.slideOffset += this.slideSpeed;
            } else {
                this.slideOffset = 0;
                this.slideSpeed = 0;
            }
        }

        // Steps at most once per call, and lastTickTime moves forward by exactly 1000 ms rather
        // than to the current time, so after a stall the countdown catches up one second per tick.
        if (this.countdown > 0 && GameCanvas.currentTime - this.lastTickTime > 1000L) {
            this.countdown--;
            this.lastTickTime += 1000L;
        }
    }

    public final void useQuickSlot() {
        int count = this.buttons.size();
        // Key navigation runs only outside touch mode and with buttons present. Hover flags change
        // only when the selection moved and touch support is reported.
        if (!GameCanvas.touchMode && count > 0) {
            int index = this.selectedIndex;
            if (GameCanvas.isKeyPairPressed(0)) {
                this.selectedIndex--;
                GameCanvas.clearKeyPair(0);
            } else if (GameCanvas.isKeyPairPressed(2)) {
                this.selectedIndex++;
                GameCanvas.clearKeyPair(2);
            }

            this.selectedIndex = ItemBar.clampOrWrap(this.selectedIndex, count - 1, false);
            if (index != this.selectedIndex && GameCanvas.hasTouchSupport()) {
                for (int i = 0; i < count; ++i) {
                    TextSprite sprite = (TextSprite) this.buttons.get(i);
                    if (i == this.selectedIndex) {
                        sprite.hovered = true;
                    } else {
                        sprite.hovered = false;
                    }
                }
            }
        }

        // Key 5 fires the selected button in any mode, guarded against an index past the end of
        // the list.
        if (GameCanvas.keyPressed[5] && this.selectedIndex < this.buttons.size()) {
            ((TextSprite) this.buttons.get(this.selectedIndex)).fire();
            GameCanvas.clearKeyState(5);
        }

        handleCommonKeys();
    }

    /**
     * Each button handles pointer input before the shared handling in the superclass.
     */
    public final void handleSlotTouch() {
        for (int i = 0; i < this.buttons.size(); ++i) {
            TextSprite sprite = (TextSprite) this.buttons.get(i);
            sprite.handleInput();
        }

        super.handleSlotTouch();
    }

    public static void cinitclone() {}

    /**
     * Drops the static instance, so setState(0) no longer forwards to it.
     */
    public static void clears(){
        instance = null;
    }
}
