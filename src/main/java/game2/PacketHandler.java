/*
 * Reads server packets from a DataBuffer's input stream and turns them into client state: a
 * character list for slot selection, a full scene entry with position, HP, map data, exit markers
 * and battle settings, decoded sprite images filed into id-ranged banks, per-unit info updates,
 * and unit action effects. Scene changes come in through handlePendingPacket. If tryTriggerEvent
 * matches the incoming scene id to an extraGrid row for the current map, it starts a route and
 * parks the buffer in pendingPacket and pendingCode. Otherwise PatternHandler parses the scene at
 * once, and for mode 5 scenes it calls buildBackground to reset the scroll stage. The stream has
 * no field tags, so each reader must consume fields in exactly the order the server wrote them,
 * and every handler prints any exception it catches.
 */
package game2;

import java.io.EOFException;

import com.dorverio.onepiece4.GameConfig;
import com.dorverio.onepiece4.ObjectList;
import com.dorverio.onepiece4.SpriteImage;

// Handles incoming server packets: loading entities, routing messages, entering a scene,
// and building the scene background.
public final class PacketHandler extends PanelRenderer {

    public static Actor spriteA;
    public static Actor activeMenu;
    public static Actor resources;
    public static Actor spriteD, spriteE;
    public static Actor pendingMenu;
    public static Actor pendingDialog;
    public static Actor spriteH;

    /**
     * Holds a scene packet that handlePendingPacket deferred because a route was triggered; it is
     * left positioned just after the scene id, and pendingCode keeps that id.
     */
    public DataBuffer pendingPacket = null;
    public short      pendingCode   = 0;
    public static byte    loadState;
    public static boolean loaded;
    private static short        cachedQ;
    private static short        cachedR;
    private int                 sequence = 0;
    private static short        cachedT;
    public  static int          counter;
    private static byte[]       cachedBytes;
    public  static short        cachedN;
    public  static SpriteImage[] cachedSlots;
    private static short        cachedV;
    private static short        cachedW;
    public  static byte         phase;

    static { Static.regClass(30); resetStatics(); }
    /**
     * Restores the static state to its defaults and also runs once from the static initializer.
     * cachedR, cachedN, cachedV and cachedW become -1, while cachedQ, cachedT, counter, phase and
     * loadState become 0.
     */
    public static void resetStatics() {
        loadState = 0; loaded = false;
        cachedQ = 0;
        cachedR = -1;
        cachedT = 0;
        counter = 0; cachedN = (short) -1;
        cachedV = (short) -1; cachedW = (short) -1; phase = 0;
    }

    /**
     * i selects which menu raised the choice and i2 is the chosen index. Menu ids 2 and anything
     * above 6 fall through the switch with no effect.
     */
    public final void onMouseDown(int i, int i2) {
        switch (i) {
            case 0:
                // Sends the cached cachedR value together with the chosen index, then closes every
                // open menu.
                ServerPacketSender.getInstance().sendShortByte(cachedR, (byte) i2);
                GameCanvas.closeAll();
                return;
            case 1:
                // Index 0 only closes the menus, so nothing is sent for it.
                if (i2 != 0) {
                    ServerPacketSender.getInstance().sendByteShortByte((byte) 2, cachedT, (byte) i2);
                }
                GameCanvas.closeAll();
                return;
            case 3:
                // Each pass advances the shared Creature2.counter before it is checked. With four
                // tag names, the pass that brings counter to 3 reaches length - 1 and shows the
                // last text with no options, which ends the chain.
                int i3 = ++Creature2.counter;
                if (i3 >= Creature2.tagNames.length - 1) {
                    GameCanvas.messageBox.show(null, Creature2.tagNames[Creature2.tagNames.length - 1], i2, (byte) 2, false, 2, false);
                    return;
                }
                // Before the end, the next tag text is shown with a single entry built with code 3
                // and this handler, which matches this method's case 3.
                ObjectList objectList = new ObjectList();
                objectList.add(new Actor(Strings.menuLabel, 3, i2, this));
                GameCanvas.messageBox.show(objectList, Creature2.tagNames[Creature2.counter], i2, (byte) 2, false, 2, false);
                return;
            case 4:
                ServerPacketSender.getInstance().sendTypedShorts((byte) 3, cachedV, cachedW);
                GameCanvas.closeAll();
                return;
            case 5:
                // Each index from 0 to 7 flips one WorldScene flag, and any other index leaves all
                // of them unchanged.
                switch (i2) {
                    case 0:
                        WorldScene.allowEffects = !WorldScene.allowEffects;
                        break;
                    case 1:
                        WorldScene.allowUnits = !WorldScene.allowUnits;
                        break;
                    case 2:
                        WorldScene.allowInput = !WorldScene.allowInput;
                        break;
                    case 3:
                        WorldScene.forceBlock = !WorldScene.forceBlock;
                        break;
                    case 4:
                        WorldScene.lowQuality = !WorldScene.lowQuality;
                        break;
                    case 5:
                        WorldScene.shaking = !WorldScene.shaking;
                        break;
                    case 6:
                        WorldScene.debugMode = !WorldScene.debugMode;
                        break;
                    case 7:
                        WorldScene.tutorialDone = !WorldScene.tutorialDone;
                        break;
                }
                return;
            case 6:
                // The target byte stays -1 unless the current screen is the target-slot screen, in
                // which case it carries that screen's slot index.
                byte b = -1;
                if (GameCanvas.screen == GameCanvas.targetSlot) {
                    b = (byte) GameCanvas.targetSlot.slotIndex;
                }
                ServerPacketSender.getInstance().sendSubActionTarget((byte) 1, b, (short) i2);
                return;
        }
    }

