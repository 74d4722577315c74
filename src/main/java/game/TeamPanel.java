/*
 * Shows a centred 240 by 215 panel with the hero's card and one slot per entry of
 * Player.cellQueueNext. Each slot is drawn with its icon and either a running countdown, an empty
 * label or a time. setState chooses the title and which buttons are offered, and onScroll turns
 * button codes into one-byte requests. onTick advances running countdowns and sets a slot's
 * slotIndex to 0 when its clock reaches zero. Touch screens place buttons by coordinates and pick
 * slots by tapping; other devices use soft keys, with left and right moving between the two slots.
 */
package game;

import com.dorverio.onepiece2.ActorList;
import com.dorverio.onepiece2.Canvas2;
import com.dorverio.onepiece2.Fonts;
import com.dorverio.onepiece2.Screen;

/**
 *  Panel with two item slots, each showing its icon and remaining time,
 *  plus the buttons for the current state.
 */
public final class TeamPanel extends GameScreen2 {
    private int originX;
    private int originY;
    private int width;
    private int height;
    /**
     * Side of each slot's square tap area, centred on its slotOffsets point; labels are drawn half
     * of it above the centre.
     */
    private int slotSize = 56;
    /**
     * -1 means no slot is selected; without touch the constructor starts at 0. The value indexes
     * both slotOffsets and Player.cellQueueNext.
     */
    private int selectedIndex = -1;
    private String label = "";

    private int state;
    private Widget buttonRemove;
    private Widget buttonFirst;
    private Widget buttonSecond;
    private Widget buttonInfo;
    private ActorList items = new ActorList();
    private Notice notice;

    /**
     * Centre of each slot as x,y offsets from the panel origin. update indexes this table with the
     * same counter as Player.cellQueueNext, so that array can have at most two entries.
     */
    private int[][] slotOffsets = new int[][] {{190, 60}, {190, 125}};

    public static TeamPanel instance;

    static {
        Static.regClass(92);
        cinitclone();
    }

    public TeamPanel() {
        width = 240;
        height = 215;
        // Width and height are halved before subtracting, so the panel's origin sits half its size
        // left of and above the screen centre, so the panel is centred.
        originX = Screen.halfWidth - width / 2;
        originY = Screen.halfHeight - height / 2;
        if (!GameState.hasTouch) {
            originY -= 18;
        }
        // Card for the hero, drawn into the box at the panel's left by update.
        notice = new Notice(BattleScene.hero.typeId);
        notice.name = BattleScene.hero.displayName;
        notice.owner = BattleScene.hero;
        // The action numbers given here are the codes onScroll receives.
        buttonRemove = new Widget(Strings.baseTitle, -1, this);
        buttonFirst = new Widget(Strings.equipLabel, 1, this);
        buttonSecond = new Widget(Strings.unequipLabel, 2, this);
        buttonInfo = new Widget(Strings.emptyLabel, 3, this);
        if (GameState.hasTouch) {
            // Both main buttons share one spot; setState puts only one of them in items at a time.
            buttonFirst.setLabelAndSprite(originX + 190, originY + 169, null, buttonFirst.label);
            buttonSecond.setLabelAndSprite(originX + 190, originY + 169, null, buttonSecond.label);
            buttonRemove.setLabelAndSprite(originX + width - 13, originY + 13, MenuPanel.leftBar, "");
        } else {
            PanelSkin.placeButton(buttonFirst, 0);
            PanelSkin.placeButton(buttonSecond, 0);
            PanelSkin.placeButton(buttonRemove, 2);
            PanelSkin.placeButton(buttonInfo, 1);
            selectedIndex = 0;
        }
    }

    /**
     * Passes positive values to the first button; zero and negatives are ignored.
     */
    public final void updateSlot(int value) {
        if (value > 0 && buttonFirst != null) {
            buttonFirst.pushChar(value);
        }
    }

