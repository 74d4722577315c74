/*
 * Shows a window of message tabs. items holds MessageBubble entries, each with lines and an
 * optional input box, and selectedIndex and selectedItem name the open tab. addEntry files text
 * under the tab whose text equals the subject id, creating the tab if needed, and posts a short
 * notice Message. selectIndex switches tabs, marks the matching notice read and snaps the line
 * view to the bottom. Two Scrollers drive the view: dragger pans the tab strip horizontally and
 * scroller pans the lines vertically. render and tick run the parent page first, so the window
 * draws over it.
 */
package unnamed;

import com.dorverio.onepiece.Graphics2;
import com.dorverio.onepiece.ObjectList;
import com.dorverio.onepiece.Screen;
import com.dorverio.onepiece.TextStyle;

public class TabbedWindow extends Page
{
	public int posX;
	public int posY;
	public int width = 225;
	public int height = 194;
	public int padding = 5;
	public int innerX;
	public int innerY;
	public int innerWidth;
	public int innerHeight;
	public int headerSize;
	public int visibleRows;
	public int itemWidth;
	/**
	 * Tab index 0 cannot be closed by the close-tab action, which closes the whole window instead.
	 */
	public ObjectList items = new ObjectList();
	public MessageBubble selectedItem;
	public int selectedIndex;
	private Scroller scroller;
	private Scroller dragger;
	private MenuItem headerButton;
	private MenuItem leftButton6;
	private MenuItem rightButton5;
	private int firstVisibleIndex;
	private int lastVisibleIndex;

	public TabbedWindow()
	{
		selectedIndex = 0;
		// The size is clamped to the screen, leaving room for the menu bar and a 10-pixel margin.
		if(this.width > Screen.width)
			this.width = Screen.width;
		if(this.height > Screen.height - PirateWarCanvas.menuHeight - 10)
			this.height = Screen.height - PirateWarCanvas.menuHeight - 10;
		this.posX = Screen.centerX - this.width / 2;
		if(PirateWarCanvas.hasPointerEvents)
		{
			this.posY = Screen.centerY - this.height / 2;
		} else
		{
			// Without pointer events, the window is lifted by half the menu height.
			this.posY = Screen.centerY - this.height / 2 - PirateWarCanvas.menuHeight / 2;
		}
		this.headerSize = 24;
		this.innerX = this.posX + this.headerSize + this.padding;
		this.innerY = this.posY + this.headerSize + this.padding;
		// With the default 225 by 194 window, a 24-pixel header and 5-pixel padding, the line area
		// is 167 wide and 155 tall.
		this.innerHeight = this.height - this.headerSize - this.padding - (this.padding << 1);
		this.innerWidth = this.width - (this.headerSize << 1) - (this.padding << 1);
		// The two extra rows cover render starting two lines above the scroll position.
		this.visibleRows = this.innerHeight / PirateWarCanvas.lineHeight + 2;
		this.scroller = new Scroller();
		this.dragger = new Scroller();
		this.itemWidth = 60;
		// The numbers passed to each MenuItem match the onPress cases: 0 menu, 1 close window, 2
		// close tab, 3 reply.
		this.headerButton = new MenuItem(Strings.menu, 0, this);
		if(PirateWarCanvas.hasPointerEvents)
		{
			this.headerButton.setAnchorLabel((this.posX + this.width)  - this.headerSize / 2, this.posY + this.headerSize/10 + padding/2 + (this.headerSize/5) * 2, MenuPanel.headerFont, "");
		}
		this.primaryButton = this.headerButton;
		this.headerSlot = this.primaryButton;
		this.leftButton6 = new MenuItem((new StringBuffer()).append(Strings.close).append(" ").append(Strings.window).toString(), 1, this);
		new MenuItem((new StringBuffer()).append(Strings.close).append(" ").append(Strings.tab).toString(), 2, this);
		this.rightButton5 = new MenuItem(Strings.reply, 3, this);
		this.secondaryButton = this.leftButton6;
	}

	public final void activateScrollMode()
	{
		PirateWarCanvas.scrollOffset = 2;
	}

