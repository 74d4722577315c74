/*
 * Paged list panel showing Notice rows with a rank icon, a name and a second text line. Next-page
 * and previous-page buttons do not change the page locally: they send a request for the
 * neighbouring page index. onSelect and onCancel build context menus in GameState.sharedMenu, and
 * which entries they show depends on kind, touch support and the row. paintRow, paintFrame and
 * paintHighlight draw the rows, the titled frame with the page number and the selection bar.
 */
package game;

import com.dorverio.onepiece2.ActorList;
import com.dorverio.onepiece2.Canvas2;
import com.dorverio.onepiece2.Fonts;
import com.dorverio.onepiece2.GameImage;

public final class ItemSlotWidget
extends ItemListPanel {
    /**
     * Command codes 12, 13 and 14 given here return through onScroll.
     */
    private Widget plusButton;
    private Widget minusButton;
    private Widget infoButton;
    /**
     * Zero-based page index; the frame shows it as index + 1.
     */
    private byte index;
    public static ItemSlotWidget currentInstance;

    static {
        Static.regClass(33);
        ItemSlotWidget.cinitclone();
    }

    /**
     * On touch devices the OK button is moved to the top-right corner and doubles as rightBtn.
     */
    public ItemSlotWidget(byte panelType, ActorList actorList, String title, byte index) {
        super(panelType, actorList, title, 200, 180);
        this.index = index;
        this.plusButton = new Widget(Strings.nextPage, 12, this);
        this.minusButton = new Widget(Strings.prevPage, 13, this);
        this.infoButton = new Widget(Strings.infoLabel, 14, this);
        if (GameState.hasTouch) {
            this.okButton.setLabelAndSprite(this.left + 20 + this.width - 34, this.top - 10, MenuPanel.leftBar, "");
            this.rightBtn = this.okButton;
        }
        this.layoutSlots(GameState.lineHeight + 12, this.items);
    }

    @Override
    public final void onScroll(int command, int arg) {
        switch (command) {
            case 12: {
                PacketSender.getInstance().sendByteShortByte((byte)3, this.kind, (byte)(this.index + 1));
                return;
            }
            case 13: {
                PacketSender.getInstance().sendByteShortByte((byte)3, this.kind, (byte)(this.index - 1));
                return;
            }
            case 14: {
                // Info forwards to the player's ranking button and sets animating.
                GameState.player.rankingButton.onClick();
                this.animating = true;
                return;
            }
        }
        super.onScroll(command, arg);
    }

    @Override
    public final void onSelect() {
        if (this.rowItems.size() == 0) {
            return;
        }
        this.selectedItem = (Notice)this.rowItems.get(this.selectedRow);
        if (this.selectedItem != null && this.selectedItem.id != BattleScene.hero.typeId) {
            ActorList actorList = new ActorList();
            if (this.selectedItem.priority == 1) {
                actorList.add(this.deleteButton);
            }
            if (this.kind == 2) {
                actorList.add(this.helpButton);
            }
            if (actorList.size() > 0) {
                GameState.sharedMenu.open(actorList, 2, this.selectedItem.name);
            }
        }
    }

    @Override
    public final void onCancel() {
        ActorList actorList = new ActorList();
        String header = Strings.menu;
        if (this.rowItems.size() > 0) {
            this.selectedItem = (Notice)this.rowItems.get(this.selectedRow);
            if (this.selectedItem != null && !GameState.hasTouch) {
                actorList.add(this.deleteButton);
                header = this.selectedItem.name;
            }
        }
        if (this.kind == 7 || this.kind == 6 || this.kind == 4) {
            actorList.add(this.plusButton);
            actorList.add(this.minusButton);
        } else if (this.kind == 2) {
            actorList.add(this.infoButton);
            if (!GameState.hasTouch) {
                actorList.add(this.helpButton);
            }
        }
        GameState.sharedMenu.open(actorList, 2, header);
    }

    @Override
    public final void paintRow(Canvas2 canvas, Notice notice, int x, int y, int rowIndex, int rowState) {
        if (notice == null) {
            return;
        }
        canvas.setColor(-4942486);
        canvas.fillRect(x, y - 1, 28, 29);
        canvas.fillRect(x + 32, y - 1, this.width - 32 - 60, 29);
        canvas.setColor(-7373732);
        canvas.fillRect(x + 1, y, 26, 27);
        canvas.fillRect(x + 32 + 1, y, this.width - 34 - 60, 27);
        if (notice.level < 10) {
            if (PanelSkin.iconTopSheet == null) {
                PanelSkin.iconTopSheet = new TiledImage(GameImage.loadFromResource("/interface/icontop.png"), 24, 24);
            } else if (notice.level < 3) {
                PanelSkin.iconTopSheet.drawFrame(notice.level, x + 14, y + 14, 0, 3, canvas);
            } else {
                PanelSkin.iconTopSheet.drawFrame(3, x + 14, y + 14, 0, 3, canvas);
            }
        } else {
            Fonts.normal.drawString(canvas, String.valueOf(notice.level + 1), x + 14, y + 8, 2);
        }
        x += 32;
        // Kind 6 rows show an item icon and two text lines, then return before the status icon and
        // the ride parts.
        if (this.kind == 6) {
            GridRef gridRef;
            if ((gridRef = EquipItem.loadIconDef(notice.iconId)) != null && gridRef.definition != null) {
                canvas.drawImage(gridRef.definition, x + 10, y + 8, 3);
            }
            Fonts.normal.drawString(canvas, notice.name, x + 20, y + 2, 0);
            Fonts.small.drawString(canvas, notice.text, x + 2, y + 1 + GameState.fontHeight, 0);
            return;
        }
        String name = notice.name;
        PanelSkin.statusIcons.drawFrame(notice.priority, x + 25, y + 5, 0, 3, canvas);
        if (notice.dismissed) {
            PanelSkin.drawGlowText(canvas, name, x + 31, y, 0, 0, 7);
        } else {
            Fonts.normal.drawString(canvas, name, x + 30, y, 0);
        }
        Fonts.small.drawString(canvas, notice.text, x + 25, y + GameState.fontHeight, 0);
        Character.drawRideParts(canvas, notice.sizeA, notice.sizeB, notice.sizeC, x + 10, y + this.rowHeight / 2 + 32, 0);
    }

    @Override
    public final void paintFrame(Canvas2 canvas) {
        // The panel starts 20 pixels above top to leave room for the title.
        PanelSkin.drawDecoratedPanel(canvas, this.left, this.top - 20, this.width, this.height + 20, 1);
        Fonts.title.drawString(canvas, this.title, this.left + this.width / 2, this.top + GameState.lineHeight / 2 + 3, 2);
        Fonts.normal.drawString(canvas, new StringBuffer(String.valueOf(Strings.pageText)).append(this.index + 1).toString(), this.left + this.width / 2, this.top + this.height - GameState.lineHeight / 2 - 20, 2);
    }

    @Override
    public final void paintHighlight(Canvas2 canvas, int x, int y, int rowIndex) {
        canvas.setColor(-4840926);
        canvas.fillRect(x, y + this.selectedRow * this.rowHeight, 29, 30);
        canvas.fillRect(x + 31, y + this.selectedRow * this.rowHeight, this.width - 32 - 60 + 1, 30);
    }

    public static void cinitclone() {
    }

    public static void clears() {
        currentInstance = null;
    }
}
