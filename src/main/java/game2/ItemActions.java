/*
 * Adds action buttons to an item grid and carries out the action each button stands for.
 * buildButtons creates Actors tied to this grid, each with a code that matches a case in
 * onMouseDown, which dispatches on that code and an argument. Many actions chain through dialogs.
 * Action 10 asks buildItems for the focused card's menu and stores the card in selected. Action 26
 * opens an amount box that leads to 8, whose price or quantity dialog leads to 9, which sends the
 * request. Static fields, including quantity and selectedList, are shared by every instance;
 * clears nulls them and cinitclone restores the quantity and the list.
 */
package game2;

import game2.com.dorverio.onepiece.DeviceConfig;
import com.dorverio.onepiece4.GameMidlet;
import com.dorverio.onepiece4.ObjectList;

// Action grid — extends ItemGrid with action buttons
public final class ItemActions extends ItemGrid {
    /**
     * Picks the button set in buildButtons, where 4 and 5 get reduced sets. It is also passed to
     * the card's getSubItems, and mode 0 additionally fills sideItems with a diff.
     */
    private byte mode;
    
    /**
     * Static, so a buildButtons call on any instance replaces it; action 17 reads it through the
     * class rather than through this grid.
     */
    public static Actor equipButton;
    public Actor boostButton;
    public Actor leaveButton;
    public Actor skillButton;
    private Actor sellAction;
    private Actor fusionButton;
    public Actor evolveButton;
    public Actor trainButton;
    public Actor sellButton;
    public Actor altButton;
    
    public static Actor unequipButton;
    public Actor detailsButton;
    public Actor infoButton;
    public Actor healButton;
    public Actor giftButton;
    public Actor releaseButton;
    
    /**
     * The price factors read by action 8. The shown code never sets them, and clears resets them
     * to 0.
     */
    public static short costStep;
    public static short costCap;
    public static short costBase;
    /**
     * Cards gathered by the bulk actions 14 and 15 and sent one by one by action 16; each
     * gathering pass empties it first.
     */
    private static ObjectList selectedList;
    private static Actor confirmButton;
    /**
     * Carries the amount chosen in action 8 to the send in action 9, because the confirm dialog
     * sits between them.
     */
    private static short quantity;

    static {
        // The class is registered before the statics are initialised.
        Static.regClass(74);
        cinitclone();
    }

    /**
     * Can be run again after clears, which sets selectedList to null; without that, the bulk
     * actions would have no list to fill.
     */
    public static void cinitclone() {
        quantity = 1;
        selectedList = new ObjectList();
    }

    /**
     * Scrolling starts at the top row.
     */
    public ItemActions(String namePrefix, ObjectList items, byte mode, int maxSlots) {
        super(namePrefix, items, Player.maxHealth3, maxSlots);
        this.mode = mode;
        super.scrollRow = 0;
    }

    public final void setMode(byte mode) {
        this.mode = mode;
    }

    /**
     * Modes 4 and 5 build only two buttons and return, so the other button fields keep whatever an
     * earlier call left in them. sellButton and altButton share code 26 and differ only by
     * argument: 0 leads to the price dialog and 1 to the quantity dialog.
     */
    public final void buildButtons() {
        if (this.mode == 4) {
            infoButton = new Actor(Strings.useLabel, 0, this);
            cursorButton = new Actor(Strings.defaultLabel, 10, this);
            return;
        }
        if (this.mode == 5) {
            releaseButton = new Actor(Strings.primaryLabel, 27, this);
            cursorButton = new Actor(Strings.defaultLabel, 10, this);
            return;
        }
        infoButton = new Actor(Strings.useLabel, 0, this);
        detailsButton = new Actor(Strings.assignLabel, 1, this);
        healButton = new Actor(Strings.useLabel, 7, this);
        sellButton = new Actor(Strings.primaryLabel, 26, 0, this);
        altButton = new Actor(Strings.secondaryLabel, 26, 1, this);
        giftButton = new Actor(Strings.bulkLabel, 17, this);
        trainButton = new Actor(Strings.countActionLabel, 11, 0, this);
        evolveButton = new Actor(Strings.countActionLabel, 21, 0, this);
        cursorButton = new Actor(Strings.defaultLabel, 10, this);
        new Actor(Strings.markLabel, 18, this);
        sellAction = new Actor(Strings.toggleLabel, 19, this);
        fusionButton = new Actor(Strings.summonLabel, 20, this);
        skillButton = new Actor(Strings.settingsLabel, 23, this);
        boostButton = new Actor(Strings.defaultLabel, 24, this);
        leaveButton = new Actor(Strings.defaultLabel, 25, this);
        equipButton = new Actor(Strings.bulkFirstLabel, 14, this);
        unequipButton = new Actor(Strings.bulkSecondLabel, 15, this);
        confirmButton = new Actor(Strings.primaryLabel, 16, this);
    }

