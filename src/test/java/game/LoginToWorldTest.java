package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.dorverio.onepiece2.Screen;

/**
 * The way into the game, as a player takes it: the title screen, quick play against the stand-in
 * server (connection, key exchange, login), character creation, character select and entering the
 * world. Each step starts from where the one before left the running program.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LoginToWorldTest {

    @BeforeClass
    public static void startGame() throws Exception {
        Session.start();
    }

    @Test
    public void step1TitleScreenIsFirst() {
        assertTrue(GameState.stage instanceof LoginScreen);
        assertEquals(GameState.loginScreen, GameState.stage);
    }

    @Test
    public void step2QuickPlayLogsInAndOpensCharacterCreation() throws Exception {
        // There is no i == 0 clause here: nothing is open before the first tap, so the condition
        // alone lets it through.
        for (int i = 0; i < 3 && GameState.popupScreen == null && GameState.stage == GameState.loginScreen; i++) { // a tap lost in the first frames is tapped again
            Session.tap(Screen.halfWidth - 40, Screen.logicalHeight - 60); // the title's Login: quick play, its wait notice
            Session.waitFor(() -> GameState.popupScreen != null || GameState.stage != GameState.loginScreen, 2000);
        }
        assertTrue(Session.waitFor(() -> GameState.stage instanceof UiManager, 20000));
        assertTrue(NetworkConnection.getInstance().connected);
    }

    @Test
    public void step3CreatedCharacterIsOfferedForSelect() throws Exception {
        create("Luffy");
    }

    private static void tap(int x, int y) {
        // Press and release at one point, with no pause between them.
        GameState.instance.onPointerPressed(x, y);
        GameState.instance.onPointerReleased(x, y);
    }

    /** Types the name into the creation screen's field and taps Create; the select screen comes back. */
    private static void create(String typed) throws Exception {
        Session.create(typed);
        // The session's screen text is the failure message if creation never reaches the select
        // screen.
        assertTrue(Session.shown(), Session.waitFor(() -> GameState.stage instanceof CardSelectScreen, 20000));
        assertEquals(1, ((Npc) CardSelectScreen.cardList.get(0)).level); // the card's "Lv 1"
    }

    @Test
    public void step4SecondCharacterIsCreatedFromTheEmptySlotAndDeletedInManage() throws Exception {
        // a tap on the empty slot beside the card (slot 1, left of centre) opens creation
        tap(Screen.halfWidth - 60, Screen.logicalHeight - 40 - 30);
        assertTrue(Session.waitFor(() -> GameState.stage instanceof UiManager, 5000));
        create("Nami");
        assertTrue(Session.waitFor(() -> CardSelectScreen.cardList.size() == 2, 5000));
        CardSelectScreen select = (CardSelectScreen) GameState.stage;
        assertEquals(Strings.manageText, select.rightBtn.label);
        select.rightBtn.onClick(); // Manage
        ((Widget) ((MessageDialog) GameState.popupScreen).items.get(0)).onClick(); // its Ok
        java.lang.reflect.Field field = CardSelectScreen.class.getDeclaredField("buttons");
        field.setAccessible(true);
        com.dorverio.onepiece2.ActorList deletes = (com.dorverio.onepiece2.ActorList) field.get(select);
        // The order of the two cards is not assumed. Nami's index picks her Delete button from the
        // private list reached by reflection.
        int nami = "Nami".equals(((Npc) CardSelectScreen.cardList.get(0)).displayName) ? 0 : 1;
        ((Widget) deletes.get(nami)).onClick(); // the Delete button over Nami's card
        assertTrue(Session.waitFor(() -> CardSelectScreen.cardList.size() == 1 && GameState.popupScreen == null, 20000));
        assertEquals("Luffy", ((Npc) CardSelectScreen.cardList.get(0)).displayName);
        // After the delete, the right button reads Manage again.
        assertEquals(Strings.manageText, select.rightBtn.label);
    }

    @Test
    public void step5SelectedCharacterEntersTheWorld() throws Exception {
        // 80 pixels above the bottom, against 70 for the empty slot in step4.
        tap(Screen.halfWidth, Screen.logicalHeight - 50 - 30); // Luffy's card, in the middle slot
        assertTrue(Session.waitFor(() -> BattleScene.hero != null && GameState.stage == GameState.player, 30000));
        assertEquals("Luffy", BattleScene.hero.displayName);
    }
}
