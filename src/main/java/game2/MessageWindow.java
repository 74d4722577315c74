/*
 * Keeps a scrolling chat log in the base window's shared `lines` list. onEvent wraps each incoming
 * message into line entries plus a trailing time entry, and tags every one of them with the
 * message id so removeEntries can drop them together. Key presses, taps and onExpire move the
 * selection `lastLine` onto an entry with a positive slot, which onEvent sets only on a message's
 * first entry. update paints just the rows near the Cursor scroll offset, and onShow refreshes
 * ages and trims the log. For tier 1 messages the primary button opens a dialog whose two actions
 * send packets naming the sender.
 */
package game2;

import com.dorverio.onepiece4.Graphics2;
import com.dorverio.onepiece4.ObjectList;
import game2.com.dorverio.onepiece.TextLabel;
import game2.com.dorverio.onepiece.TextTools;

/**
 * Message log window. Incoming messages from {@link #onEvent} are wrapped into lines and
 * followed by a time line. The log scrolls with the up and down keys or the pointer, and
 * selecting a message of tier 1 offers actions for its sender. Old messages are trimmed
 * once the log holds more than 30.
 */
public final class MessageWindow extends SpeechBubble {

   /**
    * Button index 0; key selection of a tier 1 message focuses it, and tapping one activates it.
    */
   private Actor primaryButton;
   /**
    * Button index 1; sends packet type 7 for pendingTarget.
    */
   private Actor secondaryButton;
   /**
    * Button index 2; sends packet type 16 for pendingTarget.
    */
   private Actor tertiaryButton;
   private Actor closeButton;
   /**
    * Sender of the last selected tier 1 message: name from the entry's extra field and posX from
    * its count, which holds the message id. onMouseDown cases 0 to 2 read it.
    */
   private ChatEntry pendingTarget;
   /**
    * Entry reached by the last key move; scrollToSelection adds its slot so the scroll target
    * lands past the whole message.
    */
   private TimeAgo focusedEntry;
   /**
    * First and last row indexes painted by update, recomputed every frame from the scroll offset.
    */
   private int firstVisible;
   private int lastVisible;

   /**
    * Constructs the message window.
    *
    * @param targetName passed on to the base window
    * @param targetRank ignored; the base window always gets style 3
    */
   public MessageWindow(String targetName, byte targetRank) {
      super(targetName, (byte) 3);
   }

   /**
    * Sets the window geometry and creates the title label and the four buttons.
    */
   public final void onLayout(int x, int y, int width, int anchorY, int w, int h) {
      this.x = x;
      this.y = y;
      this.width = width;
      this.anchorY = anchorY;
      tailWidth = w;
      this.padding = h;
      // The title label sits in a strip of one font height just above anchorY, starting 60 pixels
      // in, with the rest of the width.
      nameLabel = new TextLabel(x + 60, y + anchorY - TextLabel.fontHeight(), width - 60);
      nameLabel.setText(Strings.ap);
      nameLabel.setVisible(true);
      updateTail(0, (byte) 0);
      primaryButton = new Actor(Strings.aY, 0, this);
      secondaryButton = new Actor(Strings.aj, 1, this);
      tertiaryButton = new Actor(Strings.fa, 2, this);
      closeButton = new Actor(Strings.d_4, 3, this);
      // Only on devices without pointer events does the close button become the default button.
      if (!GameCanvas.hasPointerEvents) {
         defaultButton = closeButton;
      }
   }