    /**
     * n is the action code carried by the activated Actor and n2 its argument. Most cases act on
     * selected, which buildItems sets, and return early when it is null.
     */
    public final void onMouseDown(int n, int n2) {
        switch (n) {
            // Only cards of type 4 or 8 can be used directly; for any other type this action does
            // nothing.
            case 0: {
                if ((selected == null) || ((selected.cardType != 4) && (selected.cardType != 8))) {
                    break;
                }
                selected.onUse();
                break;
            }
            // Offers slots 3 and 4, each leading to action 2 with the slot index. The labels
            // depend on the input method: pointer devices show i+1 (4 and 5), named-key devices
            // show keyNames[i], and other devices show (i<<1)+1 (7 and 9).
            case 1: {
                final ObjectList list = new ObjectList();
                for (int i = 3; i < 5; i++) {
                    Actor actor;
                    if (GameCanvas.hasPointerEvents) {
                        actor = new Actor(String.valueOf(Strings.slotPrefix) + " " + (i + 1), 2, i, this);
                    } else if (DeviceConfig.namedKeys) {
                        actor = new Actor(String.valueOf(Strings.slotPrefix) + " " + Strings.keyNames[i], 2, i, this);
                    } else {
                        actor = new Actor(String.valueOf(Strings.slotPrefix) + " " + ((i << 1) + 1), 2, i, this);
                    }
                    list.add(actor);
                }
                GameCanvas.popupMenu.show(list, 2, Strings.assignLabel);
                break;
            }
            // Only type 4 cards can be put in a skill slot. The cooldown is set to 100 after every
            // assignment.
            case 2: {
                if ((selected == null) || (selected.cardType != 4)) {
                    break;
                }
                Player.setSkillSlot(n2, null, selected);
                GameHud.skillCooldown = 100;
                break;
            }
            case 7: {
                if (selected == null) {
                    return;
                }
                ServerPacketSender.getInstance().sendEquipSlot(selected.itemCode, selected.cardType);
                break;
            }
            // Type 3 cards always use an amount of 1. Other types read the amount box when one
            // exists: a parse failure or a negative value falls back to 1, and the result is then
            // capped at the card's stack.
            case 8: {
                if (selected == null) {
                    return;
                }
                quantity = 1;
                if (selected.cardType != 3 && super.scrollBar != null) {
                    try {
                        quantity = (short) Integer.parseInt(super.scrollBar.input.getText());
                        if (quantity < 0) {
                            quantity = 1;
                        }
                    } catch (Exception ex) {
                        quantity = 1;
                    }
                    if (quantity > selected.stack) {
                        quantity = selected.stack;
                    }
                }
                // Argument 0 shows a price. For type 3 the price is 30 + (iconFrame*2 + rank/10 +
                // 1)*costStep, capped at costCap; for example, iconFrame 1, rank 25 and costStep
                // 10 give 30 + 5*10 = 80. Other types cost quantity*costBase, so 3 units at 50
                // cost 150. Confirming fires action 9 with argument 0.
                if (n2 == 0) {
                    int m_value;
                    if (selected.cardType == 3) {
                        m_value = 30 + ((selected.iconFrame << 1) + selected.rank / 10 + 1) * ItemActions.costStep;
                        if (m_value > ItemActions.costCap) {
                            m_value = ItemActions.costCap;
                        }
                    } else {
                        m_value = quantity * ItemActions.costBase;
                    }
                    GameCanvas.showDialogFromMenu(GameMidlet.formatArgs(Strings.priceFormat, new String[]{String.valueOf(quantity), selected.name, String.valueOf(m_value), Strings.gold}), new Actor(Strings.primaryLabel, 9, 0, this), true);
                    break;
                }
                // Argument 1 asks only to confirm the amount, and confirming fires action 9 with
                // argument 1.
                GameCanvas.showDialogFromMenu(GameMidlet.formatArgs(Strings.quantityFormat, new String[]{new StringBuilder().append(quantity).toString(), selected.name}), new Actor(Strings.secondaryLabel, 9, 1, this), true);
                break;
            }
            // The argument from action 8's dialog becomes the first byte of the request, and
            // quantity is the value action 8 left behind.
            case 9: {
                if (selected == null) {
                    return;
                }
                ServerPacketSender.getInstance().sendMixedFour((byte) n2, selected.itemCode, selected.cardType, quantity);
                GameCanvas.closeAll();
                break;
            }
            // A focused slot with no card yields null, and then no menu is shown.
            case 10: {
                final ObjectList buildItems = buildItems();
                if (buildItems != null) {
                    GameCanvas.popupMenu.show(buildItems, 2, Strings.actionsTitle);
                    break;
                }
                break;
            }
            // Always sends a single unit.
            case 11: {
                if (selected == null) {
                    return;
                }
                ServerPacketSender.getInstance().sendByteShortByteInt((byte) 1, selected.itemCode, selected.cardType, 1);
                break;
            }
            // Everything is closed first. A stack of one is sent at once; larger stacks open an
            // amount box whose confirm fires action 13.
            case 12: {
                GameCanvas.closeAll();
                if (selected == null) {
                    return;
                }
                if (selected.stack == 1) {
                    ServerPacketSender.getInstance().sendByteShortByteInt((byte) 1, selected.itemCode, selected.cardType, 1);
                } else {
                    super.scrollBar = GameCanvas.createTextBox(Strings.amountPrompt, new Actor(Strings.countActionLabel, 13, 0, this), true, selected.displayName);
                }
                GameCanvas.overlay = super.scrollBar;
                break;
            }
            // A parse failure or a negative amount becomes 1. The card is then looked up again in
            // Player.minions, and nothing is sent when it is no longer there; otherwise the amount
            // is capped at that card's stack.
            case 13: {
                if (selected == null) {
                    return;
                }
                int int1 = 0;
                try {
                    int1 = Integer.parseInt(super.scrollBar.input.getText());
                    if (int1 < 0) {
                        int1 = 1;
                    }
                } catch (Exception ex2) {
                    int1 = 1;
                }
                final Card byType;
                if ((byType = Card.findByType(selected.cardType, selected.itemCode, Player.minions)) != null) {
                    if (int1 > byType.stack) {
                        int1 = byType.stack;
                    }
                    GameCanvas.closeAll();
                    ServerPacketSender.getInstance().sendByteShortByteInt((byte) 1, selected.itemCode, selected.cardType, int1);
                    break;
                }
                break;
            }
            // Both bulk actions rebuild selectedList from this grid's items and then ask for
            // confirmation, which leads to action 16.
            case 14: {
                confirmEvolve(super.items);
                break;
            }
            case 15: {
                confirmEvolveAny(super.items);
                break;
            }
            case 16: {
                refreshSelection();
                break;
            }
            // Offers the two static bulk buttons, codes 14 and 15.
            case 17: {
                ObjectList equipButton = new ObjectList();
                equipButton.add(ItemActions.equipButton);
                equipButton.add(ItemActions.unequipButton);
                GameCanvas.popupMenu.show(equipButton, 2, Strings.bulkLabel);
                break;
            }
            // Sends only the item code with a flag of 0; the card type is not part of this
            // request.
            case 18: {
                if (selected == null) {
                    return;
                }
                ServerPacketSender.getInstance().sendByteShortByte((byte) 1, selected.itemCode, (byte) 0);
                break;
            }
            // Each choice fires action 20, with argument 1 to enable and 2 to disable.
            case 19: {
                ObjectList list3;
                (list3 = new ObjectList()).add(new Actor(Strings.enableLabel, 20, 1, this));
                list3.add(new Actor(Strings.disableLabel, 20, 2, this));
                GameCanvas.showDialog(Strings.toggleTitle, list3, false);
                break;
            }
            // Argument 1 enables, refreshes, and then falls through to fire summon event 7 and
            // close everything. Argument 2 disables, refreshes and closes without firing the
            // event. Any other argument only fires the event and closes.
            case 20: {
                if (n2 == 1) {
                    Player.enabledC = true;
                    ServerPacketHandler.refresh();
                } else if (n2 == 2) {
                    Player.enabledC = false;
                    ServerPacketHandler.refresh();
                    GameCanvas.closeAll();
                    break;
                }
                Player.fireSummonEvent((byte) 7);
                GameCanvas.closeAll();
                break;
            }
            // A stack of one is sent at once. Larger stacks get a choice between "all" (action 22
            // with 0) and "amount" (action 12).
            case 21: {
                if (selected == null) {
                    return;
                }
                if (selected.stack == 1) {
                    ServerPacketSender.getInstance().sendByteShortByteInt((byte) 1, selected.itemCode, selected.cardType, 1);
                } else {
                    final ObjectList list4 = new ObjectList();
                    list4.add(new Actor(Strings.allLabel, 22, 0, this));
                    list4.add(new Actor(Strings.amountLabel, 12, 0, this));
                    GameCanvas.showDialogWithTitle(new StringBuilder(String.valueOf(Strings.stackPrefix)).append(selected.displayName).toString(), list4, true, selected.name);
                    break;
                }
                break;
            }
            // Argument 0 sends the whole stack as one request; any other argument only closes the
            // dialogs.
            case 22: {
                if (selected == null) {
                    return;
                }
                if (n2 == 0) {
                    ServerPacketSender.getInstance().sendMixedFour((byte) 1, selected.itemCode, selected.cardType, selected.stack);
                }
                GameCanvas.closeAll();
                break;
            }
            // Offers the summon (code 20) and toggle (code 19) buttons.
            case 23: {
                ObjectList fusionButton;
                (fusionButton = new ObjectList()).add(this.fusionButton);
                fusionButton.add(this.sellAction);
                GameCanvas.popupMenu.show(fusionButton, 2, Strings.actionsTitle);
                break;
            }
            // Offers only altButton, which leads to the quantity path of action 26.
            case 24: {
                ObjectList boostButton;
                (boostButton = new ObjectList()).add(this.altButton);
                GameCanvas.popupMenu.show(boostButton, 2, Strings.actionsTitle);
                break;
            }
            // Offers only sellButton, which leads to the price path of action 26.
            case 25: {
                ObjectList sellButton;
                (sellButton = new ObjectList()).add(this.sellButton);
                GameCanvas.popupMenu.show(sellButton, 2, Strings.actionsTitle);
                break;
            }
            case 26: {
                // Type 3 cards skip the amount prompt and go straight to the price dialog; nothing
                // happens when no card is selected.
                if (selected == null) {
                    return;
                }
                if (selected.cardType == 3) {
                    onMouseDown(8, n2);
                    return;
                }
                // The argument is passed on to action 8, so 0 ends in the price dialog and 1 in
                // the quantity dialog.
                if (n2 == 0) {
                    super.scrollBar = GameCanvas.createTextBox(Strings.amountPrompt, new Actor(Strings.primaryLabel, 8, 0, this), true, selected.displayName);
                } else {
                    super.scrollBar = GameCanvas.createTextBox(Strings.amountPrompt, new Actor(Strings.secondaryLabel, 8, 1, this), true, selected.displayName);
                }
                GameCanvas.overlay = super.scrollBar;
                break;
            }
            // Sends sub-action 4 with a flag of 0 and the item code; control then runs into the
            // empty default.
            case 27: {
                if (selected == null) {
                    return;
                }
                ServerPacketSender.getInstance().sendSubActionTarget((byte) 4, (byte) 0, selected.itemCode);
            }
            default: {}
        }
    }

