/*
 * Screen-centred panel with four MessageBubble tabs (chat window, item list, character status,
 * chat log) that share one content area. The user switches tabs by key or by tapping a strip along
 * the top. The constructor fits the panel to the screen, adds the tabs so entry i is tab i, and
 * places the back button. Each frame, useQuickSlot or handleSlotTouch updates the selection and
 * forwards input to the selected tab. updateAndDraw then paints the parent screen, frame, strip,
 * selected tab and buttons. Static helpers find and remove Mail in the player's pet mailbox.
 */
package app.game;

import com.dorverio.onepiece3.Canvas2;
import com.dorverio.onepiece3.ObjectList;
import com.dorverio.onepiece3.Screen;

public final class MenuScreen2 extends MessageListPanel {
   /**
    * Static, so each constructor replaces the one shared button; clears drops it.
    */
   private static TextSprite backButton;
   private ItemInfo info;
   public ChatWindow chatWindow;
   public ItemListMenu itemMenu;
   public CharacterStatusMenu statusMenu;
   public ChatLog chatLog;
   public static boolean selectionChanged;
   /**
    * Buttons drawn over the tabs and given input first; resetPanels leaves only backButton here.
    */
   private ObjectList subPanels = new ObjectList();

   public static void cinitclone() {
      selectionChanged = false;
   }

   public MenuScreen2(ItemInfo info) {
      this.info = info;
      this.panelWidth = 240;
      this.panelHeight = 220;
      this.selectedIndex = 0;
      if (this.panelWidth > Screen.screenWidth) {
         this.panelWidth = Screen.screenWidth;
      }

      // Keeps the panel 10 units clear of the footer.
      if (this.panelHeight > Screen.screenHeight - GameCanvas.footerHeight - 10) {
         this.panelHeight = Screen.screenHeight - GameCanvas.footerHeight - 10;
      }

      this.panelX = Screen.centerX - this.panelWidth / 2;
      if (GameCanvas.touchLayout) {
         this.panelY = Screen.centerY - this.panelHeight / 2;
      } else {
         // Without a touch layout, the panel is raised by half the footer height.
         this.panelY = Screen.centerY - this.panelHeight / 2 - GameCanvas.footerHeight / 2;
      }

      this.headerHeight = 24;
      // headerHeight also serves as the side margin of the content.
      this.contentX = this.panelX + this.headerHeight + this.padding;
      this.contentY = this.panelY + this.headerHeight + this.padding;
      this.contentHeight = this.panelHeight - this.headerHeight - this.padding - (this.padding << 1);
      this.contentWidth = this.panelWidth - (this.headerHeight << 1) - (this.padding << 1);
      // Rounds the width so that four tabs of rowHeight span the content plus padding. With width
      // 230 and padding 4, 230 - 48 - 8 is 174, rowHeight is 182 / 4 = 45, and contentWidth
      // becomes 180 - 8 = 172.
      this.rowHeight = (this.contentWidth + (this.padding << 1)) / 4;
      this.contentWidth = (this.rowHeight << 2) - (this.padding << 1);
      // All four tabs share this count and the bounds below.
      this.visibleCount = this.contentHeight / GameCanvas.itemSpan + 2;
      // The order of adding fixes each tab's index: chat window 0, item list 1, status 2, chat log
      // 3.
      this.chatWindow = new ChatWindow(Strings.chatTitle, (byte)3);
      this.chatWindow.setBounds(this.contentX, this.contentY, this.contentWidth, this.contentHeight, this.padding, this.visibleCount);
      this.entries.add(this.chatWindow);
      this.itemMenu = new ItemListMenu(Strings.itemsTitle, (byte)4);
      this.itemMenu.setBounds(this.contentX, this.contentY, this.contentWidth, this.contentHeight, this.padding, this.visibleCount);
      this.entries.add(this.itemMenu);
      this.statusMenu = new CharacterStatusMenu(Strings.panelTitle, (byte)5, BattleScene.player.pet);
      this.statusMenu.setBounds(this.contentX, this.contentY, this.contentWidth, this.contentHeight, this.padding, this.visibleCount);
      this.entries.add(this.statusMenu);
      this.chatLog = new ChatLog(Strings.panelTitle, (byte)5);
      this.chatLog.setBounds(this.contentX, this.contentY, this.contentWidth, this.contentHeight, this.padding, this.visibleCount);
      this.entries.add(this.chatLog);
      this.entries.size();
      this.entries.size();
      this.selectedIndex = 0;
      backButton = new TextSprite(Strings.buttonLabel, 5, this);
      // On touch layouts the button sits 13 units in from the top-right corner. Otherwise ItemBar
      // places it and it takes key focus.
      if (GameCanvas.touchLayout) {
         backButton.setup(this.panelX + this.panelWidth - 13, this.panelY + 13, MenuPanel.primaryMenu, "");
      } else {
         backButton = ItemBar.positionSlot(backButton, 2);
         this.focusButton = backButton;
      }

      this.resetPanels((TextSprite)null, (byte)-1);
      // Values from info are handed to the tabs after resetPanels.
      this.itemMenu.contentX = this.info.bonusA;
      this.statusMenu.player = this.info;
      this.chatWindow.contentX = this.info.bonusB;
      this.chatLog.contentX = this.info.bonusC;
      this.defaultButton = backButton;
   }

