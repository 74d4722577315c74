/*
 * Turns item-grid commands into server packets or follow-up dialogs. onMouseDown switches on the
 * code carried by the pressed Button and acts on the card held in `selected`. Stacks of more than
 * one item take two steps: code 11 or code 5 opens an option dialog or an amount box, and the
 * buttons in those call back with code 12 or code 6. Most codes return early while nothing is
 * selected.
 */
package game2;

import com.dorverio.onepiece4.GameMidlet;
import com.dorverio.onepiece4.ObjectList;

public final class ItemMenuForm extends ItemGrid {
	public static Button menuCmd;
	public static Button sellCmd;
	public static Button dropCmd;
	public static Button closeCmd;
	public static Button lastCmd;

	static {
		Static.regClass(1);
		cinitclone();
	}

	/**
	 * Each construction replaces the static closeCmd, so getContent and the code 9 menu use the
	 * button of the latest form.
	 */
	public ItemMenuForm(String title, ObjectList entries, int slotCount) {
		super(title, entries, Player.maxMana, slotCount);
		overlayType = 7;
		closeCmd = new Button(Strings.closeLabel, 8, this);
	}

	public final void onMouseDown(int button, int scrollDelta) {
		Card card;
		int amount;
		switch (button) {
			case 7:
				Player.fireAllySummonEvent((byte) 7);
				return;
			case 5:
				GameCanvas.closeAll();
				if (selected == null) {
					return;
				}
				// A single-item stack skips the amount box and sends opcode 2 with amount 1
				// straight away.
				if (selected.stack == 1) {
					ServerPacketSender.getInstance().sendByteShortByteInt((byte) 2, selected.itemCode, selected.cardType, 1);
					return;
				} else {
					// The button of this box carries code 6, which reads the typed amount back in
					// this method.
					scrollBar = GameCanvas.createTextBox(Strings.amountTitle, new Button(Strings.amountLabel, 6, 0, this), true, selected.displayName);
				}
				// Only the newly created amount box becomes the overlay.
				GameCanvas.overlay = scrollBar;
				return;
			case 6:
				if (selected == null) {
					return;
				}
				amount = 0;
				// Text that cannot be parsed and negative numbers both fall back to 1, so "abc" or
				// "-3" sends 1.
				try {
					amount = Integer.parseInt(scrollBar.input.getText());
					if (amount < 0) {
						amount = 1;
					}
				} catch (Exception ex) {
					amount = 1;
				}
				// The card is looked up again in Player.allies so the amount can be capped at the
				// stack held now; typing 50 with 12 held sends 12. If the card is gone, nothing is
				// sent and the box stays open.
				card = Card.findByType(selected.cardType, selected.itemCode, Player.allies);
				if (card == null) {
					return;
				}
				if (amount > card.stack) {
					amount = card.stack;
				}
				GameCanvas.closeAll();
				ServerPacketSender.getInstance().sendByteShortByteInt((byte) 2, selected.itemCode, selected.cardType, amount);
				return;
			case 3:
				if (selected == null) {
					return;
				}
				ServerPacketSender.getInstance().sendByteShortByteInt((byte) 4, selected.itemCode, selected.cardType, 1);
				return;
			case 12:
				if (selected == null) {
					return;
				}
				// Only a zero scrollDelta sends the whole stack; the dialog closes either way.
				if (scrollDelta == 0) {
					ServerPacketSender.getInstance().sendByteShortByteInt((byte) 2, selected.itemCode, selected.cardType, selected.stack);
				}
				GameCanvas.closeAll();
				return;
			case 8:
				ServerPacketSender.getInstance().sendByteShortByteInt((byte) 5, (short) 0, (byte) 0, 0);
				return;
			case 10:
				// buildItems also makes the card in the focused slot the selection. An empty slot
				// yields null, and no menu is shown.
				ObjectList items = buildItems();
				if (items == null) {
					return;
				}
				GameCanvas.dialogHost.showListMenu(items, 2, Strings.menuTitle);
				return;
			case 11:
				if (selected == null) {
					return;
				}
				if (selected.stack == 1) {
					ServerPacketSender.getInstance().sendByteShortByteInt((byte) 2, selected.itemCode, selected.cardType, 1);
					return;
				}
				ObjectList options = new ObjectList();
				options.add(new Button(Strings.dropAllLabel, 12, 0, this));
				options.add(new Button(Strings.sellLabel, 5, 0, this));
				GameCanvas.showDialogWithTitle(Strings.sellTitlePrefix + selected.displayName, options, true, selected.name);
				return;
			case 9:
				ObjectList actions = new ObjectList();
				actions.add(closeCmd);
				actions.add(dropCmd);
				GameCanvas.dialogHost.showListMenu(actions, 2, Strings.menuTitle);
				return;
			case 2:
				if (selected == null) {
					return;
				}
				// Confirming dispatches code 3, which sends opcode 4 for a single item.
				String prompt = GameMidlet.formatArgs(Strings.promptFormat, new String[] {selected.stack + "", selected.name});
				GameCanvas.showDialogFromMenu(prompt, new Button(Strings.confirmLabel, 3, 1, this), true);
				return;
			case 4:
				if (selected == null) {
					return;
				}
				ServerPacketSender.getInstance().sendByteShortByteInt((byte) 2, selected.itemCode, selected.cardType, 1);
				return;
		}
	}

	public final ObjectList buildItems() {
		ObjectList entries = null;
		Card card;
		if ((card = (Card) Player.allies.get(selectedIndex)) != null) {
			selected = card;
			entries = selected.getEntries();
		}
		return entries;
	}

	public final Button getContent() {
		return closeCmd;
	}

	public static void cinitclone() {
	}

	/**
	 * Nulls all five static buttons.
	 */
	public static void clears() {
		menuCmd = null;
		sellCmd = null;
		dropCmd = null;
		closeCmd = null;
		lastCmd = null;
	}
}
