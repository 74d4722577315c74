/*
 * Builds an animated sprite from a binary stream and separate image bytes. The stream holds color
 * tuples, frames made of positioned parts, and a sequence of frame indices, and readFrom reads
 * them in that fixed order. A static cache table is created when the class loads and dropped by
 * clears.
 */
package game2;

import com.dorverio.onepiece4.SpriteImage;
import java.io.DataInputStream;
import java.util.Hashtable;

public final class SpriteSheet2 {
    public Hashtable tuples = new Hashtable();
    public Frame2[] frames;
    public short[] sequence;
    public SpriteImage image;
    public static Hashtable cache;

    public SpriteSheet2() {
    }

    public SpriteSheet2(DataInputStream dataInputStream, byte[] imageData) {
        this.readFrom(dataInputStream);
        this.image = SpriteImage.fromBytes(imageData);
    }

    private void readFrom(DataInputStream dataInputStream) {
        try {
            // Counts are read as signed bytes, so a count over 127 comes back negative and its
            // loop does not run.
            int tupleCount = dataInputStream.readByte();
            for (int t = 0; t < tupleCount; ++t) {
                ColorTuple colorTuple = new ColorTuple(dataInputStream.readByte(), dataInputStream.readByte(), dataInputStream.readByte(), dataInputStream.readByte(), dataInputStream.readByte());
                // Tuples are keyed by their kind as a decimal string, and a later tuple with the
                // same kind replaces the earlier one.
                this.tuples.put(new StringBuffer().append(colorTuple.kind).toString(), colorTuple);
            }
            int frameCount = dataInputStream.readShort();
            // A negative short count throws here and is caught below, leaving frames null.
            this.frames = new Frame2[frameCount];
            for (int f = 0; f < frameCount; ++f) {
                int partCount = dataInputStream.readByte();
                this.frames[f] = new Frame2();
                this.frames[f].parts = new PositionInfo[partCount];
                for (int p = 0; p < partCount; ++p) {
                    this.frames[f].parts[p] = new PositionInfo();
                    // Each part is two shorts for position, followed by a byte for direction.
                    this.frames[f].parts[p].xPos = dataInputStream.readShort();
                    this.frames[f].parts[p].yPos = dataInputStream.readShort();
                    this.frames[f].parts[p].direction = dataInputStream.readByte();
                }
            }
            int sequenceLength = dataInputStream.readShort();
            this.sequence = new short[sequenceLength];
            for (int s = 0; s < sequenceLength; ++s) {
                this.sequence[s] = dataInputStream.readShort();
            }
            // Two trailing bytes are read and discarded.
            dataInputStream.readByte();
            dataInputStream.readByte();
            return;
        } catch (Exception exception) {
            // A read error is printed, and the sheet keeps whatever was filled in. The constructor
            // still loads the image.
            exception.printStackTrace();
            return;
        }
    }

    public static void cinitclone() {
        cache = new Hashtable();
    }

    public static void clears() {
        cache = null;
    }

    static {
        Static.regClass(79);
        SpriteSheet2.cinitclone();
    }
}
