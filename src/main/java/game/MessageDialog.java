/*
 * Shows a modal panel in one of several modes: button alerts and menus, a waiting or countdown
 * box, an entry info card, a trade confirmation with scrollable text, a stat list and a titled
 * list of entries. Each show method resets the dialog, stores the mode in the inherited count
 * field, fills items with Widgets, sizes and places the panel, then positions the buttons itself
 * or through layoutItems. Each tick, onTick animates panelWidth toward targetWidth, reads keys in
 * handleLeftInput and refreshes hover, while update draws the mode's frame and text clipped to
 * panelWidth and then every widget. onScroll handles the action codes the widgets are built with
 * (0, 1, 2, 5, -1); code 2 sets closing, so the panel shrinks before closeDialog drops it.
 */
package game;

import com.dorverio.onepiece2.ActorList;
import com.dorverio.onepiece2.Canvas2;
import com.dorverio.onepiece2.Fonts;
import com.dorverio.onepiece2.GameMidlet;
import com.dorverio.onepiece2.Screen;

public class MessageDialog extends BaseScreen
{
	/**
	 * Spawn point given to effects by addEffect; only showTitledItems moves it, to the panel
	 * centre three line heights above the bottom.
	 */
	private static int effectX;
	private static int effectY;
	/**
	 * Resets the shared statics. Afterwards effects is null, so cinitclone must run again before
	 * addEffect, reset or onTick touch it.
	 */
	public static void clears() {
		effects = null;
		cursorSprite = pendingSprite = null;
		headerHeight = effectX = effectY = 0;
	}
	
	public int borderSize = 5;	//边框大小
	/**
	 * Buttons of the current dialog; selectedIndex indexes into this list and update renders all
	 * of them.
	 */
	public ActorList items = new ActorList();
	
	/**
	 * The close button built by each show method, also handed to lowerLeftBtn so the soft key
	 * reaches it.
	 */
	public Widget focusItem;
	public Widget spareButton;
	
	public Fonts font = Fonts.normal;
	
	public  int selectedIndex;
	public boolean closing = false;	//正在关闭对话框
	/**
	 * When true, ALERT and MINING frames grow upward by one line height to hold a title band;
	 * reset clears it, and only showTitledItems and showTwoColumnItems set it.
	 */
	private boolean opened = false;
	/**
	 * Only showTrade gives it a scroll range; other modes keep whatever scroller was last
	 * assigned.
	 */
	public MotionTracker scroller = new MotionTracker();
	
	static
	{
		Static.regClass(0x02);
		// Creates the shared effect list when the class loads, so the static addEffect works
		// before any dialog is shown.
		cinitclone();
	}
	
	public String titleText = "";
	private int frameCounter = 0;
	
	/**
	 * Shared by every MessageDialog instance, so reset on any dialog empties it.
	 */
	private static ActorList effects;
	/**
	 * Drawn in PENDING and GAMBLE modes and never assigned here, so it must be set before such a
	 * dialog draws.
	 */
	public  static TiledImage cursorSprite;	//指针精灵
	public  static TiledImage pendingSprite;

	public  static int headerHeight;	//标题高度
	public static void cinitclone() {
		effects = new ActorList();
	}
	
	/**
	 * Drops only one layer: the popup slot if it holds a screen, otherwise the overlay slot,
	 * without checking which slot holds this dialog.
	 */
	public static void closeDialog() {
		if (GameState.popupScreen != null) {
			GameState.popupScreen = null;
		} else {
			GameState.overlayScreen = null;
		}
	}
	
	/**
	 * Current drawn width, moved toward targetWidth by grow and toward 5 by shrink; update clips
	 * to it around the screen centre.
	 */
	public int panelWidth;
	public int targetWidth = 160;	//面板目标宽度
	/**
	 * Per-tick step for grow and shrink. reset does not restore it, so it carries over between
	 * dialogs.
	 */
	private int slideSpeed = 6;
	
	//添加效果移动物
	public static void addEffect(Actor effect) {
		// A null effect is ignored; otherwise it starts at the stored spawn point and is updated
		// and drawn with the shared list.
		if (effect != null) {
			effect.posX = effectX;
			effect.posY = effectY;
			effects.add(effect);
		}
	}
	
	/**
	 * Mode values are kept in the inherited count field. Only showMenu, through its type argument,
	 * can set PENDING, COUNTDOWN or GAMBLE.
	 */
	private static final int MODE_ALERT = 0;
	private static final int MODE_PENDING = 1;
	private static final int MODE_NPC = 2;
	private static final int MODE_SHOP = 4;
	private static final int MODE_FORGE = 5;
	
	private static final int MODE_COUNTDOWN = 6;
	private static final int MODE_MINING=7;
	private static final int MODE_GAMBLE = 8;
	/**
	 * Row height for the MINING entry rows; showTwoColumnItems sets it to 22.
	 */
	public int itemHeight;
	public int cursorX;
	/**
	 * MINING entries: element 0 is drawn in the title band, the rest as rows under the text.
	 */
	private ActorList secondaryItems;
	private int layoutX;
	private int layoutSpacing;

	/**
	 * Read by action 1 and by NPC drawing; reset does not clear it.
	 */
	private Message sourceItem;	//焦点Npc
	private String hintText = "";	//提示信息
	private int hintWidth = 0;		//提示信息宽度
	private int hintTimer = 0;		//提示显示计时
	private CountdownClock icon;
	
