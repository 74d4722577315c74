/*
 * Holds global game settings as statics: the class sets defaults (ratio 0.5, speed 1.2, sound and
 * vibration on) when it loads, and clears resets all four to zero or false.
 */
package com.dorverio.onepiece4;

import game2.Static;

public final class GameSettings {
    public static float ratio;
    public static float speed;
    public static boolean soundEnabled;
    public static boolean vibrateEnabled;

    static {
        game2.Static.regClass(38);
        cinitclone();
    }

    public static void cinitclone() {
        ratio = 0.5f;
        speed = 1.2f;
        soundEnabled = true;
        vibrateEnabled = true;
    }

    public static void clears() {
        ratio = 0.0f;
        speed = 0.0f;
        soundEnabled = false;
        vibrateEnabled = false;
    }
}
