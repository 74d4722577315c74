package game;

import game.com.silvershield.onepiece.DataEntry;
import game.com.silvershield.onepiece.Display;
import game.com.silvershield.onepiece.ObjectList;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

/**
 * Packet handlers for scene, dialog, shop, trade and store updates. Every handler reads its fields
 * in the fixed order the packet carries them, so any reordering of reads shifts every later field.
 */
public final class AdminOptions extends PanelSkin {
    public static Widget cmdStart;
    public static Widget cmdStop;
    public static Widget cmdPause;
    public static Widget cmdResume;
    public static Widget battleScreen;
    public static Widget chatScreen;
    public static Widget cmdSkip;
    public static Widget cmdFinish;
    public Packet pendingPacket = null;
    public short pendingId = 0;
    public static byte phase;
    public static boolean awaitingReply;
    private static short pendingRegionL;
    private static short pendingRegionR;
    private int button = 0;
    private static short pendingStat;
    public static int frameCounter;
    private static byte[] pendingData;
    public static short pendingIndexN;
    public static DataEntry[] dataEntries;
    private static short pendingSlotV;
    private static short lastMapId;
    public static byte flags;

    /**
     * Action 0 places an entity and action 1 marks one defeated. Other actions are ignored, and
     * read errors are swallowed.
     */
    public static void handleSpawn(Packet packet) {
        try {
            byte action;
            if ((action = packet.getDataInput().readByte()) == 0) {
                short x = packet.getDataInput().readShort();
                short id = packet.getDataInput().readShort();
                short y = packet.getDataInput().readShort();
                byte direction = packet.getDataInput().readByte();
                Character character;
                // An id already on the scene is moved in place. An unknown id becomes a new
                // Enemy3, so one id never gets two entities.
                if ((character = Character.findById(id)) == null) {
                    Enemy3 enemy;
                    BattleScene.addEntity(enemy = new Enemy3(x, id, y, direction));
                    return;
                }

                character.setPosition(x, y, direction);
                return;
            }

            if (action != 1) {
                return;
            }

            // The first short of action 1 is skipped only to reach the id that follows it.
            packet.getDataInput().readShort();
            short id;
            Character character;
            if ((character = Character.findById(id = packet.getDataInput().readShort())) == null) {
                return;
            }

            character.defeated = true;
        } catch (Exception e) {
        }
    }

