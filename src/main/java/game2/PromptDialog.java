/*
 * Modal text-entry dialog with two modes: showMessage lays out one field under a wrapped message,
 * and showChoices lays out one labelled field per option, with an optional note and a ScrollArea
 * when the content is taller than the screen allows. Each frame, onShow runs key navigation, then
 * click handling, then field updates, and update draws the frame, title, labels and fields.
 * Command 0 collects the field texts, sends them with callbackId, closes all screens and shows a
 * confirmation prompt; command -1 closes the dialog. The static layout values set by the
 * constructor are shared by every instance.
 */
package game2;

import com.dorverio.onepiece4.GameConfig;
import com.dorverio.onepiece4.Graphics2;
import com.dorverio.onepiece4.TextField;
import game2.com.dorverio.onepiece.TextStyle;

// Modal dialog with either one text field or several labelled text fields
public final class PromptDialog extends BaseScreen
{
	private boolean dismissed = false;
	public TextField[] choiceButtons;				// Text fields of a multi-field prompt
	public TextField inputField;					// Text input box
	private boolean multiChoice = false;		// True if the dialog shows several text fields
	/**
	 * Replaced by each constructor call; showChoices uses it when no reply button is given.
	 */
	private static Button sharedCloseButton;

	private String title; 						// title of the dialog box
	private Button closeButton; 				// close button

	private short callbackId; 					// ID sent to the server together with the entered values
	private String[] wrappedLines;				// Wrapped extra note text

	private static int topPadding; 				// Extra dialog height for the on-screen button on pointer devices
	private static int headerHeight; 			// Space between the title bar and the first field
	private TextStyle font = TextStyle.plain; 	// Font of the option text

	private ScrollArea listScroll; 				// Scroll area when the content does not fit on screen

	/**
	 * Registers the class under id 55, then sets the layout statics to zero.
	 */
	static
	{
		Static.regClass(55);
		resetStatics();
	}


	public static void resetStatics()
	{
		topPadding = 0;
		headerHeight = 0;
	}

	/**
	 * Unlike resetStatics, also drops the shared back button.
	 */
	public static void clearStatics()
	{
		topPadding = 0;
		headerHeight = 0;
		sharedCloseButton = null;
		
	}
	
	/**
	 * The constructor writes the static headerHeight and topPadding, so it changes layout for all
	 * instances. Without pointer events, topPadding keeps its earlier value, which is 0 after a
	 * reset.
	 */
	public PromptDialog()
	{		
		closeButton = new Button(Strings.closeLabel, -1);
		sharedCloseButton = new Button(Strings.backLabel, 0);
		
		headerHeight = 15;
		if (GameCanvas.hasPointerEvents)
		{
			topPadding = Button.defaultHeight + 5;
		}

	}

	// Handles dialog commands: 0 sends the entered values, -1 closes the dialog
	public final void onMouseMove(int keyCode, int type)
	{
		switch(keyCode)
		{
		case 0: 	// (Confirm) button
			// String array for text boxes
			String[] arr1;
			// choiceButtons is non-null only in multi-field mode; values are sent in field order.
			// callbackId is set only by showChoices.
			if (choiceButtons != null)
			{
				arr1 = new String[choiceButtons.length];

				for (int i = 0; i < choiceButtons.length; i++)
				{
					arr1[i] = choiceButtons[i].getText();
				}
			}
			else
			{
				// With no field, the method returns before super.onMouseMove, so the base class
				// never sees this command.
				if (inputField == null)
				{
					return;
				}

				arr1 = new String[1];
				arr1[0] = inputField.getText();
			}
			// Send first, then closeAll; the confirmation prompt is opened afterwards so closeAll
			// does not remove it.
			ServerPacketSender.getInstance().sendStringArrayWithId(callbackId, arr1);
			GameCanvas.closeAll();
			GameCanvas.showPrompt(Strings.confirmLabel, true);
			break;

		case -1: // button press (close)
			// One press removes one layer only: the popup if present, otherwise the overlay.
			if (GameCanvas.popup != null)
			{
				GameCanvas.popup = null;
			}
			else
			{
				GameCanvas.overlay = null;
			}
			break;
		}

		super.onMouseMove(keyCode, type);
	}

