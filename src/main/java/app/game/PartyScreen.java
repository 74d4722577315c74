/*
 * Party list screen built once over Player.itemListB and reused through getInstance. Choosing a
 * row opens an action menu for any member other than the player. The use button sends the selected
 * entry's id to the server under code 1, and the touch cancel button sends code 2. Keyboard builds
 * show cancel and confirm; touch-only builds show only the second cancel button and focus confirm.
 * Each entry draws an icon, the name with level, a subject line and three stats.
 */
package app.game;

import com.dorverio.onepiece3.Canvas2;
import com.dorverio.onepiece3.FontLoader;
import com.dorverio.onepiece3.ObjectList;

public final class PartyScreen extends SelectionPanel
{
	public static boolean needsRefresh;
	private static PartyScreen instance;
	private TextSprite useButton;
	private TextSprite cancelButton2;

	static
	{
		Static.regClass(6);
		initStatics();
	}

	public static void initStatics()
	{
		needsRefresh = false;
	}

	public static PartyScreen getInstance()
	{
		if (instance == null)
		{
			// The first call builds the screen; later calls return the same object.
			instance = new PartyScreen((byte) -2, Player.itemListB);
			return instance;
		}

		return instance;
	}

	private PartyScreen(byte type, ObjectList items)
	{
		super((byte) -2, items, Strings.partyTitle, 200, 180);
		useButton = new TextSprite(Strings.useLabel, 10, this);
		cancelButton2 = new TextSprite(Strings.cancelLabel, 11, this);
		// Inherited buttons are dropped so only the buttons below are laid out.
		buttonList.clear();
		if (!GameCanvas.touchOnly)
		{
			buttonList.add(cancelButton);
		}
		else
		{
			buttonList.add(cancelButton2);
		}

		// In touch-only builds confirm gets focus without being in buttonList.
		if (GameCanvas.touchOnly)
		{
			focusButton = confirmButton;
		}
		else
		{
			buttonList.add(confirmButton);
		}

		primaryButton = confirmButton;
		backTarget = cancelButton;
		cancelTarget = cancelButton;
		selectedIndex = 0;
		layoutItems(0, buttonList);
	}

	public final void onPointerPress(int id, int extra)
	{
		switch (id)
		{
			case 10:
				// Nothing is sent when no entry is selected.
				if (selectedEntry != null)
				{
					ServerPacketSender.getInstance().sendByteInt((byte) 1, ((Mail)selectedEntry).id);
				}
				break;
			case 11:
				ServerPacketSender.getInstance().sendByteInt((byte) 2, 0);
				return;
			default:
				super.onPointerPress(id, extra);
				return;
		}
	}

	public final void onSelect()
	{
		if (dataList.size() == 0)
		{
			return;
		}
		else
		{
			if (selectedRow >= 0 && selectedRow < dataList.size())
			{
				selectedEntry = (Mail) dataList.get(selectedRow);
				// No menu opens for the player's own entry, matched by unitId.
				if (selectedEntry != null && ((Mail) selectedEntry).id != BattleScene.player.unitId)
				{
					ObjectList items;
					(items = new ObjectList()).add(infoButton);
					items.add(tradeButton);
					items.add(useButton);
					items.add(closeButton);
					GameCanvas.actionMenu.showActions(items, 2, ((Mail) selectedEntry).name);
				}
			}
		}
	}

	// 绘制列表中的一项
	public final void drawEntry(Canvas2 j, Mail entry, int x, int y, int w, int h)
	{
		if (entry == null)
		{
			return;
		}
		String name = entry.name;
		// 有等级时在名字后附加等级
		if (entry.quantity >= 0)
		{
			name = new StringBuffer(String.valueOf(name)).append(" - ")
					.append(Strings.levelLabel)
					.append(" ")
					.append(entry.quantity)
					.toString();
		}

		// 图标
		ItemBar.frameSet11.drawFrame(entry.iconFrame, x + 25, y + 5, 0, 3, j);
		// 名字
		FontLoader.nameFont.drawTextShadow(j, name, x + 30, y, 0);
		// 名字下面的说明
		FontLoader.smallFont.drawTextShadow(j, entry.subject, x + 25, y + GameCanvas.lineGap, 0);
		// 三项属性
		Actor.drawStatLine(j, entry.statA, entry.statB, entry.statC, x + 10, y + itemHeight / 2 + 32, 0);
	}

	public final void onBack()
	{
		ObjectList entries = new ObjectList();
		String title = Strings.emptyLabel;
		// Unlike onSelect, this also lists the player's own entry. An invalid row still shows the
		// menu, holding only the cancel button and an empty title.
		if (selectedRow >= 0 && selectedRow < dataList.size())
		{
			selectedEntry = (Mail) dataList.get(selectedRow);
			if (selectedEntry != null)
			{
				entries.add(infoButton);
				entries.add(tradeButton);
				entries.add(useButton);
				entries.add(closeButton);
				title = ((Mail) selectedEntry).name;
			}
		}

		entries.add(cancelButton2);
		GameCanvas.actionMenu.showActions(entries, 2, title);
	}

	public static void clears()
	{
		needsRefresh = false;
		instance = null;
	}
}
