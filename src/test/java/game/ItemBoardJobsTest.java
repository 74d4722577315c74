package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.dorverio.onepiece2.ActorList;

/**
 * The item boards the map's NPC opens from its option rows against the stand-in: the item upgrade
 * with its rate (SkillPanel mode 8), the enhance transfer with its fee (mode 7), and a Treasure Box
 * bought at the shop and opened from the bag into its reward list. A new character holds a cloth
 * vest and a rusty cutlass in the bag, nine Sea Stone I and 200 gold.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // the vest upgraded to +1 gives that level on the transfer board
public class ItemBoardJobsTest {

    /**
     * The item type ids these tests look up.
     */
    private static final short CLOTH_VEST = 3, CUTLASS = 7, BOX = 8, STONE_I = 44;

    @BeforeClass
    public static void enterWorld() throws Exception {
        Session.enterWorld();
        // The vest and the stones must both be in the bag before the boards use them.
        assertTrue(Session.waitFor(() -> bagItem((byte) 3, CLOTH_VEST) != null && bagItem((byte) 7, STONE_I) != null, 15000));
    }

    private static ItemEntry bagItem(byte type, short typeId) {
        return ItemEntry.findByType(type, typeId, Player.itemList);
    }

    /** The board a row opens: a new SkillPanel in its mode. */
    private static SkillPanel board(String label, int mode) throws Exception {
        final SkillPanel before = SkillPanel.instance;
        Session.npcOption(Character.find(100, (byte) 2), label);
        // Requiring a new instance keeps the previous board from passing when it has the same
        // mode. The stage check makes sure it gets the taps.
        assertTrue(Session.waitFor(() -> SkillPanel.instance != before && SkillPanel.instance.mode == mode && GameState.stage == SkillPanel.instance, 5000));
        return SkillPanel.instance;
    }

    /** Taps on the item's cell in the board's bag grid (the first picks it, a tap on the picked cell is its Use) until what it puts shows. */
    private static void use(SkillPanel panel, ItemEntry item, Session.Condition put) throws Exception {
        // The board's bag grid follows Player.itemList order.
        int i = Player.itemList.indexOf(item);
        // One tap per round, because the first tap picks the cell and a tap on the picked cell
        // uses it. The check runs before each tap, so once the item is put, no tap repeats it.
        for (int tries = 0; tries < 4 && !put.holds(); tries++) {
            int x = panel.gridX + i % panel.columns * panel.cellSize + panel.cellSize / 2;
            int y = panel.gridY + i / panel.columns * panel.cellSize + panel.cellSize / 2 - panel.scrollBox.current;
            Session.tap(x, y);
            Session.waitFor(put, 1500);
        }
        // The loop ends quietly, so this is where a put that never shows fails.
        assertTrue(Session.waitFor(put, 5000));
    }

    @Test
    public void aUpgradingAnItemWithStonesForAFullRateRaisesItsLevelAndSpendsTheStones() throws Exception {
        final SkillPanel panel = board("Item upgrade", 8);
        panel.infoButton.onClick(); // the empty board: the client sends nothing
        // There is nothing to wait for, so a fixed pause gives a wrongly sent request time to
        // bring up a popup.
        Thread.sleep(500);
        assertNull(GameState.popupScreen);
        use(panel, bagItem((byte) 3, CLOTH_VEST), () -> FusionBoard.slots[0] != null && FusionBoard.slots[0].typeId == CLOTH_VEST);
        // The stack is read before the stones go on, so the spend below is exactly 5.
        final int stones = bagItem((byte) 7, STONE_I).stack;
        for (int n = 1; n <= 5; n++) { // each stone of level I: 20% on a +0 item
            // The lambda needs an effectively final copy of n.
            final int put = n;
            // Each wait checks the exact count, so one stone is never counted twice. Five level-I
            // stones: 5 * 20 = 100% on a +0 item.
            use(panel, bagItem((byte) 7, STONE_I), () -> FusionBoard.slots[1] != null && FusionBoard.slots[1].stack == put && panel.percent == 20 * put);
        }
        panel.infoButton.onClick(); // upgrade
        assertTrue(Session.waitFor(() -> bagItem((byte) 3, CLOTH_VEST).level == 1, 5000));
        assertTrue(Session.waitFor(() -> bagItem((byte) 7, STONE_I).stack == stones - 5, 5000));
        assertTrue(Session.waitFor(() -> "Cloth Vest is now +1.".equals(panel.pendingText), 5000));
        // The slot stays filled until the animation ends.
        assertTrue(Session.waitFor(() -> FusionBoard.slots[0] == null, 5000)); // the board empties after its animation
        Session.closeMessage();
        // Back to the world, so the next test starts from there.
        GameState.player.open();
    }

    @Test
    public void bEnhanceTransferMovesTheLevelToTheSecondItemForItsFee() throws Exception {
        final SkillPanel panel = board("Enhance transfer", 7);
        use(panel, bagItem((byte) 3, CLOTH_VEST), () -> FusionBoard.slots[0] != null && FusionBoard.slots[0].typeId == CLOTH_VEST); // +1: it gives its level
        // Both checks name their slot, so the order of the two uses decides which item gives and
        // which gets.
        use(panel, bagItem((byte) 3, CUTLASS), () -> FusionBoard.slots[1] != null && FusionBoard.slots[1].typeId == CUTLASS);    // +0: it gets it
        final int gold = BattleScene.hero.gold;
        panel.infoButton.onClick(); // the fee prompt
        // The fee button is looked for only once the prompt is up and slotCount reads 10.
        assertTrue(Session.waitFor(() -> GameState.popupScreen instanceof MessageDialog && panel.slotCount == 10, 5000));
        ActorList buttons = ((MessageDialog) GameState.popupScreen).items;
        for (int i = 0; i < buttons.size(); i++) {
            if (((Widget) buttons.get(i)).column == 4) {
                ((Widget) buttons.get(i)).onClick(); // its button, the fee: paid
            }
        }
        assertTrue(Session.waitFor(() -> bagItem((byte) 3, CUTLASS).level == 1 && bagItem((byte) 3, CLOTH_VEST).level == 0, 5000));
        // The transfer's fee is 10 gold.
        assertEquals(gold - 10, BattleScene.hero.gold);
        // The board's slots also show the moved level.
        assertTrue(Session.waitFor(() -> FusionBoard.slots[1].level == 1 && FusionBoard.slots[0].level == 0, 5000));
        assertTrue(Session.waitFor(() -> "Rusty Cutlass is now +1, Cloth Vest +0.".equals(panel.pendingText), 5000));
        Session.closeMessage();
        GameState.player.open();
    }

    @Test
    public void cATreasureBoxBoughtAtTheShopOpensFromTheBagIntoItsRewards() throws Exception {
        // Cleared, so the wait sees the shop's new menu and not the one left from before.
        GameState.leftMenu = null;
        Session.npcOption(Character.find(100, (byte) 2), "Shop");
        assertTrue(Session.waitFor(() -> GameState.leftMenu != null && GameState.leftMenu.items.size() > 1, 10000));
        // The shop's item grid is the menu's second entry.
        final BattleMenu shop = (BattleMenu) GameState.leftMenu.items.get(1);
        for (int i = 0; i < 3 && (shop.selected == null || shop.selected.typeId != BOX); i++) { // a tap on its third cell: the box
            // The centre of the third cell in the first row: 2.5 rowHeights in. With rowHeight 40
            // that is contentX + 100.
            Session.tap(shop.contentX + MenuPanel.rowHeight * 5 / 2, shop.contentY + MenuPanel.rowHeight / 2);
            Session.waitFor(() -> shop.selected != null && shop.selected.typeId == BOX, 2000);
        }
        // Confirm is tapped again if no popup came, because a frame can take the tap.
        for (int i = 0; i < 3 && GameState.popupScreen == null; i++) { // its Confirm: the amounts
            Session.tap(BattleMenu.sellButton.posX, BattleMenu.sellButton.posY);
            Session.waitFor(() -> GameState.popupScreen != null, 2000);
        }
        Session.clickPopup(14, 1); // x1
        assertTrue(Session.waitFor(() -> bagItem((byte) 4, BOX) != null, 5000));
        // Not asserted; this only waits for the "Bought" message, if one comes, so it can be
        // closed.
        Session.waitFor(() -> GameState.popupScreen instanceof MessageDialog, 5000);
        Session.closeMessage(); // "Bought ..."
        GameState.player.open();
        // Read after the purchase, so the box's price does not count against the rewards.
        final int gold = BattleScene.hero.gold, stones = bagItem((byte) 7, STONE_I).stack;
        // Any late message is closed first. The key is released only after the wait, so the bar
        // can open while it is held.
        for (int i = 0; i < 3 && GameState.stage != GameState.menuBar; i++) {
            Session.closeMessage();
            GameState.instance.keyPressed(-6); // the left soft key: the menu bar
            Session.waitFor(() -> GameState.stage == GameState.menuBar, 2000);
            GameState.instance.keyReleased(-6);
        }
        assertTrue(GameState.stage == GameState.menuBar);
        final TownMenu bag = GameState.townMenu;
        for (int i = 0; i < 3 && GameState.menuBar.selectedItem != bag; i++) { // a tap on the Inventory tab, again if a frame took it
            Session.closeMessage();
            Session.tap(GameState.menuBar.itemIndex + 22, MenuPanel.panelY + 36);
            Session.waitFor(() -> GameState.menuBar.selectedItem == bag, 2000);
        }
        assertTrue(GameState.menuBar.selectedItem == bag);
        // Focusing the box makes buildItems give that item's buttons.
        bag.focus = bag.items.indexOf(bagItem((byte) 4, BOX));
        ActorList buttons = bag.buildItems();
        for (int i = 0; i < buttons.size(); i++) {
            if (((Widget) buttons.get(i)).column == 0) {
                ((Widget) buttons.get(i)).onClick(); // Use
            }
        }
        assertTrue(Session.waitFor(() -> GameState.popupScreen instanceof ItemDialog, 5000)); // the reward list, grown open
        // The rows are read only after the dialog has grown to its full width.
        assertTrue(Session.waitFor(() -> ((MessageDialog) GameState.popupScreen).panelWidth == ((MessageDialog) GameState.popupScreen).targetWidth, 5000));
        assertTrue(Session.waitFor(() -> bagItem((byte) 4, BOX) == null, 5000));
        // The rewards are at least 10 gold and some Sea Stone I.
        assertTrue(Session.waitFor(() -> BattleScene.hero.gold >= gold + 10 && bagItem((byte) 7, STONE_I).stack > stones, 5000));
        java.lang.reflect.Field rows = ItemDialog.class.getDeclaredField("rows");
        rows.setAccessible(true);
        // rows is private. Row 0 is the gold and row 1 the stones.
        Pickup[] rewards = (Pickup[]) rows.get(GameState.popupScreen); // its rows: the gold and the stones got, each with its amount
        assertEquals(BattleScene.hero.gold - gold, rewards[0].stackCount);
        assertEquals(bagItem((byte) 7, STONE_I).stack - stones, rewards[1].stackCount);
        assertEquals("Sea Stone I", rewards[1].displayName);
        assertEquals(1, ((MessageDialog) GameState.popupScreen).items.size()); // its Ok; no Combine: no other box
        GameState.closeAllPopups();
        GameState.player.open();
    }
}
