/*
 * Popup that edits the auto settings: an auto mode chosen from Strings.modeNames, an enable flag
 * for each qualifying trade-offer item, and one on/off option. init() builds the item list and
 * copies the current GameData values into the dialog fields. reset() runs each frame to animate
 * the width and route key and touch input, while updateAndDraw() paints the rows using the same
 * layout numbers the touch handler hit-tests. The mode field selects the active row: 0 auto mode,
 * 1 item grid, 2 toggle, 3 the confirm button. GameData is only written when command 9 reaches
 * onPointerPress, which also saves the options.
 */
package app.game;

import com.dorverio.onepiece3.Canvas2;
import com.dorverio.onepiece3.FontLoader;
import com.dorverio.onepiece3.ObjectList;
import com.dorverio.onepiece3.Screen;

public final class AutoSettingsDialog extends PopupDialog {
   /**
    * The single button (command 9) held in items5; reset() sets its hovered flag while mode is 3.
    */
   private TextSprite list;
   /**
    * Index into Strings.modeNames: index 0 stands for the value 1, index 1 for 2, and the last
    * index for -1.
    */
   private int selectedIndex5 = 0;
   /**
    * Height of one dialog row, also the step between item-grid rows and the size of the cursor
    * outline.
    */
   private int rowHeight3;
   /**
    * One row per listed item: [0] is the item id, [1] is 1 when enabled and 0 when disabled. Being
    * static it outlives a dialog instance until clears() nulls it, and init() only replaces it
    * when at least one entry qualifies.
    */
   public static short[][] items6;
   /**
    * Pixel width of Strings.typeLabel, so the mode name starts right after the label.
    */
   private int valueOffset;
   /**
    * Pixel width of Strings.amountLabel; item icons start this far right of the row's left edge.
    */
   private int labelOffset;
   /**
    * The on/off option as 0 or 1, copied to GameData.deathPenaltyMode on confirm.
    */
   private int toggled = 0;
   /**
    * Index into items6 of the grid cell that keys select in mode 1.
    */
   private int cursor = 0;

   /**
    * Command 9 is the one button created in init(). It commits the dialog state to GameData and
    * saves the options.
    */
   public final void onPointerPress(int commandId, int value) {
      switch(commandId) {
      case 9:
         // Starts the close; from now on reset() calls shrinkWidth() and handles no input.
         this.closing = true;
         // Maps the selection back: index 0 gives 1, index 1 gives 2, any other index gives -1. An
         // autoMode holding the other positive value is switched along, while an autoMode of -1
         // stays unless -1 is chosen.
         if(this.selectedIndex5 == 0) {
            GameData.defaultAutoMode = 1;
            if(GameData.autoMode == 2) {
               GameData.autoMode = 1;
            }
         } else if(this.selectedIndex5 == 1) {
            GameData.defaultAutoMode = 2;
            if(GameData.autoMode == 1) {
               GameData.autoMode = 2;
            }
         } else {
            GameData.defaultAutoMode = -1;
            GameData.autoMode = -1;
         }

         // moveState becomes 1 if any listed item is still enabled and 0 if all are disabled; with
         // no list it keeps its old value.
         if(items6 != null) {
            GameData.moveState = 0;

            for(int i = 0; i < items6.length; ++i) {
               if(items6[i][1] == 1) {
                  GameData.moveState = 1;
               }
            }
         }

         GameData.deathPenaltyMode = (byte)this.toggled;
         // Saved only after every GameData field above has been set.
         Account.saveOptions();
         break;
      default:
         break;
      }
   }

