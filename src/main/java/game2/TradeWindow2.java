/*
 * Drives a trade screen. The player's inventory grid (Player.minions) scrolls on the left. A side
 * panel holds eight offer slots: indices 0–3 hold ownSide's cards and 4–7 hold otherSide's, with a
 * name row and a value row for each side. selectionHidden selects where the cursor is: 0 is the
 * inventory grid and 1 is the offer panel. Every button id is routed into onMouseDown, which sends
 * opcodes through ServerPacketSender. Confirm buttons in dialogs come back as ids 3 or 7.
 * ownSide.skillSlot (0, 1 or 2) decides which action buttons are offered and which frames are
 * painted around the offers.
 */
package game2;

import com.dorverio.onepiece4.Graphics2;
import com.dorverio.onepiece4.ObjectList;
import com.dorverio.onepiece4.SpriteImage;
import game2.com.dorverio.onepiece.text.TextRenderer;
import game2.com.dorverio.onepiece.text.ValueRenderer;

public final class TradeWindow2 extends BoardScreen {

	/**
	 * Four anchor points: own name, own value, other name, other value.
	 */
	private int[][] slotPositions2;
	private Button acceptButton;
	private Button cancelButton;
	private Button tradeButton;
	private Button readyButton;
	private Button removeButton;
	private Button closeButton;
	private PromptDialog activeDialog;
	private int panelX;
	private int panelY;
	/**
	 * The Actors serve only as holders: name, buffs as the offered cards, lastHeal as the shown
	 * value, skillSlot as the offer state, and speech with its bubble.
	 */
	public Actor ownSide;
	public Actor otherSide;
	public static TradeWindow2 instance;

	// registers the class with the runtime before the static setup runs
	static {
		Static.regClass(65);
		cinitclone();
	}

	/**
	 * flags is ignored; the superclass always receives 6.
	 */
	public TradeWindow2(byte flags) {
		super((byte)6);
	}

