/*
 * A popup panel that shows either a scrollable list of actors or a bottom message box with a row
 * of buttons, drawn on top of the shared PanelRenderer frame helpers. Every opening method first
 * calls clear, then sizes and places the window, picks an initial selection, sets ready and resets
 * drag state. Each frame, update turns key and pointer input into selection changes, scroll
 * targets and deferred picks. animate applies fling velocity, eases smoothScroll toward
 * scrollOffset, slides drawTop and fires the pick that pendingSelect counts down to. The static
 * enabled, ready and mode flags are shared by every instance, so opening or clearing one menu
 * affects how all of them update and draw.
 */
package game2;

import com.dorverio.onepiece4.Fonts;
import com.dorverio.onepiece4.GameConfig;
import com.dorverio.onepiece4.Graphics2;
import com.dorverio.onepiece4.ObjectList;

public class MenuList extends PanelRenderer {
	// ── Fields ──────────────────────────────────────────────────────────────────
	public boolean active;

	// Data source
	public ObjectList items = new ObjectList();

	// Selection and layout
	public int selected, left, top, itemHeight, height, drawTop;
	private int lineHeight;
	/**
	 * scrollOffset is the target scroll position, clamped to 0..maxScroll; smoothScroll is the
	 * drawn position, eased toward it in animate and allowed to overshoot while dragging.
	 */
	public int scrollOffset, smoothScroll;

	// Layout engine fields
	private int maxScroll, jitter, layout;
	/**
	 * Rows that fit in the window, e.g. screenHeight 320 and itemHeight 32 give 320/4*3/32 - 1 =
	 * 6.
	 */
	public int visibleCount;

	private String title = "";

	/**
	 * Wrapped title lines, used only to work out the message box height.
	 */
	private String[] lines;
	public TypewriterText textScroller;

	// Static render flags
	private static boolean enabled, ready;
	/**
	 * Static, so the latest opening method decides the mode for every instance: 0 list, 1 message
	 * box, 2 horizontal strip.
	 */
	private static byte mode;

	/**
	 * Counts down once per update; set to 5 after a pick or while the pointer rests on a
	 * selection.
	 */
	public byte cooldown = 0;
	public Actor header;
	public int groupId;
	private int resourceId;
	private byte variant;

	/**
	 * Positive while the width animation grows, negative while it shrinks toward a close, 0 when
	 * idle.
	 */
	private byte closing = 0;
	private int animWidth;
	private int textOffset;
	private int centerOffset;

	public int width;

	// Drag / physics
	private int dragFrames, dragStartY;
	/**
	 * Last three pointer coordinates, newest at index 0, summed on release to decide a fling.
	 */
	private int[] dragHistory = new int[3];
	private boolean dragging, wasMoving;
	/**
	 * Frames left before animate fires the selection; set to 1 so the pick happens on the next
	 * animate call.
	 */
	private int pendingSelect, velocity;
	/**
	 * Frames a motionless press must be held in the vertical drag before it selects the row under
	 * the pointer.
	 */
	private int dragThreshold = 2;

	/**
	 * springVel keeps the low 4 bits left over from each easing step so small remainders still
	 * move the list later.
	 */
	private int delta, springVel;

	private int padding = 10;

	static {
		Static.regClass(35);
		// Runs at class load, so menus update and draw until clears turns the flags off.
		cinitclone();
	}

	// ── Initialization ──────────────────────────────────────────────────────────

	public static void cinitclone() {
		enabled = true;
		ready = true;
	}

	/**
	 * Resets to an empty, unselected menu with a fresh close actor; ready goes false so draw shows
	 * nothing until an opening method finishes.
	 */
	public final void clear() {
		header = new Actor(Strings.closeLabel, 1, this);
		ready = false;
		pendingSelect = 0;
		this.textScroller = null;
		rightButton = null;
		selected = 0;
		items = new ObjectList();
		lowerRightButton = header;
	}

