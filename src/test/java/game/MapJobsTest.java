package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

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

    @BeforeClass
    public static void enterWorld() throws Exception {
        Session.enterWorld();
        assertTrue(Session.waitFor(() -> npc() != null && Message.findById((short) 1) != null, 20000));
    }

    /** The first map's NPC, as the stand-in's room lists it (id 100 + map). */
    private static Character npc() {
        return Character.find(100, (byte) 2);
    }

    /** Taps the NPC (its HUD button): its talk menu, with Talk (2) and, for its quests, Quest (0). */
    private static void tapNpc() {
        BattleScene.target = npc();
        BattleScene.partyButton.onClick();
    }

    /** Taps a quest's Next until its last line offers the given action (a page may need a tap to finish), then that. */
    private static void nextUntil(int action) {
        for (int i = 0; i < 20 && !hasWidget(action); i++) {
            Session.click(0);
        }
        Session.click(action);
    }

    private static boolean hasWidget(int action) {
        for (int i = 0; i < GameState.tradeScreen.items.size(); i++) {
            if (((Widget) GameState.tradeScreen.items.get(i)).column == action) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void npcTapOpensItsTalkMenuWhoseTalkOffersItsOptionsAndPagesOn() throws Exception {
        Character.names = null;
        tapNpc();
        assertEquals(npc().talkText, ((Widget) GameState.tradeScreen.items.get(0)).label);
        Session.click(2);    // Talk: the NPC has options (its flag from the stand-in), so Choose or Alternative
        Session.click(3);    // Choose: the talk itself
        assertTrue(Session.waitFor(() -> Character.names != null, 10000));
        assertTrue(Character.names[0].startsWith("Welcome to Foosha Village"));
        assertEquals(3, Character.names.length);
        Session.click(3);
        assertEquals(1, Character.counter);
        assertTrue(GameState.tradeScreen.opened);
    }

    @Test
    public void npcTalkFromAnNpcNotOnTheMapLeavesTheOpenTalk() throws Exception {
        String[] open = Character.names;
        Session.feed(-54, (short) 999, "Nobody here.");
        assertTrue(Character.names == open);
    }

    @Test
    public void quest1TakenFromTheNpcsQuestMenuBecomesRunning() throws Exception {
        tapNpc();
        Session.click(0);    // Quest: the NPC's quests
        Session.click(1);    // the first, quest 1: its lines
        nextUntil(2);        // the last line's Next takes it
        assertTrue(Session.waitFor(() -> Message.findById((short) 1).role == 1, 10000));
        assertEquals(100, Message.findById((short) 1).spawnId);
    }

    @Test
    public void quest2DoneByItsKillsIsHandedInForGold() throws Exception {
        Item2 skill = (Item2) Player.listA.get(0); // slot 0 gets the first listed entry, as the skill screen assigns one
        Player.assignSlot(0, new ItemData(skill.typeId, (short) -1), null);
        Player.setAutoAttack(false);
        GameState.closeAllPopups(); // the notice left by taking the quest
        GameState.tradeScreen.close();
        for (int i = 0; i < 400 && Message.findById((short) 1).role != 2; i++) {
            Character crab = Character.find(1, (byte) 1); // the first map's first monster, the quest's kind
            if (crab == null || crab.hp <= 0) {
                Thread.sleep(200);
                continue;
            }
            BattleScene.target = crab;
            GameState.instance.keyPressed(49); // key 1: the skill in slot 0
            Thread.sleep(100);
            GameState.instance.keyReleased(49);
            Session.waitFor(() -> BattleScene.hero.state != 2, 2000);
        }
        assertEquals(2, Message.findById((short) 1).role);
        final int gold = BattleScene.hero.gold;
        tapNpc();
        Session.click(0);    // Quest: a done quest is taken up at once
        nextUntil(4);        // its Next hands it in
        assertTrue(Session.waitFor(() -> Message.findById((short) 1) == null, 10000));
        assertTrue(Session.waitFor(() -> BattleScene.hero.gold == gold + 50, 10000));
    }

    @Test
    public void questAboveThePlayersLevelIsNotAsked() throws Exception {
        GameState.closeAllPopups();
        assertTrue(BattleScene.hero.level < Message.findById((short) 2).requiredLevel);
        tapNpc();
        Session.click(0);
        Session.click(1);    // quest 2, the one left: it tells the level it needs
        nextUntil(2);        // its Next closes it and asks nothing
        Thread.sleep(1500);
        assertEquals(0, Message.findById((short) 2).role);
        assertTrue(GameState.popupScreen == null || !String.join(" ", GameState.popupScreen.labels).contains("level"));
    }

    @Test
    public void questTabRowOpensItsDetailsWhoseButtonsDraw() throws Exception {
        GameState.closeAllPopups();
        GameState.player.restButton.onClick(); // the world's menu: the menu bar
        for (int i = 0; i < GameState.menuBar.items.size(); i++) {
            if (GameState.menuBar.items.get(i) instanceof ItemListPanel3) {
                GameState.menuBar.cursor = (short) i; // the Quest tab, as a tap on it selects it
            }
        }
        GameState.menuBar.selectCurrent();
        GameState.menuBar.selectedItem.refresh();
        ItemListPanel3.itemList.onClick(); // the focused row's details
        assertTrue(GameState.popupScreen instanceof MessageDialog);
        com.dorverio.onepiece2.Canvas2 canvas = new com.dorverio.onepiece2.Canvas2();
        canvas.graphics = javax.microedition.lcdui.Image.createImage(320, 480).getGraphics();
        GameState.popupScreen.update(canvas); // threw on its buttons' unwrapped labels
        GameState.closeAllPopups();
        GameState.player.open();
    }

    @Test
    public void npcShopBuysAPotionForGoldAndRefusesWhatTheGoldDoesNotPay() throws Exception { // before the quests' gold
        final int gold = BattleScene.hero.gold;
        GameState.leftMenu = null;
        Session.npcOption(npc(), 0); // the NPC's first option: its shop
        assertTrue(Session.waitFor(() -> GameState.leftMenu != null && GameState.leftMenu.items.size() > 1, 10000));
        BattleMenu shop = (BattleMenu) GameState.leftMenu.items.get(1);
        shop.focus = 1; // the second potion, which the new character's bag does not hold
        shop.onScroll(10, 0);
        assertNotNull(shop.selected);
        final short bought = shop.selected.typeId;
        assertTrue(!bagHas(bought));
        Session.click(4);
        Session.clickPopup(14, 20); // twenty: 240 gold, more than the 200 a new character has
        assertTrue(Session.waitFor(() -> GameState.popupScreen != null && GameState.popupScreen.labels != null
                && GameState.popupScreen.labels[0].startsWith("Not enough gold"), 10000));
        assertEquals(gold, BattleScene.hero.gold);
        GameState.closeAllPopups();
        shop.onScroll(10, 0);
        Session.click(4);
        Session.clickPopup(14, 1);
        assertTrue(Session.waitFor(() -> BattleScene.hero.gold < gold, 10000));
        assertTrue(Session.waitFor(() -> bagHas(bought), 10000));
        assertTrue(Session.waitFor(() -> GameState.popupScreen instanceof MessageDialog && GameState.popupScreen.labels[0].startsWith("Bought"), 10000));
        GameState.closeAllPopups();
        GameState.leftMenu.onScroll(0, 0);
        GameState.leftMenu.onScroll(0, 0);
        assertTrue(GameState.stage == GameState.player);
    }

    private static boolean bagHas(short typeId) {
        for (int i = 0; i < Player.listA.size(); i++) {
            if (((ItemEntry) Player.listA.get(i)).typeId == typeId) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void walkingOntoTheExitTileTakesThePlayerToTheLinkedMap() throws Exception {
        assertEquals(0, GameState.menuScreen.tileId);
        GameState.tradeScreen.close();
        GameState.closeAllPopups();
        GameState.instance.keyPressed(-4); // right along the exit's row, onto the exit tile at the map's edge
        try {
            assertTrue(Session.waitFor(() -> BattleScene.hero.posX >= 19 * 24 || GameState.menuScreen.tileId != 0, 20000));
        } finally {
            GameState.instance.keyReleased(-4); // standing still, the hero reports where it stands
        }
        assertTrue(Session.waitFor(() -> GameState.menuScreen.tileId == 1 && GameState.stage == GameState.player, 10000));
        assertTrue(Session.waitFor(() -> Character.find(101, (byte) 2) != null && npc() == null, 10000));
        assertEquals(1, BattleScene.hero.posX / TileMap.tileSize); // beside the way back, on the exit's row
        assertEquals(7, BattleScene.hero.posY / TileMap.tileSize);
    }
}
