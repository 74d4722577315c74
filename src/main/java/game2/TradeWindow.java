/*
 * Shows a paged, ranked list of entries in a popup and turns selections and softkey actions into
 * menus and server requests. Previous and next ask the server for the neighbouring page of the
 * current category, and the page shown is slot plus 1. onSelect and onCancel build option menus
 * from shared buttons, depending on the category, the entry's rank and whether pointer input
 * exists. The paint methods draw each row, the cursor and the title frame.
 */
package game2;

import com.dorverio.onepiece4.Graphics2;
import com.dorverio.onepiece4.ObjectList;
import com.dorverio.onepiece4.SpriteImage;
import game2.com.dorverio.onepiece.font.DigitFont;
import game2.com.dorverio.onepiece.font.PlainFont;
import game2.com.dorverio.onepiece.font.SmallFont;
import game2.com.dorverio.onepiece.font.TitleFont;

public final class TradeWindow extends ListPopup {
   private Actor prevButton;
   private Actor nextButton;
   private Actor confirmButton;
   /**
    * Zero-based page index, shown as slot + 1 and stepped by one in page requests.
    */
   private byte slot;
   public static TradeWindow instance;


   static {
      Static.regClass(33);
      initTables();
   }

   public TradeWindow(byte kind, ObjectList items, String title, byte slot) {
      super(kind, items, title, 200, 180);
      this.slot = slot;
      this.prevButton = new Actor(Strings.prevText, 13, this);
      this.nextButton = new Actor(Strings.nextText, 12, this);
      this.confirmButton = new Actor(Strings.confirmText, 14, this);
      // With pointer input, the ok button sits near the popup's top right and becomes the default
      // button.
      if(GameCanvas.hasPointerEvents) {
         this.okButton.setup(this.originX + 20 + this.width - 34, this.originY - 10, BasePanel.fontLarge, "");
         this.defaultButton = this.okButton;
      }

      this.layoutWidgets(GameCanvas.fieldHeight + 12, this.widgets);
   }

   public final void onMouseDown(int actionId, int param) {
      switch(actionId) {
      case 12:
         // Asks the server for an adjacent page of this category. Next sends the slot plus 1 and
         // previous sends the slot minus 1.
         ServerPacketSender.getInstance().sendByteShortByte((byte)3, this.category, (byte)(this.slot + 1));
         return;
      case 13:
         // The page is cast to a byte, so from slot 0 previous sends -1, and from slot 127 next
         // would wrap to -128.
         ServerPacketSender.getInstance().sendByteShortByte((byte)3, this.category, (byte)(this.slot - 1));
         return;
      case 14:
         // Confirm triggers the player's confirm action and marks the popup confirmed.
         GameCanvas.playerInfo.confirmAction.trigger();
         this.confirmed = true;
         return;
      default:
         // Other action ids go to ListPopup.
         super.onMouseDown(actionId, param);
      }
   }

   public final void onSelect() {
      if(this.entries.size() != 0) {
         this.selected = (ChatEntry)this.entries.get(this.selectedRow);
         // The player's own entry opens no menu. Other entries get leftButton2 when their rank is
         // 1 and leftButton3 in category 2, and an empty option list shows nothing.
         if(this.selected != null && this.selected.key != WorldScene.gameState.typeId) {
            ObjectList options = new ObjectList();
            if(this.selected.rank == 1) {
               options.add(this.leftButton2);
            }

            if(this.category == 2) {
               options.add(this.leftButton3);
            }

            if(options.size() > 0) {
               GameCanvas.optionsMenu.show(options, 2, this.selected.name);
            }
         }

      }
   }

   public final void onCancel() {
      ObjectList options = new ObjectList();
      String menuTitle = Strings.menuTitle;
      if(this.entries.size() > 0) {
         this.selected = (ChatEntry)this.entries.get(this.selectedRow);
         // Without pointer input, the row action moves into this menu, which is then titled with
         // the selected name; otherwise the menu keeps the default title.
         if(this.selected != null && !GameCanvas.hasPointerEvents) {
            options.add(this.leftButton2);
            menuTitle = this.selected.name;
         }
      }

      // Categories 4, 6 and 7 get the paging buttons. Category 2 gets confirm, plus leftButton3
      // when there is no pointer input.
      if(this.category != 7 && this.category != 6 && this.category != 4) {
         if(this.category == 2) {
            options.add(this.confirmButton);
            if(!GameCanvas.hasPointerEvents) {
               options.add(this.leftButton3);
            }
         }
      } else {
         options.add(this.prevButton);
         options.add(this.nextButton);
      }

      GameCanvas.optionsMenu.show(options, 2, menuTitle);
   }

