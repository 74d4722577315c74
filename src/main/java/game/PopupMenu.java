/*
 * Runs one popup panel in two layouts: a scrolling list of labelled rows (mode 0) or a text box
 * with buttons underneath (mode 1); mode 2 only adds drag scrolling and a slide-out close. Each
 * open variant calls reset, sizes and places the panel, sets laidOut and makes the shared menu
 * current. After that, update reads keys and pointer every frame, tick animates scrolling and
 * slides and fires a pending tap selection, and draw renders the result. A chosen row goes through
 * notifySelected to its textDrawer's onScroll, which for this class may send a packet or close.
 * The fields enabled, laidOut and mode are static, so every instance shares them.
 */
package game;

import com.dorverio.onepiece2.ActorList;
import com.dorverio.onepiece2.Canvas2;
import com.dorverio.onepiece2.Fonts;
import com.dorverio.onepiece2.Screen;

public class PopupMenu extends PanelSkin {

    /**
     * Cleared by close only when this panel is the current menu; update returns at once while it
     * is false.
     */
    public boolean opened;
    public ActorList items;
    public int selected;
    public int x;
    public int y;
    public int rowHeight;
    public int height;
    /**
     * The frame and title are drawn at this y; tick closes any gap between it and y by halving the
     * gap each tick.
     */
    public int anchorY;
    private int lineHeight;
    /**
     * The scroll position the list is moving towards. Key moves, drags and flings set it and clamp
     * it to 0..maxScroll.
     */
    public int scrollOffset;
    /**
     * The offset actually drawn, since draw translates by its negative. tick eases it towards
     * scrollOffset, and during a drag it follows the finger and can pass either end.
     */
    public int targetScroll;
    private int maxScroll;
    private int flingSpeed;
    private int layoutType;
    public int visibleRows;
    private String title;
    private String[] wrappedLines;
    public TextScroller textScroller;
    /**
     * Shared by all instances; clears turns it off and cinitclone turns it back on, and while it
     * is false update does nothing and draw stops after the title.
     */
    private static boolean enabled;
    /**
     * Shared flag that gates draw and tick; reset clears it and each open variant sets it again
     * once the layout is done.
     */
    private static boolean laidOut;
    /**
     * Shared across instances: 0 selects list handling, 1 text-box handling and 2 drag-only
     * handling in update, tick and draw.
     */
    public static byte mode;

    /**
     * Set to 5 on a press or selection and counted down once per update.
     */
    public byte flashTimer = 0;
    public Widget cursorItem;
    public int menuKind;
    private int itemKind;
    private byte styleIndex;
    /**
     * Positive while sliding in, negative while sliding out; tick steps slideOffset by height each
     * tick and resets this to 0 when the slide finishes.
     */
    private byte slideState = 0;
    private int slideOffset;

    private int textOffset;
    private int startOffset;
    public int width;

    private int dragCount;
    private int dragStart;
    /**
     * The last three pointer samples, newest at index 0. A drag shifts them each frame, and on
     * release they give the swipe speed.
     */
    private int[] dragHistory;

    private boolean dragging;

    /**
     * True when a press lands while momentum is non-zero, so that press only stops the fling and
     * neither selects nor starts a new fling.
     */
    private boolean dragFlag;

    /**
     * Countdown set to 1 on release; tick fires the selection when it reaches 0, one tick after
     * the release.
     */
    private int pendingSelect;
    /**
     * Fling speed in hundredths of a pixel per tick; -1000 moves scrollOffset up by 10 px per
     * tick.
     */
    private int momentum;
    /**
     * A vertical press must stay still for more than this many update frames before the row under
     * it is picked.
     */
    private int dragThreshold;
    private int velocityDelta;
    /**
     * Carries the low four bits of the easing sum between ticks, so small gaps still close by
     * whole pixels over several ticks.
     */
    private int velocityRemainder;
    private int padding;

    /**
     * Only allocates the list and fixed tuning values; position and size come from one of the open
     * methods.
     */
    public PopupMenu() {
        title = "";
        dragHistory = new int[3];
        dragThreshold = 2;
        padding = 10;
        items = new ActorList();
    }

    /**
     * Builds a new close widget each call and makes it the lower-left button. items.clear()
     * empties whatever list items points at, and after open that is the caller's own list.
     */
    public final void reset() {
        cursorItem = new Widget(Strings.close, 1, this);
        laidOut = false;
        pendingSelect = 0;
        textScroller = null;
        rightBtn = null;
        selected = 0;
        items.clear();
        lowerLeftBtn = cursorItem;
    }

