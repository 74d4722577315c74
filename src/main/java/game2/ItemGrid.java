/*
 * Shows a scrollable grid of Card entries, columns cells wide, where the selected cell decides
 * which action buttons appear. The constructor sizes the box and a Motion scroller from count.
 * update draws cells, filler slots and grid lines in scrolled coordinates, and onShow syncs the
 * ScrollBar, the tooltip and any pending clipboard restore each frame. Key and pointer handlers
 * move selectedIndex and rebuild actions through buildItems and setActions. buildItems,
 * createExtras, drawItem and drawExtra are empty hooks here that subclasses can override; the
 * static fields are shared by every grid.
 */
package game2;

import com.dorverio.onepiece4.Graphics2;
import com.dorverio.onepiece4.ObjectList;

public class ItemGrid extends BasePanel {
   public ObjectList items = new ObjectList();
   public ObjectList sideItems = new ObjectList();
   private ObjectList extras = new ObjectList();
   public Card selected;
   /**
    * Card matched by cardType and itemCode when onShow consumes pendingRestore.
    */
   public static Card clipboard;
   /**
    * Read and cleared by the next onShow of any grid.
    */
   public static boolean pendingRestore;
   public byte hoverState = 0;
   public Actor cursorButton;
   public PromptDialog scrollBar;
   /**
    * Cells per row for every grid; it must be non-zero before construction or drawing, since both
    * divide by it. clears sets 0 and the static initializer sets 5.
    */
   public static int columns;
   public static int cellSize;
   private Motion scroller;
   /**
    * Draws the scroll position; onShow feeds it from scroller each frame.
    */
   private ScrollBar animator = new ScrollBar();
   /**
    * When set, the next setup sorts items with Card.sortItems and clears it.
    */
   public static boolean restoreSelection;
   /**
    * Counted down by one per onShow until it reaches 0.
    */
   public int flashTimer = 0;

   public ItemGrid(String title, ObjectList items, int count, int scrollY) {
      this.title = title;
      this.items = items;
      this.boxWidth = slotSize * columns;
      // scrollY shifts the box horizontally; the extra 10 moves it right of the panel centre.
      this.boxX = scrollY + panelWidth / 2 - this.boxWidth / 2 + 10;
      this.boxY = headerY + 32;
      this.count = count;
      // Scroll range is the rows' total height minus the visible box plus margin: count 12 with 5
      // columns gives 3 rows, so 3 * slotSize - boxHeight + margin.
      int scrollMax = ((count - 1) / columns + 1) * slotSize - this.boxHeight + margin;
      this.scroller = new Motion(this.boxX, this.boxY, this.boxWidth, this.boxHeight, 0, 0, scrollMax, true);
      // The bar sits one margin right of the box and is two margins shorter than it.
      this.animator.setBounds(this.boxX + this.boxWidth + margin, this.boxY + margin / 2, this.boxHeight - (margin << 1), -7967666);
   }

   public final void setup() {
      this.tooltipVisible = false;
      this.hoverTime = 0;
      // When canShowMenu is true the first cell starts selected; otherwise nothing is selected
      // unless hoverState is 101.
      if (GameCanvas.canShowMenu()) {
         this.selectedIndex = 0;
         if (this.items.size() > 0) {
            this.setActions(this.buildItems());
         }
      } else {
         this.selectedIndex = -1;
         this.setActions((ObjectList)null);
         this.selected = null;
         if (this.hoverState == 101) {
            this.selectedIndex = 0;
            if (this.items.size() > 0) {
               this.setActions(this.buildItems());
            }
         }
      }

      // Sorting happens after actions were built from the old order.
      if (restoreSelection) {
         this.items = Card.sortItems(this.items);
         restoreSelection = false;
      }

   }

