/*
 * Shows one ItemDef as four framed sections stacked top to bottom: identity, stats, slot gauges
 * and wrapped text, scrolled by a MotionTracker. layout must run before update: it measures the
 * labels, wraps hero.iconPath, sets the scroll range and creates the equip, close and use widgets.
 * selectedLine 0 to 3 picks a section. handleLeftInput moves between sections and the slot cursor
 * and decides which widget goes on the left soft button; updateButtons maps taps to sections.
 * Widget clicks return through onScroll, which sends requests through PacketSender or opens an
 * amount dialog. Which actions are offered depends on Player.clanRole and on the flags and stack
 * of BattleScene.hero.clan.
 */
package game;

import com.dorverio.onepiece2.Canvas2;
import com.dorverio.onepiece2.Fonts;

public final class StatusPanel extends SpeechBubble {
    /**
     * Pixel width of each Strings.rowLabels entry in the label font. Each value is drawn just past
     * its label.
     */
    private int[] labelWidths;
    private static Fonts labelFont;
    private static Fonts valueFont;
    public ItemDef hero;
    /**
     * hero.iconPath wrapped to the panel width for the last section; stays null when there is no
     * hero.
     */
    private String[] wrappedLines;
    private Widget closeButton;
    private Widget equipButton;
    private Widget useButton;
    /**
     * Slot cursor within section 2. It is blinked in update and sent as the slot byte with request
     * type 6.
     */
    private int selectedIndex = 0;
    /**
     * Kept so that action 4 can read the text typed into the dialog that action 2 opened.
     */
    private ChoiceDialog dialog;
    /**
     * Line count of the text section, never below 2. It sizes that section's frame, its tap area
     * and the scroll range.
     */
    private int visibleRows = 2;
    // Scroll offset, in rows, for each section
    private int[] rowOffsets;

    static {
        Static.regClass(8);
        cinitclone();
    }

    public StatusPanel(String t, byte b, ItemDef hero) {
        super(t, (byte) 5);
        // Indexed by selectedLine in updateScroll2, which uses the values at 1 and 2; sections 0
        // and 3 are replaced by the top and the scroll maximum.
        this.rowOffsets = new int[] {0, 4, 8, 16, 20, 20};
        this.hero = hero;
    }

    /**
     * Action 1 sends type 6 with the slot cursor. Action 2 opens an input dialog whose button
     * returns action 4. Action 3 sends type 13. Action 4 needs that dialog: it sends non-empty
     * text as type 5 and closes every popup either way.
     */
    public final void onScroll(int action, int value) {
        switch(action) {
        case 1: // Equip
            PacketSender.getInstance().sendTypedValue((byte) 6, "", 1, (byte) this.selectedIndex);
            break;
        case 2:
            this.dialog = new ChoiceDialog();
            this.dialog.showInput(Strings.inputAmount, new Widget(Strings.close, 4, this), false, Strings.inputHint);
            GameState.setPopup(this.dialog);
            break;
        case 3:
            PacketSender.getInstance().sendTypedValue((byte) 13, "", 0, (byte) 0);
            break;
        case 4: // Submit from dialog
            String text;
            if ((text = this.dialog.inputField.getText()).length() > 0) {
                PacketSender.getInstance().sendTypedValue((byte) 5, text, 0, (byte) 0);
            }
            GameState.closeAllPopups();
            break;
        }

    }

