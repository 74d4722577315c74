package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.dorverio.onepiece2.Screen;

/**
 * The screens only the server opens, as the stand-in starts them: missions and the zone grid from
 * the NPC's rows, the party's ready-check with a second player ("Nami", a small connection
 * speaking the wire format as the client does), and the personal-information form at a
 * registered account's login.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ServerScreenJobsTest {


    @BeforeClass
    public static void enterWorld() throws Exception {
        Session.enterWorld();
        assertTrue(Session.waitFor(() -> npc() != null, 20000));
    }

    /**
     * Each test starts on the map, with any menu or message left by the test before it closed.
     */
    @Before
    public void backToTheMap() throws Exception {
        GameState.currentMenu.close();
        Session.closeMessage();
    }

    private static Character npc() {
        return Character.find(100, (byte) 2);
    }

    private static Character crab() {
        return Character.find(1, (byte) 1);
    }

    /**
     * Gives "" when there is no popup or it has no labels, so a contains() check just waits until
     * the text is shown.
     */
    private static String popupText() {
        BaseScreen popup = GameState.popupScreen;
        return popup == null || popup.labels == null ? "" : String.join(" ", popup.labels);
    }

    /** The NPC's Missions row: the list of missions. */
    private static ItemListScreen2 openMissions() throws Exception {
        Session.npcOption(npc(), "Missions");
        assertTrue(Session.waitFor(() -> GameState.popupScreen instanceof ItemListScreen2, 10000));
        return (ItemListScreen2) GameState.popupScreen;
    }

    private static LabelEntry mission(int row) {
        return (LabelEntry) ItemListScreen2.items2.get(row);
    }

    /** '#': the command menu; its Auto attack dialog's third mode, so that a skill starts no auto fight. */
    private static void autoFightOff() throws Exception {
        GameState.instance.keyPressed(35);
        Thread.sleep(100);
        GameState.instance.keyReleased(35);
        assertTrue(Session.waitFor(() -> GameState.currentMenu.opened, 5000));
        Session.tapRow(GameState.currentMenu, 0);
        assertTrue(Session.waitFor(() -> GameState.popupScreen instanceof ItemMenu3, 5000));
        ItemMenu3 dialog = (ItemMenu3) GameState.popupScreen;
        // Two presses, each followed by its release, move the dialog to the third mode the doc
        // names before its first item is clicked.
        for (int i = 0; i < 2; i++) {
            GameState.instance.keyPressed(-4);
            Thread.sleep(100);
            GameState.instance.keyReleased(-4);
            Thread.sleep(100);
        }
        ((Widget) dialog.items.get(0)).onClick();
    }

    @Test
    public void a1MissionDoneByTheHerosFightsIsClaimedOnceForGold() throws Exception {
        ItemListScreen2 list = openMissions();
        assertEquals(3, ItemListScreen2.items2.size());
        assertEquals(LabelEntry.IDLE, mission(0).slot); // level 2: 1/2
        assertEquals(1, mission(0).kind);
        assertEquals(2, mission(0).amount);
        list.focusItem.onClick(); // Close
        Session.assignSkill((Item2) Player.listA.get(0), 1);
        autoFightOff();
        // At most 12 fights; the loop ends as soon as the hero is level 2.
        for (int i = 0; i < 12 && BattleScene.hero.level < 2; i++) {
            // A live crab: hp > 0 with state other than 4 is the same pair fightUpToLevel treats
            // as a monster still standing.
            assertTrue(Session.waitFor(() -> crab() != null && crab().hp > 0 && crab().state != 4, 20000));
            Session.fight(crab());
        }
        assertTrue(Session.waitFor(() -> BattleScene.hero.level == 2, 5000));
        Session.closeMessage();
        list = openMissions();
        assertEquals(LabelEntry.ACTIVE, mission(0).slot); // 2/2, claimable
        assertEquals(2, mission(0).kind);
        int gold = BattleScene.hero.gold;
        for (int i = 0; i < 3 && mission(0).slot != LabelEntry.DONE; i++) { // a tap on the row claims it
            // The point at posY + 61 falls on row 0. The loop stops once the row reads DONE, so a
            // second tap cannot claim it again.
            Session.tap(list.posX + 60, list.posY + 38 + 23);
            Session.waitFor(() -> mission(0).slot == LabelEntry.DONE, 2000);
        }
        assertTrue(Session.waitFor(() -> BattleScene.hero.gold == gold + 100, 5000));
        list.focusItem.onClick();
        openMissions();
        // Reopening the list shows that the claimed state and the single 100-gold credit were both
        // kept.
        assertEquals(LabelEntry.DONE, mission(0).slot); // claimed: no more to tap
        assertEquals(gold + 100, BattleScene.hero.gold);
        ((ItemListScreen2) GameState.popupScreen).focusItem.onClick();
    }

    @Test
    public void b1PartyReadyCheckListsTheMembersAndAYesMakesAllReady() throws Exception {
        SocialJobsTest.Peer nami = new SocialJobsTest.Peer("Nami");
        short hero = BattleScene.hero.typeId;
        nami.send(-25, (byte) 0, hero); // Nami asks the hero into her party
        assertTrue(Session.waitFor(() -> Notice.findByName("Nami", (byte) 1) != null, 10000));
        SocialJobsTest.acceptNotice(Notice.findByName("Nami", (byte) 1));
        assertTrue(Session.waitFor(() -> Player.partyList.size() == 2, 10000));
        nami.send(41, (short) 100, (byte) 0); // the leader's Alternative at the NPC, then its Ready check row
        // Skips the reply's short, byte and UTF before the row count, then reads the labels. row
        // counts the labels read before "Ready check".
        DataInputStream options = nami.awaitSub(-20, 0);
        options.readShort();
        options.readByte();
        options.readUTF();
        byte row = 0;
        for (int n = options.readByte(); !"Ready check".equals(options.readUTF()) && row < n; row++) {
            // the rows before it
        }
        nami.send(-20, (short) 100, (byte) 0, row);
        assertTrue(Session.waitFor(() -> ConfirmDialog.instance3 != null && GameState.stage == ConfirmDialog.instance3, 10000));
        ConfirmDialog check = ConfirmDialog.instance3;
        assertEquals(2, ConfirmDialog.sharedItems.size());
        assertEquals("Nami", ((Notice) ConfirmDialog.sharedItems.get(0)).name);
        // Priority 1 marks ready; the leader is ready from the start.
        assertEquals(1, ((Notice) ConfirmDialog.sharedItems.get(0)).priority); // the leader, ready
        assertTrue(((Notice) ConfirmDialog.sharedItems.get(1)).priority != 1); // the hero's, not yet
        ((Widget) check.items.get(0)).onClick(); // Yes
        assertTrue(Session.waitFor(() -> popupText().contains("All 2 are ready."), 10000));
        // The list empties once everyone is ready.
        assertEquals(0, ConfirmDialog.sharedItems.size());
        // Her first -74 carries sub-byte 0, her own list. Only the next one, sub-byte 1 after a
        // short, names the hero's row.
        DataInputStream ready = nami.await(-74);
        assertEquals(0, ready.readByte()); // her own list first
        ready = nami.await(-74);
        assertEquals(1, ready.readByte());
        ready.readShort();
        assertEquals(hero, ready.readShort()); // the hero's row marked ready
        Session.closeMessage();
        nami.close();
    }

    private static byte[] cells(ItemGridScreen grid) throws Exception {
        // slotStates is private, so it is read by reflection; the test gets the array itself.
        java.lang.reflect.Field f = ItemGridScreen.class.getDeclaredField("slotStates");
        f.setAccessible(true);
        return (byte[]) f.get(grid);
    }

    /** The NPC's Zones row: the map's zones as the grid's numbered cells. */
    private static ItemGridScreen openZones() throws Exception {
        Session.npcOption(npc(), "Zones");
        assertTrue(Session.waitFor(() -> GameState.popupScreen instanceof ItemGridScreen, 10000));
        return (ItemGridScreen) GameState.popupScreen;
    }

    /** A second player's pick of a row of the NPC's options (its talk's Alternative), by label. */
    private static void peerOption(SocialJobsTest.Peer peer, String label) throws Exception {
        peer.send(41, (short) 100, (byte) 0);
        DataInputStream options = peer.awaitSub(-20, 0);
        options.readShort();
        options.readByte();
        options.readUTF();
        byte row = 0;
        // row < n is checked before reading, so when no label matches, row ends at n and no read
        // goes past the count.
        for (int n = options.readByte(); row < n && !label.equals(options.readUTF()); row++) {
            // the rows before it
        }
        peer.send(-20, (short) 100, (byte) 0, row);
    }

    /**
     * A zone picked on the grid takes the hero there: the room again with its zone, the players of
     * his old zone ("Vivi") gone from his screen and he from theirs, his chat theirs no more; when
     * she picks his zone they see each other again and hear each other. No stat point is added.
     */
    @Test
    public void c1ZonePickedOnTheGridTakesTheHeroFromTheOtherZonesPlayersAndAddsNoStatPoint() throws Exception {
        final SocialJobsTest.Peer vivi = new SocialJobsTest.Peer("Vivi");
        short hero = BattleScene.hero.typeId;
        assertTrue(Session.waitFor(() -> Character.find(vivi.id, (byte) 0) != null, 20000)); // one map, one zone
        final ItemGridScreen grid = openZones();
        assertEquals(Strings.bu, grid.titleText);
        assertEquals(3, cells(grid)[0]); // the hero's zone
        int points = Player.statPoints;
        for (int i = 0; i < 3 && GameState.popupScreen == grid; i++) { // a tap on cell 3 picks it
            // Cells are 30 px wide: the third column (index 2) plus 12 px in gives posX + 72, cell
            // 3.
            Session.tap(grid.posX + 2 * 30 + 12, grid.posY + 12);
            Session.waitFor(() -> GameState.popupScreen != grid, 2000);
        }
        assertTrue(Session.waitFor(() -> GameState.stage == GameState.player && popupText().contains("zone 3"), 10000)); // told in the world, after its room
        assertEquals(3, TileMap.nextPhase()); // the banner's zone
        assertTrue(Session.waitFor(() -> Character.find(vivi.id, (byte) 0) == null, 10000)); // she is gone from his screen
        DataInputStream gone = vivi.await(3);
        assertEquals(hero, gone.readShort()); // and he from hers
        Session.closeMessage();
        Session.chat("anyone here?");
        ItemGridScreen again = openZones();
        assertEquals(1, cells(again)[0]); // Vivi's
        assertEquals(3, cells(again)[2]);
        assertEquals(points, Player.statPoints); // the pick went to no stat
        again.focusItem.onClick();
        peerOption(vivi, "Zones"); // she follows him
        vivi.await(23);
        vivi.send(-16, (byte) 0, (short) 2);
        assertTrue(Session.waitFor(() -> Character.find(vivi.id, (byte) 0) != null, 10000));
        Session.chat("ahoy Vivi");
        // The first chat line she hears has to be "ahoy Vivi", which proves "anyone here?" was
        // dropped.
        DataInputStream heard = vivi.await(17);
        assertEquals(hero, heard.readShort());
        heard.readByte();
        assertEquals("ahoy Vivi", heard.readUTF()); // the line said while apart did not reach her
        vivi.close();
    }

    private static void press(int key) throws Exception {
        GameState.instance.keyPressed(key);
        Thread.sleep(100);
        GameState.instance.keyReleased(key);
        Thread.sleep(100);
    }

    /** A field of the form by its keys: down to it (the form scrolls along), fire opens the device's text box for the text, then its OK. */
    private static void typeField(ChoiceDialog form, int i, String text) throws Exception {
        final com.dorverio.onepiece2.TextField field = form.optionFields[i];
        // At most three downs; the loop stops once the field has focus, since the form scrolls
        // along with it.
        for (int k = 0; k < 3 && !field.isFocused(); k++) {
            press(-2);
            Session.waitFor(field::isFocused, 1000);
        }
        javax.microedition.lcdui.Display display = javax.microedition.lcdui.Display.getDisplay(com.dorverio.onepiece2.GameMidlet.instance);
        // At most three fires, until the device's text box is the current displayable.
        for (int k = 0; k < 3 && (field.textBox == null || display.getCurrent() != field.textBox); k++) {
            press(-5);
            Session.waitFor(() -> field.textBox != null && display.getCurrent() == field.textBox, 2000);
        }
        field.textBox.setString(text);
        // OK is fired through MicroEmulator's display access, as a press of the text box's own
        // command would be.
        org.microemu.MIDletBridge.getMIDletAccess().getDisplayAccess().commandAction(
                new javax.microedition.lcdui.Command("OK", javax.microedition.lcdui.Command.OK, 0), field.textBox);
        // The wait ends only when the box is gone and the field holds the text.
        assertTrue(Session.waitFor(() -> display.getCurrent() != field.textBox && text.equals(field.getText()), 5000));
    }

    /** The login form's menu, then its entry with the label. */
    private static void formMenu(String label) throws Exception {
        GameState.loginMenu.leftBtn.onClick();
        // Stays -1 when no entry has the label; when several do, the last match wins.
        int row = -1;
        for (int i = 0; i < GameState.currentMenu.items.size(); i++) {
            if (label.equals(((Widget) GameState.currentMenu.items.get(i)).label)) row = i;
        }
        Session.tapRow(GameState.currentMenu, row);
        // Picking an entry turns the form's centre button to that entry's action.
        assertEquals(label, GameState.loginMenu.centerBtn.label);
    }

    /**
     * A registered account's character entering the world gets the personal-information form; its
     * fields typed and its button tapped, the answer is kept and the form is not asked again.
     */
    @Test
    public void d1PersonalInformationFormOfARegisteredAccountIsAnsweredOnce() throws Exception {
        Session.quickMenu(Strings.menuLabels[8]); // Quit: the login form
        assertTrue(Session.waitFor(() -> GameState.stage == GameState.loginMenu, 10000));
        // Waits for the old connection's reader to end before the next login opens a new one.
        Thread.sleep(1000); // the connection's reader ends
        formMenu(Strings.register);
        Session.typeInto(GameState.loginMenu.usernameField, "robin");
        Session.typeInto(GameState.loginMenu.passwordField, "ohara");
        GameState.loginMenu.centerBtn.onClick(); // register
        // The reply to registering repeats the password, so finding it confirms the account was
        // made.
        assertTrue(Session.waitFor(() -> popupText().contains("ohara"), 20000));
        Session.closeMessage();
        formMenu(Strings.login);
        GameState.loginMenu.centerBtn.onClick(); // log in: the character list, and over it the form
        assertTrue(Session.waitFor(() -> GameState.stage instanceof UiManager && GameState.popupScreen == LoginScreen.serverList && LoginScreen.serverList != null, 20000));
        ChoiceDialog form = LoginScreen.serverList;
        // Seven answers, one per optionFields index, in the form's order.
        String[] answers = {"Nico Robin", "06.02.1990", "Ohara", "123456789", "01.01.2010", "Ohara", "0909000000"};
        for (int i = 0; i < answers.length; i++) {
            typeField(form, i, answers[i]);
        }
        LoginScreen.backButton.onClick(); // its button: the fields go to the server
        assertTrue(Session.waitFor(() -> popupText().contains("Thank you, Nico Robin"), 10000));
        Session.closeMessage();
        UiManager creation = (UiManager) GameState.stage;
        (GameState.hasTouch ? creation.rightBtn : creation.leftBtn).onClick(); // Back: the login form
        assertTrue(Session.waitFor(() -> GameState.stage == GameState.loginMenu, 5000));
        GameState.loginMenu.centerBtn.onClick(); // log in again: the answer is kept, no form
        assertTrue(Session.waitFor(() -> GameState.stage instanceof UiManager, 20000));
        // Gives a form 2 s to appear. serverList is still the same object, but it is not shown.
        Thread.sleep(2000);
        assertTrue(LoginScreen.serverList == form && GameState.popupScreen != form);
    }
}
