/*
 * Lays out a list of items as a grid of square icon cells with a fixed number of columns inside a
 * scrollable menu panel. It draws each cell, the grid lines and a selection frame, and moves a
 * selected index with direction keys or touch. The constructor sizes the content from the shared
 * column count and icon size, and gives a scroll tracker a maximum taken from the row count. reset
 * runs each tick to advance scrolling and resync the selection, and updateAndDraw paints every
 * cell shifted up by the scroll offset. Picking a cell calls getItems and getDetailEntry, which
 * return null in this class, and setItems3 turns their result into action slots. The static fields
 * are shared by all grids: refreshRequested with lastSelectedItem reselects a matching item on the
 * next reset, and pendingSort sorts the items on the next init.
 */
package app.game;

import com.dorverio.onepiece3.Canvas2;
import com.dorverio.onepiece3.ObjectList;

public class ItemGrid extends MenuPanel
{
	/**
	 * Cells in grid order: index i sits at column i % columns and row i / columns, so with 5
	 * columns index 7 is column 2, row 1.
	 */
	public ObjectList items;
	public ObjectList displayItems;
	/**
	 * Action slots that are drawn and given input in touch-only mode; setItems3 either clears this
	 * list or replaces it with the caller's list.
	 */
	private ObjectList items2;
	/**
	 * The item whose hover card is drawn once ready is set; null means no card.
	 */
	public Item selectedItem;
	/**
	 * Read only when reset consumes refreshRequested: the first item with the same kind and itemId
	 * becomes selected.
	 */
	public static Item lastSelectedItem;
	public static boolean refreshRequested;
	public byte mode;
	public TextSprite activeEntry;
	public ChoiceDialog dialog;
	/**
	 * Shared by every grid and used as a divisor in all the layout maths, so after clearState sets
	 * it to 0, initStatics must run again before any grid is built, drawn or touched.
	 */
	public static int columns;
	public static int rowHeight2;
	/**
	 * Vertical scroll state: currentPos is subtracted when drawing and added back when a touch is
	 * mapped to a cell.
	 */
	private CameraTracker scrollbar;
	/**
	 * Drawn as the scroll indicator only while maxPos is above zero; reset feeds it the current
	 * and maximum scroll positions.
	 */
	private ProgressBar border;
	public static boolean pendingSort;
	/**
	 * Counted down by one per reset until it reaches zero.
	 */
	public int scrollCooldown;

	static
	{
		Static.regClass(18);
		initStatics();
	}

	public static void initStatics()
	{
		refreshRequested = false;
		columns = 5;
		pendingSort = false;
	}

	/**
	 * Hook with an empty body here; it is called once per cell with that cell's bottom-right pixel
	 * in scrolled grid coordinates.
	 */
	public void renderItem(final Canvas2 canvas, final Item item, final int n, final int n2)
	{
	}

	/**
	 * Hook with an empty body here; it gets the grid's horizontal centre and a point 10 pixels
	 * above the panel top.
	 */
	public void renderOverlay(final Canvas2 canvas, final int n, final int n2)
	{
	}

	/**
	 * step is the number of cells to lay out and may exceed the item count, in which case the tail
	 * of the last row is filled with blank cells. n is the panel's left edge: the grid is centred
	 * in the panel and then shifted 10 pixels right.
	 */
	public ItemGrid(final String s, final ObjectList items, final int step, final int n)
	{
		this.items = new ObjectList();
		this.displayItems = new ObjectList();
		this.items2 = new ObjectList();
		this.mode = 0;
		this.border = new ProgressBar();
		this.scrollCooldown = 0;
		this.title = s;
		this.items = items;
		this.contentWidth = ItemGrid.iconSize * ItemGrid.columns;
		this.originX = n + MenuPanel.panelWidth / 2 - this.contentWidth / 2 + 10;
		this.contentY = MenuPanel.panelY + 32;
		this.step = step;
		// Scroll range is rows times iconSize, less the visible height, plus padding. For example,
		// step 12 with 5 columns gives (11/5+1)=3 rows, and with iconSize 30, contentHeight 80 and
		// padding 10 that is 90-80+10=20. A result of zero or less means every row fits.
		final int n2 = ((step - 1) / ItemGrid.columns + 1) * ItemGrid.iconSize - this.contentHeight + this.padding;
		this.scrollbar = new CameraTracker(this.originX, this.contentY, this.contentWidth, this.contentHeight, 0, 0, n2, true);
		// The indicator sits just right of the grid, starts half a padding down and is two
		// paddings shorter than the content.
		this.border.setBounds(this.originX + this.contentWidth + this.padding, this.contentY + this.padding / 2, this.contentHeight - (this.padding << 1), -7967666);
	}

