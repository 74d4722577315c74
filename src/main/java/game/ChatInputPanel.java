/*
 * A single shared chat line: a TextField placed above the bottom buttons, whose typed text becomes
 * the hero's pending speech and is passed to PacketSender.handleCommand. Soft-key ids 0 and 1
 * arrive in onResize, where 0 closes the panel and 1 submits. Key, pointer and paint calls go to
 * the field first and then to the PanelSkin base.
 */
package game;

import com.dorverio.onepiece2.Canvas2;
import com.dorverio.onepiece2.Screen;
import com.dorverio.onepiece2.TextField;

public final class ChatInputPanel extends PanelSkin
{
	public TextField textInput = new TextField(0, 0, 0);
	private static ChatInputPanel instance;
	public static boolean panelOpen = false;
	
	public static ChatInputPanel getInstance()
	{
		if (instance == null)
			return instance = new ChatInputPanel();
		return instance;
	}
	
	public final void togglePanel()
	{
		// The assignment flips panelOpen, and the field is focused only when the panel has just
		// opened.
		if (panelOpen = !panelOpen)
			textInput.setFocused(true);
	}
	
	public final void onResize(int action, int arg)
	{
		switch (action)
		{
		case 0:
			GameState.resetInput();
			textInput.setText("");
			panelOpen = false;
			if (!GameState.hasTouch)
				textInput.setFocused(true);
			return;
		case 1:
			submitChat();
		}
	}
	
	protected ChatInputPanel()
	{
		textInput.enabled = false;
		textInput.setFocused(true);
		ChatInputPanel self = this;
		// Input line sits just above the bottom buttons, centred horizontally.
		self.textInput.y = Screen.logicalHeight - Widget.defaultHeight - self.textInput.height - 5;
		// The width leaves a 10-pixel margin on each side, so the centred x works out to 10 at any
		// screen width.
		self.textInput.width = Screen.logicalWidth - 20;
		textInput.x = (Screen.logicalWidth - textInput.width) / 2;
		textInput.setMaxLength(70);
		textInput.setTitle(Strings.sendLabel);
		if (!GameState.hasTouch)
		{
			leftBtn = new Widget(Strings.close, 0);
			centerBtn = new Widget(Strings.sendLabel, 1);
			rightBtn = textInput.actionButton;
		}
	}
	
	public final void setScroll(int scroll)
	{
		textInput.keyPressed(scroll);
	}
	
	public final void handleLeftInput()
	{
		textInput.tick();
		super.handleLeftInput();
	}
	
	public final void update(Canvas2 canvas)
	{
		super.update(canvas);
		textInput.paint(canvas);
	}
	
	public final void updateButtons()
	{
		textInput.handlePointer();
		super.updateButtons();
	}
	
	public final void submitChat()
	{
		if (textInput.getText().length() > 0)
		{
			BattleScene.hero.pendingSpeech = textInput.getText();
			PacketSender.getInstance().handleCommand(textInput.getText());
			textInput.setText("");
		}
		// Touch devices close the panel after every send attempt, even an empty one, while
		// keyboard devices keep it open.
		if (GameState.hasTouch)
			panelOpen = false;
	}
	
	public static void clears()
	{
		instance = null;
		panelOpen = false;
	}
	
	static
	{
		Static.regClass(54);
		cinitclone();
	}
	
	public static void cinitclone()
	{
		panelOpen = false;
	}
}
