/*
 * Reads packets from a GameConnection on its own thread until the connection closes or a read
 * fails. Each packet is a type byte, then a two-byte big-endian length and that many bytes. Types
 * -39 and -101 are read instead by GameConnection.readPacket. After a key packet of type -27,
 * every byte read is passed through GameConnection.decrypt. Every other packet goes to
 * GameConnection.dispatch. When the loop ends on a connected connection, the listener hears
 * whether it lasted over 500 ms, and the socket is cleaned up.
 */
package game2;

final class PacketReader implements Runnable {
   private GameConnection connection;

   PacketReader(GameConnection connection) {
      this.connection = connection;
   }

   public final void run() {
      try {
         DataBuffer packet;
         while(this.connection.isOpen() && (packet = this.readPacket()) != null) {
            try {
               // A type -27 packet holds a length byte and that many key bytes. It is handled here
               // and not dispatched.
               if(packet.type == -27) {
                  DataBuffer keyPacket = packet;
                  PacketReader reader = this;
                  byte keyLength = keyPacket.getInput().readByte();
                  reader.connection.decryptedKey = new byte[keyLength];

                  for(int i = 0; i < keyLength; ++i) {
                     reader.connection.decryptedKey[i] = keyPacket.getInput().readByte();
                  }

                  // each key byte is chained with the one before it
                  for(int i = 0; i < reader.connection.decryptedKey.length - 1; ++i) {
                     // Key bytes a, b, c become a, a^b, a^b^c.
                     reader.connection.decryptedKey[i + 1] ^= reader.connection.decryptedKey[i];
                  }

                  // Every byte read after this point is decrypted, starting with the next packet's
                  // type byte.
                  reader.connection.encryptionEnabled = true;
               } else {
                  GameConnection.dispatch(packet);
               }
            } catch (Exception e) {
               e.printStackTrace();
            }
         }
      } catch (Exception ignored) {
         ;
      }

      // Only a connection still marked connected is reported and cleaned up.
      if(this.connection.connected) {
         if(GameConnection.listener != null) {
            // An end within 500 ms of connectTime is reported as a quick disconnect instead of a
            // normal one.
            if(System.currentTimeMillis() - this.connection.connectTime > 500L) {
               GameConnection.listener.onDisconnected();
            } else {
               GameConnection.listener.onQuickDisconnect();
            }
         }

         if(GameConnection.getSocket(this.connection) != null) {
            GameConnection.cleanup(this.connection);
         }
      }

   }

   private DataBuffer readPacket() {
      DataBuffer packet = null;

      try {
         ++GameConnection.packetCount;
         byte type = this.connection.input.readByte();
         if(this.connection.encryptionEnabled) {
            type = GameConnection.decrypt(this.connection, type);
         }

         if(type == -39 || type == -101) {
            return GameConnection.readPacket(this.connection, type);
         }

         int length;
         if(this.connection.encryptionEnabled) {
            byte high = this.connection.input.readByte();
            byte low = this.connection.input.readByte();
            // The two length bytes are decrypted in stream order and joined big-endian: 0x01 and
            // 0x2C give 300.
            length = (GameConnection.decrypt(this.connection, high) & 255) << 8 | GameConnection.decrypt(this.connection, low) & 255;
         } else {
            length = this.connection.input.readUnsignedShort();
         }

         byte[] data = new byte[length];
         int read = 0;
         int offset = 0;

         // Reads in chunks until the whole payload is in or read returns -1 for end of stream.
         while(read != -1 && offset < length) {
            if((read = this.connection.input.read(data, offset, length - offset)) > 0) {
               offset += read;
               this.connection.bytesReceived += offset + 5;
            }
         }

         if(this.connection.encryptionEnabled) {
            for(int i = 0; i < data.length; ++i) {
               data[i] = GameConnection.decrypt(this.connection, data[i]);
            }
         }

         packet = new DataBuffer(type, data);
      } catch (Exception e) {
         e.printStackTrace();
      }

      // Any exception gives null, which ends run's loop.
      return packet;
   }
}
