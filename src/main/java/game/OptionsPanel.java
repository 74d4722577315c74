/*
 * Runs a settings dialog with sound and music sliders plus a two-way toggle, all kept in static
 * fields. Keys move cursorX over the three rows and adjustSetting changes the chosen one, while
 * updateButtons maps pointer presses directly to slider levels or a toggle choice. Both paths
 * report the new value through setHint. The single confirm widget carries action 4, which marks
 * the dialog closing so onTick shrinks it, and saves the data files.
 */
package game;

import com.dorverio.onepiece2.ActorList;
import com.dorverio.onepiece2.Canvas2;
import com.dorverio.onepiece2.Fonts;
import com.dorverio.onepiece2.GameImage;
import com.dorverio.onepiece2.Screen;

/**
 * The options / settings panel with two level sliders and a two-way toggle.
 * The sliders move up and down 10% at a time.
 */
public final class OptionsPanel extends MessageDialog {

    public static int musicVolume;  // level 0-90 in steps of 10
    public static int soundVolume;  // level 0-90 in steps of 10
    public static int toggleIndex;  // selected toggle option (0 or 1)

    static {
        Static.regClass(16);
        cinitclone();
    }

    /**
     * Defaults are both levels at 30 and the first toggle option; clears zeroes all three.
     */
    public static void cinitclone() {
        musicVolume = 30;
        soundVolume = 30;
        toggleIndex = 0;
    }

    /** Handles a widget action; action 4 closes the panel. */
    public final void onScroll(final int action, final int arg) {
        switch (action) {
            case 4: {
                // Besides saving, closing sets autoHeal and drops both of the hero's quick-use
                // items.
                Player.autoHeal = true;
                // Setting closing makes onTick shrink the dialog instead of reading input.
                super.closing = true;
                BattleScene.hero.useItemB = null;
                BattleScene.hero.useItemA = null;
                // Settings are saved on every close, after the cached potions are cleared.
                DataFiles.save();
                break;
            }
        }
    }

    public final void refresh() {
        font = Fonts.small;
        super.reset();
        items = new ActorList();
        // The confirm button is the only widget, and its action 4 closes the dialog.
        final Widget closeButton = new Widget(Strings.confirm, 4, this);
        items.add(closeButton);
        rightBtn = closeButton;
        width = 160;
        targetWidth = width;
        // The drawn frame starts 5 pixels wide, while width and targetWidth hold the full 160.
        super.panelWidth = 5;
        super.itemHeight = 28;
        height = 160;
        // Centred on the screen and raised 5 pixels.
        posX = Screen.halfWidth - width / 2;
        posY = Screen.halfHeight - height / 2 - 5;
        super.layoutItems(-2, false);
    }

    public final void update(final Canvas2 canvas2) {
        GameState.translateGraphics(canvas2);
        final int top = posY;
        final int left = posX + 30;
        PanelSkin.drawScrollFrame(canvas2, Screen.halfWidth - super.panelWidth / 2, top, super.panelWidth, super.height);
        // Clipping to the frame's current width hides content outside it while the frame is
        // narrower than the dialog.
        canvas2.setClip(Screen.halfWidth - super.panelWidth / 2, 0, super.panelWidth, Screen.logicalHeight);
        final int titleY = top + 12;
        canvas2.setColor(-805042);
        canvas2.fillRoundRect(posX + 10, titleY, super.width - 20, 16, 4, 4);
        PanelSkin.drawGlowText(canvas2, Strings.titleLabel, posX + super.width / 2, titleY + 3, 2, 6, 5);
        final int firstRowY = titleY + 3 + super.itemHeight;
        // Highlight bar over the row at cursorX, one itemHeight per row.
        if (GameState.isTouchAllowed()) {
            canvas2.setColor(-2458);
            canvas2.fillRect(left - super.itemHeight / 2 + super.borderSize / 2, firstRowY - super.itemHeight / 4 - 1 + super.cursorX * super.itemHeight, 100 + super.itemHeight - super.borderSize / 2, super.itemHeight);
        }
        // Row 0 is the sound gauge, row 1 is music and row 2 is the toggle, matching cursorX in
        // adjustSetting.
        int rowY = firstRowY;
        canvas2.drawRegion(HudPanel.panelFrame, 0, 0, 10, 10, 0, left + 4, rowY + 6, 3);
        HudPanel.drawGauge(canvas2, (byte)1, OptionsPanel.soundVolume * 10, 100, left + 10, rowY, 0, 12, 90, 1, false, 0, false);
        rowY += super.itemHeight;
        canvas2.drawRegion(HudPanel.panelFrame, 0, 10, 10, 10, 0, left + 4, rowY + 6, 3);
        HudPanel.drawGauge(canvas2, (byte)2, OptionsPanel.musicVolume * 10, 100, left + 10, rowY, 0, 12, 90, 1, false, 0, false);
        rowY += super.itemHeight;
        Fonts.bold.drawString(canvas2, Strings.footerLabel, left, rowY, 0);
        canvas2.drawImage(PanelSkin.selectorSprite, left + 55 + 30 * OptionsPanel.toggleIndex, rowY + 6, 3);
        // The toggle sprite loads on the first frame that needs it, and its two frames are drawn
        // from the next frame on.
        if (MessageDialog.pendingSprite == null) {
            MessageDialog.pendingSprite = new TiledImage(GameImage.loadFromResource("/interface/automphp.png"), 20, 20);
        } else {
            MessageDialog.pendingSprite.drawFrame(0, left + 55, rowY + 6, 0, 3, canvas2);
            MessageDialog.pendingSprite.drawFrame(1, left + 85, rowY + 6, 0, 3, canvas2);
        }
        super.paintHint(canvas2);
        if (super.items != null) {
            for (int i = 0; i < super.items.size(); ++i) {
                final Widget widget;
                (widget = (Widget)super.items.get(i)).render(canvas2, widget.posX, widget.posY);
            }
        }
    }

