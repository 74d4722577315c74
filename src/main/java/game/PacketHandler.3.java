package game;

import com.dorverio.onepiece2.ActorList;
import com.dorverio.onepiece2.Fonts;

/**
 * Handlers that each read one server message from a PacketBuffer in a fixed field order and apply
 * it to characters, map objects or menus. A read that falls out of step with that order misplaces
 * every later field of the message.
 */
public final class PacketHandler extends PanelSkin {

    /** Accumulator used to offset damage numbers to avoid overlap. */
    private int tickCount = 0;

    /**
     * Updates a character's HP and, unless the type byte is 1, its MP from the server.
     * Changes are shown as floating text for the local player.
     */
    public final void updateStats(PacketBuffer buffer) {
        // The message may stop before the MP block. Any read failure, or a missing character, ends
        // the update quietly, and whatever fields were already applied stay applied.
        try {
            // Field order is id, type, max HP, HP, HP delta, then max MP, MP and MP delta when the
            // type is not 1. Each read below must follow that order.
            short charId = (short) buffer.getDataInput().readShort();
            byte charType = buffer.getDataInput().readByte();
            Character character = Character.findByType(charId, charType);

            // Returning here leaves the rest of the message unread. That only holds because the
            // handler consumes no more of the buffer afterwards.
            if (character == null) return;
            if (character.isActive()) return;

            // Max HP is stored even when the delta is zero, but the current HP is only written
            // inside the nonzero branch below.
            character.maxHp = (int) buffer.getDataInput().readInt();
            int newHp = (int) buffer.getDataInput().readInt();
            int hpDelta;

            // A zero delta skips both the HP write and the floating text, so an HP-only change
            // with a zero delta is not applied.
            if ((hpDelta = buffer.getDataInput().readInt()) != (int) 0) {
                String dmgText = new StringBuffer().append(hpDelta).toString();

                if (hpDelta > (int) 0) {
                    // A positive delta gets a leading '+' (char 43), so 15 shows as "+15". A
                    // negative delta already prints its own minus sign.
                    dmgText = new StringBuffer().append((char) 43).append(hpDelta).toString();
                }
                character.hp = newHp;

                if (character == BattleScene.localPlayer) {
                    // HP text floats 12 px left of the character and MP text 12 px right, so the
                    // two numbers do not overlap.
                    BattleScene.showFloatingText(dmgText,
                                                 (int) (character.posX - 12),
                                                 (int) ((character.posY - character.height / 4 * 3) - tickCount),
                                                 (byte) 3);
                }
            }
            // A character in state 4 whose HP is positive again is reset for respawn. This uses
            // the HP as updated just above.
            if (character.state == 4 && character.hp > 0) {
                character.resetForRespawn();
            }
            int lists;

            // Notices are matched by id and only for type 0 characters. They receive the newly
            // read HP, the max HP and the level.
            for (lists = 0; lists < Player.noticeList.size(); lists++) {
                Notice boss;

                if ((boss = (Notice) Player.noticeList.get(lists)).id != charId) continue;
                if (charType != (byte) 0) continue;
                boss.setPosition(newHp, character.maxHp, character.level);
            }

            // Type 1 messages end after the HP block. Reading the MP fields for them would take
            // bytes that belong to nothing.
            if (charType != (byte) 1) {
                character.maxMp = (int) buffer.getDataInput().readInt();
                // newHp and hpDelta are reused here for the MP values.
                newHp = (int) buffer.getDataInput().readInt();

                if ((hpDelta = buffer.getDataInput().readInt()) != (int) 0) {
                    String mpText = new StringBuffer().append(hpDelta).toString();

                    if (hpDelta > (int) 0) {
                        mpText = new StringBuffer().append((char) 43).append(hpDelta).toString();
                    }
                    character.mp = newHp;

                    if (character == BattleScene.localPlayer) {
                        BattleScene.showFloatingText(mpText,
                                                     (int) (character.posX + 12),
                                                     (int) ((character.posY - character.height / 4 * 3) - tickCount),
                                                     (byte) 4);
                    }
                }
            }
            // The vertical offset steps through 0, 10, 20 and back to 0. Consecutive updates
            // therefore stack their numbers 10 px apart instead of on top of each other.
            tickCount += 10;

            if (tickCount > 20) {
                tickCount = 0;
            }
        } catch (Exception e) {
            // Silently ignore
        }
    }

