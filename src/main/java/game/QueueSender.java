/*
 * Sends packets on a separate thread. Other code adds PacketBuffer objects to the public queue,
 * and run takes them oldest first and passes each to NetworkConnection.sendPacket while the
 * connection's connected flag is true. While encrypted is false nothing is sent and packets stay
 * queued.
 */
package game;

import java.io.IOException;
import java.util.Vector;

public final class QueueSender implements Runnable {
    private NetworkConnection connection;
    public final Vector queue;

    public QueueSender(NetworkConnection connection) {
        this.connection = connection;
        queue = new Vector();
    }

    public final void run() {
        try {
            // drains the queue every 10 ms while the connection stays open
            while (connection.connected) {
                if (connection.encrypted) {
                    while (queue.size() > 0) {
                        PacketBuffer packet = (PacketBuffer)queue.elementAt(0);
                        queue.removeElementAt(0);
                        NetworkConnection.sendPacket(connection, packet);
                    }
                }
                try {
                    Thread.sleep(10L);
                } catch (InterruptedException interrupted) {
                }
            }
        } catch (Exception error) {
            error.printStackTrace();
        }
    }
}
