package game;

import com.dorverio.onepiece2.Fonts;
import com.dorverio.onepiece2.GameMidlet;
import com.dorverio.onepiece2.ActorList;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

// Class: PacketHandler
// Superclass: Painter2
public final class PacketHandler extends Painter2 {

    public static Widget cmdPause;
    public static Widget chatScreen;
    public static boolean awaitingReply;
    private int tickCount = 0;
    public static int frameCounter;
    private static byte[] cachedBytes;

    public final void handleHotbarUpdate(PacketBuffer buf) {
        try {
            // The first byte picks the packet family; values other than 0 and 1 are read and then
            // ignored. Any read failure ends the handler silently, leaving whatever fields were
            // already updated.
            byte action = buf.getInput().readByte();

            switch (action) {
                case 0: {
                    try {
                        byte subAction = buf.getInput().readByte();
                        // Sub-action 3 always builds a fresh panel, so the lazy create is skipped
                        // for it. Every other sub-action needs an existing panel, because
                        // sub-action 1 writes to it directly.
                        if (subAction != 3 && SkillPanel.instance13 == null)
                            SkillPanel.instance13 = new SkillPanel((byte) 0);

                        if (subAction == 0) {
                            short slotIndex = buf.getInput().readShort();
                            byte inventoryFlag = buf.getInput().readByte();
                            short quantity = buf.getInput().readShort();
                            ItemEntry base = ItemEntry.findByType(inventoryFlag, slotIndex, GameData.itemList);
                            if (base != null) {
                                byte badge2 = base.badgeIndex;
                                // Only inventory type 3 keeps its own badge; every other type is
                                // shown with badge 5. The same rule is repeated in each place an
                                // entry is copied below.
                                if (inventoryFlag != 3) badge2 = 5;
                                ItemEntry copy = new ItemEntry(inventoryFlag, base.typeId, base.iconId, quantity, badge2, base.level);
                                // Filling slot 0 clears slot 1, so a stale result from an earlier
                                // fusion never sits beside a new input.
                                FusionBoard.slots[0] = copy;
                                FusionBoard.slots[1] = null;
                            }
                        } else if (subAction == 1) {
                            String name = buf.getInput().readUTF();
                            SkillPanel.instance13.resultText = name;
                            short slotIndex = buf.getInput().readShort();
                            byte inventoryFlag = buf.getInput().readByte();
                            short quantity = buf.getInput().readShort();
                            ItemEntry base = ItemEntry.findByType(inventoryFlag, slotIndex, GameData.itemList);
                            if (base != null) {
                                byte badge2 = base.badgeIndex;
                                if (inventoryFlag != 3) badge2 = 5;
                                // This copy takes its type from the base entry, while the copy in
                                // sub-action 0 takes the type from the packet's flag. The two
                                // differ whenever the lookup matched an entry of another type.
                                ItemEntry copy = new ItemEntry(base.type, base.typeId, base.iconId, quantity, badge2, base.level);
                                FusionBoard.slots[1] = copy;
                                FusionBoard.slots[1].visible = true;
                                SkillPanel.instance13.resultState = 1;
                            }
                        } else if (subAction == 3) {
                            SkillPanel.instance13 = new SkillPanel((byte) 0);
                            SkillPanel.instance13.show(GameState.player);
                        } else if (subAction == 2) {
                            String msg = buf.getInput().readUTF();
                            GameState.showMessage(msg);
                        }
                    } catch (Exception ignored) {
                    }
                    return;
                }
                case 1: {
                    try {
                        byte subAction = buf.getInput().readByte();
                        if (subAction == 0) {
                            String shopTitle = buf.getInput().readUTF();
                            byte itemCount = buf.getInput().readByte();
                            // The count is a signed byte. A value from 128 to 255 arrives
                            // negative, and the array constructor then throws
                            // NegativeArraySizeException, which drops the whole shop list.
                            ItemEntry[] shopItems = new ItemEntry[itemCount];
                            for (int i = 0; i < itemCount; ++i) {
                                // Each slot starts as an empty entry, so an unknown or non-7 item
                                // keeps its position instead of leaving a null in the array.
                                shopItems[i] = new ItemEntry();
                                short slotIndex = buf.getInput().readShort();
                                byte inventoryFlag = buf.getInput().readByte();
                                short quantity = buf.getInput().readShort();
                                ItemEntry base = null;
                                // Only flag 7 entries are looked up in the slot pool, keyed by the
                                // decimal string of the index. For example, index 12 is looked up
                                // under "12". All other flags stay as placeholders.
                                if (inventoryFlag == 7) {
                                    base = (ShopItem) ItemEntry.slotPool.get("" + slotIndex);
                                }
                                if (base != null) {
                                    byte badge2 = base.badgeIndex;
                                    if (inventoryFlag != 3) badge2 = 5;
                                    ItemEntry FusionBoard = new ItemEntry(inventoryFlag, base.typeId, base.iconId, quantity, badge2, base.level);
                                    shopItems[i] = FusionBoard;
                                }
                            }
                            if (NpcCache.instance == null)
                                NpcCache.instance = new NpcCache();
                            NpcCache.instance.setItems(shopTitle, shopItems);
                            NpcCache.instance.show(GameState.player);
                        } else if (subAction == 1) {
                            // Popups are closed before parsing, so they are gone even if the rest
                            // of this packet fails to parse.
                            GameState.closeAllPopups();
                            boolean isSpecial = false;
                            String shopTitle = buf.getInput().readUTF();
                            short cacheSlot = buf.getInput().readShort();
                            byte inventoryFlag = buf.getInput().readByte();
                            // Flag 7 with slot 8 is the one combination added with marker 1 rather
                            // than 0.
                            if (inventoryFlag == 7 && cacheSlot == 8)
                                isSpecial = true;
                            short quantity = buf.getInput().readShort();
                            ItemEntry base = null;
                            ItemEntry result = null;
                            if (inventoryFlag == 7) {
                                base = (ShopItem) ItemEntry.slotPool.get(cacheSlot + "");
                            }
                            if (base != null) {
                                byte badge2 = base.badgeIndex;
                                if (inventoryFlag != 3) badge2 = 5;
                                result = new ItemEntry(inventoryFlag, base.typeId, base.iconId, quantity, badge2, base.level);
                            }
                            if (NpcCache.instance == null)
                                NpcCache.instance = new NpcCache();
                            // An item that did not resolve is dropped, but the shop instance is
                            // still created so later adds have a target.
                            if (result != null) {
                                NpcCache.instance.addItem(result, isSpecial ? (byte) 1 : (byte) 0);
                            }
                        } else if (subAction == 2) {
                            String msg = buf.getInput().readUTF();
                            GameState.showMessage(msg);
                        }
                    } catch (Exception error) {
                        error.printStackTrace();
                    }
                    return;
                }
            }
        } catch (Exception ignored) {
        }
    }

