/*
 * Decodes server messages for the game client and applies them to shared static state. Each
 * handler reads fields from the DataBuffer input in a fixed order that must match the sender, then
 * updates singletons such as ItemChooser, ExchangeSlots, CardChooser, TradeWindow2, MessageDialog,
 * WorldScene and Player, or shows text through GameCanvas. Most handlers swallow exceptions, so a
 * short or malformed packet stops partway and leaves the earlier updates applied. flushSave and f
 * go the other way and send requests through ServerPacketSender instead of reading.
 */
package game2;

import com.dorverio.onepiece4.GameMidlet;
import com.dorverio.onepiece4.ObjectList;
import game2.com.dorverio.onepiece.TextUtil;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

public final class PacketHandler extends PanelRenderer {

		public static Actor pendingDialog;
		public static Actor pendingMenu;
		public static boolean loaded;
		private int sequence = 0;
		/**
		 * Set by handleMonsterSpawn to the posY of the last monster built; it keeps its old value
		 * when a spawn packet lists no monsters.
		 */
		public static int counter;
		/**
		 * Holds the whole remaining payload that storeRawData copied, replacing any earlier copy.
		 */
		private static byte[] cachedBytes;

		/**
		 * The first byte picks the flow: mode 0 drives the ItemChooser and ExchangeSlots pair, and
		 * mode 1 drives CardChooser. Any other mode reads nothing more. The outer catch ignores
		 * failures silently.
		 */
		public final void handleSlotUpdate(DataBuffer buf) {
			try {
				byte mode = buf.getInput().readByte();
				switch (mode) {
					case 0:
						try {
							byte phase = buf.getInput().readByte();
							// Phase 1 writes to ItemChooser.instance, so every phase except 3
							// makes sure one exists. Phase 3 builds a fresh chooser itself, so
							// creating one here first would be wasted.
							if ((phase != 3) && (ItemChooser.instance == null)) {
								ItemChooser.instance = new ItemChooser((byte) 0);
							}
							// Phase 0 restarts the pair: the found card goes into slot 0 and slot
							// 1 is cleared. The field order is item id (short), type (byte),
							// amount (short).
							if (phase == 0) {
								short itemId = buf.getInput().readShort();
								byte type = buf.getInput().readByte();
								short amount = buf.getInput().readShort();
								Card source = Card.findByType(type, itemId, Player.minions);
								if (source != null) {
									byte frame = source.iconFrame;
									// Only type 3 keeps the source's icon frame; every other type
									// is drawn with frame 5. For example, a type 7 source with
									// frame 2 yields a card with frame 5.
									if (type != 3) {
										frame = 5;
									}
									Card card = new Card(type, source.itemCode,
											source.typeId, amount, frame,
											source.level);
									ExchangeSlots.cards[0] = card;
									ExchangeSlots.cards[1] = null;
								}
							} else if (phase == 1) {
								// Unlike phase 0, this phase reads the message text before the
								// item. It builds the card with source.cardType rather than the
								// wire type. It also marks the card visible and moves the chooser
								// to stage 1, but only when the item is found.
								String text = buf.getInput().readUTF();
								ItemChooser.instance.message = text;
								short itemId = buf.getInput().readShort();
								byte type = buf.getInput().readByte();
								short amount = buf.getInput().readShort();
								Card source = Card.findByType(type, itemId, Player.minions);
								if (source != null) {
									byte frame = source.iconFrame;
									if (type != 3) {
										frame = 5;
									}
									Card card = new Card(source.cardType,
											source.itemCode, source.typeId,
											amount, frame, source.level);
									ExchangeSlots.cards[1] = card;
									ExchangeSlots.cards[1].visible = true;
									ItemChooser.instance.stage = 1;
								}
							} else if (phase == 3) {
								ItemChooser.instance = new ItemChooser((byte) 0);
								ItemChooser.instance.open(GameCanvas.playerInfo);
							} else if (phase == 2) {
								String text = buf.getInput().readUTF();
								GameCanvas.showMessage(text);
							}
						} catch (Exception ex) {
						}
						// The inner catch swallows errors, so a truncated phase packet keeps
						// whatever fields were already written.
						return;
					case 1:
						try {
							byte code = buf.getInput().readByte();
							if (code == 0) {
								String text = buf.getInput().readUTF();
								// The slot count is a signed byte. A negative value makes the
								// array allocation throw, and the inner catch prints that failure.
								short slotCount = buf.getInput().readByte();
								Card[] items = new Card[slotCount];
								for (int i = 0; i < slotCount; i++) {
									// Each slot first gets an empty Card, so the array has no
									// nulls even when the lookup fails or the type is not 7.
									items[i] = new Card();

									short itemId = buf.getInput().readShort();
									byte type = buf.getInput().readByte();
									short amount = buf.getInput().readShort();
									Card source = null;
									// Only type 7 is looked up, in Card.cacheB keyed by the
									// decimal id string (id 12 becomes "12"). The cast requires
									// the cached value to be a Consumable.
									if (type == 7) {
										source = (Consumable) Card.cacheB.get(new StringBuffer(String.valueOf(itemId)).toString());
									}
									if (source != null) {
										byte frame = source.iconFrame;
										// Since a source can only be found for type 7, this always
										// picks frame 5 here.
										if (type != 3) {
											frame = 5;
										}
										items[i] = new Card(type,
												source.itemCode, source.typeId,
												amount, frame, source.level);
									}
								}
								if (CardChooser.instance == null) {
									CardChooser.instance = new CardChooser();
								}
								CardChooser.instance.showCards(text, items);
								CardChooser.instance.showIn(GameCanvas.playerInfo);
							} else if (code == 1) {
								// Code 1 closes all open windows, discards the leading string, and
								// shows a single card. newFlag is 1 only for type 7 with item id
								// 8.
								GameCanvas.closeAll();
								byte newFlag = 0;
								buf.getInput().readUTF();
								short itemId = buf.getInput().readShort();
								byte type = buf.getInput().readByte();
								short amount = buf.getInput().readShort();
								if ((type == 7) && (itemId == 8)) {
									newFlag = 1;
								}
								Card source = null;
								Card card = null;
								if (type == 7) {
									source = (Consumable) Card.cacheB.get(new StringBuffer(String.valueOf(itemId)).toString());
								}
								if (source != null) {
									byte frame = source.iconFrame;
									if (type != 3) {
										frame = 5;
									}
									card = new Card(type,
											source.itemCode, source.typeId,
											amount, frame, source.level);
								}
								if (CardChooser.instance == null) {
									CardChooser.instance = new CardChooser();
								}
								// When the lookup fails, CardChooser is still created but nothing
								// is shown.
								if (card != null) {
									CardChooser.instance.showItem(card, newFlag);
								}
							} else if (code == 2) {
								String text = buf.getInput().readUTF();
								GameCanvas.showMessage(text);
							}
						} catch (Exception ex) {
							ex.printStackTrace();
						}
						break;
				}
			} catch (Exception ex) {
			}
		}

