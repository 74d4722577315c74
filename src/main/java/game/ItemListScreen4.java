/*
 * The constructor builds the filtered list once. Each frame then draws a scrolling list clipped by
 * drawFrame3, the FusionBoard merge cells, the buttons and the currency. Keys and taps change
 * selectedIndex, which moves the MotionTracker scroll and restarts the name marquee in textScroll.
 * onTick settles the scroll, updates effects and drops finished ones, then advances the merge and
 * the marquee. Button ids -1, 0 and 1 reach onScroll, which closes the screen, sends the selected
 * item, or sends the item in merge slot 0.
 */
package game;

import com.dorverio.onepiece2.ActorList;
import com.dorverio.onepiece2.Canvas2;
import com.dorverio.onepiece2.Fonts;
import com.dorverio.onepiece2.Screen;

/**
 * Screen listing the items from Player.listA whose maxLevel is non-negative and whose type2
 * is 1, with a two-cell merge area beside the list.
 */
public final class ItemListScreen4 extends FusionBoard
{
	/**
	 * Holds the same Item2 references taken from Player.listA, and selectedIndex and the row
	 * drawing index into this list.
	 */
	private ActorList items = new ActorList();
	private int rowHeight = 34;
	private int padding2 = 5;
	private Hint textScroll = new Hint(0);
	
	public ItemListScreen4()
	{
		mode = 9;
		label = Strings.itemListTitle;
		phase = 0;
		padding = 10;
		width = 290;
		height = 180;
		gridWidth = width / 2;
		// gridHeight is taken from the height before clamping: 180 - 3*10 = 150.
		gridHeight = height - padding * 3;
		cellSize = 24;
		if (GameState.hasTouch)
			cellSize = 28;
		if (width > Screen.logicalWidth)
			width = Screen.logicalWidth;
		if (height > Screen.logicalHeight - (GameState.lineHeight << 1))
			height = Screen.logicalHeight - (GameState.lineHeight << 1);
		originX = Screen.halfWidth - width / 2;
		originY = Screen.halfHeight - height / 2 + 5;
		gridX = originX + 5;
		gridY = originY + 20;
		labelX = gridX + gridWidth + 4;
		items.clear();
		for (int i = 0; i < Player.listA.size(); i++)
		{
			Item2 item;
			if ((item = (Item2)Player.listA.get(i)).maxLevel >= 0 && (item).type2 == 1)
				items.add(item);
		}
		// The maximum scroll is the content height minus the visible grid plus a 10-pixel margin,
		// so 10 items give 340 - 150 + 10 = 200, and fewer items than fit give a negative value.
		int listHeight = items.size() * rowHeight - gridHeight + 10;
		scrollBox = new MotionTracker(originX, originY + 30, width, gridHeight, 0, 0, listHeight, true);
		closeButton = new Widget(Strings.close, -1, this);
		useButton = new Widget(Strings.use, 0, this);
		infoButton = new Widget(Strings.infoLabel, 1, this);
		if (GameState.hasTouch)
		{
			infoButton.setLabelAndSprite(originX + gridWidth + (width - padding * 3 - gridWidth) / 2 + cellSize / 2, originY + height - Widget.defaultHeight / 2 - 5, null, infoButton.label);
			closeButton.setLabelAndSprite(originX + width - 15, originY - 15 + 10 + 8, MenuPanel.leftBar, "");
			useButton = PanelSkin.placeButton(useButton, 1);
			widgets.add(closeButton);
			widgets.add(infoButton);
			widgets.add(useButton);
			if (GameState.isTouchAllowed())
			{
				lowerLeftBtn = closeButton;
				lowerRightBtn = useButton;
				lowerCenterBtn = infoButton;
			}
		}
		else
		{
			rightBtn = closeButton;
			leftBtn = useButton;
			centerBtn = infoButton;
		}
		// With width 290 the spare width beside the list is 290 - 30 - 145 = 115. A sixth of it is
		// 19, so the second cell sits 76 pixels right of the first, at the same height.
		int cellX = originX + gridWidth + (width - padding * 3 - gridWidth) / 6;
		int cellY = originY + height / 2 - cellSize / 2;
		cellPositions = ChaseAi.createPairTable(2, 2);
		cellPositions[0][0] = cellX;
		cellPositions[0][1] = cellY;
		cellPositions[1][0] = cellX + ((width - padding * 3 - gridWidth) / 6 << 2);
		cellPositions[1][1] = cellY;
		// The marquee width is the text space right of the icon: 145 - 34 - 10 = 101.
		textScroll = new Hint(gridWidth - rowHeight - 10);
		resetSlots();
	}

	public final void resetSlots()
	{
		slots = new ItemEntry[cellPositions.length];
	}
	
