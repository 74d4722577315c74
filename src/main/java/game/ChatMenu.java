/*
 * Keeps a list of conversations and shows them as a tabbed panel, one tab per item across the
 * header and the selected item's text lines in the body below. Outside code feeds it through
 * addMessage, which also posts a Notice. selectItem makes an item current, hides its matching
 * notice and puts the body scroll at the bottom. Two MotionTracker objects hold the shared scroll
 * state: onTick settles both and syncs the scrollbar, and update draws from them. Keys move
 * between tabs or scroll by one text row, and pointer clicks on the header pick a tab.
 */
package game;

import com.dorverio.onepiece2.ActorList;
import com.dorverio.onepiece2.Canvas2;
import com.dorverio.onepiece2.Screen;
import com.dorverio.onepiece2.Fonts;

public class ChatMenu extends GameScreen2
{
    // item list panel
    public int panelX, panelY;
    /**
     * Default panel size in pixels, which the constructor shrinks to fit the logical screen.
     */
    public int panelWidth = 225;
    public int panelHeight = 194;
    public int padding = 5;

    // item list
    public int itemWidth, listX, listY;
    /**
     * visibleCount is the number of text rows drawn per frame: the rows that fit in listHeight
     * plus two, so partly scrolled rows at both ends are still covered.
     */
    public int listWidth, listHeight, headerHeight;
    public int visibleCount;
    public ActorList items = new ActorList();
    /**
     * selectedItem only changes inside selectItem, so after addMessage moves selectedIndex the two
     * can disagree until selectItem runs again.
     */
    public SpeechBubble selectedItem;
    public int selectedIndex = 0;

    // scroll state
    private MotionTracker scrollState;
    /**
     * scrollState is the body's vertical scroll in pixels, with max set to content height minus
     * view height; cursorScroll is the tab strip's horizontal offset, subtracted when tabs are
     * drawn and added back when a click is mapped to a tab.
     */
    private MotionTracker cursorScroll;

    // buttons
    private Widget leftButton2;
    private Widget centerButton2;
    private Widget rightButton2;

    // render state
    private int firstVisibleRow;
    /**
     * Recomputed on every update from the body scroll.
     */
    private int lastVisibleRow;

    public ChatMenu()
    {

        // keep the panel inside the screen
        if (panelWidth > Screen.logicalWidth)
            panelWidth = Screen.logicalWidth;
        // Leave a line height plus 10 pixels of vertical room outside the panel.
        if (panelHeight > Screen.logicalHeight - GameState.lineHeight - 10)
            panelHeight = Screen.logicalHeight - GameState.lineHeight - 10;

        panelX = Screen.halfWidth - panelWidth / 2;
        // Touch builds center the panel vertically, while others lift it by half a line height.
        if (GameState.hasTouch)
            panelY = Screen.halfHeight - panelHeight / 2;
        else
            panelY = Screen.halfHeight - panelHeight / 2 - GameState.lineHeight / 2;

        headerHeight = 24;
        // The list sits one header height in from the panel's left and below its header. With the
        // default 225 by 194 panel this gives listWidth 225 - 48 - 10 = 167 and listHeight 194 -
        // 24 - 5 - 10 = 155.
        listX = panelX + headerHeight + padding;
        listY = panelY + headerHeight + padding;
        listHeight = panelHeight - headerHeight - padding - (padding * 2);
        listWidth = panelWidth - (headerHeight * 2) - (padding * 2);
        visibleCount = (listHeight / GameState.fontHeight) + 2;
        scrollState = new MotionTracker();
        cursorScroll = new MotionTracker();
        itemWidth = 60;

        // buttons
        leftButton2 = new Widget(Strings.back, 0, this);
        // On touch builds the back widget is moved next to the panel's right edge, in the header
        // row.
        if (GameState.hasTouch)
            leftButton2.setLabelAndSprite((panelX + panelWidth) - (headerHeight / 2), panelY + (headerHeight / 10) + (padding / 2) + ((headerHeight / 5) * 2), MenuPanel.leftBar, "");
        // The back widget serves as both right buttons, and the widget with id 2 is created
        // without being kept in a field.
        rightBtn = leftButton2;
        lowerRightBtn = rightBtn;
        centerButton2 = new Widget(Strings.close + " " + Strings.chat, 1, this);
        new Widget(Strings.close + " " + Strings.thisTab, 2, this);
        rightButton2 = new Widget(Strings.close, 3, this);

        this.lowerLeftBtn = centerButton2;
    }

