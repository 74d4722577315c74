/*
 * A popup HUD menu that shows either a scrolling list of MenuItem rows under a title bar or a
 * wrapped text box with a row of buttons beneath it. Each open method clears state with reset,
 * sizes and places the panel, and calls PirateWarCanvas.setPopup. After that, update reads keys
 * and touch every frame, tick2 runs fling inertia, eases the drawn scroll position and fires
 * delayed selections, and draw paints the panel. A chosen item goes through activateItem into its
 * renderer's onPress, where the item's column decides whether to activate the row, close the menu
 * or send a packet. mode, isEnabled and isReady are static, so every SelectMenu shares them.
 */
package unnamed;

import com.dorverio.onepiece.TextStyle;
import com.dorverio.onepiece.Graphics2;
import com.dorverio.onepiece.ObjectList;
import com.dorverio.onepiece.Screen;

/**
 * Two scroll values work together: scrollOffset is where the list should come to rest and is
 * always clamped to 0..maxScroll, while scrollPos is where it is drawn and may overshoot during a
 * drag; tick2 eases scrollPos toward scrollOffset.
 */
public class SelectMenu extends GameHud {
	public boolean isActive;
	/**
	 * The open methods store the caller's list itself rather than a copy, and without pointer
	 * events they append cursorItem to that same list.
	 */
	public ObjectList items = new ObjectList();
	/**
	 * -1 means no row is selected; touch-controlled opens start at 0 instead.
	 */
	public int selectedIndex;

	public int posX;

	public int posY;
	public int itemHeight;
	public int menuHeight;
	public int baseY;
	private int lineHeight;
	public int scrollOffset;
	public int scrollPos;
	private int maxScroll;
	private int scrollSpeed;
	/**
	 * layoutPosition handles 0 to 4, and -1 turns the list into a horizontal strip that update
	 * scrolls along pointerX.
	 */
	private int layout;
	public int visibleCount;
	private String title = "";
	private String[] lines;
	public TextTypewriter titleLabel;
	private static boolean isEnabled;
	private static boolean isReady;
	private static byte mode;
	/**
	 * Counts down by one per update; set to 5 on a press over a selected row and after an
	 * activation.
	 */
	public byte cooldown = 0;
	public MenuItem cursorItem;
	public int itemKind;
	private int itemCode;
	private byte itemFlag;
	private byte animState = 0;
	private int animOffset;
	private int textStyle;
	private int totalWidth;
	public int menuWidth;
	/**
	 * Drag tracking: dragHistory holds the last three pointer samples with the newest at index 0,
	 * and dragAnchor is the press start point, or -1000 once a hold has already picked a row.
	 */
	private int dragFrames;
	private int dragAnchor;
	private int[] dragHistory = new int[3];
	private boolean dragging;
	/**
	 * Set when a press lands while the list is still flinging, so that press stops the motion but
	 * is never read as a tap.
	 */
	private boolean inertiaBlocked;
	/**
	 * When set to 1, tick2 activates selectedIndex on its next call, one tick after the release.
	 */
	private int selectDelay;
	/**
	 * Scroll speed in hundredths of a pixel per tick.
	 */
	private int velocity;
	private int dragThreshold = 2;
	private int springDelta;
	private int springSpeed;
	private int padding = 10;

	static {
		// Registers the class with Static under the number 35, then sets both static flags as
		// cinitclone does.
		Static.regClass(35);
		cinitclone();
	}

	public static void cinitclone() {
		isEnabled = true;
		isReady = true;
	}

	/**
	 * Returns to the empty state every opener starts from: a fresh close item owned by this menu
	 * becomes lowerButton, the item list is emptied and isReady drops to false until the open
	 * finishes.
	 */
	public final void reset() {
		cursorItem = new MenuItem(Strings.closeLabel, 1, this);
		isReady = false;
		selectDelay = 0;
		titleLabel = null;
		rightButton = null;
		selectedIndex = 0;
		items.clear();
		lowerButton = cursorItem;
	}

	/**
	 * Opens a centred list (layout 2) with a title bar; screenAlign is not read. A null or empty
	 * list returns right after reset, so the menu stays inactive and not ready.
	 */
	public final void openList(ObjectList items, int screenAlign, String title) {
		reset();
		mode = 0;
		this.title = title;
		this.layout = 2;
		if (items == null || items.size() == 0) {
			return;
		}
		this.items = items;
		isActive = true;
		itemHeight = PirateWarCanvas.menuHeight;
		if(PirateWarCanvas.hasPointerEvents) itemHeight = 32;
		// Rows fill about three quarters of the screen height, less one; for example a height of
		// 320 with 32-pixel rows gives 240 / 32 - 1 = 6 visible rows.
		visibleCount = (Screen.height / 4 * 3 / itemHeight) - 1;
		menuWidth = Screen.width / 3;
		if (menuWidth < TextStyle.TextStyleF.stringWidth(title) + 30) {
			menuWidth = TextStyle.TextStyleF.stringWidth(title) + 30;
		}
		lineHeight = PirateWarCanvas.menuHeight;
		int maxWidth = 120;
		for (int i = 0; i < items.size(); i++) {
			MenuItem item;
			int currentWidth;
			// The width needed is the widest label plus 30 pixels, at least 120, at least the
			// title width plus 30, and at most the screen width.
			if ((currentWidth = TextStyle.TextStyleF.stringWidth((item = (MenuItem) items.get(i)).label) + 30) > maxWidth) {
				maxWidth = currentWidth;
			}
		}
		if (menuWidth < maxWidth) {
			menuWidth = maxWidth;
		}
		if (menuWidth > Screen.width) {
			menuWidth = Screen.width;
		}
		scrollOffset = 0;
		scrollPos = 0;
		MenuItem cancelItem = null;
		// With pointer events the close item is placed in the title bar as rightButton; otherwise
		// it becomes the last row of the list.
		if(PirateWarCanvas.hasPointerEvents) {cancelItem=cursorItem;}
		else items.add(cursorItem);
		// With 10 rows and the 6 visible rows from the example above, menuHeight is 6 * 32 + 8 =
		// 200 and maxScroll is (10 - 6) * 32 = 128; a list that fits has no scroll.
		if (items.size() > visibleCount) {
			this.menuHeight = (visibleCount * itemHeight) + 8;
			this.maxScroll = (items.size() - visibleCount) * itemHeight;
		} else {
			this.menuHeight = (items.size() * itemHeight) + 8;
			this.maxScroll = 0;
		}
		layoutPosition();
		// baseY is where the frame is drawn; tick2 slides it toward posY whenever it sits lower.
		baseY = posY;
		if (cancelItem != null) {
			cancelItem.setAnchorLabel((posX + menuWidth) - 11, (posY - lineHeight) + (PirateWarCanvas.menuHeight / 2) + 1 + 3, MenuPanel.headerFont, "");
			rightButton = cancelItem;
		}
		if(PirateWarCanvas.isTouchControlEnabled()) selectedIndex = 0;
		else selectedIndex = -1;
		isReady = true;
		clearDragState();
		PirateWarCanvas.setPopup(PirateWarCanvas.popupB);
	}

