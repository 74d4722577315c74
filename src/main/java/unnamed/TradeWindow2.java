/*
 * Trade screen between the hero and another party: a scrolling grid lists the player's items, and
 * eight trade slots beside it hold the offers, four per side with the hero's on the upper row.
 * layoutSlots must run first, because it sets the cell size, the slot and label coordinates, the
 * scroller and all the buttons the other methods use. Key and tap input move selectedIndex within
 * selectionMode 0 (the grid) or 1 (the slots), and refreshSelection then rebuilds the soft keys or
 * touch buttons. onPress turns button action ids into sendTypedRecord calls and opens ChoiceDialog
 * prompts for amounts and chat. Each side's soundId chooses the buttons and highlight frames, and
 * its pendingSound text becomes a popup in tick.
 */
package unnamed;

import com.dorverio.onepiece.Graphics2;
import com.dorverio.onepiece.ObjectList;
import com.dorverio.onepiece.SpriteImage;
import com.dorverio.onepiece.TextStyle;

public final class TradeWindow2 extends SynthesisPanel {
   public static TradeWindow2 instance32;
   /**
    * Per side, attackTargets holds the offered items, lastAttackTime the amount shown in
    * drawOverlay, pendingSound chat text waiting for display, and nameTag its popup.
    */
   public Actor mySide;
   public Actor theirSide;
   /**
    * Four label anchors, in order: my name, my amount, their name, their amount.
    */
   private int[][] slotPositions3;
   private MenuItem leftActionButton;
   private MenuItem rightActionButton;
   private MenuItem rightButtonAlt;
   private MenuItem confirmButton;
   private MenuItem rightCancelButton;
   private MenuItem closeButton6;
   private ChoiceDialog dialog;
   private int originX;
   private int originY;

   static {
      Static.regClass(65);
      cinitclone();
   }

   public TradeWindow2(byte kind) {
      super((byte) 6);
   }

