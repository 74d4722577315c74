/*
 * An ItemEntry for a character part. Its constructor puts the given category into an icon id
 * offset by 500 under category 102, and getDefinition looks that id up in Assets2.definitions.
 * drawPart draws a part near a body position, either from Mob.iconSheet as a two-frame animation
 * for modes of 100 and above, or from a region of the looked-up definition image chosen by mode.
 * getSubItemsOf offers a single button.
 */
package unnamed;

import com.dorverio.onepiece.Graphics2;
import com.dorverio.onepiece.ObjectList;

public final class Renderer extends ItemEntry {

    public Renderer(short itemEnt, short cat, short metal, String nombre, byte quality) {
        this.itemId = itemEnt;
        // A cat of 7 gives iconId 507, the key getDefinition looks up.
        this.iconId = (short) (cat + 500);
        this.statValue = metal;
        this.category = 102;
        this.name = nombre;
        this.label = nombre;
        this.markedFlag = quality;
    }

    public final PositionRef getDefinition() {
        return Assets2.lookup(iconId, Assets2.definitions, (short) 8000);
    }

    public static void drawPart(Graphics2 g, short wid, int mode, int iX, int iY, int offset, int facing) {
        if (mode >= 100) {
            // Two frames alternate every 6 ticks, and sheet frame (mode-100)*2+frame is drawn:
            // mode 103 at frameCounter 18 gives 3 % 2 = 1, so frame 7. The image is shifted 4
            // pixels to the right when facing is 2 and to the left otherwise.
            int frame = (PirateWarCanvas.frameCounter / 6) % 2;
            int mx = 0;
            if (facing == 2) {
                mx = 4;
            } else {
                mx = -4;
            }
            Mob.iconSheet.drawFrame((mode - 100) * 2 + frame, iX + mx, iY + Mob.bodyHeight - 57 - offset, facing, 33, g);
            return;
        }

        PositionRef defin = Assets2.lookup(wid, Assets2.definitions, (short) 8000);

        if (defin == null) {
            return;
        }
        if (defin.item != null) {

            // Modes 0 and 3 draw the whole image at the body, grown by offset. Mode 1 raises it 15
            // pixels and shifts it 11 pixels toward the facing side. Mode 2 alternates between the
            // top and bottom halves of the image.
            int mx = 0;
            if (facing == 2) {
                mx = 11;
            } else {
                mx = -11;
            }
            if (mode == 0) {
                g.drawImageRegion(defin.item, 0, 0, defin.tileX, defin.tileY + offset, facing, iX, iY + Mob.bodyHeight, 33);
            }
            if (mode == 1) {
                g.drawImageRegion(defin.item, 0, 0, defin.tileX, defin.tileY, facing, iX + mx, iY + Mob.bodyHeight - 15 - offset, 33);
            }
            if (mode == 2) {
                int frame = (PirateWarCanvas.frameCounter / 6) % 2;
                g.drawImageRegion(defin.item, 0, (defin.tileY / 2) * frame, defin.tileX, defin.tileY / 2, facing, iX + mx, iY + Mob.bodyHeight - 23 - offset, 33);
            }
            if (mode == 3) {
                g.drawImageRegion(defin.item, 0, 0, defin.tileX, defin.tileY + offset, facing, iX, iY + Mob.bodyHeight, 33);
            }
        }
    }

    public final ObjectList getSubItemsOf(byte kind) {
        ObjectList list = new ObjectList();

        // The dismiss button is offered only when both cost and spriteX are 0; otherwise the
        // confirm button is offered.
        if (cost == 0 && spriteX == 0) {
            list.add(ActionMenu.dismissButton);
        } else {
            list.add(ActionMenu.confirmButton);
        }
        return list;
    }
}
