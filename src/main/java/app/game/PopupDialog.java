/*
 * Runs modal popups: each show method resets shared state, stores a layout mode in selectedIndex,
 * wraps the body into items, sizes and places the box, and fills items5 with Buttons. A show
 * method lays those buttons out through layoutButtons or through its own row loop. reset is the
 * per-tick update: it animates currentWidth open or shut, runs waiting timeouts and countdowns,
 * reads keys and touches, and ticks the shared particles. updateAndDraw switches on the same mode
 * to paint the box, then renders every button. A pressed button reports its action code to
 * onPointerPress, which sends a packet, opens a link or closes the popup.
 */
package app.game;

import com.dorverio.onepiece3.Canvas2;
import com.dorverio.onepiece3.FontLoader;
import com.dorverio.onepiece3.GameMidlet;
import com.dorverio.onepiece3.ObjectList;
import com.dorverio.onepiece3.Screen;

public class PopupDialog extends ListItemBase {
	/**
	 * Buttons of the open popup, in order; keyboard focus (selectedIndex4) and the two-per-row
	 * layout both index into this list.
	 */
	public ObjectList items5;
	public Button mainButton;
	/**
	 * Countdown shown and checked only in mode 6; it is created by showDialog when the cooldown is
	 * positive.
	 */
	private CountdownTimer gauge;
	/**
	 * Item list for mode 7. Element 0 is drawn in the title banner and the rest are drawn as rows.
	 */
	private ObjectList choices;
	/**
	 * Quest shown in mode 2; action code 1 sends its id.
	 */
	private Quest entry;
	/**
	 * Loadout shown in mode 4; action code 5 sends its slotId.
	 */
	private Equipment hero;
	public CameraTracker scroller;
	/**
	 * Width actually drawn and clipped, animated between 5 and maxWidth by growWidth and
	 * shrinkWidth.
	 */
	public int currentWidth;
	/**
	 * Index in items5 of the button that key 5 fires.
	 */
	public int selectedIndex4;
	public static SpriteImage pointer;
	public static SpriteImage altPointer;
	/**
	 * Ticks spent in waiting modes 1 and 8. It also picks the pointer animation frame.
	 */
	private int frameCounter = 0;
	private static ObjectList particles;
	public int mode;
	public FontLoader style;
	public int rowHeight;
	/**
	 * Once set, reset only shrinks the box, and input handling is skipped until closeDialog runs.
	 */
	public boolean closing;
	public int maxWidth;
	public int padding;
	public Button subButton;
	public static int headerHeight;
	public String title;
	private String toast;
	private String message;
	private boolean hasTitle;
	/**
	 * Animation step in pixels, raised by 15 each tick up to 100.
	 */
	private int speed;
	/**
	 * Left-column x and column gap computed by layoutButtons.
	 */
	private int optionX;
	private int optionGap;
	// spawn point for particles added through addParticle
	private static int savedX;
	private static int savedY;
	/**
	 * Toast box width and the remaining ticks before the toast clears.
	 */
	private int toastWidth;
	private int toastTimer;

	/**
	 * items5 starts non-null so that reset2 can clear it before the first show call.
	 */
	public PopupDialog() {
		this.style = FontLoader.fontNormal;
		this.maxWidth = 160;
		this.padding = 5;
		this.speed = 6;
		this.hasTitle = false;
		this.scroller = new CameraTracker();
		this.title = "";
		this.toast = "";
		this.toastWidth = 0;
		this.toastTimer = 0;
		this.message = "";
		this.closing = false;
		this.items5 = new ObjectList();
	}

	/**
	 * Handles the action code of a pressed button, as given to the Button constructor in the show
	 * methods. Codes 1, 5 and 11 break out of the switch so the popups are cleared after the
	 * packet is sent. The other codes return and manage closing themselves.
	 */
	public void onPointerPress(int playerId, int x) {
		GameCanvas.resetKeyState();
		switch (playerId) {
			case -1:
				// Code -1 (the deck's close button) drops the popups at once, with no shrink
				// animation.
				GameCanvas.clearPopups();
				return;
			case 0:
				if (this.message.length() > 0) {
					GameMidlet.openUrl(this.message);
				}
				return;
			case 1:
				if (this.entry == null) {
					return;
				}
				ServerPacketSender.getInstance().sendByteShortC((byte) 2, this.entry.id);
				break;
			case 2:
				// The popup is only flagged here. reset then shrinks it each tick, and shrinkWidth
				// calls closeDialog once the width reaches 5.
				this.closing = true;
				// Closing a mode-2 quest popup also calls MenuOption.triggerAction(false), but
				// only when BattleScene.autoTimer equals 18.
				if (this.selectedIndex == 2 && BattleScene.autoTimer == 18) {
					MenuOption.triggerAction(false);
				}
				return;
			case 5:
				if (this.hero == null) {
					return;
				}
				ServerPacketSender.getInstance().sendByteShortF((byte) 0, this.hero.slotId);
				break;
			case 10:
				GameCanvas.clearDialogs();
				// The quick menu is cancelled only when the stored targetIndex still matches the
				// current target's mapId. targetIndex is then set to -1, so this runs once per
				// selection.
				if (Player.currentTarget != null && Player.targetIndex == Player.currentTarget.mapId) {
					GameCanvas.quickMenu.active = false;
					GameCanvas.quickMenu.pendingItem = null;
					Player.currentTarget.onSelectChanged((short) Player.currentTarget.mapId);
					Player.targetIndex = -1;
				}
				return;
			case 11:
				if (ItemSelection.lastItem != null) {
					ServerPacketSender.getInstance().sendShortD(ItemSelection.lastItem.itemId);
				}
				break;
			default:
				return;
		}
		// Reached only by codes 1, 5 and 11.
		GameCanvas.clearPopups();
	}

