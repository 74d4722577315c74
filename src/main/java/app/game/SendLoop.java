/*
 * Sends queued packets on its own thread: while the connection stays open it polls every 10 ms
 * and, once the connection is marked encrypted, writes the waiting packets oldest first. An
 * IOException ends the loop.
 */
package app.game;

import java.io.IOException;
import java.util.Vector;

/**
 * Background thread that sends queued packets while the connection is open.
 */
public final class SendLoop implements Runnable {
    private GameConnection connection;

    /** Packets waiting to be sent */
    public final Vector queue;

    public SendLoop(GameConnection connection) {
        this.connection = connection;
        queue = new Vector();
    }

    public final void run() {
        try {
            while (connection.connected) {
                if (connection.encrypted) {
                    while (queue.size() > 0) {
                        PacketBuffer packet = (PacketBuffer) queue.elementAt(0);
                        // Removed before writing, so a packet whose write throws is not sent
                        // again.
                        queue.removeElementAt(0);
                        GameConnection.writePacketOf(connection, packet);
                    }
                }
                try { Thread.sleep(10L); } catch (InterruptedException e) {}
            }
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
    }
}