   public final void layoutSlots(byte flag) {
      // Caps the cell so eight cells fit in panelWidth - 30: panelWidth 200 and cellSize 30 give
      // 240 > 170, so cellSize becomes 170 / 8 = 21.
      if(cellSize << 3 > panelWidth - 30) {
         cellSize = (panelWidth - 30) / 8;
      }

      // Trims the grid to whole cells: 130 with cell 21 becomes 126.
      gridWidth -= gridWidth % cellSize;
      // Centers the four-slot block, four times (cellSize + 2) wide, in the space right of the
      // grid. panelX 0, panelWidth 200, gridWidth 126 and cell 21 give 126 + 37 - 46 = 117.
      this.originX = panelX + gridWidth + (panelWidth - gridWidth) / 2 - (cellSize + 2 << 1);
      this.originY = gridY;
      this.slotPositions3 = UnitMover.allocPairs(4, 2);
      this.slotPositions3[0][0] = this.originX;
      this.slotPositions3[0][1] = this.originY;
      this.slotPositions3[1][0] = this.originX;
      this.slotPositions3[1][1] = this.originY + 18 + cellSize + 1;
      this.slotPositions3[2][0] = this.originX;
      this.slotPositions3[2][1] = this.originY + 18 + cellSize + 13;
      this.slotPositions3[3][0] = this.originX;
      this.slotPositions3[3][1] = this.originY + 18 + cellSize + 15 + cellSize + 18;
      this.slotPositions = UnitMover.allocPairs(8, 2);

      for(int i = 0; i < this.slotPositions.length; ++i) {
         // Slot i sits in column i % 4 and row i / 4; rows start 15 px below the origin and lie 30
         // + cellSize apart. With cell 21, slot 5 is at origin + 23 across and origin + 66 down.
         this.slotPositions[i][0] = this.originX + i % 4 * (cellSize + 2);
         this.slotPositions[i][1] = this.originY + 15 + i / 4 * (30 + cellSize);
      }

      this.columns = gridWidth / cellSize;
      // Pixel height of every inventory row minus the visible height: capacity 50 over 6 columns
      // gives 9 rows, so 189 - gridHeight.
      int scrollRange = ((Player.capacity - 1) / this.columns + 1) * cellSize - gridHeight;
      this.scroller = new Scroller(this.gridX, this.gridY, this.gridWidth, this.gridHeight, 0, 0, scrollRange, true);
      this.mySide = new Actor();
      this.mySide.name = BattleScreen.hero.name;
      // Names over 12 characters are cut to their first 8 plus "...".
      if(this.mySide.name.length() > 12) {
         this.mySide.name = new StringBuffer(String.valueOf(BattleScreen.hero.name.substring(0, 8))).append("...").toString();
      }

      this.theirSide = new Actor();
      this.dialog = new ChoiceDialog();
      // Each action number given here picks the matching case in onPress; -1 is the back button.
      this.footerInfoButton = new MenuItem(Texts.addLabel, 0, this);
      this.rightActionButton = new MenuItem(Texts.lockLabel, 1, this);
      this.leftActionButton = new MenuItem(Texts.moneyLabel, 2, this);
      this.rightButtonAlt = new MenuItem(Texts.tradeLabel, 4, this);
      this.rightCancelButton = new MenuItem(Texts.cancelLabel, 5, this);
      this.confirmButton = new MenuItem(Texts.chatLabel, 6, this);
      this.closeButton6 = new MenuItem(Texts.optionsLabel, 8, this);
      this.footerCloseButton = new MenuItem(Texts.backLabel, -1, this);
      if(PirateWarCanvas.hasPointerEvents) {
         this.footerCloseButton.setAnchorLabel(this.panelX + this.panelWidth - 15, this.panelY - 15 + 10 + 8, MenuPanel.headerFont, "");
         // The money and lock buttons sit side by side in the footer; trade and cancel reuse those
         // two spots, since setMenu shows only one pair at a time.
         this.rightActionButton.setAnchorLabel(this.panelX + this.gridWidth + (this.panelWidth - this.gridWidth) / 2 - 4 + MenuItem.defaultWidth / 2, this.panelY + this.panelHeight7 - MenuItem.defaultHeight / 2 - 5, null, this.rightActionButton.label);
         this.leftActionButton.setAnchorLabel(this.panelX + this.gridWidth + (this.panelWidth - this.gridWidth) / 2 - MenuItem.defaultWidth / 2 + 4, this.panelY + this.panelHeight7 - MenuItem.defaultHeight / 2 - 5, null, this.leftActionButton.label);
         this.children.add(this.rightActionButton);
         this.children.add(this.leftActionButton);
         this.rightCancelButton.setAnchorLabel(this.panelX + this.gridWidth + (this.panelWidth - this.gridWidth) / 2 + MenuItem.defaultWidth / 2 - 4, this.panelY + this.panelHeight7 - MenuItem.defaultHeight / 2 - 5, null, this.rightCancelButton.label);
         this.rightButtonAlt.setAnchorLabel(this.panelX + this.gridWidth + (this.panelWidth - this.gridWidth) / 2 - MenuItem.defaultWidth / 2 + 4, this.panelY + this.panelHeight7 - MenuItem.defaultHeight / 2 - 5, null, this.rightButtonAlt.label);
         int nameWidth = TextStyle.NameFont.measure(this.mySide.name);
         // The chat button is placed as a tile just past the measured width of my name.
         this.confirmButton.setTile(this.originX + nameWidth + 13, this.originY + 4, BattleHud.otherSprites[1], "", 2);
         this.children.add(this.confirmButton);
         this.resetButtonStates();
      }

      // One entry per trade slot, eight in all.
      SynthesisPanel.equippedItems = new ItemEntry[this.slotPositions.length];
      this.menuTitle = Texts.tradeLabel;
      // Without a pointer, the right soft key is back and the left one is add.
      if(!PirateWarCanvas.hasPointerEvents) {
         this.rightButton = this.footerCloseButton;
         this.leftButton = this.footerInfoButton;
      }

      this.lowerRightButton = this.footerInfoButton;
      this.lowerCenterButton = this.closeButton6;
      this.lowerLeftButton = this.footerCloseButton;
   }

   /**
    * Sets stacks to 1 on every current child; each method that rebuilds children calls this last.
    */
   private void resetButtonStates() {
      for(int i = 0; i < this.children.size(); ++i) {
         MenuItem item;
         (item = (MenuItem)this.children.get(i)).stacks = 1;
      }

   }

