/*
 * Draws a scrollable grid of item icons and lets the player move a focus cell by keys or taps,
 * building action buttons for the focused item. The constructor fixes the grid size and scroll
 * range from a slot count. onTick settles scrolling and hides or shows the item card. The input
 * methods move focus and call scrollToSelected, which recentres the view and hands the result of
 * buildItems to setItems2. buildItems, createSideButton, paintItem and paintExtra are empty hooks
 * here. The static fields are shared by every grid, and columns is the divisor in all cell math.
 */
package game;

import com.dorverio.onepiece2.ActorList;
import com.dorverio.onepiece2.Canvas2;

public class ItemGridPanel extends MenuPanel {
	/**
	 * Cells per row: 5 after cinitclone and 0 after clears. Each cell sits at column index %
	 * columns and row index / columns, so columns must be nonzero while a grid is built, drawn or
	 * clicked.
	 */
	public static int columns,cellMargin;
	public ActorList items;
	public ActorList extras;
	public ItemEntry selected;
	/**
	 * Item to refocus, read only when onTick sees pendingRefresh and a card is already selected.
	 */
	public static ItemEntry pendingItem;
	/**
	 * Both flags are one-shot: onTick clears pendingRefresh, and refresh clears needsReload after
	 * re-sorting items.
	 */
	public static boolean pendingRefresh,needsReload;
	/**
	 * The value 101 makes refresh focus the first cell even when touch is not allowed.
	 */
	public byte keyCode;
	public Widget selectButton;
	public ChoiceDialog dialog;
	/**
	 * Vertical scroll state; its current offset shifts both the drawing and the click-to-cell
	 * math.
	 */
	private MotionTracker scroller;
	private ScrollIndicator scrollBar;
	/**
	 * Touch buttons for the focused item; setItems2 clears and refills it, and update and
	 * updateButtons walk it.
	 */
	private ActorList equipped;
	/**
	 * Lowered by one each onTick while positive, never below zero.
	 */
	public int cooldown;

	static {
		Static.regClass(18);
		cinitclone();
	}
	
	public static void cinitclone(){
		pendingRefresh = false;
		columns = 5;
		needsReload = false;
	}

	/**
	 * colCount is the slot count, stored in offset; it sets the row count, the empty slots and the
	 * grid lines, whatever items.size() is.
	 */
	public ItemGridPanel(String title, ActorList src, int colCount, int posXx) {
		this.keyCode = 0;
		this.items = new ActorList();
		this.extras = new ActorList();
		this.equipped = new ActorList();
		this.scrollBar = new ScrollIndicator();
		this.cooldown = 0;
		this.label = title;
		// Keeps the passed list itself, replacing the empty list created above.
		this.items = src;
		this.contentWidth = MenuPanel.rowHeight * columns;
		this.contentX = (posXx + MenuPanel.panelWidth / 2 - this.contentWidth / 2 + 10);
		this.contentY = (MenuPanel.panelY + 32);
		this.offset = colCount;
		// Rows from the slot count; for example, 12 slots in 5 columns give 11 / 5 + 1 = 3 rows,
		// and the scroll range is those rows' height minus the visible height plus margin.
		int scrollMax = (colCount - 1) / columns + 1;
		scrollMax = MenuPanel.rowHeight * scrollMax - contentHeight + margin;
		this.scroller = new MotionTracker(this.contentX, this.contentY, this.contentWidth, this.contentHeight, 0, 0, scrollMax, true);
		// The scrollbar sits just right of the grid, inset half a margin, and is two margins
		// shorter than the content.
		this.scrollBar.init(this.contentX + this.contentWidth + this.margin, this.contentY + this.margin / 2, this.contentHeight - (this.margin << 1), -7967666);
	}

	public void refresh() { // a tab shown again: its focused cell's buttons and card from the bag as it is now
		// The card stays hidden until onTick arms it again. With touch, the first cell gets focus
		// and buttons; otherwise focus is cleared unless keyCode is 101.
		this.ready = false;
		this.closeTimer = 0;
		if (GameState.isTouchAllowed()) {
			this.focus = 0;
			if (this.items.size() > 0) setItems2(buildItems());
		} else {
			this.focus = -1;
			setItems2((ActorList) null);
			this.selected = null;
			if (this.keyCode == 101) {
				this.focus = 0;
				if (this.items.size() > 0) {
					setItems2(buildItems());
				}
			}
		}
		// Sorts once: items is replaced by the sorted list and the flag is cleared.
		if (needsReload) {
			this.items = ItemEntry.sortItems(this.items);
			needsReload = false;
		}
	}

