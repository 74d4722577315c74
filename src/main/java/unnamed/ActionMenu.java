/*
 * Implements a grid panel of item entries whose behaviour depends on the byte key given to the
 * constructor. The constructor fills a shared preview Actor (stateCache) from the hero's
 * equipment, builds the static action buttons and lays out the grid. onPress dispatches the
 * numeric action code carried by a pressed MenuItem: it opens confirmation, quantity or sub-list
 * dialogs, or sends packets built from the key and the selected entry. getItems makes the entry at
 * selectedIndex the selectedItem and changes the preview to match it; onShow relabels entries and
 * then calls getItems. clears() nulls all the shared statics, and cinitclone() must recreate
 * stateCache before a menu with a previewing key is built again.
 */
package unnamed;

import com.dorverio.onepiece.Graphics2;
import com.dorverio.onepiece.ObjectList;

public final class ActionMenu extends ItemGridPanel {
   /**
    * The button fields are static, so each new ActionMenu overwrites them and they end up
    * belonging to the most recently constructed menu.
    */
   public static MenuItem confirmButton;
   public static MenuItem cancelButton;
   public static MenuItem upgradeButton;
   public static MenuItem repairButton;
   public static MenuItem dismissButton;
   public static MenuItem renameButton;
   public static MenuItem infoButton;
   public static MenuItem moveButton;
   private static MenuItem sellButton;
   private static MenuItem dropButton;
   /**
    * Shared preview Actor whose equipment ids copy the hero's, with one slot overridden by the
    * selected entry; drawSlot draws it for keys 103, 105, 112, 113 and 114.
    */
   private static Actor stateCache;
   /**
    * Preset quantities for the action-4 dialog; each becomes a button with action 14 whose
    * argument is the amount.
    */
   private int[] amounts = new int[]{1, 5, 20};

   static {
      Static.regClass(83);
      cinitclone();
   }

   public static void cinitclone() {
      // Recreates the preview so the class can be used again after clears() has set it to null.
      stateCache = new Actor();
   }

   public ActionMenu(String title, ObjectList entries, byte key, int columns) {
      super(title, entries, entries.size(), columns);
      this.lastKey = key;
      // The stack limit is 1 for every key except 6, which gets 8.
      this.maxStack = 1;
      if(this.lastKey == 6) {
         this.maxStack = 8;
      }

      // Keys 103 and 112 copy five equipment ids into the preview, while 105, 113 and 114 go
      // through applyState, which also copies hatId; slot -1 means no slot is overridden.
      if(this.lastKey == 103) {
         setStateValue(-1, 0);
      } else if(this.lastKey == 112) {
         setStateValue(-1, 0);
      } else if(this.lastKey == 105 || this.lastKey == 113 || this.lastKey == 114) {
         applyState(-1, null);
      }

      upgradeButton = new MenuItem(Strings.upgradeLabel, 11, this);
      repairButton = new MenuItem(Strings.repairLabel, 12, this);
      dismissButton = new MenuItem(Strings.dismissLabel, 13, this);
      renameButton = new MenuItem(Strings.renameLabel, 13, this);
      ItemGridPanel panel = this;
      ActionMenu.infoButton = new MenuItem(Strings.actionLabel, 3, 1, panel);
      cancelButton = new MenuItem(Strings.confirmLabel, 4, panel);
      confirmButton = new MenuItem(Strings.confirmLabel, 3, 0, panel);
      moveButton = new MenuItem(Strings.actionLabel, 3, 2, panel);
      sellButton = new MenuItem(Strings.useLabel, 15, panel);
      dropButton = new MenuItem(Strings.menuTitle, 16, panel);
      // Action 10 opens the sub-item list of the selected entry.
      panel.activeEntry = new MenuItem(Strings.actionLabel, 10, panel);
      if(panel.lastKey == 113 || panel.lastKey == 114) {
         ActionMenu.infoButton = new MenuItem(Strings.actionLabel, 3, 3, panel);
      }

      this.layoutItems();
   }

