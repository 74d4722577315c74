/*
 * A modal popup panel with several layouts, chosen by dialogType, for messages, option lists, item
 * details, quest info and card lists. Each show method resets state through clearState, sets
 * dialogType and the button list, computes width, height and panel position, and then lays out the
 * buttons. Each frame, update animates the panel width (growing, or shrinking while closing), runs
 * the timeouts, polls keys to move the button highlight and activate a button, and ticks the
 * shared effects list. render then draws the layout for dialogType. Buttons call back into
 * handleAction with their action id. The effects list, the sprites and the effect anchor are
 * static, so all popups share them.
 */
package unnamed;

import com.dorverio.onepiece.GameMidlet;
import com.dorverio.onepiece.Graphics2;
import com.dorverio.onepiece.ObjectList;
import com.dorverio.onepiece.Screen;
import com.dorverio.onepiece.TextStyle;

public class Popup extends Widget {
	
	/**
	 * Buttons that are drawn, updated and navigated; showDialog and showStyledDialog adopt the
	 * caller's list instead of copying it.
	 */
	public ObjectList items;
	
	/**
	 * Moving effects shared by every popup, positioned at anchorX/anchorY by addEffect; they are
	 * ticked on each update and removed once finished, but only dialogType 0 draws them.
	 */
	private static ObjectList effects;

	/**
	 * Index into items of the highlighted button; layoutButtons resets it and updateButtons moves
	 * it.
	 */
	public int selectedIndex;
	
	/**
	 * Frame counter for types 1 and 8: it drives the cursor animation frame and closes the popup
	 * once it passes 1200.
	 */
	private int iIdleCount;

	/**
	 * Target width of the open panel; currentWidth animates toward it and render centres the panel
	 * on that animated width.
	 */
	public int maxWidth;
	
	public int currentWidth;
	
	/**
	 * Per-frame width step; it grows by 15 each frame up to 100 and drops back to 15 when an
	 * animation hits its limit.
	 */
	private int slideSpeed;
	
	/**
	 * Centre x of the left button column, set by layoutButtons.
	 */
	private int columnX;
	
	/**
	 * Horizontal gap between the two button columns: 0 for a single button, 10 otherwise.
	 */
	private int columnGap;
	
	/**
	 * Height of one card row in dialogType 7.
	 */
	public int rowHeight;
	
	public int auxValue;
	
	/**
	 * Extra height added to every computed panel height; clears resets it to 0.
	 */
	public static int titleHeight;
	
	public static FrameImage cursorSprite;
	
	public static FrameImage altSprite;
	
	/**
	 * Spawn point for effects, set at the end of showNamedDialog.
	 */
	private static int anchorX;
	
	private static int anchorY;
	
	/**
	 * Item shown by dialogType 4; its price is sent by action 5.
	 */
	private Item itemList;
	
	/**
	 * Quest shown by dialogType 2; its questId is sent by action 1.
	 */
	private Quest selectedItem;
	
	/**
	 * Card entries for dialogType 7: entry 0 forms the title bar and the rest are drawn as rows
	 * below the text.
	 */
	private ObjectList cards;
	
	public MenuItem okButton;
	
	public MenuItem secondButton;
	
	private boolean showTitle;
	
	public boolean closing;
	
	public String titleText = "";
	
	/**
	 * Tip text drawn under the panel while it is non-empty.
	 */
	private String tipText = "";
	
	/**
	 * Pixel width of the tip bar, which is the text width plus 6.
	 */
	private int tipWidth = 0;
	
	/**
	 * Frames left before the tip is cleared.
	 */
	private int tipTimer = 0;
	
	/**
	 * String handed to openPlatformUrl by action 0, stored by showMessage.
	 */
	private String pendingAction = "";
	
	public TextStyle textFont;
	
	/**
	 * Countdown shown by dialogType 6; the popup closes when it reaches zero seconds.
	 */
	private GameTimer gauge;
	
	public Scroller scroller;
	
	/**
	 * Margin added above and below the text area in the scroll-panel layouts.
	 */
	public int padding;
	
	static {
		Static.regClass(2);
		// cinitclone builds the shared effects list, which clears sets to null.
		cinitclone();
	}
	
	public static void cinitclone() {
		effects = new ObjectList();
	}
	
	/**
	 * Starts collapsed at width 0, so growWidth opens the panel from the centre toward a 160-pixel
	 * target.
	 */
	public Popup() {
		items = new ObjectList();
		closing = showTitle = false;
		currentWidth = 0;
		maxWidth = 160;
		slideSpeed = 6;
		textFont = TextStyle.IconRenderer;
		scroller = new Scroller();
		iIdleCount = 0;
		padding = 5;
	}

