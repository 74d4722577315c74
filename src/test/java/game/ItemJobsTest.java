package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;


import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.dorverio.onepiece2.ActorList;

/**
 * The bag (a Blue Potion's MP among its potions), the equipment, the potential points and the stats the Information tab lists, driven through the menu bar's tabs (Inventory,
 * Equipment, Information) against the stand-in, and what the map's NPC offers (shop, chest,
 * enhance board, the upgrade screen that raises an attack skill, stall). A new character holds a
 * worn sword, a cloth vest and a spare cutlass in the bag, five red potions, nine stones and 200
 * gold.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // the vest is enhanced in the bag before it is worn
public class ItemJobsTest {

    /**
     * Type ids as the bag's entries hold them; FOCUS is a skill's id, looked up with
     * Item2.findById.
     */
    private static final short RED_POTION = 4, BLUE_POTION = 5, FOCUS = 103, CLOTH_VEST = 3, WOODEN_SWORD = 1, CUTLASS = 7, STONE_I = 44, STONE_II = 45;

    @BeforeClass
    public static void enterWorld() throws Exception {
        Session.enterWorld();
        // The bag arrives after entering, so the tests start only once a red potion and the vest
        // are in it.
        assertTrue(Session.waitFor(() -> bagItem((byte) 4, RED_POTION) != null && bagItem((byte) 3, CLOTH_VEST) != null, 15000));
    }

    private static ItemEntry bagItem(byte type, short typeId) {
        // The type byte picks the kind (4 potions, 3 gear, 7 stones, as used below); the result is
        // null when the bag holds none.
        return ItemEntry.findByType(type, typeId, Player.itemList);
    }

    /** Focuses the item in the Inventory tab (or another item panel) and presses the button of the given action. */
    private static void press(ItemGridPanel menu, ItemEntry item, int action) {
        // The button row is built for the focused item, so focus is set first, and the item must
        // be in this panel's list. Buttons are matched by column, the action code.
        menu.focus = menu.items.indexOf(item);
        ActorList buttons = menu.buildItems();
        for (int i = 0; i < buttons.size(); i++) {
            Widget w = (Widget) buttons.get(i);
            if (w.column == action) {
                w.onClick();
                return;
            }
        }
        throw new AssertionError("no button " + action + " for " + item.name);
    }

    /** The world screen's menu command: the menu bar with its tabs, the Inventory tab first. */
    private static TownMenu openMenuBar() {
        // The world screen's menu command (6) opens the menu bar, and the Inventory tab is then
        // selected as a tap would.
        GameState.player.onScroll(6, 0);
        GameState.menuBar.cursor = 0; // a tap on the Inventory tab
        GameState.menuBar.selectCurrent();
        return GameState.townMenu;
    }

    /** The first map's NPC, whose options open the shop (0), chest (1), enhance board (2), upgrade (3) and stall (5). */
    private static Character npc() {
        return Character.find(100, (byte) 2);
    }

    private static MenuPanel tab(Class<?> kind) {
        // Tabs are found by class, not by place; a missing tab fails the test.
        for (int i = 0; i < GameState.menuBar.items.size(); i++) {
            if (kind.isInstance(GameState.menuBar.items.get(i))) {
                return (MenuPanel) GameState.menuBar.items.get(i);
            }
        }
        throw new AssertionError("no tab " + kind.getSimpleName());
    }

    @Test
    public void aBluePotionBoughtFromTheShopGivesBackTheMpASkillSpent() throws Exception {
        // Cleared so the wait below sees the shop's menu, not one left from an earlier test.
        GameState.leftMenu = null;
        Session.npcOption(npc(), 0); // the NPC's shop
        assertTrue(Session.waitFor(() -> GameState.leftMenu != null && GameState.leftMenu.items.size() > 1, 10000));
        final BattleMenu shop = (BattleMenu) GameState.leftMenu.items.get(1);
        // Up to three taps until the Blue Potion is selected. With rowHeight 30, the tap lands at
        // contentX + 45, contentY + 15.
        for (int i = 0; i < 3 && (shop.selected == null || shop.selected.typeId != BLUE_POTION); i++) { // a tap on its second cell: the Blue Potion
            Session.tap(shop.contentX + MenuPanel.rowHeight * 3 / 2, shop.contentY + MenuPanel.rowHeight / 2);
            Session.waitFor(() -> shop.selected != null && shop.selected.typeId == BLUE_POTION, 2000);
        }
        for (int i = 0; i < 3 && GameState.popupScreen == null; i++) { // its Confirm: the amounts
            Session.tap(BattleMenu.sellButton.posX, BattleMenu.sellButton.posY);
            Session.waitFor(() -> GameState.popupScreen != null, 2000);
        }
        Session.clickPopup(14, 1); // one
        assertTrue(Session.waitFor(() -> bagItem((byte) 4, BLUE_POTION) != null, 10000));
        // The wait only gives the message time to come; its result is not checked.
        Session.waitFor(() -> GameState.popupScreen instanceof MessageDialog, 5000);
        Session.closeMessage(); // "Bought ..."
        // Back to the world, so the key presses below reach the world screen.
        GameState.player.open();
        Session.assignSkill(Item2.findById(FOCUS), 1);
        // Up to three presses, stopping once MP is below the most.
        for (int i = 0; i < 3 && BattleScene.hero.mp == BattleScene.hero.maxMp; i++) { // key 1: Focus spends MP
            Session.closeMessage();
            GameState.instance.keyPressed(49);
            Thread.sleep(100);
            GameState.instance.keyReleased(49);
            Session.waitFor(() -> BattleScene.hero.mp < BattleScene.hero.maxMp, 3000);
        }
        assertTrue(BattleScene.hero.mp < BattleScene.hero.maxMp);
        // The menu bar is opened fresh, since Use is pressed on the Inventory tab.
        press(openMenuBar(), bagItem((byte) 4, BLUE_POTION), 0); // Use
        assertTrue(Session.waitFor(() -> bagItem((byte) 4, BLUE_POTION) == null, 5000));
        assertTrue(Session.waitFor(() -> BattleScene.hero.mp == BattleScene.hero.maxMp, 5000)); // its 40 MP, up to the most
        GameState.player.open();
    }

    /** Whether the item's card lists that line (a potion drunk from the bag: BattleJobsTest, where a monster's hits make room for it). */
    static boolean cardSays(ItemEntry entry, String text) {
        for (int i = 0; i < entry.lines.size(); i++) {
            if (((ItemInfo) entry.lines.get(i)).name.equals(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void wearingAnItemMovesItFromTheBagToTheEquipment() throws Exception {
        // The level is read before wearing. The enhance test runs first in name order and leaves
        // it at 1, so Def reads 5 + 3 + 1 = 9.
        final int level = bagItem((byte) 3, CLOTH_VEST).level;
        press(openMenuBar(), bagItem((byte) 3, CLOTH_VEST), 7);
        assertTrue(Session.waitFor(() -> bagItem((byte) 3, CLOTH_VEST) == null, 5000));
        assertTrue(Session.waitFor(() -> BattleScene.hero.attributes.get("2") != null, 5000));
        assertEquals(CLOTH_VEST, ((ItemEntry) BattleScene.hero.attributes.get("2")).typeId);
        assertTrue(Session.waitFor(() -> ("" + (5 + 3 + level)).equals(Player.clients[2]), 5000)); // the Equipment tab's Def: 5 and the vest's
    }

    @Test
    public void equipmentSlotsStripOffersTheBagsWeaponsAndWearingOneTakesTheSwordOff() throws Exception { // the vest still in the bag
        openMenuBar();
        InventoryPanel equipment = (InventoryPanel) tab(InventoryPanel.class);
        // The cursor is a short; the tab's place comes from the bar's own list.
        GameState.menuBar.cursor = (short) GameState.menuBar.items.indexOf(equipment); // the Equipment tab
        GameState.menuBar.selectCurrent();
        // Att is read before the swap, as the Equipment tab shows it: 10, for example, becomes 9.
        final int attack = Integer.parseInt(Player.clients[0]);
        equipment.focus = 0; // the weapon slot
        equipment.onScroll(0, 0); // its Equip: a strip of the bag's weapons
        ItemStripPanel strip = (ItemStripPanel) GameState.popupScreen;
        // The cutlass is the only one, since the vest is no weapon and the sword is worn.
        assertEquals(1, strip.items.size());
        assertEquals(CUTLASS, ((ItemEntry) strip.items.get(0)).typeId);
        strip.cursorX = 0;           // a tap on its cell selects it
        strip.spareButton.onClick(); // and a second one wears it
        assertTrue(Session.waitFor(() -> ((ItemEntry) BattleScene.hero.attributes.get("0")).typeId == CUTLASS, 5000));
        assertTrue(Session.waitFor(() -> bagItem((byte) 3, WOODEN_SWORD) != null && bagItem((byte) 3, CUTLASS) == null, 5000));
        assertTrue(Session.waitFor(() -> ("" + (attack - 5 + 4)).equals(Player.clients[0]), 5000)); // Att: the sword's 5 off, the cutlass's 4 on
        GameState.player.open();
    }

    @Test
    public void enhancingAnItemOnTheBoardRaisesItsLevelForGold() throws Exception {
        // Nulled so the wait sees a board opened by this option, not one left over.
        FusionBoard.instance4 = null;
        Session.npcOption(npc(), 2); // the stand-in opens the board (-48, action 7)
        assertTrue(Session.waitFor(() -> FusionBoard.instance4 != null && GameState.stage == FusionBoard.instance4, 5000));
        FusionBoard board = FusionBoard.instance4;
        final int stones = bagItem((byte) 7, STONE_I).stack;
        // The board picks from the bag by index in Player.itemList.
        board.selectedIndex = Player.itemList.indexOf(bagItem((byte) 3, CLOTH_VEST));
        board.selectPiece();
        board.useButton.onClick(); // onto the board
        assertTrue(Session.waitFor(() -> FusionBoard.slots[0] != null && FusionBoard.slots[0].typeId == CLOTH_VEST, 5000));
        // Gold is read after the put and before the price, so the 20 below is only the enhance.
        final int gold = BattleScene.hero.gold;
        board.onScroll(1, 0);      // enhance: the server asks for the price
        assertTrue(Session.waitFor(() -> GameState.popupScreen != null, 5000));
        GameState.packetHandler.onScroll(1, 1); // pay it in gold
        assertTrue(Session.waitFor(() -> bagItem((byte) 3, CLOTH_VEST).level == 1, 5000));
        assertEquals(gold - 20, BattleScene.hero.gold);
        assertTrue(Session.waitFor(() -> bagItem((byte) 7, STONE_I).stack == stones - 2, 5000)); // and the two stones of its cells
        assertTrue(Session.waitFor(() -> "Cloth Vest is now +1.".equals(board.pendingText), 5000)); // the success animation's text
    }

    @Test
    public void theBagTabAfterTheStallOffersTheBagsOwnButtonsAndCard() throws Exception { // the stall's bag put items in
        // Up to three presses of the left soft key, each held until the menu bar is up or two
        // seconds pass.
        for (int i = 0; i < 3 && GameState.stage != GameState.menuBar; i++) {
            Session.closeMessage(); // the stall's, if it comes late
            GameState.instance.keyPressed(-6); // the left soft key: the menu
            Session.waitFor(() -> GameState.stage == GameState.menuBar, 2000);
            GameState.instance.keyReleased(-6);
        }
        assertSame(GameState.menuBar, GameState.stage);
        final TownMenu bag = GameState.townMenu;
        for (int i = 0; i < 3 && GameState.menuBar.selectedItem != bag; i++) { // a tap on the Inventory tab, again if a frame took it
            Session.closeMessage();
            // The tap lands 22 px right of itemIndex and 36 px below panelY, on the first tab; the
            // third tab is rowStep * 2 lower.
            Session.tap(GameState.menuBar.itemIndex + 22, MenuPanel.panelY + 36);
            Session.waitFor(() -> GameState.menuBar.selectedItem == bag, 2000);
        }
        assertSame(bag, GameState.menuBar.selectedItem);
        assertSame(bag.items.get(bag.focus), bag.selected); // the card: the focused cell's item as the bag holds it now
        // 21 is the Put action the chest tests press.
        assertTrue(bag.lowerCenterBtn.column != 21); // its button: the bag's own, not the stall's Put
        GameState.player.open();
    }

    @Test
    public void upgradeScreenTapOnARowsLowEdgePicksThatRow() throws Exception { // before the upgrade, which leaves the screen open
        ItemListScreen4.instance6 = null;
        Session.npcOption(npc(), 3); // the upgrade screen: Punch, then Gum-Gum Pistol
        assertTrue(Session.waitFor(() -> ItemListScreen4.instance6 != null, 5000));
        ItemListScreen4 screen = ItemListScreen4.instance6;
        // the rows are drawn from originY + 25, 34 high: a tap 3 px above the second row's foot
        Session.tap(screen.originX + 40, screen.originY + 25 + 2 * 34 - 3 - screen.scrollBox.current, () -> screen.selectedIndex == 1);
        // the header strip 3 px above the first row picks no row (it used to pick the first, and a second tap used it)
        Session.tap(screen.originX + 40, screen.originY + 25 - 3, () -> screen.selectedIndex == -1);
        // The close button ends on the world screen, where later tests start.
        Session.tap(screen.closeButton.posX, screen.closeButton.posY, () -> GameState.stage == GameState.player);
    }

    @Test
    public void upgradingASkillRaisesItsLevel() throws Exception {
        ItemListScreen4.instance6 = null;
        Session.npcOption(npc(), 3); // the stand-in opens the upgrade screen (45, action 8); it lists the attack skills (type 1)
        assertTrue(Session.waitFor(() -> ItemListScreen4.instance6 != null, 5000));
        ItemListScreen4 screen = ItemListScreen4.instance6;
        screen.selectedIndex = 0; // the first: Punch
        // Punch's id from the first skill row, and its level before the upgrade.
        final short punch = ((Item2) Player.listA.get(0)).typeId;
        final int level = Item2.findById(punch).maxLevel;
        screen.useButton.onClick();
        assertTrue(Session.waitFor(() -> FusionBoard.slots[0] != null && FusionBoard.slots[0].typeId == punch, 5000));
        screen.onScroll(1, 0); // upgrade
        assertTrue(Session.waitFor(() -> Item2.findById(punch).maxLevel == level + 1, 5000));
        assertTrue(Session.waitFor(() -> ("Punch is now level " + (level + 1) + ".").equals(screen.pendingText), 5000));
    }

    @Test
    public void sellingPartOfAStackGivesGoldAndLeavesTheRest() throws Exception {
        final ItemEntry potion = bagItem((byte) 4, RED_POTION);
        final short before = potion.stack;
        final int gold = BattleScene.hero.gold;
        Session.npcOption(npc(), 0); // the NPC's shop
        assertTrue(Session.waitFor(() -> GameState.stage == GameState.leftMenu, 5000));
        TownMenu menu = GameState.townMenu;
        press(menu, potion, 26); // the shop's sell button: the amount first
        // The amount is typed into the dialog that press opened; 8 then 9 answer the amount and
        // the price prompt.
        menu.dialog.inputField.setText("2");
        menu.onScroll(8, 0);  // the amount's Ok: the price prompt
        menu.onScroll(9, 0);  // the prompt's Ok: sold
        // Two potions for 10 gold, 5 apiece.
        assertTrue(Session.waitFor(() -> BattleScene.hero.gold == gold + 10, 5000));
        assertTrue(Session.waitFor(() -> ItemEntry.findByType((byte) 4, RED_POTION, Player.itemList).stack == before - 2, 5000));
        GameState.player.open();
    }

    @Test
    public void addingAPotentialPointRaisesTheStatAndLowersThePoints() throws Exception {
        openMenuBar();
        InformationPanel info = (InformationPanel) tab(InformationPanel.class);
        // The stat rows come with the menu. id holds the row's value, and row 0 is attack.
        assertTrue(Session.waitFor(() -> Player.potentialStats.length > 0, 5000));
        final short attack = Player.potentialStats[0].id;
        final int points = Player.statPoints;
        info.focus = 0;
        info.onScroll(0, 0);  // "Use": offers +1, +2, +10
        info.onScroll(2, 1);  // +1
        assertTrue(Session.waitFor(() -> Player.potentialStats[0].id == attack + 1, 5000));
        assertEquals(points - 1, Player.statPoints);
    }

    @Test
    public void addingMorePotentialPointsThanAreLeftIsRefused() throws Exception {
        openMenuBar();
        InformationPanel info = (InformationPanel) tab(InformationPanel.class);
        assertTrue(Session.waitFor(() -> Player.potentialStats.length > 1, 5000));
        // Defense is read before, since a refusal must leave it as it was.
        final short defense = Player.potentialStats[1].id;
        info.focus = 1;
        info.onScroll(0, 0);
        info.onScroll(2, 10); // +10, more than the five a new character has
        assertTrue(Session.waitFor(() -> GameState.popupScreen != null && GameState.popupScreen.labels != null
                && String.join(" ", GameState.popupScreen.labels).contains("Not enough points"), 5000));
        assertEquals(defense, Player.potentialStats[1].id);
    }

    @Test
    public void informationTabListsTheHerosStatsAndAPointAddedRaisesItsRow() throws Exception {
        final InformationPanel info = openInformationTab();
        assertSame(info, GameState.menuBar.selectedItem);
        // its rows: attack and defense as the Equipment tab shows them, HP and MP as the HUD's bars, then crit, dodge and speed
        assertTrue(infoRows(), Session.waitFor(() -> infoRows().equals("Attack " + Player.clients[0] + "; Defense " + Player.clients[2] + "; HP " + BattleScene.hero.maxHp
                + "; MP " + BattleScene.hero.maxMp + "; Crit 0,0%; Dodge 0,0%; Speed 0,0%; "), 5000));
        // Row 4 is Crit, since attack, defense, HP and MP come first.
        info.focus = 4;
        info.onScroll(0, 0); // the potential pane's Use on Crit
        info.onScroll(2, 1); // +1: a tenth of a percent
        assertTrue(infoRows(), Session.waitFor(() -> infoRows().contains("; Crit 0,1%; "), 5000));
        GameState.player.open();
    }

    @Test
    public void informationTabTapOnThePotentialCountLinePicksNoRow() throws Exception {
        final InformationPanel info = openPotentialPane();
        final int points = Player.statPoints;
        assertTrue("points left: " + points, points > 0); // a row picked by a tap takes its Use
        // the rows are drawn from contentY + margin + 1.5 font heights: a tap 3 px above the first row, on the count line
        Session.closeMessage();
        // With margin 4 and fontHeight 12, the tap lands at contentY + 4 + 18 - 3 = contentY + 19.
        Session.tap(info.contentX + info.contentWidth / 2, info.contentY + info.margin + GameState.fontHeight * 3 / 2 - 3);
        // A prompt or a changed count would mean a row was picked. The wait normally runs out, and
        // the assert then checks that neither happened.
        Session.waitFor(() -> GameState.popupScreen instanceof MessageDialog || Player.statPoints != points, 1500);
        assertTrue(Session.shown(), !(GameState.popupScreen instanceof MessageDialog) && Player.statPoints == points);
        GameState.player.open();
    }

    @Test
    public void theLastPotentialRowTakesPointsFromItsPrompt() throws Exception {
        final InformationPanel info = openPotentialPane();
        final int last = Player.potentialStats.length - 1;
        // At most 20 down presses, each waiting for the focus to move.
        for (int i = 0; i < 20 && info.focus != last; i++) { // the down key, row by row
            final int row = info.focus;
            Session.closeMessage();
            GameState.instance.keyPressed(-2);
            Thread.sleep(100);
            GameState.instance.keyReleased(-2);
            Session.waitFor(() -> info.focus != row, 2000);
        }
        final short points = Player.potentialStats[last].id;
        for (int i = 0; i < 3 && !(GameState.popupScreen instanceof MessageDialog); i++) { // Use: the "add points?" prompt with its +1
            Session.closeMessage();
            // The tap lands at the screen's bottom centre, half a default button height above its
            // foot.
            Session.tap(com.dorverio.onepiece2.Screen.halfWidth, com.dorverio.onepiece2.Screen.logicalHeight - Widget.defaultHeight / 2);
            Session.waitFor(() -> GameState.popupScreen instanceof MessageDialog, 3000);
        }
        Session.clickPopup(2, 1); // +1
        assertTrue(Session.waitFor(() -> Player.potentialStats[last].id == points + 1, 5000));
        GameState.player.open();
    }

    /** The menu's third tab, the Information tab, tapped (again if a frame took the tap). */
    private static InformationPanel openInformationTab() throws Exception {
        openMenuBar();
        final InformationPanel info = (InformationPanel) tab(InformationPanel.class);
        for (int i = 0; i < 3 && GameState.menuBar.selectedItem != info; i++) {
            Session.closeMessage();
            Session.tap(GameState.menuBar.itemIndex + 22, MenuPanel.panelY + 36 + MenuPanel.rowStep * 2);
            Session.waitFor(() -> GameState.menuBar.selectedItem == info, 2000);
        }
        return info;
    }

    /** The Information tab with its Potential pane, opened by a tap on the pane's title. */
    private static InformationPanel openPotentialPane() throws Exception {
        final InformationPanel info = openInformationTab();
        // scrollPos 1 is the pane this method opens; up to three taps are made on its title.
        for (int i = 0; i < 3 && info.scrollPos != 1; i++) {
            Session.closeMessage();
            // With panelWidth 200 this is 22 + 89 - 75, so x = panelX + 36; panelWidth / 4 is
            // divided first.
            Session.tap(MenuPanel.panelX + 22 + (MenuPanel.panelWidth - 22) / 2 - MenuPanel.panelWidth / 4 * 3 / 2, MenuPanel.panelY + 15);
            Session.waitFor(() -> info.scrollPos == 1, 2000);
        }
        return info;
    }

    /** The Information tab's rows as it draws them. */
    private static String infoRows() {
        StringBuilder rows = new StringBuilder();
        // Each row ends in "; ", so the string ends with one too, as the expected text does.
        for (int i = 0; i < BattleScene.hero.inventory.size(); i++) {
            rows.append(Item2.describeType((ItemStat) BattleScene.hero.inventory.get(i))).append("; ");
        }
        return rows.toString();
    }

    @Test
    public void puttingPotionsInTheChestAndGettingThemBack() throws Exception {
        GameState.leftMenu = null;
        Session.npcOption(npc(), 1); // the stand-in opens the chest window (-83, action 99): the bag beside the chest's list
        assertTrue(Session.waitFor(() -> GameState.leftMenu != null && GameState.stage == GameState.leftMenu, 5000));
        TownMenu bag = GameState.townMenu;
        final short before = bagItem((byte) 4, RED_POTION).stack;
        press(bag, bagItem((byte) 4, RED_POTION), 21); // Put: a stack asks for all or an amount
        // 12 and 13 pick an amount and confirm it, leaving 2 in the chest.
        bag.onScroll(12, 0);                            // an amount
        bag.dialog.inputField.setText("2");
        bag.onScroll(13, 0);
        assertTrue(Session.waitFor(() -> ItemEntry.findByType((byte) 4, RED_POTION, Player.storeList).stack == 2, 5000));
        assertTrue(Session.waitFor(() -> bagItem((byte) 4, RED_POTION).stack == before - 2, 5000));
        // The chest's list is the window's second item.
        TradeMenu chest = (TradeMenu) GameState.leftMenu.items.get(1);
        press(chest, ItemEntry.findByType((byte) 4, RED_POTION, Player.storeList), 11); // Get: all or an amount
        chest.onScroll(12, 0);                                                          // all
        assertTrue(Session.waitFor(() -> bagItem((byte) 4, RED_POTION).stack == before, 5000));
        // Getting all of a stack removes the chest's entry, so find returns null.
        assertTrue(Session.waitFor(() -> ItemEntry.findByType((byte) 4, RED_POTION, Player.storeList) == null, 5000));
        GameState.player.open();
    }

    @Test
    public void puttingAllOfAStackInTheChestLeavesNoneInTheBag() throws Exception {
        GameState.leftMenu = null;
        Session.npcOption(npc(), 1); // the chest window, the bag beside it
        assertTrue(Session.waitFor(() -> GameState.leftMenu != null && GameState.stage == GameState.leftMenu, 5000));
        final short held = bagItem((byte) 4, RED_POTION).stack;
        press(GameState.townMenu, bagItem((byte) 4, RED_POTION), 21); // Put: all or an amount
        Session.clickPopup(22, 0);                                      // all
        assertTrue(Session.waitFor(() -> ItemEntry.findByType((byte) 4, RED_POTION, Player.storeList) != null
                && ItemEntry.findByType((byte) 4, RED_POTION, Player.storeList).stack == held, 5000)); // the chest lists the whole stack
        // Putting the whole stack leaves no bag entry at all, rather than one of zero.
        assertNull(bagItem((byte) 4, RED_POTION));
        TradeMenu chest = (TradeMenu) GameState.leftMenu.items.get(1);
        press(chest, ItemEntry.findByType((byte) 4, RED_POTION, Player.storeList), 11); // Get: all or an amount
        Session.clickPopup(12, 0);                                                      // all: back in the bag
        assertTrue(Session.waitFor(() -> bagItem((byte) 4, RED_POTION) != null && bagItem((byte) 4, RED_POTION).stack == held, 5000));
        GameState.player.open();
    }

    @Test
    public void droppingPartOfTheStonesLeavesTheRest() throws Exception {
        final TownMenu bag = openMenuBar();
        final int held = bagItem((byte) 7, STONE_I).stack;
        press(bag, bagItem((byte) 7, STONE_I), 26); // the bag's drop button: the amount first
        bag.dialog.inputField.setText("2");
        bag.onScroll(8, 1);          // the amount's button: the drop prompt
        Session.clickPopup(9, 1);    // dropped
        assertTrue(Session.waitFor(() -> bagItem((byte) 7, STONE_I).stack == held - 2, 5000));
        GameState.player.open();
    }

    @Test
    public void stallSellsStonesForGoldAndRefusesWhatTheGoldDoesNotPay() throws Exception {
        GameState.leftMenu = null;
        Session.npcOption(npc(), 5);
        assertTrue(Session.waitFor(() -> GameState.leftMenu != null && GameState.stage == GameState.leftMenu, 5000));
        TradeMenu stall = (TradeMenu) GameState.leftMenu.items.get(1);
        // Gold is read before the refused try, since a refusal costs nothing and the 40 below
        // covers both.
        final int gold = BattleScene.hero.gold;
        press(stall, ItemEntry.findByType((byte) 7, STONE_II, Player.storeList), 11); // Buy: all or an amount
        // 99 at 20 gold each is 1980, more than the gold held, so nothing is bought.
        Session.clickPopup(12, 0); // all 99: more gold than the player has
        assertTrue(Session.waitFor(() -> GameState.popupScreen != null && GameState.popupScreen.labels != null
                && GameState.popupScreen.labels[0].startsWith("Not enough gold"), 5000));
        assertNull(bagItem((byte) 7, STONE_II));
        // The refusal is closed so the stall takes the next press.
        GameState.closeAllPopups();
        press(stall, ItemEntry.findByType((byte) 7, STONE_II, Player.storeList), 11);
        Session.clickPopup(5, 0);  // an amount
        stall.dialog.inputField.setText("2");
        stall.onScroll(6, 0);
        assertTrue(Session.waitFor(() -> bagItem((byte) 7, STONE_II) != null && bagItem((byte) 7, STONE_II).stack == 2, 5000));
        // Two at 20 each.
        assertEquals(gold - 40, BattleScene.hero.gold);
        GameState.closeAllPopups();
        GameState.player.open();
    }
}