    /**
     * Parameters map by position: the third sets width, the fourth height, the fifth cornerSize
     * and the sixth offsetY. The row height offsetX is the font height plus 4.
     */
    public final void layout(int posX, int posY, int height, int baseY, int shadowOffset, int hoverIndex) {
        this.x = posX;
        this.y = posY;
        this.width = height;
        this.height = baseY;
        this.cornerSize = shadowOffset;
        this.offsetY = hoverIndex;
        this.offsetX = GameState.fontHeight + 4;
        labelFont = Fonts.small;
        valueFont = Fonts.normal;
        this.labelWidths = new int[Strings.rowLabels.length];

        for (int index = 0; index < Strings.rowLabels.length; index++) {
            this.labelWidths[index] = labelFont.stringWidth(Strings.rowLabels[index]);
        }

        this.wrappedLines = null;
        if (this.hero != null) {
            // Wrapping happens before the row count is taken, because the text section's height
            // depends on the number of wrapped lines.
            this.wrapText(this.hero.iconPath, height - 6);
        }

        // Total rows = labels + 3 + slots + text lines. For example, 8 labels, 3 slots and 4 text
        // lines with 16-pixel rows give 18*16 + 5 - height.
        int rows = Strings.rowLabels.length
                + 3 + Strings.slotLabels.length;
        this.visibleRows = 2;
        if (this.wrappedLines != null) {
            this.visibleRows = this.wrappedLines.length;
        }

        if (this.visibleRows < 2) {
            this.visibleRows = 2;
        }

        rows += this.visibleRows;
        this.scrollBar = new MotionTracker(posX, posY, height, baseY,
                this.offsetX, 0, rows * this.offsetX + 5
                - baseY, true);
        this.selectedLine = 0;
        this.equipButton = new Widget(Strings.equipLabel, 1, this);
        this.closeButton = new Widget(Strings.close, 2, this);
        this.useButton = new Widget(Strings.use, 3, this);
    }

    public final void wrapText(String text, int width) {
        this.wrappedLines = valueFont.wrap(text, width);
    }

