/*
 * One chat channel holding its wrapped lines as styled TimestampLabel entries in messages.
 * appendText stores incoming text, and sendMessage stores the player's typed text and sends it
 * through ServerPacketSender. Both then call updateHeight, and when this channel is shown they ask
 * GameCanvas.messagePanel to update its scroll bounds. Incoming text on a channel not being viewed
 * sets pending with a random delay. updateBar keeps the CameraTracker scroll position in step with
 * the line count, and drawBubble paints one rounded, colour-coded box with an optional tail. All
 * layout comes from the shared GameCanvas.messagePanel.
 */
package app.game;

import com.dorverio.onepiece3.Canvas2;
import app.game.com.dorverio.onepiece.InputField;
import com.dorverio.onepiece3.ObjectList;
import app.game.com.dorverio.onepiece.text.TextWrapper;

public class MessageBubble extends ItemBar {
    public int x, y, width, height, contentHeight;
    public byte kind;
    public InputField label;
    public String text, shortText, previewText;
    /**
     * 1 when the channel's lines alternate between styles 0 and 5; alternateIndex counts calls to
     * getStyle so the colours take turns.
     */
    private byte alternating;
    private int alternateIndex;
    public ObjectList messages;
    public int padding, lastIndex, tailWidth, offsetY;
    public CameraTracker progressBar;
    public ProgressBar background;

    // Pending notification
    public boolean pending;
    /**
     * Set to 1..10 by appendText together with pending; -1 until then.
     */
    public byte delay;

    /**
     * The constructor reads GameCanvas.messagePanel, so that panel must exist before any channel
     * is built.
     */
    public MessageBubble(String text, byte kind) {
        this.messages = new ObjectList();
        this.delay = -1;
        this.pending = false;
        this.tailWidth = 5;
        this.contentHeight = 0;
        this.alternateIndex = 0;
        this.alternating = 0;
        this.background = new ProgressBar();

        this.text = text;
        this.kind = kind;
        this.shortText = text;
        // shortText keeps at most the first 5 characters.
        if (text.length() >= 5) {
            this.shortText = text.substring(0, 5);
        }
        this.previewText = text;
        // Ten or more characters become the first 9 plus "...", so "abcdefghij" becomes
        // "abcdefghi...".
        if (text.length() >= 10) {
            this.previewText = new StringBuffer(String.valueOf(text.substring(0, 9))).append("...").toString();
        }

        if (this.kind == 0) {
            // Only this kind gets a text input line
            this.label = new InputField(GameCanvas.messagePanel.contentX,
                    GameCanvas.messagePanel.contentY + GameCanvas.messagePanel.contentHeight
                            - InputField.defaultHeight() - GameCanvas.messagePanel.padding / 2,
                    GameCanvas.messagePanel.contentWidth);
        } else if (this.kind == 2) {
            this.text = Strings.specialChannelTitle;
        }

        // Uses the constructor argument rather than this.text. A kind 2 channel whose field was
        // replaced by the special title is still matched by the name it was created with.
        if (text.compareTo(Strings.alternatingChannel) != 0 &&
                text.compareTo(Strings.silentAlternatingChannel) != 0 &&
                text.compareTo(Strings.secondAlternatingChannel) != 0) {
            this.alternating = 0;
        } else {
            this.alternating = 1;
        }

        // Places the background just right of the panel content, past twice the panel padding, and
        // spans the content height.
        this.background.setBounds(
                GameCanvas.messagePanel.contentX + GameCanvas.messagePanel.contentWidth
                        + (GameCanvas.messagePanel.padding << 1),
                GameCanvas.messagePanel.contentY,
                GameCanvas.messagePanel.contentHeight, -7967666);
    }

    public void setBounds(int x, int y, int width, int height, int padding, int paddingY) {
    }

    public void tick() {
    }

    public void handleEvent(short evt, String target, String message, String context, byte kind, byte option, short value, long extra) {
    }

    public void reset() {
    }

