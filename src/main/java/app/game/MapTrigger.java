package app.game;

import com.dorverio.onepiece3.Canvas2;
import com.dorverio.onepiece3.Screen;
import com.dorverio.onepiece3.SpriteImage;

// A map object placed at a tile position, with a grid of cells.
public class MapTrigger extends Actor
{
    public short tileX;
    public short tileY;
    public int[][] cells;
    public byte type;
    public byte state;

    public MapTrigger() {
    }

    public MapTrigger(final short tileX, final short tileY, final int x, final int jumpHeight, final int[][] cells, final byte type) {
        this.tileX = tileX;
        this.tileY = tileY;
        this.offsetX = x;
        this.jumpHeight = jumpHeight;
        this.cells = cells;
        this.type = type;
    }

    // No per-frame update or render of its own.
    public void updateAndDraw(final Canvas2 g) {
    }

    public void reset() {
    }

    // Whether the object's bounds currently overlap the visible camera area; fetches the sprite size if still unknown.
    public boolean isOnScreen() {
        // Sprite size is looked up lazily until it is known; state 1 skips the lookup. While the
        // size is 0 the test below treats the object as a point.
        if ((this.bodyHeight == 0 || this.bodyWidth == 0) && this.state != 1) {
            final ItemRef ref;
            if ((ref = ImageLoader.lookup(this.tileY, ImageLoader.itemTable, (short)0)).info != null) {
                this.bodyWidth = SpriteImage.scaledWidth(ref.info.image);
                this.bodyHeight = SpriteImage.scaledHeight(ref.info.image);
            }
        }
        // Bounds extend by the full body size on each side of the anchor, a margin that keeps
        // objects from vanishing at the screen edge.
        return this.posX + this.offsetX + this.bodyWidth >= Scene.camera.x && this.posX + this.offsetX - this.bodyWidth <= Scene.camera.x + Screen.screenWidth && this.posY + this.jumpHeight + this.bodyHeight >= Scene.camera.y && this.posY + this.jumpHeight - this.bodyHeight <= Scene.camera.y + Screen.screenHeight;
    }
}