    public final void update(Canvas2 canvas) {
        canvas.setClip(this.x - this.cornerSize, this.y - 2,
                this.height + (this.cornerSize << 1), this.height + 2);
        canvas.translate(0, -this.scrollBar.current);
        // With no hero, only the base bubble is drawn.
        if (this.hero == null) {
            super.update(canvas);
            return;
        }
        int rowY = this.y;
        int left = this.x + 2;
        // Section 0 frame, 4 rows high. Its header is two 51x20 button-sheet pieces drawn with
        // transforms 0 and 2 on either side of centre, with the title centred between them.
        this.drawFrame(canvas, (byte) 3, (byte) -1, 0, this.offsetX << 2,
                rowY, this.selectedLine == 0);
        canvas.drawRegion(PanelSkin.buttonSheet, 0, 0, 51, 20, 0, this.x
                + (this.height / 2 - 51),
                rowY + 1, 0);
        canvas.drawRegion(PanelSkin.buttonSheet, 0, 0, 51, 20, 2, this.x
                + this.height / 2,
                rowY + 1, 0);
        Fonts.title.drawString(canvas, Strings.identityTitle, left
                        + this.height / 2, rowY + 3, 2);
        rowY += this.offsetX + 2;

        int row;
        int textWidth;
        // Rows 0 to 2 show the label, the description and the parent's icon, each placed right
        // after its label width.
        for (row = 0; row < 3; ++row) {
            labelFont.drawString(canvas, Strings.rowLabels[row], left, rowY, 0);
            if (row == 0) {
                valueFont.drawString(canvas, this.hero.label, left
                        + this.labelWidths[row], rowY, 0);
            } else if (row == 1) {
                valueFont.drawString(canvas, this.hero.description, left
                                + this.labelWidths[row], rowY, 0);
            } else if (row == 2) {
                GridRef iconRef;
                if ((iconRef = EquipItem.loadIconDef(this.hero.parentId)) != null
                        && iconRef.definition != null) {
                    canvas.drawImage(iconRef.definition,
                            left + this.labelWidths[row] + 11,
                            rowY + 4, 3);
                }
            }

            rowY += this.offsetX;
        }

        this.drawFrame(canvas, (byte) 0, (byte) -1, 0, this.offsetX * 5,
                rowY, this.selectedLine == 1);
        canvas.drawRegion(PanelSkin.buttonSheet, 0, 20, 51, 20, 0, this.x
                + (this.height / 2 - 51),
                rowY + 1, 0);
        canvas.drawRegion(PanelSkin.buttonSheet, 0, 20, 51, 20, 2, this.x
                + this.height / 2,
                rowY + 1, 0);
        Fonts.title.drawString(canvas, Strings.skillsTitle, left
                        + this.height / 2, rowY + 3, 2);
        rowY += this.offsetX + 2;
        // Draws an animated marker when the hero's flags are positive and clanRole is 0.
        if (this.hero.flags > 0 && Player.clanRole == 0) {
            PanelSkin.animSprite
                    .drawFrame(
                            GameState.frameCounter / 3
                                    % PanelSkin.animSprite.frameCount,
                            left + (this.height / 5 << 1) - 8,
                            rowY + 5, 0, 3, canvas);
        }

        for (row = 3; row < 7; ++row) {
            labelFont.drawString(canvas, Strings.rowLabels[row], left, rowY,
                            0);
            if (row == 3) {
                // Secondary values start at two fifths of the width, with the division first: a
                // width of 203 gives 203/5 = 40, shifted to 80. Flags 2 with clanRole 0 shows the
                // max text in place of speed/cost.
                if (this.hero.flags == 2 && Player.clanRole == 0) {
                    valueFont.drawString(canvas, Strings.max, left
                            + (this.height / 5 << 1), rowY, 0);
                } else {
                    labelFont.drawString(canvas, Strings.statLabel, left
                                    + (this.height / 5 << 1), rowY, 0);
                    textWidth = labelFont.stringWidth(Strings.statLabel);
                    valueFont.drawString(
                            canvas,
                            "" + this.hero.speed + "/" + this.hero.cost,
                            left + (this.height / 5 << 1)
                                    + textWidth, rowY, 0);
                }

                valueFont.drawString(canvas, "" + this.hero.hp, left
                        + this.labelWidths[row], rowY, 0);
            } else if (row == 4) {
                valueFont.drawString(canvas, "" + this.hero.attack + "/"
                                + this.hero.defense, left + this.labelWidths[row],
                        rowY, 0);
            } else if (row == 5) {
                labelFont.drawString(canvas, Strings.rarityLabel, left
                        + (this.height / 5 << 1), rowY, 0);
                textWidth = labelFont.stringWidth(Strings.rarityLabel);
                valueFont.drawString(canvas, "" + this.hero.rarity,
                                left + (this.height / 5 << 1) + textWidth, rowY, 0);
                valueFont.drawString(canvas, "" + this.hero.level, left
                        + this.labelWidths[row], rowY, 0);
            } else if (row == 6) {
                valueFont.drawString(canvas, "" + this.hero.minLevel, left
                        + this.labelWidths[row], rowY, 0);
                labelFont.drawString(canvas, Strings.levelRangeLabel
                        + ": ", left + (this.height / 5 << 1), rowY, 0);
                textWidth = labelFont.stringWidth(Strings.levelRangeLabel
                        + ": ");
                valueFont.drawString(canvas, "" + this.hero.maxLevel,
                                left + (this.height / 5 << 1) + textWidth, rowY, 0);
            }

            rowY += this.offsetX;
        }

        // Slot section frame, one row taller than the slot count.
        this.drawFrame(canvas, (byte) 0, (byte) -1, 0,
                this.offsetX * (Strings.slotLabels.length + 1),
                rowY, this.selectedLine == 2);
        canvas.drawRegion(PanelSkin.buttonSheet, 0, 20, 51, 20, 0, this.x
                + (this.height / 2 - 51),
                rowY + 1, 0);
        canvas.drawRegion(PanelSkin.buttonSheet, 0, 20, 51, 20, 2, this.x
                + this.height / 2,
                rowY + 1, 0);
        Fonts.title.drawString(canvas, Strings.slotsTitle, left
                        + this.height / 2, rowY + 3, 2);
        int arrowRow = 0;
        // A positive stack prints "+stack" and switches the arrow to the second 12-pixel row of
        // the arrow sheet.
        if (this.hero.stack > 0) {
            Fonts.yellow.drawString(canvas, "+" + this.hero.stack, left
                            + this.height - 2, rowY + 3, 1);
            arrowRow = 1;
        }

        rowY += this.offsetX + 2;

        for (int slot = 0; slot < Strings.slotLabels.length; ++slot) {
            labelFont.drawString(canvas, Strings.slotLabels[slot], left + 55,
                    rowY, 1);
            // One gauge per slot, showing slots[slot] against maxStack and 80 pixels narrower than
            // the panel.
            HudPanel.drawGauge(canvas, (byte) 103, this.hero.slots[slot],
                    this.hero.maxStack, left + 59, rowY + 1, 0, 10,
                    this.height - 80, 0, false, 0, false);
            if (Player.clanRole == 0) {
                canvas.drawRegion(PanelSkin.arrowIcon, 0, arrowRow * 12, 12, 12,
                        0, left + this.height - 10, rowY + 6, 3);
                // Blinks the selected slot by redrawing the first arrow row on 3 of every 10
                // frames (frameCounter % 10 of 7, 8 or 9).
                if (this.selectedLine == 2
                        && GameState.frameCounter % 10 > 6
                        && slot == this.selectedIndex) {
                    canvas.drawRegion(PanelSkin.arrowIcon, 0, 0, 12,
                            12, 0, left + this.height - 10, rowY + 6, 3);
                }
            }

            rowY += this.offsetX;
        }

        // Text section frame, one row taller than visibleRows; its title is rowLabels[7].
        this.drawFrame(canvas, (byte) 1, (byte) -1, 0,
                this.offsetX * (this.visibleRows + 1), rowY,
                this.selectedLine == 3);
        canvas.drawRegion(PanelSkin.buttonSheet, 0, 40, 51, 20, 0, this.x
                + (this.height / 2 - 51),
                rowY + 1, 0);
        canvas.drawRegion(PanelSkin.buttonSheet, 0, 40, 51, 20, 2, this.x
                + this.height / 2,
                rowY + 1, 0);
        Fonts.title.drawString(canvas, Strings.rowLabels[7], left
                        + this.height / 2, rowY + 3, 2);
        rowY += this.offsetX + 3;
        if (this.wrappedLines != null) {
            for (int line = 0; line < this.wrappedLines.length; ++line) {
                valueFont.drawString(canvas, this.wrappedLines[line],
                        left + 2, rowY, 0);
                rowY += this.offsetX;
            }
        }

        super.update(canvas);
    }