   public final void update(Graphics2 g) {
      GameCanvas.clipToScreen(g);
      PanelRenderer.drawFrame(g, this.boxX, this.boxY, this.boxWidth, this.boxHeight - this.margin, (byte)0, 3);
      g.setClip(this.boxX - 1, this.boxY + 1, this.boxWidth + 2, this.boxHeight - 1 - this.margin);
      g.translate(this.boxX, this.boxY);
      // Scrolling is a plain translation, so the cell positions below stay in unscrolled grid
      // coordinates.
      g.translate(0, -this.scroller.target);

      int i;
      Card card;
      for(i = 0; i < this.items.size(); ++i) {
         card = (Card)this.items.get(i);
         if (card.cardType == 3 || card.cardType == 102 || card.cardType == 103) {
            // Cell centres come from the index: i = 7 with 5 columns is column 2, row 1, centre
            // (2.5 * slotSize, 1.5 * slotSize). Types 3, 102 and 103 get a background under the
            // card.
            card.drawBackground(g, i % columns * slotSize + slotSize / 2, i / columns * slotSize + slotSize / 2, slotSize);
         }

         card.draw(g, i % columns * slotSize + slotSize / 2, i / columns * slotSize + slotSize / 2, slotSize);
         if (card.cardType == 4 && iconMode == 0) {
            // Type 4 gets a cooldown overlay, only while iconMode is 0.
            Cooldown cooldown = Cooldown.getOrCreate(card.itemId);
            cooldown.draw(g, i % columns * slotSize + 1, i / columns * slotSize + 1, slotSize - 1);
         }

         // drawItem receives the cell's bottom-right corner.
         this.drawItem(g, card, i % columns * slotSize + slotSize - 1, i / columns * slotSize + slotSize - 1);
         // The selection frame is drawn only while Screen.isHardMode((byte) 1) holds, doubled
         // unless compactMode.
         if (this.selectedIndex == i && Screen.isHardMode((byte)1)) {
            g.setColor(-1);
            g.drawRect(i % columns * slotSize + 1, i / columns * slotSize + 1, slotSize - 2, slotSize - 2);
            if (!GameCanvas.compactMode) {
               g.drawRect(i % columns * slotSize + 2, i / columns * slotSize + 2, slotSize - 4, slotSize - 4);
            }
         }
      }

      // fill the rest of the last row with empty slots
      if (this.count % columns != 0) {
         // Fills from count to the row end, so count 7 with 5 columns draws filler at 7, 8 and 9;
         // count, not items.size(), decides this.
         for(i = this.count; i < this.count + (columns - this.count % columns); ++i) {
            g.drawRegion(PanelRenderer.emptySlotImage, 0, 0, slotSize - 1, slotSize - 1, 0, i % columns * slotSize + 1, i / columns * slotSize + 1, 0);
         }
      }

      g.setColor(-2701384);

      // columns - 1 vertical lines span all rows, and rows + 1 horizontal lines span the box
      // width.
      for(i = 0; i < columns - 1; ++i) {
         g.fillRect(slotSize + i * slotSize, 1, 1, slotSize * ((this.count - 1) / columns + 1));
      }

      for(i = 0; i <= (this.count - 1) / columns + 1; ++i) {
         g.fillRect(1, i * slotSize, this.boxWidth - 1, 1);
      }

      // Returns to the screen clip for the divider, header extra and overlays drawn outside the
      // grid.
      GameCanvas.clipToScreen(g);
      g.setColor(-9811158);
      g.drawRect(this.boxX, this.boxY + 2, 0, this.boxHeight - this.margin - 4);
      this.drawExtra(g, this.boxX + this.boxWidth / 2, headerY - 10);
      if (Screen.isHardMode((byte)1)) {
         // The bar shows only when the content is taller than the box.
         if (this.scroller.maxPos > 0) {
            this.animator.paint(g);
         }

         if (this.tooltipVisible && this.selected != null) {
            this.drawTooltip(g, this.selected, this.sideItems, (byte)0, this.hoverX, this.hoverY, false);
         }

         // Extra buttons are laid out only while input is accepted.
         if (this.extras != null && GameCanvas.canAcceptInput()) {
            for(i = 0; i < this.extras.size(); ++i) {
               Actor button = (Actor)this.extras.get(i);
               button.layout(g, button.anchorX, button.anchorY);
            }
         }

         super.update(g);
      }

   }