	public final void initSlots(byte flags) {
		// Limits cellSize so eight cells fit in width - 30. For example, width 270 with cellSize
		// 32 gives 256 > 240, so cellSize becomes 30.
		if (cellSize << 3 > width - 30) {
			cellSize = (width - 30) / 8;
		}
		// Trims the grid to whole cells. For example, 250 with cells of 30 becomes 240.
		gridWidth -= gridWidth % cellSize;
		// Centres a block of four cells, each with a pitch of cellSize + 2, in the space right of
		// the grid; the shift operator binds after the addition.
		panelX = boardX + gridWidth + (width - gridWidth) / 2 - (cellSize + 2 << 1);
		panelY = gridY;
		// The own value row sits just under the own slots at panelY+15. The other value row sits
		// just under the other slots at panelY+45+cellSize.
		slotPositions2 = MoveController.createGrid(4, 2);
		slotPositions2[0][0] = panelX;
		slotPositions2[0][1] = panelY;
		slotPositions2[1][0] = panelX;
		slotPositions2[1][1] = panelY + 18 + cellSize + 1;
		slotPositions2[2][0] = panelX;
		slotPositions2[2][1] = panelY + 18 + cellSize + 13;
		slotPositions2[3][0] = panelX;
		slotPositions2[3][1] = panelY + 18 + cellSize + 15 + cellSize + 18;
		slotPositions = MoveController.createGrid(8, 2);

		int i1 = 0;
		while (i1 < slotPositions.length) {
			// Slot i lies in column i%4 and row i/4. For example, i=5 gives x = panelX + cellSize
			// + 2 and y = panelY + 45 + cellSize.
			slotPositions[i1][0] = panelX + i1 % 4 * (cellSize + 2);
			slotPositions[i1][1] = panelY + 15 + i1 / 4 * (30 + cellSize);
			i1++;
		}

		columns = gridWidth / cellSize;

		// The scroll range is the number of rows needed for Player.maxHealth3 entries, rounded up,
		// in pixels, minus the visible height. For example, 20 entries in 8 columns need 3 rows,
		// and cellSize 30 gives 90 - gridHeight.
		int i2 = ((Player.maxHealth3 - 1) / columns + 1) * cellSize - gridHeight;
		scroller = new Motion(gridX, gridY, gridWidth, gridHeight, 0, 0, i2, true);
		ownSide = new Actor();
		ownSide.name = WorldScene.gameState.name;
		// Names over 12 characters are cut to their first 8 plus "...".
		if (ownSide.name.length() > 12) {
			ownSide.name = (new StringBuffer(String.valueOf(WorldScene.gameState.name.substring(0, 8)))).append("...").toString();
		}
		otherSide = new Actor();
		activeDialog = new PromptDialog();
		// Each button id is a case of onMouseDown; backButton uses -1.
		actionButton = new Button(Strings.labelAction, 0, this);
		cancelButton = new Button(Strings.labelCancel, 1, this);
		acceptButton = new Button(Strings.labelAccept, 2, this);
		tradeButton = new Button(Strings.labelTrade, 4, this);
		removeButton = new Button(Strings.labelRemove, 5, this);
		readyButton = new Button(Strings.labelReady, 6, this);
		closeButton = new Button(Strings.labelClose, 8, this);
		backButton = new Button(Strings.labelBack, -1, this);
		if (GameCanvas.hasPointerEvents) {
			backButton.layout(boardX + width - 15, boardY - 15 + 10 + 8, BasePanel.fontLarge, "");
			// tradeButton and removeButton share the places of acceptButton and cancelButton.
			// setSelection adds only one of these pairs, chosen by skillSlot.
			cancelButton.layout(boardX + gridWidth + (width - gridWidth) / 2 - 4 + Button.defaultWidth / 2, boardY + height - Button.defaultHeight / 2 - 5, null, cancelButton.name);
			acceptButton.layout(boardX + gridWidth + (width - gridWidth) / 2 - Button.defaultWidth / 2 + 4, boardY + height - Button.defaultHeight / 2 - 5, null, acceptButton.name);
			widgetGroup.add(cancelButton);
			widgetGroup.add(acceptButton);
			removeButton.layout(boardX + gridWidth + (width - gridWidth) / 2 + Button.defaultWidth / 2 - 4, boardY + height - Button.defaultHeight / 2 - 5, null, removeButton.name);
			tradeButton.layout(boardX + gridWidth + (width - gridWidth) / 2 - Button.defaultWidth / 2 + 4, boardY + height - Button.defaultHeight / 2 - 5, null, tradeButton.name);
			int targetBarWidth = TextRenderer.measure(ownSide.name);
			// The ready button sits right after the measured own name.
			readyButton.layoutFor(panelX + targetBarWidth + 13, panelY + 4, GameHud.otherImages[1], "", 2);
			widgetGroup.add(readyButton);
			refreshButtonStates();
		}
		// One card entry for each of the eight panel slots.
		BoardScreen.slots = new Card[slotPositions.length];
		title = Strings.labelTrade;
		if (!GameCanvas.hasPointerEvents) {
			rightButton = backButton;
			leftButton = actionButton;
		}

		lowerMiddleButton = actionButton;
		lowerLeftButton = closeButton;
		lowerRightButton = backButton;
	}

	private void refreshButtonStates() {
		for (int i1 = 0; i1 < widgetGroup.size(); i1++) {
			// Every widget in widgetGroup is cast to Button, so the group must hold only buttons.
			Button button = (Button)widgetGroup.get(i1);
			button.stackCount = 1;
		}

	}

