package unnamed;

import com.dorverio.onepiece.Graphics2;
import com.dorverio.onepiece.SpriteImage;

/**
 * Map object at a grid position with per-cell data; render and tick do nothing here.
 */
public class WorldObject extends Actor
{
    public byte objectState;
    public int[][] cells;
    public byte objectKind;
    public short gridX;
    public short gridY;

    public WorldObject()
    {
    }

    public WorldObject(final short gridX, final short gridY, final int offsetX, final int jumpHeight, final int[][] cells, final byte objectKind)
    {
        this.gridX = gridX;
        this.gridY = gridY;
        this.offsetX = offsetX;
        this.jumpHeight = jumpHeight;
        this.cells = cells;
        this.objectKind = objectKind;
    }

    public void render(final Graphics2 graphics2)
    {
    }

    public void tick()
    {
    }

    // True when the object overlaps the visible screen area; the sprite size is looked up on first use.
    public boolean moveHorizontal()
    {
        if ((this.height == 0 || this.hitRadiusX == 0) && this.objectState != 1)
        {
            final PositionRef pos = Assets2.findImage(this.gridY, Assets2.images, (short) 0);
            if (pos.item != null)
            {
                this.hitRadiusX = SpriteImage.getCellWidth(pos.item.image);
                this.height = SpriteImage.getCellHeight(pos.item.image);
            }
        }

        // Half-extent box against the camera at Page.sharedResource; true on any overlap, edges
        // included.
        if (this.x + this.offsetX + this.hitRadiusX >= Page.sharedResource.x && this.x + this.offsetX - this.hitRadiusX <= Page.sharedResource.x + com.dorverio.onepiece.Screen.width && this.y + this.jumpHeight + this.height >= Page.sharedResource.y && this.y + this.jumpHeight - this.height <= Page.sharedResource.y + com.dorverio.onepiece.Screen.height)
        {
            return true;
        }
        return false;
    }
}
