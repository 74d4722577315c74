/*
 * Draws numbers digit by digit from digit sheets loaded on demand, chosen by a style number from
 * 13 to 18. Each draw method first fetches its sheet; if the sheet is not loaded, it creates it
 * and draws nothing on that call, so the number appears from the next call on. clears drops every
 * sheet so that it loads again.
 */
package game;

import com.dorverio.onepiece2.Canvas2;
import com.dorverio.onepiece2.GameImage;

public final class NumberRenderer
{

    private static TiledImage smallDigits;
    private static TiledImage smallGoldDigits;
    private static TiledImage smallBlueDigits;
    /**
     * Animated strip drawn after style-16 numbers; it is created together with largeDigits.
     */
    private static TiledImage countDigits;
    private static TiledImage wideDigits;
    private static TiledImage largeDigits;
    private static TiledImage wantedDigits;

    static
    {
        Static.regClass(45);
        cinitclone();
    }

       public static void drawNumber(Canvas2 canvas, int value, int x, int y, int sheet)
       {
           // Style 17 has no digit sheet here, so it only triggers createSprite and draws nothing.
           TiledImage s = getDigitSprite(sheet);
           if (s == null)
           {
               createSprite(sheet);
               return;
           }
           
           int v = MathUtil.abs(value);
           byte count = digitCount(v);
           int spacing = 8;
           int offset = 0;
           
           if (sheet == 16)
           {
               spacing = 12;
               offset = 16;
           }
           
           int divisor = 10;
           // The rightmost digit goes at startX and each earlier digit one spacing further left,
           // which centres the number on x. For 123 in style 13: startX = 8, so the digits fall at
           // x + 8, x and x - 8. Style 16 uses 12-px steps after a 16-px offset.
           int startX = offset + (count - 1) * (spacing / 2);
           
           // A negative value shifts the digits 5 px right and draws the minus sign (frame 11) 2
           // px left of the leading digit.
           if (value < 0) startX += 5;
           
           // digits are drawn from the last one leftwards
           for (int i = 0; i < count; i++)
           {
               // With divisor 100 and v = 123: 123 % 100 = 23, and 23 / 10 = 2, the tens digit.
               byte digit = (byte)(v % divisor / (divisor / 10));
               divisor *= 10;
               s.drawFrameGrid(digit, x + startX, y, 0, 3, canvas);
               startX -= spacing;
           }
           
           if (value < 0) s.drawFrameGrid(11, x + startX - 2, y, 0, 3, canvas);
           
           // sheet 16 is followed by an animated sprite
           if (sheet == 16)
           {
               // The animated strip goes 10 px left of the last step and advances one frame every
               // three global frames.
               startX -= 10;
               if (countDigits == null)
               {
                   createSprite(sheet);
                   return;
               }
               countDigits.drawFrame(GameState.frameCounter / 3 % countDigits.frameCount, x + startX, y, 0, 3, canvas);
           }
       }
       
    public static void drawNumberWithSeparators(Canvas2 g2d, int value, int x, int y)
    {
        TiledImage s = getDigitSprite(18);
        if (s == null)
        {
            createSprite(18);
            return;
        }
        
        int v = MathUtil.abs(value);
        byte count = digitCount(v);
        int divisor = 10;
        // Each digit takes 8 px, plus 3 px for every full group of three; 1234 starts at 12 + 3 =
        // 15.
        int startX = 0 + ((count - 1 << 2) + (count - 1) / 3 * 3);
        
        for (int i = 0; i < count; i++)
        {
            byte digit = (byte)(v % divisor / (divisor / 10));
            divisor *= 10;
            s.drawFrameGrid(digit, x + startX, y, 0, 3, g2d);
            // After every third digit from the right, except the last, a separator (frame 10) is
            // drawn 3 px further left. For 1234 the digits go at x + 15, x + 7 and x - 1, the
            // separator at x - 4, and the 1 at x - 12.
            if (i % 3 == 2 && i < count - 1)
            {
                startX -= 3;
                s.drawFrameGrid(10, x + startX, y, 0, 3, g2d);
            }
            startX -= 8;
        }
    }

    public static void drawWideDigit(Canvas2 canvas, int x, int y, int style)
    {
        // Only style 17 draws anything, always frame 0; other styles do nothing.
        switch (style)
        {
        default:
            break;

        case 17: // '\021'
            if (wideDigits == null)
            {
                createSprite(style);
                return;
            }
            wideDigits.drawFrameGrid(0, x, y, 0, 3, canvas);
            break;
        }
    }

    private static TiledImage getDigitSprite(int style)
    {
        if (style == 13) return smallDigits;
        if (style == 14) return smallGoldDigits;
        if (style == 15) return smallBlueDigits;
        if (style == 16) return largeDigits;
        if (style == 18) return wantedDigits;
        return null;
    }

    private static byte digitCount(int value)
    {
        // Zero counts as one digit, so it draws a single 0. Values are capped at nine digits.
        if (value < 10) return 1;
        if (value < 100) return 2;
        if (value < 1000) return 3;
        if (value < 10000) return 4;
        if (value < 100000) return 5;
        if (value < 1000000) return 6;
        if (value < 10000000) return 7;
        if (value < 100000000) return 8;
        return 9;
    }

    private static void createSprite(int sheet)
    {
        // Each call rebuilds the requested sheet, and unknown styles do nothing. Style 16 builds
        // both the large digits and the animated strip, while style 18 loads its sheet from a
        // bundled PNG.
        if (sheet == 13) smallDigits = new TiledImage(237, 12, 12, 5);
        if (sheet == 14) smallGoldDigits = new TiledImage(235, 12, 12, 5);
        if (sheet == 15) smallBlueDigits = new TiledImage(236, 12, 12, 5);
        if (sheet == 17) wideDigits = new TiledImage(232, 47, 14);
        if (sheet == 16)
        {
            largeDigits = new TiledImage(231, 16, 16, 5);
            countDigits = new TiledImage(233, 32, 14);
        }
        if (sheet == 18) wantedDigits = new TiledImage(GameImage.loadFromResource("/interface/numwanted.png"), 7, 11, 5);
    }

       public static void cinitclone() {
    }

       public static void clears()
       {
           smallDigits = null;
           smallGoldDigits = null;
           smallBlueDigits = null;
           countDigits = null;
           wideDigits = null;
           largeDigits = null;
           wantedDigits = null;
       }
}