	/* Sets up a prompt with a single text field
	 * text = message body, icon = confirm button, caption = title */
	public final void showMessage(String text, Button icon, boolean showKeypad, String caption)
	{
		// Clears the multi-field state so that update, onShow and setIndex take the single-field
		// branches.
		listScroll = null;
		choiceButtons = null;
		multiChoice = false;
		dismissed = false;
		leftKey = null;
		rightKey = null;
		centerKey = null;

		// With no confirm button the current popup is cleared, and no confirm button is laid out
		// below on pointer devices.
		if (icon == null)
		{
			GameCanvas.popup = null;
		}

		// Width is the screen minus 30, capped at 200: a 240 px screen gives 200 and a 176 px
		// screen gives 146.
		width = GameConfig.screenWidth - 30;

		if (width > 200)
		{
			width = 200;
		}

		labels = font.wrap(text, width - 20);
		title = caption;
		// Each wrapped line takes 15 px, matching the spacing in update. Three lines give 45 + 10
		// + field height + fieldHeight before the paddings are added.
		height = 15 * labels.length + 10 + TextField.getDefaultHeight() + GameCanvas.fieldHeight;

		height += topPadding + headerHeight;

		absX = GameConfig.centerX - width / 2;
		// The bottom edge sits two fieldHeights above the screen bottom, moved down by 15.
		absY = GameConfig.screenHeight - GameCanvas.fieldHeight - GameCanvas.fieldHeight - height + 15;

		// The field sits at the bottom of the dialog, above the space reserved for the pointer
		// button.
		inputField = new TextField(absX + 10, absY + height - topPadding - (TextField.getDefaultHeight() + 8), width - 20);
		inputField.setMaxLength(100);

		if (showKeypad)
		{
			// With the keypad flag the input box is limited to one line; otherwise it keeps the
			// TextField default.
			inputField.setLines(1);
		}

		inputField.setText("");

		// On pointer devices the confirm button is centred at the bottom and the close button in
		// the top-right corner, and both are copied to the lower soft keys. Without a pointer,
		// close is the left key and the field's caret is the right key.
		if (GameCanvas.hasPointerEvents)
		{
			if (icon != null)
			{
				icon.layout(absX + width / 2, absY + height - Button.defaultHeight / 2 - 5, null, icon.name);
			}
			closeButton.layout(absX + width - 13, absY + 13, BasePanel.fontLarge, "");
			rightKey = closeButton;
			leftKey = icon;
			inputField.hint = text;
			
			if (GameCanvas.canShowMenu())
			{
				inputField.setActive(true);
			}

			lowerRightKey = rightKey;
			lowerLeftKey = leftKey;
			
		}
		else
		{
			centerKey = icon;
			leftKey = closeButton;
			inputField.setActive(true);
			rightKey = inputField.caret;
		}
	}

