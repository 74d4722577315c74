package game;

import java.io.IOException;

import com.dorverio.onepiece2.ActorList;
import com.dorverio.onepiece2.GameImage;
import game.com.silvershield.onepiece.Screen;

/**
 * Routes server packets and popup choices into client state. Static fields are shared across
 * instances; cinitclone restores their defaults, and the static initializer runs it once at class
 * load.
 */
public final class PacketHandler extends PanelSkin {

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
    private static short itemIndex;
    private static short pendingRegionR;
    private int tickCount = 0;
    private static short pendingStat;
    public static int frameCounter;
    private static byte[] cachedBytes;
    public static short pendingIndexN;
    public static GameImage[] cachedObjects;
    private static short pendingSlotV;
    private static short lastMapId;
    public static byte flags;

    public final void onScroll(int direction, int choice) {
        switch (direction) {
            case 6:
                byte menuIndex = -1;
                if (GameState.stage == GameState.rightMenu) {
                    menuIndex = (byte) GameState.rightMenu.selectedIndex;
                }

                NetworkSender.getInstance().sendByteByteShort((byte) 1, menuIndex, (short) choice);
                break;
            case 0:
                NetworkSender.getInstance().sendShortByte(pendingRegionR, (byte) choice);
                GameState.closeAllPopups();
                break;
            case 1:
                if (choice != 0) {
                    NetworkSender.getInstance().sendByteShortByte((byte) 2, pendingStat, (byte) choice);
                }

                GameState.closeAllPopups();
                break;
            case 3:
                // Each choice advances Character.counter. The final name opens with a null list,
                // so no "more" entry is offered; earlier pages get a "more" widget that routes
                // back here as case 3.
                if (++Character.counter >= Character.names.length - 1) {
                    GameState.tradeBuffer.open((ActorList) null, Character.names[Character.names.length - 1], choice, (byte) 2, false, 2, false);
                } else {
                    ActorList nextList = new ActorList();
                    nextList.add(new Widget(Strings.more, 3, choice, this));
                    GameState.tradeBuffer.open(nextList, Character.names[Character.counter], choice, (byte) 2, false, 2, false);
                }
                break;
            case 4:
                NetworkSender.getInstance().sendByteTwoShortsB((byte) 3, pendingSlotV, lastMapId);
                GameState.closeAllPopups();
                break;
            case 5:
                switch (choice) {
                    case 0:
                        BattleScene.showNames = !BattleScene.showNames;
                        return;
                    case 1:
                        BattleScene.showTitles = !BattleScene.showTitles;
                        return;
                    case 2:
                        BattleScene.showPets = !BattleScene.showPets;
                        return;
                    case 3:
                        BattleScene.showHp = !BattleScene.showHp;
                        return;
                    case 4:
                        BattleScene.showGuild = !BattleScene.showGuild;
                        return;
                    case 5:
                        BattleScene.showShadows = !BattleScene.showShadows;
                        return;
                    case 6:
                        BattleScene.showWeather = !BattleScene.showWeather;
                        return;
                    case 7:
                        // Case 7 falls through to the default return, so the effect is the same as
                        // returning.
                        BattleScene.autoPick = !BattleScene.autoPick;
                    default:
                        return;
                }
        }

    }

