/*
 * Draws and drives a panel of ten item slots, a block of stat rows, a character preview and a list
 * of labelled values below them. The constructor works out the cell size and fills the static
 * slotPositions table, which update, handleClick and onTimeout all read. Key and pointer handlers
 * change selectedIndex and then reload selectedItem from WorldScene.gameState.stats, whose keys
 * are slot numbers written as decimal strings. Activating the selected slot through the panel
 * button reaches onMouseDown with command 0. That call gathers matching cards from Player.minions
 * and opens an ItemListPanel popup above the slot.
 */
package game2;

import com.dorverio.onepiece4.GameConfig;
import game2.com.dorverio.onepiece.Gfx;
import com.dorverio.onepiece4.Graphics2;
import com.dorverio.onepiece4.ObjectList;

public final class ItemBar extends BasePanel
{
	/**
	 * A third of the panel height: the top two thirds hold the slots and stats, and the bottom
	 * third holds the label list starting at originY + 2 * slotHeight.
	 */
	private int slotHeight;
	private int slotWidth;
	/**
	 * Number of labels stacked in one column of the bottom list, that is, how many lines of
	 * itemSpacing fit in slotHeight.
	 */
	private int columnCount;
	/**
	 * Slots per row: up and down move by this many, and an even index (index % rowStep == 0) marks
	 * the left column.
	 */
	private int rowStep;
	/**
	 * Number of columns the label list is split into; each column gets panelWidth / pageCount of
	 * width.
	 */
	private int pageCount;
	public static int slotCount;
	/**
	 * Holds a vertical coordinate derived from originY, while gridY holds a horizontal one derived
	 * from originX.
	 */
	private int gridX;
	private int gridY;
	private int listX;
	private int listY;
	private int itemSpacing;
	private int pendingOffset = 0;
	private Card selectedItem = null;
	private Button panel;
	/**
	 * Top-left [x, y] of each slot; static, so it is rebuilt by every constructor call and nulled
	 * by clears.
	 */
	public static int[][] slotPositions;
	private int rowGap = 0;
	private int rowOffset = 0;
	/**
	 * Item kind used to filter cards when the selected slot is empty: slot i looks for kind i.
	 */
	private byte[] digitKeys = {0, 1, 2, 3, 4, 5, 6, 7, 8};
	
	static 
	{
		// Passes 15 to Static.regClass before the defaults are set through cinitclone.
		Static.regClass(15);
		cinitclone();
	}
	public static void cinitclone()
	{
		slotCount = 10;
	}