	public final void setItems(ObjectList items) {
		this.items = items;
	}

	/**
	 * Like openList, but screenAlign picks the layout and every item gets column 2 with this menu
	 * as its renderer, so a chosen row sends itemCode, itemKind and the row index through onPress.
	 */
	public final void openListAt(
		ObjectList items, int screenAlign, int confirmType, int rowIndex, String title) {
		reset();
		if (items == null) {
			return;
		}
		this.title = title;
		mode = 0;
		itemKind = confirmType;
		itemCode = rowIndex;
		layout = screenAlign;
		isActive = true;
		this.items = new ObjectList();
		itemHeight = PirateWarCanvas.menuHeight;
		if(PirateWarCanvas.hasPointerEvents) itemHeight = 32;
		visibleCount = (Screen.height / 4 * 3 / itemHeight) - 1;
		menuWidth = Screen.width / 3;
		lineHeight = PirateWarCanvas.menuHeight;
		int maxWidth = 120;
		// The title needs 45 pixels of margin here, and each row adds the sprite width and 20
		// pixels for a picture.
		if (maxWidth < TextStyle.TextStyleF.stringWidth(title) + 45) {
			maxWidth = TextStyle.TextStyleF.stringWidth(title) + 45;
		}
		for (int i = 0; i < items.size(); i++) {
			MenuItem item;
			(item = (MenuItem) items.get(i)).column = 2;
			item.renderer = this;
			int textWidth = TextStyle.TextStyleF.stringWidth(item.label) + 30;
			if (item.sprite != null) {
				textWidth += item.sprite.width;
			}
			if (item.picture != null) {
				textWidth += 20;
			}
			if (textWidth > maxWidth) {
				maxWidth = textWidth;
			}
		}
		this.items = items;
		MenuItem cancelItem = null;
		if(PirateWarCanvas.hasPointerEvents) {cancelItem=cursorItem;}
		else items.add(cursorItem);
		menuWidth = maxWidth;
		if (menuWidth > Screen.width) {
			menuWidth = Screen.width;
		}
		if (items.size() > visibleCount) {
			this.menuHeight = (visibleCount * itemHeight) + 8;
			this.maxScroll = (items.size() - visibleCount) * itemHeight;
		} else {
			this.menuHeight = (items.size() * itemHeight) + 8;
			this.maxScroll = 0;
		}
		scrollOffset = 0;
		scrollPos = 0;
		layoutPosition();
		baseY = posY;
		if (cancelItem != null) {
			cancelItem.setAnchorLabel((posX + menuWidth) - 8, (posY - lineHeight) + (PirateWarCanvas.menuHeight / 2) + 1 + 3, MenuPanel.headerFont, "");
			rightButton = cancelItem;
		}
		if(PirateWarCanvas.isTouchControlEnabled()) selectedIndex = 0;
		else selectedIndex = -1;
		isReady = true;
		clearDragState();
		PirateWarCanvas.setPopup(PirateWarCanvas.popupB);
	}