    public static void readMapEntities(Packet packet) {
        try {
            DataFiles.save(GameState.chatScreen.firstField.getValue(), GameState.chatScreen.secondField.getValue());
            EntityManager.cardList.clear();
            // A count of zero opens the inventory screen instead of the entity list. The loaded
            // cards are cleared first, so an empty reply leaves the list empty.
            byte count = packet.getDataInput().readByte();

            for (int i = 0; i < count; ++i) {
                short id = packet.getDataInput().readShort();
                String name = packet.getDataInput().readUTF();
                Character npc;
                (npc = new Npc(id, (byte) 0, name, 0, 0)).kind = packet.getDataInput().readByte();
                npc.iconId = packet.getDataInput().readShort();
                npc.headId = packet.getDataInput().readShort();
                npc.bodyId = packet.getDataInput().readShort();
                short itemId;
                // A negative item id means the entry has no item.
                if ((itemId = packet.getDataInput().readShort()) >= 0) {
                    npc.item = new ItemDef();
                    npc.item.parentId = itemId;
                    npc.item.level = 10;
                }

                byte slotCount = packet.getDataInput().readByte();
                // A slot count of zero or less gives no slots. All slots start at -1, and only
                // those flagged 1 read an id; this relies on the array having length equal to
                // slotCount.
                short[] equipment = new short[slotCount];

                for (int slot = 0; slot < equipment.length; ++slot) {
                    equipment[slot] = -1;
                }

                // only flagged slots carry an item id
                for (int slot = 0; slot < slotCount; ++slot) {
                    if (packet.getDataInput().readByte() == 1) {
                        equipment[slot] = packet.getDataInput().readShort();
                    }
                }

                npc.setEquipment(equipment);
                npc.questState = packet.getDataInput().readByte();
                // The quest value int is present only when questState is nonzero.
                if (npc.questState != 0) {
                    npc.questValue = packet.getDataInput().readInt();
                }

                EntityManager.cardList.add(npc);
            }

            if (count == 0) {
                InventoryScreen.getInstance().showFrom(GameState.chatScreen);
            } else {
                EntityManager.getInstance().open();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void handleSlotAck(Packet packet) {
        try {
            phase = 0;
            GameState.menuScreen.previousMapId = GameState.menuScreen.mapId;
            short mapId;
            // When a trigger in tileMatrix links the previous map to the new one, the packet is
            // held in pendingPacket/pendingId and the player walks there first. The room is loaded
            // later from the held packet. previousMapId must be set on the line above before this
            // test, because tryRunTrigger compares against it.
            if (tryRunTrigger(mapId = packet.getDataInput().readShort())) {
                pendingId = mapId;
                pendingPacket = packet;
                awaitingReply = false;
            } else {
                this.loadRoom(packet, mapId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Walks the local player to a matching map trigger instead of loading the room directly.
    private static boolean tryRunTrigger(int mapId) {
        if (TileMap.tileMatrix != null) {
            for (int i = 0; i < TileMap.tileMatrix.length; ++i) {
                // Columns of a tileMatrix row as used here: 0 is the source map, 1 is the target
                // map, 2 is the direction plus one, and 3 and 4 are the x and y coordinates to
                // walk to.
                if (TileMap.tileMatrix[i][1] == mapId && TileMap.tileMatrix[i][0] == GameState.menuScreen.previousMapId) {
                    BattleScene.localPlayer.walkTo((byte) (TileMap.tileMatrix[i][2] - 1), (int) TileMap.tileMatrix[i][3], (int) TileMap.tileMatrix[i][4]);
                    return true;
                }
            }

            return false;
        } else {
            return false;
        }
    }

    public final void loadRoom(Packet packet, short mapId) {
        try {
            GameState.guideScreen.reset();
            BattleScene.resetScene();
            GameData data = new GameData();
            GameState.menuScreen.mapId = mapId;
            HudPanel.mapName = "";
            GameState.guideScreen.mode = packet.getDataInput().readByte();
            byte summonCount = packet.getDataInput().readByte();
            BattleScene.localPlayer.path = null;
            BattleScene.localPlayer.posX = packet.getDataInput().readShort();
            BattleScene.localPlayer.posY = packet.getDataInput().readShort();
            BattleScene.localPlayer.targetX = BattleScene.localPlayer.posX;
            BattleScene.localPlayer.targetY = BattleScene.localPlayer.posY;
            BattleScene.localPlayer.maxHp = packet.getDataInput().readInt();
            BattleScene.localPlayer.hp = packet.getDataInput().readInt();
            BattleScene.localPlayer.maxMp = packet.getDataInput().readInt();
            BattleScene.localPlayer.mp = packet.getDataInput().readInt();
            byte hasMap = packet.getDataInput().readByte();
            // This tests the pathMode of the room being left, because it is overwritten from the
            // packet on the next statement. Leaving a mode 3 room deactivates the player; leaving
            // a mode 4 room restores the default entry.
            if (TileMap.pathMode == 3) {
                BattleScene.localPlayer.active = false;
            } else if (TileMap.pathMode == 4) {
                DataFiles.select(DataFiles.defaultEntry);
            }

            if ((TileMap.pathMode = packet.getDataInput().readByte()) == 1) {
                BattleScene.tickRate = 60;
            }

            if (hasMap == 1) {
                TileMap.initialized = true;
                int headerLength = packet.getDataInput().readInt();
                byte[] header = null;
                // A declared length larger than the bytes remaining aborts the load before
                // allocating, so a bad length cannot request an oversized array. A length of zero
                // or less leaves the header null.
                if (headerLength > packet.getDataInput().available()) {
                    throw new IOException("map header length exceeds packet size");
                }
                if (headerLength > 0) {
                    header = new byte[headerLength];
                    packet.getDataInput().read(header);
                }

                // The header must reach loadTiles before the exit loop below, because the edge
                // tests use the column and row counts.
                data.setHeader(header);
                GameState.menuScreen.loadTiles(header);
                int dataLength = packet.getDataInput().readInt();
                byte[] tileData = null;
                if (dataLength > packet.getDataInput().available()) {
                    throw new IOException("map data length exceeds packet size");
                }
                if (dataLength > 0) {
                    tileData = new byte[dataLength];
                    packet.getDataInput().read(tileData);
                }

                data.setData(tileData);
                GameState.guideScreen.data = tileData;
                TileMap.tempList.clear();
                byte exitCount = packet.getDataInput().readByte();
                data.actions.clear();

                for (int i = 0; i < exitCount; ++i) {
                    Particle exit;
                    (exit = new Particle()).name = packet.getDataInput().readUTF();
                    exit.x = packet.getDataInput().readShort();
                    exit.y = packet.getDataInput().readShort();
                    data.actions.add(exit);
                    // place the exit marker by the map edge it sits on
                    if (exit.x < 100) {
                        exit.side = 0;
                        exit.labelX = exit.x - 8;
                        exit.labelY = exit.y - 18;
                        exit.arrowDir = 0;
                        exit.dx = -1;
                    } else if (exit.x > GameState.menuScreen.columns * TileMap.tileSize - 100) {
                        exit.side = 1;
                        exit.arrowDir = 1;
                        exit.labelX = exit.x + 8;
                        exit.labelY = exit.y - 18;
                        exit.dx = 1;
                    } else if (exit.y > GameState.menuScreen.rows * TileMap.tileSize - 100) {
                        exit.side = 3;
                        exit.arrowDir = 2;
                        exit.labelX = exit.x;
                        exit.labelY = exit.y - 20;
                        exit.dy = 1;
                    } else {
                        // Top exits are shifted up 10 px, and their label is placed 10 px below
                        // the shifted point, which is the original y.
                        exit.y -= 10;
                        exit.side = 2;
                        exit.arrowDir = 2;
                        exit.labelX = exit.x;
                        exit.labelY = exit.y + 10;
                        exit.dy = -1;
                    }

                    TileMap.tempList.add(exit);
                }
            }

            // With no map data, mode 5 builds the scrolling layers and mode 8 loads a stage level.
            // These use the pathMode just read from the packet.
            if (hasMap == 0) {
                TileMap.initialized = false;
                if (TileMap.pathMode == 5) {
                    buildScrollLayers(false);
                } else if (TileMap.pathMode == 8) {
                    StageScene.loadLevel();
                }
            }

            GameScene.menuMode = packet.getDataInput().readByte();
            GameScene.cameraZoom = packet.getDataInput().readShort();
            data.type = GameScene.menuMode;
            data.code = GameScene.cameraZoom;
            GameScene.sceneReady = true;
            if (hasMap == 1) {
                // Summons are placed only once tile data exists.
                GameState.player.summonAll(summonCount);
            }

            byte areaId = packet.getDataInput().readByte();
            byte areaVariant = packet.getDataInput().readByte();
            GameScene.sceneStage = packet.getDataInput().readByte();
            // A negative area id clears the area map.
            if (areaId < 0) {
                BattleScene.areaMap = null;
            } else {
                BattleScene.areaMap = new Map(areaId, areaVariant);
            }

            // In mode 3 the packet carries an extra block of pairs and an opponent name. It sits
            // before the map name, so the fields must be read in exactly this order.
            if (TileMap.pathMode == 3) {
                NetworkSender.getInstance().sendFlag((byte) 0);
                Player.mode = Player.arenaMode;
                byte pairCount;
                Character.pairTable = ChaseAi.createPairTable(pairCount = packet.getDataInput().readByte(), 2);

                for (int i = 0; i < pairCount; ++i) {
                    for (int j = 0; j < 2; ++j) {
                        Character.pairTable[i][j] = packet.getDataInput().readByte();
                    }
                }

                Player.opponentName = packet.getDataInput().readUTF();
            }

            HudPanel.mapName = packet.getDataInput().readUTF();
            data.label = HudPanel.mapName;
            // The room is cached under its map id as a decimal string, for example 1205 becomes
            // "1205".
            GameData.engine.put(new StringBuffer().append(mapId).toString(), data);
            if (TileMap.pathMode == 4) {
                BattleScene.localPlayer.companion = new Hero(BattleScene.localPlayer.typeId, BattleScene.localPlayer.posX, BattleScene.localPlayer.posY, 0, (byte) BattleScene.localPlayer.faceDir);
                BattleScene.localPlayer.setAnimation(4, 3);
                BattleScene.localPlayer.stepSize = 4;
                if (!GameState.lowGraphic) {
                    BattleScene.overlayMap = new Map((byte) 4, (byte) 0);
                }
            } else if (TileMap.initialized && TileMap.pathMode != 5 && TileMap.pathMode != 8) {
                BattleScene.localPlayer.companion = null;
                BattleScene.localPlayer.setAnimation(7, 7);
                BattleScene.overlayMap = null;
            }
        } catch (Exception e) {
            NetworkSender.getInstance().sendPosition();
            e.printStackTrace();
        }
    }

    /**
     * Resets the side-scrolling layers and the player. uphill selects a rising slope, scroll speed
     * 8 and a start at x 0; otherwise the slope falls, speed is 6 and the start is a third of the
     * screen width.
     */
    public static void buildScrollLayers(boolean uphill) {
        ScrollBackground.setMode((byte) 0);
        GameState.guideScreen.data = null;
        GameScreen2.instance.offsetX = 0;
        GameScreen2.instance.offsetY = 0;
        ScrollBackground.spawnRange = Screen.width / 3;
        if (uphill) {
            ScrollBackground.active = true;
            ScrollBackground.spawnBaseY = Screen.height / 5 * 3;
            ScrollBackground.scrollSpeed = 8;
            BattleScene.localPlayer.posX = 0;
            BattleScene.localPlayer.posY = ScrollBackground.spawnBaseY + 20;
        } else {
            ScrollBackground.active = false;
            // This is (height/5)*4. Precedence applies the division first, so a height of 320
            // gives 256; the uphill branch gives 320/5*3 = 192.
            ScrollBackground.spawnBaseY = Screen.height / 5 << 2;
            ScrollBackground.scrollSpeed = 6;
            BattleScene.localPlayer.posX = ScrollBackground.spawnRange;
            BattleScene.localPlayer.posY = ScrollBackground.spawnBaseY;
        }

        BattleScene.localPlayer.moveDir = 2;
        BattleScene.localPlayer.faceDir = 2;
        BattleScene.localPlayer.companion = new Hero(BattleScene.localPlayer.typeId, BattleScene.localPlayer.posX, BattleScene.localPlayer.posY, 0, (byte) BattleScene.localPlayer.faceDir);
        BattleScene.localPlayer.companion.setLook(BattleScene.localPlayer.skinId, BattleScene.localPlayer.facing);
        Player.turnFlag = false;
        Player.stage = 0;
        BattleScene.localPlayer.speedX = 2;
        BattleScene.localPlayer.speedY = 2;
        ScrollBackground.scoreBase = 0;
        ScrollBackground.groundY = ScrollBackground.spawnBaseY - 40;
        ScrollBackground.obstacles.clear();
        ScrollBackground.hazards.clear();
        ScrollBackground.flyers.clear();
        ScrollBackground.sparks.clear();
        ScrollBackground.dust.clear();

        // Enough 24 px columns to cover the screen plus 4 spare, for example 240/24 + 4 = 14. Each
        // column steps 5 px vertically to form the slope.
        int columnCount = Screen.width / 24 + 4;
        for (int column = 0; column < columnCount; ++column) {
            Particle tile;
            (tile = new Particle()).x = column * 24;
            if (uphill) {
                tile.y = column * 5;
            } else {
                tile.y = -(column * 5);
            }

            tile.variant = MathUtil.randomBelow(7);
            ScrollBackground.obstacles.add(tile);
        }

        for (int column = 0; column < Screen.width / 24 + 2; ++column) {
            // The rows for each column fill from the slope surface down to the screen bottom. The
            // extra column*10 term adds rows as the slope rises across the screen.
            for (int row = 0; row <= (Screen.height - ScrollBackground.groundY + column * 10 + 6) / 24; ++row) {
                Particle tile;
                (tile = new Particle()).x = column * 24;
                if (uphill) {
                    tile.y = column * 5 - 6 + row * 24;
                } else {
                    tile.y = -column * 5 - 6 + row * 24;
                }

                tile.variant = MathUtil.randomBelow(7);
                // Roughly one filler tile in ten is highlighted.
                if (MathUtil.randomBelow(10) == 0) {
                    tile.highlighted = true;
                }

                ScrollBackground.hazards.add(tile);
            }
        }

    }

    public static void readParticles(Packet packet) {
        try {
            // Trigger records are ignored until a room has finished loading.
            if (!GameScene.sceneReady) {
                return;
            }

            // Each record is 7 bytes: a type byte, then short id, x and y. Records are still read
            // once the queue is past 50 entries, so the stream stays aligned while they are
            // dropped.
            while (packet.getDataInput().available() > 0) {
                byte type = packet.getDataInput().readByte();
                short id = packet.getDataInput().readShort();
                short x = packet.getDataInput().readShort();
                short y = packet.getDataInput().readShort();
                if (BattleScene.pendingTriggers.size() <= 50) {
                    TriggerData trigger = new TriggerData(type, id, x, y);
                    BattleScene.pendingTriggers.add(trigger);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void dispatchRoutedData(Packet packet) {
        try {
            short id = packet.getDataInput().readShort();
            byte[] bytes = new byte[packet.getDataInput().available()];
            packet.getDataInput().read(bytes);
            // The raw bytes are queued before decoding, so a payload is queued even when
            // GameImage.fromBytes then throws.
            if (Sprites.isCaching()) {
                PacketSender2.sendQueue.add(new Payload(id, bytes));
            }

            GameImage image = GameImage.fromBytes(bytes);
            // the id range selects the cache; the key is the id relative to the range start
            if (id >= 25000) {
                Sprites.banners.put(new StringBuffer().append(id - 25000).toString(), new GridRef(image));
            } else if (id >= 24000) {
                Sprites.frames.put(new StringBuffer().append(id - 24000).toString(), new GridRef(image));
            } else if (id >= 23000) {
                Sprites.titles.put(new StringBuffer().append(id - 23000).toString(), new GridRef(image));
            } else if (id >= 22000) {
                Sprites.wings.put(new StringBuffer().append(id - 22000).toString(), new GridRef(image));
            } else if (id >= 21000) {
                Sprites.effects.put(new StringBuffer().append(id).toString(), new GridRef(image));
            } else if (id >= 20000) {
                Sprites.skills.put(new StringBuffer().append(id - 20000).toString(), new GridRef(image));
            } else if (id >= 10000) {
                Sprites.maps.put(new StringBuffer().append(id - 10000).toString(), new GridRef(image));
            } else if (id >= 9000) {
                Sprites.pets.put(new StringBuffer().append(id - 9000).toString(), new GridRef(image));
            } else if (id >= 8000) {
                Sprites.mounts.put(new StringBuffer().append(id - 8000).toString(), new GridRef(image));
            } else if (id >= 7000) {
                Sprites.hair.put(new StringBuffer().append(id - 7000).toString(), new GridRef(image));
            } else if (id >= 6500) {
                Sprites.weapons.put(new StringBuffer().append(id - 6500).toString(), new GridRef(image));
            } else if (id >= 6000) {
                Sprites.bodies.put(new StringBuffer().append(id - 6000).toString(), new GridRef(image));
            } else if (id >= 5000) {
                Sprites.heads.put(new StringBuffer().append(id - 5000).toString(), new GridRef(image));
            } else if (id >= 4000) {
                Sprites.effects.put(new StringBuffer().append(id - 4000).toString(), new GridRef(image));
            } else if (id >= 3000) {
                Sprites.npcs.put(new StringBuffer().append(id - 3000).toString(), new GridRef(image));
            } else if (id >= 2000) {
                Sprites.monsters.put(new StringBuffer().append(id - 2000).toString(), new GridRef(image));
            } else if (id >= 1000) {
                Sprites.items.put(new StringBuffer().append(id - 1000).toString(), new GridRef(image));
            } else {
                Sprites.icons.put(new StringBuffer().append(id).toString(), new GridRef(image));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void applyObjectUpdate(Packet packet) {
        try {
            short actorId = packet.getDataInput().readShort();
            byte lookupType = packet.getDataInput().readByte();
            Character actor;
            // If no actor matches, the rest of the packet is left unread.
            if ((actor = Character.findByType((int) actorId, lookupType)) != null) {
                byte actorType = packet.getDataInput().readByte();
                actor.facing = packet.getDataInput().readByte();
                actor.stance = packet.getDataInput().readByte();
                byte triggerId = packet.getDataInput().readByte();
                actor.side = packet.getDataInput().readByte();
                actor.displayName = packet.getDataInput().readUTF();
                actor.actorType = actorType;
                actor.iconId = packet.getDataInput().readShort();
                actor.maxHp = packet.getDataInput().readInt();
                actor.hp = packet.getDataInput().readInt();
                actor.speed = packet.getDataInput().readShort();
                actor.level = packet.getDataInput().readInt();
                if (actor.actorType == 1) {
                    actor.layer = 4;
                }

                if (actor.hp <= 0) {
                    actor.startKnockdown((Character) null);
                    actor.dead = true;
                } else {
                    actor.state = 0;
                }

                if (actor.actorType != 2 && actor.actorType != 3) {
                    if (TileMap.pathMode == 4) {
                        actor.companion = new Hero(actor.typeId, actor.posX, actor.posY, 0, (byte) actor.faceDir);
                        actor.setAnimation(4, 3);
                        actor.nameOffset = 100;
                        actor.stepSize = 4;
                    } else {
                        actor.companion = null;
                        actor.setAnimation(7, 7);
                        actor.nameOffset = 26;
                    }

                    actor.kind = packet.getDataInput().readByte();
                    // This byte is read only to skip it.
                    packet.getDataInput().readByte();
                    // The shop name and title fields appear only when lookupType is 2.
                    if (lookupType == 2) {
                        actor.shopName = packet.getDataInput().readUTF();
                        actor.title = packet.getDataInput().readUTF();
                    }

                    if (TileMap.pathMode == 3) {
                        NetworkSender.getInstance().sendActorId(actorId);
                        actor.refreshInfo();
                    }

                    // In team mode, members of side 1 and side 2 are renumbered in actor-list
                    // order, each side counting from 0. Members of other sides keep their index.
                    if (BattleScene.teamMode == 1) {
                        // renumber the members of both sides
                        byte firstSideIndex = 0;
                        byte secondSideIndex = 0;

                        for (int i = 0; i < BattleScene.actors.size(); ++i) {
                            Character member;
                            if ((member = (Character) BattleScene.actors.get(i)).side == 1) {
                                member.sideIndex = firstSideIndex;
                                firstSideIndex++;
                            } else if (member.side == 2) {
                                member.sideIndex = secondSideIndex;
                                secondSideIndex++;
                            }
                        }

                        if (BattleScene.autoTarget && BattleScene.target == null) {
                            BattleScene.target = actor;
                        }
                    }
                } else {
                    // Trigger id 3 becomes -1 for actor types 2 and 3 before onTrigger is called.
                    if (triggerId == 3) {
                        triggerId = -1;
                    }

                    actor.layer = 4;
                    if (actor.actorType == 3) {
                        actor.layer = 2;
                    }

                    actor.templateId = packet.getDataInput().readShort();
                    byte direction = packet.getDataInput().readByte();
                    short spriteId = packet.getDataInput().readShort();
                    byte facing = packet.getDataInput().readByte();
                    actor.setAnimation(2, 2);
                    actor.facing = facing;
                    actor.spriteId = spriteId;
                    actor.setDirection(direction);
                    if (TileMap.pathMode == 4) {
                        actor.companion = new Hero(actor.typeId, actor.posX, actor.posY, 0, (byte) actor.faceDir);
                        actor.stepSize = 4;
                    }
                }

                actor.loaded = true;
                actor.onTrigger(triggerId);
                actor.measureName();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void handleObjectAction(Packet packet) {
        try {
            short actorId = packet.getDataInput().readShort();
            // A packet carrying only the actor id is ignored.
            if (packet.getDataInput().available() == 0) {
                return;
            }

            byte action = packet.getDataInput().readByte();
            if (actorId == BattleScene.localPlayer.typeId) {
                return;
            }

            Character actor;
            // The defeated flag makes this run at most once per actor. In low graphic mode no
            // animation is chosen and effects are cleared instead.
            if ((actor = Character.findByType(actorId, (byte) 0)) != null && !actor.defeated) {
                actor.defeated = true;
                if (GameState.lowGraphic) {
                    BattleScene.clearEffects((byte) 0);
                    return;
                }

                switch (action) {
                    case 1:
                        actor.deathAnim = 8;
                        if (BattleScene.effectsEnabled) {
                            BattleScene.spawnEffect((short) 31, 0, actor.posX, actor.posY, (byte) actor.faceDir, null);
                        }
                        break;
                    case 2:
                        // Actors within 100 px of either horizontal map edge walk off that edge
                        // instead of spawning an effect.
                        if (actor.posX < 100) {
                            actor.deathAnim = 10;
                            actor.targetX = 0;
                            return;
                        }

                        if (actor.posX > GameState.menuScreen.pixelWidth - 100) {
                            actor.deathAnim = 10;
                            actor.targetX = GameState.menuScreen.pixelWidth;
                            return;
                        }

                        BattleScene.spawnEffect((short) 80, 0, actor.posX, actor.posY - actor.bodyHeight / 2, (byte) actor.faceDir, null);
                        break;
                    case 3:
                        if (actor.actorType != 2 && actor.actorType != 3) {
                            for (int i = 0; i < BattleScene.heroes.size(); ++i) {
                                Character hero;
                                // A matching hero walks the actor to the first tileMatrix exit of
                                // the current map, at the hero's x. If no exit matches, the loop
                                // breaks and the effect is spawned instead.
                                if ((hero = (Hero) BattleScene.heroes.get(i)).typeId == actor.typeId) {
                                    for (int j = 0; j < TileMap.tileMatrix.length; ++j) {
                                        if (TileMap.tileMatrix[j][0] == GameState.menuScreen.mapId) {
                                            actor.deathAnim = 80;
                                            actor.walkTo((byte) (TileMap.tileMatrix[j][2] - 1), hero.posX, TileMap.tileMatrix[j][4]);
                                            return;
                                        }
                                    }
                                    break;
                                }
                            }

                            BattleScene.spawnEffect((short) 80, 0, actor.posX, actor.posY - actor.bodyHeight / 2, (byte) actor.faceDir, null);
                        } else {
                            actor.deathAnim = 80;
                        }
                        break;
                    default:
                        BattleScene.spawnEffect((short) 80, 0, actor.posX, actor.posY - actor.bodyHeight / 2, (byte) actor.faceDir, null);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static {
        Static.regClass(30);
        cinitclone();
    }

    public static void cinitclone() {
        phase = 0;
        awaitingReply = false;
        itemIndex = 0;
        pendingRegionR = -1;
        pendingStat = 0;
        frameCounter = 0;
        pendingIndexN = -1;
        pendingSlotV = -1;
        lastMapId = -1;
        flags = 0;
    }
}
