/*
 * A grid of Cards whose behaviour is chosen by the byte kind. It builds shared buttons, turns
 * their presses into dialogs or ServerPacketSender requests, and keeps a static stats preview
 * actor in step with the selected card. onMouseDown receives an action code k and an argument l;
 * the confirm dialogs it opens carry code 5, and its quantity buttons carry code 14, which lead
 * back into it to send the request. buildItems selects the card at selectedIndex and updates the
 * preview, onEvent and onClose rewrite card state lines, and drawExtra paints parts for kind 102
 * or the preview for the stats kinds. The button and preview fields are static, so every instance
 * shares them, and clears releases them.
 */
package game2;

import com.dorverio.onepiece4.Graphics2;
import com.dorverio.onepiece4.ObjectList;

public final class Workshop extends ItemGrid {

    /**
     * Each constructor replaces these static buttons, so they refer to the most recently built
     * Workshop.
     */
    public static Button buyButton;
    public static Button sellButton;
    public static Button useButton;
    public static Button inventoryButton;
    public static Button equipButton;
    public static Button talkButton;
    public static Button closeButton;
    public static Button upgradeButton;
    private static Button leftButton4; // returned by createExtras for kind 6
    private static Button rightButton3; // returned by createExtras for kind 111

    private static Actor statsActor; // stats preview drawn by drawExtra
    /**
     * Case 4 makes one button per entry, with code 14 and the quantity as its argument, which case
     * 14 sends.
     */
    private int[] quantities = {1, 5, 20}; // quantity choices offered in case 4

    static {
        // Runs once when the class loads; after clears nulls statsActor, cinitclone has to run
        // again before a stats kind is built or drawn, since setStatsValue, applyStats and
        // drawExtra use it directly.
        Static.regClass(83);
        cinitclone();
    }

    public static void cinitclone() {
        statsActor = new Actor();
    }

    public Workshop(String title, ObjectList itemList, byte kind, int i) {
        super(title, itemList, itemList.size(), i);
        this.kind = kind;
        scale = 1;
        // Kind 6 uses scale 8, and every other kind uses 1.
        if (kind == 6)
            scale = 8;
        // The preview starts from the player's values: kinds 103 and 112 copy five stats, while
        // 105, 113 and 114 also copy critical.
        if (kind == 103)
            setStatsValue(-1, 0);
        else if (kind == 112)
            setStatsValue(-1, 0);
        else if (kind == 105 || kind == 113 || kind == 114)
            applyStats(-1, null);
        // The first number after each label matches a case of onMouseDown, so equipButton and
        // talkButton share code 13; for code 3, the second number is the l that case 3 tests.
        useButton = new Button(Strings.useLabel, 11, this);
        inventoryButton = new Button(Strings.inventoryLabel, 12, this);
        equipButton = new Button(Strings.equipLabel, 13, this);
        talkButton = new Button(Strings.talkLabel, 13, this);
        closeButton = new Button(Strings.closeLabel, 3, 1, this);
        sellButton = new Button(Strings.buyLabel, 4, this);
        buyButton = new Button(Strings.buyLabel, 3, 0, this);
        upgradeButton = new Button(Strings.closeLabel, 3, 2, this);
        leftButton4 = new Button(Strings.leftLabel, 15, this);
        rightButton3 = new Button(Strings.rightLabel, 16, this);
        cursorButton = new Button(Strings.closeLabel, 10, this);
        // Kinds 113 and 114 swap in a close button with l 3, which case 3 turns into the short
        // action question.
        if (kind == 113 || kind == 114)
            closeButton = new Button(Strings.closeLabel, 3, 3, this);
        refresh();
    }

