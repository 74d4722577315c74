/*
 * Record is a plain holder for a kind byte, a flags byte and a short length, with no behaviour of
 * its own.
 */
package game;

public final class Record {

    public byte kind;
    public byte flags;
    public short length;

    public Record() {
    }

}
