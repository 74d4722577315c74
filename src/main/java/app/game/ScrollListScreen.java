/*
 * Shows a panel listing Player.statEntries, each row a label and a gauge, under a header showing
 * the player's gold and Player.idleTicks; a row can be picked by keys or touch, and its typeCode
 * is sent to the server. One instance is shared through getInstance. layoutList must run before
 * the screen is drawn or ticked, since it creates scrollArea, which each per-tick method reads. A
 * parent screen, when set, is drawn and ticked underneath.
 */
package app.game;

import com.dorverio.onepiece3.Canvas2;
import com.dorverio.onepiece3.FontLoader;
import com.dorverio.onepiece3.Screen;

public final class ScrollListScreen extends Scene {
    private int width = Screen.screenWidth - 10;
    private int height = Screen.screenHeight - 10;
    private int originX;
    private int originY;
    private int rowHeight;
    /**
     * Index into Player.statEntries; key input keeps it in range through clampOrWrap, and touch
     * sets only valid rows.
     */
    private int selectedIndex;

    private static ScrollListScreen instance;
    private CameraTracker scrollArea;
    private TextSprite closeButton;

    public static ScrollListScreen getInstance() {
        if (instance == null) {
            instance = new ScrollListScreen();
        }

        return instance;
    }

    /**
     * The panel is the screen minus 10 each way, capped at 180 by 240 and centred; rows are 24
     * high on touch-only devices and 20 otherwise.
     */
    public ScrollListScreen() {
        if (this.width > 180) {
            this.width = 180;
        }

        if (this.height > 240) {
            this.height = 240;
        }

        this.originX = Screen.centerX - (this.width >> 1);
        this.originY = Screen.centerY - (this.height >> 1);
        this.rowHeight = 24;
        if (!GameCanvas.touchOnly) {
            this.rowHeight = 20;
        }

        this.closeButton = new TextSprite(Strings.closeLabel, 0, this);
        if (GameCanvas.touchOnly) {
            this.closeButton.setup(this.originX - 14 + this.width, this.originY + 14, MenuPanel.secondaryMenu, "");
        }

        this.touchRightButton = this.closeButton;
        this.rightButton = this.closeButton;
    }

    public final void onPointerPress(int buttonIndex, int param) {
        switch (buttonIndex) {
            case 0:
                // Button 0 is the close button; it calls enter on GameCanvas.activeScene.
                GameCanvas.activeScene.enter();
                break;
        }

    }

    public final void updateAndDraw(Canvas2 canvas) {
        if (this.parentScreen != null) {
            this.parentScreen.updateAndDraw(canvas);
        }

        GameCanvas.drawOverlay(canvas);
        ItemBar.drawBackPanel(canvas, this.originX, this.originY, this.width, this.height);
        int offsetY = this.originY + this.rowHeight;
        ItemBar.frameSet37.drawFrame(0, this.originX + (this.width >> 1) - (ItemBar.frameSet35.width >> 1) - 12, offsetY, 0, 3, canvas);
        ItemBar.frameSet37.drawFrame(1, this.originX + (this.width >> 1) + (ItemBar.frameSet35.width >> 1) + 12, offsetY, 0, 3, canvas);
        FontLoader.mainFont.drawString(canvas, BattleScene.player.gold + "", this.originX + (this.width >> 1) - (ItemBar.frameSet35.width >> 1) - 12 + 1, offsetY - 5, 2);
        FontLoader.smallFont.drawString(canvas, Player.idleTicks + "", this.originX + (this.width >> 1) + (ItemBar.frameSet35.width >> 1) + 12 + 1, offsetY - 5, 2);
        // Frame 0 or 1 of frameSet35 is chosen by whether serverType is 0.
        ItemBar.frameSet35.drawFrame(GameCanvas.serverType == 0 ? 0 : 1, this.originX + (this.width >> 1), offsetY, 0, 3, canvas);
        offsetY += this.rowHeight + this.rowHeight / 4;

        int i;
        if (Player.statEntries != null) {
            canvas.setClip(this.originX, offsetY - this.rowHeight / 4, this.width, this.height - (GameCanvas.borderSize << 1) - this.rowHeight / 4);
            // The translation is skipped when the scroll range is zero.
            if (this.scrollArea.maxPos != 0) {
                canvas.translate(0, -this.scrollArea.currentPos);
            }

            // Only rows near the visible window are drawn, starting two rows above it: scroll 100
            // with 24-pixel rows gives start 2, and a 240 panel gives end 10 + 1 + 2 = 13, clamped
            // to the list size.
            int startIndex = this.scrollArea.currentPos / this.rowHeight - 2;
            if (startIndex < 0) {
                startIndex = 0;
            }

            // Skipped rows still advance offsetY so drawn rows keep their places in the translated
            // space.
            offsetY += startIndex * this.rowHeight;

            int endIndex = this.height / this.rowHeight + 1 + startIndex;
            if (endIndex >= Player.statEntries.size()) {
                endIndex = Player.statEntries.size();
            }

            for (i = startIndex; i < endIndex; ++i) {
                StatEntry entry = (StatEntry) Player.statEntries.get(i);
                FontLoader.labelFont.drawString(canvas, Item.table[entry.typeCode].label + ": ", this.originX + 80, offsetY - 4, 1);
                boolean selected = false;
                // The highlight shows only when hasTouchSupport is true.
                if (i == this.selectedIndex && GameCanvas.hasTouchSupport()) {
                    selected = true;
                }

                BattleHud.drawGauge(canvas, this.originX + 80, offsetY - 4, this.width - 90, entry.levelCost, entry.levelLimit, selected);
                offsetY += this.rowHeight;
            }
        }

        GameCanvas.drawOverlay(canvas);
        if (!GameCanvas.lowGraphic && ItemBar.backgroundTiles != null) {
            canvas.drawImage(ItemBar.backgroundTiles[8], this.originX + this.width - 36, this.originY + this.height - 36, 0);
        }

        if (GameCanvas.touchOnly) {
            this.closeButton.render(canvas, this.closeButton.posX, this.closeButton.posY);
        } else {
            super.drawBase(canvas);
        }

    }

