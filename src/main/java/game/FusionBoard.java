/*
 * Shows a fusion panel: a scrollable grid of the entries in Player.itemList on the left half of a
 * centred frame, and a ring of slot cells on the right, with slot 0 in the middle. Key presses or
 * pointer clicks pick a grid cell, and the picked piece's extra widgets become the panel's
 * buttons. The actions for those buttons go through onScroll, which sends byte/short/byte messages
 * through PacketSender. The static slots, levelTable and costTable are shared by every instance
 * and by the static fillSlots. Each tick, onTick settles scrolling, ages effects and runs the
 * updatePhase state machine, which animates pieces into the centre slot and then resets to phase
 * 0.
 */
package game;

import com.dorverio.onepiece2.ActorList;
import com.dorverio.onepiece2.Canvas2;
import com.dorverio.onepiece2.Fonts;
import com.dorverio.onepiece2.Screen;

public class FusionBoard extends GameScreen2 {

   public int width;
   public int height;
   /**
    * Side of one square cell in pixels; 24, or 28 when GameState.hasTouch is set. It is used for
    * both the grid and the slot cells.
    */
   public int cellSize;
   /**
    * Top-left corner of the panel body, centred on the screen; originY is pushed down 5 pixels to
    * leave room for the title bar drawn above it.
    */
   public int originX;
   public int originY;
   public int padding;
   /**
    * Index into Player.itemList of the highlighted grid cell; set to -1 when a click lands inside
    * the grid but past the last item.
    */
   public int selectedIndex;
   public int gridX;
   public int gridY;
   public int gridWidth;
   public int gridHeight;
   /**
    * Cells per grid row; an exact quotient because gridWidth is rounded down to a multiple of
    * cellSize.
    */
   public int columns;
   /**
    * Top-left corner of the item card, computed by placePopup and kept at least 8 pixels inside
    * the screen.
    */
   private int popupX;
   private int popupY;
   /**
    * Pixel top-left corner of each slot cell as an [x, y] row; row 0 is the centre cell and the
    * outer rows sit around it.
    */
   public int[][] cellPositions;
   /**
    * True while the item card is drawn under the selected cell; onTick sets it after the selection
    * has stayed still for MenuPanel.closeDelay ticks, and any scroll movement clears it.
    */
   public boolean hintShown;
   /**
    * Vertical scroll state of the grid; its current value is subtracted when drawing and added
    * back when hit-testing clicks.
    */
   public MotionTracker scrollBox;
   public ActorList widgets;
   public ItemEntry selectedPiece;
   public Widget useButton;
   public Widget closeButton;
   public Widget infoButton;
   public Widget mergeButton;
   private Widget clearButton;
   public Widget backButton;
   /**
    * Static, with one entry per row of cellPositions. Index 0 is the base piece, indexes 1 and 2
    * are checked by hasIngredient, and index 3 onward is filled by fillSlots.
    */
   public static ItemEntry[] slots;
   public static LevelData[] levelTable;
   public ActorList effects;
   public String label;
   public String pendingText;
   /**
    * 0 means idle, and grid input is handled only then. updatePhase animates in 1 and 2 and counts
    * down in 3; updateMerge also counts down in 2 and 4.
    */
   public int phase;
   public int phaseTicks;
   /**
    * Any non-zero value hides the white selection frame in update.
    */
   public int locked;
   public int labelX;
   public byte mode;
   /**
    * Indexed by slots[0].level; drawPriceText shows each entry divided by 10 and divided by
    * costScale as percentages.
    */
   public static short[] costTable;
   public static short[] refundTable;
   public static FusionBoard instance4;
   public static int costScale;
   /**
    * Counts still ticks before the item card appears; it is a byte, so it is compared against
    * MenuPanel.closeDelay each tick.
    */
   private byte hintTicks;
   /**
    * Next slot index that updatePhase pulls into the centre; it starts at 1 so slot 0, the centre
    * itself, is never pulled.
    */
   private int nextSlot;
   /**
    * Tick count at which the current animation step ends; 0 means it has not been set yet in
    * updateMerge.
    */
   public int phaseLimit;


   /**
    * Sets only the counters and lists; layout fields stay zero and layoutCells is not run, so the
    * panel geometry is not usable after this constructor alone.
    */
   public FusionBoard() {
      super();
      this.selectedIndex = 0;
      this.widgets = new ActorList();
      this.effects = new ActorList();
      this.label = "";
      this.pendingText = "";
      this.phase = 0;
      this.phaseTicks = 0;
      this.locked = 0;
      this.hintTicks = 0;
      this.nextSlot = 1;
   }

