/*
 * A shop and equipment list panel whose behaviour is set by the keyCode given at construction.
 * Each button action code reaching onScroll either opens a matching popup or sends a packet, and
 * onLoad marks entries as equipped or not. One static Character, configStore, holds a preview
 * outfit: it is copied from BattleScene.hero, overridden by the focused entry in buildItems, and
 * drawn by paintExtra. Every constructor rebuilds the static button widgets, so they belong to the
 * latest instance. clears nulls them and configStore, and cinitclone must then run before a new
 * menu touches the preview.
 */
package game;

import com.dorverio.onepiece2.ActorList;
import com.dorverio.onepiece2.Canvas2;

public final class BattleMenu extends ItemGridPanel
{
    public static Widget buyButton;
    public static Widget cancelButton;
    public static Widget attackButton;
    public static Widget rangeButton;
    public static Widget statusButton;
    public static Widget moveButton;
    private static Widget summonButton;
    public static Widget useItemButton;
    public static Widget sellButton;
    private static Widget healButton;
    /**
     * Counts offered as the x1, x5 and x20 buttons in the quantity popup that action 4 opens.
     */
    private int[] quantities = { 1, 5, 20 };
    /**
     * Preview figure shared by all instances. It is created in the static initializer and set to
     * null by clears.
     */
    private static Character configStore;
    private int multiplier;

    /**
     * The preview is seeded from the hero before the buttons exist. Codes 103 and 112 copy five
     * parts, while 105, 113 and 114 copy six parts, including capePart, with no override.
     */
    public BattleMenu(final String s, final ActorList list, final byte keyCode, final int n) {
        super(s, list, list.size(), n);
        this.keyCode = keyCode;
        this.multiplier = 1;
        if (keyCode == 6) {
            this.multiplier = 8;
        }
        if (this.keyCode == 103) {
            sendCommand(-1, 0);
        }
        else if (this.keyCode == 112) {
            sendCommand(-1, 0);
        }
        else if (this.keyCode == 105 || this.keyCode == 113 || this.keyCode == 114) {
            applySnapshot(-1, null);
        }
        // Each construction replaces these static widgets, so any earlier BattleMenu's buttons now
        // point at this instance.
        BattleMenu.buyButton = new Widget(Strings.buy, 11, this);
        BattleMenu.cancelButton = new Widget(Strings.cancel, 12, this);
        BattleMenu.attackButton = new Widget(Strings.attackButtonText, 13, this);
        BattleMenu.rangeButton = new Widget(Strings.rangeButtonText, 13, this);
        BattleMenu.statusButton = new Widget(Strings.select, 3, 1, this);
        BattleMenu.sellButton = new Widget(Strings.confirm, 4, this);
        BattleMenu.useItemButton = new Widget(Strings.confirm, 3, 0, this);
        BattleMenu.moveButton = new Widget(Strings.select, 3, 2, this);
        BattleMenu.summonButton = new Widget(Strings.summonButtonText, 15, this);
        BattleMenu.healButton = new Widget(Strings.healButtonText, 16, this);
        this.selectButton = new Widget(Strings.select, 10, this);
        // For 113 and 114 the status button is rebuilt with value 3, which matches the n2 == 3
        // branch of action 3 (the choose prompt instead of a price prompt).
        if (this.keyCode == 113 || this.keyCode == 114) {
            BattleMenu.statusButton = new Widget(Strings.select, 3, 3, this);
        }
        this.refresh();
    }

