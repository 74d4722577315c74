/*
 * Draws integers with lazily loaded digit sprite fonts picked by a numeric font id, placing digits
 * leftwards from the least significant one. Each draw call looks its sprite up through getFont or
 * a field. On a miss it loads the sprite with loadFont and returns without drawing, so the first
 * call for a font paints nothing and later calls do. clears drops every sprite so that the next
 * draws reload them.
 */
package game2;

import com.dorverio.onepiece4.Graphics2;
import com.dorverio.onepiece4.SpriteImage;

public final class NumberFonts {

    private static Sprite2 font13;
    private static Sprite2 font14;
    private static Sprite2 font15;
    private static Sprite2 altFont16;
    private static Sprite2 font17;
    private static Sprite2 font16;
    private static Sprite2 fontWanted;

    /**
     * Grid cells 0 to 9 are the digits and cell 11 is the minus sign. The cursor starts at the
     * rightmost digit and steps left. For 345 with font 13, digits is 3, step is 8 and cursor
     * starts at 8, so 5, 4 and 3 land at x+8, x and x-8, centring the number on x.
     */
    public static void drawNumber(Graphics2 g, int value, int x, int y, int fontId){
        Sprite2 sprite = getFont(fontId);
        if(sprite == null){
            loadFont(fontId);
            return;
        }
        int absValue = MathUtil.abs(value);
        byte digits = countDigits(absValue);
        int step = 8;
        int offset = 0;
        // Font 16 is wider, with a 12 pixel step and a 16 pixel shift to the right.
        if(fontId == 16){
            offset += 16;
            step += 4;
        }
        int divisor = 10;
        int cursor = offset + (digits - 1) * (step / 2);
        if(value < 0)
            cursor += 5;
        for(int n = 0; n < digits; n++){
            byte digit = (byte)(absValue % divisor / (divisor / 10));
            divisor *= 10;
            sprite.drawGrid(digit, x + cursor, y, 0, 3, g);
            cursor -= step;
        }

        // minus sign to the left of the digits
        if(value < 0)
            sprite.drawGrid(11, (x + cursor) - 2, y, 0, 3, g);
        // Font 16 also draws an animated sprite ten pixels left of the last position, advancing
        // one frame every three frame counter ticks.
        if(fontId == 16){
            cursor -= 10;
            if(altFont16 == null){
                loadFont(fontId);
                return;
            }
            altFont16.draw((GameCanvas.frameCounter / 3) % altFont16.frameCount, x + cursor, y, 0, 3, g);
        }
    }

    public static void drawSmallNumber(Graphics2 g, int value, int x, int y){
        Sprite2 sprite = getFont(18);
        if(sprite == null){
            loadFont(18);
            return;
        }
        int absValue = MathUtil.abs(value);
        byte digits = countDigits(absValue);
        int divisor = 10;
        // The start offset is 4 per extra digit plus 3 per completed group of three. For 1234 it
        // is 12+3 = 15, the digits land at 15, 7, -1 and -12, and the separator lands at -4.
        int start = 0 + (digits - 1 << 2) + (digits - 1) / 3 * 3;
        for(int cursor = start, n = 0; n < digits; n++){
            byte digit = (byte)(absValue % divisor / (divisor / 10));
            divisor *= 10;
            sprite.drawGrid(digit, x + cursor, y, 0, 3, g);
            // thousands separator after every third digit
            if(n % 3 == 2 && n < digits - 1){
                cursor -= 3;
                sprite.drawGrid(10, x + cursor, y, 0, 3, g);
            }
            cursor -= 8;
        }

    }

    public static void drawSpecialIcon(Graphics2 g, int x, int y, int fontId){
        switch(fontId){
        case 17:
            if(font17 == null){
                loadFont(fontId);
                return;
            }
            font17.drawGrid(0, x, y, 0, 3, g);
            break;
        }
    }

    private static Sprite2 getFont(int fontId){
        // Font 17 is not served here, because drawSpecialIcon reads its field directly; any other
        // unknown id yields null.
        return fontId != 13 ? fontId != 14 ? fontId != 15 ? fontId != 16 ? fontId == 18 ?fontWanted : null : font16 : font15 : font14 : font13;
    }

    private static byte countDigits(int value){
        // Compares against powers of ten and returns a count from 1 to 9; 0 counts as one digit.
        return (byte)(value >= 10 ? value >= 100 ? value >= 1000 ? value >= 10000 ? value >= 100000 ? value >= 1000000 ? value >= 10000000 ? value >= 100000000 ? 9 : 8 : 7 : 6 : 5 : 4 : 3 : 2 : 1);
    }

    private static void loadFont(int fontId){
        if(fontId == 13)
            font13 = new Sprite2(237, 12, 12, 5);
        if(fontId == 14)
            font14 = new Sprite2(235, 12, 12, 5);
        if(fontId == 15)
            font15 = new Sprite2(236, 12, 12, 5);
        if(fontId == 17)
            font17 = new Sprite2(232, 47, 14);
        if(fontId == 16){
            font16 = new Sprite2(231, 16, 16, 5);
            altFont16 = new Sprite2(233, 32, 14);
        }
        if(fontId == 18)
            fontWanted = new Sprite2(SpriteImage.loadScaled("/interface/numwanted.png"), 7, 11, 5);
    }

    public static void cinitclone(){
    }

    public static void clears(){
        font13 = null;
        font14 = null;
        font15 = null;
        altFont16 = null;
        font17 = null;
        font16 = null;
        fontWanted = null;
    }

    static{
        Static.regClass(45);
        cinitclone();
    }
}
