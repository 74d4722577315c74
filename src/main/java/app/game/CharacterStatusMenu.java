/*
 * Shows one ItemInfo record as a scrolling panel of four stacked sections: header rows, status
 * values, stat bars and wrapped subtitle text. Focus moves between the sections through lastIndex
 * (0 to 3), and each section can carry its own action button. setBounds must run before drawing or
 * input, because it sets the shared fonts, the scroll tracker and the option sprites.
 * updateAndDraw paints the panel through the scroll offset, while handleSlotTouch and useQuickSlot
 * turn input into button fires. onPointerPress receives those fires and sends packets through
 * ServerPacketSender or opens a text dialog.
 */
package app.game;

import com.dorverio.onepiece3.Canvas2;
import com.dorverio.onepiece3.FontLoader;

public final class CharacterStatusMenu extends MessageBubble {
    /**
     * Pixel width of each Strings.rowLabels entry in labelFont, filled in setBounds. A row's value
     * is drawn at left plus this width, right after its label.
     */
    private int[] labelWidths;
    /**
     * Static, so all instances share it. setBounds assigns both fonts and clears() nulls them, so
     * setBounds must run again before the next draw.
     */
    private static FontLoader labelFont;
    private static FontLoader valueFont;
    /**
     * Record being displayed. When it is null, updateAndDraw draws only the base bubble.
     */
    public ItemInfo player;
    /**
     * Subtitle wrapped to the panel width. It stays null when there is no player or before
     * setBounds runs.
     */
    private String[] extraLines;
    private TextSprite confirmOption;
    private TextSprite upgradeOption;
    private TextSprite dismissOption;
    /**
     * Row inside the stat-bar section (section 2) that key input moves through. It blinks in the
     * draw and is sent as the byte argument when button 1 fires.
     */
    private int selectedSlot = 0;
    private ChoiceDialog dialog;
    /**
     * Row count reserved for the last section. setBounds raises it to at least 2.
     */
    private int extraRows = 2;
    /**
     * Row offset per section used by adjustScroll. Only entries 1 and 2 take effect, because index
     * 0 and index 3 are overridden there.
     */
    private int[] rowOffsets = {0, 4, 8, 16, 20, 20};

    static {
        Static.regClass(8);
        cinitclone();
    }

    /**
     * Stores the record only. Layout waits for setBounds.
     */
    public CharacterStatusMenu(String string, byte style, ItemInfo playerData) {
        super(string, (byte)5);
        this.player = playerData;
    }

    @Override
    public final void onPointerPress(int buttonId, int slot) {
        // Button ids match the TextSprites built in setBounds: 1 upgrade, 2 confirm, 3 dismiss. Id
        // 4 is the confirm sprite created inside the dialog in case 2.
        switch (buttonId) {
            case 1: {
                ServerPacketSender.getInstance().sendByteStringIntByte((byte)6, "", 1, (byte)this.selectedSlot);
                break;
            }
            case 2: {
                // The dialog is kept in a field because its confirm sprite calls back here as case
                // 4, which reads the dialog's text box.
                this.dialog = new ChoiceDialog();
                this.dialog.showMessage(Strings.promptText, new TextSprite(Strings.confirmLabel, 4, this), false, Strings.promptCaption);
                GameCanvas.openDialog(this.dialog);
                break;
            }
            case 3: {
                ServerPacketSender.getInstance().sendByteStringIntByte((byte)13, "", 0, (byte)0);
                break;
            }
            case 4: {
                // Needs case 2 to have run first so that the dialog exists. Empty text sends
                // nothing, but the popups are still cleared.
                String string = this.dialog.textBox.getText();
                if (string.length() > 0) {
                    ServerPacketSender.getInstance().sendByteStringIntByte((byte)5, string, 0, (byte)0);
                }
                GameCanvas.clearPopups();
                break;
            }
        }
    }

