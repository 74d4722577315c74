/*
 * Runs the login screen: the constructor builds the username and password fields and a set of
 * widgets whose action codes come back through onScroll, which logs in, registers, opens the
 * menus, toggles settings and stores a custom server address. Each open() disconnects, resets the
 * mode and shrinks the panel to 5 pixels; onTick then widens it, ticks the fields and updates the
 * shared character and effect lists that update() paints under the panel frame. submitLogin
 * connects, may queue the startup-data requests, then sends the login only once loginReady is
 * true. The static lists are built by cinitclone, and clears() sets them to null again.
 */
package game;

import com.dorverio.onepiece2.ActorList;
import com.dorverio.onepiece2.Canvas2;
import com.dorverio.onepiece2.Fonts;
import com.dorverio.onepiece2.GameMidlet;
import com.dorverio.onepiece2.Screen;
import com.dorverio.onepiece2.TextField;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public final class LoginMenu extends GameScreen2 {
  /**
   * 0 makes the login button the center button and any other value the register button; action 2
   * flips it between 0 and 1.
   */
  public byte loginMode = 0;
  /**
   * submitLogin checks this flag to choose between the plain empty request and the real login;
   * action 16, cinitclone and clears set it back to false.
   */
  public static boolean loginReady;
  public TextField usernameField;
  public TextField passwordField;
  private Widget loginButton;
  private Widget menuButton;
  private Widget registerButton;
  private Widget exitButton;
  private Widget quickPlayButton;
  private Widget graphicsButton;
  private Widget backgroundButton;
  private Widget reloadButton;
  private Widget websiteButton;
  private Widget updateButton;
  public static Widget soundButton;
  /**
   * Static top edge of the panel, set once in the constructor; the fields, the logo and the touch
   * button positions are all placed from it.
   */
  public static int panelY;
  /**
   * Vertical gap between the two fields: 32, or 40 when the device has touch.
   */
  private int fieldSpacing;
  private ChoiceDialog ipDialog;
  private static ActorList effects;
  private static ActorList characters;
  private static boolean justOpened;
  private static boolean reservedFlag;
  /**
   * Animated frame width; open() sets it to 5 and onTick grows it up to maxPanelWidth, and
   * update() clips the fields to it.
   */
  private int panelWidth;
  private int maxPanelWidth;
  /**
   * Growth per tick; open() does not reset it, so later openings start from the value the last
   * animation left.
   */
  private int widthStep;
  private int panelHeight;
  private static short reservedCounter;

  static {
    Static.regClass(59);
    cinitclone();
  }

  public static void cinitclone() {
    loginReady = false;
    panelY = 0;
    effects = new ActorList();
    characters = new ActorList();
    justOpened = false;
    reservedFlag = false;
    reservedCounter = 0;
  }

  public LoginMenu() {
    ActorList actors = new ActorList();
    this.fieldSpacing = 32;
    this.maxPanelWidth = 155;
    this.widthStep = 6;
    this.panelHeight = 85;
    if (GameState.hasTouch) {
      this.panelHeight = 100 + 30;
      this.fieldSpacing = 40;
    }
    // For example, with halfHeight 160 and no touch, panelY = 160 - 42 + 23 = 141, so the username
    // field sits at y 158 and the password field at 190.
    panelY = Screen.halfHeight - this.panelHeight / 2 + 23;
    this.usernameField = new TextField(Screen.halfWidth - 60, panelY + 25 - 8, 120);
    this.usernameField.setTitle(Strings.account);
    this.passwordField = new TextField(Screen.halfWidth - 60, panelY + 25 - 8 + this.fieldSpacing, 120);
    this.passwordField.setInputMode(2);
    this.passwordField.setTitle(Strings.password);
    this.quickPlayButton = new Widget(Strings.playNowLabel, 7, this);
    this.loginButton = new Widget(Strings.login, 0, this);
    this.menuButton = new Widget(Strings.menu, 1, this);
    this.registerButton = new Widget(Strings.register, 3, this);
    this.exitButton = new Widget(Strings.exit, 4, this);
    // The label is the off prefix plus the setting name, and it switches to the on prefix while
    // lowGraphic is set.
    this.graphicsButton = new Widget(Strings.off + Strings.lowSetting, 6, this);
    this.updateButton = new Widget(Strings.update, 12, this);
    soundButton = new Widget(Strings.sound, 13, this);
    this.websiteButton = new Widget(Strings.websiteLabel, 10, this);
    this.reloadButton = new Widget(Strings.reloadLabel, 15, this);
    this.backgroundButton = new Widget(Strings.backgroundLabel, 18, this);
    if (GameState.lowGraphic) {
      this.graphicsButton.label = Strings.on + Strings.lowSetting;
    }
    // placeButton returns the widget to keep, so the fields are reassigned; login and register
    // share slot 0 because only one of them is the center button at a time.
    this.loginButton = PanelSkin.placeButton(this.loginButton, 0);
    this.registerButton = PanelSkin.placeButton(this.registerButton, 0);
    this.menuButton = PanelSkin.placeButton(this.menuButton, 1);
    if (GameState.isTouchAllowed()) {
      this.usernameField.setFocused(true);
    }
    if (GameState.hasTouch) {
      // On touch devices both buttons take the same spot: the panel bottom minus the button
      // height, plus 8.
      this.loginButton.setPosition(Screen.halfWidth,
          ((panelY + this.panelHeight) - Widget.defaultHeight) + 8);
      this.registerButton.setPosition(Screen.halfWidth,
          ((panelY + this.panelHeight) - Widget.defaultHeight) + 8);
    }
    // The menu button serves both the left and the lower-right soft keys.
    this.leftBtn = this.menuButton;
    this.lowerRightBtn = this.menuButton;
    updateCursor();
    byte[] data;
    // The stored address is read back as the single UTF string that saveServerAddress writes; on
    // any read failure customServer keeps its earlier value.
    if ((data = GameMidlet.loadRecord("")) != null) {
      try {
        DataInputStream stream = new DataInputStream(
            new ByteArrayInputStream(data));
        GameState.customServer = stream.readUTF();
        stream.close();
      } catch (Exception ex) {
      }
    }
  }

  public final void showFrom(GameScreen2 previous) {
    open();
  }

  public final void setModeTwo() {
    GameState.offsetY = 2;
  }

  public final void open() {
	  if(BattleScene.unusedList != null)
	  BattleScene.unusedList.clear();
    if (GameState.loginBackdrop == null) {
      GameState.loginBackdrop = new SkyBackdrop();
    }
    GameState.loginBackdrop.reset();
    BattleScene.hero = null;
    NetworkConnection.getInstance().disconnect();
    this.loginMode = 0;
    updateCenterButton();
    panelWidth = 5;
    // Entities survive a return from the login menu or the login screen, and also when there is no
    // stage; coming from any other stage clears them.
    if ((GameState.stage != null) && (GameState.stage != GameState.loginMenu)
        && (GameState.stage != GameState.loginScreen)) {
      clearEntities();
    }
    super.open();
    // Read and cleared by the next updateEntities call.
    justOpened = true;
  }

  public static void clearEntities() {
    characters.clear();
    effects.clear();
  }

  public final void updateCenterButton() {
    if (this.loginMode == 0) {
      this.centerBtn = this.loginButton;
    } else {
      this.centerBtn = this.registerButton;
    }
  }

  public final void onScroll(int action, int param) {
    switch (action) {
    case 0:
      // Both fields need text that is not blank after trimming; otherwise only the message is
      // shown.
      if ((this.usernameField.getText().trim().length() <= 0)
          || (this.passwordField.getText().trim().length() <= 0)) {
        GameState.showMessage(Strings.nameRequired);
      } else {
        CardSelectScreen.selectedType=-1;
        submitLogin(true, (byte) 0, this.usernameField.getText(), this.passwordField.getText());
      }
      break;
    case 1:
      ActorList items = new ActorList();
      // The version is cleared before the check, so the update entry is added only when the check
      // sets a version that isUpToDate rejects.
      DataFiles.latestVersion = "";
      DataFiles.check();
      if ((DataFiles.latestVersion.length() > 0) && (!DataFiles.isUpToDate())) {
        this.updateButton.label = new StringBuffer(
            String.valueOf(Strings.update)).append(" ").append(
            DataFiles.latestVersion).toString();
        items.add(this.updateButton);
      }
      // The form's switch between logging in and registering (action 2).
      items.add(new Widget(this.loginMode == 0 ? Strings.register : Strings.login, 2, this));
      items.add(this.quickPlayButton);
      items.add(this.graphicsButton);
      items.add(this.websiteButton);
      items.add(soundButton);
      this.backgroundButton.label = new StringBuffer(String.valueOf(Strings.off)).append(
          Strings.backgroundLabel).toString();
      if (!GameState.backgroundOff) {
        this.backgroundButton.label = new StringBuffer(String.valueOf(Strings.on))
            .append(Strings.backgroundLabel).toString();
      }
      items.add(this.backgroundButton);
      items.add(this.exitButton);
      // The two server-address entries (actions 8 and 17) appear only while BattleScene.pausedFlag
      // is set.
      if (BattleScene.pausedFlag) {
        items.add(new Widget("NHAP IP", 8, this));
        items
            .add(new Widget("", 17, this));
      }
      // The entry for action 14 appears only while a custom server is stored.
      if (GameState.customServer.length() > 0) {
        items.add(new Widget("", 14, this));
      }
      GameState.sharedMenu.open(items, 2, Strings.menu);
      break;
    case 2:
      if (this.loginMode == 0) {
        this.loginMode = 1;
      }
      else {
        this.loginMode = 0;
      }
      updateCenterButton();
      break;
    case 3:
      // Registration applies the same non-blank check, then sends the two strings as a pair and
      // resets input.
      if ((this.usernameField.getText().trim().length() > 0)
          && (this.passwordField.getText().trim().length() > 0)) {
        GameState.connectToServer();
        PacketSender.getInstance().sendStringPairB(
            this.usernameField.getText(), this.passwordField.getText());
        GameState.resetInput();
      } else {
        GameState.showMessage(Strings.nameRequired);
      }
      break;
    case 4:
      GameState.showPopupWithButton(Strings.exitConfirm, new Widget(
          Strings.exit, 5, this), true);
      break;
    case 5:
      GameMidlet.exitGame();
      break;
    case 6:
      // The new state is saved as one byte, 1 or 0, before the reload; a failed save is ignored
      // and the in-memory toggle stays.
      GameState.lowGraphic = !GameState.lowGraphic;
      this.graphicsButton.label = Strings.off + Strings.lowSetting;
      if (GameState.lowGraphic) {
        this.graphicsButton.label = Strings.on + Strings.lowSetting;
      }
      try {
        MathUtil.saveBytes("SUB_LOWGRAPHIC", new byte[] {(byte) (GameState.lowGraphic ? 1 : 0)});
      } catch (Exception ex) {
      }
      Refresher.reload();
      break;
    case 7:
      CardSelectScreen.selectedType=-1;
      GameState.loginMenu.submitLogin(true, (byte) 1, "", "");
      break;
    case 8:
      // The dialog's confirm widget reports action 9, which reads the dialog's input field.
      this.ipDialog = new ChoiceDialog();
      this.ipDialog.showInput("NHAP IP", new Widget("", 9, this), false,
          "IP-PORT");
      GameState.popupScreen = this.ipDialog;
      break;
    case 9:
      GameState.customServer = this.ipDialog.inputField.getText().trim();
      saveServerAddress();
      break;
    case 10:
      ActorList others = new ActorList();
      others.add(new Widget(Strings.mainPage, 11, 0, this));
      others.add(new Widget(Strings.forum, 11, 1, this));
      others.add(new Widget(Strings.changePassword, 11, 2, this));
      others.add(new Widget(Strings.forgotPassword, 11, 3, this));
      GameState.sharedMenu.open(others, 2, Strings.websiteLabel);
      break;
    case 11:
      String url = "";
      // param comes from the website submenu entries, 0 to 3; any other value leaves the address
      // empty.
      if (param == 0) {
        url = "http://portal.example/index.php";
      } else if (param == 1) {
        url = "http://portal.example/forum/game/5/main-0.html";
      } else if (param == 2) {
        url = "http://portal.example/forum/change-password.html";
      } else if (param == 3) {
        url = "http://portal.example/forum/forgot-password.html";
      }
      GameMidlet.openUrl(url);
      break;
    case 12:
      GameState.loginScreen.noticeButton.onClick();
      break;
    case 13:
      SoundOptionsScreen dialog;
      (dialog = new SoundOptionsScreen()).init();
      GameState.setPopup(dialog);
      break;
    case 14:
      GameState.customServer = "";
      // This clears the address and deletes the record directly, while action 17 clears it through
      // saveServerAddress, which also ends in a delete.
      GameMidlet.deleteRecordStore("");
      break;
    case 15:
      GameState.showPopupWithButton(Strings.reloadConfirm, new Widget(
          Strings.ok, 16, this), true);
      break;
    case 16:
      // Marks the screen not ready, then asks for the startup data again.
      loginReady = false;
      GameState.closeAllPopups();
      requestStartupData();
      break;
    case 17:
      GameState.customServer = "";
      saveServerAddress();
      break;
    case 18:
      GameState.backgroundOff = !GameState.backgroundOff;
      try {
        MathUtil.saveBytes("SUB_OFFBG", new byte[] {(byte) (GameState.backgroundOff ? 1 : 0)});
      } catch (Exception ex) {
      }
      break;
    default:
      break;
    }
    // Every action, including unknown codes, is also passed on to the base handler.
    super.onScroll(action, param);
  }

  /**
   * An empty address deletes the stored record; otherwise it is split on "-", so "abc-5000" gives
   * the host "abc" and the port "5000", which are shown in a message before saving.
   */
  private static void saveServerAddress() {
    if (GameState.customServer.length() == 0) {
      GameMidlet.deleteRecordStore("");
      return;
    }
    String[] url = Fonts.split(GameState.customServer, "-");
    // An address without its dash-separated port is not saved: the dialog's form is shown again.
    if (url.length < 2) {
      GameState.showMessage("IP-PORT");
      return;
    }
    GameState.showMessage(new StringBuffer("")
        .append(url[0]).append("\nPORT:")
        .append(url[1]).toString());
    // Written as one UTF string, the same format the constructor reads back.
    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    DataOutputStream stream = new DataOutputStream(buffer);
    try {
      stream.writeUTF(GameState.customServer);
      GameMidlet.saveRecord("", buffer.toByteArray());
      stream.close();
    } catch (Exception ex) {
    }
  }

  public final void update(Canvas2 g) {
    try {
      // The backdrop paints in three layers; an exception inside them is caught so the entities,
      // the frame and the fields still paint.
      if (GameState.loginBackdrop != null) {
        GameState.loginBackdrop.paintBackground(g);
        GameState.loginBackdrop.paintMiddle(g);
        GameState.loginBackdrop.paintForeground(g);
      }
    } catch (Exception ex) {
    }
    // Entities are drawn before the frame, so the panel covers them.
    paintEntities(g);
    PanelSkin.drawScrollFrame(g, Screen.halfWidth - panelWidth / 2, panelY, panelWidth,
        panelHeight);
    GameState.translateGraphics(g);
    g.drawImage(PanelSkin.logo, Screen.halfWidth, panelY / 2, 3);
    Fonts.normal
        .drawString(g,
            "",
            Screen.logicalWidth - 2,
            2 + BattleScene.pixelShift, 1);
    GameState.translateGraphics(g);
    // Clips to a centered column as wide as the animated frame, so the fields appear as the panel
    // widens; the clip is set again before the password field so both fields get the same column.
    g.setClip(Screen.halfWidth - panelWidth / 2, 0, panelWidth,
        Screen.logicalHeight);
    this.usernameField.paint(g);
    g.setClip(Screen.halfWidth - panelWidth / 2, 0, panelWidth,
        Screen.logicalHeight);
    this.passwordField.paint(g);
    super.update(g);
  }

  public static void paintEntities(Canvas2 g) {
    // The characters are sorted before drawing, and each one's sortY is set from posY after it
    // draws, ready for the next sort; effects are drawn last, on top.
    MathUtil.sort(characters);
    for (int i = 0; i < characters.size(); i++) {
      Character c = (Character) characters.get(i);
      c.update(g);
      c.sortY = c.posY;
    }
    for (int i = 0; i < effects.size(); i++) {
      Actor e = (Actor) effects.get(i);
      e.draw(g);
    }
  }

  public static void updateEntities() {
    for (int i = 0; i < characters.size(); i++) {
      Character c = (Character) characters.get(i);
      c.think();
      // After a removal, i-- keeps the index on the element that moved into the freed slot;
      // removing index 2 of 5 means the next check is the new index 2.
      if (c.removed) {
        characters.remove(c);
        i--;
      }
    }
    for (int i = 0; i < effects.size(); i++) {
      Actor e = (Actor) effects.get(i);
      e.update();
      if (e.finished) {
        effects.remove(e);
        i--;
      }
    }
    
    	    if (MathUtil.randomBelow(20) == 0 && characters.size()
    	        < Screen.logicalWidth / 80)
    	    {
    	      int n = 0;
    	    }
    
    if (justOpened) {
      justOpened = false;
      for (int i = 0; i < 3; i++) {
        int n2 = 1;
      }
    }
  }

  public final void onTick() {
    // Widen the panel toward its full width with a growing step.
    if (panelWidth < maxPanelWidth) {
      panelWidth += widthStep;
      if (panelWidth > maxPanelWidth) {
        panelWidth = maxPanelWidth;
        widthStep = 15;
      }
      if (widthStep < 100) {
        widthStep += 15;
        if (widthStep > 100) {
          widthStep = 100;
        }
      }
    }
    if (GameState.loginBackdrop != null) {
      GameState.loginBackdrop.tick();
    }
    this.usernameField.tick();
    this.passwordField.tick();
    updateEntities();
  }

  public final void handleLeftInput() {
    // Keys 8 and 2 both move focus off the focused field; the other field takes focus only while
    // isTouchAllowed() holds. The key is cleared so one press acts once, and updateCursor rebinds
    // the right soft key.
    if (GameState.keyHeld[8]) {
      if (this.usernameField.isFocused()) {
        this.usernameField.setFocused(false);
        if (GameState.isTouchAllowed()) {
          this.passwordField.setFocused(true);
        }
      } else if (this.passwordField.isFocused()) {
        if (GameState.isTouchAllowed()) {
          this.usernameField.setFocused(true);
        }
        this.passwordField.setFocused(false);
      }
      GameState.clearHeldKey(8);
      updateCursor();
    } else if (GameState.keyHeld[2]) {
      if (this.usernameField.isFocused()) {
        this.usernameField.setFocused(false);
        if (GameState.isTouchAllowed()) {
          this.passwordField.setFocused(true);
        }
      } else if (this.passwordField.isFocused()) {
        if (GameState.isTouchAllowed()) {
          this.usernameField.setFocused(true);
        }
        this.passwordField.setFocused(false);
      }
      GameState.clearHeldKey(2);
      updateCursor();
    }
    super.handleLeftInput();
    handleLowerLeftInput();
  }

  public final void updateButtons() {
    // The base widgets see the pointer first, then each field.
    super.updateButtons();
    this.usernameField.handlePointer();
    this.passwordField.handlePointer();
  }

  public final void submitLogin(boolean requestInfo, byte mode, String username,
      String password) {
    // Connects first; when loginReady is false, an empty request and a wait dialog are sent
    // instead of the credentials. Mode 0 comes from the login button, and mode 1 from quick play
    // with empty credentials.
    GameState.connectToServer();
    if (requestInfo) {
      requestStartupData();
    }
    if (!loginReady) {
      PacketSender.getInstance().sendEmptyB();
      GameState.showConfirm(Strings.pleaseWait, false);
    } else {
      PacketSender.getInstance().sendLogin(username, password, mode);
      GameState.showConfirm(Strings.loggingIn, true);
    }
  }

  public final void onAction(int action) {
    // Keys go only to the focused field; with no field focused they are dropped.
    if (this.usernameField.isFocused()) {
      this.usernameField.keyPressed(action);
    } else if (this.passwordField.isFocused()) {
      this.passwordField.keyPressed(action);
    }
  }

  private static void requestStartupData() {
    // Four requests are always sent; the rest only when their data is missing: PacketSender not
    // ready, no tile matrix, no fusion slots, or a lastTickTime of 0.
    PacketSender.getInstance().sendByte((byte) 4);
    PacketSender.getInstance().sendByte((byte) 10);
    PacketSender.getInstance().sendByte((byte) 8);
    PacketSender.getInstance().sendByte((byte) 21);
    if (!PacketSender.ready) {
      PacketSender.getInstance().sendByte((byte) 11);
    }
    if (TileMap.tileMatrix == null) {
      PacketSender.getInstance().sendByte((byte) 13);
    }
    if (FusionBoard.slots == null) {
      PacketSender.getInstance().sendByte((byte) 19);
    }
    if (GameState.lastTickTime == 0L) {
      PacketSender.getInstance().sendByte((byte) 17);
    }
  }

  private void updateCursor() {
    // On touch devices, or with no field focused, rightBtn keeps its current binding.
    if (!GameState.hasTouch) {
      if (this.usernameField.isFocused()) {
        this.rightBtn = this.usernameField.actionButton;
      } else if (this.passwordField.isFocused()) {
        this.rightBtn = this.passwordField.actionButton;
      }
    }
  }

  public static void addEffect(short effectId, int targetX, int targetY,
      int duration, byte side, Character owner) {
    // targetX is cast to a byte, so values outside -128..127 wrap; 200 becomes -56.
    SkillEffect effect = new SkillEffect(effectId, (byte) targetX, targetY,
        duration, side, owner);
    effects.add(effect);
  }

  /**
   * Only cinitclone builds the entity lists again; soundButton is set again only by the
   * constructor.
   */
  public static void clears() {
	    loginReady = false;
	    soundButton = null;
	    panelY = 0;
	    effects = null;
	    characters = null;
	    justOpened = false;
	    reservedFlag = false;
	    reservedCounter = 0;
	  }
}
