/*
 * A popup with three rows of icon choices, where the chosen column of each row is kept in the
 * static selectedIndices array, one entry per row. open() lays out a fixed-size panel centred on
 * screen. drawPopup paints a title, a label and a strip of icons for each row, with a marker on
 * the chosen icon. update() sends key presses through navigate() and pointer taps through
 * updateItems(); both store the new choice and pass the matching Strings.rowActions entry to
 * setOptions. The confirm button's command 6 flags the auto configuration as changed, closes the
 * popup and resets AccountState.
 */
package unnamed;

import com.dorverio.onepiece.Graphics2;
import com.dorverio.onepiece.ObjectList;
import com.dorverio.onepiece.Screen;
import com.dorverio.onepiece.SpriteImage;
import com.dorverio.onepiece.TextStyle;

public final class ItemGridScreen extends Popup {
    /**
     * Icon frame numbers per row, passed to drawFrame; the row lengths (4, 4, 2) also bound the
     * column each row can select.
     */
    private int[][] options;
    /**
     * Chosen column per row, shared by every instance because it is static. After clears() sets it
     * to null, cinitclone must run again before any drawing or input, since every path indexes it.
     */
    public static int[] selectedIndices;
    /**
     * Vertical distance between rows; rowHeight is reused as the horizontal step between icons.
     */
    private int rowHeight10;

    static {
        Static.regClass(61);
        cinitclone();
    }

    public static void cinitclone() {
        selectedIndices = new int[3];
    }

    public final void handleAction(int cmd, int param) {
       switch(cmd) {
       case 6:
          GameState.autoConfigChanged = true;
          this.closing = true;
          AccountState.reset();
          break;
       default:
       }
    }

    public final void open() {
       this.options = new int[][]{{0, 0, 0, 1}, {0, 0, 0, 1}, {0, 1}};
       this.textFont = TextStyle.IconRenderer;
       this.clearState();
       this.items = new ObjectList();
       MenuItem confirmItem = new MenuItem(Strings.confirmLabel, 6, this);
       this.items.add(confirmItem);
       this.mainButton = confirmItem;
       this.panelWidth = Screen.screenWidth;
       // The panel width is clamped to 190..210 pixels, so a 176-pixel screen still gets a
       // 190-pixel panel.
       if (this.panelWidth > 210) {
          this.panelWidth = 210;
       }

       if (this.panelWidth < 190) {
          this.panelWidth = 190;
       }

       this.targetWidth = this.panelWidth;
       // drawPopup draws the panel at currentWidth and clips to it, so the panel starts 5 pixels
       // wide.
       this.currentWidth = 5;
       this.rowHeight10 = 28;
       this.rowHeight = 26;
       // Any width below 210 spaces the icons 20 pixels apart instead of 26.
       if (this.panelWidth < 210) {
          this.rowHeight = 20;
       }

       this.panelHeight = 160;
       this.panelX = Screen.screenCenterX - this.panelWidth / 2;
       this.panelY = Screen.screenCenterY - this.panelHeight / 2 - 5;
       // padding widens the touch highlight bar in drawPopup on each side.
       if (PirateWarCanvas.hasPointerEvents) {
          this.padding = 28;
       }

       this.layoutButtons(-2, false);
    }

    public final void drawPopup(Graphics2 g) {
       PirateWarCanvas.centerCanvasView(g);
       int y = this.panelY;
       int x = this.panelX + 15;
       GameHud.drawScrollPanel(g, Screen.screenCenterX - this.currentWidth / 2, y, this.currentWidth, this.panelHeight);
       // clip to the growing panel
       g.setClip(Screen.screenCenterX - this.currentWidth / 2, 0, this.currentWidth, Screen.screenHeight);
       y += 12;
       g.setColor(-805042);
       g.fillRoundRect(this.panelX + 10, y, this.panelWidth - 20, 16, 4, 4);
       y += 3;
       GameHud.drawOutlinedText(g, Strings.titleText, this.panelX + this.panelWidth / 2, y, 2, 6, 5);
       // Baseline of the first row; each following row is rowHeight10 (28) pixels lower.
       int rowY = y + this.rowHeight10;
       if (PirateWarCanvas.isTouchControlEnabled()) {
          // Highlight bar for the focused row, where selectedIndex counts rows 0..2 and offsets
          // the bar by whole row heights.
          int highlightY = rowY - this.rowHeight10 / 4 - 1;
          int highlightWidth = this.panelWidth - 36;
          int highlightX = x + 3;
          ItemGridScreen screen = this;
          g.setColor(-2458);
          g.fillRect(highlightX - screen.padding, highlightY + screen.selectedIndex * screen.rowHeight10, highlightWidth + (screen.padding << 1), screen.rowHeight10);
       }

       for(int row = 0; row < this.options.length; ++row) {
          int cellX = x + 70;
          TextStyle.LabelRenderer.draw(g, Strings.rowLabels[row], cellX - 14, rowY, 1);

          for(int col = 0; col < this.options[row].length; ++col) {
             // The marker image is drawn before the icon, so it sits behind the chosen column.
             if (col == selectedIndices[row]) {
                g.drawImage(GameHud.hudImage2, cellX, rowY + 6, 3);
             }

             // the icon sheet is loaded on first use and drawn from the next frame on
             if (altSprite == null) {
                altSprite = new FrameImage(SpriteImage.loadFromResource("/interface/automphp.png"), 20, 20);
             } else {
                altSprite.drawFrame(this.options[row][col], cellX, rowY + 6, 0, 3, g);
             }

             cellX += this.rowHeight;
          }

          rowY += this.rowHeight10;
       }

       this.drawBase(g);
       if (this.items != null) {
          for(int i = 0; i < this.items.size(); ++i) {
                MenuItem item;
                (item = (MenuItem)this.items.get(i)).draw(g, item.anchorX, item.anchorY);
          }

       }
    }