	/**
	 * i is the button id. j is the extra value carried by the confirm buttons: 0 from the quantity
	 * dialog, 1 from the warning dialog.
	 */
	public final void onMouseDown(int i, int j) {
		switch (i) {
		default:
			break;

		case -1:
			if (parent != null) {
				parent.enterFrom(parent.parent);
			} else {
				GameCanvas.playerInfo.reset();
			}
			ServerPacketSender.getInstance().sendMixedWithString((byte)5, (short)0, (byte)0, 1, "");
			break;

		case 0:
			if (selectedItem != null) {
				// Cards of type 3, or cards already on offer, skip the warning and are sent with
				// quantity 1.
				if (selectedItem.cardType != 3 && !containsItem(selectedItem)) {
					activeDialog.showMessage(Strings.labelTradeRequest, new Button(Strings.labelConfirm, 3, 1, this), true, Strings.labelWarning);
					GameCanvas.popup = activeDialog;
					break;
				}
				ServerPacketSender.getInstance().sendMixedWithString((byte)1, selectedItem.itemCode, selectedItem.cardType, 1, "");
			}
			break;

		case 1:
			ServerPacketSender.getInstance().sendMixedWithString((byte)3, (short)0, (byte)0, 1, "");
			break;

		case 2:
			activeDialog.showMessage(Strings.labelQuantity, new Button(Strings.labelConfirm, 3, 0, this), true, Strings.labelAccept);
			GameCanvas.popup = activeDialog;
			break;

		case 3:
			int i1 = 0;
			try {
				// Non-numeric or negative input becomes 0.
				i1 = Integer.parseInt(activeDialog.inputField.getText());
				if (i1 < 0) {
					i1 = 0;
				}
			} catch (Exception _ex) {
				i1 = 0;
			}
			if (j == 0) {
				ServerPacketSender.getInstance().sendMixedWithString((byte)1, (short)0, (byte)6, i1, "");
			} else if (j == 1) {
				ServerPacketSender.getInstance().sendMixedWithString((byte)1, selectedItem.itemCode, selectedItem.cardType, i1, "");
			}
			GameCanvas.closeAll();
			// The next prompt gets a new dialog instead of reusing this one.
			activeDialog = new PromptDialog();
			break;

		case 4:
			ServerPacketSender.getInstance().sendMixedWithString((byte)4, (short)0, (byte)0, 1, "");
			break;

		case 5:
			ServerPacketSender.getInstance().sendMixedWithString((byte)5, (short)0, (byte)0, 1, "");
			if (parent != null) {
				parent.enterFrom(parent.parent);
			} else {
				GameCanvas.playerInfo.reset();
			}
			break;

		case 6:
			activeDialog.showMessage(Strings.labelSubmit, new Button(Strings.labelName, 7, this), false, Strings.labelReady);
			GameCanvas.popup = activeDialog;
			break;

		case 7:
			String s;
			// Empty text is not sent. Text that is sent becomes the own speech, which refreshOffer
			// turns into a bubble.
			if ((s = activeDialog.inputField.getText()) != null && s.length() > 0) {
				ServerPacketSender.getInstance().sendMixedWithString((byte)2, (short)0, (byte)0, 1, s);
				ownSide.speech = s;
			}
			GameCanvas.closeAll();
			activeDialog = new PromptDialog();
			break;

		case 8:
			// option menu: the ready button plus the buttons fitting the own offer state
			ObjectList menu = new ObjectList();
			readyButton.name = Strings.labelReady;
			menu.add(readyButton);
			// Any other skillSlot value leaves only the ready button in the menu.
			if (ownSide.skillSlot == 0) {
				menu.add(acceptButton);
				menu.add(cancelButton);
			} else if (ownSide.skillSlot == 1) {
				menu.add(tradeButton);
				menu.add(removeButton);
			} else if (ownSide.skillSlot == 2) {
				menu.add(removeButton);
			}
			GameCanvas.menuPanel.show(menu, 2, Strings.labelMenu);
			break;
		}
		return;
	}

