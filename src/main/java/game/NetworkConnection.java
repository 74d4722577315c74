/*
 * Manages the single game-server connection. connect starts a LoaderTask thread, and static
 * accessors let code outside the instance set the worker and output stream. writePacket frames and
 * writes outgoing packets, and readPacket reads the length and payload of one incoming packet.
 * When encrypted is true, each direction XORs its bytes with key at its own rolling position, so
 * both ends must process the same bytes in the same order. Incoming packets are queued through
 * onResult and passed to the static handler by dispatch, while reset closes the streams, clears
 * the key and positions, and interrupts the thread.
 */
package game;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;

public final class NetworkConnection implements Callback
{
  private static NetworkConnection instance;
  private DataOutputStream output;
  public DataInputStream input;
  public static CommandListener handler;
  private ServerAddress worker;
  public boolean connected;
  public boolean connecting;
  /**
   * Built with this connection; onResult appends to its queue, and connect empties it before each
   * new attempt.
   */
  private final QueueSender queue = new QueueSender(this);
  private Thread thread;
  public Thread connectThread;
  private int bytesSent;
  public int bytesReceived;
  boolean encrypted;
  public byte[] key = null;

  /**
   * readPos and writePos index key separately and are bytes, so a key must be at most 127 bytes
   * long for the position to stay in range.
   */
  private byte readPos;

  private byte writePos;
  long startTime;
  public static boolean paused;
  private static com.dorverio.onepiece2.ActorList packetFactory;
  public static int sentCount;

  public static void cinitclone()
  {
    instance = new NetworkConnection();
    packetFactory = new com.dorverio.onepiece2.ActorList();
    sentCount = 0;
  }

  static {
    Static.regClass(34);
    cinitclone();
  }

  public static NetworkConnection getInstance()
  {
    return instance;
  }

  public final boolean isConnected()
  {
    return this.connected;
  }

  public static void setHandler(CommandListener packetCallback)
  {
    handler = packetCallback;
  }

  public final void connect(String server, int ip)
  {
    // Ignored while connected or already connecting; queued packets are dropped and encryption is
    // turned off before the new attempt.
    if (!connected && !connecting) {
      QueueSender sender = queue;
      if (sender.queue != null)
        sender.queue.removeAllElements();
      encrypted = false;

      worker = null;
      thread = new Thread(new LoaderTask(this, server, ip));
      thread.start();
    }
  }

  public static void dispatch(PacketBuffer packet)
  {
    handler.onCommand(packet);
  }

  public final void onResult(PacketBuffer packet)
  {
     QueueSender sender = queue; PacketBuffer packet2 = packet; QueueSender sender2 = sender;
    sender.queue.addElement(packet2);
  }

  /**
   * Synchronized so packets written from different threads do not interleave. The frame is a type
   * byte, a two-byte big-endian length, then the payload, and in encrypted mode every byte passes
   * through the write key in that order; a 300-byte payload writes the type, 0x01, 0x2C, then 300
   * bytes.
   */
  private synchronized void writePacket(PacketBuffer packet)
  {
    byte[] data = packet.toByteArray();
    try
    {
      byte b;
      if (encrypted)
        b = xorWriteKey(packet.type); else
        b = packet.type;
      output.writeByte(b);
      if (data != null) {
        int length = data.length;

        if (encrypted) {
          b = xorWriteKey((byte)(length >> 8));
          output.writeByte(b);
          b = xorWriteKey((byte)length);
          output.writeByte(b);
        } else {
          output.writeShort(length);
        }

        // Encryption overwrites the array returned by toByteArray in place before it is written.
        if (encrypted) {
          for (int i = 0; i < data.length; i++)
            data[i] = xorWriteKey(data[i]);
        }
        output.write(data);
        bytesSent += 5 + data.length;
      } else {
        // A null payload is sent as length zero and, like the non-null branch, is passed through
        // the key when encrypted.
        if (encrypted) {
          output.writeByte(xorWriteKey((byte)0));
          output.writeByte(xorWriteKey((byte)0));
        } else {
          output.writeShort(0);
        }
        bytesSent += 5;
      }

      output.flush();
    } catch (IOException ex) {
      IOException iOException = ex; ex.printStackTrace();
    }
  }

  // XOR with the rolling key position used for incoming bytes
  private byte xorReadKey(byte b)
  {
    // With a 4-byte key, position 3 uses key[3] and then wraps to 0.
    byte result = (byte)((key[this.readPos++] & 0xFF) ^ b & 0xFF);
    if (this.readPos >= key.length) {
      this.readPos = (byte)(this.readPos % key.length);
    }
    return result;
  }

