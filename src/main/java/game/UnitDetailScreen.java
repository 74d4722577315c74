/*
 * Shows a unit's picture and stats with command buttons. onScroll turns each button's action
 * number into a packet, a chat call, a submenu or a confirmation popup. Units whose name differs
 * from the hero's displayName get move and upgrade. The hero's own unit gets buttons chosen by
 * Player.clanRole, plus salvage. Submenus and popups are built with this screen as listener, so
 * their buttons come back through onScroll with new action numbers; the amount buttons pass their
 * amount as extra.
 */
package game;

import com.dorverio.onepiece2.ActorList;
import com.dorverio.onepiece2.Canvas2;
import com.dorverio.onepiece2.Fonts;
import com.dorverio.onepiece2.Screen;

public final class UnitDetailScreen extends MessageDialog {
	/**
	 * The unit shown; when it is null, the constructor builds no buttons and update skips the
	 * stats.
	 */
	private Notice unit;
	private int buttonWidth = 120;
	private Widget upgradeButton;
	private Widget healButton;
	private Widget moveButton;
	private Widget attackButton;
	private Widget guardButton;
	private Widget waitButton;
	private Widget sellButton;
	private Widget repairButton;
	private Widget salvageButton;
	private Widget boostButton;
	private Widget dismissButton;
	/**
	 * Dismiss input dialog, created on first use and reused with its text cleared.
	 */
	private ChoiceDialog nameDialog;

	/**
	 * The close button is the focus item. With keys it is the last list entry and is laid out with
	 * the rest; with touch it is added after layout and moved above the frame with the leftBar
	 * sprite and an empty label.
	 */
	public UnitDetailScreen(Notice unit) {
		this.unit = unit;
		if (unit != null) {
			this.items.clear();
			this.focusItem = new Widget(Strings.close, 1, this);
			if (unit.name.compareTo(BattleScene.hero.displayName) != 0) {
				// Only move and upgrade are listed; the other five widgets are kept for the
				// submenu that upgrade opens.
				this.upgradeButton = new Widget(Strings.upgrade, 2, this);
				this.healButton = new Widget(Strings.heal, 10, this);
				this.moveButton = new Widget(Strings.move, 4, this);
				this.attackButton = new Widget(Strings.attack, 5, this);
				this.guardButton = new Widget(Strings.guard, 6, this);
				this.waitButton = new Widget(Strings.waitCommand, 7, this);
				this.sellButton = new Widget(Strings.sell, 8, this);
				this.items.add(this.moveButton);
				this.items.add(this.upgradeButton);
			} else {
				if (Player.clanRole == 0) {
					this.boostButton = new Widget(Strings.boost, 14, this);
					this.items.add(this.boostButton);
					this.dismissButton = new Widget(Strings.dismiss, 15, this);
					this.items.add(this.dismissButton);
				} else if (Player.clanRole == 1) {
					this.boostButton = new Widget(Strings.boost, 14, this);
					this.items.add(this.boostButton);
					this.repairButton = new Widget(Strings.repair, 11, this);
					this.items.add(this.repairButton);
					this.dismissButton = new Widget(Strings.dismiss, 15, this);
					this.items.add(this.dismissButton);
				} else {
					this.repairButton = new Widget(Strings.repair, 11, this);
					this.items.add(this.repairButton);
				}
				this.salvageButton = new Widget(Strings.salvage, 12, this);
				this.items.add(this.salvageButton);
			}
			if (!GameState.hasTouch) {
				this.items.add(this.focusItem);
			}
			this.width = 160;
			this.height = 120;
			// Adds a row of height when clanRole is 0 or 1, or for other roles only without touch.
			if ((Player.clanRole != 1) && (Player.clanRole != 0)) {
				if (!GameState.hasTouch) {
					this.height += GameState.lineHeight + 10;
				}
			} else {
				this.height += GameState.lineHeight + 10;
			}
			this.posX = Screen.halfWidth - this.width / 2;
			this.posY = Screen.halfHeight - this.height / 2;
			this.itemHeight = 27;
			layoutItems(10, false);
			if (GameState.hasTouch) {
				this.items.add(this.focusItem);
				this.focusItem.setLabelAndSprite(Screen.halfWidth + (this.width - 50) / 2, this.posY - GameState.lineHeight / 2, MenuPanel.leftBar, "");
			}
			this.lowerLeftBtn = this.focusItem;
		}
	}