	public final void openFrom(Page panel)
	{
		// long conversations are trimmed down to their last 30 lines
		for(int i = 0; i < items.size(); i++)
		{
			MessageBubble bubble = (MessageBubble)items.get(i);
			if(bubble.type != 3 && bubble.type != 5 && bubble.lines.size() > 40)
			{
				// Removing the first entry cutIndex times keeps the last 30, so 45 lines lose 15.
				// Bubbles of types 3 and 5 are never trimmed.
				int cutIndex = bubble.lines.size() - 30;
				for(int j = 0; j < cutIndex; j++)
				{
					bubble.lines.removeAt(0);
				}

			}
		}

		// Reselecting refreshes selectedItem and rebuilds the scroller for the trimmed lines
		// before the page opens.
		this.selectIndex(this.selectedIndex);
		super.openFrom(panel);
	}

	public void onPress(int action, int i)
	{
		switch(action)
		{
		case 0:
			// The menu action behaves like closing the window.
			leftButton6.activate();
			break;

		case 1:
			// The parent is reopened with its own parent as the page to return to.
			if (this.parent != null) {
				this.parent.openFrom(this.parent.parent);
			} else {
				PirateWarCanvas.worldScreen.show();
			}
			break;

		case 2:
			if(this.selectedIndex == 0)
			{
				leftButton6.activate();
				break;
			}
			if(this.selectedIndex >= 0 && this.selectedIndex < this.items.size())
				this.items.removeAt(this.selectedIndex);
			// GameHud.wrapIndex receives the new last index, since one tab was just removed.
			this.selectedIndex = GameHud.wrapIndex(this.selectedIndex, items.size() - 1, false);
			this.selectIndex(this.selectedIndex);
			// When one tab is left on a device without pointer events, the header button reads
			// Close, matching addEntry.
			if(this.items.size() == 1 && !PirateWarCanvas.hasPointerEvents)
				headerButton.label =  Strings.close;
			break;

		case 3:
			if (this.selectedItem != null && this.selectedItem.inputBox != null) {
				this.selectedItem.sendMessage(BattleScreen.hero.effects);
			}
			break;

		default:
			break;
		}
	}

