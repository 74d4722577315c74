package game2;

import com.dorverio.onepiece4.SpriteImage;

// A sprite together with its cached cell size
public final class IconData
{
	public SpriteImage target;			// Sprite represented by this entry
	public short spriteX;				// Cell width
	public short spriteY;				// Cell height
	/**
	 * -1 marks an entry made without a sprite; the sprite constructor sets it to 0.
	 */
	public long lastUsed = -1L;
	public int useCount = 0;

	public IconData()
	{
	}

	// Sets the sprite and caches its cell size
	public IconData(SpriteImage gameSprite)
	{
		target = gameSprite;
		lastUsed = 0;
		// Cell sizes are narrowed to short, so values above 32767 would wrap.
		spriteX = (short) SpriteImage.getCellWidth(target.image);
		spriteY = (short) SpriteImage.getCellHeight(target.image);
	}
}