    public static void handleStringTable(Packet packet) {
        try {
            short dialogId = packet.getDataInput().readShort();
            String title = packet.getDataInput().readUTF();
            // The option count is a signed byte. A negative count throws, the catch prints it, and
            // no dialog is shown.
            String[] options = new String[packet.getDataInput().readByte()];
            for (int i = 0; i < options.length; i++) {
                options[i] = packet.getDataInput().readUTF();
            }

            GameState.dialog = GameState.createChoiceDialog(options, title, dialogId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void handleOpenDialog(Packet packet) {
        try {
            // A value of 1 adds the extra option. Any other value leaves only the confirm option.
            byte withExtraOption = packet.getDataInput().readByte();
            LoginScreen.inputField = new Widget(Strings.inputHint, 3, GameState.screenCenterX);
            (LoginScreen.dialog = new ChoiceDialog()).setup(Strings.dialogTitle, Strings.dialogText, (short) 0, LoginScreen.inputField, Strings.confirmLabel);
            if (withExtraOption == 1) {
                LoginScreen.dialog.addOption(Strings.extraOption);
            }

            GameState.showDialog(LoginScreen.dialog);
        } catch (Exception e) {
        }
    }

    // Defers loading a known map until it can be entered; other maps are loaded at once.
    public final void handlePendingPacket(Packet packet) {
        // The phase is reset and the previous map is recorded before anything is read. This
        // happens on both the deferred path and the immediate path.
        try {
            phase = 0;
            GameState.location.previousMapId = GameState.location.mapId;
            short mapId;
            // Only the map id has been read at this point. The stored packet keeps its remaining
            // fields unread, so handleSceneLoad can read them later in the same order.
            if (isKnownId(mapId = packet.getDataInput().readShort())) {
                pendingId = mapId;
                this.pendingPacket = packet;
                awaitingReply = true;
                return;
            }

            handleSceneLoad(packet, mapId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Enters the given map: restores the player's position and stats and sets up the map mode.
    public final void handleSceneLoad(Packet packet, short mapId) {
        try {
            // The view and entities are cleared before the lookup. If the map info is missing, the
            // scene stays empty until the map is requested and loaded again.
            GameState.mapView.reset();
            BattleScene.clearEntities();
            MonsterInfo info;
            // The registry key is the map id as a decimal string. For example, map 12 is looked up
            // as "12".
            if ((info = (MonsterInfo) MonsterInfo.registry.get(new StringBuffer().append(mapId).toString())) == null) {
                // The map id is not stored on this path, so the location keeps its old id while
                // the map data is fetched.
                PacketSender.getInstance().requestMap(mapId);
                return;
            }

            GameState.location.mapId = mapId;
            Painter.mapTitle = "";
            GameState.mapView.mode = packet.getDataInput().readByte();
            byte zoneType = packet.getDataInput().readByte();
            BattleScene.player.path = null;
            BattleScene.player.tileX = packet.getDataInput().readShort();
            BattleScene.player.tileY = packet.getDataInput().readShort();
            // Setting the target to the current tile stops the player from walking on after the
            // jump.
            BattleScene.player.targetX = BattleScene.player.tileX;
            BattleScene.player.targetY = BattleScene.player.tileY;
            BattleScene.player.currentHp = packet.getDataInput().readInt();
            BattleScene.player.maxHp = packet.getDataInput().readInt();
            BattleScene.player.currentMp = packet.getDataInput().readInt();
            BattleScene.player.maxMp = packet.getDataInput().readInt();
            byte hasPoints = packet.getDataInput().readByte();
            // This test reads the map type of the map being left. The new type is read only below,
            // so the arena flag and the exit request apply to leaving arena type 3 or type 4.
            if (WorldMap.mapType == 3) {
                BattleScene.player.inArena = false;
            } else if (WorldMap.mapType == 4) {
                QueueSender.send(QueueSender.exitRequest);
            }

            // From here on, the map type is that of the new map. Type 1 fixes the tick rate at 60,
            // and other types keep the current rate.
            if ((WorldMap.mapType = packet.getDataInput().readByte()) == 1) {
                BattleScene.tickRate = 60;
            }

            // With hasPoints set to 1, the area, background and point list come from the cached
            // info. The points are copied one by one into the shared list after it is cleared.
            if (hasPoints == 1) {
                WorldMap.pointsLoaded = true;
                GameState.location.setArea(info.area);
                GameState.mapView.background = info.background;
                WorldMap.points.clear();
                for (int i = 0; i < info.points.size(); i++) {
                    MapPoint point = (MapPoint) info.points.get(i);
                    WorldMap.points.add(point);
                }
            } else {
                WorldMap.pointsLoaded = false;
                // Maps without points build scroll layers only when their type is 5.
                if (WorldMap.mapType == 5) {
                    buildScrollLayers(false);
                }
            }

            Flags.ambientId = info.ambientId;
            Flags.ambientData = info.ambientData;
            Flags.ambientChanged = true;
            // The zone type was read earlier to keep the read order. It is applied only when
            // points were loaded.
            if (hasPoints == 1) {
                GameState.mainScreen.setZoneType(zoneType);
            }

            byte ruleType = packet.getDataInput().readByte();
            byte ruleValue = packet.getDataInput().readByte();
            Flags.ambientLevel = packet.getDataInput().readByte();
            // A negative rule type means the map has no exit rule. Zero and above build a rule
            // from the type and value.
            if (ruleType < 0) {
                BattleScene.exitRule = null;
            } else {
                BattleScene.exitRule = new MapRule(ruleType, ruleValue);
            }

            // Only arena maps, type 3, carry the extra slot table and title. Other types stop
            // reading here.
            if (WorldMap.mapType == 3) {
                PacketSender.getInstance().sendState((byte) 0);
                GameData.currentMode = GameData.arenaMode;
                byte slotCount;
                // The table has slotCount rows of two bytes each. For example, a count of 3 reads
                // 6 bytes.
                Character.arenaSlots = ArrayUtil.createByteMatrix(slotCount = packet.getDataInput().readByte(), 2);
                for (int i = 0; i < slotCount; i++) {
                    for (int j = 0; j < 2; j++) {
                        Character.arenaSlots[i][j] = packet.getDataInput().readByte();
                    }
                }

                GameData.arenaTitle = packet.getDataInput().readUTF();
            }

            Painter.mapTitle = info.title;
            // Type 4 puts an overlay sprite at the player's tile and direction. A pending rule of
            // type 4 is queued only when not spectating.
            if (WorldMap.mapType == 4) {
                BattleScene.player.overlay = new Sprite(BattleScene.player.spriteId, BattleScene.player.tileX, BattleScene.player.tileY, 0, (byte) BattleScene.player.direction);
                BattleScene.player.setAction(4, 3);
                BattleScene.player.actionState = 4;
                if (!GameState.spectating) {
                    BattleScene.pendingRule = new MapRule((byte) 4, (byte) 0);
                    return;
                }
                return;
            }

            // When points are missing, or the map is type 5, the player's previous overlay and
            // action are left as they were.
            if (!WorldMap.pointsLoaded || WorldMap.mapType == 5) {
                return;
            }

            BattleScene.player.overlay = null;
            BattleScene.player.setAction(7, 7);
            BattleScene.pendingRule = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void handleSetFlag(Packet packet) {
        try {
            Painter.setFlag(packet.getDataInput().readByte());
        } catch (Exception e) {
        }
    }

    public static void handleGroupUpdate(Packet packet) {
        try {
            byte action;
            // Action 0 builds and shows the member list. Action 1 updates one member's status by
            // its index.
            if ((action = packet.getDataInput().readByte()) == 0) {
                String title = packet.getDataInput().readUTF();
                byte count = packet.getDataInput().readByte();
                ObjectList members = new ObjectList();
                for (int i = 0; i < count; i++) {
                    members.add(new GroupMember(packet.getDataInput().readUTF(), packet.getDataInput().readUTF(), packet.getDataInput().readInt(), packet.getDataInput().readInt(), packet.getDataInput().readShort(), packet.getDataInput().readByte()));
                }

                MenuList menu;
                GameState.showDialog(menu = GameState.createGroupDialog(title, members));
                return;
            }

            if (action != 1) {
                return;
            }

            byte index = packet.getDataInput().readByte();
            // The index is checked against the current list before the status byte is read. An
            // out-of-range index returns with that byte unread.
            if (MenuList.items == null || index < 0 || index >= MenuList.items.size()) {
                return;
            }

            GroupMember member;
            (member = (GroupMember) MenuList.items.get(index)).status = packet.getDataInput().readByte();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void handleListUpdate(Packet packet) {
        try {
            ObjectList entries = new ObjectList();
            // A count of zero or below adds no entries and shows no dialog.
            byte count = packet.getDataInput().readByte();
            for (int i = 0; i < count; i++) {
                ListEntry entry;
                (entry = new ListEntry()).kind = packet.getDataInput().readByte();
                // Kinds 0 and 2 carry two lines and kind 1 carries four. Other kinds carry none,
                // and their lines stay null. Every kind then ends with a state byte.
                if (entry.kind != 0 && entry.kind != 2) {
                    if (entry.kind == 1) {
                        entry.lines = new String[4];
                        entry.lines[0] = packet.getDataInput().readUTF();
                        entry.lines[1] = packet.getDataInput().readUTF();
                        entry.lines[2] = packet.getDataInput().readUTF();
                        entry.lines[3] = packet.getDataInput().readUTF();
                    }
                } else {
                    entry.lines = new String[2];
                    entry.lines[0] = packet.getDataInput().readUTF();
                    entry.lines[1] = packet.getDataInput().readUTF();
                }

                entry.state = packet.getDataInput().readByte();
                entries.add(entry);
                ListDialog dialog;
                // This runs inside the loop, so a dialog is shown after each entry, holding the
                // entries read so far.
                GameState.showDialog(dialog = GameState.createListDialog(entries));
            }
        } catch (Exception e) {
        }
    }

    public static void handleStatsUpdate2(Packet packet) {
        try {
            short tableId = packet.getDataInput().readShort();
            byte count = packet.getDataInput().readByte();
            // The table is sized by the signed count byte. A negative count throws before anything
            // is cached.
            DropTable table = new DropTable(count);
            for (int i = 0; i < table.entries.length; i++) {
                table.entries[i] = new DropEntry();
                table.entries[i].itemId = packet.getDataInput().readShort();
                table.entries[i].type = packet.getDataInput().readByte();
                table.entries[i].chance = packet.getDataInput().readByte();
            }

            // The key is the table id as a decimal string, so a table with the same id replaces
            // the earlier one.
            DropTables.cache.put(new StringBuffer().append(tableId).toString(), table);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void handleItemState(Packet packet) {
        try {
            short id;
            Character character;
            // Only entities of type 0 are looked up. If none is found, the value and status bytes
            // are left unread.
            if ((character = Character.findByType(id = packet.getDataInput().readShort(), (byte) 0)) == null) {
                return;
            }

            // The icon is reset first, so a status above 10 leaves it at 0. Status 1 shows icon 6,
            // status 2 or 3 shows icon 1, and every other status up to 10, including 0 and
            // negatives, shows icon 4.
            character.statusIcon = 0;
            character.statusValue = packet.getDataInput().readInt();
            byte status;
            if ((status = packet.getDataInput().readByte()) == 1) {
                character.statusIcon = 6;
                return;
            }

            if (status == 2 || status == 3) {
                character.statusIcon = 1;
                return;
            }

            if (status > 10) {
                return;
            }

            character.statusIcon = 4;
        } catch (Exception e) {
        }
    }

    public static void handleDialog(Packet packet) {
        try {
            byte kind = packet.getDataInput().readByte();
            String text = packet.getDataInput().readUTF();
            // Kind 0 is a confirm or cancel prompt, kind 1 is a list of items with the text, and
            // kind 2 is a plain message on the main screen. Other kinds are ignored.
            if (kind == 0) {
                ObjectList options;
                (options = new ObjectList()).add(MenuOption.confirm);
                options.add(MenuOption.cancel);
                GameState.showOptions(text, options, true);
                return;
            }

            if (kind == 1) {
                ObjectList items = new ObjectList();
                byte count = packet.getDataInput().readByte();
                for (int i = 0; i < count; i++) {
                    byte type = packet.getDataInput().readByte();
                    String name = packet.getDataInput().readUTF();
                    short iconId = packet.getDataInput().readShort();
                    ItemEntry item;
                    (item = new ItemEntry(type, (short) i, iconId, (short) 0, (byte) 0, (byte) 0)).name = name;
                    items.add(item);
                }

                MessageDialog dialog;
                (dialog = new MessageDialog()).setup(text, items, null, true);
                GameState.showMessageDialog(dialog);
                return;
            }

            if (kind != 2) {
                return;
            }

            // The main screen is activated first, so the message shows there even when another
            // screen is open.
            if (GameState.currentScreen != GameState.mainScreen) {
                GameState.mainScreen.activate();
            }

            GameState.showMessage(text);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void handleEntityFlag(Packet packet) {
        try {
            short id;
            Character character = Character.findByType(id = packet.getDataInput().readShort(), (byte) 2);
            // The appearance byte is read before the null check, so the whole packet is consumed
            // even for an unknown entity.
            byte appearance = packet.getDataInput().readByte();
            if (character == null) {
                return;
            }

            character.appearance = appearance;
            character.refreshAppearance();
        } catch (Exception e) {
        }
    }

    public static void handleEntityValue(Packet packet) {
        try {
            // Java evaluates arguments left to right, so the id short is read before the type
            // byte.
            Character character = Character.findByType((int) packet.getDataInput().readShort(), packet.getDataInput().readByte());
            // The emote start time is taken from the current tick so the emote runs from when it
            // arrives.
            short emoteId = packet.getDataInput().readShort();
            if (character == null) {
                return;
            }

            character.emoteId = emoteId;
            character.emoteStart = GameState.tick;
        } catch (Exception e) {
        }
    }

    public static void handleEntityStat(Packet packet) {
        try {
            Character character;
            if ((character = Character.findByType((int) packet.getDataInput().readShort(), packet.getDataInput().readByte())) == null) {
                return;
            }

            byte stat = packet.getDataInput().readByte();
            short value = packet.getDataInput().readShort();
            // Stat 0 sets health and stat 6 sets energy. Any other stat is read and discarded.
            if (stat == 0) {
                character.statHealth = value;
            }

            if (stat != 6) {
                return;
            }

            character.statEnergy = value;
        } catch (Exception e) {
        }
    }

    public final void handleWindowUpdate(Packet packet) {
        try {
            byte action;
            if ((action = packet.getDataInput().readByte()) == 2) {
                int x;
                // The panel plus 130 pixels is centered on the display. When that is wider than
                // the screen, x is clamped to 0. For example, a center of 100 and a width of 270
                // gives 100 - 200, which is negative, so x is 0.
                if ((x = Display.centerX - (PanelMetrics.width + 130) / 2) < 0) {
                    x = 0;
                }

                GameState.shopPanel = new ShopPanel(x, (byte) 0);
                ObjectList tabs = new ObjectList();
                tabs.add(new TabButton(Strings.shopTabFirst, null, GameState.shopPanel, (byte) 0));
                // The tab list is handed to the panel after the first tab. The remaining tabs and
                // the search option are added to that same list object.
                GameState.shopPanel.setTabs(tabs);
                tabs.add(new TabButton(Strings.shopTabSecond, null, GameState.shopPanel, (byte) 1));
                tabs.add(new TabButton(Strings.shopTabThird, null, GameState.shopPanel, (byte) 2));
                tabs.add(new TabButton(Strings.shopTabFourth, null, GameState.shopPanel, (byte) 3));
                (GameState.shopSearch = new MenuOption(Strings.searchLabel, GameData.catalog, (byte) 5, x)).refresh();
                tabs.add(GameState.shopSearch);
                GameState.shopPanel.selectedTab = 0;
                GameState.shopPanel.setParent(GameState.mainScreen);
                GameState.shopPanel.open();
                return;
            }

            if (action == 3) {
                // Tab items arriving with no open shop panel are dropped, and their bytes are not
                // read.
                if (GameState.shopPanel == null) {
                    return;
                }

                byte tab = packet.getDataInput().readByte();
                short count = packet.getDataInput().readShort();
                ObjectList items = new ObjectList();
                for (int i = 0; i < count; i++) {
                    ItemEntry item;
                    (item = readItemEntry(packet)).price = packet.getDataInput().readInt();
                    item.setAmount(packet.getDataInput().readInt());
                    item.currency = packet.getDataInput().readByte();
                    items.add(item);
                }

                GameState.shopPanel.setTabItems(tab, items);
                return;
            }

            if (action == 8) {
                byte count;
                byte[] values = new byte[count = packet.getDataInput().readByte()];
                for (int i = 0; i < count; i++) {
                    values[i] = 0;
                }

                SelectionDialog dialog;
                (dialog = new SelectionDialog()).init(values, (byte) 1);
                GameState.showSelectionDialog(dialog);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void handleSlotUpdate(Packet packet) {
        try {
            byte action;
            // Actions 13 to 17 and 19 drive the trade window. Actions 8 to 12 drive the exchange
            // window, and both sets share the slot panel.
            if ((action = packet.getDataInput().readByte()) == 13) {
                (TradeWindow.instance = new TradeWindow((byte) 8)).open(GameState.mainScreen);
                return;
            }

            if (action == 14) {
                byte slot = packet.getDataInput().readByte();
                short itemId = packet.getDataInput().readShort();
                byte type = packet.getDataInput().readByte();
                short count = packet.getDataInput().readShort();
                ItemEntry template;
                // When the item is unknown to the catalog, the slot keeps whatever it held before.
                if ((template = ItemEntry.lookup(type, itemId, GameData.catalog)) != null) {
                    byte quality = template.quality;
                    // Only type 3 keeps the catalog quality. Every other type is shown with
                    // quality 5.
                    if (type != 3) {
                        quality = 5;
                    }

                    ItemEntry item = new ItemEntry(type, template.itemId, template.iconId, count, quality, template.category);
                    SlotPanel.slots[slot] = item;
                    return;
                }

                return;
            }

            if (action == 15) {
                for (int i = 0; i < SlotPanel.slots.length; i++) {
                    SlotPanel.slots[i] = null;
                }

                return;
            }

            if (action == 16) {
                String message;
                GameState.showMessage(message = packet.getDataInput().readUTF());
                return;
            }

            if (action == 17) {
                byte result = packet.getDataInput().readByte();
                String message = packet.getDataInput().readUTF();
                // Result 1 sets status 1. Any other result sets status 3, and the message is
                // stored in both cases.
                TradeWindow.instance.message = message;
                if (result == 1) {
                    TradeWindow.instance.status = 1;
                    return;
                }

                TradeWindow.instance.status = 3;
                return;
            }

            if (action == 19) {
                byte stage = packet.getDataInput().readByte();
                TradeWindow.instance.stage = stage;
                return;
            }

            if (action == 8) {
                (ExchangeWindow.instance = new ExchangeWindow()).init();
                ExchangeWindow.instance.open(GameState.mainScreen);
                return;
            }

            if (action == 9) {
                byte slot = packet.getDataInput().readByte();
                short itemId = packet.getDataInput().readShort();
                byte type = packet.getDataInput().readByte();
                short count = packet.getDataInput().readShort();
                // Type 104 is resolved from SpecialItems instead of the catalog and always gets
                // quality 0.
                if (type == 104) {
                    ItemEntry template = SpecialItems.get(itemId);
                    ItemEntry item = new ItemEntry(type, template.itemId, template.iconId, count, (byte) 0, template.category);
                    SlotPanel.slots[slot] = item;
                    return;
                }

                ItemEntry template;
                if ((template = ItemEntry.lookup(type, itemId, GameData.catalog)) != null) {
                    byte quality = template.quality;
                    if (type != 3) {
                        quality = 5;
                    }

                    ItemEntry item = new ItemEntry(type, template.itemId, template.iconId, count, quality, template.category);
                    SlotPanel.slots[slot] = item;
                    return;
                }

                return;
            }

            if (action == 10) {
                for (int i = 0; i < SlotPanel.slots.length; i++) {
                    SlotPanel.slots[i] = null;
                }

                return;
            }

            if (action == 11) {
                String message;
                GameState.showMessage(message = packet.getDataInput().readUTF());
                return;
            }

            if (action != 12) {
                return;
            }

            byte result = packet.getDataInput().readByte();
            String message = packet.getDataInput().readUTF();
            ExchangeWindow.instance.message = message;
            if (result == 1) {
                ExchangeWindow.instance.status = 1;
                return;
            }

            ExchangeWindow.instance.status = 3;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void handleMapData2(Packet packet) {
        try {
            byte action;
            // Action 2 loads sequence data, creating the player on first use. Action 3 resets and
            // shows the sequence, and action 1 closes it.
            if ((action = packet.getDataInput().readByte()) == 2) {
                if (GameState.sequence == null) {
                    (GameState.sequence = new SequencePlayer()).reset();
                }

                byte count;
                byte[] data = new byte[count = packet.getDataInput().readByte()];
                for (int i = 0; i < count; i++) {
                    data[i] = packet.getDataInput().readByte();
                }

                GameState.sequence.load(data);
                return;
            }

            if (action == 3) {
                if (GameState.sequence == null) {
                    GameState.sequence = new SequencePlayer();
                }

                GameState.sequence.reset();
                GameState.showDialog(GameState.sequence);
                return;
            }

            if (action != 1) {
                return;
            }

            GameState.closeSequence();
        } catch (Exception e) {
        }
    }

    public static void handleBinaryData(Packet packet) {
        try {
            byte kind = packet.getDataInput().readByte();
            // The rest of the packet is copied into its own stream, so the loaders read from a
            // separate buffer.
            byte[] data = new byte[packet.getDataInput().available()];
            packet.getDataInput().read(data);
            ByteArrayInputStream stream = new ByteArrayInputStream(data);
            DataInputStream input = new DataInputStream(stream);
            // Kind 4 loads equipment data and applies it at once. Kind 1 loads resource data, and
            // other kinds are dropped.
            if (kind == 4) {
                EquipItem.load(input, (byte) 4);
                EquipItem.applyLoaded();
                return;
            }

            if (kind != 1) {
                return;
            }

            ResourceData.load(input);
        } catch (Exception e) {
        }
    }

    public static void handleSetString(Packet packet) {
        try {
            String notice;
            GameState.serverNotice = notice = packet.getDataInput().readUTF();
        } catch (Exception e) {
        }
    }

    public static void handleStoreUpdate(Packet packet) {
        try {
            byte action = packet.getDataInput().readByte();
            short version;
            // The store version is taken from every action, including a plain refresh or open.
            GameData.storeVersion = version = packet.getDataInput().readShort();
            if (action == 0) {
                GameData.storeItems.clear();
                ObjectList items = new ObjectList();
                byte count = packet.getDataInput().readByte();
                // The new list replaces the old one only after every item has been read.
                for (int i = 0; i < count; i++) {
                    items.add(new StoreItem(packet.getDataInput().readShort(), packet.getDataInput().readUTF(), packet.getDataInput().readShort(), packet.getDataInput().readShort()));
                }

                GameData.storeItems = items;
                return;
            }

            if (action == 1) {
                short itemId = packet.getDataInput().readShort();
                if (GameData.storeItems != null) {
                    for (int i = 0; i < GameData.storeItems.size(); i++) {
                        StoreItem item;
                        // One stock short is read for each item whose id matches. When no item
                        // matches, nothing more is read.
                        if ((item = (StoreItem) GameData.storeItems.get(i)).id == itemId) {
                            item.stock = packet.getDataInput().readShort();
                        }
                    }

                    return;
                }

                return;
            }

            if (action != 2) {
                return;
            }

            // Action 2 refreshes the panel before opening it, so the panel shows the current
            // items.
            StorePanel.getInstance().refresh();
            StorePanel.getInstance().open(GameState.mainScreen);
        } catch (Exception e) {
        }
    }

    public static void handleCounterUpdate(Packet packet) {
        try {
            byte action;
            // Action 4 sets reward points and never creates the tracker. Every other action
            // creates it on first use.
            if ((action = packet.getDataInput().readByte()) == 4) {
                BattleScene.player.rewardPoints = packet.getDataInput().readInt();
                return;
            }

            if (RewardTracker.instance == null) {
                RewardTracker.instance = new RewardTracker();
            }

            // Action 5 passes the int that follows. Any other action passes the action code itself
            // to the tracker.
            if (action == 5) {
                int value = packet.getDataInput().readInt();
                RewardTracker.instance.update(value);
                return;
            }

            RewardTracker.instance.update(action);
        } catch (Exception e) {
        }
    }

    public static void handleEffectUpdate(Packet packet) {
        try {
            byte action;
            // Action 0 stores an effect in its slot. The code then falls through to the action 1
            // test, which returns for action 0.
            if ((action = packet.getDataInput().readByte()) == 0) {
                byte slot = packet.getDataInput().readByte();
                short effectId = packet.getDataInput().readShort();
                short iconId = packet.getDataInput().readShort();
                byte type = packet.getDataInput().readByte();
                String name = packet.getDataInput().readUTF();
                short total = packet.getDataInput().readShort();
                short remaining = packet.getDataInput().readShort();
                short level = packet.getDataInput().readShort();
                // Remaining time is passed before total, which is the reverse of the order they
                // were read in.
                EffectInfo effect = new EffectInfo(type, effectId, iconId, name, remaining, total, level);
                GameData.effects[slot] = effect;
            }

            if (action != 1) {
                return;
            }

            byte slot = packet.getDataInput().readByte();
            GameData.effects[slot] = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The transition is restarted and then pointed at whatever screen is current at that moment.
     */
    public static void restartTransition() {
        GameState.transition.start(1);
        GameState.transition.setTarget(GameState.currentScreen);
    }

    /**
     * Sets every static field back to its initial value, so nothing carries over into a fresh run.
     */
    public static void clears() {
        cmdStart = null;
        cmdStop = null;
        cmdPause = null;
        cmdResume = null;
        battleScreen = null;
        chatScreen = null;
        cmdSkip = null;
        cmdFinish = null;
        phase = 0;
        awaitingReply = false;
        pendingRegionL = 0;
        pendingRegionR = 0;
        pendingStat = 0;
        frameCounter = 0;
        pendingData = null;
        pendingIndexN = 0;
        dataEntries = null;
        pendingSlotV = 0;
        lastMapId = 0;
        flags = 0;
    }
}
