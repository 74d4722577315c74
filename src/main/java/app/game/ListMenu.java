/*
 * Modal card drawn over its parent screen, showing one Mail from a list at a time with its name,
 * body text and icon. selectedIndex moves back or forward with key pairs 0 and 2 or by touching
 * the left or right half of the screen, and stops at the first and last entries. The back button
 * carries id -1 and asks the parent to open its own parent. Drawing and reset go to the parent
 * first.
 */
package app.game;

import com.dorverio.onepiece3.Canvas2;
import com.dorverio.onepiece3.ObjectList;
import com.dorverio.onepiece3.Screen;

// 列表详情界面, 可左右切换查看各项内容
public final class ListMenu extends Scene
{
	public static ListMenu instance;
	/**
	 * Entries are cast to Mail when drawn.
	 */
	private ObjectList items = new ObjectList();
	private int selectedIndex;
	private TextSprite backButton;
	private int width;
	private int height;
	private int originX;
	private int originY;

	static
	{
		Static.regClass(5);
		initStatics();
	}

	public ListMenu()
	{
	}

	public ListMenu(ObjectList items, byte title, byte description)
	{
		this.items = items;
		width = ItemBar.boxWidth;
		height = ItemBar.boxHeight;
		// The card is centred on screen using ItemBar's box size.
		originX = Screen.halfWidth - width / 2;
		originY = Screen.halfHeight - height / 2;
		backButton = new TextSprite(Strings.backLabel, -1, this);
		backButton = ItemBar.positionSlot(backButton, 2);
		focusButton = backButton;
	}

	public final void onPointerPress(int button, int extra)
	{
		switch (button)
		{
			case -1:
				if (parentScreen != null)
				{
					parentScreen.open(parentScreen.parentScreen);
				}
				return;
			default:
		}
	}

	public final void updateAndDraw(Canvas2 j)
	{
		if (parentScreen != null)
		{
			// The parent is drawn first so the card appears on top of it.
			parentScreen.updateAndDraw(j);
		}

		GameCanvas.drawFrame(j);
		int x = originX;
		int y = originY;
		int xx = x;
		ListMenu menu1 = this;
		byte cornerMode = (byte) 2;
		// Corner mode is 3 for a single entry, 1 on the first, 0 on the last and 2 in between;
		// e.g. index 1 of 3 entries gives 2.
		if (menu1.items.size() == 1)
		{
			cornerMode = (byte) 3;
		}
		else if (menu1.selectedIndex == 0)
		{
			cornerMode = (byte) 1;
		}
		else if (menu1.selectedIndex == menu1.items.size() - 1)
		{
			cornerMode = (byte) 0;
		}

		ItemBar.drawCard(j, xx, y, menu1.width, menu1.height, cornerMode);
		// The bounds check covers an empty list, where index 0 is out of range.
		if (selectedIndex >= 0 && selectedIndex < items.size())
		{
			drawDetail(j, (Mail) items.get(selectedIndex), originX, originY, width);
		}

		renderChildren(j);
	}

	public static void drawDetail(Canvas2 j, Mail mail, int x, int y, int w)
	{
		if (mail == null)
		{
			return;
		}

		ItemBar.drawOutlinedText(j, mail.name, x + w / 2, y + 102, 2, 0, 8);
		// The name is drawn even without a body; the body text and its icon need one.
		if (mail.body == null)
		{
			return;
		}

		mail.body.drawAligned(j, x + w / 2, y + 80, 0, false);
		DigitRenderer.drawIcon(j, mail.body.labelImage, x + w / 2 + 4, y + 130);
	}

	public final void reset()
	{
		if (parentScreen != null)
		{
			parentScreen.reset();
		}

		// The parent resets before this screen's own reset.
		super.reset();
	}

	public final void useQuickSlot()
	{
		if (GameCanvas.isKeyPairPressed(0))
		{
			if (selectedIndex > 0)
			{
				--selectedIndex;
			}

			// The pair is cleared once handled, even at an edge where the index does not move.
			GameCanvas.clearKeyPair(0);
		}
		else if (GameCanvas.isKeyPairPressed(2))
		{
			if (selectedIndex < items.size() - 1)
			{
				++selectedIndex;
			}

			GameCanvas.clearKeyPair(2);
		}

		super.useQuickSlot();
	}

	public final void handleSlotTouch()
	{
		super.handleSlotTouch();
		if (GameCanvas.touchPending && GameCanvas.isPointInRect(0, 0, Screen.halfWidth, Screen.screenHeight))
		{
			// Clearing touchPending stops the right-half test below from also firing for the same
			// touch.
			GameCanvas.touchPending = false;
			if (selectedIndex > 0)
			{
				--selectedIndex;
			}
		}

		if (GameCanvas.touchPending && GameCanvas.isPointInRect(Screen.halfWidth, 0, Screen.halfWidth, Screen.screenHeight))
		{
			GameCanvas.touchPending = false;
			if (selectedIndex < items.size() - 1)
			{
				++selectedIndex;
			}
		}
	}

	public static void initStatics()
	{
	}

	public static void clears()
	{
		instance = null;
	}
}