    public final void reset() {
        // Momentum applies only when there is something to scroll.
        if (this.scrollArea.maxPos > 0) {
            this.scrollArea.applyMomentum();
        }

        if (this.parentScreen != null) {
            this.parentScreen.reset();
        }
    }

    public final void useQuickSlot() {
        boolean redirect = false;
        // Key pairs 1 and 3 move the selection up or down, and key 5 sends the selected entry.
        if (GameCanvas.isKeyPairPressed(1)) {
            --this.selectedIndex;
            redirect = true;
            GameCanvas.clearKeyPair(1);
        } else if (GameCanvas.isKeyPairPressed(3)) {
            ++this.selectedIndex;
            redirect = true;
            GameCanvas.clearKeyPair(3);
        } else if (GameCanvas.keyStates[5]) {
            GameCanvas.clearKeyState(5);
            useItem(this.selectedIndex);
        }

        if (redirect) {
            // With an empty list the upper bound is -1. The scroll then aims the selected row at
            // the middle of the scroll region.
            this.selectedIndex = ItemBar.clampOrWrap(this.selectedIndex, Player.statEntries.size() - 1, false);
            if (this.scrollArea.maxPos > 0) {
                this.scrollArea.setScrollPos(this.selectedIndex * this.rowHeight - (this.scrollArea.regionH >> 1));
            }
        }

        super.useQuickSlot();
    }

    public final void handleSlotTouch() {
        if (this.scrollArea.maxPos > 0) {
            this.scrollArea.updateHorizontal();
        }

        super.handleSlotTouch();
        if (GameCanvas.pointerPending) {
            // Top of the first row in unscrolled space: with 24-pixel rows and originY 20 it is
            // 56, so a touch at y 130 with no scroll gives dy 74 and row 3.
            int listTop = this.originY + (this.rowHeight << 1) - this.rowHeight / 2;
            if (GameCanvas.isPointInRect(this.originX, this.originY, this.width, this.height)) {
                int dy = GameCanvas.pointerY - (listTop - this.scrollArea.currentPos);
                int touchedIndex = dy / this.rowHeight;
                if (dy >= 0 && touchedIndex < Player.statEntries.size()) {
                    this.selectedIndex = touchedIndex;
                    // A touch sends only while Player.idleTicks is above zero; otherwise it only
                    // selects.
                    if (Player.idleTicks > 0) {
                        useItem(this.selectedIndex);
                    }
                }

                GameCanvas.pointerPending = false;
            }
        }

    }

    public final void layoutList() {
        // The panel shrinks to fit the entries plus two header rows and a quarter row: 5 entries
        // of 24 pixels give 7 * 24 + 6 = 174.
        if (this.height > (Player.statEntries.size() + 2) * this.rowHeight + this.rowHeight / 4) {
            this.height = (Player.statEntries.size() + 2) * this.rowHeight + this.rowHeight / 4;
        }

        // The scroll range is the full list height minus the visible height below the doubled
        // border.
        this.scrollArea = new CameraTracker(this.originX, this.originY + (GameCanvas.borderSize << 1), this.width, this.height - (GameCanvas.borderSize << 1), this.rowHeight, Player.statEntries.size(), Player.statEntries.size() * this.rowHeight - (this.height - (GameCanvas.borderSize << 1)), true);
    }

    private static void useItem(int index) {
        // Out-of-range indexes, including -1, are ignored.
        if (index >= 0 && index < Player.statEntries.size()) {
            StatEntry entry = (StatEntry) Player.statEntries.get(index);
            ServerPacketSender.getInstance().sendByteShortH((byte) 0, (short) entry.typeCode);

        }
    }

    public static void cinitclone() {
    }

    public static void clears() {
        instance = null;
    }

    static {
        Static.regClass(43);
        cinitclone();
    }
}
