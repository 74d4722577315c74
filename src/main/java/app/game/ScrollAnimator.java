/*
 * Horizontal marquee offset for text wider than a pixel threshold. start measures the text and
 * arms the scroll, and update is called once per frame to move offset back and forth.
 */
package app.game;

import com.dorverio.onepiece3.FontLoader;

public final class ScrollAnimator {
    public int offset, threshold, range, speed;
    public boolean active;
    private boolean reverse;
    public int frames;

    public ScrollAnimator(int threshold) {
        this.range = 0;
        this.speed = 2;
        this.active = false;
        this.reverse = false;
        this.threshold = threshold;
    }

    /**
     * Each call restarts from offset 0, so calling it again with the same text rewinds the scroll.
     */
    public final void start(String text, FontLoader font) {
        int w = font.stringWidth(text);
        this.offset = 0;
        this.frames = 0;
        this.reverse = false;
        if (w > this.threshold) {
            // The extra 20 pixels let the end of the text clear the edge. A width of 150 with
            // threshold 100 gives range 70.
            this.range = w - this.threshold + 20;
            this.active = true;
        } else {
            this.active = false;
        }
    }

    public final void update() {
        if (this.active) {
            this.frames++;
            // The first 10 frames after start hold the text still. frames is not reset on
            // reversal, so only the initial pause happens.
            if (this.frames > 10) {
                if (!this.reverse) {
                    this.offset += this.speed;
                } else {
                    this.offset -= this.speed;
                }
            }
            // The direction flips after offset passes range or drops below -10, giving a bounce
            // between those limits.
            if (this.offset > this.range || this.offset < -10) {
                this.reverse = !this.reverse;
            }
        } else {
            // Inactive text is pinned at offset 0.
            this.offset = 0;
            this.frames = 0;
        }
    }
}
