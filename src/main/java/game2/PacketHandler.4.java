/*
 * Decodes server packets from a DataBuffer's input stream and applies them to game state held in
 * static fields of WorldScene, GameCanvas, Player and TileMap. Each handler reads fields strictly
 * in stream order, so skipping or reordering a read shifts every later field. Handlers that look
 * up a Creature2 return as soon as the lookup fails or the creature reports isMovable, leaving the
 * rest of the packet unread. The instance field sequence is carried from one showDamage call to
 * the next to stagger floating damage numbers. Exceptions are caught inside each handler, so a
 * truncated packet only stops that handler.
 */
package game2;

import com.dorverio.onepiece4.ObjectList;
import game2.com.dorverio.onepiece.TextStyles;

// Handlers for server packets about damage numbers, character state, NPC actions,
// monster spawns, item lists and option menus.
public final class PacketHandler extends PanelRenderer {
   
    public static Actor resources;
    /**
     * Vertical offset in pixels subtracted from notice positions in showDamage; it takes the
     * values 0, 10, 20 and then wraps to 0. Calls that return early do not advance it.
     */
    private int sequence = 0;
    
    /**
     * Reads netId and entity type, then for that creature a max HP, a new HP and a signed delta.
     * For entity types other than 1 it reads a second triple of the same shape. A non-zero delta
     * updates the stored HP and, for the local player only, shows the delta as floating text. Any
     * read failure silently ends the method, so fields already assigned stay assigned.
     */
    public final void showDamage(DataBuffer packet) {
        try {
            short netId = packet.getInput().readShort();
            byte entityType = packet.getInput().readByte();
            Creature2 entity = Creature2.findByTypeAndTeam((int) netId, entityType);
            if (entity == null) return;
            // Returns before the max HP is read, so the rest of the packet is left in the stream.
            if (entity.isMovable()) return;
            entity.maxHp = packet.getInput().readInt();
            int damageTop = packet.getInput().readInt();
            int topVal = packet.getInput().readInt();
            if (topVal != 0) {
                // Builds the shown text: a delta of 15 becomes "+15", and a delta of -15 keeps its
                // own sign as "-15".
                String txt = new StringBuffer().append(topVal).toString();
                if (topVal > 0) txt = new StringBuffer("+").append(topVal).toString();
                // The new HP is applied only when the delta is non-zero; a zero delta leaves hp
                // untouched even though damageTop was read.
                entity.hp = damageTop;
                if (entity == WorldScene.gameState) {
                    // The text sits 12 pixels left of the creature and three quarters of hitHeight
                    // above it, using integer division first: with hitHeight 50 that is 50/4 = 12,
                    // times 3 = 36 pixels, plus sequence.
                    WorldScene.addNotice(txt, entity.posX - 12, entity.posY - (entity.hitHeight / 4) * 3 - this.sequence, (byte) 3);
                }
            }
            // Uses hp after the update above, so a creature in action state 4 that has just been
            // given positive HP is respawned in the same packet.
            if (entity.actionState == 4 && entity.hp > 0) {
                entity.respawn();
            }
            // Pushes the new HP, max HP and level into every drop-list entry whose key matches
            // netId, but only for entity type 0; damageTop is passed even when the delta was zero.
            for (int i = 0; i < Player.dropList.size(); i++) {
                ChatEntry entry = (ChatEntry) Player.dropList.get(i);
                if (entry.key != netId || entityType != 0) continue;
                entry.setPosition(damageTop, entity.maxHp, entity.level);
            }
            // Type 1 packets end after the first triple; every other type carries a second block
            // of base max HP, value and delta, drawn 12 pixels to the right with style 4.
            if (entityType != 1) {
                entity.baseMaxHp = packet.getInput().readInt();
                int damageBot = packet.getInput().readInt();
                int botVal = packet.getInput().readInt();
                if (botVal != 0) {
                    String txt = new StringBuffer().append(botVal).toString();
                    if (botVal > 0) txt = new StringBuffer("+").append(botVal).toString();
                    entity.lastHp = damageBot;
                    if (entity == WorldScene.gameState) {
                        WorldScene.addNotice(txt, entity.posX + 12, entity.posY - (entity.hitHeight / 4) * 3 - this.sequence, (byte) 4);
                    }
                }
            }
            // Stagger successive notices vertically, wrapping after three steps
            if ((this.sequence += 10) <= 20) return;
            // Reached only on the third increment, when sequence becomes 30, so the next notice
            // starts again at offset 0.
            this.sequence = 0;
        } catch (Exception e) { return; }
    }
    
