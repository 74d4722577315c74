package game.com.silvershield.onepiece;

import com.dorverio.onepiece2.Canvas2;

/**
 * Device settings: the platform byte sent with the login, the QWERTY keyboard mode read from the
 * Main_isQty record, and whether level entries are shown with rank names.
 */
public final class Platform {
    public static boolean qtyEnabled;
    public static boolean namedRanks;

    /**
     * Selects the platform and starts with the keypad layout: QWERTY off, numbered levels.
     */
    public static void init(int platform) {
        // Only the low eight bits are kept: 200 is stored as -56. Both flags reset on every call.
        Canvas2.platformId = (byte) platform;
        qtyEnabled = false;
        namedRanks = false;
    }
}
