/*
 * A horizontal strip of item cells, each itemHeight wide, scrolled sideways by scroller, with a
 * detail card for the cell under cursorX. Keys or taps move cursorX, and each move calls
 * updateSelection. updateSelection caches that entry and its diff data and places the card below
 * the strip, kept inside the screen. update draws only the cells in view, then the card and
 * buttons in screen coordinates. Button 3 sends the selected entry's typeId and type, then closes
 * all popups. Tapping the selected cell clicks spareButton, and a release outside the strip clicks
 * focusItem.
 */
package game;

import com.dorverio.onepiece2.Canvas2;
import com.dorverio.onepiece2.ActorList;
import com.dorverio.onepiece2.Screen;

public final class ItemStripPanel extends MessageDialog {
   /**
    * Cells in display order. The index in this list is the cell position that cursorX and tap
    * mapping use.
    */
   ActorList items;
   private ItemEntry selectedItem;
   private ActorList selectedInfo;
   private int popupX;
   private int popupY;
   private int popupWidth = 100;
   private int popupHeight = 40;

   public final void onScroll(int button, int action) {
      switch(button) {
      case 3:
         ItemEntry item;
         // A null entry does nothing and leaves the popups open.
         if ((item = (ItemEntry)this.items.get(super.cursorX)) != null) {
            PacketSender.getInstance().sendShortByteC(item.typeId, item.type);
            GameState.closeAllPopups();
         }
         return;
      default:
         super.onScroll(button, action);
         return;
      }
   }

   public final void update(Canvas2 g) {
      GameState.translateGraphics(g);
      PanelSkin.drawLevelFrame(g, super.posX - 2, super.posY - 2, super.panelWidth + 2, super.height + 2, (byte)1, 2);
      g.setClip(super.posX, super.posY, super.panelWidth, super.height);
      // Cells are drawn at unscrolled x positions and shifted left by the scroll amount, with the
      // clip keeping them inside the strip.
      g.translate(-super.scroller.current, 0);
      // One extra cell on each side covers partly visible cells. For example, with itemHeight 20,
      // scroll 45 and panelWidth 100, first is 1 and last is 8, so cells 1 to 7 are drawn. Indices
      // outside the list are skipped.
      int first = super.scroller.current / super.itemHeight - 1;
      int last = first + super.panelWidth / super.itemHeight + 2;

      int i;
      ItemEntry item;
      for(i = first; i < last; ++i) {
         if (i >= 0 && i < this.items.size()) {
            item = (ItemEntry)this.items.get(i);
            item.drawBadge(g, super.posX + super.itemHeight / 2 + i * super.itemHeight, super.posY + super.height / 2, super.itemHeight - 3);
            item.drawImage(g, super.posX + super.itemHeight / 2 + i * super.itemHeight, super.posY + super.height / 2, super.itemHeight - 2, 1);
            item.drawCount(g, super.posX + super.itemHeight / 2 + i * super.itemHeight, super.posY + super.height / 2, super.itemHeight - 2);
            PanelSkin.drawInsetBorder(g, super.posX + 1 + i * super.itemHeight, super.posY + 1 + super.height / 2 - super.itemHeight / 2, super.itemHeight - 3, super.itemHeight - 3);
            if (i == super.cursorX) {
               g.setColor(-1);
               // The cursor is two white rectangles, one pixel apart.
               g.drawRect(super.posX + i * super.itemHeight + 1, super.posY + super.height / 2 - super.itemHeight / 2 + 1, super.itemHeight - 4, super.itemHeight - 4);
               g.drawRect(super.posX + i * super.itemHeight, super.posY + super.height / 2 - super.itemHeight / 2, super.itemHeight - 2, super.itemHeight - 2);
            }
         }
      }

      // The translation is reset before the card because popupX and popupY already account for the
      // scroll.
      GameState.translateGraphics(g);
      if (this.selectedItem != null) {
         MenuPanel.drawItemCard(g, this.selectedItem, this.selectedInfo, (byte)0, this.popupX, this.popupY, this.popupWidth, this.popupHeight, false);
      }

      if (!GameState.currentMenu.opened) {
         super.drawFrame(g);
      }

      if (super.items != null) {
         for(i = 0; i < super.items.size(); ++i) {
            Widget button;
            (button = (Widget)super.items.get(i)).render(g, button.posX, button.posY);
         }

      }
   }