   /**
    * Builds the full layout: panel size, grid geometry, scroll range, fixed buttons, then the slot
    * ring through layoutCells. The order matters because each value depends on the ones before it.
    */
   public FusionBoard(byte mode) {
      super();
      this.selectedIndex = 0;
      this.widgets = new ActorList();
      this.effects = new ActorList();
      this.label = "";
      this.pendingText = "";
      this.phase = 0;
      this.phaseTicks = 0;
      this.locked = 0;
      this.hintTicks = 0;
      this.nextSlot = 1;
      this.mode = mode;
      this.phase = 0;
      this.padding = 10;
      this.width = 290;
      this.height = 180;
      this.cellSize = 24;
      if(GameState.hasTouch) {
         this.cellSize = 28;
      }

      // Clamps the panel to the screen, leaving two text lines free vertically; for example, a
      // logicalHeight of 160 with a lineHeight of 12 limits height to 136.
      if(this.width > Screen.logicalWidth) {
         this.width = Screen.logicalWidth;
      }

      if(this.height > Screen.logicalHeight - (GameState.lineHeight << 1)) {
         this.height = Screen.logicalHeight - (GameState.lineHeight << 1);
      }

      this.originX = Screen.halfWidth - this.width / 2;
      this.originY = Screen.halfHeight - this.height / 2 + 5;
      // The grid takes half the panel width, rounded down to whole cells: a width of 290 gives
      // 145, then 144 with 24-pixel cells (6 columns), or 140 with 28-pixel cells (5 columns).
      this.gridWidth = this.width / 2;
      this.gridWidth -= this.gridWidth % this.cellSize;
      this.gridHeight = this.height - this.padding * 3;
      this.columns = this.gridWidth / this.cellSize;
      // Centres the grid in the left quarter-point of the panel; with width 290 and gridWidth 144,
      // gridX = originX + 72 - 72 = originX.
      this.gridX = this.originX + this.width / 4 - this.gridWidth / 2;
      this.gridY = this.originY + this.height / 2 - this.gridHeight / 2;
      // Pixels the grid can scroll, equal to the total row height minus the visible height. For
      // example, 40 items in 6 columns give 7 rows; 7 * 24 = 168, and 168 - 150 = 18.
      int scrollRange = ((Player.maxItems - 1) / this.columns + 1) * this.cellSize - this.gridHeight;
      this.scrollBox = new MotionTracker(this.gridX, this.gridY, this.gridWidth, this.gridHeight, 0, 0, scrollRange, true);
      // The integer codes -1, 2 and 3 match cases handled in onScroll's switch.
      this.closeButton = new Widget(Strings.close, -1, this);
      this.clearButton = new Widget(Strings.clearText, 2, this);
      this.backButton = new Widget(Strings.menu, 3, this);
      if(GameState.hasTouch) {
         // On touch screens the close button sits at the right end of the title bar, drawn with a
         // sprite and no text.
         this.closeButton.setLabelAndSprite(this.originX + this.width - 15, this.originY - 15 + 10 + 8, MenuPanel.leftBar, "");
         this.widgets.add(this.closeButton);
         PanelSkin.placeButton(this.clearButton, 2);
         this.widgets.add(this.clearButton);
         if(GameState.isTouchAllowed()) {
            this.lowerLeftBtn = this.closeButton;
            this.lowerRightBtn = this.infoButton;
         }
      } else {
         // Without touch, the close button carries a combined label, and the back and info buttons
         // are bound to the soft keys.
         this.closeButton.label = Strings.close + " " + Strings.infoText;
         this.rightBtn = this.backButton;
         this.leftBtn = this.infoButton;
      }

      // Text column just right of the grid, where drawPriceText writes the rate.
      this.labelX = this.gridX + this.gridWidth + 4;
      this.layoutCells(mode);
   }

   public final void setModeTwo() {
      GameState.offsetY = 2;
   }

   /**
    * Computes the slot ring from the space left of the panel after the grid, creates the use and
    * info buttons, and resets the static slots array. Because slots is replaced, any pieces placed
    * earlier are dropped.
    */
   public void layoutCells(byte mode) {
      // Centre of the space right of the grid: with width 290, padding 10 and gridWidth 144, the
      // free width is 116, so centerX = originX + 144 + 58.
      int centerX = this.originX + this.gridWidth + (this.width - this.padding * 3 - this.gridWidth) / 2;
      int centerY = this.originY + this.height / 2 - this.cellSize / 2 - 10;
      int angle = 270;
      int radius;
      // Radius is half the free width minus 20, for example 58 - 20 = 38. It is raised to cellSize
      // so that outer cells never overlap the centre cell.
      if((radius = (this.width - this.padding * 3 - this.gridWidth) / 2 - 20) < this.cellSize) {
         radius = this.cellSize;
      }

      // slot 0 sits in the middle, the others are placed around it
      this.cellPositions = ChaseAi.createPairTable(5, 2);
      this.cellPositions[0][0] = centerX;
      this.cellPositions[0][1] = centerY;

      // Each outer slot is a quarter turn from the previous one, starting at 270 degrees. The trig
      // result times the radius is divided by 1000, treating MathUtil's value as fixed point
      // scaled by 1000.
      for(int i = 1; i < this.cellPositions.length; ++i) {
         this.cellPositions[i][0] = centerX + MathUtil.cos(MathUtil.normalizeAngle(angle)) * radius / 1000;
         this.cellPositions[i][1] = centerY + MathUtil.sin(MathUtil.normalizeAngle(angle)) * radius / 1000;
         angle += 90;
      }

      this.useButton = new Widget(Strings.use, 0, this);
      this.infoButton = new Widget(Strings.infoText, 1, this);
      // Vertical centre for buttons along the bottom edge of the panel, 5 pixels above it.
      int buttonY = this.originY + this.height - Widget.defaultHeight / 2 - 5;
      if(GameState.hasTouch) {
         this.infoButton.setLabelAndSprite(this.cellPositions[0][0] + this.cellSize / 2, buttonY, null, this.infoButton.label);
         this.widgets.add(this.infoButton);
      }

      slots = new ItemEntry[this.cellPositions.length];
      this.label = Strings.fusionTitle;
      if(!GameState.hasTouch) {
         this.rightBtn = this.backButton;
         this.leftBtn = this.infoButton;
      }

      // At construction selectedIndex is still 0, so the first item is selected and its widgets
      // are built.
      if(this.selectedIndex >= 0) {
         this.selectIndex();
      }

   }