	public final void showChoices(String[] replyOptions, String title, short callbackId, Button replyLabel, String otherReplyText)
	{
		// A null reply button falls back to the shared back button created by the constructor.
		if (replyLabel == null)
		{
			replyLabel = sharedCloseButton;
		}
		
		listScroll = null;
		wrappedLines = null;
		this.callbackId = callbackId;
		multiChoice = true;
		dismissed = false;
		leftKey = null;
		rightKey = null;
		centerKey = null;

		// Capped at 160, narrower than the single-field limit of 200.
		width = GameConfig.screenWidth - 30;

		if (width > 160)
		{
			width = 160;
		}

		// One field per option. The labels array is the caller's own array, so later changes to it
		// show up in the drawing.
		choiceButtons = new TextField[replyOptions.length];
		labels = replyOptions;
		this.title = title;
		// Each row is a field plus 18 px for its label.
		height = (TextField.getDefaultHeight() + 18) * labels.length + 6 + GameCanvas.fieldHeight;

		height += topPadding + headerHeight;

		if (otherReplyText != null && otherReplyText.length() > 0)
		{
			wrappedLines = TextStyle.small.wrap(otherReplyText, width - 10);
			height += GameCanvas.lineHeight * wrappedLines.length;
		}

		int transactionHeight = 0; // full content height when it has to scroll

		// Pointer devices may use everything but one fieldHeight; keypad devices reserve two. When
		// the content overflows, height is clamped and the full height is kept for scrolling. For
		// example, on a 320 px screen with fieldHeight 20 and pointer events, content of 400
		// becomes a 300 px dialog.
		if (GameCanvas.hasPointerEvents)
		{
			if (height > GameConfig.screenHeight - GameCanvas.fieldHeight)
			{
				transactionHeight = height;
				height = GameConfig.screenHeight - GameCanvas.fieldHeight;
			}
		}
		else if (height > GameConfig.screenHeight - (GameCanvas.fieldHeight + GameCanvas.fieldHeight))
		{
			transactionHeight = height;
			height = GameConfig.screenHeight - (GameCanvas.fieldHeight + GameCanvas.fieldHeight);
		}

		absX = GameConfig.centerX - width / 2;
		absY = GameConfig.screenHeight - (GameCanvas.fieldHeight + GameCanvas.fieldHeight) - height + 15;

		// When scrolling, the dialog is pinned to the clamped area; the keypad formula is the same
		// as the default above.
		if (transactionHeight > 0)
		{
			if (GameCanvas.hasPointerEvents)
			{
				absY = GameConfig.screenHeight - GameCanvas.fieldHeight - height + 15;
			}
			else
			{
				absY = GameConfig.screenHeight - (GameCanvas.fieldHeight + GameCanvas.fieldHeight) - height + 15;
			}
			
			// The scroll range is the overflow: 400 − 300 = 100 in the example.
			listScroll = new ScrollArea(absX, absY, width, height, 0, 0, transactionHeight - height, true);
		}

		for (int i = 0; i < choiceButtons.length; i++)
		{
			// Field rows start below the title area; update draws each label 5 px above the row
			// start, using the same step of field height + 18.
			choiceButtons[i] = new TextField(absX + 10, absY + 8 + (TextField.getDefaultHeight() + 18) * i + headerHeight + GameCanvas.fieldHeight, width - 20);
			choiceButtons[i].setText("");
		}
		
		if (GameCanvas.hasPointerEvents)
		{
			closeButton.layout(absX + width - 13, absY + 13, BasePanel.fontLarge, "");
			rightKey = closeButton;
			replyLabel.layout(absX + width / 2, absY + height - Button.defaultHeight / 2 - 3, null, replyLabel.name);
			leftKey = replyLabel;

			if (GameCanvas.canShowMenu())
			{
				// Needs at least one option. On pointer devices, the first field gets focus only
				// when canShowMenu allows it.
				choiceButtons[0].setActive(true);
				lowerRightKey = rightKey;
				lowerLeftKey = leftKey;
			}
		}
		else
		{
			centerKey = replyLabel;
			leftKey = closeButton;
		}

		// Keypad devices always focus the first field and use its caret as the right key, so an
		// empty option list fails here.
		if (!GameCanvas.hasPointerEvents)
		{
			choiceButtons[0].setActive(true);
			rightKey = choiceButtons[0].caret;
		}
		
	}

	/**
	 * Fills fields in order: extra strings are ignored, and fields without a string keep their
	 * text. Does nothing in single-field mode.
	 */
	public final void setChoiceTexts(String[] replyOptions)
	{
		if (choiceButtons == null)
		{
			return;
		}

		for (int i = 0; i < choiceButtons.length; i++)
		{
			if (i < replyOptions.length)
			{
				choiceButtons[i].setText(replyOptions[i]);
			}
		}
		
	}

