/*
 * Keeps one shared network link to the game server. connect starts a LoaderThread on a new thread.
 * Outgoing packets go through the static handler or into the SendLoop queue, and writePacket
 * frames each one as a type byte, a two-byte length and the body. readPacket takes a type byte the
 * caller has already read, then a four-byte length and the body. When encrypted is set, every
 * header and body byte in each direction is XORed with key, each direction keeping its own
 * position, so both ends must step through the key in the same byte order; reset tears everything
 * down for the next connect.
 */
package app.game;

import com.dorverio.onepiece3.ObjectList;
import com.dorverio.onepiece3.SocketWrapper;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;

public final class GameConnection implements EventListener {
    /**
     * Shared connection, created by cinitclone in the static initializer and dropped by clears;
     * readPacket uses it for the traffic total even when it is passed another connection.
     */
    private static GameConnection instance;
    private SocketWrapper session;
    private DataOutputStream output;
    public DataInputStream input;
    public static MenuHandler handler;
    public boolean connected;
    public boolean closing;
    /**
     * Holds the outgoing queue; connect empties it so packets queued before a new session do not
     * carry over into it.
     */
    private final SendLoop outbox = new SendLoop(this);
    private Thread worker;
    public Thread reader;
    /**
     * Grows by 5 plus the body length per packet in writePacket; bytesReceived grows in
     * readPacket, and both feed the traffic total there.
     */
    private int bytesSent;
    public int bytesReceived;
    boolean encrypted;
    public byte[] key;
    /**
     * Positions in key for incoming and outgoing bytes; both wrap to 0 at key.length, and reset
     * sets them back to 0.
     */
    private byte readIndex;
    private byte writeIndex;
    long lastActivity;
    public static boolean active;
    private static ObjectList config;
    public static int retries;

    public GameConnection() {
        this.key = null;
    }

    public static GameConnection getInstance() {
        return instance;
    }

    public final boolean isConnected() {
        return this.connected;
    }

    public static void setHandler(MenuHandler menuHandler) {
        handler = menuHandler;
    }

    public final void connect(String host, int port) {
        // A connect while a link is open or closing is ignored, so disconnect must come first.
        if (this.connected || this.closing) return;
        if (this.outbox.queue != null) {
            this.outbox.queue.removeAllElements();
        }
        // Each new session starts unencrypted; the connecting work then runs on the worker thread,
        // so connect returns before the link is up.
        this.encrypted = false;
        this.session = null;
        this.worker = new Thread(new LoaderThread(this, host, port));
        this.worker.start();
    }

    public static void sendPacket(PacketBuffer packet) {
        // Goes through the static handler, which must be set with setHandler first or this throws
        // NullPointerException.
        handler.handleEvent(packet);
    }

    public final void onEvent(PacketBuffer packet) {
        // Only appends to the outbox queue; nothing is written to the stream here.
        this.outbox.queue.addElement(packet);
    }

    /**
     * Synchronized so frames from different threads never interleave on output. Encrypted with a
     * 10-byte body, the type, the length's high byte, its low byte and the ten body bytes each use
     * one key position, so writeIndex advances by 13.
     */
    private synchronized void writePacket(PacketBuffer packet) {
        byte[] packetData = packet.toByteArray();

        try {
            if (this.encrypted) {
                byte encrypted = this.xorWithWriteKey(packet.type);
                this.output.writeByte(encrypted);
            } else {
                this.output.writeByte(packet.type);
            }

            if (packetData != null) {
                int packetLength = packetData.length;

                if (this.encrypted) {
                    // High byte first, the same order writeShort uses, so both forms put the
                    // length on the wire alike.
                    byte encryptedLength = this.xorWithWriteKey((byte)(packetLength >> 8));
                    this.output.writeByte(encryptedLength);
                    encryptedLength = this.xorWithWriteKey((byte)packetLength);
                    this.output.writeByte(encryptedLength);
                } else {
                    this.output.writeShort(packetLength);
                }

                if (this.encrypted) {
                    for (int i = 0; i < packetData.length; i++) {
                        // The body is XORed in place, in the array returned by toByteArray, before
                        // it is written.
                        packetData[i] = this.xorWithWriteKey(packetData[i]);
                    }
                }

                this.output.write(packetData);
                // Adds 5 plus the body length, e.g. a 10-byte body adds 15 to bytesSent.
                this.bytesSent += 5 + packetData.length;
            } else {
                // A null body is sent as a zero length, XORed like any other length when encrypted.
                if (this.encrypted) {
                    this.output.writeByte(this.xorWithWriteKey((byte)0));
                    this.output.writeByte(this.xorWithWriteKey((byte)0));
                } else {
                    this.output.writeShort(0);
                }
                this.bytesSent += 5;
            }

            this.output.flush();
        } catch (IOException exception) {
            // A failed write is only printed; connected and the other flags keep their values.
            exception.printStackTrace();
        }

    }

    // XOR with the key stream, each direction keeps its own position in the key
    private byte xorWithReadKey(byte value) {
        // Masking both to 0..255, XORing and casting back gives the plain byte XOR, so XORing with
        // the same key byte twice restores the value.
        byte xorResult = (byte)(this.key[this.readIndex++] & 255 ^ value & 255);
        // The index grows by one per call, so the modulo sets it back to 0: with a 4-byte key,
        // index 3 uses key[3] and then becomes 0.
        if (this.readIndex >= this.key.length) {
            this.readIndex %= this.key.length;
        }
        
        return xorResult;
    }

