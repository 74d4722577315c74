/*
 * Holds a one-byte command type with a data stream over an in-memory buffer. The one-argument
 * constructor opens an output stream for building a packet body, while the package-level
 * constructor wraps given bytes for reading. The empty constructor leaves both streams null.
 */
package game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public final class PacketBuffer
{

    public byte type;
    private ByteArrayOutputStream byteBuffer = null;
    private DataOutputStream dataOut = null;
    private ByteArrayInputStream byteIn = null;
    private DataInputStream dataIn = null;

    public PacketBuffer()
    {
    }

    public PacketBuffer(byte command)
    {
        type = command;
        byteBuffer = new ByteArrayOutputStream();
        dataOut = new DataOutputStream(byteBuffer);
    }

    /**
     * Reading side only; getDataOutput and toByteArray need the writing constructor.
     */
    PacketBuffer(byte command, byte[] packetData)
    {
        type = command;
        byteIn = new ByteArrayInputStream(packetData);
        dataIn = new DataInputStream(byteIn);
    }

    public final byte[] toByteArray()
    {
        return byteBuffer.toByteArray();
    }

    public final DataInputStream getDataInput()
    {
        return dataIn;
    }

    public final DataOutputStream getDataOutput()
    {
        return dataOut;
    }
}
