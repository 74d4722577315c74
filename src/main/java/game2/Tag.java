/*
 * Holds one tagged value, built either from a label, level and flags or from a kind and numeric
 * value; both constructors start status at -1.
 */
package game2;

public final class Tag {
    public byte kind;
    public int value;
    public String label;
    public byte level;
    public byte status;
    public byte flags;

    public Tag(String label, byte level, byte flags) {
        this.status = (byte) -1;
        this.label = label;
        this.level = level;
        this.flags = flags;
        this.status = (byte) -1;
    }

    public Tag(byte kind, int value) {
        this.status = (byte) -1;
        this.kind = kind;
        this.value = value;
    }
}