    /**
     * Dispatches on the action code n given to the widgets this class creates; n2 is the extra
     * value some of them carry, such as a quantity or a packet byte. Actions 3, 4, 5, 6 and 13
     * return without effect when selected is null.
     */
    @Override
    public final void onScroll(final int n, final int n2) {
        switch (n) {
            case 10: {
                final ActorList buildItems;
                // buildItems also refocuses selected and the preview. When no entry is under focus
                // it returns null and no menu opens.
                if ((buildItems = this.buildItems()) != null) {
                    GameState.sharedMenu.open(buildItems, 2, Strings.healButtonText);
                    return;
                }
                break;
            }
            case 14: {
                // A positive cooldown drops the press, so quantity taps made while it is still
                // above zero send nothing. Each successful send sets it to 5.
                if (super.cooldown <= 0) {
                    PacketSender.getInstance().sendByteTwoShorts(this.keyCode, this.selected.typeId, (short)n2);
                    super.cooldown = 5;
                    return;
                }
                break;
            }
            case 3: {
                if (super.selected == null) {
                    return;
                }
                if (n2 == 1) {
                    // Price text uses ownedCount with Strings.beri when it is nonzero, otherwise
                    // rank with Strings.ruby. ownedCount 500 shows 500, and ownedCount 0 with rank
                    // 3 shows 3 in ruby.
                    String s = new StringBuffer(String.valueOf(super.selected.ownedCount)).append(" ").append(Strings.beri).toString();
                    if (super.selected.ownedCount == 0) {
                        s = new StringBuffer(String.valueOf(super.selected.rank)).append(" ").append(Strings.ruby).toString();
                    }
                    GameState.showPopupWithButton(new StringBuffer(String.valueOf(Strings.buyPrompt)).append(super.selected.name).append("?\n").append(Strings.price).append(" ").append(s).append(".").toString(), new Widget(Strings.confirm, 5, 1, this), true);
                    return;
                }
                if (n2 == 2) {
                    // A rank of 0 leaves the price out of the flag prompt.
                    if (super.selected.rank == 0) {
                        GameState.showPopupWithButton(new StringBuffer(String.valueOf(Strings.selectFlagPrompt)).append(super.selected.name).append(Strings.crewFlagText).toString(), new Widget(Strings.select, 5, 1, this), true);
                        return;
                    }
                    GameState.showPopupWithButton(new StringBuffer(String.valueOf(Strings.selectFlagPrompt)).append(super.selected.name).append(Strings.crewFlagText).append(" ").append(Strings.price).append(" ").append(super.selected.rank).append(" ").append(Strings.ruby).append(".").toString(), new Widget(Strings.select, 5, 1, this), true);
                    return;
                }
                else {
                    if (n2 == 3) {
                        GameState.showPopupWithButton(new StringBuffer(String.valueOf(Strings.choosePromptText)).append(super.selected.name).append("?").toString(), new Widget(Strings.select, 5, 1, this), true);
                        return;
                    }
                    // Any other value, including 0 from useItemButton, asks to buy one unit.
                    GameState.showPopupWithButton(new StringBuffer(String.valueOf(Strings.buyPrompt)).append("1 ").append(super.selected.name).append("?").toString(), new Widget(Strings.confirm, 5, 1, this), true);
                    return;
                }
            }
            case 4: {
                if (super.selected == null) {
                    return;
                }
                // The unit price line follows the same ownedCount-or-rank rule as action 3. One
                // button with code 14 is added per entry in quantities, and touch devices get
                // pressDepth 3.
                final ActorList list = new ActorList();
                String s2;
                if (super.selected.ownedCount > 0) {
                    s2 = new StringBuffer("(").append(super.selected.ownedCount).append(" ").append(Strings.beri).append(" / 1 ").append(Strings.perUnitText).append(")").toString();
                }
                else {
                    s2 = new StringBuffer("(").append(super.selected.rank).append(" ").append(Strings.ruby).append(" / 1 ").append(Strings.perUnitText).append(")").toString();
                }
                for (int i = 0; i < this.quantities.length; ++i) {
                    final Widget widget = new Widget(new StringBuffer("x").append(this.quantities[i]).toString(), 14, this.quantities[i], this);
                    if (GameState.hasTouch) {
                        widget.pressDepth = 3;
                    }
                    list.add(widget);
                }
                final String s3;
                GameState.showPopupWithTitle(s3 = new StringBuffer(String.valueOf(Strings.quantityPromptText)).append("\n").append(s2).toString(), list, true, super.selected.name);
                return;
            }
            case 6: {
                if (super.selected == null) {
                    return;
                }
                // A negative number or text that fails to parse becomes 1, while 0 passes through
                // unchanged. The cast to short wraps values above 32767, so 40000 is sent as
                // -25536.
                int quantity = 0;
                try {
                    if ((quantity = Integer.parseInt(this.dialog.inputField.getText())) < 0) {
                        quantity = 1;
                    }
                }
                catch (Exception ex) {
                    quantity = 1;
                }
                GameState.closeAllPopups();
                GameState.showMessage(Strings.waitText);
                PacketSender.getInstance().sendByteTwoShorts(this.keyCode, super.selected.typeId, (short)quantity);
                return;
            }
            case 5: {
                if (super.selected == null) {
                    return;
                }
                // The confirm and select buttons built by action 3 lead here and always request a
                // single unit.
                PacketSender.getInstance().sendByteTwoShorts(this.keyCode, super.selected.typeId, (short)1);
                GameState.showNotice(Strings.waitText, true);
                return;
            }
            // Buy and cancel differ only in the byte sent: 1 for buyButton and 0 for cancelButton.
            case 11: {
                PacketSender.getInstance().sendByteD((byte)1);
                return;
            }
            case 12: {
                PacketSender.getInstance().sendByteD((byte)0);
                return;
            }
            case 13: {
                if (super.selected == null) {
                    return;
                }
                // Attack and range buttons share action 13 and send the entry's typeId with its
                // type byte.
                PacketSender.getInstance().sendShortByte(super.selected.typeId, super.selected.type);
                GameState.showMessage(Strings.waitText);
                return;
            }
            case 15: {
                PacketSender.getInstance().sendByteShortByte((byte)7, (short)0, (byte)0);
                return;
            }
            case 16: {
                final ActorList list2;
                (list2 = new ActorList()).add(new Widget(Strings.firstHealOptionText, 17, 9, this));
                list2.add(new Widget(Strings.secondHealOptionText, 17, 12, this));
                list2.add(new Widget(Strings.thirdHealOptionText, 17, 10, this));
                list2.add(new Widget(Strings.fourthHealOptionText, 17, 13, this));
                GameState.currentMenu.open(list2, 2, Strings.healButtonText);
                return;
            }
            case 17: {
                PacketSender.getInstance().sendByteShortByte((byte)n2, (short)0, (byte)0);
                break;
            }
        }
    }