	public final void paintOverlay(Graphics2 g) {
		TextRenderer.drawText(g, ownSide.name, slotPositions2[0][0], slotPositions2[0][1], 0);
		PanelRenderer.numberFont.drawText(0, slotPositions2[1][0] + PanelRenderer.numberFont.charWidth / 2, slotPositions2[1][1] + 5, 0, 3, g);
		ValueRenderer.drawValue(g, PanelRenderer.formatDuration(ownSide.lastHeal), slotPositions2[1][0] + PanelRenderer.numberFont.charWidth + 1, slotPositions2[1][1], 0);
		TextRenderer.drawText(g, otherSide.name, slotPositions2[2][0], slotPositions2[2][1], 0);
		PanelRenderer.numberFont.drawText(0, slotPositions2[3][0] + PanelRenderer.numberFont.charWidth / 2, slotPositions2[3][1] + 5, 0, 3, g);
		ValueRenderer.drawValue(g, PanelRenderer.formatDuration(otherSide.lastHeal), slotPositions2[3][0] + PanelRenderer.numberFont.charWidth + 1, slotPositions2[3][1], 0);
		// These filled frames match the slot rows, own at panelY+15 and other at
		// panelY+45+cellSize. The blue frame for state 2 is one pixel larger on each side than the
		// red one.
		if (ownSide.skillSlot > 0) {
			g.setColor(0xffff0000);
			g.fillRect(panelX - 2, panelY - 2 + 15, (cellSize + 2 << 2) + 4, cellSize + 4);
		}
		if (ownSide.skillSlot == 2) {
			g.setColor(0xff0000ff);
			g.fillRect(panelX - 3, panelY - 3 + 15, (cellSize + 2 << 2) + 6, cellSize + 6);
		}
		if (otherSide.skillSlot > 0) {
			g.setColor(0xffff0000);
			g.fillRect(panelX - 2, panelY - 2 + 45 + cellSize, (cellSize + 2 << 2) + 4, cellSize + 4);
		}
		if (otherSide.skillSlot == 2) {
			g.setColor(0xff0000ff);
			g.fillRect(panelX - 3, panelY - 3 + 45 + cellSize, (cellSize + 2 << 2) + 6, cellSize + 6);
		}
	}

	public final void paintSlots(Graphics2 g) {
		int i1 = 0;
		while (i1 < slotPositions.length) {
			PanelRenderer.drawSlotFrame(g, slotPositions[i1][0], slotPositions[i1][1], cellSize, cellSize, (byte)1, 3);
			i1++;
		}
		// Own cards fill slots 0–3 and the other side's cards fill 4–7, placed by list position.
		for (int i3 = 0; i3 < ownSide.buffs.size(); i3++) {
			Card card;
			if ((card = (Card)ownSide.buffs.get(i3)).cardType == 3) {
				card.drawIcon(g, slotPositions[i3][0] + cellSize / 2, slotPositions[i3][1] + cellSize / 2, cellSize);
			}
			card.drawCard(g, slotPositions[i3][0] + cellSize / 2, slotPositions[i3][1] + cellSize / 2, cellSize);
		}

		for (int i2 = 0; i2 < otherSide.buffs.size(); i2++) {
			Card card;
			if ((card = (Card)otherSide.buffs.get(i2)).cardType == 3) {
				card.drawIcon(g, slotPositions[i2 + 4][0] + cellSize / 2, slotPositions[i2 + 4][1] + cellSize / 2, cellSize);
			}
			card.drawCard(g, slotPositions[i2 + 4][0] + cellSize / 2, slotPositions[i2 + 4][1] + cellSize / 2, cellSize);
		}

		// The cursor box is drawn only in panel mode. A second inner box is added unless
		// smallScreen is set.
		if (selectionHidden == 1) {
			for (int i = 0; i < slotPositions.length; i++) {
				if (selectedIndex == i) {
					g.setColor(0xffffffff);
					g.drawRect(slotPositions[i][0] + 1, slotPositions[i][1] + 1, cellSize - 2, cellSize - 2);
					if (!GameCanvas.smallScreen) {
						g.drawRect(slotPositions[i][0] + 2, slotPositions[i][1] + 2, cellSize - 4, cellSize - 4);
					}
				}
			}

		}
	}

