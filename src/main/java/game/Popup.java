/*
 * Floating label actor that moves by its velocity each frame and sets finished once frame reaches
 * speed. The text constructors go through init, which picks font, motion and lifetime from kind.
 * The numeric constructor uses the shared count to spread successive numbers across drift
 * directions and start delays. draw picks a text style or number renderer from kind. In update,
 * the number kinds 13 to 16 ease their rise after delay frames, and kinds 13 to 15 fall during
 * their final frames.
 */
package game;

import com.dorverio.onepiece2.Canvas2;
import com.dorverio.onepiece2.Fonts;

public final class Popup extends Actor {
    /**
     * Counts numeric popups created since the last reset; it drives their spread pattern.
     */
    private static int count;
    private String text;
    private Fonts font;
    private int kind;
    private boolean active;
    private int blinkTimer;
    /**
     * Holds the value drawn by the number kinds.
     */
    private int indent;
    /**
     * Frames a rising number waits before it starts to slow.
     */
    private int delay;
    /**
     * Frames since creation, compared against delay.
     */
    private int ttl;
    static {
        Static.regClass(88);
        cinitclone();
    }

    public static void cinitclone() {
        count = 0;
    }

    public Popup(String text, int x, int y, int kind) {
        active = false;
        init(text, x, y, kind);
    }

    public Popup(String text, int x, int y, int kind, TiledImage icon, int frameIndex) {
        active = false;
        if (icon != null) {
            sprite = icon;
            spriteFrame = frameIndex;
        }
        init(text, x, y, kind);
    }

    public Popup(int value, int x, int y, int kind) {
        count++;
        state = 1;
        active = false;
        blinkTimer = 0;
        ttl = 0;
        posX = x;
        posY = y;
        this.kind = kind;
        indent = value;
        // Rise speed and lifetime come from randomInRange(5, 7) and randomInRange(26, 30).
        velY = -MathUtil.randomInRange(5, 7);
        speed = MathUtil.randomInRange(26, 30);
        // The pattern repeats every nine popups. Pairs 0, 3 and 6 go straight up, the others drift
        // 3 pixels left or right by the parity of count%5, and delay grows with pair/3. For
        // example, count 4 gives pair 4, velX -3 and delay 5.
        int pair = count % 9;
        if (pair % 3 != 0) {
            velX = count % 5 % 2 == 1 ? 3 : -3;
        }
        delay = 4 + pair / 3;
        // Kind 17 lives 8 frames less, never drifts, and its delay equals its lifetime.
        if (this.kind == 17) {
            speed = speed - 8;
            delay = speed;
            velX = 0;
            return;
        }
        if (this.kind == 16) {
            delay = 8;
        }
    }

    private void init(String str, int x, int y, int style) {
        state = 1;
        active = false;
        blinkTimer = 0;
        text = str;
        posX = x;
        posY = y;
        kind = style;
        font = Fonts.normal;
        // Negative kinds select colour scheme -kind and keep the default rise of 2 for 20 frames.
        if (kind < 0) {
            font = PanelSkin.getColorScheme(-kind);
            velY = -2;
            speed = 20;
            return;
        }
        // Cases 1 and 10 return with their own motion, while 5, 8 and unlisted kinds fall through
        // to a rise of 2 for 20 frames.
        switch (style) {
            case 1:
                velY = -2;
                speed = 16;
                font = Fonts.small;
                return;
            case 5:
                font = Fonts.bold;
                break;
            case 8:
                font = PanelSkin.getTextScheme(style);
                break;
            case 10:
                velY = -1;
                speed = MathUtil.randomInRange(25, 35);
                return;
        }
        velY = -2;
        speed = 20;
    }

    @Override
    public final void draw(Canvas2 g) {
        int iconOffset;
        int mid;
        mid = 0;
        iconOffset = 0;
        // With an icon, the icon is drawn left of the anchor by half the normal-font width of the
        // text, and the text shifts right by half an icon frame.
        if (sprite != null) {
            mid = sprite.frameWidth / 2;
            iconOffset = Fonts.normal.stringWidth(text) / 2;
            sprite.drawFrame(spriteFrame, posX - iconOffset, posY + 5, 0, 3, g);
        }
        switch (kind) {
            case 1:
                // bold text drawn over the regular font, offset by one pixel
                Fonts.bold.drawString(g, text, posX + mid + 1, posY + 1, 2);
                font.drawString(g, text, posX + mid, posY, 2);
                break;
            case 2:
                PanelSkin.drawShadowedText(g, text, posX + mid, posY, 2);
                break;
            case 3:
                PanelSkin.drawGlowText(g, text, posX + mid, posY, 2, 1, 7);
                break;
            case 4:
                PanelSkin.drawGlowText(g, text, posX + mid, posY, 2, 4, 7);
                break;
            case 5:
                PanelSkin.drawColoredText(g, text, posX + mid, posY, 2, (byte) 1);
                break;
            case 6:
                Fonts.title.drawString(g, text, posX + mid, posY, 2);
                break;
            case 7:
                PanelSkin.drawColoredText(g, text, posX + mid, posY, 2, (byte) 5);
                break;
            case 9:
                PanelSkin.drawColoredText(g, text, posX + mid, posY, 2, (byte) 6);
                break;
            case 10:
                Fonts.small.drawString(g, text, posX + mid, posY, 2);
                break;
            default:
                // Kinds 13 to 16 draw the stored number, 17 draws a single wide digit, and any
                // other kind uses the font chosen in init.
                switch (kind) {
                    case 13:
                    case 14:
                    case 15:
                    case 16:
                        NumberRenderer.drawNumber(g, this.indent, posX + mid, posY, kind);
                        break;
                    case 17:
                        NumberRenderer.drawWideDigit(g, posX + mid, posY, kind);
                        break;
                    default:
                        font.drawString(g, text, posX + mid, posY, 2);
                        break;
                }
        }
    }

    @Override
    public final void update() {
        frame++;
        posX = posX + velX;
        posY = posY + velY;
        if (frame >= speed) {
            finished = true;
        }
        if (blinkTimer > 0) {
            blinkTimer--;
        }
        ttl++;
        // Non-number kinds, including 17, only restart the 5-frame blink timer whenever velY is
        // zero and the timer has run out.
        if (kind != 14 && kind != 13 && kind != 15 && kind != 16) {
            if (velY == 0 && blinkTimer == 0) {
                blinkTimer = 5;
                return;
            }
            return;
        }
        // Kind 16 keeps easing for its whole life, while 13 to 15 ease only until six frames
        // before the end and then fall at 3 per frame.
        if (kind == 16 || frame <= speed - 6) {
            // decelerate the upward motion until it stops
            if (ttl >= delay && velY < 0) {
                int step;
                // Each step adds at least 2, or half the current speed if that is larger. For
                // example, -6 becomes -3, then -1, then would pass zero, so the label halts and
                // its drift stops.
                int s = MathUtil.abs(velY) / 2;
                step = s < 2 ? 2 : s;
                velY = velY + step;
                if (velY >= 0) {
                    velY = 0;
                    velX = 0;
                    return;
                }
                return;
            }
            return;
        }
        velY = 3;
    }

    public static void clears() {
        count = 0;
    }
}
