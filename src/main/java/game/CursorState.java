/*
 * Holds one cursor pick, either an item entry or a slotted item data; each setter clears the other
 * field, and replaceInGrid swaps a matching entry into the player's grid.
 */
package game;

public final class CursorState {
	public ItemEntry entity; // アイテム
    public ItemData selected;

	public final void setEntity(ItemEntry a) 
	{
		entity = a; selected = null; 
	}

	public final void setSlot(ItemData c, short x) {
        selected = c;
        selected.slot = x; // 数

        entity = null;

        Item2 item = Item2.findById(selected.itemId);
        ItemEntry entry = item;


        if (item.type2 == 2)
		selected.setEffect((byte)1, (short)46, (short)0);

        // The stack comes from the looked-up definition's rarity, so slotting an item of rarity 3
        // gives stack 3.
        selected.stack = entry.rarity;
    }

	/**
	 * Returns 0 for an entry, 1 for slotted data and -1 when empty; the entry wins if both are
	 * set.
	 */
	public final byte getKind() { if (entity != null) return 0; if (selected != null) return 1; return -1; }
	
	public static void replaceInGrid(ItemEntry a) {
        for (int x = 0; x < Player.debuffTimer.length; x++) {
            for (int y = 0; y < Player.debuffTimer[x].length; y++) {
                // Matching needs both type and typeId, so only cells holding the same item kind
                // are replaced.
                if (Player.debuffTimer[x][y].entity != null && Player.debuffTimer[x][y].entity.type == a.type && Player.debuffTimer[x][y].entity.typeId == a.typeId) {
					// 取替
					Player.debuffTimer[x][y].entity = a;
				}
			}
		}
	}
}