   /**
    * Dispatches panel actions by code. -1 returns to the parent's parent, or opens the player
    * screen when there is no parent. 0 sends a use message chosen by the piece's type and tier,
    * and value is forwarded only for type 7. 1 needs a base piece in slot 0. 2 sends a fixed
    * message. 3 opens the shared menu with the clear and close buttons.
    */
   public void onScroll(int action, int value) {
      switch(action) {
         case -1:
            if(this.parent != null) {
               this.parent.showFrom(this.parent.parent);
            } else {
               GameState.player.open();
            }
            break;
         case 0:
            if (selectedPiece != null) {
               if (this.selectedPiece.type == 3) {
                  PacketSender.getInstance().sendByteShortByte((byte)4, this.selectedPiece.typeId, (byte)0);
               } else if (this.selectedPiece.type == 7 && this.selectedPiece.isUsable()) {
                  PacketSender.getInstance().sendByteShortByte((byte)5, this.selectedPiece.typeId, (byte)value);
               } else if (selectedPiece.type == 7 && selectedPiece.tier == 3) {
                  PacketSender.getInstance().sendByteShortByte((byte)6, selectedPiece.typeId, (byte)value);
               }
            }
            break;
         case 1:
            if(this.slots[0] == null) {
               GameState.showMessage(Strings.noBaseMessage);
            } else {
               PacketSender.getInstance().sendByteShortByte((byte)1, this.slots[0].typeId, (byte)0);
            }
            break;
         case 2:
            PacketSender.getInstance().sendByteShortByte((byte)8, (short)0, (byte)0);
            break;
         case 3:
            ActorList menuItems = new ActorList();
            menuItems.add(this.clearButton);
            menuItems.add(this.closeButton);
            GameState.sharedMenu.open(menuItems, 2, Strings.infoText);
      }

   }

   /**
    * Draws the parent screen first so this panel overlays it. It then clips to the grid and
    * offsets by the scroll position, so cell coordinates below are relative to the grid's top-left
    * corner.
    */
   public void update(Canvas2 canvas) {
      if(this.parent != null) {
         this.parent.update(canvas);
      }

      GameState.translateGraphics(canvas);
      this.drawFrame2(canvas);
      canvas.setClip(this.gridX - 1, this.gridY + 1, this.gridWidth + 2, this.gridHeight - 1);
      canvas.translate(this.gridX, this.gridY);
      canvas.translate(0, -this.scrollBox.current);

      int i;
      // Cell of item i is column i % columns, row i / columns; with 6 columns and 24-pixel cells,
      // item 13 is centred at (36, 60).
      for(i = 0; i < Player.itemList.size(); ++i) {
         ItemEntry item;
         if((item = (ItemEntry)Player.itemList.get(i)).type == 3) {
            item.drawBadge(canvas, i % this.columns * this.cellSize + this.cellSize / 2, i / this.columns * this.cellSize + this.cellSize / 2, this.cellSize);
         }

         item.drawIcon(canvas, i % this.columns * this.cellSize + this.cellSize / 2, i / this.columns * this.cellSize + this.cellSize / 2, this.cellSize);
         this.drawSlotHighlight(canvas, i % this.columns * this.cellSize + 3, i / this.columns * this.cellSize + this.cellSize - 2, item);
         this.drawPieceLabel(canvas, item, i % this.columns * this.cellSize + this.cellSize / 2, i / this.columns * this.cellSize + this.cellSize / 2);
         if(this.selectedIndex == i && this.locked == 0) {
            canvas.setColor(-1);
            canvas.drawRect(i % this.columns * this.cellSize + 1, i / this.columns * this.cellSize + 1, this.cellSize - 2, this.cellSize - 2);
            if(!GameState.lowResolution) {
               canvas.drawRect(i % this.columns * this.cellSize + 2, i / this.columns * this.cellSize + 2, this.cellSize - 4, this.cellSize - 4);
            }
         }
      }

      // fill the rest of the last row with empty cells
      if(Player.maxItems % this.columns != 0) {
         // Draws blank cells from maxItems to the end of its row; with 40 items in 6 columns, 40 %
         // 6 = 4, so cells 40 and 41 are drawn.
         for(i = Player.maxItems; i < Player.maxItems + (this.columns - Player.maxItems % this.columns); ++i) {
            canvas.drawRegion(PanelSkin.cellImage, 0, 0, this.cellSize - 1, this.cellSize - 1, 0, i % this.columns * this.cellSize + 1, i / this.columns * this.cellSize + 1, 0);
         }
      }

      canvas.setColor(-2701384);

      // Vertical separators between columns, spanning every row of maxItems, not only the filled
      // ones.
      for(i = 0; i < this.columns - 1; ++i) {
         canvas.fillRect(this.cellSize + i * this.cellSize, 1, 1, this.cellSize * ((Player.maxItems - 1) / this.columns + 1));
      }

      // Horizontal separators, one more than the row count, so the bottom edge of the last row is
      // also drawn.
      for(i = 0; i <= (Player.maxItems - 1) / this.columns + 1; ++i) {
         canvas.fillRect(1, i * this.cellSize, this.gridWidth - 1, 1);
      }

      // After the grid, layers are drawn in order: layer -1 effects, overlay, slot pieces, rate
      // text, widgets, item card, base screen, currency and footer. Effects are drawn last so they
      // appear on top.
      GameState.translateGraphics(canvas);
      HudPanel.drawButtons(canvas, -HudPanel.iconX + 8, -HudPanel.iconY + 3);
      this.drawEffects(canvas, -1);
      this.drawOverlay(canvas);
      this.drawPieces(canvas);
      this.drawPriceText(canvas);
      if(this.widgets != null && GameState.isIdle()) {
         for(i = 0; i < this.widgets.size(); ++i) {
            Widget widget;
            (widget = (Widget)this.widgets.get(i)).render(canvas, widget.posX, widget.posY);
         }
      }

      // The item card is shown only in phase 0, so it never covers the slot animation.
      if(this.hintShown && this.phase == 0 && this.selectedPiece != null) {
         MenuPanel.drawItemCard(canvas, this.selectedPiece, null, (byte)0, this.popupX, this.popupY, this.selectedPiece.width, this.selectedPiece.height, false);
      }

      super.update(canvas);
      HudPanel.drawCurrency(canvas, Screen.halfWidth - HudPanel.panelWidth / 2, 0 + BattleScene.pixelShift, true, 0);
      this.drawFooter(canvas);
      this.drawEffects(canvas, 0);
   }