   public final void onPress(int actionId, int option) {
      switch(actionId) {
      // Back returns to the parent screen or the world screen and sends the same record 5 as the
      // cancel button.
      case -1:
         if(this.parent != null) {
            this.parent.openFrom(this.parent.parent);
         } else {
            PirateWarCanvas.worldScreen.open();
         }

         GamePacketSender.getInstance().sendTypedRecord((byte)5, (short)0, (byte)0, 1, "");
         return;
      case 0:
         // Items outside category 3 that are not yet offered open a quantity prompt whose OK
         // button comes back as action 3 with option 1. Category 3 items, or items already
         // offered, are sent straight away with amount 1. With nothing selected, nothing happens.
         if(this.selectedItem != null) {
            if(this.selectedItem.category != 3 && !this.containsItem(this.selectedItem)) {
               this.dialog.showMessage(Texts.quantityPrompt, new MenuItem(Texts.okLabel, 3, 1, this), true, Texts.quantityTitle);
               PirateWarCanvas.mainScreen = this.dialog;
            } else {
               GamePacketSender.getInstance().sendTypedRecord((byte)1, this.selectedItem.itemId, this.selectedItem.category, 1, "");
            }

            return;
         }
         break;
      case 1:
         GamePacketSender.getInstance().sendTypedRecord((byte)3, (short)0, (byte)0, 1, "");
         return;
      case 2:
         // The OK button comes back as action 3 with option 0, which sends money.
         this.dialog.showMessage(Texts.moneyPrompt, new MenuItem(Texts.okLabel, 3, 0, this), true, Texts.moneyLabel);
         PirateWarCanvas.mainScreen = this.dialog;
         return;
      case 3:
         int count = 0;

         int amount;
         try {
            // Non-numeric or negative input is sent as 0.
            if((amount = Integer.parseInt(this.dialog.inputField.getText())) < 0) {
               amount = 0;
            }
         } catch (Exception e) {
            amount = 0;
         }

         if(option == 0) {
            GamePacketSender.getInstance().sendTypedRecord((byte)1, (short)0, (byte)6, amount, "");
         } else if(option == 1) {
            // Relies on selectedItem still being the item that opened the quantity prompt in case
            // 0.
            GamePacketSender.getInstance().sendTypedRecord((byte)1, this.selectedItem.itemId, this.selectedItem.category, amount, "");
         }

         PirateWarCanvas.clearScreens();
         // A fresh dialog replaces the used one, so the next prompt starts with an empty field.
         this.dialog = new ChoiceDialog();
         return;
      case 4:
         GamePacketSender.getInstance().sendTypedRecord((byte)4, (short)0, (byte)0, 1, "");
         return;
      case 5:
         GamePacketSender.getInstance().sendTypedRecord((byte)5, (short)0, (byte)0, 1, "");
         if(this.parent != null) {
            this.parent.openFrom(this.parent.parent);
            return;
         }

         PirateWarCanvas.worldScreen.open();
         return;
      case 6:
         this.dialog.showMessage(Texts.chatPrompt, new MenuItem(Texts.sendLabel, 7, this), false, Texts.chatLabel);
         PirateWarCanvas.mainScreen = this.dialog;
         return;
      case 7:
         String message;
         if((message = this.dialog.inputField.getText()) != null && message.length() > 0) {
            GamePacketSender.getInstance().sendTypedRecord((byte)2, (short)0, (byte)0, 1, message);
            // Sent chat is echoed locally through pendingSound, which tick turns into a popup
            // above my name.
            this.mySide.pendingSound = message;
         }

         PirateWarCanvas.clearScreens();
         this.dialog = new ChoiceDialog();
         return;
      case 8:
         TradeWindow2 window;
         ObjectList options;
         (options = new ObjectList()).add((window = this).confirmButton);
         window.confirmButton.label = Texts.chatLabel;
         if(window.mySide.soundId == 0) {
            options.add(window.leftActionButton);
            options.add(window.rightActionButton);
         } else if(window.mySide.soundId == 1) {
            options.add(window.rightButtonAlt);
            options.add(window.rightCancelButton);
         } else if(window.mySide.soundId == 2) {
            options.add(window.rightCancelButton);
         }

         PirateWarCanvas.popupB.showListMenu(options, 2, Texts.optionsTitle);
      default:
      }
   }