    /**
     * Returns the slots for keyCode of the entry under focus, or null when that position holds
     * nothing. The preview follows the choice: 103 sets hatPart and 112 sets headPart to the
     * entry's iconId, while 105, 113 and 114 reload six parts from the hero and then apply the
     * entry's statValues. With no entry, 103 and 112 restore the hero's own part and 105 resets to
     * the hero's parts.
     */
    public final ActorList buildItems() {
        ActorList slots = null;
        final ItemEntry selected;
        if ((selected = (ItemEntry)this.items.get(this.focus)) != null) {
            super.selected = selected;
            slots = super.selected.getSlots(keyCode);
            if (keyCode == 103) {
                sendCommand(7, super.selected.iconId);
            }
            else if (keyCode == 112) {
                sendCommand(6, super.selected.iconId);
            }
            else if (keyCode == 105 || keyCode == 113 || keyCode == 114) {
                applySnapshot(7, super.selected.statValues);
            }
        }
        else if (keyCode == 103) {
            sendCommand(7, BattleScene.hero.hatPart);
        }
        else if (keyCode == 112) {
            sendCommand(6, BattleScene.hero.headPart);
        }
        else if (keyCode == 105) {
            applySnapshot(-1, null);
        }
        return slots;
    }

    /**
     * Only the first entry matching both type b and typeId n is reset. Its counts become zero, its
     * lines are rebuilt from the not-equipped text plus any description, and its badge becomes 1,
     * so onLoad's equipped check includes it afterwards.
     */
    public final void onEvent(final short n, final byte b) {
        for (int i = 0; i < this.items.size(); ++i) {
            final ItemEntry itemEntry;
            if ((itemEntry = (ItemEntry)this.items.get(i)).type == b && itemEntry.typeId == n) {
                itemEntry.ownedCount = 0;
                itemEntry.rank = 0;
                itemEntry.lines.clear();
                itemEntry.insertLine(Strings.notEquippedText, (byte)1);
                itemEntry.simple = true;
                if (itemEntry.description.length() > 0) {
                    itemEntry.addLines(itemEntry.description);
                }
                itemEntry.badgeIndex = 1;
                return;
            }
        }
    }