	/**
	 * Draws in grid space by clipping to the frame and shifting by the scroll offset. It then
	 * resets the translation and draws the border, the extra, the scrollbar, the card and the
	 * buttons in screen space.
	 */
	public final void update(Canvas2 c) {
		GameState.translateGraphics(c);
		PanelSkin.drawLevelFrame(c, this.contentX, this.contentY, this.contentWidth, this.contentHeight - this.margin, (byte) 0, 3);
		c.setClip(this.contentX - 1, this.contentY + 1, this.contentWidth + 2, this.contentHeight - 1 - this.margin);
		c.translate(this.contentX, this.contentY);
		c.translate(0, -this.scroller.current);
		for (int i = 0; i < this.items.size(); i++) {
			ItemEntry item;
			// For example, i = 7 with 5 columns is column 2, row 1, centred 2.5 and 1.5 rowHeights
			// in. Types 3, 102 and 103 get a badge under the icon.
			if (((item = (ItemEntry) this.items.get(i)).type == 3) || (item.type == 102) || (item.type == 103)) {
				item.drawBadge(c, i % columns * MenuPanel.rowHeight + MenuPanel.rowHeight / 2, i / columns * MenuPanel.rowHeight + MenuPanel.rowHeight / 2,MenuPanel.rowHeight);
			}
			item.drawIcon(c, i % columns * MenuPanel.rowHeight + MenuPanel.rowHeight / 2, i / columns * MenuPanel.rowHeight + MenuPanel.rowHeight / 2, MenuPanel.rowHeight);
			// Type 4 items show a pooled number for minLevel, but only when kind is 0.
			if ((item.type == 4) && (this.kind == 0)) {
				DamageNumber.getPooled(item.minLevel).draw(c, i % columns * MenuPanel.rowHeight + 1, i / columns * MenuPanel.rowHeight + 1, MenuPanel.rowHeight - 1);
			}
			// The hook receives the cell's bottom-right corner.
			paintItem(c, item, i % columns * MenuPanel.rowHeight + MenuPanel.rowHeight - 1, i / columns * MenuPanel.rowHeight + MenuPanel.rowHeight - 1);
			// The focus outline shows only while sub state 1 is active; the inner second outline
			// is skipped at low resolution.
			if ((this.focus == i) && (GameScreen2.isSubActive((byte) 1))) {
				c.setColor(-1);
				c.drawRect(i % columns * MenuPanel.rowHeight + 1, i / columns * MenuPanel.rowHeight + 1, MenuPanel.rowHeight - 2, MenuPanel.rowHeight - 2);
				if (!GameState.lowResolution) {
					c.drawRect(i % columns * MenuPanel.rowHeight + 2, i / columns * MenuPanel.rowHeight + 2, MenuPanel.rowHeight - 4, MenuPanel.rowHeight - 4);
				}
			}
		}
		// fill the rest of the last row with empty slots
		if (this.offset % columns != 0) {
			// For example, offset 12 with 5 columns gives 12 % 5 = 2, so slots 12 to 14 are drawn
			// empty.
			for (int i = this.offset; i < this.offset + (columns - this.offset
					% columns); i++) {
				c.drawRegion(PanelSkin.emptySlot, 0, 0, MenuPanel.rowHeight - 1, MenuPanel.rowHeight - 1, 0, i % columns * MenuPanel.rowHeight + 1, i / columns
						* MenuPanel.rowHeight + 1, 0);
			}
		}
		c.setColor(-2701384);
		// Draws columns - 1 vertical dividers, then rows + 1 horizontal lines, with the row count
		// taken from offset.
		for (int i = 0; i < columns - 1; i++) {
			c.fillRect(MenuPanel.rowHeight + i * MenuPanel.rowHeight, 1, 1, MenuPanel.rowHeight * ((this.offset - 1) / columns + 1));
		}
		for (int i = 0; i <= (this.offset - 1) / columns + 1; i++) {
			c.fillRect(1, i * MenuPanel.rowHeight, this.contentWidth - 1, 1);
		}
		// Returns to screen space so the border, extra and card are not scrolled.
		GameState.translateGraphics(c);
		c.setColor(-9811158);
		c.drawRect(this.contentX, this.contentY + 2, 0, this.contentHeight - this.margin
				- 4);
		
		paintExtra(c, this.contentX + this.contentWidth / 2, MenuPanel.panelY - 10);
		if (GameScreen2.isSubActive((byte) 1)) {

			if (this.scroller.max > 0) {
				this.scrollBar.draw(c);
			}
			// The card is drawn only when ready, which onTick clears while the view moves.
			if (this.ready && this.selected != null) {
				drawEntry(c, this.selected, this.extras, (byte) 0, this.x, this.y, false);
			}
			if ((this.equipped != null) && (GameState.isIdle())) {
				for (int i = 0; i < this.equipped.size(); i++) {
					Widget w;
					(w = (Widget) this.equipped.get(i)).render(c, w.posX, w.posY);
				}
			}
			super.update(c);
		}
	}

