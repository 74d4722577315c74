package game;

import com.dorverio.onepiece2.ActorList;
import com.dorverio.onepiece2.Fonts;
import game.com.silvershield.onepiece.FrameData;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public final class AdminOptions extends Painter2 {
	
	public static MenuOption activeOption;
	public static boolean menuOpen;
	/** Running index given to each item accepted by loadItemList. */
	private static short itemIndex;
	private static short dialogId;
	private int state = 0;
	public static int mode;
	public static FrameData[] frames;
	public static byte menuType;
	
	public final void handleData(PacketBuffer packet) {
		try {
			switch (packet.getDataInput().readByte()) {
			case 1:
				loadPotionData(packet, (byte) 4);
				return;
			case 2:
				try {
					byte[] data = new byte[packet.getDataInput().available()];
					packet.getDataInput().read(data);
					ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
					DataInputStream input = new DataInputStream(byteStream);
					ItemEntry.loadTypes(input, true);
					DataFiles.saveData(data, "dataAttri");
				} catch (Exception e) {
					e.printStackTrace();
				}
				return;
			case 3:
				loadItemList(packet);
				return;
			case 4:
				TileMap.thresholds = new byte[packet.getDataInput().readByte()];
				for (int i = 0; i < TileMap.thresholds.length; i++) {
					TileMap.thresholds[i] = packet.getDataInput().readByte();
				}
				return;
			case 5:
				loadCharPartData(packet);
				return;
			case 6:
				try {
					byte[] data = new byte[packet.getDataInput().available()];
					packet.getDataInput().read(data);
					ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
					TileMap.loadNames(new DataInputStream(byteStream), true);
					DataFiles.saveData(data, "dataNameMap");
				} catch (Exception e) {
				}
				return;
			case 7:
				try {
					byte[] data = new byte[packet.getDataInput().available()];
					packet.getDataInput().read(data);
					ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
					DataInputStream input = new DataInputStream(byteStream);
					Npc2.loadNames(input, true);
					DataFiles.saveData(data, "dataNamePotionquest");
				} catch (Exception e) {
				}
				return;
			case 8:
				TownMenu.firstLimit = packet.getDataInput().readShort();
				TownMenu.secondLimit = packet.getDataInput().readShort();
				TownMenu.thirdLimit = packet.getDataInput().readShort();
				return;
			case 9:
				try {
					byte[] data = new byte[packet.getDataInput().available()];
					packet.getDataInput().read(data);
					ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
					DataInputStream input = new DataInputStream(byteStream);
					TileMap.loadItems(input, true);
					DataFiles.saveData(data, "dataItemMap");
				} catch (Exception e) {
				}
				return;
			case 10:
				TileMap.walkableIds = new short[packet.getDataInput().readByte()];
				for (int i = 0; i < TileMap.walkableIds.length; i++) {
					TileMap.walkableIds[i] = packet.getDataInput().readShort();
				}
				return;
			case 11:
				byte count = packet.getDataInput().readByte();
				for (int i = 0; i < count; i++) {
					ItemEntry entry = new ShopItem(packet.getDataInput().readByte(), packet.getDataInput().readUTF(),
							packet.getDataInput().readByte(), packet.getDataInput().readByte(),
							packet.getDataInput().readInt(), packet.getDataInput().readShort(),
							packet.getDataInput().readByte());
					ItemEntry.slotPool.put(entry.typeId + "", entry);
				}
				PacketSender.ready = true;
				return;
			case 12:
				try {
					byte[] data = new byte[packet.getDataInput().available()];
					packet.getDataInput().read(data);
					ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
					DataInputStream input = new DataInputStream(byteStream);
					SaveLoader.load(input, true);
					DataFiles.saveData(data, "dataUpgradeSave");
				} catch (Exception e) {
				}
				return;
			case 13:
				TileMap.tileMatrix = new short[packet.getDataInput().readByte()][];
				for (int i = 0; i < TileMap.tileMatrix.length; i++) {
					TileMap.tileMatrix[i] = new short[6];
					for (int j = 0; j < TileMap.tileMatrix[i].length; j++) {
						TileMap.tileMatrix[i][j] = packet.getDataInput().readShort();
					}
				}
				return;
			case 15:
				try {
					byte[] data = new byte[packet.getDataInput().available()];
					packet.getDataInput().read(data);
					ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
					DataInputStream input = new DataInputStream(byteStream);
					MonsterInfo.loadAll(input, true);
					DataFiles.saveData(data, "dataMon");
				} catch (Exception e) {
					e.printStackTrace();
				}
				return;
			case 17:
				GameState.lastTickTime = packet.getDataInput().readLong() - GameState.lastFrameTime;
				return;
			case 18:
				loadPotionData(packet, (byte) 8);
				return;
			case 19:
				FusionBoard.costTable = new short[packet.getDataInput().readByte()];
				for (int i = 0; i < FusionBoard.costTable.length; i++) {
					FusionBoard.costTable[i] = packet.getDataInput().readShort();
				}
				FusionBoard.refundTable = new short[packet.getDataInput().readByte()];
				for (int i = 0; i < FusionBoard.refundTable.length; i++) {
					FusionBoard.refundTable[i] = packet.getDataInput().readShort();
				}
				return;
			case 21:
				byte value = packet.getDataInput().readByte();
				if (value == 0)
					BattleScene.hudOffset = 0;
				else
					BattleScene.hudOffset = 12;
				HudPanel.updateOffsets();
				return;
			case 22:
				value = packet.getDataInput().readByte();
				if (value == 1)
					BattleScene.featureEnabled = true;
				else if (value == 0)
					BattleScene.featureActive = false;
				return;
			case 23:
				loadCharPartData(packet);
				return;
			}
		} catch (Exception e) {
		}
	}
	
	private static void loadCharPartData(PacketBuffer packet) {
		try {
			byte[] data = new byte[packet.getDataInput().available()];
			packet.getDataInput().read(data);
			ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
			DataInputStream input = new DataInputStream(byteStream);
			CharPartData.load(input, 1);
			DataFiles.saveData(data, "dataCharPart");
		} catch (Exception e) {
			return;
		}
	}
	
	private static void loadPotionData(PacketBuffer packet, byte typeId) {
		try {
			byte[] data = new byte[packet.getDataInput().available()];
			packet.getDataInput().read(data);
			ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
			DataInputStream input = new DataInputStream(byteStream);
			Item3.loadListFromStream(input, true, typeId);
			if (typeId == 4) {
				DataFiles.saveData(data, "dataPotion");
			}
			if (typeId == 8) {
				DataFiles.saveData(data, "dataPotionClan");
			}
		} catch (Exception e) {
			return;
		}
	}
	
	private void loadItemList(PacketBuffer packet) {
		try {
			itemIndex = 0;
			Player.summonList.clear();
			byte count = packet.getDataInput().readByte();
			for (int i = 0; i < count; i++) {
			    ItemEntry entry;
			    if ((entry = readItemEntry(packet)) != null) {
			        entry.minLevel = itemIndex;
			        Player.summonList.add(entry);
			        itemIndex++;
			    }
			}
			Player.summonList = ItemEntry.sortItems(Player.summonList);
			PacketSender.getInstance().sendByteArray((byte) 0, (byte) 0, null);
			Player.hasUsableItem = false;
			for (int i = 0; i < Player.summonList.size(); i++) {
				Item2 item = (Item2) Player.summonList.get(i);
				if (item.equipSlot == -1 && (item.type2 != 3 || ItemListScreen3.sellableCount < Player.bagCapacity)) {
					Player.hasUsableItem = true;
					return;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
	}
	
	private static Item2 readItemEntry(PacketBuffer packet) {
		Item2 item = null;
        try {
            item = new Item2(packet.getDataInput().readShort(), packet.getDataInput().readShort(), packet.getDataInput().readShort(), packet.getDataInput().readByte(), packet.getDataInput().readByte(), packet.getDataInput().readUTF(), packet.getDataInput().readShort(), packet.getDataInput().readShort(), (short) 0);
            item.setDetails(packet.getDataInput().readByte(), packet.getDataInput().readShort(), packet.getDataInput().readInt(), packet.getDataInput().readShort(), packet.getDataInput().readInt(), packet.getDataInput().readByte(), packet.getDataInput().readUTF(), packet.getDataInput().readByte(), packet.getDataInput().readShort(), packet.getDataInput().readByte());
            item.effects.clear();
            for (int count = packet.getDataInput().readByte(), i = 0; i < count; i++) {
                item.effects.add(new ItemStat(packet.getDataInput().readByte(), packet.getDataInput().readShort()));
            }
            item.rarity3 = packet.getDataInput().readByte();
            if (item.rarity3 > 0) {
                // two values follow that are skipped
                packet.getDataInput().readShort();
                packet.getDataInput().readShort();
            }
            item.bonusType = packet.getDataInput().readByte();
            item.bonusLevel = packet.getDataInput().readByte();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return item;
    }
	
	public static void handleObjectSpawn(PacketBuffer packet) {
        try {
            if (!GameScene.sceneReady) {
                return;
            }
            short objectId = packet.getDataInput().readShort();
            short monsterType = packet.getDataInput().readShort();
            Character spawned = Character.findByType((int) objectId, (byte) 1);
            if (spawned != null) {
                spawned.defeated = true;
            }
            if ((spawned = Enemy.create(objectId, packet.getDataInput().readShort(), packet.getDataInput().readShort(), monsterType)) == null) {
                return;
            }
            spawned.level = packet.getDataInput().readShort();
            spawned.hp = packet.getDataInput().readInt();
            spawned.maxHp = packet.getDataInput().readInt();
            short itemId = packet.getDataInput().readShort();
            spawned.currentItem = new ItemData((short) -1, itemId);
            spawned.respawnTime = packet.getDataInput().readShort();
            spawned.direction = packet.getDataInput().readByte();
            spawned.visible = true;
            BattleScene.addCharacter(spawned);
            if (spawned.spawnEffect <= 0) {
                return;
            }
            BattleScene.playEffect((short) 32, 0, spawned.posX, spawned.posY, spawned.typeId, spawned.faction, (byte) spawned.layer, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
	
	public static void loadDropTable(PacketBuffer packet) {
        try {
            if (!GameScene.sceneReady) {
                return;
            }
            Character attacker;
            if ((attacker = Character.findByType((int) packet.getDataInput().readShort(), packet.getDataInput().readByte())) == null) {
                return;
            }
            // in low graphic mode, other characters far from the player are skipped
            if (GameState.lowGraphic && BattleScene.player != attacker && Character.distanceBetween(BattleScene.player.posX, BattleScene.player.posY, attacker.posX, attacker.posY) >= 240) {
                return;
            }
            attacker.hp = packet.getDataInput().readInt();
            attacker.mp = packet.getDataInput().readInt();
            short itemId = packet.getDataInput().readShort();
            byte entryCount;
            if ((entryCount = packet.getDataInput().readByte()) <= 0) {
                return;
            }
            ActorList entries = new ActorList();
            for (int i = 0; i < entryCount; i++) {
                short entryId = packet.getDataInput().readShort();
                byte entryType = packet.getDataInput().readByte();
                SpawnEntry entry = new SpawnEntry(entryId, entryType);
                int minValue = packet.getDataInput().readInt();
                int maxValue = packet.getDataInput().readInt();
                byte hitCount = packet.getDataInput().readByte();
                entry.targetIds = new int[hitCount];
                entry.offsetsX = new int[hitCount];
                entry.offsetsY = new int[hitCount];
                for (int j = 0; j < hitCount; j++) {
                    entry.targetIds[j] = packet.getDataInput().readShort();
                    entry.offsetsX[j] = packet.getDataInput().readShort();
                    entry.offsetsY[j] = packet.getDataInput().readShort();
                }
                entry.setValues(minValue, maxValue);
                entries.add(entry);
            }
            if (entries.size() == 0) {
                return;
            }
            attacker.performAttack(new ItemData((short) -1, itemId), entries);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
	
	public static void resetMonster(PacketBuffer packet) {
        try {
            short id;
            Enemy enemy;
            if ((enemy = (Enemy) Character.findByType(id = packet.getDataInput().readShort(), (byte) 1)) == null || enemy.isActive()) {
                return;
            }
            if (enemy.state == 4) {
                if (enemy.respawnTime < 0) {
                    return;
                }
                enemy.resetForRespawn();
            }

            if (enemy.order != null) {
                enemy
                        .deliverOrder();
            }

            enemy
                    .hasOrder = false;
            enemy
                    .path = null;
            enemy.moveTarget = null;
        } catch (Exception e) {
        }
    }
	
	public static void handleOutOfBoundSync(PacketBuffer packet) {
        try {
            short killerId = packet.getDataInput().readShort();
            byte killerType = packet.getDataInput().readByte();
            short victimId = packet.getDataInput().readShort();
            byte victimType = packet.getDataInput().readByte();
            short points = packet.getDataInput().readShort();
            Character victim = Character.findByType((int) victimId, victimType);
            Character killer = Character.findByType((int) killerId, killerType);
            if (killerType == 0 && killer != null && !killer.isActive()) {
                killer.killPoints = points;
            }
            if (victim == null || victim.isActive()) {
                return;
            }
            new StringBuffer("objdie=").append(victim.displayName).toString();
            if (victim.hp <= 0) {
                return;
            }
            victim.hp = 0;
            victim
                    .startKnockdown(killer);
            if (victim != BattleScene.player && (victim.faction != 0 || MathUtil.randomBelow(3) != 0) || victim.classType == 4) {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
	
	public static void reviveCharacter(PacketBuffer packet) {
		try {
			Character target;
			if ((target = Character.findByType((int) packet.getDataInput().readShort(), packet.getDataInput().readByte())) == null || target.isActive()) {
				return;
			}
			new StringBuffer("000000000000000000000000 revice name=").append(target.displayName).toString();
			target.maxHp = packet.getDataInput().readInt();
			target.maxMp = packet.getDataInput().readInt();
			target.resetForRespawn();
		} catch (Exception e) {
			return;
		}
	}
	
	public static void sendObjUpdatePacket(PacketBuffer packet) {
        try {
            short id;
            Character target;
            if ((target = Character.findByType(id = packet.getDataInput().readShort(), (byte) 0)) == null || target.isActive()) {
                return;
            }
            // past level 100 experience goes to a separate counter
            if (target.level == 100) {
                target.extraExp = packet.getDataInput().readShort();
            } else {
                target.exp = packet.getDataInput().readShort();
            }
            int gained = packet.getDataInput().readInt();
            if (!GameState.lowGraphic || target == BattleScene.player) {
                BattleScene.showFloatingText(new StringBuffer(gained
                        + "").append("xp").toString(), target.posX, target.posY - target.height, (byte) 1);
            }
            if (target == BattleScene.player && BattleScene.showXpInChat) {
                GameState.chatScreen.addMessage(Strings.systemChannel, "+Xp: ", gained + "", (byte) 1, false);
            }
        } catch (Exception e) {
        }
    }
	
	public static void readMapSize(PacketBuffer packet) {
		try {
			TileMap.mapWidth = packet.getDataInput().readInt();
			TileMap.mapHeight = packet.getDataInput().readInt();
		} catch (Exception e) {
			return;
		}
	}
	
	public final void loadPlayerInfo(PacketBuffer packet) {
		try {
			// first info after login: create the player and reset all session state
			if (BattleScene.player == null) {
				BattleScene.player = new Player();
				DataFiles.saveAccount(GameState.loginForm.nameField.getText(), GameState.loginForm.passwordField.getText());
				BattleScene.characters.add(BattleScene.player);
				GameState.chatScreen.messages.clear();
				Player.messageList.clear();
				Player.questIds = new short[0];
				GameState.bagScreen.page = 0;
				GameState.bagScreen.reset();
				GameState.bagScreen.items.removeAll();
				HudPanel.messages.clear();
				HudPanel.popups.clear();
				HudPanel.centerNotice = null;
				HudPanel.centerNoticeFont = null;
				QuestTracker.current = null;
				Player.buffList.clear();
				Player.partyList.clear();
				Player.friendList.clear();
				Player.blockList.clear();
				Player.guild = null;
				Player.inParty = false;
				Player.inGuild = false;
				Player.lastActionTime = 0L;
				SkillBar.mainBar.select(0);
				SkillBar.sideBar.select(0);
				SkillBar.itemBar.select(0);
				SkillBar.quickBar.select(0);
				BattleScene.selectedTargetId = -1;
				BattleScene.selectedTarget = null;
				GameState.chatScreen.addMessage(Strings.welcomeTitle, "", Strings.welcomeText, (byte) 1, false);
				GameState.chatScreen.selectTab(0);
				GameState.chatScreen.refresh();
				BattleScene.comboCount = 0;
				AutoPlay.enabled = false;
				Player.showHp = true;
				Player.showName = true;
				Player.viewMode = 1;
				Player.zone = 0;
				Player.selectedSlot = -1;
				for (int i = 0; i < Player.shortcuts.length; i++) {
					Player.shortcuts[i] = null;
				}
				BattleScene.player.target = null;
				GameState.pendingDialog = null;
				TradeWindow.instance = null;
				ShopWindow.instance = null;
				Player.setAutoMode(false);
				PacketSender.getInstance().sendByteArray((byte) 0, (byte) 1, null);
				PacketSender.getInstance().sendByteArray((byte) 0, (byte) 2, null);
				PacketSender.getInstance().sendByteArray((byte) 0, (byte) 3, null);
				PacketSender.getInstance().sendByteArray((byte) 0, (byte) 4, null);
				PacketSender.getInstance().sendByteArray((byte) 0, (byte) 5, null);
				if (Player.loginState == 1) {
					HudPanel.setCenterNotice(Strings.firstLoginNotice, Fonts.highlight);
				}
			}
			BattleScene.player.typeId = packet.getDataInput().readShort();
			BattleScene.player.displayName = packet.getDataInput().readUTF();
			DataFiles.saveName(BattleScene.player.displayName);
			BattleScene.player.maxHp = packet.getDataInput().readInt();
			BattleScene.player.maxMp = packet.getDataInput().readInt();
			BattleScene.player.hp = packet.getDataInput().readInt();
			BattleScene.player.mp = packet.getDataInput().readInt();
			BattleScene.player.level = packet.getDataInput().readShort();
			BattleScene.player.exp = packet.getDataInput().readShort();
			BattleScene.player.rankPoints = packet.getDataInput().readShort();
			BattleScene.player.extraExp = packet.getDataInput().readShort();
			BattleScene.player.money = packet.getDataInput().readInt();
			BattleScene.player.classType = packet.getDataInput().readByte();
			BattleScene.player.visible = true;
			BattleScene.player.killPoints = packet.getDataInput().readInt();
			Player.mapId = packet.getDataInput().readShort();
			BattleScene.player.avatarType = packet.getDataInput().readByte();
			packet.getDataInput().readByte();
			Player.bagCapacity = packet.getDataInput().readByte();
			Player.statPoints = 0;
			loadTitles(packet);
			Player.titleId = packet.getDataInput().readShort();
			byte skillCount;
			Player.skillIds = new byte[skillCount = packet.getDataInput().readByte()];
			Player.skillLevels = new byte[skillCount];
			for (int i = 0; i < Player.skillIds.length; i++) {
				Player.skillIds[i] = packet.getDataInput().readByte();
			}
			for (int i = 0; i < Player.skillLevels.length; i++) {
				Player.skillLevels[i] = packet.getDataInput().readByte();
			}
			BattleScene.player.stats.clear();
			byte statCount = packet.getDataInput().readByte();
			for (int i = 0; i < statCount; i++) {
				ItemStat stat = new ItemStat(packet.getDataInput().readByte(), packet.getDataInput().readInt());
				BattleScene.player.stats.add(stat);
				// row 0 of the table holds stat types, row 1 their values
				for (int j = 0; j < Player.statTable[0].length; j++) {
					if (stat.type == Player.statTable[0][j]) {
						Player.statTable[1][j] = stat.value;
					}
				}
				if (stat.type == 25) {
					Player.statPoints = (short) stat.value;
				}
			}
			Player.recalcStats();
			Player.statTexts[0] = ItemEntry.formatValue(Player.statTable[1][0], (byte) 0);
			Player.statTexts[1] = ItemEntry.formatValue(Player.statTable[1][1], (byte) 1);
			Player.statTexts[2] = new StringBuffer().append(Player.statTable[1][2] + Player.statTable[1][2] * Player.statTable[1][3] / 1000).toString();
			Player.statTexts[3] = ItemEntry.formatValue(Player.statTable[1][4], (byte) 1);
			Player.statTexts[4] = ItemEntry.formatValue(Player.statTable[1][5], (byte) 1);
			Player.statTexts[5] = ItemEntry.formatValue(Player.statTable[1][6], (byte) 1);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
	}
	
	public static void loadTitles(PacketBuffer packet) {
		try {
			byte count;
			Title[] titles = new Title[count = packet.getDataInput().readByte()];
			for (int i = 0; i < count; i++) {
				String name = packet.getDataInput().readUTF();
				short iconId = packet.getDataInput().readShort();
				short levelRequired = packet.getDataInput().readShort();
				byte statCount;
				ItemStat[] stats = new ItemStat[statCount = packet.getDataInput().readByte()];
				for (int j = 0; j < stats.length; j++) {
					stats[j] = new ItemStat(packet.getDataInput().readByte(), packet.getDataInput().readInt());
				}
				titles[i] = new Title((byte) i, iconId, levelRequired, name, stats);
			}
			TitleBook.setTitles(titles);
		} catch (Exception e) {
			return;
		}
	}
	
	public final void showServerMenu(PacketBuffer packet) {
		if (GameState.currentScreen == GameState.titleScreen) {
			GameState.popupScreen = null;
			GameState.overlayScreen = null;
			return;
		}
		try {
			dialogId = packet.getDataInput().readShort();
			byte kind = packet.getDataInput().readByte();
			String title = packet.getDataInput().readUTF();
			String text = packet.getDataInput().readUTF();
			ActorList options = new ActorList();
			byte optionCount = packet.getDataInput().readByte();
			for (int i = 0; i < optionCount; i++) {
				String label = packet.getDataInput().readUTF();
				byte action = packet.getDataInput().readByte();
				MenuOption option = new MenuOption(label, 0, action, this);
				byte itemType;
				// a negative value means the option shows no item
				if ((itemType = packet.getDataInput().readByte()) >= 0) {
					option.setItem(new ItemEntry((byte) 100, itemType, (short) 0));
				}
				options.add(option);
			}
			// kind: 0 and 2 open an option menu, 1 a message box, 3 a timed menu
			if (kind == 0) {
				GameState.showMenu(text, options, true);
				return;
			}
			if (kind == 1) {
				MessageDialog msg = new MessageDialog();
				msg.showMessage(text, title);
				GameState.showDialog(msg);
				return;
			}
			if (kind == 2) {
				GameState.showMenu(text, options, false);
				return;
			}
			if (kind == 3) {
				GameState.showTimedMenu(text, false, packet.getDataInput().readInt(), options);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
	}

}
