package game;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Test helper: starts the stand-in server (stubs/GameServer.java) on a free port and the game
 * itself in MicroEmulator's headless host, in this JVM, pointed at that server by the setting
 * onepiece2.server. Both are started once and shared by the tests.
 */
public final class Session {

    private static Process server;
    public static int port, httpPort;
    /** The stand-in's timed notice comes every so many seconds in the world. */
    public static int noticeSeconds = 600;

    public static synchronized void start() throws Exception {
        if (GameState.instance != null) {
            return;
        }
        try (ServerSocket probe = new ServerSocket(0); ServerSocket http = new ServerSocket(0)) {
            port = probe.getLocalPort();
            httpPort = http.getLocalPort();
        }
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        new File("target").mkdirs();
        server = new ProcessBuilder(java, "stubs/GameServer.java", String.valueOf(port), String.valueOf(httpPort), String.valueOf(noticeSeconds))
                .redirectErrorStream(true).redirectOutput(new File("target/stand-in-" + port + ".log")).start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        waitFor(Session::serverUp, 60000);
        System.setProperty("onepiece2.server", "127.0.0.1-" + port);
        System.setProperty("onepiece2.announcement", "http://127.0.0.1:" + httpPort + "/service/thongbao.txt");
        System.setProperty("java.awt.headless", "true");
        org.microemu.app.Headless.main(new String[] {"--appclassloader", "system",
                "com.dorverio.onepiece2.GameMidlet"});
        waitFor(() -> GameState.instance != null && GameState.hud != null, 30000);
    }

    /**
     * Takes the program from wherever the earlier tests left it into the world, through its own
     * screens: quick play, character creation when the account has none, character select.
     */
    public static synchronized void enterWorld() throws Exception {
        start();
        if (BattleScene.hero != null && GameState.stage == GameState.player) {
            return;
        }
        if (GameState.stage instanceof LoginScreen) {
            GameState.chatScreen.submitLogin(true, (byte) 1, "", "");
            waitFor(() -> GameState.stage instanceof UiManager || GameState.stage instanceof CardSelectScreen, 20000);
        }
        if (GameState.stage instanceof UiManager) {
            java.lang.reflect.Field name = UiManager.class.getDeclaredField("panel");
            name.setAccessible(true);
            ((com.dorverio.onepiece2.TextField) name.get(GameState.stage)).setText("Zoro");
            ((UiManager) GameState.stage).onScroll(0, 0);
            waitFor(() -> GameState.stage instanceof CardSelectScreen, 20000);
        }
        if (GameState.stage instanceof CardSelectScreen) {
            ((CardSelectScreen) GameState.stage).onScroll(0, 0);
            ((CardSelectScreen) GameState.stage).onScroll(0, 0);
        }
        waitFor(() -> BattleScene.hero != null && GameState.stage == GameState.player, 30000);
    }

    private static boolean serverUp() {
        try (Socket s = new Socket("127.0.0.1", port)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** A packet's payload written field by field: Byte, Short, Integer or String (UTF). */
    public static byte[] bytes(Object... fields) throws java.io.IOException {
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        java.io.DataOutputStream out = new java.io.DataOutputStream(bytes);
        for (Object f : fields) {
            if (f instanceof Byte) out.writeByte((Byte) f);
            else if (f instanceof Short) out.writeShort((Short) f);
            else if (f instanceof Integer) out.writeInt((Integer) f);
            else out.writeUTF((String) f);
        }
        return bytes.toByteArray();
    }

    /** Hands a packet to the router as ConnectionReader does with one read from the server. */
    public static void feed(int type, Object... fields) throws java.io.IOException {
        MessageRouter.getInstance().onCommand(new PacketBuffer((byte) type, bytes(fields)));
    }

    public interface Condition {
        boolean holds() throws Exception;
    }

    /** Polls the condition until it holds or the time runs out; returns whether it held. */
    public static boolean waitFor(Condition c, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            try {
                if (c.holds()) {
                    return true;
                }
            } catch (RuntimeException ignored) {
            }
            Thread.sleep(50);
        }
        return c.holds();
    }
}
