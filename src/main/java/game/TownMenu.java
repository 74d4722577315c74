/*
 * Grid item menu whose actions are numbered cases in onScroll, reached through widgets that carry
 * those numbers. buildMenu creates the widgets for the current mode, with modes 4 and 5 building
 * only two. buildItems picks the focused item and asks it for its buttons, and the chosen cases
 * then open prompts, quantity dialogs or sub menus, or send packets through PacketSender. Static
 * state is shared by all instances and links the steps. The quantity set in case 8 is sent in case
 * 9, and the items collected by prepareQuickUse or prepareHeal are sent by scrollToSelected after
 * the confirm widget triggers case 16.
 */
package game;

import com.dorverio.onepiece2.ActorList;
import com.dorverio.onepiece2.GameMidlet;
import game.com.silvershield.onepiece.Platform;

/** Item grid menu whose buttons depend on the mode. */
public final class TownMenu extends ItemGridPanel {
    /**
     * Read by buildMenu to choose which widgets to build and passed by buildItems to getChildren;
     * mode 0 also computes extras.
     */
    private byte mode3;
    public Widget primaryButton, levelButton, actionButton, noButton, okButton;
    public Widget useButton, useStackButton, tradeButton;
    private Widget sellEntry;
    private Widget buyEntry;
    public Widget stashButton, noMenuButton, okMenuButton, sendButton;
    /**
     * Static, so each buildMenu call on any instance replaces it.
     */
    public static Widget enterButton;
    public static Widget leaveButton;
    private static Widget confirmMenu;
    /**
     * costFactor and costCap price a type 3 item in the case 8 prompt; unitCost multiplies the
     * quantity for other types.
     */
    public static short costFactor;
    public static short costCap;
    public static short unitCost;
    /**
     * Carries the amount from the case 8 prompt to the case 9 packet.
     */
    private static short quantity;
    /**
     * Items gathered by prepareQuickUse or prepareHeal, each sent as its own packet by
     * scrollToSelected.
     */
    private static ActorList pendingUnits;

    static {
        Static.regClass(74);
        cinitclone();
    }

    public static void cinitclone() {
        quantity = 1;
        pendingUnits = new ActorList();
    }

    /**
     * Full Constructor.
     * @param name Menu name.
     * @param items Items to be displayed.
     * @param mode Selects which buttons are built.
     * @param cols Passed to the grid panel.
     */
    public TownMenu(String name, ActorList items, byte mode, int cols) {
        super(name, items, Player.maxItems, cols);

        this.mode3 = mode;
        // Grid starts scrolled to the top.
        scrollPos = 0;
    }

    /**
     * Changing mode does not rebuild widgets; buildMenu must be called again to get the buttons
     * for the new mode.
     */
    public void setMode(byte mode) {
        this.mode3 = mode;
    }

    public void buildMenu() {
        if (mode3 == 4) {
            primaryButton = new Widget(Strings.use, 0, this);
            selectButton = new Widget(Strings.labelDefault, 10, this);
            return;
        }

        if (mode3 == 5) {
            sendButton = new Widget(Strings.ok, 27, this);
            selectButton = new Widget(Strings.labelDefault, 10, this);
            return;
        }

        // Widgets carry the case numbers that onScroll handles; okButton and noButton both use
        // case 26 and differ only in 0 versus 1, the value case 26 tests as id.
        primaryButton = new Widget(Strings.use, 0, this);
        levelButton = new Widget(Strings.titleSelect, 1, this);
        actionButton = new Widget(Strings.use, 7, this);
        okButton = new Widget(Strings.ok, 26, 0, this);
        noButton = new Widget(Strings.labelNo, 26, 1, this);
        tradeButton = new Widget(Strings.titleTrade, 17, this);
        useButton = new Widget(Strings.use, 11, 0, this);
        useStackButton = new Widget(Strings.use, 21, 0, this);

        selectButton = new Widget(Strings.labelDefault, 10, this);
        new Widget(Strings.labelFeed, 18, this);
        sellEntry = new Widget(Strings.labelSwap, 19, this);
        buyEntry = new Widget(Strings.labelExchange, 20, this);

        stashButton = new Widget(Strings.labelStash, 23, this);
        noMenuButton = new Widget(Strings.labelDefault, 24, this);
        okMenuButton = new Widget(Strings.labelDefault, 25, this);

        enterButton = new Widget(Strings.actionEnter, 14, this);
        leaveButton = new Widget(Strings.actionLeave, 15, this);

        confirmMenu = new Widget(Strings.ok, 16, this);
    }