   public final void init() {
      this.style = FontLoader.defaultFont;
      this.reset2();
      this.items5 = new ObjectList();
      // The only button; command 9 routes taps on it to onPointerPress.
      this.list = new TextSprite(Strings.menuLabel, 9, this);
      this.items5.add(this.list);
      // Width follows the screen but is capped at 180 px.
      this.menuWidth = Screen.screenWidth;
      if(this.menuWidth > 180) {
         this.menuWidth = 180;
      }

      this.maxWidth = this.menuWidth;
      this.rowHeight3 = 28;
      this.rowHeight = 24;
      // Starting width of the backdrop band that updateAndDraw centres on screen.
      this.currentWidth = 5;
      this.menuHeight = 160;
      int count = 0;
      // The buffer holds one id per tradeOffer entry, so every qualifying entry fits.
      short[] ids = new short[GameData.tradeOffer.size()];

      // Keeps only entries with a non-negative sortOrder and a category2 of 2, in list order.
      for(int i = 0; i < GameData.tradeOffer.size(); ++i) {
         Equipment equipment;
         if((equipment = (Equipment)GameData.tradeOffer.get(i)).sortOrder >= 0 && equipment.category2 == 2) {
            ids[count] = equipment.itemId;
            ++count;
         }
      }

      if(count > 0) {
         // Each listed item starts enabled, whatever GameData.moveState held before.
         items6 = new short[count][];

         for(int i = 0; i < items6.length; ++i) {
            items6[i] = new short[2];
            items6[i][0] = ids[i];
            items6[i][1] = 1;
         }
      }

      // Icons are laid out three per row, so a fourth item needs one more row: with 4 items
      // menuHeight is 160 + 28 = 188.
      if(count > 3) {
         this.menuHeight += this.rowHeight3;
      }

      // Centres the panel; the extra 5 px lifts it slightly above centre.
      this.menuX = Screen.centerX - this.menuWidth / 2;
      this.menuY = Screen.centerY - this.menuHeight / 2 - 5;
      this.cursor = 0;
      // Inverse of the mapping in onPointerPress: 2 selects index 1, -1 selects the last name, and
      // any other value selects index 0.
      if(GameData.defaultAutoMode == 2) {
         this.selectedIndex5 = 1;
      } else if(GameData.defaultAutoMode == -1) {
         this.selectedIndex5 = Strings.modeNames.length - 1;
      } else {
         this.selectedIndex5 = 0;
      }
      this.toggled = GameData.deathPenaltyMode;
      this.valueOffset = this.style.stringWidth(Strings.typeLabel);
      this.labelOffset = this.style.stringWidth(Strings.amountLabel);
      this.layoutButtons(-2, false);
   }

   public final void updateAndDraw(Canvas2 canvas) {
      // The game scene is drawn first so the dialog sits on top of it.
      GameCanvas.render(canvas);
      int y = this.menuY;
      int x = this.menuX + 15;
      // Backdrop band currentWidth wide, centred horizontally and running the full screen height.
      Painter2.drawScrollBar(canvas, Screen.centerX - this.currentWidth / 2, y, this.currentWidth, this.menuHeight);
      canvas.fillBar(Screen.centerX - this.currentWidth / 2, 0, this.currentWidth, Screen.screenHeight);
      y += 12;
      canvas.setColor(-805042);
      canvas.fillRoundRect(this.menuX + 10, y, this.menuWidth - 20, 16, 4, 4);
      y += 3;
      Painter2.drawOutlinedText(canvas, Strings.headerText, this.menuX + this.menuWidth / 2, y, 2, 6, 5);
      // Grid rows beyond the first, (length - 1) / 3: e.g. 7 items give 2 extra rows, which moves
      // the toggle row down by 56 px.
      int extraRows = items6 == null?0:(items6.length - 1) / 3;
      y += this.rowHeight3;
      int highlightY;
      int highlightHeight;
      // Only touch devices get a row highlight, and mode 3, the button row, gets none here.
      if(GameCanvas.hasTouchSupport() && this.mode < 3) {
         highlightHeight = this.rowHeight3;
         // The band starts a quarter row (7 px) plus 1 above the row text and moves down one
         // rowHeight3 per mode.
         highlightY = y - this.rowHeight3 / 4 - 1 + this.mode * this.rowHeight3;
         if(this.mode == 1) {
            // The item-grid band spans all of its rows.
            highlightHeight = this.rowHeight3 * (extraRows + 1);
         }

         if(this.mode == 2) {
            // The toggle row sits below the whole grid, so its band also skips the extra grid
            // rows.
            highlightY = y - this.rowHeight3 / 4 - 1 + (this.mode + extraRows) * this.rowHeight3;
         }

         this.drawRect(canvas, this.menuX, highlightY, this.menuWidth, highlightHeight);
      }

      FontLoader.smallFont.drawText(canvas, Strings.typeLabel, x, y, 0);
      Painter2.drawTextPair(canvas, new StringBuffer(String.valueOf(" ")).append(Strings.modeNames[this.selectedIndex5]).toString(), x + this.valueOffset, y, 0, (byte)0, (byte)7);
      int itemsY = y + this.rowHeight3;
      FontLoader.smallFont.drawText(canvas, Strings.amountLabel, x, itemsY, 0);
      if(items6 != null) {
         for(int i = 0; i < items6.length; ++i) {
            Item item = Equipment.findById(items6[i][0]);
            // Column i % 3 and row i / 3, with columns 32 px apart (rowHeight + 8); e.g. i = 4
            // lands in column 1, row 1, which is 32 px right of and 28 px below the first icon.
            int iconX = x + this.labelOffset + this.rowHeight / 2 + (this.rowHeight + 8) * (i % 3);
            int iconY = itemsY + this.rowHeight / 4 + i / 3 * this.rowHeight3;
            // Two nested outlines, white then black, mark the cursor cell in mode 1.
            if(this.mode == 1 && this.cursor == i) {
               canvas.setColor(-1);
               canvas.drawRect(iconX - this.rowHeight3 / 2 - 1, iconY - this.rowHeight3 / 2 - 1, this.rowHeight3 + 1, this.rowHeight3);
               canvas.setColor(0);
               canvas.drawRect(iconX - this.rowHeight3 / 2, iconY - this.rowHeight3 / 2, this.rowHeight3 - 2 + 1, this.rowHeight3 - 2);
            }

            Equipment.drawIconById(canvas, iconX, iconY, item.iconId, item.category);
            // Disabled items get an overlay frame drawn over their icon.
            if(items6[i][1] == 0) {
               Painter2.frameSet18.drawFrame(0, iconX, iconY, 0, 3, canvas);
            }
         }
      } else {
         // Shown when no item qualified.
         FontLoader.plainFont.drawText(canvas, new StringBuffer(String.valueOf(" ")).append(Strings.emptyText).toString(), x + this.labelOffset, itemsY, 0);
      }

      // The toggle row goes below every grid row.
      int toggleY = itemsY + this.rowHeight3 * (extraRows + 1);
      canvas.drawImage(Painter2.sprite16, x + 5, toggleY + 5, 3);
      // The check frame over the box is drawn only while the option is on.
      if(this.toggled == 1) {
         Painter2.frameSet08.drawFrame(2, x + 5, toggleY + 5, 0, 3, canvas);
      }

      FontLoader.smallFont.drawText(canvas, Strings.confirmText, x + 15, toggleY, 0);
      this.paintToast(canvas);
      // Buttons are drawn last so they lie over the rows and the toast.
      if(this.items5 != null) {
         for(int i = 0; i < this.items5.size(); ++i) {
            TextSprite sprite;
            (sprite = (TextSprite)this.items5.get(i)).render(canvas, sprite.posX, sprite.posY);
         }
      }

   }

