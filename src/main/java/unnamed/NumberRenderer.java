/*
 * Draws integers and one icon using bitmap fonts held in static fields and loaded on first use by
 * a numeric font id. A call that finds its font missing starts the load and draws nothing, so the
 * number appears from the next call. Digits are produced right to left by taking each decimal
 * place in turn and stepping left a fixed width. clears drops every font, so each one reloads on
 * its next use.
 */
package unnamed;

import com.dorverio.onepiece.Graphics2;
import com.dorverio.onepiece.SpriteImage;

public final class NumberRenderer {
    private static FrameImage digitFont13;
    private static FrameImage digitFont14;
    private static FrameImage digitFont15;
    private static FrameImage wideDigitFont;
    private static FrameImage iconFont17;
    private static FrameImage digitFont16;
    private static FrameImage numWantedFont;

    static {
        Static.regClass(45);
        cinitclone();
    }

    public static void drawNumber(final Graphics2 graphics2, final int n, final int n2, final int n3, final int n4) {
        final FrameImage font;
        if ((font = getFont(n4)) == null) {
            loadFont(n4);
            return;
        }
        final int abs = MathUtil.abs(n);
        final byte digitCount = digitCount(abs);
        int step = 8;
        int start = 0;
        // Font 16 uses a 12-pixel step and shifts the run 16 pixels right; an animated frame is
        // drawn to its left afterwards.
        if (n4 == 16) {
            start += 16;
            step = 12;
        }
        int i = 10;
        // Starting half the run width to the right centres the digits on x, e.g. 123 with step 8
        // puts 3 at +8, 2 at 0 and 1 at -8. A minus sign moves everything 5 pixels right.
        int n6 = start + (digitCount - 1) * (step / 2);
        if (n < 0) {
            n6 += 5;
        }
        // digits are drawn right to left
        for (int j = 0; j < digitCount; ++j) {
            // Place-value extraction: for 345, i takes the values 10, 100 and 1000 and gives 5, 4
            // and 3.
            final byte digit = (byte)(abs % i / (i / 10));
            i *= 10;
            font.drawGridCell(digit, n2 + n6, n3, 0, 3, graphics2);
            n6 -= step;
        }
        if (n < 0) {
            // Grid cell 11 is drawn just left of the last digit for negative values.
            font.drawGridCell(11, n2 + n6 - 2, n3, 0, 3, graphics2);
        }
        if (n4 == 16) {
            n6 -= 10;
            if (NumberRenderer.wideDigitFont == null) {
                loadFont(n4);
                return;
            }
            // The animated frame advances once every three game frames.
            NumberRenderer.wideDigitFont.drawFrame(PirateWarCanvas.frameCounter / 3 % NumberRenderer.wideDigitFont.frameCount, n2 + n6, n3, 0, 3, graphics2);
        }
    }

    public static void drawSmallNumber(final Graphics2 graphics2, final int n, final int n2, final int n3) {
        final FrameImage font;
        if ((font = getFont(18)) == null) {
            loadFont(18);
            return;
        }
        final int abs = MathUtil.abs(n);
        final byte digitCount = digitCount(abs);
        int i = 10;
        // The first digit starts 4 pixels right for each extra digit plus 3 for each separator,
        // e.g. seven digits start at 24 + 6 = 30.
        int n5 = 0 + ((digitCount - 1 << 2) + (digitCount - 1) / 3 * 3);
        // digits are drawn right to left with a separator every three digits
        for (int j = 0; j < digitCount; ++j) {
            final byte digit = (byte)(abs % i / (i / 10));
            i *= 10;
            font.drawGridCell(digit, n2 + n5, n3, 0, 3, graphics2);
            // Cell 10 goes after every third digit except the last one, e.g. 1234567 draws 7, 6,
            // 5, a separator, 4, 3, 2, a separator, then 1. Only the magnitude is drawn, with no
            // sign.
            if (j % 3 == 2 && j < digitCount - 1) {
                n5 -= 3;
                font.drawGridCell(10, n2 + n5, n3, 0, 3, graphics2);
            }
            n5 -= 8;
        }
    }

    public static void drawIcon(final Graphics2 graphics2, final int n, final int n2, final int n3) {
        switch (n3) {
            // Only font 17 is handled; other ids draw nothing.
            case 17: {
                if (NumberRenderer.iconFont17 == null) {
                    loadFont(n3);
                    return;
                }
                NumberRenderer.iconFont17.drawGridCell(0, n, n2, 0, 3, graphics2);
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Fonts 17 and the animated frame are not returned here. Any id other than 13 to 16 or 18
     * gives null, and drawNumber then draws nothing.
     */
    private static FrameImage getFont(final int n) {
        if (n == 13) {
            return NumberRenderer.digitFont13;
        }
        if (n == 14) {
            return NumberRenderer.digitFont14;
        }
        if (n == 15) {
            return NumberRenderer.digitFont15;
        }
        if (n == 16) {
            return NumberRenderer.digitFont16;
        }
        if (n == 18) {
            return NumberRenderer.numWantedFont;
        }
        return null;
    }

    /**
     * Counts the decimal digits of a non-negative value. Anything from 1,000,000,000 up counts as
     * 9, so only its lower nine digits are drawn.
     */
    private static byte digitCount(final int n) {
        if (n < 10) {
            return 1;
        }
        if (n < 100) {
            return 2;
        }
        if (n < 1000) {
            return 3;
        }
        if (n < 10000) {
            return 4;
        }
        if (n < 100000) {
            return 5;
        }
        if (n < 1000000) {
            return 6;
        }
        if (n < 10000000) {
            return 7;
        }
        if (n < 100000000) {
            return 8;
        }
        return 9;
    }

    /**
     * Unknown ids load nothing. Font 16 also loads the animated frame, and font 18 comes from a
     * bundled image path rather than a numbered resource.
     */
    private static void loadFont(final int n) {
        if (n == 13) {
            NumberRenderer.digitFont13 = new FrameImage(237, 12, 12, 5);
        }
        if (n == 14) {
            NumberRenderer.digitFont14 = new FrameImage(235, 12, 12, 5);
        }
        if (n == 15) {
            NumberRenderer.digitFont15 = new FrameImage(236, 12, 12, 5);
        }
        if (n == 17) {
            NumberRenderer.iconFont17 = new FrameImage(232, 47, 14);
        }
        if (n == 16) {
            NumberRenderer.digitFont16 = new FrameImage(231, 16, 16, 5);
            NumberRenderer.wideDigitFont = new FrameImage(233, 32, 14);
        }
        if (n == 18) {
            NumberRenderer.numWantedFont = new FrameImage(SpriteImage.loadFromResource("/interface/numwanted.png"), 7, 11, 5);
        }
    }

    public static void cinitclone() {
    }

    public static void clears() {
        NumberRenderer.digitFont13 = null;
        NumberRenderer.digitFont14 = null;
        NumberRenderer.digitFont15 = null;
        NumberRenderer.wideDigitFont = null;
        NumberRenderer.iconFont17 = null;
        NumberRenderer.digitFont16 = null;
        NumberRenderer.numWantedFont = null;
    }
}
