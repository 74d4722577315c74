/*
 * Shows a titled, scrollable list of Mail entries over its parent screen, with a row of text
 * buttons, and routes taps, keys and button actions to hook methods that subclasses fill in:
 * reloadItems, drawEntry, onSelect, onBack and onEntryActivated. open() reloads the data and
 * recomputes scroll bounds; reset() advances scroll momentum and the highlight timer,
 * useQuickSlot() and handleSlotTouch() read keys and taps, and updateAndDraw() renders.
 * selectedRow is the highlighted row of dataList, selectedIndex the focused button in items, and
 * selectedEntry the Mail that button actions act on.
 */
package app.game;

import com.dorverio.onepiece3.Canvas2;
import com.dorverio.onepiece3.FontLoader;
import com.dorverio.onepiece3.ObjectList;
import com.dorverio.onepiece3.Screen;

public class SelectionPanel extends ListPanel {

	private String emptyText = "";
	public int listHeight = 0;
	public ObjectList items = new ObjectList();
	private CameraTracker scroller;
	/**
	 * Ticks left on the row highlight after a tap; reset() counts it down.
	 */
	private int highlightTimer = 0;
	public int padding = 5;
	public  int selectedRow = 0;
	public int selectedIndex = 0;
	public ObjectList dataList;
	public String caption = "";
	public TextSprite cancelButton;
	public TextSprite confirmButton;
	public TextSprite infoButton;
	public TextSprite tradeButton;
	public TextSprite dropButton;
	public TextSprite closeButton;
	public TextSprite menuButton;
	public Mail selectedEntry;
	public boolean showingEffect = false;
	public boolean hasAlternateTap = false;
	
	public SelectionPanel(byte layoutStyle, ObjectList list, String title, int maxWidth, int maxHeight) {
		super(layoutStyle);
		dataList = list;
		emptyText = Strings.noEntries;
		this.caption = title;
		// Width is screen width minus 30, capped at maxWidth; height is 180, capped to fit below
		// the top bar; the panel is then centered.
		width = Screen.screenWidth - 30;
		itemHeight = 34;
		if (width > maxWidth) {
			width = maxWidth;
		}
		height = 180;
		if (height > Screen.screenHeight - GameCanvas.topBarHeight) {
			height = Screen.screenHeight - GameCanvas.topBarHeight;
		}
		originX = Screen.centerX - (width / 2);
		originY = Screen.centerY - (height / 2);
		// The list area is what remains between the top bar and the button row, less 10 pixels.
		listHeight = height - GameCanvas.topBarHeight - 10 - TextSprite.defaultHeight;
		cancelButton = new TextSprite(Strings.cancelLabel, 0, 0, this);
		confirmButton = new TextSprite(Strings.confirmLabel, 2, 0, this);
		closeButton = new TextSprite(Strings.dismissLabel, -1, 0, this);
		menuButton = new TextSprite(Strings.closeLabel, 100, 0, this);
		items.clear();
		items.add(cancelButton);
		// In touch-only mode the confirm button sits at the header's right edge as rightSlot
		// instead of joining the button row.
		if (GameCanvas.touchOnlyMode) {
			confirmButton.setup(originX + 20 + width - 40, originY + GameCanvas.topBarHeight / 2 - 2 + 8, MenuPanel.primaryMenu, "");
			rightSlot = confirmButton;
		} else {
			items.add(confirmButton);
		}
		selectedIndex = 0;
		scroller = new CameraTracker();
		layoutItems(0, items);
		infoButton = new TextSprite(Strings.infoLabel, 4, 0, this);
		tradeButton = new TextSprite(Strings.tradeLabel, 5, 0, this);
		dropButton = new TextSprite(Strings.dropLabel, 6, 0, this);
		backSlot = confirmButton;
		spareSlot = menuButton;
		reserveSlot = cancelButton;
	}

