/*
 * Runs on its own thread and pulls framed packets off a NetworkConnection until it reports
 * disconnected or a read fails. Type -27 packets carry key bytes: run builds connection.key from
 * them and turns on decoding, so readMessage passes every later header, length and body byte
 * through decodeByte. All other packets go to NetworkConnection.dispatch. If the loop ends while
 * the connected flag is still set, the handler is told and the connection is reset.
 */
package game;

/**
 * Background reader that reads packets off the server connection.
 */
public final class ConnectionReader implements Runnable {
	/** The connection this thread reads from. */
	private NetworkConnection connection;

    ConnectionReader(NetworkConnection nc) {
        this.connection = nc;
    }

    public final void run() {
        try {
			while (this.connection.isConnected()) {
                // A null packet means readMessage caught an exception, so the loop stops and the
                // handling below the loop runs.
                PacketBuffer packet = readMessage();
				if (packet == null) {
                    break;
                }
                try {
                    if (packet.type == -27) {
                        byte keylen = packet.getDataInput().readByte();
						this.connection.key = new byte[keylen];
                        for (int i = 0; i < keylen; i++) {
							this.connection.key[i]
                                    = packet.getDataInput().readByte();
                        }
						// Turns the key into running XORs: each byte is XORed with the already
						// updated byte before it, so {1, 2, 4} becomes {1, 3, 7}.
						for (int j = 0; j < this.connection.key.length - 1; j++) {
							this.connection.key[j + 1]
									^= this.connection.key[j];
                        }
						// Set only after the key is complete, so the next readMessage call decodes
						// with the finished key.
						this.connection.encrypted = true;
                    } else {
                        NetworkConnection.dispatch(packet);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception ignored) {
        }
		// Only a loop that ended while connected is still true reaches the handler and the reset.
		if (this.connection.connected) {
            if (NetworkConnection.handler != null) {
                // The callback depends on time since startTime: a loss 300 ms after it calls
                // onShow, one at 800 ms calls onHide.
                if (System.currentTimeMillis()
						- this.connection.startTime > 500L) {
                    NetworkConnection.handler.onHide();
                } else {
                    NetworkConnection.handler.onShow();
                }
            }
            if (NetworkConnection.getWorker(this.connection) != null) {
                NetworkConnection.resetConnection(this.connection);
            }
        }
    }

    /**
     * Reads one packet off the socket and returns it.
     */
    private PacketBuffer readMessage() {
        try {
            NetworkConnection.sentCount++;
            byte header = this.connection.input.readByte();
            if (this.connection.encrypted) {
                header = NetworkConnection.decodeByte(this.connection, header);
            }
			// These two headers carry no length here; NetworkConnection.readPacket reads the rest
			// of them.
			if (header == -39 || header == -101) {
                return NetworkConnection.readPacket(this.connection, header);
            }
            int length;
            // The length is a big-endian unsigned 16-bit value from 0 to 65535; decoded bytes 0x01
            // and 0x2C give 300.
            if (this.connection.encrypted) {
                byte high = this.connection.input.readByte();
                byte low = this.connection.input.readByte();
                int hi = NetworkConnection.decodeByte(this.connection, high) & 255;
                int hiEncrypted = NetworkConnection.decodeByte(this.connection, low) & 255;
                length = hi << 8 | hiEncrypted;
            } else {
				length = this.connection.input.readUnsignedShort();
            }
            byte[] packetData = new byte[length];
            int offset = 0;
            int read = 0;
			// read may return fewer bytes than asked, so it loops until the buffer is full or read
			// returns -1.
			while (read != -1 && offset < packetData.length) {
				if ((read = this.connection.input
                        .read(packetData, offset,
                        packetData.length - offset)) > 0) {
                    offset += read;
                    this.connection.bytesReceived += (offset + 5);
                }
            }
            // Decoding runs in stream order: the header, then the two length bytes, then each body
            // byte.
            if (this.connection.encrypted) {
                for (int i = 0; i < packetData.length; i++) {
                    packetData[i] = NetworkConnection.decodeByte(this.connection,
                            packetData[i]);
                }
            }
            PacketBuffer packet;
            return packet = new PacketBuffer(header, packetData);
        } catch (Exception e) {
            // The game's own disconnect (reset sets connected false, then closes the socket) ends the read: no trace.
            if (this.connection.connected) e.printStackTrace();
        }
        return null;
    }

}
