/*
 * Shows the NPC book entries as a scrolling list of rows, each with a state icon, a title line and
 * a hint line, and opens a status dialog for the chosen entry. refresh rebuilds the scroll area
 * from the entry count and resets the selection. handleKeyButtons and handleClick move the
 * selection, and both go through selectIndex, which sets the selected Npc and restarts the two
 * text hints. onShow advances the scroll and the hint offsets, and update draws only the rows near
 * the scroll target, shifting the selected row's texts by those offsets.
 */
package game2;

import com.dorverio.onepiece4.Fonts;
import com.dorverio.onepiece4.Graphics2;

public final class ItemListPanel2
extends BasePanel {
    private ScrollArea scroll;
    private Npc selected;
    private Hint titleHint = new Hint(0);
    private Hint detailHint = new Hint(0);
    private ScrollBar scrollBar = new ScrollBar();
    private int visibleRows = 0;
    public static Button actionButton;
    public static boolean active;

    public ItemListPanel2(String title) {
        this.title = title;
        this.scroll = new ScrollArea();
        this.style = 4;
        this.rowHeight = 32;
        actionButton = new Button(Strings.detail, 0, this);
        // Each hint width is the panel width less the row indent (margin + 16) and that text's own
        // indent, 14 for the title and 20 for the hint line, the same x offsets update draws at.
        this.titleHint = new Hint(this.width - (this.margin + 16 + 14));
        this.detailHint = new Hint(this.width - (this.margin + 16 + 20));
        // One extra row covers a partly visible row at the bottom; a 160-pixel panel with 32-pixel
        // rows draws 6 rows.
        this.visibleRows = this.height / this.rowHeight + 1;
    }

    @Override
    public final void refresh() {
        // Rows' total height less the visible height, plus three margins of padding; 10 entries,
        // height 200 and margin 8 give 320 - 200 + 24 = 144, and a single entry gives a negative
        // value.
        int contentHeight = NpcBook.entries.size() * this.rowHeight - this.height + this.margin * 3;
        this.scroll = new ScrollArea(this.x, this.y, this.width, this.height, 0, 0, contentHeight, true);
        this.scrollBar.setBounds(this.x + this.width + this.margin, this.y + this.margin / 2, this.height - (this.margin << 1), -7967666);
        // When the menu can be shown, the first entry is selected and its default button becomes
        // active; otherwise -1 matches no row, so update draws no cursor and no offset texts.
        if (GameCanvas.canShowMenu()) {
            this.selectedIndex = 0;
            if (NpcBook.entries.size() > 0) {
                this.selectIndex(this.selectedIndex);
                if (this.selected != null) {
                    // The entry list can hold a null element, in which case the previous button is
                    // kept.
                    this.activeButton = this.selected.defaultButton();
                }
            } else {
                this.activeButton = null;
            }
            this.initialButton = this.activeButton;
        } else {
            this.selectedIndex = -1;
        }
    }

    @Override
    public final void onMouseDown(int buttonId, int arg) {
        // Id 0 is the id actionButton is created with; it opens the detail dialog only when an
        // entry is selected.
        switch (buttonId) {
            case 0: {
                if (this.selected == null) break;
                this.openDetail();
            }
        }
    }

    @Override
    public final void update(Graphics2 graphics2) {
        GameCanvas.clipToScreen(graphics2);
        PanelRenderer.drawPanel(graphics2, this.x, this.y, this.width, this.height - this.margin, (byte)0, 4);
        this.drawFrame(graphics2);
        // Rows start two margins below the top. drawFrame has translated by -scroll.target, so
        // rowY is in content coordinates. A target of 100 with 32-pixel rows gives firstRow 3 and
        // rowY = 2 * margin + 96.
        int top = this.margin << 1;
        int left = this.margin + 16;
        int firstRow = this.scroll.target / this.rowHeight;
        int lastRow = firstRow + this.visibleRows;
        int rowY = top + this.rowHeight * firstRow;
        for (int row = firstRow; row < lastRow; ++row) {
            // The visible window can run past either end of the list, so rows outside it are
            // skipped but still advance rowY.
            if (row >= 0 && row < NpcBook.entries.size()) {
                Npc npc = (Npc)NpcBook.entries.get(row);
                // Icon frames are indexed by state + 1.
                PanelRenderer.stateIcons.draw(npc.state + 1, left + 6, rowY + this.rowHeight / 4, 0, 3, graphics2);
                // the selected row scrolls its texts when they are too long
                if ((this.titleHint.scrolling || this.detailHint.scrolling) && this.selectedIndex == row && Screen.isHardMode((byte)1) && this.scroll.target == this.scroll.pos) {
                    // The narrower clip hides title text shifted past the hint width, and the
                    // drawFrame call after the texts reapplies the panel clip for the rows that
                    // follow.
                    graphics2.setClip(left + 14, rowY - 2, this.titleHint.maxWidth, this.rowHeight);
                    // State 0 draws the locked title, with the icon name appended only for type 0
                    // entries.
                    if (npc.state == 0) {
                        Fonts.NotifyPanel.drawString(graphics2, new StringBuffer(String.valueOf(Strings.lockedTitle)).append(npc.type == 0 ? npc.iconName() : "").toString(), left + 14 - this.titleHint.offset, rowY - 2, 0);
                    } else {
                        Fonts.Connection3.drawString(graphics2, new StringBuffer(String.valueOf(npc.title)).append(npc.iconName()).toString(), left + 14 - this.titleHint.offset, rowY - 2, 0);
                    }
                    Fonts.Game.drawString(graphics2, npc.hint, left + 20 - this.detailHint.offset, rowY + GameCanvas.lineHeight - 2 - 2, 0);
                    this.drawFrame(graphics2);
                } else {
                    if (npc.state == 0) {
                        Fonts.NotifyPanel.drawString(graphics2, new StringBuffer(String.valueOf(Strings.lockedTitle)).append(npc.type == 0 ? npc.iconName() : "").toString(), left + 14, rowY - 2, 0);
                    } else {
                        Fonts.Connection3.drawString(graphics2, new StringBuffer(String.valueOf(npc.title)).append(npc.iconName()).toString(), left + 14, rowY - 2, 0);
                    }
                    Fonts.Game.drawString(graphics2, npc.hint, left + 20, rowY + GameCanvas.lineHeight - 2 - 2, 0);
                }
                if (this.selectedIndex == row && Screen.isHardMode((byte)1)) {
                    // The cursor sits left of the row and shifts by frameCounter / 2 % 3 pixels,
                    // giving a small repeating wobble.
                    graphics2.drawRegion(PanelRenderer.cursorImage, 0, 0, 12, 16, 4, left - GameCanvas.frameCounter / 2 % 3, rowY + 4, 10);
                }
            }
            rowY += this.rowHeight;
        }
        // The base panel and scroll bar are drawn only in this mode, and the bar only when maxPos
        // shows there is something to scroll.
        if (Screen.isHardMode((byte)1)) {
            super.update(graphics2);
            if (this.scroll.maxPos > 0) {
                this.scrollBar.paint(graphics2);
            }
        }
    }

    /**
     * Clips to the panel interior, one pixel wider on each side and excluding the bottom margin,
     * then translates so content coordinates land scrolled up by scroll.target.
     */
    private void drawFrame(Graphics2 graphics2) {
        GameCanvas.clipToScreen(graphics2);
        graphics2.setClip(this.x - 1, this.y + 1, this.width + 2, this.height - 1 - this.margin - 1);
        graphics2.translate(this.x, this.y);
        graphics2.translate(0, - this.scroll.target);
    }

    @Override
    public final void onShow() {
        this.scroll.settle();
        this.scrollBar.setScroll(this.scroll.target, this.scroll.maxPos);
        // titleHint advances through step(), while detailHint runs the same logic inline. After 10
        // ticks the offset grows by step each call, and once it reaches maxOffset, or when the
        // hint is not scrolling, both offset and ticks return to 0. With step 2 and maxOffset 40,
        // the text pauses, scrolls during ticks 11 to 30, then jumps back.
        this.titleHint.step();
        Hint hint = this.detailHint;
        if (hint.scrolling) {
            ++hint.ticks;
            if (hint.ticks > 10) {
                hint.offset += hint.step;
            }
            if (hint.offset < hint.maxOffset) {
                return;
            }
        }
        hint.offset = 0;
        hint.ticks = 0;
    }

    @Override
    public final void handleKeyButtons() {
        boolean moved = false;
        // Group 1 moves the selection up and group 3 moves it down; each group is released so one
        // press moves one row.
        if (GameCanvas.isActionGroupHeld(1)) {
            -- this.selectedIndex;
            GameCanvas.releaseActionGroup(1);
            moved = true;
        } else if (GameCanvas.isActionGroupHeld(3)) {
            ++ this.selectedIndex;
            GameCanvas.releaseActionGroup(3);
            moved = true;
        }
        // Groups 0 and 2 never move the selection; they only call Screen.setDifficulty(0) and are
        // released.
        if (GameCanvas.isActionGroupHeld(0) || GameCanvas.isActionGroupHeld(2)) {
            Screen.setDifficulty((byte)0);
            GameCanvas.releaseActionGroup(0);
            GameCanvas.releaseActionGroup(2);
        }
        if (moved) {
            // PanelRenderer.clampIndex bounds the index by the last entry, size - 1.
            this.selectedIndex = PanelRenderer.clampIndex(this.selectedIndex, NpcBook.entries.size() - 1, false);
            this.selectIndex(this.selectedIndex);
            if (this.selected != null) {
                this.activeButton = this.selected.defaultButton();
                this.initialButton = this.activeButton;
            }
            if (GameCanvas.canShowMenu()) {
                // Centres the selected row. Index 4 with 32-pixel rows in a 160-pixel panel gives
                // 5 * 32 - 80 = 80.
                this.scroll.setPos((this.selectedIndex + 1) * this.rowHeight - this.height / 2);
            }
        }
        super.handleKeyButtons();
    }

    @Override
    public final void handleClick() {
        this.scroll.trackX();
        if (GameCanvas.tapped && NpcBook.entries.size() > 0 && GameCanvas.isPointInRect(this.x, this.y, this.width, this.height)) {
            int row;
            // Pointer y converted to content coordinates: pointerY 150, panel y 40, margin 8 and
            // target 64 give 150 - 40 - 16 + 64 = 158, which is row 4.
            int offset = GameCanvas.pointerY - this.y - (this.margin << 1) + this.scroll.target;
            if (offset >= 0 && (row = offset / this.rowHeight) < NpcBook.entries.size()) {
                // A tap on the selected row opens its detail, while a tap on another row only
                // selects it, so two taps are needed to open a new entry.
                if (row == this.selectedIndex) {
                    this.openDetail();
                } else {
                    this.selectedIndex = row;
                }
                this.selectIndex(this.selectedIndex);
                this.activeButton = this.selected.defaultButton();
            }
            // Any tap inside a non-empty panel is consumed here, even one below the last row.
            GameCanvas.tapped = false;
        }
        super.handleClick();
    }

    /**
     * The title text is the entry title plus its icon name, or only the locked title for state 0.
     * Both hints restart with the selected-row fonts.
     */
    private void selectIndex(int index) {
        this.selected = (Npc)NpcBook.entries.get(index);
        if (this.selected != null) {
            String text = new StringBuffer(String.valueOf(this.selected.title)).append(this.selected.iconName()).toString();
            if (this.selected.state == 0) {
                text = Strings.lockedTitle;
            }
            this.titleHint.start(text, Fonts.selectedTitleFont);
            this.detailHint.start(this.selected.hint, Fonts.selectedHintFont);
        }
    }

    /**
     * Opens a status dialog for the current selection.
     */
    private void openDetail() {
        Dialog dialog = new Dialog();
        dialog.showStatus(this.selected, false);
        GameCanvas.openDialog(dialog);
    }

    public static void cinitclone() {
        active = false;
    }

    /**
     * Drops the static action button and clears the active flag.
     */
    public static void clears() {
        actionButton = null;
        active = false;
    }

    static {
        // Registers the class with Static under 78 and resets its statics when the class loads.
        Static.regClass(78);
        ItemListPanel2.cinitclone();
    }
}