    public void useQuickSlot() {
        super.useQuickSlot();
    }

    public void handleSlotTouch() {
    }

    /**
     * Empty text adds nothing and leaves pending unchanged. getStyle runs once per call, so every
     * wrapped line of one message shares a style, and an alternating channel advances one step per
     * message.
     */
    public final void appendText(String requestedText, String tag) {
        if (requestedText.length() > 0) {
            String[] lines = TextWrapper.wrap(requestedText, GameCanvas.messagePanel.contentWidth);
            TimestampLabel[] timestampedLines = createLines(lines, getStyle(tag));
            if (timestampedLines != null) {
                for (int i = 0; i < timestampedLines.length; i++) {
                    this.messages.add(timestampedLines[i]);
                }
            }
            updateHeight();
            // Scroll bounds are adjusted only while the message panel is on screen with this
            // channel selected.
            if (this.contentHeight > 0 && GameCanvas.currentScreen == GameCanvas.messagePanel) {
                if (GameCanvas.messagePanel.selected != null && GameCanvas.messagePanel.selected == this) {
                    GameCanvas.messagePanel.updateScrollBounds(lines.length, (byte) 1);
                }
            }
            // Pending is set when another channel is selected or the panel is not showing. It is
            // not set when the panel is showing with nothing selected, or for the silent
            // alternating channel.
            if (((GameCanvas.messagePanel.selected != null && GameCanvas.messagePanel.selected != this)
                    || GameCanvas.currentScreen != GameCanvas.messagePanel)
                    && this.text.compareTo(Strings.silentAlternatingChannel) != 0) {
                this.pending = true;
                this.delay = (byte) GameMath.randomInRange(1, 11);
            }
        }
    }

    /**
     * Without a label the text stays empty, so nothing is added or sent.
     */
    public final void sendMessage(String style) {
        String current = "";
        if (this.label != null) {
            current = this.label.getText();
        }
        if (current.length() > 0) {
            // The local copy is prefixed with the player's name. The server receives only the
            // channel text and the raw input.
            String fullLine = new StringBuffer(String.valueOf(BattleScene.player.name)).append(": ").append(current).toString();
            String[] lines = TextWrapper.wrap(fullLine, GameCanvas.messagePanel.contentWidth);
            TimestampLabel[] timestampedLines = createLines(lines, getStyle(style));
            if (timestampedLines != null) {
                for (int i = 0; i < timestampedLines.length; i++) {
                    this.messages.add(timestampedLines[i]);
                }
            }
            updateHeight();
            if (GameCanvas.currentScreen == GameCanvas.messagePanel
                    && GameCanvas.messagePanel.selected != null
                    && GameCanvas.messagePanel.selected == this) {
                GameCanvas.messagePanel.updateScrollBounds(lines.length, (byte) 1);
            }
            ServerPacketSender.getInstance().sendStringPair(this.text, current);
        }
        if (this.label != null) {
            this.label.setText("");
        }
    }

    /**
     * contentHeight is how far the lines overflow the visible area. With 20 lines of height 12
     * (240), a panel content height of 200 and a kind 0 input line of 16 (reserving 18), the
     * visible area is 182, giving 58. Shorter content clamps to 0.
     */
    public final void updateHeight() {
        this.contentHeight = this.messages.size() * GameCanvas.lineHeight
                - (GameCanvas.messagePanel.contentHeight - (this.kind == 0 ? InputField.defaultHeight() + 2 : 0));
        if (this.contentHeight < 0) {
            this.contentHeight = 0;
        }
    }

    public void updateAndDraw(Canvas2 graphics) {
        super.updateAndDraw(graphics);
    }

