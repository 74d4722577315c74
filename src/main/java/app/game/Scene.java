/*
 * Base class for game screens. enter() and open() make the screen GameCanvas.currentScreen, clear
 * key states and popups, zero the frame counters of the three command slots, and set redrawCount
 * to 2. enter() also hides the main panel, while open() can record a parent screen for going back.
 * The static setMode and isMode act only when one of the three list screens is current.
 */
package app.game;

import com.dorverio.onepiece3.Canvas2;

public class Scene extends ItemBar {

    public Scene parentScreen;

    public void enter() {
        GameCanvas.clearKeyStates();
        GameCanvas.mainPanel.visible = false;
        GameCanvas.clearPopups();
        GameCanvas.currentScreen = this;
        resetIndicators();
        markActive();
    }

    /**
     * Opens this screen, setting the given parent as the back-navigation target.
     * Pass null to leave the current parent in place.
     */
    public void open(Scene parent) {
        if (parent != null) {
            this.parentScreen = parent;
        }
        GameCanvas.clearKeyStates();
        GameCanvas.currentScreen = this;
        GameCanvas.clearPopups();
        resetIndicators();
        markActive();
    }

    public void markActive() {
        // Requests redraws by setting the shared counter to 2.
        GameCanvas.redrawCount = 2;
    }

    /**
     * Resets the frame counters of the three slots.
     */
    public final void resetIndicators() {
        if (this.leftSlot != null) {
            this.leftSlot.frame = 0;
        }
        if (this.rightSlot != null) {
            this.rightSlot.frame = 0;
        }
        if (this.centerSlot != null) {
            this.centerSlot.frame = 0;
        }
    }

    public void updateAndDraw(Canvas2 canvas) {
        super.updateAndDraw(canvas);
    }

    public void reset() {
    }

    public void onKey(int i) {

    }

    public static void setMode(byte i) {
        // Sets the mode of whichever list screen is current; with any other screen current,
        // nothing changes.
        if (GameCanvas.currentScreen == GameCanvas.primaryListScreen) {
            GameCanvas.primaryListScreen.mode = i;
        }

        if (GameCanvas.currentScreen == GameCanvas.secondaryListScreen) {
            GameCanvas.secondaryListScreen.mode = i;
        }

        if (GameCanvas.currentScreen == GameCanvas.tertiaryListScreen) {
            GameCanvas.tertiaryListScreen.mode = i;
        }
    }

    public static boolean isMode(byte b) {
        // True only when the current screen is one of the three list screens and its mode is 1.
        if (GameCanvas.currentScreen == GameCanvas.primaryListScreen && GameCanvas.primaryListScreen.mode == 1) {
            return true;
        } else if (GameCanvas.currentScreen == GameCanvas.secondaryListScreen && GameCanvas.secondaryListScreen.mode == 1) {
            return true;
        } else if (GameCanvas.currentScreen == GameCanvas.tertiaryListScreen && GameCanvas.tertiaryListScreen.mode == 1) {
            return true;
        }

        return false;
    }

    public static void clears() {
        // Drops the shared Spring; nothing in this class creates a new one.
        camera = null;
    }

    static {
        Static.regClass(68);
        cinitclone();
    }

    public static void cinitclone() {
    }

    public static Spring camera;

}