	public final void openList(ObjectList items, int style, String title) {
		this.clear();
		mode = 0;
		this.title = title;
		layout = 2;
		// On null or empty input, returns with ready still false from clear, so nothing is drawn.
		if (items == null || items.size() == 0)
			return;
		this.items = items;
		active = true;
		itemHeight = GameCanvas.fieldHeight;
		// Pointer devices use a fixed 32 pixel row instead of the field height.
		if (GameCanvas.hasPointerEvents)
			itemHeight = 32;
		visibleCount = GameConfig.screenHeight / 4 * 3 / itemHeight - 1;
		width = GameConfig.screenWidth / 3;
		// The window is at least the title width plus 30 pixels of padding.
		if (width < Fonts.titleFont.stringWidth(title) + 30)
			width = Fonts.titleFont.stringWidth(title) + 30;
		lineHeight = GameCanvas.fieldHeight;
		int maxWidth = 120;
		// Widest item name plus 30, with a floor of 120, also widens the window.
		for (int n = 0; n < items.size(); ++n) {
			int w = Fonts.titleFont.stringWidth(((Actor) items.get(n)).name) + 30;
			if (w > maxWidth)
				maxWidth = w;
		}
		if (width < maxWidth)
			width = maxWidth;
		if (width > GameConfig.screenWidth)
			width = GameConfig.screenWidth;
		scrollOffset = 0;
		smoothScroll = 0;
		Actor sub = null;
		// With pointer input the close actor becomes a separate button in the title bar; otherwise
		// it is appended to the caller's list as the last row so keys can reach it.
		if (GameCanvas.hasPointerEvents) {
			sub = header;
		} else {
			items.add(header);
		}
		// e.g. 10 items, visibleCount 6 and itemHeight 32 give height 6*32+8 = 200 and maxScroll
		// 4*32 = 128.
		if (items.size() > visibleCount) {
			height = visibleCount * itemHeight + 8;
			maxScroll = (items.size() - visibleCount) * itemHeight;
		} else {
			height = items.size() * itemHeight + 8;
			maxScroll = 0;
		}
		// layoutByMode needs width and height, so it must run after they are set.
		this.layoutByMode();
		// Starting drawTop at top means the slide-in in animate has no distance to cover.
		drawTop = top;
		if (sub != null) {
			Actor subItem = sub;
			// Places the close button near the right edge of the title bar, which sits one
			// lineHeight above top.
			subItem.layout(left + width - 11, top - lineHeight + GameCanvas.fieldHeight / 2 + 1 + 3,
					BasePanel.fontLarge, "");
			rightButton = subItem;
		}
		// A row is preselected only when canShowMenu is true; -1 means nothing is highlighted.
		if (GameCanvas.canShowMenu()) {
			selected = 0;
		} else {
			selected = -1;
		}
		ready = true;
		resetDragState();
		// Drops a pending confirm hit so the press that opened the menu is not taken as a pick.
		GameCanvas.clearKeyHit(GameCanvas.confirmKey);
	}

	/**
	 * Swaps only the list; height, maxScroll and visibleCount keep their old values.
	 */
	public final void setItems(ObjectList items) {
		this.items = items;
	}

	/**
	 * List setup like openList, but with a caller-chosen layout; windowType and closeId are kept
	 * for the packet sent in onMouseDown case 2.
	 */
	public final void configure(ObjectList items, int style, int windowType, int closeId, String title) {
		this.clear();
		// Null input returns after clear; an empty list still opens with only the close row or
		// button.
		if (items == null)
			return;
		this.title = title;
		mode = 0;
		groupId = windowType;
		resourceId = closeId;
		layout = style;
		active = true;
		this.items = new ObjectList();
		itemHeight = GameCanvas.fieldHeight;
		if (GameCanvas.hasPointerEvents)
			itemHeight = 32;
		visibleCount = GameConfig.screenHeight / 4 * 3 / itemHeight - 1;
		width = GameConfig.screenWidth / 3;
		lineHeight = GameCanvas.fieldHeight;
		int maxWidth = 120;
		// Floor of 120, raised to the title width plus 45.
		if (120 < Fonts.titleFont.stringWidth(title) + 45)
			maxWidth = Fonts.titleFont.stringWidth(title) + 45;
		for (int i = 0; i < items.size(); ++i) {
			Actor actor = (Actor) items.get(i);
			// tileX 2 makes selectItem call onMouseDown with menuId 2, which sends the selected
			// index.
			actor.tileX = 2;
			actor.handler = this;
			int itemWidth = Fonts.titleFont.stringWidth(actor.name) + 30;
			// A sprite adds its width and an attachment adds 20 pixels to the row width.
			if (actor.sprite != null)
				itemWidth += actor.sprite.width;
			if (actor.attachment != null)
				itemWidth += 20;
			if (itemWidth > maxWidth)
				maxWidth = itemWidth;
		}
		this.items = items;
		Actor closeButton = null;
		if (GameCanvas.hasPointerEvents) {
			closeButton = header;
		} else {
			this.items.add(header);
		}
		// Unlike openList, the window width comes only from the contents, not from a third of the
		// screen.
		width = maxWidth;
		if (width > GameConfig.screenWidth)
			width = GameConfig.screenWidth;
		if (this.items.size() > visibleCount) {
			height = visibleCount * itemHeight + 8;
			maxScroll = (this.items.size() - visibleCount) * itemHeight;
		} else {
			height = this.items.size() * itemHeight + 8;
			maxScroll = 0;
		}
		scrollOffset = 0;
		smoothScroll = 0;
		this.layoutByMode();
		drawTop = top;
		if (closeButton != null) {
			closeButton.layout(left + width - 8, top - lineHeight + GameCanvas.fieldHeight / 2 + 1 + 3, BasePanel.fontLarge, "");
			rightButton = closeButton;
		}
		if (GameCanvas.canShowMenu()) {
			selected = 0;
		} else {
			selected = -1;
		}
		ready = true;
		resetDragState();
		GameCanvas.clearKeyHit(GameCanvas.confirmKey);
	}

