/*
 * Maps numeric class ids to the static reset hooks of the game's classes. A class adds its id to a
 * shared Vector when it first initializes, as ResourceSlot does with 0, and every Static instance
 * hands that same Vector to its Stack superclass. cinitclones(id) rebuilds a class's static state
 * and clears(id) discards it. Both switches use the same id-to-class table from 0 to 97, so an id
 * names the same class in each, and ids outside that range reach an empty default and do nothing.
 */
package unnamed;

import com.dorverio.onepiece.GameMidlet;

import java.util.Vector;

import lib.Stack;

public final class Static extends Stack {
  /**
   * Holds one boxed Integer per regClass call, in the order classes initialize; addElement does
   * not check for repeats, so an id registered twice appears twice.
   */
  private static Vector registry;

  static  {
     registry = new Vector();
  }

  /**
   * The registry reference itself is passed, so ids added later through regClass land in the same
   * Vector the superclass received.
   */
  public Static()
  {
    super(registry);
  }

  /**
   * Called from static initializers; the id passed must equal that class's case number in both
   * switches, otherwise a reset by id reaches a different class.
   */
  public static void regClass(int id) {
    registry.addElement(new Integer(id));
  }

  /**
   * Referencing a class here that has not yet initialized runs its static initializer first; for
   * id 0 that means ResourceSlot creates its HashStore in its initializer and then again in this
   * call.
   */
  public final void cinitclones(int id) {
    switch(id) {
    // Case 0 is ResourceSlot, matching the id it passes to regClass in its own static initializer.
    case 0:
      ResourceSlot.cinitclone();
      return;
    case 1:
      MenuFrames.cinitclone();
      return;
    case 2:
      Popup.cinitclone();
      return;
    case 3:
      Tooltip.cinitclone();
      return;
    case 4:
      Mob.cinitclone();
      return;
    case 5:
      ListPanel.cinitclone();
      return;
    case 6:
      FriendPanel.cinitclone();
      return;
    case 7:
      RunnerStage.cinitclone();
      return;
    case 8:
      CharacterPanel.cinitclone();
      return;
    case 9:
      ItemListMenu.cinitclone();
      return;
    case 10:
      Item.cinitclone();
      return;
    case 11:
      Modifier.cinitclone();
      return;
    case 12:
      ItemSelectScreen.cinitclone();
      return;
    case 13:
      PirateWarCanvas.cinitclone();
      return;
    case 14:
      ItemEntry.cinitclone();
      return;
    case 15:
      EquipmentPanel.cinitclone();
      return;
    case 16:
      SettingsPanel.cinitclone();
      return;
    case 17:
      BattleHud.cinitclone();
      return;
    case 18:
      ItemGridPanel.cinitclone();
      return;
    case 19:
      ItemListScreen.cinitclone();
      return;
    case 20:
      MenuScreen.cinitclone();
      return;
    case 21:
      GamePacketSender.cinitclone();
      return;
    case 22:
      UnitSelectScreen.cinitclone();
      return;
    case 23:
      ItemListPanel.cinitclone();
      return;
    case 24:
      Animator.cinitclone();
      return;
    case 25:
      StatusPanel.cinitclone();
      return;
    case 26:
      Monster.cinitclone();
      return;
    case 27:
      PartCatalog.cinitclone();
      return;
    case 28:
      PartSelectMenu.cinitclone();
      return;
    case 29:
      Assets2.cinitclone();
      return;
    case 30:
      ServerPacketHandler.cinitclone();
      return;
    case 31:
      SynthesisPanel.cinitclone();
      return;
    case 32:
      Creature.cinitclone();
      return;
    case 33:
      RankingWindow.cinitclone();
      return;
    case 34:
      ServerConnection.cinitclone();
      return;
    case 35:
      SelectMenu.cinitclone();
      return;
    case 36:
      AnimatedSprite.cinitclone();
      return;
    // Ids 37, 38, 40, 41 and 42 are written with fully qualified com.dorverio.onepiece names, and
    // id 39 uses the imported GameMidlet; the other ids resolve to classes in this package.
    case 37:
      com.dorverio.onepiece.TextStyle.cinitclone();
      return;
    case 38:
     com.dorverio.onepiece.GameSettings.cinitclone();
      return;
    case 39:
     GameMidlet.cinitclone();
      return;
    case 40:
     com.dorverio.onepiece.Frame.cinitclone();
      return;
    case 41:
     com.dorverio.onepiece.Screen.cinitclone();
      return;
    case 42:
     com.dorverio.onepiece.Graphics2.cinitclone();
      return;
    case 43:
      // The numbering is a fixed table: adding or moving a class means updating this switch, the
      // matching case in clears and that class's regClass call together.
      ItemListPanel2.cinitclone();
      return;
    case 44:
      DisplayInfo.cinitclone();
      return;
    case 45:
      NumberRenderer.cinitclone();
      return;
    case 46:
      QuickSlotPanel.cinitclone();
      return;
    case 47:
      BattleEffect.cinitclone();
      return;
    case 48:
      ItemInfo.cinitclone();
      return;
    case 49:
      SkillWindow.cinitclone();
      return;
    case 50:
      SpriteTable.cinitclone();
      return;
    case 51:
      LoginScreen.cinitclone();
      return;
    case 52:
      GameHud.cinitclone();
      return;
    case 53:
      RosterScreen.cinitclone();
      return;
    case 54:
      ChatScreen.cinitclone();
      return;
    case 55:
      ChoiceDialog.cinitclone();
      return;
    case 56:
      Strings.cinitclone();
      return;
    case 57:
      ProgressBar.cinitclone();
      return;
    case 58:
      AccountState.cinitclone();
      return;
    case 59:
      LoginScreen2.cinitclone();
      return;
    case 60:
      Player.cinitclone();
      return;
    case 61:
      ItemGridScreen.cinitclone();
      return;
    case 62:
      PromptPanel.cinitclone();
      return;
    case 63:
      ListPopup.cinitclone();
      return;
    case 64:
      Monster2.cinitclone();
      return;
    case 65:
      TradeWindow2.cinitclone();
      return;
    case 66:
      Party.cinitclone();
      return;
    case 67:
      ShopMenu.cinitclone();
      return;
    case 68:
      Page.cinitclone();
      return;
    case 69:
      ResourceSaver.cinitclone();
      return;
    case 70:
      InfoPopup.cinitclone();
      return;
    case 71:
      MathUtil.cinitclone();
      return;
    case 72:
      Path.cinitclone();
      return;
    case 73:
      SlideMenu.cinitclone();
      return;
    case 74:
      ItemActionPanel.cinitclone();
      return;
    case 75:
      MenuItem.cinitclone();
      return;
    case 76:
      Chaser.cinitclone();
      return;
    case 77:
      Missile2.cinitclone();
      return;
    case 78:
      QuestPanel.cinitclone();
      return;
    case 79:
      MapData.cinitclone();
      return;
    case 80:
      Mob2.cinitclone();
      return;
    case 81:
      CharacterCreateScreen.cinitclone();
      return;
    case 82:
      Actor.cinitclone();
      return;
    case 83:
      ActionMenu.cinitclone();
      return;
    case 84:
      MenuPanel.cinitclone();
      return;
    case 85:
      ItemPanel.cinitclone();
      return;
    case 86:
      GameGlobals.cinitclone();
      return;
    case 87:
      BattleScreen.cinitclone();
      return;
    case 88:
      FloatingLabel.cinitclone();
      return;
    case 89:
      ItemBarPanel.cinitclone();
      return;
    case 90:
      ContactPanel.cinitclone();
      return;
    case 91:
      Position.cinitclone();
      return;
    case 92:
      PetSlotPanel.cinitclone();
      return;
    case 93:
      SkillPanel.cinitclone();
      return;
    case 94:
      SkyLevel.cinitclone();
      return;
    case 95:
      TileMap.cinitclone();
      return;
    case 96:
      GameStage.cinitclone();
      return;
    // This last case has no return and falls into the empty default, which ends the method just
    // the same.
    case 97:
      PacketDispatcher.cinitclone();
    default:
    }
  }

