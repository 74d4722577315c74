/*
 * Shows a vertically scrolling list of buttons in a panel, leaving selection and scrolling to a
 * MenuList. update draws separators, a highlight for the selected row, and only the rows near the
 * visible window, all shifted by the scroller's smooth scroll. onShow animates the scroller and
 * handleKeyButtons updates it each tick.
 */
package game2;

import com.dorverio.onepiece4.Graphics2;
import com.dorverio.onepiece4.ObjectList;

public final class ScrollMenu extends BasePanel {
    private MenuList scroller = new MenuList();

    public ScrollMenu(String title, ObjectList pages) {
        this.title = title;
        this.itemHeight = GameCanvas.fieldHeight;
        if (GameCanvas.hasPointerEvents) {
            this.itemHeight = 32;
        }
        this.scroller.left = this.left;
        this.scroller.width = this.width;
        this.scroller.height = this.height - this.margin * 3;
        this.scroller.itemHeight = this.itemHeight;
        this.scroller.top = this.top;
        this.scroller.drawTop = this.scroller.top;
        this.scroller.showItems(pages);
        // Touch devices start with nothing selected; key devices start on the first row.
        if (GameCanvas.hasPointerEvents) {
            this.scroller.selected = -1;
        } else {
            this.scroller.selected = 0;
        }
        this.visibleRows = 6;
    }

    public final void refresh() {
        if (GameCanvas.hasPointerEvents) {
            this.scroller.selected = -1;
        } else {
            this.scroller.selected = 0;
        }
        this.scroller.scrollOffset = 0;
        this.scroller.smoothScroll = 0;
        this.scroller.showItems(GameCanvas.playerInfo.getMenuItems());
    }

    public final void update(Graphics2 g) {
        GameCanvas.clipToScreen(g);
        int bottom = this.top + this.height - this.margin - 1;
        // Clips to the panel interior above the bottom margin, then shifts drawing up by the
        // scroll so rows use list coordinates.
        g.setClip(this.left - 1, this.top + 1, this.width + 2, bottom - this.top - 1);
        g.translate(0, -this.scroller.smoothScroll);
        for (int i = 0; i < this.scroller.items.size() - 1; ++i) {
            g.setColor(PanelRenderer.barColors[4]);
            // Each row except the last gets a separator, drawn as a 2-pixel line over a 4-pixel
            // one inset by a pixel.
            g.fillRect(this.scroller.left + 8, this.scroller.top + 3 + this.scroller.itemHeight + i * this.scroller.itemHeight - 1, this.scroller.width - 8 - 8, 2);
            g.fillRect(this.scroller.left + 8 + 1, this.scroller.top + 3 + this.scroller.itemHeight + i * this.scroller.itemHeight - 2, this.scroller.width - (8 + 1) - (8 + 1), 4);
        }
        // Rows are drawn from one above the first visible to just past the window. With itemHeight
        // 32, smoothScroll 100 and visibleCount 5 this is rows 2 to 8. With only 8 items, end
        // becomes 8 and start shifts back to 1.
        int start = this.scroller.smoothScroll / this.scroller.itemHeight - 1;
        if (start < 0) {
            start = 0;
        }
        int end = start + this.scroller.visibleCount + 2;
        if (end > this.scroller.items.size()) {
            end = this.scroller.items.size();
            start = end - this.scroller.visibleCount - 2;
            if (start < 0) {
                start = 0;
            }
        }
        if (Screen.isHardMode((byte)1) && this.scroller.selected >= 0 && (!GameCanvas.hasPointerEvents || this.scroller.cooldown > 0)) {
            int tx = this.scroller.left + 10;
            int ty = this.scroller.top + 4 + 3 + this.scroller.selected * this.scroller.itemHeight;
            int width = this.scroller.width - 10 - 10;
            int height = this.scroller.itemHeight - 4 - 4;
            drawHighlight(g, tx, ty, width, height);
        }
        for (int i = start; i < end; ++i) {
            Button item = (Button)this.scroller.items.get(i);
            item.drawAt(g, this.scroller.left + this.scroller.width / 2, this.scroller.top + 4 + this.scroller.itemHeight / 4 + i * this.scroller.itemHeight, 2, false);
        }
        super.update(g);
    }

    public final void onShow() {
        this.scroller.animate();
        super.onShow();
    }

    public final void handleKeyButtons() {
        // Action groups 0 and 2 reset the difficulty to 0 and are released so they are not handled
        // again.
        if (GameCanvas.isActionGroupHeld(0) || GameCanvas.isActionGroupHeld(2)) {
            Screen.setDifficulty((byte)0);
            GameCanvas.releaseActionGroup(0);
            GameCanvas.releaseActionGroup(2);
        }
        this.scroller.update();
        super.handleKeyButtons();
    }

    public final void handleClick() {
        super.handleClick();
    }
}