	/**
	 * Opens a message box at the bottom of the screen with typewriter text and a centred row of
	 * buttons; when isSelectable, each item is tagged so activating it reaches onMouseDown case 3
	 * with its own index.
	 */
	public final void openMessageSelectable(ObjectList items, String title, int resourceId, byte faceTeam, boolean isTeleport, int messageCharOffset, boolean isSelectable) {
		this.clear();
		mode = 1;
		this.title = title;
		this.resourceId = resourceId;
		variant = faceTeam;
		textOffset = messageCharOffset;
		if (items == null || items.size() == 0)
			items = new ObjectList();
		this.items = items;
		for (int i = 0; i < this.items.size(); ++i) {
			Actor it = (Actor) this.items.get(i);
			it.loadText();
			if (isSelectable) {
				it.tileX = 3;
				it.tileY = i;
				it.handler = this;
			}
			// Without pointer input the first button starts hovered so keys have a visible target.
			if (i == 0 && !GameCanvas.hasPointerEvents)
				it.hovered = true;
		}
		active = true;
		itemHeight = GameCanvas.fieldHeight;
		if (GameCanvas.hasPointerEvents)
			itemHeight = 32;
		// Message boxes do not scroll, so no rows count as visible.
		visibleCount = 0;
		// e.g. screenWidth 240 gives width 230; the width never exceeds 300.
		width = GameConfig.screenWidth - 10;
		if (width > 300)
			width = 300;
		this.lines = Fonts.wrapFont.splitLines(title, width - 20);
		lineHeight = GameCanvas.fieldHeight;
		scrollOffset = 0;
		smoothScroll = 0;
		int linesCount = this.lines.length;
		Actor header = this.header;
		header.loadText();
		// The close actor always joins the buttons as the last one.
		this.items.add(header);
		// Two text lines beyond the wrapped lines, plus the tallest button and 5 pixels.
		height = (linesCount + 2) * GameCanvas.lineHeight + Actor.maxHeight + 5;
		maxScroll = 0;
		left = GameConfig.centerX - width / 2;
		// Anchored 10 pixels above the bottom of the screen.
		top = GameConfig.screenHeight - height - 10;
		drawTop = top;
		this.textScroller = new TypewriterText();
		// Text starts one line below the top margin; that first line holds the speaker name drawn
		// in draw.
		this.textScroller.start(title, 0, left + 10, top + 10 + GameCanvas.lineHeight, width - 20, Fonts.messageFont);
		int actorMaxHeight = Actor.maxHeight;
		MenuList self = this;
		int iCount = self.items.size();
		// Buttons are laid out in a row centred under the text
		self.centerOffset = iCount * ((Actor.defaultWidth + 6) / 2) - 3;
		for (int i = 0; i < iCount; ++i) {
			Actor actor = (Actor) self.items.get(i);
			// Each button's centre sits half the tallest button height plus 5 pixels above the box
			// bottom.
			actor.layout(self.left + Actor.defaultWidth / 2 + self.width / 2 - self.centerOffset + i * (Actor.defaultWidth + 6), self.top + self.height - actorMaxHeight / 2 - 5, null, actor.name);
			if (GameCanvas.canShowMenu() && i == 0)
				actor.hovered = true;
		}
		if (GameCanvas.canShowMenu()) {
			selected = 0;
		} else {
			selected = -1;
		}
		ready = true;
		resetDragState();
		GameCanvas.clearKeyHit(GameCanvas.confirmKey);
	}

	/**
	 * Same bottom message box, without the close actor, at least three text lines tall, and with
	 * every item anchored at the bottom-right corner and blinking.
	 */
	public final void openMessage(ObjectList items, String title, int resourceId, byte faceTeam, boolean isTeleport, int messageCharOffset) {
		this.clear();
		mode = 1;
		this.title = title;
		this.resourceId = resourceId;
		variant = faceTeam;
		// The text offset is always 0 here, whatever messageCharOffset is passed.
		textOffset = 0;
		if (items == null || items.size() == 0)
			items = new ObjectList();
		this.items = items;
		active = true;
		itemHeight = GameCanvas.fieldHeight;
		if (GameCanvas.hasPointerEvents)
			itemHeight = 32;
		visibleCount = 0;
		width = GameConfig.screenWidth - 10;
		if (width > 300)
			width = 300;
		this.lines = Fonts.wrapFont.splitLines(title, width - 20);
		lineHeight = GameCanvas.fieldHeight;
		scrollOffset = 0;
		smoothScroll = 0;
		int linesCount = this.lines.length;
		if (linesCount < 3)
			linesCount = 3;
		height = (linesCount + 2) * GameCanvas.lineHeight + Actor.defaultHeight / 2;
		maxScroll = 0;
		left = GameConfig.centerX - width / 2;
		top = GameConfig.screenHeight - height - 10;
		drawTop = top;
		this.textScroller = new TypewriterText();
		this.textScroller.start(title, 0, left + 10, top + 10 + GameCanvas.lineHeight, width - 20, Fonts.messageFont);
		for (int i = 0; i < items.size(); ++i) {
			Actor actor = (Actor) items.get(i);
			actor.layout(left + width - Actor.defaultWidth / 2, top + height - Actor.defaultHeight / 2, null, actor.name);
			// The whole box acts as the item's click area.
			actor.setClickArea(left, top, width, height);
			actor.setBlinking(true);
		}
		if (GameCanvas.canShowMenu()) {
			selected = 0;
		} else {
			selected = -1;
		}
		ready = true;
		resetDragState();
		GameCanvas.clearKeyHit(GameCanvas.confirmKey);
	}

