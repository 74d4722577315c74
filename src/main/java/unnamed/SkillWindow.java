/*
 * Implements the skill-upgrade panel. It lists the player's items with level ≥ 0 and type 1 in a
 * scrolling left column, with two item slots and a rate label on the right. Rows are picked with
 * key slots 1 and 3 or by tapping. Action 0 sends a request for the selected row's item, and
 * action 1 sends one for the item in SynthesisPanel.equippedItems[0]. render draws the parent
 * first, then the list through the clip and offset set by drawHeader, then status, effects, slots,
 * buttons and the skill bar. consumeEquipped copies refreshed rank and group values from
 * Player.shopList back into the list.
 */
package unnamed;

import com.dorverio.onepiece.Graphics2;
import com.dorverio.onepiece.ObjectList;
import com.dorverio.onepiece.Screen;
import com.dorverio.onepiece.TextStyle;

/**
 * 技能强化面板。
 */
public final class SkillWindow extends SynthesisPanel {
	/**
	 * A filtered snapshot taken once in the constructor; later changes reach it only through
	 * consumeEquipped.
	 */
	private ObjectList items;

	/**
	 * The single row pitch used by drawing, tap hit-testing, scroll limits and centring.
	 */
	private int rowHeight;

	private int padding;

	private Hint hint;

	public static SkillWindow instance31;

	static {
		Static.regClass(49);
		cinitclone();
	}

	public SkillWindow() {
		mode = 9;
		title = Strings.skillTitle;
		phase = 0;
		gap = 10;

		this.items = new ObjectList();
		this.rowHeight = 34;
		this.padding = 5;
		this.hint = new Hint(0);

		panelWidth = 290;
		// Derived sizes use the unclamped 290×180: gridWidth = 145 and gridHeight = 180 - 30 =
		// 150. The screen clamps below do not change them.
		this.panelHeight7 = 180;
		this.gridWidth = this.panelWidth / 2;
		this.gridHeight = this.panelHeight7 - gap * 3;
		this.cellSize = 24;
		if (PirateWarCanvas.hasPointerEvents) {
			this.cellSize = 28;
		}
		// Clamps to the screen width, and to the height minus twice the menu height (<< 1 doubles
		// it).
		if (this.panelWidth > Screen.width)
			this.panelWidth = Screen.width;
		if (this.panelHeight7 > Screen.height - (PirateWarCanvas.menuHeight << 1))
			this.panelHeight7 = Screen.height - (PirateWarCanvas.menuHeight << 1);
		this.panelX = Screen.centerX - this.panelWidth / 2;
		this.panelY = Screen.centerY - this.panelHeight7 / 2 + 5;
		this.gridX = this.panelX + 5;
		this.gridY = this.panelY + 20;
		this.textX = this.gridX + this.gridWidth + 4;

		this.items.clear();
		for (int i = 0; i < Player.shopList.size(); i++) {
			Item item = (Item) Player.shopList.get(i);
			if (item.level < 0 || item.type != 1)
				continue;
			this.items.add(item);
		}

		// Scroll range in pixels: with 10 items, 10 × 34 - 150 + 10 = 200. A list shorter than the
		// grid gives a negative value.
		int maxPosition = this.items.size() * this.rowHeight - this.gridHeight + 10;
		this.scroller = new Scroller(this.panelX, this.panelY + 30, this.panelWidth, this.gridHeight, 0, 0,
				maxPosition, true);
		this.closeButton = new MenuItem(Strings.backLabel, -1, this);
		this.infoButton = new MenuItem(Strings.infoLabel, 0, this);
		this.actionButton = new MenuItem(Strings.actionLabel, 1, this);

		// With pointer events the buttons get panel positions and join children, which are drawn
		// and updated. Touch controls also map them to lower, upper and main. Key devices use them
		// as softkeys instead.
		if (PirateWarCanvas.hasPointerEvents) {
			this.actionButton.setAnchorLabel(
					this.panelX + this.gridWidth
							+ (this.panelWidth - this.gap * 3 - this.gridWidth) / 2
							+ this.cellSize / 2,
					this.panelY + this.panelHeight7 - MenuItem.defaultHeight / 2 - 5, null,
					this.actionButton.label);
			this.closeButton.setAnchorLabel(this.panelX + this.panelWidth - 15, this.panelY - 15 + 10 + 8,
					MenuPanel.headerFont, "");

			this.infoButton = GameHud.placeWidget(this.infoButton, 1);

			this.children.add(this.closeButton);
			this.children.add(this.actionButton);
			this.children.add(this.infoButton);

			if (PirateWarCanvas.isTouchControlEnabled()) {
				this.lowerButton = this.closeButton;
				this.upperButton = this.infoButton;
				this.mainButton = this.actionButton;
			}
		} else {
			this.rightButton = this.closeButton;
			this.leftButton = this.infoButton;
			this.fireButton = this.actionButton;
		}

		// With w = panelWidth - 3·gap - gridWidth, slot 0 is at w/6 and slot 1 is 4·(w/6) further
		// right. At 290 wide, w = 115 and w/6 = 19, so the slots are 76 pixels apart.
		int slotX = this.panelX + this.gridWidth
				+ (this.panelWidth - this.gap * 3 - this.gridWidth) / 6;
		int slotY = this.panelY + this.panelHeight7 / 2 - this.cellSize / 2;
		this.slotPositions = Midlet.allocPairs(2, 2);
		this.slotPositions[0][0] = slotX;
		this.slotPositions[0][1] = slotY;
		this.slotPositions[1][0] = slotX + ((this.panelWidth - this.gap * 3 - this.gridWidth) / 6 << 2);
		this.slotPositions[1][1] = slotY;
		this.hint = new Hint(this.gridWidth - this.rowHeight - 10);
		resetSlots();
	}

