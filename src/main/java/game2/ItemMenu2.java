/*
 * Shows the player's item list as a scrolling panel and turns a selected item's actions into
 * requests sent through ServerPacketSender or into a skill-slot assignment. refresh counts the
 * entries of kind3 1, 4 or 2 into separatorIndex and the other free entries into selectableCount.
 * update, handleClick and handleKeyButtons all use one row layout built from those counts: a
 * header row, the first separatorIndex entries, a count row, then the rest. Selecting an entry
 * builds its actions through setEntries, and onMouseDown routes each action id through limit
 * checks, quantity or confirmation prompts and the slot picker.
 */
package game2;

import game2.com.dorverio.onepiece.DeviceConfig;
import game2.com.dorverio.onepiece.GameFont;
import com.dorverio.onepiece4.Graphics2;
import com.dorverio.onepiece4.ObjectList;

public final class ItemMenu2 extends BasePanel {

   /**
    * The entry whose actions are offered; null when nothing is selected, when the selected entry
    * is empty (amount -1), or when the menu cannot show a selection.
    */
   private Item currentItem;
   /**
    * Action entries of the selected item; filled only on pointer devices, because on key devices
    * setEntries maps the first two entries to centerButton and leftButton instead.
    */
   private ObjectList entries;
   /**
    * Entry built in the constructor that fires action 3, the slot assignment; clears sets it back
    * to null.
    */
   public static Actor activeMenu;
   /**
    * Quantity text box opened by action 0; action 1 with param 0 reads its input field.
    */
   private PromptDialog pendingDialog;
   /**
    * Scroll state; its target is the content offset in pixels that applyClip, the tap mapping and
    * onTimeout subtract.
    */
   private Motion scroller;
   private TextScroller tooltip;
   private ScrollBar background;
   /**
    * Number of entries of kind3 1, 4 or 2 counted by refresh; the count row is drawn after index
    * separatorIndex - 1, so every entry at or past this index sits one row lower.
    */
   private static int separatorIndex;
   /**
    * Entries outside that group with a non-negative amount and slot 0, shown on the count row
    * against Player.rank4.
    */
   public static int selectableCount;
   static {
      Static.regClass(23);
      cinitclone();
   }
   public static void cinitclone() {
      separatorIndex = 0;
   }

   public ItemMenu2(String title) {
      this.entries = new ObjectList();
      this.tooltip = new TextScroller(0);
      this.background = new ScrollBar();
      this.title = title;
      // Entry bound to action 0 on this menu, the same action the confirm button triggers.
      new Actor(Strings.confirmLabel, 0, this);
      activeMenu = new Actor(Strings.assignSlotLabel, 3, this);
      this.scroller = new Motion();
      this.visibleRows = 3;
      this.rowHeight = 32;
      // Rebuilt here because its width needs rowHeight and padding: the text starts after the icon
      // column, so with width 240, rowHeight 32 and padding 8 it gets 240 - (32 + 16 + 3) = 189
      // pixels.
      this.tooltip = new TextScroller(this.width - (this.rowHeight + (this.padding << 1) + 3));
   }

   public final void refresh() {
      this.currentItem = null;
      // Two extra rows make room for the header and the count row; with 10 entries, rowHeight 32,
      // height 200 and padding 8 the range is 320 - 200 + 24 + 64 = 208.
      int scrollRange = Player.itemList.size() * this.rowHeight - this.height + this.padding * 3 + (this.rowHeight << 1);
      this.scroller = new Motion(this.originX, this.originY, this.width, this.height, 0, 0, scrollRange, true);
      // The scroll bar sits one padding right of the panel, and its length is the height less
      // twice the padding.
      this.background.setBounds(this.originX + this.width + this.padding, this.originY + this.padding / 2, this.height - (this.padding << 1), -7967666);
      separatorIndex = 0;
      selectableCount = 0;

       // Counts are rebuilt from zero each time, so entries that were added or removed since the
       // last refresh are reflected.
       for (int index = 0; index < Player.itemList.size(); ++index) {
           Item item;
           if ((item = (Item) Player.itemList.get(index)).kind3 == 1 || item.kind3 == 4 || item.kind3 == 2) {
               ++separatorIndex;
           } else if (item.amount >= 0 && item.slot == 0) {
               ++selectableCount;
           }
       }

      this.showInfo = false;
      // When a selection can be shown the first row is picked; otherwise the index is -1 and the
      // entries are cleared, so no action buttons remain.
      if(GameCanvas.canShowMenu()) {
         this.selectedIndex = 0;
         this.selectEntry();
      } else {
         this.selectedIndex = -1;
         this.setEntries((ObjectList)null);
      }

   }