    /**
     * Opens a list menu with layoutType 2, centred on screen. Width starts at a third of the
     * screen, grows to fit the label or the widest row plus 30 px (never under 120), and is capped
     * at the screen width.
     */
    public final void open(ActorList list, int unused, String label) {
        reset();
        mode = 0;
        title = label;
        layoutType = 2;
        // An empty or null list returns after reset with mode and title already set but opened
        // unchanged.
        if (list == null || list.size() == 0) {
            return;
        }
        items = list;
        opened = true;
        rowHeight = GameState.lineHeight;
        if (GameState.hasTouch) {
            rowHeight = 32;
        }
        // Three quarters of the screen height in rows, less one; for example 320 / 4 * 3 / 32 - 1
        // gives 6.
        visibleRows = Screen.logicalHeight / 4 * 3 / rowHeight - 1;
        width = Screen.logicalWidth / 3;
        if (width < Fonts.normal.stringWidth(label) + 10 + 20) {
            width = Fonts.normal.stringWidth(label) + 10 + 20;
        }
        lineHeight = GameState.lineHeight;
        int widest = 120;
        for (int i = 0; i < list.size(); i++) {
            Widget widget = (Widget) list.get(i);
            int itemWidth;
            if ((itemWidth = Fonts.normal.stringWidth(widget.label) + 10 + 20) > widest) {
                widest = itemWidth;
            }
        }

        if (width < widest) {
            width = widest;
        }
        if (width > Screen.logicalWidth) {
            width = Screen.logicalWidth;
        }
        scrollOffset = 0;
        targetScroll = 0;
        // On touch screens the close item becomes a corner button instead of a list row
        Widget closeButton = null;
        if (GameState.hasTouch) {
            closeButton = cursorItem;
        } else {
            // items is the same object as list here, so the caller's list gains the close row and
            // the size checks below count it.
            items.add(cursorItem);
        }
        // For example, 10 rows with visibleRows 6 and rowHeight 32 give height 6*32+8 = 200 and
        // maxScroll 4*32 = 128.
        if (list.size() > visibleRows) {
            height = visibleRows * rowHeight + 8;
            maxScroll = (list.size() - visibleRows) * rowHeight;
        } else {
            height = list.size() * rowHeight + 8;
            maxScroll = 0;
        }
        layout();
        // Setting anchorY equal to y means the panel opens with no slide from below.
        anchorY = y;
        if (closeButton != null) {
            // Places the close button 11 px inside the right edge, in the title strip one
            // lineHeight above the rows.
            int buttonX =
                    (x + width) - 11;
            int buttonY =
                    ((y - lineHeight) + GameState.lineHeight / 2 + 1) + 3;
            closeButton.setLabelAndSprite(buttonX, buttonY, MenuPanel.leftBar, "");
            rightBtn =
                    closeButton;
        }
        // When touch is allowed the first row starts highlighted; otherwise no row is highlighted
        // until a key or tap picks one.
        if (GameState.isTouchAllowed()) {
            selected = 0;
        } else {
            selected = -1;
        }
        laidOut = true;
        resetDrag();
        // Clears the tap on the confirm key so the opening press does not also pick a row.
        GameState.clearTapKey(5);
        GameState.setCurrentMenu(GameState.sharedMenu);
    }

    public final void setItems(ActorList list) {
        items = list;
    }

    /**
     * Opens a list menu like open, but with a caller-chosen layoutType and with menuKind and
     * itemKind kept for the packet that a choice sends. Width here is only the widest row or
     * label, capped at the screen width, with no third-of-screen minimum.
     */
    public final void openWithOffsets(ActorList list, int layoutType, int menuKind, int itemKind, String label) {
        reset();
        if (list == null) {
            return;
        }
        title = label;
        mode = 0;
        this.menuKind = menuKind;
        this.itemKind = itemKind;
        this.layoutType = layoutType;
        opened = true;
        items = new ActorList();
        rowHeight = GameState.lineHeight;
        if (GameState.hasTouch) {
            rowHeight = 32;
        }
        visibleRows = Screen.logicalHeight / 4 * 3 / rowHeight - 1;
        width = Screen.logicalWidth / 3;
        lineHeight = GameState.lineHeight;
        int widest = 120;
        // The title needs 45 px of margin here, against 30 px in open.
        if (120 < Fonts.normal.stringWidth(label) + 45) {
            widest = Fonts.normal.stringWidth(label) + 45;
        }
        for (int i = 0; i < list.size(); i++) {
            Widget widget;
            (widget = (Widget) list.get(i)).column = 2;
            widget.textDrawer = this;
            int itemWidth = Fonts.normal.stringWidth(widget.label) + 10 + 20;
            if (widget.sprite != null) {
                // Rows with an icon or a submenu need extra width: the icon's frame width, or 20
                // px for a submenu.
                itemWidth += widget.sprite.frameWidth;
            }
            if (widget.menu != null) {
                itemWidth += 20;
            }
            if (itemWidth > widest) {
                widest = itemWidth;
            }
        }

        items = list;
        Widget closeButton = null;
        if (GameState.hasTouch) {
            closeButton = cursorItem;
        } else {
            items.add(cursorItem);
        }

        // The close row is added before height is worked out, so on non-touch screens it counts
        // towards the scroll range.
        width = widest;
        if (width > Screen.logicalWidth) {
            width = Screen.logicalWidth;
        }
        if (items.size() > visibleRows) {
            height = visibleRows * rowHeight + 8;
            maxScroll = (items.size() - visibleRows) * rowHeight;
        } else {
            height = items.size() * rowHeight + 8;
            maxScroll = 0;
        }
        scrollOffset = 0;
        targetScroll = 0;
        layout();
        anchorY = y;
        if (closeButton != null) {
            int buttonX = (x + width) - 8;
            int buttonY = ((y - lineHeight) + GameState.lineHeight / 2 + 1) + 3;
            closeButton.setLabelAndSprite(buttonX, buttonY, MenuPanel.leftBar, "");
            rightBtn = closeButton;
        }
        if (GameState.isTouchAllowed()) {
            selected = 0;
        } else {
            selected = -1;
        }
        laidOut = true;
        resetDrag();
        GameState.clearTapKey(5);
        GameState.setCurrentMenu(GameState.sharedMenu);
    }

