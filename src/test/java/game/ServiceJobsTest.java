package game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import com.dorverio.onepiece2.GameConfig;
import com.dorverio.onepiece2.GameMidlet;

import game.com.silvershield.onepiece.Platform;

/**
 * The service jobs around play: the tutorial, the sound and graphics options, the gift-code and
 * top-up forms and the admin chat commands, each run through the program's own screens, senders
 * and packet handlers against the stand-in. (A private message's unread notice is played with a
 * second player in SocialJobsTest.)
 */
public class ServiceJobsTest {

    @BeforeClass
    public static void enterWorld() throws Exception {
        Session.enterWorld();
    }

    private static String popupText() {
        BaseScreen popup = GameState.popupScreen;
        return popup == null || popup.labels == null ? "" : String.join(" ", popup.labels);
    }

    /** Picks the entry with this action in the open menu, as the menu's select key does. */
    private static void choose(int action) {
        // Selects the entry, then onScroll(0, 0) fires it as the select key would. Throws when no
        // entry has the action.
        PopupMenu menu = GameState.currentMenu;
        for (int i = 0; i < menu.items.size(); i++) {
            if (((Widget) menu.items.get(i)).column == action) {
                menu.selected = i;
                menu.onScroll(0, 0);
                return;
            }
        }
        throw new AssertionError("no menu entry with action " + action);
    }

    /** Holds a key until the condition holds, then lets it go. */
    private static boolean press(int key, Session.Condition until) throws Exception {
        // The release sits in the finally so that a failed wait never leaves the key held. Returns
        // whether the condition held within 3 s.
        GameState.instance.keyPressed(key);
        try {
            return Session.waitFor(until, 3000);
        } finally {
            GameState.instance.keyReleased(key);
        }
    }

    /**
     * A null saved means the record did not exist, so it is deleted rather than written, and the
     * next start reads what it read before.
     */
    private static void restore(String record, byte[] saved) {
        if (saved == null) {
            GameMidlet.deleteRecordStore(record);
        } else {
            MathUtil.saveBytes(record, saved);
        }
    }

    @Test
    public void tutorialOfANewCharacterRunsItsStepsAcrossLoginsUpToTheLootOfAFallenMonster() throws Exception {
        Session.loginAgain(); // the server holds no settings record for a new character: its tutorial starts at 0
        assertTrue(Session.waitFor(() -> GameState.popupScreen != null && GameState.popupScreen.getClass() == MessageDialog.class
                && ((MessageDialog) GameState.popupScreen).items.size() == 1, 10000));
        Widget ok = (Widget) ((MessageDialog) GameState.popupScreen).items.get(0);
        assertEquals(Strings.ok, ok.label);
        assertEquals(0, BattleScene.stageId);
        // At most three taps; the loop stops once OK has moved the step from 0 to 18.
        for (int i = 0; i < 3 && BattleScene.stageId != 18; i++) { // a tap lost while a frame holds the pointer is tapped again
            Session.tap(ok.posX, ok.posY);
            Session.waitFor(() -> BattleScene.stageId == 18, 2000);
        }
        assertEquals(18, BattleScene.stageId); // next: GUIDE or SKIP, at the next login or after a quest's card
        // The settings record's first byte holds the step, so the next login resumes from it.
        assertEquals(18, MathUtil.loadBytes("MAIN_setting")[0]);
        Session.loginAgain();
        // Two items: GUIDE, then SKIP.
        assertTrue(Session.waitFor(() -> GameState.popupScreen instanceof MessageDialog && ((MessageDialog) GameState.popupScreen).items.size() == 2, 10000));
        final MessageDialog choice = (MessageDialog) GameState.popupScreen;
        final Widget guide = (Widget) choice.items.get(0);
        for (int i = 0; i < 3 && GameState.popupScreen == choice; i++) { // GUIDE: the hints from the HUD's bars to a tap-walk
            Session.tap(guide.posX, guide.posY); // a tap lost while a pick holds the pointer is tapped again, while GUIDE shows (a tap more turns a hint)
            Session.waitFor(() -> GameState.popupScreen != choice, 2000);
        }
        readTheHints();
        assertEquals(2, BattleScene.stageId);
        Session.loginAgain(); // the step kept: the hints of the skill bar, the target, the chat and the messages
        readTheHints();
        assertEquals(8, BattleScene.stageId); // next: a fallen monster's loot
        Session.assignSkill(Item2.findById((short) 101), 1);
        // At most five fights, each with 10 s for the loot and the bag hint to take the step to
        // 10.
        for (int i = 0; i < 5 && BattleScene.stageId < 10; i++) { // the loot lands (its hint), the hero picks it up (the bag's hint)
            // The filter excludes no monster.
            Session.fight(Session.nearestMonster(unit -> false));
            Session.waitFor(() -> BattleScene.stageId == 10, 10000);
        }
        assertEquals(10, BattleScene.stageId);
        assertEquals(10, MathUtil.loadBytes("MAIN_setting")[0]);
        readTheHints(); // the bag's hint; next: the menu's tabs, when the menu is opened
        Session.closeMessage(); // a level up's message
        press(-2, () -> Player.autoAttack <= 0); // a step ends auto fight, which key 1 turned on
    }

