/*
 * Item-grid menu for town services whose entries and behaviour depend on mode5. Entries carry a
 * command number and an optional argument that onPointerPress dispatches on, and commands chain
 * through dialogs. Command 10 loads the grid item under the cursor through getItems and lists its
 * sub-entries. Command 26 opens a quantity dialog, command 8 computes the price and asks for
 * confirmation, and command 9 sends the trade. Bulk commands gather kind 3 items into the shared
 * static selectedList, and a single confirmation then sends each one. Quantity, prices and the
 * bulk entries are static, so every instance shares them.
 */
package app.game;

import com.dorverio.onepiece3.GameMidlet;
import com.dorverio.onepiece3.ObjectList;
import app.game.com.dorverio.onepiece.Options;

public final class TownMenu extends ItemGrid {

    /**
     * Selects which entries buildMenu creates and is passed to each item's getSubEntries; mode 0
     * also builds displayItems.
     */
    private byte mode5;
    public TextSprite healSlot;
    public TextSprite trainSlot;
    public TextSprite restSlot;
    public TextSprite sellSlot;
    public TextSprite equipSlot;
    public TextSprite reviveSlot;
    public TextSprite sleepSlot;
    public TextSprite tavernSlot;
    private TextSprite buySlot;
    private TextSprite sellAllSlot;
    public TextSprite upgradeSlot;
    public TextSprite rentSlot;
    public TextSprite leaveSlot;
    public TextSprite healAllSlot;
    public static TextSprite bulkSellSlot;
    public static TextSprite bulkDiscardSlot;
    private static TextSprite confirmSlot;
    /**
     * Price inputs for command 8, assigned outside this class: trainStep and trainCap apply to
     * kind 3 items and unitPrice to the rest.
     */
    public static short trainStep;
    public static short trainCap;
    public static short unitPrice;
    /**
     * Quantity chosen in command 8 and carried into the packet sent by command 9.
     */
    private static short quantity;
    /**
     * Items gathered by bulk commands 14 and 15 and sent by command 16.
     */
    private static ObjectList selectedList;

    static {
        Static.regClass(74);
        cinitclone();
    }

    public static void cinitclone() {
        quantity = 1;
        selectedList = new ObjectList();
    }

    public TownMenu(String title, ObjectList items, byte mode, int columns) {
        super(title, items, Player.capacity, columns);
        mode5 = mode;
        menuPage = 0;
    }

    public final void setMode(byte m) {
        mode5 = m;
    }

    /**
     * Modes 4 and 5 build one action entry plus activeEntry; every other mode builds the full set,
     * including the static bulk entries that commands 14 to 17 reuse.
     */
    public final void buildMenu() {
        if (mode5 == 4) {
            healSlot = new TextSprite(Strings.actionLabel, 0, this);
            activeEntry = new TextSprite(Strings.defaultLabel, 10, this);
        } else if (mode5 == 5) {
            healAllSlot = new TextSprite(Strings.confirmLabel, 27, this);
            activeEntry = new TextSprite(Strings.defaultLabel, 10, this);
        } else {
            healSlot = new TextSprite(Strings.actionLabel, 0, this);
            trainSlot = new TextSprite(Strings.trainLabel, 1, this);
            restSlot = new TextSprite(Strings.actionLabel, 7, this);
            equipSlot = new TextSprite(Strings.confirmLabel, 26, 0, this);
            sellSlot = new TextSprite(Strings.declineLabel, 26, 1, this);
            tavernSlot = new TextSprite(Strings.tavernLabel, 17, this);
            reviveSlot = new TextSprite(Strings.recoverLabel, 11, 0, this);
            sleepSlot = new TextSprite(Strings.recoverLabel, 21, 0, this);
            activeEntry = new TextSprite(Strings.defaultLabel, 10, this);
            new TextSprite(Strings.extraLabel, 18, this);
            buySlot = new TextSprite(Strings.buyLabel, 19, this);
            sellAllSlot = new TextSprite(Strings.sellAllLabel, 20, this);
            upgradeSlot = new TextSprite(Strings.upgradeLabel, 23, this);
            rentSlot = new TextSprite(Strings.defaultLabel, 24, this);
            leaveSlot = new TextSprite(Strings.defaultLabel, 25, this);
            bulkSellSlot = new TextSprite(Strings.sellVerb, 14, this);
            bulkDiscardSlot = new TextSprite(Strings.discardVerb, 15, this);
            confirmSlot = new TextSprite(Strings.confirmLabel, 16, this);
        }
    }