	/**
	 * Read by action 5 and by SHOP drawing; its lines are built by showTrade.
	 */
	private Item2 tradeSource;	//焦点物品
	/**
	 * Clears input, then acts on the widget's action code. Codes 1, 5 and 11 fall out of the
	 * switch to closeAllPopups after their send; every other case returns, so -1 closes all popups
	 * at once, 2 only starts the shrink, and 0 leaves the dialog open.
	 */
	public void onScroll(int op, int p2)
    {
		GameState.resetInput();
        switch (op)
        {
        case -1:
        	
        	GameState.closeAllPopups();
			return;
		// Action 0 belongs to the open button from showMessage; an empty pendingText does nothing.
		case 0:
            if (pendingText.length() > 0)
            {
                GameMidlet.openUrl(this.pendingText);
            }
			return;
		case 2://关闭对话框
			closing = true;
			// In NPC mode on stage 18 the tutorial hint is also told that the card was dismissed.
			if (count == MODE_NPC && BattleScene.stageId == 18) {
				TutorialHint.onConfirm(false);
			}
			return;
		case 1://确认npc精灵
			// Without an entry nothing is sent and the dialog stays open; the same holds for
			// action 5 without tradeSource.
			if (sourceItem == null) {
				return;
			}
			PacketSender.getInstance().sendByteShortC((byte) 2, this.sourceItem.id);
			break;
		case 5://确认物品
			if (tradeSource != null) {
				PacketSender.getInstance().sendByteShortF((byte) 0, this.tradeSource.requiredLevel);
				break;
			}
			return;
			
        case 11:
			// Closes all popups even when no card is selected, since the break runs either way.
			if (ItemDialog.selectedCard != null) {
				PacketSender.getInstance().sendShortD(ItemDialog.selectedCard.typeId);
			}
			break;
        case 10:
        	GameState.closePopupsOnly();
			// Acts only when the head of the cell queue matches the selected id; the menu cursor
			// is cleared and selectedId set to -1 so the target is not picked twice.
			if (Player.cellQueueHead != null && Player.selectedId == Player.cellQueueHead.spawnId) {
				GameState.currentMenu.opened = false;
				GameState.currentMenu.cursorItem = null;
				Player.cellQueueHead.onTargetSelected((short) Player.cellQueueHead.spawnId);
				Player.selectedId = -1;
			}
        	return;
        default:
        	return;
        }
        GameState.closeAllPopups();
    }

	
	
	/**
	 * Leaves sourceItem, tradeSource, secondaryItems, icon, scroller, font and titleText alone, so
	 * each show method sets what it needs. items.clear() empties whatever list object the dialog
	 * held at that moment.
	 */
	public final void reset() {
		leftBtn = rightBtn = centerBtn = null;
		opened=false;
		frameCounter = 0;
		this.items.clear();
		effects.clear();
		if (BattleScene.hero != null)
			BattleScene.hero.stopMoving();
	}
	
	/**
	 * The title argument becomes the wrapped body text, while text is stored in pendingText for
	 * the open button (action 0). With pending set a close button follows, so two buttons share
	 * one row.
	 */
	public final void showMessage(String title, String text) {
		this.pendingText = text;
		ActorList items = new ActorList();
		items.add(new Widget(Strings.openLabel, 0, this));
		showItems(title, items, true);
	}
	
	/**
	 * Builds an ALERT: text wrapped to width minus 20, buttons in a two-column grid, the first one
	 * selected. With pending set a close button (action 2) is appended.
	 */
	public final void showItems(String text, ActorList items, boolean pending) {
		reset();
		count = MODE_ALERT;
		
		if (items != null) {
			this.items = items;
		} else {
			this.items = new ActorList();
		}
		
		if (pending) {
			this.focusItem = new Widget(Strings.close, 2, this);
			this.items.add(this.focusItem);
			lowerLeftBtn = this.focusItem;
		}
		
		// Only possible when no items were given and pending is false; the popups are closed
		// instead of showing an empty panel.
		if (this.items.size() == 0) {
			GameState.closeAllPopups();//如果接口为空就退出
			return;
		}
		
			// The width is the screen width minus 30, capped at
			// 200. For example, a 240-wide screen gives 210, which is capped to 200.
			this.width = Screen.logicalWidth - 30;
			if (this.width > 200) {
				this.width = 200;
			}
			targetWidth = width;
			// With no popup screen showing, the panel starts 5 wide and grow widens it each tick;
			// over an existing popup it appears at full width.
			if(GameState.popupScreen==null)this.panelWidth=5;
			else this.panelWidth = targetWidth;
		
		int itemCount = this.items.size();
		this.labels = this.font.wrap(text, this.width - 20);
		// Two buttons per row, so rows are (itemCount - 1) / 2 + 1: three items give 2 rows, and
		// with 2 text lines the height is 2 * fontHeight + headerHeight + 2 * (defaultHeight + 5).
		this.height = GameState.fontHeight * this.labels.length + headerHeight + ((itemCount - 1) / 2 + 1) * (Widget.defaultHeight + 5);
		
		this.posX = Screen.halfWidth - this.width / 2;
		// The panel's lower edge always sits two line heights plus 5 pixels above the screen
		// bottom, whatever its height.
		this.posY = Screen.logicalHeight - GameState.lineHeight * 2 - this.height - 5;	
		
		layoutItems(0, false);
	}
	
