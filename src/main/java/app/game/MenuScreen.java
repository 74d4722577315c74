/*
 * Builds and runs a popup for a Mail record with a name, an id, a portrait and stats. The
 * constructor picks which action entries to show from whether the record's name equals
 * BattleScene.player.name and from Player.cutscene, then lays them out. Each TextSprite carries a
 * numeric action code that comes back to onPointerPress, which sends a packet through
 * ServerPacketSender, opens a sub-list, shows a message or text dialog, or closes popups. reset
 * runs each tick: it only shrinks while closing, otherwise it grows the box, reads keys on
 * touch-support devices, and then handles touch.
 */
package app.game;

import com.dorverio.onepiece3.Canvas2;
import com.dorverio.onepiece3.FontLoader;
import com.dorverio.onepiece3.ObjectList;
import com.dorverio.onepiece3.Screen;

public final class MenuScreen extends PopupDialog
{
	/**
	 * May be null: the constructor then returns early and builds no entries, and the draw skips
	 * the details block.
	 */
	private Mail menuData;
	private int buttonWidth;
	/**
	 * Each field keeps the sprite for one action code so that sub-lists can reuse it: first 2,
	 * second 10, third 8, fourth 4, fifth 5, sixth 6, seventh 7, eleventh 11, twelfth 12,
	 * fourteenth 14, fifteenth 15.
	 */
	private TextSprite firstEntry;
	private TextSprite secondEntry;
	private TextSprite thirdEntry;
	private TextSprite fourthEntry;
	private TextSprite fifthEntry;
	private TextSprite sixthEntry;
	private TextSprite seventhEntry;
	private TextSprite eleventhEntry;
	private TextSprite twelfthEntry;
	private TextSprite fourteenthEntry;
	private TextSprite fifteenthEntry;
	/**
	 * Created on the first code 15 and reused later with its text cleared; code 16 sends its text.
	 */
	private ChoiceDialog dialog;

	public MenuScreen(final Mail menuData)
	{
		this.buttonWidth = 120;
		this.menuData = menuData;
		if (menuData == null)
		{
			return;
		}
		// items5 holds the top-level buttons. For another name only codes 4 and 2 are shown, and
		// the other entries built here appear only in the code 2 and 8 sub-lists.
		this.items5.clear();
		this.mainButton = new TextSprite(Strings.e, 1, this);
		if (menuData.name.compareTo(BattleScene.player.name) != 0)
		{
			this.firstEntry = new TextSprite(Strings.aa, 2, this);
			this.secondEntry = new TextSprite(Strings.eR, 10, this);
			this.fourthEntry = new TextSprite(Strings.eS, 4, this);
			this.fifthEntry = new TextSprite(Strings.cK, 5, this);
			this.sixthEntry = new TextSprite(Strings.ap, 6, this);
			this.seventhEntry = new TextSprite(Strings.an, 7, this);
			this.thirdEntry = new TextSprite(Strings.eT, 8, this);
			this.items5.add(this.fourthEntry);
			this.items5.add(this.firstEntry);
		}
		else
		{
			// Cutscene 0 shows codes 14 and 15, cutscene 1 shows 14, 11 and 15, and any other
			// value shows only 11; code 12 is always added after them.
			if (Player.cutscene == 0)
			{
				this.fourteenthEntry = new TextSprite(Strings.ft, 14, this);
				this.items5.add(this.fourteenthEntry);
				this.fifteenthEntry = new TextSprite(Strings.cj, 15, this);
				this.items5.add(this.fifteenthEntry);
			}
			else if (Player.cutscene == 1)
			{
				this.fourteenthEntry = new TextSprite(Strings.ft, 14, this);
				this.items5.add(this.fourteenthEntry);
				this.eleventhEntry = new TextSprite(Strings.eU, 11, this);
				this.items5.add(this.eleventhEntry);
				this.fifteenthEntry = new TextSprite(Strings.cj, 15, this);
				this.items5.add(this.fifteenthEntry);
			}
			else
			{
				this.eleventhEntry = new TextSprite(Strings.eU, 11, this);
				this.items5.add(this.eleventhEntry);
			}
			this.twelfthEntry = new TextSprite(Strings.fc, 12, this);
			this.items5.add(this.twelfthEntry);
		}
		// On key devices the main button is laid out last with the others. In touch-only mode it
		// is added after layoutButtons and placed by hand at the box's right.
		if (!GameCanvas.touchOnlyFlag)
		{
			this.items5.add(this.mainButton);
		}
		this.width = 160;
		this.height = 120;
		// This checks the cutscene regardless of whose record it is, so cutscene 0 or 1 always
		// adds a row of fontHeight+10.
		if (Player.cutscene == 1 || Player.cutscene == 0)
		{
			this.height += GameCanvas.fontHeight + 10;
		}
		else if (!GameCanvas.touchOnlyFlag)
		{
			this.height += GameCanvas.fontHeight + 10;
		}
		this.posX = Screen.screenWidth - this.width / 2;
		this.posY = Screen.screenHeight - this.height / 2;
		this.rowHeight = 27;
		this.layoutButtons(10, false);
		if (GameCanvas.touchOnlyFlag)
		{
			this.items5.add(this.mainButton);
			this.mainButton.setup(Screen.screenWidth + (this.width - 50) / 2, this.posY - GameCanvas.fontHeight / 2, MenuPanel.primaryMenu, "");
		}
		this.rightSlot = this.mainButton;
	}

