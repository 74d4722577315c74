package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.dorverio.onepiece2.ActorList;

/**
 * The jobs played with other players: chat, party, friends, crew, duel, trade and ranking. A second
 * player ("Nami") is a small throwaway connection to the same stand-in, speaking the wire format
 * as the client does, in the same map as the game's own player.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SocialJobsTest {

    private static Peer nami;

    @BeforeClass
    public static void enterWorldWithASecondPlayer() throws Exception {
        Session.enterWorld();
        nami = new Peer("Nami");
        assertTrue(Session.waitFor(() -> namiSeen() != null, 20000));
    }

    private static Character namiSeen() {
        return Character.find(nami.id, (byte) 0);
    }

    private static short heroId() {
        return BattleScene.hero.typeId;
    }

    /** Taps the notice's row in the notify panel, then the answer button of its popup. */
    private static void answerNotice(Notice notice, int action) {
        Images panel = GameState.notifyPanel;
        panel.selectedRow = panel.rowItems.indexOf(notice);
        panel.onScroll(15, 0);
        panel.onScroll(action, 0);
    }

    private static boolean hasRow(ActorList rows, String name) {
        for (int i = 0; rows != null && i < rows.size(); i++) {
            if (name.equals(((Notice) rows.get(i)).name)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void chatReachesTheOtherPlayerAndTheirAnswerShowsInTheChat() throws Exception {
        Session.chat("ahoy Nami");
        DataInputStream heard = nami.await(17);
        assertEquals(heroId(), heard.readShort());
        heard.readByte();
        assertEquals("ahoy Nami", heard.readUTF());
        // An empty line is not sent: the next line Nami hears is the one after it.
        Session.chat("");
        Session.chat("land ho");
        heard = nami.await(17);
        heard.readShort();
        heard.readByte();
        assertEquals("land ho", heard.readUTF());

        nami.send(17, "hi Zoro");
        assertTrue(Session.waitFor(() -> "Nami: hi Zoro".equals(lastLine(Strings.localChannel)), 10000));
    }

    @Test
    public void privateMessageGetsATabOfItsSender() throws Exception {
        nami.send(18, BattleScene.hero.displayName, "psst");
        assertTrue(Session.waitFor(() -> "Nami: psst".equals(lastLine("Nami")), 10000));
    }

    /** The newest line of a channel in the chat screen. */
    private static String lastLine(String channel) {
        for (int i = 0; i < GameState.serverSelect.items.size(); i++) {
            SpeechBubble tab = (SpeechBubble) GameState.serverSelect.items.get(i);
            if (tab.text.equals(channel)) {
                return ((ElapsedTime) tab.lines.get(tab.lines.size() - 1)).name;
            }
        }
        return null;
    }

    @Test
    public void partyInvitationAcceptedFillsTheGroup() throws Exception {
        nami.send(-25, (byte) 0, heroId());
        assertTrue(Session.waitFor(() -> Notice.findByName("Nami", (byte) 1) != null, 10000));
        answerNotice(Notice.findByName("Nami", (byte) 1), 17);
        assertTrue(Session.waitFor(() -> Player.regenFx.size() == 2, 10000));
        assertTrue(hasRow(Player.regenFx, "Nami"));
        assertTrue(hasRow(Player.regenFx, BattleScene.hero.displayName));
    }

    @Test
    public void partyLeftEmptiesTheGroup() throws Exception {
        ShopScreen.getInstance().onScroll(8, 0);
        assertTrue(Session.waitFor(() -> Player.regenFx.size() == 0, 10000));
    }

    @Test
    public void friendRequestAcceptedAddsTheFriend() throws Exception {
        nami.send(-29, (byte) 0, (int) heroId());
        assertTrue(Session.waitFor(() -> Notice.findByName("Nami", (byte) 0) != null, 10000));
        answerNotice(Notice.findByName("Nami", (byte) 0), 16);
        assertTrue(Session.waitFor(() -> hasRow(Player.affectItemFilter, "Nami"), 10000));
    }

    @Test
    public void crewInvitationAcceptedOpensTheCrewPanel() throws Exception {
        nami.send(-52, (byte) 5, "Straw Hats", (byte) 0);
        nami.await(-52);
        nami.send(-52, (byte) 7, BattleScene.hero.displayName, 0);
        PacketSender.getInstance().sendTypedValue((byte) 16, "Straw Hats", 0, (byte) 0);
        assertTrue(Session.waitFor(() -> GameState.stage == GameState.itemPanel && GameState.itemPanel != null, 10000));
        assertEquals("Straw Hats", BattleScene.hero.clan.label);
        assertEquals("Nami", BattleScene.hero.clan.description);
    }

    @Test
    public void duelFindsTheOpponentAndEndsWithAWinner() throws Exception {
        Session.feed(-63, (byte) 0, (short) 10); // the server offers a duel
        ResultPanel panel = ResultPanel.instance8;
        assertTrue(Session.waitFor(() -> GameState.stage == panel, 5000));
        String offer = message(panel);
        panel.onScroll(0, 0);
        assertTrue(Session.waitFor(() -> !message(panel).equals(offer), 10000)); // finding an opponent
        nami.send(-63, (byte) 1);
        assertTrue(Session.waitFor(() -> panel.pendingItem != null && "Nami".equals(panel.pendingItem.displayName), 10000));
        panel.onScroll(2, 0);
        nami.send(-63, (byte) 4);
        assertTrue(Session.waitFor(() -> message(panel).contains(" wins "), 10000));
    }

    @Test
    public void duelGivenUpAtTheCountdownIsCalledOff() throws Exception {
        Session.feed(-63, (byte) 0, (short) 10);
        ResultPanel panel = ResultPanel.instance8;
        String offer = message(panel);
        panel.onScroll(0, 0);
        assertTrue(Session.waitFor(() -> !message(panel).equals(offer), 10000));
        nami.send(-63, (byte) 1);
        assertTrue(Session.waitFor(() -> panel.pendingItem != null, 10000));
        panel.onScroll(1, 0);
        assertTrue(Session.waitFor(() -> panel.pendingItem == null && message(panel).contains("cancelled"), 10000));
    }

    private static String message(ResultPanel panel) throws Exception {
        java.lang.reflect.Field lines = ResultPanel.class.getDeclaredField("messageLines");
        lines.setAccessible(true);
        return String.join(" ", (String[]) lines.get(panel));
    }

    @Test
    public void tradeOpensWithTheOtherPlayerAndShowsTheirOffer() throws Exception {
        BattleScene.focus = namiSeen();
        GameState.player.onScroll(35, 0);
        nami.await(-49);
        nami.send(-49, (byte) 6, heroId(), (byte) 0, 1);
        assertTrue(Session.waitFor(() -> TradeWindow.instance9 != null && GameState.stage == TradeWindow.instance9, 10000));
        TradeWindow window = TradeWindow.instance9;
        assertEquals("Nami", window.otherSide.displayName);
        nami.send(-49, (byte) 1, (short) 0, (byte) 6, 25);
        assertTrue(Session.waitFor(() -> window.otherSide.gold == 25, 10000));
        window.onScroll(5, 0);
        assertTrue(Session.waitFor(() -> GameState.stage == GameState.player, 10000));
    }

    @Test
    public void rankingListsThePlayers() throws Exception {
        Session.quickMenu(Strings.menuLabels[0]); // List: a popup with the friend list and the ranking
        assertTrue(GameState.tradeScreen == GameState.tradeBuffer && GameState.tradeBuffer.opened);
        assertTrue(GameState.tradeBuffer.items.indexOf(GameState.player.kickButton) >= 0);
        GameState.player.kickButton.onClick();
        assertTrue(Session.waitFor(() -> CharacterScreen.instance7 != null && GameState.stage == CharacterScreen.instance7, 10000));
        assertTrue(hasRow(CharacterScreen.instance7.rowItems, "Nami"));
        assertTrue(hasRow(CharacterScreen.instance7.rowItems, BattleScene.hero.displayName));
    }


    /** A second player on its own connection: [type:int8][len:uint16][payload], XOR after -27. */
    private static final class Peer implements Runnable {
        private final DataInputStream in;
        private final OutputStream out;
        private byte[] key;
        private int readPos;
        private int writePos;
        private final List<Object[]> received = new CopyOnWriteArrayList<>();
        short id;

        Peer(String name) throws Exception {
            Socket socket = new Socket("127.0.0.1", Session.port);
            in = new DataInputStream(socket.getInputStream());
            out = socket.getOutputStream();
            out.write(new byte[] {-27, 0, 0});
            in.readByte();
            in.readUnsignedShort();
            byte[] k = new byte[in.readByte()];
            in.readFully(k);
            for (int j = 0; j < k.length - 1; j++) {
                k[j + 1] ^= k[j];
            }
            key = k;
            Thread reader = new Thread(this, "peer");
            reader.setDaemon(true);
            reader.start();
            send(-2, (byte) 1, "", "");
            await(-4);
            send(-8, name, (byte) 1, (short) 0, (short) 0);
            DataInputStream list = await(-4);
            list.readByte();
            id = list.readShort();
            send(-9, id, (byte) 0, (short) 0);
            await(21);
        }

        public void run() {
            try {
                while (true) {
                    byte type = (byte) (in.readByte() ^ key[readPos++ % key.length]);
                    int len = 0;
                    for (int i = type == -39 || type == -101 ? 4 : 2; i > 0; i--) {
                        len = len << 8 | ((in.readByte() ^ key[readPos++ % key.length]) & 0xFF);
                    }
                    byte[] data = new byte[len];
                    in.readFully(data);
                    for (int i = 0; i < len; i++) {
                        data[i] ^= key[readPos++ % key.length];
                    }
                    received.add(new Object[] {type, data});
                }
            } catch (IOException e) {
                // closed
            }
        }

        synchronized void send(int type, Object... fields) throws IOException {
            byte[] data = Session.bytes(fields);
            byte[] packet = new byte[data.length + 3];
            packet[0] = (byte) type;
            packet[1] = (byte) (data.length >> 8);
            packet[2] = (byte) data.length;
            System.arraycopy(data, 0, packet, 3, data.length);
            for (int i = 0; i < packet.length; i++) {
                packet[i] ^= key[writePos++ % key.length];
            }
            out.write(packet);
            out.flush();
        }

        /** Takes the first packet of the type received so far, waiting up to 10 s for one. */
        DataInputStream await(int type) throws Exception {
            final Object[][] hit = new Object[1][];
            Session.waitFor(() -> {
                for (Object[] p : received) {
                    if ((Byte) p[0] == (byte) type) {
                        received.remove(p);
                        hit[0] = p;
                        return true;
                    }
                }
                return false;
            }, 10000);
            return new DataInputStream(new java.io.ByteArrayInputStream((byte[]) hit[0][1]));
        }
    }
}
