/*
 * Reads server packets from a DataBuffer and applies them to the client world and inventory. Item
 * drops become Projectile2 units placed around the creature that dropped them. Hit and skill
 * packets attach an actor or Companion to a target Projectile2, or mark it fallen. Item updates
 * add, replace or remove Card entries in one Player list: processItemUpdate dispatches on an
 * action byte and a card-type byte and hands each card body to a per-type reader. Each reader
 * consumes fields in a fixed order, so every read must match the wire layout or all later fields
 * are misread.
 */
package game2;

import com.dorverio.onepiece4.ObjectList;

// Packet readers for spawning item drops, applying hit and skill effects, and updating
// the item lists.
public final class PacketHandler extends PanelRenderer {
	public static Actor resources;

	private int sequence = 0;

	private static short cachedW;

	/**
	 * Wire layout: a count byte, then per item a short code, a byte type, a short typeId, a byte
	 * color and a UTF name, then the dropper's short code, byte type and short typeId. Read errors
	 * are printed and the packet is dropped.
	 */
	public static void spawnItemDrops(DataBuffer buf) {
		try {
			ObjectList list = new ObjectList();
			// The count is a signed byte, so a value read as negative makes the loop run zero
			// times and no drops are spawned.
			byte count = buf.getInput().readByte();
			for (int i = 0; i < count; i++) {
				short itemCode = buf.getInput().readShort();
				byte cardType = buf.getInput().readByte();
				short typeId = buf.getInput().readShort();
				byte color = buf.getInput().readByte();
				String itemName = buf.getInput().readUTF();
				Card card = new Card(cardType, itemCode, typeId, itemName, (byte) 0);
				card.iconFrame = color;
				list.add(card);
			}

			short monsterCode = buf.getInput().readShort();
			byte monsterType = buf.getInput().readByte();
			short monsterTypeId = buf.getInput().readShort();
			int x = 0;
			int y = 0;
			// The lookup first tries the dropper's code and type; if that fails, the fallback
			// tries its typeId with team byte 0.
			Creature2 creature = Creature2.findByTypeAndTeam((int) monsterCode, monsterType);
			if (creature != null) {
				x = creature.posX;
				y = creature.posY;
			} else {
				creature = Creature2.findByTypeAndTeam(monsterTypeId, (byte) 0);
				if (creature != null) {
					x = creature.posX;
					y = creature.posY;
				}
			}

			// An origin of (0,0) counts as "not found", so a creature standing exactly at 0,0 also
			// produces no drops.
			if (x == 0 && y == 0) {
				return;
			}

			// Up to three drops use the short constructor with no target point, so they appear at
			// the origin itself.
			if (list.size() <= 3) {
				int i = 0;
				while (i < list.size()) {
					Card card2 = (Card) list.get(i);	// 1. 获取当前卡片
					Projectile2 proj = new Projectile2(
							card2.itemCode, 	// 物品ID
							card2.cardType, 	// 卡片类型
							card2.name, 		// 卡片名称
							x, 					// 起点 X
							y	, 			// 起点 Y
							card2.typeId, 		// 物品类型ID
							card2.iconFrame 	// 图标帧
					);
					WorldScene.addUnit(proj);
					i++;
				}
			} else {
				// Drops beyond the first few are spread on rings of growing radius around the origin
				int radius = 40;
				int step = 45;
				// Ring sizes come from the index checks below: drops 0-7 use radius 40 with step
				// 45 (8 × 45 = 360), drops 8-19 use radius 60 with step 30 (12 × 30 = 360), drops
				// 20-35 use radius 80 with step 22, and drops from 36 on use radius 100 with step
				// 15. Each ring starts at a random offset below its step.
				int angle = MathUtil.randomBelow(45);
				for (int n = 0; n < list.size(); n++) {
					if (n == 8) {
						radius = 60;
						step = 30;
						angle = MathUtil.randomBelow(30);
					} else if (n == 20) {
						radius = 80;
						step = 22;
						angle = MathUtil.randomBelow(22);
					} else if (n == 36) {
						radius = 100;
						step = 15;
						angle = MathUtil.randomBelow(15);
					}
					// Multiplying by the radius before dividing by 1000 keeps integer precision;
					// for example, a cos value of 707 at radius 40 gives an offset of 707 * 40 /
					// 1000 = 28.
					int targetX = x + MathUtil.cos(MathUtil.normalizeAngle(angle)) * radius / 1000;
					int targetY = y + MathUtil.sin(MathUtil.normalizeAngle(angle)) * radius / 1000;
					Card card2 = (Card) list.get(n);
					Projectile2 proj = new Projectile2(card2.itemCode,
							card2.cardType,
							card2.name,
							x,
							y,
							card2.typeId,
							card2.iconFrame,
							targetX,
							targetY);
					WorldScene.addUnit(proj);
					// The angle advances only after placement, so the first drop of each ring sits
					// at that ring's random start angle.
					angle += step;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads a target code and type and an actor code, then links the target to the actor and shows
	 * its name as a floating notice above the actor. If the target is not a Projectile2, the cast
	 * throws and the packet is silently ignored. A missing or movable actor marks the target
	 * fallen instead.
	 */
	public static void applyHitEffect(DataBuffer buf) {
		try {
			short targetCode = buf.getInput().readShort();
			byte targetType = buf.getInput().readByte();
			short effectCode = buf.getInput().readShort();
			Projectile2 target = (Projectile2) Creature2.findByTypeAndTeam((int) targetCode, targetType);
			if (target == null || target.isMovable()) {
				return;
			}

			Creature2 actor = Creature2.findByTypeAndTeam(effectCode, (byte) 0);
			if (actor == null || actor.isMovable()) {
				target.fallen = true;
				return;
			}

			// Tutorial hints are touched only when the actor is the local player.
			if (actor == WorldScene.gameState) {
				if (WorldScene.menuState == 9) {
					TutorialHint.handleSelect(false);
				}
				TutorialHint.removeByKind(8);
			}

			// The empty branch skips the notice in low-graphics mode unless the local player is
			// the actor.
			if (GameCanvas.lowGraphics && actor != WorldScene.gameState) {
			} else if (target.teamId == 4 && target.pendingRank == 5) {
				WorldScene.addNotice(
						target.name,
						actor.posX,
						actor.posY - actor.hitHeight / 2,
						(byte) 10,
						defaultFont,
						0);
			} else if ((target.teamId == 3 || target.teamId == 4) && target.pendingRank > 0) {
				WorldScene.addNotice(
						target.name,
						actor.posX,
						actor.posY - actor.hitHeight / 2,
						(byte) (-((int) target.pendingRank)));
			} else {
				WorldScene.addNotice(
						target.name,
						actor.posX,
						actor.posY - actor.hitHeight / 2,
						(byte) 5);
			}

			// The partner is set for every actor, before the local-player-only counting below.
			target.partner = actor;
			if (actor == WorldScene.gameState && targetType == 5) {
				short weaponId = target.weaponId;
				Npc selected = null;
				boolean finished = false;

				// Scans queued Npcs in state 1 for a kind-2 entry matching the weapon id with
				// limit below extra. A later candidate replaces the current one when its type is
				// equal or lower, and type 1 ends the scan; for example, candidates of type 3 then
				// 1 select the type-1 Npc.
				for (int i = 0; i < Player.queuedActions.size() && !finished; i++) {
					Npc npc;
					if ((npc = (Npc) Player.queuedActions.get(i)).state == 1
							&& (selected == null || selected.type >= npc.type)) {
						for (int j = 0; j < npc.menu.size(); j++) {
							LabelEntry entry;
							if ((entry = (LabelEntry) npc.menu.get(j)).kind == 2
									&& entry.value == weaponId
									&& entry.limit < entry.extra) {
								selected = npc;
								if (npc.type == 1) {
									finished = true;
								}
								// This break leaves only the entry loop; the Npc scan goes on
								// unless finished was set.
								break;
							}
						}
					}
				}

				// The second pass finds the first matching entry again and raises its limit by
				// one, so one hit advances one counter, and limit never passes extra because only
				// entries below extra qualify.
				if (selected != null) {
					Npc chosen = selected;

					for (int j = 0; j < chosen.menu.size(); j++) {
						LabelEntry entry;
						if ((entry = (LabelEntry) chosen.menu.get(j)).kind == 2
								&& entry.value == weaponId
								&& entry.limit < entry.extra) {
							entry.limit++;
							break;
						}
					}
				}
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Acts only in TileMap mode 7, and returns before reading anything otherwise. The first
	 * Companion whose kind equals the effect byte becomes the target's sheet; if none matches, the
	 * target is marked fallen. All errors are silently ignored.
	 */
	public static void applySkillEffect(DataBuffer buf) {
		try {
			if (TileMap.mode != 7) {
				return;
			}

			short targetCode = buf.getInput().readShort();
			byte targetType = buf.getInput().readByte();
			byte effectKind = buf.getInput().readByte();
			Projectile2 target = (Projectile2) Creature2.findByTypeAndTeam((int) targetCode, targetType);
			if (target == null || target.isMovable()) {
				return;
			}

			Companion companion = null;
			for (int i = 0; i < WorldScene.companions.size(); i++) {
				Companion item;
				if ((item = (Companion) WorldScene.companions.get(i)).kind == effectKind) {
					companion = item;
					break;
				}
			}

			if (companion != null) {
				target.sheet = companion;
			} else {
				target.fallen = true;
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Never marks the local player. A target that is already fallen is left as is, so its
	 * stunTimer is not reset to 2.
	 */
	public static void markDisabled(DataBuffer buf) {
		try {
			short targetCode = buf.getInput().readShort();
			byte targetType;
			Creature2 target = Creature2.findByTypeAndTeam((int) targetCode, targetType = buf.getInput().readByte());
			if (target == WorldScene.gameState) {
				return;
			}

			if (target != null && !target.fallen) {
				target.fallen = true;
				target.stunTimer = 2;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Action 0 replaces every card of one type, 1 inserts or replaces one card, 2 removes one, 3
	 * updates player stats and 6 updates caps. The kind is 100 for minions, 99 for allies and 110
	 * for buffs2. After any action, the menu refresh flag is set, the spawn-limit flag is
	 * rechecked and the list may be re-sorted.
	 */
	private void processItemUpdate(DataBuffer buf, ObjectList list, byte kind) {
		try {
			byte itemAction = buf.getInput().readByte();
			byte cardType = buf.getInput().readByte();
			Card card;
			if (itemAction == 0) {
				// Old cards of this type are removed before the new ones are read. For types other
				// than 3, 4, 5, 7 and 8, no entries are read, so those cards simply disappear.
				Card.removeByType(cardType, list);
				byte size = buf.getInput().readByte();
				if (cardType == 4 || cardType == 8) {
					for (int i = 0; i < size; i++) {
						// Readers return null on a failed read, and such entries are skipped
						// rather than added.
						if ((card = readItemStack(buf, false, cardType)) != null) {
							list.add(card);
						}
					}
				} else if (cardType == 3) {
					for (int i = 0; i < size; i++) {
						if ((card = readWeaponItem(buf)) != null) {
							list.add(card);
						}
					}
				} else if (cardType == 5) {
					for (int i = 0; i < size; i++) {
						if ((card = readConsumable(buf)) != null) {
							list.add(card);
						}
					}
				} else if (cardType == 7) {
					for (int i = 0; i < size; i++) {
						if ((card = readEquipment(buf, false)) != null) {
							list.add(card);
						}
					}
				}
			} else if (itemAction == 1) {
				Card item;
				Card card2;
				if (cardType == 4 || cardType == 8) {
					// A failed read returns at once, which also skips the refresh, the spawn-limit
					// check and the sort at the end.
					if ((item = readItemStack(buf, false, cardType)) == null) {
						return;
					}

					card2 = Card.findByType(cardType, item.itemCode, list);
					if (card2 == null) {
						list.add(item);
					} else {
						// An existing card with the same type and code is replaced at its own
						// index, so list order is kept.
						list.set(item, list.indexOf(card2));
					}
				} else if (cardType == 3) {
					if ((item = readWeaponItem(buf)) == null) {
						return;
					}

					if ((card2 = Card.findByType(cardType, item.itemCode, list)) == null) {
						list.add(item);
					} else {
						list.set(item, list.indexOf(card2));
					}
				} else if (cardType == 5) {
					if ((item = readConsumable(buf)) == null) {
						return;
					}

					if ((card2 = Card.findByType(cardType, item.itemCode, list)) == null) {
						list.add(item);
					} else {
						list.set(item, list.indexOf(card2));
					}
				} else if (cardType == 7) {
					if ((item = readEquipment(buf, false)) == null) {
						return;
					}

					if ((card2 = Card.findByType(cardType, item.itemCode, list)) == null) {
						list.add(item);
					} else {
						list.set(item, list.indexOf(card2));
					}
				}

				// Setting this flag makes the list sort at the end when the shop or item screen is
				// open.
				ItemGrid.restoreSelection = true;
			} else if (itemAction == 2) {
				short itemCode = buf.getInput().readShort();
				Card removed;
				if ((removed = Card.findByType(cardType, itemCode, list)) != null) {
					// The removed card is emptied and made visible before removal, so anything
					// still holding it sees a stack of 0.
					removed.stack = 0;
					removed.visible = true;
					list.remove(removed);
				}

				// Removing a type-4 card from the minions list also clears every skill slot that
				// points at the same item code.
				if (kind == 100 && cardType == 4) {
					for (int i = 0; i < Player.skills.length; i++) {
						for (int j = 0; j < Player.skills[i].length; j++) {
							SelectionState slot;
							if ((slot = Player.skills[i][j]).currentItem != null
									&& slot.currentItem.itemCode == itemCode) {
								slot.currentItem = null;
							}
						}
					}
				}
			} else if (itemAction == 3) {
				// Wire order: a long and an int. For kind 100 only, these follow: short sA, short
				// shieldD, byte sC, byte shieldF, byte sB, byte shieldE. Every kind then ends with
				// an int for lastDamage.
				long lastHeal = buf.getInput().readLong();
				int cooldownTicks = buf.getInput().readInt();
				if (kind == 100) {
					boolean shieldChanged = false;
					short sA = buf.getInput().readShort();
					short newShieldA = sA;
					int newCooldown = cooldownTicks;
					long newHeal = lastHeal;
					// Only decreases are shown, as "-n"; old 500 and new 420 shows "-80". The last
					// argument picks a row whose y offset grows: +10, +23, +36.
					if (WorldScene.gameState.lastHeal > newHeal) {
						if (GameCanvas.screen == GameCanvas.shopScreen
								|| GameCanvas.screen == GameCanvas.itemScreen) {
							ItemMenu.addEffect(
									"-" + (WorldScene.gameState.lastHeal - newHeal),
									BasePanel.panelX - 20,
									BasePanel.panelPadding + 10,
									(byte) 10,
									defaultFont,
									0);
						} else if (GameCanvas.screen == GameCanvas.battleScreen) {
							WorldScene.addNotice(
									"-" + (WorldScene.gameState.lastHeal - newHeal),
									WorldScene.gameState.posX,
									WorldScene.gameState.posY - WorldScene.gameState.hitHeight,
									(byte) 10,
									defaultFont,
									0);
						}
					}

					if (WorldScene.gameState.cooldownTicks > newCooldown) {
						if (GameCanvas.screen == GameCanvas.shopScreen
								|| GameCanvas.screen == GameCanvas.itemScreen) {
							ItemMenu.addEffect(
									"-" + (WorldScene.gameState.cooldownTicks - newCooldown),
									BasePanel.panelX - 20,
									BasePanel.panelPadding + 23,
									(byte) 10,
									defaultFont,
									1);
						} else if (GameCanvas.screen == GameCanvas.battleScreen) {
							WorldScene.addNotice(
									"-" + (WorldScene.gameState.cooldownTicks - newCooldown),
									WorldScene.gameState.posX,
									WorldScene.gameState.posY - WorldScene.gameState.hitHeight,
									(byte) 10,
									defaultFont,
									1);
							// The cooldown drop shakes the HUD with counter 0, while the shield
							// drop and shield-byte changes use counter 1.
							GameHud.shakeTimer = 40;
							GameHud.unusedCounter = 0;
						}
					}

					if (Player.shieldA > newShieldA && GameCanvas.screen == GameCanvas.battleScreen) {
						WorldScene.addNotice(
								"-" + (Player.shieldA - newShieldA),
								WorldScene.gameState.posX,
								WorldScene.gameState.posY - WorldScene.gameState.hitHeight,
								(byte) 10,
								defaultFont,
								2);
						GameHud.shakeTimer = 40;
						GameHud.unusedCounter = 1;
					}

					// New values are stored only after the comparisons above, which need the old
					// ones.
					WorldScene.gameState.lastHeal = lastHeal;
					WorldScene.gameState.cooldownTicks = cooldownTicks;
					Player.shieldA = sA;
					Player.shieldD = buf.getInput().readShort();
					byte sC;
					// sC is compared before shieldC is overwritten; shieldF must be read between
					// the two steps to keep wire order.
					if ((sC = buf.getInput().readByte()) != Player.shieldC) {
						shieldChanged = true;
					}

					Player.shieldF = buf.getInput().readByte();
					Player.shieldC = sC;
					byte sB;
					if ((sB = buf.getInput().readByte()) != Player.shieldB) {
						shieldChanged = true;
					}

					Player.shieldB = sB;
					Player.shieldE = buf.getInput().readByte();
					if (shieldChanged) {
						GameHud.shakeTimer = 40;
						GameHud.unusedCounter = 1;
					}
				}

				int lastDamage;
				// The damage notice appears only while the stat screen is showing, signed by
				// direction; for example, 30 to 45 shows "+15". The stored value is updated in
				// every case.
				if ((lastDamage = buf.getInput().readInt()) != WorldScene.gameState.lastDamage
						&& GameCanvas.statScreen != null
						&& GameCanvas.screen == GameCanvas.statScreen) {
					String effect;
					if (WorldScene.gameState.lastDamage > lastDamage) {
						effect = "-" + (WorldScene.gameState.lastDamage - lastDamage);
					} else {
						effect = "+" + (lastDamage - WorldScene.gameState.lastDamage);
					}

					ItemMenu.addEffect(effect,
							BasePanel.panelX - 20,
							BasePanel.panelPadding + 36,
							(byte) 10,
							defaultFont,
							7);
				}

				WorldScene.gameState.lastDamage = lastDamage;
			} else if (itemAction == 6) {
				// Kind 100 sets the minion cap and kind 99 sets maxMana, which is also pushed into
				// item-screen panels with kindId 7; other kinds read nothing here.
				if (kind == 100) {
					Player.maxHealth3 = buf.getInput().readShort();
				} else if (kind == 99) {
					Player.maxMana = buf.getInput().readShort();
					if (GameCanvas.screen == GameCanvas.itemScreen) {
						for (int i = 0; i < GameCanvas.itemScreen.items.size(); i++) {
							BasePanel basePanel;
							if ((basePanel = (BasePanel) GameCanvas.itemScreen.items.get(i)).kindId == 7) {
								basePanel.currentValue = Player.maxMana;
							}
						}
					}
				}
			}

			ItemMenu.refresh = true;
			// Once the minion count is below the cap, for example 19 of 20, spawning is allowed
			// again.
			if (kind == 100 && Player.spawnLimitReached) {
				int size = Player.minions.size();
				if (size < Player.maxHealth3) {
					Player.spawnLimitReached = false;
				}
			}

			if (ItemGrid.restoreSelection
					&& (GameCanvas.screen == GameCanvas.shopScreen
							|| GameCanvas.screen == GameCanvas.itemScreen)) {
				Card.sortItems(list);
				ItemGrid.restoreSelection = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The template comes from Potion.getOrCreate for type 4, or from cacheC for type 8. Any other
	 * type leaves the template null, so the read fails, is printed, and the method returns null. A
	 * customised template has its fields copied into a new Potion; otherwise a plain Potion is
	 * built and registered in potionList.
	 */
	private static Potion readItemStack(DataBuffer buf, boolean showCount, byte cardType) {
		Potion result = null;

		try {
			short itemCode = buf.getInput().readShort();
			short stackSize = buf.getInput().readShort();
			Potion template = null;
			if (cardType == 4) {
				template = Potion.getOrCreate(itemCode);
			}

			if (cardType == 8) {
				// The cache key is the item code as a decimal string, such as "1203" for code
				// 1203.
				template = (Potion) Card.cacheC.get(new StringBuffer().append(itemCode).toString());
			}

			if (template.customised) {
				result = new Potion(cardType, itemCode, template.typeId, template.name, template.color);
				result.setAttributes(template.offset,
						template.cost,
						template.iconOffset,
						template.drawn,
						template.iconIndex,
						template.rarity,
						template.tooltip);
				result.stack = stackSize;
				result.showCount = showCount;
				result.addText(template.description);
			} else {
				result = new Potion(cardType, itemCode, stackSize, showCount);
				Potion.potionList.add(result);
			}

			SelectionState.replaceItemInGrid(result);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return result;
	}

	/**
	 * The constructor takes lvl before rAttr, which is the reverse of their wire order. Returns
	 * null if a read fails.
	 */
	private static PartRenderer readNpcTemplate(DataBuffer buf) {
		PartRenderer result = null;

		try {
			byte rarity = buf.getInput().readByte();
			String name = buf.getInput().readUTF();
			byte flag = buf.getInput().readByte();
			short rAttr = buf.getInput().readShort();
			short lvl = buf.getInput().readShort();
			return new PartRenderer(rarity, lvl, rAttr, name, flag);
		} catch (Exception ex) {
			ex.printStackTrace();

			return result;
		}
	}

	/**
	 * The flag and maxlvl values are read only to advance past them; the rarity argument is passed
	 * alongside the rarity byte from the wire.
	 */
	private static ShopItem readMobTemplate(DataBuffer buf, byte rarity) {
		ShopItem result = null;

		try {
			byte rarity1 = buf.getInput().readByte();
			String name = buf.getInput().readUTF();
			byte flag = buf.getInput().readByte();
			short lvl = buf.getInput().readShort();
			short maxlvl = buf.getInput().readShort();
			return new ShopItem(rarity1, lvl, name, rarity);
		} catch (Exception ex) {
			ex.printStackTrace();
			return result;
		}
	}

	/**
	 * The quest id list is prefixed by a byte count, then one short per quest.
	 */
	private static ItemView readQuestTemplate(DataBuffer buf) {
		ItemView result = null;

		try {
			byte rarity = buf.getInput().readByte();
			String name = buf.getInput().readUTF();
			String description = buf.getInput().readUTF();
			short price = buf.getInput().readShort();
			short[] quests = new short[buf.getInput().readByte()];

			for (int i = 0; i < quests.length; i++) {
				quests[i] = buf.getInput().readShort();
			}

			result = new ItemView(rarity, price, name, description, quests);
			result.showCount = true;
			result.addText(result.description);
			return result;
		} catch (Exception ex) {
			ex.printStackTrace();

			return result;
		}
	}

	/**
	 * The slot byte, as a decimal string, is the key into cacheB; a missing template throws, the
	 * error is printed and null is returned.
	 */
	private static MenuItem2 readEquipment(DataBuffer buf, boolean showCount) {
		MenuItem2 result = null;

		try {
			byte slot = buf.getInput().readByte();
			short stackSize = buf.getInput().readShort();
			Card template = (MenuItem2) Card.cacheB.get(new StringBuffer().append(slot).toString());
			result = new MenuItem2((byte) 7,
					slot,
					template.name,
					template.category,
					(byte) template.typeId,
					stackSize,
					template.offset,
					template.cost,
					template.color);
			result.showCount = showCount;
			result.addText(template.description);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return result;
	}

	/**
	 * Base tags are read first, then upgrade tags, which are appended after them with status 4.
	 * With 2 base tags and 1 upgrade, allTags has length 3, and index 2 carries status 4.
	 */
	private static Unit readWeaponItem(DataBuffer buf) {
		Unit result = null;

		try {
			short itemCode = buf.getInput().readShort();
			String itemName = buf.getInput().readUTF();
			byte itemQuality = buf.getInput().readByte();
			byte itemSubtype = buf.getInput().readByte();
			short typeId = buf.getInput().readShort();
			short rank = buf.getInput().readShort();
			byte itemLevel = buf.getInput().readByte();
			byte iconFrame = buf.getInput().readByte();
			byte numOfLines = buf.getInput().readByte();
			byte isBlue = buf.getInput().readByte();
			byte unusedCounter = buf.getInput().readByte();
			int numOfUpgrades = buf.getInput().readInt();
			Tag[] tags = new Tag[buf.getInput().readByte()];

			int i;
			byte tagStatus;
			short tagValue;
			for (i = 0; i < tags.length; i++) {
				tagStatus = buf.getInput().readByte();
				tagValue = buf.getInput().readShort();
				tags[i] = new Tag(tagStatus, tagValue);
			}

			Tag[] upgrades = new Tag[buf.getInput().readByte()];
			Tag[] allTags = new Tag[tags.length + upgrades.length];

			for (i = 0; i < tags.length; i++) {
				allTags[i] = new Tag(tags[i].kind, tags[i].value);
			}

			for (i = 0; i < upgrades.length; i++) {
				tagStatus = buf.getInput().readByte();
				tagValue = buf.getInput().readShort();
				allTags[i + tags.length] = new Tag(tagStatus, tagValue);
				allTags[i + tags.length].status = 4;
			}

			byte limitedBy = buf.getInput().readByte();
			short[] gems = new short[buf.getInput().readByte()];

			for (i = 0; i < gems.length; i++) {
				gems[i] = buf.getInput().readShort();
			}

			result = new Unit((byte) 3, itemCode, typeId, itemName, numOfLines);
			result.rank = rank;
			result.quality = itemQuality;
			result.iconFrame = iconFrame;
			result.slotCount = numOfUpgrades;
			result.subtype = itemSubtype;
			result.level = itemLevel;
			// A positive level is appended to the name, so a level-3 item named "Sword" displays
			// as "Sword +3".
			if (result.level > 0) {
				result.displayName = new StringBuffer(String.valueOf(result.name))
						.append(" +")
						.append(result.level)
						.toString();
			} else {
				result.displayName = result.name;
			}

			result.bonusTier = limitedBy;
			result.gemIds = gems;
			result.marked = isBlue;
			// A marked value of 1 also forces color 1.
			if (result.marked == 1) {
				result.color = 1;
			}

			result.flags = unusedCounter;
			result.onTypesLoaded(allTags);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return result;
	}

	/**
	 * Any read error is silently swallowed and null is returned; the cast-free construction means
	 * only stream errors end here.
	 */
	private static ServerLink readConsumable(DataBuffer buf) {
		ServerLink result = null;

		try {
			short typeId = buf.getInput().readShort();
			String name = buf.getInput().readUTF();
			short stackSize = buf.getInput().readShort();
			result = new ServerLink((byte) 5, typeId, name);
			result.stack = stackSize;
			result.addText(Strings.defaultText);
		} catch (Exception ex) {
		}

		return result;
	}

	/**
	 * Routes item updates to the minions list with kind 100, which also drives stats, skill slots
	 * and the spawn limit.
	 */
	public final void receiveEntityUpdate(DataBuffer buf) {
		this.processItemUpdate(buf, Player.minions, (byte) 100);
	}

	/**
	 * Routes item updates to the allies list with kind 99, where action 6 sets maxMana.
	 */
	public final void receiveNpcUpdate(DataBuffer buf) {
		this.processItemUpdate(buf, Player.allies, (byte) 99);
	}

	/**
	 * Routes item updates to the buffs2 list with kind 110, which gets none of the kind-specific
	 * handling.
	 */
	private void receivePlayerUpdate(DataBuffer buf) {
		this.processItemUpdate(buf, Player.buffs2, (byte) 110);
	}

	/**
	 * Reads an item code and looks for a type-4 card in minions. If no card is found, the stack
	 * short is left unread. A stack of zero or less clears both targets, removes the card,
	 * rechecks the spawn limit and clears matching skill slots.
	 */
	public static void handleItemRemoved(DataBuffer buf) {
		try {
			short itemCode = buf.getInput().readShort();
			Card card;
			if ((card = Card.findByType((byte) 4, itemCode, Player.minions)) != null) {
				short stack = buf.getInput().readShort();
				card.stack = stack;
				// Only rarity 1 and 2 cards trigger the HUD rarity effect on a stack change.
				if (card.rarity == 1 || card.rarity == 2) {
					GameHud.showRarityEffect(card);
				}

				if (stack <= 0) {
					WorldScene.gameState.primaryTarget = null;
					WorldScene.gameState.secondaryTarget = null;
					Player.minions.remove(card);
					if (Player.spawnLimitReached) {
						int size = Player.minions.size();
						if (size < Player.maxHealth3) {
							Player.spawnLimitReached = false;
						}
					}

					SelectionState slot;
					for (int i = 0; i < Player.skills.length; i++) {
						for (int j = 0; j < Player.skills[i].length; j++) {
							if ((slot = Player.skills[i][j]).currentItem != null
									&& slot.currentItem.itemCode == itemCode) {
								slot.currentItem = null;
							}
						}
					}
				}
			}
		} catch (Exception ignored) {
		}
	}
}