	public ItemBar(String title)
	{
		this.title = title;
		// Pointer devices start with no slot selected (-1); key-driven devices start on slot 0 so
		// there is always a focus.
		if (GameCanvas.hasPointerEvents) {
			selectedIndex = -1;
		} else {
			selectedIndex = 0;
		}
		cellSize = BasePanel.defaultCellSize;
		if (GameCanvas.hasPointerEvents) {
			cellSize = 28;
			if (GameCanvas.isDemoMode()) {
				cellSize = 24;
			}
		}
		slotHeight = panelHeight / 3;
		slotWidth = panelWidth / 5;
		rowGap = GameCanvas.lineHeight;
		if (GameCanvas.isDemoMode() && GameConfig.screenHeight < 240) {
			rowGap = GameCanvas.lineHeight - 3;
		}
		int offset = padding;
		if (GameCanvas.isDemoMode()) {
			if (GameConfig.screenHeight < 240) {
				cellSize = 20;
			}
			rowOffset = 3;
			offset = 2;
		} else if (cellSize > panelHeight / 6 + 1) {
			// Caps the cell so six cells fit the panel height, e.g. panelHeight 180 gives 31.
			cellSize = panelHeight / 6 + 1;
		}
		if ((GameCanvas.hasPointerEvents) && (cellSize < 23) && (!GameCanvas.isDemoMode() || GameConfig.screenHeight >= 240)) {
			cellSize = 23;
			rowOffset = 3;
		}
		// Forces an odd size, e.g. 28 becomes 27, so that cellSize / 2 lands on a middle pixel.
		if (cellSize % 2 == 0) {
			cellSize--;
		}
		itemSpacing = GameCanvas.lineHeight;
		if (GameCanvas.smallScreen) {
			offset = 2;
			itemSpacing = GameCanvas.lineHeight - 4;
			rowOffset = 2;
		}
		listX = originX + offset;
		listY = originY + (slotHeight << 1) + offset;
		ItemBar.slotCount = 10;
		columnCount = slotHeight / itemSpacing;
		// Ceiling of labels / columnCount, e.g. 7 labels with columnCount 3 gives 6 / 3 + 1 = 3
		// columns.
		pageCount = (Player.labels.length - 1) / columnCount + 1;
		if (pageCount <= 0) {
			pageCount = 1;
		}
		rowStep = 2;
		// Only the first eight slots form the two-column grid that is centred vertically; with 8
		// that is 4 rows, so 3 cell spans are centred in 2 * slotHeight.
		int count = ItemBar.slotCount;
		if (count > 8) {
			count = 8;
		}
		gridX = originY + ((slotHeight << 1) - ((count + 1) / 2 - 1) * cellSize) / 2;
		gridY = originX + slotWidth / 2 - cellSize / 2;
		focusMode = 1;
		slotPositions = MoveController.createGrid(ItemBar.slotCount, 2);
		// Even slots go in the left column and odd slots in the right one, 4 * slotWidth + 3
		// further along, with row i / 2; e.g. cellSize 27, slot 3: y = gridX - 13 + 27 -
		// rowOffset.
		for (int i = 0; i < slotPositions.length; i++) {
			// slots 8 and 9 are pulled inwards and up by a cell and a quarter
			if (i == 8) {
				slotPositions[i][0] = gridY + i % 2 * ((slotWidth << 2) + 3) + cellSize * 5 / 4;
				slotPositions[i][1] = gridX - cellSize / 2 + i / 2 * cellSize - cellSize * 5 / 4 - rowOffset;
			} else if (i == 9) {
				slotPositions[i][0] = gridY + i % 2 * ((slotWidth << 2) + 3) - cellSize * 5 / 4;
				slotPositions[i][1] = gridX - cellSize / 2 + i / 2 * cellSize - cellSize * 5 / 4 - rowOffset;
			} else {
				slotPositions[i][0] = gridY + i % 2 * ((slotWidth << 2) + 3);
				slotPositions[i][1] = gridX - cellSize / 2 + i / 2 * cellSize - rowOffset;
			}
		}
		// Command 0 makes a press of this button reach onMouseDown case 0, which opens the item
		// popup.
		panel = new Button(Strings.labelA, 0, this);
		panel = PanelRenderer.styleButton(panel, 0);
	}

	public final void refresh()
	{
		showTooltip = false;
		// Key-driven menus select slot 0 and load its card; pointer devices clear the selection.
		if (GameCanvas.canShowMenu()) {
			selectedIndex = 0;
			selectedItem = (Card)WorldScene.gameState.stats.get(new StringBuffer().append(selectedIndex).toString());
		} else {
			selectedIndex = -1;
			selectedItem = null;
		}
		focusButton = panel;
		// Recomputed because Player.labels can change between showings.
		pageCount = (Player.labels.length - 1) / columnCount + 1;
		if (pageCount <= 0) {
			pageCount = 1;
		}
	}

