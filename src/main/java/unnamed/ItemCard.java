/*
 * Item entry for cards, with a fixed category of 105 and a label equal to the name. drawItem draws
 * the sheet icon, then either the sprite of the found definition or an animated placeholder frame
 * when none exists. getSubItemsOf chooses the single action offered, or none.
 */
package unnamed;

import com.dorverio.onepiece.Graphics2;
import com.dorverio.onepiece.ObjectList;

public final class ItemCard extends ItemEntry
{
	public ItemCard(short itemId, short iconId, String name, String tooltip, short[] extraIcons)
	{
		this.itemId = itemId;
		this.iconId = iconId;
		this.category = 105;
		this.name = name;
		this.tooltip = tooltip;
		this.label = name;
		this.extraIcons = extraIcons;
	}

	public final void drawItem(Graphics2 g, int i, int j, int k)
	{
		PositionRef definition = findDefinition();
		drawSheetIcon(g, i, j, k);
		if (definition == null || definition.item == null)
		{
			GameHud.sprite9.drawFrame(PirateWarCanvas.frameCounter % GameHud.sprite9.frameCount, i, j, 0, 3, g);
			return;
		}
		else
		{
			g.drawSprite(definition.item, i, j, 3);
			return;
		}
	}

	public final ObjectList getSubItemsOf(byte mode)
	{
		ObjectList result;
		result = new ObjectList();
		// Mode 114 with zero cost and zero spriteX gives an empty list. Otherwise zero cost and
		// spriteX offer rename when spriteIndex is 4 and dismiss when it is not, and anything else
		// offers info.
		if (mode != 114 || cost != 0 || spriteX != 0)
		{
			if (cost == 0 && spriteX == 0)
			{
				if (spriteIndex == 4)
				{
					result.add(ActionMenu.renameButton);
				}
				else
				{
					result.add(ActionMenu.dismissButton);
				}
			}
			else
			{
				result.add(ActionMenu.infoButton);
			}
		}
		return result;
	}
}
