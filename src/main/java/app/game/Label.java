/*
 * Item shown as a label icon: draw picks a frame by kind, and the alternate menu holds one button
 * chosen by price and damage.
 */
package app.game;

import com.dorverio.onepiece3.Canvas2;
import com.dorverio.onepiece3.ObjectList;

public final class Label extends Item
{
	private byte animFrame = 0;

	public Label(short itemId, short iconId, String text, byte kind)
	{
		this.itemId = itemId;
		this.iconId = iconId;
		this.kind = kind;
		name = text;
		label = text;
		// Kind 0x67 draws animation frame 5; every other kind draws frame 0.
		if (kind == (byte) 0x67)
		{
			animFrame = 5;
		}
		else
		{
			animFrame = 0;
		}
	}

	public final void draw(Canvas2 j, int x, int y, int anchor)
	{
		// iconId -1 falls back to 0, stored in the inherited offset field.
		offset = iconId;
		if (iconId == -1)
		{
			offset = 0;
		}

		Actor.drawLabelIcon(j, offset, animFrame, x, y, 2);
	}

	public final ObjectList getAltEntries(byte b)
	{
		ObjectList entries = new ObjectList();
		// The use button appears only when both price and damage are 0.
		if (price == 0 && damage == 0)
		{
			entries.add(CommonButtons.useButton);
		}
		else
		{
			entries.add(CommonButtons.dialogButton);
		}

		return entries;
	}
}