	public final void onMouseDown(int command, int value)
	{
		ObjectList list;
		Card card;
		switch(command){
			case 0:
				// Command 0 needs a real slot; -1 (nothing selected on pointer devices) returns.
				if (selectedIndex < 0 || selectedIndex >= ItemBar.slotCount) {
					return;
				}
				byte itemKind;
				if (selectedItem != null) {
					itemKind = selectedItem.subKind;
				} else {
					itemKind = digitKeys[selectedIndex];
				}
				list = new ObjectList();
				for (int i = 0; i < Player.minions.size(); i++) {
					card = (Card)Player.minions.get(i);
					// Keeps cards of type 3 with the same subKind whose quality is 0 or equals the
					// player's classId.
					if (card.cardType == 3 && card.subKind == itemKind && (card.quality == 0 || card.quality == WorldScene.gameState.classId))
					{
						list.add(card);
					}
				}
				// With no matching card a message is shown and no popup opens.
				if (list.size() == 0) {
					GameCanvas.showMessage(Strings.noItemsMessage);
					return;
				}
				ItemListPanel listPanel = new ItemListPanel();
				ItemListPanel popup = listPanel;
				// The popup is centred on the slot horizontally and sits one cell plus 4 pixels
				// above it.
				int cx = slotPositions[selectedIndex][0] + cellSize / 2;
				int cy = slotPositions[selectedIndex][1] - cellSize - 4;
				int cell = cellSize;
				ObjectList items = list;
				ItemListPanel p = listPanel;
				p.items9 = items;
				if (p.items9 != null && p.items9.size() != 0) {
					p.confirmButton = new Button(Strings.labelE, -1, p);
					p.confirmButton = PanelRenderer.styleButton(p.confirmButton, 2);
					p.cancelButton = new Button(Strings.labelX, 3, p);
					p.cancelButton = PanelRenderer.styleButton(p.cancelButton, 0);
					p.top = cy;
					p.height = cell;
					// One cell per item, cut to whole cells that fit the screen, e.g. screenWidth
					// 240 and cell 27 give 240 / 27 * 27 = 216.
					p.width = p.items9.size() * cell;
					if (p.width > GameConfig.screenWidth) {
						p.width = GameConfig.screenWidth / cell * cell;
					}
					p.left = cx - p.width / 2;
					// Keeps a 2-pixel margin on both sides of the view.
					if (p.left < 2) {
						p.left = 2;
					}
					if (p.left + p.width + 2 > GameConfig.viewWidth) {
						p.left = GameConfig.viewWidth - p.width - 2;
					}
					// The scroll range is the width the items overflow by, so it is 0 when all the
					// items fit.
					p.scroll = new ScrollArea(p.left, p.top, p.width, p.height, 0, 0, p.items9.size() * cell - p.width, true);
					p.rowHeight = cell;
					// Key-driven menus focus the first entry and map the soft buttons to confirm
					// and cancel; pointer devices start with nothing focused.
					if (GameCanvas.canShowMenu()) {
						p.focus = 0;
						p.layoutDetail();
						p.rightButton = p.confirmButton;
						p.centerButton = p.cancelButton;
						p.lowerRightButton = p.rightButton;
						p.lowerLeftButton = p.cancelButton;
					} else {
						p.focus = -1;
					}
				}
				GameCanvas.setPopup(popup);
				break;
			default:
				break;
		}
	}