    /**
     * Reads a creature id and three state bytes, always looking the creature up with entity type
     * 0. For the local player it also retitles the game screen header, echoes the first byte to
     * the server when TileMap.mode is 1, and shows a message when that byte switches between zero
     * and non-zero. Unlike showDamage, failures print a stack trace.
     */
    public static void updateCharacterState(DataBuffer packet) {
        try {
            short id = packet.getInput().readShort();
            byte occupation = packet.getInput().readByte();
            byte stage = packet.getInput().readByte();
            byte hat = packet.getInput().readByte();
            Creature2 entity = Creature2.findByTypeAndTeam((int) id, (byte) 0);
            if (entity == null) return;
            if (entity.isMovable()) return;
            // The previous value is kept so the zero/non-zero transition can be detected after
            // buffIcon is overwritten.
            byte oldOccupation = entity.buffIcon;
            entity.buffIcon = occupation;
            entity.statusIcon = stage;
            entity.hideSlots = hat;
            if (entity == WorldScene.gameState) {
                GameCanvas.gameScreen.header.name = Strings.activeModeTitle;
                if (occupation == 0) GameCanvas.gameScreen.header.name = Strings.idleModeTitle;
                if (TileMap.mode == 1) ServerPacketSender.getInstance().sendBytePair(occupation, (byte) 1);
                // Going from zero to non-zero shows the enabled message, and going from non-zero to
                // zero shows the disabled message. Any other change shows nothing.
                if (oldOccupation == 0 && occupation != 0) GameHud.showMessage(Strings.modeEnabledMessage, TextStyles.notice);
                else if (oldOccupation != 0 && occupation == 0) GameHud.showMessage(Strings.modeDisabledMessage, TextStyles.notice);
            }
            // This short is read only to move past it, so that the following byte lands in
            // hatHidden; these trailing fields are skipped when the lookup above returns early.
            packet.getInput().readShort();
            entity.hatHidden = packet.getInput().readByte();
        } catch (Exception e) { e.printStackTrace(); return;}
    }
    
    /**
     * Replaces Player.pendingTargets with a count-prefixed list of shorts. A count of zero yields
     * an empty array; a negative count throws before the assignment, so the old array survives. A
     * stream that ends mid-list leaves the new array assigned with zeros in its unread slots.
     */
    public static void loadShortTable(DataBuffer packet) {
        try {
            byte count = packet.getInput().readByte();
            Player.pendingTargets = new short[count];
            for (int i = 0; i < count; i++) Player.pendingTargets[i] = packet.getInput().readShort();
        } catch (Exception e) { return;}
    }
    
