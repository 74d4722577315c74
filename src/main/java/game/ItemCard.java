/*
 * Item entry of type 105 that stores its constructor values, draws a badge with either the image
 * found by findFrame or an animated frame from the shared icon sheet, and builds an action list of
 * at most one button from owned count, rank and badge index.
 */
package game;

import com.dorverio.onepiece2.ActorList;
import com.dorverio.onepiece2.Canvas2;

/** Item entry of type 105. */
public final class ItemCard extends ItemEntry {
    /** Full Constructor. */
    public ItemCard(
            short typeId, short iconId,
            String name, String desc,
            short[] stats) {
        this.typeId = typeId;
        this.iconId = iconId;

        this.name = name;
        this.description = desc;
        this.displayName = name;
        this.statValues = stats;
        this.type = 105;
    }

    /** Draws the badge and icon, falling back to the shared icon sheet. */
    public void drawIcon(Canvas2 canvas, int x, int y, int flags) {
        GridRef iterPixel;

        iterPixel = findFrame();

        drawBadge(canvas, x, y, flags);
        if (iterPixel != null && iterPixel.definition != null) {
            canvas.drawImage(iterPixel.definition, x, y, 3);
        } else {
            // The fallback frame cycles with the global frame counter modulo the sheet's frame
            // count, so counter 13 on a 4-frame sheet draws frame 1.
            PanelSkin.iconSheet.drawFrame(
                    GameState.frameCounter % PanelSkin.iconSheet.frameCount,
                    x, y, 0, 3, canvas);
        }
    }

    public ActorList getSlots(byte slot) {
        ActorList buttons = new ActorList();

        // The list is empty only when slot is 114 and both owned count and rank are zero; a
        // nonzero count or rank gives the status button, otherwise badge index 4 picks the range
        // button over the attack button.
        if (slot != 114 || this.ownedCount != 0 || this.rank != 0) {
            if (this.ownedCount == 0 && this.rank == 0) {
                if (this.badgeIndex == 4) {
                    buttons.add(BattleMenu.rangeButton);
                } else {
                    buttons.add(BattleMenu.attackButton);
                }
            } else {
                buttons.add(BattleMenu.statusButton);
            }
        }
        return buttons;
    }

}
