package game;

import com.dorverio.onepiece2.Canvas2;
import com.dorverio.onepiece2.Fonts;
import com.dorverio.onepiece2.Screen;

/**
 * Progress of the resource download after login: the status text, how many resource packets came
 * in, and how many of the announced total are loaded. As a screen it shows them.
 */
public final class NetStatus extends GameScreen2 {
    public static String status;
    public static int state;
    public static int receivedCount;
    public static int loadedCount;
    public static int totalCount;
    /**
     * The first queued reply, taken when loading begins.
     */
    public static Object connectionReady;

    static {
        Static.regClass(86);
        cinitclone();
    }

    public static void cinitclone() {
        status = "";
        state = 0;
        receivedCount = 0;
        loadedCount = 0;
        totalCount = 0;
    }

    public static void setStatus(String text) {
        status = text;
    }

    /**
     * Starts counting towards a new total; loaded is how many are already in.
     */
    public static void setProgress(int loaded, int total) {
        loadedCount = loaded;
        totalCount = total;
        // Packets already loaded count as received, so both counters start level.
        receivedCount = loaded;
    }

    /**
     * The status text over a bar filled by loadedCount out of totalCount.
     */
    public final void update(Canvas2 g) {
        g.setColor(0);
        // The whole screen is cleared each frame before the text and bar.
        g.fillRect(0, 0, Screen.logicalWidth, Screen.logicalHeight);
        if (Fonts.normal != null) {
            Fonts.normal.drawString(g, status, Screen.halfWidth, Screen.halfHeight - 20, 2);
        }
        g.setColor(0xFFFFFF);
        g.drawRect(Screen.halfWidth - 50, Screen.halfHeight, 100, 6);
        // Skipped until a total is announced, which also avoids dividing by zero.
        if (totalCount > 0) {
            // Integer width out of 100: 30 loaded of 120 fills 25 pixels.
            g.fillRect(Screen.halfWidth - 50, Screen.halfHeight, 100 * loadedCount / totalCount, 6);
        }
    }

    public static void clears() {
        status = null;
        connectionReady = null;
    }
}