   public final void drawOverlay(Graphics2 g) {
      TextStyle.NameFont.draw(g, this.mySide.name, this.slotPositions3[0][0], this.slotPositions3[0][1], 0);
      GameHud.sprite14.drawFrame(0, this.slotPositions3[1][0] + GameHud.sprite14.width / 2, this.slotPositions3[1][1] + 5, 0, 3, g);
      // Amounts go through formatTime, beside frame 0 of sprite14.
      TextStyle.NumberFont.draw(g, GameHud.formatTime(this.mySide.lastAttackTime), this.slotPositions3[1][0] + GameHud.sprite14.width + 1, this.slotPositions3[1][1], 0);
      TextStyle.NameFont.draw(g, this.theirSide.name, this.slotPositions3[2][0], this.slotPositions3[2][1], 0);
      GameHud.sprite14.drawFrame(0, this.slotPositions3[3][0] + GameHud.sprite14.width / 2, this.slotPositions3[3][1] + 5, 0, 3, g);
      TextStyle.NumberFont.draw(g, GameHud.formatTime(this.theirSide.lastAttackTime), this.slotPositions3[3][0] + GameHud.sprite14.width + 1, this.slotPositions3[3][1], 0);
      // A frame behind my row when soundId is above 0, and a larger frame in another color drawn
      // over it when soundId is 2. Their row repeats this 45 + cellSize down, that is 15 plus one
      // row step of 30 + cellSize. Each width is four slots of cellSize + 2 plus a margin.
      if(this.mySide.soundId > 0) {
         g.setColor(-65536);
         g.fillRect(this.originX - 2, this.originY - 2 + 15, (cellSize + 2 << 2) + 4, cellSize + 4);
      }

      if(this.mySide.soundId == 2) {
         g.setColor(-16776961);
         g.fillRect(this.originX - 3, this.originY - 3 + 15, (cellSize + 2 << 2) + 6, cellSize + 6);
      }

      if(this.theirSide.soundId > 0) {
         g.setColor(-65536);
         g.fillRect(this.originX - 2, this.originY - 2 + 45 + cellSize, (cellSize + 2 << 2) + 4, cellSize + 4);
      }

      if(this.theirSide.soundId == 2) {
         g.setColor(-16776961);
         g.fillRect(this.originX - 3, this.originY - 3 + 45 + cellSize, (cellSize + 2 << 2) + 6, cellSize + 6);
      }

   }

   public final void drawSlots(Graphics2 g) {
      int i;
      for(i = 0; i < this.slotPositions.length; ++i) {
         // Empty frames come first so the item icons draw over them.
         GameHud.drawBorderedPanel(g, this.slotPositions[i][0], this.slotPositions[i][1], cellSize, cellSize, (byte)1, 3);
      }

      for(i = 0; i < this.mySide.attackTargets.size(); ++i) {
         ItemEntry item;
         // Category 3 items get a sheet icon under the item image.
         if((item = (ItemEntry)this.mySide.attackTargets.get(i)).category == 3) {
            item.drawSheetIcon(g, this.slotPositions[i][0] + cellSize / 2, this.slotPositions[i][1] + cellSize / 2, cellSize);
         }

         item.drawItem(g, this.slotPositions[i][0] + cellSize / 2, this.slotPositions[i][1] + cellSize / 2, cellSize);
      }

      // the other side's items occupy the lower four slots
      for(i = 0; i < this.theirSide.attackTargets.size(); ++i) {
         ItemEntry item;
         if((item = (ItemEntry)this.theirSide.attackTargets.get(i)).category == 3) {
            item.drawSheetIcon(g, this.slotPositions[i + 4][0] + cellSize / 2, this.slotPositions[i + 4][1] + cellSize / 2, cellSize);
         }

         item.drawItem(g, this.slotPositions[i + 4][0] + cellSize / 2, this.slotPositions[i + 4][1] + cellSize / 2, cellSize);
      }

      // The highlight covers only the selected trade slot, never a grid cell; low resolution
      // screens get a single frame.
      if(this.selectionMode == 1) {
         for(i = 0; i < this.slotPositions.length; ++i) {
            if(this.selectedIndex == i) {
               g.setColor(-1);
               g.drawRect(this.slotPositions[i][0] + 1, this.slotPositions[i][1] + 1, cellSize - 2, cellSize - 2);
               if(!PirateWarCanvas.lowResolution) {
                  g.drawRect(this.slotPositions[i][0] + 2, this.slotPositions[i][1] + 2, cellSize - 4, cellSize - 4);
               }
            }
         }
      }

   }

