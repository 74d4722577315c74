/*
 * Side menu that slides in from the left. updateDrag builds entries from itemTypes, filtered by
 * game state, and installs the shared instance as the main screen. tick2 moves slideOffset by
 * scrollSpeed3 each tick, in while open and out while exiting, and clears isActive once it is
 * hidden. Key and tap handlers activate an entry, whose action id reaches onPress, which forwards
 * to the matching worldScreen item.
 */
package unnamed;

import com.dorverio.onepiece.Graphics2;
import com.dorverio.onepiece.ObjectList;
import com.dorverio.onepiece.Screen;
import com.dorverio.onepiece.SpriteImage;
import com.dorverio.onepiece.TextStyle;

public final class SlideMenu extends SelectMenu
{

	// {action id, sprite index} for each entry
	private static int[][] itemTypes;
	
	public static FrameImage[] sprites;
	public static SpriteImage cursorSprite;

	public static SpriteImage bgTile;

	private static SlideMenu instance;

	static { Static.regClass(73); cinitclone(); }

	public static void cinitclone()
	{
		// The first entry, new int[2], is {0, 0}. The action id indexes Strings.slotLabels and the
		// second value indexes sprites.
		itemTypes = new int[][] { new int[2], { 2, 2 }, { 3, 3 }, { 5, 5 }, { 6, 6 }, { 10, 10 }, { 9, 8 }, { 11, 11 }, { 8, 9 } };
	}

	private Scroller scrollView;
	private boolean exiting = false;
	/**
	 * Horizontal shift of the whole menu: negative while sliding, 0 when fully shown.
	 */
	private int slideOffset;
	private int scrollSpeed3 = 10;
	/**
	 * Two color pairs, one for the bars of the shown menu (indices 0 and 1) and one while sliding
	 * (indices 2 and 3).
	 */
	private int[] barColors = { 0xff8f4500, 0xffffffff, 0xffffffff, 0xffffeb10 };

	/**
	 * A single instance is shared and lazily created; clears drops it.
	 */
	public static SlideMenu getInstance()
	{
		if (instance == null)
		{
			instance = new SlideMenu();
		}
		return instance;
	}

	public final void updateDrag()
	{
		reset();
		exiting = false;
		cursorItem = new MenuItem("", -1, this);
		if (PirateWarCanvas.isTouchControlEnabled())
		{
			selectedIndex = 0;
		}
		else
		{
			selectedIndex = -1;
		}
		items = new ObjectList();
		for (int i1 = 0; i1 < itemTypes.length; i1++)
		{
			// Ids up to 5 and ids 7, 8 and 9 are always kept. 6 needs a non-empty chatList, 10
			// needs a hero vehicle, and 11 needs level 7 or more outside trial mode.
			if ((itemTypes[i1][0] > 5) && (itemTypes[i1][0] != 6 || Player.chatList.size() <= 0) && (itemTypes[i1][0] != 7) && (itemTypes[i1][0] != 8) && (itemTypes[i1][0] != 9) && (itemTypes[i1][0] != 11 || BattleScreen.hero.level < 7 || PirateWarCanvas.isTrialMode()) && (itemTypes[i1][0] != 10 || BattleScreen.hero.vehicle == null))
			{
				continue;
			}
			int i2;
			// Ids outside the slotLabels range fall back to the back label.
			MenuItem menuitem = new MenuItem((i2 = itemTypes[i1][0]) >= 0 && i2 < Strings.slotLabels.length ? Strings.slotLabels[i2] : Strings.backLabel, itemTypes[i1][0], this);
			menuitem.setSprite(sprites[itemTypes[i1][1]]);
			items.add(menuitem);
		}

		menuWidth = 60;
		// Starting at -40 and adding 10 per tick, the menu is fully in after four ticks.
		slideOffset = -40;
		itemHeight = 50;
		posX = 0;
		posY = 0;
		// The scroll limit is rows times 50 minus the screen size; for example, 6 rows on a 240
		// screen allow 60 pixels.
		scrollView = new Scroller(posX, posY, itemHeight, Screen.screenSize, 0, 0, items.size() * itemHeight - Screen.screenSize, true);
		clearDragState();
		isActive = true;
		PirateWarCanvas.setMainScreen(getInstance());
		focusItem = cursorItem;
	}

	public final void onPress(int i, int j)
	{
		switch (i)
		{
			case -1:
				// Action -1 belongs to cursorItem; it only starts the slide-out.
				exiting = true;
			break;

			case 0: // '\0'
				ObjectList pairList;
				(pairList = new ObjectList()).add(PirateWarCanvas.worldScreen.itemA);
				pairList.add(PirateWarCanvas.worldScreen.itemB);
				PirateWarCanvas.popupB.openList(pairList, 2, Strings.listTitleA);
			break;

			case 1: // '\001'
				PirateWarCanvas.worldScreen.itemB.activate();
			break;

			case 2: // '\002'
				PirateWarCanvas.worldScreen.itemE.activate();
			break;

			case 3: // '\003'
				ObjectList otherPairList;
				(otherPairList = new ObjectList()).add(PirateWarCanvas.worldScreen.itemC);
				otherPairList.add(PirateWarCanvas.worldScreen.itemD);
				PirateWarCanvas.popupB.openList(otherPairList, 2, Strings.listTitleB);
			break;

			case 4: // '\004'
				PirateWarCanvas.worldScreen.itemD.activate();
			break;

			case 5: // '\005'
				PirateWarCanvas.worldScreen.itemF.activate();
			break;

			case 6: // '\006'
				PirateWarCanvas.worldScreen.itemG.activate();
			break;

			case 7: // '\007'
				PirateWarCanvas.worldScreen.itemH.activate();
			break;

			case 8: // '\b'
				PirateWarCanvas.worldScreen.itemI.activate();
			break;

			case 9: // '\t'
				PirateWarCanvas.worldScreen.itemJ.activate();
			break;

			case 10: // '\n'
				PirateWarCanvas.worldScreen.itemK.activate();
				break;

			case 11: // '\013'
				PirateWarCanvas.worldScreen.itemL.activate();
			break;
		}
	}