   /**
    * action is the MenuItem's action code and arg is its optional second value; codes 3, 4, 5, 6
    * and 13 return early when no entry is selected, but code 14 does not check.
    */
   public final void onPress(int action, int arg) {
      String text;
      switch(action) {
      case 3:
         if(super.selectedItem == null) {
            return;
         }

         // With arg 1 the price shows cost with countUnit; a cost of 0 falls back to spriteX with
         // amountUnit, so cost 0 and spriteX 50 gives "50 " followed by amountUnit.
         if(arg == 1) {
            text = (new StringBuffer(String.valueOf(super.selectedItem.cost))).append(" ").append(Strings.countUnit).toString();
            if(super.selectedItem.cost == 0) {
               text = (new StringBuffer(String.valueOf(super.selectedItem.spriteX))).append(" ").append(Strings.amountUnit).toString();
            }

            PirateWarCanvas.showDialogWithButton((new StringBuffer(String.valueOf(Strings.confirmPrefix))).append(super.selectedItem.name).append("?\n").append(Strings.quantityLabel).append(" ").append(text).append(".").toString(), new MenuItem(Strings.confirmLabel, 5, 1, this), true);
            return;
         }

         if(arg == 2) {
            // A spriteX of 0 leaves the quantity out of the removal prompt entirely.
            if(super.selectedItem.spriteX == 0) {
               PirateWarCanvas.showDialogWithButton((new StringBuffer(String.valueOf(Strings.removePrefix))).append(super.selectedItem.name).append(Strings.removeSuffix).toString(), new MenuItem(Strings.actionLabel, 5, 1, this), true);
               return;
            }

            PirateWarCanvas.showDialogWithButton((new StringBuffer(String.valueOf(Strings.removePrefix))).append(super.selectedItem.name).append(Strings.removeSuffix).append(" ").append(Strings.quantityLabel).append(" ").append(super.selectedItem.spriteX).append(" ").append(Strings.amountUnit).append(".").toString(), new MenuItem(Strings.actionLabel, 5, 1, this), true);
            return;
         }

         if(arg == 3) {
            PirateWarCanvas.showDialogWithButton((new StringBuffer(String.valueOf(Strings.removePrefix))).append(super.selectedItem.name).append("?").toString(), new MenuItem(Strings.actionLabel, 5, 1, this), true);
            return;
         }

         // Any other arg asks to confirm exactly one unit.
         PirateWarCanvas.showDialogWithButton((new StringBuffer(String.valueOf(Strings.confirmPrefix))).append("1 ").append(super.selectedItem.name).append("?").toString(), new MenuItem(Strings.confirmLabel, 5, 1, this), true);
         return;
      case 4:
         if(super.selectedItem == null) {
            return;
         }

         ObjectList options = new ObjectList();
         String priceText;
         // A positive cost wins; otherwise spriteX is shown, even when it is also zero.
         if(super.selectedItem.cost > 0) {
            priceText = (new StringBuffer("(")).append(super.selectedItem.cost).append(" ").append(Strings.countUnit).append(" / 1 ").append(Strings.perLabel).append(")").toString();
         } else {
            priceText = (new StringBuffer("(")).append(super.selectedItem.spriteX).append(" ").append(Strings.amountUnit).append(" / 1 ").append(Strings.perLabel).append(")").toString();
         }

         // one quantity button per preset amount
         for(int i = 0; i < this.amounts.length; ++i) {
            MenuItem option = new MenuItem((new StringBuffer("x")).append(this.amounts[i]).toString(), 14, this.amounts[i], this);
            // Pointer-driven devices give each quantity button a stacks value of 3.
            if(PirateWarCanvas.hasPointerEvents) {
               option.stacks = 3;
            }

            options.add(option);
         }

         text = (new StringBuffer(String.valueOf(Strings.listTitle))).append("\n").append(priceText).toString();
         PirateWarCanvas.showDialogWithTitle(text, options, true, super.selectedItem.name);
         return;
      case 5:
         if(super.selectedItem == null) {
            return;
         }

         // Action 5 is the confirm button of the dialogs above, and it always sends a quantity of
         // 1.
         GamePacketSender.getInstance().sendByteTwoShorts(this.lastKey, super.selectedItem.itemId, (short)1);
         PirateWarCanvas.showPrompt(Strings.successMessage, true);
         return;
      case 6:
         if(super.selectedItem == null) {
            return;
         }

         // The typed quantity falls back to 1 when it is negative or does not parse; 0 is sent as
         // is, and values outside the short range wrap on the cast, so 40000 becomes -25536.
         int count = 0;

         try {
            count = Integer.parseInt(MovingObject.inputField.getText());
            if(count < 0) {
               count = 1;
            }
         } catch (Exception e) {
            count = 1;
         }

         PirateWarCanvas.clearScreens();
         PirateWarCanvas.showSimpleDialog(Strings.successMessage);
         GamePacketSender.getInstance().sendByteTwoShorts(this.lastKey, super.selectedItem.itemId, (short)count);
         return;
      case 10:
         ObjectList subItems;
         // When getItems returns null the switch breaks and nothing is shown.
         if((subItems = this.getItems()) != null) {
            PirateWarCanvas.popupB.showList(subItems, 2, Strings.menuTitle);
            return;
         }
         break;
      case 11:
         GamePacketSender.getInstance().sendByteD((byte)1);
         return;
      case 12:
         GamePacketSender.getInstance().sendByteD((byte)0);
         return;
      case 13:
         if(super.selectedItem == null) {
            return;
         }

         GamePacketSender.getInstance().sendFlagged(super.selectedItem.itemId, super.selectedItem.category);
         PirateWarCanvas.showSimpleDialog(Strings.successMessage);
         return;
      case 14:
         // Quantity presses are throttled: one is sent only when cooldown is zero or below, which
         // then sets it to 5, and presses made while cooldown is positive are dropped.
         if(super.cooldown <= 0) {
            GamePacketSender.getInstance().sendByteTwoShorts(this.lastKey, super.selectedItem.itemId, (short)arg);
            super.cooldown = 5;
            return;
         }

         return;
      case 15:
         GamePacketSender.getInstance().sendByteShortByte((byte)7, (short)0, (byte)0);
         return;
      case 16:
         ActionMenu menu = this;
         ObjectList forgeOptions = new ObjectList();
         forgeOptions.add(new MenuItem(Strings.socketLabel, 17, 9, menu));
         forgeOptions.add(new MenuItem(Strings.reforgeLabel, 17, 12, menu));
         forgeOptions.add(new MenuItem(Strings.sharpenLabel, 17, 10, menu));
         forgeOptions.add(new MenuItem(Strings.appraiseLabel, 17, 13, menu));
         PirateWarCanvas.popupA.showList(forgeOptions, 2, Strings.menuTitle);
         return;
      case 17:
         GamePacketSender.getInstance().sendByteShortByte((byte)arg, (short)0, (byte)0);
      }

   }