   public final void drawFooter(Graphics2 g) {
      if(this.mySide.nameTag != null) {
         this.mySide.nameTag.render(g);
      }

      if(this.theirSide.nameTag != null) {
         this.theirSide.nameTag.render(g);
      }

   }

   public final void drawSlotHighlight(Graphics2 g, int x, int y, ItemEntry item) {
      if(this.containsItem(item)) {
         // The first call with no image loaded only loads it and draws nothing that frame; later
         // calls draw it.
         if(GameHud.hudImage12 == null) {
            GameHud.hudImage12 = SpriteImage.loadFromResource("/interface/icontrade2.png");
            return;
         }

         g.drawImage(GameHud.hudImage12, x, y, 36);
      }

   }

   public final void tick() {
      super.tick();
      this.updateSideMessage(this.mySide);
      this.updateSideMessage(this.theirSide);
      // On touch, the chat label that case 8 set for the options list is cleared again once popupB
      // is hidden.
      if(PirateWarCanvas.hasPointerEvents && !PirateWarCanvas.popupB.visible && this.confirmButton.label.length() > 0) {
         this.confirmButton.label = "";
      }

   }

   /**
    * Skill slots 0 and 2 step left and right, 1 and 3 step a row up and down. In the grid,
    * stepping right from the last column or the last item jumps to trade slot 0; with 6 columns,
    * index 5 moves to slot 0. Stepping left from index 0 leaves -1, which refreshSelection passes
    * to wrapIndex.
    */
   public final void useSideItem() {
      boolean moved = false;
      if(this.selectionMode == 0) {
         if(PirateWarCanvas.isSkillSlotHeld(0)) {
            --this.selectedIndex;
            PirateWarCanvas.releaseSkillSlot(0);
            moved = true;
         } else if(PirateWarCanvas.isSkillSlotHeld(2)) {
            if(this.selectedIndex % this.columns != this.columns - 1 && this.selectedIndex < Player.itemList.size() - 1) {
               ++this.selectedIndex;
            } else {
               this.selectionMode = 1;
               this.selectedIndex = 0;
            }

            PirateWarCanvas.releaseSkillSlot(2);
            moved = true;
         } else if(PirateWarCanvas.isSkillSlotHeld(1)) {
            if(this.selectedIndex >= this.columns) {
               this.selectedIndex -= this.columns;
            }

            PirateWarCanvas.releaseSkillSlot(1);
            moved = true;
         } else if(PirateWarCanvas.isSkillSlotHeld(3)) {
            if(this.selectedIndex < Player.itemList.size() - this.columns) {
               this.selectedIndex += this.columns;
            }

            PirateWarCanvas.releaseSkillSlot(3);
            moved = true;
         }
      } else if(this.selectionMode == 1) {
         if(PirateWarCanvas.isSkillSlotHeld(0)) {
            // Stepping left from the first column of either slot row returns to grid item 0.
            if(this.selectedIndex % 4 == 0) {
               this.selectionMode = 0;
               this.selectedIndex = 0;
            } else {
               --this.selectedIndex;
            }

            PirateWarCanvas.releaseSkillSlot(0);
            moved = true;
         } else if(PirateWarCanvas.isSkillSlotHeld(2)) {
            // At the last column the key is still consumed, but moved stays false, so nothing is
            // refreshed.
            if(this.selectedIndex % 4 < 3) {
               ++this.selectedIndex;
               moved = true;
            }

            PirateWarCanvas.releaseSkillSlot(2);
         } else if(PirateWarCanvas.isSkillSlotHeld(1)) {
            if(this.selectedIndex >= 4) {
               this.selectedIndex -= 4;
            }

            PirateWarCanvas.releaseSkillSlot(1);
            moved = true;
         } else if(PirateWarCanvas.isSkillSlotHeld(3)) {
            // Up and down only swap between slot rows 0–3 and 4–7, keeping the column.
            if(this.selectedIndex < 4) {
               this.selectedIndex += 4;
            }

            PirateWarCanvas.releaseSkillSlot(3);
            moved = true;
         }
      }

      if(moved) {
         this.refreshSelection();
      }

      super.useSideItem();
      this.updateLowerSelection();
   }

