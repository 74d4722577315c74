package game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.net.ServerSocket;
import java.net.Socket;

import com.dorverio.onepiece2.GameMidlet;
import com.dorverio.onepiece2.Screen;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The title screen's ways in, as a player takes them against the stand-in: register and log in
 * from the login form, the saved login and the saved token taken again from the title screen,
 * and the custom server setting. Each step starts from where the one before left the program.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LoginJobsTest {

    @BeforeClass
    public static void startGame() throws Exception {
        Session.start();
    }

    @Test
    public void a1RegisterFromTheLoginFormStoresTheAccount() throws Exception {
        for (int i = 0; i < 3 && GameState.stage != GameState.loginMenu; i++) { // a tap lost in the first frames is tapped again
            Session.tap(Screen.halfWidth + 40, Screen.logicalHeight - 60); // the title's Register: the form, switched to registering
            Session.waitFor(() -> GameState.stage == GameState.loginMenu, 2000);
        }
        assertEquals(GameState.loginMenu, GameState.stage);
        assertEquals(Strings.register, GameState.loginMenu.centerBtn.label);
        type("nami", "tangerine");
        GameState.loginMenu.centerBtn.onClick(); // the form's register button
        assertTrue(Session.waitFor(() -> popupText().contains("tangerine"), 20000));
        assertTrue(popupText().contains("nami"));
        assertArrayEquals(new String[] {"nami", "tangerine"}, readUtf("MAIN_user_pass", 2));
        assertNull(MathUtil.loadBytes("MAIN_frist_login"));
    }

    @Test
    public void a2RegisteringATakenNameIsRefused() throws Exception {
        type("Nami", "other");
        GameState.loginMenu.centerBtn.onClick();
        assertTrue(Session.waitFor(() -> popupText().contains("taken"), 20000));
        assertArrayEquals(new String[] {"nami", "tangerine"}, readUtf("MAIN_user_pass", 2));
    }

    @Test
    public void a3aLoginWithoutAPasswordIsRefusedBeforeSending() throws Exception {
        Session.closeMessage();
        GameState.loginMenu.leftBtn.onClick(); // the form's menu
        Session.tapRow(GameState.currentMenu, GameState.currentMenu.items.indexOf(menuEntry(Strings.login))); // its switch back to logging in
        assertEquals(Strings.login, GameState.loginMenu.centerBtn.label);
        type("nami", " ");
        GameState.loginMenu.centerBtn.onClick();
        assertEquals(Strings.nameRequired, popupText());
        assertEquals(GameState.loginMenu, GameState.stage);
    }

    @Test
    public void a3bWrongPasswordIsRefusedWithTheServersMessage() throws Exception {
        type("nami", "orange");
        GameState.loginMenu.centerBtn.onClick(); // the form's login button
        assertTrue(Session.waitFor(() -> popupText().contains("Wrong password"), 20000));
        assertEquals(GameState.loginMenu, GameState.stage);
    }

    @Test
    public void a4LoginWithUserAndPasswordOpensTheAccount() throws Exception {
        type("nami", "tangerine");
        GameState.loginMenu.centerBtn.onClick();
        assertTrue(Session.waitFor(() -> GameState.stage instanceof UiManager, 20000));
        assertTrue(NetworkConnection.getInstance().connected);
    }

    @Test
    public void a5TitleScreenLogsInAgainFromTheSavedUserAndPassword() throws Exception {
        restartAtTitle();
        GameState.loginScreen.tryAutoLogin();
        assertTrue(Session.waitFor(() -> GameState.stage instanceof UiManager, 20000));
        assertEquals("nami", GameState.loginMenu.usernameField.getText());
    }

    @Test
    public void a6QuickPlayTokenIsSavedAndLogsInFromTheTitleScreen() throws Exception {
        backToTitle();
        for (int i = 0; i < 3 && (i == 0 || GameState.popupScreen == null && GameState.stage == GameState.loginScreen); i++) { // a tap lost in the first frames is tapped again
            Session.tap(Screen.halfWidth - 40, Screen.logicalHeight - 60); // the title's Login: quick play
            Session.waitFor(() -> GameState.popupScreen != null || GameState.stage != GameState.loginScreen, 2000);
        }
        assertTrue(Session.waitFor(() -> MathUtil.loadBytes("MAIN_frist_login") != null
                && GameState.stage instanceof UiManager, 20000));
        String token = readUtf("MAIN_frist_login", 1)[0];
        assertTrue(token.length() > 0);
        java.lang.reflect.Field name = UiManager.class.getDeclaredField("panel");
        name.setAccessible(true);
        UiManager creation = (UiManager) GameState.stage;
        Session.typeInto((com.dorverio.onepiece2.TextField) name.get(creation), "Usopp");
        (GameState.hasTouch ? creation.leftBtn : creation.centerBtn).onClick(); // Create
        assertTrue(Session.waitFor(() -> GameState.stage instanceof CardSelectScreen, 20000));
        // a player looks at the new card before Back: what the screen asked for has gone out
        Session.waitFor(() -> NetworkConnection.getQueue(NetworkConnection.getInstance()).queue.isEmpty(), 5000);
        Thread.sleep(500);
        java.io.ByteArrayOutputStream log = new java.io.ByteArrayOutputStream();
        java.io.PrintStream err = System.err;
        System.setErr(new java.io.PrintStream(log, true));
        try {
            GameState.characterSelect.leftBtn.onClick(); // the select screen's Back: the login form
            assertEquals(GameState.loginMenu, GameState.stage);
            Thread.sleep(1000); // the connection's reader ends
        } finally {
            System.setErr(err);
        }
        assertFalse(log.toString(), log.toString().contains("Exception")); // Back closes the connection quietly
        assertNull(MathUtil.loadBytes("MAIN_user_pass"));
        restartAtTitle();
        GameState.loginScreen.tryAutoLogin();
        // the stand-in knew the token: the guest's own character, and no new token
        assertTrue(Session.waitFor(() -> GameState.stage instanceof CardSelectScreen, 20000));
        assertEquals("Usopp", ((Npc) CardSelectScreen.cardList.get(0)).displayName);
        assertEquals(token, readUtf("MAIN_frist_login", 1)[0]);
    }

    @Test
    public void b1ClientConnectsToTheServerGivenAtStart() throws Exception {
        assertEquals("127.0.0.1-" + Session.port, GameState.customServer);
        backToTitle();
        assertFalse(NetworkConnection.getInstance().connected);
        GameState.connectToServer();
        // the key exchange is the stand-in's answer
        assertTrue(Session.waitFor(() -> NetworkConnection.getInstance().encrypted, 10000));
    }

    @Test
    public void b2AddressEnteredInTheLoginMenuIsWhereTheClientConnects() throws Exception {
        Session.enterWorld();
        assertNotNull(BattleScene.hero);
        Session.chat("opcchestadmin");
        GameState.closeAllPopups();
        backToTitle();
        GameState.loginScreen.onScroll(1, 0);
        GameState.loginMenu.onScroll(1, 0); // the form's menu
        Widget enterIp = menuEntry("NHAP IP");
        assertNotNull(enterIp);
        enterIp.onClick();
        ChoiceDialog dialog = (ChoiceDialog) GameState.popupScreen;
        try (ServerSocket other = new ServerSocket(0)) {
            other.setSoTimeout(20000);
            dialog.inputField.setText("127.0.0.1-" + other.getLocalPort());
            (GameState.hasTouch ? dialog.leftBtn : dialog.centerBtn).onClick();
            assertEquals("127.0.0.1-" + other.getLocalPort(), GameState.customServer);
            type("nami", "tangerine");
            GameState.loginMenu.onScroll(0, 0);
            try (Socket client = other.accept()) {
                assertTrue(client.isConnected());
            }
        } finally {
            GameState.customServer = "127.0.0.1-" + Session.port;
        }
    }

    @Test
    public void b2bAddressWithoutAPortIsNotSavedAndTheDialogsFormIsShown() throws Exception {
        backToTitle();
        // the title's Register button, right of Login (further right beside a notice button)
        Session.tap(Screen.halfWidth + (DataFiles.noticeText.length() > 0 ? 70 : 40), Screen.logicalHeight - 60);
        assertTrue(Session.waitFor(() -> GameState.stage == GameState.loginMenu, 5000));
        GameState.loginMenu.leftBtn.onClick(); // the form's Menu button (admin mode, as in b2)
        menuEntry("NHAP IP").onClick();
        ChoiceDialog dialog = (ChoiceDialog) GameState.popupScreen;
        byte[] saved = GameMidlet.loadRecord("");
        try {
            Session.typeInto(dialog.inputField, "127.0.0.1");
            (GameState.hasTouch ? dialog.leftBtn : dialog.centerBtn).onClick();
            assertEquals("IP-PORT", popupText());
            assertArrayEquals(saved, GameMidlet.loadRecord(""));
        } finally {
            GameState.customServer = "127.0.0.1-" + Session.port;
            GameState.closeAllPopups();
        }
    }

    @Test
    public void b3AnnouncementFromTheStandInsHttpShowsWhenTheConnectionFails() throws Exception {
        int closed;
        try (ServerSocket probe = new ServerSocket(0)) {
            closed = probe.getLocalPort(); // a port where no server listens
        }
        backToTitle();
        GameState.loginScreen.onScroll(1, 0);
        GameState.loginMenu.onScroll(1, 0); // the form's menu (admin mode, as in b2)
        menuEntry("NHAP IP").onClick();
        ChoiceDialog dialog = (ChoiceDialog) GameState.popupScreen;
        try {
            dialog.inputField.setText("127.0.0.1-" + closed);
            (GameState.hasTouch ? dialog.leftBtn : dialog.centerBtn).onClick();
            type("nami", "tangerine");
            GameState.loginMenu.onScroll(0, 0); // login: the connection fails
            assertTrue(Session.waitFor(() -> GameState.popupScreen instanceof MessageDialog
                    && ((MessageDialog) GameState.popupScreen).items.indexOf(BattleScene.unusedButton) >= 0, 10000));
            Widget ok = BattleScene.unusedButton;
            for (int i = 0; i < 3 && !popupText().startsWith("The stand-in server is away"); i++) { // a tap lost while a pick holds the pointer is tapped again
                Session.tap(ok.posX, ok.posY); // OK: the announcement, from the stand-in's HTTP
                Session.waitFor(() -> popupText().startsWith("The stand-in server is away"), 5000);
            }
            assertTrue(popupText().startsWith("The stand-in server is away"));
            assertEquals("http://127.0.0.1:" + Session.httpPort + "/service/thongbao.txt", GameMidlet.announcementUrl); // the start's setting
        } finally {
            GameState.customServer = "127.0.0.1-" + Session.port;
            GameState.closeAllPopups();
        }
    }

    /** Back to the title screen as at a new start: the form's fields empty, the records read. */
    private static void restartAtTitle() throws Exception {
        backToTitle();
        GameState.loginMenu.usernameField.setText("");
        GameState.loginMenu.passwordField.setText("");
        DataFiles.load();
    }

    /**
     * The title screen as the program opens it (it drops the connection), with a player's pauses:
     * the server's replies have all come in before, and the old connection's reader and sender
     * threads have ended after (a reader still decoding when the key is dropped would move the
     * shared key position of the next connection).
     */
    private static void backToTitle() throws Exception {
        NetworkConnection connection = NetworkConnection.getInstance();
        int received;
        do {
            received = connection.bytesReceived;
            Thread.sleep(300);
        } while (received != connection.bytesReceived);
        Thread reader = connection.connectThread;
        GameState.loginScreen.open();
        if (reader != null) {
            reader.join(5000);
        }
        Thread.sleep(200); // the sender thread looks at the connection every 10 ms
    }

    private static Widget menuEntry(String label) {
        for (int i = 0; i < GameState.currentMenu.items.size(); i++) {
            Widget w = (Widget) GameState.currentMenu.items.get(i);
            if (label.equals(w.label)) {
                return w;
            }
        }
        return null;
    }

    /** Types into the form's fields as a player does: the last message closed, a tap on each opens the device's text box. */
    private static void type(String user, String pass) throws Exception {
        Session.closeMessage();
        Session.typeInto(GameState.loginMenu.usernameField, user);
        Session.typeInto(GameState.loginMenu.passwordField, pass);
    }

    private static String popupText() {
        if (!(GameState.popupScreen instanceof BaseScreen) || ((BaseScreen) GameState.popupScreen).labels == null) {
            return "";
        }
        return String.join(" ", ((BaseScreen) GameState.popupScreen).labels);
    }

    private static String[] readUtf(String record, int n) throws Exception {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(MathUtil.loadBytes(record)));
        String[] values = new String[n];
        for (int i = 0; i < n; i++) {
            values[i] = in.readUTF();
        }
        return values;
    }
}
