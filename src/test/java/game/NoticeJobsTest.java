package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The stand-in's timed notice, as a server sends it: a popup with its clock. The stand-in here
 * sends it every 15 seconds in the world.
 */
public class NoticeJobsTest {

    @BeforeClass
    public static void enterWorld() throws Exception {
        // Must be set before entering the world for the notices to come at this interval; the
        // 35-second wait below spans two of them.
        Session.noticeSeconds = 15;
        Session.enterWorld();
    }

    private static String popupText() {
        BaseScreen popup = GameState.popupScreen;
        // Empty when there is no popup or it has no labels, so startsWith just fails instead of
        // throwing.
        return popup == null || popup.labels == null ? "" : String.join(" ", popup.labels);
    }

    @Test
    public void timedNoticeOpensAsAPopupWithItsClock() throws Exception {
        assertTrue(Session.waitFor(() -> popupText().startsWith("You have been at sea for"), 35000));
        assertEquals(6, GameState.popupScreen.count); // the countdown kind, which closes when its clock runs out
        Widget close = (Widget) ((MessageDialog) GameState.popupScreen).items.get(0);
        assertEquals(Strings.close, close.label);
        for (int i = 0; i < 3 && GameState.popupScreen != null; i++) { // a tap lost while a frame holds the pointer is tapped again
            Session.tap(close.posX, close.posY);
            Session.waitFor(() -> GameState.popupScreen == null, 2000);
        }
        assertNull(GameState.popupScreen);
    }
}