	/**
	 * Clears per-popup state that every show method depends on. The quest, loadout, gauge and
	 * selectedIndex4 are kept.
	 */
	public final void reset2() {
		this.leftSlot = null;
		this.centerSlot = null;
		this.rightSlot = null;
		this.hasTitle = false;
		this.closing = false;
		this.frameCounter = 0;
		// The show methods store the caller's list directly, so this empties the list passed to
		// the previous show call.
		this.items5.clear();
		// particles must be non-null here, so a call to clears() must be followed by cinitclone()
		// before the next popup.
		particles.clear();
		if (BattleScene.player != null) {
			BattleScene.player.stopMoving();
		}
	}

	/**
	 * Keeps the link text in message for action code 0. The result is a mode-0 menu with an
	 * open-link button and a Close button.
	 */
	public final void showMessage(String title2, String detail) {
		this.message = detail;
		ObjectList cmds = new ObjectList();
		cmds.add(new Button(Strings.openLinkLabel, 0, this));
		showMenu(title2, cmds, true);
	}

	/**
	 * Mode 0: wrapped text above a grid of buttons, two per row, anchored near the bottom of the
	 * screen.
	 */
	public final void showMenu(String title2, ObjectList subCommands, boolean startClosing) {
		reset2();
		this.selectedIndex = 0;
		if (subCommands != null) {
			this.items5 = subCommands;
		} else {
			this.items5 = new ObjectList();
		}
		if (startClosing) {
			this.mainButton = new Button(Strings.closeLabel, 2, this);
			this.items5.add(this.mainButton);
			this.focusedButton = this.mainButton;
		}
		// With no buttons the popup is not shown at all. This can only happen when startClosing is
		// false and the list is empty or null.
		if (this.items5.size() == 0) {
			GameCanvas.clearPopups();
			return;
		}
		// Width is the screen width minus 30, capped at 200. A 176-pixel screen gives 146, and a
		// 240-pixel screen gives 210, which is capped to 200.
		this.width = Screen.width - 30;
		if (this.width > 200) {
			this.width = 200;
		}
		this.maxWidth = this.width;
		// A fresh popup starts 5 pixels wide and grows. Replacing an open popup keeps the full
		// width, so there is no second animation.
		if (GameCanvas.currentPopup == null) {
			this.currentWidth = 5;
		} else {
			this.currentWidth = this.maxWidth;
		}
		int commandCount = this.items5.size();
		this.items = this.style.wrapText(title2, this.width - 20);
		// Rows of buttons are (count - 1) / 2 + 1, so 1 or 2 buttons take one row and 3 or 4 take
		// two.
		this.height = headerHeight + (this.items.length * GameCanvas.lineHeight) + (((commandCount - 1) / 2) + 1) * (Button.defaultHeight + 5);
		this.posX = Screen.centerX - (this.width / 2);
		// The bottom edge sits two font heights plus 5 pixels above the screen bottom.
		this.posY = (Screen.height - (GameCanvas.fontHeight << 1)) - this.height;
		this.posY -= 5;
		layoutButtons(0, false);
	}

	/**
	 * On touch-only devices this shows a mode-0 popup with a title banner and a single centered
	 * row of buttons. Elsewhere it falls back to showMenu, and the header is not shown. Both paths
	 * update the particle spawn point.
	 */
	public final void showTitled(String title2, ObjectList subCommands, boolean startClosing, String header) {
		if (GameCanvas.touchOnly) {
			reset2();
			this.hasTitle = true;
			this.title = header;
			this.selectedIndex = 0;
			if (subCommands != null) {
				this.items5 = subCommands;
			} else {
				this.items5 = new ObjectList();
			}
			this.width = Screen.width - 30;
			if (this.width > 200) {
				this.width = 200;
			}
			this.maxWidth = this.width;
			if (GameCanvas.currentPopup == null) {
				this.currentWidth = 5;
			} else {
				this.currentWidth = this.maxWidth;
			}
			int commandCount = this.items5.size();
			this.items = this.style.wrapText(title2, this.width - 20);
			// Height reserves room for a single button row only, matching the one-row placement
			// below.
			this.height = (this.items.length * GameCanvas.lineHeight) + headerHeight + (Button.defaultHeight + 5);
			this.posX = Screen.centerX - (this.width / 2);
			this.posY = (Screen.height - (GameCanvas.fontHeight << 1)) - this.height;
			this.posY -= 5;
			int buttonWidth = Button.defaultWidth;
			// Buttons are centered on centerX as a group. For 2 buttons of width 60 and centerX
			// 120, the x values are 120 - 60 + 30 = 90 and 150.
			int paddingH = commandCount % 2 == 0 ? buttonWidth / 2 : 0;
			for (int i = 0; i < commandCount; i++) {
				Button btn = (Button) this.items5.get(i);
				btn.hovered = false;
				btn.setup(Screen.centerX - ((this.items5.size() / 2) * buttonWidth) + (buttonWidth * i) + paddingH, this.posY + this.height - GameCanvas.fontHeight, null, btn.label);
				if (i == 0) {
					if (GameCanvas.hasTouchSupport()) {
						btn.hovered = true;
					}
				}
			}
			// The close button is added after the loop, so it is left out of the centered row. It
			// sits in the title area with an empty label.
			if (startClosing) {
				this.mainButton = new Button(Strings.closeLabel, 2, this);
				this.mainButton.setup(Screen.centerX + ((this.width - 50) / 2), this.posY - (GameCanvas.fontHeight / 2) + 7, MenuPanel.primaryMenu, "");
				this.items5.add(this.mainButton);
				this.focusedButton = this.mainButton;
			}
		} else {
			showMenu(title2, subCommands, startClosing);
		}
		// Set on both branches, this is the horizontal center of the box, three font heights above
		// its bottom. addParticle places new particles here.
		savedX = this.posX + (this.width / 2);
		savedY = (this.posY + this.height) - (GameCanvas.fontHeight * 3);
	}

