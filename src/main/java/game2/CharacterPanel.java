/*
 * Builds and runs a small action popup for one chat entry. The constructor picks buttons by two
 * things: whether the entry's name equals WorldScene.gameState.actions, and Player.maxRank.
 * onMouseDown then maps each button id to a packet, a chat call, a confirm dialog or a sub-menu.
 * Ids 1, 2, 4 to 8, 10 to 12, 14 and 15 come from buttons built here. Ids 3 and 9 come from the
 * confirm dialogs opened by 10 and 11, id 13 from the rank options built by 8, and id 16 from the
 * prompt opened by 15. update draws the entry's icon and counters above the buttons, and onShow
 * runs either the closing step or opening plus key and pointer input.
 */
package game2;

import com.dorverio.onepiece4.GameConfig;
import game2.com.dorverio.onepiece.GameFont;
import com.dorverio.onepiece4.Graphics2;
import com.dorverio.onepiece4.ObjectList;

public final class CharacterPanel extends Dialog {
   /**
    * Kept so onMouseDown and update can read name and key after construction; null means the
    * constructor built nothing.
    */
   private ChatEntry character;
   /**
    * Width of the rounded title plate drawn in update, centred on the panel.
    */
   private int nameWidth = 120;
   private Actor infoButton;
   private Actor statsButton;
   private Actor equipButton;
   private Actor sellButton;
   private Actor dropButton;
   private Actor useButton;
   private Actor shareButton;
   private Actor upgradeButton;
   private Actor learnButton;
   private Actor chatButton;
   private Actor helpButton;
   /**
    * Created on the first id 15 and reused afterwards; id 16 reads its input text.
    */
   private PromptDialog dialog;

   public CharacterPanel(ChatEntry character) {
      this.character = character;
      // A null entry leaves items, buttons and size as they were, so update skips the entry
      // drawing and only lays out whatever items already holds.
      if (character != null) {
         this.items.clear();
         this.okButton = new Actor(Strings.closeLabel, 1, this);
         // Different name: only request (4) and more (2) become rows; buttons 5 to 8 and 10 are
         // created here but reached through the popup that id 2 builds.
         if (character.name.compareTo(WorldScene.gameState.actions) != 0) {
            this.infoButton = new Actor(Strings.moreLabel, 2, this);
            this.statsButton = new Actor(Strings.inviteLabel, 10, this);
            this.chatButton = new Actor(Strings.requestLabel, 4, this);
            this.helpButton = new Actor(Strings.chatLabel, 5, this);
            this.equipButton = new Actor(Strings.messageLabel, 6, this);
            this.sellButton = new Actor(Strings.viewLabel, 7, this);
            this.shareButton = new Actor(Strings.rankLabel, 8, this);
            this.items.add(this.chatButton);
            this.items.add(this.infoButton);
         } else {
            // Same name as WorldScene.gameState.actions. Rank 0 gets upgrade and learn, rank 1
            // adds leave (11) between them, and any other rank gets only leave; the badge button
            // (12) follows in every case.
            if (Player.maxRank == 0) {
               this.upgradeButton = new Actor(Strings.upgradeLabel, 14, this);
               this.items.add(this.upgradeButton);
               this.learnButton = new Actor(Strings.learnLabel, 15, this);
               this.items.add(this.learnButton);
            } else if (Player.maxRank == 1) {
               this.upgradeButton = new Actor(Strings.upgradeLabel, 14, this);
               this.items.add(this.upgradeButton);
               this.useButton = new Actor(Strings.leaveLabel, 11, this);
               this.items.add(this.useButton);
               this.learnButton = new Actor(Strings.learnLabel, 15, this);
               this.items.add(this.learnButton);
            } else {
               this.useButton = new Actor(Strings.leaveLabel, 11, this);
               this.items.add(this.useButton);
            }

            this.dropButton = new Actor(Strings.badgeLabel, 12, this);
            this.items.add(this.dropButton);
         }

         // Without pointer events close is a focusable row laid out with the others; with them it
         // is added only after layoutItems and placed on its own.
         if (!GameCanvas.hasPointerEvents) {
            this.items.add(this.okButton);
         }

         this.width = 160;
         this.height = 120;
         // Extra height fieldHeight + 10 is added for rank 0 or 1 always, and for other ranks only
         // without pointer events, so rank 2 on a pointer device stays at 120.
         if (Player.maxRank != 1 && Player.maxRank != 0) {
            if (!GameCanvas.hasPointerEvents) {
               this.height += GameCanvas.fieldHeight + 10;
            }
         } else {
            this.height += GameCanvas.fieldHeight + 10;
         }

         this.left = GameConfig.centerX - this.width / 2;
         this.top = GameConfig.centerY - this.height / 2;
         this.rowHeight = 27;
         // Positions only the rows added so far, so a pointer-device close button is not part of
         // this layout.
         this.layoutItems(10, false);
         if (GameCanvas.hasPointerEvents) {
            this.items.add(this.okButton);
            // centerX + (160 - 50) / 2 puts close 55 pixels right of centre, half a field height
            // above the panel top.
            this.okButton.place(GameConfig.centerX + (this.width - 50) / 2, this.top - GameCanvas.fieldHeight / 2, BasePanel.closeButtonWidth, "");
         }

         // Whatever triggers cancelButton produces the same id 1 as close.
         this.cancelButton = this.okButton;
      }
   }

