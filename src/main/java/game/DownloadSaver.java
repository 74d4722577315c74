/*
 * Drains two static queues of SoundEvent items on a background thread, loading each item's data
 * through Sprites.load. Each pass of run takes the head of each non-empty queue, and the thread
 * ends once both queues are empty; start2 launches it.
 */
package game;

import com.dorverio.onepiece2.ActorList;

public final class DownloadSaver
        implements
           Runnable {
    public static ActorList sendQueue;
    public static ActorList replyQueue;

    static {
        Static.regClass(69);
        cinitclone();
    }

    public static void cinitclone() {
        sendQueue = new ActorList();
        replyQueue = new ActorList();
    }

    public final void run() {
        while (sendQueue.size() > 0 || replyQueue.size() > 0) {
            try {
                if (sendQueue.size() > 0) {
                    try {
                        SoundEvent payload = (SoundEvent) sendQueue
                                .get(0);
                        Sprites.load(payload.data, payload.typeId);
                    } catch (Exception ignored) {
                    }
                    // Removed even when loading threw, so a bad item cannot stall the queue.
                    sendQueue.remove(0);
                }
                if (replyQueue.size() > 0) {
                    try {
                        // Progress: with totalCount 10 and 4 items still queued, loadedCount
                        // becomes 6 before the head item loads.
                        NetStatus.loadedCount = NetStatus.totalCount
                                - replyQueue.size();
                        SoundEvent payload = (SoundEvent) replyQueue
                                .get(0);
                        Sprites.load(payload.data, payload.key);
                        Thread.sleep(5L);
                    } catch (Exception ignored) {
                    }
                    replyQueue.remove(0);
                }
            } catch (Exception ignored) {
            }
        }
    }

    public final void start2() {
        new Thread(this).start();
    }

    public static void clears() {
        sendQueue = null;
        replyQueue = null;
    }

}