    /**
     * Reads an action type, NPC id, entity type and a short parameter, then per action type reads
     * any extra fields and spawns bullets or effects at the creature. Action types outside 0 to 13
     * read nothing more and change nothing. The extra fields are only read after the creature
     * lookup succeeds.
     */
    public final void applyNpcAction(DataBuffer packet) {
        try {
            byte actionType = packet.getInput().readByte();
            short npcId = packet.getInput().readShort();
            byte entityType = packet.getInput().readByte();
            short param = packet.getInput().readShort();
            Creature2 entity = Creature2.findByTypeAndTeam((int) npcId, entityType);
            if (entity == null) return;
            if (entity.isMovable()) return;
            switch (actionType) {
                // For the local player, action 0 first adds a waypoint and marks matching minion
                // attributes, then every creature gets bullet 28 at its own position.
                case 0:
                    if (entity == WorldScene.gameState) {
                        // menuState 13 takes precedence; the level-20 waypoint is added only when
                        // the menu state is something else.
                        if (WorldScene.menuState == 13) WorldScene.addWaypoint(13, 0);
                        else if (WorldScene.gameState.level == 20) WorldScene.addWaypoint(19, 0);
                        // Among minions of card type 3 whose rank equals the player's level, each
                        // attribute whose tier equals ItemEntry.threshold gets type 4.
                        for (int i = 0; i < Player.minions.size(); i++) {
                            Card card = (Card) Player.minions.get(i);
                            if (card.cardType == 3 && card.rank == WorldScene.gameState.level) {
                                for (int j = 0; j < card.attributes.size(); j++) {
                                    ItemEntry attr = (ItemEntry) card.attributes.get(j);
                                    if (attr.tier == ItemEntry.threshold) attr.type = 4;
                                }
                            }
                        }
                    }
                    WorldScene.spawnBullet((short) 28, 0, entity.posX, entity.posY, entity.typeId, entity.teamId, (byte) entity.moveDir, entity);
                    break;
                case 1:
                    // Closes an open menu or item menu before the spell plays, but only when the
                    // action targets the local player.
                    if (entity == WorldScene.gameState && (GameCanvas.screen == GameCanvas.menuScreen || GameCanvas.screen == GameCanvas.itemMenuScreen)) GameCanvas.gameScreen.dismissMenu();
                    entity.fireSpell((byte) 3, (short) 165, (short) 0);
                    break;
                case 2:
                    // Positions arrive in tile units and are scaled by 24 pixels: tile 10 becomes
                    // 240. The result is narrowed to short, so tiles up to 1365 fit (1365 × 24 =
                    // 32760) and larger ones wrap.
                    int posX = packet.getInput().readShort() * 24;
                    int posY = packet.getInput().readShort() * 24;
                    entity.posX = (short) posX;
                    entity.posY = (short) posY;
                    entity.fireSpell((byte) 3, (short) 17, param);
                    break;
                case 3:
                    WorldScene.spawnBullet((short) 46, 0, entity.posX, entity.posY, entity.typeId, entity.teamId, (byte) entity.moveDir, entity);
                    break;
                case 4:
                    // Actions 4 and 5 differ only in the bullet id (96 or 97); both read a target
                    // short and byte and pass param through to the timed bullet.
                    short timedBullet1 = packet.getInput().readShort();
                    byte target1 = packet.getInput().readByte();
                    WorldScene.spawnTimedBullet((short) 96, 0, entity.posX, entity.posY, timedBullet1, target1, (byte) entity.moveDir, entity, param);
                    break;
                case 5:
                    short timedBullet2 = packet.getInput().readShort();
                    byte target2 = packet.getInput().readByte();
                    WorldScene.spawnTimedBullet((short) 97, 0, entity.posX, entity.posY, timedBullet2, target2, (byte) entity.moveDir, entity, param);
                    break;
                case 6:
                    // The bullet is placed at the target's position but owned by the acting
                    // creature; onEnter runs on the actor even when the target is not found.
                    short targetId = packet.getInput().readShort();
                    byte targetType = packet.getInput().readByte();
                    Creature2 target = Creature2.findByTypeAndTeam((int) targetId, targetType);
                    if (target != null) WorldScene.spawnBullet((short) 101, 0, target.posX, target.posY, target.typeId, target.teamId, (byte) 0, entity);
                    entity.onEnter();
                    break;
                case 7:
                    WorldScene.spawnBullet((short) 101, 0, entity.posX, entity.posY, entity.typeId, entity.teamId, (byte) 0, entity);
                    break;
                case 8:
                    // Actions 8 and 9 pass a byte read from the packet as the second spawn
                    // argument instead of 0.
                    byte callId = packet.getInput().readByte();
                    WorldScene.spawnBullet((short) 104, callId, entity.posX, entity.posY, entity.typeId, entity.teamId, (byte) 0, entity);
                    break;
                case 9:
                    byte callId2 = packet.getInput().readByte();
                    WorldScene.spawnBullet((short) 105, callId2, entity.posX, entity.posY, entity.typeId, entity.teamId, (byte) 0, entity);
                    break;
                case 10:
                    WorldScene.spawnBullet((short) 106, 0, entity.posX, entity.posY, entity.typeId, entity.teamId, (byte) 0, entity);
                    break;
                case 11:
                    WorldScene.spawnEffect((short) 115, 0, entity.posX, entity.posY, 0, (byte) 0, entity);
                    break;
                case 12:
                    short timedBullet3 = packet.getInput().readShort();
                    byte target3 = packet.getInput().readByte();
                    short npcColorCode = packet.getInput().readShort();
                    // Maps codes 180, 181 and 182 to 0, 1 and 2; any other code keeps 0.
                    int colorIdx = 0;
                    if (npcColorCode == 180) colorIdx = 0;
                    if (npcColorCode == 181) colorIdx = 1;
                    if (npcColorCode == 182) colorIdx = 2;
                    WorldScene.spawnBullet((short) 127, colorIdx, entity.posX, entity.posY, timedBullet3, target3, (byte) 0, entity);
                    break;
                case 13:
                    short timedBullet4 = packet.getInput().readShort();
                    byte target4 = packet.getInput().readByte();
                    short npcColorCode2 = packet.getInput().readShort();
                    // Same as action 12 but shifted by ten: 181 gives 11, and an unknown code
                    // still gives 0, which differs from the range used for known codes.
                    int colorIdx2 = 0;
                    if (npcColorCode2 == 180) colorIdx2 = 10;
                    if (npcColorCode2 == 181) colorIdx2 = 11;
                    if (npcColorCode2 == 182) colorIdx2 = 12;
                    WorldScene.spawnBullet((short) 127, colorIdx2, entity.posX, entity.posY, timedBullet4, target4, (byte) 0, entity);
                    break;
            }
            return;
        } catch (Exception e) { e.printStackTrace(); return;}
    }
    