	/**
	 * Touch devices start on the first cell and build its actions when there are any items. Key
	 * devices start with nothing selected, except in mode 101, which also starts on the first
	 * cell.
	 */
	public final void init()
	{
		this.ready = false;
		this.timer = 0;
		if (GameCanvas.hasTouchSupport())
		{
			this.selectedIndex = 0;
			if (this.items.size() > 0)
			{
				this.setItems3(this.getItems());
			}
		}
		else
		{
			this.selectedIndex = -1;
			this.setItems3(null);
			this.selectedItem = null;
			if (this.mode == 101)
			{
				this.selectedIndex = 0;
				if (this.items.size() > 0)
				{
					this.setItems3(this.getItems());
				}
			}
		}
		// A pending sort is applied once, to this grid's list only, and then cleared.
		if (ItemGrid.pendingSort)
		{
			this.items = Item.sortEntries2(this.items);
			ItemGrid.pendingSort = false;
		}
	}

	@Override
    public final void updateAndDraw(final Canvas2 canvas)
	{
		GameCanvas.beginDraw(canvas);
		ItemBar.drawFrame(canvas, this.originX, this.contentY, this.contentWidth, this.contentHeight - this.padding, (byte)0, 3);
		// Clip and translate so that cells are drawn from (0,0) at the grid origin and rows
		// scrolled out of view are cut off.
		canvas.setClip(this.originX - 1, this.contentY + 1, this.contentWidth + 2, this.contentHeight - 1 - this.padding);
		canvas.translate(this.originX, this.contentY);
		canvas.translate(0, -this.scrollbar.currentPos);
		for (int i = 0; i < this.items.size(); ++i)
		{
			final Item item;
			// Kinds 3, 102 and 103 get an icon drawn under the item; every cell is drawn centred
			// at column*iconSize + iconSize/2 and row*iconSize + iconSize/2.
			if ((item = (Item)this.items.get(i)).kind == 3 || item.kind == 102 || item.kind == 103)
			{
				final int n = i % ItemGrid.columns * ItemGrid.iconSize + ItemGrid.iconSize / 2;
				final int n2 = i / ItemGrid.columns * ItemGrid.iconSize + ItemGrid.iconSize / 2;
				final int iconSize = ItemGrid.iconSize;
				item.drawIcon(canvas, n, n2, iconSize);
			}
			final int n3 = i % ItemGrid.columns * ItemGrid.iconSize + ItemGrid.iconSize / 2;
			final int n4 = i / ItemGrid.columns * ItemGrid.iconSize + ItemGrid.iconSize / 2;
			final int iconSize2 = ItemGrid.iconSize;
			item.draw(canvas, n3, n4, iconSize2);
			// In displayMode 0, kind 4 items also show a durability indicator, inset by one pixel
			// inside the cell.
			if (item.kind == 4 && this.displayMode == 0)
			{
				final int n5 = i % ItemGrid.columns * ItemGrid.iconSize + 1;
				final int n6 = i / ItemGrid.columns * ItemGrid.iconSize + 1;
				final int n7 = ItemGrid.iconSize - 1;
				DamageIndicator.getOrCreate(item.durability).draw(canvas, n5, n6, n7);
			}
			this.renderItem(canvas, item, i % ItemGrid.columns * ItemGrid.iconSize + ItemGrid.iconSize - 1, i / ItemGrid.columns * ItemGrid.iconSize + ItemGrid.iconSize - 1);
			// The selection frame appears only in scene mode 1, and gains a second, inner
			// rectangle unless noHighlight is set.
			if (this.selectedIndex == i && Scene.isMode((byte)1))
			{
				canvas.setColor(-1);
				canvas.drawRect(i % ItemGrid.columns * ItemGrid.iconSize + 1, i / ItemGrid.columns * ItemGrid.iconSize + 1, ItemGrid.iconSize - 2, ItemGrid.iconSize - 2);
				if (!GameCanvas.noHighlight)
				{
					canvas.drawRect(i % ItemGrid.columns * ItemGrid.iconSize + 2, i / ItemGrid.columns * ItemGrid.iconSize + 2, ItemGrid.iconSize - 4, ItemGrid.iconSize - 4);
				}
			}
		}
		// fill the unused cells of the last row
		if (this.step % ItemGrid.columns != 0)
		{
			// Runs up to the next multiple of columns: step 12 with 5 columns gives 12 % 5 = 2, so
			// cells 12 to 14 get the blank sprite.
			for (int i = this.step; i < this.step + (ItemGrid.columns - this.step % ItemGrid.columns); ++i)
			{
				canvas.drawRegion(ItemBar.sprite04, 0, 0, ItemGrid.iconSize - 1, ItemGrid.iconSize - 1, 0, i % ItemGrid.columns * ItemGrid.iconSize + 1, i / ItemGrid.columns * ItemGrid.iconSize + 1, 0);
			}
		}
		canvas.setColor(-2701384);
		// columns-1 vertical dividers sit on the inner column edges, each as tall as all the rows
		// together.
		for (int i = 0; i < ItemGrid.columns - 1; ++i)
		{
			canvas.fillRect(ItemGrid.iconSize + i * ItemGrid.iconSize, 1, 1, ItemGrid.iconSize * ((this.step - 1) / ItemGrid.columns + 1));
		}
		// rows+1 horizontal lines, so both the top and bottom edges are drawn.
		for (int i = 0; i <= (this.step - 1) / ItemGrid.columns + 1; ++i)
		{
			canvas.fillRect(1, i * ItemGrid.iconSize, this.contentWidth - 1, 1);
		}
		// The draws that follow use absolute panel coordinates again, such as originX.
		GameCanvas.beginDraw(canvas);
		canvas.setColor(-9811158);
		canvas.drawRect(this.originX, this.contentY + 2, 0, this.contentHeight - this.padding - 4);
		this.renderOverlay(canvas, this.originX + this.contentWidth / 2, MenuPanel.panelY - 10);
		// Scroll indicator, hover card, action slots and the base panel are drawn only in scene
		// mode 1.
		if (Scene.isMode((byte)1))
		{
			if (this.scrollbar.maxPos > 0)
			{
				this.border.paint(canvas);
			}
			if (this.ready && this.selectedItem != null)
			{
				this.drawHoverCard(canvas, this.selectedItem, this.displayItems, (byte)0, this.popupX, this.popupY, false);
			}
			if (this.items2 != null && GameCanvas.canInteract())
			{
				for (int i = 0; i < this.items2.size(); ++i)
				{
					final TextSprite textSprite;
					(textSprite = (TextSprite)this.items2.get(i)).render(canvas, textSprite.posX, textSprite.posY);
				}
			}
			super.updateAndDraw(canvas);
		}
	}