	public final void resetSlots() {
		// A static array shared through SynthesisPanel, sized to the two slot positions, with
		// every entry null.
		SynthesisPanel.equippedItems = new ItemEntry[this.slotPositions.length];
	}

	public final void onPress(int action, int index) {
		switch (action) {
			// Back returns to the parent, opened from its own parent, or to the world screen when
			// there is no parent.
			case -1:
				if (this.parent != null) {
					this.parent.openFrom(this.parent.parent);
				} else {
					PirateWarCanvas.worldScreen.open();
				}
				break;
			case 0:
				// The range check covers -1, which a tap outside the rows sets.
				if (this.selectedIndex >= 0 && this.selectedIndex < this.items.size()) {
					ItemEntry item = (Item) this.items.get(this.selectedIndex);
					GamePacketSender.getInstance().sendShortPairX((byte) 9, item.itemId,
							(byte) 104, (short) 0);
				}
				break;
			case 1:
				if (SynthesisPanel.equippedItems[0] != null) {
					GamePacketSender.getInstance().sendShortPairX((byte) 12,
							SynthesisPanel.equippedItems[0].itemId,
							SynthesisPanel.equippedItems[0].category, (short) 0);
				}
				break;
		}
	}

	public final void render(Graphics2 g) {
		if (this.parent != null) {
			this.parent.render(g);
		}
		PirateWarCanvas.centerCanvasView(g);
		drawFrame(g);
		drawHeader(g);

		int x = this.padding;
		int y = 0;
		// 仅绘制可见的行
		int firstRow = this.scroller.target / this.rowHeight - 1;
		int lastRow = this.gridHeight / this.rowHeight + 2 + firstRow;
		if (this.selectedIndex >= 0 && this.selectedIndex < this.items.size()) {
			// The highlight uses list coordinates, because drawHeader has already clipped and
			// translated to the list.
			g.setColor(-2047864);
			g.fillRect(this.padding + 2, this.selectedIndex * this.rowHeight + 2, this.gridWidth - 3,
					this.rowHeight - 4);
			g.fillRect(this.padding + this.gridWidth - 1, this.selectedIndex * this.rowHeight + 3, 1,
					this.rowHeight - 5);
		}
		for (int i = 0; i < this.items.size(); i++) {
			if (i >= firstRow && i <= lastRow) {
				Item item = (Item) this.items.get(i);
				String name = item.name;
				item.drawIcon(g, x + this.rowHeight / 2, y + this.rowHeight / 2);
				// Only row 0 gets a separator above it; every row gets one below.
				if (i == 0) {
					g.setColor(-2243683);
					g.fillRect(x + 1, y - 1, this.gridWidth - 1, 2);
					g.fillRect(x + 1 + this.gridWidth - 1, y, 1, 2);
				}
				g.setColor(-2243683);
				g.fillRect(x + 1, y + this.rowHeight - 1, this.gridWidth - 1, 2);
				g.fillRect(x + 1 + this.gridWidth - 1, y + this.rowHeight, 1, 2);
				// setClip replaces the list clip, so drawHeader runs right after to restore the
				// list clip and translation.
				if (this.selectedIndex == i && this.hint.scrolling) {
					// 选中行的名称在裁剪区内滚动
					g.setClip(x + this.rowHeight + this.padding, y, this.hint.viewWidth, this.rowHeight);
					TextStyle.body.drawString(g, name, x + this.rowHeight + this.padding - this.hint.offset,
							y + this.padding / 2 + 1, 0);
					drawHeader(g);
				} else {
					TextStyle.body.drawString(g, name, x + this.rowHeight + this.padding,
							y + this.padding / 2 + 1, 0);
				}
				TextStyle.detail.drawString(g,
						Strings.bonusPrefix + item.rank + " + " + item.group + "%",
						x + this.rowHeight + this.padding,
						y + this.padding / 2 + PirateWarCanvas.lineHeight + 1, 0);
			}
			y += this.rowHeight;
		}

		// Leaves list coordinates before drawing decorations that use the whole panel.
		PirateWarCanvas.centerCanvasView(g);
		BattleHud.drawStatus(g, -BattleHud.hudX + 8, -BattleHud.hudY + 3);
		drawEffects(g, -1);
		drawSlots(g);
		drawBonusLabel(g);

		// Buttons are drawn only while the canvas reports idle.
		if (this.children != null && PirateWarCanvas.isIdle()) {
			for (int i = 0; i < this.children.size(); i++) {
				MenuItem item = (MenuItem) this.children.get(i);
				item.render(g, item.anchorX, item.anchorY);
			}
		}
		drawBase(g);
		BattleHud.drawSkillBar(g, Screen.centerX - BattleHud.barWidth / 2,
				0 + BattleScreen.shakeOffset, true, 0);
		drawEffects(g, 0);
	}

