package app.game;

public final class SpriteSheet {
	public app.game.com.dorverio.onepiece.SpriteImage image;
	public int frameWidth;
	public int frameHeight;
	public int frameCount;
	public int framesPerRow;
	private int imageId;
	private boolean useAltImage;

	public SpriteSheet(final app.game.com.dorverio.onepiece.SpriteImage image, final int n, final int frameHeight) {
		this.frameCount = 1;
		this.framesPerRow = 1;
		this.imageId = -1;
		this.useAltImage = false;
		this.image = image;
		frameWidth = n;
		this.frameHeight = frameHeight;
		frameCount = app.game.com.dorverio.onepiece.SpriteImage.scaledHeight(this.image.image) / frameHeight;
	}

	public SpriteSheet(final app.game.com.dorverio.onepiece.SpriteImage image, final int n, final int n2, final int n3) {
		this.frameCount = 1;
		this.framesPerRow = 1;
		this.imageId = -1;
		this.useAltImage = false;
		this.image = image;
		frameWidth = n;
		frameHeight = n2;
		framesPerRow = n3;
		frameCount = app.game.com.dorverio.onepiece.SpriteImage.scaledWidth(this.image.image) / n * n3;
	}

	public SpriteSheet(final int imageId, final int frameWidth, final int frameHeight) {
		this.frameCount = 1;
		this.framesPerRow = 1;
		this.imageId = -1;
		this.useAltImage = false;
		this.imageId = imageId;
		this.frameWidth = frameWidth;
		this.frameHeight = frameHeight;
		this.image = this.loadImage();
		if (this.image == null || this.image.image == null) {
			return;
		}
		frameCount = app.game.com.dorverio.onepiece.SpriteImage.scaledHeight(this.image.image) / frameHeight;
		framesPerRow = frameCount;
	}

	/**
	 * Creates a SpriteSheet whose frame size depends on the low graphics setting.
	 * When lowGraphic is enabled, the low frame size and the alternative image table are used.
	 *
	 * @param imageId Asset ID for the sprite
	 * @param width Frame width in normal mode
	 * @param height Frame height in normal mode
	 * @param lowWidth Frame width used when lowGraphic is enabled
	 * @param lowHeight Frame height used when lowGraphic is enabled
	 */
	public SpriteSheet(final int imageId, final int width, final int height, final int lowWidth, final int lowHeight) {
		this.frameCount = 1;
		this.framesPerRow = 1;
		this.imageId = -1;
		this.useAltImage = false;
		this.imageId = imageId;
		if (GameCanvas.lowGraphic) {
			frameWidth = lowWidth;
			frameHeight = lowHeight;
			useAltImage = true;
		} else {
			frameWidth = width;
			frameHeight = height;
		}
		image = loadImage();
		if (image == null || image.image == null) {
			return;
		}
		frameCount = app.game.com.dorverio.onepiece.SpriteImage.scaledHeight(image.image) / frameHeight;
		framesPerRow = frameCount;
	}

	public SpriteSheet(final int imageId, final int frameWidth, final int frameHeight, final int framesPerRow) {
		this.frameCount = 1;
		this.framesPerRow = 1;
		this.imageId = -1;
		this.useAltImage = false;
		this.imageId = imageId;
		this.frameWidth = frameWidth;
		this.frameHeight = frameHeight;
		this.framesPerRow = framesPerRow;
		this.image = this.loadImage();
		if (this.image == null || this.image.image == null) {
			return;
		}
		frameCount = app.game.com.dorverio.onepiece.SpriteImage.scaledWidth(this.image.image) / frameWidth * framesPerRow;
	}

	/**
	 * Creates a grid-based SpriteSheet whose frame size depends on the low graphics setting.
	 *
	 * @param imageId Asset ID for the sprite
	 * @param width Frame width in normal mode
	 * @param height Frame height in normal mode
	 * @param lowWidth Frame width used when lowGraphic is enabled
	 * @param lowHeight Frame height used when lowGraphic is enabled
	 * @param framesPerRow Number of frames stacked in each column of the image
	 */
	public SpriteSheet(final int imageId, final int width, final int height, final int lowWidth, final int lowHeight, final int framesPerRow) {
		this.frameCount = 1;
		this.framesPerRow = 1;
		this.imageId = -1;
		this.useAltImage = false;
		this.imageId = imageId;
		if (GameCanvas.lowGraphic) {
			frameWidth = lowWidth;
			frameHeight = lowHeight;
			useAltImage = true;
		} else {
			frameWidth = width;
			frameHeight = height;
		}
		this.framesPerRow = framesPerRow;
		image = loadImage();
		if (image == null || image.image == null) {
			return;
		}
		frameCount = app.game.com.dorverio.onepiece.SpriteImage.scaledWidth(image.image) / frameWidth * framesPerRow;
	}

	public final void drawFrame(final int frameIndex, final int x, final int y, final int flip, final int anchor, final com.dorverio.onepiece3.Canvas2 g) {
		if (image == null) {
			image = this.loadImage();
			if (image == null || image.image == null) {
				return;
			}
			frameCount = app.game.com.dorverio.onepiece.SpriteImage.scaledHeight(image.image) / frameHeight;
			framesPerRow = frameCount;
		} else {
			if (frameIndex < 0 || frameIndex >= frameCount) {
				return;
			}
			g.drawRegion(image, 0, frameIndex * frameHeight, frameWidth, frameHeight, flip, x, y, anchor);
		}
	}

	public final app.game.com.dorverio.onepiece.SpriteImage getImage() {
		if (image != null) {
			return image;
		}
		if (useAltImage) {
			image = ImageLoader.load((short)imageId, ImageLoader.altTable, (short)25000).image;
		} else {
			image = ImageLoader.load((short)imageId, ImageLoader.mainTable, (short)24000).image;
		}
		return image;
	}

	/**
	 * Loads the image from the alternative table when low graphics is enabled,
	 * otherwise from the main table.
	 */
	private app.game.com.dorverio.onepiece.SpriteImage loadImage() {
		if (useAltImage) {
			return ImageLoader.load((short)imageId, ImageLoader.altTable, (short)25000).image;
		}
		return ImageLoader.load((short)imageId, ImageLoader.mainTable, (short)24000).image;
	}

	public final void drawGridFrame(final int frameIndex, final int x, final int y, final int flip, final int anchor, final com.dorverio.onepiece3.Canvas2 g) {
		if (image == null) {
			image = this.loadImage();
			if (image == null || image.image == null) {
				return;
			}
			frameCount = app.game.com.dorverio.onepiece.SpriteImage.scaledWidth(image.image) / frameWidth * framesPerRow;
		} else {
			if (frameIndex < 0 || frameIndex >= frameCount) {
				return;
			}
			g.drawRegion(image, frameIndex / framesPerRow * frameWidth, frameIndex % framesPerRow * frameHeight, frameWidth, frameHeight, flip, x, y, anchor);
		}
	}
}
