/*
 * Shows two toggles, sound and vibrate, plus a save button. Left and right keys or taps on a row
 * flip the GameSettings fields directly. Only save (id 12) writes both to storage under
 * "MAIN_SOUND" and then calls clearPending. update draws the rows at rowHeight steps and
 * highlights selectedRow when canShowMenu is true.
 */
package game2;

import com.dorverio.onepiece4.GameConfig;
import game2.com.dorverio.onepiece.GameFont;
import com.dorverio.onepiece4.GameSettings;
import com.dorverio.onepiece4.Graphics2;
import com.dorverio.onepiece4.ObjectList;

public final class OptionsPanel extends Dialog {
   private boolean musicOn;

   public void setup() {
      this.font = GameFont.dialogFont;
      this.reset();
      this.items = new ObjectList();
      Actor saveButton = new Actor(Strings.saveLabel, 12, this);
      this.items.add(saveButton);
      this.lowerLeftButton = saveButton;
      this.width = 100;
      this.maxWidth = this.width;
      // Starting width of the strip that update clips to.
      this.currentWidth = 5;
      this.rowHeight = 28;
      this.height = 130;
      this.left = GameConfig.centerX - this.width / 2;
      // Sits five pixels above true centre.
      this.top = GameConfig.centerY - this.height / 2 - 5;
      this.musicOn = GameSettings.soundEnabled;
      this.layoutItems(-2, false);
   }

   public void onMouseDown(int id, int param) {
      switch(id) {
      case 12:
         // persist both toggles as one byte each
         byte[] settings = new byte[2];
         // 1 means on and 0 off; index 0 holds sound and index 1 vibrate.
         settings[0] = (byte)(GameSettings.soundEnabled ? 1 : 0);
         settings[1] = (byte)(GameSettings.vibrateEnabled ? 1 : 0);
         MathUtil.saveBytes("MAIN_SOUND", settings);
         // Falls through into the empty default, which ends the switch.
         clearPending();
      default:
      }
   }

   public void update(Graphics2 g) {
      GameCanvas.clipToScreen(g);
      int y = this.top;
      int x = this.left + 20;
      PanelRenderer.drawVerticalBar(g, GameConfig.centerX - this.currentWidth / 2, y,
            this.currentWidth, this.height);
      // Everything drawn after this, buttons included, is clipped to a currentWidth strip around
      // centerX.
      g.setClip(GameConfig.centerX - this.currentWidth / 2, 0, this.currentWidth,
            GameConfig.screenHeight);
      y += 12;
      g.setColor(-805042);
      g.fillRoundRect(this.left + 10, y, this.width - 20, 16, 4, 4);
      y += 3;
      PanelRenderer.drawOutlinedText(g, Strings.optionsTitle, this.left + this.width / 2, y, 2, 6, 5);
      y += this.rowHeight;
      if (GameCanvas.canShowMenu()) {
         // The highlight moves down one rowHeight per selected row, starting a quarter row above
         // the first label.
         g.setColor(-2458);
         g.fillRect(x - this.rowHeight / 2 + this.padding / 2, y - this.rowHeight / 4
               - 1 + this.selectedRow * this.rowHeight, 58 + this.rowHeight
               - this.padding / 2, this.rowHeight);
      }

      g.drawImage(PanelRenderer.checkboxImage, x, y + 5, 3);
      GameFont.textFont.drawString(g, Strings.soundLabel, x + 12, y, 0);
      if (GameSettings.soundEnabled) {
         PanelRenderer.checkMark.paint(2, x, y + 5, 0, 3, g);
      }

      y += this.rowHeight;
      g.drawImage(PanelRenderer.checkboxImage, x, y + 5, 3);
      if (GameSettings.vibrateEnabled) {
         PanelRenderer.checkMark.paint(2, x, y + 5, 0, 3, g);
      }

      GameFont.textFont.drawString(g, Strings.vibrateLabel, x + 12, y, 0);
      if (this.items != null) {
         for (int i = 0; i < this.items.size(); ++i) {
            Actor button = (Actor)this.items.get(i);
            button.layout(g, button.anchorX, button.anchorY);
         }

      }
   }

   public void onShow() {
      // refresh runs even while closing.
      this.refresh();
      if (this.closing) {
         this.updateClosing();
         return;
      }

      this.updateOpening();
      if (GameCanvas.canShowMenu()) {
         this.handleKeyButtons();
      }

      this.handleClick();
   }

   public void handleKeyButtons() {
      if (GameCanvas.isActionGroupHeld(1)) {
         if (this.selectedRow > 0) {
            --this.selectedRow;
         }

         GameCanvas.releaseActionGroup(1);
      } else if (GameCanvas.isActionGroupHeld(3)) {
         // Keeps selectedRow within 0 and 1, since down only steps from 0 or below.
         if (this.selectedRow <= 0) {
            ++this.selectedRow;
         }

         GameCanvas.releaseActionGroup(3);
      } else if (!GameCanvas.isActionGroupHeld(0) && !GameCanvas.isActionGroupHeld(2)) {
         if (GameCanvas.keyDown[5]) {
            GameCanvas.clearKey(5);
            if (this.items != null && this.focusIndex < this.items.size()) {
               ((Actor)this.items.get(this.focusIndex)).activate();
            }
         }
      } else {
         // left/right toggles the option in the selected row
         if (this.selectedRow == 0) {
            GameSettings.soundEnabled = !GameSettings.soundEnabled;
         } else if (this.selectedRow == 1) {
            GameSettings.vibrateEnabled = !GameSettings.vibrateEnabled;
         }

         // Both groups are released, whichever one triggered the toggle.
         GameCanvas.releaseActionGroup(0);
         GameCanvas.releaseActionGroup(2);
      }

      this.handleLeftInput();
   }

   public void handleClick() {
      int x = this.left + 10;
      // The first row's hit box starts at top + 15 + rowHeight - rowHeight / 4, which is top + 36
      // with rowHeight 28, just above the label at top + 43. The second row starts one rowHeight
      // lower, and both are 80 wide.
      int y = this.top + 15 + this.rowHeight - this.rowHeight / 4;
      if (GameCanvas.wasReleasedIn(x, y, 80, this.rowHeight)) {
         GameSettings.soundEnabled = !GameSettings.soundEnabled;
      } else if (GameCanvas.wasReleasedIn(x, y + this.rowHeight, 80, this.rowHeight)) {
         GameSettings.vibrateEnabled = !GameSettings.vibrateEnabled;
      }

      // Base handling runs after the toggles are checked.
      super.handleClick();
   }
}
