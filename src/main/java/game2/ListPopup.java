/*
 * Draws a centred popup over its parent screen with a title strip, a scrollable list of ChatEntry
 * rows and a row of buttons. It routes key, pointer and button input to hooks that subclasses fill
 * in, such as onSelect, onCancel, onEntrySelected, onShown and paintEntry. The scroll range is
 * held by a Motion built in updateClip from the entry count, so refreshSelection has to run
 * whenever entries change; enterFrom runs it after onShown. handleKeyButtons and handleClick move
 * selectedRow, focusIndex and the scroll target, and update uses that target to offset the rows.
 */
package game2;

import com.dorverio.onepiece4.GameConfig;
import com.dorverio.onepiece4.Graphics2;
import com.dorverio.onepiece4.ObjectList;
import game2.com.dorverio.onepiece.font.BodyFont;
import game2.com.dorverio.onepiece.font.TitleFont;

public class ListPopup extends ButtonGroup {
	private String hint;
	public int rowsHeight;
	public ObjectList widgets;
	private Motion scroller;
	public ChatEntry selected;
	private int scrollDelay;
	public int padding;
	public int selectedRow;
	public int focusIndex;
	public ObjectList entries;
	public String title;
	public Button backButton;
	public Button okButton;
	public Button actionButton;
	public Button cancelButton;
	public Button extraButton;
	public Button leftButton3;
	public Button scrollButton;
	public boolean showingMessage;
	public boolean clickToSelect;
	
	/**
	 * Width is the screen width less 30, capped at maxWidth. Height starts at 180 and is capped at
	 * the screen height minus GameCanvas.fieldHeight.
	 */
	public ListPopup(byte layout, ObjectList list, String title, int maxWidth, int maxHeight) {
		super(layout);
		hint = "";
		rowsHeight = 0;
		widgets = new ObjectList();
		scrollDelay = 0;
		padding = 5;
		selectedRow = 0;
		this.title = "";
		showingMessage = false;
		clickToSelect = false;
		entries = list;
		hint = Strings.defaultHint;
		this.title = title;
		width = GameConfig.screenWidth - 30;
		spacing = 34;
		if (width > maxWidth) {
			width = maxWidth;
		}
		if ((height = 180) > GameConfig.screenHeight - GameCanvas.fieldHeight) {
			height = GameConfig.screenHeight - GameCanvas.fieldHeight;
		}
		originX = GameConfig.centerX - width / 2;
		originY = GameConfig.centerY - height / 2;
		// The list area is what remains after the title band, 10 pixels and a button row; a
		// 20-pixel field and 30-pixel buttons give 180 - 20 - 10 - 30 = 120.
		rowsHeight = height - GameCanvas.fieldHeight - 10 - Button.defaultHeight;
		backButton = new Button(Strings.backLabel, 0, 0, this);
		okButton = new Button(Strings.okLabel, 2, 0, this);
		leftButton3 = new Button(Strings.leftLabel, -1, 0, this);
		scrollButton = new Button(Strings.menuTitle, 100, 0, this);
		widgets.clear();
		widgets.add(backButton);
		// With pointer input the OK button sits at the right end of the title strip as
		// focusedButton and is left out of widgets, which then holds only backButton.
		if (GameCanvas.hasPointerEvents) {
			okButton.layout(originX + 20 + width - 40, originY + GameCanvas.fieldHeight / 2 - 2 + 8, BasePanel.fontLarge, "");
			focusedButton = okButton;
		} else {
			widgets.add(okButton);
		}
		focusIndex = 0;
		scroller = new Motion();
		layoutButtons(0, widgets);
		actionButton = new Button(Strings.actionLabel, 4, 0, this);
		cancelButton = new Button(Strings.cancelLabel, 5, 0, this);
		extraButton = new Button(Strings.extraLabel, 6, 0, this);
		defaultButton = okButton;
		secondButton = scrollButton;
		firstButton = backButton;
	}
	
