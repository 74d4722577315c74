/*
 * Turns the action ids fired by an item menu's text buttons into prompts, popup lists or item
 * packets sent through ServerPacketSender. Most actions read selectedItem, which getItems sets
 * from Player.reserveSummonList at selectedIndex, so a list has to be shown before an item action
 * has anything to act on. Multi-step flows chain through ids: 2 asks for confirmation whose yes
 * fires 3, 5 opens an amount prompt whose OK fires 6, and 11 offers 12 or 5. The button fields are
 * static, so every instance shares them and clears() resets them all.
 */
package app.game;

import com.dorverio.onepiece3.GameMidlet;
import com.dorverio.onepiece3.ObjectList;

public final class ActionMenu extends ItemGrid {

	static {
		Static.regClass(1);
		cinitclone();
	}

	public static void cinitclone() {
	}

	/**
	 * Drops every shared button reference; the constructor only recreates backButton.
	 */
	public static void clears() {
		primaryButton = null;
		secondaryButton = null;
		thirdButton = null;
		backButton = null;
		fourthButton = null;
	}

	public static TextSprite primaryButton;
	public static TextSprite secondaryButton;
	public static TextSprite thirdButton;
	public static TextSprite backButton;
	public static TextSprite fourthButton;


	public ActionMenu(String title, ObjectList items, int displayMode) {
		super(title, items, Player.itemMode, displayMode);
		super.originX = 7;
		// Each construction replaces the shared back button with one that fires id 8 on this menu.
		backButton = new TextSprite(Strings.backLabel, 8, this);
	}

	
	public final void onPointerPress(int id, int value) {
		Item item;

		switch (id) {
			case 2:
				item = selectedItem;
				if (item == null) {
					return;
				}
				String question = GameMidlet.format(Strings.confirmTemplate, new String[]{ new StringBuffer().append(item.count).toString(), item.name });
				GameCanvas.showPrompt(question, new TextSprite(Strings.yesLabel, 3, 1, this), true);
				return;
			case 3:
				item = selectedItem;
				if (item == null) {
					return;
				}
				ServerPacketSender.getInstance().sendByteShortByteInt((byte) 4, item.itemId, item.kind, 1);
				return;
			case 4:
				item = selectedItem;
				if(item == null) {
					return;
				}
				ServerPacketSender.getInstance().sendByteShortByteInt((byte) 2, item.itemId, item.kind, 1);
				return;
			case 5:
				GameCanvas.clearPopups();
				item = selectedItem;
				if(item == null) {
					return;
				}
				if (item.count == 1) {
					ServerPacketSender.getInstance().sendByteShortByteInt((byte) 2, item.itemId, item.kind, 1);
					return;
				} else {
					dialog = GameCanvas.showTitledPrompt(Strings.quantityTitle, new TextSprite(Strings.okLabel, 6, 0, this), true, item.label);						
				}
				// Only the newly created amount dialog becomes the current one.
				GameCanvas.currentDialog = dialog;
				return;
			case 6:
				int selectedCount = 0;
				item = selectedItem;
				if(item == null) {
					return;
				}
				// Blank or unparsable input falls back to 1, as do negative numbers; zero passes
				// through unchanged.
				try {
					selectedCount = Integer.parseInt(dialog.particles.getText());
					if (selectedCount < 0) {
						selectedCount = 1;
					}
				} catch (Exception ex) {
					selectedCount = 1;
				}
				Item resultItem;
				// The amount is capped by the matching reserve entry's count, so typing 12 with 5
				// held sends 5; if no entry matches by kind and id, nothing is sent and the prompt
				// stays open.
				if ((resultItem = Item.findByTypeAndId(item.kind, item.itemId, Player.reserveSummonList)) != null) {
					if (selectedCount > resultItem.count) {
						selectedCount = resultItem.count;
					}
					GameCanvas.clearPopups();
					ServerPacketSender.getInstance().sendByteShortByteInt((byte) 2, item.itemId, item.kind, selectedCount);
				}
				return;
			case 7:
				Player.summonAllReserve((byte) 7);
				return;
			case 8:
				ServerPacketSender.getInstance().sendByteShortByteInt((byte) 5, (short) 0, (byte)0, 0);
				return;
			case 9:
				ObjectList left = new ObjectList();
				left.add(backButton);
				left.add(thirdButton);
				GameCanvas.popupMenu.showList(left, 2, Strings.closeLabel);				
				return;
			case 10:
				ObjectList items = getItems();
				if (items != null)
				{
					GameCanvas.popupMenu.showList(items, 2, Strings.closeLabel);
				}
				return;
			case 11:
				item = selectedItem;
				if (item == null) {
					return;
				}
				// With a count of one the quantity choice is skipped and a single unit is sent at
				// once.
				if (item.count == 1) {
					ServerPacketSender.getInstance().sendByteShortByteInt((byte) 2, item.itemId, item.kind, 1);
				} else {
					ObjectList options = new ObjectList();
					options.add(new TextSprite(Strings.extraLabel, 12, 0, this));
					options.add(new TextSprite(Strings.destroyLabel, 5, 0, this));
					GameCanvas.showTitled(new StringBuffer(String.valueOf(Strings.quantityPrefix)).append(item.label).toString(), options, true, item.name);
				}
				return;
			case 12:
				item = selectedItem;
				if (item == null) {
					return;
				}
				// Only value 0 sends the item's whole count; popups close either way.
				if (value == 0) {
					ServerPacketSender.getInstance().sendByteShortByteInt((byte) 2, item.itemId, item.kind, item.count);
				}
				GameCanvas.clearPopups();
				return;
		}
	}
		
	public final ObjectList getItems() {
		ObjectList itmlist = null;
		Item i;
		// selectedIndex indexes the reserve list; a hit also becomes the selected item, so later
		// actions use it.
		if ((i = (Item)Player.reserveSummonList.get(selectedIndex)) != null)
		{
			selectedItem = i;
			itmlist = selectedItem.getEntries();
		}
		return itmlist;	
	} 
	
	public final TextSprite getFocusedControl() { return backButton; }
}