	@Override
    public final void onPointerPress(final int a, final int n)
	{
		// a is the action code; n is an extra value that only code 13 sends.
		switch (a)
		{
		case 1:
			GameCanvas.clearPopups();
			break;
		case 2:
		{
			final ObjectList list = new ObjectList();
			list.add(this.fifthEntry);
			list.add(this.sixthEntry);
			list.add(this.seventhEntry);
			if (Player.cutscene == 0 || Player.cutscene == 1)
			{
				list.add(this.thirdEntry);
				list.add(this.secondEntry);
			}
			GameCanvas.itemList.openList(list, 2, this.menuData.name);
			break;
		}
		case 3:
			// The id is cast to short, so ids above 32767 wrap; for example 40000 is sent as
			// -25536.
			ServerPacketSender.getInstance().sendByteStringIntByte((byte)1, this.menuData.name, (short)this.menuData.id, (byte)0);
			GameCanvas.clearPopups();
			break;
		case 4:
			ServerPacketSender.getInstance().sendByteStringIntByte((byte)2, this.menuData.name, (short)this.menuData.id, (byte)0);
			break;
		case 5:
			BattleScene.sendMessage(this.menuData.name);
			break;
		case 6:
			BattleScene.sendChat(this.menuData.name);
			break;
		case 7:
			ServerPacketSender.getInstance().sendByteInt((byte)0, this.menuData.id);
			break;
		case 8:
		{
			final ObjectList list = new ObjectList();
			if (Player.cutscene == 0)
			{
				final TextSprite textSprite = new TextSprite(Strings.eL, 13, 1, this);
				final TextSprite textSprite2 = new TextSprite(Strings.eM, 13, 2, this);
				final TextSprite textSprite3 = new TextSprite(Strings.eN, 13, 10, this);
				list.add(textSprite);
				list.add(textSprite2);
				list.add(textSprite3);
			}
			if (Player.cutscene == 1)
			{
				final TextSprite textSprite2 = new TextSprite(Strings.eM, 13, 2, this);
				final TextSprite textSprite3 = new TextSprite(Strings.eN, 13, 10, this);
				list.add(textSprite2);
				list.add(textSprite3);
			}
			GameCanvas.itemList.openList(list, 2, this.menuData.name);
			break;
		}
		case 9:
			ServerPacketSender.getInstance().sendByteStringIntByte((byte)4, "", (short)this.menuData.id, (byte)0);
			GameCanvas.clearPopups();
			break;
		// Codes 10 and 11 only ask for confirmation: their buttons fire codes 3 and 9, which send
		// the request.
		case 10:
			GameCanvas.showMessage(Strings.eV + this.menuData.name + " " + Strings.eW, new TextSprite(Strings.eR, 3, this), true);
			break;
		case 11:
			GameCanvas.showMessage(Strings.eV + Strings.eW, new TextSprite(Strings.eU, 9, this), true);
			break;
		case 12:
			ServerPacketSender.getInstance().sendByteStringIntByte((byte)15, "", 0, (byte)0);
			GameCanvas.clearPopups();
			break;
		case 13:
			ServerPacketSender.getInstance().sendByteStringIntByte((byte)3, this.menuData.name, (short)this.menuData.id, (byte)n);
			break;
		case 14:
		{
			// Closes this popup and opens an ItemMenu whose entry is a TownMenu built from
			// Player.queueA.
			GameCanvas.clearPopups();
			GameCanvas.itemMenu = new ItemMenu(MenuPanel.panelX, (byte)0);
			final ObjectList entries = new ObjectList();
			GameCanvas.itemMenu.highlighted = true;
			(GameCanvas.activeMenu = new TownMenu(Strings.ft, Player.queueA, (byte)4, MenuPanel.panelX)).buildMenu();
			entries.add(GameCanvas.activeMenu);
			GameCanvas.itemMenu.setEntries(entries);
			GameCanvas.itemMenu.cursor = 0;
			GameCanvas.itemMenu.setEntries(GameCanvas.overlay);
			GameCanvas.itemMenu.state = 1;
			GameCanvas.itemMenu.syncCurrentItem();
			break;
		}
		case 15:
		{
			if (this.dialog == null)
			{
				this.dialog = new ChoiceDialog();
				final TextSprite textSprite4 = new TextSprite(Strings.d, 16, this);
				this.dialog.showMessage(Strings.ck, textSprite4, false, Strings.cj);
			}
			else
			{
				this.dialog.textBox.setText("");
			}
			GameCanvas.showDialog(this.dialog);
			break;
		}
		case 16:
			// dialog exists here because code 16 is fired only by the button created in case 15.
			ServerPacketSender.getInstance().sendByteString((byte)1, this.dialog.textBox.getText());
			GameCanvas.clearPopups();
			break;
		}
	}