    /**
     * Rebuilds the character slot list from the packet. First the page data rewards are collected
     * and awarded, then the old slots are cleared and one Creature is read per entry. A count byte
     * above 127 reads as negative, so the loop reads nothing and, because the value is not 0, the
     * list screen is refreshed.
     */
    public static void loadEntities(DataBuffer dataBuffer) {
        try {
            Rewards.award(GameCanvas.pageData.primary.collect(), GameCanvas.pageData.secondary.collect());
            SlotMenuScreen.slots.clear();
            byte readByte = dataBuffer.getInput().readByte();
            for (int i = 0; i < readByte; i++) {
                short readShort = dataBuffer.getInput().readShort();
                String readUTF = dataBuffer.getInput().readUTF();
                Creature creature = new Creature(readShort, (byte) 0, readUTF, 0, 0);
                creature.classId = dataBuffer.getInput().readByte();
                creature.level = dataBuffer.getInput().readShort();
                creature.bodySlot = dataBuffer.getInput().readShort();
                creature.shieldSlot = dataBuffer.getInput().readShort();
                short readShort2 = dataBuffer.getInput().readShort();
                // A negative weapon id means the character has no weapon. Otherwise a type-10
                // ItemData is created that links to that id.
                if (readShort2 >= 0) {
                    creature.weapon = new ItemData();
                    creature.weapon.linkedId = readShort2;
                    creature.weapon.type = 10;
                }
                byte readByte2 = dataBuffer.getInput().readByte();
                // Every slot starts at -1, and each slot has its own presence byte; only a
                // presence byte of 1 is followed by a short id. For example, the bytes 3, 1, 5, 0,
                // 1, 7 (with the ids as shorts) give {5, -1, 7}.
                short[] sArr = new short[readByte2];
                for (int i2 = 0; i2 < sArr.length; i2++) {
                    sArr[i2] = -1;
                }
                for (int i3 = 0; i3 < readByte2; i3++) {
                    byte readByte3 = dataBuffer.getInput().readByte();
                    if (readByte3 == 1) {
                        sArr[i3] = dataBuffer.getInput().readShort();
                    }
                }
                creature.applySlots(sArr);
                creature.direction = dataBuffer.getInput().readByte();
                // The int timer is in the stream only when the direction is nonzero, so reading it
                // in other cases would shift every later field.
                if (creature.direction != 0) {
                    creature.flyTimer = dataBuffer.getInput().readInt();
                }
                SlotMenuScreen.slots.add(creature);
            }
            // An empty account opens character creation instead of the slot list.
            if (readByte == 0) {
                CreateCharacterScreen.getInstance().open(GameCanvas.pageData);
            } else {
                SlotMenuScreen.getInstance().refresh();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Commits newMapId as the current map before anything is read, so tryTriggerEvent compares
     * scene ids against the map the player has just arrived on. When a route is triggered, the
     * rest of the buffer is left unread and stored with its scene id, and loaded is cleared.
     */
    public final void handlePendingPacket(DataBuffer dataBuffer) {
        try {
            loadState = 0;
            GameCanvas.map.currentMapId = GameCanvas.map.newMapId;
            short readShort = dataBuffer.getInput().readShort();
            if (tryTriggerEvent(readShort)) {
                this.pendingCode = readShort;
                this.pendingPacket = dataBuffer;
                loaded = false;
                return;
            }
            PatternHandler(dataBuffer, readShort);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Scans extraGrid for the first row whose column 1 equals the scene id and whose column 0
     * equals the current map. Column 2 is stored 1-based and passed minus 1, and columns 3 and 4
     * are passed as ints. When the grid is null or no row matches, the result is false.
     */
    private static boolean tryTriggerEvent(int i) {
        if (TileMap.extraGrid != null) {
            for (int i2 = 0; i2 < TileMap.extraGrid.length; i2++) {
                if (TileMap.extraGrid[i2][1] == i && TileMap.extraGrid[i2][0] == GameCanvas.map.currentMapId) {
                    WorldScene.gameState.onRoute((byte) (TileMap.extraGrid[i2][2] - 1), (int) TileMap.extraGrid[i2][3], (int) TileMap.extraGrid[i2][4]);
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * Parses a full scene entry. The HUD is reset, units are cleared, and a new Config records the
     * scene's fields as they are read. At the end, that Config is stored under the scene id.
     */
    public final void PatternHandler(DataBuffer dataBuffer, short s) {
        try {
            GameCanvas.hudState.reset();
            WorldScene.clearUnits();
            Config config = new Config();
            GameCanvas.map.newMapId = s;
            GameHud.noticeText = "";
            GameCanvas.hudState.phase = dataBuffer.getInput().readByte();
            byte readByte = dataBuffer.getInput().readByte();
            WorldScene.gameState.pathPoints = null;
            WorldScene.gameState.posX = dataBuffer.getInput().readShort();
            WorldScene.gameState.posY = dataBuffer.getInput().readShort();
            // Setting the target to the position that was just read means the player starts the
            // scene without walking anywhere.
            WorldScene.gameState.targetX = WorldScene.gameState.posX;
            WorldScene.gameState.targetY = WorldScene.gameState.posY;
            WorldScene.gameState.maxHp = dataBuffer.getInput().readInt();
            WorldScene.gameState.hp = dataBuffer.getInput().readInt();
            WorldScene.gameState.baseMaxHp = dataBuffer.getInput().readInt();
            WorldScene.gameState.lastHp = dataBuffer.getInput().readInt();
            // This byte is 1 when map data, map header and exit markers follow, and 0 when they
            // are absent.
            byte readByte2 = dataBuffer.getInput().readByte();
            // TileMap.mode still holds the previous scene's mode at this point. Leaving a mode 3
            // scene hides the player, and leaving a mode 4 scene awards defaultSet; the new mode
            // is only read afterwards.
            if (TileMap.mode == 3) {
                WorldScene.gameState.visible = false;
            } else if (TileMap.mode == 4) {
                Rewards.award(Rewards.defaultSet);
            }
            TileMap.mode = dataBuffer.getInput().readByte();
            if (TileMap.mode == 1) {
                WorldScene.followTimer = 60;
            }
            if (readByte2 == 1) {
                TileMap.ready = true;
                int readInt = dataBuffer.getInput().readInt();
                byte[] bArr = null;
                // A length of zero or less yields a null array. A length larger than the bytes
                // still available throws EOFException, which the catch below handles. The header
                // block that follows uses the same pattern.
                if (readInt > 0) {
                    if (readInt > dataBuffer.getInput().available()) {
                        throw new EOFException();
                    }
                    bArr = new byte[readInt];
                    dataBuffer.getInput().read(bArr);
                }
                config.setPayload(bArr);
                GameCanvas.map.apply(bArr);
                int readInt2 = dataBuffer.getInput().readInt();
                byte[] bArr2 = null;
                if (readInt2 > 0) {
                    if (readInt2 > dataBuffer.getInput().available()) {
                        throw new EOFException();
                    }
                    bArr2 = new byte[readInt2];
                    dataBuffer.getInput().read(bArr2);
                }
                config.setHeader(bArr2);
                GameCanvas.hudState.payload = bArr2;
                // Each exit marker has a name and a position. The checks run in a fixed order,
                // left edge first, then right, then bottom, with top as the fallback, so a marker
                // in a corner takes the first side that matches.
                int i = 0;
                TileMap.scratch.clear();
                byte readByte3 = dataBuffer.getInput().readByte();
                config.buffer.clear();
                while (i < readByte3) {
                    Particle particle = new Particle();
                    particle.text = dataBuffer.getInput().readUTF();
                    particle.x = dataBuffer.getInput().readShort();
                    particle.y = dataBuffer.getInput().readShort();
                    config.buffer.add(particle);
                    if (particle.x < 100) {
                        particle.side = 0;
                        particle.labelX = particle.x - 8;
                        particle.labelY = particle.y - 18;
                        particle.anchor = 0;
                        particle.dirX = -1;
                    } else if (particle.x > (GameCanvas.map.cols * TileMap.tileSize) - 100) {
                        particle.side = 1;
                        particle.anchor = 1;
                        particle.labelX = particle.x + 8;
                        particle.labelY = particle.y - 18;
                        particle.dirX = 1;
                    } else if (particle.y > (GameCanvas.map.rows * TileMap.tileSize) - 100) {
                        particle.side = 3;
                        particle.anchor = 2;
                        particle.labelX = particle.x;
                        particle.labelY = particle.y - 20;
                        particle.dirY = 1;
                    } else {
                        // Top-edge markers are lifted 10 pixels, and their label sits at the
                        // marker's original y.
                        particle.y -= 10;
                        particle.side = 2;
                        particle.anchor = 2;
                        particle.labelX = particle.x;
                        particle.labelY = particle.y + 10;
                        particle.dirY = -1;
                    }
                    // The same Particle object goes into both config.buffer and TileMap.scratch,
                    // so a later change to one shows in the other.
                    TileMap.scratch.add(particle);
                    i++;
                }
            }
            // Scenes without map data either build the non-mirrored scrolling background (mode 5)
            // or load the stage scene (mode 8).
            if (readByte2 == 0) {
                TileMap.ready = false;
                if (TileMap.mode == 5) {
                    buildBackground(false);
                } else if (TileMap.mode == 8) {
                    StageScene.load();
                }
            }
            // The battle stage and flags are read for every scene, whether or not map data was
            // present, and they mark the battle scene active, which readParticles requires.
            BattleScene.stage = dataBuffer.getInput().readByte();
            BattleScene.flags = dataBuffer.getInput().readShort();
            config.kind = BattleScene.stage;
            config.count = BattleScene.flags;
            BattleScene.active = true;
            if (readByte2 == 1) {
                GameCanvas.playerInfo.setMode(readByte);
            }
            byte readByte4 = dataBuffer.getInput().readByte();
            byte readByte5 = dataBuffer.getInput().readByte();
            BattleScene.inputMode = dataBuffer.getInput().readByte();
            // A negative layer id removes the back layer. Otherwise the layer is built from the
            // two bytes that were read.
            if (readByte4 < 0) {
                WorldScene.backLayer = null;
            } else {
                WorldScene.backLayer = new Layer(readByte4, readByte5);
            }
            // Only mode 3 scenes carry the extra step table, which has readByte6 rows of two bytes
            // each, followed by the player name. Other modes must not read these fields.
            if (TileMap.mode == 3) {
                ServerPacketSender.getInstance().sendFlagByte((byte) 0);
                Player.autoMode = Player.defaultMode;
                byte readByte6 = dataBuffer.getInput().readByte();
                Creature2.stepTable = MoveController.createGrid(readByte6, 2);
                for (int i2 = 0; i2 < readByte6; i2++) {
                    for (int i3 = 0; i3 < 2; i3++) {
                        Creature2.stepTable[i2][i3] = dataBuffer.getInput().readByte();
                    }
                }
                Player.playerName = dataBuffer.getInput().readUTF();
            }
            // The notice text is the last field. The Config key is the scene id as a decimal
            // string, so scene 512 is stored under "512" and replaces any earlier entry for that
            // id.
            GameHud.noticeText = dataBuffer.getInput().readUTF();
            config.label = GameHud.noticeText;
            Config.config.put(new StringBuffer().append(s).toString(), config);
            // Mode 4 gives the player a Fighter companion, a 4x3 hit box and a front layer, and
            // the layer is skipped in low-graphics mode. Scenes loaded with map data in other
            // modes, excluding modes 5 and 8, remove the companion and restore a 7x7 hit box.
            if (TileMap.mode == 4) {
                WorldScene.gameState.pet = new Fighter(WorldScene.gameState.typeId, WorldScene.gameState.posX, WorldScene.gameState.posY, 0, (byte) WorldScene.gameState.facingDir);
                WorldScene.gameState.setHitBox(4, 3);
                WorldScene.gameState.bobSpeed = 4;
                if (!GameCanvas.lowGraphics) {
                    WorldScene.frontLayer = new Layer((byte) 4, (byte) 0);
                    return;
                }
                return;
            } else if (TileMap.ready && TileMap.mode != 5 && TileMap.mode != 8) {
                WorldScene.gameState.pet = null;
                WorldScene.gameState.setHitBox(7, 7);
                WorldScene.frontLayer = null;
            }
        } catch (Exception e) {
            // On any parse failure, a storage query is sent to the server before the stack trace
            // is printed.
            ServerPacketSender.getInstance().sendStorageQuery();
            e.printStackTrace();
        }
    }

    /**
     * Lays out the side-scrolling stage. z selects the mirrored layout. On a 240x320 screen,
     * spawnThreshold is 80. With z false, spawnBaseY is 64*4 = 256, the player starts at (80,
     * 256), baseY is 216 and the speed is 6. With z true, spawnBaseY is 64*3 = 192, the player
     * starts at (0, 212) and the speed is 8.
     */
    public static void buildBackground(boolean z) {
        ScrollStage.setPhase((byte) 0);
        GameCanvas.hudState.payload = null;
        Screen.instance.x = 0;
        Screen.instance.y = 0;
        ScrollStage.spawnThreshold = GameConfig.screenWidth / 3;
        if (z) {
            ScrollStage.mirrored = true;
            ScrollStage.spawnBaseY = (GameConfig.screenHeight / 5) * 3;
            ScrollStage.scrollSpeed = 8;
            WorldScene.gameState.posX = 0;
            WorldScene.gameState.posY = ScrollStage.spawnBaseY + 20;
        } else {
            ScrollStage.mirrored = false;
            ScrollStage.spawnBaseY = (GameConfig.screenHeight / 5) * 4;
            ScrollStage.scrollSpeed = 6;
            WorldScene.gameState.posX = ScrollStage.spawnThreshold;
            WorldScene.gameState.posY = ScrollStage.spawnBaseY;
        }
        WorldScene.gameState.moveDir = 2;
        WorldScene.gameState.facingDir = 2;
        // The player's Fighter is rebuilt at the new start position with its current equipment.
        WorldScene.gameState.pet = new Fighter(WorldScene.gameState.typeId, WorldScene.gameState.posX, WorldScene.gameState.posY, 0, (byte) WorldScene.gameState.facingDir);
        WorldScene.gameState.pet.setEquip(WorldScene.gameState.equipIds, WorldScene.gameState.statusIcon);
        Player.pendingTurn = false;
        Player.scriptStep = 0;
        WorldScene.gameState.facingX = 2;
        WorldScene.gameState.facingY = 2;
        ScrollStage.tickCounter = 0;
        ScrollStage.baseY = ScrollStage.spawnBaseY - 40;
        // The lists are cleared before they are filled, so repeated calls do not pile up old
        // tiles.
        ScrollStage.frontTiles.clear();
        ScrollStage.topTiles.clear();
        ScrollStage.walkers.clear();
        ScrollStage.floaters.clear();
        ScrollStage.blobs.clear();
        // Front tiles are 24 pixels wide and cover the screen width plus four extra; 240 pixels
        // gives 14 tiles. Each tile steps 5 pixels down when mirrored and 5 pixels up otherwise.
        int screenWidth = (GameConfig.screenWidth / 24) + 4;
        for (int i = 0; i < screenWidth; i++) {
            Particle particle = new Particle();
            particle.x = i * 24;
            if (z) {
                particle.y = i * 5;
            } else {
                particle.y = -(i * 5);
            }
            particle.variant = MathUtil.randomBelow(7);
            ScrollStage.frontTiles.add(particle);
        }
        for (int i2 = 0; i2 < (GameConfig.screenWidth / 24) + 2; i2++) {
            // Each column gets rows from 0 through ((screenHeight - baseY) + column*10 + 6) / 24
            // inclusive. With 320 - 216 = 104, column 0 has (104+6)/24 = 4, so 5 tiles, and column
            // 11 has (104+110+6)/24 = 9, so 10 tiles.
            for (int i3 = 0; i3 <= ((GameConfig.screenHeight - ScrollStage.baseY) + (i2 * 10) + 6) / 24; i3++) {
                Particle particle2 = new Particle();
                particle2.x = i2 * 24;
                if (z) {
                    particle2.y = (i2 * 5) - 6;
                } else {
                    particle2.y = (-i2) * 5;
                    particle2.y -= 6;
                }
                particle2.y += i3 * 24;
                particle2.variant = MathUtil.randomBelow(7);
                // A tile is marked when randomBelow(10) returns 0.
                if (MathUtil.randomBelow(10) == 0) {
                    particle2.marked = true;
                }
                ScrollStage.topTiles.add(particle2);
            }
        }
    }

    /**
     * Queues 7-byte event records, each one byte and three shorts, until the stream is empty. This
     * only happens after PatternHandler has set BattleScene.active.
     */
    public static void readParticles(DataBuffer dataBuffer) {
        try {
            if (!BattleScene.active) {
                return;
            }
            while (dataBuffer.getInput().available() > 0) {
                byte readByte = dataBuffer.getInput().readByte();
                short readShort = dataBuffer.getInput().readShort();
                short readShort2 = dataBuffer.getInput().readShort();
                short readShort3 = dataBuffer.getInput().readShort();
                // An add is allowed while the size is 50 or less, so the queue holds at most 51
                // entries. Records beyond that are still read, so the stream stays in step, but
                // they are dropped.
                if (WorldScene.pendingEvents.size() <= 50) {
                    WorldScene.pendingEvents.add(new Frame(readByte, readShort, readShort2, readShort3));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads an id followed by the image bytes, which are the rest of the packet. When assets are
     * enabled, the raw data is also queued on the high-priority queue.
     */
    public final void routeMessage(DataBuffer dataBuffer) {
        try {
            short readShort = dataBuffer.getInput().readShort();
            byte[] bArr = new byte[dataBuffer.getInput().available()];
            dataBuffer.getInput().read(bArr);
            if (Assets.isEnabled()) {
                EventPump.highQueue.add(new DataPacket(readShort, bArr));
            }
            SpriteImage fromBytes = SpriteImage.fromBytes(bArr);
            short s = readShort;
            SpriteImage spriteImage = fromBytes;
            // The id range selects the asset bank the decoded image is stored in.
            if (s >= 25000) {
                Assets.bank25000.put(new StringBuffer().append(s - 25000).toString(), new EntityHandle(spriteImage));
            } else if (s >= 24000) {
                Assets.bank24000.put(new StringBuffer().append(s - 24000).toString(), new EntityHandle(spriteImage));
            } else if (s >= 23000) {
                Assets.bank23000.put(new StringBuffer().append(s - 23000).toString(), new EntityHandle(spriteImage));
            } else if (s >= 22000) {
                Assets.bank22000.put(new StringBuffer().append(s - 22000).toString(), new EntityHandle(spriteImage));
            } else if (s >= 21000) {
                // Ids from 21000 to 21999 share bank4000 but use the full id as the key, for
                // example "21005", so they do not collide with the 4000 range's keys of 0 to 999.
                Assets.bank4000.put(new StringBuffer().append(s).toString(), new EntityHandle(spriteImage));
            } else if (s >= 20000) {
                Assets.bank20000.put(new StringBuffer().append(s - 20000).toString(), new EntityHandle(spriteImage));
            } else if (s >= 10000) {
                Assets.bank10000.put(new StringBuffer().append(s - 10000).toString(), new EntityHandle(spriteImage));
            } else if (s >= 9000) {
                Assets.bank9000.put(new StringBuffer().append(s - 9000).toString(), new EntityHandle(spriteImage));
            } else if (s >= 8000) {
                Assets.bank8000.put(new StringBuffer().append(s - 8000).toString(), new EntityHandle(spriteImage));
            } else if (s >= 7000) {
                Assets.bank7000.put(new StringBuffer().append(s - 7000).toString(), new EntityHandle(spriteImage));
            } else if (s >= 6500) {
                Assets.bank6500.put(new StringBuffer().append(s - 6500).toString(), new EntityHandle(spriteImage));
            } else if (s >= 6000) {
                Assets.bank6000.put(new StringBuffer().append(s - 6000).toString(), new EntityHandle(spriteImage));
            } else if (s >= 5000) {
                Assets.bank5000.put(new StringBuffer().append(s - 5000).toString(), new EntityHandle(spriteImage));
            } else if (s >= 4000) {
                Assets.bank4000.put(new StringBuffer().append(s - 4000).toString(), new EntityHandle(spriteImage));
            } else if (s >= 3000) {
                Assets.bank3000.put(new StringBuffer().append(s - 3000).toString(), new EntityHandle(spriteImage));
            } else if (s >= 2000) {
                Assets.bank2000.put(new StringBuffer().append(s - 2000).toString(), new EntityHandle(spriteImage));
            } else if (s >= 1000) {
                Assets.bank1000.put(new StringBuffer().append(s - 1000).toString(), new EntityHandle(spriteImage));
            } else {
                Assets.bank0.put(new StringBuffer().append(s).toString(), new EntityHandle(spriteImage));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Updates one unit found by type id and team. If no unit matches, the rest of the packet is
     * left unread. moveType 2 and 3 take the second branch, which has a different field layout, so
     * the branch must match what the server wrote.
     */
    public final void updateItemInfo(DataBuffer dataBuffer) {
        try {
            short readShort = dataBuffer.getInput().readShort();
            byte readByte = dataBuffer.getInput().readByte();
            Creature2 findByTypeAndTeam = Creature2.findByTypeAndTeam(readShort, readByte);
            if (findByTypeAndTeam != null) {
                byte readByte2 = dataBuffer.getInput().readByte();
                findByTypeAndTeam.statusIcon = dataBuffer.getInput().readByte();
                findByTypeAndTeam.buffIcon = dataBuffer.getInput().readByte();
                byte readByte3 = dataBuffer.getInput().readByte();
                findByTypeAndTeam.shieldCount = dataBuffer.getInput().readByte();
                findByTypeAndTeam.name = dataBuffer.getInput().readUTF();
                findByTypeAndTeam.moveType = readByte2;
                findByTypeAndTeam.level = dataBuffer.getInput().readShort();
                findByTypeAndTeam.maxHp = dataBuffer.getInput().readInt();
                findByTypeAndTeam.hp = dataBuffer.getInput().readInt();
                findByTypeAndTeam.rank = dataBuffer.getInput().readShort();
                findByTypeAndTeam.elementType = dataBuffer.getInput().readInt();
                // A moveType of 1 sets pendingRank to 4 here. The 2/3 branch sets its own value
                // further down.
                if (findByTypeAndTeam.moveType == 1) {
                    findByTypeAndTeam.pendingRank = 4;
                }
                // A unit whose HP is zero or below is killed with no attacker and marked fallen.
                // Any other unit has its action state reset.
                if (findByTypeAndTeam.hp <= 0) {
                    findByTypeAndTeam.die((Creature2) null);
                    findByTypeAndTeam.fallen = true;
                } else {
                    findByTypeAndTeam.actionState = 0;
                }
                if (findByTypeAndTeam.moveType != 2 && findByTypeAndTeam.moveType != 3) {
                    if (TileMap.mode == 4) {
                        findByTypeAndTeam.pet = new Fighter(findByTypeAndTeam.typeId, findByTypeAndTeam.posX, findByTypeAndTeam.posY, 0, (byte) findByTypeAndTeam.facingDir);
                        findByTypeAndTeam.setHitBox(4, 3);
                        findByTypeAndTeam.viewRangeX = 100;
                        findByTypeAndTeam.bobSpeed = 4;
                    } else {
                        findByTypeAndTeam.pet = null;
                        findByTypeAndTeam.setHitBox(7, 7);
                        findByTypeAndTeam.viewRangeX = 26;
                    }
                    // The second byte is read only to keep the stream in step. The hint and label
                    // strings are present only for team 2.
                    findByTypeAndTeam.classId = dataBuffer.getInput().readByte();
                    dataBuffer.getInput().readByte();
                    if (readByte == 2) {
                        findByTypeAndTeam.hint = dataBuffer.getInput().readUTF();
                        findByTypeAndTeam.label = dataBuffer.getInput().readUTF();
                    }
                    if (TileMap.mode == 3) {
                        ServerPacketSender.getInstance().sendRequestId(readShort);
                        findByTypeAndTeam.initOnSpawn();
                    }
                    // In view mode 1, comboCount is renumbered in list order, separately for each
                    // shieldCount group. For example, shieldCounts [1, 2, 1] give combo values 0,
                    // 0 and 1, and units with other shieldCounts keep their values.
                    if (WorldScene.viewMode == 1) {
                        byte b = 0;
                        byte b2 = 0;
                        for (int i = 0; i < WorldScene.units.size(); i++) {
                            Creature2 creature2 = (Creature2) WorldScene.units.get(i);
                            if (creature2.shieldCount == 1) {
                                creature2.comboCount = b;
                                b = (byte) (b + 1);
                            } else if (creature2.shieldCount == 2) {
                                creature2.comboCount = b2;
                                b2 = (byte) (b2 + 1);
                            }
                        }
                        // The updated unit becomes the focus only when the mode has been entered
                        // and no unit is focused yet.
                        if (WorldScene.modeEntered && WorldScene.focusUnit == null) {
                            WorldScene.focusUnit = findByTypeAndTeam;
                        }
                    }
                } else {
                    // In this branch, an event value of 3 is turned into -1 before it reaches
                    // onEvent at the end.
                    if (readByte3 == 3) {
                        readByte3 = -1;
                    }
                    findByTypeAndTeam.pendingRank = 4;
                    // This branch sets pendingRank to 4, or to 2 when moveType is 3.
                    if (findByTypeAndTeam.moveType == 3) {
                        findByTypeAndTeam.pendingRank = 2;
                    }
                    findByTypeAndTeam.weaponId = dataBuffer.getInput().readShort();
                    byte readByte4 = dataBuffer.getInput().readByte();
                    short readShort2 = dataBuffer.getInput().readShort();
                    byte readByte5 = dataBuffer.getInput().readByte();
                    findByTypeAndTeam.setHitBox(2, 2);
                    findByTypeAndTeam.statusIcon = readByte5;
                    findByTypeAndTeam.altTypeId = readShort2;
                    findByTypeAndTeam.onHit(readByte4);
                    if (TileMap.mode == 4) {
                        findByTypeAndTeam.pet = new Fighter(findByTypeAndTeam.typeId, findByTypeAndTeam.posX, findByTypeAndTeam.posY, 0, (byte) findByTypeAndTeam.facingDir);
                        findByTypeAndTeam.bobSpeed = 4;
                    }
                }
                findByTypeAndTeam.canRaid = true;
                findByTypeAndTeam.onEvent(readByte3);
                findByTypeAndTeam.measureName();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Plays the effect for another unit's action. A packet holding only the id is ignored, as is
     * an action on the player's own unit. Only team-0 units are looked up, and actionTaken means
     * each unit reacts once until that flag is cleared elsewhere.
     */
    public static void handleEntityAction(DataBuffer dataBuffer) {
        try {
            short readShort = dataBuffer.getInput().readShort();
            if (dataBuffer.getInput().available() == 0) {
                return;
            }
            byte readByte = dataBuffer.getInput().readByte();
            if (readShort == WorldScene.gameState.typeId) {
                return;
            }
            Creature2 findByTypeAndTeam = Creature2.findByTypeAndTeam(readShort, (byte) 0);
            if (findByTypeAndTeam != null && !findByTypeAndTeam.actionTaken) {
                findByTypeAndTeam.actionTaken = true;
                // In low-graphics mode, the event is marked done and no effect is played.
                if (GameCanvas.lowGraphics) {
                    WorldScene.markEventDone((byte) 0);
                    return;
                }
                switch (readByte) {
                    case 1:
                        findByTypeAndTeam.stunTimer = 8;
                        // Action 1 always stuns the unit for 8. Bullet 31 is spawned only when the
                        // HUD is enabled.
                        if (WorldScene.hudEnabled) {
                            WorldScene.spawnBullet((short) 31, 0, findByTypeAndTeam.posX, findByTypeAndTeam.posY, (byte) findByTypeAndTeam.facingDir, null);
                            return;
                        }
                        return;
                    case 2:
                        // Within 100 pixels of either map edge, the unit is stunned for 10 and
                        // sent toward that edge, x 0 or pixelWidth. Anywhere else, bullet 80 is
                        // spawned at the unit's mid-height.
                        if (findByTypeAndTeam.posX < 100) {
                            findByTypeAndTeam.stunTimer = 10;
                            findByTypeAndTeam.targetX = 0;
                            return;
                        } else if (findByTypeAndTeam.posX > GameCanvas.map.pixelWidth - 100) {
                            findByTypeAndTeam.stunTimer = 10;
                            findByTypeAndTeam.targetX = GameCanvas.map.pixelWidth;
                            return;
                        } else {
                            WorldScene.spawnBullet((short) 80, 0, findByTypeAndTeam.posX, findByTypeAndTeam.posY - (findByTypeAndTeam.hitHeight / 2), (byte) findByTypeAndTeam.facingDir, null);
                            return;
                        }
                    case 3:
                        // Units with moveType 2 or 3 are only stunned for 80.
                        if (findByTypeAndTeam.moveType == 2 || findByTypeAndTeam.moveType == 3) {
                            findByTypeAndTeam.stunTimer = 80;
                            return;
                        }
                        // For other units, the first object Fighter with the same type id is
                        // found, then the first extraGrid row for newMapId. The route uses that
                        // row's kind, the Fighter's x and column 4 of the row. If no Fighter
                        // matches or no row matches, the loop ends and bullet 80 is spawned
                        // instead.
                        for (int i = 0; i < WorldScene.objects.size(); i++) {
                            Fighter fighter = (Fighter) WorldScene.objects.get(i);
                            if (fighter.typeId == findByTypeAndTeam.typeId) {
                                for (int i2 = 0; i2 < TileMap.extraGrid.length; i2++) {
                                    if (TileMap.extraGrid[i2][0] == GameCanvas.map.newMapId) {
                                        findByTypeAndTeam.stunTimer = 80;
                                        findByTypeAndTeam.onRoute((byte) (TileMap.extraGrid[i2][2] - 1), fighter.posX, (int) TileMap.extraGrid[i2][4]);
                                        return;
                                    }
                                }
                                break;
                            }
                        }
                        WorldScene.spawnBullet((short) 80, 0, findByTypeAndTeam.posX, findByTypeAndTeam.posY - (findByTypeAndTeam.hitHeight / 2), (byte) findByTypeAndTeam.facingDir, null);
                        return;
                    default:
                        WorldScene.spawnBullet((short) 80, 0, findByTypeAndTeam.posX, findByTypeAndTeam.posY - (findByTypeAndTeam.hitHeight / 2), (byte) findByTypeAndTeam.facingDir, null);
                        return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
