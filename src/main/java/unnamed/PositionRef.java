package unnamed;

import com.dorverio.onepiece.SpriteImage;

/**
 * Sprite reference with cached cell size and a frame counter.
 */
public final class PositionRef
{
    public SpriteImage item;
    public int frame;
    public short tileX;
    public short tileY;
    public long lastUpdate;

    public PositionRef() {
        lastUpdate = -1L;
        this.frame = 0;
    }

    public PositionRef(final SpriteImage spriteImage) {
        this.lastUpdate = -1L;
        this.frame = 0;
        this.item = spriteImage;
        // lastUpdate is -1 until a sprite is attached, then 0.
        this.lastUpdate = 0L;
        this.tileX = (short)SpriteImage.getCellWidth(spriteImage.image);
        this.tileY = (short)SpriteImage.getCellHeight(spriteImage.image);
    }
}
