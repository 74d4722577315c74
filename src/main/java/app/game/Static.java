/*
 * Maps class indices to the static reset and teardown methods of the game's classes. A class
 * registers its index through regClass, as SharedData does with 0 from its static initializer. A
 * caller later passes that index to cinitclones to rebuild the class's static state, or to clears
 * to drop it. Both methods are one switch each over the same indices 0 to 97, so a given number
 * names the same class in both. The registration list is one static Vector, handed to the Stack
 * superclass by every instance.
 */
package app.game;

import com.dorverio.onepiece3.Canvas2;
import com.dorverio.onepiece3.FontLoader;
import com.dorverio.onepiece3.GameMidlet;
import com.dorverio.onepiece3.Screen;
import com.dorverio.onepiece3.Sprites;
import com.dorverio.onepiece3.Tuning;

import java.util.Vector;

import lib.Stack;

/**
 * Re-initializes or clears the static fields of registered classes by index
 */
public final class Static extends Stack {

    /** Indices of the registered classes */
    private static Vector registeredClasses = new Vector();

    /**
     * Default constructor
     */
    public Static() {
        // Every instance passes the same static Vector object rather than a new one, so indices
        // registered by any class go into that one list.
        super(registeredClasses);
    }

    /**
     * Register a class with static variables
     * @param classIndex index of the class
     */
    public static void regClass(int classIndex) {
        // Vector stores objects only, so the index is wrapped in an Integer. Nothing checks range
        // or duplicates: registering 0 twice adds two entries, and an index such as 98 is stored
        // even though neither switch has a case for it.
        registeredClasses.addElement(new Integer(classIndex));
    }