    /**
     * While closing only the base update runs, so keys and taps are ignored during the close.
     */
    public final void update() {
       this.updateAnimation();
       if (this.closing) {
          this.updateBase();
       } else {
          this.updateButtons();
          if (PirateWarCanvas.isTouchControlEnabled()) {
             this.navigate();
          }

          this.updateItems();
       }
    }

    /**
     * Keys 1 and 3 move the focused row within 0..2, keys 0 and 2 step the choice in that row, and
     * held key 5 activates the current button. Only the first matching key in this order is
     * handled per call, and it is cleared so one press acts once.
     */
    public final void navigate() {
       if (PirateWarCanvas.isKeyPressed(1)) {
          if (this.selectedIndex > 0) {
             --this.selectedIndex;
          }

          PirateWarCanvas.clearKeyPressed(1);
       } else if (PirateWarCanvas.isKeyPressed(3)) {
          if (this.selectedIndex < 2) {
             ++this.selectedIndex;
          }

          PirateWarCanvas.clearKeyPressed(3);
       } else if (PirateWarCanvas.isKeyPressed(0)) {
          this.changeIndex(-1);
          PirateWarCanvas.clearKeyPressed(0);
       } else if (PirateWarCanvas.isKeyPressed(2)) {
          this.changeIndex(1);
          PirateWarCanvas.clearKeyPressed(2);
       } else if (PirateWarCanvas.keyHeld[5]) {
          PirateWarCanvas.clearKeyHeldOne(5);
          if (this.items != null && this.buttonIndex < this.items.size()) {
             ((MenuItem)this.items.get(this.buttonIndex)).activate();
          }
       }

    }

    /**
     * Clamps instead of wrapping: stepping left from column 0 stays at 0, and stepping right in
     * the two-entry last row stops at 1.
     */
    private void changeIndex(int delta) {
       selectedIndices[this.selectedIndex] += delta;
       if (selectedIndices[this.selectedIndex] > this.options[this.selectedIndex].length - 1) {
          selectedIndices[this.selectedIndex] = this.options[this.selectedIndex].length - 1;
       }

       if (selectedIndices[this.selectedIndex] < 0) {
          selectedIndices[this.selectedIndex] = 0;
       }

       this.setOptions(Strings.rowActions[this.selectedIndex][selectedIndices[this.selectedIndex]]);
    }

    /**
     * Hit boxes mirror the drawing positions in drawPopup: the +1 and +14 here equal the +12 and
     * +3 offsets there. Each box is rowHeight wide and rowHeight10 tall, centred on the icon. A
     * hit consumes the tap and returns before super.updateItems, so the base class does not see
     * that tap.
     */
    public final void updateItems() {
       int y = this.panelY;
       int x = this.panelX + 15;
       ++y;
       y += 14;
       int rowY = y + this.rowHeight10;

       for(int row = 0; row < this.options.length; ++row) {
          int cellX = x + 70;

          for(int col = 0; col < this.options[row].length; ++col) {
             if (PirateWarCanvas.isPointIn(cellX - this.rowHeight / 2, rowY + 6 - this.rowHeight10 / 2, this.rowHeight, this.rowHeight10)) {
                selectedIndices[row] = col;
                PirateWarCanvas.touchTapped = false;
                this.setOptions(Strings.rowActions[row][col]);
                return;
             }

             cellX += this.rowHeight;
          }

          rowY += this.rowHeight10;
       }

       super.updateItems();
    }

	/**
	 * Releases the static selection array.
	 */
	public static void clears() {
		selectedIndices = null;
	}
 }
