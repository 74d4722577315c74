package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dorverio.onepiece2.GameImage;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The sky stage mini-game (StageScene) against the stand-in: the server's path mode 8 room opens
 * it, the arrow keys it shows are pressed at the top of the ride and checked by the server, and
 * its end brings back the world.
 */
public class MiniGameJobsTest {

    /** Key codes of the stage's four keys, by the server's key number: left, up, right, down. */
    private static final int[] KEYS = {-3, -1, -4, -2};

    @BeforeClass
    public static void enterWorld() throws Exception {
        Session.enterWorld();
    }

    @Test
    public void skyStageOpensFromTheServersRoomItsKeysLiftTheShipAndTheWorldReturns() throws Exception {
        int worldMap = GameState.menuScreen.tileId;
        int gold = BattleScene.hero.gold;
        GameImage[] arrows = openTheStage();
        for (int i = 0; i < arrows.length; i++) {
            int key = KEYS[keyOf(arrows[i])], done = i;
            GameState.instance.keyPressed(key);
            assertTrue(Session.waitFor(() -> Player.selectedIndex == done || BattleScene.hero.mode == 3, 5000));
            GameState.instance.keyReleased(key);
        }
        assertTrue(Session.waitFor(() -> BattleScene.hero.mode == 3, 10000)); // all right: the ship goes up
        assertNull(PacketHandler.cachedObjects);
        assertTrue(Session.waitFor(() -> BattleScene.hero.gold == gold + 100, 10000));
        assertTrue(Session.waitFor(() -> TileMap.initialized && TileMap.pathMode == 0
                && GameState.stage == GameState.player, 20000)); // the world's room again
        assertEquals(worldMap, GameState.menuScreen.tileId);
    }

    @Test
    public void aWrongKeyThrowsTheShipOffAndTheWorldReturns() throws Exception {
        int gold = BattleScene.hero.gold;
        GameImage[] arrows = openTheStage();
        int wrong = KEYS[(keyOf(arrows[0]) + 1) % 4];
        GameState.instance.keyPressed(wrong);
        assertTrue(Session.waitFor(() -> BattleScene.hero.mode == 2, 10000)); // thrown off: it falls
        GameState.instance.keyReleased(wrong);
        assertNull(PacketHandler.cachedObjects);
        assertTrue(Session.waitFor(() -> TileMap.initialized && TileMap.pathMode == 0
                && GameState.stage == GameState.player, 20000));
        assertEquals(gold, BattleScene.hero.gold);
    }

    /**
     * Asks for the stage the way its key sender does; the stand-in answers with the stage's room
     * and the keys to press. Returns the arrows once the ride has reached the top (keys are taken).
     */
    private static GameImage[] openTheStage() throws Exception {
        Session.waitFor(() -> TileMap.initialized && GameState.stage == GameState.player, 20000);
        PacketHandler.cachedObjects = null;
        PacketSender.getInstance().sendByteFlagPairC((byte) 3, (byte) 0);
        assertTrue(Session.waitFor(() -> TileMap.pathMode == 8 && !TileMap.initialized
                && PacketHandler.cachedObjects != null && GameState.stage == GameState.player, 20000));
        GameImage[] arrows = PacketHandler.cachedObjects;
        assertTrue(Session.waitFor(() -> BattleScene.hero.mode == 1, 20000));
        assertEquals(-1, Player.selectedIndex);
        return arrows;
    }

    /** The key an arrow image asks for: the half of the image its arrow covers least (its tip). */
    private static int keyOf(GameImage arrow) {
        int w = arrow.image.getWidth(), h = arrow.image.getHeight();
        int[] rgb = new int[w * h];
        arrow.image.getRGB(rgb, 0, w, 0, 0, w, h);
        int[] side = new int[4]; // opaque pixels in the left, top, right and bottom halves
        for (int i = 0; i < rgb.length; i++) {
            if (rgb[i] >>> 24 != 0) {
                side[i % w < w / 2 ? 0 : 2]++;
                side[i / w < h / 2 ? 1 : 3]++;
            }
        }
        int key = 0;
        for (int k = 1; k < 4; k++) {
            if (side[k] < side[key]) {
                key = k;
            }
        }
        return key;
    }
}