	/**
	 * Opens the bottom text box with each item placed at the panel's lower-right corner and sized
	 * to the whole panel; the textStyle argument is not used and 0 is stored instead.
	 */
	public final void openTextCompact(ObjectList items, String text, int itemCode, byte itemFlag, boolean wrapItems, int textStyle) {
		reset();
		mode = 1;
		this.title = text;

		this.itemCode = itemCode;
		this.itemFlag = itemFlag;
		this.textStyle = 0;

		if (items == null || items.size() == 0) {
			items = new ObjectList();
		}
		this.items = items;
		
		isActive = true;
		itemHeight = PirateWarCanvas.menuHeight;
		if(PirateWarCanvas.hasPointerEvents) itemHeight = 32;
		visibleCount = 0;
		menuWidth = Screen.width;
		menuWidth -= 10;
		if (menuWidth > 300) {
          menuWidth = 300;
        }
		// The text wraps 20 pixels narrower than the panel, which is the screen width minus 10 and
		// at most 300.
		lines = TextStyle.IconRenderer.splitLines(title, menuWidth - 20);
		lineHeight = PirateWarCanvas.menuHeight;
		scrollOffset = 0;
		scrollPos = 0;
		int lineCount = lines.length;
		if (lineCount < 3) {
			lineCount = 3;
		}
		// At least three text lines are reserved, plus two lines for the name row and margins,
		// plus half a button height.
		this.menuHeight = ((lineCount + 2) * PirateWarCanvas.lineHeight) + (MenuItem.defaultHeight / 2);
		
		this.maxScroll = 0;
		this.posX = (Screen.centerX - menuWidth / 2);
		this.posY = Screen.height - menuHeight - 10;
		baseY = posY;
		titleLabel = new TextTypewriter();
		titleLabel.start(title, 0, posX + 10, posY + 10 + PirateWarCanvas.lineHeight, menuWidth - 20, TextStyle.TextRenderer);
		MenuItem item;
		for (int i = 0; i < items.size(); i++) {
			(item = (MenuItem) items.get(i)).setAnchorLabel(posX + menuWidth - MenuItem.defaultWidth / 2, posY + menuHeight - MenuItem.defaultHeight / 2, null, item.label);
			item.setBounds(posX, posY, menuWidth, menuHeight);
			item.enableBlink(true);
		}
		if(PirateWarCanvas.isTouchControlEnabled()) selectedIndex = 0;
		else selectedIndex = -1;
		isReady = true;
		clearDragState();
		PirateWarCanvas.setPopup(PirateWarCanvas.popupB);
	}

	/**
	 * Opens the bottom text box with a centred row of buttons, and cursorItem is always added as
	 * the last button.
	 */
	public final void openTextEntry(ObjectList items, String text, int itemCode, byte itemFlag, boolean wrapItems, int textStyle, boolean resetPos) {
		reset();
		mode = 1;
		this.title = text;

		this.itemCode = itemCode;
		this.itemFlag = itemFlag;
		this.textStyle = textStyle;

		if (items == null || items.size() == 0) {
			items = new ObjectList();
		}
		this.items = items;
		MenuItem item;
		for (int i = 0; i < items.size(); i++) {
			(item = (MenuItem) items.get(i)).wrapText();
			// With resetPos each button gets column 3 and its own index as row, so onPress sends
			// that index.
			if (resetPos) {
				item.column = 3;
				item.row = i;
				item.renderer = this;
			}
			if (i == 0 && !PirateWarCanvas.hasPointerEvents) item.hovered = true;
		}

		isActive = true;
		itemHeight = PirateWarCanvas.menuHeight;
		if(PirateWarCanvas.hasPointerEvents) itemHeight = 32;
		visibleCount = 0;
		menuWidth = Screen.width;
		menuWidth -= 10;
		if (menuWidth > 300) {
			menuWidth = 300;
		}
		lines = TextStyle.IconRenderer.splitLines(title, menuWidth - 20);
		lineHeight = PirateWarCanvas.menuHeight;
		scrollOffset = 0;
		scrollPos = 0;
		int lineCount = lines.length;
		item = cursorItem;
		item.wrapText();
		items.add(item);
		// The height has room for the wrapped lines plus two, one multi-line button row and a
		// 5-pixel gap.
		this.menuHeight = ((lineCount + 2) * PirateWarCanvas.lineHeight) + MenuItem.multiLineHeight + 5;
		
		this.maxScroll = 0;
		this.posX = (Screen.centerX - menuWidth / 2);
		this.posY = Screen.height - menuHeight - 10;
		baseY = posY;
		titleLabel = new TextTypewriter();
		titleLabel.start(title, 0, posX + 10, posY + 10 + PirateWarCanvas.lineHeight, menuWidth - 20, TextStyle.TextRenderer);
		int lineHeight = MenuItem.multiLineHeight;
		int itemCount = items.size();
		// buttons are laid out in a row centred under the text
		totalWidth = itemCount * ((MenuItem.defaultWidth + 6) / 2) - 3;
		for (int i = 0; i < itemCount; i++) {
			item = (MenuItem) items.get(i);
			// Buttons are defaultWidth + 6 apart and sit symmetrically about the panel centre;
			// with defaultWidth 60 and two buttons, totalWidth is 2 * 33 - 3 = 63, which puts them
			// at centre - 33 and centre + 33.
			item.setAnchorLabel(posX + (MenuItem.defaultWidth / 2) + (menuWidth / 2) - totalWidth + (i * (MenuItem.defaultWidth + 6)), posY + menuHeight - (lineHeight / 2) - 5, null, item.label);
			if(PirateWarCanvas.isTouchControlEnabled()&&i==0) item.hovered = true;
		}
		if(PirateWarCanvas.isTouchControlEnabled()) selectedIndex = 0;
		else selectedIndex = -1;
		isReady = true;
		clearDragState();
		PirateWarCanvas.setPopup(PirateWarCanvas.popupB);
	}

	/**
	 * Shows a new list in the existing frame; itemHeight and menuHeight keep the values from the
	 * previous open, and itemHeight must not be zero. Unlike the other openers it does not call
	 * setPopup.
	 */
	public final void openText(ObjectList items) {
		reset();
		mode = 0;
		selectedIndex = 0;
		this.items = items;
		isActive = true;
		lineHeight = PirateWarCanvas.menuHeight;
		visibleCount = menuHeight / itemHeight;
		scrollOffset = 0;
		scrollPos = 0;
		if (visibleCount - 1 < items.size()) {
			// The scroll range is the full content height minus the frame height, floored at 0.
			maxScroll = items.size() * itemHeight - menuHeight;
		} else {
			maxScroll = 0;
		}
		if (maxScroll < 0) {
			maxScroll = 0;
		}
		if(PirateWarCanvas.isTouchControlEnabled()) selectedIndex = 0;
		else selectedIndex = -1;
		isReady = true;
		clearDragState();
	}