    /**
     * Sends one unit per gathered card with sub-code 0, one request per card, then closes
     * everything; an empty list only closes.
     */
    private static void refreshSelection() {
        for (int i = 0; i < ItemActions.selectedList.size(); i++) {
            final Card card = (Card) ItemActions.selectedList.get(i);
            ServerPacketSender.getInstance().sendMixedFour((byte) 0, card.itemCode, card.cardType, (short) 1);
        }
        GameCanvas.closeAll();
    }

    /**
     * Gathers type 3 cards whose iconFrame is 0 and skips empty slots. The prompt shows how many
     * were found, and confirming fires action 16; if none are found, only a message is shown.
     */
    private static void confirmEvolve(final ObjectList list) {
        ItemActions.selectedList.clear();
        for (int i = 0; i < list.size(); i++) {
            final Card card;
            if ((card = (Card) list.get(i)) != null && card.cardType == 3 && card.iconFrame == 0) {
                ItemActions.selectedList.add(card);
            }
        }
        if (ItemActions.selectedList.size() > 0) {
            GameCanvas.showDialogFromMenu(new StringBuilder(String.valueOf(Strings.bulkPrefix)).append(ItemActions.selectedList.size()).append(" ").append(Strings.bulkUnit).append(" ").append(Strings.bulkFirstLabel).append("?").toString(), ItemActions.confirmButton, true);
            return;
        }
        GameCanvas.showMessage(Strings.bulkFirstNone);
    }

