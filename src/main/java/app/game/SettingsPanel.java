/*
 * Runs a settings popup with two percentage sliders, a two-state toggle and a logout button. The
 * slider and toggle values live in static fields shared across instances. init sizes a 160 by 160
 * panel around the screen centre. Each reset call then grows or shrinks the visible width and
 * routes key and touch input. Keys pick one of three rows through mode and adjust it. Touch drags
 * set a slider directly from the pointer x. Every change posts a toast with the new value.
 */
package app.game;

import com.dorverio.onepiece3.Canvas2;
import com.dorverio.onepiece3.FontLoader;
import app.game.com.dorverio.onepiece.ImageLoader;
import com.dorverio.onepiece3.ObjectList;
import com.dorverio.onepiece3.Screen;

public final class SettingsPanel extends PopupDialog
{
    /**
     * The two slider values, kept in steps of 10 between 0 and 90. toggleState is 0 or 1.
     */
    public static int secondPercent;
    public static int firstPercent;
    public static int toggleState;

    static {
        Static.regClass(16);
        cinitclone();
    }

    /**
     * Sets the defaults that clears() overwrites with zero.
     */
    public static void cinitclone()
    {
        secondPercent = 30;
        firstPercent = 30;
        toggleState = 0;
    }
    
    public final void onPointerPress(int keyCode, int keyState)
    {
        switch (keyCode)
        {
            // Action 4 is the code given to the logout button in init. It marks the popup as
            // closing and drops the player's cached references before logging out.
            case 4:
                GameData.loggingOut = true;
                closing = true;
                BattleScene.player.cachedRef = null;
                BattleScene.player.cachedRefAlt = null;
                Account.logout();
                break;
        }
    }

    public final void init() {

        this.style = FontLoader.iconFont;
        reset2();

        this.items5 = new ObjectList();
        Button b;
        this.items5.add(b = new Button(Strings.logoutLabel, 4, this));
        this.lastFocused = b;
        this.panelWidth = 160;
        this.maxWidth = this.panelWidth;
        // The popup opens 5 px wide. growWidth in reset widens it toward maxWidth.
        this.currentWidth = 5;
        this.rowHeight = 28;
        this.panelHeight = 160;
        this.panelX = Screen.centerX - this.panelWidth / 2;
        // Centred on the screen, lifted 5 px.
        this.panelY = Screen.centerY - this.panelHeight / 2 - 5;
        this.layoutButtons(-2, false);
    }

    public final void updateAndDraw(Canvas2 g) {
        GameCanvas.render(g);

        int y = this.panelY;
        int textX = panelX + 30;

        Painter2.fillScreenBar(g, Screen.centerX - this.currentWidth / 2, y, this.currentWidth, panelHeight);
        // Clips all later drawing to the current width, so the content is revealed as the panel
        // grows.
        g.setClip(Screen.centerX - this.currentWidth / 2, 0, this.currentWidth, Screen.screenHeight);
        y += 12;
        g.setColor(-805042);
        g.fillRoundRect(panelX + 10, y, panelWidth - 20, 16, 4, 4);
        y += 3;
        Painter2.drawOutlinedText(g, Strings.settingsTitle, panelX + panelWidth / 2, y, 2, 6, 5);
        // The first slider row sits one rowHeight below the title bar. The next two rows follow at
        // rowHeight steps.
        int rowY = y + this.rowHeight;

        if (GameCanvas.hasTouchSupport()) {
            SlotPicker.fillHighlight(g, this, textX, rowY - this.rowHeight / 4 - 1, 100 + this.rowHeight);
        }
        g.drawRegion(BattleHud.panelDefault, 0, 0, 10, 10, 0, textX + 4, rowY + 6, 3);
        BattleHud.drawBar(g, (byte) 1, firstPercent * 10, 100, textX + 10, rowY, 0, 12, 90, 1, false, 0, false);
        rowY += this.rowHeight;
        g.drawRegion(BattleHud.panelDefault, 0,10, 10, 10, 0, textX + 4, rowY + 6, 3);
        BattleHud.drawBar(g, (byte) 2, secondPercent * 10, 100, textX + 10, rowY, 0, 12, 90, 1, false, 0, false);
        rowY += this.rowHeight;
        FontLoader.labelFont.drawText(g, Strings.toggleLabel, textX, rowY, 0);
        g.drawImage(Painter2.toggleMarker, textX + 55 + 30 * toggleState, rowY + 6, 3);

        // The toggle image is loaded on the first draw and painted from the next draw on.
        if (PopupDialog.altPointer == null) {
            PopupDialog.altPointer = new SpriteImage(ImageLoader.loadScaled("/interface/automphp.png"), 20, 20);

        } else {
            PopupDialog.altPointer.drawFrame(0, textX + 55, rowY + 6, 0, 3, g);
            PopupDialog.altPointer.drawFrame(1, textX + 85, rowY + 6, 0, 3, g);
        }
        paintToast(g);

        if (this.items5 != null) {

            for (int i = 0; i < items5.size(); i++) {

                final Button btn;
                (btn = (Button)this.items5.get(i)).render(g, btn.posX, btn.posY);
            }
        }
    }

