package game;

import com.dorverio.onepiece2.ActorList;
import com.dorverio.onepiece2.Fonts;
import com.dorverio.onepiece2.GameImage;
import com.dorverio.onepiece2.GameMidlet;

/**
 * Decodes server packets into client state: entity lists, party members, items, chat, rankings,
 * shop lists and banners. Each reader consumes fields in exact wire order, so adding, removing or
 * reordering a read shifts every later field in the packet.
 */
public final class PacketHandler extends PanelSkin {
	private static short itemIndex;
	private int tickCount = 0;

	/**
	 * Action 0 replaces the whole entity list, 1 adds or replaces one entity, 2 removes one by id,
	 * 5 opens an info popup for one entity. Any exception is printed and the rest of the packet is
	 * dropped.
	 */
	public final void onEntityUpdate(PacketBuffer packet) {
		try {
			ActorList list = new ActorList();
			byte action;
			// Action 0 sends three counted groups, players then monsters then NPCs. The counts are
			// signed bytes, so a value above 127 reads as negative and that group's loop does not
			// run.
			if ((action = packet.getDataInput().readByte()) == 0) {
				byte count = packet.getDataInput().readByte();
				for (int i = 0; i < count; ++i) {
					list.add(readPlayer(packet));
				}

				count = packet.getDataInput().readByte();
				for (int i = 0; i < count; ++i) {
					list.add(readMonster(packet));
				}

				count = packet.getDataInput().readByte();
				for (int i = 0; i < count; ++i) {
					list.add(readNpc(packet));
				}

				// The list is built fully before it is assigned, so a read failure partway leaves
				// the previous list in place.
				GameData.npcList = list;
			} else if (action == 1) {
				byte kind = packet.getDataInput().readByte();
				Npc2 npc = null;
				if (kind == 0) {
					// A player entity of category 2 still goes into the list, but it does not
					// become the current entity.
					if ((npc = readPlayer(packet)).category != 2) {
						GameData.currentNpc = npc;
					}
				} else if (kind == 1) {
					npc = readMonster(packet);
					if (BattleScene.guideStep == 14) {
						BattleScene.setGuide(14, 1);
					}
				} else if (kind == 2) {
					npc = readNpc(packet);
					if (BattleScene.guideStep == 14) {
						BattleScene.setGuide(14, 1);
					}
				}

				Npc2 previous;
				// Removing any entry with the same id first keeps at most one entry per id. If
				// kind is not 0, 1 or 2, npc stays null and npc.id throws here, so the null check
				// below never guards that case.
				if ((previous = Npc2.findById(npc.id)) != null) {
					GameData.npcList.remove(previous);
				}

				if (npc != null) {
					GameData.npcList.add(npc);
				}
			} else if (action == 2) {
				Npc2 npc;
				if ((npc = Npc2.findById(packet.getDataInput().readShort())) != null) {
					GameData.npcList.remove(npc);
				}
			} else if (action == 5) {
				Npc2 npc;
				if ((npc = Npc2.findById(packet.getDataInput().readShort())) != null) {
					GameState.closeAllPopups();
					MessageDialog dialog = new MessageDialog();
					dialog.showItemInfo(npc, true);
					GameState.setPopup(dialog);
				}
			}

			// Every character whose entityType is 2 is refreshed after any entity change, whatever
			// the action was.
			for (int i = 0; i < BattleScene.characters.size(); i++) {
				Character character;
				if ((character = (Character) BattleScene.characters.get(i)).entityType == 2) {
					character.refreshState();
				}
			}

			// The flag ends true only if at least one entity has role 0 or 2, where 0 is set by
			// readPlayer and 2 by readNpc. The return stops at the first match.
			ItemListPanel3.dirty = false;

			for (int i = 0; i < GameData.npcList.size(); ++i) {
				Npc2 npc;
				if ((npc = (Npc2) GameData.npcList.get(i)).role == 0 || npc.role == 2) {
					ItemListPanel3.dirty = true;
					return;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads a role 2 entity. The unnamed byte after category is read and discarded to keep the
	 * stream aligned. The entity always carries exactly one slot, of the type read. On a read
	 * error the partly filled entity is still returned.
	 */
	private static Npc2 readNpc(PacketBuffer packet) {
		Npc2 npc = null;
		try {
			short id = packet.getDataInput().readShort();
			(npc = new Npc2(id)).role = 2;
			npc.category = packet.getDataInput().readByte();
			packet.getDataInput().readByte();
			npc.title = packet.getDataInput().readUTF();
			npc.spawnId = packet.getDataInput().readShort();
			npc.targetId = packet.getDataInput().readShort();
			npc.text = packet.getDataInput().readUTF();
			byte slotType = packet.getDataInput().readByte();
			ItemSlot slot = new ItemSlot(slotType);
			npc.buffer.add(slot);
			npc.greeting = packet.getDataInput().readUTF();
			npc.note = packet.getDataInput().readUTF();
			npc.label = packet.getDataInput().readUTF();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return npc;
	}

	/**
	 * Reads a role 1 entity. Its field order differs from the other two readers: label and
	 * greeting come before a counted slot list, and note and value come after it.
	 */
	private static Npc2 readMonster(PacketBuffer packet) {
		Npc2 npc = null;
		try {
			short id = packet.getDataInput().readShort();
			(npc = new Npc2(id)).role = 1;
			npc.category = packet.getDataInput().readByte();
			packet.getDataInput().readByte();
			npc.title = packet.getDataInput().readUTF();
			npc.spawnId = packet.getDataInput().readShort();
			npc.label = packet.getDataInput().readUTF();
			npc.greeting = packet.getDataInput().readUTF();
			byte slotCount = packet.getDataInput().readByte();

			for (int i = 0; i < slotCount; ++i) {
				byte slotType;
				ItemSlot slot = new ItemSlot(slotType = packet.getDataInput().readByte());
				// slot types 1 and 2 carry three extra values
				if (slotType == 2 || slotType == 1) {
					slot.set(packet.getDataInput().readShort(), packet.getDataInput().readShort(),
							packet.getDataInput().readShort());
				}

				npc.buffer.add(slot);
			}

			npc.note = packet.getDataInput().readUTF();
			npc.value = packet.getDataInput().readShort();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return npc;
	}

	/**
	 * Reads a role 0 entity. The slot type is read before the greeting, but the slot is added
	 * after it, so changing the statement order would not change the wire order.
	 */
	private static Npc2 readPlayer(PacketBuffer packet) {
		Npc2 npc = null;
		try {
			short id = packet.getDataInput().readShort();
			(npc = new Npc2(id)).role = 0;
			npc.category = packet.getDataInput().readByte();
			packet.getDataInput().readByte();
			npc.title = packet.getDataInput().readUTF();
			npc.spawnId = packet.getDataInput().readShort();
			npc.text = packet.getDataInput().readUTF();
			byte slotType = packet.getDataInput().readByte();
			npc.greeting = packet.getDataInput().readUTF();
			ItemSlot slot = new ItemSlot(slotType);
			npc.buffer.add(slot);
			npc.note = packet.getDataInput().readUTF();
			npc.requiredLevel = packet.getDataInput().readShort();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return npc;
	}

	/**
	 * If no type 2 character has this id, findByType's result makes the next line throw, and the
	 * empty catch drops the packet silently.
	 */
	public static void onSpriteStatus(PacketBuffer packet) {
		try {
			short id;
			Character character = Character.findByType(id = packet.getDataInput().readShort(), (byte) 2);
			character.idleEffect = packet.getDataInput().readShort();
			character.shopName = packet.getDataInput().readUTF();
			byte first = packet.getDataInput().readByte();
			byte second = packet.getDataInput().readByte();
			GameState.menuScreen.addEffect(character.posX, character.posY, first, second);
		} catch (Exception e) {
		}
	}

	/**
	 * Tracks membership changes so the shop screen refreshes only when the list size differs
	 * afterwards. A change that keeps the size the same, such as one member leaving and one
	 * joining, does not trigger a refresh.
	 */
	public static void onItemList(PacketBuffer packet) {
		try {
			int sizeBefore = GameData.memberList.size();
			byte action;
			short id;
			Notice notice;
			// Action 5 is a full resend. The list is cleared first, and hp and mp are copied from
			// visible characters of entityType 0 whose typeId matches a member id.
			if ((action = packet.getDataInput().readByte()) == 5) {
				GameData.memberList.clear();
				byte count = packet.getDataInput().readByte();

				for (int i = 0; i < count; ++i) {
					id = packet.getDataInput().readShort();
					notice = new Notice(id);
					notice.setType(packet.getDataInput().readUTF(), packet.getDataInput().readShort(),
							packet.getDataInput().readByte(), packet.getDataInput().readByte());
					GameData.memberList.add(notice);
				}

				for (int i = 0; i < BattleScene.characters.size(); i++) {
					Character character = (Character) BattleScene.characters.get(i);

					for (int j = 0; j < GameData.memberList.size(); j++) {
						Notice member;
						if ((member = (Notice) GameData.memberList.get(j)).id == character.typeId
								&& character.entityType == 0) {
							member.setPosition(character.hp, character.mp, character.mpMax);
						}
					}
				}
			} else if (action == 1) {
				Notice member;
				// Action 1 updates a member in place or appends a new one, so the same id never
				// appears twice.
				if ((member = Notice.findById(id = packet.getDataInput().readShort(), GameData.memberList)) == null) {
					member = new Notice(id);
					GameData.memberList.add(member);
				}

				member.setType(packet.getDataInput().readUTF(), packet.getDataInput().readShort(),
						packet.getDataInput().readByte(), packet.getDataInput().readByte());

				for (int i = 0; i < BattleScene.characters.size(); i++) {
					Character character = (Character) BattleScene.characters.get(i);

					if (id == character.typeId && character.entityType == 0) {
						member.setPosition(character.hp, character.mp, character.mpMax);
					}
				}
			} else if (action == 2) {
				if ((notice = Notice.findById(id = packet.getDataInput().readShort(), GameData.memberList)) != null) {
					GameData.memberList.remove(notice);
				}
			} else if (action == 3) {
				GameData.memberList.clear();
			} else if (action == 0) {
				// Actions 0 and 7 only queue a notice with kind 1 or 5. They do not change the
				// member list.
				Notice.addNotice(packet.getDataInput().readShort(), (byte) 1, packet.getDataInput().readUTF(),
						Strings.partyInviteText, 0);
			} else if (action == 7) {
				Notice.addNotice(packet.getDataInput().readShort(), (byte) 5, packet.getDataInput().readUTF(),
						Strings.partyJoinText, 0);
			}

			if (GameData.memberList.size() != sizeBefore) {
				if (GameState.stage == ShopScreen.getInstance()) {
					ShopScreen.getInstance().refresh();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void onPlayerSpeech(PacketBuffer packet) {
		try {
			Character character;
			// The type byte is read as the second argument. Java evaluates arguments left to
			// right, so the short id is always read before it.
			if ((character = Character.findByType((int) packet.getDataInput().readShort(),
					packet.getDataInput().readByte())) == null) {
				return;
			}

			String speech = GameMidlet.identity(packet.getDataInput().readUTF());
			character.pendingSpeech = speech;
			// Every matched character gets the speech, but only entityType 0 also posts it to the
			// local chat channel.
			if (character.entityType != 0) {
				return;
			}

			GameState.serverSelect.addMessage(Strings.localChannel, "",
					(new StringBuffer(String.valueOf(character.displayName))).append(": ").append(speech).toString(),
					(byte) 1, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void onServerMessage(PacketBuffer packet) {
		try {
			String channel = packet.getDataInput().readUTF();
			String message;
			// Blank or whitespace-only messages are dropped before any channel gets them.
			if ((message = GameMidlet.identity(packet.getDataInput().readUTF())) == null
					|| message.trim().length() == 0) {
				return;
			}

			if (channel.compareTo(Strings.localChannel) == 0) {
				GameState.serverSelect.addMessage(channel,
						(new StringBuffer(String.valueOf(Strings.localPrefix))).append(": ").toString(), message,
						(byte) 1, false);
			} else if (channel.compareTo(Strings.systemChannel) == 0) {
				GameState.serverSelect.addMessage(channel, "", message, (byte) 1, false);
			} else if (channel.compareTo(Strings.guildChannel) == 0) {
				GameState.serverSelect.addMessage(channel, "", message, (byte) 1, false);
			} else if (channel.compareTo(Strings.teamChannel) == 0) {
				GameState.serverSelect.addMessage(channel, "", message, (byte) 1, false);
			} else if (channel.compareTo(Strings.worldChannel) == 0) {
				GameState.serverSelect.addMessage(channel, "", message, (byte) 1, false);
			} else if (channel.compareTo(Strings.noticeChannel) == 0) {
				GameState.serverSelect.addMessage(channel, "", message, (byte) 0, false);
			} else if (channel.compareTo(Strings.announceChannel) == 0) {
				GameState.serverSelect.addMessage(channel, "", message, (byte) 0, false);
			} else {
				GameState.serverSelect.addMessage(channel,
						(new StringBuffer(String.valueOf(channel))).append(": ").toString(), message, (byte) 0, false);
			}
		} catch (Exception e) {
		}
	}

	public final void onObjectState(PacketBuffer packet) {
		try {
			short id = packet.getDataInput().readShort();
			byte type = packet.getDataInput().readByte();
			Character character;
			if ((character = Character.findByType((int) id, type)) != null) {
				character.stat1 = packet.getDataInput().readShort();
				character.stat2 = packet.getDataInput().readShort();
				byte partCount = packet.getDataInput().readByte();
				// Every part starts at -1, but each one is overwritten by the short read later in
				// the same loop.
				short[] parts = new short[partCount];

				for (int i = 0; i < parts.length; ++i) {
					parts[i] = -1;
				}

				for (int i = 0; i < partCount; ++i) {
					byte hasEquip;
					// equipment details are only sent along for the local player
					if ((hasEquip = packet.getDataInput().readByte()) == 1 && character == BattleScene.localPlayer) {
						Buff equip = readEquipItem(packet);
						// Buffs are keyed by the part index as a string, for example part 3 maps
						// to "3".
						BattleScene.localPlayer.buffs.put(new StringBuffer().append(i).toString(), equip);
					}

					parts[i] = packet.getDataInput().readShort();
					new StringBuffer("000000 after itemIndex=").append(i).append("  value=").append(parts[i]).toString();
				}

				if (type == 1) {
					character.setPlayerParts(parts);
				} else {
					character.setParts(parts);
				}

				if (character == BattleScene.localPlayer) {
					if (GameState.stage == GameState.leftMenu) {
						for (int i = 0; i < GameState.leftMenu.children.size(); i++) {
							((MenuEntry) GameState.leftMenu.children.get(i)).update();
						}
					}

					ItemListScreen.enabled = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void onRawData(PacketBuffer packet) {
		try {
			byte kind = packet.getDataInput().readByte();
			short length = packet.getDataInput().readShort();
			byte[] data = null;
			// A zero or negative length gives null data rather than an empty array, so the
			// receiver must accept null.
			if (length > 0) {
				data = new byte[length];

				for (int i = 0; i < data.length; ++i) {
					data[i] = packet.getDataInput().readByte();
				}
			}

			GameState.chatPanel.receive(kind, data);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void onMapItem(PacketBuffer packet) {
		try {
			byte action;
			// Actions 0 and 1 carry a full item entry. Actions 2 and 3 carry only an id.
			if ((action = packet.getDataInput().readByte()) == 0 || action == 1) {
				Item2 item;
				if ((item = readItemEntry(packet)) == null) {
					return;
				}

				if (action == 0) {
					MessageDialog dialog = new MessageDialog();
					dialog.showTrade(item);
					GameState.setPopup(dialog);
				} else if (action == 1) {
					ItemEntry existing;
					if ((existing = Item2.findById(item.itemId)) != null) {
						// take over the order of the entry already held
						item.sortOrder = existing.sortOrder;
						GameData.itemList.insert(item, GameData.itemList.indexOf(existing));
					} else {
						item.sortOrder = itemIndex;
						itemIndex++;
						GameData.itemList.add(item);
					}

					GameData.itemList = ItemEntry.sortItems(GameData.itemList);
				}

				// A newly added item with type2 1 and maxLevel 1 goes into the first empty slot of
				// the active row. If the row is full, nothing is placed.
				if (action == 1 && item.type2 == 1) {
					if (item.maxLevel == 1) {
						int placed = 0;

						for (int i = 0; i < GameData.skillSlots[0].length && placed == 0; ++i) {
							CursorState slot;
							if ((slot = GameData.skillSlots[GameData.activeRow][i]).selected == null) {
								ItemData data = new ItemData(item.itemId, (short) -1);
								data.instanceId = item.sortOrder;
								data.iconId = item.iconId;
								// This is always false here, because the enclosing branch only
								// runs when type2 is 1.
								data.bound = item.type2 == 2;
								GameData.setSkillSlot(i, data, null);
								placed = 1;
							}
						}
					} else if (item.maxLevel > 1) {
						GridRef icon = Item2.loadIcon(item.iconId);
						TiledImage image = null;
						if (icon != null && icon.definition != null) {
							image = new TiledImage(icon.definition, GameImage.widthOf(icon.definition.image),
									GameImage.heightOf(icon.definition.image));
						}

						BattleScene.showFloatingText(Strings.itemGainText, BattleScene.localPlayer.posX,
								BattleScene.localPlayer.posY - BattleScene.localPlayer.barOffset, (byte) 2, image, 0);
					}
				}

				// When the flag was already set, it is recomputed over the whole list. It stays
				// set only if some item has maxLevel -1 and is either not type2 3 or still under
				// the sell limit.
				if (GameData.hasNewItem) {
					GameData.hasNewItem = false;

					for (int i = 0; i < GameData.itemList.size(); ++i) {
						Item2 other;
						if ((other = (Item2) GameData.itemList.get(i)).maxLevel == -1
								&& (other.type2 != 3 || ItemListScreen3.sellableCount < GameData.sellLimit)) {
							GameData.hasNewItem = true;
							break;
						}
					}
				} else if (item.maxLevel == -1) {
					GameData.hasNewItem = true;
				}
			}

			Item2 item;
			if (action == 2 && (item = Item2.findById(packet.getDataInput().readShort())) != null) {
				item.sellPrice2 = packet.getDataInput().readShort();
			}

			if (action == 3) {
				short removedId;
				Item2 removed = Item2.findById(removedId = packet.getDataInput().readShort());
				for (int i = 0; i < GameData.skillSlots.length; ++i) {
					for (int j = 0; j < GameData.skillSlots[i].length; ++j) {
						CursorState slot;
						// Removing an item first clears it from every slot in every row, so no
						// slot points at the removed id.
						if ((slot = GameData.skillSlots[i][j]).selected != null && slot.selected.itemId == removedId) {
							slot.selected = null;
						}
					}
				}

				GameData.itemList.remove(removed);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void onWorldItems(PacketBuffer packet) {
		try {
			byte action = packet.getDataInput().readByte();
			if (action == 0) {
				Notice.addNotice(packet.getDataInput().readShort(), (byte) 0, packet.getDataInput().readUTF(),
						Strings.friendInviteText, 0);
				return;
			}

			Notice notice;
			if (action == 1) {
				// Rank entries use int ids, read with readInt, unlike the short ids used
				// elsewhere. Only the first match is removed.
				int id = packet.getDataInput().readInt();

				for (int i = 0; i < GameData.rankList.size(); ++i) {
					if ((notice = (Notice) GameData.rankList.get(i)).id == id) {
						GameData.rankList.remove(notice);
						return;
					}
				}

				return;
			}

			if (action == 2) {
				ActorList list = new ActorList();
				byte count = packet.getDataInput().readByte();

				for (int i = 0; i < count; ++i) {
					if ((notice = readShopItem(packet)) != null) {
						list.add(notice);
					}
				}

				GameData.rankList = list;
				RankWindow.dirty = true;
				RankWindow.getInstance().entries = GameData.rankList;
				RankWindow.getInstance().refresh();
				RankWindow.getInstance().show(GameState.player);
				return;
			}

			if (action == 3) {
				if ((notice = readShopItem(packet)) != null) {
					GameData.rankList.add(notice);
				}

				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void onShopData(PacketBuffer packet) {
		try {
			ActorList list = null;
			byte kind = packet.getDataInput().readByte();
			String title = packet.getDataInput().readUTF();
			byte mode = packet.getDataInput().readByte();
			list = new ActorList();
			byte count = packet.getDataInput().readByte();

			Notice notice;
			for (int i = 0; i < count; ++i) {
				// Kind 6 reads basic entries, kind 9 reads stats entries, and every other kind
				// reads shop entries. This reader must match the server's layout for that kind.
				if (kind == 6) {
					notice = readItemBasic(packet);
				} else if (kind == 9) {
					notice = readItemStats(packet);
				} else {
					notice = readShopItem(packet);
				}

				if (notice != null) {
					list.add(notice);
				}
			}

			if (kind == 2) {
				CharacterScreen.instance7 = new CharacterScreen(kind, list, title, mode);
				CharacterScreen.instance7.show(GameState.player);
				CharacterScreen.instance7.closable = false;
			} else {
				if (kind == 9) {
					SelectionScreen.current = new SelectionScreen(list, (byte) 0, (byte) 0);
					SelectionScreen.current.show(GameState.player);
					return;
				}

				ItemSlotWidget.currentInstance = new ItemSlotWidget(kind, list, title, mode);
				ItemSlotWidget.currentInstance.show(GameState.player);
				ItemSlotWidget.currentInstance.closable = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static Notice readShopItem(PacketBuffer packet) {
		Notice notice = null;
		try {
			int id = packet.getDataInput().readInt();
			notice = new Notice(id);
			notice.name = packet.getDataInput().readUTF();
			// A name that matches the local player marks the entry as the player's own. This needs
			// localPlayer to be set, or the compare throws.
			if (notice.name.compareTo(BattleScene.localPlayer.displayName) == 0) {
				notice.isOwn = true;
			}

			notice.grade = packet.getDataInput().readShort();
			notice.power = packet.getDataInput().readShort();
			notice.defense = packet.getDataInput().readShort();
			notice.speed = packet.getDataInput().readShort();
			notice.slot = packet.getDataInput().readByte();
			notice.text = packet.getDataInput().readUTF();
			notice.level = packet.getDataInput().readShort();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return notice;
	}

	private static Notice readItemStats(PacketBuffer packet) {
		Notice notice = null;
		try {
			int id = packet.getDataInput().readInt();
			notice = new Notice(id);
			notice.name = packet.getDataInput().readUTF();
			if (notice.name.compareTo(BattleScene.localPlayer.displayName) == 0) {
				notice.isOwn = true;
			}
			short stat1 = packet.getDataInput().readShort();
			short stat2 = packet.getDataInput().readShort();
			short stat3 = packet.getDataInput().readShort();
			short stat4 = packet.getDataInput().readShort();
			short stat5 = packet.getDataInput().readShort();
			short stat6 = packet.getDataInput().readShort();
			notice.character = new Character();
			notice.character.stat1 = stat1;
			notice.character.stat2 = stat2;
			notice.character.stat3 = stat3;
			notice.character.stat4 = stat4;
			notice.character.stat5 = stat5;
			notice.character.stat6 = stat6;
			notice.character.level = packet.getDataInput().readInt();
			notice.character.exp = packet.getDataInput().readInt();

		} catch (Exception e) {
			e.printStackTrace();
		}

		return notice;
	}

	private static Notice readItemBasic(PacketBuffer packet) {
		Notice notice = null;

		try {
			short id = packet.getDataInput().readShort();
			notice = new Notice(id);
			notice.name = GameMidlet.identity(packet.getDataInput().readUTF());
			notice.text = packet.getDataInput().readUTF();
			notice.iconId = packet.getDataInput().readShort();
			notice.level = packet.getDataInput().readShort();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return notice;
	}

	public static void onDialog(PacketBuffer packet) {
		try {
			byte kind = packet.getDataInput().readByte();
			String text = GameMidlet.identity(packet.getDataInput().readUTF());
			byte scheme = packet.getDataInput().readByte();
			MessageBanner banner = new MessageBanner(text, kind);
			Fonts font = null;
			if (kind == 0) {
				font = PanelSkin.getTextScheme(scheme);
			}

			if (kind == 1) {
				font = PanelSkin.getColorScheme(scheme);
			}

			banner.setFont(font);
			// the icon index is optional at the end of the packet
			try {
				banner.iconIndex = packet.getDataInput().readShort();
			} catch (Exception e) {
			}

			HudPanel.addNotice(banner);
		} catch (Exception e) {
		}
	}

}
