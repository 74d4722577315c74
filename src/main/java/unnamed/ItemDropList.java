/*
 * Keeps a scrolling list of chat-style messages and lets the user pick one. Each message is a
 * header line with flagC > 0, its wrapped text lines and a trailing timestamp line. onNetworkEvent
 * appends messages, removeMessages deletes one by id, trimEntries caps how many stay, and tick
 * refreshes age text every 500 frames. Key presses in useSideItem and taps in updateSideButtons
 * both snap lastLineIndex to a header and, in battle, build selectedItem from it. The four menu
 * items carry ids 0 to 3, matching the cases of onPress. layoutBounds must run before render or
 * onPress, because it creates the input field and the menu items.
 */
package unnamed;

import com.dorverio.onepiece.Frame;

public final class ItemDropList extends MessageBubble {
    // Private member fields
    private MenuItem primaryButton;
    private MenuItem secondaryButton;
    private MenuItem dropButton;
    private MenuItem closeButton;
    /**
     * Built from the selected header's shortId, subtitle and messageId; onPress reads its name and
     * progress when sending the packets.
     */
    private Message selectedItem;
    /**
     * Set by key navigation; scrollToSelection adds its flagC so the scroll target lies past the
     * whole selected bubble.
     */
    private TimestampLabel selectedEntry;
    
    /**
     * Row range drawn by render, recomputed every frame from the scroll offset.
     */
    private int firstVisible;
    private int lastVisible;

    public ItemDropList(String titleText, byte tag) {
        super(titleText, (byte) 3);
    }

    /**
     * Arguments are stored by position: width goes to boxHeight, height to anchorY, anchorX to
     * arrowWidth and anchorY to pendingHeight. The rest of the class reads boxHeight as the box
     * width and pendingHeight as the count of extra rows drawn.
     */
    public final void layoutBounds(int x, int y, int width, int height, int anchorX, int anchorY) {
        originX = x;
        originY = y;
        boxHeight = width;
        this.anchorY = height;
        arrowWidth = anchorX;
        pendingHeight = anchorY;
        
        // The input field sits on the bottom row of the box, 60 pixels in from the left. That
        // leaves a strip for the counter panel that render draws.
        inputField = new Frame(originX + 60, originY + this.anchorY - Frame.getHeight(), boxHeight - 60);
        inputField.setTitle(Strings.dismissLabel);
        inputField.setVisible(true);
        updateScroll(0, (byte) 0);

        // The ids 0 to 3 are the case values onPress switches on.
        primaryButton = new MenuItem(Strings.confirmLabel, 0, this);
        secondaryButton = new MenuItem(Strings.cancelLabel, 1, this);
        dropButton = new MenuItem(Strings.dropLabel, 2, this);
        closeButton = new MenuItem(Strings.closeLabel, 3, this);
        
        // Without pointer input, keyboard focus starts on the close item.
        if (!PirateWarCanvas.hasPointerEvents) {
            focusButton = closeButton;
        }
    }

    public final void onPress(int id, int arg) {
        switch (id) {
            case 0:
                // The primary item only opens a confirmation dialog listing the secondary and drop
                // items. A packet goes out only when one of those two is pressed.
                if (selectedItem != null) {
                    com.dorverio.onepiece.ObjectList menu;
                    (menu = new com.dorverio.onepiece.ObjectList()).add(secondaryButton);
                    menu.add(dropButton);
                    PirateWarCanvas.showDialog(new StringBuffer(String.valueOf(selectedItem.name)).append(Strings.confirmSuffix).toString(), menu, true);
                }
                return;
                
            case 1:
                // Screens are cleared before the null check, so the dialog closes even when
                // nothing is selected.
                PirateWarCanvas.clearScreens();
                if (selectedItem != null) {
                    // Packet type 7 carries the name and progress narrowed to a short; the drop
                    // case below differs only in type 16.
                    GamePacketSender.getInstance().sendTypedPayload((byte) 7, selectedItem.name, (short) selectedItem.progress, (byte) 0);
                }
                return;
                
            case 2:
                PirateWarCanvas.clearScreens();
                if (selectedItem != null) {
                    GamePacketSender.getInstance().sendTypedPayload((byte) 16, selectedItem.name, (short) selectedItem.progress, (byte) 0);
                }
                return;
                
            case 3:
                sendInputText();
        }
    }