   /**
    * Writes the rate for the base piece's level; it draws nothing when slot 0 is empty or its
    * level is past the table. For example, a table entry of 250 with costScale 1 shows "25% +
    * 250%" when slot 1 is filled, else "25%".
    */
   public void drawPriceText(Canvas2 canvas) {
      if(this.slots[0] != null && this.slots[0].level < costTable.length) {
         if(this.slots[1] != null) {
            Fonts.normal.drawString(canvas, new StringBuffer(String.valueOf(Strings.rate)).append(costTable[this.slots[0].level] / 10).append("% + ").append(costTable[this.slots[0].level] / costScale).append("%").toString(), this.labelX, this.gridY, 0);
         } else {
            Fonts.normal.drawString(canvas, new StringBuffer(String.valueOf(Strings.rate)).append(costTable[this.slots[0].level] / 10).append("%").toString(), this.labelX, this.gridY, 0);
         }
      }

   }

   /**
    * Draws nothing in this class; update calls it after the layer -1 effects and before the slot
    * pieces.
    */
   public void drawOverlay(Canvas2 canvas) {
   }

   /**
    * Draws nothing in this class; update calls it after the currency panel, just before the final
    * effect pass.
    */
   public void drawFooter(Canvas2 canvas) {
   }

   /**
    * The outer frame extends 17 pixels above originY to hold the title bar, where the label is
    * drawn centred.
    */
   public final void drawFrame2(Canvas2 canvas) {
      PanelSkin.drawScrollFrame(canvas, this.originX, this.originY - 17, this.width, this.height + 17);
      PanelSkin.drawLevelFrame(canvas, this.gridX, this.gridY, this.gridWidth, this.gridHeight, (byte)0, 3);
      canvas.setColor(-2573687);
      canvas.fillRoundRect(this.originX + 15, this.originY - 15 + 10, this.width - 30, 16, 4, 4);
      PanelSkin.drawGlowText(canvas, this.label, this.originX + this.width / 2, this.originY - 15 + 12, 2, 6, 5);
   }

   /**
    * Draws every slot frame, but a piece only while its visible flag is false; updatePhase sets
    * the flag when the piece flies to the centre, so the slot then looks empty.
    */
   public void drawPieces(Canvas2 canvas) {
      for(int i = 0; i < this.cellPositions.length; ++i) {
         PanelSkin.drawLevelFrame(canvas, this.cellPositions[i][0], this.cellPositions[i][1], this.cellSize, this.cellSize, (byte)1, 3);
         if(this.slots[i] != null && !this.slots[i].visible) {
            this.slots[i].drawBadge(canvas, this.cellPositions[i][0] + this.cellSize / 2, this.cellPositions[i][1] + this.cellSize / 2, this.cellSize - 1);
            this.slots[i].drawWithLevel(canvas, this.cellPositions[i][0] + this.cellSize / 2, this.cellPositions[i][1] + this.cellSize / 2, this.cellSize, 0, this.slots[i].badgeIndex);
         }
      }

   }

   /**
    * Pass 0 draws effects whose layer is -1 or any value of 0 or more; any other pass draws only
    * layer -1 effects.
    */
   public final void drawEffects(Canvas2 canvas, int pass) {
      for(int i = 0; i < this.effects.size(); ++i) {
         Actor effect = (Actor)this.effects.get(i);
         if(pass == 0 && effect.layer >= 0) {
            effect.draw(canvas);
         } else if(effect.layer == -1) {
            effect.draw(canvas);
         }
      }

   }

   /**
    * Marks a grid item when slot 0, 1 or 2 holds an entry with the same typeId and type; the
    * highlight is drawn once for each matching slot.
    */
   public void drawSlotHighlight(Canvas2 canvas, int x, int y, ItemEntry item) {
      for(int i = 0; i < 3; ++i) {
         if(slots[i] != null && slots[i].typeId == item.typeId && slots[i].type == item.type) {
            canvas.drawImage(PanelSkin.highlight, x, y, 36);
         }
      }

   }

   /**
    * Draws nothing in this class; update calls it for each grid item after its highlight.
    */
   public void drawPieceLabel(Canvas2 canvas, ItemEntry item, int x, int y) {
   }

   /**
    * Runs the parent's tick first, then scrolling, the card timer, effects, the base tick and the
    * phase machine, in that order.
    */
   public void onTick() {
      if(this.parent != null) {
         this.parent.onTick();
      }

      int previous = this.scrollBox.current;
      this.scrollBox.settle();
      // The card timer only advances while the grid is neither moving nor being dragged; any
      // movement hides the card again.
      if(this.scrollBox.current == previous && !this.scrollBox.active) {
         if(this.selectedPiece != null) {
            if(!this.hintShown) {
               this.hintTicks = (byte)(this.hintTicks + 1);
               if(this.hintTicks >= MenuPanel.closeDelay) {
                  this.hintShown = true;
                  this.scrollToSelected();
               }
            } else {
               // Once the card is shown, the counter is reset so the next selection waits the full
               // delay again.
               this.hintTicks = 0;
            }
         }
      } else {
         this.hintShown = false;
      }

      for(int i = 0; i < this.effects.size(); ++i) {
         Actor effect;
         (effect = (Actor)this.effects.get(i)).update();
         if(effect.finished) {
            this.effects.remove(effect);
            // Steps back after a removal so the entry that moved into index i is not skipped.
            --i;
         }
      }

      super.onTick();
      this.updatePhase();
   }

