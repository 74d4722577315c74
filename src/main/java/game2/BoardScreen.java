/*
 * Runs a board screen with two areas: a scrollable grid on the left showing every card in
 * Player.minions, and a set of slots on the right held in the static slots array, with slot 0 at
 * the center and the rest placed on a circle around it. Pointer taps (handleClick) and direction
 * keys (handleKeyButtons) move selectedIndex, and refreshSelection, buildSelection and
 * setSelection then rebuild the buttons for the chosen card. Button presses reach onMouseDown
 * under the id each Actor was built with, and send byte-short-byte packets through
 * ServerPacketSender. Each onShow call handles the hold-to-show info popup, steps the effects and
 * advances the state machine in advanceState. update draws everything in layers, with effects
 * painted both below and above the rest.
 */
package game2;

import com.dorverio.onepiece4.GameConfig;
import com.dorverio.onepiece4.Graphics2;
import com.dorverio.onepiece4.ObjectList;
import game2.com.dorverio.onepiece.text.TextRenderer;

public class BoardScreen extends Screen {
    /**
     * Draws only the parent class's layer and skips everything this class's update override
     * paints.
     */
    public final void drawBase(Graphics2 g) {
	super.update(g);
    }

    /**
     * The value of i is the id passed to each Actor constructor in this class: -1 is back, 0 is
     * action, 1 is ok, 2 is unit and 3 is item; param is forwarded only by the action cases.
     */
    public void onMouseDown(int i, int param) {
	// Back returns to the parent screen when one exists, re-entering it from its own parent, and
	// otherwise pops the global navigator.
	if (i == -1) {
	    if (parent != null)
		parent.enterFrom(parent.parent);
	    else
		GameCanvas.navigator.goBack();
	} else if (i == 0) {
	    // Opcode 4 is sent for type-3 cards, 5 for usable type-7 cards and 6 for type-7 cards of
	    // category 3. handleClick uses the same test before it activates actionButton. Any other
	    // card sends nothing.
	    if (selectedItem != null) {
		if (selectedItem.cardType == 3)
		    ServerPacketSender.getInstance().sendByteShortByte((byte) 4, selectedItem.itemCode, (byte) 0);
		else if (selectedItem.cardType == 7
			 && selectedItem.isUsable())
		    ServerPacketSender.getInstance().sendByteShortByte((byte) 5, selectedItem.itemCode, (byte) param);
		else if (selectedItem.cardType == 7
			 && selectedItem.category == 3)
		    ServerPacketSender.getInstance().sendByteShortByte((byte) 6, selectedItem.itemCode, (byte) param);
	    }
	} else if (i == 1) {
	    // Ok needs a card in the center slot; without one, a message is shown and no packet is
	    // sent.
	    if (slots[0] == null)
		GameCanvas.showMessage(Strings.noMainItem);
	    else
		ServerPacketSender.getInstance().sendByteShortByte((byte) 1, slots[0].itemCode, (byte) 0);
	} else if (i == 2)
	    ServerPacketSender.getInstance().sendByteShortByte((byte) 8, (short) 0, (byte) 0);
	else if (i == 3) {
	    // The item button opens a popup listing only the unit and back buttons.
	    ObjectList group = new ObjectList();
	    group.add(unitButton);
	    group.add(backButton);
	    GameCanvas.popupMenu.open(group, 2, Strings.confirm);
	}
    }
    
    public final void setState() {
	GameCanvas.scrollOffset = 2;
    }

    public Actor getUnitButton() {
	return unitButton;
    }

    /**
     * Computes the slot layout on the right half of the board and creates actionButton and
     * okButton, which the constructor does not create. The constructor therefore calls this method
     * last.
     */
    public void initSlots(byte b) {
	// The center x lies midway across the space right of the grid. With width 290, gap 10 and
	// gridWidth 144 that space is 116, so centerX = boardX + 144 + 58.
	int centerX = boardX + gridWidth + (width - gap * 3 - gridWidth) / 2;
	int centerY = (boardY + height / 2 - cellSize / 2 - 10);
	int angle = 270;
	int radius;
	// The radius is half that side space less 20, but never below one cell. In the example, 58 -
	// 20 = 38, which stays because it exceeds a cell of 24 or 28.
	if ((radius = (width - gap * 3 - gridWidth) / 2 - 20) < cellSize)
	    radius = cellSize;
	slotPositions = MoveController.createGrid(5, 2);
	slotPositions[0][0] = centerX;
	slotPositions[0][1] = centerY;
	// the other slots are placed on a circle around the center slot
	for (int slot = 1; slot < slotPositions.length; slot++) {
	    // The trig results are treated as scaled by 1000. The angle starts at 270 and steps by 90,
	    // so the outer slots sit a quarter turn apart.
	    slotPositions[slot][0] = (centerX + (MathUtil.cos
					       (MathUtil.normalizeAngle(angle)) * radius / 1000));
	    slotPositions[slot][1] = (centerY + (MathUtil.sin
					       (MathUtil.normalizeAngle(angle)) * radius / 1000));
	    angle += 90;
	}
	actionButton = new Actor(Strings.select, 0, this);
	okButton = new Actor(Strings.confirm, 1, this);
	// Only pointer devices get a visible ok button, placed under the center slot near the board's
	// bottom edge. Key devices reach ok through the left soft key set below.
	if (GameCanvas.hasPointerEvents) {
	    okButton.layout(slotPositions[0][0] + cellSize / 2,
			    boardY + height - Actor.defaultHeight / 2 - 5, null,
			    okButton.name);
	    widgetGroup.add(okButton);
	}
	// Each layout position has one slot. Because slots is static, this replaces the contents for
	// every BoardScreen.
	slots = new Card[slotPositions.length];
	title = Strings.boardTitle;
	if (!GameCanvas.hasPointerEvents) {
	    rightButton = itemButton;
	    leftButton = okButton;
	}
	// A non-negative index left over from before is clamped and its buttons rebuilt at once.
	if (selectedIndex >= 0)
	    refreshSelection();
    }