   /**
    * Handles a press of one of the four buttons, identified by its index.
    */
   public final void onMouseDown(int buttonType, int buttonId) {
      switch (buttonType) {
         case 0:
            // Offer the two follow-up actions for the selected sender
            if (pendingTarget != null) {
               ObjectList options;
               (options = new ObjectList()).add(secondaryButton);
               options.add(tertiaryButton);
               GameCanvas.showDialog(
                     new StringBuffer(String.valueOf(pendingTarget.name)).append(Strings.fb)
                           .toString(), options,
                     true);
               break;
            }
            break;
         case 1:
            // Dialogs close before the null check, so pressing the button dismisses them even with
            // no stored sender.
            GameCanvas.closeAll();
            if (pendingTarget != null) {
               // The payload carries the sender name and the stored message id narrowed to a
               // short.
               ServerPacketSender.getInstance().sendTypedPayload(
                     (byte) 7, pendingTarget.name, (short) pendingTarget.posX, (byte) 0);
            }
            break;
         case 2:
            GameCanvas.closeAll();
            if (pendingTarget != null) {
               ServerPacketSender.getInstance().sendTypedPayload(
                     (byte) 16, pendingTarget.name, (short) pendingTarget.posX, (byte) 0);
               break;
            }
            break;
         case 3:
            flushMessage();
            break;
         default:
            break;
      }
   }

   /**
    * Trims the log, selects the newest message start, scrolls to it and refreshes age texts.
    */
   public final void onExpire() {
      // Trimming comes before selecting so the selection and scroll target are worked out on the
      // trimmed list.
      trimEntries();
      // Walks back from the last entry to the nearest message start; if no entry has a positive
      // slot, lastLine stays at size minus one, or -1 when the list is empty.
      lastLine = lines.size() - 1;
      int index;
      TimeAgo entry;
      for (index = lastLine; index >= 0; --index) {
         if ((entry = (TimeAgo) lines.get(index)).slot > 0) {
            lastLine = index;
            break;
         }
      }

      scrollToSelection();
      tickEntries();
   }

