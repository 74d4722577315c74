package game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * The account and data-version store: the saved login, the last character name, the player's
 * settings, and the cached server data sets with the version short of each, all in RMS records.
 */
public final class DataFiles {
    /**
     * Name of the last character played, shown on the quick-login button; empty when none.
     */
    public static String noticeText;
    /**
     * Version string found by check; empty when none is stored.
     */
    public static String latestVersion;
    /**
     * Version record keys, in the order of PacketSender.pendingA..pendingJ.
     */
    private static String[] versionKeys;

    static {
        Static.regClass(58);
        cinitclone();
    }

    public static void cinitclone() {
        noticeText = "";
        latestVersion = "";
        // Order must match the pendingA to pendingJ assignments in load: index 0 feeds pendingA
        // and index 9 feeds pendingJ.
        versionKeys = new String[]{"VerdataMon", "VerdataPotion", "VerdataAttri", "VerdataNameMap", "VerdataCharPart", "VerdataNamePotionquest", "VerdataItemMap", "VerdataImageSave", "VerdataUpgradeSave", "VerdataPotionClan"};
    }

    /**
     * Reads every stored record: the login into the login form, the last name into noticeText,
     * the settings, and the data versions; a version never stored reads as -1, so the server's
     * version always differs from it.
     */
    public static void load() {
        DataInputStream in;
        // The saved login is read only while the login form exists. A read that fails after the
        // user name leaves the name set and the password as it was.
        if ((in = openData("MAIN_user_pass")) != null && GameState.loginMenu != null) {
            try {
                GameState.loginMenu.usernameField.setText(in.readUTF());
                GameState.loginMenu.passwordField.setText(in.readUTF());
                in.close();
            } catch (Exception e) {
            }
        }

        if ((in = openData("MAIN_user_last")) != null) {
            try {
                noticeText = in.readUTF();
                in.close();
            } catch (Exception e) {
                // A damaged record clears the name instead of keeping the earlier value.
                noticeText = "";
            }
        }

        readSettings(openData("MAIN_setting"));

        short[] versions = new short[versionKeys.length];
        for (int i = 0; i < versionKeys.length; ++i) {
            // -1 stays when the record is missing or too short to hold a short.
            versions[i] = -1;
            if ((in = openData(versionKeys[i])) != null) {
                try {
                    versions[i] = in.readShort();
                    in.close();
                } catch (Exception e) {
                }
            }
        }

        PacketSender.pendingA = versions[0];
        PacketSender.pendingB = versions[1];
        PacketSender.pendingC = versions[2];
        PacketSender.pendingD = versions[3];
        PacketSender.pendingE = versions[4];
        PacketSender.pendingF = versions[5];
        PacketSender.pendingG = versions[6];
        PacketSender.pendingH = versions[7];
        PacketSender.pendingI = versions[8];
        PacketSender.pendingJ = versions[9];
    }

