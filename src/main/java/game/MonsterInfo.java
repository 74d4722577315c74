/*
 * Holds one monster template, and its static loaders fill the shared Enemy.templateCache from
 * binary records. loadAll reads a counted list of records and then an optional version, while
 * loadOne reads a single record. Both use the same record layout and key each template by its type
 * id written as a decimal string.
 */
package game;

import java.io.DataInputStream;

/**
 * Monster definition read from the data files.
 */

public final class MonsterInfo {
	public int id;
	public int level;
    public int exp;
	public byte race;
	public byte element;
    public byte kind;
	public short attack;
	public short defense;
	public short speed;
    public short hp;
	public short[] skillIds;
	public String name;
	/**
	 * True once a record has filled this template; the id-only constructor leaves it false.
	 */
	public boolean loaded;
	public long lastUpdate;

    public MonsterInfo(int id) {
        this.name = "";
        this.loaded = false;
        this.lastUpdate = 0L;
        this.id = id;
    }

	/**
	 * Argument order differs from read order in the loaders: the first byte read goes to race, the
	 * second to element and the third to kind.
	 */
	private MonsterInfo(int id, int level, int exp, byte race, String name,
			byte element, short speed, byte kind) {
        this.name = "";
        this.loaded = false;
        this.lastUpdate = 0L;
        this.id = id;
        this.level = level;
        this.exp = exp;
        this.race = race;
        this.name = name;
        this.element = element;
        this.speed = speed;
        this.kind = kind;
    }

	private void setStats(short attack, short defense, short[] skillIds) {
        this.attack = attack;
        this.defense = defense;
        this.skillIds = skillIds;
    }

	public static void loadAll(DataInputStream dataIn, boolean flag) {
        try {
            // With no stream it sends request byte 15 and returns.
            if (dataIn == null) {
                PacketSender.getInstance().sendByte((byte) 15);
                return;
            }
            short count = dataIn.readShort();
            for (int i = 0; i < count; i++) {
                short typeId = dataIn.readShort();
            String name = dataIn.readUTF();
            short level = dataIn.readShort();
            short speed = dataIn.readShort();
            int exp = dataIn.readInt();
            byte element = dataIn.readByte();
            byte element2 = dataIn.readByte();
            byte petType = dataIn.readByte();
                MonsterInfo enemy = new MonsterInfo(
                        typeId, level, exp, element, name, element2,
                        speed, petType);
                // The second byte picks the rest of the record: 1 means attack, defense and skill
                // slots follow, and any other value means only an hp short follows.
                if (element2 == 1) {
                    short attack = dataIn.readShort();
                    short defense = dataIn.readShort();
                    byte petCount = dataIn.readByte();
                    // Each slot is a flag byte, followed by a skill id only when the flag is 1;
                    // other slots stay -1. Flags 1, 0, 1 with ids 12 and 40 give {12, -1, 40}.
                    short[] skillIds = new short[petCount];
                    for (int j = 0; j < skillIds.length; j++) {
                        skillIds[j] = -1;
                    }
                    for (int j = 0; j < petCount; j++) {
                        byte flag2 = dataIn.readByte();
                        if (flag2 == 1) {
                            skillIds[j] = dataIn.readShort();
                        }
                    }
                    enemy.setStats(attack, defense, skillIds);
                } else {
                    enemy.hp = dataIn.readShort();
                }
                enemy.loaded = true;
			// A later record with the same type id replaces the earlier one.
			Enemy.templateCache
                        .put(new StringBuffer().append(typeId).toString(),
                                enemy);
            }
            // Set only after every record has loaded; a read failure jumps to the catch and skips
            // this and the version save.
            GameScene.inputEnabled = true;
        if (flag) {
				DataFiles.saveVersion(PacketSender.pendingA = dataIn
                        .readShort(), "VerdataMon");
        }
        dataIn.close();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

	/**
	 * Reads one record in the same layout as loadAll, with no null check, no version field and no
	 * input flag.
	 */
	public static void loadOne(DataInputStream dataIn) {
        try {
            short typeId = dataIn.readShort();
            String name = dataIn.readUTF();
            short level = dataIn.readShort();
            short speed = dataIn.readShort();
            int exp = dataIn.readInt();
            byte element = dataIn.readByte();
            byte element2 = dataIn.readByte();
            byte petType = dataIn.readByte();
            MonsterInfo enemy = new MonsterInfo(typeId, level,
                    exp, element, name, element2,
                    speed, petType);
            if (element2 == 1) {
                short attack = dataIn.readShort();
                short defense = dataIn.readShort();
                byte petCount = dataIn.readByte();
                short[] skillIds = new short[petCount];
                for (int j = 0; j < skillIds.length; j++) {
                    skillIds[j] = -1;
                }
                for (int j = 0; j < petCount; j++) {
                    byte flag2 = dataIn.readByte();
                    if (flag2 == 1) {
                        skillIds[j] = dataIn
                                .readShort();
                    }
                }
                enemy.setStats(attack,
                        defense,
                        skillIds);
            } else {
                enemy.hp = dataIn.readShort();
            }
            enemy.loaded = true;
			Enemy.templateCache.put(new StringBuffer().append(typeId).toString(),
                    enemy);
            dataIn.close();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

}
