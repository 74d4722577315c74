/*
 * Single shared menu over GameData.partyMembers. It builds its button row by input type and turns
 * button actions into server packets: action 10 sends a use request for the selected entry's key,
 * and action 11 sends a drop request. Choosing a row, or cancelling, hands GameCanvas.sender a
 * titled list of context actions. Each row shows a rank icon, the name with its level, a note line
 * and an equipment set.
 */
package game2;

import com.dorverio.onepiece4.Fonts;
import com.dorverio.onepiece4.Graphics2;
import com.dorverio.onepiece4.ObjectList;

public final class PartyPanel extends MenuBase {
   public static boolean pendingRefresh;
   private Actor useButton = new Actor(Strings.useLabel, 10, this);
   private Actor dropButton = new Actor(Strings.dropLabel, 11, this);
   private static PartyPanel instance;

   public static PartyPanel getInstance() {
      // Created on first use from the partyMembers list of that moment. After clears, the next
      // call builds a new panel.
      return instance == null ? (instance = new PartyPanel((byte)-2, GameData.partyMembers)) : instance;
   }

   /**
    * The mode argument is not read; MenuBase always gets -2, a 200 by 180 size and the party
    * title.
    */
   private PartyPanel(byte mode, ObjectList members) {
      super((byte)-2, members, Strings.partyTitle, 200, 180);
      // Pointer devices show only the drop button and use OK as the default. Key devices show back
      // and OK as widgets.
      this.widgets.clear();
      if (!GameCanvas.hasPointerEvents) {
         this.widgets.add(this.backButton);
      } else {
         this.widgets.add(this.dropButton);
      }

      if (GameCanvas.hasPointerEvents) {
         this.defaultButton = this.okButton;
      } else {
         this.widgets.add(this.okButton);
      }

      this.primaryButton = this.okButton;
      this.secondaryButton = this.backButton;
      this.closeButton = this.backButton;
      this.focusIndex = 0;
      // Focus starts on the first widget, and the buttons are placed with no vertical offset.
      this.layoutButtons(0, this.widgets);
   }

   public final void onMouseDown(int action, int value) {
      switch(action) {
      case 10:
         // Use is sent only while a row is selected, with packet code 1 and the entry key. Drop
         // sends code 2 with 0 and needs no selection.
         if (this.selected != null) {
            ServerPacketSender.getInstance().sendByteInt((byte)1, this.selected.key);
         }
         break;
      case 11:
         ServerPacketSender.getInstance().sendByteInt((byte)2, 0);
         break;
      default:
         super.onMouseDown(action, value);
      }

   }

   public final void onSelect() {
      // Nothing happens for an empty list, an out-of-range row, or the player's own entry, whose
      // key equals gameState.typeId.
      if (this.entries.size() != 0) {
         if (this.selectedRow >= 0 && this.selectedRow < this.entries.size()) {
            this.selected = (ChatEntry)this.entries.get(this.selectedRow);
            if (this.selected != null && this.selected.key != Game.gameState.typeId) {
               ObjectList actions;
               (actions = new ObjectList()).add(this.actionButton);
               actions.add(this.cancelButton);
               actions.add(this.useButton);
               actions.add(this.leftButton3);
               GameCanvas.sender.sendEntries(actions, 2, this.selected.name);
            }
         }
      }
   }

   /**
    * The drop action is always offered last. The four row actions come first, and the row name
    * becomes the title, only when a valid row holds a non-null entry; otherwise the list holds
    * only drop under the general menu title.
    */
   public final void onCancel() {
      ObjectList actions = new ObjectList();
      String title;
      title = Strings.menuTitle;
      if (this.selectedRow >= 0 && this.selectedRow < this.entries.size()) {
         this.selected = (ChatEntry)this.entries.get(this.selectedRow);
         if (this.selected != null) {
            actions.add(this.actionButton);
            actions.add(this.cancelButton);
            actions.add(this.useButton);
            actions.add(this.leftButton3);
            title = this.selected.name;
         }
      }

      actions.add(this.dropButton);
      GameCanvas.sender.sendEntries(actions, 2, title);
   }

   public final void paintEntry(Graphics2 graphics, ChatEntry entry, int x, int y, int width, int height) {
      if (entry != null) {
         String label = entry.name;
         // A negative level hides the suffix. Level 5 gives "name - " + levelLabel + " 5".
         if (entry.level >= 0) {
            label = new StringBuffer(String.valueOf(label)).append(" - ").append(Strings.levelLabel).append(" ").append(entry.level).toString();
         }

         PanelRenderer.rankIcons.draw(entry.rank, x + 25, y + 5, 0, 3, graphics);
         Fonts.title.draw(graphics, label, x + 30, y, 0);
         Fonts.body.draw(graphics, entry.note, x + 25, y + GameCanvas.lineHeight, 0);
         // The equipment set is anchored half the row spacing plus 32 below the row top.
         Creature2.drawEquipSet(graphics, entry.iconId, entry.flags, entry.levelId, x + 10, y + this.spacing / 2 + 32, 0);
      }

   }

   static {
      // Registers the class with Static. clears also drops the shared panel.
      Static.regClass(6);
      cinitclone();
   }

   public static void cinitclone() {
      pendingRefresh = false;
   }

   public static void clears() {
      pendingRefresh = false;
      instance = null;
   }
}
