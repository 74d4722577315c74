package game;

import com.dorverio.onepiece2.ActorList;
import com.dorverio.onepiece2.Fonts;
import com.dorverio.onepiece2.GameMidlet;
import com.dorverio.onepiece2.Screen;

public final class PacketHandler extends Painter2 {

    private int stateIndex = 0;
    private static short pendingValue;
    private static short pendingStat;

    public static Widget cmdResume;

    // Compares the server's data versions with the cached ones; outdated sets are requested, current ones loaded locally.
    public static void loadSaveData(PacketBuffer packet) {
        try {
            short mobSum = packet.getDataInput().readShort();
            short potionsSum = packet.getDataInput().readShort();
            if(!GameState.lowGraphic) {
                if(mobSum != PacketSender.pendingA) {
                    PacketSender.getInstance().sendByte((byte) 15);
                } else {
                    MonsterInfo.loadAll(DataFiles.openData("dataMon"), false);
                }
                if(potionsSum != PacketSender.pendingB) {
                    PacketSender.getInstance().sendByte((byte) 1);
                } else {
                    Item3.loadListFromStream(DataFiles.openData("dataPotion"), false, (byte) 4);
                }
            } else {
                GameScene.inputEnabled = true;
            }
            short attributesSum = packet.getDataInput().readShort();
            if(attributesSum != PacketSender.pendingC) {
                PacketSender.getInstance().sendByte((byte) 2);
            } else {
                ItemEntry.loadTypes(DataFiles.openData("dataAttri"), false);
            }
            // This version short is consumed only to keep later fields aligned; nothing is
            // compared against it.
            packet.getDataInput().readShort();
            short tmNamesSum = packet.getDataInput().readShort();
            if(tmNamesSum != PacketSender.pendingD) {
                PacketSender.getInstance().sendByte((byte) 6);
            } else {
                TileMap.loadNames(DataFiles.openData("dataNameMap"), false);
            }
            short pqNamesSum = packet.getDataInput().readShort();
            if(pqNamesSum != PacketSender.pendingF) {
                PacketSender.getInstance().sendByte((byte) 7);
            } else {
                Npc2.loadNames(DataFiles.openData("dataNamePotionquest"), false);
            }
            short tmItemsSum = packet.getDataInput().readShort();
            if(tmItemsSum != PacketSender.pendingG) {
                PacketSender.getInstance().sendByte((byte) 9);
            } else {
                TileMap.loadItems(DataFiles.openData("dataItemMap"), false);
            }
            short imageCount = packet.getDataInput().readShort();
            // Image data uses a different rule: a cached value of -1 means nothing is stored yet,
            // so the record stores are cleared only when a real earlier version exists, then the
            // new version is saved.
            if(imageCount != PacketSender.pendingH) {
                if (PacketSender.pendingH != -1) {
                    GameMidlet.deleteAllRecordStores();
                }
                PacketSender.pendingH = imageCount;
                DataFiles.saveImageData(imageCount, "VerdataImageSave");
            }
            short purchaseCount = packet.getDataInput().readShort();
            if(purchaseCount != PacketSender.pendingI) {
                PacketSender.getInstance().sendByte((byte) 12);
            } else {
                SaveLoader.load(DataFiles.openData("dataUpgradeSave"), false);
            }
            short researchCount = packet.getDataInput().readShort();
            if(researchCount != PacketSender.pendingJ) {
                PacketSender.getInstance().sendByte((byte) 18);
            } else {
                Item3.loadListFromStream(DataFiles.openData("dataPotionClan"), false, (byte) 8);
            }
            // After all versions are handled, login continues: from the chat stage it resubmits
            // the typed credentials; from the HUD it reloads the saved login; any other stage
            // stops here.
            LoginMenu.pendingSubmit = true;
            GameState.closeAllPopups();
            if(GameState.stage == GameState.chatScreen) {
                GameState.chatScreen.submitLogin(false, (byte) 0, GameState.chatScreen.userField.getText(), GameState.chatScreen.passField.getText());
                return;
            } else if(GameState.stage != GameState.hud) {
                return;
            }
            LoginScreen.loadSavedLogin(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds an item choice popup; each entry's index becomes its id, and its int type id is kept
     * in state3.
     */
    public static void handleItemSelection(PacketBuffer packet) {
        try {
            ItemDialog base;
            Pickup[] pickups;
            int i;
            byte dialogType = packet.getDataInput().readByte();
            String title = packet.getDataInput().readUTF();
            String text = packet.getDataInput().readUTF();
            byte count = packet.getDataInput().readByte();

            pickups = new Pickup[count];
            // A count of zero still opens a dialog, just with no entries.
            for(i = 0; i < count; ++i) {
                byte kind = packet.getDataInput().readByte();
                String name = packet.getDataInput().readUTF();
                short iconId = packet.getDataInput().readShort();
                int typeId = packet.getDataInput().readInt();
                byte level = packet.getDataInput().readByte();
                pickups[i] = new Pickup((short) i, kind, name, 0, 0, iconId, level);
                pickups[i].state3 = typeId;
            }
            (base = new ItemDialog()).open(dialogType, title, text, pickups);
            GameState.setPopup(base);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    public static void handleNpcTalk(PacketBuffer packet) {
        // Only flag 0 carries a notice; any other flag ends handling before the rest is read.
        try {
            byte noticeFlag = packet.getDataInput().readByte();
            if (noticeFlag != 0) {
                return;
            }
            short avatar = packet.getDataInput().readShort();
            String message = packet.getDataInput().readUTF();
            short duration = packet.getDataInput().readShort();
            Notice.addNotice(avatar, (byte) 3, message, Strings.noticeTitle, duration);
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void handleBattleStart(PacketBuffer packet) {
        // Direction 1 also plays the cast effect on the attacker, unless the attacker is the local
        // player.
        try {
            byte direction = packet.getDataInput().readByte();
            short spriteId = packet.getDataInput().readShort();
            short attackerId = packet.getDataInput().readShort();
            byte attackerType = packet.getDataInput().readByte();
            // This short is read only to skip it.
            packet.getDataInput().readShort();
            short skillId = packet.getDataInput().readShort();
            int playerId = packet.getDataInput().readInt();
            byte teamId = packet.getDataInput().readByte();
            byte count = packet.getDataInput().readByte();
            if(direction == 1) {
                Character attacker = Character.findByType((int) attackerId, attackerType);
                if(attacker != null && attacker != BattleScene.localPlayer) {
                    attacker.applyEffect((byte) 1, skillId, (short) 0);
                }
            }
            ParticleEffect effect = new ParticleEffect(spriteId);
            effect.start(playerId);
            ActorList targets = new ActorList();
            for(int i = 0; i < count; ++i) {
                short objId = packet.getDataInput().readShort();
                Character target = Character.findByType((int) objId, teamId);
                if(target != null) {
                    targets.add(target);
                    if(target == BattleScene.localPlayer) {
                        // This count and its byte/short pairs are read only for the local player;
                        // targets that are not found or are other actors carry no such block in
                        // this handling, and the loop reads nothing for them.
                        byte resourceType = packet.getDataInput().readByte();
                        for(int j = 0; j < resourceType; ++j) {
                            ItemStat stat = new ItemStat(packet.getDataInput().readByte(), packet.getDataInput().readShort());
                            effect.extras.add(stat);
                        }
                    }
                    target.attachEffect(effect);
                }
            }
            // Value 3 means three more shorts follow (anchor X, anchor Y, spawn X); any other
            // value ends the packet here, and the effect stays visible.
            byte mobKillCount = packet.getDataInput().readByte();
            if (mobKillCount == 0x03) {
                short anchorX = packet.getDataInput().readShort();
                short anchorY = packet.getDataInput().readShort();
                short spawnX = packet.getDataInput().readShort();
                effect.hidden = true;
                effect.anchorX = anchorX;
                effect.anchorY = anchorY;
                effect.spawnX = spawnX;
                // Targets are refreshed only after the effect is hidden and re-anchored, so each
                // one sees the updated anchor.
                for(int i = 0; i < targets.size(); ++i) {
                    Character target = (Character) targets.get(i);
                    target.refreshState();
                }
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void handleEnterWorld(PacketBuffer packet) {
        // Resets timer, menu page and battle state before applying the new position and stats, so
        // nothing from the previous scene is carried over. sceneReady is set only after the map
        // fields are read.
        try {
            GameScene.timer = 0;
            GameState.guideScreen.open();
            GameState.menuScreen.activePage = GameState.menuScreen.homePage;
            BattleScene.resetBattle();
            GameState.guideScreen.guidePage = packet.getDataInput().readByte();
            byte motionType = packet.getDataInput().readByte();
            BattleScene.localPlayer.pathCache = null;
            BattleScene.localPlayer.posX = packet.getDataInput().readShort();
            BattleScene.localPlayer.posY = packet.getDataInput().readShort();
            BattleScene.localPlayer.maxHp = packet.getDataInput().readInt();
            BattleScene.localPlayer.hp = packet.getDataInput().readInt();
            BattleScene.localPlayer.maxMp = packet.getDataInput().readInt();
            BattleScene.localPlayer.mp = packet.getDataInput().readInt();
            GameScene.mapType = packet.getDataInput().readByte();
            GameScene.mapId = packet.getDataInput().readShort();
            GameScene.sceneReady = true;
            GameState.player.summonAll(motionType);
        } catch (Exception e) {
        }
    }

    public static void handleSkillSlots(PacketBuffer packet) {
        // Replaces the skill id array of the player found by id with a new one of the given
        // length.
        try {
            short x = packet.getDataInput().readShort();
            byte sum = packet.getDataInput().readByte();
            Character player = Character.findById(x, (byte) 0);
            player.skillIds = new short[sum];
            for(int i = 0; i < sum; ++i) {
                player.skillIds[i] = packet.getDataInput().readShort();
            }
        } catch (Exception ex) {
        }
    }

    public static void handleScriptData(PacketBuffer packet) {
        // Reads a count, then that many inventory ids, and shows them in a card selection popup.
        try {
            byte[] invIds;
            CardSelectScreen menu;
            byte i, sum = packet.getDataInput().readByte();
            invIds = new byte[sum];
            for(i = 0; i < sum; ++i) {
                invIds[i] = packet.getDataInput().readByte();
            }
            (menu = new CardSelectScreen()).setCards(invIds, (byte) 0);
            GameState.setPopup(menu);
        } catch(Exception ex) {}
    }

    public static void handleServerNotice(PacketBuffer packet) {
        // Only kind 0 carries an announcement; the chat list is reset to its first entry before
        // the message is shown.
        try {
            byte questPacket = packet.getDataInput().readByte();
            if(questPacket != 0) {
                return;
            }
            String announcement = packet.getDataInput().readUTF();
            GameState.chatScreen.selectedIndex = 0;
            GameState.chatScreen.refresh();
            GameState.showMessage(announcement);
        } catch(Exception e) {}
    }

    public static void handleItemTimer(PacketBuffer packet) {
        // Every entity with a matching type id reads its own flag and, if non-zero, an int expiry;
        // a flag of 0 clears the expiry to 0. The stream thus holds one record per matching
        // entity, in list order.
        try {
            short typeId = packet.getDataInput().readShort();
            for(int i = 0; i < EntityManager.entityList.size(); ++i) {
                Character entity = (Character) EntityManager.entityList.get(i);
                if(entity.typeId == typeId) {
                    entity.buffFlag = packet.getDataInput().readByte();
                    if(entity.buffFlag != 0) {
                        entity.expiry = packet.getDataInput().readInt();
                    }
                    else {
                        entity.expiry = 0;
                    }
                }
            }
        } catch(Exception ex) {}
    }

    public static void handleUnequip(PacketBuffer packet) {
        // Acts only on a found player outside the visible horizontal range from viewX to viewX
        // plus screen width; such a player is set to 0 hp and knocked down.
        try {
            short playerId = packet.getDataInput().readShort();
            Character player = Character.findById(playerId, (byte) 1);
            if (player == null || player.posX >= GameScreen2.instance.viewX && player.posX <= GameScreen2.instance.viewX + Screen.screenWidth) {
                return;
            }
            player.hp = 0;
            player.startKnockdown((Character) null);
        } catch(Exception ex) {}
    }

    /**
     * Shows "current/max" progress in the HUD; the warning font is used once the first value
     * reaches the second, e.g. 5/5 is shown as a warning and 4/5 is not.
     */
    public static void handleProgressMessage(PacketBuffer packet) {
        byte kind;
        short typeId;
        short hp;
        short mp;
        try {
            typeId = packet.getDataInput().readShort();
            kind = packet.getDataInput().readByte();
            hp = packet.getDataInput().readShort();
            mp = packet.getDataInput().readShort();
            Fonts fontType = Fonts.NORMAL;
            if(hp >= mp) {
                fontType = Fonts.WARNING;
            }
            if (kind == 1) {
                MonsterInfo mi = Enemy.getTemplate((int) (byte) typeId);
                HudPanel.setCenterNotice(Strings.monsterLabel + " " + mi.name + ": " + hp + "/" + mp, fontType);
            } else if (kind == 5) {
                // Guards the name table lookup: an index at or past the table length shows
                // nothing.
                if (typeId >= NameTable.kindNames.length) {
                    return;
                }
                HudPanel.setCenterNotice(Strings.itemLabel + " " + NameTable.kindNames[typeId] + ": " + hp + "/" + mp, fontType);
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    public static void handleItemUse(PacketBuffer packet) {
        // Skipped when the actor is not found or is already active; otherwise effect 56 plays at
        // the given position.
        try {
            short actorId = packet.getDataInput().readShort();
            byte slotType = packet.getDataInput().readByte();
            short x = packet.getDataInput().readShort();
            short y = packet.getDataInput().readShort();
            Character actor = Character.findByType((int) actorId, slotType);
            if(actor == null) {
                return;
            }
            if(actor.isActive()) {
                return;
            }
            BattleScene.playSkillEffect((short) 56, 0, x, y, actorId, slotType, (byte) actor.facing, actor);
        } catch(Exception ex) {}
    }

    public static void handleSkillEffect(PacketBuffer packet) {
        // The caster lookup and activity check come before the spell fields are read, so a missing
        // or busy caster ends handling with those fields unread.
        try {
            short actorId = packet.getDataInput().readShort();
            byte typeId = packet.getDataInput().readByte();
            Character caster;
            ActorList activeSpawns = new ActorList();
            ActorList entries = new ActorList();
            if((caster = Character.findByType((int) actorId, typeId)) == null) return;
            if(caster.isActive()) {
                return;
            }
            short spellId = packet.getDataInput().readShort();
            SpawnEntry spawnEntry = new SpawnEntry(caster.typeId, caster.useKind);
            short spellValue = packet.getDataInput().readShort();
            byte targetMode = packet.getDataInput().readByte();
            switch (spellId) {
                // Spell 10014 plays effect 69 at the caster; no more fields follow.
                case 10014:
                    BattleScene.playSkillEffect((short) 69, 0, 0, 0, actorId, typeId, (byte) caster.facing, caster);
                    return;
                // Spell 10016 skips two shorts, then reads a count of points and plays effect 70
                // at each one.
                case 10016: {
                    packet.getDataInput().readShort();
                    packet.getDataInput().readShort();
                    byte particleCount = packet.getDataInput().readByte();
                    for(int j = 0; j < particleCount; ++j) {
                        short particleX = packet.getDataInput().readShort();
                        short particleY = packet.getDataInput().readShort();
                        Enemy2 particle = new Enemy2(particleX, particleY);
                        BattleScene.playSkillEffect((short) 70, 0, particle.posX, particle.posY, actorId, typeId, (byte) caster.facing, caster);
                    }
                    return;
                }
                default: {
                    // Only target modes 0 and 2 are kept; any other value falls back to 0.
                    if (targetMode != 0 && targetMode != 2) {
                        targetMode = 0;
                    }
                    ItemData instance;
                    (instance = new ItemData((short) -1, spellId)).configure((byte) 2, (short) 0, spellValue);
                    short spellOffsetX = packet.getDataInput().readShort();
                    short spellOffsetY = packet.getDataInput().readShort();
                    byte sum = packet.getDataInput().readByte();
                    for(int j = 0; j < sum; ++j) {
                        short xPos = packet.getDataInput().readShort();
                        short yPos = packet.getDataInput().readShort();
                        Enemy2 team = new Enemy2(xPos, yPos);
                        entries.add(team);
                    }
                    instance.setTargets(spellOffsetX, spellOffsetY, entries, targetMode);
                    activeSpawns.add(spawnEntry);
                    caster.queueAction(instance, activeSpawns);
                    break;
                }
            }
        }
        catch (Exception e) {}
    }

    public static void handleDamageUpdate(PacketBuffer packet) {
        // The second int is stored as max hp, and the first replaces hp; the difference is shown
        // as floating text three quarters of the actor's height above its position, with "+" for
        // gains, e.g. 80 to 95 shows "+15", 95 to 80 shows "-15", no change shows nothing.
        try {
            short id = packet.getDataInput().readShort();
            byte type = packet.getDataInput().readByte();
            int hp = packet.getDataInput().readInt();
            int mp = packet.getDataInput().readInt();
            short x = packet.getDataInput().readShort();
            short y = packet.getDataInput().readShort();
            Character actor = Character.findByType((int) id, type);
            if (actor == null || actor.isActive()) {
                return;
            }
            actor.maxHp = mp;
            String str = "" + (hp - actor.hp);
            if (hp > actor.hp) {
                str = "+" + (hp - actor.hp);
            }
            if ((hp - actor.hp) != 0) {
                BattleScene.showFloatingText(str, actor.posX, actor.posY - ((actor.height / 4) * 3), (byte) 3);
            }
            actor.hp = hp;
            // An x of -1 means the position is left as it is.
            if (x != -1) {
                actor.setPosition(x, y);
            }
            // Only the local player reports its resulting position back.
            if (actor != BattleScene.localPlayer) {
                return;
            }
            PacketSender.getInstance().sendPosition((short) actor.posX, (short) actor.posY);
        } catch (Exception ex) {
        }
    }

    public static void handleMailData(PacketBuffer packet) {
        // Everything left in the packet after the name becomes the payload queued for the reply
        // consumer.
        try {
            NetStatus.receivedCount++;
            String name = packet.getDataInput().readUTF();
            byte[] data = new byte[packet.getDataInput().available()];
            packet.getDataInput().read(data);
            Payload msg = new Payload(name, data);
            PacketSender2.replyQueue.add(msg);
        } catch (Exception ex) {
        }
    }

    public static void handleServerSwitch(PacketBuffer packet) {
        try {
            String zone = packet.getDataInput().readUTF();
            for (int i = 0; i < Strings.serverNames.length; i++) {
                if (zone.compareTo(Strings.serverNames[i]) == 0) {
                    zone = Strings.serverNames[i + 1];
                    break;
                }
            }
            NetStatus.setStatus(Strings.serverPrefix + zone);
            NetStatus.setProgress(0, packet.getDataInput().readShort());
        } catch (Exception ex) {
        }
    }

    public static void beginLoad() {
        // Marks the connection as state 3, starts the screen runner, then blocks on take() until a
        // queued reply arrives.
        try {
            NetStatus.setStatus(Strings.connectingText);
            NetStatus.state = 3;
            GameState.screenR.start();
            NetStatus.connectionReady = PacketSender2.replyQueue.take();
        } catch (Exception ex) {
        }
    }

    public static void handleTeamList(PacketBuffer packet) {
        // A count of zero or less clears the cooldown mode and selection; otherwise the table is
        // replaced with count shorts and a 30-tick shake starts.
        try {
            byte count = packet.getDataInput().readByte();
            if (count <= 0) {
                HudPanel.idle = false;
                Player.selectedSlot = -1;
                HudPanel.shakeIndex = -1;
                return;
            }
            HudPanel.idle = true;
            Player.selectedSlot = -1;
            Player.cooldownTable = new short[count];
            for (int i = 0; i < count; ++i) {
                Player.cooldownTable[i] = packet.getDataInput().readShort();
            }
            HudPanel.shakeTime = 30;
            HudPanel.shakeIndex = -1;
        } catch (Exception ex) {
        }
    }

    public final void handleNewPlayer(PacketBuffer packet) {
        // Reads a full character description into a new instance and opens it in an enhance
        // dialog.
        try {
            Character character;
            short effectId;
            byte itemCount;
            byte groupFlag;
            String name;
            (character = new Character()).displayName = packet.getDataInput().readUTF();
            character.maxHp = packet.getDataInput().readInt();
            character.maxMp = packet.getDataInput().readInt();
            character.hp = packet.getDataInput().readInt();
            character.mp = packet.getDataInput().readInt();
            character.attack = packet.getDataInput().readShort();
            character.defense = packet.getDataInput().readShort();
            character.speed = packet.getDataInput().readShort();
            character.range = packet.getDataInput().readShort();
            // A negative effect id means no status effect block follows.
            if ((effectId = packet.getDataInput().readShort()) >= 0) {
                character.statusEffect = new StatusEffect();
                character.statusEffect.id = effectId;
                character.statusEffect.parentId = packet.getDataInput().readShort();
                name = GameMidlet.identity(packet.getDataInput().readUTF());
                character.statusEffect.label = name;
            }
            short[] useItems = new short[itemCount = packet.getDataInput().readByte()];
            // Slots start at -1 so that empty slots, marked by a flag other than 1, keep -1.
            for (int j = 0; j < useItems.length; ++j) {
                useItems[j] = -1;
            }
            for (int j = 0; j < itemCount; ++j) {
                // Only flag 1 carries an equip item followed by a short for that slot; other flags
                // have no further data.
                if (packet.getDataInput().readByte() != 1) {
                    continue;
                }
                EquipItem equipItem = readEquipItem(packet);
                character.attributes.put("" + j, equipItem);
                useItems[j] = packet.getDataInput().readShort();
            }
            character.setSkills(useItems);
            groupFlag = packet.getDataInput().readByte();
            short groupValue = packet.getDataInput().readShort();
            // The group short is always read, but applied only when the flag is 0.
            if (groupFlag == 0) {
                character.groupId = groupValue;
            }
            GameState.setPopup(new EnhanceDialog(character));
            return;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void handleResourcePack(PacketBuffer packet) {
        try {
            byte[] data = new byte[packet.getDataInput().available()];
            packet.getDataInput().read(data);
            AnimatedSprite.decodeSprite(data, true);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void handleGoldUpdate(PacketBuffer packet) {
        try {
            BattleScene.localPlayer.gold = packet.getDataInput().readInt();
        } catch (Exception ex) {
        }
    }

    public static void handleStatusEffect(PacketBuffer packet) {
        if (GameState.lowGraphic) {
            return;
        }
        try {
            byte spawnNum = packet.getDataInput().readByte();
            byte sprNum = packet.getDataInput().readByte();
            if (spawnNum < 0) {
                BattleScene.activeRule = null;
                return;
            }
            BattleScene.activeRule = new Map(spawnNum, sprNum);
        } catch (Exception ex) {
        }
    }

    public final void handleDialogAction(PacketBuffer packet) {
        // Any action except 7 makes sure a board exists first; action 7 always replaces it with a
        // new board bound to the player.
        try {
            byte action = packet.getDataInput().readByte();
            if (action != 7 && FusionBoard.instance4 == null) {
                FusionBoard.instance4 = new FusionBoard((byte) 5);
            }
            if (action == 0) {
                String msg = packet.getDataInput().readUTF();
                GameState.showMessage(msg);
            } else if (action == 1) {
                    String s = packet.getDataInput().readUTF();
                    int i = packet.getDataInput().readInt();
                    short s2 = packet.getDataInput().readShort();
                    // Kept in a static field so a later button press can use it after this handler
                    // returns.
                    pendingStat = packet.getDataInput().readShort();
                    ActorList buttons = new ActorList();
                    // A button is added only for a positive amount; the back button is always
                    // last.
                    if (i > 0) {
                        Widget button;
                        (button = new Widget(i + "", 1, 1, this)).setHitBox(Painter2.hitLeft, 1, 0, 0);
                        buttons.add(button);
                    }
                    if (s2 > 0) {
                        Widget button2;
                        (button2 = new Widget(s2 + "", 1, 2, this)).setHitBox(Painter2.hitLeft, 1, 1, 0);
                        buttons.add(button2);
                    }
                    buttons.add(new Widget(Strings.backLabel, 1, 0, this));
                    GameState.showPopup(s, buttons, false);
            }
            else if (action == 2) {
                String s3 = packet.getDataInput().readUTF();
                FusionBoard.instance4.pendingText = s3;
                FusionBoard.instance4.phase = 1;
            }
            else if (action == 3) {
                String s4 = packet.getDataInput().readUTF();
                FusionBoard.instance4.pendingText = s4;
                FusionBoard.instance4.phase = 2;
            }
            else if (action == 4) {
                ItemEntry piece;
                if ((piece = ItemEntry.findByType((byte) 3, packet.getDataInput().readShort(), Player.itemList)) != null) {
                    // The slot gets a copy with quantity 1, not the inventory entry itself.
                    ItemEntry it = new ItemEntry((byte) 3, piece.typeId, piece.iconId, (short) 1, piece.badgeIndex, piece.level);
                    FusionBoard.slots[0] = it;
                    FusionBoard.fillSlots();
                }
                FusionBoard.instance4.selectPiece();
            }
            else if (action == 5) {
                byte hp = packet.getDataInput().readByte();
                short mp = packet.getDataInput().readShort();
                // A first byte of 0 empties slot 1 and resets the cost scale to 1; otherwise tier
                // 4 sets scale 10 and tier 2 sets scale 20, and other tiers leave it unchanged.
                if (hp == 0) {
                    FusionBoard.slots[1] = null;
                    FusionBoard.costScale = 1;
                }
                else {
                    ItemEntry piece;
                    if ((piece = ItemEntry.findByType((byte) 7, mp, Player.itemList)) != null) {
                        if (piece.tier == 4) {
                            FusionBoard.costScale = 10;
                        }
                        else if (piece.tier == 2) {
                            FusionBoard.costScale = 20;
                        }
                        ItemEntry it2 = new ItemEntry((byte) 7, piece.typeId, piece.iconId, (short) 1, piece.badgeIndex, piece.level);
                        FusionBoard.slots[1] = it2;
                    }
                }
                FusionBoard.instance4.selectPiece();
            }
            else if (action == 6) {
                byte hp = packet.getDataInput().readByte();
                short mp = packet.getDataInput().readShort();
                // A first byte of 0 empties slot 2; otherwise a quantity-1 copy of the matching
                // item fills it.
                if (hp == 0) {
                    FusionBoard.slots[2] = null;
                }
                else {
                    ItemEntry piece;
                    if ((piece = ItemEntry.findByType((byte) 7, mp, Player.itemList)) != null) {
                        ItemEntry it2 = new ItemEntry((byte) 7, piece.typeId, piece.iconId, (short) 1, piece.badgeIndex, piece.level);
                        FusionBoard.slots[2] = it2;
                    }
                }
                FusionBoard.instance4.selectPiece();
            }
            else if (action == 7) {
                (FusionBoard.instance4 = new FusionBoard((byte) 5)).setWidgets(GameState.player);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
