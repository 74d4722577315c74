/*
 * Implements the title login menu. The constructor loads the saved account and builds two or three
 * buttons, adding a primary button labelled with that account when one exists. The buttons list
 * order fixes which button each keyboard index hovers. open tears down the previous session: it
 * cancels the queued battle action, resets tradeScreen, clears the hero and disconnects the
 * server. onPress maps button action ids to loginForm.connect, loginForm.open or sending the
 * server-list fields. lastUser carries the name read from the stored "MAIN_frist_login" record
 * into connect.
 */
package unnamed;

import com.dorverio.onepiece.Graphics2;
import com.dorverio.onepiece.ObjectList;
import com.dorverio.onepiece.Screen;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

/**
 * 登录界面。
 */
public final class LoginScreen extends Page {
    /**
     * Action 0; it joins buttons only when a saved account name exists, otherwise it is built but
     * never drawn or selectable.
     */
    public MenuItem primaryButton;

    private MenuItem registerButton;
    private MenuItem loginButton;
    /**
     * Holds the order used by selectedIndex: [primary, login, register] with a saved account,
     * [login, register] without.
     */
    private ObjectList buttons = new ObjectList();
    /**
     * Set to "" when the stored record is missing or unreadable; clears sets it to null instead.
     */
    private static String lastUser;
    /**
     * Never assigned in this class; action 3 reads serverList.inputFields, so it must be set
     * before that button fires.
     */
    public static ChoiceDialog serverList;
    public static MenuItem backButton;
    private int selectedIndex = 0;

    static {
        Static.regClass(51);
        cinitclone();
    }

    public static void cinitclone() {
        lastUser = "";
    }

    public LoginScreen() {
        primaryButton = new MenuItem(Strings.primaryLabel, 0, 0, this);
        // Emptied before load so that, if load assigns nothing, the length check below sees ""
        // rather than a name left by an earlier screen.
        AccountState.accountName = "";
        AccountState.load();
        backButton = new MenuItem(Strings.confirmLabel, 3, this);
        // No saved account gives two buttons at centerX - 40 and centerX + 40. Otherwise three sit
        // at -70, 0 and +70. All are 60 pixels above the bottom.
        if (AccountState.accountName.length() <= 0) {
            this.loginButton = new MenuItem(Strings.loginLabel, 2, 0, this);
            this.loginButton.setAnchorLabel(Screen.centerX - 40,
                    Screen.height - 60, null, this.loginButton.label);
            this.loginButton.wrapText();
            this.buttons.add(this.loginButton);
            this.registerButton = new MenuItem(Strings.registerLabel, 1, 0, this);
            this.registerButton.setAnchorLabel(Screen.centerX + 40,
                    Screen.height - 60, null, this.registerButton.label);
            this.registerButton.wrapText();
            this.buttons.add(this.registerButton);
        } else {
            // Puts the saved name on a second line under the primary label, joined by "\n ".
            primaryButton.label = new StringBuffer(
                    String.valueOf(Strings.primaryLabel))
                    .append("\n ").append(AccountState.accountName).toString();
            primaryButton.setAnchorLabel(Screen.centerX - 70,
                    Screen.height - 60, null, primaryButton.label);
            primaryButton.wrapText();
            buttons.add(primaryButton);
            this.loginButton = new MenuItem(Strings.loginLabel, 2, 0, this);
            this.loginButton.setAnchorLabel(Screen.centerX,
                    Screen.height - 60, null, this.loginButton.label);
            this.loginButton.wrapText();
            this.buttons.add(this.loginButton);
            this.registerButton = new MenuItem(Strings.registerLabel, 1, 0, this);
            this.registerButton.setAnchorLabel(Screen.centerX + 70,
                    Screen.height - 60, null, this.registerButton.label);
            this.registerButton.wrapText();
            this.buttons.add(this.registerButton);
        }
    }

