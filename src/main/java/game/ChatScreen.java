package game;

import com.dorverio.onepiece2.ActorList;
import com.dorverio.onepiece2.Canvas2;
import com.dorverio.onepiece2.Fonts;
import com.dorverio.onepiece2.GameMidlet;
import game.com.silvershield.onepiece.Screen;
import game.com.silvershield.onepiece.TextField;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public final class ChatScreen extends GameScreen2 {
  public byte loginMode = 0;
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
  public static int panelY;
  private int fieldSpacing;
  private ChoiceDialog ipDialog;
  private static ActorList effects;
  private static ActorList characters;
  private static boolean justOpened;
  private static boolean reservedFlag;
  private int panelWidth;
  private int maxPanelWidth;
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

  public ChatScreen() {
    ActorList actors = new ActorList();
    this.fieldSpacing = 32;
    this.maxPanelWidth = 155;
    this.widthStep = 6;
    this.panelHeight = 85;
    if (GameState.largeLayout) {
      this.panelHeight = 100 + 30;
      this.fieldSpacing = 40;
    }
    panelY = Screen.centerY - this.panelHeight / 2 + 23;
    this.usernameField = new TextField(Screen.centerX - 60, panelY + 25 - 8, 120);
    this.usernameField.setTitle(Strings.usernameLabel);
    this.passwordField = new TextField(Screen.centerX - 60, panelY + 25 - 8 + this.fieldSpacing, 120);
    this.passwordField.setInputMode(2);
    this.passwordField.setTitle(Strings.passwordLabel);
    this.quickPlayButton = new Widget(Strings.playNowLabel, 7, this);
    this.loginButton = new Widget(Strings.loginLabel, 0, this);
    this.menuButton = new Widget(Strings.menuLabel, 1, this);
    this.registerButton = new Widget(Strings.registerLabel, 3, this);
    this.exitButton = new Widget(Strings.exitLabel, 4, this);
    this.graphicsButton = new Widget(Strings.uncheckedPrefix + Strings.lowGraphicsLabel, 6, this);
    this.updateButton = new Widget(Strings.updateLabel, 12, this);
    soundButton = new Widget(Strings.soundLabel, 13, this);
    this.websiteButton = new Widget(Strings.websiteLabel, 10, this);
    this.reloadButton = new Widget(Strings.reloadLabel, 15, this);
    this.backgroundButton = new Widget(Strings.backgroundLabel, 18, this);
    if (GameState.lowGraphics) {
      this.graphicsButton.label = Strings.checkedPrefix + Strings.lowGraphicsLabel;
    }
    this.loginButton = PanelSkin.styleButton(this.loginButton, 0);
    this.registerButton = PanelSkin.styleButton(this.registerButton, 0);
    this.menuButton = PanelSkin.styleButton(this.menuButton, 1);
    if (GameState.isTouchAllowed()) {
      this.usernameField.setFocused(true);
    }
    if (GameState.largeLayout) {
      this.loginButton.setPosition(Screen.centerX,
          ((panelY + this.panelHeight) - Widget.defaultHeight) + 8);
      this.registerButton.setPosition(Screen.centerX,
          ((panelY + this.panelHeight) - Widget.defaultHeight) + 8);
    }
    this.leftButton = this.menuButton;
    this.focusedButton = this.menuButton;
    updateCursor();
    byte[] data;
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
	  if(BattleScene.loader != null)
	  BattleScene.loader.stop();
    if (GameState.screenP == null) {
      GameState.screenP = new HudPanel2();
    }
    GameState.screenP.reset();
    BattleScene.instance = null;
    NetworkConnection.getInstance().disconnect();
    this.loginMode = 0;
    updateCenterButton();
    panelWidth = 5;
    if ((GameState.stage != null) && (GameState.stage != GameState.chatScreen)
        && (GameState.stage != GameState.hud)) {
      clearEntities();
    }
    super.open();
    justOpened = true;
  }

  public static void clearEntities() {
    characters.clear();
    effects.clear();
  }

  public final void updateCenterButton() {
    if (this.loginMode == 0) {
      this.centerButton = this.loginButton;
    } else {
      this.centerButton = this.registerButton;
    }
  }

  public final void onScroll(int action, int param) {
    switch (action) {
    case 0:
      if ((this.usernameField.getText().trim().length() <= 0)
          || (this.passwordField.getText().trim().length() <= 0)) {
        GameState.showMessage(Strings.fillFieldsMessage);
      } else {
        EntityManager.selectedType=-1;
        submitLogin(true, (byte) 0, this.usernameField.getText(), this.passwordField.getText());
      }
      break;
    case 1:
      ActorList items = new ActorList();
      VersionChecker.latestVersion = "";
      VersionChecker.check();
      if ((VersionChecker.latestVersion.length() > 0) && (!VersionChecker.isUpToDate())) {
        this.updateButton.label = new StringBuffer(
            String.valueOf(Strings.updateLabel)).append(" ").append(
            VersionChecker.latestVersion).toString();
        items.add(this.updateButton);
      }
      items.add(this.quickPlayButton);
      items.add(this.graphicsButton);
      items.add(this.websiteButton);
      items.add(soundButton);
      this.backgroundButton.label = new StringBuffer(String.valueOf(Strings.uncheckedPrefix)).append(
          Strings.backgroundLabel).toString();
      if (!GameState.backgroundOff) {
        this.backgroundButton.label = new StringBuffer(String.valueOf(Strings.checkedPrefix))
            .append(Strings.backgroundLabel).toString();
      }
      items.add(this.backgroundButton);
      items.add(this.exitButton);
      if (BattleScene.debugMode) {
        items.add(new Widget("NHAP IP", 8, this));
        items
            .add(new Widget("", 17, this));
      }
      if (GameState.customServer.length() > 0) {
        items.add(new Widget("", 14, this));
      }
      GameState.tradeBuffer.showMenu(items, 2, Strings.menuLabel);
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
      if ((this.usernameField.getText().trim().length() > 0)
          && (this.passwordField.getText().trim().length() > 0)) {
        GameState.connectToServer();
        NetworkSender.getInstance().sendStringPairB(
            this.usernameField.getText(), this.passwordField.getText());
        GameState.resetInput();
      } else {
        GameState.showMessage(Strings.fillFieldsMessage);
      }
      break;
    case 4:
      GameState.showPopupWithButton(Strings.exitConfirm, new Widget(
          Strings.exitLabel, 5, this), true);
      break;
    case 5:
      GameMidlet.exitGame();
      break;
    case 6:
      GameState.lowGraphics = !GameState.lowGraphics;
      this.graphicsButton.label = Strings.uncheckedPrefix + Strings.lowGraphicsLabel;
      if (GameState.lowGraphics) {
        this.graphicsButton.label = Strings.checkedPrefix + Strings.lowGraphicsLabel;
      }
      try {
        MathUtil.saveBytes("SUB_LOWGRAPHIC", new byte[] {});
      } catch (Exception ex) {
      }
      Achievements.reload();
      break;
    case 7:
      EntityManager.selectedType=-1;
      GameState.chatScreen.submitLogin(true, (byte) 1, "", "");
      break;
    case 8:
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
      others.add(new Widget(Strings.homePageLabel, 11, 0, this));
      others.add(new Widget(Strings.forumLabel, 11, 1, this));
      others.add(new Widget(Strings.changePasswordLabel, 11, 2, this));
      others.add(new Widget(Strings.forgotPasswordLabel, 11, 3, this));
      GameState.tradeBuffer.showMenu(others, 2, Strings.websiteLabel);
      break;
    case 11:
      String url = "";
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
      GameState.hud.updatePanel.open();
      break;
    case 13:
      SoundOptionsScreen dialog;
      (dialog = new SoundOptionsScreen()).init();
      GameState.setPopup(dialog);
      break;
    case 14:
      GameState.customServer = "";
      GameMidlet.deleteRecordStore("");
      break;
    case 15:
      GameState.showPopupWithButton(Strings.reloadConfirm, new Widget(
          Strings.okLabel, 16, this), true);
      break;
    case 16:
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
        MathUtil.saveBytes("", new byte[] {});
      } catch (Exception ex) {
      }
      break;
    default:
      break;
    }
    super.onScroll(action, param);
  }

  private static void saveServerAddress() {
    if (GameState.customServer.length() == 0) {
      GameMidlet.deleteRecordStore("");
      return;
    }
    String[] url = Fonts.split(GameState.customServer, "-");
    GameState.showMessage(new StringBuffer("")
        .append(url[0]).append("\nPORT:")
        .append(url[1]).toString());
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
      if (GameState.screenP != null) {
        GameState.screenP.paintBackground(g);
        GameState.screenP.paintMiddle(g);
        GameState.screenP.paintForeground(g);
      }
    } catch (Exception ex) {
    }
    paintEntities(g);
    PanelSkin.drawScrollFrame(g, Screen.centerX - panelWidth / 2, panelY, panelWidth,
        panelHeight);
    GameState.translateGraphics(g);
    g.drawImage(PanelSkin.logo, Screen.centerX, panelY / 2, 3);
    Fonts.normalFont
        .drawString(g,
            "",
            Screen.width - 2,
            2 + BattleScene.topMargin, 1);
    GameState.translateGraphics(g);
    g.setClip(Screen.centerX - panelWidth / 2, 0, panelWidth,
        Screen.height);
    this.usernameField.paint(g, Screen.centerX - panelWidth / 2 < this.usernameField.x);
    g.setClip(Screen.centerX - panelWidth / 2, 0, panelWidth,
        Screen.height);
    this.passwordField.paint(g, Screen.centerX - panelWidth / 2 < this.passwordField.x);
    super.update(g);
  }

  public static void paintEntities(Canvas2 g) {
    MathUtil.sort(characters);
    for (int i = 0; i < characters.size(); i++) {
      Character c = (Character) characters.get(i);
      c.render(g);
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
      if (c.defeated) {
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
    	        < Screen.width / 80)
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
    if (GameState.screenP != null) {
      GameState.screenP.tick();
    }
    this.usernameField.update();
    this.passwordField.update();
    updateEntities();
  }

  public final void handleLeftInput() {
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
    updateFocus();
  }

  public final void updateButtons() {
    super.updateButtons();
    this.usernameField.handlePointer();
    this.passwordField.handlePointer();
  }

  public final void submitLogin(boolean requestInfo, byte mode, String username,
      String password) {
    GameState.connectToServer();
    if (requestInfo) {
      requestStartupData();
    }
    if (!loginReady) {
      NetworkSender.getInstance().sendEmptyB();
      GameState.showConfirm(Strings.pleaseWaitMessage, false);
    } else {
      NetworkSender.getInstance().sendLogin(username, password, mode);
      GameState.showConfirm(Strings.loggingInMessage, true);
    }
  }

  public final void onAction(int action) {
    if (this.usernameField.isFocused()) {
      this.usernameField.keyPressed(action);
    } else if (this.passwordField.isFocused()) {
      this.passwordField.keyPressed(action);
    }
  }

  private static void requestStartupData() {
    NetworkSender.getInstance().sendByte((byte) 4);
    NetworkSender.getInstance().sendByte((byte) 10);
    NetworkSender.getInstance().sendByte((byte) 8);
    NetworkSender.getInstance().sendByte((byte) 21);
    if (!NetworkSender.ready) {
      NetworkSender.getInstance().sendByte((byte) 11);
    }
    if (TileMap.tileMatrix == null) {
      NetworkSender.getInstance().sendByte((byte) 13);
    }
    if (FusionBoard.slots == null) {
      NetworkSender.getInstance().sendByte((byte) 19);
    }
    if (GameState.serverTime == 0L) {
      NetworkSender.getInstance().sendByte((byte) 17);
    }
  }

  private void updateCursor() {
    if (!GameState.largeLayout) {
      if (this.usernameField.isFocused()) {
        this.rightButton = this.usernameField.actionButton;
      } else if (this.passwordField.isFocused()) {
        this.rightButton = this.passwordField.actionButton;
      }
    }
  }

  public static void addEffect(short effectId, int targetX, int targetY,
      int duration, byte side, Character owner) {
    SkillEffect effect = new SkillEffect(effectId, (byte) targetX, targetY,
        duration, side, owner);
    effects.add(effect);
  }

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
