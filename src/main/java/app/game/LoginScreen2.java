/*
 * Login scene that shows name and password fields on a sliding panel and handles every button as a
 * numeric action code. Each TextSprite is built with an action code and this scene as its handler,
 * so menu entries, confirmations and site links come back to onPointerPress as codes 0–18. The
 * second argument carries a sub-choice for code 11. Each frame, reset widens the panel and ticks
 * the fields and the shared static actor and effect lists, and updateAndDraw paints them clipped
 * to the current panel width. A server address override is read from a stored record in the
 * constructor and written back by saveServerAddress.
 */
package app.game;

import com.dorverio.onepiece3.Canvas2;
import com.dorverio.onepiece3.FontLoader;
import com.dorverio.onepiece3.GameMidlet;
import app.game.com.dorverio.onepiece.InputField;
import com.dorverio.onepiece3.ObjectList;
import com.dorverio.onepiece3.Screen;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public final class LoginScreen2 extends Scene {
	/**
	 * 0 makes firstOption the active button and 1 makes secondOption active (see updateSelection);
	 * action 2 flips between them.
	 */
	public byte mode;
	public InputField nameField;
	public InputField passwordField;
	private TextSprite firstOption;
	private TextSprite defaultOption;
	private TextSprite secondOption;
	private TextSprite backButton;
	private TextSprite serverButton;
	private TextSprite loginButton;
	private TextSprite settingsButton;
	private TextSprite hostButton;
	private TextSprite quitButton;
	private TextSprite toggleButton;
	public static TextSprite infoButton;
	/**
	 * Static top edge of the panel, also halved in updateAndDraw to place the header sprite above
	 * it.
	 */
	public static int topY;
	private int rowHeight;
	private ChoiceDialog ipDialog;
	/**
	 * Shared by every instance: updateActors ticks and prunes both lists, and paintActors draws
	 * them; they are null after clearStatics until initStatics runs again.
	 */
	private static ObjectList effects;
	private static ObjectList actors;
	/**
	 * Raised by enter and consumed once by the next updateActors call.
	 */
	private static boolean refreshPending;
	private static boolean loaded;
	/**
	 * Read by connect to choose between sending the login and showing the failure popup; cleared
	 * by action 16.
	 */
	public static boolean pending;
	private static short counter;
	/**
	 * The panel starts at width 5 on enter and reset grows it by slideSpeed each frame until it
	 * reaches panelMaxWidth.
	 */
	private int panelWidth;
	private int panelMaxWidth;
	private int slideSpeed;
	private int panelHeight;

	public static void initStatics() {
		pending = false;
		topY = 0;
		effects = new ObjectList();
		actors = new ObjectList();
		refreshPending = false;
		loaded = false;
		counter = 0;
	}

	public LoginScreen2() {
		new ObjectList();
		// Vertical distance between the name field and the password field.
		rowHeight = 32;
		panelMaxWidth = 155;
		slideSpeed = 6;
		panelHeight = 85;
		// Low detail uses a taller panel (130 instead of 85) and rows 8 px further apart.
		if (GameCanvas.lowDetail) {
			panelHeight = 130;
			rowHeight += 8;
		}
		// Centres the panel vertically, then shifts it 23 px down; with centerY 160 and
		// panelHeight 85 this gives 160 - 42 + 23 = 141.
		topY = Screen.centerY - panelHeight / 2 + 23;
		// Both fields are 120 wide and start 60 left of centre, so they are centred horizontally;
		// the password field sits one rowHeight lower.
		nameField = new InputField(Screen.centerX - 60, topY + 17, 120);
		nameField.setLabel(Strings.nameLabel);
		passwordField = new InputField(Screen.centerX - 60, topY + 17 + rowHeight, 120);
		passwordField.setInputMode(2);
		passwordField.setLabel(Strings.passwordLabel);
		// The second argument of each TextSprite is the action code that onPointerPress receives
		// when it is pressed.
		loginButton = new TextSprite(Strings.guestLoginLabel, 7, this);
		firstOption = new TextSprite(Strings.loginLabel, 0, this);
		defaultOption = new TextSprite(Strings.menuLabel, 1, this);
		secondOption = new TextSprite(Strings.registerLabel, 3, this);
		backButton = new TextSprite(Strings.backLabel, 4, this);
		serverButton = new TextSprite(String.valueOf(Strings.offText) + Strings.suffixText, 6, this);
		hostButton = new TextSprite(Strings.versionLabel, 12, this);
		infoButton = new TextSprite(Strings.soundLabel, 13, this);
		settingsButton = new TextSprite(Strings.siteLabel, 10, this);
		quitButton = new TextSprite(Strings.quitLabel, 15, this);
		toggleButton = new TextSprite(Strings.serverLabel, 18, this);
		// serverButton's label mirrors lowGraphic; action 6 rebuilds it the same way after
		// toggling.
		if (GameCanvas.lowGraphic) {
			serverButton.label = String.valueOf(Strings.onText) + Strings.suffixText;
		}
		// firstOption and secondOption share slot 0; updateSelection decides which of them is the
		// active button.
		firstOption = ItemBar.positionSlot(firstOption, 0);
		secondOption = ItemBar.positionSlot(secondOption, 0);
		defaultOption = ItemBar.positionSlot(defaultOption, 1);
		if (GameCanvas.hasTouchSupport()) {
			nameField.setActive(true);
		}
		// In low detail both options move to the bottom of the taller panel.
		if (GameCanvas.lowDetail) {
			firstOption.setPosition(Screen.centerX, topY + panelHeight - TextSprite.defaultHeight + 8);
			secondOption.setPosition(Screen.centerX, topY + panelHeight - TextSprite.defaultHeight + 8);
		}
		// Both soft-key targets open the menu option.
		leftTarget = defaultOption;
		rightTarget = defaultOption;
		updateCursor();
		byte[] openData;
		// Reads the override that saveServerAddress wrote with writeUTF; if reading fails the
		// constructor simply ends and the current override is kept.
		if ((openData = GameMidlet.loadRecord("")) != null) {
			try {
				ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(openData);
				DataInputStream dataInputStream;
				GameCanvas.serverAddressOverride = (dataInputStream = new DataInputStream(byteArrayInputStream)).readUTF();
				dataInputStream.close();
			} catch (Exception ex) {
				return;
			}
		}
	}

	/**
	 * The given screen is ignored; opening is the same as entering.
	 */
	public final void open(Scene currentScreen) {
		this.enter();
	}

	public final void markActive() {
		GameCanvas.nextState = 2;
	}

	/**
	 * Resets the cursor and overlay, drops the player and disconnects, then starts the panel
	 * collapsed at width 5 so reset slides it open.
	 */
	public final void enter() {
		if (Hud.cursor != null) {
			Hud.cursor.reset();
		}
		if (GameCanvas.overlay == null) {
			GameCanvas.overlay = new Overlay();
		}
		GameCanvas.overlay.init();
		Hud.player = null;
		GameConnection.getInstance().disconnect();
		mode = 0;
		this.updateSelection();
		panelWidth = 5;
		// Actors and effects are cleared only when arriving from a screen other than the login or
		// game screen.
		if (GameCanvas.currentScreen != null && GameCanvas.currentScreen != GameCanvas.loginScreen
				&& GameCanvas.currentScreen != GameCanvas.gameScreen) {
			clearActors();
		}
		super.enter();
		// Set after super.enter so that the next updateActors tick sees it.
		refreshPending = true;
	}

	public static void clearActors() {
		actors.clear();
		effects.clear();
	}

	public final void updateSelection() {
		if (mode == 0) {
			activeButton = firstOption;
			return;
		}
		activeButton = secondOption;
	}

	/**
	 * n is the action code and n2 a sub-choice used by code 11. super.onPointerPress runs after
	 * every case.
	 */
	public final void onPointerPress(final int n, int n2) {
		switch (n) {
			case 0: {
				// Both fields must be non-blank after trimming, but the untrimmed texts are what
				// gets sent.
				if (nameField.getText().trim().length() > 0 && passwordField.getText().trim().length() > 0) {
					Menu.selectedSlot = -1;
					// Passing true requests the startup data before logging in; login type 0 is
					// used here.
					this.connect(true, (byte) 0, nameField.getText(), passwordField.getText());
					break;
				}
				GameCanvas.showToast(Strings.emptyFieldMsg);
				break;
			}
			case 1: {
				// The menu is rebuilt on every press, so the labels reflect the current settings.
				final ObjectList objectList = new ObjectList();
				// Cleared before the check so a stale version is never shown; the version entry
				// appears only when a version came back and isOutdated is false.
				Account.latestVersion = "";
				Account.check();
				if (Account.latestVersion.length() > 0 && !Account.isOutdated()) {
					hostButton.label = String.valueOf(Strings.versionLabel) + " " + Account.latestVersion;
					objectList.add(hostButton);
				}
				objectList.add(loginButton);
				objectList.add(serverButton);
				objectList.add(settingsButton);
				objectList.add(infoButton);
				toggleButton.label = String.valueOf(Strings.offText) + Strings.serverLabel;
				if (!GameCanvas.offBackground) {
					toggleButton.label = String.valueOf(Strings.onText) + Strings.serverLabel;
				}
				objectList.add(toggleButton);
				objectList.add(backButton);
				// The IP entry (code 8) and the clear-IP entry (code 17) are added only when
				// Hud.flagAt is set.
				if (Hud.flagAt) {
					objectList.add(new TextSprite("NHAP IP", 8, this));
					objectList.add(new TextSprite("", 17, this));
				}
				// The reset entry (code 14) appears only while an override is stored.
				if (GameCanvas.serverAddressOverride.length() > 0) {
					objectList.add(new TextSprite("", 14, this));
				}
				GameCanvas.popupMenu.showList(objectList, 2, Strings.menuLabel);
				break;
			}
			case 2: {
				if (mode == 0) {
					mode = 1;
				} else {
					mode = 0;
				}
				this.updateSelection();
				break;
			}
			case 3: {
				if (nameField.getText().trim().length() > 0 && passwordField.getText().trim().length() > 0) {
					// Unlike code 0, this path connects and sends the name and password pair
					// without requesting startup data.
					GameCanvas.connectGameServer();
					ServerPacketSender.getInstance().sendStringPairB(nameField.getText(), passwordField.getText());
					GameCanvas.resetInput();
					break;
				}
				GameCanvas.showToast(Strings.emptyFieldMsg);
				break;
			}
			case 4: {
				// Confirming the dialog fires code 5, which quits.
				GameCanvas.showDialog(Strings.exitTitle, new TextSprite(Strings.backLabel, 5, this), true);
				break;
			}
			case 5: {
				GameMidlet.quit();
				break;
			}
			case 6: {
				// Toggles the setting, relabels the button and persists it; a failed save is
				// ignored and Loader.reload still runs.
				GameCanvas.lowGraphic = !GameCanvas.lowGraphic;
				serverButton.label = String.valueOf(Strings.offText) + Strings.suffixText;
				if (GameCanvas.lowGraphic) {
					serverButton.label = String.valueOf(Strings.onText) + Strings.suffixText;
				}
				try {
					GameMath.saveData("SUB_LOWGRAPHIC", new byte[0]);
				} catch (Exception ex) {
				}
				Loader.reload();
				break;
			}
			case 7: {
				Menu.selectedSlot = -1;
				// Guest login uses login type 1 with empty credentials, and goes through
				// GameCanvas.loginScreen rather than this.
				GameCanvas.loginScreen.connect(true, (byte) 1, "", "");
				break;
			}
			case 8: {
				(ipDialog = new ChoiceDialog()).showMessage("NHAP IP", new TextSprite("", 9, this), false, "IP-PORT");
				GameCanvas.currentPopup = ipDialog;
				break;
			}
			case 9: {
				// A trimmed empty entry makes saveServerAddress delete the stored record.
				GameCanvas.serverAddressOverride = ipDialog.textBox.getText().trim();
				saveServerAddress();
				break;
			}
			case 10: {
				final ObjectList list;
				(list = new ObjectList()).add(new TextSprite(Strings.forumLink, 11, 0, this));
				list.add(new TextSprite(Strings.homeLink, 11, 1, this));
				list.add(new TextSprite(Strings.changePasswordLink, 11, 2, this));
				list.add(new TextSprite(Strings.forgotPasswordLink, 11, 3, this));
				GameCanvas.popupMenu.showList(list, 2, Strings.siteLabel);
				break;
			}
			case 11: {
				String s = "";
				// n2 is the index given to the link entries built in code 10; any other value
				// leaves s unchanged.
				if (n2 == 0) {
					s = "http://game.example/index.php";
				} else if (n2 == 1) {
					s = "http://game.example/forum/game/5/game-0.html";
				} else if (n2 == 2) {
					s = "http://game.example/forum/change-password.html";
				} else if (n2 == 3) {
					s = "http://game.example/forum/forgot-password.html";
				}
				GameMidlet.openUrl(s);
				break;
			}
			case 12: {
				GameCanvas.gameScreen.connection.reconnect();
				break;
			}
			case 13: {
				final SoundSettingsScreen soundScreen;
				(soundScreen = new SoundSettingsScreen()).init();
				GameCanvas.setScreen(soundScreen);
				break;
			}
			case 14: {
				// Clears the override and deletes the record directly, whereas code 17 does the
				// same through saveServerAddress.
				GameCanvas.serverAddressOverride = "";
				GameMidlet.deleteRecord("");
				break;
			}
			case 15: {
				// Confirming fires code 16.
				GameCanvas.showDialog(Strings.quitConfirmMsg, new TextSprite(Strings.yesLabel, 16, this), true);
				break;
			}
			case 16: {
				// Resets pending, closes popups and sends the startup requests again.
				pending = false;
				GameCanvas.clearPopups();
				requestStartupData();
				break;
			}
			case 17: {
				GameCanvas.serverAddressOverride = "";
				saveServerAddress();
				break;
			}
			case 18: {
				// Only the flag is toggled here; the button label is refreshed the next time code
				// 1 builds the menu.
				GameCanvas.offBackground = !GameCanvas.offBackground;
				try {
					GameMath.saveData("", new byte[0]);
				} catch (Exception ex2) {
				}
				break;
			}
		}
		super.onPointerPress(n, n2);
	}

	/**
	 * Stores the "IP-PORT" server override, or deletes the stored record when it is empty.
	 */
	private static void saveServerAddress() {
		if (GameCanvas.serverAddressOverride.length() == 0) {
			GameMidlet.deleteRecord("");
			return;
		}
		// An address without its dash-separated port is not saved: the dialog's form is shown again.
		if (FontLoader.split(GameCanvas.serverAddressOverride, "-").length < 2) {
			// The address is not saved, and the toast repeats the expected form.
			GameCanvas.showToast("IP-PORT");
			return;
		}
		final String[] split;
		// Shows the host and the port split at dashes: "host-7000" appears as "host" and
		// "PORT:7000". Only the first two parts are shown, but the full string is stored.
		GameCanvas.showToast(new StringBuffer("").append((split = FontLoader.split(GameCanvas.serverAddressOverride,
						"-"))[0]).append("\nPORT:")
				.append(split[1]).toString());
		final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		final DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
		try {
			// Written with writeUTF to match the readUTF in the constructor; on failure nothing is
			// stored and no message is shown.
			dataOutputStream.writeUTF(GameCanvas.serverAddressOverride);
			GameMidlet.saveRecord("", byteArrayOutputStream.toByteArray());
			dataOutputStream.close();
		} catch (Exception ex) {
		}
	}

	public final void updateAndDraw(final Canvas2 canvas2) {
		try {
			// Overlay failures are swallowed so the rest of the frame still paints.
			if (GameCanvas.overlay != null) {
				GameCanvas.overlay.drawLabels(canvas2);
				GameCanvas.overlay.drawBadges(canvas2);
				GameCanvas.overlay.drawIcons(canvas2);
			}
		} catch (Exception ex) {
		}
		paintActors(canvas2);
		// The panel is drawn centred at its current width, so it visibly widens while reset grows
		// panelWidth.
		ItemBar.drawScrollBar(canvas2, Screen.centerX - panelWidth / 2, topY, panelWidth, panelHeight);
		GameCanvas.drawFrame(canvas2);
		canvas2.drawSprite(ItemBar.sprite05, Screen.centerX, topY / 2, 3);
		FontLoader.defaultFont.drawText(canvas2, "", Screen.screenWidth - 2, 2 + Hud.offsetY, 1);
		GameCanvas.drawFrame(canvas2);
		// The clip limits each field to the panel's current width, and it is set again before the
		// password field. The second argument is true while the panel's left edge is still left of
		// the field's x.
		canvas2.setClip(Screen.centerX - panelWidth / 2, 0, panelWidth, Screen.screenHeight);
		nameField.drawField(canvas2, Screen.centerX - panelWidth / 2 < nameField.posX);
		canvas2.setClip(Screen.centerX - panelWidth / 2, 0, panelWidth, Screen.screenHeight);
		passwordField.drawField(canvas2, Screen.centerX - panelWidth / 2 < passwordField.posX);
		super.updateAndDraw(canvas2);
	}

	public static void paintActors(final Canvas2 canvas2) {
		// Actors are sorted before drawing, and each one's posY is copied to prevPosY after it is
		// drawn.
		GameMath.sortEntries(actors);
		for (int i = 0; i < actors.size(); ++i) {
			final Actor actor;
			(actor = (Actor) actors.get(i)).updateAndDraw(canvas2);
			actor.prevPosY = actor.posY;
		}
		for (int j = 0; j < effects.size(); ++j) {
			((Effect) effects.get(j)).render(canvas2);
		}
	}

	/**
	 * Removes dead actors and effects in place; the index is stepped back so the element that
	 * shifts into slot i is not skipped.
	 */
	public static void updateActors() {
		for (int i = 0; i < actors.size(); ++i) {
			final Actor actor;
			(actor = (Actor) actors.get(i)).updateMovement();
			if (actor.dead) {
				actors.remove(actor);
				--i;
			}
		}
		for (int j = 0; j < effects.size(); ++j) {
			final Effect effect;
			(effect = (Effect) effects.get(j)).tick();
			if (effect.dead) {
				effects.remove(effect);
				--j;
			}
		}
		if (GameMath.nextInt(20) == 0 && actors.size() < Screen.screenWidth / 80) {
			int spawnCount = 0;
		}
		if (refreshPending) {
			refreshPending = false;
			for (int k = 0; k < 3; ++k) {
				int spawnIndex = 1;
			}
		}
	}

	/**
	 * Eases the panel open: from width 5 and speed 6 it goes 11, 32, 68, 119, then 185 is clamped
	 * to 155 in five frames. The clamp resets slideSpeed to 15, and the same frame raises it to
	 * 30.
	 */
	public final void reset() {
		if (panelWidth < panelMaxWidth) {
			panelWidth += slideSpeed;
			if (panelWidth > panelMaxWidth) {
				panelWidth = panelMaxWidth;
				slideSpeed = 15;
			}
			if (slideSpeed < 100) {
				slideSpeed += 15;
				if (slideSpeed > 100) {
					slideSpeed = 100;
				}
			}
		}
		if (GameCanvas.overlay != null) {
			GameCanvas.overlay.update();
		}
		nameField.update();
		passwordField.update();
		updateActors();
	}

	public final void useQuickSlot() {
		// Keys 8 and 2 do the same thing. Focus leaves the active field and, with touch support
		// only, moves to the other field; without touch the field is just deactivated. The key is
		// then cleared and focusY updated.
		if (GameCanvas.keyStates[8]) {
			if (nameField.isActive()) {
				nameField.setActive(false);
				if (GameCanvas.hasTouchSupport()) {
					passwordField.setActive(true);
				}
			} else if (passwordField.isActive()) {
				if (GameCanvas.hasTouchSupport()) {
					nameField.setActive(true);
				}
				passwordField.setActive(false);
			}
			GameCanvas.clearKeyState(8);
			this.updateCursor();
		} else if (GameCanvas.keyStates[2]) {
			if (nameField.isActive()) {
				nameField.setActive(false);
				if (GameCanvas.hasTouchSupport()) {
					passwordField.setActive(true);
				}
			} else if (passwordField.isActive()) {
				if (GameCanvas.hasTouchSupport()) {
					nameField.setActive(true);
				}
				passwordField.setActive(false);
			}
			GameCanvas.clearKeyState(2);
			this.updateCursor();
		}
		super.useQuickSlot();
		this.updateTouch();
	}

	public final void handleSlotTouch() {
		super.handleSlotTouch();
		nameField.handleTouch();
		passwordField.handleTouch();
	}

	/**
	 * After the optional startup request, pending decides whether the login packet (s, s2 and type
	 * b2) is sent or the failure popup is shown.
	 */
	public final void connect(final boolean b, final byte b2, final String s, final String s2) {
		GameCanvas.connectGameServer();
		if (b) {
			requestStartupData();
		}
		if (!pending) {
			ServerPacketSender.getInstance().sendSignalB();
			GameCanvas.showPopup(Strings.connectFailMsg, false);
			return;
		}
		ServerPacketSender.getInstance().sendLogin(s, s2, b2);
		GameCanvas.showPopup(Strings.connectedMsg, true);
	}

	/**
	 * The name field takes the key first; if neither field is active the key is dropped.
	 */
	public final void sendKeyToField(final int n) {
		if (nameField.isActive()) {
			nameField.handleKey(n);
			return;
		}
		if (passwordField.isActive()) {
			passwordField.handleKey(n);
		}
	}

	/**
	 * Requests the initial data sets from the server; some of them only
	 * when they are not loaded yet.
	 */
	private static void requestStartupData() {
		// Four requests are always sent; the rest only when the matching data is still missing.
		ServerPacketSender.getInstance().sendByte((byte) 4);
		ServerPacketSender.getInstance().sendByte((byte) 10);
		ServerPacketSender.getInstance().sendByte((byte) 8);
		ServerPacketSender.getInstance().sendByte((byte) 21);
		if (!ServerPacketSender.initialized) {
			ServerPacketSender.getInstance().sendByte((byte) 11);
		}
		if (TileMap.tileGrid == null) {
			ServerPacketSender.getInstance().sendByte((byte) 13);
		}
		if (CraftPanel.slots == null) {
			ServerPacketSender.getInstance().sendByte((byte) 19);
		}
		if (GameCanvas.startTime == 0L) {
			ServerPacketSender.getInstance().sendByte((byte) 17);
		}
	}

	/**
	 * In low detail focusY is left unchanged; otherwise it follows the active field, with the name
	 * field checked first.
	 */
	private void updateCursor() {
		if (!GameCanvas.lowDetail) {
			if (nameField.isActive()) {
				focusY = nameField.posY;
				return;
			}
			if (passwordField.isActive()) {
				focusY = passwordField.posY;
			}
		}
	}

	public static void spawnEffect(final short n, final int n2, final int n3, final int n4, final byte b,
			final Actor owner) {
		// n2 is narrowed to a byte, so values outside -128..127 wrap.
		final SkillEffect effect = new SkillEffect(n, (byte) n2, n3, n4, b, owner);
		effects.add(effect);
	}

	/**
	 * After this the shared lists are null, so updateActors, paintActors and spawnEffect would
	 * fail until initStatics runs.
	 */
	public static void clearStatics() {
		pending = false;
		infoButton = null;
		topY = 0;
		effects = null;
		actors = null;
		refreshPending = false;
		loaded = false;
		counter = 0;
	}

	static {
		// Registers the class with id 59 and creates the shared lists when the class loads.
		Static.regClass(59);
		initStatics();
	}
}