    /**
     * Runs per call of the screen loop. It updates the parent first, then the popup timer, the
     * effects and finally the slot animation.
     */
    public void onShow() {
	if (parent != null)
	    parent.onShow();
	// Records the scroll target before settle. The popup timer counts only while the scroller
	// neither moved nor is active; any scrolling hides the popup.
	int i = scroller.target;
	scroller.settle();
	if (scroller.target == i && !scroller.active) {
	    if (selectedItem != null) {
		// ticks counts calls while a card stays selected. When it reaches BasePanel.holdThreshold,
		// the popup is shown and positioned. While the popup is showing, ticks is reset so a later
		// hide starts counting from zero.
		if (!confirmPending) {
		    ticks++;
		    if (ticks >= BasePanel.holdThreshold) {
			confirmPending = true;
			positionPopup();
		    }
		} else
		    ticks = (byte) 0;
	    }
	} else
	    confirmPending = false;
	// Finished sprites are removed in place. Stepping index back keeps the element that shifts
	// into the freed position from being skipped.
	for (int index = 0; index < effects.size(); index++) {
	    Sprite sprite = (Sprite) effects.get(index);
	    sprite.step();
	    if (sprite.finished) {
		effects.remove(sprite);
		index--;
	    }
	}
	super.onShow();
	advanceState();
    }

    /**
     * Anchors the popup just under the selected card's row, in scrolled coordinates. The grid's
     * left edge is the requested center, which placePopup then clamps.
     */
    public void positionPopup() {
	placePopup(selectedItem,
		   gridX,
		   (gridY + (selectedIndex / columns + 1) * cellSize
		    - scroller.target + 4));
    }

    /**
     * Centers a popup of the card's panel size on x (100 by 50 when card is null) and keeps it 8
     * pixels inside the screen, leaving room for the bottom field. For example, x 30 with width
     * 100 gives -20, which is clamped to 8. The right clamp runs before the left one, so a popup
     * wider than the screen is pinned at 8.
     */
    public final void placePopup(Card card, int i, int top) {
	int popupWidth = 100;
	int popupHeight = 50;
	if (card != null) {
	    popupWidth = card.panelWidth;
	    popupHeight = card.panelHeight;
	}
	popupX = i - popupWidth / 2;
	if (popupX + popupWidth > GameConfig.screenWidth - 8)
	    popupX = GameConfig.screenWidth - popupWidth - 8;
	if (popupX < 8)
	    popupX = 8;
	popupY = top;
	if (popupY + popupHeight > GameConfig.screenHeight - GameCanvas.fieldHeight - 8)
	    popupY = GameConfig.screenHeight - GameCanvas.fieldHeight - popupHeight - 8;
	if (popupY < 8)
	    popupY = 8;
    }

    /**
     * Only idle state 0 takes keys, and only the first held direction group counts per call. Up
     * and down move a whole row, and only when a row exists in that direction. Left and right move
     * by one without bounds, so refreshSelection clamps the result.
     */
    public void handleKeyButtons() {
	if (state == 0) {
	    boolean bool = false;
	    if (GameCanvas.isActionGroupHeld(0)) {
		selectedIndex--;
		GameCanvas.releaseActionGroup(0);
		bool = true;
	    } else if (GameCanvas.isActionGroupHeld(2)) {
		selectedIndex++;
		GameCanvas.releaseActionGroup(2);
		bool = true;
	    } else if (GameCanvas.isActionGroupHeld(1)) {
		if (selectedIndex >= columns)
		    selectedIndex -= columns;
		GameCanvas.releaseActionGroup(1);
		bool = true;
	    } else if (GameCanvas.isActionGroupHeld(3)) {
		if (selectedIndex < Player.minions.size() - columns)
		    selectedIndex += columns;
		GameCanvas.releaseActionGroup(3);
		bool = true;
	    }
	    if (bool)
		refreshSelection();
	    super.handleKeyButtons();
	    handleSoftKeys();
	}
    }

