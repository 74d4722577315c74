/*
 * Drives a back-and-forth marquee offset for text wider than maxWidth. start measures the message
 * with the given TextTools and resets the state; step is then called once per tick and, after a
 * pause of 10 ticks, moves offset by step pixels, reversing once it passes maxOffset or drops
 * below -10. Text that fits leaves scrolling off, and step keeps offset and ticks at 0.
 */
package game2;

import game2.com.dorverio.onepiece.TextTools;

public final class TextScroller
{
    public boolean scrolling;
    public int offset,ticks,maxOffset;
    public int maxWidth,step;
    private boolean reversed;

    public TextScroller(int maxWidth)
    {
        this.maxOffset=0;
        this.step=2;
        this.reversed=false;
        this.scrolling=false;
        this.maxWidth=maxWidth;
    }

    public final void start(String message,TextTools wrapper)
    {
        int textWidth=wrapper.measureWidth(message);
        this.offset=0;
        this.ticks=0;
        this.reversed=false;

        if(textWidth>this.maxWidth)
        {
            // The travel range adds a 20-pixel margin beyond the overflow, e.g. text 150 wide in
            // 100 gives maxOffset 70.
            this.maxOffset=textWidth-this.maxWidth+20;
            this.scrolling=true;
        }
        else
        {
            this.scrolling=false;
        }
    }

    public final void step()
    {
        if(this.scrolling)
        {
            ++this.ticks;

            if(this.ticks>10)
            {
                if(!this.reversed)
                {
                    this.offset+=this.step;
                }
                else
                {
                    this.offset-=this.step;
                }
            }

            // The limit is checked every tick; with step 2 the offset reaches 72, which is past
            // 70, then turns back.
            if(this.offset>this.maxOffset||this.offset<-10)
            {
                this.reversed=!this.reversed;
            }
        }
        else
        {
            this.offset=0;
            this.ticks=0;
        }
    }
}