	/**
	 * On touch screens it sets opened and titleText so a title band is drawn, sizes for a single
	 * button row whatever the item count, and places all buttons side by side one line height
	 * above the bottom. Without touch it falls back to showItems, which ignores title.
	 */
	public final void showTitledItems(String text, ActorList items, boolean pending, String title) {
		if (GameState.hasTouch) {
		reset();
		count = MODE_ALERT;
		opened=true;
		titleText = title;
		
		if (items != null) {
			this.items = items;
		} else {
			this.items = new ActorList();
		}
		
			this.width = Screen.logicalWidth - 30;
			if (this.width > 200) {
				this.width = 200;
			}
			targetWidth = width;
			if(GameState.popupScreen==null)this.panelWidth=5;
			else this.panelWidth = targetWidth;
		
		int itemCount = this.items.size();
		this.labels = this.font.wrap(text, this.width - 20);
		this.height = GameState.fontHeight * this.labels.length + headerHeight + (Widget.defaultHeight + 5);
		
		this.posX = Screen.halfWidth - this.width / 2;
		this.posY = Screen.logicalHeight - GameState.lineHeight * 2 - this.height - 5;
		
		// The buttons are centered on Screen.halfWidth. An even count is shifted half a button width
		// so the middle gap falls on the center. For example, 2 buttons of width 60 start at
		// centerX - 60 + 30.
		int shift = ((itemCount % 2) == 0) ? Widget.defaultWidth / 2 : 0;
		int row = 0;
		for(int i=0;i<itemCount;i++,row++){
			Widget e=(Widget)this.items.get(i);
			e.hovered=false;
			e.setLabelAndSprite(Screen.halfWidth - Widget.defaultWidth * (this.items.size() / 2) + row * Widget.defaultWidth + shift, this.posY + this.height - GameState.lineHeight, null, e.label);
			if(i==0&&GameState.isTouchAllowed())e.hovered=true;
		}
		// This close button is an icon (leftBar sprite, empty label) at the right end of the title
		// band, outside the row; key navigation sends selection back to index 0 when it lands on
		// an empty label.
		if(pending){//添加一个确定按钮
			this.focusItem = new Widget(Strings.close, 2, this);
			this.focusItem.setLabelAndSprite(Screen.halfWidth+(this.width-50)/2, this.posY - GameState.lineHeight / 2+7, MenuPanel.leftBar, "");
			this.items.add(this.focusItem);
			lowerLeftBtn = this.focusItem;
		}
		} else {
			showItems(text, items, pending);
		}
		effectX = this.posX + this.width / 2;
		effectY = this.posY + this.height - GameState.lineHeight * 3;
	}
	
	/**
	 * count takes type directly, and the panel opens at full width with no slide-in. Height holds
	 * the text, one button height only when pending, a fixed 28 and headerHeight.
	 */
	public final void showMenu(String text, ActorList items, boolean pending, byte type, int time) {
		reset();
		count = type;
		
		if (items != null) {
			this.items = items;
		} else {
			this.items = new ActorList();
		}
		
		if (pending) {
			this.focusItem = new Widget(Strings.close, 2, this);
			this.items.add(this.focusItem);
			lowerLeftBtn = this.focusItem;
		}
		
			this.width = Screen.logicalWidth - 30;
			if (this.width > 200) {
				this.width = 200;
			}
			targetWidth = width;
			this.panelWidth = targetWidth;
		
		this.labels = this.font.wrap(text, this.width - 20);
		this.height = GameState.fontHeight * this.labels.length + (pending ? (Widget.defaultHeight) : 0) + (28) + headerHeight;
		
		// A positive time adds 24 pixels for the clock. In COUNTDOWN mode, onTick closes the
		// dialog when icon is null or its seconds reach 0.
		if (time > 0) {
			this.height += 24;
			this.icon = new CountdownClock();
			this.icon.setSeconds(time);
		}
		
		this.posX = Screen.halfWidth - this.width / 2;
		this.posY = Screen.logicalHeight - GameState.lineHeight * 2 - this.height - 5;
		
		int itemCount = this.items.size();
		
		int shift = ((itemCount % 2) == 0) ? Widget.defaultWidth / 2 : 0;
		int row = 0;
		for(int i=0;i<itemCount;i++,row++){
			Widget e=(Widget)this.items.get(i);
			e.hovered=false;
			e.setLabelAndSprite(Screen.halfWidth - Widget.defaultWidth * (this.items.size() / 2) + row * Widget.defaultWidth + shift, this.posY + this.height - GameState.lineHeight, null, e.label);
			if(i==0&&GameState.isTouchAllowed())e.hovered=true;
		}
		
		// layoutItems places every button again in the two-column grid and selects the first one,
		// so the grid positions are the ones shown.
		layoutItems(0, false);
	}
	