	public final void onScroll(int action, int extra) {
		switch (action) {
		case 1:
			GameState.closeAllPopups();
			break;
		// Reached from the upgrade button, the only widget built with action 2 here, whose branch
		// also creates these five widgets.
		case 2:
			ActorList resultItems = new ActorList();
			resultItems.add(this.attackButton);
			resultItems.add(this.guardButton);
			resultItems.add(this.waitButton);
			if ((Player.clanRole == 0) || (Player.clanRole == 1)) {
				resultItems.add(this.sellButton);
				resultItems.add(this.healButton);
			}
			GameState.sharedMenu.open(resultItems, 2, this.unit.name);
			break;
		// Actions 3 and 9 come from the confirm buttons made in cases 10 and 11; the id is cast to
		// short.
		case 3:
			PacketSender.getInstance().sendTypedValue((byte) 1, this.unit.name,
					(short) this.unit.id, (byte) 0);
			GameState.closeAllPopups();
			break;
		case 4:
			PacketSender.getInstance().sendTypedValue((byte) 2, this.unit.name, 
					(short) this.unit.id, (byte) 0);
			break;
		case 5:
			BattleScene.sendText(this.unit.name);
			break;
		case 6:
			BattleScene.sendChatMessage(this.unit.name);
			break;
		case 7:
			PacketSender.getInstance().sendByteInt((byte) 0, this.unit.id);
			break;
		// The amount choices depend on clanRole: 0 offers 1, 2 and 10, 1 offers 2 and 10, and
		// other roles get an empty menu. Each choice returns action 13 with its amount as extra.
		case 8:
			ActorList selectionItems = new ActorList();
			if (Player.clanRole == 0) {
				Widget w1 = new Widget(Strings.amountOne, 13, 1, this);
				Widget w2 = new Widget(Strings.amountTwo, 13, 2, this);
				Widget w3 = new Widget(Strings.amountTen, 13, 10, this);
				selectionItems.add(w1);
				selectionItems.add(w2);
				selectionItems.add(w3);
			}
			if (Player.clanRole == 1) {
				Widget w2 = new Widget(Strings.amountTwo, 13, 2, this);
				Widget w3 = new Widget(Strings.amountTen, 13, 10, this);
				selectionItems.add(w2);
				selectionItems.add(w3);
			}
			GameState.sharedMenu.open(selectionItems, 2, this.unit.name);
			break;
		case 9:
			PacketSender.getInstance().sendTypedValue((byte) 4, "",(short) this.unit.id, (byte) 0);
			GameState.closeAllPopups();
			break;
		case 10:
			GameState.showPopupWithButton(String.valueOf(Strings.doYouWantTo) + this.unit.name + " " + Strings.confirmSuffix,
					new Widget(Strings.heal, 3, this), true);
			break;
		case 11:
			GameState.showPopupWithButton(String.valueOf(Strings.doYouWantTo) + Strings.confirmSuffix,
					new Widget(Strings.repair, 9, this), true);
			break;
		case 12:
			// Salvage sends no name and no id.
			PacketSender.getInstance().sendTypedValue((byte) 15, "", 0, (byte) 0);
			GameState.closeAllPopups();
			break;
		case 13:
			// extra is the chosen amount, cast to byte; 1, 2 and 10 all fit.
			PacketSender.getInstance().sendTypedValue((byte) 3, this.unit.name, (short) this.unit.id, (byte) extra);
			break;
		case 14:
			// Replaces the left menu with one holding a boost TownMenu built from
			// Player.crewStore, opens it from the chat menu and selects its first entry.
			GameState.closeAllPopups();
			GameState.leftMenu = new ItemListScreen(MenuPanel.panelX, (byte) 0);
			ActorList actorList = new ActorList();
			GameState.leftMenu.dirty = true;
			GameState.boostMenu = new TownMenu(Strings.boost, Player.crewStore, (byte) 4, MenuPanel.panelX);
			GameState.boostMenu.buildMenu();
			actorList.add(GameState.boostMenu);
			GameState.leftMenu.setItems(actorList);
			GameState.leftMenu.cursor = 0;
			GameState.leftMenu.showFrom(GameState.chatMenu);
			GameState.leftMenu.state = 1;
			GameState.leftMenu.selectCurrent();
			break;
		case 15:
			// The dialog is built once with an OK button of action 16; later its text is cleared
			// instead. Either way it becomes the overlay.
			if (this.nameDialog == null) {
				this.nameDialog = new ChoiceDialog();
				Widget w = new Widget(Strings.ok, 16, this);
				this.nameDialog.showInput(Strings.characterName, w, false, Strings.dismiss);
			} else {
				this.nameDialog.inputField.setText("");
			}
			GameState.setOverlay(this.nameDialog);
			break;
		case 16:
			PacketSender.getInstance().sendByteString((byte) 1, this.nameDialog.inputField.getText());
			GameState.closeAllPopups();
		}
	}