	@Override
    public final void reset()
	{
		// Any scroll movement or an active drag hides the hover card by clearing ready. Only a
		// still grid with a selection runs refreshSelection.
		final int currentPos = this.scrollbar.currentPos;
		this.scrollbar.applyMomentum();
		this.border.setValue(this.scrollbar.currentPos, this.scrollbar.maxPos);
		if (this.scrollbar.currentPos != currentPos || this.scrollbar.active)
		{
			this.ready = false;
		}
		else if (this.selectedItem != null)
		{
			this.refreshSelection();
		}
		if (this.selectedItem != null && this.selectedItem.selectable)
		{
			this.selectedItem = null;
			this.scrollToSelection();
		}
		// The request is consumed even when nothing is selected; a match is looked up only if both
		// the current and the last item exist.
		if (ItemGrid.refreshRequested)
		{
			ItemGrid.refreshRequested = false;
			if (this.selectedItem != null && ItemGrid.lastSelectedItem != null)
			{
				for (int i = 0; i < this.items.size(); ++i)
				{
					final Item item;
					if ((item = (Item)this.items.get(i)).kind == ItemGrid.lastSelectedItem.kind && item.itemId == ItemGrid.lastSelectedItem.itemId)
					{
						this.selectedIndex = i;
						this.updateHover();
						break;
					}
				}
			}
		}
		if (this.scrollCooldown > 0)
		{
			--this.scrollCooldown;
		}
	}