    @Override
    public final void onLoad() {
        if (this.keyCode == 103 || this.keyCode == 112) {
            // 103 compares iconId with the hero's hatPart, and 112 compares it with headPart.
            short lastSaveTime = BattleScene.hero.hatPart;
            if (this.keyCode == 112) {
                lastSaveTime = BattleScene.hero.headPart;
            }
            for (int i = 0; i < this.items.size(); ++i) {
                final ItemEntry itemEntry;
                if ((itemEntry = (ItemEntry)this.items.get(i)).ownedCount == 0 && itemEntry.rank == 0) {
                    itemEntry.lines.clear();
                    if (itemEntry.iconId == lastSaveTime) {
                        itemEntry.insertLine(Strings.equipped, (byte)4);
                        itemEntry.badgeIndex = 4;
                    }
                    else {
                        itemEntry.insertLine(Strings.notEquippedText, (byte)1);
                        itemEntry.badgeIndex = 1;
                    }
                }
            }
        }
        else if (this.keyCode == 102 && BattleScene.hero.partIds != null) {
            for (int j = 0; j < this.items.size(); ++j) {
                final ItemEntry itemEntry2;
                if ((itemEntry2 = (ItemEntry)this.items.get(j)).ownedCount == 0 && itemEntry2.rank == 0) {
                    // starCount selects the hero part slot an entry belongs to, and lineHeight is
                    // compared with that slot's id. With partIds {4, 7, 2}, an entry with
                    // starCount 1 and lineHeight 7 is marked equipped. An entry whose starCount
                    // lies outside partIds keeps its old lines.
                    for (int k = 0; k < BattleScene.hero.partIds.length; ++k) {
                        if (itemEntry2.starCount == k) {
                            itemEntry2.lines.clear();
                            if (itemEntry2.lineHeight == BattleScene.hero.partIds[k]) {
                                itemEntry2.badgeIndex = 4;
                                itemEntry2.insertLine(Strings.equipped, (byte)4);
                            }
                            else {
                                itemEntry2.badgeIndex = 1;
                                itemEntry2.insertLine(Strings.notEquippedText, (byte)1);
                            }
                        }
                    }
                }
            }
        }
        else if (this.keyCode == 105 || this.keyCode == 113) {
            for (int l = 0; l < this.items.size(); ++l) {
                final ItemEntry itemEntry3;
                if ((itemEntry3 = (ItemEntry)this.items.get(l)).ownedCount == 0 && itemEntry3.rank == 0) {
                    itemEntry3.lines.clear();
                    // Here the match is typeId against Player.showFlag2, and the description lines
                    // are appended after the status line.
                    if (itemEntry3.typeId == Player.showFlag2) {
                        itemEntry3.insertLine(Strings.equipped, (byte)4);
                        itemEntry3.badgeIndex = 4;
                        itemEntry3.simple = true;
                        if (itemEntry3.description.length() > 0) {
                            itemEntry3.addLines(itemEntry3.description);
                        }
                    }
                    else {
                        itemEntry3.insertLine(Strings.notEquippedText, (byte)1);
                        itemEntry3.badgeIndex = 1;
                        itemEntry3.simple = true;
                        if (itemEntry3.description.length() > 0) {
                            itemEntry3.addLines(itemEntry3.description);
                        }
                    }
                }
            }
        }
        this.setItems2(this.buildItems());
    }

    @Override
    public final void paintItem(final Canvas2 canvas2, final ItemEntry itemEntry, final int n, final int n2) {
        // Only keyCode 101 highlights, and only for the entry whose type and typeId both match
        // pendingItem.
        if (this.pendingItem != null && itemEntry.type == this.pendingItem.type && itemEntry.typeId == this.pendingItem.typeId && this.keyCode == 101) {
            canvas2.drawImage(PanelSkin.highlightColor, n, n2, 40);
        }
    }

