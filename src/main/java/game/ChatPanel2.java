/*
 * Keeps a scrolling chat log in the inherited `lines` list and draws it above a text input field
 * that `layout` creates. Each message is stored as a header entry, its wrapped continuation lines
 * and a trailing timestamp line, all tagged with the same source id. `addMessage` appends blocks,
 * `trimEntries` caps how many are kept, and `removeMessages` deletes one block by source id. Key
 * and pointer input move the selection between header entries and can pick a `Notice` that the
 * action cases of `onScroll` send through `PacketSender`. `layout` must run before input handling,
 * because it builds the text field and the four widgets that the other methods use.
 */
package game;

import com.dorverio.onepiece2.ActorList;
import com.dorverio.onepiece2.TextField;
import com.dorverio.onepiece2.Fonts;
import com.dorverio.onepiece2.Canvas2;

public final class ChatPanel2 extends SpeechBubble {

    /**
     * The four widgets are created in `layout` with indices 0 to 3, matching the four cases in
     * `onScroll`.
     */
    private Widget firstButton;
    private Widget secondButton;
    private Widget thirdButton;
    private Widget closeButton;

    /**
     * Filled from a header whose `flags3` is 1, copying that header's `id1`, `description` and
     * `id2`. It is only replaced by another such header and is never cleared here.
     */
    private Notice selectedItem;
    /**
     * Set only by `handleLeftInput`; `scrollToSelection` adds its `flags4` to the scroll target.
     */
    private ElapsedTime hoveredEntry;
    /**
     * Recomputed on every `update` from the scroll position; they bound the rows drawn.
     */
    private int firstVisibleRow;
    private int lastVisibleRow;

    /**
     * The `kind` argument is ignored; the superclass always receives 3.
     */
    public ChatPanel2(String title, byte kind) {
        super(title, (byte) 3);
    }

    /**
     * The `baseY` argument becomes the height and `newHoverIndex` becomes `offsetY`, the number of
     * rows drawn after the first visible one. The text field sits along the bottom edge, starting
     * 60 pixels in from the left, which leaves room for the icon strip painted in `update`.
     */
    public final void layout(int newPosX, int newPosY, int width, int baseY, int newShadowOffset, int newHoverIndex) {
        x = newPosX;
        y = newPosY;
        this.width = width;
        this.height = baseY;
        cornerSize = newShadowOffset;
        offsetY = newHoverIndex;
        anchor = new TextField(newPosX + 60, newPosY + baseY - TextField.preferredHeight(), width - 60);
        anchor.setTitle(Strings.chatHint);
        anchor.setFocused(true);
        updateScroll(0, (byte) 0);
        firstButton = new Widget(Strings.actionsLabel, 0, this);
        secondButton = new Widget(Strings.firstActionLabel, 1, this);
        thirdButton = new Widget(Strings.secondActionLabel, 2, this);
        closeButton = new Widget(Strings.back, 3, this);
        // On devices without touch, the back widget is bound to the right soft button.
        if (!GameState.hasTouch) {
            rightBtn = closeButton;
        }
    }

    /**
     * Dispatches on the widget index; the second argument is not read.
     */
    public final void onScroll(int buttonIndex, int unused) {

        switch (buttonIndex) {

            // Opens a popup offering the second and third widgets, titled with the selected item's
            // name. Without a selection it does nothing.
            case 0:
                if (selectedItem != null) {
                    ActorList list;
                    (list = new ActorList()).add(secondButton);
                    list.add(thirdButton);
                    GameState.showPopup(new StringBuffer(String.valueOf(selectedItem.name)).append(Strings.actionsTitleSuffix).toString(), list, true);
                    return;
                }
                break;

            case 1:
                // Popups are closed even when there is no selection. Cases 1 and 2 differ only in
                // the type byte they send, 7 or 16.
                GameState.closeAllPopups();
                if (selectedItem != null) {
                    PacketSender.getInstance().sendTypedValue((byte) 7, selectedItem.name, (short) selectedItem.groupId, (byte) 0);
                    return;
                }
                break;

            case 2:
                GameState.closeAllPopups();
                if (selectedItem != null) {
                    PacketSender.getInstance().sendTypedValue((byte) 16, selectedItem.name, (short) selectedItem.groupId, (byte) 0);
                    return;
                }
                break;

            case 3:
                // Submits the typed text whether or not anything is selected.
                submitCommand();
                break;

            default:
                break;
        }
    }