    /**
     * Reads a count byte and then one monster record per count, creating an Enemy, adding it to
     * the world and then calling convert on it. A count of zero or below reads no records. An
     * exception stops the loop, but monsters added before it stay in the world.
     */
    public static void spawnMonsters(DataBuffer packet) {
        try {
            byte count = packet.getInput().readByte();
            for (int i = 0; i < count; i++) {
                short netId = packet.getInput().readShort();
                String name1 = packet.getInput().readUTF();
                String name2 = packet.getInput().readUTF();
                String title = packet.getInput().readUTF();
                short hp = packet.getInput().readShort();
                short maxHp = packet.getInput().readShort();
                byte state = packet.getInput().readByte();
                byte rank = packet.getInput().readByte();
                byte element = packet.getInput().readByte();
                // The record's tail depends on hasEquipSlots, so this byte decides how many more
                // fields belong to the monster.
                byte showHpBar = packet.getInput().readByte();
                byte hasEquipSlots = packet.getInput().readByte();
                Enemy npc = new Enemy(name1, name2, netId, hp, maxHp, element, showHpBar, hasEquipSlots);
                npc.state = state;
                npc.label = title;
                npc.rankIcon = rank;
                // Equipped monsters carry body and shield slots plus a count-prefixed slot list;
                // they get hitHeight 52 and view range 26, widened to 100 when TileMap.mode is 4.
                if (hasEquipSlots != 0) {
                    npc.bodySlot = packet.getInput().readShort();
                    npc.shieldSlot = packet.getInput().readShort();
                    npc.hitHeight = 52;
                    npc.viewRangeX = 26;
                    if (TileMap.mode == 4) npc.viewRangeX = 100;
                    byte slotCount = packet.getInput().readByte();
                    short[] slots = new short[slotCount];
                    // Every slot starts at -1, and only slots whose flag byte is 1 read an id:
                    // with flags 1, 0, 1 the array becomes id, -1, id.
                    for (int j = 0; j < slots.length; j++) slots[j] = -1;
                    for (int j = 0; j < slotCount; j++) {
                        byte has = packet.getInput().readByte();
                        if (has == 1) slots[j] = packet.getInput().readShort();
                    }
                    npc.applySlots(slots);
                } else {
                    // Unequipped monsters carry a frame and a direction instead of any slot data.
                    byte frame = packet.getInput().readByte();
                    byte dir = packet.getInput().readByte();
                    npc.setFrame(frame, dir);
                }
                // These flags are set before addUnit, and convert is called only after the monster
                // is in the world.
                npc.fallen = false;
                npc.canRaid = true;
                WorldScene.addUnit(npc);
                npc.convert();
            }
        } catch (Exception e) { e.printStackTrace(); }
    }
    
