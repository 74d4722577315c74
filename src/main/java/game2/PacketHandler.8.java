/*
 * Decodes server packets from a DataBuffer's input stream and applies them to shared static game
 * state: progress text, tile map bytes, creature lock timers, a ranking dialog, scroll and stage
 * phases with their sprites, PvP HUD timers, player stats, clan data and its panel, fusion slots
 * and companions. Most handlers read a leading event-type byte and branch on it, and each branch
 * reads its fields in a fixed order with no tags, so the reads must follow the order the server
 * writes them. Every public handler catches all exceptions, so a short or malformed packet stops
 * at the failing read and keeps any changes already made. A few values decoded here are kept in
 * the static fields below for other code to read.
 */
package game2;

import com.dorverio.onepiece4.GameMidlet;
import com.dorverio.onepiece4.ObjectList;
import com.dorverio.onepiece4.Palette;
import com.dorverio.onepiece4.SpriteImage;

import java.io.IOException;

// Handles incoming server packets.
public final class PacketHandler extends PanelRenderer {

	private int sequence = 0;

	/**
	 * Second field of every room-state packet, stored before the event type is examined, so it is
	 * updated for all four event types.
	 */
	public static short cachedN;
    /**
     * Sprites decoded by data-pack events 0 and 3; events 1, 2, 4 and 5 set it to null.
     */
    public static SpriteImage[] cachedSlots;
    /**
     * Card id last placed in fusion slot 0 by quest event 1; cachedW holds the one for slot 1.
     */
    private static short cachedV;
    private static short cachedW;
    /**
     * Byte read with the message in quest event 3.
     */
    public static byte phase;

	public static void onRoomJoin(DataBuffer dataBuffer) {
		try {
			// The text is read before the duration because the fields arrive in that order; the
			// duration goes to showProgress unchanged.
			String text = dataBuffer.getInput().readUTF();
			short showTime = dataBuffer.getInput().readShort();
			GameCanvas.showProgress(text, true, showTime, null);
		} catch (Exception e) {
		}
	}

	public static void onViewportSet(DataBuffer dataBuffer) {
		try {
			// Both bytes are stored in TileMap as they arrive, with no range check.
			byte valueA = dataBuffer.getInput().readByte();
			byte valueB = dataBuffer.getInput().readByte();
			TileMap.spareByteA = valueA;
			TileMap.spareByteB = valueB;
		} catch (Exception e) {
		}
	}