    public final void setModeTwo()
    {
        GameState.offsetY = 2;
    }

    public final void showFrom(GameScreen2 from)
    {
        // trim long line buffers down to 30 lines, except for kinds 3 and 5
        for (int i = 0; i < items.size(); i++)
        {
            SpeechBubble item = (SpeechBubble)items.get(i);
            if ((item.kind != 3)
                && (item.kind != 5)
                && (item.lines.size() > 40))
            {
                // Buffers are only cut once they pass 40 lines, and then the oldest lines are
                // removed from the front down to 30; for example, 45 lines loses 15.
                int over = item.lines.size() - 30;
                for (int lineIndex = 0; lineIndex < over; lineIndex++)
                    item.lines.removeAt(0);
            }
        }

        // refresh the selected item
        selectItem(selectedIndex);
        // selectItem runs before the base showFrom, so selectedItem and the body scroll match
        // selectedIndex (which addMessage may have moved) before the screen shows.
        super.showFrom(from);
    }

    /**
     * Dispatches on dir: 0 acts as a click on centerButton2, 1 goes back to the parent screen or
     * opens the player, 2 closes the selected item, and 3 sends the hero's display name into the
     * selected item's input anchor.
     */
    public void onScroll(int dir, int keyHeld)
    {
        switch (dir)
        {
            case 0:
                centerButton2.onClick();
                break;

            case 1:
                // return to the parent screen if there is one
                if (this.parent != null)
                    this.parent.showFrom(this.parent.parent);
                else
                    GameState.player.open();
                break;

            case 2:
                // close item
                if (selectedIndex == 0)
                {
                    // Closing the first item is handled as a center button click instead, so item
                    // 0 is never removed here.
                    centerButton2.onClick();
                    break;
                }
                if ((selectedIndex >= 0) && (selectedIndex < items.size()))
                    items.removeAt(selectedIndex);
                // After removal the index is passed through PanelSkin.clampCoordinate against the
                // new last index before the item is reselected.
                selectedIndex = PanelSkin.clampCoordinate(selectedIndex, items.size() - 1, false);
                selectItem(selectedIndex);
                // With a single item left, non-touch builds relabel the back button to close,
                // matching addMessage.
                if (items.size() == 1)
                {
                    if (!GameState.hasTouch)
                        leftButton2.label = Strings.close;
                }
                break;

            case 3:
                // Does nothing unless the selected item has an input anchor.
                if (selectedItem != null)
                {
                    if (selectedItem.anchor != null)
                    {
                        selectedItem.submitInput(BattleScene.hero.displayName);
                    }
                }
                break;
        }
    }

