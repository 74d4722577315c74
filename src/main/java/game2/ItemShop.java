/*
 * Shows a singleton list menu over GameData.dropList, whose entries are Buff objects. getInstance
 * creates it lazily, and clears drops it. onSelect and onCancel build popup menus for the
 * highlighted row from buttons this class and MenuBase own. The buttons' action codes come back to
 * onMouseDown, which sends a server packet, opens text input or opens a dialog. paintEntry draws
 * each row. onShow refreshes the members' bars from the world units every 100th frame.
 */
package game2;

import com.dorverio.onepiece4.Graphics2;
import com.dorverio.onepiece4.ObjectList;
import game2.com.dorverio.onepiece.TextUtil;

public final class ItemShop extends MenuBase {
   private Actor backButton2;
   private Actor sellButton;
   private Actor useButton;
   private Actor equipButton;
   private Actor closeButton;
   /**
    * Built on first use by getInstance and reset to null by clears, so the next call builds a new
    * menu.
    */
   public static ItemShop instance;

   static {
      Static.regClass(67);
      cinitclone();
   }

   public static ItemShop getInstance() {
      if(instance == null) {
         return instance = new ItemShop((byte)-1, GameData.dropList);
      } else {
         return instance;
      }
   }

   private ItemShop(byte style, ObjectList list) {
      super((byte)-1, list, Strings.shopTitle, 180, 180);
      // The action codes 3, 7, 8, 9 and 10 given to these buttons are the cases onMouseDown
      // handles itself; any other code goes to MenuBase.
      this.backButton2 = new Actor(Strings.removeLabel, 3, 0, this);
      // Three of the labels join two strings with a single space between them.
      this.sellButton = new Actor((new StringBuffer(String.valueOf(Strings.leaveLabel))).append(" ").append(Strings.groupLabel).toString(), 7, 0, this);
      this.useButton = new Actor((new StringBuffer(String.valueOf(Strings.disbandLabel))).append(" ").append(Strings.groupLabel).toString(), 8, 0, this);
      this.equipButton = new Actor((new StringBuffer(String.valueOf(Strings.inviteLabel))).append(" ").append(Strings.groupLabel).toString(), 9, 0, this);
      this.closeButton = new Actor(Strings.messageLabel, 10, 0, this);
      // The three lower softkey slots reuse buttons inherited from MenuBase.
      this.lowerRightButton = this.okButton;
      this.lowerLeftButton = this.scrollButton;
      this.lowerMiddleButton = this.backButton;
   }

   /**
    * Focus goes back to the first row only when GameCanvas.canShowMenu allows it. The call below
    * passes action 0, which falls through to MenuBase.onMouseDown.
    */
   public final void onShown() {
      if(GameCanvas.canShowMenu()) {
         this.focusIndex = 0;
      }

      this.onMouseDown(0, this.widgets);
   }

   public final void onMouseDown(int action, int param) {
      switch(action) {
      case 3:
         // With nothing selected, code 3 sends nothing.
         if(this.selected != null) {
            ServerPacketSender.getInstance().sendOptionalShort((byte)2, (short)this.selected.key);
            return;
         }

         return;
      case 7:
         // Codes 7 and 8 send the player's own typeId with sub-codes 2 and 3. Code 3 sends the
         // selected row's key with sub-code 2.
         ServerPacketSender.getInstance().sendOptionalShort((byte)2, WorldScene.gameState.typeId);
         return;
      case 8:
         ServerPacketSender.getInstance().sendOptionalShort((byte)3, WorldScene.gameState.typeId);
         return;
      case 9:
         // Code 9 opens the shared text input with this menu as its target, through getInstance.
         GameCanvas.textInput.setup(Strings.groupLabel, "", "", (byte)0, true);
         GameCanvas.textInput.open(getInstance());
         return;
      case 10:
         Dialog dialog = new Dialog();
         dialog.setSource(WorldScene.gameState.chatLog);
         GameCanvas.openDialog(dialog);
         return;
      default:
         super.onMouseDown(action, param);
      }
   }

