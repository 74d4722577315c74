/*
 * Popup with three rows of option icons, one chosen per row. The choices are kept in static
 * selectedIndex6 so they survive reopening. Up and down keys move between rows (mode), left and
 * right change the choice in that row, and a touch picks an icon directly; each change shows a
 * toast from Strings.choiceTexts. Pressing Select (code 6) sets Player.autoSkill, starts closing
 * and clears Account.
 */
package app.game;

import com.dorverio.onepiece3.Canvas2;
import com.dorverio.onepiece3.FontLoader;
import com.dorverio.onepiece3.ObjectList;
import com.dorverio.onepiece3.Screen;
import app.game.com.dorverio.onepiece.SpriteImage;

public final class SelectionPanel2 extends PopupDialog {
	/**
	 * Each row lists frame indices into altPointer; the row lengths of 4, 4 and 2 bound the
	 * selection.
	 */
	private int[][] choices2;
	public static int[] selectedIndex6;
	private int rowHeight5;

	public static void initStatics() {
		selectedIndex6 = new int[3];
	}

	public final void onPointerPress(final int n, final int n2) {
		switch (n) {
			case 6: {
				Player.autoSkill = true;
				// With closing set, reset shrinks the panel instead of growing it.
				closing = true;
				Account.clear();
				break;
			}
		}
	}

	public final void open() {
		choices2 = new int[][] {{0, 0, 0, 1}, {0, 0, 0, 1}, {0, 1}};
		style = FontLoader.defaultFont;
		reset2();
		items5 = new ObjectList();
		final TextSprite selectButton;
		(items5).add(selectButton = new TextSprite(Strings.selectLabel, 6, this));
		defaultTarget = selectButton;
		panelWidth = Screen.screenWidth;
		// The width is clamped to 190–210; below 210 the icons are spaced 20 px apart instead of
		// 26.
		if (panelWidth > 210) {
			panelWidth = 210;
		}
		if (panelWidth < 190) {
			panelWidth = 190;
		}
		maxWidth = panelWidth;
		currentWidth = 5;
		rowHeight5 = 28;
		rowHeight = 26;
		if (panelWidth < 210) {
			rowHeight = 20;
		}
		panelHeight = 160;
		panelX = Screen.centerX - panelWidth / 2;
		panelY = Screen.centerY - panelHeight / 2 - 5;
		if (GameCanvas.lowDetail) {
			padding = 28;
		}
		this.layoutButtons(-2, false);
	}

	public final void updateAndDraw(final Canvas2 canvas2) {
		GameCanvas.drawFrame(canvas2);
		int n = this.panelY;
		final int n2 = panelX + 15;
		ItemBar.drawScrollBar(canvas2, Screen.centerX - currentWidth / 2, n, currentWidth, panelHeight);
		canvas2.setClip(Screen.centerX - currentWidth / 2, 0, currentWidth, Screen.screenHeight);
		canvas2.setColor(-805042);
		// Title bar 12 px below panelY, title text 3 px lower, first row rowHeight5 further:
		// panelY + 43, the same offset handleSlotTouch uses.
		canvas2.fillRoundRect(panelX + 10, n += 12, panelWidth - 20, 16, 4, 4);
		ItemBar.drawOutlinedText(canvas2, Strings.sectionTitle, panelX + panelWidth / 2, n += 3, 2, 6, 5);
		int n3 = n + rowHeight5;
		if (GameCanvas.hasTouchSupport()) {
			// Outlines the current row, moving down rowHeight5 px per step of mode.
			final int n5 = n3 - rowHeight5 / 4 - 1;
			final int n4 = panelWidth - 36;
			final int n6 = n2 + 3;
			canvas2.setColor(-2458);
			canvas2.drawRect(n6 - padding, n5 + mode * rowHeight5, n4 + (padding << 1), rowHeight5);
		}
		for (int i = 0; i < choices2.length; ++i) {
			int x = n2 + 70;
			FontLoader.boldFont.drawText(canvas2, Strings.sectionNames[i], x - 14, n3, 1);
			for (int j = 0; j < choices2[i].length; ++j) {
				if (j == selectedIndex6[i]) {
					canvas2.drawSprite(ItemBar.sprite02, x, n3 + 6, 3);
				}
				// The first frame that finds no sheet only loads it, so icons appear from the next
				// frame.
				if (PopupDialog.altPointer == null) {
					PopupDialog.altPointer = new SpriteSheet(SpriteImage.loadScaled("/interface/automphp.png"), 20, 20);
				} else {
					PopupDialog.altPointer.drawFrame(choices2[i][j], x, n3 + 6, 0, 3, canvas2);
				}
				x += rowHeight;
			}
			n3 += rowHeight5;
		}
		this.paintToast(canvas2);
		if (items5 != null) {
			for (int k = 0; k < items5.size(); ++k) {
				final TextSprite item;
				(item = (TextSprite) items5.get(k)).render(canvas2, item.posX, item.posY);
			}
		}
	}

