/*
 * Runs a popup with two toggles, Tuning.effectsEnabled and Tuning.vibrateEnabled, and one code 12
 * button that saves both and closes. init must run first: it builds the button, sets the size and
 * position and lays the button out. mode picks the toggle row (0 or 1) for key input, and tapping
 * either row toggles it directly. reset runs each tick, and changes take effect in Tuning at once
 * but are saved only by the button.
 */
package app.game;

import com.dorverio.onepiece3.Canvas2;
import com.dorverio.onepiece3.FontLoader;
import com.dorverio.onepiece3.ObjectList;
import com.dorverio.onepiece3.Screen;
import com.dorverio.onepiece3.Tuning;

public final class SoundSettingsScreen extends PopupDialog
{
	private boolean soundEnabled;

	public final void init()
	{
		this.style = FontLoader.defaultStyle;
		this.reset2();
		this.items5 = new ObjectList();
		TextSprite btn6 = new TextSprite(Strings.aA, 12, this);
		this.items5.add(btn6);
		this.focusedSlot = btn6;
		this.width = 100;
		this.maxWidth = this.width;
		// The draw clips to currentWidth centred on the screen, so the box is revealed as this
		// width changes from 5.
		this.currentWidth = 5;
		this.rowHeight = 28;
		this.height = 130;
		this.posX = Screen.screenWidth - this.width / 2;
		this.posY = Screen.screenHeight - this.height / 2 - 5;
		this.soundEnabled = Tuning.effectsEnabled;
		this.layoutButtons(-2, false);
	}

	public final void onPointerPress(final int a, final int b)
	{
		switch (a)
		{
		case 12:
			// persist the sound and vibration flags
			final byte[] data;
			(data = new byte[2])[0] = (byte)(Tuning.effectsEnabled ? 1 : 0);
			data[1] = (byte)(Tuning.vibrateEnabled ? 1 : 0);
			GameMath.saveData("MAIN_SOUND", data);
			closeDialog();
			break;
		}
	}

	@Override
    public final void updateAndDraw(final Canvas2 canvas)
	{
		GameCanvas.beginDraw(canvas);
		int posY = this.posY;
		final int n = this.posX + 20;
		this.drawScrollBar(canvas, Screen.screenWidth - this.currentWidth / 2, posY, this.currentWidth, this.height);
		canvas.setClip(Screen.screenWidth - this.currentWidth / 2, 0, this.currentWidth, Screen.viewHeight);
		posY += 12;
		canvas.setColor(-805042);
		canvas.fillRoundRect(this.posX + 10, posY, this.width - 20, 16, 4, 4);
		posY += 3;
		this.drawOutlinedText(canvas, Strings.eo, this.posX + this.width / 2, posY, 2, 6, 5);
		int n3 = posY + this.rowHeight;
		if (GameCanvas.hasTouchSupport())
		{
			canvas.setColor(-2458);
			// On touch-support devices a highlight bar is drawn behind the row given by mode, one
			// rowHeight lower per step.
			canvas.fillRect(n - this.rowHeight / 2 + this.padding / 2, n3 - this.rowHeight / 4 - 1 + this.mode * this.rowHeight, 58 + this.rowHeight - this.padding / 2, this.rowHeight);
		}
		canvas.drawImage(ItemBar.sprite16, n, n3 + 5, 3);
		FontLoader.fontSet.drawText(canvas, Strings.ep, n + 12, n3, 0);
		if (Tuning.effectsEnabled)
		{
			// Frame 2 of frameSet08 is drawn over the row's box only while the flag is on.
			ItemBar.frameSet08.drawAt(2, n, n3 + 5, 0, 3, canvas);
		}
		n3 += this.rowHeight;
		canvas.drawImage(ItemBar.sprite16, n, n3 + 5, 3);
		if (Tuning.vibrateEnabled)
		{
			ItemBar.frameSet08.drawAt(2, n, n3 + 5, 0, 3, canvas);
		}
		FontLoader.fontSet.drawText(canvas, Strings.eq, n + 12, n3, 0);
		if (this.items5 != null)
		{
			for (int i = 0; i < this.items5.size(); ++i)
			{
				final TextSprite item;
				(item = (TextSprite)this.items5.get(i)).render(canvas, item.posX, item.posY);
			}
		}
	}

	@Override
    public final void reset()
	{
		this.tickToast();
		if (this.closing)
		{
			this.shrinkWidth();
			return;
		}
		this.growWidth();
		if (GameCanvas.hasTouchSupport())
		{
			this.useQuickSlot();
		}
		this.handleSlotTouch();
	}

	@Override
    public final void useQuickSlot()
	{
		if (GameCanvas.isKeyPairPressed(1))
		{
			// mode stays within 0..1: up stops at 0, and down increments only from 0.
			if (this.mode > 0)
			{
				--this.mode;
			}
			GameCanvas.clearKeyPair(1);
		}
		else if (GameCanvas.isKeyPairPressed(3))
		{
			if (this.mode <= 0)
			{
				++this.mode;
			}
			GameCanvas.clearKeyPair(3);
		}
		else if (GameCanvas.isKeyPairPressed(0) || GameCanvas.isKeyPairPressed(2))
		{
			// Left or right toggles the flag of the row picked by mode; both pairs are cleared so
			// one press toggles once.
			if (this.mode == 0)
			{
				Tuning.effectsEnabled = !Tuning.effectsEnabled;
			}
			else if (this.mode == 1)
			{
				Tuning.vibrateEnabled = !Tuning.vibrateEnabled;
			}
			GameCanvas.clearKeyPair(0);
			GameCanvas.clearKeyPair(2);
		}
		else if (GameCanvas.keyState[5])
		{
			GameCanvas.clearKeyState(5);
			if (this.items5 != null && this.selectedIndex4 < this.items5.size())
			{
				((TextSprite)this.items5.get(this.selectedIndex4)).fire();
			}
		}
		this.updateHighlight();
	}

	@Override
    public final void handleSlotTouch()
	{
		int n = this.posY;
		final int n2 = 15 + this.rowHeight;
		// The first row's hit box starts at posY + 15 + rowHeight - rowHeight/4; with rowHeight 28
		// that is posY + 36. It is 80 px wide from posX + 10, and the second row lies one
		// rowHeight lower.
		n += n2 - this.rowHeight / 4;
		if (GameCanvas.isTouchReleasedInRect(this.posX + 10, n, 80, this.rowHeight))
		{
			Tuning.effectsEnabled = !Tuning.effectsEnabled;
		}
		else if (GameCanvas.isTouchReleasedInRect(this.posX + 10, n + this.rowHeight, 80, this.rowHeight))
		{
			Tuning.vibrateEnabled = !Tuning.vibrateEnabled;
		}
		super.handleSlotTouch();
	}
}
