/*
 * Shows a modal grid of numbered slots, one per byte of the array passed to initialize, with each
 * byte picking the tone of its number. initialize sizes the grid at up to five columns of 30-pixel
 * cells, centres it, and makes it scroll once the rows need more than 140 pixels. Keys, taps and
 * drags move cursorX, and confirming sends the selected index through PacketSender in one of two
 * packet forms chosen by dialogMode, then closes all popups. initialize must run before update or
 * onTick, because they read the sizes, slotStates and scroller it sets up.
 */
package game;

import com.dorverio.onepiece2.Canvas2;
import com.dorverio.onepiece2.Fonts;
import com.dorverio.onepiece2.Screen;

public final class ItemGridScreen extends MessageDialog
{
  private byte[] slotStates;
  private Widget confirmButton;

  private int columns = 0;
  private int rowSpacing;
  private int cellSize;

  private int maxHeight;

  private byte dialogMode = 0;
  private int holdTimer = 0;

  /**
   * Worked sizes: 12 entries give 5 columns, width 150 and height ((12-1)/5+1)*30 = 90 with no
   * scrolling; 30 entries need 180 pixels, so height is capped at 140 and the scroll range is 40;
   * 2 entries give width 60, raised to 120.
   */
  public final void initialize(byte[] trash, byte mode)
  {
    slotStates = trash;
    dialogMode = mode;

    titleText = Strings.bu;

    if (mode == 1) {
      titleText = Strings.fF;
    }
    font = Fonts.normal;
    reset();

    this.panelWidth = 5;
    this.itemHeight = 30;
    this.rowSpacing = 30;
    this.cellSize = 24;
    this.maxHeight = 120;
    this.columns = 5;

    // An empty array keeps 5 columns, and since (0 - 1) / 5 is 0 in Java the height still comes
    // out as one 30-pixel row.
    if (this.columns > trash.length && trash.length > 0) {
      this.columns = trash.length;
    }
    // This tracker is built from the size and position before they are recomputed below, and it is
    // replaced only when the grid needs to scroll.
    this.scroller = new MotionTracker(this.posX, this.posY, this.width, this.height, 0, 0, 0, true);

    this.width = (this.columns * this.itemHeight);
    if (this.width < 120) {
      this.width = 120;
    }

    // maxHeight is the width of the title bar drawn in update, kept 20 pixels narrower than the
    // panel, so 120 becomes 100 for a 120-wide panel.
    if (this.maxHeight > this.width - 20) {
      this.maxHeight = (this.width - 20);
    }
    this.targetWidth = this.width;
    this.posX = (Screen.halfWidth - this.width / 2);

    this.height = ((trash.length - 1) / this.columns + 1) * this.rowSpacing;
    this.confirmButton = new Widget(Strings.confirm, 0, this);
    this.focusItem = new Widget(Strings.close, 1, this);

    if (this.height > 140) {
      int totalHeight = this.height;
      this.height = 140;
      this.posY = (Screen.halfHeight - this.height / 2 - 5);
      this.scroller = new MotionTracker(this.posX, this.posY, this.width, 140, 0, 0, totalHeight - 140, true);
    } else {
      this.posY = (Screen.halfHeight - this.height / 2 - 5);
    }

    // Without touch the soft keys map to close and confirm; with touch the cursor starts on slot 0
    // only when touch is allowed, and the close widget sits at the right end of the title bar.
    if (!GameState.hasTouch) {
      this.rightBtn = this.focusItem;
      this.leftBtn = this.confirmButton;
    } else {
      if (GameState.isTouchAllowed()) {
        this.cursorX = 0;
      } else {
        this.cursorX = -1;
      }
      this.focusItem.setLabelAndSprite(this.posX + this.targetWidth / 2 + this.maxHeight / 2, this.posY - 20 + 8, MenuPanel.leftBar, "");
    }

    this.lowerLeftBtn = this.focusItem;
    this.lowerRightBtn = this.confirmButton;
    // Cleared so that a click still pending when the dialog opens is not handled by updateButtons
    // as a slot choice.
    GameState.pointerClicked = false;
  }

  /**
   * Action 0 is confirm and action 1 is close, matching the ids given to the widgets in
   * initialize; a confirm with cursorX out of range, such as -1 after a drag, sends nothing but
   * still closes.
   */
  public final void onScroll(int action, int params)
  {
    byte senderKey;
    switch (action) {
    case 0:
      if ((cursorX >= 0) && (cursorX < slotStates.length)) {
        if (dialogMode == 0) {
          PacketSender.getInstance().sendByteFlagPair((byte)0, (byte)cursorX);
        } else if (dialogMode == 1) {
          // In mode 1 the cursor of GameState.rightMenu is sent along when that menu is the
          // current stage, and -1 otherwise.
          senderKey = -1;
          if (GameState.stage == GameState.rightMenu)
            senderKey = (byte)GameState.rightMenu.cursor;
          PacketSender.getInstance().sendByteByteShort((byte)1, senderKey, (short)cursorX);
        }

      }

      GameState.closeAllPopups();
      break;
    case 1:
      GameState.closeAllPopups();
    }

    super.onScroll(action, params);
  }

