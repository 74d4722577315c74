/*
 * Shows a list of Notice rows, each with an icon frame, a title, a line of text and ride parts,
 * and opens pop-up menus for the selected row through GameState.sharedMenu. The action button is
 * created with id 14, so choosing it comes back through onScroll, which passes it to the player's
 * kick button; any other id goes to ItemListPanel.
 */
package game;

import com.dorverio.onepiece2.ActorList;
import com.dorverio.onepiece2.Canvas2;
import com.dorverio.onepiece2.Fonts;

public final class CharacterScreen extends ItemListPanel
{
	private Widget actionButton = new Widget(Strings.actionLabel, 14, this);
	
	public CharacterScreen(byte mode1, ActorList list, String title, byte extra)
	{
		super(mode1, list, title, 200, 180);
	}
	
	public final void onScroll(int action, int arg)
	{
		switch (action)
		{
		// Id 14 is the id given to actionButton, so picking it from the cancel menu arrives here.
		case 14:
			GameState.player.kickButton.onClick();
			animating = true;
			return;
		default:
			super.onScroll(action, arg);
			return;
		}
	}
	
	public final void onSelect()
	{
		if (rowItems.size() == 0)
			return;
		selectedItem = (Notice)rowItems.get(selectedRow);
		// No menu is offered for the row whose id equals the hero's typeId.
		if (selectedItem != null && selectedItem.id != BattleScene.hero.typeId)
		{
			ActorList list;
			(list = new ActorList()).add(deleteButton);
			list.add(helpButton);
			if (list.size() > 0)
				GameState.sharedMenu.open(list, 2, selectedItem.name);
		}
	}
	
	public final void onCancel()
	{
		ActorList list = new ActorList();
		String text = Strings.menu;
		if (rowItems.size() > 0)
		{
			selectedItem = (Notice)rowItems.get(selectedRow);
			// On touch devices the delete entry and the row name are left out, so the menu holds
			// only the action button under the generic title.
			if (selectedItem != null && !GameState.hasTouch)
			{
				list.add(deleteButton);
				text = selectedItem.name;
			}
		}
		list.add(actionButton);
		if (!GameState.hasTouch)
			list.add(helpButton);
		GameState.sharedMenu.open(list, 2, text);
	}
	
	public final void paintRow(Canvas2 canvas, Notice notice, int x, int y, int extraX, int extraY)
	{
		if (notice == null)
			return;
		String title = notice.name;
		// A non-negative posIndex is appended, for example posIndex 3 gives "name - <countLabel>
		// 3".
		if (notice.posIndex >= 0)
			title = new StringBuffer(String.valueOf(title)).append(" - ").append(Strings.countLabel).append(" ").append(notice.posIndex).toString();
		PanelSkin.frameIcon.drawFrame(notice.priority, x + 25, y + 5, 0, 3, canvas);
		Fonts.normal.drawString(canvas, title, x + 30, y, 0);
		Fonts.small.drawString(canvas, notice.text, x + 25, y + GameState.fontHeight, 0);
		Character.drawRideParts(canvas, notice.sizeA, notice.sizeB, notice.sizeC, x + 10, y + rowHeight / 2 + 32, 0);
	}
	
	static
	{
		Static.regClass(53);
		cinitclone();
	}
	
	public static CharacterScreen instance7;
	
	public static void cinitclone() {}
	
	public static void clears()
	{
		instance7 = null;
	}
}