   public final void paintEntry(Graphics2 g, ChatEntry entry, int x, int y, int itemIndex, int itemState) {
      if(entry != null) {
         g.setColor(-4942486);
         g.fillRect(x, y - 1, 25 + 3, 26 + 3);
         g.fillRect(x + 32, y - 1, this.width - 32 - 60, 26 + 3);
         g.setColor(-7373732);
         g.fillRect(x + 1, y, 25 + 1, 26 + 1);
         g.fillRect(x + 32 + 1, y, this.width - 34 - 60, 26 + 1);
         int rowY = y;
         int rowX = x;
         ChatEntry shown = entry;
         Graphics2 target = g;
         // top places get an icon (loaded on first use), the rest their number
         if(shown.place < 10) {
            if(PanelRenderer.topIcons == null) {
               PanelRenderer.topIcons = new SpriteSheet(SpriteImage.loadImage("/interface/icontop.png"), 24, 24);
            } else if(shown.place < 3) {
               PanelRenderer.topIcons.draw(shown.place, rowX + 14, rowY + 14, 0, 3, target);
            } else {
               PanelRenderer.topIcons.draw(3, rowX + 14, rowY + 14, 0, 3, target);
            }
         } else {
            DigitFont.drawString(target, new StringBuffer(String.valueOf(shown.place + 1)).toString(), rowX + 14, rowY + 8, 2);
         }

         x += 32;
         // Category 6 rows show a potion icon with its name and note. Other categories show a rank
         // mark, a styled name when the entry is selected, the note and the equipment set.
         if(this.category == 6) {
            EntityHandle icon;
            if((icon = Potion.getIcon(entry.typeId)) != null && icon.target != null) {
               g.drawImage(icon.target, x + 10, y + 8, 3);
            }

            PlainFont.drawString(g, entry.name, x + 20, y + 2, 0);
            SmallFont.drawString(g, entry.note, x + 2, y + 1 + GameCanvas.lineHeight, 0);
         } else {
            String name = entry.name;
            PanelRenderer.rankSheet.draw(entry.rank, x + 25, y + 5, 0, 3, g);
            if(entry.selected) {
               PanelRenderer.drawStyledText(g, name, x + 31, y, 0, 0, 7);
            } else {
               PlainFont.drawString(g, name, x + 30, y, 0);
            }

            SmallFont.drawString(g, entry.note, x + 25, y + GameCanvas.lineHeight, 0);
            Creature2.drawEquipSet(g, entry.iconId, entry.flags, entry.levelId, x + 10, y + this.rowHeight / 2 + 32, 0);
         }
      }

   }

   public final void paintTitle(Graphics2 g) {
      PanelRenderer.drawTitleFrame(g, this.originX, this.originY - 20, this.width, this.height + 20, 1);
      TitleFont.drawString(g, this.title, this.originX + this.width / 2, this.originY + GameCanvas.fieldHeight / 2 + 3, 2);
      // slot is zero-based, so the label shows slot + 1.
      PlainFont.drawString(g, new StringBuffer(String.valueOf(Strings.pageLabel)).append(this.slot + 1).toString(), this.originX + this.width / 2, this.originY + this.height - GameCanvas.fieldHeight / 2 - 20, 2);
   }

   public final void paintCursor(Graphics2 g, int x, int y, int w) {
      g.setColor(-4840926);
      // Highlights the selected row with two boxes matching the row frame but slightly larger; w
      // is not used.
      g.fillRect(x, y + this.selectedRow * this.rowHeight, 28 + 1, 29 + 1);
      g.fillRect(x + 31, y + this.selectedRow * this.rowHeight, this.width - 32 - 60 + 1, 29 + 1);
   }

   public static void initTables() {}

   public static void clearCache() {
      // Drops the static instance reference; initTables has nothing to rebuild.
      instance = null;
   }
}