   /**
    * Returns null when the selected slot is empty. In that case selectedItem keeps its old value,
    * and the preview goes back to the hero's hand or body for keys 103 and 112 and is fully reset
    * for 105; keys 113 and 114 leave it unchanged.
    */
   public final ObjectList getItems() {
      ObjectList result = null;
      ItemEntry entry;
      if((entry = (ItemEntry)super.items.get(super.selectedIndex)) != null) {
         super.selectedItem = entry;
         // The sub-items depend on both the entry and this menu's key.
         result = super.selectedItem.getSubItemsOf(this.lastKey);
         if(this.lastKey == 103) {
            setStateValue(7, super.selectedItem.iconId);
         } else if(this.lastKey == 112) {
            setStateValue(6, super.selectedItem.iconId);
         } else if(this.lastKey == 105 || this.lastKey == 113 || this.lastKey == 114) {
            applyState(7, super.selectedItem.extraIcons);
         }
      } else if(this.lastKey == 103) {
         setStateValue(7, BattleScreen.hero.handId);
      } else if(this.lastKey == 112) {
         setStateValue(6, BattleScreen.hero.bodyId);
      } else if(this.lastKey == 105) {
         applyState(-1, null);
      }

      return result;
   }

   public final void drawItemOverlay(Graphics2 g, ItemEntry entry, int x, int y) {
      // The overlay is drawn only on the entry that matches dragItem by category and itemId, and
      // only when the key is 101.
      if(super.dragItem != null && entry.category == super.dragItem.category && entry.itemId == super.dragItem.itemId) {
         if(this.lastKey == 101) {
            g.drawImage(GameHud.hudImage11, x, y, 40);
            return;
         }
      }

   }

