/*
 * Pairs a packet type byte with either a DataOutputStream for building a payload or a
 * DataInputStream for reading one. The constructor used decides which stream exists; the other
 * stays null.
 */
package app.game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public final class PacketBuffer
{

    public byte type;
    private ByteArrayOutputStream outBuffer;
    private DataOutputStream outStream;
    private ByteArrayInputStream inBuffer;
    private DataInputStream inStream;

    public PacketBuffer()
    {
        outBuffer = null;
        outStream = null;
        inBuffer = null;
        inStream = null;
    }

    /**
     * Write mode: toByteArray returns everything written through getOutputStream so far.
     */
    public PacketBuffer(byte byte0)
    {
        outBuffer = null;
        outStream = null;
        inBuffer = null;
        inStream = null;
        type = byte0;
        outBuffer = new ByteArrayOutputStream();
        outStream = new DataOutputStream(outBuffer);
    }

    /**
     * Read mode: getInputStream reads the given bytes from the start, and getOutputStream returns
     * null.
     */
    PacketBuffer(byte byte0, byte abyte0[])
    {
        outBuffer = null;
        outStream = null;
        inBuffer = null;
        inStream = null;
        type = byte0;
        inBuffer = new ByteArrayInputStream(abyte0);
        inStream = new DataInputStream(inBuffer);
    }

    /**
     * Needs the write-mode constructor, the only one that creates outBuffer.
     */
    public final byte[] toByteArray()
    {
        return outBuffer.toByteArray();
    }

    public final DataInputStream getInputStream()
    {
        return inStream;
    }

    public final DataOutputStream getOutputStream()
    {
        return outStream;
    }
}
