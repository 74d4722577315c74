/*
 * Shows a tabbed message window. Each entry in entries is one conversation, drawn as a tab in a
 * horizontally scrolling header strip; the selected conversation's lines are listed in a
 * vertically scrolling area below, above its input label. addMessage creates or extends
 * conversations and posts a preview to Mail. selectEntry makes one conversation current and resets
 * its scroll through updateScrollBounds. scrollBar2 tracks the header and scrollBar the message
 * list; input sets their targets and reset applies their momentum.
 */
package app.game;

import com.dorverio.onepiece3.Canvas2;
import com.dorverio.onepiece3.FontLoader;
import com.dorverio.onepiece3.ObjectList;
import com.dorverio.onepiece3.Screen;

public class MessageListPanel extends Scene {

    public int panelX;
    public int panelY;
    public int panelWidth;
    public int panelHeight;
    public int padding;
    public int contentX;
    public int contentY;
    public int contentWidth;
    public int contentHeight;
    public int headerHeight;
    /**
     * Number of text rows that fit the content area, plus two spare so that partly visible lines
     * at either edge are still drawn.
     */
    public int visibleCount;
    /**
     * Width of the selected tab; every other tab is half this wide, so the selected tab takes two
     * tab slots.
     */
    public int rowHeight;
    public ObjectList entries;
    public MessageBubble selected;
    public int selectedIndex;
    private CameraTracker scrollBar;
    private CameraTracker scrollBar2;
    private TextSprite closeHeader;
    private TextSprite closeFriend;
    private TextSprite clearButton;
    private int visibleStart;
    private int visibleEnd;

    public MessageListPanel()
    {
        entries = new ObjectList();
        selectedIndex = 0;
        padding = 5;
        panelWidth = 225;
        panelHeight = 194;
        // The panel is clamped to the screen, leaving the soft-key bar and 10 pixels free at the
        // bottom. Without a touch screen it is also raised by half the soft-key height.
        if(panelWidth > Screen.width)
            panelWidth = Screen.width;
        if(panelHeight > Screen.height - GameCanvas.softKeyHeight - 10)
            panelHeight = Screen.height - GameCanvas.softKeyHeight - 10;
        panelX = Screen.centerX - panelWidth / 2;
        if(GameCanvas.touchScreen)
            panelY = Screen.centerY - panelHeight / 2;
        else
            panelY = Screen.centerY - panelHeight / 2 - GameCanvas.softKeyHeight / 2;
        headerHeight = 24;
        // The content area is inset by one header height on each side horizontally and starts
        // below the header. With the default 225 by 194 panel, a 24 header and 5 padding: width
        // 225-48-10 = 167, height 194-24-5-10 = 155.
        contentX = (panelX + headerHeight) + padding;
        contentY = (panelY + headerHeight) + padding;
        contentHeight = (panelHeight - headerHeight) - padding - (padding << 1);
        contentWidth = (panelWidth - (headerHeight << 1)) - (padding << 1);
        visibleCount = contentHeight / GameCanvas.lineHeight + 2;
        scrollBar = new CameraTracker();
        scrollBar2 = new CameraTracker();
        rowHeight = 60;
        closeHeader = new TextSprite(Strings.menuLabel, 0, this);
        if(GameCanvas.touchScreen)
            closeHeader.setup(((panelX + panelWidth) - headerHeight / 2) + 0, (panelY + headerHeight / 10) + padding / 2 + (headerHeight / 5 << 1), MenuPanel.closeIcon, "");
        backCommand = closeHeader;
        cancelCommand = backCommand;
        closeFriend = new TextSprite((new StringBuilder()).append(Strings.closeLabel).append(" ").append(Strings.chatLabel).toString(), 1, this);
        new TextSprite((new StringBuilder()).append(Strings.closeLabel).append(" ").append(Strings.tabLabel).toString(), 2, this);
        clearButton = new TextSprite(Strings.sendLabel, 3, this);
        leftCommand = closeFriend;
    }

    public final void markActive()
    {
        GameCanvas.screenState = 2;
    }