    public final void onTick() {
        this.scrollBar.settle();
    }

    /**
     * Each section is hit-tested at its content top minus the scroll position plus y. The text
     * section starts at labels + slots + 2 rows and, for clanRole 0 or 1, fires the close widget,
     * which opens the amount dialog through action 2.
     */
    public final void updateButtons() {
        this.scrollBar.updateX();
        int sectionTop;
        if (GameState.pointerClicked
                && GameState.isPointerInRect(this.x, this.y,
                this.height, this.height)) {
            sectionTop = (Strings.rowLabels.length + 1
                    + Strings.slotLabels.length + 1)
                    * this.offsetX;
            if (GameState.isTapInRect(this.x,
                    sectionTop - this.scrollBar.current + this.y, this.height,
                    (this.visibleRows + 1) * this.offsetX)
                    && (Player.clanRole == 0
                    || Player.clanRole == 1)) {
                this.closeButton.onClick();
                GameState.pointerClicked = false;
            }

            // The stats section starts at row 4 and is 5 rows tall; it fires the use widget only
            // for clanRole 0 when the clan's flags are positive.
            sectionTop = 4 * this.offsetX;
            if (GameState.isTapInRect(this.x,
                    sectionTop - this.scrollBar.current + this.y, this.height,
                    5 * this.offsetX)
                    && Player.clanRole == 0
                    && BattleScene.hero.clan.flags > 0) {
                this.useButton.onClick();
                GameState.pointerClicked = false;
            }

            // The slot section starts at labels + 2 rows. The tapped slot is (pointerY - section
            // top) / row height: a top of 150, a pointer at 183 and 16-pixel rows give slot 2,
            // which is sent directly as type 6.
            sectionTop = (Strings.rowLabels.length + 2) * this.offsetX;
            if (GameState.isTapInRect(this.x,
                    sectionTop - this.scrollBar.current + this.y, this.height,
                    Strings.slotLabels.length * this.offsetX)
                    && BattleScene.hero.clan.stack > 0
                    && Player.clanRole == 0) {
                int slot;
                if ((slot = (GameState.pointerY - (sectionTop
                        - this.scrollBar.current + this.y)) / this.offsetX) >= 0
                        && slot < Strings.slotLabels.length) {
                    PacketSender.getInstance().sendTypedValue((byte) 6, "",
                            1, (byte) slot);
                }

                GameState.pointerClicked = false;
            }
        }

    }