	public void onMouseDown(int action, int index) {
		switch (action) {
		case -1:
			if (selected != null) {
				ServerPacketSender.getInstance().sendChatOrCommand(selected.key);
			}
			break;
		case 0:
			onCancel();
			break;
		case 1:
			onSelect();
			break;
		// Returns to the parent's own parent, or to the player info screen when there is no
		// parent.
		case 2:
			if (parent != null) {
				parent.enterFrom(parent.parent);
			} else {
				GameCanvas.playerInfo.enter();
			}
			break;
		case 4:
			if (selected != null) {
				WorldScene.sendChat(selected.name);
			}
			break;
		case 5:
			if (selected != null) {
				GameCanvas.chatMenu.addMessage(selected.name, "", "", (byte) 0, true);
				GameCanvas.chatMenu.enterFrom(GameCanvas.playerInfo);
			}
			break;
		case 6:
			if (selected != null) {
				ServerPacketSender.getInstance().sendByteString((byte) 0, selected.key);
			}
			break;
		case 100:
			onSelect();
			break;
		}
	}
	
	public final void updateClip() {
		// The scroll range is the overflow of all rows past the visible area plus padding at both
		// ends. With 10 entries it is 340 - 120 + 10 = 230, and it is negative when the rows fit.
		int contentHeight = entries.size() * spacing - rowsHeight + (padding << 1);
		scroller = new Motion(originX, originY + GameCanvas.fieldHeight, width, rowsHeight, 0, 0, contentHeight, true);
	}
	
	public final void enterFrom(Screen from) {
		super.enterFrom(from);
		onShown();
		refreshSelection();
	}
	
	public void onShown() {
	}
	
	public final void update(Graphics2 g) {
		// The parent is painted first so the popup draws over it. Nothing of the popup is drawn
		// while the chat menu is the current screen.
		if (parent != null) {
			parent.update(g);
		}
		if (GameCanvas.screen == GameCanvas.chatMenu) {
			return;
		}
		GameCanvas.clipToScreen(g);
		paintTitle(g);
		g.setClip(originX, originY + GameCanvas.fieldHeight + padding, width, rowsHeight - padding);
		// Rows are drawn in list coordinates and shifted up by the scroll target, inside a clip
		// that keeps them within the list area.
		g.translate(0, -scroller.target);
		int cx = originX + 30;
		int cy = originY + GameCanvas.fieldHeight + 10;
		if (showingMessage) {
			Dialog.cursorAnim.draw(GameCanvas.frameCounter % Dialog.cursorAnim.count, originX + width / 2, cy + spacing, 0, 3, g);
		} else {
			if (entries.size() == 0) {
				BodyFont.drawString(g, hint, originX + width / 2, originY + height / 2, 2);
			} else {
				// The highlight shows only for a valid row, and only while the menu can show or
				// the post-tap scrollDelay is still counting down.
				if (selectedRow >= 0 && (GameCanvas.canShowMenu() || scrollDelay > 0)) {
					paintCursor(g, cx, cy - 2, width - 40);
				}
				for (int i = 0; i < entries.size(); ++i) {
					ChatEntry entry = (ChatEntry) entries.get(i);
					paintEntry(g, entry, cx, cy, i, width - 60);
					cy += spacing;
				}
			}
		}
		GameCanvas.clipToScreen(g);
		if (widgets != null) {
			for (int j = 0; j < widgets.size(); ++j) {
				Button btn = (Button) widgets.get(j);
				btn.update(g, btn.anchorX, btn.anchorY);
			}
		}
		if (focusedButton != null) {
			focusedButton.update(g, focusedButton.anchorX, focusedButton.anchorY);
		}
	}
	
	public void paintTitle(Graphics2 g) {
		drawPopupFrame(g, originX, originY, width, height, height);
		g.setColor(-805042);
		g.fillRoundRect(originX + 20, originY + GameCanvas.fieldHeight / 2 - 2, width - 40, 16, 4, 4);
		TitleFont.drawString(g, title, originX + width / 2, originY + GameCanvas.fieldHeight / 2, 2);
	}
	
	public void paintCursor(Graphics2 g, int x, int y, int w) {
		x -= 10;
		g.setColor(-4147789);
		// y is already in scrolled list coordinates, so the band lands on row selectedRow; row 3
		// with spacing 34 starts 102 pixels below y.
		g.fillRect(x + padding / 2, y + selectedRow * spacing, w - padding / 2, spacing);
	}
	
	public void paintEntry(Graphics2 g, ChatEntry entry, int x, int y, int index, int w) {
	}
	
