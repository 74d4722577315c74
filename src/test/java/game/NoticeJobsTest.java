package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The stand-in's notices, as a server sends them: on entering the world a welcome gift, listed
 * unread in the notices panel, opened and taken from there; and a timed notice, which opens as a
 * popup with its clock. The stand-in here sends its timed notice every 15 seconds in the world.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class NoticeJobsTest {

    private static final short RED_POTION = 4;

    @BeforeClass
    public static void enterWorld() throws Exception {
        Session.noticeSeconds = 15;
        Session.enterWorld();
    }

    private static String popupText() {
        BaseScreen popup = GameState.popupScreen;
        return popup == null || popup.labels == null ? "" : String.join(" ", popup.labels);
    }

    private static int redPotions() {
        ItemEntry potions = ItemEntry.findByType((byte) 4, RED_POTION, Player.itemList);
        return potions == null ? 0 : potions.stack;
    }

    @Test
    public void a1WelcomeGiftIsListedUnreadOpensFromTheNoticesPanelAndIsTaken() throws Exception {
        final String name = "Welcome gift: Red Potion";
        assertTrue(Session.waitFor(() -> Notice.findByName(name, (byte) 3) != null, 10000));
        Notice gift = Notice.findByName(name, (byte) 3);
        assertTrue(gift.visible && BattleScene.readyCount >= 1); // unread, counted on the HUD
        Images panel = GameState.notifyPanel;
        Session.quickMenu(Strings.menuLabels[9]); // the quick menu's entry of the notices panel
        assertTrue(Session.waitFor(() -> GameState.stage == panel, 5000));
        panel.selectedRow = panel.rowItems.indexOf(gift);
        panel.onScroll(15, 0); // the row opened
        assertTrue(popupText().contains(name + " x2"));
        assertFalse(gift.visible);

        int potions = redPotions();
        Images.bindButton.onClick(); // Confirm: the server gives the gift
        assertTrue(Session.waitFor(() -> redPotions() == potions + 2, 10000));
        assertEquals(-1, panel.rowItems.indexOf(gift));
        assertTrue(Session.waitFor(() -> popupText().contains("2 Red Potion"), 10000));
        GameState.closeAllPopups();
        GameState.player.open();
    }

    @Test
    public void a2TimedNoticeOpensAsAPopupWithItsClock() throws Exception {
        assertTrue(Session.waitFor(() -> popupText().startsWith("You have been at sea for"), 35000));
        assertEquals(6, GameState.popupScreen.count); // the countdown kind, which closes when its clock runs out
        GameState.closeAllPopups();
    }
}
