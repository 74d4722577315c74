/*
 * Holds public key bytes, data bytes, flag, count, item list and label per instance, plus one
 * static PropertyTable that Static rebuilds or nulls under index 0.
 */
package app.game;

import com.dorverio.onepiece3.ObjectList;
import com.dorverio.onepiece3.PropertyTable;

public final class SharedData {

    public static PropertyTable shared;

    public byte[] keyBytes;

    public byte[] dataBytes;

    public byte flag;

    public short count;

    public ObjectList items = new ObjectList();

    public String label;
    // register with Static so the shared table can be re-initialized and cleared
    static {
        Static.regClass(0);
        cinitclone();
    }

    public static void cinitclone() {
        shared = new PropertyTable();
    }

    public final void setKeyBytes(byte[] keyBytes) {
        this.keyBytes = keyBytes;
    }

    public final void setDataBytes(byte[] data) {
        this.dataBytes = data;
    }

    /**
     * After this call shared stays null until cinitclone runs again.
     */
    public static void clears() {
        shared = null;
    }
}
