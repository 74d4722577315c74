/*
 * Shows a small dialog with two checkboxes, theme music and sound effects, which keys or taps
 * toggle in GameConfig at once. A save button stores both flags and closes the dialog. onTick
 * grows or shrinks the panel and runs key input only when touch is allowed, then handles clicks.
 */
package game;

import com.dorverio.onepiece2.ActorList;
import com.dorverio.onepiece2.Canvas2;
import com.dorverio.onepiece2.Fonts;
import com.dorverio.onepiece2.GameConfig;
import com.dorverio.onepiece2.Screen;

public final class SoundOptionsScreen extends MessageDialog {
	private boolean initialMusic;

	/**
	 * Sets a fixed 100 by 130 layout centred on screen; panelWidth starts at 5 while targetWidth
	 * holds the full width.
	 */
	public final void init() {
		this.font = Fonts.normal;
		reset();
		this.items = new ActorList();
		Widget w;
		this.items.add(w = new Widget(Strings.save, 12, this));
		this.lowerCenterBtn = w;
		this.width = 100;
		this.targetWidth = this.width;
		this.panelWidth = 5;
		this.itemHeight = 28;
		this.height = 130;
		this.posX = Screen.halfWidth - this.width / 2;
		this.posY = Screen.halfHeight - this.height / 2 - 5;
		this.initialMusic = GameConfig.musicOn;
		layoutItems(-2, false);
	}

	public final void onScroll(int action, int extra) {
		switch (action) {
		// Stores music then effects, each as 1 or 0, in a two-byte record under MAIN_SOUND.
		case 12:
			byte[] tmp = new byte[2];
			tmp[0] = (byte) (GameConfig.musicOn ? 1 : 0);
			tmp[1] = (byte) (GameConfig.sfxOn ? 1 : 0);
			MathUtil.saveBytes("MAIN_SOUND", tmp);
			closeDialog();
		default:
		}
	}

	public final void update(Canvas2 c) {
		GameState.translateGraphics(c);
		int y = this.posY;
		int x = this.posX + 20;
		// The frame and clip follow panelWidth, so content shows only as wide as the panel
		// currently is.
		PanelSkin.drawScrollFrame(c, Screen.halfWidth - this.panelWidth / 2, y, this.panelWidth, this.height);
		c.setClip(Screen.halfWidth - this.panelWidth / 2, 0, this.panelWidth, Screen.logicalHeight);
		y += 12;
		c.setColor(-805042);
		c.fillRoundRect(this.posX + 10, y, this.width - 20, 16, 4, 4);
		y += 3;
		PanelSkin.drawGlowText(c, Strings.sound, this.posX + this.width / 2, y, 2, 6, 5);
		y += this.itemHeight;
		if (GameState.isTouchAllowed()) {
			// highlight behind the focused row
			int iy = y - this.itemHeight / 4 - 1;
			int iw = 58 + this.itemHeight;
			int ih = this.itemHeight;
			int ix = x;
			c.setColor(-2458);
			// cursorX picks the row: 0 is music and 1 is effects, each row one itemHeight lower.
			c.fillRect(ix - this.itemHeight / 2 + this.borderSize / 2, iy + this.cursorX * this.itemHeight, iw - this.borderSize / 2, ih);
		}
		c.drawImage(PanelSkin.checkBox, x, y + 5, 3);
		Fonts.normal.drawString(c, Strings.themeSong, x + 12, y, 0);

		if (GameConfig.musicOn) {
			PanelSkin.checkMark.drawFrame(2, x, y + 5, 0, 3, c);
		}
		y += this.itemHeight;

		c.drawImage(PanelSkin.checkBox, x, y + 5, 3);
		if (GameConfig.sfxOn) {
			PanelSkin.checkMark.drawFrame(2, x, y + 5, 0, 3, c);
		}
		Fonts.normal.drawString(c, Strings.effect, x + 12, y, 0);
		if (this.items != null) {
			for (int i = 0; i < this.items.size(); i++) {
				Widget w;
				(w = (Widget) this.items.get(i)).render(c, w.posX, w.posY);
			}
		}
	}

	public final void onTick() {
		super.tickHint();
		// While closing, only the shrink runs and input is ignored.
		if (this.closing) {
			super.shrink();
			return;
		}
		super.grow();
		if (GameState.isTouchAllowed()) {
			handleLeftInput();
		}
		updateButtons();
	}

	public final void handleLeftInput() {
		// Up and down keep cursorX within 0 and 1; left or right toggles the flag of the current
		// row.
		if (GameState.isActionHeld(1)) {
			if (this.cursorX > 0) {
				this.cursorX -= 1;
			}
			GameState.clearActionKeys(1);
		} else if (GameState.isActionHeld(3)) {
			if (this.cursorX <= 0) {
				this.cursorX += 1;
			}
			GameState.clearActionKeys(3);
		} else if ((GameState.isActionHeld(0)) || (GameState.isActionHeld(2))) {
			if (this.cursorX == 0) {
				GameConfig.musicOn = !GameConfig.musicOn;
			} else if (this.cursorX == 1) {
				GameConfig.sfxOn = !GameConfig.sfxOn;
			}
			GameState.clearActionKeys(0);
			GameState.clearActionKeys(2);
		} else if ((GameState.keyHeld[5] ))	{
			GameState.clearHeldKey(5);
			if ((this.items != null) && (this.selectedIndex < this.items.size())) {
	
				((Widget)this.items.get(this.selectedIndex)).onClick();
			}
		}
		updateBase();
	}

	public final void updateButtons() {
		int y = this.posY;
		int x = this.posX;
		// The first row's hit box starts at posY + 15 + 28 - 7 = posY + 36 and the second one
		// itemHeight lower, each 80 wide. The else-if lets one tap toggle at most one flag.
		y += 15 + this.itemHeight - this.itemHeight / 4;
		if (GameState.isClickedInRect(x + 10, y, 80, this.itemHeight)) {
			GameConfig.musicOn = !GameConfig.musicOn;
		}else if (GameState.isClickedInRect(x + 10, y + this.itemHeight, 80,	this.itemHeight)) {
			GameConfig.sfxOn = !GameConfig.sfxOn;
		}
		super.updateButtons();
	}
}
