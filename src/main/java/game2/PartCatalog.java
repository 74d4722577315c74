/*
 * Caches CacheEntry records by integer key and loads a version data block. getPage creates and
 * requests missing entries and stamps each lookup in seconds; pruneCache later drops entries
 * unused for over two minutes, so both rely on lastUsed and GameCanvas.lastTime. loadVerdata reads
 * a length-prefixed block, hands it to ItemTable.load and records the version it carries.
 */
package game2;

import com.dorverio.onepiece4.ObjectList;
import com.dorverio.onepiece4.ObjectTable;
import java.io.DataInputStream;
import java.util.Enumeration;

public final class PartCatalog {

    public static ObjectTable cache;

    static {
        Static.regClass(27);
        cinitclone();
    }
    public static void cinitclone() { cache = new ObjectTable(); }

    /**
     * A null stream only sends command 23. Otherwise a short version and an int length precede the
     * bytes; errors from those header reads or the final close are caught and ignored.
     */
    public static void loadVerdata(DataInputStream dataInputStream, int versionNumber) {
        if (dataInputStream == null) {
            ServerPacketSender.getInstance().sendCommand((byte) 23);
            return;
        }
        try {
            short startX = dataInputStream.readShort();
            int dataLength = dataInputStream.readInt();
            try {
                byte pVerData[] = null;
                if (dataLength > 0) {
                    pVerData = new byte[dataLength];
                    // Reads until all dataLength bytes have arrived, however the stream chunks
                    // them.
                    dataInputStream.readFully(pVerData);
                }
                // A length of zero or less passes null to ItemTable.load. A failure while reading
                // or loading closes the stream but records no version, so the data is asked for
                // again.
                ItemTable.load(pVerData);
            } catch (Exception e) {
                dataInputStream.close();
                return;
            }
            dataInputStream.close();
            // Only after a successful load is the version stored in scrollOffset and checked under
            // the "VerdataCharPart" name.
            ServerPacketSender.scrollOffset = startX;

            VersionChecker.check(startX, "VerdataCharPart");
        } catch (Exception e) {
        }
    }

    public static CacheEntry getPage(int key) {
        // Keys are decimal strings, so 42 becomes "42".
        String k = new StringBuffer().append(key).toString();
        CacheEntry record;
        if ((record = (CacheEntry) cache.get(k)) == null) {
            record = new CacheEntry();
            cache.put(k, record);
            // The first lookup of a key creates an empty record and sends one request.
            ServerPacketSender.getInstance().sendCount((short) key);
        }
        record.lastUsed = GameCanvas.lastTime / 1000L;
        if (record.value == null) {
            record.misses++;
            // While no value has arrived, every 200th lookup sends the request again and restarts
            // the count.
            if (record.misses >= 200) {
                ServerPacketSender.getInstance().sendCount((short) key);
                record.misses = 0;
            }
        }
        return record;
    }

    public static void pruneCache(ObjectTable table, int cachePrunePages) {
        ObjectList expired = new ObjectList();
        Enumeration keys = table.keys();
        while (keys.hasMoreElements()) {
            String e;
            CacheEntry rec = (CacheEntry) table.get(e = (String) keys.nextElement());
            // Ages are whole seconds: lastUsed 100 at time 221 gives 121, expired; at 220 it gives
            // 120, kept.
            if (GameCanvas.lastTime / 1000L - rec.lastUsed > 120L) {
                expired.add(e);
            }
        }
        // Keys are collected first and removed after the enumeration, so the table is not changed
        // while it is walked.
        for (int j = 0; j < expired.size(); j++) {
            table.remove((String) expired.get(j));
        }
    }

    public static void clears() {
        cache = null;
    }
}