   /**
    * Action ids come from the entries built here: 0 confirm, 1 send a quantity, 2 ask for use
    * confirmation, 3 open the slot picker, 4 store the item in the slot given by param.
    */
   public final void onMouseDown(int action, int param) {
      switch(action) {
      case 0:
         if (this.currentItem != null) {
            // At the limit only a message is shown, and the entries are rebuilt from updateHeight.
            if(Player.stepX[this.currentItem.itemId] >= Item.slotLimit) {
               GameCanvas.showMessage(Strings.limitReachedMessage);
               this.entries = this.currentItem.updateHeight();
            } else if(Player.spawnDelay2 > 1) {
               this.pendingDialog = GameCanvas.createTextBox(Strings.quantityPrompt, new Actor(Strings.submitLabel, 1, 0, this), true, Strings.confirmLabel);
               GameCanvas.overlay = this.pendingDialog;
            } else if(Player.spawnDelay2 == 1) {
               this.onMouseDown(2, 0);
            }
         }
         break;
      case 1:
         if (this.currentItem != null) {
            int quantity = 0;
            // Param 0 comes from the quantity box and param 1 from the confirmation dialog, which
            // always sends 1.
            if(param == 0) {
               try {
                  quantity = Integer.parseInt(this.pendingDialog.inputField.getText());
                  // Negative or unparsable input becomes 1; zero is sent as is, and the short cast
                  // keeps only the low 16 bits of larger values.
                  if(quantity < 0) {
                     quantity = 1;
                  }
               } catch (Exception e) {
                  quantity = 1;
               }

               ServerPacketSender.getInstance().sendTargetByteShort(this.currentItem.itemId, (short)quantity);
               // All dialogs close after the request is sent.
               GameCanvas.closeAll();
            } else {
               ServerPacketSender.getInstance().sendTargetByteShort(this.currentItem.itemId, (short)1);
               GameCanvas.closeAll();
            }
         }
         break;
      case 2:
         // The confirm entry calls back into action 1 with param 1.
         GameCanvas.showDialogFromMenu(Strings.useConfirmText, new Actor(Strings.confirmLabel, 1, 1, this), true);
         break;
      case 3:
         if (this.currentItem != null && this.currentItem.amount > 0) {
            // Kind 1 is refused while TileMap.mode is 4, and kind 4 is refused in any other mode.
            if(this.currentItem != null && (TileMap.mode == 4 && this.currentItem.kind3 == 1 || TileMap.mode != 4 && this.currentItem.kind3 == 4)) {
               GameCanvas.showMessage(Strings.wrongModeMessage);
               return;
            }

            ObjectList slotEntries = new ObjectList();

             // Slot 2 is skipped, so four entries are offered for slots 0, 1, 3 and 4, each firing
             // action 4 with its slot index.
             for (int slot = 0; slot < 5; ++slot) {
                 if (slot != 2) {
                     Actor entry;
                     if (GameCanvas.hasPointerEvents) {
                         entry = new Actor(Strings.slotLabel + " " + (slot + 1), 4, slot, this);
                     } else if (DeviceConfig.customKeyLabels) {
                         entry = new Actor(Strings.slotLabel + " " + Strings.keyLabels[slot], 4, slot, this);
                     } else {
                         // Without pointer or custom labels the number shown is 2 * slot + 1, so
                         // slot 3 is labelled 7.
                         entry = new Actor(Strings.slotLabel + " " + ((slot << 1) + 1), 4, slot, this);
                     }

                     slotEntries.add(entry);
                 }
             }

            GameCanvas.selectPanel.show(slotEntries, 2, Strings.assignSlotLabel);
         }
         break;
      case 4:
    	  if (this.currentItem != null) {
    		  AttackInfo info;
    		  (info = new AttackInfo(this.currentItem.actionId, (short)-1)).itemId = this.currentItem.itemId;
    		  info.actionParam = this.currentItem.actionParam;
    		  info.isKindTwo = this.currentItem.kind3 == 2;
    		  Player.setSkillSlot(param, info, null);
    		  // The HUD cooldown is set to 100 right after the slot is filled.
    		  GameHud.skillCooldown = 100;
    	  }
      default:
      }
   }

