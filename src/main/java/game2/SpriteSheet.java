/*
 * Cuts an image into equal frames, either as one vertical strip or as a grid whose frames run down
 * each column of rowFrames cells, and draws one frame by index. Frame counts come from the image
 * size divided by the frame size. Sheets built from an id load their image from Assets, using the
 * secondary sheet and the low frame size when low graphics is on. If that image was not available
 * at construction, draw tries the load again.
 */
package game2;

import com.dorverio.onepiece4.Graphics2;
import com.dorverio.onepiece4.SpriteImage;

public final class SpriteSheet {

    public int frameWidth;
    public int frameHeight;
    public int frameCount = 1;
    public int rowFrames = 1;
    public SpriteImage image;
    /**
     * -1 when the sheet was built from an image rather than from an id.
     */
    private int imageId = -1;
    private boolean useSecondary = false;

    public SpriteSheet(SpriteImage image, int width, int height) {
        this.image = image;
        frameWidth = width;
        frameHeight = height;
        // Strip: a 60-pixel-tall image with a height of 20 gives 3 frames.
        frameCount = SpriteImage.getCellHeight(image.image) / height;
    }

    public SpriteSheet(SpriteImage image, int width, int height, int rowFrames) {
        this.image = image;
        frameWidth = width;
        frameHeight = height;
        this.rowFrames = rowFrames;
        // Grid: the column count from the width times rowFrames; an image 100 wide at 20 per frame
        // with rowFrames 4 gives 20 frames.
        frameCount = 
        SpriteImage.getCellWidth(this.image.image) / width * rowFrames;
    }

    public SpriteSheet(int id, int width, int height) {
        imageId = id;
        frameWidth = width;
        frameHeight = height;
        image = loadImage();
        // If nothing loaded, frameCount stays at 1 and draw tries the load again later.
        if (image == null || image.image == null) {
            return;
        }

        frameCount = SpriteImage.getCellHeight(image.image) / height;
        rowFrames = frameCount;
    }

    public SpriteSheet(int id, int width, int height, int lowWidth, int lowHeight) {
        imageId = id;
        if (GameCanvas.lowGraphics) {
            frameWidth = lowWidth;
            frameHeight = lowHeight;
            // useSecondary makes every load use the secondary sheet, matching the low frame size.
            useSecondary = true;
        } else {
            frameWidth = width;
            frameHeight = height;
        }

        image = loadImage();
        if (image == null || image.image == null) {
            return;
        }

        frameCount = SpriteImage.getCellHeight(image.image) / frameHeight;
        rowFrames = frameCount;
    }

    public SpriteSheet(int id, int width, int height, int columns) {
        imageId = id;
        frameWidth = width;
        frameHeight = height;
        rowFrames = columns;
        image = loadImage();
        if (image == null || image.image == null) {
            return;
        }

        frameCount = SpriteImage.getCellWidth(image.image) / width * columns;
    }

    public SpriteSheet(int id, int width, int height, int lowWidth, int lowHeight, int columns) {
        imageId = id;
        if (GameCanvas.lowGraphics) {
            frameWidth = lowWidth;
            frameHeight = lowHeight;
            useSecondary = true;
        } else {
            frameWidth = width;
            frameHeight = height;
        }

        rowFrames = columns;
        image = loadImage();
        if (image == null || image.image == null) {
            return;
        }

        frameCount = SpriteImage.getCellWidth(image.image) / frameWidth * columns;
    }

    public final SpriteImage getImage() {
        if (image != null) {
            return image;
        } else {
            // Loads the same way as loadImage but leaves frameCount and rowFrames unchanged.
            if (useSecondary) {
                image = 
                Assets.load((short)imageId, Assets.secondarySheet, (short)25000).image;
            } else {
                image = 
                Assets.load((short)imageId, Assets.primarySheet, (short)24000).image;
            }

            return image;
        }
    }

    private SpriteImage loadImage() {
        return useSecondary ? Assets.load((short)imageId, Assets.secondarySheet, (short)25000).image : Assets.load((short)imageId, Assets.primarySheet, (short)24000).image;
    }

    public final void draw(int frame, int x, int y, int flags, int anchor, Graphics2 g) {
        // A call that has to load the image only loads it and recomputes the strip counts; drawing
        // starts with the next call. Frames outside 0..frameCount-1 are skipped.
        if (image == null) {
            image = loadImage();
            if (image == null || image.image == null) {
                return;
            }

            frameCount = SpriteImage.getCellHeight(image.image) / frameHeight;
            rowFrames = frameCount;
        } else if (frame >= 0 && frame < frameCount) {
            // Frame n is the region at y = n * frameHeight; frame 2 at a height of 20 starts at y
            // 40.
            g.drawRegion(image, 0, frame * frameHeight, frameWidth, frameHeight, flags, x, y, anchor);
        }
    }

    public final void drawGrid(int frame, int x, int y, int flags, int anchor, Graphics2 g) {
        if (image == null) {
            image = loadImage();
            if (image == null || image.image == null) {
                return;
            }

            frameCount = SpriteImage.getCellWidth(image.image) / frameWidth * rowFrames;
        } else if (frame >= 0 && frame < frameCount) {
            // Frame n lies in column n / rowFrames and row n % rowFrames: with rowFrames 4, frame
            // 9 sits in column 2, row 1, so x = 2 * frameWidth and y = frameHeight.
            g.drawRegion(image, frame / rowFrames * frameWidth, 
                         frame % rowFrames * frameHeight, frameWidth, frameHeight, 
                         flags, x, y, anchor);
        }
    }
}