    /**
     * Paints in a fixed order: parent, board frame, the clipped and scrolled card grid, grid
     * lines, HUD, first effect pass, slots and cost text, pointer buttons, the info popup, the
     * parent class's layer, the top HUD, and the second effect pass.
     */
    public void update(Graphics2 g) {
	if (parent != null)
	    parent.update(g);
	GameCanvas.update(g);
	paintBase(g);
	g.setClip((gridX - 1), (gridY + 1),
				    gridWidth + 2, gridHeight - 1);
	g.translate(gridX, gridY);
	g.translate(0, -scroller.target);
	// Cell i sits in column i % columns and row i / columns. With 6 columns and a cell of 24, card
	// 7 is centered at (36, 36).
	for (int i = 0; i < Player.minions.size(); i++) {
	    Card card = (Card) Player.minions.get(i);
	    if (card.cardType == 3)
		card.drawIcon(g, (i % columns * cellSize + cellSize / 2),
					       (i / columns * cellSize + cellSize / 2),
					       cellSize);
	    card.drawCard(g, i % columns * cellSize + cellSize / 2,
				       i / columns * cellSize + cellSize / 2,
				       cellSize);
	    paintSlotHighlight(g, i % columns * cellSize + 3,
					    (i / columns * cellSize + cellSize
					     - 2),
					    card);
	    paintSlotItem(g, card, i % columns * cellSize + cellSize / 2,
					i / columns * cellSize + cellSize / 2);
	    // The selection frame is white (-1) and is drawn only while selectionHidden is 0. A
	    // second, inner frame is added on larger screens.
	    if (selectedIndex == i && selectionHidden == 0) {
		g.setColor(-1);
		g.drawRect((i % columns * cellSize + 1),
					  (i / columns * cellSize + 1),
					  cellSize - 2, cellSize - 2);
		if (!GameCanvas.smallScreen)
		    g.drawRect((i % columns * cellSize + 2),
						      (i / columns * cellSize + 2),
						      cellSize - 4,
						      cellSize - 4);
	    }
	}
	// Fills the rest of the last row up to capacity with empty frames. With maxHealth3 20 and 6
	// columns, 20 % 6 is 2, so cells 20 to 23 are framed.
	if (Player.maxHealth3 % columns != 0) {
	    for (int i = Player.maxHealth3;
		 i < Player.maxHealth3 + (columns
					  - Player.maxHealth3 % columns);
		 i++)
		g.drawRegion(PanelRenderer.slotFrame, 0, 0,
					   cellSize - 1, cellSize - 1, 0,
					   i % columns * cellSize + 1,
					   i / columns * cellSize + 1, 0);
	}
	g.setColor(-2701384);
	// Separator lines span the full capacity in rows, (maxHealth3 - 1) / columns + 1, not just the
	// filled cards.
	for (int i = 0; i < columns - 1; i++)
	    g.fillRect(cellSize + i * cellSize, 1, 1,
				      cellSize * ((Player.maxHealth3 - 1)
						  / columns + 1));
	for (int i = 0; i <= (Player.maxHealth3 - 1) / columns + 1; i++)
	    g.fillRect(1, i * cellSize, gridWidth - 1, 1);
	GameCanvas.update(g);
	GameHud.drawHud(g, 8 - GameHud.menuBaseX,
				 3 - GameHud.menuBaseY);
	paintEffects(g, -1);
	paintOverlay(g);
	paintSlots(g);
	paintCost(g);
	if (widgetGroup != null && GameCanvas.canAcceptInput()) {
	    for (int i = 0; i < widgetGroup.size(); i++) {
		Actor button = (Actor) widgetGroup.get(i);
		button.update(g, button.anchorX, button.anchorY);
	    }
	}
	if (confirmPending && state == 0 && selectedItem != null)
	    BasePanel.drawItemBox(g, selectedItem,
							    null, (byte) 0, popupX,
							    popupY,
							    selectedItem.panelWidth,
							    selectedItem.panelHeight,
							    false);
	super.update(g);
	GameHud.drawTopHud(g,
					 (GameConfig.centerX - GameHud.nameWidth / 2),
					 (0 + WorldScene.hudOffsetY), true,
					 0);
	paintFooter(g);
	paintEffects(g, 0);
    }

    /**
     * Shows the rate for the center card's level as costTable entry / 10 percent, plus entry /
     * levelMultiplier percent when slot 1 is filled. An entry of 250 with multiplier 5 gives 25% +
     * 50%. levelMultiplier must be nonzero here: clears sets it to 0, while cinitclone sets it to
     * 1.
     */
    public void paintCost(Graphics2 g) {
	if (slots[0] != null && slots[0].level < costTable.length) {
	    if (slots[1] != null)
		TextRenderer.drawString(g,
		(Strings.rateLabel + costTable[slots[0].level] / 10 + "% + "
		 + costTable[slots[0].level] / levelMultiplier + "%"),
		infoX, gridY, 0);
	    else
		TextRenderer.drawString(g,
		(Strings.rateLabel + costTable[slots[0].level] / 10 + "%"),
		infoX, gridY, 0);
	}
    }

    public void paintOverlay(Graphics2 g) {
    }

    public void paintFooter(Graphics2 g) {
    }