   public final void drawRect(Canvas2 canvas, int x, int y, int width, int height) {
      canvas.setColor(-2458);
      // Fills the band inset by padding on both sides; e.g. width 180 with padding 6 fills 168 px.
      canvas.fillRect(x + this.padding, y, width - (this.padding << 1), height);
   }

   public final void reset() {
      // The toast is advanced every frame, also while closing.
      this.tickToast();
      if(this.closing) {
         this.shrinkWidth();
      } else {
         this.growWidth();
         if(GameCanvas.hasTouchSupport()) {
            this.useQuickSlot();
         }

         this.handleSlotTouch();
         if(GameCanvas.hasTouchSupport()) {
            // Button hover follows the focused row: on only in mode 3.
            if(this.mode == 3) {
               this.list.hovered = true;
            } else {
               this.list.hovered = false;
            }
         }

      }
   }

   public final void useQuickSlot() {
      // One key pair is handled per frame and cleared afterwards, so the same press is not handled
      // twice. Pairs 1 and 3 move the focus between rows 0 and 3 without wrapping; pairs 0 and 2
      // step the focused row's value.
      if(GameCanvas.isKeyPairPressed(1)) {
         if(this.mode > 0) {
            --this.mode;
         }

         GameCanvas.clearKeyPair(1);
      } else if(GameCanvas.isKeyPairPressed(3)) {
         if(this.mode < 3) {
            ++this.mode;
         }

         GameCanvas.clearKeyPair(3);
      } else if(GameCanvas.isKeyPairPressed(0)) {
         this.adjust(-1);
         GameCanvas.clearKeyPair(0);
      } else if(GameCanvas.isKeyPairPressed(2)) {
         this.adjust(1);
         GameCanvas.clearKeyPair(2);
      } else if(GameCanvas.keyStates[5]) {
         GameCanvas.clearKeyState(5);
         if(this.mode == 1) {
            if(items6 != null) {
               if(items6[this.cursor][1] == 0) {
                  items6[this.cursor][1] = 1;
               } else {
                  items6[this.cursor][1] = 0;
               }

               Item item;
               if((item = Equipment.findById(items6[this.cursor][0])) != null) {
                  // modeMessages[3] or [4] is picked by the new flag, followed by the item name.
                  this.setToast(new StringBuffer(String.valueOf(Strings.modeMessages[3 + items6[this.cursor][1]])).append(item.name).toString());
               }
            }
         } else if(this.mode == 3 && this.items5 != null && this.selectedIndex4 < this.items5.size()) {
            ((TextSprite)this.items5.get(this.selectedIndex4)).fire();
         }
      }

      this.refreshState();
   }

