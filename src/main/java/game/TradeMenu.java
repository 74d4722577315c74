/*
 * Grid panel over the player's store list whose behaviour lives in onScroll, where each action id
 * either opens a confirmation, menu or quantity prompt, or sends one packet built from the
 * selected entry. The ids chain prompts: the quantity prompt (5) hands its input to 6, and the
 * all-or-amount popup (11) leads to 12 or 5. buildItems sets selected from the focused store
 * entry, and each action that reads selected returns early when it is null.
 */
package game;

import com.dorverio.onepiece2.ActorList;
import com.dorverio.onepiece2.GameMidlet;

public final class TradeMenu extends ItemGridPanel {
    public static Widget primaryButton;
    public static Widget secondaryButton;
    public static Widget listButton;
    public static Widget cancelButton;
    public static Widget extraButton;
    static {
        Static.regClass(1);
        cinitclone();
    }

    /**
     * cancelButton is static, so each new menu replaces the shared instance; its action id 8 sends
     * opcode 5 with zero arguments.
     */
    public TradeMenu(String str, ActorList actorList, int i) {
        super(str, actorList, Player.retryLimit, i);
        keyCode = 7;
        cancelButton = new Widget(Strings.cancel, 8, this);
    }

    /**
     * Returns the focused store entry's sub-entries and makes that entry selected; a null entry
     * leaves selected unchanged and returns null.
     */
    public final ActorList buildItems() {
        ActorList actorList = null;
        ItemEntry item2;
        if ((item2 = (ItemEntry) Player.storeList.get(focus)) != null) {
            selected = item2;
            actorList = selected.getEntries();
        }
        return actorList;
    }

    public final Widget getHeader() {
        return cancelButton;
    }

    public final void onScroll(int actionId, int choice) {
        String formatArgs;
        switch (actionId) {
            case 2:
                if (selected == null) {
                    return;
                }
                // The confirmation shows the stack count and name, and its button carries action
                // 3.
                formatArgs = GameMidlet.formatArgs(Strings.confirmTradeFormat, new String[]{new StringBuffer().append(selected.stack).toString(), selected.name});
                GameState.showPopupWithButton(formatArgs, new Widget(Strings.confirm, 3, 1, this), true);
                return;
            case 3:
                if (selected == null) {
                    return;
                }
                // Packets carry an opcode byte, the type id, the type and a count; action 3 uses
                // opcode 4 and action 4 uses opcode 2, each with count 1.
                PacketSender.getInstance().sendByteShortByteInt((byte) 4, selected.typeId, selected.type, 1);
                return;
            case 4:
                if (selected == null) {
                    return;
                }
                PacketSender.getInstance().sendByteShortByteInt((byte) 2, selected.typeId, selected.type, 1);
                return;
            case 5:
                GameState.closeAllPopups();
                if (selected == null) {
                    return;
                }
                // A single item is sent at once; larger stacks ask for an amount whose submit
                // button carries action 6.
                if (selected.stack == 1) {
                    PacketSender.getInstance().sendByteShortByteInt((byte) 2, selected.typeId, selected.type, 1);
                    return;
                } else {
                    formatArgs = Strings.inputAmount2;
                    Widget menuWidget = new Widget(Strings.submitText, 6, 0, this);
                    this.dialog = GameState.createTextInput(formatArgs, menuWidget, true, this.selected.displayName);
                }
                // Only the newly created quantity input becomes the overlay.
                GameState.overlayScreen = this.dialog;
                return;
            case 6:
                if (selected == null) {
                    return;
                }
                int initialCount = 0;
                int amount;
                try {
                    // Negative or unparsable input becomes 1, and the amount is capped at the
                    // stock found in the store list, so 50 against a stack of 12 sends 12. Zero
                    // passes through unchanged.
                    if ((amount = Integer.parseInt(dialog.inputField.getText())) < 0) {
                        amount = 1;
                    }
                } catch (Exception e) {
                    amount = 1;
                }
                ItemEntry item2;
                if ((item2 = Item2.findByType(selected.type, selected.typeId, Player.storeList)) != null) {
                    if (amount > item2.stack) {
                        amount = item2.stack;
                    }
                    GameState.closeAllPopups();
                    PacketSender.getInstance().sendByteShortByteInt((byte) 2, selected.typeId, selected.type, amount);
                    return;
                }
                // With no matching store entry nothing is sent and the popups stay open.
                return;
            case 7:
                Player.sendStoreTickets((byte) 7);
                return;
            case 8:
                PacketSender.getInstance().sendByteShortByteInt((byte) 5, (short) 0, (byte) 0, 0);
                return;
            case 9:
                ActorList actorList = new ActorList();
                actorList.add(cancelButton);
                actorList.add(listButton);
                GameState.sharedMenu.open(actorList, 2, Strings.back);
                return;
            case 10:
                ActorList items = buildItems();
                if (items != null) {
                    GameState.sharedMenu.open(items, 2, Strings.back);
                    return;
                }
                return;
            case 11:
                if (selected == null) {
                    return;
                }
                if (selected.stack == 1) {
                    PacketSender.getInstance().sendByteShortByteInt((byte) 2, selected.typeId, selected.type, 1);
                    return;
                }
                // Stacks above 1 get a popup offering all (action 12) or a chosen amount (action
                // 5).
                ActorList actorList2 = new ActorList();
                actorList2.add(new Widget(Strings.all, 12, 0, this));
                actorList2.add(new Widget(Strings.chooseAmountText, 5, 0, this));
                GameState.showPopupWithTitle(new StringBuffer(String.valueOf(Strings.tradeTitlePrefix)).append(selected.displayName).toString(), actorList2, true, selected.name);
                return;
            case 12:
                if (selected == null) {
                    return;
                }
                // Only choice 0 sends the whole stack; popups close either way.
                if (choice == 0) {
                    PacketSender.getInstance().sendByteShortByteInt((byte) 2, selected.typeId, selected.type, selected.stack);
                }
                GameState.closeAllPopups();
                return;
            default:
                return;
        }
    }

    /**
     * Drops every shared button reference.
     */
    public static void clears() {
        primaryButton = null;
        secondaryButton = null;
        listButton = null;
        cancelButton = null;
        extraButton = null;
    }

    public static void cinitclone() {
    }
}
