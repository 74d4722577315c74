/*
 * A scrollable panel that draws one row per Notice in the inherited lines list. From it the player
 * can open a detail screen or send a request. layout must run first: it sizes the panel, builds
 * the MotionTracker scroll bar, and creates the select widget (action 0) and the cancel widget
 * (action 1), whose clicks come back through onScroll. update draws the rows, or only an animated
 * cursor while flashTimer is positive; onTick settles the scroll and counts flashTimer down.
 * handleLeftInput and updateButtons turn keys and taps into a selection.
 */
package game;

import com.dorverio.onepiece2.Canvas2;
import com.dorverio.onepiece2.Fonts;

public final class ItemListPanel2 extends SpeechBubble {
    private Widget selectButton;
    private Widget cancelButton;
    private int rowIndex;
    private int itemCount;
    /**
     * Static, so all instances share it. onScroll action 1 sets it to 40 frames. While it is
     * positive, update draws only the cursor and the pull-to-cancel in updateButtons is blocked.
     */
    public static int flashTimer;

    static {
        Static.regClass(9);
        cinitclone();
    }

    public static void cinitclone() {
        flashTimer = 0;
    }

    public ItemListPanel2(String title, byte b) {
        super(title, (byte) 4);
    }

    /**
     * Parameters map by position: the third sets width, the fourth height, the fifth cornerSize
     * and the sixth offsetX. Rows are fixed at 30 pixels, so the scroll range is rows times 30
     * minus height; 10 rows in a 200-pixel panel give 100.
     */
    public final void layout(int posX, int posY, int height, int baseY, int shadowOffset, int hoverIndex) {
        this.x = posX;
        this.y = posY;
        this.width = height;
        this.height = baseY;
        this.cornerSize = shadowOffset;
        this.offsetX = hoverIndex;
        this.offsetY = 30;
        this.scrollBar = new MotionTracker(posX, posY, height, baseY,
                this.offsetY, 0, this.lines.size() * this.offsetY
                - baseY, true);
        this.selectButton = new Widget(Strings.select, 0,
                this);
        this.cancelButton = new Widget(Strings.cancel, 1,
                this);
        // On non-touch devices, select and cancel go to the left and right soft buttons; the
        // centre button is select in every case.
        if (!GameState.hasTouch) {
            this.leftBtn = this.selectButton;
            this.rightBtn = this.cancelButton;
        }

        this.centerBtn = this.selectButton;
    }

    public final void refresh() {
        flashTimer = 0;
    }

    /**
     * Action 0 opens a UnitDetailScreen for the selected Notice, but only when the index is within
     * the list. Action 1 sends typed value 17 and starts the 40-frame flash.
     */
    public final void onScroll(int action, int value) {
        switch(action) {
        case 0:
            if (this.selectedLine >= 0
                    && this.selectedLine < this.lines.size()) {
                Notice notice = (Notice) this.lines
                        .get(this.selectedLine);
                GameState.setOverlay(new UnitDetailScreen(notice));
            }
            break;
        case 1:
            PacketSender.getInstance().sendTypedValue((byte) 17, "", 0, (byte) 0);
            flashTimer = 40;
        }

    }