	/**
	 * Builds the MINING view from items1 as secondaryItems; items holds only the close button.
	 * itemHeight is 22 and the width is capped at 180 instead of 200.
	 */
	public final void showTwoColumnItems(String text, ActorList items1, ActorList items2, boolean pending) {
		reset();
		count = MODE_MINING;
		opened=true;
		this.secondaryItems = items1;
		this.items = new ActorList();
		
		this.focusItem = new Widget(Strings.close, 2, this);
		this.items.add(this.focusItem);
		lowerLeftBtn = this.focusItem;
		if (this.items.size() == 0) {
			GameState.closeAllPopups();
			return;
		}
		//确定条目位置
		itemHeight=22;
			this.width = Screen.logicalWidth - 30;
			if (this.width > 180) {
				this.width =180;
			}
			targetWidth = width;
			if(GameState.popupScreen==null)this.panelWidth=5;
			else this.panelWidth = targetWidth;
			int itemCount = this.items.size();//确定焦点物品数目
			this.labels = this.font.wrap(text, this.width - 20);
			// Adds one 22-pixel row per entry after the first, plus 5 and the button rows: 4
			// entries with the single close button give 3 * 22 + 5 + (defaultHeight + 5) below the
			// text.
			this.height = GameState.fontHeight * this.labels.length + (secondaryItems.size() - 1) * itemHeight + (5+(Widget.defaultHeight + 5) * ((itemCount - 1) / 2 + 1));
			this.posX = Screen.halfWidth - this.width / 2;
			this.posY = Screen.logicalHeight - GameState.lineHeight * 2 - this.height - 5;
			layoutItems(0, false);
		
	}
	public final void showItemInfo(Message item, boolean left) {
		// Set before reset, which does not clear it; font is forced back to normal since showList
		// may have switched it to gray.
		this.sourceItem = item;
		this.font = Fonts.normal;
		reset();
		count = MODE_NPC;
		this.items = new ActorList();
		this.focusItem = new Widget(Strings.close, 2, this);
		this.focusItem.pressDepth = 1;
		
		// The action button (code 1) appears only for an entry with non-zero category and role
		// when left is false, and goes before close, so the two sit side by side; otherwise close
		// is centred alone.
		if (item.category != 0 && item.role != 0 && !left) {
			Widget task = new Widget(Strings.npcActionLabel, 1, this);
			task.pressDepth = 1;
			this.items.add(task);
		}
		
		this.items.add(this.focusItem);
		lowerLeftBtn = this.focusItem;
		
			this.width = Screen.logicalWidth - 30;
			if (this.width > 160) {
				this.width = 160;
			}
		
		targetWidth = width;
		if(GameState.popupScreen==null)this.panelWidth=5;
		else this.panelWidth = targetWidth;
		int itemCount = this.items.size();
		this.titleText = Strings.npcInfoTitle;
		
		String description;
		// Role 2 shows title and greeting and, when any slot has kind 1 or 2, one mission header
		// plus the note. Other non-zero roles list every kind 1 or 2 slot as name: level/count,
		// preceded once by the map name (except categories 2 and 3) and a list header.
		if (item.role != 0) {
			if (item.role == 2) {
			StringBuffer buffer = new StringBuffer(String.valueOf(item.title));
			buffer.append("\n").append(item.greeting);
			boolean hasMission = false;
			for (int i = 0; i < item.buffer.size(); i++) {
				ItemSlot slot = (ItemSlot) item.buffer.get(i);
				if (slot.kind == 2 || slot.kind == 1) {
					buffer.append("\n ").append(Strings.missionHeader);
					hasMission = true;
					break;
				}
			}
			if (hasMission) {
				buffer.append("\n ").append(Strings.noteHeader).append(item.note);
			}
			description = buffer.toString();
			} else {
				StringBuffer buffer = new StringBuffer(String.valueOf(item.title));
				buffer.append("\n").append(item.greeting);
				boolean hasMission = false;
				for (int i = 0; i < item.buffer.size(); i++) {
					ItemSlot slot = (ItemSlot) item.buffer.get(i);
					if (slot.kind == 2 || slot.kind == 1) {
						if (!hasMission) {
							if (item.category != 2 && item.category != 3)
							buffer.append("(").append(TileMap.getName(item.value)).append(")");
							buffer.append("\n ").append(Strings.missionListHeader);
							hasMission = true;
						}
						if (slot.kind == 2) {
							buffer.append("\n  ").append(slot.name).append(": ").append(slot.level).append("/").append(slot.count);
						}
						if (slot.kind == 1) {
							// A kind 1 slot whose name is empty but not null gets refreshName
							// before its line is built.
							if (slot.name != null && slot.name.length() == 0) {
								slot.refreshName();
							}
							buffer.append("\n  ").append(slot.name).append(": ").append(slot.level).append("/").append(slot.count);
						}
					}
				}
				description = buffer.toString();
			}
		} else {
			this.titleText = Strings.npcTitlePrefix + (item.category == 0 ? item.getTypeName() : "");
			description = GameMidlet.formatSingle(Strings.npcNoteFormat, item.note);
		}
		
		this.labels = this.font.wrap(description, this.width - 20);
		this.height = GameState.fontHeight * this.labels.length + headerHeight + ((itemCount - 1) / 2 + 1) * (Widget.defaultHeight + 5);
		// One more line height for the title band, since NPC text starts lineHeight + 10 below
		// posY.
		this.height+=GameState.lineHeight;
		this.posX = Screen.halfWidth - this.width / 2;
		this.posY = Screen.logicalHeight / 2 - this.height / 2;
		// hover true starts the selection on the last button, which is always close.
		layoutItems(0, true);
	}
	
