package game;

import com.dorverio.onepiece2.Canvas2;

/**
 * Vertical slider: barWidth is the track length along y, and a thumb of slotHeight pixels moves
 * inside it.
 */
public final class ScrollIndicator
{
    private int x;
    private int y;
    private int barWidth;
    private int color;
    private int fillOffset;
    private int maxFill;
    public static int slotHeight;
    private static int defaultBarHeight;
    private int offset;

    static {
        Static.regClass(57);
        cinitclone();
    }

    /**
     * defaultBarHeight is private, and only this method gives it a non-zero value. After clears,
     * this is the only way back to a 24-pixel thumb.
     */
    public static void cinitclone() {
        slotHeight = 24;
        defaultBarHeight = 24;
    }

    public ScrollIndicator() {
        this.offset = 0;
    }

    // Places the bar and computes its fill geometry.
    public final void init(final int x, final int y, final int barWidth, final int unused) {
        this.x = x;
        this.y = y;
        this.barWidth = barWidth;
        this.color = -7967666;
        // slotHeight is static, so all indicators share one thumb size, and any init resets it for
        // all of them.
        ScrollIndicator.slotHeight = ScrollIndicator.defaultBarHeight;
        // Travel range of the thumb: with length 124 and thumb 24, the fill offset runs 0..100.
        this.maxFill = barWidth - ScrollIndicator.defaultBarHeight;
    }

    // Draws the bar outline and the filled portion for the current value.
    public final void draw(final Canvas2 g) {
        g.setColor(this.color);
        // The outline spans five columns, x - 3 to x + 1, with one row above and below. The thumb
        // fills the three inner columns, x - 2 to x.
        g.fillRect(this.x - 2, this.y - 1, 3, 1);
        g.fillRect(this.x - 3, this.y, 1, this.barWidth - 1);
        g.fillRect(this.x + 1, this.y, 1, this.barWidth - 1);
        g.fillRect(this.x - 2, this.y + this.barWidth - 1, 3, 1);
        // Negative offset shortens the thumb from the bottom at the top end; positive offset
        // shortens it from the top at the bottom end.
        if (this.offset <= 0) {
            // With offset -2 and a 24-pixel thumb, the thumb is drawn 22 pixels tall from the fill
            // position.
            g.fillRect(this.x - 2, this.y + this.fillOffset, 3, ScrollIndicator.slotHeight - MathUtil.abs(this.offset));
            return;
        }
        g.fillRect(this.x - 2, this.y + this.fillOffset + MathUtil.abs(this.offset), 3, ScrollIndicator.slotHeight - MathUtil.abs(this.offset));
    }

    // Converts a value out of a maximum into a fill position; overshoot past either end becomes a clamped offset.
    public final void setValue(final int value, final int max) {
        // A zero or negative max leaves the previous position unchanged and avoids division by
        // zero.
        if (max <= 0) {
            return;
        }
        // For example, 50 of 100 with maxFill 100 gives offset 50; 150 of 100 gives 150, an
        // overshoot of 50, so offset 50/18 = 2 and the thumb is 2 pixels shorter.
        this.fillOffset = value * this.maxFill / max;
        // Division truncates toward zero, so an overshoot under 18 pixels either way clamps the
        // position but leaves offset at 0.
        if (this.fillOffset < 0 || this.fillOffset > this.maxFill) {
            if (this.fillOffset > this.maxFill) {
                this.offset = (this.fillOffset - this.maxFill) / 18;
                this.fillOffset = this.maxFill;
            }
            if (this.fillOffset < 0) {
                this.offset = this.fillOffset / 18;
                this.fillOffset = 0;
            }
            // The shrink is capped at 12 pixels, half the default thumb height.
            if (this.offset > 12) {
                this.offset = 12;
                return;
            }
            if (this.offset < -12) {
                this.offset = -12;
            }
            return;
        }
        // Only an in-range value clears a shrink left from an earlier overshoot.
        this.offset = 0;
    }

    public static void clears() {
        // Zeroes the shared thumb size; the next setBounds restores slotHeight only from
        // defaultBarHeight, which stays 0 until the class setup runs again.
        ScrollIndicator.slotHeight = 0;
        ScrollIndicator.defaultBarHeight = 0;
    }
}
