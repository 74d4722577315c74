/*
 * Lists Mail entries from the inherited messages as 30 px rows with name, type, values and
 * bonuses, inside a scrollable bubble. Selecting a row, by keys or touch, opens a MenuScreen for
 * that mail. Back sends a packet and sets the static messageTimer to 40, and a spinner replaces
 * the list until reset has counted it down. tick zeroes the timer at once.
 */
package app.game;

import com.dorverio.onepiece3.Canvas2;
import com.dorverio.onepiece3.FontLoader;

public final class ItemListMenu extends MessageBubble {
    private TextSprite selectOption;
    private TextSprite backOption;
    private int listCount;
    private int itemCount;
    /**
     * Static, so it is shared across instances. While positive it hides the list and blocks back.
     */
    public static int messageTimer;

    static {
        Static.regClass(9);
        cinitclone();
    }

    public static void cinitclone() {
        messageTimer = 0;
    }

    public ItemListMenu(String string, byte style) {
        super(string, (byte)4);
    }

    @Override
    public final void setBounds(int x, int y, int width, int height, int tailWidth, int offsetY) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.tailWidth = tailWidth;
        this.offsetY = offsetY;
        this.padding = 30;
        // The scroll limit is the list height minus the view. For example, 10 rows and height 200
        // give 300 - 200 = 100.
        this.progressBar = new CameraTracker(x, y, width, height, this.padding, 0, this.messages.size() * this.padding - height, true);
        this.selectOption = new TextSprite(Strings.selectLabel, 0, this);
        this.backOption = new TextSprite(Strings.backLabel, 1, this);
        // Keys map select and back to buttons only when touch-only mode is off. The default button
        // is select in both modes.
        if (!GameCanvas.touchOnly) {
            this.activeButton = this.selectOption;
            this.alternateButton = this.backOption;
        }
        this.defaultButton = this.selectOption;
    }

    @Override
    public final void tick() {
        ItemListMenu.messageTimer = 0;
    }

    @Override
    public final void onPointerPress(int buttonId, int slot) {
        switch (buttonId) {
            case 0: {
                // The upper bound keeps lastIndex below size(), so get() stays within the list.
                if (this.lastIndex < 0 || this.lastIndex >= this.messages.size()) break;
                Mail mail = (Mail)this.messages.get(this.lastIndex);
                MenuScreen menuScreen = new MenuScreen(mail);
                GameCanvas.setScreen(menuScreen);
                break;
            }
            case 1: {
                ServerPacketSender.getInstance().sendByteStringIntByte((byte)17, "", 0, (byte)0);
                // reset lowers this by one per call, so the spinner lasts 40 calls unless tick
                // zeroes it first.
                ItemListMenu.messageTimer = 40;
                break;
            }
        }
    }

    @Override
    public final void updateAndDraw(Canvas2 canvas2) {
        canvas2.setClip(this.x - this.tailWidth, this.y - 2, this.width + (this.tailWidth << 1), this.height + 2);
        canvas2.translate(0, -this.progressBar.currentPos);
        this.listCount = 0;
        this.itemCount = 0;
        if (this.messages != null) {
            this.itemCount = this.messages.size();
        }
        // While the timer runs, only the spinner is drawn at the centre, and the method returns
        // before the base drawing.
        if (ItemListMenu.messageTimer > 0) {
            PopupDialog.pointer.draw(GameCanvas.frameCounter / 3 % PopupDialog.pointer.frameCount, this.x + this.width / 2, this.y + this.height / 2, 0, 3, canvas2);
            return;
        } else {
            for (int i = 0; i <= this.itemCount; ++i) {
                if (i >= this.messages.size() || i < 0) continue;
                Mail mail = (Mail)this.messages.get(i);
                int rowY = this.y + i * this.padding;
                // Mail whose name matches the player's gets bubble style 5 and the other badge
                // colour. All other mail gets style 4.
                int bubbleStyle = mail.name.compareTo(BattleScene.player.name) == 0 ? 5 : 4;
                this.drawBubble(canvas2, (byte)bubbleStyle, (byte)-1, 0, this.padding - 2, rowY, i == this.lastIndex);
                int left = this.x - 2;
                int rowWidth = this.width + 4;
                canvas2.drawImage(ItemBar.sprite28, left + rowWidth - 47, rowY - 1 + 2, 0);
                int badgeColor = 0;
                switch (bubbleStyle) {
                    case 4: {
                        badgeColor = -6790581;
                        break;
                    }
                    case 5: {
                        badgeColor = -12537804;
                        break;
                    }
                    default: {
                        badgeColor = -6790581;
                    }
                }
                canvas2.setColor(badgeColor);
                canvas2.fillRect(left + rowWidth - 51, rowY - 1 + 17, 22, 9);
                canvas2.drawImage(ItemBar.sprite29, left + rowWidth - 28, rowY - 1 + 1, 0);
                ItemBar.drawOutlinedText(canvas2, mail.name, this.x + (this.tailWidth << 1) + 16, rowY + this.tailWidth / 2, 0, 0, 7);
                FontLoader.headerFont.drawString(canvas2, Mail.typeLabel(mail.type), this.x + (this.tailWidth << 1) + 16 + 6, rowY + GameCanvas.lineHeight - 1, 0);
                FontLoader.smallFont.drawString(canvas2, String.valueOf(mail.leftValue), left + rowWidth - 40, rowY + 15, 2);
                FontLoader.boldFont.drawString(canvas2, String.valueOf(mail.rightValue), left + rowWidth - 15, rowY + 7, 2);
                Actor.drawBonuses(canvas2, mail.bonusA, mail.bonusB, mail.bonusC, this.x + (this.tailWidth << 1) + 2, rowY + this.tailWidth + 45, 2);
                ItemBar.frameSet11.draw(mail.frameIndex, this.x + (this.tailWidth << 1) + 16 + 1, rowY + this.tailWidth + GameCanvas.lineHeight, 0, 3, canvas2);
            }
        }
        super.updateAndDraw(canvas2);
    }

    @Override
    public final void reset() {
        this.progressBar.applyMomentum();
        if (ItemListMenu.messageTimer > 0) {
            --ItemListMenu.messageTimer;
        }
    }

    @Override
    public final void useQuickSlot() {
        int previousIndex = this.lastIndex;
        if (GameCanvas.keyStates[2]) {
            GameCanvas.clearKeyState(2);
            if (this.lastIndex > 0) {
                --this.lastIndex;
            }
        } else if (GameCanvas.keyStates[8]) {
            GameCanvas.clearKeyState(8);
            if (this.lastIndex < this.messages.size() - 1) {
                ++this.lastIndex;
            }
        }
        if (previousIndex != this.lastIndex) {
            // Scrolls so the selected row sits a quarter of the view below the top. For example,
            // row 5 with height 200 gives 150 - 50 = 100.
            int scrollPos = this.lastIndex * this.padding - this.height / 4;
            this.progressBar.setScrollPos(scrollPos);
        }
        super.useQuickSlot();
        this.clampScroll();
    }

    @Override
    public final void handleSlotTouch() {
        this.progressBar.updateHorizontal();
        if (GameCanvas.touchPending && this.messages.size() > 0 && GameCanvas.isPointInRect(this.x, this.y, this.width, this.height)) {
            GameCanvas.touchPending = false;
            // The touched row comes from the pointer position plus scroll. For example, pointerY
            // 150, y 40 and currentPos 60 give (150 - 40 + 60) / 30 = 5.
            int row = (GameCanvas.pointerY - this.y + this.progressBar.currentPos) / this.padding;
            if (row >= 0 && row < this.messages.size()) {
                this.lastIndex = row;
                this.selectOption.fire();
            }
        }
        // Back fires only when the list is pulled more than one row past its top and no timer is
        // running.
        if (GameCanvas.backPressed && this.progressBar.currentPos < -this.padding && ItemListMenu.messageTimer <= 0) {
            this.backOption.fire();
            GameCanvas.backPressed = false;
        }
    }

    public final void updateScrollLimit() {
        int maxScroll;
        // The limit changes only when the rows outgrow the view. Otherwise the earlier maxPos
        // stays.
        if ((maxScroll = this.messages.size() * this.padding - this.height) > 0) {
            this.progressBar.maxPos = maxScroll;
        }
    }

    public static void clears() {
        messageTimer = 0;
    }
}
