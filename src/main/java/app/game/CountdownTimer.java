/*
 * Keeps a countdown in seconds in step with GameCanvas.lastTickTime and draws it as text.
 * onLevelChanged sets the count and anchors the reference time. getEntries, called repeatedly,
 * subtracts whole elapsed seconds and moves the anchor forward by the same amount, so the leftover
 * fraction carries over. draw and drawClock format the value either through formatTime2 or through
 * their own hour layout.
 */
package app.game;

import com.dorverio.onepiece3.Canvas2;
import com.dorverio.onepiece3.FontLoader;

public final class CountdownTimer {
    public int seconds;
    private long lastTickTime;
    public String text;
    public byte visible;
    public int offsetX;
    public int offsetY;

    public CountdownTimer() {
        this.seconds = 0;
        this.lastTickTime = 0L;
        this.text = "";
        this.visible = 0;
        this.offsetX = 0;
        this.offsetY = 0;
    }

    public final void onLevelChanged(int seconds) {
        this.seconds = seconds;
        this.lastTickTime = GameCanvas.lastTickTime;
    }

    /**
     * A gap of more than two seconds is removed in one step: 3500 ms takes off 3 seconds and
     * advances the anchor by 3000, leaving 500 ms. Otherwise at most one second is taken per call.
     * The bulk step can push the count below zero, for example from 1 down to -4 after a 5000 ms
     * gap.
     */
    public final void getEntries() {
        if (this.seconds > 0) {
            if (GameCanvas.lastTickTime - this.lastTickTime > 2000L) {
                short elapsed;
                this.seconds -= (int)(elapsed = (short)((int)((GameCanvas.lastTickTime - this.lastTickTime) / 1000L)));
                this.lastTickTime += (long)(elapsed * 1000);
            }

            if (GameCanvas.lastTickTime - this.lastTickTime > 1000L) {
                --this.seconds;
                this.lastTickTime += 1000L;
            }
        }
    }

    public final void draw(Canvas2 canvas, FontLoader font, int x, int y, int flags) {
        int shown = 0;
        // A zero or negative count is shown as 00:00.
        if (this.seconds > 0) {
            shown = this.seconds;
        }

        font.drawString(canvas, formatTime2(shown), x, y, 2);
    }

    /**
     * From one hour up, draws zero-padded hours, then a colon that is hidden on 5 of every 25
     * frames, then minutes 4 pixels past the hours. For example, 7380 s is 123 minutes and is
     * drawn as 02 and 03. Below an hour it falls back to formatTime2.
     */
    public final void drawClock(Canvas2 canvas, FontLoader font, int x, int y, int flags) {
        String part;
        if (this.seconds >= 3600) {
            part = "";
            int totalMinutes = this.seconds / 60;
            int hours = totalMinutes / 60;
            int minutes = totalMinutes % 60;
            if (hours < 10) {
                part = new StringBuffer(String.valueOf(part)).append("0").append(hours).toString();
            } else {
                part = new StringBuffer(String.valueOf(part)).append(hours).toString();
            }

            font.drawString(canvas, part, x, y, 0);
            int width = font.stringWidth(part);
            // 冒号闪烁
            if (GameCanvas.frameCounter % 25 < 20) {
                font.drawString(canvas, ":", x + width + 1, y, 0);
            }

            if (minutes < 10) {
                part = new StringBuffer(String.valueOf("")).append("0").append(minutes).toString();
            } else {
                part = new StringBuffer(String.valueOf("")).append(minutes).toString();
            }

            font.drawString(canvas, part, x + width + 4, y, 0);
        } else {
            font.drawString(canvas, formatTime2(this.seconds), x, y, 0);
        }

    }

    /**
     * From 3600 up, returns H:MM: 3725 gives 1:02, with the colon shown as a space on 5 of every
     * 25 frames. Below that it returns MM:SS: 75 gives 01:15 and 605 gives 10:05.
     */
    public static String formatTime2(int value) {
        String prefix = "";
        String result = "";
        int minutes;
        if (value >= 3600) {
            result = "";
            minutes = value / 60;
            value = minutes;
            result = new StringBuffer(String.valueOf(result)).append(minutes / 60).toString();
            if (GameCanvas.frameCounter % 25 < 20) {
                result = new StringBuffer(String.valueOf(result)).append(":").toString();
            } else {
                result = new StringBuffer(String.valueOf(result)).append(" ").toString();
            }

            if (value % 60 < 10) {
                result = new StringBuffer(String.valueOf(result)).append("0").append(value % 60).toString();
            } else {
                result = new StringBuffer(String.valueOf(result)).append(value % 60).toString();
            }
        } else {
            if (value < 60) {
                prefix = new StringBuffer(String.valueOf("")).append("00").toString();
            } else if (value < 600) {
                prefix = new StringBuffer(String.valueOf("")).append("0").append((minutes = value / 60)).toString();
            } else {
                prefix = new StringBuffer(String.valueOf("")).append((minutes = value / 60)).toString();
            }

            if (value % 60 < 10) {
                result = new StringBuffer(String.valueOf(prefix)).append(":0").append(value % 60).toString();
            } else {
                result = new StringBuffer(String.valueOf(prefix)).append(":").append(value % 60).toString();
            }
        }

        return result;
    }
}
