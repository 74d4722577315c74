/*
 * Holds a MIDP Image with its frame size in logical units, which is the pixel size divided by
 * Canvas2.scaleFactor. Images come from a folder for the current scale, from a raw resource path
 * or from a byte array.
 */
package com.dorverio.onepiece3;

import javax.microedition.lcdui.Image;

public final class SpriteImage
{
	public Image image;
    public int frameWidth;
    public int frameHeight;

    
    
    /**
     * The factories do not call this, so frameWidth and frameHeight stay 0 until it runs after an
     * image is set.
     */
    public final void updateSize()
    {
        if(image != null){
            frameWidth = scaledWidth(image);
            frameHeight = scaledHeight(image);
        }
    }
    
    
    // Loads from the resource folder that matches the current scale, e.g. "/x2".
    public static SpriteImage loadScaled(String path){
    	SpriteImage spriteImage = new SpriteImage();
    	try
        {
            // With scale factor 2, path "/hero.png" becomes "/x2/hero.png". On failure the stack
            // trace is printed and null is returned.
            spriteImage.image = Image.createImage("/x" + Canvas2.scaleFactor + path);
        }
        catch(Exception ex)
        {
        	String s1 = "img load error=";
        	s1.concat(path);
            ex.printStackTrace();
        }
        if(spriteImage.image == null)
            return null;

        return spriteImage;
    }

    
    public static SpriteImage loadRaw(String path){
    	SpriteImage spriteImage = new SpriteImage();
        try
        {
        	// Any load error is silently ignored, and the method returns null.
        	spriteImage.image = Image.createImage(path);
        }
        catch(Exception ex)
        {
        }
        if(spriteImage.image == null)
            return null;

        return spriteImage;
    }
    
    public static SpriteImage fromBytes(byte[] data){
    	SpriteImage spriteImage = new SpriteImage();
    	// Unlike the loaders above, this catches nothing, so a decoding error reaches the caller.
    	spriteImage.image = Image.createImage(data, 0, data.length);
        return spriteImage;
    }
    
    public static int scaledWidth(Image image){
    	// Integer division truncates: 65 pixels at factor 2 gives 32.
    	return image.getWidth()/Canvas2.scaleFactor;
    }
    public static int scaledHeight(Image image){
    	return image.getHeight()/Canvas2.scaleFactor;
    }
}
