/*
 * Reveals wrapped text a few characters at a time. start wraps the text with the given font to a
 * capped width and resets the counters. Each advance adds two characters, moving to the next line
 * when one is complete. draw paints every completed line plus the part of the current line shown
 * so far. isFinished lets a caller skip ahead to the full text with one call and reset with the
 * next.
 */
package app.game;

import com.dorverio.onepiece3.Canvas2;
import com.dorverio.onepiece3.FontLoader;

public final class TextScroller {
    private boolean active = false;
    private String[] wrappedLines;

    /** 文本起始位置 */
    private int x;
    private int y;

    /** 当前行已显示的字符数 */
    private int visibleChars;

    /**
     * 开始滚动
     */
    public final void start(String text, int maxWidth, int drawX, int drawY, int width, FontLoader textObj) {
        this.image = textObj;
        this.x = drawX;
        this.y = drawY;

        this.width = width;
        // The width is capped at 10 pixels less than the screen width before wrapping, so no
        // wrapped line is wider than that.
        if (this.width > app.game.com.dorverio.onepiece.Screen.screenWidth - 10) {
            this.width = app.game.com.dorverio.onepiece.Screen.screenWidth - 10;
        }

        this.wrappedLines = textObj.wrap(text, this.width);

        this.startX = this.x;

        this.active = true;
        this.visibleLines = 0;
        this.visibleChars = 0;
    }

    private int startX;

    /** 已显示完的行数 */
    private int visibleLines;

    /** 滚动宽度 */
    private int width;

    /** 字体 */
    private FontLoader image;

    /**
     * 未显示完时立即全部显示并返回 false；已显示完时复位并返回 true
     */
    public final boolean isFinished() {
        // A first call during the reveal shows all lines and returns false. The following call
        // resets to the start and returns true.
        if (visibleLines < wrappedLines.length) {
            visibleLines = wrappedLines.length;
            visibleChars = 0;
            return false;
        }
        visibleLines = 0;
        visibleChars = 0;
        return true;
    }

    /**
     * 前进一步（每次两个字符）
     */
    public final void advance() {
        if (active && visibleLines < wrappedLines.length) {
            visibleChars += 2;

            // For a 5-character line, visibleChars goes 2, 4 and then 6, which moves on to the
            // next line. So the partial substring never exceeds the line's length, and an empty
            // line moves on after one step.
            if (visibleChars >= wrappedLines[visibleLines].length()) {
                visibleChars = 0;
                visibleLines++;
            }
        }
    }

    /**
     * 绘制滚动文字
     */
    public final void draw(Canvas2 g, int anchor) {
        int drawY = y;

        // Anchor 2 centres each line on startX + width / 2. Any other value left-aligns the lines
        // at startX.
        if (anchor == 2) {
            for (int i = 0; i < visibleLines; i++) {
                image.drawText(g, wrappedLines[i],
                        startX + width / 2,
                        drawY + i * GameCanvas.lineHeight, 2);
            }
            if (visibleLines < wrappedLines.length) {
                String partial = wrappedLines[visibleLines].substring(0, visibleChars);
                image.drawText(g, partial, startX + width / 2,
                        drawY + visibleLines * GameCanvas.lineHeight, 2);
            }
        } else {
            for (int i = 0; i < visibleLines; i++) {
                image.drawText(g, wrappedLines[i],
                        startX,
                        drawY + i * GameCanvas.lineHeight, 0);
            }
            if (visibleLines < wrappedLines.length) {
                String partial = wrappedLines[visibleLines].substring(0, visibleChars);
                image.drawText(g, partial, startX,
                        drawY + visibleLines * GameCanvas.lineHeight, 0);
            }
        }
    }
}
