package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The crew panel's own jobs, played by the player in "Usopp"'s crew and then as a captain: the
 * crew chat, a badge, leaving, the crew's slots, and the member card's invite, rank, going to a
 * member, the list's reload and expelling. Usopp is a second connection (SocialJobsTest.Peer).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CrewPanelJobsTest {

    /**
     * Shared by every test. The tests run in name order and each one starts from the state the one
     * before it left: b1 leaves the crew, c1 joins it again, and c7 expels the member c3 made
     * vice.
     */
    private static SocialJobsTest.Peer usopp;

    @BeforeClass
    public static void enterWorldInUsoppsCrew() throws Exception {
        Session.enterWorld();
        usopp = new SocialJobsTest.Peer("Usopp");
        usopp.send(-52, (byte) 5, "Going Merry", (byte) 0); // Usopp founds his crew
        awaitSub(-52, 0);
        joinUsoppsCrew();
    }

    /** Usopp invites the player (his player menu's entry); the player takes the invitation up from the HUD's notices. */
    private static void joinUsoppsCrew() throws Exception {
        usopp.send(-52, (byte) 10, (int) BattleScene.hero.typeId);
        // The invitation's notice must be both present and visible before its message is closed.
        assertTrue(Session.waitFor(() -> Notice.findByName("Usopp", (byte) 6) != null && Notice.findByName("Usopp", (byte) 6).visible, 10000));
        Session.closeMessage();
        Session.tap(HudPanel.iconX + 10, HudPanel.iconY + 15, () -> GameState.stage == GameState.notifyPanel); // the unread count on the HUD
        SocialJobsTest.acceptNotice(Notice.findByName("Usopp", (byte) 6));
        assertTrue(Session.waitFor(() -> BattleScene.hero.clan != null && "Going Merry".equals(BattleScene.hero.clan.label), 10000));
        // On the rejoin in c1 the panel does not open, so the notices panel's OK is pressed
        // instead to leave it.
        boolean panelOpened = Session.waitFor(() -> GameState.stage == GameState.itemPanel, 2000); // by itself only the first time
        if (GameState.popupScreen instanceof MessageDialog) {
            ((MessageDialog) GameState.popupScreen).focusItem.onClick(); // the invitation's Close
        }
        if (!panelOpened) {
            GameState.notifyPanel.okButton.onClick();
        }
    }

    /**
     * Skips any packet of this type whose first byte is not the sub, and loops as long as
     * matching-type packets keep coming. The returned stream has already consumed the sub byte, so
     * callers read the fields that follow it.
     */
    private static DataInputStream awaitSub(int type, int sub) throws Exception {
        while (true) {
            DataInputStream p = usopp.await(type);
            if (p.readByte() == sub) {
                return p;
            }
        }
    }

    /** The crew panel from the quick menu, on the tab of the given index (a tap on its header). */
    private static ItemPanel openCrewTab(int tab) throws Exception {
        // At most three Backs. Each Back is pressed, then held until the stage is the player's,
        // then released, so a frame sees the key down.
        for (int i = 0; i < 3 && GameState.stage != GameState.itemPanel && GameState.stage != GameState.player; i++) { // another screen: its Back, the right soft key
            Session.closeMessage();
            GameState.instance.keyPressed(-7);
            Session.waitFor(() -> GameState.stage == GameState.player, 2000);
            GameState.instance.keyReleased(-7);
        }
        if (GameState.stage != GameState.itemPanel) {
            Session.closeMessage();
            Session.quickMenu(Strings.menuLabels[10]); // Crew
            assertTrue(Session.waitFor(() -> GameState.itemPanel != null && GameState.stage == GameState.itemPanel, 10000));
        }
        if (GameState.overlayScreen instanceof UnitDetailScreen) { // a member's card left over the panel (as c3 leaves Usopp's) would take the taps on it: its Close
            ((UnitDetailScreen) GameState.overlayScreen).focusItem.onClick();
        }
        ItemPanel panel = GameState.itemPanel;
        // a notice's box sliding down over the header (the welcome, an invitation) takes a tap there: the player waits till it is gone
        Session.waitNoticeBoxGone();
        // The tab's header is centred at the tab index times itemWidth plus half a width. For
        // example, tab 1 with itemWidth 60 is tapped at listX - padding + 90.
        Session.tap(panel.listX - panel.padding + tab * panel.itemWidth + panel.itemWidth / 2, panel.panelY + panel.headerHeight / 2 + 3,
                () -> panel.selectedItem == panel.items.get(tab));
        return panel;
    }

    /**
     * A tap on the member's row of the list tab: his card. The row under the finger is
     * (y - list's y + its scroll) / offsetY; the up/down keys first bring a row out of sight into the list.
     */
    static UnitDetailScreen openCard(String name) throws Exception {
        ItemListPanel2 members = openCrewTab(1).list;
        int row = members.lines.indexOf(ItemPanel.findNoticeByName(name));
        assertTrue(row >= 0);
        for (int i = 0; i < 20 && !lineInSight(members, row); i++) {
            // If the row's top is above the scroll position, the key is -1 (up). Otherwise it is
            // -2 (down). At most 20 presses are made.
            int key = row * members.offsetY < members.scrollBar.current ? -1 : -2;
            GameState.instance.keyPressed(key);
            Thread.sleep(100);
            GameState.instance.keyReleased(key);
            Thread.sleep(300);
        }
        Session.closeMessage(); // a message come meanwhile would take the tap
        // The row's centre on screen is its top plus half a row, minus the scroll. For example,
        // row 3 with offsetY 20 and scroll 40 gives members.y + 30.
        Session.tap(members.x + 20, members.y + row * members.offsetY + members.offsetY / 2 - members.scrollBar.current,
                () -> GameState.overlayScreen instanceof UnitDetailScreen);
        return (UnitDetailScreen) GameState.overlayScreen;
    }

    private static boolean lineInSight(ItemListPanel2 list, int row) {
        int y = row * list.offsetY + list.offsetY / 2 - list.scrollBar.current;
        // A row counts as in sight only if its centre is at least 4 pixels inside either edge of
        // the list, so a tap there does not land on the border.
        return y >= 4 && y < list.height - 4;
    }

    private static Widget widget(Object screen, String name) throws Exception {
        // getDeclaredField sees only fields declared on the screen's own class, not fields it
        // inherits.
        java.lang.reflect.Field f = screen.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (Widget) f.get(screen);
    }

    @Test
    public void a1CrewChatLineReachesTheOtherMember() throws Exception {
        ItemPanel panel = openCrewTab(0);
        Session.typeInto(panel.cover.anchor, "ahoy crew");
        DataInputStream line = awaitSub(-52, 8);
        // The short after the kind byte is not checked. It is read only to reach the sender's id.
        assertEquals(-1, line.readByte()); // a member's line
        line.readShort();
        assertEquals(BattleScene.hero.typeId, line.readShort());
        assertEquals(BattleScene.hero.displayName, line.readUTF());
        assertEquals("ahoy crew", line.readUTF());
        assertTrue(Session.waitFor(() -> ownLine(panel.cover, "ahoy crew"), 5000)); // drawn as his own line
    }

    /** The chat's line under the player's own header row (kind 4). */
    private static boolean ownLine(ChatPanel2 chat, String text) {
        // The loop starts at 1 because the line above each text line must be checked too.
        for (int i = 1; i < chat.lines.size(); i++) {
            if (text.equals(((ElapsedTime) chat.lines.get(i)).name) && ((ElapsedTime) chat.lines.get(i - 1)).kind == 4) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void a2BadgeFromTheOwnCardGivesTheCrewGoldAndAPoint() throws Exception {
        int gold = BattleScene.hero.gold;
        widget(openCard(BattleScene.hero.displayName), "salvageButton").onClick();
        DataInputStream slots = awaitSub(-52, 4);
        assertEquals(10, slots.readShort()); // the most a slot takes
        assertEquals(1, slots.readShort()); // a point to spend
        // The 10 gold taken matches the slot's maximum of 10 read above.
        assertTrue(Session.waitFor(() -> BattleScene.hero.gold == gold - 10 && MenuPanel.fifthSlots.seconds > 0
                && ItemPanel.findNoticeByName(BattleScene.hero.displayName).range == 1, 5000)); // the countdown to the next, his badges
    }

    @Test
    public void b1MemberLeavesFromHisOwnCard() throws Exception {
        UnitDetailScreen card = openCard(BattleScene.hero.displayName);
        widget(card, "repairButton").onClick();
        assertTrue(Session.waitFor(() -> GameState.popupScreen instanceof MessageDialog && GameState.popupScreen != card, 5000));
        Session.clickPopup(9, -1); // the confirmation
        // Leaving drops the crew and closes the panel as well.
        assertTrue(Session.waitFor(() -> BattleScene.hero.clan == null && GameState.itemPanel == null, 10000));
        DataInputStream gone = awaitSub(-52, 12);
        assertEquals(1, gone.readByte());
        assertEquals(BattleScene.hero.displayName, gone.readUTF());
    }

    @Test
    public void c1LastMemberIsCaptainAndSpendsTheCrewPointOnStr() throws Exception {
        joinUsoppsCrew();
        ItemPanel panel = openCrewTab(1);
        assertTrue(ItemPanel.findNoticeByName("Usopp") != null);
        usopp.send(-52, (byte) 4); // Usopp leaves from his own card: the player is the captain
        assertTrue(Session.waitFor(() -> Player.clanRole == 0, 10000));
        assertTrue(Session.waitFor(() -> ItemPanel.findNoticeByName("Usopp") == null, 10000));
        openCrewTab(2);
        assertTrue(Session.waitFor(() -> BattleScene.hero.clan.stack == 1, 5000));
        toSection(panel.scrollBar, 2); // down to the slots
        assertTrue(Session.waitFor(() -> panel.scrollBar.leftBtn != null, 3000));
        panel.scrollBar.leftBtn.onClick(); // spend on Str
        assertTrue(Session.waitFor(() -> BattleScene.hero.clan.slots[0] == 1 && BattleScene.hero.clan.stack == 0, 5000));
    }

    @Test
    public void c2CaptainInvitesByNameFromHisOwnCard() throws Exception {
        widget(openCard(BattleScene.hero.displayName), "dismissButton").onClick();
        assertTrue(Session.waitFor(() -> GameState.overlayScreen instanceof ChoiceDialog, 5000));
        ChoiceDialog prompt = (ChoiceDialog) GameState.overlayScreen;
        Session.typeInto(prompt.inputField, "Usopp");
        prompt.leftBtn.onClick();
        DataInputStream invitation = awaitSub(-52, 7);
        // The invitation's int is sent back, so Usopp accepts this very invitation.
        usopp.send(-52, (byte) 12, invitation.readInt());
        assertTrue(Session.waitFor(() -> ItemPanel.findNoticeByName("Usopp") != null, 10000));
    }

    /** Takes the open menu's entry of this label: a tap on its row, or with the menu's keys down to it and fire (the last row, where a tap misses). */
    private static void pick(String label, boolean keys) throws Exception {
        assertTrue(Session.waitFor(() -> GameState.currentMenu.opened, 3000));
        PopupMenu menu = GameState.currentMenu;
        int row = 0;
        // If no entry has this label, the search runs past the end and the list throws, failing
        // the test.
        while (!((Widget) menu.items.get(row)).label.equals(label)) {
            row++;
        }
        Object entry = menu.items.get(row);
        // The pick counts as taken once the menu has closed or the entry has left its items.
        // Either way shows the choice went through.
        Session.Condition taken = () -> !menu.opened || menu.items.indexOf(entry) < 0;
        if (!keys) {
            Session.tap(menu.x + 20, menu.y + row * menu.rowHeight + menu.rowHeight / 2 - menu.scrollOffset, taken);
            return;
        }
        for (int i = 0; i < 10 && menu.selected != row; i++) {
            // -2 moves down and -1 moves up. At most 10 presses are made, then fire (-5) is held
            // until the pick is taken.
            int key = menu.selected < row ? -2 : -1;
            GameState.instance.keyPressed(key);
            Thread.sleep(150);
            GameState.instance.keyReleased(key);
            Thread.sleep(150);
        }
        GameState.instance.keyPressed(-5);
        assertTrue(Session.waitFor(taken, 3000));
        GameState.instance.keyReleased(-5);
    }

    @Test
    public void c3CaptainMakesUsoppViceAndHisRowShowsIt() throws Exception {
        UnitDetailScreen card = openCard("Usopp");
        int[] plain = rankBox("Usopp");
        widget(card, "upgradeButton").onClick();
        pick(Strings.sell, false);
        pick(Strings.amountOne, false);
        DataInputStream rank = awaitSub(-52, 1);
        assertEquals("Usopp", rank.readUTF());
        assertEquals(1, rank.readByte());
        assertTrue(Session.waitFor(() -> ItemPanel.findNoticeByName("Usopp").type == 1, 5000));
        // The rank box is compared with the pixels taken before the change. Any difference means
        // the row was redrawn with the new rank.
        assertTrue(Session.waitFor(() -> !java.util.Arrays.equals(plain, rankBox("Usopp")), 5000)); // his row's rank box
    }

    /** The pixels of the rank box of the member's row, as the crew list draws it. */
    private static int[] rankBox(String name) {
        ItemListPanel2 members = GameState.itemPanel.list;
        // The list is drawn on its own 320 by 480 image, so the pixels are read without depending
        // on the screen's frame.
        javax.microedition.lcdui.Image shot = javax.microedition.lcdui.Image.createImage(320, 480);
        com.dorverio.onepiece2.Canvas2 canvas = new com.dorverio.onepiece2.Canvas2();
        canvas.graphics = shot.getGraphics();
        members.update(canvas);
        int[] box = new int[22 * 9];
        // The box is 22 by 9 pixels (198 ints), 49 pixels in from the list's right edge and 16
        // below the row's top, minus the scroll.
        shot.getRGB(box, 0, 22, members.x + members.width - 49, members.y + members.lines.indexOf(ItemPanel.findNoticeByName(name)) * members.offsetY - members.scrollBar.current + 16, 22, 9);
        return box;
    }

    @Test
    public void c4CaptainGoesToUsoppWhereTheReloadedListSaysHeIs() throws Exception {
        // A place 72 pixels to the right of the player, on the same row.
        short x = (short) (BattleScene.hero.posX + 72), y = (short) BattleScene.hero.posY;
        usopp.send(1, x, y); // Usopp walks away
        // the list's reload (its Cancel, a key device's right soft key); his step comes to the stand-in on his own connection,
        // so a reload may be answered before it is taken: while the list shows the old place, the player reloads again
        ItemListPanel2 members = openCrewTab(1).list;
        Session.Condition moved = () -> ItemPanel.findNoticeByName("Usopp") != null && ItemPanel.findNoticeByName("Usopp").posX == x;
        // At most three reloads. Each waits up to 3 seconds for the new x.
        for (int i = 0; i < 3 && !moved.holds(); i++) {
            widget(members, "cancelButton").onClick();
            Session.waitFor(moved, 3000);
        }
        Notice row = ItemPanel.findNoticeByName("Usopp");
        assertTrue("Usopp's row shows x " + (row == null ? null : row.posX) + ", not " + x + ": " + Session.shown(), moved.holds());
        widget(openCard("Usopp"), "moveButton").onClick();
        assertTrue(Session.waitFor(() -> BattleScene.hero.posX == x && BattleScene.hero.posY == y, 10000));
    }

    @Test
    public void c5CaptainLevelsTheCrewUpFromTheInfoTab() throws Exception {
        StatusPanel info = openCrewTab(2).scrollBar;
        ItemDef crew = BattleScene.hero.clan;
        assertTrue(Session.waitFor(() -> crew.flags == 1 && crew.level == 1 && crew.speed == 10, 5000)); // the badge's 10 gold reach level 1's cost: the mark
        toSection(info, 1); // the crew's rows
        assertTrue(Session.waitFor(() -> info.leftBtn != null, 3000));
        info.leftBtn.onClick(); // its level up, the left soft key
        assertTrue(Session.waitFor(() -> crew.level == 2 && crew.flags == 0 && crew.speed == 0 && crew.cost == 20, 5000));
        assertTrue(Session.waitFor(() -> crewItem(4) != null && crewItem(4).stack == 2, 5000)); // the level's supplies in the crew's store
    }

    /** The info tab's up or down key until its focus is on the section of this row; a press a stalled frame never saw is pressed again. */
    private static void toSection(StatusPanel info, int line) throws Exception {
        for (int i = 0; i < 5 && info.selectedLine != line; i++) {
            // If the focus is below the wanted line, the key is -1 (up). Otherwise it is -2
            // (down). At most 5 presses are made before the assert.
            int key = info.selectedLine > line ? -1 : -2;
            GameState.instance.keyPressed(key);
            Thread.sleep(150);
            GameState.instance.keyReleased(key);
            Thread.sleep(150);
        }
        assertEquals("the info tab's section", line, info.selectedLine);
    }

    /** An item of the crew's store (type 8), the own card's Boost list. */
    private static ItemEntry crewItem(int typeId) {
        return ItemEntry.findByType((byte) 8, (short) typeId, Player.crewStore);
    }

    @Test
    public void c6CaptainUsesTheCrewsRedPotionFromTheBoostList() throws Exception {
        widget(openCard(BattleScene.hero.displayName), "boostButton").onClick();
        assertTrue(Session.waitFor(() -> GameState.stage == GameState.leftMenu && GameState.leftMenu.selectedItem == GameState.boostMenu, 5000));
        TownMenu boost = GameState.boostMenu;
        PopupMenu list = GameState.sharedMenu; // where the grid opens an item's card
        int cell = boost.items.indexOf(crewItem(4)), half = MenuPanel.rowHeight / 2;
        Session.Condition card = () -> list.opened && list.items.indexOf(boost.primaryButton) >= 0;
        for (int i = 0; i < 4 && !card.holds(); i++) { // a tap on its cell focuses it, one on the focused cell opens its card
            // A cell's centre sits at its column and grid row times rowHeight, plus half of
            // rowHeight. For example, with 4 columns and rowHeight 40, cell 5 is tapped at
            // contentX + 60, contentY + 60.
            Session.tap(boost.contentX + cell % ItemGridPanel.columns * MenuPanel.rowHeight + half, boost.contentY + cell / ItemGridPanel.columns * MenuPanel.rowHeight + half);
            Session.waitFor(card, 1000);
        }
        assertTrue(card.holds());
        Session.tapRow(list, list.items.indexOf(boost.primaryButton)); // Use
        // HP packets for other units are skipped until one carries Usopp's id.
        while (usopp.await(28).readShort() != usopp.id) { // his HP, as a potion's
        }
        assertTrue(Session.waitFor(() -> crewItem(4).stack == 1, 5000));
        Session.closeMessage();
    }

    @Test
    public void c7CaptainExpelsUsopp() throws Exception {
        UnitDetailScreen card = openCard("Usopp");
        widget(card, "upgradeButton").onClick();
        pick(Strings.heal, true);
        assertTrue(Session.waitFor(() -> GameState.popupScreen instanceof MessageDialog && GameState.popupScreen != card, 5000));
        Session.clickPopup(3, -1); // the confirmation
        assertEquals(usopp.id, awaitSub(-52, 10).readShort()); // his panel closes
        assertTrue(Session.waitFor(() -> ItemPanel.findNoticeByName("Usopp") == null, 5000));
    }
}