   /**
    * Command 5, the id given to backButton, returns to the game screen.
    */
   public final void onPointerPress(int command, int arg) {
      switch(command) {
      case 5:
         GameCanvas.gameScreen.enter();
      default:
      }
   }

   public final void updateAndDraw(Canvas2 canvas) {
      // The parent is drawn first so this panel covers it.
      if (this.parentScreen != null) {
         this.parentScreen.updateAndDraw(canvas);
      }

      GameCanvas.drawOverlay(canvas);
      MenuPanel.drawCardEdges(canvas, this.panelX, this.panelY, this.panelWidth, this.panelHeight);
      ItemBar.drawSlotBox(canvas, this.contentX - this.padding, this.contentY - this.padding, this.contentWidth + (this.padding << 1) - 1, this.contentHeight + (this.padding << 1), (byte)0, 4);
      canvas.fillRect(this.panelX + this.headerHeight / 2, this.panelY, this.panelWidth - this.headerHeight, this.headerHeight + (this.padding << 1));

      for(int i = 0; i < this.entries.size(); ++i) {
         MessageBubble bubble = (MessageBubble)this.entries.get(i);
         int highlight = 0;
         if (i == this.selectedIndex) {
            highlight = 1;
         }

         // Each tab gets two 25 by 19 caps from sprite26, using the second row when selected.
         // Frame i * 2 + highlight from frameSet25 is centred in its slot, and a pending tab gets
         // a badge.
         canvas.drawRegion(ItemBar.sprite26, 0, highlight * 19, 25, 19, 0, this.contentX - this.padding + i * this.rowHeight, this.panelY + this.headerHeight - 18, 0);
         canvas.drawRegion(ItemBar.sprite26, 0, highlight * 19, 25, 19, 2, this.contentX - this.padding + i * this.rowHeight + this.rowHeight - 25, this.panelY + this.headerHeight - 18, 0);
         ItemBar.frameSet25.drawFrame((i << 1) + highlight, this.contentX - this.padding + i * this.rowHeight + this.rowHeight / 2, this.panelY + this.headerHeight / 2 + 3, 0, 3, canvas);
         if (bubble.pending) {
            canvas.drawImage(Icons.badgeImage, this.contentX - this.padding + i * this.rowHeight + 5, this.panelY + 7, 0);
         }
      }

      if (this.selected != null) {
         GameCanvas.drawOverlay(canvas);
         this.selected.updateAndDraw(canvas);
      }

      GameCanvas.drawOverlay(canvas);
      // Buttons are hidden while GameCanvas reports an open window.
      if (!GameCanvas.hasOpenWindow()) {
         for(int i = 0; i < this.subPanels.size(); ++i) {
            TextSprite button;
            (button = (TextSprite)this.subPanels.get(i)).render(canvas, button.posX, button.posY);
         }

      }
   }

   /**
    * Clearing the shown tab's pending flag removes its badge.
    */
   public final void reset() {
      if (this.parentScreen != null) {
         this.parentScreen.reset();
      }

      if (this.selected != null) {
         this.selected.reset();
         if (this.selected.pending) {
            this.selected.pending = false;
         }
      }

      MenuPanel.overlayE.update();
   }

