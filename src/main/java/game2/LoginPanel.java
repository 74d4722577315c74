/*
 * Title screen shown before login. It draws the backdrop, entities, logo and a row of buttons, and
 * sends button actions on to login-form attempts. enter ends the world session, resets the
 * backdrop and highlights the first button. Key and touch input then move that highlight through
 * the buttons in list order, and key 5 activates the highlighted one. login and the login button
 * read a saved user name from storage and try to log in with it; autoLogin goes through the login
 * form when stored credentials exist.
 */
package game2;

import com.dorverio.onepiece4.GameConfig;
import com.dorverio.onepiece4.Graphics2;
import com.dorverio.onepiece4.ObjectList;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public final class LoginPanel extends Screen
{

    public Actor loginButton;
    private Actor registerButton;
    private Actor quitButton;
    /**
     * Buttons in keyboard order; selectedIndex indexes this list.
     */
    private ObjectList buttons;
    /**
     * The user name read from the "MAIN_frist_login" record; it is reset to empty before each
     * read.
     */
    private static String savedUser;
    public static PromptDialog serverList;
    public static Actor helpButton;
    private int selectedIndex = 0;

    public LoginPanel()
    {
        buttons = new ObjectList();
        loginButton = new Actor(Strings.loginLabel, 0, 0, this);
        Rewards.message = "";
        Rewards.load();
        helpButton = new Actor(Strings.helpLabel, 3, this);
        // Rewards.load fills in the message. If the message is not empty, it becomes a second line
        // on the login button, and three buttons are laid out 70px apart. Otherwise only quit and
        // register are laid out, 40px either side of the centre.
        if(Rewards.message.length() > 0)
        {
            loginButton.name = Strings.loginLabel + "\n " + Rewards.message;
            loginButton.layout(GameConfig.centerX - 70, GameConfig.screenHeight - 60, null, loginButton.name);
            loginButton.loadText();
            buttons.add(loginButton);
            quitButton = new Actor(Strings.quitLabel, 2, 0, this);
            quitButton.layout(GameConfig.centerX, GameConfig.screenHeight - 60, null, quitButton.name);
            quitButton.loadText();
            buttons.add(quitButton);
            registerButton = new Actor(Strings.registerLabel, 1, 0, this);
            registerButton.layout(GameConfig.centerX + 70, GameConfig.screenHeight - 60, null, registerButton.name);
            registerButton.loadText();
            buttons.add(registerButton);
        } else
        {
            // In this branch loginButton is created but not added to buttons, so it is neither
            // drawn nor selectable here.
            quitButton = new Actor(Strings.quitLabel, 2, 0, this);
            quitButton.layout(GameConfig.centerX - 40, GameConfig.screenHeight - 60, null, quitButton.name);
            quitButton.loadText();
            buttons.add(quitButton);
            registerButton = new Actor(Strings.registerLabel, 1, 0, this);
            registerButton.layout(GameConfig.centerX + 40, GameConfig.screenHeight - 60, null, registerButton.name);
            registerButton.loadText();
            buttons.add(registerButton);
        }
    }

    public void enter()
    {
        // When leaving a world, this releases the world, reuses or creates the backdrop and resets
        // it, drops the game state and disconnects before the buttons show.
        if(WorldScene.active != null)
            WorldScene.active.release();
        if(GameCanvas.backdrop == null)
            GameCanvas.backdrop = new Dialog2();
        GameCanvas.backdrop.reset();
        WorldScene.gameState = null;
        GameConnection.getInstance().disconnect();
        selectedIndex = 0;
        // With key or touch input, the first button gets the highlight and every other button's
        // flag is cleared, so only one button is marked.
        if(!GameCanvas.hasPointerEvents || GameCanvas.isTouchMode())
        {
            for(int i = 0; i < buttons.size(); i++)
            {
                Actor button = (Actor)buttons.get(i);
                if(i == selectedIndex)
                    button.hovered = true;
                else
                    button.hovered = false;
            }

        }
        // The shared lists are cleared unless the screen being left is the login form or the
        // register form.
        if(GameCanvas.currentScreen != null && GameCanvas.currentScreen != GameCanvas.loginForm && GameCanvas.currentScreen != GameCanvas.registerForm)
            LoginScreen.clearLists();
        super.enter();
    }

    public void setState()
    {
        GameCanvas.scrollOffset = 2;
    }

    public void autoLogin()
    {
        // Whether the credential record exists decides the path; the form is entered before its
        // user and password fields are read for the mode 0 attempt.
        byte[] loginData = MathUtil.loadBytes("MAIN_user_pass");
        if(loginData != null)
        {
            GameCanvas.loginForm.enter();
            GameCanvas.loginForm.attemptLogin(true, (byte)0, GameCanvas.loginForm.userField.getText(), GameCanvas.loginForm.passField.getText());
        } else
        {
            login(false);
        }
    }

    public static void login(boolean isAuto)
    {
        byte[] data = MathUtil.loadBytes("MAIN_frist_login");
        // isAuto forces an attempt even when nothing is stored. In that case ByteArrayInputStream
        // throws on the null array, and the catch leaves savedUser empty.
        if(data != null || isAuto)
        {
            SlotMenuScreen.selectedSlot = -1;
            savedUser = "";
            try
            {
                ByteArrayInputStream bais = new ByteArrayInputStream(data);
                DataInputStream in = new DataInputStream(bais);
                savedUser = in.readUTF();
            }
            catch(Exception ex)
            {
                savedUser = "";
            }
            // Mode 1 attempt with the saved name and an empty password.
            GameCanvas.loginForm.attemptLogin(true, (byte)1, savedUser, "");
        }
    }

    public void onMouseDown(int action, int param)
    {
        String names[];
        int i;
        switch(action)
        {
        // Action 0 repeats the read in login but always attempts, using an empty name when no
        // record is stored.
        case 0:
            SlotMenuScreen.selectedSlot = -1;
            savedUser = "";
            byte[] data = MathUtil.loadBytes("MAIN_frist_login");
            if(data != null)
              try
              {
                ByteArrayInputStream bais = new ByteArrayInputStream(data);
                DataInputStream in = new DataInputStream(bais);
                savedUser = in.readUTF();
              }
              catch(Exception ex)
              {
                savedUser = "";
              }
            GameCanvas.loginForm.attemptLogin(true, (byte)1, savedUser, "");
            break;
        case 1:
            GameCanvas.loginForm.enter();
            break;
        case 2:
            // Action 2 makes a mode 1 attempt with both the name and the password empty.
            GameCanvas.loginForm.attemptLogin(true, (byte)1, "", "");
            break;
        case 3:
            // Action 3 sends one string per server choice button, using "" for blank ones so
            // positions stay aligned with the buttons.
            names = new String[serverList.choiceButtons.length];
            for(i = 0; i < names.length; i++)
                if(serverList.choiceButtons[i].getText().length() > 0)
                    names[i] = serverList.choiceButtons[i].getText();
                else
                    names[i] = "";

            ServerPacketSender.getInstance().sendStringList(names);
            break;
        }
        // The base handler runs after every action, including ids no case matches.
        super.onMouseDown(action, param);
    }

    public void update(Graphics2 g2)
    {
        if(GameCanvas.backdrop != null)
        {
            GameCanvas.backdrop.paintBack(g2);
            GameCanvas.backdrop.paintMiddle(g2);
            GameCanvas.backdrop.paintFront(g2);
        }
        LoginScreen.paintEntities(g2);
        // The logo is drawn at the screen's centre x and half of LoginScreen.panelTop, after the
        // backdrop layers and entities so it lies on top.
        g2.drawImage(PanelRenderer.logo, GameConfig.centerX, LoginScreen.panelTop / 2, 3);
        GameCanvas.clipToScreen(g2);
        for(int i = 0; i < buttons.size(); i++)
        {
            Actor button = (Actor)buttons.get(i);
            button.update(g2, button.anchorX, button.anchorY);
        }

        super.update(g2);
    }

    public void onShow()
    {
        LoginScreen.updateEntities();
    }

    public void handleKeyButtons()
    {
        int size = buttons.size();
        // The highlight moves only with key or touch input and at least one button.
        if((!GameCanvas.hasPointerEvents || GameCanvas.isTouchMode()) && size > 0)
        {
            int oldIndex = selectedIndex;
            if(GameCanvas.isActionGroupHeld(0))
            {
                selectedIndex--;
                GameCanvas.releaseActionGroup(0);
            } else
            if(GameCanvas.isActionGroupHeld(2))
            {
                selectedIndex++;
                GameCanvas.clearKey(6);
                GameCanvas.releaseActionGroup(2);
            }
            // Passes the new index through clampIndex with an upper bound of size - 1, so a step
            // past either end is brought back into range.
            selectedIndex = PanelRenderer.clampIndex(selectedIndex, size - 1, false);
            // Hover flags are rewritten only when the index actually changed.
            if(oldIndex != selectedIndex && (!GameCanvas.hasPointerEvents || GameCanvas.isTouchMode()))
            {
                for(int i = 0; i < size; i++)
                {
                    Actor button = (Actor)buttons.get(i);
                    if(i == selectedIndex)
                        button.hovered = true;
                    else
                        button.hovered = false;
                }

            }
        }
        if(GameCanvas.keyDown[5])
        {
            // Key 5 is cleared first, then the highlighted button activates; the bounds check
            // guards against an index past the end of the list.
            GameCanvas.clearKey(5);
            if(buttons != null && selectedIndex < buttons.size())
            {
                Actor btn = (Actor)buttons.get(selectedIndex);
                btn.activate();
            }
        }
        super.handleKeyButtons();
        handleKeyLeft();
    }

    public void handleClick()
    {
        for(int i = 0; i < buttons.size(); i++)
        {
            Actor btn = (Actor)buttons.get(i);
            // Each button checks the pointer against its own bounds.
            btn.handleInput();
        }

        super.handleClick();
    }

    static 
    {
        // Registers this class under id 51, then cinitclone sets savedUser to empty.
        Static.regClass(51);
        cinitclone();
    }

	public static void cinitclone() {
		savedUser = "";
	}

	/**
	 * Unlike cinitclone, this leaves savedUser null rather than empty.
	 */
	public static void clears() {
		savedUser = null;
		serverList = null;
		helpButton = null;
	}
}
