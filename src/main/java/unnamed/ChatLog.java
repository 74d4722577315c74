/*
 * Keeps a scrolling list of chat lines built from incoming network messages and draws only the
 * lines near the current scroll offset. onNetworkEvent wraps "sender, newline, message" into label
 * lines, marks the first one with the block height and color, appends a trailing age line, then
 * scrolls. render reads that list, the scroll bar target and the bounds stored by layoutBounds.
 * tick animates the scroll bar and refreshes age texts every 500 frames. useSideItem moves a line
 * cursor with held keys 2 and 8 and scrolls the bar to it.
 */
package unnamed;

import com.dorverio.onepiece.Graphics2;
import com.dorverio.onepiece.TextStyle;

public final class ChatLog extends MessageBubble {
   /**
    * Recomputed on every render call as the window of line indices to draw; nothing else reads
    * these two fields.
    */
   private int firstVisibleLine;
   private int lastVisibleLine;

   public ChatLog(String title, byte kind) {
      super(title, (byte)5);
   }

   /**
    * All six geometry fields are stored before updateScroll runs, so that call works from the new
    * bounds.
    */
   public final void layoutBounds(int originX, int originY, int boxHeight, int anchorY, int arrowWidth, int pendingHeight) {
      this.originX = originX;
      this.originY = originY;
      this.boxHeight = boxHeight;
      this.anchorY = anchorY;
      this.arrowWidth = arrowWidth;
      this.pendingHeight = pendingHeight;
      this.updateScroll(0, (byte)0);
   }

   /**
    * Resets the scroll target, the scroll position and the line cursor to the top, then recomputes
    * the age texts.
    */
   public final void onDismiss() {
      this.scrollBar.target = 0;
      this.scrollBar.position = 0;
      this.lastLineIndex = 0;
      this.refreshLines();
   }

   public final void render(Graphics2 g) {
      if(this.inputField != null) {
         this.inputField.render(g);
      }

      // The clip starts arrowWidth left of originX and spans boxHeight plus twice arrowWidth. Its
      // height drops the input field's height when there is one and gains arrowWidth when there is
      // none: anchorY 100, arrowWidth 4, no field gives 100 + 4 + 2 = 106.
      g.setClip(this.originX - this.arrowWidth, this.originY - 2, this.boxHeight + (this.arrowWidth << 1), this.anchorY - (this.inputField != null?this.inputField.height:-this.arrowWidth) + 2);
      // Shifting the drawing up by the scroll target lets the lines below be placed at plain
      // content coordinates.
      g.translate(0, -this.scrollBar.target);
      // Starts 8 lines above the line at the scroll target: target 200 with lineHeight 10 gives 20
      // - 8 = 12. The end adds pendingHeight + 10, and the index check below skips anything past
      // the list.
      this.firstVisibleLine = this.scrollBar.target / PirateWarCanvas.lineHeight - 8;
      if(this.firstVisibleLine < 0) {
         this.firstVisibleLine = 0;
      }

      this.lastVisibleLine = this.firstVisibleLine + this.pendingHeight + 10;

      for(int line = this.firstVisibleLine; line <= this.lastVisibleLine; ++line) {
         if(line < this.lines.size() && line >= 0) {
            TimestampLabel label;
            // A header line (flagC > 0) draws a bubble flagC lines tall, minus 3 px, in color
            // flagA, plus the outlined name. An age line (timestamp > -1) draws its age text near
            // the right edge. Every other line draws plain text.
            if((label = (TimestampLabel)this.lines.get(line)).flagC > 0) {
               this.drawBubble(g, label.flagA, (byte)-1, 0, label.flagC * PirateWarCanvas.lineHeight - 3, this.originY + line * PirateWarCanvas.lineHeight, false);
               GameHud.drawOutlinedText(g, label.name, this.originX + this.arrowWidth + 2, this.originY + line * PirateWarCanvas.lineHeight + 1, 0, label.kind, 7);
            } else if(label.timestamp > -1L) {
               TextStyle.NumberFont.draw(g, label.ageText, this.originX - this.arrowWidth + this.boxHeight, this.originY + line * PirateWarCanvas.lineHeight - 2, 1);
            } else {
               TextStyle.NameFont.draw(g, label.name, this.originX + this.arrowWidth + 2, this.originY + line * PirateWarCanvas.lineHeight, 0);
            }

            if(label.description.length() > 0) {
               TextStyle.SmallFont.draw(g, label.description, this.originX + this.boxHeight - this.arrowWidth, this.originY + line * PirateWarCanvas.lineHeight + 1, 1);
            }
         }
      }

   }

