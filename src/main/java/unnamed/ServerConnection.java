/*
 * A single shared connection owns the socket session, its data streams and a PacketSender queue.
 * connect clears pending sends and hands host and port to a GameLoader run on a worker thread.
 * Package-level static helpers give other classes access to the session, output stream, queue,
 * frame writer, frame reader and reset. Outgoing frames are an opcode, a two-byte length and the
 * payload. Incoming frames, whose opcode the caller has already read, carry a four-byte length.
 * When encrypted is set, every frame byte is XORed with the key, using separate read and write
 * positions that only reset returns to zero.
 */
package unnamed;

import com.dorverio.onepiece.ObjectList;
import com.dorverio.onepiece.SocketClient;
import java.io.DataInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;

public final class ServerConnection implements Connection {
    private static ServerConnection instance;
    private DataOutputStream output;
    public DataInputStream input;
    /**
     * Receives messages passed to send; it must be set with setHandler before send is called.
     */
    public static MessageDispatcher handler;
    private SocketClient session;
    public boolean connected;
    public boolean closing;
    private final PacketSender sendQueue;
    private Thread workerThread;
    public Thread thread;
    private int bytesSent;
    public int bytesReceived;
    /**
     * encrypt and decrypt index key directly, so key must be non-null whenever this flag is true.
     */
    boolean encrypted;
    public byte[] key;
    /**
     * Next key positions for incoming and outgoing bytes; the two advance independently.
     */
    private byte readIndex;
    private byte writeIndex;
    long lastTime;
    public static boolean ready;
    private static ObjectList packetBuffer;
    public static int counter;

    public ServerConnection() {
        this.sendQueue = new PacketSender(this);
        this.key = null;
    }

    public static ServerConnection getInstance() {
        return instance;
    }

    public final boolean isConnected() {
        return this.connected;
    }

    public static void setHandler(MessageDispatcher handler) {
        ServerConnection.handler = handler;
    }

    public final void connect(final String host, final int port) {
        // Ignored while a session is open or closing, so a second call cannot start another
        // loader.
        if (this.connected || this.closing) {
            return;
        }
        final PacketSender sendQueue = this.sendQueue;
        if (sendQueue.queue != null) {
            sendQueue.queue.removeAllElements();
        }
        // A new session starts unencrypted, with no session object.
        this.encrypted = false;
        this.session = null;
        (this.workerThread = new Thread(new GameLoader(this, host, port))).start();
    }

    public static void send(final NetMessage message) {
        // Hands the message to the local handler; nothing is written to the socket here.
        ServerConnection.handler.dispatch(message);
    }

    public final void enqueue(final NetMessage message) {
        final PacketSender sendQueue = this.sendQueue;
        // Queued for PacketSender.
        sendQueue.queue.addElement(message);
    }

    /**
     * Synchronized so frames from different threads cannot interleave or step the write key
     * position out of order.
     */
    private synchronized void writePacket(final NetMessage message) {
        final byte[] payload = message.getPayload();
        try {
            if (this.encrypted) {
                // Bytes are encrypted in the order they are written, so the opcode, the length and
                // the payload use consecutive key positions.
                final byte encrypt = this.encrypt(message.opcode);
                this.output.writeByte(encrypt);
            }
            else {
                this.output.writeByte(message.opcode);
            }
            if (payload != null) {
                final int length = payload.length;
                if (this.encrypted) {
                    // The length goes high byte first, matching writeShort, e.g. 300 becomes 0x01
                    // then 0x2C.
                    final byte encrypt2 = this.encrypt((byte) (length >> 8));
                    this.output.writeByte(encrypt2);
                    final byte encrypt3 = this.encrypt((byte) length);
                    this.output.writeByte(encrypt3);
                }
                else {
                    this.output.writeShort(length);
                }
                if (this.encrypted) {
                    // Encrypts the array returned by getPayload in place before writing it.
                    for (int i = 0; i < payload.length; ++i) {
                        payload[i] = this.encrypt(payload[i]);
                    }
                }
                this.output.write(payload);
                // The traffic counter adds 5 per frame plus the payload length.
                this.bytesSent += 5 + payload.length;
            }
            else {
                // A message without a payload still sends a zero length.
                if (this.encrypted) {
                    this.output.writeByte(this.encrypt((byte) 0));
                    this.output.writeByte(this.encrypt((byte) 0));
                }
                else {
                    this.output.writeShort(0);
                }
                this.bytesSent += 5;
            }
            this.output.flush();
        }
        catch (IOException ex) {
            // Write failures are only printed; the caller sees no error and connected is left
            // unchanged.
            ex.printStackTrace();
        }
    }

    // XORs an incoming byte with the key, cycling through the key bytes
    private byte decrypt(final byte b) {
        final byte result = (byte) (this.key[this.readIndex++] & 0xFF ^ b & 0xFF);
        if (this.readIndex >= this.key.length) {
            this.readIndex %= this.key.length;
        }
        return result;
    }

