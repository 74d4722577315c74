/*
 * Keeps a scrollable chat log of wrapped messages. onEvent turns each message into rows in lines:
 * a header row whose slot and flags make update paint a bubble and the name, the wrapped text
 * rows, then one blank row holding a timestamp whose age text is drawn right-aligned. update
 * paints only the rows near tail.target. handleKeyButtons moves lineIndex and sets the tail
 * position. onShow refreshes the age texts every 500 frames.
 */
package game2;

import game2.com.dorverio.onepiece.text.SmallTextRenderer;
import game2.com.dorverio.onepiece.text.TextRenderer;
import game2.com.dorverio.onepiece.text.TextWrapper;
import game2.com.dorverio.onepiece.text.ValueRenderer;
import com.dorverio.onepiece4.Graphics2;

public final class ChatList extends SpeechBubble {

	private int scrollOffset;
	private int lastVisible;

	/**
	 * The byte argument is ignored; the superclass always receives 5.
	 */
	public ChatList(String title, byte byte0) {
		super(title, (byte)5);
	}

	public final void onLayout(int i, int j, int k, int l, int i1, int j1) {
		x = i;
		y = j;
		width = k;
		anchorY = l;
		tailWidth = i1;
		padding = j1;
		updateTail(0, (byte)0);
	}

	public final void onExpire() {
		tail.target = 0;
		tail.pos = 0;
		lineIndex = 0;
		refreshItems();
	}

	public final void update(Graphics2 g) {
		if (nameLabel != null) {
			nameLabel.update(g);
		}
		// The clip is set before the translate, so it stays in screen coordinates while the rows
		// below are drawn shifted up by tail.target.
		g.setClip(x - tailWidth, y - 2, width + (tailWidth << 1), anchorY - (nameLabel != null ? nameLabel.y : -tailWidth) + 2);
		g.translate(0, -tail.target);
		// Starting 8 rows above the first visible row lets a bubble whose header row has scrolled
		// off still be painted. For example, target 200 and lineHeight 20 give 2, and padding 3
		// makes lastVisible 15.
		scrollOffset = tail.target / GameCanvas.lineHeight - 8;
		if (scrollOffset < 0) {
			scrollOffset = 0;
		}
		lastVisible = scrollOffset + padding + 10;
		for (int i1 = scrollOffset; i1 <= lastVisible; i1++) {
			// The window can run past either end of lines, so those indexes are skipped.
			if (i1 >= lines.size() || i1 < 0) {
				continue;
			}
			TimeAgo ts;
			if ((ts = (TimeAgo)lines.get(i1)).slot > 0) {
				// The bubble is slot rows tall, which covers the header, the text and the trailing
				// timestamp row.
				paintBubble(g, ts.flags, (byte)-1, 0, ts.slot * GameCanvas.lineHeight - 3, y + i1 * GameCanvas.lineHeight, false);
				PanelRenderer.drawName(g, ts.name, x + tailWidth + 2, y + i1 * GameCanvas.lineHeight + 1, 0, ts.kind, 7);
			} else if (ts.timeMillis > -1L) {
				ValueRenderer.drawValue(g, ts.ageText, x - tailWidth + width, y + i1 * GameCanvas.lineHeight - 2, 1);
			} else {
				TextRenderer.drawText(g, ts.name, x + tailWidth + 2, y + i1 * GameCanvas.lineHeight, 0);
			}
			if (ts.note.length() > 0) {
				SmallTextRenderer.drawText(g, ts.note, x + width - tailWidth, y + i1 * GameCanvas.lineHeight + 1, 1);
			}
		}

	}

	public final void onShow() {
		tail.settle();
		if (nameLabel != null) {
			nameLabel.onShow();
		}
		if (GameCanvas.frameCounter % 500 == 0) {
			refreshItems();
		}
	}

	public final void handleClick() {
		tail.trackX();
		if (nameLabel != null) {
			nameLabel.handleClick();
		}
	}

	private void refreshItems() {
		for (int i1 = 0; i1 < lines.size(); i1++) {
			TimeAgo timestamp;
			// Only rows carrying a positive timestamp are refreshed; text rows are left alone.
			if ((timestamp = (TimeAgo)lines.get(i1)).timeMillis > 0L) {
				timestamp.updateAge();
			}
		}

	}

	public final void onEvent(short event, String s, String s1, String s2, byte byte0, byte byte1, short short0, long long0) {
		if (s.length() > 0) {
			String s3 = (new StringBuffer(String.valueOf(s1))).append("\n").append(s).toString();
			String as1[] = TextWrapper.wrap(s3, GameCanvas.textMetrics.width - 12);
			TimeAgo as[] = toLines(as1, (byte)0);
			if (as != null) {
				for (int j1 = 0; j1 < as.length; j1++) {
					if (j1 == 0) {
						// as.length + 1 counts the wrapped rows plus the timestamp row added after
						// the loop.
						as[0].slot = (byte)(as.length + 1);
						as[0].flags = byte0;
					}
					lines.add(as[j1]);
				}

				TimeAgo blankLine;
				(blankLine = new TimeAgo("", (byte)0)).timeMillis = long0;
				blankLine.updateAge();
				lines.add(blankLine);
			}
			updateHeight();
			if (super.height > 0) {
				updateTail(as1.length, (byte)1);
			}
		}
	}

	public final void handleKeyButtons() {
		int old = lineIndex;
		if (GameCanvas.keyDown[2]) {
			GameCanvas.clearKey(2);
			if (lineIndex > 0) {
				lineIndex--;
			}
		} else if (GameCanvas.keyDown[8]) {
			GameCanvas.clearKey(8);
			if (lineIndex < lines.size() - 1) {
				lineIndex++;
			}
		}
		if (old != lineIndex) {
			int pos;
			// A target row below tail.maxPos pulls lineIndex back to one row past it. For example,
			// maxPos 95 and lineHeight 20 give 5.
			if ((pos = lineIndex * GameCanvas.lineHeight) > tail.maxPos) {
				lineIndex = tail.maxPos / GameCanvas.lineHeight + 1;
			}
			tail.setPos(pos);
		}
		super.handleKeyButtons();
	}
}