   public final void tick() {
      this.scrollBar.animate();
      if(this.inputField != null) {
         this.inputField.tick();
      }

      // Age texts change only on this 500-frame cadence, apart from onDismiss and newly added
      // messages.
      if(PirateWarCanvas.frameCounter % 500 == 0) {
         this.refreshLines();
      }

   }

   /**
    * Only labels with a positive timestamp are updated; the rest keep their text.
    */
   private void refreshLines() {
      for(int i = 0; i < this.lines.size(); ++i) {
         TimestampLabel label;
         if((label = (TimestampLabel)this.lines.get(i)).timestamp > 0L) {
            label.updateAgeText();
         }
      }

   }

   public final void updateSideButtons() {
      this.scrollBar.stepX();
      if(this.inputField != null) {
         this.inputField.updateSideButtons();
      }

   }

   /**
    * An empty message adds nothing and does not scroll. Wrapping uses the chat window width minus
    * 12.
    */
   public final void onNetworkEvent(short type, String message, String sender, String extra, byte color, byte channel, short senderId, long timestamp) {
      if(message.length() > 0) {
         String text = new StringBuffer(String.valueOf(sender)).append("\n").append(message).toString();
         String[] wrapped;
         TimestampLabel[] labels;
         if((labels = MessageBubble.createLines(wrapped = TextStyle.TextWrap.wrapLines(text, PirateWarCanvas.chatWindow.width - 12), (byte)0)) != null) {
            for(int i = 0; i < labels.length; ++i) {
               if(i == 0) {
                  // The header's flagC is the label count plus one, so the bubble also covers the
                  // trailing age line: 3 labels give flagC 4, a bubble 4 * lineHeight - 3 tall.
                  labels[0].flagC = (byte)(labels.length + 1);
                  labels[0].flagA = color;
               }

               this.lines.add(labels[i]);
            }

            // trailing line that shows the message age
            TimestampLabel ageLabel;
            (ageLabel = new TimestampLabel("", (byte)0)).timestamp = timestamp;
            // Computed at once so the new age line has text before the next periodic refresh.
            ageLabel.updateAgeText();
            this.lines.add(ageLabel);
         }

         this.updateContentHeight();
         if(this.contentHeight > 0) {
            this.updateScroll(wrapped.length, (byte)1);
         }
      }

   }

   public final void useSideItem() {
      // Each held key is cleared after use, so one press moves the cursor one line; the cursor
      // stays within 0 to size - 1.
      int previousIndex = this.lastLineIndex;
      if(PirateWarCanvas.keyHeld[2]) {
         PirateWarCanvas.clearKeyHeldOne(2);
         if(this.lastLineIndex > 0) {
            --this.lastLineIndex;
         }
      } else if(PirateWarCanvas.keyHeld[8]) {
         PirateWarCanvas.clearKeyHeldOne(8);
         if(this.lastLineIndex < this.lines.size() - 1) {
            ++this.lastLineIndex;
         }
      }

      if(previousIndex != this.lastLineIndex) {
         MessageBubble bubble = this;
         int offset;
         // If the cursor's pixel offset passes the bar's maximum, the cursor is pulled back to
         // maxPosition / lineHeight + 1. With lineHeight 10, max 95 and cursor 12, the offset is
         // 120 and the cursor becomes 10, while the bar is set from the offset of 120.
         if((offset = this.lastLineIndex * PirateWarCanvas.lineHeight) > bubble.scrollBar.maxPosition) {
            bubble.lastLineIndex = bubble.scrollBar.maxPosition / PirateWarCanvas.lineHeight + 1;
         }

         bubble.scrollBar.setPosition(offset);
      }

      super.useSideItem();
   }
}
