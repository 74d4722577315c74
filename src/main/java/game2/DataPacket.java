/*
 * Holds a packet payload keyed either by a numeric id or by a name; each constructor sets only one
 * of the two keys, leaving the other at its default.
 */
package game2;

public final class DataPacket
{
    public short id;
    public byte[] data;
    public String name;

    public DataPacket(short id,byte[] data)
    {
        this.id=id;
        this.data=data;
    }

    public DataPacket(String name,byte[] data)
    {
        this.name=name;
        this.data=data;
    }
}
