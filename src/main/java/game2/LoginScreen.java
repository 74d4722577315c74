/*
 * Runs the sign-in screen: two text fields, a centre button that either logs in or registers, and
 * a side menu whose entries all report back through onMouseDown as numbered actions. Behind the
 * panel it paints the map screen plus static lists of creatures and effects. updateEntities
 * advances and prunes these lists each frame, and they survive re-entry from this screen. enter
 * resets the panel to 5 pixels wide, onShow widens it by an accelerating step each frame, and
 * update clips the fields to that width. A custom server address is kept as one UTF string in a
 * stored record, read by the constructor and written by saveServerAddress.
 */
package game2;

import com.dorverio.onepiece4.GameConfig;
import com.dorverio.onepiece4.GameMidlet;
import com.dorverio.onepiece4.Graphics2;
import com.dorverio.onepiece4.ObjectList;
import com.dorverio.onepiece4.TextField;
import game2.com.dorverio.onepiece.TextUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public final class LoginScreen extends Screen {

    static {
        // Registration comes first, then the static lists are allocated so addEffect and
        // paintEntities have them before the first instance exists.
        Static.regClass(59);
        cinitclone();
    }

    /**
     * 0 makes menuPrimary (action 0, log in) the centre button and 1 makes menuSecondary (action
     * 3, register) it; action 2 flips the value.
     */
    public byte mode = 0;
    /**
     * Checked by attemptLogin: the credentials are sent only while this is set. Action 16 and both
     * static resets clear it.
     */
    public static boolean autoLogin;
    public TextField userField;
    public TextField passField;
    private Actor menuPrimary;
    private Actor menuToggle;
    private Actor menuSecondary;
    private Actor backButton;
    private Actor graphicsToggle;
    private Actor connectButton;
    private Actor serverButton;
    private Actor storeButton;
    private Actor registerButton;
    private Actor ipModeToggle;
    public static Actor lobbyButton;
    /**
     * Static top of the panel, set by each constructor and used when drawing the frame and the
     * title.
     */
    public static int panelTop;
    private int rowHeight = 32;
    private PromptDialog ipDialog;

    // per-frame animation effects and game sprites shown behind panel
    private static ObjectList effectList;
    private static ObjectList entityList;
    // set on enter, consumed by the next updateEntities call
    private static boolean needsRefresh;

    private static boolean initialized;

    private int panelWidth;
    /**
     * panelMaxWidth is the width at which the slide stops; slideSpeed is the current growth per
     * frame.
     */
    private int panelMaxWidth;
    private int slideSpeed;
    private int panelHeight4;

    public LoginScreen() {
        new ObjectList();
        panelMaxWidth = 155;
        slideSpeed = 6;
        // Pointer layouts get a taller panel (130) and wider field spacing (40) to fit the touch
        // buttons.
        panelHeight4 = 85;
        if (GameCanvas.hasPointerEvents) {
            panelHeight4 = 130;
            rowHeight = 40;
        }

        // With centerY 160, keypad layouts get 160 - 85/2 + 23 = 141 and pointer layouts get 160 -
        // 65 + 23 = 118.
        panelTop = GameConfig.screenCenterY - panelHeight4 / 2 + 23;

        userField = new TextField(GameConfig.screenCenterX - 60, panelTop + 17, 120);
        userField.setHint(Strings.userHint);

        // The password field sits one rowHeight below the user field; both are 120 wide and start
        // 60 pixels left of centre.
        passField = new TextField(GameConfig.screenCenterX - 60, 
                                  panelTop + 17 + rowHeight, 120);
        passField.setMode(2);
        passField.setHint(Strings.passHint);

        connectButton = new Actor(Strings.connectLabel, 7, this);
        menuPrimary = new Actor(Strings.menuPrimaryLabel, 0, this);
        menuToggle = new Actor(Strings.menuToggleLabel, 1, this);
        menuSecondary = new Actor(Strings.menuSecondaryLabel, 3, this);
        backButton = new Actor(Strings.backLabel, 4, this);
        // Each Actor carries the action code that onMouseDown receives when it is pressed.
        graphicsToggle = new Actor(Strings.onLabel + Strings.statusSuffix, 6, this);
        storeButton = new Actor(Strings.storeLabel, 12, this);
        lobbyButton = new Actor(Strings.optionsLabel, 13, this);
        serverButton = new Actor(Strings.forumLabel, 10, this);
        registerButton = new Actor(Strings.resetLabel, 15, this);
        ipModeToggle = new Actor(Strings.ipModeLabel, 18, this);

        // The label shows the current low-graphics setting, and action 6 keeps it in step after
        // each toggle.
        if (GameCanvas.lowGraphics) {
            graphicsToggle.name = Strings.offLabel + Strings.statusSuffix;
        }

        // styleButton returns the styled button, so the fields are reassigned to its result.
        menuPrimary = PanelRenderer.styleButton(menuPrimary, 0);
        menuSecondary = PanelRenderer.styleButton(menuSecondary, 0);
        menuToggle = PanelRenderer.styleButton(menuToggle, 1);

        if (GameCanvas.canShowMenu()) {
            userField.setFocused(true);
        }

        // Both centre buttons share one spot near the panel bottom, and updateMenu makes only one
        // of them the centre button.
        if (GameCanvas.hasPointerEvents) {
            menuPrimary.setPosition(GameConfig.screenCenterX, 
                                    panelTop + panelHeight4 - Actor.defaultHeight + 8);
            menuSecondary.setPosition(GameConfig.screenCenterX, 
                                      panelTop + panelHeight4 - Actor.defaultHeight + 8);
        }

        // The left and lower-middle buttons both open the side menu (action 1).
        leftButton = menuToggle;
        lowerMiddleButton = menuToggle;
        updateFocus();

        // A saved custom server address is restored here; a missing or unreadable record leaves
        // customServer as it was.
        byte[] record = GameMidlet.loadRecord("");
        if (record != null) {
            try {
                ByteArrayInputStream input = new ByteArrayInputStream(record);
                DataInputStream dataInput = new DataInputStream(input);
                GameCanvas.customServer = dataInput.readUTF();
                dataInput.close();
            } catch (Exception e) {
                // ignored
            }
        }
    }

    public final void enterFrom(Screen prev) {
        enter();
    }

    public final void setState() {
        GameCanvas.scrollOffset = 2;
    }

    public final void enter() {
        // Entering tears down any running game: waypoints are cleared, the map screen is made
        // ready, the game state is dropped and the connection is closed.
        if (WorldScene.waypoints != null) {
            WorldScene.waypoints.clear();
        }

        if (GameCanvas.mapScreen == null) {
            GameCanvas.mapScreen = new Dialog2();
        }

        GameCanvas.mapScreen.enter();
        WorldScene.gameState = null;
        GameConnection.getInstance().disconnect();
        mode = 0;
        updateMenu();
        // A width of 5 restarts the slide-open animation in onShow.
        panelWidth = 5;

        // Background creatures and effects are kept when coming from this screen or altScreen, so
        // the backdrop carries on; coming from any other screen clears them.
        if (GameCanvas.screen != null && GameCanvas.screen != GameCanvas.loginScreen && 
            GameCanvas.screen != GameCanvas.altScreen) {
            clearLists();
        }

        super.enter();
        needsRefresh = true;
    }

    public static void clearLists() {
        entityList.clear();
        effectList.clear();
    }

    public final void updateMenu() {
        if (mode == 0) {
            centerButton = menuPrimary;
        } else {
            centerButton = menuSecondary;
        }
    }

    public final void onMouseDown(int action, int arg) {
        switch (action) {
            case 0:
                // Both fields must hold something besides spaces; otherwise a message is shown and
                // nothing is sent.
                if (userField.getText().trim().length() <= 0 || 
                    passField.getText().trim().length() <= 0) {
                    GameCanvas.showMessage(Strings.missingFields);
                    break;
                }

                // Login clears the chosen slot and queues the handshake requests ahead of the
                // credentials.
                SlotMenuScreen.selectedSlot = -1;
                attemptLogin(true, (byte)0, userField.getText(), passField.getText());
                break;
            case 1:
                ObjectList items = new ObjectList();
                // latestVersion is emptied before check, so the store entry appears only when this
                // check reports a version that isCurrent rejects.
                Rewards.latestVersion = "";
                Rewards.check();
                if (Rewards.latestVersion.length() > 0 && !Rewards.isCurrent()) {
                    storeButton.name = Strings.storeLabel + " " + Rewards.latestVersion;
                    items.add(storeButton);
                }

                items.add(connectButton);
                items.add(graphicsToggle);
                items.add(serverButton);
                items.add(lobbyButton);
                // The label reads on while offBg is set and off otherwise.
                ipModeToggle.name = Strings.onLabel + Strings.ipModeLabel;
                if (!GameCanvas.offBg) {
                    ipModeToggle.name = Strings.offLabel + Strings.ipModeLabel;
                }
                items.add(ipModeToggle);
                items.add(backButton);
                if (WorldScene.debugMode) {
                    items.add(new Actor("NHAP IP", 8, this));
                    items.add(new Actor("", 17, this));
                }

                // An entry for clearing the custom server appears only when an address is set.
                if (GameCanvas.customServer.length() > 0) {
                    items.add(new Actor("", 14, this));
                }

                GameCanvas.dialogs.showMenu(items, 2, Strings.menuToggleLabel);
                break;
            case 2:
                if (mode == 0) {
                    mode = 1;
                } else {
                    mode = 0;
                }
                updateMenu();
                break;
            case 3:
                // Registration uses the same field check as login, then sends both fields as a
                // pair.
                if (userField.getText().trim().length() <= 0 || 
                    passField.getText().trim().length() <= 0) {
                    GameCanvas.showMessage(Strings.missingFields);
                    break;
                }

                GameCanvas.connectGame();
                ServerPacketSender.getInstance().sendRegisterPair(userField.getText(), 
                                                                  passField.getText());
                GameCanvas.resetInput();
                break;
            case 4:
                // Quitting goes through a confirmation whose button carries action 5.
                GameCanvas.showDialogFromMenu(Strings.quitPrompt, 
                                              new Actor(Strings.backLabel, 5, this), true);
                break;
            case 5:
                GameMidlet.quit();
                break;
            case 6:
                // The toggle is persisted by writing an empty marker record, then
                // Companion.refresh is called; write failures are ignored.
                GameCanvas.lowGraphics = !GameCanvas.lowGraphics;
                graphicsToggle.name = Strings.onLabel + Strings.statusSuffix;
                if (GameCanvas.lowGraphics) {
                    graphicsToggle.name = Strings.offLabel + Strings.statusSuffix;
                }

                try {
                    MathUtil.saveBytes("SUB_LOWGRAPHIC", new byte[0]);
                } catch (Exception e) {
                }

                Companion.refresh();
                break;
            case 7:
                SlotMenuScreen.selectedSlot = -1;
                // Action 7 logs in with account type 1 and no credentials.
                GameCanvas.loginScreen.attemptLogin(true, (byte)1, "", "");
                break;
            case 8:
                // Opens an address prompt whose confirm button carries action 9. Action 9 reads
                // this prompt's input field, so ipDialog must still hold the prompt at that point.
                ipDialog = new PromptDialog();
                ipDialog.showMessage("NHAP IP", new Actor("", 9, this), false, "IP-PORT");
                GameCanvas.popup = ipDialog;
                break;
            case 9:
                GameCanvas.customServer = ipDialog.inputField.getText().trim();
                saveServerAddress();
                break;
            case 10:
                ObjectList forumItems;
                (forumItems = new ObjectList()).add(new Actor(Strings.forumHome, 11, 0, this));
                forumItems.add(new Actor(Strings.forumGame, 11, 1, this));
                forumItems.add(new Actor(Strings.forumChangePassword, 11, 2, this));
                forumItems.add(new Actor(Strings.forumForgotPassword, 11, 3, this));
                GameCanvas.dialogs.showMenu(forumItems, 2, Strings.forumLabel);
                break;
            case 11:
                String url = "";
                // arg selects one of four fixed pages; any other value opens an empty URL string.
                if (arg == 0) {
                    url = "http://game-portal.example/index.php";
                } else if (arg == 1) {
                    url = "http://game-portal.example/forum/game/5/game-0.html";
                } else if (arg == 2) {
                    url = "http://game-portal.example/forum/change-password.html";
                } else if (arg == 3) {
                    url = "http://game-portal.example/forum/forgot-password.html";
                }
                GameMidlet.openUrl(url);
                break;
            case 12:
                GameCanvas.altScreen.handler.activate();
                break;
            case 13:
                OptionsPanel optionsPanel;
                (optionsPanel = new OptionsPanel()).setup();
                GameCanvas.setPopup(optionsPanel);
                break;
            case 14:
                GameCanvas.customServer = "";
                // Action 14 drops the address both in memory and from storage.
                GameMidlet.deleteRecord("");
                break;
            case 15:
                // Reset asks for confirmation first, and its button carries action 16.
                GameCanvas.showDialogFromMenu(Strings.resetPrompt, 
                                              new Actor(Strings.confirmLabel, 16, this), true);
                break;
            case 16:
                // Action 16 turns autoLogin off, closes all dialogs and sends the handshake
                // requests again.
                autoLogin = false;
                GameCanvas.closeAll();
                queueHandshake();
                break;
            case 17:
                // Action 17 empties the address, which makes saveServerAddress delete the record.
                GameCanvas.customServer = "";
                saveServerAddress();
                break;
            case 18:
                GameCanvas.offBg = !GameCanvas.offBg;
                try {
                    MathUtil.saveBytes("", new byte[0]);
                } catch (Exception e) {
                }
        }

        // Every action, handled or not, is passed on to the base screen.
        super.onMouseDown(action, arg);
    }

    private static void saveServerAddress() {
        // With an empty address, the record is deleted instead of written.
        if (GameCanvas.customServer.length() == 0) {
            GameMidlet.deleteRecord("");
        } else {
            String[] parts = TextUtil.split(GameCanvas.customServer, "-");
            // An address without its dash-separated port is not saved: the dialog's form is shown again.
            if (parts.length < 2) {
                GameCanvas.showMessage("IP-PORT");
                return;
            }
            // The address is split on the dash into host and port; for example, a-5000 gives a and
            // 5000, which are shown to the user before saving.
            GameCanvas.showMessage("" + parts[0] + "\nPORT:" + parts[1]);

            ByteArrayOutputStream output = new ByteArrayOutputStream();
            DataOutputStream dataOutput = new DataOutputStream(output);

            try {
                // Written with writeUTF so that the constructor's readUTF reads it back; on
                // failure the error is ignored and nothing is saved.
                dataOutput.writeUTF(GameCanvas.customServer);
                GameMidlet.saveRecord("", output.toByteArray());
                dataOutput.close();
            } catch (Exception e) {
                // ignored
            }
        }
    }

    public final void update(Graphics2 g) {
        try {
            // Background painting is wrapped so that an exception there still lets the panel,
            // fields and buttons draw.
            if (GameCanvas.mapScreen != null) {
                GameCanvas.mapScreen.paintBackground(g);
                GameCanvas.mapScreen.paintForeground(g);
                GameCanvas.mapScreen.paintOverlay(g);
            }
        } catch (Exception e) {
        }

        // Creatures and effects draw over the map and under the panel frame.
        paintEntities(g);
        PanelRenderer.drawFrame(g, GameConfig.screenCenterX - panelWidth / 2, panelTop, panelWidth, panelHeight4);
        GameCanvas.clipToScreen(g);
        g.drawImage(PanelRenderer.titleImage, GameConfig.screenCenterX, panelTop / 2, 3);
        TextUtil.font.draw(g, "", GameConfig.screenWidth - 2, 2 + WorldScene.hudOffsetY, 1);
        GameCanvas.clipToScreen(g);
        // Each field is clipped to the panel's current width. The flag passed is true once the
        // panel's left edge lies left of the field box: for a field 60 pixels left of centre,
        // width 155 gives true and the starting width 5 gives false.
        g.setClip(GameConfig.screenCenterX - panelWidth / 2, 0, panelWidth, GameConfig.screenHeight);
        userField.draw(g, GameConfig.screenCenterX - panelWidth / 2 < userField.boxX);
        g.setClip(GameConfig.screenCenterX - panelWidth / 2, 0, panelWidth, GameConfig.screenHeight);
        passField.draw(g, GameConfig.screenCenterX - panelWidth / 2 < passField.boxX);
        super.update(g);
    }

    public static void paintEntities(Graphics2 g) {
        // The list is sorted before every draw, and after its update each creature's spawnDelay is
        // set to its posY.
        MathUtil.sort(entityList);

        for (int i = 0; i < entityList.size(); ++i) {
            Creature2 entity;
            (entity = (Creature2)entityList.get(i)).update(g);
            entity.spawnDelay = entity.posY;
        }

        Sprite effect;
        // Effects are painted after all creatures, so they appear on top.
        for (int i = 0; i < effectList.size(); ++i) {
            (effect = (Sprite)effectList.get(i)).paint(g);
        }
    }

    public static void updateEntities() {
        int i;
        Creature2 entity;
        for (i = 0; i < entityList.size(); ++i) {
            (entity = (Creature2)entityList.get(i)).updateAi();
            // Removing an entry during the loop decrements i, so the element that slides into slot
            // i is not skipped.
            if (entity.fallen) {
                entityList.remove(entity);
                --i;
            }
        }

        Sprite effect;
        for (i = 0; i < effectList.size(); ++i) {
            (effect = (Sprite)effectList.get(i)).step();
            // Finished effects are removed the same way.
            if (effect.finished) {
                effectList.remove(effect);
                --i;
            }
        }

        if (MathUtil.randomBelow(20) == 0 && 
            entityList.size() < GameConfig.screenWidth / 80) {
            i = 0;
        }

        if (needsRefresh) {
            needsRefresh = false;

            for (i = 0; i < 3; ++i) {
                int count = 1;
            }

            return;
        }

    }

    public final void onShow() {
        // The panel widens by slideSpeed, which grows by 15 per frame up to 100. From 5 with speed
        // 6 the widths are 11, 32, 68, 119, then 185 clamped to 155, after five frames, leaving
        // slideSpeed at 30.
        if (panelWidth < panelMaxWidth) {
            panelWidth += slideSpeed;
            if (panelWidth > panelMaxWidth) {
                panelWidth = panelMaxWidth;
                // On reaching full width the speed drops to 15 before the increment below.
                slideSpeed = 15;
            }

            if (slideSpeed < 100) {
                slideSpeed += 15;
                if (slideSpeed > 100) {
                    slideSpeed = 100;
                }
            }
        }

        if (GameCanvas.mapScreen != null) {
            GameCanvas.mapScreen.update();
        }

        // Fields, backdrop and entity animation advance every frame, whatever the panel width.
        userField.update();
        passField.update();
        updateEntities();
    }

    public final void handleKeyButtons() {
        // Keys 8 and 2 both move focus between the two fields, and a field only regains focus when
        // canShowMenu is true. The key is cleared so one press moves focus once, and updateFocus
        // then retargets the right soft button.
        if (GameCanvas.keyDown[8]) {
            if (userField.isFocused()) {
                userField.setFocused(false);
                if (GameCanvas.canShowMenu()) {
                    passField.setFocused(true);
                }
            } else if (passField.isFocused()) {
                if (GameCanvas.canShowMenu()) {
                    userField.setFocused(true);
                }
                passField.setFocused(false);
            }

            GameCanvas.clearKey(8);
            updateFocus();
        } else if (GameCanvas.keyDown[2]) {
            if (userField.isFocused()) {
                userField.setFocused(false);
                if (GameCanvas.canShowMenu()) {
                    passField.setFocused(true);
                }
            } else if (passField.isFocused()) {
                if (GameCanvas.canShowMenu()) {
                    userField.setFocused(true);
                }
                passField.setFocused(false);
            }

            GameCanvas.clearKey(2);
            updateFocus();
        }

        super.handleKeyButtons();
        updateKeys();
    }

    public final void handleClick() {
        // Base click handling runs first, then clear is called on both fields on every call.
        super.handleClick();
        userField.clear();
        passField.clear();
    }

    /**
     * Connects and optionally queues the handshake. While autoLogin is set it sends the
     * credentials with accountType and shows a connecting prompt; otherwise it only pings and
     * shows the loginFailed prompt.
     */
    public final void attemptLogin(boolean queue, byte accountType, String user, String pass) {
        GameCanvas.connectGame();
        if (queue) {
            queueHandshake();
        }

        if (!autoLogin) {
            ServerPacketSender.getInstance().sendPing();
            GameCanvas.showConfirm(Strings.loginFailed, false);
        } else {
            ServerPacketSender.getInstance().sendLogin(user, pass, accountType);
            GameCanvas.showConfirm(Strings.connecting, true);
        }
    }

    public final void onKey(int key) {
        // Keys go to whichever field has focus; with neither field focused they are dropped.
        if (userField.isFocused()) {
            userField.onKey(key);
        } else if (passField.isFocused()) {
            passField.onKey(key);
        }

    }

    /**
     * Four requests always go out. The rest are sent only while the related data
     * (ServerPacketSender.initialized, TileMap.extraGrid, BoardScreen.slots, GameCanvas.startTime)
     * is not yet set.
     */
    private static void queueHandshake() {
        ServerPacketSender.getInstance().sendByteValue((byte)4);
        ServerPacketSender.getInstance().sendByteValue((byte)10);
        ServerPacketSender.getInstance().sendByteValue((byte)8);
        ServerPacketSender.getInstance().sendByteValue((byte)21);
        if (!ServerPacketSender.initialized) {
            ServerPacketSender.getInstance().sendByteValue((byte)11);
        }

        if (TileMap.extraGrid == null) {
            ServerPacketSender.getInstance().sendByteValue((byte)13);
        }

        if (BoardScreen.slots == null) {
            ServerPacketSender.getInstance().sendByteValue((byte)19);
        }

        if (GameCanvas.startTime == 0L) {
            ServerPacketSender.getInstance().sendByteValue((byte)17);
        }

    }

    private void updateFocus() {
        // On keypad devices the right soft button becomes the focused field's own button, and with
        // neither field focused it stays as it was. Pointer devices are left unchanged.
        if (!GameCanvas.hasPointerEvents) {
            if (userField.isFocused()) {
                rightButton = userField.button;
            } else if (passField.isFocused()) {
                rightButton = passField.button;
            }
        }

    }

    /**
     * Effects added here are stepped by updateEntities and drawn by paintEntities until they
     * finish.
     */
    public static void addEffect(short id, int x, int y, int layer, byte style, Creature2 parent) {
        SkillEffect effect = new SkillEffect(id, (byte)x, y, layer, style, parent);
        LoginScreen.effectList.add(effect);
    }

    /**
     * Nulls the static lists, so cinitclone must run again before paintEntities, updateEntities or
     * addEffect uses them.
     */
    public static void clears() {
        autoLogin = false;
        lobbyButton = null;
        panelTop = 0;
        effectList = null;
        entityList = null;
        needsRefresh = false;
        initialized = false;
        counter = 0;
    }

    /**
     * Restores the static defaults and provides fresh, empty lists.
     */
    public static void cinitclone() {
        autoLogin = false;
        panelTop = 0;
        effectList = new ObjectList();
        entityList = new ObjectList();
        needsRefresh = false;
        initialized = false;
        counter = 0;
    }

    private static short counter;
}
