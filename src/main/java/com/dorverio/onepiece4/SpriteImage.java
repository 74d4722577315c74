/*
 * Wraps an lcdui Image with a size measured in cells, found by dividing the pixel size by
 * Graphics2.scale. The path loaders return null when no image could be made, while fromBytes lets
 * creation errors pass to the caller.
 */
package com.dorverio.onepiece4;

import javax.microedition.lcdui.Image;

public final class SpriteImage {
    public Image image;
    public int width;
    public int height;

    /**
     * Leaves width and height unchanged when no image is set.
     */
    public final void measure() {
        if (this.image != null) {
            width = getCellWidth(image);
            height = getCellHeight(image);
        }
    }

    public static SpriteImage loadScaled(String name) {
        SpriteImage instance = new SpriteImage();
        try {
            // The path joins "/x", the scale and the name; scale 2 and "a.png" give "/x2a.png".
            StringBuffer sb = new StringBuffer("/x");
            sb.append(Graphics2.scale).append(name);
            instance.image = Image.createImage(sb.toString());
        } catch (Exception e) {
            StringBuffer sb2 = new StringBuffer("img load error=");
            sb2.append(name);
            e.printStackTrace();
        }
        if (instance.image == null) {
            return null;
        }
        return instance;
    }

    public static SpriteImage loadFromPath(String path) {
        SpriteImage instance = new SpriteImage();
        try {
            instance.image = Image.createImage(path);
        } catch (Exception e) {
        }
        if (instance.image == null) {
            return null;
        }
        return instance;
    }

    public static SpriteImage fromBytes(byte[] bytes) {
        SpriteImage instance = new SpriteImage();
        instance.image = Image.createImage(bytes, 0, bytes.length);
        return instance;
    }

    public static int getCellWidth(Image image) {
        // This is integer division, so a 65-pixel image at scale 2 is 32 cells wide.
        return image.getWidth() / Graphics2.scale;
    }

    public static int getCellHeight(Image image) {
        return image.getHeight() / Graphics2.scale;
    }
}