    /**
     * The frame starts 17 pixels above boardY so the title bar fits above the grid box.
     */
    public final void paintBase(Graphics2 g) {
	PanelRenderer.drawFrame(g, boardX, boardY - 17, width,
				 height + 17);
	PanelRenderer.drawInsetBox(g, gridX, gridY,
					 gridWidth, gridHeight, (byte) 0, 3);
	g.setColor(-2573687);
	g.fillRoundRect(boardX + 15, boardY - 15 + 10, width - 30,
			      16, 4, 4);
	PanelRenderer.drawTextCentered(g, title, boardX + width / 2,
					     (boardY - 15 + 12),
					     2, 6, 5);
    }

    /**
     * Every slot gets an inset box. Cards flagged consumed by the animation are left out, so they
     * seem to vanish as they fly to the center.
     */
    public void paintSlots(Graphics2 g) {
	for (int i = 0; i < slotPositions.length; i++) {
	    PanelRenderer.drawInsetBox(g, slotPositions[i][0],
					     slotPositions[i][1], cellSize,
					     cellSize, (byte) 1, 3);
	    if (slots[i] != null && !slots[i].consumed) {
		slots[i].drawIcon(g,
						(slotPositions[i][0]
						 + cellSize / 2),
						(slotPositions[i][1]
						 + cellSize / 2),
						cellSize - 1);
		slots[i].drawBasic(g,
						 (slotPositions[i][0]
						  + cellSize / 2),
						 (slotPositions[i][1]
						  + cellSize / 2),
						 cellSize, 0,
						 slots[i].variant);
	    }
	}
    }

    /**
     * Taps are handled only in state 0. A release inside the grid maps to index col + row *
     * columns, with scrolling added to y. For example, cell 28, 5 columns, a tap 60 right and 10
     * down, and scroll 40 give 2 + (50 / 28) * 5 = 7.
     */
    public void handleClick() {
	if (state == 0) {
	    scroller.activate();
	    if (GameCanvas.wasReleasedIn(gridX, gridY, gridWidth,
						  gridHeight)) {
		int i = ((GameCanvas.pointerX - gridX) / cellSize
			 + ((GameCanvas.pointerY - gridY + scroller.target)
			    / cellSize) * columns);
		int count;
		if (i >= 0 && i < (count = Player.minions.size())) {
		    GameCanvas.tapped = false;
		    // Tapping the selected card again triggers its action, under the same test as
		    // onMouseDown case 0. Tapping another card selects it, and tapping past the last card
		    // clears the selection.
		    if (i == selectedIndex) {
			if (selectedItem != null
			    && (selectedItem.cardType == 3
				|| (selectedItem.cardType == 7
				    && (selectedItem.isUsable()
					|| selectedItem.category == 3))))
			    actionButton.activate();
		    } else {
			confirmPending = false;
			selectedIndex = i;
			setSelection(buildSelection());
		    }
		} else {
		    confirmPending = false;
		    selectedIndex = -1;
		    setSelection(null);
		}
	    }
	    if (widgetGroup != null) {
		for (int i = 0; i < widgetGroup.size(); i++) {
		    Actor button = (Actor) widgetGroup.get(i);
		    button.handleInput();
		}
	    }
	    super.handleClick();
	}
    }

    /**
     * Clamps the index to the card list, hides the popup and, when the menu can show, scrolls the
     * selected row near the middle. Row 3 with cell 24 and height 180 gives (3 + 1) * 24 - 90 = 6.
     */
    public void refreshSelection() {
	confirmPending = false;
	selectedIndex = PanelRenderer.clampIndex(selectedIndex,
								  (Player
								   .minions.size()
								   - 1),
								  false);
	if (GameCanvas.canShowMenu())
	    scroller.setPos((selectedIndex / columns + 1) * cellSize
			    - height / 2);
	if (selectedIndex >= 0)
	    setSelection(buildSelection());
    }

    /**
     * The action button reads deselect when the card already sits in slot 1 or 2, and select
     * otherwise. If the list has no card at that index, selectedItem keeps its previous card.
     */
    public ObjectList buildSelection() {
	ObjectList group = null;
	Card card = null;
	if ((card = (Card) Player.minions.get(selectedIndex)) != null) {
	    selectedItem = card;
	    actionButton.name = Strings.select;
	    actionButton.tileY = 1;
	    if (hasUnit(selectedItem.itemCode, selectedItem.cardType)) {
		actionButton.name = Strings.deselect;
		actionButton.tileY = 0;
	    }
	}
	if (selectedItem != null)
	    group = selectedItem.getOptions();
	return group;
    }

