/*
 * RankingWindow is a paged list dialog whose zero-based page number is slotIndex. The next and
 * previous buttons send a request for the neighbouring page with listType. onConfirm and onSelect
 * build popup menus whose buttons depend on listType, on whether pointer input exists and on the
 * chosen entry. drawItem draws each row as a rank badge beside a wide bar, using an item layout
 * for listType 6 and a name and equipment layout otherwise.
 */
package unnamed;

import com.dorverio.onepiece.Graphics2;
import com.dorverio.onepiece.ObjectList;
import com.dorverio.onepiece.SpriteImage;
import com.dorverio.onepiece.TextStyle;

public final class RankingWindow extends ListDialog
{
	private MenuItem itemButton;
	private MenuItem sellButton;
	private MenuItem useButton2;
	/**
	 * Zero-based page shown to the user as slotIndex + 1.
	 */
	private byte slotIndex;
	public static RankingWindow instance;

	static {
		Static.regClass(33);
		cinitclone();
	}

	public RankingWindow(final byte type, final ObjectList list, final String s, final byte slotIndex) {
		super(type, list, s, 200, 180);
		this.slotIndex = slotIndex;
		// Ids 12, 13 and 14 come back to onPress when these buttons are chosen.
		this.itemButton = new MenuItem(Strings.nextPageLabel, 12, this);
		this.sellButton = new MenuItem(Strings.previousPageLabel, 13, this);
		this.useButton2 = new MenuItem(Strings.listActionLabel, 14, this);
		if (PirateWarCanvas.hasPointerEvents) {
			// On pointer devices the cancel button moves just above the panel's top-right corner,
			// at panelX + panelWidth - 14, and starts out active.
			this.cancelButton.setup(this.panelX + 20 + this.panelWidth - 34, this.panelY - 10, MenuPanel.headerFont, "");
			this.activeButton = this.cancelButton;
		}
		this.initList(PirateWarCanvas.menuHeight + 12, this.items);
	}

	@Override
	public final void onPress(final int n, final int n2) {
		switch (n) {
			case 12: {
				// The request carries slotIndex ± 1 without changing slotIndex here, so from page
				// index 2 the next and previous buttons send 3 and 1.
				GamePacketSender.getInstance().sendByteShortByte((byte)3, this.listType, (byte)(this.slotIndex + 1));
				break;
			}
			case 13: {
				GamePacketSender.getInstance().sendByteShortByte((byte)3, this.listType, (byte)(this.slotIndex - 1));
				break;
			}
			case 14: {
				// The list action only starts the loading indicator and sets showLoading; no
				// packet is sent from here.
				PirateWarCanvas.worldScreen.loadingIndicator.start();
				this.showLoading = true;
				break;
			}
			default: {
				super.onPress(n, n2);
				break;
			}
		}
	}

	@Override
	public final void onSelect() {
		if (this.entries.size() == 0) {
			return;
		}
		this.selected = (Message)this.entries.get(this.selectedIndex);
		// The hero's own entry gets no popup; other entries get info only when source is 1 and
		// back only for listType 2, and no popup opens if neither applies.
		if (this.selected != null && this.selected.messageId != BattleScreen.hero.typeId) {
			final ObjectList list = new ObjectList();
			if (this.selected.source == 1) {
				list.add(this.infoButton);
			}
			if (this.listType == 2) {
				list.add(this.backButton);
			}
			if (list.size() > 0) {
				PirateWarCanvas.popupB.show(list, 2, this.selected.name);
			}
		}
	}

	@Override
	public final void onConfirm() {
		final ObjectList list = new ObjectList();
		String popupTitle = Strings.menuTitle;
		if (this.entries.size() > 0) {
			this.selected = (Message)this.entries.get(this.selectedIndex);
			// The info entry and the entry's name as title are only used without pointer input;
			// otherwise the title stays the generic menu title.
			if (this.selected != null && !PirateWarCanvas.hasPointerEvents) {
				list.add(this.infoButton);
				popupTitle = this.selected.name;
			}
		}
		// Page buttons appear for list types 4, 6 and 7; type 2 gets the list action instead.
		if (this.listType == 7 || this.listType == 6 || this.listType == 4) {
			list.add(this.itemButton);
			list.add(this.sellButton);
		}
		else if (this.listType == 2) {
			list.add(this.useButton2);
			if (!PirateWarCanvas.hasPointerEvents) {
				list.add(this.backButton);
			}
		}
		PirateWarCanvas.popupB.show(list, 2, popupTitle);
	}

