/*
 * Shows a settings popup with three rows (music volume, effect volume and a two-way quality
 * choice) and one apply button. The values live in static fields shared by every instance, and
 * scrollOffset, from 0 to 2, is the row being edited. update ignores input while closing is set
 * and only shrinks the panel. Otherwise it widens the panel, runs updateButtons for skill-slot
 * keys when isTouchControlEnabled is true, then runs updateItems for pointer drags and taps.
 */
package unnamed;

import com.dorverio.onepiece.Graphics2;
import com.dorverio.onepiece.ObjectList;
import com.dorverio.onepiece.Screen;
import com.dorverio.onepiece.SpriteImage;
import com.dorverio.onepiece.TextStyle;

public final class SettingsPanel
        extends Popup {

    /**
     * Static initialisation sets both volumes to 30 and quality to 0.
     */
    public static int effectVolume;
    public static int musicVolume;
    public static int qualityIndex;

    static {
        Static.regClass(16);
        cinitclone();
    }

    public static void cinitclone() {
        effectVolume = 30;
        musicVolume = 30;
        qualityIndex = 0;
    }

    public SettingsPanel() {
    }

    /**
     * Action 4 comes from the apply item: it sets closing so update starts shrinking the panel,
     * clears the hero's pending action and target, and calls AccountState.reset.
     */
    public final void handleAction(int action, int extra) {
        switch (action) {
            case 4:
                Player.autoMove = true;
                closing = true;
                BattleScreen.hero.pendingAction = null;
                BattleScreen.hero.pendingTarget = null;
                AccountState.reset();
                break;
        }
    }

    public final void init() {
        textFont = TextStyle.IconRenderer;
        clearState();
        items = new ObjectList();
        MenuItem applyItem = new MenuItem(Strings.applyLabel, 4, this);
        items.add(applyItem);
        mainButton = applyItem;
        // A 160 px square panel centred on screen and raised 5 px; currentWidth starts at 5 and is
        // widened in update.
        panelWidth = 160;
        maxWidth = panelWidth;
        currentWidth = 5;
        rowHeight = 28;
        panelHeight = 160;
        panelX = Screen.centerX - panelWidth / 2;
        panelY = Screen.centerY - panelHeight / 2 - 5;
        layoutButtons(-2, false);
    }

    public final void drawPopup(Graphics2 graphics) {
        PirateWarCanvas.centerCanvasView(graphics);
        int y = panelY;
        int contentLeft = panelX + 30;
        GameHud.drawScrollPanel(graphics, Screen.centerX - currentWidth / 2, y, currentWidth, panelHeight);
        // only the part of the panel opened so far is drawn
        graphics.setClip(Screen.centerX - currentWidth / 2, 0, currentWidth, Screen.screenHeight);
        y += 12;
        graphics.setColor(-805042);
        graphics.fillRoundRect(panelX + 10, y, panelWidth - 20, 16, 4, 4);
        y += 3;
        GameHud.drawTieredPanel(graphics, Strings.titleLabel, panelX + panelWidth / 2, y, 2, 6, 5);
        int row1Y = y + rowHeight;
        if (PirateWarCanvas.isTouchControlEnabled()) {
            // highlight behind the selected row
            int highlightY = row1Y - rowHeight / 4 - 1;
            int highlightWidth = 100 + rowHeight;
            int top = highlightY;
            int left = contentLeft;
            Graphics2 graphics2 = graphics;
            Popup popup = this;
            graphics2.setColor(-2458);
            // The highlight moves down one rowHeight per scrollOffset, so it marks the row that
            // adjustValue edits.
            graphics2.fillRect(left - popup.rowHeight / 2 + popup.highlightInset / 2, top + popup.scrollOffset * popup.rowHeight, highlightWidth - popup.highlightInset / 2, popup.rowHeight);
        }

        graphics.drawImage(BattleHud.defaultHeader, 0, 0, 10, 10, 0, contentLeft + 4, row1Y + 6, 3);
        // Row 1 is music volume and row 2 effect volume, each with a 10 px icon cut from
        // BattleHud.defaultHeader.
        BattleHud.drawValueBar(graphics, (byte) 1, musicVolume * 10, 100, contentLeft + 10, row1Y, 0, 12, 90, 1, false, 0, false);
        int row2Y = row1Y + rowHeight;
        graphics.drawImage(BattleHud.defaultHeader, 0, 10, 10, 10, 0, contentLeft + 4, row2Y + 6, 3);
        BattleHud.drawValueBar(graphics, (byte) 2, effectVolume * 10, 100, contentLeft + 10, row2Y, 0, 12, 90, 1, false, 0, false);
        int row3Y = row2Y + rowHeight;
        TextStyle.labelFont.drawText(graphics, Strings.rowTitleLabel, contentLeft, row3Y, 0);
        // The quality marker sits over option 0 at contentLeft + 55 or option 1 at contentLeft +
        // 85, matching the two altSprite frames.
        graphics.drawImage(GameHud.hudImage2, contentLeft + 55 + 30 * qualityIndex, row3Y + 6, 3);
        // altSprite loads on the first draw, so its frames appear only from the next draw on.
        if (altSprite == null) {
            altSprite = new FrameImage(SpriteImage.loadFromResource("/interface/automphp.png"), 20, 20);
        } else {
            altSprite.drawFrame(0, contentLeft + 55, row3Y + 6, 0, 3, graphics);
            altSprite.drawFrame(1, contentLeft + 85, row3Y + 6, 0, 3, graphics);
        }

        drawTip(graphics);
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                MenuItem menuItem;
                (menuItem = (MenuItem) items.get(i)).render(graphics, menuItem.anchorX, menuItem.anchorY);
            }
            return;
        }
    }

    public final void update() {
        tick();
        if (closing) {
            shrinkWidth();
            return;
        }
        growWidth();
        if (PirateWarCanvas.isTouchControlEnabled()) {
            updateButtons();
        }
        updateItems();
    }

    public final void updateButtons() {
        if (PirateWarCanvas.isSkillSlotHeld(1)) {
            if (scrollOffset > 0) {
                scrollOffset--;
            }
            PirateWarCanvas.releaseSkillSlot(1);
        } else if (PirateWarCanvas.isSkillSlotHeld(3)) {
            // scrollOffset stays within the three rows, 0 to 2.
            if (scrollOffset < 2) {
                scrollOffset++;
            }
            PirateWarCanvas.releaseSkillSlot(3);
        } else if (PirateWarCanvas.isSkillSlotHeld(0)) {
            adjustValue(-1);
            PirateWarCanvas.releaseSkillSlot(0);
        } else if (PirateWarCanvas.isSkillSlotHeld(2)) {
            adjustValue(1);
            PirateWarCanvas.releaseSkillSlot(2);
        } else if (PirateWarCanvas.keyHeld[5]) {
            PirateWarCanvas.clearKeyHeldOne(5);
            if (items != null && selectedIndex < items.size()) {
                ((MenuItem) items.get(selectedIndex)).activate();
            }
        }
        updatePositions();
    }

    private void adjustValue(int delta) {
        // Rows 0 and 1 change their volume by 10 per press, clamped to 0 to 90, and the tip shows
        // the row label followed by the value and "%".
        if (scrollOffset == 0) {
            if ((musicVolume += delta * 10) > 90) {
                musicVolume = 90;
            }
            if (musicVolume < 0) {
                musicVolume = 0;
            }
            setTip(new StringBuffer().append(Strings.optionLabels[0]).append(musicVolume).append("%").toString());
            return;
        }
        if (scrollOffset == 1) {
            if ((effectVolume += delta * 10) > 90) {
                effectVolume = 90;
            }
            if (effectVolume < 0) {
                effectVolume = 0;
            }
            setTip(new StringBuffer().append(Strings.optionLabels[1]).append(effectVolume).append("%").toString());
            return;
        }
        if (scrollOffset == 2) {
            // Row 2 toggles quality whatever the sign of delta: 0 becomes 1, and 1 wraps back to
            // 0.
            if (++qualityIndex > 1) {
                qualityIndex = 0;
            }
            setTip(Strings.optionLabels[2 + qualityIndex]);
        }
    }

    public final void updateItems() {
        int y = panelY;
        int left = panelX + 30;
        // sliderY is the top of the music slider's touch row; with rowHeight 28 it is panelY + 36,
        // and the effect row lies one rowHeight lower.
        int sliderY = y + (15 + rowHeight - rowHeight / 4);
        if (PirateWarCanvas.isStartedIn(left + 10, sliderY, 90, rowHeight)) {
            if (PirateWarCanvas.touchDown || PirateWarCanvas.touchDragging) {
                int value;
                // Converts the pointer to a volume at 9 px per 10 units, adding 5 to round toward
                // the nearer step, then applies GameHud.wrapIndex with limit 90. For example, 40
                // px into the bar gives 45 / 9 = 5, which is 50.
                musicVolume = GameHud.wrapIndex(value = (PirateWarCanvas.pointerX - (left + 10) + 5) / 9 * 10, 90, false);
                setTip(new StringBuffer().append(Strings.optionLabels[0]).append(musicVolume).append("%").toString());
            }
        } else if (PirateWarCanvas.isStartedIn(left + 10, sliderY + rowHeight, 90, rowHeight)) {
            if (PirateWarCanvas.touchDown || PirateWarCanvas.touchDragging) {
                int value;
                effectVolume = GameHud.wrapIndex(value = (PirateWarCanvas.pointerX - (left + 10) + 5) / 9 * 10, 90, false);
                setTip(new StringBuffer().append(Strings.optionLabels[1]).append(effectVolume).append("%").toString());
            }
        } else if (PirateWarCanvas.isPointIn(left + 55 - 15, sliderY + (rowHeight << 1), 60, rowHeight) && PirateWarCanvas.touchTapped) {
            if (PirateWarCanvas.pointerX < left + 55 + 15) {
                qualityIndex = 0;
            } else {
                qualityIndex = 1;
            }
            PirateWarCanvas.touchTapped = false;
            setTip(Strings.optionLabels[2 + qualityIndex]);
        }
        super.updateItems();
    }

    /**
     * Sets the volumes to 0, not back to the 30 that cinitclone uses.
     */
    public static void clears() {
        effectVolume = 0;
        musicVolume = 0;
        qualityIndex = 0;
    }
}