   /**
    * Anchors the card just under the selected cell's row, 4 pixels below it. For example, row 2
    * with 24-pixel cells and a scroll of 18 gives gridY + 72 - 18 + 4 = gridY + 58. The x anchor
    * is the grid's left edge.
    */
   public void scrollToSelected() {
      int x = this.gridX;
      int y = this.gridY;
      int row = this.selectedIndex / this.columns;
      this.placePopup(this.selectedPiece, x, y + (row + 1) * this.cellSize - this.scrollBox.current + 4);
   }

   /**
    * Centres the card on x, then clamps it into the screen with an 8-pixel margin; a null item
    * uses a 100 by 50 default. The left and top clamps run last, so they win on small screens.
    */
   public final void placePopup(ItemEntry item, int x, int y) {
      int popupWidth = 100;
      int popupHeight = 50;
      if(item != null) {
         popupWidth = item.width;
         popupHeight = item.height;
      }

      this.popupX = x - popupWidth / 2;
      // For example, with logicalWidth 240, width 100 and x 220, popupX becomes 170, which
      // overflows 232, so it is pulled back to 132.
      if(this.popupX + popupWidth > Screen.logicalWidth - 8) {
         this.popupX = Screen.logicalWidth - popupWidth - 8;
      }

      if(this.popupX < 8) {
         this.popupX = 8;
      }

      this.popupY = y;
      // The bottom margin also leaves one text line free for the soft-key bar.
      if(this.popupY + popupHeight > Screen.logicalHeight - GameState.lineHeight - 8) {
         this.popupY = Screen.logicalHeight - GameState.lineHeight - popupHeight - 8;
      }

      if(this.popupY < 8) {
         this.popupY = 8;
      }

   }

   public final void drawBase(Canvas2 canvas) {
      super.update(canvas);
   }

   /**
    * Moves the grid selection by one direction per call. Left and right step one cell, and
    * selectIndex later clamps the result; up and down step a whole row only if the result stays in
    * range.
    */
   public void handleLeftInput() {
      if(this.phase != 0) {
         return;
      }
      boolean moved = false;
      if(GameState.isActionHeld(0)) {
         --this.selectedIndex;
         GameState.clearActionKeys(0);
         moved = true;
      } else if(GameState.isActionHeld(2)) {
         ++this.selectedIndex;
         GameState.clearActionKeys(2);
         moved = true;
      } else if(GameState.isActionHeld(1)) {
         if(this.selectedIndex >= this.columns) {
            this.selectedIndex -= this.columns;
         }

         GameState.clearActionKeys(1);
         moved = true;
      } else if(GameState.isActionHeld(3)) {
         // A down move needs a full row below; with 20 items in 6 columns, index 13 moves to 19,
         // but index 14 stays put.
         if(this.selectedIndex < Player.itemList.size() - this.columns) {
            this.selectedIndex += this.columns;
         }

         GameState.clearActionKeys(3);
         moved = true;
      }

      if(moved) {
         this.selectIndex();
      }

      super.handleLeftInput();
      this.handleLowerLeftInput();
   }

   /**
    * Runs only GameScreen2's input step, skipping this class's grid navigation.
    */
   public final void tickBase() {
      super.handleLeftInput();
   }

   /**
    * Maps a click inside the grid to an item index using the scroll offset. For example, a click
    * 30 pixels right and 40 down with a scroll of 18 gives column 1 and row 58 / 24 = 2, which is
    * index 13 in 6 columns.
    */
   public void updateButtons() {
      if(this.phase != 0) {
         return;
      }
      this.scrollBox.updateX();
      if(GameState.isClickedInRect(this.gridX, this.gridY, this.gridWidth, this.gridHeight)) {
         int index = (GameState.pointerX - this.gridX) / this.cellSize + (GameState.pointerY - this.gridY + this.scrollBox.current) / this.cellSize * this.columns;
         int count = Player.itemList.size();
         if(index >= 0 && index < count) {
            // Consumes the click so GameScreen2's handling does not act on it again.
            GameState.pointerClicked = false;
            if(index == this.selectedIndex) {
               // A second click on the selected cell uses it, under the same type and tier rules
               // as action 0 in onScroll.
               if(this.selectedPiece != null && (this.selectedPiece.type == 3 || this.selectedPiece.type == 7 && (this.selectedPiece.isUsable() || this.selectedPiece.tier == 3))) {
                  this.useButton.onClick();
               }
            } else {
               this.hintShown = false;
               this.selectedIndex = index;
               this.setWidgets(this.selectPiece());
            }
         } else {
            this.hintShown = false;
            // A click on empty grid space clears both the selection and the piece buttons.
            this.selectedIndex = -1;
            this.setWidgets((ActorList)null);
         }
      }

      if(this.widgets != null) {
         for(int i = 0; i < this.widgets.size(); ++i) {
            Widget widget;
            (widget = (Widget)this.widgets.get(i)).updateHover();
         }
      }

      super.updateButtons();
   }

   /**
    * Bounds the index through PanelSkin.clampCoordinate, recentres the scroll on the selected row
    * when touch is allowed, and rebuilds the widgets only when the index is not negative.
    */
   public void selectIndex() {
      this.hintShown = false;
      this.selectedIndex = PanelSkin.clampCoordinate(this.selectedIndex, Player.itemList.size() - 1, false);
      if(GameState.isTouchAllowed()) {
         this.scrollBox.setPosition((this.selectedIndex / this.columns + 1) * this.cellSize - this.height / 2);
      }

      if(this.selectedIndex >= 0) {
         this.setWidgets(this.selectPiece());
      }

   }

