/*
 * Implements an item-combining panel: a scrollable inventory grid on the left and slot cells on
 * the right, the first at the centre and the rest on a circle around it, with requests sent
 * through GamePacketSender. The byte constructor sizes the panel to the screen and calls
 * layoutSlots, which places the slots, creates the info and action buttons and resets the static
 * equippedItems. tick drives scrolling, the delayed item popup, effect cleanup and then
 * updateAnimation. Selection changes go through refreshSelection, buildSelectionMenu and setMenu,
 * which rebuild the touch children or the key bindings. The static initializer calls cinitclone,
 * so the static tables start null.
 */
package unnamed;

import com.dorverio.onepiece.Graphics2;
import com.dorverio.onepiece.ObjectList;
import com.dorverio.onepiece.Screen;
import com.dorverio.onepiece.TextStyle;

public class SynthesisPanel extends Page {
	/**
	 * panelHeight7 is the panel height; gap is a margin that is taken three times off the grid
	 * height and off the slot area width.
	 */
	public int panelWidth, panelHeight7, cellSize, panelX, panelY, gap;
	public int selectedIndex = 0;
	public int gridX, gridY, gridWidth, gridHeight;
	public int columns;
	private int popupX, popupY;
	/**
	 * Top-left corners of the slot cells. Index 0 is the centre slot and the others lie on the
	 * circle; equippedItems gets the same length, so slot i draws equippedItems[i].
	 */
	public int[][] slotPositions;
	/**
	 * True while the popup for selectedItem is shown. tick sets it after the idle delay, and any
	 * scroll or selection change clears it.
	 */
	public boolean autoRunning;
	public Scroller scroller;
	public ObjectList children = new ObjectList();
	public ItemEntry selectedItem;
	public MenuItem infoButton, closeButton, actionButton, extraButton;
	private MenuItem commitButton;
	public MenuItem cancelButton;
	public static ItemEntry[] equippedItems;
	public static Recipe[] recipes;
	public ObjectList effects;
	public String title, pendingMessage;
	/**
	 * phase drives the timed sequences in updateAnimation and updateResult; only 0 lets input
	 * through. phaseTimer counts ticks within the current phase, and the cursor is drawn only when
	 * selectionMode is 0.
	 */
	public int phase, phaseTimer, selectionMode;
	public int textX;
	public byte mode;
	/**
	 * successRates is indexed by the enhanceLevel of slot 0; drawBonusLabel divides the entry by
	 * 10 for the base percent and by bonusDivisor for the bonus.
	 */
	public static short[] successRates, bonusTable;
	public static SynthesisPanel instance;
	public static int bonusDivisor;
	/**
	 * Leaves the layout fields at zero and slotPositions null; only the byte constructor lays out
	 * the panel.
	 */
	public SynthesisPanel() {
		effects = new ObjectList();
		title = "";
		pendingMessage = "";
		phase = 0;
		phaseTimer = 0;
		selectionMode = 0;
	}
	/**
	 * flag is kept in mode, which updateResult tests for 8 and 9 and passes on in its final
	 * request.
	 */
	public SynthesisPanel(byte flag) {
		effects = new ObjectList();
		title = "";
		pendingMessage = "";
		idleTicks = 0;
		nextSlot = 1;
		phase = 0;
		phaseTimer = 0;
		selectionMode = 0;
		mode = flag;
		phase = 0;
		gap = 10;
		panelWidth = 290;
		panelHeight7 = 180;
		cellSize = 24;
		if (PirateWarCanvas.hasPointerEvents)
			cellSize = 28;
		if (panelWidth > Screen.width)
			panelWidth = Screen.width;
		// Caps the height so that the panel plus twice the menu height fits on the screen.
		if (panelHeight7 > Screen.height - (PirateWarCanvas.menuHeight << 1))
			panelHeight7 = Screen.height - (PirateWarCanvas.menuHeight << 1);
		panelX = Screen.centerX - panelWidth / 2;
		panelY = Screen.centerY - panelHeight7 / 2 + 5;
		// The grid takes the left half, rounded down to whole cells: with width 290 and cell 24,
		// 145 becomes 144 and columns is 6; with cell 28, 145 becomes 140 and columns is 5.
		gridWidth = panelWidth / 2;
		gridWidth -= gridWidth % cellSize;
		gridHeight = panelHeight7 - gap * 3;
		columns = gridWidth / cellSize;
		// Centres the grid on the left quarter of the panel.
		gridX = (panelX + (panelWidth / 4)) - gridWidth / 2;
		gridY = panelY + panelHeight7 / 2 - gridHeight / 2;
		// Total height of all rows minus the visible height. Capacity 30 at 6 columns is 5 rows,
		// 120 px; against a grid height of 150 this gives -30, meaning the rows fit.
		int contentHeight = ((Player.capacity - 1) / columns + 1) * cellSize - gridHeight;
		scroller = new Scroller(gridX, gridY, gridWidth, gridHeight, 0, 0, contentHeight, true);
		// The ids -1, 2 and 3 are the cases that onPress switches on.
		closeButton = new MenuItem(Strings.closeLabel, -1, this);
		commitButton = new MenuItem(Strings.commitLabel, 2, this);
		cancelButton = new MenuItem(Strings.cancelLabel, 3, this);
		if (PirateWarCanvas.hasPointerEvents) {
			closeButton.setAnchorLabel(panelX + panelWidth - 15, (panelY - 15) + 10 + 8, MenuPanel.headerFont, "");
			children.add(closeButton);
			GameHud.placeWidget(commitButton, 2);
			children.add(commitButton);
			if (PirateWarCanvas.isTouchControlEnabled()) {
				lowerButton = closeButton;
				upperButton = actionButton;
			}
		} else {
			closeButton.label = Strings.closeLabel + " " + Strings.actionLabel;
			rightButton = cancelButton;
			leftButton = actionButton;
		}
		// Left edge of the text column to the right of the grid, where drawBonusLabel writes.
		textX = gridX + gridWidth + 4;
		layoutSlots(mode);

	}
	public final void setPhase() {
		PirateWarCanvas.scrollOffset = 2;
	}
	/**
	 * The centre slot sits in the middle of the area right of the grid. The radius is half that
	 * area's width less 20, but never under cellSize. MathUtil results are divided by 1000, so
	 * they are scaled by 1000.
	 */
	public void layoutSlots(byte flag) {
		// Width 290, gap 10 and grid 144 give an area half-width of (290-30-144)/2 = 58, so the
		// radius is 58-20 = 38.
		int x = panelX + gridWidth + ((panelWidth - gap * 3 - gridWidth) / 2);
		int y = panelY + panelHeight7 / 2 - cellSize / 2 - 10;
		int angle = 270;
		int radius;
		if ((radius = (panelWidth - gap * 3 - gridWidth) / 2 - 20) < cellSize)
			radius = cellSize;
		slotPositions = UnitMover.allocPairs(5, 2);
		slotPositions[0][0] = x;
		slotPositions[0][1] = y;
		for (int i = 1; i < slotPositions.length; i++) {
			slotPositions[i][0] = x + (MathUtil.cos(MathUtil.normalizeAngle(angle)) * radius) / 1000;
			slotPositions[i][1] = y + (MathUtil.sin(MathUtil.normalizeAngle(angle)) * radius) / 1000;
			// Each further slot is 90 degrees on from the last, starting at 270.
			angle += 90;
		}
		infoButton = new MenuItem(Strings.infoLabel, 0, this);
		actionButton = new MenuItem(Strings.actionLabel, 1, this);
		if (PirateWarCanvas.hasPointerEvents) {
			actionButton.setAnchorLabel(slotPositions[0][0] + cellSize / 2, panelY + panelHeight7 - MenuItem.defaultHeight / 2 - 5, null, actionButton.label);
			children.add(actionButton);
		}
		// equippedItems is static and replaced here, so whatever the slots held before is dropped.
		equippedItems = new ItemEntry[slotPositions.length];
		title = Strings.titleText;
		if (!PirateWarCanvas.hasPointerEvents) {
			rightButton = cancelButton;
			leftButton = actionButton;
		}
		// refreshSelection needs infoButton through buildSelectionMenu, so it must run after the
		// buttons above are created.
		if (selectedIndex >= 0)
			refreshSelection();
	}
	/**
	 * button is the MenuItem id given in the constructor or layoutSlots; arg is passed on as the
	 * last byte of some requests.
	 */
	public void onPress(int button, int arg) {
		switch (button) {
		case -1:
			// Close returns to the parent's parent, or to the world screen when the panel has no
			// parent.
			if (parent != null)
				parent.openFrom(parent.parent);
			else
				PirateWarCanvas.worldScreen.open();
			return;

		// Opens an options popup listing the commit and close buttons.
		case 3:
			ObjectList menu;
			(menu = new ObjectList()).add(commitButton);
			menu.add(closeButton);
			PirateWarCanvas.popupA.showOptions(menu, 2, Strings.actionLabel);
			return;

		// Category 3 sends code 4; a locked category 7 item sends 5; an unlocked category 7 item
		// with bonus 3 sends 6; any other item, or no selection, sends nothing.
		case 0:
			if(selectedItem != null) {
				if(selectedItem.category == 3) {
					GamePacketSender.getInstance().sendByteShortByte((byte) 4, selectedItem.itemId, (byte) 0);
					break;
				} else if(selectedItem.category == 7 && selectedItem.isLocked()) {
					GamePacketSender.getInstance().sendByteShortByte((byte) 5, selectedItem.itemId, (byte) arg);
					break;
				} else if(selectedItem.category == 7) {
					if(selectedItem.bonus == 3) {
						GamePacketSender.getInstance().sendByteShortByte((byte) 6, selectedItem.itemId, (byte) arg);
						break;
					}
				}
			}
			break;

		case 1:
			// The action needs an item in the centre slot; otherwise it only shows a message.
			if (equippedItems[0] == null) {
				PirateWarCanvas.showSimpleDialog(Strings.needItemsMessage);
				return;
			} else {
				GamePacketSender.getInstance().sendByteShortByte((byte) 1, equippedItems[0].itemId, (byte) 0);
				return;
			}
		case 2:
			GamePacketSender.getInstance().sendByteShortByte((byte) 8, (short) 0, (byte) 0);
		}
	}
	/**
	 * Draws in layers: parent, frame, the clipped and scrolled grid, the grid lines, back effects,
	 * slots, bonus label, buttons and popup, then the base page, the skill bar, the footer and the
	 * front effects.
	 */
	public void render(Graphics2 graphics) {
		if (parent != null)
			parent.render(graphics);
		PirateWarCanvas.centerCanvasView(graphics);
		drawFrame(graphics);
		// The clip keeps cells inside the grid border. The two translations put the cell at row r
		// at r*cellSize - scroller.target.
		graphics.setClip(gridX - 1, gridY + 1, gridWidth + 2, gridHeight - 1);
		graphics.translate(gridX, gridY );
	    graphics.translate(0, -scroller.target);
		for (int i = 0; i < Player.itemList.size(); i++) {
			ItemEntry item;
			// Cell centres come from the index: i=7 at 6 columns and cell 24 is column 1, row 1,
			// centred at (36,36).
			if((item = (ItemEntry) Player.itemList.get(i)).category == 3)
				item.drawSheetIcon(graphics, i % columns * cellSize + cellSize / 2, i / columns * cellSize + cellSize / 2, cellSize);
			item.drawItem(graphics, i % columns * cellSize + cellSize / 2, i / columns * cellSize + cellSize / 2, cellSize );
			drawSlotHighlight(graphics, i % columns * cellSize + 3, i / columns * cellSize + cellSize - 2, item);
			drawItemOverlay(graphics, item, i % columns * cellSize + cellSize / 2, i / columns * cellSize + cellSize / 2);
			if (selectedIndex == i && selectionMode == 0) {
				graphics.setColor(-1);
				graphics.drawRect(i % columns * cellSize + 1, i / columns * cellSize + 1, cellSize - 2, cellSize - 2);
				if (!PirateWarCanvas.lowResolution)
					graphics.drawRect(i % columns * cellSize + 2, i / columns * cellSize + 2, cellSize - 4, cellSize - 4);
			}
		}
	    // Fills the cells after capacity in the last row: capacity 26 at 6 columns fills cells 26
	    // to 29.
	    if(Player.capacity % columns != 0) {
	    	for(int i = Player.capacity; i < (Player.capacity + (columns - (Player.capacity % columns))); i++) {
	    		graphics.drawImageRegion(GameHud.hudImage4, 0, 0, cellSize - 1, cellSize - 1, 0, i % columns * cellSize + 1, i / columns * cellSize + 1, 0);
	    	}
	    }
	    graphics.setColor(0xffd6c7b8);
	    // Draws columns-1 vertical separators as tall as all rows, then a horizontal line at every
	    // row boundary, top and bottom included.
	    for (int i = 0; i < columns - 1; i++) {
	      graphics.fillRect(cellSize + i * cellSize, 1, 1, cellSize * ((Player.capacity - 1) / columns + 1));
	    }
	    for (int j = 0; j <= (Player.capacity - 1) / columns + 1; j++) {
	      graphics.fillRect(1, j * cellSize, gridWidth - 1, 1);
	    }
	    // Calls centerCanvasView again, as at the start of render, before drawing outside the
	    // grid.
	    PirateWarCanvas.centerCanvasView(graphics);
	    BattleHud.drawCounterIcon(graphics, -BattleHud.hudX + 8, -BattleHud.hudY + 3);
	    drawEffects(graphics, -1);
		drawOverlay(graphics);
		drawSlots(graphics);
		drawBonusLabel(graphics);
		// Buttons are drawn only while PirateWarCanvas.isIdle() holds.
		if (children != null && PirateWarCanvas.isIdle()) {
			for (int i = 0; i < children.size(); i++) {
				MenuItem button;
				(button = (MenuItem) children.get(i)).render(graphics, button.anchorX, button.anchorY);
			}
		}

		// The popup is drawn at the spot chosen by positionPopup, and only while no sequence is
		// running.
		if (autoRunning && phase == 0 && selectedItem != null)
			MenuPanel.drawPanel(graphics, selectedItem, null, (byte) 0, popupX, popupY, selectedItem.width, selectedItem.height,
					false);
		super.render(graphics);
		 BattleHud.drawSkillBar(graphics, Screen.centerX - BattleHud.barWidth / 2, 0 + BattleScreen.shakeOffset, true, 0);
		drawFooter(graphics);
		drawEffects(graphics, 0);
	}
	/**
	 * Shows nothing when slot 0 is empty or its level is past the table. With rate 450 and divisor
	 * 30 and slot 1 filled, it shows "45% + 15%". bonusDivisor must be non-zero in that case.
	 */
	public void drawBonusLabel(Graphics2 graphics) {
		if(equippedItems[0] != null) {
			if(equippedItems[0].enhanceLevel < successRates.length) {
				if(equippedItems[1] != null) {
					int baseChance = successRates[equippedItems[0].enhanceLevel]/10;
					int totalChance = successRates[equippedItems[0].enhanceLevel]/bonusDivisor;
					String str = Strings.chancePrefix + baseChance + "% + " + totalChance + "%";
					TextStyle.TextStyleC.draw(graphics, str, textX, gridY, 0);
				} else {
					int baseChance = successRates[equippedItems[0].enhanceLevel]/10;
					String str = Strings.chancePrefix + baseChance + "%";
					TextStyle.TextStyleC.draw(graphics, str, textX, gridY, 0);
				}
			}
		}
	}
	public void drawOverlay(Graphics2 graphics) {}
	public void drawFooter(Graphics2 graphics) {}
	/**
	 * The scroll frame reaches 17 px above panelY so that the title strip fits over the panel.
	 */
	public final void drawFrame(Graphics2 graphics) {
		GameHud.drawScrollPanel(graphics, panelX, panelY - 17, panelWidth, panelHeight7 + 17);
		GameHud.drawBorderedPanel(graphics, gridX, gridY, gridWidth, gridHeight, (byte) 0, 3);
		graphics.setColor(0xffd8ba89);
		graphics.fillRoundRect(panelX + 15, panelY - 15 + 10, panelWidth - 30, 16, 4, 4);
	    GameHud.drawOutlinedText(graphics, title, panelX + panelWidth / 2, panelY - 15 + 12, 2, 6, 5);
	}
	public void drawSlots(Graphics2 graphics) {
		for (int i = 0; i < slotPositions.length; i++) {
			GameHud.drawBorderedPanel(graphics, slotPositions[i][0], slotPositions[i][1], cellSize, cellSize, (byte) 1, 3);
			// Skips items marked launched, so an item disappears from its slot once
			// updateAnimation has sent its effect off.
			if (equippedItems[i] != null && !equippedItems[i].launched) {
				equippedItems[i].drawSheetIcon(graphics, slotPositions[i][0] + cellSize / 2, slotPositions[i][1] + cellSize / 2, cellSize - 1);
				equippedItems[i].drawLevelledDefault(graphics, slotPositions[i][0] + cellSize / 2, slotPositions[i][1] + cellSize / 2, cellSize, 0, equippedItems[i].spriteIndex);
			}
		}
	}
	public final void drawBase(Graphics2 graphics) {
		super.render(graphics);
	}
	/**
	 * The call for layer 0 draws effects with pauseTicks of -1 or above; the call for any other
	 * layer draws only those at -1. render makes both calls, so -1 effects are drawn twice per
	 * frame, and values below -1 are never drawn.
	 */
	public final void drawEffects(Graphics2 graphics, int layer) {
		for (int i = 0; i < effects.size(); i++) {
			MovingObject effect = (MovingObject) effects.get(i);
			if (layer == 0 && effect.pauseTicks >= 0)
				effect.draw(graphics);
			else if (effect.pauseTicks == -1)
				effect.draw(graphics);
		}
	}
	/**
	 * Marks an inventory cell whose id and category match one of slots 0 to 2; recipe entries from
	 * slot 3 onward are not checked.
	 */
	public void drawSlotHighlight(Graphics2 graphics, int x, int y, ItemEntry item) {
		for (int i = 0; i < 3; i++) {
			if (equippedItems[i] != null && equippedItems[i].itemId == item.itemId && equippedItems[i].category == item.category)
				graphics.drawImage(GameHud.hudImage11, x, y, 36);
		}
	}
	public void drawItemOverlay(Graphics2 graphics, ItemEntry item, int x, int y) {}
	/**
	 * Any scroll change or active scroll hides the popup. Otherwise, with an item selected,
	 * idleTicks counts up to MenuPanel.fadeDuration and then shows the popup.
	 */
	public void tick() {
		if (parent != null)
			parent.tick();
		int previousTarget = scroller.target;
		scroller.animate();
		if (scroller.target != previousTarget || scroller.active) {
			autoRunning = false;
		} else if (selectedItem != null) {
			// show the item popup once the list has been idle long enough
			if (!autoRunning) {
				if (++idleTicks >= MenuPanel.fadeDuration) {
					autoRunning = true;
					scrollToSelected();
				}
			} else {
				// Resetting here means the next wait, after the popup is hidden, starts again from
				// zero.
				idleTicks = 0;
			}
		}
		// An effect is removed once finished; i-- keeps the loop on the element that has moved
		// into that index.
		for (int i = 0; i < effects.size(); i++) {
			MovingObject effect;
			(effect = (MovingObject) effects.get(i)).tick();
			if (effect.finished) {
				effects.remove(effect);
				i--;
			}
		}
		super.tick();
		// Only updateAnimation is run from tick; updateResult is not called here.
		updateAnimation();
	}

