/*
 * Scrolls one line of text back and forth when it is wider than visibleWidth. start measures the
 * text with the given font and resets all motion state. step, called once per frame, then moves
 * offset, which the caller reads as the text's horizontal shift.
 */
package game;

import com.dorverio.onepiece2.Fonts;

public final class Hint
{
    public int scrollRange = 0;
    public int visibleWidth;
    public int scrollSpeed = 2;
    public int offset;
    public int pauseTimer;
    public boolean scrolling = false;
    private boolean reverse = false;

    public Hint(int width)
    {
        this.visibleWidth = width;
    }

    public final void start(String text, Fonts font)
    {
        int textWidth = font.stringWidth(text);
        this.offset = 0;
        this.pauseTimer = 0;
        this.reverse = false;
        if (textWidth > this.visibleWidth)
        {
            // The extra 20 px lets the text's end clear the edge. For example, text 150 px wide in
            // a 100 px window gives a range of 70.
            this.scrollRange = textWidth - this.visibleWidth + 20;
            this.scrolling = true;
        }
        else
        {
            this.scrolling = false;
        }
    }

    public final void step()
    {
        if (this.scrolling)
        {
            this.pauseTimer++;
            // pauseTimer is reset only by start or while not scrolling, so the ten-step hold
            // happens once before the first move, not at each reversal.
            if (this.pauseTimer > 10)
            {
                if (!this.reverse)
                {
                    this.offset += this.scrollSpeed;
                }
                else
                {
                    this.offset -= this.scrollSpeed;
                }
            }
            // The direction flips once offset passes either bound. Offset can overshoot by up to
            // scrollSpeed before turning, and can go down to -10 on the way back.
            if (this.offset > this.scrollRange || this.offset < -10)
            {
                this.reverse = !this.reverse;
            }
        }
        else
        {
            this.offset = 0;
            this.pauseTimer = 0;
        }
    }
}
