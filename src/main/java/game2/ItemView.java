/*
 * Builds a card from values passed in directly, with its card type fixed at 105. Drawing puts the
 * icon down first and then either the card's image or, when there is no image, an animated
 * placeholder. Its action menu holds at most one Workshop button, chosen from offset, cost and
 * iconFrame.
 */
package game2;

import com.dorverio.onepiece4.Graphics2;
import com.dorverio.onepiece4.ObjectList;

// Card drawn with its image, or an animated placeholder when there is none
public final class ItemView extends Card {
    public ItemView(short _itemCode, short _rarity, String _name, String _description, short[] _effectData) {
        super.itemCode = _itemCode;
        super.typeId = _rarity;
        super.cardType = 105;
        super.name = _name;
        super.description = _description;
        super.displayName = _name;
        super.gemLevels = _effectData;
    }

    /**
     * The placeholder frame is frameCounter modulo frameCount, so a counter of 17 with 6 frames
     * shows frame 5.
     */
    public final void drawCard(Graphics2 graphics, int x, int y, int mode) {
        EntityHandle h = getImage();
        drawIcon(graphics, x, y, mode);
        if (h != null && h.target != null) {
            graphics.drawImage(h.target, x, y, 3);
        } else {
            PanelRenderer.placeholderAnim.drawFrame(GameCanvas.frameCounter % PanelRenderer.placeholderAnim.frameCount, x, y, 0, 3, graphics);
        }
    }

    /**
     * Mode 114 with zero offset and cost returns an empty list. Otherwise a nonzero offset or cost
     * gives close, iconFrame 4 gives talk, and anything else gives equip.
     */
    public final ObjectList getSubItemsOf(byte mode) {
        ObjectList list = new ObjectList();
        if (mode == 114 && offset == 0 && cost == 0) {
            return list;
        }
        if (offset != 0 || cost != 0) {
            list.add(Workshop.closeButton);
            return list;
        }
        if (iconFrame == 4) {
            list.add(Workshop.talkButton);
            return list;
        }
        list.add(Workshop.equipButton);
        return list;
    }
}