  public final void update(Canvas2 graphics)
  {
    GameState.translateGraphics(graphics);

    int gridTop = this.posY + 4; int gridLeft = this.posX + 4;

    // The frame reaches 32 pixels above the grid to hold the title bar and the title text.
    PanelSkin.drawScrollFrame(graphics, this.posX - 5, this.posY - 32, this.targetWidth + 10, this.height + 44);

    graphics.setColor(-805042);
    graphics.fillRoundRect(this.posX + this.targetWidth / 2 - this.maxHeight / 2, this.posY - 20, this.maxHeight, 16, 4, 4);

    PanelSkin.drawGlowText(graphics, this.titleText, this.posX + this.targetWidth / 2, this.posY - 18, 2, 6, 5);

    graphics.setClip(Screen.halfWidth - this.targetWidth / 2, this.posY, this.targetWidth, this.height);
    // Rows are shifted up by the scroller offset inside the clip, so only the visible part of the
    // grid is drawn.
    graphics.translate(0, -this.scroller.current);

    for (int i = 0; i < slotStates.length; i++) {
      // Slot i sits at column i % columns and row i / columns; with 5 columns slot 7 is column 2,
      // row 1, 60 and 30 pixels from the grid's corner. The cursor's box uses style 1.
      PanelSkin.drawGaugeBox(graphics, gridLeft + i % this.columns * this.itemHeight, gridTop + i / this.columns * this.rowSpacing, this.cellSize, this.cellSize, this.cursorX == i ? 1 : 0);

      // States 1, 2 and 3 select tones 3, 6 and 2; any other value uses tone 1.
      int tone = 1;
      if (slotStates[i] == 1)
        tone = 3;
      else if (slotStates[i] == 2)
        tone = 6;
      else if (slotStates[i] == 3) {
        tone = 2;
      }

      PanelSkin.drawGlowText(graphics, new StringBuffer().append(i + 1).toString(), gridLeft + i % this.columns * this.itemHeight + this.cellSize / 2, gridTop + i / this.columns * this.rowSpacing + GameState.fontHeight / 2, 2, tone, 7);
    }

    GameState.translateGraphics(graphics);

    drawFrame(graphics);

    if (GameState.hasTouch)
      this.focusItem.render(graphics, this.focusItem.posX, this.focusItem.posY);
  }

  public final void onTick()
  {
    this.scroller.settle();
    handleLeftInput();
    updateButtons();

    // A press inside the grid sets holdTimer to 10, so on touch devices the highlight clears ten
    // ticks after the last press.
    if (this.holdTimer > 0) {
      this.holdTimer -= 1;
      if ((GameState.hasTouch) && (this.holdTimer == 0)) {
        this.cursorX = -1;
      }
    }
  }

  public final void handleLeftInput()
  {
    boolean hasInput = false;

    // Actions 2 and 0 step by one slot and 3 and 1 by a whole row, while key 5 confirms at once.
    if (GameState.isActionHeld(2)) {
      this.cursorX += 1;
      GameState.clearActionKeys(2);
      hasInput = true;
    } else if (GameState.isActionHeld(0)) {
      this.cursorX -= 1;
      GameState.clearActionKeys(0);
      hasInput = true;
    } else if (GameState.isActionHeld(3)) {
      this.cursorX += this.columns;
      GameState.clearActionKeys(3);
      hasInput = true;
    } else if (GameState.isActionHeld(1)) {
      this.cursorX -= this.columns;
      GameState.clearActionKeys(1);
      hasInput = true;
    } else if (GameState.keyHeld[5]) {
      this.confirmButton.onClick();
      GameState.clearHeldKey(5);
    }

    if (hasInput) {
      // The cursor is clamped to the slot range before the scroll target is set; for example,
      // cursor 17 with 5 columns is row 3, which gives a target of 90 - 140/2 = 20.
      this.cursorX = PanelSkin.clampCoordinate(this.cursorX, slotStates.length - 1, true);
      // The scroll target follows the cursor's row.
      this.scroller.setPosition(this.cursorX / this.columns * this.rowSpacing - this.height / 2);
    }

    super.handleLeftInput();
  }

  public final void updateButtons()
  {
    this.focusItem.updateHover();

    if ((GameState.pointerPressed) && 
      (GameState.isPointerInRect(this.posX, this.posY, this.width, this.height))) {
      int slotIndex;
      // The index combines the column from x with the row from y plus the scroll offset: 70 pixels
      // right and 40 down with offset 20 gives column 2 and row 2, which is slot 12 with 5
      // columns.
      if ((slotIndex = (GameState.pointerX - this.posX) / this.itemHeight + (GameState.pointerY - this.posY + this.scroller.current) / this.rowSpacing * this.columns) >= 0)
      {
        if (slotIndex < slotStates.length) {
          this.cursorX = slotIndex;
          this.holdTimer = 10;
        }
      }
    }

    // A drag cancels the highlight and the hold timer, so scrolling does not leave a slot chosen.
    if (GameState.pointerDragged) {
      this.holdTimer = 0;
      this.cursorX = -1;
    }

    // A completed click on a valid slot confirms the slot set by the press, and the click flag is
    // cleared even when the index falls outside the slots.
    if (GameState.isClickedInRect(this.posX, this.posY, this.width, this.height)) {
      int slotIndex;
      if (((slotIndex = (GameState.pointerX - this.posX) / this.itemHeight + (GameState.pointerY - this.posY + this.scroller.current) / this.rowSpacing * this.columns) >= 0)
        && (slotIndex < slotStates.length)) {
        this.confirmButton.onClick();
      }
      GameState.pointerClicked = false;
    }

    this.scroller.updateX();
    super.updateButtons();
  }
}