   public final void update(Graphics2 g) {
      GameCanvas.clipToScreen(g);
      PanelRenderer.drawPanelFrame(g, this.originX, this.originY, this.width, this.height - this.padding, (byte)0, 4);
      // From here on drawing uses panel-local coordinates shifted up by the scroll target, so rows
      // are placed at their content positions.
      this.applyClip(g);
      int x = this.padding;
      int y = 0;
      PanelRenderer.drawTextLine(g, Strings.itemListTitle, x, y + this.rowHeight / 2 - 2, 0);
      y += this.rowHeight;
      // The frame top adds the header row, plus the count row when the selection is past the first
      // group.
      if(this.selectedIndex >= 0 && this.selectedIndex < Player.itemList.size() && Screen.isHardMode((byte)1)) {
         Graphics2 frameGraphics = g;
         int frameTop = this.rowHeight;
         if(this.selectedIndex >= separatorIndex) {
            frameTop += this.rowHeight;
         }
         frameGraphics.setColor(-330796);
         // Four one-pixel lines draw the left, right, top and bottom edges of the selected row.
         frameGraphics.fillRect(this.padding / 2, frameTop + this.selectedIndex * this.rowHeight, 1, this.rowHeight);
         frameGraphics.fillRect(this.width - this.padding / 2 - 1, frameTop + this.selectedIndex * this.rowHeight, 1, this.rowHeight);
         frameGraphics.fillRect(this.padding / 2 + 1, frameTop + this.selectedIndex * this.rowHeight - 1, this.width - this.padding - 1, 1);
         frameGraphics.fillRect(this.padding / 2 + 1, frameTop + this.selectedIndex * this.rowHeight + this.rowHeight, this.width - this.padding - 1, 1);
      }

      // Two rows of slack above the viewport; with target 96, rowHeight 32 and height 200 the rows
      // drawn are 1 to 8.
      int firstVisible = this.scroller.target / this.rowHeight - 2;
      int lastVisible = this.height / this.rowHeight + 1 + firstVisible;
      // with an empty first group the count line comes before the first item, as taps count it
      if(separatorIndex == 0) {
         PanelRenderer.drawTextLine(g, Strings.countLabel + ": " + selectableCount + "/" + Player.rank4, x, y + this.rowHeight / 2 - 6, 0);
         y += this.rowHeight;
      }

       // With no first group the count line comes right after the title, as the tap mapping has it.
       if (separatorIndex == 0) {
           PanelRenderer.drawTextLine(g, Strings.countLabel + ": " + selectableCount + "/" + Player.rank4, x, y + this.rowHeight / 2 - 6, 0);
           y += this.rowHeight;
       }

       // Rows out of range are not drawn but y still advances, so every row keeps the position the
       // tap mapping expects.
       for (int index = 0; index < Player.itemList.size(); ++index) {
           if (index >= firstVisible && index <= lastVisible) {
               Item item;
               String label = (item = (Item) Player.itemList.get(index)).name;
               // An amount of -1 marks an empty entry, drawn with a placeholder frame and name.
               if (item.amount == -1) {
                   PanelRenderer.frameSet.drawFrame(3, x + this.rowHeight / 2,
                           y + this.rowHeight / 2, 0, 3, g);
                   label = Strings.emptyEntryName;
               } else {
                   item.drawIcon(g, x + this.rowHeight / 2, y + this.rowHeight / 2);
               }

               if (item.amount == Item.slotLimit) {
                   label = item.name + Strings.fullSuffix;
               }

               if (item.amount < 0) {
                   GameFont.plain.drawString(g, label, x + this.rowHeight + this.padding, y + this.padding / 2 + 1, 0);
               } else if (this.selectedIndex == index && Screen.isHardMode((byte)1) && this.tooltip.scrolling) {
                   g.setClip(x + this.rowHeight + this.padding, y, this.tooltip.maxWidth - 1, this.rowHeight);
                   GameFont.text.drawString(g, label, x + this.rowHeight + this.padding - this.tooltip.offset,
                           y + this.padding / 2 + 1, 0);
                   // Restores the list clip after the narrow clip for the scrolling name.
                   applyClip(g);
               } else {
                   GameFont.text.drawString(g, label, x + this.rowHeight + this.padding, y + this.padding / 2 + 1, 0);
               }

               if (item.amount == -1) {
                   GameFont.hint.drawString(g, Strings.emptyEntryHint, x + this.rowHeight + this.padding, y + this.padding / 2 + GameCanvas.lineHeight + 1, 0);
               } else {
                   String status;
                   // Entries with slot 1 show a status by kind in place of the amount line.
                   if (item.slot == 1) {
                       if (item.kind3 == 1) {
                           status = Strings.kindOneStatus;
                       } else if (item.kind3 == 3) {
                           status = Strings.kindThreeStatus;
                       } else {
                           status = Strings.otherKindStatus;
                       }

                       GameFont.note.drawString(g, status, x + this.rowHeight + this.padding, y + this.padding / 2 + GameCanvas.lineHeight + 1, 0);
                   } else if (item.kind3 != 3 && item.kind3 != 2) {
                       if (item.amount == Item.slotLimit) {
                           GameFont.note.drawString(g, Strings.fullNote, x + this.rowHeight + this.padding, y + this.padding / 2 + GameCanvas.lineHeight + 1, 0);
                       } else if (GameCanvas.smallScreen) {
                           GameFont.note.drawString(g, Strings.amountLabel + ": " + item.amount + ("+" + Card.formatValue(item.bonus, (byte) 1)), x + this.rowHeight + this.padding, y + this.padding / 2 + GameCanvas.lineHeight + 1, 0);
                       } else {
                           GameFont.note.drawString(g, Strings.amountLabel + ": " + item.amount, x + this.rowHeight + this.padding, y + this.padding / 2 + GameCanvas.lineHeight + 1, 0);
                           GameHud.drawGauge(g, (byte) 3, item.bonus, 100, x + (this.rowHeight << 1), y + this.padding / 2 + GameCanvas.lineHeight + 1, 0, this.padding << 1, this.width / 2, 1, false, 0, false);
                       }
                   } else {
                       GameFont.note.drawString(g, Strings.amountLabel + ": " + item.amount + " " + item.getTypeName(), x + this.rowHeight + this.padding, y + this.padding / 2 + GameCanvas.lineHeight + 1, 0);
                   }

                   if (item.progress > 0) {
                       int barHeight;
                       // Progress maps to a bar height of at most 22: 37 gives 8, 50 gives 11, and
                       // 100 or more gives 22.
                       if ((barHeight = item.progress / 5) < 20) {
                           ++barHeight;
                       } else if (barHeight == 20) {
                           barHeight += 2;
                       } else {
                           barHeight = 22;
                       }

                       // Only the lower barHeight rows of the 22-pixel sprite are drawn, so the
                       // bar grows upward as progress rises.
                       g.drawRegion(PanelRenderer.sprite40, 0, 22 - barHeight, 22, barHeight, 0, x + this.rowHeight / 2, y + this.rowHeight / 2 + 11, 33);
                   }
               }
           }

           y += this.rowHeight;
           // the first group is followed by an extra row with the count line
           if (index == separatorIndex - 1) {
               // The count row follows the last entry of the first group and pushes later rows
               // down one row.
               PanelRenderer.drawTextLine(g, Strings.countLabel + ": " + selectableCount + "/" + Player.rank4, x, y + this.rowHeight / 2 - 6, 0);
               y += this.rowHeight;
           }
       }

      // Clip and translation are reset so the scroll bar, info box and entries can draw outside
      // the list area.
      GameCanvas.clipToScreen(g);
      if(Screen.isHardMode((byte)1)) {
         // The scroll bar is only drawn when the content is taller than the panel.
         if(this.scroller.maxPos > 0) {
            this.background.paint(g);
         }

         if(this.showInfo && this.currentItem != null) {
            boolean highlight = false;
            if(this.currentItem.kind3 == 1 || this.currentItem.kind3 == 4) {
               highlight = true;
            }

            // Kinds 1 and 4 are drawn highlighted.
            drawItem(g, this.currentItem, null, (byte)0, this.tooltipX, this.tooltipY, highlight);
         }

          if (this.entries != null && GameCanvas.canAcceptInput()) {
              for (int index = 0; index < this.entries.size(); ++index) {
                  Actor entry;
                  (entry = (Actor) this.entries.get(index)).update(g, entry.anchorX, entry.anchorY);
              }
          }

         super.update(g);
      }
   }

