/*
 * Shows a popup that is either a scrollable menu list or a word-wrapped message dialog with a row
 * of buttons, built on ItemBar's slot and drawing helpers. Every open method starts with reset3,
 * fills items, works out the box geometry, sets the shared ready flag and calls resetDrag. Each
 * frame, update turns keys and pointer input into a selection and a drag offset in scrollOffset.
 * animate then applies fling velocity, eases the drawn position scrollTarget toward it and fires
 * any queued selection, and render draws at scrollTarget. enabled, ready and mode are static, so
 * one box's open call or clears affects every instance.
 */
package app.game;

import com.dorverio.onepiece3.Canvas2;
import com.dorverio.onepiece3.FontLoader;
import com.dorverio.onepiece3.ObjectList;
import com.dorverio.onepiece3.Screen;

/**
 * Popup window for choosing an option from a list of menu items or for
 * showing a word-wrapped message with a row of buttons.
 *
 * <p>Supports a scrollable list (with touch drag), a dialog box (with action
 * buttons row) and a horizontally dragged item mode.</p>
 */
public class ChoiceBox extends ItemBar {

    // =========================================================
    //  Constants
    // =========================================================

    /** Layout mode: horizontally scrolling list. */
    private static final int LAYOUT_HORIZONTAL = -1;
    /** Layout mode: anchored at the bottom-left corner. */
    private static final int LAYOUT_BOTTOM_LEFT = 0;
    /** Layout mode: anchored at the bottom-right corner. */
    private static final int LAYOUT_BOTTOM_RIGHT = 1;
    /** Layout mode: centered horizontally and vertically, items centered. */
    private static final int LAYOUT_CENTER = 2;
    /** Layout mode: positioned at the top-left corner. */
    private static final int LAYOUT_TOP_LEFT = 3;
    /** Layout mode: centered, items left-aligned. */
    private static final int LAYOUT_CENTER_ALT = 4;

    /** Display mode: scrollable list of items. */
    private static final int MODE_LIST = 0;
    /** Display mode: fixed dialog box with action buttons. */
    private static final int MODE_DIALOG = 1;
    /** Display mode: horizontally dragged items, closed by tapping outside. */
    private static final int MODE_SCROLL_LIST = 2;

    // =========================================================
    //  Static state
    // =========================================================

    /**
     * Master enable flag for the choice box system.
     * When false, update is skipped and the list body is not drawn.
     */
    private static boolean enabled;
    /**
     * Cleared by reset3 and clears and set true by each open method once the geometry is built;
     * render draws nothing and animate stops after the close slide while it is false. Because it
     * is static, one instance opening or resetting changes it for all.
     */
    private static boolean ready;

    /**
     * Current display mode: 0 = scrollable list, 1 = dialog, 2 = horizontally dragged items.
     */
    private static byte mode;

    // =========================================================
    //  Instance fields -- list / dialog content
    // =========================================================

    /** Whether the box is currently shown. */
    public boolean open;

    /** Close entry appended to the list and used as the back slot. */
    public TextSprite cursor;

    /** Collection of TextSprite entries for list display. */
    public ObjectList items = new ObjectList();

    /** Currently highlighted item index, or -1 if none. */
    public int selected;

    /** Word-wrapped lines of the dialog message. */
    private String[] lines;

    /** Word-wrapped scrolling text view for dialog mode. */
    public TextScroller textView;

    // =========================================================
    //  Instance fields -- geometry
    // =========================================================

    /** Animated Y position, eased toward posY. */
    public int slideY;

    /** Left edge of the box. */
    public int posX;
    /** Top edge of the box. */
    public int posY;
    /** Total width of the box. */
    public int width;
    /** Total height of the box. */
    public int height;

    /** Height of each list item row. */
    public int itemHeight;

    /** Height of the title row above the box. */
    private int lineHeight;

    /** Number of visible list items at one time. */
    public int visibleCount;

    /** Scroll position the drawn position eases toward. */
    public int scrollOffset;
    /** Scroll position currently drawn. */
    public int scrollTarget;
    /** Maximum allowed scroll offset (total content height minus visible area). */
    private int maxScroll;

    /**
     * Counter set after a selection and counted down on each update.
     */
    public byte cooldown = 0;

    // =========================================================
    //  Instance fields -- behavior
    // =========================================================

    /** Layout preset controlling position calculation. */
    private int layout;

    /** Argument sent with the action when an item is chosen. */
    public int actionArg;
    /** Action id sent when an item is chosen; also used to look up the dialog's actor. */
    private int actionType;
    /** Actor style used together with actionType for the dialog title. */
    private byte style;

    /** Close state for dialog slide-out animation: 0=none, >0 opening, <0 closing. */
    private byte closeState = 0;
    /** Current X slide amount during open/close animation. */
    private int slideAmount;
    /**
     * Scroll argument passed to textView.draw in dialog mode; openMessage stores its argument here
     * and openMessageSimple sets 0.
     */
    private int textScroll;
    /**
     * Half the width of the dialog's button row, subtracted from the box centre so the row of
     * buttons is centred.
     */
    private int listOffset;

    // =========================================================
    //  Drag / scroll physics
    // =========================================================

    /** Recent drag positions, newest first, used for velocity calculation. */
    private int[] dragHistory = new int[3];
    /** Total number of drag move events since pointer down. */
    private int dragCount;
    /** Pointer position at press; -1000 once it has been used for a selection. */
    private int lastDragPos;
    /** Fling velocity in hundredths of a pixel per frame. */
    private int velocity;
    /** True while the user is actively dragging. */
    private boolean dragging;
    /**
     * True if the list was still flinging when the drag started.
     * Prevents a new tap from being interpreted as a select while scrolling.
     */
    private boolean flinging;
    /** Set to 1 to activate the selected item on the next animate call. */
    private int pendingSelect;
    /** Move events after which a stationary press selects the item under it. */
    private int dragThreshold = 2;

    /**
     * Easing step toward scrollOffset, four times the remaining distance, added into scrollSpeed.
     */
    private int scrollDelta;
    /**
     * Easing accumulator in sixteenths of a pixel; animate moves by its upper bits and keeps the
     * low four bits as a carried fraction.
     */
    private int scrollSpeed;
    /**
     * Margin in pixels by which the list frame and title strip are widened around the box in
     * render.
     */
    private int padding = 10;
    /** Offset halved on each animate call. */
    private int shakeOffset;

    /** Display title / prompt text. */
    private String title = "";

    static {
        Static.regClass(35);
        // Runs when the class loads, so enabled and ready both start true.
        cinitclone();
    }

    /**
     * Sets both shared flags true and can be called again to undo clears.
     */
    public static void cinitclone() {
        enabled = true;
        ready = true;
    }

