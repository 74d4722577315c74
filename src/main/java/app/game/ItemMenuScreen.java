/*
 * A 180-by-180 selection panel that lists Mail entries and offers two buttons, which send menu
 * choices 1 and 2 to the server; the second also enters the battle scene. The constructor swaps
 * the panel's default buttons for these two and lays them out, using the alternate first label
 * while showHint is set. drawEntry paints one row.
 */
package app.game;

import com.dorverio.onepiece3.Canvas2;
import com.dorverio.onepiece3.FontLoader;
import com.dorverio.onepiece3.ObjectList;

public final class ItemMenuScreen extends SelectionPanel {

   private  TextSprite firstButton;
   private  TextSprite secondButton;
   public static ObjectList itemStatics;
   public static boolean showHint;
   public static ItemMenuScreen instance;

   public static void initStatics() {
      itemStatics = new ObjectList();
      showHint = false;
   }

   public ItemMenuScreen(byte kind, ObjectList items, String title) {
      super((byte)-4, items, title, 180, 180);
      this.firstButton = new TextSprite(Strings.firstOptionLabel, 0, this);
      this.secondButton = new TextSprite(Strings.secondOptionLabel, 1, this);
      this.buttons.clear();
      if(showHint) {
         firstButton.name = Strings.firstOptionAltLabel;
      }

      auxButton = null;
      this.buttons.add(firstButton);
      this.buttons.add(secondButton);
      this.layoutItems(0, this.buttons);
   }

   public final void onPointerPress(int id, int id2) {
      switch(id) {
      case 0:
         ServerPacketSender.getInstance().sendMenuChoice((byte)1);
         return;
      case 1:
         ServerPacketSender.getInstance().sendMenuChoice((byte)2);
         GameCanvas.battleScene.enter();
         return;
      // Any other id goes to SelectionPanel's own handling.
      default:
         super.onPointerPress(id, id2);
      }
   }

   public final void drawEntry(Canvas2 g, Mail mail, int x, int y, int width, int height) {
      String label = mail.name;
      // A quantity of zero is still shown, as "name - 0"; only a negative quantity hides it.
      if(mail.quantity >= 0) {
         label = new StringBuffer(String.valueOf(label)).append(" - ").append(mail.quantity).toString();
      }

      g.drawImage(ItemBar.mailIcon, x + 8, y + 6, 3);
      // Tier 1 overlays frame 2 and tier 2 overlays frame 1 of mailTierFrames on the icon; other
      // tiers show the plain icon.
      if(mail.tier == 1) {
         ItemBar.mailTierFrames.drawFrame(2, x + 8, y + 6, 0, 3, g);
      }

      if(mail.tier == 2) {
         ItemBar.mailTierFrames.drawFrame(1, x + 8, y + 6, 0, 3, g);
      }

      ItemBar.drawTextPair(g, label, x + 20, y, 0, (byte)0, (byte)7);
      FontLoader.FONT_SMALL.drawText(g, TileMap.nameOf(mail.setInfo), x + this.padding, y + 17, 0);
   }

   /**
    * Also clears the instance reference along with the list and the hint flag.
    */
   public static void clearStatics() {
      itemStatics = null;
      showHint = false;
      instance = null;
   }

   static {
      Static.regClass(20);
      initStatics();
   }

}
