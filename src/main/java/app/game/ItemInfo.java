/*
 * Holds one item record in public fields: ids, three text fields, two byte codes, gold and count
 * limits, a five-slot stats array beside separate stat fields, and three bonus lists. A static
 * check reads the player's cutscene step.
 */
package app.game;

import com.dorverio.onepiece3.ObjectList;

public final class ItemInfo {
    
    public short itemId;
    /**
     * Stays -1 unless the three-argument constructor sets it.
     */
    public short parentId = -1;
    public String title;
    public String description;
    public String subtitle;
    
    public byte kind = 0;
    public byte flags = 0;
    
    public int gold = 0;
    public int maxCount = 20;
    public int count;
    
    public short[] stats = new short[5];
    public int hp;
    public int attack;
    public int defense;
    public int speed;
    public int magic;
    public int level;
    public int rarity;
    
    public ObjectList bonusA = new ObjectList();
    public ObjectList bonusB = new ObjectList();
    public ObjectList bonusC = new ObjectList();
    
    public int slot;
    
    public ItemInfo() {
    }
    
    /**
     * Sets only id, parent and rarity. The texts stay null, and the byte rarity widens into the
     * int field.
     */
    public ItemInfo(short id, short parentId, byte rarity) {
        this.itemId = id;
        this.parentId = parentId;
        this.rarity = rarity;
    }
    
    /**
     * Sets id and title and allocates a fresh five-element stats array. parentId keeps its -1
     * default.
     */
    public ItemInfo(short id, String name) {
        this.itemId = id;
        this.title = name;
        this.stats = new short[5];
    }
    
    /**
     * Whether the player's cutscene step is 0, 1 or 2.
     */
    public static boolean isCompatible() {
        return Player.cutsceneStep == 0 || Player.cutsceneStep == 1 || Player.cutsceneStep == 2;
    }
}