    /**
     * Rebuilds the buttons offered for a state. States 0 and 3 offer the first button and the -1
     * button, state 1 offers the second button and the -1 button, and state 2 offers none and
     * clears every soft key. Titles are set on the static instance rather than this, so instance
     * must be assigned first; state 0 also shows that instance over the player screen.
     */
    public final void setState(byte newState) {
        items.clear();
        state = newState;
        if (newState == 0) {
            instance.showFrom(GameState.player);
            instance.label = Strings.mainTitle;
            items.add(buttonFirst);
            items.add(buttonRemove);
            lowerCenterBtn = buttonFirst;
            lowerLeftBtn = buttonRemove;
            centerBtn = buttonFirst;
            rightBtn = buttonRemove;
            buttonFirst.flashTimer = 0;
            buttonFirst.hovered = false;
        } else if (newState == 1) {
            instance.label = Strings.secondTitle;
            items.add(buttonSecond);
            items.add(buttonRemove);
            lowerCenterBtn = buttonSecond;
            lowerLeftBtn = buttonRemove;
            centerBtn = buttonSecond;
            rightBtn = buttonRemove;
        } else if (newState == 2) {
            instance.label = Strings.noneTitle;
            lowerCenterBtn = null;
            lowerLeftBtn = null;
            centerBtn = null;
            rightBtn = null;
        } else if (newState == 3) {
            instance.label = Strings.mainTitle;
            items.add(buttonFirst);
            items.add(buttonRemove);
            lowerCenterBtn = buttonFirst;
            lowerLeftBtn = buttonRemove;
            centerBtn = buttonFirst;
            rightBtn = buttonRemove;
            buttonFirst.flashTimer = 0;
            buttonFirst.hovered = false;
        }
    }

    /**
     * Sends a one-byte request for codes -1, 1 and 2, with code 2 sending 3. Code 3 sends the
     * selected slot's typeId when that slot holds an item, which needs selectedIndex to be 0 or 1.
     * The superclass always handles the code afterwards.
     */
    public final void onScroll(int code, int value) {
        switch (code) {
            case -1:
                PacketSender.getInstance().sendByteJ((byte) -1);
                GameState.showConfirm(Strings.pleaseWait, true);
                break;
            case 1:
                PacketSender.getInstance().sendByteJ((byte) 1);
                break;
            case 2:
                PacketSender.getInstance().sendByteJ((byte) 3);
                break;
            case 3:
                if (Player.cellQueueNext[selectedIndex] != null) {
                    PacketSender.getInstance().sendByteShortI((byte) 0, Player.cellQueueNext[selectedIndex].typeId);
                }
        }
        super.onScroll(code, value);
    }

    public final void update(Canvas2 canvas) {
        // The parent is drawn first, so this panel is painted over it.
        if (parent != null) {
            parent.update(canvas);
        }
        GameState.translateGraphics(canvas);
        if (!GameState.lowResolution) {
            PanelSkin.drawFramedBox(canvas, originX, originY, width, height);
        }
        // Low-graphic mode widens the hero box by 6.
        if (GameState.lowGraphic) {
            PanelSkin.drawGaugeBox(canvas, originX + 22, originY + 30,
                (PanelSkin.slotWidth + 6), PanelSkin.slotHeight, 3);
        } else {
            PanelSkin.drawGaugeBox(canvas, originX + 22, originY + 30,
                PanelSkin.slotWidth, PanelSkin.slotHeight, 3);
        }
        SelectionScreen.drawItem(canvas, notice, originX + 22, originY + 30,
            PanelSkin.slotWidth);
        PanelSkin.drawLevelFrame(canvas, originX + 22, originY + height - 22 - 5,
            width - 44, 20, (byte) 1, 1);
        String text = label;
        if (state == 1) {
            // Adds 0, 1 or 2 dots, each count kept for 6 frames: frameCounter 0 to 5 gives none, 6
            // to 11 one, 12 to 17 two, and 18 none again.
            for (int i = 0; i < GameState.frameCounter / 6 % 3; i++) {
                text = String.valueOf(text) + ".";
            }
        }
        Fonts.normal.drawString(canvas, text, originX + width / 2,
            originY + height - 12 - 6 - 5, 2);
        for (int i = 0; i < Player.cellQueueNext.length; i++) {
            canvas.drawImage(PanelSkin.images[0], originX + slotOffsets[i][0],
                originY + slotOffsets[i][1], 3);
            if (Player.cellQueueNext[i] != null) {
                ItemEntry item = Player.cellQueueNext[i];
                int x = originX + slotOffsets[i][0] + 1;
                int y = originY + slotOffsets[i][1];
                // Until the icon's image is available, a frame of the loading animation is drawn
                // in its place.
                GridRef icon = Sprites.load(item.iconId, Sprites.titles, (short) 23000);
                if (icon != null && icon.definition != null) {
                    canvas.drawImage(icon.definition, x, y, 3);
                } else {
                    PanelSkin.loadingAnim.drawFrame(GameState.frameCounter % PanelSkin.loadingAnim.frameCount,
                        x, y, 0, 3, canvas);
                }
                canvas.drawImage(PanelSkin.images[3], x, y - slotSize / 2, 3);
                // A positive slotIndex means a running timer: an 11 by 11 frame cycles through 4
                // rows every 12 frames beside the countdown. Zero shows the empty label, and a
                // negative value shows power as minutes, so 135 gives "2h15'" and 120 gives just
                // "2h".
                if (item.slotIndex > 0) {
                    canvas.drawRegion(PanelSkin.images[2], 0, GameState.frameCounter / 12 % 4 * 11,
                        11, 11, 0, x - 22, y - slotSize / 2, 3);
                    item.itemStats.draw(canvas, Fonts.small, x - 6, y - slotSize / 2 - 5, 0);
                } else if (item.slotIndex == 0) {
                    Fonts.small.drawString(canvas, Strings.emptyLabel, x, y - slotSize / 2 - 5, 2);
                } else {
                    // remaining time shown as hours and minutes
                    String time = String.valueOf(item.power / 60) + "h";
                    if (item.power % 60 != 0) {
                        time = String.valueOf(time) + item.power % 60 + "'";
                    }
                    Fonts.normal.drawString(canvas, time, x, y - slotSize / 2 - 5, 2);
                }
            } else {
                canvas.drawImage(PanelSkin.images[1],
                    originX + slotOffsets[i][0], originY + slotOffsets[i][1], 3);
            }
            if (!GameState.hasTouch && i == selectedIndex) {
                // The selection frame alternates between two 72 by 70 regions every 4 frames.
                canvas.drawRegion(PanelSkin.images[4], 0, 70 *
                    (GameState.frameCounter / 4 % 2), 72, 70, 0,
                    originX + slotOffsets[i][0], originY + slotOffsets[i][1], 3);
            }
        }
        // On touch screens only the buttons in items are drawn; otherwise the superclass draws its
        // soft keys.
        if (GameState.hasTouch) {
            for (int j = 0; j < items.size(); j++) {
                Widget widget = (Widget)items.get(j);
                widget.render(canvas, widget.posX, widget.posY);
            }
        } else {
            super.update(canvas);
        }
    }
    public final void onTick() {
        // The first button's hover is cleared once its flash timer is zero.
        if (buttonFirst != null && buttonFirst.flashTimer == 0) {
            buttonFirst.hovered = false;
        }
        if (parent != null) {
            parent.onTick();
        }
        for (int i = 0; i < Player.cellQueueNext.length; i++) {
            if (Player.cellQueueNext[i] != null && Player.cellQueueNext[i].slotIndex > 0) {
                // result stays -1 when the clock was already at zero, becomes 1 if the clock is
                // still running after this tick, and 0 if this tick finished it. Only 0 sets
                // slotIndex to 0, after which update shows the empty label instead of the
                // countdown.
                int result = -1;
                CountdownClock timer = Player.cellQueueNext[i].itemStats;
                if (timer.seconds > 0) {
                    timer.tick();
                    if (timer.seconds > 0) {
                        result = 1;
                    } else {
                        result = 0;
                    }
                }
                if (result == 0) {
                    Player.cellQueueNext[i].slotIndex = 0;
                }
            }
        }
    }

