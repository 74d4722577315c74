package game;

import com.dorverio.onepiece2.Canvas2;
import com.dorverio.onepiece2.Screen;

/**
 * Backdrop drawn behind the login screens, the mini-games and a map: sky, drifting clouds and sea,
 * in three layers so screens can draw their own parts in between. Darker from 18:00 to 06:00.
 */
public final class SkyBackdrop {
    public byte mode;
    public int background;
    /**
     * Set while the backdrop is dark; figures drawn over it then use the night palette.
     */
    public boolean pendingFlag;
    private int scroll;

    static {
        Static.regClass(66);
        cinitclone();
    }

    public static void cinitclone() {
    }

    public SkyBackdrop() {
        this.reset();
    }

    /**
     * Back to the first frame, with the night flag taken from GameState.nightMode.
     */
    public final void reset() {
        this.scroll = 0;
        // nightMode is read only here, so a change to it shows after the next reset.
        this.pendingFlag = GameState.nightMode != 0;
    }

    /**
     * The type and the background code a map is entered with.
     */
    public final void setMode(byte type, short code) {
        this.mode = type;
        this.background = code;
    }

    public final void tick() {
        ++this.scroll;
    }

    /**
     * The sky, in eight bands lightening towards the horizon at two thirds of the screen height,
     * and the sea below it. It covers the screen wherever the canvas is translated (a map's camera),
     * so nothing of an earlier frame stays where the map does not reach.
     */
    public final void paintBackground(Canvas2 g) {
        int left = -g.getOffsetX(), up = -g.getOffsetY();
        int horizon = Screen.logicalHeight * 2 / 3;
        int top = this.pendingFlag ? 0x0A1430 : 0x2A7AD8;
        int step = this.pendingFlag ? 0x040608 : 0x0C0A04;
        for (int i = 0; i < 8; ++i) {
            // The step is added to the packed colour, so each channel must stay under 256 by band
            // 7 or it carries into the next. Day ends at 0x7EC0F4, night at 0x263E68.
            g.setColor(top + step * i);
            // The extra pixel closes gaps left by integer division: with horizon 213, band 1
            // starts at 26 while band 0 is 27 high.
            g.fillRect(left, up + horizon * i / 8, Screen.logicalWidth, horizon / 8 + 1);
        }
        g.setColor(this.pendingFlag ? 0x06203A : 0x1560A8);
        g.fillRect(left, up + horizon, Screen.logicalWidth, Screen.logicalHeight - horizon);
    }

    /**
     * Clouds drifting left one pixel every two ticks, wrapping round the screen.
     */
    public final void paintMiddle(Canvas2 g) {
        int width = Screen.logicalWidth + 80;
        g.setColor(this.pendingFlag ? 0x34405C : 0xF0F4FF);
        for (int i = 0; i < 4; ++i) {
            // Parses as (scroll / 2) % width. x runs from -60 up to width - 61, so a 60 pixel
            // cloud is wholly past the left edge before it reappears beyond the right one.
            int x = (i * width / 4 + width - this.scroll / 2 % width) % width - 60;
            int y = Screen.logicalHeight / 10 + i % 2 * 30;
            g.fillOval(x, y, 60, 18);
            g.fillOval(x + 15, y - 8, 34, 20);
        }
    }

    /**
     * The wave lines on the sea, moving right, over what a screen draws on it.
     */
    public final void paintForeground(Canvas2 g) {
        int horizon = Screen.logicalHeight * 2 / 3;
        g.setColor(this.pendingFlag ? 0x1A3A5A : 0x6FB0E8);
        for (int y = horizon + 8; y < Screen.logicalHeight; y += 16) {
            // Starting one period left of 0 keeps the leftmost line on screen; the pattern repeats
            // every 40 ticks.
            for (int x = this.scroll % 40 - 40; x < Screen.logicalWidth; x += 40) {
                g.drawLine(x, y, x + 16, y);
            }
        }
    }

    public static void clears() {
    }
}