	public void scrollToSelected() {
		// Places the popup just under the selected row: index 8 at 6 columns is row 1, so y =
		// gridY + 48 - scroll + 4.
		positionPopup(selectedItem, gridX, gridY + (selectedIndex / columns + 1) * cellSize - scroller.target + 4);
	}
	/**
	 * Centres the popup on x and keeps an 8 px margin; the bottom limit also leaves room for the
	 * menu bar. The size falls back to 100 by 50 when item is null. The left clamp runs last, so
	 * an item wider than the screen starts at 8.
	 */
	public final void positionPopup(ItemEntry item, int x, int y) {
		int popupWidth = 100;
		int popupHeight = 50;
		if (item != null) {
			popupWidth = item.width;
			popupHeight = item.height;
		}
		popupX = x - popupWidth / 2;
		if (popupX + popupWidth > Screen.width - 8)
			popupX = Screen.width - popupWidth - 8;
		if (popupX < 8)
			popupX = 8;
		popupY = y;
		if (popupY + popupHeight > Screen.height - PirateWarCanvas.menuHeight - 8)
			popupY = Screen.height - PirateWarCanvas.menuHeight - popupHeight - 8;
		if (popupY < 8)
			popupY = 8;
	}
	/**
	 * Calls Page's useSideItem directly, skipping this class's grid navigation.
	 */
	public final void handleInputBase() {
		super.useSideItem();
	}
	/**
	 * Slots 0 and 2 move by one, and refreshSelection then bounds the index. Slots 1 and 3 move a
	 * whole row only when one exists: with 30 items and 6 columns, index 25 cannot move down since
	 * 25 is not below 24.
	 */
	public void useSideItem() {
		if(phase != 0)
			return;
		int moved = 0;
		if (PirateWarCanvas.isSkillSlotHeld(0)) {
			selectedIndex--;
			PirateWarCanvas.releaseSkillSlot(0);
			moved = 1;
		} else if (PirateWarCanvas.isSkillSlotHeld(2)) {
			selectedIndex++;
			PirateWarCanvas.releaseSkillSlot(2);
			moved = 1;
		} else if (PirateWarCanvas.isSkillSlotHeld(1)) {
			if (selectedIndex >= columns)
				selectedIndex -= columns;
			PirateWarCanvas.releaseSkillSlot(1);
			moved = 1;
		} else if (PirateWarCanvas.isSkillSlotHeld(3)) {
			if (selectedIndex < Player.itemList.size() - columns)
				selectedIndex += columns;
			PirateWarCanvas.releaseSkillSlot(3);
			moved = 1;
		}
		if (moved != 0)
			refreshSelection();
		super.useSideItem();
		useLowerItem();
	}
	/**
	 * Maps a tap to an index by column plus row times columns, with the scroll added. A tap 50 px
	 * right and 30 px down with scroll 24 at cell 24 gives column 2, row 2, index 14.
	 */
	public void updateSideButtons() {
		if(phase != 0)
			return;
		scroller.stepY();
		if (PirateWarCanvas.isPressedIn(gridX, gridY, gridWidth, gridHeight)) {
			int index = (PirateWarCanvas.pointerX - gridX) / cellSize + (PirateWarCanvas.pointerY - gridY + scroller.target) / cellSize * columns;
		    int count = Player.itemList.size();
		    if ((index >= 0) && (index < count)) {
				PirateWarCanvas.touchTapped = false;
				// A second tap on the selected cell activates infoButton, but only for the item
				// kinds that onPress case 0 handles.
				if (index == selectedIndex) {
		            if(selectedItem != null) {
		            	if(selectedItem.category == 3 || (selectedItem.category == 7 && (selectedItem.isLocked() || selectedItem.bonus == 3)))
		            		infoButton.activate();
		            }
				} else {
					autoRunning = false;
		            selectedIndex = index;
		            setMenu(buildSelectionMenu());
				}
		    } else {
		    	// A tap on an empty cell clears the selection and the item menu.
		    	autoRunning = false;
		        selectedIndex = -1;
		        setMenu(null);
		    }
		}
		if (children != null) {
			for (int i = 0; i < children.size(); i++) {
				MenuItem button;
				(button = (MenuItem) children.get(i)).update();
			}
		}
		super.updateSideButtons();
	}
	/**
	 * Bounds selectedIndex by calling GameHud.wrapIndex against the last index. On touch, it
	 * scrolls so the selected row's lower edge sits half a panel height down.
	 */
	public void refreshSelection() {
		autoRunning = false;
		selectedIndex = GameHud.wrapIndex(selectedIndex, Player.itemList.size() - 1, false);
		if (PirateWarCanvas.isTouchControlEnabled()) {
			scroller.setPosition((selectedIndex / columns + 1) * cellSize - panelHeight7 / 2);
		}
		if (selectedIndex >= 0)
			setMenu(buildSelectionMenu());
	}
	/**
	 * selectedIndex must be a valid index into Player.itemList. When the entry is null,
	 * selectedItem keeps its earlier value. The info button changes its label and row when the
	 * item already sits in slot 1 or 2.
	 */
	public ObjectList buildSelectionMenu() {
		ObjectList menu = null;
		ItemEntry item;
		if ((item = (ItemEntry) Player.itemList.get(selectedIndex)) != null) {
			selectedItem = item;
			infoButton.label = Strings.infoLabel;
			infoButton.row = 1;
			if (hasMatchingEquip(selectedItem.itemId, selectedItem.category)) {
				infoButton.label = Strings.altInfoLabel;
				infoButton.row = 0;
			}
		}
		if (selectedItem != null)
			menu = selectedItem.getBackpack();
		return menu;
	}
	/**
	 * Clears every binding and then rebuilds it. With pointer events, children becomes the same
	 * list object as menu, so the buttons appended below go into that list, and the clear() on the
	 * next call empties it.
	 */
	public void setMenu(ObjectList menu) {
		leftButton = null;
		fireButton = null;
		children.clear();
		if (menu != null) {
			if (PirateWarCanvas.hasPointerEvents) {
				children = menu;
				for (int i = 0; i < children.size(); i++) {
					MenuItem button = (MenuItem) children.get(i);
					if (i == 0) {
						button = GameHud.placeWidget(button, 1);
						upperButton = button;
					}
					if (i == 1)
						lowerButton = GameHud.placeWidget(button, 2);
				}
			} else {
				for (int i = 0; i < menu.size(); i++) {
					MenuItem button = (MenuItem) menu.get(i);
					if (i == 0)
						fireButton = button;
					if (i == 1)
						leftButton = button;
				}
			}
		}
		// Close, action and commit (when getCommitButton returns one) are appended after the item
		// buttons, so they follow them in children.
		if (PirateWarCanvas.hasPointerEvents) {
			children.add(closeButton);
			children.add(actionButton);
			MenuItem button;
			if ((button = getCommitButton()) != null)
				children.add(button);
			if (PirateWarCanvas.isTouchControlEnabled()) {
				lowerButton = closeButton;
				mainButton = actionButton;
			}
		} else {
			rightButton = cancelButton;
			leftButton = actionButton;
		}
	}
	public MenuItem getCommitButton() {
		return commitButton;
	}
	/**
	 * Checks slots 1 and 2 only, never the centre slot.
	 */
	public boolean hasMatchingEquip(short itemId, byte category) {
		for (int i = 1; i < 3; i++) {
			if (equippedItems[i] != null && equippedItems[i].itemId == itemId && equippedItems[i].category == category)
				return true;
		}
		return false;
	}
	/**
	 * For slots 1 and 2, looks up the current category 7 stock by id. It sends code 5 or 6, the
	 * same codes onPress uses for locked and bonus-3 items, but only when some stock is left.
	 */
	public void consumeEquipped() {
		ItemEntry stock1;
		autoRunning = false;
		refreshSelection();
		if(equippedItems[1] != null) {
			if((stock1 = ItemEntry.findByTypeAndId((byte) 7, equippedItems[1].itemId, Player.itemList)) != null) {
				if(stock1.count > 0)
					GamePacketSender.getInstance().sendByteShortByte((byte) 5, stock1.itemId, (byte) 1);
			}
		}
		if(equippedItems[2] != null) {
			if((stock1 = ItemEntry.findByTypeAndId((byte) 7, equippedItems[2].itemId, Player.itemList)) != null) {
				if(stock1.count > 0)
					GamePacketSender.getInstance().sendByteShortByte((byte) 6, stock1.itemId, (byte) 1);
			}
		}
	}
	/**
	 * Picks the recipe by slot 0's enhanceLevel and refills slots 3 onward. An ingredient row
	 * holds id, quantity and a sprite filter, where -1 matches any sprite. More matching rows than
	 * free slots would overrun equippedItems.
	 */
	public static void buildRecipeSlots() {
		ItemEntry stock1 = null;
		if(equippedItems[0] == null)
			return;
		Recipe recipe = recipes[equippedItems[0].enhanceLevel];
		for(int i = 3; i < equippedItems.length; i++)
			equippedItems[i] = null;
		int slot = 3;
		for(int i = 0; i < recipe.ingredients.length; i++) {
			// The template is looked up in iconCache by the id as a string and must be present,
			// since its itemId and iconId are read below.
			ShopItem template = (ShopItem) ItemEntry.iconCache.get(recipe.ingredients[i][0] + "");
			if(equippedItems[0].spriteIndex == recipe.ingredients[i][2] || recipe.ingredients[i][2] == -1) {
				byte status = 5;
				if((stock1 = ItemEntry.findByTypeAndId((byte) 7, recipe.ingredients[i][0], Player.itemList)) == null)
					status = 6;
				// Overrides the missing-stock result: status is 5 when the stock covers the
				// quantity and 6 when it is missing or short.
				if(stock1 != null)
					status = ((stock1.count >= recipe.ingredients[i][1]) ? (byte) 5 : (byte) 6 );
				ItemEntry slotItem = new ItemEntry((byte) 7, template.itemId, template.iconId, recipe.ingredients[i][1], status, (byte) 0);
				equippedItems[slot] = slotItem;
				slot++;
			}
		}
	}
	/**
	 * idleTicks counts the popup delay. nextSlot is where updateAnimation resumes its scan for the
	 * next slot to launch; it goes back to 1 when a sequence ends.
	 */
	private byte idleTicks = 0;
	private int nextSlot = 1;
	/**
	 * In phases 1 and 2, every 15 frames each ring slot sends an effect to the next one, the last
	 * wrapping round to slot 1. Every 5 ticks one filled slot is launched toward the centre. After
	 * the deadline, phase 3 waits 20 ticks, then reports and consumes.
	 */
	public void updateAnimation() {
		if (phase == 1 || phase == 2) {
			phaseTimer++;
			if (PirateWarCanvas.frameCounter % 15 == 0) {
				for (int i = 1; i < slotPositions.length; i++) {
					if (i == slotPositions.length - 1)
						spawnEffect((short) 73, i - 1, slotPositions[i][0] + cellSize / 2, slotPositions[i][1] + cellSize / 2,
								slotPositions[1][0] + cellSize / 2, slotPositions[1][1] + cellSize / 2);
					else
						spawnEffect((short) 73, i - 1, slotPositions[i][0] + cellSize / 2, slotPositions[i][1] + cellSize / 2,
								slotPositions[i + 1][0] + cellSize / 2, slotPositions[i + 1][1] + cellSize / 2);
				}
			}
			if (PirateWarCanvas.frameCounter % 15 == 5) {
				for (int i = 1; i < slotPositions.length; i++) {
					if (i == slotPositions.length - 1)
						spawnEffect((short) 74, i - 1, slotPositions[i][0] + cellSize / 2, slotPositions[i][1] + cellSize / 2,
								slotPositions[1][0] + cellSize / 2, slotPositions[1][1] + cellSize / 2);
					else
						spawnEffect((short) 74, i - 1, slotPositions[i][0] + cellSize / 2, slotPositions[i][1] + cellSize / 2,
								slotPositions[i + 1][0] + cellSize / 2, slotPositions[i + 1][1] + cellSize / 2);
				}
			}
			if (phaseTimer % 5 == 0) {
				if (nextSlot < equippedItems.length) {
					for (int i = nextSlot; i < equippedItems.length; i++) {
						// Advancing before the null check means empty slots are passed over for
						// good.
						nextSlot = i + 1;
						if (equippedItems[i] != null) {
							spawnEffect((short) 75, 0, slotPositions[i][0] + cellSize / 2, slotPositions[i][1] + cellSize / 2,
									slotPositions[0][0] + cellSize / 2, slotPositions[0][1] + cellSize / 2);
							equippedItems[i].launched = true;
							nextSlot = i + 1;
							// Gives the flight time to arrive: with an area half-width of 58,
							// (58-15)/5 = 8, so the deadline is 19 ticks ahead.
							phaseDeadline = phaseTimer + 11 + ((panelWidth - gap * 3 - gridWidth) / 2 - 15) / 5;
							break;
						}
					}
					// This returns even when no filled slot remains; nextSlot has then reached the
					// end, so the finish branch is tried on the next 5-tick step.
					return;
				} else if (phaseTimer >= phaseDeadline) {
					// Phase 1 and phase 2 end with different effect sets; serverMode 1 picks the
					// other variant of each.
					if (phase == 1) {
						int variant = 0;
						if (PirateWarCanvas.serverMode == 1)
							variant = 2;
						spawnEffect((short) 79, variant, slotPositions[0][0] + cellSize / 2, slotPositions[0][1] + cellSize / 2,
								slotPositions[0][0] + cellSize / 2, slotPositions[0][1] + cellSize / 2);
						spawnEffect((short) 76, 0, slotPositions[0][0] + cellSize / 2, slotPositions[0][1] + cellSize / 2, slotPositions[0][0] + cellSize / 2,
								slotPositions[0][1] + cellSize / 2);
						spawnEffect((short) 53, 0, slotPositions[0][0] + cellSize / 2, slotPositions[0][1] + cellSize / 2,
								slotPositions[0][0] + cellSize / 2, slotPositions[0][1] + cellSize / 2);
					} else if (phase == 2) {
						int variant = 1;
						if (PirateWarCanvas.serverMode == 1)
							variant = 3;
						spawnEffect((short) 79, variant, slotPositions[0][0] + cellSize / 2, slotPositions[0][1] + cellSize / 2,
								slotPositions[0][0] + cellSize / 2, slotPositions[0][1] + cellSize / 2);
						spawnEffect((short) 77, 0, slotPositions[0][0] + cellSize / 2, slotPositions[0][1] + cellSize / 2,
								slotPositions[0][0] + cellSize / 2, slotPositions[0][1] + cellSize / 2);
					}
					phase = 3;
					phaseTimer = 0;
					phaseDeadline = 20;
				}
			}
		} else if (phase == 3) {
			phaseTimer++;
			if (phaseTimer >= phaseDeadline) {
				phase = 0;
				phaseDeadline = 0;
				phaseTimer = 0;
				nextSlot = 1;
				PirateWarCanvas.showSimpleDialog(pendingMessage);
				// Requires slot 0 to still hold an item at this point.
				GamePacketSender.getInstance().sendByteShortByte((byte) 4, equippedItems[0].itemId, (byte) 0);
				consumeEquipped();
			}
		}
	}
	public final void spawnEffect(short type, int variant, int x1, int y1, int x2, int y2) {
		BattleEffect effect = new BattleEffect(type, (byte) variant, x1, y1, x2, y2, (byte) 0, null);
		effects.add(effect);
	}
	/**
	 * A second sequence on the same phase field with other meanings: here 1 and 3 run the merge
	 * and 2 and 4 are the closing wait. A phaseDeadline of 0 means the merge has not started.
	 */
	public final void updateResult() {
		if (phase == 1 || phase == 3) {
			phaseTimer++;
			if (phaseDeadline == 0) {
				int x = slotPositions[0][0] + cellSize / 2;
				int y = slotPositions[0][1] + cellSize / 2;
				int range = 1000;
				int effectY = y;
				int effectX = x;
				int offset = 0;
				int duration = 30;
				BattleEffect effect = new BattleEffect((short) 30, (byte) 0, effectX, effectY, range, (byte) 0, null);
				effects.add(effect);
				// Launches slot 1 into the centre and empties it. The deadline for a half-width of
				// 116 is (116/6<<2)/5 = 15, plus 11, so 26 ticks ahead.
				spawnEffect((short) 75, 0, slotPositions[1][0] + cellSize / 2, slotPositions[1][1] + cellSize / 2,
						slotPositions[0][0] + cellSize / 2, slotPositions[0][1] + cellSize / 2);
				equippedItems[1] = null;
				phaseDeadline = phaseTimer + 11 + ((panelWidth - gap * 3 - gridWidth) / 6 << 2) / 5;
				return;
			} else if (phaseTimer >= phaseDeadline) {
				// In modes 8 and 9, phase 1 adds its effects and falls through to the common
				// ending. Phase 3 adds its own effects and skips that ending.
				if (mode == 8 || mode == 9) {
					if (phase == 1) {
						int variant = 0;
						if (PirateWarCanvas.serverMode == 1)
							variant = 2;
						spawnEffect((short) 79, variant, slotPositions[0][0] + cellSize / 2, slotPositions[0][1] + cellSize / 2,
								slotPositions[0][0] + cellSize / 2, slotPositions[0][1] + cellSize / 2);
						spawnEffect((short) 76, 0, slotPositions[0][0] + cellSize / 2, slotPositions[0][1] + cellSize / 2, slotPositions[0][0] + cellSize / 2,
								slotPositions[0][1] + cellSize / 2);
					} else if (phase == 3) {
						int variant = 1;
						if (PirateWarCanvas.serverMode == 1)
							variant = 3;
						spawnEffect((short) 79, variant, slotPositions[0][0] + cellSize / 2, slotPositions[0][1] + cellSize / 2,
								slotPositions[0][0] + cellSize / 2, slotPositions[0][1] + cellSize / 2);
						spawnEffect((short) 77, 0, slotPositions[0][0] + cellSize / 2, slotPositions[0][1] + cellSize / 2, slotPositions[0][0] + cellSize / 2,
								slotPositions[0][1] + cellSize / 2);
						phase = 2;
						phaseTimer = 0;
						phaseDeadline = 0;
						return;
					}
				}
				spawnEffect((short) 53, 0, slotPositions[0][0] + cellSize / 2, slotPositions[0][1] + cellSize / 2, slotPositions[0][0] + cellSize / 2,
						slotPositions[0][1] + cellSize / 2);
				phase = 2;
				phaseTimer = 0;
				phaseDeadline = 0;
			}
		} else if (phase == 2 || phase == 4) {
			phaseTimer++;
			if (phaseTimer >= 20) {
				phase = 0;
				phaseTimer = 0;
				phaseDeadline = 0;
				PirateWarCanvas.showSimpleDialog(pendingMessage);
				// Mode 8 only empties slots 0 and 1. Mode 9 also consumes slot materials and sends
				// code 9 for the centre item.
				if (mode == 8) {
					equippedItems[0] = null;
					equippedItems[1] = null;
					return;
				} else if (mode == 9) {
					consumeEquipped();
					if (equippedItems[0] != null)
						GamePacketSender.getInstance().sendShortPairX((byte) 9, equippedItems[0].itemId, equippedItems[0].category, (short) 1);
					equippedItems[0] = null;
					equippedItems[1] = null;
					return;
				}
				ItemEntry check;
				if (equippedItems[0] != null) {
					// The centre item stays, and a follow-up request is sent, only when its
					// inventory entry has a hasHeader array shorter than its level.
					if ((check = ItemEntry.findByTypeAndId(equippedItems[0].category, equippedItems[0].itemId, Player.itemList)) != null && check.hasHeader != null && check.level > check.hasHeader.length) {
						GamePacketSender.getInstance().sendFiveFieldB(mode, (byte) 1, equippedItems[0].itemId, equippedItems[0].category, (short) 1);
						return;
					}
					equippedItems[0] = null;
				}
			}
		}
	}
	/**
	 * Runs Page's updateSideButtons directly, without the grid tap handling.
	 */
	public final void updateBase() {
		super.updateSideButtons();
	}
	/**
	 * Resets all static tables; bonusDivisor goes back to 1.
	 */
	public static void cinitclone() {
	    equippedItems = null;
	    recipes = null;
	    successRates = null;
	    bonusTable = null;
	    bonusDivisor = 1;
	}
	/**
	 * Calls cinitclone and then leaves bonusDivisor at 0, so it must be set again before
	 * drawBonusLabel's two-slot case.
	 */
	public static void clears() {
		cinitclone();
		instance = null;
		bonusDivisor = 0;
	}

	/**
	 * Tick count at which the current timed step ends; both sequences reset it to 0 when they
	 * return to phase 0.
	 */
	public int phaseDeadline;
	static { Static.regClass(31); cinitclone(); }
}