   public final void drawSlot(Graphics2 g, int x, int y) {
      // Key 102 draws one icon per hero frame slot, using the selected entry's statValue in the
      // slot equal to its markedFlag, and then draws a last icon with id 0 in slot 100.
      if(this.lastKey == 102) {
         if(BattleScreen.hero.frameIds != null) {
            for(int i = 0; i < BattleScreen.hero.frameIds.length; ++i) {
               if(super.selectedItem != null && i == super.selectedItem.markedFlag) {
                  Renderer.drawSlotIcon(g, super.selectedItem.statValue, super.selectedItem.markedFlag, x, y, 0, 0);
               } else {
                  Renderer.drawSlotIcon(g, BattleScreen.hero.frameIds[i], i, x, y, 0, 0);
               }
            }

            Renderer.drawSlotIcon(g, (short)0, 100, x, y, 0, 0);
         }

      } else {
         if(this.lastKey == 103 || this.lastKey == 105 || this.lastKey == 112 || this.lastKey == 113 || this.lastKey == 114) {
            // The preview is drawn 4 pixels below the slot origin.
            stateCache.drawFrame(g, x, y + 4, 0, true);
         }

      }
   }

   /**
    * Only the first entry that matches both category and itemId is reset. Zeroing cost and spriteX
    * makes later onShow passes, which touch only such entries, relabel it; when nothing matches,
    * nothing changes.
    */
   public final void resetUnit(short itemId, byte category) {
      for(int i = 0; i < super.items.size(); ++i) {
         ItemEntry entry;
         if((entry = (ItemEntry)super.items.get(i)).category == category && entry.itemId == itemId) {
            entry.cost = 0;
            entry.spriteX = 0;
            entry.lines.clear();
            entry.insertLine(Strings.idleText, (byte)1);
            entry.dirty = true;
            // Clearing lines also removes the tooltip text, so it is wrapped back in when the
            // tooltip is non-empty.
            if(entry.tooltip.length() > 0) {
               entry.addWrapped(entry.tooltip);
            }

            entry.spriteIndex = 1;
            return;
         }
      }

   }

