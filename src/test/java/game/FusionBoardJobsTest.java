package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The item boards against the stand-in: the transform board, the fusion panel's socket modes and
 * Combine Materials. A new character wears a Wooden Sword and holds a Rusty Cutlass, a Cloth Vest,
 * nine level-I stones and 200 gold.
 */
public class FusionBoardJobsTest {

    /**
     * Type ids as the bag's entries hold them, shorts like their typeId field.
     */
    private static final short SWORD = 1, VEST = 3, CUTLASS = 7, STONE_I = 44, STONE_II = 45, STONE_III = 46;

    @BeforeClass
    public static void enterWorld() throws Exception {
        Session.enterWorld();
        // Every test reads the bag from its first line, so the world is entered once and the bag
        // waited for until the stones and the cutlass are in it.
        assertTrue(Session.waitFor(() -> stones(STONE_I) != null && gear(CUTLASS) != null, 15000));
    }

    private static ItemEntry stones(short typeId) {
        // Stones are found under kind 7 of the bag list and gear under kind 3. The result is null
        // when the bag holds none of that type, which the waits below rely on.
        return ItemEntry.findByType((byte) 7, typeId, Player.itemList);
    }

    private static ItemEntry gear(short typeId) {
        return ItemEntry.findByType((byte) 3, typeId, Player.itemList);
    }

    /** The panel's menu (its Back button) and the row of that -48 sub; the stand-in opens a new panel in its mode. */
    private static SkillPanel menuRow(SkillPanel panel, int sub, int mode) throws Exception {
        panel.backButton.onClick();
        assertTrue(Session.waitFor(() -> GameState.currentMenu.opened, 5000));
        // The row is found by its sub, not its place, so the menu must hold a row with that sub:
        // the loop stops only on a match.
        int row = 0;
        while (((Widget) GameState.currentMenu.items.get(row)).row != sub) {
            row++;
        }
        Session.tapRow(GameState.currentMenu, row);
        // A new instance is waited for, not just the mode, so the old panel is never returned
        // while the reply is on its way.
        assertTrue(Session.waitFor(() -> SkillPanel.instance != panel && SkillPanel.instance.mode == mode, 5000));
        return SkillPanel.instance;
    }

    /** Puts a bag item on the panel with two taps on its cell of the panel's bag grid (the second tap uses it). */
    private static void put(SkillPanel panel, ItemEntry item, int slot) throws Exception {
        // The bag index gives the cell: column i % columns, row i / columns, tapped at its centre
        // and moved up by the grid's scroll. With 5 columns, 30 px cells and i = 7, x = gridX + 75
        // and y = gridY + 45 - scroll.
        int i = Player.itemList.indexOf(item);
        // Up to three double taps, stopping once the slot holds an item of this type; the assert
        // below decides after the last.
        for (int tries = 0; tries < 3 && (FusionBoard.slots[slot] == null || FusionBoard.slots[slot].typeId != item.typeId); tries++) {
            int x = panel.gridX + i % panel.columns * panel.cellSize + panel.cellSize / 2;
            int y = panel.gridY + i / panel.columns * panel.cellSize + panel.cellSize / 2 - panel.scrollBox.current;
            Session.tap(x, y);
            Session.tap(x, y);
            Session.waitFor(() -> FusionBoard.slots[slot] != null && FusionBoard.slots[slot].typeId == item.typeId, 2000);
        }
        assertEquals(item.typeId, FusionBoard.slots[slot].typeId);
    }

    private static boolean shows(String text) {
        // Labels are joined with spaces, so a message wrapped over several labels still matches.
        return GameState.popupScreen != null && GameState.popupScreen.labels != null && String.join(" ", GameState.popupScreen.labels).contains(text);
    }

    @Test
    public void transformingTurnsTheGearOnTheBoardIntoTheNextDearerOfItsKindForTheDifferenceInPrice() throws Exception {
        final SkillPanel before = SkillPanel.instance;
        Session.npcOption(Character.find(100, (byte) 2), "Transform");
        assertTrue(Session.waitFor(() -> SkillPanel.instance != before && SkillPanel.instance.mode == 0 && GameState.stage == SkillPanel.instance, 5000));
        SkillPanel panel = SkillPanel.instance;
        panel.infoButton.onClick(); // the empty board: the client's own check
        assertTrue(Session.waitFor(() -> shows(Strings.needItem), 5000));
        Session.closeMessage();
        // Gold is read after the empty-board check and before the put, so the difference holds
        // only the transform's price.
        int gold = BattleScene.hero.gold;
        put(panel, gear(CUTLASS), 0);
        panel.infoButton.onClick();
        // Both must hold: the sword is in the bag and the cutlass is gone from it.
        assertTrue(Session.waitFor(() -> gear(SWORD) != null && gear(CUTLASS) == null, 5000));
        assertTrue(Session.waitFor(() -> FusionBoard.slots[1] != null && FusionBoard.slots[1].typeId == SWORD, 5000));
        assertEquals(gold - 20, BattleScene.hero.gold); // a Wooden Sword's price less a Rusty Cutlass's
        assertTrue(Session.waitFor(() -> shows("Rusty Cutlass became Wooden Sword for 20 gold."), 5000));
        Session.closeMessage();
        panel.closeButton.onClick(); // its X: back to the world
    }

