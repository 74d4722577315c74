/*
 * beginPacket starts a fresh typed buffer, and flush passes that buffer to the connection captured
 * at construction.
 */
package game2;

public class NetworkSenderBase
{
    private ActionHandler network;
    protected DataBuffer buffer;

    public NetworkSenderBase()
    {
        network = GameConnection.getInstance();
    }

    public final void flush()
    {
        network.handle(buffer);
    }

    public final void beginPacket(byte type)
    {
        buffer = new DataBuffer(type);
    }
}