	/**
	 * Reuses the previous left, top, width, height and itemHeight; itemHeight must be nonzero,
	 * since visibleCount divides by it.
	 */
	public final void showItems(ObjectList items) {
		this.clear();
		mode = 0;
		selected = 0;
		this.items = items;
		active = true;
		lineHeight = GameCanvas.fieldHeight;
		visibleCount = height / itemHeight;
		scrollOffset = 0;
		smoothScroll = 0;
		// Content height minus viewport, e.g. 8 rows of 32 in a 200 pixel window give 56.
		if (visibleCount - 1 < items.size()) {
			maxScroll = items.size() * itemHeight - height;
		} else {
			maxScroll = 0;
		}
		if (maxScroll < 0)
			maxScroll = 0;
		if (GameCanvas.canShowMenu()) {
			selected = 0;
		} else {
			selected = -1;
		}
		ready = true;
		resetDragState();
	}

	/**
	 * Clears drag history, any fling and any pending pick so a new menu starts still.
	 */
	public final void resetDragState() {
		for (int i = 0; i < dragHistory.length; ++i)
			dragHistory[i] = 0;
		dragFrames = 0;
		dragStartY = 0;
		dragging = false;
		wasMoving = false;
		pendingSelect = 0;
		velocity = 0;
		closing = 0;
		if (WorldScene.gameState != null)
			WorldScene.gameState.resetTouchState();
	}

	/**
	 * Layout 0 bottom-left, 1 bottom-right, 2 and 4 centred, 3 top-left; any other value leaves
	 * left and top as they were.
	 */
	private void layoutByMode() {
		switch (layout) {
		case 0:
			left = 2;
			top = GameConfig.screenHeight - GameCanvas.fieldHeight - height - 2;
			// On pointer devices the bottom-anchored layouts drop by one field height.
			if (GameCanvas.hasPointerEvents)
				top += GameCanvas.fieldHeight;
			break;
		case 1:
			left = GameConfig.screenWidth - width - 2;
			top = GameConfig.screenHeight - GameCanvas.fieldHeight - height - 2;
			if (GameCanvas.hasPointerEvents)
				top += GameCanvas.fieldHeight;
			break;
		case 2:
			left = GameConfig.centerX - width / 2;
			top = GameConfig.screenHeight / 2 - height / 2 - 2 + itemHeight / 2 + 6
					- GameCanvas.fieldHeight / 2;
			break;
		case 3:
			left = 2;
			top = 2;
			break;
		case 4:
			left = GameConfig.centerX - width / 2;
			top = GameConfig.screenHeight / 2 - height / 2 - 2 + itemHeight / 2 + 6
					- GameCanvas.fieldHeight / 2;
			break;
		}
	}

	// ── Menu Callback ───────────────────────────────────────────────────────────

	public void onMouseDown(int menuId, int itemIndex) {
		// menuId is the tileX of the activated actor: 0 picks the selected row, 1 closes, 2 sends
		// the selected index, 3 sends the passed index.
		switch (menuId) {
		case 0:
			Actor selectedItem = (Actor) items.get(selected);
			// A disabled item deactivates the menu, but it is still passed to selectItem.
			if (!selectedItem.enabled) {
				active = false;
			}
			selectItem(selectedItem);
			break;
		case 1:
			close();
			break;
		case 2:
			// resourceId is narrowed to a short, and groupId and the index to bytes.
			ServerPacketSender.getInstance().sendShortTwoBytes((short) resourceId, (byte) groupId, (byte) selected);
			active = false;
			GameCanvas.tapped = false;
			break;
		case 3:
			ServerPacketSender.getInstance().sendShortTwoBytes((short) resourceId, (byte) groupId, (byte) itemIndex);
			active = false;
			GameCanvas.tapped = false;
			break;
		}
		super.onMouseDown(menuId, itemIndex);
	}

	// ── Game Loop ───────────────────────────────────────────────────────────────

