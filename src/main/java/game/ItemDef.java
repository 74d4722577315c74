/*
 * Holds a plain record of public fields: ids, a label, level bounds, a stack count with a cap,
 * combat stats, rarity, three bonus lists and a five-entry slot array. Callers fill it in after
 * construction, and the constructors set only a few fields. Its one static method reads
 * Player.clanRole rather than any field.
 */
package game;

import com.dorverio.onepiece2.ActorList;

/**
 * Item definition instance
 */
public final class ItemDef {

    public short id;

    public String label;

    /**
     * Starts at -1 unless the three-argument constructor or a caller sets it.
     */
    public short parentId = -1;

    public int level;

    public int minLevel;

    public int maxLevel;

    public int stack = 0;

    /**
     * Cap defaults to 20 while stack starts at 0.
     */
    public int maxStack = 20;

    public byte flags = 0;

    public int cost;

    public int type;

    public int attack;

    public int defense;

    public int hp;

    public int speed;

    public byte rarity = 0;

    public ActorList bonusA = new ActorList();

    public ActorList bonusB = new ActorList();

    public ActorList bonusC = new ActorList();

    public String description;

    public String iconPath;

    public short[] slots = new short[5];

    public ItemDef() {
    }

    public ItemDef(short id, short parentId, byte level) {
        this.id = id;
        this.parentId = parentId;
        this.type = level;
    }

    public ItemDef(short id, String label) {
        this.id = id;
        this.label = label;
        slots = new short[5];
    }

    /**
     * True only for a crew role (Player.clanRole) of 0, 1 or 2: the ranks that act on a crew chat request.
     */
    public static boolean isTypeValid() {
        if (Player.clanRole != 0 && Player.clanRole != 1 && Player.clanRole != 2) {
            return false;
        }
        return true;
    }

}
