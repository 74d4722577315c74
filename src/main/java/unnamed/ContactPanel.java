/*
 * Shows a list of contact entries (Message objects) and runs the actions chosen on them. The
 * constructor builds the action buttons and picks a button layout based on pointer support.
 * onPress acts on the currently selected entry, and most actions send a packet before removing the
 * entry locally. drawItem and drawSlot draw an entry in the list or in a fixed-size box. The
 * static icons and slot sizes are shared by all instances, and clears resets them.
 */
package unnamed;

import com.dorverio.onepiece.Graphics2;
import com.dorverio.onepiece.ObjectList;
import com.dorverio.onepiece.SpriteImage;
import com.dorverio.onepiece.TextStyle;

/**
 * List panel of contact entries with per-entry action buttons.
 */
public final class ContactPanel extends ListPanel {

	/**
	 * The ids 15 to 24 given to these buttons in the constructor are the same values that onPress
	 * switches on.
	 */
	private MenuItem selectButton;
	public MenuItem removeButton;
	public MenuItem dropButton;
	public MenuItem moveButton;
	public MenuItem giveButton;
	public MenuItem dismissButton;

	public MenuItem inspectButton;
	public MenuItem chatButton;
	public MenuItem useItemButton;
	public static MenuItem sellButton;

	public static FrameImage iconRenderer;
	
	public static SpriteImage highlightFrame;

	/**
	 * Box size used by drawSlot; cinitclone sets it to 120 by 40, and clears sets it back to zero.
	 */
	public static int slotWidth;
	public static int slotHeight;

	static {
		Static.regClass(90);
		cinitclone();
	}

	/** Sets the static defaults. */
	public static void cinitclone() {
		slotWidth = 120;
		slotHeight = 40;
	}

	public ContactPanel(byte context, ObjectList parent) {
		super((byte) -3, parent, Texts.contactListTitle, 180, 180);
		// Devices without pointer input also lose one button row of height, which leaves room for
		// the select and cancel items added below.
		this.contentHeight = screenHeight - PirateWarCanvas.titleBarHeight - 10;
		if (!PirateWarCanvas.hasPointerEvents) {
			this.contentHeight -= MenuItem.defaultHeight;
		}
		setupLayout();

		selectButton = new MenuItem(Texts.selectText, 15, this);
		removeButton = new MenuItem(Texts.removeText, 16, this);
		dropButton = new MenuItem(Texts.confirmText, 17, this);
		moveButton = new MenuItem(Texts.moveText, 18, this);
		sellButton = new MenuItem(Texts.confirmText, 19, this);
		giveButton = new MenuItem(Texts.confirmText, 20, this);
		dismissButton = new MenuItem(Texts.confirmText, 21, this);
		inspectButton = new MenuItem(Texts.inspectText, 22, this);
		chatButton = new MenuItem(Texts.selectText, 23, this);
		useItemButton = new MenuItem(Texts.confirmText, 24, this);

		// Without pointer input, select and cancel appear as list items; with pointer input,
		// cancel moves to the corner button and the item list stays empty.
		items.clear();
		if (!PirateWarCanvas.hasPointerEvents) {
			items.add(selectButton);
		}
		if (PirateWarCanvas.hasPointerEvents) {
			cornerButton = cancelButton;
		} else {
			items.add(cancelButton);
		}

		rightSoftButton = cancelButton;
		leftSoftButton = selectButton;
		focusIndex = 0;
		this.dragEnabled = true;
		layoutButtons(0, items);
	}

	@Override
	public final void onLayout() {
		if (!PirateWarCanvas.hasPointerEvents) {
			focusIndex = 0;
		}
		layoutButtons(0, items);
	}

	@Override
	public final void onPress(int pressAction, int delta) {
		switch (pressAction) {
			case 2:
				// Case 2 returns to the grandparent of the parent screen, or to the world screen
				// if there is no parent.
				session.countSelected();
				if (parentScreen != null) {
					parentScreen.openFrom(parentScreen.parentScreen);
				} else {
					PirateWarCanvas.worldScreen.show();
				}
				return;
			case 15:
				// The entry under selectedIndex is stored in selected only when the index is in
				// range; otherwise the previous selection is activated.
				if (selectedIndex >= 0 && selectedIndex < entries.size()) {
					selected = (Message) entries.get(selectedIndex);
				}
				if (selected != null) {
					selected.activate();
				}
				return;
			case 16:
				if (selected != null) {
					// Each confirm case below needs a non-null selection, sends the entry id,
					// drops the entry, refreshes the selection and clears screens.
					GamePacketSender.getInstance().sendByteInt((byte) 3, selected.messageId);
					entries.remove(selected);
					refreshSelection();
					PirateWarCanvas.clearScreens();
				}
				return;
			case 17:
				if (selected != null) {
					GamePacketSender.getInstance().sendConditionalShort((byte) 4, (short) selected.messageId);
					entries.remove(selected);
					refreshSelection();
					PirateWarCanvas.clearScreens();
				}
				return;
			case 18:
				// Move only discards the entry locally through onItemPicked and sends no packet
				// here.
				onItemPicked(selected);
				PirateWarCanvas.clearScreens();
				return;
			case 19:
				if (selected != null) {
					GamePacketSender.getInstance().sendByteShortE((byte) 1, (short) selected.messageId);
					entries.remove(selected);
					refreshSelection();
					PirateWarCanvas.clearScreens();
				}
				return;
			case 20:
				if (selected != null) {
					GamePacketSender.getInstance().sendTypedRecord((byte) 6, (short) selected.messageId, (byte) 0, 1, "");
					entries.remove(selected);
					refreshSelection();
					PirateWarCanvas.clearScreens();
				}
				return;
			case 21:
				if (selected != null) {
					GamePacketSender.getInstance().sendConditionalShort((byte) 6, (short) selected.messageId);
					entries.remove(selected);
					refreshSelection();
					PirateWarCanvas.clearScreens();
				}
				return;
			case 22:
				if (selected != null) {
					// Cases 22 and 24 fall through to super.onPress after their work, while the
					// other handled cases return early.
					session.requestProfile(selected.name);
					InspectScreen.target = selected;
				}
				break;
			case 23:
				// The chat window is opened only if it is not already the current screen, so it
				// never opens from itself.
				if (selected != null && PirateWarCanvas.currentScreen != PirateWarCanvas.chatWindow) {
					PirateWarCanvas.chatWindow.addEntry(selected.name, "", "", (byte) 0, true);
					PirateWarCanvas.chatWindow.openFrom(PirateWarCanvas.currentScreen);
				}
				return;
			case 24:
				if (selected != null) {
					GamePacketSender.getInstance().sendTypedPayload((byte) 12, "", (short) selected.messageId, (byte) 0);
				}
				break;
		}
		super.onPress(pressAction, delta);
	}

