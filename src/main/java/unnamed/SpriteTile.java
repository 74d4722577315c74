/*
 * Draws a world object as a single icon looked up by its gridY in Assets2.iconSet, at x+offsetX
 * and y+jumpHeight. Nothing is drawn when the lookup has no image.
 */
package unnamed;

import com.dorverio.onepiece.Graphics2;

public final class SpriteTile
        extends WorldObject {


    public SpriteTile(final short tileX, final short tileY, final int objectId, final int objectValue, final int[][] frameData, final byte targetTribeId) {
        super(tileX, tileY, objectId, objectValue, frameData, targetTribeId);
        this.renderState = 0;
    }

    @Override
    public final void render(final Graphics2 g) {
        final PositionRef positionRef;
        if ((positionRef = this.getImage()).item != null) {
            g.drawImage(positionRef.item, this.x + this.offsetX, this.y + this.jumpHeight, 0);
        }
    }

    public final PositionRef getImage() {
        return Assets2.findIcon(this.gridY, Assets2.iconSet, (short) 0);
    }

}