	public void onPointerPress(int action, int subIndex) {
		switch (action) {
			case -1:
				if (selectedEntry != null) {
					ServerPacketSender.getInstance().sendInt(selectedEntry.id);
				}
			return;
			case 0:
				onBack();
			return;
			case 1:
				onSelect();
			return;
			case 2:
				// Confirm returns to the parent's own parent if there is one, otherwise to the
				// main scene, then falls through to the break.
				if (parentScreen != null) {
					parentScreen.open(parentScreen.parentScreen);
				} else {
					GameCanvas.mainScene.enter();
				}
			case 3:
			default:
			break;
			case 4:
				if (selectedEntry != null) {
					BattleScene.sendMessage(selectedEntry.name);
				}
			return;
			case 5:
				if (selectedEntry != null) {
					GameCanvas.messagePanel.addMessage(selectedEntry.name, "", "", (byte) 0, true);
					GameCanvas.messagePanel.open(GameCanvas.mainScene);
				}
			return;
			case 6:
				if (selectedEntry != null) {
					ServerPacketSender.getInstance().sendByteInt((byte) 0, selectedEntry.id);
				}
			return;
			case 100:
				onSelect();
			break;
		}
	}
	
	public final void updateScrollBounds() {
		// Total row height minus visible height plus padding at both ends: 10 rows of 34 in a
		// 120-high list with padding 5 gives 340 - 120 + 10 = 230.
		int range = dataList.size() * itemHeight - listHeight + (padding << 1);
		scroller = new CameraTracker(originX, originY + GameCanvas.topBarHeight, width, listHeight, 0, 0, range, true);
	}
	
	public final void open(Scene from) {
		super.open(from);
		reloadItems();
		updateSelection();
	}
	
	public void reloadItems() {}
	
	public final void updateAndDraw(Canvas2 g) {
		// The parent is drawn first so this panel lies on top of it; nothing of this panel is
		// drawn while the message panel is current.
		if (super.parentScreen != null) {
			super.parentScreen.updateAndDraw(g);
		}
		if (GameCanvas.currentScreen == GameCanvas.messagePanel) {
			return;
		}
		GameCanvas.drawBackdrop(g);
		drawBackground(g);
		// Rows are clipped to the list area and shifted up by the scroll position, so only visible
		// rows show.
		g.setClip(originX, originY + GameCanvas.topBarHeight + padding, width, listHeight - padding);
		g.translate(0, -scroller.currentPos);
		int far = originX + 30;
		int near = originY + GameCanvas.topBarHeight + 10;
		
		if (showingEffect) {
			PopupDialog.pointer.drawFrame(GameCanvas.frameCounter % PopupDialog.pointer.frameCount, originX + (width / 2), near + itemHeight, 0, 3, g);
		} else {
			if (dataList.size() != 0) {
				// Drawn before the rows so entry text stays on top; without touch support it shows
				// only while highlightTimer runs.
				if (selectedRow >= 0 && (GameCanvas.hasTouchSupport() || highlightTimer > 0)) {
					drawRowHighlight(g, far, near - 2, width - 40);
				}
				for (int i = 0; i < dataList.size(); i++) {
					drawEntry(g, (Mail) dataList.get(i), far, near, i, width - 60);
					near += itemHeight;
				}
			} else {
				FontLoader.bodyFont.drawText(g, emptyText, originX + (width / 2), originY + (height / 2), 2);
			}
		}
		GameCanvas.drawBackdrop(g);
		if (items != null) {
			TextSprite button;
			for (int i = 0; i < items.size(); i++) {
				button = (TextSprite) items.get(i);
				button.render(g, button.posX, button.posY);
			}
		}
		if (super.rightSlot != null) {
			super.rightSlot.render(g, super.rightSlot.posX, super.rightSlot.posY);
		}
	}

	public void drawBackground(Canvas2 g) {
		drawScrollBarVertical(g, originX, originY, width, height, height);
		g.setColor(-805042);
		g.fillRoundRect(originX + 20, originY + GameCanvas.topBarHeight / 2 - 2, width - 40, 16, 4, 4);
		FontLoader.headingFont.drawText(g, caption, originX + (width / 2), originY + (GameCanvas.topBarHeight / 2), 2);
	}

	public void drawRowHighlight(Canvas2 g, int leftEdge, int topEdge, int drawWidth) {
		leftEdge -= 10;
		g.setColor(-4147789);
		// The band starts selectedRow rows below the list top and 10 pixels left of the text
		// column, plus half the padding.
		g.fillRect(leftEdge + (padding / 2), topEdge + (selectedRow * itemHeight), drawWidth - (padding / 2), itemHeight);
	}

	public void drawEntry(Canvas2 g, Mail entry, int leftEdge, int topEdge, int index, int drawWidth) {
	}

