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
        GameState.instance.keyPressed(-4);
        try {
            assertTrue(Session.waitFor(() -> BattleScene.hero.posX > startX, 5000));
        } finally {
            GameState.instance.keyReleased(-4);
        }
    }
}