    /**
     * The int parameter selected is the case number and shadows the field, so this.selected is the
     * chosen item; id is the extra value, such as a level index or a yes or no choice. Most cases
     * return quietly when no item is chosen.
     */
    public void onScroll(int selected, int id) {
        ActorList list;
        Widget button;

        switch (selected) {
            case 0: {
                if (this.selected == null) {
                    return;
                }
                // Only item types 4 and 8 react to the primary action.
                if (this.selected.type != 4
                        && this.selected.type != 8) {
                    return;
                }
                this.selected.onSelected();
                return;
            }
            case 1: {
                list = new ActorList();
                // Builds two case 2 widgets for i = 3 and 4, labelled level 4 and 5 with touch, by
                // levelNames[3] and [4] with named ranks, or otherwise by (i << 1) + 1, which
                // gives 7 and 9.
                int i = 3;
                while (i < 5) {
                    if (GameState.hasTouch) {
                        button = new Widget(new StringBuffer(String.valueOf(Strings.level)).append(" ").append(i + 1).toString(), 2, i, this);
                    } else {
                        if (Platform.namedRanks) {
                            String strText = new StringBuffer(String.valueOf(Strings.level)).append(" ").append(Strings.levelNames[i]).toString();
                            button = new Widget(strText, 2, i, this);
                        } else {
                            String strText2 = new StringBuffer(String.valueOf(Strings.level)).append(" ").append((i << 1) + 1).toString();
                            button = new Widget(strText2, 2, i, this);
                        }
                    }
                    list.add((Object) button);
                    i++;
                }
                GameState.sharedMenu.open(list, 2, Strings.titleSelect);
                return;
            }
            case 2: {
                if (this.selected == null) {
                    return;
                }
                if (this.selected.type != 4) {
                    return;
                }
                // Assigns the chosen type 4 item to slot id, then starts a HUD cooldown of 100.
                Player.assignSlot(id, null, this.selected);
                HudPanel.cooldown = 100;
                return;
            }
            case 7: {
                if (this.selected == null) {
                    return;
                }
                PacketSender.getInstance().sendShortByte(this.selected.typeId, this.selected.type);
                return;
            }
            case 8: {
                String string;
                if (this.selected == null) {
                    return;
                }
                // Quantity defaults to 1 and is read from the dialog only for non type 3 items;
                // negative or unparseable input gives 1 and the result is capped at the stack, so
                // input 12 with a stack of 5 gives 5.
                quantity = 1;
                if (this.selected.type != 3 && !(dialog == null)) {
                    try {
                        quantity = (short) Integer.parseInt(dialog.inputField.getText());
                        if (quantity < 0) {
                            quantity = 1;
                        }
                    } catch (Exception e) {
                        quantity = 1;
                    }
                    if (quantity > this.selected.stack) {
                        quantity = this.selected.stack;
                    }
                }
                // id 0 shows a priced sell prompt confirmed by case 9 with id 0; any other id
                // shows an amount prompt whose button sends case 9 with id 1.
                if (id == 0) {
                    String countText = new StringBuffer(String.valueOf(quantity)).toString();
                    String itemName = this.selected.name;
                    int nCost = 0;
                    if (this.selected.type == 3) {
                        // Type 3 price uses badgeIndex * 2 + maxLevel / 10 + 1, so badge 1 and
                        // maxLevel 25 give index 5 and cost 30 + 5 * costFactor, capped at
                        // costCap; other types cost quantity times unitCost, e.g. 4 * 50 = 200.
                        int levelIndex = (this.selected.badgeIndex << 1) + this.selected.maxLevel / 10 + 1;
                        nCost = 30 + levelIndex * costFactor;
                        if (nCost > costCap) {
                            nCost = costCap;
                        }
                    } else {
                        nCost = quantity * unitCost;
                    }
                    String costText = new StringBuffer(String.valueOf(nCost)).toString();
                    GameState.showPopupWithButton(string = GameMidlet.formatArgs(Strings.sellPrompt, new String[]{countText, itemName, costText, Strings.beri}), new Widget(Strings.ok, 9, 0, this), true);
                } else {
                    string = GameMidlet.formatArgs(Strings.inputAmount2, new String[]{new StringBuffer().append(quantity).toString(), this.selected.name});
                    GameState.showPopupWithButton(string, new Widget(Strings.labelNo, 9, 1, this), true);
                }
                return;
            }
            case 9: {
                if (this.selected == null) {
                    return;
                }
                // Sends the confirmed choice with the quantity left by case 8, then closes all
                // popups.
                PacketSender.getInstance().sendMixedFour((byte) id, this.selected.typeId, this.selected.type, quantity);
                GameState.closeAllPopups();
                return;
            }
            case 10: {
                // buildItems returns null when the focused slot holds no item, and then no menu
                // opens.
                if ((list = this.buildItems()) == null) {
                    return;
                }
                GameState.sharedMenu.open(list, 2, Strings.menu);
                return;
            }
            case 11: {
                if (this.selected == null) {
                    return;
                }
                PacketSender.getInstance().sendByteShortByteInt((byte) 1, this.selected.typeId, this.selected.type, 1);
                return;
            }
            case 12: {
                // Popups close first; a single item is used directly, while a stack opens an
                // amount dialog handled by case 13.
                GameState.closeAllPopups();
                if (this.selected == null) {
                    return;
                }
                if (this.selected.stack == 1) {
                    PacketSender.getInstance().sendByteShortByteInt((byte) 1, this.selected.typeId, this.selected.type, 1);
                } else {
                    dialog = GameState.createTextInput(Strings.inputAmount, new Widget(Strings.use, 13, 0, this), true, this.selected.displayName);
                }
                GameState.overlayScreen = dialog;
                return;
            }
            case 13: {
                if (this.selected == null) {
                    return;
                }
                // Parses like case 8, but caps the amount by the matching entry in Player.itemList
                // rather than by this.selected; if no entry matches, it returns without closing
                // popups.
                int qty = 0;
                try {
                    qty = Integer.parseInt(dialog.inputField.getText());
                    if (qty < 0) {
                        qty = 1;
                    }
                } catch (Exception e) {
                    qty = 1;
                }
                ItemEntry curItem = ItemEntry.findByType(this.selected.type, this.selected.typeId, Player.itemList);
                if (curItem == null) {
                    return;
                }
                if (qty > curItem.stack) {
                    qty = curItem.stack;
                }
                GameState.closeAllPopups();
                PacketSender.getInstance().sendByteShortByteInt((byte) 1, this.selected.typeId, this.selected.type, qty);
                return;
            }
            case 14: {
                // Collects items for confirmation; the confirm widget then leads to case 16.
                prepareQuickUse(items);
                return;
            }
            case 15: {
                prepareHeal(items);
                return;
            }
            case 16: {
                scrollToSelected();
                return;
            }
            case 17: {
                list = new ActorList();
                list.add(enterButton);
                list.add(leaveButton);
                GameState.sharedMenu.open(list, 2, Strings.titleTrade);
                return;
            }
            case 18: {
                if (this.selected == null) {
                    return;
                }
                // Sends the chosen item's typeId with fixed bytes 1 and 0.
                PacketSender.getInstance().sendByteShortByte((byte) 1, this.selected.typeId, (byte) 0);
                return;
            }
            case 19: {
                list = new ActorList();
                list.add(new Widget(Strings.labelOption1, 20, 1, this));
                list.add(new Widget(Strings.labelOption2, 20, 2, this));
                // Both options come back as case 20 with id 1 or 2.
                GameState.showPopup(Strings.titleChoose, list, false);
                return;
            }
            case 20: {
                // Option 1 turns autoLoot on, saves, then sends tickets and closes; option 2 turns
                // it off, saves and closes without sending; any other id only sends and closes.
                if (id == 1) {
                    Player.autoLoot = true;
                    DataFiles.save();
                } else if (id == 2) {
                    Player.autoLoot = false;
                    DataFiles.save();
                    GameState.closeAllPopups();
                    return;
                }
                Player.sendInventoryTickets((byte) 7);
                GameState.closeAllPopups();
                return;
            }
            case 21: {
                if (this.selected == null) {
                    return;
                }
                // A single item is used at once; a stack offers use all (case 22) or choose an
                // amount (case 12).
                if (this.selected.stack == 1) {
                    PacketSender.getInstance().sendByteShortByteInt((byte) 1, this.selected.typeId, this.selected.type, 1);
                    return;
                }
                ActorList choices = new ActorList();
                choices.add(new Widget(Strings.all, 22, 0, this));
                choices.add(new Widget(Strings.labelUseItem, 12, 0, this));
                GameState.showPopupWithTitle(new StringBuffer(String.valueOf(Strings.upgradePrefix)).append(this.selected.displayName).toString(), choices, true, this.selected.name);
                return;
            }
            case 22: {
                if (this.selected == null) {
                    return;
                }
                // Only id 0 sends the whole stack; every other id just closes popups.
                if (id == 0) {
                    PacketSender.getInstance().sendByteShortByteInt((byte) 1, this.selected.typeId, this.selected.type, this.selected.stack);
                }
                GameState.closeAllPopups();
                return;
            }
            case 23: {
                list = new ActorList();
                list.add(buyEntry);
                list.add(sellEntry);
                GameState.sharedMenu.open(list, 2, Strings.menu);
                return;
            }
            case 24: {
                list = new ActorList();
                list.add(noButton);
                GameState.sharedMenu.open(list, 2, Strings.menu);
                return;
            }
            case 25: {
                list = new ActorList();
                list.add(okButton);
                GameState.sharedMenu.open(list, 2, Strings.menu);
                return;
            }
            case 26: {
                // Type 3 skips the quantity dialog and goes straight to the case 8 prompt.
                // Nothing happens when no item is selected.
                if (this.selected == null) {
                    return;
                }
                if (this.selected.type == 3) {
                    onScroll(8, id);
                    return;
                }
                // id 0 wires the dialog to the case 8 sell prompt with id 0, any other id to case
                // 8 with id 1.
                if (id == 0) {
                    dialog = GameState.createTextInput(Strings.inputAmount, new Widget(Strings.ok, 8, 0, this), true, this.selected.displayName);
                } else {
                    dialog = GameState.createTextInput(Strings.inputAmount, new Widget(Strings.labelNo, 8, 1, this), true, this.selected.displayName);
                }
                GameState.overlayScreen = dialog;
                return;
            }
            case 27: {
                if (this.selected == null) {
                    return;
                }
                // Sends the chosen item's typeId with fixed bytes 4 and 0; this is the action
                // behind sendButton in mode 5.
                PacketSender.getInstance().sendByteByteShort((byte) 4, (byte) 0, this.selected.typeId);
                return;
            }
        }
    }