   public final void onTick() {
      if (super.scroller != null) {
         super.scroller.updateY();
      }

      this.handleLeftInput();
      this.updateButtons();
   }

   public final void handleLeftInput() {
      boolean moved = false;
      if (GameState.isActionHeld(0)) {
         --super.cursorX;
         moved = true;
         GameState.clearActionKeys(0);
      } else if (GameState.isActionHeld(2)) {
         ++super.cursorX;
         moved = true;
         GameState.clearActionKeys(2);
      }

      if (moved) {
         super.cursorX = PanelSkin.clampCoordinate(super.cursorX, this.items.size() - 1, false);
         this.updateSelection();
         // Scrolls so the chosen cell sits near the middle. For example, with cursorX 4,
         // itemHeight 20 and panelWidth 100, the position is 100-50 = 50.
         super.scroller.setPosition((super.cursorX + 1) * super.itemHeight - super.panelWidth / 2);
      }

      super.handleLeftInput();
      this.handleLowerLeftInput();
   }

   public final void updateButtons() {
      super.scroller.settle();
      int index;
      if (GameState.isClickedInRect(super.posX, super.posY, super.panelWidth, super.height)) {
         // Adds the scroll offset to map a tap to a cell. For example, a tap 30 px in with scroll
         // 50 and itemHeight 20 gives cell 4. Clearing pointerJustReleased stops the
         // outside-release check below from also firing.
         index = (GameState.pointerX - super.posX + super.scroller.current) / super.itemHeight;
         if (index == super.cursorX) {
            super.spareButton.onClick();
         } else if (index >= 0 && index < this.items.size()) {
            super.cursorX = index;
            this.updateSelection();
         }

         GameState.pointerJustReleased = false;
      }

      // A release outside the strip clicks focusItem.
      if (GameState.pointerJustReleased && !GameState.isPointerInRect(super.posX, super.posY, super.panelWidth, super.height)) {
         super.focusItem.onClick();
      }

   }

   public final void updateSelection() {
      if (super.cursorX >= 0 && super.cursorX < this.items.size()) {
         ItemEntry item;
         if ((item = (ItemEntry)this.items.get(super.cursorX)) != null) {
            this.selectedItem = item;
            this.selectedInfo = ItemEntry.buildDiff(this.selectedItem);
            // The cell's left edge in screen coordinates. The card is centred on it horizontally.
            int anchorX = super.posX + super.cursorX * super.itemHeight - super.scroller.current;
            int anchorY = super.posY + super.height + 6;
            int cardWidth = this.popupWidth;
            int cardHeight = this.popupHeight;
            if (this.selectedItem != null) {
               cardWidth = this.selectedItem.width;
               cardHeight = this.selectedItem.height;
            }

            // keep the card inside the screen with an 8px margin
            this.popupX = anchorX - cardWidth / 2;
            if (this.popupX + cardWidth > Screen.logicalWidth - 8) {
               this.popupX = Screen.logicalWidth - cardWidth - 8;
            }

            if (this.popupX < 8) {
               this.popupX = 8;
            }

            this.popupY = anchorY;
            // The bottom limit also reserves lineHeight. For example, with logicalHeight 320,
            // lineHeight 16 and cardHeight 60, any popupY above 236 becomes 236.
            if (this.popupY + cardHeight > Screen.logicalHeight - GameState.lineHeight - 8) {
               this.popupY = Screen.logicalHeight - GameState.lineHeight - cardHeight - 8;
            }

            // The top clamp runs last, so a card taller than the space is pinned 8 px from the
            // top.
            if (this.popupY < 8) {
               this.popupY = 8;
            }
         }
      } else {
         // An out-of-range cursor clears the selection, and update then draws no card.
         this.selectedItem = null;
      }

   }
}