	/**
	 * Resets the clip, then draws the panel for dialogType centred on Screen.centerX at
	 * currentWidth, and clips the content to that width so it is revealed as the panel opens.
	 * Buttons are drawn last, at their own anchors, for every type.
	 */
	public void render(final Graphics2 g) {
		PirateWarCanvas.retargetClip(g);
		// With a title, types 0 and 7 extend the panel upward by menuHeight to hold the title bar.
		int extraTitleHeight = 0;
		switch (dialogType) {
			case 0: {
				if (showTitle) {
					extraTitleHeight = PirateWarCanvas.menuHeight;
				}
				// With padding 5 and height 60, the panel starts 5 above panelY and is 70 tall,
				// plus any title height.
				GameHud.drawScrollPanel(g, Screen.centerX
						- currentWidth / 2, panelY - padding - extraTitleHeight,
						currentWidth, height + (padding << 1) + extraTitleHeight);
				g.setClip(Screen.centerX - currentWidth / 2, 0, currentWidth,
						Screen.height);
				if (showTitle) {
					g.setColor(-805042);
					g.fillRoundRect(
							panelX + 25, panelY - extraTitleHeight + 12, width - 50, 16, 4, 4);
					GameHud.drawOutlinedText(g, titleText, panelX
							+ width / 2, panelY + 15 - extraTitleHeight, 2, 6, 5);
				}
				// Each line is centred (anchor 2) and sits one lineHeight below the previous one,
				// starting 10 below panelY.
				for (int lineIdx = 0; lineIdx < lines.length; ++lineIdx) {
					textFont.drawString(g, lines[lineIdx], Screen.width / 2, panelY + 10
							+ lineIdx * PirateWarCanvas.lineHeight, 2);
				}
				for (int effectIdx = 0; effectIdx < Popup.effects.size(); ++effectIdx) {
					MovingObject effect = (MovingObject) Popup.effects.get(effectIdx);
					effect.render(g);
				}
				break;
			}
			case 7: {
				if (showTitle) {
					extraTitleHeight = PirateWarCanvas.menuHeight;
				}
				GameHud.drawScrollPanel(g, Screen.centerX
						- currentWidth / 2, panelY - padding - extraTitleHeight,
						currentWidth, height + (padding << 1) + extraTitleHeight);
				g.setClip(Screen.centerX - currentWidth / 2, 0, currentWidth,
						Screen.height);
				if (cards != null) {
					if (showTitle) {
						g.setColor(-805042);
						g.fillRoundRect(
								panelX + 25, panelY - extraTitleHeight + 10, width - 50, 20, 4, 4);
						// Card 0 is the title: its icon sits left of the centred name, and the
						// name is shifted right by rowHeight/2 to leave room for it.
						ItemEntry card = (ItemEntry) cards.get(0);
						int nameWidth = TextStyle.AccentRenderer
								.stringWidth(card.name);
						card.drawIcon(g, panelX + width / 2 - nameWidth / 2, panelY
								+ 9 + rowHeight / 2 - extraTitleHeight, rowHeight, 0, (byte) 0);
						GameHud.drawOutlinedText(g, card.name, panelX
								+ width / 2 + rowHeight / 2, panelY + 15
								- extraTitleHeight, 2, 6, 5);
					}
					// lineY ends below the message text, so the card rows start right after it.
					int lineY = panelY + 10;
					for (int lineIdx = 0; lineIdx < lines.length; ++lineIdx) {
						textFont.drawString(g, lines[lineIdx], Screen.width / 2, lineY, 2);
						lineY += PirateWarCanvas.lineHeight;
					}
					// Cards from index 1 on each take one rowHeight row, with the icon at the left
					// and the name after it.
					for (int cardIdx = 1; cardIdx < cards.size(); ++cardIdx) {
						ItemEntry card2 = (ItemEntry) cards.get(cardIdx);
						card2.drawIcon(g, panelX + 10 + rowHeight / 2, lineY + 5
								+ (cardIdx - 1) * rowHeight, rowHeight, 0, (byte) 0);
						TextStyle.AccentRenderer.drawString(g, card2.name,
								panelX + 11 + rowHeight, lineY + (cardIdx - 1)
										* rowHeight, 0);
					}
				}
				break;
			}
			case 4: {
				// The item layout is drawn at full height with no padding and no title-height
				// adjustment.
				GameHud.drawScrollPanel(g, Screen.centerX
						- currentWidth / 2, panelY, currentWidth, height);
				g.setColor(-2573687);
				g.fillRoundRect(panelX + 10, panelY + 12,
						width - 20, 16, 4, 4);
				if (itemList != null) {
					GameHud.drawItemLabel(g, itemList.name,
							itemList.quality, panelX + width / 2, panelY + 15, 2, 3, 5);
					// The clip keeps the list between the header (menuHeight + 10) and the button
					// strip (defaultHeight + 10 above the bottom).
					g.setClip(panelX, panelY
							+ PirateWarCanvas.menuHeight + 10, width,
							height - (PirateWarCanvas.menuHeight + MenuItem.defaultHeight + 20));
					if (scroller != null) {
						// Shifting the drawing up by the scroller target scrolls the modifier list
						// inside the clip.
						g.translate(0, -scroller.target);
					}
					for (int descIdx = 0; descIdx < itemList.modifiers.size(); ++descIdx) {
						Modifier desc = (Modifier) itemList.modifiers
								.get(descIdx);
						textFont.drawString(g, desc.name, panelX + 12,
								panelY + PirateWarCanvas.menuHeight + 10 + descIdx
								* PirateWarCanvas.lineHeight, 0);
					}
				}
				// The clip is reset before the buttons are drawn, so the buttons are not cut by
				// the list clip.
				PirateWarCanvas.retargetClip(g);
				break;
			}
			case 5: {
				// The options layout uses a bordered panel 5 pixels shorter, with left-aligned
				// lines starting 27 below panelY, under the title bar.
				GameHud.drawBorderedPanel(g, Screen.centerX
						- currentWidth / 2, panelY - padding, currentWidth,
						height + (padding << 1) - 5, (byte) 1, 4);
				g.setClip(Screen.centerX - currentWidth / 2, 0, currentWidth,
						Screen.height);
				g.setColor(-805042);
				g.fillRoundRect(panelX + 25, panelY + 4,
						width - 50, 16, 4, 4);
				GameHud.drawOutlinedText(g, titleText, panelX + width / 2,
						panelY + 7, 2, 6, 5);
				for (int textIdx = 0; textIdx < lines.length; ++textIdx) {
					textFont.drawString(g, lines[textIdx], panelX + 4, panelY
							+ 27 + textIdx * PirateWarCanvas.lineHeight, 0);
				}
				break;
			}
			case 1:
			case 6:
			case 8: {
				GameHud.drawScrollPanel(g, Screen.centerX
						- currentWidth / 2, panelY - padding, currentWidth,
						height + (padding << 1));
				g.setClip(Screen.centerX - currentWidth / 2, 0, currentWidth,
						Screen.height);
				for (int lineIdx = 0; lineIdx < lines.length; ++lineIdx) {
					textFont.drawString(g, lines[lineIdx], Screen.width / 2, panelY + 10
							+ lineIdx * PirateWarCanvas.lineHeight, 2);
				}
				// Types 1 and 8 show a cursor that cycles through its frames with iIdleCount; type
				// 6 shows the countdown instead, both just below the last text line.
				if (dialogType == 1 || dialogType == 8) {
					Popup.cursorSprite.drawFrame(iIdleCount
							% Popup.cursorSprite.frameCount, Screen.centerX, panelY + 22
							+ lines.length * PirateWarCanvas.lineHeight, 0, 3, g);
				} else if (dialogType == 6 && gauge != null) {
					gauge.draw(g, TextStyle.AccentRenderer, Screen.centerX, panelY + 12
							+ lines.length * PirateWarCanvas.lineHeight, 2);
				}
				break;
			}
			case 2: {
				GameHud.drawScrollPanel(g, Screen.centerX
						- currentWidth / 2, panelY, currentWidth, height);
				PirateWarCanvas.retargetClip(g);
				g.setClip(Screen.centerX - currentWidth / 2, 0, currentWidth,
						Screen.height);
				g.setColor(-805042);
				g.fillRoundRect(panelX + 10, panelY + 12,
						width - 20, 16, 4, 4);
				if (selectedItem != null) {
					GameHud.drawOutlinedText(g, titleText, panelX + width / 2,
							panelY + 15, 2, 6, 5);
				}
				for (int lineIdx = 0; lineIdx < lines.length; ++lineIdx) {
					// For quests of nonzero kind, the first line is the quest title and is drawn
					// centred in the accent font; every other line is left-aligned.
					if (lineIdx == 0 && selectedItem.kind != 0) {
						TextStyle.AccentRenderer.drawString(g, lines[lineIdx],
								Screen.width / 2, panelY
										+ PirateWarCanvas.menuHeight + 10 + lineIdx
										* PirateWarCanvas.lineHeight, 2);
					} else {
						textFont.drawString(g, lines[lineIdx], panelX
								+ 10, panelY + PirateWarCanvas.menuHeight + 10
								+ lineIdx * PirateWarCanvas.lineHeight, 0);
					}
				}
				break;
			}
			default:
				break;
		}
		if (items != null) {
			for (int btnIdx = 0; btnIdx < items.size(); ++btnIdx) {
				MenuItem btn = (MenuItem) items.get(btnIdx);
				btn.render(g, btn.anchorX, btn.anchorY);
			}
		}
	}