    /**
     * Taps the screen until the tutorial's hints on it are read: a tap turns a hint's page or takes it away.
     * A tap that also falls on the NPC beside the hero opens its menu, which hides the hint from the taps: the
     * player closes it (its close key) and taps again, and closes it after the last hint too.
     */
    private static void readTheHints() throws Exception {
        // Waits up to 5 s for hints to appear. Each round closes a message or an open menu (key
        // -7) first, then taps 40 px below the centre and gives the hint 300 ms.
        Session.waitFor(() -> BattleScene.unusedList != null && BattleScene.unusedList.size() > 0, 5000);
        for (int i = 0; i < 30 && (BattleScene.unusedList.size() > 0 || GameState.currentMenu.opened); i++) {
            Session.closeMessage();
            if (GameState.currentMenu.opened) {
                press(-7, () -> !GameState.currentMenu.opened);
                continue;
            }
            Session.tap(com.dorverio.onepiece2.Screen.halfWidth, com.dorverio.onepiece2.Screen.halfHeight + 40);
            Thread.sleep(300);
        }
        assertEquals(0, BattleScene.unusedList.size());
    }

    @Test
    public void soundOptionsAreSavedWhereTheNextStartReadsThem() throws Exception {
        byte[] saved = MathUtil.loadBytes("MAIN_SOUND");
        // Both flags are put back in the finally, so a failure does not change the sound for later
        // tests.
        final boolean music = GameConfig.musicOn, sfx = GameConfig.sfxOn;
        try {
            LoginMenu.soundButton.onClick();
            assertTrue(GameState.popupScreen instanceof SoundOptionsScreen);
            assertTrue(press(-3, () -> GameConfig.musicOn != music));
            assertTrue(press(-2, () -> ((SoundOptionsScreen) GameState.popupScreen).cursorX == 1));
            assertTrue(press(-3, () -> GameConfig.sfxOn != sfx));
            assertTrue(press(-5, () -> GameState.popupScreen == null));
            // The record holds 1 for on and 0 for off. For example, music was on, so it is now off
            // and the first byte is 0.
            assertArrayEquals(new byte[] {(byte) (music ? 0 : 1), (byte) (sfx ? 0 : 1)}, MathUtil.loadBytes("MAIN_SOUND"));
        } finally {
            GameConfig.musicOn = music;
            GameConfig.sfxOn = sfx;
            restore("MAIN_SOUND", saved);
        }
    }

    @Test
    public void loginMenuGraphicsAndBackgroundChoicesAreSaved() throws Exception {
        byte[] low = MathUtil.loadBytes("SUB_LOWGRAPHIC"), bg = MathUtil.loadBytes("SUB_OFFBG");
        boolean wasLow = GameState.lowGraphic, wasOff = GameState.backgroundOff;
        try {
            // Turn 1 flips each option and turn 2 flips it back, so a run leaves the values as it
            // found them. Either way the record holds 1 for on.
            for (int turn = 1; turn <= 2; turn++) {
                final boolean on = turn == 1;
                GameState.loginMenu.onScroll(1, 0);
                assertTrue(GameState.currentMenu.opened);
                choose(6);
                assertEquals(wasLow != on, GameState.lowGraphic);
                assertArrayEquals(new byte[] {(byte) (wasLow != on ? 1 : 0)}, MathUtil.loadBytes("SUB_LOWGRAPHIC"));
                GameState.loginMenu.onScroll(1, 0);
                choose(18);
                assertEquals(wasOff != on, GameState.backgroundOff);
                assertArrayEquals(new byte[] {(byte) (wasOff != on ? 1 : 0)}, MathUtil.loadBytes("SUB_OFFBG"));
            }
        } finally {
            GameState.currentMenu.close();
            restore("SUB_LOWGRAPHIC", low);
            restore("SUB_OFFBG", bg);
        }
    }

    @Test
    public void touchSwitchFlipsTheControlModeAndSavesIt() throws Exception {
        byte[] saved = MathUtil.loadBytes("SUB_TYPETOUCH");
        byte mode = HudPanel.mode;
        try {
            // Each call flips the mode between 0 and 1, and the record holds that byte.
            GameState.player.onScroll(24, 0);
            assertEquals(mode == 0 ? 1 : 0, HudPanel.mode);
            assertArrayEquals(new byte[] {HudPanel.mode}, MathUtil.loadBytes("SUB_TYPETOUCH"));
        } finally {
            HudPanel.mode = mode;
            restore("SUB_TYPETOUCH", saved);
        }
    }