	public void render(Graphics2 g)
	{
		if(parent != null)
			parent.render(g);
		PirateWarCanvas.centerCanvasView(g);
		MenuPanel.drawCardSide(g, this.posX, this.posY, this.width, this.height);
		GameHud.drawBorderedPanel(g, this.innerX - this.padding, this.innerY - this.padding, this.innerWidth + (this.padding << 1), this.innerHeight + (this.padding << 1), (byte)0, 4);
		// The header strip is clipped and shifted by dragger.target, so the tabs pan sideways.
		g.setClip(this.posX + this.headerSize/2, this.posY, this.width - this.headerSize, this.headerSize + (this.padding << 1));
		g.translate(-this.dragger.target, 0);
		int headerStartX = this.innerX;
		// Tabs before the selected one are half width and packed from innerX.
		for(int i = 0; i < this.selectedIndex && i < this.items.size(); i++)
		{
			MessageBubble item = (MessageBubble)this.items.get(i);
			int headerFrame = 2;
			// Delayed tabs alternate between frames 1 and 2 every four frames, so they blink.
			if(item.delayed && (item.delay + PirateWarCanvas.frameCounter) % 8 < 4)
				headerFrame = 1;
			GameHud.drawBorderedPanel(g, headerStartX, this.posY + this.headerSize/10 + padding/2, this.itemWidth / 2, (this.headerSize/5) << 2, (byte)1, headerFrame);
			TextStyle.TextRenderer.drawString(g, item.shortLabel, headerStartX + 2, this.posY + this.headerSize/10 + padding/2 + 2, 0);
			headerStartX += this.itemWidth / 2;
		}

		int headerEndX = this.innerX;
		// Later tabs start half a tab further right because the selected tab is full width. With
		// itemWidth 60 and selectedIndex 1, the selected tab spans innerX+30 to innerX+90, and tab
		// 2 starts at innerX+90.
		for(int i = this.items.size() - 1; i > this.selectedIndex && i < this.items.size() && i >= 0 ; i--)
		{
			MessageBubble item = (MessageBubble)this.items.get(i);
			int headerFrame = 2;
			if(item.delayed && (item.delay + PirateWarCanvas.frameCounter) % 8 < 4)
				headerFrame = 1;
			GameHud.drawBorderedPanel(g, headerEndX + this.itemWidth/2 + i * (this.itemWidth / 2), this.posY + this.headerSize/10 + padding/2, this.itemWidth / 2 + 1, (this.headerSize/5) << 2, (byte)1, headerFrame);
			TextStyle.TextRenderer.drawString(g, item.shortLabel, headerEndX + this.itemWidth/2 + i * (this.itemWidth / 2) + 4 , this.posY + this.headerSize/10 + padding/2 + 2, 0);
		}

		if(this.selectedItem != null)
		{
			int selectedFrame = 4;
			GameHud.drawBorderedPanel(g, this.innerX + (this.itemWidth / 2 * this.selectedIndex), this.posY + this.headerSize/10 + padding/2, this.itemWidth, (this.headerSize/5) << 2, (byte)1, selectedFrame);
			TextStyle.TitleRenderer.drawString(g, this.selectedItem.title, this.innerX + (this.itemWidth / 2 * this.selectedIndex) + this.itemWidth/2, this.posY + this.headerSize/10 + padding/2 + 2, 2);
			// The canvas view is applied again, as at the start of render, before the input box
			// and lines are drawn.
			PirateWarCanvas.centerCanvasView(g);
			if(this.selectedItem.inputBox != null)
				this.selectedItem.inputBox.render(g);
			// The line clip shrinks by the input box height, or grows by the padding when there is
			// no box.
			g.setClip(this.innerX - this.padding, this.innerY - this.padding, this.innerWidth + (this.padding << 1), this.innerHeight - (this.selectedItem.inputBox != null ? this.selectedItem.inputBox.height : -this.padding) + 2);
			g.translate(0, -scroller.target);
			// Drawing starts two rows above the scroll row. With lineHeight 15 and target 150,
			// rows 8 through 8 + visibleRows are tried, and indices past the last line are
			// skipped.
			this.firstVisibleIndex = this.scroller.target / PirateWarCanvas.lineHeight - 2;
			if(this.firstVisibleIndex < 0)
				this.firstVisibleIndex = 0;
			this.lastVisibleIndex = this.firstVisibleIndex + this.visibleRows;

			for(int k = this.firstVisibleIndex; k <= this.lastVisibleIndex; k++ )
			{

				if( k < this.selectedItem.lines.size() && k >= 0)
				{
					TimestampLabel lineText = (TimestampLabel)this.selectedItem.lines.get(k);
					GameHud.getTextStyle(lineText.kind).drawString(g, lineText.name, this.innerX, this.innerY + PirateWarCanvas.lineHeight * k, 0);
				}
			}

		}
		super.render(g);
		// The bubble background is drawn only when the lines overflow the area.
		if(this.selectedItem != null && this.scroller.maxPosition > 0)
			this.selectedItem.background.render(g);
	}

	public void tick()
	{
		if(this.parent != null)
		{
			// The parent keeps ticking underneath this window.
			this.parent.tick();
		}
		this.dragger.animate();
		this.scroller.animate();
		if(this.selectedItem != null)
		{
			// The bubble background receives the current scroll target and range every tick.
			this.selectedItem.background.setScroll(this.scroller.target, scroller.maxPosition);
		}
		// Like the check above, this line tests selectedItem for null first.
		if(this.selectedItem != null && this.selectedItem.inputBox != null) {
			this.selectedItem.inputBox.tick();
		}
		super.tick();
	}

	public final void onInput(int value)
	{
		if(this.selectedItem != null && this.selectedItem.inputBox != null) {
			// Keys reach the input box before the page handles them.
			this.selectedItem.inputBox.onInput(value);
		}
		super.onInput(value);
	}

	public void useSideItem()
	{
		int prevSelected = this.selectedIndex;
		// Keys 4 and 6 step between tabs within range. Keys 2 and 8 move the scroller one line,
		// clamped to 0 through maxPosition. Because of the else-if chain, only one key is handled
		// per call, and clearing the held flag makes each press count once.
		if(PirateWarCanvas.keyHeld[4])
		{
			PirateWarCanvas.clearKeyHeldOne(4);
			if(this.selectedIndex > 0)
				selectedIndex--;
		} else
		if(PirateWarCanvas.keyHeld[6])
		{
			PirateWarCanvas.clearKeyHeldOne(6);
			if(this.selectedIndex < this.items.size() - 1)
				selectedIndex++;
		} else
		if(PirateWarCanvas.keyHeld[2])
		{
			PirateWarCanvas.clearKeyHeldOne(2);
			this.scroller.position -= PirateWarCanvas.lineHeight;
			if(this.scroller.position < 0)
				this.scroller.position = 0;
		} else
		if(PirateWarCanvas.keyHeld[8])
		{
			PirateWarCanvas.clearKeyHeldOne(8);
			this.scroller.position += PirateWarCanvas.lineHeight;
			if(this.scroller.position > this.scroller.maxPosition)
				this.scroller.position = this.scroller.maxPosition;
		}
		if(prevSelected != this.selectedIndex)
		{
			this.selectIndex(this.selectedIndex);
			// Pans the tab strip so the centre of the selected tab lines up with the middle of the
			// window width.
			this.dragger.setPosition((this.innerX + this.selectedIndex * this.itemWidth / 2 + this.itemWidth / 2) - this.width / 2);
		}
        TabbedWindow itemmenu = this;
        super.useSideItem();
        itemmenu.updateSoftKeys();
	}