    /**
     * On pointer devices, widgetGroup becomes the option list itself. Its first two entries are
     * wrapped as the lower buttons, and back, ok and unit are appended to that same list. On key
     * devices, options go to the soft keys instead, and the final block sets the right key to item
     * and the left key to ok.
     */
    public void setSelection(ObjectList group) {
	leftButton = null;
	centerButton = null;
	widgetGroup.clear();
	if (group != null) {
	    if (GameCanvas.hasPointerEvents) {
		widgetGroup = group;
		for (int i = 0; i < widgetGroup.size(); i++) {
		    Actor button = (Actor) widgetGroup.get(i);
		    if (i == 0) {
			button = PanelRenderer.wrapButton(button, 1);
			lowerLeftButton = button;
		    }
		    if (i == 1)
			lowerRightButton
			    = PanelRenderer.wrapButton(button, 2);
		}
	    } else {
		for (int i = 0; i < group.size(); i++) {
		    Actor button = (Actor) group.get(i);
		    if (i == 0)
			centerButton = button;
		    if (i == 1)
			leftButton = button;
		}
	    }
	}
	if (GameCanvas.hasPointerEvents) {
	    widgetGroup.add(backButton);
	    widgetGroup.add(okButton);
	    Actor button = getUnitButton();
	    if (button != null)
		widgetGroup.add(button);
	    if (GameCanvas.canShowMenu()) {
		lowerRightButton = backButton;
		auxButton = okButton;
	    }
	} else {
	    rightButton = itemButton;
	    leftButton = okButton;
	}
    }

    /**
     * Marks a grid card with a highlight when it matches by code and type any of slots 0 to 2,
     * placed at the cell's bottom-left.
     */
    public void paintSlotHighlight(Graphics2 g, int i, int y,
				      Card card) {
	for (int slot = 0; slot < 3; slot++) {
	    if (slots[slot] != null
		&& slots[slot].itemCode == card.itemCode
		&& slots[slot].cardType == card.cardType)
		g.drawImage(PanelRenderer.highlightImage, i, y, 36);
	}
    }

    public void paintSlotItem(Graphics2 g, Card card, int i, int y) {
    }

    /**
     * Checks only slots 1 and 2, so a card in the center slot does not count.
     */
    public boolean hasUnit(short i, byte type) {
	for (int slot = 1; slot < 3; slot++) {
	    if (slots[slot] != null && slots[slot].itemCode == i
		&& slots[slot].cardType == type)
		return true;
	}
	return false;
    }

    /**
     * For slots 1 and 2, resends opcode 5 or 6 with param 1 for the owned type-7 card of the same
     * code, but only while its stack is above zero.
     */
    public void resolveTurn() {
	confirmPending = false;
	refreshSelection();
	Card card;
	if (slots[1] != null
	    && ((card = Card.findByType((byte) 7, slots[1].itemCode,
					Player.minions))
		!= null)
	    && card.stack > 0)
	    ServerPacketSender.getInstance().sendByteShortByte((byte) 5, card.itemCode, (byte) 1);
	Card secondCard;
	if (slots[2] != null
	    && ((secondCard = Card.findByType((byte) 7, slots[2].itemCode,
					    (Player.minions)))
		!= null)
	    && secondCard.stack > 0)
	    ServerPacketSender.getInstance().sendByteShortByte((byte) 6, secondCard.itemCode, (byte) 1);
    }

    /**
     * Rebuilds slots 3 onward from the center card's level row in upgradeTable. Each tile holds
     * code, count and variant; a variant of -1 matches any center variant. Matching tiles fill
     * consecutive slots from 3. More matches than free slots would overrun the array.
     */
    public static void loadUpgrades() {
	if (slots[0] != null) {
	    int i = slots[0].level;
	    SaveRecord r = upgradeTable[i];
	    for (int slot = 3; slot < slots.length; slot++)
		slots[slot] = null;
	    i = 3;
	    for (int tile = 0; tile < r.tiles.length; tile++) {
		Card card
		    = ((ItemCard)
		       Card.cacheB.get((new StringBuffer()
					.append(r.tiles[tile][0]).toString())));
		if (slots[0].variant == r.tiles[tile][2]
		    || r.tiles[tile][2] == -1) {
		    // Kind is 5 when the player owns at least the tile's count of that type-7 card, and 6
		    // when the card is missing or short.
		    byte kind = (byte) 5;
		    Card owned;
		    if ((((owned
			   = Card.findByType((byte) 7,
						      r.tiles[tile][0],
						      Player.minions))
		       == null)
			|| owned.stack < r.tiles[tile][1]))
			kind = (byte) 6;
		    Card upgrade;
		    upgrade = new Card((byte) 7, card.itemCode,
							  card.typeId,
							  r.tiles[tile][1],
							  kind, (byte) 0);
		    slots[i] = upgrade;
		    i++;
		}
	    }
	}
    }

