/*
 * A map object built on Character that adds a sprite frame table, a draw layer, a map column and a
 * second type id, with update and onTick doing nothing here. Its visibility test sizes itself
 * lazily from the icon sprite for typeId2, then checks the result against the camera held by
 * GameScreen2.instance.
 */
package game;

import com.dorverio.onepiece2.Canvas2;
import com.dorverio.onepiece2.GameImage;
import com.dorverio.onepiece2.Screen;

public class WorldObject extends Character
{
    public byte state2;
    public int[][] frames;
    public byte layer;
    public short mapX;
    public short typeId2;

    public WorldObject()
    {
    }

    /**
     * drawOffsetX and jumpHeight are inherited fields; isVisible adds them to posX and posY, so
     * they shift the tested box sideways and vertically.
     */
    public WorldObject(final short mapX, final short typeId2, final int drawOffsetX, final int jumpHeight, final int[][] frames, final byte layer)
    {
        this.mapX = mapX;
        this.typeId2 = typeId2;
        this.drawOffsetX = drawOffsetX;
        this.jumpHeight = jumpHeight;
        this.frames = frames;
        this.layer = layer;
    }

    public void update(final Canvas2 canvas)
    {
    }

    public void onTick()
    {
    }

    // True when the object overlaps the visible screen area; the sprite size is looked up on first use.
    public boolean isVisible()
    {
        // The lookup repeats on every call while either extent is zero and state2 is not 1, so a
        // sprite with no definition is retried each time. The image's width and height become the
        // half extents used below.
        if ((this.height == 0 || this.halfWidth == 0) && this.state2 != 1)
        {
            final GridRef pos = Sprites.load(this.typeId2, Sprites.icons, (short) 0);
            if (pos.definition != null)
            {
                this.halfWidth = GameImage.widthOf(pos.definition.image);
                this.height = GameImage.heightOf(pos.definition.image);
            }
        }

        // Half-extent box against the camera at GameScreen2.instance; true on any overlap, edges
        // included.
        if (this.posX + this.drawOffsetX + this.halfWidth >= GameScreen2.instance.posX && this.posX + this.drawOffsetX - this.halfWidth <= GameScreen2.instance.posX + Screen.logicalWidth && this.posY + this.jumpHeight + this.height >= GameScreen2.instance.posY && this.posY + this.jumpHeight - this.height <= GameScreen2.instance.posY + Screen.logicalHeight)
        {
            return true;
        }
        return false;
    }
}