	public final void update(Graphics2 g)
	{
		GameCanvas.clipToScreen(g);
		PanelRenderer.drawFrame(g, absX, absY, width, height, (byte) 2, 4);

		// Title bar background
		g.setColor(-805042);
		g.fillRoundRect(absX + 15, absY + 5, width - 25, 16, 4, 4);

		TextStyle.title.drawText(g, title, absX + width / 2, absY + 7, 2);

		// Top of the content area; rows and labels are placed relative to it.
		int i = absY + headerHeight + GameCanvas.fieldHeight;

		// Scrolled content is clipped to the area between the title and the bottom buttons, then
		// shifted up by the scroll position. The clip height differs between pointer and keypad
		// layouts.
		if (listScroll != null)
		{
			if (GameCanvas.hasPointerEvents)
			{
				g.clipRect(absX, i - GameCanvas.fieldHeight / 2, width, height - (GameCanvas.fieldHeight + GameCanvas.fieldHeight) - GameCanvas.fieldHeight / 2);
			}
			else
			{
				g.clipRect(absX, i - GameCanvas.fieldHeight / 2, width, height - GameCanvas.fieldHeight - GameCanvas.fieldHeight / 2);
			}
			
			g.translate(0, -listScroll.target);
		}

		if (multiChoice)
		{
			int numberOfButtons = 0;

			while (numberOfButtons < choiceButtons.length)
			{
				// Labels are centred on the screen's middle, not the dialog's x.
				font.drawText(g, labels[numberOfButtons], GameConfig.screenWidth / 2, i - 5 + numberOfButtons * (TextField.getDefaultHeight() + 18), 2);

				choiceButtons[numberOfButtons].drawChoice(g);
				numberOfButtons++;
			}

			if (wrappedLines != null)
			{
				// The note starts directly below the last row.
				int otherReplyHeight = i - 5 + choiceButtons.length * (TextField.getDefaultHeight() + 18);
				int msgYPos = 0;

				while (msgYPos < wrappedLines.length)
				{
					TextStyle.body.drawText(g, wrappedLines[msgYPos], absX + 5, otherReplyHeight + msgYPos * GameCanvas.lineHeight, 0);
					msgYPos++;
				}
			}
		}
		else
		{
			int msgYPos = 0;

			while (msgYPos < labels.length)
			{
				font.drawText(g, labels[msgYPos], GameConfig.screenWidth / 2, i + msgYPos * 15 - 5, 2);
				msgYPos++;
			}

			inputField.draw(g);
		}

		if (listScroll != null)
		{
			// Restores the full-screen clip after the scrolled content.
			GameCanvas.clipToScreen(g);
		}

		super.paint(g);
	}

	// Passes a key press to the active text field
	public final void setIndex(int keyCode)
	{
		// The key goes only to the first selected field; if no field is selected, it is dropped.
		if (multiChoice)
		{
			int i = 0;

			while (i < choiceButtons.length)
			{
				if (choiceButtons[i].isSelected())
				{
					choiceButtons[i].onKey(keyCode);
					return;
				}
				++i;
			}
		}
		else
		{
			inputField.onKey(keyCode);
		}
		
	}

	// Processes input and updates the text fields
	public final void onShow()
	{
		// Navigation runs before clicks, so a focus change from the keys is in place before the
		// fields handle pointer input.
		handleKeyButtons();
		handleClick();

		if (multiChoice)
		{
			if (listScroll != null)
			{
				// Lets the scroll area finish moving before the fields update.
				listScroll.settle();
			}

			int z = 0;

			while (z < choiceButtons.length)
			{
				choiceButtons[z].update();
				z++;
			}
		}
		else if (inputField != null)
		{
			inputField.update();
			// Keeps the right soft key on the field's current caret every frame on keypad devices.
			if (!GameCanvas.hasPointerEvents && rightKey != inputField.caret)
			{
				rightKey = inputField.caret;
			}
			
		}

		super.onShow();
		
	}

