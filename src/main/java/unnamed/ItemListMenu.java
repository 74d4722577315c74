/*
 * Shows a scrollable list of Message rows, 30 pixels each, with key and tap selection. Selecting a
 * row opens a DetailScreen for it, and cancelling sends payload kind 17 and starts a shared
 * flashTimer. While flashTimer is positive, render draws a busy cursor instead of the list and
 * tick counts it down, so the cancel effect lasts 40 ticks. Dragging the list well past its top
 * also triggers cancel.
 */
package unnamed;

import com.dorverio.onepiece.Graphics2;
import com.dorverio.onepiece.TextStyle;

public final class ItemListMenu extends MessageBubble {
   private MenuItem selectAction;
   private MenuItem cancelAction;
   private int drawIndex;
   private int itemCount;
   /**
    * Static, so its countdown is shared by all instances. onDismiss, cinitclone and clears reset
    * it.
    */
   public static int flashTimer;

   public ItemListMenu(String title, byte kind) {
      super(title, (byte)4);
   }

   public final void layoutBounds(int originX, int originY, int boxWidth, int boxHeight, int arrowWidth, int pendingAction) {
      this.originX = originX;
      this.originY = originY;
      this.boxHeight = boxWidth;
      this.anchorY = boxHeight;
      this.arrowWidth = arrowWidth;
      this.pendingHeight = pendingAction;
      maxLines = 30;
      // The scroll range is the rows' total height minus the box height; updateScrollRange can
      // raise it later as rows are added.
      super.scrollBar = new Scroller(originX, originY, boxWidth, boxHeight, maxLines, 0, super.lines.size() * maxLines - boxHeight, true);
      selectAction = new MenuItem(Strings.okLabel, 0, this);
      cancelAction = new MenuItem(Strings.cancelLabel, 1, this);
      // When an overlay screen is showing, the side buttons are not bound, but defaultButton still
      // selects.
      if (!PirateWarCanvas.overlayScreen) {
         primaryButton = selectAction;
         secondaryButton = cancelAction;
      }

      defaultButton = selectAction;
   }

   public final void onDismiss() {
      flashTimer = 0;
   }

   public final void onPress(int actionId, int extra) {
      switch (actionId) {
         case 0:
            MessageBubble bubble = this;
            if (lastLineIndex >= 0 && bubble.lastLineIndex < bubble.lines.size()) {
               Message message = (Message)bubble.lines.get(bubble.lastLineIndex);
               DetailScreen detail;
               PirateWarCanvas.setOverlayScreen(detail = new DetailScreen(message));
            }
            break;
         case 1:
            GamePacketSender.getInstance().sendTypedPayload((byte)17, "", 0, (byte)0);
            flashTimer = 40;
      }
   }