	@Override
    public final void updateAndDraw(final Canvas2 canvas)
	{
		GameCanvas.beginDraw(canvas);
		final int n3 = this.posY + 4;
		final int n = this.posX + this.padding * 3;
		// The frame is 10 px wider than maxWidth and extends 32 px above posY to hold the title
		// bar.
		this.drawDialogFrame(canvas, this.posX - 5, this.posY - 32, this.maxWidth + 10, this.height + 44, this.maxWidth + 10);
		canvas.setColor(-805042);
		canvas.fillRoundRect(this.posX + this.width / 2 - this.buttonWidth / 2, this.posY - 20, this.buttonWidth, 16, 4, 4);
		ItemBar.drawOutlinedText(canvas, Strings.z, this.posX + this.maxWidth / 2, this.posY - 18, 2, 6, 5);
		if (this.menuData != null)
		{
			Actor.drawPortrait(canvas, this.menuData.sprite, this.menuData.frame, this.menuData.palette, n + (this.padding << 1), n3 + this.padding + 45, 2);
			ItemBar.drawOutlinedText(canvas, this.menuData.name, n + (this.padding << 1) + 16, n3 + this.padding / 2, 0, 0, 7);
			FontLoader.fontSet.drawText(canvas, Mail.typeLabel(this.menuData.kind), n + (this.padding << 1) + 16, n3 + GameCanvas.lineHeight - 1, 0);
			FontLoader.fontSet.drawText(canvas, Strings.eQ + ": " + this.menuData.level, n, n3 + (GameCanvas.lineHeight << 1) - 1, 0);
			FontLoader.fontSet.drawText(canvas, Strings.eO + ": " + this.menuData.power, n, n3 + GameCanvas.lineHeight * 3 - 1, 0);
			FontLoader.fontSet.drawText(canvas, Strings.eP + ": " + this.menuData.defense, n, n3 + (GameCanvas.lineHeight << 2) - 1, 0);
			final String s = Strings.fc + ": " + this.menuData.gold + " " + Strings.bw;
			final int n4 = n3 + GameCanvas.lineHeight * 5;
			FontLoader.fontSet.drawText(canvas, s, n, n4 - 1, 0);
		}
		if (this.items5 != null)
		{
			for (int i = 0; i < this.items5.size(); ++i)
			{
				final TextSprite textSprite;
				(textSprite = (TextSprite)this.items5.get(i)).render(canvas, textSprite.posX, textSprite.posY);
			}
		}
	}

	@Override
    public final void reset()
	{
		// While closing, only the shrink runs, so input is ignored during the close.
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
		if (GameCanvas.isKeyPairPressed(0))
		{
			// Left and right wrap around: with 4 entries, moving left from 0 goes to 3 and moving
			// right from 3 goes to 0.
			if (this.selectedIndex4 > 0)
			{
				--this.selectedIndex4;
			}
			else
			{
				this.selectedIndex4 = this.items5.size() - 1;
			}
			GameCanvas.clearKeyPair(0);
		}
		else if (GameCanvas.isKeyPairPressed(2))
		{
			if (this.selectedIndex4 < this.items5.size() - 1)
			{
				++this.selectedIndex4;
			}
			else
			{
				this.selectedIndex4 = 0;
			}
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
		if (GameCanvas.hasTouchSupport())
		{
			// skip entries without a label
			if (this.selectedIndex4 >= 0 && this.selectedIndex4 < this.items5.size() && ((TextSprite)this.items5.get(this.selectedIndex4)).label.length() == 0)
			{
				this.selectedIndex4 = 0;
			}
			for (int i = 0; i < this.items5.size(); ++i)
			{
				final TextSprite textSprite = (TextSprite)this.items5.get(i);
				if (i == this.selectedIndex4)
				{
					textSprite.hovered = true;
				}
				else
				{
					textSprite.hovered = false;
				}
			}
		}
		this.updateHighlight();
	}

	@Override
    public final void handleSlotTouch()
	{
		super.handleSlotTouch();
		if (this.items5 != null)
		{
			for (int i = 0; i < this.items5.size(); ++i)
			{
				((TextSprite)this.items5.get(i)).handleInput();
			}
		}
	}
}
