/*
 * Decodes server packets from a DataBuffer's input stream and applies them to shared static game
 * state: the queued quest-like records, the pickup and group lists, equipment in
 * Player.pendingAttacks and skill slots, the chat log, popups and windows. Each public handler
 * reads a leading mode or type byte and branches on it. The private read helpers consume one
 * record in a fixed field order, so every read order must match the server layout exactly.
 * Handlers catch all exceptions, so a short or malformed payload stops decoding midway and keeps
 * whatever state had already changed.
 */
package game2;

import com.dorverio.onepiece4.GameMidlet;
import com.dorverio.onepiece4.ObjectList;
import com.dorverio.onepiece4.SpriteImage;
import game2.com.dorverio.onepiece.TextFont;

// Handlers for item, quest, chat, group and window packets, plus helpers that read their payloads.
public final class PacketHandler extends PanelRenderer {
	/**
	 * Source of uid values for equipment records in onTileUpdate that match no existing entry;
	 * shared across instances and incremented only there. Being a short, it wraps to -32768 after
	 * 32767.
	 */
	private static short nextUid = 0;
	private int counter = 0;

	/**
	 * Mode 0 replaces the whole queued list, mode 1 adds or replaces one record, mode 2 removes a
	 * record by id, and mode 5 shows a status popup for an existing record. Any other mode runs
	 * only the two refresh passes at the end.
	 */
	public final void onItemUpdate(DataBuffer data) {
		try {
			Npc quest;
			ObjectList list = new ObjectList();
			byte mode = data.getInput().readByte();
			// The three record kinds arrive in order 0, 1, 2, each group led by its own count
			// byte. A count of 0, or a negative byte, reads no records for that kind.
			if (mode == 0) {
				byte i;
				byte c0 = data.getInput().readByte();
				for (i=0; i<c0; i=(byte)(i+1)) {
					list.add(readItemKind0(data));
				}
				byte c1 = data.getInput().readByte();
				for (i=0; i<c1; i=(byte)(i+1)) {
					list.add(readItemKind1(data));
				}
				byte c2 = data.getInput().readByte();
				for (i=0; i<c2; i=(byte)(i+1)) {
					list.add(readItemKind2(data));
				}
				// The new list replaces the old one instead of merging, so records missing from
				// this packet are dropped.
				Player.queuedActions = list;
			} else if (mode == 1) {
				quest = null;
				byte sub = data.getInput().readByte();
				if (sub == 0) {
					quest = readItemKind0(data);
					// A kind-0 record becomes the current quest unless its type is 2; kinds 1 and
					// 2 add a waypoint instead when menuState is 14.
					if (quest.type != 2) {
						Player.currentQuest = quest;
					}
				} else if (sub == 1) {
					quest = readItemKind1(data);
					if (WorldScene.menuState == 14)
						WorldScene.addWaypoint(14, 1);
				} else if (sub == 2) {
					quest = readItemKind2(data);
					if (WorldScene.menuState == 14)
						WorldScene.addWaypoint(14, 1);
				}
				// The entry that Npc.findById returns for the same id is removed before the new
				// record is appended, so an update moves the record to the end of the list.
				Npc old = Npc.findById(quest.id);
				if (old != null)
					Player.queuedActions.remove(old);
				if (quest != null)
					Player.queuedActions.add(quest);
			} else if (mode == 2) {
				short id = data.getInput().readShort();
				Npc old = Npc.findById(id);
				if (old != null)
					Player.queuedActions.remove(old);
			} else if (mode == 5) {
				short id = data.getInput().readShort();
				Npc cs = Npc.findById(id);
				if (cs != null) {
					GameCanvas.closeAll();
					Dialog win = new Dialog();
					win.showStatus(cs, true);
					GameCanvas.setPopup(win);
				}
			}
			// After every mode, each unit whose teamId is 2 recomputes its marker from the updated
			// state.
			for (int i=0; i<WorldScene.units.size(); i++) {
				Creature2 ma = (Creature2)WorldScene.units.get(i);
				if (ma.teamId == 2) {
					ma.computeMarker();
				}
			}
			// The flag ends true only if some queued record has state 0 or 2, meaning kind 0 or
			// kind 2. A list holding only kind-1 records leaves it false.
			ItemListPanel2.loaded = false;
			for (int i=0; i<Player.queuedActions.size(); i++) {
				quest = (Npc)Player.queuedActions.get(i);
				if (quest.state == 0 || quest.state == 2) {
					ItemListPanel2.loaded = true;
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads one kind-2 record and marks it state 2. The fields are id, type, one skipped byte,
	 * title, cardId, targetId, dialogKey, a single menu entry built from one byte, label, hint and
	 * cuText. On a read failure it prints the trace and returns the partly filled record, or null
	 * if the Npc was never created.
	 */
	private static Npc readItemKind2(DataBuffer data) {
		Npc dq = null;

		try {
			short id = data.getInput().readShort();
			dq = new Npc(id);
			dq.state = 2;
			dq.type = data.getInput().readByte();
			// This byte is read only to advance the stream; the other two readers skip it the same
			// way.
			data.getInput().readByte();
			dq.title = data.getInput().readUTF();
			dq.cardId = data.getInput().readShort();
			dq.targetId = data.getInput().readShort();
			dq.dialogKey = data.getInput().readUTF();
			byte c2 = data.getInput().readByte();
			LabelEntry item = new LabelEntry(c2);
			dq.menu.add(item);
			dq.label = data.getInput().readUTF();
			dq.hint = data.getInput().readUTF();
			dq.cuText = data.getInput().readUTF();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dq;
	}

	/**
	 * Reads one kind-1 record and marks it state 1. Unlike the other kinds, it carries a counted
	 * list of menu entries and ends with a rank.
	 */
	private static Npc readItemKind1(DataBuffer data) {
		Npc dq = null;

		try {
			short id = data.getInput().readShort();
			dq = new Npc(id);
			dq.state = 1;
			dq.type = data.getInput().readByte();
			data.getInput().readByte();
			dq.title = data.getInput().readUTF();
			dq.cardId = data.getInput().readShort();
			dq.cuText = data.getInput().readUTF();
			dq.label = data.getInput().readUTF();
			byte c1 = data.getInput().readByte();
			byte i;
			for (i = 0; i < c1; i = (byte)(i + 1)) {
				byte type = data.getInput().readByte();
				LabelEntry item = new LabelEntry(type);
				// Only entry types 1 and 2 carry three shorts. Every other type is the type byte
				// alone, so the next field follows at once.
				if (type == 2 || type == 1) {
					short v0 = data.getInput().readShort();
					short v1 = data.getInput().readShort();
					short v2 = data.getInput().readShort();
					item.setValues(v0, v1, v2);
				}
				dq.menu.add(item);
			}
			dq.hint = data.getInput().readUTF();
			dq.rank = data.getInput().readShort();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dq;
	}

	/**
	 * Reads one kind-0 record and marks it state 0. Here the entry byte comes before the label in
	 * the stream even though the entry is built after it, and the record ends with minLevel.
	 */
	private static Npc readItemKind0(DataBuffer data) {
		Npc dq = null;

		try {
			short id = data.getInput().readShort();
			dq = new Npc(id);
			dq.state = 0;
			dq.type = data.getInput().readByte();
			data.getInput().readByte();
			dq.title = data.getInput().readUTF();
			dq.cardId = data.getInput().readShort();
			dq.dialogKey = data.getInput().readUTF();
			byte c0 = data.getInput().readByte();
			dq.label = data.getInput().readUTF();
			LabelEntry item = new LabelEntry(c0);
			dq.menu.add(item);
			dq.hint = data.getInput().readUTF();
			dq.minLevel = data.getInput().readShort();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dq;
	}

	/**
	 * Looks up the team-2 unit by id, updates its weapon id and hint, then shows an effect at its
	 * position using the two trailing bytes. Any exception is swallowed without a trace.
	 */
	public static void onObjectState(DataBuffer data) {
		try {
			short id = data.getInput().readShort();
			Creature2 rc = Creature2.findByTypeAndTeam(id, (byte)2);
			rc.weaponId = data.getInput().readShort();
			rc.hint = data.getInput().readUTF();
			byte val = data.getInput().readByte();
			byte state = data.getInput().readByte();
			GameCanvas.map.showEffect(rc.posX, rc.posY, val, state);
		} catch (Exception e) {
		}
	}

	/**
	 * Mode 5 replaces the pickup list, 1 updates or inserts one entry, 2 removes one, 3 clears it,
	 * and 0 and 7 add entries through Buff.addEntry with different kinds and texts. The starting
	 * size is saved so the shop layout is rebuilt only when the count changes.
	 */
	public static void onEffectUpdate(DataBuffer data) {
		try {
			int sSize = Player.pickupList.size();
			byte mode = data.getInput().readByte();
			if (mode == 5) {
				Player.pickupList.clear();
				byte count = data.getInput().readByte();
				for (byte i = 0; i < count; i = (byte)(i + 1)) {
					short id = data.getInput().readShort();
					Buff buff = new Buff(id);
					// Java evaluates arguments left to right, so the string, short and two bytes
					// are read in that stream order.
					buff.setDetails(data.getInput().readUTF(), data.getInput().readShort(), data.getInput().readByte(), data.getInput().readByte());
					Player.pickupList.add(buff);
				}
				// Pairs each entry with every team-0 unit whose typeId equals its key and copies
				// that unit's hp, maxHp and level into it.
				for (int i = 0; i < WorldScene.units.size(); i++) {
					Creature2 item = (Creature2)WorldScene.units.get(i);
					for (int k = 0; k < Player.pickupList.size(); k++) {
						Buff buff = (Buff)Player.pickupList.get(k);
						if (buff.key == item.typeId && item.teamId == 0)
							buff.setPosition(item.hp, item.maxHp, item.level);
					}
				}
			} else if (mode == 1) {
				short index = data.getInput().readShort();
				Buff obj = Buff.findById(index, Player.pickupList);
				if (obj == null) {
					obj = new Buff(index);
					Player.pickupList.add(obj);
				}
				obj.setDetails(data.getInput().readUTF(), data.getInput().readShort(), data.getInput().readByte(), data.getInput().readByte());
				for (int i = 0; i < WorldScene.units.size(); i++) {
					Creature2 item = (Creature2)WorldScene.units.get(i);
					if (index == item.typeId && item.teamId == 0)
						obj.setPosition(item.hp, item.maxHp, item.level);
				}
			} else if (mode == 2) {
				short index = data.getInput().readShort();
				Buff obj = Buff.findById(index, Player.pickupList);
				if (obj != null) {
					Player.pickupList.remove(obj);
				}
			} else if (mode == 3) {
				Player.pickupList.clear();
			} else if (mode == 0) {
				short key = data.getInput().readShort();
				String v0 = data.getInput().readUTF();
				Buff.addEntry(key, (byte)1, v0, Strings.partyInviteText, 0);
			} else if (mode == 7) {
				short key = data.getInput().readShort();
				String text = data.getInput().readUTF();
				Buff.addEntry(key, (byte)5, text, Strings.partyRequestText, 0);
			}
			// Only the size is compared. For example, with 3 entries, a mode-5 refill to 3 or a
			// mode-1 update of a known entry causes no refresh, while a mode-2 removal (3 to 2)
			// refreshes if ItemShop is the current screen.
			if (Player.pickupList.size() != sSize && 
				GameCanvas.screen == ItemShop.getInstance()) {
				ItemShop.getInstance().refreshLayout();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The text becomes the unit's speech bubble for any team. Only team-0 units also echo it to
	 * the local channel as "name: text".
	 */
	public static void onSpeechBubble(DataBuffer buff) {
		try {
			int id = buff.getInput().readShort();
			byte teamId = buff.getInput().readByte();
			Creature2 unit = Creature2.findByTypeAndTeam(id, teamId);
			if (unit == null)
				return;
			String scap = GameMidlet.substring(buff.getInput().readUTF());
			unit.speech = scap;
			if (unit.teamId != 0)
				return;
			GameCanvas.chatLog.addChat(Strings.channelLocal, "", (new StringBuffer(String.valueOf(unit.name))).append(": ").append(scap).toString(), (byte)1, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Drops null or whitespace-only messages. Local messages get the local sender prefix, party,
	 * guild, alliance and world get no prefix with flag 1, system and notice use flag 0, and any
	 * other channel uses its own name as the prefix with flag 0.
	 */
	public static void onChatMessage(DataBuffer buff) {
		try {
			String btype = buff.getInput().readUTF();
			String bmes = GameMidlet.substring(buff.getInput().readUTF());
			if (bmes == null || bmes.trim().length() == 0)
				return;
			// A compareTo result of 0 means an exact, case-sensitive string match with the channel
			// constant.
			if (btype.compareTo(Strings.channelLocal) == 0) {
				GameCanvas.chatLog.addChat(btype, (new StringBuffer(String.valueOf(Strings.localSender))).append(": ").toString(), bmes, (byte)1, false);
			} else if (btype.compareTo(Strings.channelParty) == 0) {
				GameCanvas.chatLog.addChat(btype, "", bmes, (byte)1, false);
			} else if (btype.compareTo(Strings.channelGuild) == 0) {
				GameCanvas.chatLog.addChat(btype, "", bmes, (byte)1, false);
			} else if (btype.compareTo(Strings.channelAlliance) == 0) {
				GameCanvas.chatLog.addChat(btype, "", bmes, (byte)1, false);
			} else if (btype.compareTo(Strings.channelWorld) == 0) {
				GameCanvas.chatLog.addChat(btype, "", bmes, (byte)1, false);
			} else if (btype.compareTo(Strings.channelSystem) == 0) {
				GameCanvas.chatLog.addChat(btype, "", bmes, (byte)0, false);
			} else if (btype.compareTo(Strings.channelNotice) == 0) {
				GameCanvas.chatLog.addChat(btype, "", bmes, (byte)0, false);
			} else {
				GameCanvas.chatLog.addChat(btype, (new StringBuffer(String.valueOf(btype))).append(": ").toString(), bmes, (byte)0, false);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Reads the unit's attack and defense, then a counted list of slot values. If the lookup finds
	 * no unit, the rest of the payload is not read.
	 */
	public final void onUnitUpdate(DataBuffer data) {
		try {
			short id = data.getInput().readShort();
			byte teamId = data.getInput().readByte();
			Creature2 unit = Creature2.findByTypeAndTeam(id, teamId);
			if (unit == null)
				return;
			unit.attack = data.getInput().readShort();
			unit.defense = data.getInput().readShort();
			byte count = data.getInput().readByte();
			short[] slots = new short[count];
			for (int i = 0; i < slots.length; i++) {
				slots[i] = -1;
			}
			byte index;
			for (index = 0; index < count; index = (byte)(index + 1)) {
				byte flag = data.getInput().readByte();
				// A weapon record is read only when the flag is 1 and the unit is the player's
				// own. It is stored in stats keyed by the slot index as text, so slot 3 is stored
				// under "3".
				if (flag == 1 && unit == WorldScene.gameState) {
					Unit info = readWeaponItem(data);
					WorldScene.gameState.stats.put((new StringBuffer()).append(index).toString(),info);
				}
				slots[index] = data.getInput().readShort();
				(new StringBuffer("000000 after itemIndex=")).append(index).append("  value=").append(slots[index]).toString();
			}
			// Team-1 units take the values through setSlots; every other team goes through
			// applySlots.
			if (teamId == 1) {
				unit.setSlots(slots);
			} else {
				unit.applySlots(slots);
			}
			// For the player's own unit, every panel on the world screen is closed if that screen
			// is showing, and ItemMenu is flagged to refresh.
			if (unit == WorldScene.gameState) {
				if (GameCanvas.screen == GameCanvas.worldScreen) {
					for (int i = 0; i < GameCanvas.worldScreen.items.size(); i++) {
						BasePanel panel = (BasePanel)GameCanvas.worldScreen.items.get(i);
						panel.onClose();
					}
				}
				ItemMenu.refresh = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads a sub-id, a length, then that many bytes one at a time. A length of 0 or less passes a
	 * null buffer to load, and a short caps the payload at 32767 bytes.
	 */
	public static void onMapData(DataBuffer data) {
		try {
			byte sub = data.getInput().readByte();
			short len = data.getInput().readShort();
			byte[] buffer = null;
			if (len > 0) {
				buffer = new byte[len];
				for (int i = 0; i < buffer.length; i++) {
					buffer[i] = data.getInput().readByte();
				}
			}
			GameCanvas.mapData.load(sub, buffer);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Type 0 shows a record in a popup, 1 inserts or replaces it in pendingAttacks, 2 sets an
	 * existing entry's bonus, and 3 removes an entry and clears it from every skill slot.
	 */
	public final void onTileUpdate(DataBuffer buff) {
		try {
			byte type = buff.getInput().readByte();
			if (type == 0 || type == 1) {
				Equipment part = readItemEntry(buff);
				if (part == null)
					return;
				if (type == 0) {
					Dialog win = new Dialog();
					win.showMenu(part);
					GameCanvas.setPopup(win);
				}
				else if (type == 1) {
					// If an entry with the same itemId exists, the new record takes that entry's
					// weight as its uid and replaces it at the same index. Otherwise it gets the
					// next uid and is appended. The list is then re-sorted either way.
					Card bp = Equipment.findById(part.itemId);
					if (bp != null) {
						part.uid = bp.weight;
						Player.pendingAttacks.set(part, Player.pendingAttacks.indexOf(bp));
					} else {
						part.uid = nextUid;
						nextUid++;
						Player.pendingAttacks.add(part);
					}
					Player.pendingAttacks = Card.sortItems(Player.pendingAttacks);
				}
				// For inserted records with kind3 1, state 1 equips the item into the active set
				// and any state above 1 shows an item-received notice instead.
				if (type == 1 && part.kind3 == 1) {
					if (part.state == 1) {
						boolean done = false;
						// put the new item into the first free slot of the active set
						for (int i = 0; i < Player.skills[0].length && !done; i++) {
							SelectionState bs = Player.skills[Player.activeSet][i];
							if (bs.currentEntry == null) {
								AttackInfo attack = new AttackInfo(part.itemId, (short)-1);
								attack.uid = part.uid;
								attack.refId = part.rarity5;
								attack.ranged = (part.kind3 == (byte)2);
								// The done flag stops the scan after the first empty slot; if the
								// active set has no empty slot, nothing is equipped.
								Player.setSkillSlot(i, attack, null);
								done = true;
							}
						}
					} else if (part.state > 1) {
						EntityHandle cs = Equipment.loadDefinition(part.rarity5);
						SpriteSheet is = null;
						if (cs != null && cs.target != null)
							is = new SpriteSheet(cs.target, SpriteImage.getCellWidth(cs.target.image), SpriteImage.getCellHeight(cs.target.image));
						// The notice appears at the player's position raised by hitHeight, with an
						// icon only when a definition with a target was loaded.
						WorldScene.addNotice(Strings.itemReceivedText, WorldScene.gameState.posX, WorldScene.gameState.posY - WorldScene.gameState.hitHeight, (byte)2, is, 0);
					}
				}
				// If input was locked, it is unlocked and locked again only if some pending entry
				// still has state -1 and either its kind3 is not 3 or selectableCount is below
				// rank4. If input was unlocked, it locks only when this record's state is -1.
				if (Player.inputLocked) {
					Player.inputLocked = false;
					for (int i = 0; i < Player.pendingAttacks.size(); i++) {
						part = (Equipment)Player.pendingAttacks.get(i);
						if (part.state == -1 && 
							(part.kind3 != (byte)3 || ItemMenu2.selectableCount < Player.rank4)) {
							Player.inputLocked = true;
							break;
						}
					}
				}
				else if (part.state == -1) {
					Player.inputLocked = true;
				}
			}
			// The bonus short is read only when the id matches an entry; nothing follows it in
			// this packet.
			if (type == 2) {
				short id = buff.getInput().readShort();
				Equipment part = Equipment.findById(id);
				if (part != null)
					part.bonus = buff.getInput().readShort();
			}
			if (type == 3) {
				short id = buff.getInput().readShort();
				Equipment slot = Equipment.findById(id);
				// Every skill slot in every set that holds this item id is emptied before the
				// entry leaves pendingAttacks.
				for (int si = 0; si < Player.skills.length; si++) {
					for (int sj = 0; sj < Player.skills[si].length; sj++) {
						SelectionState bs = Player.skills[si][sj];
						if (bs.currentEntry != null && bs.currentEntry.itemId == id)
							bs.currentEntry = null;
					}
				}
				Player.pendingAttacks.remove(slot);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Type 0 adds an invitation entry, 1 removes the first group member whose key matches, 2
	 * replaces the whole group and reopens the party panel, and 3 appends one member. Type 1 reads
	 * its key as an int, while type 0 reads a short.
	 */
	public final void onGroupUpdate(DataBuffer data) {
		try {
			byte typeInt = data.getInput().readByte();
			if (typeInt == 0) {
				short index = data.getInput().readShort();
				String str = data.getInput().readUTF();
				Buff.addEntry(index, (byte)0, str, Strings.groupInviteText, 0);
				return;
			}
			if (typeInt == 1) {
				int index = data.getInput().readInt();
				for (int i = 0; i < Player.groupList.size(); i++) {
					Buff buff = (Buff)Player.groupList.get(i);
					if (buff.key == index) {
						Player.groupList.remove(buff);
						break;
					}
				}
				return;
			}
			if (typeInt == 2) {
				ObjectList objVector = new ObjectList();
				byte mode = data.getInput().readByte();
				for (byte i = 0; i < mode; i = (byte)(i + 1)) {
					Buff buff = readEntryStandard(data);
					if (buff != null)
						objVector.add(buff);
				}
				Player.groupList = objVector;
				PartyPanel.pendingRefresh = true;
				// The panel gets the same list object as Player.groupList, so later type-1 and
				// type-3 changes to that object are visible to it.
				PartyPanel.getInstance().members = Player.groupList;
				PartyPanel.getInstance().rebuild();
				PartyPanel.getInstance().open(GameCanvas.playerInfo);
			} else if (typeInt == 3) {
				Buff buff = readEntryStandard(data);
				if (buff == null)
					return;
				Player.groupList.add(buff);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The mode picks the entry reader (6 named, 9 with stats, any other standard) and the window:
	 * 2 opens an item info panel, 9 a carousel, any other a trade window.
	 */
	public final void onWindowOpen(DataBuffer data) {
		try {
			byte mode = data.getInput().readByte();
			String title = data.getInput().readUTF();
			byte panelType = data.getInput().readByte();
			ObjectList entries = new ObjectList();
			byte count = data.getInput().readByte();
			for (byte i = 0; i < count; i = (byte)(i + 1)) {
				Buff buff;
				if (mode == 6) {
					buff = readEntryNamed(data);
				} else if (mode == 9) {
					buff = readEntryWithStats(data);
				} else {
					buff = readEntryStandard(data);
				}
				// Null entries are skipped, so the window can hold fewer entries than the count
				// byte says.
				if (buff != null)
					entries.add(buff);
			}
			if (mode == 2) {
				ItemInfoPanel.instance = new ItemInfoPanel(mode, entries, title, panelType);
				ItemInfoPanel.instance.open(GameCanvas.playerInfo);
				// The panel is opened and then set invisible right away.
				ItemInfoPanel.instance.visible = false;
			} else if (mode == 9) {
				CarouselScreen.instance = new CarouselScreen(entries, (byte)0, (byte)0);
				CarouselScreen.instance.open(GameCanvas.playerInfo);
			} else {
				TradeWindow.instance = new TradeWindow(mode, entries, title, panelType);
				TradeWindow.instance.open(GameCanvas.playerInfo);
				TradeWindow.instance.visible = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads an int key, then a name that marks the entry selected when it exactly matches the
	 * player's name, then three position shorts, rank, kind, note and lastSeen. On failure it
	 * returns whatever was filled so far.
	 */
	private static Buff readEntryStandard(DataBuffer data) {
		Buff buff =null;
		try {
			int key = data.getInput().readInt();
			buff = new Buff(key);
			buff.name = data.getInput().readUTF();
			if (buff.name.compareTo(WorldScene.gameState.name) == 0)
				buff.selected = true;
			buff.posX = data.getInput().readShort();
			buff.posY = data.getInput().readShort();
			buff.posZ = data.getInput().readShort();
			buff.rank = data.getInput().readShort();
			buff.kind = data.getInput().readByte();
			buff.note = data.getInput().readUTF();
			buff.lastSeen = data.getInput().readShort();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return buff;
	}

	/**
	 * Reads an int key and name, then six combat shorts and two ints into a new Creature2 used as
	 * the entry's owner.
	 */
	private static Buff readEntryWithStats(DataBuffer data) {
		Buff buff =null;
		try {
			int key = data.getInput().readInt();
			buff = new Buff(key);
			buff.name = data.getInput().readUTF();
			if (buff.name.compareTo(WorldScene.gameState.name) == 0)
				buff.selected = true;
			// The six shorts arrive in order attack, defense, accuracy, evasion, critical,
			// toughness, followed by castSpeed and rarity as ints.
			short attack = data.getInput().readShort();
			short defense = data.getInput().readShort();
			short accuracy = data.getInput().readShort();
			short evasion = data.getInput().readShort();
			short critical = data.getInput().readShort();
			short toughness = data.getInput().readShort();
			buff.owner = new Creature2();
			buff.owner.attack = attack;
			buff.owner.defense = defense;
			buff.owner.accuracy = accuracy;
			buff.owner.evasion = evasion;
			buff.owner.critical = critical;
			buff.owner.toughness = toughness;
			buff.owner.castSpeed = data.getInput().readInt();
			buff.owner.rarity = data.getInput().readInt();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return buff;
	}

	/**
	 * Unlike the other entry readers, the key here is a short and nothing is marked selected. The
	 * name passes through GameMidlet.substring before note, amount and lastSeen.
	 */
	private static Buff readEntryNamed(DataBuffer data) {
		Buff buff =null;
		try {
			short key = data.getInput().readShort();
			buff = new Buff(key);
			buff.name = GameMidlet.substring(data.getInput().readUTF());
			buff.note = data.getInput().readUTF();
			buff.amount = data.getInput().readShort();
			buff.lastSeen = data.getInput().readShort();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return buff;
	}

	/**
	 * Type 0 picks the label font by color index and type 1 by tier; any other type leaves the
	 * font null. The label is then added to the HUD.
	 */
	public static void onAlert(DataBuffer buff) {
		try {
			byte type = buff.getInput().readByte();
			String name = GameMidlet.substring(buff.getInput().readUTF());
			byte color = buff.getInput().readByte();
			Label l = new Label(name, type);
			TextFont f = null;
			if (type == 0)
				f = getFontForIndex(color);
			if (type == 1)
				f = getFontForTier(color);
			l.setFont(f);
			// the color index is optional in the payload
			try {l.colorIndex = buff.getInput().readShort();
			} catch (Exception e) {}
			GameHud.addFloatingLabel(l);
		} catch (Exception e) {
		}
	}
}
