/*
 * Shows a settings popup with three rows, a mode option, a grid of qualifying shop items each with
 * an on/off flag, and a checkbox, plus a back entry. initialize copies the current Player settings
 * into the panel, and keys (updateButtons, adjustSelection) or taps (updateItems) change only that
 * copy. scrollOffset selects the row, 0 to 3 from the option down to the back entry. Action 9 from
 * the back entry writes everything back to Player, calls AccountState.apply and starts the closing
 * animation. The item flags live in the static slots array until clears releases it.
 */
package unnamed;

import com.dorverio.onepiece.Graphics2;
import com.dorverio.onepiece.ObjectList;
import com.dorverio.onepiece.Screen;
import com.dorverio.onepiece.TextStyle;

public final class StatusPanel extends Popup {
   private int optionIndex;
   private int toggle;
   // each slot holds {item id, enabled flag}
   public static short[][]     slots;
   private int                 labelOffset;
   private int                 valueOffset;
   private int                 rowSpacing;
   private int slotCursor;
   private MenuItem            actionEntry;

   /**
    * Action 9 maps optionIndex back to combat modes: 0 gives combat mode 1 with attack mode 2
    * lowered to 1, 1 gives mode 2 with attack mode 1 raised to 2, anything else sets both to -1.
    */
   public final void handleAction(int action, int param) {
      switch(action) {
      case 9:
         this.closing = true;
         if(this.optionIndex == 0) {
            Player.combatMode = 1;
            if(Player.attackMode == 2) {
               Player.attackMode = 1;
            }
         } else if(this.optionIndex == 1) {
            Player.combatMode = 2;
            if(Player.attackMode == 1) {
               Player.attackMode = 2;
            }
         } else {
            Player.combatMode = -1;
            Player.attackMode = -1;
         }

         // targetMode becomes 1 if at least one item slot is enabled, else 0.
         if(slots != null) {
            Player.targetMode = 0;

            for(int i = 0; i < slots.length; ++i) {
               if(slots[i][1] == 1) {
                  Player.targetMode = 1;
               }
            }
         }

         // The checkbox state is stored as Player.lives before the account settings are applied.
         Player.lives = (byte)this.toggle;
         AccountState.apply();
      default:
      }
   }

   public final void initialize() {
      this.textFont = TextStyle.bodyFont;
      this.clearState();
      this.items = new ObjectList();
      this.actionEntry = new MenuItem(Strings.backLabel, 9, this);
      this.items.add(this.actionEntry);
      this.panelWidth = Screen.screenWidth;
      // Panel width follows the screen but is capped at 180 pixels.
      if(this.panelWidth > 180) {
         this.panelWidth = 180;
      }

      this.maxWidth = this.panelWidth;
      this.currentWidth = 5;
      this.rowSpacing = 28;
      this.rowHeight = 24;
      this.panelHeight = 160;
      int count = 0;
      // Sized to the whole shop list, so every qualifying item fits.
      short[] ids = new short[Player.shopList.size()];

      for(int i = 0; i < Player.shopList.size(); ++i) {
         Item item;
         // Only items with a non-negative timer and type 2 qualify; all start enabled.
         if((item = (Item)Player.shopList.get(i)).timer >= 0 && item.type == 2) {
            ids[count] = item.itemId;
            ++count;
         }
      }

      if(count > 0) {
         slots = new short[count][];

         for(int i = 0; i < slots.length; ++i) {
            slots[i] = new short[2];
            slots[i][0] = ids[i];
            slots[i][1] = 1;
         }
      }

      // More than three items need a second row of the three-column grid, so the panel grows by
      // one row.
      if(count > 3) {
         this.panelHeight += this.rowSpacing;
      }

      this.originX     = Screen.centerX - this.panelWidth / 2;
      this.originY     = Screen.centerY - this.panelHeight / 2 - 5;
      this.slotCursor  = 0;
      // Inverse of handleAction: combat mode 2 selects option 1, -1 the last option, anything else
      // option 0.
      if(Player.combatMode == 2) {
         this.optionIndex = 1;
      } else if(Player.combatMode == -1) {
         this.optionIndex = Strings.optionNames.length - 1;
      } else {
         this.optionIndex = 0;
      }
      this.toggle      = Player.lives;
      this.labelOffset = this.textFont.stringWidth(Strings.statLabel);
      this.valueOffset = this.textFont.stringWidth(Strings.valueLabel);
      this.selectEntry(-2, false);
   }