	public void reset() {
		scroller.applyMomentum();
		if (parentScreen != null) {
			parentScreen.reset();
		}
		// Counts down only while the play scene is inactive and no popup is open, so the highlight
		// lingers behind popups.
		if (!GameCanvas.playScene.active && GameCanvas.currentPopup == null && highlightTimer > 0) {
			highlightTimer--;
		}
	}

	public final void useQuickSlot() {
		TextSprite button;
		if (items == null) {
			
		} else {
			int count = items.size();
			// Left and right key pairs move focus between buttons; hover flags update only when
			// the index actually changes.
			if (GameCanvas.hasTouchSupport() && count > 0) {
				int saved = this.selectedIndex;
				if (GameCanvas.isKeyPairPressed(0)) {
					this.selectedIndex--;
					GameCanvas.clearKeyPair(0);
				} else if (GameCanvas.isKeyPairPressed(2)) {
					this.selectedIndex++;
					GameCanvas.clearKeyPair(2);
				}
				this.selectedIndex = Painter2.clampOrWrap(this.selectedIndex, count - 1, false);
				if (saved != this.selectedIndex && GameCanvas.hasTouchSupport()) {
					for (int i = 0; i < count; i++) {
						button = (TextSprite) items.get(i);
						if (i == this.selectedIndex) {
							button.hovered = true;
						} else {
							button.hovered = false;
						}
					}
				}
			}
		}
		boolean changed = false;
		if (GameCanvas.isKeyPairPressed(1)) {
			selectedRow--;
			GameCanvas.clearKeyPair(1);
			changed = true;
		} else if (GameCanvas.isKeyPairPressed(3)) {
			selectedRow++;
			GameCanvas.clearKeyPair(3);
			changed = true;
		}
		if (changed) {
			selectedRow = Painter2.clampOrWrap(selectedRow, dataList.size() - 1, false);
			// Places the selected row's bottom mid-list: row 4 with 34-pixel rows in a 120-high
			// list scrolls to 170 - 60 = 110.
			scroller.setScrollPos((selectedRow + 1) * itemHeight - listHeight / 2);
		}
		// Key 5 is consumed and fires the focused button, if the index is within the button list.
		if (GameCanvas.keyStates[5]) {
			GameCanvas.clearKeyState(5);
			if (items != null && selectedIndex < items.size()) {
				button = (TextSprite) items.get(selectedIndex);
				button.fire();
			}
		}
		useSkillOne();	
	}

	public final void handleSlotTouch() {
		scroller.updateHorizontal();
		super.handleSlotTouch();
		TextSprite button;
		if (items != null) {
			for (int i = 0; i < items.size(); i++) {
				button = (TextSprite) items.get(i);
				button.handleInput();
			}
		}
		int entryIndex;
		if (GameCanvas.pointerTapped && dataList.size() > 0 && GameCanvas.isPointInRect(originX, originY + GameCanvas.topBarHeight, width, listHeight)) {
			GameCanvas.pointerTapped = false;
			// Row is the pointer's offset below the list top plus the scroll position, over row
			// height: 60 below with scroll 50 gives 110 / 34 = row 3; the tap is consumed.
			entryIndex = (GameCanvas.pointerY - (originY + GameCanvas.topBarHeight) + scroller.currentPos) / itemHeight;
			if (entryIndex >= 0 && entryIndex < dataList.size()) {
				if (hasAlternateTap) {
					// A tap on the right edge of a row (except the first) activates the entry directly
					if (GameCanvas.pointerX < originX + 30 + (width - 60) + 15 && GameCanvas.pointerX > originX + 30 + (width - 60) - 15 && entryIndex > 0) {
						onEntryActivated((Mail) dataList.get(entryIndex));
					} else {
						selectedRow = entryIndex;
						onSelect();
						highlightTimer = 5;
					}
				} else {
					selectedRow = entryIndex;
					onSelect();
					highlightTimer = 5;
				}
			}
		}
	}

	public final void updateSelection() {
		updateScrollBounds();
		// Outside touch-only mode an empty list sets selectedRow to -1, which hides the highlight,
		// and a row past the end resets to 0.
		if (!GameCanvas.touchOnlyMode) {
			if (dataList.size() == 0) {
				selectedRow = -1;
			}
			if (selectedRow >= dataList.size()) {
				selectedRow = 0;
			}
		}
	}

	public void onSelect() {
	}

	public void onBack() {
	}
	
	public void onEntryActivated(Mail entry) {
	}
}