   /**
    * Clips to the inside of the frame and moves the origin to the panel corner, then up by the
    * scroll target.
    */
   private void applyClip(Graphics2 g) {
      GameCanvas.clipToScreen(g);
      g.setClip(this.originX + 2, this.originY + 1, this.width - 4, this.height - 1 - this.padding - 1);
      g.translate(this.originX, this.originY);
      g.translate(0, -this.scroller.target);
   }

   public final void onShow() {
      // The target is compared before and after settling to see whether the list is still moving.
      int previousTarget = this.scroller.target;
      this.scroller.settle();
      this.background.setScroll(this.scroller.target, this.scroller.maxPos);
      // The timer only advances while the list is still and an item is selected; any movement
      // hides the info box.
      if(this.scroller.target == previousTarget && !this.scroller.active) {
         if(this.currentItem != null) {
            this.advanceTimer();
         }
      } else {
         this.showInfo = false;
      }

      // The name scroll advances on every call, whether or not the list moved.
      this.tooltip.step();
   }

   public final void handleKeyButtons() {
      boolean moved = false;
       if (GameCanvas.isActionGroupHeld(1)) {
           --this.selectedIndex;
           GameCanvas.releaseActionGroup(1);
           moved = true;
       } else if (GameCanvas.isActionGroupHeld(3)) {
           ++this.selectedIndex;
           GameCanvas.releaseActionGroup(3);
           moved = true;
       }

       // Groups 0 and 2 are consumed here and call Screen.setDifficulty(0) without moving the
       // selection.
       if (GameCanvas.isActionGroupHeld(0) || GameCanvas.isActionGroupHeld(2)) {
           Screen.setDifficulty((byte) 0);
           GameCanvas.releaseActionGroup(0);
           GameCanvas.releaseActionGroup(2);
       }

       if(moved) {
         // The index is clamped to the last entry; a negative result means nothing is selected.
         this.selectedIndex = PanelRenderer.clampIndex(this.selectedIndex, Player.itemList.size() - 1, false);
         if(this.selectedIndex >= 0) {
            if(GameCanvas.canShowMenu()) {
               // Centres the row, counting the header and count rows; index 4 with rowHeight 32,
               // height 200 and separatorIndex 2 gives 6 * 32 - 100 + 32 = 124.
               int scrollPos = (this.selectedIndex + 2) * this.rowHeight - this.height / 2;
               if(this.selectedIndex >= separatorIndex) {
                  scrollPos += this.rowHeight;
               }

               this.scroller.setPos(scrollPos);
            }

            this.selectEntry();
            this.showInfo = false;
         } else {
            this.currentItem = null;
         }
      }

      super.handleKeyButtons();
      // The base key handling runs after the selection change, then the left key handler.
      this.handleKeyLeft();
   }

