/*
 * Makes a simple item entry whose icon is drawn as a character part and whose option list holds
 * one button.
 */
package game;

import com.dorverio.onepiece2.ActorList;
import com.dorverio.onepiece2.Canvas2;

public final class Item extends ItemEntry {

    private byte rarity2 = 0;

    public Item(short typeId, short iconId, String name, byte type) {
        this.typeId = typeId;
        this.iconId = iconId;
        this.type = type;
        this.name = name; this.displayName = name;

				 // Type 103 draws with rarity 5 and every other type with 0.
				 if (type == 103) rarity2 = 5;
			else rarity2 = 0;
    }

    public final void drawIcon(Canvas2 c, int i, int j, int k) {
                               // sellPrice holds the part id, with icon -1 mapped to 0.
                               sellPrice = (iconId);
			
			 if (iconId == -1) sellPrice = 0;

        Character.drawPart(c, sellPrice, rarity2, i, j, 2);
    }

	// 選択パネル
	public final ActorList getSlots(byte b) {

        ActorList slots = new ActorList(); 
		
		// The attack button is offered only when ownedCount and rank are both zero.
		if (ownedCount == 0 && rank == 0) slots.add(BattleMenu.attackButton);
		
		else slots.add(BattleMenu.statusButton);

        return slots;
    }
}