	public final void drawBonusLabel(Graphics2 g) {
		TextStyle.title.drawString(g, Strings.rateLabel + "50%", this.textX, this.gridY, 0);
	}

	/**
	 * Row i then lands at y = i × rowHeight, shifted up by the scroll target, inside a clip that
	 * matches the list area.
	 */
	private void drawHeader(Graphics2 g) {
		PirateWarCanvas.centerCanvasView(g);
		g.setClip(this.panelX + 2, this.panelY + 20 + 2,
				this.gridWidth + 4, this.gridHeight - 1 - this.padding
						- 1 + 5);
		g.translate(this.panelX, this.panelY + 25);
		g.translate(0, -this.scroller.target);
	}

	public final void tick() {
		if (this.parent != null)
			this.parent.tick();
		this.scroller.animate();
		// Stepping i back after a removal keeps the next effect from being skipped.
		for (int i = 0; i < this.effects.size(); i++) {
			MovingObject effect = (MovingObject) this.effects.get(i);
			effect.tick();
			if (effect.finished) {
				this.effects.remove(effect);
				i--;
			}
		}
		updateResult();
		this.hint.tick();
	}

	public final void updateAnimation() {
		updateResult();
	}

	public final void useSideItem() {
		// List navigation and base input are ignored unless phase is 0.
		if (this.phase != 0)
			return;
		boolean changed = false;
		if (PirateWarCanvas.isSkillSlotHeld(1)) {
			this.selectedIndex--;
			PirateWarCanvas.releaseSkillSlot(1);
			changed = true;
		} else if (PirateWarCanvas.isSkillSlotHeld(3)) {
			this.selectedIndex++;
			PirateWarCanvas.releaseSkillSlot(3);
			changed = true;
		}

		if (changed) {
			// Centres the selected row. Index 5 gives 170 - 75 + 17 = 112, while index 0 gets no
			// half-row added and gives -75.
			int scrollTo = this.selectedIndex * this.rowHeight - this.gridHeight / 2;
			if (this.selectedIndex > 0) {
				scrollTo += this.rowHeight / 2;
			}
			this.scroller.setPosition(scrollTo);
			refreshSelection();
		}
		handleInputBase();
		refreshSoftkeys();
	}