    /**
     * Advances the toast every frame. While closing, it only shrinks the panel. Otherwise it grows
     * the panel and routes input.
     */
    public final void reset() {
        tickToast();

        if (this.closing) {
            shrinkWidth();
        } else {
            growWidth();
            // Key input runs only when hasTouchSupport() returns true. Touch input runs on every
            // open frame.
            if (GameCanvas.hasTouchSupport()) {
                useQuickSlot();
            }
            handleSlotTouch();
        }
    }

    public final void useQuickSlot()
    {
        // Up and down move mode through rows 0 to 2, stopping at the ends. Left and right adjust
        // the current row. Key 5 fires the button at buttonIndex if that index is in range.
        if (GameCanvas.isKeyPairPressed(1)) {

            if (mode > 0) {
                mode--;
            } GameCanvas.clearKeyPair(1);
            
        } else if (GameCanvas.isKeyPairPressed(3)) {

            if (mode < 2) {
                mode++;
            } GameCanvas.clearKeyPair(3);

        } else if (GameCanvas.isKeyPairPressed(0)) {
            adjustSlider(-1);
            GameCanvas.clearKeyPair(0);

        } else if (GameCanvas.isKeyPairPressed(2)) {
            adjustSlider(1);
            GameCanvas.clearKeyPair(2);

        } else if (GameCanvas.keyStates[5]) {
            GameCanvas.clearKeyState(5);

            if (this.items5 != null && buttonIndex < this.items5.size()) ((Button)this.items5.get(buttonIndex)).fire();
        }
        updateSlots();
    }

    /**
     * Rows 0 and 1 move their slider 10 per step, held to 0..90. For example, 90 plus one step
     * stays at 90. Row 2 flips the toggle between 0 and 1 whichever way is pressed.
     */
    private void adjustSlider(final int direction) {

        if (mode == 0) {
            firstPercent += direction * 10;

            if (firstPercent > 90) {
                firstPercent = 90;
            }

            if (firstPercent < 0) {
                firstPercent = 0;
            }
            setToast(new StringBuffer().append(Strings.settingMessages[0]).append(firstPercent).append("%").toString());

        } else if (mode == 1) {
            secondPercent += direction * 10;

            if (secondPercent > 90) {
                secondPercent = 90;
            }

            if (secondPercent < 0) {
                secondPercent = 0;
            }
            setToast(new StringBuffer().append(Strings.settingMessages[1]).append(secondPercent).append("%").toString());

        } else if (mode == 2) {
            ++toggleState;

            if (toggleState > 1) {
                toggleState = 0;
            }
            setToast(Strings.settingMessages[2 + toggleState]);
        }
    }

    public final void handleSlotTouch() {
        int y = this.panelY;
        int textX = panelX + 30;
        // Matches the drawn slider row (panelY + 15 + rowHeight), moved up a quarter row so the
        // hit band covers the bar. With rowHeight 28 this is panelY + 36.
        int rowY = y + rowHeight + 15 - rowHeight / 4;

        if (GameCanvas.isPressInRect(textX + 10, rowY, 90, rowHeight)) {

            if (GameCanvas.pointerDown || GameCanvas.pointerHeld) {
                // Maps the pointer to a value: offset from the bar start, plus 5, divided by 9,
                // times 10. For example, an offset of 47 gives 52/9 = 5, which is 50. The result
                // is bounded at 90.
                firstPercent = Painter2.clampOrWrap(((GameCanvas.pointerX - (textX + 10) + 5) / 9) * 10, 90, false);
                setToast(new StringBuffer().append(Strings.settingMessages[0]).append(firstPercent).append("%").toString());
            }
        } else if (GameCanvas.isPressInRect(textX + 10, rowY + rowHeight, 90, rowHeight)) {
            
            if (GameCanvas.pointerDown || GameCanvas.pointerHeld) {
                secondPercent = Painter2.clampOrWrap(((GameCanvas.pointerX - (textX + 10) + 5) / 9) * 10, 90, false);
                setToast(new StringBuffer().append(Strings.settingMessages[1]).append(secondPercent).append("%").toString());
            }
        } else if (GameCanvas.isPointInRect(textX + 55 - 15, rowY + (rowHeight<<1), 60, rowHeight) && GameCanvas.pointerConsumed) {
            
            // The toggle band is 60 px wide, centred on textX + 55 + 15. Its left half sets 0 and
            // its right half sets 1. The press is then marked handled.
            if (GameCanvas.pointerX < textX + 55 + 15) {
                toggleState = 0;
            } else {
                toggleState = 1;
            }
            GameCanvas.pointerConsumed = false;
            setToast(Strings.settingMessages[2 + toggleState]);
        }
        super.handleSlotTouch();
    }
    
    /**
     * Zeroes both sliders and the toggle. cinitclone restores 30, 30 and 0.
     */
    public static void clears()
    {

        secondPercent = 0;
        firstPercent = 0;
        toggleState = 0;
    }

}