	public static void onCreatureTimer(DataBuffer dataBuffer) {
		try {
			byte status = dataBuffer.getInput().readByte();
			// Only status 1 carries a payload; for any other status the handler returns without
			// reading further.
			if (status != 1) return;
			short itemType = dataBuffer.getInput().readShort();
			byte team = dataBuffer.getInput().readByte();
			int lockTime = dataBuffer.getInput().readInt();
			Creature2 gameState;
			// An unknown type and team pair ends the handler here, after all of the packet's
			// fields have already been read.
			if ((gameState = Creature2.findByTypeAndTeam(itemType, team)) == null) return;

			// Only the player's own creature can raise hitState, and only from 0 to 1, so a hit
			// state that is already set is left alone.
			if (gameState == WorldScene.gameState && Player.hitState == 0) {
				Player.hitState = 1;
			}
			gameState.lockTimer = lockTime;
			// Recording the arrival time with the lock duration lets the time since the hit be
			// measured from GameCanvas.currentTime.
			gameState.lastHitTime = GameCanvas.currentTime;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void onRoomState(DataBuffer dataBuffer) {
		try {
			byte eventType = dataBuffer.getInput().readByte();
			cachedN = dataBuffer.getInput().readShort();
			// Event 0 rebuilds and shows the list, 1 and 3 mark one entry with rank 1 or 2, and 2
			// clears the list and shows an error.
			if (eventType == 0) {
				ItemDetailDialog.hintShown = false;
				ItemDetailDialog.itemList.clear();
				String title = dataBuffer.getInput().readUTF();
				// The count is a signed byte, so a negative value runs no iterations and gives an
				// empty dialog.
				byte itemCount = dataBuffer.getInput().readByte();
				for (int i = 0; i < itemCount; i++) {
					short rank = dataBuffer.getInput().readShort();
					ChatEntry ti = new ChatEntry(rank);
					// Java evaluates arguments left to right, so the name string is read before
					// the short, which matches the wire order.
					ti.setDetails(dataBuffer.getInput().readUTF(), dataBuffer.getInput().readShort(), (byte) 0, (byte) 0);
					// The first entry always gets rank 1, and hintShown is true only when that
					// first entry's key equals the player's typeId.
					if (i == 0) {
						ti.rank = 1;
						if (ti.key == WorldScene.gameState.typeId) {
							ItemDetailDialog.hintShown = true;
						}
					}
					ItemDetailDialog.itemList.add(ti);
				}
                ItemDetailDialog.current = new ItemDetailDialog((byte) -4, ItemDetailDialog.itemList, title);
				ItemDetailDialog.current.show(GameCanvas.playerInfo);
			}else if (eventType == 1) {
				short rank = dataBuffer.getInput().readShort();
				if (ItemDetailDialog.itemList != null) {
					// Only the first entry whose key matches is changed; the return ends the
					// handler at once.
					for (int i = 0; i < ItemDetailDialog.itemList.size(); i++) {
						ChatEntry ti = (ChatEntry) ItemDetailDialog.itemList.get(i);
						if (ti.key == rank) {
							ti.rank = 1;
                            return;
						}
					}
				}
			}else if (eventType == 2) {
				String error = dataBuffer.getInput().readUTF();
				ItemDetailDialog.itemList.clear();
				// The player info screen is activated only when it is not already showing, and
				// then the error text is displayed.
				if (GameCanvas.screen != GameCanvas.playerInfo){
					GameCanvas.playerInfo.activate();
				}
				GameCanvas.showMessage(error);
			}else if (eventType == 3) {
				short rank = dataBuffer.getInput().readShort();
				if (ItemDetailDialog.itemList != null) {
					for (int i = 0; i < ItemDetailDialog.itemList.size(); i++) {
						ChatEntry ti = (ChatEntry) ItemDetailDialog.itemList.get(i);
						if (ti.key == rank) {
							ti.rank = 2;
                            return;
						}
					}
				}
            }
        } catch (Exception e) {}
	}

	public static void onDataPackUpdate(DataBuffer dataBuffer) {
		try {
			byte eventType = 0;
			// Events 0 and 3 load sprites and a time limit, 1 and 2 switch ScrollStage phases, and
			// 4 and 5 switch StageScene states; every branch resets Player.lastHealth to -1.
			if ((eventType = dataBuffer.getInput().readByte()) == 0) {
                byte spriteCount = dataBuffer.getInput().readByte();
				// Event 0 sets ScrollStage to phase 0 before loading the sprites, while event 3
				// reloads the sprites and timer without changing the phase.
				ScrollStage.setPhase((byte) 0);
                // The count is a signed byte; a negative count makes the array allocation throw,
                // and the catch below ends the handler.
                cachedSlots = new SpriteImage[spriteCount];
				// Each sprite is read as a length-prefixed block, so a count of 3 consumes three
				// length-and-bytes pairs before the time limit int.
				for (int i = 0; i < spriteCount; i++) {
                    byte[] imageBuffer = readImageBytes(dataBuffer);
                    cachedSlots[i] = SpriteImage.fromBytes(imageBuffer);
				}
				ScrollStage.timeLimit = dataBuffer.getInput().readInt();
                // The limit is counted from arrival, so the time left is timeLimit minus the time
                // elapsed since startTime.
                ScrollStage.startTime = GameCanvas.currentTime;
				Player.lastHealth = -1;
                ScrollStage.cooldown = 0;
            } else if (eventType == 1) {
                cachedSlots = null;
				GameHud.setStatus(Strings.scrollPhaseOneText, Palette.statusColor);
				Player.lastHealth = -1;
				ScrollStage.setPhase((byte)1);
			}else if (eventType == 2) {
                cachedSlots = null;
				GameHud.setStatus(Strings.scrollPhaseTwoText, Palette.statusColor);
				Player.lastHealth = -1;
				ScrollStage.setPhase((byte)2);
			}else if (eventType == 3) {
                byte spriteCount = dataBuffer.getInput().readByte();
                cachedSlots = new SpriteImage[spriteCount];
				for (int i = 0; i < spriteCount; i++) {
                    byte[] imageBuffer = readImageBytes(dataBuffer);
                    cachedSlots[i] = SpriteImage.fromBytes(imageBuffer);
				}
				ScrollStage.timeLimit = dataBuffer.getInput().readInt();
                ScrollStage.startTime = GameCanvas.currentTime;
				Player.lastHealth = -1;
                ScrollStage.cooldown = 0;
			}else if (eventType == 5) {
                cachedSlots = null;
				GameHud.setStatus(Strings.stagePhaseThreeText, Palette.statusColor);
				Player.lastHealth = -1;
                // Event 5 moves StageScene to state 3 and event 4 to state 2, each with its own
                // status text.
                StageScene.setState((byte)3);
			}else if (eventType == 4) {
                cachedSlots = null;
				GameHud.setStatus(Strings.stagePhaseTwoText, Palette.statusColor);
				Player.lastHealth = -1;
                StageScene.setState((byte)2);
            }
        } catch (Exception e) {
			e.printStackTrace();
        }
    }

    private static byte[] readImageBytes(DataBuffer dataBuffer) throws IOException {
		// A four-byte length prefix comes before the image bytes.
		int length = dataBuffer.getInput().readInt();
		// Lengths below zero or greater than the bytes still available are rejected with an
		// IOException, which the calling handler's catch ends; a length of 0 gives an empty array.
		if (length < 0 || length > dataBuffer.getInput().available()) {
			throw new IOException("Invalid image length: " + length);
		}
		byte[] imageBuffer = new byte[length];
		dataBuffer.getInput().read(imageBuffer);
		return imageBuffer;
    }

    public static void onBattleState(DataBuffer dataBuffer) {
		try {
			byte eventType = 0;
			// Events 0 and 2 share one layout and both fill timer A, with the event type itself
			// stored as the timer's state.
			if ((eventType = dataBuffer.getInput().readByte()) == 0 || eventType == 2) {
				short rank = dataBuffer.getInput().readShort();
				String name = dataBuffer.getInput().readUTF();
				GameHud.timerPvpA.setId(rank);
				GameHud.timerPvpA.name = name;
				GameHud.timerPvpA.state = eventType;
			}else if (eventType == 1) {
				// Event 1 carries pvpY before pvpX on the wire.
				GameHud.pvpY = dataBuffer.getInput().readInt();
				GameHud.pvpX = dataBuffer.getInput().readInt();
			}else if (eventType == 3) {
				short rank = dataBuffer.getInput().readShort();
				String name = dataBuffer.getInput().readUTF();
				GameHud.timerPvpB.setId(rank);
				GameHud.timerPvpB.name = name;
				GameHud.timerPvpB.state = eventType;
            }else if (eventType == 4) {
				// Event 4 sets timer A's state before reading, so the state changes even if the
				// following reads fail.
				GameHud.timerPvpA.state = eventType;
				short rank = dataBuffer.getInput().readShort();
				byte healthA = dataBuffer.getInput().readByte();
				byte healthB = dataBuffer.getInput().readByte();
				GameHud.timerPvpA.setId(rank);
				GameHud.timerPvpA.healthA = healthA;
				GameHud.timerPvpA.healthB = healthB;
			}

        } catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void onStatsUpdate(DataBuffer dataBuffer) {
		try {
			Player.lastId = dataBuffer.getInput().readShort();
			Player.bonusA = dataBuffer.getInput().readShort();
			// recalcArmor runs after the new bonusA is stored but before difficultyBonus is read,
			// so it sees the old difficultyBonus.
			Player.recalcArmor();
			Player.difficultyBonus = dataBuffer.getInput().readShort();
		} catch (Exception e) {
		}
	}

	public final void onClanUpdate(DataBuffer dataBuffer) {
		try {
			byte eventType = dataBuffer.getInput().readByte();
			new StringBuffer("Clan=").append(eventType).toString();
			// The player's clan data is held in WorldScene.gameState.weapon; event 0 creates it or
			// overwrites its id and name in place.
			if (eventType == 0) {
				if (WorldScene.gameState.weapon == null) {
					 WorldScene.gameState.weapon = new ItemData(dataBuffer.getInput().readShort(), dataBuffer.getInput().readUTF());
				} else {
					WorldScene.gameState.weapon.itemId = dataBuffer.getInput().readShort();
					WorldScene.gameState.weapon.name = dataBuffer.getInput().readUTF();
				}
				return;
			}

			if (eventType == 1) {
				// Events 1 to 4 need the player's clan data; without it a typed payload 9 is sent
				// and the rest of the packet is left unread.
				if (WorldScene.gameState.weapon == null) {
					 ServerPacketSender.getInstance().sendTypedPayload((byte) 9, "", 0, (byte) 0);
					return;
				}
				String name = dataBuffer.getInput().readUTF();
				byte priority = dataBuffer.getInput().readByte();
				ChatEntry target;
				if ((target = TabbedPanel.findItemByName(name)) != null) {
					target.priority = priority;
					// When the updated member is the player, the new priority also becomes
					// Player.maxRank.
					if (target.name.compareTo(WorldScene.gameState.playerName) == 0) {
						Player.maxRank = priority;
                    }
				}
				return;
			}

			if (eventType == 2) {
				if (WorldScene.gameState.weapon == null) {
					 ServerPacketSender.getInstance().sendTypedPayload((byte) 9, "", 0, (byte) 0);
					return;
				}
				ItemData clan = WorldScene.gameState.weapon;
				short id = dataBuffer.getInput().readShort();
				String description = dataBuffer.getInput().readUTF();
				short level = dataBuffer.getInput().readShort();
				// The fields are read in wire order: the value read as sell is stored in speed,
				// and iconPath is formatted into the notice.
				int sell = dataBuffer.getInput().readInt();
				int order = dataBuffer.getInput().readInt();
				byte atk = dataBuffer.getInput().readByte();
				byte def = dataBuffer.getInput().readByte();
				int customRank = dataBuffer.getInput().readInt();
				String iconPath = dataBuffer.getInput().readUTF();
				clan.linkedId = id;
				clan.description = description;
				clan.level = level;
				clan.speed = sell;
				clan.order = order;
				clan.atk = atk;
				clan.def = def;
				clan.customRank = customRank;
				clan.notice = GameMidlet.formatText(iconPath);
				// lastSlot 0 means the clan panel has not been shown yet; it is created if needed
				// and shown once, and lastSlot becomes 1 so later event 2 packets only update the
				// data.
				if (Player.lastSlot == 0) {
					if (GameCanvas.hintPanel == null) {
						GameCanvas.hintPanel = new TabbedPanel(WorldScene.gameState.weapon);
					}
					GameCanvas.hintPanel.show(GameCanvas.playerInfo);
					Player.lastSlot = 1;
				}
				// The tier byte is the last field of event 2 and is read after the panel logic.
				WorldScene.gameState.weapon.tier = dataBuffer.getInput().readByte();
				return;
			}

			if (eventType == 3) {
				if (WorldScene.gameState.weapon == null) {
					 ServerPacketSender.getInstance().sendTypedPayload((byte) 9, "", 0, (byte) 0);
					return;
				}
				byte count = dataBuffer.getInput().readByte();
				// Each member record is decoded and merged by readClanMember; the flash value of
				// 10 is then set once for the whole batch.
				for (int i = 0; i < count; i++) {
					readClanMember(dataBuffer);
				}

                Item2Dummy.flash = 10;
				return;
			}

			if (eventType == 4) {
				if (WorldScene.gameState.weapon == null) {
					 ServerPacketSender.getInstance().sendTypedPayload((byte) 9, "", 0, (byte) 0);
					return;
				}
				short maxStack = dataBuffer.getInput().readShort();
				short current = dataBuffer.getInput().readShort();
				// Exactly five slot shorts follow the stack and current counts.
				short[] slots = new short[5];
				for (int i = 0; i < slots.length; i++) {
					slots[i] = dataBuffer.getInput().readShort();
				}
				WorldScene.gameState.weapon.count = current;
				WorldScene.gameState.weapon.maxStack = maxStack;
				WorldScene.gameState.weapon.slots = slots;
				return;
			}

			if (eventType == 5) {
				Creature2 target;
				short j2;
				// Team 0 is used for the lookup; the three data fields are read only when the
				// creature is found.
				if ((target = Creature2.findByTypeAndTeam(j2 = dataBuffer.getInput().readShort(),
                     (byte) 0)) != null) {
					short itemId = dataBuffer.getInput().readShort();
					short linkedId = dataBuffer.getInput().readShort();
					byte type = dataBuffer.getInput().readByte();
					if (target.weapon == null) {
						target.weapon = new ItemData(itemId, linkedId, type);
					} else {
						target.weapon.itemId = itemId;
						target.weapon.linkedId = linkedId;
						target.weapon.type = type;
					}
					if (target == WorldScene.gameState) {
						Player.maxRank = type;
					}
				}
				return;
			}

			if (eventType == 8) {
				// Events 8, 9, 11, 12, 14 and 20 return without reading anything when the clan
				// data or the clan panel is missing.
				if (WorldScene.gameState.weapon == null || GameCanvas.hintPanel == null) return;
				addChatEntry(dataBuffer, 0);
				GameCanvas.hintPanel.selectTab(GameCanvas.hintPanel.messageTab);
				return;
			}

			if (eventType == 7) {
				// The int and the text come before the fixed title and type 6 in the new
				// ChatEntry.
				ChatEntry.addEntry(dataBuffer.getInput().readInt(), (byte) 6, dataBuffer.getInput().readUTF(), Strings.clanNoticeTitle, 0);
				return;
			}

			if (eventType == 9) {
				if (WorldScene.gameState.weapon == null || GameCanvas.hintPanel == null) return;
				// rewardList is cleared first, then count entries are read and added through
				// addChatEntry target 0.
				WorldScene.gameState.weapon.rewardList.clear();
				short count = dataBuffer.getInput().readShort();
				for (int i = 0; i < count; i++) {
					addChatEntry(dataBuffer, 0);
				}
				return;
			}

			if (eventType == 11) {
				if (WorldScene.gameState.weapon == null || GameCanvas.hintPanel == null) return;
				short rank = dataBuffer.getInput().readShort();
				GameCanvas.hintPanel.messageTab.removeEntries(rank);
				return;
			}

			if (eventType == 10) {
				Creature2 target;
				short j2;
				// The creature's clan data is removed; if no creature matches, target is null and
				// nothing changes.
				if ((target = Creature2.findByTypeAndTeam(j2 = dataBuffer.getInput().readShort(),
                     (byte) 0)) != null) {
					if (target.weapon != null) {
						target.weapon = null;
					}
				}
				// When the player leaves while the clan panel is showing, the screen returns to
				// player info, the panel is dropped, and lastSlot -1 stops it from being shown
				// again until it is reset to 0.
				if (target == WorldScene.gameState && GameCanvas.screen == GameCanvas.hintPanel) {
					GameCanvas.playerInfo.activate();
					GameCanvas.hintPanel = null;
					Player.lastSlot = -1;
				}
				return;
			}

			if (eventType == 12) {
				if (WorldScene.gameState.weapon == null || GameCanvas.hintPanel == null) return;
				byte modificationType = dataBuffer.getInput().readByte();
				// Modification 0 adds or updates one member and 1 removes one by name; either way
				// the member tab is then selected.
				if (modificationType == 0) {
					readClanMember(dataBuffer);
				} else if (modificationType == 1) {
					String name = dataBuffer.getInput().readUTF();
					TabbedPanel.removeItemByName(name);
				}
				GameCanvas.hintPanel.selectTab(GameCanvas.hintPanel.memberTab);
				return;
			}

			if (eventType == 13) {
				int rank = dataBuffer.getInput().readInt();
                BasePanel.valueDisplay.setValue(rank);
				int count = dataBuffer.getInput().readInt();
				ChatEntry target;
				// The count is stored only if the panel has an entry for the player's typeId.
				if ((target = TabbedPanel.selectEntry(WorldScene.gameState.typeId)) != null) {
					target.count = count;
                }
                return;
            }

			if (eventType == 14) {
				if (WorldScene.gameState.weapon == null || GameCanvas.hintPanel == null) return;
				String description = dataBuffer.getInput().readUTF();
				WorldScene.gameState.weapon.notice = description;
				// The text is wrapped at the notice tab's width minus 6.
				GameCanvas.hintPanel.noticeTab.setText(description, GameCanvas.hintPanel.noticeTab.width - 6);
				GameCanvas.hintPanel.selectTab(GameCanvas.hintPanel.noticeTab);
				return;
			}

			if (eventType == 15) {
				short[] slots = new short[5];
				for (int i = 0; i < 5; i++) {
					slots[i] = dataBuffer.getInput().readShort();
                }
                // All five shorts are read first, then copied into the first cards; with 3 cards
                // only slots 0 to 2 are used.
                for (int i = 0; i < Player.cards.length; i++) {
                    RecipeInfo card = Player.cards[i];
					if (i < slots.length){
						card.value = slots[i];
                    }
                }
				return;
			}

			if (eventType == 16) {
				if (WorldScene.gameState.weapon == null) return;
				WorldScene.gameState.weapon.flags = dataBuffer.getInput().readByte();
				WorldScene.gameState.weapon.speed = dataBuffer.getInput().readInt();
				return;
			}

			if (eventType == 17) {
				if (WorldScene.gameState.weapon == null) return;
				WorldScene.gameState.weapon.minLevel = dataBuffer.getInput().readInt();
				WorldScene.gameState.weapon.cooldown = dataBuffer.getInput().readInt();
				return;
			}

			if (eventType == 19) {
				readClanExtra(dataBuffer);
				return;
			}

			if (eventType == 20) {
				if (WorldScene.gameState.weapon == null || GameCanvas.hintPanel == null) return;
				GameCanvas.hintPanel.tabView.entries.clear();
				// Event 20 has no count field; entries are read until the stream reports no bytes
				// available.
				while (dataBuffer.getInput().available() > 0) {
					addChatEntry(dataBuffer, 1);
				}
				GameCanvas.hintPanel.selectTab(GameCanvas.hintPanel.tabView);
				return;
			}
			if (eventType == 21) {
				String error = dataBuffer.getInput().readUTF();
				// The screen returns to player info only when secondaryScreen is showing; the
				// error text is shown in either case.
				if (GameCanvas.screen == GameCanvas.secondaryScreen){
					GameCanvas.playerInfo.activate();
				}
				GameCanvas.showMessage(error);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void readClanMember(DataBuffer dataBuffer) {
		try {
			// The rank is used only when no member with this name exists yet; an existing entry is
			// found by name and updated in place.
			short rank = dataBuffer.getInput().readShort();
			String name = dataBuffer.getInput().readUTF();
			ChatEntry ti;
			boolean found = true;
			if ((ti = TabbedPanel.findItemByName(name)) == null) {
				ti = new ChatEntry(rank);
				found = false;
			}
			short level = dataBuffer.getInput().readShort();
			byte priority = dataBuffer.getInput().readByte();
			short battleCount = dataBuffer.getInput().readShort();
			short currentHealth = dataBuffer.getInput().readShort();
			short maxHealth = dataBuffer.getInput().readShort();
			short factoryUid = dataBuffer.getInput().readShort();
            short buildRequest = dataBuffer.getInput().readShort();
			short commanderSlots = dataBuffer.getInput().readShort();
			byte waveCount = dataBuffer.getInput().readByte();
			ti.name = name;
			ti.level = level;
			ti.priority = priority;
			ti.count = battleCount;
			ti.currentHealth = currentHealth;
			ti.maxHealth = maxHealth;
			ti.factoryUid = factoryUid;
			ti.buildRequest = buildRequest;
			ti.commanderSlots = commanderSlots;
			// The wave count byte is stored in the entry's rank.
			ti.rank = waveCount;
			// Only new entries are appended to ownerList, so a repeated name updates one entry
			// rather than adding a second.
			if (!found) {
				WorldScene.gameState.weapon.ownerList.add(ti);
            }
			if (name.compareTo(WorldScene.gameState.playerName) == 0) {
				Player.maxRank = ti.priority;
            }
			// Without a panel the member data is still stored and only the refresh is skipped.
			if (GameCanvas.hintPanel == null) return;
            GameCanvas.hintPanel.memberTab.refresh();
			return;
        } catch (Exception e) {
			e.printStackTrace();
			return;
        }
    }

	// target 0 posts to the clan message tab, 1 to the chat list tab
	private static void addChatEntry(DataBuffer dataBuffer, int target) {
		// All five fields are read before target is examined, so every entry consumes the same
		// bytes whichever tab it goes to.
		try {
			byte type = dataBuffer.getInput().readByte();
			short rank = dataBuffer.getInput().readShort();
			short plrTypeId = dataBuffer.getInput().readShort();
			String name = dataBuffer.getInput().readUTF();
			String text = dataBuffer.getInput().readUTF();
			// The server timestamp is made relative to GameCanvas.startTime; for example, 5000
			// with a startTime of 2000 gives 3000.
			long time = dataBuffer.getInput().readLong() - GameCanvas.startTime;
			if (target == 0) {
				MessageWindow window = GameCanvas.hintPanel.messageTab;
				ChatEntry sender = TabbedPanel.findItemByName(name);
				String label = "";
				// The sender's label comes from their member priority; a sender who is not a known
				// member gets an empty label.
				if (sender != null) {
					label = ChatEntry.typeLabel(sender.priority);
				}
				if (type == -1) {
					// Type -1 is shown with style 1 for the player's own messages and style 0 for
					// others; types 1, -2, -3 and -4 use fixed styles, and any other type adds
					// nothing.
					if (plrTypeId == WorldScene.gameState.typeId) {
						window.onEvent(rank, text, name, label, (byte) 1, (byte) -1, plrTypeId, time);
					} else {
						window.onEvent(rank, text, name, label, (byte) 0, (byte) -1, plrTypeId, time);
					}
				} else if (type == 1) {
					window.onEvent(rank, text, name, "", (byte) 3, (byte) 1, plrTypeId, time);
				} else if (type == -2) {
					window.onEvent(rank, text, name, "", (byte) 2, (byte) -1, plrTypeId, time);
				} else if (type == -3) {
					// Type -3 shows the system sender, with the original name moved into the label
					// position.
					window.onEvent(rank, text, Strings.systemSender, name, (byte) 3, (byte) -1, plrTypeId, time);
				} else if (type == -4) {
					window.onEvent(rank, text, name, label, (byte) 5, (byte) -1, plrTypeId, time);
                }
                return;
			}
			if (target == 1) {
				ListChat chat = GameCanvas.hintPanel.tabView;
				ChatEntry sender = TabbedPanel.findItemByName(name);
				String label = "";
				if (sender != null) {
					label = ChatEntry.typeLabel(sender.priority);
				}
				// Entries for the chat list tab always use style 9, whatever their type.
				chat.onEvent(rank, text, name, label, (byte) 9, (byte) -1, plrTypeId, time);
            }

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    /**
     * Instance method because the dialog buttons built in event 2 take this object as an argument.
     */
    public final void onQuestUpdate(DataBuffer dataBuffer) {
		try {
			byte eventType = dataBuffer.getInput().readByte();
			byte slot;
			// Any event other than 0 creates a fusion panel if none exists, without showing it, so
			// events 2 and 3 always have a panel to update.
			if (eventType != 0 && FusionPanel.current == null) {
                FusionPanel.current = new FusionPanel((byte) 7);
            }
			if (eventType == 0) {
                (FusionPanel.current = new FusionPanel((byte) 7)).show(GameCanvas.playerInfo);
			} else if (eventType == 1) {
				slot = dataBuffer.getInput().readByte();
				short cardId = dataBuffer.getInput().readShort();
                Card card;
                // Only a card of type 3 found among the player's minions is used; otherwise both
                // fields are read and nothing changes.
                if ((card = Card.findByType((byte) 3, cardId, Player.minions)) != null) {
                    if (slot == 0){
                        cachedV = cardId;
                    }else if (slot == 1){
                        cachedW = cardId;
                    }
                    // A copy with a count of 1 goes into the board slot, and an out-of-range slot
                    // throws and is ignored by the catch.
                    Card confirmCard = new Card((byte)3, card.itemCode, card.typeId, (short)1, card.iconFrame, card.level);
                    BoardScreen.slots[slot] = confirmCard;
                }

            } else if (eventType == 3) {
				String message = dataBuffer.getInput().readUTF();
				FusionPanel.current.message = message;
				// phase is read after the message; the panel state is then set to 1.
				phase = dataBuffer.getInput().readByte();
				FusionPanel.current.state = 1;
            } else if (eventType == 2) {
                FusionPanel.current.amount = dataBuffer.getInput().readShort();
				ObjectList buttons = new ObjectList();
				Actor confirmButton;
				(confirmButton = new Actor(new StringBuffer(String.valueOf(FusionPanel.current.amount)).toString(), 4, this)).setStyle(PanelRenderer.buttonStyle, 1, 1, 0);
				buttons.add(confirmButton);
				buttons.add(new Actor(Strings.cancelLabel, 1, 0, this));
                GameCanvas.showDialog(new StringBuffer(String.valueOf(Strings.confirmPrefix)).append(FusionPanel.current.amount).append(" ").append(Strings.confirmSuffix).append("?").toString(), buttons, false);
            }
        } catch (Exception e) {
        }
    }

	public static void onTeamUpdate(DataBuffer dataBuffer) {
		try {
			byte eventType = dataBuffer.getInput().readByte();
			// Event 0 appends a companion without checking its type, so a repeated event 0 adds a
			// second entry of the same type.
			if (eventType == 0) {
				byte creatureType = dataBuffer.getInput().readByte();
				int maxHealth = dataBuffer.getInput().readInt();
				int currentHealth = dataBuffer.getInput().readInt();
				Companion companion;
				(companion  = new Companion(creatureType)).startMax = maxHealth;
				companion.startCurrent = currentHealth;
				WorldScene.companions.add(companion);
				return;
			}

			if (eventType == 1) {
				byte creatureType = dataBuffer.getInput().readByte();
				int maxHealth = dataBuffer.getInput().readInt();
				int currentHealth = dataBuffer.getInput().readInt();
				Companion companion;
				// Events 1 to 3 change only the first companion whose type matches; if none
				// matches, the fields are read and nothing changes.
				for (int i = 0; i < WorldScene.companions.size(); i++) {
					if ((companion = (Companion) WorldScene.companions.get(i)).type == creatureType) {
						companion.maxHealth = maxHealth;
						companion.currentHealth = currentHealth;
                        return;
					}
				}
				return;
			}

			if (eventType == 2) {
				byte creatureType = dataBuffer.getInput().readByte();
				int currentHealth = dataBuffer.getInput().readInt();
				Companion companion;
				for (int i = 0; i < WorldScene.companions.size(); i++) {
					if ((companion = (Companion) WorldScene.companions.get(i)).type == creatureType) {
						// State 1 is set before finalValue is assigned.
						companion.setState((byte) 1);
						companion.finalValue = currentHealth;
                        return;
					}
				}
				return;
			}

			if (eventType == 3) {
				byte creatureType = dataBuffer.getInput().readByte();
				Companion companion;
				for (int i = 0; i < WorldScene.companions.size(); i++) {
					if ((companion = (Companion) WorldScene.companions.get(i)).type == creatureType) {
						// Event 3 carries only the type byte and sets that companion's state to 3.
						companion.setState((byte) 3);
                        return;
					}
				}
				return;
			}
		} catch (Exception e) {

		}
	}
}
