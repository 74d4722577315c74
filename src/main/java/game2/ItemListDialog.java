/*
 * A centred, scrollable dialog listing TextBubble entries, each row showing an icon, a label, a
 * level/count figure and a state area. open sizes the dialog to the screen and builds the scroll
 * Motion and the buttons. onShow then runs each frame through settle, handleClick and
 * handleKeyButtons, and update paints the list. selectedIndex7 holds the selection and changes on
 * taps or on key groups 1 and 3. refreshSelection rebuilds the button list so that use appears
 * only for an active entry, and picking an entry sends sendTabAndMode with its row index.
 */
package game2;

import com.dorverio.onepiece4.GameConfig;
import com.dorverio.onepiece4.Graphics2;
import com.dorverio.onepiece4.ObjectList;
import game2.com.dorverio.onepiece.TextFont;

public final class ItemListDialog extends Dialog {

	public static ObjectList itemList;

	private Button use;

	static {
		Static.regClass(19);
		cinitclone();
	}

	public static void cinitclone() {
		itemList = new ObjectList();
	}

	public final void open(String title, ObjectList list) {
		// The previous list is emptied before the field is pointed at list.
		itemList.clear();
		itemList = list;

		dialogWidth = 260;
		dialogHeight = 180;
		if (dialogWidth > GameConfig.screenWidth) {
			dialogWidth = GameConfig.screenWidth;
		}
		// Capped at the screen height, reduced by 26 for the space above the dialog.
		if (dialogHeight > GameConfig.screenHeight - 26) {
			dialogHeight = GameConfig.screenHeight - 26;
		}

		// Centres the dialog, shifted 13 pixels down; e.g. a 240x320 screen caps the width at 240
		// and gives x 0 and y 160 - 90 + 13 = 83.
		dialogX = GameConfig.screenWidth / 2 - dialogWidth / 2;
		dialogY = GameConfig.screenHeight / 2 - dialogHeight / 2 + 13;

		rowHeight = 46;

		this.title = title;
		// The last argument is the total row height minus the visible height; e.g. 5 rows of 46 in
		// a 180-high dialog give 230 - 120 = 110.
		scrollBar = new Motion(dialogX, dialogY + 30 + 8, dialogWidth, dialogHeight - 30 - 10, 0, 0, itemList.size() * rowHeight - (dialogHeight - 60), false);

		use = new Button(Strings.equip, 13, this);
		use = PanelRenderer.decorate(use, 0);

		closeButton = new Button(Strings.close, -1, this);
		// Without pointer events, the first row starts selected and close becomes the right soft
		// button. With pointer events, a row is preselected only when canShowMenu holds, and close
		// is placed above the top edge, 19 pixels lower when there is no custom font.
		if (!GameCanvas.hasPointerEvents) {
			selectedIndex7 = 0;
			rightButton = closeButton;
			closeButton = PanelRenderer.decorate(closeButton, 2);
			refreshSelection();
		} else {
			if (GameCanvas.canShowMenu()) {
				selectedIndex7 = 0;
			} else {
				selectedIndex7 = -1;
			}
			closeButton.layout(dialogX + dialogWidth / 2 + 72, dialogY - 14, BasePanel.fontLarge, "");
			if (PanelRenderer.customFont == null) {
				closeButton.anchorY += 19;
			}
		}

		lowerRightButton = closeButton;

		// Only close is added here; refreshSelection adds use later for an active selection.
		items.add(closeButton);
	}

	public final void onMouseDown(int selectedIndex, int x) {
		switch (selectedIndex) {
		default:
			break;
		// -1 is the close button's id; 13 is use, which sends the selected row index.
		case -1:
			GameCanvas.closeAll();
			break;
		case 13: {
			ServerPacketSender.getInstance().sendTabAndMode((byte) selectedIndex7, (byte) 1);
			break;
		}
		}
	}

