/*
 * Keeps a list of chat conversations, each a SpeechBubble, and shows them as a panel: a
 * horizontally scrolling strip of tabs above a vertically scrolling view of the chosen
 * conversation's lines. addMessage creates or extends conversations and posts a short notice.
 * selectEntry makes one conversation current and rebuilds the vertical scroll range. update paints
 * the tabs and the visible lines each frame. scrollAnimator holds the tab strip's scroll and
 * scrollModel the line view's scroll. Key, pointer and close paths change the selection through
 * selectEntry, while addMessage only sets selectedIndex, which takes effect at the next
 * selectEntry, such as the one in enterFrom.
 */
package game2;

import com.dorverio.onepiece4.GameConfig;
import com.dorverio.onepiece4.Graphics2;
import com.dorverio.onepiece4.ObjectList;
import game2.com.dorverio.onepiece.font.TextFont;
import game2.com.dorverio.onepiece.font.TitleFont;

public class ChatMenu extends Screen {
    public int panelX;
    public int panelY;
    public int panelWidth = 225;
    /**
     * Full panel height; the constructor lowers it so it never exceeds the screen height minus the
     * field height minus 10.
     */
    public int panelHeight3 = 194;
    public int padding = 5;
    public int listX;
    public int listY;
    public int listWidth;
    public int listHeight;
    public int headerHeight;
    /**
     * Two more than the whole lines that fit in listHeight; update draws rows from firstRow
     * through firstRow plus this count.
     */
    public int visibleRows;
    /**
     * Width of the selected tab; every other tab takes half of it, 30 pixels, and tab positions
     * are counted in these half slots.
     */
    public int rowHeight;
    public ObjectList entries = new ObjectList();
    /**
     * Vertical scroll over the selected conversation's lines: target is the offset used when
     * drawing, and pos is what the up and down keys move.
     */
    private Motion scrollModel;
    /**
     * Horizontal scroll of the tab strip: its target is subtracted from x before tabs are drawn
     * and added to the pointer x when hit-testing.
     */
    private Motion scrollAnimator;
    private Actor closeButton;
    private Actor titleLabel;
    private Actor hintLabel;
    /**
     * addMessage may change this without updating selectedEntry; the two agree again after
     * selectEntry.
     */
    public int selectedIndex = 0;
    public SpeechBubble selectedEntry;

    /**
     * Range of line indices drawn by the last update, recomputed every frame from the scroll
     * target.
     */
    private int firstRow;
    private int lastRow;

    public ChatMenu() {
        if (this.panelWidth > GameConfig.screenWidth) {
            this.panelWidth = GameConfig.screenWidth;
        }
        if (this.panelHeight3 > (GameConfig.screenHeight - GameCanvas.fieldHeight) - 10) {
            this.panelHeight3 = (GameConfig.screenHeight - GameCanvas.fieldHeight) - 10;
        }
        this.panelX = GameConfig.screenCenterX - (this.panelWidth / 2);
        if (GameCanvas.hasPointerEvents) {
            this.panelY = GameConfig.screenCenterY - (this.panelHeight3 / 2);
        } else {
            // Without pointer input the panel is lifted by half the field height above the
            // vertical centre.
            this.panelY = (GameConfig.screenCenterY - (this.panelHeight3 / 2)) - (GameCanvas.fieldHeight / 2);
        }

        this.headerHeight = 24;
        // The list is inset by the header height plus padding on the left, matching listWidth,
        // which removes twice the header height. With the default 225 by 194 panel, listHeight is
        // 194-24-5-10 = 155 and listWidth is 225-48-10 = 167.
        this.listX = this.panelX + this.headerHeight + this.padding;
        this.listY = (this.panelY + this.headerHeight) + this.padding;
        this.listHeight = (this.panelHeight3 - this.headerHeight) - this.padding - (this.padding << 1);
        this.listWidth = (this.panelWidth - (this.headerHeight << 1)) - (this.padding << 1);
        this.visibleRows = (this.listHeight / GameCanvas.lineHeight) + 2;
        this.scrollModel = new Motion();
        this.scrollAnimator = new Motion();
        this.rowHeight = 60;
        // The second Actor argument, 0 to 3, matches the case numbers in onMouseDown: 0 this
        // button, 1 the title label, 2 the close-tab action, 3 the send hint.
        this.closeButton = new Actor(Strings.menu, 0, this);
        if (GameCanvas.hasPointerEvents) {
            this.closeButton.layout(this.panelX + this.panelWidth + -(this.headerHeight / 2), (this.panelY + (this.headerHeight / 10)) + (this.padding / 2) + ((this.headerHeight / 5) << 1), BasePanel.fontLarge, "");
        }
        this.leftButton = this.closeButton;
        this.lowerMiddleButton = this.leftButton;
        this.titleLabel = new Actor(new StringBuffer(String.valueOf(Strings.close)).append(" ").append(Strings.chat).toString(), 1, this);
        new Actor(new StringBuffer(String.valueOf(Strings.close)).append(" ").append(Strings.tab).toString(), 2, this);
        this.hintLabel = new Actor(Strings.send, 3, this);
        this.lowerRightButton = this.titleLabel;
    }

