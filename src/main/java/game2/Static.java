/*
 * Maps the ids 0 to 97 to classes and runs either the static setup (cinitclone) or the static
 * teardown (clears) of the class an id names. Classes announce themselves through regClass, as
 * Config does from its static initialiser, which appends their id to one class-wide Vector, and
 * each Static instance is constructed over that same vector. Both dispatch switches use the
 * identical id-to-class table, so a class's setup and its teardown are reached through the same
 * number. Config shows the expected order: register id 0 first, then run its own cinitclone once.
 */
package game2;

import com.dorverio.onepiece4.GameConfig;
import com.dorverio.onepiece4.GameMidlet;
import com.dorverio.onepiece4.GameSettings;
import com.dorverio.onepiece4.Graphics2;
import com.dorverio.onepiece4.Platform;
import com.dorverio.onepiece4.Storage;

import java.util.Vector;

import lib.Stack;

// Runs the static initialisation and cleanup of each registered class by its id.
public final class Static extends Stack {
   /**
    * Holds the registered ids as Integer objects in the order regClass was called, duplicates
    * included. A call to regClass first triggers Static's class initialisation, which runs this
    * initialiser, so the vector exists even when the first registration comes from another class's
    * static block such as Config's.
    */
   private static Vector staticvector = new Vector();

   /**
    * Passes the same Vector object to the Stack base constructor of every Static instance.
    */
   public Static() {
      super(staticvector);
   }

   /**
    * Each case calls one class's cinitclone and returns at once, so the setup for the next id
    * never runs as well. An id with no case, such as -1 or 98, reaches the empty default and
    * returns without running anything. A new class needs a fresh id here, the same id in clears
    * and a matching regClass call.
    */
   public final void cinitclones(int classId) {
      switch(classId) {
      case 0:
         // Config.cinitclone replaces Config.config with a new empty ObjectTable, so running id 0
         // again discards every entry the old table held; it also restores the table after
         // clears(0) has set it to null.
         Config.cinitclone();
         return;
      case 1:
         ItemMenuForm.cinitclone();
         return;
      case 2:
         Dialog.cinitclone();
         return;
      case 3:
         TextBubble.cinitclone();
         return;
      case 4:
         Fighter.cinitclone();
         return;
      case 5:
         CarouselScreen.cinitclone();
         return;
      case 6:
         PartyPanel.cinitclone();
         return;
      case 7:
         ScrollStage.cinitclone();
         return;
      case 8:
         CharStatusPanel.cinitclone();
         return;
      case 9:
         ItemListMenu.cinitclone();
         return;
      case 10:
         Equipment.cinitclone();
         return;
      case 11:
         ItemEntry.cinitclone();
         return;
      case 12:
         ItemMenu.cinitclone();
         return;
      case 13:
         GameCanvas.cinitclone();
         return;
      case 14:
         // Id 14 reaches Card, the superclass of Unit; Unit has no id of its own in this table.
         Card.cinitclone();
         return;
      case 15:
         ItemBar.cinitclone();
         return;
      case 16:
         OptionsScreen.cinitclone();
         return;
      case 17:
         GameHud.cinitclone();
         return;
      case 18:
         ItemGrid.cinitclone();
         return;
      case 19:
         ItemListDialog.cinitclone();
         return;
      case 20:
         ItemDetailDialog.cinitclone();
         return;
      case 21:
         ServerPacketSender.cinitclone();
         return;
      case 22:
         SlotMenuScreen.cinitclone();
         return;
      case 23:
         ItemMenu2.cinitclone();
         return;
      case 24:
         MenuScreen.cinitclone();
         return;
      case 25:
         ItemMenu3.cinitclone();
         return;
      case 26:
         Monster.cinitclone();
         return;
      case 27:
         PartCatalog.cinitclone();
         return;
      case 28:
         ItemMenu4.cinitclone();
         return;
      case 29:
         // Assets supplies the loadHandle call and the previewType field that Unit.getPreview
         // uses.
         Assets.cinitclone();
         return;
      case 30:
         PacketHandler.cinitclone();
         return;
      case 31:
         BoardScreen.cinitclone();
         return;
      case 32:
         Fighter2.cinitclone();
         return;
      case 33:
         TradeWindow.cinitclone();
         return;
      case 34:
         GameConnection.cinitclone();
         return;
      case 35:
         MenuList.cinitclone();
         return;
      case 36:
         SpriteAnimation.cinitclone();
         return;
      case 37:
         // Ids 37 to 42 dispatch to classes imported from the other package, so one registry
         // covers static state in both packages; the same six ids appear in clears.
         Platform.cinitclone();
         return;
      case 38:
         GameSettings.cinitclone();
         return;
      case 39:
         GameMidlet.cinitclone();
         return;
      case 40:
         Storage.cinitclone();
         return;
      case 41:
         GameConfig.cinitclone();
         return;
      case 42:
         Graphics2.cinitclone();
         return;
      case 43:
         ListWindow.cinitclone();
         return;
      case 44:
         LabelEntry.cinitclone();
         return;
      case 45:
         NumberFonts.cinitclone();
         return;
      case 46:
         PotionMenu.cinitclone();
         return;
      case 47:
         SkillEffect.cinitclone();
         return;
      case 48:
         Potion.cinitclone();
         return;
      case 49:
         ShopPanel.cinitclone();
         return;
      case 50:
         ItemTable.cinitclone();
         return;
      case 51:
         LoginPanel.cinitclone();
         return;
      case 52:
         PanelRenderer.cinitclone();
         return;
      case 53:
         ItemInfoPanel.cinitclone();
         return;
      case 54:
         ChatPanel.cinitclone();
         return;
      case 55:
         PromptDialog.cinitclone();
         return;
      case 56:
         // Strings holds the label texts that Unit.onTypesLoaded adds, such as Strings.gr indexed
         // by quality.
         Strings.cinitclone();
         return;
      case 57:
         ScrollBar.cinitclone();
         return;
      case 58:
         Rewards.cinitclone();
         return;
      case 59:
         LoginScreen.cinitclone();
         return;
      case 60:
         Player.cinitclone();
         return;
      case 61:
         ChoicePanel.cinitclone();
         return;
      case 62:
         MessageDialog.cinitclone();
         return;
      case 63:
         RewardPanel.cinitclone();
         return;
      case 64:
         Follower.cinitclone();
         return;
      case 65:
         TradeWindow2.cinitclone();
         return;
      case 66:
         Dialog2.cinitclone();
         return;
      case 67:
         ItemShop.cinitclone();
         return;
      case 68:
         Screen.cinitclone();
         return;
      case 69:
         EventPump.cinitclone();
         return;
      case 70:
         Tooltip.cinitclone();
         return;
      case 71:
         MathUtil.cinitclone();
         return;
      case 72:
         AttackInfo.cinitclone();
         return;
      case 73:
         SideMenu.cinitclone();
         return;
      case 74:
         ItemActions.cinitclone();
         return;
      case 75:
         Actor.cinitclone();
         return;
      case 76:
         CharacterBase.cinitclone();
         return;
      case 77:
         Projectile2.cinitclone();
         return;
      case 78:
         ItemListPanel2.cinitclone();
         return;
      case 79:
         SpriteSheet2.cinitclone();
         return;
      case 80:
         Enemy.cinitclone();
         return;
      case 81:
         CreateCharacterScreen.cinitclone();
         return;
      case 82:
         Creature2.cinitclone();
         return;
      case 83:
         Workshop.cinitclone();
         return;
      case 84:
         BasePanel.cinitclone();
         return;
      case 85:
         BagScreen.cinitclone();
         return;
      case 86:
         Resources.cinitclone();
         return;
      case 87:
         WorldScene.cinitclone();
         return;
      case 88:
         FloatText.cinitclone();
         return;
      case 89:
         TabbedPanel.cinitclone();
         return;
      case 90:
         Session.cinitclone();
         return;
      case 91:
         Layer.cinitclone();
         return;
      case 92:
         TeamPanel.cinitclone();
         return;
      case 93:
         FusionPanel.cinitclone();
         return;
      case 94:
         StageScene.cinitclone();
         return;
      case 95:
         TileMap.cinitclone();
         return;
      case 96:
         BattleScene.cinitclone();
         return;
      case 97:
         // Id 97 is the last in the table; with no return it drops into the empty default, which
         // ends the method just as a return would.
         CommandHandler.cinitclone();
      default:
      }
   }

