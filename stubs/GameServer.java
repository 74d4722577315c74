/*
 * STAND-IN GAME SERVER. This is not the game's real server, which cannot be had and is not
 * rebuilt here. It is a small plain-JDK program that speaks the wire protocol the client's own
 * code reads and writes (game/NetworkConnection, ConnectionReader, LoaderTask, QueueSender,
 * MessageRouter, PacketHandler, PacketSender), so that the client can log in, create a character,
 * enter the world and use its world jobs against this machine. Its tables (items, monsters, maps,
 * NPCs, shop pool, tiles) are small made-up ones, and all state (accounts, characters, positions,
 * inventory, gold) lives in memory and is lost when it stops.
 *
 * Start (Java 17, no build):  java stubs/GameServer.java [port]     (default port 2228)
 * It listens on 127.0.0.1 only. Point the client at it with -Donepiece2.server=127.0.0.1-2228.
 *
 * Wire format: [type:int8][len:uint16][payload]; server->client types -39 and -101 carry a 4-byte
 * length. The client opens with an empty -27; the answer is [n][n key bytes], sent in plain text.
 * Both sides then chain the key (k[j+1] ^= k[j]) and XOR every later byte, type and length
 * included, with k[pos], one position per byte, wrapping at n, separately for each direction.
 *
 * Packet ids of the client's instance handlers (GameState.packetHandler.*) are the ones
 * game/MessageRouter gives them; the constants below must follow it.
 */
import java.io.*;
import java.net.*;
import java.util.*;
import java.util.concurrent.*;

public class GameServer {
    // Ids of replies read by the client's instance handlers (see the note at the top).
    static final byte DATA = -7;          // handleData: sub-typed data tables (answers -7)
    static final byte IMAGE = -51;        // dispatchRoutedData: [short id][image bytes] (answers -51)
    static final byte PLAYER_INFO = -28;  // loadPlayerInfo: the player's own record
    static final byte ROOM = 0;           // handleSlotAck: [short mapId] + room (loadRoom) (answers 0 and 34)
    static final byte TRADE = -49;        // handleTradeUpdate (answers -49)
    static final byte CLAN = -52;         // handleClanPacket (answers -52)
    static final byte FRIENDS = -29;      // onWorldItems: friend requests and list (answers -29)
    static final byte RANKING = -30;      // onShopData: a list of players (answers -30)
    static final byte QUESTS = -23;       // onEntityUpdate: quest lists (answers -23)
    static final byte DETAILS = -5;       // applyObjectUpdate: another player's details (answers -5)
    static final byte PLAYER_CARD = -42;  // handleNewPlayer: a player's card (answers -42)
    static final byte NPC_TALK = -54;     // handleNpcDialog: an NPC's pages (answers -19)
    static final byte ITEM_WINDOW = -83;  // openItemWindow: a shop window (answers 41)
    static final byte BAG = -11;          // handleMapPlayerUpdate: the bag (list 100), by item type
    static final byte WORN = 19;          // onObjectState: a character's parts, the hero's with their records

    static final short SELL_FACTOR = 10, SELL_CAP = 50, SELL_UNIT = 5; // data 8: selling a worn kind pays 30 + 10 a level step (at most 50), anything else 5 each
    static final short TABLE_VERSION = 1; // the one data version the server reports for every table
    static final int ENHANCE_LEVELS = 10; // the enhance board's levels: +0 to +9
    static final int TILE = 24;           // pixels per tile, as the client's TileMap.tileSize default
    static final int LEVEL_EXP = 20;      // a level's need: the level times this much exp

    // ---------------------------------------------------------------- tables the server holds
    // monsters: typeId, name, level, speed, exp, hp
    static final Object[][] MONSTERS = {
        {1, "Crab", 1, 2, 10, 60}, {2, "Sea Gull", 3, 3, 18, 90}, {3, "Bandit", 5, 2, 30, 150},
        {4, "Marine", 8, 2, 55, 260}, {5, "Sea King", 12, 1, 120, 900},
    };
    // inventory item templates: typeId, name, type2 (0 weapon, 1 potion, 2 armour, 3 misc), iconId, price, power, level
    static final Object[][] ITEMS = {
        {1, "Wooden Sword", 0, 1, 50, 5, 1}, {2, "Iron Sword", 0, 2, 300, 14, 5},
        {3, "Cloth Vest", 2, 3, 40, 3, 1}, {4, "Red Potion", 1, 4, 10, 50, 1},
        {5, "Blue Potion", 1, 5, 12, 40, 1}, {6, "Sea Shell", 3, 6, 2, 0, 1}, {7, "Rusty Cutlass", 0, 7, 30, 4, 1},
        {8, "Treasure Box", 1, 8, 30, 0, 1}, // used as a potion is: a reward box (POTIONS kind 3)
    };
    // potions table (sub-type 1 and 18): itemId, icon, label, text, amount, price, kind (1 HP, 2 MP: what auto heal drinks; also sent as the sub-type that the potion rules read)
    static final Object[][] POTIONS = {
        {4, 4, "Red Potion", "Restores 50 HP", 50, 10, 1}, {5, 5, "Blue Potion", "Restores 40 MP", 40, 12, 2},
        {8, 8, "Treasure Box", "Opens to gold, stones and potions", 0, 30, 3}, // kind 3: a box (openBox)
    };
    static final String[] ATTRIBUTES = {"Attack", "Defense", "HP", "MP", "Crit", "Dodge", "Speed"};
    static final String[] MAP_NAMES = {"Foosha Village", "Shells Town", "Orange Town"};
    static final String[] NPC_NAMES = {"Makino", "Shop Keeper", "Marine Captain", "Mayor"};
    // shop pool (sub-type 11) and what -18 buys: typeId, name, tier, icon, price, rank, kind
    static final Object[][] SHOP = {
        {1, "Wooden Sword", 1, 1, 50, 1, 0}, {3, "Cloth Vest", 1, 3, 40, 1, 2},
        {4, "Red Potion", 1, 4, 10, 1, 1}, {5, "Blue Potion", 1, 5, 12, 1, 1}, {8, "Treasure Box", 1, 8, 30, 1, 1},
    };
    // stones (item type 7, kept by count; pool rows of sub-type 11 as SHOP's): six levels from
    // typeId 44, as the fusion panel's stone rule ((typeId - 44) % 6) reads them; four make one of the next.
    // Tier 2: a stone the fusion panel and the enhance board take (ShopItem.isUsable)
    static final Object[][] STONES = {
        {44, "Sea Stone I", 2, 7, 5, 1, 7}, {45, "Sea Stone II", 2, 7, 20, 1, 7}, {46, "Sea Stone III", 2, 7, 80, 1, 7},
        {47, "Sea Stone IV", 2, 7, 320, 1, 7}, {48, "Sea Stone V", 2, 7, 1280, 1, 7}, {49, "Sea Stone VI", 2, 7, 5120, 1, 7},
    };
    // skills (-7 sub-type 3, the client's skill list): id (also the cooldown the client keys on), name,
    // type (1 attack, 2 support), support target (1 the caster), range, MP cost, cooldown ms,
    // damage, most targets, the level that teaches it, text. A use raises its progress by 20%; at
    // 100% (1000 per mille) its level goes up (at most 20)
    static final Object[][] SKILLS = {
        {101, "Punch", 1, 0, 60, 0, 1000, 6, 1, 1, "A plain punch."},
        {102, "Gum-Gum Pistol", 1, 0, 90, 12, 3000, 18, 1, 1, "A stretching punch."},
        {103, "Focus", 2, 1, 60, 10, 8000, 0, 1, 1, "Gathers strength: heals the caster."},
        {104, "Gum-Gum Gatling", 1, 0, 80, 25, 6000, 12, 3, 2, "A rain of punches on up to three foes."},
    };
    static final String[][] GIFT_CODES = {{"WELCOME", "500"}, {"ONEPIECE", "1000"}};
    static final short GIFT_FORM = 1; // the id of the gift-code form (-81), which its answer (-58) carries
    static final String ANNOUNCEMENT = "The stand-in server is away. It keeps its world in memory: when it comes back, all starts afresh.";
    static int noticeSeconds = 600; // a timed notice (-69) every so many seconds in the world

    // maps: width/height in tiles; links between maps: from, to, exit tile x, exit tile y
    static final int MAP_W = 20, MAP_H = 14;
    static final int[][] LINKS = { {0, 1, 19, 7}, {1, 0, 0, 7}, {1, 2, 19, 7}, {2, 1, 0, 7} };

    // ---------------------------------------------------------------- in-memory state
    static final class Account { String user, pass, token; List<Chr> chars = new ArrayList<>(); }
    static final class Item { short typeId; int count, level, sockets; boolean equipped; List<Integer> gems = new ArrayList<>(); Item(int t, int c) { typeId = (short) t; count = c; } } // gems: the stones set in its sockets
    static final class Chr {
        short id; String name; byte kind; short head, body;
        int level = 1, exp = 0, gold = 200, hp = 100, maxHp = 100, mp = 50, maxMp = 50, statPoints = 5;
        int[] stats = {10, 5, 0, 0, 0, 0, 0}; // indexes of ATTRIBUTES
        short map = 0, x = 5 * TILE, y = 7 * TILE;
        List<Item> items = new ArrayList<>();
        Set<String> giftsUsed = new HashSet<>();
        byte[] skills = new byte[SKILLS.length]; short[] skillProgress = new short[SKILLS.length]; int skillPoints; short pet = -1;
        Map<Integer, Integer> stones = new TreeMap<>(); // stone typeId -> count
        Map<Byte, byte[]> records = new HashMap<>();
        List<Item> chest = new ArrayList<>(); // the chest window's list (99)
        Map<Integer, Integer> quests = new HashMap<>(), questKills = new HashMap<>(); // quest -> 1 taken, 2 done, 3 handed in
        Clan clan; Session session; Party party;
    }
    static final class Mob { short id, type; short x, y; int hp, maxHp; int map; boolean dead; Session foe; long foeUntil; } // foe: the hero that last hit it, fought back until foeUntil
    static final class Drop { short id; int typeId, map; } // loot on the ground, an item of ITEMS
    static final class Party { List<Chr> members = new ArrayList<>(); }
    static final class Clan { short id; String name, leader, notice = ""; int funds; List<Chr> members = new ArrayList<>(); }
    static final class Trade { Session a, b; int goldA, goldB; boolean lockA, lockB, okA, okB; List<int[]> itemsA = new ArrayList<>(), itemsB = new ArrayList<>(); } // items: typeId, type, count