    /**
     * Opens a text box (mode 1) up to 300 px wide near the bottom of the screen. The label scrolls
     * in through a TextScroller, and every item plus the close widget becomes a button along the
     * bottom edge.
     */
    public final void openText(ActorList list, String label, int itemKind, byte style, boolean isPlayer, int textOffset, boolean notifyMenu) {
        reset();
        mode = 1;
        title = label;
        this.itemKind = itemKind;
        styleIndex = style;
        this.textOffset = textOffset;
        if (list == null || list.size() == 0) {
            items = new ActorList();
        } else {
            items = list;
        }
        for (int i = 0; i < items.size(); i++) {
            Widget widget;
            (widget = (Widget) items.get(i)).loadLines();
            // With notifyMenu each button reports onScroll(3, i), which sends its own index i as
            // the chosen value.
            if (notifyMenu) {
                widget.column = 3;
                widget.row = i;
                widget.textDrawer = this;
            }
            // Without touch the first button is shown hovered so the keys have a visible starting
            // point.
            if (i == 0 && !GameState.hasTouch) {
                widget.hovered = true;
            }
        }

        opened = true;
        rowHeight = GameState.lineHeight;
        if (GameState.hasTouch) {
            rowHeight = 32;
        }
        // visibleRows 0 and maxScroll 0 mean this layout never scrolls; the text box handles long
        // text instead.
        visibleRows = 0;
        width = Screen.logicalWidth - 10;
        if (width > 300) {
            width = 300;
        }
        wrappedLines = Fonts.normal.wrap(label, width - 20);
        lineHeight = GameState.lineHeight;
        scrollOffset = 0;
        targetScroll = 0;
        int lineCount = wrappedLines.length;
        Widget closeButton = cursorItem;
        closeButton.loadLines();
        items.add(closeButton);
        // Height leaves room for the wrapped lines, two more font lines for the name and spacing,
        // and one button row plus 5 px.
        height =
                (lineCount + 2) * GameState.fontHeight + Widget.largeSize + 5;
        maxScroll = 0;
        x = Screen.halfWidth - width / 2;
        y = (Screen.logicalHeight - height) - 10;
        anchorY = y;
        textScroller = new TextScroller();
        textScroller.start(label, 0, x + 10, y + 10 + GameState.fontHeight, width - 20, Fonts.small);
        int buttonHeight = Widget.largeSize;
        PopupMenu menu = this;
        int count = menu.items.size();
        // Buttons are laid out side by side, centred along the bottom edge
        menu.startOffset = count * ((Widget.defaultWidth + 6) / 2) - 3;
        for (int i = 0; i < count; i++) {
            Widget widget;
            (widget = (Widget) menu.items.get(i)).setLabelAndSprite(menu.x + Widget.defaultWidth / 2 + menu.width / 2 - menu.startOffset + i * (Widget.defaultWidth + 6), menu.y + menu.height - buttonHeight / 2 - 5, null, widget.label);
            if (GameState.isTouchAllowed() && i == 0) {
                widget.hovered = true;
            }
        }

        if (GameState.isTouchAllowed()) {
            selected = 0;
        } else {
            selected = -1;
        }
        laidOut = true;
        resetDrag();
        GameState.clearTapKey(5);
        GameState.setCurrentMenu(GameState.sharedMenu);
    }

    /**
     * A variant of openText with at least three lines of room. Every item sits at the bottom-right
     * corner, hit-tests against the whole panel and blinks, and the close widget is not added.
     */
    public final void openTextFixed(ActorList list, String label, int itemKind, byte style, boolean isPlayer, int textOffset) {
        reset();
        mode = 1;
        title = label;
        this.itemKind = itemKind;
        styleIndex = style;
        // The text scroller is always drawn from offset 0 in this variant.
        this.textOffset = 0;
        if (list == null || list.size() == 0) {
            items = new ActorList();
        } else {
            items = list;
        }

        opened = true;
        rowHeight = GameState.lineHeight;
        if (GameState.hasTouch) {
            rowHeight = 32;
        }
        visibleRows = 0;
        width = Screen.logicalWidth - 10;
        if (width > 300) {
            width = 300;
        }
        wrappedLines = Fonts.normal.wrap(label, width - 20);
        lineHeight = GameState.lineHeight;
        scrollOffset = 0;
        targetScroll = 0;
        int lineCount;
        // Keeps the box at least three lines tall, so short messages still fit the corner button.
        if ((lineCount = wrappedLines.length) < 3) {
            lineCount = 3;
        }
        height = (lineCount + 2) * GameState.fontHeight + Widget.defaultHeight / 2;

        maxScroll = 0;
        x = Screen.halfWidth - width / 2;
        y = (Screen.logicalHeight - height) - 10;
        anchorY = y;
        textScroller = new TextScroller();
        textScroller.start(label, 0, x + 10, y + 10 + GameState.fontHeight, width - 20, Fonts.small);

        for (int i = 0; i < items.size(); i++) {
            Widget widget;
            (widget = (Widget) items.get(i)).setLabelAndSprite(x + width - Widget.defaultWidth / 2, y + height - Widget.defaultHeight / 2, null, widget.label);
            widget.setHitBox(x, y, width, height);
            widget.setBlinking(true);
        }

        if (GameState.isTouchAllowed()) {
            selected = 0;
        } else {
            selected = -1;
        }
        laidOut = true;
        resetDrag();
        GameState.clearTapKey(5);
        GameState.setCurrentMenu(GameState.sharedMenu);
    }

