/*
 * Holds one slot record, built either as a type with an amount or as a named entry with group and
 * level; index starts at -1 in both forms.
 */
package app.game;

public final class SlotInfo
{
    public byte type;
    public byte index = -1;
    public int amount;
    public String label;

    public SlotInfo(byte type, int amount)
    {
        this.type = type;
        this.amount = amount;
    }

    public SlotInfo(String name, byte flags, byte position)
    {
        label = name;
        group = flags;
        level = position;
        index = -1;
    }
    public byte group;
    public byte level;
}