    public final void open(Scene parentScreen_)
    {
        MessageListPanel mailscreen = this;
        // Long threads are trimmed before showing: a thread above 40 lines drops its oldest lines
        // down to 30, so trimming happens in batches. Kinds 3 and 5 are kept whole.
        for(int x = 0; x < mailscreen.entries.size(); x++)
        {
            MessageBubble mailentry = (MessageBubble)mailscreen.entries.get(x);
            if(mailentry.kind == 3 || mailentry.kind == 5)
                continue;
            if(mailentry.messages.size() > 40)
            {
                int amt = mailentry.messages.size() - 30;
                for(int j1 = 0; j1 < amt; j1++)
                    mailentry.messages.removeAt(0);
                
            }
        }

        // Reselects the remembered index so that selected, the scroll bounds and the soft-key
        // commands match the current entries.
        selectEntry(selectedIndex);
        super.open(parentScreen_);
    }

    public void onPointerPress(int index, int modifiers)
    {
        switch(index)
        {
        case 0: // '\0'
            closeFriend.fire();
            return;

        case 1: // '\001'
            if(parentScreen != null)
                parentScreen.open(parentScreen.parentScreen);
            else
            {
                GameCanvas.sceneManager.openDefault();
            }
            return;

        case 2: // '\002'
            // Index 0 is never removed here; the close command fires instead.
            if(selectedIndex == 0)
            {
                closeFriend.fire();
            } else
            {
                // remove message thread
                if(selectedIndex >= 0 && selectedIndex < entries.size())
                    entries.removeAt(selectedIndex);
                // After removal the index is brought back into range of the shorter list by
                // ItemBar.clampOrWrap and reselected. With one entry left, non-touch devices
                // relabel the header command to close.
                selectedIndex = ItemBar.clampOrWrap(selectedIndex, entries.size() - 1, false);
                selectEntry(selectedIndex);
                if(entries.size() == 1 && !GameCanvas.touchScreen)
                    closeHeader.label = Strings.closeLabel;
            }
            return;

        case 3: // '\003'
            // send message
            if(selected != null && selected.label != null)
                selected.sendMessage(BattleScene.player.pendingActions);
            break;
        }
    }

