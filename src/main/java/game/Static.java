/*
 * Static keeps a shared Vector of class indices and maps each index to one class's static
 * cinitclone or clears method. Classes call regClass from their static initializers, as GameData
 * does with 0, so the vector gains one Integer per registration in the order the classes load.
 * Every Static instance hands that same vector to its Stack superclass. cinitclones and clears use
 * one index-to-class table, so a class's number must match in both switches and in its regClass
 * call. As GameData shows with its engine table, clears empties a class's static state and
 * cinitclone builds it again.
 */
package game;

import com.dorverio.onepiece2.GameMidlet;

import java.util.Vector;


public final class Static
        extends Stack {

    /**
     * Shared by all instances and filled only through regClass. Nothing here removes entries, so
     * an index registered twice appears twice.
     */
    private static Vector staticvector = new Vector();

    /**
     * Every instance passes the one shared static vector to Stack, not a vector of its own.
     */
    public Static() {
        super(staticvector);
    }

    /**
     * Calling this loads Static first, so staticvector already exists before the first add. Each
     * call boxes the int into a new Integer and appends it.
     */
    public static void regClass(int i) {
        staticvector.addElement(new Integer(i));
    }

    /**
     * Maps an index to a class's static rebuild method. An index with no case, such as a negative
     * number or one above 97, does nothing, and so do 29 and 40.
     */
    public final void cinitclones(int i) {
        // This code is used to initialize clones
        switch (i) {
            // GameData.cinitclone assigns a new ObjectTable to engine, replacing whatever table
            // was there before.
            case 0:
                game.GameData.cinitclone();
                break;
            // TradeMenu is the class whose primary and cancel buttons Buff.getEntries adds to its
            // list.
            case 1:
                game.TradeMenu.cinitclone();
                break;
            case 2:
                game.MessageDialog.cinitclone();
                break;
            case 3:
                game.LabelEntry.cinitclone();
                break;
            case 4:
                game.Hero.cinitclone();
                break;
            case 5:
                game.SelectionScreen.cinitclone();
                break;
            case 6:
                game.FriendListPanel.cinitclone();
                break;
            case 7:
                game.ScrollBackground.cinitclone();
                break;
            case 8:
                game.StatusPanel.cinitclone();
                break;
            case 9:
                game.ItemListPanel2.cinitclone();
                break;
            case 10:
                // ItemInfo supplies the minBonus value that Buff.setTypes passes with the level
                // line.
                game.Item2.cinitclone();
                break;
            case 11:
                game.ItemInfo.cinitclone();
                break;
            case 12:
                game.ItemListScreen.cinitclone();
                break;
            case 13:
                // GameState holds the townMenu and townMenu3 fields whose buttons Buff.getChildren
                // reads.
                game.GameState.cinitclone();
                break;
            case 14:
                // ItemEntry is the superclass Buff extends, so its static state is reset
                // separately from Buff's.
                game.ItemEntry.cinitclone();
                break;
            case 15:
                game.InventoryPanel.cinitclone();
                break;
            case 16:
                game.OptionsPanel.cinitclone();
                break;
            case 17:
                game.HudPanel.cinitclone();
                break;
            case 18:
                game.ItemGridPanel.cinitclone();
                break;
            case 19:
                game.ItemListScreen2.cinitclone();
                break;
            case 20:
                game.ConfirmDialog.cinitclone();
                break;
            case 21:
                game.PacketSender.cinitclone();
                break;
            case 22:
                game.CardSelectScreen.cinitclone();
                break;
            case 23:
                game.SkillBar.cinitclone();
                break;
            case 24:
                game.Controller.cinitclone();
                break;
            case 25:
                game.ItemMenu3.cinitclone();
                break;
            case 26:
                game.Enemy.cinitclone();
                break;
            case 27:
                game.CacheManager.cinitclone();
                break;
            case 28:
                game.NpcCache.cinitclone();
                break;
            // Index 29 runs nothing, both here and in clears, so a class registered under 29 gets
            // neither a rebuild nor a clear.
            case 29:
                break;
            case 30:
                game.PacketHandler.cinitclone();
                break;
            case 31:
                // FusionBoard owns instance4, which Buff.getExtras checks for null before reading
                // its use button.
                game.FusionBoard.cinitclone();
                break;
            case 32:
                game.AnimatedEntity.cinitclone();
                break;
            case 33:
                game.ItemSlotWidget.cinitclone();
                break;
            case 34:
                game.NetworkConnection.cinitclone();
                break;
            case 35:
                game.PopupMenu.cinitclone();
                break;
            case 36:
                game.AnimatedSprite.cinitclone();
                break;
            // Indices 37 to 42 reach classes in the com.dorverio.onepiece2 package instead of
            // game.
            case 37:
                com.dorverio.onepiece2.Fonts.cinitclone();
                break;
            case 38:
                com.dorverio.onepiece2.GameConfig.cinitclone();
                break;
            case 39:
                com.dorverio.onepiece2.GameMidlet.cinitclone();
                break;
            // Index 40 is handled like 29, with nothing run in either switch.
            case 40:
                break;
            case 41:
                com.dorverio.onepiece2.Screen.cinitclone();
                break;
            case 42:
                // Canvas2 is the drawing type that Buff.drawIcon receives and hands to its
                // superclass.
                com.dorverio.onepiece2.Canvas2.cinitclone();
                break;
            case 43:
                game.ListPanel.cinitclone();
                break;
            case 44:
                game.ItemSlot.cinitclone();
                break;
            case 45:
                game.NumberRenderer.cinitclone();
                break;
            case 46:
                game.EnhanceDialog.cinitclone();
                break;
            case 47:
                game.SkillEffect.cinitclone();
                break;
            case 48:
                game.EquipItem.cinitclone();
                break;
            case 49:
                game.ItemListScreen4.cinitclone();
                break;
            // StatTable sits at 50, halfway through the table, and the numbering continues without
            // gaps up to 97.
            case 50:
                game.StatTable.cinitclone();
                break;
            case 51:
                game.LoginScreen.cinitclone();
                break;
            case 52:
                game.PanelSkin.cinitclone();
                break;
            case 53:
                game.CharacterScreen.cinitclone();
                break;
            case 54:
                game.ChatInputPanel.cinitclone();
                break;
            case 55:
                game.ChoiceDialog.cinitclone();
                break;
            case 56:
                // Strings holds the class names, level prefix and labels that Buff.setTypes puts
                // into its lines.
                game.Strings.cinitclone();
                break;
            case 57:
                game.ScrollIndicator.cinitclone();
                break;
            case 58:
                game.DataFiles.cinitclone();
                break;
            case 59:
                game.LoginMenu.cinitclone();
                break;
            case 60:
                // Player provides the isSameSide check that picks the colour style of Buff's class
                // line.
                game.Player.cinitclone();
                break;
            case 61:
                game.ChoiceGridMenu.cinitclone();
                break;
            case 62:
                game.ResultPanel.cinitclone();
                break;
            case 63:
                game.ItemDialog.cinitclone();
                break;
            case 64:
                game.Follower.cinitclone();
                break;
            case 65:
                game.TradeWindow.cinitclone();
                break;
            case 66:
                game.SkyBackdrop.cinitclone();
                break;
            case 67:
                game.ShopScreen.cinitclone();
                break;
            case 68:
                game.GameScreen2.cinitclone();
                break;
            case 69:
                game.DownloadSaver.cinitclone();
                break;
            case 70:
                game.Toast.cinitclone();
                break;
            case 71:
                game.MathUtil.cinitclone();
                break;
            case 72:
                game.ItemData.cinitclone();
                break;
            case 73:
                game.StageSelect.cinitclone();
                break;
            case 74:
                game.TownMenu.cinitclone();
                break;
            case 75:
                game.Widget.cinitclone();
                break;
            case 76:
                game.Enemy4.cinitclone();
                break;
            case 77:
                game.Pickup.cinitclone();
                break;
            case 78:
                game.ItemListPanel3.cinitclone();
                break;
            case 79:
                game.PackedData.cinitclone();
                break;
            case 80:
                game.MapObject.cinitclone();
                break;
            case 81:
                game.UiManager.cinitclone();
                break;
            case 82:
                game.Character.cinitclone();
                break;
            case 83:
                // BattleMenu supplies the useItemButton that Buff.getSlots always returns.
                game.BattleMenu.cinitclone();
                break;
            case 84:
                game.MenuPanel.cinitclone();
                break;
            case 85:
                game.InformationPanel.cinitclone();
                break;
            case 86:
                game.NetStatus.cinitclone();
                break;
            case 87:
                // BattleScene holds the hero whose level Buff.setTypes compares against maxLevel.
                game.BattleScene.cinitclone();
                break;
            case 88:
                game.Popup.cinitclone();
                break;
            case 89:
                game.ItemPanel.cinitclone();
                break;
            case 90:
                game.NoticePanel.cinitclone();
                break;
            case 91:
                game.Layer.cinitclone();
                break;
            case 92:
                game.TeamPanel.cinitclone();
                break;
            case 93:
                // SkillPanel owns the instance that Buff.getActions checks for null before adding
                // its use button.
                game.SkillPanel.cinitclone();
                break;
            case 94:
                game.StageScene.cinitclone();
                break;
            case 95:
                game.TileMap.cinitclone();
                break;
            case 96:
                game.GameScene.cinitclone();
                break;
            case 97:
                // 97 is the highest index handled. A new class needs a case under the same number
                // here and in clears, plus a matching regClass call.
                game.MessageRouter.cinitclone();
                break;
        }
    }

    /**
     * Mirrors cinitclones with the same index-to-class table, calling each class's clears.
     * Unmatched indices, as well as 29 and 40, do nothing.
     */
    public final void clears(int i) {
        // This code is used to clean class fields
        switch (i) {
            case 0:
                // For GameData this sets engine to null. Any use of GameData.engine between
                // clears(0) and cinitclones(0) sees null, so clears must come first to end with a
                // fresh table.
                game.GameData.clears();
                break;
            case 1:
                // Index 1 must stay on TradeMenu here just as in cinitclones, or a clear and a
                // rebuild would reach different classes.
                game.TradeMenu.clears();
                break;
            case 2:
                game.MessageDialog.clears();
                break;
            case 3:
                game.LabelEntry.clears();
                break;
            case 4:
                game.Hero.clears();
                break;
            case 5:
                game.SelectionScreen.clears();
                break;
            case 6:
                game.FriendListPanel.clears();
                break;
            case 7:
                game.ScrollBackground.clears();
                break;
            case 8:
                game.StatusPanel.clears();
                break;
            case 9:
                game.ItemListPanel2.clears();
                break;
            case 10:
                game.Item2.clears();
                break;
            case 11:
                game.ItemInfo.clears();
                break;
            case 12:
                game.ItemListScreen.clears();
                break;
            case 13:
                // Buff.getChildren dereferences GameState.townMenu and townMenu3 without a null
                // check, unlike getExtras and getActions.
                game.GameState.clears();
                break;
            case 14:
                game.ItemEntry.clears();
                break;
            case 15:
                game.InventoryPanel.clears();
                break;
            case 16:
                game.OptionsPanel.clears();
                break;
            case 17:
                game.HudPanel.clears();
                break;
            case 18:
                game.ItemGridPanel.clears();
                break;
            case 19:
                game.ItemListScreen2.clears();
                break;
            case 20:
                game.ConfirmDialog.clears();
                break;
            case 21:
                game.PacketSender.clears();
                break;
            case 22:
                game.CardSelectScreen.clears();
                break;
            case 23:
                game.SkillBar.clears();
                break;
            case 24:
                game.Controller.clears();
                break;
            case 25:
                game.ItemMenu3.clears();
                break;
            case 26:
                game.Enemy.clears();
                break;
            case 27:
                game.CacheManager.clears();
                break;
            case 28:
                game.NpcCache.clears();
                break;
            case 29:
                break;
            case 30:
                game.PacketHandler.clears();
                break;
            case 31:
                // Buff.getExtras tolerates FusionBoard.instance4 being null and then returns an
                // empty list.
                game.FusionBoard.clears();
                break;
            case 32:
                game.AnimatedEntity.clears();
                break;
            case 33:
                game.ItemSlotWidget.clears();
                break;
            case 34:
                game.NetworkConnection.clears();
                break;
            case 35:
                game.PopupMenu.clears();
                break;
            case 36:
                game.AnimatedSprite.clears();
                break;
            case 37:
                // Fonts and the other com.dorverio.onepiece2 classes at 37 to 42 are cleared
                // through the same dispatch as the game classes.
                com.dorverio.onepiece2.Fonts.clears();
                break;
            case 38:
                com.dorverio.onepiece2.GameConfig.clears();
                break;
            case 39:
                com.dorverio.onepiece2.GameMidlet.clears();
                break;
            case 40:
                break;
            case 41:
                com.dorverio.onepiece2.Screen.clears();
                break;
            case 42:
                com.dorverio.onepiece2.Canvas2.clears();
                break;
            case 43:
                game.ListPanel.clears();
                break;
            case 44:
                game.ItemSlot.clears();
                break;
            case 45:
                game.NumberRenderer.clears();
                break;
            case 46:
                game.EnhanceDialog.clears();
                break;
            case 47:
                game.SkillEffect.clears();
                break;
            case 48:
                game.EquipItem.clears();
                break;
            case 49:
                game.ItemListScreen4.clears();
                break;
            case 50:
                game.StatTable.clears();
                break;
            case 51:
                game.LoginScreen.clears();
                break;
            case 52:
                game.PanelSkin.clears();
                break;
            case 53:
                game.CharacterScreen.clears();
                break;
            case 54:
                game.ChatInputPanel.clears();
                break;
            case 55:
                game.ChoiceDialog.clears();
                break;
            case 56:
                game.Strings.clears();
                break;
            case 57:
                game.ScrollIndicator.clears();
                break;
            case 58:
                game.DataFiles.clears();
                break;
            case 59:
                game.LoginMenu.clears();
                break;
            case 60:
                // Player.isSameSide is called by Buff.setTypes whenever an entry's slot is
                // positive.
                game.Player.clears();
                break;
            case 61:
                game.ChoiceGridMenu.clears();
                break;
            case 62:
                game.ResultPanel.clears();
                break;
            case 63:
                game.ItemDialog.clears();
                break;
            case 64:
                game.Follower.clears();
                break;
            case 65:
                game.TradeWindow.clears();
                break;
            case 66:
                game.SkyBackdrop.clears();
                break;
            case 67:
                game.ShopScreen.clears();
                break;
            case 68:
                game.GameScreen2.clears();
                break;
            case 69:
                game.DownloadSaver.clears();
                break;
            case 70:
                game.Toast.clears();
                break;
            case 71:
                game.MathUtil.clears();
                break;
            case 72:
                game.ItemData.clears();
                break;
            case 73:
                game.StageSelect.clears();
                break;
            case 74:
                game.TownMenu.clears();
                break;
            case 75:
                game.Widget.clears();
                break;
            case 76:
                game.Enemy4.clears();
                break;
            case 77:
                game.Pickup.clears();
                break;
            case 78:
                game.ItemListPanel3.clears();
                break;
            case 79:
                game.PackedData.clears();
                break;
            case 80:
                game.MapObject.clears();
                break;
            case 81:
                game.UiManager.clears();
                break;
            case 82:
                game.Character.clears();
                break;
            case 83:
                // Buff.getSlots reads BattleMenu.useItemButton directly, with no null check.
                game.BattleMenu.clears();
                break;
            case 84:
                game.MenuPanel.clears();
                break;
            case 85:
                game.InformationPanel.clears();
                break;
            case 86:
                game.NetStatus.clears();
                break;
            case 87:
                game.BattleScene.clears();
                break;
            case 88:
                game.Popup.clears();
                break;
            case 89:
                game.ItemPanel.clears();
                break;
            case 90:
                game.NoticePanel.clears();
                break;
            case 91:
                game.Layer.clears();
                break;
            case 92:
                game.TeamPanel.clears();
                break;
            case 93:
                // Buff.getActions tolerates SkillPanel.instance being null and then returns an
                // empty list.
                game.SkillPanel.clears();
                break;
            case 94:
                game.StageScene.clears();
                break;
            case 95:
                game.TileMap.clears();
                break;
            case 96:
                game.GameScene.clears();
                break;
            case 97:
                // The last case matches the last case of cinitclones, so both switches cover
                // exactly the same indices.
                game.MessageRouter.clears();
                break;
        }
    }

}
