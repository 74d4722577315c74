package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.dorverio.onepiece2.Screen;

/**
 * The world's buttons: PK on another player from his menu, the PK switch ("Toggle"), the Retry
 * menu's Auto mode and the command menu's speed and auto switches. A second player ("Usopp") is
 * a small throwaway connection to the same stand-in, speaking the wire format as the client does.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class WorldButtonJobsTest {

    private static final short PUNCH = 101;
    private static SocialJobsTest.Peer usopp;

    @BeforeClass
    public static void enterWorldWithASecondPlayer() throws Exception {
        Session.enterWorld();
        // The Punch must be known before it can be put on key 1.
        assertTrue(Session.waitFor(() -> Item2.findById(PUNCH) != null, 10000));
        Session.assignSkill(Item2.findById(PUNCH), 1);
        usopp = new SocialJobsTest.Peer("Usopp");
        assertTrue(Session.waitFor(() -> usoppSeen() != null, 20000));
        // With the hero at x 200, Usopp is sent to x 152.
        final int x = BattleScene.hero.posX - 48;
        usopp.send(1, (short) x, (short) BattleScene.hero.posY); // he stands beside the hero
        // Usopp counts as arrived when he is within one step of his own speed of the target and
        // standing in state 0.
        assertTrue(Session.waitFor(() -> Math.abs(usoppSeen().posX - x) <= usoppSeen().speed && usoppSeen().state == 0, 10000));
    }

    private static Character usoppSeen() {
        return Character.find(usopp.id, (byte) 0);
    }

    private static boolean isFoe(short id) {
        for (short f : Player.partyMembers) if (f == id) return true;
        return false;
    }

    /** The tap on Usopp's figure, then on the target box at the top right: the player menu; its PK entry. */
    private static void pkOnUsopp() throws Exception {
        Character u = usoppSeen();
        Session.tapOn(u, () -> BattleScene.target == u);
        Session.tap(Screen.logicalWidth - 30, 20, () -> GameState.currentMenu.opened && GameState.currentMenu.items.indexOf(GameState.player.pvpButton) >= 0);
        SocialJobsTest.pick(GameState.player.pvpButton);
    }

    /** Usopp's packets of this type up to the one that begins with this id. */
    private static DataInputStream awaitFor(int type, short id) throws Exception {
        // Other packets of the same type are skipped; there is no time limit here beyond what
        // await itself applies.
        while (true) {
            DataInputStream p = usopp.await(type);
            // The id is consumed, so the caller's next read starts at the field after it.
            if (p.readShort() == id) return p;
        }
    }

    /**
     * Methods run in name order and share one world, so each test builds on the one before: b
     * needs the PK begun in a, and e reads "off" labels only after d turned the switches on.
     */
    @Test
    public void aPkFromAPlayersMenuMakesEachTheOthersFoeAndThenTheHerosHitsLandOnHim() throws Exception {
        pkOnUsopp();
        assertTrue(Session.waitFor(() -> isFoe(usopp.id), 5000)); // his name turns red, he may be hit
        DataInputStream foes = usopp.await(15);
        assertEquals(1, foes.readByte());
        assertEquals(BattleScene.hero.typeId, foes.readShort()); // and the hero is his foe
        Session.closeMessage();
        // This assumes Usopp starts at 100 HP, and the loop stops at the first press that lowers
        // it, five presses at most.
        for (int i = 0; i < 5 && usoppSeen().hp == 100; i++) { // key 1, the Punch
            GameState.instance.keyPressed(49);
            Thread.sleep(100);
            GameState.instance.keyReleased(49);
            Session.waitFor(() -> usoppSeen().hp < 100, 2000);
        }
        assertTrue(usoppSeen().hp < 100);
        DataInputStream hp = awaitFor(28, usopp.id);
        // Skips the byte that comes before the HP value.
        hp.readByte();
        assertTrue(hp.readInt() < 100); // he sees his own HP fall
    }

    @Test
    public void bTheFallenHerosAutoModeRevivesItAndLaterFallsRevivesByItself() throws Exception {
        Session.closeMessage();
        fallToUsopp();
        final Widget retry = GameState.player.retryButton;
        assertTrue(Session.waitFor(() -> GameState.player.centerBtn == retry || GameState.player.leftBtn == retry, 5000));
        retry.onClick();
        assertTrue(Session.waitFor(() -> GameState.popupScreen instanceof MessageDialog, 5000));
        Session.clickPopup(2, 0); // the Retry menu's Auto mode
        assertTrue(Session.waitFor(() -> GameState.popupScreen instanceof MessageDialog, 5000));
        Session.clickPopup(2, 2); // its Auto mode
        // Full HP and a state other than 4, the fallen state seen in fallToUsopp, mean the hero is
        // back.
        assertTrue(Session.waitFor(() -> BattleScene.hero.hp == BattleScene.hero.maxHp && BattleScene.hero.state != 4, 10000));
        fallToUsopp(); // again: no button now, the auto mode brings it back
        assertTrue(Session.waitFor(() -> BattleScene.hero.hp == BattleScene.hero.maxHp && BattleScene.hero.state != 4, 10000));
    }

    /** Usopp declares PK on the hero and punches it until it falls. */
    private static void fallToUsopp() throws Exception {
        Session.closeMessage();
        usopp.send(-37, (byte) 0, BattleScene.hero.typeId);
        // At most 60 punches, 200 ms apart, about 12 s before the check below.
        for (int i = 0; i < 60 && BattleScene.hero.hp > 0; i++) {
            usopp.send(20, PUNCH, (byte) 0, (byte) 1, BattleScene.hero.typeId);
            Thread.sleep(200);
        }
        assertTrue(Session.waitFor(() -> BattleScene.hero.hp == 0 && BattleScene.hero.state == 4, 5000));
        Session.closeMessage(); // "Usopp attacks you: PK!"
    }

    @Test
    public void cThePkSwitchOfTheQuickMenuTurnsOnAndOffForTheMapToSee() throws Exception {
        Session.closeMessage();
        // Active, then inactive, so the mode ends as it began for the later tests.
        for (String label : new String[] {Strings.statusActive, Strings.statusInactive}) {
            Session.quickMenu(Strings.menuLabels[3]); // PK: its Toggle and PK
            PopupMenu menu = GameState.currentMenu;
            assertTrue(Session.waitFor(() -> menu.opened && menu.items.indexOf(GameState.player.toggleButton) >= 0, 5000));
            Session.tapRow(menu, menu.items.indexOf(GameState.player.toggleButton));
            assertTrue(Session.waitFor(() -> label.equals(GameState.player.toggleButton.label), 5000));
            DataInputStream seen = awaitFor(14, BattleScene.hero.typeId);
            // Identity comparison works because label is the very string taken from the array
            // above.
            assertEquals(label == Strings.statusActive ? 1 : 0, seen.readByte()); // Usopp sees the hero's mode
        }
    }

    @Test
    public void dTheCommandMenusSpeedAndAutoSwitchesAreKept() throws Exception {
        tapSwitches(Strings.on, "on");
    }

    @Test
    public void eOnceOnTheSwitchesReadOffAndTurnOff() throws Exception {
        tapSwitches(Strings.off, "off");
    }

    /** '#': the command menu; its speed and auto rows, labelled with this state, tapped. */
    private static void tapSwitches(String state, String sent) throws Exception {
        Session.closeMessage();
        for (String label : new String[] {state + Strings.speed, state + Strings.auto}) {
            PopupMenu menu = GameState.currentMenu;
            // Up to three presses of '#', each held until the row appears or 2 s pass, since a
            // frame can miss one press.
            for (int i = 0; i < 3 && !(menu.opened && row(menu, label) >= 0); i++) { // #: the command menu; a press a frame missed again
                GameState.instance.keyPressed(35);
                Session.waitFor(() -> menu.opened && row(menu, label) >= 0, 2000);
                GameState.instance.keyReleased(35);
            }
            assertTrue(menu.opened && row(menu, label) >= 0);
            SocialJobsTest.pick((Widget) menu.items.get(row(menu, label)));
        }
        String name = BattleScene.hero.displayName;
        assertTrue(Session.waitFor(() -> { // the client waits for no answer: the stand-in says what it kept
            String log = new String(Files.readAllBytes(Paths.get("target/stand-in-" + Session.port + ".log")));
            return log.contains(name + " sets speed " + sent + ": kept") && log.contains(name + " sets auto " + sent + ": kept");
        }, 5000));
    }

    private static int row(PopupMenu menu, String label) {
        for (int i = 0; i < menu.items.size(); i++) if (label.equals(((Widget) menu.items.get(i)).label)) return i;
        return -1;
    }
}
