/*
 * A scrolling list of the player's quests. Each row shows a state icon, a title (or a placeholder
 * when the state is 0) and a description; the selected row's texts scroll sideways in a clipped
 * area. resetSelection rebuilds the scroll area and scrollbar from the quest count. Keys in
 * useQuickSlot and touches in handleSlotTouch move the selection through showItem, which restarts
 * both text scrollers, and confirming opens a popup for the selected quest. reset advances the
 * list momentum, the scrollbar and both scrollers each frame.
 */
package app.game;

import com.dorverio.onepiece3.Canvas2;

public final class QuestPanel extends MenuPanel {
   private CameraTracker scrollArea;
   private Quest selectedItem;
   public static TextSprite infoPanel;
   private ScrollAnimator titleScroller = new ScrollAnimator(0);
   private ScrollAnimator detailScroller = new ScrollAnimator(0);
   private ProgressBar separator = new ProgressBar();
   private int visibleRows = 0;
   public static boolean ready2;

   static {
      Static.regClass(78);
      cinitclone();
   }

   public static void cinitclone() {
      ready2 = false;
   }

   public QuestPanel(String title) {
      this.title = title;
      this.scrollArea = new CameraTracker();
      this.kind = 4;
      this.rowSpacing = 32;
      infoPanel = new TextSprite(Strings.labelText, 0, this);
      // The scroller widths match the text offsets used in updateAndDraw: titles start 14 px and
      // descriptions 20 px right of the padding + 16 column.
      this.titleScroller = new ScrollAnimator(this.contentWidth - (this.padding + 16 + 14));
      this.detailScroller = new ScrollAnimator(this.contentWidth - (this.padding + 16 + 20));
      // The extra row means a partly scrolled row at the bottom is still drawn; a height of 200
      // with spacing 32 gives 7 rows.
      this.visibleRows = this.contentHeight / this.rowSpacing + 1;
   }

   public final void resetSelection() {
      // With 10 quests, spacing 32, height 200 and padding 8, the scroll length is 320 - 200 + 24
      // = 144; a short list gives a negative length.
      int scrollLength = Player.quests.size() * this.rowSpacing - this.contentHeight + this.padding * 3;
      this.scrollArea = new CameraTracker(this.contentX, this.contentY, this.contentWidth, this.contentHeight, 0, 0, scrollLength, true);
      this.separator.setBounds(this.contentX + this.contentWidth + this.padding, this.contentY + this.padding / 2, this.contentHeight - (this.padding << 1), -7967666);
      // With touch support the first quest, if any, is selected and its detail page loaded at
      // once; without it nothing is selected until a key moves the cursor.
      if(GameCanvas.hasTouchSupport()) {
         this.selectedIndex = 0;
         if(Player.quests.size() > 0) {
            this.showItem(this.selectedIndex);
            if(this.selectedItem != null) {
               this.detailTitle = this.selectedItem.getNextPage();
            }
         } else {
            this.detailTitle = null;
         }

         this.prevDetailTitle = this.detailTitle;
      } else {
         this.selectedIndex = -1;
      }

   }

   /**
    * Action 0 opens the detail popup only when a quest is selected.
    */
   public final void onPointerPress(int actionId, int param) {
      switch(actionId) {
      case 0:
         if(this.selectedItem == null) {
            return;
         }

         this.openDetail();
      default:
      }
   }

