/*
 * Shows a centred popup for one actor: a name header, an optional pet icon, HP and MP bars, a
 * level or bonus rate line with a bar, a grid of equipment slots filled from the actor's itemMap,
 * and the actor's portrait. The constructor computes the slot coordinates once into slotPositions.
 * Rendering, key navigation (useQuickSlot) and touch (handleSlotTouch) all use those coordinates
 * and the inherited mode field, which holds the selected slot index or -1. Choosing a slot clears
 * hintShown, and reset() then counts calls until it places a floating item card beside that slot.
 */
package app.game;

import com.dorverio.onepiece3.Canvas2;
import com.dorverio.onepiece3.FontLoader;
import app.game.com.dorverio.onepiece.Image;
import com.dorverio.onepiece3.Screen;

public final class CraftPanel2 extends PopupDialog {
	private Actor host;
	private int headerWidth;
	private TextSprite extraButton;
	private int[][] slotPositions;
	/**
	 * Static, so every panel shares it; the constructor compares its name with the host's, and
	 * button actions and clears() set it back to null.
	 */
	public static Mail selectedItem;
	private Item hintItem;
	private int hintX;
	private int hintY;
	/**
	 * Whether the floating card for hintItem is visible; hintTimer counts reset() calls while it
	 * is not.
	 */
	private boolean hintShown;
	private int hintTimer;

	static {
		Static.regClass(46);
		cinitclone();
	}

	public static void cinitclone() {
		selectedItem = null;
	}

	// =========================================================================
	// Construction & layout
	// =========================================================================

	public CraftPanel2(Actor actor) {
		headerWidth = 120;
		hintShown = false;
		host = actor;
		extraButton = null;

		// A null actor leaves the panel with no buttons, size or slot positions.
		if (host == null)
			return;

		items5.clear();

		// Main button
		mainButton = new TextSprite(Strings.labelCraft, 1, this);
		mainButton = ItemBar.positionSlot(mainButton, 2);

		// Optional "extra" button when the selected mail's name matches this actor's name
		if (selectedItem != null && selectedItem.name.compareTo(host.name) == 0) {
			// Equal names (compareTo returns 0) add a second button with action code 2, which
			// onPointerPress handles.
			extraButton = new TextSprite(Strings.labelExtra, 2, this);
			extraButton = ItemBar.positionSlot(extraButton, 0);
			extraButton = ItemBar.positionSlot(extraButton, 1);
			extraFocus = extraButton;
		}

		// Pre-compute slot positions
		defaultFocus = mainButton;
		width = 160;
		height = 135;
		posX = Screen.centerX - width / 2;
		posY = Screen.centerY - height / 2;
		rowHeight = 27;
		// Each entry holds the top-left x,y of one slot; slot i sits in column i % 2 and row i /
		// 2.
		slotPositions = new int[EquipmentPanel.slotCount][];

		// With width 160 and rowHeight 27, rowY is posY + 35 and startX is posX + 13, and the
		// second column is offset by (53 << 1) + 2 = 108, so slot 3 lands at (posX + 121, posY +
		// 49).
		int rowY = posY + rowHeight - 7 + 15;
		int startX = posX + width / 6 - rowHeight / 2;

		for (int i = 0; i < slotPositions.length; i++) {
			slotPositions[i] = new int[2];
			// Slots 8 and 9 leave the grid: lifted one row and pulled 33 pixels toward the centre,
			// both land at posY + 109, slot 8 at posX + 46 and slot 9 at posX + 88.
			if (i == 8) {
				slotPositions[i][0] = startX + i % 2 * ((width / 3 << 1) + 2) + rowHeight * 5 / 4;
				slotPositions[i][1] = rowY - rowHeight / 2 + i / 2 * rowHeight - rowHeight + rowHeight / 4;
			} else if (i == 9) {
				slotPositions[i][0] = startX + i % 2 * ((width / 3 << 1) + 2) - rowHeight * 5 / 4;
				slotPositions[i][1] = rowY - rowHeight / 2 + i / 2 * rowHeight - rowHeight + rowHeight / 4;
			} else {
				slotPositions[i][0] = startX + i % 2 * ((width / 3 << 1) + 2);
				slotPositions[i][1] = rowY - rowHeight / 2 + i / 2 * rowHeight;
			}
		}

		// Simple layout adds the action buttons to the panel
		if (GameCanvas.useSimpleLayout) {
			// hintItem stays null in this layout, so reset() has no card pending until a slot is
			// picked.
			mode = -1; // no slot selected initially
			mainButton.setup(posX + maxWidth / 2 + headerWidth / 2, posY - 20 + 8, MenuPanel.primaryMenu, "");
			items5.add(mainButton);
			if (extraButton != null) {
				extraButton = ItemBar.positionSlot(extraButton, 0);
				items5.add(extraButton);
			}
		} else {
			// Full layout shows hint via floating item card
			height += 10;
			// The full layout is 10 pixels taller and preloads the hint for whatever slot mode
			// already holds, looked up by the slot index as a string.
			hintShown = false;
			hintItem = (Item) host.itemMap.get(new StringBuffer().append(mode).toString());
		}

		initialFocus = mainButton;
	}