    public final void handleTradeUpdate(PacketBuffer buf) {
        try {
            // Both bytes are always read first. The target byte selects the side: 0 is the own
            // side, 1 is the other side.
            byte mode = buf.getInput().readByte();
            byte target = buf.getInput().readByte();

            // Modes other than 0 assume an open window, so one is created lazily. This keeps a
            // late packet from failing with a null pointer.
            if (mode != 0 && TradeWindow.instance9 == null)
                TradeWindow.instance9 = new TradeWindow((byte) 6);

            // Mode 0 always replaces any existing window, which discards offers and states from an
            // earlier trade.
            if (mode == 0) {
                String partnerName = buf.getInput().readUTF();
                TradeWindow window = new TradeWindow((byte) 6);
                TradeWindow.instance9 = window;
                window.otherSide.displayName = partnerName;
                window.scroll = 0;
                // On touch devices the cursor starts on the first button. Otherwise it starts at
                // -1, meaning no selection.
                if (GameState.isTouchAllowed()) {
                    window.cursor = 0;
                } else {
                    window.cursor = -1;
                }
                if (window.cursor >= 0) {
                    window.select(window.currentButton());
                }
                TradeWindow.instance9.show(GameState.player);
            } else if (mode == 1) {
                byte action = buf.getInput().readByte();

                // Action 6 carries a gold amount instead of an item and replaces that side's gold
                // outright.
                if (action == 6) {
                    int receivedAmount = buf.getInput().readInt();
                    if (target == 0)
                        TradeWindow.instance9.ownSide.gold = receivedAmount;
                    else if (target == 1)
                        TradeWindow.instance9.otherSide.gold = receivedAmount;
                } else {
                    byte itemKind = buf.getInput().readByte();
                    ItemEntry itemData = null;

                    // Kind 1 adds an item. Only actions 3, 7 and 4 have a reader, so any other
                    // action leaves itemData null, and the remaining item bytes stay unread.
                    if (itemKind == 1) {
                        if (action == 3)
                            itemData = readEquipItem(buf);
                        if (action == 7)
                            itemData = readBonusItem(buf, false);
                        if (action == 4)
                            itemData = readTypedItem(buf, false, action);
                    } else if (itemKind == 0) {
                        // Kind 0 carries only a type id. The action byte doubles as the entry's
                        // type, and it is later used to match entries for removal.
                        short pendingType = buf.getInput().readShort();
                        itemData = new ItemEntry(action, pendingType, (short) 0, (short) 1, (byte) 0, (byte) 0);
                    }

                    if (itemData != null) {
                        TradeWindow window = TradeWindow.instance9;
                        Character side;
                        if (target == 0) {
                            side = window.ownSide;
                        } else {
                            side = window.otherSide;
                        }
                        if (itemKind == 0) {
                            // kind 0 removes every matching entry from the side's offer
                            for (int i = 0; i < side.items.size(); i++) {
                                ItemEntry existing = (ItemEntry) side.items.get(i);
                                if (existing.typeId == itemData.typeId && existing.type == itemData.type) {
                                    side.items.remove(existing);
                                    i--;
                                }
                            }
                        } else if (itemKind == 1) {
                            side.items.add(itemData);
                        }
                        // Only changes to the own side refresh its item view; the other side is
                        // redrawn from its list.
                        if (target == 0) {
                            window.updateOwnItems();
                        }
                    }
                }
            } else if (mode == 3) {
                // A tradeState of 1 is set by mode 3 and 2 by mode 4. Only the own side also swaps
                // its button set.
                if (target == 0) {
                    TradeWindow.instance9.ownSide.tradeState = 1;
                    TradeWindow.instance9.showDefaultButtons();
                } else if (target == 1) {
                    TradeWindow.instance9.otherSide.tradeState = 1;
                }
            } else if (mode == 4) {
                if (target == 0) {
                    TradeWindow.instance9.ownSide.tradeState = 2;
                    TradeWindow.instance9.showGoldButtons();
                } else if (target == 1) {
                    TradeWindow.instance9.otherSide.tradeState = 2;
                }
            } else if (mode == 2) {
                String status = buf.getInput().readUTF();
                if (target == 0)
                    TradeWindow.instance9.ownSide.status = status;
                else if (target == 1)
                    TradeWindow.instance9.otherSide.status = status;
            } else if (mode == 5) {
                String msg = buf.getInput().readUTF();
                // Mode 5 closes the top screen before showing the message, so the message is not
                // hidden behind the trade window.
                GameState.player.closeTop();
                GameState.showMessage(msg);
            } else if (mode == 6) {
                short iconId = buf.getInput().readShort();
                String text = buf.getInput().readUTF();
                Notice.addNotice(iconId, (byte) 4, text, Strings.tradeNoticeTitle, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void handleMessageDialog(PacketBuffer buf) {
        try {
            byte choiceType = buf.getInput().readByte();
            String msg = buf.getInput().readUTF();

            switch (choiceType) {
                case 0: {
                    GameState.showMessage(msg);
                    // The message is shown before the trailing short is read. If that read fails,
                    // the message still appears but no reward is stored.
                    RewardHolder.item = new ItemEntry((byte) 4, (short) -1, buf.getInput().readShort());
                    // The reward is only marked pending while the left menu is the active stage,
                    // so it is shown later by that menu.
                    if (GameState.stage == GameState.leftMenu) {
                        RewardHolder.pending = true;
                    }
                    return;
                }
                case 1: {
                    if (GameState.stage == GameState.leftMenu) {
                        GameState.player.closeTop();
                    }
                    GameState.showMessage(msg);
                    break;
                }
                case 2: {
                    GameState.showMessage(msg);
                    break;
                }
            }
        } catch (Exception ignored) {
        }
    }

    public final void handleNpcDialog(PacketBuffer buf) {
        try {
            short entityId = buf.getInput().readShort();
            Character npc = Character.findByType(entityId, (byte) 2);
            // A missing or busy NPC returns before the text is read, so the dialog never
            // interrupts one already running.
            if (npc == null || npc.busy) return;

            String dialogText = buf.getInput().readUTF();
            // The dialog text is split on backspace characters into pages. Page 0 opens first and
            // the counter restarts at 0.
            Character.names = Fonts.split(dialogText, "\b");
            Character.counter = 0;

            ActorList options = new ActorList();
            options.add(new Widget(Strings.npcOptionLabel, 3, entityId, this));
            GameState.npcDialog.open(options, Character.names[0], entityId, (byte) 2, false, 2, false);
        } catch (Exception ignored) {
        }
    }

    public static void handleBattleStart2(PacketBuffer buf) {
        try {
            byte phase = buf.getInput().readByte();

            // A phase of 0 or below unfreezes and plays effect 84 above the current actor. A
            // higher phase freezes the game, clears effects and loads sprite set 999.
            if (phase <= 0) {
                GameData.frozen = false;
                BattleScene.showEffect((short) 84, 0, BattleScene.current.x, BattleScene.current.y - 70, (byte) BattleScene.current.direction, BattleScene.current);
                // Key "999" is removed on both paths. Reloading therefore never stacks onto a
                // stale entry, and leaving frees it.
                Sprites.cache.remove("999");
            } else {
                Sprites.cache.remove("999");
                BattleScene.current.stop();
                GameData.frozen = true;
                GameData.effects.clear();
                MessageBanner splash = new MessageBanner(Strings.battleBannerText, (byte) 0);
                splash.setScheme(Painter2.getTextScheme(0));
                Painter.addNotice(splash);
                Sprites.load((short) 999, Sprites.cache, (short) 9000);
            }
        } catch (Exception ignored) {
        }
    }

    public static void handleMapObjects(PacketBuffer buf) {
        try {
            byte totalObjects = buf.getInput().readByte();

            // The object count is a signed byte, so a value above 127 reads as negative and this
            // loop is skipped entirely.
            for (int index = 0; index < totalObjects; ++index) {
                short Hand_id = buf.getInput().readShort();
                short x = buf.getInput().readShort();
                short y = buf.getInput().readShort();

                Hero Hand = new Hero(Hand_id, x, y, 0, (byte) 2);
                frameCounter = Hand.y;
                byte Hand_parts = buf.getInput().readByte();

                // Parts are only assigned when the count is positive; otherwise the hero keeps
                // whatever the constructor set.
                if (Hand_parts > 0) {
                    short[] Hand_pipe = new short[Hand_parts];
                    for (int j = 0; j < Hand_parts; ++j) {
                        Hand_pipe[j] = buf.getInput().readShort();
                    }
                    Hand.parts = Hand_pipe;
                }

                BattleScene.addHero(Hand, false);
            }

            // The current target is re-pointed at the newly added hero with the same id, so it no
            // longer refers to an object that was replaced.
            if (BattleScene.current.target != null) {
                for (int idx = 0; idx < BattleScene.heroes.size(); ++idx) {
                    Hero hero = (Hero) BattleScene.heroes.get(idx);
                    if (hero.id == BattleScene.current.target.id) {
                        BattleScene.setTarget(hero);
                        break;
                    }
                }
            }

            MathUtil.loadBytes(Config.storeNames[3]);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void syncPending() {
        try {
            // A sync is skipped while any action is pending or the current actor is not idle
            // (actionState 0).
            if (GameData.pendingAction > 0 || BattleScene.current.actionState != 0)
                return;
            NetworkSender.getInstance().sync();
        } catch (Exception ignored) {
        }
    }

    public static void storePendingData(PacketBuffer buf) {
        try {
            // This copies whatever remains in the packet, sized by available(). A single read call
            // is used, so fewer bytes may be filled if the stream returns short.
            cachedBytes = new byte[buf.getInput().available()];
            buf.getInput().read(cachedBytes);
        } catch (Exception ignored) {
        }
    }

    public static void handleSavedLogin(PacketBuffer buf) {
        try {
            String token = buf.getInput().readUTF();

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bos);
            // The token is stored with writeUTF, a 2-byte length followed by modified UTF-8, so it
            // must be read back with readUTF.
            dos.writeUTF(token);
            MathUtil.saveBytes("MAIN_frist_login", bos.toByteArray());
            dos.close();
            // The saved user/pass and last-user records are deleted and the login fields cleared,
            // so only the token login remains stored.
            GameMidlet.deleteRecordStore("MAIN_user_pass");
            GameState.loginScreen.usernameField.setText("");
            GameState.loginScreen.passwordField.setText("");
            GameMidlet.deleteRecordStore("MAIN_user_last");
            VersionChecker.lastUser = "";
        } catch (Exception ignored) {
        }
    }

    public static void handleOptionList(PacketBuffer buf) {
        try {
            short entityId = buf.getInput().readShort();
            String prompt = buf.getInput().readUTF();
            byte optCount = buf.getInput().readByte();
            // The option count is a signed byte, so a value above 127 throws and no dialog is
            // created.
            String[] options = new String[optCount];
            for (int i = 0; i < options.length; ++i) {
                options[i] = buf.getInput().readUTF();
            }
            GameState.overlayScreen = GameState.createChoiceDialog(options, prompt, entityId);
        } catch (Exception error) {
            error.printStackTrace();
        }
    }

    public static void handleLoginInfo(PacketBuffer buf) {
        try {
            String username = buf.getInput().readUTF();
            String password = buf.getInput().readUTF();
            VersionChecker.saveLogin(username, password);
            // Saving explicit credentials deletes the token record. It is the inverse of
            // handleSavedLogin, so only one login form is stored at a time.
            GameMidlet.deleteRecordStore("MAIN_frist_login");
            GameState.showMessage(Strings.loginInfoTitle + "\n" + Strings.usernameLabel + ": " + username + "\n" + Strings.passwordLabel + ": " + password);
        } catch (Exception error) {
            error.printStackTrace();
        }
    }

    public static void handleStatusBroadcast(PacketBuffer buf) {
        try {
            short status = buf.getInput().readShort();
            byte extra = buf.getInput().readByte();

            // Broadcasts are only delivered while the left menu is the stage; otherwise they are
            // dropped.
            if (GameState.stage == GameState.leftMenu) {
                for (int i = 0; i < GameState.leftMenu.panels.size(); ++i) {
                    MenuPanel panel = (MenuPanel) GameState.leftMenu.panels.get(i);
                    panel.onEvent(status, extra);
                }
            }
        } catch (Exception error) {
            error.printStackTrace();
        }
    }

    public static void handleStatCounters(PacketBuffer buf) {
        try {
            byte statType = buf.getInput().readByte();
            int statData = buf.getInput().readInt();

            // Stat types map in the order 0 first, 1 third, 2 second, 3 fourth. Any other type is
            // ignored.
            if (statType == 0)
                MenuPanel.firstSlots.update(statData);
            if (statType == 1)
                MenuPanel.thirdSlots.update(statData);
            if (statType == 2)
                MenuPanel.secondSlots.update(statData);
            if (statType == 3)
                MenuPanel.fourthSlots.update(statData);
        } catch (Exception ignored) {
        }
    }

    public static void handleEntityProperties(PacketBuffer buf) {
        try {
            short targetId = buf.getInput().readShort();
            byte targetType = buf.getInput().readByte();

            Character c = Character.findByType((int) targetId, targetType);
            // An unknown entity returns before its property list is read. The rest of the packet
            // is left unread.
            if (c == null) return;

            byte propCount = buf.getInput().readByte();
            short[] properties = new short[propCount];
            for (int i = 0; i < properties.length; ++i) {
                properties[i] = buf.getInput().readShort();
            }

            c.properties = properties;
            // Properties are mirrored to the target only when the target has the same id as this
            // character.
            if (c.target != null && c.target.id == c.id)
                c.target.setProperties(properties, c.variant);

            if (GameState.stage == GameState.leftMenu) {
                for (int i = 0; i < GameState.leftMenu.panels.size(); ++i) {
                    MenuPanel panel = (MenuPanel) GameState.leftMenu.panels.get(i);
                    panel.onLoad();
                }
            }
        } catch (Exception ignored) {
        }
    }

    public static void requestRefresh() {
        if (EntityManager.selectedType >= 0)
            NetworkSender.getInstance().request((byte) 3);
    }

    public static void handleQuestUpdate(PacketBuffer buf) {
        try {
            byte state = buf.getInput().readByte();

            // The panel is created on demand so any state can arrive first. Every state, known or
            // not, ends in setState.
            if (ResultPanel.instance8 == null)
                ResultPanel.instance8 = new ResultPanel();

            if (state == 3) {
                String text = buf.getInput().readUTF();
                byte type = buf.getInput().readByte();

                Npc item = new Npc((short) 0, (byte) 0, text, 0, 0);
                item.kind = type;
                ResultPanel.instance8.pendingItem = item;

                // Kinds 1 to 5 each fix a set of frame indices with no hat frame (-1). Any other
                // kind keeps the Npc defaults.
                switch (ResultPanel.instance8.pendingItem.kind) {
                    case 1:
                        ResultPanel.instance8.pendingItem.frameStart = 0;
                        ResultPanel.instance8.pendingItem.headFrame = 1;
                        ResultPanel.instance8.pendingItem.hatFrame = -1;
                        ResultPanel.instance8.pendingItem.bodyFrame = 3;
                        ResultPanel.instance8.pendingItem.legFrame = 4;
                        ResultPanel.instance8.pendingItem.weaponFrame = -1;
                        break;
                    case 2:
                        ResultPanel.instance8.pendingItem.frameStart = 0;
                        ResultPanel.instance8.pendingItem.headFrame = 24;
                        ResultPanel.instance8.pendingItem.hatFrame = -1;
                        ResultPanel.instance8.pendingItem.bodyFrame = 26;
                        ResultPanel.instance8.pendingItem.legFrame = 27;
                        ResultPanel.instance8.pendingItem.weaponFrame = 5;
                        break;
                    case 3:
                        ResultPanel.instance8.pendingItem.frameStart = 0;
                        ResultPanel.instance8.pendingItem.headFrame = 28;
                        ResultPanel.instance8.pendingItem.hatFrame = -1;
                        ResultPanel.instance8.pendingItem.bodyFrame = 30;
                        ResultPanel.instance8.pendingItem.legFrame = 31;
                        ResultPanel.instance8.pendingItem.weaponFrame = 180;
                        break;
                    case 4:
                        ResultPanel.instance8.pendingItem.frameStart = 0;
                        ResultPanel.instance8.pendingItem.headFrame = 32;
                        ResultPanel.instance8.pendingItem.hatFrame = -1;
                        ResultPanel.instance8.pendingItem.bodyFrame = 34;
                        ResultPanel.instance8.pendingItem.legFrame = 35;
                        ResultPanel.instance8.pendingItem.weaponFrame = 6;
                        break;
                    case 5:
                        ResultPanel.instance8.pendingItem.frameStart = 0;
                        ResultPanel.instance8.pendingItem.headFrame = 36;
                        ResultPanel.instance8.pendingItem.hatFrame = -1;
                        ResultPanel.instance8.pendingItem.bodyFrame = 38;
                        ResultPanel.instance8.pendingItem.legFrame = 39;
                        // Case 5 is last, so the missing break falls through to nothing.
                        ResultPanel.instance8.pendingItem.weaponFrame = 7;
                }

            } else if (state == 4) {
                byte btn = buf.getInput().readByte();
                if (btn == 0) {
                    ResultPanel.instance8.hasLeftOption = true;
                } else {
                    ResultPanel.instance8.hasRightOption = true;
                }
            } else if (state == 6) {
                String status = buf.getInput().readUTF();
                ResultPanel.instance8.setMessage(status);
            } else if (state == 0) {
                ResultPanel.instance8.amount = buf.getInput().readShort();
            }

            ResultPanel.instance8.setState(state);
        } catch (Exception ignored) {
        }
    }

    public static void handleEntityTitle(PacketBuffer buf) {
        try {
            short entityId = buf.getInput().readShort();
            Character npc = Character.findByType(entityId, (byte) 2);
            if (npc == null) return;

            npc.shopName = buf.getInput().readUTF();
        } catch (Exception ignored) {
        }
    }

    public static void handleChatMessage(PacketBuffer buf) {
        try {
            String text = buf.getInput().readUTF();
            MessageDialog.show(new Popup(text, 0, 0, 7));
        } catch (Exception ignored) {
        }
    }

    public static void handleInventoryUpdate(PacketBuffer buf) {
        try {
            // The bonus is reset before the list is rebuilt. It stays 0 unless a stat of type 25
            // appears; if several do, the last one wins.
            GameData.bonusB = 0;
            BattleScene.current.stats.clear();

            byte count = buf.getInput().readByte();
            for (int i = 0; i < count; ++i) {
                byte flag = buf.getInput().readByte();
                short val = buf.getInput().readShort();
                ItemStat record = new ItemStat(flag, val);
                BattleScene.current.stats.add(record);
                if (record.type == 25) {
                    GameData.bonusB = (short) record.value;
                }
            }

            // Recalculation runs only after every stat is read, so a parse failure skips it and
            // the stats are left partly rebuilt.
            GameData.recalcBonus();
        } catch (Exception ignored) {
        }
    }

    public static void handleStatsUpdate(PacketBuffer buf) {
        try {
            BattleScene.current.gold = buf.getInput().readInt();
            BattleScene.current.balances[0] = buf.getInput().readInt();
            BattleScene.current.balances[1] = buf.getInput().readInt();
        } catch (Exception ignored) {
        }
    }

    public static void handleSkillSlot(PacketBuffer buf) {
        try {
            byte action = buf.getInput().readByte();
            // Actions other than 0 are ignored when no panel is open, because they all act on its
            // slots or fields.
            if (action != 0 && SkillPanel.instance13 == null)
                return;

            if (action == 0) {
                byte tabId = buf.getInput().readByte();
                SkillPanel.instance13 = new SkillPanel(tabId);
                SkillPanel.instance13.show(GameState.player);
            } else if (action == 1) {
                byte slotIndex = 0;
                short quantity = buf.getInput().readShort();
                byte itemType = buf.getInput().readByte();

                // In mode 1, any item not of type 3 goes to slot 1; otherwise the item goes to
                // slot 0.
                if (SkillPanel.instance13.mode == 1 && itemType != 3)
                    slotIndex = 1;

                short itemId = buf.getInput().readShort();
                // The first short is used as the lookup id and the later short as the quantity,
                // despite the local names.
                ItemEntry item1 = ItemEntry.findByType(itemType, quantity, GameData.itemList);
                if (item1 != null) {
                    byte badge2 = item1.badgeIndex;
                    if (itemType != 3) badge2 = 5;
                    ItemEntry item2 = new ItemEntry(itemType, item1.typeId, item1.iconId, itemId, badge2, item1.level);
                    FusionBoard.slots[slotIndex] = item2;
                }
            } else if (action == 2) {
                short itemId = buf.getInput().readShort();
                byte itemType = buf.getInput().readByte();
                // Every slot whose id and type both match is cleared, not just the first.
                for (int i = 0; i < FusionBoard.slots.length; ++i) {
                    if (FusionBoard.slots[i] != null && FusionBoard.slots[i].typeId == itemId && FusionBoard.slots[i].type == itemType)
                        FusionBoard.slots[i] = null;
                }
            } else if (action == 3) {
                String msg = buf.getInput().readUTF();
                GameState.showMessage(msg);
            } else if (action == 4) {
                String label = buf.getInput().readUTF();
                SkillPanel.instance13.reset();
                SkillPanel.instance13.resultText = label;
                SkillPanel.instance13.resultState = 1;
            } else if (action == 5) {
                String label = buf.getInput().readUTF();
                SkillPanel.instance13.reset();
                // This short is read and discarded only to keep the stream aligned.
                buf.getInput().readShort();
                short mainItemId = buf.getInput().readShort();
                short itemId = buf.getInput().readShort();
                byte itemType = buf.getInput().readByte();

                ItemEntry mainEntry = ItemEntry.findByType(itemType, mainItemId, GameData.itemList);
                // The result is placed only when its count is positive. The base item's badge is
                // kept here, unlike the other copies, which force badge 5 for non-type-3 items.
                if (mainEntry != null && itemId > 0) {
                    ItemEntry subEntry = new ItemEntry(
                            itemType,
                            mainEntry.typeId,
                            mainEntry.iconId,
                            itemId,
                            mainEntry.badgeIndex,
                            mainEntry.level
                    );
                    subEntry.visible = true;
                    FusionBoard.slots[1] = subEntry;
                }

                SkillPanel.instance13.resultText = label;
                SkillPanel.instance13.resultState = 1;
            } else if (action == 6) {
                String label = buf.getInput().readUTF();
                SkillPanel.instance13.reset();
                SkillPanel.instance13.resultText = label;
                SkillPanel.instance13.resultState = 1;
            } else if (action == 7) {
                String label = buf.getInput().readUTF();
                SkillPanel.instance13.reset();
                SkillPanel.instance13.resultText = label;
                SkillPanel.instance13.resultState = 1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
