package game;

import com.dorverio.onepiece2.ActorList;

public final class PacketHandler extends PanelSkin {

	public static void spawnDrops(PacketBuffer packet) {
		try {
			ActorList drops = new ActorList();
			
			// The count is a signed byte: a value above 127 reads as negative, and then no drop
			// entries are read.
			byte dropCount = packet.getDataInput().readByte();
			for (int i = 0; i < dropCount; i++) {
				short typeId = packet.getDataInput().readShort();
				byte type = packet.getDataInput().readByte();
				short iconId = packet.getDataInput().readShort();
				byte badgeIndex = packet.getDataInput().readByte();
				String name = packet.getDataInput().readUTF();
				ItemEntry entry = new ItemEntry(type, typeId, iconId, name, (byte) 0);
				entry.badgeIndex = badgeIndex;
				drops.add(entry);
			}
			
			short sourceId = packet.getDataInput().readShort();
			byte sourceType = packet.getDataInput().readByte();
			short fallbackId = packet.getDataInput().readShort();
			
			int sx = 0;
			int sy = 0;
			Character source;
			if ((source = Character.findByType(sourceId, sourceType)) != null) {
				sx = source.posX;
				sy = source.posY;
			} else {
				Character fallback;
				if ((fallback = Character.findByType(fallbackId, (byte) 0)) != null) {
					sx = fallback.posX;
					sy = fallback.posY;
				}
			}
			
			// A position of (0, 0) counts as "no source found", so drops from an actor standing
			// exactly at the origin are dropped too.
			if (sx == 0 && sy == 0) {
				return;
			}
			
			// Three or fewer drops all appear on the source point itself, with no spread.
			if (drops.size() <= 3) {
				for (int i = 0; i < drops.size(); i++) {
					ItemEntry entry = (ItemEntry) drops.get(i);
					Pickup pickup;
					BattleScene.addPickup(pickup = new Pickup(entry.typeId, entry.type, entry.name, sx, sy, entry.iconId, entry.badgeIndex));
				}
				return;
			}

			// more than three drops: spread them on rings around the source
			int ringRadius = 40;
			int ringStepDeg = 45;
			int angle = MathUtil.randomBelow(45);
			// Each ring holds about one full turn of drops. Items 0-7 go on radius 40 at 45° steps
			// (8 * 45 = 360). Items 8-19 go on radius 60 at 30° steps (12 * 30 = 360). Items 20-35
			// go on radius 80 at 22° steps (16 * 22 = 352). Every later item goes on radius 100 at
			// 15° steps. Each ring also starts at a random angle below its step.
			for (int ringCount = 0; ringCount < drops.size(); ringCount++) {
				if (ringCount == 8) {
					ringRadius = 60;
					ringStepDeg = 30;
					angle = MathUtil.randomBelow(30);
				} else if (ringCount == 20) {
					ringRadius = 80;
					ringStepDeg = 22;
					angle = MathUtil.randomBelow(22);
				} else if (ringCount == 36) {
					ringRadius = 100;
					ringStepDeg = 15;
					angle = MathUtil.randomBelow(15);
				}

				// MathUtils.cos and sin are read as values scaled by 1000, so dividing by 1000
				// turns them into pixels: a result of 707 at radius 40 gives an offset of 707 * 40
				// / 1000 = 28.
				int posX = sx + MathUtil.cos(MathUtil.normalizeAngle(angle)) * ringRadius / 1000;
				int posY = sy + MathUtil.sin(MathUtil.normalizeAngle(angle)) * ringRadius / 1000;
				ItemEntry entry = (ItemEntry) drops.get(ringCount);
				Pickup pickup;
				// The source position is passed along with the ring position, so the pickup knows
				// both where it came from and where it lands.
				BattleScene.addPickup(pickup = new Pickup(entry.typeId, entry.type, entry.name, sx, sy, entry.iconId, entry.badgeIndex, posX, posY));
				angle += ringStepDeg;
			}
			return;
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	public static void handleHit(PacketBuffer packet) {
		try {
			short objectId = packet.getDataInput().readShort();
			byte objectType = packet.getDataInput().readByte();
			short targetId = packet.getDataInput().readShort();

			// The cast throws if the found actor is not a Pickup, and the empty catch then ends
			// the handler silently.
			Character actor1 = (Pickup) Character.findByType(objectId, objectType);
			if (actor1 == null || actor1.isActive()) {
				return;
			}
			
			Character actor2 = Character.findByType(targetId, (byte) 0);
			// If the target is gone or still active, the pickup is only marked defeated and gets
			// no text or target.
			if (actor2 == null || actor2.isActive()) {
				actor1.defeated = true;
				return;
			}

			if (actor2 == BattleScene.localPlayer) {
				if (BattleScene.phase == 9) {
					TutorialHint.onConfirm(false);
				}
				TutorialHint.removeByKind(8);
			}

			// In low graphics mode the floating text is shown only when the local player is the
			// one hit.
			if (!GameState.lowGraphic || actor2 == BattleScene.localPlayer) {
				if (actor1.effectType == 4 && actor1.amount == 5) {
					BattleScene.spawnFloatText(actor1.displayName, actor2.posX, actor2.posY - actor2.height / 2, (byte) 10, PanelSkin.textColor, 0);
				} else {
					if (actor1.effectType == 3 || actor1.effectType == 4) {
						if (actor1.amount > 0) {
							BattleScene.spawnFloatText(actor1.displayName, actor2.posX, actor2.posY - actor2.height / 2, (byte) (-actor1.amount));
						} else {
							BattleScene.spawnFloatText(actor1.displayName, actor2.posX, actor2.posY - actor2.height / 2, (byte) 5);
						}
					} else {
						BattleScene.spawnFloatText(actor1.displayName, actor2.posX, actor2.posY - actor2.height / 2, (byte) 5);
					}
				}
			}
			
			actor1.target = actor2;
			
			// Objective progress happens only for the local player and object type 5.
			if (actor2 != BattleScene.localPlayer || objectType != 5) {
				return;
			}
			
			// advance the first open objective that matches this object
			short questItemId = actor1.questItem;
			Npc2 npc2 = null;
			boolean preferredFound = false;
			
			// This picks the role-1 minion with an unfinished slot for this item, preferring a
			// lower category. Candidates with a higher category than the current pick are skipped,
			// and the search stops as soon as a category-1 match is found.
			for (int i2 = 0; i2 < Player.minionList.size() && !preferredFound; i2++) {
				Npc2 npc2a = (Npc2) Player.minionList.get(i2);
				
				// If an earlier candidate had a higher category, a later one with a lower category
				// replaces it.
				if (npc2a.role != 1 || (npc2 != null && npc2.category < npc2a.category)) {
					continue;
				}
				
				for (int i3 = 0; i3 < npc2a.buffer.size(); i3++) {
					ItemSlot itemSlot = (ItemSlot) npc2a.buffer.get(i3);
					if (itemSlot.kind != 2 || itemSlot.itemId != questItemId || itemSlot.level >= itemSlot.count) {
						continue;
					}
					npc2 = npc2a;
					if (npc2a.category == 1) {
						preferredFound = true;
					}
					break;
				}
			}
			
			if (npc2 == null) {
				return;
			}
			
			// Only the first matching slot of the chosen minion advances, one step per hit. The
			// level never goes past count because full slots are skipped.
			for (int i2 = 0; i2 < npc2.buffer.size(); i2++) {
				ItemSlot itemSlot = (ItemSlot) npc2.buffer.get(i2);

				if (itemSlot.kind != 2 || itemSlot.itemId != questItemId || itemSlot.level >= itemSlot.count) {
					continue;
				}
				itemSlot.level++;
				break;
			}
			
		} catch (Exception exception) {
		}
	}
	public static void handleStatusChange(PacketBuffer packet) {
		try {
			// Status packets are ignored outside path mode 7, and their fields are then left
			// unread.
			if (TileMap.pathMode != 7) {
				return;
			}
			short objectId = packet.getDataInput().readShort();
			byte objectType = packet.getDataInput().readByte();
			byte achievementId = packet.getDataInput().readByte();
			Character actor;
			if ((actor = (Pickup) Character.findByType(objectId, objectType)) == null || actor.isActive()) {
				return;
			}
			Achievements achievement = null;
			Achievements candidate;
			for (int i = 0; i < BattleScene.achievements.size(); i++) {
				if ((candidate = (Achievements) BattleScene.achievements.get(i)).id == achievementId) {
					achievement = candidate;
					break;
				}
			}
			if (achievement != null) {
				actor.owner = achievement;
			} else {
				// An unknown achievement id marks the object defeated instead of leaving it
				// unowned.
				actor.defeated = true;
			}
			return;
		} catch (Exception exception) {
		}
	}
	
	public static void handleMobDeath(PacketBuffer packet) {
		try {
			Character attacker = Character.findByType(packet.getDataInput().readShort(), packet.getDataInput().readByte());
			// The local player is never marked dead from this packet.
			if (attacker == BattleScene.localPlayer) {
				return;
			}
			
			if (attacker == null || attacker.defeated) {
				return;
			}
			
			attacker.defeated = true;
			attacker.deathState = 2;
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	

	private int tickCount = 0;

	private static short storedValue;

	/**
	 * This applies one inventory change to the given list. The listKind is 100 for the main item
	 * list, 99 for the store list and 110 for the rare list. Fields must be read in exactly this
	 * order, because every branch consumes the stream in the layout the sender wrote it.
	 */
	private void processItemUpdate(PacketBuffer packet, ActorList list, byte listKind) {
		try {
			// 读取操作模式和类型
			byte mode = packet.getDataInput().readByte();
			byte itemType = packet.getDataInput().readByte();
			if (mode == 0) {
				// Mode 0 replaces every entry of this item type with the entries that follow in
				// the packet.
				ItemEntry.removeByType(itemType, list);
				byte count = packet.getDataInput().readByte();
				if (itemType == 4 || itemType == 8) {
					for (int i = 0; i < count; i++) {
						Item3  预留宝石;
						if ((预留宝石 = readPlacedItem(packet, false, itemType)) != null) {
							list.add(预留宝石);
						}
					}
				} else if (itemType == 3) {
					for (int i = 0; i < count; i++) {
						Buff buff;
						if ((buff = readEquipItem(packet)) != null) {
							list.add(buff);
						}
					}
				} else if (itemType == 5) {
					for (int i = 0; i < count; i++) {
						Prompt prompt;
						if ((prompt = readConsumable(packet)) != null) {
							list.add(prompt);
						}
					}
				} else if (itemType == 7) {
					for (int i = 0; i < count; i++) {
						ShopItem shopItem;
						if ((shopItem = readBonusItem(packet, false)) != null) {
							list.add(shopItem);
						}
					}
				}
			} else if (mode == 1) {
				// Mode 1 adds or updates one entry. If an entry with the same type and typeId
				// already exists, the new one is inserted at that entry's index so its position in
				// the list is kept.
				if (itemType != 4 && itemType != 8) {
					if (itemType == 3) {
						ItemEntry received;
						if ((received = readEquipItem(packet)) == null) {
							return;
						}
						ItemEntry existing;
						if ((existing = ItemEntry.findByType(itemType, received.typeId, list)) == null) {
							list.add(received);
						} else {
							int index = list.indexOf(existing);
							list.insert(received, index);
						}
					} else if (itemType == 5) {
						ItemEntry received;
						if ((received = readConsumable(packet)) == null) {
							return;
						}
						ItemEntry existing;
						if ((existing = ItemEntry.findByType(itemType, received.typeId, list)) == null) {
							list.add(received);
						} else {
							int index = list.indexOf(existing);
							list.insert(received, index);
						}
					} else if (itemType == 7) {
						ItemEntry received;
						if ((received = readBonusItem(packet, false)) == null) {
							return;
						}
						ItemEntry existing;
						if ((existing = ItemEntry.findByType(itemType, received.typeId, list)) == null) {
							list.add(received);
						} else {
							int index = list.indexOf(existing);
							list.insert(received, index);
						}
					}
				} else {
					ItemEntry received;
					if ((received = readPlacedItem(packet, false, itemType)) == null) {
						return;
					}
					ItemEntry existing;
					if ((existing = ItemEntry.findByType(itemType, received.typeId, list)) == null) {
						list.add(received);
					} else {
						int index = list.indexOf(existing);
						list.insert(received, index);
					}
				}
				// This is set only in mode 1. The sort at the end then runs only if a menu screen
				// is showing.
				ItemGridPanel.needsReload = true;
			} else if (mode == 2) {
				short typeId = packet.getDataInput().readShort();
				ItemEntry removed;
				if ((removed = ItemEntry.findByType(itemType, typeId, list)) != null) {
					// The stack is reset and the entry made visible before removal, so anything
					// still holding the object sees it as empty.
					removed.stack = 0;
					removed.visible = true;
					list.remove(removed);
				}
				// 主列表中移除类型 4 的物品时，清除技能栏中对它的引用
				if (listKind == 100 && itemType == 4) {
					for (int row = 0; row < Player.skillSlots.length; row++) {
						for (int col = 0; col < Player.skillSlots[row].length; col++) {
							CursorState slot;
							if ((slot = Player.skillSlots[row][col]).entity != null && slot.entity.typeId == typeId) {
								slot.entity = null;
							}
						}
					}
				}
			} else if (mode == 3) {
				
				long exp = packet.getDataInput().readLong();
				int gold = packet.getDataInput().readInt();
				
				byte rankChanged;
				// Mode 3 carries the HP, SP, rank and flag fields only for the main list. The
				// energy int that follows is read for every listKind.
				if (listKind == 100) {
					rankChanged = 0;
					short hp = packet.getDataInput().readShort(); 
					
					short hpChange = hp;
					int goldChange = gold;
					long expChange = exp;

					// Exp
					if (BattleScene.localPlayer.exp > expChange) {
						if (GameState.stage == GameState.menuBar || GameState.stage == GameState.leftMenu) {
							ItemListScreen.spawnLabel(new StringBuffer("-").append(BattleScene.localPlayer.exp - expChange).toString(), MenuPanel.sideX - 20, MenuPanel.padding + 10, (byte) 10, PanelSkin.textColor, 0);
						} else if (GameState.stage == GameState.player) {
							BattleScene.spawnFloatText(new StringBuffer("-").append(BattleScene.localPlayer.exp - expChange).toString(), BattleScene.localPlayer.posX, BattleScene.localPlayer.posY - BattleScene.localPlayer.height, (byte) 10, PanelSkin.textColor, 0);
						}
					}
					
					// Gold
					if (BattleScene.localPlayer.gold > goldChange) {
						if (GameState.stage == GameState.menuBar || GameState.stage == GameState.leftMenu) {
							ItemListScreen.spawnLabel(new StringBuffer("-").append(BattleScene.localPlayer.gold - goldChange).toString(), MenuPanel.sideX - 20, MenuPanel.padding + 23, (byte) 10, PanelSkin.textColor, 1);
						} else if (GameState.stage == GameState.player) {
							BattleScene.spawnFloatText(new StringBuffer("-").append(BattleScene.localPlayer.gold - goldChange).toString(), BattleScene.localPlayer.posX, BattleScene.localPlayer.posY - BattleScene.localPlayer.height, (byte) 10, PanelSkin.textColor, 1);
							TextBubble.delay = 40;
							TextBubble.component = 0;
						}
					}
					
					// Cur HP
					if (Player.hpCurrent > hpChange && GameState.stage == GameState.player) {
						BattleScene.spawnFloatText(new StringBuffer("-").append(Player.hpCurrent - hpChange).toString(), BattleScene.localPlayer.posX, BattleScene.localPlayer.posY - BattleScene.localPlayer.height, (byte) 10, PanelSkin.textColor, 2);
						TextBubble.delay = 40;
						TextBubble.component = 1;
					}
					
					BattleScene.localPlayer.exp = exp;
					BattleScene.localPlayer.gold = gold;
					Player.hpCurrent = hp;
					Player.spCurrent = packet.getDataInput().readShort();
					byte newRankA;
					// A change in rankA or flagA sets the flag that shows the text bubble. rankB
					// and flagB are stored without that check.
					if ((newRankA = packet.getDataInput().readByte()) != Player.rankA) {
						rankChanged = 1;
					}
					Player.rankB = packet.getDataInput().readByte();
					// rankA is assigned after the comparison above, so the old value is still
					// there when they are compared.
					Player.rankA = newRankA;
					byte newFlagA;
					if ((newFlagA = packet.getDataInput().readByte()) != Player.flagA) {
						rankChanged = 1;
					}
					Player.flagA = newFlagA;
					Player.flagB = packet.getDataInput().readByte();
					if (rankChanged != 0) {
						TextBubble.delay = 40;
						TextBubble.component = 1;
					}
				}
				int energyChange = packet.getDataInput().readInt();
				// An energy change is labelled, with "+" or "-", only while the right menu is the
				// current stage.
				if (energyChange != BattleScene.localPlayer.energy && GameState.rightMenu != null && GameState.stage == GameState.rightMenu) {
					String text;
					if (BattleScene.localPlayer.energy > energyChange) {
						text = new StringBuffer("-").append(BattleScene.localPlayer.energy - energyChange).toString();
					} else {
						text = new StringBuffer("+").append(energyChange - BattleScene.localPlayer.energy).toString();
					}
					ItemListScreen.spawnLabel(text, MenuPanel.sideX - 20, MenuPanel.padding + 36, (byte) 10, PanelSkin.textColor, 7);
				}
				BattleScene.localPlayer.energy = energyChange;
			} else if (mode == 6) {
				if (listKind == 100) {
					// Mode 6 carries a capacity for lists 100 and 99 only. For list 110 no short
					// is read.
					Player.itemCapacity = packet.getDataInput().readShort();
				} else if (listKind == 99) {
					Player.maxSlots = packet.getDataInput().readShort();
					if (GameState.stage == GameState.leftMenu) {
						for (int i = 0; i < GameState.leftMenu.entries.size(); i++) {
							MenuPanel entry;
							if ((entry = (MenuPanel) GameState.leftMenu.entries.get(i)).kind == 7) {
								entry.offset = Player.maxSlots;
							}
						}
					}
				}
			}
			ItemListScreen.enabled = true;
			int itemCount;
			// The overflow flag clears once the main list has room again, checked after every
			// change to that list.
			if (listKind == 100 && Player.overflow && (itemCount = Player.itemList.size()) < Player.itemCapacity) {
				Player.overflow = false;
			}
			// If no menu is showing, needsReload stays true, so the sort is put off to a later
			// update.
			if (!ItemGridPanel.needsReload || (GameState.stage != GameState.menuBar && GameState.stage != GameState.leftMenu)) {
				return;
			}
			ItemEntry.sortItems(list);
			ItemGridPanel.needsReload = false;
			return;
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	private static Item3 readPlacedItem(PacketBuffer packet, boolean bound, byte itemType) {
		Item3 typedItem = null;
		try {
			short itemId = packet.getDataInput().readShort();
			short stackCount = packet.getDataInput().readShort();
			Item3 template = null;
			if (itemType == 4) {
				template = Item3.getOrCreate(itemId);
			}
			if (itemType == 8) {
				// Bag templates are keyed by the item id as a decimal string.
				template = (Item3) ItemEntry.bagPool.get((new StringBuffer()).append(itemId).toString());
			}
			// Items not yet synced from the server get a placeholder built from id and stack,
			// which is also registered in Item3.itemList.
			if (template.serverSynced) {
				typedItem = new Item3(itemType, itemId, template.iconId, template.name, template.kind);
				typedItem.applyUpdate(template.ownedCount, template.rank, template.sellPrice, template.rarity4, template.cost, template.subType, template.tooltip);
				typedItem.stack = stackCount;
				typedItem.bound = bound;
				typedItem.addLines(template.description);
			} else {
				typedItem = new Item3(itemType, itemId, stackCount, bound);
				Item3.itemList.add(typedItem);
			}
			// Any grid cell showing this item is pointed at the new object.
			CursorState.replaceInGrid(typedItem);
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		return typedItem;
	}

	
	private static Pieces readSimpleEntry(PacketBuffer packet) {
		Pieces gemItem = null;
		try {
			byte typeId = packet.getDataInput().readByte();
			String name = packet.getDataInput().readUTF();
			byte subType = packet.getDataInput().readByte();
			short price = packet.getDataInput().readShort();
			short value = packet.getDataInput().readShort();
			gemItem = new Pieces(typeId, value, price, name, subType);
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		return gemItem;
	}

	private static Item readSkillEntry(PacketBuffer packet, byte kind) {
		Item entry = null;
		try {
			byte typeId = packet.getDataInput().readByte();
			String description = packet.getDataInput().readUTF();
			// This byte and the trailing short are read only to keep the stream aligned, and their
			// values are dropped.
			packet.getDataInput().readByte();
			short duration = packet.getDataInput().readShort();
			packet.getDataInput().readShort();
			entry = new Item(typeId, duration, description, kind);
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		return entry;
	}

	private static ItemCard readQuestEntry(PacketBuffer packet) {
		ItemCard card = null;
		try {
			byte code = packet.getDataInput().readByte();
			String name = packet.getDataInput().readUTF();
			String description = packet.getDataInput().readUTF();
			short value = packet.getDataInput().readShort();
			byte statCount = packet.getDataInput().readByte();
			// A negative count makes the array constructor throw, and null is then returned.
			short[] statIds = new short[statCount];
			for (int i = 0; i < statIds.length; i++) {
				statIds[i] = packet.getDataInput().readShort();
			}
			card = new ItemCard(code, value, name, description, statIds);
			card.bound = true;
			card.addLines(card.description);
			return card;
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		return card;
	}

	private static ShopItem readBonusItem(PacketBuffer packet, boolean bound) {
		ShopItem bonusItem = null;
		try {
			byte typeId = packet.getDataInput().readByte();
			short amount = packet.getDataInput().readShort();
			// The template is looked up by typeId as a string. A missing template throws inside
			// the try, and null is returned.
			ShopItem template = (ShopItem) ItemEntry.slotPool.get((new StringBuffer()).append(typeId).toString());
			bonusItem = new ShopItem((byte) 7, typeId, template.name, template.tier, (byte) template.iconId, amount, template.ownedCount, template.rank, template.kind);
			bonusItem.bound = bound;
			bonusItem.addLines(template.description);
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		return bonusItem;
	}

	private static Buff readEquipItem(PacketBuffer packet) {
		Buff result = null;
		try {
			short typeId = packet.getDataInput().readShort();
			String name = packet.getDataInput().readUTF();
			byte slot = packet.getDataInput().readByte();
			byte grade = packet.getDataInput().readByte();
			short iconId = packet.getDataInput().readShort();
			short maxLevel = packet.getDataInput().readShort();
			byte level = packet.getDataInput().readByte();
			byte badgeIndex = packet.getDataInput().readByte();
			byte subType = packet.getDataInput().readByte();
			byte category = packet.getDataInput().readByte();
			byte kind = packet.getDataInput().readByte();
			int slotIndex = packet.getDataInput().readInt();
			byte baseStatCount = packet.getDataInput().readByte();
			ItemStat[] statsOut = new ItemStat[baseStatCount];
			for (int i = 0; i < baseStatCount; i++) {
				byte statType = packet.getDataInput().readByte();
				short statValue = packet.getDataInput().readShort();
				statsOut[i] = new ItemStat(statType, statValue);
			}
			byte bonusCount = packet.getDataInput().readByte();
			// Base stats come first, then the bonus stats marked with state 4. For example, 2 base
			// stats and 1 bonus stat give an array of 3, with the bonus at index 2.
			ItemStat[] allStatsOut = new ItemStat[baseStatCount + bonusCount];
			for (int i = 0; i < baseStatCount; i++) {
				allStatsOut[i] = new ItemStat(statsOut[i].type, statsOut[i].value);
			}
			for (int i = 0; i < bonusCount; i++) {
				byte statType = packet.getDataInput().readByte();
				short statValue = packet.getDataInput().readShort();
				allStatsOut[i + baseStatCount] = new ItemStat(statType, statValue);
				allStatsOut[i + baseStatCount].state = 4;
			}
			byte hasExtra = packet.getDataInput().readByte();
			byte levelStatCount = packet.getDataInput().readByte();
			short[] levelBonuses = new short[levelStatCount];
			for (int i = 0; i < levelStatCount; i++) {
				levelBonuses[i] = packet.getDataInput().readShort();
			}
			result = new Buff((byte) 3, typeId, iconId, name, subType);
			result.maxLevel = maxLevel;
			result.slot = slot;
			result.badgeIndex = badgeIndex;
			result.slotIndex = slotIndex;
			result.grade = grade;
			result.level = level;
			if (result.level > 0) {
				// A level above zero is shown after the name: "Blade" at level 3 becomes "Blade
				// +3".
				result.displayName = (new StringBuffer(String.valueOf(result.name))).append(" +").append(result.level).toString();
			} else {
				result.displayName = result.name;
			}
			result.hasExtra = hasExtra;
			result.stats = levelBonuses;
			result.category = category;
			// Category 1 forces kind to 1, whatever the template gave.
			if (result.category == 1) {
				result.kind = 1;
			}
			// The byte read as kind is stored in maxStack.
			result.maxStack = kind;
			result.setTypes(allStatsOut);
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		return result;
	}

	private static Prompt readConsumable(PacketBuffer packet) {
		Prompt prompt = null;
		try {
			short typeId = packet.getDataInput().readShort();
			String name = packet.getDataInput().readUTF();
			short stack = packet.getDataInput().readShort();
			prompt = new Prompt((byte) 5, typeId, name);
			prompt.stack = stack;
			// Consumables always get the default text, since the packet carries none.
			prompt.setText(Strings.defaultText);
		} catch (Exception exception) {
		}
		return prompt;
	}
	
	public final void handleMapPlayerUpdate(PacketBuffer packet) {
		processItemUpdate(packet, Player.itemList, (byte) 100);
	}

	public final void handleNpcUpdate(PacketBuffer packet) {
		processItemUpdate(packet, Player.storeList, (byte) 99);
	}

	private void handleMonsterUpdate(PacketBuffer packet) {
		processItemUpdate(packet, Player.rareList, (byte) 110);
	}

	
	public static void handleItemRemoval(PacketBuffer packet) {
		try {
			short typeId = packet.getDataInput().readShort();
			ItemEntry entry;
			// The stack short is read only when the item is found. Otherwise it stays unread in
			// the buffer.
			if ((entry = ItemEntry.findByType((byte) 4, typeId, Player.itemList)) != null) {
				short stack = packet.getDataInput().readShort();
				entry.stack = stack;
				if (entry.subType == 1 || entry.subType == 2) {
					TextBubble.addMonster(entry);
				}
				if (stack <= 0) {
					// The pending target and skill are cleared before the item goes away, so
					// nothing keeps acting with a spent item.
					BattleScene.localPlayer.pendingTarget = null;
					BattleScene.localPlayer.pendingSkill = null;
					Player.itemList.remove(entry);
					int itemCount;
					if (Player.overflow && (itemCount = Player.itemList.size()) < Player.itemCapacity) {
						Player.overflow = false;
					}
					for (int row = 0; row < Player.skillSlots.length; row++) {
						for (int col = 0; col < Player.skillSlots[row].length; col++) {
							CursorState slot;
							if ((slot = Player.skillSlots[row][col]).entity != null && slot.entity.typeId == typeId) {
								slot.entity = null;
							}
						}
					}
				}
			}
		} catch (Exception exception) {
		}
	}

}
