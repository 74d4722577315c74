package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The shop windows the NPC's later option rows open against the stand-in: the equipment shop
 * (window type 3) and the stone shop (7), each bought from with -18, the player's way: a tap on
 * the item's cell, its button, the prompt's; a hat from the hats window (103), kept as the
 * hero's; a look part (102), then the hero's look part in its slot; an outfit (105), then worn; and the exchange store (49), whose tapped rows trade gold for a point of an attribute (its header shows the gold); the crew flags (107),
 * whose pick the captain's crew then flies; a head bought, then worn from its row's button (-11 with the window's type).
 */
public class ShopWindowJobsTest {

    private static final short WOODEN_SWORD = 1, STONE_I = 44, STRAW_HAT = 21, RED_SCARF = 41, SAILOR_OUTFIT = 51, RISING_SUN = 2, SHORT_HAIR = 31;

    /**
     * The world is entered once for the whole class, so every test shares the hero's gold and bag.
     * Each test reads the gold it starts from and ends by opening the world screen again.
     */
    @BeforeClass
    public static void enterWorld() throws Exception {
        Session.enterWorld();
    }

    /**
     * Null when the bag holds no item of that type and id.
     */
    private static ItemEntry bagItem(byte type, short typeId) {
        return ItemEntry.findByType(type, typeId, Player.itemList);
    }

    /** Opens the row's shop window and taps the cell of the given place until that item is picked; its button is then shown. */
    private static BattleMenu pick(String label, int cell, short typeId) throws Exception {
        // Cleared first so the wait below sees the window this row opens, not one left open
        // before.
        GameState.leftMenu = null;
        Session.npcOption(Character.find(100, (byte) 2), label);
        // The last panel must be the list itself; the bag's bar alone gives nothing to tap.
        assertTrue(Session.waitFor(() -> GameState.leftMenu != null && GameState.leftMenu.items.size() > 0 && window() != null, 10000));
        return select(window(), cell, typeId);
    }

    /** Taps the cell of the given place in the open window until that item is picked. */
    private static BattleMenu select(final BattleMenu shop, int cell, short typeId) throws Exception {
        // At most three taps. A tap a frame misses is tapped again, and a tap that already picked
        // the item is not repeated.
        for (int i = 0; i < 3 && (shop.selected == null || shop.selected.typeId != typeId); i++) {
            // Cells run across rowHeight apart and are tapped at their middle. With rowHeight 40
            // and cell 2 the x is contentX + 100 and the y is contentY + 20.
            Session.tap(shop.contentX + MenuPanel.rowHeight * cell + MenuPanel.rowHeight / 2, shop.contentY + MenuPanel.rowHeight / 2);
            Session.waitFor(() -> shop.selected != null && shop.selected.typeId == typeId, 2000);
        }
        assertEquals(typeId, shop.selected.typeId);
        return shop;
    }

    /** The open window's list: the last panel, beside the bag's bar (none beside the crew flags'). */
    private static BattleMenu window() {
        Object last = GameState.leftMenu.items.get(GameState.leftMenu.items.size() - 1);
        // Null while the last panel is something else, which the waits read as not open yet.
        return last instanceof BattleMenu ? (BattleMenu) last : null;
    }

    /** Taps the button until the popup it opens is there. */
    private static void press(Widget button) throws Exception {
        // Taps only while no popup is shown, so a popup already open before the call means no tap
        // at all.
        for (int i = 0; i < 3 && GameState.popupScreen == null; i++) {
            Session.tap(button.posX, button.posY);
            Session.waitFor(() -> GameState.popupScreen != null, 2000);
        }
    }

    @Test
    public void theEquipmentShopSellsAWoodenSwordForItsPrice() throws Exception {
        // Read before the purchase so the price shows as the difference: 50 for the sword.
        final int gold = BattleScene.hero.gold;
        pick("Equipment shop", 0, WOODEN_SWORD); // its first cell
        press(BattleMenu.useItemButton); // Confirm: "buy 1 Wooden Sword?"
        Session.clickPopup(5, 1);
        assertTrue(Session.waitFor(() -> bagItem((byte) 3, WOODEN_SWORD) != null && BattleScene.hero.gold == gold - 50, 10000));
        Session.waitFor(() -> GameState.popupScreen instanceof MessageDialog, 5000);
        Session.closeMessage(); // "Bought ..."
        // Back to the world screen, from where the next test opens its NPC row.
        GameState.player.open();
    }

    @Test
    public void theStoneShopSellsStonesByTheAmountPicked() throws Exception {
        final int gold = BattleScene.hero.gold;
        // Zero when the bag holds none yet, so the check below is held + 5 either way.
        final int held = bagItem((byte) 7, STONE_I) == null ? 0 : bagItem((byte) 7, STONE_I).stack;
        pick("Stone shop", 0, STONE_I); // Sea Stone I
        press(BattleMenu.sellButton); // Confirm: the amounts
        Session.clickPopup(14, 5); // five
        assertTrue(Session.waitFor(() -> bagItem((byte) 7, STONE_I) != null && bagItem((byte) 7, STONE_I).stack == held + 5, 10000));
        // Five stones at 5 each: 25 gold less. This is checked after the bag shows them, by which
        // time the gold has been taken.
        assertEquals(gold - 5 * 5, BattleScene.hero.gold);
        Session.waitFor(() -> GameState.popupScreen instanceof MessageDialog, 5000);
        Session.closeMessage();
        GameState.player.open();
    }

    @Test
    public void theExchangeStoreTradesGoldForAPointOfTheAttributeTappedAndItsHeaderFollowsTheGold() throws Exception {
        final int gold = BattleScene.hero.gold;
        Session.npcOption(Character.find(100, (byte) 2), "Exchange store");
        assertTrue(Session.waitFor(() -> GameState.stage == ListPanel.getInstance() && Player.trashList.size() > 0, 10000));
        // stateFlags holds what the header shows; it starts equal to the hero's gold.
        assertEquals(gold, Player.stateFlags); // the header's right-hand number
        final Triple attack = (Triple) Player.trashList.get(0);
        final int points = attack.count;
        // Read from the panel's private fields, so the tap follows its layout.
        int rowHeight = storeField("rowHeight");
        for (int i = 0; i < 3 && attack.count == points; i++) { // a tap on the first row, Attack, at its drawn y
            // The first row's band starts two row heights below the panel's y, and a quarter into
            // it lands inside it. With y 30 and rowHeight 20 the tap is at 75.
            Session.tap(com.dorverio.onepiece2.Screen.halfWidth, storeField("y") + rowHeight * 2 + rowHeight / 4);
            Session.waitFor(() -> attack.count != points, 2000);
        }
        assertEquals(points + 1, attack.count);
        // One point costs 20 gold, and the header follows the new gold.
        assertTrue(Session.waitFor(() -> BattleScene.hero.gold == gold - 20 && Player.stateFlags == gold - 20, 5000));
        GameState.player.open();
    }

    @Test
    public void aTapOnTheExchangeStoresHeaderTradesNothing() throws Exception {
        final int gold = BattleScene.hero.gold;
        Session.npcOption(Character.find(100, (byte) 2), "Exchange store");
        assertTrue(Session.shown(), Session.waitFor(() -> GameState.stage == ListPanel.getInstance() && Player.trashList.size() > 0, 10000));
        final Triple attack = (Triple) Player.trashList.get(0);
        final int points = attack.count;
        final int selected = storeField("selected");
        // y + rowHeight is the header's line, one row height above the first row's band.
        Session.tap(com.dorverio.onepiece2.Screen.halfWidth, storeField("y") + storeField("rowHeight")); // the header's line, the level and the gold, above the first row
        // The wait has to run out: nothing may change for the whole 2 s.
        assertTrue(Session.shown(), !Session.waitFor(() -> attack.count != points || BattleScene.hero.gold != gold, 2000));
        assertEquals(Session.shown(), selected, storeField("selected"));
        GameState.player.open();
    }

    private static int storeField(String name) throws Exception {
        java.lang.reflect.Field f = ListPanel.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.getInt(ListPanel.getInstance());
    }

    @Test
    public void aHatBoughtFromTheHatsWindowIsListedAsTheHerosWithoutAPrice() throws Exception {
        final int gold = BattleScene.hero.gold;
        final BattleMenu hats = pick("Hats", 0, STRAW_HAT); // its first cell
        // In a shop's rows ownedCount holds the price; it reads 0 once the item is the hero's.
        assertEquals(20, hats.selected.ownedCount); // its price
        press(BattleMenu.statusButton); // Select: "buy Straw Hat? Price 20 Beri"
        Session.clickPopup(5, 1);
        assertTrue(Session.waitFor(() -> BattleScene.hero.gold == gold - 20, 10000));
        // The window is rebuilt after the purchase, and a new list object takes the second panel's
        // place.
        assertTrue(Session.waitFor(() -> GameState.leftMenu.items.get(1) != hats, 5000)); // the window again
        final BattleMenu again = (BattleMenu) GameState.leftMenu.items.get(1);
        final ItemEntry hat = (ItemEntry) again.items.get(0);
        assertEquals(STRAW_HAT, hat.typeId);
        assertEquals(0, hat.ownedCount); // no price: the hero's
        assertTrue(ItemJobsTest.cardSays(hat, Strings.notEquippedText));
        Session.waitFor(() -> GameState.popupScreen instanceof MessageDialog, 5000);
        Session.closeMessage();
        GameState.player.open();
    }

    @Test
    public void aLookPartBoughtBecomesTheHerosInItsSlot() throws Exception {
        final int gold = BattleScene.hero.gold;
        final BattleMenu parts = pick("Look parts", 0, RED_SCARF);
        press(BattleMenu.useItemButton); // Confirm: "buy 1 Red Scarf?"
        Session.clickPopup(5, 1);
        assertTrue(Session.waitFor(() -> BattleScene.hero.gold == gold - 20, 10000));
        assertTrue(Session.waitFor(() -> GameState.leftMenu.items.get(1) != parts, 5000));
        final ItemEntry scarf = (ItemEntry) ((BattleMenu) GameState.leftMenu.items.get(1)).items.get(0);
        assertEquals(RED_SCARF, scarf.typeId);
        assertTrue(ItemJobsTest.cardSays(scarf, Strings.ownedOk)); // by the hero's look parts
        Session.waitFor(() -> GameState.popupScreen instanceof MessageDialog, 5000);
        Session.closeMessage();
        GameState.player.open();
    }

    @Test
    public void anOutfitBoughtIsWornAndTheOneAboveTheLevelIsLocked() throws Exception {
        final int gold = BattleScene.hero.gold;
        final BattleMenu outfits = pick("Outfits", 0, SAILOR_OUTFIT);
        assertTrue(ItemJobsTest.cardSays((ItemEntry) outfits.items.get(1), Strings.locked)); // the Marine Uniform, from level 5
        press(BattleMenu.statusButton); // Select: "buy Sailor Outfit? Price 30 Beri"
        Session.clickPopup(5, 1);
        assertTrue(Session.waitFor(() -> BattleScene.hero.gold == gold - 30, 10000));
        assertTrue(Session.waitFor(() -> GameState.leftMenu.items.get(1) != outfits, 5000));
        final ItemEntry sailor = (ItemEntry) ((BattleMenu) GameState.leftMenu.items.get(1)).items.get(0);
        assertEquals(SAILOR_OUTFIT, sailor.typeId);
        assertTrue(ItemJobsTest.cardSays(sailor, Strings.ownedOk)); // the player type (-75) it now is
        Session.waitFor(() -> GameState.popupScreen instanceof MessageDialog, 5000);
        Session.closeMessage();
        GameState.player.open();
    }

    @Test
    public void theCaptainPicksACrewFlagFromTheFlagsWindowAndTheCrewFliesIt() throws Exception {
        if (BattleScene.hero.clan == null) {
            foundCrew();
        }
        // Cell 2 here and row index RISING_SUN (2) below are the same row.
        final BattleMenu flags = pick("Crew flags", 2, RISING_SUN); // its third cell
        press(BattleMenu.moveButton); // Select: "Do you want to select Rising Sun as your Crew 's flag?"
        assertTrue(String.join(" ", GameState.popupScreen.labels).contains(Strings.crewFlagText.trim()));
        Session.clickPopup(5, 1);
        // parentId holds the flag's id once the crew flies it.
        assertTrue(Session.waitFor(() -> BattleScene.hero.clan.parentId == RISING_SUN, 10000)); // the emblem over the hero
        assertTrue(Session.waitFor(() -> window() != flags, 5000)); // the window again
        assertEquals("Flying over " + BattleScene.hero.clan.label + ".", ((ItemEntry) window().items.get(RISING_SUN)).description);
        Session.waitFor(() -> GameState.popupScreen instanceof MessageDialog, 5000);
        Session.closeMessage(); // "The ... now fly the Rising Sun."
        GameState.player.open();
    }

    /** A crew founded the player's way: a gift code's gold from the NPC's form, then the Crew row's blank panel, whose announcement takes the name. */
    private static void foundCrew() throws Exception {
        // The gift code's gold pays for founding the crew.
        Session.npcOption(Character.find(100, (byte) 2), "Exchange gift");
        assertTrue(Session.waitFor(() -> GameState.overlayScreen instanceof ChoiceDialog, 10000));
        final ChoiceDialog form = (ChoiceDialog) GameState.overlayScreen;
        Session.typeInto(form.optionFields[0], "ONEPIECE");
        form.leftBtn.onClick();
        assertTrue(Session.waitFor(() -> GameState.popupScreen instanceof MessageDialog, 10000));
        Session.closeMessage(); // "Code ONEPIECE: 1000 gold."
        Session.npcOption(Character.find(100, (byte) 2), "Crew");
        assertTrue(Session.waitFor(() -> GameState.itemPanel != null && GameState.stage == GameState.itemPanel, 10000));
        // The announcement's button is a private field of StatusPanel, so it is taken by
        // reflection.
        java.lang.reflect.Field announcement = StatusPanel.class.getDeclaredField("closeButton");
        announcement.setAccessible(true);
        ((Widget) announcement.get(GameState.itemPanel.scrollBar)).onClick(); // a tap on the announcement
        assertTrue(Session.waitFor(() -> GameState.popupScreen instanceof ChoiceDialog, 5000));
        final ChoiceDialog prompt = (ChoiceDialog) GameState.popupScreen;
        Session.typeInto(prompt.inputField, "Straw Hats");
        prompt.leftBtn.onClick();
        assertTrue(Session.waitFor(() -> BattleScene.hero.clan != null && "Straw Hats".equals(BattleScene.hero.clan.label), 10000));
        GameState.player.open();
    }

    @Test
    public void aHeadBoughtIsWornFromItsRowAndMarkedTheHeros() throws Exception {
        final BattleMenu heads = pick("Heads", 0, SHORT_HAIR);
        press(BattleMenu.statusButton); // Select: "buy Short Hair? Price 30 Beri"
        Session.clickPopup(5, 1);
        // Both at once: the window replaced, and its first row without a price.
        assertTrue(Session.waitFor(() -> window() != heads && ((ItemEntry) window().items.get(0)).ownedCount == 0, 10000)); // bought: no price
        Session.waitFor(() -> GameState.popupScreen instanceof MessageDialog, 5000);
        Session.closeMessage();
        // The rebuilt window's cell is picked again before its button can be pressed.
        final BattleMenu bought = select(window(), 0, SHORT_HAIR);
        press(BattleMenu.attackButton); // the owned row's button
        assertTrue(Session.waitFor(() -> BattleScene.hero.headPart == 0, 10000)); // Short Hair's part, the hero's head
        assertTrue(Session.waitFor(() -> window() != bought, 5000));
        assertTrue(ItemJobsTest.cardSays((ItemEntry) window().items.get(0), Strings.ownedOk));
        // The message counts only once the window has been rebuilt again after wearing.
        Session.waitFor(() -> GameState.popupScreen instanceof MessageDialog && window() != bought, 5000);
        Session.closeMessage(); // "You wear Short Hair."
        GameState.player.open();
    }
}