    /**
     * Only modes 0 and 1 do anything. The bar height excludes the input line, so only the message
     * area scrolls.
     */
    public final void updateBar(int addedLines, byte mode) {
        int barHeight = this.height;
        if (this.label != null) {
            barHeight -= this.label.height;
        }
        if (mode == 1) {
            // 0: jump to the newest line, 1: keep the position, 2: shift by the added lines
            int savedScrollPos = this.progressBar != null ? this.progressBar.scrollPos : 0;
            int scrollState;
            if (savedScrollPos != 0 && savedScrollPos != this.progressBar.maxPos) {
                if (savedScrollPos < this.progressBar.maxPos - this.height) {
                    scrollState = 1;
                } else {
                    scrollState = 2;
                }
            } else {
                scrollState = 0;
            }
            if (this.progressBar == null) {
                this.progressBar = new CameraTracker(this.x, this.y, this.width, barHeight,
                        0, 0, this.messages.size() * GameCanvas.lineHeight - barHeight, true);
            } else {
                // Content shorter than the bar clamps maxPos to 0, so the bar never scrolls past
                // the top.
                this.progressBar.maxPos = this.messages.size() * GameCanvas.lineHeight - barHeight;
                if (this.progressBar.maxPos < 0) {
                    this.progressBar.maxPos = 0;
                }
            }
            if (scrollState == 0) {
                this.progressBar.setScrollPos(this.progressBar.maxPos);
            } else if (scrollState == 1) {
                this.progressBar.setScrollPos(savedScrollPos);
                this.progressBar.currentPos = savedScrollPos;
            } else {
                this.progressBar.setScrollPos(savedScrollPos + addedLines * GameCanvas.lineHeight);
            }
        } else if (mode == 0) {
            // Mode 0 always builds a fresh tracker, jumps straight to the bottom with no
            // animation, and records the newest line index.
            this.progressBar = new CameraTracker(this.x, this.y, this.width, barHeight,
                    0, 0, this.messages.size() * GameCanvas.lineHeight - barHeight, true);
            this.progressBar.setScrollPos(this.progressBar.maxPos);
            this.progressBar.currentPos = this.progressBar.maxPos;
            this.lastIndex = this.messages.size() - 1;
        }
    }

    /**
     * Only kind 3 sends and clears the typed text; other kinds leave it in the field.
     */
    public final void commitText() {
        if (this.label != null && this.label.getText().length() > 0) {
            if (this.kind == 3) {
                ServerPacketSender.getInstance().sendByteStringIntByte((byte) 0, this.label.getText(), 0, (byte) 0);
                this.label.setText("");
            }
        }
    }

    /**
     * On alternating channels the style flips between 0 and 5 on each call. Otherwise, lines from
     * the player's own name get 5 and all others get 0.
     */
    private byte getStyle(String speaker) {
        byte style = 0;
        if (this.alternating == 1) {
            style = (byte) ((this.alternateIndex % 2 == 0) ? 0 : 5);
            this.alternateIndex++;
        } else if (speaker.compareTo(BattleScene.player.name) == 0) {
            style = 5;
        }
        return style;
    }

    /**
     * Returns null rather than an empty array for null or empty input; both callers skip adding in
     * that case.
     */
    public static TimestampLabel[] createLines(String[] text, byte style) {
        if (text != null && text.length != 0) {
            TimestampLabel[] labels = new TimestampLabel[text.length];
            for (int i = 0; i < text.length; i++) {
                labels[i] = new TimestampLabel(text[i], style);
            }
            return labels;
        }
        return null;
    }