    /**
     * Gives each open call a fresh back entry, an empty item list and no rightSlot or textView,
     * and points backSlot at the new cursor. Clearing ready hides the box until the open call
     * finishes, and zeroing pendingSelect stops a queued activation from the old list firing on
     * the new items.
     */
    public final void reset3() {
        this.cursor = new TextSprite(Strings.backLabel, 1, this);
        ready = false;
        pendingSelect = 0;
        textView = null;
        this.rightSlot = null;
        this.selected = 0;
        this.items = new ObjectList();
        this.backSlot = this.cursor;
    }

    /**
     * Opens the choice box as a scrollable list centered on the screen.
     * Auto-sizes based on longest item label.
     *
     * @param list      TextSprite list of selectable options
     * @param type      not used by this overload
     * @param title     Header title text
     */
    public final void openList(ObjectList list, int type, String title) {
    	this.reset3();
        ChoiceBox self = this;
        // mode is static, so this switches every instance to list mode.
        self.mode = MODE_LIST;
        self.title = title;
        self.layout = LAYOUT_CENTER;
        // A null or empty list leaves the box as reset3 left it: ready is false, so render draws
        // nothing, and open is not changed.
        if (list != null && list.size() != 0) {
            self.items = list;
            self.open = true;
            self.itemHeight = GameCanvas.rowHeight;
            if(GameCanvas.touchLayout) self.itemHeight=32;
            // Rows that fit in three quarters of the screen height, minus one. With a screen
            // height of 320 and 32-pixel rows that is 240 / 32 - 1 = 6 rows.
            self.visibleCount = Screen.height / 4 * 3 / self.itemHeight - 1;
            self.width = Screen.width / 3;
            if (self.width < FontLoader.menuFont.stringWidth(title) + 30) {
                self.width = FontLoader.menuFont.stringWidth(title) + 30;
            }
            self.lineHeight = GameCanvas.rowHeight;
            // Widest label plus 30 pixels, with at least 120; the box grows to this but never past
            // the screen width.
            int i = 120;
            for (int idx = 0; idx < list.size(); ++idx) {
                TextSprite sprite = (TextSprite) list.get(idx);
                int labelWidth;
                if ((labelWidth = FontLoader.menuFont.stringWidth(sprite.label) + 30) > i) {
                    i = labelWidth;
                }
            }
            if (self.width < i) {
                self.width = i;
            }
            if (self.width > Screen.width) {
                self.width = Screen.width;
            }
            self.scrollOffset = 0;
            self.scrollTarget = 0;

            // With the touch layout the close entry becomes a separate button instead of a list row
            TextSprite temp=null;
            if(GameCanvas.touchLayout) {
            	temp=self.cursor;
            }else {
            	// items is the caller's list at this point, so the close entry is appended to that
            	// list, and the list.size() checks below count it.
            	self.items.add(self.cursor);
            }
            // The box is as tall as the visible rows plus 8 pixels, and maxScroll covers the rows
            // that do not fit. With 10 items, 6 visible rows and 32-pixel rows, height is 200 and
            // maxScroll is (10 - 6) * 32 = 128.
            if (list.size() > self.visibleCount) {
                self.height = self.visibleCount * self.itemHeight + 8;
                self.maxScroll = (list.size() - self.visibleCount) * self.itemHeight;
            } else {
                self.height = list.size() * self.itemHeight + 8;
                self.maxScroll = 0;
            }
            // Places the box for LAYOUT_CENTER. slideY starts at posY, so there is no slide-in
            // from below.
            self.layout();
            self.slideY = self.posY;
            if(temp!=null) {
            	// The close button sits near the top right corner, inside the title row above the
            	// box.
            	temp.setup(self.posX + self.width - 11, self.posY - self.lineHeight + GameCanvas.rowHeight/2 + 1+3,
                        MenuPanel.primaryMenu, "");
            	self.rightSlot=temp;
            }
            
            // Touch devices start with the first row highlighted. Other devices start with none
            // (-1), so a confirm key activates nothing until a row is chosen.
            if (GameCanvas.hasTouchSupport()) {
                self.selected = 0;
            } else {
                self.selected = -1;
            }
            ready = true;
            self.resetDrag();
            GameCanvas.playSound(GameCanvas.popupSound);
        }
    }

    public final void setItems(ObjectList list) {
        this.items = list;
    }

    /**
     * Opens a list whose items send the given action with the chosen index.
     *
     * @param list        TextSprite list of selectable options
     * @param layoutMode  Layout preset
     * @param actionArg   Argument sent with the action
     * @param actionType  Action id sent on selection
     * @param title       Header title text
     */
    public final void openActionList(ObjectList list, int layoutMode, int actionArg, int actionType, String title) {
        reset3();
        // A null list returns with ready still false from reset3, so nothing is drawn and open is
        // left as it was.
        if (list == null) {
            return;
        }
        this.title = title;
        mode = MODE_LIST;
        this.actionArg = actionArg;
        this.actionType = actionType;
        this.layout = layoutMode;
        this.open = true;
        this.items = new ObjectList();
        this.itemHeight = GameCanvas.rowHeight;
        if(GameCanvas.touchLayout) this.itemHeight=32;
        this.visibleCount = Screen.height / 4 * 3 / this.itemHeight - 1;
        this.width = Screen.width / 3;
        this.lineHeight = GameCanvas.rowHeight;
        int maxWidth = 120;
        // The title needs 45 pixels of padding here, against 30 for items; 120 pixels is the
        // minimum width.
        if (120 < FontLoader.menuFont.stringWidth(title) + 45) {
            maxWidth = FontLoader.menuFont.stringWidth(title) + 45;
        }
        for (int i = 0; i < list.size(); ++i) {
            TextSprite sprite = (TextSprite) list.get(i);
            // Action 2 with this box as handler makes a chosen item call onPointerPress, which
            // sends actionType, actionArg and the selected index.
            sprite.actionId = 2;
            sprite.handler = this;
            // Width needed for one entry: label plus 30, plus the icon's width, plus 20 when it
            // has a marker.
            int itemWidth = FontLoader.menuFont.stringWidth(sprite.label) + 30;
            if (sprite.icon != null) {
                itemWidth += sprite.icon.width;
            }
            if (sprite.marker != null) {
                itemWidth += 20;
            }
            if (itemWidth > maxWidth) {
                maxWidth = itemWidth;
            }
        }
        this.items = list;
        TextSprite temp=null;
        if(GameCanvas.touchLayout) {
        	temp=this.cursor;
        }else {
        	this.items.add(this.cursor);
        }
        // The width comes only from maxWidth, so the third-of-screen starting width set earlier
        // has no effect in this method.
        this.width = maxWidth;
        if (this.width > Screen.width) {
            this.width = Screen.width;
        }
        // items.size() includes the close entry when it was appended, so that row counts toward
        // height and maxScroll.
        if (this.items.size() > this.visibleCount) {
            this.height = this.visibleCount * this.itemHeight + 8;
            this.maxScroll = (this.items.size() - this.visibleCount) * this.itemHeight;
        } else {
            this.height = this.items.size() * this.itemHeight + 8;
            this.maxScroll = 0;
        }
        this.scrollOffset = 0;
        this.scrollTarget = 0;
        this.layout();
        this.slideY = this.posY;
        if(temp!=null) {
        	temp.setup(this.posX + this.width - 8, this.posY - this.lineHeight + GameCanvas.rowHeight/2 + 1+3,
                    MenuPanel.primaryMenu, "");
        	this.rightSlot=temp;
        }
        if (GameCanvas.hasTouchSupport()) {
            this.selected = 0;
        } else {
            this.selected = -1;
        }
        ready = true;
        this.resetDrag();
        GameCanvas.playSound(GameCanvas.popupSound);
    }

