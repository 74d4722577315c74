/*
 * Defines an item entry of type 102 whose frame comes from Sprites.mounts. A static drawEffect
 * draws such a sprite relative to Hero.groundY according to a mode, and getSlots offers one battle
 * button chosen by ownership and rank.
 */
package game;

import com.dorverio.onepiece2.ActorList;
import com.dorverio.onepiece2.Canvas2;

public final class Pieces extends ItemEntry {
    public Pieces(short typeId, short iconId, short lineHeight, String name, byte starCount) {
        this.typeId = typeId;
        // The stored icon id is the given id plus 500, wrapping if it passes the short range.
        this.iconId = (short) (iconId + 500);
        this.lineHeight = lineHeight;
        this.type = 102;
        this.name = name;
        this.displayName = name;
        this.starCount = starCount;
    }

    public final GridRef getFrame() {
        return Sprites.load(iconId, Sprites.mounts, (short) 8000);
    }

    public static void drawEffect(Canvas2 canvas, short x1, int drawMode, int baseX, int baseY, int srcY, int srcX) {
        if (drawMode >= 100) {
            // Modes 100 and above animate two frames from Hero.gearSheet, switching every 6
            // frames; mode 103 uses frames 6 and 7. An srcX of 2 shifts the sprite right by 4, and
            // any other value shifts it left.
            int frame = GameState.frameCounter / 6 % 2;
            int offset = srcX == 2 ? 4 : -4;
            Hero.gearSheet.drawFrame(((drawMode - 100) << 1) + frame, baseX + offset, baseY + Hero.groundY - 57 - srcY, srcX, 33, canvas);
            return;
        }
        GridRef ref = Sprites.load(x1, Sprites.mounts, (short) 8000);
        if (ref == null || ref.definition == null) return;
        int sideOffset = srcX == 2 ? 11 : -11;
        // Modes 0 and 3 draw the same way, and mode 1 is raised by 15 plus srcY; modes 4 to 99
        // draw nothing.
        if (drawMode == 0) {
            canvas.drawRegion(ref.definition, 0, 0, ref.gridX, ref.gridY + srcY, srcX, baseX, baseY + Hero.groundY, 33);
        }
        if (drawMode == 1) {
            canvas.drawRegion(ref.definition, 0, 0, ref.gridX, ref.gridY, srcX, baseX + sideOffset, baseY + Hero.groundY - 15 - srcY, 33);
        }
        if (drawMode == 2) {
            int frame = GameState.frameCounter / 6 % 2;
            // Mode 2 shows one half of the sprite at a time: with gridY 40, rows 0..19 and then
            // rows 20..39.
            canvas.drawRegion(ref.definition, 0, frame * (ref.gridY / 2), ref.gridX, ref.gridY / 2, srcX, baseX + sideOffset, baseY + Hero.groundY - 23 - srcY, 33);
        }
        if (drawMode == 3) {
            canvas.drawRegion(ref.definition, 0, 0, ref.gridX, ref.gridY + srcY, srcX, baseX, baseY + Hero.groundY, 33);
        }
    }

    public final ActorList getSlots(byte state) {
        ActorList slots = new ActorList();
        // Gives the attack button when ownedCount and rank are both zero, and the use-item button
        // otherwise.
        if (this.ownedCount == 0 && this.rank == 0) {
            slots.add(BattleMenu.attackButton);
        } else {
            slots.add(BattleMenu.useItemButton);
        }
        return slots;
    }
}
