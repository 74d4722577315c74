/*
 * A menu panel listing centered text rows through a ChoiceBox that owns scrolling and selection.
 * The constructor fits the scroller to the content area, reset animates it and useQuickSlot
 * updates it. updateAndDraw draws separators, the highlight and only the rows near the scroll
 * position.
 */
package app.game;

import com.dorverio.onepiece3.Canvas2;
import com.dorverio.onepiece3.ObjectList;

public final class ListPanel2 extends MenuPanel {
    private ChoiceBox scroller = new ChoiceBox();

    public ListPanel2(String title, ObjectList items) {
        this.title = title;
        this.rowSpacing = GameCanvas.listRowHeight;
        // Touch-only devices use 32-pixel rows and start with no row selected, marked by -1.
        if (GameCanvas.touchOnly) {
            this.rowSpacing = 32;
        }
        this.scroller.posX = this.contentX;
        this.scroller.width = this.contentWidth;
        // The scroller's height leaves room for three paddings below the list.
        this.scroller.height = this.contentHeight - (this.padding * 3);
        this.scroller.itemHeight = this.rowSpacing;
        this.scroller.posY = this.contentY;
        this.scroller.slideY = this.scroller.posY;
        this.scroller.openScrollList(items);
        if (GameCanvas.touchOnly) {
            this.scroller.selected = -1;
        } else {
            this.scroller.selected = 0;
        }
        this.kind = (byte) 6;
    }

    public final void updateAndDraw(Canvas2 g) {
        GameCanvas.drawOverlay(g);
        g.setClip(this.contentX - 1, this.contentY + 1, this.contentWidth + 2, this.contentHeight - 1 - this.padding - 1);
        g.translate(0, -this.scroller.scrollTarget);
        // Each gap between rows gets a two-layer separator, so there are items.size()-1 of them,
        // each just under its row.
        for (int i = 0; i < this.scroller.items.size() - 1; i++) {
            g.setColor(Painter2.shadowColors[4]);
            g.fillRect(this.scroller.posX + 8, (this.scroller.posY + 3) + this.scroller.itemHeight + (i * this.scroller.itemHeight) + (-1), (this.scroller.width - 8) - 8, 2);
            g.fillRect(this.scroller.posX + 8 + 1, (this.scroller.posY + 3) + this.scroller.itemHeight + (i * this.scroller.itemHeight) + (-2), ((this.scroller.width - 8) - 8) - 2, 4);
        }
        // Rows are drawn from one before the first visible row, for visibleCount+2 rows, and the
        // window is shifted back near the end. With itemHeight 32, scrollTarget 100, visibleCount
        // 5 and 7 items, start is 2 and end 9, clamped to end 7 and start 0.
        int startIdx = (this.scroller.scrollTarget / this.scroller.itemHeight) - 1;
        if (startIdx < 0) {
            startIdx = 0;
        }
        int endIdx = startIdx + this.scroller.visibleCount + 2;
        if (endIdx > this.scroller.items.size()) {
            endIdx = this.scroller.items.size();
            startIdx = endIdx - this.scroller.visibleCount - 2;
            if (startIdx < 0) {
                startIdx = 0;
            }
        }
        // On touch-only devices the highlight shows only while the scroller's cooldown runs.
        if (Scene.isMode((byte) 1) && this.scroller.selected >= 0 && (!GameCanvas.touchOnly || this.scroller.cooldown > 0)) {
            drawRowHighlight(g, this.scroller.posX + 10, this.scroller.posY + 7 + (this.scroller.selected * this.scroller.itemHeight), (this.scroller.width - 10) - 10, this.scroller.itemHeight - 8);
        }
        for (int i2 = startIdx; i2 < endIdx; i2++) {
            ((TextSprite) this.scroller.items.get(i2)).drawAligned(g, this.scroller.posX + (this.scroller.width / 2), this.scroller.posY + 4 + (this.scroller.itemHeight / 4) + (i2 * this.scroller.itemHeight), 2, false);
        }
        super.updateAndDraw(g);
    }

    public final void reset() {
        this.scroller.animate();
        super.reset();
    }

    public final void useQuickSlot() {
        // Key pair 0 or 2 returns the scene to mode 0. Both pairs are cleared so the press is not
        // handled twice.
        if (GameCanvas.isKeyPairPressed(0) || GameCanvas.isKeyPairPressed(2)) {
            Scene.setMode((byte) 0);
            GameCanvas.clearKeyPair(0);
            GameCanvas.clearKeyPair(2);
        }
        this.scroller.update();
        super.useQuickSlot();
    }

    public final void handleSlotTouch() {
        super.handleSlotTouch();
    }

    /**
     * Rows are reloaded from the inventory, not from the list given to the constructor, and
     * scrolling returns to the top.
     */
    public final void resetSelection() {
        if (GameCanvas.touchOnly) {
            this.scroller.selected = -1;
        } else {
            this.scroller.selected = 0;
        }
        this.scroller.scrollOffset = 0;
        this.scroller.scrollTarget = 0;
        this.scroller.openScrollList(GameCanvas.inventory.getItems());
    }
}