    /**
     * States 1 and 2 animate the slots, state 3 waits and then finishes, and state 0 does nothing
     * here.
     */
    public void advanceState() {
	if (state == 1 || state == 2) {
	    stateTimer++;
	    // Every 15 frames, effect 73 runs from each outer slot to the next; the last wraps to slot
	    // 1, closing the ring. Five frames later, effect 74 repeats the same path.
	    if (GameCanvas.frameCounter % 15 == 0) {
		for (int i = 1; i < slotPositions.length; i++) {
		    if (i == slotPositions.length - 1)
			spawnEffect((short) 73, i - 1,
				    (slotPositions[i][0] + cellSize / 2),
				    (slotPositions[i][1] + cellSize / 2),
				    (slotPositions[1][0] + cellSize / 2),
				    (slotPositions[1][1] + cellSize / 2));
		    else
			spawnEffect((short) 73, i - 1,
				    (slotPositions[i][0] + cellSize / 2),
				    (slotPositions[i][1] + cellSize / 2),
				    (slotPositions[i + 1][0] + cellSize / 2),
				    (slotPositions[i + 1][1] + cellSize / 2));
		}
	    }
	    if (GameCanvas.frameCounter % 15 == 5) {
		for (int i = 1; i < slotPositions.length; i++) {
		    if (i == slotPositions.length - 1)
			spawnEffect((short) 74, i - 1,
				    (slotPositions[i][0] + cellSize / 2),
				    (slotPositions[i][1] + cellSize / 2),
				    (slotPositions[1][0] + cellSize / 2),
				    (slotPositions[1][1] + cellSize / 2));
		    else
			spawnEffect((short) 74, i - 1,
				    (slotPositions[i][0] + cellSize / 2),
				    (slotPositions[i][1] + cellSize / 2),
				    (slotPositions[i + 1][0] + cellSize / 2),
				    (slotPositions[i + 1][1] + cellSize / 2));
		}
	    }
	    // Every fifth tick, the next filled slot from nextSlot flies to the center and is marked
	    // consumed, while empty slots are skipped. Each launch pushes the finish time to 11 ticks
	    // plus (side half - 15) / 5. With a side half of 58, that is stateTimer + 19.
	    if (stateTimer % 5 == 0) {
		if (nextSlot < slots.length) {
		    for (int i = nextSlot; i < slots.length; i++) {
			if (slots[i] != null) {
			    spawnEffect((short) 75, 0,
					(slotPositions[i][0] + cellSize / 2),
					(slotPositions[i][1] + cellSize / 2),
					(slotPositions[0][0] + cellSize / 2),
					(slotPositions[0][1] + cellSize / 2));
			    slots[i].consumed = true;
			    nextSlot = i + 1;
			    stateDuration
				= (stateTimer + 11
				   + (((width - gap * 3 - gridWidth) / 2 - 15)
				      / 5));
			    break;
			} else
			    nextSlot = i + 1;
		    }
		} else if (stateTimer >= stateDuration) {
		    if (state == 1) {
			int i = 0;
			if (GameCanvas.serverId == 1)
			    i = 2;
			spawnEffect((short) 79, i,
				    (slotPositions[0][0] + cellSize / 2),
				    (slotPositions[0][1] + cellSize / 2),
				    (slotPositions[0][0] + cellSize / 2),
				    (slotPositions[0][1] + cellSize / 2));
			spawnEffect((short) 76, 0,
				    (slotPositions[0][0] + cellSize / 2),
				    (slotPositions[0][1] + cellSize / 2),
				    (slotPositions[0][0] + cellSize / 2),
				    (slotPositions[0][1] + cellSize / 2));
			spawnEffect((short) 53, 0,
				    (slotPositions[0][0] + cellSize / 2),
				    (slotPositions[0][1] + cellSize / 2),
				    (slotPositions[0][0] + cellSize / 2),
				    (slotPositions[0][1] + cellSize / 2));
		    } else if (state == 2) {
			int i = 1;
			if (GameCanvas.serverId == 1)
			    i = 3;
			spawnEffect((short) 79, i,
				    (slotPositions[0][0] + cellSize / 2),
				    (slotPositions[0][1] + cellSize / 2),
				    (slotPositions[0][0] + cellSize / 2),
				    (slotPositions[0][1] + cellSize / 2));
			spawnEffect((short) 77, 0,
				    (slotPositions[0][0] + cellSize / 2),
				    (slotPositions[0][1] + cellSize / 2),
				    (slotPositions[0][0] + cellSize / 2),
				    (slotPositions[0][1] + cellSize / 2));
		    }
		    state = 3;
		    stateTimer = 0;
		    stateDuration = 20;
		}
	    }
	} else if (state == 3) {
	    stateTimer++;
	    if (stateTimer >= stateDuration) {
		state = 0;
		stateDuration = 0;
		stateTimer = 0;
		nextSlot = 1;
		GameCanvas.showMessage(message);
		ServerPacketSender.getInstance().sendByteShortByte
		    ((byte) 4, slots[0].itemCode, (byte) 0);
		resolveTurn();
	    }
	}
    }

    /**
     * Adds a skill effect travelling from (sx, sy) to (ex, ey). onShow steps it and removes it
     * when finished.
     */
    public final void spawnEffect(short type, int direction, int sx, int sy, int ex,
			     int ey) {
	SkillEffect e = new SkillEffect(type, (byte) direction, sx,
							sy, ex, ey, (byte) 0,
							null);
	effects.add(e);
    }

    /**
     * With direction 0, every effect whose alpha is at least -1 is painted. With any other value,
     * only effects with alpha exactly -1 are painted.
     */
    public final void paintEffects(Graphics2 g, int direction) {
	for (int i = 0; i < effects.size(); i++) {
	    Sprite e = (Sprite) effects.get(i);
	    if (direction == 0 && e.alpha >= 0)
		e.paint(g);
	    else if (e.alpha == -1)
		e.paint(g);
	}
    }