   public final void updateAndDraw(Canvas2 canvas) {
      GameCanvas.applyClip(canvas);
      ItemBar.drawSlotBox(canvas, this.contentX, this.contentY, this.contentWidth, this.contentHeight - this.padding, (byte)0, 4);
      this.setClip(canvas);
      int firstY = this.padding << 1;
      int textX = this.padding + 16;
      // Rows are laid out in list coordinates starting at the first row the scroll reaches. With
      // currentPos 70, spacing 32 and padding 8, firstRow is 2 and rowY is 80, which appears 10 px
      // below the top after setClip's translation.
      int rowY = firstY + this.rowSpacing * (this.scrollArea.currentPos / this.rowSpacing);
      int firstRow;
      int endRow = (firstRow = this.scrollArea.currentPos / this.rowSpacing) + this.visibleRows;

      for(int row = firstRow; row < endRow; rowY += this.rowSpacing) {
         // Skips indices before the start or past the end of the list, which the visible range can
         // reach at the list edges.
         if(row >= 0 && row < Player.quests.size()) {
            Quest entry;
            int iconFrame = (entry = (Quest)Player.quests.get(row)).state + 1;
            ItemBar.frameSet03.drawFrame(iconFrame, textX + 6, rowY + this.rowSpacing / 4, 0, 3, canvas);
            // the selected row scrolls its texts while the list itself stands still
            if((this.titleScroller.active || this.detailScroller.active) && this.selectedIndex == row && Scene.isMode((byte)1) && this.scrollArea.currentPos == this.scrollArea.scrollPos) {
               canvas.setClip(textX + 14, rowY - 2, this.titleScroller.threshold, this.rowSpacing);
               if(entry.state == 0) {
                  FontLoader.nameFont.drawString(canvas, (new StringBuffer(String.valueOf(Strings.noneText))).append(entry.kind == 0?entry.getTypeLabel():"").toString(), textX + 14 - this.titleScroller.offset, rowY - 2, 0);
               } else {
                  FontLoader.typeFont.drawString(canvas, (new StringBuffer(String.valueOf(entry.title))).append(entry.getTypeLabel()).toString(), textX + 14 - this.titleScroller.offset, rowY - 2, 0);
               }

               FontLoader.descFont.drawString(canvas, entry.description, textX + 20 - this.detailScroller.offset, rowY + GameCanvas.textOffsetY - 2 - 2, 0);
               // Restores the list clip and translation after the narrow text clip.
               this.setClip(canvas);
            } else {
               if(entry.state == 0) {
                  FontLoader.nameFont.drawString(canvas, (new StringBuffer(String.valueOf(Strings.noneText))).append(entry.kind == 0?entry.getTypeLabel():"").toString(), textX + 14, rowY - 2, 0);
               } else {
                  FontLoader.typeFont.drawString(canvas, (new StringBuffer(String.valueOf(entry.title))).append(entry.getTypeLabel()).toString(), textX + 14, rowY - 2, 0);
               }

               FontLoader.descFont.drawString(canvas, entry.description, textX + 20, rowY + GameCanvas.textOffsetY - 2 - 2, 0);
            }

            if(this.selectedIndex == row && Scene.isMode((byte)1)) {
               // The cursor arrow shifts 0 to 2 px left in a cycle to animate.
               canvas.drawRegion(ItemBar.sprite01, 0, 0, 12, 16, 4, textX - GameCanvas.frameCounter / 2 % 3, rowY + 4, 10);
            }
         }

         ++row;
      }

      // The base panel and the scrollbar are drawn only in mode 1, and the scrollbar only when the
      // list can scroll.
      if(Scene.isMode((byte)1)) {
         super.updateAndDraw(canvas);
         if(this.scrollArea.maxPos > 0) {
            this.separator.paint(canvas);
         }
      }

   }

   /**
    * Clips to the content area above the bottom padding and moves the origin to the content's
    * top-left corner, shifted up by the scroll position.
    */
   private void setClip(Canvas2 canvas) {
      GameCanvas.applyClip(canvas);
      canvas.setClip(this.contentX - 1, this.contentY + 1, this.contentWidth + 2, this.contentHeight - 1 - this.padding - 1);
      canvas.translate(this.contentX, this.contentY);
      canvas.translate(0, -this.scrollArea.currentPos);
   }

   /**
    * The detail scroller starts moving after 10 frames and adds its speed each frame. Once the
    * offset reaches the range, or while the scroller is inactive, offset and frame count return to
    * 0, so the text loops from its start.
    */
   public final void reset() {
      this.scrollArea.applyMomentum();
      this.separator.setValue(this.scrollArea.currentPos, this.scrollArea.maxPos);
      this.titleScroller.update();
      ScrollAnimator scroller;
      if((scroller = this.detailScroller).active) {
         ++scroller.frames;
         if(scroller.frames > 10) {
            scroller.offset += scroller.speed;
         }

         if(scroller.offset < scroller.range) {
            return;
         }
      }

      scroller.offset = 0;
      scroller.frames = 0;
   }

