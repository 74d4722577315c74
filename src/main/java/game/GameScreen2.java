package game;

import com.dorverio.onepiece2.Canvas2;

/**
 * Base class for screens that become the current stage.
 */

public class GameScreen2
        extends
           PanelSkin {

    public GameScreen2 parent;
    public static Scroller instance;

    static {
        Static.regClass(68);
        cinitclone();
    }

    /**
     * Opens this screen: clears taps, hides the popup menu, closes popups,
     * resets scroller indices and sets mode 2.
     */
    public void open() {
        GameState.clearTapKeys();
        GameState.currentMenu.opened = false;
        GameState.closeAllPopups();
        // Becoming GameState.stage makes this the current screen. resetScroll and setModeTwo run
        // after that.
        GameState.stage = this;
        resetScroll();
        setModeTwo();
    }

    /**
     * Shows this screen from a parent screen, resets to mode 2.
     */
    public void showFrom(GameScreen2 parentScreen) {
        // A null parent keeps the previous parent instead of clearing it.
        if (parentScreen != null) {
            this.parent = parentScreen;
        }
        GameState.clearTapKeys();
        GameState.stage = this;
        GameState.closeAllPopups();
        resetScroll();
        setModeTwo();
    }

    /**
     * Sets GameState mode to 2.
     */
    public void setModeTwo() {
        // Mode 2 is stored in GameState.offsetY.
        GameState.offsetY = 2;
    }

    /**
     * Resets all scroller indices to 0.
     */
    public final void resetScroll() {
        if (this.leftBtn != null) {
            this.leftBtn.pressDepth = 0;
        }
        if (this.rightBtn != null) {
            this.rightBtn.pressDepth = 0;
        }
        if (this.centerBtn != null) {
            this.centerBtn.pressDepth = 0;
        }
    }

    /**
     * Paints this screen.
     */
    public void update(Canvas2 g) {
        super.update(g);
    }

    /**
     * Called every frame tick.
     */
    public void onTick() {
    }

    /**
     * Handles an action.
     */
    public void onAction(int action) {
    }

    /**
     * Applies only when the stage is one of the three menus. Otherwise it does nothing.
     */
    public static void setSubState(byte state) {
        if (GameState.stage == GameState.menuBar) {
            GameState.menuBar.state = state;
        }
        if (GameState.stage == GameState.leftMenu) {
            GameState.leftMenu.state = state;
        }
        if (GameState.stage == GameState.rightMenu) {
            GameState.rightMenu.state = state;
        }
    }

    /**
     * The argument is ignored. This returns whether the current menu stage has subState 1.
     */
    public static boolean isSubActive(byte state) {
        if (GameState.stage == GameState.menuBar
                && GameState.menuBar.state == 1) {
            return true;
        }
        if (GameState.stage == GameState.leftMenu
                && GameState.leftMenu.state == 1) {
            return true;
        }
        return GameState.stage == GameState.rightMenu
                && GameState.rightMenu.state == 1;
    }

    public static void cinitclone() {
    }

    public static void clears() {
        instance = null;
    }

}