	public final void onScroll(int action, int arg)
	{
		switch (action)
		{
		case -1:
			// Closing returns to the parent's own parent when the screen was opened from another
			// one, and otherwise reopens the player screen.
			if (parent != null)
				parent.showFrom(parent.parent);
			else
				GameState.player.open();
			return;
		case 0:
			// The use button is ignored when no valid row is selected, for example with an empty
			// list or selectedIndex -1.
			if (selectedIndex < 0 || selectedIndex >= items.size())
				return;
			ItemEntry entry = (Item2)items.get(selectedIndex);
			PacketSender.getInstance().sendByteShortB((byte)9, entry.typeId, (byte)104, (short)0);
			return;
		case 1:
			// The info action needs an item in the first merge slot and sends that item's typeId
			// and type.
			if (slots[0] != null)
				PacketSender.getInstance().sendByteShortB((byte)12, slots[0].typeId, slots[0].type, (short)0);
			return;
		}
	}
	
	public final void update(Canvas2 canvas)
	{
		if (parent != null)
			parent.update(canvas);
		GameState.translateGraphics(canvas);
		drawFrame2(canvas);
		drawFrame3(canvas);
		Canvas2 listCanvas = canvas;
		ItemListScreen4 screen = this;
		int startX = screen.padding2;
		int startY = 0;
		// Only rows in a window around the scroll offset are drawn. With scroll 112, firstRow =
		// 112/34 - 1 = 2 and lastRow = 150/34 + 2 + 2 = 8.
		int firstRow = screen.scrollBox.current / screen.rowHeight - 1;
		int lastRow = screen.gridHeight / screen.rowHeight + 2 + firstRow;
		if (screen.selectedIndex >= 0 && screen.selectedIndex < screen.items.size())
		{
			Canvas2 highlightCanvas = listCanvas;
			ItemListScreen4 highlightScreen = screen;
			// The highlight is drawn in list coordinates, because drawFrame3 has already shifted
			// the origin by the scroll offset.
			highlightCanvas.setColor(-2047864);
			highlightCanvas.fillRect(highlightScreen.padding2 + 2, highlightScreen.selectedIndex * highlightScreen.rowHeight + 2, highlightScreen.gridWidth - 3, highlightScreen.rowHeight - 4);
			highlightCanvas.fillRect(highlightScreen.padding2 + highlightScreen.gridWidth - 1, highlightScreen.selectedIndex * highlightScreen.rowHeight + 3, 1, highlightScreen.rowHeight - 5);
		}
		for (int index = 0; index < screen.items.size(); index++)
		{
			if (index >= firstRow && index <= lastRow)
			{
				Item2 item;
				String string = (item = (Item2)screen.items.get(index)).name;
				item.drawIcon(listCanvas, startX + screen.rowHeight / 2, startY + screen.rowHeight / 2);
				if (index == 0)
				{
					listCanvas.setColor(-2243683);
					listCanvas.fillRect(startX + 1, startY - 1, screen.gridWidth - 1, 2);
					listCanvas.fillRect(startX + 1 + screen.gridWidth - 1, startY, 1, 2);
				}
				listCanvas.setColor(-2243683);
				listCanvas.fillRect(startX + 1, startY + screen.rowHeight - 1, screen.gridWidth - 1, 2);
				listCanvas.fillRect(startX + 1 + screen.gridWidth - 1, startY + screen.rowHeight, 1, 2);
				// While the selected name is scrolling, it is clipped to textScroll's visible
				// width and shifted left by its offset. drawFrame3 then puts back the list clip
				// for the rows that follow.
				if (screen.selectedIndex == index && screen.textScroll.scrolling)
				{
					listCanvas.setClip(startX + screen.rowHeight + screen.padding2, startY, screen.textScroll.visibleWidth, screen.rowHeight);
					Fonts.title.drawString(listCanvas, string, startX + screen.rowHeight + screen.padding2 - screen.textScroll.offset, startY + screen.padding2 / 2 + 1, 0);
					screen.drawFrame3(listCanvas);
				}
				else
					Fonts.title.drawString(listCanvas, string, startX + screen.rowHeight + screen.padding2, startY + screen.padding2 / 2 + 1, 0);
				Fonts.small.drawString(listCanvas, new StringBuffer(String.valueOf(Strings.bonusPrefix)).append(item.bonusType).append(" + ").append(item.bonusLevel).append("%").toString(), startX + screen.rowHeight + screen.padding2, startY + screen.padding2 / 2 + GameState.fontHeight + 1, 0);
			}
			// startY advances for every row, including rows that are not drawn, so visible rows
			// keep their absolute positions.
			startY += screen.rowHeight;
		}
		GameState.translateGraphics(canvas);
		HudPanel.drawButtons(canvas, -HudPanel.iconX + 8, -HudPanel.iconY + 3);
		drawEffects(canvas, -1);
		drawPieces(canvas);
		drawPriceText(canvas);
		if (widgets != null && GameState.isIdle())
			for (int index = 0; index < widgets.size(); index++)
			{
				Widget widget;
				(widget = (Widget)widgets.get(index)).render(canvas, widget.posX, widget.posY);
			}
		drawBase(canvas);
		HudPanel.drawCurrency(canvas, Screen.halfWidth - HudPanel.panelWidth / 2, 0 + BattleScene.pixelShift, true, 0);
		drawEffects(canvas, 0);
	}
	