   /**
    * Takes the item at selectedIndex as the current piece. The use button switches to a remove
    * label, with row 0, when that piece already sits in slot 1 or 2. Returns the piece's extra
    * widgets, or null.
    */
   public ActorList selectPiece() {
      ActorList extras = null;
      ItemEntry item;
      if((item = (ItemEntry)Player.itemList.get(this.selectedIndex)) != null) {
         this.selectedPiece = item;
         this.useButton.label = Strings.use;
         this.useButton.row = 1;
         if(this.hasIngredient(this.selectedPiece.typeId, this.selectedPiece.type)) {
            this.useButton.label = Strings.remove;
            this.useButton.row = 0;
         }
      }

      if(this.selectedPiece != null) {
         extras = this.selectedPiece.getExtras();
      }

      return extras;
   }

   /**
    * Rebuilds the button bindings. On touch screens the given list itself becomes the widget list,
    * so the close, info and clear buttons are appended into the caller's list. Without touch, the
    * first entry becomes the centre button and the second the left button.
    */
   public void setWidgets(ActorList list) {
      this.leftBtn = null;
      this.centerBtn = null;
      this.widgets.clear();
      if(list != null) {
         Widget widget;
         int i;
         if(GameState.hasTouch) {
            this.widgets = list;

            for(i = 0; i < this.widgets.size(); ++i) {
               widget = (Widget)this.widgets.get(i);
               if(i == 0) {
                  widget = PanelSkin.placeButton(widget, 1);
                  this.lowerRightBtn = widget;
               }

               if(i == 1) {
                  this.lowerLeftBtn = PanelSkin.placeButton(widget, 2);
               }
            }
         } else {
            for(i = 0; i < list.size(); ++i) {
               widget = (Widget)list.get(i);
               if(i == 0) {
                  this.centerBtn = widget;
               }

               if(i == 1) {
                  this.leftBtn = widget;
               }
            }
         }
      }

      // This block runs even when list is null, so the fixed buttons are always present after a
      // rebuild.
      if(GameState.hasTouch) {
         this.widgets.add(this.closeButton);
         this.widgets.add(this.infoButton);
         Widget extra = this.getClearButton();
         if(extra != null) {
            this.widgets.add(extra);
         }

         if(GameState.isTouchAllowed()) {
            this.lowerLeftBtn = this.closeButton;
            this.lowerCenterBtn = this.infoButton;
         }
      } else {
         // leftBtn is reassigned here, replacing any list entry bound above.
         this.rightBtn = this.backButton;
         this.leftBtn = this.infoButton;
      }

   }

   /**
    * Its result is added to the touch widgets only when it is not null.
    */
   public Widget getClearButton() {
      return this.clearButton;
   }

   /**
    * Checks only slots 1 and 2; the base piece in slot 0 is never matched.
    */
   public boolean hasIngredient(short typeId, byte type) {
      for(int i = 1; i < 3; ++i) {
         if(slots[i] != null && slots[i].typeId == typeId && slots[i].type == type) {
            return true;
         }
      }

      return false;
   }

   /**
    * Re-selects the current index. Then, for slots 1 and 2, if the player still holds at least one
    * type 7 item with the same typeId, it sends the same codes 5 and 6 that onScroll uses for type
    * 7 items, with a value of 1.
    */
   public void finishMerge() {
      this.hintShown = false;
      this.selectIndex();
      if(slots[1] != null) {
         ItemEntry first;
         if((first = ItemEntry.findByType((byte)7, slots[1].typeId, Player.itemList)) != null && first.stack > 0) {
            PacketSender.getInstance().sendByteShortByte((byte)5, first.typeId, (byte)1);
         }
      }

      if(slots[2] != null) {
         ItemEntry second;
         if((second = ItemEntry.findByType((byte)7, slots[2].typeId, Player.itemList)) != null && second.stack > 0) {
            PacketSender.getInstance().sendByteShortByte((byte)6, second.typeId, (byte)1);
         }
      }

   }

   /**
    * Rebuilds slots 3 onward from the level record table of the base piece; it needs slots[0] set
    * and levelTable covering its level. Each record is read as typeId, required amount and a badge
    * filter, where -1 matches any badge.
    */
   public static void fillSlots() {
      if(slots[0] == null) {
         return;
      }
      LevelData level = levelTable[slots[0].level];

      for(int i = 3; i < slots.length; ++i) {
         slots[i] = null;
      }

      int next = 3;

      for(int i = 0; i < level.records.length; ++i) {
         // Templates are looked up by the decimal string of the record's typeId.
         ShopItem template = (ShopItem)ItemEntry.itemMap2.get(new StringBuffer().append(level.records[i][0]).toString());
         if(slots[0].badgeIndex == level.records[i][2] || level.records[i][2] == -1) {
            // 6 marks an ingredient the player does not own in the required amount
            int state = 5;
            ItemEntry owned;
            // For example, a record needing 3 of an item the player holds 2 of gets state 6;
            // holding 3 or more gives 5.
            if((owned = ItemEntry.findByType((byte)7, level.records[i][0], Player.itemList)) == null || owned.stack < level.records[i][1]) {
               state = 6;
            }

            ItemEntry ingredient = new ItemEntry((byte)7, template.typeId, template.iconId, level.records[i][1], (byte)state, (byte)0);
            // next is not checked against slots.length, so the number of matching records must fit
            // the slots after index 2.
            slots[next] = ingredient;
            ++next;
         }
      }
   }

