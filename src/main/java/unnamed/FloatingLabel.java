/*
 * Short-lived floating labels that drift from a spawn point. They are drawn either as text in a
 * style picked by kind or, for kinds 13 to 17, through NumberRenderer. The text constructors share
 * setup, which sets font, rising speed and lifetime from kind. The iconId constructor instead uses
 * the shared instanceCount to vary sideways drift and the delay before its rise slows. tick moves
 * the label by its velocity and sets finished once age reaches lifetime, draw chooses a renderer
 * by kind, and clears, cinitclone and the static initializer all zero instanceCount.
 */
package unnamed;

import com.dorverio.onepiece.Graphics2;
import com.dorverio.onepiece.TextStyle;

public final class FloatingLabel extends MovingObject {
    /**
     * Counts labels built by the iconId constructor across all instances; its value picks each new
     * label's sideways drift and animDelay.
     */
    private static int instanceCount;
    /**
     * Countdown decremented in tick; for kinds outside 13 to 16 it is set back to 5 whenever velY
     * is 0 and it has run out.
     */
    private int holdTicks;
    private int iconId;
    private int animTick;
    /**
     * Number of ticks, counted by animTick, that must pass before tick starts slowing the rise of
     * kinds 13 to 16.
     */
    private int animDelay;
    private String text;
    private boolean paused = false;
    private int kind;
    private TextStyle font;

    public FloatingLabel(final String text, final int x, final int y, final int kind) {
        this.setup(text, x, y, kind);
    }

    /**
     * icon and height are kept only for a non-null icon; draw then passes height as drawFrame's
     * first argument.
     */
    public FloatingLabel(final String text, final int x, final int y, final int kind, final FrameImage icon, final int height) {
        if (icon != null) {
            this.icon = icon;
            this.height = height;
        }
        this.setup(text, x, y, kind);
    }

    public FloatingLabel(final int iconId, final int x, final int y, final int kind) {
        ++FloatingLabel.instanceCount;
        this.stage = 1;
        this.paused = false;
        this.holdTicks = 0;
        this.animTick = 0;
        this.posX = x;
        this.posY = y;
        this.kind = kind;
        this.iconId = iconId;
        this.velY = -MathUtil.randomRange(5, 7);
        this.lifetime = MathUtil.randomRange(26, 30);
        // Spread consecutive labels sideways in a repeating pattern
        final int n3 = FloatingLabel.instanceCount % 9;
        // For example, count 4 gives n3 = 4, which is not a multiple of 3, and 4 % 5 % 2 = 0, so
        // velX = -3 and animDelay = 4 + 4/3 = 5; count 6 gives n3 = 6, so velX keeps its default 0
        // and animDelay = 6.
        if (n3 % 3 != 0) {
            if (FloatingLabel.instanceCount % 5 % 2 == 1) {
                this.velX = 3;
            } else {
                this.velX = -3;
            }
        }
        this.animDelay = 4 + n3 / 3;
        // Kind 17 lives 8 ticks less, never drifts sideways, and gets an animDelay equal to its
        // shortened lifetime.
        if (this.kind == 17) {
            this.lifetime -= 8;
            this.animDelay = this.lifetime;
            this.velX = 0;
        } else if (this.kind == 16) {
            this.animDelay = 8;
        }
    }

    /**
     * Cases 1 and 10 return with their own velY and lifetime; every other kind, including negative
     * ones, falls through to velY -2 and lifetime 20.
     */
    private void setup(final String text, final int posX, final int posY, final int kind) {
        this.stage = 1;
        this.paused = false;
        this.holdTicks = 0;
        this.text = text;
        this.posX = posX;
        this.posY = posY;
        this.kind = kind;
        this.font = TextStyle.regular;
        if (this.kind < 0) {
            // A negative kind names a HUD style by its magnitude, so kind -3 uses styleByIndex(3).
            this.font = GameHud.styleByIndex(-kind);
        } else {
            switch (kind) {
                case 1: {
                    this.velY = -2;
                    this.lifetime = 16;
                    this.font = TextStyle.bright;
                    return;
                }
                case 5: {
                    this.font = TextStyle.emphasis;
                    break;
                }
                case 8: {
                    this.font = GameHud.styleForKind(kind);
                    break;
                }
                case 10: {
                    this.velY = -1;
                    this.lifetime = MathUtil.randomRange(25, 35);
                    return;
                }
                default: {
                    break;
                }
            }
        }
        this.velY = -2;
        this.lifetime = 20;
    }