    /**
     * Opens dialog mode -- a fixed-size box with text prompt and action buttons at the bottom.
     */
    public final void openMessage(ObjectList list, String message, int actionType, byte style, boolean flag, int textScroll, boolean sendOnSelect) {
        reset3();
        this.mode = MODE_DIALOG;
        this.title = message;
        this.actionType = actionType;
        this.style = style;
        this.textScroll = textScroll;

        // A missing or empty list is replaced with a new one, so the close entry added below
        // always has a list to join.
        if (list == null || list.size() == 0) {
            list = new ObjectList();
        }

        this.items = list;
        for (int i = 0; i < this.items.size(); ++i) {
            TextSprite sprite = (TextSprite) this.items.get(i);
            sprite.layoutText();
            // With sendOnSelect each button carries action 3 and its own index, and onPointerPress
            // sends that index instead of selected.
            if (sendOnSelect) {
                sprite.actionId = 3;
                sprite.actionParam = i;
                sprite.handler = this;
            }
            // Without the touch layout the first button starts hovered so the keys have a visible
            // starting point.
            if (i == 0 && !GameCanvas.touchLayout) {
            	sprite.hovered = true;
            }
        }

        this.open = true;
        this.itemHeight = GameCanvas.rowHeight;
        if(GameCanvas.touchLayout) this.itemHeight=32;
        this.visibleCount = 0;
        // The box is 10 pixels narrower than the screen, up to 300 pixels, and the text wraps 20
        // pixels narrower than that for 10-pixel margins on each side.
        this.width = Screen.width - 10;
        if (this.width > 300) {
            this.width = 300;
        }
        this.lines = FontLoader.wrapFont.splitLines(message, this.width - 20);
        this.lineHeight = GameCanvas.rowHeight;
        this.scrollOffset = 0;
        this.scrollTarget = 0;
        int lineCount = this.lines.length;

        TextSprite cur;
        cur = this.cursor;
        cur.layoutText();
        // In dialog mode the close entry is always the last button, after any caller buttons.
        this.items.add((Object) cur);

        // One text row for the speaker name, one spare row, the wrapped lines, one button height
        // and 5 pixels. With 3 lines, 14-pixel text and 30-pixel buttons that gives 5 * 14 + 30 +
        // 5 = 105.
        this.height = (lineCount + 2) * GameCanvas.textHeight + TextSprite.lineHeight + 5;
        this.maxScroll = 0;
        // The box is centred horizontally and sits 10 pixels above the bottom of the screen.
        this.posX = Screen.centerX - (this.width / 2);
        this.posY = Screen.height - this.height - 10;
        this.slideY = this.posY;
        this.textView = new TextScroller();
        // The text starts 10 pixels in from the left and one text row below the top margin,
        // leaving the first row for the actor name drawn in render.
        this.textView.start(message, 0, this.posX + 10, this.posY + 10 + GameCanvas.textHeight, this.width - 20,
                FontLoader.textFont);
        int slotW = TextSprite.lineHeight;
        // Each button takes defaultWidth + 6 pixels, so this is half the row's width minus half a
        // gap. With two buttons and defaultWidth 60 it is 2 * 33 - 3 = 63.
        this.listOffset = this.items.size() * ((TextSprite.defaultWidth + 6) / 2) - 3;
        for (int i = 0; i < this.items.size(); ++i) {
            TextSprite it = (TextSprite) this.items.get(i);
            // Button centres step by defaultWidth + 6 from a start chosen so the row centres on
            // the box. With posX 10, width 300 and the numbers above, the centres are 10 + 30 +
            // 150 - 63 = 127 and 193, whose midpoint is 160, the box centre.
            it.setup(
                    this.posX + (TextSprite.defaultWidth / 2) + (this.width / 2) - this.listOffset
                            + i * (TextSprite.defaultWidth + 6),
                    this.posY + this.height - (slotW / 2) - 5, null, it.label);
            if (GameCanvas.hasTouchSupport() && i == 0) {
            	it.hovered = true;
            }
        }
        if (GameCanvas.hasTouchSupport()) {
            this.selected = 0;
        } else {
            this.selected = -1;
        }
        ready = true;
        this.resetDrag();
        GameCanvas.playSound(GameCanvas.popupSound);
    }

    /**
     * Opens a word-wrapped message box with its items anchored at the bottom-right corner.
     */
    public final void openMessageSimple(ObjectList list, String message, int actionType, byte style, boolean flag, int extra) {
    	reset3();
        this.mode = MODE_DIALOG;
        this.title = message;
        this.actionType = actionType;
        this.style = style;
        this.textScroll = 0;

        if (list == null || list.size() == 0) {
            list = new ObjectList();
        }

        this.items = list;
        this.open = true;
        this.itemHeight = GameCanvas.rowHeight;
        if(GameCanvas.touchLayout) this.itemHeight=32;
        this.visibleCount = 0;
        this.width = Screen.width - 10;
        if (this.width > 300) {
            this.width = 300;
        }
        this.lines = FontLoader.wrapFont.splitLines(message, this.width - 20);
        this.lineHeight = GameCanvas.rowHeight;
        this.scrollOffset = 0;
        this.scrollTarget = 0;
        int lineCount = this.lines.length;
        // The box keeps room for at least three lines, even for a one-line message.
        if (lineCount < 3) {
            lineCount = 3;
        }

        // Unlike openMessage, no close entry is appended here and the items keep whatever action
        // they already had.
        this.height = (lineCount + 2) * GameCanvas.textHeight + TextSprite.defaultHeight / 2;
        this.maxScroll = 0;
        this.posX = Screen.centerX - (this.width / 2);
        this.posY = Screen.height - this.height - 10;
        this.slideY = this.posY;
        this.textView = new TextScroller();
        this.textView.start(message, 0, this.posX + 10, this.posY + 10 + GameCanvas.textHeight, this.width - 20,
                FontLoader.textFont);

        for (int i = 0; i < list.size(); ++i) {
            TextSprite item = (TextSprite) list.get(i);
            // Every item is set to the same point, half a default slot in from the bottom-right
            // corner. Its hit box is the whole dialog, so a tap anywhere inside the box reaches
            // it.
            item.setup(this.posX + this.width - TextSprite.defaultWidth / 2,
                    this.posY + this.height - TextSprite.defaultHeight / 2, null, item.label);

            item.setHitBox(this.posX, this.posY, this.width, this.height);
            item.enableBlink(true);
        }
        if (GameCanvas.hasTouchSupport()) {
            this.selected = 0;
        } else {
            this.selected = -1;
        }
        ready = true;
        this.resetDrag();
        GameCanvas.playSound(GameCanvas.popupSound);
    }
    