    /**
     * bubbleWidth is used as the box height. bubbleX insets both sides, so the box spans x - 2 +
     * bubbleX with width width + 4 - 2*bubbleX.
     */
    public final void drawBubble(Canvas2 graphics, byte style, byte tailDirection, int bubbleX, int bubbleWidth, int bubbleY, boolean highlighted) {
        if (!GameCanvas.hasTouchSupport()) {
            highlighted = false;
        }
        // Out-of-range styles fall back to 4 for both the fill and the border.
        if (style < 0 || style > 9) {
            style = 4;
        }
        switch (style) {
            case 0: graphics.setColor(-10250290); break;
            case 1: graphics.setColor(-8147265); break;
            case 2: graphics.setColor(-1942704); break;
            case 3: graphics.setColor(-1930179); break;
            case 4: graphics.setColor(-4683678); break;
            case 5: graphics.setColor(-8009115); break;
            case 6: graphics.setColor(-336031); break;
            case 7: graphics.setColor(-2764079); break;
            case 8: graphics.setColor(-3704225); break;
            case 9: graphics.setColor(-986896); break;
            default: graphics.setColor(-4683678); break;
        }
        graphics.fillRect(this.x - 2 + bubbleX, bubbleY - 1, this.width + 4 - (bubbleX << 1), bubbleWidth);
        // With touch support, a highlighted bubble draws its border and corners with style 10 for
        // 6 of every 12 frames, making it blink.
        if (highlighted && GameCanvas.frameCounter % 12 < 6) {
            style = 10;
        }
        switch (style) {
            case 0: graphics.setColor(-14131303); break;
            case 1: graphics.setColor(-12750201); break;
            case 2: graphics.setColor(-6345178); break;
            case 3: graphics.setColor(-6203113); break;
            case 4: graphics.setColor(-7708871); break;
            case 5: graphics.setColor(-10970049); break;
            case 6: graphics.setColor(-2183124); break;
            case 7: graphics.setColor(-8027262); break;
            case 8: graphics.setColor(-6598604); break;
            case 9: graphics.setColor(-5131855); break;
            case 10: graphics.setColor(-16777216); break;
            default: graphics.setColor(-7708871); break;
        }
        // bubbleCorners holds four frames per style, indexed style*4 plus 0 to 3, for the
        // top-left, top-right, bottom-left and bottom-right corners.
        ItemBar.bubbleCorners.drawFrame(style << 2, this.x - 2 + bubbleX, bubbleY - 1, 0, 0, graphics);
        ItemBar.bubbleCorners.drawFrame((style << 2) + 1, this.x - 2 + bubbleX - this.tailWidth + this.width + 4 - (bubbleX << 1) + 1, bubbleY - 1, 0, 0, graphics);
        ItemBar.bubbleCorners.drawFrame((style << 2) + 2, this.x - 2 + bubbleX, bubbleY - 1 + bubbleWidth - 4, 0, 0, graphics);
        ItemBar.bubbleCorners.drawFrame((style << 2) + 3, this.x - 2 + bubbleX - this.tailWidth + this.width + 4 - (bubbleX << 1) + 1, bubbleY - 1 + bubbleWidth - 4, 0, 0, graphics);
        // The edge lines start 4 pixels in and are 8 shorter, leaving room for the corner frames.
        graphics.fillRect(this.x - 2 + bubbleX, bubbleY - 1 + 4, 1, bubbleWidth - 8);
        graphics.fillRect(this.x - 2 + bubbleX - 1 + this.width + 4 - (bubbleX << 1), bubbleY - 1 + 4, 1, bubbleWidth - 8);
        graphics.fillRect(this.x - 2 + bubbleX + 4, bubbleY - 1, this.width + 4 - (bubbleX << 1) - 8, 1);
        graphics.fillRect(this.x - 2 + bubbleX + 4, bubbleY + bubbleWidth - 2, this.width + 4 - (bubbleX << 1) - 8, 1);
        // Tail 1 draws the arrow region at row 7 off the left edge, and tail 2 draws row 0 off the
        // right edge. Any other value draws no tail.
        if (tailDirection == 1) {
            graphics.drawRegion(ItemBar.bubbleArrows, 0, 7, 7, 7, 0, this.x - 2 + bubbleX - 4 - 2, bubbleY - 1 + 12, 0);
        } else if (tailDirection == 2) {
            graphics.drawRegion(ItemBar.bubbleArrows, 0, 0, 7, 7, 0, this.x - 2 + bubbleX + this.width + 4 - (bubbleX << 1) - 1, bubbleY - 1 + 12, 0);
        }
    }
}