	/**
	 * Ends any drag, fling and pending selection, and calls stopMoving on BattleScreen.hero when
	 * one exists.
	 */
	public final void clearDragState() {
		for (int i = 0; i < dragHistory.length; i++) {
			dragHistory[i] = 0;
		}
		dragFrames = 0;
		dragAnchor = 0;
		dragging = false;
		inertiaBlocked = false;
		selectDelay = 0;
		velocity = 0;
		animState = 0;
		if (BattleScreen.hero != null) {
			BattleScreen.hero.stopMoving();
		}
	}

	/**
	 * Sets posX and posY from layout: 0 is the bottom-left corner, 1 the bottom-right, 2 and 4 the
	 * centre, and 3 the top-left. In layouts 0 and 1 the panel moves down by a menu bar height
	 * when pointer events are present; other values leave the position as it is.
	 */
	private void layoutPosition() {
		switch (layout) {
			case 0:
				posX = 2;
				posY = Screen.height - PirateWarCanvas.menuHeight - menuHeight - 2;
				if (PirateWarCanvas.hasPointerEvents) {
					posY += PirateWarCanvas.menuHeight;
					return;
				}
				break;
			case 1:
				posX = (Screen.width - menuWidth - 2);
				posY = Screen.height - PirateWarCanvas.menuHeight - menuHeight - 2;
				if (PirateWarCanvas.hasPointerEvents) {
					posY += PirateWarCanvas.menuHeight;
					return;
				}
				break;
			case 2:
			case 4:
				posX = Screen.centerX - menuWidth / 2;
				// For example, with a screen height of 320, menuHeight 200, itemHeight 32 and a
				// menu bar height of 20, posY is 160 - 100 - 2 + 16 + 6 - 10 = 70.
				posY = Screen.height / 2 - menuHeight / 2 - 2 + itemHeight / 2 + 6 - PirateWarCanvas.menuHeight / 2;
				return;
			case 3:
				posX = 2;
				posY = 2;
				break;
			default:
				break;
		}
	}

	/**
	 * Reached through activateItem with the pressed item's column and row: 0 activates the
	 * selected row and closes the menu unless that item's flag is set, 1 closes, and 2 and 3 send
	 * itemCode and itemKind with selectedIndex or row, then deactivate.
	 */
	public void onPress(int column, int row) {
		switch (column) {
			case 0:
				MenuItem item;
				if (!(item = (MenuItem) items.get(selectedIndex)).flag) {
					isActive = false;
				}
				activateItem(item);
				break;
			case 1:
				close();
				break;
			case 2:
        GamePacketSender.getInstance().sendShortTwoBytes((short) itemCode, (byte) itemKind, (byte) selectedIndex);
        isActive = false;
				PirateWarCanvas.touchTapped = false;
				break;
			case 3:
        GamePacketSender.getInstance().sendShortTwoBytes((short) itemCode, (byte) itemKind, (byte) row);
        isActive = false;
				PirateWarCanvas.touchTapped = false;
				break;
			default:
				break;
		}
		super.onPress(column, row);
	}