    public final void onPointerPress(int command, int arg) {
        TextSprite item;
        switch (command) {
            case 0:
                // Only kinds 4 and 8 respond to activation.
                if (selectedItem != null && (selectedItem.kind == 4 || selectedItem.kind == 8)) {
                    selectedItem.onActivate();
                    break;
                }
                break;
            case 1:
                TownMenu menuObj = this;
                ObjectList options = new ObjectList();
                // Offers slots 3 and 4, each entry carrying command 2 with the slot as arg; labels
                // read 4 and 5 when numbered, the slot name when names are on, and otherwise 1 +
                // 2i, that is 7 and 9.
                for (int i = 3; i < 5; i++) {
                    TextSprite entry;
                    if (GameCanvas.numberedSlots)
                        entry = new TextSprite(Strings.slotPrefix + " " + (i + 1), 2, i, menuObj);
                    else if (Options.useSlotNames)
                        entry = new TextSprite(Strings.slotPrefix + " " + Strings.slotNames[i], 2, i, menuObj);
                    else
                        entry = new TextSprite(Strings.slotPrefix + " " + (1 + (i << 1)), 2, i, menuObj);
                    options.add(entry);
                }
                GameCanvas.choiceBox.openList(options, 2, Strings.trainLabel);
                break;
            case 2:
                // Only kind 4 items can go into a skill slot, and the HUD cooldown is set to 100
                // afterwards.
                if (selectedItem == null || selectedItem.kind != 4)
                    return;
                Player.setSkillSlot(arg, null, selectedItem);
                BattleHud.cooldown = 100;
                break;
            case 7:
                if (selectedItem == null)
                    return;
                ServerPacketSender.getInstance().sendShortByteC(selectedItem.itemId, selectedItem.kind);
                break;
            case 8:
                if (selectedItem == null)
                    return;
                // Kind 3 items always trade one unit; for other kinds the dialog text is parsed,
                // negative or unparsable text becomes 1, and the result is capped at the item's
                // count.
                quantity = 1;
                if (selectedItem.kind != 3 && dialog != null) {
                    try {
                        quantity = (short) Integer.parseInt(dialog.input.getText());
                        if (quantity < 0)
                            quantity = 1;
                    } catch (Exception e) {
                        quantity = 1;
                    }
                    if (quantity > selectedItem.count)
                        quantity = selectedItem.count;
                }
                if (arg == 0) {
                    int cost;
                    if (selectedItem.kind == 3) {
                        // Kind 3 price: iconIndex 2, speed 35 and trainStep 10 give 30 + (4 + 3 +
                        // 1) * 10 = 110, cut to trainCap if that is lower; other kinds cost
                        // quantity * unitPrice, so 3 units at 25 cost 75.
                        cost = 30 + ((selectedItem.iconIndex << 1) + selectedItem.speed / 10 + 1) * trainStep;
                        if (cost > trainCap)
                            cost = trainCap;
                    } else {
                        cost = quantity * unitPrice;
                    }
                    String buyMsg = GameMidlet.format(Strings.buyPrompt, new String[] { new StringBuffer().append(quantity).toString(), selectedItem.name, new StringBuffer().append(cost).toString(), Strings.currencyUnit });
                    // Arg 0 buys, and its confirm entry carries command 9 with arg 0; the sell
                    // prompt below uses arg 1.
                    item = new TextSprite(Strings.confirmLabel, 9, 0, this);
                    GameCanvas.openDialog(buyMsg, item, true);
                    return;
                }
                String sellMsg = GameMidlet.format(Strings.sellPrompt, new String[] { new StringBuffer().append(quantity).toString(), selectedItem.name });
                item = new TextSprite(Strings.declineLabel, 9, 1, this);
                GameCanvas.openDialog(sellMsg, item, true);
                return;
            case 9:
                if (selectedItem == null)
                    return;
                // Arg goes out as the buy (0) or sell (1) flag together with the quantity stored
                // by command 8.
                ServerPacketSender.getInstance().sendByteShortByteShort((byte) arg, selectedItem.itemId, selectedItem.kind, quantity);
                GameCanvas.clearPopups();
                return;
            case 10:
                // Loads the item under the cursor into selectedItem and opens its sub-entries when
                // it has any.
                ObjectList subItems = getItems();
                if (subItems != null) {
                    GameCanvas.choiceBox.openList(subItems, 2, Strings.menuTitle);
                    return;
                }
                return;
            case 11:
                if (selectedItem == null)
                    return;
                // Sends a single unit with flag 1.
                ServerPacketSender.getInstance().sendByteShortByteInt((byte) 1, selectedItem.itemId, selectedItem.kind, 1);
                return;
            case 12:
                // Popups close first, even with no selection; a single item goes out at once, and
                // a stack gets a quantity dialog that confirms through command 13.
                GameCanvas.clearPopups();
                if (selectedItem == null)
                    return;
                if (selectedItem.count == 1)
                    ServerPacketSender.getInstance().sendByteShortByteInt((byte) 1, selectedItem.itemId, selectedItem.kind, 1);
                else
                    dialog = GameCanvas.openDialog(Strings.quantityTitle, new TextSprite(Strings.recoverLabel, 13, 0, this), true, selectedItem.label);
                GameCanvas.currentDialog = dialog;
                return;
            case 13:
                if (selectedItem == null)
                    return;
                // Same parsing as command 8: negative or unparsable text becomes 1.
                int qty = 0;
                try {
                    qty = Integer.parseInt(dialog.input.getText());
                    if (qty < 0)
                        qty = 1;
                } catch (Exception e) {
                    qty = 1;
                }
                Item sumRef;
                // Amount is capped by the count in the bag; if the item is not there nothing is
                // sent.
                if ((sumRef = Item.findByTypeAndId(selectedItem.kind, selectedItem.itemId, Player.bag)) != null) {
                    if (qty > sumRef.count)
                        qty = sumRef.count;
                    GameCanvas.clearPopups();
                    ServerPacketSender.getInstance().sendByteShortByteInt((byte) 1, selectedItem.itemId, selectedItem.kind, qty);
                    return;
                }
                return;
            case 14:
                // Command 14 picks kind 3 items with iconIndex 0, and 15 also takes iconIndex 1;
                // both confirm through command 16.
                selectZeroRank(items);
                return;
            case 15:
                selectLowRank(items);
                return;
            case 16:
                sendSelectedItems();
                return;
            case 17:
                // Opens the choice between the two bulk selections.
                item = bulkSellSlot;
                ObjectList choices = new ObjectList();
                choices.add(item);
                choices.add(bulkDiscardSlot);
                GameCanvas.choiceBox.openList(choices, 2, Strings.tavernLabel);
                break;
            case 18:
                if (selectedItem == null)
                    return;
                ServerPacketSender.getInstance().sendByteShortByte((byte) 1, selectedItem.itemId, (byte) 0);
                break;
            case 19:
                ObjectList lootOpts = new ObjectList();
                // Auto-loot choice; both entries carry command 20, with arg 1 for on and 2 for
                // off.
                TextSprite onLabel = new TextSprite(Strings.onLabel, 20, 1, this);
                TextSprite offLabel = new TextSprite(Strings.offLabel, 20, 2, this);
                lootOpts.add(onLabel);
                lootOpts.add(offLabel);
                GameCanvas.openDialog(Strings.autoLootTitle, lootOpts, false);
                break;
            case 20:
                // Turning on saves and then calls summonAll(7) before closing; turning off saves
                // and closes without summoning; any other arg skips the save but still summons.
                if (arg == 1) {
                    Player.autoLoot = true;
                    Account.save();
                } else if (arg == 2) {
                    Player.autoLoot = false;
                    Account.save();
                    GameCanvas.clearPopups();
                    return;
                }
                Player.summonAll((byte) 7);
                GameCanvas.clearPopups();
                return;
            case 21:
                if (selectedItem == null)
                    return;
                // A single item goes out directly; a stack opens a dialog to send all of it
                // (command 22) or pick a quantity (command 12).
                if (selectedItem.count == 1) {
                    ServerPacketSender.getInstance().sendByteShortByteInt((byte) 1, selectedItem.itemId, selectedItem.kind, 1);
                } else {
                    ObjectList sellOpts = new ObjectList();
                    TextSprite sendSlot = new TextSprite(Strings.sendLabel, 22, 0, this);
                    TextSprite changeSlot = new TextSprite(Strings.changeLabel, 12, 0, this);
                    sellOpts.add(sendSlot);
                    sellOpts.add(changeSlot);
                    GameCanvas.openDialog(Strings.titlePrefix + selectedItem.label, sellOpts, true, selectedItem.name);
                    return;
                }
                return;
            case 22:
                if (selectedItem == null)
                    return;
                // Only arg 0 sends the whole count; any other arg just closes the popups.
                if (arg == 0) {
                    ServerPacketSender.getInstance().sendByteShortByteInt((byte) 1, selectedItem.itemId, selectedItem.kind, selectedItem.count);
                }
                GameCanvas.clearPopups();
                return;
            case 23:
                // Commands 23 to 25 each open a short list built from entries created in
                // buildMenu.
                item = sellAllSlot;
                ObjectList equipOpts = new ObjectList();
                equipOpts.add(item);
                equipOpts.add(buySlot);
                GameCanvas.choiceBox.openList(equipOpts, 2, Strings.menuTitle);
                break;
            case 24:
                item = sellSlot;
                ObjectList treasOpts = new ObjectList();
                treasOpts.add(item);
                GameCanvas.choiceBox.openList(treasOpts, 2, Strings.menuTitle);
                break;
            case 25:
                item = equipSlot;
                ObjectList groupOpts = new ObjectList();
                groupOpts.add(item);
                GameCanvas.choiceBox.openList(groupOpts, 2, Strings.menuTitle);
                break;
            case 26:
                // Nothing happens when no item is selected.
                if (selectedItem == null)
                    return;
                // Kind 3 items skip the quantity dialog and go straight to the price confirmation
                // of command 8 with the same buy or sell arg.
                if (selectedItem.kind == 3) {
                    onPointerPress(8, arg);
                } else {
                    if (arg == 0) {
                        dialog = GameCanvas.openDialog(Strings.quantityTitle, new TextSprite(Strings.confirmLabel, 8, 0, this), true, selectedItem.label);
                    } else {
                        dialog = GameCanvas.openDialog(Strings.quantityTitle, new TextSprite(Strings.declineLabel, 8, 1, this), true, selectedItem.label);
                    }
                    GameCanvas.currentDialog = dialog;
                }
                return;
            case 27:
                if (selectedItem == null)
                    return;
                // Sends flag 4, then 0, then the item id.
                ServerPacketSender.getInstance().sendByteByteShort((byte) 4, (byte) 0, selectedItem.itemId);
                break;
        }
    }

