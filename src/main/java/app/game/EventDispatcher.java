/*
 * Feeds queued sound data to SoundPlayer on a background thread. Entries in outgoing are loaded by
 * id, and entries in incoming by name, with Cursor.progress updated before each incoming entry.
 * The thread exits as soon as both lists are empty, so entries queued later are handled only by a
 * new run.
 */
package app.game;

import com.dorverio.onepiece3.ObjectList;

/**
 * Drains two queues of data entries on its own thread.
 */
public final class EventDispatcher implements Runnable {

    public static ObjectList outgoing;
    public static ObjectList incoming;

    static {
        Static.regClass(69);
        cinitclone();
    }

    public static void cinitclone() {
        outgoing = new ObjectList();
        incoming = new ObjectList();
    }

    public final void run() {
        // Drain both queues until empty
        while (outgoing.size() > 0 || incoming.size() > 0) {
            try {
                if (outgoing.size() > 0) {
                    try {
                        DataEntry entry = (DataEntry) outgoing.get(0);
                        SoundPlayer.loadWithId(entry.data, entry.id);
                    } catch (Exception e) {
                        // ignore
                    }
                    // Removal sits outside the inner try, so an entry whose load throws is still
                    // dropped and the loop cannot stall on it.
                    outgoing.removeAt(0);
                }

                if (incoming.size() > 0) {
                    try {
                        // Progress = total minus entries still queued
                        Cursor.progress = Cursor.total - incoming.size();

                        DataEntry entry = (DataEntry) incoming.get(0);
                        SoundPlayer.loadWithName(entry.data, entry.name);
                        // Pauses 5 ms between incoming entries; an interrupt lands in the catch
                        // and the entry is still removed.
                        Thread.sleep(5L);
                    } catch (Exception e) {
                        // ignore
                    }
                    incoming.removeAt(0);
                }
            } catch (Exception e) {
                // ignore
            }
        }
    }

    /** Runs this dispatcher on a new thread. */
    public final void start3() {
        new Thread(this).start();
    }

    /**
     * Drops both lists; cinitclone creates new empty ones.
     */
    public static void clears() {
        outgoing = null;
        incoming = null;
    }
}