    public final void onDismiss() {
        // Trimming comes before selecting so the selection and scroll target are worked out on the
        // trimmed list.
        trimEntries();
        // Defaults to the last line, and the loop replaces it with the newest header. With no
        // header it stays at lines.size() - 1, which is -1 on an empty list.
        lastLineIndex = lines.size() - 1;
        
        for (int i = lastLineIndex; i >= 0; i--) {
            TimestampLabel entry;
            if ((entry = (TimestampLabel) lines.get(i)).flagC > 0) {
                lastLineIndex = i;
                break;
            }
        }
        
        scrollToSelection();
        tickEntries();
    }

    public final void render(com.dorverio.onepiece.Graphics2 g) {
        if (inputField != null) {
            inputField.render(g);
        }
        
        // Counter panel in the strip left of the input field, narrowed by arrowWidth.
        GameHud.drawBorderedPanel(g, originX,originY + anchorY - Frame.getHeight(), 60 - arrowWidth, Frame.getHeight() + 1, (byte) 0, 1);
        
        // With pointer input, the icon and text are centred over the strip. Otherwise they sit
        // side by side, with offsets depending on whether the count is positive.
        if (PirateWarCanvas.hasPointerEvents) {
            g.drawImage(GameHud.hudImage28, originX + 30 - arrowWidth / 2, originY + anchorY - Frame.getHeight() + 2 + 7, 3);
            if (MenuPanel.cellHighlights.value <= 0) {
                com.dorverio.onepiece.TextStyle.regular.draw(g, Strings.emptyLabel, originX + 30 - arrowWidth / 2, originY + anchorY - Frame.getHeight() + 17, 2);
            } else {
                MenuPanel.cellHighlights.draw(g, com.dorverio.onepiece.TextStyle.regular, originX + 18 - arrowWidth / 2, originY + anchorY - Frame.getHeight() + 17, 0);
            }
        } else if (MenuPanel.cellHighlights.value <= 0) {
            g.drawImage(GameHud.hudImage28, originX + 10 - arrowWidth / 2, originY + anchorY - Frame.getHeight() + 2 + 10, 3);
            com.dorverio.onepiece.TextStyle.regular.draw(g, Strings.emptyLabel, originX + 37 - arrowWidth / 2, originY + anchorY - Frame.getHeight() + 17 - 12, 2);
        } else {
            g.drawImage(GameHud.hudImage28, originX + 16 - arrowWidth / 2, originY + anchorY - Frame.getHeight() + 2 + 10, 3);
            MenuPanel.cellHighlights.draw(g, com.dorverio.onepiece.TextStyle.regular, originX + 39 - arrowWidth / 2, originY + anchorY - Frame.getHeight() + 17 - 11, 0);
        }
        
        // Background height drops the input field's height when there is one; otherwise it extends
        // by arrowWidth.
        g.fillRect(originX - arrowWidth, originY - 2, boxHeight + (arrowWidth << 1), anchorY - (inputField != null ? inputField.height : -arrowWidth) + 2);
        // From here rows are drawn in list coordinates: row i sits at originY + i * lineHeight,
        // shifted up by the scroll offset.
        g.translate(0, -Cursor.offset);
        
        // Drawing starts four rows above the first row in view, so a bubble that begins above the
        // top but reaches into view is still drawn. For example, offset 100 with lineHeight 20
        // gives 5 - 4 = row 1.
        firstVisible = Cursor.offset / PirateWarCanvas.lineHeight - 4;
        if (firstVisible < 0) {
            firstVisible = 0;
        }
        
        // Indices past the end of the list are skipped by the range check in the loop.
        lastVisible = firstVisible + pendingHeight;
        
        for (int i = firstVisible; i <= lastVisible; i++) {
            if (i >= lines.size() || i < 0) {
                continue;
            }
            
            TimestampLabel entry;
            // A header draws one bubble tall enough for all flagC rows, less 2 pixels, and
            // highlights it when the header is the selection.
            if ((entry = (TimestampLabel) lines.get(i)).flagC > 0) {
                drawBubble(g, entry.flagA, entry.rank, arrowWidth, PirateWarCanvas.lineHeight * entry.flagC - 2, originY + i * PirateWarCanvas.lineHeight, i == lastLineIndex);
                
                // Style 2 messages, where sender and text share a line, use the plain style;
                // others use outlined text.
                if (entry.flagA == 2) {
                    GameHud.getTextStyleD(entry.kind).draw(g, entry.name, originX + arrowWidth + 2, originY + i * PirateWarCanvas.lineHeight, 0);
                } else {
                    GameHud.drawOutlinedText(g, entry.name, originX + arrowWidth + 2, originY + i * PirateWarCanvas.lineHeight + 1, 0, entry.kind, 7);
                }
                
                // In battle, tagged headers get a small confirm button on the last row of their
                // bubble.
                if (entry.flagB >= 0 && BattleScreen.isActive()) {
                    GameHud.drawBorderedPanel(g, originX + arrowWidth + 2, originY + i * PirateWarCanvas.lineHeight + (entry.flagC - 1) * PirateWarCanvas.lineHeight - 2, 30, PirateWarCanvas.lineHeight - 5, (byte) 3, 1);
                    com.dorverio.onepiece.TextStyle.regular.draw(g, Strings.confirmLabel, originX + arrowWidth + 2 + 15, originY + i * PirateWarCanvas.lineHeight + (entry.flagC - 1) * PirateWarCanvas.lineHeight - 2, 2);
                }
            } else if (entry.timestamp > -1L) {
                // A non-header line with a timestamp is a message's trailing line; its age text is
                // aligned to the box's right edge.
                com.dorverio.onepiece.TextStyle.small.draw(g, entry.ageText, originX - arrowWidth + boxHeight, originY + i * PirateWarCanvas.lineHeight - 2, 1);
            } else {
                GameHud.getTextStyleD(entry.kind).draw(g, entry.name, originX + arrowWidth + 2, originY + i * PirateWarCanvas.lineHeight, 0);
            }
            
            // The description, set on the first line of non-inline messages, is drawn
            // right-aligned on the same row.
            if (entry.description.length() > 0) {
                com.dorverio.onepiece.TextStyle.regular.draw(g, entry.description, originX + boxHeight - arrowWidth, originY + i * PirateWarCanvas.lineHeight + 1, 1);
            }
        }
        
        super.render(g);
    }