    /**
     * Sends one packet per collected item with choice 0 and quantity 1, then closes popups; the
     * list is cleared by the next prepare call, not here.
     */
    private static void scrollToSelected() {
        for (int i = 0; i < pendingUnits.size(); i++) {
            ItemEntry curItem = (ItemEntry) pendingUnits.get(i);
            PacketSender.getInstance().sendMixedFour((byte) 0, curItem.typeId, curItem.type, (short) 1);
        }

        GameState.closeAllPopups();
    }

    /**
     * Collects type 3 items with badge index 0 and asks for confirmation.
     * @param list The items in the grid
     */
    private static void prepareQuickUse(ActorList list) {
        // Clearing first keeps items from an earlier collection from being sent again.
        pendingUnits.clear();

        for (int i = 0; i < list.size(); i++) {
            ItemEntry curItem = (ItemEntry) list.get(i);
            if (curItem != null && curItem.type == 3
                    && curItem.badgeIndex == 0) {
                pendingUnits.add(curItem);
            }
        }

        // The prompt includes the count, e.g. three matching items put 3 in the message; an empty
        // collection shows a message instead.
        if (pendingUnits.size() > 0) {
            GameState.showPopupWithButton(new StringBuffer(String.valueOf(Strings.fusePrefix)).append(pendingUnits.size()).append(" ").append(Strings.fuseJoin).append(" ").append(Strings.actionEnter).append("?").toString(), confirmMenu, true);
        } else {
            GameState.showMessage(Strings.noFuseMessage);
        }
    }