   public void drawItem(Graphics2 g, Card card, int x, int y) {
   }

   public void drawExtra(Graphics2 g, int x, int y) {
   }

   public final void onShow() {
      // Compares the scroll target before and after trackX; any movement, or an active scroller,
      // hides the tooltip, otherwise a selection gets onUpdate.
      int oldTarget = this.scroller.target;
      this.scroller.trackX();
      this.animator.setScroll(this.scroller.target, this.scroller.maxPos);
      if (this.scroller.target != oldTarget || this.scroller.active) {
         this.tooltipVisible = false;
      } else if (this.selected != null) {
         this.onUpdate();
      }

      // A selected card with its visible flag set is dropped, and the index is re-clamped and its
      // actions rebuilt.
      if (this.selected != null && this.selected.visible) {
         this.selected = null;
         this.refreshSelection();
      }

      if (pendingRestore) {
         pendingRestore = false;
         // re-select the entry matching the clipboard card
         if (this.selected != null && clipboard != null) {
            // Stops at the first match; this runs only when a card is already selected.
            for(int index = 0; index < this.items.size(); ++index) {
               Card card = (Card)this.items.get(index);
               if (card.cardType == clipboard.cardType && card.itemCode == clipboard.itemCode) {
                  this.selectedIndex = index;
                  this.updateSelected();
                  break;
               }
            }
         }
      }

      if (this.flashTimer > 0) {
         --this.flashTimer;
      }

   }

   public final void handleKeyButtons() {
      boolean moved = false;
      if (GameCanvas.isActionGroupHeld(0)) {
         // Left at column 0 does not move; it calls Screen.setDifficulty((byte) 0) instead.
         if (this.selectedIndex % columns == 0) {
            Screen.setDifficulty((byte) 0);
         } else {
            --this.selectedIndex;
         }
         GameCanvas.releaseActionGroup(0);
         moved = true;
      } else if (GameCanvas.isActionGroupHeld(2)) {
         // Right is unbounded here; refreshSelection clamps it to the last item.
         ++this.selectedIndex;
         GameCanvas.releaseActionGroup(2);
         moved = true;
      } else if (GameCanvas.isActionGroupHeld(1)) {
         if (this.selectedIndex >= columns) {
            this.selectedIndex -= columns;
         }
         GameCanvas.releaseActionGroup(1);
         moved = true;
      } else if (GameCanvas.isActionGroupHeld(3)) {
         // Down moves only when a cell one row below exists: with 12 items and 5 columns, index 6
         // moves to 11 but 7 stays.
         if (this.selectedIndex < this.items.size() - columns) {
            this.selectedIndex += columns;
         }
         GameCanvas.releaseActionGroup(3);
         moved = true;
      }

      // Any move re-clamps, hides the tooltip, scrolls the row to mid-box and rebuilds actions.
      if (moved) {
         this.refreshSelection();
      }

      super.handleKeyButtons();
      this.handleLeftInput();
   }

   public final void handleClick() {
      this.scroller.handlePointer();
      if (GameCanvas.wasReleasedIn(this.boxX, this.boxY, this.boxWidth, this.boxHeight)) {
         // Column plus scrolled row times columns: with slotSize 30, a release 30 px right and 50
         // px down at target 40 gives 1 + 3 * 5 = 16.
         int idx = (GameCanvas.pointerX - this.boxX) / slotSize
               + (GameCanvas.pointerY - this.boxY + this.scroller.target) / slotSize * columns;
         int itemCount = this.items.size();
         if (idx >= 0 && idx < itemCount) {
            GameCanvas.smallScreen = false;
            // A second release on the selected cell activates cursorButton; a different cell is
            // only selected.
            if (idx == this.selectedIndex) {
               this.cursorButton.activate();
            } else {
               this.tooltipVisible = false;
               this.selectedIndex = idx;
               this.setActions(this.buildItems());
            }
            if (!Screen.isHardMode((byte) 1)) {
               Screen.setDifficulty((byte) 1);
            }
         } else {
            // Releases on filler slots or below the items clear the selection and its buttons.
            this.selected = null;
            this.tooltipVisible = false;
            this.selectedIndex = -1;
            this.setActions((ObjectList) null);
         }
      }
      if (this.extras != null) {
         for(int i = 0; i < this.extras.size(); ++i) {
            Actor button = (Actor) this.extras.get(i);
            button.handleInput();
         }
      }

      super.handleClick();
   }

