/*
 * Parses a binary map description from a stream into keyed items, groups of positioned readers and
 * a short index table, and pairs it with a sprite image built from separate bytes. The parse fills
 * fields in stream order. A failure part way leaves the fields read so far and the later ones
 * unset. A static registry table is created when the class loads and dropped by clears.
 */
package unnamed;

import com.dorverio.onepiece.SpriteImage;
import java.io.DataInputStream;
import java.util.Hashtable;

public final class MapData {
    /**
     * Keys are the decimal text of each item's id, so a repeated id keeps only the last item read.
     */
    public Hashtable itemsByKey = new Hashtable();
    public ItemGroup[] groups;
    public short[] indices;
    public SpriteImage data;
    public static Hashtable registry;

    public MapData() {
    }

    public MapData(DataInputStream stream, byte[] imageBytes) {
        // The stream is parsed before the image is built, and a parse error does not stop the
        // image from loading.
        this.readFrom(stream);
        this.data = SpriteImage.createFromBytes(imageBytes);
    }

    private void readFrom(DataInputStream stream) {
        try {
            // The count is a signed byte, so 0 to 127 items are read and a negative value reads
            // none.
            byte itemCount = stream.readByte();
            for (int i = 0; i < itemCount; ++i) {
                MapItem mapItem = new MapItem(stream.readByte(), stream.readByte(), stream.readByte(), stream.readByte(), stream.readByte());
                // Each item takes five consecutive bytes in the order the MapItem constructor
                // receives them.
                this.itemsByKey.put(new StringBuffer().append(mapItem.id).toString(), mapItem);
            }
            short groupCount = stream.readShort();
            this.groups = new ItemGroup[groupCount];
            for (int i = 0; i < groupCount; ++i) {
                byte readerCount = stream.readByte();
                this.groups[i] = new ItemGroup();
                this.groups[i].items = new ItemReader[readerCount];
                for (int j = 0; j < readerCount; ++j) {
                    this.groups[i].items[j] = new ItemReader();
                    // Each reader record is a short x, a short y and a byte type, five bytes in
                    // all.
                    this.groups[i].items[j].x = stream.readShort();
                    this.groups[i].items[j].y = stream.readShort();
                    this.groups[i].items[j].type = stream.readByte();
                }
            }
            short indexCount = stream.readShort();
            this.indices = new short[indexCount];
            for (int i = 0; i < indexCount; ++i) {
                this.indices[i] = stream.readShort();
            }
            // Two trailing bytes are skipped
            stream.readByte();
            stream.readByte();
        }
        catch (Exception exception) {
            // Errors are only printed, so the caller gets an object that may be partly filled.
            exception.printStackTrace();
        }
    }

    public static void clears() {
        registry = null;
    }

    public static void cinitclone() {
        registry = new Hashtable();
    }

    static {
        Static.regClass(79);
        cinitclone();
    }
}