	/**
	 * Confirm sends code 5; close uses -1, which closes all popups at once instead of shrinking.
	 * Both lower soft buttons point at close, and panelWidth is set full because onTick does not
	 * call grow in SHOP mode.
	 */
	public final void showTrade(Item2 item) {
		this.tradeSource = item;
		this.font = Fonts.normal;
		reset();
		count = MODE_SHOP;
		this.items = new ActorList();
		Widget panel=new Widget(Strings.tradeConfirmLabel, 5, this);
		panel.pressDepth=1;
		this.items.add(panel);
		this.focusItem = new Widget(Strings.close, -1, this);
		this.focusItem.pressDepth=1;
		this.items.add(this.focusItem);
		lowerLeftBtn = this.focusItem;
			this.width = Screen.logicalWidth - 30;
			if (this.width > 160) {
				this.width = 160;
			}
		targetWidth = width;
		int itemCount = this.items.size();
		item.buildDescription(this.width);
		// buildDescription fills item.lines, one drawn line per element, so the height counts
		// those lines instead of wrapped labels.
		this.height = GameState.fontHeight * item.lines.size() + headerHeight + ((itemCount - 1) / 2 + 1) * (Widget.defaultHeight + 5);
		this.height+=GameState.lineHeight;
		int overflow = 0;
		// The body is capped at the screen height minus two line heights. The excess becomes the
		// scroll range of a MotionTracker over the info text. When nothing overflows, a fresh
		// scroller with no range is used.
		if (this.height > Screen.logicalHeight - GameState.lineHeight * 2) {
			overflow = this.height - (Screen.logicalHeight - GameState.lineHeight * 2);//溢出高度
			this.height = Screen.logicalHeight - GameState.lineHeight * 2;
		}
		this.posX = Screen.halfWidth - this.width / 2;
		this.posY = Screen.halfHeight - this.height / 2;
		if (overflow > 0) {
			this.scroller = new MotionTracker(this.posX, this.posY, this.width, this.height, 0, 0, overflow, true);
		} else {
			this.scroller = new MotionTracker();
		}
		this.panelWidth = targetWidth;
		layoutItems(0, false);
		lowerRightBtn = this.focusItem;
	}
	
	/**
	 * Does nothing for a null or empty list. Each ItemStat becomes one label through
	 * ItemEntry.describeType; the list itself is not kept, and reset empties items before close is
	 * added.
	 */
	public final void showList(ActorList items) {
		if (items != null && items.size() != 0) {
			reset();
			this.font = Fonts.gray;
			this.titleText = Strings.list;
			count = MODE_FORGE;
			this.focusItem = new Widget(Strings.close, 2, this);
			this.items.add(this.focusItem);
			lowerLeftBtn = this.focusItem;
				this.width = Screen.logicalWidth - 30;
				if (this.width > 160) {
					this.width = 160;
				}
			
			targetWidth = width;
			if(GameState.popupScreen==null)this.panelWidth=5;
			else this.panelWidth = targetWidth;
			int itemCount = this.items.size();
			this.labels = new String[items.size()];
			for (int i = 0; i < items.size(); i++) {
				ItemStat item = (ItemStat) items.get(i);
				this.labels[i] = ItemEntry.describeType(item);
			}
			// Rows here take defaultHeight + 15, ten pixels more than the other modes; on touch
			// screens only 20 pixels sit below the text, since close becomes a top-right icon.
			this.height = GameState.fontHeight * this.labels.length + headerHeight + ((itemCount - 1) / 2 + 1) * (Widget.defaultHeight + 15);
			if (GameState.hasTouch) {
				this.height = GameState.fontHeight * this.labels.length + headerHeight + (20);
			}
			this.posX = Screen.halfWidth - this.width / 2;
			this.posY = Screen.halfHeight - this.height / 2;
			if (GameState.hasTouch) {
				this.focusItem.setLabelAndSprite(this.posX + this.width - 25, this.posY + 4+(8), MenuPanel.leftBar, "");
			} else {
				layoutItems(0, false);
			}
		}
	}
	
	/**
	 * Puts the buttons in a two-column grid anchored to the panel bottom, shifted down by spacing.
	 * selectedIndex becomes 0; if isTouchAllowed, the first (hover false) or last (hover true)
	 * button is hovered and selected.
	 */
	public final void layoutItems(int spacing, boolean hover) {
		this.selectedIndex = 0;
		if (this.items.size() > 0) {
			int itemCount = this.items.size();
			if (itemCount == 1) {
				layoutX = this.posX + this.width / 2;
				layoutSpacing = 0;
			} else {
				// With two or more items, column 0 is centred defaultWidth / 2 + 5 left of the
				// panel centre and column 1 the same distance right, leaving a 10-pixel gap.
				layoutSpacing = 10;
				layoutX = this.posX + this.width / 2 - layoutSpacing / 2 - Widget.defaultWidth / 2;
			}
			
			for (int i = 0; i < itemCount; i++) {
				Widget item = (Widget) this.items.get(i);
				item.hovered = false;
				
				// With exactly three items the third is centred alone on the second row.
				if (itemCount == 3 && i == 2) {
					item.setLabelAndSprite(this.posX + this.width / 2, this.posY + this.height - Widget.defaultHeight - ((itemCount - 1) / 2) * (Widget.defaultHeight + 5) + Widget.defaultHeight / 2 + 2 + (i / 2) * (Widget.defaultHeight + 5) + spacing - 8, null, item.label);
				} else {
					// i % 2 picks the column and i / 2 the row. For the last row the row terms
					// cancel, so its y is always posY + height - defaultHeight / 2 - 6 + spacing,
					// and earlier rows stack above in steps of defaultHeight + 5.
					item.setLabelAndSprite(layoutX + (i % 2) * (Widget.defaultWidth + layoutSpacing), this.posY + this.height - Widget.defaultHeight / 2 - ((itemCount - 1) / 2) * (Widget.defaultHeight + 5) + 2 + (i / 2) * (Widget.defaultHeight + 5) + spacing - 8, null, item.label);
				}
				
				if (hover) {	//选中最后一个按钮
					if ((i == itemCount - 1)&&GameState.isTouchAllowed()) {
						item.hovered = true;
						this.selectedIndex = i;
					}
				} else { 	//选中第一个按钮
					if (i == 0&&GameState.isTouchAllowed()) {
						item.hovered = true;
						this.selectedIndex = 0;
					}
				}
			}
		}
	}