    /**
     * In the slot section, with a positive stack and clanRole 0, up and down move the slot cursor
     * first; the section changes only when the cursor is past the first or last slot. Anywhere
     * else they move between sections 0 and 3.
     */
    public final void handleLeftInput() {
        int previous = this.selectedLine;
        if (this.selectedLine == 2 && Player.clanRole == 0
                && this.hero.stack > 0) {
            if (GameState.keyHeld[2]) {
                GameState.clearHeldKey(2);
                if (this.selectedIndex > 0) {
                    --this.selectedIndex;
                } else {
                    --this.selectedLine;
                    this.updateScroll2();
                }
            } else if (GameState.keyHeld[8]) {
                GameState.clearHeldKey(8);
                if (this.selectedIndex < Strings.slotLabels.length - 1) {
                    ++this.selectedIndex;
                } else {
                    ++this.selectedLine;
                    this.updateScroll2();
                }
            }
        } else {
            if (GameState.keyHeld[2]) {
                GameState.clearHeldKey(2);
                if (this.selectedLine > 0) {
                    --this.selectedLine;
                }
            } else if (GameState.keyHeld[8]) {
                GameState.clearHeldKey(8);
                if (this.selectedLine < 3) {
                    ++this.selectedLine;
                }
            }

            if (previous != this.selectedLine) {
                this.updateScroll2();
            }
        }

        // The left soft button is reassigned only when the section changes: equip for 2, use for
        // 1, close for 3, and none otherwise or when the role and clan checks fail.
        if (previous != this.selectedLine) {
            this.leftBtn = null;
            if (this.selectedLine == 2
                    && BattleScene.hero.clan.stack > 0
                    && Player.clanRole == 0) {
                this.leftBtn = this.equipButton;
            } else if (this.selectedLine == 1
                    && BattleScene.hero.clan.flags > 0
                    && Player.clanRole == 0) {
                this.leftBtn = this.useButton;
            } else if (this.selectedLine == 3
                    && (Player.clanRole == 0
                    || Player.clanRole == 1)) {
                this.leftBtn = this.closeButton;
            }
        }

        super.handleLeftInput();
    }

    /**
     * Scrolls so the section sits a quarter of the height below the top: section 2 gives 8*16 -
     * 200/4 = 78. Section 0 goes to the top and section 3 to the scroll maximum.
     */
    private void updateScroll2() {
        int target = 0;
        if (this.selectedLine >= 0 && this.selectedLine < this.rowOffsets.length) {
            target = this.rowOffsets[this.selectedLine] * this.offsetX - this.height / 4;
        }

        if (this.selectedLine == 0) {
            target = 0;
        }

        if (this.selectedLine == 3) {
            target = this.scrollBar.max;
        }

        this.scrollBar.setPosition(target);
    }

    public static void cinitclone() {
    }

    /**
     * update and layout both use these fonts, so after clears, layout must run again before
     * drawing.
     */
    public static void clears() {
        labelFont = null;
        valueFont = null;
    }
}