	public final void paintFooter(Graphics2 g) {
		if (ownSide.speechBubble != null) {
			ownSide.speechBubble.update(g);
		}
		if (otherSide.speechBubble != null) {
			otherSide.speechBubble.update(g);
		}
	}

	public final void paintSlotItem(Graphics2 g, int i, int j, Card item) {
		// Marks inventory cards already on offer. The call that first loads the icon draws
		// nothing.
		if (containsItem(item)) {
			if (PanelRenderer.tradeIcon == null) {
				PanelRenderer.tradeIcon = SpriteImage.loadScaled("/interface/icontrade2.png");
			} else {
				g.drawSprite(PanelRenderer.tradeIcon, i, j, 36);
			}
		}
	}

	public final void onShow() {
		super.onShow();
		refreshOffer(ownSide);
		refreshOffer(otherSide);
		if (GameCanvas.hasPointerEvents) {
			// Case 8 sets the ready label for the menu; once the menu is closed, pointer devices
			// show the button without text again.
			if (!GameCanvas.menuPanel.openState && readyButton.name.length() > 0) {
				readyButton.name = "";
			}
		}
	}

	public final void handleKeyButtons() {
		boolean flag = false;
		if (selectionHidden == 0) {
			// In the grid, group 0 steps one cell back, with no lower bound here because
			// refreshSelection clamps it. Group 2 steps forward, or jumps to panel slot 0 from the
			// last column or the last item. Groups 1 and 3 move a whole row.
			if (GameCanvas.isActionGroupHeld(0)) {
				selectedIndex--;
				GameCanvas.releaseActionGroup(0);
				flag = true;
			} else if (GameCanvas.isActionGroupHeld(2)) {
				if (selectedIndex % columns != columns - 1 && selectedIndex < Player.minions.size() - 1) {
					selectedIndex++;
				} else {
					selectionHidden = 1;
					selectedIndex = 0;
				}
				GameCanvas.releaseActionGroup(2);
				flag = true;
			} else if (GameCanvas.isActionGroupHeld(1)) {
				if (selectedIndex >= columns) {
					selectedIndex -= columns;
				}
				GameCanvas.releaseActionGroup(1);
				flag = true;
			} else if (GameCanvas.isActionGroupHeld(3)) {
				if (selectedIndex < Player.minions.size() - columns) {
					selectedIndex += columns;
				}
				GameCanvas.releaseActionGroup(3);
				flag = true;
			}
		} else if (selectionHidden == 1) {
			// In the panel, which is 4 columns by 2 rows, stepping back from column 0 returns to
			// inventory index 0. Forward stops at column 3, and only a real move counts as a
			// change.
			if (GameCanvas.isActionGroupHeld(0)) {
				if (selectedIndex % 4 == 0) {
					selectionHidden = 0;
					selectedIndex = 0;
				} else {
					selectedIndex--;
				}
				GameCanvas.releaseActionGroup(0);
				flag = true;
			} else if (GameCanvas.isActionGroupHeld(2)) {
				if (selectedIndex % 4 < 3) {
					selectedIndex++;
					flag = true;
				}
				GameCanvas.releaseActionGroup(2);
			} else if (GameCanvas.isActionGroupHeld(1)) {
				if (selectedIndex >= 4) {
					selectedIndex -= 4;
				}
				GameCanvas.releaseActionGroup(1);
				flag = true;
			} else if (GameCanvas.isActionGroupHeld(3)) {
				if (selectedIndex < 4) {
					selectedIndex += 4;
				}
				GameCanvas.releaseActionGroup(3);
				flag = true;
			}
		}
		if (flag) {
			refreshSelection();
		}
		super.handleKeyButtons();
		handleKeyLeft();
	}