   public final void useQuickSlot() {
      int previous = this.selectedIndex;
      // Each key is cleared once read, so one press moves one tab; the selection stops at either
      // end without wrapping.
      if (GameCanvas.keyPressed[4]) {
         GameCanvas.clearKeyState(4);
         if (this.selectedIndex > 0) {
            --this.selectedIndex;
         }
      } else if (GameCanvas.keyPressed[6]) {
         GameCanvas.clearKeyState(6);
         if (this.selectedIndex < this.entries.size() - 1) {
            ++this.selectedIndex;
         }
      }

      // selectEntry runs only on a change, so the tab is not rebuilt every frame.
      if (previous != this.selectedIndex) {
         this.selectEntry(this.selectedIndex);
      }

      if (this.selected != null) {
         this.selected.useQuickSlot();
      }

      this.refreshBase();
      this.updateSelection();
   }

   public final void handleSlotTouch() {
      int index;
      if (this.subPanels != null) {
         for(index = 0; index < this.subPanels.size(); ++index) {
            TextSprite button;
            (button = (TextSprite)this.subPanels.get(index)).handleInput();
         }
      }

      if (this.selected != null) {
         this.selected.handleSlotTouch();
      }

      // A tap on the strip picks the tab under it. With contentX 28, padding 4 and rowHeight 48,
      // pointerX 130 gives (130 - 24) / 48 = 2, the status tab. tapped is cleared only for taps
      // inside the strip, so other taps reach later handlers.
      if (GameCanvas.tapped) {
         if (GameCanvas.isTouchInRect(this.contentX - this.padding, this.panelY + this.headerHeight - 24, this.contentWidth + (this.padding << 1), 28)) {
            index = (GameCanvas.pointerX - (this.contentX - this.padding)) / this.rowHeight;
            if (index >= 0 && index < this.entries.size()) {
               this.selectedIndex = index;
               this.selectEntry(this.selectedIndex);
            }

            GameCanvas.tapped = false;
         }

      }
   }

   /**
    * An out-of-range index still sets selectedIndex but keeps the old tab. A valid one gets a
    * fresh button list and one tick.
    */
   public final void selectEntry(int index) {
      this.selectedIndex = index;
      if (index >= 0 && index < this.entries.size()) {
         this.selected = (MessageBubble)this.entries.get(index);
         this.resetPanels((TextSprite)null, (byte)-1);
         this.selected.tick();
      }

   }

   /**
    * Both arguments are ignored.
    */
   private void resetPanels(TextSprite button, byte mode) {
      this.subPanels.clear();
      this.subPanels.add(backButton);
   }

   /**
    * Mail with id -1 is skipped, so -1 never matches. Returns the first match, or null when there
    * is no pet or no match.
    */
   public static Mail findItemById(short id) {
      if (BattleScene.player.pet == null) {
         return null;
      } else {
         for(int i = 0; i < BattleScene.player.pet.mailbox.size(); ++i) {
            Mail mail;
            if ((mail = (Mail)BattleScene.player.pet.mailbox.get(i)).id != -1 && mail.id == id) {
               return mail;
            }
         }

         return null;
      }
   }

   /**
    * name must not be null; returns the first mail whose name compares equal.
    */
   public static Mail findItemByName(String name) {
      if (BattleScene.player.pet == null) {
         return null;
      } else {
         for(int i = 0; i < BattleScene.player.pet.mailbox.size(); ++i) {
            Mail mail = (Mail)BattleScene.player.pet.mailbox.get(i);
            if (name.compareTo(mail.name) == 0) {
               return mail;
            }
         }

         return null;
      }
   }

   /**
    * Removes only the first mail with that name.
    */
   public static void removeItemByName(String name) {
      if (BattleScene.player.pet != null) {
         for(int i = 0; i < BattleScene.player.pet.mailbox.size(); ++i) {
            Mail mail;
            if ((mail = (Mail)BattleScene.player.pet.mailbox.get(i)).name.compareTo(name) == 0) {
               BattleScene.player.pet.mailbox.removeAt(i);
               return;
            }
         }

      }
   }

   /**
    * A bubble other than the shown one is marked pending so its tab gets a badge. selectionChanged
    * is set in every case.
    */
   public final void markSelected(MessageBubble bubble) {
      if (this.selected != null && this.selected != bubble) {
         bubble.pending = true;
      }

      selectionChanged = true;
   }

   public static void clears() {
      backButton = null;
      selectionChanged = false;
   }

   static {
      Static.regClass(89);
      cinitclone();
   }
}