  // XOR with the rolling key position used for outgoing bytes
  private byte xorWriteKey(byte b)
  {
    byte result = (byte)((key[this.writePos++] & 0xFF) ^ b & 0xFF);
    if (this.writePos >= key.length) {
      this.writePos = (byte)(this.writePos % key.length);
    }
    return result;
  }

  public final void disconnect()
  {
    reset();
  }

  /**
   * The key and both positions are cleared, so the next connection starts unencrypted at position
   * 0.
   */
  private void reset()
  {
    key = null;
    this.readPos = (this.writePos = 0);

    try {
      connected = false;
      connecting = false;

      if (worker != null) {
        worker.close();
        worker = null;
      }

      if (output != null) {
        output.close();
        output = null;
      }

      if (input != null) {
        input.close();
        input = null;
      }

      connectThread = null;
      if ((thread != null) && (thread.isAlive())) {
        thread.interrupt();
        thread = null;
      }
      System.gc();
    } catch (Exception ex) { Exception exception = ex; ex.printStackTrace();
    }
  }

  static ServerAddress getWorker(NetworkConnection connection)
  {
    return connection.worker;
  }

  static void setWorker(NetworkConnection connection, ServerAddress worker)
  {
    connection.worker = worker;
  }

  static void setOutput(NetworkConnection connection, DataOutputStream output)
  {
    connection.output = output;
  }

  static QueueSender getQueue(NetworkConnection connection)
  {
    return connection.queue;
  }

  static void sendPacket(NetworkConnection connection, PacketBuffer packet)
  {
    connection.writePacket(packet);
  }

  static void resetConnection(NetworkConnection connection)
  {
    connection.reset();
  }

  static byte decodeByte(NetworkConnection connection, byte value)
  {
    return connection.xorReadKey(value);
  }

  /**
   * key is the packet type the caller has already read and is stored as given; only the length and
   * payload are read here.
   */
  static PacketBuffer readPacket(NetworkConnection connection, byte key) throws IOException {
    byte type = key; NetworkConnection conn = connection;
    int length;
    // 4-byte big-endian length, passed through the read key when encrypted
    length = (((conn.encrypted ? conn.xorReadKey(conn.input.readByte()) : conn.input.readByte()) & 0xFF) << 24 | ((conn.encrypted ? conn.xorReadKey(conn.input.readByte()) : conn.input.readByte()) & 0xFF) << 16 | ((conn.encrypted ? conn.xorReadKey(conn.input.readByte()) : conn.input.readByte()) & 0xFF) << 8 | (conn.encrypted ? conn.xorReadKey(conn.input.readByte()) : conn.input.readByte()) & 0xFF);
    // A length with the top bit set comes out negative and is rejected before any buffer is
    // allocated.
    if (length < 0) {
      throw new IOException("Invalid packet length: " + length);
    }
    // the buffer grows as bytes arrive rather than trusting the declared length up front
    byte[] data = new byte[Math.min(length, 4096)];

    int read = 0;

    int readCount = 0;
    while ((read != -1) && (readCount < length)) {
      if (readCount == data.length) {
        // Growth doubles until doubling would pass the declared length: a 10000-byte packet starts
        // at 4096, grows to 8192, then to exactly 10000.
        byte[] grown = new byte[data.length > length - data.length ? length : data.length << 1];
        System.arraycopy(data, 0, grown, 0, readCount);
        data = grown;
      }
      // Reading stops once the declared length has arrived or read returns -1.
      if ((read = conn.input.read(data, readCount, data.length - readCount)) > 0) {
        readCount += read;
        conn.bytesReceived += readCount + 5;
        int total = instance.bytesReceived + instance.bytesSent;
        // formatted traffic total; the result is discarded
        new StringBuffer(String.valueOf(total / 1024)).append(".").append(total % 1024 / 102).append("Kb").toString();
      }
    }
    // A stream that ends early raises EOFException instead of returning a short packet.
    if (readCount < length) {
      throw new EOFException();
    }
    // Payload decoding runs after the four length bytes, so the read key stays in stream order; a
    // zero length gives an empty payload.
    if (conn.encrypted) {
      for (int j = 0; j < data.length; j++) {
        data[j] = conn.xorReadKey(data[j]);
      }
    }
    PacketBuffer packet;
    return (packet = new PacketBuffer(type, data));
  }

  /**
   * After clears, getInstance returns null until cinitclone runs again.
   */
  public static void clears()
  {
    instance = null;
    handler = null;
    paused = false;
    packetFactory = null;
    sentCount = 0;
  }
}
