package unnamed;

public class PacketSenderBase
{
	/** Network message created per packet before being flushed to the transport.   */
	protected NetMessage packet;	
	/**
	 * The queue is taken from the ServerConnection singleton once, when the sender is built.
	 */
	private PacketQueue packetQueue = ServerConnection.getInstance();

	/**
	 * Sends the packet from the last beginPacket; calling it twice sends the same message again.
	 */
	public final void flush()
	{
		packetQueue.send(packet);
	}

	/**
	 * Replaces any unsent packet, so each begin must be followed by flush.
	 */
	public final void beginPacket(byte command)
	{
		packet = new NetMessage(command);
	}
}