	/**
	 * Text popup whose mode comes from dialogMode: 1 and 8 show a waiting pointer and time out,
	 * and 6 shows a countdown. It opens at full width with no grow animation.
	 */
	public final void showDialog(String body, ObjectList subCommands, boolean startClosing, byte dialogMode, int cooldown) {
		reset2();
		this.selectedIndex = dialogMode;
		if (subCommands != null) {
			this.items5 = subCommands;
		} else {
			this.items5 = new ObjectList();
		}
		if (startClosing) {
			this.mainButton = new Button(Strings.closeLabel, 2, this);
			this.items5.add(this.mainButton);
			this.focusedButton = this.mainButton;
		}
		this.width = Screen.width - 30;
		if (this.width > 200) {
			this.width = 200;
		}
		this.maxWidth = this.width;
		this.currentWidth = this.maxWidth;
		this.items = this.style.wrapText(body, this.width - 20);
		int buttonRowHeight = startClosing ? Button.defaultHeight : 0;
		// The 28-pixel block is fixed space under the text for the pointer or gauge. A button row
		// is added only when a close button exists.
		this.height = buttonRowHeight + (this.items.length * GameCanvas.lineHeight) + 28 + headerHeight;
		// A positive cooldown adds 24 pixels and a new gauge. With no cooldown, the gauge from an
		// earlier popup is left as it was.
		if (cooldown > 0) {
			this.height += 24;
			this.gauge = new CountdownTimer();
			this.gauge.onLevelChanged(cooldown);
		}
		this.posX = Screen.centerX - (this.width / 2);
		this.posY = (Screen.height - (GameCanvas.fontHeight << 1)) - this.height;
		this.posY -= 5;
		int count = this.items5.size();
		int buttonWidth = Button.defaultWidth;
		int offsetX = count % 2 == 0 ? buttonWidth / 2 : 0;
		// This single-row placement is set again by the layoutButtons call below, which decides
		// the final positions.
		for (int i2 = 0; i2 < count; i2++) {
			Button btn = (Button) this.items5.get(i2);
			btn.hovered = false;
			btn.setup(Screen.centerX - ((this.items5.size() / 2) * buttonWidth) + (i2 * buttonWidth) + offsetX, this.posY + this.height - GameCanvas.fontHeight, null, btn.label);
			if (i2 == 0) {
				if (GameCanvas.hasTouchSupport()) {
					btn.hovered = true;
				}
			}
		}
		layoutButtons(0, false);
	}

	/**
	 * Mode 7 has a header text, then one row per item, with a Close button. items2 must hold at
	 * least one Item, since element 0 fills the banner and only the rest add rows.
	 */
	public final void showChoices(String header, ObjectList items2, ObjectList leftCommands, boolean rightColumn) {
		reset2();
		this.selectedIndex = 7;
		this.hasTitle = true;
		this.choices = items2;
		this.items5 = new ObjectList();
		this.mainButton = new Button(Strings.closeLabel, 2, this);
		this.items5.add(this.mainButton);
		this.focusedButton = this.mainButton;
		if (this.items5.size() == 0) {
			GameCanvas.clearPopups();
			return;
		}
		this.rowHeight = 22;
		this.width = Screen.width - 30;
		if (this.width > 180) {
			this.width = 180;
		}
		this.maxWidth = this.width;
		if (GameCanvas.currentPopup == null) {
			this.currentWidth = 5;
		} else {
			this.currentWidth = this.maxWidth;
		}
		int commandCount = this.items5.size();
		this.items = this.style.wrapText(header, this.width - 20);
		// Height counts choices.size() - 1 rows of rowHeight, because the first item sits in the
		// banner and takes no row.
		this.height = (this.items.length * GameCanvas.lineHeight) + ((this.choices.size() - 1) * this.rowHeight) + (((commandCount - 1) / 2) + 1) * (Button.defaultHeight + 5) + 5;
		this.posX = Screen.centerX - (this.width / 2);
		this.posY = (Screen.height - (GameCanvas.fontHeight << 1)) - this.height;
		this.posY -= 5;
		layoutButtons(0, false);
	}

