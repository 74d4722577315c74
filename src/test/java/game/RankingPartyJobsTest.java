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
 * The ranking's lists, pages and rows, a request to join another player's party, and the pet
 * panel's points and rest, against the stand-in. Two other players ("Vivi", "Kaya") are small
 * connections of SocialJobsTest's kind in the same map.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RankingPartyJobsTest {

    private static SocialJobsTest.Peer vivi;

    @BeforeClass
    public static void enterWorldWithASecondPlayer() throws Exception {
        Session.enterWorld();
        vivi = new SocialJobsTest.Peer("Vivi");
        assertTrue(Session.waitFor(() -> Character.find(vivi.id, (byte) 0) != null, 20000));
    }

    /**
     * Walks up the class chain until some class declares the name. A name that no class declares
     * gets past Object and ends in a NullPointerException.
     */
    private static Object field(Object o, String name) throws Exception {
        for (Class<?> c = o.getClass(); ; c = c.getSuperclass()) {
            try {
                java.lang.reflect.Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                // the superclass's
            }
        }
    }

    /** Takes the open menu's entry with the menu's keys: down to its row, then fire. */
    private static void pick(Object entry) throws Exception {
        // The menu must be open and hold the entry before any key goes in; otherwise the key
        // presses would move through some other list.
        assertTrue(Session.waitFor(() -> GameState.currentMenu.opened && GameState.currentMenu.items.indexOf(entry) >= 0, 5000));
        SocialJobsTest.pick((Widget) entry);
    }

    /**
     * Gives -1 when no row has the name.
     */
    private static int row(ActorList rows, String name) {
        for (int i = 0; i < rows.size(); i++) {
            if (name.equals(((Notice) rows.get(i)).name)) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void a1GearRankingTurnsToItsNextPageWithItsMenusArrow() throws Exception {
        Session.npcOption(Character.find(100, (byte) 2), "Top gear");
        assertTrue(Session.waitFor(() -> ItemSlotWidget.currentInstance != null && GameState.stage == ItemSlotWidget.currentInstance, 10000));
        ItemSlotWidget first = ItemSlotWidget.currentInstance;
        assertEquals(6, first.kind);
        assertTrue(first.title.startsWith("Top gear 1/") && first.rowItems.size() == 5);
        first.closeButton.onClick(); // the list's menu
        pick(field(first, "plusButton")); // Next page (-48 [3][6][1])
        assertTrue(Session.waitFor(() -> ItemSlotWidget.currentInstance != first && GameState.stage == ItemSlotWidget.currentInstance, 10000));
        assertTrue(ItemSlotWidget.currentInstance.title.startsWith("Top gear 2/"));
        // Page 1 holds the first five places (0 to 4), so the first row on page 2 is place 5, the
        // sixth.
        assertEquals(5, ((Notice) ItemSlotWidget.currentInstance.rowItems.get(0)).level); // the sixth place
        GameState.player.open();
    }

    @Test
    public void a2FightersStatCardsOpenFromTheNpc() throws Exception {
        Session.npcOption(Character.find(100, (byte) 2), "Top fighters");
        assertTrue(Session.waitFor(() -> SelectionScreen.current != null && GameState.stage == SelectionScreen.current, 10000));
        ActorList cards = (ActorList) field(SelectionScreen.current, "items");
        Notice her = (Notice) cards.get(row(cards, "Vivi"));
        assertEquals(15, her.owner.attack); // her 10 and her Wooden Sword's 5
        assertEquals(1, her.owner.level);
        assertTrue(row(cards, BattleScene.hero.displayName) >= 0);
        GameState.player.open();
    }

    @Test
    public void a3RankedPlayersHelpShowsHerCard() throws Exception {
        Session.quickMenu(Strings.menuLabels[0]); // List: the friend list and the ranking
        // The wire's entry is the ranking's. Tapping its row closes the menu, so the next wait is
        // on the ranking screen.
        Session.tapRow(GameState.currentMenu, GameState.currentMenu.items.indexOf(GameState.player.kickButton)); // its entry: the menu closes
        assertTrue(Session.waitFor(() -> CharacterScreen.instance7 != null && GameState.stage == CharacterScreen.instance7, 10000));
        CharacterScreen ranking = CharacterScreen.instance7;
        SocialJobsTest.tapRow(ranking, row(ranking.rowItems, "Vivi"), () -> GameState.sharedMenu.opened && GameState.sharedMenu.items.indexOf(ranking.helpButton) >= 0); // a tap on her row: its menu
        pick(ranking.helpButton); // -36 [her id]
        assertTrue(Session.waitFor(() -> GameState.popupScreen instanceof EnhanceDialog, 10000));
        assertEquals("Vivi", ((Character) field(GameState.popupScreen, "player")).displayName);
        GameState.closeAllPopups();
        GameState.player.open();
    }

    @Test
    public void b1RequestToJoinAGroupGoesToItsLeaderWhoTakesThePlayerIn() throws Exception {
        SocialJobsTest.Peer kaya = new SocialJobsTest.Peer("Kaya");
        kaya.send(-25, (byte) 0, vivi.id); // Kaya's group with Vivi
        assertEquals(0, vivi.await(-25).readByte()); // her invitation
        vivi.send(-25, (byte) 4, kaya.id);
        DataInputStream group = kaya.await(-25);
        assertEquals(5, group.readByte());
        // Her move goes as x and y shorts, 48 px left of the hero. The wait takes her as arrived
        // once she is in state 0 within 8 px of that spot.
        kaya.send(1, (short) (BattleScene.hero.posX - 48), (short) BattleScene.hero.posY); // she walks up beside the player
        assertTrue(Session.waitFor(() -> Character.find(kaya.id, (byte) 0) != null && Character.find(kaya.id, (byte) 0).state == 0
                && Math.abs(Character.find(kaya.id, (byte) 0).posX - (BattleScene.hero.posX - 48)) < 8, 10000));
        SocialJobsTest.openPlayerMenu(Character.find(kaya.id, (byte) 0)); // her player menu: the party entry
        pick(GameState.player.challengeButton);
        DataInputStream request = kaya.await(-25);
        assertEquals(7, request.readByte()); // to her, the leader: a request
        assertEquals(BattleScene.hero.typeId, request.readShort());
        assertEquals(BattleScene.hero.displayName, request.readUTF());
        assertTrue(Session.waitFor(() -> GameState.popupScreen instanceof MessageDialog, 5000));
        Session.closeMessage();
        kaya.send(-25, (byte) 0, BattleScene.hero.typeId); // her party entry on the player: taken in
        // Three members: Kaya, Vivi and the hero.
        assertTrue(Session.waitFor(() -> Player.partyList.size() == 3 && row(Player.partyList, "Kaya") >= 0, 10000));
        DataInputStream row;
        // Vivi may get other -25 packets first. Each pass reads the sub-byte and stops on 1, so
        // the next short read is the new row's.
        do {
            row = vivi.await(-25);
        } while (row.readByte() != 1);
        assertEquals(BattleScene.hero.typeId, row.readShort()); // Vivi's group gets his row
        // Only Kaya is closed; vivi is static and serves the whole class.
        kaya.close();
    }

    @Test
    public void c1PetCalledBackBringsAPointAndRestsBeforeItComesOutAgain() throws Exception {
        Session.npcOption(Character.find(100, (byte) 2), "Pets");
        assertTrue(Session.waitFor(() -> TeamPanel.instance != null && GameState.stage == TeamPanel.instance, 10000));
        TeamPanel panel = TeamPanel.instance;
        int points = BattleScene.hero.points;
        panel.centerBtn.onClick(); // call a pet out
        // Once the pet is out, the same button's column is 2, so its next click calls the pet
        // back.
        assertTrue(Session.waitFor(() -> Player.cellQueueNext[0] != null && panel.centerBtn.column == 2, 5000));
        panel.centerBtn.onClick(); // call it back
        // One point per call-back: points + 1, with the slot empty again.
        assertTrue(Session.waitFor(() -> Player.cellQueueNext[0] == null && BattleScene.hero.points == points + 1, 5000));
        Widget callOut = panel.centerBtn;
        // A rest above 20 s on the button shows the countdown has begun, before the refused
        // call-out is tried.
        assertTrue(Session.waitFor(() -> ((CountdownClock) field(callOut, "pendingText")).seconds > 20, 5000)); // its rest on the call-out button
        callOut.onClick(); // out again while it rests: refused
        assertTrue(Session.waitFor(() -> GameState.popupScreen != null && String.join(" ", GameState.popupScreen.labels).contains("rests"), 5000));
        assertNull(Player.cellQueueNext[0]);
        Session.closeMessage();
    }
}