	public void update() {
		// The static flag stops every menu from updating at once.
		if (!enabled)
			return;
		if(!active)
		{
			return;
		}
		if (cooldown > 0)
			--cooldown;
		boolean moved = false;
		int scroll;
		Actor selectedItem;
		// In the message box, groups 0 and 1 step back and groups 2 and 3 step forward; releasing
		// the groups limits each press to one step.
		if (mode == 1) {
			scroll = selected;
			if (GameCanvas.isActionGroupHeld(0) || GameCanvas.isActionGroupHeld(1)) {
				--selected;
				GameCanvas.releaseActionGroup(0);
				GameCanvas.releaseActionGroup(1);
			} else if (GameCanvas.isActionGroupHeld(2) || GameCanvas.isActionGroupHeld(3)) {
				++selected;
				GameCanvas.releaseActionGroup(2);
				GameCanvas.releaseActionGroup(3);
			}
			selected = PanelRenderer.clampIndex(selected, items.size() - 1, false);
			// Moves the hover flag to the new button only when the selection changed.
			if (scroll != selected && GameCanvas.canShowMenu())
				for (int i = 0; i < items.size(); ++i) {
					selectedItem = (Actor) items.get(i);
					if (i == selected) {
						selectedItem.hovered = true;
					} else {
						selectedItem.hovered = false;
					}
				}
			// Key 5 activates the selected button while the index is in range.
			if (GameCanvas.keyDown[5]) {
				GameCanvas.clearKey(5);
				if (selected < items.size()) {
					if (selected >= 0) {
						selectedItem = (Actor) items.get(selected);
						selectedItem.activate();
					}
				}
			}
		} else if (mode == 0) {
			// The horizontal strip uses groups 0 and 2 and the vertical list uses 1 and 3; both
			// wrap, so stepping back from 0 lands on the last row.
			if (layout == -1) {
				if (GameCanvas.isActionGroupHeld(0)) {
					moved = true;
					--selected;
					if (selected < 0)
						selected = items.size() - 1;
					GameCanvas.releaseActionGroup(0);
				} else if (GameCanvas.isActionGroupHeld(2)) {
					moved = true;
					++selected;
					if (selected > items.size() - 1)
						selected = 0;
					GameCanvas.releaseActionGroup(2);
				}
			} else {
				if (GameCanvas.isActionGroupHeld(1)) {
					moved = true;
					--selected;
					if (selected < 0)
						selected = items.size() - 1;
					GameCanvas.releaseActionGroup(1);
				} else if (GameCanvas.isActionGroupHeld(3)) {
					moved = true;
					++selected;
					if (selected > items.size() - 1)
						selected = 0;
					GameCanvas.releaseActionGroup(3);
				}
			}
		}
		if (moved) {
			if (layout == -1) {
				// Centres the selected row, e.g. selected 5, itemHeight 32, height 200 give
				// 6*32-100 = 92, then clamp to 0..maxScroll.
				scrollOffset = selected * itemHeight + itemHeight - GameConfig.screenWidth / 2;
			} else {
				scrollOffset = (selected + 1) * itemHeight - height / 2;
			}
			if (scrollOffset > maxScroll)
				scrollOffset = maxScroll;
			if (scrollOffset < 0)
				scrollOffset = 0;
			// At either end smoothScroll jumps straight there, so wrapping from the last row to
			// the first does not ease across the whole list.
			if (selected == items.size() - 1 || selected == 0)
				smoothScroll = scrollOffset;
		}
		if (mode == 0) {
			if (layout == -1) {
				this.handleDrag();
			} else {
				int moveY = 0;
				MenuList self = this;
				// Keys 5 and 12 both confirm the selected row.
				if (GameCanvas.keyHit[5]) {
					GameCanvas.resetKeys();
					GameCanvas.resetKeyHits();
					selectedItem = (Actor) self.items.get(self.selected);
					if (selectedItem != null && !selectedItem.enabled) {
						self.close();
					}
					selectItem(selectedItem);
				} else if (GameCanvas.keyHit[12]) {
					GameCanvas.resetKeys();
					GameCanvas.resetKeyHits();
					selectedItem = (Actor) self.items.get(self.selected);
					if (selectedItem != null && !selectedItem.enabled) {
						self.close();
					}
					selectItem(selectedItem);
				}
				if (GameCanvas.pointerDown) {
					// A drag starts only when the press lands inside the box; seeding history with
					// pointerY makes the first move 0.
					if (!self.dragging && GameCanvas.wasTapped(self.left, self.top, self.width, self.height)) {
						for (int i = 0; i < self.dragHistory.length; ++i)
							self.dragHistory[i] = GameCanvas.pointerY;
						self.dragStartY = GameCanvas.pointerY;
						self.dragging = true;
						// A press that stops a running fling is remembered, so it cannot also
						// count as a tap.
						self.wasMoving = self.velocity != 0;
						self.velocity = 0;
					} else if (self.dragging) {
						self.dragFrames++;
						// Holding still past dragThreshold frames selects the row under the
						// pointer once; -1000 stops a repeat. e.g. scrollOffset 64, pointer 70
						// below top, itemHeight 32 give row 4.
						if (self.dragFrames > self.dragThreshold && self.dragStartY == GameCanvas.pointerY && !self.wasMoving) {
							self.dragStartY = -1000;
							self.selected = (self.scrollOffset + GameCanvas.pointerY - self.top) / self.itemHeight;
							if (self.selected >= self.items.size())
								self.selected = self.items.size() - 1;
						}
						// Any pointer movement drops the selection.
						if ((moveY = GameCanvas.pointerY - self.dragHistory[0]) != 0) {
							if (self.selected != -1)
								self.selected = -1;
						}
						for (int i = self.dragHistory.length - 1; i > 0; --i)
							self.dragHistory[i] = self.dragHistory[i - 1];
						self.dragHistory[0] = GameCanvas.pointerY;
						self.scrollOffset -= moveY;
						if (self.scrollOffset < 0)
							self.scrollOffset = 0;
						if (self.scrollOffset > self.maxScroll)
							self.scrollOffset = self.maxScroll;
						// Once smoothScroll is past either end, moves are halved for a rubber-band
						// feel; scrollOffset itself stays clamped.
						if (self.smoothScroll < 0 || self.smoothScroll > self.maxScroll)
							moveY /= 2;
						self.smoothScroll -= moveY;
					}
				}
				if (GameCanvas.released && self.dragging) {
					moveY = GameCanvas.pointerY - self.dragHistory[0];
					GameCanvas.released = false;
					// A release within 20 pixels of the start, on a list that was not flinging, is
					// a tap on the row under the pointer.
					if (MathUtil.abs(moveY) < 20 && MathUtil.abs(GameCanvas.pointerY - self.dragStartY) < 20
							&& !self.wasMoving && GameCanvas.tapped) {
						// A short tap picks the row under the pointer
						self.velocity = 0;
						self.scrollOffset = self.smoothScroll;
						self.dragStartY = -1000;
						self.selected = (self.scrollOffset + GameCanvas.pointerY - self.top) / self.itemHeight;
						if (self.selected >= self.items.size())
							self.selected = self.items.size() - 1;
						self.dragFrames = 0;
						self.pendingSelect = 1;
					} else if (self.selected != -1 && self.dragFrames > self.dragThreshold) {
						self.dragFrames = 0;
						self.pendingSelect = 1;
					} else if (self.selected == -1 && !self.wasMoving) {
						self.cooldown = 0;
						// When overscrolled, only the target snaps back; easing in animate pulls
						// smoothScroll in.
						if (self.smoothScroll < 0) {
							self.scrollOffset = 0;
						} else if (self.smoothScroll > self.maxScroll) {
							self.scrollOffset = self.maxScroll;
						} else {
							int sum;
							int step;
							// Adds the last three deltas; e.g. a sum of 14 gives step 10 and
							// velocity -1000, which animate applies as -10 pixels per frame while
							// it decays.
							if ((sum = GameCanvas.pointerY - self.dragHistory[0] + (self.dragHistory[0] - self.dragHistory[1])
									+ (self.dragHistory[1] - self.dragHistory[2])) > 10) {
								step = 10;
							} else if (sum < -10) {
								step = -10;
							} else {
								step = 0;
							}
							self.velocity = -step * 100;
						}
					}
					self.dragging = false;
					self.dragFrames = 0;
				}
				// Holding the pointer on a selection keeps the cooldown at 5.
				if (self.selected != -1 && GameCanvas.pointerDown && !GameCanvas.dragging)
					self.cooldown = 5;
				if (GameCanvas.pointerUp && self.dragging) {
					self.dragging = false;
				}
			}
			// A tap outside the box, widened by 5 pixels and by the title bar, closes the focused
			// list.
			if (GameCanvas.tapped && GameCanvas.focusedPanel == this
					&& !GameCanvas.isPointInRect(left - 5, drawTop - 5 - lineHeight, width + 10,
							height + 10 + lineHeight)) {
				close();
			}
		} else if (mode == 2) {
			this.handleDrag();
			if (GameCanvas.tapped) {
				// A tap outside the strip starts the shrinking animation, which calls close when
				// done.
				if (!GameCanvas.isPointInRect(left - 5, top - 5, width + 10, height + 10))
					closing = (byte) -1;
			}
		}
		super.handleKeyButtons();
		handleKeyLeft();
	}