    public void update(Canvas2 g)
    {
        // The parent screen is drawn first so this panel lies over it.
        if (parent != null)
            parent.update(g);
        GameState.translateGraphics(g);

        MenuPanel.drawBorderedPanel(g, panelX, panelY, panelWidth, panelHeight);
        PanelSkin.drawLevelFrame(g, listX - padding, listY - padding, listWidth + (padding * 2), listHeight + (padding * 2), (byte)0, 4);
        // Clip to the header strip, then shift left by the tab-strip scroll so tabs outside the
        // strip are hidden.
        g.setClip(panelX + headerHeight / 2, panelY, panelWidth - headerHeight, headerHeight + (padding * 2));

        g.translate(-cursorScroll.current, 0);

        // draw item tabs
        int barw = itemWidth / 2;
        // tabs before the selected one, at the left
        int dx = listX;
        // Unselected tabs are half of itemWidth wide (30 pixels with itemWidth 60), and those
        // before the selected one run from listX, with tab i starting at listX + 30 * i.
        for (int i = 0; i < selectedIndex; i++)
        {
            if (i >= items.size())
                continue;
            SpeechBubble item = (SpeechBubble)items.get(i);
            int skin = 2;
            // Unread items blink: (noticeColor + frameCounter) % 8 is below 4 for four frames out
            // of eight, giving skin 1 and then skin 2, and noticeColor shifts the phase per item.
            if ((item.hasUnread)
                && ((item.noticeColor + GameState.frameCounter) % 8 < 4))
            {
                skin = 1;
            }
            PanelSkin.drawLevelFrame(g, dx, panelY + (headerHeight / 10) + (padding / 2), barw, (headerHeight / 5) * 4, (byte)1, skin);
            Fonts.normal.drawString(g, item.abbrev, dx + 2, panelY + (headerHeight / 10) + (padding / 2) + 2, 0);
            dx += barw;
        }
        // tabs after the selected one, at the right
        for (int i = items.size() - 1; i > selectedIndex; i--)
        {
            if ((i >= items.size()) || (i < 0))
                continue;
            SpeechBubble item = (SpeechBubble)items.get(i);
            int skin = 2;
            if ((item.hasUnread)
                && ((item.noticeColor + GameState.frameCounter) % 8 < 4))
            {
                skin = 1;
            }
            // Tabs after the selected one are shifted one extra half width because the selected
            // tab is a full itemWidth. With selected index 1 and barw 30, the selected tab covers
            // listX + 30 to listX + 90 and tab 2 starts at listX + 90. They are drawn from the
            // last one back and one pixel wider, so each overlaps the tab to its right.
            PanelSkin.drawLevelFrame(g, listX + barw + (i * barw),
                                   panelY + (headerHeight / 10) + (padding / 2),
                                   barw + 1, (headerHeight / 5) * 4, (byte)1, skin);
            Fonts.normal.drawString(g, item.abbrev, listX + barw + (i * barw) + 4, panelY + (headerHeight / 10) + (padding / 2) + 2, 0);
        }

        if (selectedItem != null)
        {
            int skin = 4;
            // The selected tab is drawn last, on top, at listX + barw * selectedIndex and
            // itemWidth wide. Its label is placed at x + barw, the tab's middle, with mode 2.
            PanelSkin.drawLevelFrame(g, listX + barw * selectedIndex, panelY + (headerHeight / 10) + (padding / 2),
                 itemWidth, (headerHeight / 5) * 4, (byte)1, skin);
            Fonts.yellow.drawString(g, selectedItem.label, listX + barw * selectedIndex + (barw), panelY + (headerHeight / 10) + (padding / 2) + 2, 2);

            GameState.translateGraphics(g);

            // The input anchor, if any, is painted before the body clip is set.
            if (selectedItem.anchor != null)
                selectedItem.anchor.paint(g);
            // Body clip height is listHeight minus the anchor's height plus 2 when there is an
            // anchor, otherwise listHeight + padding + 2. With an anchor 20 high, that is
            // listHeight - 18.
            g.setClip(listX - padding, listY - padding, listWidth + (padding * 2),
                      listHeight - (selectedItem.anchor != null ? selectedItem.anchor.height : -padding) + 2);
            // Row i is drawn at listY + i * fontHeight, so shifting up by the scroll brings the
            // scrolled-to rows into the clip.
            g.translate(0, -scrollState.current);

            // draw dialog text
            firstVisibleRow =
            scrollState.current / GameState.fontHeight
             - 2;
            // Only rows near the view are drawn, from two rows above the scroll row (clamped at 0)
            // through visibleCount more. With fontHeight 12 and scroll 60 that starts at row 3.
            // Rows past the end of the buffer are skipped.
            if (firstVisibleRow < 0)
                firstVisibleRow = 0;
            lastVisibleRow = firstVisibleRow + visibleCount;
            for (int i = firstVisibleRow; i <= lastVisibleRow; i++)
            {
                if ((i >= selectedItem.lines.size())
                    || (i < 0))
                {
                    continue;
                }
                ElapsedTime line = (ElapsedTime)selectedItem.lines.get(i);
                // each line is drawn in the text scheme of its kind
                PanelSkin.getTextScheme(line.kind).drawString(g, line.name, listX, listY + i * GameState.fontHeight, 0);
            }
        }

        // The base screen draws after the body, and the scrollbar after that so it lies on top.
        super.update(g);

        // draw scrollbar
        if ((selectedItem != null)
            && (scrollState.max > 0))
        {
            // Drawn only when the content is taller than the view, that is when scrollState.max is
            // above zero.
            selectedItem.divider.draw(g);
        }
    }

