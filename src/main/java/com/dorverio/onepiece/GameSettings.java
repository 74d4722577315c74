/*
 * Holds global tuning values and flags. Defaults are applied when the class loads and can be
 * reapplied with cinitclone, while clears zeroes them.
 */
package com.dorverio.onepiece;

import unnamed.Static;

public final class GameSettings {
   public static float scaleFactor;
   public static float speedFactor;
   public static boolean soundEnabled;
   public static boolean vibrationEnabled;

   static {
      Static.regClass(38);
      cinitclone();
   }

   public static void cinitclone() {
      scaleFactor = 0.5F;
      speedFactor = 1.2F;
      soundEnabled = true;
      vibrationEnabled = true;
   }

   public static void clears() {
      scaleFactor = 0.0F;
      speedFactor = 0.0F;
      soundEnabled = false;
      vibrationEnabled = false;
   }
}
