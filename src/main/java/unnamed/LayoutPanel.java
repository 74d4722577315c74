/*
 * A base page that owns a rectangular area, given by its origin and size, and lays MenuItem
 * buttons out along the bottom edge of that area. onPress and render do nothing here, so
 * subclasses supply behaviour. layoutItems reads originX, originY, areaWidth and areaHeight, so
 * these must be set before it is called.
 */
package unnamed;

import com.dorverio.onepiece.Graphics2;
import com.dorverio.onepiece.ObjectList;

public class LayoutPanel extends Page {

    public byte kind;
    public int originX;
    public int originY;
    public int areaWidth;
    public int areaHeight;
    public int rowHeight;
    private int firstSlotX;
    private int slotGap;

    public LayoutPanel(byte kind) {
        this.kind = kind;
    }

    public void onPress(int i, int j) {
    }

    public void render(Graphics2 g) {
    }

    public final void setPhase() {
        PirateWarCanvas.scrollOffset = 2;
    }

    // places up to two buttons per row at the bottom of the area; a third one is centred
    public final void layoutItems(int i, ObjectList objectlist) {
        if (objectlist == null)
            return;
        if (objectlist.size() > 0) {
            int count;
            if ((count = objectlist.size()) == 1) {
                // A single button is centred horizontally and uses no gap.
                firstSlotX = originX + areaWidth / 2;
                slotGap = 0;
            } else {
                slotGap = 10;
                // The first column sits left of the middle by half the gap plus half a button. For
                // example, with originX 0, areaWidth 200 and a button width of 60, firstSlotX is
                // 100-5-30=65 and the second column is at 65+70=135.
                firstSlotX = (originX + areaWidth / 2) - slotGap / 2 - MenuItem.defaultWidth / 2;
            }
            // k%2 picks the column and k/2 picks the row, with rows stepping down by
            // defaultHeight+5. The argument i shifts every button vertically.
            for (int k = 0; k < count; k++) {
                MenuItem button;
                (button = (MenuItem) objectlist.get(k)).hovered = false;
                if (count == 3 && k == 2)
                    button.setAnchorLabel(originX + areaWidth / 2, (originY + areaHeight - MenuItem.defaultHeight - (count - 1) / 2 * (MenuItem.defaultHeight + 5) + MenuItem.defaultHeight / 2 + 2) + (k / 2 * (MenuItem.defaultHeight + 5)) + i - 5, null, button.label);
                else
                    button.setAnchorLabel(firstSlotX + (k % 2 * (MenuItem.defaultWidth + slotGap)), (originY + areaHeight - MenuItem.defaultHeight / 2 - ((count - 1) / 2 * MenuItem.defaultHeight + 5)) + 2 + (k / 2 * (MenuItem.defaultHeight + 5)) + i - 5, null, button.label);
                // Without pointer events the first button starts hovered to give key focus. Every
                // other button was cleared at the start of the loop.
                if (k == 0 && !PirateWarCanvas.hasPointerEvents)
                    button.hovered = true;
            }

        }
    }
}
