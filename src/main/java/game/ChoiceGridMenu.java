/*
 * Shows a centred dialog of three option rows and keeps the chosen column of each row in the
 * static selections array. onEnter builds the option grid, sizes the panel and adds a close
 * button. Each tick, onTick grows or shrinks the panel and routes key and pointer input, and
 * update paints labels, cell icons and check marks from the same grid. Keys move a row cursor
 * (cursorX) and step that row's choice, while a tap on a cell picks it directly; both show the
 * option's text through setHint. The close button turns on Player.autoPickup, starts the shrink
 * and saves the data files.
 */
package game;

import com.dorverio.onepiece2.ActorList;
import com.dorverio.onepiece2.Canvas2;
import com.dorverio.onepiece2.Fonts;
import com.dorverio.onepiece2.GameImage;
import com.dorverio.onepiece2.Screen;

public final class ChoiceGridMenu extends MessageDialog {
  private int[][] grid;
  /**
   * Chosen column for each of the three rows, indexed by row. It is static, so a choice outlives
   * the dialog that made it.
   */
  public static int[] selections;
  
  /**
   * Vertical distance between rows. It also sets the height of the cursor highlight and of each
   * cell's hit box.
   */
  private int rowHeight;

  static {
    Static.regClass(61);
    cinitclone();
  }

  /**
   * Starts every row at column 0. It must run again after clears before the menu is shown, because
   * drawing and input index this array.
   */
  public static void cinitclone() {
    selections = new int[3];
  }

  /**
   * Action 6 is the id onEnter gives the close button.
   */
  public final void onScroll(int action, int index) {
    switch (action) {
    case 6:
      Player.autoPickup = true;
      this.closing = true;
      DataFiles.save();
      break;
    default:
      break;
    }
  }

  public final void onEnter() {
    // One cell per option of Strings.pickOptions' rows (items, potions, beri), which selections
    // index; each value is the cell's frame in the two-frame automphp sheet, 1 for the row's last
    // option, which picks nothing.
    grid = new int[][] { { 0, 0, 0, 1 }, { 0, 0, 0, 1 }, { 0, 1 } };
    this.font = Fonts.normal;
    reset();
    this.items = new ActorList();
    Widget closeBtn = new Widget(Strings.close, 6, this);
    this.items.add(closeBtn);
    this.lowerRightBtn = closeBtn;
    // Clamps the panel width to 190..210. For example, a logical width of 240 gives 210, and 176
    // gives 190.
    this.targetWidth = Screen.logicalWidth;
    if (this.targetWidth > 210) {
      this.targetWidth = 210;
    }
    if (this.targetWidth < 190) {
      this.targetWidth = 190;
    }
    this.width = this.targetWidth;
    this.panelWidth = 5;
    this.rowHeight = 28;
    this.itemHeight = 26;
    // itemHeight is used as the horizontal step between cells. Narrower panels get 20 instead of
    // 26 so a four-cell row still fits.
    if (this.targetWidth < 210) {
      this.itemHeight = 20;
    }
    this.height = 160;
    this.posX = Screen.halfWidth - this.targetWidth / 2;
    this.posY = Screen.halfHeight - this.height / 2 - 5;
    if (GameState.hasTouch) {
      this.borderSize = 28;
    }
    layoutItems(-2, false);
  }

