/*
 * Shows a scrolling list of ChatEntry rows, 30 pixels each. The select action opens a
 * CharacterPanel for the highlighted row, and the back action sends a request and then waits.
 * flashTimer is shared by all instances: back sets it to 40, each onShow call lowers it by one,
 * and while it is positive the list is replaced by a cursor animation and the pull-down gesture is
 * blocked. lastLine is the highlighted row, moved by keys or set by a tap, and tail holds the
 * scroll position used by painting and hit tests.
 */
package game2;

import game2.com.dorverio.onepiece.FontSet;
import com.dorverio.onepiece4.Graphics2;

public final class ItemListMenu extends SpeechBubble {
    public static int flashTimer;
    private Button selectOption;
    private Button backOption;
    private int itemCount;
    private int scrollPos;

    static {
        Static.regClass(9);
        cinitclone();
    }

    public ItemListMenu(String text, byte type) {
        // The bubble type passed up is always 4, whatever type holds.
        super(text, (byte)4);
    }

    public final void onLayout(int x, int y, int width, int height, int tailWidth, int padding) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.anchorY = height;
        this.tailWidth = tailWidth;
        this.padding = padding;
        // Row pitch is fixed at 30 pixels; the scroll limit is the list height minus the view
        // height, which is negative for a short list.
        this.anchorX = 30;
        this.tail = new ScrollArea(x, y, width, height, this.anchorX, 0, this.lines.size() * this.anchorX - height, true);
        this.selectOption = new Button(Texts.selectLabel, 0, this);
        this.backOption = new Button(Texts.backLabel, 1, this);
        // Without pointer events, select and back become the focus and secondary buttons; select
        // is always the primary button.
        if(!GameCanvas.hasPointerEvents) {
            this.focusButton = this.selectOption;
            this.secondaryButton = this.backOption;
        }

