/*
 * A scrollable popup that lists the ItemEntry objects in the shared static itemList, highlights
 * one row as the selection and reports choices to the server. setup must run first: it sizes and
 * centres the box and builds the CameraTracker scroller and the buttons. Each frame, reset applies
 * scroll momentum, then handleSlotTouch reads pointer presses on rows and useQuickSlot reads up
 * and down keys. Both write the selected row index into mode, which updateAndDraw uses to
 * highlight a row and refreshButtons uses to decide whether the back button is shown. Button
 * presses arrive through onPointerPress.
 */
package app.game;

import com.dorverio.onepiece3.Canvas2;
import com.dorverio.onepiece3.FontLoader;
import com.dorverio.onepiece3.ObjectList;
import com.dorverio.onepiece3.Screen;

public final class ItemListScreen extends PopupDialog {

   private TextSprite backButton;
   /**
    * Shared by every instance; setup replaces it with the caller's list. clearStatics sets it to
    * null, so initStatics must run again before setup, because setup first calls clear on it.
    */
   public static ObjectList itemList;

   public static void initStatics() {
      itemList = new ObjectList();
   }

   public final void setup(String title, ObjectList items) {
      itemList.clear();
      itemList = items;
      // The box is 260 by 180 unless the screen is smaller, and its height leaves 26 pixels free.
      // The 13-pixel shift in posY then puts all 26 free pixels above a clamped box, where the
      // title is drawn.
      this.width = 260;
      this.height = 180;
      if(this.width > Screen.screenWidth) {
         this.width = Screen.screenWidth;
      }

      if(this.height > Screen.screenHeight - 26) {
         this.height = GameCanvas.screenHeight - 26;
      }

      this.posX = Screen.screenWidth / 2 - this.width / 2;
      this.posY = Screen.screenHeight / 2 - this.height / 2 + 13;
      this.rowHeight = 46;
      this.title = title;
      // The rows start 38 pixels below the box top. The scroll range is the total row height minus
      // the visible area (height - 60): for 5 items that is 5 * 46 - 120 = 110 pixels.
      this.scroller = new CameraTracker(this.posX, this.posY + 38, this.width, this.height - 40, 0, 0, items.size() * this.rowHeight - (this.height - 60), false);
      // The back button has id 13, which onPointerPress turns into a list selection, and sits in
      // item-bar slot 0; the close button has id -1.
      this.backButton = new TextSprite(Strings.activeActionLabel, 13, this);
      this.backButton = ItemBar.positionSlot(this.backButton, 0);
      this.mainButton = new TextSprite(Strings.closeLabel, -1, this);
      // With keys, the close button moves to slot 2 and refreshButtons builds the button list. In
      // touch-only mode the close button becomes a corner button above the box, and a row starts
      // selected only when touch is supported; otherwise mode -1 means no selection.
      if(!GameCanvas.touchOnly) {
         this.mode = 0;
         this.auxButton = this.mainButton;
         this.mainButton = ItemBar.positionSlot(this.mainButton, 2);
         this.refreshButtons();
      } else {
         if(GameCanvas.hasTouchSupport()) {
            this.mode = 0;
         } else {
            this.mode = -1;
         }

         this.mainButton.setup(this.posX + this.width / 2 + 72, this.posY - 14, ButtonArt.cornerButton, "");
         if(ItemBar.panelTiles == null) {
            this.mainButton.posY += 19;
         }
      }

      this.focusButton = this.mainButton;
      this.activeButtons.add(this.mainButton);
   }

   /**
    * Id -1 (close) clears every popup, and id 13 (back) sends the current mode as the selected row
    * with a second byte of 1. Other ids do nothing.
    */
   public final void onPointerPress(int id, int id2) {
      switch(id) {
         case -1:
            GameCanvas.clearPopups();
            break;
         case 13:
            ServerPacketSender.getInstance().sendListSelection((byte)this.mode, (byte)1);
            return;
         default:
      }

   }

