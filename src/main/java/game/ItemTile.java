/*
 * A world object drawn as one icon: getIcon loads typeId2 from Sprites.icons, and update draws it
 * offset by drawOffsetX and jumpHeight whenever it has a definition.
 */
package game;

import com.dorverio.onepiece2.Canvas2;

public final class ItemTile extends WorldObject {

    public ItemTile(short typeId, short subType, int x, int y, int data[][], byte flags) {
        super(typeId, subType, x, y, data, flags);
        state2 = 0;
    }

    public final void update(Canvas2 g) {
        GridRef icon;
        if ((icon = getIcon()).definition != null)
            g.drawImage(icon.definition, posX + drawOffsetX, posY + jumpHeight, 0);
    }

    public final GridRef getIcon() {
        return Sprites.load(typeId2, Sprites.icons, (short) 0);
    }
}
