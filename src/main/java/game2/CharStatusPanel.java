/*
 * Shows one unit's details as a scrolling panel of four stacked sections: name, description and
 * icon, a status block, per-stat bars with raise buttons, and a wrapped text block. onLayout must
 * run first, because it measures the labels, wraps the text, builds the ScrollArea held in tail
 * and creates the three buttons the other methods use. lastLine is shared by painting, key
 * handling and scrolling, and marks the highlighted section from 0 to 3. selectedIndex picks a
 * stat inside section 2. The buttons call back into onMouseDown, which turns each action code into
 * a ServerPacketSender request or a prompt dialog.
 */
package game2;

import game2.com.dorverio.onepiece.FontSet;
import com.dorverio.onepiece4.Graphics2;

public final class CharStatusPanel extends SpeechBubble {
    /**
     * Both fonts are static, so every panel shares the fonts set by the latest onLayout, and
     * clears sets them back to null.
     */
    private static FontSet valueFont;
    private static FontSet labelFont;
    public ItemData unit;
    private PromptDialog messageBox;
    private Button backOption;
    private Button levelUpOption;
    private Button useOption;
    /**
     * Lines of unit.iconPath wrapped to the panel width, or null when there is no unit.
     */
    private String[] wrappedLines;
    /**
     * Pixel width of each status label in labelFont, used to place each value right after its
     * label.
     */
    private int[] labelWidths;
    /**
     * Stat row that the level-up request targets; only the up and down keys move it, and only
     * while section 2 is active.
     */
    private int selectedIndex = 0;
    /**
     * Rows reserved for the wrapped text section, never fewer than 2.
     */
    private int visibleRows = 2;
    // Scroll targets, in rows, for each selectable section
    private int[] rowOffsets = {0, 4, 8, 16, 20, 20};

    static {
        // Passes id 8 to Static.regClass and then runs cinitclone, which sets nothing here.
        Static.regClass(8);
        cinitclone();
    }

    public CharStatusPanel(String text, byte type, ItemData unit) {
        // The bubble type passed up is always 5, whatever type holds; unit may be null, and then
        // only the base bubble is painted.
        super(text, (byte)5);
        this.unit = unit;
    }

    public final void onMouseDown(int action, int arg) {
        // Action codes come from the buttons made in onLayout and from the prompt: 1 is level-up,
        // 2 is back, 3 is use, and 4 is the prompt's confirm button.
        switch(action) {
            case 1:
                // Sends payload type 6 with the selected stat index as its byte argument;
                // handleClick sends the same type for a tapped stat.
                ServerPacketSender.getInstance().sendTypedPayload((byte)6, "", 1, (byte)this.selectedIndex);
                break;
            case 2:
                // The prompt gets its own button with action 4, so the confirm step comes back to
                // this method, and messageBox is kept so case 4 can read its input field.
                this.messageBox = new PromptDialog();
                this.messageBox.showMessage(Texts.promptMessage, new Button(Texts.promptLabel, 4, this), false, Texts.promptTitle);
                GameCanvas.setPopup(this.messageBox);
                break;
            case 3:
                ServerPacketSender.getInstance().sendTypedPayload((byte)13, "", 0, (byte)0);
                break;
            case 4:
                String input = this.messageBox.inputField.getText();
                // An empty input sends nothing, but every popup is still closed.
                if(input.length() > 0) {
                    ServerPacketSender.getInstance().sendTypedPayload((byte)5, input, 0, (byte)0);
                }

                GameCanvas.closeAll();
        }

    }

    public final void onLayout(int x, int y, int width, int height, int tailWidth, int padding) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.anchorY = height;
        this.tailWidth = tailWidth;
        this.padding = padding;
        // Row pitch is one line height plus 4 pixels; all section heights, tap offsets and scroll
        // targets are multiples of it.
        this.anchorX = GameCanvas.lineHeight + 4;
        labelFont = FontSet.label;
        valueFont = FontSet.value;
        // Label widths are measured again on each layout, so the array always matches the current
        // statusLabels.
        this.labelWidths = new int[Texts.statusLabels.length];