   /**
    * An empty list does nothing. The player's own row, whose key equals gameState.typeId, gets no
    * popup. The role comes from the player's own entry in dropList and defaults to 1 when that
    * entry is missing. Only role 1 adds the code 3 button.
    */
   public final void onSelect() {
      if(this.entries.size() == 0) {
         return;
      } else {
         this.selected = (Buff)this.entries.get(this.selectedRow);
         if(this.selected != null && this.selected.key != WorldScene.gameState.typeId) {
            ObjectList buttons = new ObjectList();
            Buff own = Buff.findById(WorldScene.gameState.typeId, GameData.dropList);
            byte role = 1;
            if(own != null) {
               role = own.role;
            }

            buttons.add(this.actionButton);
            buttons.add(this.cancelButton);
            buttons.add(this.extraButton);
            if(role == 1) {
               buttons.add(this.backButton2);
            }

            GameCanvas.popupMenu.showMenu(buttons, 2, this.selected.name);
         }
      }
   }

   /**
    * Unlike onSelect, this also opens for the player's own row. Without pointer events it adds the
    * code 3 button (for role 1) and the three MenuBase buttons, so one key-driven popup holds
    * every option.
    */
   public final void onCancel() {
      if(this.entries.size() == 0) {
         return;
      } else {
         this.selected = (Buff)this.entries.get(this.selectedRow);
         if(this.selected != null) {
            ObjectList buttons;
            (buttons = new ObjectList()).add(this.sellButton);
            buttons.add(this.equipButton);
            buttons.add(this.closeButton);
            Buff own = Buff.findById(WorldScene.gameState.typeId, GameData.dropList);
            byte role = 1;
            if(own != null) {
               role = own.role;
            }

            if(role == 1) {
               buttons.add(this.useButton);
               if(!GameCanvas.hasPointerEvents) {
                  buttons.add(this.backButton2);
               }
            }

            if(!GameCanvas.hasPointerEvents) {
               buttons.add(this.actionButton);
               buttons.add(this.cancelButton);
               buttons.add(this.extraButton);
            }

            GameCanvas.popupMenu.showMenu(buttons, 2, this.selected.name);
         }
      }
   }

   public final void paintEntry(Graphics2 graphics, Buff entry, int x, int y, int highlight, int index) {
      String label = entry.name;
      // A negative displayNumber shows the bare name. With name "A" and 3, the label is "A - 3".
      if(entry.displayNumber >= 0) {
         label = (new StringBuffer(String.valueOf(label))).append(" - ").append(entry.displayNumber).toString();
      }

      // A highlight of 0 draws through PanelRenderer; any other value uses the highlight font.
      if(highlight == 0) {
         PanelRenderer.drawText(graphics, label, x, y, 0, (byte)0, (byte)7);
      } else {
         TextUtil.highlightFont.drawString(graphics, label, x, y, 0);
      }

      // The bar is drawn 12 pixels below the label from barValue and barMax. The detail line sits
      // 19 pixels below, indented by padding.
      GameHud.drawBar(graphics, (byte)1, entry.barValue, entry.barMax, x, y + 12, 0, 6, 66, -1, false, 0, false);
      TextUtil.detailFont.drawString(graphics, (new StringBuffer(String.valueOf(TileMap.stringAt(entry.typeId)))).append(" ").append(Strings.infoSeparator).append(" ").append(TileMap.nextByte((byte)entry.slot)).toString(), x + this.padding, y + 19, 0);
   }

   public final void onShow() {
      super.onShow();
      // Every 100th frame each unit is checked against every member, so the cost is units ×
      // members. Only units with teamId 0 whose typeId equals a member key update that member's
      // hp, maxHp and level.
      if(GameCanvas.frameCounter % 100 == 0) {
         for(int i = 0; i < WorldScene.units.size(); ++i) {
            Creature2 unit = (Creature2)WorldScene.units.get(i);

            for(int j = 0; j < GameData.dropList.size(); ++j) {
               Buff member;
               if((member = (Buff)GameData.dropList.get(j)).key == unit.typeId && unit.teamId == 0) {
                  member.setPosition(unit.hp, unit.maxHp, unit.level);
               }
            }
         }
      }
   }

   public static void cinitclone() {
   }

   public static void clears() {
      instance = null;
   }
}