	public final void draw(Graphics2 g)
	{
		PirateWarCanvas.centerCanvasView(g);
		int j = posX + slideOffset;
		// Tiles bgTile down the column every menuWidth pixels, screenSize / 60 + 1 times.
		for (int i = 0; i <= Screen.screenSize / menuWidth; i++)
		{
			g.drawSprite(bgTile, j, i * menuWidth, 0);
		}
		int j2 = 0;
		if (slideOffset != 0)
		{
			j2 = 1;
		}
		// j2 is 1 while sliding, which picks the second 24-pixel row of the cursor sprite and the
		// second color pair.
		g.drawSpriteRegion(cursorSprite, 0, j2 * 24, 13, 24, 0, j + menuWidth, Screen.screenSize / 2 - 12, 0);
		g.setColor(barColors[j2 << 1]);
		g.fillRect(j + menuWidth + 1, 0, 1, Screen.screenSize / 2 - 12);
		g.fillRect(j + menuWidth + 1, Screen.screenSize / 2 + 12, 1, Screen.screenSize / 2 - 12);
		g.setColor(barColors[(j2 << 1) + 1]);
		g.fillRect(j + menuWidth, 0, 1, Screen.screenSize / 2 - 11);
		g.fillRect(j + menuWidth, Screen.screenSize / 2 + 11, 1, Screen.screenSize / 2 - 11);
		g.translate(0, -scrollView.target);
		for (int k = 0; k < items.size(); k++)
		{
			MenuItem menuitem = (MenuItem)items.get(k);
			int l = 0;
			if (selectedIndex == k)
			{
				l = 1;
			}
			// Row k is centered at k * 50 + 25, with the icon 5 pixels above the center and the
			// label 7 below.
			menuitem.drawFrame(g, j + menuWidth / 2, posY + itemHeight / 2 + k * itemHeight - 5, (byte)l);
			TextStyle.TextRenderer.drawText(g, menuitem.label, j + menuWidth / 2, posY + itemHeight / 2 + 7 + k * itemHeight, 2);
		}

	}

	public final void tick2()
	{
		if (!exiting)
		{
			if (slideOffset < 0)
			{
				slideOffset += scrollSpeed3;
			}
			scrollView.animate();
			updateSideButtons();
		}
		else
		{
			// Starting from 0 and going down in steps of 10, the offset passes -60 after seven
			// ticks, and then the menu stops being active.
			slideOffset -= scrollSpeed3;
			if (slideOffset < -menuWidth)
			{
				isActive = false;
			}
		}
	}

	public final void updateSideButtons()
	{
		if (PirateWarCanvas.touchTapped)
		{
			// A tap outside the rectangle at posX/posY, itemHeight wide and screen-tall, closes
			// the menu.
			if (!PirateWarCanvas.isPointIn(posX, posY, itemHeight, Screen.screenSize))
			{
				exiting = true;
			}
			else
			{
				int i;
				// Example: scroll target 30 and pointerY 80 give row (30 + 80) / 50 = 2.
				if ((i = (scrollView.target + PirateWarCanvas.pointerY) / itemHeight) >= 0 && i < items.size())
				{
					MenuItem menuitem;
					(menuitem = (MenuItem)items.get(i)).activate();
					isActive = false;
				}
			}
		}
		scrollView.stepX();
		super.updateSideButtons();
	}

	public final void update()
	{
		int oldIndex = selectedIndex;
		if (PirateWarCanvas.isSkillSlotHeld(0) || PirateWarCanvas.isSkillSlotHeld(1))
		{
			selectedIndex--;
			PirateWarCanvas.releaseSkillSlot(0);
			PirateWarCanvas.releaseSkillSlot(1);
		}
		else if (PirateWarCanvas.isSkillSlotHeld(2) || PirateWarCanvas.isSkillSlotHeld(3))
		{
			selectedIndex++;
			PirateWarCanvas.releaseSkillSlot(2);
			PirateWarCanvas.releaseSkillSlot(3);
		}
		selectedIndex = GameHud.wrapIndex(selectedIndex, items.size() - 1, false);
		if (PirateWarCanvas.keyHeld[5])
		{
			PirateWarCanvas.clearKeyHeldOne(5);
			if (selectedIndex < items.size() && selectedIndex >= 0)
			{
				((MenuItem)items.get(selectedIndex)).activate();
				isActive = false;
			}
		}
		if (oldIndex != selectedIndex && PirateWarCanvas.isTouchControlEnabled())
		{
			// Scrolls so the selected row's bottom edge sits at mid-screen; for example, index 2
			// on a 240 screen gives 3 * 50 - 120 = 30.
			scrollView.setPosition((selectedIndex + 1) * itemHeight - Screen.screenSize / 2);
		}
		updateTouch();
	}

	/**
	 * Also nulls itemTypes, so cinitclone must run before updateDrag is used again.
	 */
	public static void clears()
	{
		instance = null;
		sprites = null;
		bgTile = null;
		cursorSprite = null;
		itemTypes = null;
	}
}
