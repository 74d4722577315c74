/*
 * Reveals wrapped text on screen a few characters at a time: start wraps the text and resets the
 * position, advance moves the reveal two characters per call, and draw prints finished lines whole
 * and the current line up to charIndex.
 */
package unnamed;

import com.dorverio.onepiece.Graphics2;
import com.dorverio.onepiece.Screen;
import com.dorverio.onepiece.TextStyle;

public final class TextTypewriter {
  private int lineIndex;
  private boolean active = false;
  private String[] lines;
  private int width;
  private int startX;
  private int startY;
  private int originX;
  private int charIndex;
  private TextStyle font;

  /**
   * The wrap width comes from maxWidth, capped at Screen.maxTextWidth minus 10.
   */
  public final void start(String text, int width, int startX, int startY, int maxWidth, TextStyle font2) {
    this.font = font2;
    this.startX = startX;
    this.startY = startY;
    this.width = maxWidth;

    if (this.width > Screen.maxTextWidth - 10) {
      this.width = Screen.maxTextWidth - 10;
    }

    this.lines = this.font.wrap(text, this.width);
    this.originX = this.startX;
    this.active = true;
    this.charIndex = 0;
    this.lineIndex = 0;
  }

  /**
   * Acts as a skip-then-close step: with lines still hidden it reveals them all and returns false,
   * and the next call resets to the start and returns true.
   */
  public final boolean isFinished() {
    if (this.lineIndex < this.lines.length) {
      this.lineIndex = this.lines.length;
      this.charIndex = 0;
      return false;
    }
    this.lineIndex = 0;
    this.charIndex = 0;
    return true;
  }

  /**
   * A line of 5 characters shows 0, 2 and then 4 of them, and on the next call it completes and
   * the next line begins, so charIndex stays below the current line's length.
   */
  public final void advance() {
    if (this.active && this.lineIndex < this.lines.length) {
      this.charIndex += 2;
      if (this.charIndex >= this.lines[this.lineIndex].length()) {
        this.charIndex = 0;
        this.lineIndex++;
      }
    }
  }

  /**
   * Align 2 centres each line on the middle of the wrap width; any other value draws left-aligned
   * from originX.
   */
  public final void draw(Graphics2 g, int align) {
    int y = this.startY;
    int i;
    if (align == 2) {
      for (i = 0; i < this.lineIndex; i++) {
        this.font.drawText(g, this.lines[i], this.originX + this.width / 2, y + i * PirateWarCanvas.lineHeight, 2);
      }
      if (this.lineIndex < this.lines.length) {
        this.font.drawText(g, this.lines[this.lineIndex].substring(0, this.charIndex), this.originX + this.width / 2, y + this.lineIndex * PirateWarCanvas.lineHeight, 2);
      }
    } else {
      for (i = 0; i < this.lineIndex; i++) {
        this.font.drawText(g, this.lines[i], this.originX, y + i * PirateWarCanvas.lineHeight, 0);
      }
      if (this.lineIndex < this.lines.length) {
        this.font.drawText(g, this.lines[this.lineIndex].substring(0, this.charIndex), this.originX, y + this.lineIndex * PirateWarCanvas.lineHeight, 0);
      }
    }
  }
}