    /**
     * Swaps in a new list without recomputing size or position; it relies on height and rowHeight
     * left by an earlier open call.
     */
    public final void loadItems(ActorList list) {
        reset();
        mode = 0;
        selected = 0;
        items = list;
        opened = true;
        lineHeight = GameState.lineHeight;
        visibleRows = height / rowHeight;
        scrollOffset = 0;
        targetScroll = 0;
        // For example, height 200 and rowHeight 32 give visibleRows 6, and 10 rows then give
        // maxScroll 320-200 = 120, floored at 0 below.
        if (visibleRows - 1 < list.size()) {
            maxScroll = list.size() * rowHeight - height;
        } else {
            maxScroll = 0;
        }
        if (maxScroll < 0) {
            maxScroll = 0;
        }
        if (GameState.isTouchAllowed()) {
            selected = 0;
        } else {
            selected = -1;
        }
        laidOut = true;
        resetDrag();
    }

    /**
     * Clears all drag, fling and slide state, and also stops the hero, so opening a menu halts
     * walking that a held pointer may have started.
     */
    public final void resetDrag() {
        for (int i = 0; i < dragHistory.length; i++) {
            dragHistory[i] = 0;
        }

        dragCount = 0;
        dragStart = 0;
        dragging = false;
        dragFlag = false;
        pendingSelect = 0;
        momentum = 0;
        slideState = 0;
        if (BattleScene.hero != null) {
            BattleScene.hero.stopMoving();
        }
    }

    /**
     * 0 puts the panel bottom-left, 1 bottom-right, 3 top-left, and 2 and 4 centred; any other
     * value, such as -1, leaves x and y as they were. On touch screens the bottom layouts move
     * down by one lineHeight.
     */
    private void layout() {
        switch (layoutType) {
            case 0:
                x = 2;
                y = Screen.logicalHeight - GameState.lineHeight - height - 2;
                if (GameState.hasTouch) {
                    y += GameState.lineHeight;
                }
                break;

            case 1:
                x = Screen.logicalWidth - width - 2;
                y = Screen.logicalHeight - GameState.lineHeight - height - 2;
                if (GameState.hasTouch) {
                    y += GameState.lineHeight;
                }
                break;

            case 3:
                x = 2;
                y = 2;
                break;

            case 2:
            case 4:
                x = Screen.halfWidth - width / 2;
                // The rowHeight and lineHeight terms cancel when the two are equal; with touch
                // rowHeight 32 and lineHeight 16 the panel moves 8 px further down.
                y = (Screen.logicalHeight / 2 - height / 2) - 2 + rowHeight / 2 + 6 - GameState.lineHeight / 2;
                break;
        }
    }

    /**
     * Callback from widgets whose textDrawer is this menu. 0 confirms the selected row, 1 closes,
     * 2 sends the selected index and 3 sends the value given, and the base class then sees every
     * action.
     */
    public void onScroll(int action, int value) {
        switch (action) {
            case 0:
                Widget widget;
                // A disabled row still gets notified, but choosing it hides the menu first.
                if (!(widget = (Widget) items.get(selected)).enabled) {
                    opened = false;
                }
                notifySelected(widget);
                break;

            case 1:
                close();
                break;

            case 2:
                PacketSender.getInstance().sendShortTwoBytes((short) itemKind, (byte) menuKind, (byte) selected);
                opened = false;
                GameState.pointerClicked = false;
                break;

            case 3:
                PacketSender.getInstance().sendShortTwoBytes((short) itemKind, (byte) menuKind, (byte) value);
                opened = false;
                GameState.pointerClicked = false;
                break;
        }
        super.onScroll(action, value);
    }

