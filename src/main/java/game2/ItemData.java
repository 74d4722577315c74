/*
 * Mutable record of one item's identity, stats, texts and three ObjectLists, plus a static check
 * that Player.maxRank is 0, 1 or 2. The constructors fill only identity fields; every other field
 * keeps its declared default until a caller sets it.
 */
package game2;

import com.dorverio.onepiece4.ObjectList;

public final class ItemData {
    public short itemId;
    /**
     * A linkedId of -1 is the default whenever a constructor does not supply one.
     */
    public short linkedId = -1;
    public int type;
    public byte flags = 0;
    public byte tier = 0;
    public String name;
    public int count = 0;
    public int level;
    public int attack;
    public int defense;
    public int speed;
    public int rarity;
    public int cooldown;
    public int minLevel;
    public int maxStack = 20;
    public int cost;
    public short[] slots = new short[5];

    public ObjectList dropList = new ObjectList();
    public ObjectList rewardList = new ObjectList();
    public ObjectList requirements = new ObjectList();
    public String description;
    public String iconPath;

    public ItemData() {}

    /**
     * The byte type argument is widened into the int field, so only values -128 to 127 reach it
     * through this constructor.
     */
    public ItemData(short itemId, short linkedId, byte type) {
        this.itemId = itemId;
        this.linkedId = linkedId;
        this.type = type;
    }

    public ItemData(short itemId, String name) {
        this.itemId = itemId;
        this.name = name;
        slots = new short[5];
    }

    /** True when Player.maxRank is 0, 1 or 2. */
    public static boolean isCompatible() {
        if (Player.maxRank != 0 && Player.maxRank != 1
                && Player.maxRank != 2) {
            return false;
        }
        return true;
    }
}