    public final void tick() {
        Cursor.refresh();
        
        if (inputField != null) {
            inputField.tick();
        }
        
        // Every 500th frame the age texts refresh. Trimming runs only while the view rests at the
        // bottom, so lines are not removed from under a scrolled-back position.
        if (PirateWarCanvas.frameCounter % 500 == 0) {
            tickEntries();
            if (Cursor.offset == Cursor.maxOffset) {
                trimEntries();
            }
        }
    }

    private void tickEntries() {
        for (int i = 0; i < lines.size(); i++) {
            TimestampLabel entry;
            // Only entries with a positive timestamp, such as the trailing lines onNetworkEvent
            // appends, get their age text updated.
            if ((entry = (TimestampLabel) lines.get(i)).timestamp > 0L) {
                entry.updateAgeText();
            }
        }
    }

    public final void useSideItem() {
        int index = lastLineIndex;
        
        // Key 2 steps back one row and key 8 steps forward. The held flag is cleared, so one press
        // moves one step.
        if (PirateWarCanvas.keyHeld[2]) {
            PirateWarCanvas.clearKeyHeldOne(2);
            if (index > 0) {
                index--;
            }
        } else if (PirateWarCanvas.keyHeld[8]) {
            PirateWarCanvas.clearKeyHeldOne(8);
            if (index < lines.size() - 1) {
                index++;
            }
        }
        
        if (index != lastLineIndex) {
            TimestampLabel entry = null;
            
            // The search goes from the moved index toward the direction of travel for the nearest
            // header. For example, from a header at 3 with flagC 4, stepping down lands on 4 and
            // the forward scan finds the next header at 7.
            if (index < lastLineIndex) {
                for (int i = index; i >= 0; i--) {
                    if ((entry = (TimestampLabel) lines.get(i)).flagC > 0) {
                        lastLineIndex = i;
                        break;
                    }
                }
            } else {
                for (int i = index; i < lines.size(); i++) {
                    if ((entry = (TimestampLabel) lines.get(i)).flagC > 0) {
                        lastLineIndex = i;
                        break;
                    }
                }
            }
            
            // Holds the last entry examined, which is the found header when one exists.
            selectedEntry = entry;
            // Cleared so the primary item is offered again only when the battle walk below finds a
            // tagged header.
            activeButton = null;
            
            if (BattleScreen.isActive()) {
                ItemDropList list = this;
                if (lastLineIndex >= 0 && list.lastLineIndex < list.lines.size()) {
                    // The walk goes back from the selection and stops at the first header whose
                    // flagB is negative or 1; one with flagB == 1 becomes selectedItem.
                    for (int i = list.lastLineIndex; i >= 0; i--) {
                        TimestampLabel entry2;
                        if ((entry2 = (TimestampLabel) list.lines.get(i)).flagC > 0) {
                            if (entry2.flagB < 0) {
                                break;
                            }
                            if (entry2.flagB == 1) {
                                list.selectedItem = new Message(entry2.shortId);
                                list.selectedItem.name = entry2.subtitle;
                                list.selectedItem.progress = entry2.messageId;
                                list.activeButton = list.primaryButton;
                                break;
                            }
                        }
                    }
                }
            }
            
            scrollToSelection();
        }
        
        super.useSideItem();
    }

