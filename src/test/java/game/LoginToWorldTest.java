package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.dorverio.onepiece2.TextField;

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
        assertEquals(GameState.hud, GameState.stage);
    }

    @Test
    public void step2QuickPlayLogsInAndOpensCharacterCreation() throws Exception {
        GameState.chatScreen.submitLogin(true, (byte) 1, "", "");
        assertTrue(Session.waitFor(() -> GameState.stage instanceof UiManager, 20000));
        assertTrue(NetworkConnection.getInstance().connected);
    }

    @Test
    public void step3CreatedCharacterIsOfferedForSelect() throws Exception {
        java.lang.reflect.Field name = UiManager.class.getDeclaredField("panel");
        name.setAccessible(true);
        ((TextField) name.get(GameState.stage)).setText("Luffy");
        ((UiManager) GameState.stage).onScroll(0, 0);
        assertTrue(Session.waitFor(() -> GameState.stage instanceof CardSelectScreen, 20000));
    }

    @Test
    public void step4SelectedCharacterEntersTheWorld() throws Exception {
        CardSelectScreen select = (CardSelectScreen) GameState.stage;
        select.onScroll(0, 0);
        select.onScroll(0, 0);
        assertTrue(Session.waitFor(() -> BattleScene.hero != null && GameState.stage == GameState.player, 30000));
        assertEquals("Luffy", BattleScene.hero.displayName);
    }
}
