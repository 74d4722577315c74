/*
 * Keeps a string-keyed table of cache entries, one per numeric id, and asks the server for an id's
 * data the first time it is looked up and again after repeated misses. Each lookup stamps the
 * entry with the current tick time in seconds, and purgeStale uses that stamp to drop idle
 * entries. A separate loader reads versioned frame data from a stream and saves the version only
 * after the load succeeds.
 */
package app.game;

import com.dorverio.onepiece3.ObjectList;
import com.dorverio.onepiece3.PropertyTable;
import java.io.DataInputStream;
import java.util.Enumeration;

public final class ResourceCache {

   public static PropertyTable cache;

   static {
      Static.regClass(27);
      cinitclone();
   }

   public static void cinitclone() {
      cache = new PropertyTable();
   }

   /**
    * A null stream sends a single byte request instead. Otherwise the stream holds a short
    * version, an int length and then that many bytes. A length of zero or less passes null to
    * FrameTable.load.
    */
   public static void loadVersionData(DataInputStream stream, int type) {
      if (stream == null) {
         ServerPacketSender.getInstance().sendByte((byte)23);
      } else {
         try {
            short version = stream.readShort();
            int length = stream.readInt();

            // A failure while reading or loading the frame data closes the stream but records no
            // version, so the data is asked for again.
            try {
               byte[] data = null;
               if (length > 0) {
                  data = new byte[length];
                  stream.readFully(data);
               }

               FrameTable.load(data);
            } catch (Exception ignored) {
               stream.close();
               return;
            }

            stream.close();
            ServerPacketSender.charPartVersion = version;
            Account.saveVersion(version, "VerdataCharPart");
         } catch (Exception ignored) {
            ;
         }
      }
   }

   public static CacheEntry getCacheEntry(int id) {
      CacheEntry entry;
      // Keys are the decimal string of the id, so id 42 is stored under "42". A miss stores an
      // empty entry at once, so later lookups find it and do not send another first request.
      if((entry = (CacheEntry)cache.get(new StringBuffer().append(id).toString())) == null) {
         entry = new CacheEntry();
         cache.put(new StringBuffer().append(id).toString(), entry);
         ServerPacketSender.getInstance().requestData((short)id);
      }

      entry.lastAccess = GameCanvas.lastTickTime / 1000L;
      if(entry.data == null) {
         entry.idleCount += 1;
         // ask again when the data is still missing after 200 lookups
         if(entry.idleCount >= 200) {
            ServerPacketSender.getInstance().requestData((short)id);
            entry.idleCount = 0;
         }
      }

      return entry;
   }

   public static void purgeStale(PropertyTable table, int type) {
      ObjectList staleKeys = new ObjectList();
      Enumeration keys = table.keys();

      // entries not accessed for more than 120 seconds are dropped
      while(keys.hasMoreElements()) {
         String key = (String)keys.nextElement();
         CacheEntry entry = (CacheEntry)table.get(key);
         // lastAccess is in seconds, so an entry stamped at 1000 is dropped on a purge at 1121 but
         // kept at 1120.
         if(GameCanvas.lastTickTime / 1000L - entry.lastAccess > 120L) {
            staleKeys.add(key);
         }
      }

      // Keys are collected first and removed afterwards, so the table is not changed while its
      // keys are being enumerated.
      for(int i = 0; i < staleKeys.size(); ++i) {
         table.remove((String)staleKeys.get(i));
      }

   }

   public static void clears() {
      cache = null;
   }
}