    public final void refresh() {
        // Trimming comes before selecting so the selection and scroll target are worked out on the
        // trimmed list.
        trimEntries();
        // On an empty list this sets `selectedLine` to -1, and the loop below does not run.
        this.selectedLine = lines.size() - 1;

        ElapsedTime entry;
        // Walks back to the newest header. For example, if the last message fills rows 8 to 10
        // with its header at 8, the scan starts at the timestamp on row 10 and stops at 8.
        for (int index = this.selectedLine; index >= 0; index--) {
            if ((entry = (ElapsedTime) lines.get(index)).flags4 > 0) {
                this.selectedLine = index;
                break;
            }
        }
        scrollToSelection();
        updateEntries();
    }

    public final void update(Canvas2 graphics) {
        if (anchor != null) {
            anchor.paint(graphics);
        }
        // Draws the frame of the strip left of the input field. Inside it goes the chat icon plus
        // either the empty label, when `fifthSlots.seconds` is zero or less, or `fifthSlots`
        // itself. Positions differ for touch and key layouts.
        PanelSkin.drawLevelFrame(graphics, x, y + height - TextField.preferredHeight(), 60 - cornerSize, TextField.preferredHeight() + 1, (byte) 0, 1);
        if (GameState.hasTouch) {
            graphics.drawImage(PanelSkin.chatIcon, x + 30 - cornerSize / 2, y + height - TextField.preferredHeight() + 2 + 7, 3);
            if (MenuPanel.fifthSlots.seconds <= 0) {
                Fonts.normal.drawString(graphics, Strings.emptyLabel, x + 30 - cornerSize / 2, y + height - TextField.preferredHeight() + 17, 2);
            } else {
                MenuPanel.fifthSlots.draw(graphics, Fonts.normal, x + 18 - cornerSize / 2, y + height - TextField.preferredHeight() + 17, 0);
            }
        } else {
            if (MenuPanel.fifthSlots.seconds <= 0) {
                graphics.drawImage(PanelSkin.chatIcon, x + 10 - cornerSize / 2, y + height - TextField.preferredHeight() + 2 + 10, 3);
                Fonts.normal.drawString(graphics, Strings.emptyLabel, x + 37 - cornerSize / 2, y + height - TextField.preferredHeight() + 17 - 12, 2);
            } else {
                graphics.drawImage(PanelSkin.chatIcon, x + 16 - cornerSize / 2, y + height - TextField.preferredHeight() + 2 + 10, 3);
                MenuPanel.fifthSlots.draw(graphics, Fonts.normal, x + 39 - cornerSize / 2, y + height - TextField.preferredHeight() + 17 - 11, 0);
            }
        }
        // The clip stops the list above the text field, giving a height of height minus field
        // height plus 2. Without a field it gives height plus `cornerSize` plus 2. The translate
        // then lets rows be drawn at content positions.
        graphics.setClip(x - cornerSize, y - 2, width + (cornerSize << 1), height - (anchor != null ? anchor.height : - cornerSize) + 2);
        graphics.translate(0, - scrollBar.current);

        // Starts four rows above the top edge so that headers just above the view still draw their
        // frames, which reach down into it. Example: scroll 120, font height 12, `offsetY` 12
        // gives rows 6 to 18.
        this.firstVisibleRow = scrollBar.current / GameState.fontHeight - 4;
        if (this.firstVisibleRow < 0) {
            this.firstVisibleRow = 0;
        }
        this.lastVisibleRow = this.firstVisibleRow + offsetY;

        for (int row = this.firstVisibleRow; row <= lastVisibleRow; row++) {
            // `lastVisibleRow` can run past the end of the list, so each row is bounds-checked.
            if (row < lines.size() && row >= 0) {
                ElapsedTime entry;
                if ((entry = (ElapsedTime) lines.get(row)).flags4 > 0) {
                    // The frame spans the whole block, `flags4` rows less 2 pixels, and is
                    // highlighted when this header is selected.
                    drawFrame(graphics, entry.flags2, entry.flags1, cornerSize, GameState.fontHeight * entry.flags4 - 2, y + row * GameState.fontHeight, row == selectedLine);

                    // Mode 2 messages draw their first line as plain scheme text; other modes draw
                    // it outlined.
                    if (entry.flags2 == 2) {
                        PanelSkin.getTextScheme(entry.kind).drawString(graphics, entry.name, x + cornerSize + 2, y + row * GameState.fontHeight, 0);
                    } else {
                        PanelSkin.drawOutlinedText(graphics, entry.name, x + cornerSize + 2, y + row * GameState.fontHeight + 1, 0, entry.kind, (byte) 7);
                    }

                    if (entry.flags3 >= 0 && ItemDef.isTypeValid()) {
                        // The action marker sits on the block's last row, `flags4` minus 1 rows
                        // below the header.
                        PanelSkin.drawLevelFrame(graphics, x + cornerSize + 2, y + row * GameState.fontHeight + (entry.flags4 - 1) * GameState.fontHeight - 2, 30, GameState.fontHeight - 5, (byte) 3, 1);
                        Fonts.normal.drawString(graphics, Strings.actionsLabel, x + cornerSize + 2 + 15, y + row * GameState.fontHeight + (entry.flags4 - 1) * GameState.fontHeight - 2, 2);
                    }
                } else if (entry.lastSeen > -1L) {
                    Fonts.small.drawString(graphics, entry.timeText, x - cornerSize + width, y + row * GameState.fontHeight - 2, 1);
                } else {
                    PanelSkin.getTextScheme(entry.kind).drawString(graphics, entry.name, x + cornerSize + 2, y + row * GameState.fontHeight, 0);
                }

                // `addMessage` sets a title only on the header of a message whose mode is not 2.
                if (entry.title.length() > 0) {
                    Fonts.normal.drawString(graphics, entry.title, x + width - cornerSize, y + row * GameState.fontHeight + 1, 1);
                }
            }
        }
        super.update(graphics);
    }