	// =========================================================================
	// Input
	// =========================================================================

	public final void onPointerPress(int dx, int dy) {
		// The first argument acts as the pressed button's action code: 0 and 1 clear selectedItem
		// (1 also closes popups) and go on to the inherited handler, while 2 returns without it.
		switch (dx) {
		case 0:
			selectedItem = null;
			break;
		case 1: // Main button
			GameCanvas.clearPopups();
			selectedItem = null;
			break;
		case 2: // Extra button: send the selected mail and drop it from the list
			if (selectedItem != null) {
				// The mail id is sent as a short, then the same object, compared by reference, is
				// removed from playerData.buffs.
				ServerPacketSender.getInstance().sendByteShortE((byte) 1, (short) selectedItem.id);
				if (GameCanvas.playerData.buffs != null) {
					for (int n = 0; n < GameCanvas.playerData.buffs.size(); n++) {
						Mail mail = (Mail) GameCanvas.playerData.buffs.get(n);
						if (mail == selectedItem) {
							GameCanvas.playerData.buffs.remove(mail);
							return;
						}
					}
				}
			}
			return;
		}
		super.onPointerPress(dx, dy);
	}

	// =========================================================================
	// Rendering
	// =========================================================================

	public final void updateAndDraw(Canvas2 g) {
		GameCanvas.drawBackground(g);

		int posY = this.posY + 4;
		int midX = posX + width / 2;

		// The frame reaches 32 pixels above posY so the header bar fits inside it.
		drawPanel(g, posX - 5, this.posY - 32, maxWidth + 10, height + 44, maxWidth + 10);

		// Header bar
		g.setColor(-805042);
		g.fillRoundRect(posX + width / 2 - headerWidth / 2, this.posY - 20, headerWidth, 16, 4, 4);
		ItemBar.drawOutlinedText(g, host.name, this.posX + maxWidth / 2, this.posY - 18, 2, 6, 5);
		g.drawBorder(Screen.centerX - maxWidth / 2, this.posY, maxWidth, height);

		posY += 4;

		// Optional companion pet icon + name
		ItemRef petIcon;
		if (host.pet != null && (petIcon = PotionItem.lookupIcon(host.pet.iconId)) != null && petIcon.info != null) {
			// The icon is centred half the label width left of the panel centre, and the label
			// starts 9 pixels right of it.
			int nameOffset = -FontLoader.nameFont.stringWidth(host.pet.label) / 2;
			g.drawImage(petIcon.info, posX + width / 2 + nameOffset, posY, 3);
			FontLoader.nameFont.drawText(g, host.pet.label, posX + width / 2 + 9, posY - 6, 2);
		}

		// Health bar panel
		posY += 15;
		Image healthPanel;
		// Level 100 switches the bar frame image and, below, shows bonusBase and bonusRate in
		// place of level and rate.
		if (host.level == 100)
			healthPanel = BattleHud.panelSpecial;
		else
			healthPanel = BattleHud.panelDefault;
		g.drawImage(healthPanel, midX - 47 + 7, posY, 0);
		BattleHud.drawBar(g, (byte) 1, host.hp, host.maxHp, midX - 47 + 18, posY, 0, 9, 66, 0, false, 0, false);

		posY += 11;
		BattleHud.drawBar(g, (byte) 2, host.mp, host.maxMp, midX - 47 + 18, posY, 0, 9, 66, 0, false, 0, false);

		// Level / rate row
		posY += 9;
		int barFill;
		// Rates are kept in tenths of a percent: bonusRate 537 prints as "53,7%" and fills 53 * 70
		// / 100 = 37 pixels of the 65-pixel bar.
		if (host.level == 100) {
			FontLoader.textFont.drawText(g,
					new StringBuffer(String.valueOf(host.bonusBase)).append(" + ").append(host.bonusRate / 10)
							.append(",").append(host.bonusRate % 10).append("%").toString(),
					midX - 47 + 20, posY, 0);
			posY += 10;
			barFill = host.bonusRate / 10 * 70 / 100;
		} else {
			FontLoader.textFont.drawText(g,
					new StringBuffer(String.valueOf(host.level)).append(" + ").append(host.rate / 10).append(",")
							.append(host.rate % 10).append("%").toString(),
					midX - 47 + 20, posY, 0);
			posY += 10;
			barFill = host.rate / 10 * 70 / 100;
		}

		// Draw rate bar with tick marks
		g.setColor(-15519213);
		g.fillRect(midX - 47 + 18, posY, 65, 2);
		if (barFill > 0) {
			g.setColor(-13263058);
			g.fillRect(midX - 47 + 18, posY, barFill, 2);
		}
		// Four white ticks 13 pixels apart split the bar into five parts.
		for (int tick = 1; tick < 5; tick++) {
			g.setColor(-1);
			g.fillRect(midX - 47 + 18 + tick * 13, posY, 1, 2);
		}

		// Draw equipment slots (2 columns × N rows)
		for (int i = 0; i < EquipmentPanel.slotCount; i++) {
			// Only slots 0 to 7 get a box; 8 and 9 draw just their item, if they have one.
			if (i < 8)
				ItemBar.drawSlotBox(g, slotPositions[i][0] - 1, slotPositions[i][1] - 1, rowHeight - 2,
						rowHeight - 2, (byte) 0, 3);

			Item item;
			if ((item = (Item) host.itemMap.get(new StringBuffer().append(i).toString())) != null) {
				item.drawIcon(g, slotPositions[i][0] + rowHeight / 2 - 1, slotPositions[i][1] + rowHeight / 2 - 1,
						rowHeight - 3);
				item.drawWithBadge(g, slotPositions[i][0] + rowHeight / 2 - 1, slotPositions[i][1] + rowHeight / 2 - 1,
						rowHeight, 1);
			}

			// Highlight the selected slot
			if (mode == i) {
				// The selected slot gets a double white outline.
				g.setColor(-1);
				g.drawRect(slotPositions[i][0], slotPositions[i][1], rowHeight - 4, rowHeight - 4);
				g.drawRect(slotPositions[i][0] + 1, slotPositions[i][1] + 1, rowHeight - 6, rowHeight - 6);
			}
		}

		// Draw actor portrait
		posY += 50;
		host.drawPortrait(g, posX + width / 2, posY, 0, true);
		GameCanvas.drawBackground(g);

		// Draw action buttons
		if (items5 != null) {
			for (int i = 0; i < items5.size(); i++) {
				TextSprite button;
				(button = (TextSprite) items5.get(i)).render(g, button.posX, button.posY);
			}
		}

		// The hint card is drawn after the inherited content, so it lies on top.
		super.drawContent(g);

		// Floating item hint card (full layout)
		if (hintShown && hintItem != null)
			MenuPanel.drawCard(g, hintItem, null, (byte) 0, hintX, hintY, hintItem.lineWidth, hintItem.height, false);
	}