   /**
    * Draws the frame and title, then shifts the origin by the scroll position and paints each row
    * at its unscrolled y, one rowHeight apart. The buttons are drawn last.
    */
   public final void updateAndDraw(Canvas2 g) {
      ItemBar.drawFramedPanel(g, this.posX, this.posY, this.width, this.height, 0);
      // The title sits 19 pixels higher when the framed panel uses tiles.
      if(ItemBar.panelTiles == null) {
         ItemBar.drawOutlinedText(g, this.title, this.posX + this.width / 2, this.posY, 2, 0, 8);
      } else {
         ItemBar.drawOutlinedText(g, this.title, this.posX + this.width / 2, this.posY - 19, 2, 0, 8);
      }

      int left = this.posX + 30;
      int rowY = this.posY + 38;
      int innerWidth = this.width - 60;
      this.drawBackground(g);

      for(int index = 0; index < itemList.size(); ++index) {
         g.setColor(0xFFA28D68);
         // The selected row gets a darker one-pixel border around it and a lighter fill.
         if(this.mode == index) {
            g.setColor(0xFFB47D33);
            g.fillRect(left - 1, rowY + 5 - 1, innerWidth + 2, this.rowHeight - 10 + 2);
            g.setColor(0xFFE0CF98);
         }

         g.fillRect(left, rowY + 5, innerWidth, this.rowHeight - 10);
         g.drawImage(ItemBar.iconSlotImage, left + 2 + 16, rowY + this.rowHeight / 2, 3);
         short iconId = ((ItemEntry)itemList.get(index)).iconId;
         // Rows in STATE_NONE show icon 19 and the unavailable name in place of their own icon and
         // name.
         if(((ItemEntry)itemList.get(index)).category == ItemEntry.STATE_NONE) {
            iconId = 19;
         }

         ItemRef icon;
         if((icon = ImageLoader.getIcon(iconId, ImageLoader.defaultIcons, (short)9000)).info != null) {
            g.drawImage(icon.info, left + 2 + 16, rowY + this.rowHeight / 2, 3);
         }

         g.setColor(0xFFC9A978);
         if(this.mode == index) {
            g.setColor(0xFFF6E8B0);
         }

         g.fillRect(left + 40, rowY + 5 + 4, innerWidth - 44, 12);
         if(((ItemEntry)itemList.get(index)).category == ItemEntry.STATE_NONE) {
            FontLoader.FONT_BIG.drawText(g, Strings.unavailableEntryName, left + 42, rowY + 9, 0);
         } else {
            FontLoader.FONT_BIG.drawText(g, ((ItemEntry)itemList.get(index)).name, left + 42, rowY + 9, 0);
            // Right-aligned required level and price, e.g. "12/300".
            FontLoader.FONT_SMALL.drawText(g, new StringBuffer(String.valueOf(((ItemEntry)itemList.get(index)).requiredLevel)).append("/").append(((ItemEntry)itemList.get(index)).price).toString(), left + innerWidth - 6, rowY + 9, 1);
         }

         // only rows inside the visible list area get their second line drawn
         if(-this.scroller.currentPos + rowY + 12 + 12 > this.posY + 38 - 2 && -this.scroller.currentPos + rowY + 12 + 12 < this.posY + 38 - 2 + this.height - 70) {
            if(((ItemEntry)itemList.get(index)).overflow > 0 && ((ItemEntry)itemList.get(index)).category == 0) {
               // long descriptions scroll horizontally with the frame counter
               g.drawRect(left + 40, rowY + 5 + 12, innerWidth - 44, 20);
               // The x offset repeats every overflow frames: with overflow 80 at frame 100, 100 %
               // 80 = 20, so the text starts at left + 35.
               FontLoader.FONT_SMALL.drawText(g, ((ItemEntry)itemList.get(index)).description, left + 55 - GameCanvas.frameCounter % ((ItemEntry)itemList.get(index)).overflow, rowY + 12 + 12, 0);
               this.drawBackground(g);
            } else if(((ItemEntry)itemList.get(index)).category == ItemEntry.STATE_ACTIVE) {
               g.drawRegion(ItemBar.statusBadges, 0, 0, 28, 15, 0, left + innerWidth - 20, rowY + 30, 3);
               FontLoader.FONT_BOLD.drawText(g, Strings.activeActionLabel, left + innerWidth - 30, rowY + 25, 1);
            } else if(((ItemEntry)itemList.get(index)).category == ItemEntry.STATE_DONE) {
               g.drawRegion(ItemBar.statusBadges, 0, 15, 28, 15, 0, left + innerWidth - 20, rowY + 30, 3);
               FontLoader.FONT_MEDIUM.drawText(g, Strings.doneLabel, left + innerWidth - 30, rowY + 25, 1);
            } else if(((ItemEntry)itemList.get(index)).category == ItemEntry.STATE_NONE) {
               g.drawRegion(ItemBar.statusBadges, 0, 30, 28, 15, 0, left + innerWidth - 20, rowY + 30, 3);
               FontLoader.FONT_MEDIUM.drawText(g, Strings.noneLabel, left + innerWidth - 30, rowY + 25, 1);
            } else {
               FontLoader.FONT_SMALL.drawText(g, ((ItemEntry)itemList.get(index)).description, left + 42, rowY + 12 + 12, 0);
            }
         }

         rowY += this.rowHeight;
         // A divider goes between rows only, not after the last one.
         if(index < itemList.size() - 1) {
            g.setColor(0xFFD8BA89);
            g.fillRect(left + 6, rowY - 1, innerWidth - 12, 2);
         }
      }

      GameCanvas.drawOverlay(g);
      // The buttons are drawn after the list so they sit on top of it.
      if(this.activeButtons != null) {
         for(int i = 0; i < this.activeButtons.size(); ++i) {
            TextSprite button = (TextSprite)this.activeButtons.get(i);
            button.render(g, button.posX, button.posY);
         }

      }
   }