   public final void render(Graphics2 g) {
      g.setClip(originX - arrowWidth, originY - 2, boxHeight + (arrowWidth << 1), anchorY + 2);
      g.translate(0, -super.scrollBar.target);
      drawIndex = 0;
      itemCount = 0;
      if (super.lines != null) {
         itemCount = super.lines.size();
      }

      if (flashTimer > 0) {
         Popup.cursorSprite.drawFrame(PirateWarCanvas.frameCounter / 3 % Popup.cursorSprite.frameCount, originX + boxHeight / 2, originY + anchorY / 2, 0, 3, g);
      } else {
         // The loop runs one past the last index, and the bounds check inside skips that extra
         // pass.
         for(int i = 0; i <= itemCount; ++i) {
            if (i < super.lines.size() && i >= 0) {
               Message message = (Message)super.lines.get(i);
               int y = originY + i * maxLines;
               // Rows whose category equals the hero's name use frame style 5, which also picks
               // the second badge fill colour below.
               int frameStyle = message.category.compareTo(BattleScreen.hero.name) == 0 ? 5 : 4;
               drawFrame(g, (byte)frameStyle, (byte)-1, 0, maxLines - 2, y, i == lastLineIndex);
               int right = originX - 2 + boxHeight + 4;
               g.drawImage(GameHud.hudImage28, right - 47, y - 1 + 2, 0);
               int color;
               switch(frameStyle) {
               case 4:
                  color = -6790581;
                  break;
               case 5:
                  color = -12537804;
                  break;
               default:
                  color = -6790581;
                  break;
               }

               g.setColor(color);
               g.fillRect(right - 51, y - 1 + 17, 22, 9);
               g.drawImage(GameHud.hudImage29, right - 28, y - 1 + 1, 0);
               GameHud.drawShadowText(g, message.category, originX + (arrowWidth << 1) + 16, y + arrowWidth / 2, 0, 0, 7);
               TextStyle.TextStyleC.drawText(g, Message.kindLabel(message.state), originX + (arrowWidth << 1) + 16 + 6, y + PirateWarCanvas.lineHeight - 1, 0);
               TextStyle.TextRenderer.drawText(g, (new StringBuffer()).append(message.level).toString(), originX - 2 + boxHeight + 4 - 40, y + 15, 2);
               TextStyle.TextStyleF.drawText(g, (new StringBuffer()).append(message.slot).toString(), originX - 2 + boxHeight + 4 - 15, y + 7, 2);
               Actor.drawEquipmentParts(g, message.rewardA, message.rewardB, message.rewardC, originX + (arrowWidth << 1) + 2, y + arrowWidth + 45, 2);
               GameHud.sprite11.drawFrame(message.source, originX + (arrowWidth << 1) + 16 + 1, y + arrowWidth + PirateWarCanvas.lineHeight, 0, 3, g);
            }
         }

         super.render(g);
      }
   }

   public final void tick() {
      super.scrollBar.animate();
      if (flashTimer > 0) {
         --flashTimer;
      }

   }

   public final void useSideItem() {
      int oldIndex = super.lastLineIndex;
      if (PirateWarCanvas.keyHeld[2]) {
         PirateWarCanvas.clearKeyHeldOne(2);
         if (super.lastLineIndex > 0) {
            --super.lastLineIndex;
         }
      } else if (PirateWarCanvas.keyHeld[8]) {
         PirateWarCanvas.clearKeyHeldOne(8);
         if (super.lastLineIndex < super.lines.size() - 1) {
            ++super.lastLineIndex;
         }
      }

      if (oldIndex != super.lastLineIndex) {
         MessageBubble saveList = this;
         int targetY = super.lastLineIndex * saveList.maxLines - saveList.anchorY / 4;
         saveList.scrollBar.setPosition(targetY);
      }

      super.useSideItem();
      updateSelection();
   }

   public final void updateSideButtons() {
      super.scrollBar.stepX();
      if (PirateWarCanvas.touchTapped && super.lines.size() > 0 && PirateWarCanvas.isPointIn(originX, originY, boxHeight, anchorY)) {
         PirateWarCanvas.touchTapped = false;
         // Maps the tap to a row through the scroll offset: 70 pixels below the top with a
         // 30-pixel scroll gives 100 / 30 = row 3.
         int pointedLine = (PirateWarCanvas.pointerY - originY + super.scrollBar.target) / maxLines;
         if (pointedLine >= 0 && pointedLine < super.lines.size()) {
            super.lastLineIndex = pointedLine;
            selectAction.activate();
         }
      }

      // Pulling the list more than one row past its top while held triggers cancel, and the held
      // flag is cleared so it fires once per press.
      if (PirateWarCanvas.touchHeld && super.scrollBar.target < -maxLines && flashTimer <= 0) {
         cancelAction.activate();
         PirateWarCanvas.touchHeld = false;
      }

   }

   /**
    * Only a positive range is applied, so a list shorter than the box keeps its earlier maximum.
    */
   public final void updateScrollRange() {
      int maxScroll = super.lines.size() * maxLines - anchorY;
      if (maxScroll > 0) {
         super.scrollBar.maxPosition = maxScroll;
      }

   }

   public static void cinitclone() {
      flashTimer = 0;
   }

   public static void clears() {
      flashTimer = 0;
   }

   static {
      Static.regClass(9);
      cinitclone();
   }
}