    /**
     * Sets the shared canvas scrollOffset to 2 for this screen.
     */
    public final void setState() {
        GameCanvas.scrollOffset = 2;
    }

    public final void enterFrom(Screen from) {
        SpeechBubble speechBubble;
        for (int i = 0; i < this.entries.size(); i++) {
            speechBubble = (SpeechBubble) this.entries.get(i);
            // Trim histories longer than 40 lines down to their last 30
            if (!(speechBubble.kind == 3 || speechBubble.kind == 5 || speechBubble.lines.size() <= 40)) {
                // Example: 45 lines give removeCount 15, and removing index 0 each time drops the
                // oldest first. Bubbles of kind 3 or 5 are never trimmed.
                int removeCount = speechBubble.lines.size() - 30;
                for (int k = 0; k < removeCount; k++) {
                    speechBubble.lines.removeAt(0);
                }
            }
        }
        // Reselecting refreshes selectedEntry, moves the line view to its bottom, and applies any
        // index that addMessage set earlier.
        selectEntry(this.selectedIndex);
        super.enterFrom(from);
    }

    public void onMouseDown(int which, int data) {
        switch (which) {
            case 0:
                // The close button does not act itself; it activates the title label instead.
                this.titleLabel.activate();
                return;
            case 1:
                // Control returns to the parent screen, which is given its own parent as the
                // screen it came from; with no parent the main screen is shown.
                if (this.parent != null) {
                    this.parent.enterFrom(this.parent.parent);
                    return;
                } else {
                    GameCanvas.mainScreen.show();
                    return;
                }
            case 2:
                // The first conversation is never removed; closing its tab acts like the close
                // button.
                if (this.selectedIndex == 0) {
                    this.titleLabel.activate();
                    return;
                }

                if (this.selectedIndex >= 0 && this.selectedIndex < this.entries.size()) {
                    this.entries.removeAt(this.selectedIndex);
                }
                // The index is passed to clampIndex with the new last index as its bound and then
                // reselected to refresh selectedEntry and the scroll range.
                this.selectedIndex = PanelRenderer.clampIndex(this.selectedIndex, this.entries.size() - 1, false);
                selectEntry(this.selectedIndex);
                // On key-only devices, with one conversation left, the close button's label
                // becomes Close; addMessage sets it back to Menu when more are added.
                if (this.entries.size() == 1 && !GameCanvas.hasPointerEvents) {
                    this.closeButton.name = Strings.close;
                    return;
                }
                return;
            case 3:
                // Sending needs a current entry with an input label; otherwise the press is
                // ignored.
                if (this.selectedEntry != null && this.selectedEntry.nameLabel != null) {
                    this.selectedEntry.say(WorldScene.gameState.actions);
                    return;
                }
                return;
            default:
                return;
        }
    }

