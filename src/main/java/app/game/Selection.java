/*
 * Slot holding either an Item or a Stage, never both: each setter clears the other field, and
 * getState reports 0 for an item, 1 for a stage and -1 for empty.
 */
package app.game;

/**
 * 通用选择状态容器类
 */
public final class Selection
{
	public Item current;
	public Stage currentEntity;

	public final void setBase(Item item)
	{
		current = item;
		currentEntity = null;
	}

	public final void setEntity(Stage entity, short index)
	{
		currentEntity = entity;
		currentEntity.index = index;
		current = null;
		// Equipment is found by the stage's itemId; category2 2 applies action 1, 46, 0 before the
		// category is copied.
		Equipment equipment = Equipment.findById(entity.itemId);
		if (equipment.category2 == 2)
		{
			currentEntity.applyAction((byte) 1, (short) 46, (short) 0);
		}

		currentEntity.category = equipment.category;
	}

	public final byte getState()
	{
		if (current != null)
		{
			return (byte) 0;
		}
		else
		{
			return currentEntity != null ? (byte) 1 : (byte) -1;
		}
	}

	public static void replaceAll(Item item)
	{
		// Every skill slot whose item matches both kind and itemId receives the new object.
		for (int i1 = 0; i1 < Player.skillSlots.length; i1++)
		{
			for (int i2 = 0; i2 < Player.skillSlots[i1].length; i2++)
			{
				if (Player.skillSlots[i1][i2].current != null && Player.skillSlots[i1][i2].current.kind == item.kind && Player.skillSlots[i1][i2].current.itemId == item.itemId)
				{
					Player.skillSlots[i1][i2].current = item;
				}
			}
		}
	}
}
