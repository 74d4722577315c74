/*
 * Builds the login menu as a row of buttons near the bottom of the screen, and routes button
 * presses into connect calls on the shared login screen, or into sending server field texts. The
 * static savedUser is shared by loadSavedLogin and the press handler. Both fill it from the stored
 * first-login record and pass it to connect. Keyboard navigation uses selectedIndex as an index
 * into the buttons list, so the order in which buttons are added sets the order in which they are
 * reached.
 */
package app.game;

import com.dorverio.onepiece3.Canvas2;
import com.dorverio.onepiece3.ObjectList;
import com.dorverio.onepiece3.Screen;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public final class LoginScreen extends Scene {

    /**
     * Always created, but added to buttons and drawn only when Account.message has text.
     */
    public Button centerButton;
    private Button rightButton;
    private Button leftButton;
    /**
     * The order of this list is the order used for keyboard selection, hover marking and drawing.
     */
    private ObjectList buttons = new ObjectList();
    private static String savedUser;
    public static ChoiceDialog serverList;
    public static Button exitButton;
    private int selectedIndex = 0;

    public static void cinitclone() {
        savedUser = "";
    }

    public LoginScreen() {
        centerButton = new Button(Strings.welcomeText, 0, 0, this);
        Account.message = "";
        Account.reload();
        exitButton = new Button(Strings.serverLabel, 3, this);
        // With a message there are three buttons, with the center one first, at centerX-70,
        // centerX and centerX+70. Otherwise there are two, at centerX-40 and centerX+40. For
        // example, with centerX 120 that gives 50, 120 and 190, or 80 and 160.
        if (Account.message.length() > 0) {
            centerButton.label = new StringBuffer(String.valueOf(Strings.welcomeText)).append("\n ").append(Account.message).toString();
            centerButton.setup(Screen.centerX - 70, Screen.screenHeight - 60, null, centerButton.label);
            centerButton.layoutText();
            buttons.add(centerButton);
            leftButton = new Button(Strings.registerLabel, 2, 0, this);
            leftButton.setup(Screen.centerX, Screen.screenHeight - 60, null, leftButton.label);
            leftButton.layoutText();
            buttons.add(leftButton);
            rightButton = new Button(Strings.exitLabel, 1, 0, this);
            rightButton.setup(Screen.centerX + 70, Screen.screenHeight - 60, null, rightButton.label);
            rightButton.layoutText();
            buttons.add(rightButton);
        } else {
            leftButton = new Button(Strings.registerLabel, 2, 0, this);
            leftButton.setup(Screen.centerX - 40, Screen.screenHeight - 60, null, leftButton.label);
            leftButton.layoutText();
            buttons.add(leftButton);
            rightButton = new Button(Strings.exitLabel, 1, 0, this);
            rightButton.setup(Screen.centerX + 40, Screen.screenHeight - 60, null, rightButton.label);
            rightButton.layoutText();
            buttons.add(rightButton);
        }
    }

    public final void enter() {
        if (BattleScene.cursor != null) {
            BattleScene.cursor.hide();
        }
        // The overlay is created before clearState is called on it, because it may still be null
        // on the first entry.
        if (GameCanvas.overlay == null) {
            GameCanvas.overlay = new Overlay();
        }
        GameCanvas.overlay.clearState();
        BattleScene.player = null;
        GameConnection.getInstance().disconnect();
        selectedIndex = 0;
        // Hover marks are set only when keys drive the menu, and they start on the first button
        // because selectedIndex was just reset to 0.
        if (!GameCanvas.touchEnabled || GameCanvas.isKeyModeEnabled()) {
            for (int i1 = 0; i1 < buttons.size(); ++i1) {
                Button button = (Button) buttons.get(i1);
                if (i1 == selectedIndex) {
                    button.hovered = true;
                } else {
                    button.hovered = false;
                }
            }
        }
        // Background actors are cleared only when arriving from a screen other than the login or
        // secondary screen, so moving between those keeps them.
        if (GameCanvas.currentScreen != null && GameCanvas.currentScreen != GameCanvas.loginScreen && GameCanvas.currentScreen != GameCanvas.secondaryScreen) {
            LoginBackground.clearActors();
        }
        super.enter();
    }

    public final void markActive() {
        GameCanvas.gameMode = 2;
    }

    /**
     * If a stored user/pass record exists, the login screen is entered and connects with mode 0,
     * using the texts of its name and password fields. Otherwise the saved first-login path is
     * tried without forcing.
     */
    public final void autoLogin() {
        if (GameMath.loadData("MAIN_user_pass") != null) {
            GameCanvas.loginScreen.enter();
            GameCanvas.loginScreen.connect(true, (byte) 0, GameCanvas.loginScreen.nameField.getText(), GameCanvas.loginScreen.passwordField.getText());
        } else {
            loadSavedLogin(false);
        }
    }

    public static void loadSavedLogin(boolean force) {
        byte[] data;
        // When force is true but nothing is stored, the ByteArrayInputStream constructor throws on
        // the null array. The catch leaves savedUser empty and connect still runs with an empty
        // name.
        if ((data = GameMath.loadData("MAIN_frist_login")) != null || force) {
            BattleMenu.selectedSlot = -1;
            savedUser = "";
            try {
                ByteArrayInputStream stream = new ByteArrayInputStream(data);
                DataInputStream stream1;
                savedUser = (stream1 = new DataInputStream(stream)).readUTF();
            } catch (Exception ex) {
                savedUser = "";
            }
            GameCanvas.loginScreen.connect(true, (byte) 1, savedUser, "");
        }
    }

    public final void onPointerPress(int id, int data) {
        byte[] bp;
        switch (id) {
            // Same read as loadSavedLogin, but connect runs even when no record is stored, and
            // then savedUser stays empty.
            case 0:
                BattleMenu.selectedSlot = -1;
                savedUser = "";
                if ((bp = GameMath.loadData("MAIN_frist_login")) != null) {
                    try {
                        ByteArrayInputStream b = new ByteArrayInputStream(bp);
                        DataInputStream d;
                        savedUser = (d = new DataInputStream(b)).readUTF();
                    } catch (Exception e) {
                        savedUser = "";
                    }
                }
                GameCanvas.loginScreen.connect(true, (byte) 1, savedUser, "");
                break;
            case 1:
                GameCanvas.loginScreen.enter();
                break;
            case 2:
                GameCanvas.loginScreen.connect(true, (byte) 1, "", "");
                break;
            case 3:
                // One entry per choice box, holding its text, or an empty string when the box is
                // empty.
                String[] ips = new String[serverList.choiceBoxes.length];
                for (int i3 = 0; i3 < ips.length; ++i3) {
                    if (serverList.choiceBoxes[i3].getText().length() > 0) {
                        ips[i3] = serverList.choiceBoxes[i3].getText();
                    } else {
                        ips[i3] = "";
                    }
                }
                ServerPacketSender.getInstance().sendStrings(ips);
                break;
        }
        // Reached for every id, including ids not matched above.
        super.onPointerPress(id, data);
    }

    public final void updateAndDraw(Canvas2 canvas) {
        // The overlay layers are drawn bottom, middle, then top, before the background actors, the
        // logo at half of topY, and the buttons.
        if (GameCanvas.overlay != null) {
            GameCanvas.overlay.drawBottom(canvas);
            GameCanvas.overlay.drawMiddle(canvas);
            GameCanvas.overlay.drawTop(canvas);
        }
        LoginBackground.paintActors(canvas);
        canvas.drawImage(ItemBar.logoImage, Screen.centerX, LoginBackground.topY / 2, 3);
        GameCanvas.drawBase(canvas);
        for (int i1 = 0; i1 < buttons.size(); ++i1) {
            Button button;
            (button = (Button) buttons.get(i1)).render(canvas, button.posX, button.posY);
        }
        super.updateAndDraw(canvas);
    }

    public final void reset() {
        LoginBackground.updateActors();
    }

    public final void useQuickSlot() {
        int count = buttons.size();
        // Key pair 0 moves the selection back and pair 2 moves it forward. clampOrWrap then bounds
        // the index against count - 1.
        if ((!GameCanvas.touchEnabled || GameCanvas.isKeyModeEnabled()) && count > 0) {
            int prev = selectedIndex;
            if (GameCanvas.isKeyPairPressed(0)) {
                --selectedIndex;
                GameCanvas.clearKeyPair(0);
            } else if (GameCanvas.isKeyPairPressed(2)) {
                ++selectedIndex;
                GameCanvas.clearKeyState(6);
                GameCanvas.clearKeyPair(2);
            }
            selectedIndex = ItemBar.clampOrWrap(selectedIndex, count - 1, false);
            // Hover flags are rewritten only when the index really changed.
            if (prev != selectedIndex && (!GameCanvas.touchEnabled || GameCanvas.isKeyModeEnabled())) {
                for (int i1 = 0; i1 < count; ++i1) {
                    Button button = (Button) buttons.get(i1);
                    if (i1 == selectedIndex) {
                        button.hovered = true;
                    } else {
                        button.hovered = false;
                    }
                }
            }
        }
        // Key state 5 fires the selected button even in touch mode. The size check guards the get
        // call.
        if (GameCanvas.keyStates[5]) {
            GameCanvas.clearKeyState(5);
            if (buttons != null && selectedIndex < buttons.size()) {
                ((Button) buttons.get(selectedIndex)).fire();
            }
        }
        super.useQuickSlot();
        updateTimer();
    }

    public final void handleSlotTouch() {
        // Each button sees the touch before the base scene does.
        for (int i1 = 0; i1 < buttons.size(); ++i1) {
            Button button;
            (button = (Button) buttons.get(i1)).handleInput();
        }
        super.handleSlotTouch();
    }

    /**
     * Drops the static references. cinitclone later restores savedUser to an empty string.
     */
    public static void clears() {
        savedUser = null;
        serverList = null;
        exitButton = null;
    }

    static {
        // Registers id 51 before the static defaults are set.
        Static.regClass(51);
        cinitclone();
    }
}