	/**
	 * Mode 2 describes a quest, centered on screen. The quest is stored before reset2, which
	 * leaves it untouched.
	 */
	public final void showEntry(Quest entry2, boolean b) {
		Quest entity = entry2;
		this.entry = entity;
		this.style = FontLoader.fontNormal;
		reset2();
		this.selectedIndex = 2;
		this.items5 = new ObjectList();
		this.mainButton = new Button(Strings.closeLabel, 2, this);
		this.mainButton.depth = 1;
		// The action button (code 1) is added only when kind and state are both non-zero and b is
		// false. Otherwise only Close appears.
		if (!(entity.kind == 0 || entity.state == 0 || b)) {
			Button npc = new Button(Strings.entryActionLabel, 1, this);
			npc.depth = 1;
			this.items5.add(npc);
		}
		this.items5.add(this.mainButton);
		this.focusedButton = this.mainButton;
		this.width = Screen.width - 30;
		if (this.width > 160) {
			this.width = 160;
		}
		this.maxWidth = this.width;
		if (GameCanvas.currentPopup == null) {
			this.currentWidth = 5;
		} else {
			this.currentWidth = this.maxWidth;
		}
		int count = this.items5.size();
		this.title = Strings.entryTitle;
		String msg;
		// State 0 shows a prefixed title and the formatted description. State 2 adds a note and
		// the description when any message has kind 1 or 2. Any other state lists the
		// requirements.
		if (entity.state != 0) {
			if (entity.state == 2) {
				msg = new StringBuffer(String.valueOf(entity.title)).append("\n").append(entity.name).toString();
				boolean hasDialog = false;
				for (int i2 = 0; i2 < entity.messages.size(); i2++) {
					MenuItem m2 = (MenuItem) entity.messages.get(i2);
					if (m2.kind == 2 || m2.kind == 1) {
						msg = new StringBuffer(String.valueOf(msg)).append("\n ").append(Strings.entryRequirementsNote).toString();
						hasDialog = true;
						break;
					}
				}
				if (hasDialog) {
					msg = new StringBuffer(String.valueOf(msg)).append("\n ").append(Strings.entryDescriptionPrefix).append(entity.description).toString();
				}
			} else {
				msg = new StringBuffer(String.valueOf(entity.title)).append("\n").append(entity.name).toString();
				boolean headerAdded = false;
				for (int i3 = 0; i3 < entity.messages.size(); i3++) {
					MenuItem m = (MenuItem) entity.messages.get(i3);
					if (m.kind == 2 || m.kind == 1) {
						// The requirements header is added once, before the first kind-1 or kind-2
						// message. The level name in parentheses is left out for kinds 2 and 3.
						if (!headerAdded) {
							if (!(entity.kind == 2 || entity.kind == 3)) {
								msg = new StringBuffer(String.valueOf(msg)).append("(").append(TileMap.nameOf(entity.level)).append(")").toString();
							}
							msg = new StringBuffer(String.valueOf(msg)).append("\n ").append(Strings.entryRequirementsHeader).toString();
							headerAdded = true;
						}
						if (m.kind == 2) {
							// Each requirement line reads label, then maxCount/count; label "Wood"
							// with maxCount 3 and count 5 gives "  Wood: 3/5".
							msg = new StringBuffer(String.valueOf(msg)).append("\n  ").append(m.label).append(": ").append(m.maxCount).append("/").append(m.count).toString();
						}
						if (m.kind == 1) {
							// An empty label is rebuilt with refreshLabel before it is printed.
							if (m.label != null && m.label.length() == 0) {
								m.refreshLabel();
							}
							msg = new StringBuffer(String.valueOf(msg)).append("\n  ").append(m.label).append(": ").append(m.maxCount).append("/").append(m.count).toString();
						}
					}
				}
			}
		} else {
			this.title = new StringBuffer(String.valueOf(Strings.entryTitlePrefix)).append(entity.kind == 0 ? entity.getTypeLabel() : "").toString();
			msg = GameMidlet.formatOne(Strings.entryDescriptionFormat, entity.description);
		}
		this.items = this.style.wrapText(msg, this.width - 20);
		this.height = headerHeight + (this.items.length * GameCanvas.lineHeight) + (((count - 1) / 2) + 1) * (Button.defaultHeight + 5);
		// One extra font height makes room for the title banner drawn at the top in mode 2.
		this.height += GameCanvas.fontHeight;
		this.posX = Screen.centerX - (this.width / 2);
		this.posY = (Screen.height / 2) - (this.height / 2);
		// Passing true puts initial focus on the last button, which is Close.
		layoutButtons(0, true);
	}

	/**
	 * Mode 4 shows a loadout's option lines, scrollable when they do not fit, with Equip (code 5)
	 * and Close (code -1).
	 */
	public final void showDeck(Equipment loadout) {
		this.hero = loadout;
		this.style = FontLoader.fontNormal;
		reset2();
		this.selectedIndex = 4;
		this.items5 = new ObjectList();
		Button equipButton = new Button(Strings.equipLabel, 5, this);
		equipButton.depth = 1;
		this.items5.add(equipButton);
		this.mainButton = new Button(Strings.closeLabel, -1, this);
		this.mainButton.depth = 1;
		this.items5.add(this.mainButton);
		this.focusedButton = this.mainButton;
		this.width = Screen.width - 30;
		if (this.width > 160) {
			this.width = 160;
		}
		this.maxWidth = this.width;
		int commandCount = this.items5.size();
		// The height counts loadout.options, so it is measured after buildDescription(width) runs.
		loadout.buildDescription(this.width);
		this.height = headerHeight + (loadout.options.size() * GameCanvas.lineHeight) + (((commandCount - 1) / 2) + 1) * (Button.defaultHeight + 5);
		this.height += GameCanvas.fontHeight;
		int excessHeight = 0;
		// Height is capped at the screen height minus two font heights, and the overflow becomes
		// the scroll range. With a 320-pixel screen and font height 14, the cap is 292, so a
		// height of 350 gives an excess of 58.
		if (this.height > Screen.height - (GameCanvas.fontHeight << 1)) {
			excessHeight = this.height - (Screen.height - (GameCanvas.fontHeight << 1));
			this.height = Screen.height - (GameCanvas.fontHeight << 1);
		}
		this.posX = Screen.centerX - (this.width / 2);
		this.posY = Screen.centerY - (this.height / 2);
		// If there is no overflow, a fresh scroller with no range is used.
		if (excessHeight > 0) {
			this.scroller = new CameraTracker(this.posX, this.posY, this.width, this.height, 0, 0, excessHeight, true);
		} else {
			this.scroller = new CameraTracker();
		}
		this.currentWidth = this.maxWidth;
		layoutButtons(0, false);
		// Set after layoutButtons so Close is recorded as the last focused button.
		this.lastFocused = this.mainButton;
	}

