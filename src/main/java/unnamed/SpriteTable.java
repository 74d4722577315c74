/*
 * Parses a table of five-int rows from a byte array, and draws sprites fetched from Assets2's
 * sprite store. load fills the static table, drawSprite does not read it, and clears drops it.
 */
package unnamed;

import com.dorverio.onepiece.Graphics2;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

/**
 * sprite 表数据与绘制。
 */
public final class SpriteTable {
    /**
     * Each row holds one unsigned byte followed by four signed shorts, all widened to int.
     */
    private static int[][] table;

    static {
        Static.regClass(50);
        cinitclone();
    }

    public static void cinitclone() {}

    public static void load(byte[] data) {
        try {
            DataInputStream file = new DataInputStream(new ByteArrayInputStream(data));
            short count = file.readShort();
            // Counts above 600 are capped. A negative count makes the array allocation throw, and
            // the catch leaves the table unchanged.
            if (count > 600) {
                count = 600;
            }
            table = new int[count][];
            for (int i = 0; i < count; i++) {
                table[i] = new int[5];
                table[i][0] = file.readUnsignedByte();
                table[i][1] = file.readShort();
                table[i][2] = file.readShort();
                table[i][3] = file.readShort();
                table[i][4] = file.readShort();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void drawSprite(Graphics2 g, int spriteId, int x, int y, int transform, int colorMode) {
        // The id is narrowed to short. Nothing is drawn when no image comes back; otherwise the
        // region starts at 0,0 and spans tileX × tileY.
        PositionRef info = Assets2.getSprite((short) spriteId, Assets2.spriteStore, (short) 10000);
        if (info.item == null) {
            return;
        }
        g.drawRegion(info.item, 0, 0, info.tileX, info.tileY, transform,
                x, y, colorMode);
    }

    public static void clears() {
        table = null;
    }
}
