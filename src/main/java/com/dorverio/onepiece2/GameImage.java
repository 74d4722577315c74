/*
 * Wraps an LCDUI Image and its size in logical units, which are pixels divided by Canvas2.scale;
 * frameWidth and frameHeight stay zero until updateSize runs. The loaders read a scale-specific
 * resource, a plain path or a byte array, and the first two return null rather than an empty
 * wrapper when loading fails.
 */
package com.dorverio.onepiece2;

import javax.microedition.lcdui.Image;

public final class GameImage {
	public Image image;
	public int frameWidth;
	public int frameHeight;

	public final void updateSize() {
			if (image != null) {
			frameWidth = widthOf(this.image);
			frameHeight = heightOf(this.image);
		}
	}
	
	public static GameImage loadFromResource(String path) {		
		GameImage img = new GameImage();
		try {
			// With scale 2 and path "/a.png" the resource read is "/x2/a.png".
			img.image = Image.createImage("/x"+Canvas2.scale+path);
		}
		catch (Exception e) {
			"img load error=".concat(path);
			e.printStackTrace();
		}
		return img.image == null ? null : img;
	}
	
	public static GameImage loadDirect(String path) {
		GameImage img = new GameImage();
		try {
			img.image = Image.createImage(path);
		}
		catch (Exception e) {}
		return img.image == null ? null : img;
	}
	
	public static GameImage fromBytes(byte[] data) {
		GameImage img = new GameImage();
		img.image = Image.createImage(data, 0, data.length);
		return img;
	}
	
	public static int widthOf(Image image) {
		return image.getWidth() / Canvas2.scale; 
	}
	
	public static int heightOf(Image image) {
		return image.getHeight() / Canvas2.scale;
	}
}
