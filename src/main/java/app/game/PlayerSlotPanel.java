/*
 * A ranked list panel built on SelectionPanel, with Mail entries drawn as a rank cell beside a
 * name cell and behaviour chosen by slotIndex. Commands 12 and 13 ask the server for the list at
 * index plus or minus one, 14 returns to the main panel, and every other command goes to the
 * parent. onBack and onSelect build command menus from slotIndex, touch mode and the selected
 * entry.
 */
package app.game;

import com.dorverio.onepiece3.Canvas2;
import com.dorverio.onepiece3.FontLoader;
import app.game.com.dorverio.onepiece.ImageUtil;
import com.dorverio.onepiece3.ObjectList;

/**
 * PlayerSlotPanel -- Ranked entry list with buttons that request
 * the next or previous index.
 */
public final class PlayerSlotPanel extends SelectionPanel {

    // Panel singleton
    public static PlayerSlotPanel instance;
    // Button / widget
    private TextSprite increaseButton;   // 12
    private TextSprite decreaseButton;   // 13
    private TextSprite closeButton3;     // 14
    // Panel state
    private byte index;

    static {
        Static.regClass(33);
        cinitclone();
    }

    /**
     * The button ids 12, 13 and 14 match the cases in onPointerPress. On touch-only devices the
     * confirm button moves near the panel's top right and becomes active.
     */
    public PlayerSlotPanel(byte menuId, ObjectList items, String title, byte index) {
        super(menuId, items, title, 200, 180);
        this.index = index;
        this.increaseButton = new TextSprite(Strings.increaseText, 12, this);
        this.decreaseButton = new TextSprite(Strings.decreaseText, 13, this);
        this.closeButton3 = new TextSprite(Strings.closeText, 14, this);
        if (GameCanvas.touchOnly) {
            this.confirmButton.configure(this.panelX + 20 + this.panelWidth - 34, this.panelY - 10, MenuPanel.primaryMenu, "");
            this.activeButton = this.confirmButton;
        }
        onPointerPress(GameCanvas.lineHeight + 12, listHeight);
    }

    /**
     * onPointerPress() — Handles a command by its id.
     *
     * Args:
     *   cmd — command ID
     *   i — extra argument passed on to the parent
     */
    public final void onPointerPress(int cmd, int i) {
        switch (cmd) {
        case 12:
            // Sends request type 3 with the current slotIndex and the neighbouring index. index
            // itself is assigned only in the constructor, so this panel's footer keeps its number.
            ServerPacketSender.getInstance().sendListRequest((byte) 3, slotIndex, (byte) (index + 1));
            return;
        case 13:
            ServerPacketSender.getInstance().sendListRequest((byte) 3, slotIndex, (byte) (index - 1));
            return;
        case 14:
            GameCanvas.popupManager.mainPanel.show();
            closed = true;
            return;
        default:
            super.onPointerPress(cmd, i);
        }
    }

    /*
     * onSelect() -- shows the commands for the selected entry
     */
    public final void onSelect() {
        if (dataList.size() == 0) return;
        this.selectedEntry = (Mail) this.dataList.elementAt(selectedRow);
        if (selectedEntry == null) return;
        // 玩家不能操作自己
        if (selectedEntry.id == BattleScene.player.typeId) return;
        // Reached only with a non-empty list, a non-null row and an entry other than the player's
        // own. Detail needs status 1 and drop needs slotIndex 2, and with neither no menu appears.
        ObjectList cmds = new ObjectList();
        if (selectedEntry.status == 1) {
            cmds.addElement(detailButton);
        }
        if (this.slotIndex == 2) {
            cmds.addElement(dropButton);
        }
        if (cmds.size() > 0) {
            GameCanvas.menuUi.showMenu(cmds, 2, this.selectedEntry.name);
        }
    }

    /**
     * onBack() — Builds and shows the panel's command menu.
     */
    public final void onBack() {
        // Unlike onSelect, this always shows a menu, even an empty one. The entry name becomes the
        // title only when detail was added, which happens only without touch-only input. Slots 7,
        // 6 and 4 get the paging buttons, and slot 2 gets close, plus drop without touch-only
        // input.
        ObjectList cmds = new ObjectList();
        String tip = Strings.menuTitle;
        if (dataList.size() > 0) {
            this.selectedEntry = (Mail) this.dataList.elementAt(selectedRow);
            if (this.selectedEntry != null) {
                if (!GameCanvas.touchOnly) {
                    cmds.addElement(this.detailButton);
                    tip = this.selectedEntry.name;
                }
            }
        }
        if (this.slotIndex == 7 || this.slotIndex == 6 || this.slotIndex == 4) {
            cmds.addElement(this.increaseButton);
            cmds.addElement(this.decreaseButton);
        } else if (this.slotIndex == 2) {
            cmds.addElement(this.closeButton3);
            if (!GameCanvas.touchOnly) {
                cmds.addElement(this.dropButton);
            }
        }
        GameCanvas.menuUi.showMenu(cmds, 2, tip);
    }