	/**
	 * Runs once per frame while the menu is enabled and active, in this order: key navigation,
	 * scrolling the selection into view, touch dragging and tapping, closing on an outside tap,
	 * and finally the side and lower buttons.
	 */
	public void update() {
		if (!isEnabled) {
			return;
		}
		if (!isActive) {
			return;
		}
    if(cooldown>0) cooldown--;
		boolean selectionChanged = false;
		if (mode == 1) {
			int prevSelected = selectedIndex;
			// Slots 0 and 1 move the selection back and slots 2 and 3 move it forward; each slot
			// is released right away, so one press moves one step.
			if (PirateWarCanvas.isSkillSlotHeld(0) || PirateWarCanvas.isSkillSlotHeld(1)) {
				selectedIndex--;
				PirateWarCanvas.releaseSkillSlot(0);
				PirateWarCanvas.releaseSkillSlot(1);
			} else if (PirateWarCanvas.isSkillSlotHeld(2) || PirateWarCanvas.isSkillSlotHeld(3)) {
				selectedIndex++;
				PirateWarCanvas.releaseSkillSlot(2);
				PirateWarCanvas.releaseSkillSlot(3);
			}
			selectedIndex = wrapIndex(selectedIndex, items.size() - 1, false);
			// On touch devices the hover flag follows the selection, so exactly the selected item
			// is shown as hovered.
			if(prevSelected!=selectedIndex && PirateWarCanvas.isTouchControlEnabled()) {
				MenuItem item;
				for (int i = 0; i < items.size(); i++) {
					item = (MenuItem) items.get(i);
					if(i == selectedIndex) item.hovered = true;
					else item.hovered = false;
				}
			}
			if (PirateWarCanvas.keyHeld[5]) {
				PirateWarCanvas.clearKeyHeldOne(5);
				if (selectedIndex < items.size() && selectedIndex >= 0) {
					((MenuItem) items.get(selectedIndex)).activate();
				}
			}
		} else if(mode==0){
			// A horizontal strip (layout -1) steps with slots 0 and 2 and a vertical list with
			// slots 1 and 3; both wrap from the first row to the last and back.
			if(layout==-1) {
				if (PirateWarCanvas.isSkillSlotHeld(0)) {
					selectionChanged = true;
					selectedIndex--;
					if (selectedIndex < 0) {
						selectedIndex = items.size() - 1;
					}
					PirateWarCanvas.releaseSkillSlot(0);
				} else if (PirateWarCanvas.isSkillSlotHeld(2)) {
					selectionChanged = true;
					selectedIndex++;
					if (selectedIndex > (items.size() - 1)) {
						selectedIndex = 0;
					}
					PirateWarCanvas.releaseSkillSlot(2);
				}
			} else {
				if (PirateWarCanvas.isSkillSlotHeld(1)) {
					selectionChanged = true;
					selectedIndex--;
					if (selectedIndex < 0) {
						selectedIndex = items.size() - 1;
					}
					PirateWarCanvas.releaseSkillSlot(1);
				} else if (PirateWarCanvas.isSkillSlotHeld(3)) {
					selectionChanged = true;
					selectedIndex++;
					if (selectedIndex > (items.size() - 1)) {
						selectedIndex = 0;
					}
					PirateWarCanvas.releaseSkillSlot(3);
				}
			}
		}
		if (selectionChanged) {
			// Centres the selected row in the frame; for example index 5 with 32-pixel rows and
			// menuHeight 200 gives 6 * 32 - 100 = 92, which is then clamped to 0..maxScroll.
			if(layout==-1) scrollOffset = selectedIndex * itemHeight + itemHeight - (Screen.width/2);
			else scrollOffset = ((selectedIndex + 1) * itemHeight) - (menuHeight / 2);
			if (scrollOffset > maxScroll) {
				scrollOffset = maxScroll;
			}
			if (scrollOffset < 0) {
				scrollOffset = 0;
			}
			// Wrapping to the first or last row jumps the drawn position straight to the target
			// instead of easing across the whole list.
			if (selectedIndex == items.size() - 1 || selectedIndex == 0) {
				scrollPos = scrollOffset;
			}
		}

		if (mode == 0) {
			if(layout == -1) updateDrag();
			else {
				int touchDelta;
				SelectMenu self = this;
				if (PirateWarCanvas.keyHits[5]) {
					PirateWarCanvas.clearKeyHeld();
					PirateWarCanvas.clearKeyHits();
					// Both keys activate the selected row, closing the menu first unless the
					// item's flag is set; with no selection activateItem does nothing.
					MenuItem item = self.selectedIndex >= 0 ? (MenuItem) self.items.get(self.selectedIndex) : null;
					if (item != null && !item.flag) {
						self.close();
					}
					activateItem(item);
				} else if (PirateWarCanvas.keyHits[12]) {
					PirateWarCanvas.clearKeyHeld();
					PirateWarCanvas.clearKeyHits();
					MenuItem item = self.selectedIndex >= 0 ? (MenuItem) self.items.get(self.selectedIndex) : null;
					if (item != null && !item.flag) {
						self.close();
					}
					activateItem(item);
				}
				if (PirateWarCanvas.touchDown) {
					// A new press counts only inside the list area, and all three history slots
					// are filled with the start point so the first deltas are zero.
					if (!self.dragging && PirateWarCanvas.isPressedIn(self.posX, self.posY, self.menuWidth, self.menuHeight)) {
						int i;
						for (i = 0; i < self.dragHistory.length; i++) {
							self.dragHistory[i] = PirateWarCanvas.pointerY;
						}
						self.dragAnchor = PirateWarCanvas.pointerY;
						self.dragging = true;
						self.inertiaBlocked = self.velocity != 0;
						self.velocity = 0;
					} else if (self.dragging) {
						self.dragFrames++;
						if (self.dragFrames > self.dragThreshold && self.dragAnchor == PirateWarCanvas.pointerY && !self.inertiaBlocked) {
							self.dragAnchor = -1000;
							// A press that stays at its start point for more than dragThreshold
							// frames selects the row under the pointer. Setting dragAnchor to
							// -1000 stops this from firing again during the same press. A row past
							// the last item selects nothing, as for a tap.
							self.selectedIndex = (self.scrollOffset + PirateWarCanvas.pointerY - self.posY) / self.itemHeight;
							if (self.selectedIndex >= self.items.size()) {
								self.selectedIndex = -1;
							}
						}
						// Any movement since the previous frame cancels a pending selection, so a
						// drag never selects a row.
						if ((touchDelta = PirateWarCanvas.pointerY - self.dragHistory[0]) != 0 && self.selectedIndex != -1) {
							self.selectedIndex = -1;
						}
						for (int i = self.dragHistory.length - 1; i > 0; i--) {
							self.dragHistory[i] = self.dragHistory[i - 1];
						}
						self.dragHistory[0] = PirateWarCanvas.pointerY;
						// Dragging down lowers scrollOffset, which stays clamped, while scrollPos
						// follows at half speed once it is past either end; on release the spring
						// pulls it back to the clamped offset.
						self.scrollOffset -= touchDelta;
						if (self.scrollOffset < 0) {
							self.scrollOffset = 0;
						}
						if (self.scrollOffset > self.maxScroll) {
							self.scrollOffset = self.maxScroll;
						}
						if (self.scrollPos < 0 || self.scrollPos > self.maxScroll) {
							touchDelta /= 2;
						}
						self.scrollPos -= touchDelta;
					}
				}
				// On release, a small move (under 20 pixels from both the last sample and the
				// start) counts as a tap and selects a row; a hold that already picked a row fires
				// it; otherwise the list springs back inside its range or flings.
				if (PirateWarCanvas.touchReleased && self.dragging) {
					touchDelta = PirateWarCanvas.pointerY - self.dragHistory[0];
					PirateWarCanvas.touchReleased = false;
					int threshold = 20;
					// A hold that already picked a row set dragAnchor to -1000, so the distance
					// test here fails and the next branch fires that row instead.
					if (MathUtil.abs(touchDelta) < threshold && MathUtil.abs(PirateWarCanvas.pointerY - self.dragAnchor) < threshold && !self.inertiaBlocked && PirateWarCanvas.touchTapped) {
						self.velocity = 0;
						self.scrollOffset = self.scrollPos;
						self.dragAnchor = -1000;
						// The row is taken from the content position, offset plus pointer minus
						// the top, divided by itemHeight. A row past the last item selects nothing.
						self.selectedIndex = (self.scrollOffset + PirateWarCanvas.pointerY - self.posY) / self.itemHeight;
						if (self.selectedIndex >= self.items.size()) {
							self.selectedIndex = -1;
						}
						self.dragFrames = 0;
						// selectDelay is set only when the tap hit a real row, so tick2 will
						// activate it on its next call.
						self.selectDelay = self.selectedIndex >= 0 ? 1 : 0;
					} else if (self.selectedIndex != -1 && self.dragFrames > self.dragThreshold) {
						self.dragFrames = 0;
						self.selectDelay = 1;
					} else if (self.selectedIndex == -1 && !self.inertiaBlocked) {
						self.cooldown = 0;
						if (self.scrollPos < 0) {
							self.scrollOffset = 0;
						} else if (self.scrollPos > self.maxScroll) {
							self.scrollOffset = self.maxScroll;
						} else {
							// fling speed from the last pointer samples
							int distance = PirateWarCanvas.pointerY - self.dragHistory[0] + (self.dragHistory[0] - self.dragHistory[1]) + (self.dragHistory[1] - self.dragHistory[2]);
							// The three differences add up to pointerY minus dragHistory[2], the
							// travel over the last three frames; more than 10 pixels either way
							// starts a fixed fling of 1000 against the drag, and anything less
							// leaves the list still.
							int direction = 0;
							if (distance > 10) {
								direction = 10;
							} else if (distance < -10) {
								direction = -10;
							}
							self.velocity = -direction * 100;
						}
					}
					self.dragging = false;
					self.dragFrames = 0;
				}
				// A press that stays still over a selected row keeps cooldown at 5.
				if (self.selectedIndex != -1 && PirateWarCanvas.touchDown && !PirateWarCanvas.touchDragging) {
					self.cooldown = 5;
				}
				if (PirateWarCanvas.touchHeld && self.dragging) {
					self.dragging = false;
				}
			}
			// A tap outside the frame, title bar and a 5-pixel margin closes the menu, but only
			// when it is the current popupA.
			if (PirateWarCanvas.touchTapped && PirateWarCanvas.popupA == this && !PirateWarCanvas.isPointIn(posX - 5, baseY - 5 - lineHeight, menuWidth + 10, menuHeight + 10 + lineHeight)) {
				close();
			}
		} else if (mode == 2) {
			updateDrag();
			// In mode 2 a tap outside the panel only sets animState to -1; tick2 then shrinks the
			// panel and closes it.
			if (PirateWarCanvas.touchTapped && !PirateWarCanvas.isPointIn(posX - 5, posY - 5, menuWidth + 10, menuHeight + 10)) {
				animState = -1;
			}
		}
		super.useSideItem();
		useLowerItem();
	}

