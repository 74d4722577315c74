/*
 * Represents item entries of type 4 whose data comes from the server. Stream loaders build fully
 * filled entries through create and store them in itemMap1 or itemMap3. getOrCreate makes an empty
 * placeholder for an unknown id, queues it in itemList and asks the server for its data;
 * syncServerItems later copies the loaded data into those placeholders and removes them from the
 * queue. The class also decides which shared menu buttons apply in each view, draws icons, and on
 * selection sends a use request, subject to a cooldown and full-HP/MP checks.
 */
package game;

import java.io.DataInputStream;
import com.dorverio.onepiece2.Canvas2;
import com.dorverio.onepiece2.Fonts;
import com.dorverio.onepiece2.ActorList;

public final class EquipItem extends ItemEntry {
    
    /**
     * Filled from the stream's recovery field and passed back in through applyUpdate.
     */
    public short rarity4 = 0;
    /**
     * Set only by create, that is for entries built from stream data; syncServerItems uses it to
     * tell loaded entries from placeholders.
     */
    public boolean serverSynced = false;
    /**
     * Placeholders made by getOrCreate that are still waiting for their data.
     */
    public static ActorList itemList;

    static {
        // Registers the class under id 48, then creates the pending list.
        Static.regClass(48);
        cinitclone();
    }

    public static void cinitclone() {
        itemList = new ActorList();
    }

    /**
     * Marks the entry selected, so drawIcon uses its own icon and getSlots offers the move button.
     * A vip value of 0 picks the plain tooltip, and any other value picks the ranked one.
     */
    public EquipItem(short itemId, short iconId, String name, String classCode, short vip) {
        typeId = itemId;
        this.iconId = iconId;
        this.name = name;
        displayName = name;
        description = classCode;
        rank = vip;
        type = 4;
        simple = true;
        addLines(classCode);
        selected = true;
        if (vip == 0) {
            tooltip = Strings.itemTooltip;
        } else {
            tooltip = Strings.rankedItemTooltip;
        }
    }

    /**
     * Used only by getOrCreate for placeholders, which carry just their type id until synced.
     */
    private EquipItem(short id) {
        typeId = id;
    }

    public EquipItem(byte n, short id, short qty, boolean isSwitch) {
        type = n;
        typeId = id;
        stack = qty;
        simple = isSwitch;
    }

    public EquipItem(byte type, short id, short iconId, String name, byte u) {
        super(type, id, iconId, name, u);
        sortKey = 0;
    }

    /**
     * minLevel becomes 300 + subType, so subType 12 gives 312; onSelected uses it as the cooldown
     * key. A positive level adds a suffix, so level 3 turns the display name into name + " +3".
     */
    public void applyUpdate(int ownedCount, short rank, short price, short rarity, short cost, byte subType, String lines) {
        this.ownedCount = ownedCount;
        this.rank = rank;
        this.sellPrice = price;
        this.rarity4 = rarity;
        this.cost = cost;
        this.subType = subType;
        this.tooltip = lines;
        minLevel = (short) ((int) (300 + this.subType));
        if (level > 0) {
            displayName = name + " +" + level;
        } else {
            displayName = name;
        }
    }

    /**
     * Fields do not map by name: subType goes to the constructor's byte, itemSubType to subType,
     * price1 to cost, price2 to sellPrice, recoveryAmount to rarity4, classCode to description and
     * lines to tooltip.
     */
    private static EquipItem create(byte n, short itemId, short iconId, String s, String classCode, byte subType, short count, short rank, byte itemSubType, short price1, short price2, short recoveryAmount, String lines) {
        EquipItem item = new EquipItem((byte) 4, itemId, iconId, s, subType);
        item.description = classCode;
        item.ownedCount = count;
        item.rank = rank;
        item.subType = itemSubType;
        item.cost = price1;
        item.rarity4 = recoveryAmount;
        item.sellPrice = price2;
        item.tooltip = lines;
        item.serverSynced = true;
        return item;
    }

    @Override
    public ActorList getChildren(byte viewType) {
        ActorList buttons = new ActorList();
        // In view 0 the shared primary button takes this item's tooltip as its label, unless the
        // tooltip is the literal text "null". Sub types 1, 2 and 40 add the level button, and sub
        // type 12 gets the action button in place of the no button.
        if (viewType == 0) {
            if (tooltip.compareTo("null") != 0) {
                GameState.townMenu.primaryButton.label = tooltip;
                buttons.add(GameState.townMenu.primaryButton);
            }
            if (subType == 1 || subType == 2 || subType == 40) {
                buttons.add(GameState.townMenu.levelButton);
            }
            if (subType == 12) {
                buttons.add(GameState.townMenu.actionButton);
            } else {
                buttons.add(GameState.townMenu.noButton);
            }
        } else if (viewType == 1) {
            buttons.add(GameState.townMenu.okButton);
        } else if (viewType == 2) {
            buttons.add(GameState.townMenu.useStackButton);
        } else if (viewType == 4) {
            buttons.add(GameState.boostMenu.primaryButton);
        }
        return buttons;
    }