    /**
     * Re-initialize the static variables of one class
     * @param classIndex index of the class
     */
    public final void cinitclones(int classIndex) {
        // The index selects at most one class. An index with no case, such as -1 or 98, matches
        // nothing, and the method returns without effect because the switch has no default branch.
        // The registered list is not consulted, so any index from 0 to 97 is dispatched whether or
        // not that class ever called regClass.
        switch (classIndex) {
            case 0: {
                // If SharedData is not loaded yet, this call first runs its static initializer,
                // which registers 0 and assigns a PropertyTable; cinitclone then runs a second
                // time and replaces that table with another new one.
                SharedData.cinitclone();
                // Each case ends in break; without it control would fall through into case 1 and
                // reset ActionMenu as well.
                break;
            }
            case 1: {
                // Every call here is to a static method on the named class, so each class in this
                // switch has to declare a static no-argument cinitclone, and likewise clears for
                // the other switch, or this file does not compile.
                ActionMenu.cinitclone();
                break;
            }
            case 2: {
                PopupDialog.cinitclone();
                break;
            }
            case 3: {
                ItemEntry.cinitclone();
                break;
            }
            case 4: {
                Fighter.cinitclone();
                break;
            }
            case 5: {
                ListMenu.cinitclone();
                break;
            }
            case 6: {
                PartyScreen.cinitclone();
                break;
            }
            case 7: {
                ScrollStage.cinitclone();
                break;
            }
            case 8: {
                CharacterStatusMenu.cinitclone();
                break;
            }
            case 9: {
                // Several names differ only slightly, such as ItemListMenu at 9 and ItemListScreen
                // at 19, or ItemMenu at 12 and ItemMenuScreen at 20, so looking up an index by
                // class name needs the exact name.
                ItemListMenu.cinitclone();
                break;
            }
            case 10: {
                Equipment.cinitclone();
                break;
            }
            case 11: {
                TextLabel.cinitclone();
                break;
            }
            case 12: {
                ItemMenu.cinitclone();
                break;
            }
            case 13: {
                // Classes from the com.dorverio.onepiece3 package (cases 37 to 42) are mixed
                // into the same numbering, so new indices have to avoid those as well.
                GameCanvas.cinitclone();
                break;
            }
            case 14: {
                Item.cinitclone();
                break;
            }
            case 15: {
                EquipmentPanel.cinitclone();
                break;
            }
            case 16: {
                SettingsPanel.cinitclone();
                break;
            }
            case 17: {
                BattleHud.cinitclone();
                break;
            }
            case 18: {
                ItemGrid.cinitclone();
                break;
            }
            case 19: {
                ItemListScreen.cinitclone();
                break;
            }
            case 20: {
                ItemMenuScreen.cinitclone();
                break;
            }
            case 21: {
                ServerPacketSender.cinitclone();
                break;
            }
            case 22: {
                BattleMenu.cinitclone();
                break;
            }
            case 23: {
                SkillPanel.cinitclone();
                break;
            }
            case 24: {
                Behavior.cinitclone();
                break;
            }
            case 25: {
                AutoSettingsDialog.cinitclone();
                break;
            }
            case 26: {
                Enemy.cinitclone();
                break;
            }
            case 27: {
                ResourceCache.cinitclone();
                break;
            }
            case 28: {
                TradeWindow.cinitclone();
                break;
            }
            case 29: {
                ImageLoader.cinitclone();
                break;
            }
            case 30: {
                PacketHandler.cinitclone();
                break;
            }
            case 31: {
                // CraftPanel, CraftPanel2 and CraftPanel3 are separate classes with indices 31, 46
                // and 93; the numbers do not follow the names.
                CraftPanel.cinitclone();
                break;
            }
            case 32: {
                // Monster is 32 while Monster2 is 64, just as LoginScreen is 51 and LoginScreen2
                // is 59, so a suffixed name says nothing about its index.
                Monster.cinitclone();
                break;
            }
            case 33: {
                PlayerSlotPanel.cinitclone();
                break;
            }
            case 34: {
                GameConnection.cinitclone();
                break;
            }
            case 35: {
                ChoiceBox.cinitclone();
                break;
            }
            case 36: {
                SpriteAnimation.cinitclone();
                break;
            }
            case 37: {
                // These six cases are the only calls that need the imports at the top; every other
                // class name in the switch has no import and so resolves in app.game.
                FontLoader.cinitclone();
                break;
            }
            case 38: {
                Tuning.cinitclone();
                break;
            }
            case 39: {
                GameMidlet.cinitclone();
                break;
            }
            case 40: {
                Sprites.cinitclone();
                break;
            }
            case 41: {
                Screen.cinitclone();
                break;
            }
            case 42: {
                Canvas2.cinitclone();
                break;
            }
            case 43: {
                ScrollListScreen.cinitclone();
                break;
            }
            case 44: {
                MenuItem.cinitclone();
                break;
            }
            case 45: {
                DigitRenderer.cinitclone();
                break;
            }
            case 46: {
                CraftPanel2.cinitclone();
                break;
            }
            case 47: {
                SkillEffect.cinitclone();
                break;
            }
            case 48: {
                PotionItem.cinitclone();
                break;
            }
            case 49: {
                ItemUpgradeScreen.cinitclone();
                break;
            }
            case 50: {
                FrameTable.cinitclone();
                break;
            }
            case 51: {
                LoginScreen.cinitclone();
                break;
            }
            case 52: {
                ItemBar.cinitclone();
                break;
            }
            case 53: {
                InventoryPanel.cinitclone();
                break;
            }
            case 54: {
                NameInputScreen.cinitclone();
                break;
            }
            case 55: {
                ChoiceDialog.cinitclone();
                break;
            }
            case 56: {
                Strings.cinitclone();
                break;
            }
            case 57: {
                ProgressBar.cinitclone();
                break;
            }
            case 58: {
                Account.cinitclone();
                break;
            }
            case 59: {
                LoginScreen2.cinitclone();
                break;
            }
            case 60: {
                Player.cinitclone();
                break;
            }
            case 61: {
                SelectionPanel2.cinitclone();
                break;
            }
            case 62: {
                MessagePanel.cinitclone();
                break;
            }
            case 63: {
                EventPanel.cinitclone();
                break;
            }
            case 64: {
                Monster2.cinitclone();
                break;
            }
            case 65: {
                TradeScreen.cinitclone();
                break;
            }
            case 66: {
                Overlay.cinitclone();
                break;
            }
            case 67: {
                PetListPanel.cinitclone();
                break;
            }
            case 68: {
                Scene.cinitclone();
                break;
            }
            case 69: {
                EventDispatcher.cinitclone();
                break;
            }
            case 70: {
                Tooltip.cinitclone();
                break;
            }
            case 71: {
                GameMath.cinitclone();
                break;
            }
            case 72: {
                Stage.cinitclone();
                break;
            }
            case 73: {
                SelectionMenu.cinitclone();
                break;
            }
            case 74: {
                TownMenu.cinitclone();
                break;
            }
            case 75: {
                TextSprite.cinitclone();
                break;
            }
            case 76: {
                CharacterBase.cinitclone();
                break;
            }
            case 77: {
                Projectile2.cinitclone();
                break;
            }
            case 78: {
                QuestPanel.cinitclone();
                break;
            }
            case 79: {
                DataTable.cinitclone();
                break;
            }
            case 80: {
                Creature.cinitclone();
                break;
            }
            case 81: {
                UiManager.cinitclone();
                break;
            }
            case 82: {
                Actor.cinitclone();
                break;
            }
            case 83: {
                ActionScene.cinitclone();
                break;
            }
            case 84: {
                MenuPanel.cinitclone();
                break;
            }
            case 85: {
                UpgradeMenu.cinitclone();
                break;
            }
            case 86: {
                Cursor.cinitclone();
                break;
            }
            case 87: {
                BattleScene.cinitclone();
                break;
            }
            case 88: {
                FloatingText.cinitclone();
                break;
            }
            case 89: {
                MenuScreen2.cinitclone();
                break;
            }
            case 90: {
                PanelScreen.cinitclone();
                break;
            }
            case 91: {
                SceneMenu.cinitclone();
                break;
            }
            case 92: {
                PartyPanel.cinitclone();
                break;
            }
            case 93: {
                CraftPanel3.cinitclone();
                break;
            }
            case 94: {
                SkyScene.cinitclone();
                break;
            }
            case 95: {
                TileMap.cinitclone();
                break;
            }
            case 96: {
                PlayScene.cinitclone();
                break;
            }
            case 97: {
                // 97 is the highest index handled. A class added later would need the next number,
                // 98, as a case here, as the same case in clears, and in its own regClass call.
                CommandDispatcher.cinitclone();
                break;
            }
        }
    }