    public final void onMouseDown(int k, int l) {
        switch (k) {
            case 10:
                ObjectList subItems;
                // Case 10 opens the list panel only when buildItems found a card at selectedIndex.
                if ((subItems = buildItems()) != null)
                    GameCanvas.listPanel.open(subItems, 2, Strings.rightLabel);
                break;

            case 3:
                if (selected == null)
                    return;
                // l 1 asks to buy at the offset price, or at the cost price when offset is 0, e.g.
                // offset 0 and cost 50 shows 50 with the cost unit; l 2 asks about the action and
                // adds the price only when cost is not 0.
                if (l == 1) {
                    String s = (new StringBuffer(String.valueOf(selected.offset))).append(" ").append(Strings.offsetUnit).toString();
                    if (selected.offset == 0)
                        s = (new StringBuffer(String.valueOf(selected.cost))).append(" ").append(Strings.costUnit).toString();
                    GameCanvas.showDialogFromMenu((new StringBuffer(String.valueOf(Strings.confirmPrefix))).append(selected.name).append("?\n").append(Strings.priceLabel).append(" ").append(s).append(".").toString(), new Button(Strings.buyLabel, 5, 1, this), true);
                    return;
                } else if (l == 2) {
                    if (selected.cost == 0) {
                        GameCanvas.showDialogFromMenu((new StringBuffer(String.valueOf(Strings.actionPrefix))).append(selected.name).append(Strings.actionSuffix).toString(), new Button(Strings.closeLabel, 5, 1, this), true);
                        return;
                    } else {
                        GameCanvas.showDialogFromMenu((new StringBuffer(String.valueOf(Strings.actionPrefix))).append(selected.name).append(Strings.actionSuffix).append(" ").append(Strings.priceLabel).append(" ").append(selected.cost).append(" ").append(Strings.costUnit).append(".").toString(), new Button(Strings.closeLabel, 5, 1, this), true);
                        return;
                    }
                }
                // l 3 asks only the action question, and any other l, such as buyButton's 0, asks
                // to confirm one item; each of these dialogs carries a button with code 5 and l 1,
                // which case 5 handles.
                if (l == 3)
                    GameCanvas.showDialogFromMenu((new StringBuffer(String.valueOf(Strings.actionPrefix))).append(selected.name).append("?").toString(), new Button(Strings.closeLabel, 5, 1, this), true);
                else
                    GameCanvas.showDialogFromMenu((new StringBuffer(String.valueOf(Strings.confirmPrefix))).append("1 ").append(selected.name).append("?").toString(), new Button(Strings.buyLabel, 5, 1, this), true);
                return;

            case 14: // quantity picked, rate-limited by flashTimer
                // After a send, flashTimer is set to 5, and further picks are ignored until it is
                // back at zero or below.
                if (flashTimer <= 0) {
                    ServerPacketSender.getInstance().sendByteTwoShorts(kind, selected.itemCode, (short) l);
                    flashTimer = 5;
                }
                return;

            case 11:
                ServerPacketSender.getInstance().sendMode((byte) 1);
                break;

            case 12:
                ServerPacketSender.getInstance().sendMode((byte) 0);
                break;

            case 13:
                if (selected == null)
                    return;
                ServerPacketSender.getInstance().sendEquipSlot(selected.itemCode, selected.cardType);
                GameCanvas.showMessage(Strings.pendingMessage);
                break;

            case 4:
                if (selected == null)
                    return;
                ObjectList quantityOptions = new ObjectList();
                String priceText;
                // The unit price uses offset when it is positive and cost otherwise, e.g. offset 3
                // is shown as 3 in the offset unit for one item.
                if (selected.offset > 0)
                    priceText = (new StringBuffer("(")).append(selected.offset).append(" ").append(Strings.offsetUnit).append(" / 1 ").append(Strings.perUnit).append(")").toString();
                else
                    priceText = (new StringBuffer("(")).append(selected.cost).append(" ").append(Strings.costUnit).append(" / 1 ").append(Strings.perUnit).append(")").toString();
                for (int i1 = 0; i1 < quantities.length; i1++) {
                    Button button = new Button((new StringBuffer("x")).append(quantities[i1]).toString(), 14, quantities[i1], this);
                    if (GameCanvas.hasPointerEvents)
                        button.stackCount = 3;
                    quantityOptions.add(button);
                }

                GameCanvas.showDialogWithTitle(new StringBuffer(String.valueOf(Strings.quantityPrompt)).append("\n").append(priceText).toString(), quantityOptions, true, selected.name);
                return;

            case 5:
                if (selected == null)
                    return;
                // Confirm dialogs end here with a fixed quantity of 1.
                ServerPacketSender.getInstance().sendByteTwoShorts(kind, selected.itemCode, (short) 1);
                GameCanvas.showPrompt(Strings.pendingMessage, true);
                return;

            case 6: // amount typed by the user, negative or invalid input becomes 1
                if (selected == null)
                    return;
                // Only negative values become 1, so 0 is sent as 0; the cast to short keeps the
                // low 16 bits, turning 40000 into -25536.
                int amount = 0;
                try {
                    amount = Integer.parseInt(Sprite.amountField.getText());
                    if (amount < 0) amount = 1;
                } catch (Exception e) {
                    amount = 1;
                }
                GameCanvas.closeAll();
                GameCanvas.showMessage(Strings.pendingMessage);
                ServerPacketSender.getInstance().sendByteTwoShorts(kind, selected.itemCode, (short) amount);
                return;

            case 15:
                // A press on leftButton4 sends request byte 7 in the same three-value format that
                // case 17 uses.
                ServerPacketSender.getInstance().sendByteShortByte((byte) 7, (short) 0, (byte) 0);
                return;

            case 16:
                // Case 16, reached from rightButton3, offers four buttons with code 17 carrying
                // request codes 9, 12, 10 and 13, which case 17 sends as the first byte.
                ObjectList requestOptions = new ObjectList();
                requestOptions.add(new Button(Strings.request9Label, 17, 9, this));
                requestOptions.add(new Button(Strings.request12Label, 17, 12, this));
                requestOptions.add(new Button(Strings.request10Label, 17, 10, this));
                requestOptions.add(new Button(Strings.request13Label, 17, 13, this));

                GameCanvas.menuPanel.open(requestOptions, 2, Strings.rightLabel);
                return;

            case 17: // request code carried by the button
                ServerPacketSender.getInstance().sendByteShortByte((byte) l, (short) 0, (byte) 0);
                return;

        }
    }