    /**
     * Shows a scrolling list using the box's current geometry.
     */
    public final void openScrollList(ObjectList list) {
        // Keeps the current width, height, posX, posY, itemHeight and layout, so an earlier open
        // or caller must have set them. itemHeight must be nonzero, or the division below throws
        // ArithmeticException.
        reset3();
        ChoiceBox self = this;
        self.mode = MODE_LIST;
        self.selected = 0;
        self.items = list;
        self.open = true;
        self.lineHeight = GameCanvas.rowHeight;
        self.visibleCount = self.height / self.itemHeight;
        self.scrollOffset = 0;
        self.scrollTarget = 0;
        // When the list has at least visibleCount items, maxScroll is content height minus box
        // height, floored at 0. With height 200 and 32-pixel rows, 10 items give 320 - 200 = 120
        // and 6 items give -8, which becomes 0.
        if (self.visibleCount - 1 < list.size()) {
            self.maxScroll = list.size() * self.itemHeight - self.height;
        } else {
            self.maxScroll = 0;
        }
        if (self.maxScroll < 0) {
            self.maxScroll = 0;
        }
        if (GameCanvas.hasTouchSupport()) {
            self.selected = 0;
        } else {
            self.selected = -1;
        }
        ready = true;
        self.resetDrag();
    }

    /**
     * Resets all drag-related state to idle.
     * Also resets the battle scene player's touch state.
     */
    public final void resetDrag() {
        // Zeroing closeState also cancels any open or close slide that animate was running.
        for (int i = 0; i < dragHistory.length; i++) {
            dragHistory[i] = 0;
        }
        dragCount = 0;
        lastDragPos = 0;
        dragging = false;
        flinging = false;
        pendingSelect = 0;
        velocity = 0;
        closeState = 0;
        if(BattleScene.player!=null)BattleScene.player.resetTouch();
    }

    /**
     * Calculates default position based on layout preset and current item count.
     * For {@link #LAYOUT_CENTER}, centers the box both horizontally and vertically.
     */
    private void layout() {
        switch (this.layout) {
            case LAYOUT_BOTTOM_LEFT:
                this.posX = 2;
                // Bottom anchors keep one row of space below the box and 2 pixels of margin. The
                // touch layout gives that row back, putting the box lower.
                this.posY = Screen.height - GameCanvas.rowHeight - height - 2;
                if(GameCanvas.touchLayout) {
                	this.posY+=GameCanvas.rowHeight;
                	break;
                }
                break;
            case LAYOUT_BOTTOM_RIGHT:
                this.posX = Screen.width - width - 2;
                this.posY = Screen.height - GameCanvas.rowHeight - height - 2;
                if(GameCanvas.touchLayout) {
                	this.posY+=GameCanvas.rowHeight;
                	break;
                }
                break;
            case LAYOUT_CENTER:
            case LAYOUT_CENTER_ALT:
                this.posX = Screen.centerX - this.width / 2;
                // Vertical centre moved by half a row difference. With screen height 320, box
                // height 200, 32-pixel items and 20-pixel rows: 160 - 100 - 2 + 16 + 6 - 10 = 70.
                this.posY = Screen.height / 2 - this.height / 2 - 2
		                + this.itemHeight / 2 + 6 - GameCanvas.rowHeight / 2;
                break;
            case LAYOUT_TOP_LEFT:
                this.posX = 2;
                this.posY = 2;
                break;
            // LAYOUT_HORIZONTAL and any unlisted value leave posX and posY as they were.
            default:
                break;
        }
    }

    /**
     * Handles option selection and dialog button actions.
     */
    public void onPointerPress(int type, int index) {
        ChoiceBox self = this;
        switch (type) {
            case 0:
                // Type 0 activates the highlighted entry; a non-selectable entry marks the box
                // closed before its own action runs.
                TextSprite sel = (TextSprite) self.items.get(self.selected);
                if (!sel.selectable) {
                    self.open = false;
                }
                activateItem(sel);
                break;
            case 1:
                self.close();
                break;
            case 2:
                // The action id is sent as a short and the argument and index as bytes, so only
                // their low 8 bits reach the packet. Clearing pointerClicked keeps the same tap
                // from also closing or selecting elsewhere.
                ServerPacketSender.getInstance().sendShortTwoBytes((short) self.actionType, (byte) self.actionArg,
                        (byte) self.selected);
                self.open = false;
                GameCanvas.pointerClicked = false;
                break;
            case 3:
                // Same packet as type 2, but the index comes from the button's actionParam set in
                // openMessage.
                ServerPacketSender.getInstance().sendShortTwoBytes((short) self.actionType, (byte) self.actionArg,
                        (byte) index);
                self.open = false;
                GameCanvas.pointerClicked = false;
                break;
            default:
                break;
        }
        // ItemBar also sees every press type after the box has handled it.
        super.onPointerPress(type, index);
    }

