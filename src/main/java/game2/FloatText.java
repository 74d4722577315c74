/*
 * Short-lived popup sprite that drifts from a point and draws a text string (optionally beside an
 * item icon) or a number. The constructors set position, kind, starting velocity and a lifetime
 * kept in the inherited scale field. step moves the popup and raises finished once age reaches
 * scale. paint chooses a renderer from kind, and numeric kinds 13 to 16 also brake to a stop in
 * step. A static counter shared by all numeric popups varies their sideways drift so successive
 * ones spread apart.
 */
package game2;

import game2.com.dorverio.onepiece.FontSet;
import com.dorverio.onepiece4.Graphics2;

public final class FloatText extends Sprite {

    private String text;
    private int kind;
    /**
     * Second tick counter, compared with delay to decide when numeric popups start braking; kept
     * apart from the inherited age, which ends the popup.
     */
    private int age2;
    private FontSet font;
    private int itemId;
    private int delay;
    private boolean hidden;
    private int holdTimer;
    private static int instanceCount;

    static {
        Static.regClass(88);
        cinitclone();
    }

    public static void cinitclone() {
        instanceCount = 0;
    }

    // --- Constructor: text popup ---
    public FloatText(String text, int x, int y, int type) {
        this.hidden = false;
        init(text, x, y, type);
    }

    // --- Constructor: text popup with item sprite ---
    public FloatText(String text, int x, int y, int type, SpriteSheet sprite, int spriteId) {
        this.hidden = false;
        if (sprite != null) {
            itemA = sprite;
            this.spriteId = spriteId;
        }
        init(text, x, y, type);
    }

    // --- Constructor: numeric display ---
    public FloatText(int value, int x, int y, int type) {
        super.status = 1;
        this.hidden = false;
        this.holdTimer = 0;
        this.age2 = 0;
        super.x = x;
        super.y = y;
        this.kind = type;
        this.itemId = value;
        // Starts rising at a random speed between 5 and 7 per tick, with a lifetime between 26 and
        // 30 ticks.
        super.velY = -MathUtil.randomRange(5, 7);
        super.scale = MathUtil.randomRange(26, 30);
        instanceCount++;
        int n2;
        // The counter modulo 9 gives n2; a multiple of 3 leaves velX alone, otherwise the popup
        // drifts 3 left or right. Example: count 4 gives n2 4, and 4 % 5 % 2 is 0, so velX is -3
        // and delay is 4 + 4 / 3 = 5; count 3 gives no drift and delay 5.
        if ((n2 = instanceCount % 9) % 3 != 0) {
            if (instanceCount % 5 % 2 == 1) {
                super.velX = 3;
            } else {
                super.velX = -3;
            }
        }
        this.delay = 4 + n2 / 3;
        // Kind 17 loses 8 ticks of lifetime, uses the remaining lifetime as its delay and never
        // drifts sideways.
        if (this.kind == 17) {
            super.scale -= 8;
            this.delay = super.scale;
            super.velX = 0;
            return;
        }
        if (this.kind == 16) {
            this.delay = 8;
        }
    }

    // --- Common init for text-based constructors ---
    private void init(String text, int x, int y, int type) {
        super.status = 1;
        this.hidden = false;
        this.holdTimer = 0;
        this.text = text;
        super.x = x;
        super.y = y;
        this.kind = type;
        this.font = FontSet.regular;
        // A negative type picks a font by tier from its absolute value; kind stays negative, so
        // paint reaches its default case and draws with that font.
        if (type < 0) {
            this.font = PanelRenderer.getFontForTier(-type);
        } else {
            switch (type) {
                // Kinds 1 and 10 return early with their own speed and lifetime; every other type
                // ends with velY -2 and a 20-tick lifetime.
                case 1: {
                    super.velY = -2;
                    super.scale = 16;
                    this.font = FontSet.large;
                    return;
                }
                case 8: {
                    this.font = PanelRenderer.getFontForIndex(type);
                    break;
                }
                case 5: {
                    this.font = FontSet.outlined;
                    break;
                }
                case 10: {
                    super.velY = -1;
                    super.scale = MathUtil.randomRange(25, 35);
                    return;
                }
            }
        }
        super.velY = -2;
        super.scale = 20;
    }