	public final void update(Graphics2 g)
	{
		int row;
		int x;
		int y;
		int offset = 0;
		if (GameCanvas.smallScreen) {
			offset = 3;
		}
		// Stat frame, three slot widths wide and centred on the panel; small screens shift it 3
		// pixels left.
		PanelRenderer.drawPanel(g, originX + panelWidth / 2 - slotWidth * 3 / 2 - offset, 
				originY + padding - rowOffset, slotWidth * 3, (slotHeight << 1) - (padding << 1) + rowOffset, (byte) 0, 3);
		x = originX + panelWidth / 2 - slotWidth * 3 / 2 - offset + 3 + 14;
		y = originY + padding + 4 - rowOffset;
		PanelRenderer.statIcons.draw(2, x - 8, y + 5, 0, 3, g);
		// Each stat row shows current/max, unless its animation has entries and cycleTick has
		// reached 60, in which case the animation is drawn instead.
		if (BasePanel.flashes.count <= 0 || BasePanel.cycleTick < 60) {
			Gfx.text.draw(g, new StringBuffer(String.valueOf(Player.shieldA)).append("/").append(Player.shieldD).toString(), x, y, 0);
		} else {
			BasePanel.flashes.draw(g, Gfx.font, x, y, 0);
		}
		PanelRenderer.statIcons.draw(4, x - 8, y + rowGap + 5, 0, 3, g);
		if (BasePanel.sparks.count <= 0 || BasePanel.cycleTick < 60) {
			Gfx.text.draw(g, new StringBuffer(String.valueOf(Player.shieldC)).append("/").append(Player.shieldF).toString(), x, y + rowGap, 0);
		} else {
			BasePanel.sparks.draw(g, Gfx.font, x, y + rowGap, 0);
		}
		PanelRenderer.statIcons.draw(3, x - 8, y + (rowGap << 1) + 5, 0, 3, g);
		if (BasePanel.smokes.count <= 0 || BasePanel.cycleTick < 60) {
			Gfx.text.draw(g, new StringBuffer(String.valueOf(Player.shieldB)).append("/").append(Player.shieldE).toString(), x, y + (rowGap << 1), 0);
		} else {
			BasePanel.smokes.draw(g, Gfx.font, x, y + (rowGap << 1), 0);
		}
		PanelRenderer.statIcons.draw(6, x - 8, y + rowGap * 3 + 5, 0, 3, g);
		// The fourth row shows "00:00" until that row's animation has entries.
		if (BasePanel.embers.count <= 0) {
			Gfx.text.draw(g, "00:00", x, y + rowGap * 3, 0);
		} else {
			BasePanel.embers.draw(g, Gfx.font, x, y + rowGap * 3, 0);
		}
		PanelRenderer.statIcons.draw(5, x - 8, y + 5 + (rowGap << 2), 0, 3, g);
		Gfx.text.draw(g, new StringBuffer().append(WorldScene.gameState.coins).toString(), x, y + (rowGap << 2), 0);
		for (row = 0; row < ItemBar.slotCount; row++) {
			// Only slots 0-7 get a frame; slots 8 and 9 show just their icon.
			if (row < 8) {
				PanelRenderer.drawPanel(g, slotPositions[row][0] - 1, slotPositions[row][1] - 1, cellSize - 2, cellSize - 2, (byte) 0, 3);
			}
			Card card = (Card)WorldScene.gameState.stats.get(new StringBuffer().append(row).toString());
			if (card != null) {
				card.drawIcon(g, slotPositions[row][0] + cellSize / 2 - 1, slotPositions[row][1] + cellSize / 2 - 1, cellSize - 3);
				card.drawSelected(g, slotPositions[row][0] + cellSize / 2 - 1, slotPositions[row][1] + cellSize / 2 - 1, cellSize, 1);
			} else {
				// An empty slot shows the placeholder frame numbered after the slot.
				PanelRenderer.slotIcons.draw(row, slotPositions[row][0] + cellSize / 2 - 1, slotPositions[row][1] + cellSize / 2 - 1, 0, 3, g);
			}
			// Two nested white rectangles mark the selected slot.
			if (selectedIndex == row && Screen.isHardMode((byte) 1)) {
				g.setColor(-1);
				g.drawRect(slotPositions[row][0], slotPositions[row][1], cellSize - 4, cellSize - 4);
				g.drawRect(slotPositions[row][0] + 1, slotPositions[row][1] + 1, cellSize - 6, cellSize - 6);
			}
		}
		g.drawImage(Creature2.shadowImage1, originX + panelWidth / 5 * 3 + 1 - offset, 
				originY + slotHeight + WorldScene.gameState.hitHeight / 4, 3);
		WorldScene.gameState.drawAnimated(g, originX + panelWidth / 5 * 3 - offset, 
				originY + slotHeight + WorldScene.gameState.hitHeight / 4, 0, true);
		PanelRenderer.drawPanel(g, originX, originY + (slotHeight << 1), panelWidth, slotHeight - padding, (byte) 0, 4);
		// x = listX + column * panelWidth / pageCount and y = row * itemSpacing; e.g. i = 4 with
		// columnCount 3 is column 1, row 1.
		if (GameCanvas.smallScreen || (columnCount == 2 && !GameCanvas.isDemoMode())) {
			// not enough room: alternate between the icon and the value
			for (int i = 0; i < Player.labels.length; i++) {
				// Cycles every 60 frames: names for the first 20, values for the remaining 40.
				if (GameCanvas.frameCounter % 60 < 20) {
					Gfx.text.draw(g, Strings.iconNames[i], listX + i / columnCount * panelWidth / pageCount, listY + i % columnCount * itemSpacing, 0);
				} else {
					Gfx.text.draw(g, new StringBuffer().append(Player.labels[i]).toString(), listX + i / columnCount * panelWidth / pageCount, listY + i % columnCount * itemSpacing, 0);
				}
			}
		} else {
			for (int i = 0; i < Player.labels.length; i++) {
				Gfx.iconFont.draw(g, Strings.iconNames[i], listX + i / columnCount * panelWidth / pageCount, listY + i % columnCount * itemSpacing, 0);
				Gfx.text.draw(g, new StringBuffer().append(Player.labels[i]).toString(), 
						listX + i / columnCount * panelWidth / pageCount + 25, listY + i % columnCount * itemSpacing, 0);
			}
		}
		GameCanvas.clipToScreen(g);
		// The tooltip and base-panel drawing happen only when no menu screen or popup is over the
		// panel.
		if (Screen.isHardMode((byte) 1) && !GameCanvas.menuScreen.active && GameCanvas.popup == null) {
			if (showTooltip && selectedItem != null) {
				drawItem(g, selectedItem, null, (byte) 0, tooltipX, tooltipY, false);
			}
			super.update(g);
		}
	}