    @Override
    public ActorList getSlots(byte subType) {
        ActorList buttons = new ActorList();
        if (subType == 101) {
            buttons.add(BattleMenu.cancelButton);
            buttons.add(BattleMenu.buyButton);
        } else if (selected) {
            buttons.add(BattleMenu.moveButton);
        } else {
            buttons.add(BattleMenu.sellButton);
        }
        return buttons;
    }

    @Override
    public ActorList getEntries() {
        ActorList buttons = new ActorList();
        buttons.add(TradeMenu.secondaryButton);
        buttons.add(TradeMenu.cancelButton);
        return buttons;
    }

    @Override
    public ActorList getActions() {
        ActorList buttons = new ActorList();
        // The use button is offered only when a skill panel exists in mode 1, 4 or 8 and has that
        // button.
        if (SkillPanel.instance != null && (SkillPanel.instance.mode == 1 || SkillPanel.instance.mode == 4 || SkillPanel.instance.mode == 8) && SkillPanel.instance.useButton != null) {
            buttons.add(SkillPanel.instance.useButton);
        }
        return buttons;
    }

    @Override
    public void drawIcon(Canvas2 g2, int x, int y, int subType) {
        // A selected entry whose icon has not loaded shows the animated selected sprite, advanced
        // by the global frame counter.
        if (selected) {
            GridRef icon;
            if ((icon = loadIconDef(iconId)) != null && icon.definition != null) {
                drawFrame(g2, icon, x, y);
            } else {
                PanelSkin.selectedSprite.drawFrame(GameState.frameCounter % PanelSkin.selectedSprite.frameCount, x, y, 0, 3, g2);
            }
        } else {
            super.drawIcon(g2, x, y, subType);
            drawCount(g2, x, y, subType);
        }
    }

    public static GridRef loadIconDef(short iconId) {
        // An id of -1 means "no icon" and returns null without loading anything.
        if (iconId == -1) {
            return null;
        }
        GridRef icon = Sprites.load(iconId, Sprites.hair, (short) 7000);
        return icon;
    }

    public static GridRef loadBigIconDef(short iconId) {
        if (iconId == -1) {
            return null;
        }
        // Same as loadIconDef, but with a different sprite table and number.
        GridRef icon = Sprites.load(iconId, Sprites.wings, (short) 22000);
        return icon;
    }

    public static EquipItem getOrCreate(short typeId) {
        EquipItem item;
        // The placeholder is stored in itemMap1 at once, so later calls for the same id return it
        // and the request is sent once per id.
        if ((item = (EquipItem) itemMap1.get(typeId + "")) == null) {
            item = new EquipItem(typeId);
            itemMap1.put(typeId + "", item);
            itemList.add(item);
            PacketSender.getInstance().sendByteShortG((byte) 4, typeId);
        }
        return item;
    }

    public GridRef getFrame() {
        GridRef frame = null;
        // A loading failure is printed and the method returns null.
        try {
            frame = Sprites.load(iconId, Sprites.monsters, (short) 2000);
        } catch (Exception ex) {
            Exception e = ex;
            ex.printStackTrace();
        }
        return frame;
    }

    public void drawSmall(Canvas2 g2, int x, int y, int size) {
        super.drawIcon(g2, x, y, size);
        // A stack of 0 or more draws the stack badge with its count 16 px below the icon; a
        // negative stack draws neither.
        if (stack >= 0) {
            g2.drawImage(PanelSkin.stackIcon, x, y + 16, 3);
            Fonts.small.drawString(g2, stack + "", x, y + 16 - 5, 2);
        }
    }

    @Override
    public void onSelected() {
        // Type 8 sends the typed value 14 and skips every other check.
        if (type == 8) {
            PacketSender.getInstance().sendTypedValue((byte) 14, "", typeId, type);
            return;
        }
        // Sub type 40 needs a target: with none, a message is shown and nothing is sent, but the
        // cooldown starts either way.
        if (subType == 40 && DamageNumber.getPooled(minLevel).isExpired()) {
            short targetId = BattleScene.findTargetId();
            if (targetId == -1) {
                GameState.showMessage(Strings.noTargetSelected);
            } else {
                PacketSender.getInstance().sendShortPairC(typeId, targetId);
            }
            Player.startCooldown(minLevel, cost, true);
            return;
        }
        // sub types 1 and 2 are blocked while the hero is in state 4
        if (BattleScene.hero.state == 4 && (subType == 1 || subType == 2)) {
            return;
        }
        // While the cooldown for minLevel is still running, selection does nothing.
        if (DamageNumber.getPooled(minLevel).isExpired()) {
            // Using an HP item (sub type 1) at full HP, or an MP item (sub type 2) at full MP,
            // shows a red notice and does not start the cooldown.
            if (subType == 1 && BattleScene.hero.hp == BattleScene.hero.maxHp) {
                //max hp already
                HudPanel.setCenterNotice(Strings.fullHp, Fonts.red);
                return;
            } else if (subType == 2 && BattleScene.hero.mp == BattleScene.hero.maxMp) {
                //max mp already
                HudPanel.setCenterNotice(Strings.fullMp, Fonts.red);
                return;
            }
            PacketSender.getInstance().sendShortD(typeId);
            if (subType == 3 || subType == 4) {
                // Sub types 3 and 4 remember this item in ItemDialog after the request is sent.
                ItemDialog.selectedCard = this;
            }
            Player.startCooldown(minLevel, cost, true);
        }
    }