    public final void open() {
        if (BattleScreen.queuedAction != null) {
            BattleScreen.queuedAction.cancel();
        }
        if (PirateWarCanvas.tradeScreen == null) {
            PirateWarCanvas.tradeScreen = new Party();
        }
        PirateWarCanvas.tradeScreen.reset();
        BattleScreen.hero = null;
        ServerConnection.getInstance().disconnect();
        selectedIndex = 0;
        // The hover highlight is shown only when keys drive the menu; opening always puts it back
        // on the first button.
        if (!PirateWarCanvas.hasPointerEvents
                || PirateWarCanvas.isKeyInputEnabled()) {
            for (int i = 0; i < this.buttons.size(); i++) {
                MenuItem item = (MenuItem) this.buttons.get(i);
                if (i == this.selectedIndex) {
                    item.hovered = true;
                } else {
                    item.hovered = false;
                }
            }
        }
        // Effects are cleared only when arriving from a screen other than loginForm or titleScreen
        // (or from none), so those two transitions keep them running.
        if (PirateWarCanvas.currentScreen != null
                && PirateWarCanvas.currentScreen != PirateWarCanvas.loginForm
                && PirateWarCanvas.currentScreen != PirateWarCanvas.titleScreen) {
            LoginScreen2.clearEffects();
        }
        super.open();
    }

    public final void setPhase() {
        PirateWarCanvas.scrollOffset = 2;
    }

    /**
     * With a stored credentials record, the form is opened and connect is called with mode byte 0
     * and the text now in its user and password fields. Without one, the stored first-login name
     * is used.
     */
    public final void autoLogin() {
        if (MathUtil.loadData("MAIN_user_pass") != null) {
            PirateWarCanvas.loginForm.open();
            PirateWarCanvas.loginForm.connect(true,
                    (byte) 0, PirateWarCanvas.loginForm.userField.getText(),
                    PirateWarCanvas.loginForm.passwordField.getText());
        } else {
            loadSavedLogin(false);
        }
    }

    /**
     * With silenceIfNone true, connect runs even without a record. ByteArrayInputStream(null) then
     * throws a NullPointerException, which the catch turns into lastUser = "". So connect gets an
     * empty name.
     */
    public static void loadSavedLogin(boolean silenceIfNone) {
        byte[] data = MathUtil.loadData("MAIN_frist_login");
        if ((data != null) || silenceIfNone) {
            // The chosen slot is cleared before connecting, so no earlier unit selection carries
            // into the new login.
            UnitSelectScreen.chosenSlot = -1;
            lastUser = "";
            try {
                lastUser = new DataInputStream(new ByteArrayInputStream(data)).readUTF();
            } catch (Exception e) {
                lastUser = "";
            }
            PirateWarCanvas.loginForm.connect(true,
                    (byte) 1,
                    lastUser, "");
        }
    }

    /**
     * Every action, including unknown ids, is also passed to super.onPress after its own handling.
     */
    public final void onPress(int action, int index) {
        switch (action) {
            // Login connects with mode byte 1 and both name and password empty.
            case 2:
                PirateWarCanvas.loginForm.connect(true, (byte) 1, "",
                        "");
                break;
            case 1:
                PirateWarCanvas.loginForm.open();
                break;
            // Same steps as loadSavedLogin, except reading is skipped when no record exists, and
            // connect always runs.
            case 0:
                UnitSelectScreen.chosenSlot = -1;
                lastUser = "";
                byte[] data = MathUtil.loadData("MAIN_frist_login");
                if (data != null) {
                    try {
                        lastUser = new DataInputStream(new ByteArrayInputStream(data)).readUTF();
                    } catch (Exception e) {
                        lastUser = "";
                    }
                }
                PirateWarCanvas.loginForm.connect(true,
                        (byte) 1,
                        lastUser, "");
                break;
            case 3:
                // Builds one string per server-list field in field order, with empty fields sent
                // as "".
                String[] values = new String[serverList.inputFields.length];
                for (int i = 0; i < values.length; i++) {
                    if (serverList.inputFields[i].getText().length() > 0) {
                        values[i] = serverList.inputFields[i].getText();
                        continue;
                    }
                    values[i] = "";
                }
                GamePacketSender.getInstance().sendStrings(values);
                break;
        }
        super.onPress(action, index);
    }

