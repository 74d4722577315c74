/*
 * Decodes monster records from a DataInputStream into MonsterData objects and stores each in
 * Enemy.cache under its id as a decimal string. loadAll reads a counted list and an optional
 * version number, then sets PlayScene.ready; loadOne reads a single record. Both use the same
 * record layout and close the stream only when parsing succeeds.
 */
package app.game;

import java.io.DataInputStream;

/**
 * Holds template data for a monster species, cached by id in Enemy.cache.
 */
public final class MonsterData {

    public int id;
    public int maxHp;
    public int exp;
    public byte elementType;
    public byte rarity;
    public byte flags;
    public short attack;
    public short defense;
    public short speed;
    public short dropRate;
    public short[] skills;
    public String name = "";
    /**
     * Set to true only after a record has been parsed into this object; the id-only constructor
     * leaves it false.
     */
    public boolean loaded = false;
    public long lastUpdate = 0L;

    public MonsterData(int id) {
        this.id = id;
    }

    /**
     * The dropRate argument is stored in the speed field; the loaders fill the dropRate field
     * separately.
     */
    private MonsterData(int id, int hp, int expVal, byte element, String name, byte rarity, short dropRate, byte flags) {
        this.id = id;
        this.maxHp = hp;
        this.exp = expVal;
        this.elementType = element;
        this.name = name;
        this.rarity = rarity;
        this.speed = dropRate;
        this.flags = flags;
    }

    /**
     * Used only for records whose rarity is 1.
     */
    private void setStats(short attack, short defense, short[] skills) {
        this.attack = attack;
        this.defense = defense;
        this.skills = skills;
    }

    public static void loadAll(DataInputStream data, boolean v) {
        try {
            // A null stream sends request byte 15 and parses nothing.
            if (data == null) {
                ServerPacketSender.getInstance().sendByte((byte) 15);
                return;
            }
            // Count is a signed short, so at most 32767 records are read; a negative count reads
            // none.
            short count = data.readShort();
            for (int i = 0; i < count; i++) {
                short id = data.readShort();
                String name = data.readUTF();
                short hp = data.readShort();
                short dropRate = data.readShort();
                int exp = data.readInt();
                byte element = data.readByte();
                byte rarity = data.readByte();
                byte flags = data.readByte();
                MonsterData entry = new MonsterData(id, hp, exp, element, name, rarity, dropRate, flags);
                // Rarity 1 records carry attack, defense and a skill list; all other records carry
                // one more short, stored as dropRate.
                if (rarity == 1) {
                    short attack = data.readShort();
                    short defense = data.readShort();
                    byte skillCount = data.readByte();
                    // A negative skill count throws here, and the catch below abandons the rest of
                    // the stream.
                    short[] skillIds = new short[skillCount];
                    for (int s = 0; s < skillIds.length; s++) {
                        // Every slot starts at -1 and only slots flagged with byte 1 get a skill
                        // id; count 3 with flags 1, 0, 1 reads two ids and leaves slot 1 at -1.
                        skillIds[s] = -1;
                    }
                    for (int s = 0; s < skillCount; s++) {
                        int valid = data.readByte();
                        if (valid == 1) {
                            skillIds[s] = data.readShort();
                        }
                    }
                    entry.setStats(attack, defense, skillIds);
                } else {
                    entry.dropRate = data.readShort();
                }
                entry.loaded = true;
                // Keyed by the id as a decimal string, so id 42 becomes "42".
                Enemy.cache.put(new StringBuffer().append(id).toString(), entry);
            }
            // Set only when all records parse; an exception skips this line and the version read.
            PlayScene.ready = true;
            if (v) {
                // The version short follows the last record and is saved under the key VerdataMon.
                ServerPacketSender.valueB = data.readShort();
                Account.saveVersion(ServerPacketSender.valueB, "VerdataMon");
            }
            data.close();
        } catch (Exception e2) {
            e2.printStackTrace();
        }

    }

    /**
     * Same record layout as one pass of loadAll's loop, with no count, version or null check; a
     * null stream throws and the stack trace is printed.
     */
    public static void loadOne(DataInputStream data) {
        try {
            short id = data.readShort();
            String name = data.readUTF();
            short hp = data.readShort();
            short dropRate = data.readShort();
            int exp = data.readInt();
            byte element = data.readByte();
            byte rarity = data.readByte();
            byte flags = data.readByte();
            MonsterData entry = new MonsterData(id, hp, exp, element, name, rarity, dropRate, flags);
            if (rarity == 1) {
                short attack = data.readShort();
                short defense = data.readShort();
                byte skillCount = data.readByte();
                short[] skillIds = new short[skillCount];
                for (int s = 0; s < skillIds.length; s++) {
                    skillIds[s] = -1;
                }
                for (int s = 0; s < skillCount; s++) {
                    int valid = data.readByte();
                    if (valid == 1) {
                        skillIds[s] = data.readShort();
                    }
                }
                entry.setStats(attack, defense, skillIds);
            } else {
                entry.dropRate = data.readShort();
            }
            entry.loaded = true;
            Enemy.cache.put(new StringBuffer().append(id).toString(), entry);
            data.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