	public final void reset() {
		this.tickToast();
		if (closing) {
			this.shrinkWidth();
			return;
		}
		this.growWidth();
		if (GameCanvas.hasTouchSupport()) {
			// Key handling runs only when hasTouchSupport reports true.
			this.useQuickSlot();
		}
		this.handleSlotTouch();
	}

	public final void useQuickSlot() {
		if (GameCanvas.isKeyPairPressed(1)) {
			// mode stays within 0..2, one value per row.
			if (mode > 0) {
				--mode;
			}
			GameCanvas.clearKeyPair(1);
			return;
		}
		if (GameCanvas.isKeyPairPressed(3)) {
			if (mode < 2) {
				++mode;
			}
			GameCanvas.clearKeyPair(3);
			return;
		}
		if (GameCanvas.isKeyPairPressed(0)) {
			this.changeSelection(-1);
			GameCanvas.clearKeyPair(0);
			return;
		}
		if (GameCanvas.isKeyPairPressed(2)) {
			this.changeSelection(1);
			GameCanvas.clearKeyPair(2);
			return;
		}
		if (GameCanvas.keyStates[5]) {
			GameCanvas.clearKeyState(5);
			if (items5 != null && selectedIndex4 < items5.size()) {
				((TextSprite) items5.get(selectedIndex4)).fire();
			}
		}
	}

	private void changeSelection(final int n) {
		// Clamped to the row: in row 2, index 1 plus 1 gives 2, which is reset to 1.
		selectedIndex6[mode] += n;
		if (selectedIndex6[mode] > choices2[mode].length - 1) {
			selectedIndex6[mode] = choices2[mode].length - 1;
		}
		if (selectedIndex6[mode] < 0) {
			selectedIndex6[mode] = 0;
		}
		this.setToast(Strings.choiceTexts[mode][selectedIndex6[mode]]);
	}

	public final void handleSlotTouch() {
		int n = this.panelY;
		final int n2 = panelX + 15;
		n += 15;
		// Rebuilds the draw layout; each hit box is rowHeight wide and rowHeight5 tall, centred on
		// the icon. A hit returns early, so super.handleSlotTouch does not run.
		int n3 = n += rowHeight5;
		for (int i = 0; i < choices2.length; ++i) {
			n = n2 + 70;
			for (int j = 0; j < choices2[i].length; ++j) {
				if (GameCanvas.isTouchReleasedInRect(n - rowHeight / 2, n3 + 6 - rowHeight5 / 2, rowHeight, rowHeight5)) {
					selectedIndex6[i] = j;
					GameCanvas.pointerHandled = false;
					this.setToast(Strings.choiceTexts[i][j]);
					return;
				}
				n += rowHeight;
			}
			n3 += rowHeight5;
		}
		super.handleSlotTouch();
	}

	public static void clearStatics() {
		selectedIndex6 = null;
	}

	static {
		Static.regClass(61);
		initStatics();
	}
}