	/**
	 * Mode 5 shows one line per SlotInfo, with no wrapping. A null or empty list leaves the
	 * current popup untouched.
	 */
	public final void showList(ObjectList items2) {
		if (items2 != null && items2.size() != 0) {
			reset2();
			this.style = FontLoader.fontBold;
			this.title = Strings.listTitle;
			this.selectedIndex = 5;
			this.mainButton = new Button(Strings.closeLabel, 2, this);
			// items5 is the list reset2 just emptied, so Close is its only button.
			this.items5.add(this.mainButton);
			this.focusedButton = this.mainButton;
			this.width = Screen.width - 30;
			if (this.width > 160) {
				this.width = 160;
			}
			this.maxWidth = this.width;
			if (GameCanvas.currentPopup == null) {
				this.currentWidth = 5;
			} else {
				this.currentWidth = this.maxWidth;
			}
			int commandCount = this.items5.size();
			this.items = new String[items2.size()];
			for (int i = 0; i < items2.size(); i++) {
				SlotInfo info = (SlotInfo) items2.get(i);
				this.items[i] = Item.describe(info);
			}
			this.height = headerHeight + (this.items.length * GameCanvas.lineHeight) + (((commandCount - 1) / 2) + 1) * (Button.defaultHeight + 15);
			// Touch-only devices drop the button row and put Close in the top-right corner of the
			// box instead.
			if (GameCanvas.touchOnly) {
				this.height = headerHeight + (this.items.length * GameCanvas.lineHeight) + 20;
			}
			this.posX = Screen.centerX - (this.width / 2);
			this.posY = Screen.centerY - (this.height / 2);
			if (GameCanvas.touchOnly) {
				this.mainButton.setup((this.posX + this.width) - 25, this.posY + 4 + 8, MenuPanel.primaryMenu, "");
			} else {
				layoutButtons(0, false);
			}
		}
	}

	/**
	 * Places buttons two per row, from the bottom of the box upward; offset shifts every row
	 * vertically. With posX 20, width 200 and button width 60, the left column is at 120 - 5 - 30
	 * = 85 and the right at 85 + 70 = 155.
	 */
	public final void layoutButtons(int offset, boolean alignRight) {
		this.selectedIndex4 = 0;
		if (this.items5.size() > 0) {
			int count = this.items5.size();
			// A lone button is centered with no gap.
			if (count == 1) {
				this.optionX = this.posX + (this.width / 2);
				this.optionGap = 0;
			} else {
				this.optionGap = 10;
				this.optionX = (this.posX + (this.width / 2)) - (this.optionGap / 2);
				this.optionX -= Button.defaultWidth / 2;
			}
			for (int i = 0; i < count; i++) {
				Button btn = (Button) this.items5.get(i);
				btn.hovered = false;
				// With three buttons, the third sits alone on the second row at the box center.
				if (count == 3 && i == 2) {
					btn.setup(this.posX + (this.width / 2), ((((this.posY + this.height) - Button.defaultHeight) - (((count - 1) / 2) * (Button.defaultHeight + 5))) + (Button.defaultHeight / 2) + 2) + ((i / 2) * (Button.defaultHeight + 5)) + offset - 8, null, btn.label);
				} else {
					btn.setup(this.optionX + ((i % 2) * (Button.defaultWidth + this.optionGap)), (((this.posY + this.height) - (Button.defaultHeight / 2)) - (((count - 1) / 2) * (Button.defaultHeight + 5))) + 2 + ((i / 2) * (Button.defaultHeight + 5)) + offset - 8, null, btn.label);
				}
				// When hasTouchSupport is true, one button starts hovered and focused: the last
				// one if alignRight is set, else the first.
				if (alignRight) {
					if (i == count - 1 && GameCanvas.hasTouchSupport()) {
						btn.hovered = true;
						this.selectedIndex4 = i;
					}
				} else {
					if (i == 0) {
						if (GameCanvas.hasTouchSupport()) {
							btn.hovered = true;
							this.selectedIndex4 = 0;
						}
					}
				}
			}
		}
	}