   /**
    * Dispatches on the id each Actor was built with; param is the extra value carried by rank
    * options (1, 2 or 10) and is read only by id 13.
    */
   public void onMouseDown(int id, int param) {
      switch(id) {
      case 1:
         GameCanvas.hide();
         break;
      case 2:
         // The popup always holds chat, message and view (5, 6, 7); rank (8) and invite (10) are
         // added only for rank 0 or 1.
         ObjectList moreActions;
         (moreActions = new ObjectList()).add(this.helpButton);
         moreActions.add(this.equipButton);
         moreActions.add(this.sellButton);
         if (Player.maxRank == 0 || Player.maxRank == 1) {
            moreActions.add(this.shareButton);
            moreActions.add(this.statsButton);
         }

         GameCanvas.popupMenu.show(moreActions, 2, this.character.name);
         break;
      case 3:
         // Sent after confirming the id 10 dialog; key is cast to short, so only its low 16 bits
         // go out.
         ServerPacketSender.getInstance().sendTypedPayload((byte) 1, this.character.name, (short) this.character.key, (byte) 0);
         GameCanvas.hide();
         break;
      case 4:
         ServerPacketSender.getInstance().sendTypedPayload((byte) 2, this.character.name,
               (short) this.character.key, (byte) 0);
         break;
      case 5:
         WorldScene.sendChat(this.character.name);
         break;
      case 6:
         WorldScene.sendMessage(this.character.name);
         break;
      case 7:
         ServerPacketSender.getInstance().sendByteShort((byte) 0, this.character.key);
         break;
      case 8:
         ObjectList rankOptions = new ObjectList();
         // Rank 0 offers params 1, 2 and 10, rank 1 only 2 and 10, and any other rank gets an
         // empty list; each option carries id 13 plus its param.
         if (Player.maxRank == 0) {
            Actor rankOne = new Actor(Strings.rankOneLabel, 13, 1, this);
            Actor rankTwo = new Actor(Strings.rankTwoLabel, 13, 2, this);
            Actor rankTen = new Actor(Strings.rankTenLabel, 13, 10, this);
            rankOptions.add(rankOne);
            rankOptions.add(rankTwo);
            rankOptions.add(rankTen);
         }

         if (Player.maxRank == 1) {
            Actor rankTwo = new Actor(Strings.rankTwoLabel, 13, 2, this);
            Actor rankTen = new Actor(Strings.rankTenLabel, 13, 10, this);
            rankOptions.add(rankTwo);
            rankOptions.add(rankTen);
         }

         GameCanvas.popupMenu.show(rankOptions, 2, this.character.name);
         break;
      case 9:
         // Reached from the leave confirm of id 11; sends an empty name with the entry's key.
         ServerPacketSender.getInstance().sendTypedPayload((byte) 4, "", (short) this.character.key, (byte) 0);
         GameCanvas.hide();
         break;
      case 10:
         GameCanvas.showDialogFromMenu(String.valueOf(Strings.confirmPrefix + this.character.name + " " + Strings.confirmSuffix),
               new Actor(Strings.inviteLabel, 3, this), true);
         break;
      case 11:
         // Unlike id 10 the prompt leaves out the name, and confirming it yields id 9.
         GameCanvas.showDialogFromMenu(String.valueOf(Strings.confirmPrefix + Strings.confirmSuffix),
               new Actor(Strings.leaveLabel, 9, this), true);
         break;
      case 12:
         ServerPacketSender.getInstance().sendTypedPayload((byte) 15, "", 0, (byte) 0);
         GameCanvas.hide();
         break;
      case 13:
         // param arrives from the option chosen under id 8, so choosing the ten option sends the
         // byte 10.
         ServerPacketSender.getInstance().sendTypedPayload((byte) 3, this.character.name, (short) this.character.key, (byte) param);
         break;
      case 14:
         // Hides this panel, then builds an item menu holding a single ItemActions entry over
         // Player.buffs2 and opens it with the first entry selected.
         GameCanvas.hide();
         GameCanvas.itemMenu = new ItemMenu(BasePanel.menuWidth, (byte)0);
         ObjectList menuEntries = new ObjectList();
         GameCanvas.itemMenu.hovered = true;
         GameCanvas.itemActions = new ItemActions(Strings.upgradeLabel,
               Player.buffs2, (byte) 4, BasePanel.menuWidth);
         GameCanvas.itemActions.buildButtons();
         menuEntries.add(GameCanvas.itemActions);
         GameCanvas.itemMenu.setItems(menuEntries);
         GameCanvas.itemMenu.selectedIndex = 0;
         GameCanvas.itemMenu.enterFrom(GameCanvas.returnScreen);
         GameCanvas.itemMenu.mode = 1;
         GameCanvas.itemMenu.loadSelected();
         break;
      case 15:
         // The prompt is built once; reopening only clears its input text and keeps the same
         // confirm button (id 16).
         if (this.dialog == null) {
            this.dialog = new PromptDialog();
            Actor confirmButton = new Actor(Strings.confirmLabel, 16, this);
            this.dialog.showMessage(Strings.learnPrompt, confirmButton, false, Strings.learnLabel);
         } else {
            this.dialog.inputField.setText("");
         }

         GameCanvas.setOverlay(this.dialog);
         break;
      case 16:
         // Relies on id 15 having created dialog; sends whatever text was typed, possibly empty.
         ServerPacketSender.getInstance().sendTypedString((byte) 1, this.dialog.inputField.getText());
         GameCanvas.hide();
      }

   }

