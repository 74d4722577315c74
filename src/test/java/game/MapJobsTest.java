package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The map's jobs as a player does them against the stand-in: talking to the map's NPC, taking its
 * quest, buying from its shop, and leaving by the map's exit for the linked map. The tests run in
 * name order; the exit comes last, as it leaves the first map and its NPC behind.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MapJobsTest {

    /**
     * Waits for both the NPC and quest 1, since the quest tests read them from their first line.
     */
    @BeforeClass
    public static void enterWorld() throws Exception {
        Session.enterWorld();
        assertTrue(Session.waitFor(() -> npc() != null && Message.findById((short) 1) != null, 20000));
    }

    /** Each job starts from the map with no talk box or message over it. */
    @Before
    public void backToTheMap() throws Exception {
        GameState.currentMenu.close();
        Session.closeMessage();
    }

    /** The first map's NPC, as the stand-in's room lists it (id 100 + map). */
    private static Character npc() {
        // On map 0 this gives id 100. After the exit, map 1 gives 101, which the exit test waits
        // for.
        return Character.find(100, (byte) 2);
    }

    /** Taps the NPC: its talk menu, with Talk (2) and, for its quests, Quest (0). */
    private static void tapNpc() throws Exception {
        Session.tapNpc(npc());
    }

    /** The first map's first monster, a crab: the kind of quest 1. */
    private static Character crab() {
        return Character.find(1, (byte) 1);
    }

    /** '#': the command menu; its Auto attack dialog's third mode, so that a skill starts no auto fight. */
    private static void autoFightOff() throws Exception {
        // 35 is the key code of '#'. The sleep lets a frame see the key down before it is
        // released.
        GameState.instance.keyPressed(35);
        Thread.sleep(100);
        GameState.instance.keyReleased(35);
        assertTrue(Session.waitFor(() -> GameState.currentMenu.opened, 5000));
        Session.tapRow(GameState.currentMenu, 0);
        assertTrue(Session.waitFor(() -> GameState.popupScreen instanceof ItemMenu3, 5000));
        ItemMenu3 dialog = (ItemMenu3) GameState.popupScreen;
        // Two steps from the first mode reach the third.
        for (int i = 0; i < 2; i++) { // the right key steps to the next mode
            GameState.instance.keyPressed(-4);
            Thread.sleep(100);
            GameState.instance.keyReleased(-4);
            Thread.sleep(100);
        }
        ((Widget) dialog.items.get(0)).onClick(); // Confirm
        assertEquals(-1, Player.attackLevel);
    }

    /** Taps a quest's Next until its last line offers the given action (a page may need a tap to finish), then that. */
    private static void nextUntil(int action) {
        // At most 20 Nexts. The action is clicked even if it never showed, which leaves the
        // failure to the next assertion.
        for (int i = 0; i < 20 && !hasWidget(action); i++) {
            Session.click(0);
        }
        Session.click(action);
    }

    private static boolean hasWidget(int action) {
        for (int i = 0; i < GameState.currentMenu.items.size(); i++) {
            if (((Widget) GameState.currentMenu.items.get(i)).column == action) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void npcTapOpensItsTalkMenuWhoseTalkOffersItsOptionsAndPagesOn() throws Exception {
        // Cleared so that the wait below sees the talk this tap brings, not an earlier one.
        Character.names = null;
        tapNpc();
        assertEquals(npc().talkText, ((Widget) GameState.currentMenu.items.get(0)).label);
        Session.click(2);    // Talk: the NPC has options (its flag from the stand-in), so Choose or Alternative
        Session.click(3);    // Choose: the talk itself
        assertTrue(Session.waitFor(() -> Character.names != null, 10000));
        assertTrue(Character.names[0].startsWith("Welcome to Foosha Village"));
        assertEquals(3, Character.names.length);
        // Another Choose pages on, and the talk menu stays open.
        Session.click(3);
        assertEquals(1, Character.counter);
        assertTrue(GameState.currentMenu.opened);
    }

    @Test
    public void quest1TakenFromTheNpcsQuestMenuBecomesRunning() throws Exception {
        tapNpc();
        Session.click(0);    // Quest: the NPC's quests
        Session.click(1);    // the first, quest 1: its lines
        nextUntil(2);        // the last line's Next takes it
        assertTrue(Session.waitFor(() -> Message.findById((short) 1).role == 1, 10000));
        assertTrue(Session.waitFor(() -> GameState.popupScreen != null && GameState.popupScreen.labels[0].startsWith("Quest taken: beat 4"), 10000));
        Session.closeMessage();
        // The quest's spawnId matches the NPC's id on map 0.
        assertEquals(100, Message.findById((short) 1).spawnId);
    }

    @Test
    public void quest2DoneByItsKillsIsHandedInForGold() throws Exception {
        Session.assignSkill((Item2) Player.listA.get(0), 1); // the first skill on key 1
        autoFightOff();
        // Up to twelve fights. The loop ends as soon as the quest reports done (role 2).
        for (int i = 0; i < 12 && Message.findById((short) 1).role != 2; i++) { // four crabs: one, which comes back after a while
            assertTrue(Session.waitFor(() -> crab() != null && crab().hp > 0 && crab().state != 4, 20000));
            Session.fight(crab());
        }
        assertEquals(2, Message.findById((short) 1).role);
        // Read before handing in, so the reward is checked as exactly 50 more.
        final int gold = BattleScene.hero.gold;
        tapNpc();
        Session.click(0);    // Quest: a done quest is taken up at once
        nextUntil(4);        // its Next hands it in
        assertTrue(Session.waitFor(() -> Message.findById((short) 1) == null, 10000));
        assertTrue(Session.waitFor(() -> BattleScene.hero.gold == gold + 50, 10000));
        assertTrue(Session.waitFor(() -> GameState.popupScreen != null && GameState.popupScreen.labels[0].startsWith("Quest done: 50 gold"), 10000));
    }

    @Test
    public void questAboveThePlayersLevelIsNotAsked() throws Exception {
        GameState.closeAllPopups();
        // This relies on quest2's fights not bringing the hero up to quest 2's level.
        assertTrue(BattleScene.hero.level < Message.findById((short) 2).requiredLevel);
        tapNpc();
        Session.click(0);
        Session.click(1);    // quest 2, the one left: it tells the level it needs
        java.lang.reflect.Field lines = TextScroller.class.getDeclaredField("lines"); // the talk box's text as it draws it
        lines.setAccessible(true);
        assertEquals("Required level: 4.", String.join(" ", (String[]) lines.get(GameState.currentMenu.textScroller)));
        nextUntil(2);        // its Next closes it and asks nothing
        Thread.sleep(1500);
        // A role of 0 means the quest stayed untaken.
        assertEquals(0, Message.findById((short) 2).role);
        assertTrue(GameState.popupScreen == null || !String.join(" ", GameState.popupScreen.labels).contains("level"));
    }

    @Test
    public void questTabRowOpensItsDetailsWhoseButtonsDraw() throws Exception {
        GameState.closeAllPopups();
        GameState.player.restButton.onClick(); // the world's menu: the menu bar
        for (int i = 0; i < GameState.menuBar.items.size(); i++) {
            if (GameState.menuBar.items.get(i) instanceof ItemListPanel3) {
                // If several tabs matched, the last would stay selected.
                GameState.menuBar.cursor = (short) i; // the Quest tab, as a tap on it selects it
            }
        }
        GameState.menuBar.selectCurrent();
        GameState.menuBar.selectedItem.refresh();
        MenuPanel quests = GameState.menuBar.selectedItem;
        // the strip above the first row opens no row (it opened the focused first row's details)
        Session.tap(quests.contentX + 40, quests.contentY + 4);
        // Waits 1500 ms for a dialog that must not come.
        assertTrue(!Session.waitFor(() -> GameState.popupScreen instanceof MessageDialog, 1500));
        ItemListPanel3.itemList.onClick(); // the focused row's details
        assertTrue(GameState.popupScreen instanceof MessageDialog);
        // The graphics of a 320 by 480 image give update() somewhere to draw. Any exception there
        // fails the test.
        com.dorverio.onepiece2.Canvas2 canvas = new com.dorverio.onepiece2.Canvas2();
        canvas.graphics = javax.microedition.lcdui.Image.createImage(320, 480).getGraphics();
        GameState.popupScreen.update(canvas); // threw on its buttons' unwrapped labels
        GameState.closeAllPopups();
        GameState.player.open();
    }

    @Test
    public void npcShopBuysAPotionForGoldAndRefusesWhatTheGoldDoesNotPay() throws Exception { // before the quests' gold
        // By name order, this test runs before quest2 adds 50 gold, so the hero still has the
        // starting 200.
        final int gold = BattleScene.hero.gold;
        GameState.leftMenu = null;
        Session.npcOption(npc(), 0); // the NPC's first option: its shop
        assertTrue(Session.waitFor(() -> GameState.leftMenu != null && GameState.leftMenu.items.size() > 1, 10000));
        final BattleMenu shop = (BattleMenu) GameState.leftMenu.items.get(1);
        for (int i = 0; i < 3 && shop.selected == null; i++) { // a tap on the second potion's cell, which the new character's bag does not hold
            // One and a half row heights across and half a row down is the middle of the second
            // cell in the first row. For example, rowHeight 20 gives contentX + 30 and contentY +
            // 10.
            Session.tap(shop.contentX + MenuPanel.rowHeight * 3 / 2, shop.contentY + MenuPanel.rowHeight / 2);
            Session.waitFor(() -> shop.selected != null, 2000);
        }
        assertNotNull(shop.selected);
        final short bought = shop.selected.typeId;
        assertTrue(!bagHas(bought));
        tapConfirm(); // its Confirm: the amounts
        Session.clickPopup(14, 20); // twenty: 240 gold, more than the 200 a new character has
        assertTrue(Session.waitFor(() -> GameState.popupScreen != null && GameState.popupScreen.labels != null
                && GameState.popupScreen.labels[0].startsWith("Not enough gold"), 10000));
        // A refused purchase leaves the gold untouched.
        assertEquals(gold, BattleScene.hero.gold);
        Session.closeMessage();
        assertTrue(Session.waitFor(() -> GameState.popupScreen == null, 5000));
        tapConfirm();
        Session.clickPopup(14, 1);
        assertTrue(Session.waitFor(() -> BattleScene.hero.gold < gold, 10000));
        assertTrue(Session.waitFor(() -> bagHas(bought), 10000));
        assertTrue(Session.waitFor(() -> GameState.popupScreen instanceof MessageDialog && GameState.popupScreen.labels[0].startsWith("Bought"), 10000));
        Session.closeMessage();
        assertTrue(Session.waitFor(() -> GameState.popupScreen == null, 5000));
        GameState.instance.keyPressed(-7); // the right soft key: back to the map
        Thread.sleep(100);
        GameState.instance.keyReleased(-7);
        assertTrue(Session.waitFor(() -> GameState.stage == GameState.player, 5000));
    }

    /** The shop's Confirm, tapped again when a tap lost while a frame holds the pointer opens nothing. */
    private static void tapConfirm() throws Exception {
        // The first tap always happens. Later ones happen only while no popup has opened.
        for (int i = 0; i < 3 && (i == 0 || GameState.popupScreen == null); i++) {
            Session.tap(BattleMenu.sellButton.posX, BattleMenu.sellButton.posY);
            Session.waitFor(() -> GameState.popupScreen != null, 2000);
        }
    }

    private static boolean bagHas(short typeId) {
        return ItemEntry.findByType((byte) 4, typeId, Player.itemList) != null; // a potion in the bag
    }

    @Test
    public void walkingOntoTheExitTileTakesThePlayerToTheLinkedMap() throws Exception {
        // Still on the first map: this test leaves it, which is why it runs last by name.
        assertEquals(0, GameState.tileMap.tileId);
        GameState.currentMenu.close();
        GameState.closeAllPopups();
        // The hero must be standing still, with no path left, before keys move it.
        assertTrue(Session.waitFor(() -> GameState.stage == GameState.player && BattleScene.hero.state != 2 && BattleScene.hero.path == null, 10000));
        final int row = BattleScene.hero.posY / TileMap.tileSize;
        // Row 7 is the exit's row. There is no extra hold once the hero is on it.
        assertTrue(hold(row < 7 ? -2 : -1, () -> BattleScene.hero.posY / TileMap.tileSize == 7, 0)); // down or up to the exit's row
        // right along it, onto the exit tile at the map's edge, pressed there a moment (the hero
        // reports its place once it stands still after moving, not on the step that reports 50 pixels)
        assertTrue(hold(-4, () -> BattleScene.hero.posX >= 19 * 24 || GameState.tileMap.tileId != 0, 300));
        assertTrue(Session.waitFor(() -> GameState.tileMap.tileId == 1 && GameState.stage == GameState.player, 10000));
        assertTrue(Session.waitFor(() -> Character.find(101, (byte) 2) != null && npc() == null, 10000));
        assertEquals(1, BattleScene.hero.posX / TileMap.tileSize); // beside the way back, on the exit's row
        assertEquals(7, BattleScene.hero.posY / TileMap.tileSize);
    }

    /** Holds a direction key until the hero is where asked, and then a moment more in the same map; a press that a frame's key reset took is pressed again. */
    private static boolean hold(int key, Session.Condition there, long more) throws Exception {
        final int map = GameState.tileMap.tileId;
        try {
            // Presses every millisecond for up to 20 s, since a frame can reset a press. If the
            // place is never reached, the method returns false.
            for (long end = System.currentTimeMillis() + 20000; !there.holds() && System.currentTimeMillis() < end; Thread.sleep(1)) {
                GameState.instance.keyPressed(key);
            }
            // Keeps pressing for the extra time, but stops once the map changes, so the key does
            // not move the hero on the new map.
            for (long end = System.currentTimeMillis() + more; System.currentTimeMillis() < end && GameState.tileMap.tileId == map; Thread.sleep(1)) {
                GameState.instance.keyPressed(key);
            }
        } finally {
            // Released even when a wait fails, so no key stays held into the next test.
            GameState.instance.keyReleased(key);
        }
        // Checked once more, after the extra time.
        return there.holds();
    }
}
