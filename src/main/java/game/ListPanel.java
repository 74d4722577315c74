/*
 * Provides one shared panel, created lazily by getInstance, with a header row of two counters and
 * a mode toggle above a scrolling list of Player.trashList entries drawn as labelled progress
 * bars. layoutList must run before update, onTick or input handling, since they read the
 * MotionTracker it creates; it also shrinks the panel to fit the list. Choosing an entry by key,
 * or by tap when Player.stateFlags is positive, sends its type through PacketSender. The close
 * button asks the player object to open.
 */
package game;

import com.dorverio.onepiece2.Canvas2;
import com.dorverio.onepiece2.Fonts;
import com.dorverio.onepiece2.Screen;

public final class ListPanel extends GameScreen2
{
  private int width = Screen.logicalWidth - 10;
  private int height = Screen.logicalHeight - 10;

  private int x;
  private int y;
  private int rowHeight;
  private int selected;

  private static ListPanel instance;

  private MotionTracker list;
  private Widget okButton;

  public static ListPanel getInstance()
  {
    if (instance == null) {
      instance = new ListPanel();
    }
    return instance;
  }

  /**
   * The panel is 10 pixels smaller than the logical screen, capped at 180 by 240, and centred;
   * touch devices use 24-pixel rows and key devices 20.
   */
  public ListPanel() {
    if (width > 180) {
      width = 180;
    }
    if (height > 240) {
      height = 240;
    }

    x = (Screen.halfWidth - width / 2);
    y = (Screen.halfHeight - height / 2);
    rowHeight = 24;

    if (!GameState.hasTouch) {
      rowHeight = 20;
    }

    okButton = new Widget(Strings.close, 0, this);
    if (GameState.hasTouch)
      okButton.setLabelAndSprite(x - 14 + width, y + 14, MenuPanel.rightBar, "");
    this.rightBtn = okButton;
    this.lowerLeftBtn = okButton;
  }

  /**
   * Only action 0, the id given to the close button, is handled.
   */
  public final void onScroll(int action, int params)
  {
    switch (action) {
    case 0:
      GameState.player.open();
    }
  }

  public final void layoutList() {
    // The fitted height is two header rows plus the entries plus a quarter-row margin, so 3
    // entries at 24 pixels give 5*24 + 6 = 126. It only ever shrinks, so on this shared instance a
    // height fitted to a short list stays in place for later, longer lists.
    if (this.height > (Player.trashList.size() + 2) * this.rowHeight + this.rowHeight / 4) {
      this.height = ((Player.trashList.size() + 2) * this.rowHeight + this.rowHeight / 4);
    }
    // The list area starts two line heights below the top, and the tracker's max is the entries'
    // total height minus that visible area, so it is zero or negative when everything fits.
    this.list = new MotionTracker(this.x, this.y + (GameState.lineHeight << 1), this.width, this.height - (GameState.lineHeight << 1), this.rowHeight, Player.trashList.size(), Player.trashList.size() * this.rowHeight - (this.height - (GameState.lineHeight << 1)), true);
  }