   public final void update(Graphics2 g) {
      if (nameLabel != null) {
         nameLabel.paint(g);
      }

      // Badge area at the left of the title strip, 60 minus tailWidth wide; it shows Strings.eO
      // text while dusts.count is zero and the dusts icon otherwise, with offsets that differ
      // between pointer and key layouts.
      PanelRenderer.drawPanelBackground(g, x, y + anchorY - TextLabel.fontHeight(), 60 - tailWidth,
            TextLabel.fontHeight() + 1, (byte) 0, 1);
      if (GameCanvas.hasPointerEvents) {
         g.drawImage(PanelRenderer.frameImage, x + 30 - tailWidth / 2,
               y + anchorY - TextLabel.fontHeight() + 2 + 7, 3);
         if (BasePanel.dusts.count <= 0) {
            TextTools.textDrawer.drawText(g, Strings.eO, x + 30 - tailWidth / 2,
                  y + anchorY - TextLabel.fontHeight() + 17, 2);
         } else {
            BasePanel.dusts.drawIcon(g, TextTools.textDrawer, x + 18 - tailWidth / 2,
                  y + anchorY - TextLabel.fontHeight() + 17, 0);
         }
      } else if (BasePanel.dusts.count <= 0) {
         g.drawImage(PanelRenderer.frameImage, x + 10 - tailWidth / 2,
               y + anchorY - TextLabel.fontHeight() + 2 + 10, 3);
         TextTools.textDrawer.drawText(g, Strings.eO, x + 37 - tailWidth / 2,
               y + anchorY - TextLabel.fontHeight() + 17 - 12, 2);
      } else {
         g.drawImage(PanelRenderer.frameImage, x + 16 - tailWidth / 2,
               y + anchorY - TextLabel.fontHeight() + 2 + 10, 3);
         BasePanel.dusts.drawIcon(g, TextTools.textDrawer, x + 39 - tailWidth / 2,
               y + anchorY - TextLabel.fontHeight() + 17 - 11, 0);
      }

      // Clears the body from y-2 down to anchorY minus the title height, widened by tailWidth on
      // each side; without a label the height grows by tailWidth instead.
      g.fillRect(x - tailWidth, y - 2, width + (tailWidth << 1), anchorY - (
            nameLabel != null ? nameLabel.height : -tailWidth) + 2);
      g.translate(0, -Cursor.scroll);
      // Four rows above the scroll position are painted as margin: scroll 100 with lineHeight 10
      // gives 10 - 4 = 6, clamped at 0, and padding sets how many rows follow.
      firstVisible = Cursor.scroll / GameCanvas.lineHeight - 4;
      if (firstVisible < 0) {
         firstVisible = 0;
      }

      lastVisible = firstVisible + padding;

      for (int row = firstVisible; row <= lastVisible; ++row) {
         // lastVisible can run past the list, so out-of-range rows are skipped.
         if (row < lines.size() && row >= 0) {
            TimeAgo entry;
            if ((entry = (TimeAgo) lines.get(row)).slot > 0) {
               // The background spans slot lines minus 2 pixels, and the final argument flags the
               // selected row.
               drawEntry(g, entry.flags, entry.rank, tailWidth, GameCanvas.lineHeight * entry.slot - 2,
                     y + row * GameCanvas.lineHeight, row == lastLine);
               if (entry.flags == 2) {
                  PanelRenderer.getFontForTier(entry.kind).drawText(g, entry.name,
                        x + tailWidth + 2, y + row * GameCanvas.lineHeight, 0);
               } else {
                  PanelRenderer.drawTierLabel(g, entry.name, x + tailWidth + 2,
                        y + row * GameCanvas.lineHeight + 1, 0, entry.kind, 7);
               }
               // The 30-pixel badge goes on row + slot - 1: a message wrapped into three lines has
               // slot 4, so the badge sits three rows down on its time entry.
               if (entry.tier >= 0 && ItemData.isCompatible()) {
                  PanelRenderer.drawPanelBackground(g, x + tailWidth + 2,
                        y + row * GameCanvas.lineHeight
                              + (entry.slot - 1) * GameCanvas.lineHeight - 2, 30,
                        GameCanvas.lineHeight - 5, (byte) 3, 1);
                  TextTools.textDrawer.drawText(g, Strings.aY, x + tailWidth + 2 + 15,
                        y + row * GameCanvas.lineHeight
                              + (entry.slot - 1) * GameCanvas.lineHeight - 2, 2);
               }
            } else if (entry.timeMillis > -1L) {
               TextTools.ageDrawer.drawText(g, entry.ageText, x - tailWidth + width,
                     y + row * GameCanvas.lineHeight - 2, 1);
            } else {
               PanelRenderer.getFontForTier(entry.kind).drawText(g, entry.name, x + tailWidth + 2,
                     y + row * GameCanvas.lineHeight, 0);
            }

            // A non-empty note is drawn right-aligned on whatever entry carries it.
            if (entry.note.length() > 0) {
               TextTools.textDrawer.drawText(g, entry.note, x + width - tailWidth,
                     y + row * GameCanvas.lineHeight + 1, 1);
            }
         }
      }

      super.update(g);
   }

   /**
    * Cursor steps every frame. Ages refresh only on every 500th frame, and trimming then happens
    * only while scrolled to the bottom, so the log does not shift under a reader who scrolled
    * back.
    */
   public final void onShow() {
      Cursor.step();
      if (nameLabel != null) {
         nameLabel.onShow();
      }

      if (GameCanvas.frameCounter % 500 == 0) {
         tickEntries();
         if (Cursor.scroll == Cursor.maxScroll) {
            trimEntries();
         }
      }
   }

   /**
    * Only entries with a positive timestamp recompute their age text.
    */
   private void tickEntries() {
      for (int index = 0; index < lines.size(); ++index) {
         TimeAgo entry;
         if ((entry = (TimeAgo) lines.get(index)).timeMillis > 0L) {
            entry.updateAge();
         }
      }
   }