	// =========================================================================
	// Input & state management
	// =========================================================================

	public final void reset() {
		// Each call while a hint item is waiting raises hintTimer; at 10 the card is placed
		// centred under the selected slot.
		if (hintItem != null && !hintShown && ++hintTimer >= 10) {
			hintShown = true;
			Item item = hintItem;
			int anchorX = slotPositions[mode][0] + rowHeight / 2;
			int anchorY = slotPositions[mode][1] + rowHeight;
			int cardX = anchorX;
			Item cardItem = item;
			CraftPanel2 self = this;
			int itemWidth = 100;
			int itemHeight = 40;
			if (cardItem != null) {
				itemWidth = cardItem.lineWidth;
				itemHeight = cardItem.height;
			}

			// The card keeps an 8-pixel margin: with anchorX 300, width 100 and screenWidth 320,
			// hintX starts at 250, passes 312 on the right and becomes 212; the left check runs
			// last, so it wins when the card is wider than the screen allows.
			self.hintX = cardX - itemWidth / 2;
			if (self.hintX + itemWidth > Screen.screenWidth - 8)
				self.hintX = Screen.screenWidth - itemWidth - 8;
			if (self.hintX < 8)
				self.hintX = 8;

			self.hintY = anchorY;
			// The bottom limit also leaves room for GameCanvas.bottomInset.
			if (self.hintY + itemHeight > Screen.screenHeight - GameCanvas.bottomInset - 8)
				self.hintY = Screen.screenHeight - GameCanvas.bottomInset - itemHeight - 8;
			if (self.hintY < 8)
				self.hintY = 8;
		}

		super.reset();
	}