	/**
	 * The horizontal version of the list drag in update: it uses pointerX against posX, waits more
	 * than 5 frames for a hold, and does not need touchTapped to accept a tap.
	 */
	private void updateDrag() {
		int touchDelta;
		if (PirateWarCanvas.touchDown) {
			if (!dragging && PirateWarCanvas.isPressedIn(posX, posY, menuWidth, menuHeight)) {
				for (int i = 0; i < dragHistory.length; i++) {
					dragHistory[i] = PirateWarCanvas.pointerX;
				}
				dragAnchor = PirateWarCanvas.pointerX;
				dragging = true;
				inertiaBlocked = velocity != 0;
				velocity = 0;
			} else if (dragging) {
				dragFrames++;
				int dragThreshold = 5;
				if (dragFrames > dragThreshold && dragAnchor == PirateWarCanvas.pointerX && !inertiaBlocked) {
					dragAnchor = -1000;
					// The column under the pointer is (scrollOffset + pointerX - posX) /
					// itemHeight; unlike the vertical version there is no check against the item
					// count.
					selectedIndex = (scrollOffset + PirateWarCanvas.pointerX - posX) / itemHeight;
				}
				if ((touchDelta = PirateWarCanvas.pointerX - dragHistory[0]) != 0 && selectedIndex != -1) {
					selectedIndex = -1;
				}
				for (int i = dragHistory.length - 1; i > 0; i--) {
					dragHistory[i] = dragHistory[i - 1];
				}
				dragHistory[0] = PirateWarCanvas.pointerX;
				scrollOffset -= touchDelta;
				if (scrollOffset < 0) {
					scrollOffset = 0;
				}
				if (scrollOffset > maxScroll) {
					scrollOffset = maxScroll;
				}
				if (scrollPos < 0 || scrollPos > maxScroll) {
					touchDelta /= 2;
				}
				scrollPos -= touchDelta;
			}
		}
		if (PirateWarCanvas.touchReleased && dragging) {
			touchDelta = PirateWarCanvas.pointerX - dragHistory[0];
			PirateWarCanvas.touchReleased = false;
			int tapThreshold = 20;
			int inertia_delay = 5;
			if (MathUtil.abs(touchDelta) < tapThreshold && MathUtil.abs(PirateWarCanvas.pointerX - dragAnchor) < tapThreshold && !inertiaBlocked) {
				velocity = 0;
				scrollOffset = scrollPos;
				dragAnchor = -1000;
				selectedIndex = (scrollOffset + PirateWarCanvas.pointerX - posX) / itemHeight;
				dragFrames = 0;
				selectDelay = 1;
			} else if (selectedIndex != -1 && dragFrames > inertia_delay) {
				dragFrames = 0;
				selectDelay = 1;
			} else if (selectedIndex == -1 && !inertiaBlocked) {
				if (scrollPos < 0) {
					scrollOffset = 0;
				} else if (scrollPos > maxScroll) {
					scrollOffset = maxScroll;
				} else {
					// fling speed from the last pointer samples
					int distance = PirateWarCanvas.pointerX - dragHistory[0] + (dragHistory[0] - dragHistory[1]) + (dragHistory[1] - dragHistory[2]);
					int direction = 0;
					if (distance > 10) {
						direction = 10;
					} else if (distance < -10) {
						direction = -10;
					}
					velocity = -direction * 100;
				}
			}
			dragging = false;
			dragFrames = 0;
			PirateWarCanvas.touchReleased = false;
		}
		if (PirateWarCanvas.touchHeld && dragging) {
			dragging = false;
		}
	}

