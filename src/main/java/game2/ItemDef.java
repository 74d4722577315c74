/*
 * Holds a placed item's tile coordinates, draw offsets, hit boxes, kind and variant, and tests
 * whether the item is on screen. moveTowardX lazily fills the inherited size fields from the
 * sprite table, then checks the item's box against the camera rectangle.
 */
package game2;

import com.dorverio.onepiece4.GameConfig;
import com.dorverio.onepiece4.Graphics2;
import com.dorverio.onepiece4.SpriteImage;

public class ItemDef extends Actor
{
	public short tileX;
	public short tileY;
	public int[][] hitMask;	// hit boxes
	public byte kind;
	public byte variant;


	public ItemDef()
	{
	}

	public ItemDef(short tileX, short tileY, int offsetX, int offsetY, int[][] hitBox, byte packetType)
	{
		this.tileX = tileX;
		this.tileY = tileY;
		drawOffsetX = offsetX;
		jumpHeight = offsetY;
		hitMask = hitBox;
		variant = packetType;
	}

	public void update(Graphics2 g)
	{
	}

	public void onShow()
	{
	}

	// True when the item overlaps the visible screen area
	public boolean moveTowardX()
	{
		// Cache the sprite size on first use
		if (hitHeight == 0 || viewRangeX == 0)
		{
			// Items of kind 1 skip the lookup, so their sizes stay zero unless set elsewhere, and
			// the test shrinks to a single point. The lookup is keyed on tileY.
			if (kind != 1)
			{
				IconData ref = Assets.lookup(tileY, Assets.spriteTable, (short) 0);
				// Without a sprite the sizes stay zero, so the lookup runs again on the next call.
				if (ref.target != null)
				{
					viewRangeX = SpriteImage.getCellWidth(ref.target.image);
					hitHeight = SpriteImage.getCellHeight(ref.target.image);
				}
			}
		}
		// Horizontal rejection: the item's right edge (posX + drawOffsetX + viewRangeX) is left of
		// the camera, or its left edge is past the camera's right side. For example, with camera x
		// 100, posX 40, offset 0 and half-width 50, the right edge is 90 and the item is hidden.
		if (posX + drawOffsetX + viewRangeX < Camera.instance.x || posX + drawOffsetX - viewRangeX > Camera.instance.x + GameConfig.screenWidth)
		{
			return false;
		}
		// Same test vertically, using jumpHeight (the offsetY given to the constructor) and
		// hitHeight as the half-height.
		return posY + jumpHeight + hitHeight >= Camera.instance.y && posY + jumpHeight - hitHeight <= Camera.instance.y + GameConfig.screenHeight;
	}
}