    @Test
    public void qwertyLetterKeyReachesASkillSlotOnlyInQwertyMode() throws Exception {
        boolean qwerty = Platform.qtyEnabled;
        try {
            Platform.qtyEnabled = false;
            assertFalse(heldAfterPress('R', 21));
            // The setting startGame reads from the Main_isQty record.
            Platform.qtyEnabled = true;
            assertTrue(heldAfterPress('R', 21));
            // Letting R go must free the slot as well.
            assertFalse("skill slot 21 still held after R was let go; " + Session.shown(), GameState.keyHeld[21]);
        } finally {
            Platform.qtyEnabled = qwerty;
            // Clears held keys so a slot held by a failed check does not carry into later tests.
            GameState.clearHeldKeys();
        }
    }

    private static boolean heldAfterPress(int key, int slot) {
        // The slot is read between press and release, while the key is down.
        GameState.instance.keyPressed(key);
        boolean held = GameState.keyHeld[slot];
        GameState.instance.keyReleased(key);
        return held;
    }

    @Test
    public void giftCodeFromTheNpcsExchangeGiftFormIsCreditedOnce() throws Exception {
        final int gold = BattleScene.hero.gold;
        for (int turn = 1; turn <= 2; turn++) {
            Session.npcOption(Character.find(100 + GameState.tileMap.tileId, (byte) 2), 7); // Exchange gift
            assertTrue(Session.waitFor(() -> GameState.overlayScreen instanceof ChoiceDialog, 10000));
            ChoiceDialog form = (ChoiceDialog) GameState.overlayScreen; // the stand-in's form: one field
            assertEquals(1, form.optionFields.length);
            // The lowercase spelling counts as the same code: the second turn is answered "already
            // used".
            Session.typeInto(form.optionFields[0], turn == 1 ? "WELCOME" : "welcome");
            tapOk(form);
            assertTrue(Session.waitFor(() -> GameState.overlayScreen == null, 5000));
            final String answer = turn == 1 ? "500 gold" : "already used";
            assertTrue(Session.waitFor(() -> popupText().contains(answer), 10000));
            // Gold checked after both turns is still gold + 500: credited once only.
            assertEquals(gold + 500, BattleScene.hero.gold);
            Session.closeMessage();
        }
    }

    @Test
    public void topUpCardFromTheQuickMenusFormIsRefusedUnpaid() throws Exception {
        fightUpToLevel(7); // the quick menu shows its Topup entry from level 7
        final int gold = BattleScene.hero.gold;
        Session.quickMenu(Strings.menuLabels[11]);
        assertTrue(Session.waitFor(() -> GameState.popupScreen instanceof ChoiceDialog, 5000));
        ChoiceDialog form = (ChoiceDialog) GameState.popupScreen;
        assertArrayEquals(Strings.pinLabels, form.labels);
        Session.typeInto(form.optionFields[0], "12345678");
        Session.typeInto(form.optionFields[1], "0000");
        tapOk(form); // sends the serial and the PIN
        assertTrue(Session.waitFor(() -> popupText().contains("not accepted"), 10000));
        // A refused card leaves the gold unchanged.
        assertEquals(gold, BattleScene.hero.gold);
        Session.closeMessage();
    }

    /**
     * The form's button as the screen shows it: tapped on a touch screen, else the fire key. A tap
     * right after the text box closes may be lost, as on a device, so it is tapped again.
     */
    private static void tapOk(ChoiceDialog form) throws Exception {
        // The gift form shows as an overlay and the top-up form as a popup; the loop ends when the
        // form is neither.
        for (int i = 0; i < 3 && (GameState.popupScreen == form || GameState.overlayScreen == form); i++) {
            if (GameState.hasTouch) {
                Session.tap(form.leftBtn.posX, form.leftBtn.posY);
                Session.waitFor(() -> GameState.popupScreen != form && GameState.overlayScreen != form, 2000);
            } else {
                press(-5, () -> GameState.popupScreen != form && GameState.overlayScreen != form);
            }
        }
    }