	/**
	 * Draws the overlay, then the mode-specific body, then every button in items5. Clipping to the
	 * centered currentWidth lets the opening and closing animation reveal or hide the content.
	 */
	public void updateAndDraw(Canvas2 g) {
		GameCanvas.renderOverlay(g);
		int extraHeight = 0;
		switch (this.selectedIndex) {
			case 0:
				// A titled mode-0 box grows upward by one font height to hold the banner.
				if (this.hasTitle) {
					extraHeight = GameCanvas.fontHeight;
				}
				ItemBar.drawScrollBar(g, Screen.centerX - (this.currentWidth / 2), (this.posY - this.padding) - extraHeight, this.currentWidth, this.height + (this.padding << 1) + extraHeight);
				g.setClip(Screen.centerX - (this.currentWidth / 2), 0, this.currentWidth, Screen.height);
				if (this.hasTitle) {
					g.setColor(-805042);
					g.fillRoundRect(this.posX + 25, (this.posY + 12) - extraHeight, this.width - 50, 16, 4, 4);
					ItemBar.drawOutlinedText(g, this.title, (this.posX + (this.width / 2)), (this.posY + 15) - extraHeight, 2, 6, 5);
				}
				for (int i2 = 0; i2 < this.items.length; i2++) {
					this.style.drawText(g, this.items[i2], Screen.width / 2, this.posY + 10 + (i2 * GameCanvas.lineHeight), 2);
				}
				// Particles are drawn only in mode 0.
				for (int i3 = 0; i3 < particles.size(); i3++) {
					Actor2 p = (Actor2) particles.get(i3);
					p.render(g);
				}
				break;
			case 1:
			case 6:
			case 8:
				ItemBar.drawScrollBar(g, Screen.centerX - (this.currentWidth / 2), this.posY - this.padding, this.currentWidth, this.height + (this.padding << 1));
				g.setClip(Screen.centerX - (this.currentWidth / 2), 0, this.currentWidth, Screen.height);
				for (int i4 = 0; i4 < this.items.length; i4++) {
					this.style.drawText(g, this.items[i4], Screen.width / 2, this.posY + 10 + (i4 * GameCanvas.lineHeight), 2);
				}
				if (this.selectedIndex == 1 || this.selectedIndex == 8) {
					// The pointer frame cycles with frameCounter, so it animates while a mode-1 or
					// mode-8 popup waits.
					pointer.drawFrame(this.frameCounter % pointer.frameCount, Screen.centerX, (this.posY + 22) + (this.items.length * GameCanvas.lineHeight), 0, 3, g);
				} else {
					if (this.selectedIndex == 6 && this.gauge != null) {
						this.gauge.draw(g, FontLoader.fontSmall, Screen.centerX, (this.posY + 12) + (this.items.length * GameCanvas.lineHeight), 2);
					}
				}
				break;
			case 2:
				ItemBar.drawScrollBar(g, Screen.centerX - (this.currentWidth / 2), this.posY, this.currentWidth, this.height);
				GameCanvas.renderOverlay(g);
				g.setClip(Screen.centerX - (this.currentWidth / 2), 0, this.currentWidth, Screen.height);
				g.setColor(-805042);
				g.fillRoundRect(this.posX + 10, this.posY + 12, this.width - 20, 16, 4, 4);
				if (this.entry != null) {
					ItemBar.drawOutlinedText(g, this.title, (this.posX + (this.width / 2)), this.posY + 15, 2, 6, 5);
				}
				int i6 = 0;
				while (i6 < this.items.length) {
					if (i6 == 0 && this.entry.state != 0) {
						FontLoader.fontSmall.drawText(g, this.items[i6], Screen.width / 2, this.posY + GameCanvas.fontHeight + 10 + (i6 * GameCanvas.lineHeight), 2);
					} else {
						this.style.drawText(g, this.items[i6], this.posX + 10, this.posY + GameCanvas.fontHeight + 10 + (i6 * GameCanvas.lineHeight), 0);
					}
					i6++;
				}
				break;
			case 4:
				ItemBar.drawScrollBar(g, Screen.centerX - (this.currentWidth / 2), this.posY, this.currentWidth, this.height);
				g.setColor(-2573687);
				g.fillRoundRect(this.posX + 10, this.posY + 12, this.width - 20, 16, 4, 4);
				if (this.hero != null) {
					ItemBar.drawNamedItem(g, this.hero.iconId, this.hero.displayName, (this.posX + (this.width / 2)), this.posY + 15, 2, 3, 5);
					// Option lines are clipped to the band between the title and the buttons. The
					// translate by the scroll position moves them within that band.
					g.setClip(this.posX, this.posY + GameCanvas.fontHeight + 10, this.width, this.height - (GameCanvas.fontHeight + Button.defaultHeight + 20));
					if (this.scroller != null) {
						g.translate(0, -this.scroller.currentPos);
					}
					for (int i7 = 0; i7 < this.hero.options.size(); i7++) {
						TextLabel lbl = (TextLabel) this.hero.options.get(i7);
						this.style.drawText(g, lbl.label, this.posX + 12, this.posY + GameCanvas.fontHeight + 10 + (i7 * GameCanvas.lineHeight), 0);
					}
				}
				GameCanvas.renderOverlay(g);
				break;
			case 5:
				// The slot box is 5 pixels shorter than the padded height, matching the tighter
				// list layout.
				ItemBar.drawSlotBox(g, Screen.centerX - (this.currentWidth / 2), this.posY - this.padding, this.currentWidth, this.height + (this.padding << 1) - 5, (byte) 1, 4);
				g.setClip(Screen.centerX - (this.currentWidth / 2), 0, this.currentWidth, Screen.height);
				g.setColor(-805042);
				g.fillRoundRect(this.posX + 25, this.posY + 4, this.width - 50, 16, 4, 4);
				ItemBar.drawOutlinedText(g, this.title, (this.posX + (this.width / 2)), this.posY + 7, 2, 6, 5);
				for (int i8 = 0; i8 < this.items.length; i8++) {
					this.style.drawText(g, this.items[i8], this.posX + 4, this.posY + 27 + (i8 * GameCanvas.lineHeight), 0);
				}
				break;
			case 7:
				if (this.hasTitle) {
					extraHeight = GameCanvas.fontHeight;
				}
				ItemBar.drawScrollBar(g, Screen.centerX - (this.currentWidth / 2), (this.posY - this.padding) - extraHeight, this.currentWidth, this.height + (this.padding << 1) + extraHeight);
				g.setClip(Screen.centerX - (this.currentWidth / 2), 0, this.currentWidth, Screen.height);
				if (this.choices != null) {
					if (this.hasTitle) {
						g.setColor(-805042);
						g.fillRoundRect(this.posX + 25, (this.posY + 10) - extraHeight, this.width - 50, 20, 4, 4);
						// The first choice is drawn as an icon left of its name in the banner. The
						// name's width offsets the icon so the pair stays roughly centered.
						Item saved = (Item) this.choices.get(0);
						int nameWidth = FontLoader.fontSmall.measure(saved.name);
						saved.drawBasic(g, (this.posX + (this.width / 2)) - (nameWidth / 2), ((this.posY + 9) + (this.rowHeight / 2)) - extraHeight, this.rowHeight, 0, (byte) 0);
						ItemBar.drawOutlinedText(g, saved.name, (this.posX + (this.width / 2)) + (this.rowHeight / 2), (this.posY + 15) - extraHeight, 2, 6, 5);
					}
					int yPos = this.posY + 10;
					for (int i9 = 0; i9 < this.items.length; i9++) {
						this.style.drawText(g, this.items[i9], Screen.width / 2, yPos, 2);
						yPos += GameCanvas.lineHeight;
					}
					// Rows start at index 1 and begin right below the wrapped text, one rowHeight
					// apart.
					for (int i10 = 1; i10 < this.choices.size(); i10++) {
						Item item = (Item) this.choices.get(i10);
						item.drawBasic(g, this.posX + 10 + (this.rowHeight / 2), yPos + 5 + ((i10 - 1) * this.rowHeight), this.rowHeight, 0, (byte) 0);
						FontLoader.fontSmall.drawText(g, item.name, this.posX + 11 + this.rowHeight, yPos + ((i10 - 1) * this.rowHeight), 0);
					}
				}
				break;
			default:
				break;
		}
		if (this.items5 != null) {
			for (int i11 = 0; i11 < this.items5.size(); i11++) {
				Button btn = (Button) this.items5.get(i11);
				btn.render(g, btn.posX, btn.posY);
			}
		}
	}