    public void onTick()
    {
        if (parent != null)
            parent.onTick();

        // Both trackers settle each tick before the scrollbar reads scrollState.current and max,
        // so the divider shows this tick's values.
        cursorScroll.settle();
        scrollState.settle();

        // track scrollbar
        if (selectedItem != null)
            selectedItem.divider.setValue(scrollState.current, scrollState.max);

        // update dialog cursor if applicable
        if ((selectedItem != null) && (selectedItem.anchor != null))
            selectedItem.anchor.tick();

        super.onTick();
    }

    public void handleLeftInput()
    {
        // update input controls
        int oldIndex = selectedIndex;
        // Only one of keys 4, 6, 2 and 8 is handled per call, checked in that order, and it is
        // cleared through GameState.clearHeldKey once read.
        if (GameState.keyHeld[4])
        {
            // show previous item
            GameState.clearHeldKey(4);
            if (selectedIndex > 0)
                selectedIndex--;
        }
        else if (GameState.keyHeld[6])
        {
            // show next item
            GameState.clearHeldKey(6);
            // Tab changes stop at the ends rather than wrapping.
            if (selectedIndex < items.size() - 1)
                selectedIndex++;
        }
        else if (GameState.keyHeld[2])
        {
            // scroll upward
            GameState.clearHeldKey(2);
            // Scrolling moves the target position by one text row, kept between 0 and
            // scrollState.max.
            scrollState.position -= GameState.fontHeight;
            if (scrollState.position < 0)
                scrollState.position = 0;
        }
        else if (GameState.keyHeld[8])
        {
            // scroll downward
            GameState.clearHeldKey(8);
            scrollState.position += GameState.fontHeight;
            if (scrollState.position > scrollState.max)
                scrollState.position = scrollState.max;
        }

        if (oldIndex != selectedIndex)
        {
            selectItem(selectedIndex);
            // Aim the tab strip so the selected tab's center lines up with the panel center. With
            // itemWidth 60, panelWidth 225 and index 4, the target is listX + 120 + 30 - 112 =
            // listX + 38.
            cursorScroll.setPosition(listX + selectedIndex * itemWidth / 2 + itemWidth / 2 - panelWidth / 2);
        }

        super.handleLeftInput();

        // handleLowerLeftInput runs after the base input handling.
        handleLowerLeftInput();
    }

    /**
     * Runs the base input handling alone, without this screen's key checks.
     */
    public final void runBaseUpdate()
    {
        super.handleLeftInput();
    }

