/*
 * GameData holds per-instance action, type, code, byte payload and label fields, plus one static
 * ObjectTable shared by the class. Loading the class registers index 0 with Static and builds the
 * table. clears drops the table and cinitclone replaces it.
 */
package game;

import com.dorverio.onepiece2.ActorList;
import game.com.silvershield.onepiece.ObjectTable;

public final class GameData {

    public ActorList actions;
    public byte type;
    public short code;
    public byte[] data;
    public byte[] header;
    public String label;

    static public ObjectTable engine;

    static {
        // Index 0 is the number that Static's cinitclones and clears both map back to this class.
        Static.regClass(0);
        cinitclone();
    }

    public GameData() {
        this.actions = new ActorList();
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public void setHeader(byte[] header) {
        this.header = header;
    }

    public static void cinitclone() {
        // Re-run after clears to give the class a fresh table, since clears leaves engine null.
        engine = new ObjectTable();
    }

    static public void clears() {
        engine = null;
    }

}
