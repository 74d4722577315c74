package game;

import com.dorverio.onepiece2.ActorList;
import com.dorverio.onepiece2.GameImage;
import game.com.silvershield.onepiece.ObjectTable;
import java.util.Enumeration;

/**
 * The image cache. Each table holds the images of one id range, keyed by the decimal id relative
 * to the range start (PacketHandler.dispatchRoutedData fills them). load gives the cached entry;
 * on a miss it tries the record store, otherwise it leaves an empty entry (definition null) and
 * asks the server once for the id plus the range start.
 */
public final class Sprites {
    /**
     * A table does not record its range. The base that callers pass to load decides which ids a
     * key stands for.
     */
    public static ObjectTable banners;
    public static ObjectTable frames;
    public static ObjectTable titles;
    public static ObjectTable wings;
    public static ObjectTable effects;
    public static ObjectTable skills;
    public static ObjectTable maps;
    public static ObjectTable pets;
    public static ObjectTable mounts;
    public static ObjectTable hair;
    public static ObjectTable weapons;
    public static ObjectTable bodies;
    public static ObjectTable heads;
    public static ObjectTable npcs;
    public static ObjectTable monsters;
    public static ObjectTable items;
    public static ObjectTable icons;

    static {
        cinitclone();
    }

    public static void cinitclone() {
        banners = new ObjectTable();
        frames = new ObjectTable();
        titles = new ObjectTable();
        wings = new ObjectTable();
        effects = new ObjectTable();
        skills = new ObjectTable();
        maps = new ObjectTable();
        pets = new ObjectTable();
        mounts = new ObjectTable();
        hair = new ObjectTable();
        weapons = new ObjectTable();
        bodies = new ObjectTable();
        heads = new ObjectTable();
        npcs = new ObjectTable();
        monsters = new ObjectTable();
        items = new ObjectTable();
        icons = new ObjectTable();
    }

    /**
     * The key leaves out the base, so different tables can hold the same key for different images.
     * For example, id 5 with base 10000 is cached as "5", stored as SUB_image10005 and requested
     * as 10005.
     */
    public static GridRef load(short id, ObjectTable table, short base) {
        String key = new StringBuffer().append(id).toString();
        GridRef ref;
        if ((ref = (GridRef) table.get(key)) == null) {
            byte[] data = MathUtil.loadBytes("SUB_image" + (id + base));
            if (data != null) {
                ref = new GridRef(GameImage.fromBytes(data));
            } else {
                // The empty entry is cached like a loaded one, so later loads of this id find it
                // and send nothing more.
                ref = new GridRef();
                // id + base is an int in the record name but is cut to 16 bits for the request, so
                // the two differ once the sum passes 32767.
                PacketSender.getInstance().sendShort((short) (id + base));
            }
            table.put(key, ref);
        }
        // lastUpdate is in seconds, as fadeOut compares it.
        ref.lastUpdate = GameState.lastFrameTime / 1000L;
        return ref;
    }

    /**
     * The sheet of a map layer (20 is the tile sheet, 70 the animated overlay), from the map
     * range; null until it has arrived.
     */
    public static GameImage load(short mapId, short layer) {
        // Map 12, layer 20 gives id 1220, stored as SUB_image11220. The short cast wraps past
        // 32767, which map 328 already reaches with layer 0.
        return load((short) (mapId * 100 + layer), maps, (short) 10000).definition;
    }

    /**
     * Keeps a downloaded image in the record store under its full id.
     */
    public static void load(byte[] data, short id) {
        // Uses the same name that load reads, so a saved image is found on the next miss for that
        // id.
        MathUtil.saveBytes("SUB_image" + id, data);
    }

    /**
     * Keeps a record of the bulk download under the name it came with.
     */
    public static void load(byte[] data, String name) {
        MathUtil.saveBytes(name, data);
    }

    /**
     * Images are kept in the record store once the server has given an image version.
     */
    public static boolean isCaching() {
        return PacketSender.pendingH != -1;
    }

    /**
     * Drops the entries of table that were not looked up for more than maxAgeSec seconds.
     */
    public static void fadeOut(ObjectTable table, int maxAgeSec) {
        // Keys are gathered first and removed after the walk, so the table does not change under
        // the running Enumeration.
        ActorList stale = new ActorList();
        Enumeration keys = table.keys();
        while (keys.hasMoreElements()) {
            String key = (String) keys.nextElement();
            // The comparison is strict: with maxAgeSec 60, an entry last used 60 seconds ago stays
            // and one at 61 goes.
            if (GameState.lastFrameTime / 1000L - ((GridRef) table.get(key)).lastUpdate > maxAgeSec) {
                stale.add(key);
            }
        }
        for (int i = 0; i < stale.size(); i++) {
            table.remove((String) stale.get(i));
        }
    }

    /**
     * Afterwards load throws on the null table until cinitclone runs again.
     */
    public static void clears() {
        banners = frames = titles = wings = effects = skills = maps = pets = mounts = null;
        hair = weapons = bodies = heads = npcs = monsters = items = icons = null;
    }
}