	/**
	 * Widens by speed each tick, and speed rises by 15 up to 100. From width 5 and speed 6 with
	 * max 200, widths go 11, 32, 68, 119, 185, then 266, which is clamped to 200. speed then
	 * resets to 15 and is raised to 30 at once.
	 */
	public final void growWidth() {
		if (this.currentWidth < this.maxWidth) {
			this.currentWidth += this.speed;
			if (this.currentWidth > this.maxWidth) {
				this.currentWidth = this.maxWidth;
				this.speed = 15;
			}
			if (this.speed < 100) {
				this.speed += 15;
				if (this.speed > 100) {
					this.speed = 100;
				}
			}
		}
	}

	/**
	 * Narrows with the same speed-up. The popup is removed on the tick that begins at width 5 or
	 * less, so the box never drops below 5.
	 */
	public final void shrinkWidth() {
		if (this.currentWidth > 0) {
			if (this.currentWidth <= 5) {
				closeDialog();
			}
			this.currentWidth -= this.speed;
			if (this.currentWidth < 5) {
				this.currentWidth = 5;
				this.speed = 15;
			}
			if (this.speed < 100) {
				this.speed += 15;
				if (this.speed > 100) {
					this.speed = 100;
				}
			}
		}
	}

	/**
	 * Per-tick update. A closing popup only shrinks. Otherwise the mode-specific timers run, then
	 * the width or scroll animation, then input and particles.
	 */
	public void reset() {
		if (this.closing) {
			shrinkWidth();
			return;
		}
		if (this.selectedIndex != 1 && this.selectedIndex != 8) {
			// Mode 6 closes when its gauge reaches zero seconds, or at once if there is no gauge.
			if (this.selectedIndex == 6) {
				if (this.gauge != null) {
					this.gauge.getEntries();
					if (this.gauge.seconds <= 0) {
						closeDialog();
					}
				} else {
					closeDialog();
				}
			}
		} else {
			// waiting dialogs give up after 1200 ticks
			this.frameCounter++;
			if (this.frameCounter > 1200) {
				closeDialog();
				// After a timeout, if the connection is gone or the lobby or boot screen is
				// showing, the quest dialog opens. Otherwise a timeout message is shown.
				if (!GameConnection.getInstance().isConnected() || GameCanvas.currentScreen == GameCanvas.lobbyScreen || GameCanvas.currentScreen == GameCanvas.bootScreen) {
					GameCanvas.openQuestDialog();
				} else {
					GameCanvas.openMessage(Strings.timeoutMessage);
				}
			}
		}
		// Mode 4 applies scroll momentum instead of growing, since showDeck already sets full
		// width.
		if (this.selectedIndex == 4) {
			if (this.scroller != null) {
				this.scroller.applyMomentum();
			}
		} else {
			growWidth();
		}
		useQuickSlot();
		handleSlotTouch();
		for (int i = 0; i < particles.size(); i++) {
			Actor2 p = (Actor2) particles.get(i);
			p.tick();
			if (p.dead) {
				// Removing shifts later entries down, so i is decremented to avoid skipping the
				// next particle.
				particles.remove(p);
				i--;
			}
		}
	}