		/**
		 * Reads a code byte and a side byte, where side 0 means ownSide and side 1 means
		 * otherSide. For every code except 0, it makes sure a TradeWindow2 with layout 6 exists
		 * before touching it.
		 */
		public final void handleInventoryUpdate(DataBuffer buf) {
			try {
				byte code = buf.getInput().readByte();
				byte type = buf.getInput().readByte();
				if ((code != 0) && (TradeWindow2.instance == null)) {
					TradeWindow2.instance = new TradeWindow2((byte) 6);
				}
				if (code == 0) {
					// Code 0 always replaces any existing window and names the other side.
					// Selection starts at -1 when menus can't be shown, and buildSelection runs
					// only for a non-negative index.
					String text = buf.getInput().readUTF();
					TradeWindow2 panel = new TradeWindow2((byte) 6);
					TradeWindow2.instance = panel;
					panel.otherSide.name = text;

					TradeWindow2.instance.phase = 0;
					if (GameCanvas.canShowMenu()) {
						TradeWindow2.instance.selectedIndex = 0;
					} else {
						TradeWindow2.instance.selectedIndex = -1;
					}
					if (TradeWindow2.instance.selectedIndex >= 0) {
						TradeWindow2.instance.setSelection(TradeWindow2.instance.buildSelection());
					}
					TradeWindow2.instance.open(GameCanvas.playerInfo);
				} else if (code == 1) {
					// Buff type 6 carries only an int, stored as lastHeal on the chosen side.
					// Every other buff type reads an action byte next.
					byte buffType = buf.getInput().readByte();
					if (buffType == 6) {
						int hpValue = buf.getInput().readInt();
						if (type == 0) {
							TradeWindow2.instance.ownSide.lastHeal = hpValue;
						} else if (type == 1) {
							TradeWindow2.instance.otherSide.lastHeal = hpValue;
						}
					} else {
						byte action = buf.getInput().readByte();
						Card effect = null;
						// Action 1 reads a full item whose layout depends on buffType (3, 7 or 4).
						// Any other buffType leaves effect null, so the rest of the packet is left
						// unread.
						if (action == 1) {
							if (buffType == 3) {
								effect = readWeaponItem(buf);
							}
							if (buffType == 7) {
								effect = readEquipment(buf, false);
							}
							if (buffType == 4) {
								effect = readItemStack(buf, false, buffType);
							}
						} else if (action == 0) {
							// Action 0 carries only an id, which becomes the placeholder card's
							// item code. That placeholder exists only to match existing entries by
							// item code and card type.
							short typeId = buf.getInput().readShort();
							effect = new Card(buffType, typeId,
									(short) 0, (short) 1, (byte) 0, (byte) 0);
						}
						if (effect != null) {
							TradeWindow2 panel = TradeWindow2.instance;
							Creature side;
							// Here any side value other than 0 falls to otherSide, while the other
							// branches act only on 0 or 1.
							if (type == 0) {
								side = panel.ownSide;
							} else {
								side = panel.otherSide;
							}
							if (action == 0) {
								// drop every entry with the same item code and card type
								for (int i = 0; i < side.tradeItems.size(); i++) {
									Card existing = (Card) side.tradeItems.get(i);
									if (existing.itemCode == effect.itemCode && existing.cardType == effect.cardType) {
										// Stepping i back after a removal keeps the index on the
										// element that shifted into this position. For example,
										// with [A, A, B] both A entries are removed and B is kept.
										side.tradeItems.remove(existing);
										i--;
									}
								}
							} else if (action == 1) {
								side.tradeItems.add(effect);
							}
							// Only changes to the player's own side trigger refreshItems.
							if (type == 0) {
								panel.refreshItems();
							}
						}
					}
				} else if (code == 3) {
					// Codes 3 and 4 set skillSlot to 1 or 2 on the given side. Only the own side
					// then opens the inventory or the trade menu.
					if (type == 0) {
						TradeWindow2.instance.ownSide.skillSlot = 1;
						TradeWindow2.instance.showInventory();
					} else if (type == 1) {
						TradeWindow2.instance.otherSide.skillSlot = 1;
					}
				} else if (code == 4) {
					if (type == 0) {
						TradeWindow2.instance.ownSide.skillSlot = 2;
						TradeWindow2.instance.showTradeMenu();
					} else if (type == 1) {
						TradeWindow2.instance.otherSide.skillSlot = 2;
					}
				} else if (code == 2) {
					String text = buf.getInput().readUTF();
					if (type == 0) {
						TradeWindow2.instance.ownSide.speech = text;
					} else if (type == 1) {
						TradeWindow2.instance.otherSide.speech = text;
					}
				} else if (code == 5) {
					String text = buf.getInput().readUTF();
					// Code 5 closes the player info panel before showing the server text.
					GameCanvas.playerInfo.close();
					GameCanvas.showMessage(text);
				} else if (code == 6) {
					short rewardId = buf.getInput().readShort();
					String name = buf.getInput().readUTF();
					// Code 6 ignores the side byte and adds a reward entry of kind 4.
					Rewards.addEntry(rewardId, (byte) 4,
							name, Strings.entryLabel, 0);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		/**
		 * The message is always read. Only notice type 0 then reads an item id and replaces
		 * HeroBar.rewardCard, but the reward is flagged for display only while the game screen is
		 * active.
		 */
		public static void handleServerNotice(DataBuffer buf) {
			try {
				byte noticeType = buf.getInput().readByte();
				String message = buf.getInput().readUTF();
				if (noticeType == 0) {
					GameCanvas.showMessage(message);
					short itemId = buf.getInput().readShort();
					HeroBar.rewardCard = new Card((byte) 4, (short) -1,
							itemId);
					if (GameCanvas.screen == GameCanvas.gameScreen) {
						HeroBar.showReward = true;
					}
				} else if (noticeType == 1) {
					if (GameCanvas.screen == GameCanvas.gameScreen) {
						GameCanvas.playerInfo.close();
					}
					GameCanvas.showMessage(message);
				} else if (noticeType == 2) {
					GameCanvas.showMessage(message);
				}
			} catch (Exception ex) {
			}
		}

		/**
		 * Looks up the creature by id with team 2. When it is missing or fallen, the names string
		 * stays unread. The names are split on the backspace character, the first one becomes the
		 * menu title, and Creature.counter is reset to 0.
		 */
		public final void handleNpcDialog(DataBuffer buf) {
			try {
				short npcId = buf.getInput().readShort();
				Creature creature = Creature.findByTypeAndTeam(npcId, (byte) 2);
				if ((creature != null) && (!creature.fallen)) {
					String names = buf.getInput().readUTF();
					Creature.tagNames = TextUtil.split(names, "\b");
					Creature.counter = 0;
					ObjectList items = new ObjectList();
					items.add(new Actor(Strings.talkLabel, 3, npcId, this));
					GameCanvas.menuPanel.showPanel(items, Creature.tagNames[0], npcId, (byte) 2, false, 2, false);
				}
			} catch (Exception ex) {
			}
		}

		/**
		 * A positive state stops sound "999" before replaying it, so the sound does not play
		 * twice. It also halts movement, pauses the player, clears queued commands and adds a
		 * floating label. State 0 or below unpauses the player and spawns effect 84 70 pixels
		 * above the player.
		 */
		public static void handleLoadScreen(DataBuffer buf) {
			try {
				byte state = buf.getInput().readByte();
				if (state > 0) {
					Assets.sounds.stop("999");
					WorldScene.gameState.stopMoving();
					Player.paused = true;
					Player.commands.clear();
					FloatingLabel label = new FloatingLabel(Strings.floatText, (byte) 0);
					label.setFont(PanelRenderer.getFontForIndex(0));
					GameHud.addLabel(label);
					Assets.playSound((short) 999, Assets.sounds, (short) 9000);
				} else {
					Player.paused = false;
					WorldScene.spawnEffect((short) 84, 0,
							WorldScene.gameState.posX, WorldScene.gameState.posY - 70,
							(byte) WorldScene.gameState.moveDir, WorldScene.gameState);
					Assets.sounds.stop("999");
				}
			} catch (Exception ex) {
			}
		}

		/**
		 * Each monster is read as type, hp and max hp (shorts), then a part count byte and that
		 * many part sprite ids. A part count of 0 or below keeps the Fighter's default parts.
		 */
		public static void handleMonsterSpawn(DataBuffer buf) {
			try {
				int count = buf.getInput().readByte();
				for (int i = 0; i < count; i++) {
					short typeId = buf.getInput().readShort();
					short hp = buf.getInput().readShort();
					short maxHp = buf.getInput().readShort();
					Fighter monster = new Fighter(typeId, hp, maxHp, 0, (byte) 2);
					counter = monster.posY;

					byte partCount = buf.getInput().readByte();
					if (partCount > 0) {
						short[] parts = new short[partCount];
						for (int j = 0; j < parts.length; j++) {
							parts[j] = buf.getInput().readShort();
						}
						monster.partSprites = parts;
					}
					WorldScene.addFighter(monster, false);
				}

				// When the player has a pet, the first world object with the pet's typeId is
				// selected. The cast requires every object scanned up to that point to be a
				// Fighter.
				if (WorldScene.gameState.pet != null) {
					for (int i = 0; i < WorldScene.objects.size(); i++) {
						Fighter obj = (Fighter) WorldScene.objects.get(i);
						if (obj.typeId == WorldScene.gameState.pet.typeId) {
							WorldScene.selectFighter(obj);
							break;
						}
					}
				}
				// Runs only after all spawns are added; an exception earlier in the loop skips it.
				MathUtil.loadBytes(TileMap.layers[3]);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		/**
		 * Sends a refresh only when no busy operations are counted and the player's actionState is
		 * 0. Send errors are ignored.
		 */
		public static void flushSave() {
			try {
				if (Player.busyCount <= 0) {
					if (WorldScene.gameState.actionState == 0) {
						ServerPacketSender.getInstance().sendRefresh();
					}
				}
			} catch (Exception ex) {
			}
		}

		/**
		 * Copies every byte still available in the input into cachedBytes.
		 */
		public static void storeRawData(DataBuffer buf) {
			try {
				cachedBytes = new byte[buf.getInput().available()];
				buf.getInput().read(cachedBytes);
			} catch (Exception ex) {
			}
		}

		/**
		 * Stores the user name as a UTF record under "MAIN_frist_login". It then deletes the
		 * "MAIN_user_pass" and "MAIN_user_last" records, blanks the text of two login buttons, and
		 * clears AccountStore.lastUser.
		 */
		public static void saveLoginCredentials(DataBuffer buf) {
			try {
				String userName = buf.getInput().readUTF();
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				DataOutputStream dos = new DataOutputStream(baos);
				dos.writeUTF(userName);
				MathUtil.saveBytes("MAIN_frist_login", baos.toByteArray());
				dos.close();

				GameMidlet.deleteRecord("MAIN_user_pass");
				GameCanvas.loginPanel.helpButton.setText("");
				GameCanvas.loginPanel.registerButton.setText("");
				GameMidlet.deleteRecord("MAIN_user_last");
				AccountStore.lastUser = "";
			} catch (Exception ex) {
			}
		}

		/**
		 * The option count is a signed byte, and each option is read as UTF in order. The
		 * resulting list replaces any current overlay.
		 */
		public static void handleMenuItems(DataBuffer buf) {
			try {
				short menuId = buf.getInput().readShort();
				String title = buf.getInput().readUTF();
				byte count = buf.getInput().readByte();
				String[] options = new String[count];
				for (int i = 0; i < options.length; i++) {
					options[i] = buf.getInput().readUTF();
				}
				GameCanvas.overlay = GameCanvas.createOptionList(options, title, menuId);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		/**
		 * Saves the received account pair and deletes the "MAIN_frist_login" record that
		 * saveLoginCredentials writes. It then shows one message with header, account and password
		 * lines joined by newlines.
		 */
		public static void showLoginInfo(DataBuffer buf) {
			try {
				String account = buf.getInput().readUTF();
				String password = buf.getInput().readUTF();
				AccountStore.saveCredentials(account, password);
				GameMidlet.deleteRecord("MAIN_frist_login");
				String info = new StringBuffer(String.valueOf(Strings.loginHeader)).append("\n")
						.append(Strings.accountLabel).append(": ").append(account).append("\n")
						.append(Strings.passwordLabel).append(": ").append(password).toString();
				GameCanvas.showMessage(info);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		/**
		 * Both fields are always read, but onEvent is delivered to every game-screen panel only
		 * while that screen is active.
		 */
		public static void notifyRoomStateChange(DataBuffer buf) {
			try {
				short roomId = buf.getInput().readShort();
				byte state = buf.getInput().readByte();
				if (GameCanvas.screen == GameCanvas.gameScreen) {
					for (int i = 0; i < GameCanvas.gameScreen.items.size(); i++) {
						BasePanel panel = (BasePanel) GameCanvas.gameScreen.items.get(i);
						panel.onEvent(roomId, state);
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		/**
		 * The amount is spawned into one of four BasePanel pools chosen by channel 0 to 3. Any
		 * other channel is ignored.
		 */
		public static void handleStatUpdate(DataBuffer buf) {
			try {
				byte channel = buf.getInput().readByte();
				int amount = buf.getInput().readInt();
				if (channel == 0) {
					BasePanel.flashes.spawn(amount);
				}
				if (channel == 1) {
					BasePanel.smokes.spawn(amount);
				}
				if (channel == 2) {
					BasePanel.sparks.spawn(amount);
				}
				if (channel == 3) {
					BasePanel.embers.spawn(amount);
				}
			} catch (Exception ex) {
			}
		}

		/**
		 * The player is found by id and team. When there is no match, the equipment list is left
		 * unread. The ids replace equipIds and are reapplied to a pet that shares the player's
		 * typeId. Every game-screen panel then gets onClose.
		 */
		public static void handlePlayerStatuses(DataBuffer buf) {
			try {
				int playerId = buf.getInput().readShort();
				byte team = buf.getInput().readByte();
				Creature player = Creature.findByTypeAndTeam(playerId, team);
				if (player != null) {
					byte count = buf.getInput().readByte();
					short[] ids = new short[count];
					for (int i = 0; i < ids.length; i++) {
						ids[i] = buf.getInput().readShort();
					}
					player.equipIds = ids;
					if ((player.pet != null) && (player.pet.typeId == player.typeId)) {
						player.pet.applyEquipment(ids, player.gear);
					}
					if (GameCanvas.screen == GameCanvas.gameScreen) {
						for (int i = 0; i < GameCanvas.gameScreen.items.size(); i++) {
							BasePanel panel = (BasePanel) GameCanvas.gameScreen.items.get(i);
							panel.onClose();
						}
					}
				}
			} catch (Exception ex) {
			}
		}

		/**
		 * Sends the byte value 3 only when a slot is selected, that is, when selectedSlot is
		 * non-negative.
		 */
		public static void f() {
			if (SlotMenuScreen.selectedSlot >= 0) {
				byte activation = 3;
				ServerPacketSender.getInstance().sendByteValue(activation);
			}
		}

		/**
		 * Creates the dialog when none exists and reads extra fields only for states 3, 4, 6 and
		 * 0. setState always runs last with the received code, including states that carry no
		 * extra fields.
		 */
		public static void handleQuestUpdate(DataBuffer buf) {
			try {
				byte stateCode = buf.getInput().readByte();
				if (MessageDialog.instance == null) {
					MessageDialog.instance = new MessageDialog();
				}
				if (stateCode == 3) {
					String markerName = buf.getInput().readUTF();
					byte kind = buf.getInput().readByte();
					DialogFigure marker = new DialogFigure((short) 0, (byte) 0, markerName, 0, 0);
					marker.kind = kind;
					MessageDialog.instance.player = marker;
					// Kinds 1 to 5 set frame numbers with attack at base plus 2 and hurt at base
					// plus 3. For example, kind 2 has base 24, attack 26 and hurt 27. Kinds
					// outside 1 to 5 keep the values set by the constructor.
					switch (MessageDialog.instance.player.kind) {
						case 1:
							MessageDialog.instance.player.minFrame = 0;
							MessageDialog.instance.player.baseFrame = 1;
							MessageDialog.instance.player.offsetFrame = -1;
							MessageDialog.instance.player.attackFrame = 3;
							MessageDialog.instance.player.hurtFrame = 4;
							MessageDialog.instance.player.cooldownFrames = -1;
							break;
						case 2:
							MessageDialog.instance.player.minFrame = 0;
							MessageDialog.instance.player.baseFrame = 24;
							MessageDialog.instance.player.offsetFrame = -1;
							MessageDialog.instance.player.attackFrame = 26;
							MessageDialog.instance.player.hurtFrame = 27;
							MessageDialog.instance.player.cooldownFrames = 5;
							break;
						case 3:
							MessageDialog.instance.player.minFrame = 0;
							MessageDialog.instance.player.baseFrame = 28;
							MessageDialog.instance.player.offsetFrame = -1;
							MessageDialog.instance.player.attackFrame = 30;
							MessageDialog.instance.player.hurtFrame = 31;
							MessageDialog.instance.player.cooldownFrames = 180;
							break;
						case 4:
							MessageDialog.instance.player.minFrame = 0;
							MessageDialog.instance.player.baseFrame = 32;
							MessageDialog.instance.player.offsetFrame = -1;
							MessageDialog.instance.player.attackFrame = 34;
							MessageDialog.instance.player.hurtFrame = 35;
							MessageDialog.instance.player.cooldownFrames = 6;
							break;
						case 5:
							MessageDialog.instance.player.minFrame = 0;
							MessageDialog.instance.player.baseFrame = 36;
							MessageDialog.instance.player.offsetFrame = -1;
							MessageDialog.instance.player.attackFrame = 38;
							MessageDialog.instance.player.hurtFrame = 39;
							MessageDialog.instance.player.cooldownFrames = 7;
					}
				} else if (stateCode == 4) {
					byte mode = buf.getInput().readByte();
					// Mode 0 sets confirmed and any other value sets cancelled. Neither flag is
					// cleared here.
					if (mode == 0) {
						MessageDialog.instance.confirmed = true;
					} else {
						MessageDialog.instance.cancelled = true;
					}
				} else if (stateCode == 6) {
					String text = buf.getInput().readUTF();
					MessageDialog.instance.setMessage(text);
				} else if (stateCode == 0) {
					MessageDialog.instance.questId = buf.getInput().readShort();
				}
				MessageDialog.instance.setState(stateCode);
			} catch (Exception ex) {
			}
		}

		/**
		 * Only a creature on team 2 gets the new hint. When no match is found, the string stays
		 * unread.
		 */
		public static void handleNameChange(DataBuffer buf) {
			try {
				short creatureId = buf.getInput().readShort();
				Creature creature = Creature.findByTypeAndTeam(creatureId, (byte) 2);
				if (creature == null) {
					return;
				}
				creature.hint = buf.getInput().readUTF();
			} catch (Exception ex) {
			}
		}

		public static void handleAlertMessage(DataBuffer buf) {
			try {
				String text = buf.getInput().readUTF();
				// The float text is placed at 0, 0 with the value 7 and handed to Dialog for
				// display.
				FloatText floatText = new FloatText(text, 0, 0, 7);
				Dialog.showFloatText(floatText);
			} catch (Exception ex) {
			}
		}

		public static void handleInventoryList(DataBuffer buf) {
			try {
				// The bonus and the inventory are cleared before reading, so a failure midway
				// leaves a partial list and skips recalcArmor. When several tags have kind 25, the
				// last one's value wins.
				Player.bonusB = 0;
				WorldScene.gameState.inventory.clear();
				byte count = buf.getInput().readByte();
				for (int i = 0; i < count; i++) {
					Tag tag = new Tag(buf.getInput().readByte(), buf.getInput().readShort());
					WorldScene.gameState.inventory.add(tag);
					if (tag.kind == 25) {
						Player.bonusB = (short) tag.value;
					}
				}
				Player.recalcArmor();
			} catch (Exception ex) {
			}
		}

		public static void handleStatsValues(DataBuffer buf) {
			try {
				// Reads three ints in fixed order: luck, then drops[0], then drops[1].
				WorldScene.gameState.luck = buf.getInput().readInt();
				WorldScene.gameState.drops[0] = buf.getInput().readInt();
				WorldScene.gameState.drops[1] = buf.getInput().readInt();
			} catch (Exception ex) {
			}
		}

		public static void handleSkillSlotUpdate(DataBuffer buf) {
			try {
				byte stage = buf.getInput().readByte();
				// Stage 0 builds a chooser from the layout byte and opens it. Other stages are
				// ignored when no chooser exists, and their fields stay unread.
				if ((stage == 0) || (ItemChooser.instance != null)) {
					if (stage == 0) {
						byte layout = buf.getInput().readByte();
						ItemChooser.instance = new ItemChooser(layout);
						ItemChooser.instance.open(GameCanvas.playerInfo);
					} else if (stage == 1) {
						byte slot = 0;
						short itemId = buf.getInput().readShort();
						byte type = buf.getInput().readByte();
						// In chooser mode 1, any type except 3 goes to slot 1. Otherwise the card
						// lands in slot 0.
						if ((ItemChooser.instance.mode == 1)
								&& (type != 3)) {
							slot = 1;
						}

						short amount = buf.getInput().readShort();
						Card source = Card.findByType(type, itemId, Player.minions);
						if (source != null) {
							byte frame = source.iconFrame;
							if (type != 3) {
								frame = 5;
							}

							Card card = new Card(type, source.itemCode,
									source.typeId, amount, frame,
									source.level);
							ExchangeSlots.cards[slot] = card;
						}
					} else if (stage == 2) {
						short itemId = buf.getInput().readShort();
						byte type = buf.getInput().readByte();
						// Clears every slot whose card matches both the item code and the type.
						for (int i = 0; i < ExchangeSlots.cards.length; i++) {
							if ((ExchangeSlots.cards[i] != null)
									&& (ExchangeSlots.cards[i].itemCode == itemId)
									&& (ExchangeSlots.cards[i].cardType == type)) {
								ExchangeSlots.cards[i] = null;
							}
						}
					} else if (stage == 3) {
						String text = buf.getInput().readUTF();
						GameCanvas.showMessage(text);
					} else if (stage == 4) {
						String text = buf.getInput().readUTF();
						ItemChooser.instance.resolveTurn();
						ItemChooser.instance.message = text;
						ItemChooser.instance.stage = 1;
					} else if (stage == 5) {
						// Unlike stage 1, this stage skips a short, then reads item id and amount,
						// and reads the type last. The card keeps the source's own icon frame, and
						// it is placed in slot 1 only when the amount is positive.
						String text = buf.getInput().readUTF();
						ItemChooser.instance.resolveTurn();
						buf.getInput().readShort();
						short itemId = buf.getInput().readShort();
						short amount = buf.getInput().readShort();
						byte type = buf.getInput().readByte();
						Card source = Card.findByType(type, itemId, Player.minions);
						if ((source != null) && (amount > 0)) {
							Card card = new Card(type, source.itemCode,
									source.typeId, amount, source.iconFrame,
									source.level);
							card.visible = true;
							ExchangeSlots.cards[1] = card;
						}
						ItemChooser.instance.message = text;
						ItemChooser.instance.stage = 1;
					} else if (stage == 6) {
						// Stages 4, 6 and 7 behave the same: resolve the turn, show the text, and
						// return the chooser to stage 1.
						String text = buf.getInput().readUTF();
						ItemChooser.instance.resolveTurn();
						ItemChooser.instance.message = text;
						ItemChooser.instance.stage = 1;
					} else if (stage == 7) {
						String text = buf.getInput().readUTF();
						ItemChooser.instance.resolveTurn();
						ItemChooser.instance.message = text;
						ItemChooser.instance.stage = 1;
					}
					return;
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
}