	public void paintItem(Canvas2 c, ItemEntry item, int x, int y) {

	}

	public void paintExtra(Canvas2 c, int centerX, int panelY) {
		
	}
	/**
	 * Settles the scroller and copies its value into the scrollbar. While the offset changes or
	 * the scroller is active, the card is hidden; once still, updateClose runs for a selected
	 * item.
	 */
	public final void onTick() {
		int oldCurrent = this.scroller.current;
		this.scroller.settle();
		scrollBar.setValue(this.scroller.current, this.scroller.max);
		if ((this.scroller.current == oldCurrent) && (!this.scroller.active)) {
			if (this.selected != null) {
				updateClose();
			}
		} else {
			this.ready = false;
		}
		// A selected entry whose visible flag is set is dropped, and the view is recentred on the
		// focus.
		if ((this.selected != null) && (this.selected.visible)) {
			this.selected = null;
			scrollToSelected();
		}
		// The first item matching pendingItem's type and typeId takes focus, and onSelect moves
		// the card to it.
		if (pendingRefresh) {
			pendingRefresh = false;
			if ((this.selected != null) && (pendingItem != null)) {
				for (int i = 0; i < this.items.size(); i++) {
					ItemEntry item;
					if (((item = (ItemEntry) this.items.get(i)).type == pendingItem.type)
							&& (item.typeId == pendingItem.typeId)) {
						this.focus = i;
						onSelect();
						break;
					}
				}
			}
		}
		if (this.cooldown > 0) {
			this.cooldown -= 1;
		}
	}

	/**
	 * Action 0 moves left, or at column 0 returns to sub state 0. Action 2 moves right. Actions 1
	 * and 3 move a row up or down only if that row exists: with 12 items and 5 columns, focus 6
	 * goes down to 11, but focus 7 stays because 7 is not below 12 - 5.
	 */
	public final void handleLeftInput() {
		boolean changed = false;
		if (GameState.isActionHeld(0)) {
			if (this.focus % columns == 0) {
				GameScreen2.setSubState((byte) 0);
			} else {
				this.focus -= 1;
			}
			GameState.clearActionKeys(0);
			changed = true;
		} else if (GameState.isActionHeld(2)) {
			// No bound here; scrollToSelected passes the focus through clampCoordinate against the
			// last index.
			this.focus += 1;
			GameState.clearActionKeys(2);
			changed = true;
		} else if (GameState.isActionHeld(1)) {
			if (this.focus >= columns) {
				this.focus -= columns;
			}
			GameState.clearActionKeys(1);
			changed = true;
		} else if (GameState.isActionHeld(3)) {
			if (this.focus < this.items.size() - columns) {
				this.focus += columns;
			}
			GameState.clearActionKeys(3);
			changed = true;
		}
		// Only a moved focus recentres the view and rebuilds the buttons.
		if (changed) {
			scrollToSelected();
		}
		super.handleLeftInput();
		handleLowerLeftInput();
	}