   public final void updateSideButtons() {
      // A tap inside the grid only switches to grid mode and leaves the choice to the superclass.
      // Otherwise the first slot whose rectangle holds the tap is selected.
      if(!PirateWarCanvas.isTappedIn(this.gridX, this.gridY, this.gridWidth, this.gridHeight)) {
         for(int i = 0; i < this.slotPositions.length; ++i) {
            if(PirateWarCanvas.isTappedIn(this.slotPositions[i][0], this.slotPositions[i][1], cellSize, cellSize)) {
               this.selectionMode = 1;
               this.selectedIndex = i;
               this.refreshSelection();
               break;
            }
         }
      } else {
         this.selectionMode = 0;
      }

      super.updateSideButtons();
   }

   public final void refreshSelection() {
      this.autoRunning = false;
      if(this.selectionMode == 0) {
         // Without a pointer the scroller centers the selected row: index 13, 6 columns, cell 21
         // and panelHeight7 200 give 3 * 21 - 100 = -37.
         this.selectedIndex = GameHud.wrapIndex(this.selectedIndex, Player.itemList.size() - 1, false);
         if(!PirateWarCanvas.hasPointerEvents) {
            this.scroller.setPosition((this.selectedIndex / this.columns + 1) * cellSize - this.panelHeight7 / 2);
         }
      }

      // A negative index builds no menu.
      if(this.selectedIndex >= 0) {
         this.setMenu(this.buildSelectionMenu());
      }

   }

   public final ObjectList buildSelectionMenu() {
      ObjectList menu = null;
      ItemEntry item;
      // In the grid, a null entry keeps the previous selectedItem. The add button reads "added"
      // for items already offered, and the menu comes from ItemEntry.collectOwned.
      if(this.selectionMode == 0) {
         if((item = (ItemEntry)Player.itemList.get(this.selectedIndex)) != null) {
            this.selectedItem = item;
         }

         if(this.selectedItem != null) {
            this.footerInfoButton.label = Texts.addLabel;
            if(this.containsItem(this.selectedItem)) {
               this.footerInfoButton.label = Texts.addedLabel;
            }

            menu = ItemEntry.collectOwned();
         }
      } else if(this.selectionMode == 1) {
         // In the slots, selectedItem becomes the offer at that slot, mine for 0–3 and theirs for
         // 4–7, or null when the slot is empty. No menu list is returned.
         item = null;
         this.selectedItem = null;
         if(this.selectedIndex < 4) {
            if(this.selectedIndex < this.mySide.attackTargets.size() && (item = (ItemEntry)this.mySide.attackTargets.get(this.selectedIndex)) != null) {
               this.selectedItem = item;
            }
         } else if(this.selectedIndex < 8 && this.selectedIndex - 4 < this.theirSide.attackTargets.size() && (item = (ItemEntry)this.theirSide.attackTargets.get(this.selectedIndex - 4)) != null) {
            this.selectedItem = item;
         }
      }

      return menu;
   }

   public final void setMenu(ObjectList menu) {
      this.leftButton = null;
      this.centerButton = null;
      this.children.clear();
      if(menu != null) {
         if(PirateWarCanvas.hasPointerEvents) {
            // children becomes the menu list itself, so the standard buttons added below also land
            // in that list.
            this.children = menu;

            for(int i = 0; i < this.children.size(); ++i) {
               MenuItem item = (MenuItem)this.children.get(i);
               if(i == 0) {
                  GameHud.placeWidget(item, 1);
               }

               if(i == 1) {
                  GameHud.placeWidget(item, 2);
               }
            }
         } else {
            // without a pointer the first two entries go to the soft keys
            for(int i = 0; i < menu.size(); ++i) {
               MenuItem item = (MenuItem)menu.get(i);
               if(i == 0) {
                  this.centerButton = item;
               }

               if(i == 1) {
                  this.leftButton = item;
               }
            }
         }
      }

      if(PirateWarCanvas.hasPointerEvents) {
         this.children.add(this.footerCloseButton);
         this.children.add(this.confirmButton);
         if(this.mySide.soundId == 0) {
            this.children.add(this.leftActionButton);
            this.children.add(this.rightActionButton);
         } else if(this.mySide.soundId == 1) {
            this.children.add(this.rightButtonAlt);
            this.children.add(this.rightCancelButton);
         } else if(this.mySide.soundId == 2) {
            this.children.add(this.rightCancelButton);
         }
      } else {
         // Replaces any left soft key taken from the menu.
         this.rightButton = this.footerCloseButton;
         this.leftButton = this.closeButton6;
      }

      this.resetButtonStates();
   }

