/*
 * Keeps a scrollable chat history as rows of TimestampLabel entries in the inherited messages
 * list. handleEvent turns each incoming message into wrapped text rows and a timestamp row.
 * updateAndDraw paints only the rows near the current scroll position of the inherited
 * progressBar. tick, reset and expireEntries keep the age text of timestamp rows current.
 * useQuickSlot moves a row cursor, lastIndex, with two keys and scrolls the bar to match, while
 * handleSlotTouch forwards touch scrolling to the bar.
 */
package app.game;

import com.dorverio.onepiece3.Canvas2;
import com.dorverio.onepiece3.FontLoader;

public final class ChatLog
  extends MessageBubble
{
  /**
   * First row index tried in the last frame: 8 rows above the row at the scroll position, never
   * below 0.
   */
  private int scrollOffset;
  /**
   * Last row index tried in the last frame; rows past the end of the list are skipped by the
   * bounds check in the loop.
   */
  private int lastVisibleIndex;
  
  /**
   * The kind argument is ignored; the superclass always gets kind 5.
   */
  public ChatLog(String name, byte kind)
  {
    super(name, (byte)5);
  }
  
  public final void setBounds(int x, int y, int width, int height, int tailWidth, int offsetY)
  {
    this.x = x;
    this.y = y;
    this.width = width;
    this.height = height;
    this.tailWidth = tailWidth;
    this.offsetY = offsetY;
    // Resets the bar for an empty content length, so new bounds start from the top.
    updateBar(0, (byte)0);
  }
  
  /**
   * Rewinds scrolling and the cursor to the first row, then recomputes the age text of the
   * timestamp rows.
   */
  public final void tick()
  {
    this.progressBar.currentPos = 0;
    this.progressBar.scrollPos = 0;
    this.lastIndex = 0;
    
    expireEntries();
  }
  
  public final void updateAndDraw(Canvas2 canvas)
  {
    if (this.label != null) {
      this.label.updateAndDraw(canvas);
    }
    // The clip widens the box by tailWidth on each side. With a label it shrinks by the label
    // height; without one it grows by tailWidth instead.
    canvas.setClip(this.x - this.tailWidth, this.y - 2, this.width + (this.tailWidth << 1), this.height - (this.label != null ? this.label.height : -this.tailWidth) + 2);
    
    // Row i is drawn at y + i * lineHeight in list coordinates, and the whole list is shifted up
    // by the scroll position.
    canvas.translate(0, -this.progressBar.currentPos);
    // Example: currentPos 120 and lineHeight 12 give row 10, so drawing starts at row 2; with
    // offsetY 5 it stops at row 17.
    this.scrollOffset = (this.progressBar.currentPos / GameCanvas.lineHeight - 8);
    if (this.scrollOffset < 0) {
      this.scrollOffset = 0;
    }
    this.lastVisibleIndex = (this.scrollOffset + this.offsetY + 10);
    for (int i = this.scrollOffset; i <= this.lastVisibleIndex; i++) {
      if ((i < this.messages.size()) && (i >= 0))
      {
        TimestampLabel line;
        // A row is drawn in one of three ways. A header row (flags > 0) paints the bubble behind
        // the whole message and the sender name. A timestamp row shows its age text right-aligned.
        // Any other row is plain wrapped text.
        if ((line = (TimestampLabel)this.messages.get(i)).flags > 0)
        {
          // flags holds the message's row count plus one (see handleEvent), so the bubble spans
          // all its text rows and its timestamp row, less 3 px.
          super.drawBubble(canvas, line.group, (byte)-1, 0, line.flags * GameCanvas.lineHeight - 3, this.y + i * GameCanvas.lineHeight, false);
          
          ItemBar.drawOutlinedText(canvas, line.name, this.x + this.tailWidth + 2, this.y + i * GameCanvas.lineHeight + 1, 0, line.kind, 7);
        }
        else if (line.timestamp > -1L)
        {
          FontLoader.numberFont.drawString(canvas, line.ageText, this.x - this.tailWidth + this.width, this.y + i * GameCanvas.lineHeight - 2, 1);
        }
        else
        {
          FontLoader.font.drawString(canvas, line.name, this.x + this.tailWidth + 2, this.y + i * GameCanvas.lineHeight, 0);
        }
        // A non-empty subtitle is drawn right-aligned on top of whichever row kind was drawn.
        if (line.subtitle.length() > 0) {
          FontLoader.textFont.drawString(canvas, line.subtitle, this.x + this.width - this.tailWidth, this.y + i * GameCanvas.lineHeight + 1, 1);
        }
      }
    }
  }
  
  public final void reset()
  {
    this.progressBar.applyMomentum();
    if (this.label != null) {
      this.label.reset();
    }
    // Age texts are otherwise refreshed only on tick, so they are also recomputed here on every
    // 500th frame.
    if (GameCanvas.frameCounter % 500 == 0) {
      expireEntries();
    }
  }
  
  /**
   * Only rows with a positive timestamp are updated; header and text rows are left as they are.
   */
  private void expireEntries()
  {
    for (int j = 0; j < this.messages.size(); j++)
    {
      TimestampLabel entry;
      if ((entry = (TimestampLabel)this.messages.get(j)).timestamp > 0L) {
        entry.updateAgeText();
      }
    }
  }
  
  public final void handleSlotTouch()
  {
    this.progressBar.updateHorizontal();
    if (this.label != null) {
      this.label.handleSlotTouch();
    }
  }
  
  // Wraps the sender line and the message into rows, then appends a timestamp row.
  public final void handleEvent(short type, String message, String sender, String extra, byte group, byte kind, short senderId, long timestamp)
  {
    // An empty message adds nothing and leaves the height and bar untouched.
    if (message.length() > 0)
    {
      String text = new StringBuffer(String.valueOf(sender)).append("\n").append(message).toString();
      String[] lines;
      TimestampLabel[] entries;
      // Text is wrapped to the chat box width less 12 px. The newline joined in above keeps the
      // sender on a row of its own.
      if ((entries = MessageBubble.createLines(lines = FontLoader.textWrapper.wrap(text, GameCanvas.chatBox.width - 12), (byte)0)) != null)
      {
        for (int i = 0; i < entries.length; i++)
        {
          if (i == 0)
          {
            // Example: a sender row plus two message rows give 3 entries, so flags becomes 4,
            // which also covers the timestamp row appended below.
            entries[0].flags = ((byte)(entries.length + 1));
            entries[0].group = group;
          }
          this.messages.add(entries[i]);
        }
        TimestampLabel timeLine;
        (timeLine = new TimestampLabel("", (byte)0)).timestamp = timestamp;
        timeLine.updateAgeText();
        this.messages.add(timeLine);
      }
      // Height is recomputed even when createLines returns null; the bar gets the wrapped row
      // count only when there is content.
      updateHeight();
      if (this.contentHeight > 0) {
        updateBar(lines.length, (byte)1);
      }
    }
  }
  
  public final void useQuickSlot()
  {
    // Previous cursor row, compared below so the list scrolls only when a key actually moved the
    // cursor.
    int oldSelectedIndex = this.lastIndex;
    // keyStates[2] moves the cursor one row back and keyStates[8] one row forward. Each key is
    // cleared so that one press moves the cursor once, and the cursor stays between 0 and the last
    // row.
    if (GameCanvas.keyStates[2])
    {
      GameCanvas.clearKeyState(2);
      if (this.lastIndex > 0) {
        this.lastIndex -= 1;
      }
    }
    else if (GameCanvas.keyStates[8])
    {
      GameCanvas.clearKeyState(8);
      if (this.lastIndex < this.messages.size() - 1) {
        this.lastIndex += 1;
      }
    }
    if (oldSelectedIndex != this.lastIndex)
    {
      int scrollPos = this.lastIndex * GameCanvas.lineHeight;
      // Past the end of the scroll range the cursor is pulled back. Example: maxPos 100,
      // lineHeight 12 and cursor 10 give 120 > 100, so lastIndex becomes 9, while setScrollPos
      // still gets 120.
      if (scrollPos > this.progressBar.maxPos) {
        this.lastIndex = (this.progressBar.maxPos / GameCanvas.lineHeight + 1);
      }
      this.progressBar.setScrollPos(scrollPos);
    }
    super.useQuickSlot();
  }
}
