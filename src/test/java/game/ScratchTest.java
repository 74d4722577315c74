package game;
import org.junit.Test;
public class ScratchTest {
    @Test
    public void probe() throws Exception {
        Session.enterWorld();
        Thread.sleep(3000);
        GameState.player.onScroll(6, 0);
        Thread.sleep(500);
        InventoryPanel p = null;
        for (int i = 0; i < GameState.menuBar.items.size(); i++) if (GameState.menuBar.items.get(i) instanceof InventoryPanel) { GameState.menuBar.cursor = (short) i; p = (InventoryPanel) GameState.menuBar.items.get(i);}
        GameState.menuBar.selectCurrent();
        System.out.println("panelX=" + p.panelX + " contentY=" + p.contentY + " w=" + p.contentWidth + " h=" + p.contentHeight + " itemH=" + p.itemHeight);
        for (int i = 0; i < 10; i++) System.out.println("slot " + i + " " + InventoryPanel.slotPositions[i][0] + "," + InventoryPanel.slotPositions[i][1]);
        GameState.pointerX = InventoryPanel.slotPositions[2][0] + 5; GameState.pointerY = InventoryPanel.slotPositions[2][1] + 5; GameState.pointerClicked = true;
        System.out.println("stage=" + GameState.stage + " sel=" + GameState.menuBar.selectedItem + " focus before " + p.focus + " state " + GameState.menuBar.state);
        GameState.menuBar.updateButtons();
        System.out.println("focus after " + p.focus + " clicked " + GameState.pointerClicked);
        System.out.println("hasTouch=" + GameState.hasTouch + " logical=" + com.dorverio.onepiece2.Screen.logicalWidth);
    }
}