	public final void handleClick() {
		// A release inside the grid only switches to grid mode and keeps selectedIndex. Otherwise
		// the eight panel slots are hit-tested.
		if (!GameCanvas.wasReleasedIn(gridX, gridY, gridWidth, gridHeight)) {
			for (int i1 = 0; i1 < slotPositions.length; i1++) {
				if (GameCanvas.wasReleasedIn(slotPositions[i1][0], slotPositions[i1][1], cellSize, cellSize)) {
					selectionHidden = 1;
					selectedIndex = i1;
					refreshSelection();
					break;
				}
			}

		} else {
			selectionHidden = 0;
		}
		super.handleClick();
	}

	public final void refreshSelection() {
		isPendingAction = false;
		if (selectionHidden == 0) {
			// Without a pointer, the view scrolls so the selected row sits mid-screen. For
			// example, index 17 with 8 columns is row 2, which gives 3*cellSize - height/2.
			selectedIndex = PanelRenderer.clampIndex(selectedIndex, Player.minions.size() - 1, false);
			if (!GameCanvas.hasPointerEvents) {
				scroller.setPos((selectedIndex / columns + 1) * cellSize - height / 2);
			}
		}
		if (selectedIndex >= 0) {
			setSelection(buildSelection());
		}
	}

	public final ObjectList buildSelection() {
		ObjectList obj = null;
		if (selectionHidden == 0) {
			Card card;
			// A null entry keeps the previously selected card.
			if ((card = (Card)Player.minions.get(selectedIndex)) != null) {
				selectedItem = card;
			}
			if (selectedItem != null) {
				actionButton.name = Strings.labelAction;
				// The action label changes when the card is already on offer.
				if (containsItem(selectedItem)) {
					actionButton.name = Strings.labelSelectItem;
				}
				obj = Card.collectFromInventory();
			}
		} else if (selectionHidden == 1) {
			// Panel mode selects the card in the slot, or null when the slot is empty, and returns
			// no button list.
			selectedItem = null;
			if (selectedIndex < 4) {
				Card card;
				if (selectedIndex < ownSide.buffs.size() && (card = (Card)ownSide.buffs.get(selectedIndex)) != null) {
					selectedItem = card;
				}
			} else {
				Card card;
				if (selectedIndex < 8 && selectedIndex - 4 < otherSide.buffs.size() && (card = (Card)otherSide.buffs.get(selectedIndex - 4)) != null) {
					selectedItem = card;
				}
			}
		}
		return obj;
	}

	public final void setSelection(ObjectList items) {
		super.leftButton = null;
		super.centerButton = null;
		super.widgetGroup.clear();
		if (items != null) {
			if (GameCanvas.hasPointerEvents) {
				// With a pointer, the given list becomes the widget group, and only its first two
				// buttons get styling.
				super.widgetGroup = items;
				for (int i1 = 0; i1 < super.widgetGroup.size(); i1++) {
					Button button = (Button)super.widgetGroup.get(i1);
					if (i1 == 0) {
						button = PanelRenderer.styleButton(button, 1);
					}
					if (i1 == 1) {
						PanelRenderer.styleButton(button, 2);
					}
				}
			} else {
				for (int i2 = 0; i2 < items.size(); i2++) {
					Button button = (Button)items.get(i2);
					if (i2 == 0) {
						super.centerButton = button;
					}
					if (i2 == 1) {
						super.leftButton = button;
					}
				}

			}
		}
		// The back, ready and offer-state buttons are always appended after the selection's own
		// buttons.
		if (GameCanvas.hasPointerEvents) {
			super.widgetGroup.add(backButton);
			super.widgetGroup.add(readyButton);
			if (ownSide.skillSlot == 0) {
				super.widgetGroup.add(cancelButton);
				super.widgetGroup.add(acceptButton);
			} else if (ownSide.skillSlot == 1) {
				super.widgetGroup.add(tradeButton);
				super.widgetGroup.add(removeButton);
			} else if (ownSide.skillSlot == 2) {
				super.widgetGroup.add(removeButton);
			}
		} else {
			super.rightButton = backButton;
			super.leftButton = closeButton;
		}
		refreshButtonStates();
	}