    /**
     * Uses the same state, stateTimer and stateDuration fields as advanceState, but there state 3
     * is a starting phase alongside 1, and 2 or 4 is the closing wait.
     */
    public final void advanceBattle() {
	if (state == 1 || state == 3) {
	    stateTimer++;
	    // On the first tick, slot 1 is emptied into the center and the wait is set to 11 plus
	    // ((side / 6) * 4) / 5, since division binds before the shift. A side of 116 gives 19 * 4
	    // / 5 = 15, so stateTimer + 26.
	    if (stateDuration == 0) {
		SkillEffect e = new SkillEffect((short) 30, (byte) 0,
			    slotPositions[0][0] + cellSize / 2,
			    slotPositions[0][1] + cellSize / 2, 1000,
			    (byte) 0, null);
		effects.add(e);
		spawnEffect((short) 75, 0,
			    slotPositions[1][0] + cellSize / 2,
			    slotPositions[1][1] + cellSize / 2,
			    slotPositions[0][0] + cellSize / 2,
			    slotPositions[0][1] + cellSize / 2);
		slots[1] = null;
		stateDuration = (stateTimer + 11
				 + (((width - gap * 3 - gridWidth) / 6 << 2

				     ) / 5));
	    } else if (stateTimer >= stateDuration) {
		// In modes 8 and 9, state 3 ends with effects 79 and 77 and returns before effect 53.
		// State 1 adds 79 and 76, then falls through to 53. Other modes get only 53.
		if (mode == 8 || mode == 9) {
		    if (state != 1) {
			if (state == 3) {
			    int i = 1;
			    if (GameCanvas.serverId == 1)
				i = 3;
			    spawnEffect((short) 79, i,
					slotPositions[0][0] + cellSize / 2,
					slotPositions[0][1] + cellSize / 2,
					slotPositions[0][0] + cellSize / 2,
					slotPositions[0][1] + cellSize / 2);
			    spawnEffect((short) 77, 0,
					slotPositions[0][0] + cellSize / 2,
					slotPositions[0][1] + cellSize / 2,
					slotPositions[0][0] + cellSize / 2,
					slotPositions[0][1] + cellSize / 2);
			}
			state = 2;
			stateTimer = 0;
			stateDuration = 0;
			return;
		    }
		    int i = 0;
		    if (GameCanvas.serverId == 1)
			i = 2;
		    spawnEffect((short) 79, i,
				slotPositions[0][0] + cellSize / 2,
				slotPositions[0][1] + cellSize / 2,
				slotPositions[0][0] + cellSize / 2,
				slotPositions[0][1] + cellSize / 2);
		    spawnEffect((short) 76, 0,
				slotPositions[0][0] + cellSize / 2,
				slotPositions[0][1] + cellSize / 2,
				slotPositions[0][0] + cellSize / 2,
				slotPositions[0][1] + cellSize / 2);
		}
		spawnEffect((short) 53, 0,
			    slotPositions[0][0] + cellSize / 2,
			    slotPositions[0][1] + cellSize / 2,
			    slotPositions[0][0] + cellSize / 2,
			    slotPositions[0][1] + cellSize / 2);
		state = 2;
		stateTimer = 0;
		stateDuration = 0;
	    }
	} else if (state == 2 || state == 4) {
	    stateTimer++;
	    if (stateTimer >= 20) {
		state = 0;
		stateTimer = 0;
		stateDuration = 0;
		// Mode 8 empties slots 0 and 1. Mode 9 also resends slot items and sends opcode 9 for the
		// center card. Other modes keep the center card and send the follow-up only when the owned
		// card's rank exceeds its tier array length; otherwise the center slot is cleared.
		GameCanvas.showMessage(message);
		if (mode == 8) {
		    slots[0] = null;
		    slots[1] = null;
		} else if (mode == 9) {
		    resolveTurn();
		    if (slots[0] != null)
			ServerPacketSender.getInstance().sendDoubleSlot
			    ((byte) 9, slots[0].itemCode,
			     slots[0].cardType, (short) 1);
		    slots[0] = null;
		    slots[1] = null;
		} else if (slots[0] != null) {
		    Card card = null;
		    if ((card = Card.findByType(slots[0].cardType,
						slots[0].itemCode,
						Player.minions)) != null
			&& card.tier != null
			&& card.rank > card.tier.length)
			ServerPacketSender.getInstance().sendDoubleEntry
			    (mode, (byte) 1, slots[0].itemCode,
			     slots[0].cardType, (short) 1);
		    else
			slots[0] = null;
		}
	    }
	}
    }

    /**
     * Calls the parent class's key handling directly, without this class's state-0 navigation.
     */
    public final void handleInputBase() {
	super.handleKeyButtons();
    }

    /**
     * Calls the parent class's click handling directly, without this class's grid hit test.
     */
    public final void updateBase() {
	super.handleClick();
    }

