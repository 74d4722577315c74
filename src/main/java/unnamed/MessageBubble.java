/*
 * Holds one chat channel: its titles, the wrapped lines received or typed into it, an optional
 * input field and a scroller over the lines. addTextLines and sendMessage wrap text to the chat
 * window width and append styled TimestampLabel lines. They then refresh contentHeight and, when
 * this bubble is showing, the scroll position through the chat window. Incoming text for a channel
 * that is not on screen marks it delayed with a random delay. drawBubble paints a framed,
 * colour-styled box with an optional side pointer. Layout comes from the shared chat window, which
 * must exist before a bubble is built.
 */
package unnamed;

import com.dorverio.onepiece.Frame;
import com.dorverio.onepiece.Graphics2;
import com.dorverio.onepiece.ObjectList;
import com.dorverio.onepiece.TextStyle;

public class MessageBubble extends GameHud {
	public int arrowWidth;
	public int x;
	public int y;
	public int width;
	public int height;
	public int pendingHeight;
	public int maxLines;
	public int lastLineIndex;
	public Scroller scrollBar;
	public ObjectList lines;
	public String name;
	public String shortLabel;
	public String label;
	public byte delay;
	public boolean delayed;
	public Frame inputField;
	public byte type;
	public int contentHeight;
	private int alternateCounter;
	private byte alternating;
	public ProgressBar background;

	public MessageBubble(String text, byte method) {
		alternateCounter = 0;
		arrowWidth = 5;
		lines = new ObjectList();
		delay = -1;
		delayed = false;
		type = 0;
		contentHeight = 0;
		alternating = 0;
		name = text;
		type = method;
		shortLabel = text;
		// shortLabel keeps at most 5 characters. label keeps 9 plus an ellipsis once the name
		// reaches 10 characters, so "abcdefghij" becomes "abcdefghi...".
		if (text.length() >= 5) {
			shortLabel = text.substring(0, 5);
		}
		label = text;
		if (text.length() >= 10 ) {
			 label = text.substring(0, 9);
			 label = (new StringBuffer(String.valueOf(label))).append("...").toString();
		}
		// Only type 0 gets an input field, placed at the bottom of the chat window within half its
		// padding.
		if (type == 0) {
			inputField = new Frame(PirateWarCanvas.chatWindow.x, (PirateWarCanvas.chatWindow.y + PirateWarCanvas.chatWindow.height) - Frame.defaultHeight() - (PirateWarCanvas.chatWindow.padding / 2), PirateWarCanvas.chatWindow.width);
		} else if (type == 2) {
			name = Strings.fixedChannelTitle;
		}
		// checks the name that was passed in, not the replaced one
		if (text.compareTo(Strings.alternatingChannelTitle) == 0 || text.compareTo(Strings.silentChannelTitle) == 0 || text.compareTo(Strings.extraAlternatingTitle) == 0) {
			alternating = 1;
		} else {
			alternating = 0;
		}
		background = new ProgressBar();
		// The background bar sits to the right of the chat window, two paddings past its right
		// edge, and spans the window's height.
		background.setBounds(PirateWarCanvas.chatWindow.x + PirateWarCanvas.chatWindow.width + (PirateWarCanvas.chatWindow.padding << 1), PirateWarCanvas.chatWindow.y, PirateWarCanvas.chatWindow.height, 0xFF866C4E);
	}

	public final void addTextLines(String text, String sender) {
		// Empty text adds nothing and triggers no scroll or delay.
		if (text.length() <= 0) {
			return;
		}
		String wrapped[] = TextStyle.TextRenderer.wrapText(text, PirateWarCanvas.chatWindow.width);
		TimestampLabel newLines[];
		if ((newLines = createLines(wrapped, selectStyle(sender))) != null) {
			for (int i = 0; i < newLines.length; i++) {
				lines.add(newLines[i]);
			}

		}
		updateContentHeight();
		// Scrolling follows new lines only while this bubble is the one shown on the chat screen
		// and there is more content than fits.
		if (contentHeight > 0 && PirateWarCanvas.currentScreen == PirateWarCanvas.chatWindow && PirateWarCanvas.chatWindow.activeBubble != null && PirateWarCanvas.chatWindow.activeBubble == this) {
			PirateWarCanvas.chatWindow.updateScroll(wrapped.length, (byte) 1);
		}
		// Text arriving for a channel the player is not viewing, other than the silent channel,
		// flags the channel as delayed with a delay of 1..10.
		if (((PirateWarCanvas.chatWindow.activeBubble == null || PirateWarCanvas.chatWindow.activeBubble == this) && PirateWarCanvas.currentScreen == PirateWarCanvas.chatWindow) || name.compareTo(Strings.silentChannelTitle) == 0) {
			return;
		} else {
			delayed = true;
			delay = (byte)MathUtil.randomRange(1, 11);
			return;
		}
	}