	public final boolean hasUnit(short i, byte j) {
		return false;
	}

	public final void resolveTurn() {
		isPendingAction = false;
		refreshSelection();
	}

	public final void advanceState() {
	}

	private boolean containsItem(Card item) {
		for (int i1 = 0; i1 < ownSide.buffs.size(); i1++) {
			Card match;
			// Cards match when both itemCode and cardType are equal.
			if ((match = (Card)ownSide.buffs.get(i1)).itemCode == item.itemCode && match.cardType == item.cardType) {
				return true;
			}
		}

		return false;
	}

	public final void showInventory() {
		for (int i1 = 0; i1 < widgetGroup.size(); i1++) {
			Button button;
			if ((button = (Button)widgetGroup.get(i1)) != backButton) {
				widgetGroup.remove(button);
				// Stepping back after a removal re-checks the element that shifted into this
				// index.
				i1--;
			}
		}

		widgetGroup.add(tradeButton);
		widgetGroup.add(removeButton);
		if (GameCanvas.hasPointerEvents) {
			widgetGroup.add(readyButton);
		}
		refreshButtonStates();
	}

	public final void showTradeMenu() {
		for (int i1 = 0; i1 < widgetGroup.size(); i1++) {
			Button button;
			if ((button = (Button)widgetGroup.get(i1)) != backButton) {
				widgetGroup.remove(button);
				i1--;
			}
		}

		// showTradeMenu centres the remove button alone, because no partner button shares the row.
		removeButton.layout(boardX + gridWidth + (width - gridWidth) / 2, boardY + height - Button.defaultHeight / 2 - 5, null, removeButton.name);
		widgetGroup.add(removeButton);
		if (GameCanvas.hasPointerEvents) {
			widgetGroup.add(readyButton);
		}
		refreshButtonStates();
	}

	private void refreshOffer(Actor unit) {
		if (unit.speech != null) {
			String dialog = unit.speech;
			Actor actor = unit;
			String s1 = dialog;
			Actor baseunit = actor;
			// A pending speech string becomes a Tooltip above that side's name row, and the string
			// is then cleared so it is shown once. The bubble is dropped when tick() returns true.
			if (baseunit.speechBubble == null) {
				baseunit.speechBubble = new Tooltip();
			}
			baseunit.speechBubble.setText(s1, true);
			if (baseunit == ownSide) {
				baseunit.speechBubble.setPosition(panelX + baseunit.speechBubble.width / 2, slotPositions2[0][1] - 5);
			} else {
				baseunit.speechBubble.setPosition(panelX + baseunit.speechBubble.width / 2, slotPositions2[2][1] - 5);
			}
			unit.speech = null;
		}
		if (unit.speechBubble != null) {
			if (unit.speechBubble.tick()) {
				unit.speechBubble = null;
			}
		}
	}

	public final void positionPopup() {
		if (selectionHidden == 0) {
			// The popup appears under the selected row, shifted by the current scroll. In panel
			// mode it is right-aligned to the grid at the slot's row.
			placePopup(selectedItem, gridX, gridY + (selectedIndex / columns + 1) * cellSize - scroller.target + 4);
		} else if (selectionHidden == 1) {
			placePopup(selectedItem, gridX + gridWidth - selectedItem.panelWidth, gridY + 15 + selectedIndex / 4 * (30 + cellSize) - scroller.target + 4);
		}
	}

	public final void paintSlotHighlight(Graphics2 g, Card card, int i, int j) {
		// Only cards with a non-zero color get the frame.
		if (card.color != 0) {
			g.drawFrame(PanelRenderer.frameImage, 0, 0, cellSize, cellSize, 0, i, j, 3);
		}
	}

	public static void cinitclone() {
	}

	public static void clears() {
		// Drops the shared static instance.
		instance = null;
	}

}