	// Moves the focus between the text fields with the down (8) and up (2) keys
	public final void handleKeyButtons()
	{
		if (multiChoice)
		{
			int choiceIterator;
			// Key 8 moves focus down and wraps from the last field to the first; key 2 moves it up
			// and wraps to the last. Focus moves at most one field per press.
			if (GameCanvas.keyDown[8])
			{
				for (choiceIterator = 0; choiceIterator < choiceButtons.length; ++choiceIterator)
				{
					if (choiceButtons[choiceIterator].isSelected())
					{
						choiceButtons[choiceIterator].setActive(false);
						if (choiceIterator < choiceButtons.length - 1)
						{
							choiceButtons[choiceIterator + 1].setActive(true);
							if (!GameCanvas.hasPointerEvents)
							{
								rightKey = choiceButtons[choiceIterator + 1].caret;
							}
							
							if (listScroll != null)
							{
								// Scrolls so the newly focused row sits a quarter of the dialog
								// height below the top. For row 2 with field height 20 and dialog
								// height 200, that is 2·38 − 50 = 26.
								listScroll.setPos((choiceIterator + 1) * (TextField.getDefaultHeight() + 18) - height / 4);
							}
						}
						else
						{
							choiceButtons[0].setActive(true);
							if (!GameCanvas.hasPointerEvents)
							{
								rightKey = choiceButtons[0].caret;
							}
							
							if (listScroll != null)
							{
								listScroll.setPos(0);
							}
						}
						break;
					}
				}

				// The key state is cleared so one press is handled once.
				GameCanvas.clearKey(8);
			}
			else if (GameCanvas.keyDown[2])
			{
				for (choiceIterator = 0; choiceIterator < choiceButtons.length; ++choiceIterator)
				{
					if (choiceButtons[choiceIterator].isSelected())
					{
						choiceButtons[choiceIterator].setActive(false);
						if (choiceIterator > 0)
						{
							// As when moving down, the right soft key follows the new caret;
							// onShow does not refresh it in multi-field mode.
							choiceButtons[choiceIterator - 1].setActive(true);
							if (!GameCanvas.hasPointerEvents)
							{
								rightKey = choiceButtons[choiceIterator - 1].caret;
							}
							
							if (listScroll != null)
							{
								listScroll.setPos((choiceIterator - 1) * (TextField.getDefaultHeight() + 18) - height / 4);
							}
						}
						else
						{
							choiceButtons[choiceButtons.length - 1].setActive(true);
							if (!GameCanvas.hasPointerEvents)
							{
								rightKey = choiceButtons[choiceButtons.length - 1].caret;
							}
							
							if (listScroll != null)
							{
								// Wrapping up to the last field scrolls to the end of the range.
								listScroll.setPos(listScroll.maxPos);
							}
						}
						break;
					}
				}

				GameCanvas.clearKey(2);
			}
		}

		// The base handling and timers run after the dialog's own navigation in both modes.
		super.handleKeyButtons();
		updateTimers();
		
	}

	public final void handleClick()
	{
		if (multiChoice)
		{
			if (listScroll == null)
			{
				// With no scroll area, every field takes the click directly.
				for (int choiceButtonIterator = 0; choiceButtonIterator < choiceButtons.length; ++choiceButtonIterator)
				{
					choiceButtons[choiceButtonIterator].handleClick();
				}
			}
			else
			{
				// With scrolling, the fields get the current scroll offset only while the pointer
				// is inside the content area between the title and the bottom buttons.
				listScroll.trackX();
				int top = absY + headerHeight + GameCanvas.fieldHeight / 2;
				if (GameCanvas.isPointInRect(absX, top, width, height - (GameCanvas.fieldHeight + GameCanvas.fieldHeight)))
				{
					for (int choiceButtonIterator = 0; choiceButtonIterator < choiceButtons.length; ++choiceButtonIterator)
					{
						choiceButtons[choiceButtonIterator].scrollTo(listScroll.target);
					}
				}
			}
		}
		else if (inputField != null)
		{
			inputField.handleClick();
		}

		super.handleClick();
		
	}
}
