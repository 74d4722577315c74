/*
 * Keeps the game's settings as shared static fields; the static block registers the class and sets
 * their defaults through cinitclone, while clears zeroes them.
 */
package com.dorverio.onepiece2;

import game.Static;

//this class is include every settings of the game
public final class GameConfig {
	public static float scaleFactor;
	public static float zoom;
	public static boolean musicOn;	
	public static boolean sfxOn;
	
	public static void clears() {
		scaleFactor = 0;
		zoom = 0;
		musicOn = false;
		sfxOn = false;
	}
	static {Static.regClass(38);cinitclone();}
	public static void cinitclone() {
		scaleFactor = 0.5f;
		zoom = 1.2f;
		musicOn = true;	
		sfxOn = true;
	}
}