    /**
     * Updates the ChoiceBox: keyboard navigation, drag scrolling, and physics.
     */
    public void update() {
        // While disabled, nothing in update runs, including the quick slot and skill checks at the
        // end.
        if (!enabled) {
            return;
        }
        if (!open) {
            return;
        }

        // Counts down to 0, one per frame while open.
        if (cooldown > 0) cooldown--;

        // Key pairs 0/2 step along a horizontal list, 1/3 along a vertical one
        boolean scrolled = false;
        int oldSelected;
        if (this.mode == MODE_DIALOG) {
            oldSelected = this.selected;
            // In dialog mode pairs 0 and 1 both step back and pairs 2 and 3 both step forward;
            // clearing both pairs makes one press move one button.
            if (GameCanvas.isKeyPairPressed(0) || GameCanvas.isKeyPairPressed(1)) {
                --this.selected;
                GameCanvas.clearKeyPair(0);
                GameCanvas.clearKeyPair(1);
            } else if (GameCanvas.isKeyPairPressed(2) || GameCanvas.isKeyPairPressed(3)) {
                ++this.selected;
                GameCanvas.clearKeyPair(2);
                GameCanvas.clearKeyPair(3);
            }
            this.selected = clampOrWrap(this.selected, items.size() - 1, false);
            // Hover flags are redone only on touch devices and only when the selection actually
            // changed.
            if (oldSelected != this.selected && GameCanvas.hasTouchSupport()) {
                for (int i = 0; i < this.items.size(); ++i) {
                    TextSprite sprite = (TextSprite) this.items.get(i);
                    if (i == this.selected) {
                        sprite.hovered = true;
                    } else {
                        sprite.hovered = false;
                    }
                }
            }
            if (GameCanvas.keyStates[5]) {
                GameCanvas.clearKeyState(5);
                // The bounds check keeps a confirm with selected -1 from touching the list.
                if (this.selected < this.items.size() && this.selected >= 0) {
                    TextSprite chosen = (TextSprite) this.items.get(this.selected);
                    chosen.fire();
                }
            }

        } else if (this.mode == MODE_LIST) {
            // A horizontal list moves with pairs 0 and 2, other lists with 1 and 3, and both wrap.
            // With 5 items, stepping back from 0 gives -1, which wraps to 4.
            if (this.layout == LAYOUT_HORIZONTAL) {
                if (GameCanvas.isKeyPairPressed(0)) {
                    scrolled = true;
                    --this.selected;
                    if (this.selected < 0) {
                        this.selected = this.items.size() - 1;
                    }
                    GameCanvas.clearKeyPair(0);
                } else if (GameCanvas.isKeyPairPressed(2)) {
                    scrolled = true;
                    ++this.selected;
                    if (this.selected > this.items.size() - 1) {
                        this.selected = 0;
                    }
                    GameCanvas.clearKeyPair(2);
                }
            } else if (GameCanvas.isKeyPairPressed(1)) {
                scrolled = true;
                --this.selected;
                if (this.selected < 0) {
                    this.selected = this.items.size() - 1;
                }
                GameCanvas.clearKeyPair(1);
            } else if (GameCanvas.isKeyPairPressed(3)) {
                scrolled = true;
                ++this.selected;
                if (this.selected > this.items.size() - 1) {
                    this.selected = 0;
                }
                GameCanvas.clearKeyPair(3);
            }
        }

        if (scrolled) {
            if (this.layout == LAYOUT_HORIZONTAL) {
                // For a horizontal list the selected item's right edge is scrolled to the middle
                // of the screen; otherwise the bottom of the selected row goes to the middle of
                // the box. With selected 7, 32-pixel rows and height 200 that is 8 * 32 - 100 =
                // 156, clamped to a maxScroll of 128.
                this.scrollOffset = this.selected * this.itemHeight + this.itemHeight - Screen.width / 2;
            } else {
                this.scrollOffset = (this.selected + 1) * this.itemHeight - this.height / 2;
            }
            if (this.scrollOffset > this.maxScroll) {
                this.scrollOffset = this.maxScroll;
            }
            if (this.scrollOffset < 0) {
                this.scrollOffset = 0;
            }
            // On the first or last item the drawn position jumps straight to the target, so
            // wrapping from one end to the other does not ease across every row.
            if (this.selected == this.items.size() - 1 || this.selected == 0) {
                this.scrollTarget = this.scrollOffset;
            }
        }

        if (this.mode == MODE_LIST) {
            if (this.layout == LAYOUT_HORIZONTAL) {
                this.handleDrag();
            } else {
                ChoiceBox innerChoice = this;
                // Keys 5 and 12 both confirm. Input is cleared first so the press is not read
                // again, and with no selection activateItem receives null and does nothing.
                if (GameCanvas.keyTyped[5]) {
                    GameCanvas.clearKeys();
                    GameCanvas.clearPointer();
                    TextSprite inner = innerChoice.selected >= 0 ? (TextSprite) innerChoice.items.get(innerChoice.selected) : null;
                    if (inner != null && !inner.selectable) {
                        innerChoice.close();
                    }
                    activateItem(inner);
                }else if(GameCanvas.keyTyped[12]){
                    GameCanvas.clearKeys();
                    GameCanvas.clearPointer();
                    TextSprite inner = innerChoice.selected >= 0 ? (TextSprite) innerChoice.items.get(innerChoice.selected) : null;
                    if (inner != null && !inner.selectable) {
                        innerChoice.close();
                    }
                    activateItem(inner);
                }
                if (GameCanvas.pointerDown) {
                    // A press inside the box starts a drag. The history is filled with the press
                    // position so the first frame's movement is 0, and flinging records whether
                    // the list was still moving so that this press only stops the fling.
                    if (!innerChoice.dragging
                            && GameCanvas.isTouchInRect(innerChoice.posX, innerChoice.posY, innerChoice.width, innerChoice.height)) {
                        for (int i = 0; i < innerChoice.dragHistory.length; ++i) {
                            innerChoice.dragHistory[i] = GameCanvas.pointerY;
                        }
                        innerChoice.lastDragPos = GameCanvas.pointerY;
                        innerChoice.dragging = true;
                        innerChoice.flinging = (innerChoice.velocity != 0);
                        innerChoice.velocity = 0;
                    } else if (innerChoice.dragging) {
                        // Holding still past dragThreshold move events on a list that was not
                        // flinging picks the row under the pointer. Setting lastDragPos to -1000
                        // makes that happen only once per press.
                        ++innerChoice.dragCount;
                        if (innerChoice.dragCount > innerChoice.dragThreshold && innerChoice.lastDragPos == GameCanvas.pointerY
                                && !innerChoice.flinging) {
                            innerChoice.lastDragPos = -1000;
                            // Row under the pointer: content offset plus pointer Y relative to the
                            // box top, divided by row height. With scrollOffset 64, pointer 150,
                            // posY 100 and rows of 32, the row is (64+50)/32 = 3. A row past the
                            // last item selects nothing.
                            innerChoice.selected = (innerChoice.scrollOffset + GameCanvas.pointerY - innerChoice.posY) / innerChoice.itemHeight;
                            if (innerChoice.selected >= innerChoice.items.size()) {
                                innerChoice.selected = -1;
                            }
                        }
                        // Movement since the previous frame; any movement drops the selection, so
                        // dragging never chooses a row.
                        int inner = GameCanvas.pointerY - innerChoice.dragHistory[0];
                        if (inner != 0 && innerChoice.selected != -1) {
                            innerChoice.selected = -1;
                        }
                        for (int i = innerChoice.dragHistory.length - 1; i > 0; --i) {
                            innerChoice.dragHistory[i] = innerChoice.dragHistory[i - 1];
                        }
                        innerChoice.dragHistory[0] = GameCanvas.pointerY;
                        // The list moves against the finger: moving up 10 pixels adds 10 to
                        // scrollOffset, which stays within 0 to maxScroll.
                        innerChoice.scrollOffset -= inner;
                        if (innerChoice.scrollOffset < 0) {
                            innerChoice.scrollOffset = 0;
                        }
                        if (innerChoice.scrollOffset > innerChoice.maxScroll) {
                            innerChoice.scrollOffset = innerChoice.maxScroll;
                        }
                        // scrollTarget follows the finger at once and is not clamped, so the list
                        // can be pulled past its ends. Once it is out of range it moves at half
                        // speed, with Java's division truncating toward zero, so -11 becomes -5.
                        if (innerChoice.scrollTarget < 0 || innerChoice.scrollTarget > innerChoice.maxScroll) {
                            inner /= 2;
                        }
                        innerChoice.scrollTarget -= inner;
                    }
                }

                if (GameCanvas.pointerReleased && innerChoice.dragging) {
                    int inner = GameCanvas.pointerY - innerChoice.dragHistory[0];
                    GameCanvas.pointerReleased = false;
                    // A tap (less than 20 pixels of movement on the last frame and since the
                    // press, no fling, a click) picks the row under the pointer and queues it for
                    // animate. When a row was already picked during the hold, lastDragPos is
                    // -1000, which fails the 20-pixel test, and the next branch queues it instead.
                    if (GameMath.abs(inner) < 20 && GameMath.abs(GameCanvas.pointerY - innerChoice.lastDragPos) < 20
                            && !innerChoice.flinging && GameCanvas.pointerClicked) {
                        innerChoice.velocity = 0;
                        innerChoice.scrollOffset = innerChoice.scrollTarget;
                        innerChoice.lastDragPos = -1000;
                        innerChoice.selected = (innerChoice.scrollOffset + GameCanvas.pointerY - innerChoice.posY) / innerChoice.itemHeight;
                        if (innerChoice.selected >= innerChoice.items.size()) {
                            innerChoice.selected = -1;
                        }
                        innerChoice.dragCount = 0;
                        innerChoice.pendingSelect = 1;
                    } else if (innerChoice.selected != -1 && innerChoice.dragCount > innerChoice.dragThreshold) {
                        innerChoice.dragCount = 0;
                        innerChoice.pendingSelect = 1;
                    } else if (innerChoice.selected == -1 && !innerChoice.flinging) {
                        // With nothing selected, an overscrolled list is sent back to its nearest
                        // end and animate eases scrollTarget there. Otherwise a fling starts from
                        // the last three frames of movement.
                        innerChoice.cooldown = 0;
                        if (innerChoice.scrollTarget < 0) {
                            innerChoice.scrollOffset = 0;
                        } else if (innerChoice.scrollTarget > innerChoice.maxScroll) {
                            innerChoice.scrollOffset = innerChoice.maxScroll;
                        } else {
                            // Sum of the last three frame deltas, which equals pointerY minus the
                            // oldest history entry.
                            int inner2 = GameCanvas.pointerY - innerChoice.dragHistory[0]
                                    + (innerChoice.dragHistory[0] - innerChoice.dragHistory[1])
                                    + (innerChoice.dragHistory[1] - innerChoice.dragHistory[2]);
                            // The fling speed takes only three values: total movement above 10
                            // pixels gives -10, below -10 gives 10, and anything in between gives
                            // no fling. A 25-pixel upward swipe gives inner2 -25, capV -10 and
                            // velocity 1000, which is 10 pixels per frame.
                            int capV = 0;
                            if (inner2 > 10) {
                                capV = 10;
                            } else if (inner2 < -10) {
                                capV = -10;
                            }
                            innerChoice.velocity = -capV * 100;
                        }
                    }
                    innerChoice.dragging = false;
                    innerChoice.dragCount = 0;
                }
                // Holding still on a selected row keeps cooldown at 5 for as long as the press
                // lasts.
                if (innerChoice.selected != -1 && GameCanvas.pointerDown && !GameCanvas.pointerMoved) {
                    innerChoice.cooldown = 5;
                }
                if (GameCanvas.pointerCancelled && innerChoice.dragging) {
                    innerChoice.dragging = false;
                }
            }
            // A click outside the box, its title row and a 5-pixel margin closes it, but only when
            // this box is the focused dialog. The test uses slideY, the drawn position.
            if (GameCanvas.pointerClicked && GameCanvas.focusedDialog == this
                    && !GameCanvas.isPointInRect(this.posX - 5, this.slideY - 5 - this.lineHeight,
                    this.width + 10, this.height + 10 + this.lineHeight)) {
                this.close();
            }
        } else if (this.mode == MODE_SCROLL_LIST) {
            handleDrag();
            if (GameCanvas.pointerClicked
                    && !GameCanvas.isPointInRect(this.posX - 5, this.posY - 5, this.width + 10, this.height + 10)) {
                // A negative closeState starts the slide-out that animate runs.
                this.closeState = -1;
            }
        }
        super.useQuickSlot();
        useSkillOne();
    }

