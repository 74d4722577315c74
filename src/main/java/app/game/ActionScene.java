/*
 * Shows a list of items whose behaviour depends on a numeric mode fixed at construction. Button
 * presses become confirmation or choice popups and then server packets. A static preview actor
 * mirrors the player's body parts. In some modes it swaps in the selected item's part so the
 * player can see it. The constructor rebuilds the shared static buttons and seeds the preview.
 * getItems records the selection and updates the preview, and renderOverlay draws it. onCommand
 * and onHide rewrite the status lines of zero-cost items. The static initializer creates the
 * preview actor and clears releases it.
 */
package app.game;

import com.dorverio.onepiece3.Canvas2;
import com.dorverio.onepiece3.ObjectList;

public final class ActionScene extends ItemGrid {

	/**
	 * Each constructor call replaces all ten static buttons, so they are bound to the most
	 * recently built scene.
	 */
	public static Button buyOneButton;
	public static Button quantityButton;
	public static Button primaryButton;
	public static Button secondaryButton;
	public static Button useButton;
	public static Button dropButton;
	public static Button dialogButton;
	public static Button declineButton;
	private static Button tradeButton;
	private static Button menuButton;

	/**
	 * Quantity steps offered by case 4 of onPointerPress, filled in the constructor as 1, 5 and
	 * 20.
	 */
	private int[] quantities = new int[3];
	/**
	 * The preview actor is shared by every instance, and the set-renderer helpers copy the
	 * player's parts into it before swapping in an item's parts.
	 */
	private static Actor renderer;

	static {
		Static.regClass(83);
		// Runs once when the class loads, so renderer exists before any constructor seeds it.
		cinitclone();
	}

	/**
	 * The superclass receives its entry count from entries itself. Mode 6 switches layoutType from
	 * 1 to 8.
	 */
	public ActionScene(final String title, final ObjectList entries, final byte mode, final int vals) {
		super(title, entries, entries.size(), vals);
		this.quantities[0] = 1;
		this.quantities[1] = 5;
		this.quantities[2] = 20;
		this.mode = mode;
		this.layoutType = 1;
		if(mode == 6){
			this.layoutType = 8;
		}
		// Modes 103 and 112 preview a single part, and modes 105, 113 and 114 preview a part set.
		// Passing -1 only copies the player's current parts, so the preview starts as the player.
		if(this.mode == 103){
			this.setRendererState(-1, 0);
		}else if(this.mode == 112){
			this.setRendererState(-1, 0);
		}else if(this.mode == 105 || this.mode == 113 || this.mode == 114){
			this.setRendererStates(-1, null);
		}
		primaryButton = new Button(Texts.enableLabel, 11, this);
		secondaryButton = new Button(Texts.disableLabel, 12, this);
		useButton = new Button(Texts.useLabel, 13, this);
		dropButton = new Button(Texts.dropLabel, 13, this);
		dialogButton = new Button(Texts.okLabel, 3, 1, this);
		quantityButton = new Button(Texts.buyLabel, 4, this);
		buyOneButton = new Button(Texts.buyLabel, 3, 0, this);
		declineButton = new Button(Texts.okLabel, 3, 2, this);
		tradeButton = new Button(Texts.tradeLabel, 15, this);
		menuButton = new Button(Texts.menuLabel, 16, this);
		this.optionsButton = new Button(Texts.okLabel, 10, this);
		// For modes 113 and 114, dialogButton's second value becomes 3, so its press reaches the
		// plain action prompt in case 3.
		if(this.mode == 113 || this.mode == 114){
			dialogButton = new Button(Texts.okLabel, 3, 3, this);
		}
		this.resetSelection();
	}

