/*
 * A panel drawn over its parent screen that shows the hero on the left and a second character or a
 * marker on the right, with stats, a wrapped message and up to two buttons. setState rebuilds the
 * buttons and message for each state and starts the slide. onTick moves slideOffset between 0 and
 * width/4 and counts countdown down once per second against lastFrameTime. onScroll turns the four
 * button ids into a byte sent through sendByteF. update and onTick call the parent first, so it
 * keeps drawing and ticking underneath.
 */
package game;

import com.dorverio.onepiece2.ActorList;
import com.dorverio.onepiece2.Canvas2;
import com.dorverio.onepiece2.Fonts;
import com.dorverio.onepiece2.Screen;

public final class ResultPanel extends GameScreen2 {
    private int width;
    private int height;
    private int originX;
    private int originY;
    private int textY;
    private int selectedIndex;
    private int slideOffset;
    private int slideSpeed;
    /**
     * The character drawn on the right. When it is null, a marker appears there once the slide is
     * complete or still moving.
     */
    public Character pendingItem;
    private String[] messageLines;
    private Widget acceptButton;
    private Widget declineButton;
    private Widget retryButton;
    private Widget closeButton;
    private ActorList buttons = new ActorList();
    /**
     * Public flags set from outside and cleared by states 0, 1, 2 and 6. Each one draws an arrow
     * beside its character, and together they pick the state 4 message.
     */
    public boolean hasLeftOption = false;
    public boolean hasRightOption = false;
    private boolean animating = false;
    /**
     * When the countdown last ticked. It advances by exactly 1000 per tick instead of resetting,
     * so late frames do not make the count drift.
     */
    private long timerStart = 0L;
    /**
     * Seconds left. While above zero, the count is appended to the last message line.
     */
    private short countdown = 0;
    public short level;
    /**
     * A static panel shown from the player on entering state 0, and cleared by clears.
     */
    public static ResultPanel instance8;

    public ResultPanel() {
        width = 180;
        height = 190;
        originX = Screen.halfWidth - width / 2;
        // Centred on screen and shifted down by half a line. textY, 78 px below the top, is the
        // baseline for both characters.
        originY = Screen.halfHeight - height / 2 + GameState.lineHeight / 2;
        textY = originY + 78;
        acceptButton = new Widget(Strings.accept, 0, this);
        declineButton = new Widget(Strings.decline, 1, this);
        retryButton = new Widget(Strings.ready, 2, this);
        closeButton = new Widget(Strings.close, 3, this);
        // All three images are checked, and any missing one triggers a reload.
        if (PanelSkin.markerImage == null || PanelSkin.noticeImage == null || PanelSkin.arrowImage == null) {
            Refresher.reload();
        }
    }

    public final void setModeTwo() {
        GameState.offsetY = 2;
    }

    /**
     * The index is the widget id. 0 (accept) sends 1, 1 (decline) sends 5 and shows the parent
     * from its own parent, 2 (ready) sends 4, and 3 (close) sends 2.
     */
    public final void onScroll(int index, int action) {
        switch (index) {
        case 0:
            PacketSender.getInstance().sendByteF((byte) 1);
            return;
        case 1:
            PacketSender.getInstance().sendByteF((byte) 5);
            if (parent != null) {
                parent.showFrom(parent.parent);
            }
            return;
        case 2:
            PacketSender.getInstance().sendByteF((byte) 4);
            return;
        case 3:
            PacketSender.getInstance().sendByteF((byte) 2);
            return;
        default:
        }
    }