    public final void onTick() {
        scrollBar.settle();
        if (anchor != null) {
            anchor.tick();
        }
        // Every 500th frame the relative times are refreshed. Trimming happens only when the view
        // sits at the scroll maximum, so older lines stay while the user is scrolled back.
        if (GameState.frameCounter % 500 == 0) {
            updateEntries();

            if (scrollBar.current == scrollBar.max) {
                trimEntries();
            }
        }
    }

    private void updateEntries() {
        for (int index = 0; index < lines.size(); index++) {
            ElapsedTime entry;
            // Only lines with a positive `lastSeen` are refreshed; these are the timestamp lines
            // made by `addMessage`.
            if ((entry = (ElapsedTime) lines.get(index)).lastSeen > 0L) {
                entry.updateTimeText();
            }
        }
    }

    /**
     * Held key 2 moves one row earlier and held key 8 one row later. Each key is cleared, so a
     * hold moves only once until it is set again.
     */
    public final void handleLeftInput() {
        int index = this.selectedLine;
        if (GameState.keyHeld[2]) {
            GameState.clearHeldKey(2);
            if (index > 0) {
                index--;
            }
        } else if (GameState.keyHeld[8]) {
            GameState.clearHeldKey(8);
            if (index < lines.size() - 1) {
                index++;
            }
        }
        if (index != this.selectedLine) {
            ElapsedTime entry = null;
            // Scans in the direction of movement for the nearest header. Example: with the header
            // at 5 selected, moving back tries row 4, the previous block's timestamp, and finds
            // that block's header at, say, 2. If no header is found, the selection stays put.
            if (index < this.selectedLine) {
                for (int scanIndex = index; scanIndex >= 0; scanIndex--) {
                    if ((entry = (ElapsedTime) lines.get(scanIndex)).flags4 > 0) {
                        this.selectedLine = scanIndex;
                        break;
                    }
                }

            } else {
                for (int scanIndex = index; scanIndex < lines.size(); scanIndex++) {
                    if ((entry = (ElapsedTime) lines.get(scanIndex)).flags4 > 0) {
                        this.selectedLine = scanIndex;
                        break;
                    }
                }
            }
            // Holds the last entry examined, which is the new header when the scan found one.
            hoveredEntry = entry;

            // The left soft button is cleared and restored only for a selected block whose header
            // has `flags3` equal to 1.
            leftBtn = null;
            if (ItemDef.isTypeValid()) {
                ElapsedTime entry0;

                if ((selectedLine >= 0) && (selectedLine < lines.size())) {
                    // Stops at the first header whose `flags3` is negative or equal to 1. Headers
                    // with any other non-negative `flags3` are passed over.
                    for (int scanIndex = selectedLine; scanIndex >= 0; scanIndex--) {
                        if ((entry0 = (ElapsedTime) lines.get(scanIndex)).flags4 > 0) {
                            if (entry0.flags3 >= 0) {
                                if (entry0.flags3 == 1) {
                                    selectedItem = new Notice(entry0.id1);
                                    selectedItem.name = entry0.description;
                                    selectedItem.groupId = entry0.id2;
                                    leftBtn = firstButton;
                                    break;
                                }
                            } else {
                                break;
                            }
                        }
                    }
                }
            }
            // Scrolling happens only when the selection actually changed.
            scrollToSelection();
        }
        super.handleLeftInput();
    }