    public void updateAndDraw(Canvas2 g)
    {
        if(parentScreen != null)
        {
            parentScreen.updateAndDraw(g);
        }
        GameCanvas.resetClip(g);
        MenuPanel.drawCardEdges(g, panelX, panelY, panelWidth, panelHeight);
        ItemBar.drawSlotBox(g, contentX - padding, contentY - padding, contentWidth + (padding << 1), contentHeight + (padding << 1), (byte)0, 4);
        g.setClip(panelX + headerHeight / 2, panelY, panelWidth - headerHeight, headerHeight + (padding << 1));
        g.translate(-scrollBar2.currentPos, 0);
        int curFriendX = contentX;
        
        // render others
        for(int i = 0; i < MessageListPanel.this.selectedIndex && i < MessageListPanel.this.entries.size(); i++)
        {
            MessageBubble mailentry1 = (MessageBubble)MessageListPanel.this.entries.get(i);

            int fc = 2;
            // A pending thread blinks: for four of every eight frames, offset by its delay, it
            // uses colour 1 instead of 2.
            if(mailentry1.pending && (mailentry1.delay + GameCanvas.frameCounter) % 8 < 4)
                fc = 1;
            
            ItemBar.drawSlotBox(g, curFriendX, MessageListPanel.this.panelY + headerHeight / 10 + padding / 2, rowHeight / 2, (headerHeight / 5 << 2), (byte)1, fc);

            FontLoader.normalFont.drawString(g, mailentry1.shortText, curFriendX + 2, (MessageListPanel.this.panelY + headerHeight / 10 + padding / 2) + 2, 0);
            curFriendX += rowHeight / 2; 
        }

        // render after
        for(int i = MessageListPanel.this.entries.size() - 1; i > MessageListPanel.this.selectedIndex && (i < MessageListPanel.this.entries.size() && i >= 0); i--)
        {
            MessageBubble mailentry2 = (MessageBubble)MessageListPanel.this.entries.get(i);
            int fc = 2;
            if(mailentry2.pending && (mailentry2.delay + GameCanvas.frameCounter) % 8 < 4)
                fc = 1;
            ItemBar.drawSlotBox(g, (MessageListPanel.this.contentX + rowHeight / 2) + i * (rowHeight / 2), MessageListPanel.this.panelY + headerHeight / 10 + padding / 2, rowHeight / 2 + 1, headerHeight / 5 << 2, (byte)1, fc);
            FontLoader.normalFont.drawString(g, mailentry2.shortText, (MessageListPanel.this.contentX + rowHeight / 2) + i * (rowHeight / 2) + 4, (MessageListPanel.this.panelY + headerHeight / 10 + padding / 2) + 2, 0);
        }

        if(MessageListPanel.this.selected != null)
        {
            ItemBar.drawSlotBox(g, MessageListPanel.this.contentX + rowHeight / 2 * MessageListPanel.this.selectedIndex, MessageListPanel.this.panelY + headerHeight / 10 + padding / 2, rowHeight, headerHeight / 5 << 2, (byte)1, 4);
            FontLoader.titleFont.drawString(g, MessageListPanel.this.selected.previewText, (MessageListPanel.this.contentX + rowHeight / 2 * MessageListPanel.this.selectedIndex) + rowHeight / 2, (MessageListPanel.this.panelY + headerHeight / 10 + padding / 2) + 2, 2);
            GameCanvas.resetClip(g);
            if(MessageListPanel.this.selected.label != null)
                MessageListPanel.this.selected.label.draw(g);
            // Clip for the message lines: the content area minus the input label's height, or plus
            // padding when there is no label, with 2 extra pixels.
            g.setClip(MessageListPanel.this.contentX - padding, MessageListPanel.this.contentY - padding, MessageListPanel.this.contentWidth + (padding << 1), MessageListPanel.this.contentHeight - (MessageListPanel.this.selected.label != null ? MessageListPanel.this.selected.label.height : -padding) + 2);
            g.translate(0, -scrollBar.currentPos);
            visibleStart = scrollBar.currentPos / GameCanvas.lineHeight - 2;
            if(visibleStart < 0)
                visibleStart = 0;
            visibleEnd = visibleStart + visibleCount;
            for(int i = visibleStart; i <= visibleEnd; i++)
                if(i < MessageListPanel.this.selected.messages.size() && i >= 0)
                    ItemBar.pickFont(((TimestampLabel)MessageListPanel.this.selected.messages.get(i)).kind).drawString(g, ((TimestampLabel)MessageListPanel.this.selected.messages.get(i)).name, MessageListPanel.this.contentX, MessageListPanel.this.contentY + i * GameCanvas.lineHeight, 0);

        }
        super.updateAndDraw(g);
        // The scroll indicator is painted after the base scene, and only when the thread is longer
        // than its area.
        if(MessageListPanel.this.selected != null && scrollBar.maxPos > 0)
            MessageListPanel.this.selected.background.paint(g);
    }

    public void reset()
    {
        if(this.parentScreen != null)
            this.parentScreen.reset();
        // Momentum moves each tracker's currentPos toward its target. The indicator is then synced
        // to the new vertical position and maximum.
        scrollBar2.applyMomentum();
        scrollBar.applyMomentum();
        if(MessageListPanel.this.selected != null)
            MessageListPanel.this.selected.background.setPosition(scrollBar.currentPos, scrollBar.maxPos);
        // The label is reset only when an entry has been selected.
        if(MessageListPanel.this.selected != null && MessageListPanel.this.selected.label != null)
            MessageListPanel.this.selected.label.reset();
        super.reset();
    }

    public void useQuickSlot()
    {
        int oldIndex = selectedIndex;
        // The else-if chain handles only one key per call. Keys 4 and 6 step the tab index within
        // the list. Keys 2 and 8 move the message scroll target by one line, kept between 0 and
        // maxPos.
        if(GameCanvas.keyPressed[4])
        {
            GameCanvas.clearKeyState(4);
            if(selectedIndex > 0)
                selectedIndex--;
        } else
        if(GameCanvas.keyPressed[6])
        {
            GameCanvas.clearKeyState(6);
            if(selectedIndex < entries.size() - 1)
                selectedIndex++;
        } else
        if(GameCanvas.keyPressed[2])
        {
            GameCanvas.clearKeyState(2);
            scrollBar.scrollPos -= GameCanvas.lineHeight;
            if(scrollBar.scrollPos < 0)
                scrollBar.scrollPos = 0;
        } else
        if(GameCanvas.keyPressed[8])
        {
            GameCanvas.clearKeyState(8);
            scrollBar.scrollPos += GameCanvas.lineHeight;
            if(scrollBar.scrollPos > scrollBar.maxPos)
                scrollBar.scrollPos = scrollBar.maxPos;
        }
        if(oldIndex != selectedIndex)
        {
            selectEntry(selectedIndex);
            // Centres the selected tab in the header strip: its centre is contentX +
            // selectedIndex*rowHeight/2 + rowHeight/2, and half the panel width is subtracted.
            scrollBar2.setScrollPos((contentX + (selectedIndex * rowHeight) / 2 + rowHeight / 2) - panelWidth / 2);
        }
        super.useQuickSlot();
        updateCommands();
    }

