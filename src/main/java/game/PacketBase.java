/*
 * beginPacket starts a fresh buffer for an opcode byte, and flush hands that buffer to the shared
 * network callback.
 */
package game;

public class PacketBase {
    private Callback sender = NetworkConnection.getInstance();

    protected PacketBuffer buffer;

    public final void flush() {
        this.sender.onResult(this.buffer);
    }

    public final void beginPacket(byte oppacket) {
        this.buffer = new PacketBuffer(oppacket);
    }
}