    private void scrollToSelection() {
        int index = selectedLine;
        if (hoveredEntry != null) {
            index += hoveredEntry.flags4;
        }
        // Puts the row just past the selected block a quarter of the panel height below the top.
        // Example: `selectedLine` 10, `flags4` 3, font height 12, height 160 gives 13 × 12 − 40 =
        // 116.
        int offset = index * GameState.fontHeight - height / 4;
        scrollBar.setPosition(offset);
    }

    public final void updateButtons() {
        scrollBar.updateX();
        if (anchor != null) {
            anchor.handlePointer();
        }
        int index;
        if (GameState.pointerClicked) {
            if (lines.size() > 0) {
                if (GameState.isPointerInRect(x, y, width, height)) {
                    // The click is consumed only when it lands inside the panel while the list has
                    // lines.
                    GameState.pointerClicked = false;
                    // Converts the click to a content row. Example: pointer y 130, panel y 100,
                    // scroll 48, font height 12 gives (30 + 48) / 12 = 6.
                    if ((index = (GameState.pointerY - y + scrollBar.current) / GameState.fontHeight) >= 0 && index < lines.size()) {
                        selectedLine = index;

                        if ((selectedLine < 0) || (selectedLine >= lines.size())) {
                            return;
                        }
                        ElapsedTime entry;
                        // A click on any line of a block selects that block's header.
                        for (int scanIndex = selectedLine; scanIndex >= 0; scanIndex--) {
                            if ((entry = (ElapsedTime) lines.get(scanIndex)).flags4 > 0) {

                                selectedLine = scanIndex;
                                if (entry.flags3 >= 0) {
                                    if (entry.flags3 == 1 && ItemDef.isTypeValid()) {
                                        // Actions open only when Player.clanRole is 0, 1 or 2; any
                                        // other mode ignores the click.
                                        if ((Player.clanRole == 0) || (Player.clanRole == 1) || (Player.clanRole == 2)) {
                                            selectedItem = new Notice(entry.id1);
                                            selectedItem.name = entry.description;
                                            selectedItem.groupId = entry.id2;
                                            firstButton.onClick();
                                            return;
                                        }
                                        return;
                                    }
                                    return;
                                }
                                return;
                            }
                        }
                        return;
                    }
                }
            }
        }
    }