	public final void update(Canvas2 c) {
		GameState.translateGraphics(c);
		int y = this.posY + 4;
		int x = this.posX + this.borderSize * 3;
		// The frame is 10 wider and 44 taller than the dialog and reaches 32 above posY for the
		// title strip.
		drawScrollFrameAlt(c, this.posX - 5, this.posY - 32, this.targetWidth + 10, this.height + 44, this.targetWidth + 10);
		c.setColor(-805042);
		c.fillRoundRect(this.posX + this.width / 2 - this.buttonWidth / 2, this.posY - 20, this.buttonWidth, 16, 4, 4);
		PanelSkin.drawGlowText(c, Strings.detailTitle, this.posX + this.targetWidth / 2, this.posY - 18, 2, 6, 5);
		if (this.unit != null) {
			Character.drawRideParts(c, this.unit.sizeA, this.unit.sizeB, this.unit.sizeC, x + (this.borderSize << 1), y + this.borderSize + 45, 2);
			PanelSkin.drawGlowText(c, this.unit.name, x + (this.borderSize << 1) + 16, y + this.borderSize / 2, 0, 0, 7);
			// Stat lines stack one fontHeight apart: type, level, strength from amount, defense
			// from contribution, and salvage from range.
			Fonts.normal.drawString(c, Notice.typeLabel(this.unit.type), x + (this.borderSize << 1) + 16, y + GameState.fontHeight - 1, 0);
			Fonts.normal.drawString(c, String.valueOf(Strings.level) + ": " + this.unit.level, x, y + (GameState.fontHeight << 1) - 1, 0);
			Fonts.normal.drawString(c, String.valueOf(Strings.strengthLabel) + ": " + this.unit.amount, x, y + GameState.fontHeight * 3 - 1, 0);
			Fonts.normal.drawString(c, String.valueOf(Strings.defenseLabel) + ": " + this.unit.contribution, x, y + (GameState.fontHeight << 2) - 1, 0);
			Fonts.normal.drawString(c, String.valueOf(Strings.salvage) + ": " + this.unit.range + " " + Strings.unitSuffix, x, y + GameState.fontHeight * 5 - 1, 0);
		}
		if (this.items != null) {
			for (int i = 0; i < this.items.size(); i++) {
				Widget w;
				(w = (Widget) this.items.get(i)).render(c, w.posX, w.posY);
			}
		}
	}

	public final void onTick() {
		if (this.closing) {
			shrink();
			return;
		}
		grow();
		if (GameState.isTouchAllowed()) {
			handleLeftInput();
		}
		updateButtons();
	}

	/**
	 * Left and right cycle the focus with wrap-around; with 4 items, index 0 goes left to 3 and
	 * index 3 goes right to 0. Key 5 clicks the focused widget.
	 */
	public final void handleLeftInput() {
		if (GameState.isActionHeld(0)) {
			if (this.selectedIndex > 0) {
				--this.selectedIndex;
			} else {
				this.selectedIndex = this.items.size() - 1;
			}
			GameState.clearActionKeys(0);
		} else if (GameState.isActionHeld(2)) {
			if (this.selectedIndex < this.items.size() - 1) {
				this.selectedIndex += 1;
			} else {
				this.selectedIndex = 0;
			}
			GameState.clearActionKeys(2);
		} else if (GameState.keyHeld[5] ) {
			GameState.clearHeldKey(5);
			if ((this.items != null) && (this.selectedIndex < this.items.size())) {
				((Widget) this.items.get(this.selectedIndex)).onClick();
			}
		}
		// an entry with an empty label cannot keep the focus
		if (GameState.isTouchAllowed()) {
			// This catches the touch close button and sends focus back to entry 0; then only the
			// focused widget is marked hovered.
			if ((this.selectedIndex >= 0) && (this.selectedIndex < this.items.size())) {
				Widget w;
				if (((w = (Widget) this.items.get(this.selectedIndex))).label.length() == 0) {
					this.selectedIndex = 0;
				}
			}
			for (int i = 0; i < this.items.size(); i++) {
				Widget b = (Widget) this.items.get(i);
				if (i == this.selectedIndex) {
					b.hovered = true;
				} else {
					b.hovered = false;
				}
			}
		}
		updateBase();
	}

	public final void updateButtons() {

		// Hover is refreshed for every button after the base update.
		super.updateButtons();
		if (this.items != null) {
			for (int i = 0; i < this.items.size(); i++) {
				Widget b;
				(b = (Widget) this.items.get(i)).updateHover();
			}
		}
	}
}