    /**
     * Same as confirmEvolve, but it also accepts iconFrame 1 and uses the second bulk label and
     * message.
     */
    private static void confirmEvolveAny(final ObjectList list) {
        ItemActions.selectedList.clear();
        for (int i = 0; i < list.size(); i++) {
            final Card card;
            if ((card = (Card) list.get(i)) != null && card.cardType == 3 && (card.iconFrame == 0 || card.iconFrame == 1)) {
                ItemActions.selectedList.add(card);
            }
        }
        if (ItemActions.selectedList.size() > 0) {
            GameCanvas.showDialogFromMenu(new StringBuilder(String.valueOf(Strings.bulkPrefix)).append(ItemActions.selectedList.size()).append(" ").append(Strings.bulkUnit).append(" ").append(Strings.bulkSecondLabel).append("?").toString(), ItemActions.confirmButton, true);
            return;
        }
        GameCanvas.showMessage(Strings.bulkSecondNone);
    }

    /**
     * Sets selected as a side effect so that later actions work on the focused card. An empty slot
     * leaves selected as it was and returns null.
     */
    public final ObjectList buildItems() {
        ObjectList listActions = null;
        final Card card;
        if ((card = (Card) super.items.get(super.focusIndex)) != null) {
            super.selected = card;
            listActions = super.selected.getSubItems(mode);
            if (mode == 0) {
                super.sideItems = Card.buildDiff(super.selected);
            }
        }
        return listActions;
    }

    /**
     * After this call selectedList is null and quantity is 0 until cinitclone runs again.
     */
    public static void clears() {
        equipButton = null;
        unequipButton = null;
        confirmButton = null;
        costStep = 0;
        costCap = 0;
        costBase = 0;
        quantity = 0;
        selectedList = null;
    }
}