   /**
    * Key pair 1 moves the selection up and pair 3 moves it down; pairs 0 and 2 switch to mode 0.
    * Each handled pair is cleared so it acts once.
    */
   public final void useQuickSlot() {
      boolean moved = false;
      if(GameCanvas.isKeyPairPressed(1)) {
         --this.selectedIndex;
         GameCanvas.clearKeyPair(1);
         moved = true;
      } else if(GameCanvas.isKeyPairPressed(3)) {
         ++this.selectedIndex;
         GameCanvas.clearKeyPair(3);
         moved = true;
      }

      if(GameCanvas.isKeyPairPressed(0) || GameCanvas.isKeyPairPressed(2)) {
         Scene.setMode((byte)0);
         GameCanvas.clearKeyPair(0);
         GameCanvas.clearKeyPair(2);
      }

      if(moved) {
         this.selectedIndex = ItemBar.clampOrWrap(this.selectedIndex, Player.quests.size() - 1, false);
         // With an empty list no quest is read, and selectedItem keeps whatever it held before.
         if(Player.quests.size() > 0) {
            this.showItem(this.selectedIndex);
         }
         if(this.selectedItem != null) {
            this.detailTitle = this.selectedItem.getNextPage();
            this.prevDetailTitle = this.detailTitle;
         }

         if(GameCanvas.hasTouchSupport()) {
            // Centres the selected row; index 4 with spacing 32 and height 200 scrolls to 160 -
            // 100 = 60.
            this.scrollArea.setScrollPos((this.selectedIndex + 1) * this.rowSpacing - this.contentHeight / 2);
         }
      }

      super.useQuickSlot();
   }

   public final void handleSlotTouch() {
      this.scrollArea.updateHorizontal();
      if(GameCanvas.touchPending && Player.quests.size() > 0 && GameCanvas.isPointInRect(this.contentX, this.contentY, this.contentWidth, this.contentHeight)) {
         // With the touch 50 px below the content top, currentPos 70 and padding 8, the offset is
         // 50 + 70 - 16 = 104, which selects row 3.
         int row;
         // Turns the touch y into a row index, taking the current scroll and the top margin the
         // rows are drawn below into account; a tap in that margin picks no row. Touching the row
         // already selected opens it; touching any other row selects it.
         if((row = GameCanvas.pointerY - this.contentY + this.scrollArea.currentPos - (this.padding << 1)) >= 0 && (row /= this.rowSpacing) < Player.quests.size()) {
            if(row == this.selectedIndex) {
               this.openDetail();
            } else {
               this.selectedIndex = row;
            }

            // Runs for both a select and an open, so the scrollers restart and the detail page is
            // read again either way.
            this.showItem(this.selectedIndex);
            this.detailTitle = this.selectedItem.getNextPage();
         }

         // A touch inside the content consumes the pending touch even when it hits no row.
         GameCanvas.touchPending = false;
      }

      super.handleSlotTouch();
   }

   /**
    * index must be inside Player.quests. The heading fed to the title scroller is the title with
    * its type label, or the placeholder text for state 0, matching what the row shows.
    */
   private void showItem(int index) {
      this.selectedItem = (Quest)Player.quests.get(index);
      if(this.selectedItem != null) {
         String heading = (new StringBuffer(String.valueOf(this.selectedItem.title))).append(this.selectedItem.getTypeLabel()).toString();
         if(this.selectedItem.state == 0) {
            heading = Strings.noneText;
         }

         this.titleScroller.start(heading, FontLoader.titleFont);
         this.detailScroller.start(this.selectedItem.description, FontLoader.headerFont);
      }

   }

   /**
    * Each open builds a new dialog for the selected quest and hands it to the canvas.
    */
   private void openDetail() {
      PopupDialog dialog;
      (dialog = new PopupDialog()).showEntry(this.selectedItem, false);
      GameCanvas.openDialog(dialog);
   }

   public static void clears() {
      infoPanel = null;
      ready2 = false;
   }
}
