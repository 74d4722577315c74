/*
 * Holds one item statistic, built either from a type and a value or from a label and two bytes.
 * state is -1 after either constructor.
 */
package game;

public final class ItemStat {

    public String label;
    public byte type;
    public int value;
    public byte level;
    public byte rank;
    public byte state = -1;

    public ItemStat(byte type, int value) {
        this.type = type;
        this.value = value;
    }

    public ItemStat(String label, byte b, byte b2) {
        this.label = label;
        this.level = b;
        this.rank = b2;
        this.state = -1;
    }
}