    /**
     * Sends one packet per gathered item, each with flag 0 and quantity 1, then closes the popups.
     */
    private static void sendSelectedItems() {
        for (int i = 0; i < selectedList.size(); i++) {
            Item item = (Item) selectedList.get(i);
            ServerPacketSender.getInstance().sendByteShortByteShort((byte) 0, item.itemId, item.kind, (short) 1);
        }
        GameCanvas.clearPopups();
    }

    private static void selectZeroRank(ObjectList source) {
        selectedList.clear();
        for (int i = 0; i < source.size(); i++) {
            Item item;
            // Matches kind 3 with iconIndex 0; null slots are skipped.
            if ((item = (Item) source.get(i)) != null && item.kind == 3 && item.iconIndex == 0) {
                selectedList.add(item);
            }
        }
        if (selectedList.size() > 0) {
            // The prompt counts the matches, so three items give the prefix, 3, the items word and
            // the sell verb; with no matches a message is shown instead.
            GameCanvas.openDialog(Strings.selectPrefix + selectedList.size() + " " + Strings.itemsWord + " " + Strings.sellVerb + "?", confirmSlot, true);
            return;
        }
        GameCanvas.showMessage(Strings.noItemsMessage);
    }

    private static void selectLowRank(ObjectList source) {
        selectedList.clear();
        for (int i = 0; i < source.size(); i++) {
            Item item;
            if ((item = (Item) source.get(i)) != null && item.kind == 3 && (item.iconIndex == 0 || item.iconIndex == 1)) {
                selectedList.add(item);
            }
        }
        if (selectedList.size() > 0) {
            GameCanvas.openDialog(Strings.selectPrefix + selectedList.size() + " " + Strings.itemsWord + " " + Strings.discardVerb + "?", confirmSlot, true);
            return;
        }
        GameCanvas.showMessage(Strings.noDiscardMessage);
    }

    /**
     * Returns null and leaves selectedItem unchanged when the slot at selectedIndex is empty.
     */
    public final ObjectList getItems() {
        ObjectList result = null;
        Item item;
        if ((item = (Item) items.get(selectedIndex)) != null) {
            selectedItem = item;
            result = selectedItem.getSubEntries(mode5);
            if (mode5 == 0)
                displayItems = Item.buildDiff(selectedItem);
        }
        return result;
    }

    /**
     * selectedList becomes null, so cinitclone must run again before commands 14 to 16.
     */
    public static void clears() {
        bulkSellSlot = null;
        bulkDiscardSlot = null;
        confirmSlot = null;
        trainStep = 0;
        trainCap = 0;
        unitPrice = 0;
        quantity = 0;
        selectedList = null;
    }

}
