package game;

import com.dorverio.onepiece2.GameImage;

/**
 * Sprite reference with cached cell size and a frame counter.
 */
public final class GridRef
{
    public GameImage definition;
    public int frame;
    public short gridX;
    public short gridY;
    public long lastUpdate;

    /**
     * Without a sprite, definition stays null and the cell size stays 0.
     */
    public GridRef() {
        lastUpdate = -1L;
        this.frame = 0;
    }

    public GridRef(final GameImage spriteImage) {
        this.lastUpdate = -1L;
        this.frame = 0;
        this.definition = spriteImage;
        // lastUpdate is -1 until a sprite is attached, then 0.
        this.lastUpdate = 0L;
        // Read once from the image; a size above 32767 wraps when narrowed to short.
        this.gridX = (short)GameImage.widthOf(spriteImage.image);
        this.gridY = (short)GameImage.heightOf(spriteImage.image);
    }
}
