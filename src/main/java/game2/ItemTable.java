/*
 * Parses a binary item table into static integer rows and draws item sprites from the image cache.
 * load reads a short row count, capped at 600. Each row is then read as one unsigned byte followed
 * by four shorts, nine bytes per row.
 */
package game2;

import com.dorverio.onepiece4.Graphics2;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public final class ItemTable
{

    private static int rows[][];

    public static void load(byte data[])
    {
        try
        {
            DataInputStream in;
            in = new DataInputStream(new ByteArrayInputStream(data));
            int n;
            n = in.readShort();
            if(n > 600)
                n = 600;
            rows = new int[n][];
            for(int i = 0; i < n; i++)
            {
                rows[i] = new int[5];
                rows[i][0] = in.readUnsignedByte();
                rows[i][1] = in.readShort();
                rows[i][2] = in.readShort();
                rows[i][3] = in.readShort();
                rows[i][4] = in.readShort();
            }
        }
        catch(Exception e)
        {
            // If the data ends early, rows keeps its full length, and the entries after the failed
            // one stay null.
            e.printStackTrace();
        }
    }

    public static void drawSprite(Graphics2 g2, int id, int x, int y, int trans, int anchor)
    {
        // The sprite is drawn only once the cache handle has an image; the region drawn spans
        // spriteX by spriteY from the image's corner.
        EntityHandle h = ImageCache.get((short)id, ImageCache.itemImages, (short)10000);
        if(h.target != null)
            g2.drawRegion(h.target, 0, 0, h.spriteX, h.spriteY, trans, x, y, anchor);
    }

    public static void clears()
    {
        rows = null;
    }

    static 
    {
        Static.regClass(50);
        cinitclone();
    }

	public static void cinitclone() {
	}
}