    public final void onTick() {
        super.tickHint();
        if (super.closing) {
            super.shrink();
            return;
        }
        super.grow();
        // Key input is read only when isTouchAllowed holds, while pointer input is checked every
        // tick.
        if (GameState.isTouchAllowed()) {
            handleLeftInput();
        }
        updateButtons();
    }

    public final void handleLeftInput() {
        // Actions 1 and 3 move cursorX within rows 0 to 2, actions 0 and 2 change the setting on
        // that row, and key 5 clicks the selected widget.
        if (GameState.isActionHeld(1)) {
            if (super.cursorX > 0) {
                --super.cursorX;
            }
            GameState.clearActionKeys(1);
            super.updateBase();
            return;
        }
        if (GameState.isActionHeld(3)) {
            if (super.cursorX < 2) {
                ++super.cursorX;
            }
            GameState.clearActionKeys(3);
            super.updateBase();
            return;
        }
        if (GameState.isActionHeld(0)) {
            this.adjustSetting(-1);
            GameState.clearActionKeys(0);
        } else if (GameState.isActionHeld(2)) {
            this.adjustSetting(1);
            GameState.clearActionKeys(2);
        } else if (GameState.keyHeld[5]) {
            GameState.clearHeldKey(5);
            if (super.items != null && super.selectedIndex < super.items.size()) {
                ((Widget)super.items.get(super.selectedIndex)).onClick();
            }
        }
        super.updateBase();
    }

    private void adjustSetting(final int direction) {
        if (super.cursorX == 0) {
            // Steps by 10 and clamps to 0..90, e.g. 90 + 10 gives 100, which is held at 90.
            if ((OptionsPanel.soundVolume += direction * 10) > 90) {
                OptionsPanel.soundVolume = 90;
            }
            if (OptionsPanel.soundVolume < 0) {
                OptionsPanel.soundVolume = 0;
            }
            super.setHint(Strings.potionOptions[0] + OptionsPanel.soundVolume + "%");
        } else if (super.cursorX == 1) {
            if ((OptionsPanel.musicVolume += direction * 10) > 90) {
                OptionsPanel.musicVolume = 90;
            }
            if (OptionsPanel.musicVolume < 0) {
                OptionsPanel.musicVolume = 0;
            }
            super.setHint(Strings.potionOptions[1] + OptionsPanel.musicVolume + "%");
        } else if (super.cursorX == 2) {
            // The toggle flips between 0 and 1 whichever direction is pressed.
            if (++OptionsPanel.toggleIndex > 1) {
                OptionsPanel.toggleIndex = 0;
            }
            super.setHint(Strings.potionOptions[2 + OptionsPanel.toggleIndex]);
        }
    }

    public final void updateButtons() {
        final int top = posY;
        final int left = posX + 30;
        final int rowY;
        // The sound slider's hit row starts at top + 15 + itemHeight - itemHeight / 4, 36 pixels
        // down with itemHeight 28, and the music row is one itemHeight lower.
        if (GameState.wasPressedInRect(left + 10, (rowY = top + (15 + super.itemHeight - super.itemHeight / 4)), 90, super.itemHeight)) {
            if (GameState.pointerPressed || GameState.pointerDragged) {
                // Maps the pointer across the 90-pixel track to a level in 9-pixel steps: 50
                // pixels in gives (50 + 5) / 9 * 10 = 60, and 86 pixels gives 100, clamped to 90.
                OptionsPanel.soundVolume = PanelSkin.clampCoordinate((GameState.pointerX - (left + 10) + 5) / 9 * 10, 90, false);
                super.setHint(Strings.potionOptions[0] + OptionsPanel.soundVolume + "%");
            }
        } else if (GameState.wasPressedInRect(left + 10, rowY + super.itemHeight, 90, super.itemHeight)) {
            if (GameState.pointerPressed || GameState.pointerDragged) {
                OptionsPanel.musicVolume = PanelSkin.clampCoordinate((GameState.pointerX - (left + 10) + 5) / 9 * 10, 90, false);
                super.setHint(Strings.potionOptions[1] + OptionsPanel.musicVolume + "%");
            }
        } else if (GameState.isPointerInRect(left + 55 - 15, rowY + (super.itemHeight << 1), 60, super.itemHeight) && GameState.pointerClicked) {
            // The toggle area runs from left + 40 to left + 100. Its left half selects option 0,
            // drawn at left + 55, and its right half selects option 1, drawn at left + 85.
            if (GameState.pointerX < left + 55 + 15) {
                OptionsPanel.toggleIndex = 0;
            } else {
                OptionsPanel.toggleIndex = 1;
            }
            GameState.pointerClicked = false;
            super.setHint(Strings.potionOptions[2 + OptionsPanel.toggleIndex]);
        }
        super.updateButtons();
    }

    /**
     * Zeroes both levels and the toggle, unlike the defaults set by cinitclone.
     */
    public static void clears() {
        OptionsPanel.musicVolume = 0;
        OptionsPanel.soundVolume = 0;
        OptionsPanel.toggleIndex = 0;
    }
}
