/*
 * Holds an item's name, attack, defense, bonus and slot, all set by the constructor. The static
 * minBonus is -100 after class load and 0 after clears.
 */
package game;

public final class ItemInfo {
    public String name;
    public byte bonus;
    public byte slot = -1;
    public int attack;
    public int defense;
    public static byte minBonus;

    static {
        Static.regClass(11);
        cinitclone();
    }

    public static void cinitclone() {
        minBonus = -100;
    }

    public ItemInfo(int attack, int defense, String name, byte bonus, byte slot) {
        this.name = name;
        this.attack = attack;
        this.defense = defense;
        this.bonus = bonus;
        this.slot = slot;
    }

    public static void clears() {
        minBonus = 0;
    }
}