	/**
	 * The typed text is shown locally prefixed with the hero's name and a colon; the text argument
	 * only chooses the line style. The input field is cleared whether or not anything was sent.
	 */
	public final void sendMessage(String text) {
		String message = "";
		if (inputField != null) {
			message = inputField.getText();
		}
		if (message.length() > 0) {
				String wrapped[] = TextStyle.TextRenderer.wrapText((new StringBuffer(String.valueOf(BattleScreen.hero.name))).append(": ").append(message).toString(), PirateWarCanvas.chatWindow.width);
				TimestampLabel newLines[];
			if ((newLines = createLines(wrapped, selectStyle(text))) != null) {
				for (int i = 0; i < newLines.length; i++) {
					lines.add(newLines[i]);
				}

			}
			updateContentHeight();
			if (PirateWarCanvas.currentScreen == PirateWarCanvas.chatWindow && PirateWarCanvas.chatWindow.activeBubble != null && PirateWarCanvas.chatWindow.activeBubble == this) {
				PirateWarCanvas.chatWindow.updateScroll(wrapped.length, (byte) 1);
			}
			// The channel name is sent with the raw typed message, without the name prefix added
			// for local display.
			GamePacketSender.getInstance().sendCredentials(name, message);
		}
		if (inputField != null) {
			inputField.setText("");
		}
	}

	public final void updateContentHeight() {
		// Measures how far the lines overflow the visible area; for type 0, the input field plus 2
		// pixels is taken off the window height. Example: 10 lines of 12 pixels in a 100-pixel
		// window of type 1 give 20.
		contentHeight = lines.size() * PirateWarCanvas.lineHeight - (PirateWarCanvas.chatWindow.height - (type != 0 ? 0 : 2 + Frame.defaultHeight()));
		if (contentHeight < 0) {
			contentHeight = 0;
		}
	}

	public static TimestampLabel[] createLines(String texts[], byte style) {
		// Returns null for a null or empty array, which callers check before appending.
		if (texts == null || texts.length == 0) {
			return null;
		}
		TimestampLabel newLines[] = new TimestampLabel[texts.length];
		for (int i = 0; i < texts.length; i++) {
			newLines[i] = new TimestampLabel(texts[i], style);
		}

		return newLines;
	}

	private byte selectStyle(String sender) {
		byte style = 0;
		// Alternating channels toggle between styles 0 and 5 on each call regardless of sender.
		// Otherwise the hero's own lines get style 5 and everyone else's get 0.
		if (alternating == 1) {
			style = (byte) ((alternateCounter % 2 != 0) ? 5 : 0);
			alternateCounter++;
		} else if (sender.compareTo(BattleScreen.hero.name) == 0) {
			style = 5;
		} else {
			style = 0;
		}
		return style;
	}

	public void render(Graphics2 g) {
		super.render(g);
	}

	public void layoutBounds(int x, int y, int w, int h, int scrollBar, int arrowWidth) {
	}

	public void tick() {
	}

	public void updateSideButtons() {
	}

	public void useSideItem() {
		super.useSideItem();
	}

	public void onNetworkEvent(short p1, String p2, String p3, String p4, byte p5, byte p6, short p7, long p8) {
	}

	public final void updateScroll(int size, byte noScroll) {
		// noScroll 1 keeps the view in step with appended lines, noScroll 0 rebuilds the scroller
		// at the end, and any other value changes nothing.
		int visibleHeight = height;
		if (inputField != null) {
			visibleHeight -= inputField.height;
		}
		int scrollMode = 0; // 0 = jump to the end, 1 = keep the position, 2 = move on by the new lines

		if (noScroll == 1) {
			// The scroller's position is read here before the null check below; with no scroller
			// yet the view jumps to the end.
			if (scrollBar == null || scrollBar.position == 0 || scrollBar.position == scrollBar.maxPosition) {
				scrollMode = 0;
			} else if (scrollBar.position < scrollBar.maxPosition - height) {
				scrollMode = 1;
			} else {
				scrollMode = 2;
			}
			if (scrollBar == null) {
				scrollBar = new Scroller(x, y, width, visibleHeight, 0, 0, lines.size() * PirateWarCanvas.lineHeight - visibleHeight, true);
			} else {
				// Only this path clamps maxPosition at zero when the content is shorter than the
				// visible area.
				scrollBar.maxPosition = lines.size() * PirateWarCanvas.lineHeight - visibleHeight;
				if (scrollBar.maxPosition < 0) {
					scrollBar.maxPosition = 0;
				}
			}
			if (scrollMode == 0) {
				scrollBar.setPosition(scrollBar.maxPosition);
			} else if (scrollMode == 1) {
				scrollBar.setPosition(scrollBar.position);
				scrollBar.target = scrollBar.position;
			} else {
				scrollBar.setPosition(scrollBar.position + (size * PirateWarCanvas.lineHeight));
			}
		} else if (noScroll == 0) {
			scrollBar = new Scroller(x, y, width, visibleHeight, 0, 0, lines.size() * PirateWarCanvas.lineHeight - visibleHeight, true);
			scrollBar.setPosition(scrollBar.maxPosition);
			scrollBar.target = scrollBar.maxPosition;
			// lastLineIndex records the last line present when the view was rebuilt.
			lastLineIndex = lines.size() - 1;
		}
	}