    /**
     * Horizontal version of the list drag, driven by pointerX. Its hold threshold is a fixed 5
     * events, a tap is accepted without the pointerClicked check, and the item index is x-based,
     * using itemHeight as the item width.
     */
    private void handleDrag() {
        if (GameCanvas.pointerDown) {
            if (!dragging
                    && GameCanvas.isTouchInRect(posX, posY, width, height)) {
                for (int i = 0; i < dragHistory.length; ++i) {
                    dragHistory[i] = GameCanvas.pointerX;
                }
                lastDragPos = GameCanvas.pointerX;
                dragging = true;
                flinging = (velocity != 0);
                velocity = 0;
            } else if (dragging) {
                ++dragCount;
                if (dragCount > 5 && lastDragPos == GameCanvas.pointerX
                        && !flinging) {
                    lastDragPos = -1000;
                    // With scrollOffset 40, pointerX 110, posX 10 and itemHeight 32 the item is
                    // (40 + 100) / 32 = 4.
                    selected = (scrollOffset + GameCanvas.pointerX - posX) / itemHeight;
                }
                int inner = GameCanvas.pointerX - dragHistory[0];
                if (inner != 0 && selected != -1) {
                    selected = -1;
                }
                for (int i = dragHistory.length - 1; i > 0; --i) {
                    dragHistory[i] = dragHistory[i - 1];
                }
                dragHistory[0] = GameCanvas.pointerX;
                scrollOffset -= inner;
                if (scrollOffset < 0) {
                    scrollOffset = 0;
                }
                if (scrollOffset > maxScroll) {
                    scrollOffset = maxScroll;
                }
                if (scrollTarget < 0 || scrollTarget > maxScroll) {
                    inner /= 2;
                }
                scrollTarget -= inner;
            }
        }

        if (GameCanvas.pointerReleased && dragging) {
            int inner = GameCanvas.pointerX - dragHistory[0];
            GameCanvas.pointerReleased = false;
            if (GameMath.abs(inner) < 20 && GameMath.abs(GameCanvas.pointerX - lastDragPos) < 20
                    && !flinging) {
                velocity = 0;
                scrollOffset = scrollTarget;
                lastDragPos = -1000;
                selected = (scrollOffset + GameCanvas.pointerX - posX) / itemHeight;
                dragCount = 0;
                pendingSelect = 1;
            } else if (selected != -1 && dragCount > 5) {
                dragCount = 0;
                pendingSelect = 1;
            } else if (selected == -1 && !flinging) {
                if (scrollTarget < 0) {
                    scrollOffset = 0;
                } else if (scrollTarget > maxScroll) {
                    scrollOffset = maxScroll;
                } else {
                    // Same three-frame sum and fixed plus or minus 10 pixel fling as the vertical
                    // list.
                    int inner2 = GameCanvas.pointerX - dragHistory[0]
                            + (dragHistory[0] - dragHistory[1])
                            + (dragHistory[1] - dragHistory[2]);
                    int capV = 0;
                    if (inner2 > 10) {
                        capV = 10;
                    } else if (inner2 < -10) {
                        capV = -10;
                    }
                    velocity = -capV * 100;
                }
            }
            dragging = false;
            dragCount = 0;
            GameCanvas.pointerReleased = false;
        }

        if (GameCanvas.pointerCancelled && dragging) {
            dragging = false;
        }
    }