	// =========================================================================
	// Input — quick slot navigation
	// =========================================================================

	public final void useQuickSlot() {
		boolean changed = false;
		int previousMode = mode;

		// With nothing selected, any of the four direction pairs first selects slot 0 and clears
		// all key press states before the move checks run.
		if (mode == -1 && (GameCanvas.isKeyPairPressed(0) || GameCanvas.isKeyPairPressed(2)
				|| GameCanvas.isKeyPairPressed(1) || GameCanvas.isKeyPairPressed(3))) {
			mode = 0;
			GameCanvas.clearKeyPressStates();
			changed = true;
		}
		// Pairs 0 and 2 step one slot back or forward, 1 and 3 one row up or down; row steps apply
		// only while they stay in range, while single steps may leave it and are caught below.
		if (GameCanvas.isKeyPairPressed(0)) {
			mode--;
			GameCanvas.clearKeyPair(0);
			changed = true;
		} else if (GameCanvas.isKeyPairPressed(2)) {
			mode++;
			GameCanvas.clearKeyPair(2);
			changed = true;
		} else if (GameCanvas.isKeyPairPressed(1)) {
			if (mode >= 2)
				mode -= 2;
			GameCanvas.clearKeyPair(1);
			changed = true;
		} else if (GameCanvas.isKeyPairPressed(3)) {
			if (mode < EquipmentPanel.slotCount - 2)
				mode += 2;
			GameCanvas.clearKeyPair(3);
			changed = true;
		}
		if (changed) {
			// Stepping onto an empty slot 8 jumps to 9 and onto an empty 9 jumps to 8; if both are
			// empty the move is undone and the method returns without calling the inherited
			// handler.
			if (mode == 8) {
				Item item = (Item) host.itemMap.get(new StringBuffer().append(mode).toString());
				if (item == null) {
					item = (Item) host.itemMap.get("9");
					if (item == null) {
						mode = previousMode;
						return;
					}
					mode = 9;
				}
			} else if (mode == 9) {
				Item item = (Item) host.itemMap.get(new StringBuffer().append(mode).toString());
				if (item == null) {
					item = (Item) host.itemMap.get("8");
					if (item == null) {
						mode = previousMode;
						return;
					}
					mode = 8;
				}
			}
			// Stepping below 0 or past the last slot clears the selection and the hint.
			if (mode < 0 || mode >= EquipmentPanel.slotCount) {
				mode = -1;
				hintShown = false;
				hintItem = null;
			} else if (previousMode != mode) {
				hintShown = false;
				hintItem = (Item) host.itemMap.get(new StringBuffer().append(mode).toString());
			}
		}
		super.useQuickSlot();
	}

	// =========================================================================
	// Input — touch interaction
	// =========================================================================

	public final void handleSlotTouch() {
		// The buttons take input first; a pending touch is then matched against the slots.
		if (items5 != null) {
			for (int i = 0; i < items5.size(); i++) {
				TextSprite button;
				(button = (TextSprite) items5.get(i)).handleInput();
			}
		}
		if (GameCanvas.touchPending) {
			boolean noTouch = true;
			for (int i = 0; i < EquipmentPanel.slotCount; i++) {
				Item item;
				// An empty slot 8 or 9 in the host's item map is skipped.
				if ((i == 8 || i == 9)
						&& (item = (Item) host.itemMap.get(new StringBuffer().append(i).toString())) == null) {
					continue;
				}
				// The hit area is a rowHeight square starting 2 pixels up and left of the slot; a
				// new slot reloads the hint, the already selected one keeps its state, and the
				// touch is consumed so only the first match reacts.
				if (GameCanvas.isTouchReleasedInRect(slotPositions[i][0] - 2, slotPositions[i][1] - 2, rowHeight,
						rowHeight)) {
					noTouch = false;
					if (i != mode) {
						mode = i;
						hintItem = (Item) host.itemMap.get(new StringBuffer().append(mode).toString());
						hintShown = false;
					}
					GameCanvas.touchPending = false;
					break;
				}
			}
			// A touch that hits no slot clears the selection and the hint.
			if (noTouch) {
				hintItem = null;
				hintShown = false;
				mode = -1;
			}
		}
		super.handleSlotTouch();
	}

	// =========================================================================
	// Statics
	// =========================================================================

	public static void clears() {
		selectedItem = null;
	}
}