    public void updateButtons()
    {

        // update both scrollers
        cursorScroll.updateY();
        scrollState.updateX();

        // switch visible item
        if (GameState.isClickedInRect(panelX + headerHeight / 2, panelY, panelWidth - headerHeight, headerHeight + (padding * 2)))
        {
            // A header click is mapped into tab-strip coordinates by adding cursorScroll.current,
            // then divided by the half-width tab size.
            int offset = cursorScroll.current + GameState.pointerX - listX;
            int index = offset / (itemWidth / 2);
            // the selected tab is twice as wide, so later tabs sit one slot further right
            if (index > selectedIndex)
                index--;
            // With barw 30 and tab 1 selected, offset 100 gives 3, lowered to 2, which is the tab
            // drawn at listX + 90. The offset check is needed because integer division rounds
            // toward zero, so offsets from -29 to -1 would otherwise give index 0.
            if ((offset >= 0) && (index >= 0) && (index < items.size()))
            {
                if (index != selectedIndex)
                    selectItem(index);
            }
        }

        // Pointer input goes to the selected item's anchor after the tab check.
        if ((selectedItem != null) && (selectedItem.anchor != null))
            selectedItem.anchor.handlePointer();

        super.updateButtons();
    }

    public final void onAction(int dir)
    {
        // Keys go to the selected item's anchor before the base handler sees them.
        if ((selectedItem != null) && (selectedItem.anchor != null))
        {
            selectedItem.anchor.keyPressed(dir);
        }
        super.onAction(dir);
    }

    public final void resetScroll2()
    {
        // Rebuilds the tab-strip tracker with max set to the strip width minus the list width,
        // where the strip is items + 1 half-width tabs because the selected tab counts twice.
        // Eight items with the defaults give 9 * 30 - 167 = 103.
        cursorScroll = new MotionTracker(panelX, panelY, listWidth, headerHeight + (padding * 2), 0, 0, (items.size() + 1) * itemWidth / 2 - listWidth, true);
    }

    /**
     * Sets scrollState's range to the selected item's content height minus the view height dy,
     * which is listHeight less any anchor height. Method 0 makes a new tracker and jumps straight
     * to the bottom, setting both target and current. Method 1 keeps the tracker and picks a new
     * position from the old one.
     */
    public final void updateScrollBounds(int valueX, byte method)
    {
        int yo = 0, dy;
        dy = listHeight;
        if (selectedItem.anchor != null)
            yo = selectedItem.anchor.height;
        dy -= yo;

        if (selectedItem != null)
        {
            if (method == 1)
            {
                // save current pos
                boolean canScroll = true;
                boolean onBottom = false;
                int oldPos = 0;
                oldPos = scrollState.position;
                // A position at 0 or at the old max sends the view to the new max. A position more
                // than listHeight above the old max stays exactly where it is, and anything else
                // moves down by valueX rows.
                if ((oldPos == 0) || (oldPos == scrollState.max))
                    canScroll = false;
                else if (oldPos < scrollState.max - listHeight)
                    onBottom = true;
                else
                    onBottom = false;
                if (scrollState == null)
                    scrollState = new MotionTracker(listX, listY, listWidth, dy, 0, 0, (selectedItem.lines.size() * GameState.fontHeight) - dy, true);
                else
                {
                    // For example, 20 lines of height 12 with dy 135 give max 240 - 135 = 105,
                    // while shorter content gives 0.
                    scrollState.max = (selectedItem.lines.size() * GameState.fontHeight) - dy;
                    if (scrollState.max < 0)
                        scrollState.max = 0;
                }
                if (!canScroll)
                {
                    scrollState.setPosition(scrollState.max);
                }
                else if (onBottom)
                {
                    scrollState.setPosition(oldPos);
                    // Setting current as well as the target puts the drawn offset at oldPos at
                    // once.
                    scrollState.current = oldPos;
                }
                else
                {
                    scrollState.setPosition(oldPos + valueX * GameState.fontHeight);
                }
            }
            else if (method == 0)
            {
                scrollState = new MotionTracker(listX, listY, listWidth, dy, 0, 0, (selectedItem.lines.size() * GameState.fontHeight) - dy, true);
                scrollState.setPosition(scrollState.max);
                scrollState.current = scrollState.max;
            }
        }
    }

    // public area ------------------------------------------------------------