    public void update(Graphics2 g) {
        // The parent screen is painted first, so this panel is drawn over it.
        if (this.parent != null) {
            this.parent.update(g);
        }
        GameCanvas.clipToScreen(g);
        BasePanel.drawSideFrame(g, this.panelX, this.panelY, this.panelWidth, this.panelHeight3);
        PanelRenderer.drawBox(g, this.listX - this.padding, this.listY - this.padding, this.listWidth + (this.padding << 1), this.listHeight + (this.padding << 1), (byte) 0, 4);
        // Tab strip: clipped to the header band and shifted left by the strip's scroll target.
        g.setClip(this.panelX + (this.headerHeight / 2), this.panelY, this.panelWidth - this.headerHeight, this.headerHeight + (this.padding << 1));
        g.translate(-this.scrollAnimator.target, 0);
        int currentX = this.listX;
        SpeechBubble speechBubble;

        // Tabs before the selection run left to right, half a rowHeight each. A blocked tab
        // flashes: (tone + frameCounter) % 8 below 4 picks style 1 for four frames, then style 2
        // for four, with tone offsetting the phase per bubble.
        for (int i = 0; i < this.selectedIndex && i < this.entries.size(); i++) {
            speechBubble = (SpeechBubble) this.entries.get(i);
            int typeFlags = 2;
            if (speechBubble.blocked && (speechBubble.tone + GameCanvas.frameCounter) % 8 < 4) {
                typeFlags = 1;
            }
            PanelRenderer.drawBox(g, currentX, this.panelY + (this.headerHeight / 10) + (this.padding / 2), this.rowHeight / 2, (this.headerHeight / 5) << 2, (byte) 1, typeFlags);
            TextFont.draw(g, speechBubble.shortText, currentX + 2, this.panelY + (this.headerHeight / 10) + (this.padding / 2) + 2, 0);
            currentX += this.rowHeight / 2;

        }

        // Tabs after the selection are drawn from the last one back, each one slot further right
        // because the selected tab is two slots wide. Example with selectedIndex 2: tabs 0 and 1
        // start at listX and listX+30, the selected tab takes listX+60 to listX+120, and tab 3
        // starts at listX+30+90 = listX+120.
        for (int i2 = this.entries.size() - 1; i2 > this.selectedIndex && i2 < this.entries.size() && i2 >= 0; i2--) {
            SpeechBubble speechBubble2 = (SpeechBubble) this.entries.get(i2);
            int typeFlags = 2;
            if (speechBubble2.blocked && (speechBubble2.tone + GameCanvas.frameCounter) % 8 < 4) {
                typeFlags = 1;
            }
            PanelRenderer.drawBox(g, this.listX + (this.rowHeight / 2) + (i2 * (this.rowHeight / 2)), this.panelY + (this.headerHeight / 10) + (this.padding / 2), (this.rowHeight / 2) + 1, (this.headerHeight / 5) << 2, (byte) 1, typeFlags);
            TextFont.draw(g, speechBubble2.shortText, this.listX + (this.rowHeight / 2) + (i2 * (this.rowHeight / 2)) + 4, this.panelY + (this.headerHeight / 10) + (this.padding / 2) + 2, 0);
        }
        if (this.selectedEntry != null) {
            // The selected tab is drawn after its neighbours, at its slot position and with full
            // rowHeight width, with its label placed half a rowHeight in.
            PanelRenderer.drawBox(g, this.listX + ((this.rowHeight / 2) * this.selectedIndex), this.panelY + (this.headerHeight / 10) + (this.padding / 2), this.rowHeight, (this.headerHeight / 5) << 2, (byte) 1, 4);
            TitleFont.draw(g, this.selectedEntry.label, this.listX + ((this.rowHeight / 2) * this.selectedIndex) + (this.rowHeight / 2), this.panelY + (this.headerHeight / 10) + (this.padding / 2) + 2, 2);
            GameCanvas.clipToScreen(g);
            if (this.selectedEntry.nameLabel != null) {
                this.selectedEntry.nameLabel.paint(g);
            }
            // Line area clip: when an input label exists, its height is taken off the bottom;
            // without one, the clip grows by padding. Two pixels are added in both cases.
            g.setClip(this.listX - this.padding, this.listY - this.padding, this.listWidth + (this.padding << 1), this.listHeight - (this.selectedEntry.nameLabel != null ? this.selectedEntry.nameLabel.height : -this.padding) + 2);
            g.translate(0, -this.scrollModel.target);
            // Only rows near the scroll offset are drawn, starting two lines above the first
            // visible one and clamped to 0. Example: lineHeight 15 and target 150 give firstRow 8
            // and lastRow 8 plus visibleRows; rows past the end of lines are skipped.
            this.firstRow = (this.scrollModel.target / GameCanvas.lineHeight) - 2;
            if (this.firstRow < 0) {
                this.firstRow = 0;
            }
            this.lastRow = this.firstRow + this.visibleRows;
            for (int row = this.firstRow; row <= this.lastRow; row++) {
                if (row < this.selectedEntry.lines.size() && row >= 0) {
                    TimeAgo timeAgo = (TimeAgo) this.selectedEntry.lines.get(row);
                    PanelRenderer.fontFor(timeAgo.kind).drawString(g, timeAgo.name, this.listX, this.listY + (row * GameCanvas.lineHeight), 0);
                }
            }
        }
        super.update(g);
        // The background is painted after the base screen and only when scrollModel has a positive
        // range, that is, when the lines overflow the area.
        if (this.selectedEntry != null && this.scrollModel.maxPos > 0) {
            this.selectedEntry.background.paint(g);
        }
    }