   /**
    * Phases 1 and 2 run the pull animation, phase 3 waits phaseLimit ticks, then everything resets
    * to phase 0. On reset it shows pendingText, sends code 4 for slots[0], which must not be null
    * then, and calls finishMerge.
    */
   public void updatePhase() {
      if(this.phase != 1 && this.phase != 2) {
         if(this.phase == 3) {
            ++this.phaseTicks;
            if(this.phaseTicks >= this.phaseLimit) {
               this.phase = 0;
               this.phaseLimit = 0;
               this.phaseTicks = 0;
               this.nextSlot = 1;
               GameState.showMessage(this.pendingText);
               PacketSender.getInstance().sendByteShortByte((byte)4, slots[0].typeId, (byte)0);
               this.finishMerge();
            }
         }
      } else {
         ++this.phaseTicks;
         int i;
         // Every 15 frames, each outer slot fires an effect toward the next one, and the last
         // wraps to slot 1, forming a ring; 5 frames later a second effect type follows.
         if((GameState.frameCounter % 15) == 0) {
            for(i = 1; i < this.cellPositions.length; ++i) {
               if(i == this.cellPositions.length - 1) {
                  this.spawnEffect((short)73, i - 1, this.cellPositions[i][0] + this.cellSize / 2, this.cellPositions[i][1] + this.cellSize / 2, this.cellPositions[1][0] + this.cellSize / 2, this.cellPositions[1][1] + this.cellSize / 2);
               } else {
                  this.spawnEffect((short)73, i - 1, this.cellPositions[i][0] + this.cellSize / 2, this.cellPositions[i][1] + this.cellSize / 2, this.cellPositions[i + 1][0] + this.cellSize / 2, this.cellPositions[i + 1][1] + this.cellSize / 2);
               }
            }
         }

         if((GameState.frameCounter % 15) == 5) {
            for(i = 1; i < this.cellPositions.length; ++i) {
               if(i == this.cellPositions.length - 1) {
                  this.spawnEffect((short)74, i - 1, this.cellPositions[i][0] + this.cellSize / 2, this.cellPositions[i][1] + this.cellSize / 2, this.cellPositions[1][0] + this.cellSize / 2, this.cellPositions[1][1] + this.cellSize / 2);
               } else {
                  this.spawnEffect((short)74, i - 1, this.cellPositions[i][0] + this.cellSize / 2, this.cellPositions[i][1] + this.cellSize / 2, this.cellPositions[i + 1][0] + this.cellSize / 2, this.cellPositions[i + 1][1] + this.cellSize / 2);
               }
            }
         }

         // Every 5 phase ticks, one more filled slot is pulled into the centre; empty slots are
         // skipped in the same call.
         if(this.phaseTicks % 5 == 0) {
            // pull the remaining slots into the center one by one
            if(this.nextSlot < slots.length) {
               for(i = this.nextSlot; i < slots.length; ++i) {
                  this.nextSlot = i + 1;
                  if(slots[i] != null) {
                     this.spawnEffect((short)75, 0, this.cellPositions[i][0] + this.cellSize / 2, this.cellPositions[i][1] + this.cellSize / 2, this.cellPositions[0][0] + this.cellSize / 2, this.cellPositions[0][1] + this.cellSize / 2);
                     slots[i].visible = true;
                     this.nextSlot = i + 1;
                     // Each pull pushes the end time out by the flight time; with a free width of
                     // 116, (58 - 15) / 5 = 8, so the limit becomes the current tick plus 19.
                     this.phaseLimit = this.phaseTicks + 11 + ((this.width - this.padding * 3 - this.gridWidth) / 2 - 15) / 5;
                     break;
                  }
               }
               // The end check below waits until no slots remain to pull; when the loop finds
               // none, nextSlot reaches the array length and the next multiple of 5 runs the
               // check.
               return;
            }

            if(this.phaseTicks >= this.phaseLimit) {
               if(this.phase == 1) {
                  i = 0;
                  // The finishing effect variant differs by phase and by GameState.serverMode;
                  // phase 1 uses 0 or 2, and phase 2 uses 1 or 3.
                  if(GameState.serverMode == 1) {
                     i = 2;
                  }

                  this.spawnEffect((short)79, i, this.cellPositions[0][0] + this.cellSize / 2, this.cellPositions[0][1] + this.cellSize / 2, this.cellPositions[0][0] + this.cellSize / 2, this.cellPositions[0][1] + this.cellSize / 2);
                  this.spawnEffect((short)76, 0, this.cellPositions[0][0] + this.cellSize / 2, this.cellPositions[0][1] + this.cellSize / 2, this.cellPositions[0][0] + this.cellSize / 2, this.cellPositions[0][1] + this.cellSize / 2);
                  this.spawnEffect((short)53, 0, this.cellPositions[0][0] + this.cellSize / 2, this.cellPositions[0][1] + this.cellSize / 2, this.cellPositions[0][0] + this.cellSize / 2, this.cellPositions[0][1] + this.cellSize / 2);
               } else if(this.phase == 2) {
                  i = 1;
                  if(GameState.serverMode == 1) {
                     i = 3;
                  }

                  this.spawnEffect((short)79, i, this.cellPositions[0][0] + this.cellSize / 2, this.cellPositions[0][1] + this.cellSize / 2, this.cellPositions[0][0] + this.cellSize / 2, this.cellPositions[0][1] + this.cellSize / 2);
                  this.spawnEffect((short)77, 0, this.cellPositions[0][0] + this.cellSize / 2, this.cellPositions[0][1] + this.cellSize / 2, this.cellPositions[0][0] + this.cellSize / 2, this.cellPositions[0][1] + this.cellSize / 2);
               }

               // Both phases hand over to the 20-tick wait in phase 3.
               this.phase = 3;
               this.phaseTicks = 0;
               this.phaseLimit = 20;
            }
         }
      }
   }

   /**
    * Adds a point-to-point SkillEffect to the effect list; onTick updates it and drops it once
    * finished.
    */
   public final void spawnEffect(short type, int variant, int fromX, int fromY, int toX, int toY) {
      SkillEffect effect = new SkillEffect(type, (byte)variant, fromX, fromY, toX, toY, (byte)0, null);
      this.effects.add(effect);
   }