    @Override
    public final void draw(final Graphics2 graphics) {
        int n = 0;
        if (this.icon != null) {
            n = this.icon.frameWidth / 2;
        }
        // With an icon, the icon is placed left of posX by half the regular-font text width while
        // the text is shifted right by half the icon frame width.
        if (this.icon != null) {
            final int halfText = TextStyle.regular.stringWidth(this.text) / 2;
            this.icon.drawFrame(this.height, this.posX - halfText, this.posY + 5, 0, 3, graphics);
        }
        switch (this.kind) {
            // Kind 1 draws a shadow one pixel down and right, then breaks to draw over it in its
            // font; kinds not listed also reach that final font draw.
            case 1: {
                TextStyle.shadow.drawString(graphics, this.text, this.posX + n + 1, this.posY + 1, 2);
                break;
            }
            case 2: {
                GameHud.drawShadowText(graphics, this.text, this.posX + n, this.posY, 2);
                return;
            }
            case 3: {
                GameHud.drawOutlinedText(graphics, this.text, this.posX + n, this.posY, 2, 1, 7);
                return;
            }
            case 4: {
                GameHud.drawOutlinedText(graphics, this.text, this.posX + n, this.posY, 2, 4, 7);
                return;
            }
            case 5: {
                GameHud.drawTextWithIcon(graphics, this.text, this.posX + n, this.posY, 2, (byte) 1);
                return;
            }
            case 6: {
                TextStyle.alternate.drawString(graphics, this.text, this.posX + n, this.posY, 2);
                return;
            }
            case 7: {
                GameHud.drawTextWithIcon(graphics, this.text, this.posX + n, this.posY, 2, (byte) 5);
                return;
            }
            case 9: {
                GameHud.drawTextWithIcon(graphics, this.text, this.posX + n, this.posY, 2, (byte) 6);
                return;
            }
            case 10: {
                TextStyle.bright.drawString(graphics, this.text, this.posX + n, this.posY, 2);
                return;
            }
            case 13:
            case 14:
            case 15:
            case 16: {
                // These kinds draw iconId instead of text, which the iconId constructor leaves
                // unset.
                NumberRenderer.drawNumber(graphics, this.iconId, this.posX + n, this.posY, this.kind);
                return;
            }
            case 17: {
                NumberRenderer.drawIcon(graphics, this.posX + n, this.posY, this.kind);
                return;
            }
            default: {
                break;
            }
        }
        this.font.drawString(graphics, this.text, this.posX + n, this.posY, 2);
    }

    @Override
    public final void tick() {
        ++this.age;
        this.posX += this.velX;
        this.posY += this.velY;
        // finished only flags the end; position keeps changing if tick is called again.
        if (this.age >= this.lifetime) {
            this.finished = true;
        }
        if (this.holdTicks > 0) {
            --this.holdTicks;
        }
        ++this.animTick;
        if (this.kind != 14 && this.kind != 13 && this.kind != 15 && this.kind != 16) {
            if (this.velY == 0 && this.holdTicks == 0) {
                this.holdTicks = 5;
            }
        } else {
            // Kinds 13 to 15 fall at 3 per tick once age passes lifetime - 6, skipping
            // deceleration; with lifetime 28 that is from age 23 until finished at 28.
            if (this.kind != 16 && this.age > this.lifetime - 6) {
                this.velY = 3;
                return;
            }
            // Decelerate the upward motion until the label comes to rest
            if (this.animTick >= this.animDelay && this.velY < 0) {
                // Each step adds half the current speed, at least 2: velY -7 becomes -4, then -2,
                // then 0, where horizontal drift also stops.
                int n = MathUtil.abs(this.velY) / 2;
                if (n < 2) {
                    n = 2;
                }
                this.velY += n;
                if (this.velY >= 0) {
                    this.velY = 0;
                    this.velX = 0;
                }
            }
        }
    }

    public static void clears() {
        FloatingLabel.instanceCount = 0;
    }

    public static void cinitclone() {
        FloatingLabel.instanceCount = 0;
    }

    static {
        Static.regClass(88);
        cinitclone();
    }
}