	public final void sendInputText() {
		// Only type 3 sends its input, as a typed payload, and clears the field afterwards.
		if (inputField != null && inputField.getText().length() > 0 && type == 3) {
			GamePacketSender.getInstance().sendTypedPayload((byte) 0, inputField.getText(), 0, (byte) 0);
			inputField.setText("");
		}
	}

    public void onDismiss() {
    }

	// Draws a framed bubble in the given color style; arrowSide 1 puts the pointer on the left, 2 on the right.
	public final void drawBubble(Graphics2 g, byte style, byte arrowSide, int inset, int boxHeight, int top, boolean blink) {
		if (!PirateWarCanvas.blinkEnabled()) {
			blink = false;
		}
		// Out-of-range styles fall back to 4 for both the fill and the border.
		if (style < 0 || style > 9) {
			style = 4;
		}
		int fillColor;
		switch (style) {
			case 0:
				fillColor = -10250290;
				break;
			case 1:
				fillColor = -8147265;
				break;
			case 2:
				fillColor = -1942704;
				break;
			case 3:
				fillColor = -1930179;
				break;
			case 4:
				fillColor = -4683678;
				break;
			case 5:
				fillColor = -8009115;
				break;
			case 6:
				fillColor = -336031;
				break;
			case 7:
				fillColor = -2764079;
				break;
			case 8:
				fillColor = -3704225;
				break;
			case 9:
				fillColor = -986896;
				break;
			default:
				fillColor = -4683678;
				break;
		}
		g.setColor(fillColor);
		int left = x - 2 + inset;
		int boxTop = top - 1;
		int boxWidth = width + 4 - (inset << 1);
		g.fillRect(left, boxTop, boxWidth, boxHeight);
		// the border flashes black for half of every 12 frames
		if (blink && PirateWarCanvas.frameCount % 12 < 6) {
			// Style 10 exists only for the border colour, and it also selects corner frames
			// 40..43.
			style = 10;
		}
		int borderColor;
		switch (style) {
			case 0:
				borderColor = -14131303;
				break;
			case 1:
				borderColor = -12750201;
				break;
			case 2:
				borderColor = -6345178;
				break;
			case 3:
				borderColor = -6203113;
				break;
			case 4:
				borderColor = -7708871;
				break;
			case 5:
				borderColor = -10970049;
				break;
			case 6:
				borderColor = -2183124;
				break;
			case 7:
				borderColor = -8027262;
				break;
			case 8:
				borderColor = -6598604;
				break;
			case 9:
				borderColor = -5131855;
				break;
			case 10:
				borderColor = -16777216;
				break;
			default:
				borderColor = -7708871;
				break;
		}
		g.setColor(borderColor);
		// Corner frames come in groups of four per style: top-left, top-right, bottom-left,
		// bottom-right.
		GameHud.cornerSprite.drawFrame(style << 2, left, boxTop, 0, 0, g);
		GameHud.cornerSprite.drawFrame((style << 2) + 1, left - this.arrowWidth + boxWidth + 1, boxTop, 0, 0, g);
		GameHud.cornerSprite.drawFrame((style << 2) + 2, left, boxTop + boxHeight - 4, 0, 0, g);
		GameHud.cornerSprite.drawFrame((style << 2) + 3, left - this.arrowWidth + boxWidth + 1, boxTop + boxHeight - 4, 0, 0, g);
		// The border edges are 1-pixel lines that stop 4 pixels short of each corner, so the
		// corner sprites cover the joins.
		g.fillRect(left, top + 3, 1, boxHeight - 8);
		g.fillRect(left - 1 + boxWidth, top + 3, 1, boxHeight - 8);
		g.fillRect(left + 4, boxTop, boxWidth - 8, 1);
		g.fillRect(left + 4, top + boxHeight - 2, boxWidth - 8, 1);
		// The pointer is drawn 12 pixels below the box top. Side 1 draws the lower arrow region to
		// the left of the box, side 2 draws the upper region at the right edge, and any other
		// value draws no pointer.
		if (arrowSide == 1) {
			g.drawRegion(GameHud.arrowImage, 0, 7, 7, 7, 0, left - 6, boxTop + 12, 0);
			return;
		}
		if (arrowSide == 2) {
			g.drawRegion(GameHud.arrowImage, 0, 0, 7, 7, 0, left + boxWidth - 1, boxTop + 12, 0);
		}
	}
}