	@Override
	public void update(Canvas2 g) {
		GameState.translateGraphics(g);
		int titleHeight=0;
		switch (this.count) {
		 case MODE_ALERT:
		 	// The frame top moves up by one line height when opened, to hold the title band drawn
		 	// above posY.
		 	if(opened)titleHeight=GameState.lineHeight;
		 	//外框
			PanelSkin.drawScrollFrame(g, Screen.halfWidth - panelWidth / 2, posY - this.borderSize-titleHeight, this.panelWidth, this.height + (this.borderSize * 2)+titleHeight);
			g.setClip(Screen.halfWidth - this.panelWidth / 2, 0, this.panelWidth, Screen.logicalHeight);

			if(opened){
			 	//标题背景
				g.setColor(0xfff3b74e);
				g.fillRoundRect(posX+25, posY-titleHeight+12, this.width-50, 16, 4 , 4);
				PanelSkin.drawGlowText(g, this.titleText, posX + width / 2, posY + 15-titleHeight,2, 0x06, 5);
			}
			//正文
			for (int i = 0; i < labels.length; i++) {
			 font.drawString(g, labels[i], Screen.logicalWidth / 2, posY + 10 + i * GameState.fontHeight, 2);
			}
			// Effects are drawn only in ALERT mode, though onTick updates them in every mode.
			for (int i = 0; i < effects.size(); i++) {
					Actor effect = (Actor) effects.get(i);
					effect.draw(g);
				}
			break;
		 case MODE_PENDING:
		 case MODE_COUNTDOWN:
		 case MODE_GAMBLE:
			// 外框
			PanelSkin.drawScrollFrame(g, Screen.halfWidth - panelWidth / 2, posY - this.borderSize, this.panelWidth, this.height + (this.borderSize * 2));
			g.setClip(Screen.halfWidth - this.panelWidth / 2, 0, this.panelWidth, Screen.logicalHeight);
			
			for (int i = 0; i < this.labels.length; i++) {
				this.font.drawString(g, this.labels[i], Screen.logicalWidth / 2, posY + 10 + i * GameState.fontHeight, 2);
			}
			
			if (count == MODE_PENDING||count == MODE_GAMBLE) {
				// The cursor frame advances once per tick through frameCounter, wrapping at the
				// sprite's frameCount.
				cursorSprite.drawFrame(frameCounter % cursorSprite.frameCount, Screen.halfWidth, posY + 22 + this.labels.length * GameState.fontHeight, 0, 3, g);
			} else if (count == MODE_COUNTDOWN) {
				if (icon != null) {
					icon.draw(g, Fonts.yellow, Screen.halfWidth, posY + 12 + this.labels.length * GameState.fontHeight, 2);
				}
			}
			break;
		// The frame uses posY and height as they are, without the border padding of the other
		// modes.
		case MODE_NPC:
			PanelSkin.drawScrollFrame(g, Screen.halfWidth - this.panelWidth / 2, posY, this.panelWidth, this.height);
			GameState.translateGraphics(g);
			g.setClip(Screen.halfWidth - this.panelWidth / 2, 0, this.panelWidth, Screen.logicalHeight);
			
			// 标题背景
			g.setColor(0xfff3b74e);
			g.fillRoundRect(posX + 10, posY + 12, this.width - 20, 16, 4 , 4);
			
			//标题
			if (sourceItem != null) {
			PanelSkin.drawGlowText(g, this.titleText, posX + width / 2, posY + 15, 2, 0x06, 5);
			}
			
			for (int i = 0; i < labels.length; i++) {
				// The first wrapped line, which starts with the entry title for non-zero roles, is
				// centred in yellow; all others are left-aligned 10 pixels in.
				if (i == 0&&sourceItem.role!=0) {
				Fonts.yellow.drawString(g, labels[i], Screen.logicalWidth / 2, posY + GameState.lineHeight + 10 + i * GameState.fontHeight, 2);
				} else {
				font.drawString(g, labels[i], posX + 10, posY + GameState.lineHeight + 10 + i * GameState.fontHeight, 0);
				}
			}
			
			break;
		case MODE_SHOP:
			 PanelSkin.drawScrollFrame(g, Screen.halfWidth - this.panelWidth / 2, posY, this.panelWidth, this.height);
			 
			 g.setColor(0xffd8ba89);
			 g.fillRoundRect(posX + 10, posY + 12, this.width - 20, 16, 4 , 4);
			 
				if (tradeSource != null) {
					PanelSkin.drawItemLabel(g, tradeSource.typeId, tradeSource.name, posX + width / 2, posY + 15,2,0x03,5);
					// Clips to the text window between the title and the buttons; translating by
					// -scroller.current scrolls the lines through it.
					g.setClip(posX, posY + GameState.lineHeight + 10, this.width,this.height - (GameState.lineHeight + Widget.defaultHeight + 20));
					if (this.scroller != null) {
						g.translate(0, -this.scroller.current);
					}
					ItemInfo line;
					for (int i = 0; i < this.tradeSource.lines.size(); i++) {
						line = (ItemInfo) this.tradeSource.lines.get(i);
						this.font.drawString(g, line.name, posX + 12, posY + GameState.lineHeight + 10 + i * GameState.fontHeight, 0);
					}
				}
			 // Restores the base translation so the widgets drawn after the switch are not shifted
			 // by the scroll.
			 GameState.translateGraphics(g);
			break;
		case MODE_FORGE:
			//外部
			 PanelSkin.drawLevelFrame(g, Screen.halfWidth - this.panelWidth / 2, posY-borderSize, this.panelWidth, this.height+(borderSize*2)-5, (byte) 1, 0x04);
			 g.setClip(Screen.halfWidth - this.panelWidth / 2, 0, this.panelWidth, Screen.logicalHeight);
			//层内
			g.setColor(0xfff3b74e);
			g.fillRoundRect(posX + 25, posY + 4, this.width - 50, 16, 4 , 4);
			PanelSkin.drawGlowText(g, this.titleText, posX + width / 2, posY + 7,2, 0x06, 5);
			
			for (int i = 0; i < labels.length; i++) {
				this.font.drawString(g, labels[i], posX+4, posY + 27 + i * GameState.fontHeight, 0);
			}
           
			break;
		case MODE_MINING:
		 	//外框
		 	if(opened)titleHeight=GameState.lineHeight;
			PanelSkin.drawScrollFrame(g, Screen.halfWidth - this.panelWidth / 2, posY - this.borderSize-titleHeight, this.panelWidth, this.height + (this.borderSize * 2)+titleHeight);
			g.setClip(Screen.halfWidth - this.panelWidth / 2, 0, this.panelWidth, Screen.logicalHeight);
			if(null!=secondaryItems){
			if(opened){
				//标题
				g.setColor(0xfff3b74e);
				g.fillRoundRect(posX+25, posY-titleHeight+10, this.width-50, 20, 4 , 4);
				// The entry icon starts half the name's width left of centre, so the icon and the
				// glowing name sit together in the band.
				ItemEntry item=(ItemEntry)secondaryItems.get(0);
				int nw=Fonts.yellow.stringWidth(item.name);
				item.drawWithLevel(g, posX + width / 2-nw/2, posY+ 9+itemHeight/2-titleHeight, itemHeight, 0, (byte) 0);
				PanelSkin.drawGlowText(g, item.name, posX + width / 2+itemHeight/2, posY + 15-titleHeight,2, 0x06, 5);
			}
			int py=posY+ 10;
			//描述
			for (int i = 0; i < labels.length; i++) {
				this.font.drawString(g, labels[i], Screen.logicalWidth / 2, py, 2);
				py += GameState.fontHeight;
			}
			// Rows start after the description, at py left by the loop above, one itemHeight
			// apart.
			for(int i=1;i<secondaryItems.size();i++){
				ItemEntry item=(ItemEntry)secondaryItems.get(i);
				item.drawWithLevel(g, posX +10+ itemHeight/2, py+5+(i-1)*itemHeight, itemHeight, 0, (byte) 0);
				Fonts.yellow.drawString(g, item.name,posX +11+ itemHeight, py+(i-1)*itemHeight, 0);
			}
			}
			break;
		default:
			break;
		}
		if(items!=null)
            for(int i=0; i<items.size(); i++) {
            	Widget widget=(Widget)items.get(i);
            	widget.render(g,widget.posX,widget.posY);
            }
	}
	