    public final void render(Graphics2 g) {
        // tradeScreen is null until the first open, so scenery is skipped before then. Layers draw
        // back to front: background, scenery, foreground, effects, then the centred image at half
        // of panelTop.
        if (PirateWarCanvas.tradeScreen != null) {
            PirateWarCanvas.tradeScreen.paintBackground(g);
            PirateWarCanvas.tradeScreen.paintScenery(g);
            PirateWarCanvas.tradeScreen.paintForeground(g);
        }
        LoginScreen2.paintEffects(g);
        g.drawImage(GameHud.hudImage5, Screen.centerX,
                LoginScreen2.panelTop / 2, 3);
        PirateWarCanvas.centerCanvasView(g);
        for (int i = 0; i < this.buttons.size(); i++) {
            MenuItem button = (MenuItem) this.buttons.get(i);
            button.render(g, button.anchorX, button.anchorY);
        }
        super.render(g);
    }

    public final void tick() {
        LoginScreen2.updateEffects();
    }

    public final void useSideItem() {
        int count = this.buttons.size();
        // Key navigation runs only with at least one button. Slot 0 moves back and slot 2 moves
        // forward, and each slot is released so one press moves once. For example, three buttons
        // at index 0, moving back gives -1, which wrapIndex then adjusts against the upper bound
        // 2.
        if ((!PirateWarCanvas.hasPointerEvents || PirateWarCanvas.isKeyInputEnabled())
                && count > 0) {
            int previous = this.selectedIndex;
            if (PirateWarCanvas.isSkillSlotHeld(0)) {
                selectedIndex--;
                PirateWarCanvas.releaseSkillSlot(0);
            } else if (PirateWarCanvas.isSkillSlotHeld(2)) {
                selectedIndex++;
                PirateWarCanvas.clearKeyHeldOne(6);
                PirateWarCanvas.releaseSkillSlot(2);
            }
            selectedIndex = GameHud.wrapIndex(selectedIndex, count - 1,
                    false);
            // Hover flags are rewritten only when the index actually changed.
            if (previous != selectedIndex) {
                if (!PirateWarCanvas.hasPointerEvents
                        || PirateWarCanvas.isKeyInputEnabled()) {
                    for (int i = 0; i < count; i++) {
                        MenuItem button = (MenuItem) this.buttons
                                .get(i);
                        if (i == selectedIndex) {
                            button.hovered = true;
                        } else {
                            button.hovered = false;
                        }
                    }
                }
            }
        }
        // Key 5 activates the current button even on pointer devices, since this check is outside
        // the navigation guard. It is cleared first so one press fires once.
        if (PirateWarCanvas.keyHeld[5]) {
            PirateWarCanvas.clearKeyHeldOne(5);
            if (this.buttons != null
                    && this.selectedIndex < this.buttons.size()) {
                ((MenuItem) this.buttons
                        .get(this.selectedIndex)).activate();
            }
        }
        super.useSideItem();
        refreshSoftkeys();
    }

    public final void updateSideButtons() {
        // Each button is updated every frame before the base class handles its own buttons.
        for (int i = 0; i < this.buttons.size(); i++) {
            MenuItem item = (MenuItem) this.buttons.get(i);
            item.update();
        }
        super.updateSideButtons();
    }

    /**
     * Resets the static state; lastUser becomes null here rather than the "" that cinitclone sets.
     */
    public static void clears() {
        lastUser = null;
        serverList = null;
        backButton = null;
    }
}
