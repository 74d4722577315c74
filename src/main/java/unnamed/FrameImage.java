/*
 * Describes a sprite sheet cut into equal frames and draws one frame or grid cell of it at a
 * screen position. The constructors take either a SpriteImage that is already loaded or an id that
 * is loaded from Assets2. When PirateWarCanvas.lowGraphic is set, the id constructors that receive
 * alternate sizes use the alternate sheet and those sizes. They derive frameCount from the image's
 * cell size. If the image is still null, the draw methods retry the load and draw nothing for that
 * call, so the frame first appears on the following call.
 */
package unnamed;

import com.dorverio.onepiece.Graphics2;
import com.dorverio.onepiece.SpriteImage;

public final class FrameImage {
    public int frameWidth;
    public int frameHeight;
    /**
     * Number of drawable frames; the draw methods ignore any index outside 0..frameCount-1. It
     * stays 1 when an id-based image fails to load.
     */
    public int frameCount;
    /**
     * Cells per vertical strip in the grid layout used by drawGridCell; the single-strip id
     * constructors set it equal to frameCount.
     */
    public int columns;
    public SpriteImage image;
    /**
     * Sheet entry to load; stays -1 for the constructors that take a ready SpriteImage.
     */
    private int imageId;
    /**
     * Set only when lowGraphic was on at construction; selects Assets2.altSheet over Assets2.sheet
     * for every later load.
     */
    private boolean useAltSheet;

    public FrameImage(SpriteImage image, int frameWidth, int frameHeight) {
       this.frameCount = 1;
       this.columns = 1;
       this.imageId = -1;
       this.useAltSheet = false;
       this.image = image;
       this.frameWidth = frameWidth;
       this.frameHeight = frameHeight;
       // Frames are stacked vertically, and integer division drops a partial frame: a frame height
       // of 20 on a cell height of 105 gives 5 frames.
       this.frameCount = SpriteImage.getCellHeight(image.image) / frameHeight;
    }

    public FrameImage(SpriteImage image, int frameWidth, int frameHeight, int columns) {
       this.frameCount = 1;
       this.columns = 1;
       this.imageId = -1;
       this.useAltSheet = false;
       this.image = image;
       this.frameWidth = frameWidth;
       this.frameHeight = frameHeight;
       this.columns = columns;
       // The division happens before the multiply: a cell width of 70 with frameWidth 20 gives
       // 70/20 = 3, times 4 columns = 12 cells.
       this.frameCount = SpriteImage.getCellWidth(this.image.image) / frameWidth * columns;
    }

    public FrameImage(int imageId, int frameWidth, int frameHeight) {
       this.frameCount = 1;
       this.columns = 1;
       this.imageId = -1;
       this.useAltSheet = false;
       this.imageId = imageId;
       this.frameWidth = frameWidth;
       this.frameHeight = frameHeight;
       // Loaded at once; image may come back null, in which case frameCount and columns keep their
       // defaults of 1 until a draw method reloads it.
       this.image = this.fetchImage();
       if (this.image != null && this.image.image != null) {
          this.frameCount = SpriteImage.getCellHeight(this.image.image) / frameHeight;
          this.columns = this.frameCount;
       }

    }

    public FrameImage(int imageId, int frameWidth, int frameHeight, int altWidth, int altHeight) {
       this.frameCount = 1;
       this.columns = 1;
       this.imageId = -1;
       this.useAltSheet = false;
       this.imageId = imageId;
       // The quality flag is read only here, so toggling it later does not change the size or
       // sheet of an existing instance.
       if (PirateWarCanvas.lowGraphic) {
          this.frameWidth = altWidth;
          this.frameHeight = altHeight;
          this.useAltSheet = true;
       } else {
          this.frameWidth = frameWidth;
          this.frameHeight = frameHeight;
       }

       this.image = this.fetchImage();
       if (this.image != null && this.image.image != null) {
          this.frameCount = SpriteImage.getCellHeight(this.image.image) / this.frameHeight;
          this.columns = this.frameCount;
       }

    }

    public FrameImage(int imageId, int frameWidth, int frameHeight, int columns) {
       this.frameCount = 1;
       this.columns = 1;
       this.imageId = -1;
       this.useAltSheet = false;
       this.imageId = imageId;
       this.frameWidth = frameWidth;
       this.frameHeight = frameHeight;
       this.columns = columns;
       this.image = this.fetchImage();
       if (this.image != null && this.image.image != null) {
          this.frameCount = SpriteImage.getCellWidth(this.image.image) / frameWidth * columns;
       }

    }

    public FrameImage(int imageId, int frameWidth, int frameHeight, int altWidth, int altHeight, int columns) {
       this.frameCount = 1;
       this.columns = 1;
       this.imageId = -1;
       this.useAltSheet = false;
       this.imageId = imageId;
       if (PirateWarCanvas.lowGraphic) {
          this.frameWidth = altWidth;
          this.frameHeight = altHeight;
          this.useAltSheet = true;
       } else {
          this.frameWidth = frameWidth;
          this.frameHeight = frameHeight;
       }

       this.columns = columns;
       this.image = this.fetchImage();
       if (this.image != null && this.image.image != null) {
          this.frameCount = SpriteImage.getCellWidth(this.image.image) / this.frameWidth * columns;
       }

    }

    /**
     * While image is null this call only retries the load and recomputes frameCount and columns.
     * Otherwise frame picks a source row at frame * frameHeight, so frame 3 with height 20 reads
     * from y 60.
     */
    public final void drawFrame(int frame, int x, int y, int type, int color, Graphics2 g) {
       if (this.image == null) {
          this.image = this.fetchImage();
          if (this.image != null && this.image.image != null) {
             this.frameCount = SpriteImage.getCellHeight(this.image.image) / this.frameHeight;
             this.columns = this.frameCount;
          }
       } else if (frame >= 0 && frame < this.frameCount) {
          g.drawImage(this.image, 0, frame * this.frameHeight, this.frameWidth, this.frameHeight, type, x, y, color);
       }

    }

    public final SpriteImage getImage() {
       if (this.image != null) {
          return this.image;
       } else {
          if (this.useAltSheet) {
             // Same choice of sheet as fetchImage; the result is stored, so later calls return it
             // without loading again.
             this.image = Assets2.load((short)this.imageId, Assets2.altSheet, (short)25000).image;
          } else {
             this.image = Assets2.load((short)this.imageId, Assets2.sheet, (short)24000).image;
          }

          return this.image;
       }
    }

    private SpriteImage fetchImage() {
       return this.useAltSheet ? Assets2.load((short)this.imageId, Assets2.altSheet, (short)25000).image : Assets2.load((short)this.imageId, Assets2.sheet, (short)24000).image;
    }

    /**
     * Grid form of drawFrame: cellIndex / columns picks the strip (source x) and cellIndex %
     * columns picks the row inside it (source y). With columns 3 and 20x20 frames, cell 5 reads
     * from x 20, y 40. A null image is handled the same way as in drawFrame.
     */
    public final void drawGridCell(int cellIndex, int x, int y, int type, int opacity,Graphics2 g) {
       if (this.image == null) {
          this.image = this.fetchImage();
          if (this.image != null && this.image.image != null) {
             this.frameCount = SpriteImage.getCellWidth(this.image.image) / this.frameWidth * this.columns;
          }
       } else if (cellIndex >= 0 && cellIndex < this.frameCount) {
          g.drawImage(this.image, cellIndex / this.columns * this.frameWidth, cellIndex % this.columns * this.frameHeight, this.frameWidth, this.frameHeight, type, x, y, opacity);
       }

    }
 }