	public void onShow() {
		scroller.settle();
		if (parent != null) {
			parent.onShow();
		}
		// scrollDelay only counts down outside battle and while no other popup is open.
		if (!GameCanvas.battleScene.active && GameCanvas.popup == null) {
			if (scrollDelay > 0) {
				--scrollDelay;
			}
		}
	}
	
	public final void handleKeyButtons() {
		boolean changed = false;
		if (widgets != null) {
			int btnCount = widgets.size();
			if (GameCanvas.canShowMenu() && btnCount > 0) {
				int oldIdx = focusIndex;
				// Action groups 0 and 2 step focus among the buttons, while 1 and 3 step the row.
				// Each held group is released so one press moves one step.
				if (GameCanvas.isActionGroupHeld(0)) {
					--focusIndex;
					GameCanvas.releaseActionGroup(0);
				} else if (GameCanvas.isActionGroupHeld(2)) {
					++focusIndex;
					GameCanvas.releaseActionGroup(2);
				}
				focusIndex = PanelRenderer.clampIndex(focusIndex, btnCount - 1, false);
				if (oldIdx != focusIndex && GameCanvas.canShowMenu()) {
					for (int i = 0; i < btnCount; ++i) {
						Button btn = (Button) widgets.get(i);
						if (i == focusIndex) {
							btn.hovered = true;
						} else {
							btn.hovered = false;
						}
					}
				}
			}
		}
		if (GameCanvas.isActionGroupHeld(1)) {
			--selectedRow;
			GameCanvas.releaseActionGroup(1);
			changed = true;
		} else if (GameCanvas.isActionGroupHeld(3)) {
			++selectedRow;
			GameCanvas.releaseActionGroup(3);
			changed = true;
		}
		if (changed) {
			selectedRow = PanelRenderer.clampIndex(selectedRow, entries.size() - 1, false);
			// Scrolls so the bottom edge of the selected row sits at mid-view; row 5 with spacing
			// 34 and rowsHeight 120 gives 204 - 60 = 144.
			scroller.setPos((selectedRow + 1) * spacing - rowsHeight / 2);
		}
		if (GameCanvas.keyDown[5]) {
			GameCanvas.clearKey(5);
			if (widgets != null && focusIndex < widgets.size()) {
				Button btn = (Button) widgets.get(focusIndex);
				btn.activate();
			}
		}
		updateButtons();
	}
	
	public final void handleClick() {
		scroller.trackX();
		super.handleClick();
		if (widgets != null) {
			for (int i = 0; i < widgets.size(); ++i) {
				Button btn = (Button) widgets.get(i);
				btn.handleInput();
			}
		}
		if (GameCanvas.tapped && entries.size() > 0 && GameCanvas.isPointInRect(originX, originY + GameCanvas.fieldHeight, width, rowsHeight)) {
			GameCanvas.tapped = false;
			// Converts the tap to a row index in list coordinates. A tap 40 pixels below the list
			// top, with the list scrolled by 34, gives 74 / 34 = row 2.
			int selIdx = (GameCanvas.pointerY - (originY + GameCanvas.fieldHeight) + scroller.target) / spacing;
			if (selIdx >= 0 && selIdx < entries.size()) {
				// a tap near the right end of a row (not the first) picks the entry itself
				if (clickToSelect && GameCanvas.pointerX < originX + 30 + (width - 60) + 15 && GameCanvas.pointerX > originX + 30 + (width - 60) - 15 && selIdx > 0) {
					ChatEntry entry = (ChatEntry) entries.get(selIdx);
					onEntrySelected(entry);
				} else {
					selectedRow = selIdx;
					onSelect();
					// Keeps the highlight drawn for five onShow countdown steps after a tap.
					scrollDelay = 5;
				}
			}
		}
	}
	
	public final void refreshSelection() {
		updateClip();
		// Only devices without pointer input correct the row. An empty list sets -1, which hides
		// the highlight, and a row past the end returns to 0.
		if (!GameCanvas.hasPointerEvents) {
			if (entries.size() == 0) {
				selectedRow = -1;
			}
			if (selectedRow >= entries.size()) {
				selectedRow = 0;
			}
		}
	}
	
	public void onSelect() {
	}
	
	public void onCancel() {
	}
	
	public void onEntrySelected(ChatEntry entry) {
	}
}