	public final void onShow()
	{
		if (selectedItem != null) {
			// The timer only advances while a slot holds a card.
			advanceTimer();
		}
		BasePanel.advanceAnimations();
	}

	public final void handleKeyButtons()
	{
		boolean moved = false;
		int prev = selectedIndex;
		// Left: slot 8 jumps to 6, and a left-column slot calls Screen.setDifficulty(0) instead of
		// moving.
		if (GameCanvas.isActionGroupHeld(0)) {
			if (selectedIndex == 8) {
				selectedIndex = 6;
			} else if (selectedIndex % rowStep == 0) {
				Screen.setDifficulty((byte) 0);
			} else {
				selectedIndex--;
			}
			// Each group is released after it is handled, so a held key moves one step only.
			GameCanvas.releaseActionGroup(0);
			moved = true;
		} else if (GameCanvas.isActionGroupHeld(2)) {
			// Right: slot 9 jumps to 7; otherwise +1, so a right-column slot such as 1 wraps to
			// the next row's left slot, 2.
			if (selectedIndex == 9) {
				selectedIndex = 7;
			} else {
				selectedIndex++;
			}
			GameCanvas.releaseActionGroup(2);
			moved = true;
		} else if (GameCanvas.isActionGroupHeld(1)) {
			if (selectedIndex >= rowStep) {
				selectedIndex -= rowStep;
			}
			GameCanvas.releaseActionGroup(1);
			moved = true;
		} else if (GameCanvas.isActionGroupHeld(3)) {
			// Down stops before the last row; e.g. from 7, 7 + 2 = 9 is allowed since 7 < 8.
			if (selectedIndex < ItemBar.slotCount - rowStep) {
				selectedIndex += rowStep;
			}
			GameCanvas.releaseActionGroup(3);
			moved = true;
		}
		if (moved) {
			Card item;
			showTooltip = false;
			// Clamps into 0..slotCount-1 before the card lookup.
			selectedIndex = PanelRenderer.clampIndex(selectedIndex, ItemBar.slotCount - 1, false);
			// slots 8 and 9 can only be selected when filled; try the other one, else stay put
			if (selectedIndex == 8) {
				item = (Card)WorldScene.gameState.stats.get(new StringBuffer().append(selectedIndex).toString());
				if (item == null) {
					item = (Card)WorldScene.gameState.stats.get("9");
					if (item == null) {
						selectedIndex = prev;
						return;
					}
					selectedIndex = 9;
				}
			} else if (selectedIndex == 9) {
				item = (Card)WorldScene.gameState.stats.get(new StringBuffer().append(selectedIndex).toString());
				if (item == null) {
					item = (Card)WorldScene.gameState.stats.get("8");
					if (item == null) {
						selectedIndex = prev;
						return;
					}
					selectedIndex = 8;
				}
			}
			// Reloads the card for the new slot, which may be null for an empty slot 0-7.
			selectedItem = (Card)WorldScene.gameState.stats.get(new StringBuffer().append(selectedIndex).toString());
		}
		super.handleKeyButtons();
	}