   public final void handleClick() {
      // The pointer is followed first so a drag scrolls the list.
      this.scroller.trackX();
      int row;
      if(GameCanvas.tapped && Player.itemList.size() > 0 && GameCanvas.isPointInRect(this.originX, this.originY, this.width, this.height)) {
         // row 0 is the header and the row after the first group is the count line
         if((row = (GameCanvas.pointerY - this.originY + this.scroller.target) / this.rowHeight) != 0 && row != separatorIndex + 1) {
            if(row > separatorIndex) {
               row -= 2;
            } else {
               --row;
            }

            if(row != this.selectedIndex && row >= 0 && row < Player.itemList.size()) {
               this.selectedIndex = row;
               this.selectEntry();
            }
         }

         // The tap is consumed here, even when it falls on the header or count row.
         GameCanvas.tapped = false;
      }

       if (this.entries != null) {
           // Entries take input every call, even when the tap was outside the list.
           for (int index = 0; index < this.entries.size(); ++index) {
               Actor entry;
               (entry = (Actor) this.entries.get(index)).handleInput();
           }
       }

      super.handleClick();
   }

   /**
    * Out-of-range indexes leave the current item unchanged.
    */
   private void selectEntry() {
      if(this.selectedIndex >= 0 && this.selectedIndex < Player.itemList.size()) {
         Item item;
         if((item = (Item) Player.itemList.get(this.selectedIndex)).amount == -1) {
            this.currentItem = null;
            return;
         }

         // Entries and the name scroll are rebuilt only when the item changes, so selecting the
         // same row again keeps them.
         if(this.currentItem == null || this.currentItem != item) {
            this.currentItem = item;
            if(this.currentItem != null) {
               this.setEntries(this.currentItem.updateHeight());
            }

            this.tooltip.setText(item.name, GameFont.itemName);
         }
      }
   }

