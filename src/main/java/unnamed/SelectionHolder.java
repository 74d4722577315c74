/*
 * Holds either an ItemEntry or a Path for one slot, and each setter clears the other, so at most
 * one is set. getState reports which is set: 0 for an entry, 1 for a path, and -1 for neither.
 * replaceInSlots goes through every Player skill slot holder and swaps in a new ItemEntry wherever
 * the category and itemId match.
 */
package unnamed;

public final class SelectionHolder {

    public ItemEntry current;
    public Path currentItem;

    public final void setTarget(ItemEntry item) {
        current = item;
        currentItem = null;
    }

    public final void setItem(Path item, short descriptorId) {
        currentItem = item;
        // The descriptor is written into the given path, so item must not be null.
        currentItem.descriptorId = descriptorId;
        current = null;
        Item itemInfo;
        // Items of type 2 get property (1, 46, 0), and every item copies its rank from the
        // Item.findById result.
        if ((itemInfo = Item.findById(item.itemId)).type == 2) {
            currentItem.setProperty((byte) 1, (short) 46, (short) 0);
        }
        currentItem.rank = itemInfo.rank;
    }

    public final byte getState() {
        if (current != null) {
            return 0;
        }
        if (currentItem != null) {
            return 1;
        }
        return -1;
    }

    public static void replaceInSlots(ItemEntry item) {
        for (int i = 0; i < Player.skillSlots.length; i++) {
            for (int j = 0; j < Player.skillSlots[i].length; j++) {
                // Holders with a Path or nothing set are skipped, and every match in every slot
                // row is replaced.
                if (Player.skillSlots[i][j].current != null && Player.skillSlots[i][j].current.category == item.category && Player.skillSlots[i][j].current.itemId == item.itemId) {
                    Player.skillSlots[i][j].current = item;
                }
            }
        }

    }
}
