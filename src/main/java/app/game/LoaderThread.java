/*
 * Opens a GameConnection's socket at low thread priority, starts an outbox thread and a
 * PacketReader thread, then sends a first packet of opcode -27. closing stays true until that
 * packet is written. On failure it waits 500 ms and, unless active was set meanwhile, disconnects
 * and activates the handler when one exists.
 */
package app.game;

import com.dorverio.onepiece3.SocketWrapper;

public final class LoaderThread implements Runnable {
    private final String host;
    private final int port;
    final GameConnection connection;

    LoaderThread(GameConnection connection, String host2, int port2) {
        this.connection = connection;
        this.host = host2;
        this.port = port2;
    }

    public final void run() {
        // The failure path checks this flag again after its wait and recovers only if it is still
        // false.
        GameConnection.active = false;
        new Thread(new DisconnectTask(this)).start();
        this.connection.closing = true;
        Thread.currentThread().setPriority(1);
        this.connection.connected = true;
        try {
            GameConnection.setSession(this.connection, new SocketWrapper(this.host, this.port));
            GameConnection.setOutput(this.connection, GameConnection.getSession(this.connection).openOutput());
            this.connection.input = GameConnection.getSession(this.connection).openInput();
            new Thread(GameConnection.getOutbox(this.connection)).start();
            this.connection.reader = new Thread(new PacketReader(this.connection));
            this.connection.reader.start();
            this.connection.lastActivity = System.currentTimeMillis();
            GameConnection.writePacketOf(this.connection, new PacketBuffer((byte) -27));
            this.connection.closing = false;
        } catch (Exception e) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e2) {
            }
            if (!GameConnection.active) {
                if (GameConnection.handler != null) {
                    this.connection.disconnect();
                    GameConnection.handler.activate();
                }
            }
        }
    }
}