    @Override
    public final void paintExtra(final Canvas2 canvas2, final int n, final int n2) {
        // For 102 each hero part slot is drawn in order, with the selected entry's lineHeight
        // drawn at its starCount slot so the choice appears in place. A final layer with index 100
        // follows. Nothing is drawn when partIds is null.
        if (this.keyCode == 102) {
            if (BattleScene.hero.partIds != null) {
                for (int i = 0; i < BattleScene.hero.partIds.length; ++i) {
                    if (super.selected != null && i == super.selected.starCount) {
                        Pieces.drawEffect(canvas2, super.selected.lineHeight, super.selected.starCount, n, n2, 0, 0);
                    }
                    else {
                        Pieces.drawEffect(canvas2, BattleScene.hero.partIds[i], i, n, n2, 0, 0);
                    }
                }
                Pieces.drawEffect(canvas2, (short)0, 100, n, n2, 0, 0);
                return;
            }
        }
        else if (this.keyCode == 103 || this.keyCode == 105 || this.keyCode == 112 || this.keyCode == 113 || this.keyCode == 114) {
            // The other preview codes draw configStore 4 below the given point.
            BattleMenu.configStore.drawPreview(canvas2, n, n2 + 4, 0, true);
        }
    }

    static {
        // configStore exists from class load, so constructors can seed it right away.
        Static.regClass(83);
        cinitclone();
    }

    public static void cinitclone() {
        BattleMenu.configStore = new Character();
    }

    // -1 copies the current game state; 7 and 6 override a single id
    private static void sendCommand(final int n, final int n2) {
        if (n == -1) {
            // With no hero, -1 leaves the preview unchanged. capePart is not copied here, unlike
            // in applySnapshot.
            if (BattleScene.hero != null) {
                BattleMenu.configStore.headPart = BattleScene.hero.headPart;
                BattleMenu.configStore.hatPart = BattleScene.hero.hatPart;
                BattleMenu.configStore.bodyPart = BattleScene.hero.bodyPart;
                BattleMenu.configStore.legPart = BattleScene.hero.legPart;
                BattleMenu.configStore.weaponPart = BattleScene.hero.weaponPart;
            }
        }
        else if (n == 7) {
            BattleMenu.configStore.hatPart = (short)n2;
        }
        else if (n == 6) {
            BattleMenu.configStore.headPart = (short)n2;
        }
    }

    /**
     * When a hero exists, six parts are refreshed from it first, so every call discards earlier
     * overrides. With n other than -1 the given stats are then applied through updateEquipment.
     */
    private static void applySnapshot(final int n, final short[] setStats) {
        if (BattleScene.hero != null) {
            BattleMenu.configStore.headPart = BattleScene.hero.headPart;
            BattleMenu.configStore.hatPart = BattleScene.hero.hatPart;
            BattleMenu.configStore.bodyPart = BattleScene.hero.bodyPart;
            BattleMenu.configStore.legPart = BattleScene.hero.legPart;
            BattleMenu.configStore.weaponPart = BattleScene.hero.weaponPart;
            BattleMenu.configStore.capePart = BattleScene.hero.capePart;
        }
        if (n != -1) {
            BattleMenu.configStore.updateEquipment(setStats);
        }
    }

    @Override
    public final Widget createSideButton() {
        if (this.keyCode == 6) {
            return BattleMenu.summonButton;
        }
        if (this.keyCode == 111) {
            return BattleMenu.healButton;
        }
        return null;
    }

    /**
     * Drops every static reference. configStore stays null until cinitclone runs again, and both
     * constructors and buildItems write to it.
     */
    public static void clears() {
        BattleMenu.useItemButton = null;
        BattleMenu.sellButton = null;
        BattleMenu.buyButton = null;
        BattleMenu.cancelButton = null;
        BattleMenu.attackButton = null;
        BattleMenu.rangeButton = null;
        BattleMenu.statusButton = null;
        BattleMenu.moveButton = null;
        BattleMenu.summonButton = null;
        BattleMenu.healButton = null;
        BattleMenu.configStore = null;
    }
}
