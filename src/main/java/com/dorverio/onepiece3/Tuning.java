/*
 * Shared tuning values: the static block calls Static.regClass(38) and then sets the defaults
 * through cinitclone.
 */
package com.dorverio.onepiece3;

import app.game.Static;

public final class Tuning
{
	public static float scale;
	public static float speedFactor;
	public static boolean effectsEnabled;
	public static boolean vibrateEnabled;

    static {
            Static.regClass(38);
           cinitclone();
	}
    public static void cinitclone(){
    	scale	= 0.5f;
    	speedFactor	= 1.2f;
    	effectsEnabled = true;
		vibrateEnabled = true;
    }
    /**
     * Zeroes every field, so the defaults return only when cinitclone runs again.
     */
    public static void clears(){
		scale	= 0.0f;
    	speedFactor	= 0.0f;
    	effectsEnabled = false;
		vibrateEnabled = false;
    }
}
