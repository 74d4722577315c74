/*
 * A login page with IP and port input fields on a growing scroll panel, drawn over a background
 * scene from PirateWarCanvas.tradeScreen and two static effect lists. handleAction is the hub:
 * each menu item built in the constructor carries a command number, and the matching case runs the
 * action. The actions include logging in, opening the options or links menus, toggling low
 * graphics or the background, editing the saved custom server address, and exiting. tick() grows
 * the panel and advances the scene, fields and effects, and render() paints them. A custom server
 * string is stored as one UTF record and read back in the constructor.
 */
package unnamed;

import com.dorverio.onepiece.GameMidlet;
import com.dorverio.onepiece.Graphics2;
import com.dorverio.onepiece.InputField;
import com.dorverio.onepiece.ObjectList;
import com.dorverio.onepiece.Screen;
import com.dorverio.onepiece.TextStyle;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public final class LoginScreen2 extends Page {
	/**
	 * 0 makes primaryMenu the active item and any other value makes it secondaryMenu; command 2
	 * toggles between them.
	 */
	public byte menuMode = 0;
	/**
	 * Read by connect(): while it is false, a login attempt disconnects and shows the failure
	 * prompt instead of sending the login.
	 */
	public static boolean confirmed;
    public InputField ipField;
    public InputField portField;
    private MenuItem primaryMenu;
    private MenuItem defaultMenu;
    private MenuItem secondaryMenu;
    private MenuItem cancelItem;
    private MenuItem lowGraphicsItem;
    private MenuItem accountItem;
    private MenuItem serverItem;
    private MenuItem lastErrorItem;
    private MenuItem registerItem;
    private MenuItem rememberItem;
    public static MenuItem creditsItem;
    /**
     * Top edge of the login panel, set in the constructor; the fields, the title image and the
     * pointer-mode buttons are placed from it.
     */
    public static int panelTop;
    /**
     * Vertical gap between the IP and port fields, raised to 40 on pointer devices.
     */
    private int rowSpacing = 32;
    private ChoiceDialog hostDialog;
    /**
     * Moving objects ticked and drawn after effectList; an entry is removed once its finished flag
     * is set.
     */
    private static ObjectList spriteList;
    /**
     * Actors sorted with MathUtil.sortList before drawing and removed once offScreen is set.
     */
    private static ObjectList effectList;
    private static boolean resetPending;
    private static boolean sceneActive;
    /**
     * Current panel width; open() sets it to 5 and tick() grows it up to targetWidth.
     */
    private int panelWidth;
    private int targetWidth = 155;
    /**
     * Growth per tick; it rises by 15 each tick up to 100, so the panel opens faster as it grows.
     */
    private int growSpeed = 6;
    /**
     * Panel height, raised to 130 on pointer devices.
     */
    private int panelHeight8 = 85;
    private static short pendingCode;

    static {
        Static.regClass(59);
        cinitclone();
    }

    public static void cinitclone() {
        confirmed = false;
        panelTop = 0;
        spriteList = new ObjectList();
        effectList = new ObjectList();
        resetPending = false;
        sceneActive = false;
        pendingCode = 0;
    }
    
    public LoginScreen2() {
          new ObjectList();
          this.rowSpacing = 32;
          this.targetWidth = 155;
          this.growSpeed = 6;
          this.panelHeight8 = 85;
          if (PirateWarCanvas.hasPointerEvents) {
             this.panelHeight8 = 130;
             this.rowSpacing = 40;
          }

          // For example, a centre of 160 with height 85 gives 160 - 42 + 23 = 141.
          panelTop = Screen.screenCenterY - this.panelHeight8 / 2 + 23;
          this.ipField = new InputField(Screen.screenCenterX - 60, panelTop + 17, 120);
          this.ipField.setLabel(Strings.ipLabel);
          this.portField = new InputField(Screen.screenCenterX - 60, panelTop + 17 + this.rowSpacing, 120);
          this.portField.setMode(2);
          this.portField.setLabel(Strings.portLabel);
          this.accountItem = new MenuItem(Strings.accountLabel, 7, this);
          this.primaryMenu = new MenuItem(Strings.playLabel, 0, this);
          this.defaultMenu = new MenuItem(Strings.optionsLabel, 1, this);
          this.secondaryMenu = new MenuItem(Strings.guestLabel, 3, this);
          this.cancelItem = new MenuItem(Strings.backLabel, 4, this);
          this.lowGraphicsItem = new MenuItem(Strings.onText + Strings.labelSuffix , 6, this);
          this.lastErrorItem = new MenuItem(Strings.lastErrorLabel, 12, this);
          creditsItem = new MenuItem(Strings.creditsLabel, 13, this);
          this.serverItem = new MenuItem(Strings.linksLabel, 10, this);
          this.registerItem = new MenuItem(Strings.clearLabel, 15, this);
          this.rememberItem = new MenuItem(Strings.backgroundLabel, 18, this);
 
          // The label follows the lowGraphic flag at construction; command 6 updates it after each
          // toggle.
          if (PirateWarCanvas.lowGraphic) {
             this.lowGraphicsItem.label = Strings.offText + Strings.labelSuffix;
          }

          // placeWidget's return value replaces each item, so later code uses whatever it returns.
          this.primaryMenu = GameHud.placeWidget(this.primaryMenu, 0);
          this.secondaryMenu = GameHud.placeWidget(this.secondaryMenu, 0);
          this.defaultMenu = GameHud.placeWidget(this.defaultMenu, 1);
          if (PirateWarCanvas.isTouchControlEnabled()) {
             this.ipField.setFocused(true);
          }

          // On pointer devices both main buttons share one anchor at the bottom of the panel;
          // menuMode decides which one is active.
          if (PirateWarCanvas.hasPointerEvents) {
             this.primaryMenu.setAnchor(Screen.screenCenterX, panelTop + this.panelHeight8 - MenuItem.defaultHeight + 8);
             this.secondaryMenu.setAnchor(Screen.screenCenterX, panelTop + this.panelHeight8 - MenuItem.defaultHeight + 8);
          }
          this.leftButton = this.defaultMenu;
          this.upperButton = this.defaultMenu;
          // On devices without pointer events, this points rightButton at the index of the focused
          // field.
          updateCursor();
          // restore the saved custom server, if any
          byte[] data;
          // A stored record restores customServer, and a read failure leaves it unchanged; both
          // paths return and end the constructor.
          if ((data = GameMidlet.loadRecord("")) != null) {
             try {
                ByteArrayInputStream input = new ByteArrayInputStream(data);
                DataInputStream dataIn;
                PirateWarCanvas.customServer = (dataIn = new DataInputStream(input)).readUTF();
                dataIn.close();
                return;
             } catch (Exception e) {
                return;
             }
          }
       }

       public final void openFrom(Page prevPage) {
          this.open();
       }

       public final void setPhase() {
          PirateWarCanvas.scrollOffset = 2;
       }

       /**
        * Resets session state before the page shows: it cancels any queued battle action, creates
        * or resets the background Party, drops the hero and disconnects. The effect lists are
        * cleared only when the current screen is something other than the login form or the title
        * screen.
        */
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
          this.menuMode = 0;
          this.updateSelection();
          this.panelWidth = 5;
          if (PirateWarCanvas.currentScreen != null && PirateWarCanvas.currentScreen != PirateWarCanvas.loginForm && PirateWarCanvas.currentScreen != PirateWarCanvas.titleScreen) {
             clearEffects();
          }

          super.open();
          // updateEffects reads this flag on the next tick and clears it.
          resetPending = true;
       }

       public static void clearEffects() {
          effectList.clear();
          spriteList.clear();
       }

       public final void updateSelection() {
          if (this.menuMode == 0) {
             this.activeItem = this.primaryMenu;
          } else {
             this.activeItem = this.secondaryMenu;
          }

       }

       /**
        * Each case runs its action and then falls through to super.handleAction with the same
        * command and param.
        */
       public final void handleAction(int cmd, int param) {
          switch(cmd) {
          case 0:
             // Both fields must hold non-blank text; otherwise a message is shown. chosenSlot is
             // set to -1 before the login.
             if (this.ipField.getText().trim().length() > 0 && this.portField.getText().trim().length() > 0) {
            	 UnitSelectScreen.chosenSlot = -1;
                this.connect(true, (byte)0, this.ipField.getText(), this.portField.getText());
             } else {
                PirateWarCanvas.showSimpleDialog(Strings.fillFieldsMessage);
             }
             break;
          case 1:
             ObjectList menu = new ObjectList();
             AccountState.accountName = "";
             AccountState.load();
             // The last-account entry is offered only when a saved name exists and
             // AccountState.isExpired() returns false.
             if (AccountState.accountName.length() > 0 && !AccountState.isExpired()) {
                this.lastErrorItem.label = Strings.lastErrorLabel + " " + AccountState.accountName;
                menu.add(this.lastErrorItem);
             }

             menu.add(this.accountItem);
             menu.add(this.lowGraphicsItem);
             menu.add(this.serverItem);
             menu.add(creditsItem);
             // The label follows the background flag: offText while the background is on.
             rememberItem.label = Strings.onText + Strings.backgroundLabel;
             if (!PirateWarCanvas.backgroundOff) {
            	rememberItem.label = Strings.offText + Strings.backgroundLabel;
             }
             menu.add(this.rememberItem);
             menu.add(this.cancelItem);
             if (BattleScreen.showIpOptions) {
             menu.add(new MenuItem("NHAP IP", 8, this));
             menu.add(new MenuItem("", 17, this));
             }
             // The clear-server entry (command 14) appears only while a custom server is set.
             if (PirateWarCanvas.customServer.length() > 0) {
                menu.add(new MenuItem("", 14, this));
             }
             
             PirateWarCanvas.popupB.showOptionsWithTitle(menu, 2, Strings.optionsLabel);
             break;
          case 2:
             if (this.menuMode == 0) {
                this.menuMode = 1;
             } else {
                this.menuMode = 0;
             }

             this.updateSelection();
             break;
          case 3:
             if (this.ipField.getText().trim().length() > 0 && this.portField.getText().trim().length() > 0) {
                PirateWarCanvas.connectServer();
                GamePacketSender.getInstance().sendPair(this.ipField.getText(), this.portField.getText());
                PirateWarCanvas.resetInput();
             } else {
                PirateWarCanvas.showSimpleDialog(Strings.fillFieldsMessage);
             }
             break;
          case 4:
             PirateWarCanvas.showDialogWithButton(Strings.exitText, new MenuItem(Strings.backLabel, 5, this), true);
             break;
          case 5:
             GameMidlet.exitGame();
             break;
          case 6:
             // Toggles the quality flag, refreshes the label, writes the setting and then reloads
             // assets. FrameImage objects built after this use the matching size and sheet. A
             // failed save is ignored, so the toggle still applies.
             PirateWarCanvas.lowGraphic = !PirateWarCanvas.lowGraphic;
             this.lowGraphicsItem.label = Strings.onText + Strings.labelSuffix;
             if (PirateWarCanvas.lowGraphic) {
                this.lowGraphicsItem.label = Strings.offText + Strings.labelSuffix;
             }

             try {
                MathUtil.saveData("SUB_LOWGRAPHIC", new byte[0]);
             } catch (Exception e) {
             }

             Assets.reload();
             break;
          case 7:
           // Logs in through the shared loginForm with mode 1 and empty address strings.
           UnitSelectScreen.chosenSlot = -1;
             PirateWarCanvas.loginForm.connect(true, (byte)1, "", "");
             break;
          case 8:
             // The dialog is kept in hostDialog so that command 9 can read its input field.
             this.hostDialog = new ChoiceDialog();
             this.hostDialog.showMessage("NHAP IP", new MenuItem("", 9, this), false, "IP-PORT");
             PirateWarCanvas.mainScreen = this.hostDialog;
             break;
          case 9:
             PirateWarCanvas.customServer = this.hostDialog.inputField.getText().trim();
             saveHost();
             break;
          case 10:
             // Each link item carries command 11 with its index as param, and case 11 maps that
             // index to a web page.
             ObjectList links;
             (links = new ObjectList()).add(new MenuItem(Strings.linkHome, 11, 0, this));
             links.add(new MenuItem(Strings.linkForum, 11, 1, this));
             links.add(new MenuItem(Strings.linkChangePassword, 11, 2, this));
             links.add(new MenuItem(Strings.linkForgotPassword, 11, 3, this));
             PirateWarCanvas.popupB.showOptionsWithTitle(links, 2, Strings.linksLabel);
             break;
          case 11:
             String url = "";
             // Any param outside 0..3 passes an empty string to openPlatformUrl.
             if (param == 0) {
                url = "http://game.example/index.php";
             } else if (param == 1) {
                url = "http://game.example/forum/game/5/home-0.html";
             } else if (param == 2) {
                url = "http://game.example/forum/change-password.html";
             } else if (param == 3) {
                url = "http://game.example/forum/forgot-password.html";
             }

             GameMidlet.openPlatformUrl(url);
             break;
          case 12:
             PirateWarCanvas.titleScreen.items.reload();
             break;
          case 13:
             OptionsScreen optionsScreen;
             (optionsScreen = new OptionsScreen()).init();
             PirateWarCanvas.setPopup(optionsScreen);
             break;
          case 14:
             // Clears the address in memory and deletes the stored record directly.
             PirateWarCanvas.customServer = "";
    		 GameMidlet.deleteRecord("");
    		 break;
          case 15:
              PirateWarCanvas.showDialogWithButton(Strings.clearConfirmText, new MenuItem(Strings.yesLabel, 16, this), true);
              break;
           case 16:
              // Resets confirmed and the screen stack, then requests the startup data again.
              confirmed = false;
              PirateWarCanvas.clearScreens();
              requestStartupData();
              break;
           case 17:
                // Goes through saveHost, which deletes the record because the address is now
                // empty.
                PirateWarCanvas.customServer = "";
                saveHost();
                break;
           case 18:
                // Toggles the background flag; the save writes an empty byte array and any failure
                // is ignored.
                PirateWarCanvas.backgroundOff = !PirateWarCanvas.backgroundOff;
                 try {
                  	 MathUtil.saveData("", new byte[0]);
                   } catch (Exception e) {
                   }
              break;
          }

          super.handleAction(cmd, param);
       }
       
       /**
        * An empty address deletes the record. Otherwise the value must split on a dash into at
        * least two parts, such as host and 1234. Those two parts are shown to the player, and the
        * whole string is written with writeUTF so the constructor can read it back with readUTF. A
        * write failure is ignored.
        */
       private static void  saveHost() {
    	   if (PirateWarCanvas.customServer.length() == 0) {
    		GameMidlet.deleteRecord("");
    		return;
    	}
    	String[] val = TextStyle.split(PirateWarCanvas.customServer, "-");
    	// An address without its dash-separated port is not saved: the dialog's form is shown again.
    	if (val.length < 2) {
    	   PirateWarCanvas.showSimpleDialog("IP-PORT");
    	   return;
    	}
    	   PirateWarCanvas.showSimpleDialog("" + val[0] + "\nPORT:" + val[1]);
     	   DataOutputStream dataOut;
     	  ByteArrayOutputStream buffer = new ByteArrayOutputStream();
     	   dataOut = new DataOutputStream(buffer);
     	   try {
     		  dataOut.writeUTF(PirateWarCanvas.customServer);
     		  GameMidlet.saveRecord("", buffer.toByteArray());
     		  
     		   dataOut.close();
     	   } catch (Exception exception) {
     	   }
       }

       /**
        * Draw order: background scene, effects, panel, title image, the two fields clipped to the
        * panel's current width, then the base page. Exceptions from the scene are swallowed, so a
        * failure there does not stop the rest of the frame.
        */
       public final void render(Graphics2 g) {
          try {
             if (PirateWarCanvas.tradeScreen != null) {
                PirateWarCanvas.tradeScreen.drawBackground(g);
                PirateWarCanvas.tradeScreen.drawForeground(g);
                PirateWarCanvas.tradeScreen.drawOverlay(g);
             }
          } catch (Exception e) {
          }

          paintEffects(g);
          GameHud.drawScrollPanel(g, Screen.screenCenterX - this.panelWidth / 2, panelTop, this.panelWidth, this.panelHeight8);
          PirateWarCanvas.centerCanvasView(g);
          g.drawImage(GameHud.hudImage5, Screen.screenCenterX, panelTop / 2, 3);
          TextStyle.IconRenderer.draw(g, "", Screen.screenWidth - 2, 2 + BattleScreen.shakeOffset, 1);
          PirateWarCanvas.centerCanvasView(g);
          // the fields are clipped to the panel while it grows
          g.setClip(Screen.screenCenterX - this.panelWidth / 2, 0, this.panelWidth, Screen.screenHeight);
          // The flag is true once the panel's left edge lies left of the field's boundX, meaning
          // the panel has grown past the field's start.
          this.ipField.draw(g, Screen.screenCenterX - this.panelWidth / 2 < this.ipField.boundX);
          g.setClip(Screen.screenCenterX - this.panelWidth / 2, 0, this.panelWidth, Screen.screenHeight);
          this.portField.draw(g, Screen.screenCenterX - this.panelWidth / 2 < this.portField.boundX);
          super.render(g);
       }

       /**
        * Sorts the actors, draws each one, then copies its y into collisionX; the sprites are
        * drawn afterwards, on top.
        */
       public static void paintEffects(Graphics2 g) {
          MathUtil.sortList(effectList);

          for(int i = 0; i < effectList.size(); ++i) {
             Actor actor;
             (actor = (Actor)effectList.get(i)).render(g);
             actor.collisionX = actor.y;
          }

          for(int i = 0; i < spriteList.size(); ++i) {
             MovingObject sprite;
             (sprite = (MovingObject)spriteList.get(i)).draw(g);
          }

       }

       /**
        * After a removal, i is decremented so that the element shifted into the current slot is
        * not skipped.
        */
       public static void updateEffects() {
          for(int i = 0; i < effectList.size(); ++i) {
             Actor actor = (Actor)effectList.get(i);
             actor.updateAI();
             if (actor.offScreen) {
                effectList.remove(actor);
                --i;
             }
          }

          for(int i = 0; i < spriteList.size(); ++i) {
             MovingObject sprite;
             (sprite = (MovingObject)spriteList.get(i)).tick();
             if (sprite.finished) {
                spriteList.remove(sprite);
                --i;
             }
          }

          if (MathUtil.nextIntBelow(20) == 0 && effectList.size() < Screen.screenWidth / 80) {
             int spawned = 0;
          }

          if (resetPending) {
             resetPending = false;
             for (int i = 0; i < 3; ++i) {
                int count = 1;
             }
          }

       }

       /**
        * With the initial speed of 6 the width goes 11, 32, 68, 119 and then clamps at 155 on the
        * fifth tick, when growSpeed resets to 15 and rises to 30. open() does not reset growSpeed,
        * so a later opening starts at 30.
        */
       public final void tick() {
          if (this.panelWidth < this.targetWidth) {
             this.panelWidth += this.growSpeed;
             if (this.panelWidth > this.targetWidth) {
                this.panelWidth = this.targetWidth;
                this.growSpeed = 15;
             }

             if (this.growSpeed < 100) {
                this.growSpeed += 15;
                if (this.growSpeed > 100) {
                   this.growSpeed = 100;
                }
             }
          }

          if (PirateWarCanvas.tradeScreen != null) {
             PirateWarCanvas.tradeScreen.update();
          }

          this.ipField.tick();
          this.portField.tick();
          updateEffects();
       }

       /**
        * Keys 8 and 2 both move focus between the fields. Leaving the IP field focuses the port
        * field, and leaving the port field focuses the IP field, but only in touch-control mode;
        * otherwise focus is just dropped. The key is cleared and rightButton is updated.
        */
       public final void navigate() {
          if (PirateWarCanvas.keyHeld[8]) {
             if (this.ipField.isFocused()) {
                this.ipField.setFocused(false);
                if (PirateWarCanvas.isTouchControlEnabled()) {
                   this.portField.setFocused(true);
                }
             } else if (this.portField.isFocused()) {
                if (PirateWarCanvas.isTouchControlEnabled()) {
                   this.ipField.setFocused(true);
                }

                this.portField.setFocused(false);
             }

             PirateWarCanvas.clearKeyHeldOne(8);
             this.updateCursor();
          } else if (PirateWarCanvas.keyHeld[2]) {
             if (this.ipField.isFocused()) {
                this.ipField.setFocused(false);
                if (PirateWarCanvas.isTouchControlEnabled()) {
                   this.portField.setFocused(true);
                }
             } else if (this.portField.isFocused()) {
                if (PirateWarCanvas.isTouchControlEnabled()) {
                   this.ipField.setFocused(true);
                }

                this.portField.setFocused(false);
             }

             PirateWarCanvas.clearKeyHeldOne(2);
             this.updateCursor();
          }

          super.navigate();
          this.refreshLayout();
       }

       public final void refresh() {
          super.refresh();
          this.ipField.update();
          this.portField.update();
       }

       /**
        * Requests startup data first when checkUpdate is set. Then, only if confirmed is true, it
        * sends the login with ip, port and mode; otherwise it disconnects and shows the failure
        * prompt.
        */
       public final void connect(boolean checkUpdate, byte mode, String ip, String port) {
          PirateWarCanvas.connectServer();
          if (checkUpdate) {
             requestStartupData();
          }

          if (!confirmed) {
             GamePacketSender.getInstance().disconnect();
             PirateWarCanvas.showInputPrompt(Strings.loginFailedText, false);
          } else {
             GamePacketSender.getInstance().login(ip, port, mode);
             PirateWarCanvas.showInputPrompt(Strings.loggingInText, true);
          }
       }

       /**
        * Key input goes to whichever field has focus; with neither focused, it is dropped.
        */
       public final void onInput(int keyCode) {
          if (this.ipField.isFocused()) {
             this.ipField.onInput(keyCode);
          } else if (this.portField.isFocused()) {
             this.portField.onInput(keyCode);
          }

       }

       /**
        * Flags 4, 10, 8 and 21 are always sent. The others go only when the matching data is still
        * missing: the sender is not ready, TileMap.serverData is null, equippedItems is null, or
        * timerBase is zero.
        */
       private static void requestStartupData() {
          GamePacketSender.getInstance().sendFlag((byte)4);
          GamePacketSender.getInstance().sendFlag((byte)10);
          GamePacketSender.getInstance().sendFlag((byte)8);
          GamePacketSender.getInstance().sendFlag((byte)21);
          if (!GamePacketSender.ready) {
             GamePacketSender.getInstance().sendFlag((byte)11);
          }

          if (TileMap.serverData == null) {
             GamePacketSender.getInstance().sendFlag((byte)13);
          }

          if (SynthesisPanel.equippedItems == null) {
             GamePacketSender.getInstance().sendFlag((byte)19);
          }

          if (PirateWarCanvas.timerBase == 0L) {
             GamePacketSender.getInstance().sendFlag((byte)17);
          }

       }

       private void updateCursor() {
          if (!PirateWarCanvas.hasPointerEvents) {
             if (this.ipField.isFocused()) {
                this.rightButton = this.ipField.index;
             } else if (this.portField.isFocused()) {
                this.rightButton = this.portField.index;
             }

          }
       }

       /**
        * The effect joins spriteList, where updateEffects ticks it and removes it once finished.
        */
       public static void addEffect(short type, int frame, int x, int y,byte s, Actor a) {
       	BattleEffect effect = new BattleEffect(type, (byte)frame, x, y, s,a);
       	spriteList.add(effect);
        }
       
       /**
        * Nulls the static lists, so cinitclone must run again before render, tick, open or
        * addEffect touch them.
        */
       public static void clears() {
       	confirmed = false;
       	creditsItem = null;
       	panelTop = 0;
       	spriteList = null;
       	effectList = null;
       	resetPending = false;
       	sceneActive = false;
       	pendingCode = 0;
       }
    }