    /**
     * Reads a list type, title, shop type and item count, decodes each item record in the format
     * chosen by the shop type, labels it with a price or status line, then builds a new item menu
     * around the result. An unrecognised shop type reads no items and yields an empty list. List
     * type 99 ignores the decoded items and shows a form over Player.allies instead.
     */
    public final void handleItemList(DataBuffer packet) {
        try {
            byte listType = packet.getInput().readByte();
            String title = packet.getInput().readUTF();
            byte shopType = packet.getInput().readByte();
            short itemCount = packet.getInput().readShort();
            ObjectList itemList = new ObjectList();
            int k;
            Card card;
            // Shop types 4 and 8 show the first currency when offset is positive and otherwise
            // show cost in the second currency, even when cost is 0.
            if (shopType == 4 || shopType == 8) {
                for (k = 0; k < itemCount; k++) {
                    card = readItemStack(packet, true, shopType);
                    if (card != null) {
                        if (card.offset > 0) card.insertLine(new StringBuffer(String.valueOf(Strings.pricePrefix)).append(" ").append(card.offset).append(" ").append(Strings.currencyName).toString(), (byte) 5);
                        else card.insertLine(new StringBuffer(String.valueOf(Strings.pricePrefix)).append(" ").append(card.cost).append(" ").append(Strings.secondCurrencyName).toString(), (byte) 5);
                        itemList.add(card);
                    }
                }
            } else if (shopType == 3) {
                // For shop type 3 the currency byte and price are read whether or not a card was
                // built; a currency byte of 0 selects the first currency, any other value the
                // second.
                for (k = 0; k < itemCount; k++) {
                    card = readWeaponItem(packet);
                    byte wantType3 = packet.getInput().readByte();
                    int time3 = packet.getInput().readInt();
                    if (card != null) {
                        card.offset = time3;
                        card.insertLine(new StringBuffer(String.valueOf(Strings.pricePrefix)).append(" ").append(card.offset).append(" ").append(wantType3 == 0 ? Strings.currencyName : Strings.secondCurrencyName).toString(), (byte) 5);
                        itemList.add(card);
                    }
                }
            } else if (shopType == 7) {
                // Shop type 7 uses the same price rule as types 4 and 8, with equipment records.
                for (k = 0; k < itemCount; k++) {
                    card = readEquipment(packet, true);
                    if (card != null) {
                        if (card.offset > 0) card.insertLine(new StringBuffer(String.valueOf(Strings.pricePrefix)).append(" ").append(card.offset).append(" ").append(Strings.currencyName).toString(), (byte) 5);
                        else card.insertLine(new StringBuffer(String.valueOf(Strings.pricePrefix)).append(" ").append(card.cost).append(" ").append(Strings.secondCurrencyName).toString(), (byte) 5);
                        itemList.add(card);
                    }
                }
            } else if (shopType == 102) {
                for (k = 0; k < itemCount; k++) {
                    card = readNpcTemplate(packet);
                    // Price fields are read before the null check, so the stream stays aligned
                    // when readNpcTemplate returns null.
                    int offset102 = packet.getInput().readInt();
                    short cost102 = packet.getInput().readShort();
                    if (card != null) {
                        card.offset = offset102;
                        card.cost = cost102;
                        if (card.offset > 0) card.insertLine(new StringBuffer(String.valueOf(Strings.pricePrefix)).append(" ").append(card.offset).append(" ").append(Strings.currencyName).toString(), (byte) 5);
                        else if (card.cost > 0) card.insertLine(new StringBuffer(String.valueOf(Strings.pricePrefix)).append(" ").append(card.cost).append(" ").append(Strings.secondCurrencyName).toString(), (byte) 5);
                        else {
                            // Free items count as in use only when the player's equipIds entry at
                            // index card.extra equals card.value: with extra 2 and equipIds[2]
                            // equal to the card's value the card is marked in use. An extra
                            // outside the array never matches and the card shows as available.
                            boolean mounted1 = false;
                            if (WorldScene.gameState.equipIds != null) {
                                for (int i3 = 0; i3 < WorldScene.gameState.equipIds.length; i3++) {
                                    if (i3 == card.extra && card.value == WorldScene.gameState.equipIds[i3]) {
                                        card.insertLine(Strings.inUseLabel, (byte) 4);
                                        card.iconFrame = 1;
                                        mounted1 = true;
                                    }
                                }
                            }
                            if (!mounted1) {
                                card.insertLine(Strings.availableLabel, (byte) 1);
                                card.iconFrame = 1;
                            }
                        }
                        itemList.add(card);
                    }
                }
                // Only the 102 list sends a sync request once all its items are read.
                ServerPacketSender.getInstance().sendSync();
            } else if (shopType == 103 || shopType == 108) {
                for (k = 0; k < itemCount; k++) {
                    // Shop type 103 compares against the player's shield slot and 108 against the
                    // body slot; in-use cards get icon frame 4.
                    short equippedSlot = WorldScene.gameState.shieldSlot;
                    if (shopType == 108) equippedSlot = WorldScene.gameState.bodySlot;
                    card = readMobTemplate(packet, shopType);
                    int offset103 = packet.getInput().readInt();
                    short cost103 = packet.getInput().readShort();
                    if (card != null) {
                        card.offset = offset103;
                        card.cost = cost103;
                        if (card.offset > 0) card.insertLine(new StringBuffer(String.valueOf(Strings.pricePrefix)).append(" ").append(card.offset).append(" ").append(Strings.currencyName).toString(), (byte) 5);
                        else if (card.cost > 0) card.insertLine(new StringBuffer(String.valueOf(Strings.pricePrefix)).append(" ").append(card.cost).append(" ").append(Strings.secondCurrencyName).toString(), (byte) 5);
                        else if (card.typeId == equippedSlot) {
                            card.insertLine(Strings.inUseLabel, (byte) 4);
                            card.iconFrame = 4;
                        } else {
                            card.insertLine(Strings.availableLabel, (byte) 1);
                            card.iconFrame = 1;
                        }
                        itemList.add(card);
                    }
                }
            } else if (shopType == 105) {
                // Shop type 105 checks in order: positive offset, positive cost, offset -2
                // (unpriced), offset -1 (locked, frame 6), then whether itemCode equals
                // Player.lastId. An offset of -2 with a positive cost therefore still shows the
                // price.
                for (k = 0; k < itemCount; k++) {
                    card = readQuestTemplate(packet);
                    int offset105 = packet.getInput().readInt();
                    short cost105 = packet.getInput().readShort();
                    if (card != null) {
                        card.offset = offset105;
                        card.cost = cost105;
                        if (card.offset > 0) card.insertLine(new StringBuffer(String.valueOf(Strings.pricePrefix)).append(" ").append(card.offset).append(" ").append(Strings.currencyName).toString(), (byte) 5);
                        else if (card.cost > 0) card.insertLine(new StringBuffer(String.valueOf(Strings.pricePrefix)).append(" ").append(card.cost).append(" ").append(Strings.secondCurrencyName).toString(), (byte) 5);
                        else if (card.offset == -2) card.insertLine(Strings.unpricedLabel, (byte) 5);
                        else if (card.offset == -1) {
                            card.insertLine(Strings.lockedLabel, (byte) 6);
                            card.iconFrame = 6;
                        } else if (card.itemCode == Player.lastId && listType != 114) {
                            card.insertLine(Strings.inUseLabel, (byte) 4);
                            card.iconFrame = 4;
                        } else {
                            card.insertLine(Strings.availableLabel, (byte) 1);
                            card.iconFrame = 1;
                        }
                        itemList.add(card);
                    }
                }
            } else if (shopType == 107) {
                for (k = 0; k < itemCount; k++) {
                    // Shop type 107 builds Potion records directly from two shorts, two strings
                    // and a duration, with no null check; when neither price field is positive no
                    // line is added.
                    short slot1 = packet.getInput().readShort();
                    short slot2 = packet.getInput().readShort();
                    String effect1 = packet.getInput().readUTF();
                    String effect2 = packet.getInput().readUTF();
                    short duration2 = packet.getInput().readShort();
                    Potion potion2 = new Potion(slot1, slot2, effect1, effect2, duration2);
                    if (potion2.offset > 0) potion2.insertLine(new StringBuffer(String.valueOf(Strings.pricePrefix)).append(" ").append(potion2.offset).append(" ").append(Strings.currencyName).toString(), (byte) 5);
                    else if (potion2.cost > 0) potion2.insertLine(new StringBuffer(String.valueOf(Strings.pricePrefix)).append(" ").append(potion2.cost).append(" ").append(Strings.secondCurrencyName).toString(), (byte) 5);
                    itemList.add(potion2);
                }
            }
            FormPanel w = null;
            // A new ItemMenu replaces the previous one on each call, and its first entry depends
            // on the list type.
            GameCanvas.itemMenuScreen = new ItemMenu(BasePanel.screenArea, (byte) 0);
            ObjectList menuList = new ObjectList();
            // List type 110 puts an actions panel first; shop type 107 adds no leading panel;
            // every other case puts the shared list panel first.
            if (listType == 110) {
                GameCanvas.itemMenuScreen.hovered = true;
                GameCanvas.actionsPanel = new ItemActions(Strings.actionsTitle, Player.buffs2, (byte) 4, BasePanel.screenArea);
                GameCanvas.actionsPanel.buildButtons();
                menuList.add(GameCanvas.actionsPanel);
            } else if (shopType == 107) GameCanvas.itemMenuScreen.hovered = true;
            else menuList.add(GameCanvas.listPanel);

            // List type 99 shows a form with its command actors; all other list types wrap the
            // decoded items in a Workshop, which is kept in w.
            if (listType == 99) {
                GameCanvas.listPanel.setStyle((byte) 2);
                ItemMenuForm form = new ItemMenuForm(title, Player.allies, BasePanel.screenArea);
                new Actor(Strings.mainCommandLabel, 2, form);
                ItemMenuForm.menuCmd = new Actor(Strings.menuCommandLabel, 4, form);
                ItemMenuForm.sellCmd = new Actor(Strings.menuCommandLabel, 11, form);
                ItemMenuForm.dropCmd = new Actor(Strings.dropCommandLabel, 7, form);
                ItemMenuForm.lastCmd = new Actor(Strings.lastCommandLabel, 9, form);
                form.cursorButton = new Actor(Strings.cursorCommandLabel, 10, form);
                menuList.add(form);
            } else {
                GameCanvas.listPanel.setStyle((byte) 1);
                w = new Workshop(title, itemList, listType, BasePanel.screenArea);
                menuList.add(w);
            }
            GameCanvas.itemMenuScreen.setItems(menuList);
            // Index 1 selects the second entry, which is the form or workshop when a leading panel
            // was added; shop type 107 uses index 0.
            if (shopType != 107) GameCanvas.itemMenuScreen.selectedIndex = 1;
            else GameCanvas.itemMenuScreen.selectedIndex = 0;
            GameCanvas.itemMenuScreen.enterFrom(GameCanvas.gameScreen);
            // The mode is set after enterFrom and before loadSelected: 0 for the list-99 form and
            // 1 for workshops.
            if (listType == 99) GameCanvas.itemMenuScreen.mode = 0;
            else GameCanvas.itemMenuScreen.mode = 1;
            GameCanvas.itemMenuScreen.loadSelected();
            // w stays null for list type 99, so only a list-101 workshop is refreshed.
            if (listType == 101 && w != null) {
                w.refresh();
            }
        } catch (Exception e) { e.printStackTrace(); }
    }
    