    public void onShow() {
        if (this.parent != null) {
            this.parent.onShow();
        }
        // Both motions are settled on every call before the background receives the current line
        // offset and range.
        this.scrollAnimator.settle();
        this.scrollModel.settle();
        if (this.selectedEntry != null) {
            this.selectedEntry.background.setScroll(this.scrollModel.target, this.scrollModel.maxPos);
        }
        // The label is ticked only when an entry has been selected.
        if (this.selectedEntry != null && this.selectedEntry.nameLabel != null) {
            this.selectedEntry.nameLabel.tick();
        }
        super.onShow();
    }

    public void handleKeyButtons() {
        int oldIndex = this.selectedIndex;
        // Only one key is handled per call, checked in the order left, right, up, down, and the
        // handled key is cleared. Left and right change tabs within the list bounds. Up and down
        // move pos one line, kept between 0 and maxPos.
        if (GameCanvas.keyDown[4]) {
            GameCanvas.clearKey(4);
            if (this.selectedIndex > 0) {
                this.selectedIndex--;
            }
        } else if (GameCanvas.keyDown[6]) {
            GameCanvas.clearKey(6);
            if (this.selectedIndex < this.entries.size() - 1) {
                this.selectedIndex++;
            }
        } else if (GameCanvas.keyDown[2]) {
            GameCanvas.clearKey(2);
            this.scrollModel.pos -= GameCanvas.lineHeight;
            if (this.scrollModel.pos < 0) {
                this.scrollModel.pos = 0;
            }
        } else if (GameCanvas.keyDown[8]) {
            GameCanvas.clearKey(8);
            this.scrollModel.pos += GameCanvas.lineHeight;
            if (this.scrollModel.pos > this.scrollModel.maxPos) {
                this.scrollModel.pos = this.scrollModel.maxPos;
            }
        }
        if (oldIndex != this.selectedIndex) {
            selectEntry(this.selectedIndex);
            // Centres the strip on the new tab: its middle is listX + index*rowHeight/2 +
            // rowHeight/2, minus half the panel width. Example: index 4 gives listX + 120 + 30 -
            // 112.
            this.scrollAnimator.setPos((this.listX + (this.selectedIndex * this.rowHeight / 2) + (this.rowHeight / 2)) - (this.panelWidth / 2));
        }
        super.handleKeyButtons();
        refreshButtons();
    }

    /**
     * Runs only the base key handling, without the tab and scroll keys or refreshButtons.
     */
    public final void updateBase() {
        super.handleKeyButtons();
    }