    public final void setState(byte state) {
        // Each state starts with no buttons and no dot animation, then adds its own buttons.
        animating = false;
        buttons.clear();

        switch (state) {
        case 0:
            slideOffset = 0;
            slideSpeed = 0;
            countdown = 0;
            hasLeftOption = false;
            hasRightOption = false;
            pendingItem = null;
            buttons.add(acceptButton);
            buttons.add(declineButton);
            // For example, prefix, a space, the level and then the suffix.
            setMessage((new StringBuffer(String.valueOf(Strings.resultPrefix))).append(" ").append(level).append(Strings.resultSuffix).toString());
            if (instance8 != null) {
                instance8.showFrom(GameState.player);
            }
            break;
        case 1:
            // State 1 animates trailing dots and slides the characters apart.
            animating = true;
            hasLeftOption = false;
            hasRightOption = false;
            slideSpeed = 5;
            setMessage(Strings.findingOpponent);
            buttons.add(closeButton);
            break;
        case 2:
            hasLeftOption = false;
            hasRightOption = false;
            slideSpeed = -5;
            setMessage(Strings.giveUpFinding);
            buttons.add(acceptButton);
            buttons.add(declineButton);
            countdown = 0;
            break;
        case 3:
            // State 3 starts a 30-second countdown from the last frame time. The slide and the
            // option flags are left as they are.
            timerStart = GameState.lastFrameTime;
            countdown = 30;
            setMessage(Strings.readyCountdown);
            buttons.add(retryButton);
            buttons.add(declineButton);
            break;
        case 4:
            // If both flags are set, the message is bothMessage. If only the left one is set, it
            // is waitOpponent. If only the right one is set, the panel gets retry and decline
            // buttons. If neither is set, the old message stays and no buttons are shown.
            if (hasLeftOption && hasRightOption) {
                countdown = 0;
                setMessage(Strings.bothMessage);
            } else if (hasLeftOption) {
                countdown = 0;
                setMessage(Strings.waitOpponent);
            } else if (hasRightOption) {
                buttons.add(retryButton);
                buttons.add(declineButton);
                setMessage(Strings.retryPrompt);
            }
            break;
        case 5:
        // States 5 and other values only clear the buttons.
        default:
            break;
        // State 6 acts like state 2 but keeps the current message.
        case 6:
            hasLeftOption = false;
            hasRightOption = false;
            pendingItem = null;
            slideSpeed = -5;
            buttons.add(acceptButton);
            buttons.add(declineButton);
            countdown = 0;
        }

        ResultPanel panel = this;
        selectedIndex = 0;
        Widget first;
        // A single button is centred at the bottom. Two buttons sit half a default width either
        // side of centre, the first as lowerRightBtn and the second as lowerLeftBtn. Without touch
        // the first is hovered, matching selectedIndex 0.
        if (panel.buttons.size() == 1) {
            (first = (Widget) panel.buttons.get(0)).setLabelAndSprite(Screen.halfWidth, panel.originY + panel.height - Widget.defaultHeight, null, first.label);
            if (!GameState.hasTouch) {
                first.hovered = true;
            }

            panel.lowerRightBtn = first;
        }

        if (panel.buttons.size() == 2) {
            (first = (Widget) panel.buttons.get(0)).setLabelAndSprite(Screen.halfWidth - Widget.defaultWidth / 2, panel.originY + panel.height - Widget.defaultHeight, null, first.label);
            if (!GameState.hasTouch) {
                first.hovered = true;
            }

            panel.lowerRightBtn = first;
            Widget second;
            (second = (Widget) panel.buttons.get(1)).setLabelAndSprite(Screen.halfWidth + Widget.defaultWidth / 2, panel.originY + panel.height - Widget.defaultHeight, null, second.label);
            if (!GameState.hasTouch) {
                second.hovered = false;
            }

            panel.lowerLeftBtn = second;
        }

    }

    public final void setMessage(String message) {
        messageLines = Fonts.normal.wrap(message, width - 10);
    }

