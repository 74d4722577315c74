/*
 * Base for packet senders: startPacket opens a fresh typed buffer for a subclass to fill, and
 * flush hands that current buffer to the connection's event listener.
 */
package app.game;

public class PacketSenderBase {
   private EventListener sender = GameConnection.getInstance();
   protected PacketBuffer buffer;

   public final void flush() {
      this.sender.onEvent(this.buffer);
   }

   public final void startPacket(byte type) {
      this.buffer = new PacketBuffer(type);
   }
}