	/**
	 * While closing, only the shrink animation runs; no timeouts, input, button updates or effects
	 * are processed.
	 */
	public void update() {
		if (closing) {
			shrinkWidth();
			return;
		}
		if (dialogType == 1 || dialogType == 8) {
			++iIdleCount;
			// give up waiting after a long idle period
			if (iIdleCount > 1200) {
				// After closing, a timeout notice is shown when still connected and not on the
				// login or menu screen; otherwise a new game is started.
				closeCurrent();
				if (ServerConnection.getInstance().isConnected()
						&& PirateWarCanvas.currentScreen != PirateWarCanvas.loginForm
						&& PirateWarCanvas.currentScreen != PirateWarCanvas.menuScreen) {
					PirateWarCanvas.showNotice(Strings.timeoutMessage);
				} else {
					PirateWarCanvas.startNewGame();
				}
			}
		} else if (dialogType == 6) {
			// Type 6 closes once its gauge runs out, and closes at once if it has no gauge.
			if (gauge != null) {
				gauge.tick();
				if (gauge.seconds <= 0) {
					closeCurrent();
				}
			} else {
				closeCurrent();
			}
		}
		// Type 4 opens at full width, so instead of growing it animates its scroller.
		if (dialogType != 4) {
			growWidth();
		} else if (scroller != null) {
			scroller.animate();
		}
		updateButtons();
		updateItems();
		for (int effectIdx = 0; effectIdx < Popup.effects.size(); ++effectIdx) {
			MovingObject effect = (MovingObject) Popup.effects.get(effectIdx);
			effect.tick();
			if (effect.finished) {
				Popup.effects.remove(effect);
				// The index steps back after a removal, so the effect that shifts into this slot
				// is not skipped.
				--effectIdx;
			}
		}
	}