    /**
     * Renders the list items and dialog background/text.
     * Calls each TextSprite's draw method.
     * @param canvas graphics context
     */
    public void render(Canvas2 canvas) {
    	// The clip is reset first so a clip left by earlier drawing cannot cut off the box.
    	GameCanvas.resetClip(canvas);
        if (!ready) {
            return;
        }
        int rightTextEnd;
        if (this.mode == MODE_DIALOG) {
            rightTextEnd = this.posX + 6;
            int rightTextY = this.posY + 8;
            ItemBar.drawSlotBox(canvas, this.posX, this.slideY, this.width, this.height, (byte) 2, 4);
            Actor actor;
            // The speaker name, text and buttons are drawn only when an actor matches actionType
            // and style. Otherwise only the empty frame appears.
            if ((actor = Actor.find(this.actionType, this.style)) != null) {
                ItemBar.drawTextShadow(canvas, actor.name, rightTextEnd + 10, rightTextY, 0);
                if (this.textView != null) {
                    this.textView.draw(canvas, this.textScroll);
                }
                GameCanvas.resetClip(canvas);

                for (int i = 0; i < this.items.size(); ++i) {
                    TextSprite sprite = (TextSprite) this.items.get(i);

                    sprite.render(canvas, sprite.posX, sprite.posY);
                }
            }
            return;
        } else if (this.mode == MODE_LIST) {
            // ============ SCROLLABLE LIST MODE ============
            Canvas2 cv = canvas;
        	// The frame reaches one row above the box for the title and padding pixels around it,
        	// and the title strip is drawn 16 pixels high inside it.
        	drawScrollBarVertical(cv, posX-padding, slideY-GameCanvas.rowHeight, width+(padding<<1), height+GameCanvas.rowHeight+padding, height+GameCanvas.rowHeight+padding);
            cv.setColor(-805042);
            cv.fillRoundRect(posX +padding, slideY-GameCanvas.rowHeight+ padding/2+3, width -(padding<<1), 16, 4, 4);
            
            ItemBar.drawOutlinedText(cv, this.title, this.posX + this.width / 2, this.slideY-this.lineHeight+GameCanvas.rowHeight/4 + 1+3, 2, 6,
                    5);
            // While disabled, the frame and title are still drawn but the items and slots are not.
            if (!enabled) {
                return;
            }

            // A horizontal list draws nothing past the title here.
            if (this.layout != LAYOUT_HORIZONTAL) {
                // Items are clipped to the box interior, 3 pixels in from each edge, and the
                // canvas is shifted by scrollTarget so rows can be drawn in list coordinates.
                cv.setClip( this.posX + 3,  this.posY + 3,  this.width - 6,  this.height - 6);
                cv.translate(0, -this.scrollTarget);
                cv.setColor(ItemBar.shadowColors[4]);

                if (layout == LAYOUT_CENTER || this.layout == LAYOUT_CENTER_ALT) {
                    // Centred layouts get a separator below each row except the last. Each is a
                    // 2-pixel bar over a 4-pixel bar one pixel narrower on each side.
                    for (int i = 0; i < this.items.size() - 1; ++i) {
                        canvas.setColor(ItemBar.shadowColors[4]);
                        canvas.fillRect(this.posX + 8, this.posY + 3 + this.itemHeight + i * this.itemHeight - 1,
                                this.width - 16, 2);
                        canvas.fillRect(this.posX + 8 + 1, this.posY + 3 + this.itemHeight + i * this.itemHeight - 2,
                                this.width - 16 - 2, 4);
                    }
                }
                
                
                // Draws from one row above the first visible row to one row past the last, shifted
                // back near the end of the list. With scrollTarget 128 and 32-pixel rows, first is
                // 3 and end is 3 + 6 + 2 = 11; with 10 items end becomes 10 and first becomes 10 -
                // 6 - 2 = 2.
                int first;
                if ((first = this.scrollTarget / this.itemHeight - 1) < 0) {
                    first = 0;
                }
                int end = 0;
                if ((end = first + this.visibleCount + 2) > this.items.size()) {
                    if ((first = (end = this.items.size()) - this.visibleCount - 2) < 0) {
                        first = 0;
                    }
                }
                if (selected >= 0) {
                // The highlight uses list coordinates like the rows, so the translation moves it
                // with the list.
                drawRect(cv, this.posX + 10, this.posY + 7 + this.selected * this.itemHeight, this.width - 20, this.itemHeight - 8);
                }
                
                for (int i = first; i < end; ++i) {
                    TextSprite sprite = (TextSprite) this.items.get(i);
                    boolean focused = false;
                    if (this.selected == i) {
                        focused = true;
                    }

                    // Text alignment follows the layout. LAYOUT_CENTER centres each label on the
                    // box; LAYOUT_BOTTOM_RIGHT aligns it to the right edge 6 pixels in;
                    // LAYOUT_CENTER_ALT starts it 12 pixels in; the left and top-left layouts
                    // start it 6 pixels in.
                    if (this.layout == LAYOUT_CENTER) {
                        sprite.drawAligned(cv, this.posX + this.width / 2, this.posY + 6 + itemHeight/4
                                + i * this.itemHeight, 2, focused);
                    } else if (this.layout != LAYOUT_BOTTOM_LEFT && this.layout != LAYOUT_TOP_LEFT) {
                        if (this.layout == LAYOUT_BOTTOM_RIGHT) {
                            sprite.drawAligned(cv, this.posX + this.width - 6,  this.posY + 6 + itemHeight/4 
                                    + i * this.itemHeight, 1, focused);
                        } else if (this.layout == LAYOUT_CENTER_ALT) {
                            sprite.drawAligned(cv, this.posX + 12, this.posY + 6 + itemHeight/4
                                    + i * this.itemHeight, 0, focused);
                        }
                    } else {
                        sprite.drawAligned(cv, this.posX + 6, this.posY + 6 + itemHeight/4
                                + i * this.itemHeight, 0, focused);
                    }
                }

                GameCanvas.resetClip(canvas);

                // The slots are drawn after the clip reset so they are not cut by the list clip.
                this.drawSlots(cv);
            }
        }
        

    }

