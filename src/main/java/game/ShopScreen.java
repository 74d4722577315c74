/*
 * Shows Player.partyList on one shared list screen, with a gauge per entry and popups of action
 * buttons. Selecting or cancelling on a row builds a popup whose buttons carry codes matching
 * cases in onScroll. Those cases send a request through PacketSender, open the chat menu or a
 * trade dialog, or fall back to the base list. onTick refreshes each entry from its matching unit
 * every 100 frames.
 */
package game;

import com.dorverio.onepiece2.ActorList;
import com.dorverio.onepiece2.Canvas2;
import com.dorverio.onepiece2.Fonts;

public final class ShopScreen
        extends
           ItemListPanel {
    /**
     * Codes 3, 7, 8, 9 and 10 on these buttons are the keys handled in onScroll below.
     */
    private Widget useButton = new Widget(Strings.use, 3,
            0, this);
    private Widget buyButton = new Widget(Strings.buy
            + " " + Strings.listSuffix, 7,
            0, this);
    private Widget sellButton = new Widget(Strings.sell
            + " " + Strings.listSuffix, 8,
            0, this);
    private Widget tradeButton = new Widget(
            Strings.trade + " " + Strings.listSuffix, 9,
            0, this);
    private Widget backButton = new Widget(Strings.back, 10,
            0, this);
    public static ShopScreen instance;

    static {
        Static.regClass(67);
        cinitclone();
    }

    /**
     * Lazily created over Player.partyList; clears drops it, so the next call builds a fresh
     * screen.
     */
    public static ShopScreen getInstance() {
        if (instance == null) {
            return instance = new ShopScreen((byte) -1,
                    Player.partyList);
        }
        return instance;
    }

    /**
     * Private constructor — use getInstance().
     */
	private ShopScreen(byte typeId, ActorList items) {
        super((byte) -1, items, Strings.shop,
                180, 180);
        this.leftBtn = this.okButton;
        this.rightBtn = this.cancelButton;
        this.centerBtn = this.closeButton;
    }

    public final void loadItems() {
        // Touch devices start with the first row selected.
        if (GameState.isTouchAllowed()) {
            this.selectedIndex = 0;
        }
        layoutSlots(0, this.items);
    }

    public final void onScroll(int key, int value) {
        switch (key) {
            case 3 :
                // Sends request byte 2 with the chosen entry's id; without a selection nothing is
                // sent.
                if (this.selectedItem != null) {
                    PacketSender.getInstance().sendByteShortD((byte) 2,
                            (short) this.selectedItem.id);
                }
                return;
            case 7 :
                // Codes 7 and 8 send request bytes 2 and 3 with the hero's own typeId rather than
                // a row's id.
                PacketSender.getInstance().sendByteShortD((byte) 2,
                        BattleScene.hero.typeId);
                return;
            case 8 :
                PacketSender.getInstance().sendByteShortD((byte) 3,
                        BattleScene.hero.typeId);
                return;
            case 9 :
                GameState.chatMenu.addMessage(Strings.listSuffix, "", "",
                        (byte) 0, true);
                GameState.chatMenu.showFrom(getInstance());
                return;
            case 10 :
                MessageDialog messageDialog = new MessageDialog();
                messageDialog.showTrade(BattleScene.hero.parent);
                GameState.setPopup(messageDialog);
                return;
            default :
                super.onScroll(key, value);
        }
    }

    public final void onSelect() {
        // An empty list opens no menu.
        if (this.rowItems.size() == 0) {
            return;
        }
        this.selectedItem = (Notice) this.rowItems
                .get(this.selectedRow);
        // The hero's own row gets no menu here.
        if (this.selectedItem != null
                && this.selectedItem.id != BattleScene.hero.typeId) {
            ActorList buffer = new ActorList();
            Notice buff = Notice.findById(BattleScene.hero.typeId,
                    Player.partyList);
            // The category of the hero's party entry gates the use button; with no entry for the
            // hero it defaults to 1, which allows it.
            byte level = 1;
            if (buff != null) {
                level = buff.category;
            }
            buffer.add(this.deleteButton);
            buffer.add(this.extraButton);
            buffer.add(this.editButton);
            if (level == 1) {
                buffer.add(this.useButton);
            }
            GameState.sharedMenu.open(buffer, 2,
                    this.selectedItem.name);
        }
    }

    public final void onCancel() {
        if (this.rowItems.size() == 0) {
            return;
        }
        this.selectedItem = (Notice) this.rowItems
                .get(this.selectedRow);
        // Unlike onSelect, this also covers the hero's own row. Buy, trade and back always appear;
        // sell needs hero category 1, use needs that and no touch, and delete, extra and edit need
        // no touch.
        if (this.selectedItem != null) {
            ActorList tradeButtons = new ActorList();
            tradeButtons.add(this.buyButton);
            tradeButtons.add(this.tradeButton);
            tradeButtons.add(this.backButton);
            Notice buff = Notice.findById(BattleScene.hero.typeId,
                    Player.partyList);
            byte level = 1;
            if (buff != null) {
                level = buff.category;
            }
            if (level == 1) {
                tradeButtons.add(this.sellButton);
                if (!GameState.hasTouch) {
                    tradeButtons.add(this.useButton);
                }
            }
            if (!GameState.hasTouch) {
                tradeButtons.add(this.deleteButton);
                tradeButtons.add(this.extraButton);
                tradeButtons.add(this.editButton);
            }
            GameState.sharedMenu.open(tradeButtons, 2,
                    this.selectedItem.name);
        }
    }

    public final void paintRow(Canvas2 g, Notice shopItem,
            int x, int y, int col, int row) {
        String name = shopItem.name;
        // A negative priority hides the suffix; priority 3 draws as "name - 3".
        if (shopItem.priority >= 0) {
            name = name + " - " + shopItem.priority;
        }
        // Column 0 draws outlined text, and the other columns use the normal font.
        if (col == 0) {
            PanelSkin.drawOutlinedText(g, name, x, y, 0,
                    (byte) 0, (byte) 7);
        } else {
            Fonts.normal.drawString(g, name, x, y, 0);
        }
        HudPanel.drawGauge(g, (byte) 1, shopItem.posX,
                shopItem.posY, x, y + 12, 0,
                6, 66, -1, false, 0, false);
        Fonts.small.drawString(g, TileMap.getName(shopItem.iconId)
                + " " + Strings.level + " "
                + TileMap.nextByte((byte) shopItem.level), x + this.padding,
                y + 19, 0);
    }

    public final void onTick() {
        super.onTick();
        // Runs the refresh only on frames divisible by 100.
        if (GameState.frameCounter % 100 != 0) {
            return;
        }
        for (int i = 0; i < BattleScene.units.size(); i++) {
            Character ch = (Character) BattleScene.units.get(i);
            for (int j = 0; j < Player.partyList.size(); j++) {
                Notice shopItem = (Notice) Player.partyList.get(j);
                // Only units in state 0 update entries with the same id, and each match copies hp,
                // maxHp and level. Each refresh scans every unit against every entry.
                if (shopItem.id == ch.typeId && ch.state == 0) {
                    shopItem.setPosition(ch.hp, ch.maxHp, ch.level);
                }
            }
        }
    }

    public static void cinitclone() {
    }

    public static void clears() {
        instance = null;
    }

}