        for(int index = 0; index < Texts.statusLabels.length; ++index) {
            this.labelWidths[index] = labelFont.stringWidth(Texts.statusLabels[index]);
        }

        this.wrappedLines = null;
        if(this.unit != null) {
            // Wraps 6 pixels narrower than the panel to leave a margin.
            this.wrapText(this.unit.iconPath, width - 6);
        }

        // Row total is each status label plus 2 plus 1 plus one per stat, and visibleRows is added
        // below; for example 8 labels, 4 stats and 3 wrapped lines give 8+2+1+4+3 = 18 rows.
        int rowCount = Texts.statusLabels.length + 2 + 1 + Texts.statNames.length;
        this.visibleRows = 2;
        if(this.wrappedLines != null) {
            this.visibleRows = this.wrappedLines.length;
        }

        if(this.visibleRows < 2) {
            this.visibleRows = 2;
        }

        rowCount += this.visibleRows;
        // The last argument is the scroll limit: content height plus 5 pixels minus the view
        // height, so 18 rows at 20 pixels in a 200 pixel view allow 18*20+5-200 = 165.
        this.tail = new ScrollArea(x, y, width, height, this.anchorX, 0, rowCount * this.anchorX + 1 + 3 + 1 - height, true);
        // Each layout resets the highlight to section 0.
        this.lastLine = 0;
        // Action codes 1, 2 and 3 must match the cases in onMouseDown.
        this.levelUpOption = new Button(Texts.levelUpLabel, 1, this);
        this.backOption = new Button(Texts.promptLabel, 2, this);
        this.useOption = new Button(Texts.useLabel, 3, this);
    }

    public final void wrapText(String text, int maxWidth) {
        this.wrappedLines = valueFont.wrap(text, maxWidth);
    }

    public final void update(Graphics2 graphics) {
        // The clip is widened by tailWidth on each side and starts 2 pixels above the panel; the
        // translate shifts all content up by the scroll position in tail.target.
        graphics.setClip(this.x - this.tailWidth, this.y - 2, this.width + (this.tailWidth << 1), this.anchorY + 2);
        graphics.translate(0, -this.tail.target);
        if(this.unit == null) {
            super.update(graphics);
            return;
        }
        int rowY = this.y;
        int left = this.x + 2;
        // Section 0 is 4 rows tall, a header and three rows, and is highlighted while lastLine is
        // 0; rowY then advances one pitch per row, plus 2 pixels after each header.
        this.paintBubble(graphics, (byte)3, (byte)-1, 0, this.anchorX << 2, rowY, this.lastLine == 0);
        // Each header strip is drawn as two 51-pixel halves meeting at the centre, the right half
        // with transform 2; the source y of 0, 20 or 40 picks the strip.
        graphics.drawRegion(PanelRenderer.headerImage, 0, 0, 51, 20, 0, this.x + this.width / 2 - 51, rowY + 1, 0);
        graphics.drawRegion(PanelRenderer.headerImage, 0, 0, 51, 20, 2, this.x + this.width / 2 - 0, rowY + 1, 0);
        FontSet.centered.drawString(graphics, Texts.infoTitle, left + this.width / 2, rowY + 3, 2);
        rowY += this.anchorX + 2;

        int row;
        for(row = 0; row < 3; ++row) {
            labelFont.drawString(graphics, Texts.statusLabels[row], left, rowY, 0);
            if(row == 0) {
                valueFont.drawString(graphics, this.unit.name, left + this.labelWidths[row], rowY, 0);
            } else if(row == 1) {
                valueFont.drawString(graphics, this.unit.description, left + this.labelWidths[row], rowY, 0);
            } else if(row == 2) {
                IconData icon;
                // The icon is drawn only when Potion.getIcon returns an entry whose image is
                // loaded, 11 pixels past the label.
                if((icon = Potion.getIcon(this.unit.linkedId)) != null && icon.image != null) {
                    graphics.drawImage(icon.image, left + this.labelWidths[row] + 11, rowY + 4, 3);
                }
            }

            rowY += this.anchorX;
        }

        // Section 1 is 5 rows: a header plus status rows 3 to 6.
        this.paintBubble(graphics, (byte)0, (byte)-1, 0, this.anchorX * 5, rowY, this.lastLine == 1);
        graphics.drawRegion(PanelRenderer.headerImage, 0, 20, 51, 20, 0, this.x + this.width / 2 - 51, rowY + 1, 0);
        graphics.drawRegion(PanelRenderer.headerImage, 0, 20, 51, 20, 2, this.x + this.width / 2 - 0, rowY + 1, 0);
        FontSet.centered.drawString(graphics, Texts.statusTitle, left + this.width / 2, rowY + 3, 2);
        rowY += this.anchorX + 2;
        if(this.unit.flags > 0 && Player.maxRank == 0) {
            // The alert animation advances one frame every 3 ticks of frameCounter and wraps at
            // frameCount.
            PanelRenderer.alertAnim.drawFrame(GameCanvas.frameCounter / 3 % PanelRenderer.alertAnim.frameCount, left + (this.width / 5 << 1) - 8, rowY + 5, 0, 3, graphics);
        }

        for(row = 3; row < 7; ++row) {
            labelFont.drawString(graphics, Texts.statusLabels[row], left, rowY, 0);
            if(row == 3) {
                // The second column starts at two fifths of the width, for example left + 80 on a
                // 200 pixel panel; when flags is 2 and maxRank is 0 it shows flagStateText in
                // place of speed/cost.
                if(this.unit.flags == 2 && Player.maxRank == 0) {
                    valueFont.drawString(graphics, Texts.flagStateText, left + (this.width / 5 << 1), rowY, 0);
                } else {
                    labelFont.drawString(graphics, Texts.speedCostLabel, left + (this.width / 5 << 1), rowY, 0);
                    int speedLabelWidth = labelFont.stringWidth(Texts.speedCostLabel);
                    valueFont.drawString(graphics, this.unit.speed + "/" + this.unit.cost, left + (this.width / 5 << 1) + speedLabelWidth, rowY, 0);
                }

                valueFont.drawString(graphics, this.unit.level + "", left + this.labelWidths[row], rowY, 0);
            } else if(row == 4) {
                valueFont.drawString(graphics, this.unit.attack + "/" + this.unit.defense, left + this.labelWidths[row], rowY, 0);
            } else if(row == 5) {
                labelFont.drawString(graphics, Texts.tierLabel, left + (this.width / 5 << 1), rowY, 0);
                int tierLabelWidth = labelFont.stringWidth(Texts.tierLabel);
                valueFont.drawString(graphics, this.unit.tier + "", left + (this.width / 5 << 1) + tierLabelWidth, rowY, 0);
                valueFont.drawString(graphics, this.unit.rarity + "", left + this.labelWidths[row], rowY, 0);
            } else if(row == 6) {
                valueFont.drawString(graphics, this.unit.minLevel + "", left + this.labelWidths[row], rowY, 0);
                labelFont.drawString(graphics, Texts.cooldownLabel + ": ", left + (this.width / 5 << 1), rowY, 0);
                int cooldownLabelWidth = labelFont.stringWidth(Texts.cooldownLabel + ": ");
                valueFont.drawString(graphics, this.unit.cooldown + "", left + (this.width / 5 << 1) + cooldownLabelWidth, rowY, 0);
            }

            rowY += this.anchorX;
        }

        // Section 2 is one header row plus one row per stat.
        this.paintBubble(graphics, (byte)0, (byte)-1, 0, this.anchorX * (Texts.statNames.length + 1), rowY, this.lastLine == 2);
        graphics.drawRegion(PanelRenderer.headerImage, 0, 20, 51, 20, 0, this.x + this.width / 2 - 51, rowY + 1, 0);
        graphics.drawRegion(PanelRenderer.headerImage, 0, 20, 51, 20, 2, this.x + this.width / 2 - 0, rowY + 1, 0);
        FontSet.centered.drawString(graphics, Texts.statsTitle, left + this.width / 2, rowY + 3, 2);
        // plusFrame 1 picks the second 12-pixel icon, at source y 12, while unspent points remain;
        // the count itself is drawn right-aligned in the header.
        int plusFrame = 0;
        if(this.unit.count > 0) {
            FontSet.right.drawString(graphics, "+" + this.unit.count, left + this.width - 2, rowY + 3, 1);
            plusFrame = 1;
        }

        rowY += this.anchorX + 2;

        for(int stat = 0; stat < Texts.statNames.length; ++stat) {
            labelFont.drawString(graphics, Texts.statNames[stat], left + 55, rowY, 1);
            // Bar fill is slots[stat] measured against maxStack, drawn 10 pixels tall and 80
            // pixels narrower than the panel.
            GameHud.drawBar(graphics, (byte)103, this.unit.slots[stat], this.unit.maxStack, left + 59, rowY + 1, 0, 10, this.width - 80, 0, false, 0, false);
            if(Player.maxRank == 0) {
                graphics.drawRegion(PanelRenderer.plusIcons, 0, plusFrame * 12, 12, 12, 0, left + this.width - 10, rowY + 6, 3);
                // Blink the selected stat's button
                if(this.lastLine == 2 && GameCanvas.frameCounter % 10 > 6 && stat == this.selectedIndex) {
                    // frameCounter % 10 > 6 holds for 3 of every 10 frames, so frame 0 is drawn
                    // over the selected button only during those frames.
                    graphics.drawRegion(PanelRenderer.plusIcons, 0, 0, 12, 12, 0, left + this.width - 10, rowY + 6, 3);
                }
            }

            rowY += this.anchorX;
        }

        // The final section reserves visibleRows rows, at least 2, even when fewer lines were
        // wrapped.
        this.paintBubble(graphics, (byte)1, (byte)-1, 0, this.anchorX * (this.visibleRows + 1), rowY, this.lastLine == 3);
        graphics.drawRegion(PanelRenderer.headerImage, 0, 40, 51, 20, 0, this.x + this.width / 2 - 51, rowY + 1, 0);
        graphics.drawRegion(PanelRenderer.headerImage, 0, 40, 51, 20, 2, this.x + this.width / 2 - 0, rowY + 1, 0);
        FontSet.centered.drawString(graphics, Texts.statusLabels[7], left + this.width / 2, rowY + 3, 2);
        // This header is followed by 3 pixels rather than 2 before the text lines start.
        rowY += this.anchorX + 3;
        if(this.wrappedLines != null) {
            for(int line = 0; line < this.wrappedLines.length; ++line) {
                valueFont.drawString(graphics, this.wrappedLines[line], left + 2, rowY, 0);
                rowY += this.anchorX;
            }
        }

        super.update(graphics);
    }

    public final void onShow() {
        this.tail.settle();
    }

    public final void handleClick() {
        // Only taps inside the visible panel are tested. Each region's screen top is its content
        // offset minus tail.target plus y, and every hit resets GameCanvas.tapped.
        this.tail.trackX();
        int offset;
        if(GameCanvas.tapped && GameCanvas.isPointInRect(this.x, this.y, this.width, this.anchorY)) {
            // The final section starts after statusLabels.length + 1 + statNames.length + 1 rows,
            // and a tap there acts as back while maxRank is 0 or 1.
            offset = (Texts.statusLabels.length + 1 + Texts.statNames.length + 1) * this.anchorX;
            if(GameCanvas.wasTapped(this.x, offset - this.tail.target + this.y, this.width, (this.visibleRows + 1) * this.anchorX) && (Player.maxRank == 0 || Player.maxRank == 1)) {
                this.backOption.activate();
                GameCanvas.tapped = false;
            }

            // Section 1 starts 4 rows down and spans 5 rows; use also needs maxRank 0 and flags
            // above 0 on the active unit in WorldScene.gameState.
            offset = 4 * this.anchorX;
            if(GameCanvas.wasTapped(this.x, offset - this.tail.target + this.y, this.width, 5 * this.anchorX) && Player.maxRank == 0 && WorldScene.gameState.activeUnit.flags > 0) {
                this.useOption.activate();
                GameCanvas.tapped = false;
            }

            offset = (Texts.statusLabels.length + 2) * this.anchorX;
            if(GameCanvas.wasTapped(this.x, offset - this.tail.target + this.y, this.width, Texts.statNames.length * this.anchorX) && WorldScene.gameState.activeUnit.count > 0 && Player.maxRank == 0) {
                int stat;
                // The stat index is the row under the pointer, so with pitch 20 and a region top
                // of 200, pointerY 245 gives (245-200)/20 = 2; an out-of-range row sends nothing,
                // but the tap is still cleared.
                if((stat = (GameCanvas.pointerY - (offset - this.tail.target + this.y)) / this.anchorX) >= 0 && stat < Texts.statNames.length) {
                    ServerPacketSender.getInstance().sendTypedPayload((byte)6, "", 1, (byte)stat);
                }

                GameCanvas.tapped = false;
            }
        }

    }

    public final void handleKeyButtons() {
        // Key 2 moves up and key 8 moves down, and each key is cleared once read.
        int previousLine = this.lastLine;
        // Inside section 2, with maxRank 0 and unspent points, the keys step selectedIndex first
        // and leave the section only past the first or last stat; selectedIndex is kept, so coming
        // back resumes on the same stat.
        if(this.lastLine == 2 && Player.maxRank == 0 && this.unit.count > 0) {
            if(GameCanvas.keyDown[2]) {
                GameCanvas.clearKey(2);
                if(this.selectedIndex > 0) {
                    --this.selectedIndex;
                } else {
                    --this.lastLine;
                    this.updateScroll();
                }
            } else if(GameCanvas.keyDown[8]) {
                GameCanvas.clearKey(8);
                if(this.selectedIndex < Texts.statNames.length - 1) {
                    ++this.selectedIndex;
                } else {
                    ++this.lastLine;
                    this.updateScroll();
                }
            }
        } else {
            if(GameCanvas.keyDown[2]) {
                GameCanvas.clearKey(2);
                // In every other case lastLine is clamped to the range 0 to 3.
                if(this.lastLine > 0) {
                    --this.lastLine;
                }
            } else if(GameCanvas.keyDown[8]) {
                GameCanvas.clearKey(8);
                if(this.lastLine < 3) {
                    ++this.lastLine;
                }
            }

            // Scrolling happens only when the section actually changed.
            if(previousLine != this.lastLine) {
                this.updateScroll();
            }
        }

        if(previousLine != this.lastLine) {
            // focusButton is rebuilt on each section change and stays null where no action
            // applies, such as section 0 or a unit with no points.
            this.focusButton = null;
            if(this.lastLine == 2 && WorldScene.gameState.activeUnit.count > 0 && Player.maxRank == 0) {
                this.focusButton = this.levelUpOption;
            } else if(this.lastLine == 1 && WorldScene.gameState.activeUnit.flags > 0 && Player.maxRank == 0) {
                this.focusButton = this.useOption;
            } else if(this.lastLine == 3 && (Player.maxRank == 0 || Player.maxRank == 1)) {
                this.focusButton = this.backOption;
            }
        }

        // Base key handling runs after focusButton is updated, so it sees the new button.
        super.handleKeyButtons();
    }

    private void updateScroll() {
        // Scrolls so the section's start sits a quarter of the view below the top; for section 2
        // with pitch 20 and a 160 pixel view that is 8*20-40 = 120.
        int scrollPos = 0;
        if(this.lastLine >= 0 && this.lastLine < this.rowOffsets.length) {
            scrollPos = this.rowOffsets[this.lastLine] * this.anchorX - this.anchorY / 4;
        }

        // Section 0 always scrolls to the top and section 3 to tail.maxPos; any lastLine outside
        // rowOffsets also gives 0.
        if(this.lastLine == 0) {
            scrollPos = 0;
        }

        if(this.lastLine == 3) {
            scrollPos = this.tail.maxPos;
        }

        this.tail.setPos(scrollPos);
    }

    public static void cinitclone() {
    }

    public static void clears() {
        // Drops the shared fonts; the next onLayout sets them again.
        valueFont = null;
        labelFont = null;
    }
}
