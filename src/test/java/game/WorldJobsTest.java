package game;

import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** Jobs in the world, run through the program's own input handling against the stand-in. */
public class WorldJobsTest {

    @BeforeClass
    public static void enterWorld() throws Exception {
        Session.enterWorld();
    }

    @Test
    public void holdingRightWalksThePlayerRight() throws Exception {
        final int startX = BattleScene.hero.posX;
        // The finally releases the key even when the wait fails, so no later test starts with it
        // held.
        GameState.instance.keyPressed(-4);
        try {
            assertTrue(Session.waitFor(() -> BattleScene.hero.posX > startX, 5000));
        } finally {
            GameState.instance.keyReleased(-4);
        }
    }

    /** The map's top row is wall: the hero held going up walks up to it and stops there, its feet on the first row inside. */
    @Test
    public void holdingUpStopsTheHeroAtTheMapsTopWall() throws Exception {
        GameState.instance.keyPressed(-1);
        try {
            // First the hero must get within the second row. After a further second held, its feet
            // must still be at or below the first row's top, never in the wall row.
            assertTrue(Session.waitFor(() -> BattleScene.hero.posY < 2 * TileMap.tileSize, 8000));
            Thread.sleep(1000); // still held against the wall
            assertTrue(BattleScene.hero.posY >= TileMap.tileSize);
        } finally {
            GameState.instance.keyReleased(-1);
        }
    }

    /**
     * Nothing of an earlier frame stays on the world screen: each frame paints every pixel, above
     * the map's top edge too, where the camera looks when the player walks up to it.
     */
    @Test
    public void aWorldFrameAtTheMapsTopPaintsTheWholeScreen() throws Exception {
        GameState.instance.keyPressed(-1);
        try {
            // This wait is not asserted: the wait at the end checks where the camera is.
            Session.waitFor(() -> BattleScene.hero.posY <= 2 * TileMap.tileSize, 8000);
        } finally {
            GameState.instance.keyReleased(-1);
        }
        int w = com.dorverio.onepiece2.Screen.logicalWidth, h = com.dorverio.onepiece2.Screen.logicalHeight;
        javax.microedition.lcdui.Image frame = javax.microedition.lcdui.Image.createImage(w, h);
        int[] pixels = new int[w * h];
        assertTrue(Session.waitFor(() -> {
            javax.microedition.lcdui.Graphics g = frame.getGraphics();
            // Magenta marks pixels a frame leaves unpainted; any left after paint fails this try.
            g.setColor(0xFF00FF); // what an earlier frame left
            g.fillRect(0, 0, w, h);
            GameState.instance.paint(g);
            frame.getRGB(pixels, 0, w, 0, 0, w, h);
            for (int p : pixels) if ((p & 0xFFFFFF) == 0xFF00FF) return false;
            // The test passes only once the camera looks above the map's top edge (posY < 0),
            // where an unpainted gap would show.
            return GameScreen2.instance.posY < 0;
        }, 10000));
    }
}
