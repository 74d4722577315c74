/*
 * Sends queued packets from its own thread. While the connection stays connected, each pass
 * forwards every queued DataBuffer, oldest first, to GameConnection.dispatch, but only once the
 * connection is encrypted. Packets queued earlier wait until then. It sleeps 10 ms between passes
 * and stops when connected turns false.
 */
package game2;

import java.io.IOException;
import java.util.Vector;

public final class PacketSender implements Runnable
{
    private GameConnection connection;
    public final Vector queue;

    public PacketSender(GameConnection connection)
    {
        this.connection = connection;
        queue = new Vector();
    }

    public final void run()
    {
        try
        {
            // keeps the IOException handler below valid
            if(false)
                throw (IOException)null;
            while(connection.connected)
            {
                if(connection.encrypted)
                {
                    while(queue.size() > 0)
                    {
                        DataBuffer packet = (DataBuffer)queue.elementAt(0);
                        queue.removeElementAt(0);
                        GameConnection.dispatch(connection, packet);
                    }
                }
                try
                {
                    Thread.sleep(10L);
                }
                catch(InterruptedException e) { }
            }
        }
        catch(IOException e)
        {
            e.printStackTrace();
        }
    }
}