	/**
	 * Dispatches on the button's id and its second value id2. Ids 3 and 4 only open popups. The
	 * buttons those popups create carry id 5 or 14, so accepting them sends the packet. Cases 3,
	 * 4, 5, 6 and 13 do nothing when no item is selected.
	 */
	public final void onPointerPress(final int id, final int id2) {
		switch (id) {
		case 3:
			if (this.selectedItem == null)
				break;
			// id2 picks the text. With 1 the price is shown, or damage in the secondary unit when
			// price is 0, e.g. price 0 and damage 30 gives "30" plus that unit. With 2 there is an
			// action prompt, adding the damage cost when damage is not 0. With 3 there is a bare
			// action prompt, and any other value gives a buy-one prompt.
			if (id2 == 1) {
				String msg = "" + this.selectedItem.price + " " + Texts.priceUnit;
				if (this.selectedItem.price == 0)
					msg = "" + this.selectedItem.damage + " " + Texts.secondaryUnit;
				GameCanvas.showConfirm("" + Texts.buyPrompt + this.selectedItem.name + "?" + "\n"
						+ Texts.costLabel + " " + msg + ".",
						new Button(Texts.buyLabel, 5, 1, this), true);
			} else if (id2 == 2) {
				if (this.selectedItem.damage == 0) {
					GameCanvas
							.showConfirm(""
									+ Texts.actionPrompt
									+ this.selectedItem.name + Texts.actionPromptSuffix,
									new Button(Texts.okLabel, 5, 1, this), true);
				} else {
					GameCanvas.showConfirm("" + Texts.actionPrompt + this.selectedItem.name
							+ Texts.actionPromptSuffix + " " + Texts.costLabel + " "
							+ this.selectedItem.damage + " " + Texts.secondaryUnit
							+ ".", new Button(Texts.okLabel, 5, 1, this),
							true);
				}
			} else if(id2 == 3){
				GameCanvas.showConfirm("" + Texts.actionPrompt + this.selectedItem.name + "?",
					new Button(Texts.okLabel, 5, 1, this), true);
			} else {
				GameCanvas.showConfirm("" + Texts.buyPrompt + "1 " + this.selectedItem.name + "?",
						new Button(Texts.buyLabel, 5, 1, this), true);
			}
			break;
		case 4:
			if (this.selectedItem == null)
				break;
			// One choice button is built per entry in quantities. Each has id 14 and its quantity
			// as id2, so picking x5 sends quantity 5 through case 14. The header shows the unit
			// cost in price when price is positive, otherwise in damage.
			String modeInfo;
			final ObjectList quantOptions = new ObjectList();
			if (this.selectedItem.price > 0) {
				modeInfo = "(" + this.selectedItem.price + " " + Texts.priceUnit + " / " + "1 "
						+ Texts.quantityUnit + ")";
			} else {
				modeInfo = "(" + this.selectedItem.damage + " " + Texts.secondaryUnit + " / "
						+ "1 " + Texts.quantityUnit + ")";
			}
			for (int i = 0; i < this.quantities.length; ++i) {
				final Button option = new Button("x" + this.quantities[i], 14,
						this.quantities[i], this);
				if (GameCanvas.touchMode)
					option.depth = 3;
				quantOptions.add(option);
			}
			String txt = Texts.quantityPrompt + "\n" + modeInfo;
			GameCanvas.showChoice(txt, quantOptions, true, this.selectedItem.name);
			break;
		case 5:
			if (this.selectedItem == null)
				break;
			// Always sends a quantity of 1 with the current mode as the packet byte.
			ServerPacketSender.getInstance().sendByteTwoShorts(this.mode, this.selectedItem.itemId, (short) 1);
			GameCanvas.showMessage(Texts.waitMessage, true);
			break;
		case 6:
			if (this.selectedItem == null)
				break;
			// The quantity is read from the text field. Negative or unparsable text falls back to
			// 1, while 0 is sent as typed.
			int quantity = 0;
			try {
				quantity = Integer.parseInt(Actor2.instance.getText());
				if (quantity < 0)
					quantity = 1;
			} catch (final Exception ex) {
				quantity = 1;
			}
			GameCanvas.clearPopups();
			GameCanvas.showStatus(Texts.waitMessage);
			ServerPacketSender.getInstance().sendByteTwoShorts(this.mode, this.selectedItem.itemId, (short)quantity);
			break;
		case 10:
			// getItems also refreshes selectedItem and the preview. A null result opens no menu.
			final ObjectList entries = this.getItems();
			if (entries != null) {
				GameCanvas.itemMenu.open(entries, 2, Texts.menuLabel);
				break;
			}
			break;
		case 11:
			// Primary and secondary buttons send 1 and 0 respectively.
			ServerPacketSender.getInstance().sendByteD((byte) 1);
			break;
		case 12:
			ServerPacketSender.getInstance().sendByteD((byte) 0);
			break;
		case 13:
			// useButton and dropButton both carry id 13, so both send the same item id and kind.
			if (this.selectedItem == null)
				break;
			ServerPacketSender.getInstance().sendShortByteC(this.selectedItem.itemId, this.selectedItem.kind);
			GameCanvas.showStatus(Texts.waitMessage);
			break;
		case 14:
			// id2 is the quantity chosen in case 4. Setting scrollCooldown to 5 blocks further
			// sends while it stays above 0.
			if (this.scrollCooldown > 0)
				break;
			ServerPacketSender.getInstance().sendByteTwoShorts(this.mode, this.selectedItem.itemId, (short)id2);
			this.scrollCooldown = 5;
			break;
		case 15:
			ServerPacketSender.getInstance().sendByteShortByte((byte) 7, (short) 0, (byte) 0);
			break;
		case 16:
			// Four choices with id 17 are built. Their second values 9, 12, 10 and 13 become the
			// packet byte in case 17.
			final ObjectList modeOptions = new ObjectList();
			Button modeButton = new Button(Texts.firstMenuOption, 17, 9, this);
			modeOptions.add(modeButton);
			modeButton = new Button(Texts.secondMenuOption, 17, 12, this);
			modeOptions.add(modeButton);
			modeButton = new Button(Texts.thirdMenuOption, 17, 10, this);
			modeOptions.add(modeButton);
			modeButton = new Button(Texts.fourthMenuOption, 17, 13, this);
			modeOptions.add(modeButton);
			GameCanvas.modeMenu.open(modeOptions, 2, Texts.menuLabel);
			break;
		case 17:
			ServerPacketSender.getInstance().sendByteShortByte((byte)id2, (short)0, (byte)0);
			break;
		}
	}
	/**
	 * Takes the item at selectedIndex, stores it as selectedItem and returns its alternate entries
	 * for the current mode. Modes 103 and 112 preview the item's icon as head or costume part, and
	 * modes 105, 113 and 114 preview its frame set. With no item there, selectedItem keeps its old
	 * value. The preview returns to the player's own head (103), costume (112) or parts (105), and
	 * null is returned.
	 */
	public final ObjectList getItems() {
		ObjectList entries = null;
		final Item info = (Item) this.items.get(this.selectedIndex);
		if (info != null) {
			this.selectedItem = info;
			entries = this.selectedItem.getAltEntries(this.mode);
			if (this.mode == 103) {
				this.setRendererState(7, selectedItem.iconId);
			} else if (this.mode == 112) {
				this.setRendererState(6, selectedItem.iconId);
			} else if (this.mode == 105 || this.mode == 113 || this.mode == 114) {
				setRendererStates(7, this.selectedItem.altFrames);
			}
		} else {
			if (this.mode == 103) {
				this.setRendererState(7, BattleScene.player.headPart);
			} else if (this.mode == 112) {
				this.setRendererState(6, BattleScene.player.costumePart);
			} else if (this.mode == 105) {
				setRendererStates(-1, null);
			}
		}
		return entries;
	}
	/**
	 * Only mode 101 draws anything here. It marks the item that matches lastSelectedItem by both
	 * kind and id.
	 */
	public final void renderItem(final Canvas2 canvas, final Item item, final int x, final int y) {
		if (ItemGrid.lastSelectedItem != null && item.kind == ItemGrid.lastSelectedItem.kind && item.itemId == ItemGrid.lastSelectedItem.itemId) {
			if (this.mode == 101) {
				canvas.drawImage(Painter2.sprite11, x, y, 40);
			}
		}
	}
	/**
	 * Mode 102 draws one bonus per player slot. In the slot equal to the selected item's tier it
	 * substitutes that item's bonus, e.g. a tier-1 item shows in slot 1 while the other slots keep
	 * the player's bonuses. The preview modes draw renderer 4 pixels lower.
	 */
	public final void renderOverlay(final Canvas2 canvas, final int x, final int y) {
		if (this.mode == 102) {
			if (BattleScene.player.bonusSlots != null) {
				for (int i = 0; i < BattleScene.player.bonusSlots.length; ++i) {
					if (this.selectedItem != null && i == this.selectedItem.tier) {
						SpriteDrawer.drawBonus(canvas,
								this.selectedItem.bonus, this.selectedItem.tier, x, y, 0, 0);
					} else {
						SpriteDrawer.drawBonus(canvas,
								BattleScene.player.bonusSlots[i], i, x, y, 0, 0);
					}
				}
				SpriteDrawer.drawBonus(canvas, (short) 0, 100, x, y, 0, 0);
			}
		} else if (this.mode == 103 || this.mode == 105 || this.mode == 112 || this.mode == 113 || this.mode == 114) {
			renderer.drawPreview(canvas, x, y + 4, 0, true);
		}
	}
	/**
	 * Finds the first item matching both kind and id and turns it into a zero-cost, locked entry.
	 * Its text becomes the available line plus its wrapped description, with iconIndex 1, which
	 * lets onHide treat it like other owned items. An unmatched id changes nothing.
	 */
	public final void onCommand(final short itemId, final byte kind) {
		for (int i = 0; i < this.items.size(); ++i) {
			final Item item = (Item) this.items.get(i);
			if (item.kind == kind && item.itemId == itemId) {
				item.price = 0;
				item.damage = 0;
				item.textLines.clear();
				item.insertLine(Texts.availableText, (byte) 1);
				item.locked = true;
				if (item.description.length() > 0) {
					item.addWrappedText(item.description);
				}
				item.iconIndex = 1;
				break;
			}
		}
	}
	/**
	 * Rewrites the lines of every item whose price and damage are both 0. The one matching the
	 * player's head or costume, the bonus in its tier's slot, or Player.lastTargetIndex gets the
	 * current line and iconIndex 4. The others get the available line and iconIndex 1.
	 */
	public final void onHide() {
		if (this.mode == 103 || this.mode == 112) {
			short iconId = BattleScene.player.headPart;
			if (this.mode == 112) {
				iconId = BattleScene.player.costumePart;
			}
			for (int i = 0; i < this.items.size(); ++i) {
				final Item item = (Item) this.items.get(i);
				if (item.price != 0)
					continue;
				if (item.damage != 0)
					continue;
				item.textLines.clear();
				if (item.iconId == iconId) {
					item.insertLine(Texts.currentText, (byte) 4);
					item.iconIndex = 4;
				} else {
					item.insertLine(Texts.availableText, (byte) 1);
					item.iconIndex = 1;
				}
			}
		} else if (this.mode == 102 && BattleScene.player.bonusSlots != null) {
			for (int i = 0; i < this.items.size(); ++i) {
				final Item item = (Item) this.items.get(i);
				if (item.price != 0)
					continue;
				if (item.damage != 0)
					continue;
				// An item whose tier has no matching slot keeps its old lines.
				for (int j = 0; j < BattleScene.player.bonusSlots.length; ++j) {
					if (item.tier != j)
						continue;
					item.textLines.clear();
					if (item.bonus == BattleScene.player.bonusSlots[j]) {
						item.iconIndex = 4;
						item.insertLine(Texts.currentText, (byte) 4);
					} else {
						item.iconIndex = 1;
						item.insertLine(Texts.availableText, (byte) 1);
					}
				}
			}
		} else if (this.mode == 105 || this.mode == 113) {
			for (int i = 0; i < this.items.size(); ++i) {
				final Item item = (Item) this.items.get(i);
				if (item.price != 0)
					continue;
				if (item.damage != 0)
					continue;
				item.textLines.clear();
				if (item.itemId == Player.lastTargetIndex) {
					item.insertLine(Texts.currentText, (byte) 4);
					item.iconIndex = 4;
					item.locked = true;
					if (item.description.length() > 0) {
						item.addWrappedText(item.description);
					}
				} else {
					item.insertLine(Texts.availableText, (byte) 1);
					item.iconIndex = 1;
					item.locked = true;
					if (item.description.length() > 0) {
						item.addWrappedText(item.description);
					}
				}
			}
		}
		// Runs in every mode, so the preview and selection are refreshed even when no branch above
		// applied.
		this.setItems3(this.getItems());
	}
	public static void cinitclone() {
		// Called from the static initializer. After clears, renderer stays null until this runs
		// again, and a preview-mode scene needs it before being built or drawn.
		renderer = new Actor();
	}
	public static void clears() {
		buyOneButton = null;
		quantityButton = null;
		primaryButton = null;
		secondaryButton = null;
		useButton = null;
		dropButton = null;
		dialogButton = null;
		declineButton = null;
		tradeButton = null;
		menuButton = null;
		renderer = null;
	}
	/**
	 * stateType -1 copies five parts from the player and changes nothing when there is no player.
	 * stateType 7 replaces only the head with value and 6 only the costume, so the rest of the
	 * preview stays as last seeded.
	 */
	private static void setRendererState(final int stateType, final int value) {
		if (stateType == -1) {
			if (BattleScene.player != null) {
				renderer.costumePart = BattleScene.player.costumePart;
				renderer.headPart = BattleScene.player.headPart;
				renderer.facePart = BattleScene.player.facePart;
				renderer.armPart = BattleScene.player.armPart;
				renderer.legPart = BattleScene.player.legPart;
			}
		} else if (stateType == 7) {
			renderer.headPart = (short) value;
		} else if (stateType == 6) {
			renderer.costumePart = (short) value;
		}
	}
	/**
	 * The player's parts, extraParts included, are copied first on every call, so each selection
	 * starts from the player's look. Any stateType other than -1 then applies values through
	 * setParts.
	 */
	private static void setRendererStates(final int stateType, final short[] values) {
		if (BattleScene.player != null) {
			renderer.costumePart = BattleScene.player.costumePart;
			renderer.headPart = BattleScene.player.headPart;
			renderer.facePart = BattleScene.player.facePart;
			renderer.armPart = BattleScene.player.armPart;
			renderer.legPart = BattleScene.player.legPart;
			renderer.extraParts = BattleScene.player.extraParts;
		}
		if (stateType != -1) {
			renderer.setParts(values);
		}
	}
	/**
	 * Mode 6 yields the trade button, mode 111 the menu button, and every other mode null.
	 */
	public final Button getDetailEntry() {
		if (this.mode == 6)
			return tradeButton;
		if (this.mode == 111)
			return menuButton;
		return null;
	}
}
