/*
 * Reveals wrapped text two characters per advance call, line by line, and draws completed lines in
 * full plus the current line's revealed prefix. start must be called before advance, draw or
 * isFinished, since it sets the font and the wrapped lines.
 */
package game2;

import game2.com.dorverio.onepiece.Font;
import com.dorverio.onepiece4.GameConfig;
import com.dorverio.onepiece4.Graphics2;

public final class TypewriterText {
    private boolean active;
    private String[] lines;
    private int x;
    private int y;
    private int charIndex;
    private int lineIndex;
    private int width;
    private int left;
    private Font font;

    public TypewriterText() {
        this.active=false;
    }

    /**
     * The width is capped at screen width minus 10 before wrapping, and the reveal restarts from
     * the first line.
     */
    public final void start(final String s, final int mode, final int x, final int y, final int width, final Font font) {
        this.font = font;
        this.x = x;
        this.y = y;
        this.width = width;
        if (this.width > GameConfig.screenWidth - 10) {
            this.width = GameConfig.screenWidth - 10;
        }
        this.lines = this.font.wrap(s, this.width);
        this.left = this.x;
        this.active = true;
        this.charIndex =0;
        this.lineIndex =0;
    }

    /**
     * While text is still revealing, jumps to showing every line and returns false; otherwise
     * rewinds to the start and returns true. So a first call completes the text and a second
     * reports it finished.
     */
    public final boolean isFinished() {
        if (this.lineIndex < this.lines.length) {
            this.lineIndex = this.lines.length;
            this.charIndex =0;
            return false;
        }
        this.lineIndex =0;
        this.charIndex =0;
        return true;
    }

    /**
     * E.g. a 5-character line takes three calls: charIndex 2, then 4, then 6 passes the length and
     * moves on with charIndex 0.
     */
    public final void advance() {
        if (this.active && this.lineIndex < this.lines.length) {
            this.charIndex += 2;
            if (this.charIndex >= this.lines[this.lineIndex].length()) {
                this.charIndex =0;
                ++this.lineIndex;
            }
        }
    }

    /**
     * Anchor 2 draws each line at the box's middle x; any other anchor draws at its left edge,
     * with lines one GameCanvas line height apart.
     */
    public final void draw(final Graphics2 graphics2, final int anchor) {
        final int top = this.y;
        if (anchor == 2) {
            for (int i = 0; i < this.lineIndex; ++i) {
                this.font.drawText(graphics2, this.lines[i], this.left + this.width / 2, top + i * GameCanvas.lineHeight, 2);
            }
            if (this.lineIndex < this.lines.length) {
                this.font.drawText(graphics2, this.lines[this.lineIndex].substring(0, this.charIndex), this.left + this.width / 2, top + this.lineIndex * GameCanvas.lineHeight, 2);
            }
            return;
        }
        for (int j = 0; j < this.lineIndex; ++j) {
            this.font.drawText(graphics2, this.lines[j], this.left, top + j * GameCanvas.lineHeight, 0);
        }
        if (this.lineIndex < this.lines.length) {
            this.font.drawText(graphics2, this.lines[this.lineIndex].substring(0, this.charIndex), this.left, top + this.lineIndex * GameCanvas.lineHeight, 0);
        }
    }
}
