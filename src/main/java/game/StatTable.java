/*
 * Loads a table of five-column rows from a byte array, and draws sprite regions looked up through
 * Sprites.load.
 */
package game;

import com.dorverio.onepiece2.Canvas2;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public final class StatTable
{
	private static int[][] rows;
	
	public static void cinitclone() {}
	
	public static void loadTable(byte[] data)
	{
		try
		{
			DataInputStream dataIn;
			short readShort;
			// A leading short gives the row count, capped at 600; each row is one unsigned byte
			// followed by four signed shorts, 9 bytes in all.
			if ((readShort = (dataIn = new DataInputStream(new ByteArrayInputStream(data))).readShort()) > 600)
				readShort = 600;
			// A negative count throws here and leaves rows as it was, while data that ends early
			// throws inside the loop and leaves the later rows null.
			rows = new int[readShort][];
			for (int i = 0; i < readShort; i++)
			{
				rows[i] = new int[5];
				rows[i][0] = dataIn.readUnsignedByte();
				rows[i][1] = dataIn.readShort();
				rows[i][2] = dataIn.readShort();
				rows[i][3] = dataIn.readShort();
				rows[i][4] = dataIn.readShort();
			}
			return;
		}
		catch (Exception error2)
		{
			Exception error1 = error2;
			error2.printStackTrace();
			return;
		}
	}
	
	public static void drawSprite(Canvas2 canvas, int spriteId, int x, int y, int transform, int anchor)
	{
		GridRef ref;
		// Draws only when the loaded reference has a definition, using its gridX and gridY as the
		// region size.
		if ((ref = Sprites.load((short)spriteId, Sprites.maps, (short)10000)).definition != null)
			canvas.drawRegion(ref.definition, 0, 0, ref.gridX, ref.gridY, transform, x, y, anchor);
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
}
