/*
 * Shows a centered 160 by 150 dialog that draws fourteen sprites from a fixed table; its actions
 * close all popups or send one of two bytes. layout() must run first, because it builds the table,
 * the frame array and the widgets that update() and setFrameData() use. setFrameData() copies a
 * byte array into the frame choices for every row after the first and decides whether the last,
 * animated sprite is drawn. update() draws the frame, then the sprites, then the widgets.
 */
package game;

import com.dorverio.onepiece2.Canvas2;
import com.dorverio.onepiece2.Screen;

public final class ToolbarPanel extends MessageDialog {

	private int[][] spriteTable;

	private int[] frameIndices;

	private Widget confirmButton;

	private Widget backButton;

	/**
	 * Stays false until setFrameData() receives a non-empty array with no zero bytes; while it is
	 * false, the last sprite row is not drawn.
	 */
	private boolean hasValidData = false;

	public final void layout() {
		width = 160;
		height = 150;
		// The width is used for centering: 160 wide gives
		// posX = centerX - 80.
		posX = Screen.halfWidth - width / 2;
		// The buttons are left out of the centering, so the box is lifted by half a widget height.
		// With halfHeight 160 and defaultHeight 20, posY is 160 - 75 - 10 = 75.
		posY = Screen.halfHeight - height / 2
				- Widget.defaultHeight / 2;
		// Each row gives the sprite id, the number of frames stacked vertically in its image, the
		// x offset from the box center, the y offset from posY + 140, and the anchor passed to
		// drawRegion(); update() never reads the sixth value.
		int[][] sprites = {
				{ 50, 1, 0, -8, 33, -1 },

				{ 51, 2, 0, -103, 3, 0 },

				{ 52, 2, -12, -74, 3, 0 },

				{ 53, 2, 4, -58, 3, 0 },

				{ 54, 2, -30, -28, 3, 0 },

				{ 55, 2, 30, -28, 3, 0 },

				{ 56, 2, 10, -83, 3, 1 },

				{ 57, 2, 22, -53, 3, 1 },

				{ 58, 2, -19, -47, 3, 1 },

				{ 59, 2, 0, -25, 3, 1 },

				{ 60, 2, -18, -8, 3, 2 },

				{ 61, 2, 21, -12, 3, 2 },

				{ 62, 2, 0, -120, 3, 3 },

				{ 63, 3, 0, -8, 33, -1 } };
		this.spriteTable = sprites;
		this.items.clear();
		this.frameIndices = new int[this.spriteTable.length];
		// The ids 0, 1 and -1 given to these widgets match the action cases in onScroll().
		this.confirmButton = new Widget(Strings.confirm, 0, this);
		this.backButton = new Widget(Strings.next, 1, this);
		this.focusItem = new Widget(Strings.close, -1, this);
		// On touch screens the close widget sits 13 in from the top-right corner, and the next and
		// confirm widgets sit below the box, 2 either side of its center. Without touch, the same
		// three become the left, center and right buttons.
		if (GameState.hasTouch) {
			this.focusItem.setLabelAndSprite(
					this.posX + this.width - 13, this.posY + 13,
					MenuPanel.leftBar, "");
			this.items.add(this.focusItem);
			if (this.backButton != null) {
				this.backButton.setLabelAndSprite(this.posX + this.width
						/ 2 - Widget.defaultWidth / 2 - 2, this.posY
						+ this.height + Widget.defaultHeight, null,
						this.backButton.label);
				this.items.add(this.backButton);
			}

			if (this.confirmButton != null) {
				this.confirmButton.setLabelAndSprite(this.posX
						+ this.width / 2 + Widget.defaultWidth / 2 + 2,
						this.posY + this.height + Widget.defaultHeight,
						null, this.confirmButton.label);
				this.items.add(this.confirmButton);
			}

			this.lowerLeftBtn = this.focusItem;
			this.lowerRightBtn = this.backButton;
			this.lowerCenterBtn = this.confirmButton;
		} else {
			this.leftBtn = this.confirmButton;
			this.centerBtn = this.backButton;
			this.rightBtn = this.focusItem;
		}

	}

	/**
	 * Action -1 closes every popup, 0 and 1 send that byte with sendByteJ(), and any other action
	 * does nothing.
	 */
	public final void onScroll(int action, int value) {
		switch (action) {
		case -1:
			GameState.closeAllPopups();
			break;
		case 0:
			PacketSender.getInstance().sendByteJ((byte) 0);
			break;
		case 1:
			PacketSender.getInstance().sendByteJ((byte) 1);
		}

	}

	public final void update(Canvas2 canvas) {
		GameState.translateGraphics(canvas);
		int baseY = this.posY + 140;
		int centerX = this.posX + this.width / 2;
		this.drawScrollFrameAlt(canvas, this.posX - 5, this.posY, this.targetWidth + 10, this.height, this.targetWidth + 10);

		for (int i = 0; i < this.spriteTable.length; ++i) {
			GridRef sprite = Sprites.load((short) this.spriteTable[i][0],
					Sprites.pets, (short) 9000);
			if (i == this.spriteTable.length - 1) {
				// the last sprite is animated only once every entry is set
				if (sprite != null && sprite.definition != null
						&& this.hasValidData) {
					// Frame height is the image height divided by the frame count: 60 over 2 gives
					// 30. The last row advances one frame every 4 counts of frameCounter.
					int frameHeight = sprite.gridY / this.spriteTable[i][1];
					canvas.drawRegion(sprite.definition, 0, GameState.frameCounter
							/ 4 % this.spriteTable[i][1] * frameHeight, sprite.gridX,
							frameHeight, 0, centerX + this.spriteTable[i][2], baseY
									+ this.spriteTable[i][3],
							this.spriteTable[i][4]);
				}
			} else if (sprite != null && sprite.definition != null) {
				// The other rows show the frame chosen in frameIndices. Row 0 never receives a
				// value from setFrameData() and stays at frame 0.
				int frameHeight = sprite.gridY / this.spriteTable[i][1];
				canvas.drawRegion(sprite.definition, 0,
						this.frameIndices[i] * frameHeight, sprite.gridX, frameHeight, 0,
						centerX + this.spriteTable[i][2], baseY
								+ this.spriteTable[i][3],
						this.spriteTable[i][4]);
			}
		}

		GameState.translateGraphics(canvas);
		if (this.items != null) {
			for (int i = 0; i < this.items.size(); ++i) {
				Widget widget;
				(widget = (Widget) this.items.get(i)).render(canvas, widget.posX, widget.posY);
			}
		}

		super.drawFrame(canvas);
	}

	public final void onTick() {
		super.onTick();
	}

	/**
	 * Byte i goes to frameIndices[i + 1]. Bytes past the array's end are not stored but still
	 * count in the zero check. For {1, 1, 0}, rows 1 to 3 get 1, 1 and 0, and hasValidData becomes
	 * false. A null or empty array changes nothing, including the flag.
	 */
	public final void setFrameData(byte[] data) {
		boolean allSet = true;
		if (data != null && data.length != 0) {
			for (int i = 0; i < data.length; ++i) {
				if (i + 1 < this.frameIndices.length) {
					this.frameIndices[i + 1] = data[i];
				}

				if (data[i] == 0) {
					allSet = false;
				}
			}

			this.hasValidData = allSet;
		}
	}
}