	/**
	 * Horizontal twin of the vertical drag code, using pointerX (kept in dragStartY) and a fixed 5
	 * frame hold.
	 */
	private void handleDrag() {
		if (GameCanvas.pointerDown) {
			if (!dragging && GameCanvas.wasTapped(left, top, width, height)) {
				for (int i = 0; i < dragHistory.length; ++i)
					dragHistory[i] = GameCanvas.pointerX;
				dragStartY = GameCanvas.pointerX;
				dragging = true;
				wasMoving = velocity != 0;
				velocity = 0;
			} else if (dragging) {
				++dragFrames;
				if (dragFrames > 5 && dragStartY == GameCanvas.pointerX && !wasMoving) {
					dragStartY = -1000;
					selected = (scrollOffset + GameCanvas.pointerX - left) / itemHeight;
				}
				int moveX;
				if ((moveX = GameCanvas.pointerX - dragHistory[0]) != 0 && selected != -1)
					selected = -1;
				for (int i = dragHistory.length - 1; i > 0; --i)
					dragHistory[i] = dragHistory[i - 1];
				dragHistory[0] = GameCanvas.pointerX;
				scrollOffset -= moveX;
				if (scrollOffset < 0)
					scrollOffset = 0;
				if (scrollOffset > maxScroll)
					scrollOffset = maxScroll;
				if (smoothScroll < 0 || smoothScroll > maxScroll)
					moveX /= 2;
				smoothScroll -= moveX;
			}
		}
		if (GameCanvas.released && dragging) {
			int sum = GameCanvas.pointerX - dragHistory[0];
			GameCanvas.released = false;
			if (MathUtil.abs(sum) < 20 && MathUtil.abs(GameCanvas.pointerX - dragStartY) < 20 && !wasMoving) {
				velocity = 0;
				scrollOffset = smoothScroll;
				dragStartY = -1000;
				selected = (scrollOffset + GameCanvas.pointerX - left) / itemHeight;
				dragFrames = 0;
				pendingSelect = 1;
			} else if (selected != -1) {
				if (dragFrames > 5) {
					dragFrames = 0;
					pendingSelect = 1;
				}
			} else if (!wasMoving) {
				if (smoothScroll < 0) {
					scrollOffset = 0;
				} else if (smoothScroll > maxScroll) {
					scrollOffset = maxScroll;
				} else {
					int step;
					if ((sum = GameCanvas.pointerX - dragHistory[0] + (dragHistory[0] - dragHistory[1])
							+ (dragHistory[1] - dragHistory[2])) > 10) {
						step = 10;
					} else if (sum < -10) {
						step = -10;
					} else {
						step = 0;
					}
					// Positive finger motion gives negative velocity, so dragging right moves
					// scrollOffset down.
					velocity = -step * 100;
				}
			}
			dragging = false;
			dragFrames = 0;
			GameCanvas.released = false;
		}
		if (GameCanvas.pointerUp && dragging) {
			dragging = false;
		}
	}

