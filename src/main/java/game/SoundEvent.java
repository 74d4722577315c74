/*
 * Holds a byte payload tagged either by a numeric type or by a string key, depending on which
 * constructor is used.
 */
package game;

public final class SoundEvent
{
    public short typeId;
    public byte[] data;
    public String key;

    public SoundEvent(short type, byte[] data)
    {
        this.typeId = type;
        this.data = data;
    }

    public SoundEvent(String key, byte[] data)
    {
        this.key = key;
        this.data = data;
    }
}