   /**
    * A second phase machine. Phases 1 and 3 fly slot 1 into the centre, then finish with effects
    * that depend on mode and phase; phases 2 and 4 wait 20 ticks, then settle the slots according
    * to mode.
    */
   public final void updateMerge() {
      if(this.phase != 1 && this.phase != 3) {
         if(this.phase == 2 || this.phase == 4) {
            ++this.phaseTicks;
            if(this.phaseTicks >= 20) {
               this.phase = 0;
               this.phaseTicks = 0;
               this.phaseLimit = 0;
               GameState.showMessage(this.pendingText);
               // Mode 8 empties slots 0 and 1; mode 9 first re-sends ingredients through
               // finishMerge and reports the base piece with code 9. Other modes keep slot 0 only
               // while the owned item's hasExtra exceeds its stats length, and send a request
               // instead.
               if(this.mode == 8) {
                  slots[0] = null;
                  slots[1] = null;
               } else if(this.mode == 9) {
                  this.finishMerge();
                  if(slots[0] != null) {
                     PacketSender.getInstance().sendByteShortB((byte)9, slots[0].typeId, slots[0].type, (short)1);
                  }

                  slots[0] = null;
                  slots[1] = null;
               } else if(slots[0] != null) {
                  ItemEntry owned;
                  if((owned = ItemEntry.findByType(slots[0].type, slots[0].typeId, Player.itemList)) != null && owned.stats != null && (owned.hasExtra > owned.stats.length)) {
                     PacketSender.getInstance().sendFiveFieldsB(this.mode, (byte)1, slots[0].typeId, slots[0].type, (short)1);
                  } else {
                     slots[0] = null;
                  }
               }
            }
         }
      } else {
         ++this.phaseTicks;
         int variant;
         // phaseLimit of 0 marks the first animating tick: the burst and the flight from slot 1
         // start once, and slot 1 is emptied right away.
         if(this.phaseLimit == 0) {
            int centerX = this.cellPositions[0][0] + this.cellSize / 2;
            int centerY = this.cellPositions[0][1] + this.cellSize / 2;
            SkillEffect burst = new SkillEffect((short)30, (byte)0, centerX, centerY, 1000, (byte)0, null);
            this.effects.add(burst);
            this.spawnEffect((short)75, 0, this.cellPositions[1][0] + this.cellSize / 2, this.cellPositions[1][1] + this.cellSize / 2, this.cellPositions[0][0] + this.cellSize / 2, this.cellPositions[0][1] + this.cellSize / 2);
            slots[1] = null;
            // Flight time from the free width; with 116, 116 / 6 = 19, shifted left 2 gives 76,
            // and 76 / 5 gives 15, so the limit is the current tick plus 26.
            int travel = ((this.width - this.padding * 3 - this.gridWidth) / 6 << 2) / 5;
            this.phaseLimit = this.phaseTicks + 11 + travel;
         } else {
            if(this.phaseTicks >= this.phaseLimit) {
               if(this.mode == 8 || this.mode == 9) {
                  // In modes 8 and 9, phase 3 ends with its own effects and returns early,
                  // skipping the common effect below; phase 1 falls through to it.
                  if(this.phase != 1) {
                     if(this.phase == 3) {
                        variant = 1;
                        if(GameState.serverMode == 1) {
                           variant = 3;
                        }

                        this.spawnEffect((short)79, variant, this.cellPositions[0][0] + this.cellSize / 2, this.cellPositions[0][1] + this.cellSize / 2, this.cellPositions[0][0] + this.cellSize / 2, this.cellPositions[0][1] + this.cellSize / 2);
                        this.spawnEffect((short)77, 0, this.cellPositions[0][0] + this.cellSize / 2, this.cellPositions[0][1] + this.cellSize / 2, this.cellPositions[0][0] + this.cellSize / 2, this.cellPositions[0][1] + this.cellSize / 2);
                     }

                     this.phase = 2;
                     this.phaseTicks = 0;
                     this.phaseLimit = 0;
                     return;
                  }

                  variant = 0;
                  if(GameState.serverMode == 1) {
                     variant = 2;
                  }

                  this.spawnEffect((short)79, variant, this.cellPositions[0][0] + this.cellSize / 2, this.cellPositions[0][1] + this.cellSize / 2, this.cellPositions[0][0] + this.cellSize / 2, this.cellPositions[0][1] + this.cellSize / 2);
                  this.spawnEffect((short)76, 0, this.cellPositions[0][0] + this.cellSize / 2, this.cellPositions[0][1] + this.cellSize / 2, this.cellPositions[0][0] + this.cellSize / 2, this.cellPositions[0][1] + this.cellSize / 2);
               }

               // Modes other than 8 and 9 reach here with only this common effect.
               this.spawnEffect((short)53, 0, this.cellPositions[0][0] + this.cellSize / 2, this.cellPositions[0][1] + this.cellSize / 2, this.cellPositions[0][0] + this.cellSize / 2, this.cellPositions[0][1] + this.cellSize / 2);
               this.phase = 2;
               this.phaseTicks = 0;
               this.phaseLimit = 0;
            }

         }
      }
   }

   /**
    * Runs only GameScreen2's button step, skipping this class's grid hit-testing.
    */
   public final void handleInputBase() {
      super.updateButtons();
   }

   /**
    * Resets every static field; unlike cinitclone it sets costScale to 0, so cinitclone must run
    * again before drawPriceText divides by costScale.
    */
   public static void clears() {
      slots = null;
      levelTable = null;
      costTable = null;
      refundTable = null;
      instance4 = null;
      costScale = 0;
   }

   static {
      // Registers the class with Static under its number, then sets the static defaults.
      Static.regClass(31);
      cinitclone();
   }

   /**
    * Puts the static tables back to null and sets costScale to 1, the divisor used by
    * drawPriceText.
    */
   public static void cinitclone() {
      slots = null;
      levelTable = null;
      costTable = null;
      refundTable = null;
      costScale = 1;
   }
}
