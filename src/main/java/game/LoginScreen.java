/*
 * A title screen with a sky backdrop, a logo and a row of buttons, driven by keys or taps, that
 * starts logins through GameState.loginMenu. The constructor loads DataFiles and lays out login
 * and register buttons, adding a notice button when notice text exists. open resets the session
 * state before the screen is shown. Button ids 0 to 3 reach onScroll, which submits a login, opens
 * registration, or sends the server list fields, and then always passes the action on to
 * GameScreen2.
 */
package game;

import com.dorverio.onepiece2.ActorList;
import com.dorverio.onepiece2.Canvas2;
import com.dorverio.onepiece2.Screen;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public final class LoginScreen extends GameScreen2
{
	public Widget noticeButton;
	private Widget registerButton;
	private Widget loginButton;
	/**
	 * The order here is the order in which keyboard selection moves, from left to right.
	 */
	private ActorList buttons = new ActorList();
	private static String lastUser;
	public static ChoiceDialog serverList;
	public static Widget backButton;
	private int selectedIndex = 0;
	
	public LoginScreen()
	{
		noticeButton = new Widget(Strings.notification, 0, 0, this);
		DataFiles.noticeText = "";
		DataFiles.load();
		backButton = new Widget(Strings.back, 3, this);
		// With notice text the three buttons sit 70 pixels apart around the centre, and without it
		// the two remaining buttons sit 40 pixels either side of it.
		if (DataFiles.noticeText.length() > 0)
		{
			// The notice button's label joins the heading and the loaded text with a newline.
			noticeButton.label = new StringBuffer(String.valueOf(Strings.notification)).append("\n ").append(DataFiles.noticeText).toString();
			noticeButton.setLabelAndSprite(Screen.halfWidth - 70, Screen.logicalHeight - 60, null, noticeButton.label);
			noticeButton.loadLines();
			buttons.add(noticeButton);
			loginButton = new Widget(Strings.login, 2, 0, this);
			loginButton.setLabelAndSprite(Screen.halfWidth, Screen.logicalHeight - 60, null, loginButton.label);
			loginButton.loadLines();
			buttons.add(loginButton);
			registerButton = new Widget(Strings.register, 1, 0, this);
			registerButton.setLabelAndSprite(Screen.halfWidth + 70, Screen.logicalHeight - 60, null, registerButton.label);
			registerButton.loadLines();
			buttons.add(registerButton);
		}
		else
		{
			loginButton = new Widget(Strings.login, 2, 0, this);
			loginButton.setLabelAndSprite(Screen.halfWidth - 40, Screen.logicalHeight - 60, null, loginButton.label);
			loginButton.loadLines();
			buttons.add(loginButton);
			registerButton = new Widget(Strings.register, 1, 0, this);
			registerButton.setLabelAndSprite(Screen.halfWidth + 40, Screen.logicalHeight - 60, null, registerButton.label);
			registerButton.loadLines();
			buttons.add(registerButton);
		}
	}
	
	public final void open()
	{
		if (BattleScene.unusedList != null)
			BattleScene.unusedList.clear();
		if (GameState.loginBackdrop == null)
			GameState.loginBackdrop = new SkyBackdrop();
		GameState.loginBackdrop.reset();
		BattleScene.hero = null;
		NetworkConnection.getInstance().disconnect();
		selectedIndex = 0;
		// With key input the first button starts hovered, which matches selectedIndex 0.
		if (!GameState.hasTouch || GameState.hasKeyboardInput())
			for (int i = 0; i < buttons.size(); i++)
			{
				Widget widget;
				if (i == selectedIndex)
					(widget = (Widget)buttons.get(i)).hovered = true;
				else
					(widget = (Widget)buttons.get(i)).hovered = false;
			}
		// Login entities are cleared only when arriving from a stage other than the login menu or
		// this screen, so moving between those two keeps them.
		if (GameState.stage != null && GameState.stage != GameState.loginMenu && GameState.stage != GameState.loginScreen)
			LoginMenu.clearEntities();
		super.open();
	}
	
	public final void setModeTwo()
	{
		GameState.offsetY = 2;
	}
	
	public final void tryAutoLogin()
	{
		// If stored credentials exist, log in from the login menu's fields; otherwise fall back
		// to the saved first-login user.
		if (MathUtil.loadBytes("MAIN_user_pass") != null)
		{
			GameState.loginMenu.open();
			GameState.loginMenu.submitLogin(true, (byte)0, GameState.loginMenu.usernameField.getText(), GameState.loginMenu.passwordField.getText());
			return;
		}
		loadSavedLogin(false);
	}
	
	public static void loadSavedLogin(boolean z)
	{
		byte[] saved;
		// With z true the login is submitted even when nothing is saved. In that case the stream
		// constructor throws on the null array and the catch leaves lastUser empty.
		if ((saved = MathUtil.loadBytes("MAIN_frist_login")) != null || z)
		{
			CardSelectScreen.selectedType = -1;
			lastUser = "";
			try
			{
				ByteArrayInputStream stream = new ByteArrayInputStream(saved);
				DataInputStream dataIn;
				lastUser = (dataIn = new DataInputStream(stream)).readUTF();
			}
			catch (Exception error)
			{
				lastUser = "";
			}
			GameState.loginMenu.submitLogin(true, (byte)1, lastUser, "");
		}
	}
	
	static
	{
		Static.regClass(51);
		cinitclone();
	}
	
	public static void cinitclone()
	{
		lastUser = "";
	}
	
	public final void onScroll(int action, int arg)
	{
		byte[] saved;
		switch (action)
		{
		case 0:
		{
			CardSelectScreen.selectedType = -1;
			lastUser = "";
			// This is the same read as in loadSavedLogin, but here the login is submitted whether
			// or not a saved user exists.
			if ((saved = MathUtil.loadBytes("MAIN_frist_login")) != null)
				try
				{
					ByteArrayInputStream stream = new ByteArrayInputStream(saved);
					DataInputStream dataIn;
					lastUser = (dataIn = new DataInputStream(stream)).readUTF();
				}
				catch (Exception error)
				{
					lastUser = "";
				}
			GameState.loginMenu.submitLogin(true, (byte)1, lastUser, "");
			break;
		}
		case 1:
			// The register button opens the login form switched to registering.
			GameState.loginMenu.open();
			GameState.loginMenu.onScroll(2, 0);
			break;
		case 2:
			GameState.loginMenu.submitLogin(true, (byte)1, "", "");
			break;
		case 3:
		{
			// Blank fields become empty strings, so names always has one entry for each option
			// field.
			String[] names = new String[serverList.optionFields.length];
			for (int i = 0; i < names.length; i++)
				if (serverList.optionFields[i].getText().length() > 0)
					names[i] = serverList.optionFields[i].getText();
				else
					names[i] = "";
			PacketSender.getInstance().sendStrings(names);
			break;
		}
		}
		super.onScroll(action, arg);
	}
	
	public final void update(Canvas2 canvas)
	{
		if (GameState.loginBackdrop != null)
		{
			GameState.loginBackdrop.paintBackground(canvas);
			GameState.loginBackdrop.paintMiddle(canvas);
			GameState.loginBackdrop.paintForeground(canvas);
		}
		LoginMenu.paintEntities(canvas);
		canvas.drawImage(PanelSkin.logo, Screen.halfWidth, LoginMenu.panelY / 2, 3);
		GameState.translateGraphics(canvas);
		for (int i = 0; i < buttons.size(); i++)
		{
			Widget widget;
			(widget = (Widget)buttons.get(i)).render(canvas, widget.posX, widget.posY);
		}
		super.update(canvas);
	}
	
	public final void onTick()
	{
		LoginMenu.updateEntities();
	}
	
	public final void handleLeftInput()
	{
		int count = buttons.size();
		// Keyboard navigation runs only without touch or when a keyboard is present, and only when
		// there are buttons to move between.
		if ((!GameState.hasTouch || GameState.hasKeyboardInput()) && count > 0)
		{
			int previous = selectedIndex;
			if (GameState.isKeyDown(0))
			{
				selectedIndex--;
				GameState.clearActionKeys(0);
			}
			else if (GameState.isKeyDown(2))
			{
				selectedIndex++;
				GameState.clearHeldKey(6);
				GameState.clearActionKeys(2);
			}
			// clampCoordinate bounds the index against the last button before the hover flags are
			// updated.
			selectedIndex = PanelSkin.clampCoordinate(selectedIndex, count - 1, false);
			// Hover is rewritten only when the selection changed, leaving just the selected button
			// highlighted.
			if (previous != selectedIndex && (!GameState.hasTouch || GameState.hasKeyboardInput()))
				for (int i = 0; i < count; i++)
				{
					Widget widget;
					if (i == selectedIndex)
						(widget = (Widget)buttons.get(i)).hovered = true;
					else
						(widget = (Widget)buttons.get(i)).hovered = false;
				}
		}
		// Key 5 is cleared before the selected button's click runs.
		if (GameState.keyHeld[5])
		{
			GameState.clearHeldKey(5);
			if (buttons != null && selectedIndex < buttons.size())
				((Widget)buttons.get(selectedIndex)).onClick();
		}
		super.handleLeftInput();
		handleLowerLeftInput();
	}
	
	public final void updateButtons()
	{
		for (int i = 0; i < buttons.size(); i++)
		{
			Widget widget;
			(widget = (Widget)buttons.get(i)).updateHover();
		}
		super.updateButtons();
	}
	
	public static void clears()
	{
		// clears drops the static references, and cinitclone sets lastUser back to empty when the
		// class loads.
		lastUser = null;
		serverList = null;
		backButton = null;
	}
}