   /**
    * Draws the panel at its animated currentWidth, clipped to that width so contents appear as it
    * opens, then the option row, the item grid, the checkbox, the tip and the menu items.
    */
   public final void drawPopup(Graphics2 g) {
      PirateWarCanvas.centerCanvasView(g);
      int y = this.originY;
      int left = this.originX + 15;
      GameHud.drawScrollPanel(g, Screen.centerX - this.currentWidth / 2, y, this.currentWidth, this.panelHeight);
      g.setClip(Screen.centerX - this.currentWidth / 2, 0, this.currentWidth, Screen.screenHeight);
      y += 12;
      g.setColor(-805042);
      g.fillRoundRect(this.originX + 10, y, this.panelWidth - 20, 16, 4, 4);
      y += 3;
      GameHud.drawOutlinedText(g, Strings.titleLabel,
                                  this.originX + this.panelWidth / 2, y,
                                  2, 6, 5);
      int extraRows;
      if(slots == null) {
         extraRows = 0;
      } else {
         // Rows beyond the first in a three-column grid; 4 to 6 items give 1.
         extraRows = (slots.length - 1) / 3;
      }

      int statY = y + this.rowSpacing;
      // The highlight shows only with touch controls and only for rows 0 to 2: row 1 spans every
      // grid row, and row 2 is pushed below them.
      if(PirateWarCanvas.isTouchControlEnabled() && this.scrollOffset < 3) {
         int highlightHeight = this.rowSpacing;
         int highlightY = statY - this.rowSpacing / 4 - 1
                        + this.scrollOffset * this.rowSpacing;
         if(this.scrollOffset == 1) {
            highlightHeight = this.rowSpacing * (extraRows + 1);
         }

         if(this.scrollOffset == 2) {
            highlightY = statY - this.rowSpacing / 4 - 1
                           + (this.scrollOffset + extraRows) * this.rowSpacing;
         }

         this.drawHighlight(g, this.originX, highlightY, this.panelWidth, highlightHeight);
      }

      TextStyle.labelFont.drawString(g, Strings.statLabel, left, statY, 0);
      GameHud.drawLargeText(g,
                                new StringBuffer(" ")
                                        .append(Strings.optionNames[this.optionIndex])
                                        .toString(),
                                left + this.labelOffset, statY, 0,
                                (byte) 0, (byte) 7);
      int slotY = statY + this.rowSpacing;
      TextStyle.labelFont.drawString(g, Strings.valueLabel, left, slotY, 0);
      if(slots != null) {
         for(int i = 0; i < slots.length; ++i) {
            ItemEntry entry = Item.findById(slots[i][0]);
            // Each item sits in column i % 3, spaced rowHeight + 8 pixels, and row i / 3, spaced
            // rowSpacing; item 4 lands in column 1 of row 1.
            int iconX = left + this.valueOffset + this.rowHeight / 2
                           + (this.rowHeight + 8) * (i % 3);
            int iconY = slotY + this.rowHeight / 4
                              + i / 3 * this.rowSpacing;
            // The item under the key cursor gets a two-tone frame when the grid row is active.
            if(this.scrollOffset == 1 && this.slotCursor == i) {
               g.setColor(-1);
               g.drawRect(iconX - this.rowSpacing / 2 - 1,
                        iconY - this.rowSpacing / 2 - 1, this.rowSpacing + 1,
                        this.rowSpacing);
               g.setColor(0);
               g.drawRect(iconX - this.rowSpacing / 2,
                        iconY - this.rowSpacing / 2,
                        this.rowSpacing - 2 + 1, this.rowSpacing - 2);
            }

            Item.drawSlotIcon(g, iconX, iconY, entry.iconId, entry.rank);
            // A flag of 0 draws the disabled mark over the icon.
            if(slots[i][1] == 0) {
               GameHud.disabledMark.drawFrame(0, iconX, iconY, 0, 3, g);
            }
         }
      } else {
         TextStyle.noteFont.drawString(g, new StringBuffer(" ")
                                         .append(Strings.emptyLabel).toString(),
                                            left + this.valueOffset, slotY, 0);
      }

      // The checkbox row moves down by the number of extra grid rows.
      int toggleY = slotY + this.rowSpacing * (extraRows + 1);
      g.drawImage(GameHud.checkBoxImage, left + 5, toggleY + 5, 3);
      if(this.toggle == 1) {
         GameHud.checkMark.drawFrame(2, left + 5, toggleY + 5, 0, 3, g);
      }
      TextStyle.labelFont.drawString(g, Strings.closeLabel, left + 15, toggleY, 0);
      drawTip(g);
      if(this.items != null) {
         for(int i = 0; i < this.items.size(); ++i) {
            MenuItem item;
            (item = (MenuItem)this.items.get(i)).draw(g,
                                                                   item.anchorX,
                                                                   item.anchorY);
         }

      }
   }