	/**
	 * Turns a tap in the grid into a cell index. A tap on the focused cell fires selectButton, a
	 * tap on another cell moves focus there, and a tap past the last item clears focus, card and
	 * buttons.
	 */
	public final void updateButtons() {
		this.scroller.updateX();
		if (GameState.isClickedInRect(this.contentX, this.contentY, this.contentWidth, this.contentHeight)) {
			// Column from x plus row times columns from y with the scroll added; for example, a
			// tap 2.3 rowHeights right and 1.4 down gives 2 + 1 * 5 = 7.
			int val = (GameState.pointerX - this.contentX) / MenuPanel.rowHeight + (GameState.pointerY - this.contentY + this.scroller.current) / MenuPanel.rowHeight * columns;
			int n = this.items.size();
			if ((val >= 0) && (val < n)) {
				GameState.pointerClicked = false;
				if (val == this.focus) {
					this.selectButton.onClick();
				} else {
					this.ready = false;
					this.focus = val;
					setItems2(buildItems());
				}
				if (!GameScreen2.isSubActive((byte) 1)) {
					GameScreen2.setSubState((byte) 1);
				}
			} else {
				this.selected = null;
				this.ready = false;
				this.focus = -1;
				setItems2((ActorList) null);
			}
		}
		if (this.equipped != null) {
			for (int i = 0; i < this.equipped.size(); i++) {
				Widget w;
				(w = (Widget) this.equipped.get(i)).updateHover();
			}
		}
		super.updateButtons();
	}

	/**
	 * Hook for the focused item's action widgets; the null returned here makes setItems2 show no
	 * buttons.
	 */
	public ActorList buildItems() {
		return null;
	}

	/**
	 * A null list only clears the buttons. With more than two entries only selectButton is shown,
	 * as a placed touch button or as the key-mode center button. With two or fewer, the first
	 * entry becomes center and the second lower right with touch, or center and left with keys.
	 */
	public final void setItems2(ActorList _items) {
		this.leftBtn = this.centerBtn = null;
		this.equipped.clear();

		if (_items == null) {
			return;
		}
		Widget extra;
		// The side button counts toward the more-than-two threshold.
		if ((extra = createSideButton()) != null) {
			_items.add(extra);
		}
		if (_items.size() > 2) {
			if (GameState.hasTouch) {
				this.selectButton = PanelSkin.placeButton(this.selectButton, 0);
				this.equipped.add(this.selectButton);
				this.lowerCenterBtn = this.selectButton;
			} else {
				this.centerBtn = this.selectButton;
			}
		} else if (GameState.hasTouch) {
			// equipped now refers to the passed list, so the next call's clear() empties that same
			// list.
			this.equipped = _items;
			for (int i = 0; i < this.equipped.size(); i++) {
				Widget w=(Widget) this.equipped.get(i);
				w=PanelSkin.placeButton(w, i);
				if (i == 0) {
					this.lowerCenterBtn = w;
				}
				if (i == 1) {
					this.lowerRightBtn = w;
				}
			}

		} else {
			for (int i = 0; i < _items.size(); i++) {
				Widget w = (Widget) _items.get(i);
				if (i == 0) {
					this.centerBtn = w;
				}
				if (i == 1) {
					this.leftBtn = w;
				}
			}
		}
	}

	public Widget createSideButton() {
		return null;
	}

	/**
	 * Places the card right of the panel, just under the focused row; for example, focus 7 with 5
	 * columns gives y = contentY + 2 * rowHeight - scroll + 4.
	 */
	public final void onClose() {
		positionAt(this.selected, this.contentX + MenuPanel.panelWidth, 
		this.contentY + 
		((this.focus / columns + 1) * MenuPanel.rowHeight) - this.scroller.current + 4);
	}
	
	/**
	 * Swaps the card only when one is already selected and the focused item differs; clearing
	 * ready makes it be placed again.
	 */
	public final void onSelect() {
		ItemEntry tmp;
		if (((tmp = (ItemEntry) this.items.get(this.focus)) != null) && (this.selected != null) && (tmp != this.selected)) {
			this.selected = tmp;
			this.ready = false;
		}
	}

	/**
	 * Centres the focused row by setting the offset to the row's bottom edge minus half the
	 * visible height; for example, focus 12 with 5 columns gives 3 * rowHeight - contentHeight /
	 * 2. Buttons are rebuilt only for a real cell.
	 */
	private void scrollToSelected() {
		this.ready = false;
		this.focus = PanelSkin.clampCoordinate(this.focus, this.items.size() - 1, false);
		this.scroller.setPosition((this.focus / columns + 1) * MenuPanel.rowHeight - this.contentHeight / 2);
		if (this.focus >= 0) {
			setItems2(buildItems());
		}
	}

	/**
	 * Resets all static state; columns becomes 0, so cinitclone must run again before any grid
	 * uses it.
	 */
	public static void clears() {
		pendingItem = null;
		pendingRefresh = false;
		columns=0;
		cellMargin=0;
		needsReload=false;
	}
}
