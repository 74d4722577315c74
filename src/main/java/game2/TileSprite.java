/*
 * Draws one map image looked up by tileY in Assets.mainTable, offset by drawOffsetX and
 * jumpHeight, and skips the draw when the lookup has no target; kind is forced to 0 after
 * construction.
 */
package game2;

import com.dorverio.onepiece4.Graphics2;

public final class TileSprite extends MapObject {

	public TileSprite(short kind, short variant, int worldX, int worldY, int[][] hitMask, byte zLayer) {
		super(kind, variant, worldX, worldY, hitMask, zLayer);
		this.kind = 0;
	}

	public final void update(Graphics2 g) {
		EntityHandle frame = currentImage();
		if (frame.target != null) {
			g.drawImage(frame.target, posX + drawOffsetX, posY + jumpHeight, 0);
		}
	}

	public final EntityHandle currentImage() {
		return Assets.findIcon(tileY, Assets.mainTable, (short) 0);
	}
}
