/*
 * Connects a ServerConnection to a host and port on its own thread. It stores a new socket session
 * and that session's output and input streams on the owner, then starts a thread for the owner's
 * send queue and a PacketReader thread, stamps lastTime and sends one initial NetMessage. The
 * owner's closing flag stays true through setup and is cleared only after that message is sent. On
 * failure the loader waits, then disconnects and notifies ServerConnection.handler, unless ready
 * has become true in the meantime.
 */
package unnamed;

import com.dorverio.onepiece.SocketClient;

public final class GameLoader implements Runnable
{
    final ServerConnection owner;
    private final String host;
    private final int port;

    GameLoader(ServerConnection owner, String host, int port)
    {
        this.owner = owner;

        this.host = host;
        this.port = port;
    }

    public final void run()
    {
        // 以滚覆 见扁
        ServerConnection.ready = false;
        // Started before the socket is opened, so it runs alongside the whole attempt, with access
        // to this loader.
        new Thread(new DelayedDisconnect(this)).start();
        // 接加惑怕
        this.owner.closing = true;
        Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
        this.owner.connected = true;
        try
        {
            // Attempt connection Host, Port
            ServerConnection.setSession(this.owner,
                    new SocketClient(this.host, this.port));
            ServerConnection.setOutput(this.owner,
                    ServerConnection.getSession(this.owner).openOutput());
            this.owner.input=ServerConnection.getSession(this.owner).openInput();
            // Start Sending Thread
            new Thread(ServerConnection.getSendQueue(this.owner)).start();
            // Start Reading Thread
            this.owner.thread = new Thread(new PacketReader(this.owner));
            this.owner.thread.start();
            // Set Time
            this.owner.lastTime = System.currentTimeMillis();
            // Send Init Packet
            ServerConnection.sendPacketTo(this.owner, new NetMessage((byte) -27));
            // Set Closing
            this.owner.closing = false;
        }
        catch (Exception ex2)
        {
            try { Thread.sleep(500L); }
            catch (InterruptedException any){}
            // Attempt failed
            if (ServerConnection.ready) return;
            if (ServerConnection.handler!= null)
            {
                // Disconnect
                this.owner.disconnect();
                // Go back to login screen
                ServerConnection.handler.handleDisconnect();
            }
        }
    }
}