    @Override
    public final void paint(final Graphics2 g) {
        int iconOffset = 0;
        if (super.itemA != null) {
            // The text moves right by half the icon width, while the icon is placed half the
            // regular-font text width left of x.
            iconOffset = super.itemA.frameWidth / 2;
            final int textBaseX = FontSet.regular.textWidth(this.text) / 2;
            super.itemA.draw(super.spriteId, super.x - textBaseX, super.y + 5, 0, 3, g);
        }
        switch (this.kind) {
            // Kind 1 breaks instead of returning, so it is drawn twice: first in the small font
            // one pixel right and down, then in its own font by the draw after the switch.
            case 1: {
                FontSet.small.drawText(g, this.text, super.x + iconOffset + 1, super.y + 1, 2);
                break;
            }
            case 2: {
                PanelRenderer.drawText(g, this.text, super.x + iconOffset, super.y, 2);
                return;
            }
            case 3: {
                PanelRenderer.drawText(g, this.text, super.x + iconOffset, super.y, 2, 1, 7);
                return;
            }
            case 4: {
                PanelRenderer.drawText(g, this.text, super.x + iconOffset, super.y, 2, 4, 7);
                return;
            }
            case 5: {
                PanelRenderer.drawText(g, this.text, super.x + iconOffset, super.y, 2, (byte) 1);
                return;
            }
            case 6: {
                FontSet.bold.drawText(g, this.text, super.x + iconOffset, super.y, 2);
                return;
            }
            case 7: {
                PanelRenderer.drawText(g, this.text, super.x + iconOffset, super.y, 2, (byte) 5);
                return;
            }
            case 13:
            case 14:
            case 15:
            case 16: {
                NumberFonts.drawNumber(g, this.itemId, super.x + iconOffset, super.y, this.kind);
                return;
            }
            case 17: {
                NumberFonts.drawSpecialIcon(g, super.x + iconOffset, super.y, this.kind);
                return;
            }
            case 9: {
                PanelRenderer.drawText(g, this.text, super.x + iconOffset, super.y, 2, (byte) 6);
                return;
            }
            case 10: {
                FontSet.large.drawText(g, this.text, super.x + iconOffset, super.y, 2);
                return;
            }
            default: {
                break;
            }
        }
        this.font.drawText(g, this.text, super.x + iconOffset, super.y, 2);
    }

    @Override
    public final void step() {
        ++super.age;
        super.x += super.velX;
        super.y += super.velY;
        if (super.age >= super.scale) {
            super.finished = true;
        }
        if (this.holdTimer > 0) {
            --this.holdTimer;
        }
        ++this.age2;
        if (this.kind == 14 || this.kind == 13 || this.kind == 15 || this.kind == 16) {
            // Kinds 13 to 15 fall at 3 per tick during their last 6 ticks; kind 16 never does.
            if (this.kind != 16 && super.age > super.scale - 6) {
                super.velY = 3;
                return;
            }
            if (this.age2 >= this.delay && super.velY < 0) {
                int n2;
                // After delay, each tick cuts the rise by half its size, at least 2. Example: velY
                // -7 becomes -4, then -2, then 0, where sideways motion also stops.
                if ((n2 = MathUtil.abs(super.velY) / 2) < 2) {
                    n2 = 2;
                }
                super.velY += n2;
                if (super.velY >= 0) {
                    super.velY = 0;
                    super.velX = 0;
                }
            }
            return;
        }
        if (super.velY == 0 && this.holdTimer == 0) {
            this.holdTimer = 5;
        }
    }
    /**
     * Same reset as cinitclone, so the next numeric popup starts the drift pattern from the first
     * slot.
     */
    public static void clears() {
        instanceCount = 0;
    }
}