    /**
     * Fights the map's monsters as a player does: Punch and Pistol on keys 1 and 2, the nearest
     * monster tapped and key 1, which turns auto fight on, until the hero has the level; a step
     * ends auto fight before a monster it did not take, and at the end.
     */
    private static void fightUpToLevel(int level) throws Exception {
        Session.assignSkill(Item2.findById((short) 101), 1);
        Session.assignSkill(Item2.findById((short) 102), 2);
        // 600000 ms is a 10-minute limit.
        long end = System.currentTimeMillis() + 600000; // about 1 min here; a slower machine fights slower
        java.util.List<Character> passedBy = new java.util.ArrayList<>(); // monsters a fight could not reach: a player turns to another
        while (BattleScene.hero.level < level && System.currentTimeMillis() < end) {
            Character monster = Session.nearestMonster(passedBy::contains);
            if (monster == null) {
                // When every monster has been passed by, the list is cleared and the loop waits
                // before trying them all again.
                passedBy.clear();
                Thread.sleep(500); // the fallen come back after a while
            } else {
                if (Player.autoAttack > 0 && BattleScene.target != monster) { // auto fight draws the hero back to where it began: a step ends it, key 1 begins it anew here
                    Session.closeMessage();
                    press(-2, () -> Player.autoAttack <= 0);
                }
                Session.fight(monster);
                // A monster still standing after a fight is passed by on the next pick.
                if (monster.hp > 0 && monster.state != 4) {
                    passedBy.add(monster);
                }
            }
        }
        assertTrue(BattleScene.hero.level >= level);
        Session.closeMessage(); // a level up's message
        press(-2, () -> Player.autoAttack <= 0);
    }

    @Test
    public void keysPressedForTheChatLineDoNotActOnTheWorld() throws Exception {
        for (int i = 0; i < 3 && !ChatInputPanel.panelOpen; i++) { // a press that a frame's key reset takes is pressed again
            press(42, () -> ChatInputPanel.panelOpen);
        }
        com.dorverio.onepiece2.TextField line = ChatInputPanel.getInstance().textInput;
        press(35, () -> line.getText().endsWith("#")); // typed into the line; in the world '#' opens the command menu
        javax.microedition.lcdui.Display display = javax.microedition.lcdui.Display.getDisplay(GameMidlet.instance);
        for (int i = 0; i < 3 && display.getCurrent() != line.textBox; i++) { // a press that a tutorial hint on screen took (it turns the hint) is pressed again
            // Once the text box is open it takes the release, so the release is sent here only
            // when the box did not open.
            GameState.instance.keyPressed(-5); // fire opens the device's text box, which gets the key's release
            if (!Session.waitFor(() -> display.getCurrent() == line.textBox, 3000)) {
                GameState.instance.keyReleased(-5);
            }
        }
        assertTrue(display.getCurrent() == line.textBox);
        org.microemu.MIDletBridge.getMIDletAccess().getDisplayAccess().commandAction(
                new javax.microedition.lcdui.Command("OK", javax.microedition.lcdui.Command.OK, 0), line.textBox);
        assertTrue(Session.waitFor(() -> !ChatInputPanel.panelOpen && display.getCurrent() != line.textBox, 5000));
        // Gives 500 ms for any key left over to act before checking that no menu opened and no
        // skill was cast.
        Thread.sleep(500);
        assertFalse(GameState.currentMenu.opened);
        assertFalse(GameState.isSkillHeld(5)); // fire casts the skill on key 5
    }

    @Test
    public void adminChestMenuTurnsChatBubblesOff() throws Exception {
        try {
            Session.chat("opcchestadmin");
            // The command turns admin mode on and opens its menu.
            assertTrue(BattleScene.pausedFlag && GameState.currentMenu.opened);
            Session.tapRow(GameState.currentMenu, GameState.currentMenu.items.indexOf(PacketHandler.cmdPause)); // Off Chat
            assertFalse(BattleScene.allowType2);

            Session.chat("opcshowout");
            assertTrue(BattleScene.flagAs);
        } finally {
            GameState.currentMenu.close();
            // The finally resets all three flags and closes the menu, so later tests chat
            // normally.
            BattleScene.pausedFlag = false;
            BattleScene.allowType2 = true;
            BattleScene.flagAs = false;
        }
    }

    @Test
    public void ipWorldCommandSwitchesTheServerModeForTheNextStart() throws Exception {
        byte[] saved = MathUtil.loadBytes("Main_IPWORLD");
        byte mode = GameState.serverMode;
        try {
            Session.chat("opcipworld");
            // Flips the mode between 0 and 1; the record holds the byte the next start reads.
            assertEquals(mode == 0 ? 1 : 0, GameState.serverMode);
            assertArrayEquals(new byte[] {GameState.serverMode}, MathUtil.loadBytes("Main_IPWORLD"));
        } finally {
            GameState.serverMode = mode;
            restore("Main_IPWORLD", saved);
        }
    }

    @Test
    public void adminTogglesAreOrdinaryChatOutsideAdminMode() throws Exception {
        // With admin mode off, the command is ordinary chat: it changes no flag and shows as the
        // hero's line in the public channel.
        BattleScene.pausedFlag = false;
        Session.chat("opcshowout");
        assertFalse(BattleScene.flagAs);
        Notice line = Notice.findByName(Strings.publicChannel, (byte) 2);
        assertTrue(line != null && line.text.startsWith(BattleScene.hero.displayName + ":"));
    }
}