	/**
	 * Target passed to GameMidlet.openUrl by action 0; set by showMessage.
	 */
	private String pendingText="";
	/**
	 * Speeds up by 15 per tick up to 100 and clamps at targetWidth. From 5 with speed 6 toward
	 * 200: 11, 32, 68, 119, 185, then 266 clamped to 200, leaving speed at 30 (reset to 15, then
	 * raised once more).
	 */
	public final void grow() {
		if (this.panelWidth < this.targetWidth) {
			this.panelWidth += this.slideSpeed;
			if (this.panelWidth > this.targetWidth) {
				this.panelWidth = this.targetWidth;
				this.slideSpeed = 15;
			}
			if (this.slideSpeed < 100) {
				this.slideSpeed += 15;
				if (this.slideSpeed > 100) {
					this.slideSpeed = 100;
				}
			}
		}
	}
	
	/**
	 * From 200 at speed 30: 170, 125, 65, then -10 clamped to 5 with speed back to 30. On the next
	 * tick the width is at most 5, so closeDialog runs, and it runs again on later ticks while the
	 * width stays clamped at 5.
	 */
	public final void shrink() {
		if (this.panelWidth > 0) {
			if (this.panelWidth <= 5) {
				closeDialog();
			}
			
			this.panelWidth -= this.slideSpeed;
			if (this.panelWidth < 5) {
				this.panelWidth = 5;
				this.slideSpeed = 15;
			}
			if (this.slideSpeed < 100) {
				this.slideSpeed += 15;
				if (this.slideSpeed > 100) {
					this.slideSpeed = 100;
				}
			}
		}
	}
	