        this.primaryButton = this.selectOption;
    }

    public final void onExpire() {
        // Expiry cancels any pending wait, so the list shows again.
        flashTimer = 0;
    }

    public final void onMouseDown(int action, int arg) {
        switch(action) {
            case 0:
                SpeechBubble menu;
                // Only a lastLine that lies within the list passes this check.
                if((menu = this).lastLine >= 0 && menu.lastLine < menu.lines.size()) {
                    ChatEntry entry = (ChatEntry)menu.lines.get(menu.lastLine);
                    // The chosen entry itself is handed to the CharacterPanel shown as an overlay.
                    CharacterPanel panel = new CharacterPanel(entry);
                    GameCanvas.setOverlay(panel);
                }
                break;
            case 1:
                // Back sends payload type 17 and holds the waiting animation for 40 onShow calls.
                ServerPacketSender.getInstance().sendTypedPayload((byte)17, "", 0, (byte)0);
                flashTimer = 40;
        }

    }

    public final void update(Graphics2 graphics) {
        graphics.setClip(this.x - this.tailWidth, this.y - 2, this.width + (this.tailWidth << 1), this.anchorY + 2);
        graphics.translate(0, -this.tail.target);
        this.scrollPos = 0;
        this.itemCount = 0;
        if(this.lines != null) {
            this.itemCount = this.lines.size();
        }

        // While a refresh request is pending only the waiting animation is shown
        if(flashTimer > 0) {
            Dialog.cursorAnim.drawFrame(GameCanvas.frameCounter / 3 % Dialog.cursorAnim.frameCount, this.x + this.width / 2, this.y + this.anchorY / 2, 0, 3, graphics);
        } else {
            // The loop runs to itemCount inclusive but breaks at the list size, so each row is
            // painted once.
            for(int index = 0; index <= this.itemCount; ++index) {
                if(index >= this.lines.size()) {
                    break;
                }

                if(index >= 0) {
                    ChatEntry entry = (ChatEntry)this.lines.get(index);
                    int rowY = this.y + index * this.anchorX;
                    // Rows whose name equals WorldScene.gameState.actions use style 5 and the
                    // second badge colour; all other rows use style 4.
                    byte style = (byte)(entry.name.compareTo(WorldScene.gameState.actions) == 0?5:4);
                    this.paintBubble(graphics, style, (byte)-1, 0, this.anchorX - 2, rowY, index == this.lastLine);
                    int left = this.x - 2;
                    int rowWidth = this.width + 4;
                    graphics.drawImage(PanelRenderer.entryBadge, left + rowWidth - 47, rowY - 1 + 2, 0);
                    int color;
                    switch(style) {
                        case 4:
                            color = -6790581;
                            break;
                        case 5:
                            color = -12537804;
                            break;
                        default:
                            color = -6790581;
                    }

                    graphics.setColor(color);
                    graphics.fillRect(left + rowWidth - 51, rowY - 1 + 17, 22, 9);
                    graphics.drawImage(PanelRenderer.entryIcon, left + rowWidth - 28, rowY - 1 + 1, 0);
                    PanelRenderer.drawName(graphics, entry.name, this.x + (this.tailWidth << 1) + 16, rowY + this.tailWidth / 2, 0, 0, 7);
                    FontSet.centered.drawString(graphics, ChatEntry.typeLabel(entry.priority), this.x + (this.tailWidth << 1) + 16 + 6, rowY + GameCanvas.lineHeight - 1, 0);
                    FontSet.label.drawString(graphics, entry.count + "", left + rowWidth - 40, rowY + 15, 2);
                    FontSet.value.drawString(graphics, entry.value + "", left + rowWidth - 15, rowY + 7, 2);
                    Creature2.drawEquipSet(graphics, entry.iconId, entry.flags, entry.levelId, this.x + (this.tailWidth << 1) + 2, rowY + this.tailWidth + 45, 2);
                    PanelRenderer.rankIcons.drawFrame(entry.rank, this.x + (this.tailWidth << 1) + 16 + 1, rowY + this.tailWidth + GameCanvas.lineHeight, 0, 3, graphics);
                }
            }

            // Base painting runs only when the list is shown, not during the waiting animation.
            super.update(graphics);
        }
    }

    public final void onShow() {
        this.tail.settle();
        if(flashTimer > 0) {
            // The timer counts down once per call, so a wait started by back lasts 40 calls.
            --flashTimer;
        }

    }

    public final void handleKeyButtons() {
        int previousLine = this.lastLine;
        if(GameCanvas.keyDown[2]) {
            GameCanvas.clearKey(2);
            if(this.lastLine > 0) {
                --this.lastLine;
            }
        } else if(GameCanvas.keyDown[8]) {
            GameCanvas.clearKey(8);
            // lastLine is clamped to the range 0 to size-1, so an empty list leaves it unchanged.
            if(this.lastLine < this.lines.size() - 1) {
                ++this.lastLine;
            }
        }

        if(previousLine != this.lastLine) {
            // Keeps the row a quarter view below the top: row 3 in a 120 pixel view scrolls to
            // 3*30-30 = 60.
            this.tail.setPos(this.lastLine * this.anchorX - this.anchorY / 4);
        }

        super.handleKeyButtons();
        this.afterKeyInput();
    }

    public final void handleClick() {
        this.tail.trackX();
        if(GameCanvas.tapped && this.lines.size() > 0 && GameCanvas.isPointInRect(this.x, this.y, this.width, this.anchorY)) {
            GameCanvas.tapped = false;
            int index;
            // Finds the row under the pointer in content space, so y 50, scroll 60 and pointerY
            // 110 give (110-50+60)/30 = 4; the tap is consumed even when it lands below the last
            // row.
            if((index = (GameCanvas.pointerY - this.y + this.tail.target) / this.anchorX) >= 0 && index < this.lines.size()) {
                this.lastLine = index;
                this.selectOption.activate();
            }
        }

        // Pulling the list down past one row acts as the back button
        if(GameCanvas.pointerUp && this.tail.target < -this.anchorX && flashTimer <= 0) {
            this.backOption.activate();
            // pointerUp is reset after back is triggered.
            GameCanvas.pointerUp = false;
        }
    }

    public final void updateScrollLimit() {
        int limit;
        // maxPos is raised only when the list is taller than the view; otherwise the previous
        // limit stays.
        if((limit = this.lines.size() * this.anchorX - this.anchorY) > 0) {
            this.tail.maxPos = limit;
        }
    }

    public static void cinitclone() {
        flashTimer = 0;
    }

    public static void clears() {
        // Resets the shared timer, as onExpire does.
        flashTimer = 0;
    }
}