   /**
    * Appends the id without checking range or duplicates: registering 0 twice leaves two entries,
    * and an id such as 120 is stored even though neither switch has a case for it. The int is
    * boxed into an Integer because a Vector holds only objects.
    */
   public static void regClass(int classId) {
      staticvector.addElement(new Integer(classId));
   }

   /**
    * Mirrors cinitclones with the same id-to-class table but calls each class's clears. For Config
    * that sets the shared table to null, so code reading Config.config between clears(0) and the
    * next cinitclones(0) gets null; running clears(0) and then cinitclones(0) leaves Config with a
    * fresh empty table.
    */
   public final void clears(int classId) {
      switch(classId) {
      case 0:
         Config.clears();
         return;
      case 1:
         ItemMenuForm.clears();
         return;
      case 2:
         Dialog.clears();
         return;
      case 3:
         TextBubble.clears();
         return;
      case 4:
         Fighter.clears();
         return;
      case 5:
         CarouselScreen.clears();
         return;
      case 6:
         PartyPanel.clears();
         return;
      case 7:
         ScrollStage.clears();
         return;
      case 8:
         CharStatusPanel.clears();
         return;
      case 9:
         ItemListMenu.clears();
         return;
      case 10:
         Equipment.clears();
         return;
      case 11:
         ItemEntry.clears();
         return;
      case 12:
         ItemMenu.clears();
         return;
      case 13:
         // Id 13 reaches GameCanvas, whose itemMenu and shopMenu supply the command buttons that
         // Unit.getSubItems puts in its lists.
         GameCanvas.clears();
         return;
      case 14:
         Card.clears();
         return;
      case 15:
         ItemBar.clears();
         return;
      case 16:
         OptionsScreen.clears();
         return;
      case 17:
         GameHud.clears();
         return;
      case 18:
         ItemGrid.clears();
         return;
      case 19:
         ItemListDialog.clears();
         return;
      case 20:
         ItemDetailDialog.clears();
         return;
      case 21:
         ServerPacketSender.clears();
         return;
      case 22:
         SlotMenuScreen.clears();
         return;
      case 23:
         ItemMenu2.clears();
         return;
      case 24:
         MenuScreen.clears();
         return;
      case 25:
         ItemMenu3.clears();
         return;
      case 26:
         Monster.clears();
         return;
      case 27:
         PartCatalog.clears();
         return;
      case 28:
         ItemMenu4.clears();
         return;
      case 29:
         Assets.clears();
         return;
      case 30:
         PacketHandler.clears();
         return;
      case 31:
         // Unit.getOptions and Unit.getExtras test BoardScreen.instance and FusionPanel.instance
         // for null first, so they return empty lists rather than failing when those instances are
         // null.
         BoardScreen.clears();
         return;
      case 32:
         Fighter2.clears();
         return;
      case 33:
         TradeWindow.clears();
         return;
      case 34:
         GameConnection.clears();
         return;
      case 35:
         MenuList.clears();
         return;
      case 36:
         SpriteAnimation.clears();
         return;
      case 37:
         Platform.clears();
         return;
      case 38:
         GameSettings.clears();
         return;
      case 39:
         GameMidlet.clears();
         return;
      case 40:
         Storage.clears();
         return;
      case 41:
         GameConfig.clears();
         return;
      case 42:
         Graphics2.clears();
         return;
      case 43:
         ListWindow.clears();
         return;
      case 44:
         LabelEntry.clears();
         return;
      case 45:
         NumberFonts.clears();
         return;
      case 46:
         PotionMenu.clears();
         return;
      case 47:
         SkillEffect.clears();
         return;
      case 48:
         Potion.clears();
         return;
      case 49:
         ShopPanel.clears();
         return;
      case 50:
         ItemTable.clears();
         return;
      case 51:
         LoginPanel.clears();
         return;
      case 52:
         PanelRenderer.clears();
         return;
      case 53:
         ItemInfoPanel.clears();
         return;
      case 54:
         ChatPanel.clears();
         return;
      case 55:
         PromptDialog.clears();
         return;
      case 56:
         Strings.clears();
         return;
      case 57:
         ScrollBar.clears();
         return;
      case 58:
         Rewards.clears();
         return;
      case 59:
         LoginScreen.clears();
         return;
      case 60:
         Player.clears();
         return;
      case 61:
         ChoicePanel.clears();
         return;
      case 62:
         MessageDialog.clears();
         return;
      case 63:
         RewardPanel.clears();
         return;
      case 64:
         Follower.clears();
         return;
      case 65:
         TradeWindow2.clears();
         return;
      case 66:
         Dialog2.clears();
         return;
      case 67:
         ItemShop.clears();
         return;
      case 68:
         Screen.clears();
         return;
      case 69:
         EventPump.clears();
         return;
      case 70:
         Tooltip.clears();
         return;
      case 71:
         MathUtil.clears();
         return;
      case 72:
         AttackInfo.clears();
         return;
      case 73:
         SideMenu.clears();
         return;
      case 74:
         ItemActions.clears();
         return;
      case 75:
         Actor.clears();
         return;
      case 76:
         CharacterBase.clears();
         return;
      case 77:
         Projectile2.clears();
         return;
      case 78:
         ItemListPanel2.clears();
         return;
      case 79:
         SpriteSheet2.clears();
         return;
      case 80:
         Enemy.clears();
         return;
      case 81:
         CreateCharacterScreen.clears();
         return;
      case 82:
         Creature2.clears();
         return;
      case 83:
         // Workshop.buyButton is the single entry Unit.getSubItemsOf returns; Workshop is reached
         // through id 83.
         Workshop.clears();
         return;
      case 84:
         BasePanel.clears();
         return;
      case 85:
         BagScreen.clears();
         return;
      case 86:
         Resources.clears();
         return;
      case 87:
         // Unit.onTypesLoaded compares a rank with WorldScene.gameState.level; WorldScene's
         // teardown is id 87.
         WorldScene.clears();
         return;
      case 88:
         FloatText.clears();
         return;
      case 89:
         TabbedPanel.clears();
         return;
      case 90:
         Session.clears();
         return;
      case 91:
         Layer.clears();
         return;
      case 92:
         TeamPanel.clears();
         return;
      case 93:
         // FusionPanel's actionButton is what Unit.getExtras adds when an instance exists.
         FusionPanel.clears();
         return;
      case 94:
         StageScene.clears();
         return;
      case 95:
         TileMap.clears();
         return;
      case 96:
         BattleScene.clears();
         return;
      case 97:
         // As in cinitclones, the last id drops into the empty default.
         CommandHandler.clears();
      default:
      }
   }
}