	/**
	 * Key handling for the popup. In type 4, slots 1 and 3 scroll the text by one line. Slots 0
	 * and 2 move the highlight by one button. When nothing scrolls, slots 1 and 3 move it by two,
	 * which is one row in the two-column grid. For example, with four buttons and index 1, slot 3
	 * gives 3, the button below. Then key 5 activates the highlighted button.
	 */
	public void updateButtons() {
		if (closing) return;
		if (dialogType == 4 && scroller != null) {
			if (PirateWarCanvas.isSkillSlotHeld(1)) {
				PirateWarCanvas.releaseSkillSlot(1);
				scroller.setPosition(scroller.position
						- PirateWarCanvas.lineHeight);
			} else if (PirateWarCanvas.isSkillSlotHeld(3)) {
				PirateWarCanvas.releaseSkillSlot(3);
				scroller.setPosition(scroller.position
						+ PirateWarCanvas.lineHeight);
			}
		}
		if (items != null) {
			int itemCount = items.size();
			if (PirateWarCanvas.isTouchControlEnabled() && itemCount > 0) {
				int prevIndex = selectedIndex;
				if (PirateWarCanvas.isSkillSlotHeld(0)) {
					--selectedIndex;
					PirateWarCanvas.releaseSkillSlot(0);
				} else if (PirateWarCanvas.isSkillSlotHeld(2)) {
					++selectedIndex;
					PirateWarCanvas.releaseSkillSlot(2);
				}
				if (scroller == null || scroller.maxPosition <= 0) {
					if (PirateWarCanvas.isSkillSlotHeld(1)) {
						PirateWarCanvas.releaseSkillSlot(1);
						selectedIndex -= 2;
					} else if (PirateWarCanvas.isSkillSlotHeld(3)) {
						PirateWarCanvas.releaseSkillSlot(3);
						selectedIndex += 2;
					}
				}
				// The new index is passed through wrapIndex with itemCount - 1 as the upper bound
				// before it is used to read items.
				selectedIndex = GameHud.wrapIndex(selectedIndex, itemCount - 1,
						false);
				if (prevIndex != selectedIndex
						&& PirateWarCanvas.isTouchControlEnabled()) {
					MenuItem selectedBtn = (MenuItem) items
							.get(selectedIndex);
					// A button with an empty label, such as the title-bar close icon, is never
					// highlighted; the highlight falls back to button 0.
					if (selectedBtn.label.length() == 0) {
						selectedIndex = 0;
					}
					// The hovered flags are rewritten so that only the button at selectedIndex is
					// highlighted.
					for (int btnIdx = 0; btnIdx < itemCount; ++btnIdx) {
						MenuItem btn = (MenuItem) items
								.get(btnIdx);
						if (btnIdx == selectedIndex) {
							btn.hovered = true;
						} else {
							btn.hovered = false;
						}
					}
				}
			}
		}
		if (PirateWarCanvas.keyHeld[5] && items != null
				&& selectedIndex < items.size()) {
			final MenuItem activeBtn = (MenuItem) items
					.get(selectedIndex);
			activeBtn.activate();
			// The held flag is cleared so one press activates the button only once.
			PirateWarCanvas.clearKeyHeldOne(5);
		}
		super.updateButtons();
		updateInput();
	}

	public void updateItems() {
		// While closing, neither the scroller nor the buttons are updated.
		if (closing) return;
		if (dialogType == 4) {
			scroller.update();
		}
		if (items != null) {
			for (int btnIdx = 0; btnIdx < items.size(); ++btnIdx) {
				MenuItem btn = (MenuItem) items.get(btnIdx);
				btn.update();
			}
		}
	}

	/**
	 * Removes the top screen: mainScreen if it is set, otherwise overlayScreen. It acts on the
	 * canvas, not on any one popup.
	 */
	public static void closeCurrent() {
		if (PirateWarCanvas.mainScreen != null) {
			PirateWarCanvas.mainScreen = null;
		} else {
			PirateWarCanvas.overlayScreen = null;
		}
	}

	/**
	 * Called at the start of each show method. items.clear() empties whatever list is held at that
	 * moment, which may be a list passed in by an earlier caller. Clearing effects affects every
	 * popup because the list is shared.
	 */
	public final void clearState() {
		leftButton = null;
		rightButton = null;
		lowerButton = null;
		showTitle = false;
		closing = false;
		iIdleCount = 0;
		items.clear();
		effects.clear();
		if (BattleScreen.hero != null) {
			BattleScreen.hero.stopMoving();
		}
	}

	/**
	 * Example from the constructor defaults (width 5, target 160, step 6): the widths go 11, 32,
	 * 68, 119, and the next step of 66 would reach 185, so the width is clamped to 160 and the
	 * step resets to 15 and then rises to 30.
	 */
	public final void growWidth() {
		if (currentWidth < maxWidth) {
			currentWidth += slideSpeed;
			if (currentWidth > maxWidth) {
				currentWidth = maxWidth;
				slideSpeed = 15;
			}
			if (slideSpeed < 100) {
				slideSpeed += 15;
				if (slideSpeed > 100) {
					slideSpeed = 100;
				}
			}
		}
	}

	/**
	 * The width is floored at 5. A frame that starts with the width at or below 5 calls
	 * closeCurrent, so closing finishes one frame after the floor is reached. The step grows the
	 * same way as in growWidth.
	 */
	public final void shrinkWidth() {
		if (currentWidth > 0) {
			if (currentWidth <= 5) {
				closeCurrent();
			}
			currentWidth -= slideSpeed;
			if (currentWidth < 5) {
				currentWidth = 5;
				slideSpeed = 15;
			}
			if (slideSpeed < 100) {
				slideSpeed += 15;
				if (slideSpeed > 100) {
					slideSpeed = 100;
				}
			}
		}
	}