    public final void refreshBase()
    {
        // Runs only the base scene's quick-slot handling, skipping this panel's key handling and
        // the command update.
        super.useQuickSlot();
    }

    public void handleSlotTouch()
    {
        scrollBar2.updateHorizontal();
        scrollBar.updateVertical();
        if(GameCanvas.isTouchReleasedInRect(panelX + headerHeight / 2, panelY, panelWidth - headerHeight, headerHeight + (padding << 1)))
        {
            // The tap x is converted to a tab index in half-row units; a tap left of the first tab
            // picks none. Indexes past the selection are shifted down by one, because the selected
            // tab takes two slots.
            int offset = scrollBar2.currentPos + GameCanvas.pointerX - contentX;
            // Example, rowHeight 60, selectedIndex 1: offset 100 gives t 3, shifted to 2; offset
            // 70 gives t 2, shifted to 1, which is the selected tab, so nothing changes.
            int t = offset / (rowHeight / 2);
            if(t > selectedIndex)
                t--;
            if(offset >= 0 && t >= 0 && t < entries.size() && t != selectedIndex)
                selectEntry(t);
        }
        if(MessageListPanel.this.selected != null && MessageListPanel.this.selected.label != null)
        {
            MessageListPanel.this.selected.label.handleInput();
        }
        super.handleSlotTouch();
    }

    public final void onScroll(int amount)
    {
        if(MessageListPanel.this.selected != null && MessageListPanel.this.selected.label != null)
            MessageListPanel.this.selected.label.scroll(amount);
        super.onScroll(amount);
    }

    public final void updateScrollBounds(int dir, byte sign)
    {
        // Height left for message lines once the input label is subtracted. scrollBar.maxPos is
        // the thread's total line height beyond this.
        int maxBounds = contentHeight;
        if(selected.label != null)
            maxBounds -= selected.label.height;
        if(selected != null)
            if(sign == 1)
            {
                // 0: at the top or bottom edge, 1: well above the bottom, 2: close to the bottom
                byte state = 0;
                int pos = scrollBar.scrollPos;
                // The state is judged on the position and maximum from before maxPos is recomputed
                // below.
                if(pos != 0 && pos != scrollBar.maxPos)
                {
                    if(pos < scrollBar.maxPos - contentHeight)
                        state = 1;
                    else
                        state = 2;
                }
                if(scrollBar == null)
                    scrollBar = new CameraTracker(contentX, contentY, contentWidth, maxBounds, 0, 0, selected.messages.size() * GameCanvas.lineHeight - maxBounds, true);
                else
                {
                    // Example: 20 lines of height 15 with 130 pixels of room give maxPos 300-130 =
                    // 170; fewer lines than fit give 0.
                    scrollBar.maxPos = selected.messages.size() * GameCanvas.lineHeight - maxBounds;
                    if(scrollBar.maxPos < 0)
                        scrollBar.maxPos = 0;
                }
                // State 0 follows the bottom: a list that was at either end jumps to the new
                // maximum, so new lines stay visible. State 1 keeps the reader's position and
                // snaps to it without animation. State 2 moves by dir lines.
                if(state == 0)
                {
                    scrollBar.setScrollPos(scrollBar.maxPos);
                } else
                if(state == 1)
                {
                    scrollBar.setScrollPos(pos);
                    scrollBar.currentPos = pos;
                } else
                {
                    scrollBar.setScrollPos(pos + dir * GameCanvas.lineHeight);
                }
            } else
            if(sign == 0)
            {
                // Sign 0 rebuilds the tracker and puts both the target and the current position at
                // the bottom, so a newly selected thread opens on its latest lines.
                scrollBar = new CameraTracker(contentX, contentY, contentWidth, maxBounds, 0, 0, selected.messages.size() * GameCanvas.lineHeight - maxBounds, true);
                scrollBar.setScrollPos(scrollBar.maxPos);
                scrollBar.currentPos = scrollBar.maxPos;
            }
    }