	public final void refreshSelection() {
		// With an empty list the bound passed is -1, and the range check below then skips the hint
		// update.
		this.selectedIndex = GameHud.wrapIndex(this.selectedIndex, this.items.size() - 1, false);
		if (this.selectedIndex >= 0 && this.selectedIndex < this.items.size()) {
			ItemEntry item = (Item) this.items.get(this.selectedIndex);
			this.hint.setText(item.name, TextStyle.title);
		}
	}

	public final void updateSideButtons() {
		if (this.phase != 0)
			return;
		this.scroller.stepX();
		if (PirateWarCanvas.isTappedIn(this.panelX,
				this.gridY,
				this.gridWidth, this.gridHeight)) {
			// 触摸点击
			int offset = PirateWarCanvas.pointerY
					- (this.panelY + 25)
					+ this.scroller.target;
			int clickedIndex = offset / this.rowHeight;
			int size = this.items.size();
			if (offset >= 0 && clickedIndex < size) {
				PirateWarCanvas.touchTapped = false;
				// A tap on the already-selected row activates the info button (action 0); a tap on
				// another row only selects it.
				if (clickedIndex == this.selectedIndex) {
					this.infoButton.activate();
				} else {
					dragging = false;
					this.selectedIndex = clickedIndex;
					refreshSelection();
				}
			} else {
				// A tap inside the list area but above the first row or below the last clears the selection.
				dragging = false;
				this.selectedIndex = -1;
			}
		}
		if (this.children != null) {
			for (int i = 0; i < this.children.size(); i++) {
				MenuItem item = (MenuItem) this.children.get(i);
				item.update();
			}
		}
		updateBase();
	}

	/**
	 * Does nothing if slot 0 is empty or its item id is missing from shopList. Otherwise the first
	 * list entry with that id receives the shopList rank and group, which the row's bonus line
	 * shows.
	 */
	public final void consumeEquipped() {
		if (SynthesisPanel.equippedItems[0] == null)
			return;
		ItemEntry target = null;
		for (int i = 0; i < Player.shopList.size(); i++) {
			ItemEntry item = (Item) Player.shopList.get(i);
			if (item.itemId == SynthesisPanel.equippedItems[0].itemId) {
				target = item;
				break;
			}
		}
		if (target == null)
			return;
		for (int i = 0; i < this.items.size(); i++) {
			ItemEntry item = (Item) this.items.get(i);
			if (item.itemId != SynthesisPanel.equippedItems[0].itemId)
				continue;
			item.rank = target.rank;
			item.group = target.group;
			break;
		}
	}

	public static void cinitclone() {}

	public static void clears() {
		instance31 = null;
	}
}