	/**
	 * Runs prepareAction, then dispatches on the button's action id. Cases that break (1 with a
	 * quest, 5 with an item, and 11) send a packet and then clear all screens. Cases that return
	 * leave the screens as they are, apart from the ones they handle themselves.
	 */
	public void handleAction(final int actionId, final int param) {
		PirateWarCanvas.prepareAction();
		switch (actionId) {
			case 10: {
				// Clears screens and, when the party id equals Player.weaponId3, removes that id
				// from the party and resets the link state.
				PirateWarCanvas.clearScreensOnly();
				if (Player.party != null
						&& Player.weaponId3 == Player.party.id) {
					PirateWarCanvas.popupA.active = false;
					PirateWarCanvas.popupA.anchor = null;
					Player.party.remove((short) Player.party.id);
					Player.weaponId3 = -1;
				}
				return;
			}
			case 0: {
				if (pendingAction.length() > 0) {
					GameMidlet.openPlatformUrl(pendingAction);
				}
				return;
			}
			case 1: {
				if (selectedItem == null) {
					return;
				}
				GamePacketSender.getInstance().sendTypedShort((byte) 2, selectedItem.questId);
				break;
			}
			case 5: {
				if (itemList != null) {
					GamePacketSender.getInstance().sendShortZero((byte) 0, itemList.price);
					break;
				}
				return;
			}
			case 11: {
				if (ListPopup.lastItem != null) {
					GamePacketSender.getInstance().sendCount5BC(ListPopup.lastItem.itemId);
				}
				break;
			}
			case -1: {
				PirateWarCanvas.clearScreens();
				return;
			}
			case 2: {
				// The close button only starts the shrink animation; shrinkWidth later removes the
				// screen.
				closing = true;
				// Closing a quest popup while BattleScreen.menuIndex is 18 also reports the
				// tutorial step as declined.
				if (dialogType == 2 && BattleScreen.menuIndex == 18) {
					TutorialStep.confirm(false);
				}
				return;
			}
			default:
				return;
		}
		PirateWarCanvas.clearScreens();
	}

	/**
	 * The second argument becomes the URL action for the link button (id 0); a close button is
	 * added after it by showDialog.
	 */
	public final void showMessage(final String message, final String title) {
		pendingAction = title;
		final ObjectList btns = new ObjectList();
		btns.add(new MenuItem(Strings.linkButtonLabel, 0, this));
		showDialog(message, btns, true);
	}

	/**
	 * Null or empty lists are ignored. Each Record becomes one line through describeType. The
	 * panel opens from width 5 when no mainScreen is set, and at full width otherwise. Height
	 * example, with lineHeight 12, three lines, titleHeight 0, one button and defaultHeight 20: 36
	 * + 1 × 35 = 71, or 36 + 20 = 56 when the close icon is used.
	 */
	public final void showOptions(final ObjectList options) {
		if (options == null || options.size() == 0) {
			return;
		}
		clearState();
		textFont = TextStyle.TextRenderer;
		titleText = Strings.optionsTitle;
		dialogType = 5;
		okButton = new MenuItem(Strings.closeLabel, 2, this);
		items.add(okButton);
		focusButton = okButton;
		width = Screen.width - 30;
		if (width > 160) {
			width = 160;
		}
		maxWidth = width;
		if (PirateWarCanvas.mainScreen == null) {
			currentWidth = 5;
		} else {
			currentWidth = maxWidth;
		}
		final int btnCount = items.size();
		lines = new String[options.size()];
		for (int i = 0; i < options.size(); ++i) {
			final Record option = (Record) options.get(i);
			lines[i] = ItemEntry.describeType(option);
		}
		height = PirateWarCanvas.lineHeight
				* lines.length
				+ titleHeight
				+ ((btnCount - 1) / 2 + 1)
				* (MenuItem.defaultHeight + 15);
		if (PirateWarCanvas.useCloseIcon) {
			height = PirateWarCanvas.lineHeight * lines.length + titleHeight + 20;
		}
		panelX = Screen.centerX - width / 2;
		panelY = Screen.centerY - height / 2;
		if (PirateWarCanvas.useCloseIcon) {
			// the OK button becomes a close icon in the title bar
			okButton.setAnchorLabel(panelX + width - 20 - 5, panelY + 4 + 4 + 4, MenuPanel.headerFont, 
					"");
		} else {
			layoutButtons(0, false);
		}
	}