    public final void handleLeftInput() {
        boolean moved = false;
        // Action 1 moves toward slot 0 and action 3 toward slot 1, never past either end. From -1
        // or 0 a right move gives 0 or 1, and at 1 it stays.
        if (GameState.isActionHeld(1)) {
            if (selectedIndex > 0) {
                --selectedIndex;
            }
            GameState.clearActionKeys(1);
            moved = true;
        } else if (GameState.isActionHeld(3)) {
            if (selectedIndex <= 0) {
                ++selectedIndex;
            }
            GameState.clearActionKeys(3);
            moved = true;
        }
        // After a move, the info button is offered only if the selected slot holds an item.
        if (moved && selectedIndex >= 0) {
            if (Player.cellQueueNext[selectedIndex] != null) {
                leftBtn = buttonInfo;
                lowerRightBtn = buttonInfo;
            } else {
                leftBtn = null;
                lowerRightBtn = null;
            }
        }
        super.handleLeftInput();
    }

    public final void updateButtons() {
        for (int i = 0; i < slotOffsets.length; i++) {
            // A tap inside a slot's 56 by 56 square is consumed, selects that slot and opens its
            // info when it holds an item. For the slot at x offset 190 the square spans 162 to 218
            // from originX.
            if (GameState.pointerClicked &&
                GameState.isPointerInRect(originX + slotOffsets[i][0] - slotSize / 2,
                                           originY + slotOffsets[i][1] - slotSize / 2,
                                           slotSize, slotSize)) {
                GameState.pointerClicked = false;
                selectedIndex = i;
                if (Player.cellQueueNext[i] != null) {
                    buttonInfo.onClick();
                }
            }
        }
        for (int i = 0; i < items.size(); i++) {
            Widget widget = (Widget)items.get(i);
            widget.updateHover();
        }
        super.updateButtons();
    }

    public static void cinitclone() {}

    /**
     * Drops the static instance reference.
     */
    public static void clears() {
        instance = null;
    }
}