    /**
     * Collects type 3 items with badge index 0 or 1 and asks for confirmation.
     * @param list The items in the grid
     */
    private static void prepareHeal(ActorList list) {
        // Same flow as prepareQuickUse but also accepts badge index 1, and it ends the prompt with
        // the leave label.
        pendingUnits.clear();

        for (int i = 0; i < list.size(); i++) {
            ItemEntry curItem = (ItemEntry) list.get(i);
            if (curItem != null && curItem.type == 3
                    && (curItem.badgeIndex == 0
                    || curItem.badgeIndex == 1)) {
                pendingUnits.add(curItem);
            }
        }

        if (pendingUnits.size() > 0) {
            GameState.showPopupWithButton(new StringBuffer(String.valueOf(Strings.fusePrefix)).append(pendingUnits.size()).append(" ").append(Strings.fuseJoin).append(" ").append(Strings.actionLeave).append("?").toString(), confirmMenu, true);
        } else {
            GameState.showMessage(Strings.noDissolveMessage);
        }
    }

    /** Selects the item at the current index and returns its buttons. */
    public ActorList buildItems() {
        ItemEntry curItem = null;
        ActorList list = null;

        // Relies on focus indexing items; an empty slot leaves selected unchanged and returns
        // null.
        curItem = (ItemEntry) items.get(focus);
        if (curItem != null) {
            selected = curItem;
            list = selected.getChildren(mode3);
            if (mode3 == 0) {
                // In mode 0 extras holds the comparison built for the newly chosen item.
                extras = ItemEntry.buildDiff(selected);
            }
        }

        return list;
    }

    /**
     * Resets shared state; cinitclone must run again before pendingUnits is used, and quantity is
     * left at 0 until case 8 sets it.
     */
    public static void clears() {
        enterButton = null;
        leaveButton = null;
        confirmMenu = null;
        costFactor = 0;
        costCap = 0;
        unitCost = 0;
        quantity = 0;
        pendingUnits = null;
    }
}