    public static void loadListFromStream(DataInputStream dis, boolean readVersion, byte tabId) {
        // With no stream, the loader requests the list instead (byte 1 for tab 4, byte 18 for tab
        // 8) and returns.
        if (dis == null) {
            if (tabId == 4) {
                PacketSender.getInstance().sendByte((byte) 1);
            }
            if (tabId == 8) {
                PacketSender.getInstance().sendByte((byte) 18);
            }
            return;
        }
        try {
            short itemId;
            short iconId;
            String label;
            String lines;
            short amount;
            short vipValue;
            byte isCollectable;
            byte vipbg;
            short price1;
            short price2;
            short recoveryAmount;
            String item_info;
            // The stream holds a short count, then per record: short id, short icon, UTF label,
            // UTF lines, two shorts, two bytes, three shorts and a UTF text. Tab 4 fills itemMap1
            // and tab 8 fills itemMap3; other tabs build the items and drop them. A repeated id
            // replaces the earlier entry.
            for (int count = dis.readShort(), i = 0; i < count; ++i) {
                itemId = dis.readShort();
                iconId = dis.readShort();
                label = dis.readUTF();
                lines = dis.readUTF();
                amount = dis.readShort();
                vipValue = dis.readShort();
                isCollectable = dis.readByte();
                vipbg = dis.readByte();
                price1 = dis.readShort();
                price2 = dis.readShort();
                recoveryAmount = dis.readShort();
                item_info = dis.readUTF();
                EquipItem item = create((byte) 4, itemId, iconId, label, lines, isCollectable, amount, vipValue, vipbg, price1, price2, recoveryAmount, item_info);
                if (tabId == 4) {
                    itemMap1.put(itemId + "", item);
                }
                if (tabId == 8) {
                    itemMap3.put(itemId + "", item);
                }
            }
            // A trailing short version is read only when asked for; it is stored in PacketSender
            // and saved under the tab's name.
            if (readVersion) {
                if (tabId == 4) {
                    DataFiles.saveVersion(PacketSender.pendingB = dis.readShort(), "VerdataPotion");
                }
                if (tabId == 8) {
                    DataFiles.saveVersion(PacketSender.pendingJ = dis.readShort(), "VerdataPotionClan");
                }
            }
            dis.close();
        } catch (Exception ex) {
            Exception e = ex;
            ex.printStackTrace();
        }
    }

    public static void loadSingleFromStream(DataInputStream dis, byte tabId) {
        try {
            // Uses the same record layout as the list loader, but without a count, and it always
            // stores into itemMap1.
            short itemId = dis.readShort();
            short iconId = dis.readShort();
            String label = dis.readUTF();
            String lines = dis.readUTF();
            short amount = dis.readShort();
            short vipValue = dis.readShort();
            byte isCollectable = dis.readByte();
            byte vipbg = dis.readByte();
            short price1 = dis.readShort();
            short price2 = dis.readShort();
            short recoveryAmount = dis.readShort();
            String item_info = dis.readUTF();
            EquipItem item;
            (item = create((byte) 4, itemId, iconId, label, lines, isCollectable, amount, vipValue, vipbg, price1, price2, recoveryAmount, item_info)).serverSynced = true;
            itemMap1.put(itemId + "", item);
            dis.close();
        } catch (Exception ex) {
            Exception ex1 = ex;
            ex.printStackTrace();
        }
    }

    // copies loaded data into placeholder items and drops them from the pending list
    public static void syncServerItems() {
        for (int i = 0; i < itemList.size(); ++i) {
            EquipItem pending = (EquipItem) itemList.get(i);
            EquipItem loaded = (EquipItem) itemMap1.get(pending.typeId + "");
            // The copy uses applyUpdate, which also recomputes minLevel and displayName for the
            // placeholder.
            if (loaded.serverSynced) {
                pending.iconId = loaded.iconId;
                pending.name = loaded.name;
                pending.kind = loaded.kind;

                pending.applyUpdate(loaded.ownedCount, loaded.rank, loaded.sellPrice, loaded.rarity4,
                        loaded.cost, loaded.subType, loaded.tooltip);
                pending.addLines(loaded.description);
                
                itemList.remove(i);

                // Stepping back after the removal makes the element that shifted into slot i get
                // checked next.
                --i;
            }
        }
    }

    public static void clears() {
        // Drops the pending list; cinitclone creates a new one.
        itemList = null;
    }
}