    /**
     * Per-frame input. Mode 1 moves among buttons with keys and clicks on the confirm key. Mode 0
     * moves a wrapping selection with keys, handles the confirm taps, and turns pointer input into
     * drags, flings and taps. Mode 2 only drags.
     */
    public void update() {
        if (!enabled) {
            return;
        }
        if (!opened) {
            return;
        }
        if (flashTimer > 0) {
            flashTimer--;
        }
        int moved = 0;
        if (mode == 1) {
            int previous = selected;
            if (GameState.isActionHeld(0) || GameState.isActionHeld(1)) {
                selected--;
                GameState.clearActionKeys(0);
                GameState.clearActionKeys(1);
            } else if (GameState.isActionHeld(2) || GameState.isActionHeld(3)) {
                selected++;
                GameState.clearActionKeys(2);
                GameState.clearActionKeys(3);
            }
            // Keys 0/1 step back and 2/3 step forward; the result is clamped by PanelSkin into
            // 0..size-1, so a button row does not wrap.
            selected = PanelSkin.clampCoordinate(selected, items.size() - 1, false);
            if (previous != selected && GameState.isTouchAllowed()) {
                for (int i = 0; i < items.size(); i++) {
                    Widget widget = (Widget) items.get(i);
                    if (i == selected) {
                        widget.hovered = true;
                    } else {
                        widget.hovered = false;
                    }
                }

            }
            // Uses the held confirm key, not the tapped one, and clears it so a single press
            // clicks only once.
            if (GameState.keyHeld[5]) {
                GameState.clearHeldKey(5);
                if (selected < items.size() && selected >= 0) {
                    ((Widget) items.get(selected)).onClick();
                }
            }
        } else if (mode == 0) {
            // Layout -1 is a horizontal strip, so it steps with action keys 0 and 2; every other
            // layout uses 1 and 3. Both wrap from one end to the other.
            if (layoutType == -1) {
                if (GameState.isActionHeld(0)) {
                    moved = 1;
                    selected--;
                    if (selected < 0) {
                        selected = items.size() - 1;
                    }
                    GameState.clearActionKeys(0);
                } else if (GameState.isActionHeld(2)) {
                    moved = 1;
                    selected++;
                    if (selected > items.size() - 1) {
                        selected = 0;
                    }
                    GameState.clearActionKeys(2);
                }
            } else if (GameState.isActionHeld(1)) {
                moved = 1;
                selected--;
                if (selected < 0) {
                    selected = items.size() - 1;
                }
                GameState.clearActionKeys(1);
            } else if (GameState.isActionHeld(3)) {
                moved = 1;
                selected++;
                if (selected > items.size() - 1) {
                    selected = 0;
                }
                GameState.clearActionKeys(3);
            }
        }
        if (moved != 0) {
            if (layoutType == -1) {
                scrollOffset = selected * rowHeight + rowHeight - Screen.logicalWidth / 2;
            } else {
                // Centres the selected row: selected 5 with rowHeight 32 and height 200 gives
                // 192-100 = 92, then it is clamped to 0..maxScroll.
                scrollOffset = (selected + 1) * rowHeight - height / 2;
            }
            if (scrollOffset > maxScroll) {
                scrollOffset = maxScroll;
            }
            if (scrollOffset < 0) {
                scrollOffset = 0;
            }
            // A wrap to the first or last row jumps straight there instead of easing across the
            // whole list.
            if (selected == items.size() - 1 || selected == 0) {
                targetScroll = scrollOffset;
            }
        }
        if (mode == 0) {
            if (layoutType == -1) {
                updateDrag();
            } else {
                PopupMenu menu = this;
                // Keys 5 and 12 both confirm the same way; with nothing selected, notifySelected
                // gets null and does nothing.
                if (GameState.keyTapped[5]) {
                    GameState.clearHeldKeys();
                    GameState.clearTapKeys();
                    Widget widget = menu.selected >= 0 ? (Widget) menu.items.get(menu.selected) : null;
                    if (widget != null && !widget.enabled) {
                        menu.close();
                    }
                    notifySelected(widget);
                } else if (GameState.keyTapped[12]) {
                    GameState.clearHeldKeys();
                    GameState.clearTapKeys();
                    Widget widget = menu.selected >= 0 ? (Widget) menu.items.get(menu.selected) : null;
                    if (widget != null && !widget.enabled) {
                        menu.close();
                    }
                    notifySelected(widget);
                }
                if (GameState.pointerPressed) {
                    // A press inside the panel starts a drag and fills the history with the start
                    // y, so the first delta is zero.
                    if (!menu.dragging && GameState.isTapInRect(menu.x, menu.y, menu.width, menu.height)) {
                        for (int i = 0; i < menu.dragHistory.length; i++) {
                            menu.dragHistory[i] = GameState.pointerY;
                        }

                        menu.dragStart = GameState.pointerY;
                        menu.dragging = true;
                        menu.dragFlag = menu.momentum != 0;
                        menu.momentum = 0;
                    } else if (menu.dragging) {
                        menu.dragCount++;
                        // A finger held still for more than dragThreshold frames picks the row
                        // under it. For example, scrollOffset 64 with the pointer 40 px below y
                        // gives 104/32 = row 3, capped at the last row. Setting dragStart to -1000
                        // stops a second pick.
                        if (menu.dragCount > menu.dragThreshold && menu.dragStart == GameState.pointerY && !menu.dragFlag) {
                            menu.dragStart = -1000;
                            menu.selected = Math.min((menu.scrollOffset + GameState.pointerY - menu.y) / menu.rowHeight, menu.items.size() - 1);
                        }
                        int delta;
                        // Any movement cancels a highlight, so a drag that starts as a long press
                        // ends as a plain scroll.
                        if ((delta = GameState.pointerY - menu.dragHistory[0]) != 0 && menu.selected != -1) {
                            menu.selected = -1;
                        }
                        for (int i = menu.dragHistory.length - 1; i > 0; i--) {
                            menu.dragHistory[i] = menu.dragHistory[i - 1];
                        }

                        menu.dragHistory[0] = GameState.pointerY;
                        menu.scrollOffset -= delta;
                        if (menu.scrollOffset < 0) {
                            menu.scrollOffset = 0;
                        }
                        if (menu.scrollOffset > menu.maxScroll) {
                            menu.scrollOffset = menu.maxScroll;
                        }
                        // Resist dragging past either end
                        if (menu.targetScroll < 0 || menu.targetScroll > menu.maxScroll) {
                            delta /= 2;
                        }
                        // scrollOffset stays clamped, but targetScroll follows the finger past the
                        // ends at half speed, and tick later eases it back.
                        menu.targetScroll -= delta;
                    }
                }
                if (GameState.pointerJustReleased && menu.dragging) {
                    int delta = GameState.pointerY - menu.dragHistory[0];
                    GameState.pointerJustReleased = false;
                    // A tap is a release within 20 px of both the last sample and the start, with
                    // no fling stopped and a click reported; it picks the row under the pointer
                    // and fires on the next tick.
                    if (MathUtil.abs(delta) < 20 && MathUtil.abs(GameState.pointerY - menu.dragStart) < 20 && !menu.dragFlag && GameState.pointerClicked) {
                        menu.momentum = 0;
                        menu.scrollOffset = menu.targetScroll;
                        menu.dragStart = -1000;
                        menu.selected = Math.min((menu.scrollOffset + GameState.pointerY - menu.y) / menu.rowHeight, menu.items.size() - 1);
                        menu.dragCount = 0;
                        menu.pendingSelect = 1;
                    } else if (menu.selected != -1 && menu.dragCount > menu.dragThreshold) {
                        menu.dragCount = 0;
                        menu.pendingSelect = 1;
                    } else if (menu.selected == -1 && !menu.dragFlag) {
                        menu.flashTimer = 0;
                        // After an overscroll, scrollOffset snaps to the end that was passed and
                        // tick eases targetScroll back to it.
                        if (menu.targetScroll < 0) {
                            menu.scrollOffset = 0;
                        } else if (menu.targetScroll > menu.maxScroll) {
                            menu.scrollOffset = menu.maxScroll;
                        } else {
                            // Only a fast swipe starts a fling
                            int swipe;
                            int fling;
                            // The sum telescopes to pointerY - dragHistory[2], the movement over
                            // the last three frames; a 15 px downward move gives fling 10 and
                            // momentum -1000.
                            if ((swipe = GameState.pointerY - menu.dragHistory[0] + (menu.dragHistory[0] - menu.dragHistory[1]) + (menu.dragHistory[1] - menu.dragHistory[2])) > 10) {
                                fling = 10;
                            } else if (swipe < -10) {
                                fling = -10;
                            } else {
                                fling = 0;
                            }
                            menu.momentum = -fling * 100;
                        }
                    }
                    menu.dragging = false;
                    menu.dragCount = 0;
                }
                // The flash starts on each pressed, non-dragged frame while a row is highlighted.
                if (menu.selected != -1 && GameState.pointerPressed && !GameState.pointerDragged) {
                    menu.flashTimer = 5;
                }
                if (GameState.pointerReleased && menu.dragging) {
                    menu.dragging = false;
                }
            }
            // A tap outside the menu closes it
            if (GameState.pointerClicked && GameState.currentMenu == this && !GameState.isPointerInRect(x - 5, anchorY - 5 - lineHeight, width + 10, height + 10 + lineHeight)) {
                // The hit area has a 5 px margin on every side and reaches one lineHeight above
                // anchorY to include the title strip.
                close();
            }
        } else if (mode == 2) {
            // In mode 2 a tap outside starts the slide-out, and tick closes the panel when it
            // finishes.
            updateDrag();
            if (GameState.pointerClicked && !GameState.isPointerInRect(x - 5, y - 5, width + 10, height + 10)) {
                slideState = -1;
            }
        }
        super.handleLeftInput();
        handleLowerLeftInput();
    }