	public final void showStyledDialog(final String message,
			final ObjectList btns, final boolean okOnly,
			final byte type, final int timeoutSec) {
		// Uses the given type, a width of at most 200 and the full width at once; a positive
		// timeout adds 24 pixels and a gauge for type 6. The panel sits 5 pixels above the two
		// bottom menu bars.
		clearState();
		dialogType = type;
		if (btns != null) {
			items = btns;
		} else {
			items = new ObjectList();
		}
		if (okOnly) {
			okButton = new MenuItem(Strings.closeLabel, 2, this);
			items.add(okButton);
			focusButton = okButton;
		}
		width = Screen.width - 30;
		if (width > 200) {
			width = 200;
		}
		maxWidth = width;
		currentWidth = maxWidth;
		lines = textFont.wrapText(message, width - 20);
		height = PirateWarCanvas.lineHeight
				* lines.length
				+ (okOnly ? MenuItem.defaultHeight : 0)
				+ 28 + titleHeight;
		if (timeoutSec > 0) {
			height += 24;
			gauge = new GameTimer();
			gauge.setSeconds(timeoutSec);
		}
		panelX = Screen.centerX - width / 2;
		panelY = Screen.height - (PirateWarCanvas.menuHeight << 1)
				- height - 5;
		final int btnCount = items.size();
		final int btnWidth = MenuItem.defaultWidth;
		int btnOffsetX = 0;
		// Buttons are first spaced one width apart in a centred row: with width W, two buttons
		// land at centreX ± W/2, and three at centreX − W, centreX and centreX + W.
		if (btnCount % 2 == 0) {
			btnOffsetX = btnWidth / 2;
		}
		for (int btnIdx = 0; btnIdx < btnCount; ++btnIdx) {
			final MenuItem btn = (MenuItem) items.get(btnIdx);
			btn.hovered = false;
			btn.setAnchorLabel(
					Screen.centerX - items.size() / 2 * btnWidth + btnIdx
					* btnWidth + btnOffsetX, panelY + height
					- PirateWarCanvas.menuHeight, null, btn.label);
			if (btnIdx == 0 && PirateWarCanvas.isTouchControlEnabled()) {
				btn.hovered = true;
			}
		}
		// layoutButtons then recomputes every anchor and hover flag, so the final positions come
		// from its grid.
		layoutButtons(0, false);
	}

	/**
	 * Message popup of type 0. If no buttons result, all screens are cleared and nothing is shown.
	 * Button rows are ((n − 1)/2 + 1), so three buttons take two rows.
	 */
	public final void showDialog(final String message, final ObjectList btns,
			final boolean okOnly) {
		clearState();
		dialogType = 0;
		if (btns != null) {
			items = btns;
		} else {
			items = new ObjectList();
		}
		if (okOnly) {
			okButton = new MenuItem(Strings.closeLabel, 2, this);
			items.add(okButton);
			focusButton = okButton;
		}
		if (items.size() == 0) {
			PirateWarCanvas.clearScreens();
			return;
		}
		width = Screen.width - 30;
		if (width > 200) {
			width = 200;
		}
		maxWidth = width;
		if (PirateWarCanvas.mainScreen == null) {
			currentWidth = 5;
		} else {
			currentWidth = maxWidth;
		}
		final int btnCount = items.size();
		lines = textFont.wrapText(message, width - 20);
		height = PirateWarCanvas.lineHeight * lines.length + titleHeight
				+ ((btnCount - 1) / 2 + 1) * (MenuItem.defaultHeight + 5);
		panelX = Screen.centerX - width / 2;
		panelY = Screen.height - (PirateWarCanvas.menuHeight << 1) - height - 5;
		layoutButtons(0, false);
	}

	/**
	 * cardBtns must be non-null with at least one entry, since its size is read for the height:
	 * every card after the first adds one 22-pixel row.
	 */
	public final void showCardDialog(final String message,
			final ObjectList cardBtns, final ObjectList cardItems,
			final boolean okOnly) {
		clearState();
		dialogType = 7;
		showTitle = true;
		cards = cardBtns;
		items = new ObjectList();
		okButton = new MenuItem(Strings.closeLabel, 2, this);
		items.add(okButton);
		focusButton = okButton;
		if (items.size() == 0) {
			PirateWarCanvas.clearScreens();
			return;
		}
		rowHeight = 22;
		width = Screen.width - 30;
		if (width > 180) {
			width = 180;
		}
		maxWidth = width;
		if (PirateWarCanvas.mainScreen == null) {
			currentWidth = 5;
		} else {
			currentWidth = maxWidth;
		}
		final int btnCount = items.size();
		lines = textFont.wrapText(message, width - 20);
		height = PirateWarCanvas.lineHeight * lines.length + (cards.size() - 1)
				* rowHeight + (((btnCount - 1) / 2 + 1)
				* (MenuItem.defaultHeight + 5) + 5);
		panelX = Screen.centerX - width / 2;
		panelY = Screen.height - (PirateWarCanvas.menuHeight << 1) - height - 5;
		layoutButtons(0, false);
	}

	/**
	 * Places the buttons in a two-column grid anchored to the panel bottom. A single button is
	 * centred. Otherwise the two columns, each defaultWidth wide and 10 apart, are centred, and
	 * the third of three buttons is centred on its own row. Example with four buttons,
	 * defaultHeight 20 and panel bottom 200: the rows are at y 159 and 184. The offsetX argument
	 * is added to the y coordinate.
	 */
	public final void layoutButtons(final int offsetX, final boolean lastSelected) {
		selectedIndex = 0;
		if (items.size() <= 0) {
			return;
		}
		columnGap = 0;
		columnX = 0;
		final int btnCount = items.size();
		if (btnCount == 1) {
			columnX = panelX + width / 2;
		} else {
			columnGap = 10;
			columnX = panelX + width / 2 - columnGap / 2
					- MenuItem.defaultWidth / 2;
		}
		for (int btnIdx = 0; btnIdx < btnCount; ++btnIdx) {
			final MenuItem btn = (MenuItem) items.get(btnIdx);
			btn.hovered = false;
			if (btnCount == 3 && btnIdx == 2) {
				btn.setAnchorLabel(panelX + width / 2, panelY
						+ height
						- MenuItem.defaultHeight
						- (btnCount - 1) / 2
						* (MenuItem.defaultHeight + 5) + MenuItem.defaultHeight
						/ 2 + 2 + btnIdx / 2
						* (MenuItem.defaultHeight + 5) + offsetX - 8,
						null, btn.label);
			} else {
				btn.setAnchorLabel(columnX + btnIdx % 2
						* (MenuItem.defaultWidth + columnGap), panelY
						+ height - MenuItem.defaultHeight / 2
						- (btnCount - 1) / 2 * (MenuItem.defaultHeight + 5)
						+ 2 + btnIdx / 2
						* (MenuItem.defaultHeight + 5) + offsetX - 8,
						null, btn.label);
			}
			// lastSelected highlights the last button instead of the first; either way the
			// highlight is set only when isTouchControlEnabled returns true.
			if (lastSelected) {
				if (btnIdx == btnCount - 1
						&& PirateWarCanvas.isTouchControlEnabled()) {
					btn.hovered = true;
					selectedIndex = btnIdx;
				}
			} else if (btnIdx == 0 && PirateWarCanvas.isTouchControlEnabled()) {
				btn.hovered = true;
				selectedIndex = 0;
			}
		}
	}