	/**
	 * Key navigation. In mode 4, pairs 1 and 3 first scroll by one line and are cleared, so they
	 * cannot also move the focus. Pairs 0 and 2 move the focus by one button, and pairs 1 and 3
	 * move it by a row of two when there is no scroll range.
	 */
	public void useQuickSlot() {
		if (!this.closing) {
			if (this.selectedIndex == 4) {
				if (this.scroller != null) {
					if (GameCanvas.isKeyPairPressed(1)) {
						GameCanvas.clearKeyPair(1);
						this.scroller.setScrollPos(this.scroller.scrollPos - GameCanvas.lineHeight);
					} else if (GameCanvas.isKeyPairPressed(3)) {
						GameCanvas.clearKeyPair(3);
						this.scroller.setScrollPos(this.scroller.scrollPos + GameCanvas.lineHeight);
					}
				}
			}
			if (this.items5 != null) {
				int count = this.items5.size();
				if (GameCanvas.hasTouchSupport() && count > 0) {
					int oldIdx = this.selectedIndex4;
					if (GameCanvas.isKeyPairPressed(0)) {
						this.selectedIndex4--;
						GameCanvas.clearKeyPair(0);
					} else if (GameCanvas.isKeyPairPressed(2)) {
						this.selectedIndex4++;
						GameCanvas.clearKeyPair(2);
					}
					if (this.scroller == null) {
						if (GameCanvas.isKeyPairPressed(1)) {
							GameCanvas.clearKeyPair(1);
							this.selectedIndex4 -= 2;
						} else if (GameCanvas.isKeyPairPressed(3)) {
							GameCanvas.clearKeyPair(3);
							this.selectedIndex4 += 2;
						}
					} else if (this.scroller.maxPos <= 0) {
						if (GameCanvas.isKeyPairPressed(1)) {
							GameCanvas.clearKeyPair(1);
							this.selectedIndex4 -= 2;
						} else if (GameCanvas.isKeyPairPressed(3)) {
							GameCanvas.clearKeyPair(3);
							this.selectedIndex4 += 2;
						}
					}
					// The focus is bounded to 0..count-1 by ItemBar.clampOrWrap.
					this.selectedIndex4 = ItemBar.clampOrWrap(this.selectedIndex4, count - 1, false);
					if (oldIdx != this.selectedIndex4) {
						if (GameCanvas.hasTouchSupport()) {
							// A button with an empty label, such as the corner Close button in
							// showTitled or showList, cannot keep the focus, which goes back to
							// button 0.
							if (((Button) this.items5.get(this.selectedIndex4)).label.length() == 0) {
								this.selectedIndex4 = 0;
							}
							for (int i = 0; i < count; i++) {
								Button btn = (Button) this.items5.get(i);
								if (i == this.selectedIndex4) {
									btn.hovered = true;
								} else {
									btn.hovered = false;
								}
							}
						}
					}
				}
			}
			// Key 5 fires the focused button, and its key state is cleared so the press fires only
			// once.
			if (GameCanvas.keys[5] && this.items5 != null && this.selectedIndex4 < this.items5.size()) {
				((Button) this.items5.get(this.selectedIndex4)).fire();
				GameCanvas.clearKeyState(5);
			}
			super.useQuickSlot();
			finishInput();
		}
	}

	/**
	 * Touch handling: mode 4 passes drags to the scroller, then every button checks its own input.
	 * Nothing runs while closing.
	 */
	public void handleSlotTouch() {
		if (!this.closing) {
			if (this.selectedIndex == 4) {
				this.scroller.updateHorizontal();
			}
			if (this.items5 != null) {
				for (int i = 0; i < this.items5.size(); i++) {
					Button btn = (Button) this.items5.get(i);
					btn.handleInput();
				}
			}
		}
	}

	/**
	 * Closes one layer per call: the popup if one is open, otherwise the dialog underneath.
	 */
	public static void closeDialog() {
		if (GameCanvas.currentPopup != null) {
			GameCanvas.currentPopup = null;
		} else {
			GameCanvas.currentDialog = null;
		}
	}

	/**
	 * Null is ignored. New particles start at the spawn point last set by showTitled.
	 */
	public static void addParticle(Actor2 particle) {
		if (particle != null) {
			particle.posX = savedX;
			particle.posY = savedY;
			particles.add(particle);
		}
	}

	/**
	 * Toast box width is the bold text width plus 6 pixels, and the toast lasts 100 ticks.
	 */
	public final void setToast(String message2) {
		this.toast = message2;
		this.toastWidth = FontLoader.fontBold.measure(message2) + 6;
		this.toastTimer = 100;
	}

	public final void paintToast(Canvas2 g) {
		if (this.toast.length() > 0) {
			// Drawn centered 5 pixels below the popup box.
			BattleHud.drawPanelCentered(g, this.posX + (this.width / 2), this.posY + this.height + 5, this.toastWidth);
			FontLoader.fontBold.drawText(g, this.toast, this.posX + (this.width / 2), this.posY + this.height + 10, 2);
		}
	}

	public final void tickToast() {
		if (this.toast.length() > 0) {
			this.toastTimer--;
			// The timer starts at 100 and drops by one per tick while a toast shows, so it reaches
			// exactly 0 and the toast clears.
			if (this.toastTimer == 0) {
				this.toast = "";
			}
		}
	}

	public final void updateBase() {
		// Runs only the base input handling, without this class's key navigation or finishInput.
		super.useQuickSlot();
	}

	static {
		// The class-load block also creates the shared particle list.
		Static.regClass(2);
		cinitclone();
	}

	public static void cinitclone() {
		// Recreates the shared list; it is needed again after clears().
		particles = new ObjectList();
	}

	public static void clears() {
		// Resets every static. particles stays null until cinitclone runs, and reset2 and the
		// drawing code fail without it.
		particles = null;
		pointer = null;
		altPointer = null;
		headerHeight = 0;
		savedX = 0;
		savedY = 0;
	}
}