    /**
     * The horizontal counterpart of the vertical drag in update, using pointerX. It picks after 5
     * still frames instead of dragThreshold, does not cap the picked index, and does not require a
     * click for a tap.
     */
    private void updateDrag() {
        if (GameState.pointerPressed) {
            if (!dragging && GameState.isTapInRect(x, y, width, height)) {
                for (int i = 0; i < dragHistory.length; i++) {
                    dragHistory[i] = GameState.pointerX;
                }

                dragStart = GameState.pointerX;
                dragging = true;
                dragFlag = momentum != 0;
                momentum = 0;
            } else if (dragging) {
                dragCount++;
                if (dragCount > 5 && dragStart == GameState.pointerX && !dragFlag) {
                    dragStart = -1000;
                    selected = (scrollOffset + GameState.pointerX - x) / rowHeight;
                }
                int delta;
                if ((delta = GameState.pointerX - dragHistory[0]) != 0 && selected != -1) {
                    selected = -1;
                }
                for (int i = dragHistory.length - 1; i > 0; i--) {
                    dragHistory[i] = dragHistory[i - 1];
                }

                dragHistory[0] = GameState.pointerX;
                scrollOffset -= delta;
                if (scrollOffset < 0) {
                    scrollOffset = 0;
                }
                if (scrollOffset > maxScroll) {
                    scrollOffset = maxScroll;
                }
                if (targetScroll < 0 || targetScroll > maxScroll) {
                    delta /= 2;
                }
                targetScroll -= delta;
            }
        }
        if (GameState.pointerJustReleased && dragging) {
            int delta = GameState.pointerX - dragHistory[0];
            GameState.pointerJustReleased = false;
            if (MathUtil.abs(delta) < 20 && MathUtil.abs(GameState.pointerX - dragStart) < 20 && !dragFlag) {
                momentum = 0;
                scrollOffset = targetScroll;
                dragStart = -1000;
                selected = (scrollOffset + GameState.pointerX - x) / rowHeight;
                dragCount = 0;
                pendingSelect = 1;
            } else if (selected != -1 && dragCount > 5) {
                dragCount = 0;
                pendingSelect = 1;
            } else if (selected == -1 && !dragFlag) {
                if (targetScroll < 0) {
                    scrollOffset = 0;
                } else if (targetScroll > maxScroll) {
                    scrollOffset = maxScroll;
                } else {
                    int swipe;
                    int fling;
                    if ((swipe = GameState.pointerX - dragHistory[0] + (dragHistory[0] - dragHistory[1]) + (dragHistory[1] - dragHistory[2])) > 10) {
                        fling = 10;
                    } else if (swipe < -10) {
                        fling = -10;
                    } else {
                        fling = 0;
                    }
                    momentum = -fling * 100;
                }
            }
            dragging = false;
            dragCount = 0;
            // The release flag is cleared again here so nothing later in the same frame treats the
            // release as new.
            GameState.pointerJustReleased = false;
        }
        if (GameState.pointerReleased && dragging) {
            dragging = false;
        }
    }