    public void handleClick() {
        this.scrollAnimator.trackY();
        this.scrollModel.trackX();
        if (GameCanvas.wasReleasedIn(this.panelX + (this.headerHeight / 2), this.panelY, this.panelWidth - this.headerHeight, this.headerHeight + (this.padding << 1))) {
            // Hit test in strip coordinates: the scroll target is added back to the pointer x, and
            // each slot is rowHeight/2 wide. Slots past the selection are one lower because the
            // selected tab fills two. Example with selectedIndex 1 and offset 100: 100/30 = 3,
            // reduced to 2, the tab at 90 to 120.
            int offset = (this.scrollAnimator.target + GameCanvas.pointerX) - this.listX;
            int newIndex = offset / (this.rowHeight / 2);
            if (newIndex > this.selectedIndex) {
                newIndex--;
            }
            // offset >= 0 is required because integer division rounds a small negative offset to
            // 0, for example -10/30 = 0, which would pick the first tab.
            if (offset >= 0 && newIndex >= 0 && newIndex < this.entries.size() && newIndex != this.selectedIndex) {
                selectEntry(newIndex);
            }
        }
        // Pointer input also goes to the current input label, if there is one, every call.
        if (this.selectedEntry != null && this.selectedEntry.nameLabel != null) {
            this.selectedEntry.nameLabel.handlePointer();
        }
        super.handleClick();
    }

    public final void onKey(int pressed) {
        // Keys reach the current input label before the base screen handles them.
        if (this.selectedEntry != null && this.selectedEntry.nameLabel != null) {
            this.selectedEntry.nameLabel.handleKey(pressed);
        }
        super.onKey(pressed);
    }

    public final void updateScrollRange(int direction, byte type) {
        // Space left for lines is listHeight minus the input label's height when there is one.
        int heightSpace = this.listHeight;
        if (this.selectedEntry.nameLabel != null) {
            heightSpace -= this.selectedEntry.nameLabel.height;
        }
        if (this.selectedEntry != null) {
            // Type 1 keeps the reader's place when the range changes. State 0 (at the top or
            // bottom) snaps to the new bottom. State 1 (more than one list height above the
            // bottom) keeps the old pos and target. State 2 (near the bottom) moves by direction
            // lines.
            if (type == 1) {
                int oldPos = this.scrollModel.pos;
                int state;
                if (oldPos == 0 || oldPos == this.scrollModel.maxPos) {
                    state = 0;
                } else if (oldPos < this.scrollModel.maxPos - this.listHeight) {
                    state = 1;
                } else {
                    state = 2;
                }
                if (this.scrollModel == null) {
                    this.scrollModel = new Motion(this.listX, this.listY, this.listWidth, heightSpace, 0, 0, (this.selectedEntry.lines.size() * GameCanvas.lineHeight) - heightSpace, true);
                } else {
                    // The range is the total line height minus the space. Example: 20 lines of 15
                    // pixels in 120 pixels gives 180; fewer lines than the space clamp it to 0.
                    this.scrollModel.maxPos = (this.selectedEntry.lines.size() * GameCanvas.lineHeight) - heightSpace;
                    if (this.scrollModel.maxPos < 0) {
                        this.scrollModel.maxPos = 0;
                    }
                }
                if (state == 0) {
                    this.scrollModel.setPos(this.scrollModel.maxPos);
                } else if (state == 1) {
                    this.scrollModel.setPos(oldPos);
                    this.scrollModel.target = oldPos;
                } else {
                    this.scrollModel.setPos(oldPos + (direction * GameCanvas.lineHeight));
                }
                return;
            }
            // Type 0 rebuilds the motion and puts both pos and target at the bottom, so the newest
            // lines show without animating.
            if (type == 0) {
                this.scrollModel = new Motion(this.listX, this.listY, this.listWidth, heightSpace, 0, 0, (this.selectedEntry.lines.size() * GameCanvas.lineHeight) - heightSpace, true);
                this.scrollModel.setPos(this.scrollModel.maxPos);
                this.scrollModel.target = this.scrollModel.maxPos;
            }
        }
    }

