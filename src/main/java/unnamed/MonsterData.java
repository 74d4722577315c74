/*
 * Parses monster definitions from a binary stream into MonsterData records and files each one in
 * Monster.configCache under its id written as decimal text. loadAll reads a short count, that many
 * records and, when asked, a trailing version short. loadOne reads a single record with no count
 * and no version. Both use the same record layout and the same two-way split on the flag byte.
 * Records made by the public constructor carry only a key and stay unloaded.
 */
package unnamed;

import java.io.DataInputStream;

public final class MonsterData
{

    /**
     * Builds a placeholder that holds only the key; loaded stays false, so callers can tell it
     * apart from a parsed record.
     */
    public MonsterData(int i)
    {
        label = "";
        loaded = false;
        lastSeen = 0L;
        key = i;
    }

    /**
     * Sets the header fields of a record; attack, defense and skills, or hp, are filled in
     * afterwards depending on the flag byte.
     */
    private MonsterData(int i, int j, int k, byte typeValue, String s, 
            byte flagValue, short speedValue, byte rankValue)
    {
        label = "";
        loaded = false;
        lastSeen = 0L;
        key = i;
        level = j;
        exp = k;
        type = typeValue;
        label = s;
        flags = flagValue;
        speed = speedValue;
        rank = rankValue;
    }

    /**
     * Keeps the given array itself as skillIds, without making a copy.
     */
    private void setSkills(short attackValue, short defenseValue, short skills[])
    {
        attack = attackValue;
        defense = defenseValue;
        skillIds = skills;
    }

    /**
     * Fields are read in this order: id short, label UTF, level short, speed short, exp int, then
     * type, flag and rank bytes. When flag is 1 they are followed by attack short, defense short,
     * a slot count byte and, per slot, a marker byte with an optional skill id short; otherwise by
     * one hp short. A null stream sends flag 15 and returns without touching the cache or
     * GameStage.ready.
     */
    public static void loadAll(DataInputStream stream, boolean storeVersion)
    {
        try
        {
            if(stream == null)
            {
                GamePacketSender.getInstance().sendFlag((byte)15);
                return;
            }
            short count = stream.readShort();
            for(int i = 0; i < count; i++)
            {
                short id = stream.readShort();
                String s = stream.readUTF();
                short levelValue = stream.readShort();
                short speedValue = stream.readShort();
                int expValue = stream.readInt();
                byte typeValue = stream.readByte();
                byte flagValue = stream.readByte();
                byte rankValue = stream.readByte();
                MonsterData data = new MonsterData(id, levelValue, expValue, typeValue, s, flagValue, speedValue, rankValue);
                if(flagValue == 1)
                {
                    short attackValue = stream.readShort();
                    short defenseValue = stream.readShort();
                    byte skillCount;
                    // The slot count is a signed byte, so a value above 127 arrives negative and
                    // the allocation throws; loading then ends in the catch below, and records
                    // already read stay in the cache.
                    short skills[] = new short[skillCount = stream.readByte()];
                    for(int k = 0; k < skills.length; k++)
                    {
                        // Slots whose marker is not 1 keep -1: a count of 3 with markers 1, 0, 1
                        // and ids 12 and 40 gives {12, -1, 40}.
                        skills[k] = -1;
                    }

                    // each slot is only followed by a skill id when its marker byte is 1
                    for(int i1 = 0; i1 < skillCount; i1++)
                    {
                        if(stream.readByte() == 1)
                        {
                            skills[i1] = stream.readShort();
                        }
                    }

                    data.setSkills(attackValue, defenseValue, skills);
                } else
                {
                    data.hp = stream.readShort();
                }
                data.loaded = true;
                // A repeated id replaces the earlier entry, because the key is the same decimal
                // string.
                Monster.configCache.put((new StringBuffer()).append((int)id).toString(), data);
            }

            // Reached only when every record parsed without an exception.
            GameStage.ready = true;
            if(storeVersion)
            {
                // The version short follows the last record, so it can only be read after the
                // loop; it is stored in GamePacketSender.mapId and saved under "VerdataMon".
                AccountState.saveVersion(GamePacketSender.mapId = stream.readShort(), "VerdataMon");
            }
            stream.close();
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }

    /**
     * Uses the same layout as a single record in loadAll, but does not set GameStage.ready and
     * reads no version; a null stream throws inside the try and is only printed.
     */
    public static void loadOne(DataInputStream stream)
    {
        try
        {
            short id = stream.readShort();
            String s = stream.readUTF();
            short levelValue = stream.readShort();
            short speedValue = stream.readShort();
            int expValue = stream.readInt();
            byte typeValue = stream.readByte();
            byte flagValue = stream.readByte();
            byte rankValue = stream.readByte();
            MonsterData data = new MonsterData(id, levelValue, expValue, typeValue, s, flagValue, speedValue, rankValue);
            if(flagValue == 1)
            {
                short attackValue = stream.readShort();
                short defenseValue = stream.readShort();
                byte skillCount;
                short skills[] = new short[skillCount = stream.readByte()];
                for(int i = 0; i < skills.length; i++)
                {
                    skills[i] = -1;
                }

                for(int j = 0; j < skillCount; j++)
                {
                    if(stream.readByte() == 1)
                    {
                        skills[j] = stream.readShort();
                    }
                }

                data.setSkills(attackValue, defenseValue, skills);
            } else
            {
                data.hp = stream.readShort();
            }
            data.loaded = true;
            Monster.configCache.put((new StringBuffer()).append((int)id).toString(), data);
            stream.close();
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }

    public int key;
    public int level;
    public int exp;
    public byte type;
    public byte flags;
    public byte rank;
    public short attack;
    public short defense;
    public short speed;
    public short hp;
    public short skillIds[];
    public String label;
    public boolean loaded;
    public long lastSeen;
}