	public final void update(Graphics2 g) {	
		PanelRenderer.drawPanelFrame(g, dialogX, dialogY, dialogWidth, dialogHeight, 0);
		if (PanelRenderer.customFont == null) {
			PanelRenderer.drawText(g, title, dialogX + dialogWidth / 2, dialogY, 2, 0, 8);
		} else {
			PanelRenderer.drawText(g, title, dialogX + dialogWidth / 2, dialogY - 19, 2, 0, 8);
		}

		int listX = dialogX + 20 + 10;
		int listY = dialogY + 30 + 8;
		int listWidth = dialogWidth - 20 - 10 - 30;

		paintListFrame(g);
		// paintListFrame has just clipped to the list and translated by the scroll offset, so
		// listY advances in unscrolled list coordinates.
		for (int i = 0; i < itemList.size(); i++) {
			g.setColor(-6124184);
			if (selectedIndex7 == i) {
				g.setColor(-4948685);
				g.fillRect(listX - 1, listY + 5 - 1, listWidth + 2, rowHeight - 10 + 2);
				g.setColor(-2044008);
			}
			g.fillRect(listX, listY + 5, listWidth, rowHeight - 10);

			// --- item cell: frame under the icon ---
			g.drawImage(PanelRenderer.itemFrame, listX + 2 + 16, listY + rowHeight / 2, 3);
			TextBubble e = (TextBubble) itemList.get(i);
			short equipClass = e.code;
			// An empty entry uses icon code 19 in place of its own code.
			if (e.kind == TextBubble.stateNone) {
				equipClass = 19;
			}
			EntityHandle sprite = Assets.findIcon(equipClass, Assets.fallbackTable, (short) 9000);
			if (sprite.target != null) {
				g.drawImage(sprite.target, listX + 2 + 16, listY + rowHeight / 2, 3);
			}

			// name row; placeholder text for an empty entry
			g.setColor(-3561096);
			if (selectedIndex7 == i) {
				g.setColor(-595792);
			}
			g.fillRect(listX + 40, listY + 5 + 4, listWidth - 44, 12);
			if (e.kind == TextBubble.stateNone) { 
				TextFont.header.draw(g, Strings.empty, listX + 40 + 2, listY + 5 + 4, 0);
			} else {
				TextFont.header.draw(g, e.label, listX + 40 + 2, listY + 5 + 4, 0);
				TextFont.body.draw(g, e.level + "/" + e.count, listX + listWidth - 4 - 2, listY + 5 + 4, 1);
			}

			// detail row (scrolls if long) and the state button on the row, only while inside the visible list area
			if (listY + 12 + 12 - scrollBar.target > dialogY + 30 + 8 - 2 && listY + 12 + 12 - scrollBar.target < dialogY + 30 + 8 - 2 + (dialogHeight - 70)) {
				// With kind 0 and a positive width, the detail scrolls by frameCounter modulo
				// width inside a narrow clip, and paintListFrame is called again so that later
				// rows get the list clip back.
				if (e.width > 0 && e.kind == 0) {
					g.setClip(listX + 40, listY + 5 + 12, listWidth - 44, 20);
					TextFont.body.draw(g, e.detail, listX + 40 + 15 - GameCanvas.frameCounter % e.width, listY + 12 + 12, 0);
					paintListFrame(g);
				} else if (e.kind == TextBubble.stateActive) {
					g.drawRegion(PanelRenderer.buttonSheet, 0, 0, 28, 15, 0, listX + listWidth - 20, listY + 30, 3);
					TextFont.label.draw(g, Strings.equip, listX + listWidth - 20 - 10, listY + 25, 1);
				} else if(e.kind == TextBubble.stateDone) {
					g.drawRegion(PanelRenderer.buttonSheet, 0, 15, 28, 15, 0, listX + listWidth - 20, listY + 30, 3);
					TextFont.normal.draw(g, Strings.done, listX + listWidth - 20 - 10, listY + 25, 1);
				} else if(e.kind == TextBubble.stateNone) {
					g.drawRegion(PanelRenderer.buttonSheet, 0, 30, 28, 15, 0, listX + listWidth - 20, listY + 30, 3);
					TextFont.normal.draw(g, Strings.none, listX + listWidth - 20 - 10, listY + 25, 1);
				} else {
					TextFont.body.draw(g, e.detail, listX + 40 + 2, listY + 12 + 12, 0);
				}
			}

			listY += rowHeight;
			// Separators go only between rows, never after the last one.
			if (i < itemList.size() - 1) {
				g.setColor(-2573687);
				g.fillRect(listX + 6, listY - 1, listWidth - 12, 2);
			}
		}

		// Buttons are painted after clipToScreen, at their own anchors.
		GameCanvas.clipToScreen(g);

		if (items != null) {
			for (int i = 0; i < items.size(); i++) {
				Button btn = (Button) items.get(i);
				btn.update(g, btn.anchorX, btn.anchorY);
			}
		}
	}