    /**
     * Selects the card at the current index and returns its sub-items for this grid's kind;
     * null when no card is at that index. Also updates the stats preview.
     * @return 				the sub-items, or null
     */
    public final ObjectList buildItems() {
        ObjectList subItems = null;
        Card card;
        // With a card selected, kind 103 shows its typeId as atkMax, 112 shows it as atkMin, and
        // 105, 113 and 114 apply its gemLevels to the player's values. With no card, 103 and 112
        // restore only the player's atkMax or atkMin, 105 recopies all the player's values, and
        // 113 and 114 keep the last preview.
        if ((card = (Card) items.get(selectedIndex)) != null) {
            selected = card;
            subItems = selected.getSubItemsOf(kind);
            if (kind == 103)
                setStatsValue(7, selected.typeId);
            else if (kind == 112)
                setStatsValue(6, selected.typeId);
            else if (kind == 105 || kind == 113 || kind == 114)
                applyStats(7, selected.gemLevels);
        } else {
            // nothing selected: show the player's own values
            if (kind == 103)
                setStatsValue(7, WorldScene.gameState.atkMax);
            else if (kind == 112)
                setStatsValue(6, WorldScene.gameState.atkMin);
            else if (kind == 105)
                applyStats(-1, null);
        }
        return subItems;
    }

    public final void drawItem(Graphics2 g, Card card, int i, int j) {
        // in kind 101, mark the card that matches the clipboard card
        if (clipboard != null && card.cardType == clipboard.cardType && card.itemCode == clipboard.itemCode && kind == 101)
            g.drawImage(PanelRenderer.selectionMark, i, j, 40);
    }

    public final void drawExtra(Graphics2 g, int k, int l) {
        // Kind 102 draws one part per partValues slot, using the selected card's value in the slot
        // named by selected.extra; e.g. with four slots and extra 2, slots 0, 1 and 3 come from
        // the player and slot 2 from the card. A part with value 0 and index 100 is drawn last,
        // and with partValues null nothing is drawn.
        if (kind == 102) {
            if (WorldScene.gameState.partValues != null) {
                for (int i1 = 0; i1 < WorldScene.gameState.partValues.length; i1++)
                    if (selected != null && i1 == selected.extra)
                        PartRenderer.drawPart(g, selected.value, selected.extra, k, l, 0, 0);
                    else
                        PartRenderer.drawPart(g, WorldScene.gameState.partValues[i1], i1, k, l, 0, 0);

                PartRenderer.drawPart(g, (short) 0, 100, k, l, 0, 0);
                return;
            }
        } else if (kind == 103 || kind == 105 || kind == 112 || kind == 113 || kind == 114) {
            // The stats kinds draw the shared preview 4 pixels below l.
            statsActor.drawStats(g, k, l + 4, 0, true);
        }
    }

    /**
     * Resets the card with the given code and type to its plain state.
     */
    public final void onEvent(short goodsCode, byte type) {
        for (int k = 0; k < items.size(); k++) {
            Card card;
            // Only the first card that matches both type and code is reset, and the loop returns
            // after it; its offset and cost become 0, so onClose's checks treat it as plain
            // afterwards.
            if ((card = (Card) items.get(k)).cardType == type && card.itemCode == goodsCode) {
                card.offset = 0;
                card.cost = 0;
                card.attributes.clear();
                card.insertLine(Strings.resetStateText, (byte) 1);
                card.showCount = true;
                if (card.description.length() > 0)
                    card.addText(card.description);
                card.iconFrame = 1;
                return;
            }
        }
    }

