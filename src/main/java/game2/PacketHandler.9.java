/*
 * Decodes server packets into client state. Each handle method reads a DataBuffer's stream field
 * by field in a fixed order, usually branches on a leading action byte, and writes the results
 * into shared static state on GameCanvas, WorldScene, Player, TileMap and various panels. Every
 * handle method catches any exception, printing some and dropping others, so a short or malformed
 * packet keeps whatever updates were made before the failing read. handleLoadState either defers a
 * map load, keeping the packet and event id on this instance and setting loaded, or passes the
 * packet straight to handleLoadMap. clears puts every static field back to its default.
 */
package game2;

import com.dorverio.onepiece4.GameConfig;
import com.dorverio.onepiece4.ObjectList;
import com.dorverio.onepiece4.SpriteImage;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public final class PacketHandler extends PanelRenderer {
    public static Actor firstActor;
    public static Actor resources;
    public static Actor pendingDialog;
    public static Actor extraActor;
    public static Actor spareActor;
    public static Actor pendingMenu;
    public static Actor activeMenu;
    public static Actor lastActor;
    /**
     * Set back to 0 by handleLoadState at the start of each load request.
     */
    public static byte loadState;
    /**
     * Set true only when handleLoadState defers a load, meaning packet and eventType hold the
     * request to replay later.
     */
    public static boolean loaded;
    private static short cachedOffset;
    private static short cachedRow;
    private static short cachedTotal;
    public static int counter;
    private static byte[] cachedBytes;
    public static short cachedCount;
    public static SpriteImage[] sprites;
    private static short cachedValue;
    private static short cachedWidth;
    public static byte phase;
    /**
     * The deferred load packet kept by handleLoadState, with eventType as its event id. clears
     * does not reset these instance fields.
     */
    public DataBuffer packet = null;
    public short eventType = 0;
    private int sequence = 0;

    /**
     * Action 0 updates an existing creature found by id, or spawns a Follower if none exists.
     * Action 1 marks the creature fallen. Any other action byte is ignored.
     */
    public static void handleObjectUpdate(DataBuffer packet) {
        try {
            DataInputStream in = packet.in();
            byte action = in.readByte();
            if (action == 0) {
                short type = in.readShort();
                short id = in.readShort();
                short hp = in.readShort();
                byte team = in.readByte();
                Creature2 existing = Creature2.findById(id);
                if (existing != null) {
                    // A creature that already exists is updated in place with the new type, hp and
                    // team, so it is never added twice.
                    existing.onBuff(type, hp, team);
                } else {
                    WorldScene.addUnit(new Follower(type, id, hp, team));
                }
            } else if (action != 1) {
            } else {
                // The leading short of the removal record is read only to advance the stream to
                // the id.
                in.readShort();
                short id2 = in.readShort();
                Creature2 target = Creature2.findById(id2);
                if (target != null) {
                    target.fallen = true;
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Wire order is: short count, UTF mode, then a byte n followed by n UTF options. A negative n
     * makes the array allocation throw, which is printed and leaves the popup unchanged.
     */
    public static void handleSetStrings(DataBuffer packet) {
        try {
            DataInputStream in = packet.in();
            short count = in.readShort();
            String mode = in.readUTF();
            String[] options = new String[in.readByte()];
            for (int i = 0; i < options.length; i++) {
                options[i] = in.readUTF();
            }
            GameCanvas.popup = GameCanvas.createSelectList(options, mode, count);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The mode byte only picks the title. Mode 1 swaps in the alternate title after showChoices
     * has run, and every other value keeps the default title.
     */
    public static void handleOpenDialog(DataBuffer packet) {
        try {
            DataInputStream in = packet.in();
            byte mode = in.readByte();
            LoginPanel.helpButton = new Actor(Strings.helpText, 3, GameCanvas.textColor);
            LoginPanel.serverList = new PromptDialog();
            LoginPanel.serverList.showChoices(Strings.choiceTitle, Strings.choicePrompt, (short) 0, LoginPanel.helpButton, Strings.choiceHint);
            if (mode == 1) {
                LoginPanel.serverList.setTitle(Strings.altChoiceTitle);
            }
            GameCanvas.setOverlay(LoginPanel.serverList);
        } catch (Exception ignored) {
        }
    }

    /**
     * The value in cursorAnim is copied to maxWidth before anything else, because handleLoadMap
     * later overwrites cursorAnim with the new event id. maxWidth therefore keeps the previous id.
     */
    public final void handleLoadState(DataBuffer packet) {
        try {
            loadState = 0;
            GameCanvas.map.maxWidth = GameCanvas.map.cursorAnim;
            short eventId = packet.in().readShort();
            // When tryTriggerEvent accepts the id, the map is not loaded now. The packet and id
            // are parked on this instance and loaded is raised so the load can be replayed later.
            if (tryTriggerEvent(eventId)) {
                this.eventType = eventId;
                this.packet = packet;
                loaded = true;
            } else {
                handleLoadMap(packet, eventId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fields must be read in exactly this order: byte mapType, byte hasMap, short posX and posY,
     * four ints of hp values, byte containsMap, byte new mode, two sprite bytes, byte inputMode,
     * then the mode-3 extras.
     */
    public final void handleLoadMap(DataBuffer packet, short eventType) {
        try {
            // The HUD and unit list are cleared even when the preset lookup below fails.
            GameCanvas.gameHud.reset();
            WorldScene.clearUnits();
            // Presets are keyed by the id's decimal text, so event 12 looks up "12".
            Config preset = (Config) Config.config.get(new StringBuffer().append((int) eventType).toString());
            if (preset == null) {
                // An unknown preset is requested from the server and the load stops here, before
                // any stream fields are read or cursorAnim changes.
                ServerPacketSender.getInstance().sendLevel(eventType);
                return;
            }
            GameCanvas.map.cursorAnim = eventType;
            GameHud.statusLine = "";
            DataInputStream in = packet.in();
            GameCanvas.gameHud.mapType = in.readByte();
            byte hasMap = in.readByte();
            WorldScene.gameState.path = null;
            WorldScene.gameState.posX = in.readShort();
            WorldScene.gameState.posY = in.readShort();
            // The target is set equal to the position so the player does not walk anywhere right
            // after loading.
            WorldScene.gameState.targetX = WorldScene.gameState.posX;
            WorldScene.gameState.targetY = WorldScene.gameState.posY;
            WorldScene.gameState.maxHp = in.readInt();
            WorldScene.gameState.hp = in.readInt();
            WorldScene.gameState.baseMaxHp = in.readInt();
            WorldScene.gameState.lastHp = in.readInt();
            byte containsMap = in.readByte();
            // These checks still see the previous map's mode, because the new mode is read just
            // after them. Leaving mode 3 hides the player, and leaving mode 4 claims the current
            // rewards.
            if (TileMap.mode == 3) {
                WorldScene.gameState.visible = false;
            } else if (TileMap.mode == 4) {
                Rewards.claim(Rewards.current);
            }
            TileMap.mode = in.readByte();
            if (TileMap.mode == 1) {
                // Mode 1 starts a countdown of 60.
                WorldScene.countdown = 60;
            }
            if (containsMap == 1) {
                TileMap.ready = true;
                GameCanvas.map.setHint(preset.payload);
                GameCanvas.gameHud.title = preset.header;
                // The preset's points are copied into the shared scratch map one by one, after
                // clearing it so no points remain from the last map.
                TileMap.scratch.clear();
                for (int i = 0; i < preset.buffer.size(); i++) {
                    MapPoint p = (MapPoint) preset.buffer.get(i);
                    TileMap.scratch.addPoint(p);
                }
            } else {
                TileMap.ready = false;
                // Only mode 5 builds a background when no map data comes with the packet.
                if (TileMap.mode == 5) {
                    buildBackground(false);
                }
            }
            BattleScene.stage = preset.kind;
            BattleScene.flags = preset.count;
            BattleScene.active = true;
            if (containsMap == 1) {
                // hasMap is passed to playerInfo only when containsMap is 1. Otherwise it was read
                // just to keep the stream aligned.
                GameCanvas.playerInfo.setMode(hasMap);
            }
            byte sprite0 = in.readByte();
            byte sprite1 = in.readByte();
            BattleScene.inputMode = in.readByte();
            // A negative first sprite byte means no back layer. Any other value builds one from
            // both bytes.
            if (sprite0 < 0) {
                WorldScene.backLayer = null;
            } else {
                WorldScene.backLayer = new Layer(sprite0, sprite1);
            }
            // Mode 3 carries extra fields: a byte count, then count rows of two step bytes each,
            // then the player name as UTF. For example, a count of 3 reads 6 bytes into a 3x2
            // grid.
            if (TileMap.mode == 3) {
                ServerPacketSender.getInstance().sendCurrentConfig((byte) 0);
                Player.autoMode = Player.defaultMode;
                byte count = in.readByte();
                Creature2.stepTable = MoveController.createGrid(count, 2);
                for (int i2 = 0; i2 < count; i2++) {
                    for (int j = 0; j < 2; j++) {
                        Creature2.stepTable[i2][j] = in.readByte();
                    }
                }
                Player.playerName = in.readUTF();
            }
            GameHud.statusLine = preset.label;
            // Mode 4 gives the player a Fighter pet at its current position, a 4x3 hit box and a
            // bob speed of 4. It adds a front layer unless low graphics is on. Both branches
            // return, so the reset below never runs for mode 4.
            if (TileMap.mode == 4) {
                WorldScene.gameState.pet = new Fighter(WorldScene.gameState.typeId, WorldScene.gameState.posX, WorldScene.gameState.posY, 0, (byte) WorldScene.gameState.facingDir);
                WorldScene.gameState.setHitBox(4, 3);
                WorldScene.gameState.bobSpeed = 4;
                if (!GameCanvas.lowGraphics) {
                    WorldScene.frontLayer = new Layer((byte) 4, (byte) 0);
                    return;
                }
                return;
            }
            // For a loaded map in any mode other than 4 or 5, the pet is dropped, the hit box goes
            // back to 7x7 and the front layer is removed.
            if (TileMap.ready && TileMap.mode != 5) {
                WorldScene.gameState.pet = null;
                WorldScene.gameState.setHitBox(7, 7);
                WorldScene.frontLayer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void handleSetMode(DataBuffer packet) {
        try {
            GameHud.setLayoutMode(packet.in().readByte());
        } catch (Exception ignored) {
        }
    }

    /**
     * Action 0 opens a dialog built from a header and a list of text bubbles. Action 1 changes the
     * kind of one bubble that is already listed.
     */
    public static void handleGroupUpdate(DataBuffer packet) {
        try {
            DataInputStream in = packet.in();
            byte action = in.readByte();
            if (action == 0) {
                String header = in.readUTF();
                byte count = in.readByte();
                ObjectList bubbles = new ObjectList();
                for (int i = 0; i < count; i++) {
                    // Java evaluates arguments left to right, so each bubble is read as UTF, UTF,
                    // int, int, short, byte, in the same order as the constructor parameters.
                    bubbles.add(new TextBubble(in.readUTF(), in.readUTF(), in.readInt(), in.readInt(), in.readShort(), in.readByte()));
                }
                ItemListDialog dialog = GameCanvas.createDialogScreen(header, bubbles);
                GameCanvas.setOverlay(dialog);
            } else if (action != 1) {
            } else {
                byte index = in.readByte();
                // The index is bounds-checked against the open list. If it is out of range, the
                // kind byte is simply left unread.
                if (ItemListDialog.itemList != null && index >= 0 && index < ItemListDialog.itemList.size()) {
                    TextBubble bubble = (TextBubble) ItemListDialog.itemList.get(index);
                    bubble.kind = in.readByte();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each entry has a kind byte, then names (two for kinds 0 and 2, four for kind 1, none
     * otherwise), then an index byte. The overlay is rebuilt after every entry, so the last one
     * shown holds the full list. A count of zero shows nothing.
     */
    public static void handleMatchEntries(DataBuffer packet) {
        try {
            DataInputStream in = packet.in();
            ObjectList list = new ObjectList();
            byte count = in.readByte();
            for (int i = 0; i < count; i++) {
                EntryBuffer iconData = new EntryBuffer();
                iconData.kind = in.readByte();
                if (iconData.kind == 0 || iconData.kind == 2) {
                    iconData.names = new String[2];
                    iconData.names[0] = in.readUTF();
                    iconData.names[1] = in.readUTF();
                } else if (iconData.kind == 1) {
                    iconData.names = new String[4];
                    iconData.names[0] = in.readUTF();
                    iconData.names[1] = in.readUTF();
                    iconData.names[2] = in.readUTF();
                    iconData.names[3] = in.readUTF();
                }
                iconData.index = in.readByte();
                list.add(iconData);
                Screen iconView = GameCanvas.createMatchPanel(list);
                GameCanvas.setOverlay(iconView);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Each entry takes four bytes on the wire: a short id, a byte level and a byte flag. The table
     * is stored under the map id's decimal text and replaces any earlier table stored under that
     * key.
     */
    public static void handleCacheEntry(DataBuffer packet) {
        try {
            DataInputStream in = packet.in();
            short mapId = in.readShort();
            byte count = in.readByte();
            StatTable table = new StatTable(count);
            for (int i = 0; i < table.entries.length; i++) {
                table.entries[i] = new StatEntry();
                table.entries[i].id = in.readShort();
                table.entries[i].level = in.readByte();
                table.entries[i].flag = in.readByte();
            }
            PartCatalog.table.put(new StringBuffer().append((int) mapId).toString(), table);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the team-0 creature with this type is affected. If none exists, the rest of the packet
     * is ignored.
     */
    public static void handleItemState(DataBuffer packet) {
        try {
            DataInputStream in = packet.in();
            short typeId = in.readShort();
            Creature2 unit = Creature2.findByTypeAndTeam(typeId, (byte) 0);
            if (unit == null) {
                return;
            }
            // The tone is reset first, so the default for kinds above 10 is 0. Kind 1 maps to 6,
            // kinds 2 and 3 map to 1, and every other value up to 10 (including 0 and negatives)
            // maps to 4. For example, kind 7 gives 4 and kind 12 gives 0.
            unit.colorTone = 0;
            unit.displayValue = in.readInt();
            byte kind = in.readByte();
            if (kind == 1) {
                unit.colorTone = 6;
            } else if (kind == 2 || kind == 3) {
                unit.colorTone = 1;
            } else if (kind > 10) {
            } else {
                unit.colorTone = 4;
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Every action reads a title first. Action 0 shows the fixed equip/unequip choices, action 1
     * shows a list of cards read from the packet, and action 2 switches to the player info screen
     * if needed and shows the title as a message.
     */
    public static void handleMenu(DataBuffer packet) {
        try {
            DataInputStream in = packet.in();
            byte action = in.readByte();
            String title = in.readUTF();
            if (action == 0) {
                ObjectList actions = new ObjectList();
                actions.add(ActionPanel.equipButton);
                actions.add(ActionPanel.unequipButton);
                GameCanvas.showDialog(title, actions, true);
            } else if (action == 1) {
                ObjectList items = new ObjectList();
                byte count = in.readByte();
                for (int i = 0; i < count; i++) {
                    byte type = in.readByte();
                    String name = in.readUTF();
                    short entry = in.readShort();
                    // Each card's position in the packet becomes its second constructor value, and
                    // the remaining numeric fields are zero.
                    Card item = new Card(type, (short) i, entry, (short) 0, (byte) 0, (byte) 0);
                    item.name = name;
                    items.add(item);
                }
                Dialog dialog = new Dialog();
                dialog.showTwoLists(title, items, null, true);
                GameCanvas.setPopup(dialog);
            } else if (action != 2) {
            } else {
                if (GameCanvas.screen != GameCanvas.playerInfo) {
                    GameCanvas.playerInfo.enter();
                }
                GameCanvas.showMessage(title);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only team-2 creatures are looked up. The attack index is stored, and onLeave is then called
     * on that creature.
     */
    public static void handleSetCooldown(DataBuffer packet) {
        try {
            DataInputStream in = packet.in();
            short id = in.readShort();
            Creature2 unit = Creature2.findByTypeAndTeam(id, (byte) 2);
            byte attackIndex = in.readByte();
            if (unit == null) {
                return;
            }
            unit.pendingAttack = attackIndex;
            unit.onLeave();
        } catch (Exception ignored) {
        }
    }

    /**
     * The stun duration is stored together with the current frame time, so later code can compare
     * against the moment it was received.
     */
    public static void handleSetTimer(DataBuffer packet) {
        try {
            DataInputStream in = packet.in();
            short typeId = in.readShort();
            byte team = in.readByte();
            Creature2 obj = Creature2.findByTypeAndTeam((int) typeId, team);
            short time = in.readShort();
            if (obj == null) {
                return;
            }
            obj.hitStun = time;
            obj.lastEventTime = GameCanvas.lastTime;
        } catch (Exception ignored) {
        }
    }

    /**
     * Attribute 0 sets the accessory slot and attribute 6 sets the body slot. Any other attribute
     * leaves the creature unchanged.
     */
    public static void handleSetStat(DataBuffer packet) {
        try {
            DataInputStream in = packet.in();
            short objId = in.readShort();
            byte team = in.readByte();
            Creature2 obj = Creature2.findByTypeAndTeam((int) objId, team);
            if (obj == null) {
                return;
            }
            byte attr = in.readByte();
            short value = in.readShort();
            if (attr == 0) {
                obj.accessorySlot = value;
            }
            if (attr != 6) {
                return;
            }
            obj.bodySlot = value;
        } catch (Exception ignored) {
        }
    }

    public final void handleShop(DataBuffer packet) {
        try {
            DataInputStream in = packet.in();
            byte action = in.readByte();
            if (action == 2) {
                // centre the panel, clamped to the left edge
                int x = GameConfig.centerX - (BasePanel.baseWidth + 130) / 2;
                if (x < 0) {
                    x = 0;
                }
                GameCanvas.itemMenu = new ItemMenu(x, (byte) 0);
                ObjectList tabs = new ObjectList();
                tabs.add(new ItemActions(Strings.firstTabLabel, null, GameCanvas.itemMenu, (byte) 0));
                // setTabs receives the list while it holds only the first tab. The other tabs,
                // including the action panel as the fifth, are added to that same list object
                // afterwards.
                GameCanvas.itemMenu.setTabs(tabs);
                tabs.add(new ItemActions(Strings.secondTabLabel, null, GameCanvas.itemMenu, (byte) 1));
                tabs.add(new ItemActions(Strings.thirdTabLabel, null, GameCanvas.itemMenu, (byte) 2));
                tabs.add(new ItemActions(Strings.fourthTabLabel, null, GameCanvas.itemMenu, (byte) 3));
                GameCanvas.actionPanel = new ActionPanel(Strings.panelTitle, Player.minions, (byte) 5, x);
                GameCanvas.actionPanel.prepare();
                tabs.add(GameCanvas.actionPanel);
                // The first tab is selected before the menu is shown over playerInfo and opened.
                GameCanvas.itemMenu.selectedTab = 0;
                GameCanvas.itemMenu.show(GameCanvas.playerInfo);
                GameCanvas.itemMenu.open();
            } else if (action == 3) {
                // A stock update only makes sense after action 2 has built the menu. Without it,
                // the packet is dropped.
                if (GameCanvas.itemMenu == null) {
                    return;
                }
                byte listIndex = in.readByte();
                short count = in.readShort();
                ObjectList lists = new ObjectList();
                // Each listed item is a weapon record followed by an int price, an int count and a
                // status byte.
                for (int i = 0; i < count; i++) {
                    Card item = readWeaponItem(packet);
                    item.price = packet.in().readInt();
                    item.setCount(packet.in().readInt());
                    item.status = in.readByte();
                    lists.add(item);
                }
                GameCanvas.itemMenu.setItems(listIndex, lists);
            } else if (action == 8) {
                byte n = in.readByte();
                // The loot array comes from the packet's length byte and is filled with zeros
                // before it is handed to the grid.
                byte[] loot = new byte[n];
                for (int i2 = 0; i2 < n; i2++) {
                    loot[i2] = 0;
                }
                InventoryGrid menu = new InventoryGrid();
                menu.init(loot, (byte) 1);
                GameCanvas.setSidePanel(menu);
            } else {
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Actions 13 to 19 drive the fusion panel and actions 8 to 12 drive the shop panel. Both
     * groups share BoardScreen.slots. Actions 17 and 19 need the instance created by 13, and
     * action 12 needs the one created by 8. Without them, the access throws and the error is
     * printed.
     */
    public static void handleEquipment(DataBuffer packet) {
        try {
            DataInputStream in = packet.in();
            byte action = in.readByte();
            if (action == 13) {
                FusionPanel.instance = new FusionPanel((byte) 8);
                FusionPanel.instance.show(GameCanvas.playerInfo);
            } else if (action == 14) {
                byte boardIndex = in.readByte();
                short rarity = in.readShort();
                byte teamIndex = in.readByte();
                short levelReq = in.readShort();
                // The slot card is copied from the player's matching minion. If there is no match,
                // the slot is left as it was.
                Card source = Card.findByType(teamIndex, rarity, Player.minions);
                if (source == null) {
                    return;
                }
                byte iconFrame = source.iconFrame;
                // The source's icon frame is kept only for team index 3. Every other team index
                // uses frame 5.
                if (teamIndex != 3) {
                    iconFrame = 5;
                }
                Card item = new Card(teamIndex, source.itemCode, source.typeId, levelReq, iconFrame, source.level);
                BoardScreen.slots[boardIndex] = item;
            } else if (action == 15) {
                for (int i = 0; i < BoardScreen.slots.length; i++) {
                    BoardScreen.slots[i] = null;
                }
            } else if (action == 16) {
                String message = in.readUTF();
                GameCanvas.showMessage(message);
            } else if (action == 17) {
                byte isError = in.readByte();
                String text = in.readUTF();
                FusionPanel.instance.message = text;
                // Error flag 1 selects message style 1, and any other value selects style 3.
                if (isError == 1) {
                    FusionPanel.instance.messageStyle = 1;
                } else {
                    FusionPanel.instance.messageStyle = 3;
                }
            } else if (action == 19) {
                byte chance = in.readByte();
                FusionPanel.instance.chance = chance;
            } else if (action == 8) {
                ShopPanel.instance = new ShopPanel();
                ShopPanel.instance.initSlots();
                ShopPanel.instance.show(GameCanvas.playerInfo);
            } else if (action == 9) {
                byte boardIndex2 = in.readByte();
                short itemIndex = in.readShort();
                byte teamIndex2 = in.readByte();
                short levelReq2 = in.readShort();
                // Team index 104 takes its base card from Equipment by id and uses icon frame 0,
                // instead of searching the minions.
                if (teamIndex2 == 104) {
                    Card base = Equipment.findById(itemIndex);
                    Card item2 = new Card(teamIndex2, base.itemCode, base.typeId, levelReq2, (byte) 0, base.level);
                    BoardScreen.slots[boardIndex2] = item2;
                    return;
                }
                Card source2 = Card.findByType(teamIndex2, itemIndex, Player.minions);
                if (source2 == null) {
                    return;
                }
                byte iconFrame2 = source2.iconFrame;
                if (teamIndex2 != 3) {
                    iconFrame2 = 5;
                }
                Card item3 = new Card(teamIndex2, source2.itemCode, source2.typeId, levelReq2, iconFrame2, source2.level);
                BoardScreen.slots[boardIndex2] = item3;
            } else if (action == 10) {
                for (int i2 = 0; i2 < BoardScreen.slots.length; i2++) {
                    BoardScreen.slots[i2] = null;
                }
            } else if (action == 11) {
                String message2 = in.readUTF();
                GameCanvas.showMessage(message2);
            } else if (action != 12) {
            } else {
                byte isError2 = in.readByte();
                String text2 = in.readUTF();
                ShopPanel.instance.message = text2;
                if (isError2 == 1) {
                    ShopPanel.instance.messageStyle = 1;
                } else {
                    ShopPanel.instance.messageStyle = 3;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Action 2 stores a length-prefixed byte array on the menu panel, creating and resetting the
     * panel first if there is none. Action 3 resets the panel and shows it as an overlay. Action 1
     * closes all screens.
     */
    public static void handleSoundData(DataBuffer packet) {
        try {
            DataInputStream in = packet.in();
            byte action = in.readByte();
            if (action == 2) {
                if (GameCanvas.panel == null) {
                    GameCanvas.panel = new MenuScreen();
                    GameCanvas.panel.reset();
                }
                byte n = in.readByte();
                byte[] data = new byte[n];
                for (int i = 0; i < n; i++) {
                    data[i] = in.readByte();
                }
                GameCanvas.panel.setData(data);
            } else if (action == 3) {
                if (GameCanvas.panel == null) {
                    GameCanvas.panel = new MenuScreen();
                }
                GameCanvas.panel.reset();
                GameCanvas.setOverlay(GameCanvas.panel);
            } else if (action != 1) {
            } else {
                GameCanvas.closeAll();
            }
        } catch (Exception ignored) {
        }
    }

    public static void handleDataBlock(DataBuffer packet) {
        try {
            DataInputStream in = packet.in();
            byte action = in.readByte();
            // Whatever the stream reports as remaining is copied into its own buffer, so the
            // loaders read from a stream that holds only this block.
            byte[] rest = new byte[in.available()];
            in.read(rest);
            ByteArrayInputStream byteStream = new ByteArrayInputStream(rest);
            DataInputStream dis = new DataInputStream(byteStream);
            if (action == 4) {
                // Action 4 loads one potion record with tag 4 and then recomputes the height.
                // Action 1 loads one monster record.
                Potion.loadOne(dis, (byte) 4);
                Potion.updateHeight();
            } else if (action != 1) {
            } else {
                MonsterData.loadOne(dis);
            }
        } catch (Exception ignored) {
        }
    }

    public static void handleSetTitle(DataBuffer packet) {
        try {
            DataInputStream in = packet.in();
            String title = in.readUTF();
            // The string is kept in pendingError and nothing is shown from here.
            GameCanvas.pendingError = title;
        } catch (Exception ignored) {
        }
    }

    public static void handleRankings(DataBuffer packet) {
        try {
            DataInputStream in = packet.in();
            byte action = in.readByte();
            // The phase short is read and stored for every action before branching.
            short phase = in.readShort();
            Player.phase = phase;
            if (action == 0) {
                // Action 0 replaces the whole effect list with new entries. Each entry is read as
                // a short, a UTF string, and two shorts.
                Player.effects10.clear();
                ObjectList items = new ObjectList();
                byte count = in.readByte();
                for (int i = 0; i < count; i++) {
                    Extent item = new Extent(in.readShort(), in.readUTF(), in.readShort(), in.readShort());
                    items.add(item);
                }
                Player.effects10 = items;
            } else if (action == 1) {
                short type = in.readShort();
                if (Player.effects10 != null) {
                    for (int i2 = 0; i2 < Player.effects10.size(); i2++) {
                        Extent item2 = (Extent) Player.effects10.get(i2);
                        // A new width short is read for each entry whose type matches, so the
                        // packet must carry one value per match.
                        if (item2.type == type) {
                            item2.width = in.readShort();
                        }
                    }
                }
            } else if (action != 2) {
            } else {
                ListWindow.getInstance().reset();
                ListWindow.getInstance().update(GameCanvas.playerInfo);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Action 4 only updates points. Every other action first makes sure a TeamPanel exists. Action
     * 5 then sets its progress, and any remaining action is passed to setMode as the mode itself.
     */
    public static void handleCounter(DataBuffer packet) {
        try {
            DataInputStream in = packet.in();
            byte action = in.readByte();
            if (action == 4) {
                WorldScene.gameState.points = in.readInt();
                return;
            }
            if (TeamPanel.instance == null) {
                TeamPanel.instance = new TeamPanel();
            }
            if (action == 5) {
                int maxDamage = in.readInt();
                TeamPanel.instance.setProgress(maxDamage);
                return;
            }
            TeamPanel.instance.setMode(action);
        } catch (Exception ignored) {
        }
    }

    public static void handleSkillSlot(DataBuffer packet) {
        try {
            DataInputStream in = packet.in();
            byte action = in.readByte();
            if (action == 0) {
                byte slot = in.readByte();
                short iconId = in.readShort();
                short itemCode = in.readShort();
                byte rarity = in.readByte();
                String name = in.readUTF();
                short cooldown = in.readShort();
                short stat = in.readShort();
                short bonus = in.readShort();
                // The constructor takes stat before cooldown, while the wire sends cooldown first,
                // so the two are swapped here on purpose.
                Unit item = new Unit(rarity, iconId, itemCode, name, stat, cooldown, bonus);
                Player.slots[slot] = item;
            } else if (action != 1) {
            } else {
                byte slot2 = in.readByte();
                // Action 1 empties the slot given by the next byte.
                Player.slots[slot2] = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The state is set to 1 before the current screen is shown again.
     */
    public static void resetView() {
        GameCanvas.screenManager.setState(1);
        GameCanvas.screenManager.show(GameCanvas.screen);
    }

    /**
     * Every static field goes back to its default: null, zero or false. The instance fields
     * packet, eventType and sequence are left unchanged.
     */
    public static void clears() {
        firstActor = null;
        resources = null;
        pendingDialog = null;
        extraActor = null;
        spareActor = null;
        pendingMenu = null;
        activeMenu = null;
        lastActor = null;
        loadState = (byte) 0;
        loaded = false;
        cachedOffset = (short) 0;
        cachedRow = (short) 0;
        cachedTotal = (short) 0;
        counter = 0;
        cachedBytes = null;
        cachedCount = (short) 0;
        sprites = null;
        cachedValue = (short) 0;
        cachedWidth = (short) 0;
        phase = (byte) 0;
    }
}