	public final void handleClick()
	{
		int i;
		if (GameCanvas.wasReleasedIn(originX, originY, panelWidth, panelHeight)) {
			for (i = 0; i < ItemBar.slotCount; i++) {
				// Hit boxes start 2 pixels up and left of the drawn slot.
				if (GameCanvas.wasReleasedIn(slotPositions[i][0] - 2, slotPositions[i][1] - 2, cellSize, cellSize)) {
					Card card;
					if (i == 8 || i == 9) {
						card = (Card)WorldScene.gameState.stats.get(new StringBuffer().append(i).toString());
						// Tapping an empty slot 8 or 9 consumes the tap without selecting.
						if (card == null) {
							GameCanvas.tapped = false;
							break;
						}
					}
					// The first tap selects a slot and a second tap on it presses the panel
					// button, which opens the item popup.
					if (i != selectedIndex) {
						selectedIndex = i;
						selectedItem = (Card)WorldScene.gameState.stats.get(new StringBuffer().append(selectedIndex).toString());
						focusButton = panel;
						altButton = focusButton;
						showTooltip = false;
					} else {
						panel.activate();
					}
					GameCanvas.tapped = false;
					break;
				}
			}
		}
		super.handleClick();
	}

	public final void onTimeout()
	{
		// Views at least 400 wide put the tooltip at a fixed x; narrower ones put it right of a
		// left-column slot or left of a right-column slot.
		if (GameConfig.viewWidth >= 400) {
			placeAt(selectedItem, originX + BasePanel.tipOffset, slotPositions[selectedIndex][1] + 1);
		} else {
			if (selectedIndex % 2 == 0) {
				placeAt(selectedItem, 
						slotPositions[selectedIndex][0] + cellSize + selectedItem.panelWidth / 2 + 2, 
						slotPositions[selectedIndex][1] + cellSize);
			} else {
				placeAt(selectedItem, 
						slotPositions[selectedIndex][0] - selectedItem.panelWidth / 2 - 6, 
						slotPositions[selectedIndex][1] + cellSize);
			}
		}
	}

	public final void onUpdate()
	{
		// Re-syncs selectedItem when the card in the selected slot has been replaced, hiding the
		// stale tooltip; it does nothing if the slot is empty or nothing is selected.
		Card card = (Card)WorldScene.gameState.stats.get(new StringBuffer().append(selectedIndex).toString());
		if (card == null || selectedItem == null || card == selectedItem) {
			return;
		}
		selectedItem = card;
		showTooltip = false;
	}

	public static void clears()
	{
		// Resets the static state shared by all instances; a later constructor call sets slotCount
		// back to 10 and rebuilds slotPositions.
		ItemBar.slotCount = 0;
		slotPositions = null;
	}
}
