/*
 * Provides the chat input overlay, created once through getInstance and shared. It owns a
 * borderless text Frame placed along the bottom of the screen. toggle shows the overlay and
 * focuses the field. onDrag routes action 1 to submit and action 0 to cancel. Each frame, input,
 * update and paint go to the Frame before the GameHud base. A static visible flag records whether
 * the overlay is open, and clears drops the instance so the next getInstance builds a fresh one.
 */
package unnamed;

import com.dorverio.onepiece.Frame;
import com.dorverio.onepiece.Graphics2;
import com.dorverio.onepiece.Screen;

public final class ChatScreen extends GameHud {// 聊天窗口
	public Frame inputField;
	private static ChatScreen instance;
	/**
	 * Static, so every write through this in toggle, onDrag and submit changes the one shared
	 * flag; cinitclone and clears reset it to false.
	 */
	public static boolean visible = false;

	static {
		Static.regClass(54);
		cinitclone();
	}

	public static ChatScreen getInstance() {
		if (instance == null) {
			return instance = new ChatScreen();
		}
		return instance;
	}

	protected ChatScreen() {
		this.inputField = new Frame();
		this.inputField.bordered = false;
		this.inputField.setActive(true);
		// Sits just above the bottom menu row with a 5-pixel gap: Screen.height minus the menu
		// item height, minus the field height, minus 5.
		this.inputField.y = Screen.height
				- MenuItem.defaultHeight
				- this.inputField.height - 5;
		this.inputField.width = Screen.width - 20;
		// The width leaves 20 pixels, so centring gives x = 20 / 2 = 10 on any screen.
		this.inputField.x = (Screen.width
				- this.inputField.width) / 2;
		this.inputField.setSize(70);
		this.inputField.setTitle(Strings.sendLabel);
		// Only key-driven devices get softkeys; with pointer events, leftButton, fireButton and
		// rightButton are never set here.
		if (!PirateWarCanvas.hasPointerEvents) {
			this.leftButton = new MenuItem(Strings.backLabel, 0);
			this.fireButton = new MenuItem(Strings.sendLabel, 1);
			this.rightButton = this.inputField.createSoftkey();
		}
	}

	public final void toggle() {
		// The assignment inside the condition flips the flag, and focus is requested only when the
		// new value is true.
		if (this.visible = !this.visible) {
			this.inputField.focus();
		}
	}

	public final void onDrag(int action, int value) {
		switch (action) {
			case 1:
				submit();
				break;
			case 0:
				// Cancel empties the field and hides the overlay; on key devices the field is made
				// active again for the next opening.
				PirateWarCanvas.resetInput();
				this.inputField.setText("");
				this.visible = false;
				if (!PirateWarCanvas.hasPointerEvents) {
					this.inputField.setActive(true);
				}
				break;
		}
	}

	public final void setMaxLength(int length) {
		this.inputField.setMaxLength(length);
	}

	public final void useSideItem() {
		this.inputField.handleInput();
		super.useSideItem();
	}

	public final void render(Graphics2 g) {
		super.render(g);
		this.inputField.paint(g);
	}

	public final void updateSideButtons() {
		this.inputField.update();
		super.updateSideButtons();
	}

	public final void submit() {
		// Empty text sends nothing, yet on pointer devices the overlay still closes below.
		if (this.inputField.getText().length() > 0) {
			// BattleScreen.hero must be non-null here, because the text is stored on it before
			// being sent.
			BattleScreen.hero.pendingSound = this.inputField.getText();
			GamePacketSender.getInstance().sendChatOrCommand(
					this.inputField.getText());
			this.inputField.setText("");
		}
		// On key-only devices the overlay stays visible after sending; only pointer devices hide
		// it.
		if (PirateWarCanvas.hasPointerEvents) {
			this.visible = false;
		}
	}

	public static void clears() {
		instance = null;
		visible = false;
	}

	public static void cinitclone() {
		visible = false;
	}
}