   private void adjust(int delta) {
      String message;
      Item first;
      if(this.mode == 0) {
         // Keys clamp at index 0 and at the last name, whereas a tap on the row wraps around.
         this.selectedIndex5 += delta;
         if(this.selectedIndex5 < 0) {
            this.selectedIndex5 = 0;
         }

         if(this.selectedIndex5 >= Strings.modeNames.length) {
            this.selectedIndex5 = Strings.modeNames.length - 1;
         }

         message = Strings.modeMessages[this.selectedIndex5];
         // Index 1 appends the name of the first trade-offer entry to its message.
         if(this.selectedIndex5 == 1 && (first = (Equipment)GameData.tradeOffer.get(0)) != null) {
            message = new StringBuffer(String.valueOf(message)).append(first.name).toString();
         }

         this.setToast(message);
      } else if(this.mode == 1) {
         if(items6 != null) {
            // The cursor stays within 0 to items6.length - 1 and does not move when there is no
            // list.
            this.cursor += delta;
            if(this.cursor < 0) {
               this.cursor = 0;
            }

            if(this.cursor >= items6.length) {
               this.cursor = items6.length - 1;
               return;
            }
         }
      } else {
         if(this.mode == 2) {
            // Mode 2 ignores the step direction and just flips the option.
            if(this.toggled == 0) {
               this.toggled = 1;
            } else {
               this.toggled = 0;
            }

            this.setToast(Strings.toggleMessage);
         }

      }
   }

   public final void handleSlotTouch() {
      int y = this.menuY;
      int x = this.menuX + 15;
      // Top of the mode row for hit tests: menuY + 15 + 24 - 6 = menuY + 33, two pixels above the
      // drawn highlight band.
      y += 15 + this.rowHeight - this.rowHeight / 4;
      // Three hit areas are stacked: the mode row, then the item grid (one rowHeight3 per grid
      // row), then the toggle row.
      if(GameCanvas.touchPending) {
         String message;
         Item item;
         // A tap steps forward and wraps from the last mode name back to index 0.
         if(GameCanvas.isPointInRect(x + 10, y, this.menuWidth, this.rowHeight3)) {
            ++this.selectedIndex5;
            if(this.selectedIndex5 >= Strings.modeNames.length) {
               this.selectedIndex5 = 0;
            }

            message = Strings.modeMessages[this.selectedIndex5];
            // Marks the touch consumed before super.handleSlotTouch() runs.
            GameCanvas.touchPending = false;
            if(this.selectedIndex5 == 1 && (item = (Equipment)GameData.tradeOffer.get(0)) != null) {
               message = new StringBuffer(String.valueOf(message)).append(item.name).toString();
            }

            this.setToast(message);
         }

         int extraRows = items6 == null?0:(items6.length - 1) / 3;
         int gridHeight = (extraRows + 1) * this.rowHeight3;
         if(GameCanvas.isPointInRect(x + 10, y + this.rowHeight3, this.menuWidth, gridHeight) && items6 != null) {
            for(int i = 0; i < items6.length; ++i) {
               // Each cell is 36 px wide (rowHeight3 + 8) and one row tall, starting 4 px left of
               // its icon column; every cell under the point is flipped.
               if(GameCanvas.isPointInRect(x + this.labelOffset + (this.rowHeight + 8) * (i % 3) - 4, y + this.rowHeight3 - this.rowHeight / 4 + i / 3 * this.rowHeight3, this.rowHeight3 + 8, this.rowHeight3)) {
                  if(items6[i][1] == 0) {
                     items6[i][1] = 1;
                  } else {
                     items6[i][1] = 0;
                  }

                  if((item = Equipment.findById(items6[i][0])) != null) {
                     this.setToast(new StringBuffer(String.valueOf(Strings.modeMessages[3 + items6[i][1]])).append(item.name).toString());
                  }
               }
            }

            // Any tap inside the grid area consumes the touch, even one that falls between cells.
            GameCanvas.touchPending = false;
         }

         // The toggle row lies right below the grid, whose height is (extraRows + 1) * 28.
         if(GameCanvas.isPointInRect(x, y + this.rowHeight3 + gridHeight, this.menuWidth, this.rowHeight3)) {
            if(this.toggled == 0) {
               this.toggled = 1;
            } else {
               this.toggled = 0;
            }

            this.setToast(Strings.toggleMessage);
            GameCanvas.touchPending = false;
         }
      }

      super.handleSlotTouch();
   }

   public static void clears() {
      // With the list gone, updateAndDraw shows the empty text until init() finds items again.
      items6 = null;
   }

   public static void cinitclone() {
   }

   static {
      Static.regClass(25);
      cinitclone();
   }
}