    /**
     * Draws nothing until a layout has finished. Mode 1 draws the frame, a name, the scrolling
     * text and the buttons; mode 0 draws the frame, the title, separators and the visible rows,
     * scrolled by targetScroll.
     */
    public void draw(Canvas2 canvas) {
        GameState.translateGraphics(canvas);
        if (!laidOut) {
            return;
        }
        if (mode == 1) {
            Canvas2 target = canvas;
            PopupMenu menu = this;
            int textX = x + 6;
            int textY = menu.y + 8;
            drawLevelFrame(target, menu.x, menu.anchorY, menu.width, menu.height, (byte) 2, 4);
            Character info;
            // Text and buttons are drawn only when Character.find returns a record for itemKind
            // and styleIndex; otherwise only the frame appears.
            if ((info = Character.find(menu.itemKind, menu.styleIndex)) != null) {
                drawShadowedText(target, info.displayName, textX + 10, textY, 0);
                if (menu.textScroller != null) {
                    menu.textScroller.draw(target, menu.textOffset);
                }
                GameState.translateGraphics(target);
                for (int i = 0; i < menu.items.size(); i++) {
                    Widget widget = (Widget) menu.items.get(i);
                    widget.render(target, widget.posX, widget.posY);
                }

            }
            return;
        }
        if (mode == 0) {
            // The frame starts one lineHeight above anchorY to hold the title strip, and is
            // widened by padding on each side.
            drawScrollFrameAlt(canvas, x - padding, anchorY - GameState.lineHeight, width + (padding << 1), height + GameState.lineHeight + padding, height + GameState.lineHeight + padding);
            canvas.setColor(-805042);
            canvas.fillRoundRect(x + padding, (anchorY - GameState.lineHeight + padding / 2) + 3, width - (padding << 1), 16, 4, 4);
            drawGlowText(canvas, title, x + width / 2, ((anchorY - lineHeight) + GameState.lineHeight / 4 + 1) + 3, 2, 6, 5);
            // With the shared flag off, only the frame and title are drawn.
            if (!enabled) {
                return;
            }
            if (layoutType == -1) {
                return;
            }
            canvas.setClip(x + 3, y + 3, width - 6, height - 6);
            // Everything after this point is drawn in scrolled coordinates and clipped 3 px inside
            // the panel, until translateGraphics resets it.
            canvas.translate(0, -targetScroll);
            canvas.setColor(PanelSkin.shadowColors[4]);
            if (layoutType == 2 || layoutType == 4) {
                // Layouts 2 and 4 get size-1 separators, one under each row except the last.
                for (int i = 0; i < items.size() - 1; i++) {
                    int row = i;
                    Canvas2 target = canvas;
                    PopupMenu menu = this;
                    target.setColor(PanelSkin.shadowColors[4]);

                    target.fillRect(
                            menu.x +
                            8, menu.y +
                            3 +
                            menu.rowHeight +
                            row * menu.rowHeight - 1,
                            menu.width -
                            16,
                            2);
                    target.fillRect(
                            menu.x +
                            8 +
                            1, menu.y +
                            3 +
                            menu.rowHeight +
                            row * menu.rowHeight -
                            2,
                            (menu.width -
                            16) -
                            2,
                            4);
                }

            }
            // Only the rows around the visible window are drawn
            int first;
            if ((first = targetScroll / rowHeight - 1) < 0) {
                first = 0;
            }
            int last;
            // For example, targetScroll 92 and rowHeight 32 give first 1, and visibleRows 6 gives
            // last 9. If last would pass the end, for instance first 5 with 10 rows, it becomes 10
            // and first moves back to 2.
            if ((last = first + visibleRows + 2) > items.size()) {
                last = items.size();
                if ((first = last - visibleRows - 2) < 0) {
                    first = 0;
                }
            }
            if (selected >= 0) {
                // The highlight is placed by row index in scrolled coordinates, so it moves with
                // the list.
                drawPanelBackground(canvas, x + 10, (y + 7) + selected * rowHeight, width - 20, rowHeight - 8);
            }
            for (int i = first; i < last; i++) {
                Widget widget = (Widget) items.get(i);
                boolean isSelected = false;
                if (selected == i) {
                    isSelected = true;
                }
                // The alignment argument is 2 for centred, 0 for left and 1 for right; layout 4 is
                // left-aligned with a 12 px indent.
                if (layoutType == 2) {
                    widget.drawTextAligned(canvas, x + width / 2, (y + 6) + rowHeight / 4 + i * rowHeight, 2, isSelected);
                } else if (layoutType == 0 || layoutType == 3) {
                    widget.drawTextAligned(canvas, x + 6, (y + 6) + rowHeight / 4 + i * rowHeight, 0, isSelected);
                } else if (layoutType == 1) {
                    widget.drawTextAligned(canvas, x + width - 6, (y + 6) + rowHeight / 4 + i * rowHeight, 1, isSelected);
                } else if (layoutType == 4) {
                    widget.drawTextAligned(canvas, x + 12, (y + 6) + rowHeight / 4 + i * rowHeight, 0, isSelected);
                }
            }

            // The translation is undone before drawFrame, so the frame's buttons do not scroll.
            GameState.translateGraphics(canvas);
            drawFrame(canvas);
        }
    }