   public final boolean hasMatchingEquip(short itemId, byte category) {
      // Always false.
      return false;
   }

   public final void consumeEquipped() {
      this.autoRunning = false;
      this.refreshSelection();
   }

   public final void updateAnimation() {
   }

   /**
    * Matches on itemId and category against my offers only.
    */
   private boolean containsItem(ItemEntry item) {
      for(int i = 0; i < this.mySide.attackTargets.size(); ++i) {
         ItemEntry offered;
         if((offered = (ItemEntry)this.mySide.attackTargets.get(i)).itemId == item.itemId && offered.category == item.category) {
            return true;
         }
      }

      return false;
   }

   public final void showMainMenu() {
      MenuItem item;
      for(int i = 0; i < this.children.size(); ++i) {
         // Each removal is followed by i-- so the next child, shifted into this index, is not
         // skipped; only the back button survives.
         if((item = (MenuItem)this.children.get(i)) != this.footerCloseButton) {
            this.children.remove(item);
            --i;
         }
      }

      this.children.add(this.rightButtonAlt);
      this.children.add(this.rightCancelButton);
      if(PirateWarCanvas.hasPointerEvents) {
         this.children.add(this.confirmButton);
      }

      this.resetButtonStates();
   }

   public final void showCancelMenu() {
      MenuItem item;
      for(int i = 0; i < this.children.size(); ++i) {
         if((item = (MenuItem)this.children.get(i)) != this.footerCloseButton) {
            this.children.remove(item);
            --i;
         }
      }

      // Cancel is centered alone in the space right of the grid.
      this.rightCancelButton.setAnchorLabel(this.panelX + this.gridWidth + (this.panelWidth - this.gridWidth) / 2, this.panelY + this.panelHeight7 - MenuItem.defaultHeight / 2 - 5, null, this.rightCancelButton.label);
      this.children.add(this.rightCancelButton);
      if(PirateWarCanvas.hasPointerEvents) {
         this.children.add(this.confirmButton);
      }

      this.resetButtonStates();
   }

   /**
    * Shows a side's pending chat once, creating its popup lazily and placing it 5 px above that
    * side's name label. pendingSound is then cleared, and an expired popup is dropped.
    */
   private void updateSideMessage(Actor actor) {
      if(actor.pendingSound != null) {
         String pending = actor.pendingSound;
         Actor side = actor;
         String text = pending;
         TradeWindow2 window = this;
         if(side.nameTag == null) {
            side.nameTag = new InfoPopup();
         }

         side.nameTag.setText(text, true);
         if(side == window.mySide) {
            side.nameTag.setPosition(window.originX + side.nameTag.width / 2, window.slotPositions3[0][1] - 5);
         } else {
            side.nameTag.setPosition(window.originX + side.nameTag.width / 2, window.slotPositions3[2][1] - 5);
         }

         actor.pendingSound = null;
      }

      if(actor.nameTag != null && actor.nameTag.isExpired()) {
         actor.nameTag = null;
      }

   }

   public final void scrollToSelected() {
      if(this.selectionMode == 0) {
         // In the grid the popup sits below the selected row, offset by the scroll target. In the
         // slots it is right-aligned to the grid, which needs a non-null selectedItem for its
         // width.
         this.positionPopup(this.selectedItem, this.gridX, this.gridY + (this.selectedIndex / this.columns + 1) * cellSize - this.scroller.target + 4);
      } else if(this.selectionMode == 1) {
         this.positionPopup(this.selectedItem, this.gridX + this.gridWidth - this.selectedItem.width, this.gridY + 15 + this.selectedIndex / 4 * (30 + cellSize) - this.scroller.target + 4);
      }

   }

   public final void drawItemOverlay(Graphics2 g, ItemEntry item, int x, int y) {
      // Items with a nonzero subtype get hudImage4 drawn over their cell at cell size.
      if(item.subtype != 0) {
         g.drawImage(GameHud.hudImage4, 0, 0, cellSize, cellSize, 0, x, y, 3);
      }

   }

   public static void cinitclone() {
   }

   public static void clears() {
      instance32 = null;
   }
}
