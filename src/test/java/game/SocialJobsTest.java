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

import com.dorverio.onepiece2.ActorList;
import com.dorverio.onepiece2.Screen;

/**
 * The jobs played with other players: chat, party, friends, crew, duel, trade and ranking. A second
 * player ("Nami") is a small throwaway connection to the same stand-in, speaking the wire format
 * as the client does, in the same map as the game's own player.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SocialJobsTest {

    /**
     * Shared by every test and closed only by z1, which runs last in name order. The tests build
     * on each other in that order: the crew founded in d1 is the one d2 to d5 use.
     */
    private static Peer nami;

    @BeforeClass
    public static void enterWorldWithASecondPlayer() throws Exception {
        Session.enterWorld();
        nami = new Peer("Nami");
        // Nami is in the same map, so the hero sees her figure once her login is done.
        assertTrue(Session.waitFor(() -> namiSeen() != null, 20000));
    }

    private static Character namiSeen() {
        return Character.find(nami.id, (byte) 0);
    }

    private static short heroId() {
        return BattleScene.hero.typeId;
    }

    /**
     * Taps the notice's row in the notices panel (from the world, the quick menu's Channel opens it).
     */
    static void openNotice(Notice notice, Session.Condition opened) throws Exception {
        // From any other screen, the message in the way is closed first and the panel is opened
        // from the quick menu.
        if (GameState.stage != GameState.notifyPanel) {
            Session.closeMessage();
            Session.quickMenu(Strings.menuLabels[9]); // Channel
            assertTrue(Session.waitFor(() -> GameState.stage == GameState.notifyPanel, 5000));
        }
        tapRow(GameState.notifyPanel, GameState.notifyPanel.rowItems.indexOf(notice), opened);
    }

    /**
     * A tap on a row of a list panel (notices, friends, ranking): the row under the finger is
     * (y - (top + lineHeight) + the list's scroll) / rowHeight, clear of the row's right end (a
     * notice's remove); the up/down keys first bring a row out of sight into the list.
     */
    static void tapRow(ItemListPanel panel, int row, Session.Condition opened) throws Exception {
        // indexOf gives -1 for a notice that is not in the list.
        assertTrue(row >= 0);
        Session.waitNoticeBoxGone(); // a notice's box sliding down covers the list
        // Rows start one line below the panel's top.
        int listTop = panel.top + GameState.lineHeight;
        // Up to 20 key steps: -1 (up) while the row's middle lies above the scrolled part,
        // otherwise -2 (down).
        for (int i = 0; i < 20 && !rowInSight(panel, row); i++) {
            int key = row * panel.rowHeight + panel.rowHeight / 2 < scrolled(panel) ? -1 : -2;
            // Each key is held and released with pauses, so a frame sees both.
            GameState.instance.keyPressed(key);
            Thread.sleep(100);
            GameState.instance.keyReleased(key);
            Thread.sleep(300);
        }
        // The tap lands on the row's middle. With rowHeight 30, row 2 and a scroll of 40, the y is
        // listTop + 35; the x stays at left + 40, away from the row's right end.
        Session.tap(panel.left + 40, listTop + row * panel.rowHeight + panel.rowHeight / 2 - scrolled(panel), opened);
    }

    private static boolean rowInSight(ItemListPanel panel, int row) throws Exception {
        int y = row * panel.rowHeight + panel.rowHeight / 2 - scrolled(panel);
        // In sight only with 4 pixels to spare at both ends of the list.
        return y >= panel.padding + 4 && y < panel.listHeight - 4;
    }

    /** How far the panel's list is scrolled, as its pointer handling adds it to the tap's y. */
    static int scrolled(ItemListPanel panel) throws Exception {
        java.lang.reflect.Field f = ItemListPanel.class.getDeclaredField("scrollArea");
        f.setAccessible(true);
        return ((MotionTracker) f.get(panel)).current;
    }

    /** Opens the notice, then taps the first button of its popup, the one that takes it up. */
    static void acceptNotice(Notice notice) throws Exception {
        // The notice's popup must be a message dialog before its first button is taken.
        openNotice(notice, () -> GameState.popupScreen instanceof MessageDialog);
        ((Widget) ((MessageDialog) GameState.popupScreen).items.get(0)).onClick();
    }

    @Before
    public void forgetWhatNamiHeardBefore() {
        // Otherwise packets left unread by an earlier test would answer this test's await.
        nami.received.clear();
    }

    private static boolean hasRow(ActorList rows, String name) {
        // A null list counts as having no row.
        for (int i = 0; rows != null && i < rows.size(); i++) {
            if (name.equals(((Notice) rows.get(i)).name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The world screen's tap on Nami's figure, then on the target box at the top right: the player
     * menu. A notice's box (after a login, its Welcome) covers the target box: the player waits till it is gone.
     */
    private static void openPlayerMenu() throws Exception {
        openPlayerMenu(namiSeen());
    }

    static void openPlayerMenu(Character n) throws Exception {
        Session.waitNoticeBoxGone();
        // The target box is tapped only once Nami is the target. The menu counts as open once it
        // holds the skill entry.
        Session.tapOn(n, () -> BattleScene.target == n);
        Session.tap(Screen.logicalWidth - 30, 20, () -> menuHolds(GameState.player.skillButton));
    }

    /** Takes the open menu's entry with the menu's keys: down to its row, then fire. */
    static void pick(Widget entry) throws Exception {
        PopupMenu menu = GameState.currentMenu;
        // The menu's rows follow its items, so the entry's index is the row to reach.
        int row = menu.items.indexOf(entry);
        assertTrue(row >= 0);
        while (menu.selected != row) {
            int before = menu.selected;
            // -2 steps down and -1 up. Each press waits for the selection to move before it is
            // released, so one press moves one row.
            GameState.instance.keyPressed(before < row ? -2 : -1);
            Session.waitFor(() -> menu.selected != before, 3000);
            GameState.instance.keyReleased(before < row ? -2 : -1);
        }
        // -5 fires the selected entry, and the menu then closes.
        GameState.instance.keyPressed(-5);
        assertTrue(Session.waitFor(() -> !menu.opened, 3000));
        GameState.instance.keyReleased(-5);
    }

    private static boolean menuHolds(Widget entry) {
        return GameState.currentMenu.opened && GameState.currentMenu.items.indexOf(entry) >= 0;
    }

    private static Widget widget(Object screen, String name) throws Exception {
        Class<?> c = screen.getClass();
        // getDeclaredField sees only one class's own fields, so the search climbs through the
        // superclasses.
        while (true) {
            try {
                java.lang.reflect.Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return (Widget) f.get(screen);
            } catch (NoSuchFieldException e) {
                c = c.getSuperclass();
            }
        }
    }

    /** The stand-in's word on a request ("... sent to Nami.") comes as a message, closed with its button. */
    private static void closeMessage(String part) throws Exception {
        // Waits for a message that holds the part, so an earlier message is not closed in its
        // place.
        assertTrue(Session.waitFor(() -> GameState.popupScreen instanceof MessageDialog && String.join(" ", ((MessageDialog) GameState.popupScreen).labels).contains(part), 5000));
        ((MessageDialog) GameState.popupScreen).focusItem.onClick();
        assertTrue(Session.waitFor(() -> GameState.popupScreen == null, 5000));
    }

    /** Types into the open number or text prompt and presses its button. */
    private static void answerPrompt(String text) throws Exception {
        assertTrue(Session.waitFor(() -> GameState.popupScreen instanceof ChoiceDialog, 5000));
        ChoiceDialog prompt = (ChoiceDialog) GameState.popupScreen;
        Session.typeInto(prompt.inputField, text);
        prompt.leftBtn.onClick();
    }

    /** Nami's packets of this type up to the one whose first byte is the given sub-type. */
    private static DataInputStream awaitSub(int type, int sub) throws Exception {
        return awaitSub(nami, type, sub);
    }

    private static DataInputStream awaitSub(Peer peer, int type, int sub) throws Exception {
        // Packets of this type with another sub-type are taken off the list and dropped. The
        // sub-type byte is read here, so the returned stream starts after it.
        while (true) {
            DataInputStream p = peer.await(type);
            if (p.readByte() == sub) {
                return p;
            }
        }
    }

    @Test
    public void a1OtherPlayerWalksToWhereTheServerPutsHer() throws Exception {
        Character n = namiSeen();
        int fromX = n.posX;
        int toX = BattleScene.hero.posX - 48;
        int toY = BattleScene.hero.posY;
        // seen walking on her way, between where she stood and where she goes, in a frame the screen draws (her walk lasts a few frames), then standing there
        boolean[] seenOnHerWay = {false};
        org.microemu.DisplayComponent screen = Session.screen();
        // Checked on every drawn frame, because an end position alone would also pass if she
        // jumped there. "On her way" means strictly between start and end by more than one step,
        // while walking (state 1).
        org.microemu.app.ui.DisplayRepaintListener frame = image -> seenOnHerWay[0] |= n.posX < fromX && n.posX > toX + n.speed && n.state == 1;
        screen.addDisplayRepaintListener(frame);
        nami.send(1, (short) toX, (short) toY);
        // Within one step of the target and standing (state 0).
        Session.waitFor(() -> Math.abs(n.posX - toX) <= n.speed && n.state == 0, 5000);
        screen.removeDisplayRepaintListener(frame);
        assertTrue(seenOnHerWay[0]);
        assertTrue(Math.abs(n.posX - toX) <= n.speed && Math.abs(n.posY - toY) <= n.speed && n.state == 0);
        // She must still be in place 1.5 s later, with no further move from the server.
        Thread.sleep(1500); // and she stays there
        assertTrue(Math.abs(n.posX - toX) <= n.speed && Math.abs(n.posY - toY) <= n.speed);
        assertTrue(Character.isVisible(n));
    }

    @Test
    public void a2TapWalkEndsWhereTheOtherPlayerSeesThePlayerStop() throws Exception {
        Character hero = BattleScene.hero;
        int fromX = hero.posX;
        // World position minus the camera's gives the screen point: two tiles right of the hero
        // and one down.
        Session.tap(hero.posX + 2 * TileMap.tileSize - GameScreen2.instance.posX, hero.posY + TileMap.tileSize - GameScreen2.instance.posY, () -> hero.posX != fromX); // the ground down to the right
        assertTrue(Session.waitFor(() -> hero.path == null && hero.posX > fromX + TileMap.tileSize, 10000));
        assertTrue(Session.waitFor(Session.standing(hero), 5000));
        int x = hero.posX, y = hero.posY;
        DataInputStream heard;
        do { // what Nami hears of the walk ends where the hero stopped
            heard = nami.await(1);
        } while (!(heard.readByte() == 0 && heard.readShort() == heroId() && heard.readShort() == x && heard.readShort() == y));
    }

    @Test
    public void b0PlayerCardFromThePlayerMenuShowsHerWornItems() throws Exception {
        openPlayerMenu();
        pick(GameState.player.whisperButton); // asks for her card (-42)
        assertTrue(Session.waitFor(() -> GameState.popupScreen instanceof EnhanceDialog, 10000));
        EnhanceDialog card = (EnhanceDialog) GameState.popupScreen;
        // The player the card shows is a private field.
        java.lang.reflect.Field shown = EnhanceDialog.class.getDeclaredField("player");
        shown.setAccessible(true);
        Character her = (Character) shown.get(card);
        assertEquals("Nami", her.displayName);
        // Her worn items are keyed by slot, and "0" is the weapon slot.
        assertEquals(1, ((ItemEntry) her.attributes.get("0")).typeId); // her Wooden Sword, in the weapon slot
        card.focusItem.onClick();
        assertTrue(Session.waitFor(() -> GameState.popupScreen == null, 5000));
    }

    @Test
    public void b1PrivateMessageHasItsTabAndTheAnswerComesUnread() throws Exception {
        openPlayerMenu();
        pick(GameState.player.skillButton); // the menu's first entry: a chat tab with Nami
        assertTrue(Session.waitFor(() -> GameState.stage == GameState.chatMenu && "Nami".equals(GameState.chatMenu.selectedItem.text), 5000));
        Session.typeInto(GameState.chatMenu.selectedItem.anchor, "psst");
        // A private message carries the sender's name, then the text.
        DataInputStream heard = nami.await(18);
        assertEquals(BattleScene.hero.displayName, heard.readUTF());
        assertEquals("psst", heard.readUTF());
        widget(GameState.chatMenu, "leftButton2").onClick();
        assertTrue(Session.waitFor(() -> GameState.stage == GameState.player, 5000));

        nami.send(18, BattleScene.hero.displayName, "hi Zoro");
        // Her notice is type 2 and stays visible while unread.
        assertTrue(Session.waitFor(() -> Notice.findByName("Nami", (byte) 2) != null && Notice.findByName("Nami", (byte) 2).visible, 10000));
        Session.tap(HudPanel.iconX + 10, HudPanel.iconY + 15, () -> GameState.stage == GameState.notifyPanel); // the unread count on the HUD
        openNotice(Notice.findByName("Nami", (byte) 2), () -> GameState.stage == GameState.chatMenu);
        assertTrue(Session.waitFor(() -> GameState.stage == GameState.chatMenu && "Nami: hi Zoro".equals(lastLine("Nami")), 5000));
        // Opening the notice marks it read.
        assertTrue(!Notice.findByName("Nami", (byte) 2).visible);
        widget(GameState.chatMenu, "leftButton2").onClick();
        Session.waitFor(() -> GameState.stage == GameState.notifyPanel, 5000);
        GameState.notifyPanel.okButton.onClick();
        assertTrue(Session.waitFor(() -> GameState.stage == GameState.player, 5000));
    }

    /** The hero invites Nami from her player menu and she comes in: the hero leads the group. */
    private static void partyWithNami() throws Exception {
        openPlayerMenu();
        pick(GameState.player.challengeButton);
        assertEquals(heroId(), awaitSub(-25, 0).readShort());
        closeMessage("Nami");
        // Sub-type 4 with the hero's id is Nami's acceptance; the group then has two rows.
        nami.send(-25, (byte) 4, heroId());
        assertTrue(Session.waitFor(() -> Player.partyList.size() == 2 && hasRow(Player.partyList, "Nami"), 10000));
    }

    /** The hero leaves the group from the quick menu's Party panel. */
    private static void leaveParty() throws Exception {
        Session.quickMenu(Strings.menuLabels[6]); // Party
        ShopScreen panel = ShopScreen.getInstance();
        assertTrue(Session.waitFor(() -> GameState.stage == panel, 5000));
        widget(panel, "closeButton").onClick(); // the panel's menu
        pick(widget(panel, "sellButton")); // leave
        assertTrue(Session.waitFor(() -> Player.partyList.size() == 0, 10000));
        panel.okButton.onClick();
    }

    @Test
    public void c1PartyInvitationFromThePlayerMenuIsAcceptedThenLeft() throws Exception {
        partyWithNami();
        leaveParty();
    }

    @Test
    public void c1bRequestToJoinTheHerosGroupAskedTwiceByOnePlayerIsOneNotice() throws Exception {
        partyWithNami();
        Peer chopper = new Peer("Chopper");
        try {
            for (int i = 0; i < 2; i++) {
                chopper.send(-25, (byte) 0, heroId()); // his party entry on the hero: a request to join, asked again before an answer
                // Each request waits for its acknowledgement, so both reach the server before the
                // hero answers.
                chopper.await(-53); // "Request sent to ..."
            }
            assertTrue(Session.waitFor(() -> joinRequests("Chopper") > 0, 5000));
            // A second notice gets 3 s to appear, and the count must still be one.
            Session.waitFor(() -> joinRequests("Chopper") > 1, 3000);
            assertEquals(1, joinRequests("Chopper"));
        } finally {
            chopper.close();
            leaveParty(); // leave the group again
        }
    }

    /** The notices of requests to join the hero's group from this player. */
    private static int joinRequests(String name) {
        int n = 0;
        for (int i = 0; i < Player.noticeList.size(); i++) {
            Notice notice = (Notice) Player.noticeList.get(i);
            // Only type 5 notices whose text is the asking player's name.
            if (notice.type == 5 && name.equals(notice.text)) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void c2CrewOfAPlayerAlreadyInTheMapIsAskedToJoinFromThePlayerMenu() throws Exception {
        Peer robin = new Peer("Robin");
        robin.send(-52, (byte) 5, "Ohara", (byte) 0); // Robin founds her crew, then the player comes into her map
        // Waits for her crew's answer before the hero logs in again, so she already has a crew
        // when he enters.
        awaitSub(robin, -52, 0);
        Session.loginAgain();
        Session.closeWelcome(); // the tutorial's welcome again
        assertTrue(Session.waitFor(() -> BattleScene.hero != null && Character.find(robin.id, (byte) 0) != null && Character.find(robin.id, (byte) 0).clan != null, 20000));
        openPlayerMenu(Character.find(robin.id, (byte) 0));
        pick(GameState.player.exitButton); // ask to join her crew
        DataInputStream request = awaitSub(robin, -52, 8);
        assertEquals(1, request.readByte()); // a request row in her crew chat
        // A short before the hero's id, skipped.
        request.readShort();
        assertEquals(heroId(), request.readShort());
        closeMessage("Ohara");
        robin.close();
    }

    @Test
    public void d1CrewIsFoundedFromTheBlankPanelItsNpcOpens() throws Exception {
        // Founding costs 100 gold, which is checked below.
        int gold = BattleScene.hero.gold;
        Session.npcOption(Character.find(100, (byte) 2), 6); // the NPC's Crew option
        assertTrue(Session.waitFor(() -> GameState.itemPanel != null && GameState.stage == GameState.itemPanel, 10000));
        widget(GameState.itemPanel.scrollBar, "closeButton").onClick(); // a tap on the announcement
        answerPrompt("Straw Hats");
        // Founded once the crew has its name and the hero among its member rows.
        assertTrue(Session.waitFor(() -> "Straw Hats".equals(BattleScene.hero.clan.label) && hasRow(BattleScene.hero.clan.bonusA, BattleScene.hero.displayName), 10000));
        assertEquals(gold - 100, BattleScene.hero.gold);
        assertTrue(Session.waitFor(() -> "".equals(BattleScene.hero.clan.iconPath), 5000)); // the naming prompt is gone
        widget(GameState.itemPanel.scrollBar, "closeButton").onClick(); // the captain's tap on the announcement
        answerPrompt("All hands on deck");
        assertTrue(Session.waitFor(() -> "All hands on deck".equals(BattleScene.hero.clan.iconPath), 10000));
        widget(GameState.itemPanel, "backButton").onClick();
    }

    @Test
    public void d2CrewInvitationFromThePlayerMenuIsAccepted() throws Exception {
        openPlayerMenu();
        pick(GameState.player.logoutButton);
        DataInputStream invitation = awaitSub(-52, 7);
        int crew = invitation.readInt();
        assertEquals(BattleScene.hero.displayName, invitation.readUTF());
        closeMessage("Nami");
        // Sub-type 12 with the crew's id from the invitation is Nami's acceptance.
        nami.send(-52, (byte) 12, crew);
        assertTrue(Session.waitFor(() -> hasRow(BattleScene.hero.clan.bonusA, "Nami") && namiSeen().clan != null, 10000));
    }

    @Test
    public void d3FriendRequestFromTheCrewCardIsAcceptedListedAndDeleted() throws Exception {
        Object card = CrewPanelJobsTest.openCard("Nami"); // the Crew panel's list tab, a tap on her row
        widget(card, "upgradeButton").onClick();
        pick(widget(card, "waitButton")); // make friends
        // The friend request is sub-type 0 and carries the hero's id.
        assertEquals(heroId(), awaitSub(-29, 0).readShort());
        closeMessage("Nami");
        // Sub-type 3 with the hero's id as an int is Nami's acceptance.
        nami.send(-29, (byte) 3, (int) heroId());
        assertTrue(Session.waitFor(() -> hasRow(Player.friendList, "Nami"), 10000));
        GameState.closeAllPopups();
        widget(GameState.itemPanel, "backButton").onClick();

        Session.quickMenu(Strings.menuLabels[0]); // List, then its friend list
        Session.tapRow(GameState.currentMenu, GameState.currentMenu.items.indexOf(GameState.player.inviteButton)); // its entry: the menu closes
        FriendListPanel list = FriendListPanel.getInstance();
        assertTrue(Session.waitFor(() -> GameState.stage == list && hasRow(list.rowItems, "Nami"), 10000));
        Widget delete = widget(list, "useButton");
        // Tapping her row opens its menu; the tap is done once the delete entry is in that menu.
        tapRow(list, 0, () -> GameState.sharedMenu.opened && GameState.sharedMenu.items.indexOf(delete) >= 0); // her row: its menu
        pick(delete);
        assertTrue(Session.waitFor(() -> !hasRow(list.rowItems, "Nami"), 10000));
        list.okButton.onClick();
    }

    @Test
    public void d4CrewRequestIsTakenUpByTheCaptainInTheCrewChat() throws Exception {
        int crew = BattleScene.hero.clan.id;
        // Both go out on one connection, so the server gets the leave before the request.
        nami.send(-52, (byte) 4); // Nami leaves the crew (her own card's leave), then asks to join it (her player menu's entry on a crew member)
        nami.send(-52, (byte) 11, crew);
        Session.quickMenu(Strings.menuLabels[10]); // Crew
        assertTrue(Session.waitFor(() -> GameState.stage == GameState.itemPanel, 10000));
        ItemPanel panel = GameState.itemPanel;
        ChatPanel2 chat = panel.cover;
        Session.tap(panel.listX - panel.padding + panel.itemWidth / 2, panel.panelY + panel.headerHeight / 2 + 3, () -> panel.selectedItem == chat); // the chat tab
        assertTrue(Session.waitFor(() -> requestRow(chat, "Nami") >= 0, 10000));
        // Chat rows are fontHeight apart, less the chat's scroll. Row 3 with fontHeight 16 and no
        // scroll gives y + 50.
        Session.tap(chat.x + 20, chat.y + requestRow(chat, "Nami") * GameState.fontHeight + 2 - chat.scrollBar.current, () -> GameState.popupScreen instanceof MessageDialog); // the request
        ((Widget) ((MessageDialog) GameState.popupScreen).items.get(0)).onClick(); // take her in
        // Nami's answer is sub-type 0 with the crew's id as a short.
        assertEquals(crew, awaitSub(-52, 0).readShort());
        // The request row goes away once it is answered.
        assertTrue(Session.waitFor(() -> requestRow(chat, "Nami") < 0, 10000));
        widget(panel, "backButton").onClick();
    }

    @Test
    public void d4dKeysInTheCrewChatActOnTheRequestTheyStopOn() throws Exception {
        int crew = BattleScene.hero.clan.id;
        Session.quickMenu(Strings.menuLabels[10]); // Crew
        assertTrue(Session.waitFor(() -> GameState.stage == GameState.itemPanel, 10000));
        ItemPanel panel = GameState.itemPanel;
        ChatPanel2 chat = panel.cover;
        Session.tap(panel.listX - panel.padding + panel.itemWidth / 2, panel.panelY + panel.headerHeight / 2 + 3, () -> panel.selectedItem == chat); // the chat tab
        Peer usopp = new Peer("Usopp"), sanji = new Peer("Sanji");
        usopp.send(-52, (byte) 11, crew); // two players ask to join, one after the other
        assertTrue(Session.waitFor(() -> requestRow(chat, "Usopp") >= 0, 10000));
        sanji.send(-52, (byte) 11, crew);
        assertTrue(Session.waitFor(() -> requestRow(chat, "Sanji") >= 0, 10000));
        // -1 moves up to Usopp's older request and -2 moves back down to Sanji's. Each key is
        // pressed until the selection is on the row, at most three times.
        for (int code = -1; code >= -2; code--) { // the up key to Usopp's request, then the down key back to Sanji's, the newest
            final int row = requestRow(chat, code == -1 ? "Usopp" : "Sanji");
            for (int i = 0; i < 3 && chat.selectedLine != row; i++) { // a press a frame missed is pressed again
                GameState.instance.keyPressed(code);
                Session.waitFor(() -> chat.selectedLine == row, 2000);
                GameState.instance.keyReleased(code);
            }
        }
        chat.leftBtn.onClick(); // its actions
        Session.waitFor(() -> GameState.popupScreen instanceof MessageDialog, 5000);
        assertTrue("not the actions of Sanji's request: " + Session.shown(), GameState.popupScreen != null && GameState.popupScreen.labels != null
                && String.join(" ", GameState.popupScreen.labels).startsWith("Sanji"));
        GameState.closeAllPopups();
        widget(panel, "backButton").onClick();
        usopp.close();
        sanji.close();
    }

    /** The crew chat's row of a player's request to join the crew (a row that the captain acts on). */
    private static int requestRow(ChatPanel2 chat, String name) {
        for (int i = 0; i < chat.lines.size(); i++) {
            // flags3 1 marks a request row, and description holds the asking player's name.
            if (((ElapsedTime) chat.lines.get(i)).flags3 == 1 && name.equals(((ElapsedTime) chat.lines.get(i)).description)) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void d5CaptainIsInHisCrewAgainAfterHeLogsInAgain() throws Exception {
        Session.loginAgain();
        Session.closeWelcome(); // the tutorial's welcome again
        assertTrue(Session.waitFor(() -> BattleScene.hero != null && BattleScene.hero.clan != null && "Straw Hats".equals(BattleScene.hero.clan.label)
                && namiSeen() != null && namiSeen().clan != null, 20000));
        openPlayerMenu(); // on Nami, his crew mate: no asking to join
        // On a crew mate, the menu offers neither the ask-to-join entry nor the invite entry.
        assertTrue(!menuHolds(GameState.player.exitButton) && !menuHolds(GameState.player.logoutButton));
        GameState.currentMenu.close();
        Session.quickMenu(Strings.menuLabels[10]); // Crew
        assertTrue(Session.waitFor(() -> GameState.stage == GameState.itemPanel, 10000));
        widget(GameState.itemPanel, "backButton").onClick();
    }

    @Test
    public void e1TradeMovesGoldAndItemsBothWays() throws Exception {
        int gold = BattleScene.hero.gold;
        nami.send(-49, (byte) 6, heroId(), (byte) 0, 0);
        // Nami's trade request reaches the hero as a type 4 notice from her.
        assertTrue(Session.waitFor(() -> Notice.findByName("Nami", (byte) 4) != null, 10000));
        acceptNotice(Notice.findByName("Nami", (byte) 4));
        assertTrue(Session.waitFor(() -> TradeWindow.instance9 != null && GameState.stage == TradeWindow.instance9, 10000));
        TradeWindow window = TradeWindow.instance9;
        assertEquals("Nami", window.otherSide.displayName);

        window.offerButton.onClick();
        answerPrompt("20");
        assertTrue(Session.waitFor(() -> window.ownSide.gold == 20, 5000));
        // Cell by bag index: with 5 columns, index 7 is column 2, row 1. The y is taken less the
        // grid's scroll.
        int vest = bagIndex(3, 3); // a tap on the Cloth Vest's cell, then on the button shown for it
        Session.tap(window.gridX + vest % window.columns * window.cellSize + window.cellSize / 2,
                window.gridY + vest / window.columns * window.cellSize + window.cellSize / 2 - window.scrollBox.current, () -> window.selectedIndex == vest);
        ((Widget) window.widgets.get(0)).onClick();
        nami.send(-49, (byte) 1, (short) 4, (byte) 4, 2); // two Red Potions
        // One offer on each side.
        assertTrue(Session.waitFor(() -> window.ownSide.extraList.size() == 1 && window.otherSide.extraList.size() == 1, 5000));

        widget(window, "goldButton").onClick(); // lock
        nami.send(-49, (byte) 3, (short) 0, (byte) 0, 1);
        // Both sides must be locked (state 1) before either confirms.
        assertTrue(Session.waitFor(() -> window.ownSide.tradeState == 1 && window.otherSide.tradeState == 1, 5000));
        widget(window, "removeOfferButton").onClick(); // confirm
        assertTrue(Session.waitFor(() -> window.ownSide.tradeState == 2, 5000));
        nami.send(-49, (byte) 4, (short) 0, (byte) 0, 1);
        // The hero has 20 gold less, the vest is gone, and there are seven Red Potions: Nami's two
        // on top of those already held.
        assertTrue(Session.waitFor(() -> BattleScene.hero.gold == gold - 20 && bagIndex(3, 3) < 0 && bagCount(4, 4) == 7, 10000));
        DataInputStream namiGold;
        do {
            namiGold = nami.await(-45);
        } while (namiGold.readInt() != 220);
        closeMessage("Trade done");
    }

    private static int bagIndex(int type, int typeId) {
        for (int i = 0; i < Player.itemList.size(); i++) {
            ItemEntry e = (ItemEntry) Player.itemList.get(i);
            if (e.type == type && e.typeId == typeId) {
                return i;
            }
        }
        return -1;
    }

    private static int bagCount(int type, int typeId) {
        int i = bagIndex(type, typeId);
        return i < 0 ? 0 : ((ItemEntry) Player.itemList.get(i)).stack;
    }

    @Test
    public void f1DuelChallengedFromThePlayerMenuEndsWithAWinner() throws Exception {
        openPlayerMenu();
        pick(GameState.player.giftButton);
        DataInputStream challenge = awaitSub(-35, 0);
        assertEquals(heroId(), challenge.readShort());
        closeMessage("Nami");
        nami.send(-35, (byte) 1, heroId()); // Nami takes it up
        ResultPanel panel = ResultPanel.instance8;
        assertTrue(Session.waitFor(() -> GameState.stage == ResultPanel.instance8 && ResultPanel.instance8.pendingItem != null
                && "Nami".equals(ResultPanel.instance8.pendingItem.displayName), 10000));
        // Waits for the opening slide to end, with the figures a quarter of the width apart.
        assertTrue(Session.waitFor(() -> field(ResultPanel.instance8, "slideOffset") == field(ResultPanel.instance8, "width") / 4, 5000)); // the two figures apart
        widget(ResultPanel.instance8, "retryButton").onClick(); // ready
        nami.send(-63, (byte) 4);
        assertTrue(Session.waitFor(() -> message(ResultPanel.instance8).contains(" wins "), 10000));
        // Read before the next duel starts, so this result is not taken for that one's.
        assertTrue(awaitSub(-63, 6).readUTF().contains(" wins ")); // Nami's end of it too, before the next duel
        widget(ResultPanel.instance8, "declineButton").onClick();
        assertTrue(Session.waitFor(() -> GameState.stage == GameState.player, 5000));
    }

    @Test
    public void f2DuelGivenUpAtTheCountdownIsCalledOff() throws Exception {
        nami.send(-35, (byte) 0, heroId());
        assertTrue(Session.waitFor(() -> Notice.findByName("Nami", (byte) 3) != null, 10000));
        acceptNotice(Notice.findByName("Nami", (byte) 3));
        assertTrue(Session.waitFor(() -> GameState.stage == ResultPanel.instance8 && ResultPanel.instance8.pendingItem != null, 10000));
        widget(ResultPanel.instance8, "declineButton").onClick();
        // Giving up at the countdown reaches Nami by the hero's name.
        assertEquals(BattleScene.hero.displayName + " gave up.", awaitSub(-63, 6).readUTF());
        assertTrue(Session.waitFor(() -> GameState.stage == GameState.player, 5000));
    }

    private static int field(ResultPanel panel, String name) throws Exception {
        java.lang.reflect.Field f = ResultPanel.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.getInt(panel);
    }

    private static String message(ResultPanel panel) throws Exception {
        java.lang.reflect.Field lines = ResultPanel.class.getDeclaredField("messageLines");
        lines.setAccessible(true);
        return String.join(" ", (String[]) lines.get(panel));
    }

    @Test
    public void chatReachesTheOtherPlayerAndTheirAnswerShowsInTheChat() throws Exception {
        Session.chat("ahoy Nami");
        DataInputStream heard = nami.await(17);
        assertEquals(heroId(), heard.readShort());
        // A byte between the id and the text, skipped.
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

    /** The newest line of a channel in the chat screen. */
    private static String lastLine(String channel) {
        for (int i = 0; i < GameState.chatMenu.items.size(); i++) {
            SpeechBubble tab = (SpeechBubble) GameState.chatMenu.items.get(i);
            if (tab.text.equals(channel)) {
                // A line's name holds the whole "sender: text" as shown.
                return ((ElapsedTime) tab.lines.get(tab.lines.size() - 1)).name;
            }
        }
        return null;
    }

    @Test
    public void rankingListsThePlayers() throws Exception {
        Session.quickMenu(Strings.menuLabels[0]); // List: a popup with the friend list and the ranking
        // List opens the shared menu, not a panel.
        assertTrue(GameState.currentMenu == GameState.sharedMenu && GameState.sharedMenu.opened);
        assertTrue(GameState.sharedMenu.items.indexOf(GameState.player.kickButton) >= 0);
        GameState.player.kickButton.onClick();
        assertTrue(Session.waitFor(() -> CharacterScreen.instance7 != null && GameState.stage == CharacterScreen.instance7, 10000));
        assertTrue(hasRow(CharacterScreen.instance7.rowItems, "Nami"));
        assertTrue(hasRow(CharacterScreen.instance7.rowItems, BattleScene.hero.displayName));
    }


    @Test
    public void g1OtherPlayersCastShowsOnTheirFigureAndOnTheMonsterItHits() throws Exception {
        Character monster = null;
        for (int i = 0; i < BattleScene.units.size() && monster == null; i++) {
            Character unit = (Character) BattleScene.units.get(i);
            // The first living unit of kind 1 that is not in state 4.
            if (unit.kind == 1 && unit.hp > 0 && unit.state != 4) {
                monster = unit;
            }
        }
        final Character hit = monster;
        final int hp = hit.hp;
        final Character her = namiSeen();
        boolean[] cast = {false}; // her figure plays the cast, in a frame the screen draws of the few of its attack
        org.microemu.DisplayComponent screen = Session.screen();
        // The cast shows as state 2 in some drawn frame.
        org.microemu.app.ui.DisplayRepaintListener frame = image -> cast[0] |= her.state == 2;
        screen.addDisplayRepaintListener(frame);
        nami.send(2, (short) 101, (byte) 1, (byte) 1, hit.typeId); // Nami's Punch on the monster
        Session.waitFor(() -> cast[0], 5000);
        screen.removeDisplayRepaintListener(frame);
        assertTrue(cast[0]);
        assertTrue(Session.waitFor(() -> hit.hp < hp, 5000));
        assertTrue(Session.waitFor(() -> her.state != 2, 5000)); // and ends it
    }

    @Test
    public void z1OtherPlayerWhoLeavesIsRemoved() throws Exception {
        nami.close();
        // She must be gone both as a figure and from the map's units.
        assertTrue(Session.waitFor(() -> Character.find(nami.id, (byte) 0) == null && !hasUnit(nami.id), 10000));
    }

    private static boolean hasUnit(short id) {
        for (int i = 0; i < BattleScene.units.size(); i++) {
            Character c = (Character) BattleScene.units.get(i);
            // Kind 0 with Nami's id as typeId is her unit.
            if (c.kind == 0 && c.typeId == id) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void y1OtherPlayerBackFromTheNextMapIsSeenAgainAndWalks() throws Exception {
        nami.send(1, (short) (18 * 24), (short) (7 * 24)); // a step to the exit and at once onto it, to Shells Town
        nami.send(1, (short) (19 * 24), (short) (7 * 24));
        assertTrue(Session.waitFor(() -> !hasUnit(nami.id), 5000)); // gone from the map, no blank of her left behind
        // Each map change waits for the server's type 0 packet before Nami answers it.
        nami.await(0);
        nami.send(0, (short) 1, (byte) 0); // her loading screen is ready
        nami.send(1, (short) 0, (short) (7 * 24)); // and back by the way back
        nami.await(0);
        nami.send(0, (short) 0, (byte) 0);
        assertTrue(Session.waitFor(() -> namiSeen() != null && "Nami".equals(namiSeen().displayName), 5000)); // seen as she comes in
        Character n = namiSeen();
        nami.send(1, (short) (16 * 24), (short) (7 * 24)); // and walks on
        // Within one step of the spot, and standing.
        assertTrue(Session.waitFor(() -> n.posX <= 16 * 24 + n.speed && n.state == 0, 5000));
    }

    /** A second player on its own connection: [type:int8][len:uint16][payload], XOR after -27. */
    static final class Peer implements Runnable {
        private final DataInputStream in;
        private final OutputStream out;
        private byte[] key;
        private int readPos;
        private int writePos;
        final List<Object[]> received = new CopyOnWriteArrayList<>();
        short id;

        private Socket socket;

        Peer(String name) throws Exception {
            socket = new Socket("127.0.0.1", Session.port);
            socket.setTcpNoDelay(true); // each packet goes out as sent, not held for the ack of the one before
            in = new DataInputStream(socket.getInputStream());
            out = socket.getOutputStream();
            // -27 with a zero length goes out unencoded, since the key is not known yet.
            out.write(new byte[] {-27, 0, 0});
            // The reply's type and length are skipped; then come a length byte and the key.
            in.readByte();
            in.readUnsignedShort();
            byte[] k = new byte[in.readByte()];
            in.readFully(k);
            // Each key byte is XORed with the one before it, already changed: {a, b, c} becomes
            // {a, a^b, a^b^c}.
            for (int j = 0; j < k.length - 1; j++) {
                k[j + 1] ^= k[j];
            }
            key = k;
            Thread reader = new Thread(this, "peer");
            // A daemon thread, so an open connection does not keep the JVM running.
            reader.setDaemon(true);
            reader.start();
            // Each step waits for the server's answer before the next is sent.
            send(-2, (byte) 1, "", "");
            await(-4);
            send(-8, name, (byte) 1, (short) 0, (short) 0);
            DataInputStream list = await(-4);
            list.readByte();
            // Nami's id follows the reply's first byte.
            id = list.readShort();
            send(-9, id, (byte) 0, (short) 0);
            await(21);
        }

        public void run() {
            try {
                while (true) {
                    // Every byte, header or payload, takes the next key byte. readPos runs over
                    // the whole stream, and only this thread moves it.
                    byte type = (byte) (in.readByte() ^ key[readPos++ % key.length]);
                    int len = 0;
                    // Types -39 and -101 carry a 4-byte length, all others 2, high byte first.
                    for (int i = type == -39 || type == -101 ? 4 : 2; i > 0; i--) {
                        len = len << 8 | ((in.readByte() ^ key[readPos++ % key.length]) & 0xFF);
                    }
                    byte[] data = new byte[len];
                    in.readFully(data);
                    for (int i = 0; i < len; i++) {
                        data[i] ^= key[readPos++ % key.length];
                    }
                    // Kept in arrival order; the copy-on-write list lets await iterate while this
                    // thread adds.
                    received.add(new Object[] {type, data});
                }
            } catch (IOException e) {
                // closed
            }
        }

        /**
         * Synchronized so two senders never interleave their bytes or their key positions.
         */
        synchronized void send(int type, Object... fields) throws IOException {
            byte[] data = Session.bytes(fields);
            byte[] packet = new byte[data.length + 3];
            packet[0] = (byte) type;
            // Length goes high byte then low byte: 300 bytes give 1 and 44.
            packet[1] = (byte) (data.length >> 8);
            packet[2] = (byte) data.length;
            System.arraycopy(data, 0, packet, 3, data.length);
            // Header and payload are encoded alike, with the key continuing from the last packet
            // sent.
            for (int i = 0; i < packet.length; i++) {
                packet[i] ^= key[writePos++ % key.length];
            }
            out.write(packet);
            out.flush();
        }

        void close() throws IOException {
            socket.close();
        }

        /** Takes the first packet of the type received so far, waiting up to 10 s for one. */
        DataInputStream await(int type) throws Exception {
            // Stays empty if no packet of the type comes within 10 s.
            final Object[][] hit = new Object[1][];
            Session.waitFor(() -> {
                for (Object[] p : received) {
                    if ((Byte) p[0] == (byte) type) {
                        // Taken off the list so the same packet is not returned by a later await.
                        received.remove(p);
                        hit[0] = p;
                        return true;
                    }
                }
                return false;
            }, 10000);
            return new DataInputStream(new java.io.ByteArrayInputStream((byte[]) hit[0][1]));
        }

        /** Its packets of this type up to the one whose first byte is the given sub-type. */
        DataInputStream awaitSub(int type, int sub) throws Exception {
            while (true) {
                DataInputStream p = await(type);
                // The sub-type byte is consumed here, so the stream returned starts after it.
                if (p.readByte() == sub) {
                    return p;
                }
            }
        }
    }
}