   /**
    * Returns null here, so setActions(null) leaves a plain grid without buttons.
    */
   public ObjectList buildItems() {
      return null;
   }

   /**
    * Appends the createExtras button to the caller's list, then assigns buttons by count. More
    * than two actions collapse into cursorButton, shown lower left with pointer events or as the
    * right button without; up to two map directly.
    */
   public final void setActions(ObjectList items) {
      this.leftButton = null;
      this.rightButton = null;
      this.extras.clear();
      if (items != null) {
         Actor bottomBtn = this.createExtras();
         if (bottomBtn != null) {
            items.add(bottomBtn);
         }

         int i;
         if (items.size() > 2) {
            if (GameCanvas.hasPointerEvents) {
               this.cursorButton = PanelRenderer.placeButton(this.cursorButton, 0);
               this.extras.add(this.cursorButton);
               this.lowerLeftButton = this.cursorButton;
            } else {
               this.rightButton = this.cursorButton;
            }
         } else if (GameCanvas.hasPointerEvents) {
            Actor btn;
            // extras becomes the caller's list itself, so the next setActions clear() empties that
            // list too.
            this.extras = items;

            for(i = 0; i < this.extras.size(); ++i) {
               btn = PanelRenderer.placeButton((Actor) this.extras.get(i), i);
               if (i == 0) {
                  this.lowerLeftButton = btn;
               }

               if (i == 1) {
                  this.lowerMiddleButton = btn;
               }
            }
         } else {
            // Without pointer events the first action goes to the right button and the second to
            // the left.
            for(i = 0; i < items.size(); ++i) {
               Actor btn = (Actor) items.get(i);
               if (i == 0) {
                  this.rightButton = btn;
               }

               if (i == 1) {
                  this.leftButton = btn;
               }
            }
         }

      }
   }

   public Actor createExtras() {
      return null;
   }

   public final void onTimeout() {
      // The tooltip anchors just below the selected row on screen: row 2 with slotSize 30 and
      // target 20 gives boxY + 90 - 20 + 4.
      this.showTooltip(this.selected, this.boxX + panelWidth, this.boxY + (this.selectedIndex / columns + 1) * slotSize - this.scroller.target + 4);
   }

   public final void updateSelected() {
      Card card;
      // Swaps only when a selection already exists and differs; selectedIndex must lie inside
      // items.
      if ((card = (Card) this.items.get(this.selectedIndex)) != null && this.selected != null && card != this.selected) {
         this.selected = card;
         this.tooltipVisible = false;
      }
   }

   private void refreshSelection() {
      this.tooltipVisible = false;
      this.selectedIndex = PanelRenderer.clampIndex(this.selectedIndex, this.items.size() - 1, false);
      // Puts the row's bottom edge at mid-box: index 12, 5 columns, slotSize 30 and boxHeight 100
      // give (2 + 1) * 30 - 50 = 40.
      this.scroller.setPos((this.selectedIndex / columns + 1) * slotSize - this.boxHeight / 2);
      if (this.selectedIndex >= 0) {
         this.setActions(this.buildItems());
      }

   }

   public static void clears() {
      // Resets every static, leaving columns at 0 until cinitclone runs.
      clipboard = null;
      pendingRestore = false;
      columns = 0;
      cellSize = 0;
      restoreSelection = false;
   }

   public static void cinitclone() {
      pendingRestore = false;
      // cellSize and clipboard keep their values.
      columns = 5;
      restoreSelection = false;
   }

   static {
      // Registration runs before the defaults are set.
      Static.regClass(18);
      cinitclone();
   }
}
