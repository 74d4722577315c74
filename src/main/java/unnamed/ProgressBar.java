/*
 * Draws a thin vertical track whose length is the width field, 3 pixels across at left, top, with
 * a thumb of segmentHeight pixels positioned by setProgress. setBounds must run first, because it
 * sets maxFill, the thumb's travel. Positions past either end pin the thumb to that end and shrink
 * it.
 */
package unnamed;

import com.dorverio.onepiece.Graphics2;

public final class ProgressBar {
    private int left;
    private int top;
    private int width;
    private int color;
    private int fillOffset;
    private int maxFill;
    public static int segmentHeight;
    private static int defaultSegmentHeight;
    private int scrollOffset;

    public ProgressBar() {
        this.scrollOffset = 0;
    }

    public final void setBounds(final int left, final int top, final int width, final int extra) {
        this.left = left;
        this.top = top;
        this.width = width;
        this.color = -7967666;
        // setBounds resets the shared static segmentHeight, so every bar is affected.
        ProgressBar.segmentHeight = ProgressBar.defaultSegmentHeight;
        this.maxFill = width - ProgressBar.defaultSegmentHeight;
    }

    public final void draw(final Graphics2 graphics2) {
        graphics2.setColor(this.color);
        graphics2.fillRect(this.left - 2, this.top - 1, 3, 1);
        graphics2.fillRect(this.left - 3, this.top, 1, this.width - 1);
        graphics2.fillRect(this.left + 1, this.top, 1, this.width - 1);
        graphics2.fillRect(this.left - 2, this.top + this.width - 1, 3, 1);
        // A negative scrollOffset keeps the thumb's top edge and shortens it from below. A
        // positive one pushes its top down by the same amount, keeping the bottom at the track's
        // end.
        if (this.scrollOffset <= 0) {
            graphics2.fillRect(this.left - 2, this.top + this.fillOffset, 3, ProgressBar.segmentHeight - MathUtil.abs(this.scrollOffset));
        }
        else {
            graphics2.fillRect(this.left - 2, this.top + this.fillOffset + MathUtil.abs(this.scrollOffset), 3, ProgressBar.segmentHeight - MathUtil.abs(this.scrollOffset));
        }
    }

    public final void setProgress(final int position, final int total) {
        // A zero or negative total leaves the previous thumb state unchanged.
        if (total <= 0) {
            return;
        }
        // For example, with width 100 maxFill is 76, so position 50 of 100 gives 38; position 150
        // gives 114, an excess of 38, so scrollOffset becomes 38/18 = 2 and the thumb shrinks to
        // 22 pixels at the bottom.
        this.fillOffset = position * this.maxFill / total;
        if (this.fillOffset < 0 || this.fillOffset > this.maxFill) {
            // overshoot shrinks the thumb, capped at 12 pixels
            if (this.fillOffset > this.maxFill) {
                this.scrollOffset = (this.fillOffset - this.maxFill) / 18;
                this.fillOffset = this.maxFill;
            }
            if (this.fillOffset < 0) {
                // Integer division truncates toward zero, so an offset of -30 gives -1. At most 12
                // pixels are taken from the thumb.
                this.scrollOffset = this.fillOffset / 18;
                this.fillOffset = 0;
            }
            if (this.scrollOffset > 12) {
                this.scrollOffset = 12;
            }
            else if (this.scrollOffset < -12) {
                this.scrollOffset = -12;
            }
        }
        else {
            this.scrollOffset = 0;
        }
    }

    public static void clears() {
        ProgressBar.segmentHeight = 0;
        ProgressBar.defaultSegmentHeight = 0;
    }

    static {
        Static.regClass(57);
        cinitclone();
    }

    public static void cinitclone() {
        ProgressBar.segmentHeight = 24;
        ProgressBar.defaultSegmentHeight = 24;
    }
}