   public void update(Graphics2 g) {
      GameCanvas.clipToScreen(g);
      // Text starts four pixels below top and three paddings in; the four counters fill lineHeight
      // rows 2 to 5.
      int y = this.top + 4;
      int x = this.left + this.padding * 3;
      this.drawSideFrame(g, this.left - 5, this.top - 32, this.maxWidth + 10, this.height + 44, this.maxWidth + 10);
      g.setColor(-805042);
      g.fillRoundRect(this.left + this.width / 2 - this.nameWidth / 2, this.top - 20, this.nameWidth, 16, 4, 4);
      PanelRenderer.drawOutlinedText(g, Strings.characterTitle, this.left + this.maxWidth / 2, this.top - 18, 2, 6, 5);
      if (this.character != null) {
         // The icon sits two paddings right of the text column; name and type label start 16
         // pixels further right of it.
         Creature2.drawEquipSet(g, this.character.iconId, this.character.flags, this.character.levelId, x + (this.padding << 1), y + this.padding + 45, 2);
         PanelRenderer.drawOutlinedText(g, this.character.name, x + (this.padding << 1) + 16, y + this.padding / 2, 0, 0, 7);
         GameFont.textFont.drawString(g, ChatEntry.typeLabel(this.character.priority), x + (this.padding << 1) + 16, y + GameCanvas.lineHeight - 1, 0);
         GameFont.textFont.drawString(g, Strings.healthLabel + ": " + this.character.health, x, y + (GameCanvas.lineHeight << 1) - 1, 0);
         GameFont.textFont.drawString(g, Strings.countLabel + ": " + this.character.count, x, y + GameCanvas.lineHeight * 3 - 1, 0);
         GameFont.textFont.drawString(g, Strings.unreadLabel + ": " + this.character.unreadCount, x, y + (GameCanvas.lineHeight << 2) - 1, 0);
         GameFont.textFont.drawString(g, Strings.badgeLabel + ": " + this.character.badgeCount + " " + Strings.unitLabel, x, y + GameCanvas.lineHeight * 5 - 1, 0);
      }
      if (this.items != null) {
         for(int i = 0; i < this.items.size(); ++i) {
            Actor button = (Actor)this.items.get(i);
            button.layout(g, button.anchorX, button.anchorY);
         }

      }
   }

   public void onShow() {
      // While closing only the closing step runs, so no key or pointer input is read.
      if (this.closing) {
         this.updateClosing();
         return;
      }

      this.updateOpening();
      if (GameCanvas.canShowMenu()) {
         this.handleKeyButtons();
      }

      this.handleClick();
   }

   public void handleKeyButtons() {
      // Groups 0 and 2 move focus with wrap-around: with three rows, going back from 0 lands on 2
      // and going forward from 2 lands on 0.
      if (GameCanvas.isActionGroupHeld(0)) {
         if (this.focusIndex > 0) {
            --this.focusIndex;
         } else {
            this.focusIndex = this.items.size() - 1;
         }

         GameCanvas.releaseActionGroup(0);
      } else if (GameCanvas.isActionGroupHeld(2)) {
         if (this.focusIndex < this.items.size() - 1) {
            ++this.focusIndex;
         } else {
            this.focusIndex = 0;
         }

         GameCanvas.releaseActionGroup(2);
      } else if (GameCanvas.keyDown[5]) {
         GameCanvas.clearKey(5);
         if (this.items != null && this.focusIndex < this.items.size()) {
            ((Actor)this.items.get(this.focusIndex)).activate();
         }
      }

      if (GameCanvas.canShowMenu()) {
         // skip buttons without a label
         if (this.focusIndex >= 0 && this.focusIndex < this.items.size() && ((Actor)this.items.get(this.focusIndex)).name.length() == 0) {
            this.focusIndex = 0;
         }

         // Only the focused row is flagged hovered; every other row is cleared.
         for(int i = 0; i < this.items.size(); ++i) {
            Actor button = (Actor)this.items.get(i);
            if (i == this.focusIndex) {
               button.hovered = true;
            } else {
               button.hovered = false;
            }
         }
      }

      this.handleLeftInput();
   }

   public void handleClick() {
      // Base handling runs before the buttons see the pointer.
      super.handleClick();
      if (this.items != null) {
         for(int i = 0; i < this.items.size(); ++i) {
            Actor button = (Actor)this.items.get(i);
            button.handleInput();
         }

      }
   }
}