	public final void tickBase()
	{
		// Runs only the base page's side-item handling, without the tab and scroll keys.
		super.useSideItem();
	}

	public void updateSideButtons()
	{
		this.dragger.stepY();
		this.scroller.stepX();


        if(PirateWarCanvas.isTappedIn(posX + headerSize/2, posY, width - headerSize, headerSize + (padding << 1)))
		{
			// tabs after the selected one are drawn shifted by half a tab
			int offset = this.dragger.target + PirateWarCanvas.pointerX - this.innerX;
			// Converts the tap into a half-tab slot. Slots after the selected tab are one lower
			// because the selected tab spans two. With itemWidth 60 and selectedIndex 1, offset
			// 100 gives slot 3, which is tab 2, while offset 70 gives slot 2, which is the
			// selected tab.
			int targetIndex = offset / (this.itemWidth/2);
			if( targetIndex > this.selectedIndex)
				targetIndex -= 1;
			if(offset >= 0 && targetIndex >= 0 && targetIndex < this.items.size())
				if(targetIndex != this.selectedIndex)
				{
					selectIndex(targetIndex);
				}

		}
        if(selectedItem != null && selectedItem.inputBox != null) {
            selectedItem.inputBox.updateSideButtons();
        }
        super.updateSideButtons();
	}

	public final void resetScroll()
	{
		// The pan range is the width of all tabs plus the selected tab's extra half, minus
		// innerWidth.
		this.dragger = new Scroller(this.posX, this.posY, this.innerWidth, headerSize + (this.padding << 1), 0, 0, (this.items.size() + 1) * this.itemWidth / 2 - this.innerWidth, true);
	}

	public final void updateScroll(int autoSelectLast, byte resetScrollType)
	{
		// This is the height left for lines once the input box is subtracted.
		int contentOffset = this.innerHeight;
		if(selectedItem.inputBox != null) {
			contentOffset -= this.selectedItem.inputBox.height;
		}
		if(this.selectedItem != null)
		{
			if(resetScrollType == 1)
			{
				// flag stays 0 when the view is at the top or bottom. It becomes 1 when the view
				// is more than innerHeight above the bottom, and 2 when it is closer than that.
				int flag = 0;
				int selectedScrollPos = this.scroller.position;
				if(selectedScrollPos != 0 && selectedScrollPos != this.scroller.maxPosition)
					if(selectedScrollPos < this.scroller.maxPosition - innerHeight)
						flag = 1;
					else
						flag = 2;
				if(this.scroller == null) {
					this.scroller = new Scroller(innerX, innerY, innerWidth, contentOffset, 0, 0, this.selectedItem.lines.size() * PirateWarCanvas.lineHeight - contentOffset, true);
				} else {
					// The range is recomputed for the new line count and floored at zero.
					this.scroller.maxPosition = this.selectedItem.lines.size() * PirateWarCanvas.lineHeight - contentOffset;
					if(this.scroller.maxPosition < 0)
						this.scroller.maxPosition = 0;
				}
				if(flag == 0) {
					// A view at either end jumps to the new bottom.
					this.scroller.setPosition(this.scroller.maxPosition);
				}
				else if(flag == 1)
				{
					this.scroller.setPosition(selectedScrollPos);
					// Setting target as well keeps a far-up view exactly where the reader left it.
					this.scroller.target = selectedScrollPos;
				} else if(flag == 2)
					this.scroller.setPosition(selectedScrollPos + autoSelectLast * PirateWarCanvas.lineHeight);
			} else if(resetScrollType == 0)
			{
				// Type 0 builds a fresh scroller and snaps both position and target to the bottom.
				this.scroller = new Scroller(innerX, innerY, innerWidth, contentOffset, 0, 0, this.selectedItem.lines.size() * PirateWarCanvas.lineHeight - contentOffset, true);
				this.scroller.setPosition(this.scroller.maxPosition);
				this.scroller.target = this.scroller.maxPosition;
			}
		}
	}