    /**
     * Closes the choice box and clears open state. Sets GameCanvas.suppressInput.
     */
    public final void close() {
        // Only the focused dialog is marked closed. The input flags are cleared either way, so the
        // closing tap is not also read by whatever is underneath.
        if (this == GameCanvas.focusedDialog) {
            this.open = false;
        }
        GameCanvas.pointerClicked = false;
        GameCanvas.pointerReleased = false;
        GameCanvas.suppressInput = true;
    }

    /**
     * Runs the open/close slide, scroll easing and deferred item activation.
     */
    public void animate() {
        if (this.closeState > 0) {
            ++this.closeState;
            // While opening, slideAmount grows by the box height each frame until it reaches the
            // width. With width 200 and height 60 it goes 60, 120, 180, 200, taking four frames.
            if (this.slideAmount < this.width) {
                this.slideAmount += this.height;
                if (this.slideAmount >= this.width) {
                    this.slideAmount = this.width;
                    this.closeState = 0;
                }
            }
        } else if (this.closeState < 0) {
            --this.closeState;
            // While closing it shrinks the same way, and close runs on the frame it reaches 0.
            if (this.slideAmount > 0) {
                this.slideAmount -= this.height;
                if (this.slideAmount <= 0) {
                    this.slideAmount = 0;
                    this.closeState = 0;
                    this.close();
                }
            }
        }
        if (!ready) {
            return;
        }

        ChoiceBox offset = this;
        // A fling moves velocity / 100 pixels a frame and loses a tenth each frame, stopping under
        // one pixel: 1000, 900, 810, 729 and so on. Inside the range the drawn position follows
        // directly; at an end scrollOffset is clamped and scrollTarget is left for the easing
        // below.
        if (offset.velocity != 0 && !offset.dragging) {
            offset.scrollOffset += offset.velocity / 100;
            if (offset.scrollOffset < 0) {
                offset.scrollOffset = 0;
            } else if (offset.scrollOffset > offset.maxScroll) {
                offset.scrollOffset = offset.maxScroll;
            } else {
                offset.scrollTarget = offset.scrollOffset;
            }
            offset.velocity = offset.velocity * 9 / 10;
            if (offset.velocity < 100 && offset.velocity > -100) {
                offset.velocity = 0;
            }
        }

        if (offset.scrollTarget != offset.scrollOffset && !offset.dragging) {
            // Each frame closes about a quarter of the gap, with the remainder carried in
            // sixteenths. A gap of 40 moves 160 >> 4 = 10 pixels; a gap of 1 adds 4 sixteenths
            // each frame and moves one pixel on the fourth frame.
            int distance = offset.scrollOffset - offset.scrollTarget;
            offset.scrollDelta = distance << 2;
            offset.scrollSpeed += offset.scrollDelta;
            offset.scrollTarget += offset.scrollSpeed >> 4;
            offset.scrollSpeed &= 0xf;
        }
        if (this.mode == MODE_DIALOG) {
            if (this.textView != null) {
                this.textView.advance();
            }
            int i;
            for (i = 0; i < this.items.size(); ++i) {
                ((TextSprite) this.items.get(i)).handleInput();
            }
        } else if (this.mode == MODE_SCROLL_LIST && !GameCanvas.pointerMoved && this.closeState == 0) {
            for (int i = 0; i < items.size(); ++i) {
                TextSprite textSprite = (TextSprite) items.get(i);
                textSprite.updateHover(scrollTarget, 0);
            }
        }

        // slideY closes half its distance to posY each frame, and at least one pixel, so a
        // 40-pixel gap goes 20, 10, 5, 3, 2, 1, 0.
        if (this.slideY > this.posY) {
            int diff2;
            if ((diff2 = this.slideY - this.posY >> 1) <= 0) {
                diff2 = 1;
            }
            this.slideY -= diff2;
        }

        if (this.shakeOffset != 0) {
            // A right shift keeps a negative value negative (-1 stays -1), so negative offsets are
            // set to 0 instead.
            this.shakeOffset >>= 1;
            if (this.shakeOffset < 0) {
                this.shakeOffset = 0;
            }
        }
        // A queued selection fires on the frame pendingSelect drops from 1 to 0. Input is then
        // cleared and cooldown set to 5 so the same tap does nothing more.
        if (this.pendingSelect > 0 && --this.pendingSelect == 0) {
            if (offset.selected >= 0) {
                TextSprite tmp = (TextSprite) this.items.get(this.selected);
                if (!tmp.selectable) {
                    if (this == GameCanvas.focusedDialog) {
                        this.open = false;
                    } else {
                        this.close();
                    }
                }
                activateItem(tmp);
                offset.cooldown = 5;
                GameCanvas.clearKeys();
                GameCanvas.clearPointer();
                GameCanvas.suppressInput = true;
                GameCanvas.pointerClicked = false;
            }else {
                // With no row selected, for example a tap below the last row, the queued selection
                // just closes the box.
                if (this == GameCanvas.focusedDialog) {
                    this.open = false;
                } else {
                    this.close();
                }
            }
        }
        super.handleSlotTouch();
    }

    /**
     * Activates list item.
     */
    private static void activateItem(TextSprite sprite) {
        // The handler is called only for sprites with no owner. pointerClicked is cleared even
        // when nothing is called, so the click is not passed on.
        if (sprite != null) {
            if (sprite.owner == null && sprite.handler != null) {
                sprite.handler.onPointerPress(sprite.actionId, sprite.actionParam);
            }
            GameCanvas.pointerClicked = false;
        }
    }

    /**
     * Disables and hides the choice box. Called during scene transitions.
     */
    public static void clears() {
        // Also resets the shared mode, so any instance's next frame is read as list mode until an
        // open method sets it; cinitclone turns the system back on.
        enabled = false;
        ready = false;
        mode=MODE_LIST;
    }
}