   /**
    * Fills the row band, inset by padding on both sides.
    */
   public final void drawHighlight(Graphics2 g, int x, int y, int width, int height) {
      g.setColor(-2458);
      g.fillRect(x + this.padding, y, width - (this.padding << 1), height);
   }

   static {
      Static.regClass(25);
      cinitclone();
   }

   public StatusPanel() {
      this.optionIndex = 0;
      this.toggle = 0;
      this.slotCursor = 0;
   }

   /**
    * Closing only shrinks the panel; otherwise it grows and reads input, with the back entry
    * highlighted exactly when row 3 is active under touch controls.
    */
   public final void update() {
      this.updateTip();
      if(this.closing) {
         this.shrinkWidth();
      } else {
         this.growWidth();
         if(PirateWarCanvas.isTouchControlEnabled()) {
            this.updateButtons();
         }

         this.updateItems();
         if(PirateWarCanvas.isTouchControlEnabled()) {
            if(this.scrollOffset == 3) {
               this.actionEntry.hovered = true;
            } else {
               this.actionEntry.hovered = false;
            }

         }
      }
   }

   /**
    * Handles one input per call and releases it, so a held key acts once: slots 1 and 3 move
    * between rows 0 to 3, slots 0 and 2 change the active row's value, and key 5 toggles the
    * selected item or activates the selected menu item on row 3.
    */
   public final void updateButtons() {
      if(PirateWarCanvas.isSkillSlotHeld(1)) {
         if(this.scrollOffset > 0) {
            --this.scrollOffset;
         }

         PirateWarCanvas.releaseSkillSlot(1);
      } else if(PirateWarCanvas.isSkillSlotHeld(3)) {
         if(this.scrollOffset < 3) {
            ++this.scrollOffset;
         }

         PirateWarCanvas.releaseSkillSlot(3);
      } else if(PirateWarCanvas.isSkillSlotHeld(0)) {
         this.adjustSelection(-1);
         PirateWarCanvas.releaseSkillSlot(0);
      } else if(PirateWarCanvas.isSkillSlotHeld(2)) {
         this.adjustSelection(1);
         PirateWarCanvas.releaseSkillSlot(2);
      } else if(PirateWarCanvas.keyHeld[5]) {
         PirateWarCanvas.clearKeyHeldOne(5);
         if(this.scrollOffset == 1) {
            if(slots != null) {
               if(slots[this.slotCursor][1] == 0) {
                  slots[this.slotCursor][1] = 1;
               } else {
                  slots[this.slotCursor][1] = 0;
               }

               ItemEntry entry;
               if((entry = Item.findById(slots[this.slotCursor][0])) != null) {
                  // The tip picks optionTexts[3] or [4] by the new flag and appends the item name.
                  this.setTip(new StringBuffer()
                                      .append(Strings.optionTexts[3 + slots[this.slotCursor][1]])
                                      .append(entry.name).toString());
               }
            }
         } else if(this.scrollOffset == 3 && this.items != null && this.selectedIndex < this.items.size()) {
            ((MenuItem)this.items.get(this.selectedIndex)).activate();
         }
      }

      this.updateAfterInput();
   }