   public final void handleKeyButtons() {
      // Key 2 steps up and key 8 steps down, one entry at a time, within the list bounds.
      int target = lastLine;
      int index;
      if (GameCanvas.keyDown[2]) {
         GameCanvas.clearKey(2);
         if ((index = lastLine) > 0) {
            target = index - 1;
         }
      } else if (GameCanvas.keyDown[8]) {
         GameCanvas.clearKey(8);
         index = lastLine;
         if (lastLine < lines.size() - 1) {
            target = index + 1;
         }
      }

      if (target != lastLine) {
         TimeAgo entry = null;
         TimeAgo candidate;
         // Moving up from a start lands inside the previous message, usually its time entry, so
         // the backward search finds that message's start; the forward search likewise skips
         // continuation lines to the next start.
         if (target < lastLine) {
            for (index = target; index >= 0; --index) {
               if ((entry = (TimeAgo) lines.get(index)).slot > 0) {
                  lastLine = index;
                  break;
               }
            }
         } else {
            for (index = target; index < lines.size(); ++index) {
               if ((entry = (TimeAgo) lines.get(index)).slot > 0) {
                  lastLine = index;
                  break;
               }
            }
         }

         focusedEntry = entry;
         focusedButton = null;
         // Walks back from the new selection to its message start: tier below 0 leaves no button
         // focused, and tier 1 stores the sender and focuses the primary button.
         if (ItemData.isCompatible() && lastLine >= 0 && lastLine < lines.size()) {
            for (index = lastLine; index >= 0; --index) {
               if ((candidate = (TimeAgo) lines.get(index)).slot > 0) {
                  if (candidate.tier < 0) {
                     break;
                  }
                  if (candidate.tier == 1) {
                     pendingTarget = new ChatEntry(candidate.index);
                     pendingTarget.name = candidate.extra;
                     pendingTarget.posX = candidate.count;
                     focusedButton = primaryButton;
                  }
                  break;
               }
            }
         }

         scrollToSelection();
      }

      // The base key handling runs on every call, whether or not the selection moved.
      super.handleKeyButtons();
   }

   private void scrollToSelection() {
      int line = lastLine;
      if (focusedEntry != null) {
         line += focusedEntry.slot;
      }

      // Aims just past the focused message, less a quarter of anchorY: lastLine 10, slot 4,
      // lineHeight 12 and anchorY 160 give 14 * 12 - 40 = 128.
      line = line * GameCanvas.lineHeight - anchorY / 4;
      Cursor.setScroll(line);
   }

   public final void handleClick() {
      Cursor.reset();
      if (nameLabel != null) {
         nameLabel.handleClick();
      }

      if (GameCanvas.tapped && lines.size() > 0
            && GameCanvas.isPointInRect(x, y, width, anchorY)) {
         // Clearing the tap flag keeps later handlers from acting on the same tap.
         GameCanvas.tapped = false;
         int row;
         // Converts the pointer to a content row: pointerY 150, y 40, scroll 60 and lineHeight 12
         // give 170 / 12 = 14.
         if (
               (row = (GameCanvas.pointerY - y + Cursor.scroll) / GameCanvas.lineHeight) >= 0
                     && row < lines.size()) {
            lastLine = row;
            TimeAgo entry;
            if (lastLine >= 0 && lastLine < lines.size()) {
               // Select the first line of the tapped message
               for (row = lastLine; row >= 0; --row) {
                  if ((entry = (TimeAgo) lines.get(row)).slot > 0) {
                     lastLine = row;
                     // Only tier 1 messages open actions by tap, and only while Player.maxRank is
                     // 0, 1 or 2; any other message just becomes selected.
                     if (entry.tier >= 0 && entry.tier == 1 && ItemData.isCompatible()
                           && (Player.maxRank == 0 || Player.maxRank == 1 || Player.maxRank == 2)) {
                        pendingTarget = new ChatEntry(entry.index);
                        pendingTarget.name = entry.extra;
                        pendingTarget.posX = entry.count;
                        primaryButton.activate();
                        return;
                     }
                     return;
                  }
               }
            }
         }
      }

   }