    /**
     * Adding the selected entry's flagC aims at the row just past its bubble. With lastLineIndex
     * 10, flagC 4, lineHeight 20 and anchorY 200, the offset is 14 * 20 - 50 = 230.
     */
    private void scrollToSelection() {
        int index = lastLineIndex;
        if (selectedEntry != null) {
            index += selectedEntry.flagC;
        }
        
        int offset = index * PirateWarCanvas.lineHeight - anchorY / 4;
        Cursor.setOffset(offset);
    }

    public final void updateSideButtons() {
        Cursor.update();
        if (inputField != null) {
            inputField.updateLayout();
        }
        
        // touchTapped is consumed only for taps inside the box, so taps elsewhere stay available
        // to other handlers.
        if (PirateWarCanvas.touchTapped && lines.size() > 0 && PirateWarCanvas.isPointIn(originX, originY, boxHeight, anchorY)) {
            PirateWarCanvas.touchTapped = false;
            
            int lineIndex;
            // Screen y is turned into a list row through the scroll offset. pointerY 150, originY
            // 50, offset 230 and lineHeight 20 give row 330 / 20 = 16.
            if ((lineIndex = (PirateWarCanvas.pointerY - originY + Cursor.offset) / PirateWarCanvas.lineHeight) < 0 || lineIndex >= lines.size()) {
                return;
            }
            
            lastLineIndex = lineIndex;
            ItemDropList list = this;
     
            if (lastLineIndex >= 0 && list.lastLineIndex < list.lines.size()) {
                // Walks back to the header that owns the tapped row, so tapping a text or
                // timestamp line selects the whole message.
                for (int i = list.lastLineIndex; i >= 0; i--) {
                    TimestampLabel entry;
                    if ((entry = (TimestampLabel) list.lines.get(i)).flagC > 0) {
                        list.lastLineIndex = i;
       
                        if (entry.flagB >= 0) {
                            // Unlike the key path, this also requires Player.rank to be 0, 1 or 2,
                            // and it activates the primary item directly.
                            if (entry.flagB == 1 && BattleScreen.isActive() && (Player.rank == 0 || Player.rank == 1 || Player.rank == 2)) {
                                list.selectedItem = new Message(entry.shortId);
                                list.selectedItem.name = entry.subtitle;
                                list.selectedItem.progress = entry.messageId;
                                list.primaryButton.activate();
                            }
                        }
                        return;
                    }
                }
            }
        }
    }