    /**
     * Refreshes the state line of every card with no offset and no cost, then rebuilds the sub-items.
     */
    public final void onClose() {
        // Only cards with offset and cost both 0 are relabelled. For 103 and 112, a card whose
        // typeId equals the player's atkMax or atkMin gets the match line and icon frame 4, and
        // the others get the reset line and frame 1.
        if (kind == 103 || kind == 112) {
            short targetType = WorldScene.gameState.atkMax;
            if (kind == 112)
                targetType = WorldScene.gameState.atkMin;
            for (int i = 0; i < items.size(); i++) {
                Card card;
                if ((card = (Card) items.get(i)).offset == 0 && card.cost == 0) {
                    card.attributes.clear();
                    if (card.typeId == targetType) {
                        card.insertLine(Strings.matchStateText, (byte) 4);
                        card.iconFrame = 4;
                    } else {
                        card.insertLine(Strings.resetStateText, (byte) 1);
                        card.iconFrame = 1;
                    }
                }
            }
        } else if (kind == 102 && WorldScene.gameState.partValues != null) {

            for (int j = 0; j < items.size(); j++) {
                Card card;
                if ((card = (Card) items.get(j)).offset == 0 && card.cost == 0) {
                    // partValues is checked for null above, as in drawExtra.
                    for (int k1 = 0; k1 < WorldScene.gameState.partValues.length; k1++) {
                        if (card.extra == k1) {
                            card.attributes.clear();
                            if (card.value == WorldScene.gameState.partValues[k1]) {
                                card.iconFrame = 4;
                                card.insertLine(Strings.matchStateText, (byte) 4);
                            } else {
                                card.iconFrame = 1;
                                card.insertLine(Strings.resetStateText, (byte) 1);
                            }
                        }
                    }
                }
            }
        } else if (kind == 105 || kind == 113) {
            // Kinds 105 and 113 mark the card whose itemCode equals Player.currentItemCode, and
            // both branches re-add the description after the state line; kind 114 and any other
            // kind change no card here.
            for (int i1 = 0; i1 < items.size(); i1++) {
                Card card;
                if ((card = (Card) items.get(i1)).offset == 0 && card.cost == 0) {
                    card.attributes.clear();
                    if (card.itemCode == Player.currentItemCode) {
                        card.insertLine(Strings.matchStateText, (byte) 4);
                        card.iconFrame = 4;
                        card.showCount = true;
                        if (card.description.length() > 0)
                            card.addText(card.description);
                    } else {
                        card.insertLine(Strings.resetStateText, (byte) 1);
                        card.iconFrame = 1;
                        card.showCount = true;
                        if (card.description.length() > 0)
                            card.addText(card.description);
                    }
                }
            }
        }
        // Every kind ends by reselecting the card at selectedIndex and passing its sub-items,
        // possibly null, to setItems5; buildItems also refreshes the preview.
        setItems5(buildItems());
    }

    /**
     * With k -1 and no gameState, the preview is left unchanged; any k other than -1, 7 and 6 does
     * nothing, and l is cast to short.
     */
    private static void setStatsValue(int k, int l) {
        // -1 copies the player's values; 7 and 6 override a single value
        if (k == -1) {
            if (WorldScene.gameState != null) {
                statsActor.atkMin = WorldScene.gameState.atkMin;
                statsActor.atkMax = WorldScene.gameState.atkMax;
                statsActor.defense = WorldScene.gameState.defense;
                statsActor.accuracy = WorldScene.gameState.accuracy;
                statsActor.evasion = WorldScene.gameState.evasion;
            }
        } else if (k == 7)
            statsActor.atkMax = (short) l;
        else if (k == 6)
            statsActor.atkMin = (short) l;
    }

    /**
     * Unlike setStatsValue(-1, …), this also copies critical; when gameState is null, the delta is
     * applied to whatever the preview already held.
     */
    private static void applyStats(int k, short levels[]) {
        // copy the player's values, then apply the given levels unless k is -1
        if (WorldScene.gameState != null) {
            statsActor.atkMin = WorldScene.gameState.atkMin;
            statsActor.atkMax = WorldScene.gameState.atkMax;
            statsActor.defense = WorldScene.gameState.defense;
            statsActor.accuracy = WorldScene.gameState.accuracy;
            statsActor.evasion = WorldScene.gameState.evasion;
            statsActor.critical = WorldScene.gameState.critical;
        }
        if (k != -1)
            statsActor.applyDelta(levels);
    }

    /**
     * leftButton4 and rightButton3 lead to onMouseDown cases 15 and 16.
     */
    public final Button createExtras() {
        if (kind == 6)
            return leftButton4;
        if (kind == 111)
            return rightButton3;
        return null;
    }

    /**
     * Releases the static buttons and the stats actor.
     */
    public static void clears() {
        buyButton = null;
        sellButton = null;
        useButton = null;
        inventoryButton = null;
        equipButton = null;
        talkButton = null;
        closeButton = null;
        upgradeButton = null;
        leftButton4 = null;
        rightButton3 = null;
        statsActor = null;
    }
}
