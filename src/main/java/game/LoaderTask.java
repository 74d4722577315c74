/*
 * Opens a NetworkConnection to host and port on its own thread. It starts a ResetTask, connects,
 * attaches the data streams, starts the send queue and a ConnectionReader thread, records the
 * start time and sends a first packet built with code -27. On any exception it waits half a second
 * and, unless NetworkConnection.paused was set meanwhile, disconnects and calls handler.onShow.
 */
package game;


public final class LoaderTask
implements Runnable
{
    private final String host;
    private final int port;
    final NetworkConnection connection;

    LoaderTask(NetworkConnection connection, String s, int i)
    {
        this.connection = connection;
        this.host = s;
        this.port = i;
    }

    public final void run()
    {
        NetworkConnection.paused = false;
        (new Thread(new ResetTask(this))).start();
        connection.connecting = true;
        // 1 is Thread.MIN_PRIORITY.
        Thread.currentThread().setPriority(1);
        connection.connected = true;
        try
        {
            NetworkConnection.setWorker(connection, new ServerAddress(host, port));
            // Both streams are attached before the queue and reader threads start, since those
            // threads read them.
            NetworkConnection.setOutput(connection, NetworkConnection.getWorker(connection).getDataOutput());
            connection.input = NetworkConnection.getWorker(connection).getDataInput();
            (new Thread(NetworkConnection.getQueue(connection))).start();
            connection.connectThread = new Thread(new ConnectionReader(connection));
            connection.connectThread.start();
            connection.startTime = System.currentTimeMillis();
            NetworkConnection.sendPacket(connection, new PacketBuffer((byte)-27));
            // connecting is cleared only on the success path.
            connection.connecting = false;
            return;
        }
        catch(Exception _ex)
        {
            try
            {
                Thread.sleep(500L);
            }
            catch(InterruptedException _ex2) { }
            // A pause set during the 500 ms wait suppresses the error handler.
            if(NetworkConnection.paused)
            {
                return;
            }
            if(NetworkConnection.handler != null)
            {
                connection.disconnect();
                NetworkConnection.handler.onShow();
            }
            return;
        }
    }
}