	public final void showItemList(final Item item) {
		// itemList is set before clearState, which does not reset it.
		itemList = item;
		textFont = TextStyle.IconRenderer;
		clearState();
		dialogType = 4;
		items = new ObjectList();
		final MenuItem valBtn = new MenuItem(Strings.priceActionLabel, 5, this);
		valBtn.buttonStyle = 1;
		items.add(valBtn);
		// Action −1 clears all screens at once, with no shrink animation.
		okButton = new MenuItem(Strings.closeLabel, -1, this);
		okButton.buttonStyle = 1;
		items.add(okButton);
		focusButton = okButton;
		width = Screen.width - 30;
		if (width > 160) {
			width = 160;
		}
		maxWidth = width;
		final int btnCount = items.size();
		item.wrapDescription(width);
		height = PirateWarCanvas.lineHeight * item.modifiers.size() + titleHeight
				+ ((btnCount - 1) / 2 + 1) * (MenuItem.defaultHeight + 5);
		height += PirateWarCanvas.menuHeight;
		int scrollOffset = 0;
		// The height is capped at the screen minus two menu bars, and the overflow becomes the
		// scroll range: with a screen of 320, menuHeight 20 and a computed height of 350, the
		// height becomes 280 and the scroll range 70.
		if (height > Screen.height - (PirateWarCanvas.menuHeight << 1)) {
			scrollOffset = height - (Screen.height - (PirateWarCanvas.menuHeight << 1));
			height = Screen.height - (PirateWarCanvas.menuHeight << 1);
		}
		panelX = Screen.centerX - width / 2;
		panelY = Screen.centerY - height / 2;
		if (scrollOffset > 0) {
			scroller = new Scroller(panelX, panelY, width, height, 0, 0,
					scrollOffset, true);
		} else {
			scroller = new Scroller();
		}
		currentWidth = maxWidth;
		layoutButtons(0, false);
		cancelButton = okButton;
	}

	/**
	 * With useCloseIcon, draws a titled panel with one centred row of buttons; okOnly adds a close
	 * icon at the top-right of the title bar. Otherwise it falls back to showDialog and the title
	 * is not used. Both paths set the effect anchor.
	 */
	public final void showNamedDialog(final String message,
			final ObjectList btns, final boolean okOnly, final String title) {
		if (PirateWarCanvas.useCloseIcon) {
			clearState();
			showTitle = true;
			titleText = title;
			dialogType = 0;
			if (btns != null) {
				items = btns;
			} else {
				items = new ObjectList();
			}
			width = Screen.width - 30;
			if (width > 200) {
				width = 200;
			}
			maxWidth = width;
			if (PirateWarCanvas.mainScreen == null) {
				currentWidth = 5;
			} else {
				currentWidth = maxWidth;
			}
			final int btnCount = items.size();
			lines = textFont.wrapText(message, width - 20);
			height = PirateWarCanvas.lineHeight
					* lines.length
					+ titleHeight
					+ (MenuItem.defaultHeight + 5);
			panelX = Screen.centerX - width / 2;
			panelY = Screen.height - (PirateWarCanvas.menuHeight << 1)
					- height - 5;
			final int btnWidth = MenuItem.defaultWidth;
			int btnOffsetX = 0;
			if (btnCount % 2 == 0) {
				btnOffsetX = btnWidth / 2;
			}
			for (int btnIdx = 0; btnIdx < btnCount; ++btnIdx) {
				final MenuItem btn = (MenuItem) items.get(btnIdx);
				btn.hovered = false;
				btn.setAnchorLabel(
						Screen.centerX - items.size() / 2 * btnWidth + btnIdx
						* btnWidth + btnOffsetX, panelY + height
						- PirateWarCanvas.menuHeight, null, btn.label);
				if (btnIdx == 0 && PirateWarCanvas.isTouchControlEnabled()) {
					btn.hovered = true;
				}
			}
			if (okOnly) {
				final int okBtnX = Screen.centerX + (width - 50) / 2;
				final int okBtnY = panelY - PirateWarCanvas.menuHeight / 2 + 7;
				okButton = new MenuItem(Strings.closeLabel, 2, this);
				okButton.setAnchorLabel(okBtnX, okBtnY, MenuPanel.headerFont,
						"");
				items.add(okButton);
				focusButton = okButton;
			}
		} else {
			showDialog(message, btns, okOnly);
		}
		anchorX = panelX + width / 2;
		// Effects spawn at the horizontal centre, three menu heights above the panel bottom.
		anchorY = panelY + height - PirateWarCanvas.menuHeight * 3;
	}