    public final void update(Canvas2 g) {
        if (parent != null) {
            parent.update(g);
        }

        GameState.translateGraphics(g);
        drawScrollFrameAlt(g, originX - 12, originY - 20, width + 24, height + 25, 2);
        // The hero is drawn left of centre by slideOffset, and the names sit 55 px above the
        // baseline.
        BattleScene.hero.drawPreview(g, originX + width / 2 - slideOffset, textY, 2, true);
        Fonts.normal.drawString(g, BattleScene.hero.displayName, originX + width / 2 - slideOffset, textY - 55, 2);
        if (pendingItem != null) {
            pendingItem.drawPreview(g, originX + width / 2 + slideOffset, textY, 0, true);
            Fonts.normal.drawString(g, pendingItem.displayName, originX + width / 2 + slideOffset, textY - 55, 2);
        } else if (slideOffset == width / 4 || slideSpeed != 0) {
            g.drawImage(PanelSkin.markerImage, originX + width / 2 + slideOffset, textY + 2, 33);
        }

        // The notice image appears once each character is more than 12 px from centre.
        if (slideOffset > 12) {
            g.drawImage(PanelSkin.noticeImage, originX + width / 2, textY - 24, 3);
        }

        if (hasLeftOption) {
            g.drawImage(PanelSkin.arrowImage, originX + width / 2 - slideOffset - 20, textY, 33);
        }

        if (hasRightOption) {
            // A missing arrow image is reloaded, and the arrow is skipped for that frame.
            if (PanelSkin.arrowImage == null) {
                Refresher.reload();
            } else {
                g.drawImage(PanelSkin.arrowImage, originX + width / 2 + slideOffset + 20, textY, 33);
            }
        }

        int lineY = textY + GameState.fontHeight / 2;
        // The level label is followed by hero.gold, and the count label by stats[0]/stats[1].
        Fonts.normal.drawString(g, (new StringBuffer(String.valueOf(Strings.level))).append(BattleScene.hero.gold).toString(), originX + 10, lineY, 0);
        lineY += GameState.fontHeight;
        Fonts.normal.drawString(g, (new StringBuffer(String.valueOf(Strings.countLabel))).append(BattleScene.hero.stats[0]).append("/").append(BattleScene.hero.stats[1]).toString(), originX + 10, lineY, 0);
        lineY += GameState.fontHeight;
        if (messageLines != null) {
            for (int i = 0; i < messageLines.length; ++i) {
                String line = messageLines[i];
                // animated trailing dots while waiting
                if (animating) {
                    // The dots cycle every 20 frames through one, two and three, then none for 5
                    // frames. For example, frameCounter 47 gives 7, which shows "..".
                    if (GameState.frameCounter % 20 < 5) {
                        line = new StringBuffer(String.valueOf(line)).append(".").toString();
                    } else if (GameState.frameCounter % 20 < 10) {
                        line = new StringBuffer(String.valueOf(line)).append("..").toString();
                    } else if (GameState.frameCounter % 20 < 15) {
                        line = new StringBuffer(String.valueOf(line)).append("...").toString();
                    }
                }

                // Only the last line gets the count. For example, a countdown of 12 appends "
                // 12s.".
                if (countdown > 0 && i == messageLines.length - 1) {
                    line = new StringBuffer(String.valueOf(line)).append(" ").append(countdown).append("s.").toString();
                }

                Fonts.normal.drawString(g, line, originX + width / 2, lineY, 2);
                lineY += GameState.fontHeight;
            }
        }

        HudPanel.drawCurrency(g, Screen.halfWidth - HudPanel.panelWidth / 2, 0 + BattleScene.pixelShift, false, 1);

        for (int i = 0; i < buttons.size(); ++i) {
            Widget button;
            (button = (Widget) buttons.get(i)).render(g, button.posX, button.posY);
        }

    }

    public final void onTick() {
        if (parent != null) {
            parent.onTick();
        }

        // With width 180 the limit is 45. At speed 5 the offset goes 0, 5 … 45 over nine ticks,
        // then the next tick stops it at 45. A negative speed runs it back down to 0 the same way.
        if (slideSpeed > 0) {
            if (slideOffset < width / 4) {
                slideOffset += slideSpeed;
            } else {
                slideSpeed = 0;
                slideOffset = width / 4;
            }
        } else if (slideSpeed < 0) {
            if (slideOffset > 0) {
                slideOffset += slideSpeed;
            } else {
                slideOffset = 0;
                slideSpeed = 0;
            }
        }

        // Fires only when more than 1000 ms have passed, so the count drops by at most one per
        // tick.
        if (countdown > 0 && GameState.lastFrameTime - timerStart > 1000L) {
            countdown--;
            timerStart += 1000L;
        }

    }

    public final void handleLeftInput() {
        int count = buttons.size();
        // Key navigation works only on devices without touch.
        if (!GameState.hasTouch && count > 0) {
            int previous = selectedIndex;
            if (GameState.isActionHeld(0)) {
                --selectedIndex;
                GameState.clearActionKeys(0);
            } else if (GameState.isActionHeld(2)) {
                ++selectedIndex;
                GameState.clearActionKeys(2);
            }

            selectedIndex = PanelSkin.clampCoordinate(selectedIndex, count - 1, false);
            if (previous != selectedIndex && GameState.isTouchAllowed()) {
                for (int i = 0; i < count; ++i) {
                    Widget button = (Widget) buttons.get(i);
                    if (i == selectedIndex) {
                        button.hovered = true;
                    } else {
                        button.hovered = false;
                    }
                }
            }
        }

        // The click happens before key 5 is cleared. A click that leads to setState resets
        // selectedIndex to 0.
        if (GameState.keyHeld[5] && selectedIndex < buttons.size()) {
            ((Widget) buttons.get(selectedIndex)).onClick();
            GameState.clearHeldKey(5);
        }

        handleLowerLeftInput();
    }

    public final void updateButtons() {
        for (int i = 0; i < buttons.size(); ++i) {
            Widget button;
            (button = (Widget) buttons.get(i)).updateHover();
        }

        super.updateButtons();
    }

    public static void cinitclone() {
    }

    /**
     * Drops the static panel reference.
     */
    public static void clears() {
        instance8 = null;
    }

    static {
        Static.regClass(62);
        cinitclone();
    }
}
