/*
 * A singleton window that lists the entries of Player.effects10. Each row shows the entry's type
 * name and a bar built from its width and height, under a header with the rank, Player.phase and a
 * toggle icon chosen by serverId. layout must run before update, onShow and the input handlers,
 * because it creates the ScrollArea they read. Action groups 1 and 3 move the selected row. Key 5
 * sends a buy request for that row's type. A tap selects a row, and sends the request only while
 * Player.phase is above zero.
 */
package game2;

import com.dorverio.onepiece4.GameConfig;
import com.dorverio.onepiece4.Graphics2;
import game2.com.dorverio.onepiece.Util;

public final class ListWindow extends Screen {

    private int width;
    private int height;
    private int x;
    private int y;
    private int rowHeight;
    private int selected;
    private static ListWindow instance;
    private ScrollArea list;
    private Button scrollBar;

    public static ListWindow getInstance() {
        if (instance == null) {
            instance = new ListWindow();
        }
        return instance;
    }

    /**
     * Size is the screen minus a 10-pixel margin, capped at 180 by 240. Rows are 24 pixels with
     * pointer input and 20 without.
     */
    public ListWindow() {
        this.width = GameConfig.screenWidth - 10;
        this.height = GameConfig.screenHeight - 10;
        if (this.width > 180) this.width = 180;
        if (this.height > 240) this.height = 240;
        this.x = GameConfig.centerX - this.width / 2;
        this.y = GameConfig.centerY - this.height / 2;
        this.rowHeight = 24;
        if (!GameCanvas.hasPointerEvents) {
            this.rowHeight = 20;
        }
        this.scrollBar = new Button(Strings.closeLabel, 0, this);
        if (GameCanvas.hasPointerEvents) {
            this.scrollBar.layout(this.x - 14 + this.width, this.y + 14,
                                  BasePanel.fontSmall, "");
        }
        this.rightButton = this.scrollBar;
        this.lowerRightButton = this.scrollBar;
    }

    /**
     * Button 0, the close button, closes GameCanvas.playerInfo; all other ids are ignored.
     */
    public void onMouseDown(int button, int value) {
        switch (button) {
            case 0: GameCanvas.playerInfo.close(); break;
        }
    }

    /**
     * Height is only ever reduced here, and getInstance reuses the same object, so the smallest
     * height persists. Example: 3 entries at 24 pixels give 5 × 24 + 6 = 126. The list starts two
     * field heights below the top and scrolls by the entries' total height minus its visible
     * height.
     */
    public void layout() {
        if (this.height > (Player.effects10.size() + 2) * this.rowHeight
                + this.rowHeight / 4) {
            this.height = (Player.effects10.size() + 2) * this.rowHeight
                          + this.rowHeight / 4;
        }
        this.list = new ScrollArea(this.x, this.y + (GameCanvas.fieldHeight << 1),
                this.width, this.height - (GameCanvas.fieldHeight << 1),
                this.rowHeight, Player.effects10.size(),
                Player.effects10.size() * this.rowHeight
                - (this.height - (GameCanvas.fieldHeight << 1)), true);
    }