    static final Map<String, Account> accounts = new HashMap<>();
    static final Map<Short, Chr> allChars = new HashMap<>();
    static final List<Session> sessions = new ArrayList<>();
    static final List<Mob> mobs = new ArrayList<>();
    static final Map<Short, Drop> drops = new HashMap<>();
    static final int LOOT = 4; // what a monster leaves when it falls: a Red Potion
    static short nextDropId = 1;
    static final List<Clan> clans = new ArrayList<>();
    static short nextCharId = 1, nextClanId = 1;
    static Session duelWaiting;
    static final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "respawn"); t.setDaemon(true); return t; });
    static final Random random = new Random();
    static final Object world = new Object();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 2228;
        int httpPort = args.length > 1 ? Integer.parseInt(args[1]) : port + 1000;
        if (args.length > 2) noticeSeconds = Integer.parseInt(args[2]);
        short mobId = 1;
        for (int m = 0; m < MAP_NAMES.length; m++)
            for (int i = 0; i < 4; i++) {
                Mob mob = new Mob();
                mob.id = mobId++; mob.map = m; mob.type = (short) (1 + (m * 2 + i) % MONSTERS.length);
                mob.x = (short) ((6 + i * 3) * TILE); mob.y = (short) ((4 + (i % 2) * 5) * TILE);
                mob.maxHp = mob.hp = (Integer) MONSTERS[mob.type - 1][5];
                mobs.add(mob);
            }
        timer.scheduleAtFixedRate(() -> { synchronized (world) { mobsAttack(); } }, MOB_HIT_MS, MOB_HIT_MS, TimeUnit.MILLISECONDS);
        ServerSocket server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        log("stand-in game server (not the real server) listening on 127.0.0.1:" + port);
        // The announcement the client fetches (GameMidlet.fetchText) when its connection fails;
        // any other path is missing (404), which the client shows as "no announcement".
        com.sun.net.httpserver.HttpServer http = com.sun.net.httpserver.HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
        http.createContext("/", ex -> {
            byte[] body = ANNOUNCEMENT.getBytes("UTF-8");
            boolean found = ex.getRequestURI().getPath().equals("/service/thongbao.txt");
            log("HTTP " + ex.getRequestURI() + (found ? "" : ": missing"));
            ex.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
            if (found) ex.getResponseBody().write(body);
            ex.close();
        });
        http.start();
        log("announcement at http://127.0.0.1:" + httpPort + "/service/thongbao.txt");
        while (true) {
            Socket socket = server.accept();
            socket.setTcpNoDelay(true);
            Session s = new Session(socket);
            new Thread(s, "client-" + socket.getPort()).start();
        }
    }

    static void log(String s) { System.out.println("[server] " + s); }

    // ---------------------------------------------------------------- packets
    static final class Out {
        final byte type; final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        final DataOutputStream d = new DataOutputStream(bytes);
        Out(int type) { this.type = (byte) type; }
        Out b(int v) { try { d.writeByte(v); } catch (IOException e) { } return this; }
        Out s(int v) { try { d.writeShort(v); } catch (IOException e) { } return this; }
        Out i(int v) { try { d.writeInt(v); } catch (IOException e) { } return this; }
        Out l(long v) { try { d.writeLong(v); } catch (IOException e) { } return this; }
        Out u(String v) { try { d.writeUTF(v); } catch (IOException e) { } return this; }
        Out raw(byte[] v) { bytes.write(v, 0, v.length); return this; }
    }

    static final class Session implements Runnable {
        final Socket socket; DataInputStream in; OutputStream out;
        byte[] key; int readPos, writePos; boolean encrypted;
        Account account; Chr chr; Trade trade;
        int roomMap = -1; // the map whose room last went out
        ScheduledFuture<?> reminder; // the timed notice, while a character is in the world
        boolean stall; // the list-99 window open is the NPC's stall, not the chest
        boolean loading; // left by an exit until the client's loading screen reports the new map (0): moves until then are the old map's

        Session(Socket socket) { this.socket = socket; }

        public void run() {
            log("connect " + socket.getRemoteSocketAddress());
            try {
                in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
                out = new BufferedOutputStream(socket.getOutputStream());
                while (true) {
                    byte type = dec(in.readByte());
                    int len = (dec(in.readByte()) & 0xFF) << 8 | dec(in.readByte()) & 0xFF;
                    byte[] data = new byte[len];
                    in.readFully(data);
                    for (int i = 0; i < len; i++) data[i] = dec(data[i]);
                    DataInputStream p = new DataInputStream(new ByteArrayInputStream(data));
                    try {
                        synchronized (world) { handle(this, type, p); } // one packet at a time changes the world
                    } catch (EOFException e) {
                        log("short packet " + type + " (" + len + " bytes)");
                    }
                }
            } catch (IOException e) {
                // connection closed
            } finally {
                synchronized (world) { leave(this); }
                try { socket.close(); } catch (IOException e) { }
                log("disconnect " + socket.getRemoteSocketAddress());
            }
        }

        byte dec(byte b) {
            if (!encrypted) return b;
            byte r = (byte) (key[readPos] ^ b);
            readPos = (readPos + 1) % key.length;
            return r;
        }

        byte enc(byte b) {
            if (!encrypted) return b;
            byte r = (byte) (key[writePos] ^ b);
            writePos = (writePos + 1) % key.length;
            return r;
        }

        synchronized void send(Out o) {
            try {
                byte[] data = o.bytes.toByteArray();
                out.write(enc(o.type));
                if (o.type == -39 || o.type == -101) {
                    for (int shift = 24; shift >= 0; shift -= 8) out.write(enc((byte) (data.length >> shift)));
                } else {
                    out.write(enc((byte) (data.length >> 8)));
                    out.write(enc((byte) data.length));
                }
                for (int i = 0; i < data.length; i++) data[i] = enc(data[i]);
                out.write(data);
                out.flush();
            } catch (IOException e) {
                try { socket.close(); } catch (IOException e2) { }
            }
        }

        /** Answers the client's -27: the key goes out in plain text, then both directions switch on. */
        synchronized void sendKey() {
            byte[] k = new byte[8];
            for (int i = 0; i < k.length; i++) k[i] = (byte) (1 + random.nextInt(254));
            send(new Out(-27).b(k.length).raw(k));
            for (int j = 0; j < k.length - 1; j++) k[j + 1] ^= k[j];
            key = k; readPos = writePos = 0; encrypted = true;
        }

        void message(String text) { send(new Out(-53).b(2).u(text)); }
    }

    static List<Session> inMap(int map, Session except) {
        List<Session> list = new ArrayList<>();
        for (Session s : sessions) if (s != except && s.chr != null && s.chr.map == map) list.add(s);
        return list;
    }

    static Session online(short charId) {
        for (Session s : sessions) if (s.chr != null && s.chr.id == charId) return s;
        return null;
    }

    static Session onlineByName(String name) {
        for (Session s : sessions) if (s.chr != null && s.chr.name.equalsIgnoreCase(name)) return s;
        return null;
    }

    static void leave(Session s) {
        sessions.remove(s);
        if (s.chr != null) {
            for (Session o : inZone(s, s)) o.send(new Out(3).s(s.chr.id).b(0));
            zones.remove(s.chr.id); // a new login starts in the first zone
            if (s.chr.party != null) leaveParty(s.chr);
            if (s.trade != null) endTrade(s.trade, s.chr.name + " left the trade.");
            s.chr.session = null;
        }
        if (duelWaiting == s) duelWaiting = null;
        if (s.reminder != null) s.reminder.cancel(false);
    }

    // ---------------------------------------------------------------- dispatch of client packets
    static void handle(Session s, byte type, DataInputStream p) throws IOException {
        switch (type) {
            case -27: s.sendKey(); return;
            case -6: sendVersions(s); return;
            case -7: sendData(s, p.readByte()); return;
            case -26: register(s, p.readUTF(), p.readUTF()); return;
            case -2: login(s, p); personalForm(s); return; // a registered account's login: the personal-information form, until it is answered
            case -103: personalAnswer(s, p); return; // the personal-information form's fields
            case -8: createChar(s, p.readUTF(), p.readByte(), p.readShort(), p.readShort()); return;
            case -37: { byte sub = p.readByte(); short id = p.readShort(); if (inWorld(s) && sub == 0 && ownChar(s, id) == null) pk(s, id); else cardAction(s, sub, id); return; } // in the world: PK on another player
            case -9: { short id = p.readShort(); p.readByte(); p.readShort(); selectChar(s, id); return; }
            case -51: sendImage(s, p.readShort()); return;
            case -82: sendPartTable(s, p.readShort()); return;
            case -43: case -102: case 30: return; // keep-alive / refresh requests: nothing to answer
        }
        if (s.chr == null) return; // everything below needs a character in the world
        Chr c = s.chr;
        switch (type) {
            case 0: { short ready = p.readShort(); if (ready == c.map) { s.loading = false; zoneTold(s); } p.readByte(); // the loading screen is ready: the room, unless it already went out (a zone's, its notice)
                log(c.name + ": ready in " + ready);
                Run run = runs.get(s);
                if (run != null && ready == run.room && run.timeout == null) { gameKeys(s, run); return; }
                if (s.roomMap != c.map) enterRoom(s); return; }
            case 34: enterRoom(s); return; // a map the client does not hold
            case 1: move(s, p.readShort(), p.readShort()); return;
            case -19: talk(s, p.readShort()); return;
            case 41: { short npc = p.readShort(); p.readByte(); npcOptions(s, npc); return; } // the talk's Alternative
            case -20: { short npc = p.readShort(); p.readByte(); npcOption(s, npc, p.readByte()); return; } // a row of the NPC's options
            case 2: case 20: { short skill = p.readShort(); byte kind = p.readByte(); short[] targets = new short[p.readByte()];
                for (int i = 0; i < targets.length; i++) targets[i] = p.readShort();
                cast(s, skill, kind, targets); return; }
            case 17: chat(s, p.readUTF()); return;
            case 18: privateChat(s, p.readUTF(), p.readUTF()); return;
            case -25: { byte sub = p.readByte(); short id = (sub == 0 || sub == 2 || sub == 4 || sub == 6) ? p.readShort() : 0;
                party(s, sub, id); return; }
            case -49: trade(s, p); return;
            case -18: { byte window = p.readByte(); shopBuy(s, window, p.readShort(), p.readShort()); return; }
            case -21: { byte sub = p.readByte(); short id = p.readShort(); byte kind = p.readByte(); removeItem(s, sub, id, kind, p.readShort()); return; }
            case -32: { byte sub = p.readByte(); short id = p.readShort(); // the stones (type 7) the client lists at a map's entry: nothing to answer
                if (p.readByte() != 7 || sub != 1) chest(s, sub, id, p.readInt()); return; }
            case 44: { byte sub = p.readByte(), tab = p.readByte(); market(s, sub, tab, p.readShort()); return; } // the player market
            case -11: { short id = p.readShort(); byte kind = p.readByte(); if (kind >= 102) wearLook(s, kind, id); else equip(s, (byte) 0, id); return; } // wear from the bag, or a look owned (its window's type)
            case -22: { short id = p.readShort(); p.readByte(); equip(s, (byte) 0, id); return; } // wear from an equipment slot's strip: the slot's item comes off
            case -13: { short id = p.readShort(); if (boxItem(id)) openBox(s, id); else useItem(s, (byte) 1, id, 1); return; } // a potion used from the bag, or a box opened
            case -48: { byte sub = p.readByte(); short id = p.readShort(); if (sub == 3) rankingPage(s, (byte) id, p.readByte()); else enhance(s, sub, id, p.readByte()); return; } // 3: a ranking list's page arrows
            case -50: { byte board = p.readByte(), sub = p.readByte(); short id = p.readShort(); p.readByte(); itemBoard(s, board, sub, id, p.readShort()); return; }
            case -67: { byte mode = p.readByte(), sub = p.readByte(); short id = p.readShort(); p.readByte(); fuse(s, mode, sub, id, p.readShort()); return; }
            case -77: { byte sub = p.readByte(); short id = p.readShort(); transfer(s, sub, id, p.available() > 0 ? p.readShort() : 0); return; }
            case -16: { byte stat = p.readByte(); short amount = p.readShort(); if (!zonePick(s, stat, amount)) addStat(s, stat, amount); return; } // the zone grid's pick, else a stat point
            case 45: { byte sub = p.readByte(); short id = p.readShort(); p.readByte(); p.readShort(); if (sub < 13) upgrade(s, sub, id); else itemUpgrade(s, sub, id); return; }
            case -63: duel(s, p.readByte()); return;
            case 37: { p.readByte(); missionClaim(s, p.readByte()); return; } // a claim: [1][row]
            case -74: { byte sub = p.readByte(); readyAnswer(s, sub, p.readShort()); return; } // the ready-check's Yes (1) / No (2)
            case -72: miniGame(s, p.readByte(), p.readByte()); return;
            case -58: { short form = p.readShort(); List<String> fields = new ArrayList<>(); // the answers of a -81 form
                for (int n = p.readByte(); n > 0; n--) fields.add(p.readUTF());
                form(s, form, fields); return; }
            case -68: log(s.chr.name + " tops up card " + p.readUTF() + ": refused, unpaid"); // the top-up form's serial and PIN
                s.message("Card not accepted: this stand-in server takes no payments."); return;
            case -52: clan(s, p); return;
            case -46: crewByName(s, p); return;
            case 49: { p.readByte(); store(s, p.readShort()); return; }
            case -35: { byte sub = p.readByte(); challenge(s, sub, p.readShort()); return; }
            case -42: viewPlayer(s, findByName(p.readUTF())); return;
            case -5: playerDetails(s, p.readShort()); return;
            case 12: { short id = p.readShort(); p.readByte(); pickUp(s, id); return; } // loot the hero reaches (auto pick-up or a tap)
            case 4: { short id = p.readShort(); // a monster the client does not know yet: its spawn
                for (Mob m : mobs) if (m.id == id && m.map == c.map && !m.dead) s.send(spawnPacket(m)); return; }
            case -29: { byte sub = p.readByte(); friends(s, sub, p.readInt()); return; }
            case -30: { byte kind = p.readByte(); ranking(s, kind, p.readByte()); return; }
            case -36: rankedPlayer(s, p.readInt()); return; // a ranked row's (or a friend's) Help
            case 47: petCall(s, p.readByte(), (short) -1); return;
            case -86: { p.readByte(); petCall(s, (byte) 0, p.readShort()); return; }
            case -23: { byte sub = p.readByte(); quest(s, sub, p.readShort()); return; }
            case -33: { p.readByte(); byte slot = p.readByte(); // a settings record the client keeps on the server
                if (p.available() == 0) { byte[] d = c.records.getOrDefault(slot, new byte[0]); s.send(new Out(-33).b(slot).s(d.length).raw(d)); }
                else { byte[] d = new byte[p.readShort()]; p.readFully(d); c.records.put(slot, d); }
                return; }
            case 6: if (p.readByte() == 1) revive(s); else autoMode(s); return; // 1: the fallen hero's Retry; 0: Auto mode
            case -71: if (p.readByte() == 1) revive(s); return; // the fallen hero's auto revive
            case 9: pkSwitch(s, p.readByte()); return; // the PK switch ("Toggle")
            case 14: { byte mode = p.readByte(); display(s, mode, p.readByte()); return; } // the flag / Unequip
            case 43: { byte which = p.readByte(); commandSwitch(s, which, p.readByte()); return; } // speed / auto
            case 48: { byte kind = p.readByte(); sendTemplate(s, kind, p.readShort()); return; }
            case -45: zoneGrids.remove(s); s.send(new Out(-45).i(c.gold)); return; // the menu bar opens: the gold it shows (a zone grid closed unpicked waits no more: the stat points are added there)
            case -70: s.send(new Out(-70).b(0).b(0)); return; // the map's event progress: no event runs here
            case -62: sendLookParts(s); return; // the hero's look parts, after a look-parts list
            case -65: return; // the hero stops (the menu by a key, the tutorial's start): nothing to answer
            case 46: while (p.available() > 0) { short id = p.readShort(); // the players the client shows: those gone are removed
                Session o = online(id); if (o == null || !here(s, o)) s.send(new Out(3).s(id).b(0)); }
                return;
            default: log(c.name + ": no answer for packet " + type + " (" + p.available() + " bytes)");
        }
    }

    // ---------------------------------------------------------------- login path
    static void sendVersions(Session s) {
        Out o = new Out(-6);
        for (int i = 0; i < 10; i++) o.s(i == 7 ? -1 : TABLE_VERSION); // mob, potion, attribute, -, map names, names, map items, image, upgrade, clan potion
        // image -1: the blank stand-in art is not kept (kept images queue for a saver that runs only in the bulk load)
        s.send(o);
    }

    static void sendData(Session s, byte sub) {
        Out o = new Out(DATA).b(sub);
        switch (sub) {
            case 1: case 18: // potions / clan potions, then the version
                o.s(POTIONS.length);
                for (Object[] r : POTIONS) potionRow(o, r);
                o.s(TABLE_VERSION); break;
            case 2: // attribute table
                o.s(ATTRIBUTES.length);
                for (int i = 0; i < ATTRIBUTES.length; i++) o.u(ATTRIBUTES[i]).b(i).b(i < 4 ? 0 : 1); // attack to MP plain amounts, the rest per mille
                o.s(TABLE_VERSION); break;
            case 3: sendSkills(s, o); return;
            case 4: // two tile thresholds per map theme: tiles below the first are ground, from the second blocked
                o.b(MAP_NAMES.length * 2);
                for (int i = 0; i < MAP_NAMES.length; i++) o.b(10).b(20);
                break;
            case 6: o.s(MAP_NAMES.length); for (String n : MAP_NAMES) o.u(n); o.s(TABLE_VERSION); break;
            case 7: o.s(NPC_NAMES.length); for (String n : NPC_NAMES) o.u(n); o.s(TABLE_VERSION); break;
            case 8: o.s(SELL_FACTOR).s(SELL_CAP).s(SELL_UNIT); break; // what selling pays, as the sell prompt shows it
            case 9: o.s(0).s(TABLE_VERSION); break; // no map decorations
            case 10: o.b(3).s(1).s(2).s(3); break;
            case 11:
                o.b(SHOP.length + STONES.length);
                for (Object[][] t : new Object[][][] {SHOP, STONES}) for (Object[] r : t)
                    o.b((Integer) r[0]).u((String) r[1]).b((Integer) r[2]).b((Integer) r[3]).i((Integer) r[4]).s((Integer) r[5]).b((Integer) r[6]);
                break;
            case 12: // the enhance board's levels (LevelData): each asks two Sea Stone I, in the board's two
                // requirement cells (its animation pulls cells in up to the last one; records: badge -1 (any), stone, count)
                o.b(ENHANCE_LEVELS);
                for (int i = 0; i < ENHANCE_LEVELS; i++) o.b(i).s(0).b(0).i(20 * (i + 1)).i(0).s(0).s(0).b(2).b(-1).b(44).s(1).b(-1).b(44).s(1);
                o.s(TABLE_VERSION); break;
            case 13: // scripted walks between maps (from, to, direction+1, x, y, spacing): none. A row
                // makes the client hold the next room of that link (tryRunTrigger) and never load it;
                // the exits themselves go out with each room.
                o.b(0); break;
            case 15:
                o.s(MONSTERS.length);
                for (Object[] r : MONSTERS) monsterRow(o, r);
                o.s(TABLE_VERSION); break;
            case 17: o.l(System.currentTimeMillis()); break;
            case 19: // the enhance board's rate by level (per mille), then the stone fusion panel's by stone level + 1: always succeeds
                o.b(ENHANCE_LEVELS); for (int i = 0; i < ENHANCE_LEVELS; i++) o.s(1000);
                o.b(6).s(100).s(100).s(100).s(100).s(100).s(100); break;
            case 21: o.b(0); break;
            case 22: o.b(1); break;
            case 5: case 23: o.s(TABLE_VERSION).i(0); break; // character parts: empty table
            default: log("data request " + sub + ": unknown sub-type"); return;
        }
        s.send(o);
    }

    static Out potionRow(Out o, Object[] r) {
        return o.s((Integer) r[0]).s((Integer) r[1]).u((String) r[2]).u((String) r[3]).s((Integer) r[5]).s(0) // the price shown (in gold), no rank price
            .b((Integer) r[6]).b((Integer) r[6]).s((Integer) r[5]).s((Integer) r[5] / 2).s((Integer) r[4]).u("Use"); // the label of the bag's use button
    }

    static Out monsterRow(Out o, Object[] r) {
        return o.s((Integer) r[0]).u((String) r[1]).s((Integer) r[2]).s((Integer) r[3]).i((Integer) r[4]).b(0).b(0).b(0).s((Integer) r[5]);
    }

    /** 48 [1][type] asks for one monster's record (a monster seen before its table arrived), [4][id] one potion's. */
    static void sendTemplate(Session s, byte kind, short id) {
        for (Object[] r : kind == 1 ? MONSTERS : kind == 4 ? POTIONS : new Object[0][])
            if ((Integer) r[0] == id) { s.send(kind == 1 ? monsterRow(new Out(48).b(1), r) : potionRow(new Out(48).b(4), r)); return; }
    }

    /** Sub-type 3: the skills the character knows, in the layout of readItemEntry. */
    static void sendSkills(Session s, Out o) {
        Chr c = s.chr;
        o.b(c == null ? 0 : knownSkills(c));
        for (int i = 0; c != null && i < SKILLS.length; i++) if (c.skills[i] > 0) skillRow(o, c, i);
        s.send(o);
    }

    /** A skill's record (readItemEntry): range, id, icon, type, target, name, cooldown id, damage,
     * targets, -, level needed, MP cost, cooldown, -, text, level, progress %, -, no effects. */
    static Out skillRow(Out o, Chr c, int i) {
        Object[] k = SKILLS[i];
        int id = (Integer) k[0];
        return o.s((Integer) k[4]).s(id).s(id).b((Integer) k[2]).b((Integer) k[3]).u((String) k[1]).s(id).s((Integer) k[7] * c.skills[i])
            .b((Integer) k[8]).s(0).i((Integer) k[9]).s((Integer) k[5]).i((Integer) k[6]).b(0).u((String) k[10]).b(c.skills[i]).s(c.skillProgress[i]).b(0)
            .b(0).b(0).b(0).b(0);
    }

    static int knownSkills(Chr c) {
        int n = 0;
        for (byte l : c.skills) if (l > 0) n++;
        return n;
    }

    static int skillIndex(int id) {
        for (int i = 0; i < SKILLS.length; i++) if ((Integer) SKILLS[i][0] == id) return i;
        return -1;
    }

    static void register(Session s, String user, String pass) {
        user = user.trim();
        if (user.isEmpty() || pass.isEmpty()) { s.message("Fill in user name and password."); return; }
        if (accounts.containsKey(user.toLowerCase())) { s.message("The user name " + user + " is taken."); return; }
        Account a = new Account(); a.user = user; a.pass = pass;
        accounts.put(user.toLowerCase(), a);
        log("registered " + user);
        s.send(new Out(-59).u(user).u(pass));
    }

    static void login(Session s, DataInputStream p) throws IOException {
        byte mode = p.readByte(); String user = p.readUTF(), pass = p.readUTF();
        Account a;
        if (mode == 0) {
            a = accounts.get(user.trim().toLowerCase());
            if (a == null) { s.message("No account " + user + "."); return; }
            if (!a.pass.equals(pass)) { s.message("Wrong password."); return; }
        } else {
            a = null;
            for (Account x : accounts.values()) if (user.length() > 0 && user.equals(x.token)) a = x;
            if (a == null) { // quick play: a new guest account, its token saved by the client
                a = new Account();
                a.user = "guest" + (accounts.size() + 1); a.pass = Long.toHexString(random.nextLong());
                a.token = Long.toHexString(random.nextLong());
                accounts.put(a.user, a);
            }
        }
        s.account = a;
        log("login " + a.user);
        sendCharList(s);
        // A new guest's token goes after the list: the client's -4 saves the login form's fields
        // and its -57 then deletes them, so only the token stays saved.
        if (mode != 0 && !user.equals(a.token)) s.send(new Out(-57).u(a.token));
    }

    // A character part's frame table: [short id][byte n] then n x [short sprite][byte dx][byte dy].
    // Character.partOffsets indexes frames up to 23, so 24 frames, each the part's own image.
    static void sendPartTable(Session s, short id) {
        Out o = new Out(-82).s(id).b(24);
        for (int i = 0; i < 24; i++) o.s(id).b(0).b(0);
        s.send(o);
    }

    static void sendCharList(Session s) {
        Out o = new Out(-4).b(s.account.chars.size());
        for (Chr c : s.account.chars) {
            o.s(c.id).u(c.name).b(c.kind).s(c.level).s(c.head).s(c.body);
            Item weapon = equipped(c, 0);
            o.s(weapon == null ? -1 : weapon.typeId);
            o.b(6); // the client's setEquipment reads slots 0, 1, 3 and 5
            for (int slot = 0; slot < 6; slot++) { Item e = equipped(c, slot); if (e == null) o.b(0); else o.b(1).s(e.typeId); }
            o.b(0);
        }
        s.send(o);
    }

    /** What the worn item of a kind adds: its power, one more each enhance level, and the levels of the stones set in it. */
    static int wornPower(Chr c, int type2) { Item e = equipped(c, type2); return e == null ? 0 : (Integer) ITEMS[e.typeId - 1][5] + e.level + gemPower(e); }

    static Item equipped(Chr c, int type2) {
        for (Item it : c.items) if (it.equipped && (Integer) ITEMS[it.typeId - 1][2] == type2) return it;
        return null;
    }

    static void createChar(Session s, String name, byte kind, short head, short body) {
        if (s.account == null) return;
        name = name.trim();
        if (name.length() < 3 || name.length() > 12) { s.message("A name has 3 to 12 letters."); return; }
        for (Chr c : allChars.values()) if (c.name.equalsIgnoreCase(name)) { s.message("The name " + name + " is taken."); return; }
        if (s.account.chars.size() >= 3) { s.message("An account holds 3 characters."); return; }
        Chr c = new Chr();
        c.id = nextCharId++; c.name = name; c.kind = kind; c.head = head; c.body = body;
        c.items.add(new Item(1, 1)); c.items.add(new Item(3, 1)); c.items.add(new Item(4, 5)); c.items.add(new Item(7, 1)); // a spare weapon in the bag
        c.stones.put(44, 9); // nine level-I stones: two fusions' worth
        for (int i = 0; i < SKILLS.length; i++) if ((Integer) SKILLS[i][9] == 1) c.skills[i] = 1; // the starting skills
        c.items.get(0).equipped = true; // the vest starts in the bag
        s.account.chars.add(c); allChars.put(c.id, c);
        log(s.account.user + " created " + name);
        sendCharList(s);
    }

    static Chr ownChar(Session s, short id) {
        if (s.account == null) return null;
        for (Chr c : s.account.chars) if (c.id == id) return c;
        return null;
    }

    // -37 from the select screen: 0 deletes a character (Manage mode's button on its card), then
    // the list again; 1 (a card marked busy, which this stand-in never sends) shows its record.
    static void cardAction(Session s, byte sub, short id) {
        Chr c = ownChar(s, id);
        if (c == null) { s.message("No such character."); return; }
        if (sub != 0) { s.message(c.name + "\nLevel " + c.level + "  Gold " + c.gold + "\n" + MAP_NAMES[c.map]); return; }
        if (c.session != null && c.session != s) { s.message(c.name + " is in the world."); return; }
        if (s.chr == c) { leave(s); s.chr = null; }
        if (c.clan != null) { c.clan.members.remove(c); if (c.clan.members.isEmpty()) clans.remove(c.clan); }
        s.account.chars.remove(c); allChars.remove(c.id); friendsOf.remove(c.id);
        for (Set<Short> f : friendsOf.values()) f.remove(c.id);
        log(s.account.user + " deleted " + c.name);
        sendCharList(s);
    }

    static void selectChar(Session s, short id) {
        Chr c = ownChar(s, id);
        if (c == null) { s.message("No such character."); return; }
        if (c.session != null && c.session != s) { s.message(c.name + " is already in the world."); return; }
        if (s.chr != null && s.chr != c) leave(s); // back from character select: the old character leaves
        s.chr = c; c.session = s;
        if (!sessions.contains(s)) sessions.add(s);
        log(c.name + " enters the world");
        sendPlayerInfo(s);
        s.send(new Out(21).b(0).b(0).s(c.x).s(c.y).i(c.maxHp).i(c.hp).i(c.maxMp).i(c.mp).b(0).s(c.map));
        enterRoom(s);
        if (c.clan != null) { s.send(new Out(CLAN).b(0).s(c.clan.id).u(c.clan.name)); showCrew(c); } // his own crew and its mark; its record (-52 [2], which opens the panel) when he asks
        s.send(new Out(-45).i(c.gold));
        sendBag(s);
        sendWorn(s);
        sendSkillBar(s);
        sendQuests(s);
        // A timed notice: every noticeSeconds in the world a reminder of the time at sea, as a
        // popup with its clock (-69).
        if (s.reminder != null) s.reminder.cancel(false);
        long since = System.currentTimeMillis();
        s.reminder = timer.scheduleAtFixedRate(() -> { synchronized (world) {
            long secs = (System.currentTimeMillis() - since) / 1000;
            log(c.name + ": timed notice after " + secs + " s");
            s.send(new Out(-69).u("You have been at sea for " + (secs < 60 ? secs + " s" : secs / 60 + " min")
                + ". For good health, take a break now and then.").s(20)); // shown with a clock for 20 s
        } }, noticeSeconds, noticeSeconds, TimeUnit.SECONDS);
    }

    static void sendPlayerInfo(Session s) {
        Chr c = s.chr;
        Out o = new Out(PLAYER_INFO).s(c.id).u(c.name).i(c.maxHp).i(c.maxMp).i(c.hp).i(c.mp)
            .s(c.level).s(c.exp * 1000 / (c.level * LEVEL_EXP)).s(0).s(0).i(c.gold).b(c.kind).i(0).s(c.statPoints).b(c.kind).b(0).b(20)
            .b(5); // the potential rows (loadTitles), as many as the client has stat names for its "add points?" prompt: name, points put in, bonus, no effects
        for (int i = 0; i < 5; i++) o.u(ATTRIBUTES[i]).s(c.stats[i]).s(0).b(0);
        o.s(c.skillPoints) // skill points (SkillBar's Use), then the known skills' levels, in the list's order
            .b(knownSkills(c));
        for (int i = 0; i < c.skills.length; i++) if (c.skills[i] > 0) o.b(i);
        for (byte l : c.skills) if (l > 0) o.b(l);
        // the stats by the client's codes (Player.tables): 0 attack, 3 defense, 10 crit, 14 dodge, worn items counted
        o.b(4).b(0).i(c.stats[0] + wornPower(c, 0)).b(3).i(c.stats[1] + wornPower(c, 2)).b(10).i(c.stats[4]).b(14).i(c.stats[5]);
        s.send(o);
        // 32 (handleInventoryUpdate): the stats the Information tab lists, by the attribute table's rows (sub-type 2)
        int[] stats = {c.stats[0] + wornPower(c, 0), c.stats[1] + wornPower(c, 2), c.maxHp, c.maxMp, c.stats[4], c.stats[5], c.stats[6]};
        Out list = new Out(32).b(stats.length);
        for (int i = 0; i < stats.length; i++) list.b(i).s(stats[i]);
        s.send(list);
        log(c.name + "'s stats " + Arrays.toString(ATTRIBUTES) + ": " + Arrays.toString(stats));
    }

    /** The room packet: [short mapId] then loadRoom's fields, with the map inline. */
    static void sendRoom(Session s) {
        Chr c = s.chr;
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        header.write(MAP_W); header.write(MAP_H); header.write(c.map);
        for (int y = 0; y < MAP_H; y++)
            for (int x = 0; x < MAP_W; x++) {
                boolean wall = y == 0 || y == MAP_H - 1 || x == 0 || x == MAP_W - 1;
                for (int[] k : LINKS) if (k[0] == c.map && k[2] == x && k[3] == y) wall = false;
                for (Object[] g : GAME_EXITS) if ((Integer) g[0] == c.map && (Integer) g[1] == x && (Integer) g[2] == y) wall = false;
                header.write(wall ? 20 : 1 + (x * 7 + y * 3) % 5);
            }
        byte[] h = header.toByteArray();
        byte[] objects = {0, 0, 0, 0}; // no objects, no labels
        Out o = new Out(ROOM).s(c.map).b(zone(c)).b(0).s(c.x).s(c.y).i(c.maxHp).i(c.hp).i(c.maxMp).i(c.mp)
            .b(1).b(0).i(h.length).raw(h).i(objects.length).raw(objects);
        List<int[]> links = linksFrom(c.map);
        List<Object[]> games = new ArrayList<>();
        for (Object[] g : GAME_EXITS) if ((Integer) g[0] == c.map) games.add(g);
        o.b(links.size() + games.size());
        for (int[] k : links) o.u(MAP_NAMES[k[1]]).s(k[2] * TILE).s(k[3] * TILE);
        for (Object[] g : games) o.u((String) g[6]).s((Integer) g[1] * TILE).s((Integer) g[2] * TILE);
        o.b(0).s(0).b(-1).b(0).b(0).u(MAP_NAMES[c.map]);
        s.send(o);
    }

    static void sendImage(Session s, short id) {
        // No art is held: a 240x240 transparent PNG stands in for every image the client asks for,
        // as large as a map's tile sheet (10 rows of 24-pixel tiles), so the client's cuts fit.
        // A map's tile sheet (10000 + map * 100 + 20) is opaque, as the world is drawn on it.
        if (id >= 10000 && id < 22000 && id % 100 == 20) { s.send(new Out(IMAGE).s(id).raw(tileSheet())); return; }
        byte[] png = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAPAAAADwCAYAAAA+VemSAAAA9UlEQVR42u3BAQEAAACCIP+vbkhAAQAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAPBohR0AAeRzGuEAAAAASUVORK5CYII=");
        s.send(new Out(IMAGE).s(id).raw(png));
    }

    // ---------------------------------------------------------------- world
    static void enterRoom(Session s) {
        sendRoom(s);
        s.roomMap = s.chr.map;
        sendMapContents(s);
    }

    static void sendMapContents(Session s) {
        Chr c = s.chr;
        Out npcs = new Out(16).b(1);
        int n = c.map % NPC_NAMES.length;
        npcs.s(100 + c.map).u(NPC_NAMES[n]).u("Talk").u("Ahoy, " + c.name + "! What brings you to " + MAP_NAMES[c.map] + "?") // name, talk button, talk menu text
            .s(4 * TILE).s(4 * TILE).b(1).b(0).b(1).b(0).b(0).b(0).b(4); // kind 1: a tap opens the talk menu; animation 0, 4 frames
        s.send(npcs);
        s.send(new Out(41).s(100 + c.map).b(1)); // handleEntityFlag: the NPC has options (its talk asks Choose or Alternative)
        for (Mob m : mobs) if (m.map == c.map && !m.dead) s.send(spawnPacket(m));
        for (Session o : inZone(s, s)) {
            s.send(new Out(1).b(0).s(o.chr.id).s(o.chr.x).s(o.chr.y));
            o.send(new Out(1).b(0).s(c.id).s(c.x).s(c.y));
        }
        s.send(new Out(-66).i(c.gold).i(0).i(0));
    }

    static Out spawnPacket(Mob m) {
        return new Out(4).s(m.id).s(m.type).s(m.x).s(m.y).s((Integer) MONSTERS[m.type - 1][2]).i(m.hp).i(m.maxHp).s(-1).s(10).b(0);
    }

    static List<int[]> linksFrom(int map) {
        List<int[]> list = new ArrayList<>();
        for (int[] k : LINKS) if (k[0] == map) list.add(k);
        return list;
    }

    /** 1: the player's position; standing on an exit tile takes the player to the linked map. */
    static void move(Session s, short x, short y) {
        if (s.loading || runs.containsKey(s)) return; // a mini-game's positions are not the world's
        s.chr.x = x; s.chr.y = y;
        for (Object[] g : GAME_EXITS) // a mini-game's exit: within a tile of it
            if ((Integer) g[0] == s.chr.map && Math.abs(x / TILE - (Integer) g[1]) <= 1 && Math.abs(y / TILE - (Integer) g[2]) <= 1) { startGame(s, g); return; }
        for (int[] k : linksFrom(s.chr.map))
            if (x / TILE == k[2] && Math.abs(y / TILE - k[3]) <= 1) { useExit(s, (short) k[1]); return; }
        for (Session o : inZone(s, s)) o.send(new Out(1).b(0).s(s.chr.id).s(x).s(y));
    }

    /** An exit tile: leave for a linked map; the player arrives by the link back. */
    static void useExit(Session s, short target) {
        Chr c = s.chr;
        int[] link = null;
        for (int[] k : linksFrom(c.map)) if (k[1] == target) link = k;
        if (link == null) { s.message("There is no way there."); return; }
        for (Session o : inZone(s, s)) o.send(new Out(3).s(c.id).b(2));
        zones.remove(c.id); // a new map: its first zone
        int from = c.map;
        c.map = target;
        for (int[] k : linksFrom(target))
            if (k[1] == from) { c.x = (short) ((k[2] == 0 ? 1 : MAP_W - 2) * TILE); c.y = (short) (k[3] * TILE); }
        s.loading = true;
        enterRoom(s);
    }

    /** -19: the player talks to the map's NPC (handleNpcDialog, pages split on '\b'). */
    static void talk(Session s, short npc) {
        Chr c = s.chr;
        if (npc != 100 + c.map) return;
        int q = c.map * 2 + 1, state = q > MAP_NAMES.length ? 3 : c.quests.getOrDefault(q, 0); // its first quest
        String hint = state == 0 ? "I have a job for you, see my quest." : state == 1 ? "Have you beaten them yet? " + c.questKills.getOrDefault(q, 0) + " of 4."
            : state == 2 ? "Well done, hand the quest in!" : "Thank you again, " + c.name + ".";
        s.send(new Out(NPC_TALK).s(npc).u("Welcome to " + MAP_NAMES[c.map] + ", " + c.name + ".\b" + hint + "\bAsk me for more: my shop, your chest and other services."));
    }

    // An NPC's options: its talk's Alternative (41) lists them (-20, openMenuOptions: a list titled
    // with its name), and the row the player picks comes back as -20 [npc][kind][row]. To add one,
    // add its label here and its case in npcOption, in the same place.
    static final String[] NPC_OPTIONS = {"Shop", "Chest", "Enhance", "Upgrade", "Stone fusion", "Stall", "Crew", "Exchange gift", "Pets", "Market",
        "Transform", "Combine", "Enhance transfer", "Item upgrade", "Top gear", "Top fighters", "Missions", "Ready check", "Zones",
        "Equipment shop", "Stone shop", "Exchange store", "Hats", "Heads", "Look parts", "Outfits", "Crew flags"};

    static void npcOptions(Session s, short npc) {
        if (npc != 100 + s.chr.map) return;
        Out o = new Out(-20).b(0).s(npc).b(0).u(NPC_NAMES[s.chr.map % NPC_NAMES.length]).b(NPC_OPTIONS.length);
        for (String label : NPC_OPTIONS) o.u(label);
        s.send(o);
    }

    static void npcOption(Session s, short npc, byte row) {
        if (npc != 100 + s.chr.map || row < 0 || row >= NPC_OPTIONS.length) return;
        log(s.chr.name + " picks " + NPC_OPTIONS[row]);
        switch (NPC_OPTIONS[row]) { // by label: a new row is added at the end of NPC_OPTIONS and here
            case "Shop": shopWindow(s); break;
            case "Chest": s.stall = false; sendItems(s, (byte) -10, s.chr.chest, null); s.send(new Out(ITEM_WINDOW).b(99).u("Chest").b(4).s(0)); break; // the chest's list (99), then its window beside the bag
            case "Enhance": s.send(new Out(-48).b(7)); break;      // the enhance board
            case "Upgrade": s.send(new Out(45).b(8)); break;       // the upgrade screen
            case "Stone fusion": s.send(new Out(-67).b(0).b(4)); break; // the fusion panel, in stone fusion
            case "Stall": { s.stall = true; Out o = new Out(-10).b(0).b(7).b(2); // the stall's goods (list 99): two stones, plenty of each
                for (int i = 0; i < 2; i++) o.b((Integer) STONES[i][0]).s(99);
                s.send(o); s.send(new Out(ITEM_WINDOW).b(99).u("Stall").b(4).s(0)); break; }
            case "Crew": crewPanel(s); break;
            case "Exchange gift": giftForm(s); break;
            case "Pets": s.send(new Out(-85).b(0)); if (s.chr.pet >= 0) s.send(new Out(-85).b(1)); break; // the pet panel; with a pet out, its button calls it back
            case "Market": s.send(new Out(44).b(2)); break; // the player market (handleWindowUpdate)
            case "Transform": s.send(new Out(-50).b(0).b(3)); break; // the transform board
            case "Combine": recipe(s, 0); break;                     // Combine Materials, at the first recipe
            case "Enhance transfer": transfers.put(s, new short[2]); s.send(new Out(-77).b(0)); break; // the enhance transfer board
            case "Item upgrade": upgrades.put(s, new int[3]); s.send(new Out(45).b(13)); break;    // the item upgrade board
            case "Top gear": rankingPage(s, (byte) 6, (byte) 0); break;     // the ranking list of kind 6 (item rows), its first page
            case "Top fighters": rankingPage(s, (byte) 9, (byte) 0); break; // the ranking of kind 9: the players' stat cards
            case "Missions": missions(s); break;
            case "Ready check": readyCheck(s); break;
            case "Zones": zoneGrid(s); break;
            case "Equipment shop": equipmentShop(s); break;
            case "Stone shop": stoneShop(s); break;
            case "Exchange store": exchangeStore(s); break;
            case "Hats": lookWindow(s, (byte) 103); break;
            case "Heads": lookWindow(s, (byte) 112); break;
            case "Look parts": partsWindow(s); break;
            case "Outfits": outfitWindow(s); break;
            case "Crew flags": flagWindow(s); break;
        }
    }

    /** The NPC's shop (openItemWindow, window type 4: potions), bought from with -18. */
    static void shopWindow(Session s) {
        Out o = new Out(ITEM_WINDOW).b(0).u(NPC_NAMES[s.chr.map % NPC_NAMES.length]).b(4).s(POTIONS.length);
        for (Object[] r : POTIONS) o.s((Integer) r[0]).s(99);
        s.send(o);
    }

    /**
     * 2 (a melee skill) and 20 (a cast) from the client: a known skill hits each target, or a
     * support skill heals the caster; the others in the map see the cast (2: caster, hp, mp, skill,
     * then each target with its damage and hp left), and each use raises the skill's progress.
     */
    static void cast(Session s, short skill, byte kind, short[] targets) {
        Chr c = s.chr;
        int k = skillIndex(skill);
        if (k < 0 || c.skills[k] == 0) { s.message("You do not know that skill."); return; }
        c.mp = Math.max(0, c.mp - (Integer) SKILLS[k][5]); // its MP, as the client spends it
        Out seen = new Out(2).s(c.id).b(0).i(c.hp).i(c.mp).s(skill);
        int hit = 0;
        ByteArrayOutputStream entries = new ByteArrayOutputStream();
        if ((Integer) SKILLS[k][2] == 2) {
            c.hp = Math.min(c.maxHp, c.hp + 10 * c.skills[k]);
            for (Session o : inZone(s, null)) o.send(new Out(28).s(c.id).b(0).i(c.hp).i(c.maxHp).s(-1).s(-1));
        } else {
            for (short t : targets) {
                Out entry = attack(s, (Integer) SKILLS[k][7] * c.skills[k], kind, t);
                if (entry != null) { hit++; entries.writeBytes(entry.bytes.toByteArray()); }
            }
        }
        for (Session o : inZone(s, s)) o.send(new Out(2).raw(seen.bytes.toByteArray()).b(hit).raw(entries.toByteArray()));
        if ((c.skillProgress[k] += 200) >= 1000 && c.skills[k] < 20) { // per mille, as the Skill tab shows it
            c.skillProgress[k] = 0; c.skills[k]++;
            s.send(skillRow(new Out(-32).b(1), c, k)); // raised: the client shows it gained a level
        } else {
            c.skillProgress[k] = (short) Math.min(1000, c.skillProgress[k]);
            s.send(new Out(-32).b(2).s(skill).s(c.skillProgress[k]));
        }
    }

    /** One hit of a cast on a monster; returns the target's entry of the cast others see, or null. */
    static Out attack(Session s, int skillDamage, byte kind, short targetId) {
        Chr c = s.chr;
        Mob m = null;
        if (kind == 0) return pkHit(s, skillDamage, targetId); // kind 0: a player, hit only in a PK
        for (Mob x : mobs) if (kind == 1 && x.id == targetId && x.map == c.map && !x.dead) m = x; // kind 1: a monster
        if (m == null) return null;
        int damage = Math.max(1, skillDamage + c.stats[0] + c.level * 2 + random.nextInt(5) - (Integer) MONSTERS[m.type - 1][2]);
        Item weapon = equipped(c, 0);
        if (weapon != null) damage += (Integer) ITEMS[weapon.typeId - 1][5];
        m.hp = Math.max(0, m.hp - damage);
        m.foe = s; m.foeUntil = System.currentTimeMillis() + FOE_MS;
        for (Session o : inMap(c.map, null)) o.send(new Out(28).s(m.id).b(1).i(m.hp).i(m.maxHp).s(-1).s(-1));
        Out entry = new Out(2).s(m.id).b(1).i(damage).i(m.hp).b(0);
        if (m.hp > 0) return entry;
        m.dead = true;
        int exp = (Integer) MONSTERS[m.type - 1][4];
        for (Session o : inMap(c.map, null)) o.send(new Out(7).s(c.id).b(0).s(m.id).b(1).s(0));
        c.exp += exp; c.gold += 5 + m.type * 3;
        questKill(s, m);
        boolean up = false;
        while (c.exp >= c.level * LEVEL_EXP) { c.exp -= c.level * LEVEL_EXP; c.level++; c.statPoints += 5; c.skillPoints++; c.maxHp += 20; c.maxMp += 10; up = true; }
        s.send(new Out(10).s(c.id).s(c.exp * 1000 / (c.level * LEVEL_EXP)).i(exp)); // exp as the client reads it: tenths of a percent of the level's need
        s.send(new Out(-45).i(c.gold));
        Drop loot = new Drop(); loot.id = nextDropId++; loot.typeId = LOOT; loot.map = m.map; drops.put(loot.id, loot);
        Object[] t = ITEMS[LOOT - 1]; // spawnDrops: the items (id, type 4 a potion, icon, grade, name), then where they fall from (the monster, else the hero)
        for (Session o : inMap(c.map, null)) o.send(new Out(11).b(1).s(loot.id).b(4).s((Integer) t[3]).b(0).u((String) t[1]).s(m.id).b(1).s(c.id));
        timer.schedule(() -> { synchronized (world) { drops.remove(loot.id); } }, 60, TimeUnit.SECONDS); // the client lets it go after 60 s
        if (up) {
            c.hp = c.maxHp; c.mp = c.maxMp;
            for (int i = 0; i < SKILLS.length; i++) // the skills this level teaches: a new level-1 attack goes to the bar's first empty slot
                if (c.skills[i] == 0 && (Integer) SKILLS[i][9] <= c.level) { c.skills[i] = 1; s.send(skillRow(new Out(-32).b(1), c, i)); }
            sendPlayerInfo(s); s.message("Level up! You are level " + c.level + ".");
        }
        final Mob dead = m;
        timer.schedule(() -> {
            synchronized (world) {
                dead.hp = dead.maxHp; dead.dead = false;
                for (Session o : inMap(dead.map, null)) o.send(spawnPacket(dead));
            }
        }, 10, TimeUnit.SECONDS);
        return entry;
    }

    // Monsters hit back: every MOB_HIT_MS a live monster hits the hero that hit it, for FOE_MS
    // after its last hit while it stays within FOE_REACH of the monster's place, else the nearest
    // hero within REACH of that place (2: the monster's attack on the hero, its damage and HP
    // left; 28: the HP); the damage grows with the monster's level. At 0 HP the hero falls (7);
    // its Retry (6 [1]) or auto revive (-71 [1]) brings it back with full HP and MP (6).
    static final int MOB_HIT_MS = 2000, FOE_MS = 10000, REACH = 2 * TILE, FOE_REACH = 5 * TILE;

    static void mobsAttack() {
        for (Mob m : mobs) {
            if (m.dead || m.foe != null && (!inReach(m, m.foe, FOE_REACH) || System.currentTimeMillis() > m.foeUntil)) m.foe = null;
            Session t = m.foe;
            for (Session s : sessions) if (!m.dead && inReach(m, s, REACH) && (t == null || far(m, t) > far(m, s))) t = s;
            if (t == null) continue;
            Chr c = t.chr;
            int level = (Integer) MONSTERS[m.type - 1][2], damage = level + 1 + random.nextInt(level / 2 + 1);
            c.hp = Math.max(0, c.hp - damage);
            log("a " + MONSTERS[m.type - 1][1] + " hits " + c.name + " for " + damage + ": " + c.hp + " HP left");
            for (Session o : inZone(t, null)) { // as a hero's hit on a monster: the attack, then the HP left (shown as the damage)
                o.send(new Out(2).s(m.id).b(1).i(m.hp).i(0).s(0).b(1).s(c.id).b(0).i(damage).i(c.hp).b(0));
                o.send(new Out(28).s(c.id).b(0).i(c.hp).i(c.maxHp).s(-1).s(-1));
            }
            if (c.hp > 0) continue;
            log(c.name + " falls to a " + MONSTERS[m.type - 1][1]); fell(t);
            for (Session o : inZone(t, null)) o.send(new Out(7).s(m.id).b(1).s(c.id).b(0).s(0));
        }
    }

    static int far(Mob m, Session s) { return (int) Math.hypot(s.chr.x - m.x, s.chr.y - m.y); }

    static boolean inReach(Mob m, Session s, int reach) {
        return sessions.contains(s) && s.chr != null && s.chr.map == m.map && s.chr.hp > 0 && !s.loading && !runs.containsKey(s) && far(m, s) < reach;
    }

    static void revive(Session s) {
        Chr c = s.chr;
        if (c.hp > 0) return;
        c.hp = c.maxHp; c.mp = c.maxMp;
        log(c.name + " revives");
        for (Session o : inZone(s, null)) o.send(new Out(6).s(c.id).b(0).i(c.maxHp).i(c.maxMp));
    }

    // PK: another player's menu "PK" sends -37 [0][his id] from the world (the select screen's -37
    // comes from a session with no character in the world, or names one of its own). Each gets
    // the other in his list of foes (15, loadShortTable: their names turn red); their hits then
    // land on each other (2, 28) until one falls (7), which ends it.
    static final Map<Short, Set<Short>> foes = new HashMap<>();

    static boolean inWorld(Session s) { return s.chr != null && s.chr.session == s && sessions.contains(s); }

    static void pk(Session s, short id) {
        Chr c = s.chr;
        Session t = online(id);
        if (t == null || t == s || !here(s, t)) { s.message("That player is not here."); return; }
        setOf(foes, c.id).add(t.chr.id); setOf(foes, t.chr.id).add(c.id);
        log(c.name + " declares PK on " + t.chr.name);
        sendFoes(s); sendFoes(t);
        t.message(c.name + " attacks you: PK!");
    }

    static void sendFoes(Session s) {
        Set<Short> f = setOf(foes, s.chr.id);
        Out o = new Out(15).b(f.size());
        for (short id : f) o.s(id);
        s.send(o);
    }

    /** One hit of a cast on a player (kind 0): only on a foe; returns his entry of the cast others see, or null. */
    static Out pkHit(Session s, int skillDamage, short id) {
        Chr c = s.chr;
        Session t = online(id);
        if (t == null || !here(s, t) || t.chr.hp <= 0 || !setOf(foes, c.id).contains(id)) return null;
        Chr d = t.chr;
        int damage = Math.max(1, skillDamage + c.stats[0] + c.level * 2 + random.nextInt(5) - d.stats[1]);
        d.hp = Math.max(0, d.hp - damage);
        log(c.name + " hits " + d.name + " for " + damage + ": " + d.hp + " HP left");
        for (Session o : inZone(s, null)) o.send(new Out(28).s(d.id).b(0).i(d.hp).i(d.maxHp).s(-1).s(-1));
        if (d.hp == 0) {
            log(d.name + " falls to " + c.name + ": the PK ends");
            for (Session o : inZone(s, null)) o.send(new Out(7).s(c.id).b(0).s(d.id).b(0).s(0));
            setOf(foes, c.id).remove(d.id); setOf(foes, d.id).remove(c.id);
            sendFoes(s); sendFoes(t); fell(t);
        }
        return new Out(2).s(d.id).b(0).i(damage).i(d.hp).b(0);
    }

    // The hero's mode byte, the icon over his head: the PK switch ("Toggle" sends 9 [1], which
    // turns it on or off; an arena map's 9 [0] off) and the crew's flag (14 [mode][0]: Equip's
    // None -1 or Gloves..Wings 3..8, Unequip -1 or 0). Each change goes to the map (14,
    // updateAppearance: [id][mode][emote][cape hidden][short][pose]; the hero's toggle reads
    // Active/Inactive). 14 [mode][1] is the client's own echo of it on some maps: only kept.
    static final Map<Short, Byte> modes = new HashMap<>();

    static void pkSwitch(Session s, byte v) {
        setMode(s, v == 0 || modes.getOrDefault(s.chr.id, (byte) 0) != 0 ? 0 : 1);
    }

    static void display(Session s, byte mode, byte echo) {
        if (echo == 0) { setMode(s, mode); return; }
        modes.put(s.chr.id, mode);
        log(s.chr.name + "'s mode " + mode + " echoed: kept, the client waits for no answer");
    }

    static void setMode(Session s, int mode) {
        Chr c = s.chr;
        modes.put(c.id, (byte) mode);
        log(c.name + "'s mode: " + mode + (mode == 0 ? " (PK off)" : mode == 1 ? " (PK on)" : mode < 0 ? " (no flag)" : " (flag " + mode + ")"));
        for (Session o : inZone(s, null)) o.send(new Out(14).s(c.id).b(mode).b(0).b(0).s(0).b(0));
    }

    // Auto mode (the Retry menu's or the quick menu's "Auto mode", 6 [0]): kept for the hero; a
    // fallen hero revives now (6), and each later fall revives by itself after AUTO_REVIVE_S.
    static final Set<Short> autoMode = new HashSet<>();
    static final int AUTO_REVIVE_S = 3;

    static void autoMode(Session s) {
        autoMode.add(s.chr.id);
        log(s.chr.name + " turns auto mode on: a fall revives by itself");
        revive(s);
    }

    /** A hero has fallen: in auto mode he revives after AUTO_REVIVE_S. */
    static void fell(Session s) {
        if (!autoMode.contains(s.chr.id)) return;
        timer.schedule(() -> { synchronized (world) {
            if (s.chr != null && sessions.contains(s) && s.chr.hp == 0) { log(s.chr.name + "'s auto mode: revived"); revive(s); }
        } }, AUTO_REVIVE_S, TimeUnit.SECONDS);
    }

    // The command menu's "On/Off Speed" (43 [0][v]) and "On/Off Auto" (43 [1][v]): the client
    // waits for no answer, so they are only kept.
    static final Map<Short, byte[]> switches = new HashMap<>(); // id -> speed, auto

    static void commandSwitch(Session s, byte which, byte v) {
        if (which < 0 || which > 1) return;
        switches.computeIfAbsent(s.chr.id, k -> new byte[2])[which] = v;
        log(s.chr.name + " sets " + (which == 0 ? "speed" : "auto") + (v != 0 ? " on" : " off") + ": kept, the client waits for no answer");
    }

    /** 12: the loot goes to the first who reaches it: in the bag, and everyone in the map sees it fly to them (12). */
    static void pickUp(Session s, short id) {
        Chr c = s.chr;
        Drop d = drops.get(id);
        if (d == null || d.map != c.map) return;
        drops.remove(id);
        Item it = findItem(c, (short) d.typeId);
        if (it == null) c.items.add(it = new Item(d.typeId, 0));
        it.count++;
        log(c.name + " picks up " + ITEMS[d.typeId - 1][1]);
        for (Session o : inMap(c.map, null)) o.send(new Out(12).s(id).b(4).s(c.id));
        bagItem(s, d.typeId);
    }

    static void chat(Session s, String text) {
        log(s.chr.name + " says: " + text);
        for (Session o : inZone(s, s)) o.send(new Out(17).s(s.chr.id).b(0).u(text));
    }

    static void privateChat(Session s, String to, String text) {
        Session t = onlineByName(to);
        if (t == null) { s.message(to + " is not online."); return; }
        log(s.chr.name + " tells " + t.chr.name + ": " + text);
        t.send(new Out(18).u(s.chr.name).u(text));
    }

    // party: 0 invite a player, 4 accept an invitation, 6 refuse it, 2 remove a member (oneself: leave), 3 leave
    static final Map<Short, Short> invites = new HashMap<>(); // invited id -> inviter id

    static void party(Session s, byte sub, short id) {
        Chr c = s.chr;
        if (sub == 0) {
            Session t = online(id);
            if (t == null || t == s) { s.message("That player is not here."); return; }
            if (t.chr.party != null || c.party != null && joinAsks.get(t.chr.id) == c.party) { joinParty(s, t); return; } // his group: a request to join it; one who asked to join: taken in
            invites.put(t.chr.id, c.id);
            log(c.name + " invites " + t.chr.name + " to a party");
            t.send(new Out(-25).b(0).s(c.id).u(c.name));
            s.message("Invitation sent to " + t.chr.name + ".");
        } else if (sub == 4 || sub == 6) {
            Short inviter = invites.remove(c.id);
            Session t = inviter == null ? null : online(inviter);
            if (t == null || inviter != id) { s.message("The invitation has expired."); return; }
            if (sub == 6) { t.message(c.name + " declined the invitation."); return; }
            if (c.party != null) leaveParty(c);
            Party p = t.chr.party;
            if (p == null) { p = new Party(); p.members.add(t.chr); t.chr.party = p; }
            if (p.members.size() >= 5) { s.message("The group is full."); return; }
            p.members.add(c); c.party = p;
            log(c.name + " joins " + t.chr.name + "'s party");
            sendParty(p);
        } else if (sub == 2) {
            if (c.party != null && id == c.id) { leaveParty(c); return; } // a member takes itself out
            if (c.party == null || c.party.members.get(0) != c) { s.message("Only the leader can remove members."); return; }
            Chr target = null;
            for (Chr m : c.party.members) if (m.id == id && m != c) target = m;
            if (target != null) leaveParty(target);
        } else if (sub == 3) {
            if (c.party != null) leaveParty(c);
        }
    }

    static void sendParty(Party p) {
        Out o = new Out(-25).b(5).b(p.members.size());
        for (Chr m : p.members) o.s(m.id).u(m.name).s(m.map).b(p.members.get(0) == m ? 1 : 0).b(m.level - 1); // the row: map name, rank (1 leads), level shown one up
        for (Chr m : p.members) if (m.session != null) m.session.send(o);
    }

    static void leaveParty(Chr c) {
        Party p = c.party;
        log(c.name + " leaves the party");
        p.members.remove(c); c.party = null;
        if (c.session != null) c.session.send(new Out(-25).b(3));
        if (p.members.size() == 1) {
            Chr last = p.members.remove(0); last.party = null;
            if (last.session != null) last.session.send(new Out(-25).b(3));
        } else {
            for (Chr m : p.members) if (m.session != null) m.session.send(new Out(-25).b(2).s(c.id));
        }
    }

    // trade (-49): 6 ask a player (int 0) or accept an asking player (int 1), 1 offer gold
    // (type 6, amount) or an item (its bag type 3, 4 or 7, amount), 2 a line of text, 3 lock the
    // offer, 4 confirm, 5 cancel
    static final Map<Short, Short> tradeAsks = new HashMap<>();

    static void trade(Session s, DataInputStream p) throws IOException {
        byte sub = p.readByte();
        short id = 0; byte kind = 0; int value = 0; String text = "";
        if (sub == 1 || sub == 6) { id = p.readShort(); kind = p.readByte(); value = p.readInt(); }
        else if (sub == 2) text = p.readUTF();
        Chr c = s.chr;
        if (sub == 6) {
            Session t = online(id);
            if (t == null || t == s || !here(s, t)) { s.message("That player is not here."); return; }
            Short asked = tradeAsks.get(c.id);
            if (value == 1 && asked != null && asked == id) {
                tradeAsks.remove(c.id);
                if (s.trade != null || t.trade != null) { s.message("A trade is already open."); return; }
                Trade tr = new Trade(); tr.a = t; tr.b = s; s.trade = tr; t.trade = tr;
                log(c.name + " trades with " + t.chr.name);
                t.send(new Out(TRADE).b(0).b(0).u(c.name));
                s.send(new Out(TRADE).b(0).b(0).u(t.chr.name));
            } else {
                tradeAsks.put(t.chr.id, c.id);
                log(c.name + " asks " + t.chr.name + " to trade");
                t.send(new Out(TRADE).b(6).b(0).s(c.id).u(c.name));
                s.message("Trade request sent to " + t.chr.name + ".");
            }
            return;
        }
        Trade tr = s.trade;
        if (tr == null) return;
        boolean isA = tr.a == s; Session other = isA ? tr.b : tr.a;
        switch (sub) {
            case 1:
                if (isA ? tr.lockA : tr.lockB) return;
                if (kind != 6) { offerItem(s, other, isA ? tr.itemsA : tr.itemsB, id, kind, value); return; }
                if (value < 0 || value > c.gold) { s.message("You do not have that much gold."); return; }
                if (isA) tr.goldA = value; else tr.goldB = value;
                s.send(new Out(TRADE).b(1).b(0).b(6).i(value));
                other.send(new Out(TRADE).b(1).b(1).b(6).i(value));
                break;
            case 2:
                s.send(new Out(TRADE).b(2).b(0).u(text));
                other.send(new Out(TRADE).b(2).b(1).u(text));
                break;
            case 3:
                if (isA) tr.lockA = true; else tr.lockB = true;
                s.send(new Out(TRADE).b(3).b(0)); other.send(new Out(TRADE).b(3).b(1));
                break;
            case 4:
                if (!tr.lockA || !tr.lockB) { s.message("Both sides must lock first."); return; }
                if (isA) tr.okA = true; else tr.okB = true;
                s.send(new Out(TRADE).b(4).b(0)); other.send(new Out(TRADE).b(4).b(1));
                if (tr.okA && tr.okB) {
                    Chr a = tr.a.chr, b = tr.b.chr;
                    if (a.gold < tr.goldA || b.gold < tr.goldB || !has(a, tr.itemsA) || !has(b, tr.itemsB)) { endTrade(tr, "The goods are gone: the trade is off."); return; }
                    a.gold += tr.goldB - tr.goldA; b.gold += tr.goldA - tr.goldB;
                    give(a, b, tr.itemsA); give(b, a, tr.itemsB);
                    log("trade done: " + a.name + " gave " + tr.goldA + " gold and " + tr.itemsA.size() + " items, " + b.name + " " + tr.goldB + " gold and " + tr.itemsB.size() + " items");
                    for (Session x : new Session[] {tr.a, tr.b}) { x.send(new Out(-45).i(x.chr.gold)); sendData(x, (byte) 3); sendBag(x); }
                    endTrade(tr, "Trade done.");
                }
                break;
            case 5: endTrade(tr, c.name + " cancelled the trade."); break;
        }
    }

    static int have(Chr c, int typeId, int type) {
        if (type == 7) return c.stones.getOrDefault(typeId, 0);
        int n = 0;
        for (Item it : c.items) if (it.typeId == typeId && !it.equipped && ((Integer) ITEMS[typeId - 1][2] == 1) == (type == 4)) n += it.count;
        return n;
    }

    static boolean has(Chr c, List<int[]> offer) {
        for (int[] o : offer) if (have(c, o[0], o[1]) < o[2]) return false;
        return true;
    }

    /** An item put in the offer, shown on both sides as the bag shows it: -49 [1][side][type][1][row]. */
    static void offerItem(Session s, Session other, List<int[]> offer, short typeId, byte type, int n) {
        int left = typeId > 0 && (type == 7 || typeId <= ITEMS.length) && (type == 3 || type == 4 || type == 7) ? have(s.chr, typeId, type) : 0;
        for (int[] o : offer) if (o[0] == typeId && o[1] == type) left -= o[2];
        if (n <= 0 || n > left) { s.message("You do not have that many."); return; }
        offer.add(new int[] {typeId, type, n});
        for (int side = 0; side < 2; side++) {
            Out o = new Out(TRADE).b(1).b(side).b(type).b(1);
            if (type == 7) o.b(typeId).s(n);
            else if (type == 4) o.s(typeId).s(n);
            else for (Item it : s.chr.items) if (it.typeId == typeId && !it.equipped) { wornRow(o, it); break; }
            (side == 0 ? s : other).send(o);
        }
    }

    /** The offered goods move from one side's bag to the other's; potions and stones stack. */
    static void give(Chr from, Chr to, List<int[]> offer) {
        for (int[] o : offer) {
            if (o[1] == 7) { from.stones.merge(o[0], -o[2], Integer::sum); from.stones.remove(o[0], 0); to.stones.merge(o[0], o[2], Integer::sum); continue; }
            for (int n = o[2]; n > 0; ) {
                Item it = null, there = null;
                for (Item x : from.items) if (x.typeId == o[0] && !x.equipped) it = x;
                int k = Math.min(n, it.count);
                n -= k;
                if ((it.count -= k) == 0) from.items.remove(it);
                if (o[1] == 4) there = findItem(to, (short) o[0]);
                if (there == null) { there = new Item(o[0], 0); there.level = it.level; to.items.add(there); }
                there.count += k;
            }
        }
    }

    static void endTrade(Trade tr, String text) {
        tr.a.trade = null; tr.b.trade = null;
        tr.a.send(new Out(TRADE).b(5).b(0).u(text)); tr.b.send(new Out(TRADE).b(5).b(0).u(text));
    }

    // ---------------------------------------------------------------- items, gold, stats
    static void buy(Session s, short typeId, short qty) {
        Chr c = s.chr;
        Object[] row = null;
        for (Object[] r : SHOP) if ((Integer) r[0] == typeId) row = r;
        if (row == null || qty <= 0) { s.message("That is not for sale."); return; }
        int cost = (Integer) row[4] * qty;
        if (cost > c.gold) { log(c.name + " cannot pay " + cost); s.message("Not enough gold: " + cost + " needed."); return; }
        if (c.items.size() >= 20 && findItem(c, typeId) == null) { s.message("Your bag is full."); return; }
        c.gold -= cost;
        Item it = findItem(c, typeId);
        if (it != null && (Integer) ITEMS[typeId - 1][2] == 1) it.count += qty; else c.items.add(new Item(typeId, qty));
        s.send(new Out(-45).i(c.gold));
        sendData(s, (byte) 3);
        bagItem(s, typeId);
        log(c.name + " buys " + qty + " " + row[1]);
        s.message("Bought " + qty + " " + row[1] + " for " + cost + " gold.");
    }

    static Item findItem(Chr c, short typeId) {
        for (Item it : c.items) if (it.typeId == typeId) return it;
        return null;
    }

    /** -21: sub 0 sells the given quantity (the client's sell prompt), any other sub drops it; item type 7 is a stone. */
    static void removeItem(Session s, byte sub, short typeId, byte kind, short qty) {
        Chr c = s.chr;
        if (kind == 7) {
            int held = c.stones.getOrDefault((int) typeId, 0), n = Math.min(qty, held);
            if (n <= 0) { s.message("You do not have that."); return; }
            if (n == held) c.stones.remove((int) typeId); else c.stones.put((int) typeId, held - n);
            log(c.name + (sub == 0 ? " sells " : " drops ") + n + " " + STONES[typeId - 44][1]);
            if (sub == 0) { c.gold += n * SELL_UNIT; s.send(new Out(-45).i(c.gold)); }
            stoneRow(s, typeId);
            return;
        }
        Item it = findItem(c, typeId);
        if (it == null || qty <= 0) { s.message("You do not have that."); return; }
        if (it.equipped) { s.message("Take it off first."); return; }
        int n = Math.min(qty, it.count);
        it.count -= n;
        if (it.count <= 0) c.items.remove(it);
        if (sub == 0) { // the client's rule: a worn kind by its level (capped), anything else by the unit
            int type2 = (Integer) ITEMS[typeId - 1][2];
            c.gold += type2 == 0 || type2 == 2 ? Math.min(30 + (it.level / 10 + 1) * SELL_FACTOR, SELL_CAP) : n * SELL_UNIT;
            log(c.name + " sells " + n + " " + ITEMS[typeId - 1][1]);
            s.send(new Out(-45).i(c.gold));
        }
        sendData(s, (byte) 3);
        bagItem(s, typeId);
    }

    /** -13 (sub 1): a potion used from the bag heals; -32 is the chest's (see chest). */
    static void useItem(Session s, byte sub, short typeId, int qty) {
        Chr c = s.chr;
        Item it = findItem(c, typeId);
        if (it == null) { s.message("You do not have that."); return; }
        if (sub != 1) { s.message("The stall is closed."); return; }
        Object[] t = ITEMS[typeId - 1];
        if ((Integer) t[2] != 1) { s.message(t[1] + " cannot be used."); return; }
        int mp = c.mp;
        if (typeId == 4) c.hp = Math.min(c.maxHp, c.hp + (Integer) t[5]); else c.mp = Math.min(c.maxMp, c.mp + (Integer) t[5]);
        if (--it.count <= 0) c.items.remove(it);
        log(c.name + " uses " + t[1] + ": HP " + c.hp + "/" + c.maxHp + ", MP " + c.mp + "/" + c.maxMp);
        s.send(new Out(-13).s(typeId).s(Math.max(0, it.count))); // handleItemRemoval: the bag's new count
        if (it.count > 0) bagItem(s, typeId); // and its row, which renews its open card
        for (Session o : inZone(s, null)) o.send(typeId == 4 ? new Out(28).s(c.id).b(0).i(c.hp).i(c.maxHp).s(-1).s(-1)
            : new Out(-12).s(c.id).b(0).i(c.maxHp).i(c.hp).i(0).i(c.maxMp).i(c.mp).i(c.mp - mp)); // updateStats: HP unchanged, MP and its gain
        sendData(s, (byte) 3);
    }

    /** -11 and -22 (sub 0) put an item on; sub 5 (sent by nothing now) takes it off. */
    static void equip(Session s, byte sub, short typeId) {
        Chr c = s.chr;
        Item it = null; // one of that kind in the bag, or (to take off) the worn one
        for (Item x : c.items) if (x.typeId == typeId && (it == null || x.equipped == (sub == 5))) it = x;
        if (it == null) { s.message("You do not have that."); return; }
        int type2 = (Integer) ITEMS[typeId - 1][2];
        if (sub == 0) {
            if (type2 != 0 && type2 != 2) { s.message("That cannot be worn."); return; }
            if ((Integer) ITEMS[typeId - 1][6] > c.level) { s.message("Level " + ITEMS[typeId - 1][6] + " is needed."); return; }
            Item old = equipped(c, type2);
            if (old != null) old.equipped = false;
            it.equipped = true;
            log(c.name + " wears " + ITEMS[typeId - 1][1] + (old == null ? "" : ", takes off " + ITEMS[old.typeId - 1][1]));
            if (old != null) bagItem(s, old.typeId);
        } else if (sub == 5) {
            it.equipped = false;
        } else return;
        sendData(s, (byte) 3);
        bagItem(s, typeId);
        sendWorn(s);
        sendPlayerInfo(s);
    }

    // ---------------------------------------------------------------- the player market (44)
    // 44 [2] (the NPC's Market row) opens it. Tabs 0-2 (Weapons, Clothes, Jewelry: the stand-in has
    // no jewels, so the third takes the rest) list the others' goods on sale, a page at a time; tab 3
    // (Others) the player's own listings, in the client's states 1 selling, 2 sold, 3 expired.
    static final class Listing { short id; Chr seller; Item item; int price; long until; boolean sold; }
    static final List<Listing> market = new ArrayList<>();
    static short nextListing = 1;
    static final int MARKET_SECONDS = 3600, MARKET_PAGE = 5; // how long a post sells; listings a page

    static int marketTab(Item it) { int type2 = (Integer) ITEMS[it.typeId - 1][2]; return type2 == 0 ? 0 : type2 == 2 ? 1 : 2; }
    static byte marketState(Listing l) { return (byte) (l.sold ? 2 : System.currentTimeMillis() < l.until ? 1 : 3); }

    static List<Listing> marketList(Chr c, int tab) {
        List<Listing> list = new ArrayList<>();
        for (Listing l : market) if (tab == 3 ? l.seller == c : l.seller != c && marketTab(l.item) == tab && marketState(l) == 1) list.add(l);
        return list;
    }

    /** 44 [3][tab]: a page of the tab's listings in readItemEntry's layout, the listing's id as the
     *  item's (what Buy and the own tab's buttons send back), then price, seconds left and state. */
    static void marketPage(Session s, int tab, int page) {
        List<Listing> list = marketList(s.chr, tab);
        if (tab < 3) list = list.subList(Math.min(list.size(), page * MARKET_PAGE), Math.min(list.size(), (page + 1) * MARKET_PAGE));
        Out o = new Out(44).b(3).b(tab).s(list.size());
        for (Listing l : list) {
            Object[] t = ITEMS[l.item.typeId - 1];
            int type2 = (Integer) t[2];
            o.s((Integer) t[6]).s(l.id).s((Integer) t[3]).b(type2 == 1 ? 1 : 0).b(0).u((String) t[1]).s((Integer) t[4]).s((Integer) t[5])
                .b(1).s(0).i((Integer) t[6]).s(0).i(0).b(0).u("Sold by " + l.seller.name + (l.item.level > 0 ? ", level +" + l.item.level : "") + ".").b(0).s(0).b(0);
            if (type2 == 1) o.b(0); else o.b(1).b(type2 == 0 ? 0 : 1).s((Integer) t[5] + l.item.level); // its attack or defense
            o.b(0).b(0).b(0).i(l.price).i((int) Math.max(0, (l.until - System.currentTimeMillis()) / 1000)).b(marketState(l));
        }
        s.send(o);
    }

    /** An item into the bag (a potion onto its stack), unless the bag is full. */
    static boolean toBag(Session s, Item it) {
        Chr c = s.chr;
        Item there = (Integer) ITEMS[it.typeId - 1][2] == 1 ? findItem(c, it.typeId) : null;
        if (there == null && c.items.size() >= 20) { s.message("Your bag is full."); return false; }
        if (there != null) there.count += it.count; else c.items.add(it);
        sendData(s, (byte) 3);
        bagItem(s, it.typeId);
        return true;
    }

    /** 44 from the market: 3 a tab's first page (Open), 8 its page count (the page grid), 1 the page
     *  picked there, 4 posts a bag item (the Search tab's OK), 0 buys, 6 stops selling, 5 gets the
     *  gold of a sale or an unsold item back, 7 puts an expired one on sale again. */
    static void market(Session s, byte sub, byte tab, short id) {
        Chr c = s.chr;
        if (tab < 0 || tab > 3) return;
        if (sub == 3 || sub == 1) { log(c.name + " looks at market tab " + tab + ", page " + (sub == 1 ? id + 1 : 1)); marketPage(s, tab, sub == 1 ? id : 0); return; }
        if (sub == 8) { s.send(new Out(44).b(8).b(Math.max(1, (marketList(c, tab).size() + MARKET_PAGE - 1) / MARKET_PAGE))); return; }
        if (sub == 4) {
            Item it = null;
            for (Item x : c.items) if (x.typeId == id && !x.equipped) it = x;
            if (id > ITEMS.length) { s.message("Stones are not sold at the market."); return; }
            if (it == null) { s.message("You do not have that."); return; }
            Listing l = new Listing();
            l.id = nextListing++; l.seller = c; l.item = new Item(id, 1); l.item.level = it.level;
            l.price = (Integer) ITEMS[id - 1][4]; l.until = System.currentTimeMillis() + MARKET_SECONDS * 1000L;
            if (--it.count <= 0) c.items.remove(it);
            market.add(l);
            log(c.name + " posts " + ITEMS[id - 1][1] + " at the market for " + l.price);
            sendData(s, (byte) 3);
            bagItem(s, id);
            marketPage(s, 3, 0);
            s.message(ITEMS[id - 1][1] + " is for sale for " + l.price + " gold.");
            return;
        }
        Listing l = null;
        for (Listing x : market) if (x.id == id) l = x;
        byte state = l == null ? 0 : marketState(l);
        String name = l == null ? "" : (String) ITEMS[l.item.typeId - 1][1];
        if (sub == 0) {
            if (l == null || l.seller == c || state != 1) { s.message("That is no longer for sale."); marketPage(s, tab, 0); return; }
            if (l.price > c.gold) { log(c.name + " cannot pay " + l.price); s.message("Not enough gold: " + l.price + " needed."); return; }
            Item got = new Item(l.item.typeId, 1); got.level = l.item.level;
            if (!toBag(s, got)) return;
            c.gold -= l.price; l.sold = true;
            log(c.name + " buys " + name + " from " + l.seller.name + " for " + l.price);
            s.send(new Out(-45).i(c.gold));
            marketPage(s, tab, 0);
            s.message("Bought " + name + " for " + l.price + " gold.");
            Session seller = l.seller.session;
            if (seller != null) { marketPage(seller, 3, 0); seller.message(c.name + " bought your " + name + ": get its " + l.price + " gold from your listings."); }
            return;
        }
        if (l == null || l.seller != c) { s.message("That is not one of your listings."); return; }
        if (sub == 6 && state == 1 || sub == 5 && state == 3) { // stop selling, or an expired one back
            if (!toBag(s, l.item)) return;
            market.remove(l);
            log(c.name + (sub == 6 ? " stops selling " : " gets back ") + name);
        } else if (sub == 5 && state == 2) { // the gold of a sale
            market.remove(l);
            c.gold += l.price;
            log(c.name + " gets " + l.price + " gold for " + name);
            s.send(new Out(-45).i(c.gold));
            s.message("You get " + l.price + " gold for " + name + ".");
        } else if (sub == 7 && state == 3) {
            l.until = System.currentTimeMillis() + MARKET_SECONDS * 1000L;
            log(c.name + " puts " + name + " on sale again");
        } else { s.message(state == 1 ? name + " is still for sale." : "Not now."); return; }
        marketPage(s, 3, 0);
    }

    /** An equipment record in the layout of readEquipItem: slot 0 (any class), its equipment slot (type2), one stat line. */
    static Out wornRow(Out o, Item it) {
        Object[] t = ITEMS[it.typeId - 1];
        o.s(it.typeId).u((String) t[1]).b(0).b((Integer) t[2]).s((Integer) t[3]).s(0).b(it.level).b(0).b(0).b(0).b(0).i(0)
            .b(1).b((Integer) t[2] == 0 ? 0 : 1).s((Integer) t[5]).b(0).b(it.sockets).b(it.gems.size()); // its sockets, then the stones set in them
        for (int g : it.gems) o.s(g);
        return o;
    }

    /** BAG mode 0 for item types 4 (potions: id and count), 7 (stones) and 3 (what can be worn, not
     *  worn), in the client's sort order, so that its one-item updates keep every entry in its cell. */
    static void sendBag(Session s) {
        Out stones = new Out(BAG).b(0).b(7).b(s.chr.stones.size()); // type 7 (readBonusItem): typeId, count
        for (Map.Entry<Integer, Integer> e : s.chr.stones.entrySet()) stones.b(e.getKey()).s(e.getValue());
        sendItems(s, BAG, s.chr.items, stones);
    }

    /** BAG for one item: mode 1 with its row while the bag holds it, else mode 2 (gone), so the
     *  client keeps its other entries and renews the focused one's card and buttons. */
    static void bagItem(Session s, int typeId) { listItem(s, BAG, s.chr.items, typeId); }

    static void listItem(Session s, byte list, List<Item> items, int typeId) {
        Item it = null;
        for (Item x : items) if (x.typeId == typeId && !x.equipped) it = x;
        int type2 = (Integer) ITEMS[typeId - 1][2];
        if (type2 == 3) return; // not listed
        byte type = (byte) (type2 == 1 ? 4 : 3);
        if (it == null) s.send(new Out(list).b(2).b(type).s(typeId));
        else if (type == 4) s.send(new Out(list).b(1).b(4).s(typeId).s(it.count));
        else s.send(wornRow(new Out(list).b(1).b(3), it));
    }

    static void stoneRow(Session s, int typeId) {
        int n = s.chr.stones.getOrDefault(typeId, 0);
        s.send(n > 0 ? new Out(BAG).b(1).b(7).b(typeId).s(n) : new Out(BAG).b(2).b(7).s(typeId));
    }

    static void sendItems(Session s, byte list, List<Item> items, Out between) {
        Out wear = new Out(list).b(0).b(3), use = new Out(list).b(0).b(4);
        List<Item> w = new ArrayList<>(), u = new ArrayList<>();
        for (Item it : items) {
            int type2 = (Integer) ITEMS[it.typeId - 1][2];
            if (type2 == 1) u.add(it); else if ((type2 == 0 || type2 == 2) && !it.equipped) w.add(it);
        }
        wear.b(w.size()); for (Item it : w) wornRow(wear, it);
        use.b(u.size()); for (Item it : u) use.s(it.typeId).s(it.count);
        s.send(use); if (between != null) s.send(between); s.send(wear);
    }

    /** -32 from the chest window (list 99, -10; the bag beside it in mode 2): sub 1 puts an amount of a bag item in, 2 gets it back. */
    static void chest(Session s, byte sub, short typeId, int qty) {
        Chr c = s.chr;
        if (s.stall) { // the stall sells its stones (its Buy takes them from list 99, -32 [2]) and buys nothing
            if (sub != 2 || typeId < 44 || typeId > 45 || qty <= 0) { s.message("The stall only sells stones."); return; }
            int cost = (Integer) STONES[typeId - 44][4] * qty;
            if (cost > c.gold) { log(c.name + " cannot pay " + cost); s.message("Not enough gold: " + cost + " needed."); return; }
            c.gold -= cost; c.stones.merge((int) typeId, qty, Integer::sum);
            log(c.name + " buys " + qty + " " + STONES[typeId - 44][1] + " at the stall");
            s.send(new Out(-45).i(c.gold));
            stoneRow(s, typeId);
            s.message("Bought " + qty + " " + STONES[typeId - 44][1] + " for " + cost + " gold.");
            return;
        }
        List<Item> from = sub == 1 ? c.items : c.chest, to = sub == 1 ? c.chest : c.items;
        Item it = null, there = null;
        for (Item x : from) if (x.typeId == typeId && !x.equipped) it = x;
        if ((sub != 1 && sub != 2) || it == null || qty <= 0) { s.message("You do not have that."); return; }
        qty = Math.min(qty, it.count);
        for (Item x : to) if (x.typeId == typeId && (Integer) ITEMS[typeId - 1][2] == 1) there = x; // potions stack
        if (there == null) { there = new Item(typeId, 0); there.level = it.level; there.sockets = it.sockets; there.gems = it.gems; to.add(there); }
        there.count += qty;
        if ((it.count -= qty) <= 0) from.remove(it);
        log(c.name + (sub == 1 ? " puts " : " gets ") + qty + " " + ITEMS[typeId - 1][1] + (sub == 1 ? " in the chest" : " from the chest"));
        bagItem(s, typeId);
        listItem(s, (byte) -10, c.chest, typeId);
    }

    /** WORN for the hero: attack, defense, six parts, the worn ones with their records (slot = type2). */
    static void sendWorn(Session s) {
        Chr c = s.chr;
        Out o = new Out(WORN).s(c.id).b(0).s(c.stats[0] + wornPower(c, 0)).s(c.stats[1] + wornPower(c, 2)).b(6);
        for (int slot = 0; slot < 6; slot++) { Item e = equipped(c, slot); if (e == null) o.b(0).s(-1); else wornRow(o.b(1), e).s(e.typeId); }
        s.send(o);
    }

    // enhance board (-48, handleDialogAction): 4 puts a bag item on the board, 1 asks the price,
    // 2 pays it (the choice 1: gold); each level costs 20 gold times the next level and always succeeds
    static void enhance(Session s, byte sub, short typeId, byte choice) {
        Chr c = s.chr;
        if (sub == 8) { s.send(new Out(-48).b(7)); return; } // Clear: the board again, empty
        if (sub == 5 || sub == 6) { s.send(new Out(-48).b(0).u("This board takes no extra stones: it always succeeds.")); return; }
        if (sub >= 9 && sub <= 13) { s.send(new Out(-67).b(0).b(new byte[] {1, 2, 0, 4, 3}[sub - 9])); return; } // the fusion panel's menu: its modes (11, its last row, the transform board)
        Item it = null;
        for (Item x : c.items) if (x.typeId == typeId && !x.equipped && (Integer) ITEMS[typeId - 1][2] != 1) it = x;
        if (it == null) { s.send(new Out(-48).b(0).u("Put an item from the bag on the board.")); return; }
        int cost = 20 * (it.level + 1);
        if (it.level + 1 >= ENHANCE_LEVELS) { s.send(new Out(-48).b(0).u(ITEMS[typeId - 1][1] + " is at the top level.")); return; }
        if (sub == 4) s.send(new Out(-48).b(4).s(typeId));
        else if (sub == 1) s.send(new Out(-48).b(1).u("Enhance " + ITEMS[typeId - 1][1] + " to +" + (it.level + 1) + "?").i(cost).s(0).s(typeId));
        else if (sub == 2 && choice == 1) {
            if (c.gold < cost) { s.send(new Out(-48).b(0).u("Not enough gold: " + cost + " needed.")); return; }
            int stones = c.stones.getOrDefault(44, 0);
            if (stones < 2) { s.send(new Out(-48).b(0).u("Two " + STONES[0][1] + " are needed.")); return; }
            if (stones == 2) c.stones.remove(44); else c.stones.put(44, stones - 2);
            c.gold -= cost; it.level++;
            log(c.name + " enhances " + ITEMS[typeId - 1][1] + " to +" + it.level);
            s.send(new Out(-45).i(c.gold));
            stoneRow(s, 44);
            bagItem(s, typeId);
            s.send(new Out(-48).b(2).u(ITEMS[typeId - 1][1] + " is now +" + it.level + "."));
        }
    }

    // upgrade screen (45, handleSlotUpdate; the server opens it with [8]): it lists the attack
    // skills of the sub-type 3 list; 9 puts one (type 104) on it, 12 raises its level by one
    static void upgrade(Session s, byte sub, short typeId) {
        Chr c = s.chr;
        int k = skillIndex(typeId);
        if (k < 0 || c.skills[k] == 0) { s.send(new Out(45).b(11).u("You do not know that skill.")); return; }
        if (sub == 9) s.send(new Out(45).b(9).b(0).s(typeId).b(104).s(1));
        else if (sub == 12) {
            if (c.skills[k] >= 20) { s.send(new Out(45).b(12).b(0).u(SKILLS[k][1] + " is at its top level.")); return; }
            c.skills[k]++; c.skillProgress[k] = 0;
            log(c.name + " upgrades " + SKILLS[k][1] + " to level " + c.skills[k]);
            s.send(skillRow(new Out(-32).b(1), c, k));
            s.send(new Out(45).b(12).b(1).u(SKILLS[k][1] + " is now level " + c.skills[k] + "."));
        }
    }

    // enhance transfer (-77, handleDuelPacket; [0] opens the board, SkillPanel mode 7): [1] puts a
    // bag item on it, the first in slot 0 (it gives its level), the next in slot 1 (it gets it);
    // [2] asks the fee, 10 gold a level gained, [3] pays it: slot 0 goes to +0, slot 1 to its level
    static final Map<Session, short[]> transfers = new WeakHashMap<>(); // the board's two items

    static void transfer(Session s, byte sub, short typeId, short other) {
        Chr c = s.chr;
        short[] board = transfers.computeIfAbsent(s, k -> new short[2]);
        if (sub == 1) {
            Item it = bagGear(c, typeId);
            if (it == null) { s.message("Put equipment from the bag on the board."); return; }
            if (board[0] == typeId) { s.message(ITEMS[typeId - 1][1] + " is on the board already."); return; }
            if (board[0] == 0 && it.level == 0) { s.message(ITEMS[typeId - 1][1] + " has no enhance level to move."); return; }
            board[board[0] == 0 ? 0 : 1] = typeId; // the next item after the first takes slot 1's place
            s.send(new Out(-77).b(1).b(board[1] == typeId ? 1 : 0).s(typeId));
            return;
        }
        Item from = board[0] == 0 ? null : bagGear(c, board[0]), to = board[1] == 0 ? null : bagGear(c, board[1]);
        if (from == null || to == null || typeId != board[0] || other != board[1]) { s.message("Put two items from the bag on the board."); return; }
        String a = (String) ITEMS[from.typeId - 1][1], b = (String) ITEMS[to.typeId - 1][1];
        if (to.level >= from.level) { s.message(b + " is +" + to.level + ": " + a + "'s +" + from.level + " would not raise it."); return; }
        int fee = 10 * (from.level - to.level);
        if (sub == 2) { s.send(new Out(-77).b(2).s(fee)); return; } // the fee prompt, whose Ok sends [3]
        if (sub != 3) return;
        if (c.gold < fee) { s.message("Not enough gold: " + fee + " needed."); return; }
        c.gold -= fee; to.level = from.level; from.level = 0;
        log(c.name + " moves +" + to.level + " from " + a + " to " + b + " for " + fee + " gold");
        s.send(new Out(-45).i(c.gold));
        bagItem(s, from.typeId);
        bagItem(s, to.typeId);
        s.send(new Out(-77).b(3).u(b + " is now +" + to.level + ", " + a + " +0.").b(to.level)); // the text after the animation, and slot 1's level
    }

    // item upgrade (45, handleSlotUpdate; [13] opens the board, SkillPanel mode 8): [14] puts a bag
    // item in slot 0, or with one there a stone in slot 1, one more each time; [19] the rate: each
    // stone 20%, four times that a stone level up, shared out over the item's next level; [17] tries
    // it: on success the item goes up a level, and the stones are spent either way ([17] the result)
    static final Map<Session, int[]> upgrades = new WeakHashMap<>(); // the item, the stone, the stones put

    static int upgradeRate(Item it, int[] board) {
        return it == null || board[2] == 0 ? 0 : Math.min(100, (20 << 2 * (board[1] - 44)) * board[2] / (it.level + 1));
    }

    static void itemUpgrade(Session s, byte sub, short typeId) {
        Chr c = s.chr;
        int[] board = upgrades.computeIfAbsent(s, k -> new int[3]);
        Item it = board[0] == 0 ? null : bagGear(c, board[0]);
        if (sub == 14 && typeId >= 44 && typeId < 44 + STONES.length) { // a stone
            if (it == null) { s.send(new Out(45).b(16).u("Put an item to upgrade first.")); return; }
            int n = board[1] == typeId ? board[2] + 1 : 1;
            if (n > c.stones.getOrDefault((int) typeId, 0)) { s.send(new Out(45).b(16).u("You have no more " + STONES[typeId - 44][1] + ".")); return; }
            board[1] = typeId; board[2] = n;
            s.send(new Out(45).b(14).b(1).s(typeId).b(7).s(n));
        } else if (sub == 14) {
            it = typeId > 0 && typeId <= ITEMS.length ? bagGear(c, typeId) : null;
            if (it == null) { s.send(new Out(45).b(16).u("Put equipment from the bag, then stones, on the board.")); return; }
            if (it.level + 1 >= ENHANCE_LEVELS) { s.send(new Out(45).b(16).u(ITEMS[typeId - 1][1] + " is at the top level.")); return; }
            board[0] = typeId;
            s.send(new Out(45).b(14).b(0).s(typeId).b(3).s(1));
        } else if (sub == 17) {
            int rate = upgradeRate(it, board), held = c.stones.getOrDefault(board[1], 0);
            if (it == null || typeId != board[0] || board[2] == 0 || held < board[2]) { s.send(new Out(45).b(16).u("Put an item and stones on the board.")); return; }
            if (held == board[2]) c.stones.remove(board[1]); else c.stones.put(board[1], held - board[2]);
            boolean up = random.nextInt(100) < rate;
            if (up) it.level++;
            String name = (String) ITEMS[it.typeId - 1][1];
            log(c.name + " upgrades " + name + " with " + board[2] + " " + STONES[board[1] - 44][1] + " at " + rate + "%: " + (up ? "+" + it.level : "failed"));
            upgrades.remove(s); // the board empties after its animation
            stoneRow(s, board[1]);
            bagItem(s, it.typeId);
            s.send(new Out(45).b(17).b(up ? 1 : 0).u(up ? name + " is now +" + it.level + "." : "The upgrade failed: " + name + " stays +" + it.level + "."));
            return;
        }
        s.send(new Out(45).b(19).b(upgradeRate(it, board)));
    }

    // reward box (a potion-table row of kind 3, used from the bag with -13): it opens into gold (more
    // at a higher level), Sea Stones and maybe Red Potions, listed by the reward list (-34,
    // handleItemSelection, mode 1: rows of kind, name, icon, amount, colour; its Combine opens the
    // next box while another is left)
    static boolean boxItem(short typeId) {
        for (Object[] r : POTIONS) if ((Integer) r[0] == typeId && (Integer) r[6] == 3) return true;
        return false;
    }

    static void openBox(Session s, short typeId) {
        Chr c = s.chr;
        Item box = findItem(c, typeId);
        if (box == null) { s.message("You do not have that."); return; }
        int gold = 10 * c.level + random.nextInt(41), stones = 1 + random.nextInt(3);
        int potions = c.items.size() < 20 || findItem(c, (short) LOOT) != null ? random.nextInt(3) : 0; // no room in the bag: none
        String name = (String) ITEMS[typeId - 1][1];
        Out o = new Out(-34).b(1).u(name).u("You open the " + name + ".").b(potions > 0 ? 3 : 2)
            .b(99).u(" gold").s(0).i(gold).b(2).b(7).u((String) STONES[0][1]).s((Integer) STONES[0][3]).i(stones).b(3);
        if (potions > 0) o.b(4).u((String) ITEMS[LOOT - 1][1]).s((Integer) ITEMS[LOOT - 1][3]).i(potions).b(0);
        s.send(o); // before the box's count: Combine is offered while the bag holds more than this one
        c.gold += gold; c.stones.merge(44, stones, Integer::sum);
        if (potions > 0) { Item p = findItem(c, (short) LOOT); if (p == null) c.items.add(p = new Item(LOOT, 0)); p.count += potions; }
        if (--box.count <= 0) c.items.remove(box);
        log(c.name + " opens a " + name + ": " + gold + " gold, " + stones + " " + STONES[0][1] + ", " + potions + " " + ITEMS[LOOT - 1][1]);
        s.send(new Out(-13).s(typeId).s(Math.max(0, box.count))); // handleItemRemoval: the bag's new count
        if (box.count > 0) bagItem(s, typeId);
        s.send(new Out(-45).i(c.gold));
        stoneRow(s, 44);
        if (potions > 0) bagItem(s, LOOT);
    }

    // fusion panel (-67, handleSkillSlot; [0][mode] opens it): mode 4 fuses stones, [4][1] puts a
    // count of one stone on it, [4][5] fuses it, four stones giving one of the next level
    static void fuse(Session s, byte mode, byte sub, short typeId, short count) {
        Chr c = s.chr;
        int held = c.stones.getOrDefault((int) typeId, 0);
        if (mode != 4) { fuseGear(s, mode, sub, typeId); return; }
        if (held == 0 || (typeId - 44) % 6 == 5) { s.send(new Out(-67).b(3).u("Put stones below the top level on the panel.")); return; }
        count = (short) Math.min(count, held);
        if (sub == 1) s.send(new Out(-67).b(1).s(typeId).b(7).s(count));
        else if (sub == 5) {
            int made = count / 4;
            if (made == 0) { s.send(new Out(-67).b(3).u("Four stones make one of the next level.")); return; }
            if (held == made * 4) c.stones.remove((int) typeId); else c.stones.put((int) typeId, held - made * 4);
            c.stones.merge(typeId + 1, made, Integer::sum);
            log(c.name + " fuses " + made * 4 + " " + STONES[typeId - 44][1]);
            stoneRow(s, typeId);
            stoneRow(s, typeId + 1);
            s.send(new Out(-67).b(5).u(made + " x " + STONES[typeId + 1 - 44][1] + " made.").s(0).s(typeId + 1).s(made).b(7));
        }
    }

    // the fusion panel's gear modes (-67 [mode][sub][id]; [mode][1] puts a bag item on it, answered
    // [1]): mode 1 sets the stone put beside a weapon or armour in a free socket ([1][4]), mode 2
    // opens a socket ([2][7]), mode 3 takes the set stones back out ([3][6]); each answers its sub
    // with the text the panel shows, after the bag rows of what changed
    static final int MAX_SOCKETS = 3;
    static final Map<Session, int[]> BOARDS = new WeakHashMap<>(); // a player's boards: the gear and the stone on the fusion panel, the Combine recipe shown

    static int[] board(Session s) { return BOARDS.computeIfAbsent(s, k -> new int[3]); }

    static Item bagGear(Chr c, int typeId) { // a weapon or armour in the bag, not worn
        int type2 = typeId < 1 || typeId > ITEMS.length ? -1 : (Integer) ITEMS[typeId - 1][2];
        if (type2 != 0 && type2 != 2) return null;
        for (Item x : c.items) if (x.typeId == typeId && !x.equipped) return x;
        return null;
    }

    static String stoneName(int typeId) { return (String) STONES[typeId - 44][1]; }

    static int gemPower(Item it) { int p = 0; for (int g : it.gems) p += g - 43; return p; } // a set stone adds its level to the item's power

    static void takeStones(Chr c, int typeId, int n) {
        int left = c.stones.getOrDefault(typeId, 0) - n;
        if (left > 0) c.stones.put(typeId, left); else c.stones.remove(typeId);
    }

    static void fuseGear(Session s, byte mode, byte sub, short typeId) {
        Chr c = s.chr;
        int[] b = board(s);
        if (mode < 1 || mode > 3) return;
        if (sub == 1) {
            if (mode == 1 && typeId >= 44 && typeId < 44 + STONES.length) {
                if (c.stones.getOrDefault((int) typeId, 0) == 0) { s.send(new Out(-67).b(3).u("You hold no " + stoneName(typeId) + ".")); return; }
                b[1] = typeId; log(c.name + " puts " + stoneName(typeId) + " on the fusion panel"); s.send(new Out(-67).b(1).s(typeId).b(7).s(1)); return;
            }
            if (bagGear(c, typeId) == null) { s.send(new Out(-67).b(3).u("Put a weapon or armour from the bag on the panel.")); return; }
            b[0] = typeId; log(c.name + " puts " + ITEMS[typeId - 1][1] + " on the fusion panel"); s.send(new Out(-67).b(1).s(typeId).b(3).s(1)); return;
        }
        if (sub != new byte[] {4, 7, 6}[mode - 1]) return;
        if (mode == 1) typeId = (short) b[0];
        Item it = bagGear(c, typeId);
        if (it == null) { s.send(new Out(-67).b(3).u("Put a weapon or armour from the bag on the panel.")); return; }
        String name = (String) ITEMS[typeId - 1][1], refused = null;
        int stone = b[1], fee = mode == 1 ? 10 * (stone - 43) : mode == 2 ? 50 * (it.sockets + 1) : 10 * it.gems.size();
        if (mode == 1 && c.stones.getOrDefault(stone, 0) == 0) refused = "Put a stone beside " + name + ".";
        else if (mode == 1 && it.gems.size() >= it.sockets) refused = name + " has no free socket: open one first.";
        else if (mode == 2 && it.sockets >= MAX_SOCKETS) refused = name + " has all its " + MAX_SOCKETS + " sockets.";
        else if (mode == 3 && it.gems.isEmpty()) refused = name + " holds no stones.";
        else if (c.gold < fee) refused = "Not enough gold: " + fee + " needed.";
        if (refused != null) { log(c.name + ": " + refused); s.send(new Out(-67).b(3).u(refused)); return; }
        c.gold -= fee;
        s.send(new Out(-45).i(c.gold));
        String text;
        if (mode == 1) {
            takeStones(c, stone, 1); it.gems.add(stone); b[1] = 0;
            stoneRow(s, stone);
            text = stoneName(stone) + " is set in " + name + " (" + it.gems.size() + " of " + it.sockets + " sockets) for " + fee + " gold.";
        } else if (mode == 2) {
            it.sockets++;
            text = name + " now has " + it.sockets + (it.sockets == 1 ? " socket" : " sockets") + ", for " + fee + " gold.";
        } else {
            text = it.gems.size() + (it.gems.size() == 1 ? " stone is" : " stones are") + " taken out of " + name + " for " + fee + " gold.";
            for (int g : it.gems) c.stones.merge(g, 1, Integer::sum);
            for (int g : new TreeSet<>(it.gems)) stoneRow(s, g);
            it.gems.clear();
        }
        log(c.name + ": " + text);
        bagItem(s, typeId);
        s.send(new Out(-67).b(sub).u(text));
    }

    // the item boards of -50 (handleHotbarUpdate). Transform ([0]; [0][3] opens it): [0][0] puts a
    // weapon or armour from the bag on it, [0][1] turns it into the next dearer item of its kind
    // (its ITEMS type2), keeping its level, sockets and stones, for the difference in price; the
    // answer [0][1] names the result, which the bag holds by then. [1] is Combine Materials
    static void itemBoard(Session s, byte kind, byte sub, short typeId, short count) {
        if (kind == 1) { combine(s, sub, typeId, count); return; }
        Chr c = s.chr;
        Item it = bagGear(c, typeId);
        if (kind != 0 || (sub != 0 && sub != 1)) return;
        if (it == null) { s.send(new Out(-50).b(0).b(2).u("Put a weapon or armour from the bag on the board.")); return; }
        if (sub == 0) { s.send(new Out(-50).b(0).b(0).s(typeId).b(3).s(1)); return; }
        String name = (String) ITEMS[typeId - 1][1];
        int price = (Integer) ITEMS[typeId - 1][4], to = 0;
        for (Object[] r : ITEMS)
            if (r[2].equals(ITEMS[typeId - 1][2]) && (Integer) r[4] > price && (to == 0 || (Integer) r[4] < (Integer) ITEMS[to - 1][4])) to = (Integer) r[0];
        String refused = to == 0 ? name + " is the best of its kind: there is nothing to turn it into."
            : bagGear(c, to) != null ? "The bag holds a " + ITEMS[to - 1][1] + " already."
            : c.gold < (Integer) ITEMS[to - 1][4] - price ? "Not enough gold: " + ((Integer) ITEMS[to - 1][4] - price) + " needed." : null;
        if (refused != null) { log(c.name + ": " + refused); s.send(new Out(-50).b(0).b(2).u(refused)); return; }
        int fee = (Integer) ITEMS[to - 1][4] - price;
        c.gold -= fee; it.typeId = (short) to;
        log(c.name + " transforms " + name + " into " + ITEMS[to - 1][1] + " for " + fee + " gold");
        s.send(new Out(-45).i(c.gold));
        bagItem(s, typeId);
        bagItem(s, to);
        s.send(new Out(-50).b(0).b(1).u((String) ITEMS[to - 1][1]).s(to).b(3).s(1));
        s.send(new Out(-50).b(0).b(2).u(name + " became " + ITEMS[to - 1][1] + " for " + fee + " gold."));
    }

    // Combine Materials (-50 [1], NpcCache): [1][0] shows a recipe (its title, the result, then its
    // stones for one made), [1][1] makes the amount asked of the recipe shown (answered [1][1] with
    // the amount made, or [1][2] with why not), [1][4] shows the next recipe
    static final int[][] RECIPES = {{45, 15, 44, 3}, {46, 40, 45, 2, 44, 2}}; // result, gold for one, then each stone and its count

    static String recipeTitle(int[] r) {
        StringBuilder t = new StringBuilder(stoneName(r[0]) + ": ");
        for (int i = 2; i < r.length; i += 2) t.append(r[i + 1]).append(' ').append(stoneName(r[i])).append(i + 2 < r.length ? ", " : " and ");
        return t.append(r[1]).append(" gold each.").toString();
    }

    static void recipe(Session s, int k) {
        int[] r = RECIPES[k];
        board(s)[2] = k;
        Out o = new Out(-50).b(1).b(0).u(recipeTitle(r)).b(1 + (r.length - 2) / 2).s(r[0]).b(7).s(1);
        for (int i = 2; i < r.length; i += 2) o.s(r[i]).b(7).s(r[i + 1]);
        s.send(o);
    }

    static void combine(Session s, byte sub, short typeId, short count) {
        Chr c = s.chr;
        int[] r = RECIPES[board(s)[2]];
        if (sub == 4) { recipe(s, (board(s)[2] + 1) % RECIPES.length); return; }
        if (sub != 1 || typeId != r[0] || count <= 0) return;
        String refused = c.gold < r[1] * count ? "Not enough gold: " + r[1] * count + " needed." : null;
        for (int i = 2; i < r.length; i += 2)
            if (c.stones.getOrDefault(r[i], 0) < r[i + 1] * count) refused = "Not enough " + stoneName(r[i]) + ": " + r[i + 1] * count + " needed, the bag holds " + c.stones.getOrDefault(r[i], 0) + ".";
        if (refused != null) { log(c.name + ": " + refused); s.send(new Out(-50).b(1).b(2).u(refused)); return; }
        c.gold -= r[1] * count;
        s.send(new Out(-45).i(c.gold));
        for (int i = 2; i < r.length; i += 2) { takeStones(c, r[i], r[i + 1] * count); stoneRow(s, r[i]); }
        c.stones.merge(r[0], (int) count, Integer::sum);
        stoneRow(s, r[0]);
        log(c.name + " combines " + count + " " + stoneName(r[0]) + " for " + r[1] * count + " gold");
        s.send(new Out(-50).b(1).b(1).u(recipeTitle(r)).s(r[0]).b(7).s(count));
    }

    static void addStat(Session s, byte stat, short amount) {
        Chr c = s.chr;
        if (stat < 0 || stat >= c.stats.length || amount <= 0) return;
        if (amount > c.statPoints) { s.message("Not enough points."); return; }
        c.statPoints -= amount; c.stats[stat] += amount;
        if (stat == 2) { c.maxHp += amount * 10; }
        if (stat == 3) { c.maxMp += amount * 5; }
        sendPlayerInfo(s);
    }

    /** 49 [0][type] from the exchange store (ListPanel, a row a potential attribute): a pick trades
     *  EXCHANGE_PRICE gold for a point of it, up to EXCHANGE_CAP; 49 [1] renews the gold left and that row's gauge. */
    static void store(Session s, short type) {
        Chr c = s.chr;
        if (type < 0 || type >= EXCHANGED) return;
        if (c.stats[type] >= EXCHANGE_CAP) { s.message(ATTRIBUTES[type] + " is at its most here."); return; }
        if (c.gold < EXCHANGE_PRICE) { log(c.name + " cannot pay " + EXCHANGE_PRICE); s.message("Not enough gold: " + EXCHANGE_PRICE + " needed."); return; }
        c.gold -= EXCHANGE_PRICE; c.stats[type]++;
        if (type == 2) c.maxHp += 10;
        if (type == 3) c.maxMp += 5;
        log(c.name + " exchanges " + EXCHANGE_PRICE + " gold for a point of " + ATTRIBUTES[type] + ": " + c.stats[type]);
        s.send(new Out(49).b(1).s(exchangeGold(c)).s(type).s(c.stats[type]));
        s.send(new Out(-45).i(c.gold));
        sendPlayerInfo(s);
    }

    // ---------------------------------------------------------------- the shop windows of the NPC's later rows
    // (openItemWindow): the window's action comes back as the first byte of -18, which picks the shop.
    static final byte EQUIPMENT_SHOP = 3, STONE_SHOP = 7;
    static final int EXCHANGED = 5, EXCHANGE_PRICE = 20, EXCHANGE_CAP = 50; // the exchange store's rows: the potential attributes, a point's gold, a gauge's top

    /** The short after 49's action: the player's gold, which a trade spends (the store's header; at 0 the client's tap sends nothing). */
    static int exchangeGold(Chr c) { return Math.min(c.gold, Short.MAX_VALUE); }

    /** The exchange store (handleStoreUpdate): 49 [0] its rows (the attribute's type, name, points, the gauge's top), then 49 [2] opens it. */
    static void exchangeStore(Session s) {
        Out o = new Out(49).b(0).s(exchangeGold(s.chr)).b(EXCHANGED);
        for (int i = 0; i < EXCHANGED; i++) o.s(i).u(ATTRIBUTES[i]).s(s.chr.stats[i]).s(EXCHANGE_CAP);
        s.send(o);
        s.send(new Out(49).b(2).s(exchangeGold(s.chr)));
    }

    /** -83 window type 3: what SHOP sells that is worn (readEquipItem), each with its price kind (0: beri, the gold) and price. */
    static void equipmentShop(Session s) {
        List<Object[]> rows = new ArrayList<>();
        for (Object[] r : SHOP) if ((Integer) r[6] == 0 || (Integer) r[6] == 2) rows.add(r);
        Out o = new Out(ITEM_WINDOW).b(EQUIPMENT_SHOP).u("Equipment").b(3).s(rows.size());
        for (Object[] r : rows) wornRow(o, new Item((Integer) r[0], 1)).b(0).i((Integer) r[4]);
        s.send(o);
    }

    /** -83 window type 7: the stones (readBonusItem: typeId, the amount on offer); their prices are the pool's (sub-type 11). */
    static void stoneShop(Session s) {
        Out o = new Out(ITEM_WINDOW).b(STONE_SHOP).u("Stones").b(7).s(STONES.length);
        for (Object[] r : STONES) o.b((Integer) r[0]).s(99);
        s.send(o);
    }

    // looks: the window's action (103 hats, 112 heads: window types 103 and 108), typeId, the part (the
    // hero's hatPart or headPart), name, price in gold. Those bought are kept
    static final Object[][] LOOKS = {
        {103, 21, 1, "Straw Hat", 20}, {103, 22, 24, "Bandana", 40}, {103, 23, 28, "Marine Cap", 60},
        {112, 31, 0, "Short Hair", 30}, {112, 32, 2, "Long Hair", 40}, {112, 33, 3, "Spiky Hair", 60},
    };
    static final Map<Chr, Set<Integer>> looksOwned = new HashMap<>();
    // look parts (window type 102): typeId, the slot of the hero's look parts (-62) it takes, the part, name, price in gold
    static final Object[][] PARTS = {{41, 0, 5, "Red Scarf", 20}, {42, 1, 6, "Eye Patch", 40}, {43, 2, 7, "Gold Earring", 60}, {44, 0, 8, "Blue Scarf", 30}};

    /** -83 window type 102 (readSimpleEntry: typeId, name, slot, part, icon; then the price in gold):
     *  a part bought goes unpriced, which the client labels Owned when it is the hero's look part in its slot. */
    static void partsWindow(Session s) {
        Out o = new Out(ITEM_WINDOW).b(102).u("Look parts").b(102).s(PARTS.length);
        for (Object[] r : PARTS) o.b((Integer) r[0]).u((String) r[3]).b((Integer) r[1]).s((Integer) r[2]).s(0).i(looksOwned.getOrDefault(s.chr, Set.of()).contains((Integer) r[0]) ? 0 : (Integer) r[4]).s(0);
        s.send(o);
    }

    /** The hero's look parts by slot (-1: none): a part bought or worn last is in its slot. */
    static final Map<Chr, short[]> partsWorn = new HashMap<>();
    static short[] lookParts(Chr c) { return partsWorn.computeIfAbsent(c, k -> new short[] {-1, -1, -1}); }

    // outfits (window type 105): typeId, name, text, the level they ask (below it: locked), price in gold.
    // The one bought last is worn: the client's player type (-75)
    static final Object[][] OUTFITS = {{51, "Sailor Outfit", "A sailor's clothes.", 1, 30}, {52, "Marine Uniform", "A marine's uniform.", 5, 120}};
    static final Map<Chr, Integer> outfitWorn = new HashMap<>();

    /** -75 (handleScoreUpdate): the player type, the outfit worn (0: none), no cooldown or MP cost change; then
     *  -83 window type 105 (readQuestEntry: typeId, name, text, icon, eight parts, -1 unchanged; then the
     *  price in gold, 0 bought, -1 locked by level); the client marks the worn one Owned. */
    static void outfitWindow(Session s) {
        Chr c = s.chr;
        s.send(new Out(-75).s(outfitWorn.getOrDefault(c, 0)).s(0).s(0));
        Out o = new Out(ITEM_WINDOW).b(105).u("Outfits").b(105).s(OUTFITS.length);
        for (Object[] r : OUTFITS) {
            o.b((Integer) r[0]).u((String) r[1]).u((String) r[2]).s(0).b(8);
            for (int i = 0; i < 8; i++) o.s(-1);
            boolean owned = looksOwned.getOrDefault(c, Set.of()).contains((Integer) r[0]);
            o.i(owned ? 0 : c.level < (Integer) r[3] ? -1 : (Integer) r[4]).s(0);
        }
        s.send(o);
    }

    /** -62 (handleEntityProperties): the hero's look parts, asked by the client after a type 102 list; the open look window relabels its rows by them. */
    static void sendLookParts(Session s) {
        Out o = new Out(-62).s(s.chr.id).b(0).b(3);
        for (short part : lookParts(s.chr)) o.s(part);
        s.send(o);
    }

    /** -83 window type 103 (hats) or 108 (heads; action 112): readSkillEntry's row, then the price in
     *  gold, 0 for one bought (the client marks one of the hero's part as worn). */
    static void lookWindow(Session s, byte action) {
        Chr c = s.chr;
        List<Object[]> rows = new ArrayList<>();
        for (Object[] r : LOOKS) if ((Integer) r[0] == action) rows.add(r);
        Out o = new Out(ITEM_WINDOW).b(action).u(action == 103 ? "Hats" : "Heads").b(action == 103 ? 103 : 108).s(rows.size());
        for (Object[] r : rows) {
            boolean owned = looksOwned.getOrDefault(c, Set.of()).contains((Integer) r[1]);
            o.b((Integer) r[1]).u((String) r[3]).b(0).s((Integer) r[2]).s(0).i(owned ? 0 : (Integer) r[4]).s(0);
        }
        s.send(o);
    }

    /** -18 [window's action][typeId][amount]: the look windows', the stone shop's, or the shops' of SHOP (the potions' and the equipment shop). */
    static void shopBuy(Session s, byte window, short typeId, short qty) {
        Chr c = s.chr;
        if (window == 107) { pickFlag(s, typeId); return; } // the crew flags' window
        if (window == 103 || window == 112 || window == 102 || window == 105) {
            Object[] r = null;
            for (Object[] l : LOOKS) if ((Integer) l[0] == window && (Integer) l[1] == typeId) r = l;
            for (Object[] l : PARTS) if (window == 102 && (Integer) l[0] == typeId) r = new Object[] {102, l[0], l[2], l[3], l[4]}; // as a LOOKS row
            for (Object[] l : OUTFITS) if (window == 105 && (Integer) l[0] == typeId) {
                if (c.level < (Integer) l[3]) { s.message("Level " + l[3] + " is needed."); return; } // locked
                r = new Object[] {105, l[0], 0, l[1], l[4]};
            }
            if (r == null) { s.message("That is not for sale."); return; }
            Set<Integer> owned = looksOwned.computeIfAbsent(c, k -> new HashSet<>());
            if (owned.contains((int) typeId)) { s.message("You have it already."); return; }
            if ((Integer) r[4] > c.gold) { log(c.name + " cannot pay " + r[4]); s.message("Not enough gold: " + r[4] + " needed."); return; }
            c.gold -= (Integer) r[4]; owned.add((int) typeId);
            log(c.name + " buys the look " + r[3]);
            s.send(new Out(-45).i(c.gold));
            if (window == 105) { outfitWorn.put(c, (int) typeId); outfitWindow(s); } // worn at once
            else if (window == 102) { for (Object[] l : PARTS) if ((Integer) l[0] == typeId) lookParts(c)[(Integer) l[1]] = (short) (int) (Integer) l[2]; // put on at once
                sendLookParts(s); partsWindow(s); } // the parts first: the list labels its rows by them
            else { lookWindow(s, window); sendLookParts(s); } // by which the open window relabels its bought rows
            s.message("Bought " + r[3] + " for " + r[4] + " gold."); return;
        }
        if (window != STONE_SHOP) { buy(s, typeId, qty); return; }
        if (typeId < 44 || typeId >= 44 + STONES.length || qty <= 0) { s.message("That is not for sale."); return; }
        Object[] r = STONES[typeId - 44];
        int cost = (Integer) r[4] * qty;
        if (cost > c.gold) { log(c.name + " cannot pay " + cost); s.message("Not enough gold: " + cost + " needed."); return; }
        c.gold -= cost; c.stones.merge((int) typeId, (int) qty, Integer::sum);
        log(c.name + " buys " + qty + " " + r[1] + " at the stone shop");
        s.send(new Out(-45).i(c.gold));
        stoneRow(s, typeId);
        s.message("Bought " + qty + " " + r[1] + " for " + cost + " gold.");
    }

    // ---------------------------------------------------------------- the crew's flag (window type 107)
    // The flags a captain picks from: the id is the flag's icon (image 7000 + id, the table the client
    // draws a crew's emblem from, over its members and on their ships), then its name. No rubies are
    // kept here, so they go unpriced (the row's price short: 0)
    static final String[] FLAGS = {"Skull and Bones", "Crossed Swords", "Rising Sun", "Anchor"};
    static final Map<Clan, Integer> crewFlags = new HashMap<>();

    static int flag(Clan cl) { return crewFlags.getOrDefault(cl, 0); }

    /** -83 window type 107 (a row: short id, short icon, name, text, short ruby price): the flags,
     *  the crew's own told by its text; a row's Select asks whether to fly it, then -18 [107][id][1]. */
    static void flagWindow(Session s) {
        Clan cl = s.chr.clan;
        if (cl == null) { s.message("Only a crew flies a flag: found one first (Crew)."); return; }
        Out o = new Out(ITEM_WINDOW).b(107).u("Crew flags").b(107).s(FLAGS.length);
        for (int i = 0; i < FLAGS.length; i++) o.s(i).s(i).u(FLAGS[i]).u(i == flag(cl) ? "Flying over " + cl.name + "." : "Not flown.").s(0);
        s.send(o);
    }

    /** -18 [107][id]: the captain raises the flag; each member's map sees it (-52 [5]: who, crew, flag, rank). */
    static void pickFlag(Session s, short id) {
        Chr c = s.chr;
        Clan cl = c.clan;
        if (cl == null || id < 0 || id >= FLAGS.length) { s.message("There is no such flag."); return; }
        if (rank(c) != 0) { s.message("Only the captain picks the crew's flag."); return; }
        crewFlags.put(cl, (int) id);
        log(c.name + " raises the " + FLAGS[id] + " over the crew " + cl.name);
        for (Chr m : cl.members) if (m.session != null) showCrew(m);
        flagWindow(s);
        s.message("The " + cl.name + " now fly the " + FLAGS[id] + ".");
    }

    /** -11 [typeId][window type] from a look window's owned row (its button, as the bag's wear sends it):
     *  105 an outfit, the player type (-75) its window marks; 108 a head, the hero's headPart (-104 [id][0][6],
     *  to all in the map); 102 a look part in its slot (-62, to all in the map); 103 a hat, kept as the hatPart
     *  the player card and the character list carry (no packet sets it in the map). Its window comes again. */
    static void wearLook(Session s, byte type, short typeId) {
        Chr c = s.chr;
        Object[] r = null;
        for (Object[] l : LOOKS) if ((Integer) l[1] == typeId && (Integer) l[0] == (type == 108 ? 112 : type)) r = new Object[] {l[2], l[3]}; // part, name
        for (Object[] l : PARTS) if (type == 102 && (Integer) l[0] == typeId) r = new Object[] {l[2], l[3]};
        for (Object[] l : OUTFITS) if (type == 105 && (Integer) l[0] == typeId) r = new Object[] {0, l[1]};
        if (r == null || !looksOwned.getOrDefault(c, Set.of()).contains((int) typeId)) { s.message("You do not have that."); return; }
        short part = (short) (int) (Integer) r[0];
        log(c.name + " wears the look " + r[1]);
        if (type == 105) { outfitWorn.put(c, (int) typeId); outfitWindow(s); }
        else if (type == 102) {
            for (Object[] l : PARTS) if ((Integer) l[0] == typeId) lookParts(c)[(Integer) l[1]] = part;
            for (Session o : inMap(c.map, null)) { Out parts = new Out(-62).s(c.id).b(0).b(3); for (short p : lookParts(c)) parts.s(p); o.send(parts); }
            partsWindow(s);
        } else if (type == 108) {
            c.head = part;
            for (Session o : inMap(c.map, null)) o.send(new Out(-104).s(c.id).b(0).b(6).s(part));
            lookWindow(s, (byte) 112);
        } else { c.body = part; lookWindow(s, (byte) 103); }
        s.message("You wear " + r[1] + ".");
    }

    static Chr findByName(String name) {
        for (Chr c : allChars.values()) if (c.name.equalsIgnoreCase(name.trim())) return c;
        return null;
    }

    /** The player card (handleNewPlayer, -42): name, hp/mp, level and exp, head and body, no badge,
     *  the six equipment slots as the worn record sends them (setEquipment reads 0, 1, 3 and 5), crew. */
    static void viewPlayer(Session s, Chr t) {
        if (t == null) { s.message("Nobody by that name."); return; }
        Out o = new Out(PLAYER_CARD).u(t.name).i(t.maxHp).i(t.maxMp).i(t.hp).i(t.mp).s(t.level).s(t.exp * 1000 / (t.level * LEVEL_EXP)).s(t.head).s(t.body).s(-1).b(6);
        for (int slot = 0; slot < 6; slot++) { Item e = equipped(t, slot); if (e == null) o.b(0); else wornRow(o.b(1), e).s(e.typeId); }
        s.send(o.b(t.clan == null ? 1 : 0).s(t.clan == null ? 0 : t.clan.id));
    }

    /** -5: a player the client has seen move but holds no details for (applyObjectUpdate), and his crew (-52 [5]); one gone
     *  since (his last move came in the same moment as his leave, 3 [2]) is removed, as for 46. */
    static void playerDetails(Session s, short id) {
        Chr t = allChars.get(id);
        if (t == null || t.session == null || !here(s, t.session)) { s.send(new Out(3).s(id).b(0)); return; }
        s.send(new Out(DETAILS).s(t.id).b(0).b(0).b(0).b(0).b(0).b(0).u(t.name).s(t.level).i(t.maxHp).i(t.hp).s(4).i(t.level).b(0).b(0)); // the second type byte: 0, a player
        if (t.clan != null) s.send(new Out(CLAN).b(5).s(t.id).s(t.clan.id).s(flag(t.clan)).b(rank(t))); // and his crew: one who comes into the map after showCrew learns it here
    }

    // friends (-29, onWorldItems): 0 ask a player by id, 3 accept an asking player, 1 remove, 2 list
    static final Map<Short, Set<Short>> friendsOf = new HashMap<>();
    static final Map<Short, Set<Short>> friendAsks = new HashMap<>(); // asked id -> asking ids

    static Set<Short> setOf(Map<Short, Set<Short>> map, short id) { return map.computeIfAbsent(id, k -> new LinkedHashSet<>()); }

    /** One friend row, in the layout of readShopItem: id, name, level, attack, defense, speed, online, map, level. */
    static Out friendRow(Out o, Chr f) {
        return o.i(f.id).u(f.name).s(f.level).s(f.stats[0]).s(f.stats[1]).s(f.stats[6]).b(f.session != null ? 1 : 0)
            .u(MAP_NAMES[f.map]).s(f.level);
    }

    static void friends(Session s, byte sub, int id) {
        Chr c = s.chr, t = allChars.get((short) id);
        if (sub == 0) {
            if (t == null || t == c) { s.message("Nobody by that id."); return; }
            if (setOf(friendsOf, c.id).contains(t.id)) { s.message(t.name + " is already your friend."); return; }
            setOf(friendAsks, t.id).add(c.id);
            log(c.name + " asks " + t.name + " to be friends");
            if (t.session != null) t.session.send(new Out(FRIENDS).b(0).s(c.id).u(c.name));
            s.message("Friend request sent to " + t.name + ".");
        } else if (sub == 3) {
            if (t == null || !setOf(friendAsks, c.id).remove(t.id)) { s.message("That request has expired."); return; }
            setOf(friendsOf, c.id).add(t.id); setOf(friendsOf, t.id).add(c.id);
            log(c.name + " and " + t.name + " are friends");
            s.send(friendRow(new Out(FRIENDS).b(3), t));
            if (t.session != null) t.session.send(friendRow(new Out(FRIENDS).b(3), c));
        } else if (sub == 1) {
            setOf(friendsOf, c.id).remove((short) id);
            log(c.name + " deletes a friend (" + id + ")");
            s.send(new Out(FRIENDS).b(1).i(id));
        } else if (sub == 2) {
            Set<Short> mine = setOf(friendsOf, c.id);
            Out o = new Out(FRIENDS).b(2).b(mine.size());
            for (short f : mine) friendRow(o, allChars.get(f));
            s.send(o);
        }
    }

    /** -30 (onShopData): the ranking, the ten characters with the highest level. A row: id, name,
     *  three look parts, the ranked value (its count), online, map name and the place (its icon). */
    static void ranking(Session s, byte kind, byte mode) {
        List<Chr> top = new ArrayList<>(allChars.values());
        top.sort((a, b) -> b.level != a.level ? b.level - a.level : b.exp - a.exp);
        if (top.size() > 10) top = top.subList(0, 10);
        log(s.chr.name + " asks for the ranking");
        if (kind == 6 || kind == 9) { rankingPage(s, kind, (byte) 0); return; }
        Out o = new Out(RANKING).b(kind).u("Top level").b(mode).b(top.size());
        for (int i = 0; i < top.size(); i++) { Chr c = top.get(i);
            o.i(c.id).u(c.name).s(c.head).s(c.body).s(-1).s(c.level).b(c.session != null ? 1 : 0).u(MAP_NAMES[c.map]).s(i); }
        s.send(o);
    }

    /** A ranking list by kind (onShopData): 6 the gear worn or carried, best first, five rows a page
     *  (readItemBasic: short id, name, text, icon, place), which its arrows turn (-48 [3][kind][page]);
     *  9 the players' stat cards, strongest first (readItemStats: int id, name, six stats, int level,
     *  int exp), which the client pages itself; the others the level ranking. */
    static final int RANK_PAGE = 5;

    static void rankingPage(Session s, byte kind, byte page) {
        if (kind != 6 && kind != 9) { ranking(s, kind, page); return; }
        List<Chr> chars = new ArrayList<>(allChars.values());
        if (kind == 9) {
            chars.sort((a, b) -> power(b) - power(a));
            if (chars.size() > 10) chars = chars.subList(0, 10);
            log(s.chr.name + " asks for the fighters' cards");
            Out o = new Out(RANKING).b(9).u("Top fighters").b(0).b(chars.size());
            for (Chr c : chars) o.i(c.id).u(c.name).s(c.stats[0] + wornPower(c, 0)).s(c.stats[1] + wornPower(c, 2)).s(c.maxHp).s(c.maxMp).s(c.stats[4]).s(c.stats[5]).i(c.level).i(c.exp);
            s.send(o);
            return;
        }
        List<Object[]> gear = new ArrayList<>(); // owner, item
        for (Chr c : chars) for (Item it : c.items) if ((Integer) ITEMS[it.typeId - 1][2] == 0 || (Integer) ITEMS[it.typeId - 1][2] == 2) gear.add(new Object[] {c, it});
        gear.sort((a, b) -> gearPower((Item) b[1]) - gearPower((Item) a[1]));
        int pages = Math.max(1, (gear.size() + RANK_PAGE - 1) / RANK_PAGE);
        page = (byte) Math.max(0, Math.min(pages - 1, page)); // before the first or past the last: that one again
        log(s.chr.name + " asks for the gear ranking, page " + (page + 1) + " of " + pages);
        int from = page * RANK_PAGE, to = Math.min(gear.size(), from + RANK_PAGE);
        Out o = new Out(RANKING).b(6).u("Top gear " + (page + 1) + "/" + pages).b(page).b(to - from);
        for (int i = from; i < to; i++) { Chr c = (Chr) gear.get(i)[0]; Item it = (Item) gear.get(i)[1]; Object[] t = ITEMS[it.typeId - 1];
            o.s(c.id).u(t[1] + (it.level > 0 ? " +" + it.level : "")).u(c.name).s((Integer) t[3]).s(i); }
        s.send(o);
    }

    static int power(Chr c) { return c.stats[0] + wornPower(c, 0) + c.stats[1] + wornPower(c, 2); }
    static int gearPower(Item it) { return (Integer) ITEMS[it.typeId - 1][5] + it.level; }

    /** -36 [int id]: a ranked row's Help (a friend row's too): that player's card (-42). */
    static void rankedPlayer(Session s, int id) {
        Chr t = allChars.get((short) id);
        if (t != null) log(s.chr.name + " looks at " + t.name + "'s card");
        viewPlayer(s, t);
    }

    // party requests: the party entry on one in a group (-25 [0]) asks its leader to take one in
    // (-25 [7], a notice); the leader's party entry on the one who asked takes him in: -25 [1] his
    // row to the members, -25 [5] the group to him
    static final Map<Short, Party> joinAsks = new HashMap<>(); // asking id -> the group asked

    static void joinParty(Session s, Session t) {
        Chr c = s.chr;
        if (t.chr.party == null) {
            Party p = c.party;
            if (p.members.get(0) != c) { s.message("Only the leader takes players in."); return; }
            joinAsks.remove(t.chr.id);
            if (p.members.size() >= 5) { s.message("The group is full."); return; }
            Out row = new Out(-25).b(1).s(t.chr.id).u(t.chr.name).s(t.chr.map).b(0).b(t.chr.level - 1);
            for (Chr m : p.members) if (m.session != null) m.session.send(row);
            p.members.add(t.chr); t.chr.party = p;
            log(c.name + " takes " + t.chr.name + " into the party");
            Out o = new Out(-25).b(5).b(p.members.size());
            for (Chr m : p.members) o.s(m.id).u(m.name).s(m.map).b(p.members.get(0) == m ? 1 : 0).b(m.level - 1);
            t.send(o);
            return;
        }
        if (c.party != null) { s.message(t.chr.name + " is already in a group."); return; }
        Chr leader = t.chr.party.members.get(0);
        joinAsks.put(c.id, t.chr.party);
        log(c.name + " asks to join " + leader.name + "'s party");
        if (leader.session != null) leader.session.send(new Out(-25).b(7).s(c.id).u(c.name));
        s.message("Request sent to " + leader.name + ".");
    }

    // pets: the NPC's Pets option opens the pet panel (TeamPanel) with -85 [0]; its 47 [1] calls out the
    // strongest pet the level allows (closing the pet list), its 47 [3] calls it back or, with none
    // out, opens the pet list (47 [3]); [-1] leaves the panel for the map; -86 [0][pet id] calls a pet
    // out or back (handleEffectUpdate slot 0, -85 [1] out and [3] back for the panel's buttons)
    static final String[] PETS = {"Going Merry", "Den Den Mushi", "Kung-fu Dugong"};

    static void petPanel(Session s, byte sub) {
        Chr c = s.chr;
        if (sub == 1) { s.send(new Out(47).b(1)); if (c.pet < 0) pet(s, (short) Math.min(PETS.length - 1, (c.level - 1) / 5)); return; }
        if (sub == 3 && c.pet >= 0) { pet(s, c.pet); return; }
        if (sub == -1) { enterRoom(s); return; } // the panel's Back: the map comes back
        Out o = new Out(47).b(2).b(PETS.length);
        for (int i = 0; i < PETS.length; i++) o.b(Math.max(1, c.level - i * 5));
        s.send(o);
        if (sub == 3) s.send(new Out(47).b(3));
    }

    // the pet panel's points and slot: a pet called back brings a point for each minute it was out
    // (at least one), -85 [4] the points (the HUD's third count), and rests PET_REST seconds, -85 [5]
    // the seconds on the panel's call-out button; a call-out while it rests is refused
    static final int PET_REST = 30;
    static final Map<Short, long[]> petTimes = new HashMap<>(); // character id -> out since, rests until, points

    static void petCall(Session s, byte sub, short petId) {
        Chr c = s.chr; short before = c.pet; long now = System.currentTimeMillis();
        long[] t = petTimes.computeIfAbsent(c.id, k -> new long[3]);
        long left = (t[1] - now + 999) / 1000;
        if (before < 0 && (sub == 1 || petId >= 0) && left > 0) {
            log(c.name + " calls a pet out: it rests " + left + " s more");
            s.send(new Out(-85).b(5).i((int) left)); s.message("Your pet rests: " + left + " s more."); return;
        }
        if (petId >= 0) pet(s, petId); else petPanel(s, sub);
        if (before < 0 && c.pet >= 0) t[0] = now;
        if (before < 0 || c.pet >= 0) return;
        int points = (int) Math.max(1, (now - t[0]) / 60000);
        t[2] += points; t[1] = now + PET_REST * 1000;
        log(c.name + " calls " + PETS[before] + " back: " + points + " points (" + t[2] + " in all), it rests " + PET_REST + " s");
        s.send(new Out(-85).b(4).i((int) t[2]));
        s.send(new Out(-85).b(5).i(PET_REST));
    }

    static void pet(Session s, short petId) {
        Chr c = s.chr;
        if (petId < 0 || petId >= PETS.length || c.level < 1 + petId * 5) { s.message("That pet needs level " + (1 + petId * 5) + "."); return; }
        if (c.pet == petId) { c.pet = -1; s.send(new Out(-86).b(1).b(0)); s.send(new Out(-85).b(3)); return; }
        c.pet = petId; // out for 600 minutes; remaining -1: the panel shows that time, not a countdown
        s.send(new Out(-86).b(0).b(0).s(petId).s(petId).b(0).u(PETS[petId]).s(600).s(-1).s(Math.max(1, c.level - petId * 5)));
        s.send(new Out(-85).b(1));
    }

    /** 22 (handleSkillSlots): the skills a unit casts by itself (formationIds); none for a player. */
    static void sendSkillBar(Session s) {
        s.send(new Out(22).s(s.chr.id).b(0));
    }

    // quests (-23, onEntityUpdate): quest q asks for four monsters of one kind; the first map's NPC
    // gives quests 1 and 2, the second map's quest 3; -23 [1][quest] takes a quest, [4][quest] hands
    // it in. A quest's text is lines split on '>', each led by 1 (the NPC says it) or 0 (the player).
    static int giver(int q) { return 100 + (q - 1) / 2; }
    static int questLevel(int q) { return 1 + (q - 1) * 3; }

    static Out questRow(Out o, Chr c, int q) {
        int mobType = 1 + ((q - 1) * 2) % MONSTERS.length, need = 4;
        String mob = (String) MONSTERS[mobType - 1][1], title = mob + " hunt", npc = NPC_NAMES[(giver(q) - 100) % NPC_NAMES.length];
        int state = c.quests.getOrDefault(q, 0), kills = c.questKills.getOrDefault(q, 0);
        if (state == 0)      // role 0: open
            o.s(q).b(0).b(0).u(title).s(giver(q)).u("1" + mob + "s trouble us. Beat " + need + " of them for me.>0I am on it!").b(1).u("Will you help?").u(npc + ", level " + questLevel(q)).s(questLevel(q));
        else if (state == 1) // role 1: taken, with the kill count
            o.s(q).b(0).b(0).u(title).s(giver(q)).u("Beat " + need + " " + mob + " first.").u("Beat " + need + " " + mob + ".").b(1).b(1)
             .s(mobType).s(need).s(Math.min(kills, need)).u(50 * q + " gold").s((giver(q) - 100) % MAP_NAMES.length); // note: the reward; the map of its monsters
        else                 // role 2: done, to hand in
            o.s(q).b(0).b(0).u(title).s(giver(q)).s(giver(q)).u("1Well done! Here is your reward.").b(1).u("Well done!").u("").u("Come back to " + npc + ".");
        return o;
    }

    static int questRole(Chr c, int q) { int st = c.quests.getOrDefault(q, 0); return st >= 2 ? 2 : st; }

    static void sendQuests(Session s) {
        Chr c = s.chr;
        Out o = new Out(QUESTS).b(0);
        for (int role = 0; role < 3; role++) {
            List<Integer> list = new ArrayList<>();
            for (int q = 1; q <= MAP_NAMES.length; q++) if (questRole(c, q) == role && c.quests.getOrDefault(q, 0) < 3) list.add(q);
            o.b(list.size());
            for (int q : list) questRow(o, c, q);
        }
        s.send(o);
    }

    static void quest(Session s, byte sub, short q) {
        Chr c = s.chr;
        if (q < 1 || q > MAP_NAMES.length) return;
        int state = c.quests.getOrDefault((int) q, 0);
        if (sub == 1 && state == 0) {
            if (c.level < questLevel(q)) { s.message("Come back at level " + questLevel(q) + "."); return; }
            c.quests.put((int) q, 1); c.questKills.put((int) q, 0);
            log(c.name + " takes quest " + q);
            s.send(questRow(new Out(QUESTS).b(1).b(1), c, q));
            s.message("Quest taken: beat 4 " + MONSTERS[((q - 1) * 2) % MONSTERS.length][1] + "."); // closes the client's wait notice
        } else if (sub == 4 && state == 2) {
            c.quests.put((int) q, 3);
            log(c.name + " hands in quest " + q);
            c.gold += 50 * q; c.exp += 8 * q;
            s.send(new Out(QUESTS).b(2).s(q));
            s.send(new Out(-45).i(c.gold));
            sendPlayerInfo(s);
            s.message("Quest done: " + (50 * q) + " gold, " + (8 * q) + " exp.");
        }
    }

    static void questKill(Session s, Mob m) {
        Chr c = s.chr;
        for (int q = 1; q <= MAP_NAMES.length; q++) {
            int mobType = 1 + ((q - 1) * 2) % MONSTERS.length;
            if (c.quests.getOrDefault(q, 0) != 1 || m.type != mobType) continue;
            int kills = c.questKills.merge(q, 1, Integer::sum);
            if (kills >= 4) { c.quests.put(q, 2); s.send(questRow(new Out(QUESTS).b(1).b(2), c, q)); }
            else s.send(questRow(new Out(QUESTS).b(1).b(1), c, q));
        }
    }

    // ---------------------------------------------------------------- duel, mini-game, forms, crew
    // duel (-63): 1 look for an opponent, 4 accept the opponent, 2 or 5 give up
    static final Map<Session, Session> duels = new HashMap<>();
    static final Set<Session> duelReady = new HashSet<>();
    static final Map<Short, Short> challenges = new HashMap<>(); // challenged id -> challenger id

    /** -35: 0 challenges a player in the map (handleNpcTalk's notice: challenger, name, bet), 1 takes a challenge up. */
    static void challenge(Session s, byte sub, short id) {
        Chr c = s.chr;
        Session t = online(id);
        if (sub == 0) {
            if (t == null || t == s || !here(s, t)) { s.message("That player is not here."); return; }
            challenges.put(t.chr.id, c.id);
            log(c.name + " challenges " + t.chr.name + " to a duel");
            t.send(new Out(-35).b(0).s(c.id).u(c.name).s(10 * Math.min(c.level, t.chr.level)));
            s.message("You challenged " + t.chr.name + ".");
        } else if (sub == 1) {
            Short from = challenges.remove(c.id);
            if (t == null || from == null || from != id || duels.containsKey(s) || duels.containsKey(t)) { s.message("That challenge is over."); return; }
            for (Session x : new Session[] {s, t}) x.send(new Out(-63).b(0).s(Math.min(c.level, t.chr.level))); // opens the match panel
            pair(s, t);
        }
    }

    /** The two are matched (state 1, the search, then 3: the opponent and the ready countdown); not both ready in 30 s calls it off. */
    static void pair(Session s, Session o) {
        duels.put(s, o); duels.put(o, s);
        log("duel: " + s.chr.name + " against " + o.chr.name);
        for (Session x : new Session[] {s, o}) {
            Session y = duels.get(x);
            x.send(new Out(-63).b(1)); // the match panel's search (state 1) slides the two figures apart, as where no opponent waited
            x.send(new Out(-63).b(3).u(y.chr.name).b(Math.max(1, Math.min(5, (int) y.chr.kind))));
        }
        timer.schedule(() -> { synchronized (world) {
            if (duels.get(s) == o) for (Session x : new Session[] {s, o}) { duels.remove(x); duelReady.remove(x); x.send(new Out(-63).b(6).u("Not ready in time: the duel is off.")); }
        } }, 31, TimeUnit.SECONDS);
    }

    static void duel(Session s, byte sub) {
        if (sub == 1) {
            if (duels.containsKey(s)) return;
            if (duelWaiting == null || duelWaiting == s || duelWaiting.chr == null) {
                duelWaiting = s; s.send(new Out(-63).b(1)); // the client's state 1: finding an opponent
                return;
            }
            Session o = duelWaiting; duelWaiting = null;
            pair(s, o);
        } else if (sub == 4) {
            Session o = duels.get(s);
            if (o == null) return;
            duelReady.add(s);
            s.send(new Out(-63).b(4).b(0)); o.send(new Out(-63).b(4).b(1));
            if (!duelReady.contains(o)) return;
            Chr a = s.chr, b = o.chr;
            int bet = 10 * Math.min(a.level, b.level);
            int powerA = a.level * 10 + a.stats[0] + random.nextInt(20), powerB = b.level * 10 + b.stats[0] + random.nextInt(20);
            Chr win = powerA >= powerB ? a : b, lose = win == a ? b : a;
            int moved = Math.min(bet, lose.gold);
            win.gold += moved; lose.gold -= moved;
            log("duel: " + win.name + " wins " + moved + " gold");
            for (Session x : new Session[] {s, o}) {
                x.send(new Out(-63).b(6).u(win.name + " wins " + moved + " gold."));
                x.send(new Out(-45).i(x.chr.gold));
                duels.remove(x); duelReady.remove(x);
            }
        } else if (sub == 2 || sub == 5) {
            if (duelWaiting == s) duelWaiting = null;
            Session o = duels.remove(s);
            duelReady.remove(s);
            if (o != null) { duels.remove(o); duelReady.remove(o); o.send(new Out(-63).b(6).u(s.chr.name + " gave up.")); log("duel: " + s.chr.name + " gives up"); }
            s.send(new Out(-63).b(6).u("Duel cancelled."));
        }
    }

    // mini-games: two exits of Orange Town lead into a game's room instead of a map, the Red Line
    // race (ScrollBackground, a path mode 5 room without a map) and the sky stage (StageScene, path
    // mode 8). Once the client is ready in it (0), the keys to press go out, one arrow image each,
    // and the time (-72 [0] for the race, [3] for the sky). The keys come back as -72 [game][0
    // left, 1 up, 2 right, 3 down] and are checked in turn: all of them win (race -72 [2]: the
    // ship climbs the Red Line; sky [5]: the ship goes up), a wrong one or the time running out
    // on the server's clock loses (race [1]: the ship crashes; sky [4]: it falls). Then the world
    // returns, three tiles inside the exit. The race's own reports (its time out [0][10], its end
    // [1][0] and [2][0]) need no answer: its clock may have run out before the keys reached it.
    // Exits: map, exit tile x, y, game (0 race, 3 sky), the room's map id and path mode, name.
    static final Object[][] GAME_EXITS = {{2, MAP_W - 1, 7, 0, 91, 5, "Red Line"}, {2, 16, 0, 3, 90, 8, "Sky Island"}};
    static final int GAME_KEYS = 4, GAME_MILLIS = 30000;
    static final class Run { byte game; short room; byte[] keys = new byte[GAME_KEYS]; int done; boolean over; ScheduledFuture<?> timeout; }
    static final Map<Session, Run> runs = new HashMap<>(); // from the game's room until the world's

    static void startGame(Session s, Object[] exit) {
        Chr c = s.chr;
        int x = (Integer) exit[1], y = (Integer) exit[2];
        c.x = (short) ((x == 0 ? 3 : x == MAP_W - 1 ? x - 3 : x) * TILE); c.y = (short) ((y == 0 ? 3 : y == MAP_H - 1 ? y - 3 : y) * TILE);
        Run r = new Run();
        r.game = (byte) (int) (Integer) exit[3];
        r.room = (short) (int) (Integer) exit[4];
        runs.put(s, r);
        log(c.name + " enters " + exit[6]);
        s.send(new Out(ROOM).s(r.room).b(0).b(0).s(c.x).s(c.y).i(c.maxHp).i(c.hp).i(c.maxMp).i(c.mp)
            .b(0).b((Integer) exit[5]).b(0).s(0).b(-1).b(0).b(0).u((String) exit[6]));
    }

    static void gameKeys(Session s, Run r) {
        Out o = new Out(-72).b(r.game).b(GAME_KEYS);
        for (int i = 0; i < GAME_KEYS; i++) {
            byte[] png = arrow(r.keys[i] = (byte) random.nextInt(4));
            o.i(png.length).raw(png);
        }
        s.send(o.i(GAME_MILLIS));
        r.timeout = timer.schedule(() -> { synchronized (world) { if (!r.over) gameEnd(s, r, false); } },
            GAME_MILLIS, TimeUnit.MILLISECONDS);
    }

    static void miniGame(Session s, byte game, byte key) {
        Run run = runs.get(s);
        if (run == null || run.timeout == null || run.over || game != run.game || key == 10) return;
        log(s.chr.name + ": key " + key + (key == run.keys[run.done] ? ", right" : ", wrong"));
        if (key != run.keys[run.done]) gameEnd(s, run, false);
        else if (++run.done == GAME_KEYS) gameEnd(s, run, true);
    }

    static void gameEnd(Session s, Run run, boolean won) {
        run.over = true;
        run.timeout.cancel(false);
        log(s.chr.name + (won ? " wins" : " loses") + " the " + (run.game == 0 ? "race" : "sky stage"));
        s.send(new Out(-72).b(run.game == 0 ? (won ? 2 : 1) : (won ? 5 : 4)));
        if (won) { s.chr.gold += 100; s.send(new Out(-45).i(s.chr.gold)); }
        timer.schedule(() -> { synchronized (world) { // the ship has climbed, gone up, crashed or fallen
            runs.remove(s);
            if (sessions.contains(s)) enterRoom(s);
        } }, run.game == 0 ? 6 : 2, TimeUnit.SECONDS);
    }

    /** A plain tile sheet: the ground tiles (the first column of ten) sand, the others rock, each tile edged. */
    static byte[] tileSheet() {
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(10 * TILE, 10 * TILE, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = img.createGraphics();
        for (int x = 0; x < 10; x++)
            for (int y = 0; y < 10; y++) {
                g.setColor(new java.awt.Color(x == 0 ? 0xD8C08A : 0x6A6258));
                g.fillRect(x * TILE, y * TILE, TILE, TILE);
                g.setColor(new java.awt.Color(x == 0 ? 0xC8AE78 : 0x5A5248));
                g.drawRect(x * TILE, y * TILE, TILE - 1, TILE - 1);
            }
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try { javax.imageio.ImageIO.write(img, "png", png); } catch (IOException e) { }
        return png.toByteArray();
    }

    /** A 24-pixel white arrow pointing the key's way, as a PNG. */
    static byte[] arrow(int key) {
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(24, 24, java.awt.image.BufferedImage.TYPE_INT_ARGB);
        java.awt.Graphics2D g = img.createGraphics();
        g.setColor(java.awt.Color.WHITE);
        g.rotate(Math.PI / 2 * (key - 1), 12, 12); // the up arrow, turned
        g.fillPolygon(new int[] {12, 22, 2}, new int[] {2, 22, 22}, 3);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try { javax.imageio.ImageIO.write(img, "png", png); } catch (IOException e) { }
        return png.toByteArray();
    }

    /** The gift-code form (-81): one field, answered with -58. */
    static void giftForm(Session s) { s.send(new Out(-81).s(GIFT_FORM).u("Exchange gift").b(1).u("Gift code")); }

    /** -58: the fields of a -81 form; the gift-code form's one field is a code, credited once. */
    static void form(Session s, short form, List<String> fields) {
        if (form != GIFT_FORM || fields.isEmpty()) { log(s.chr.name + ": no form " + form); return; }
        String code = fields.get(0).trim().toUpperCase();
        for (String[] g : GIFT_CODES) {
            if (!g[0].equals(code)) continue;
            if (!s.chr.giftsUsed.add(code)) { s.message("Code " + code + " was already used."); return; }
            s.chr.gold += Integer.parseInt(g[1]);
            s.send(new Out(-45).i(s.chr.gold));
            s.message("Code " + code + ": " + g[1] + " gold."); log(s.chr.name + " is credited " + g[1] + " gold for code " + code);
            return;
        }
        s.message("Unknown code " + code + ".");
    }

    // missions (37): each is done by what the hero did (level, a skill's level); a done one is
    // claimed once for its gold. Rows: name, text, progress k, need n, icon (a pet sprite), state
    // (0 in progress, 1 claimable, 2 claimed)
    static final Object[][] MISSIONS = {
        {"First fights", "Reach level 2: 100 gold.", 100},
        {"Iron fist", "Punch to level 2: 150 gold.", 150},
        {"Captain's road", "Reach level 5: 500 gold.", 500},
    };
    static final Map<Short, Set<Integer>> missionsClaimed = new HashMap<>(); // character id -> missions claimed

    static int[] missionProgress(Chr c, int m) { // k, n
        if (m == 1) return new int[] {Math.min(c.skills[0], 2), 2};
        int n = m == 0 ? 2 : 5;
        return new int[] {Math.min(c.level, n), n};
    }

    static byte missionState(Chr c, int m) {
        if (missionsClaimed.getOrDefault(c.id, Set.of()).contains(m)) return 2;
        int[] kn = missionProgress(c, m);
        return (byte) (kn[0] >= kn[1] ? 1 : 0);
    }

    /** The NPC's Missions row: the list (37 [0]) of the missions, their progress and state. */
    static void missions(Session s) {
        Out o = new Out(37).b(0).u("Missions").b(MISSIONS.length);
        for (int m = 0; m < MISSIONS.length; m++) {
            int[] kn = missionProgress(s.chr, m);
            o.u((String) MISSIONS[m][0]).u((String) MISSIONS[m][1]).i(kn[0]).i(kn[1]).s(m + 1).b(missionState(s.chr, m));
        }
        s.send(o);
    }

    /** 37 [1][row]: a claimable mission's row pays its gold once; the row in the open list becomes claimed (37 [1][row][2]). */
    static void missionClaim(Session s, byte m) {
        Chr c = s.chr;
        if (m < 0 || m >= MISSIONS.length) return;
        byte state = missionState(c, m);
        if (state != 1) { s.message(state == 2 ? "That mission was already claimed." : "That mission is not done yet."); return; }
        missionsClaimed.computeIfAbsent(c.id, k -> new HashSet<>()).add((int) m);
        int gold = (Integer) MISSIONS[m][2];
        c.gold += gold;
        log(c.name + " claims the mission " + MISSIONS[m][0] + ": " + gold + " gold");
        s.send(new Out(37).b(1).b(m).b(2));
        s.send(new Out(-45).i(c.gold));
    }

    // the party's ready-check (-74): the leader starts it from the NPC's row; each member gets the
    // list (0: check id, members with their maps, the leader first and ready) and answers Yes (1)
    // or No (2); a Yes marks the row ready (1), a No marks it refused (3) and ends the check; all
    // ready ends it too (2: a message)
    static final class ReadyCheck { short id; Party party; Set<Chr> ready = new HashSet<>(); }
    static final Map<Party, ReadyCheck> readyChecks = new HashMap<>();
    static short nextReadyCheck = 1;

    static void readyCheck(Session s) {
        Party p = s.chr.party;
        if (p == null) { s.message("A ready check needs a party."); return; }
        if (p.members.get(0) != s.chr) { s.message("Only the party leader starts a ready check."); return; }
        ReadyCheck r = new ReadyCheck(); r.id = nextReadyCheck++; r.party = p; r.ready.add(s.chr);
        readyChecks.put(p, r);
        Out o = new Out(-74).b(0).s(r.id).u("Ready?").b(p.members.size());
        for (Chr m : p.members) o.s(m.id).u(m.name).s(m.map);
        log(s.chr.name + " starts a ready check of " + p.members.size());
        readySend(r, o);
    }

    static void readySend(ReadyCheck r, Out o) { for (Chr m : r.party.members) if (m.session != null) m.session.send(o); }

    static void readyAnswer(Session s, byte sub, short id) {
        Chr c = s.chr;
        ReadyCheck r = c.party == null ? null : readyChecks.get(c.party);
        if (r == null || r.id != id || (sub != 1 && sub != 2)) return;
        if (sub == 2) {
            readyChecks.remove(r.party);
            log(c.name + " is not ready");
            readySend(r, new Out(-74).b(3).s(r.id).s(c.id));
            readySend(r, new Out(-74).b(2).s(r.id).u(c.name + " is not ready."));
            return;
        }
        if (!r.ready.add(c)) return;
        log(c.name + " is ready");
        readySend(r, new Out(-74).b(1).s(r.id).s(c.id));
        if (!r.ready.containsAll(r.party.members)) return;
        readyChecks.remove(r.party);
        readySend(r, new Out(-74).b(2).s(r.id).u("All " + r.party.members.size() + " are ready."));
    }

    // the zone grid (23): a map's zones, numbered; a cell's state: 0 empty, 1 with players, 2 full,
    // 3 the hero's own. The pick comes as -16 [0][zone], as a stat point on the first stat does:
    // it is the pick while the grid sent waits for one (until the menu bar, where stat points are
    // added, opens). A pick moves the hero there: the room again with its zone (loadRoom's first
    // byte, the map banner's number); players see, hear and meet those of their zone only
    // (inZone), while the monsters and their loot are the whole map's
    static final int ZONES = 5, ZONE_FULL = 5;
    static final Map<Short, Integer> zones = new HashMap<>(); // character id -> its zone (of the map it is on)
    static final Set<Session> zoneGrids = new HashSet<>(); // the sessions whose grid waits for a pick

    static int zone(Chr c) { return zones.getOrDefault(c.id, 0); } // a login, a new map: the first zone

    /** The players of s's map in his zone, but except: those who see him, and what goes "to the map" (the monsters, one set a map, are the whole map's). */
    static List<Session> inZone(Session s, Session except) {
        List<Session> list = new ArrayList<>();
        for (Session o : inMap(s.chr.map, except)) if (zone(o.chr) == zone(s.chr)) list.add(o);
        return list;
    }

    static boolean here(Session s, Session t) { return t.chr.map == s.chr.map && zone(t.chr) == zone(s.chr); }

    static int zoneCount(int map, int zone) {
        int n = 0;
        for (Session o : inMap(map, null)) if (zones.getOrDefault(o.chr.id, 0) == zone) n++;
        return n;
    }

    static void zoneGrid(Session s) {
        Out o = new Out(23).b(ZONES);
        for (int z = 0; z < ZONES; z++) {
            int n = zoneCount(s.chr.map, z);
            o.b(zones.getOrDefault(s.chr.id, 0) == z ? 3 : n >= ZONE_FULL ? 2 : n > 0 ? 1 : 0);
        }
        zoneGrids.add(s);
        s.send(o);
    }

    /** -16 [0][zone] while the grid waits: the zone picked (true); otherwise a stat point (false). */
    static boolean zonePick(Session s, byte mode, short zone) {
        if (mode != 0 || !zoneGrids.remove(s)) return false;
        Chr c = s.chr;
        if (zone < 0 || zone >= ZONES) return true;
        if (zones.getOrDefault(c.id, 0) == zone) { s.message("You are already in zone " + (zone + 1) + "."); return true; }
        if (zoneCount(c.map, zone) >= ZONE_FULL) { s.message("Zone " + (zone + 1) + " is full."); return true; }
        for (Session o : inZone(s, s)) o.send(new Out(3).s(c.id).b(2)); // gone from the old zone's screens
        zones.put(c.id, (int) zone);
        log(c.name + " moves to zone " + (zone + 1) + " of " + MAP_NAMES[c.map]);
        s.loading = true;
        enterRoom(s); // the room again with its zone (loadRoom clears the others, the banner shows it): the new zone's players both ways
        zoneNotes.add(s);
        return true;
    }

    static final Set<Session> zoneNotes = new HashSet<>(); // moved to a zone: told when its room is ready (the world's screen closes a popup sent with the room)

    static void zoneTold(Session s) {
        if (zoneNotes.remove(s)) s.message("You are in zone " + (zone(s.chr) + 1) + " of " + MAP_NAMES[s.chr.map] + ".");
    }

    // the personal-information form (-103 [0]): a registered account (not a guest's quick play) is
    // asked at its login, over the character list, for its holder's identity (the play-time
    // limit's check) until it answers; the answer (client -103: full name, birth date, address,
    // ID, issue date, issue place, phone) is kept
    static final Map<String, List<String>> personalInfo = new HashMap<>(); // account user -> the form's answers

    static void personalForm(Session s) {
        if (s.account != null && s.account.token == null && !personalInfo.containsKey(s.account.user)) s.send(new Out(-103).b(0));
    }

    static void personalAnswer(Session s, DataInputStream p) throws IOException {
        if (s.account == null) return;
        List<String> fields = new ArrayList<>();
        while (p.available() > 0) fields.add(p.readUTF().trim());
        if (fields.size() < 4 || fields.get(0).isEmpty() || fields.get(3).isEmpty()) { s.message("Fill in at least your full name and ID."); return; }
        if (s.account.token != null || personalInfo.containsKey(s.account.user)) return;
        personalInfo.put(s.account.user, fields);
        log(s.account.user + "'s personal information is kept: " + String.join(", ", fields));
        s.message("Thank you, " + fields.get(0) + ": your information is kept.");
    }

    // crew (-52): 5 create with a name (in a crew: the captain's announcement), 9 ask for the crew's record,
    // 7 invite a player by name (on a request's row in the crew chat: take the asker in),
    // 16 accept an invitation by crew name, 10 invite a player by id, 11 ask to join a crew by its
    // id (a request row in its chat), 12 accept an invitation by crew id, 4 (the own card's) leave;
    // the crew panel's other jobs are in crewJob
    static final Map<Short, Short> crewInvites = new HashMap<>(); // invited id -> crew id
    static final Map<Short, short[]> crewRequests = new HashMap<>(); // request row id -> asker id, crew id
    static short nextCrewLine = 1;
    static void clan(Session s, DataInputStream p) throws IOException {
        byte sub = p.readByte();
        String text = ""; int value = 0;
        if (sub == 0 || sub == 1 || sub == 2 || sub == 3 || sub == 5) { text = p.readUTF(); value = p.readByte(); } // a name or a line, and a byte (3: the rank)
        else if (sub == 10 || sub == 11 || sub == 12) value = p.readInt();
        else if (sub == 7 || sub == 16) { text = p.readUTF(); value = p.readInt(); }
        Chr c = s.chr;
        if (sub == 5) {
            text = text.trim();
            if (c.clan != null && rank(c) != 0) { s.message("Only the captain writes the announcement."); return; }
            if (c.clan != null) { // the captain's tap on the announcement: the crew's new announcement
                c.clan.notice = text;
                for (Chr m : c.clan.members) if (m.session != null) m.session.send(new Out(CLAN).b(14).u(text));
                return;
            }
            if (text.length() < 3) { s.message("A crew name has at least 3 letters."); return; }
            for (Clan x : clans) if (x.name.equalsIgnoreCase(text)) { s.message("That crew name is taken."); return; }
            if (c.gold < 100) { s.message("A crew costs 100 gold."); return; }
            c.gold -= 100; s.send(new Out(-45).i(c.gold));
            Clan cl = new Clan(); cl.id = nextClanId++; cl.name = text; cl.leader = c.name; cl.members.add(c); c.clan = cl;
            clans.add(cl);
            log(c.name + " founds the crew " + text);
            sendClan(s);
            s.send(new Out(CLAN).b(14).u(cl.notice)); // the open panel's announcement is the crew's, no longer the naming prompt
            showCrew(c);
        } else if (sub == 9) {
            if (c.clan == null) { s.message("You are not in a crew."); return; }
            sendClan(s);
        } else if (sub == 11) {
            Clan cl = null;
            for (Clan x : clans) if (x.id == value) cl = x;
            if (cl == null || c.clan != null) { s.message("Cannot join that crew."); return; }
            crewRequests.put(nextCrewLine, new short[] {c.id, cl.id});
            log(c.name + " asks to join the crew " + cl.name);
            crewPost(cl, 1, nextCrewLine++, c, "asks to join the crew.");
            s.message("Your request was sent to the crew " + cl.name + ".");
        } else if (sub == 7 && crewRequests.containsKey((short) value)) {
            short[] r = crewRequests.get((short) value);
            Session t = online(r[0]);
            if (c.clan == null || c.clan.id != r[1] || rank(c) != 0) { s.message("Only the captain takes a request up."); return; }
            crewRequests.remove((short) value);
            for (Chr m : c.clan.members) if (m.session != null) m.session.send(new Out(CLAN).b(11).s(value)); // the request row goes
            if (t == null || t.chr.clan != null) { s.message("That request is over."); return; }
            join(t.chr, c.clan);
        } else if (sub == 7) {
            Session t = onlineByName(text);
            if (c.clan == null || t == null) { s.message("Nobody to invite."); return; }
            t.message(c.name + " invites you to the crew " + c.clan.name + ".");
            t.send(new Out(-64).u("Crew invitation: " + c.clan.name));
        } else if (sub == 16) {
            Clan cl = null;
            for (Clan x : clans) if (x.name.equalsIgnoreCase(text)) cl = x;
            if (cl == null || c.clan != null) { s.message("Cannot join that crew."); return; }
            join(c, cl);
        } else if (sub == 10) {
            Session t = online((short) value);
            if (c.clan == null || t == null || t == s) { s.message("Nobody to invite."); return; }
            if (t.chr.clan != null) { s.message(t.chr.name + " is already in a crew."); return; }
            crewInvites.put(t.chr.id, c.clan.id);
            log(c.name + " invites " + t.chr.name + " to the crew " + c.clan.name);
            t.send(new Out(CLAN).b(7).i(c.clan.id).u(c.name)); // the invitation notice: crew id, who asks
            s.message("Crew invitation sent to " + t.chr.name + ".");
        } else if (sub == 12) {
            Short asked = crewInvites.remove(c.id);
            Clan cl = null;
            for (Clan x : clans) if (asked != null && asked == value && x.id == value) cl = x;
            if (cl == null || c.clan != null) { s.message("That invitation is over."); return; }
            join(c, cl);
        } else if (sub == 4) { // the own card's leave
            if (c.clan == null) return;
            String name = c.clan.name;
            leaveCrew(c);
            log(c.name + " leaves the crew " + name);
            s.message("You left the crew " + name + ".");
        } else {
            crewJob(s, sub, text, value, p);
        }
    }

    // the crew panel's own jobs: 0 a line of the crew chat, 1 expel a member (by name), 2 go to a member,
    // 3 give a member a rank (1 vice, 2 officer, 10 plain), 6 spend a crew point on a slot, 13 the info
    // tab's level up (the captain, when the funds reach the level's cost), 14 use a crew item (the own
    // card's Boost list), 15 a badge (10 gold to the crew: a crew point, once a minute), 17 the member
    // list again; -46 [1] invite by name
    static final Map<Short, Integer> crewRanks = new HashMap<>(); // member id -> the rank given him (none: plain, 3)
    static final Map<Short, long[]> crewMarks = new HashMap<>(); // member id -> contribution, badges, the next badge's time (ms)
    static final Map<Short, int[]> crewPoints = new HashMap<>(); // crew id -> points to spend, then the five slots (Str, Def, Vit, Int, Agi)
    static final int CREW_SLOT_MAX = 10;
    static final Map<Short, Integer> crewLevels = new HashMap<>(); // crew id -> its level (none: 1)
    static final Map<Short, Map<Short, Integer>> crewStores = new HashMap<>(); // crew id -> its items (the crew potion table's ids) and counts
    static final Set<Session> crewShown = new HashSet<>(); // the clients that have had the crew's record (-52 [2]): a new one opens their panel
    static final int CREW_LEVEL_COST = 10, CREW_TOP_LEVEL = 5; // a level up costs the funds 10 times the level
    static final short[] CREW_SUPPLIES = {4, 5}; // two of each into the store at each level up: Red and Blue Potion
    static void crewJob(Session s, byte sub, String text, int value, DataInputStream p) throws IOException {
        Chr c = s.chr;
        Clan cl = c.clan;
        if (cl == null) { s.message("You are not in a crew."); return; }
        Chr t = null;
        for (Chr m : cl.members) if (m.name.equalsIgnoreCase(text)) t = m;
        if (sub == 0) { // the chat tab's line: to the members online, each reads it as a member's line (kind -1, his own when the id is his)
            log(c.name + " says to the crew " + cl.name + ": " + text);
            crewPost(cl, -1, nextCrewLine++, c, text);
        } else if (sub == 1) { // the captain, or a vice, expels one of lower rank
            if (t == null || t == c || rank(c) > 1 || rank(t) <= rank(c)) { s.message("You cannot expel " + text + "."); return; }
            log(c.name + " expels " + t.name + " from the crew " + cl.name);
            leaveCrew(t);
            if (t.session != null) t.session.message("You were expelled from the crew " + cl.name + ".");
        } else if (sub == 2) { // go to the member, where his row says he is
            if (t == null || t == c || t.session == null) { s.message(text + " is not at sea now."); return; }
            log(c.name + " goes to his crew mate " + t.name);
            for (Session o : inZone(s, s)) o.send(new Out(3).s(c.id).b(2));
            c.map = t.map; c.x = t.x; c.y = t.y; zones.put(c.id, zone(t)); // and his zone
            s.loading = true;
            enterRoom(s);
        } else if (sub == 3) { // a rank: the captain gives any, a vice officer or plain, to one of lower rank
            if (t == null || t == c || rank(c) > 1 || rank(t) <= rank(c) || value != 1 && value != 2 && value != 10 || value <= rank(c)) { s.message("You cannot give " + text + " that rank."); return; }
            crewRanks.put(t.id, value);
            log(c.name + " gives " + t.name + " the crew rank " + value);
            for (Chr m : cl.members) if (m.session != null) m.session.send(new Out(CLAN).b(1).u(t.name).b(value)); // the member's row
            showCrew(t); // and his mark in the map
        } else if (sub == 6) { // the captain spends a crew point on a slot
            byte slot = p.readByte(); p.readByte();
            int[] pts = crewPoints.computeIfAbsent(cl.id, k -> new int[6]);
            if (rank(c) != 0 || slot < 0 || slot > 4 || pts[0] == 0 || pts[1 + slot] >= CREW_SLOT_MAX) { s.message("No crew point to spend there."); return; }
            pts[0]--; pts[1 + slot]++;
            log(c.name + " spends a crew point on slot " + slot + ": " + Arrays.toString(pts));
            for (Chr m : cl.members) if (m.session != null) m.session.send(crewSkills(cl));
        } else if (sub == 15) { // a badge: 10 gold to the crew's funds, the member's contribution, a crew point
            long[] mk = crewMarks.computeIfAbsent(c.id, k -> new long[3]);
            long now = System.currentTimeMillis();
            if (mk[2] > now) { s.send(new Out(CLAN).b(13).i((int) ((mk[2] - now) / 1000)).i((int) mk[0])); s.message("Your next badge in " + (mk[2] - now) / 1000 + " s."); return; }
            if (c.gold < 10) { s.message("A badge costs 10 gold."); return; }
            c.gold -= 10; s.send(new Out(-45).i(c.gold));
            cl.funds += 10; mk[0] += 10; mk[1]++; mk[2] = now + 60000;
            crewPoints.computeIfAbsent(cl.id, k -> new int[6])[0]++;
            log(c.name + " gives the crew " + cl.name + " a badge: funds " + cl.funds + ", his badges " + mk[1]);
            s.send(new Out(CLAN).b(13).i(60).i((int) mk[0])); // the chat tab's countdown to the next, his contribution
            for (Chr m : cl.members) if (m.session != null) {
                m.session.send(memberRecord(new Out(CLAN).b(12).b(0), c)); // his row: contribution and badges
                m.session.send(crewFunds(cl)); // the crew's funds
                m.session.send(crewSkills(cl));
            }
        } else if (sub == 13) { // the info tab's level up: the level's cost out of the funds, the new level's supplies into the crew's store
            int lv = crewLevels.getOrDefault(cl.id, 1);
            if (rank(c) != 0 || lv >= CREW_TOP_LEVEL || cl.funds < CREW_LEVEL_COST * lv) { s.message(lv >= CREW_TOP_LEVEL ? "The crew is at its top level." : "The crew levels up when its funds reach " + CREW_LEVEL_COST * lv + "."); return; }
            cl.funds -= CREW_LEVEL_COST * lv; crewLevels.put(cl.id, ++lv);
            Map<Short, Integer> store = crewStores.computeIfAbsent(cl.id, k -> new TreeMap<>());
            for (short id : CREW_SUPPLIES) store.merge(id, 2, Integer::sum);
            log(c.name + " levels the crew " + cl.name + " up to " + lv + ": funds " + cl.funds + ", its store " + store);
            for (Chr m : cl.members) if (m.session != null) {
                if (crewShown.contains(m.session)) m.session.send(crewRecord(m.session)); // level, funds, the next level's cost, where his panel shows them
                m.session.send(crewFunds(cl));
                m.session.send(crewStore(cl));
            }
        } else if (sub == 14) { // a crew item (the Boost list: captain or vice): the crew's potion for each member online
            short id = p.readShort(); p.readByte();
            Map<Short, Integer> store = crewStores.get(cl.id);
            Object[] r = null;
            for (Object[] x : POTIONS) if ((Integer) x[0] == id && (Integer) x[6] != 3) r = x;
            if (rank(c) > 1 || r == null || store == null || !store.containsKey(id)) { s.message("The crew has none of that."); return; }
            if (store.merge(id, -1, Integer::sum) == 0) store.remove(id);
            StringBuilder done = new StringBuilder();
            for (Chr m : cl.members) if (m.session != null) {
                int mp = m.mp;
                if ((Integer) r[6] == 1) m.hp = Math.min(m.maxHp, m.hp + (Integer) r[4]); else m.mp = Math.min(m.maxMp, m.mp + (Integer) r[4]);
                for (Session o : inMap(m.map, null)) o.send((Integer) r[6] == 1 ? new Out(28).s(m.id).b(0).i(m.hp).i(m.maxHp).s(-1).s(-1)
                    : new Out(-12).s(m.id).b(0).i(m.maxHp).i(m.hp).i(0).i(m.maxMp).i(m.mp).i(m.mp - mp)); // as a potion from the bag
                m.session.send(crewStore(cl));
                m.session.message(c.name + " uses the crew's " + r[2] + ".");
                done.append(", ").append(m.name).append(" HP ").append(m.hp).append(" MP ").append(m.mp);
            }
            log(c.name + " uses the crew's " + r[2] + done + "; its store " + store);
        } else if (sub == 17) { // the member list's reload
            Out o = new Out(CLAN).b(3).b(cl.members.size());
            for (Chr m : cl.members) memberRecord(o, m);
            s.send(o);
        } else {
            s.message("Crew action " + sub + " is not kept by this stand-in server.");
        }
    }

    /** -46 [1]: the captain's or a vice's own card, a name typed: that player is invited to the crew (-52 [7]). */
    static void crewByName(Session s, DataInputStream p) throws IOException {
        byte sub = p.readByte(); String name = p.readUTF().trim();
        Chr c = s.chr;
        Session t = onlineByName(name);
        if (sub != 1 || c.clan == null || rank(c) > 1) { s.message("Only the captain or a vice invites."); return; }
        if (t == null || t == s) { s.message(name + " is not at sea now."); return; }
        if (t.chr.clan != null) { s.message(t.chr.name + " is already in a crew."); return; }
        crewInvites.put(t.chr.id, c.clan.id);
        log(c.name + " invites " + t.chr.name + " to the crew " + c.clan.name + " by name");
        t.send(new Out(CLAN).b(7).i(c.clan.id).u(c.name));
        s.message("Crew invitation sent to " + t.chr.name + ".");
    }

    /** Out of the crew (leaving, expelled): the map loses his mark and his own panel closes (-52 [10]), the members his row (-52 [12] 1); a captain's crew goes to the next. */
    static void leaveCrew(Chr c) {
        Clan cl = c.clan;
        cl.members.remove(c); c.clan = null; crewRanks.remove(c.id);
        for (Session o : inMap(c.map, null)) o.send(new Out(CLAN).b(10).s(c.id));
        if (cl.members.isEmpty()) { clans.remove(cl); return; }
        for (Chr m : cl.members) if (m.session != null) m.session.send(new Out(CLAN).b(12).b(1).u(c.name));
        if (cl.leader.equals(c.name)) {
            Chr next = cl.members.get(0);
            cl.leader = next.name; crewRanks.remove(next.id);
            for (Chr m : cl.members) if (m.session != null) m.session.send(new Out(CLAN).b(1).u(next.name).b(0));
            showCrew(next);
        }
    }

    /** A member's row (readMemberData): id, name, -, rank, contribution, level, badges, where he is, online. */
    static Out memberRecord(Out o, Chr m) {
        long[] mk = crewMarks.getOrDefault(m.id, new long[3]);
        return o.s(m.id).u(m.name).s(0).b(rank(m)).s((int) mk[0]).s(m.level).s((int) mk[1]).s(m.x).s(m.y).s(m.map).b(m.session != null ? 1 : 0);
    }

    /** -52 [4]: the crew's slots: the most a slot takes, the points to spend, the five slots. */
    static Out crewSkills(Clan cl) {
        int[] pts = crewPoints.getOrDefault(cl.id, new int[6]);
        Out o = new Out(CLAN).b(4).s(CREW_SLOT_MAX).s(pts[0]);
        for (int i = 1; i < 6; i++) o.s(pts[i]);
        return o;
    }

    /** -52 [2]: the crew's record: mark, captain, level, funds, the next level's cost, members, the most, -, announcement, his say. */
    static Out crewRecord(Session s) {
        Clan cl = s.chr.clan;
        int lv = crewLevels.getOrDefault(cl.id, 1);
        return new Out(CLAN).b(2).s(flag(cl)).u(cl.leader).s(lv).i(cl.funds).i(lv < CREW_TOP_LEVEL ? CREW_LEVEL_COST * lv : 0).b(cl.members.size()).b(20).i(0).u(cl.notice)
            .b(cl.leader.equals(s.chr.name) ? 1 : 0);
    }

    /** -52 [16]: the info tab's level-up mark (1 the funds reach the level's cost, 2 the top level) and the funds. */
    static Out crewFunds(Clan cl) {
        int lv = crewLevels.getOrDefault(cl.id, 1);
        return new Out(CLAN).b(16).b(lv >= CREW_TOP_LEVEL ? 2 : cl.funds >= CREW_LEVEL_COST * lv ? 1 : 0).i(cl.funds);
    }

    /** -52 [19]: the crew's store (Player.crewStore, the own card's Boost list): mode 0, type 8 (the crew potion table), each id and count. */
    static Out crewStore(Clan cl) {
        Map<Short, Integer> store = crewStores.getOrDefault(cl.id, new TreeMap<>());
        Out o = new Out(CLAN).b(19).b(0).b(8).b(store.size());
        for (Map.Entry<Short, Integer> e : store.entrySet()) o.s(e.getKey()).s(e.getValue());
        return o;
    }

    /** A row of the crew chat (-52 [8]) to the members online (kind 1: a request the captain takes up, -1 a member's line). */
    static void crewPost(Clan cl, int kind, short line, Chr from, String text) {
        for (Chr m : cl.members) if (m.session != null) m.session.send(new Out(CLAN).b(8).b(kind).s(line).s(from.id).u(from.name).u(text).l(System.currentTimeMillis()));
    }

    static void join(Chr c, Clan cl) {
        cl.members.add(c); c.clan = cl;
        log(c.name + " joins the crew " + cl.name);
        for (Chr m : cl.members) if (m.session != null) sendClan(m.session);
        showCrew(c);
    }

    /** The players in the map see the member's crew (type 5: who, crew id, flag, rank). */
    static void showCrew(Chr c) {
        for (Session o : inMap(c.map, null)) o.send(new Out(CLAN).b(5).s(c.id).s(c.clan.id).s(flag(c.clan)).b(rank(c)));
    }

    static int rank(Chr m) { return m.name.equals(m.clan.leader) ? 0 : crewRanks.getOrDefault(m.id, 3); } // 0 the captain, 1 vice, 2 officer, 3 or 10 plain

    /** The crew NPC option: a player without a crew gets a blank crew panel whose announcement is tapped to name one (-52 [5]). */
    static void crewPanel(Session s) {
        if (s.chr.clan != null) { sendClan(s); return; }
        s.send(new Out(CLAN).b(0).s(0).u(""));
        s.send(new Out(CLAN).b(2).s(0).u(s.chr.name).s(0).i(0).i(0).b(0).b(20).i(0).u("Tap here and name your crew (100 gold).").b(1));
    }

    static void sendClan(Session s) {
        Clan cl = s.chr.clan;
        s.send(new Out(CLAN).b(0).s(cl.id).u(cl.name));
        s.send(crewRecord(s));
        crewShown.add(s);
        s.send(crewFunds(cl));
        s.send(crewStore(cl));
        Out o = new Out(CLAN).b(3).b(cl.members.size());
        for (Chr m : cl.members) memberRecord(o, m);
        s.send(o);
        s.send(crewSkills(cl));
    }
}
