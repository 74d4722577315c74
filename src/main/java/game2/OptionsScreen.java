/*
 * Shows a dialog with two volume bars, a two-way choice and one closing button. setUp builds the
 * button and geometry, and onShow runs each frame: it animates the dialog open or shut and, while
 * it is open, polls keys and pointer. update draws the rows at the same offsets that handleClick
 * hit-tests, so the two must change together. The values live in static fields: volumes in steps
 * of 10 from 0 to 90, and choiceIndex 0 or 1.
 */
package game2;

import com.dorverio.onepiece4.GameConfig;
import game2.com.dorverio.onepiece.Gfx;
import com.dorverio.onepiece4.Graphics2;
import com.dorverio.onepiece4.ObjectList;
import com.dorverio.onepiece4.SpriteImage;

public final class OptionsScreen extends Dialog
{
	public static int musicVolume = 0;
	public static int effectVolume = 0;
	public static int choiceIndex = 0;

	static 
	{
		// Passes 16 to Static.regClass, then sets both volumes to 30 and the choice to 0.
		Static.regClass(16);
		cinitclone();
	}
	public static void cinitclone()
	{
		musicVolume = 30;
		effectVolume = 30;
		choiceIndex = 0;
	}

	public final void onMouseDown(int command, int value)
	{
		switch(command){
			// Command 4 comes from the button made in setUp: it sets closing so onShow shrinks the
			// dialog, clears the game state's key fields and calls Rewards.reset.
			case 4:
				Player.enabledA = true;
				closing = true;
				WorldScene.gameState.keyLatched = null;
				WorldScene.gameState.lastKey = null;
				Rewards.reset();
				break;
			default:
				break;
		}
	}

	public final void setUp()
	{
		font = Gfx.iconFont;
		reset();
		items = new ObjectList();
		Button button = new Button(Strings.labelB, 4, this);
		items.add(button);
		altButton = button;
		dialogWidth = 160;
		maxWidth = dialogWidth;
		// Starting width that grow() widens each frame.
		currentWidth = 5;
		rowHeight = 28;
		dialogHeight = 160;
		dialogX = GameConfig.screenWidth - dialogWidth / 2;
		dialogY = GameConfig.viewHeight - dialogHeight / 2 - 5;
		layoutItems(-2, false);
	}

	public final void update(Graphics2 g)
	{
		Button item;
		GameCanvas.clipToScreen(g);
		int y = dialogY;
		int xs = dialogX + 30;
		PanelRenderer.drawFrame(g, GameConfig.screenWidth - currentWidth / 2, y, currentWidth, dialogHeight);
		g.fillBox(GameConfig.screenWidth - currentWidth / 2, 0, currentWidth, GameConfig.screenHeight);
		y += 12;
		g.setColor(-805042);
		g.fillRoundRect(dialogX + 10, y, dialogWidth - 20, 16, 4, 4);
		y += 3;
		PanelRenderer.drawTag(g, Strings.labelC, dialogX + dialogWidth / 2, y, 2, 6, 5);
		y += rowHeight;
		// Only key-driven menus highlight the row under tabIndex.
		if (GameCanvas.canShowMenu()) {
			// highlight the focused row
			g.setColor(-2458);
			g.fillRect(xs - rowHeight / 2 + margin / 2, y - rowHeight / 4 - 1 + tabIndex * rowHeight, 100 + rowHeight - margin / 2, rowHeight);
		}
		g.drawSubImage(GameHud.barImage, 0, 0, 10, 10, 0, xs + 4, y + 6, 3);
		GameHud.drawBar(g, (byte) 1, effectVolume * 10, 100, xs + 10, y, 0, 12, 90, 1, false, 0, false);
		y += rowHeight;
		g.drawSubImage(GameHud.barImage, 0, 10, 10, 10, 0, xs + 4, y + 6, 3);
		GameHud.drawBar(g, (byte) 2, musicVolume * 10, 100, xs + 10, y, 0, 12, 90, 1, false, 0, false);
		y += rowHeight;
		Gfx.labels.draw(g, Strings.labelD, xs, y, 0);
		// The cursor sits over one of the two icons drawn at xs + 55 and xs + 85, 30 pixels apart.
		g.drawImage(PanelRenderer.cursorImage, xs + 55 + 30 * choiceIndex, y + 6, 3);
		// The icon sheet is loaded the first time this runs, so the icons appear from the next
		// frame.
		if (pointerAnim == null) {
			pointerAnim = new SpriteSheet(SpriteImage.loadScaled("/interface/automphp.png"), 20, 20);
		} else {
			pointerAnim.draw(0, xs + 55, y + 6, 0, 3, g);
			pointerAnim.draw(1, xs + 85, y + 6, 0, 3, g);
		}
		drawHint(g);
		if (items != null) {
			for (int i = 0; i < items.size(); i++) {
				item = (Button)items.get(i);
				item.update(g, item.anchorX, item.anchorY);
			}
		}
	}

