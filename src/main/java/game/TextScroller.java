/*
 * Reveals wrapped text two characters at a time: start wraps and resets, each tick advances the
 * reveal, and draw shows finished lines in full plus the partial current line. advancePage first
 * reveals everything, and a second call rewinds and returns true. start must run before draw or
 * advancePage, which read lines without checking started.
 */
package game;

import com.dorverio.onepiece2.Canvas2;
import com.dorverio.onepiece2.Fonts;
import com.dorverio.onepiece2.Screen;

public final class TextScroller {
    private int startX;
    private int x;
    private int y;
    private int maxWidth;
    private int lineIndex;
    private int charIndex;
    private Fonts font;
    private String[] lines;
    private boolean started = false;

    /**
     * delay is not used; width is capped at the screen width minus 10.
     */
    public final void start(String t, int delay, int x, int y, int width, Fonts font) {
        this.font = font;
        this.x = x;
        this.y = y;
        this.maxWidth = width;
        if (this.maxWidth > Screen.logicalWidth - 10) {
            this.maxWidth = Screen.logicalWidth - 10;
        }

        this.lines = font.wrap(t, this.maxWidth);
        this.startX = this.x;
        this.started = true;
        this.charIndex = 0;
        this.lineIndex = 0;
    }

    /**
     * Returns false when it had to finish the reveal, and true when the text was already complete
     * and has been rewound.
     */
    public final boolean advancePage() {
        if (this.lineIndex < this.lines.length) {
            this.lineIndex = this.lines.length;
            this.charIndex = 0;
            return false;
        } else {
            this.lineIndex = 0;
            this.charIndex = 0;
            return true;
        }
    }

    public final void tick() {
        if (this.started && this.lineIndex < this.lines.length) {
            // A 5-character line shows 2, then 4 characters, and the next tick moves on, after
            // which the line is drawn whole.
            this.charIndex += 2;
            if (this.charIndex >= this.lines[this.lineIndex].length()) {
                this.charIndex = 0;
                ++this.lineIndex;
            }

        }
    }

    public final void draw(Canvas2 g, int align) {
        int py = this.y;
        // Align 2 draws each row at the middle of the wrapped width with anchor 2; other values
        // draw at startX with anchor 0.
        if (align == 2) {
            for (int i = 0; i < this.lineIndex; ++i) {
                this.font.drawString(g, this.lines[i], this.startX + this.maxWidth / 2, py + i * GameState.fontHeight, 2);
            }

            if (this.lineIndex < this.lines.length) {
                this.font.drawString(g, this.lines[this.lineIndex].substring(0, this.charIndex), this.startX + this.maxWidth / 2, py + this.lineIndex * GameState.fontHeight, 2);
            }

        } else {
            for (int i = 0; i < this.lineIndex; ++i) {
                this.font.drawString(g, this.lines[i], this.startX, py + i * GameState.fontHeight, 0);
            }

            if (this.lineIndex < this.lines.length) {
                this.font.drawString(g, this.lines[this.lineIndex].substring(0, this.charIndex), this.startX, py + this.lineIndex * GameState.fontHeight, 0);
            }

        }
    }
}