	/**
	 * Draws the text box in mode 1 and the framed list in mode 0; nothing is drawn until an open
	 * has set isReady.
	 */
	public void draw(Graphics2 g) {
    PirateWarCanvas.centerCanvasView(g);
    if(!isReady) return;
		if (mode == 1) {
			Graphics2 gfx = g;
			SelectMenu menu = this;

			int iconX = menu.posX + 6;
			int iconY = menu.posY + 8;
			// The panel is drawn at baseY, so it slides with baseY while tick2 raises it toward
			// posY.
			GameHud.drawBorderedPanel(gfx, menu.posX, menu.baseY, menu.menuWidth, menu.menuHeight, (byte) 2, 4);
			Actor actor;
			// The name, text and buttons are drawn only when Actor.findByKind finds an actor for
			// itemCode and itemFlag; otherwise only the empty panel shows.
			if ((actor = Actor.findByKind(menu.itemCode, menu.itemFlag)) != null) {
				GameHud.drawShadowText(gfx, actor.name, iconX + 10, iconY, 0);
				if (menu.titleLabel != null) {
					menu.titleLabel.draw(gfx, menu.textStyle);
				}
		        PirateWarCanvas.centerCanvasView(gfx);
				for (int i = 0; i < menu.items.size(); i++) {
					MenuItem item;
					(item = (MenuItem) menu.items.get(i)).render(gfx, item.anchorX, item.anchorY);
				}
				return;
			}
		} else if (mode == 0) {
			// The frame reaches padding pixels past each side of the list and includes the title
			// bar, one menu bar height above baseY.
			drawFrame(g, posX - padding, baseY - PirateWarCanvas.menuHeight, menuWidth + (padding << 1), menuHeight + PirateWarCanvas.menuHeight + padding, menuHeight + PirateWarCanvas.menuHeight + padding);
			// title bar
			g.setColor(-805042);
			g.fillRoundRect(posX + padding, baseY - PirateWarCanvas.menuHeight + padding / 2 + 3, menuWidth - (padding<<1), 16, 4, 4);
			GameHud.drawOutlinedText(g, title, posX + menuWidth / 2, baseY - lineHeight + PirateWarCanvas.menuHeight / 4 + 1 + 3, 2, 6, 5);
			if (!isEnabled) {
				return;
			}
			if (layout != -1) {
				g.setClip(posX + 3, posY + 3, menuWidth - 6, menuHeight - 6);
				// Rows are drawn at content coordinates and shifted up by scrollPos inside a clip
				// 3 pixels inside the frame, so rows outside it are cut off.
				g.translate(0, -this.scrollPos);
				g.setColor(GameHud.panelColors[4]);
				int startIndex;
				if (layout == 2 || layout == 4) {
					for (int i = 0; i < items.size() - 1; i++) {
						int i2 = i;
						SelectMenu menu = this;
						g.setColor(GameHud.panelColors[4]);
						g.fillRect(menu.posX + 8, menu.posY + 3 + menu.itemHeight + i2 * menu.itemHeight - 1, menu.menuWidth - 16, 2);
						g.fillRect((menu.posX + 8) + 1, (menu.posY + 3 + menu.itemHeight + i2 * menu.itemHeight) - 2, (menu.menuWidth - 16) - 2, 4);
					}
				}
				// Draws one row beyond each edge of the window; for example scrollPos 70 with
				// 32-pixel rows gives start 1 and, with 6 visible rows, count 9; with only 8 items
				// count becomes 8 and start moves back to 0.
				if ((startIndex = (this.scrollPos / this.itemHeight) - 1) < 0) {
					startIndex = 0;
				}
				int count;
				if ((count = startIndex + this.visibleCount + 2) > this.items.size()) {
					count = this.items.size();
					if ((startIndex = count - this.visibleCount - 2) < 0) {
						startIndex = 0;
					}
				}
				if (this.selectedIndex >= 0) {
					// The highlight uses the same content coordinates as the rows, so it scrolls
					// with them.
					drawRect(g, posX + 10, posY + 7 + this.selectedIndex * itemHeight, this.menuWidth - 20, itemHeight - 8);
				}
				for (int i = startIndex; i < count; i++) {
					MenuItem item = (MenuItem) this.items.get(i);
					boolean selected = false;
					if (this.selectedIndex == i) {
						selected = true;
					}
					if (layout == 2) {
						// Layout 2 anchors rows at the frame centre, 0 and 3 at the left edge, 1
						// at the right edge and 4 at a 12-pixel indent, each with its matching
						// alignment value.
						item.render(g, posX + (this.menuWidth / 2), posY + 6 + (itemHeight / 4) + (i * itemHeight), 2, selected);
					} else if (layout == 0 || layout == 3) {
						item.render(g, posX + 6, posY + 6 + (itemHeight / 4) + (i * itemHeight), 0, selected);
					} else if (layout == 1) {
						item.render(g, (posX + this.menuWidth) - 6, posY + 6 + (itemHeight / 4) + (i * itemHeight), 1, selected);
					} else if (layout == 4) {
						item.render(g, posX + 12, posY + 6 + (itemHeight / 4) + (i * itemHeight), 0, selected);
					}
				}
        PirateWarCanvas.centerCanvasView(g);
        drawSideButtons(g);
			}
		}
	}