    /**
     * Stored from the constructor argument. advanceBattle reads values 8 and 9, and the mode
     * passed in its follow-up packet.
     */
    public byte mode;
    public int gridX;
    public int gridY;
    public int gridWidth;
    public int gridHeight;
    public int columns;
    public int cellSize;
    /**
     * Top-left corner of the info popup, set only by placePopup.
     */
    private int popupX;
    private int popupY;
    public Card selectedItem;
    public int[][] slotPositions;
    public String title = "";
    public String message = "";
    public int state = 0;
    public int stateTimer = 0;
    /**
     * Static, so every BoardScreen shares one array. Slot 0 is the center card, slots 1 and 2 hold
     * the cards hasUnit checks, and loadUpgrades fills slots 3 onward.
     */
    public static Card[] slots;
    public int selectedIndex = 0;
    /**
     * True while the info popup for selectedItem is drawn.
     */
    public boolean confirmPending;
    /**
     * Hold counter used by onShow. It is reset to 0 once the popup shows.
     */
    private byte ticks = (byte) 0;
    public int boardX;
    public int boardY;
    public int width;
    public int height;
    public BoardScreen() {
    }public ObjectList effects = new ObjectList();
    
    public Actor actionButton;
    public Actor backButton;
    public Actor okButton;
    public Actor extraButton;
    private Actor unitButton;
    public Actor itemButton;
    public int gap;
    public Motion scroller;	
    public int selectionHidden = 0;
    public int infoX;
    public static int levelMultiplier;
    public static SaveRecord[] upgradeTable;
    /**
     * Tick count at which the current animation phase ends, measured against stateTimer.
     */
    public int stateDuration;
    /**
     * Next slot advanceState may launch. It starts at 1, so the center slot is never launched.
     */
    private int nextSlot = 1;
    public static short[] costTable;
    public static short[] bonusTable;
    public ObjectList widgetGroup = new ObjectList();
    static {
	Static.regClass(31);
	cinitclone();
    }
    
    /**
     * Restores the static tables to their starting values. Unlike clears, it sets levelMultiplier
     * to 1, so paintCost can divide by it.
     */
    public static void cinitclone() {
	slots = null;
	upgradeTable = null;
	costTable = null;
	bonusTable = null;
	levelMultiplier = 1;
    }
    
    public static BoardScreen instance;
    
    /**
     * Sizes the board to the screen and carves out the grid. With width 290 and a cell of 24,
     * gridWidth is 145 rounded down to 144, giving 6 columns; a cell of 28 gives 140 and 5
     * columns.
     */
    public BoardScreen(byte b) {
	mode = b;
	state = 0;
	gap = 10;
	width = 290;
	height = 180;
	cellSize = 24;
	if (GameCanvas.hasPointerEvents)
	    cellSize = 28;

	if (width > GameConfig.screenWidth)
	    width = GameConfig.screenWidth;
	if (height > GameConfig.screenHeight - GameCanvas.fieldHeight * 2)
	    height = GameConfig.screenHeight - GameCanvas.fieldHeight * 2;
	boardX = GameConfig.centerX - width / 2;
	boardY = GameConfig.centerY - height / 2 + 5;
	gridWidth = width / 2;
	gridWidth -= gridWidth % cellSize;
	gridHeight = height - gap * 3;
	columns = gridWidth / cellSize;
	gridX = boardX + width / 4 - gridWidth / 2;
	gridY = boardY + height / 2 - gridHeight / 2;
	// Rows are the card capacity rounded up: 40 cards over 6 columns gives 7 rows. The scroll
	// limit is 7 * 24 - 150 = 18.
	int rows = (Player.maxHealth3 - 1) / columns + 1;
	int scrollMax = rows * cellSize - gridHeight;
	scroller = new Motion(gridX, gridY, gridWidth,
							   gridHeight, 0,
							   0, scrollMax, true);
	backButton = new Actor(Strings.back, -1, this);
	unitButton = new Actor(Strings.unit, 2, this);
	itemButton = new Actor(Strings.item, 3, this);
	if (GameCanvas.hasPointerEvents) {
	    backButton.layout(boardX + width - 15,
			      (boardY - 15 + 10 + 8),
			      BasePanel.fontLarge, "");
	    widgetGroup.add(backButton);
	    PanelRenderer.wrapButton(unitButton, 2);
	    widgetGroup.add(unitButton);
	    if (GameCanvas.canShowMenu()) {
		lowerRightButton = backButton;
		lowerLeftButton = okButton;
	    }
	} else {
	    backButton.name = new StringBuffer(String.valueOf(Strings.back))
				  .append(" ").append(Strings.confirm).toString();
	    rightButton = itemButton;
	    leftButton = okButton;
	}
	// The cost text starts 4 pixels right of the grid.
	infoX = gridX + gridWidth + 4;
	initSlots(b);
    }

    /**
     * Drops all static tables and the shared instance. levelMultiplier becomes 0, so cinitclone
     * must run before paintCost uses it again.
     */
    public static void clears() {
	slots = null;
	upgradeTable = null;
	costTable = null;
	bonusTable = null;
	instance = null;
	levelMultiplier = 0;
    }
}