	@Override
    public final void useQuickSlot()
	{
		// Set when any direction pair was handled, so that only an actual move rescrolls and
		// rebuilds the actions.
		int n = 0;
		if (GameCanvas.isKeyPairPressed(0))
		{
			// Moving left from the first column switches the scene to mode 0 instead of moving.
			if (this.selectedIndex % ItemGrid.columns == 0)
			{
				Scene.setMode((byte)0);
			}
			else
			{
				--this.selectedIndex;
			}
			GameCanvas.clearKeyPair(0);
			n = 1;
		}
		else if (GameCanvas.isKeyPairPressed(2))
		{
			// Not bounded here; scrollToSelection clamps the index against the item count.
			++this.selectedIndex;
			GameCanvas.clearKeyPair(2);
			n = 1;
		}
		else if (GameCanvas.isKeyPairPressed(1))
		{
			if (this.selectedIndex >= ItemGrid.columns)
			{
				this.selectedIndex -= ItemGrid.columns;
			}
			GameCanvas.clearKeyPair(1);
			n = 1;
		}
		else if (GameCanvas.isKeyPairPressed(3))
		{
			// Down moves only when an item exists a full row below. With 12 items and 5 columns,
			// index 6 can go to 11, but index 7 stays because 12 is out of range.
			if (this.selectedIndex < this.items.size() - ItemGrid.columns)
			{
				this.selectedIndex += ItemGrid.columns;
			}
			GameCanvas.clearKeyPair(3);
			n = 1;
		}
		if (n != 0)
		{
			this.scrollToSelection();
		}
		super.useQuickSlot();
		this.updateHighlight();
	}

	@Override
    public final void handleSlotTouch()
	{
		this.scrollbar.updateHorizontal();
		if (GameCanvas.isTouchReleasedInRect(this.originX, this.contentY, this.contentWidth, this.contentHeight))
		{
			// Cell index = column from x plus (row from y with scroll added) * columns. Example: 5
			// columns, iconSize 30, a release 65 px right and 40 px down with scroll 50 gives
			// column 2 and row 90/30=3, so cell 17.
			final int n = (GameCanvas.pointerX - this.originX) / ItemGrid.iconSize + ((GameCanvas.pointerY - this.contentY + this.scrollbar.currentPos) / ItemGrid.iconSize * ItemGrid.columns);
			final int size = this.items.size();
			if (n >= 0 && n < size)
			{
				GameCanvas.pointerConsumed = false;
				// A tap on the already selected cell fires its active entry; a tap on any other
				// cell selects it and rebuilds the actions.
				if (n == this.selectedIndex)
				{
					this.activeEntry.fire();
				}
				else
				{
					this.ready = false;
					this.selectedIndex = n;
					this.setItems3(this.getItems());
				}
				if (!Scene.isMode((byte)1))
				{
					Scene.setMode((byte)1);
				}
			}
			else
			{
				// A release inside the grid but past the last item clears the selection entirely.
				this.selectedItem = null;
				this.ready = false;
				this.selectedIndex = -1;
				this.setItems3(null);
			}
		}
		if (this.items2 != null)
		{
			for (int i = 0; i < this.items2.size(); ++i)
			{
				((TextSprite)this.items2.get(i)).handleInput();
			}
		}
		super.handleSlotTouch();
	}

	/**
	 * Returns null in this class, so selecting a cell builds no actions unless a subclass supplies
	 * a list.
	 */
	public ObjectList getItems()
	{
		return null;
	}