    public final void update(Canvas2 canvas) {
        // The clip extends cornerSize past each side and 2 pixels above. The translation by the
        // scroll position lets rows be drawn at plain content positions.
        canvas.setClip(this.x - this.cornerSize, this.y - 2,
                this.width + (this.cornerSize << 1), this.height + 2);
        canvas.translate(0, -this.scrollBar.current);
        this.rowIndex = 0;
        this.itemCount = 0;
        if (this.lines != null) {
            this.itemCount = this.lines.size();
        }

        if (flashTimer > 0) {
            MessageDialog.cursorSprite
                    .drawFrame(
                            GameState.frameCounter / 3
                                    % MessageDialog.cursorSprite.frameCount,
                            this.x + this.width / 2,
                            this.y + this.height / 2, 0, 3, canvas);
            // Returning here also skips super.update, so the base drawing is hidden while the
            // flash runs.
            return;
        }

        for (int index = 0; index <= this.itemCount; ++index) {
            if (index < this.lines.size() && index >= 0) {
                Notice notice = (Notice) this.lines
                        .get(index);
                int rowY = this.y + index * this.offsetY;
                // The row whose name equals the hero's displayName gets style 5 and its own fill
                // colour; every other row gets style 4.
                int style = notice.name
                        .compareTo(BattleScene.hero.displayName) == 0 ? 5 : 4;

                this.drawFrame(canvas, (byte) style, (byte) -1, 0,
                        this.offsetY - 2, rowY,
                        index == this.selectedLine);
                int rowLeft = this.x - 2;
                int rowWidth = this.width + 4;
                // The right-hand decorations sit at fixed offsets from rowLeft + rowWidth (47, 51,
                // 28, 40, 15), so they stay right-aligned when the width changes.
                canvas.drawImage(PanelSkin.rowBackground,
                        rowLeft + rowWidth
                                - 47, rowY - 1 + 2, 0);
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

                canvas.setColor(color);
                canvas.fillRect(rowLeft + rowWidth - 51,
                        rowY - 1 + 17, 22, 9);
                canvas.drawImage(PanelSkin.rowIcon, rowLeft
                                + rowWidth - 28, rowY - 1 + 1, 0);
                PanelSkin.drawGlowText(canvas, notice.name, this.x
                                + (this.cornerSize << 1) + 16, rowY
                                + this.cornerSize / 2, (byte) 0, 0, 7);
                Fonts.title.drawString(canvas,
                        Notice.typeLabel(notice.tier),
                        this.x + (this.cornerSize << 1) + 16 + 6,
                        rowY + GameState.fontHeight - 1, 0);
                Fonts.small.drawString(canvas,
                        String.valueOf(notice.type), rowLeft + rowWidth - 40,
                        rowY + 15, 2);
                Fonts.normal.drawString(canvas,
                        String.valueOf(notice.posIndex), rowLeft + rowWidth - 15,
                        rowY + 7, 2);
                Character.drawRideParts(canvas, notice.sizeA, notice.sizeB,
                        notice.sizeC, this.x + (this.cornerSize << 1) + 2,
                        rowY + this.cornerSize + 45, 2);
                PanelSkin.iconSprite.drawFrame(notice.priority,
                        this.x + (this.cornerSize << 1) + 16 + 1,
                        rowY + this.cornerSize + GameState.fontHeight,
                        0, 3, canvas);
            }
        }

        super.update(canvas);
    }

    public final void onTick() {
        this.scrollBar.settle();
        if (flashTimer > 0) {
            --flashTimer;
        }

    }

    /**
     * Key 2 moves the selection up and key 8 moves it down, clamped to the list. Clearing the held
     * key makes one press move one row.
     */
    public final void handleLeftInput() {
        int previous = this.selectedLine;
        if (GameState.keyHeld[2]) {
            GameState.clearHeldKey(2);
            if (this.selectedLine > 0) {
                --this.selectedLine;
            }
        } else if (GameState.keyHeld[8]) {
            GameState.clearHeldKey(8);
            if (this.selectedLine < this.lines.size() - 1) {
                ++this.selectedLine;
            }
        }

        if (previous != this.selectedLine) {
            // Puts the selected row a quarter of the height below the top: row 5 in a 200-pixel
            // panel gives 5*30 - 50 = 100.
            int target = this.selectedLine
                    * this.offsetY - this.height / 4;
            this.scrollBar.setPosition(target);
        }
        super.handleLeftInput();
        // Runs after the base input handling so the scroll maximum tracks the current list size.
        this.updateScroll3();
    }

    /**
     * A tap inside the panel maps pointer Y plus the scroll offset to a row. With pointerY 140, y
     * 50 and scroll 30, the row is (140-50+30)/30 = 4; that row is selected and select is fired.
     */
    public final void updateButtons() {
        this.scrollBar.updateX();
        if (GameState.pointerClicked
                && this.lines.size() > 0
                && GameState.isPointerInRect(this.x, this.y,
                this.width, this.height)) {
            GameState.pointerClicked = false;
            int row;
            if ((row = (GameState.pointerY - this.y + this.scrollBar.current)
                    / this.offsetY) >= 0 && row < this.lines.size()) {
                this.selectedLine = row;
                this.selectButton.onClick();
            }
        }

        // Releasing while the list is pulled more than one row (30 pixels) past the top fires
        // cancel, unless a flash is already running.
        if (GameState.pointerReleased
                && this.scrollBar.current < -this.offsetY
                && flashTimer <= 0) {
            this.cancelButton.onClick();
            GameState.pointerReleased = false;
        }
    }

    /**
     * Raises the scroll maximum only when the rows are taller than the panel; a shorter list
     * leaves the previous maximum in place.
     */
    public final void updateScroll3() {
        int maxScroll;
        if ((maxScroll = this.lines.size() * this.offsetY
                - this.height) > 0) {
            this.scrollBar.max = maxScroll;
        }
    }

    public static void clears() {
        flashTimer = 0;
    }
}