  /**
   * Mirrors cinitclones id for id but calls each class's clears; for id 0 that sets
   * ResourceSlot.sharedInstance to null, and a later cinitclones(0) builds a new store.
   */
  public final void clears(int id) {
    switch(id) {
    // Code that reads ResourceSlot.sharedInstance between clears(0) and the next cinitclones(0)
    // sees null.
    case 0:
      ResourceSlot.clears();
      return;
    case 1:
      MenuFrames.clears();
      return;
    case 2:
      Popup.clears();
      return;
    case 3:
      Tooltip.clears();
      return;
    case 4:
      Mob.clears();
      return;
    case 5:
      ListPanel.clears();
      return;
    case 6:
      FriendPanel.clears();
      return;
    case 7:
      RunnerStage.clears();
      return;
    case 8:
      CharacterPanel.clears();
      return;
    case 9:
      ItemListMenu.clears();
      return;
    case 10:
      Item.clears();
      return;
    case 11:
      Modifier.clears();
      return;
    case 12:
      ItemSelectScreen.clears();
      return;
    case 13:
      PirateWarCanvas.clears();
      return;
    case 14:
      ItemEntry.clears();
      return;
    case 15:
      EquipmentPanel.clears();
      return;
    case 16:
      SettingsPanel.clears();
      return;
    case 17:
      BattleHud.clears();
      return;
    case 18:
      ItemGridPanel.clears();
      return;
    case 19:
      ItemListScreen.clears();
      return;
    case 20:
      MenuScreen.clears();
      return;
    case 21:
      GamePacketSender.clears();
      return;
    case 22:
      UnitSelectScreen.clears();
      return;
    case 23:
      ItemListPanel.clears();
      return;
    case 24:
      Animator.clears();
      return;
    case 25:
      StatusPanel.clears();
      return;
    case 26:
      Monster.clears();
      return;
    case 27:
      PartCatalog.clears();
      return;
    case 28:
      PartSelectMenu.clears();
      return;
    case 29:
      Assets2.clears();
      return;
    case 30:
      ServerPacketHandler.clears();
      return;
    case 31:
      SynthesisPanel.clears();
      return;
    case 32:
      Creature.clears();
      return;
    case 33:
      RankingWindow.clears();
      return;
    case 34:
      ServerConnection.clears();
      return;
    case 35:
      SelectMenu.clears();
      return;
    case 36:
      AnimatedSprite.clears();
      return;
    case 37:
      // Same qualified-name handling as in cinitclones for ids 37 to 42, so both switches reach
      // the same classes for those ids.
      com.dorverio.onepiece.TextStyle.clears();
      return;
    case 38:
     com.dorverio.onepiece.GameSettings.clears();
      return;
    case 39:
     GameMidlet.clears();
      return;
    case 40:
     com.dorverio.onepiece.Frame.clears();
      return;
    case 41:
     com.dorverio.onepiece.Screen.clears();
      return;
    case 42:
     com.dorverio.onepiece.Graphics2.clears();
      return;
    case 43:
      ItemListPanel2.clears();
      return;
    case 44:
      DisplayInfo.clears();
      return;
    case 45:
      NumberRenderer.clears();
      return;
    case 46:
      QuickSlotPanel.clears();
      return;
    case 47:
      BattleEffect.clears();
      return;
    case 48:
      ItemInfo.clears();
      return;
    case 49:
      SkillWindow.clears();
      return;
    case 50:
      SpriteTable.clears();
      return;
    case 51:
      LoginScreen.clears();
      return;
    case 52:
      GameHud.clears();
      return;
    case 53:
      RosterScreen.clears();
      return;
    case 54:
      ChatScreen.clears();
      return;
    case 55:
      ChoiceDialog.clears();
      return;
    case 56:
      Strings.clears();
      return;
    case 57:
      ProgressBar.clears();
      return;
    case 58:
      AccountState.clears();
      return;
    case 59:
      LoginScreen2.clears();
      return;
    case 60:
      Player.clears();
      return;
    case 61:
      ItemGridScreen.clears();
      return;
    case 62:
      PromptPanel.clears();
      return;
    case 63:
      ListPopup.clears();
      return;
    case 64:
      Monster2.clears();
      return;
    case 65:
      TradeWindow2.clears();
      return;
    case 66:
      Party.clears();
      return;
    case 67:
      ShopMenu.clears();
      return;
    case 68:
      Page.clears();
      return;
    case 69:
      ResourceSaver.clears();
      return;
    case 70:
      InfoPopup.clears();
      return;
    case 71:
      MathUtil.clears();
      return;
    case 72:
      Path.clears();
      return;
    case 73:
      SlideMenu.clears();
      return;
    case 74:
      ItemActionPanel.clears();
      return;
    case 75:
      MenuItem.clears();
      return;
    case 76:
      Chaser.clears();
      return;
    case 77:
      Missile2.clears();
      return;
    case 78:
      QuestPanel.clears();
      return;
    case 79:
      MapData.clears();
      return;
    case 80:
      Mob2.clears();
      return;
    case 81:
      CharacterCreateScreen.clears();
      return;
    case 82:
      Actor.clears();
      return;
    case 83:
      ActionMenu.clears();
      return;
    case 84:
      MenuPanel.clears();
      return;
    case 85:
      ItemPanel.clears();
      return;
    case 86:
      GameGlobals.clears();
      return;
    case 87:
      BattleScreen.clears();
      return;
    case 88:
      FloatingLabel.clears();
      return;
    case 89:
      ItemBarPanel.clears();
      return;
    case 90:
      ContactPanel.clears();
      return;
    case 91:
      Position.clears();
      return;
    case 92:
      PetSlotPanel.clears();
      return;
    case 93:
      SkillPanel.clears();
      return;
    case 94:
      SkyLevel.clears();
      return;
    case 95:
      TileMap.clears();
      return;
    case 96:
      GameStage.clears();
      return;
    // As in cinitclones, id 97 falls into the empty default, which has no further effect.
    case 97:
      PacketDispatcher.clears();
    default:
    }
  }
}
