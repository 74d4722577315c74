/*
 * Keeps a scrolling chat list on top of SpeechBubble. onPacket wraps each incoming sender-and-text
 * message into lines, tags the first line with a frame height and style, and appends a line that
 * carries the arrival time. update draws only a window of lines around the scroll position. onTick
 * settles the scroll bar and rebuilds the time texts every 500 frames. handleLeftInput moves the
 * selected line and scrolls to it. All of these share the inherited lines list, scrollBar and
 * selectedLine.
 */
package game;

import com.dorverio.onepiece2.Canvas2;
import com.dorverio.onepiece2.Fonts;

public final class MessageList extends SpeechBubble {

    /**
     * The first and last line indices drawn by the latest update; they are recomputed every frame
     * from the scroll position.
     */
    private int scrollOffset;
    private int lastVisible;

    public MessageList(String text, byte kind) {
        super(text, (byte) 5);
    }

    /**
     * Stores the box geometry from the parameters in the order given, then resets scrolling
     * through updateScroll(0, 0).
     */
    public final void layout(int newPosX, int newPosY, int newHeight, int newBaseY, int newShadowOffset, int newHoverIndex) {
        x = newPosX;
        y = newPosY;
        width = newHeight;
        height = newBaseY;
        cornerSize = newShadowOffset;
        offsetY = newHoverIndex;
        updateScroll(0, (byte) 0);
    }

    /**
     * Scrolls back to the top, selects the first line and rewrites the text of every time line.
     */
    public final void refresh() {
        scrollBar.current = 0;
        scrollBar.position = 0;
        selectedLine = 0;
        tickItems();
    }

    public final void update(Canvas2 canvas) {
        if (anchor != null) {
            anchor.paint(canvas);
        }
        // The clip extends cornerSize past each side and starts 2 px above y. Its height loses the
        // anchor's height when an anchor is drawn; without an anchor it gains cornerSize instead.
        canvas.setClip(x - cornerSize, y - 2, width + (cornerSize << 1), (height - (anchor != null ? anchor.height : -cornerSize)) + 2);
        canvas.translate(0, -scrollBar.current);
        // only draw the lines around the visible part of the list
        scrollOffset = scrollBar.current / GameState.fontHeight - 8;
        if (scrollOffset < 0) {
            scrollOffset = 0;
        }
        // The window ends offsetY + 10 lines after its start, for example 2 + 5 + 10 = 17. Indices
        // past the end of the list are skipped below.
        lastVisible = (scrollOffset + offsetY) - -10;
        for (int idx = scrollOffset; idx <= lastVisible; idx++) {
            if (idx >= lines.size() || (idx < 0)) {
                continue;
            }
            ElapsedTime entry;
            // A positive flags4 marks a message's first line. A frame flags4 lines tall, minus 3
            // px, is drawn behind the whole message in style flags2, and the name is drawn
            // outlined.
            if ((entry = (ElapsedTime) lines.get(idx)).flags4 > 0) {
                drawFrame(canvas, entry.flags2, (byte) -1, 0, entry.flags4 * GameState.fontHeight - 3, y + idx * GameState.fontHeight, false);
                PanelSkin.drawOutlinedText(canvas, entry.name, x + cornerSize + 2, y + idx * GameState.fontHeight + 1, 0, entry.kind, (byte) 7);
            } else if (entry.lastSeen > -1L) {
                Fonts.small.drawString(canvas, entry.timeText, (x - cornerSize) + width, y + idx * GameState.fontHeight - 2, 1);
            } else {
                Fonts.normal.drawString(canvas, entry.name, x + cornerSize + 2, y + idx * GameState.fontHeight, 0);
            }
            // A non-empty title is drawn at the right edge, on top of whatever the line already
            // shows.
            if (entry.title.length() > 0) {
                Fonts.title.drawString(canvas, entry.title, (x + width) - cornerSize, y + idx * GameState.fontHeight + 1, 1);
            }
        }

    }

    /**
     * Lets the scroll bar settle and ticks the anchor every frame. Time texts are rebuilt only
     * when frameCounter is a multiple of 500.
     */
    public final void onTick() {
        scrollBar.settle();
        if (anchor != null) {
            anchor.tick();
        }
        if (GameState.frameCounter % 500 == 0) {
            tickItems();
        }
    }

    private void tickItems() {
        for (int i = 0; i < lines.size(); i++) {
            ElapsedTime entry;
            // Only a lastSeen above zero is refreshed, so a time line stamped 0 keeps the text it
            // was given when it was added.
            if ((entry = (ElapsedTime) lines.get(i)).lastSeen > 0L) {
                entry.updateTimeText();
            }
        }

    }

    public final void updateButtons() {
        scrollBar.updateX();
        if (anchor != null) {
            anchor.handlePointer();
        }
    }

    public final void onPacket(short id, String text, String sender, String extra, byte style, byte flag, short extraId, long timestamp) {
        // Messages with empty text are ignored. Otherwise the sender and text are joined with a
        // newline and wrapped to the chat list width less 12 px.
        if (text.length() > 0) {
            String message = (new StringBuffer(String.valueOf(sender))).append("\n").append(text).toString();
            String[] wrapped;
            ElapsedTime[] entries;
            if ((entries = toLines(wrapped = Fonts.normal.wrap(message, GameState.chatMenu.listWidth - 12), (byte) 0)) != null) {
                for (int idx = 0; idx < entries.length; idx++) {
                    if (idx == 0) {
                        // flags4 counts the wrapped lines plus the time line, so a 3-line message
                        // gets a frame 4 lines tall.
                        entries[0].flags4 = (byte) (entries.length + 1);
                        entries[0].flags2 = style;
                    }
                    lines.add(entries[idx]);
                }

                // trailing line that shows when the message arrived
                ElapsedTime entry;
                (entry = new ElapsedTime("", (byte) 0)).lastSeen = timestamp;
                entry.updateTimeText();
                lines.add(entry);
            }
            // Overflow is recomputed even when toLines returned null and nothing was added. When
            // the list overflows, it scrolls by the number of wrapped lines.
            updateOverflow();
            if (overflow > 0) {
                updateScroll(wrapped.length, (byte) 1);
            }
        }
    }

    public final void handleLeftInput() {
        // Held key 2 moves the selection up and key 8 moves it down, each kept within
        // 0..lines.size()-1. The key is cleared, so one press moves one line.
        int before = selectedLine;
        if (GameState.keyHeld[2]) {
            GameState.clearHeldKey(2);
            if (selectedLine > 0) {
                selectedLine--;
            }
        } else if (GameState.keyHeld[8]) {
            GameState.clearHeldKey(8);
            if (selectedLine < lines.size() - 1) {
                selectedLine++;
            }
        }
        if (before != selectedLine) {
            SpeechBubble self = this;
            int pos;
            // The scroll target is the selected line's pixel top. Past scrollBar.max, the
            // selection is reset to max / fontHeight + 1, while the scroll target stays pos.
            if ((pos = selectedLine * GameState.fontHeight) > self.scrollBar.max) {
                self.selectedLine = self.scrollBar.max / GameState.fontHeight + 1;
            }
            self.scrollBar.setPosition(pos);
        }
        super.handleLeftInput();
    }
}