	public final void drawPriceText(Canvas2 canvas)
	{
		Fonts.normal.drawString(canvas, new StringBuffer(String.valueOf(Strings.rate)).append("50%").toString(), labelX, gridY, 0);
	}
	
	// Clips to the list area and shifts the origin by the current scroll offset.
	private void drawFrame3(Canvas2 canvas)
	{
		GameState.translateGraphics(canvas);
		canvas.setClip(originX + 2, originY + 20 + 2, gridWidth + 4, gridHeight - 1 - padding2 - 1 + 5);
		canvas.translate(originX, originY + 25);
		canvas.translate(0, -scrollBox.current);
	}
	
	public final void onTick()
	{
		if (parent != null)
			parent.onTick();
		scrollBox.settle();
		for (int i = 0; i < effects.size(); i++)
		{
			Actor effect;
			(effect = (Actor)effects.get(i)).update();
			if (effect.finished)
			{
				effects.remove(effect);
				// Stepping back after a removal stops the element that shifted into this index
				// from being skipped.
				i--;
			}
		}
		ItemListScreen4 screen = this;
		screen.updateMerge();
		screen.textScroll.step();
	}
	
	public final void updatePhase()
	{
		updateMerge();
	}
	
	public final void handleLeftInput()
	{
		if (phase != 0)
			return;
		int moved = 0;
		if (GameState.isKeyDown(1))
		{
			selectedIndex--;
			GameState.clearActionKeys(1);
			moved = 1;
		}
		else if (GameState.isKeyDown(3))
		{
			selectedIndex++;
			GameState.clearActionKeys(3);
			moved = 1;
		}
		if (moved != 0)
		{
			// Aims to centre the selected row in the grid: index 5 gives 5*34 - 75 + 17 = 112, and
			// index 0 targets -75.
			int scrollTarget = selectedIndex * rowHeight - gridHeight / 2;
			if (selectedIndex > 0)
				scrollTarget += rowHeight / 2;
			scrollBox.setPosition(scrollTarget);
			// selectIndex bounds the new index and restarts the marquee for the newly selected
			// name.
			selectIndex();
		}
		tickBase();
		handleLowerLeftInput();
	}
	
	public final void selectIndex()
	{
		selectedIndex = PanelSkin.clampCoordinate(selectedIndex, items.size() - 1, false);
		if (selectedIndex >= 0 && selectedIndex < items.size())
		{
			ItemEntry entry;
			textScroll.start((entry = (Item2)items.get(selectedIndex)).name, Fonts.normal);
		}
	}
	
	public final void updateButtons()
	{
		if (phase != 0)
			return;
		scrollBox.updateX();
		if (GameState.isClickedInRect(originX, gridY, gridWidth, gridHeight))
		{
			// Converts the pointer into a list offset with the same origin and scroll shift that
			// drawFrame3 uses, so pointerY at originY + 65 with scroll 0 gives offset 40, which is
			// row 1.
			int offset = GameState.pointerY - (originY + 25) + scrollBox.current;
			int index = offset / rowHeight;
			int count = items.size();
			if (offset >= 0 && index < count)
			{
				GameState.pointerClicked = false;
				// A tap on the row that is already selected acts as the use button, while a tap on
				// any other row only selects it.
				if (index == selectedIndex)
					useButton.onClick();
				else
				{
					hintShown = false;
					selectedIndex = index;
					selectIndex();
				}
			}
			else
			{
				// Taps below the last row, or in the thin band above the list origin, clear the
				// selection.
				hintShown = false;
				selectedIndex = -1;
			}
		}
		if (widgets != null)
			for (int i = 0; i < widgets.size(); i++)
			{
				Widget widget;
				(widget = (Widget)widgets.get(i)).updateHover();
			}
		handleInputBase();
	}
	
	public final void finishMerge()
	{
		// Needs an item in slot 0. The bonus fields of the first Player.listA entry with that
		// typeId are copied onto the first listed item with the same typeId, so the row text shows
		// the result.
		if (slots[0] == null)
			return;
		Item2 match = null;
		for (int i = 0; i < Player.listA.size(); i++)
		{
			Item2 entry;
			if ((entry = (Item2)Player.listA.get(i)).typeId == slots[0].typeId)
			{
				match = entry;
				break;
			}
		}
		if (match == null)
			return;
		for (int i = 0; i < items.size(); i++)
		{
			Item2 entry;
			if ((entry = (Item2)items.get(i)).typeId == slots[0].typeId)
			{
				entry.bonusType = match.bonusType;
				entry.bonusLevel = match.bonusLevel;
				return;
			}
		}
	}
	
	public static ItemListScreen4 instance6;
	
	public static void cinitclone() {}
	
	public static void clears()
	{
		instance6 = null;
	}
	
	static
	{
		Static.regClass(49);
		cinitclone();
	}
}
