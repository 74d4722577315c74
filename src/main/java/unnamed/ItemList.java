/*
 * Draws a scrollable popup of CommandData rows and handles its input. drawPopup stacks rows at
 * rowHeight intervals, each with a sprite frame picked by the entry's type, a fixed image and the
 * entry's names split into a left and a right column, with separator images between rows. update()
 * animates the inherited scroller, closes every screen when a tap lands outside the popup, then
 * moves the wrapped scroll offset on slot 1 or 3 input. handleAction reacts only to action -1,
 * which also clears screens.
 */
package unnamed;

public final class ItemList extends Popup {
    /**
     * Every element must be a CommandData, because drawPopup casts each element without checking.
     */
    public com.dorverio.onepiece.ObjectList entries;

    public ItemList() {
        this.entries = new com.dorverio.onepiece.ObjectList();
    }

    public final void handleAction(final int n, final int n2) {
        switch (n) {
        default: {
            return;
        }
        case -1: {
            PirateWarCanvas.clearScreens();
            return;
        }
        }
    }

    @Override
    public final void drawPopup(final com.dorverio.onepiece.Graphics2 graphics) {
        drawPanel(graphics, this.left, this.top, this.width, this.height, this.height);
        graphics.setClipRect(this.left + 10, this.top + 8, this.width - 20, this.height - 16);
        // A negative origin shift by the scroller target moves content upward as the target grows;
        // centerCanvasView at the end undoes it before the hover item is drawn.
        graphics.shiftOrigin(0, -super.scroller.target);
        int n = this.top;
        for (int i = 0, n2 = this.left + 5, n3 = 20; i < this.entries.size(); ++i) {
            final CommandData entry = (CommandData) this.entries.get(i);
            GameHud.sprite30.drawFrame(entry.type, n2 + this.width / 2, n + n3, 0, 3, graphics);
            final int length = entry.names.length;
            // The names start 30 px below the icon row (n + 20 + 30 = n + 50); type 1 entries
            // start higher, at n + 35.
            int n4 = n + n3 + 30;
            if (entry.type == 1) {
                n4 = n + 35;
            }
            graphics.drawImage(GameHud.hudImage37, n2 + this.width / 2, n + this.rowHeight / 2 + 18, 3);
            // The first length / 2 names go in the left column at width / 4, and the rest in the
            // right column at 3 * width / 4. With 4 names, indices 0 and 1 go left and 2 and 3 go
            // right; with an odd count the extra name lands on the right.
            for (int j = 0; j < length; ++j) {
                // Type 2 entries draw each name under a Strings.eG caption, half a line above and
                // half a line below n4, and give it no per-index vertical step.
                if (entry.type == 2) {
                    if (j < length / 2) {
                        com.dorverio.onepiece.TextStyle.TextStyleH.draw(graphics, Strings.eG, n2 + this.width / 4, n4 - PirateWarCanvas.lineHeight / 2, 2);
                        com.dorverio.onepiece.TextStyle.TextStyleH.draw(graphics, entry.names[j], n2 + this.width / 4, n4 + PirateWarCanvas.lineHeight / 2, 2);
                    }
                    else {
                        com.dorverio.onepiece.TextStyle.TextStyleB.draw(graphics, Strings.eG, n2 + this.width / 4 * 3, n4 - PirateWarCanvas.lineHeight / 2, 2);
                        com.dorverio.onepiece.TextStyle.TextStyleB.draw(graphics, entry.names[j], n2 + this.width / 4 * 3, n4 + PirateWarCanvas.lineHeight / 2, 2);
                    }
                }
                else if (j < length / 2) {
                    // Other types step 30 px per name; for the left half, j % (length / 2) equals
                    // j. side chooses which column gets outlined text: side 0 the left, side 1 the
                    // right.
                    if (entry.side == 0) {
                        GameHud.drawOutlinedText(graphics, entry.names[j], n2 + this.width / 4, n4 + 30 * (j % (length / 2)), 2, 6, 7);
                    }
                    else {
                        com.dorverio.onepiece.TextStyle.TextStyleH.draw(graphics, entry.names[j], n2 + this.width / 4, n4 + 30 * (j % (length / 2)), 2);
                    }
                }
                else if (entry.side == 1) {
                    GameHud.drawOutlinedText(graphics, entry.names[j], n2 + this.width / 4 * 3, n4 + 30 * (j - length / 2), 2, 4, 7);
                }
                else {
                    com.dorverio.onepiece.TextStyle.TextStyleB.draw(graphics, entry.names[j], n2 + this.width / 4 * 3, n4 + 30 * (j - length / 2), 2);
                }
            }
            // Separators go between rows only. Three pieces sit 40 px apart, starting 60 px left
            // of centre, and the third is cut to a 38x5 region.
            if (i < this.entries.size() - 1) {
                for (int k = 0; k < 3; ++k) {
                    if (k == 2) {
                        graphics.drawImageRegion(GameHud.hudImage36, 0, 0, 38, 5, 0, n2 + this.width / 2 - 60 + 80, n + this.rowHeight + 4, 0);
                    }
                    else {
                        graphics.drawImage(GameHud.hudImage36, n2 + this.width / 2 - 60 + k * 40, n + this.rowHeight + 4, 0);
                    }
                }
            }
            n += this.rowHeight;
        }
        PirateWarCanvas.centerCanvasView(graphics);
        // The hover item is drawn after the origin reset, so it stays in screen coordinates and
        // ignores scrolling; it is drawn only without pointer events.
        if (!PirateWarCanvas.hasPointerEvents && ItemList.hoverItem != null) {
            ItemList.hoverItem.render(graphics, ItemList.hoverItem.anchorX, ItemList.hoverItem.anchorY);
        }
    }

    @Override
    public final void update() {
        super.scroller.animate();
        this.updateItems();
        this.updateButtons();
    }

    public final void updateButtons() {
        boolean scrolled = false;
        if (PirateWarCanvas.isSkillSlotHeld(1)) {
            super.scrollOffset--;
            PirateWarCanvas.releaseSkillSlot(1);
            scrolled = true;
        }
        else if (PirateWarCanvas.isSkillSlotHeld(3)) {
            super.scrollOffset++;
            PirateWarCanvas.releaseSkillSlot(3);
            scrolled = true;
        }
        if (scrolled) {
            // The offset wraps within 0..size-1. On touch control the scroller centres that row:
            // with offset 2, rowHeight 40 and height 96 the position is 3 * 40 - 40 = 80.
            super.scrollOffset = GameHud.wrapIndex(super.scrollOffset, this.entries.size() - 1, false);
            if (PirateWarCanvas.isTouchControlEnabled()) {
                super.scroller.setPosition((super.scrollOffset + 1) * super.rowHeight - (super.height - 16) / 2);
            }
        }
        super.updateBase();
    }

    public final void updateItems() {
        super.scroller.stepX();
        if (PirateWarCanvas.touchTapped && !PirateWarCanvas.isPointIn(super.left, super.top, super.width, super.height)) {
            PirateWarCanvas.clearScreens();
            // The tap is consumed here so later handlers in the same frame do not act on it again.
            PirateWarCanvas.touchTapped = false;
        }
    }
}