  public final void update(Canvas2 g) {
    GameState.translateGraphics(g);
    int currentY = this.posY;
    int contentX = this.posX + 15;
    PanelSkin.drawScrollFrame(g, Screen.halfWidth - this.panelWidth / 2, currentY, this.panelWidth, this.height);
    g.setClip(Screen.halfWidth - this.panelWidth / 2, 0, this.panelWidth, Screen.logicalHeight);
    currentY += 12;
    g.setColor(-805042);
    g.fillRoundRect(this.posX + 10, currentY, this.targetWidth - 20, 16, 4, 4);
    currentY += 3;
    PanelSkin.drawGlowText(g, Strings.autoMenuTitle, this.posX + this.targetWidth / 2, currentY, 2, 6, 5);
    // First row baseline is posY + 43, the same value updateButtons computes, so drawn cells and
    // hit boxes line up.
    int rowY = currentY + this.rowHeight;
    if (GameState.isTouchAllowed()) {
      // Highlights the row under cursorX. It is widened by borderSize on each side when touch is
      // present.
      int highlightY = rowY - this.rowHeight / 4 - 1;
      int highlightHeight = this.targetWidth - 12 * 3;
      g.setColor(-2458);
      g.fillRect(contentX + 3 - this.borderSize, highlightY + this.cursorX * this.rowHeight, highlightHeight + this.borderSize * 2, this.rowHeight);
    }
    for (int row = 0; row < grid.length; row++) {
      int cellX = contentX + 70;
      Fonts.small.drawString(g, Strings.autoRowLabels[row], cellX - 14, rowY, 1);
      for (int col = 0; col < grid[row].length; col++) {
        // Marks the chosen cell by drawing the check mark under the cell's icon.
        if (col == selections[row]) {
          PanelSkin.checkMark.drawFrame(2, cellX, rowY + 6, 0, 3, g);
        }
        // The icon sheet is loaded the first time it is needed. The cell reached on that pass is
        // not drawn until the next frame.
        if (MessageDialog.pendingSprite == null) {
          MessageDialog.pendingSprite = new TiledImage(GameImage.loadFromResource("/interface/automphp.png"), 20, 20);
        } else {
          MessageDialog.pendingSprite.drawFrame(grid[row][col], cellX, rowY + 6, 0, 3, g);
        }
        cellX += this.itemHeight;
      }
      rowY += this.rowHeight;
    }
    paintHint(g);
    if (this.items != null) {
      for (int i = 0; i < this.items.size(); i++) {
        Widget btn = (Widget) this.items.get(i);
        btn.render(g, btn.posX, btn.posY);
      }
    }
  }

  public final void onTick() {
    tickHint();
    if (this.closing) {
      shrink();
    } else {
      grow();
      if (GameState.isTouchAllowed()) {
        handleLeftInput();
      }
      updateButtons();
    }
  }

  public final void handleLeftInput() {
    if (GameState.isActionHeld(1)) {
      if (cursorX > 0) {
        cursorX--;
      }
      GameState.clearActionKeys(1);
    } else if (GameState.isActionHeld(3)) {
      // Row cursor stays within 0..2, matching the three rows of grid and selections.
      if (cursorX < 2) {
        cursorX++;
      }
      GameState.clearActionKeys(3);
    } else if (GameState.isActionHeld(0)) {
      moveSelection(-1);
      GameState.clearActionKeys(0);
    } else if (GameState.isActionHeld(2)) {
      moveSelection(1);
      GameState.clearActionKeys(2);
    } else if (GameState.keyHeld[5]) {
      GameState.clearHeldKey(5);
      if (this.items != null && selectedIndex < this.items.size()) {
        ((Widget) this.items.get(selectedIndex)).onClick();
      }
    }
  }

  private void moveSelection(int direction) {
    // Steps the choice and clamps it to the row. For example, on the last row (2 cells) a choice
    // of 1 plus 1 gives 2, which is clamped back to 1.
    selections[cursorX] += direction;
    if (selections[cursorX] > grid[cursorX].length - 1) {
      selections[cursorX] = grid[cursorX].length - 1;
    }
    if (selections[cursorX] < 0) {
      selections[cursorX] = 0;
    }
    setHint(Strings.pickOptions[cursorX][selections[cursorX]]);
  }

  public final void updateButtons() {
    int currentY = this.posY;
    int contentX = this.posX + 15;
    currentY += 15;
    int rowY = currentY + this.rowHeight;
    for (int row = 0; row < grid.length; row++) {
      int cellX = contentX + 70;
      for (int col = 0; col < grid[row].length; col++) {
        // Hit box is itemHeight wide and centred on cellX, and rowHeight tall and centred on the
        // icon's y.
        if (GameState.isClickedInRect(cellX - this.itemHeight / 2, rowY + 6 - this.rowHeight / 2, this.itemHeight, this.rowHeight)) {
          selections[row] = col;
          GameState.pointerClicked = false;
          setHint(Strings.pickOptions[row][col]);
          // Returns after a hit, so the click is consumed and the dialog's own buttons are not
          // checked on this tick.
          return;
        }
        cellX += this.itemHeight;
      }
      rowY += this.rowHeight;
    }
    super.updateButtons();
  }

  /**
   * Drops the choices. cinitclone must be called before the menu is used again.
   */
  public static void clears() {
	    selections = null;
	  }
}