    public final void addMessage(String contactName, String participantText, String messageBody, byte paletteIndex, boolean isSelectedByDefault) {
        int i;
        SpeechBubble existingEntry;
        String content;
        // A null body does nothing. An empty body still creates or selects the conversation but
        // posts no notice and adds no line.
        if (messageBody != null) {
            if (messageBody.length() > 0) {
                // The notice shows only the first wrapped line of the body, at NotifyPanel.width
                // minus 50, with an ellipsis when more lines follow.
                String[] splitText = TextFont.split(messageBody, NotifyPanel.width - 50);
                content = splitText[0];
                if (splitText.length > 1) {
                    content = new StringBuffer(String.valueOf(content)).append("...").toString();
                }
                ChatEntry.post(-1, (byte) 2, contactName, content, 0);
            }
            for (i = 0; i < this.entries.size(); i++) {
                existingEntry = (SpeechBubble) this.entries.get(i);
                // Conversations match on an exact name compare; a match gets the message and
                // returns before the new-bubble, button and strip-range steps.
                if (existingEntry.text.compareTo(contactName) == 0) {
                    if (isSelectedByDefault) {
                        this.selectedIndex = i;
                    }
                    if (messageBody.length() > 0) {
                        existingEntry.showMessage(new StringBuffer(String.valueOf(participantText)).append(messageBody).toString(), contactName);
                    }
                    return;
                }
            }
            SpeechBubble messageEntry = new SpeechBubble(contactName, paletteIndex);
            if (messageBody.length() > 0) {
                messageEntry.showMessage(new StringBuffer(String.valueOf(participantText)).append(messageBody).toString(), contactName);
            }
            this.entries.add(messageEntry);
            if (isSelectedByDefault) {
                this.selectedIndex = this.entries.size() - 1;
            }
            // Keeps the key-only close button's label in step with the count: Close for a single
            // conversation, Menu otherwise.
            if (!GameCanvas.hasPointerEvents) {
                if (this.entries.size() == 1) {
                    this.closeButton.name = Strings.close;
                } else {
                    this.closeButton.name = Strings.menu;
                }
            }
            // Strip range: each tab takes half a rowHeight, plus one extra slot for the wider
            // selected tab, less the visible width. Example: 8 entries give 9*60/2 - 167 = 103. A
            // non-positive result leaves maxPos unchanged.
            int maxPos = (((this.entries.size() + 1) * this.rowHeight) / 2) - this.listWidth;
            if (maxPos > 0) {
                this.scrollAnimator.maxPos = maxPos;
            }
        }
    }

    public void selectEntry(int index) {
        // The index is stored even when out of range; in that case selectedEntry keeps its
        // previous bubble and nothing else changes.
        this.selectedIndex = index;
        if (this.selectedIndex >= 0 && this.selectedIndex < this.entries.size()) {
            this.selectedEntry = (SpeechBubble) this.entries.get(this.selectedIndex);
            // Opening a conversation clears online on the first friend-panel entry of kind 2 with
            // the same name.
            if (!(GameCanvas.friendPanel == null || GameCanvas.friendPanel.chatEntries == null)) {
                for (int i = 0; i < GameCanvas.friendPanel.chatEntries.size(); i++) {
                    ChatEntry info = (ChatEntry) GameCanvas.friendPanel.chatEntries.get(i);
                    if (info.name.compareTo(this.selectedEntry.text) == 0 && info.kind == 2) {
                        info.online = false;
                        break;
                    }
                }
            }
            // Clearing blocked stops this tab from flashing in update.
            this.selectedEntry.blocked = false;
            updateScrollRange(0, (byte) 0);
            // When the menu can show: with an input label, its command becomes the right button on
            // key-only devices, the label gets focus and the centre button is the send hint.
            // Without a label, both buttons are cleared.
            if (GameCanvas.canShowMenu() && this.selectedEntry != null) {
                if (this.selectedEntry.nameLabel != null) {
                    if (!GameCanvas.hasPointerEvents) {
                        this.rightButton = this.selectedEntry.nameLabel.command;
                    }
                    this.selectedEntry.nameLabel.setFocused(true);
                    this.centerButton = this.hintLabel;
                    return;
                }
                this.rightButton = null;
                this.centerButton = null;
            }
        }
    }

    public final void resetScroll() {
        // Rebuilds the strip motion with the same range formula as addMessage, here without
        // dropping a non-positive value.
        this.scrollAnimator = new Motion(this.panelX, this.panelY, this.listWidth, this.headerHeight + (this.padding << 1), 0, 0, (((this.entries.size() + 1) * this.rowHeight) / 2) - this.listWidth, true);
    }
}
