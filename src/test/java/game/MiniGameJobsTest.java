package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dorverio.onepiece2.GameImage;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The mini-games against the stand-in, entered as a player does: Orange Town, two maps to the
 * right, has an exit into the Red Line race (ScrollBackground, path mode 5) at its right edge
 * and one into the sky stage (StageScene, path mode 8) at its top, above the race's way back.
 * The arrow keys the game shows are pressed, the server checks them, and its end brings back
 * the world beside the exit.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MiniGameJobsTest {

    /** Key codes of the games' four keys, by the server's key number: left, up, right, down. */
    private static final int[] KEYS = {-3, -1, -4, -2};
    /**
     * Map id reached after walking right from the first map twice.
     */
    private static final int ORANGE_TOWN = 2;

    @BeforeClass
    public static void walkToOrangeTown() throws Exception {
        Session.enterWorld();
        // Each pass walks right until the next map loads or the hero stands on exit column 19,
        // e.g. map 1 first, then map 2.
        for (int map = 1; map <= ORANGE_TOWN; map++) {
            final int next = map;
            // Stopping on the exit tile means the key is released there, so the last steps are
            // reported.
            walk(-4, () -> GameState.tileMap.tileId == next || BattleScene.hero.posX / TileMap.tileSize == 19, 30000); // onto the exit tile, let go
            assertTrue(Session.waitFor(() -> GameState.tileMap.tileId == next, 10000));
            // The next walk only starts once the new map is loaded and shown, or its key press
            // would go nowhere.
            assertTrue(Session.waitFor(() -> TileMap.initialized && GameState.stage == GameState.player, 10000));
        }
    }

    @Test
    public void a1RaceOpensFromOrangeTownsExitItsKeysPassTheRedLineAndTheWorldReturns() throws Exception {
        int gold = BattleScene.hero.gold;
        // Right key, path mode 5, and exit tile (19, 7).
        GameImage[] arrows = enter(-4, 5, 19, 7); // right, onto the Red Line's exit
        pressAll(arrows);
        assertTrue(Session.waitFor(() -> ScrollBackground.active, 10000)); // passed: the ship climbs the Red Line
        // The arrows are dropped once the game ends.
        assertNull(PacketHandler.cachedObjects);
        assertTrue(Session.waitFor(() -> BattleScene.hero.gold == gold + 100, 10000));
        // Three tiles inside the exit at column 19.
        assertWorldBeside(16, 7);
    }

    @Test
    public void a2AWrongKeyCrashesTheRaceAndTheWorldReturns() throws Exception {
        int gold = BattleScene.hero.gold;
        GameImage[] arrows = enter(-4, 5, 19, 7);
        pressWrong(arrows);
        assertTrue(Session.waitFor(() -> BattleScene.hero.raceRole == 1, 10000)); // crashed
        assertNull(PacketHandler.cachedObjects);
        assertWorldBeside(16, 7);
        // A crash pays nothing.
        assertEquals(gold, BattleScene.hero.gold);
    }

    @Test
    public void b1SkyStageOpensFromOrangeTownsTopExitItsKeysLiftTheShipAndTheWorldReturns() throws Exception {
        int gold = BattleScene.hero.gold;
        // Starts beside the Red Line at (16, 7), where the earlier jobs leave the hero, and walks
        // up to exit (16, 0).
        GameImage[] arrows = enter(-1, 8, 16, 0); // up from beside the Red Line, onto the exit
        // Keys are pressed only after the ride reaches the top.
        assertTrue(Session.waitFor(() -> BattleScene.hero.mode == 1, 20000)); // the ride has reached the top
        pressAll(arrows);
        assertTrue(Session.waitFor(() -> BattleScene.hero.mode == 3, 10000)); // the ship goes up
        assertNull(PacketHandler.cachedObjects);
        assertTrue(Session.waitFor(() -> BattleScene.hero.gold == gold + 100, 10000));
        assertWorldBeside(16, 3);
    }

    @Test
    public void b2AWrongKeyThrowsTheShipOffAndTheWorldReturns() throws Exception {
        int gold = BattleScene.hero.gold;
        GameImage[] arrows = enter(-1, 8, 16, 0);
        assertTrue(Session.waitFor(() -> BattleScene.hero.mode == 1, 20000));
        pressWrong(arrows);
        assertTrue(Session.waitFor(() -> BattleScene.hero.mode == 2, 10000)); // thrown off: it falls
        assertNull(PacketHandler.cachedObjects);
        assertWorldBeside(16, 3);
        assertEquals(gold, BattleScene.hero.gold);
    }

    @Test
    public void b3TheShipGoingUpStopsAtTheTopOfItsWayUpAndTheWorldReturns() throws Exception {
        GameImage[] arrows = enter(-1, 8, 16, 0);
        assertTrue(Session.waitFor(() -> BattleScene.hero.mode == 1, 20000));
        pressAll(arrows);
        assertTrue(Session.waitFor(() -> BattleScene.hero.mode == 3, 10000)); // the ship goes up
        // its way up has two points; past the second it stays, not sent on to the stage's corner
        assertFalse(Session.shown(), Session.waitFor(() -> TileMap.pathMode == 8 && BattleScene.hero.mode == 3
                && BattleScene.hero.targetX == 0 && BattleScene.hero.targetY == 0, 1500));
        assertWorldBeside(16, 3);
    }

    /** Holds a key until the condition holds, then lets it go. */
    private static boolean walk(int key, Session.Condition until, long millis) throws Exception {
        // The finally releases the key even if waiting throws, so no key stays held into the next
        // job.
        GameState.instance.keyPressed(key);
        try {
            return Session.waitFor(until, millis);
        } finally {
            GameState.instance.keyReleased(key); // standing still, the hero reports where it stands
        }
    }

    /**
     * Walks onto the game's exit tile and lets go there (a hero held against the map's edge may
     * not have reported its last steps); the stand-in answers with the game's room and its keys.
     */
    private static GameImage[] enter(int key, int pathMode, int exitX, int exitY) throws Exception {
        // && binds tighter than ||. The walk stops when the game's room is already loading, or
        // when the hero stands on the exit tile.
        walk(key, () -> TileMap.pathMode == pathMode && !TileMap.initialized || BattleScene.hero.posX / TileMap.tileSize == exitX
                && BattleScene.hero.posY / TileMap.tileSize == exitY, 20000);
        assertTrue(Session.waitFor(() -> TileMap.pathMode == pathMode && !TileMap.initialized, 10000));
        assertTrue(Session.waitFor(() -> PacketHandler.cachedObjects != null && GameState.stage == GameState.player, 20000));
        // -1 means no key has been accepted yet.
        assertEquals(-1, Player.selectedIndex);
        return PacketHandler.cachedObjects;
    }

    private static void pressAll(GameImage[] arrows) throws Exception {
        for (int i = 0; i < arrows.length; i++) {
            // After the i-th correct key, selectedIndex becomes i. After the last key, the game
            // may end at once and clear the arrows instead.
            int key = KEYS[keyOf(arrows[i])], done = i;
            GameState.instance.keyPressed(key);
            assertTrue(Session.waitFor(() -> Player.selectedIndex == done || PacketHandler.cachedObjects == null, 5000));
            // Released before the next press, so each arrow registers as a new key press.
            GameState.instance.keyReleased(key);
        }
    }

    private static void pressWrong(GameImage[] arrows) throws Exception {
        // The next key round is always different from the shown one, e.g. shown up (1) gives right
        // (2), key code -4.
        int wrong = KEYS[(keyOf(arrows[0]) + 1) % 4];
        GameState.instance.keyPressed(wrong);
        assertTrue(Session.waitFor(() -> PacketHandler.cachedObjects == null, 10000));
        GameState.instance.keyReleased(wrong);
    }

    /**
     * The world's room again, Orange Town, with the hero three tiles inside the exit, at the tile
     * the stand-in gives or the one beside it: a frame of the game's scene that was under way when
     * the room came may still move the hero a step (a falling ship: 8 pixels left, at most 12 up).
     */
    private static void assertWorldBeside(int tileX, int tileY) throws Exception {
        assertTrue(Session.waitFor(() -> TileMap.initialized && TileMap.pathMode == 0
                && GameState.stage == GameState.player, 20000));
        assertEquals(ORANGE_TOWN, GameState.tileMap.tileId);
        // A tolerance of one tile allows for the last frame's step.
        assertEquals(tileX, BattleScene.hero.posX / TileMap.tileSize, 1);
        assertEquals(tileY, BattleScene.hero.posY / TileMap.tileSize, 1);
    }

    /** The key an arrow image asks for: the half of the image its arrow covers least (its tip). */
    private static int keyOf(GameImage arrow) {
        int w = arrow.image.getWidth(), h = arrow.image.getHeight();
        int[] rgb = new int[w * h];
        arrow.image.getRGB(rgb, 0, w, 0, 0, w, h);
        int[] side = new int[4]; // opaque pixels in the left, top, right and bottom halves
        for (int i = 0; i < rgb.length; i++) {
            // Any pixel with nonzero alpha counts as part of the arrow.
            if (rgb[i] >>> 24 != 0) {
                // Each opaque pixel counts once horizontally and once vertically. With an odd
                // width the middle column counts as right, e.g. with w = 5, columns 0 and 1 are
                // left.
                side[i % w < w / 2 ? 0 : 2]++;
                side[i / w < h / 2 ? 1 : 3]++;
            }
        }
        int key = 0;
        // The side with fewest pixels is the tip. On a tie the lower index wins, and the index is
        // the one KEYS uses.
        for (int k = 1; k < 4; k++) {
            if (side[k] < side[key]) {
                key = k;
            }
        }
        return key;
    }
}