	/**
	 * Clears leftSlot, centerSlot and items2 first, so a null list leaves no action slots at all.
	 */
	public final void setItems3(final ObjectList list)
	{
		this.leftSlot = null;
		this.centerSlot = null;
		this.items2.clear();
		if (list == null)
		{
			return;
		}
		final TextSprite detailEntry;
		if ((detailEntry = this.getDetailEntry()) != null)
		{
			// The detail entry is appended to the caller's list itself, which counts toward the
			// size check below.
			list.add(detailEntry);
		}
		// With more than two entries only activeEntry is used: in touch-only mode it is placed as
		// the single slot and focused, otherwise it becomes the centre slot.
		if (list.size() > 2)
		{
			if (GameCanvas.touchOnlyFlag)
			{
				this.activeEntry = ItemBar.positionSlot(this.activeEntry, 0);
				this.items2.add(this.activeEntry);
				this.focusedSlot = this.activeEntry;
			}
			else
			{
				this.centerSlot = this.activeEntry;
			}
			return;
		}
		if (GameCanvas.touchOnlyFlag)
		{
			// From here on items2 is the caller's list, so the next call's clear empties that list
			// too. Entry 0 becomes the focused slot and entry 1 the back slot.
			this.items2 = list;
			for (int i = 0; i < this.items2.size(); ++i)
			{
				final TextSprite positionSlot = ItemBar.positionSlot((TextSprite)this.items2.get(i), i);
				if (i == 0)
				{
					this.focusedSlot = positionSlot;
				}
				if (i == 1)
				{
					this.backSlot = positionSlot;
				}
			}
		}
		else
		{
			// On key devices entry 0 goes to the centre slot and entry 1 to the left slot; any
			// later entries are ignored.
			for (int i = 0; i < list.size(); ++i)
			{
				final TextSprite item2 = (TextSprite)list.get(i);
				if (i == 0)
				{
					this.centerSlot = item2;
				}
				if (i == 1)
				{
					this.leftSlot = item2;
				}
			}
		}
	}

	/**
	 * Returns null in this class, so no extra entry is appended.
	 */
	public TextSprite getDetailEntry()
	{
		return null;
	}

	public final void onTimeout()
	{
		// The popup goes right of the panel, 4 px below the bottom of the selected row in screen
		// terms. With 5 columns, index 7 is in row 1, whose bottom is 2*iconSize before the scroll
		// offset is subtracted.
		this.placePopup(this.selectedItem, this.originX + MenuPanel.panelWidth, this.contentY + (this.selectedIndex / ItemGrid.columns + 1) * ItemGrid.iconSize - this.scrollbar.currentPos + 4);
	}

	/**
	 * selectedIndex must be a valid item index. The hover switches only when an item is already
	 * selected and differs from the new one, and it hides the card until it is ready again.
	 */
	public final void updateHover()
	{
		final Item item;
		if ((item = (Item)this.items.get(this.selectedIndex)) != null && this.selectedItem != null && item != this.selectedItem)
		{
			this.selectedItem = item;
			this.ready = false;
		}
	}

	private void scrollToSelection()
	{
		this.ready = false;
		// With an empty grid the bound is -1; a negative result skips building actions below.
		this.selectedIndex = ItemBar.clampOrWrap(this.selectedIndex, this.items.size() - 1, false);
		// Targets the selected row's bottom minus half the view height, which centres that row.
		this.scrollbar.setScrollPos((this.selectedIndex / ItemGrid.columns + 1) * ItemGrid.iconSize - this.contentHeight / 2);
		if (this.selectedIndex >= 0)
		{
			this.setItems3(this.getItems());
		}
	}

	/**
	 * Resets all shared state, including columns to 0, which the layout cannot work with until
	 * initStatics runs again.
	 */
	public static void clearState()
	{
		ItemGrid.lastSelectedItem = null;
		ItemGrid.refreshRequested = false;
		ItemGrid.columns = 0;
		ItemGrid.rowHeight2 = 0;
		ItemGrid.pendingSort = false;
	}
}