    /**
     * Updates a character's mode bytes and pose. For the local player the status label
     * is refreshed and a notice is shown when the first mode turns on or off.
     */
    public static void updateAppearance(PacketBuffer buffer) {
        try {
            Character player;
            // Field order is id, the three mode bytes, one ignored short, then the pose byte. Only
            // type 0 characters are looked up here.
            short typeId = (short) buffer.getDataInput().readShort();
            byte newModeA = buffer.getDataInput().readByte();
            byte newModeB = buffer.getDataInput().readByte();
            byte newModeC = buffer.getDataInput().readByte();

            if ((player = Character.findByType(typeId, (byte) 0)) == null) return;
            if (player.isActive()) return;

            // The old first mode is kept so that the notice can tell "just turned on" from "just
            // turned off".
            byte oldModeA = player.modeA;
            player.modeA = (byte) newModeA;
            player.modeB = (byte) newModeB;
            player.modeC = (byte) newModeC;

            if (player == BattleScene.localPlayer) {
                GameState.player.trashList.label = Strings.statusActive;

                if (newModeA == (byte) 0) {
                    GameState.player.trashList.label = Strings.statusInactive;
                }

                // In path mode 1 the new first mode is echoed to the server together with the byte
                // 1.
                if (TileMap.pathMode == (int) 1) {
                    NetworkSender.getInstance().sendBytePair((byte) newModeA, (byte) 1);
                }

                // When the old mode was 0, the notice shows as enabled even if the new mode is
                // also 0. The disabled notice appears only on a change from nonzero to 0.
                if (oldModeA == (byte) 0) {
                    HudPanel.setCenterNotice(Strings.msgEnabled, Fonts.notice);
                } else if (newModeA == (byte) 0) {
                    HudPanel.setCenterNotice(Strings.msgDisabled, Fonts.notice);
                }
            }
            // This short is read only to skip it, which keeps the pose byte aligned.
            buffer.getDataInput().readShort();
            player.pose = (byte) buffer.getDataInput().readByte();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the table of slot ids into Player.slotIds.
     */
    public static void loadShortTable(PacketBuffer buffer) {
        try {
            byte count;
            // The count is a signed byte, so the table holds at most 127 ids. A count read as
            // negative makes the array constructor throw, the catch swallows it, and
            // Player.slotIds keeps its previous table.
            Player.slotIds = new short[count = buffer.getDataInput().readByte()];

            for (int i = 0; i < count; i++) {
                Player.slotIds[i] = buffer.getDataInput().readShort();
            }
        } catch (Exception e) {
            // Silently ignore
        }
    }

    /**
     * Plays an action on a character; the action byte selects the effect to trigger.
     */
    public final void handleEntityAction(PacketBuffer buffer) {
        try {
            // Every action starts with action byte, id, type and param. Some cases then read their
            // own trailing fields, so a case must consume exactly the fields of its action.
            byte actionType = buffer.getDataInput().readByte();
            short entityId  = (short) buffer.getDataInput().readShort();
            byte entityType = buffer.getDataInput().readByte();
            short param     = (short) buffer.getDataInput().readShort();
            Character target;

            // An unknown target returns before any case-specific fields are read. That works only
            // because nothing else is read from this buffer afterwards.
            if ((target = Character.findByType((int) entityId, (byte) entityType)) == null) return;
            if (target.isActive()) return;

            switch (actionType) {
                case 0: {
                    if (target == BattleScene.localPlayer) {
                        // Mode 13 takes priority over the level-20 switch. Either switch affects
                        // only the local player.
                        if (BattleScene.gameMode == (byte) 13) {
                            BattleScene.changeMode(13, 0);
                        } else if (BattleScene.localPlayer.level == (int) 20) {
                            BattleScene.changeMode(19, 0);
                        }
                        for (int i = 0; i < Player.itemList.size(); i++) {
                            ItemEntry inputIdx;

                            // On the local player only, entries of type 3 whose max level equals
                            // the player's level get bonus 4 set on their lines whose slot equals
                            // ItemInfo.minBonus.
                            if ((inputIdx = (ItemEntry) Player.itemList.get(i)).type != (byte) 3) continue;
                            if (inputIdx.maxLevel != BattleScene.localPlayer.level) continue;

                            for (int j = 0; j < inputIdx.lines.size(); j++) {
                                ItemInfo itemHashTable2;

                                if ((itemHashTable2 = (ItemInfo) inputIdx.lines.get(j)).slot == ItemInfo.minBonus) {
                                    itemHashTable2.bonus = (byte) 4;
                                }
                            }
                        }
                    }
                    BattleScene.triggerEffect((short) 28,
                                              (int) 0,
                                              (int) target.posX,
                                              (int) target.posY,
                                              (int) target.typeId,
                                              (int) target.direction,
                                              (byte) target.facingDir,
                                              target);
                }
                break;
                case 1: {
                    // The local player is reset only when the stage currently shown is the menu
                    // bar or the left menu.
                    if (target == BattleScene.localPlayer && (GameState.stage == GameState.menuBar || GameState.stage == GameState.leftMenu)) {
                        GameState.player.resetPlayer();
                    }
                    target.playAction((byte) 3, (short) 165, (short) 0);
                }
                break;
                case 2: {
                    // Position arrives in tiles of 24 pixels
                    short posX = (short) (buffer.getDataInput().readShort() * 24);
                    short posY = (short) (buffer.getDataInput().readShort() * 24);
                    target.posX = posX;
                    target.posY = posY;
                    // The param read at the start of the message is passed on as the action
                    // argument here.
                    target.playAction((byte) 3, (short) 17, param);
                }
                break;
                case 3: {
                    BattleScene.triggerEffect((short) 46,
                                              (int) 0,
                                              (int) target.posX,
                                              (int) target.posY,
                                              (int) target.typeId,
                                              (int) target.direction,
                                              (byte) target.facingDir,
                                              target);
                }
                break;
                case 4: {
                    short moveId = (short) buffer.getDataInput().readShort();
                    byte category = buffer.getDataInput().readByte();
                    BattleScene.triggerEffect((short) 96,
                                              (int) 0,
                                              (int) target.posX,
                                              (int) target.posY,
                                              (int) moveId,
                                              (int) category,
                                              (byte) target.facingDir,
                                              target,
                                              (short) param);
                }
                break;
                case 5: {
                    short castId = (short) buffer.getDataInput().readShort();
                    byte castCat = buffer.getDataInput().readByte();
                    BattleScene.triggerEffect((short) 97,
                                              (int) 0,
                                              (int) target.posX,
                                              (int) target.posY,
                                              (int) castId,
                                              (int) castCat,
                                              (byte) target.facingDir,
                                              target,
                                              (short) param);
                }
                break;
                case 6: {
                    // This reads the source id and then its type. Java evaluates arguments left to
                    // right, which keeps that order.
                    Character sourceChar = Character.findByType((short) buffer.getDataInput().readShort(),
                                                                buffer.getDataInput().readByte());

                    // A missing source only skips the effect. The target's motion is stopped in
                    // either case.
                    if (sourceChar != null) {
                        BattleScene.triggerEffect((short) 101,
                                                  (int) 0,
                                                  (int) sourceChar.posX,
                                                  (int) sourceChar.posY,
                                                  (int) sourceChar.typeId,
                                                  (int) sourceChar.direction,
                                                  (byte) 0,
                                                  target);
                    }
                    target.stopMotion();
                }
                break;
                case 7: {
                    BattleScene.triggerEffect((short) 101,
                                              (int) 0,
                                              (int) target.posX,
                                              (int) target.posY,
                                              (int) target.typeId,
                                              (int) target.direction,
                                              (byte) 0,
                                              target);
                }
                break;
                case 8: {
                    BattleScene.triggerEffect((short) 104,
                                              (byte) buffer.getDataInput().readByte(),
                                              (int) target.posX,
                                              (int) target.posY,
                                              (int) target.typeId,
                                              (int) target.direction,
                                              (byte) 0,
                                              target);
                }
                break;
                case 9: {
                    BattleScene.triggerEffect((short) 105,
                                              (byte) buffer.getDataInput().readByte(),
                                              (int) target.posX,
                                              (int) target.posY,
                                              (int) target.typeId,
                                              (int) target.direction,
                                              (byte) 0,
                                              target);
                }
                break;
                case 10: {
                    BattleScene.triggerEffect((short) 106,
                                              (int) 0,
                                              (int) target.posX,
                                              (int) target.posY,
                                              (int) target.typeId,
                                              (int) target.direction,
                                              (byte) 0,
                                              target);
                }
                break;
                case 11: {
                    BattleScene.triggerEffect((short) 115,
                                              (int) 0,
                                              (int) target.posX,
                                              (int) target.posY,
                                              (int) 0,
                                              (byte) 0,
                                              target);
                }
                break;
                case 12: {
                    // Ids 180..182 select effect variants 0..2
                    short skillIdA = (short) buffer.getDataInput().readShort();
                    byte skillIdB = buffer.getDataInput().readByte();
                    short skillIdC = (short) buffer.getDataInput().readShort();
                    // Any skill id other than 180, 181 or 182 falls back to variant 0, the same
                    // variant as 180.
                    int wandIdx = 0;

                    if (skillIdC == (int) 180) {
                        wandIdx = (int) 0;
                    }

                    if (skillIdC == (int) 181) {
                        wandIdx = (int) 1;
                    }

                    if (skillIdC == (int) 182) {
                        wandIdx = (int) 2;
                    }
                    BattleScene.triggerEffect((short) 127,
                                              (int) wandIdx,
                                              (int) target.posX,
                                              (int) target.posY,
                                              (int) skillIdA,
                                              (int) skillIdB,
                                              (byte) 0,
                                              target);
                }
                break;
                case 13: {
                    // Ids 180..182 select effect variants 10..12
                    short skillIdA = (short) buffer.getDataInput().readShort();
                    byte skillIdB = buffer.getDataInput().readByte();
                    short skillIdC = (short) buffer.getDataInput().readShort();
                    // Any skill id other than 180, 181 or 182 keeps variant 0, which lies outside
                    // the 10..12 range.
                    int wandIdx = 0;

                    if (skillIdC == (int) 180) {
                        wandIdx = (int) 10;
                    }

                    if (skillIdC == (int) 181) {
                        wandIdx = (int) 11;
                    }

                    if (skillIdC == (int) 182) {
                        wandIdx = (int) 12;
                    }
                    BattleScene.triggerEffect((short) 127,
                                              (int) wandIdx,
                                              (int) target.posX,
                                              (int) target.posY,
                                              (int) skillIdA,
                                              (int) skillIdB,
                                              (byte) 0,
                                              target);
                }
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads a list of map objects and adds each one to the scene.
     * Each entry holds names, position, layout bytes and either frame ids or an animation.
     */
    public static void spawnMonsters(PacketBuffer buffer) {
        MapObject npc;
        short entityId;

        try {
            // The count is a signed byte, so at most 127 objects come per message. A value read as
            // negative spawns nothing.
            byte count = buffer.getDataInput().readByte();
			for (int i = 0; i < (int) count; i++) {
                entityId = (short) buffer.getDataInput().readShort();
                String name = buffer.getDataInput().readUTF();
                String title = buffer.getDataInput().readUTF();
                String npcTitle = buffer.getDataInput().readUTF();
                short posX = (short) buffer.getDataInput().readShort();
                short posY = (short) buffer.getDataInput().readShort();
                // These bytes are read in wire order before the object is built. Only frame count,
                // alignment and the sheet flag go into the constructor.
                byte state4 = (byte) buffer.getDataInput().readByte();
                byte variant = (byte) buffer.getDataInput().readByte();
                byte frameCount = (byte) buffer.getDataInput().readByte();
                byte srcAlign = (byte) buffer.getDataInput().readByte();
                byte hasSpriteSheet = buffer.getDataInput().readByte();

                npc = new MapObject(name, title, (short) entityId, (short) posX, (short) posY, (byte) frameCount, (byte) srcAlign, (byte) hasSpriteSheet);
                npc.state4 = (byte) state4;
                npc.title = npcTitle;
                npc.variant = (byte) variant;

                // The sprite-sheet flag decides which of the two trailing layouts follows for this
                // entry: icon ids plus a frame table, or two animation bytes.
                if (hasSpriteSheet != (byte) 0) {
                    npc.altIconId = (short) buffer.getDataInput().readShort();
                    npc.itemIconId = (short) buffer.getDataInput().readShort();
                    npc.height = (int) 52;
                    npc.width = (int) 26;

                    // Path mode 4 widens sprite-sheet objects from 26 to 100.
                    if (TileMap.pathMode == (byte) 4) {
                        npc.width = (int) 100;
                    }
                    byte customNpcIdB;
                    // A negative slot count makes the array constructor throw, which aborts the
                    // rest of the list. Objects already added stay in the scene.
                    short[] objB = new short[(int) (customNpcIdB = (byte) buffer.getDataInput().readByte())];
					for (int j = 0; j < objB.length; j++) {
                        objB[(int) j] = (int) -1;
                    }

                    // Only flagged slots carry a frame id; the rest stay -1
					for (int j = 0; j < (int) customNpcIdB; j++) {
                        byte customNpcIdZ;

                        // A slot whose flag byte is anything other than 1 has no id following it,
                        // so no short is read for it.
                        if ((customNpcIdZ = (byte) buffer.getDataInput().readByte()) != (byte) 1) continue;
                        objB[(int) j] = buffer.getDataInput().readShort();
                    }
                    npc.setFrames((short[]) objB);
                } else {
                    npc.setAnimation((byte) buffer.getDataInput().readByte(), (byte) buffer.getDataInput().readByte());
                }
                // These fields are set before the object is added to the scene and activated.
                npc.defeated = false;
                npc.visible = true;
                BattleScene.addObject(npc);
                npc.activate();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads a list of entries, labels each with its price or ownership state, and opens
     * them in a new item list screen. The window type byte selects how entries are read;
     * the action byte selects the menu that is shown.
     */
    public final void openItemWindow(PacketBuffer buffer) {
        try {
            byte action = buffer.getDataInput().readByte();
            String windowTitle = buffer.getDataInput().readUTF();
            byte windowType = buffer.getDataInput().readByte();
            // The item count is a short. Each branch reads exactly itemCount records in the layout
            // for its window type, and an unknown window type leaves the list empty.
            short itemCount = (short) buffer.getDataInput().readShort();
            ActorList itemList = new ActorList();
            ItemEntry entry;
            short iconId;

            if (windowType == (byte) 4 || windowType == (byte) 8) {
                for (int i = 0; i < itemCount; i++) {
                    // A null entry is skipped. The reader is expected to have consumed that
                    // entry's bytes, or the entries after it would be misread.
                    if ((entry = (ItemEntry) PacketHandler.readPlacedItem(buffer, true, (byte) windowType)) == null) continue;

                    // A positive owned count is shown as a count. Otherwise the rank is shown,
                    // even when the rank is 0.
                    if (entry.ownedCount > 0) {
                        entry.addLine(new StringBuffer().append(Strings.gold).append((char) 32).append(entry.ownedCount).append((char) 32).append(Strings.countSuffix).toString(), (byte) 5);
                    } else {
                        entry.addLine(new StringBuffer().append(Strings.gold).append((char) 32).append(entry.rank).append((char) 32).append(Strings.rankSuffix).toString(), (byte) 5);
                    }
                    itemList.add((ItemEntry) entry);
                }
            } else if (windowType == (byte) 3) {
                for (int i = 0; i < itemCount; i++) {
                    entry = PacketHandler.readShopItem(buffer);

                    // Price kind and price are read even when the entry is null, which keeps the
                    // next record aligned.
                    byte priceKind = buffer.getDataInput().readByte();
                    int price = buffer.getDataInput().readInt();

                    if (entry != null) {
                        // In shop windows ownedCount holds the price. Price kind 0 labels it with
                        // the count suffix, any other value with the rank suffix.
                        entry.ownedCount = (int) price;
                        entry.addLine(
                                new StringBuffer().append(Strings.gold).append((char) 32).append(entry.ownedCount).append((char) 32).append(priceKind == (byte) 0 ? Strings.countSuffix : Strings.rankSuffix).toString(),
                                (byte) 5
                        );
                        itemList.add((ItemEntry) entry);
                    }
                }
            } else if (windowType == (byte) 7) {
                for (int i = 0; i < itemCount; i++) {
                    if ((entry = (ItemEntry) PacketHandler.readSkillEntry(buffer, true)) == null) continue;

                    if (entry.ownedCount > 0) {
                        entry.addLine(new StringBuffer().append(Strings.gold).append((char) 32).append(entry.ownedCount).append((char) 32).append(Strings.countSuffix).toString(), (byte) 5);
                    } else {
                        entry.addLine(new StringBuffer().append(Strings.gold).append((char) 32).append(entry.rank).append((char) 32).append(Strings.rankSuffix).toString(), (byte) 5);
                    }
                    itemList.add((ItemEntry) entry);
                }
            } else if (windowType == (byte) 102) {
                for (int i = 0; i < itemCount; i++) {
                    entry = (ItemEntry) PacketHandler.readSimpleEntry(buffer);
                    // These reads happen before the null check, so a null entry throws here and
                    // ends the whole window.
                    entry.ownedCount = (int) buffer.getDataInput().readInt();
                    entry.rank = (short) buffer.getDataInput().readShort();

                    if (entry != null) {
                        if (entry.ownedCount > 0) {
                            entry.addLine(new StringBuffer().append(Strings.gold).append((char) 32).append(entry.ownedCount).append((char) 32).append(Strings.countSuffix).toString(), (byte) 5);
                        } else if (entry.rank > 0) {
                            entry.addLine(new StringBuffer().append(Strings.gold).append((char) 32).append(entry.rank).append((char) 32).append(Strings.rankSuffix).toString(), (byte) 5);
                        } else {
                            boolean match = false;

                            if (BattleScene.localPlayer.equippedIds != null) {
                                for (int j = 0; j < BattleScene.localPlayer.equippedIds.length; j++) {
                                    // An entry is marked owned only when the local player's
                                    // equipped id at index starCount equals its lineHeight.
                                    if (j != entry.starCount || entry.lineHeight != BattleScene.localPlayer.equippedIds[j]) continue;
                                    entry.addLine(Strings.ownedOk, (byte) 4);
                                    entry.badgeIndex = (byte) 1;
                                    match = (boolean) true;
                                }
                            }

                            if (!match) {
                                entry.addLine(Strings.ownedNo, (byte) 1);
                                entry.badgeIndex = (byte) 1;
                            }
                        }
                        itemList.add((ItemEntry) entry);
                    }
                }
                // A request goes to the server after a type 102 list, and only for that type.
                NetworkSender.getInstance().sendEmptyRequest();
            } else if (windowType == (byte) 103 || windowType == (byte) 108) {
                for (int i = 0; i < itemCount; i++) {
                    // Window 103 compares entries with the player's item icon. Window 108 compares
                    // them with the alternate icon.
                    iconId = (short) BattleScene.localPlayer.itemIconId;

                    if (windowType == (byte) 108) {
                        iconId = (short) BattleScene.localPlayer.altIconId;
                    }
                    entry = PacketHandler.readEquipItemOrSkill(buffer, (byte) windowType);
                    entry.ownedCount = (int) buffer.getDataInput().readInt();
                    entry.rank = (short) buffer.getDataInput().readShort();

                    if (entry != null) {
                        if (entry.ownedCount > 0) {
                            entry.addLine(new StringBuffer().append(Strings.gold).append((char) 32).append(entry.ownedCount).append((char) 32).append(Strings.countSuffix).toString(), (byte) 5);
                        } else if (entry.rank > 0) {
                            entry.addLine(new StringBuffer().append(Strings.gold).append((char) 32).append(entry.rank).append((char) 32).append(Strings.rankSuffix).toString(), (byte) 5);
                        } else if (entry.iconId == (short) iconId) {
                            entry.addLine(Strings.ownedOk, (byte) 4);
                            entry.badgeIndex = (byte) 4;
                        } else {
                            entry.addLine(Strings.ownedNo, (byte) 1);
                            entry.badgeIndex = (byte) 1;
                        }
                        itemList.add((ItemEntry) entry);
                    }
                }
            } else if (windowType == (byte) 105) {
                for (int i = 0; i < itemCount; i++) {
                    entry = PacketHandler.readEquipItem(buffer);

                    entry.ownedCount = buffer.getDataInput().readInt();
                    entry.rank = (short) buffer.getDataInput().readShort();

                    if (entry != null) {
                        if (entry.ownedCount > 0) {
                            entry.addLine(new StringBuffer().append(Strings.gold).append((char) 32).append(entry.ownedCount).append((char) 32).append(Strings.countSuffix).toString(), (byte) 5);
                        } else if (entry.rank > 0) {
                            entry.addLine(new StringBuffer().append(Strings.gold).append((char) 32).append(entry.rank).append((char) 32).append(Strings.rankSuffix).toString(), (byte) 5);
                        } else if (entry.ownedCount == -2) {
                            entry.addLine(Strings.locked, (byte) 5);
                        } else if (entry.ownedCount == -1) {
                            entry.addLine(Strings.unavailable, (byte) 6);
                            entry.badgeIndex = (byte) 6;
                        } else if (entry.typeId == Player.playerTypeId && action != (byte) 114) {
                            entry.addLine(Strings.ownedOk, (byte) 4);
                            entry.badgeIndex = (byte) 4;
                        } else {
                            entry.addLine(Strings.ownedNo, (byte) 1);
                            entry.badgeIndex = (byte) 1;
                        }
                        itemList.add((ItemEntry) entry);
                    }
                }
            } else if (windowType == (byte) 107) {
                for (int i = 0; i < itemCount; i++) {
                    int index = (short) buffer.getDataInput().readShort();
                    int quantity = (short) buffer.getDataInput().readShort();
                    String remoteName = buffer.getDataInput().readUTF();
                    String description = buffer.getDataInput().readUTF();
                    short extraValue = (short) buffer.getDataInput().readShort();

                    entry = new Item3((short) index, (short) quantity, remoteName, description, (short) extraValue);
                    // Only a positive owned count or rank gets a price line on these entries.
                    // Otherwise no line is added.
                    if (entry.ownedCount > 0) {
                        entry.addLine(new StringBuffer().append(Strings.gold).append((char) 32).append(entry.ownedCount).append((char) 32).append(Strings.countSuffix).toString(), (byte) 5);
                    } else if (entry.rank > 0) {
                        entry.addLine(new StringBuffer().append(Strings.gold).append((char) 32).append(entry.rank).append((char) 32).append(Strings.rankSuffix).toString(), (byte) 5);
                    }
                    itemList.add((ItemEntry) entry);
                }
            }

            BattleMenu itemWindow = null;

            // Build and open a new leftMenu
            GameState.leftMenu = new ItemListScreen(BasePanel.screenBounds, (byte) 0);

            ActorList panels = new ActorList();

            // Action 110 adds the town menu in place of the inventory bar. Window 107 adds neither
            // and only marks the menu dirty.
            if (action == (byte) 110) {
                GameState.leftMenu.dirty = true;
                GameState.townMenu = new TownMenu(Strings.shopTitle, Player.rareList, (byte) 4, BasePanel.screenBounds);
                GameState.townMenu.buildMenu();
                panels.add(GameState.townMenu);
            } else if (windowType != (byte) 107) {
                panels.add(GameState.inventoryBar);
            } else {
                GameState.leftMenu.dirty = true;
            }

            // Action 99 shows the trade menu built from Player.storeList, and the received list is
            // not used. Any other action shows the received list.
            if (action == (byte) 99) {
                GameState.inventoryBar.setMode((byte) 2);
                TradeMenu tradeList = new TradeMenu(windowTitle, Player.storeList, BasePanel.screenBounds);
                new Widget(Strings.confirmLabel, 2, (Scrollbar) tradeList);
                TradeMenu.primaryButton = new Widget(Strings.buyLabel, 4, (Scrollbar) tradeList);
                TradeMenu.secondaryButton = new Widget(Strings.buyLabel, 11, (Scrollbar) tradeList);
                TradeMenu.listButton = new Widget(Strings.sellLabel, 7, (Scrollbar) tradeList);
                TradeMenu.extraButton = new Widget(Strings.closeLabel, 9, (Scrollbar) tradeList);
                tradeList.selectButton = new Widget(Strings.backLabel, 10, (Scrollbar) tradeList);
                panels.add(tradeList);
            } else {
                GameState.inventoryBar.setMode((byte) 1);
                itemWindow = new BattleMenu(windowTitle, itemList, action, BasePanel.screenBounds);

                panels.add((BattleMenu) itemWindow);
            }
            GameState.leftMenu.setItems(panels);

            // The cursor starts on the second panel unless the window type is 107, which has no
            // inventory bar in front.
            if (windowType != (byte) 107) {
                GameState.leftMenu.cursor = (short) 1;
            } else {
                GameState.leftMenu.cursor = (short) 0;
            }
            GameState.leftMenu.showFrom(GameState.player);

            if (action == (byte) 99) {
                GameState.leftMenu.state = (byte) 0;
            } else {
                GameState.leftMenu.state = (byte) 1;
            }
            GameState.leftMenu.selectCurrent();

            // Only action 101 refreshes the list window after it is shown. itemWindow is null
            // under action 99.
            if (action != (byte) 101) return;
            if (itemWindow == null) return;

            itemWindow.refresh();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads a list of menu options and shows them in the trade buffer.
     * The select type byte decides what extra data each option carries.
     */
    public final void openMenuOptions(PacketBuffer buffer) {
        try {
            // The select type fixes what extra fields follow each option's text. Types 2 and any
            // unknown type read only the text.
            byte selectType = (byte) buffer.getDataInput().readByte();
            short npcId = (short) buffer.getDataInput().readShort();
            byte npcType = buffer.getDataInput().readByte();
            String npcName = buffer.getDataInput().readUTF();
            // The option count is a signed byte, so a value read as negative adds no options.
            byte itemCount = (byte) buffer.getDataInput().readByte();
            ActorList optionList = new ActorList();

            int i = 0;

            while (i < itemCount) {
                Widget mnuItem = new Widget(buffer.getDataInput().readUTF(), null);

                if (selectType == (byte) 1) {
                    byte iconIndex = buffer.getDataInput().readByte();
                    byte colorIndex = buffer.getDataInput().readByte();
                    // A negative icon index means no icon. The color byte is still applied.
                    if (selectType == (byte) 1 && iconIndex >= (int) 0) {
                        mnuItem.attachSpriteAt(PanelSkin.sliderStyle, 1, iconIndex, 0);
                    }
                    mnuItem.pushChar(PanelSkin.getColorScheme(colorIndex));
                } else if (selectType == (byte) 3) {
                    short id = (short) buffer.getDataInput().readShort();
                    byte type = (byte) buffer.getDataInput().readByte();

                    if (type == (byte) 7) {
                        ShopItem craft;

                        // Craft entries are looked up in slotPool by the decimal string of their
                        // id. An id that is not found adds no menu to the option.
                        if ((craft = (ShopItem) ItemEntry.slotPool.get(new StringBuffer().append(id).toString())) != null) {
                            mnuItem.attachMenu(new ItemEntry((byte) 7, (short) craft.iconId, (short) 0));
                        }
                    } else if (type == (byte) 4) {
                        Item3 it;

                        // Items not yet synced with the server get no attached menu.
                        if ((it = Item3.getOrCreate(id)) != null && it.serverSynced) {
                            mnuItem.attachMenu(new ItemEntry((byte) 4, (short) it.iconId, (short) 0));
                        }
                    }
                } else if (selectType == (byte) 4) {
                    short id = (short) buffer.getDataInput().readShort();
                    mnuItem.attachMenu(new ItemEntry((byte) 104, (short) id, (short) 0));
                } else if (selectType == (byte) 5) {
                    short id = (short) buffer.getDataInput().readShort();
                    // The option's position i is stored in the entry together with the id.
                    mnuItem.attachMenu(new ItemEntry((byte) 100, (short) i, (short) id, (short) 0, (byte) 0, (byte) 0));
                } else if (selectType == (byte) 6) {
                    short id = (short) buffer.getDataInput().readShort();
                    byte colorIndex = (byte) buffer.getDataInput().readByte();

                    mnuItem.attachMenu(new ItemEntry((byte) 100, (short) i, (short) id, (short) 0, (byte) 0, (byte) 0));
                    mnuItem.pushChar(PanelSkin.getColorScheme(colorIndex));
                }
                optionList.add((Widget) mnuItem);
                ++i;
            }

            if (selectType == (byte) 2) {
                // Type 2 sets the trade buffer's mode after showing the list. The other types pass
                // the type as an argument instead.
                GameState.tradeBuffer.showTradeList((ActorList) optionList, (String) "", npcId, (byte) 2, false, (int) 0, (boolean) true);
                GameState.tradeBuffer.mode = (byte) npcType;
            } else {
                int n = 2;

                if (selectType == (byte) 1) {
                    // Select type 1 uses 4 for this argument. Every other type uses 2.
                    n = 4;
                }
                GameState.tradeBuffer.showTradeListTitled((ActorList) optionList, n, (byte) npcType, (short) npcId, (String) npcName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
