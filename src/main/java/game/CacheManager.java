/*
 * Keeps a static table of PartFrames keyed by the decimal text of a part id, and asks the server
 * for missing entries through PacketSender. getPartFrames creates a placeholder, stamps it with
 * the current second and asks again while its slots stay null; evictStale later removes entries
 * whose stamp has aged. readVersionData reads a short version and a length-prefixed blob, hands
 * the blob to StatTable and records the version. The static block creates the table, and clears
 * sets it to null.
 */
package game;

import com.dorverio.onepiece2.ActorList;
import game.com.silvershield.onepiece.ObjectTable;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Enumeration;

public final class CacheManager {
    public static ObjectTable cache;

    public static void cinitclone() {
        cache = new ObjectTable();
    }

    /**
     * A null stream sends the single byte 23 and stops. A failure while reading the blob or inside
     * StatTable.loadTable is swallowed, and the version is still stored. A failure while reading
     * the header or closing the stream skips both assignments below.
     */
    public static void readVersionData(DataInputStream stream, int marker) {
        if (stream == null) {
            PacketSender.getInstance().sendByte((byte) 23);
            return;
        }
        try {
            short versionId = stream.readShort();
            int infoSize = stream.readInt();
            byte[] infoBytes = null;
            try {
                // A length of zero or below leaves infoBytes null, and loadTable receives that
                // null.
                if (infoSize > 0) {
                    infoBytes = readBytes(stream, infoSize);
                }
                StatTable.loadTable(infoBytes);
            } catch (Exception e13) {
            }
            stream.close();
            PacketSender.pendingE = versionId;
            DataFiles.saveVersion(versionId, "VerdataCharPart");
        } catch (Exception e14) {
        }
    }

    /**
     * Reads up to length bytes in chunks and stops early at end of stream, so the array can be
     * shorter than length. Example: 10000 bytes arrive as reads of 4096, 4096 and 1808 when each
     * read fills its request.
     */
    private static byte[] readBytes(DataInputStream stream, int length) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] chunk = new byte[Math.min(length, 4096)];
        int remaining = length;
        while (remaining > 0) {
            int count = stream.read(chunk, 0, Math.min(remaining, chunk.length));
            if (count < 0) break;
            out.write(chunk, 0, count);
            remaining -= count;
        }
        return out.toByteArray();
    }

    /**
     * Keys are the decimal text of partId. The first lookup stores an empty placeholder and sends
     * one request. The (short) cast wraps ids outside the short range.
     */
    public static PartFrames getPartFrames(int partId) {
        PartFrames part = (PartFrames) cache.get(new StringBuffer().append(partId).toString());
        if (part == null) {
            part = new PartFrames();
            cache.put(new StringBuffer().append(partId).toString(), part);
            PacketSender.getInstance().sendShortI((short) partId);
        }
        part.lastUpdate = GameState.lastFrameTime / 1000;
        // Data still missing: ask the server again every 200 lookups.
        if (part.slots == null) {
            part.slotCount++;
            if (part.slotCount >= 200) {
                PacketSender.getInstance().sendShortI((short) partId);
                part.slotCount = 0;
            }
        }
        return part;
    }

    // Drops entries that were not looked up for more than 120 seconds.
    public static void evictStale(ObjectTable table, int maxAgeSec) {
        // Keys are collected first and removed afterwards, so the table is not changed while it is
        // being enumerated.
        ActorList stale = new ActorList();
        Enumeration keys = table.keys();
        while (keys.hasMoreElements()) {
            String key = (String) keys.nextElement();
            PartFrames part = (PartFrames) table.get(key);
            if ((GameState.lastFrameTime / 1000) - part.lastUpdate > 120) {
                stale.add(key);
            }
        }
        for (int index = 0; index < stale.size(); index++) {
            table.remove((String) stale.get(index));
        }
    }

    /**
     * After this call, getPartFrames fails on the null table until cinitclone runs again.
     */
    public static void clears() {
        cache = null;
    }

    static {
        Static.regClass(27);
        cinitclone();
    }
}