   /**
    * Outlines the list area, then moves the origin up by the scroll position, so rows drawn at
    * fixed y values appear scrolled.
    */
   private void drawBackground(Canvas2 g) {
      GameCanvas.drawOverlay(g);
      g.drawRect(this.posX + 30 - 2, this.posY + 38 - 2, this.width - 60 + 4, this.height - 60);
      g.translate(0, -this.scroller.currentPos);
   }

   /**
    * Per-frame update: touch is read before keys, so a key press in the same frame moves the
    * selection on from the touched row. In touch-only mode, once GameCanvas.interactReady is set,
    * the selection is cleared to -1.
    */
   public final void reset() {
      this.scroller.applyMomentum();
      this.handleSlotTouch();
      this.useQuickSlot();
      if(GameCanvas.touchOnly && GameCanvas.interactReady && this.mode != -1) {
         this.mode = -1;
      }

   }

   /**
    * The pointer press is consumed only inside the list area, so presses elsewhere still reach the
    * base handler called at the end.
    */
   public final void handleSlotTouch() {
      this.scroller.updateHorizontal();
      if(GameCanvas.pointerPressed && itemList.size() > 0) {
         int listX = this.posX + 30;
         int listY = this.posY + 38;
         if(GameCanvas.isPointInRect(listX, listY, this.width - 60, this.height - 60)) {
            // row under the pointer, taking the scroll offset into account
            int row;
            // Row = (pointer y - list top + scroll) / rowHeight; a press 100 pixels below the list
            // top with the list scrolled 40 pixels gives 140 / 46 = 3. Active rows are sent to the
            // server at once, and any row in range becomes the selection.
            if((row = (GameCanvas.pointerY - listY + this.scroller.currentPos) / this.rowHeight) >= 0 && row < itemList.size()) {
               if(((ItemEntry)itemList.get(row)).category == ItemEntry.STATE_ACTIVE) {
                  ServerPacketSender.getInstance().sendListSelection((byte)row, (byte)1);
               }

               this.mode = row;
            }

            GameCanvas.pointerPressed = false;
         }
      }

      super.handleSlotTouch();
   }

   /**
    * Key pair 1 moves the selection up and key pair 3 moves it down, and each press is consumed.
    * The new index goes through ItemBar.clampOrWrap with the last index as its bound before the
    * buttons are rebuilt.
    */
   public final void useQuickSlot() {
      boolean moved = false;
      if(GameCanvas.isKeyPairPressed(1)) {
         --this.mode;
         GameCanvas.clearKeyPair(1);
         moved = true;
      } else if(GameCanvas.isKeyPairPressed(3)) {
         ++this.mode;
         GameCanvas.clearKeyPair(3);
         moved = true;
      }

      if(moved) {
         this.mode = ItemBar.clampOrWrap(this.mode, itemList.size() - 1, false);
         this.refreshButtons();
         if(GameCanvas.hasTouchSupport()) {
            // Centres the chosen row: for mode 2 the position is 3 * 46 - 120 / 2 = 78.
            this.scroller.setScrollPos((this.mode + 1) * this.rowHeight - (this.height - 60) / 2);
         }
      }

      // Timers always advance; the base update runs only when keys are in use.
      this.updateTimers();
      if(!GameCanvas.touchOnly) {
         this.updateBase();
      }

   }

   /**
    * The back button is added, and becomes both primary and secondary, only while the selected row
    * is STATE_ACTIVE. The close button is always added last.
    */
   private void refreshButtons() {
      this.activeButtons.clear();
      if(this.mode >= 0 && this.mode < itemList.size()) {
         if(((ItemEntry)itemList.get(this.mode)).category == ItemEntry.STATE_ACTIVE) {
            this.primaryButton = this.backButton;
            this.secondaryButton = this.backButton;
            this.activeButtons.add(this.backButton);
         } else {
            this.primaryButton = null;
            this.secondaryButton = null;
         }
      }

      this.activeButtons.add(this.mainButton);
   }

   public static void clearStatics() {
      itemList = null;
   }

   static {
      // Registers under id 19 with Static before creating the empty shared list.
      Static.regClass(19);
      initStatics();
   }
}