    /**
     * Reads a menu type, owner NPC id, owner entity type, title and item count, then builds one
     * command per item from its name plus fields that depend on the menu type. Type 2 shows a
     * plain list; every other type shows a grid, with four columns for type 1 and two otherwise.
     * Types 2 and any unlisted type read only the name per item.
     */
    public final void openOptionMenu(DataBuffer packet) {
        try {
            byte type = packet.getInput().readByte();
            short npcId = packet.getInput().readShort();
            byte entityType = packet.getInput().readByte();
            String title = packet.getInput().readUTF();
            byte itemCount = packet.getInput().readByte();
            ObjectList items1 = new ObjectList();
            for (int i = 0; i < itemCount; i++) {
                String name = packet.getInput().readUTF();
                Actor cmd = new Actor(name, null);
                if (type == 1) {
                    byte clickArea = packet.getInput().readByte();
                    byte tier = packet.getInput().readByte();
                    // A negative click area leaves the command without an icon, while the font is
                    // still chosen from the tier.
                    if (clickArea >= 0) cmd.setClickArea(PanelRenderer.iconSheet, 1, clickArea, 0);
                    cmd.setFont(PanelRenderer.getFontForTier(tier));
                } else if (type == 3) {
                    short grantedSpell = packet.getInput().readShort();
                    byte grantType = packet.getInput().readByte();
                    Card card;
                    // Only grant types 7 and 4 attach a card; any other grant type leaves the
                    // command bare after its fields are read.
                    if (grantType == 7) {
                        // The cache key is the decimal text of the id: 37 becomes "37".
                        String key = new StringBuffer().append(grantedSpell).toString();
                        MenuItem2 r = (MenuItem2) Card.cacheB.get(key);
                        if (r != null) {
                            card = new Card(grantType, r.typeId, (short) 0);
                            cmd.attach(card);
                        }
                    } else if (grantType == 4) {
                        Potion r2 = Potion.getOrCreate(grantedSpell);
                        // Potions that are not customised attach no card.
                        if (r2 != null && r2.customised) {
                            card = new Card(grantType, r2.typeId, (short) 0);
                            cmd.attach(card);
                        }
                    }
                } else if (type == 4) {
                    short spellId = packet.getInput().readShort();
                    Card card2 = new Card((byte) 104, spellId, (short) 0);
                    cmd.attach(card2);
                } else if (type == 5) {
                    short mapId = packet.getInput().readShort();
                    // The loop index goes into the card, so each map entry records its position in
                    // the menu along with the map id.
                    Card card3 = new Card((byte) 100, (short) i, mapId, (short) 0, (byte) 0, (byte) 0);
                    cmd.attach(card3);
                } else if (type == 6) {
                    short mapId = packet.getInput().readShort();
                    byte level = packet.getInput().readByte();
                    Card card3 = new Card((byte) 100, (short) i, mapId, (short) 0, (byte) 0, (byte) 0);
                    cmd.attach(card3);
                    cmd.setFont(PanelRenderer.getFontForTier(level));
                }
                items1.add(cmd);
            }
            if (type == 2) {
                // The list form passes an empty string rather than the title read from the packet,
                // and sets the owner type afterwards.
                GameCanvas.optionMenu.showList(items1, "", npcId, (byte) 2, false, 0, true);
                GameCanvas.optionMenu.ownerType = entityType;
            } else {
                int cols = 2;
                if (type == 1) cols = 4;
                GameCanvas.optionMenu.showGrid(items1, cols, entityType, npcId, title);
            }
        } catch (Exception e) { e.printStackTrace(); }
    }
}