	// ── Draw ────────────────────────────────────────────────────────────────────

	public void draw(Graphics2 g) {
		int pad;
		MenuList self;
		Graphics2 gfx;
		// Resets the clip first; the static ready flag hides every menu between clear and the end
		// of an opening method.
		GameCanvas.clipToScreen(g);
		if (!ready)
			return;
		if (mode == 1) {
			gfx = g;
			self = this;
			int textX = self.left + 6;
			int textY = self.top + 8;
			PanelRenderer.drawFramed(gfx, self.left, self.drawTop, self.width, self.height, (byte) 2, 4);
			// If no creature matches resourceId and variant, neither the text nor the buttons are
			// drawn.
			Creature2 speaker = Creature2.findByTypeAndTeam(self.resourceId, self.variant);
			if (speaker != null) {
				PanelRenderer.drawLabel(gfx, speaker.name, textX + 10, textY, 0);
				if (self.textScroller != null) {
					self.textScroller.draw(gfx, self.textOffset);
				}
				GameCanvas.clipToScreen(gfx);
				for (int i = 0; i < self.items.size(); ++i) {
					Actor actor = (Actor) self.items.get(i);
					actor.update(gfx, actor.anchorX, actor.anchorY);
				}
			}
		} else if (mode == 0) {
			pad = this.padding;
			// The frame reaches one field height above top to hold the title bar, plus padding on
			// each side.
			drawScrollBar(g, left - pad, drawTop - GameCanvas.fieldHeight,
					width + (pad << 1), height + GameCanvas.fieldHeight + pad,
					height + GameCanvas.fieldHeight + pad);
			g.setColor(-805042);
			pad = this.padding;
			g.fillRoundRect(left + pad, drawTop - GameCanvas.fieldHeight + pad / 2 + 3,
					width - (pad << 1), 16, 4, 4);
			PanelRenderer.drawCenteredText(g, title, left + width / 2,
					drawTop - lineHeight + GameCanvas.fieldHeight / 4 + 1 + 3, 2, 6, 5);
			if (!enabled) return;
			// The horizontal strip layout draws only the frame and title.
			if (layout != -1) {
				int last;
				int first;
				g.setClip(left + 3, top + 3, width - 6, height - 6);
				// Rows are drawn at content positions and shifted up by smoothScroll inside the
				// clipped inner area.
				g.translate(0, -smoothScroll);
				g.setColor(PanelRenderer.barColors[4]);
				// Draws a separator under every row but the last.
				if (layout == 2 || layout == 4) {
					for (int j = 0; j < items.size() - 1; ++j) {
						self = this;
						gfx = g;
						gfx.setColor(PanelRenderer.barColors[4]);
						gfx.fillRect(self.left + 8, self.top + 3 + self.itemHeight + j * self.itemHeight - 1, self.width - 16, 2);
						gfx.fillRect(self.left + 8 + 1, self.top + 3 + self.itemHeight + j * self.itemHeight - 2, self.width - 16 - 2, 4);
					}
				}
				// Only the rows around the visible window are drawn
				if ((first = smoothScroll / itemHeight - 1) < 0) {
					first = 0;
				}
				// e.g. smoothScroll 96, itemHeight 32, visibleCount 6 give rows 2..9; with 9 items
				// last becomes 9 and first moves back to 1.
				if ((last = first + visibleCount + 2) > items.size()) {
					if ((first = (last = items.size()) - visibleCount - 2) < 0) {
						first = 0;
					}
				}
				if (selected >= 0) {
					drawPanelBackground(g, left + 10, top + 7 + selected * itemHeight, width - 20, itemHeight - 8);
				}
				for (int row = first; row < last; ++row) {
					Actor actor = (Actor) items.get(row);
					boolean flag = false;
					if (selected == row) {
						flag = true;
					}
					// Alignment follows the layout: 2 centred, 0 and 3 left, 1 right, 4 left with
					// extra indent.
					if (layout == 2) {
						actor.drawAligned(g, left + width / 2, top + 6 + itemHeight / 4 + row * itemHeight, 2, flag);
					} else if (layout == 0 || layout == 3) {
						actor.drawAligned(g, left + 6, top + 6 + itemHeight / 4 + row * itemHeight, 0, flag);
					} else if (layout == 1) {
						actor.drawAligned(g, left + width - 6, top + 6 + itemHeight / 4 + row * itemHeight, 1, flag);
					} else if (layout == 4) {
						actor.drawAligned(g, left + 12, top + 6 + itemHeight / 4 + row * itemHeight, 0, flag);
					}
				}
				GameCanvas.clipToScreen(g);
				drawSideButtons(g);
			}
		}
	}

