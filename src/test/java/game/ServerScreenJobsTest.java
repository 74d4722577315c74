package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The screens only the server opens, as the stand-in starts them: missions and the zone grid from
 * the NPC's rows, the party's ready-check with a second player ("Nami", a small connection
 * speaking the wire format as the client does).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ServerScreenJobsTest {

    private static final int MISSIONS = 9, READY_CHECK = 10, ZONES = 11; // the NPC's option rows

    @BeforeClass
    public static void enterWorld() throws Exception {
        Session.enterWorld();
        assertTrue(Session.waitFor(() -> npc() != null, 20000));
    }

    @Before
    public void backToTheMap() throws Exception {
        GameState.tradeScreen.close();
        Session.closeMessage();
    }

    private static Character npc() {
        return Character.find(100, (byte) 2);
    }

    private static Character crab() {
        return Character.find(1, (byte) 1);
    }

    private static String popupText() {
        BaseScreen popup = GameState.popupScreen;
        return popup == null || popup.labels == null ? "" : String.join(" ", popup.labels);
    }

    /** The NPC's Missions row: the list of missions. */
    private static ItemListScreen2 openMissions() throws Exception {
        Session.npcOption(npc(), MISSIONS);
        assertTrue(Session.waitFor(() -> GameState.popupScreen instanceof ItemListScreen2, 10000));
        return (ItemListScreen2) GameState.popupScreen;
    }

    private static LabelEntry mission(int row) {
        return (LabelEntry) ItemListScreen2.items2.get(row);
    }

    /** '#': the command menu; its Auto attack dialog's third mode, so that a skill starts no auto fight. */
    private static void autoFightOff() throws Exception {
        GameState.instance.keyPressed(35);
        Thread.sleep(100);
        GameState.instance.keyReleased(35);
        assertTrue(Session.waitFor(() -> GameState.tradeScreen.opened, 5000));
        Session.tapRow(GameState.tradeScreen, 0);
        assertTrue(Session.waitFor(() -> GameState.popupScreen instanceof ItemMenu3, 5000));
        ItemMenu3 dialog = (ItemMenu3) GameState.popupScreen;
        for (int i = 0; i < 2; i++) {
            GameState.instance.keyPressed(-4);
            Thread.sleep(100);
            GameState.instance.keyReleased(-4);
            Thread.sleep(100);
        }
        ((Widget) dialog.items.get(0)).onClick();
    }

    @Test
    public void a1MissionDoneByTheHerosFightsIsClaimedOnceForGold() throws Exception {
        ItemListScreen2 list = openMissions();
        assertEquals(3, ItemListScreen2.items2.size());
        assertEquals(LabelEntry.IDLE, mission(0).slot); // level 2: 1/2
        assertEquals(1, mission(0).kind);
        assertEquals(2, mission(0).amount);
        list.focusItem.onClick(); // Close
        Session.assignSkill((Item2) Player.listA.get(0), 1);
        autoFightOff();
        for (int i = 0; i < 12 && BattleScene.hero.level < 2; i++) {
            assertTrue(Session.waitFor(() -> crab() != null && crab().hp > 0 && crab().state != 4, 20000));
            Session.fight(crab());
        }
        assertTrue(Session.waitFor(() -> BattleScene.hero.level == 2, 5000));
        Session.closeMessage();
        list = openMissions();
        assertEquals(LabelEntry.ACTIVE, mission(0).slot); // 2/2, claimable
        assertEquals(2, mission(0).kind);
        int gold = BattleScene.hero.gold;
        for (int i = 0; i < 3 && mission(0).slot != LabelEntry.DONE; i++) { // a tap on the row claims it
            Session.tap(list.posX + 60, list.posY + 38 + 23);
            Session.waitFor(() -> mission(0).slot == LabelEntry.DONE, 2000);
        }
        assertTrue(Session.waitFor(() -> BattleScene.hero.gold == gold + 100 && popupText().contains("100 gold"), 5000));
        Session.closeMessage();
        openMissions();
        assertEquals(LabelEntry.DONE, mission(0).slot); // claimed: no more to tap
        assertEquals(gold + 100, BattleScene.hero.gold);
        ((ItemListScreen2) GameState.popupScreen).focusItem.onClick();
    }
}