    @Test
    public void theFusionPanelOpensASocketSetsAStoneInItTakesItOutAndItsLastMenuRowOpensTheTransformBoard() throws Exception {
        final SkillPanel before = SkillPanel.instance;
        Session.npcOption(Character.find(100, (byte) 2), "Stone fusion");
        assertTrue(Session.waitFor(() -> SkillPanel.instance != before && SkillPanel.instance.mode == 4, 5000));
        SkillPanel panel = menuRow(SkillPanel.instance, 10, 2); // opens a socket
        panel.infoButton.onClick(); // the empty board: the client's own check
        assertTrue(Session.waitFor(() -> shows(Strings.needFirst), 5000));
        Session.closeMessage();
        // One baseline serves the three jobs, so the gold asserts add up: 50 for the socket, then
        // 60, then 70.
        int gold = BattleScene.hero.gold, held = stones(STONE_I).stack;
        put(panel, gear(VEST), 0);
        panel.infoButton.onClick();
        assertTrue(Session.waitFor(() -> gear(VEST).hasExtra == 1 && shows("Cloth Vest now has 1 socket, for 50 gold."), 5000));
        assertEquals(gold - 50, BattleScene.hero.gold);
        Session.closeMessage();

        panel = menuRow(panel, 9, 1); // sets a stone in a socket
        // The new panel gets the vest again, then a stone in slot 1.
        put(panel, gear(VEST), 0);
        put(panel, stones(STONE_I), 1);
        panel.infoButton.onClick();
        assertTrue(Session.waitFor(() -> gear(VEST).stats.length == 1 && shows("Sea Stone I is set in Cloth Vest"), 5000));
        assertEquals(STONE_I, gear(VEST).stats[0]);
        assertEquals(held - 1, stones(STONE_I).stack);
        assertEquals(gold - 60, BattleScene.hero.gold);
        Session.closeMessage();

        panel = menuRow(panel, 13, 3); // takes the stones out
        put(panel, gear(VEST), 0);
        panel.infoButton.onClick();
        assertTrue(Session.waitFor(() -> gear(VEST).stats.length == 0 && shows("1 stone is taken out of Cloth Vest for 10 gold."), 5000));
        assertEquals(held, stones(STONE_I).stack);
        assertEquals(gold - 70, BattleScene.hero.gold);
        Session.closeMessage();

        // The first argument is evaluated before the assignment, so the old panel is compared with
        // the one menuRow returns.
        assertNotSame(panel, panel = menuRow(panel, 11, 0)); // the menu's last row: the transform board
        panel.closeButton.onClick(); // its X: back to the world
    }

    @Test
    public void combiningMaterialsMakesTheAmountAskedOfTheRecipeFromTheBagsStonesAndNextShowsTheNextRecipe() throws Exception {
        Session.npcOption(Character.find(100, (byte) 2), "Combine");
        assertTrue(Session.waitFor(() -> NpcCache.instance34 != null && GameState.stage == NpcCache.instance34, 5000));
        NpcCache board = NpcCache.instance34;
        int gold = BattleScene.hero.gold, held = stones(STONE_I).stack;
        // This is one more than the bag's stones make at three each: with 9 held, 4 are asked and
        // 12 needed.
        amount(board, held / 3 + 1); // more than the bag's stones make: the stand-in refuses
        button(board, 1).onClick();
        assertTrue(Session.waitFor(() -> shows("Not enough Sea Stone I: " + (held / 3 + 1) * 3 + " needed"), 5000));
        // A refusal leaves the stones as they were.
        assertEquals(held, stones(STONE_I).stack);
        Session.closeMessage();
        amount(board, 2);
        button(board, 1).onClick();
        assertTrue(Session.waitFor(() -> stones(STONE_II) != null && stones(STONE_II).stack == 2, 5000));
        assertEquals(held - 6, stones(STONE_I).stack); // three each
        assertEquals(gold - 30, BattleScene.hero.gold); // 15 gold each
        // button returns null until Next is in the row, so it is polled.
        assertTrue(Session.waitFor(() -> button(board, 4) != null, 5000)); // the result shown, then Next
        button(board, 4).onClick();
        // The private members list holds the recipe shown; after Next its first entry is Sea Stone
        // III's type.
        java.lang.reflect.Field members = NpcCache.class.getDeclaredField("members");
        members.setAccessible(true);
        assertTrue(Session.waitFor(() -> ((ItemEntry[]) members.get(board))[0].typeId == STONE_III, 5000));
        button(board, 0).onClick(); // its X: back to the world
    }

    /** The board's Amount button, the number typed in its box and the box's OK. */
    private static void amount(NpcCache board, int n) throws Exception {
        button(board, 3).onClick();
        ChoiceDialog box = (ChoiceDialog) GameState.popupScreen;
        Session.typeInto(box.inputField, String.valueOf(n));
        box.leftBtn.onClick();
    }

    /** The button of the board's row of buttons with this action (Close 0, Combine 1, Amount 3, Next 4), or null. */
    private static Widget button(NpcCache board, int action) {
        try {
            // The field is looked up on each call. A reflection failure becomes an AssertionError,
            // so callers need not declare it.
            java.lang.reflect.Field menu = NpcCache.class.getDeclaredField("menuList");
            menu.setAccessible(true);
            com.dorverio.onepiece2.ActorList list = (com.dorverio.onepiece2.ActorList) menu.get(board);
            for (int i = 0; i < list.size(); i++) {
                if (((Widget) list.get(i)).column == action) {
                    return (Widget) list.get(i);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        return null;
    }
}