	@Override
	public final void onSelect() {
		selectButton.activate();
	}

	@Override
	public final void onConfirm() {
		if (entries.size() == 0) {
			return;
		}
		if (selectedIndex >= 0 && selectedIndex < entries.size()) {
			selected = (Message) entries.get(selectedIndex);
			// The entry whose id matches the local player gets no menu; move is offered only when
			// the entry is not the first one.
			if (selected != null && selected.messageId != session.localPlayer.id) {
				ObjectList actions = new ObjectList();
				actions.add(selectButton);
				if (selectedIndex != 0) {
					actions.add(moveButton);
				}
				PirateWarCanvas.popupB.showMenu(actions, 2, selected.name);
			}
		}
	}

	public static void drawSlot(Graphics2 g, int centerX, int y, Message r) {
		if (r == null) {
			return;
		}
		// For example, centerX 100 gives boxLeft 40, so the icon is drawn at 55, the name at 70
		// and the text at 75.
		int boxLeft = centerX - slotWidth / 2;
		GameHud.drawBorderedPanel(g, boxLeft, y, slotWidth, slotHeight, (byte) 1, 2);
		iconRenderer.drawFrame(r.state, boxLeft + 15, y + slotHeight / 2, 0, 3, g);
		TextStyle.TextStyleC.drawText(g, r.name, boxLeft + 30, y + PirateWarCanvas.lineHeight / 2, 0);
		TextStyle.IconRenderer.drawText(g, r.text, boxLeft + 35, y + PirateWarCanvas.lineHeight / 2 * 3, 0);
	}

	@Override
	public final void drawItem(Graphics2 g, Message r, int x, int y, int index, int panelWidth) {
		if (r == null) {
			return;
		}
		String label = r.name;
		TextStyle.TextStyleC.drawText(g, label, x + 25, y, 0);
		TextStyle.IconRenderer.drawText(g, r.text, x + 30, y + PirateWarCanvas.lineHeight, 0);
		iconRenderer.drawFrame(r.state, x + 10, y + itemHeight / 2, 0, 3, g);
		if (r.unread) {
			g.drawImage(highlightFrame, x + 10 + 8, y + itemHeight / 2 - 8, 3);
		}
		// The last entry gets no separator; the other entries get a 2-pixel bar plus a 4-pixel bar
		// inset by one pixel on each side, ending at y+itemHeight-1.
		if (index < entries.size() - 1) {
			// separator line below the entry
			g.setColor(GameHud.palette[4]);
			g.fillRect(x + 4, y - 6 + 3 + itemHeight - 1, panelWidth - 8, 2);
			g.fillRect(x + 4 + 1, y - 6 + 3 + itemHeight - 2, panelWidth - 8 - 2, 4);
		}
		// On pointer devices, every entry except the first gets an image at the right edge.
		if (index != 0 && PirateWarCanvas.hasPointerEvents) {
			g.drawImage(GameHud.hudImage3, x + panelWidth, y + itemHeight / 2, 3);
		}
	}

	@Override
	public final void onItemPicked(Message r) {
		if (r == null) {
			return;
		}
		if (r.unread) {
			r.unread = false;
		}
		// For kind 2, the chat conversation with the same name is removed as well, and only the
		// first match goes.
		if (r.kind == 2) {
			TabbedWindow chat = PirateWarCanvas.chatWindow;
			String name = r.name;
			for (int i = 0; i < chat.conversations.size(); i++) {
				Conversation conversation = (Conversation) chat.conversations.get(i);
				if (conversation.name.compareTo(name) == 0) {
					chat.conversations.removeAt(i);
					break;
				}
			}
			// The chat cursor is rewrapped against the new last index so it does not point past
			// the shortened list.
			chat.cursor = GameHud.wrapIndex(chat.cursor, chat.conversations.size() - 1, false);
		}
		entries.remove(r);
		refreshSelection();
		if (PirateWarCanvas.isTouchControlEnabled()) {
			// On touch control, selectedIndex is rewrapped to the shortened list.
			selectedIndex = GameHud.wrapIndex(selectedIndex, entries.size() - 1, false);
		}
		session.countSelected();
	}

	/**
	 * Static fields that are reset here are not reset by the static initializer again; cinitclone
	 * must be called to restore the slot sizes.
	 */
	public static void clears() {
		sellButton = null;
		iconRenderer = null;
		highlightFrame = null;
		slotWidth = 0;
		slotHeight = 0;
	}
}
