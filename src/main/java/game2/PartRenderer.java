/*
 * A Card built from a few server values that draws parts on a fighter and offers one action
 * button. The constructor stores key plus 500 as typeId and fixes cardType at 102; getPreview and
 * drawItem look images up in Assets.table with 8000 as last argument, and getSubItemsOf picks
 * equip or buy from offset and cost.
 */
package game2;

import com.dorverio.onepiece4.Graphics2;
import com.dorverio.onepiece4.ObjectList;

public final class PartRenderer extends Card {

    public PartRenderer(short itemCode, short key, short level, String text, byte bandageFlag) {
        this.itemCode = itemCode;
        this.typeId = (short) (key + 500);
        this.value = level;
        this.cardType = 102;
        this.name = text;
        this.displayName = text;
        this.extra = bandageFlag;
    }

    public final EntityHandle getPreview() {
        EntityHandle handle = Assets.find(typeId, Assets.table, (short) 8000);
        return handle;
    }

    public static void drawItem(Graphics2 g, short itemId, int mode, int x, int y, int lift, int direction) {
        // Modes from 100 up draw from Fighter.reserveFramesB: the index is (mode - 100) * 2 plus a
        // frame toggling every 6 ticks, so mode 101 alternates frames 2 and 3.
        if (mode >= 100) {
            int frame = GameCanvas.frameCounter / 6 % 2;
            int stepFrame = direction == 2 ? 4 : -4;
            Fighter.reserveFramesB.draw(((mode - 100 << 1) + frame), x + stepFrame, y + Fighter.groundOffset - 57 - lift, direction, 33, g);
            return;
        }
        EntityHandle handle = Assets.find(itemId, Assets.table, (short) 8000);
        if (handle == null || handle.target == null) {
            return;
        }
        // Direction 2 shifts modes 1 and 2 by +11 pixels, any other direction by -11.
        int stepLR = direction == 2 ? 11 : -11;
        // Modes 0 and 3 draw the same full image at the base point, with lift added to the source
        // height.
        if (mode == 0) {
            g.drawRegion(handle.target, 0, 0, handle.spriteX, handle.spriteY + lift, direction, x, y + Fighter.groundOffset, 33);
        }
        if (mode == 1) {
            g.drawRegion(handle.target, 0, 0, handle.spriteX, handle.spriteY, direction, x + stepLR, y + Fighter.groundOffset - 15 - lift, 33);
        }
        if (mode == 2) {
            // Shows one half of an image stacked in two frames: with spriteY 40 it alternates rows
            // 0-19 and 20-39.
            int frame = GameCanvas.frameCounter / 6 % 2;
            g.drawRegion(handle.target, 0, handle.spriteY / 2 * frame, handle.spriteX, handle.spriteY / 2, direction, x + stepLR, y + Fighter.groundOffset - 23 - lift, 33);
        }
        if (mode == 3) {
            g.drawRegion(handle.target, 0, 0, handle.spriteX, handle.spriteY + lift, direction, x, y + Fighter.groundOffset, 33);
        }
    }

    @Override
    public final ObjectList getSubItemsOf(byte categoryIndex) {
        ObjectList arrayList = new ObjectList();
        // Offset and cost both zero gives the equip button; any non-zero value gives the buy
        // button.
        if (this.offset == 0 && this.cost == 0) {
            arrayList.add(Workshop.equipButton);
        } else {
            arrayList.add(Workshop.buyButton);
        }
        return arrayList;
    }

}