    /**
     * Only the current menu is actually hidden; pointer input is locked so the closing tap
     * is not reused.
     */
    public final void close() {
        if (this == GameState.currentMenu) {
            opened = false;
        }
        GameState.pointerClicked = false;
        GameState.pointerJustReleased = false;
        GameState.pointerLocked = true;
    }

    /**
     * Per-tick animation. It runs the slide, fling decay and easing of targetScroll, then hover
     * updates, anchorY easing, and the delayed tap selection.
     */
    public void tick() {
        if (slideState > 0) {
            slideState++;
            if (slideOffset < width) {
                // The slide moves height pixels per tick and stops exactly at width, or at 0 going
                // out, where the panel closes.
                slideOffset += height;
                if (slideOffset >= width) {
                    slideOffset = width;
                    slideState = 0;
                }
            }
        } else if (slideState < 0) {
            slideState--;
            if (slideOffset > 0) {
                slideOffset -= height;
                if (slideOffset <= 0) {
                    slideOffset = 0;
                    slideState = 0;
                    close();
                }
            }
        }
        if (!laidOut) {
            return;
        }
        PopupMenu menu = this;
        // momentum / 100 is the pixel step; targetScroll follows directly until scrollOffset hits
        // an end, after which easing takes over.
        if (menu.momentum != 0 && !menu.dragging) {
            menu.scrollOffset += menu.momentum / 100;
            if (menu.scrollOffset < 0) {
                menu.scrollOffset = 0;
            } else
            if (menu.scrollOffset > menu.maxScroll) {
                menu.scrollOffset = menu.maxScroll;
            } else {
                menu.targetScroll = menu.scrollOffset;
            }
            // Each tick removes a tenth of the speed, and it stops once under 100, that is under
            // one pixel per tick; -1000 runs for about 20 ticks.
            menu.momentum = menu.momentum * 9 / 10;
            if (menu.momentum < 100 && menu.momentum > -100) {
                menu.momentum = 0;
            }
        }
        // Ease the drawn offset towards the scroll position in 1/16 steps
        if (menu.targetScroll != menu.scrollOffset && !menu.dragging) {
            // The gap times 4, divided by 16, moves a quarter of the gap per tick. A gap of 92
            // gives 368 >> 4 = 23 px, remainder 0; the next gap of 69 gives 17 px, remainder 4.
            menu.velocityDelta = menu.scrollOffset - menu.targetScroll << 2;
            menu.velocityRemainder += menu.velocityDelta;
            menu.targetScroll += menu.velocityRemainder >> 4;
            // The arithmetic shift floors and the mask keeps the non-negative low bits, so their
            // sum is exact even for negative gaps: -5 becomes -1*16 + 11.
            menu.velocityRemainder &= 0xF;
        }
        if (mode == 1) {
            if (textScroller != null) {
                textScroller.tick();
            }
            for (int i = 0; i < items.size(); i++) {
                ((Widget) items.get(i)).updateHover();
            }

        } else if (mode == 2 && !GameState.pointerDragged && slideState == 0) {
            for (int i = 0; i < items.size(); i++) {
                ((Widget) items.get(i)).checkHover(targetScroll, 0);
            }

        }
        // A gap of 40 closes as 20, 10, 5, and so on, with at least 1 px per tick.
        if (anchorY > y) {
            int step;
            if ((step = anchorY - y >> 1) <= 0) {
                step = 1;
            }
            anchorY -= step;
        }
        if (flingSpeed != 0) {
            flingSpeed >>= 1;
            if (flingSpeed < 0) {
                flingSpeed = 0;
            }
        }
        // Fires the row picked by a tap or long press one tick after release. A disabled row hides
        // the menu first, and input is then cleared and the pointer locked so the same press does
        // not act again.
        if (pendingSelect > 0) {
            pendingSelect--;
            if (pendingSelect == 0) {
                if (selected >= 0) {
                    Widget widget;
                    if (!(widget = (Widget) items.get(selected)).enabled) {
                        // For the current menu only opened is cleared, and the pointer reset that
                        // close does comes just below; other panels go through close.
                        if (this == GameState.currentMenu) {
                            opened = false;
                        } else {
                            close();
                        }
                    }
                    notifySelected(widget);
                    flashTimer = 5;
                    GameState.clearHeldKeys();
                    GameState.clearTapKeys();
                    GameState.pointerLocked = true;
                    GameState.pointerClicked = false;
                } else if (this == GameState.currentMenu) {
                    opened = false;
                } else {
                    close();
                }
            }
        }
        super.updateButtons();
    }

    /**
     * Only top-level widgets with a textDrawer are forwarded, as onScroll(column, row). The click
     * is consumed whenever a widget is given, even if it is not forwarded.
     */
    private static void notifySelected(Widget widget) {
        if (widget != null) {
            if (widget.parent == null && widget.textDrawer != null) {
                widget.textDrawer.onScroll(widget.column, widget.row);
            }
            GameState.pointerClicked = false;
        }
    }

    /**
     * Turns off input handling and drawing for every instance at once and puts the shared mode
     * back to lists.
     */
    public static void clears() {
        enabled = false;
        laidOut = false;
        mode = 0;
    }

    static {
        Static.regClass(35);
        cinitclone();
    }

    /**
     * Restores the shared flags that clears turns off; the static block also calls it when the
     * class loads.
     */
    public static void cinitclone() {
        enabled = true;
        laidOut = true;
    }
}
