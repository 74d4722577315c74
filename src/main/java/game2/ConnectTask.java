/*
 * Opens the game connection on its own thread: it creates the socket, starts a sender thread and a
 * PacketReader thread, and queues a first packet. If any step throws, it waits briefly and reports
 * the failure through GameConnection.handler, unless GameConnection.ready has been set meanwhile.
 */
package game2;

import com.dorverio.onepiece4.SocketClient;

public final class ConnectTask implements Runnable {
    final GameConnection owner;
    private final String host;
    private final int port;

    ConnectTask(GameConnection owner, String host, int port) {
        this.owner = owner;
        this.host = host;
        this.port = port;
    }

    public final void run() {
        GameConnection.ready = false;
        new Thread(new CloseDelayTask(this)).start();
        this.owner.connecting = true;
        // Priority 1 is Thread.MIN_PRIORITY, the lowest Java thread priority.
        Thread.currentThread().setPriority(1);
        this.owner.connected = true;
        try {
            GameConnection.setClient(this.owner, new SocketClient(this.host, this.port));
            GameConnection.setOutput(this.owner, GameConnection.getClient(this.owner).openOutput());
            this.owner.input = GameConnection.getClient(this.owner).openInput();
            new Thread(GameConnection.getSender(this.owner)).start();
            this.owner.socket = new Thread(new PacketReader(this.owner));
            this.owner.socket.start();
            this.owner.lastActivity = System.currentTimeMillis();
            GameConnection.queuePacket(this.owner, new DataBuffer((byte)-27));
            this.owner.connecting = false;
        } catch (Exception exception) {
            try {
                Thread.sleep(500L);
            } catch (InterruptedException interruptedException) {
            }
            // If GameConnection.ready became true during the 500 ms wait, the failure is dropped
            // and nothing is disconnected.
            if (GameConnection.ready) {
                return;
            }
            if (GameConnection.handler != null) {
                this.owner.disconnect();
                GameConnection.handler.onConnectFailed();
            }
        }
    }
}