   /**
    * Row 0 clamps optionIndex to the option list without wrapping, row 1 clamps the grid cursor,
    * and row 2 flips the checkbox whatever the sign of delta.
    */
   private void adjustSelection(int delta) {
      if(this.scrollOffset == 0) {
         this.optionIndex += delta;
         if(this.optionIndex < 0) {
            this.optionIndex = 0;
         }

         if(this.optionIndex >= Strings.optionNames.length) {
            this.optionIndex = Strings.optionNames.length - 1;
         }

         String tip = Strings.optionTexts[this.optionIndex];
         ItemEntry entry;
         // Option 1's tip gets the name of the first shop list entry appended.
         if(this.optionIndex == 1 && (entry = (Item)Player.shopList.get(0)) != null) {
            tip = new StringBuffer().append(tip).append(entry.name)
                                     .toString();
         }

         this.setTip(tip);
      } else if(this.scrollOffset == 1) {
         if(slots != null) {
            this.slotCursor += delta;
            if(this.slotCursor < 0) {
               this.slotCursor = 0;
            }

            if(this.slotCursor >= slots.length) {
               this.slotCursor = slots.length - 1;
            }
         }
      } else if(this.scrollOffset == 2) {
         if(this.toggle == 0) {
            this.toggle = 1;
         } else {
            this.toggle = 0;
         }

         this.setTip(Strings.toggleLabel);
      }
   }

   /**
    * Hit tests mirror drawPopup's layout; rowY is originY + 15 + rowHeight - rowHeight / 4, which
    * is originY + 33 for a rowHeight of 24.
    */
   public final void updateItems() {
      int top = this.originY;
      int left = this.originX + 15;
      int rowY = top + (15 + this.rowHeight - this.rowHeight / 4);
      if(PirateWarCanvas.touchTapped) {
         if(PirateWarCanvas.isPointIn(left + 10, rowY,
                                                  this.panelWidth,
                                                  this.rowSpacing)) {
            // Tapping the option row cycles through the options and wraps to the first.
            ++this.optionIndex;
            if(this.optionIndex >= Strings.optionNames.length) {
               this.optionIndex = 0;
            }

            String tip = Strings.optionTexts[this.optionIndex];
            PirateWarCanvas.touchTapped = false;
            ItemEntry entry;
            if(this.optionIndex == 1 && (entry = (Item)Player.shopList.get(0)) != null) {
               tip = new StringBuffer().append(tip).append(entry.name)
                                        .toString();
            }

            this.setTip(tip);
         }

         int extraRows;
         if(slots == null) {
            extraRows = 0;
         } else {
            extraRows = (slots.length - 1) / 3;
         }

         int slotsHeight = (extraRows + 1) * this.rowSpacing;
         if(PirateWarCanvas.isPointIn(left + 10, rowY + this.rowSpacing,
                                                  this.panelWidth, slotsHeight)
                        && slots != null) {
            // Each cell's hit box is rowSpacing + 8 wide, starting 4 pixels left of its column; a
            // tapped cell flips its flag and shows the matching tip.
            for(int i = 0; i < slots.length; ++i) {
               if(PirateWarCanvas.isPointIn(left + this.valueOffset + (this.rowHeight + 8) * (i % 3) - 4,
                                                       rowY + this.rowSpacing
                                                          - this.rowHeight / 4
                                                          + i / 3 * this.rowSpacing,
                                                       this.rowSpacing + 8,
                                                       this.rowSpacing)) {
                  if(slots[i][1] == 0) {
                     slots[i][1] = 1;
                  } else {
                     slots[i][1] = 0;
                  }

                  ItemEntry entry;
                  if((entry = Item.findById(slots[i][0])) != null) {
                     this.setTip(new StringBuffer()
                                         .append(Strings.optionTexts[3 + slots[i][1]])
                                         .append(entry.name).toString());
                  }
               }
            }

            // A tap anywhere in the grid block is consumed, even if it missed every cell.
            PirateWarCanvas.touchTapped = false;
         }

         // The checkbox row lies directly below the grid block, so its position follows the number
         // of grid rows.
         if(PirateWarCanvas.isPointIn(left, rowY + this.rowSpacing + slotsHeight,
                                                  this.panelWidth,
                                                  this.rowSpacing)) {
            if(this.toggle == 0) {
               this.toggle = 1;
            } else {
               this.toggle = 0;
            }

            this.setTip(Strings.toggleLabel);
            PirateWarCanvas.touchTapped = false;
         }
      }

      super.updateItems();
   }

   public static void cinitclone() {  }   

   /**
    * Drops the shared item flags; drawPopup and handleAction treat null as an empty list.
    */
   public static void clears() {
      slots = (short[][])null;
   }
}