    public final void onNetworkEvent(short id, String text, String sender, String label, byte style, byte tag, short code, long time) {
        // Empty text adds nothing, not even a timestamp line.
        if (text.length() <= 0) {
            return;
        }
        
        String fullText;
        // Style 2 joins sender and text on one line; other styles put the sender on a line of its
        // own.
        if (style != 2) {
            fullText = new StringBuffer(String.valueOf(sender)).append("\n").append(text).toString();
        } else {
            fullText = new StringBuffer(String.valueOf(sender)).append(" ").append(text).toString();
        }
        
        // Wrapped 12 pixels narrower than the chat window.
        String[] wrapped = com.dorverio.onepiece.TextStyle.chat.wrap(fullText, PirateWarCanvas.chatWindow.width - 12);
        TimestampLabel[] entries = MessageBubble.createLines(wrapped, (byte) 0);
        
        if (entries != null) {
            for (int i = 0; i < entries.length; i++) {
                // First line of the message
                if (i == 0) {
                    if (style != 2) {
                        entries[0].description = label;
                        if (style == 1) {
                            entries[0].rank = 1;
                        } else if (style == 0) {
                            entries[0].rank = 2;
                        }
                    }
                    
                    // One more than the wrapped line count, for the trailing timestamp line. This
                    // places the next header exactly flagC rows after this one.
                    entries[0].flagC = (byte) (entries.length + 1);
                    entries[0].flagA = style;
                    entries[0].flagB = tag;
                    entries[0].subtitle = sender;
                    entries[0].shortId = code;
                    
                    // Only an exact match between the first line and the hero's name is swapped
                    // for the self label.
                    if (entries[0].name.compareTo(GameState.hero.name) == 0) {
                        entries[0].name = Strings.selfLabel;
                        entries[0].kind = 4;
                    }
                }
                
                // Every line carries the message id, which is how removeMessages finds them.
                entries[i].messageId = id;
                lines.add(entries[i]);
            }
            
            // The trailing line has empty text and shares the message id, so it is removed
            // together with the message.
            TimestampLabel last = new TimestampLabel("", (byte) 0);
            last.timestamp = time;
            last.updateAgeText();
            last.messageId = id;
            
            lines.add(last);
        }
        
        updateContentHeight();
        
        if (contentHeight > 0) {
            updateScroll(wrapped.length, (byte) 1);
        }
    }



    public final void removeMessages(short id) {
        boolean found = false;
        // Scanning stops at the first non-matching line after a match, so only the first
        // contiguous run with this id is removed.
        for (int i = 0; i < lines.size(); i++) {
            TimestampLabel entry;
            if ((entry = (TimestampLabel) lines.get(i)).messageId == id) {
                lines.removeAt(i);
                // Removal shifts the next element into slot i, so i is stepped back to check it.
                i--;
                found = true;
            } else if (found) {
                break;
            }
        }
 
        int height = anchorY;
        if (inputField != null) {
            height -= inputField.height;
        }
        
        // Content height is the rows' total height minus the visible area. For example, 25 rows at
        // 20 with anchorY 200 and a 40-pixel field give 500 - 160 = 340.
        contentHeight = lines.size() * PirateWarCanvas.lineHeight - height;
        if (contentHeight > 0 && contentHeight != Cursor.maxOffset) {
            Cursor.maxOffset = contentHeight;
        }
    }


    private void trimEntries() {
        int count = 0;
        
        // Walk from the newest entry back, dropping everything past 30 messages
        for (int i = lines.size() - 1; i >= 0; i--) {
            TimestampLabel entry;
            // Walking from the end means a removal never shifts an index not yet visited. The
            // header that raises count from 30 to 31 is kept, and every line before it is removed
            // along with any null entries.
            if ((entry = (TimestampLabel) lines.get(i)) == null || count > 30) {
                lines.removeAt(i);
            } else if (entry.flagC > 0) {
                count++;
            }
        }
        
        // Scroll bounds and the selection's scroll target are recomputed only when more than 30
        // headers were met.
        if (count > 30) {
            updateContentHeight();
                if (contentHeight > 0) {
                    updateScroll(0, (byte) 0);
            }
            scrollToSelection();
        }
    }

    
}