  public final void update(Canvas2 graphics)
  {
    // The parent screen is drawn first, so the panel appears over it.
    if (parent != null) {
      parent.update(graphics);
    }
    GameState.translateGraphics(graphics);

    PanelSkin.drawTiledPanel(graphics, this.x, this.y, this.width, this.height);

    int centerY = this.y + this.rowHeight;

    boolean toggleHighlight = false;

    // Arrows on each side of the toggle carry the hero's masteryLevel and Player.stateFlags, and
    // the toggle shows frame 0 when serverMode is 0 and frame 1 otherwise.
    PanelSkin.arrowSprite.drawFrame(0, this.x + this.width / 2 - PanelSkin.toggle.frameWidth / 2 - 12, centerY, 0, 3, graphics);

    PanelSkin.arrowSprite.drawFrame(1, this.x + this.width / 2 + PanelSkin.toggle.frameWidth / 2 + 12, centerY, 0, 3, graphics);

    Fonts.bold.drawString(graphics, new StringBuffer(String.valueOf(BattleScene.hero.masteryLevel)).toString(), this.x + this.width / 2 - PanelSkin.toggle.frameWidth / 2 - 12 + 1, centerY - 5, 2);

    Fonts.normal.drawString(graphics, new StringBuffer(String.valueOf(Player.stateFlags)).toString(), this.x + this.width / 2 + PanelSkin.toggle.frameWidth / 2 + 12 + 1, centerY - 5, 2);

    PanelSkin.toggle.drawFrame(GameState.serverMode == 0 ? 0 : 1, this.x + this.width / 2, centerY, 0, 3, graphics);

    int rowY = centerY + (this.rowHeight + this.rowHeight / 4);

    if (Player.trashList != null) {
      graphics.setClip(this.x, rowY - this.rowHeight / 4, this.width, this.height - (GameState.lineHeight << 1) - this.rowHeight / 4);
      if (this.list.max != 0) {
        graphics.translate(0, -this.list.current);
      }

      int start;
      // Only rows near the view are drawn, starting two rows above the first visible one: an
      // offset of 120 with 24-pixel rows gives start 3. end adds height / rowHeight + 1 rows and
      // is capped at the list size.
      if ((start = this.list.current / this.rowHeight - 2) < 0) {
        start = 0;
      }
      rowY += start * this.rowHeight;

      int end;
      if ((end = this.height / this.rowHeight + 1 + start) >= Player.trashList.size()) {
        end = Player.trashList.size();
      }

      for (int i = start; i < end; i++) {
        Triple trash;
        Fonts.small.drawString(graphics, new StringBuffer(String.valueOf(ItemEntry.statTypes[(trash = (Triple)Player.trashList.get(i)).type].label)).append(": ").toString(), this.x + 80, rowY - 4, 1);

        toggleHighlight = false;
        // The selected row's bar is highlighted only when GameState.isTouchAllowed() is true.
        if ((i == this.selected) && (GameState.isTouchAllowed())) {
          toggleHighlight = true;
        }
        HudPanel.drawProgressBar(graphics, this.x + 80, rowY - 4, this.width - 90, trash.count, trash.index, toggleHighlight);

        rowY += this.rowHeight;
      }
    }

    GameState.translateGraphics(graphics);

    if ((!GameState.lowGraphic) && (PanelSkin.icons != null)) {
      graphics.drawImage(PanelSkin.icons[8], this.x + this.width - 36, this.y + this.height - 36, 0);
    }

    if (GameState.hasTouch) {
      this.okButton.render(graphics, this.okButton.posX, this.okButton.posY);
    } else {
      super.drawFrame(graphics);
    }
  }

  public final void onTick() {
    // The tracker settles only when there is something to scroll, and the parent keeps ticking
    // beneath the panel.
    if (this.list.max > 0) {
      this.list.settle();
    }
    if (parent != null)
      parent.onTick();
  }

  public final void handleLeftInput() {
    boolean hasInput = false;

    if (GameState.isActionHeld(1)) {
      this.selected -= 1;
      GameState.clearActionKeys(1);
      hasInput = true;
    } else if (GameState.isActionHeld(3)) {
      this.selected += 1;
      GameState.clearActionKeys(3);
      hasInput = true;
    } else if (GameState.keyHeld[5]) {
      GameState.clearHeldKey(5);
      selectEntry(this.selected);
    }

    if (hasInput) {
      // The selection is clamped to the list, and the list scrolls to centre the selected row only
      // when it can scroll.
      this.selected = PanelSkin.clampCoordinate(this.selected, Player.trashList.size() - 1, false);
      if (this.list.max > 0) {
        this.list.setPosition(this.selected * this.rowHeight - this.list.height / 2);
      }
    }

    super.handleLeftInput();
  }

  public final void updateButtons() {
    if (this.list.max > 0) {
      this.list.updateX();
    }
    super.updateButtons();

    if (GameState.pointerClicked) {
      // Row hits are measured from one and a half rows below the top plus the scroll offset: with
      // y at 40, 24-pixel rows and offset 0, a tap at y 100 gives (100 - 76) / 24 = 1, the second
      // entry.
      int rowY = this.y + (this.rowHeight << 1) - this.rowHeight / 2;

      if (GameState.isPointerInRect(this.x, this.y, this.width, this.height)) {
        int index;
        if ((GameState.pointerY - (rowY - this.list.current) >= 0)
          && ((index = (GameState.pointerY - (rowY - this.list.current)) / this.rowHeight) < Player.trashList.size())) {
          this.selected = index;
          // A tap always moves the selection, but it sends the entry only when Player.stateFlags
          // is positive.
          if (Player.stateFlags > 0) {
            selectEntry(this.selected);
          }
        }
        // Any click inside the panel is consumed, even one that hits no row.
        GameState.pointerClicked = false;
      }
    }
  }

  /**
   * An out-of-range index sends nothing; otherwise the entry's type is sent as a short after the
   * byte 0.
   */
  private static void selectEntry(int index)
  {
    if ((index >= 0) && (index < Player.trashList.size())) {
      Triple entry = (Triple)Player.trashList.get(index);
      PacketSender.getInstance().sendByteShortH((byte)0, (short)entry.type);
    }
  }

  public static void cinitclone()
  {
  }

  public static void clears()
  {
    instance = null;
  }

  static {
    Static.regClass(43);
    cinitclone();
  }
}
