/*
 * Item of kind 105 that draws its icon with an overlay image from findDisplay, or an animated
 * frame when no image is found, and picks the action button offered for it from its price and
 * damage.
 */
package app.game;

import com.dorverio.onepiece3.Canvas2;
import com.dorverio.onepiece3.ObjectList;

public final class ItemOption extends Item {

    public ItemOption(short itemId, short iconIndex, String name, String desc, short[] altEntries) {
        this.itemId = itemId;
        this.iconId = iconIndex;
        kind = 105;
        this.name = name;
        this.description = desc;
        label = name;
        this.altFrames = altEntries;
    }

    public final void draw(Canvas2 g, int x, int y, int alpha) {
        ItemRef displayA = findDisplay();
        drawIcon(g, x, y, alpha);
        if (displayA != null && displayA.info != null)
            g.drawImage(displayA.info, x, y, 3);
        else
            ItemBar.frameSet09.drawFrame(GameCanvas.frameCounter % ItemBar.frameSet09.frameCount, x, y, 0, 3, g);
    }

    public final ObjectList getAltEntries(byte mode) {
        ObjectList result = new ObjectList();
        // Zero price and damage give no button in mode 114; otherwise they give drop for icon
        // index 4 and use for any other icon, while any nonzero price or damage gives the dialog
        // button.
        if (mode == 114 && price == 0 && damage == 0) {
        } else if (price == 0 && damage == 0) {
            if (iconIndex == 4)
                result.add(ActionScene.dropButton);
            else
                result.add(ActionScene.useButton);
        } else {
            result.add(ActionScene.dialogButton);
        }
        return result;
    }

}