    /**
     * Stores the settings the player changed: tutorial step, the choice flag, the two auto-play
     * flags, the grid menu's picks, the auto-attack mode, its support-skill switch and flag, and
     * the HP/MP thresholds. In the world they also go to the server as the character's record 1,
     * which loadPlayerInfo asks for again at each login.
     */
    public static void save() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            // Field order here must match readSettings exactly. New fields go at the end so that
            // records saved before them still read. Each byte field keeps only its low 8 bits and
            // reads back signed, from -128 to 127.
            out.writeByte(BattleScene.stageId);
            out.writeBoolean(Player.autoLoot);
            out.writeBoolean(Player.autoHeal);
            out.writeBoolean(Player.autoPickup);
            // The number of selections is not stored, so changing the array's length shifts every
            // later field in records already saved.
            for (int i = 0; i < ChoiceGridMenu.selections.length; ++i) {
                out.writeByte(ChoiceGridMenu.selections[i]);
            }
            out.writeByte(Player.attackLevel);
            out.writeByte(Player.autoTakePet);
            out.writeByte(Player.autoRevive);
            out.writeByte(OptionsPanel.musicVolume);
            out.writeByte(OptionsPanel.soundVolume);
            // The local record is written before the server send, so it is kept even if sending
            // throws. toByteArray returns a fresh copy on each call, so both get the same bytes.
            MathUtil.saveBytes("MAIN_setting", bytes.toByteArray());
            // With no hero the player is not in the world, and only the local record is written.
            if (BattleScene.hero != null) {
                PacketSender.getInstance().sendByteArray((byte) 0, (byte) 1, bytes.toByteArray());
            }
            out.close();
        } catch (Exception e) {
        }
    }

    /**
     * Stores the skills on the keys, two rows of five, as the character's record 0 on the server
     * (-1 for a key without a skill), which the client asks for again whenever the skill list comes.
     */
    public static void saveKeys() {
        // Ten skill ids, each as a big-endian short: id 300 becomes 0x01, 0x2C, and a key with no
        // skill (-1) becomes 0xFF, 0xFF. Key i sits at row i / 5, column i % 5, so key 7 is row 1,
        // column 2.
        byte[] keys = new byte[20];
        for (int i = 0; i < 10; ++i) {
            ItemData entry = Player.debuffTimer[i / 5][i % 5].selected;
            short id = entry == null ? -1 : entry.itemId;
            keys[2 * i] = (byte) (id >> 8);
            keys[2 * i + 1] = (byte) id;
        }
        PacketSender.getInstance().sendByteArray((byte) 0, (byte) 0, keys);
    }

    /**
     * Reads the settings in the layout save writes; a record from before a field was kept ends
     * early and leaves the rest as they are.
     */
    private static void readSettings(DataInputStream in) {
        // With no record, every setting keeps its current value.
        if (in == null) {
            return;
        }
        try {
            BattleScene.stageId = in.readByte();
            Player.autoLoot = in.readBoolean();
            Player.autoHeal = in.readBoolean();
            Player.autoPickup = in.readBoolean();
            for (int i = 0; i < ChoiceGridMenu.selections.length; ++i) {
                ChoiceGridMenu.selections[i] = in.readByte();
            }
            Player.attackLevel = in.readByte();
            Player.autoTakePet = in.readByte();
            Player.autoRevive = in.readByte();
            OptionsPanel.musicVolume = in.readByte();
            OptionsPanel.soundVolume = in.readByte();
            in.close();
        } catch (Exception e) {
        }
    }

    /**
     * The login used for the automatic login at the next start. A quick-play guest logs in with
     * no user name: its saved token (MAIN_frist_login) is its login, so nothing is saved here.
     */
    public static void saveLogin(String username, String password) {
        // An empty user name writes nothing and leaves any login saved earlier.
        if (username.length() == 0) {
            return;
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeUTF(username);
            out.writeUTF(password);
            MathUtil.saveBytes("MAIN_user_pass", bytes.toByteArray());
            out.close();
        } catch (Exception e) {
        }
    }

    public static void saveName(String name) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeUTF(name);
            MathUtil.saveBytes("MAIN_user_last", bytes.toByteArray());
            out.close();
            // noticeText changes only after the write has succeeded.
            noticeText = name;
        } catch (Exception e) {
        }
    }

    /**
     * Stores the version of a data set under its key, such as "VerdataMon".
     */
    public static void saveVersion(short version, String key) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            // Two bytes, big-endian; load reads them back with readShort.
            out.writeShort(version);
            MathUtil.saveBytes(key, bytes.toByteArray());
            out.close();
        } catch (Exception e) {
        }
    }

    /**
     * Caches a data set as the server sent it, under its name, such as "dataMon".
     */
    public static void saveData(byte[] data, String key) {
        MathUtil.saveBytes(key, data);
    }

    /**
     * The cached data set, or null when none is stored.
     */
    public static DataInputStream openData(String key) {
        byte[] data = MathUtil.loadBytes(key);
        if (data == null) {
            return null;
        }
        return new DataInputStream(new ByteArrayInputStream(data));
    }

    /**
     * Reads the version stored with the downloaded images into latestVersion.
     */
    public static void check() {
        DataInputStream in;
        if ((in = openData("Main_Load_Image_Android_OK")) != null) {
            try {
                latestVersion = in.readUTF();
                in.close();
            } catch (Exception e) {
                latestVersion = "";
            }
        }
    }

    /**
     * True when latestVersion is not newer than this client's version, 0.3.8.
     */
    public static boolean isUpToDate() {
        // Compared as text, character by character, not as numbers.
        return latestVersion.compareTo("0.3.8") <= 0;
    }

    /**
     * Every other method here uses these fields, so cinitclone must run again before any of them
     * is called.
     */
    public static void clears() {
        noticeText = null;
        latestVersion = null;
        versionKeys = null;
    }

    /**
     * The entry select falls back to when a type 4 map is left.
     */
    public static int defaultEntry;
    /**
     * The entry last selected.
     */
    public static int selectedEntry;
    /**
     * The records the server keeps for this account, by kind; the client asks for kinds 0 to 5
     * (-33) and each reply lands here, null when the server holds none. Record 0, asked for after
     * the skill list, puts the skills back on their keys (saveKeys).
     */
    public byte[][] records = new byte[6][];

    public static void select(int entry) {
        selectedEntry = entry;
    }

    /**
     * Record 1 holds the character's settings (save): they replace the defaults loadPlayerInfo
     * set. A character the server holds none for is new, and its tutorial starts at step 0; when
     * the map was entered before the record came, the tutorial goes on from here.
     */
    public final void receive(byte kind, byte[] data) {
        // kind must be 0 to 5, the size of records. The record is kept even when it is null.
        this.records[kind] = data;
        // Kind 0 is read as big-endian shorts. The low byte is masked so it is not sign-extended:
        // 0x01, 0xFF gives 511 rather than -1. A trailing odd byte is ignored.
        for (int i = 0; kind == 0 && data != null && i < data.length / 2; ++i) {
            Item2 skill = Item2.findById((short) (data[2 * i] << 8 | data[2 * i + 1] & 0xFF));
            if (skill != null) { // as the Skill tab's Short key puts it on
                ItemData entry = new ItemData(skill.typeId, (short) -1);
                entry.itemId = skill.typeId;
                entry.subId = skill.iconId;
                entry.typeFlag = skill.type2 == 2;
                Player.debuffTimer[i / 5][i % 5].setSlot(entry, entry.level);
            }
        }
        if (kind == 1) {
            if (data == null) {
                // readSettings returns at once for null, so a new character keeps step 0 while its
                // other settings stay as they were.
                BattleScene.stageId = 0;
            }
            readSettings(data == null ? null : new DataInputStream(new ByteArrayInputStream(data)));
            // The tutorial resumes only when unusedList is set and the stored step is 0 or more.
            if (BattleScene.unusedList != null && BattleScene.stageId >= 0) {
                TutorialHint.onConfirm(false);
            }
        }
    }
}