    public void update(Graphics2 g) {
        // The parent screen is drawn first, so this window appears over it.
        if (this.parent != null) this.parent.update(g);
        GameCanvas.clipToScreen(g);
        PanelRenderer.drawDialogFrame(g, this.x, this.y, this.width, this.height);
        int headerY = this.y + this.rowHeight;
        PanelRenderer.iconSheet.drawIcon(0,
                this.x + this.width / 2 - PanelRenderer.toggleIcon.width / 2 - 12,
                headerY, 0, 3, g);
        PanelRenderer.iconSheet.drawIcon(1,
                this.x + this.width / 2 + PanelRenderer.toggleIcon.width / 2 + 12,
                headerY, 0, 3, g);
        Util.boldFont.drawText(g,
                new StringBuffer(String.valueOf(WorldScene.gameState.rank)).toString(),
                this.x + this.width / 2 - PanelRenderer.toggleIcon.width / 2 - 12 + 1,
                headerY - 5, 2);
        Util.smallFont.drawText(g,
                new StringBuffer(String.valueOf(Player.phase)).toString(),
                this.x + this.width / 2 + PanelRenderer.toggleIcon.width / 2 + 12 + 1,
                headerY - 5, 2);
        PanelRenderer.toggleIcon.drawIcon(GameCanvas.serverId == 0 ? 0 : 1,
                this.x + this.width / 2, headerY, 0, 3, g);
        int rowY = headerY + (this.rowHeight + this.rowHeight / 4);
        if (Player.effects10 != null) {
            g.setClip(this.x, rowY - this.rowHeight / 4,
                    this.width,
                    this.height - (GameCanvas.fieldHeight << 1)
                        - this.rowHeight / 4);
            // The list is only shifted when it has a non-zero scroll range.
            if (this.list.maxPos != 0) {
                g.translate(0, -this.list.target);
            }
            // Draws only the rows near the view, starting two rows above the scroll position.
            // Example: target 100 with 24-pixel rows gives first = 4 - 2 = 2 and moves rowY down
            // 48. With height 240, last = 10 + 1 + 2 = 13, capped at the entry count.
            int first = this.list.target / this.rowHeight - 2;
            if (first < 0) first = 0;
            rowY += first * this.rowHeight;
            int last = this.height / this.rowHeight + 1 + first;
            if (last >= Player.effects10.size()) last = Player.effects10.size();
            for (int i = first; i < last; i++) {
                Extent ext = (Extent) Player.effects10.get(i);
                Util.tinyFont.drawText(g,
                        new StringBuffer(String.valueOf(
                            Card.itemTypes[ext.type].name)).append(": ").toString(),
                        this.x + 80, rowY - 4, 1);
                boolean highlighted = false;
                if (i == this.selected && GameCanvas.canShowMenu()) {
                    highlighted = true;
                }
                GameHud.drawRow(g, this.x + 80, rowY - 4,
                                   this.width - 90,
                                   ext.width, ext.height, highlighted);
                rowY += this.rowHeight;
            }
        }
        GameCanvas.clipToScreen(g);
        if (!GameCanvas.lowGraphics && PanelRenderer.cornerImages != null) {
            g.drawImage(PanelRenderer.cornerImages[8],
                    this.x + this.width - 36,
                    this.y + this.height - 36, 0);
        }
        // On pointer devices the close button draws itself; otherwise the inherited drawContent
        // runs instead.
        if (GameCanvas.hasPointerEvents) {
            this.scrollBar.update(g, this.scrollBar.anchorX, this.scrollBar.anchorY);
        } else {
            super.drawContent(g);
        }
    }

    public void onShow() {
        if (this.list.maxPos > 0) this.list.settle();
        if (this.parent != null) this.parent.onShow();
    }

    public void handleKeyButtons() {
        int moved = 0;
        if (GameCanvas.isActionGroupHeld(1)) {
            this.selected--;
            GameCanvas.releaseActionGroup(1);
            moved = 1;
        } else if (GameCanvas.isActionGroupHeld(3)) {
            this.selected++;
            GameCanvas.releaseActionGroup(3);
            moved = 1;
        } else if (GameCanvas.keyDown[5]) {
            GameCanvas.clearKey(5);
            selectRow(this.selected);
        }
        if (moved != 0) {
            // Clamped against the last entry index. When the list can scroll, the target puts the
            // selected row half the visible height below the top.
            this.selected = PanelRenderer.clampIndex(this.selected, Player.effects10.size() - 1, false);
            if (this.list.maxPos > 0) {
                this.list.setPos(this.selected * this.rowHeight
                                    - this.list.boundH / 2);
            }
        }
        super.handleKeyButtons();
    }

    /**
     * listY is 1.5 rows below the top. Example: y 40 with 24-pixel rows gives listY 76, and a tap
     * at 130 with scroll 0 gives 54/24 = row 2. Any tap inside the window is consumed, even when
     * it hits no row.
     */
    public void handleClick() {
        if (this.list.maxPos > 0) this.list.trackX();
        super.handleClick();
        if (GameCanvas.tapped) {
            int listY = this.y + (this.rowHeight << 1) - this.rowHeight / 2;
            if (GameCanvas.isPointInRect(this.x, this.y, this.width, this.height)) {
                int dy = GameCanvas.pointerY - (listY - this.list.target);
                int index = dy / this.rowHeight;
                if (dy >= 0 && index < Player.effects10.size()) {
                    this.selected = index;
                    if (Player.phase > 0) {
                        selectRow(this.selected);
                    }
                }
                GameCanvas.tapped = false;
            }
        }
    }

    /**
     * Indexes outside the list, including -1, are ignored; the request carries the entry's type as
     * a short.
     */
    private static void selectRow(int index) {
        if (index >= 0 && index < Player.effects10.size()) {
            Extent ext = (Extent) Player.effects10.get(index);
            ServerPacketSender.getInstance().sendBuyItem((byte) 0, (short) ext.type);
        }
    }

    public static void cinitclone() {
    }

    /**
     * The next getInstance builds a new window with freshly computed sizes.
     */
    public static void clears() {
        instance = null;
    }

    static {
        Static.regClass(43);
        cinitclone();
    }
}
