/*
 * Plain record of a named entry with price, quantity, type and tier, set once by the constructor.
 */
package game2;

public final class ItemEntry {
    /**
     * Static value set to -100 by cinitclone and to 0 by clears.
     */
    public static byte threshold;
    public String name;
    public int price;
    public byte tier;
    public int quantity;
    public byte type;

    static {
        Static.regClass(11);
        cinitclone();
    }

    public ItemEntry(int price, int quantity, String name, byte type, byte tier) {
        this.tier = -1;
        this.name = name;
        this.price = price;
        this.quantity = quantity;
        this.type = type;
        this.tier = tier;
    }

    public static void cinitclone() {
        threshold = -100;
    }

    public static void clears() {
        threshold = 0;
    }
}
