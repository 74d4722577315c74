package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.dorverio.onepiece2.ActorList;

/**
 * The player market (44), opened from the NPC's Market row: the player posts his spare cutlass
 * from the Search tab over the bag, a second player ("Nami", a small connection speaking the wire
 * format) buys it and he gets its gold from his own listings (the Others tab); he buys hers from
 * the Weapons tab through its page grid; and stops selling one, which brings it back to the bag.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MarketJobsTest {

    /**
     * Item type of the cutlass within item category 3; the market posts and buys by this number.
     */
    private static final short CUTLASS = 7;
    /**
     * Indexes into the market window's tab list; WEAPONS is also the tab byte sent on the wire.
     */
    private static final int WEAPONS = 0, OTHERS = 3, SEARCH = 4;
    private static SocialJobsTest.Peer nami;

    @BeforeClass
    public static void enterWorldWithASecondPlayer() throws Exception {
        Session.enterWorld();
        nami = new SocialJobsTest.Peer("Nami");
        // Later jobs post this cutlass, so the bag must hold it before any job runs.
        assertTrue(Session.waitFor(() -> cutlass() != null, 15000));
    }

    private static ItemEntry cutlass() {
        return ItemEntry.findByType((byte) 3, CUTLASS, Player.itemList);
    }

    /** The NPC's Market row: the market window, its Weapons tab first. */
    private static void openMarket() throws Exception {
        ItemListScreen before = GameState.rightMenu;
        Session.npcOption(Character.find(100, (byte) 2), "Market");
        // Comparing with the earlier menu keeps a menu left from before from passing as the
        // market.
        assertTrue(Session.waitFor(() -> GameState.rightMenu != before && GameState.stage == GameState.rightMenu, 10000));
    }

    /** A tap on the tab's button at the window's left edge. */
    private static MenuPanel tab(int k) throws Exception {
        MenuPanel tab = (MenuPanel) GameState.rightMenu.items.get(k);
        // Up to three taps: a message box can swallow one, so each try closes it first. The k-th
        // button sits a row step lower, e.g. k = 3 is at panelY + 36 + 3 × rowStep.
        for (int i = 0; i < 3 && GameState.rightMenu.selectedItem != tab; i++) {
            Session.closeMessage();
            Session.tap(GameState.rightMenu.itemIndex + 22, MenuPanel.panelY + 36 + MenuPanel.rowStep * k);
            Session.waitFor(() -> GameState.rightMenu.selectedItem == tab, 2000);
        }
        assertTrue(GameState.rightMenu.selectedItem == tab);
        return tab;
    }

    /** The tab's listings as the client holds them (null before its Open). */
    private static ActorList listed(MenuPanel tab) throws Exception {
        // The listings are held in a field declared on InventoryPanel2 and read by reflection, so
        // renaming that field breaks every listing check.
        java.lang.reflect.Field items = InventoryPanel2.class.getDeclaredField("items");
        items.setAccessible(true);
        return (ActorList) items.get(tab);
    }

    private static boolean lists(MenuPanel tab, String name, int state) throws Exception {
        ActorList l = listed(tab);
        // Exactly one listing, of this name and state (1 while selling, 2 once sold).
        return l != null && l.size() == 1 && name.equals(((Item2) l.get(0)).name) && ((Item2) l.get(0)).extraType == state;
    }

    /** A tap on the tab's first row (its card and buttons), then on its button of the given action. */
    private static void pressOnFirstRow(MenuPanel tab, int action) throws Exception {
        Session.closeMessage();
        Session.tap(tab.contentX + 20, tab.contentY + 22);
        // Actions 1 and 5 sit on the lower right button and the rest on the lower center one. The
        // column check fails here rather than pressing a different action.
        Widget button = action == 1 || action == 5 ? tab.lowerRightBtn : tab.lowerCenterBtn;
        assertEquals(action, button.column);
        button.onClick();
    }

    /** The Search tab: a tap on the cutlass's cell of the bag, then OK. */
    private static void postCutlass() throws Exception {
        final TownMenu bag = (TownMenu) tab(SEARCH);
        int cell = bag.items.indexOf(cutlass());
        for (int i = 0; i < 3 && bag.selected != cutlass(); i++) {
            // Taps the cell's center. With 4 columns, cell 5 is column 1, row 1.
            Session.tap(bag.contentX + MenuPanel.rowHeight * (cell % ItemGridPanel.columns) + MenuPanel.rowHeight / 2, bag.contentY + MenuPanel.rowHeight * (cell / ItemGridPanel.columns) + MenuPanel.rowHeight / 2);
            Session.waitFor(() -> bag.selected == cutlass(), 2000);
        }
        // OK takes the center button's place only once the cutlass is selected.
        assertTrue(Session.waitFor(() -> bag.lowerCenterBtn == bag.sendButton, 2000)); // its OK
        bag.lowerCenterBtn.onClick();
    }

    /**
     * Jobs run by name (a, b, c, d), and each starts from the bag and listings the previous one
     * left.
     */
    @Test
    public void aPostedItemLeavesTheBagForTheOwnListings() throws Exception {
        openMarket();
        postCutlass();
        assertTrue(Session.waitFor(() -> cutlass() == null, 5000));
        assertTrue(Session.waitFor(() -> lists((MenuPanel) GameState.rightMenu.items.get(OTHERS), "Rusty Cutlass", 1), 5000)); // selling
    }

    @Test
    public void bWhatAnotherPlayerBoughtIsSoldAndItsGoldCollected() throws Exception {
        // Cleared so awaitSub reads the answer to this Open, not an older message.
        nami.received.clear();
        nami.send(44, (byte) 3, (byte) WEAPONS, (short) 0); // her Open on the Weapons tab: his cutlass
        DataInputStream page = nami.awaitSub(44, 3);
        page.readByte();
        // Only his cutlass is for sale.
        assertEquals(1, page.readShort());
        page.readShort();
        // The short after the skipped one names the listing her Buy asks for.
        nami.send(44, (byte) 0, (byte) WEAPONS, page.readShort()); // her Buy
        MenuPanel own = tab(OTHERS);
        assertTrue(Session.waitFor(() -> lists(own, "Rusty Cutlass", 2), 10000)); // sold
        // Read first so the expected 30 gold is counted from the current amount.
        int gold = BattleScene.hero.gold;
        pressOnFirstRow(own, 3); // its gold
        assertTrue(Session.waitFor(() -> BattleScene.hero.gold == gold + 30, 5000));
        assertTrue(Session.waitFor(() -> listed(own).size() == 0, 5000));
    }

    @Test
    public void cAnotherPlayersPostIsBoughtFromItsPageOfTheWeaponsTab() throws Exception {
        MenuPanel weapons = tab(WEAPONS);
        // With nothing loaded yet, the center button is Open.
        assertEquals(2, weapons.lowerCenterBtn.column);
        weapons.lowerCenterBtn.onClick(); // Open: nothing for sale yet
        // An empty list rather than null shows the Open has been answered.
        assertTrue(Session.waitFor(() -> listed(weapons) != null && listed(weapons).size() == 0, 5000));
        nami.received.clear();
        nami.send(44, (byte) 4, (byte) 0, CUTLASS); // she posts her cutlass
        // Waits for the server's reply to her post before the page is asked for.
        nami.awaitSub(44, 3);
        weapons.lowerRightBtn.onClick(); // the page grid
        assertTrue(Session.waitFor(() -> GameState.popupScreen instanceof ItemGridScreen, 5000));
        ItemGridScreen pages = (ItemGridScreen) GameState.popupScreen;
        Session.tap(pages.posX + 12, pages.posY + 12); // page 1
        assertTrue(Session.waitFor(() -> lists(weapons, "Rusty Cutlass", 1), 5000));
        int gold = BattleScene.hero.gold;
        pressOnFirstRow(weapons, 0); // Buy
        // His own cutlass was sold in job b, so a cutlass in the bag can only be the one just
        // bought.
        assertTrue(Session.waitFor(() -> cutlass() != null && BattleScene.hero.gold == gold - 30, 5000));
        assertTrue(Session.waitFor(() -> listed(weapons).size() == 0, 5000));
    }

    @Test
    public void dStopSellingBringsTheItemBackToTheBag() throws Exception {
        // Closes a message left from the purchase, which could cover the bag's taps.
        Session.closeMessage();
        postCutlass();
        MenuPanel own = tab(OTHERS);
        assertTrue(Session.waitFor(() -> lists(own, "Rusty Cutlass", 1), 5000));
        assertNull(cutlass());
        pressOnFirstRow(own, 5); // stop selling
        assertTrue(Session.waitFor(() -> cutlass() != null, 5000));
        assertTrue(Session.waitFor(() -> listed(own).size() == 0, 5000));
        // Leaves the market with the world screen as the stage.
        GameState.player.open();
    }
}