	private void paintListFrame(Graphics2 g) {
		GameCanvas.clipToScreen(g);
		int listX = dialogX + 30;
		int listY = dialogY + 30 + 8;
		g.setClip(listX - 2, listY - 2, dialogWidth - 60 + 4, dialogHeight - 60);
		g.translate(0, -scrollBar.target);
	}

	public final void onShow() {
		scrollBar.settle();
		handleClick();
		handleKeyButtons();

		if (GameCanvas.hasPointerEvents) {
			// Dragging clears the pointer selection, so a scroll leaves no row highlighted.
			if (GameCanvas.dragging && selectedIndex7 != -1) {
				selectedIndex7 = -1;
			}
		}
	}

	public final void handleClick() {
		scrollBar.trackX();

		if (GameCanvas.tapped && itemList.size() > 0) {
			int listX = dialogX + 30;
			int listY = dialogY + 30 + 8;
			if (GameCanvas.isPointInRect(listX, listY, dialogWidth - 60, dialogHeight - 60)) {
				// E.g. a pointer 40 pixels below the list top with scroll target 110 gives (40 +
				// 110) / 46 = row 3.
				int pos = (GameCanvas.pointerY - listY + scrollBar.target) / rowHeight;
				if (pos >= 0 && pos < itemList.size()) {
					int index = pos;
					TextBubble e = (TextBubble) itemList.get(index);
					if(e.kind == TextBubble.stateActive) {
						// Tapping an active row sends its index at once, without going through the
						// use button.
						ServerPacketSender.getInstance().sendTabAndMode((byte) index, (byte) 1);
					}
					selectedIndex7 = pos;
				}
				// The tap is consumed anywhere inside the list area, even when it hits no row,
				// before the base class handles clicks.
				GameCanvas.tapped = false;
			}
		}

		super.handleClick();
	}

	public final void handleKeyButtons() {
		boolean keyChanged = false;

		// action groups 1 and 3 step the selection up and down
		if (GameCanvas.isActionGroupHeld(1)) {
			selectedIndex7--;
			GameCanvas.releaseActionGroup(1);
			keyChanged = true;
		} else if (GameCanvas.isActionGroupHeld(3)) {
			selectedIndex7++;
			GameCanvas.releaseActionGroup(3);
			keyChanged = true;
		}

		if (keyChanged) {
			// The stepped index goes through clampIndex with the last valid index before the
			// buttons are rebuilt.
			selectedIndex7 = PanelRenderer.clampIndex(selectedIndex7, itemList.size() - 1, false);
			refreshSelection();

			if (GameCanvas.canShowMenu()) {
				// Scrolls the selected row toward the middle; e.g. index 2 with a height of 180
				// gives 3 * 46 - 60 = 78.
				scrollBar.setPos((selectedIndex7 + 1) * rowHeight - (dialogHeight - 60) / 2);
			}
		}

		handleKeyNav();

		if (!GameCanvas.hasPointerEvents) {
			updateBase();
		}
	}

	private void refreshSelection() {
		// Rebuilt on every call: use comes first only for an active selection, and close always
		// comes last. An out-of-range selection leaves centerButton and lowerLeftButton as they
		// were.
		items.clear();

		if (selectedIndex7 >= 0 && selectedIndex7 < itemList.size()) {
			TextBubble e = (TextBubble) itemList.get(selectedIndex7);
			if(e.kind == TextBubble.stateActive) {
				centerButton = use;
				lowerLeftButton = use;
				items.add(use);
			} else {
				centerButton = null;
				lowerLeftButton = null;
			}
		}

		items.add(closeButton);
	}

	public static void clears() {
		itemList = null;
	}
}
