/*
 * Reads framed packets from a GameConnection's input stream on its own thread and hands them to
 * GameConnection.sendPacket. Once a key packet arrives, the opcode, length and payload bytes of
 * later packets are decoded through GameConnection.xorWithReadKeyOf. When reading fails or the
 * connection closes, the thread notifies GameConnection.handler and resets the connection if it
 * still has a session.
 */
package app.game;

public final class PacketReader implements Runnable {

    PacketReader(GameConnection connection) {
        this.connection = connection;
    }

    public final void run() {
        try {
            PacketBuffer packet;
            // readPacket returns null on any read error, which ends this loop.
            while (this.connection.isConnected() && (packet = readPacket()) != null) {
                try {
                    if (packet.type == -27) {
                        // Key packet: each key byte is chained with the previous one
                        byte b = packet.getInputStream().readByte();
                        // A negative length byte throws here; the inner catch prints it and
                        // reading continues.
                        this.connection.key = new byte[b];
                        for (int i = 0; i < b; i++) {
                            this.connection.key[i] = packet.getInputStream().readByte();
                        }
                        // Prefix XOR in place, so received bytes 3, 5, 6 become 3, 6, 0.
                        for (int i = 0; i < this.connection.key.length - 1; i++) {
                            this.connection.key[i + 1] ^= this.connection.key[i];
                        }
                        this.connection.encrypted = true;
                    } else {
                        GameConnection.sendPacket(packet);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } catch (Exception ignored) {
        }
        // Runs after the loop only if the connected flag is still set; handler.tick() is called
        // when more than 500 ms have passed since lastActivity, otherwise handler.activate().
        if (this.connection.connected) {
            if (GameConnection.handler != null) {
                if (System.currentTimeMillis() - this.connection.lastActivity > 500L) {
                    GameConnection.handler.tick();
                } else {
                    GameConnection.handler.activate();
                }
            }
            if (GameConnection.getSession(this.connection) != null) {
                GameConnection.resetConnection(this.connection);
            }
        }
        
    }

    private PacketBuffer readPacket() {
        try {
            byte opcode = 0;
            int size = 0;
            // Counts every read attempt, including one that fails.
            GameConnection.retries++;
            opcode = this.connection.input.readByte();
            if (this.connection.encrypted) {
                opcode = GameConnection.xorWithReadKeyOf(this.connection, opcode);
            }
            // Opcodes -39 and -101 have their own framing, read by GameConnection.readPacket.
            if (opcode == -39 || opcode == -101) {
                return GameConnection.readPacket(this.connection, opcode);
            }
            if (this.connection.encrypted) {
                byte b = this.connection.input.readByte();
                byte c = this.connection.input.readByte();
                // Length is big-endian, so decoded bytes 0x01 and 0x02 give 258.
                size = (GameConnection.xorWithReadKeyOf(this.connection, b) & 255) << 8 | GameConnection.xorWithReadKeyOf(this.connection, c) & 255;
            } else {
                size = this.connection.input.readUnsignedShort();
            }
            byte[] data = new byte[size];
            int pos = 0;
            int amtSkip = 0;
            // A read may return fewer bytes than asked, so it repeats until size bytes arrive or
            // the stream reports -1.
            while (pos != -1 && amtSkip < size) {
                pos = this.connection.input.read(data, amtSkip, size - amtSkip);
                if (pos > 0) {
                    amtSkip += pos;
                    this.connection.bytesReceived += amtSkip + 5;
                }
            }
            if (this.connection.encrypted) {
                for (int i = 0; i < data.length; i++) {
                    data[i] = GameConnection.xorWithReadKeyOf(this.connection, data[i]);
                }
            }
            return new PacketBuffer(opcode, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    private GameConnection connection;

}