	public final void addEntry(String subjectId, String senderName, String text, byte replyId, boolean autoSelectLast)
	{
		// Null text is ignored. Empty text adds no lines and no notice, but still finds or creates
		// the tab.
		if(text == null)
			return;
		if(text.length() > 0)
		{
			String msgSource = text;
			// The notice shows only the first wrapped line, with "..." added when more lines
			// follow.
			String msgParts[] = TextStyle.TextRenderer.wrapText(msgSource, ContactPanel.slotWidth - 50);
			msgSource = msgParts[0];
			if(msgParts.length > 1)
				msgSource = (new StringBuffer()).append(msgSource).append("...").toString();
			Message.post(-1, (byte)2, subjectId, msgSource, 0);
		}
		for(int i = 0; i < this.items.size(); i++)
		{
			MessageBubble item = (MessageBubble)this.items.get(i);
			// Only the first tab whose text equals subjectId receives the lines.
			if(item.text.compareTo(subjectId) == 0)
			{
				if(autoSelectLast)
					this.selectedIndex = i;
				if(text.length() > 0)
					item.addTextLines((new StringBuffer()).append(senderName).append(text).toString(), subjectId);
				return;
			}
		}

		MessageBubble newItem = new MessageBubble(subjectId, replyId);
		if(text.length() > 0) {
            newItem.addTextLines((new StringBuffer()).append(senderName).append(text).toString(), subjectId);
        }
		this.items.add(newItem);
		if(autoSelectLast) {
            this.selectedIndex = this.items.size() - 1;
        }
		if(!PirateWarCanvas.hasPointerEvents) {
		    if(this.items.size() == 1) {
		        headerButton.label = Strings.close;
            }
		    else {
		        headerButton.label = Strings.menu;
            }
        }
		// The dragger range only changes once the tabs overflow the inner width.
		int dragDistance = (this.items.size() + 1) * this.itemWidth / 2 - innerWidth;
		if(dragDistance  > 0) {
		    dragger.maxPosition = dragDistance;
        }
	}

	public void selectIndex(int selectedIndex)
	{
		this.selectedIndex = selectedIndex;
		// An out-of-range index is still stored, but selectedItem keeps its old value.
		if(selectedIndex >= 0 && selectedIndex < this.items.size())
			this.selectedItem = (MessageBubble)this.items.get(selectedIndex);
		else
			return;
		if(PirateWarCanvas.taskPanel != null && PirateWarCanvas.taskPanel.items != null)
			for(int i = 0; i < PirateWarCanvas.taskPanel.items.size(); i++)
			{
				Message message = (Message)PirateWarCanvas.taskPanel.items.get(i);
				// Clears unread on the first kind-2 task message with this tab's name, which is
				// the kind addEntry posts.
				if(message.name.compareTo(this.selectedItem.text) == 0 && message.kind == 2)
				{
					message.unread = false;
					break;
				}
			}

		// Clearing delayed stops the tab from blinking.
		this.selectedItem.delayed = false;
		updateScroll(0, (byte)0);

		TabbedWindow parentMenu = this;
		// In touch-control mode, the tab's input box gets focus and the reply button becomes
		// pending. Without pointer events, the hover also moves to the box's default focus. Tabs
		// without a box clear both.
		if(PirateWarCanvas.isTouchControlEnabled() && parentMenu.selectedItem != null)
        {
            if(parentMenu.selectedItem.inputBox != null)
            {
                if(!PirateWarCanvas.hasPointerEvents)
                {
                    parentMenu.hoverTarget = parentMenu.selectedItem.inputBox.defaultFocus;
                }
                parentMenu.selectedItem.inputBox.setFocused(true);
                parentMenu.pendingButton = parentMenu.rightButton5;
            } else
            {
            	parentMenu.hoverTarget = null;
            	parentMenu.pendingButton = null;
            }
        }

	}
}