    public final void addMessage(String name, String prefix, String mesg, byte type, boolean selectMessage)
    {
        if(mesg == null)
            return;
        // A non-empty message also posts a type-2 notice to Mail. The notice holds only the first
        // wrapped line, with an ellipsis when the text wrapped further.
        if(mesg.length() > 0)
        {
            String[] mfStrings = FontLoader.normalFont.wrapText(mesg, Viewport.width - 50);
            String f1 = mfStrings[0];
            if(mfStrings.length > 1)
                f1 = (new StringBuilder()).append(f1).append("...").toString();
            Mail.addOrUpdate(-1, (byte)2, name, f1, 0);
        }
        // Threads are matched by exact name. A match gets the prefixed text appended and returns
        // early, leaving the header labels and the header scroll range unchanged. An empty message
        // still creates or selects a thread.
        for(int x = 0; x < entries.size(); x++)
        {
            MessageBubble e1 = (MessageBubble)entries.get(x);
            if(e1.text.compareTo(name) == 0)
            {
                // Only selectedIndex changes here; selected is updated the next time selectEntry
                // runs.
                if(selectMessage)
                    selectedIndex = x;
                if(mesg.length() > 0)
                    e1.appendText((new StringBuilder()).append(prefix).append(mesg).toString(), name);
                return;
            }
        }

        MessageBubble e = new MessageBubble(name, type);
        if(mesg.length() > 0)
            e.appendText((new StringBuilder()).append(prefix).append(mesg).toString(), name);
        entries.add(e);
        if(selectMessage)
            selectedIndex = entries.size() - 1;
        if(!GameCanvas.touchScreen)
        {
            if(entries.size() == 1)
                closeHeader.label = Strings.closeLabel;
            else
                closeHeader.label = Strings.menuLabel;
        }
        // Header scroll range: one extra half-slot for the double-width selected tab, less the
        // content width. Example, 6 entries with rowHeight 60: 7*30-167 = 43. It is set only when
        // positive.
        int maxPos0 = (entries.size() + 1) * rowHeight / 2 - contentWidth;
        if(maxPos0 > 0)
            scrollBar2.maxPos = maxPos0;
    }

    public void selectEntry(int index)
    {
        // The index is stored even when out of range. In that case selected keeps its previous
        // thread and nothing else changes.
        selectedIndex = index;
        if(selectedIndex < 0 || selectedIndex >= entries.size())
            return;
        selected = (MessageBubble)entries.get(selectedIndex);
        if(GameCanvas.mailScreen != null && GameCanvas.mailScreen.mails != null)
        {
            for(int l = 0; l < GameCanvas.mailScreen.mails.size(); l++)
            {
                Mail m = (Mail)GameCanvas.mailScreen.mails.get(l);
                // Marks as read the first type-2 Mail with this thread's name, which matches the
                // notice that addMessage posts.
                if(m.name.compareTo(selected.text) == 0 && m.type == 2)
                {
                    m.unread = false;
                    break;
                }
            }

        }
        selected.pending = false;
        // Clearing pending stops the tab blink. The scroll bounds are then rebuilt so the thread
        // opens at the bottom.
        updateScrollBounds(0, (byte)0);
        // With soft keys, a thread with an input label gets the send command on the right, a
        // blinking label, and on non-touch devices its edit command in the centre. Otherwise both
        // commands are cleared.
        if(GameCanvas.usesSoftKeys() && selected != null)
            if(selected.label != null)
            {
                if(!GameCanvas.touchScreen)
                    centerCommand = selected.label.editCommand;
                selected.label.enableBlink(true);
                rightCommand = clearButton;
            } else
            {
                centerCommand = null;
                rightCommand = null;
            }
    }

    public final void resetScroll()
    {
        // Rebuilds the header tracker for the current number of tabs, using the same range formula
        // as addMessage.
        scrollBar2 = new CameraTracker(panelX, panelY, contentWidth, headerHeight + (padding << 1), 0, 0, (entries.size() + 1) * rowHeight / 2 - contentWidth, true);
    }

}