    public final void drawEntry(Canvas2 g, Mail entry, int x, int y, int rowIndex, int rowState) {
        if (entry == null) {
            return;
        }
        // Two outlined cells, a 28x29 rank cell and a name cell panelWidth minus 92 wide, each
        // filled again one pixel in.
        g.setColor(-4942486);
        g.fillRect(x, y - 1, 28, 29);
        g.fillRect(x + 32, y - 1, this.panelWidth - 32 - 60, 29);
        g.setColor(-7373732);
        g.fillRect(x + 1, y, 26, 27);
        g.fillRect(x + 32 + 1, y, this.panelWidth - 34 - 60, 27);
        if (entry.rank < 10) {
            // The icon sheet loads on the first row ranked below 10, and that row draws no icon on
            // that call. After that, ranks 0 to 2 use their own frame and 3 to 9 share frame 3.
            if (Painter2.rankIcons == null) {
                Painter2.rankIcons = new SpriteImage(ImageUtil.loadImage("/interface/icontop.png"), 24, 24);
            } else {
                if (entry.rank < 3) {
                    Painter2.rankIcons.drawFrame(entry.rank, x + 14, y + 14, 0, 3, g);
                } else {
                    Painter2.rankIcons.drawFrame(3, x + 14, y + 14, 0, 3, g);
                }
            }
        } else {
            // Ranks are zero-based, so rank 10 prints as 11.
            FontLoader.numberFont.drawString(g, new StringBuffer(String.valueOf(entry.rank + 1)).toString(), x + 14, y + 8, 2);
        }
        x += 32;
        // Slot 6 draws the potion icon, name and detail, then returns before the status icon and
        // indicators.
        if (this.slotIndex == 6) {
            IconData icon = PotionItem.getIcon(entry.iconId);
            if (icon != null && icon.info != null) {
                g.drawImage(icon.info, x + 10, y + 8, 3);
            }
            FontLoader.nameFont.drawString(g, entry.name, x + 20, y + 2, 0);
            FontLoader.smallFont.drawString(g, entry.detail, x + 2, y + 1 + GameCanvas.textBaseline, 0);
            return;
        }
        String name = entry.name;
        Painter2.statusIcons.drawFrame(entry.status, x + 25, y + 5, 0, 3, g);
        if (entry.highlighted) {
            Painter2.drawHighlightedText(g, name, x + 31, y, 0, 0, 7);
        } else {
            FontLoader.nameFont.drawString(g, name, x + 30, y, 0);
        }
        FontLoader.smallFont.drawString(g, entry.detail, x + 25, y + GameCanvas.textBaseline, 0);
        Actor.drawIndicators(g, entry.firstMark, entry.secondMark, entry.thirdMark, x + 10, y + this.rowHeight / 2 + 32, 0);
    }

    public final void onBackDraw(Canvas2 g) {
        // The background starts 20 px above panelY to hold the title, and the footer shows index
        // plus one.
        Painter2.drawPanelBackground(g, this.panelX, this.panelY - 20, this.panelWidth, this.panelHeight + 20, 1);
        FontLoader.titleFont.drawString(g, this.caption, this.panelX + this.panelWidth / 2, this.panelY + GameCanvas.lineHeight / 2 + 3, 2);
        FontLoader.nameFont.drawString(g, new StringBuffer(String.valueOf(Strings.indexLabel)).append(this.index + 1).toString(), this.panelX + this.panelWidth / 2, this.panelY + this.panelHeight - GameCanvas.lineHeight / 2 - 20, 2);
    }

    public final void drawRowHighlight(Canvas2 g, int x, int y, int row) {
        g.setColor(-4840926);
        // Highlights the selectedRow band at cell widths 29 and panelWidth minus 91, one pixel
        // wider than drawEntry's cells.
        g.fillRect(x, y + this.selectedRow * this.rowHeight, 29, 30);
        g.fillRect(x + 31, y + this.selectedRow * this.rowHeight, this.panelWidth - 32 - 60 + 1, 30);
    }

    public static void cinitclone() {
    }

    public static void clears() {
        instance = null;
    }
}
