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
        versionKeys = new String[]{"VerdataMon", "VerdataPotion", "VerdataAttri", "VerdataNameMap", "VerdataCharPart", "VerdataNamePotionquest", "VerdataItemMap", "VerdataImageSave", "VerdataUpgradeSave", "VerdataPotionClan"};
    }

    /**
     * Reads every stored record: the login into the login form, the last name into noticeText,
     * the settings, and the data versions; a version never stored reads as -1, so the server's
     * version always differs from it.
     */
    public static void load() {
        DataInputStream in;
        if ((in = openData("MAIN_user_pass")) != null && GameState.chatScreen != null) {
            try {
                GameState.chatScreen.usernameField.setText(in.readUTF());
                GameState.chatScreen.passwordField.setText(in.readUTF());
                in.close();
            } catch (Exception e) {
            }
        }

        if ((in = openData("MAIN_user_last")) != null) {
            try {
                noticeText = in.readUTF();
                in.close();
            } catch (Exception e) {
                noticeText = "";
            }
        }

        if ((in = openData("MAIN_setting")) != null) {
            try {
                BattleScene.stageId = in.readByte();
                Player.autoLoot = in.readBoolean();
                Player.autoHeal = in.readBoolean();
                Player.autoPickup = in.readBoolean();
                for (int i = 0; i < ChoiceGridMenu.selections.length; ++i) {
                    ChoiceGridMenu.selections[i] = in.readByte();
                }
                in.close();
            } catch (Exception e) {
            }
        }

        short[] versions = new short[versionKeys.length];
        for (int i = 0; i < versionKeys.length; ++i) {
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
     * flags and the grid menu's picks.
     */
    public static void save() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeByte(BattleScene.stageId);
            out.writeBoolean(Player.autoLoot);
            out.writeBoolean(Player.autoHeal);
            out.writeBoolean(Player.autoPickup);
            for (int i = 0; i < ChoiceGridMenu.selections.length; ++i) {
                out.writeByte(ChoiceGridMenu.selections[i]);
            }
            MathUtil.saveBytes("MAIN_setting", bytes.toByteArray());
            out.close();
        } catch (Exception e) {
        }
    }

    /**
     * The login used for the automatic login at the next start. A quick-play guest logs in with
     * no user name: its saved token (MAIN_frist_login) is its login, so nothing is saved here.
     */
    public static void saveLogin(String username, String password) {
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
        return latestVersion.compareTo("0.3.8") <= 0;
    }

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
     * (-33) and each reply lands here, null when the server holds none.
     */
    public byte[][] records = new byte[6][];

    public static void select(int entry) {
        selectedEntry = entry;
    }

    public final void receive(byte kind, byte[] data) {
        this.records[kind] = data;
    }
}
