/*
 * Holds a type byte together with either an output stream that collects written bytes or an input
 * stream over a given array. The one-argument constructor sets up only the output side, and the
 * two-argument one only the input side. The other side stays null, and the no-argument constructor
 * leaves both null.
 */
package game2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public final class DataBuffer {
    public byte type;
    private ByteArrayOutputStream outBytes = null;
    private DataOutputStream outStream= null;
    private ByteArrayInputStream inBytes= null;
    private DataInputStream inStream= null;

    public DataBuffer() {
    }

    public DataBuffer(byte type) {
        this.type = type;
        this.outBytes = new ByteArrayOutputStream();
        this.outStream = new DataOutputStream(this.outBytes);
    }

    DataBuffer(byte type, byte[] data) {
        this.type = type;
        this.inBytes = new ByteArrayInputStream(data);
        this.inStream = new DataInputStream(this.inBytes);
    }

    /**
     * Needs a buffer made for output; otherwise outBytes is null.
     */
    public final byte[] toBytes() {
        return this.outBytes.toByteArray();
    }

    public final DataInputStream getInput() {
        return this.inStream;
    }

    public final DataOutputStream getOutput() {
        return this.outStream;
    }
}