    private byte xorWithWriteKey(byte value) {
        byte xorResult = (byte)(this.key[this.writeIndex++] & 255 ^ value & 255);
        if (this.writeIndex >= this.key.length) {
            this.writeIndex %= this.key.length;
        }
        
        return xorResult;
    }

    public final void disconnect() {
        this.reset();
    }

    private void reset() {
        // Dropping the key and zeroing both positions means a later encrypted session starts at
        // the first key byte in both directions.
        this.key = null;
        this.readIndex = this.writeIndex = 0;

        try {
            // Flags are cleared first so connect is accepted again even if a close below throws;
            // any exception skips the remaining steps of the block and is only printed.
            this.connected = false;
            this.closing = false;
            if (this.session != null) {
                this.session.close2();
                this.session = null;
            }

            if (this.output != null) {
                this.output.close();
                this.output = null;
            }

            if (this.input != null) {
                this.input.close();
                this.input = null;
            }

            this.reader = null;
            // The worker is interrupted only while it is still running; a finished worker keeps
            // its reference until the next connect replaces it.
            if (this.worker != null && this.worker.isAlive()) {
                this.worker.interrupt();
                this.worker = null;
            }

            System.gc();
        } catch (Exception exception) {
            exception.printStackTrace();
        }

    }

    /**
     * Static accessors let other classes in the package read and change the private state of a
     * given connection.
     */
    static SocketWrapper getSession(GameConnection connection) {
        return connection.session;
    }

    static void setSession(GameConnection connection, SocketWrapper session) {
        connection.session = session;
    }

    static void setOutput(GameConnection connection, DataOutputStream output) {
        connection.output = output;
    }

    static SendLoop getOutbox(GameConnection connection) {
        return connection.outbox;
    }

    static void writePacketOf(GameConnection connection, PacketBuffer packet) {
        connection.writePacket(packet);
    }

    static byte xorWithReadKeyOf(GameConnection connection, byte value) {
        return connection.xorWithReadKey(value);
    }

    static void resetConnection(GameConnection connection) {
        connection.reset();
    }

    /**
     * Returns a PacketBuffer whose data holds exactly the announced number of body bytes, already
     * decrypted when encryption is on.
     */
    static PacketBuffer readPacket(GameConnection connection, byte type) throws IOException {
        byte packetType = type;
        GameConnection conn = connection;

        // The length is four bytes, big-endian, passed through the read key only when encrypted,
        // as the sender XORs them.
        int length = ((conn.encrypted ? conn.xorWithReadKey(conn.input.readByte()) : conn.input.readByte()) & 255) << 24
                | ((conn.encrypted ? conn.xorWithReadKey(conn.input.readByte()) : conn.input.readByte()) & 255) << 16
                | ((conn.encrypted ? conn.xorWithReadKey(conn.input.readByte()) : conn.input.readByte()) & 255) << 8
                | (conn.encrypted ? conn.xorWithReadKey(conn.input.readByte()) : conn.input.readByte()) & 255;

        // A top length byte of 0x80 or more makes the shifted value negative, e.g. bytes 80 00 00
        // 00, and such lengths are rejected; bytes 00 00 01 02 give 258.
        if (length < 0) {
            throw new IOException("Invalid packet length: " + length);
        }

        // the buffer grows with the bytes actually received, up to the announced length
        byte[] data = new byte[Math.min(length, 4096)];
        int bytesRead = 0;
        int totalBytesRead = 0;

        // Stops at end of stream (-1) or when the body is complete; each read may return fewer
        // bytes than asked for.
        while (bytesRead != -1 && totalBytesRead < length) {
            if (totalBytesRead == data.length) {
                // Capacity doubles but never passes the length: for 10000 bytes it goes 4096,
                // 8192, 10000, so the array ends exactly length bytes long.
                byte[] grown = new byte[(int) Math.min((long) length, (long) data.length * 2L)];
                System.arraycopy(data, 0, grown, 0, totalBytesRead);
                data = grown;
            }

            bytesRead = conn.input.read(data, totalBytesRead, data.length - totalBytesRead);
            if (bytesRead > 0) {
                totalBytesRead += bytesRead;
                // Adds the running total read so far plus 5 after each chunk; a body read in a
                // single chunk adds its length plus 5.
                conn.bytesReceived = conn.bytesReceived + totalBytesRead + 5;
                int totalTraffic = instance.bytesReceived + instance.bytesSent;
                // traffic summary text; the result is not used
                new StringBuffer(String.valueOf(totalTraffic / 1024)).append(".").append(totalTraffic % 1024 / 102).append("Kb").toString();
            }
        }

        // A stream that ends early surfaces as EOFException instead of a short packet.
        if (totalBytesRead < length) {
            throw new EOFException();
        }

        // Decryption waits until the whole body is in, so the read key advances over the bytes in
        // the order they arrived.
        if (conn.encrypted) {
            for (int i = 0; i < data.length; i++) {
                data[i] = conn.xorWithReadKey(data[i]);
            }
        }

        PacketBuffer packet = new PacketBuffer(packetType, data);
        return packet;
    }

    /**
     * Drops the singleton, handler, flag and config; cinitclone builds them again.
     */
    public static void clears() {
        instance = null;
        handler = null;
        active = false;
        config = null;
        retries = 0;
    }

    public static void cinitclone() {
        instance = new GameConnection();
        config = new ObjectList();
        retries = 0;
    }

    static {
        // Registers the class under id 34 with Static, then sets up the shared state.
        Static.regClass(34);
        cinitclone();
    }
}