   public final void onTimeout() {
      // An empty entry is not placed; a null selection goes on to the checks below.
      if(this.currentItem == null || this.currentItem.amount != -1) {
         if(this.currentItem != null) {
            this.currentItem.buildDescription(this.currentItem.lineWidth);
         }

         // Places the info box below the selected row, adding one row for the header and
         // subtracting the scroll target to get screen position.
         placeAt(this.currentItem, this.originX + leftInset, this.originY + (this.selectedIndex + 1) * this.rowHeight - this.scroller.target + 1 + (this.padding << 1));
      }

   }

   /**
    * Both button sets are reset first so buttons from the previous item do not remain.
    */
   private void setEntries(ObjectList entries) {
      this.leftButton = null;
      this.centerButton = null;
      this.entries.clear();
      if(entries != null) {
         Actor entry;
         // On pointer devices the given list becomes the panel's entries, each is positioned by
         // placeSlot, and the first two also act as the lower buttons.
         if(GameCanvas.hasPointerEvents) {
            this.entries = entries;
            for (int i = 0; i < this.entries.size(); ++i) {
               entry = PanelRenderer.placeSlot(entry = (Actor) this.entries.get(i), i);
               if (i == 0) {
                  this.lowerLeftButton = entry;
               }

               if (i == 1) {
                  this.lowerMiddleButton = entry;
               }
            }
         } else {
            // On key devices the list is not kept: the first entry becomes the center button and
            // the second the left button.
            for (int i = 0; i < entries.size(); ++i) {
               entry = (Actor) entries.get(i);
               if (i == 0) {
                  this.centerButton = entry;
               }

               if (i == 1) {
                  this.leftButton = entry;
               }
            }
         }

      }
   }

   /**
    * Resets the shared menu entry and counts, since they are static and outlive any one panel.
    */
   public static void clears() {
      activeMenu = null;
      separatorIndex = 0;
      selectableCount = 0;
   }
}