    // XORs an outgoing byte with the key, cycling through the key bytes
    private byte encrypt(final byte b) {
        // Example with a 4-byte key: writeIndex 3 uses key[3] and then wraps to 0.
        final byte result = (byte) (this.key[this.writeIndex++] & 0xFF ^ b & 0xFF);
        if (this.writeIndex >= this.key.length) {
            this.writeIndex %= this.key.length;
        }
        return result;
    }

    public final void disconnect() {
        this.reset();
    }

    private void reset() {
        // The key and both positions are cleared first, so the next session starts unencrypted
        // from position 0.
        this.key = null;
        this.readIndex = 0;
        this.writeIndex = 0;
        try {
            this.connected = false;
            this.closing = false;
            if (this.session != null) {
                this.session.close();
                this.session = null;
            }
            // Streams are closed and nulled so later calls cannot reuse them. Because one try
            // covers every step, an exception skips the steps after it.
            if (this.output != null) {
                this.output.close();
                this.output = null;
            }
            if (this.input != null) {
                this.input.close();
                this.input = null;
            }
            this.thread = null;
            // The loader is interrupted only if it is still running; the reference to a finished
            // thread is kept.
            if (this.workerThread != null && this.workerThread.isAlive()) {
                this.workerThread.interrupt();
                this.workerThread = null;
            }
            System.gc();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    static SocketClient getSession(final ServerConnection connection) {
        return connection.session;
    }

    static void setSession(final ServerConnection connection, final SocketClient session) {
        connection.session = session;
    }

    static void setOutput(final ServerConnection connection, final DataOutputStream output) {
        connection.output = output;
    }

    static PacketSender getSendQueue(final ServerConnection connection) {
        return connection.sendQueue;
    }

    static void sendPacketTo(final ServerConnection connection, final NetMessage message) {
        connection.writePacket(message);
    }

    static void resetConnection(final ServerConnection connection) {
        connection.reset();
    }

    static byte decryptByte(final ServerConnection connection, final byte b) {
        return connection.decrypt(b);
    }

    // Reads a 4-byte big-endian length followed by the payload
    static NetMessage readPacket(final ServerConnection connection, final byte b) throws IOException {
        final byte b2 = b;
        final ServerConnection cl2 = connection;
        // With encryption on, each of the four length bytes is decrypted as it arrives; e.g. bytes
        // 00 00 01 2C give 300. A length with the top bit set is negative and is rejected.
        final int n = ((cl2.encrypted ? cl2.decrypt(cl2.input.readByte()) : cl2.input.readByte()) & 0xFF) << 24 | ((cl2.encrypted ? cl2.decrypt(cl2.input.readByte()) : cl2.input.readByte()) & 0xFF) << 16 | ((cl2.encrypted ? cl2.decrypt(cl2.input.readByte()) : cl2.input.readByte()) & 0xFF) << 8 | ((cl2.encrypted ? cl2.decrypt(cl2.input.readByte()) : cl2.input.readByte()) & 0xFF);
        if (n < 0) {
            throw new IOException("Invalid packet length: " + n);
        }
        // Buffers are capped at 4096 bytes, so a large declared length is not allocated up front,
        // and the payload is read in chunks of at most that size.
        final ByteArrayOutputStream buffer = new ByteArrayOutputStream(Math.min(n, 4096));
        final byte[] chunk = new byte[Math.min(n, 4096)];
        int read = 0;
        int n2 = 0;
        // Stops at the expected length or at end of stream, which read reports as -1; a short
        // total then raises EOFException.
        while (read != -1 && n2 < n) {
            if ((read = cl2.input.read(chunk, 0, Math.min(chunk.length, n - n2))) > 0) {
                buffer.write(chunk, 0, read);
                cl2.bytesReceived += (n2 += read) + 5;
                final int n3 = instance.bytesReceived + instance.bytesSent;
                new StringBuffer(String.valueOf(n3 / 1024)).append(".").append(n3 % 1024 / 102).append("Kb").toString();
            }
        }
        if (n2 < n) {
            throw new EOFException();
        }
        final byte[] array = buffer.toByteArray();
        // Payload bytes are decrypted only after all of them are read, continuing from the key
        // position left by the length bytes. A zero length yields an empty array.
        if (cl2.encrypted) {
            for (int i = 0; i < array.length; ++i) {
                array[i] = cl2.decrypt(array[i]);
            }
        }
        final NetMessage message;
        return message = new NetMessage(b2, array);
    }

    public static void clears() {
        // Drops the shared instance and the handler; cinitclone builds a new instance.
        instance = null;
        ServerConnection.handler = null;
        ready = false;
        ServerConnection.packetBuffer = null;
        counter = 0;
    }

    static {
        Static.regClass(34);
        cinitclone();
    }

    public static void cinitclone() {
        instance = new ServerConnection();
        ServerConnection.packetBuffer = new ObjectList();
        counter = 0;
    }
}