   public final void onShow() {
      // Each branch relabels only entries whose cost and spriteX are both 0, marking one active
      // with sprite 4 and the rest idle with sprite 1.
      if(this.lastKey == 103 || this.lastKey == 112) {
         // Key 103 compares entries with the hero's handId, and key 112 with bodyId.
         short equippedId = BattleScreen.hero.handId;
         if(this.lastKey == 112) {
            equippedId = BattleScreen.hero.bodyId;
         }

         for(int i = 0; i < super.items.size(); ++i) {
            ItemEntry entry;
            if((entry = (ItemEntry)super.items.get(i)).cost == 0 && entry.spriteX == 0) {
               entry.lines.clear();
               if(entry.iconId == equippedId) {
                  entry.insertLine(Strings.activeText, (byte)4);
                  entry.spriteIndex = 4;
               } else {
                  entry.insertLine(Strings.idleText, (byte)1);
                  entry.spriteIndex = 1;
               }
            }
         }
      } else if(this.lastKey == 102 && BattleScreen.hero.frameIds != null) {
         for(int i = 0; i < super.items.size(); ++i) {
            ItemEntry entry;
            if((entry = (ItemEntry)super.items.get(i)).cost == 0 && entry.spriteX == 0) {
               for(int slot = 0; slot < BattleScreen.hero.frameIds.length; ++slot) {
                  // An entry's markedFlag chooses the frame slot it is compared against, so
                  // entries whose flag falls outside the hero's slots keep their old lines.
                  if(entry.markedFlag == slot) {
                     entry.lines.clear();
                     if(entry.statValue == BattleScreen.hero.frameIds[slot]) {
                        entry.spriteIndex = 4;
                        entry.insertLine(Strings.activeText, (byte)4);
                     } else {
                        entry.spriteIndex = 1;
                        entry.insertLine(Strings.idleText, (byte)1);
                     }
                  }
               }
            }
         }
      } else if(this.lastKey == 105 || this.lastKey == 113) {
         for(int i = 0; i < super.items.size(); ++i) {
            ItemEntry entry;
            if((entry = (ItemEntry)super.items.get(i)).cost == 0 && entry.spriteX == 0) {
               entry.lines.clear();
               if(entry.itemId == Player.lastWeaponId) {
                  entry.insertLine(Strings.activeText, (byte)4);
                  entry.spriteIndex = 4;
                  entry.dirty = true;
                  if(entry.tooltip.length() > 0) {
                     entry.addWrapped(entry.tooltip);
                  }
               } else {
                  entry.insertLine(Strings.idleText, (byte)1);
                  entry.spriteIndex = 1;
                  entry.dirty = true;
                  if(entry.tooltip.length() > 0) {
                     entry.addWrapped(entry.tooltip);
                  }
               }
            }
         }
      }

      // After relabelling, reselecting refreshes the sub-list and the preview for the current
      // selection.
      this.setItems(this.getItems());
   }

   /**
    * Slot -1 copies the hero's body, hand, head, legs and weapon ids, but not hatId, and does
    * nothing when there is no hero; slot 7 overrides only handId, slot 6 only bodyId, and other
    * slots are ignored.
    */
   private static void setStateValue(int slot, int value) {
      Actor cache;
      if(slot == -1) {
         if(BattleScreen.hero != null) {
            cache = stateCache;
            stateCache.bodyId = BattleScreen.hero.bodyId;
            cache.handId = BattleScreen.hero.handId;
            cache.headId = BattleScreen.hero.headId;
            cache.legsId = BattleScreen.hero.legsId;
            cache.weaponId = BattleScreen.hero.weaponId;
         }
      } else {
         if(slot == 7) {
            stateCache.handId = (short)value;
            return;
         }

         if(slot == 6) {
            stateCache.bodyId = (short)value;
            return;
         }
      }

   }

   /**
    * Always copies six hero ids, hatId included, before merging; slot only decides whether the
    * icon array is merged.
    */
   private static void applyState(int slot, short[] icons) {
      if(BattleScreen.hero != null) {
         Actor cache = stateCache;
         stateCache.bodyId = BattleScreen.hero.bodyId;
         cache.handId = BattleScreen.hero.handId;
         cache.headId = BattleScreen.hero.headId;
         cache.legsId = BattleScreen.hero.legsId;
         cache.weaponId = BattleScreen.hero.weaponId;
         cache.hatId = BattleScreen.hero.hatId;
      }

      if(slot != -1) {
         stateCache.mergeEquipment(icons);
      }

   }

   /**
    * Key 6 returns sellButton (action 15), key 111 returns dropButton (action 16), and every other
    * key returns null.
    */
   public final MenuItem getSelectedEntry() {
      if(this.lastKey == 6) {
         return sellButton;
      } else {
         return this.lastKey == 111? dropButton : null;
      }
   }

   /**
    * Releases every shared static; stateCache must be recreated through cinitclone before a
    * previewing key is constructed or drawn again.
    */
   public static void clears() {
      confirmButton = null;
      cancelButton = null;
      upgradeButton = null;
      repairButton = null;
      dismissButton = null;
      renameButton = null;
      infoButton = null;
      moveButton = null;
      sellButton = null;
      dropButton = null;
      stateCache = null;
   }
}