    // item manipulation, for outside classes...
    public final void addMessage(String speakerName, String prefix, String text, byte type, boolean show)
    {
        // Null text does nothing. Empty text still finds or creates the item and may select it,
        // but adds no line and posts no notice.
        if (text == null)
            return;

        // display notification if we got a text message
        if (text.length() > 0)
        {
            String[] textLines = null;
            String line = null;
            // The notice shows only the first line wrapped to NoticePanel.slotWidth - 50, with
            // "..." added when the text wraps further.
            textLines = Fonts.normal.wrap(text, NoticePanel.slotWidth - 50);
            line = textLines[0];
            if (textLines.length > 1)
                line += "...";
            // Notices are added with type 2 and the speaker name; selectItem hides the first type
            // 2 notice matching the item's label.
            Notice.addNotice(-1, (byte)2, speakerName, line, 0);
        }

        // append to the item if it's already in the list
        SpeechBubble item;
        for (int i = 0; i < items.size(); i++)
        {
            item = (SpeechBubble)items.get(i);
            // Items are matched by exact label, and a matching item keeps its original type.
            if (item.label.compareTo(speakerName) == 0)
            {
                // found a match...
                if (show)
                    selectedIndex = i;
                // add a new message
                if (text.length() > 0)
                    item.addMessage(prefix + text, speakerName);
                return;
            }
        }

        // no match, create one
        item = new SpeechBubble(speakerName, type);

        // add initial message
        if (text.length() > 0)
            item.addMessage(prefix + text, speakerName);
        // New items go at the end of the list, so their tab is the last one.
        items.add(item);

        // show only moves selectedIndex; selectedItem and the body scroll follow when selectItem
        // next runs, for example in showFrom.
        if (show)
            selectedIndex = items.size() - 1;

        // On non-touch builds the back button reads close while there is a single item and back
        // otherwise.
        if (!GameState.hasTouch)
        {
            if (items.size() == 1)
                leftButton2.label = Strings.close;
            else
                leftButton2.label = Strings.back;
        }

        // The tab strip max is only raised when the new value is positive; with the defaults,
        // three items give 4 * 30 - 167 = -47 and leave it unchanged.
        int iMax = (items.size() + 1) * itemWidth / 2 - listWidth;
        if (iMax > 0)
            cursorScroll.max = iMax;
    }

    public void selectItem(int index)
    {
        // The index is stored even when out of range, and in that case selectedItem keeps its
        // previous value.
        selectedIndex = index;
        if ((selectedIndex < 0)
            || (selectedIndex >= items.size()))
        {
            return;
        }

        selectedItem = (SpeechBubble)items.get(selectedIndex);
        if ((GameState.notifyPanel != null)
            && (GameState.notifyPanel.rowItems != null))
        {
            // Hides only the first type 2 notice whose name matches the item's label.
            for (int i = 0; i < GameState.notifyPanel.rowItems.size(); i++)
            {
                Notice item = (Notice)GameState.notifyPanel.rowItems.get(i);
                if (item.name.compareTo(selectedItem.label) == 0)
                {
                    if (item.type == 2)
                    {
                        item.visible = false;
                        break;
                    }
                }
            }
        }
        selectedItem.hasUnread = false;
        // Marks the item read and resets its scroll to the bottom through method 0.
        updateScrollBounds(0, (byte)0);

        // When touch is allowed, an item with an input anchor focuses it and takes rightButton2 as
        // center button, plus the anchor's action button as left button on non-touch builds. An
        // item without an anchor clears both buttons.
        if (GameState.isTouchAllowed())
        {
            if (selectedItem != null)
            {
                if (selectedItem.anchor != null)
                {
                    if (!GameState.hasTouch)
                        leftBtn = selectedItem.anchor.actionButton;
                    selectedItem.anchor.setFocused(true);
                    centerBtn = rightButton2;
                }
                else
                {
                    leftBtn = null;
                    centerBtn = null;
                }
            }
        }
    }
}