	/**
	 * Deactivates only when this menu is popupA, but it always clears the pending tap and release
	 * and sets touchCancelled, so the current touch is not handled any further.
	 */
	public final void close() {
		if (this == PirateWarCanvas.popupA) {
			isActive = false;
		}
		PirateWarCanvas.touchTapped = false;
		PirateWarCanvas.touchReleased = false;
		PirateWarCanvas.touchCancelled = true;
	}

	/**
	 * Per-tick animation: panel grow or shrink, fling inertia, spring easing, the mode-specific
	 * item updates, baseY rising, and the delayed selection.
	 */
	public void tick2() {
		// A positive animState grows animOffset by menuHeight per tick until it reaches menuWidth;
		// a negative one shrinks it to 0 and then closes.
		if (this.animState > 0) {
			animState++;
			if (this.animOffset < menuWidth) {
				this.animOffset += this.menuHeight;
				if (this.animOffset >= menuWidth) {
					this.animOffset = menuWidth;
					this.animState = 0;
				}
			}
		} else if (this.animState < 0) {
			this.animState--;
			if (this.animOffset > 0) {
				this.animOffset -= this.menuHeight;
				if (this.animOffset <= 0) {
					this.animOffset = 0;
					this.animState = 0;
					close();
				}
			}
		}
		if(!isReady) return;
		SelectMenu menu = this;
		if (menu.velocity != 0 && !menu.dragging) {
			// Fling: the offset moves by velocity / 100 each tick and the speed keeps 9/10 of
			// itself until it drops below 100; a start of 1000 moves 10 pixels, then 9, then 8 and
			// so on, and stops after about 22 ticks.
			menu.scrollOffset += menu.velocity / 100;
			if (menu.scrollOffset < 0) {
				menu.scrollOffset = 0;
			} else if (menu.scrollOffset > menu.maxScroll) {
				menu.scrollOffset = menu.maxScroll;
			} else {
				menu.scrollPos = menu.scrollOffset;
			}
			menu.velocity = menu.velocity * 9 / 10;
			if (menu.velocity < 100 && menu.velocity > -100) {
				menu.velocity = 0;
			}
		}
		// ease the drawn position toward the target offset
		if (menu.scrollPos != menu.scrollOffset && !menu.dragging) {
			// Fixed-point spring: four times the gap is added to springSpeed, whose value divided
			// by 16 moves scrollPos, and the low 4 bits carry over. For a gap of 100, springSpeed
			// becomes 400, scrollPos moves 25 and the carry is 0, so each tick closes about a
			// quarter of the remaining gap.
			menu.springDelta = (menu.scrollOffset - menu.scrollPos) * 4;
			menu.springSpeed += menu.springDelta;
			menu.scrollPos += menu.springSpeed >> 4;
			menu.springSpeed &= 15;
		}
		if (mode == 1) {
			if (this.titleLabel != null) {
				this.titleLabel.advance();
			}
			for (int i = 0; i < items.size(); i++) {
				MenuItem item = (MenuItem) items.get(i);
        item.update();
			}
		} else if (mode == 2 && !PirateWarCanvas.touchDragging) {
			if(animState == 0) {
        for (int i = 0; i < items.size(); i++) {
      			MenuItem item = (MenuItem) items.get(i);
            item.checkHover(scrollPos, 0);
		    	}
      }
		}

		// baseY closes half its gap to posY each tick, at least 1 pixel: a gap of 10 moves by 5,
		// then 2, then 1 per tick until it reaches 0.
		if (baseY > posY) {
			int lift = 1;
			if ((lift = (baseY - posY) >> 1) <= 0) {
				lift = 1;
			}
			baseY -= lift;
		}
		if (scrollSpeed != 0) {
			scrollSpeed >>= 1;
			if (scrollSpeed < 0) {
				scrollSpeed = 0;
			}
		}
		if (selectDelay > 0) {
			selectDelay--;
			if (selectDelay == 0) {
				// Activates the chosen row, hiding or closing the menu first unless the item's
				// flag is set, then clears the key and touch state so the same input does not act
				// again; with no row it only hides or closes.
				if (selectedIndex >= 0) {
					MenuItem item;
					if (!(item = (MenuItem) items.get(selectedIndex)).flag) {
						if (this == PirateWarCanvas.popupA) {
							isActive = false;
						} else {
              close();
						}
					}
					activateItem(item);
          cooldown = 5;
					PirateWarCanvas.clearKeyHeld();
					PirateWarCanvas.clearKeyHits();
					PirateWarCanvas.touchCancelled = true;
					PirateWarCanvas.touchTapped = false;
				} else if (this == PirateWarCanvas.popupA) {
          isActive = false;
				} else {
          close();
				}
			}
		}
    super.updateSideButtons();
	}

	/**
	 * Calls the renderer's onPress only for items without an owner that have a renderer; any
	 * non-null item clears touchTapped, even if no handler runs.
	 */
	private static void activateItem(MenuItem item) {
    if(item!=null) {
      if(item.owner==null&&item.renderer!=null) item.renderer.onPress(item.column, item.row);
      PirateWarCanvas.touchTapped = false;
    }
  }

	/**
	 * Turns off update and draw for every SelectMenu until cinitclone or the next open sets the
	 * flags again.
	 */
	public static void clears() {
		isEnabled = false;
		isReady = false;
    mode = 0;
	}

}