	public final void close() {
		// Only the focused panel is deactivated; the input flags are cleared on every call.
		if (this == GameCanvas.focusedPanel) {
			active = false;
		}
		GameCanvas.tapped = false;
		GameCanvas.released = false;
		GameCanvas.held = true;
	}

	public void animate() {
		int step;
		// Opening grows animWidth by height each frame, e.g. width 200 and height 100 reach full
		// width in two frames.
		if (closing > 0) {
			++closing;
			if (animWidth < width) {
				animWidth += height;
				if (animWidth >= width) {
					animWidth = width;
					closing = 0;
				}
			}
		} else if (closing < 0) {
			// Shrinking ends by calling close.
			--closing;
			if (animWidth > 0) {
				animWidth -= height;
				if (animWidth <= 0) {
					animWidth = 0;
					closing = 0;
					close();
				}
			}
		}
		if (!ready)
			return;
		MenuList self = this;
		// Fling applies velocity/100 pixels per frame while no drag is active.
		if (self.velocity != 0 && !self.dragging) {
			self.scrollOffset += self.velocity / 100;
			if (self.scrollOffset < 0) {
				self.scrollOffset = 0;
			} else if (self.scrollOffset > self.maxScroll) {
				self.scrollOffset = self.maxScroll;
			} else {
				// smoothScroll follows the fling only inside the range; at an edge the easing
				// below takes over.
				self.smoothScroll = self.scrollOffset;
			}
			// Decays by a tenth per frame and stops under 100, e.g. 1000 stops after about 22
			// frames.
			self.velocity = self.velocity * 9 / 10;
			if (self.velocity < 100 && self.velocity > -100)
				self.velocity = 0;
		}
		// Ease the drawn scroll position toward the target offset
		if (self.smoothScroll != self.scrollOffset && !self.dragging) {
			// The shift binds after the subtraction: the gap is scaled by 4 and smoothScroll moves
			// by springVel/16, a quarter of the gap, e.g. gap 40 gives a 10 pixel move.
			step = self.scrollOffset - self.smoothScroll << 2;
			self.delta = step;
			self.springVel = step + self.springVel;
			self.smoothScroll += self.springVel >> 4;
			self.springVel &= 0xF;
		}
		// The message box advances its typewriter text and lets each button handle input every
		// frame.
		if (mode == 1) {
			if (textScroller != null)
				textScroller.advance();
			for (int i = 0; i < items.size(); ++i)
				((Actor) items.get(i)).handleInput();
		} else if (mode == 2 && !GameCanvas.dragging && closing == 0) {
			for (int i = 0; i < items.size(); ++i) {
				((Actor) items.get(i)).checkHover(smoothScroll, 0);
			}
		}
		if (drawTop > top) {
			// drawTop slides up by half the remaining distance, at least 1 pixel, e.g. 40, 20, 10.
			if ((step = drawTop - top >> 1) <= 0)
				step = 1;
			drawTop -= step;
		}
		// Positive jitter halves toward 0; a negative value stays -1 under the shift, so it is set
		// to 0.
		if (jitter != 0 && (jitter >>= 1) < 0)
			jitter = 0;
		// Fires the pick queued in update when the countdown hits 0; with no selection it just
		// closes.
		if (pendingSelect > 0) {
			--pendingSelect;
			if (pendingSelect == 0) {
				if (selected >= 0) {
					Actor chosen = (Actor) items.get(selected);
					if (!chosen.enabled) {
						if (this == GameCanvas.focusedPanel) {
							active = false;
						} else {
							this.close();
						}
					}
					selectItem(chosen);
					cooldown = 5;
					GameCanvas.resetKeys();
					GameCanvas.resetKeyHits();
					GameCanvas.held = true;
					GameCanvas.tapped = false;
				} else if (this == GameCanvas.focusedPanel) {
					active = false;
				} else {
					self.close();
				}
			}
		}
		super.handleClick();
	}

	/**
	 * Dispatches only for actors with no target but a handler, passing tileX and tileY as menuId
	 * and index; the tap flag is always cleared.
	 */
	private static void selectItem(Actor item) {
		if (item == null) {
			return;
		}
		if (item.target == null && item.handler != null) {
			item.handler.onMouseDown(item.tileX, item.tileY);
		}
		GameCanvas.tapped = false;
	}

	/**
	 * Turns off update and drawing for every menu at once and returns the mode to list.
	 */
	public static void clears() {
		enabled = false;
		ready = false;
		mode = 0;
	}
}
