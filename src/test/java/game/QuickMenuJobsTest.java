package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The HUD's quick menu (the button on the left edge of the world screen) as a player uses it:
 * its List popup and the friend list behind it, the notices panel, and Quit, after which the
 * shared popup menu serves the login form again. Quit comes last.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class QuickMenuJobsTest {

    @BeforeClass
    public static void enterWorld() throws Exception {
        Session.enterWorld();
    }

    @Test
    public void a1ListOpensItsPopupAndItsFriendListEntry() throws Exception {
        Session.quickMenu(Strings.menuLabels[0]);
        assertTrue(GameState.currentMenu == GameState.sharedMenu && GameState.sharedMenu.opened);
        assertTrue(GameState.sharedMenu.items.indexOf(GameState.player.inviteButton) >= 0);
        GameState.player.inviteButton.onClick();
        assertTrue(Session.waitFor(() -> GameState.stage == FriendListPanel.getInstance(), 10000));
        closeByCornerIcon(FriendListPanel.getInstance());
    }

    @Test
    public void a1bATapOnTheListsFrameJustUnderItsLastRowTakesThatRow() throws Exception {
        Session.quickMenu(Strings.menuLabels[0]);
        PopupMenu list = GameState.sharedMenu;
        assertTrue(GameState.currentMenu == list && list.opened);
        assertEquals(list.items.size() - 1, list.items.indexOf(GameState.player.kickButton)); // the ranking, its last row
        // The loop stops as soon as the list closes, so a tap that was taken is never repeated
        // onto whatever opened next.
        for (int i = 0; i < 3 && list.opened; i++) { // a tap right after a pick is lost, as on a device
            // The point 4 px under the last row, inside the frame. For example, 5 rows of 20 px at
            // y 40, unscrolled, give y 144. The scroll offset is subtracted so the point follows
            // the list as it is drawn.
            Session.tap(list.x + 20, list.y + list.items.size() * list.rowHeight + 4 - list.scrollOffset); // the frame's bottom margin
            Session.waitFor(() -> !list.opened, 2000);
        }
        assertFalse("the list stays open: " + Session.shown(), list.opened);
        // Session.shown() is the message, so a timeout reports what was on screen.
        assertTrue(Session.shown(), Session.waitFor(() -> CharacterScreen.instance7 != null && GameState.stage == CharacterScreen.instance7, 10000));
        GameState.player.open();
    }

    @Test
    public void a2ChannelOpensTheNoticesPanel() throws Exception {
        Session.quickMenu(Strings.menuLabels[9]);
        assertTrue(Session.waitFor(() -> GameState.stage == GameState.notifyPanel, 5000));
        closeByCornerIcon(GameState.notifyPanel);
    }

    /** A tap on the panel's corner icon at the right end of its title bar (its OK) brings the world back. */
    private static void closeByCornerIcon(ItemListPanel panel) throws Exception {
        Session.waitNoticeBoxGone(); // a notice's box sliding from the top covers the icon on the small test screen
        for (int i = 0; i < 3 && GameState.stage == panel; i++) { // a tap right after a pick is lost, as on a device
            Session.tap(panel.rightBtn.posX, panel.rightBtn.posY);
            Session.waitFor(() -> GameState.stage == GameState.player, 2000);
        }
        // The waits inside the loop ignore their results; only this check fails the test.
        assertTrue(GameState.stage == GameState.player);
    }

    @Test
    public void z1QuitLeavesTheLoginFormsMenuWorking() throws Exception {
        java.io.ByteArrayOutputStream log = new java.io.ByteArrayOutputStream();
        java.io.PrintStream err = System.err;
        // System.err is captured so that a stack trace printed by the connection's thread can be
        // seen. The finally puts it back even when a wait fails, so later classes still log
        // normally.
        System.setErr(new java.io.PrintStream(log, true));
        try {
            Session.quickMenu(Strings.menuLabels[8]);
            assertTrue(Session.waitFor(() -> GameState.stage == GameState.loginMenu, 10000));
            Thread.sleep(1000); // the connection's reader ends
        } finally {
            System.setErr(err);
        }
        // The captured log is the failure message, so the trace that broke the check is shown.
        assertFalse(log.toString(), log.toString().contains("Exception")); // the log-out closes the connection quietly
        GameState.loginMenu.leftBtn.onClick(); // the login form's Menu button
        assertTrue(GameState.currentMenu == GameState.sharedMenu && GameState.sharedMenu.opened);
        assertTrue(GameState.sharedMenu.items.indexOf(LoginMenu.soundButton) >= 0);
    }
}
