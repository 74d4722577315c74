/*
 * A single notice line that layout prepares and tick advances each frame until finished is set.
 * layout picks the font, measures the text and chooses between a still, centred display and a
 * moving one whose step grows with the length of HudPanel.noticeQueue. tick moves x by that step
 * and ends the banner once its frame limit passes or x runs beyond the text plus the bar width.
 */
package game;

import com.dorverio.onepiece2.Fonts;

public final class MessageBanner {

    private int textWidth;
    private int frame;
    private int slideStep;
    private int maxFrames;
    public int x;
    public String text;
    public boolean finished;
    public byte type;
    public short iconIndex;
    public Fonts font;
    public int fadeLeft;

    public MessageBanner(String s, byte type) {
        finished = false;
        iconIndex = -1;
        font = Fonts.normal;
        frame = 0;
        text = s;
        this.type = type;
    }

    public final void layout(Fonts micro) {
        // Null or empty text is marked finished at once without any layout.
        if (text == null || text.length() == 0) {
            finished = true;
            return;
        }
        frame = 0;
        finished = false;
        setFont(micro);
        // Type 10 is fixed at half the bar width for 100 frames, with no step and no new text
        // measurement.
        if (type == 10) {
            slideStep = 0;
            maxFrames = 100;
            x = HudPanel.barWidth / 2;
            return;
        }
        // An icon adds 30 pixels. Text narrower than the bar stays still for 150 frames, e.g. bar
        // 240 and text 100 give x = 170. Wider text moves 2 pixels per tick, 4 with more than 5
        // queued notices, and 6 with more than 10.
        textWidth = font.stringWidth(text);
        if (iconIndex >= 0)
            textWidth += 30;
        x = 0;
        maxFrames = 500;
        fadeLeft = 25;
        if (textWidth < HudPanel.barWidth) {
            slideStep = 0;
            maxFrames = 150;
            x = HudPanel.barWidth / 2 + textWidth / 2;
        } else {
            slideStep = 2;
            if (HudPanel.noticeQueue.size() > 10) {
                slideStep = 6;
                return;
            }
            if (HudPanel.noticeQueue.size() > 5)
                slideStep = 4;
        }
    }

    /**
     * A given font always wins. Otherwise types 0, 1 and 10 use normal, type 2 uses bold, and
     * other types keep the current font.
     */
    public final void setFont(Fonts micro) {
        if (micro != null) {
            font = micro;
            return;
        }
        switch (type) {
            case 0:
                font = Fonts.normal;
                return;

            case 1:
                font = Fonts.normal;
                return;

            case 2:
                font = Fonts.bold;
                return;

            case 10:
                font = Fonts.normal;
                return;
        }
    }

    public final void tick() {
        frame++;
        x += slideStep;
        if (frame > maxFrames || x > textWidth + HudPanel.barWidth) {
            finished = true;
            return;
        }
        // fadeLeft drops 10 per tick and stops at 0, e.g. 25, 15, 5, 0.
        if (fadeLeft > 0) {
            fadeLeft -= 10;
            if (fadeLeft < 0)
                fadeLeft = 0;
        }
    }

}
