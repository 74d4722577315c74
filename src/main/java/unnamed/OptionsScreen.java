/*
 * Small popup that toggles the sound and vibration settings by keys or taps, and whose single
 * button saves both and closes. Toggles change the settings in memory at once; handleAction writes
 * them out. rowIndex 0 is the sound row and 1 the vibration row, and these rows are drawn,
 * highlighted and hit-tested with the same rowHeight spacing.
 */
package unnamed;

import com.dorverio.onepiece.GameSettings;
import com.dorverio.onepiece.Graphics2;
import com.dorverio.onepiece.ObjectList;
import com.dorverio.onepiece.Screen;
import com.dorverio.onepiece.TextStyle;

public final class OptionsScreen
    extends Popup
{
    private boolean soundSavedFlag;

    public final void init()
    {
        textFont = TextStyle.IconRenderer;
        clearState();
        items = new ObjectList();
        items.add(lowerCenterButton = new MenuItem(Strings.soundButtonText, 12, this));
        maxWidth = width = 100;
        // currentWidth starts at 5 and growWidth widens it in update. drawPopup clips to
        // currentWidth, so the panel opens from a narrow strip.
        currentWidth = 5;
        rowHeight = 28;
        height = 130;

        posX = Screen.screenWidth - width / 2;
        posY = Screen.screenHeight - height / 2 - 5;
        soundSavedFlag = GameSettings.soundEnabled;
        layoutButtons(-2, false);
    }

    public final void handleAction(int action, int arg)
    {
        switch (action) {
        case 12:
            // Stored as two bytes, sound first and vibration second, each 1 for on and 0 for off.
            MathUtil.saveData(("MAIN_SOUND"), new byte[] { GameSettings.soundEnabled?(byte)1:0, GameSettings.vibrationEnabled ? (byte) 1 : 0 });
            Popup.closeCurrent();
            break;
        }
    }

    public final void drawPopup(Graphics2 graphics)
    {
        GameState.centerCanvasView(graphics);
        int posY = this.posY;
        int x = posX + 20;
        GameHud.drawScrollPanel(graphics, Screen.screenWidth - currentWidth / 2, posY, currentWidth, height);
        graphics.setClip(Screen.screenWidth - currentWidth / 2, 0, currentWidth, Screen.canvasHeight);
        posY += 12;
        graphics.setColor(0xFFF3B74E);
        graphics.fillRoundRect(posX + 10, posY, width - 20, 16, 4, 4);
        posY += 3;
        GameHud.drawLargeText(graphics, Strings.soundTitle, posX + width / 2, posY, 2, 6, 5);
        int itemY = posY + rowHeight;
        if (GameState.isTouchControlEnabled()) {
            // highlight bar behind the focused option row
            int highlightY = itemY - rowHeight / 4 - 1;
            int highlightWidth = 58 + rowHeight;
            graphics.setColor(0xFFFFF666);
            // The bar moves one rowHeight per row, following rowIndex.
            graphics.fillRect(x - rowHeight / 2 + inset / 2, highlightY + rowIndex * rowHeight, highlightWidth - inset / 2, rowHeight);
        }

        graphics.drawImage(GameHud.hudImage16, x, itemY + 5, 3);
        TextStyle.TextStyleC.drawText(graphics, Strings.soundLabel, x + 12, itemY, 0);

        // The check mark is drawn over the box image only while the setting is on.
        if (GameSettings.soundEnabled)
            GameHud.sprite8.draw(2, x, itemY + 5, 0, 3, graphics);
        itemY += rowHeight;
        graphics.drawImage(GameHud.hudImage16, x, itemY + 5, 3);
        if (GameSettings.vibrationEnabled)
            GameHud.sprite8.draw(2, x, itemY + 5, 0, 3, graphics);
        TextStyle.TextStyleC.drawText(graphics, Strings.vibrationLabel, x + 12, itemY, 0);

        if (items != null)
            for (int i = 0; i < items.size(); i++) {
                MenuItem button = (MenuItem)items.get(i);
                button.render(graphics, button.anchorX, button.anchorY);
            }
    }

    public final void update()
    {
        updateTip();
        if (closing) {
            shrinkWidth();
            return;
        }
        growWidth();
        if (GameState.isTouchControlEnabled())
            updateButtons();
        updateItems();
    }

    public final void updateButtons()
    {
        if (GameState.isSkillSlotHeld(1)) {
            if (rowIndex > 0)
                rowIndex--;
            GameState.releaseSkillSlot(1);
        }
        else if (GameState.isSkillSlotHeld(3)) {
            // Down steps only from row 0, so rowIndex stays at 0 or 1.
            if (rowIndex <= 0)
                rowIndex++;
            GameState.releaseSkillSlot(3);
        }
        else if (GameState.isSkillSlotHeld(0) || GameState.isSkillSlotHeld(2)) {
            // Left or right toggles the focused row's setting; both slots are released whichever
            // one was held.
            if (rowIndex == 0) {
                GameSettings.soundEnabled = !GameSettings.soundEnabled;
            }
            else if (rowIndex == 1)
                GameSettings.vibrationEnabled = !GameSettings.vibrationEnabled;
            GameState.releaseSkillSlot(0);
            GameState.releaseSkillSlot(2);
        }
        else if (GameState.keyHeld[5]) {
            GameState.clearKeyHeldOne(5);
            if (items != null && buttonIndex < items.size()) {
                MenuItem button = (MenuItem)items.get(buttonIndex);
                button.activate();
            }
        }
        updateInputState();
    }

    public final void updateItems()
    {
        int posY = this.posY;
        int posX = this.posX;
        // Tap zones are 80 wide and one row tall, starting a quarter row above each text row. With
        // rowHeight 28, the sound zone starts 36 below posY and the vibration zone 64 below.
        posY += 15 + rowHeight - rowHeight / 4;
        if (GameState.isTappedIn(posX + 10, posY, 80, rowHeight))
            GameSettings.soundEnabled = !GameSettings.soundEnabled;
        else if (GameState.isTappedIn(posX + 10, posY + rowHeight, 80, rowHeight)) {
            GameSettings.vibrationEnabled = !GameSettings.vibrationEnabled;
        }
        super.updateItems();
    }
}