   public final void onEvent(short messageId, String text, String sender, String note, byte type,
                             byte tier, short index, long timeMillis) {
      // Messages with empty text add nothing and leave the height and tail unchanged.
      if (text.length() > 0) {
         String fullText;
         // Type 2 puts sender and text on one line separated by a space; other types give the
         // sender its own first line. Both are wrapped to the screen width minus 12.
         if (type != 2) {
            fullText = new StringBuffer(String.valueOf(sender)).append("\n").append(text).toString();
         } else {
            fullText = new StringBuffer(String.valueOf(sender)).append(" ").append(text).toString();
         }

         String[] wrapped;
         TimeAgo[] entries;
         if ((entries = SpeechBubble.toLines(
               wrapped = TextTools.wrapper.wrap(fullText, GameCanvas.screenBounds.width - 12),
               (byte) 0)) != null) {
            for (int line = 0; line < entries.length; ++line) {
               if (line == 0) {
                  if (type != 2) {
                     entries[0].note = note;
                     if (type == 1) {
                        entries[0].rank = 1;
                     } else if (type == 0) {
                        entries[0].rank = 2;
                     }
                  }

                  // Slot counts the wrapped lines plus the time entry added below, so it gives how
                  // many entries the message spans.
                  entries[0].slot = (byte) (entries.length + 1);
                  entries[0].flags = type;
                  entries[0].tier = tier;
                  entries[0].extra = sender;
                  entries[0].index = index;
                  // When the first line's text equals the local player's name, it is replaced by
                  // Strings.fs and drawn with kind 4.
                  if (entries[0].name.compareTo(WorldScene.gameState.name) == 0) {
                     entries[0].name = Strings.fs;
                     entries[0].kind = 4;
                  }
               }

               // Every entry, including the time entry, carries the message id, which
               // removeEntries matches.
               entries[line].count = messageId;
               lines.add(entries[line]);
            }

            // Time line shown below the message
            TimeAgo timeLine;
            (timeLine = new TimeAgo("", (byte) 0)).timeMillis = timeMillis;
            timeLine.updateAge();
            timeLine.count = messageId;
            lines.add(timeLine);
         }

         updateHeight();
         if (height > 0) {
            updateTail(wrapped.length, (byte) 1);
         }

      }
   }

   /**
    * Removes the first contiguous run of entries with this message id; stepping the index back
    * after each removal offsets the shift, and the loop stops at the first non-matching entry
    * after the run.
    */
   public final void removeEntries(short messageId) {
      boolean removed = false;

      TimeAgo entry;
      for (int index = 0; index < lines.size(); ++index) {
         if ((entry = (TimeAgo) lines.get(index)).count == messageId) {
            lines.removeAt(index);
            --index;
            removed = true;
         } else if (removed) {
            break;
         }
      }

      int visibleHeight = anchorY;
      if (nameLabel != null) {
         visibleHeight -= nameLabel.height;
      }

      // Scroll range is the content height minus the visible body; maxScroll changes only when
      // that is positive.
      height = lines.size() * GameCanvas.lineHeight - visibleHeight;
      if (height > 0 && height != Cursor.maxScroll) {
         Cursor.maxScroll = height;
      }

   }

   private void trimEntries() {
      int messages = 0;

      // Walk from the newest entry and drop everything past the 30-message limit
      TimeAgo entry;
      // Walks from the newest end, counting message starts; once a 31st start has been counted,
      // every older entry is removed, and a null entry is removed as well.
      for (int index = lines.size(); index >= 0; --index) {
         if ((entry = (TimeAgo) lines.get(index)) != null && messages <= 30) {
            if (entry.slot > 0) {
               ++messages;
            }
         } else {
            lines.removeAt(index);
         }
      }

      // Layout and scroll are refreshed only when the count passed 30.
      if (messages > 30) {
         updateHeight();
         if (height > 0) {
            updateTail(0, (byte) 0);
         }

         scrollToSelection();
      }

   }
}
