/*
 * Owns the single game-server connection. connect starts a worker thread running ConnectTask,
 * handle queues outgoing packets on a PacketSender, and writePacket frames each packet as a type
 * byte, a 16-bit length and the payload. readPacket reads incoming frames with a four-byte
 * big-endian length, after the caller has read the type byte. While encrypted is set, every byte
 * in either direction is XORed with a repeating key, and each direction keeps its own key
 * position. Both ends must therefore process the same bytes in the same order. Package-level
 * static helpers give other classes access to the private session, output, queue and reset; reset
 * clears the key and all connection state.
 */
package game2;

import com.dorverio.onepiece4.ObjectList;
import com.dorverio.onepiece4.SocketClient;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class GameConnection implements ActionHandler {

    // ── state ────────────────────────────────────────────────────
    private static GameConnection instance;
    private DataOutputStream output;
    public  DataInputStream  input;

    // Receives every packet passed to send()
    public static ActionListener handler;

    private SocketClient session;
    public  boolean      connected;
    public  boolean      connecting;

    /**
     * connect empties this sender's element list before each new attempt, so packets queued for an
     * earlier session are dropped.
     */
    private final PacketSender queue = new PacketSender(this);
    private Thread   worker;
    public  Thread   socket;
    private int      bytesSent;
    public  int      bytesReceived;

    // ── xor stream cipher ────────────────────────────────────────
    // Repeating XOR key with separate positions for reading and writing
    boolean encrypted;
    public byte[] key = null;
    /**
     * Next key index for incoming bytes, separate from writeKeyPos so each direction stays in step
     * with the peer on its own; reset puts both back to 0.
     */
    private byte readKeyPos;
    private byte writeKeyPos;

    long lastActivity;
    public static boolean ready;

    private static ObjectList pool;
    public static int state;

    static {
        Static.regClass(34);
        cinitclone();
    }

    public static void cinitclone() {
        instance = new GameConnection();
        pool = new ObjectList();
        state = 0;
    }

    public static GameConnection getInstance() {
        return instance;
    }

    public boolean isConnected() {
        return connected;
    }

    public static void setHandler(ActionListener newHandler) {
        handler = newHandler;
    }

    /**
     * Ignored while connected or connecting. Before the worker starts, encryption is turned off
     * and the old session is dropped, so the new session starts in plain text.
     */
    public void connect(String host, int port) {
        if (connected || connecting) return;
        if (queue.queue != null) {
            queue.queue.removeAllElements();
        }
        encrypted = false;
        session = null;
        worker = new Thread(new ConnectTask(this, host, port));
        worker.start();
    }

    // Passes a packet to the registered handler
    public static void send(DataBuffer packet) {
        // Throws NullPointerException if setHandler has not supplied a handler.
        handler.bindTo(packet);
    }

    // Queues a packet on the PacketSender
    public void handle(DataBuffer packet) {
        // Only appends to the PacketSender's list; nothing is written to the stream here.
        queue.queue.addElement(packet);
    }

    /**
     * Synchronized so that frames written from different threads never interleave on the output
     * stream. A null payload is sent as length 0. When encrypted, the type byte, the two length
     * bytes and each payload byte pass through xorWrite in that order, and the payload array is
     * changed in place. Example: a 3-byte payload with a 4-byte key uses key[0] for the type,
     * key[1] and key[2] for the length, then key[3], key[0] and key[1] for the payload.
     */
    private synchronized void writePacket(DataBuffer packet) {
        byte[] payload = packet.toBytes();
        try {
            if (encrypted) {
                output.writeByte(xorWrite(packet.type));
            } else {
                output.writeByte(packet.type);
            }
            if (payload != null) {
                int length = payload.length;
                if (encrypted) {
                    // High byte first, matching the big-endian order writeShort uses in the plain
                    // branch.
                    output.writeByte(xorWrite((byte)(length >> 8)));
                    output.writeByte(xorWrite((byte) length));
                } else {
                    output.writeShort(length);
                }
                if (encrypted) {
                    for (int i = 0; i < payload.length; i++) {
                        payload[i] = xorWrite(payload[i]);
                    }
                }
                output.write(payload);
                bytesSent += 5 + payload.length;
            } else {
                if (encrypted) {
                    output.writeByte(xorWrite((byte) 0));
                    output.writeByte(xorWrite((byte) 0));
                } else {
                    output.writeShort(0);
                }
                bytesSent += 5;
            }
            // IO errors are printed and swallowed; connected and the other state fields are left
            // unchanged.
            output.flush();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    private byte xorRead(byte value) {
        // The & 0xFF masks stop sign extension before the XOR. Example: key byte 0x5A with value
        // 0x0F gives 0x55, and XORing 0x55 with the same key byte restores 0x0F.
        byte result = (byte)(key[readKeyPos++] & 0xFF ^ value & 0xFF);
        // Once the position reaches key.length, the modulo sets it back to 0.
        if (readKeyPos >= key.length) readKeyPos %= key.length;
        return result;
    }

    private byte xorWrite(byte value) {
        byte result = (byte)(key[writeKeyPos++] & 0xFF ^ value & 0xFF);
        if (writeKeyPos >= key.length) writeKeyPos %= key.length;
        return result;
    }

    public void disconnect() {
        reset();
    }

    /**
     * The key and both positions are cleared first, so a later session starts unencrypted at index
     * 0. If closing the session or a stream throws, the exception is printed and every later step
     * in the try block is skipped. The worker is interrupted only while it is still alive.
     */
    private void reset() {
        key = null;
        readKeyPos = 0;
        writeKeyPos = 0;
        try {
            connected = false;
            connecting = false;
            if (session != null) { session.close4(); session = null; }
            if (output  != null) { output.close();  output = null; }
            if (input   != null) { input.close();   input = null; }
            socket = null;
            if (worker != null && worker.isAlive()) { worker.interrupt(); worker = null; }
            System.gc();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // ── static accessors for other classes of the package ────────
    static SocketClient getSession(GameConnection conn) {
        return conn.session;
    }

    static void setSession(GameConnection conn, SocketClient session) {
        conn.session = session;
    }

    static void setOutput(GameConnection conn, DataOutputStream output) {
        conn.output = output;
    }

    static PacketSender getQueue(GameConnection conn) {
        return conn.queue;
    }

    static void sendDirect(GameConnection conn, DataBuffer packet) {
        conn.writePacket(packet);
    }

    static void close(GameConnection conn) {
        conn.reset();
    }

    /**
     * Advances the read key position, so it must be applied to exactly the bytes received, in
     * arrival order.
     */
    static byte decodeByte(GameConnection conn, byte value) {
        return conn.xorRead(value);
    }

    static DataBuffer readPacket(GameConnection conn, byte type) throws IOException {
        // read 4-byte length prefix
        int length = (((conn.encrypted ? conn.xorRead(conn.input.readByte()) : conn.input.readByte()) & 0xFF) << 24
                | ((conn.encrypted ? conn.xorRead(conn.input.readByte()) : conn.input.readByte()) & 0xFF) << 16
                | ((conn.encrypted ? conn.xorRead(conn.input.readByte()) : conn.input.readByte()) & 0xFF) << 8)
                | (conn.encrypted ? conn.xorRead(conn.input.readByte()) : conn.input.readByte()) & 0xFF;

        // Only possible when the top length byte has its high bit set, because the four bytes
        // combine into a signed int.
        if (length < 0) {
            throw new IOException("Invalid packet length: " + length);
        }

        // the buffer grows with the data actually received
        byte[] payload = new byte[Math.min(length, 4096)];
        int totalRead = 0;
        int chunk = 0;
        // Loops until length bytes have arrived or read returns -1. The buffer starts at
        // min(length, 4096) and doubles, capped at length, each time it fills, so a large declared
        // length is not allocated up front. Example: length 10000 grows 4096 → 8192 → 10000.
        while (chunk != -1 && totalRead < length) {
            if (totalRead == payload.length) {
                byte[] grown = new byte[(int) Math.min((long) length, (long) payload.length * 2)];
                System.arraycopy(payload, 0, grown, 0, totalRead);
                payload = grown;
            }
            chunk = conn.input.read(payload, totalRead, payload.length - totalRead);
            if (chunk > 0) {
                totalRead += chunk;
                conn.bytesReceived += totalRead + 5;
                // traffic total is formatted but the text is not used
                int totalBytes = instance.bytesReceived + instance.bytesSent;
                StringBuffer sb = new StringBuffer(String.valueOf(totalBytes / 1024))
                        .append(".").append(totalBytes % 1024 / 102).append("Kb");
                sb.toString();
            }
        }
        // Decoding runs over the whole array after the loop, so the read key advances by
        // payload.length.
        if (conn.encrypted) {
            for (int i = 0; i < payload.length; i++) {
                payload[i] = conn.xorRead(payload[i]);
            }
        }
        return new DataBuffer(type, payload);
    }

    /**
     * After this, getInstance returns null until cinitclone runs again.
     */
    public static void clears() {
        instance = null;
        handler = null;
        ready = false;
        pool = null;
        state = 0;
    }
}