	public final void onShow()
	{
		tickHint();
		// While closing, the dialog only shrinks and ignores input.
		if (closing) {
			shrink();
			return;
		}
		grow();
		if (GameCanvas.canShowMenu()) {
			handleKeyButtons();
		}
		handleClick();
	}

	public final void handleKeyButtons()
	{
		// Up and down keep tabIndex in 0..2 (effects, music, choice); left and right change the
		// value of that row.
		if (GameCanvas.isActionGroupHeld(1)) {
			if (tabIndex > 0) {
				tabIndex--;
			}
			GameCanvas.releaseActionGroup(1);
		} else if (GameCanvas.isActionGroupHeld(3)) {
			if (tabIndex < 2) {
				tabIndex++;
			}
			GameCanvas.releaseActionGroup(3);
		} else if (GameCanvas.isActionGroupHeld(0)) {
			adjustValue(-1);
			GameCanvas.releaseActionGroup(0);
		} else if (GameCanvas.isActionGroupHeld(2)) {
			adjustValue(1);
			GameCanvas.releaseActionGroup(2);
		} else if (GameCanvas.keyDown[5]) {
			GameCanvas.clearKey(5);
			// Key 5 presses the button at buttonIndex when that index is in range.
			if (items != null && buttonIndex < items.size()) {
				((Button)items.get(buttonIndex)).activate();
			}
		}
		updateChoice();
	}

	private void adjustValue(int delta)
	{
		// Volumes move 10 per step and are clamped to 0-90, e.g. 30 plus right gives 40 and the
		// hint ends in "40%".
		if (tabIndex == 0) {
			effectVolume += delta * 10;
			if (effectVolume > 90) {
				effectVolume = 90;
			}
			if (effectVolume < 0) {
				effectVolume = 0;
			}
			setHint(new StringBuffer(String.valueOf(Strings.optionLabels[0])).append(effectVolume).append("%").toString());
		} else if (tabIndex == 1) {
			musicVolume += delta * 10;
			if (musicVolume > 90) {
				musicVolume = 90;
			}
			if (musicVolume < 0) {
				musicVolume = 0;
			}
			setHint(new StringBuffer(String.valueOf(Strings.optionLabels[1])).append(musicVolume).append("%").toString());
		} else if (tabIndex == 2) {
			// The choice row toggles between 0 and 1 whatever the sign of delta.
			choiceIndex++;
			if (choiceIndex > 1) {
				choiceIndex = 0;
			}
			setHint(Strings.optionLabels[2 + choiceIndex]);
		}
	}

	public final void handleClick()
	{
		int y = dialogY;
		int xs = dialogX + 30;
		// Top of the first bar's hit box, e.g. rowHeight 28 gives dialogY + 15 + 28 - 7 = dialogY
		// + 36; the next rows follow at rowHeight apart.
		y += 15 + rowHeight - rowHeight / 4;
		if (GameCanvas.wasPressedIn(xs + 10, y, 90, rowHeight)) {
			if (GameCanvas.pointerDown || GameCanvas.dragging) {
				// Maps the pointer to a multiple of 10, 9 pixels per step and rounded, e.g. 40
				// pixels into the bar gives (40 + 5) / 9 * 10 = 50, then clampIndex limits it to
				// 90.
				effectVolume = (GameCanvas.pointerX - (xs + 10) + 5) / 9 * 10;
				effectVolume = PanelRenderer.clampIndex(effectVolume, 90, false);
				setHint(new StringBuffer(String.valueOf(Strings.optionLabels[0])).append(effectVolume).append("%").toString());
			}
		} else if (GameCanvas.wasPressedIn(xs + 10, y + rowHeight, 90, rowHeight)) {
			if (GameCanvas.pointerDown || GameCanvas.dragging) {
				musicVolume = (GameCanvas.pointerX - (xs + 10) + 5) / 9 * 10;
				musicVolume = PanelRenderer.clampIndex(musicVolume, 90, false);
				setHint(new StringBuffer(String.valueOf(Strings.optionLabels[1])).append(musicVolume).append("%").toString());
			}
		} else if (GameCanvas.isPointInRect(xs + 55 - 15, y + (rowHeight << 1), 60, rowHeight)) {
			if (GameCanvas.tapped) {
				// A tap left of xs + 70, the midpoint between the two icons, picks 0, and any
				// other tap picks 1.
				if (GameCanvas.pointerX < xs + 55 + 15) {
					choiceIndex = 0;
				} else {
					choiceIndex = 1;
				}
				GameCanvas.tapped = false;
				setHint(Strings.optionLabels[2 + choiceIndex]);
			}
		}
		super.handleClick();
	}

	public static void clears()
	{
		// Zeroes the shared settings; cinitclone restores the defaults of 30, 30 and 0.
		musicVolume = 0;
		effectVolume = 0;
		choiceIndex = 0;
	}
}