	@Override
	public final void drawItem(final Graphics2 graphics, final Message item, final int n, int n2, int n3, final int n4) {
		if (item == null) {
			return;
		}
		graphics.setColor(-4942486);
		// Each row is an outer-colour badge and bar with an inner colour inset by one pixel,
		// leaving a 4-pixel gap between the badge and the bar.
		graphics.fillRect(n, n2 - 1, 28, 29);
		graphics.fillRect(n + 32, n2 - 1, this.panelWidth - 32 - 60, 29);
		graphics.setColor(-7373732);
		graphics.fillRect(n + 1, n2, 26, 27);
		graphics.fillRect(n + 32 + 1, n2, this.panelWidth - 34 - 60, 27);
		// Amounts 0 to 2 draw icon frames 0 to 2 and amounts 3 to 9 share frame 3; the icon sheet
		// is loaded the first time it is needed, in 24x24 frames.
		if (item.amount < 10) {
			if (GameHud.sprite33 == null) {
				GameHud.sprite33 = new FrameImage(SpriteImage.loadFromResource("/interface/icontop.png"), 24, 24);
			}
			else if (item.amount < 3) {
				GameHud.sprite33.drawFrame(item.amount, n + 14, n2 + 14, 0, 3, graphics);
			}
			else {
				GameHud.sprite33.drawFrame(3, n + 14, n2 + 14, 0, 3, graphics);
			}
		}
		else {
			// From 10 upward the value is drawn as a number plus one, so amount 12 shows 13.
			TextStyle.NumberStyle.draw(graphics, new StringBuffer().append(item.amount + 1).toString(), n + 14, n2 + 8, 2);
		}
		n3 = n + 32;
		// listType 6 rows show an item icon, name and text, then return before the name and
		// equipment layout.
		if (this.listType == 6) {
			final PositionRef icon;
			if ((icon = ItemInfo.loadIcon(item.typeId)) != null && icon.item != null) {
				graphics.drawImage(icon.item, n3 + 10, n2 + 8, 3);
			}
			TextStyle.NameStyle.draw(graphics, item.name, n3 + 20, n2 + 2, 0);
			TextStyle.IconRenderer.draw(graphics, item.text, n3 + 2, n2 + 1 + PirateWarCanvas.lineHeight, 0);
			return;
		}
		final String name = item.name;
		GameHud.sprite11.drawFrame(item.source, n3 + 25, n2 + 5, 0, 3, graphics);
		if (item.pinned) {
			GameHud.drawLargeText(graphics, name, n3 + 31, n2, 0, 0, 7);
		}
		else {
			TextStyle.NameStyle.draw(graphics, name, n3 + 30, n2, 0);
		}
		TextStyle.IconRenderer.draw(graphics, item.text, n3 + 25, n2 + PirateWarCanvas.lineHeight, 0);
		// Equipment parts are drawn 32 pixels below the row's vertical middle.
		Actor.drawEquipmentParts(graphics, item.rewardA, item.rewardB, item.rewardC, n3 + 10, n2 + this.rowHeight / 2 + 32, 0);
	}

	@Override
	public final void drawFrame(final Graphics2 graphics) {
		// The back panel reaches 20 pixels above panelY to fit the title.
		GameHud.drawBackPanel(graphics, this.panelX, this.panelY - 20, this.panelWidth, this.panelHeight + 20, 1);
		TextStyle.TitleStyle.draw(graphics, this.title, this.panelX + this.panelWidth / 2, this.panelY + PirateWarCanvas.menuHeight / 2 + 3, 2);
		TextStyle.NameStyle.draw(graphics, new StringBuffer().append(Strings.pageLabel).append(this.slotIndex + 1).toString(), this.panelX + this.panelWidth / 2, this.panelY + this.panelHeight - PirateWarCanvas.menuHeight / 2 - 20, 2);
	}

	@Override
	public final void drawHighlight(final Graphics2 graphics, final int n, int n2, final int n3) {
		graphics.setColor(-4840926);
		// The highlight is one pixel wider and taller than the row boxes, so it shows as a frame
		// behind the selected row.
		graphics.fillRect(n, n2 + this.selectedIndex * this.rowHeight, 29, 30);
		graphics.fillRect(n + 31, n2 + this.selectedIndex * this.rowHeight, this.panelWidth - 32 - 60 + 1, 30);
	}

	public static void clears() {
		RankingWindow.instance = null;
	}

	public static void cinitclone() {
	}
}
