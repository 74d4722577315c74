/*
 * Reads a versioned data block from a stream into SpriteTable and records its version, and keeps a
 * string-keyed cache of Frame entries that are requested from the server the first time they are
 * asked for. getCacheEntry creates an empty Frame, sends the request, stamps its last use in
 * seconds of frameTime, and asks again every 200 calls while the data is still missing.
 * removeExpired drops entries unused for more than 120 seconds. The static initializer creates the
 * cache through cinitclone and clears sets it to null, so cinitclone must run again before
 * getCacheEntry is used after clears.
 */
package unnamed;

import com.dorverio.onepiece.HashStore;
import com.dorverio.onepiece.ObjectList;
import java.io.DataInputStream;
import java.util.Enumeration;

public final class PartCatalog {

    public static HashStore cache = null;

    /**
     * With no stream it sends flag 23 instead. Otherwise it reads a short version, an int length
     * and that many bytes; a length of zero or less passes null to SpriteTable.load. The version
     * is saved only once the load succeeds.
     */
    public static void loadVerdata(DataInputStream in, int v) {
        if (in == null) {
            GamePacketSender.getInstance().sendFlag((byte) 23);
        } else {
            try {
                short ver = in.readShort();
                byte[] data = null;
                int arlen = in.readInt();
                try {
                    if (arlen > 0) {
                        data = new byte[arlen];
                        // The block may arrive in several chunks; readFully waits until the
                        // whole array is filled before SpriteTable.load gets it.
                        in.readFully(data);
                    }
                    SpriteTable.load(data);
                } catch (Exception e) {
                    // a broken data block stores no version, so the data is asked for again
                    in.close();
                    return;
                }
                in.close();
                GamePacketSender.charPartVersion = ver;
                VersionStore.save(ver, "VerdataCharPart");
            } catch (Exception e) {
                // A failure while reading the version or length also leaves the stored version
                // untouched.
                return;
            }
        }
    }

    /**
     * Keys are the id turned into a string, so 5 and "5" share an entry.
     */
    public static Frame getCacheEntry(int wid) {
        Frame obj = (Frame) cache.get(wid + "");
        if (obj == null) {
            obj = new Frame();
            cache.put(wid + "", obj);
            GamePacketSender.getInstance().sendShortI((short) wid);
        }
        // lastUsed is kept in whole seconds; a frameTime of 125400 gives 125.
        obj.lastUsed = PirateWarCanvas.frameTime / 1000L;
        if (obj.data == null) {
            obj.idleCount++;
            // idleCount counts lookups made while no data has arrived, so a lost reply is asked
            // for again after 200 lookups.
            if (obj.idleCount >= 200) {
                GamePacketSender.getInstance().sendShortI((short) wid);
                obj.idleCount = 0;
            }
        }
        return obj;
    }

    /**
     * Keys are first collected and only removed after the enumeration ends, so the table is not
     * changed while it is being walked.
     */
    public static void removeExpired(HashStore store, int arg) {

        ObjectList remMarks = new ObjectList();

        Enumeration en = store.keys();
        while (en.hasMoreElements()) {
            String nx = (String) en.nextElement();
            Frame np = (Frame) store.get(nx);

            // With lastUsed 10, an entry is kept at second 130 (age 120) and removed at second 131
            // (age 121).
            if ((PirateWarCanvas.frameTime / 1000L - np.lastUsed) > 120) {
                remMarks.add(nx);
            }
        }
        for (int i = 0; i < remMarks.size(); i++) {
            store.remove((String) remMarks.get(i));
        }
    }

    public static void clears() {
        cache = null;
    }

    static {
        Static.regClass(27);
        cinitclone();
    }

    public static void cinitclone() {
        cache = new HashStore();
    }
}
