/*
 * Counts down a whole-second value against the shared clock GameCanvas.lastTime and renders it as
 * text. setSeconds must run first so the clock base matches the start. tick is then called
 * repeatedly to take off the seconds that have passed, and draw or drawHms paint the result
 * through a TextRenderer. formatTime builds a minutes:seconds string, or from one hour up an
 * hours:minutes string whose separator blinks with GameCanvas.frameCounter.
 */
package game2;

import com.dorverio.onepiece4.Graphics2;
import game2.com.dorverio.onepiece.TextRenderer;

public final class CountdownTimer {
    public int seconds = 0;
    /**
     * Clock time up to which seconds have been counted; it only moves in whole-second steps, so
     * any leftover fraction carries into the next tick.
     */
    private long lastTick = 0L;
    public String label = "";
    public byte level = 0;
    public int rank = 0;
    public int count = 0;

    public final void setSeconds(int seconds) {
        this.seconds = seconds;
        this.lastTick = GameCanvas.lastTime;
    }

    public final void tick() {
        // Nothing happens at zero or below; the catch-up step can take seconds below zero, which
        // draw shows as zero.
        if (this.seconds > 0) {
            // Catch up on several elapsed seconds at once
            if (GameCanvas.lastTime - this.lastTick > 2000L) {
                // A gap of 3500 ms gives 3, so seconds drops by 3 and lastTick moves 3000 ms
                // forward, keeping the remaining 500 ms.
                short elapsed = (short)((int)((GameCanvas.lastTime - this.lastTick) / 1000L));
                this.seconds -= elapsed;
                this.lastTick += (long)(elapsed * 1000);
            }

            // The test is strictly greater, so a second is counted only after more than 1000 ms; a
            // gap of 1500 ms takes off one second and leaves 500 ms.
            if (GameCanvas.lastTime - this.lastTick > 1000L) {
                --this.seconds;
                this.lastTick += 1000L;
            }

        }
    }

    public final void draw(Graphics2 graphics, TextRenderer font, int x, int y, int anchor) {
        int remaining = 0;
        if (this.seconds > 0) {
            remaining = this.seconds;
        }

        font.drawText(graphics, formatTime(remaining), x, y, 2);
    }

    /**
     * 3725 seconds gives totalMinutes 62, so "01", ":" and "02" are drawn, with the later parts
     * placed using the measured hours width; below an hour it falls back to formatTime.
     */
    public final void drawHms(Graphics2 graphics, TextRenderer font, int x, int y, int anchor) {
        if (this.seconds >= 3600) {
            String prefix = "";
            int totalMinutes;
            int hours = (totalMinutes = this.seconds / 60) / 60;
            int minutes = totalMinutes % 60;
            String hoursText;
            if (hours < 10) {
                hoursText = new StringBuffer("0").append(hours).toString();
            } else {
                hoursText = new StringBuffer().append(hours).toString();
            }

            font.drawText(graphics, hoursText, x, y, 0);
            int hoursWidth = font.textWidth(hoursText);
            // Blinking separator
            if (GameCanvas.frameCounter % 25 < 20) {
                // The colon shows on 20 of every 25 frames, and the minutes sit a fixed 4 pixels
                // past the hours either way, so nothing shifts while it blinks.
                font.drawText(graphics, ":", x + hoursWidth + 1, y, 0);
            }

            String minutesText;
            if (minutes < 10) {
                minutesText = new StringBuffer(String.valueOf(prefix)).append("0").append(minutes).toString();
            } else {
                minutesText = new StringBuffer(String.valueOf(prefix)).append(minutes).toString();
            }

            font.drawText(graphics, minutesText, x + hoursWidth + 4, y, 0);
            return;
        }
        font.drawText(graphics, formatTime(this.seconds), x, y, 0);
    }

    /**
     * 3725 gives "1:02", with a space in place of the colon on 5 of every 25 frames so the length
     * holds; below an hour 45 gives "00:45", 125 gives "02:05" and 605 gives "10:05".
     */
    public static String formatTime(int totalSeconds) {
        String prefix = "";
        String result;
        if (totalSeconds >= 3600) {
            int minutes = totalSeconds / 60;
            String hoursText = new StringBuffer(String.valueOf(prefix)).append(minutes / 60).toString();
            String withSeparator;
            if (GameCanvas.frameCounter % 25 < 20) {
                withSeparator = new StringBuffer(String.valueOf(hoursText)).append(":").toString();
            } else {
                withSeparator = new StringBuffer(String.valueOf(hoursText)).append(" ").toString();
            }

            if (minutes % 60 < 10) {
                result = new StringBuffer(String.valueOf(withSeparator)).append("0").append(minutes % 60).toString();
            } else {
                result = new StringBuffer(String.valueOf(withSeparator)).append(minutes % 60).toString();
            }
        } else {
            String minutesText;
            if (totalSeconds < 60) {
                minutesText = new StringBuffer(String.valueOf(prefix)).append("00").toString();
            } else if (totalSeconds < 600) {
                minutesText = new StringBuffer(String.valueOf(prefix)).append("0").append(totalSeconds / 60).toString();
            } else {
                minutesText = new StringBuffer(String.valueOf(prefix)).append(totalSeconds / 60).toString();
            }

            if (totalSeconds % 60 < 10) {
                result = new StringBuffer(String.valueOf(minutesText)).append(":0").append(totalSeconds % 60).toString();
            } else {
                result = new StringBuffer(String.valueOf(minutesText)).append(":").append(totalSeconds % 60).toString();
            }
        }

        return result;
    }
}
