/*
 * Decodes server packets for the game client. Each handler reads fields from a PacketBuffer's data
 * input in a fixed order and writes the results into shared static state in BattleScene, Player,
 * GameState, TileMap, HudPanel and related classes, opening screens and popups along the way.
 * Almost every handler catches all exceptions, so a short or malformed packet stops decoding at
 * the failing read and keeps whatever was already assigned. Map entry goes through handleSlotAck
 * or handlePendingPacket. These either hold the packet back while tryRunTrigger walks the hero to
 * a map trigger, or hand it to loadRoom, which also caches the map in GameData.engine, or to
 * handleSceneLoad, which re-enters a map from that cache. Static pending fields carry ids between
 * packets, and onScroll sends the choices made on widgets this class builds back to the server.
 */
package game;

import java.io.IOException;

import com.dorverio.onepiece2.ActorList;
import com.dorverio.onepiece2.GameImage;
import com.dorverio.onepiece2.Fonts;
import com.dorverio.onepiece2.GameMidlet;
import com.dorverio.onepiece2.Screen;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public final class PacketHandler extends PanelSkin {

    public static Widget cmdStart;
    public static Widget cmdStop;
    public static Widget cmdPause;
    public static Widget cmdResume;
    public static Widget battleScreen;
    public static Widget chatScreen;
    public static Widget cmdSkip;
    public static Widget cmdFinish;
    /**
     * Map-change packet held back while the hero walks to a matching map trigger. handleSlotAck
     * and handlePendingPacket store it, already read past its map id, together with pendingId
     * whenever tryRunTrigger returns true.
     */
    public PacketBuffer pendingPacket = null;
    /**
     * Map id read from the deferred packet. The rest of that packet still waits in pendingPacket,
     * positioned right after this id.
     */
    public short pendingId = 0;
    /**
     * Reset to 0 at the start of every map-change packet (handleSlotAck, handlePendingPacket) and
     * by cinitclone and clears.
     */
    public static byte phase;
    /**
     * Set false when handleSlotAck holds back the packet and true when handlePendingPacket does.
     * When they do not defer, the first continues with loadRoom and the second with
     * handleSceneLoad.
     */
    public static boolean awaitingReply;
	/** Running index given to each item accepted by loadItemList. */
    private static short itemIndex;
    /**
     * Short that onScroll direction 0 sends ahead of the chosen option's action byte. cinitclone
     * starts it at -1 and clears sets it to 0.
     */
    private static short pendingRegionR;
    /** Accumulator used to offset damage numbers to avoid overlap. */
    private int tickCount = 0;
    /**
     * Stat id read by handleDialogAction action 1 and sent back by onScroll direction 1 together
     * with the price button the player picked.
     */
    private static short pendingStat;
    /**
     * handleMapObjects overwrites this with each new overlay hero's y, so after that packet it
     * holds the y of the last object read.
     */
    public static int frameCounter;
    /**
     * Remaining bytes of the last packet passed to storePendingData; each call replaces the whole
     * array.
     */
    private static byte[] cachedBytes;
    /**
     * Short read by handleRoomUpdate right after its type byte, for every room update type.
     */
    public static short pendingIndexN;
    /**
     * Images decoded by handleMapData types 0 and 3; the other handled types reset it to null.
     */
    public static GameImage[] cachedObjects;
    /**
     * Item id placed in duel slot 0 by handleDuelPacket type 1; onScroll direction 4 sends it
     * first.
     */
    private static short pendingSlotV;
    /**
     * Item id placed in duel slot 1 by handleDuelPacket type 1; onScroll direction 4 sends it
     * after pendingSlotV.
     */
    private static short lastMapId;
    /**
     * Byte read right after the prompt text in handleDuelPacket type 3.
     */
    public static byte flags;

    /**
     * Receives a choice from a widget built with this handler as owner. The direction codes line
     * up with the second Widget argument used in this class: 0 for showServerMenu options, 1 for
     * handleDialogAction buttons and the duel Cancel button, 3 for the NPC dialog Talk and More
     * buttons, 4 for the duel cost button. Codes 6, 0, 1 and 4 send data to the server, 3 pages
     * through dialog text, 5 toggles a BattleScene flag, and any other code does nothing.
     */
    public final void onScroll(int direction, int choice) {
        switch (direction) {
            case 6:
                // -1 tells the server the right menu is not the current stage; when it is, its
                // cursor index is sent instead, as a byte.
                byte menuIndex = -1;
                if (GameState.stage == GameState.rightMenu) {
                    menuIndex = (byte) GameState.rightMenu.cursor;
                }

                PacketSender.getInstance().sendByteByteShort((byte) 1, menuIndex, (short) choice);
                break;
            case 0:
                // pendingRegionR goes first and the option's action byte second; every open popup
                // closes after the send.
                PacketSender.getInstance().sendShortByte(pendingRegionR, (byte) choice);
                GameState.closeAllPopups();
                break;
            case 1:
                // Choice 0 comes from the Back button in handleDialogAction and the Cancel button
                // in handleDuelPacket, so it only closes popups. Choices 1 and 2 are the two price
                // buttons and go out with pendingStat.
                if (choice != 0) {
                    PacketSender.getInstance().sendByteShortByte((byte) 2, pendingStat, (byte) choice);
                }

                GameState.closeAllPopups();
                break;
            case 3:
                // Character.names holds the dialog pages split by handleNpcDialog, with counter as
                // the current page. The pre-increment moves to the next page. Reaching the last
                // index shows that page with no options; otherwise the page gets a More widget
                // with code 3 that comes back here. With three pages: counter 0 becomes 1, 1 >= 2
                // fails, and page 1 shows with More. Then counter becomes 2, and page 2 shows
                // alone.
                if (++Character.counter >= Character.names.length - 1) {
                    GameState.sharedMenu.openText((ActorList) null, Character.names[Character.names.length - 1], choice, (byte) 2, false, 2, false);
                } else {
                    ActorList nextList = new ActorList();
                    nextList.add(new Widget(Strings.more, 3, choice, this));
                    GameState.sharedMenu.openText(nextList, Character.names[Character.counter], choice, (byte) 2, false, 2, false);
                }
                break;
            case 4:
                // Sends the two duel item ids stored by handleDuelPacket type 1, slot 0 first, and
                // then closes popups.
                PacketSender.getInstance().sendByteTwoShortsC((byte) 3, pendingSlotV, lastMapId);
                GameState.closeAllPopups();
                break;
            case 5:
                // Each choice index flips one option flag. Choice 7 flips flagAu and falls into
                // the default return, and choices outside 0 to 7 change nothing.
                switch (choice) {
                    case 0:
                        BattleScene.allowType1 = !BattleScene.allowType1;
                        return;
                    case 1:
                        BattleScene.allowType2 = !BattleScene.allowType2;
                        return;
                    case 2:
                        BattleScene.allowType0 = !BattleScene.allowType0;
                        return;
                    case 3:
                        BattleScene.blockInput = !BattleScene.blockInput;
                        return;
                    case 4:
                        BattleScene.flagAr = !BattleScene.flagAr;
                        return;
                    case 5:
                        BattleScene.flagAs = !BattleScene.flagAs;
                        return;
                    case 6:
                        BattleScene.flagAt = !BattleScene.flagAt;
                        return;
                    case 7:
                        BattleScene.flagAu = !BattleScene.flagAu;
                    default:
                        return;
                }
        }

    }

    /**
     * Decodes the account's character list after login into CardSelectScreen.cardList. It opens
     * the card-select screen, or returns to the login menu when the list is empty.
     */
    public static void readMapEntities(PacketBuffer packet) {
        try {
            // Credentials are saved before any entry is read, so they are kept even when decoding
            // fails partway.
            DataFiles.saveLogin(GameState.loginMenu.usernameField.getText(), GameState.loginMenu.passwordField.getText());
            // The list is cleared first. A failing read leaves only the entries decoded before the
            // failure, and the catch then skips opening any screen.
            CardSelectScreen.cardList.clear();
            byte count = packet.getDataInput().readByte();

            for (int i = 0; i < count; ++i) {
                short id = packet.getDataInput().readShort();
                String name = packet.getDataInput().readUTF();
                Character npc;
                (npc = new Npc(id, (byte) 0, name, 0, 0)).kind = packet.getDataInput().readByte();
                npc.level = packet.getDataInput().readShort();
                npc.headPart = packet.getDataInput().readShort();
                npc.hatPart = packet.getDataInput().readShort();
                short itemId;
                // An id below 0 means no clan. Otherwise a clan ItemDef of type 10 is built that
                // carries only the id, in parentId.
                if ((itemId = packet.getDataInput().readShort()) >= 0) {
                    npc.clan = new ItemDef();
                    npc.clan.parentId = itemId;
                    npc.clan.type = 10;
                }

                // Each slot is a flag byte followed, only when the flag is 1, by a part id.
                // Flag/value pairs [1,40] [0] [1,7] give the array {40,-1,7}.
                byte slotCount = packet.getDataInput().readByte();
                short[] equipment = new short[slotCount];

                // Prefilling with -1 marks every slot empty until a flagged slot fills it.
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
                // knockTicks is present on the wire only after a nonzero faction; handleItemTimer
                // reads the same pair under the same rule.
                npc.faction = packet.getDataInput().readByte();
                if (npc.faction != 0) {
                    npc.knockTicks = packet.getDataInput().readInt();
                }

                CardSelectScreen.cardList.add(npc);
            }

            // A count of 0 means the account has no characters yet. The card-select screen opens
            // only when at least one entry was read.
            if (count == 0) {
                UiManager.getInstance().showFrom(GameState.loginMenu);
            } else {
                CardSelectScreen.getInstance().open();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts a map change. It records the map being left, reads the target map id, and either
     * defers the packet while the hero walks to a trigger or decodes the full room at once through
     * loadRoom.
     */
    public final void handleSlotAck(PacketBuffer packet) {
        try {
            phase = 0;
            // sortKey must hold the map being left before tryRunTrigger runs, because the trigger
            // table is matched on it.
            GameState.tileMap.sortKey = GameState.tileMap.tileId;
            short mapId;
            // On a match, the hero is already walking and the packet is kept, read past its map
            // id, with awaitingReply false. Otherwise loadRoom continues from the same read
            // position.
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
        // Rows come from handleData case 13 as six shorts. Column 0 is compared with the map being
        // left and column 1 with the target map. Columns 2 to 4 feed spawnAt, with column 2
        // reduced by one. Row {5,7,3,120,240,…} leaving map 5 for map 7 calls spawnAt(2, 120, 240)
        // and returns true. The first matching row wins, and a missing table or no match returns
        // false.
        if (TileMap.tileMatrix != null) {
            for (int i = 0; i < TileMap.tileMatrix.length; ++i) {
                if (TileMap.tileMatrix[i][1] == mapId && TileMap.tileMatrix[i][0] == GameState.tileMap.sortKey) {
                    BattleScene.hero.spawnAt((byte) (TileMap.tileMatrix[i][2] - 1), (int) TileMap.tileMatrix[i][3], (int) TileMap.tileMatrix[i][4]);
                    return true;
                }
            }

            return false;
        } else {
            return false;
        }
    }

    /**
     * Decodes a full room packet that follows the map id: hero position and stats, the map mode,
     * optional header, tile data and exits, the camera values, area, arena formation and banner.
     * The result is stored in GameData.engine under the map id so handleSceneLoad can enter the
     * same map later from the cache. Any exception sends the hero's current position back to the
     * server.
     */
    public final void loadRoom(PacketBuffer packet, short mapId) {
        try {
            // The entry screen opens and all units are cleared before any field is read, so a
            // failing packet still leaves the previous room's units gone.
            GameState.mapEntryScreen.open();
            BattleScene.clearUnits();
            GameData data = new GameData();
            GameState.tileMap.tileId = mapId;
            HudPanel.bannerText = "";
            GameState.mapEntryScreen.selectedIndex = packet.getDataInput().readByte();
            // Passed to Player.sendInventoryTickets below, and only when this packet carries map
            // data.
            byte summonCount = packet.getDataInput().readByte();
            BattleScene.hero.path = null;
            BattleScene.hero.posX = packet.getDataInput().readShort();
            BattleScene.hero.posY = packet.getDataInput().readShort();
            // The walk target is set to the new position so the hero does not keep heading for a
            // point on the previous map.
            BattleScene.hero.targetX = BattleScene.hero.posX;
            BattleScene.hero.targetY = BattleScene.hero.posY;
            BattleScene.hero.maxHp = packet.getDataInput().readInt();
            BattleScene.hero.hp = packet.getDataInput().readInt();
            BattleScene.hero.maxMp = packet.getDataInput().readInt();
            BattleScene.hero.mp = packet.getDataInput().readInt();
            byte hasMap = packet.getDataInput().readByte();
            // pathMode still holds the previous map's mode here; the new mode is read just below.
            // Leaving mode 3 stops the hero leaving tracks, and leaving mode 4 reselects the
            // default data entry.
            if (TileMap.pathMode == 3) {
                BattleScene.hero.leavesTracks = false;
            } else if (TileMap.pathMode == 4) {
                DataFiles.select(DataFiles.defaultEntry);
            }

            // Mode 1 starts a 60-tick hint timer.
            if ((TileMap.pathMode = packet.getDataInput().readByte()) == 1) {
                BattleScene.hintTimer = 60;
            }

            if (hasMap == 1) {
                TileMap.initialized = true;
                // Both lengths are checked against the bytes left in the packet before an array is
                // made. An oversized value throws IOException, and the catch then sends the hero's
                // position. A length of 0 or less leaves the block null.
                int headerLength = packet.getDataInput().readInt();
                byte[] header = null;
                if (headerLength > packet.getDataInput().available()) {
                    throw new IOException("map header length exceeds packet size");
                }
                if (headerLength > 0) {
                    header = new byte[headerLength];
                    packet.getDataInput().read(header);
                }

                // The header goes into the GameData record as well as into the tile map, so
                // handleSceneLoad can rebuild the map without it being sent again.
                data.setHeader(header);
                GameState.tileMap.loadMap(header);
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
                // The entry screen also gets the tile data; handleSceneLoad hands it the cached
                // copy the same way.
                GameState.mapEntryScreen.pendingData = tileData;
                // tempList and data.actions are both emptied first, so exits of the previous room
                // do not carry over.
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
                        exit.vx = -1;
                    } else if (exit.x > GameState.tileMap.mapWidth * TileMap.tileSize - 100) {
                        exit.side = 1;
                        exit.arrowDir = 1;
                        exit.labelX = exit.x + 8;
                        exit.labelY = exit.y - 18;
                        exit.vx = 1;
                    } else if (exit.y > GameState.tileMap.mapHeight * TileMap.tileSize - 100) {
                        exit.side = 3;
                        exit.arrowDir = 2;
                        exit.labelX = exit.x;
                        exit.labelY = exit.y - 20;
                        exit.vy = 1;
                    } else {
                        // Raising the marker by 10 and then setting the label 10 below it leaves
                        // labelY at the y the server sent.
                        exit.y -= 10;
                        exit.side = 2;
                        exit.arrowDir = 2;
                        exit.labelX = exit.x;
                        exit.labelY = exit.y + 10;
                        exit.vy = -1;
                    }

                    TileMap.tempList.add(exit);
                }
            }

            // Without map data the tile map is marked uninitialized. Mode 5 builds a downhill
            // scrolling run and mode 8 loads a stage level instead.
            if (hasMap == 0) {
                TileMap.initialized = false;
                if (TileMap.pathMode == 5) {
                    buildScrollLayers(false);
                } else if (TileMap.pathMode == 8) {
                    StageScene.loadLevel();
                }
            }

            // menuMode and cameraZoom are also copied into the GameData type and code, which
            // handleSceneLoad restores.
            GameScene.menuMode = packet.getDataInput().readByte();
            GameScene.cameraZoom = packet.getDataInput().readShort();
            data.type = GameScene.menuMode;
            data.code = GameScene.cameraZoom;
            // sceneReady lets readParticles, handleObjectSpawn and loadDropTable start processing;
            // all three return early while it is false.
            GameScene.sceneReady = true;
            if (hasMap == 1) {
                Player.sendInventoryTickets(summonCount);
            }

            byte areaId = packet.getDataInput().readByte();
            byte areaVariant = packet.getDataInput().readByte();
            GameScene.sceneStage = packet.getDataInput().readByte();
            // A negative area id removes the minimap; otherwise a Map is built from the area id
            // and variant.
            if (areaId < 0) {
                BattleScene.minimap = null;
            } else {
                BattleScene.minimap = new Map(areaId, areaVariant);
            }

            // In arena mode 3 a flag is sent and autoAttack takes the current attackLevel. The
            // formation table then reads count×2 bytes, row by row, followed by a name.
            if (TileMap.pathMode == 3) {
                PacketSender.getInstance().sendFlag((byte) 0);
                Player.autoAttack = Player.attackLevel;
                byte pairCount;
                Character.formationPositions = ChaseAi.createPairTable(pairCount = packet.getDataInput().readByte(), 2);

                for (int i = 0; i < pairCount; ++i) {
                    for (int j = 0; j < 2; ++j) {
                        Character.formationPositions[i][j] = packet.getDataInput().readByte();
                    }
                }

                Player.friendName = packet.getDataInput().readUTF();
            }

            HudPanel.bannerText = packet.getDataInput().readUTF();
            data.label = HudPanel.bannerText;
            // The cache key is the map id as decimal text, so map 1203 is stored under "1203", the
            // same key handleSceneLoad looks up.
            GameData.engine.put(new StringBuffer().append(mapId).toString(), data);
            // Mode 4 gives the hero a mount at its own position with speed (4, 3) and, without low
            // graphics, a map view. Other initialized maps except modes 5 and 8 drop the mount and
            // view and restore speed (7, 7). Uninitialized maps keep whatever mount they have,
            // such as the one buildScrollLayers makes.
            if (TileMap.pathMode == 4) {
                BattleScene.hero.mount = new Hero(BattleScene.hero.typeId, BattleScene.hero.posX, BattleScene.hero.posY, 0, (byte) BattleScene.hero.facing);
                BattleScene.hero.setSpeed(4, 3);
                BattleScene.hero.mountBobSpeed = 4;
                if (!GameState.lowGraphic) {
                    BattleScene.mapView = new Map((byte) 4, (byte) 0);
                }
            } else if (TileMap.initialized && TileMap.pathMode != 5 && TileMap.pathMode != 8) {
                BattleScene.hero.mount = null;
                BattleScene.hero.setSpeed(7, 7);
                BattleScene.mapView = null;
            }
        } catch (Exception e) {
            // The position is reported on any failure so the server knows where the client placed
            // the hero.
            PacketSender.getInstance().sendPosition();
            e.printStackTrace();
        }
    }

    /**
     * Sets up the side-scrolling run: scroll mode 0, camera at the origin, hero and mount
     * placement, cleared spawn lists, a sloped row of obstacle tiles and a grid of hazard tiles
     * below it. uphill chooses the slope direction, base height, scroll speed and starting point.
     */
    public static void buildScrollLayers(boolean uphill) {
        ScrollBackground.setMode((byte) 0);
        GameState.mapEntryScreen.pendingData = null;
        GameScreen2.instance.posX = 0;
        GameScreen2.instance.posY = 0;
        // Obstacles spawn across one third of the screen width; a 240-wide screen gives a range of
        // 80.
        ScrollBackground.spawnRange = Screen.logicalWidth / 3;
        if (uphill) {
            ScrollBackground.active = true;
            // On a 320-high screen the uphill base is 320/5*3 = 192, and the hero starts at x 0,
            // 20 below it, at 212.
            ScrollBackground.spawnBaseY = Screen.logicalHeight / 5 * 3;
            ScrollBackground.scrollSpeed = 8;
            BattleScene.hero.posX = 0;
            BattleScene.hero.posY = ScrollBackground.spawnBaseY + 20;
        } else {
            ScrollBackground.active = false;
            // Division binds tighter than the shift, so this is (height/5)*4: 256 on a 320-high
            // screen. The downhill hero starts at (spawnRange, 256).
            ScrollBackground.spawnBaseY = Screen.logicalHeight / 5 << 2;
            ScrollBackground.scrollSpeed = 6;
            BattleScene.hero.posX = ScrollBackground.spawnRange;
            BattleScene.hero.posY = ScrollBackground.spawnBaseY;
        }

        BattleScene.hero.moveDirection = 2;
        BattleScene.hero.facing = 2;
        // The mount is built at the hero's spot and given the hero's properties and emote, so it
        // shows the same look.
        BattleScene.hero.mount = new Hero(BattleScene.hero.typeId, BattleScene.hero.posX, BattleScene.hero.posY, 0, (byte) BattleScene.hero.facing);
        BattleScene.hero.mount.setParts(BattleScene.hero.properties, BattleScene.hero.emote);
        Player.laneChangeRequested = false;
        Player.raceStage = 0;
        BattleScene.hero.velocityX = 2;
        BattleScene.hero.velocityY = 2;
        ScrollBackground.scoreBase = 0;
        // The ground line sits 40 px above the spawn base, 216 in the downhill example; the hazard
        // grid below is sized from it.
        ScrollBackground.groundY = ScrollBackground.spawnBaseY - 40;
        ScrollBackground.obstacles.clear();
        ScrollBackground.hazards.clear();
        ScrollBackground.flyers.clear();
        ScrollBackground.sparks.clear();
        ScrollBackground.dust.clear();

        // Four columns more than fit on screen, each 24 px apart. A 240-wide screen gives 14
        // columns, ending at x 312, past the right edge. Each column steps 5 px down for uphill
        // and 5 px up for downhill.
        int columnCount = Screen.logicalWidth / 24 + 4;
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

        // Two columns more than fit on screen. Each column gets rows 0 through (height - groundY +
        // column*10 + 6)/24, so deeper columns get more tiles. Downhill on 320×240 with groundY
        // 216, column 0 gets (104+6)/24 = 4, that is rows 0..4, and column 3 gets (104+30+6)/24 =
        // 5.
        for (int column = 0; column < Screen.logicalWidth / 24 + 2; ++column) {
            for (int row = 0; row <= (Screen.logicalHeight - ScrollBackground.groundY + column * 10 + 6) / 24; ++row) {
                Particle tile;
                (tile = new Particle()).x = column * 24;
                if (uphill) {
                    // Tiles start 6 px above the column's slope point and step 24 px down per row.
                    tile.y = column * 5 - 6 + row * 24;
                } else {
                    tile.y = -column * 5 - 6 + row * 24;
                }

                tile.variant = MathUtil.randomBelow(7);
                // A tile is highlighted only when randomBelow(10) returns 0.
                if (MathUtil.randomBelow(10) == 0) {
                    tile.highlighted = true;
                }

                ScrollBackground.hazards.add(tile);
            }
        }

    }

    /**
     * Queues map trigger events: records of one byte and three shorts, read until the packet is
     * exhausted. Packets are ignored until a room has been loaded.
     */
    public static void readParticles(PacketBuffer packet) {
        try {
            if (!GameScene.sceneReady) {
                return;
            }

            while (packet.getDataInput().available() > 0) {
                byte type = packet.getDataInput().readByte();
                short id = packet.getDataInput().readShort();
                short x = packet.getDataInput().readShort();
                short y = packet.getDataInput().readShort();
                // Records are still read when the queue is full, so the stream stays aligned.
                // Adding stops once the queue holds more than 50, so it reaches at most 51 entries
                // from this path.
                if (BattleScene.pendingEvents.size() <= 50) {
                    TriggerData trigger = new TriggerData(type, id, x, y);
                    BattleScene.pendingEvents.add(trigger);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives one image: a short id followed by the encoded image bytes filling the rest of the
     * packet. The bytes are queued for saving while Sprites is caching, and the decoded image goes
     * into the Sprites table chosen by the id's range.
     */
    public final void dispatchRoutedData(PacketBuffer packet) {
        try {
            short id = packet.getDataInput().readShort();
            // The whole remainder of the packet is the image, so nothing can follow it.
            byte[] bytes = new byte[packet.getDataInput().available()];
            packet.getDataInput().read(bytes);
            if (Sprites.isCaching()) {
                DownloadSaver.sendQueue.add(new SoundEvent(id, bytes));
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

    /**
     * Refreshes an actor already on the scene from a full state record. An unknown id or type
     * ignores the rest of the packet. Modes other than 2 and 3 read a character tail; modes 2 and
     * 3 read a linked-object tail. Both end by entering the map at the trigger id.
     */
    public final void applyObjectUpdate(PacketBuffer packet) {
        try {
            short actorId = packet.getDataInput().readShort();
            byte lookupType = packet.getDataInput().readByte();
            Character actor;
            // Nothing past the lookup type is read when the actor is not found.
            if ((actor = Character.find((int) actorId, lookupType)) != null) {
                byte actorType = packet.getDataInput().readByte();
                actor.facing = packet.getDataInput().readByte();
                actor.animatedIcon = packet.getDataInput().readByte();
                byte triggerId = packet.getDataInput().readByte();
                actor.hairStyle = packet.getDataInput().readByte();
                actor.displayName = packet.getDataInput().readUTF();
                // The first byte after the lookup type becomes combatMode; the mode tests below
                // depend on it.
                actor.combatMode = actorType;
                actor.level = packet.getDataInput().readShort();
                actor.maxHp = packet.getDataInput().readInt();
                actor.hp = packet.getDataInput().readInt();
                actor.masteryLevel = packet.getDataInput().readShort();
                actor.statusLevel = packet.getDataInput().readInt();
                if (actor.combatMode == 1) {
                    actor.pose = 4;
                }

                // An actor with 0 hp or less is knocked back with no attacker and marked removed;
                // a living one returns to state 0.
                if (actor.hp <= 0) {
                    actor.knockBack((Character) null);
                    actor.removed = true;
                } else {
                    actor.state = 0;
                }

                // Modes other than 2 and 3 act as characters. In mode 4 maps they ride a mount
                // with a 100 px half width and speed (4, 3). Elsewhere they walk on foot with a 26
                // px half width and speed (7, 7).
                if (actor.combatMode != 2 && actor.combatMode != 3) {
                    if (TileMap.pathMode == 4) {
                        actor.mount = new Hero(actor.typeId, actor.posX, actor.posY, 0, (byte) actor.facing);
                        actor.setSpeed(4, 3);
                        actor.halfWidth = 100;
                        actor.mountBobSpeed = 4;
                    } else {
                        actor.mount = null;
                        actor.setSpeed(7, 7);
                        actor.halfWidth = 26;
                    }

                    actor.kind = packet.getDataInput().readByte();
                    // One byte after kind is read and not kept.
                    packet.getDataInput().readByte();
                    // Only lookup type 2 sends talk text and a title.
                    if (lookupType == 2) {
                        actor.talkText = packet.getDataInput().readUTF();
                        actor.title = packet.getDataInput().readUTF();
                    }

                    if (TileMap.pathMode == 3) {
                        PacketSender.getInstance().sendShortF(actorId);
                        actor.initFormation();
                    }

                    if (BattleScene.battleMode == 1) {
                        // renumber the members of both sides
                        byte firstSideIndex = 0;
                        byte secondSideIndex = 0;

                        // hairStyle 1 and 2 mark the two sides, and each member's hairColor
                        // becomes its 0-based position within its side, in list order. Sides 1, 2,
                        // 1 give colors 0, 0, 1.
                        for (int i = 0; i < BattleScene.actors.size(); ++i) {
                            Character member;
                            if ((member = (Character) BattleScene.actors.get(i)).hairStyle == 1) {
                                member.hairColor = firstSideIndex;
                                firstSideIndex++;
                            } else if (member.hairStyle == 2) {
                                member.hairColor = secondSideIndex;
                                secondSideIndex++;
                            }
                        }

                        // The first actor updated after the battle starts becomes the camera focus
                        // when none is set yet.
                        if (BattleScene.battleStarted && BattleScene.cameraFocus == null) {
                            BattleScene.cameraFocus = actor;
                        }
                    }
                } else {
                    // Trigger 3 becomes -1 before enterMap for these linked objects.
                    if (triggerId == 3) {
                        triggerId = -1;
                    }

                    // Pose 4 for mode 2 and pose 2 for mode 3.
                    actor.pose = 4;
                    if (actor.combatMode == 3) {
                        actor.pose = 2;
                    }

                    // groupId, direction, linked sprite id and facing follow in that order; these
                    // objects move at speed (2, 2).
                    actor.groupId = packet.getDataInput().readShort();
                    byte direction = packet.getDataInput().readByte();
                    short spriteId = packet.getDataInput().readShort();
                    byte facing = packet.getDataInput().readByte();
                    actor.setSpeed(2, 2);
                    actor.facing = facing;
                    actor.linkId = spriteId;
                    actor.setDirection(direction);
                    if (TileMap.pathMode == 4) {
                        actor.mount = new Hero(actor.typeId, actor.posX, actor.posY, 0, (byte) actor.facing);
                        actor.mountBobSpeed = 4;
                    }
                }

                // Every updated actor leaves tracks, enters the map at the trigger and has its
                // name width measured again.
                actor.leavesTracks = true;
                actor.enterMap(triggerId);
                actor.measureName();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Plays the departure of another player: the id, then an action byte. The hero, an unknown or
     * already removed player, and a packet without the action byte are ignored. A matched player
     * is marked removed first, then given an effect or a walk-off target by action.
     */
    public static void handleObjectAction(PacketBuffer packet) {
        try {
            short actorId = packet.getDataInput().readShort();
            // A packet that holds only the id ends here without reading the action byte.
            if (packet.getDataInput().available() == 0) {
                return;
            }

            byte action = packet.getDataInput().readByte();
            if (actorId == BattleScene.hero.typeId) {
                return;
            }

            Character actor;
            if ((actor = Character.find(actorId, (byte) 0)) != null && !actor.removed) {
                // removed is set before the switch, so every branch that follows acts on a player
                // already leaving the scene.
                actor.removed = true;
                // With low graphics no effect is shown; pending events of kind 0 are completed at
                // once.
                if (GameState.lowGraphic) {
                    BattleScene.completeEvents((byte) 0);
                    return;
                }

                switch (action) {
                    case 1:
                        actor.stunTimer = 8;
                        if (BattleScene.allowAll) {
                            BattleScene.spawnEffect((short) 31, 0, actor.posX, actor.posY, (byte) actor.facing, null);
                        }
                        break;
                    case 2:
                        // Near the left or right edge (within 100 px) the player walks off that
                        // side for 10 ticks, to x 0 or to the map's pixel width. Elsewhere effect
                        // 80 plays at mid height.
                        if (actor.posX < 100) {
                            actor.stunTimer = 10;
                            actor.targetX = 0;
                            return;
                        }

                        if (actor.posX > GameState.tileMap.pixelWidth - 100) {
                            actor.stunTimer = 10;
                            actor.targetX = GameState.tileMap.pixelWidth;
                            return;
                        }

                        BattleScene.spawnEffect((short) 80, 0, actor.posX, actor.posY - actor.height / 2, (byte) actor.facing, null);
                        break;
                    case 3:
                        // For characters, the overlay hero with the same id is looked for. When
                        // one exists and a trigger row starts at the current map, the player is
                        // stunned 80 ticks and respawned at the overlay's x and the row's y. An
                        // overlay without such a row, or no overlay at all, shows effect 80
                        // instead.
                        if (actor.combatMode != 2 && actor.combatMode != 3) {
                            for (int i = 0; i < BattleScene.overlays.size(); ++i) {
                                Character hero;
                                if ((hero = (Hero) BattleScene.overlays.get(i)).typeId == actor.typeId) {
                                    for (int j = 0; j < TileMap.tileMatrix.length; ++j) {
                                        if (TileMap.tileMatrix[j][0] == GameState.tileMap.tileId) {
                                            actor.stunTimer = 80;
                                            actor.spawnAt((byte) (TileMap.tileMatrix[j][2] - 1), hero.posX, TileMap.tileMatrix[j][4]);
                                            return;
                                        }
                                    }
                                    break;
                                }
                            }

                            BattleScene.spawnEffect((short) 80, 0, actor.posX, actor.posY - actor.height / 2, (byte) actor.facing, null);
                        } else {
                            // Modes 2 and 3 only get the 80-tick stun.
                            actor.stunTimer = 80;
                        }
                        break;
                    default:
                        BattleScene.spawnEffect((short) 80, 0, actor.posX, actor.posY - actor.height / 2, (byte) actor.facing, null);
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

    /**
     * Sets the static defaults when the class loads. Unlike clears, it puts pendingRegionR,
     * pendingIndexN, pendingSlotV and lastMapId at -1 and leaves the widget and image fields
     * alone.
     */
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


	/**
	 * Spawns loot pickups: a list of drop records, then a source character (id and type) and a
	 * fallback character of type 0. The drops appear at the source's position, or at the
	 * fallback's when the source is gone. Up to three drops share that point; more are spread on
	 * rings around it.
	 */
	public static void spawnDrops(PacketBuffer packet) {
		try {
			ActorList drops = new ActorList();
			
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
			
			// The source and fallback ids come after all the drop records, so the whole list is
			// read before any position is known.
			short sourceId = packet.getDataInput().readShort();
			byte sourceType = packet.getDataInput().readByte();
			short fallbackId = packet.getDataInput().readShort();
			
			int sx = 0;
			int sy = 0;
			Character source;
			if ((source = Character.find(sourceId, sourceType)) != null) {
				sx = source.posX;
				sy = source.posY;
			} else {
				Character fallback;
				if ((fallback = Character.find(fallbackId, (byte) 0)) != null) {
					sx = fallback.posX;
					sy = fallback.posY;
				}
			}
			
			// Neither character found leaves the point at (0, 0) and nothing spawns; a character
			// standing exactly at (0, 0) is skipped the same way.
			if (sx == 0 && sy == 0) {
				return;
			}
			
			// Three or fewer drops all spawn on the source point.
			if (drops.size() <= 3) {
				for (int i = 0; i < drops.size(); i++) {
					ItemEntry entry = (ItemEntry) drops.get(i);
					Pickup pickup;
					BattleScene.addUnit(pickup = new Pickup(entry.typeId, entry.type, entry.name, sx, sy, entry.iconId, entry.badgeIndex));
				}
				return;
			}

			// more than three drops: spread them on rings around the source
			int ringRadius = 40;
			// Ring sizes by drop index: 0-7 on radius 40 every 45°, 8-19 on radius 60 every 30°,
			// 20-35 on radius 80 every 22°, 36 and up on radius 100 every 15°. Each ring starts at
			// a random angle below its step.
			int ringStepDeg = 45;
			int angle = MathUtil.randomBelow(45);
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

				// cos and sin are scaled by 1000 here. At angle 0 with cos 1000 and radius 40 the
				// drop lands at sx + 40, sy.
				int posX = sx + MathUtil.cos(MathUtil.normalizeAngle(angle)) * ringRadius / 1000;
				int posY = sy + MathUtil.sin(MathUtil.normalizeAngle(angle)) * ringRadius / 1000;
				ItemEntry entry = (ItemEntry) drops.get(ringCount);
				Pickup pickup;
				// The pickup gets both the source point and its ring point.
				BattleScene.addUnit(pickup = new Pickup(entry.typeId, entry.type, entry.name, sx, sy, entry.iconId, entry.badgeIndex, posX, posY));
				angle += ringStepDeg;
			}
			return;
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	/**
	 * Handles a pickup reaching a character: the pickup id and type, then the target id. It shows
	 * the pickup's name as a popup over the target. When the hero collects an object of type 5, it
	 * advances a matching quest objective.
	 */
	public static void handleHit(PacketBuffer packet) {
		try {
			short objectId = packet.getDataInput().readShort();
			byte objectType = packet.getDataInput().readByte();
			short targetId = packet.getDataInput().readShort();

			// The found object is cast to Pickup; a lookup that yields another class throws and
			// the empty catch ends the handler.
			Character actor1 = (Pickup) Character.find(objectId, objectType);
			if (actor1 == null || actor1.isImmovable()) {
				return;
			}
			
			Character actor2 = Character.find(targetId, (byte) 0);
			// A target that is gone or immovable makes the pickup disappear without any popup.
			if (actor2 == null || actor2.isImmovable()) {
				actor1.removed = true;
				return;
			}

			// The hero receiving a pickup dismisses kind 8 tutorial hints, and in tutorial stage 9
			// confirms the current hint with false.
			if (actor2 == BattleScene.hero) {
				if (BattleScene.stageId == 9) {
					TutorialHint.onConfirm(false);
				}
				TutorialHint.removeByKind(8);
			}

			// With low graphics only the hero's pickups get a popup.
			if (!GameState.lowGraphic || actor2 == BattleScene.hero) {
				// Kind 4 with pose 5 uses style 10 in the text color. Kinds 3 and 4 with a
				// positive pose use the negated pose as style, for example pose 2 gives style -2.
				// Everything else uses style 5.
				if (actor1.kind == 4 && actor1.pose == 5) {
					BattleScene.queuePopup(actor1.displayName, actor2.posX, actor2.posY - actor2.height / 2, (byte) 10, PanelSkin.textColor, 0);
				} else {
					if (actor1.kind == 3 || actor1.kind == 4) {
						if (actor1.pose > 0) {
							BattleScene.queuePopup(actor1.displayName, actor2.posX, actor2.posY - actor2.height / 2, (byte) (-actor1.pose));
						} else {
							BattleScene.queuePopup(actor1.displayName, actor2.posX, actor2.posY - actor2.height / 2, (byte) 5);
						}
					} else {
						BattleScene.queuePopup(actor1.displayName, actor2.posX, actor2.posY - actor2.height / 2, (byte) 5);
					}
				}
			}
			
			actor1.lastTarget = actor2;
			
			if (actor2 != BattleScene.hero || objectType != 5) {
				return;
			}
			
			// advance the first open objective that matches this object
			short questItemId = actor1.groupId;
			Message npc2 = null;
			boolean preferredFound = false;
			
			// Only quests with role 1 are searched. A quest qualifies when it has a kind 2 slot
			// for this item whose level is below its count. Once a quest is chosen, later quests
			// with a higher category are skipped, and an equal or lower one replaces it. Category
			// 1 ends the search at once. Quests A (category 3), B (2) and C (1) that all qualify
			// end on C.
			for (int i2 = 0; i2 < Player.questList.size() && !preferredFound; i2++) {
				Message npc2a = (Message) Player.questList.get(i2);
				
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
			
			// Only the first open matching slot of the chosen quest gains one level.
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
	/**
	 * Attaches an achievement to a pickup, only in map mode 7. The pickup id and type are followed
	 * by the achievement kind. The first achievement of that kind becomes the pickup's owner;
	 * without one the pickup is removed.
	 */
	public static void handleStatusChange(PacketBuffer packet) {
		try {
			// In other modes nothing is read, so the whole packet is skipped.
			if (TileMap.pathMode != 7) {
				return;
			}
			short objectId = packet.getDataInput().readShort();
			byte objectType = packet.getDataInput().readByte();
			byte achievementId = packet.getDataInput().readByte();
			Pickup actor;
			if ((actor = (Pickup) Character.find(objectId, objectType)) == null || actor.isImmovable()) {
				return;
			}
			Achievements achievement = null;
			Achievements candidate;
			for (int i = 0; i < BattleScene.achievements.size(); i++) {
				if ((candidate = (Achievements) BattleScene.achievements.get(i)).kind == achievementId) {
					achievement = candidate;
					break;
				}
			}
			if (achievement != null) {
				actor.owner = achievement;
			} else {
				actor.removed = true;
			}
			return;
		} catch (Exception exception) {
		}
	}
	
	/**
	 * Removes a character that the server reports dead. The hero is never removed here, and a
	 * character already removed is left alone.
	 */
	public static void handleMobDeath(PacketBuffer packet) {
		try {
			// Java evaluates arguments left to right, so the short id is read before the type
			// byte, matching the wire order.
			Character attacker = Character.find(packet.getDataInput().readShort(), packet.getDataInput().readByte());
			if (attacker == BattleScene.hero) {
				return;
			}
			
			if (attacker == null || attacker.removed) {
				return;
			}
			
			attacker.removed = true;
			// A short stun of 2 ticks comes with the removal.
			attacker.stunTimer = 2;
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	


	private static short storedValue;

	/**
	 * Applies one inventory change to the given list; listKind says which list it is: 100 for the
	 * main items, 99 for the store, 110 for the crew store. Mode 0 replaces every entry of one
	 * type, 1 adds or replaces one entry, 2 removes one, 3 updates exp, gold, points and (main
	 * list only) hp and ranks, and 6 updates a capacity. Afterwards it clears the bag-full flag
	 * when there is room and sorts the list when a menu showing it needs a reload.
	 */
	private void processItemUpdate(PacketBuffer packet, ActorList list, byte listKind) {
		try {
			// 读取操作模式和类型
			byte mode = packet.getDataInput().readByte();
			byte itemType = packet.getDataInput().readByte();
			// All entries of the type are removed first, so afterwards the list holds exactly the
			// entries this packet carries for it. Type 4 and 8 entries use readPlacedItem, 3
			// readEquipItem, 5 readConsumable and 7 readBonusItem. A reader returning null drops
			// that entry only.
			if (mode == 0) {
				ItemEntry.removeByType(itemType, list);
				byte count = packet.getDataInput().readByte();
				if (itemType == 4 || itemType == 8) {
					for (int i = 0; i < count; i++) {
						EquipItem  预留宝石;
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
				// already exists, the new one replaces it at that entry's index so its position in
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
							list.set(received, index);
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
							list.set(received, index);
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
							list.set(received, index);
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
						list.set(received, index);
					}
				}
				// Only mode 1 sets needsReload, so only an add or replace leads to the sort at the
				// end.
				ItemGridPanel.needsReload = true;
			} else if (mode == 2) {
				short typeId = packet.getDataInput().readShort();
				ItemEntry removed;
				// The removed entry is emptied and made visible before it leaves the list, so
				// anything still holding that object sees a stack of 0.
				if ((removed = ItemEntry.findByType(itemType, typeId, list)) != null) {
					removed.stack = 0;
					removed.visible = true;
					list.remove(removed);
				}
				// 主列表中移除类型 4 的物品时，清除技能栏中对它的引用
				if (listKind == 100 && itemType == 4) {
					for (int row = 0; row < Player.debuffTimer.length; row++) {
						for (int col = 0; col < Player.debuffTimer[row].length; col++) {
							CursorState slot;
							if ((slot = Player.debuffTimer[row][col]).entity != null && slot.entity.typeId == typeId) {
								slot.entity = null;
							}
						}
					}
				}
			} else if (mode == 3) {
				
				// Exp and gold are read in every case but are stored only for the main list, so
				// the other lists simply skip them.
				long exp = packet.getDataInput().readLong();
				int gold = packet.getDataInput().readInt();
				
				byte rankChanged;
				if (listKind == 100) {
					rankChanged = 0;
					short hp = packet.getDataInput().readShort(); 
					
					short hpChange = hp;
					int goldChange = gold;
					long expChange = exp;

					// Exp
					if (BattleScene.hero.exp > expChange) {
						if (GameState.stage == GameState.menuBar || GameState.stage == GameState.leftMenu) {
							ItemListScreen.spawnLabel(new StringBuffer("-").append(BattleScene.hero.exp - expChange).toString(), MenuPanel.sideX - 20, MenuPanel.padding + 10, (byte) 10, PanelSkin.textColor, 0);
						} else if (GameState.stage == GameState.player) {
							BattleScene.queuePopup(new StringBuffer("-").append(BattleScene.hero.exp - expChange).toString(), BattleScene.hero.posX, BattleScene.hero.posY - BattleScene.hero.height, (byte) 10, PanelSkin.textColor, 0);
						}
					}
					
					// Gold
					if (BattleScene.hero.gold > goldChange) {
						if (GameState.stage == GameState.menuBar || GameState.stage == GameState.leftMenu) {
							ItemListScreen.spawnLabel(new StringBuffer("-").append(BattleScene.hero.gold - goldChange).toString(), MenuPanel.sideX - 20, MenuPanel.padding + 23, (byte) 10, PanelSkin.textColor, 1);
						} else if (GameState.stage == GameState.player) {
							BattleScene.queuePopup(new StringBuffer("-").append(BattleScene.hero.gold - goldChange).toString(), BattleScene.hero.posX, BattleScene.hero.posY - BattleScene.hero.height, (byte) 10, PanelSkin.textColor, 1);
							HudPanel.shakeTime = 40;
							HudPanel.shakeIndex = 0;
						}
					}
					
					// Cur HP
					if (Player.checksum > hpChange && GameState.stage == GameState.player) {
						BattleScene.queuePopup(new StringBuffer("-").append(Player.checksum - hpChange).toString(), BattleScene.hero.posX, BattleScene.hero.posY - BattleScene.hero.height, (byte) 10, PanelSkin.textColor, 2);
						HudPanel.shakeTime = 40;
						HudPanel.shakeIndex = 1;
					}
					
					BattleScene.hero.exp = exp;
					BattleScene.hero.gold = gold;
					Player.checksum = hp;
					// rankA and flagA are compared with their stored values, and either one
					// changing shakes HUD element 1. rankB and flagB are stored without
					// comparison. rankB is read between the new rankA and its assignment, which
					// matches the wire order.
					Player.reviveFlag = packet.getDataInput().readShort();
					byte newRankA;
					if ((newRankA = packet.getDataInput().readByte()) != Player.rankA) {
						rankChanged = 1;
					}
					Player.rankB = packet.getDataInput().readByte();
					Player.rankA = newRankA;
					byte newFlagA;
					if ((newFlagA = packet.getDataInput().readByte()) != Player.flagA) {
						rankChanged = 1;
					}
					Player.flagA = newFlagA;
					Player.flagB = packet.getDataInput().readByte();
					if (rankChanged != 0) {
						HudPanel.shakeTime = 40;
						HudPanel.shakeIndex = 1;
					}
				}
				// The points change is shown with its sign only while the right menu is the
				// current stage, on the third label row (36 px down). 50 going to 80 shows "+30".
				int energyChange = packet.getDataInput().readInt();
				if (energyChange != BattleScene.hero.points && GameState.rightMenu != null && GameState.stage == GameState.rightMenu) {
					String text;
					if (BattleScene.hero.points > energyChange) {
						text = new StringBuffer("-").append(BattleScene.hero.points - energyChange).toString();
					} else {
						text = new StringBuffer("+").append(energyChange - BattleScene.hero.points).toString();
					}
					ItemListScreen.spawnLabel(text, MenuPanel.sideX - 20, MenuPanel.padding + 36, (byte) 10, PanelSkin.textColor, 7);
				}
				BattleScene.hero.points = energyChange;
			} else if (mode == 6) {
				// Mode 6 sets the main list's capacity or the store's retry limit; the crew store
				// reads nothing here. A new retry limit is copied into every kind 7 panel of the
				// open left menu.
				if (listKind == 100) {
					Player.maxItems = packet.getDataInput().readShort();
				} else if (listKind == 99) {
					Player.retryLimit = packet.getDataInput().readShort();
					if (GameState.stage == GameState.leftMenu) {
						for (int i = 0; i < GameState.leftMenu.items.size(); i++) {
							MenuPanel entry;
							if ((entry = (MenuPanel) GameState.leftMenu.items.get(i)).kind == 7) {
								entry.offset = Player.retryLimit;
							}
						}
					}
				}
			}
			ItemListScreen.enabled = true;
			int itemCount;
			// Checked after every mode, so any change that leaves the main list under capacity
			// ends the bag-full state.
			if (listKind == 100 && Player.bagFull && (itemCount = Player.itemList.size()) < Player.maxItems) {
				Player.bagFull = false;
			}
			// When no menu screen is showing, needsReload stays true, so the sort happens on a
			// later update that arrives while one is open.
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

	/**
	 * Reads a type 4 or type 8 item: an item id and a stack count. A template that has been synced
	 * from the server supplies the name, icon, prices and description. Otherwise a bare item is
	 * built and added to EquipItem.itemList. The result also replaces matching entries in the
	 * cursor grid. Errors are printed and the item built so far, or null, is returned.
	 */
	private static EquipItem readPlacedItem(PacketBuffer packet, boolean bound, byte itemType) {
		EquipItem typedItem = null;
		try {
			short itemId = packet.getDataInput().readShort();
			short stackCount = packet.getDataInput().readShort();
			EquipItem template = null;
			// Type 4 templates come from getOrCreate; type 8 templates from itemMap3, keyed by the
			// id as decimal text.
			if (itemType == 4) {
				template = EquipItem.getOrCreate(itemId);
			}
			if (itemType == 8) {
				template = (EquipItem) ItemEntry.itemMap3.get((new StringBuffer()).append(itemId).toString());
			}
			if (template.serverSynced) {
				typedItem = new EquipItem(itemType, itemId, template.iconId, template.name, template.kind);
				typedItem.applyUpdate(template.ownedCount, template.rank, template.sellPrice, template.rarity4, template.cost, template.subType, template.tooltip);
				typedItem.stack = stackCount;
				// bound sets simple; openItemWindow passes true and the inventory paths false.
				typedItem.simple = bound;
				typedItem.addLines(template.description);
			} else {
				typedItem = new EquipItem(itemType, itemId, stackCount, bound);
				EquipItem.itemList.add(typedItem);
			}
			CursorState.replaceInGrid(typedItem);
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		return typedItem;
	}

	
	/**
	 * Reads a priced entry: a byte id, a name, a sub type, a price and a value. The Pieces
	 * constructor takes value before price, so the two shorts swap places relative to the wire.
	 */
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

	/**
	 * Reads a byte id, a description, one skipped byte, a duration and one skipped short. The kind
	 * argument comes from the caller (103 or 108 in openItemWindow).
	 */
	private static Item readSkillEntry(PacketBuffer packet, byte kind) {
		Item entry = null;
		try {
			byte typeId = packet.getDataInput().readByte();
			String description = packet.getDataInput().readUTF();
			packet.getDataInput().readByte();
			short duration = packet.getDataInput().readShort();
			packet.getDataInput().readShort();
			entry = new Item(typeId, duration, description, kind);
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		return entry;
	}

	/**
	 * Reads a card: a code, a name, a description, a value and a count-prefixed list of stat ids.
	 * It is marked simple and its description is split into display lines.
	 */
	private static ItemCard readQuestEntry(PacketBuffer packet) {
		ItemCard card = null;
		try {
			byte code = packet.getDataInput().readByte();
			String name = packet.getDataInput().readUTF();
			String description = packet.getDataInput().readUTF();
			short value = packet.getDataInput().readShort();
			byte statCount = packet.getDataInput().readByte();
			short[] statIds = new short[statCount];
			for (int i = 0; i < statIds.length; i++) {
				statIds[i] = packet.getDataInput().readShort();
			}
			card = new ItemCard(code, value, name, description, statIds);
			card.simple = true;
			card.addLines(card.description);
			return card;
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		return card;
	}

	/**
	 * Builds a type 7 entry from its itemMap2 template plus the amount read here. A missing
	 * template makes the template access throw, and null is returned after printing.
	 */
	private static ShopItem readBonusItem(PacketBuffer packet, boolean bound) {
		ShopItem bonusItem = null;
		try {
			byte typeId = packet.getDataInput().readByte();
			short amount = packet.getDataInput().readShort();
			ShopItem template = (ShopItem) ItemEntry.itemMap2.get((new StringBuffer()).append(typeId).toString());
			bonusItem = new ShopItem((byte) 7, typeId, template.name, (byte) template.tier, (byte) template.iconId, amount, template.ownedCount, template.rank, template.kind);
			bonusItem.simple = bound;
			bonusItem.addLines(template.description);
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		return bonusItem;
	}

	/**
	 * Reads a full equipment record and returns it as a type 3 Buff. Base stats and bonus stats
	 * are merged into one array with the bonus ones marked state 4. The per-level bonus shorts are
	 * kept in stats. A level above 0 adds " +level" to the display name.
	 */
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
			// statsOut only holds the base stats until they are copied into allStatsOut, ahead of
			// the bonus stats.
			ItemStat[] statsOut = new ItemStat[baseStatCount];
			for (int i = 0; i < baseStatCount; i++) {
				byte statType = packet.getDataInput().readByte();
				short statValue = packet.getDataInput().readShort();
				statsOut[i] = new ItemStat(statType, statValue);
			}
			byte bonusCount = packet.getDataInput().readByte();
			// Two base stats and one bonus stat give a three-slot array: base at 0 and 1, bonus at
			// 2 with state 4.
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
			result.group = grade;
			result.level = level;
			// Name "Sword" at level 3 displays as "Sword +3"; level 0 keeps the plain name.
			if (result.level > 0) {
				result.displayName = (new StringBuffer(String.valueOf(result.name))).append(" +").append(result.level).toString();
			} else {
				result.displayName = result.name;
			}
			result.hasExtra = hasExtra;
			result.stats = levelBonuses;
			result.hasBadge = category;
			// The category byte is kept in hasBadge, and a value of 1 also forces kind 1.
			if (result.hasBadge == 1) {
				result.kind = 1;
			}
			// The byte read as kind is stored in flags.
			result.flags = kind;
			result.setTypes(allStatsOut);
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		return result;
	}

	/**
	 * Reads an id, a name and a stack count into a type 5 entry with the default description; any
	 * read error returns what was built, without printing.
	 */
	private static Prompt readConsumable(PacketBuffer packet) {
		Prompt prompt = null;
		try {
			short typeId = packet.getDataInput().readShort();
			String name = packet.getDataInput().readUTF();
			short stack = packet.getDataInput().readShort();
			prompt = new Prompt((byte) 5, typeId, name);
			prompt.stack = stack;
			prompt.addLines(Strings.defaultText);
		} catch (Exception exception) {
		}
		return prompt;
	}
	
	/**
	 * Main item list updates, list kind 100.
	 */
	public final void handleMapPlayerUpdate(PacketBuffer packet) {
		processItemUpdate(packet, Player.itemList, (byte) 100);
	}

	/**
	 * Store list updates, list kind 99.
	 */
	public final void handleNpcUpdate(PacketBuffer packet) {
		processItemUpdate(packet, Player.storeList, (byte) 99);
	}

	/**
	 * Crew store updates, list kind 110, reached through clan packet type 19.
	 */
	private void handleCrewStoreUpdate(PacketBuffer packet) {
		processItemUpdate(packet, Player.crewStore, (byte) 110);
	}

	
	/**
	 * Sets the stack of a type 4 item in the main list. An unknown item ignores the rest of the
	 * packet. Sub types 1 and 2 are also reported to the HUD. A stack of 0 or less removes the
	 * item, clears the hero's two use-item references, ends the bag-full state when there is room
	 * again, and empties every skill bar cell that held it.
	 */
	public static void handleItemRemoval(PacketBuffer packet) {
		try {
			short typeId = packet.getDataInput().readShort();
			ItemEntry entry;
			if ((entry = ItemEntry.findByType((byte) 4, typeId, Player.itemList)) != null) {
				short stack = packet.getDataInput().readShort();
				entry.stack = stack;
				if (entry.subType == 1 || entry.subType == 2) {
					HudPanel.addMonster(entry);
				}
				if (stack <= 0) {
					BattleScene.hero.useItemB = null;
					BattleScene.hero.useItemA = null;
					Player.itemList.remove(entry);
					int itemCount;
					if (Player.bagFull && (itemCount = Player.itemList.size()) < Player.maxItems) {
						Player.bagFull = false;
					}
					// Every row and column of the skill bar is checked, so the item is removed
					// from every key mode's layout.
					for (int row = 0; row < Player.debuffTimer.length; row++) {
						for (int col = 0; col < Player.debuffTimer[row].length; col++) {
							CursorState slot;
							if ((slot = Player.debuffTimer[row][col]).entity != null && slot.entity.typeId == typeId) {
								slot.entity = null;
							}
						}
					}
				}
			}
		} catch (Exception exception) {
		}
	}




    /**
     * Updates a character's HP and, unless the type byte is 1, its MP from the server.
     * Changes are shown as floating text for the local player.
     */
    public final void updateStats(PacketBuffer buffer) {
        // Applies a server hp and mp update to one character. It shows changes as floating text
        // over the hero only, and cycles a vertical offset so popups that follow one another do
        // not overlap.
        try {
            short charId = buffer.getDataInput().readShort();
            byte charType = buffer.getDataInput().readByte();
            Character character = Character.find(charId, charType);

            if (character == null) return;
            if (character.isImmovable()) return;

            character.maxHp = buffer.getDataInput().readInt();
            int newHp = buffer.getDataInput().readInt();
            int hpDelta;

            // The new hp is applied only when the delta is nonzero; a delta of 0 keeps the stored
            // hp even if the value sent differs.
            if ((hpDelta = buffer.getDataInput().readInt()) != 0) {
                String dmgText = new StringBuffer().append(hpDelta).toString();

                if (hpDelta > 0) {
                    // (char) 43 is '+', so a gain of 25 shows "+25" and a loss of 25 shows "-25".
                    dmgText = new StringBuffer().append((char) 43).append(hpDelta).toString();
                }
                character.hp = newHp;

                if (character == BattleScene.hero) {
                    // The popup sits 12 px left of center, three quarters of the height up, minus
                    // the offset. A height of 52 gives 52/4*3 = 39 px.
                    BattleScene.queuePopup(dmgText,
                                                 (int) (character.posX - 12),
                                                 (int) ((character.posY - character.height / 4 * 3) - tickCount),
                                                 (byte) 3);
                }
            }
            // A character in state 4 that now has hp above 0 is revived.
            if (character.state == 4 && character.hp > 0) {
                character.revive();
            }
            int lists;

            // Party entries are matched on id and updated only when the packet's type is 0.
            for (lists = 0; lists < Player.partyList.size(); lists++) {
                Notice boss;

                if ((boss = (Notice) Player.partyList.get(lists)).id != charId) continue;
                if (charType != (byte) 0) continue;
                boss.setPosition(newHp, character.maxHp, character.level);
            }

            // Type 1 characters carry no mp block. The mp values reuse the hp variables and show
            // to the right of center with style 4.
            if (charType != (byte) 1) {
                character.maxMp = buffer.getDataInput().readInt();
                newHp = buffer.getDataInput().readInt();

                if ((hpDelta = buffer.getDataInput().readInt()) != 0) {
                    String mpText = new StringBuffer().append(hpDelta).toString();

                    if (hpDelta > 0) {
                        mpText = new StringBuffer().append((char) 43).append(hpDelta).toString();
                    }
                    character.mp = newHp;

                    if (character == BattleScene.hero) {
                        BattleScene.queuePopup(mpText,
                                                     (int) (character.posX + 12),
                                                     (int) ((character.posY - character.height / 4 * 3) - tickCount),
                                                     (byte) 4);
                    }
                }
            }
            // The offset advances on every call, shown or not: 0, 10, 20, then back to 0, because
            // 30 exceeds 20 and resets.
            tickCount += 10;

            if (tickCount > 20) {
                tickCount = 0;
            }
        } catch (Exception e) {
            // Silently ignore
        }
    }

    /**
     * Updates a character's mode bytes and pose. For the local player the status label
     * is refreshed and a notice is shown when the first mode turns on or off.
     */
    public static void updateAppearance(PacketBuffer buffer) {
        try {
            Character player;
            // The id and the three mode bytes are read before the lookup, so the pose that follows
            // is read only for characters that are found.
            short typeId = buffer.getDataInput().readShort();
            byte newModeA = buffer.getDataInput().readByte();
            byte newModeB = buffer.getDataInput().readByte();
            byte newModeC = buffer.getDataInput().readByte();

            if ((player = Character.find(typeId, (byte) 0)) == null) return;
            if (player.isImmovable()) return;

            byte oldModeA = player.animatedIcon;
            player.animatedIcon = newModeA;
            player.emote = newModeB;
            player.hideCape = newModeC;

            if (player == BattleScene.hero) {
                // The label defaults to active and switches to inactive only when the first mode
                // is 0.
                GameState.player.toggleButton.label = Strings.statusActive;

                if (newModeA == (byte) 0) {
                    GameState.player.toggleButton.label = Strings.statusInactive;
                }

                // In map mode 1 the new first mode is echoed back to the server.
                if (TileMap.pathMode == 1) {
                    PacketSender.getInstance().sendBytePair(newModeA, (byte) 1);
                }

                // The enabled notice appears only on a change from 0 to nonzero. The disabled
                // notice appears only on a change from nonzero to 0.
                if (oldModeA == (byte) 0 && newModeA != (byte) 0) {
                    HudPanel.setCenterNotice(Strings.msgEnabled, Fonts.yellow);
                } else if (oldModeA != (byte) 0 && newModeA == (byte) 0) {
                    HudPanel.setCenterNotice(Strings.msgDisabled, Fonts.yellow);
                }
            }
            // A short is skipped before the pose byte.
            buffer.getDataInput().readShort();
            player.pose = buffer.getDataInput().readByte();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the table of slot ids into Player.pendingPartyMembers.
     */
    public static void loadShortTable(PacketBuffer buffer) {
        try {
            byte count;
            // The count is a signed byte, so the table holds at most 127 ids. A count read as
            // negative makes the array constructor throw, the catch swallows it, and
            // Player.pendingPartyMembers keeps its previous table.
            Player.pendingPartyMembers = new short[count = buffer.getDataInput().readByte()];

            for (int i = 0; i < count; i++) {
                Player.pendingPartyMembers[i] = buffer.getDataInput().readShort();
            }
        } catch (Exception e) {
            // Silently ignore
        }
    }

    /**
     * Plays an action on a character; the action byte selects the effect to trigger.
     */
    public final void handleEntityAction(PacketBuffer buffer) {
        try {
            byte actionType = buffer.getDataInput().readByte();
            short entityId  = buffer.getDataInput().readShort();
            byte entityType = buffer.getDataInput().readByte();
            short param     = buffer.getDataInput().readShort();
            Character target;

            if ((target = Character.find((int) entityId, entityType)) == null) return;
            if (target.isImmovable()) return;

            switch (actionType) {
                case 0: {
                    // For the hero, stage 13 queues ripple 13 and otherwise reaching level 20
                    // queues ripple 19. Equipment lines whose item maxLevel equals the hero's
                    // level and whose slot is the minimum bonus slot get bonus 4.
                    if (target == BattleScene.hero) {
                        if (BattleScene.stageId == 13) {
                            BattleScene.queueRipple(13, 0);
                        } else if (BattleScene.hero.level == 20) {
                            BattleScene.queueRipple(19, 0);
                        }
                        for (int i = 0; i < Player.itemList.size(); i++) {
                            ItemEntry inputIdx;

                            if ((inputIdx = (ItemEntry) Player.itemList.get(i)).type != (byte) 3) continue;
                            if (inputIdx.maxLevel != BattleScene.hero.level) continue;

                            for (int j = 0; j < inputIdx.lines.size(); j++) {
                                ItemInfo itemHashTable2;

                                if ((itemHashTable2 = (ItemInfo) inputIdx.lines.get(j)).slot == ItemInfo.minBonus) {
                                    itemHashTable2.bonus = (byte) 4;
                                }
                            }
                        }
                    }
                    // Effect 28 plays on the target in every case, hero or not.
                    BattleScene.spawnEffect((short) 28,
                                              0,
                                              target.posX,
                                              target.posY,
                                              (int) target.typeId,
                                              (int) target.direction,
                                              (byte) target.facing,
                                              target);
                }
                break;
                case 1: {
                    // When the hero is on the menu bar or left menu, the play screen opens before
                    // skill 165 triggers.
                    if (target == BattleScene.hero && (GameState.stage == GameState.menuBar || GameState.stage == GameState.leftMenu)) {
                        GameState.player.open();
                    }
                    target.triggerSkill((byte) 3, (short) 165, (short) 0);
                }
                break;
                case 2: {
                    // Position arrives in tiles of 24 pixels
                    short posX = (short) (buffer.getDataInput().readShort() * 24);
                    short posY = (short) (buffer.getDataInput().readShort() * 24);
                    target.posX = posX;
                    target.posY = posY;
                    target.triggerSkill((byte) 3, (short) 17, param);
                }
                break;
                case 3: {
                    BattleScene.spawnEffect((short) 46,
                                              0,
                                              target.posX,
                                              target.posY,
                                              (int) target.typeId,
                                              (int) target.direction,
                                              (byte) target.facing,
                                              target);
                }
                break;
                case 4: {
                    // Action 4 reads a move id and category and plays effect 96; action 5 reads
                    // the same pair for effect 97. Both pass the param read earlier as the last
                    // argument.
                    short moveId = buffer.getDataInput().readShort();
                    byte category = buffer.getDataInput().readByte();
                    BattleScene.spawnEffect((short) 96,
                                              0,
                                              target.posX,
                                              target.posY,
                                              moveId,
                                              category,
                                              (byte) target.facing,
                                              target,
                                              param);
                }
                break;
                case 5: {
                    short castId = buffer.getDataInput().readShort();
                    byte castCat = buffer.getDataInput().readByte();
                    BattleScene.spawnEffect((short) 97,
                                              0,
                                              target.posX,
                                              target.posY,
                                              castId,
                                              castCat,
                                              (byte) target.facing,
                                              target,
                                              param);
                }
                break;
                case 6: {
                    // The source is looked up from the packet in argument order, short then byte.
                    // Effect 101 is drawn from it only when found, and onEnter runs on the target
                    // either way.
                    Character sourceChar = Character.find(buffer.getDataInput().readShort(),
                                                                buffer.getDataInput().readByte());

                    if (sourceChar != null) {
                        BattleScene.spawnEffect((short) 101,
                                                  0,
                                                  sourceChar.posX,
                                                  sourceChar.posY,
                                                  (int) sourceChar.typeId,
                                                  (int) sourceChar.direction,
                                                  (byte) 0,
                                                  target);
                    }
                    target.onEnter();
                }
                break;
                case 7: {
                    BattleScene.spawnEffect((short) 101,
                                              0,
                                              target.posX,
                                              target.posY,
                                              (int) target.typeId,
                                              (int) target.direction,
                                              (byte) 0,
                                              target);
                }
                break;
                case 8: {
                    // Actions 8 and 9 take the effect variant from the next byte.
                    BattleScene.spawnEffect((short) 104,
                                              buffer.getDataInput().readByte(),
                                              target.posX,
                                              target.posY,
                                              (int) target.typeId,
                                              (int) target.direction,
                                              (byte) 0,
                                              target);
                }
                break;
                case 9: {
                    BattleScene.spawnEffect((short) 105,
                                              buffer.getDataInput().readByte(),
                                              target.posX,
                                              target.posY,
                                              (int) target.typeId,
                                              (int) target.direction,
                                              (byte) 0,
                                              target);
                }
                break;
                case 10: {
                    BattleScene.spawnEffect((short) 106,
                                              0,
                                              target.posX,
                                              target.posY,
                                              (int) target.typeId,
                                              (int) target.direction,
                                              (byte) 0,
                                              target);
                }
                break;
                case 11: {
                    BattleScene.spawnEffect((short) 115,
                                              0,
                                              target.posX,
                                              target.posY,
                                              0,
                                              (byte) 0,
                                              target);
                }
                break;
                case 12: {
                    // Ids 180..182 select effect variants 0..2
                    short skillIdA = buffer.getDataInput().readShort();
                    byte skillIdB = buffer.getDataInput().readByte();
                    short skillIdC = buffer.getDataInput().readShort();
                    int wandIdx = 0;

                    // Any id other than 180 to 182 keeps variant 0.
                    if (skillIdC == 180) {
                        wandIdx = 0;
                    }

                    if (skillIdC == 181) {
                        wandIdx = 1;
                    }

                    if (skillIdC == 182) {
                        wandIdx = 2;
                    }
                    BattleScene.spawnEffect((short) 127,
                                              wandIdx,
                                              target.posX,
                                              target.posY,
                                              (int) skillIdA,
                                              (int) skillIdB,
                                              (byte) 0,
                                              target);
                }
                break;
                case 13: {
                    // Ids 180..182 select effect variants 10..12
                    short skillIdA = buffer.getDataInput().readShort();
                    byte skillIdB = buffer.getDataInput().readByte();
                    short skillIdC = buffer.getDataInput().readShort();
                    int wandIdx = 0;

                    // Any id other than 180 to 182 keeps variant 0 here too, not 10.
                    if (skillIdC == 180) {
                        wandIdx = 10;
                    }

                    if (skillIdC == 181) {
                        wandIdx = 11;
                    }

                    if (skillIdC == 182) {
                        wandIdx = 12;
                    }
                    BattleScene.spawnEffect((short) 127,
                                              wandIdx,
                                              target.posX,
                                              target.posY,
                                              (int) skillIdA,
                                              (int) skillIdB,
                                              (byte) 0,
                                              target);
                }
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads a list of map objects and adds each one to the scene.
     * Each entry holds names, position, layout bytes and either frame ids or an animation.
     */
    public static void spawnMonsters(PacketBuffer buffer) {
        // Only the id is kept outside the loop; each record builds a fresh MapObject.
        MapObject npc;
        short entityId;

        try {
            byte count = buffer.getDataInput().readByte();
			for (int i = 0; i < (int) count; i++) {
                entityId = buffer.getDataInput().readShort();
                String name = buffer.getDataInput().readUTF();
                String title = buffer.getDataInput().readUTF();
                String npcTitle = buffer.getDataInput().readUTF();
                short posX = buffer.getDataInput().readShort();
                short posY = buffer.getDataInput().readShort();
                byte state4 = buffer.getDataInput().readByte();
                byte variant = buffer.getDataInput().readByte();
                byte frameCount = buffer.getDataInput().readByte();
                byte srcAlign = buffer.getDataInput().readByte();
                byte hasSpriteSheet = buffer.getDataInput().readByte();

                npc = new MapObject(name, title, entityId, posX, posY, frameCount, srcAlign, hasSpriteSheet);
                npc.state4 = state4;
                npc.title = npcTitle;
                npc.iconIndex = variant;

                // A nonzero sprite-sheet flag means the object is drawn from body parts. It reads
                // head and hat parts and a flagged slot list in the same layout as
                // readMapEntities, and uses a 52 px height with a 26 px half width, 100 in map
                // mode 4. Otherwise two animation bytes follow.
                if (hasSpriteSheet != (byte) 0) {
                    npc.headPart = buffer.getDataInput().readShort();
                    npc.hatPart = buffer.getDataInput().readShort();
                    npc.height = 52;
                    npc.halfWidth = 26;

                    if (TileMap.pathMode == (byte) 4) {
                        npc.halfWidth = 100;
                    }
                    byte customNpcIdB;
                    short[] objB = new short[(int) (customNpcIdB = buffer.getDataInput().readByte())];
					for (int j = 0; j < objB.length; j++) {
                        objB[j] = -1;
                    }

                    // Only flagged slots carry a frame id; the rest stay -1
					for (int j = 0; j < (int) customNpcIdB; j++) {
                        byte customNpcIdZ;

                        if ((customNpcIdZ = buffer.getDataInput().readByte()) != (byte) 1) continue;
                        objB[j] = buffer.getDataInput().readShort();
                    }
                    npc.setEquipment((short[]) objB);
                } else {
                    // The two bytes are read in argument order, left to right.
                    npc.setAnimation(buffer.getDataInput().readByte(), buffer.getDataInput().readByte());
                }
                // Each object is made visible and track-leaving before it joins the scene;
                // findTableIndex runs after it has been added.
                npc.removed = false;
                npc.leavesTracks = true;
                BattleScene.addUnit(npc);
                npc.findTableIndex();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads a list of entries, labels each with its price or ownership state, and opens
     * them in a new item list screen. The window type byte selects how entries are read;
     * the action byte selects the menu that is shown.
     */
    public final void openItemWindow(PacketBuffer buffer) {
        try {
            // The action byte selects the menu built at the end (99 a trade menu, 110 a crew store
            // panel, 101 a refreshed window). The window type byte selects how each entry is read.
            byte action = buffer.getDataInput().readByte();
            String windowTitle = buffer.getDataInput().readUTF();
            byte windowType = buffer.getDataInput().readByte();
            short itemCount = buffer.getDataInput().readShort();
            ActorList itemList = new ActorList();
            ItemEntry entry;
            short iconId;

            // A price line shows ownedCount in beri when it is above 0, otherwise rank in ruby.
            // ownedCount 500 shows "<price> 500 <beri>".
            if (windowType == (byte) 4 || windowType == (byte) 8) {
                for (int i = 0; i < itemCount; i++) {
                    if ((entry = (ItemEntry) PacketHandler.readPlacedItem(buffer, true, windowType)) == null) continue;

                    if (entry.ownedCount > 0) {
                        entry.addLine(new StringBuffer().append(Strings.price).append((char) 32).append(entry.ownedCount).append((char) 32).append(Strings.beri).toString(), (byte) 5);
                    } else {
                        entry.addLine(new StringBuffer().append(Strings.price).append((char) 32).append(entry.rank).append((char) 32).append(Strings.ruby).toString(), (byte) 5);
                    }
                    itemList.add(entry);
                }
            } else if (windowType == (byte) 3) {
                for (int i = 0; i < itemCount; i++) {
                    entry = PacketHandler.readEquipItem(buffer);

                    // The price kind and price follow every equipment record and are read even
                    // when the record failed, keeping the next record aligned. Kind 0 labels the
                    // price in beri, any other kind in ruby.
                    byte priceKind = buffer.getDataInput().readByte();
                    int price = buffer.getDataInput().readInt();

                    if (entry != null) {
                        entry.ownedCount = price;
                        entry.addLine(
                                new StringBuffer().append(Strings.price).append((char) 32).append(entry.ownedCount).append((char) 32).append(priceKind == (byte) 0 ? Strings.beri : Strings.ruby).toString(),
                                (byte) 5
                        );
                        itemList.add(entry);
                    }
                }
            } else if (windowType == (byte) 7) {
                for (int i = 0; i < itemCount; i++) {
                    if ((entry = (ItemEntry) PacketHandler.readBonusItem(buffer, true)) == null) continue;

                    if (entry.ownedCount > 0) {
                        entry.addLine(new StringBuffer().append(Strings.price).append((char) 32).append(entry.ownedCount).append((char) 32).append(Strings.beri).toString(), (byte) 5);
                    } else {
                        entry.addLine(new StringBuffer().append(Strings.price).append((char) 32).append(entry.rank).append((char) 32).append(Strings.ruby).toString(), (byte) 5);
                    }
                    itemList.add(entry);
                }
            } else if (windowType == (byte) 102) {
                for (int i = 0; i < itemCount; i++) {
                    entry = (ItemEntry) PacketHandler.readSimpleEntry(buffer);
                    // These reads happen before the null check, so the next record stays aligned
                    // when the entry is null.
                    int price102 = buffer.getDataInput().readInt();
                    short rank102 = buffer.getDataInput().readShort();

                    if (entry != null) {
                        entry.ownedCount = price102;
                        entry.rank = rank102;
                        // With no beri or ruby price the entry is a look option. It is marked
                        // owned when the hero's property at index starCount equals its lineHeight,
                        // otherwise not owned. Either way badge 1 is set.
                        if (entry.ownedCount > 0) {
                            entry.addLine(new StringBuffer().append(Strings.price).append((char) 32).append(entry.ownedCount).append((char) 32).append(Strings.beri).toString(), (byte) 5);
                        } else if (entry.rank > 0) {
                            entry.addLine(new StringBuffer().append(Strings.price).append((char) 32).append(entry.rank).append((char) 32).append(Strings.ruby).toString(), (byte) 5);
                        } else {
                            boolean match = false;

                            if (BattleScene.hero.properties != null) {
                                for (int j = 0; j < BattleScene.hero.properties.length; j++) {
                                    if (j != entry.starCount || entry.lineHeight != BattleScene.hero.properties[j]) continue;
                                    entry.addLine(Strings.ownedOk, (byte) 4);
                                    entry.badgeIndex = (byte) 1;
                                    match = true;
                                }
                            }

                            if (!match) {
                                entry.addLine(Strings.ownedNo, (byte) 1);
                                entry.badgeIndex = (byte) 1;
                            }
                        }
                        itemList.add(entry);
                    }
                }
                // Once the list is read, the window type 102 list is acknowledged with an empty
                // packet.
                PacketSender.getInstance().sendEmptyH();
            } else if (windowType == (byte) 103 || windowType == (byte) 108) {
                for (int i = 0; i < itemCount; i++) {
                    // Free entries are compared with the hero's hat part for type 103 and head
                    // part for type 108; an equal icon marks the entry owned with badge 4.
                    iconId = BattleScene.hero.hatPart;

                    if (windowType == (byte) 108) {
                        iconId = BattleScene.hero.headPart;
                    }
                    entry = PacketHandler.readSkillEntry(buffer, windowType);
                    int price103 = buffer.getDataInput().readInt();
                    short rank103 = buffer.getDataInput().readShort();

                    if (entry != null) {
                        entry.ownedCount = price103;
                        entry.rank = rank103;
                        if (entry.ownedCount > 0) {
                            entry.addLine(new StringBuffer().append(Strings.price).append((char) 32).append(entry.ownedCount).append((char) 32).append(Strings.beri).toString(), (byte) 5);
                        } else if (entry.rank > 0) {
                            entry.addLine(new StringBuffer().append(Strings.price).append((char) 32).append(entry.rank).append((char) 32).append(Strings.ruby).toString(), (byte) 5);
                        } else if (entry.iconId == iconId) {
                            entry.addLine(Strings.ownedOk, (byte) 4);
                            entry.badgeIndex = (byte) 4;
                        } else {
                            entry.addLine(Strings.ownedNo, (byte) 1);
                            entry.badgeIndex = (byte) 1;
                        }
                        itemList.add(entry);
                    }
                }
            } else if (windowType == (byte) 105) {
                for (int i = 0; i < itemCount; i++) {
                    entry = PacketHandler.readQuestEntry(buffer);

                    int price105 = buffer.getDataInput().readInt();
                    short rank105 = buffer.getDataInput().readShort();

                    if (entry != null) {
                        entry.ownedCount = price105;
                        entry.rank = rank105;
                        // After the price checks, ownedCount -2 and -1 both mean locked, shown in
                        // styles 5 and 6, with only -1 setting badge 6. The entry whose id equals
                        // the player's type id counts as owned unless the action is 114.
                        if (entry.ownedCount > 0) {
                            entry.addLine(new StringBuffer().append(Strings.price).append((char) 32).append(entry.ownedCount).append((char) 32).append(Strings.beri).toString(), (byte) 5);
                        } else if (entry.rank > 0) {
                            entry.addLine(new StringBuffer().append(Strings.price).append((char) 32).append(entry.rank).append((char) 32).append(Strings.ruby).toString(), (byte) 5);
                        } else if (entry.ownedCount == -2) {
                            entry.addLine(Strings.locked, (byte) 5);
                        } else if (entry.ownedCount == -1) {
                            entry.addLine(Strings.locked, (byte) 6);
                            entry.badgeIndex = (byte) 6;
                        } else if (entry.typeId == Player.playerTypeId && action != (byte) 114) {
                            entry.addLine(Strings.ownedOk, (byte) 4);
                            entry.badgeIndex = (byte) 4;
                        } else {
                            entry.addLine(Strings.ownedNo, (byte) 1);
                            entry.badgeIndex = (byte) 1;
                        }
                        itemList.add(entry);
                    }
                }
            } else if (windowType == (byte) 107) {
                for (int i = 0; i < itemCount; i++) {
                    // Type 107 entries are built straight from the packet, with an index, a
                    // quantity, a name, a description and an extra value; a price line is added
                    // only when the built item has a positive ownedCount or rank.
                    int index = buffer.getDataInput().readShort();
                    int quantity = buffer.getDataInput().readShort();
                    String remoteName = buffer.getDataInput().readUTF();
                    String description = buffer.getDataInput().readUTF();
                    short extraValue = buffer.getDataInput().readShort();

                    entry = new EquipItem((short) index, (short) quantity, remoteName, description, extraValue);
                    if (entry.ownedCount > 0) {
                        entry.addLine(new StringBuffer().append(Strings.price).append((char) 32).append(entry.ownedCount).append((char) 32).append(Strings.beri).toString(), (byte) 5);
                    } else if (entry.rank > 0) {
                        entry.addLine(new StringBuffer().append(Strings.price).append((char) 32).append(entry.rank).append((char) 32).append(Strings.ruby).toString(), (byte) 5);
                    }
                    itemList.add(entry);
                }
            }

            BattleMenu itemWindow = null;

            // Build and open a new leftMenu
            GameState.leftMenu = new ItemListScreen(MenuPanel.panelX, (byte) 0);

            ActorList panels = new ActorList();

            // Action 110 builds a fresh crew store panel and puts it first. Other windows except
            // type 107 reuse the existing town menu as the first panel, and type 107 has no town
            // panel.
            if (action == (byte) 110) {
                GameState.leftMenu.dirty = true;
                GameState.townMenu = new TownMenu(Strings.shop, Player.crewStore, (byte) 4, MenuPanel.panelX);
                GameState.townMenu.buildMenu();
                panels.add(GameState.townMenu);
            } else if (windowType != (byte) 107) {
                panels.add(GameState.townMenu);
            } else {
                GameState.leftMenu.dirty = true;
            }

            // Action 99 shows a trade menu over the store list with its row of buttons, and the
            // entries decoded above are not used. Every other action shows the decoded entries in
            // a BattleMenu.
            if (action == (byte) 99) {
                GameState.townMenu.setMode((byte) 2);
                TradeMenu tradeList = new TradeMenu(windowTitle, Player.storeList, MenuPanel.panelX);
                new Widget(Strings.confirm, 2, (PanelSkin) tradeList);
                TradeMenu.primaryButton = new Widget(Strings.buy, 4, (PanelSkin) tradeList);
                TradeMenu.secondaryButton = new Widget(Strings.buy, 11, (PanelSkin) tradeList);
                TradeMenu.listButton = new Widget(Strings.sell, 7, (PanelSkin) tradeList);
                TradeMenu.extraButton = new Widget(Strings.close, 9, (PanelSkin) tradeList);
                tradeList.selectButton = new Widget(Strings.back, 10, (PanelSkin) tradeList);
                panels.add(tradeList);
            } else {
                GameState.townMenu.setMode((byte) 1);
                itemWindow = new BattleMenu(windowTitle, itemList, action, MenuPanel.panelX);

                panels.add((BattleMenu) itemWindow);
            }
            GameState.leftMenu.setItems(panels);

            // Cursor 1 selects the second panel, the item window after the town panel; type 107
            // has no town panel, so its window is at 0.
            if (windowType != (byte) 107) {
                GameState.leftMenu.cursor = (short) 1;
            } else {
                GameState.leftMenu.cursor = (short) 0;
            }
            GameState.leftMenu.showFrom(GameState.player);

            // The trade menu opens in state 0 and the other windows in state 1, after which the
            // current panel is selected.
            if (action == (byte) 99) {
                GameState.leftMenu.state = (byte) 0;
            } else {
                GameState.leftMenu.state = (byte) 1;
            }
            GameState.leftMenu.selectCurrent();

            // Only action 101 refreshes the item window after it opens.
            if (action != (byte) 101) return;
            if (itemWindow == null) return;

            itemWindow.refresh();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads a list of menu options and shows them in the shared menu.
     * The select type byte decides what extra data each option carries.
     */
    public final void openMenuOptions(PacketBuffer buffer) {
        try {
            // Select type 1 adds an icon (when its index is 0 or more) and a color to each option.
            // Type 3 attaches an item icon from the crafting map (item type 7) or from a synced
            // equipment definition (type 4). Type 4 attaches entry type 104 for an id. Types 5 and
            // 6 attach entry type 100 with the option index and an id, and 6 adds a color.
            byte selectType = buffer.getDataInput().readByte();
            short npcId = buffer.getDataInput().readShort();
            byte npcType = buffer.getDataInput().readByte();
            String npcName = buffer.getDataInput().readUTF();
            byte itemCount = buffer.getDataInput().readByte();
            ActorList optionList = new ActorList();

            int i = 0;

            while (i < itemCount) {
                Widget mnuItem = new Widget(buffer.getDataInput().readUTF(), null);

                if (selectType == (byte) 1) {
                    byte iconIndex = buffer.getDataInput().readByte();
                    byte colorIndex = buffer.getDataInput().readByte();
                    if (selectType == (byte) 1 && iconIndex >= 0) {
                        mnuItem.attachSpriteAt(PanelSkin.sliderStyle, 1, iconIndex, 0);
                    }
                    mnuItem.setFont(PanelSkin.getColorScheme(colorIndex));
                } else if (selectType == (byte) 3) {
                    short id = buffer.getDataInput().readShort();
                    byte type = buffer.getDataInput().readByte();

                    if (type == (byte) 7) {
                        ShopItem craft;

                        // An id missing from the crafting map leaves the option without an icon;
                        // its id and type bytes have still been read.
                        if ((craft = (ShopItem) ItemEntry.itemMap2.get(new StringBuffer().append(id).toString())) != null) {
                            mnuItem.attachMenu(new ItemEntry((byte) 7, craft.iconId, (short) 0));
                        }
                    } else if (type == (byte) 4) {
                        EquipItem it;

                        if ((it = EquipItem.getOrCreate(id)) != null && it.serverSynced) {
                            mnuItem.attachMenu(new ItemEntry((byte) 4, it.iconId, (short) 0));
                        }
                    }
                } else if (selectType == (byte) 4) {
                    short id = buffer.getDataInput().readShort();
                    mnuItem.attachMenu(new ItemEntry((byte) 104, id, (short) 0));
                } else if (selectType == (byte) 5) {
                    short id = buffer.getDataInput().readShort();
                    mnuItem.attachMenu(new ItemEntry((byte) 100, (short) i, id, (short) 0, (byte) 0, (byte) 0));
                } else if (selectType == (byte) 6) {
                    short id = buffer.getDataInput().readShort();
                    byte colorIndex = buffer.getDataInput().readByte();

                    mnuItem.attachMenu(new ItemEntry((byte) 100, (short) i, id, (short) 0, (byte) 0, (byte) 0));
                    mnuItem.setFont(PanelSkin.getColorScheme(colorIndex));
                }
                optionList.add(mnuItem);
                ++i;
            }

            if (selectType == (byte) 2) {
                // Type 2 sets the shared menu's mode after showing the list. The other types pass
                // the type as an argument instead.
                GameState.sharedMenu.openText(optionList, "", npcId, (byte) 2, false, 0, true);
                GameState.currentMenu.mode = npcType;
            } else {
                // The menu opens with offset 2, or 4 for select type 1.
                int n = 2;

                if (selectType == (byte) 1) {
                    n = 4;
                }
                GameState.sharedMenu.openWithOffsets(optionList, n, npcType, npcId, npcName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


	/**
	 * Maintains Player.questList. Action 0 replaces the list with three groups read in order (role
	 * 0, role 1, role 2). Action 1 adds or replaces one quest, 2 removes one and 5 shows one in a
	 * popup. Every call then refreshes the quest markers of kind 2 units and sets
	 * ItemListPanel3.dirty.
	 */
	public final void onEntityUpdate(PacketBuffer packet) {
		try {
			ActorList list = new ActorList();
			byte action;
			if ((action = packet.getDataInput().readByte()) == 0) {
				// Each group has its own count byte; a group with count 0 still sends that byte.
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

				Player.questList = list;
			} else if (action == 1) {
				byte kind = packet.getDataInput().readByte();
				Message npc = null;
				if (kind == 0) {
					// A role 0 quest whose category is not 2 also becomes the head of the cell
					// queue.
					if ((npc = readPlayer(packet)).category != 2) {
						Player.cellQueueHead = npc;
					}
				} else if (kind == 1) {
					npc = readMonster(packet);
					// In tutorial stage 14, a new role 1 or role 2 quest queues ripple 14.
					if (BattleScene.stageId == 14) {
						BattleScene.queueRipple(14, 1);
					}
				} else if (kind == 2) {
					npc = readNpc(packet);
					if (BattleScene.stageId == 14) {
						BattleScene.queueRipple(14, 1);
					}
				}

				Message previous;
				// A quest with the same id is removed first, so the replacement is appended at the
				// end instead of being duplicated.
				if ((previous = Message.findById(npc.id)) != null) {
					Player.questList.remove(previous);
				}

				if (npc != null) {
					Player.questList.add(npc);
				}
			} else if (action == 2) {
				Message npc;
				if ((npc = Message.findById(packet.getDataInput().readShort())) != null) {
					Player.questList.remove(npc);
				}
			} else if (action == 5) {
				Message npc;
				if ((npc = Message.findById(packet.getDataInput().readShort())) != null) {
					GameState.closeAllPopups();
					MessageDialog dialog = new MessageDialog();
					dialog.showItemInfo(npc, true);
					GameState.setPopup(dialog);
				}
			}

			// Quest markers are recomputed for every kind 2 unit on the scene after any action.
			for (int i = 0; i < BattleScene.units.size(); i++) {
				Character character;
				if ((character = (Character) BattleScene.units.get(i)).kind == 2) {
					character.updateQuestMarker();
				}
			}

			ItemListPanel3.dirty = false;

			// dirty ends true when any quest has role 0 or 2, and false when only role 1 quests
			// remain.
			for (int i = 0; i < Player.questList.size(); ++i) {
				Message npc;
				if ((npc = (Message) Player.questList.get(i)).role == 0 || npc.role == 2) {
					ItemListPanel3.dirty = true;
					return;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads a role 2 quest: category, one skipped byte, title, spawn id, target id, text, a single
	 * slot type, then greeting, note and label.
	 */
	private static Message readNpc(PacketBuffer packet) {
		Message npc = null;
		try {
			short id = packet.getDataInput().readShort();
			(npc = new Message(id)).role = 2;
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
	 * Reads a role 1 quest with a count-prefixed slot list. Slots of type 1 or 2 carry three extra
	 * shorts and other types carry only the type byte. Note and a value follow the list.
	 */
	private static Message readMonster(PacketBuffer packet) {
		Message npc = null;
		try {
			short id = packet.getDataInput().readShort();
			(npc = new Message(id)).role = 1;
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
	 * Reads a role 0 quest. The greeting is read right after the slot type, before the slot is
	 * built, and the required level comes last.
	 */
	private static Message readPlayer(PacketBuffer packet) {
		Message npc = null;
		try {
			short id = packet.getDataInput().readShort();
			(npc = new Message(id)).role = 0;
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
	 * Sets an object's group id and talk text, then marks its map cell with the two bytes that
	 * follow.
	 */
	public static void onSpriteStatus(PacketBuffer packet) {
		try {
			short id;
			Character character = Character.find(id = packet.getDataInput().readShort(), (byte) 2);
			character.groupId = packet.getDataInput().readShort();
			character.talkText = packet.getDataInput().readUTF();
			byte first = packet.getDataInput().readByte();
			byte second = packet.getDataInput().readByte();
			GameState.tileMap.markOccupied(character.posX, character.posY, first, second);
		} catch (Exception e) {
		}
	}

	/**
	 * Keeps the party list in step with the server. Action 5 replaces the list, 1 adds or updates
	 * one member, 2 removes one and 3 clears it, while 0 and 7 post invite and join notices. A
	 * change in list size reloads the shop screen if it is showing.
	 */
	public static void onItemList(PacketBuffer packet) {
		try {
			int sizeBefore = Player.partyList.size();
			byte action;
			short id;
			Notice notice;
			if ((action = packet.getDataInput().readByte()) == 5) {
				Player.partyList.clear();
				byte count = packet.getDataInput().readByte();

				for (int i = 0; i < count; ++i) {
					id = packet.getDataInput().readShort();
					notice = new Notice(id);
					// setType's arguments are read left to right: a name, a short and two bytes.
					notice.setType(packet.getDataInput().readUTF(), packet.getDataInput().readShort(),
							packet.getDataInput().readByte(), packet.getDataInput().readByte());
					Player.partyList.add(notice);
				}

				// Each member that matches a kind 0 unit on the scene takes that unit's hp and mp
				// values at once, without waiting for a stats packet.
				for (int i = 0; i < BattleScene.units.size(); i++) {
					Character character = (Character) BattleScene.units.get(i);

					for (int j = 0; j < Player.partyList.size(); j++) {
						Notice member;
						if ((member = (Notice) Player.partyList.get(j)).id == character.typeId
								&& character.kind == 0) {
							member.setPosition(character.hp, character.mp, character.maxMp);
						}
					}
				}
			} else if (action == 1) {
				Notice member;
				if ((member = Notice.findById(id = packet.getDataInput().readShort(), Player.partyList)) == null) {
					member = new Notice(id);
					Player.partyList.add(member);
				}

				member.setType(packet.getDataInput().readUTF(), packet.getDataInput().readShort(),
						packet.getDataInput().readByte(), packet.getDataInput().readByte());

				for (int i = 0; i < BattleScene.units.size(); i++) {
					Character character = (Character) BattleScene.units.get(i);

					if (id == character.typeId && character.kind == 0) {
						member.setPosition(character.hp, character.mp, character.maxMp);
					}
				}
			} else if (action == 2) {
				if ((notice = Notice.findById(id = packet.getDataInput().readShort(), Player.partyList)) != null) {
					Player.partyList.remove(notice);
				}
			} else if (action == 3) {
				Player.partyList.clear();
			} else if (action == 0) {
				Notice.addNotice(packet.getDataInput().readShort(), (byte) 1, packet.getDataInput().readUTF(),
						Strings.inviteGroup, 0);
			} else if (action == 7) {
				Notice.addNotice(packet.getDataInput().readShort(), (byte) 5, packet.getDataInput().readUTF(),
						Strings.joinPartyText, 0);
			}

			// The size is compared with the count taken before the action, so a same-size update,
			// such as changing an existing member, does not reload the shop screen.
			if (Player.partyList.size() != sizeBefore) {
				if (GameState.stage == ShopScreen.getInstance()) {
					ShopScreen.getInstance().loadItems();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stores a character's speech text for display. Kind 0 characters are also logged in the local
	 * chat channel as "name: text".
	 */
	public static void onPlayerSpeech(PacketBuffer packet) {
		try {
			Character character;
			if ((character = Character.find((int) packet.getDataInput().readShort(),
					packet.getDataInput().readByte())) == null) {
				return;
			}

			// The text passes through GameMidlet.identity before it is stored or shown.
			String speech = GameMidlet.identity(packet.getDataInput().readUTF());
			character.pendingSpeech = speech;
			if (character.kind != 0) {
				return;
			}

			GameState.chatMenu.addMessage(Strings.localChannel, "",
					(new StringBuffer(String.valueOf(character.displayName))).append(": ").append(speech).toString(),
					(byte) 1, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Routes a chat line by its channel name. Empty or blank messages are dropped. Local chat gets
	 * the local prefix, and the system, guild, team and world channels get no prefix with style 1.
	 * The notice and announce channels use style 0, and any other channel is prefixed with its own
	 * name in style 0.
	 */
	public static void onServerMessage(PacketBuffer packet) {
		try {
			String channel = packet.getDataInput().readUTF();
			String message;
			if ((message = GameMidlet.identity(packet.getDataInput().readUTF())) == null
					|| message.trim().length() == 0) {
				return;
			}

			// compareTo returning 0 means the strings are equal.
			if (channel.compareTo(Strings.localChannel) == 0) {
				GameState.chatMenu.addMessage(channel,
						(new StringBuffer(String.valueOf(Strings.localPrefix))).append(": ").toString(), message,
						(byte) 1, false);
			} else if (channel.compareTo(Strings.systemChannel) == 0) {
				GameState.chatMenu.addMessage(channel, "", message, (byte) 1, false);
			} else if (channel.compareTo(Strings.guildChannel) == 0) {
				GameState.chatMenu.addMessage(channel, "", message, (byte) 1, false);
			} else if (channel.compareTo(Strings.teamChannel) == 0) {
				GameState.chatMenu.addMessage(channel, "", message, (byte) 1, false);
			} else if (channel.compareTo(Strings.worldChannel) == 0) {
				GameState.chatMenu.addMessage(channel, "", message, (byte) 1, false);
			} else if (channel.compareTo(Strings.noticeChannel) == 0) {
				GameState.chatMenu.addMessage(channel, "", message, (byte) 0, false);
			} else if (channel.compareTo(Strings.announceChannel) == 0) {
				GameState.chatMenu.addMessage(channel, "", message, (byte) 0, false);
			} else {
				GameState.chatMenu.addMessage(channel,
						(new StringBuffer(String.valueOf(channel))).append(": ").toString(), message, (byte) 0, false);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Updates a character's attack, defense and equipment parts. For the hero, an equipment record
	 * may precede each part id and is stored by slot index.
	 */
	public final void onObjectState(PacketBuffer packet) {
		try {
			short id = packet.getDataInput().readShort();
			byte type = packet.getDataInput().readByte();
			Character character;
			if ((character = Character.find((int) id, type)) != null) {
				character.attack = packet.getDataInput().readShort();
				character.defense = packet.getDataInput().readShort();
				byte partCount = packet.getDataInput().readByte();
				short[] parts = new short[partCount];

				for (int i = 0; i < parts.length; ++i) {
					parts[i] = -1;
				}

				// Each slot is a flag byte, an equipment record only for the hero when the flag is
				// 1, and then the part id, which is always sent.
				for (int i = 0; i < partCount; ++i) {
					byte hasEquip;
					// equipment details are only sent along for the local player
					if ((hasEquip = packet.getDataInput().readByte()) == 1 && character == BattleScene.hero) {
						Buff equip = readEquipItem(packet);
						BattleScene.hero.attributes.put(new StringBuffer().append(i).toString(), equip);
					}

					parts[i] = packet.getDataInput().readShort();
					new StringBuffer("000000 after itemIndex=").append(i).append("  value=").append(parts[i]).toString();
				}

				// Type 1 characters get base parts and the others equipment parts.
				if (type == 1) {
					character.setBaseParts(parts);
				} else {
					character.setEquipment(parts);
				}

				// The hero's left menu panels refresh, and the item list screen is re-enabled.
				if (character == BattleScene.hero) {
					if (GameState.stage == GameState.leftMenu) {
						for (int i = 0; i < GameState.leftMenu.items.size(); i++) {
							((MenuPanel) GameState.leftMenu.items.get(i)).refresh();
						}
					}

					ItemListScreen.enabled = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Passes a typed raw data block to the data files. A length of 0 or less passes null.
	 */
	public static void onRawData(PacketBuffer packet) {
		try {
			byte kind = packet.getDataInput().readByte();
			short length = packet.getDataInput().readShort();
			byte[] data = null;
			if (length > 0) {
				data = new byte[length];

				for (int i = 0; i < data.length; ++i) {
					data[i] = packet.getDataInput().readByte();
				}
			}

			GameState.dataFiles.receive(kind, data);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Maintains Player.listA. Action 0 shows an item in a trade popup, 1 adds or replaces an item
	 * and may place it on the skill bar or announce it, 2 sets an item's sell price, and 3 removes
	 * an item and every skill bar cell pointing at it. Actions 0 and 1 also update hasUsableItem.
	 */
	public final void onMapItem(PacketBuffer packet) {
		try {
			byte action;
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
					if ((existing = Item2.findById(item.typeId)) != null) {
						// take over the order of the entry already held
						item.minLevel = existing.minLevel;
						Player.listA.set(item, Player.listA.indexOf(existing));
					} else {
						// A new item takes the next running index as its order key, which
						// loadItemList restarted from 0.
						item.minLevel = itemIndex;
						itemIndex++;
						Player.listA.add(item);
					}

					// Sorting returns a list that replaces listA.
					Player.listA = ItemEntry.sortItems(Player.listA);
				}

				if (action == 1 && item.type2 == 1) {
					// Items of type2 1 with maxLevel 1 go into the first empty cell of the current
					// key mode's row. The loop bound comes from row 0, and placed stops it after
					// one cell. Larger maxLevel values show a gain popup with the item's icon when
					// it loads.
					if (item.maxLevel == 1) {
						int placed = 0;

						for (int i = 0; i < Player.debuffTimer[0].length && placed == 0; ++i) {
							CursorState slot;
							if ((slot = Player.debuffTimer[Player.keyMode][i]).selected == null) {
								ItemData data = new ItemData(item.typeId, (short) -1);
								data.instanceId = item.minLevel;
								data.iconId = item.iconId;
								data.bound = item.type2 == 2;
								Player.assignSlot(i, data, null);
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

						BattleScene.queuePopup(Strings.itemGainText, BattleScene.hero.posX,
								BattleScene.hero.posY - BattleScene.hero.height, (byte) 2, image, 0);
					}
				}

				// When the flag was set, the whole list is scanned again, since this item may have
				// changed. Otherwise only this item can turn it on, by having maxLevel -1. A type2
				// 3 item counts only while sellableCount is below the bag capacity.
				if (Player.hasUsableItem) {
					Player.hasUsableItem = false;

					for (int i = 0; i < Player.listA.size(); ++i) {
						Item2 other;
						if ((other = (Item2) Player.listA.get(i)).maxLevel == -1
								&& (other.type2 != 3 || SkillBar.sellableCount < Player.maxItems)) {
							Player.hasUsableItem = true;
							break;
						}
					}
				} else if (item.maxLevel == -1) {
					Player.hasUsableItem = true;
				}
			}

			Item2 item;
			// The id is read only when the action is 2.
			if (action == 2 && (item = Item2.findById(packet.getDataInput().readShort())) != null) {
				item.sellPrice2 = packet.getDataInput().readShort();
			}

			if (action == 3) {
				short removedId;
				Item2 removed = Item2.findById(removedId = packet.getDataInput().readShort());
				for (int i = 0; i < Player.debuffTimer.length; ++i) {
					for (int j = 0; j < Player.debuffTimer[i].length; ++j) {
						CursorState slot;
						if ((slot = Player.debuffTimer[i][j]).selected != null && slot.selected.itemId == removedId) {
							slot.selected = null;
						}
					}
				}

				// The removed item leaves the list even when no skill bar cell held it.
				Player.listA.remove(removed);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Friend list updates. Action 0 posts a friend request notice, 1 removes the first friend with
	 * the given int id, 2 replaces the list and shows the friend panel, and 3 appends one friend.
	 */
	public final void onWorldItems(PacketBuffer packet) {
		try {
			byte action = packet.getDataInput().readByte();
			if (action == 0) {
				Notice.addNotice(packet.getDataInput().readShort(), (byte) 0, packet.getDataInput().readUTF(),
						Strings.friendRequest, 0);
				return;
			}

			Notice notice;
			if (action == 1) {
				int id = packet.getDataInput().readInt();

				for (int i = 0; i < Player.friendList.size(); ++i) {
					if ((notice = (Notice) Player.friendList.get(i)).id == id) {
						Player.friendList.remove(notice);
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

				Player.friendList = list;
				FriendListPanel.dirty = true;
				FriendListPanel.getInstance().rowItems = Player.friendList;
				FriendListPanel.getInstance().refreshLayout();
				FriendListPanel.getInstance().showFrom(GameState.player);
				return;
			}

			if (action == 3) {
				if ((notice = readShopItem(packet)) != null) {
					Player.friendList.add(notice);
				}

				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds a list screen from a typed record list. Kind 6 uses readItemBasic, 9 readItemStats
	 * and the rest readShopItem. Kind 2 opens a CharacterScreen, 9 a SelectionScreen and the rest
	 * an ItemSlotWidget.
	 */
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
				CharacterScreen.instance7.showFrom(GameState.player);
				CharacterScreen.instance7.confirmOnTap = false;
			} else {
				if (kind == 9) {
					SelectionScreen.current = new SelectionScreen(list, (byte) 0, (byte) 0);
					SelectionScreen.current.showFrom(GameState.player);
					return;
				}

				ItemSlotWidget.currentInstance = new ItemSlotWidget(kind, list, title, mode);
				ItemSlotWidget.currentInstance.showFrom(GameState.player);
				ItemSlotWidget.currentInstance.animating = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads a player record with an int id. A name equal to the hero's display name marks the
	 * record dismissed.
	 */
	private static Notice readShopItem(PacketBuffer packet) {
		Notice notice = null;
		try {
			int id = packet.getDataInput().readInt();
			notice = new Notice(id);
			notice.name = packet.getDataInput().readUTF();
			if (notice.name.compareTo(BattleScene.hero.displayName) == 0) {
				notice.dismissed = true;
			}

			notice.sizeA = packet.getDataInput().readShort();
			notice.sizeB = packet.getDataInput().readShort();
			notice.sizeC = packet.getDataInput().readShort();
			notice.posIndex = packet.getDataInput().readShort();
			notice.priority = packet.getDataInput().readByte();
			notice.text = packet.getDataInput().readUTF();
			notice.level = packet.getDataInput().readShort();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return notice;
	}

	/**
	 * Reads a player record with six stat shorts and int level and exp into a new detached
	 * Character stored as the owner.
	 */
	private static Notice readItemStats(PacketBuffer packet) {
		Notice notice = null;
		try {
			int id = packet.getDataInput().readInt();
			notice = new Notice(id);
			notice.name = packet.getDataInput().readUTF();
			if (notice.name.compareTo(BattleScene.hero.displayName) == 0) {
				notice.dismissed = true;
			}
			short stat1 = packet.getDataInput().readShort();
			short stat2 = packet.getDataInput().readShort();
			short stat3 = packet.getDataInput().readShort();
			short stat4 = packet.getDataInput().readShort();
			short stat5 = packet.getDataInput().readShort();
			short stat6 = packet.getDataInput().readShort();
			notice.owner = new Character();
			notice.owner.attack = stat1;
			notice.owner.defense = stat2;
			notice.owner.strength = stat3;
			notice.owner.agility = stat4;
			notice.owner.intelligence = stat5;
			notice.owner.vitality = stat6;
			notice.owner.level = packet.getDataInput().readInt();
			notice.owner.exp = packet.getDataInput().readInt();

		} catch (Exception e) {
			e.printStackTrace();
		}

		return notice;
	}

	/**
	 * Reads a short id, a name passed through GameMidlet.identity, text, an icon id and a level.
	 */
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

	/**
	 * Queues a HUD banner. Kind 0 takes a text scheme and kind 1 a color scheme, and other kinds
	 * get a null font.
	 */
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

			HudPanel.queueNotice(banner);
		} catch (Exception e) {
		}
	}



    private int stateIndex = 0;
    private static short pendingValue;


    // Compares the server's data versions with the cached ones; outdated sets are requested, current ones loaded locally.
    public static void loadSaveData(PacketBuffer packet) {
        try {
            short mobSum = packet.getDataInput().readShort();
            short potionsSum = packet.getDataInput().readShort();
            // Both checksums are read even with low graphics, keeping later fields aligned; that
            // path only enables input.
            if(!GameState.lowGraphic) {
                if(mobSum != PacketSender.pendingA) {
                    PacketSender.getInstance().sendByte((byte) 15);
                } else {
                    MonsterInfo.loadAll(DataFiles.openData("dataMon"), false);
                }
                if(potionsSum != PacketSender.pendingB) {
                    PacketSender.getInstance().sendByte((byte) 1);
                } else {
                    EquipItem.loadListFromStream(DataFiles.openData("dataPotion"), false, (byte) 4);
                }
            } else {
                GameScene.inputEnabled = true;
            }
            short attributesSum = packet.getDataInput().readShort();
            if(attributesSum != PacketSender.pendingC) {
                PacketSender.getInstance().sendByte((byte) 2);
            } else {
                ItemEntry.loadTypes(DataFiles.openData("dataAttri"), false);
            }
            // The fifth short is read and not compared.
            packet.getDataInput().readShort();
            short tmNamesSum = packet.getDataInput().readShort();
            if(tmNamesSum != PacketSender.pendingD) {
                PacketSender.getInstance().sendByte((byte) 6);
            } else {
                TileMap.loadNames(DataFiles.openData("dataNameMap"), false);
            }
            short pqNamesSum = packet.getDataInput().readShort();
            if(pqNamesSum != PacketSender.pendingF) {
                PacketSender.getInstance().sendByte((byte) 7);
            } else {
                Message.loadNames(DataFiles.openData("dataNamePotionquest"), false);
            }
            short tmItemsSum = packet.getDataInput().readShort();
            if(tmItemsSum != PacketSender.pendingG) {
                PacketSender.getInstance().sendByte((byte) 9);
            } else {
                TileMap.loadItems(DataFiles.openData("dataItemMap"), false);
            }
            short imageCount = packet.getDataInput().readShort();
            if(imageCount != PacketSender.pendingH) {
                // A new image version deletes every record store unless no version was stored yet
                // (-1). The new version is then saved so the next login compares against it.
                if (PacketSender.pendingH != -1) {
                    GameMidlet.deleteAllRecordStores();
                }
                PacketSender.pendingH = imageCount;
                DataFiles.saveVersion(imageCount, "VerdataImageSave");
            }
            short purchaseCount = packet.getDataInput().readShort();
            if(purchaseCount != PacketSender.pendingI) {
                PacketSender.getInstance().sendByte((byte) 12);
            } else {
                LevelData.load(DataFiles.openData("dataUpgradeSave"), false);
            }
            short researchCount = packet.getDataInput().readShort();
            if(researchCount != PacketSender.pendingJ) {
                PacketSender.getInstance().sendByte((byte) 18);
            } else {
                EquipItem.loadListFromStream(DataFiles.openData("dataPotionClan"), false, (byte) 8);
            }
            // After the checks, a login menu submits the login again with its fields, and a login
            // screen loads the saved login instead.
            LoginMenu.loginReady = true;
            GameState.closeAllPopups();
            if(GameState.stage == GameState.loginMenu) {
                GameState.loginMenu.submitLogin(false, (byte) 0, GameState.loginMenu.usernameField.getText(), GameState.loginMenu.passwordField.getText());
                return;
            } else if(GameState.stage != GameState.loginScreen) {
                return;
            }
            LoginScreen.loadSavedLogin(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds an item choice popup; each entry's index becomes its id, and its int amount is kept
     * in stackCount.
     */
    public static void handleItemSelection(PacketBuffer packet) {
        try {
            ItemDialog base;
            Pickup[] pickups;
            int i;
            byte dialogType = packet.getDataInput().readByte();
            String title = packet.getDataInput().readUTF();
            String text = packet.getDataInput().readUTF();
            byte count = packet.getDataInput().readByte();

            pickups = new Pickup[count];
            for(i = 0; i < count; ++i) {
                byte kind = packet.getDataInput().readByte();
                String name = packet.getDataInput().readUTF();
                short iconId = packet.getDataInput().readShort();
                int amount = packet.getDataInput().readInt();
                byte level = packet.getDataInput().readByte();
                // Each pickup sits at (0, 0) because it is only shown in the dialog.
                pickups[i] = new Pickup((short) i, kind, name, 0, 0, iconId, level);
                pickups[i].stackCount = amount;
            }
            (base = new ItemDialog()).open(dialogType, title, text, pickups);
            GameState.setPopup(base);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Only flag 0 carries a notice; any other value ends the packet there.
     */
    public static void handleNpcTalk(PacketBuffer packet) {
        try {
            byte noticeFlag = packet.getDataInput().readByte();
            if (noticeFlag != 0) {
                return;
            }
            short avatar = packet.getDataInput().readShort();
            String message = packet.getDataInput().readUTF();
            short duration = packet.getDataInput().readShort();
            Notice.addNotice(avatar, (byte) 3, message, Strings.notification, duration);
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Starts a skill hit. A direction of 1 plays the skill on the attacker unless it is the hero.
     * The effect then attaches to every target found. For the hero, the effect also collects the
     * stats sent for it. A trailing byte of 3 adds anchor data, hides the effect and transforms
     * every target.
     */
    public static void handleBattleStart(PacketBuffer packet) {
        try {
            byte direction = packet.getDataInput().readByte();
            short spriteId = packet.getDataInput().readShort();
            short attackerId = packet.getDataInput().readShort();
            byte attackerType = packet.getDataInput().readByte();
            packet.getDataInput().readShort();
            short skillId = packet.getDataInput().readShort();
            int playerId = packet.getDataInput().readInt();
            byte teamId = packet.getDataInput().readByte();
            byte count = packet.getDataInput().readByte();
            if(direction == 1) {
                Character attacker = Character.find((int) attackerId, attackerType);
                if(attacker != null && attacker != BattleScene.hero) {
                    attacker.triggerSkill((byte) 1, skillId, (short) 0);
                }
            }
            ParticleEffect effect = new ParticleEffect(spriteId);
            effect.start(playerId);
            ActorList targets = new ActorList();
            for(int i = 0; i < count; ++i) {
                short objId = packet.getDataInput().readShort();
                Character target = Character.find((int) objId, teamId);
                if(target != null) {
                    targets.add(target);
                    // The stat count and stats appear on the wire only for the hero's entry among
                    // the targets.
                    if(target == BattleScene.hero) {
                        byte resourceType = packet.getDataInput().readByte();
                        for(int j = 0; j < resourceType; ++j) {
                            ItemStat stat = new ItemStat(packet.getDataInput().readByte(), packet.getDataInput().readShort());
                            effect.extras.add(stat);
                        }
                    }
                    target.addEffect(effect);
                }
            }
            byte mobKillCount = packet.getDataInput().readByte();
            // Only the value 3 carries the three anchor shorts.
            if (mobKillCount == 0x03) {
                short anchorX = packet.getDataInput().readShort();
                short anchorY = packet.getDataInput().readShort();
                short spawnX = packet.getDataInput().readShort();
                effect.hidden = true;
                effect.anchorX = anchorX;
                effect.anchorY = anchorY;
                effect.spawnX = spawnX;
                for(int i = 0; i < targets.size(); ++i) {
                    Character target = (Character) targets.get(i);
                    target.applyTransform();
                }
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Enters the world without map data. It clears the previous map's units, places the hero and
     * sets the camera values, and always sends the inventory tickets with the motion type.
     */
    public static void handleEnterWorld(PacketBuffer packet) {
        try {
            GameScene.sceneStage = 0;
            GameState.mapEntryScreen.open();
            // The map the hero was on is recorded before units are cleared, as in the map-change
            // handlers.
            GameState.tileMap.sortKey = GameState.tileMap.tileId;
            BattleScene.clearUnits();
            GameState.mapEntryScreen.selectedIndex = packet.getDataInput().readByte();
            byte motionType = packet.getDataInput().readByte();
            BattleScene.hero.path = null;
            BattleScene.hero.posX = packet.getDataInput().readShort();
            BattleScene.hero.posY = packet.getDataInput().readShort();
            BattleScene.hero.maxHp = packet.getDataInput().readInt();
            BattleScene.hero.hp = packet.getDataInput().readInt();
            BattleScene.hero.maxMp = packet.getDataInput().readInt();
            BattleScene.hero.mp = packet.getDataInput().readInt();
            GameScene.menuMode = packet.getDataInput().readByte();
            GameScene.cameraZoom = packet.getDataInput().readShort();
            GameScene.sceneReady = true;
            Player.sendInventoryTickets(motionType);
        } catch (Exception e) {
        }
    }

    /**
     * Replaces a player's formation ids with a count-prefixed list of shorts.
     */
    public static void handleSkillSlots(PacketBuffer packet) {
        try {
            short x = packet.getDataInput().readShort();
            byte sum = packet.getDataInput().readByte();
            Character player = Character.find(x, (byte) 0);
            player.formationIds = new short[sum];
            for(int i = 0; i < sum; ++i) {
                player.formationIds[i] = packet.getDataInput().readShort();
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Opens an item grid popup in mode 0 over a count-prefixed list of inventory bytes.
     */
    public static void handleScriptData(PacketBuffer packet) {
        try {
            byte[] invIds;
            ItemGridScreen menu;
            byte i, sum = packet.getDataInput().readByte();
            invIds = new byte[sum];
            for(i = 0; i < sum; ++i) {
                invIds[i] = packet.getDataInput().readByte();
            }
            (menu = new ItemGridScreen()).initialize(invIds, (byte) 0);
            GameState.setPopup(menu);
        } catch(Exception ex) {}
    }

    /**
     * Only flag 0 carries an announcement. It resets the chat view to entry 0 and shows the text
     * as a message.
     */
    public static void handleServerNotice(PacketBuffer packet) {
        try {
            byte questPacket = packet.getDataInput().readByte();
            if(questPacket != 0) {
                return;
            }
            String announcement = packet.getDataInput().readUTF();
            GameState.chatMenu.selectedIndex = 0;
            GameState.chatMenu.resetScroll2();
            GameState.showMessage(announcement);
        } catch(Exception e) {}
    }

    /**
     * Refreshes the cooldown pair of the matching card in the character list, using the same
     * layout as readMapEntities. A faction of 0 resets knockTicks to 0.
     */
    public static void handleItemTimer(PacketBuffer packet) {
        try {
            short typeId = packet.getDataInput().readShort();
            for(int i = 0; i < CardSelectScreen.cardList.size(); ++i) {
                Character entity = (Character) CardSelectScreen.cardList.get(i);
                if(entity.typeId == typeId) {
                    entity.faction = packet.getDataInput().readByte();
                    if(entity.faction != 0) {
                        entity.knockTicks = packet.getDataInput().readInt();
                    }
                    else {
                        entity.knockTicks = 0;
                    }
                }
            }
        } catch(Exception ex) {}
    }

    /**
     * Kills a monster (type 1) that is outside the visible horizontal range. With the camera at x
     * 100 and a width of 240, monsters at x 50 or 400 die and one at 200 is left alone.
     */
    public static void handleUnequip(PacketBuffer packet) {
        try {
            short playerId = packet.getDataInput().readShort();
            Character player = Character.find(playerId, (byte) 1);
            if (player == null || player.posX >= GameScreen2.instance.posX && player.posX <= GameScreen2.instance.posX + Screen.logicalWidth) {
                return;
            }
            player.hp = 0;
            player.knockBack((Character) null);
        } catch(Exception ex) {}
    }

    public static void handleProgressMessage(PacketBuffer packet) {
        byte kind;
        short typeId;
        short hp;
        short mp;
        try {
            typeId = packet.getDataInput().readShort();
            kind = packet.getDataInput().readByte();
            hp = packet.getDataInput().readShort();
            mp = packet.getDataInput().readShort();
            // Red text marks a counter that has reached or passed its target, for example 5/5.
            Fonts fontType = Fonts.normal;
            if(hp >= mp) {
                fontType = Fonts.red;
            }
            // Kind 1 names a monster template and kind 5 an item kind. An item kind past the end
            // of the names table is ignored.
            if (kind == 1) {
                MonsterInfo mi = Enemy.getTemplate((int) (byte) typeId);
                HudPanel.setCenterNotice(Strings.monsterLabel + " " + mi.name + ": " + hp + "/" + mp, fontType);
            } else if (kind == 5) {
                if (typeId >= ItemSlot.kindNames.length) {
                    return;
                }
                HudPanel.setCenterNotice(Strings.itemLabel + " " + ItemSlot.kindNames[typeId] + ": " + hp + "/" + mp, fontType);
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Plays effect 56 at the position given, on behalf of a character that is found and can move.
     */
    public static void handleItemUse(PacketBuffer packet) {
        try {
            short actorId = packet.getDataInput().readShort();
            byte slotType = packet.getDataInput().readByte();
            short x = packet.getDataInput().readShort();
            short y = packet.getDataInput().readShort();
            Character actor = Character.find((int) actorId, slotType);
            if(actor == null) {
                return;
            }
            if(actor.isImmovable()) {
                return;
            }
            BattleScene.spawnEffect((short) 56, 0, x, y, actorId, slotType, (byte) actor.facing, actor);
        } catch(Exception ex) {}
    }

    /**
     * Plays a character's skill. Spell 10014 plays effect 69 once, and 10016 plays effect 70 at
     * each listed point. Any other spell is built into an ItemData with an offset and a target
     * point list and given to the caster, along with a spawn entry for the caster itself.
     */
    public static void handleSkillEffect(PacketBuffer packet) {
        try {
            short actorId = packet.getDataInput().readShort();
            byte typeId = packet.getDataInput().readByte();
            Character caster;
            ActorList activeSpawns = new ActorList();
            ActorList entries = new ActorList();
            if((caster = Character.find((int) actorId, typeId)) == null) return;
            if(caster.isImmovable()) {
                return;
            }
            // The spell id, value and target mode are read before the switch, so every branch
            // consumes them.
            short spellId = packet.getDataInput().readShort();
            SpawnEntry spawnEntry = new SpawnEntry(caster.typeId, caster.kind);
            short spellValue = packet.getDataInput().readShort();
            byte targetMode = packet.getDataInput().readByte();
            switch (spellId) {
                case 10014:
                    BattleScene.spawnEffect((short) 69, 0, 0, 0, actorId, typeId, (byte) caster.facing, caster);
                    return;
                case 10016: {
                    // Two shorts are skipped before the point count.
                    packet.getDataInput().readShort();
                    packet.getDataInput().readShort();
                    byte particleCount = packet.getDataInput().readByte();
                    for(int j = 0; j < particleCount; ++j) {
                        short particleX = packet.getDataInput().readShort();
                        short particleY = packet.getDataInput().readShort();
                        Particle particle = new Particle(particleX, particleY);
                        BattleScene.spawnEffect((short) 70, 0, particle.x, particle.y, actorId, typeId, (byte) caster.facing, caster);
                    }
                    return;
                }
                default: {
                    // Only target modes 0 and 2 are kept; anything else becomes 0.
                    if (targetMode != 0 && targetMode != 2) {
                        targetMode = 0;
                    }
                    ItemData instance;
                    (instance = new ItemData((short) -1, spellId)).setEffect((byte) 2, (short) 0, spellValue);
                    short spellOffsetX = packet.getDataInput().readShort();
                    short spellOffsetY = packet.getDataInput().readShort();
                    byte sum = packet.getDataInput().readByte();
                    for(int j = 0; j < sum; ++j) {
                        short xPos = packet.getDataInput().readShort();
                        short yPos = packet.getDataInput().readShort();
                        Particle team = new Particle(xPos, yPos);
                        entries.add(team);
                    }
                    instance.setTargets(spellOffsetX, spellOffsetY, entries, targetMode);
                    activeSpawns.add(spawnEntry);
                    caster.receiveSkill(instance, activeSpawns);
                    break;
                }
            }
        }
        catch (Exception e) {}
    }

    /**
     * Sets a character's hp and position. The second int is stored as max hp. The change pops up
     * as text, and the hero's new position is echoed to the server.
     */
    public static void handleDamageUpdate(PacketBuffer packet) {
        try {
            short id = packet.getDataInput().readShort();
            byte type = packet.getDataInput().readByte();
            int hp = packet.getDataInput().readInt();
            int mp = packet.getDataInput().readInt();
            short x = packet.getDataInput().readShort();
            short y = packet.getDataInput().readShort();
            Character actor = Character.find((int) id, type);
            if (actor == null || actor.isImmovable()) {
                return;
            }
            actor.maxHp = mp;
            // Going from 80 to 95 shows "+15" and from 80 to 60 shows "-20"; no change shows
            // nothing.
            String str = "" + (hp - actor.hp);
            if (hp > actor.hp) {
                str = "+" + (hp - actor.hp);
            }
            if ((hp - actor.hp) != 0) {
                BattleScene.queuePopup(str, actor.posX, actor.posY - ((actor.height / 4) * 3), (byte) 3);
            }
            actor.hp = hp;
            // An x of -1 keeps the current position.
            if (x != -1) {
                actor.setPosition(x, y);
            }
            if (actor != BattleScene.hero) {
                return;
            }
            PacketSender.getInstance().sendShortPair((short) actor.posX, (short) actor.posY);
        } catch (Exception ex) {
        }
    }

    /**
     * Counts the reply and queues its name with the rest of the packet as data for the download
     * saver.
     */
    public static void handleMailData(PacketBuffer packet) {
        try {
            NetStatus.receivedCount++;
            String name = packet.getDataInput().readUTF();
            byte[] data = new byte[packet.getDataInput().available()];
            packet.getDataInput().read(data);
            SoundEvent msg = new SoundEvent(name, data);
            DownloadSaver.replyQueue.add(msg);
        } catch (Exception ex) {
        }
    }

    public static void handleServerSwitch(PacketBuffer packet) {
        try {
            String zone = packet.getDataInput().readUTF();
            // A server name matching an entry is replaced by the entry after it before the status
            // is shown; a name with no match shows as sent.
            for (int i = 0; i < Strings.serverNames.length; i++) {
                if (zone.compareTo(Strings.serverNames[i]) == 0) {
                    zone = Strings.serverNames[i + 1];
                    break;
                }
            }
            NetStatus.setStatus(Strings.serverPrefix + zone);
            NetStatus.setProgress(0, packet.getDataInput().readShort());
        } catch (Exception ex) {
        }
    }

    public static void beginLoad() {
        // Marks the connection as state 3, starts the download saver, then takes the first queued
        // reply, if any.
        try {
            NetStatus.setStatus(Strings.connectingText);
            NetStatus.state = 3;
            GameState.downloadSaver.start2();
            NetStatus.connectionReady = DownloadSaver.replyQueue.take();
        } catch (Exception ex) {
        }
    }

    /**
     * Sets the hero's path cost list. A count of 0 or less turns idle off. Otherwise it fills the
     * list and shakes the HUD for 30 ticks. Both paths reset the range bonus and shake index to
     * -1.
     */
    public static void handleTeamList(PacketBuffer packet) {
        try {
            byte count = packet.getDataInput().readByte();
            if (count <= 0) {
                HudPanel.idle = false;
                Player.rangeBonus = -1;
                HudPanel.shakeIndex = -1;
                return;
            }
            HudPanel.idle = true;
            Player.rangeBonus = -1;
            Player.pathCosts = new short[count];
            for (int i = 0; i < count; ++i) {
                Player.pathCosts[i] = packet.getDataInput().readShort();
            }
            HudPanel.shakeTime = 30;
            HudPanel.shakeIndex = -1;
        } catch (Exception ex) {
        }
    }

    /**
     * Builds a detached character from a full record and shows it in an enhance dialog. The record
     * holds vitals, parts, an optional status effect, flagged equipment slots and a group value.
     */
    public final void handleNewPlayer(PacketBuffer packet) {
        try {
            Character character;
            short effectId;
            byte itemCount;
            byte groupFlag;
            String name;
            (character = new Character()).displayName = packet.getDataInput().readUTF();
            character.maxHp = packet.getDataInput().readInt();
            character.maxMp = packet.getDataInput().readInt();
            character.hp = packet.getDataInput().readInt();
            character.mp = packet.getDataInput().readInt();
            character.level = packet.getDataInput().readShort();
            character.maxExp = packet.getDataInput().readShort();
            character.headPart = packet.getDataInput().readShort();
            character.hatPart = packet.getDataInput().readShort();
            // A negative effect id means no status effect follows; otherwise its parent id and
            // label follow.
            if ((effectId = packet.getDataInput().readShort()) >= 0) {
                character.equipInfo = new StatusEffect();
                character.equipInfo.iconId = effectId;
                character.equipInfo.parentId = packet.getDataInput().readShort();
                name = GameMidlet.identity(packet.getDataInput().readUTF());
                character.equipInfo.label = name;
            }
            short[] useItems = new short[itemCount = packet.getDataInput().readByte()];
            for (int j = 0; j < useItems.length; ++j) {
                useItems[j] = -1;
            }
            // A slot with flag 1 carries an equipment record and then its part id; other slots
            // carry only the flag and stay -1.
            for (int j = 0; j < itemCount; ++j) {
                if (packet.getDataInput().readByte() != 1) {
                    continue;
                }
                Buff equipItem = readEquipItem(packet);
                character.attributes.put("" + j, equipItem);
                useItems[j] = packet.getDataInput().readShort();
            }
            character.setEquipment(useItems);
            // The group value is always read but becomes the group id only when the flag is 0.
            groupFlag = packet.getDataInput().readByte();
            short groupValue = packet.getDataInput().readShort();
            if (groupFlag == 0) {
                character.groupId = groupValue;
            }
            GameState.setPopup(new EnhanceDialog(character));
            return;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Decodes the rest of the packet as one animated sprite.
     */
    public static void handleResourcePack(PacketBuffer packet) {
        try {
            byte[] data = new byte[packet.getDataInput().available()];
            packet.getDataInput().read(data);
            AnimatedSprite.decodeSprite(data, true);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void handleGoldUpdate(PacketBuffer packet) {
        try {
            BattleScene.hero.gold = packet.getDataInput().readInt();
        } catch (Exception ex) {
        }
    }

    /**
     * With low graphics nothing is read. Otherwise a negative first byte removes the minimap and
     * anything else builds one from the two bytes.
     */
    public static void handleStatusEffect(PacketBuffer packet) {
        if (GameState.lowGraphic) {
            return;
        }
        try {
            byte spawnNum = packet.getDataInput().readByte();
            byte sprNum = packet.getDataInput().readByte();
            if (spawnNum < 0) {
                BattleScene.minimap = null;
                return;
            }
            BattleScene.minimap = new Map(spawnNum, sprNum);
        } catch (Exception ex) {
        }
    }

    /**
     * Drives the fusion board. Every action except 7 makes sure a board exists, and 7 always opens
     * a fresh one. Action 0 shows a message, 1 a price popup, 2 and 3 set result text and phase,
     * and 4 to 6 fill or clear the three board slots.
     */
    public final void handleDialogAction(PacketBuffer packet) {
        try {
            byte action = packet.getDataInput().readByte();
            if (action != 7 && FusionBoard.instance4 == null) {
                FusionBoard.instance4 = new FusionBoard((byte) 5);
            }
            if (action == 0) {
                String msg = packet.getDataInput().readUTF();
                GameState.showMessage(msg);
            } else if (action == 1) {
                    String s = packet.getDataInput().readUTF();
                    int i = packet.getDataInput().readInt();
                    short s2 = packet.getDataInput().readShort();
                    pendingStat = packet.getDataInput().readShort();
                    ActorList buttons = new ActorList();
                    // Only amounts above 0 get a button. Choice 1 is the int amount and choice 2
                    // the short amount; Back has choice 0, which onScroll treats as closing the
                    // popup.
                    if (i > 0) {
                        Widget button;
                        (button = new Widget(i + "", 1, 1, this)).attachSpriteAt(PanelSkin.hitLeft, 1, 0, 0);
                        buttons.add(button);
                    }
                    if (s2 > 0) {
                        Widget button2;
                        (button2 = new Widget(s2 + "", 1, 2, this)).attachSpriteAt(PanelSkin.hitLeft, 1, 1, 0);
                        buttons.add(button2);
                    }
                    buttons.add(new Widget(Strings.back, 1, 0, this));
                    GameState.showPopup(s, buttons, false);
            }
            else if (action == 2) {
                String s3 = packet.getDataInput().readUTF();
                FusionBoard.instance4.pendingText = s3;
                FusionBoard.instance4.phase = 1;
            }
            else if (action == 3) {
                String s4 = packet.getDataInput().readUTF();
                FusionBoard.instance4.pendingText = s4;
                FusionBoard.instance4.phase = 2;
            }
            else if (action == 4) {
                ItemEntry piece;
                // The piece is copied into slot 0 with a count of 1, and fillSlots then fills the
                // rest. The board reselects even when the piece is missing.
                if ((piece = ItemEntry.findByType((byte) 3, packet.getDataInput().readShort(), Player.itemList)) != null) {
                    ItemEntry it = new ItemEntry((byte) 3, piece.typeId, piece.iconId, (short) 1, piece.badgeIndex, piece.level);
                    FusionBoard.slots[0] = it;
                    FusionBoard.fillSlots();
                }
                FusionBoard.instance4.selectPiece();
            }
            else if (action == 5) {
                byte hp = packet.getDataInput().readByte();
                short mp = packet.getDataInput().readShort();
                // A flag of 0 empties slot 1 and resets the cost scale to 1. Otherwise a type 7
                // item of tier 4 sets the scale to 10 and one of tier 2 sets it to 20, while other
                // tiers keep the previous scale.
                if (hp == 0) {
                    FusionBoard.slots[1] = null;
                    FusionBoard.costScale = 1;
                }
                else {
                    ItemEntry piece;
                    if ((piece = ItemEntry.findByType((byte) 7, mp, Player.itemList)) != null) {
                        if (piece.tier == 4) {
                            FusionBoard.costScale = 10;
                        }
                        else if (piece.tier == 2) {
                            FusionBoard.costScale = 20;
                        }
                        ItemEntry it2 = new ItemEntry((byte) 7, piece.typeId, piece.iconId, (short) 1, piece.badgeIndex, piece.level);
                        FusionBoard.slots[1] = it2;
                    }
                }
                FusionBoard.instance4.selectPiece();
            }
            else if (action == 6) {
                byte hp = packet.getDataInput().readByte();
                short mp = packet.getDataInput().readShort();
                // Slot 2 follows the same rule without touching the cost scale.
                if (hp == 0) {
                    FusionBoard.slots[2] = null;
                }
                else {
                    ItemEntry piece;
                    if ((piece = ItemEntry.findByType((byte) 7, mp, Player.itemList)) != null) {
                        ItemEntry it2 = new ItemEntry((byte) 7, piece.typeId, piece.iconId, (short) 1, piece.badgeIndex, piece.level);
                        FusionBoard.slots[2] = it2;
                    }
                }
                FusionBoard.instance4.selectPiece();
            }
            else if (action == 7) {
                (FusionBoard.instance4 = new FusionBoard((byte) 5)).showFrom(GameState.player);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


// Class: PacketHandler
// Superclass: Painter2


    public final void handleHotbarUpdate(PacketBuffer buf) {
        try {
            byte action = buf.getDataInput().readByte();

            switch (action) {
                case 0: {
                    try {
                        byte subAction = buf.getDataInput().readByte();
                        // Sub action 3 always builds a fresh panel; the others create one only
                        // when none exists.
                        if (subAction != 3 && SkillPanel.instance == null)
                            SkillPanel.instance = new SkillPanel((byte) 0);

                        if (subAction == 0) {
                            short slotIndex = buf.getDataInput().readShort();
                            byte inventoryFlag = buf.getDataInput().readByte();
                            short quantity = buf.getDataInput().readShort();
                            ItemEntry base = ItemEntry.findByType(inventoryFlag, slotIndex, Player.itemList);
                            if (base != null) {
                                byte badge2 = base.badgeIndex;
                                // Only type 3 items keep their own badge; every other type shows
                                // badge 5.
                                if (inventoryFlag != 3) badge2 = 5;
                                ItemEntry copy = new ItemEntry(inventoryFlag, base.typeId, base.iconId, quantity, badge2, base.level);
                                // Setting slot 0 empties slot 1, so a new main item always starts
                                // without a partner.
                                FusionBoard.slots[0] = copy;
                                FusionBoard.slots[1] = null;
                            }
                        } else if (subAction == 1) {
                            String name = buf.getDataInput().readUTF();
                            SkillPanel.instance.pendingText = name;
                            short slotIndex = buf.getDataInput().readShort();
                            byte inventoryFlag = buf.getDataInput().readByte();
                            short quantity = buf.getDataInput().readShort();
                            ItemEntry base = ItemEntry.findByType(inventoryFlag, slotIndex, Player.itemList);
                            if (base != null) {
                                byte badge2 = base.badgeIndex;
                                if (inventoryFlag != 3) badge2 = 5;
                                ItemEntry copy = new ItemEntry(base.type, base.typeId, base.iconId, quantity, badge2, base.level);
                                FusionBoard.slots[1] = copy;
                                // The copy in slot 1 is made visible, and the panel enters phase 1
                                // only when the item was found.
                                FusionBoard.slots[1].visible = true;
                                SkillPanel.instance.phase = 1;
                            }
                        } else if (subAction == 3) {
                            SkillPanel.instance = new SkillPanel((byte) 0);
                            SkillPanel.instance.showFrom(GameState.player);
                        } else if (subAction == 2) {
                            String msg = buf.getDataInput().readUTF();
                            GameState.showMessage(msg);
                        }
                    } catch (Exception ignored) {
                    }
                    return;
                }
                case 1: {
                    try {
                        byte subAction = buf.getDataInput().readByte();
                        if (subAction == 0) {
                            String shopTitle = buf.getDataInput().readUTF();
                            byte itemCount = buf.getDataInput().readByte();
                            ItemEntry[] shopItems = new ItemEntry[itemCount];
                            for (int i = 0; i < itemCount; ++i) {
                                shopItems[i] = new ItemEntry();
                                short slotIndex = buf.getDataInput().readShort();
                                byte inventoryFlag = buf.getDataInput().readByte();
                                short quantity = buf.getDataInput().readShort();
                                ItemEntry base = null;
                                // Only type 7 entries are resolved from itemMap2. The rest stay as
                                // blank entries, so the array keeps the server's positions.
                                if (inventoryFlag == 7) {
                                    base = (ShopItem) ItemEntry.itemMap2.get("" + slotIndex);
                                }
                                if (base != null) {
                                    byte badge2 = base.badgeIndex;
                                    if (inventoryFlag != 3) badge2 = 5;
                                    ItemEntry FusionBoard = new ItemEntry(inventoryFlag, base.typeId, base.iconId, quantity, badge2, base.level);
                                    shopItems[i] = FusionBoard;
                                }
                            }
                            if (NpcCache.instance34 == null)
                                NpcCache.instance34 = new NpcCache();
                            NpcCache.instance34.setup(shopTitle, shopItems);
                            NpcCache.instance34.showFrom(GameState.player);
                        } else if (subAction == 1) {
                            GameState.closeAllPopups();
                            boolean isSpecial = false;
                            String shopTitle = buf.getDataInput().readUTF();
                            short cacheSlot = buf.getDataInput().readShort();
                            byte inventoryFlag = buf.getDataInput().readByte();
                            // A type 7 entry in slot 8 is flagged special and passed to
                            // setLeadMember as 1.
                            if (inventoryFlag == 7 && cacheSlot == 8)
                                isSpecial = true;
                            short quantity = buf.getDataInput().readShort();
                            ItemEntry base = null;
                            ItemEntry result = null;
                            if (inventoryFlag == 7) {
                                base = (ShopItem) ItemEntry.itemMap2.get(cacheSlot + "");
                            }
                            if (base != null) {
                                byte badge2 = base.badgeIndex;
                                if (inventoryFlag != 3) badge2 = 5;
                                result = new ItemEntry(inventoryFlag, base.typeId, base.iconId, quantity, badge2, base.level);
                            }
                            if (NpcCache.instance34 == null)
                                NpcCache.instance34 = new NpcCache();
                            if (result != null) {
                                NpcCache.instance34.setLeadMember(result, isSpecial ? (byte) 1 : (byte) 0);
                            }
                        } else if (subAction == 2) {
                            String msg = buf.getDataInput().readUTF();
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

    /**
     * Drives the trade window. Mode 0 opens a new one, 1 changes an offer's items or gold, 3 and 4
     * set a side's trade state to 1 or 2, 2 sets a side's status text, 5 closes to the play screen
     * with a message and 6 posts a trade invite. target 0 is the hero's own side and 1 the
     * partner's.
     */
    public final void handleTradeUpdate(PacketBuffer buf) {
        try {
            byte mode = buf.getDataInput().readByte();
            byte target = buf.getDataInput().readByte();

            if (mode != 0 && TradeWindow.instance9 == null)
                TradeWindow.instance9 = new TradeWindow((byte) 6);

            if (mode == 0) {
                String partnerName = buf.getDataInput().readUTF();
                TradeWindow window = new TradeWindow((byte) 6);
                TradeWindow.instance9 = window;
                window.otherSide.displayName = partnerName;
                window.phase = 0;
                // Touch devices start with the first field selected and its widgets set; others
                // start with nothing selected.
                if (GameState.isTouchAllowed()) {
                    window.selectedIndex = 0;
                } else {
                    window.selectedIndex = -1;
                }
                if (window.selectedIndex >= 0) {
                    window.setWidgets(window.selectPiece());
                }
                TradeWindow.instance9.showFrom(GameState.player);
            } else if (mode == 1) {
                byte action = buf.getDataInput().readByte();

                // Action 6 sets a side's gold.
                if (action == 6) {
                    int receivedAmount = buf.getDataInput().readInt();
                    if (target == 0)
                        TradeWindow.instance9.ownSide.gold = receivedAmount;
                    else if (target == 1)
                        TradeWindow.instance9.otherSide.gold = receivedAmount;
                } else {
                    byte itemKind = buf.getDataInput().readByte();
                    ItemEntry itemData = null;

                    // Kind 1 adds an item read by its type: 3 equipment, 7 bonus item and 4 placed
                    // item. Other types read nothing and add nothing. Kind 0 names an item to
                    // withdraw by type and id.
                    if (itemKind == 1) {
                        if (action == 3)
                            itemData = readEquipItem(buf);
                        if (action == 7)
                            itemData = readBonusItem(buf, false);
                        if (action == 4)
                            itemData = readPlacedItem(buf, false, action);
                    } else if (itemKind == 0) {
                        short pendingType = buf.getDataInput().readShort();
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
                            for (int i = 0; i < side.extraList.size(); i++) {
                                ItemEntry existing = (ItemEntry) side.extraList.get(i);
                                if (existing.typeId == itemData.typeId && existing.type == itemData.type) {
                                    side.extraList.remove(existing);
                                    // Stepping the index back after a removal keeps the loop from
                                    // skipping the entry that moved into the freed position.
                                    i--;
                                }
                            }
                        } else if (itemKind == 1) {
                            side.extraList.add(itemData);
                        }
                        // Only changes to the hero's own side reselect its offer.
                        if (target == 0) {
                            window.selectIndex();
                        }
                    }
                }
            } else if (mode == 3) {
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
                String status = buf.getDataInput().readUTF();
                if (target == 0)
                    TradeWindow.instance9.ownSide.pendingSpeech = status;
                else if (target == 1)
                    TradeWindow.instance9.otherSide.pendingSpeech = status;
            } else if (mode == 5) {
                String msg = buf.getDataInput().readUTF();
                GameState.player.open();
                GameState.showMessage(msg);
            } else if (mode == 6) {
                short iconId = buf.getDataInput().readShort();
                String text = buf.getDataInput().readUTF();
                Notice.addNotice(iconId, (byte) 4, text, Strings.tradeInvite, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a server message. Choice 0 also stores a pending type 4 entry built from the trailing
     * short and requests a grid refresh when the left menu is open. Choice 1 first returns from
     * the left menu to the play screen.
     */
    public static void handleMessageDialog(PacketBuffer buf) {
        try {
            byte choiceType = buf.getDataInput().readByte();
            String msg = buf.getDataInput().readUTF();

            switch (choiceType) {
                case 0: {
                    GameState.showMessage(msg);
                    ItemGridPanel.pendingItem = new ItemEntry((byte) 4, (short) -1, buf.getDataInput().readShort());
                    if (GameState.stage == GameState.leftMenu) {
                        ItemGridPanel.pendingRefresh = true;
                    }
                    return;
                }
                case 1: {
                    if (GameState.stage == GameState.leftMenu) {
                        GameState.player.open();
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
            short entityId = buf.getDataInput().readShort();
            Character npc = Character.find(entityId, (byte) 2);
            // A missing or removed NPC returns before the text is read, so the dialog never
            // interrupts one already running.
            if (npc == null || npc.removed) return;

            String dialogText = buf.getDataInput().readUTF();
            // Pages are separated by the backspace character; the first page opens with a Talk
            // option that onScroll direction 3 answers by showing the next page.
            Character.names = Fonts.split(dialogText, "\b");
            Character.counter = 0;

            ActorList options = new ActorList();
            options.add(new Widget(Strings.talk, 3, entityId, this));
            GameState.sharedMenu.openText(options, Character.names[0], entityId, (byte) 2, false, 2, false);
        } catch (Exception ignored) {
        }
    }

    /**
     * Switches the hero in and out of a battle state. A phase of 0 or less plays effect 84, 70 px
     * above the hero, and clears the offline flag. A positive phase stops the hero, sets offline,
     * clears the bolt queue, queues a banner and loads pet sprite 999. Both paths first remove the
     * cached pet entry "999".
     */
    public static void handleBattleStart2(PacketBuffer buf) {
        try {
            byte phase = buf.getDataInput().readByte();

            if (phase <= 0) {
                Player.offline = false;
                BattleScene.spawnEffect((short) 84, 0, BattleScene.hero.posX, BattleScene.hero.posY - 70, (byte) BattleScene.hero.direction, BattleScene.hero);
                Sprites.pets.remove("999");
            } else {
                Sprites.pets.remove("999");
                BattleScene.hero.stopMoving();
                Player.offline = true;
                Player.boltQueue.clear();
                MessageBanner splash = new MessageBanner(Strings.battleBannerText, (byte) 0);
                splash.setFont(PanelSkin.getTextScheme(0));
                HudPanel.queueNotice(splash);
                Sprites.load((short) 999, Sprites.pets, (short) 9000);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Adds overlay heroes, each with an id, a position and an optional part list, and re-sorts
     * layer 3.
     */
    public static void handleMapObjects(PacketBuffer buf) {
        try {
            byte totalObjects = buf.getDataInput().readByte();

            for (int index = 0; index < totalObjects; ++index) {
                short Hand_id = buf.getDataInput().readShort();
                short x = buf.getDataInput().readShort();
                short y = buf.getDataInput().readShort();

                Hero Hand = new Hero(Hand_id, x, y, 0, (byte) 2);
                frameCounter = Hand.posY;
                byte Hand_parts = buf.getDataInput().readByte();

                // A part count of 0 or less leaves the hero's default parts.
                if (Hand_parts > 0) {
                    short[] Hand_pipe = new short[Hand_parts];
                    for (int j = 0; j < Hand_parts; ++j) {
                        Hand_pipe[j] = buf.getDataInput().readShort();
                    }
                    Hand.parts = Hand_pipe;
                }

                BattleScene.addHero(Hand, false);
            }

            // The hero's last target is swapped for the new overlay object with the same id, so it
            // refers to the object now on the scene.
            if (BattleScene.hero.lastTarget != null) {
                for (int idx = 0; idx < BattleScene.overlays.size(); ++idx) {
                    Hero hero = (Hero) BattleScene.overlays.get(idx);
                    if (hero.typeId == BattleScene.hero.lastTarget.typeId) {
                        BattleScene.hero.lastTarget = hero;
                        break;
                    }
                }
            }

            MathUtil.sort(TileMap.layerLists[3]);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends an empty sync packet only when no action is pending and the hero is in state 0.
     */
    public static void syncPending() {
        try {
            if (Player.pendingAction > 0 || BattleScene.hero.state != 0)
                return;
            PacketSender.getInstance().sendEmptyG();
        } catch (Exception ignored) {
        }
    }

    public static void storePendingData(PacketBuffer buf) {
        try {
            cachedBytes = new byte[buf.getDataInput().available()];
            buf.getDataInput().read(cachedBytes);
        } catch (Exception ignored) {
        }
    }

    /**
     * Stores a login token in its own record, then wipes the saved credentials, the login fields
     * and the notice text.
     */
    public static void handleSavedLogin(PacketBuffer buf) {
        try {
            String token = buf.getDataInput().readUTF();

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bos);
            dos.writeUTF(token);
            MathUtil.saveBytes("MAIN_frist_login", bos.toByteArray());
            dos.close();
            GameMidlet.deleteRecordStore("MAIN_user_pass");
            GameState.loginMenu.usernameField.setText("");
            GameState.loginMenu.passwordField.setText("");
            GameMidlet.deleteRecordStore("MAIN_user_last");
            DataFiles.noticeText = "";
        } catch (Exception ignored) {
        }
    }

    /**
     * Reads an entity id, a prompt and a count-prefixed option list and shows them as a choice
     * dialog.
     */
    public static void handleOptionList(PacketBuffer buf) {
        try {
            short entityId = buf.getDataInput().readShort();
            String prompt = buf.getDataInput().readUTF();
            byte optCount = buf.getDataInput().readByte();
            String[] options = new String[optCount];
            for (int i = 0; i < options.length; ++i) {
                options[i] = buf.getDataInput().readUTF();
            }
            GameState.overlayScreen = GameState.createChoiceDialog(options, prompt, entityId);
        } catch (Exception error) {
            error.printStackTrace();
        }
    }

    /**
     * Saves the credentials sent by the server, removes the stored token record and shows the
     * account and password in a message.
     */
    public static void handleLoginInfo(PacketBuffer buf) {
        try {
            String username = buf.getDataInput().readUTF();
            String password = buf.getDataInput().readUTF();
            DataFiles.saveLogin(username, password);
            GameMidlet.deleteRecordStore("MAIN_frist_login");
            GameState.showMessage(Strings.loginInfoTitle + "\n" + Strings.account + ": " + username + "\n" + Strings.password + ": " + password);
        } catch (Exception error) {
            error.printStackTrace();
        }
    }

    /**
     * Forwards the status pair to every panel of the left menu, but only while it is the current
     * stage.
     */
    public static void handleStatusBroadcast(PacketBuffer buf) {
        try {
            short status = buf.getDataInput().readShort();
            byte extra = buf.getDataInput().readByte();

            if (GameState.stage == GameState.leftMenu) {
                for (int i = 0; i < GameState.leftMenu.items.size(); ++i) {
                    MenuPanel panel = (MenuPanel) GameState.leftMenu.items.get(i);
                    panel.onEvent(status, extra);
                }
            }
        } catch (Exception error) {
            error.printStackTrace();
        }
    }

    /**
     * Type 0 sets the first counter, 1 the third, 2 the second and 3 the fourth; other types are
     * ignored.
     */
    public static void handleStatCounters(PacketBuffer buf) {
        try {
            byte statType = buf.getDataInput().readByte();
            int statData = buf.getDataInput().readInt();

            if (statType == 0)
                MenuPanel.firstSlots.setSeconds(statData);
            if (statType == 1)
                MenuPanel.thirdSlots.setSeconds(statData);
            if (statType == 2)
                MenuPanel.secondSlots.setSeconds(statData);
            if (statType == 3)
                MenuPanel.fourthSlots.setSeconds(statData);
        } catch (Exception ignored) {
        }
    }

    /**
     * Replaces a character's property list and reloads every left menu panel while that menu is
     * showing.
     */
    public static void handleEntityProperties(PacketBuffer buf) {
        try {
            short targetId = buf.getDataInput().readShort();
            byte targetType = buf.getDataInput().readByte();

            Character c = Character.find((int) targetId, targetType);
            if (c == null) return;

            byte propCount = buf.getDataInput().readByte();
            short[] properties = new short[propCount];
            for (int i = 0; i < properties.length; ++i) {
                properties[i] = buf.getDataInput().readShort();
            }

            c.properties = properties;
            // Properties are mirrored to the mount only when the mount has the same id as this
            // character.
            if (c.mount != null && c.mount.typeId == c.typeId)
                c.mount.setParts(properties, c.emote);

            if (GameState.stage == GameState.leftMenu) {
                for (int i = 0; i < GameState.leftMenu.items.size(); ++i) {
                    MenuPanel panel = (MenuPanel) GameState.leftMenu.items.get(i);
                    panel.onLoad();
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Asks for a refresh only when a card type is selected.
     */
    public static void requestRefresh() {
        if (CardSelectScreen.selectedType >= 0)
            PacketSender.getInstance().sendByte((byte) 3);
    }

    /**
     * Drives the result panel, creating it on first use. State 3 builds a preview character with
     * preset parts for kinds 1 to 5, and other kinds keep the Npc defaults. State 4 enables the
     * left (0) or right option, 6 sets a message and 0 a level. Every call ends by setting the
     * panel to the received state.
     */
    public static void handleQuestUpdate(PacketBuffer buf) {
        try {
            byte state = buf.getDataInput().readByte();

            if (ResultPanel.instance8 == null)
                ResultPanel.instance8 = new ResultPanel();

            if (state == 3) {
                String text = buf.getDataInput().readUTF();
                byte type = buf.getDataInput().readByte();

                Npc item = new Npc((short) 0, (byte) 0, text, 0, 0);
                item.kind = type;
                ResultPanel.instance8.pendingItem = item;

                switch (ResultPanel.instance8.pendingItem.kind) {
                    case 1:
                        ResultPanel.instance8.pendingItem.headPart = 0;
                        ResultPanel.instance8.pendingItem.hatPart = 1;
                        ResultPanel.instance8.pendingItem.capePart = -1;
                        ResultPanel.instance8.pendingItem.bodyPart = 3;
                        ResultPanel.instance8.pendingItem.legPart = 4;
                        ResultPanel.instance8.pendingItem.weaponPart = -1;
                        break;
                    case 2:
                        ResultPanel.instance8.pendingItem.headPart = 0;
                        ResultPanel.instance8.pendingItem.hatPart = 24;
                        ResultPanel.instance8.pendingItem.capePart = -1;
                        ResultPanel.instance8.pendingItem.bodyPart = 26;
                        ResultPanel.instance8.pendingItem.legPart = 27;
                        ResultPanel.instance8.pendingItem.weaponPart = 5;
                        break;
                    case 3:
                        ResultPanel.instance8.pendingItem.headPart = 0;
                        ResultPanel.instance8.pendingItem.hatPart = 28;
                        ResultPanel.instance8.pendingItem.capePart = -1;
                        ResultPanel.instance8.pendingItem.bodyPart = 30;
                        ResultPanel.instance8.pendingItem.legPart = 31;
                        ResultPanel.instance8.pendingItem.weaponPart = 180;
                        break;
                    case 4:
                        ResultPanel.instance8.pendingItem.headPart = 0;
                        ResultPanel.instance8.pendingItem.hatPart = 32;
                        ResultPanel.instance8.pendingItem.capePart = -1;
                        ResultPanel.instance8.pendingItem.bodyPart = 34;
                        ResultPanel.instance8.pendingItem.legPart = 35;
                        ResultPanel.instance8.pendingItem.weaponPart = 6;
                        break;
                    case 5:
                        ResultPanel.instance8.pendingItem.headPart = 0;
                        ResultPanel.instance8.pendingItem.hatPart = 36;
                        ResultPanel.instance8.pendingItem.capePart = -1;
                        ResultPanel.instance8.pendingItem.bodyPart = 38;
                        ResultPanel.instance8.pendingItem.legPart = 39;
                        ResultPanel.instance8.pendingItem.weaponPart = 7;
                }

            } else if (state == 4) {
                byte btn = buf.getDataInput().readByte();
                // Each option flag is only set here, so once a side is enabled it stays enabled
                // until the panel is rebuilt.
                if (btn == 0) {
                    ResultPanel.instance8.hasLeftOption = true;
                } else {
                    ResultPanel.instance8.hasRightOption = true;
                }
            } else if (state == 6) {
                String status = buf.getDataInput().readUTF();
                ResultPanel.instance8.setMessage(status);
            } else if (state == 0) {
                ResultPanel.instance8.level = buf.getDataInput().readShort();
            }

            ResultPanel.instance8.setState(state);
        } catch (Exception ignored) {
        }
    }

    /**
     * Sets the talk text of an object of type 2 that is on the scene.
     */
    public static void handleEntityTitle(PacketBuffer buf) {
        try {
            short entityId = buf.getDataInput().readShort();
            Character npc = Character.find(entityId, (byte) 2);
            if (npc == null) return;

            npc.talkText = buf.getDataInput().readUTF();
        } catch (Exception ignored) {
        }
    }

    /**
     * Shows the text as a type 7 popup effect.
     */
    public static void handleChatMessage(PacketBuffer buf) {
        try {
            String text = buf.getDataInput().readUTF();
            MessageDialog.addEffect(new Popup(text, 0, 0, 7));
        } catch (Exception ignored) {
        }
    }

    /**
     * Replaces the hero's bonus stat list. The cooldown bonus is reset to 0 first, so a list
     * without a type 25 stat clears it. The cooldown reduction is then recomputed.
     */
    public static void handleInventoryUpdate(PacketBuffer buf) {
        try {
            Player.cooldownBonusB = 0;
            BattleScene.hero.inventory.clear();

            byte count = buf.getDataInput().readByte();
            for (int i = 0; i < count; ++i) {
                byte flag = buf.getDataInput().readByte();
                short val = buf.getDataInput().readShort();
                ItemStat record = new ItemStat(flag, val);
                BattleScene.hero.inventory.add(record);
                if (record.type == 25) {
                    Player.cooldownBonusB = (short) record.value;
                }
            }

            Player.updateCooldownReduction();
        } catch (Exception ignored) {
        }
    }

    /**
     * Sets the hero's gold and its first two stats, in that order.
     */
    public static void handleStatsUpdate(PacketBuffer buf) {
        try {
            BattleScene.hero.gold = buf.getDataInput().readInt();
            BattleScene.hero.stats[0] = buf.getDataInput().readInt();
            BattleScene.hero.stats[1] = buf.getDataInput().readInt();
        } catch (Exception ignored) {
        }
    }

    /**
     * Drives the skill panel's fusion slots. Action 0 opens a panel, and every other action is
     * ignored when none exists. Action 1 fills a slot, 2 clears matching slots and 3 shows a
     * message. Actions 4 to 7 finish the merge and show a result text in phase 1.
     */
    public static void handleSkillSlot(PacketBuffer buf) {
        try {
            byte action = buf.getDataInput().readByte();
            if (action != 0 && SkillPanel.instance == null)
                return;

            if (action == 0) {
                byte tabId = buf.getDataInput().readByte();
                SkillPanel.instance = new SkillPanel(tabId);
                SkillPanel.instance.showFrom(GameState.player);
            } else if (action == 1) {
                byte slotIndex = 0;
                short quantity = buf.getDataInput().readShort();
                byte itemType = buf.getDataInput().readByte();

                // In panel mode 1, non-equipment items go to slot 1, and everything else to slot
                // 0.
                if (SkillPanel.instance.mode == 1 && itemType != 3)
                    slotIndex = 1;

                short itemId = buf.getDataInput().readShort();
                // The first short is the id looked up. The second goes where the other slot
                // handlers put a quantity.
                ItemEntry item1 = ItemEntry.findByType(itemType, quantity, Player.itemList);
                if (item1 != null) {
                    byte badge2 = item1.badgeIndex;
                    if (itemType != 3) badge2 = 5;
                    ItemEntry item2 = new ItemEntry(itemType, item1.typeId, item1.iconId, itemId, badge2, item1.level);
                    FusionBoard.slots[slotIndex] = item2;
                }
            } else if (action == 2) {
                short itemId = buf.getDataInput().readShort();
                byte itemType = buf.getDataInput().readByte();
                // Every slot whose id and type both match is emptied.
                for (int i = 0; i < FusionBoard.slots.length; ++i) {
                    if (FusionBoard.slots[i] != null && FusionBoard.slots[i].typeId == itemId && FusionBoard.slots[i].type == itemType)
                        FusionBoard.slots[i] = null;
                }
            } else if (action == 3) {
                String msg = buf.getDataInput().readUTF();
                GameState.showMessage(msg);
            } else if (action == 4) {
                String label = buf.getDataInput().readUTF();
                SkillPanel.instance.finishMerge();
                SkillPanel.instance.pendingText = label;
                SkillPanel.instance.phase = 1;
            } else if (action == 5) {
                String label = buf.getDataInput().readUTF();
                SkillPanel.instance.finishMerge();
                // Action 5 skips a short, then reads the main item id, a count and a type. The
                // result copy goes into slot 1 only when the item exists and the count is above 0,
                // and keeps the item's own badge for every type.
                buf.getDataInput().readShort();
                short mainItemId = buf.getDataInput().readShort();
                short itemId = buf.getDataInput().readShort();
                byte itemType = buf.getDataInput().readByte();

                ItemEntry mainEntry = ItemEntry.findByType(itemType, mainItemId, Player.itemList);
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

                SkillPanel.instance.pendingText = label;
                SkillPanel.instance.phase = 1;
            } else if (action == 6) {
                String label = buf.getDataInput().readUTF();
                SkillPanel.instance.finishMerge();
                SkillPanel.instance.pendingText = label;
                SkillPanel.instance.phase = 1;
            } else if (action == 7) {
                String label = buf.getDataInput().readUTF();
                SkillPanel.instance.finishMerge();
                SkillPanel.instance.pendingText = label;
                SkillPanel.instance.phase = 1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	
	public static Widget activeOption;
	public static boolean menuOpen;
	private static short dialogId;
	private int state = 0;
	public static int mode;
	public static GameImage[] frames;
	public static byte menuType;
	
	/**
	 * Loads static game data by sub code. Blob codes (2, 6, 7, 9, 12, 15, and 1, 18 through
	 * loadPotionData, 5, 23 through loadCharPartData) decode a copy of the rest of the packet and
	 * then save the same bytes under a file name. loadSaveData can later load that file instead of
	 * requesting it. The other codes read small tables directly.
	 */
	public final void handleData(PacketBuffer packet) {
		try {
			switch (packet.getDataInput().readByte()) {
			case 1:
				loadPotionData(packet, (byte) 4);
				return;
			case 2:
				try {
					byte[] data = new byte[packet.getDataInput().available()];
					packet.getDataInput().read(data);
					ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
					DataInputStream input = new DataInputStream(byteStream);
					// The save follows the decode, so a decode failure skips the save and the
					// stored copy keeps its old contents.
					ItemEntry.loadTypes(input, true);
					DataFiles.saveData(data, "dataAttri");
				} catch (Exception e) {
					e.printStackTrace();
				}
				return;
			case 3:
				loadItemList(packet);
				return;
			case 4:
				// A byte count followed by that many threshold bytes.
				TileMap.thresholds = new byte[packet.getDataInput().readByte()];
				for (int i = 0; i < TileMap.thresholds.length; i++) {
					TileMap.thresholds[i] = packet.getDataInput().readByte();
				}
				return;
			case 5:
				loadCharPartData(packet);
				return;
			case 6:
				try {
					byte[] data = new byte[packet.getDataInput().available()];
					packet.getDataInput().read(data);
					ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
					TileMap.loadNames(new DataInputStream(byteStream), true);
					DataFiles.saveData(data, "dataNameMap");
				} catch (Exception e) {
				}
				return;
			case 7:
				try {
					byte[] data = new byte[packet.getDataInput().available()];
					packet.getDataInput().read(data);
					ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
					DataInputStream input = new DataInputStream(byteStream);
					Message.loadNames(input, true);
					DataFiles.saveData(data, "dataNamePotionquest");
				} catch (Exception e) {
				}
				return;
			case 8:
				// Three shorts for the town menu costs, in this order.
				TownMenu.costFactor = packet.getDataInput().readShort();
				TownMenu.costCap = packet.getDataInput().readShort();
				TownMenu.unitCost = packet.getDataInput().readShort();
				return;
			case 9:
				try {
					byte[] data = new byte[packet.getDataInput().available()];
					packet.getDataInput().read(data);
					ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
					DataInputStream input = new DataInputStream(byteStream);
					TileMap.loadItems(input, true);
					DataFiles.saveData(data, "dataItemMap");
				} catch (Exception e) {
				}
				return;
			case 10:
				// A byte count followed by that many walkable tile ids.
				TileMap.walkableIds = new short[packet.getDataInput().readByte()];
				for (int i = 0; i < TileMap.walkableIds.length; i++) {
					TileMap.walkableIds[i] = packet.getDataInput().readShort();
				}
				return;
			case 11:
				// Shop item definitions are stored in itemMap2 under their id as decimal text, the
				// key readBonusItem and the shop handlers look up. PacketSender is marked ready
				// once all are in.
				byte count = packet.getDataInput().readByte();
				for (int i = 0; i < count; i++) {
					ItemEntry entry = new ShopItem(packet.getDataInput().readByte(), packet.getDataInput().readUTF(),
							packet.getDataInput().readByte(), packet.getDataInput().readByte(),
							packet.getDataInput().readInt(), packet.getDataInput().readShort(),
							packet.getDataInput().readByte());
					ItemEntry.itemMap2.put(entry.typeId + "", entry);
				}
				PacketSender.ready = true;
				return;
			case 12:
				try {
					byte[] data = new byte[packet.getDataInput().available()];
					packet.getDataInput().read(data);
					ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
					DataInputStream input = new DataInputStream(byteStream);
					LevelData.load(input, true);
					DataFiles.saveData(data, "dataUpgradeSave");
				} catch (Exception e) {
				}
				return;
			case 13:
				// Each trigger row is six shorts; tryRunTrigger and handleObjectAction read
				// columns 0 to 4.
				TileMap.tileMatrix = new short[packet.getDataInput().readByte()][];
				for (int i = 0; i < TileMap.tileMatrix.length; i++) {
					TileMap.tileMatrix[i] = new short[6];
					for (int j = 0; j < TileMap.tileMatrix[i].length; j++) {
						TileMap.tileMatrix[i][j] = packet.getDataInput().readShort();
					}
				}
				return;
			case 15:
				try {
					byte[] data = new byte[packet.getDataInput().available()];
					packet.getDataInput().read(data);
					ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
					DataInputStream input = new DataInputStream(byteStream);
					MonsterInfo.loadAll(input, true);
					DataFiles.saveData(data, "dataMon");
				} catch (Exception e) {
					e.printStackTrace();
				}
				return;
			case 17:
				// Stores the server clock minus the local frame time. readChatEntry subtracts it
				// to turn server times into local ones. A server time of 1000500 against a local
				// 500 gives 1000000, so a later server time of 1000800 maps to 800.
				GameState.lastTickTime = packet.getDataInput().readLong() - GameState.lastFrameTime;
				return;
			case 18:
				loadPotionData(packet, (byte) 8);
				return;
			case 19:
				// Two byte-counted short tables: fusion costs, then refunds.
				FusionBoard.costTable = new short[packet.getDataInput().readByte()];
				for (int i = 0; i < FusionBoard.costTable.length; i++) {
					FusionBoard.costTable[i] = packet.getDataInput().readShort();
				}
				FusionBoard.refundTable = new short[packet.getDataInput().readByte()];
				for (int i = 0; i < FusionBoard.refundTable.length; i++) {
					FusionBoard.refundTable[i] = packet.getDataInput().readShort();
				}
				return;
			case 21:
				byte value = packet.getDataInput().readByte();
				// Zero turns the pixel shift off; any other value sets it to 12, and the HUD
				// offsets follow.
				if (value == 0)
					BattleScene.pixelShift = 0;
				else
					BattleScene.pixelShift = 12;
				HudPanel.updateOffsets();
				return;
			case 22:
				value = packet.getDataInput().readByte();
				// 1 sets flagAt and 0 clears allowAll; other values change nothing.
				if (value == 1)
					BattleScene.flagAt = true;
				else if (value == 0)
					BattleScene.allowAll = false;
				return;
			case 23:
				loadCharPartData(packet);
				return;
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Decodes the character part data from the rest of the packet and saves the bytes under the
	 * part data name only when decoding succeeds.
	 */
	private static void loadCharPartData(PacketBuffer packet) {
		try {
			byte[] data = new byte[packet.getDataInput().available()];
			packet.getDataInput().read(data);
			ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
			DataInputStream input = new DataInputStream(byteStream);
			CacheManager.readVersionData(input, 1);
			DataFiles.saveData(data, "dataCharPart");
		} catch (Exception e) {
			return;
		}
	}
	
	/**
	 * Type 4 potion data is saved as dataPotion and type 8 as dataPotionClan, the names
	 * loadSaveData opens.
	 */
	private static void loadPotionData(PacketBuffer packet, byte typeId) {
		try {
			byte[] data = new byte[packet.getDataInput().available()];
			packet.getDataInput().read(data);
			ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
			DataInputStream input = new DataInputStream(byteStream);
			EquipItem.loadListFromStream(input, true, typeId);
			if (typeId == 4) {
				DataFiles.saveData(data, "dataPotion");
			}
			if (typeId == 8) {
				DataFiles.saveData(data, "dataPotionClan");
			}
		} catch (Exception e) {
			return;
		}
	}
	
	/**
	 * Replaces Player.listA with a full item list. Each item gets a running index as its order
	 * key, the list is sorted, a ready packet is sent, and hasUsableItem is recomputed.
	 */
	private void loadItemList(PacketBuffer packet) {
		try {
			itemIndex = 0;
			Player.listA.clear();
			byte count = packet.getDataInput().readByte();
			for (int i = 0; i < count; i++) {
			    ItemEntry entry;
			    if ((entry = readItemEntry(packet)) != null) {
			        // Only items that decoded are numbered, so the indices stay consecutive when
			        // one fails.
			        entry.minLevel = itemIndex;
			        Player.listA.add(entry);
			        itemIndex++;
			    }
			}
			Player.listA = ItemEntry.sortItems(Player.listA);
			PacketSender.getInstance().sendByteArray((byte) 0, (byte) 0, null);
			Player.hasUsableItem = false;
			for (int i = 0; i < Player.listA.size(); i++) {
				Item2 item = (Item2) Player.listA.get(i);
				// The scan stops at the first usable item: maxLevel -1, and for type2 3 only while
				// sellableCount is below the capacity.
				if (item.maxLevel == -1 && (item.type2 != 3 || SkillBar.sellableCount < Player.maxItems)) {
					Player.hasUsableItem = true;
					return;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
	}
	
	private static Item2 readItemEntry(PacketBuffer packet) {
		Item2 item = null;
        try {
            // Java evaluates arguments left to right, so the constructor and setDetails calls read
            // the fields in wire order: short, short, short, byte, byte, text, short, short, then
            // byte, short, int, short, int, byte, text, byte, short, byte.
            item = new Item2(packet.getDataInput().readShort(), packet.getDataInput().readShort(), packet.getDataInput().readShort(), packet.getDataInput().readByte(), packet.getDataInput().readByte(), packet.getDataInput().readUTF(), packet.getDataInput().readShort(), packet.getDataInput().readShort(), (short) 0);
            item.setDetails(packet.getDataInput().readByte(), packet.getDataInput().readShort(), packet.getDataInput().readInt(), packet.getDataInput().readShort(), packet.getDataInput().readInt(), packet.getDataInput().readByte(), packet.getDataInput().readUTF(), packet.getDataInput().readByte(), packet.getDataInput().readShort(), packet.getDataInput().readByte());
            // The effect list is emptied before the count-prefixed effects are added.
            item.effects.clear();
            for (int count = packet.getDataInput().readByte(), i = 0; i < count; i++) {
                item.effects.add(new ItemStat(packet.getDataInput().readByte(), packet.getDataInput().readShort()));
            }
            item.rarity3 = packet.getDataInput().readByte();
            if (item.rarity3 > 0) {
                // two values follow that are skipped
                packet.getDataInput().readShort();
                packet.getDataInput().readShort();
            }
            // Bonus type and bonus level are the last two bytes of every record.
            item.bonusType = packet.getDataInput().readByte();
            item.bonusLevel = packet.getDataInput().readByte();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return item;
    }
	
	/**
	 * Spawns a monster once a room is loaded. Any monster already using the id is marked removed
	 * first, so the new one replaces it. The effect 32 spawn animation plays when the template's
	 * effect kind is above 0.
	 */
	public static void handleObjectSpawn(PacketBuffer packet) {
        try {
            if (!GameScene.sceneReady) {
                return;
            }
            short objectId = packet.getDataInput().readShort();
            short monsterType = packet.getDataInput().readShort();
            Character spawned = Character.find((int) objectId, (byte) 1);
            if (spawned != null) {
                spawned.removed = true;
            }
            // The two shorts passed in are the spawn position. An unknown monster type returns
            // null, and the rest of the record is ignored.
            if ((spawned = Enemy.create(objectId, packet.getDataInput().readShort(), packet.getDataInput().readShort(), monsterType)) == null) {
                return;
            }
            spawned.level = packet.getDataInput().readShort();
            // hp is read before max hp.
            spawned.hp = packet.getDataInput().readInt();
            spawned.maxHp = packet.getDataInput().readInt();
            short itemId = packet.getDataInput().readShort();
            spawned.currentSkill = new ItemData((short) -1, itemId);
            ((Enemy) spawned).respawnTime = packet.getDataInput().readShort();
            spawned.direction = packet.getDataInput().readByte();
            spawned.leavesTracks = true;
            BattleScene.addUnit(spawned);
            if (((Enemy) spawned).effectKind <= 0) {
                return;
            }
            BattleScene.spawnEffect((short) 32, 0, spawned.posX, spawned.posY, spawned.typeId, spawned.faction, (byte) spawned.moveDirection, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
	
	/**
	 * Plays a character's attack from a hit list. It sets the attacker's hp and mp, then builds
	 * one spawn entry per hit target with per-hit slot, cost and target arrays and a value range.
	 */
	public static void loadDropTable(PacketBuffer packet) {
        try {
            if (!GameScene.sceneReady) {
                return;
            }
            Character attacker;
            if ((attacker = Character.find((int) packet.getDataInput().readShort(), packet.getDataInput().readByte())) == null) {
                return;
            }
            // in low graphic mode, other characters far from the player are skipped
            if (GameState.lowGraphic && BattleScene.hero != attacker && Character.distance(BattleScene.hero.posX, BattleScene.hero.posY, attacker.posX, attacker.posY) >= 240) {
                return;
            }
            attacker.hp = packet.getDataInput().readInt();
            attacker.mp = packet.getDataInput().readInt();
            short itemId = packet.getDataInput().readShort();
            byte entryCount;
            // A count of 0 or less ends the packet with hp and mp already applied.
            if ((entryCount = packet.getDataInput().readByte()) <= 0) {
                return;
            }
            ActorList entries = new ActorList();
            for (int i = 0; i < entryCount; i++) {
                short entryId = packet.getDataInput().readShort();
                byte entryType = packet.getDataInput().readByte();
                SpawnEntry entry = new SpawnEntry(entryId, entryType);
                int minValue = packet.getDataInput().readInt();
                int maxValue = packet.getDataInput().readInt();
                byte hitCount = packet.getDataInput().readByte();
                entry.slotIds = new int[hitCount];
                entry.costs = new int[hitCount];
                entry.targets = new int[hitCount];
                for (int j = 0; j < hitCount; j++) {
                    entry.slotIds[j] = packet.getDataInput().readShort();
                    entry.costs[j] = packet.getDataInput().readShort();
                    entry.targets[j] = packet.getDataInput().readShort();
                }
                entry.setPosition(minValue, maxValue);
                entries.add(entry);
            }
            if (entries.size() == 0) {
                return;
            }
            attacker.useSkill(new ItemData((short) -1, itemId), entries);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
	
	/**
	 * Resets a monster after combat. A dead monster (state 4) is revived unless its respawn time
	 * is negative, in which case it stays dead. Its chase order is delivered and its path, path
	 * flag and target are cleared.
	 */
	public static void resetMonster(PacketBuffer packet) {
        try {
            short id;
            Enemy enemy;
            if ((enemy = (Enemy) Character.find(id = packet.getDataInput().readShort(), (byte) 1)) == null || enemy.isImmovable()) {
                return;
            }
            if (enemy.state == 4) {
                if (enemy.respawnTime < 0) {
                    return;
                }
                enemy.revive();
            }

            if (enemy.chaseAi != null) {
                enemy
                        .deliverOrder();
            }

            enemy
                    .pathQueued = false;
            enemy
                    .path = null;
            enemy.lastTarget = null;
        } catch (Exception e) {
        }
    }
	
	/**
	 * Reports a kill. A type 0 killer has its strength set to the points value. The victim, if it
	 * is still alive, drops to 0 hp and is knocked back by the killer.
	 */
	public static void handleOutOfBoundSync(PacketBuffer packet) {
        try {
            short killerId = packet.getDataInput().readShort();
            byte killerType = packet.getDataInput().readByte();
            short victimId = packet.getDataInput().readShort();
            byte victimType = packet.getDataInput().readByte();
            short points = packet.getDataInput().readShort();
            Character victim = Character.find((int) victimId, victimType);
            Character killer = Character.find((int) killerId, killerType);
            if (killerType == 0 && killer != null && !killer.isImmovable()) {
                killer.strength = points;
            }
            if (victim == null || victim.isImmovable()) {
                return;
            }
            new StringBuffer("objdie=").append(victim.displayName).toString();
            // A victim already at 0 hp or less is not knocked back twice.
            if (victim.hp <= 0) {
                return;
            }
            victim.hp = 0;
            victim
                    .knockBack(killer);
            if (victim != BattleScene.hero && (victim.faction != 0 || MathUtil.randomBelow(3) != 0) || victim.classType == 4) {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
	
	/**
	 * Sets a character's max hp and max mp and then revives it.
	 */
	public static void reviveCharacter(PacketBuffer packet) {
		try {
			Character target;
			if ((target = Character.find((int) packet.getDataInput().readShort(), packet.getDataInput().readByte())) == null || target.isImmovable()) {
				return;
			}
			new StringBuffer("000000000000000000000000 revice name=").append(target.displayName).toString();
			target.maxHp = packet.getDataInput().readInt();
			target.maxMp = packet.getDataInput().readInt();
			target.revive();
		} catch (Exception e) {
			return;
		}
	}
	
	/**
	 * Shows experience gained by a player of type 0. A level 100 player stores the short in attack
	 * instead of maxExp.
	 */
	public static void sendObjUpdatePacket(PacketBuffer packet) {
        try {
            short id;
            Character target;
            if ((target = Character.find(id = packet.getDataInput().readShort(), (byte) 0)) == null || target.isImmovable()) {
                return;
            }
            // past level 100 experience goes to a separate counter
            if (target.level == 100) {
                target.attack = packet.getDataInput().readShort();
            } else {
                target.maxExp = packet.getDataInput().readShort();
            }
            int gained = packet.getDataInput().readInt();
            if (!GameState.lowGraphic || target == BattleScene.hero) {
                // A gain of 250 pops up as "250xp" above the character; with low graphics only the
                // hero's gains show.
                BattleScene.queuePopup(new StringBuffer(gained
                        + "").append("xp").toString(), target.posX, target.posY - target.height, (byte) 1);
            }
            // With flagAu on, the hero's gains are also logged in the system chat channel.
            if (target == BattleScene.hero && BattleScene.flagAu) {
                GameState.chatMenu.addMessage(Strings.systemChannel, "+Xp: ", gained + "", (byte) 1, false);
            }
        } catch (Exception e) {
        }
    }
	
	public static void readMapSize(PacketBuffer packet) {
		try {
			GameState.tileMap.mapWidth = packet.getDataInput().readInt();
			GameState.tileMap.mapHeight = packet.getDataInput().readInt();
		} catch (Exception e) {
			return;
		}
	}
	
	/**
	 * Loads the hero's full profile. The first call after login creates the hero and resets all
	 * session state, and later calls only overwrite the profile fields. The titles block, the
	 * skill tables and the equipped stats follow the basic fields in that order, and the formatted
	 * stat strings are rebuilt at the end.
	 */
	public final void loadPlayerInfo(PacketBuffer packet) {
		try {
			// first info after login: create the player and reset all session state
			if (BattleScene.hero == null) {
				BattleScene.hero = new Player();
				DataFiles.saveLogin(GameState.loginMenu.usernameField.getText(), GameState.loginMenu.passwordField.getText());
				BattleScene.units.add(BattleScene.hero);
				GameState.chatMenu.items.clear();
				Player.noticeList.clear();
				Player.pendingPartyMembers = new short[0];
				GameState.sharedMenu.selected = 0;
				GameState.sharedMenu.reset();
				GameState.sharedMenu.items.clear();
				HudPanel.noticeQueue.clear();
				HudPanel.effectQueue.clear();
				HudPanel.topNotice = HudPanel.bottomNotice = null;
				HudPanel.lootItem = null;
				Player.cellQueueHead = null;
				Player.buffList.clear();
				Player.partyList.clear();
				Player.friendList.clear();
				Player.blockList.clear();
				Player.pathCosts = null;
				Player.inParty = false;
				Player.inGuild = false;
				BattleScene.hero.lastActionTime = 0L;
				MenuPanel.thirdSlots.setSeconds(0);
				MenuPanel.secondSlots.setSeconds(0);
				MenuPanel.firstSlots.setSeconds(0);
				MenuPanel.fourthSlots.setSeconds(0);
				BattleScene.stageId = -1;
				BattleScene.unusedList = null;
				GameState.chatMenu.addMessage(Strings.welcomeTitle, "", Strings.welcomeText, (byte) 1, false);
				GameState.chatMenu.selectItem(0);
				GameState.chatMenu.resetScroll2();
				BattleScene.shakeTime = 0;
				Player.autoLoot = false;
				Player.autoHeal = true;
				Player.autoPickup = true;
				Player.attackLevel = 1;
				Player.autoAttack = 0;
				Player.rangeBonus = -1;
				for (int i = 0; i < Player.cellQueueNext.length; i++) {
					Player.cellQueueNext[i] = null;
				}
				BattleScene.hero.lastTarget = null;
				GameState.pendingDialog = null;
				SkillPanel.instance = null;
				ItemListScreen4.instance6 = null;
				Player.setAutoAttack(false);
				// Lists 1 to 5 are requested from the server once the session is reset.
				PacketSender.getInstance().sendByteArray((byte) 0, (byte) 1, null);
				PacketSender.getInstance().sendByteArray((byte) 0, (byte) 2, null);
				PacketSender.getInstance().sendByteArray((byte) 0, (byte) 3, null);
				PacketSender.getInstance().sendByteArray((byte) 0, (byte) 4, null);
				PacketSender.getInstance().sendByteArray((byte) 0, (byte) 5, null);
				if (Player.autoRevive == 1) {
					HudPanel.setCenterNotice(Strings.firstLoginNotice, Fonts.yellow);
				}
			}
			BattleScene.hero.typeId = packet.getDataInput().readShort();
			BattleScene.hero.displayName = packet.getDataInput().readUTF();
			DataFiles.saveName(BattleScene.hero.displayName);
			BattleScene.hero.maxHp = packet.getDataInput().readInt();
			BattleScene.hero.maxMp = packet.getDataInput().readInt();
			BattleScene.hero.hp = packet.getDataInput().readInt();
			BattleScene.hero.mp = packet.getDataInput().readInt();
			BattleScene.hero.level = packet.getDataInput().readShort();
			BattleScene.hero.maxExp = packet.getDataInput().readShort();
			BattleScene.hero.masteryLevel = packet.getDataInput().readShort();
			BattleScene.hero.attack = packet.getDataInput().readShort();
			BattleScene.hero.gold = packet.getDataInput().readInt();
			BattleScene.hero.classType = packet.getDataInput().readByte();
			BattleScene.hero.leavesTracks = true;
			BattleScene.hero.strength = packet.getDataInput().readInt();
			Player.statPoints = packet.getDataInput().readShort();
			BattleScene.hero.emote = packet.getDataInput().readByte();
			// One byte after the emote is read and not kept; the bag capacity follows as a byte.
			packet.getDataInput().readByte();
			Player.maxItems = packet.getDataInput().readByte();
			Player.cooldownBonusB = 0;
			// Titles sit inline in this packet and must be read at this point. Because loadTitles
			// catches its own failures, this method goes on reading after one.
			loadTitles(packet);
			Player.skillPoints = packet.getDataInput().readShort();
			byte skillCount;
			// Keys and levels share one count, all keys first and then all levels.
			Player.skillKeys = new byte[skillCount = packet.getDataInput().readByte()];
			Player.skillLevels = new byte[skillCount];
			for (int i = 0; i < Player.skillKeys.length; i++) {
				Player.skillKeys[i] = packet.getDataInput().readByte();
			}
			for (int i = 0; i < Player.skillLevels.length; i++) {
				Player.skillLevels[i] = packet.getDataInput().readByte();
			}
			BattleScene.hero.equipped.clear();
			byte statCount = packet.getDataInput().readByte();
			for (int i = 0; i < statCount; i++) {
				ItemStat stat = new ItemStat(packet.getDataInput().readByte(), packet.getDataInput().readInt());
				BattleScene.hero.equipped.add(stat);
				// row 0 of the table holds stat types, row 1 their values
				for (int j = 0; j < Player.tables[0].length; j++) {
					if (stat.type == Player.tables[0][j]) {
						Player.tables[1][j] = stat.value;
					}
				}
				// Type 25 is also the cooldown bonus, reset to 0 before the loop so an absent stat
				// clears it.
				if (stat.type == 25) {
					Player.cooldownBonusB = (short) stat.value;
				}
			}
			Player.updateCooldownReduction();
			Player.clients[0] = ItemEntry.formatValue(Player.tables[1][0], (byte) 0);
			Player.clients[1] = ItemEntry.formatValue(Player.tables[1][1], (byte) 1);
			// Value 2 is raised by value 3 in thousandths: 200 with 150 gives 200 + 200*150/1000 =
			// 230.
			Player.clients[2] = new StringBuffer().append(Player.tables[1][2] + Player.tables[1][2] * Player.tables[1][3] / 1000).toString();
			Player.clients[3] = ItemEntry.formatValue(Player.tables[1][4], (byte) 1);
			Player.clients[4] = ItemEntry.formatValue(Player.tables[1][5], (byte) 1);
			Player.clients[5] = ItemEntry.formatValue(Player.tables[1][6], (byte) 1);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
	}
	
	/**
	 * Reads a count-prefixed title list and hands it to the information panel. Each title's
	 * position in the list becomes its id, and each stat is a byte type with an int value.
	 */
	public static void loadTitles(PacketBuffer packet) {
		try {
			byte count;
			ItemDef2[] titles = new ItemDef2[count = packet.getDataInput().readByte()];
			for (int i = 0; i < count; i++) {
				String name = packet.getDataInput().readUTF();
				short iconId = packet.getDataInput().readShort();
				short levelRequired = packet.getDataInput().readShort();
				byte statCount;
				ItemStat[] stats = new ItemStat[statCount = packet.getDataInput().readByte()];
				for (int j = 0; j < stats.length; j++) {
					stats[j] = new ItemStat(packet.getDataInput().readByte(), packet.getDataInput().readInt());
				}
				titles[i] = new ItemDef2((byte) i, iconId, levelRequired, name, stats);
			}
			InformationPanel.setItems(titles);
		} catch (Exception e) {
			return;
		}
	}
	
	/**
	 * Shows a server menu with options. On the login screen the packet is ignored and popups and
	 * overlays are dropped.
	 */
	public final void showServerMenu(PacketBuffer packet) {
		if (GameState.stage == GameState.loginScreen) {
			GameState.popupScreen = null;
			GameState.overlayScreen = null;
			return;
		}
		try {
			dialogId = packet.getDataInput().readShort();
			byte kind = packet.getDataInput().readByte();
			String title = packet.getDataInput().readUTF();
			String text = packet.getDataInput().readUTF();
			ActorList options = new ActorList();
			byte optionCount = packet.getDataInput().readByte();
			for (int i = 0; i < optionCount; i++) {
				String label = packet.getDataInput().readUTF();
				byte action = packet.getDataInput().readByte();
				// Each option widget uses code 0, so onScroll direction 0 answers it with the
				// action byte.
				Widget option = new Widget(label, 0, action, this);
				byte itemType;
				// a negative value means the option shows no item
				if ((itemType = packet.getDataInput().readByte()) >= 0) {
					option.attachMenu(new ItemEntry((byte) 100, itemType, (short) 0));
				}
				options.add(option);
			}
			// kind: 0 and 2 open an option menu, 1 a message box, 3 a timed menu
			if (kind == 0) {
				GameState.showPopup(text, options, true);
				return;
			}
			if (kind == 1) {
				MessageDialog msg = new MessageDialog();
				msg.showMessage(text, title);
				GameState.setPopup(msg);
				return;
			}
			if (kind == 2) {
				GameState.showPopup(text, options, false);
				return;
			}
			if (kind == 3) {
				// Kind 3 ends with an int passed to the list popup.
				GameState.showListPopup(text, false, packet.getDataInput().readInt(), options);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
	}




   public static void handleViewOffset(PacketBuffer packet) {
      try {
         TileMap.flagA = packet.getDataInput().readByte();
         TileMap.flagB = packet.getDataInput().readByte();
      } catch (Exception e) {
         ;
      }

   }

   /**
    * Maintains the achievement list. Type 0 appends a new one without checking for an existing
    * kind, so later updates go to the first entry of that kind. Types 1 to 3 update the first
    * match: sub values, state 1 with a claim time, or state 3.
    */
   public static void handleBuffUpdate(PacketBuffer packet) {
      try {
         byte type;
         Achievements achievement;
         if((type = packet.getDataInput().readByte()) == 0) {
            byte kind = packet.getDataInput().readByte();
            int required = packet.getDataInput().readInt();
            int reward = packet.getDataInput().readInt();
            (achievement = new Achievements(kind)).barMax = required;
            achievement.barValue = reward;
            BattleScene.achievements.add(achievement);
         } else if(type == 1) {
            byte kind = packet.getDataInput().readByte();
            int current = packet.getDataInput().readInt();
            int bonus = packet.getDataInput().readInt();

            for(int i = 0; i < BattleScene.achievements.size(); ++i) {
               if((achievement = (Achievements)BattleScene.achievements.get(i)).kind == kind) {
                  achievement.subMax = current;
                  achievement.subValue = bonus;
                  break;
               }
            }
         } else if(type == 2) {
            byte kind = packet.getDataInput().readByte();
            int claimTime = packet.getDataInput().readInt();

            for(int i = 0; i < BattleScene.achievements.size(); ++i) {
               if((achievement = (Achievements)BattleScene.achievements.get(i)).kind == kind) {
                  achievement.setState((byte)1);
                  achievement.claimTime = claimTime;
                  break;
               }
            }
         } else if(type == 3) {
            byte kind = packet.getDataInput().readByte();

            for(int i = 0; i < BattleScene.achievements.size(); ++i) {
               if((achievement = (Achievements)BattleScene.achievements.get(i)).kind == kind) {
                  achievement.setState((byte)3);
                  break;
               }
            }
         }
      } catch (Exception e) {
         ;
      }

   }

   /**
    * Shows a list popup built from the text and a short.
    */
   public static void handleServerNotice2(PacketBuffer packet) {
      try {
         GameState.showListPopup(packet.getDataInput().readUTF(), true, packet.getDataInput().readShort(), null);
      } catch (Exception e) {
         ;
      }

   }

   /**
    * Only type 1 carries a safe time: an actor id and type, then a duration in seconds. The hero
    * with no pending action is marked pending, which holds syncPending back.
    */
   public static void handleItemUpdate(PacketBuffer packet) {
      try {
         byte type;
         if((type = packet.getDataInput().readByte()) != 1) {
            return;
         }

         short actorId = packet.getDataInput().readShort();
         byte actorType = packet.getDataInput().readByte();
         int duration = packet.getDataInput().readInt();
         Character actor;
         if((actor = Character.find(actorId, actorType)) == null) {
            return;
         }

         if(actor == BattleScene.hero && Player.pendingAction == 0) {
            Player.pendingAction = 1;
         }

         actor.safeSeconds = duration;
         // The start time is the local frame time, so the countdown runs on the client clock.
         actor.safeStartTime = GameState.lastFrameTime;
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Maintains the room member list shown in a ConfirmDialog. Type 0 rebuilds the list and opens
    * the dialog. Types 1 and 3 set a member's priority to 1 or 2, and type 2 empties the list and
    * shows a message on the play screen.
    */
   public static void handleRoomUpdate(PacketBuffer packet) {
      try {
         byte type = packet.getDataInput().readByte();
         pendingIndexN = packet.getDataInput().readShort();
         if(type == 0) {
            ConfirmDialog.useAltLabel = false;
            ConfirmDialog.sharedItems.clear();
            String title = packet.getDataInput().readUTF();
            byte count = packet.getDataInput().readByte();

            for(int i = 0; i < count; ++i) {
               short id = packet.getDataInput().readShort();
               Notice entry;
               (entry = new Notice(id)).setType(packet.getDataInput().readUTF(), packet.getDataInput().readShort(), (byte)0, (byte)(0));
               // The first member gets priority 1, and the alternate label is used when that
               // member is the hero.
               if(i == 0) {
                  entry.priority = 1;
                  if(entry.id == BattleScene.hero.typeId) {
                     ConfirmDialog.useAltLabel = true;
                  }
               }

               ConfirmDialog.sharedItems.add(entry);
            }

            (ConfirmDialog.instance3 = new ConfirmDialog((byte)-4, ConfirmDialog.sharedItems, title)).showFrom(GameState.player);
         } else if(type == 1) {
            short id = packet.getDataInput().readShort();
            if(ConfirmDialog.sharedItems != null) {
               for(int i = 0; i < ConfirmDialog.sharedItems.size(); ++i) {
                  Notice entry;
                  if((entry = (Notice)ConfirmDialog.sharedItems.get(i)).id == id) {
                     entry.priority = 1;
                     break;
                  }
               }
            }
         } else if(type == 2) {
            String message = packet.getDataInput().readUTF();
            ConfirmDialog.sharedItems.clear();
            if(GameState.stage != GameState.player) {
               GameState.player.open();
            }

            GameState.showMessage(message);
         } else if(type == 3) {
            short id = packet.getDataInput().readShort();
            if(ConfirmDialog.sharedItems != null) {
               for(int i = 0; i < ConfirmDialog.sharedItems.size(); ++i) {
                  Notice entry;
                  if((entry = (Notice)ConfirmDialog.sharedItems.get(i)).id == id) {
                     entry.priority = 2;
                     break;
                  }
               }
            }
         }
      } catch (Exception e) {
         ;
      }

   }

   public static void handleMapData(PacketBuffer packet) {
      try {
         byte type;
         if((type = packet.getDataInput().readByte()) == 0) {
            byte count = packet.getDataInput().readByte();
            ScrollBackground.setMode((byte)(0));
            // The array is sized from a signed byte. A count above 127 arrives negative and makes
            // this constructor throw NegativeArraySizeException, which the catch below only
            // prints.
            // The images are read into their own array, which the race's render (another
            // thread) sees only once every image is in it.
            GameImage[] images = new GameImage[count];

            for(int i = 0; i < count; ++i) {
               byte[] data = readBlock(packet);
               images[i] = GameImage.fromBytes(data);
            }
            // The finished array is assigned only after every image has been decoded.
            cachedObjects = images;

            int deadline;
            // The deadline and start time restart the countdown, and the respawn delay resets.
            ScrollBackground.deadline = deadline = packet.getDataInput().readInt();
            ScrollBackground.startTime = GameState.lastFrameTime;
            Player.selectedIndex = -1;
            ScrollBackground.respawnDelay = 0;
         } else if(type == 1) {
            // Types 1 and 2 end the run with a fail or pass notice; 4 and 5 end it with the stage
            // set to 2 or 3.
            cachedObjects = null;
            HudPanel.setCenterNotice(Strings.redLineFail, Fonts.normal);
            Player.selectedIndex = -1;
            ScrollBackground.setMode((byte)(1));
         } else if(type == 2) {
            cachedObjects = null;
            HudPanel.setCenterNotice(Strings.redLinePassed, Fonts.normal);
            Player.selectedIndex = -1;
            ScrollBackground.setMode((byte)(2));
         } else if(type == 3) {
            byte count = packet.getDataInput().readByte();
            GameImage[] images = new GameImage[count];

            for(int i = 0; i < count; ++i) {
               byte[] data = readBlock(packet);
               images[i] = GameImage.fromBytes(data);
            }
            cachedObjects = images;

            int deadline;
            ScrollBackground.deadline = deadline = packet.getDataInput().readInt();
            ScrollBackground.startTime = GameState.lastFrameTime;
            Player.selectedIndex = -1;
            ScrollBackground.respawnDelay = 0;
         } else if(type == 5) {
            cachedObjects = null;
            HudPanel.setCenterNotice(Strings.noticeKicked, Fonts.normal);
            Player.selectedIndex = -1;
            StageScene.setState((byte)(3));
         } else if(type == 4) {
            cachedObjects = null;
            HudPanel.setCenterNotice(Strings.noticeBanned, Fonts.normal);
            Player.selectedIndex = -1;
            StageScene.setState((byte)(2));
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Reads one int-length block. A negative length or one past the remaining bytes throws
    * IOException before any array is made: a length of 5000 with 1200 bytes left throws.
    */
   private static byte[] readBlock(PacketBuffer packet) throws IOException {
      int length = packet.getDataInput().readInt();
      if(length < 0 || length > packet.getDataInput().available()) {
         throw new IOException("Invalid block length: " + length);
      }

      byte[] data = new byte[length];
      packet.getDataInput().read(data);
      return data;
   }

   /**
    * Sets the HUD timers. Types 0 and 2 fill the pvp timer with a label. Type 1 sets the tip
    * counts, 3 the event timer with a label, and 4 the pvp timer with progress and target bytes.
    * Every timer keeps the type as its style.
    */
   public static void handleTeamUpdate(PacketBuffer packet) {
      try {
         byte type;
         if((type = packet.getDataInput().readByte()) != 0 && type != 2) {
            if(type == 1) {
               HudPanel.tipMax = packet.getDataInput().readInt();
               HudPanel.tipCurrent = packet.getDataInput().readInt();
            } else if(type == 3) {
               short offset = packet.getDataInput().readShort();
               String label = packet.getDataInput().readUTF();
               HudPanel.eventTimer.setSeconds(offset);
               HudPanel.eventTimer.text = label;
               HudPanel.eventTimer.style = type;
            } else if(type == 4) {
               HudPanel.pvpTimer.style = type;
               short offset = packet.getDataInput().readShort();
               byte progress = packet.getDataInput().readByte();
               byte target = packet.getDataInput().readByte();
               HudPanel.pvpTimer.setSeconds(offset);
               HudPanel.pvpTimer.padX = progress;
               HudPanel.pvpTimer.padY = target;
            }
         } else {
            short offset = packet.getDataInput().readShort();
            String label = packet.getDataInput().readUTF();
            HudPanel.pvpTimer.setSeconds(offset);
            HudPanel.pvpTimer.text = label;
            HudPanel.pvpTimer.style = type;
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * The cooldown reduction is recomputed right after its bonus is read, before the mana cost
    * rate.
    */
   public static void handleScoreUpdate(PacketBuffer packet) {
      try {
         Player.playerTypeId = packet.getDataInput().readShort();
         Player.cooldownBonusA = packet.getDataInput().readShort();
         Player.updateCooldownReduction();
         Player.manaCostRate = packet.getDataInput().readShort();
      } catch (Exception e) {
         ;
      }

   }

   /**
    * Handles clan packets by type. Types 1 to 4 need the hero to be in a clan. Without one they
    * ask the server for clan info and skip the rest of the packet. Types 8, 9, 11, 12, 14 and 20
    * also need the clan panel to exist and otherwise end silently.
    */
   public final void handleClanPacket(PacketBuffer packet) {
      try {
         byte type = packet.getDataInput().readByte();
         new StringBuffer("Clan=").append(type).toString();
         if(type == 0) {
            // Type 0 creates the hero's clan record or updates its id and name.
            if(BattleScene.hero.clan == null) {
               BattleScene.hero.clan = new ItemDef(packet.getDataInput().readShort(), packet.getDataInput().readUTF());
            } else {
               BattleScene.hero.clan.id = packet.getDataInput().readShort();
               BattleScene.hero.clan.label = packet.getDataInput().readUTF();
            }
         } else if(type == 1) {
            if(BattleScene.hero.clan == null) {
               PacketSender.getInstance().sendTypedValue((byte) 9, "", 0, (byte)0);
               return;
            }

            String memberName = packet.getDataInput().readUTF();
            byte rank = packet.getDataInput().readByte();
            Notice member;
            if((member = ItemPanel.findNoticeByName(memberName)) != null) {
               member.type = rank;
               // The hero's own entry also updates the hero's clan role.
               if(member.name.compareTo(BattleScene.hero.displayName) == 0) {
                  Player.clanRole = rank;
               }
            }
         } else if(type == 2) {
            if(BattleScene.hero.clan == null) {
               PacketSender.getInstance().sendTypedValue((byte) 9, "", 0, (byte)0);
               return;
            }

            ItemDef clan = BattleScene.hero.clan;
            short iconId = packet.getDataInput().readShort();
            String leaderName = packet.getDataInput().readUTF();
            short level = packet.getDataInput().readShort();
            int funds = packet.getDataInput().readInt();
            int experience = packet.getDataInput().readInt();
            byte memberCount = packet.getDataInput().readByte();
            byte maxMembers = packet.getDataInput().readByte();
            int reputation = packet.getDataInput().readInt();
            String notice = packet.getDataInput().readUTF();
            clan.parentId = iconId;
            clan.description = leaderName;
            clan.level = level;
            clan.speed = funds;
            clan.cost = experience;
            clan.attack = memberCount;
            clan.defense = maxMembers;
            clan.hp = reputation;
            clan.iconPath = GameMidlet.identity(notice);
            // The clan panel opens only the first time details arrive after clanState was 0; later
            // updates only refresh the fields.
            if(Player.clanState == 0) {
               if(GameState.itemPanel == null) {
                  GameState.itemPanel = new ItemPanel(BattleScene.hero.clan);
               }

               GameState.itemPanel.showFrom(GameState.player);
               Player.clanState = 1;
            }

            // The rarity byte is the last field of a details packet.
            BattleScene.hero.clan.rarity = packet.getDataInput().readByte();
         } else if(type == 3) {
            if(BattleScene.hero.clan == null) {
               PacketSender.getInstance().sendTypedValue((byte) 9, "", 0, (byte)0);
               return;
            }

            byte count = packet.getDataInput().readByte();

            for(int i = 0; i < count; ++i) {
               readMemberData(packet);
            }

            // The member list refreshes after a 10-tick delay.
            MemberListView.refreshDelay = 10;
         } else if(type == 4) {
            if(BattleScene.hero.clan == null) {
               PacketSender.getInstance().sendTypedValue((byte) 9, "", 0, (byte)0);
               return;
            }

            short skillPoints = packet.getDataInput().readShort();
            short skillLevel = packet.getDataInput().readShort();
            // Exactly five skill level shorts follow the points and level.
            short[] skillLevels = new short[5];

            for(int i = 0; i < skillLevels.length; ++i) {
               skillLevels[i] = packet.getDataInput().readShort();
            }

            BattleScene.hero.clan.stack = skillLevel;
            BattleScene.hero.clan.maxStack = skillPoints;
            BattleScene.hero.clan.slots = skillLevels;
         } else {
            if(type == 5) {
               Character actor;
               short actorId = packet.getDataInput().readShort();
               // Type 5 updates another player's clan badge, creating it when absent; the hero's
               // rank also becomes its clan role.
               if((actor = Character.find(actorId, (byte)0)) != null) {
                  short clanId = packet.getDataInput().readShort();
                  short iconId = packet.getDataInput().readShort();
                  byte memberRank = packet.getDataInput().readByte();
                  if(actor.clan == null) {
                     actor.clan = new ItemDef(clanId, iconId, memberRank);
                  } else {
                     actor.clan.id = clanId;
                     actor.clan.parentId = iconId;
                     actor.clan.type = memberRank;
                  }

                  if(actor == BattleScene.hero) {
                     Player.clanRole = memberRank;
                  }
               }
            } else if(type == 8) {
               if(BattleScene.hero.clan == null || GameState.itemPanel == null) {
                  return;
               }

               readChatEntry(packet, 0);
               // One message goes into the clan chat, and the chat view is marked to shake.
               GameState.itemPanel.markShaking(GameState.itemPanel.cover);
            } else if(type == 7) {
               Notice.addNotice(packet.getDataInput().readInt(), (byte)(6), packet.getDataInput().readUTF(), Strings.clanInvitation, 0);
            } else if(type == 9) {
               if(BattleScene.hero.clan == null || GameState.itemPanel == null) {
                  return;
               }

               // Type 9 clears bonusB and reads a short-counted batch of chat entries.
               BattleScene.hero.clan.bonusB.clear();
               short count = packet.getDataInput().readShort();

               for(int i = 0; i < count; ++i) {
                  readChatEntry(packet, 0);
               }
            } else if(type == 11) {
               if(BattleScene.hero.clan == null || GameState.itemPanel == null) {
                  return;
               }

               short messageId = packet.getDataInput().readShort();
               GameState.itemPanel.cover.removeMessages(messageId);
            } else if(type == 10) {
               Character actor;
               short actorId = packet.getDataInput().readShort();
               // Type 10 removes a player's clan. When it is the hero and the clan panel is
               // showing, the panel closes and clanState becomes -1.
               if((actor = Character.find(actorId, (byte)0)) != null && actor.clan != null) {
                  actor.clan = null;
               }

               if(actor == BattleScene.hero && GameState.stage == GameState.itemPanel) {
                  GameState.player.open();
                  GameState.itemPanel = null;
                  Player.clanState = -1;
               }
            } else if(type == 12) {
               if(BattleScene.hero.clan == null || GameState.itemPanel == null) {
                  return;
               }

               byte action;
               // Action 0 adds or updates one member and action 1 removes a member by name; the
               // list view shakes after either.
               if((action = packet.getDataInput().readByte()) == 0) {
                  readMemberData(packet);
               } else if(action == 1) {
                  ItemPanel.removeNoticeByName(packet.getDataInput().readUTF());
               }

               GameState.itemPanel.markShaking(GameState.itemPanel.list);
            } else {
               if(type == 13) {
                  int slotItem = packet.getDataInput().readInt();
                  MenuPanel.fifthSlots.setSeconds(slotItem);
                  int contribution = packet.getDataInput().readInt();
                  Notice member;
                  // The contribution goes to the hero's own member entry, found by id.
                  if((member = ItemPanel.findNoticeById(BattleScene.hero.typeId)) != null) {
                     member.contribution = contribution;
                  }
               } else if(type == 14) {
                  if(BattleScene.hero.clan == null || GameState.itemPanel == null) {
                     return;
                  }

                  String notice = packet.getDataInput().readUTF();
                  BattleScene.hero.clan.iconPath = notice;
                  // The new notice is wrapped to the notice area's width minus 6.
                  GameState.itemPanel.scrollBar.wrapText(notice, GameState.itemPanel.scrollBar.width - 6);
                  GameState.itemPanel.markShaking(GameState.itemPanel.scrollBar);
               } else {
                  if(type == 15) {
                     short[] values = new short[5];

                     for(int i = 0; i < 5; ++i) {
                        values[i] = packet.getDataInput().readShort();
                     }

                     // Only the first five potential stats receive values; any further slots keep
                     // their old value.
                     for(int i = 0; i < Player.potentialStats.length; ++i) {
                        ItemDef2 slot = Player.potentialStats[i];
                        if(i < values.length) {
                           slot.value = values[i];
                        }
                     }

                     return;
                  }

                  if(type == 16) {
                     if(BattleScene.hero.clan == null) {
                        return;
                     }

                     BattleScene.hero.clan.flags = packet.getDataInput().readByte();
                     BattleScene.hero.clan.speed = packet.getDataInput().readInt();
                  } else if(type == 17) {
                     if(BattleScene.hero.clan == null) {
                        return;
                     }

                     BattleScene.hero.clan.minLevel = packet.getDataInput().readInt();
                     BattleScene.hero.clan.maxLevel = packet.getDataInput().readInt();
                  } else if(type == 19) {
                     // The crew store list uses the same update decoder as the main and store
                     // lists.
                     handleCrewStoreUpdate(packet);
                  } else if(type == 20) {
                     if(BattleScene.hero.clan == null || GameState.itemPanel == null) {
                        return;
                     }

                     GameState.itemPanel.footer.lines.clear();

                     // Type 20 reads footer entries until the packet has no bytes left.
                     while(packet.getDataInput().available() > 0) {
                        readChatEntry(packet, 1);
                     }

                     GameState.itemPanel.markShaking(GameState.itemPanel.footer);
                  } else if(type == 21) {
                     String message = packet.getDataInput().readUTF();
                     if(GameState.stage == GameState.leftMenu) {
                        GameState.player.open();
                     }

                     GameState.showMessage(message);
                  }
               }
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Adds or updates one clan member by name. An existing member keeps its id, and the id read is
    * used only for a new one. A member with the hero's name also sets the hero's clan role, and
    * the list view refreshes when the panel exists.
    */
   private static void readMemberData(PacketBuffer packet) {
      try {
         Notice member;
         boolean isNew = false;
         short id = packet.getDataInput().readShort();
         String name;
         if((member = ItemPanel.findNoticeByName(name = packet.getDataInput().readUTF())) == null) {
            member = new Notice(id);
            isNew = true;
         }

         short amount = packet.getDataInput().readShort();
         byte rank = packet.getDataInput().readByte();
         short contribution = packet.getDataInput().readShort();
         short level = packet.getDataInput().readShort();
         short range = packet.getDataInput().readShort();
         member.name = name;
         member.amount = amount;
         member.type = rank;
         member.contribution = contribution;
         member.level = level;
         member.range = range;
         short posX = packet.getDataInput().readShort();
         short posY = packet.getDataInput().readShort();
         short mapId = packet.getDataInput().readShort();
         member.posX = posX;
         member.posY = posY;
         member.mapId = mapId;
         member.tier = packet.getDataInput().readByte();
         // A new member is added to the list only after all its fields are read, so a read failure
         // partway through never leaves a half-filled entry in the member list.
         if(isNew) {
            BattleScene.hero.clan.bonusA.add(member);
         }

         if(name.compareTo(BattleScene.hero.displayName) == 0) {
            Player.clanRole = member.type;
         }

         if(GameState.itemPanel == null) {
            return;
         }

         GameState.itemPanel.list.refresh();
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   // target 0 fills the clan chat, target 1 the footer message list
   private static void readChatEntry(PacketBuffer packet, int target) {
      try {
         byte kind = packet.getDataInput().readByte();
         short messageId = packet.getDataInput().readShort();
         short senderId = packet.getDataInput().readShort();
         String senderName = packet.getDataInput().readUTF();
         String text = packet.getDataInput().readUTF();
         // The server timestamp becomes local time by subtracting the offset set by handleData
         // case 17.
         long time = packet.getDataInput().readLong() - GameState.lastTickTime;
         if(target == 0) {
            ChatPanel2 chat = GameState.itemPanel.cover;
            Notice sender;
            String rankLabel = "";
            // The rank label comes from the sender's member entry, looked up by name, and stays
            // empty for senders who are not members.
            if((sender = ItemPanel.findNoticeByName(senderName)) != null) {
               rankLabel = Notice.typeLabel(sender.type);
            }

            // Kind -1 is a plain message, drawn in style 1 for the hero and 0 for others. Kind 1
            // uses style 3 with extra 1, -2 uses style 2, and -4 uses style 5 with a rank. Kind -3
            // shows the admin label as the name and puts the sender's name where the rank goes.
            // Any other kind is dropped.
            if(kind == -1) {
               if(senderId == BattleScene.hero.typeId) {
                  chat.addMessage(messageId, text, senderName, rankLabel, (byte)(1), (byte)-1, senderId, time);
               } else {
                  chat.addMessage(messageId, text, senderName, rankLabel, (byte)(0), (byte)-1, senderId, time);
               }
            } else if(kind == 1) {
               chat.addMessage(messageId, text, senderName, "", (byte)(3), (byte)1, senderId, time);
            } else if(kind == -2) {
               chat.addMessage(messageId, text, senderName, "", (byte)(2), (byte)-1, senderId, time);
            } else if(kind == -3) {
               chat.addMessage(messageId, text, Strings.adminLabel, senderName, (byte)(3), (byte)-1, senderId, time);
            } else if(kind == -4) {
               chat.addMessage(messageId, text, senderName, rankLabel, (byte)(5), (byte)-1, senderId, time);
            }
         } else if(target == 1) {
            MessageList footer = GameState.itemPanel.footer;
            Notice sender;
            String rankLabel = "";
            if((sender = ItemPanel.findNoticeByName(senderName)) != null) {
               rankLabel = Notice.typeLabel(sender.type);
            }

            footer.onPacket(messageId, text, senderName, rankLabel, (byte)(9), (byte)-1, senderId, time);
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Drives the duel enhance panel, a SkillPanel in mode 7. Type 0 opens it, 1 fills a slot with
    * an equipment item, 3 shows a prompt, and 2 asks for confirmation of a cost.
    */
   public final void handleDuelPacket(PacketBuffer packet) {
      try {
         byte type;
         if((type = packet.getDataInput().readByte()) != 0 && SkillPanel.instance == null) {
            SkillPanel.instance = new SkillPanel((byte)7);
         }

         if(type == 0) {
            (SkillPanel.instance = new SkillPanel((byte)7)).showFrom(GameState.player);
         } else {
            if(type == 1) {
               byte slot = packet.getDataInput().readByte();
               short itemId = packet.getDataInput().readShort();
               ItemEntry item;
               // The slot must be inside the board and the item must be equipment in the main
               // list. The slot 0 and 1 ids are kept for onScroll direction 4.
               if(slot >= 0 && slot < FusionBoard.slots.length && (item = Item2.findByType((byte)3, itemId, Player.itemList)) != null) {
                  if(slot == 0) {
                     pendingSlotV = itemId;
                  } else if(slot == 1) {
                     lastMapId = itemId;
                  }

                  ItemEntry slotItem = new ItemEntry((byte)3, item.typeId, item.iconId, (short)1, item.badgeIndex, item.level);
                  FusionBoard.slots[slot] = slotItem;
               }
            } else {
               if(type == 3) {
                  String prompt = packet.getDataInput().readUTF();
                  SkillPanel.instance.pendingText = prompt;
                  flags = packet.getDataInput().readByte();
                  SkillPanel.instance.phase = 1;
               } else if(type == 2) {
                  SkillPanel.instance.slotCount = packet.getDataInput().readShort();
                  ActorList menu = new ActorList();
                  Widget countWidget;
                  (countWidget = new Widget(new StringBuffer(String.valueOf(SkillPanel.instance.slotCount)).toString(), 4, this)).attachSpriteAt(PanelSkin.fontBold, 1, 1, 0);
                  menu.add(countWidget);
                  menu.add(new Widget(Strings.cancel, 1, 0, this));
                  GameState.showPopup((new StringBuffer(String.valueOf(Strings.moveEnhancePrompt))).append(SkillPanel.instance.slotCount).append(" ").append(Strings.beri).append("?").toString(), menu, false);
               }
            }
         }
      } catch (Exception e) {
         ;
      }

   }

    private static short pendingRegionL;
    private int button = 0;
    private static byte[] pendingData;
    public static GameImage[] dataEntries;

    public static void handleSpawn(PacketBuffer packet) {
        try {
            byte action;
            if ((action = packet.getDataInput().readByte()) == 0) {
                short x = packet.getDataInput().readShort();
                short id = packet.getDataInput().readShort();
                short y = packet.getDataInput().readShort();
                byte direction = packet.getDataInput().readByte();
                Character character;
                // An id already on the scene is moved in place. An unknown id becomes a new
                // Follower, so one id never gets two entities.
                if ((character = Character.findLinked(id)) == null) {
                    Follower follower;
                    BattleScene.addUnit(follower = new Follower(x, id, y, direction));
                    return;
                }

                character.onEvent(x, y, direction);
                return;
            }

            if (action != 1) {
                return;
            }

            // Action 1 skips a short and removes the object linked to the next id, if one exists.
            packet.getDataInput().readShort();
            short id;
            Character character;
            if ((character = Character.findLinked(id = packet.getDataInput().readShort())) == null) {
                return;
            }

            character.removed = true;
        } catch (Exception e) {
        }
    }

    /**
     * Reads a dialog id, a title and a byte-counted option list and shows them as a choice dialog.
     */
    public static void handleStringTable(PacketBuffer packet) {
        try {
            short dialogId = packet.getDataInput().readShort();
            String title = packet.getDataInput().readUTF();
            String[] options = new String[packet.getDataInput().readByte()];
            for (int i = 0; i < options.length; i++) {
                options[i] = packet.getDataInput().readUTF();
            }

            GameState.overlayScreen = GameState.createChoiceDialog(options, title, dialogId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void handleOpenDialog(PacketBuffer packet) {
        try {
            // A value of 1 fills the fields with the sample entries; otherwise they stay empty.
            byte withExtraOption = packet.getDataInput().readByte();
            LoginScreen.backButton = new Widget(Strings.inputHint, 3, GameState.loginScreen);
            (LoginScreen.serverList = new ChoiceDialog()).showChoices(Strings.personalLabels, Strings.dialogText, (short) 0, LoginScreen.backButton, Strings.confirm);
            if (withExtraOption == 1) {
                LoginScreen.serverList.addOption(Strings.personalSamples);
            }

            GameState.setPopup(LoginScreen.serverList);
        } catch (Exception e) {
        }
    }

    // Defers loading a known map until it can be entered; other maps are loaded at once.
    public final void handlePendingPacket(PacketBuffer packet) {
        try {
            phase = 0;
            GameState.tileMap.sortKey = GameState.tileMap.tileId;
            short mapId;
            if (tryRunTrigger(mapId = packet.getDataInput().readShort())) {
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
    public final void handleSceneLoad(PacketBuffer packet, short mapId) {
        try {
            GameState.mapEntryScreen.open();
            BattleScene.clearUnits();
            GameData info;
            if ((info = (GameData) GameData.engine.get(new StringBuffer().append(mapId).toString())) == null) {
                PacketSender.getInstance().sendShortH(mapId);
                return;
            }

            GameState.tileMap.tileId = mapId;
            HudPanel.bannerText = "";
            GameState.mapEntryScreen.selectedIndex = packet.getDataInput().readByte();
            byte zoneType = packet.getDataInput().readByte();
            BattleScene.hero.path = null;
            BattleScene.hero.posX = packet.getDataInput().readShort();
            BattleScene.hero.posY = packet.getDataInput().readShort();
            BattleScene.hero.targetX = BattleScene.hero.posX;
            BattleScene.hero.targetY = BattleScene.hero.posY;
            BattleScene.hero.maxHp = packet.getDataInput().readInt();
            BattleScene.hero.hp = packet.getDataInput().readInt();
            BattleScene.hero.maxMp = packet.getDataInput().readInt();
            BattleScene.hero.mp = packet.getDataInput().readInt();
            byte hasPoints = packet.getDataInput().readByte();
            // This test reads the map type of the map being left. The new type is read only below,
            // so the arena flag and the default entry apply to leaving arena type 3 or type 4.
            if (TileMap.pathMode == 3) {
                BattleScene.hero.leavesTracks = false;
            } else if (TileMap.pathMode == 4) {
                DataFiles.select(DataFiles.defaultEntry);
            }

            if ((TileMap.pathMode = packet.getDataInput().readByte()) == 1) {
                BattleScene.hintTimer = 60;
            }

            if (hasPoints == 1) {
                TileMap.initialized = true;
                // The cached header and tile data rebuild the map and the exits are copied from
                // the cache, so the screen looks the same as on the visit that cached it.
                GameState.tileMap.loadMap(info.header);
                GameState.mapEntryScreen.pendingData = info.data;
                TileMap.tempList.clear();
                for (int i = 0; i < info.actions.size(); i++) {
                    Particle point = (Particle) info.actions.get(i);
                    TileMap.tempList.add(point);
                }
            } else {
                TileMap.initialized = false;
                if (TileMap.pathMode == 5) {
                    buildScrollLayers(false);
                }
            }

            GameScene.menuMode = info.type;
            GameScene.cameraZoom = info.code;
            GameScene.sceneReady = true;
            if (hasPoints == 1) {
                Player.sendInventoryTickets(zoneType);
            }

            byte ruleType = packet.getDataInput().readByte();
            byte ruleValue = packet.getDataInput().readByte();
            GameScene.sceneStage = packet.getDataInput().readByte();
            if (ruleType < 0) {
                BattleScene.minimap = null;
            } else {
                BattleScene.minimap = new Map(ruleType, ruleValue);
            }

            if (TileMap.pathMode == 3) {
                PacketSender.getInstance().sendFlag((byte) 0);
                Player.autoAttack = Player.attackLevel;
                byte slotCount;
                Character.formationPositions = ChaseAi.createPairTable(slotCount = packet.getDataInput().readByte(), 2);
                for (int i = 0; i < slotCount; i++) {
                    for (int j = 0; j < 2; j++) {
                        Character.formationPositions[i][j] = packet.getDataInput().readByte();
                    }
                }

                Player.friendName = packet.getDataInput().readUTF();
            }

            HudPanel.bannerText = info.label;
            // Type 4 puts an overlay sprite at the player's tile and direction. A pending rule of
            // type 4 is queued only without low graphics.
            if (TileMap.pathMode == 4) {
                BattleScene.hero.mount = new Hero(BattleScene.hero.typeId, BattleScene.hero.posX, BattleScene.hero.posY, 0, (byte) BattleScene.hero.facing);
                BattleScene.hero.setSpeed(4, 3);
                BattleScene.hero.mountBobSpeed = 4;
                if (!GameState.lowGraphic) {
                    BattleScene.mapView = new Map((byte) 4, (byte) 0);
                    return;
                }
                return;
            }

            // Uninitialized maps and mode 5 keep their mount and speed; other modes drop the mount
            // and restore speed (7, 7).
            if (!TileMap.initialized || TileMap.pathMode == 5) {
                return;
            }

            BattleScene.hero.mount = null;
            BattleScene.hero.setSpeed(7, 7);
            BattleScene.mapView = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void handleSetFlag(PacketBuffer packet) {
        try {
            HudPanel.startPopup(packet.getDataInput().readByte());
        } catch (Exception e) {
        }
    }

    /**
     * Action 0 opens a titled member list popup, and action 1 sets one entry's slot. An index
     * outside the shown list is ignored.
     */
    public static void handleGroupUpdate(PacketBuffer packet) {
        try {
            byte action;
            if ((action = packet.getDataInput().readByte()) == 0) {
                String title = packet.getDataInput().readUTF();
                byte count = packet.getDataInput().readByte();
                ActorList members = new ActorList();
                for (int i = 0; i < count; i++) {
                    members.add(new LabelEntry(packet.getDataInput().readUTF(), packet.getDataInput().readUTF(), packet.getDataInput().readInt(), packet.getDataInput().readInt(), packet.getDataInput().readShort(), packet.getDataInput().readByte()));
                }

                ItemListScreen2 menu;
                GameState.setPopup(menu = GameState.createMenu(title, members));
                return;
            }

            if (action != 1) {
                return;
            }

            byte index = packet.getDataInput().readByte();
            if (ItemListScreen2.items2 == null || index < 0 || index >= ItemListScreen2.items2.size()) {
                return;
            }

            LabelEntry member;
            (member = (LabelEntry) ItemListScreen2.items2.get(index)).slot = packet.getDataInput().readByte();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Entries with count 0 or 2 carry two names, count 1 carries four, and any other count carries
     * none. Each entry ends with an index byte.
     */
    public static void handleListUpdate(PacketBuffer packet) {
        try {
            ActorList entries = new ActorList();
            byte count = packet.getDataInput().readByte();
            for (int i = 0; i < count; i++) {
                SelectionState entry;
                (entry = new SelectionState()).count = packet.getDataInput().readByte();
                if (entry.count != 0 && entry.count != 2) {
                    if (entry.count == 1) {
                        entry.names = new String[4];
                        entry.names[0] = packet.getDataInput().readUTF();
                        entry.names[1] = packet.getDataInput().readUTF();
                        entry.names[2] = packet.getDataInput().readUTF();
                        entry.names[3] = packet.getDataInput().readUTF();
                    }
                } else {
                    entry.names = new String[2];
                    entry.names[0] = packet.getDataInput().readUTF();
                    entry.names[1] = packet.getDataInput().readUTF();
                }

                entry.index = packet.getDataInput().readByte();
                entries.add(entry);
                OptionList dialog;
                GameState.setPopup(dialog = GameState.createOptionList(entries));
            }
        } catch (Exception e) {
        }
    }

    /**
     * Builds a part frame table of length, kind and flag records and caches it under the table id
     * as decimal text.
     */
    public static void handleStatsUpdate2(PacketBuffer packet) {
        try {
            short tableId = packet.getDataInput().readShort();
            byte count = packet.getDataInput().readByte();
            PartFrames table = new PartFrames();
            table.slots = new Record[count];
            for (int i = 0; i < table.slots.length; i++) {
                table.slots[i] = new Record();
                table.slots[i].length = packet.getDataInput().readShort();
                table.slots[i].kind = packet.getDataInput().readByte();
                table.slots[i].flags = packet.getDataInput().readByte();
            }

            CacheManager.cache.put(new StringBuffer().append(tableId).toString(), table);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets a player's debug color from a status byte: 1 gives 6, 2 and 3 give 1, anything above 10
     * leaves 0, and every other value gives 4.
     */
    public static void handleItemState(PacketBuffer packet) {
        try {
            short id;
            Character character;
            if ((character = Character.find(id = packet.getDataInput().readShort(), (byte) 0)) == null) {
                return;
            }

            character.debugColor = 0;
            character.debugValue = packet.getDataInput().readInt();
            byte status;
            if ((status = packet.getDataInput().readByte()) == 1) {
                character.debugColor = 6;
                return;
            }

            if (status == 2 || status == 3) {
                character.debugColor = 1;
                return;
            }

            if (status > 10) {
                return;
            }

            character.debugColor = 4;
        } catch (Exception e) {
        }
    }

    /**
     * Kind 0 shows text with the enter and leave buttons, kind 1 a two-column item list whose
     * entries are numbered by position, and kind 2 a message on the play screen.
     */
    public static void handleDialog(PacketBuffer packet) {
        try {
            byte kind = packet.getDataInput().readByte();
            String text = packet.getDataInput().readUTF();
            if (kind == 0) {
                ActorList options;
                (options = new ActorList()).add(TownMenu.enterButton);
                options.add(TownMenu.leaveButton);
                GameState.showPopup(text, options, true);
                return;
            }

            if (kind == 1) {
                ActorList items = new ActorList();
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
                (dialog = new MessageDialog()).showTwoColumnItems(text, items, null, true);
                GameState.setPopup(dialog);
                return;
            }

            if (kind != 2) {
                return;
            }

            if (GameState.stage != GameState.player) {
                GameState.player.open();
            }

            GameState.showMessage(text);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void handleEntityFlag(PacketBuffer packet) {
        try {
            short id;
            Character character = Character.find(id = packet.getDataInput().readShort(), (byte) 2);
            // The byte is read before the null check; a missing object ends the handler.
            byte appearance = packet.getDataInput().readByte();
            if (character == null) {
                return;
            }

            character.optionCount = appearance;
            ((MapObject) character).findTableIndex();
        } catch (Exception e) {
        }
    }

    public static void handleEntityValue(PacketBuffer packet) {
        try {
            Character character = Character.find((int) packet.getDataInput().readShort(), packet.getDataInput().readByte());
            short emoteId = packet.getDataInput().readShort();
            if (character == null) {
                return;
            }

            // The short is truncated to a byte, and the action time is set to the current frame
            // counter.
            character.emote = (byte) emoteId;
            character.lastActionTime = GameState.frameCounter;
        } catch (Exception e) {
        }
    }

    public static void handleEntityStat(PacketBuffer packet) {
        try {
            Character character;
            if ((character = Character.find((int) packet.getDataInput().readShort(), packet.getDataInput().readByte())) == null) {
                return;
            }

            byte stat = packet.getDataInput().readByte();
            short value = packet.getDataInput().readShort();
            // Stat 0 sets the back part and stat 6 the head part; other stats are ignored.
            if (stat == 0) {
                character.backPart = value;
            }

            if (stat != 6) {
                return;
            }

            character.headPart = value;
        } catch (Exception e) {
        }
    }

    /**
     * Action 2 builds the right-side shop window with four tabs and a search panel. Action 3 fills
     * one tab with priced items. Action 8 opens an item grid in mode 1 with all values 0.
     */
    public final void handleWindowUpdate(PacketBuffer packet) {
        try {
            byte action;
            if ((action = packet.getDataInput().readByte()) == 2) {
                int x;
                // The window is centered for a width of panelWidth + 130 and clamped at 0. A half
                // width of 120 with a panel width of 150 gives 120 - 140 = -20, which becomes 0.
                if ((x = Screen.halfWidth - (MenuPanel.panelWidth + 130) / 2) < 0) {
                    x = 0;
                }

                GameState.rightMenu = new ItemListScreen(x, (byte) 0);
                ActorList tabs = new ActorList();
                tabs.add(new InventoryPanel2(Strings.shopTabFirst, null, GameState.rightMenu, (byte) 0));
                GameState.rightMenu.setItems(tabs);
                tabs.add(new InventoryPanel2(Strings.shopTabSecond, null, GameState.rightMenu, (byte) 1));
                tabs.add(new InventoryPanel2(Strings.shopTabThird, null, GameState.rightMenu, (byte) 2));
                tabs.add(new InventoryPanel2(Strings.shopTabFourth, null, GameState.rightMenu, (byte) 3));
                (GameState.townMenu3 = new TownMenu(Strings.search, Player.itemList, (byte) 5, x)).buildMenu();
                GameState.townMenu3.refresh();
                tabs.add(GameState.townMenu3);
                GameState.rightMenu.cursor = 0;
                GameState.rightMenu.parent = GameState.player;
                GameState.rightMenu.open();
                return;
            }

            if (action == 3) {
                if (GameState.rightMenu == null) {
                    return;
                }

                byte tab = packet.getDataInput().readByte();
                short count = packet.getDataInput().readShort();
                ActorList items = new ActorList();
                for (int i = 0; i < count; i++) {
                    ItemEntry item;
                    (item = readItemEntry(packet)).basePrice = packet.getDataInput().readInt();
                    item.itemStats.setSeconds(packet.getDataInput().readInt());
                    item.extraType = packet.getDataInput().readByte();
                    items.add(item);
                }

                GameState.rightMenu.updateItem(tab, items);
                return;
            }

            if (action == 8) {
                byte count;
                byte[] values = new byte[count = packet.getDataInput().readByte()];
                for (int i = 0; i < count; i++) {
                    values[i] = 0;
                }

                ItemGridScreen dialog;
                (dialog = new ItemGridScreen()).initialize(values, (byte) 1);
                GameState.setPopup(dialog);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Actions 13 to 19 drive a mode 8 skill panel and actions 8 to 12 the item list screen. Both
     * write into the shared fusion board slots.
     */
    public static void handleSlotUpdate(PacketBuffer packet) {
        try {
            byte action;
            if ((action = packet.getDataInput().readByte()) == 13) {
                (SkillPanel.instance = new SkillPanel((byte) 8)).showFrom(GameState.player);
                return;
            }

            if (action == 14) {
                byte slot = packet.getDataInput().readByte();
                short itemId = packet.getDataInput().readShort();
                byte type = packet.getDataInput().readByte();
                short count = packet.getDataInput().readShort();
                ItemEntry template;
                if ((template = ItemEntry.findByType(type, itemId, Player.itemList)) != null) {
                    byte quality = template.badgeIndex;
                    // Only equipment keeps its own badge; other types show quality 5.
                    if (type != 3) {
                        quality = 5;
                    }

                    ItemEntry item = new ItemEntry(type, template.typeId, template.iconId, count, quality, template.level);
                    FusionBoard.slots[slot] = item;
                    return;
                }

                return;
            }

            if (action == 15) {
                for (int i = 0; i < FusionBoard.slots.length; i++) {
                    FusionBoard.slots[i] = null;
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
                SkillPanel.instance.pendingText = message;
                if (result == 1) {
                    SkillPanel.instance.phase = 1;
                    return;
                }

                SkillPanel.instance.phase = 3;
                return;
            }

            if (action == 19) {
                byte stage = packet.getDataInput().readByte();
                SkillPanel.instance.percent = stage;
                return;
            }

            if (action == 8) {
                (ItemListScreen4.instance6 = new ItemListScreen4()).resetSlots();
                ItemListScreen4.instance6.showFrom(GameState.player);
                return;
            }

            if (action == 9) {
                byte slot = packet.getDataInput().readByte();
                short itemId = packet.getDataInput().readShort();
                byte type = packet.getDataInput().readByte();
                short count = packet.getDataInput().readShort();
                // Type 104 items come from listA by id with quality 0; the rest come from the main
                // list.
                if (type == 104) {
                    ItemEntry template = Item2.findById(itemId);
                    ItemEntry item = new ItemEntry(type, template.typeId, template.iconId, count, (byte) 0, template.level);
                    FusionBoard.slots[slot] = item;
                    return;
                }

                ItemEntry template;
                if ((template = ItemEntry.findByType(type, itemId, Player.itemList)) != null) {
                    byte quality = template.badgeIndex;
                    if (type != 3) {
                        quality = 5;
                    }

                    ItemEntry item = new ItemEntry(type, template.typeId, template.iconId, count, quality, template.level);
                    FusionBoard.slots[slot] = item;
                    return;
                }

                return;
            }

            if (action == 10) {
                for (int i = 0; i < FusionBoard.slots.length; i++) {
                    FusionBoard.slots[i] = null;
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
            ItemListScreen4.instance6.pendingText = message;
            // A result of 1 moves to phase 1 and any other result to phase 3, as in action 17.
            if (result == 1) {
                ItemListScreen4.instance6.phase = 1;
                return;
            }

            ItemListScreen4.instance6.phase = 3;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Controls the toolbar panel. Action 2 loads its frame bytes, laying it out only when it is
     * first created. Action 3 lays it out and shows it, and action 1 closes popups only.
     */
    public static void handleMapData2(PacketBuffer packet) {
        try {
            byte action;
            if ((action = packet.getDataInput().readByte()) == 2) {
                if (GameState.unusedScreen == null) {
                    (GameState.unusedScreen = new ToolbarPanel()).layout();
                }

                byte count;
                byte[] data = new byte[count = packet.getDataInput().readByte()];
                for (int i = 0; i < count; i++) {
                    data[i] = packet.getDataInput().readByte();
                }

                GameState.unusedScreen.setFrameData(data);
                return;
            }

            if (action == 3) {
                if (GameState.unusedScreen == null) {
                    GameState.unusedScreen = new ToolbarPanel();
                }

                GameState.unusedScreen.layout();
                GameState.setPopup(GameState.unusedScreen);
                return;
            }

            if (action != 1) {
                return;
            }

            GameState.closePopupsOnly();
        } catch (Exception e) {
        }
    }

    /**
     * Adds one definition from the rest of the packet: kind 4 is an equipment item followed by a
     * server item sync, and kind 1 a monster. Other kinds are ignored.
     */
    public static void handleBinaryData(PacketBuffer packet) {
        try {
            byte kind = packet.getDataInput().readByte();
            byte[] data = new byte[packet.getDataInput().available()];
            packet.getDataInput().read(data);
            ByteArrayInputStream stream = new ByteArrayInputStream(data);
            DataInputStream input = new DataInputStream(stream);
            if (kind == 4) {
                EquipItem.loadSingleFromStream(input, (byte) 4);
                EquipItem.syncServerItems();
                return;
            }

            if (kind != 1) {
                return;
            }

            MonsterInfo.loadOne(input);
        } catch (Exception e) {
        }
    }

    public static void handleSetString(PacketBuffer packet) {
        try {
            String notice;
            GameState.pendingMessage = notice = packet.getDataInput().readUTF();
        } catch (Exception e) {
        }
    }

    public static void handleStoreUpdate(PacketBuffer packet) {
        try {
            byte action = packet.getDataInput().readByte();
            short version;
            // The player's store amount is taken from every action, including a plain refresh or open.
            Player.stateFlags = version = packet.getDataInput().readShort();
            // Action 0 replaces the trash list with id, name and two shorts per entry. Action 1
            // sets the count of each entry whose type matches, reading one short per match. Action
            // 2 lays out and shows the list panel.
            if (action == 0) {
                Player.trashList.clear();
                ActorList items = new ActorList();
                byte count = packet.getDataInput().readByte();
                for (int i = 0; i < count; i++) {
                    items.add(new Triple(packet.getDataInput().readShort(), packet.getDataInput().readUTF(), packet.getDataInput().readShort(), packet.getDataInput().readShort()));
                }

                Player.trashList = items;
                return;
            }

            if (action == 1) {
                short itemId = packet.getDataInput().readShort();
                if (Player.trashList != null) {
                    for (int i = 0; i < Player.trashList.size(); i++) {
                        Triple item;
                        if ((item = (Triple) Player.trashList.get(i)).type == itemId) {
                            item.count = packet.getDataInput().readShort();
                        }
                    }

                    return;
                }

                return;
            }

            if (action != 2) {
                return;
            }

            ListPanel.getInstance().layoutList();
            ListPanel.getInstance().showFrom(GameState.player);
        } catch (Exception e) {
        }
    }

    /**
     * Action 4 sets the hero's points without touching the team panel. Every other action creates
     * the panel if needed: 5 updates a slot value and anything else becomes its state.
     */
    public static void handleCounterUpdate(PacketBuffer packet) {
        try {
            byte action;
            if ((action = packet.getDataInput().readByte()) == 4) {
                BattleScene.hero.points = packet.getDataInput().readInt();
                return;
            }

            if (TeamPanel.instance == null) {
                TeamPanel.instance = new TeamPanel();
            }

            if (action == 5) {
                int value = packet.getDataInput().readInt();
                TeamPanel.instance.updateSlot(value);
                return;
            }

            TeamPanel.instance.setState(action);
        } catch (Exception e) {
        }
    }

    /**
     * Action 0 puts a buff into the given queue slot, built from its id, icon, type, name and the
     * remaining, total and level values. Action 1 empties that slot.
     */
    public static void handleEffectUpdate(PacketBuffer packet) {
        try {
            byte action;
            if ((action = packet.getDataInput().readByte()) == 0) {
                byte slot = packet.getDataInput().readByte();
                short effectId = packet.getDataInput().readShort();
                short iconId = packet.getDataInput().readShort();
                byte type = packet.getDataInput().readByte();
                String name = packet.getDataInput().readUTF();
                short total = packet.getDataInput().readShort();
                short remaining = packet.getDataInput().readShort();
                short level = packet.getDataInput().readShort();
                Buff effect = new Buff(type, effectId, iconId, name, remaining, total, level);
                Player.cellQueueNext[slot] = effect;
            }

            if (action != 1) {
                return;
            }

            byte slot = packet.getDataInput().readByte();
            Player.cellQueueNext[slot] = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The chat screen selects entry 1 and opens over whatever screen is current at that moment.
     */
    public static void restartTransition() {
        GameState.chatMenu.selectItem(1);
        GameState.chatMenu.showFrom(GameState.stage);
    }

    /**
     * Resets the statics to their empty values. Unlike cinitclone it uses 0 instead of -1 for
     * pendingRegionR, pendingIndexN, pendingSlotV and lastMapId, and also drops the widget, image
     * and pending-data references.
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