	/**
	 * While closing, only shrink runs: input, hover, timers and effects all pause.
	 */
	public void onTick() {
		if (this.closing) {
			shrink();
			return;
		}
		
		if (count == MODE_PENDING||count == MODE_GAMBLE) {
			frameCounter++;
			// More than 1200 ticks waiting in PENDING or GAMBLE closes the dialog; a live
			// connection outside the login and map-entry stages gets a timeout message, anything
			// else the connection error.
			if (frameCounter > 20 * 60) {
				closeDialog();
				if (NetworkConnection.getInstance().isConnected()&&GameState.stage!=GameState.loginMenu&&GameState.stage!=GameState.mapEntryScreen) {
					GameState.showMessage(Strings.timeoutMessage);
				} else {
					GameState.showConnectionError();
				}
			}
		} else if (count == MODE_COUNTDOWN) {
			if (icon != null) {
				icon.tick();
				if (icon.seconds <= 0) {
					closeDialog();
				}
			} else {
				closeDialog();
			}
		}
		// SHOP settles the scroller instead of growing, since showTrade already set full width.
		if (this.count == MODE_SHOP) {
			if (this.scroller != null) {
				this.scroller.settle();
			}
		} else {
			grow();
		}
		
		handleLeftInput();
		updateButtons();
		
		for (int i = 0; i < effects.size(); i++) {
			Actor effect = (Actor) effects.get(i);
			effect.update();
			if (effect.dead) {
				// Stepping i back after a removal keeps the element that moved into slot i from
				// being skipped.
				effects.remove(effect);
				i--;
			}
		}
	}

	/**
	 * Ignored while closing. In SHOP, actions 1 and 3 move the scroller one font height and are
	 * cleared, so they cannot also move the selection.
	 */
	public void handleLeftInput() {
		if (closing) {
			return;
		}
		
		if (this.count == MODE_SHOP&&this.scroller != null) {//滚动滑条
			if (GameState.isActionHeld(1)) {
				GameState.clearActionKeys(1);
				this.scroller.setPosition(this.scroller.position - GameState.fontHeight);
			} else if (GameState.isActionHeld(3)) {
				GameState.clearActionKeys(3);
				this.scroller.setPosition(this.scroller.position + GameState.fontHeight);
			}
		}
		if(this.items!=null){
		int itemCount = this.items.size();
		if (GameState.isTouchAllowed()&&itemCount > 0) {
		int previous = selectedIndex;
		// Actions 0 and 2 step one button; actions 1 and 3 step two, one grid row, but only when
		// the scroller has no range.
		if (GameState.isActionHeld(0)) {
		selectedIndex--;
		GameState.clearActionKeys(0);
		} else if (GameState.isActionHeld(2)) {
		selectedIndex++;
		GameState.clearActionKeys(2);
		}
		if(scroller==null||scroller.max<=0){
		if (GameState.isActionHeld(1)) {
			GameState.clearActionKeys(1);
			selectedIndex -= 2;
		} else if (GameState.isActionHeld(3)) {
			GameState.clearActionKeys(3);
			selectedIndex += 2;
		}
		}
		// clampCoordinate bounds the index by itemCount - 1 before it is used with get.
		selectedIndex = PanelSkin.clampCoordinate(selectedIndex, itemCount - 1, false);
		if (previous != selectedIndex&&GameState.isTouchAllowed()) {
			Widget item=((Widget)this.items.get(selectedIndex));
			// Landing on an empty-labelled widget, such as the icon-only close button, sends
			// selection back to 0; only the selected widget stays hovered.
			if(item.label.length()==0)selectedIndex=0;
			for(int i=0;i<itemCount;i++){
				Widget e=(Widget)items.get(i);
				if(i==selectedIndex)
				e.hovered=true;
				else e.hovered=false;
			}
		}
		}
		}
		// Key 5 clicks the selected widget whether or not touch is allowed, and is cleared so one
		// press clicks once.
		if (GameState.keyHeld[5] && this.items!=null && selectedIndex < this.items.size()) {//点击Widget
			Widget widget = ((Widget) this.items.get(selectedIndex));
			widget.onClick();
			GameState.clearHeldKey(5);
		}
		// Base input and lower-left soft key handling run on every tick that is not closing, click
		// or no click.
		super.handleLeftInput();
		handleLowerLeftInput();
	}
	public void updateButtons() {
		if (closing) {
			return;
		}
		// A SHOP dialog always has a scroller, since showTrade assigns one in both branches.
		if(this.count == MODE_SHOP)
			this.scroller.updateX();
		if(items!=null)
		for(int i=0;i<items.size();i++){
			Widget x=(Widget)items.get(i);
			x.updateHover();
		}
	}
	
	//显示提示信息
	public final void setHint(String text) {
		this.hintText = text;
		// Six pixels of padding around the gray text; the hint lasts 100 tickHint calls.
		this.hintWidth = Fonts.gray.stringWidth(text) + 6;
		this.hintTimer = 100;
	}
	
	//显示提示对话框
	public final void paintHint(Canvas2 g) {
		// Drawn centred just below the panel, 5 pixels under its bottom edge.
		if (this.hintText.length() > 0) {
			HudPanel.drawBarFill(g, this.posX + this.width / 2, this.posY + this.height + 5, this.hintWidth);
			Fonts.gray.drawString(g, this.hintText, this.posX + this.width / 2, this.posY + this.height + 10, 2);
		}
	}
	
	//计时显示
	public final void tickHint() {
		if (this.hintText.length() > 0) {
			this.hintTimer--;
			// The hint clears when the count reaches exactly 0; an empty hint is never counted.
			if (this.hintTimer == 0) {
				this.hintText = "";
			}
		}
	}
	
	/**
	 * Runs only the base input handling, skipping this dialog's navigation, scrolling and click.
	 */
	public final void updateBase() {
		super.handleLeftInput();
	}
}
