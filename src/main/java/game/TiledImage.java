/*
 * Cuts fixed-size frames out of one sprite sheet and draws them by index. The sheet is either
 * passed in or loaded by id from one of two Sprites tables. The alternate table and the
 * low-graphic frame size are used when GameState.lowGraphic is set at construction. drawFrame
 * treats the sheet as one vertical strip. drawFrameGrid reads it as side-by-side vertical strips
 * of columns frames each. If the sheet is missing, either draw method loads it on that call and
 * draws nothing until the next one.
 */
package game;

import com.dorverio.onepiece2.Canvas2;
import com.dorverio.onepiece2.GameImage;

public final class TiledImage {
  public int frameWidth;
  public int frameHeight;
  /**
   * Number of drawable frames. Both draw methods ignore indexes outside 0..frameCount-1.
   */
  public int frameCount = 1;
  /**
   * Number of frames stacked in each vertical strip when drawing with drawFrameGrid.
   */
  public int columns = 1;
  public GameImage image;
  private int imageId = -1;
  /**
   * Set only when low-graphic sizes were chosen. It selects the banners table instead of frames in
   * every load.
   */
  private boolean useAltImage = false;

  public TiledImage(GameImage image, int frameWidth, int frameHeight) {
    this.image = image;
    this.frameWidth = frameWidth;
    this.frameHeight = frameHeight;
    // Single-strip sheet, so the frame count is its height divided by frameHeight. For example, a
    // 40-pixel-high sheet with 20-pixel frames gives 2.
    this.frameCount = GameImage.heightOf(image.image) / frameHeight;
  }

  public TiledImage(GameImage image, int frameWidth, int frameHeight, int columns) {
    this.image = image;
    this.frameWidth = frameWidth;
    this.frameHeight = frameHeight;
    this.columns = columns;
    // Count is strips across the width times frames per strip. For example, a 60-wide sheet with
    // 20-wide frames and 4 per strip gives 12.
    this.frameCount = (GameImage.widthOf(this.image.image) / frameWidth) * columns;
  }

  public TiledImage(int imageId, int frameWidth, int frameHeight) {
    this.imageId = imageId;
    this.frameWidth = frameWidth;
    this.frameHeight = frameHeight;
    this.image = loadImage();
    if (this.image != null && this.image.image != null) {
      this.frameCount = GameImage.heightOf(this.image.image) / frameHeight;
      this.columns = this.frameCount;
    }
  }

  public TiledImage(int imageId, int frameWidth, int frameHeight, int columns) {
    this.imageId = imageId;
    this.frameWidth = frameWidth;
    this.frameHeight = frameHeight;
    this.columns = columns;
    this.image = loadImage();
    if (this.image != null && this.image.image != null) {
      this.frameCount = (GameImage.widthOf(this.image.image) / frameWidth) * columns;
    }
  }

  public TiledImage(int imageId, int frameWidth, int frameHeight, int lowGraphicWidth, int lowGraphicHeight) {
    this.imageId = imageId;
    // Low-graphic mode swaps in the smaller frame size and the alternate table, so frame counts
    // below divide by the sizes actually used.
    if (GameState.lowGraphic) {
      this.frameWidth = lowGraphicWidth;
      this.frameHeight = lowGraphicHeight;
      this.useAltImage = true;
    } else {
      this.frameWidth = frameWidth;
      this.frameHeight = frameHeight;
    }
    this.image = loadImage();
    if (this.image != null && this.image.image != null) {
      this.frameCount = GameImage.heightOf(this.image.image) / this.frameHeight;
      this.columns = this.frameCount;
    }
  }

  public TiledImage(int imageId, int frameWidth, int frameHeight, int lowGraphicWidth, int lowGraphicHeight, int columns) {
    this.imageId = imageId;
    if (GameState.lowGraphic) {
      this.frameWidth = lowGraphicWidth;
      this.frameHeight = lowGraphicHeight;
      this.useAltImage = true;
    } else {
      this.frameWidth = frameWidth;
      this.frameHeight = frameHeight;
    }
    this.columns = columns;
    this.image = loadImage();
    if (this.image != null && this.image.image != null) {
      this.frameCount = (GameImage.widthOf(this.image.image) / this.frameWidth) * columns;
    }
  }

  public final void drawFrame(int frame, int x, int y, int transform, int anchor, Canvas2 g) {
    if (this.image == null) {
      this.image = loadImage();
      if (this.image != null && this.image.image != null) {
        this.frameCount = GameImage.heightOf(this.image.image) / this.frameHeight;
        this.columns = this.frameCount;
      }
    } else if (frame >= 0 && frame < this.frameCount) {
      // Frame n sits at x 0 and y n times frameHeight in the sheet.
      g.drawRegion(this.image, 0, frame * this.frameHeight, this.frameWidth, this.frameHeight, transform, x, y, anchor);
    }
  }

  public final GameImage getImage() {
    if (this.image != null) {
      return this.image;
    }
    // Loads and caches the sheet with the same table choice as loadImage.
    if (this.useAltImage) {
      this.image = Sprites.load((short) this.imageId, Sprites.banners, (short) 25000).definition;
    } else {
      this.image = Sprites.load((short) this.imageId, Sprites.frames, (short) 24000).definition;
    }
    return this.image;
  }

  private GameImage loadImage() {
    if (this.useAltImage) {
      return Sprites.load((short) this.imageId, Sprites.banners, (short) 25000).definition;
    }
    return Sprites.load((short) this.imageId, Sprites.frames, (short) 24000).definition;
  }

  public final void drawFrameGrid(int frame, int x, int y, int transform, int anchor, Canvas2 g) {
    if (this.image == null) {
      this.image = loadImage();
      if (this.image != null && this.image.image != null) {
        this.frameCount = (GameImage.widthOf(this.image.image) / this.frameWidth) * this.columns;
      }
    } else if (frame >= 0 && frame < this.frameCount) {
      // Strip is frame / columns and row within it is frame % columns. For example, with 4 per
      // strip, frame 6 is read from the second strip, third row down.
      g.drawRegion(this.image, (frame / this.columns) * this.frameWidth, (frame % this.columns) * this.frameHeight, this.frameWidth, this.frameHeight, transform, x, y, anchor);
    }
  }
}
