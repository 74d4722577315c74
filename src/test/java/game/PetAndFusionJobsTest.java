package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Stone fusion on the fusion panel and a pet called out from the pet panel, against the stand-in.
 * A new character holds nine level-I stones; four stones fuse into one of the next level.
 */
public class PetAndFusionJobsTest {

    private static final short STONE_I = 44, STONE_II = 45;

    /**
     * Job order is not fixed here, so each job opens its own panel and tolerates what another left
     * behind.
     */
    @BeforeClass
    public static void enterWorld() throws Exception {
        Session.enterWorld();
        assertTrue(Session.waitFor(() -> stones(STONE_I) != null, 15000));
    }

    private static ItemEntry stones(short typeId) {
        return ItemEntry.findByType((byte) 7, typeId, Player.itemList);
    }

    /** The map NPC's Stone fusion option: the stand-in opens the fusion panel in stone fusion (-67 [0][4]). */
    private static SkillPanel openFusionPanel() throws Exception {
        // Comparing with the earlier instance keeps a panel left from another job from passing;
        // mode 4 is stone fusion.
        final SkillPanel before = SkillPanel.instance;
        Session.npcOption(Character.find(100, (byte) 2), 4);
        assertTrue(Session.waitFor(() -> SkillPanel.instance != before && SkillPanel.instance.mode == 4, 5000));
        return SkillPanel.instance;
    }

    /** Selects the stones in the panel's bag grid and uses them (as a second tap on their cell does): the whole stack or a count. */
    private static void use(SkillPanel panel, ItemEntry stack) {
        // The panel's selection is the stack's index in the player's item list.
        panel.selectedIndex = Player.itemList.indexOf(stack);
        panel.selectPiece();
        panel.useButton.onClick();
    }

    @Test
    public void fusingStonesOnTheFusionPanelGivesStonesOfTheNextLevelAndUsesFourEach() throws Exception {
        final SkillPanel panel = openFusionPanel();
        // Read first so the results are computed from it. Nine stones make 2 level-II stones and
        // leave 1.
        final int held = stones(STONE_I).stack;
        use(panel, stones(STONE_I));
        // Popup option 8 takes the whole stack; option 9 asks for a count.
        Session.clickPopup(8, -1); // the whole stack
        assertTrue(Session.waitFor(() -> FusionBoard.slots[0] != null && FusionBoard.slots[0].typeId == STONE_I
                && FusionBoard.slots[0].stack == held, 5000));
        panel.infoButton.onClick(); // fuse
        assertTrue(Session.waitFor(() -> stones(STONE_II) != null && stones(STONE_II).stack == held / 4, 5000));
        assertEquals(held % 4, stones(STONE_I).stack);
        assertTrue(Session.waitFor(() -> FusionBoard.slots[1] != null && FusionBoard.slots[1].typeId == STONE_II
                && FusionBoard.slots[1].stack == held / 4, 5000));
        assertTrue(Session.waitFor(() -> FusionBoard.slots[0] == null, 5000)); // the inputs leave the panel
        // E.g. "2 x Sea Stone II made." for nine stones.
        assertEquals(held / 4 + " x Sea Stone II made.", panel.pendingText);
        Session.closeMessage();
        GameState.player.open();
    }

    @Test
    public void fusingFewerThanFourStonesIsRefusedAndKeepsThem() throws Exception {
        SkillPanel panel = openFusionPanel();
        final int held = stones(STONE_I).stack;
        use(panel, stones(STONE_I));
        Session.clickPopup(9, -1); // a count instead of the whole stack
        ((ChoiceDialog) GameState.overlayScreen).inputField.setText("3");
        panel.onScroll(6, 0);
        // If fusion ran first, only one stone may be left, so fewer than 3 can reach the slot.
        assertTrue(Session.waitFor(() -> FusionBoard.slots[0] != null && FusionBoard.slots[0].stack == Math.min(3, held), 5000));
        // Cleared so the refusal's message is the popup checked next.
        GameState.closeAllPopups();
        panel.infoButton.onClick(); // fuse
        assertTrue(Session.waitFor(() -> GameState.popupScreen != null && GameState.popupScreen.labels != null
                && String.join(" ", GameState.popupScreen.labels).contains("Four stones"), 5000));
        // A refused fusion consumes nothing.
        assertEquals(held, stones(STONE_I).stack);
        Session.closeMessage();
        GameState.player.open();
    }

    @Test
    public void summoningAPetFromThePetPanelPutsItInASlotUntilItIsCalledBack() throws Exception {
        Session.npcOption(Character.find(100, (byte) 2), 8); // the NPC's Pets: the stand-in opens the pet panel (-85 [0])
        assertTrue(Session.waitFor(() -> TeamPanel.instance != null && GameState.stage == TeamPanel.instance, 5000));
        final TeamPanel panel = TeamPanel.instance;
        assertSame(panel, GameState.stage);
        assertEquals(1, panel.centerBtn.column);
        panel.centerBtn.onClick(); // call a pet out
        // The first pet slot holds the pet once it is out.
        assertTrue(Session.waitFor(() -> Player.cellQueueNext[0] != null && "Going Merry".equals(Player.cellQueueNext[0].name), 5000));
        assertTrue(Session.waitFor(() -> panel.centerBtn != null && panel.centerBtn.column == 2, 5000)); // out: the button calls it back
        assertEquals(-1, Player.cellQueueNext[0].slotIndex); // a fixed time, shown from power (minutes)
        assertEquals(600, Player.cellQueueNext[0].power);
        panel.centerBtn.onClick(); // call it back
        assertTrue(Session.waitFor(() -> Player.cellQueueNext[0] == null, 5000));
        assertTrue(Session.waitFor(() -> panel.centerBtn.column == 1, 5000));
        assertNull(GameState.popupScreen); // calling back opens no pet list
    }

    @Test
    public void theUpKeyOnThePetPanelBeforeASlotIsPickedPicksNoneAndFailsNothing() throws Exception {
        Session.leavePanel(); // a panel an earlier job left open: its Back brings the map back, and its NPC anew
        assertTrue(Session.shown(), Session.waitFor(() -> TileMap.initialized && GameState.stage == GameState.player && Character.find(100, (byte) 2) != null, 10000));
        Session.npcOption(Character.find(100, (byte) 2), 8); // the pet panel, no slot tapped yet
        assertTrue(Session.waitFor(() -> TeamPanel.instance != null && GameState.stage == TeamPanel.instance, 5000));
        java.io.ByteArrayOutputStream log = new java.io.ByteArrayOutputStream();
        java.io.PrintStream err = System.err;
        // Exceptions thrown in the game's own loop are printed to the error stream and never reach
        // this thread, so the stream is captured. The finally restores it even if a step fails.
        System.setErr(new java.io.PrintStream(log, true));
        try {
            GameState.instance.keyPressed(-1); // up, towards the first slot
            // Gives the game loop time to handle the press and release.
            Thread.sleep(100);
            GameState.instance.keyReleased(-1);
            Thread.sleep(500);
        } finally {
            System.setErr(err);
        }
        assertFalse(log.toString(), log.toString().contains("Exception"));
        assertSame(Session.shown(), TeamPanel.instance, GameState.stage);
        Session.leavePanel(); // its Back: the stand-in brings the map back
        assertTrue(Session.shown(), Session.waitFor(() -> TileMap.initialized && GameState.stage == GameState.player, 10000));
    }
}
