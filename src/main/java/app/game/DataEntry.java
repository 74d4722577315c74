/*
 * Plain holder for a byte payload keyed either by a numeric id or by a name, depending on the
 * constructor used.
 */
package app.game;

public final class DataEntry {
    public short id;
    public byte[] data;
    public String name;

    public DataEntry(short id, byte[] data) {
        this.id = id;
        this.data = data;
    }

    public DataEntry(String name, byte[] data) {
        this.name = name;
        this.data = data;
    }
}