    @Override
    public final void setBounds(int x, int y, int width, int height, int tailWidth, int offsetY) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.tailWidth = tailWidth;
        this.offsetY = offsetY;
        // Row height. Every section height, touch area and scroll target below is a multiple of
        // it.
        this.padding = GameCanvas.lineHeight + 4;
        labelFont = FontLoader.smallFont;
        valueFont = FontLoader.boldFont;
        this.labelWidths = new int[Strings.rowLabels.length];
        for (int i = 0; i < Strings.rowLabels.length; ++i) {
            this.labelWidths[i] = labelFont.stringWidth(Strings.rowLabels[i]);
        }
        this.extraLines = null;
        if (this.player != null) {
            this.loadExtraLines(this.player.subtitle, width - 6);
        }
        // Total rows are the row labels, 3 extra header rows, the stat-bar rows and extraRows. For
        // example, 8 labels, 3 bars and 2 extra rows give 16 rows, so the scroll limit is
        // 16*padding + 5 - height.
        int rowCount = Strings.rowLabels.length + 3 + Strings.extraLabels.length;
        this.extraRows = 2;
        if (this.extraLines != null) {
            this.extraRows = this.extraLines.length;
        }
        // The floor keeps the last section two rows tall even when the subtitle wraps to one line
        // or is missing.
        if (this.extraRows < 2) {
            this.extraRows = 2;
        }
        rowCount += this.extraRows;
        this.progressBar = new CameraTracker(x, y, width, height, this.padding, 0, rowCount * this.padding + 5 - height, true);
        // Focus starts on the first section.
        this.lastIndex = 0;
        this.upgradeOption = new TextSprite(Strings.upgradeLabel, 1, this);
        this.confirmOption = new TextSprite(Strings.confirmLabel, 2, this);
        this.dismissOption = new TextSprite(Strings.dismissLabel, 3, this);
    }

    public final void loadExtraLines(String text, int maxWidth) {
        this.extraLines = CharacterStatusMenu.valueFont.wrapText(text, maxWidth);
    }

    @Override
    public final void updateAndDraw(Canvas2 canvas2) {
        // The clip extends tailWidth past both sides and 2 px above the panel. Everything after
        // the translate is drawn scrolled up by currentPos.
        canvas2.setClip(this.x - this.tailWidth, this.y - 2, this.width + (this.tailWidth << 1), this.height + 2);
        canvas2.translate(0, -this.progressBar.currentPos);
        if (this.player == null) {
            super.updateAndDraw(canvas2);
            return;
        }
        int top = this.y;
        int left = this.x + 2;
        // First section: padding<<2, that is four rows (a header plus three value rows),
        // highlighted while lastIndex is 0.
        this.drawBubble(canvas2, (byte)3, (byte)-1, 0, this.padding << 2, top, this.lastIndex == 0);
        // The 51x20 header band is drawn once left of centre, then with transform 2 right of
        // centre. The source y of 0, 20 or 40 picks the band used for each section.
        canvas2.drawRegion(ItemBar.sprite30, 0, 0, 51, 20, 0, this.x + this.width / 2 - 51, top + 1, 0);
        canvas2.drawRegion(ItemBar.sprite30, 0, 0, 51, 20, 2, this.x + this.width / 2, top + 1, 0);
        FontLoader.headerFont.drawString(canvas2, Strings.equipHeader, left + this.width / 2, top + 3, 2);
        int rowY = top + (this.padding + 2);
        for (int i = 0; i < 3; ++i) {
            CharacterStatusMenu.labelFont.drawString(canvas2, Strings.rowLabels[i], left, rowY, 0);
            if (i == 0) {
                CharacterStatusMenu.valueFont.drawString(canvas2, this.player.title, left + this.labelWidths[i], rowY, 0);
            } else if (i == 1) {
                CharacterStatusMenu.valueFont.drawString(canvas2, this.player.description, left + this.labelWidths[i], rowY, 0);
            } else if (i == 2) {
                IconData iconData;
                // The icon is drawn only when the lookup returns an entry with a loaded image.
                // Otherwise the row shows just its label.
                if (i == 2 && (iconData = PotionItem.lookupIcon(this.player.parentId)) != null && iconData.info != null) {
                    canvas2.drawImage(iconData.info, left + this.labelWidths[i] + 11, rowY + 4, 3);
                }
            }
            rowY += this.padding;
        }
        // Second section is five rows tall: a header plus rowLabels 3 to 6.
        this.drawBubble(canvas2, (byte)0, (byte)-1, 0, this.padding * 5, rowY, this.lastIndex == 1);
        canvas2.drawRegion(ItemBar.sprite30, 0, 20, 51, 20, 0, this.x + this.width / 2 - 51, rowY + 1, 0);
        canvas2.drawRegion(ItemBar.sprite30, 0, 20, 51, 20, 2, this.x + this.width / 2, rowY + 1, 0);
        FontLoader.headerFont.drawString(canvas2, Strings.statusHeader, left + this.width / 2, rowY + 3, 2);
        rowY += this.padding + 2;
        int sectionY = rowY;
        // frameCounter / 3 advances the animation once every three frames and wraps at the frame
        // count.
        if (this.player.kind > 0 && Player.cutsceneStep == 0) {
            // width / 5 << 1 is two fifths of the width, the x of the second column. For example,
            // width 200 puts it 80 px right of left.
            ItemBar.frameSet28.draw(GameCanvas.frameCounter / 3 % ItemBar.frameSet28.frameCount, left + (this.width / 5 << 1) - 8, sectionY + 5, 0, 3, canvas2);
        }
        for (int i = 3; i < 7; ++i) {
            CharacterStatusMenu.labelFont.drawString(canvas2, Strings.rowLabels[i], left, sectionY, 0);
            if (i == 3) {
                // Kind 2 replaces the speed/magic pair with maxText. The hp value in the first
                // column is drawn in both cases.
                if (this.player.kind == 2 && Player.cutsceneStep == 0) {
                    CharacterStatusMenu.valueFont.drawString(canvas2, Strings.maxText, left + (this.width / 5 << 1), sectionY, 0);
                } else {
                    CharacterStatusMenu.labelFont.drawString(canvas2, Strings.hpLabel, left + (this.width / 5 << 1), sectionY, 0);
                    int labelWidth = labelFont.stringWidth(Strings.hpLabel);
                    CharacterStatusMenu.valueFont.drawString(canvas2, String.valueOf(this.player.speed) + "/" + this.player.magic, left + (this.width / 5 << 1) + labelWidth, sectionY, 0);
                }
                CharacterStatusMenu.valueFont.drawString(canvas2, String.valueOf(this.player.hp), left + this.labelWidths[i], sectionY, 0);
            } else if (i == 4) {
                CharacterStatusMenu.valueFont.drawString(canvas2, String.valueOf(this.player.attack) + "/" + this.player.defense, left + this.labelWidths[i], sectionY, 0);
            } else if (i == 5) {
                CharacterStatusMenu.labelFont.drawString(canvas2, Strings.rangeLabel, left + (this.width / 5 << 1), sectionY, 0);
                int labelWidth = labelFont.stringWidth(Strings.rangeLabel);
                CharacterStatusMenu.valueFont.drawString(canvas2, String.valueOf(this.player.flags), left + (this.width / 5 << 1) + labelWidth, sectionY, 0);
                CharacterStatusMenu.valueFont.drawString(canvas2, String.valueOf(this.player.level), left + this.labelWidths[i], sectionY, 0);
            } else if (i == 6) {
                CharacterStatusMenu.valueFont.drawString(canvas2, String.valueOf(this.player.count), left + this.labelWidths[i], sectionY, 0);
                CharacterStatusMenu.labelFont.drawString(canvas2, String.valueOf(Strings.durabilityLabel) + ": ", left + (this.width / 5 << 1), sectionY, 0);
                int labelWidth = labelFont.stringWidth(String.valueOf(Strings.durabilityLabel) + ": ");
                CharacterStatusMenu.valueFont.drawString(canvas2, String.valueOf(this.player.slot), left + (this.width / 5 << 1) + labelWidth, sectionY, 0);
            }
            sectionY += this.padding;
        }
        // Third section height: one header row plus one row per stat bar.
        this.drawBubble(canvas2, (byte)0, (byte)-1, 0, this.padding * (Strings.extraLabels.length + 1), sectionY, this.lastIndex == 2);
        canvas2.drawRegion(ItemBar.sprite30, 0, 20, 51, 20, 0, this.x + this.width / 2 - 51, sectionY + 1, 0);
        canvas2.drawRegion(ItemBar.sprite30, 0, 20, 51, 20, 2, this.x + this.width / 2, sectionY + 1, 0);
        FontLoader.headerFont.drawString(canvas2, Strings.skillHeader, left + this.width / 2, sectionY + 3, 2);
        int arrowFrame = 0;
        // A positive gold value shows as "+n" and switches the arrow sprite to its second 12 px
        // cell (source y 12).
        if (this.player.gold > 0) {
            FontLoader.bonusFont.drawString(canvas2, "+" + this.player.gold, left + this.width - 2, sectionY + 3, 1);
            arrowFrame = 1;
        }
        sectionY += this.padding + 2;
        for (int i = 0; i < Strings.extraLabels.length; ++i) {
            CharacterStatusMenu.labelFont.drawString(canvas2, Strings.extraLabels[i], left + 55, sectionY, 1);
            // Each bar shows stats[i] against maxCount.
            BattleHud.drawBar(canvas2, (byte)103, this.player.stats[i], this.player.maxCount, left + 59, sectionY + 1, 0, 10, this.width - 80, 0, false, 0, false);
            if (Player.cutsceneStep == 0) {
                canvas2.drawRegion(ItemBar.sprite31, 0, arrowFrame * 12, 12, 12, 0, left + this.width - 10, sectionY + 6, 3);
                // frameCounter % 10 > 6 holds on 3 of every 10 frames, so the selected row's arrow
                // blinks back to cell 0.
                if (this.lastIndex == 2 && GameCanvas.frameCounter % 10 > 6 && i == this.selectedSlot) {
                    canvas2.drawRegion(ItemBar.sprite31, 0, 0, 12, 12, 0, left + this.width - 10, sectionY + 6, 3);
                }
            }
            sectionY += this.padding;
        }
        // Last section height: a header row plus extraRows, matching the row count used for the
        // scroll limit.
        this.drawBubble(canvas2, (byte)1, (byte)-1, 0, this.padding * (this.extraRows + 1), sectionY, this.lastIndex == 3);
        canvas2.drawRegion(ItemBar.sprite30, 0, 40, 51, 20, 0, this.x + this.width / 2 - 51, sectionY + 1, 0);
        canvas2.drawRegion(ItemBar.sprite30, 0, 40, 51, 20, 2, this.x + this.width / 2, sectionY + 1, 0);
        FontLoader.headerFont.drawString(canvas2, Strings.rowLabels[7], left + this.width / 2, sectionY + 3, 2);
        sectionY += this.padding + 3;
        if (this.extraLines != null) {
            for (int i = 0; i < this.extraLines.length; ++i) {
                CharacterStatusMenu.valueFont.drawString(canvas2, this.extraLines[i], left + 2, sectionY, 0);
                sectionY += this.padding;
            }
        }
        // The base bubble drawing runs after the sections, so it paints on top of them.
        super.updateAndDraw(canvas2);
    }

    @Override
    public final void reset() {
        // Advances the scroll momentum of the tracker created in setBounds.
        this.progressBar.applyMomentum();
    }

    @Override
    public final void handleSlotTouch() {
        this.progressBar.updateHorizontal();
        if (GameCanvas.touchPending && GameCanvas.isPointInRect(this.x, this.y, this.width, this.height)) {
            // The last section's top: label rows plus stat rows plus the two headers before it, in
            // rows. Touch areas ignore the few extra pixels added after each header.
            int sectionTop = ((Strings.rowLabels.length + 1) + Strings.extraLabels.length + 1) * this.padding;
            // Touching the subtitle section fires confirm, which opens the text dialog.
            // touchPending is cleared so the touch is consumed.
            if (GameCanvas.isTouchInRect(this.x, sectionTop - this.progressBar.currentPos + this.y, this.width, (this.extraRows + 1) * this.padding) && (Player.cutsceneStep == 0 || Player.cutsceneStep == 1)) {
                this.confirmOption.fire();
                GameCanvas.touchPending = false;
            }
            // The second section starts four rows down and spans five rows. Touching it fires
            // dismiss, but only while the pet count is positive.
            sectionTop = 4 * this.padding;
            if (GameCanvas.isTouchInRect(this.x, sectionTop - this.progressBar.currentPos + this.y, this.width, 5 * this.padding) && Player.cutsceneStep == 0 && BattleScene.player.pet.count > 0) {
                this.dismissOption.fire();
                GameCanvas.touchPending = false;
            }
            sectionTop = (Strings.rowLabels.length + 2) * this.padding;
            if (GameCanvas.isTouchInRect(this.x, sectionTop - this.progressBar.currentPos + this.y, this.width, Strings.extraLabels.length * this.padding) && BattleScene.player.pet.points > 0 && Player.cutsceneStep == 0) {
                int touchedSlot;
                // The touched bar row is the pointer's distance below the scrolled section top,
                // divided by row height. For example, 45 px with padding 20 gives row 2, which is
                // sent directly in the same packet as button 1.
                if ((touchedSlot = (GameCanvas.pointerY - (sectionTop - this.progressBar.currentPos + this.y)) / this.padding) >= 0 && touchedSlot < Strings.extraLabels.length) {
                    ServerPacketSender.getInstance().sendByteStringIntByte((byte)6, "", 1, (byte)touchedSlot);
                }
                GameCanvas.touchPending = false;
            }
        }
    }

    @Override
    public final void useQuickSlot() {
        int previousIndex = this.lastIndex;
        // While the stat-bar section has focus and gold is positive, keys 2 and 8 step through its
        // bar rows. Focus leaves the section only from the first or last row.
        if (this.lastIndex == 2 && Player.cutsceneStep == 0 && this.player.gold > 0) {
            if (GameCanvas.keyStates[2]) {
                GameCanvas.clearKeyState(2);
                if (this.selectedSlot > 0) {
                    --this.selectedSlot;
                } else {
                    --this.lastIndex;
                    this.adjustScroll();
                }
            } else if (GameCanvas.keyStates[8]) {
                GameCanvas.clearKeyState(8);
                if (this.selectedSlot < Strings.extraLabels.length - 1) {
                    ++this.selectedSlot;
                } else {
                    ++this.lastIndex;
                    this.adjustScroll();
                }
            }
        } else {
            // Otherwise keys 2 and 8 move focus one section at a time, clamped to 0..3.
            if (GameCanvas.keyStates[2]) {
                GameCanvas.clearKeyState(2);
                if (this.lastIndex > 0) {
                    --this.lastIndex;
                }
            } else if (GameCanvas.keyStates[8]) {
                GameCanvas.clearKeyState(8);
                if (this.lastIndex < 3) {
                    ++this.lastIndex;
                }
            }
            if (previousIndex != this.lastIndex) {
                this.adjustScroll();
            }
        }
        // On a section change, the action button is rebuilt. Each section gets its button only
        // under its own pet or cutscene condition, and is left with no button otherwise.
        if (previousIndex != this.lastIndex) {
            this.activeButton = null;
            if (this.lastIndex == 2 && BattleScene.player.pet.points > 0 && Player.cutsceneStep == 0) {
                this.activeButton = this.upgradeOption;
            } else if (this.lastIndex == 1 && BattleScene.player.pet.count > 0 && Player.cutsceneStep == 0) {
                this.activeButton = this.dismissOption;
            } else if (this.lastIndex == 3 && (Player.cutsceneStep == 0 || Player.cutsceneStep == 1)) {
                this.activeButton = this.confirmOption;
            }
        }
        super.useQuickSlot();
    }

    private void adjustScroll() {
        int scrollPos = 0;
        if (this.lastIndex >= 0 && this.lastIndex < this.rowOffsets.length) {
            // For example, section 2 with padding 20 and height 160 gives 8*20 - 40 = 120, so the
            // section sits a quarter of the view below the top.
            scrollPos = this.rowOffsets[this.lastIndex] * this.padding - this.height / 4;
        }
        if (this.lastIndex == 0) {
            scrollPos = 0;
        }
        // The last section scrolls straight to the tracker's limit instead of using its table
        // entry.
        if (this.lastIndex == 3) {
            scrollPos = this.progressBar.maxPos;
        }
        this.progressBar.setScrollPos(scrollPos);
    }

    public static void cinitclone() {}

    /**
     * Drops the shared font references. Any instance needs setBounds again before drawing.
     */
    public static void clears() {
        labelFont = null;
        valueFont = null;
    }
}
