/*
 * Empties two static queues of DataPacket on its own thread. Each high-queue packet goes to
 * Assets.storeById and each low-queue packet to Assets.storeByName. Each pass of the loop takes at
 * most one entry from each queue, so the two interleave, and the thread ends as soon as both are
 * empty. run needs both queues to be non-null, which the static initializer sets up through
 * cinitclone and clears undoes.
 */
package game2;

import com.dorverio.onepiece4.ObjectList;

public final class EventPump implements Runnable {
   public static ObjectList highQueue;
   public static ObjectList lowQueue;

   static {
      Static.regClass(69);
      cinitclone();
   }

   public final void run() {
      while(highQueue.size() > 0 || lowQueue.size() > 0) {
         try {
            if(highQueue.size() > 0) {
               try {
                  DataPacket packet;
                  Assets.storeById((packet = (DataPacket)highQueue.get(0)).data, packet.id);
               } catch (Exception ignored) {
                  ;
               }

               // The entry is removed outside the inner try, so a packet whose store throws is
               // still dropped rather than retried on every pass.
               highQueue.removeAt(0);
            }

            if(lowQueue.size() > 0) {
               try {
                  // Progress is counted before removal: with total 10 and 4 entries left, done
                  // becomes 6 while the seventh entry is stored.
                  LoadProgress.done = LoadProgress.total - lowQueue.size();
                  DataPacket packet;
                  Assets.storeByName((packet = (DataPacket)lowQueue.get(0)).data, packet.name);
                  // Only low-queue entries pause 5 ms after being stored; high-queue entries are
                  // handled without a pause.
                  Thread.sleep(5L);
               } catch (Exception ignored) {
                  ;
               }

               lowQueue.removeAt(0);
            }
         } catch (Exception ignored) {
            ;
         }
      }

   }

   public final void start() {
      (new Thread(this)).start();
   }

   public static void cinitclone() {
      highQueue = new ObjectList();
      lowQueue = new ObjectList();
   }

   public static void clears() {
      highQueue = null;
      lowQueue = null;
   }
}