	/**
	 * The accept button (action 1) is added only for a quest with nonzero state and kind that is
	 * not complete. layoutButtons(0, true) then highlights the last button, the close button. The
	 * panel is centred vertically, with menuHeight added for the title bar.
	 */
	public final void showMissionInfo(final Quest mission,
			final boolean isComplete) {
		selectedItem = mission;
		textFont = TextStyle.IconRenderer;
		clearState();
		dialogType = 2;
		items = new ObjectList();
		okButton = new MenuItem(Strings.closeLabel, 2, this);
		okButton.buttonStyle = 1;
		if (mission.state != 0 && mission.kind != 0 && !isComplete) {
			final MenuItem acceptBtn = new MenuItem(Strings.acceptLabel, 1, this);
			acceptBtn.buttonStyle = 1;
			items.add(acceptBtn);
		}
		items.add(okButton);
		focusButton = okButton;
		width = Screen.width - 30;
		if (width > 160) {
			width = 160;
		}
		maxWidth = width;
		if (PirateWarCanvas.mainScreen == null) {
			currentWidth = 5;
		} else {
			currentWidth = maxWidth;
		}
		final int btnCount = items.size();
		titleText = Strings.missionTitle;
		String questText;
		if (mission.kind != 0) {
			boolean hasProgress = false;
			// Kind 2 shows the title and keyword, then the collect hint if any row has type 1 or
			// 2, and in that case the notes as well.
			if (mission.kind == 2) {
				questText = mission.title + "\n" + mission.keyword;
				for (int viewIdx = 0; viewIdx < mission.npcView.size(); ++viewIdx) {
					final DisplayInfo row = (DisplayInfo) mission.npcView
							.get(viewIdx);
					if (row.type == 2 || row.type == 1) {
						questText = questText + "\n " + Strings.collectHint;
						hasProgress = true;
						break;
					}
				}
				if (hasProgress) {
					questText = questText + "\n " + Strings.notesPrefix
							+ mission.notes;
				}
			} else {
				questText = mission.title + "\n" + mission.keyword;
				for (int viewIdx = 0; viewIdx < mission.npcView.size(); ++viewIdx) {
					final DisplayInfo row = (DisplayInfo) mission.npcView
							.get(viewIdx);
					if (row.type == 2 || row.type == 1) {
						// The first progress row adds the level name (unless state is 2 or 3) and
						// the goals header; each type 1 or 2 row then adds "label: count/max".
						if (!hasProgress) {
							if (mission.state != 2 && mission.state != 3) {
								questText = questText + "("
										+ TileMap.getName(mission.minLevel) + ")";
							}
							questText = questText + "\n " + Strings.goalsHeader;
							hasProgress = true;
						}
						if (row.type == 2) {
							questText = questText + "\n  " + row.label + ": "
									+ row.count + "/" + row.maxCount;
						}
						if (row.type == 1) {
							if (row.label != null && row.label.length() == 0) {
								row.refreshLabel();
							}
							questText = questText + "\n  " + row.label + ": "
									+ row.count + "/" + row.maxCount;
						}
					}
				}
			}
		} else {
			// Kind 0 uses a title prefix, with the state label appended only when state is 0, and
			// the notes formatted into the text.
			titleText = Strings.questTitlePrefix
					+ (mission.state == 0 ? mission.getStateLabel()
							: "");
			questText = GameMidlet.formatWith(Strings.questNotesFormat, mission.notes);
		}
		lines = textFont.wrapText(questText, width - 20);
		height = PirateWarCanvas.lineHeight * lines.length + titleHeight
				+ ((btnCount - 1) / 2 + 1) * (MenuItem.defaultHeight + 5);
		height += PirateWarCanvas.menuHeight;
		panelX = Screen.centerX - width / 2;
		panelY = Screen.height / 2 - height / 2;
		layoutButtons(0, true);
	}

	/**
	 * The tip stays visible for 100 updateTip calls.
	 */
	public final void setTip(final String message) {
		tipText = message;
		tipWidth = TextStyle.TextRenderer.stringWidth(message) + 6;
		tipTimer = 100;
	}

	/**
	 * The tip clears only when the counter reaches exactly 0, so the counter is expected to come
	 * from setTip.
	 */
	public final void updateTip() {
		if (tipText.length() > 0) {
			--tipTimer;
			if (tipTimer == 0) {
				tipText = "";
			}
		}
	}

	public final void drawTip(final Graphics2 g) {
		if (tipText.length() > 0) {
			// The bar is centred 5 pixels below the panel and the text 10 pixels below it.
			BattleHud.drawNoticeBarAt(g, panelX + width / 2, panelY
					+ height + 5, tipWidth);
			TextStyle.TextRenderer.drawString(g, tipText, panelX + width / 2,
					panelY + height + 10, 2);
		}
	}

	/**
	 * Runs only the base widget's button handling, without the popup's navigation, activation or
	 * updateInput.
	 */
	public final void updateBase() {
		super.updateButtons();
	}

	/**
	 * Null effects are ignored; others start at the anchor last set by showNamedDialog.
	 */
	public static void addEffect(final MovingObject effect) {
		if (effect != null) {
			effect.posX = anchorX;
			effect.posY = anchorY;
			Popup.effects.add(effect);
		}
	}

	/**
	 * Releases the static resources; effects stays null until cinitclone runs again.
	 */
	public static void clears() {
		effects = null;
		cursorSprite = null;
		altSprite = null;
		titleHeight = 0;
		anchorX = 0;
		anchorY = 0;
	}
}
