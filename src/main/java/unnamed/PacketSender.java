/*
 * Sends queued outgoing messages on a background thread. While the connection's running flag is
 * set, each pass checks whether the connection is marked connected. If it is, the pass sends every
 * queued message oldest first through ServerConnection.sendPacketTo. Each pass then sleeps 10 ms.
 * An IOException from sending ends the loop, so nothing more is sent.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

public final class PacketSender implements Runnable {
    private ServerConnection connection;
    public final Vector queue;

    public PacketSender(final ServerConnection connection) {
        super();
        this.connection = connection;
        this.queue = new Vector();
    }

    @Override
    public final void run() {
        try {
            while (this.connection.running) {
                if (this.connection.connected) {
                    while (this.queue.size() > 0) {
                        final NetMessage byteBuffer;
                        byteBuffer=(NetMessage)this.queue.elementAt(0);
                        this.queue.removeElementAt(0);
                        ServerConnection.sendPacketTo(this.connection, byteBuffer);
                    }
                }
                try {
                    Thread.sleep(10L);
                }
                catch (InterruptedException ex) {}
            }
        }
        catch (IOException ex2) {
        	 ex2.printStackTrace();
        }
    }
}