    public final void addMessage(short sourceId, String text, String speaker, String title, byte mode, byte flags3, short flags2, long lastSeen) {
        // Empty text adds nothing and leaves the scroll state untouched.
        if (text.length() > 0) {
            String combined;
            // Mode 2 keeps the speaker on the same line as the text; other modes start the text on
            // a new line after the speaker.
            if (mode != 2) {
                combined = new StringBuffer(String.valueOf(speaker)).append("\n").append(text).toString();
            } else {
                combined = new StringBuffer(String.valueOf(speaker)).append(" ").append(text).toString();
            }

            String[] wrapped;
            ElapsedTime[] entries;
            if ((entries = toLines(wrapped = Fonts.normal.wrap(combined, GameState.chatMenu.listWidth - 12), (byte) 0)) != null) {
                for (int index = 0; index < entries.length; index++) {
                    if (index == 0) {
                        if (mode != 2) {
                            entries[0].title = title;

                            // `flags1` is passed to `drawFrame`. Mode 1 sets 1 and mode 0 sets 2;
                            // other modes keep whatever `toLines` produced.
                            if (mode == 1) {
                                entries[0].flags1 = 1;
                            } else if (mode == 0) {
                                entries[0].flags1 = 2;
                            }
                        }

                        // Counts the wrapped lines plus the timestamp line appended below. For
                        // example, 2 wrapped lines give 3, the rows the frame in `update` spans.
                        entries[0].flags4 = (byte) (entries.length + 1);
                        entries[0].flags2 = mode;
                        entries[0].flags3 = flags3;

                        // `description` keeps the full speaker name, because `name` may be
                        // replaced just below. `id1` takes the `flags2` argument and later becomes
                        // the `Notice` id.
                        entries[0].description = speaker;
                        entries[0].id1 = flags2;

                        // If the first line matches the hero's display name, it is shown as the
                        // self label in text scheme 4.
                        if (entries[0].name.compareTo(BattleScene.hero.displayName) == 0) {
                            entries[0].name = Strings.selfLabel;
                            entries[0].kind = 4;
                        }
                    }
                    // Every line of the block, including the timestamp added next, carries
                    // `sourceId` so `removeMessages` can find it.
                    entries[index].id2 = sourceId;

                    lines.add(entries[index]);
                }

                // Trailing line that shows the message's timestamp.
                ElapsedTime entry;
                (entry = new ElapsedTime("", (byte) 0)).lastSeen = lastSeen;
                entry.updateTimeText();
                entry.id2 = sourceId;
                lines.add(entry);
            }
            updateOverflow();

            // The scroll is adjusted by the wrapped line count only once content exceeds the
            // visible area.
            if (overflow > 0) {
                updateScroll(wrapped.length, (byte) 1);
            }
        }
    }

    /**
     * Removes only the first contiguous run of lines with this id. Stepping the index back keeps
     * the scan in place after each removal shifts the list.
     */
    public final void removeMessages(short sourceId) {
        ElapsedTime entry;
        int removed = 0;
        for (int index = 0; index < lines.size(); index++) {
            if ((entry = (ElapsedTime) lines.get(index)).id2 == sourceId) {
                lines.removeAt(index);
                index--;
                removed = 1;
            } else if (removed != 0) {
                break;
            }
        }

        int baseY = this.height;
        if (anchor != null) {
            baseY -= anchor.height;
        }
        // Example: 40 lines at font height 12, panel height 200 and field height 20 give 480 − 180
        // = 300. A result of zero or less leaves the scroll maximum unchanged.
        overflow = lines.size() * GameState.fontHeight - baseY;

        if (overflow > 0 && overflow != scrollBar.max) {
            scrollBar.max = overflow;
        }
    }

    // Keeps only the newest messages; older lines are removed.
    private void trimEntries() {
        // Walking from the newest line, headers are counted. Once 31 have been seen, every earlier
        // line is removed, so at most 31 messages remain; null entries are dropped at any
        // position.
        int count = 0;

        for (int index = lines.size() - 1; index >= 0; index--) {
            ElapsedTime entry;
            if ((entry = (ElapsedTime) lines.get(index)) == null || count > 30) {
                lines.removeAt(index);
            } else if (entry.flags4 > 0) {
                count++;
            }
        }
        // This is also true when exactly 31 headers exist and nothing older was removed.
        if (count > 30) {
            updateOverflow();

            if (overflow > 0) {
                updateScroll(0, (byte) 0);
            }
            scrollToSelection();
        }
    }
}