    /**
     * Clear the static variables of one class
     * @param classIndex index of the class
     */
    public final void clears(int classIndex) {
        // Mirror of cinitclones with the same index table. If a number named a different class
        // here than there, a clear followed by a re-init would empty one class and rebuild
        // another. Unknown indices again do nothing, and the registered list is not read.
        switch (classIndex) {
            case 0: {
                // SharedData.clears sets shared to null, so code reading SharedData.shared
                // afterwards sees null until cinitclones(0) or a direct cinitclone call assigns a
                // new table. If SharedData was not loaded before, its static initializer runs
                // first and builds a table that this call then nulls.
                SharedData.clears();
                // Break keeps clears(0) from also running ActionMenu.clears in case 1.
                break;
            }
            case 1: {
                ActionMenu.clears();
                break;
            }
            case 2: {
                PopupDialog.clears();
                break;
            }
            case 3: {
                ItemEntry.clears();
                break;
            }
            case 4: {
                Fighter.clears();
                break;
            }
            case 5: {
                ListMenu.clears();
                break;
            }
            case 6: {
                PartyScreen.clears();
                break;
            }
            case 7: {
                ScrollStage.clears();
                break;
            }
            case 8: {
                CharacterStatusMenu.clears();
                break;
            }
            case 9: {
                ItemListMenu.clears();
                break;
            }
            case 10: {
                Equipment.clears();
                break;
            }
            case 11: {
                TextLabel.clears();
                break;
            }
            case 12: {
                ItemMenu.clears();
                break;
            }
            case 13: {
                GameCanvas.clears();
                break;
            }
            case 14: {
                Item.clears();
                break;
            }
            case 15: {
                EquipmentPanel.clears();
                break;
            }
            case 16: {
                SettingsPanel.clears();
                break;
            }
            case 17: {
                BattleHud.clears();
                break;
            }
            case 18: {
                ItemGrid.clears();
                break;
            }
            case 19: {
                ItemListScreen.clears();
                break;
            }
            case 20: {
                ItemMenuScreen.clears();
                break;
            }
            case 21: {
                ServerPacketSender.clears();
                break;
            }
            case 22: {
                BattleMenu.clears();
                break;
            }
            case 23: {
                SkillPanel.clears();
                break;
            }
            case 24: {
                Behavior.clears();
                break;
            }
            case 25: {
                AutoSettingsDialog.clears();
                break;
            }
            case 26: {
                Enemy.clears();
                break;
            }
            case 27: {
                ResourceCache.clears();
                break;
            }
            case 28: {
                TradeWindow.clears();
                break;
            }
            case 29: {
                ImageLoader.clears();
                break;
            }
            case 30: {
                PacketHandler.clears();
                break;
            }
            case 31: {
                CraftPanel.clears();
                break;
            }
            case 32: {
                Monster.clears();
                break;
            }
            case 33: {
                PlayerSlotPanel.clears();
                break;
            }
            case 34: {
                GameConnection.clears();
                break;
            }
            case 35: {
                ChoiceBox.clears();
                break;
            }
            case 36: {
                SpriteAnimation.clears();
                break;
            }
            case 37: {
                // The same six imported classes as in cinitclones, at the same indices, 37 to 42.
                FontLoader.clears();
                break;
            }
            case 38: {
                Tuning.clears();
                break;
            }
            case 39: {
                GameMidlet.clears();
                break;
            }
            case 40: {
                Sprites.clears();
                break;
            }
            case 41: {
                Screen.clears();
                break;
            }
            case 42: {
                Canvas2.clears();
                break;
            }
            case 43: {
                ScrollListScreen.clears();
                break;
            }
            case 44: {
                MenuItem.clears();
                break;
            }
            case 45: {
                DigitRenderer.clears();
                break;
            }
            case 46: {
                CraftPanel2.clears();
                break;
            }
            case 47: {
                SkillEffect.clears();
                break;
            }
            case 48: {
                PotionItem.clears();
                break;
            }
            case 49: {
                ItemUpgradeScreen.clears();
                break;
            }
            case 50: {
                FrameTable.clears();
                break;
            }
            case 51: {
                LoginScreen.clears();
                break;
            }
            case 52: {
                ItemBar.clears();
                break;
            }
            case 53: {
                InventoryPanel.clears();
                break;
            }
            case 54: {
                NameInputScreen.clears();
                break;
            }
            case 55: {
                ChoiceDialog.clears();
                break;
            }
            case 56: {
                Strings.clears();
                break;
            }
            case 57: {
                ProgressBar.clears();
                break;
            }
            case 58: {
                Account.clears();
                break;
            }
            case 59: {
                LoginScreen2.clears();
                break;
            }
            case 60: {
                Player.clears();
                break;
            }
            case 61: {
                SelectionPanel2.clears();
                break;
            }
            case 62: {
                MessagePanel.clears();
                break;
            }
            case 63: {
                EventPanel.clears();
                break;
            }
            case 64: {
                Monster2.clears();
                break;
            }
            case 65: {
                TradeScreen.clears();
                break;
            }
            case 66: {
                Overlay.clears();
                break;
            }
            case 67: {
                PetListPanel.clears();
                break;
            }
            case 68: {
                Scene.clears();
                break;
            }
            case 69: {
                EventDispatcher.clears();
                break;
            }
            case 70: {
                Tooltip.clears();
                break;
            }
            case 71: {
                GameMath.clears();
                break;
            }
            case 72: {
                Stage.clears();
                break;
            }
            case 73: {
                SelectionMenu.clears();
                break;
            }
            case 74: {
                TownMenu.clears();
                break;
            }
            case 75: {
                TextSprite.clears();
                break;
            }
            case 76: {
                CharacterBase.clears();
                break;
            }
            case 77: {
                Projectile2.clears();
                break;
            }
            case 78: {
                QuestPanel.clears();
                break;
            }
            case 79: {
                DataTable.clears();
                break;
            }
            case 80: {
                Creature.clears();
                break;
            }
            case 81: {
                UiManager.clears();
                break;
            }
            case 82: {
                Actor.clears();
                break;
            }
            case 83: {
                ActionScene.clears();
                break;
            }
            case 84: {
                MenuPanel.clears();
                break;
            }
            case 85: {
                UpgradeMenu.clears();
                break;
            }
            case 86: {
                Cursor.clears();
                break;
            }
            case 87: {
                BattleScene.clears();
                break;
            }
            case 88: {
                FloatingText.clears();
                break;
            }
            case 89: {
                MenuScreen2.clears();
                break;
            }
            case 90: {
                PanelScreen.clears();
                break;
            }
            case 91: {
                SceneMenu.clears();
                break;
            }
            case 92: {
                PartyPanel.clears();
                break;
            }
            case 93: {
                CraftPanel3.clears();
                break;
            }
            case 94: {
                SkyScene.clears();
                break;
            }
            case 95: {
                TileMap.clears();
                break;
            }
            case 96: {
                PlayScene.clears();
                break;
            }
            case 97: {
                // Both switches end at 97 with CommandDispatcher, so every index one method
                // handles the other handles too.
                CommandDispatcher.clears();
                break;
            }
        }
    }
}
