/*
 * Runs a crafting screen with two areas: the player's bag as a scrolling grid on the left, and a
 * ring of five slots on the right. Item actions go to the server as small packets, and a timed
 * effect sequence plays once a craft starts. The constructor sizes the grid and calls layout,
 * which places the slots and allocates the shared static slots array. Key presses (useQuickSlot)
 * and taps (handleSlotTouch) pass through refreshSelection, buildSelection and setItems, which
 * rebind the on-screen buttons. Each frame, reset scrolls, times the item popup, ticks effects and
 * calls advanceAnimation, and updateAndDraw paints everything in a fixed back-to-front order. The
 * static slots, recipes and cost tables are shared by all instances and are reset by cinitclone or
 * clears.
 */
package app.game;

import com.dorverio.onepiece3.Canvas2;
import com.dorverio.onepiece3.FontLoader;
import com.dorverio.onepiece3.ObjectList;
import com.dorverio.onepiece3.Screen;

public class CraftPanel extends Scene {

	public int width;
	public int height;
	public int cellSize;
	public int originX;
	public int originY;
	public int padding;
	/**
	 * Index into Player.bag of the highlighted cell; handleSlotTouch sets it to -1 when a tap
	 * lands on an empty cell, and layout only refreshes the selection while it is zero or more.
	 */
	public int selectedIndex = 0;
	public int gridX;
	public int gridY;
	public int gridWidth;
	public int gridHeight;
	/**
	 * Number of grid cells per row, derived as gridWidth / cellSize; every cell position in the
	 * file is computed from an index with % columns and / columns.
	 */
	public int columns;
	private int popupX;
	private int popupY;
	/**
	 * Five x,y pairs built by layout: entry 0 is the centre slot and entries 1 to 4 sit around it;
	 * slots uses the same indexes.
	 */
	public int[][] slotPositions;
	/**
	 * True while the item card popup is shown; scrolling, a new selection or refreshSelection turn
	 * it off again.
	 */
	public boolean autoPlace;
	public CameraTracker scrollPanel;
	public ObjectList components = new ObjectList();
	public Item selectedItem;
	public TextSprite actionButton;
	public TextSprite closeButton;
	public TextSprite secondaryButton;
	public TextSprite extraButton;
	private TextSprite confirmButton;
	public TextSprite cancelButton;
	/**
	 * Static, so every instance shares it; layout replaces it with an array as long as
	 * slotPositions. Index 0 holds the main item, 1 and 2 are checked by hasEquipped and
	 * applyExtras, and buildRecipeSlots fills from index 3 on.
	 */
	public static Item[] slots;
	/**
	 * Indexed by the level of the item in slot 0.
	 */
	public static SaveLoader[] recipes;
	public ObjectList effects = new ObjectList();
	public String titleText = "";
	public String pendingMessage = "";
	/**
	 * 0 means idle and lets key and touch input through; advanceAnimation drives states 1, 2 and
	 * 3, while advanceCraft drives 1 to 4.
	 */
	public int state = 0;
	public int stateTimer = 0;
	public int highlightHidden = 0;
	public int costX;
	public byte mode;
	/**
	 * Indexed by slots[0].level; drawCost shows nothing when that level is past the end of the
	 * table.
	 */
	public static short[] costTable;
	public static short[] extraCosts;
	public static CraftPanel instance;
	public static int costDivisor;
	/**
	 * Counts frames the cursor has rested with the grid still; reset opens the popup once it
	 * reaches MenuPanel.holdTimer.
	 */
	private byte holdTicks = 0;
	/**
	 * Next outer slot index advanceAnimation checks for an item to move into the centre; reset to
	 * 1 when the sequence ends, so slot 0 is never moved.
	 */
	private int nextSlot = 1;
	public int stateDuration;

	static {
		// Registers this class and then sets the statics to their starting values through
		// cinitclone.
		Static.regClass(31);
		cinitclone();
	}

	/**
	 * Resets the shared statics; costDivisor becomes 1 so the division in drawCost has a nonzero
	 * divisor.
	 */
	public static void cinitclone() {
		slots = null;
		recipes = null;
		costTable = null;
		extraCosts = null;
		costDivisor = 1;
	}

	public CraftPanel() {}

	/**
	 * Example with a screen larger than 290 by 180 and cellSize 24: gridWidth is 145 trimmed to
	 * 144, so columns is 6 and gridHeight is 150. With cellSize 28 on touch-only devices,
	 * gridWidth becomes 140 and columns 5.
	 */
	public CraftPanel(byte mode) {
		this.mode = mode;
		state = 0;
		padding = 10;
		width = 290;
		height = 180;
		cellSize = 24;
		if (GameCanvas.touchOnly) cellSize = 28;
		// Shrinks the panel to fit the screen, keeping an inset band free above and below.
		if (width > Screen.screenWidth) width = Screen.screenWidth;
		if (height > Screen.screenHeight - (GameCanvas.edgeInset << 1)) height = Screen.screenHeight
				- (GameCanvas.edgeInset << 1);
		originX = Screen.centerX - width / 2;
		originY = Screen.centerY - height / 2 + 5;
		// The grid takes the left half of the panel, trimmed to a whole number of cells so no
		// partial column is drawn.
		gridWidth = width / 2;
		gridWidth -= gridWidth % cellSize;
		gridHeight = height - padding * 3;
		columns = gridWidth / cellSize;
		// Centres the grid in the left quarter-width band; with width 290 and gridWidth 144 this
		// gives gridX equal to originX.
		gridX = originX + width / 4 - gridWidth / 2;
		gridY = originY + height / 2 - gridHeight / 2;
		// Total rows of capacity times cellSize, minus the visible height. For example, capacity
		// 40 with 6 columns gives 7 rows, 168 pixels, so 18 pixels can scroll; with few rows the
		// value goes negative.
		int scrollHeight = ((Player.capacity - 1) / columns + 1) * cellSize - gridHeight;
		scrollPanel = new CameraTracker(gridX, gridY, gridWidth, gridHeight, 0, 0, scrollHeight, true);
		closeButton = new TextSprite(Strings.labelOk, -1, this);
		confirmButton = new TextSprite(Strings.labelConfirm, 2, this);
		cancelButton = new TextSprite(Strings.labelClose, 3, this);
		// In touch-only mode the close and confirm buttons are drawn as components. Otherwise they
		// are bound to soft keys, and layout repeats that key binding once secondaryButton has
		// been created.
		if (GameCanvas.touchOnly) {
			closeButton.setup(originX + width - 15, originY - 15 + 10 + 8, MenuPanel.primaryMenu, "");
			components.add(closeButton);
			ItemBar.positionSlot(confirmButton, 2);
			components.add(confirmButton);
			if (GameCanvas.hasTouchSupport()) {
				touchRightButton = closeButton;
				touchLeftButton = secondaryButton;
			}
		} else {
			closeButton.label = new StringBuffer(String.valueOf(Strings.labelOk)).append(" ")
					.append(Strings.labelSecondary).toString();
			leftButton = cancelButton;
			rightButton = secondaryButton;
		}
		// The cost text starts 4 pixels to the right of the grid.
		costX = gridX + gridWidth + 4;
		layout(mode);
	}

	/**
	 * Sets the global canvas state to 2.
	 */
	public final void markActive() {
		GameCanvas.state = 2;
	}

	/**
	 * Example with width 290 and gridWidth 144: the free right area is 116, so centerX is originX
	 * + 202 and radiusStep is 58 - 20 = 38. The step is never smaller than cellSize, so outer
	 * slots do not overlap the centre.
	 */
	public void layout(byte mode) {
		int centerX = originX + gridWidth + (width - padding * 3 - gridWidth) / 2;
		int centerY = originY + height / 2 - cellSize / 2 - 10;
		int radius = 270;
		int radiusStep;
		if ((radiusStep = (width - padding * 3 - gridWidth) / 2 - 20) < cellSize) radiusStep = cellSize;
		// one centre slot and four slots around it in 90 degree steps
		slotPositions = ChaseController.createIntPairs(5, 2);
		slotPositions[0][0] = centerX;
		slotPositions[0][1] = centerY;
		for (int i = 1; i < slotPositions.length; i++) {
			// Angles 270, 360, 450 and 540 are normalised; the trig product is divided by 1000, so
			// the helpers are treated as returning thousandths.
			slotPositions[i][0] = centerX
					+ GameMath.cos(GameMath.normalizeAngle(radius)) * radiusStep / 1000;
			slotPositions[i][1] = centerY
					+ GameMath.sin(GameMath.normalizeAngle(radius)) * radiusStep / 1000;
			radius += 90;
		}
		actionButton = new TextSprite(Strings.labelEquip, 0, this);
		secondaryButton = new TextSprite(Strings.labelSecondary, 1, this);
		if (GameCanvas.touchOnly) {
			secondaryButton.setup(slotPositions[0][0] + cellSize / 2, originY + height
					- TextSprite.defaultHeight / 2 - 5, null, secondaryButton.label);
			components.add(secondaryButton);
		}
		// Allocating a new array drops every item from the previously shared slots, including
		// those placed by other instances.
		slots = new Item[slotPositions.length];
		titleText = Strings.titleCraft;
		if (!GameCanvas.touchOnly) {
			leftButton = cancelButton;
			rightButton = secondaryButton;
		}
		// Rebuilds the buttons for the current selection, since the action button was just
		// created.
		if (selectedIndex >= 0) refreshSelection();
	}

	/**
	 * The index is the action number the TextSprite was built with: -1 for close or OK, 0 for the
	 * action button, 1 for secondary, 2 for confirm, 3 for cancel. The amount is passed on as a
	 * byte in packets 5 and 6.
	 */
	public void onPointerPress(int index, int amount) {
		switch (index) {
			// Goes back to the parent's own parent when there is one; otherwise re-enters the root
			// scene.
			case -1 :
				if (parentScreen != null) {
					parentScreen.open(parentScreen.parentScreen);
					return;
				}
				GameCanvas.sceneRoot.enter();
				break;
			case 0 :
				// Only kind 3, or kind 7 that is equippable or has element 3, sends a packet; any
				// other item does nothing.
				if (selectedItem != null) {
					if (selectedItem.kind == 3) {
						ServerPacketSender.getInstance().sendByteShortByte((byte) 4, selectedItem.itemId, (byte) 0);
						return;
					} else if (selectedItem.kind == 7 && selectedItem.isEquippable()) {
						ServerPacketSender.getInstance().sendByteShortByte((byte) 5, selectedItem.itemId,
								(byte) amount);
						return;
					} else if (selectedItem.kind == 7 && selectedItem.element == 3) {
						ServerPacketSender.getInstance().sendByteShortByte((byte) 6, selectedItem.itemId,
								(byte) amount);
						return;
					}
				}
				break;
			case 1 :
				// The secondary action needs an item in the centre slot; otherwise a message is
				// shown and nothing is sent.
				if (slots[0] == null) {
					GameCanvas.showMessage(Strings.msgNoItem);
					return;
				}
				ServerPacketSender.getInstance().sendByteShortByte((byte) 1, slots[0].itemId, (byte) 0);
				return;
			case 2 :
				ServerPacketSender.getInstance().sendByteShortByte((byte) 8, (short) 0, (byte) 0);
				return;
			case 3 :
				// Shows a two-entry popup holding the confirm and close buttons under the
				// secondary label.
				ObjectList extras = new ObjectList();
				extras.add(confirmButton);
				extras.add(closeButton);
				GameCanvas.popup.show(extras, 2, Strings.labelSecondary);
				return;
			default :
		}
	}

	/**
	 * Draw order matters: the parent scene first, then the frame, then the clipped and scrolled
	 * grid, then HUD, slots, cost, buttons and popup card. Effects are drawn last so they sit
	 * above everything.
	 */
	public void updateAndDraw(Canvas2 canvas) {
		if (parentScreen != null) parentScreen.updateAndDraw(canvas);
		GameCanvas.drawHud(canvas);
		drawBackground(canvas);
		// The clip keeps scrolled cells inside the grid box, and the translations make cell
		// coordinates start at 0,0 of the grid shifted by the scroll position.
		canvas.setClip(gridX - 1, gridY + 1, gridWidth + 2, gridHeight - 1);
		canvas.translate(gridX, gridY);
		canvas.translate(0, -scrollPanel.currentPos);
		// Cell coordinates come from the bag index; for example, index 7 with 6 columns and
		// cellSize 24 is column 1, row 1, centred at 36,36.
		for (int index = 0; index < Player.bag.size(); index++) {
			Item item;
			if ((item = (Item) Player.bag.get(index)).kind == 3) item.drawIcon(canvas,
					index % columns * cellSize + cellSize / 2,
					index / columns * cellSize + cellSize / 2, cellSize);
			item.draw(canvas, index % columns * cellSize + cellSize / 2,
					index / columns * cellSize + cellSize / 2, cellSize);
			drawHighlight(canvas, index % columns * cellSize + 3, index / columns * cellSize
					+ cellSize - 2, item);
			drawItem(canvas, item, index % columns * cellSize + cellSize / 2,
					index / columns * cellSize + cellSize / 2);
			// The white cursor frame is drawn only while highlightHidden is 0; the reduced setting
			// skips the inner second frame.
			if (selectedIndex == index && highlightHidden == 0) {
				canvas.setColor(-1);
				canvas.drawRect(index % columns * cellSize + 1,
						index / columns * cellSize + 1, cellSize - 2, cellSize - 2);
				if (!GameCanvas.reduced) canvas.drawRect(index % columns * cellSize + 2,
						index / columns * cellSize + 2, cellSize - 4, cellSize - 4);
			}
		}
		// Fills the unused tail of the last row; capacity 40 with 6 columns leaves 40 % 6 = 4, so
		// cells 40 and 41 get the filler sprite.
		if (Player.capacity % columns != 0) for (int index = Player.capacity; index < Player.capacity
				+ (columns - Player.capacity % columns); index++)
			canvas.drawSprite(ItemBar.sprite04, 0, 0, cellSize - 1, cellSize - 1, 0, index
					% columns * cellSize + 1, index / columns * cellSize + 1, 0);
		canvas.setColor(-2701384);
		// Draws columns - 1 vertical dividers and rows + 1 horizontal ones, sized to the full
		// capacity, not only to the filled cells.
		for (int index = 0; index < columns - 1; index++)
			canvas.fillRectAlt(cellSize + index * cellSize, 1, 1, cellSize
					* ((Player.capacity - 1) / columns + 1));
		for (int index = 0; index <= (Player.capacity - 1) / columns + 1; index++)
			canvas.fillRectAlt(1, index * cellSize, gridWidth - 1, 1);
		GameCanvas.drawHud(canvas);
		BattleHud.drawMenu(canvas, -BattleHud.menuX + 8, -BattleHud.menuY + 3);
		drawEffects(canvas, -1);
		drawExtras(canvas);
		drawSlots2(canvas);
		drawCost(canvas);
		if (components != null && GameCanvas.canInteract()) for (int index = 0; index < components
				.size(); index++) {
			TextSprite sprite;
			(sprite = (TextSprite) components.get(index)).render(canvas, sprite.posX, sprite.posY);
		}
		// The item card is shown only while idle, after the rest delay in reset has set autoPlace.
		if (autoPlace && state == 0 && selectedItem != null) MenuPanel.drawCard(canvas, selectedItem, null,
				(byte) 0, popupX, popupY, selectedItem.width, selectedItem.height, false);
		super.updateAndDraw(canvas);
		BattleHud.drawPanelCentered(canvas, Screen.centerX - BattleHud.barLength / 2, 1
				+ BattleScene.offsetY - 1, true, 0);
		drawFooter(canvas);
		drawEffects(canvas, 0);
	}

	/**
	 * Example with costTable value 450 and costDivisor 10: it shows the rate label then "45% +
	 * 45%" when slot 1 holds an item, and only "45%" when it does not.
	 */
	public void drawCost(Canvas2 canvas) {
		if (slots[0] != null && slots[0].level < costTable.length)
			if (slots[1] != null) FontLoader.font.drawText(
					canvas,
					new StringBuffer(String.valueOf(Strings.labelRate)).append(costTable[slots[0].level] / 10)
							.append("% + ").append(costTable[slots[0].level] / costDivisor).append("%")
							.toString(), costX, gridY, 0);
			else FontLoader.font.drawText(
					canvas,
					new StringBuffer(String.valueOf(Strings.labelRate)).append(costTable[slots[0].level] / 10)
							.append("%").toString(), costX, gridY, 0);
	}

	/**
	 * Empty in this class, so this drawing step adds nothing unless overridden.
	 */
	public void drawExtras(Canvas2 canvas) {}

	public void drawFooter(Canvas2 canvas) {}

	/**
	 * The frame reaches 17 pixels above originY to make room for the title strip, whose text is
	 * centred on the panel.
	 */
	public final void drawBackground(Canvas2 canvas) {
		ItemBar.drawScrollBar(canvas, originX, originY - 17, width, height + 17);
		ItemBar.drawSlotBox(canvas, gridX, gridY, gridWidth, gridHeight,
				(byte) 0, 3);
		canvas.setColor(-2573687);
		canvas.fillRect(originX + 15, originY - 15 + 10, width - 30, 16, 4, 4);
		ItemBar.drawOutlinedText(canvas, titleText, originX + width / 2, originY
				- 15 + 12, 2, 6, 5);
	}

	/**
	 * An item is drawn in its slot only while selectable is false; advanceAnimation sets it true
	 * as the item flies to the centre, which hides it from its outer slot.
	 */
	public void drawSlots2(Canvas2 canvas) {
		for (int index = 0; index < slotPositions.length; index++) {
			ItemBar.drawSlotBox(canvas, slotPositions[index][0], slotPositions[index][1],
					cellSize, cellSize, (byte) 1, 3);
			if (slots[index] != null && !slots[index].selectable) {
				slots[index].drawIcon(canvas, slotPositions[index][0] + cellSize / 2,
						slotPositions[index][1] + cellSize / 2, cellSize - 1);
				slots[index].drawBasic(canvas, slotPositions[index][0] + cellSize / 2,
						slotPositions[index][1] + cellSize / 2, cellSize, 0, slots[index].iconIndex);
			}
		}
	}

	/**
	 * With index 0, every effect with tint -1 or above is rendered; with any other index, only
	 * effects with tint -1 are. updateAndDraw calls both passes.
	 */
	public final void drawEffects(Canvas2 canvas, int index) {
		for (int i = 0; i < effects.size(); i++) {
			Actor2 effect = (Actor2) effects.get(i);
			if (index == 0 && effect.tint >= 0) effect.render(canvas);
			else if (effect.tint == -1) effect.render(canvas);
		}
	}

	/**
	 * Puts the mark on a bag cell whose id and kind match any of slots 0 to 2.
	 */
	public void drawHighlight(Canvas2 canvas, int x, int y, Item item) {
		for (int i = 0; i < 3; i++)
			if (slots[i] != null && slots[i].itemId == item.itemId
					&& slots[i].kind == item.kind) canvas.drawImage(ItemBar.equippedMark, x, y, 36);
	}

	public void drawItem(Canvas2 canvas, Item item, int x, int y) {}

	/**
	 * Runs once per frame even though it is named reset: it applies scroll momentum, times the
	 * popup, ticks effects, then updates the base scene and the animation.
	 */
	public void reset() {
		if (parentScreen != null) parentScreen.reset();
		int lastPos = scrollPanel.currentPos;
		scrollPanel.applyMomentum();
		// Any scroll movement hides the card. Otherwise holdTicks counts up to MenuPanel.holdTimer
		// before placing and showing it, and it restarts from 0 while the card is up.
		if (scrollPanel.currentPos != lastPos || scrollPanel.active) autoPlace = false;
		else if (selectedItem != null) {
			// the item card pops up once the cursor has rested long enough
			CraftPanel panel = this;
			if (!panel.autoPlace) {
				if (++panel.holdTicks >= MenuPanel.holdTimer) {
					panel.autoPlace = true;
					panel.placePopup();
				}
			} else panel.holdTicks = 0;
		}
		// Dead effects are removed during the loop, and i is stepped back so the element that
		// moves into the freed position is not skipped.
		for (int i = 0; i < effects.size(); i++) {
			Actor2 effect;
			(effect = (Actor2) effects.get(i)).tick();
			if (effect.dead) {
				effects.remove(effect);
				i--;
			}
		}
		super.reset();
		advanceAnimation();
	}

	/**
	 * Puts the card just under the selected row in screen space. For example, index 8 with 6
	 * columns is row 1, so y is gridY + 48 - scroll + 4.
	 */
	public void placePopup() {
		placePopupAt(
				selectedItem,
				gridX,
				gridY + (selectedIndex / columns + 1) * cellSize - scrollPanel.currentPos + 4);
	}

	/**
	 * Uses a 100 by 50 box when there is no item, centres it on x, then clamps it to an 8-pixel
	 * margin. For example, on a 240-wide screen with w 100 and x 220: popupX 170 is pulled back to
	 * 132.
	 */
	public final void placePopupAt(Item item, int x, int y) {
		int w = 100;
		int h = 50;
		if (item != null) {
			w = item.width;
			h = item.height;
		}
		popupX = x - w / 2;
		if (popupX + w > Screen.screenWidth - 8) popupX = Screen.screenWidth - w - 8;
		if (popupX < 8) popupX = 8;
		popupY = y;
		if (popupY + h > Screen.screenHeight - GameCanvas.edgeInset - 8) popupY = Screen.screenHeight
				- GameCanvas.edgeInset - h - 8;
		if (popupY < 8) popupY = 8;
	}

	/**
	 * Calls only the base Scene drawing, skipping this class's own drawing.
	 */
	public final void paintParent(Canvas2 canvas) {
		super.updateAndDraw(canvas);
	}

	/**
	 * Handles at most one direction per frame and only while idle. Left and right step by one and
	 * rely on refreshSelection to clamp or wrap. Up moves only from row 1 on, and down moves only
	 * when a full row is left: with 10 items and 6 columns, index 3 moves to 9 but index 4 stays.
	 */
	public void useQuickSlot() {
		if (state != 0) return;
		int moved = 0;
		if (GameCanvas.isKeyPairPressed(0)) {
			selectedIndex--;
			GameCanvas.clearKeyPair(0);
			moved = 1;
		} else if (GameCanvas.isKeyPairPressed(2)) {
			selectedIndex++;
			GameCanvas.clearKeyPair(2);
			moved = 1;
		} else if (GameCanvas.isKeyPairPressed(1)) {
			if (selectedIndex >= columns) selectedIndex -= columns;
			GameCanvas.clearKeyPair(1);
			moved = 1;
		} else if (GameCanvas.isKeyPairPressed(3)) {
			if (selectedIndex < Player.bag.size() - columns) selectedIndex += columns;
			GameCanvas.clearKeyPair(3);
			moved = 1;
		}
		if (moved != 0) refreshSelection();
		super.useQuickSlot();
		updateCursor();
	}

	/**
	 * Runs the base input handling without this class's cursor movement.
	 */
	public final void handleInputBase() {
		super.useQuickSlot();
	}

	/**
	 * Example with cellSize 24, columns 6 and scroll 20: a release at gridX + 50, gridY + 30 gives
	 * column 2 plus row 50 / 24 = 2, so index 14.
	 */
	public void handleSlotTouch() {
		if (state != 0) return;
		scrollPanel.updateHorizontal();
		if (GameCanvas.isTouchReleasedInRect(gridX, gridY, gridWidth, gridHeight)) {
			int index = (GameCanvas.pointerX - gridX) / cellSize
					+ (GameCanvas.pointerY - gridY + scrollPanel.currentPos) / cellSize * columns;
			int count = Player.bag.size();
			if (index >= 0 && index < count) {
				GameCanvas.touchConsumed = false;
				// A second tap on the selected cell fires the action button, under the same item
				// conditions as action 0 in onPointerPress.
				if (index == selectedIndex) {
					if (selectedItem != null
							&& (selectedItem.kind == 3
									|| selectedItem.kind == 7 && (selectedItem.isEquippable() || selectedItem.element == 3))) actionButton
							.fire();
				} else {
					autoPlace = false;
					selectedIndex = index;
					setItems(buildSelection());
				}
			} else {
				// A tap in the grid past the last item clears the selection and the button list.
				autoPlace = false;
				selectedIndex = -1;
				setItems(null);
			}
		}
		if (components != null) for (int i = 0; i < components.size(); i++) {
			TextSprite sprite;
			(sprite = (TextSprite) components.get(i)).handleInput();
		}
		super.handleSlotTouch();
	}

	/**
	 * Clamps or wraps the cursor to the bag size. On touch devices it also scrolls the row to near
	 * mid-panel; for example, index 13 with 6 columns and height 180 gives 3 * 24 - 90 = -18.
	 */
	public void refreshSelection() {
		autoPlace = false;
		selectedIndex = ItemBar.clampOrWrap(selectedIndex,
				Player.bag.size() - 1, false);
		if (GameCanvas.hasTouchSupport()) scrollPanel.setScrollPos((selectedIndex / columns + 1)
				* cellSize - height / 2);
		if (selectedIndex >= 0) setItems(buildSelection());
	}

	/**
	 * The label shows unequip when slot 1 or 2 already holds the same id and kind. If the bag
	 * entry is null, the previous selectedItem and its extras are kept.
	 */
	public ObjectList buildSelection() {
		ObjectList list = null;
		Item item;
		if ((item = (Item) Player.bag.get(selectedIndex)) != null) {
			selectedItem = item;
			actionButton.label = Strings.labelEquip;
			actionButton.actionParam = 1;
			if (hasEquipped(selectedItem.itemId, selectedItem.kind)) {
				actionButton.label = Strings.labelUnequip;
				actionButton.actionParam = 0;
			}
		}
		if (selectedItem != null) list = selectedItem.getExtras();
		return list;
	}

	/**
	 * In touch-only mode the given list itself becomes components, and the close, secondary and
	 * confirm buttons are appended to it. In key mode the first entry goes to the centre key, and
	 * the right key ends up bound to secondaryButton.
	 */
	public void setItems(ObjectList list) {
		rightButton = null;
		centerButton = null;
		components.clear();
		if (list != null) if (GameCanvas.touchOnly) {
			components = list;
			for (int i = 0; i < components.size(); i++) {
				TextSprite sprite = (TextSprite) components.get(i);
				if (i == 0) {
					sprite = ItemBar.positionSlot(sprite, 1);
					touchLeftButton = sprite;
				}
				if (i == 1) touchRightButton = ItemBar.positionSlot(sprite, 2);
			}
		} else for (int i = 0; i < list.size(); i++) {
			TextSprite sprite = (TextSprite) list.get(i);
			if (i == 0) centerButton = sprite;
			if (i == 1) rightButton = sprite;
		}
		if (GameCanvas.touchOnly) {
			components.add(closeButton);
			components.add(secondaryButton);
			TextSprite sprite;
			if ((sprite = getConfirmButton()) != null) components.add(sprite);
			if (GameCanvas.hasTouchSupport()) {
				touchRightButton = closeButton;
				touchCenterButton = secondaryButton;
			}
		} else {
			leftButton = cancelButton;
			rightButton = secondaryButton;
		}
	}

	/**
	 * A null return means no confirm button is appended in setItems.
	 */
	public TextSprite getConfirmButton() {
		return confirmButton;
	}

	/**
	 * Checks only slots 1 and 2; the centre slot 0 is not counted.
	 */
	public boolean hasEquipped(short itemId, byte kind) {
		for (int i = 1; i < 3; i++)
			if (slots[i] != null && slots[i].itemId == itemId
					&& slots[i].kind == kind) return true;
		return false;
	}

	/**
	 * After refreshing, sends packets 5 and 6 with amount 1 for the items in slots 1 and 2, but
	 * only while the bag still holds at least one of that kind-7 item.
	 */
	public void applyExtras() {
		autoPlace = false;
		refreshSelection();
		Item item;
		if (slots[1] != null
				&& (item = Item.findByTypeAndId((byte) 7,
						slots[1].itemId, Player.bag)) != null && item.count > 0) ServerPacketSender
				.getInstance().sendByteShortByte((byte) 5, item.itemId, (byte) 1);
		Item item2;
		if (slots[2] != null
				&& (item2 = Item.findByTypeAndId((byte) 7,
						slots[2].itemId, Player.bag)) != null && item2.count > 0) ServerPacketSender
				.getInstance().sendByteShortByte((byte) 6, item2.itemId, (byte) 1);
	}

	/**
	 * Each recipe row is read as id, required count, icon filter. Rows whose filter is -1 or
	 * equals the centre item's iconIndex become items from slot 3 on. For example, row 12, 3, -1
	 * with two owned gives status 6 and quantity 3.
	 */
	public static void buildRecipeSlots() {
		if (slots[0] == null) return;
		SaveLoader recipe = recipes[slots[0].level];
		// Slots 3 and up are cleared first, so items from an earlier recipe do not remain.
		for (int i = 3; i < slots.length; i++)
			slots[i] = null;
		int slot = 3;
		for (int i = 0; i < recipe.data.length; i++) {
			Item template = (StatusItem) Item.lookup
					.get(new StringBuffer().append(recipe.data[i][0]).toString());
			if (slots[0].iconIndex == recipe.data[i][2] || recipe.data[i][2] == -1) {
				// 5 when enough material is owned, 6 otherwise
				int status = 5;
				Item owned;
				if ((owned = Item.findByTypeAndId((byte) 7,
						recipe.data[i][0], Player.bag)) == null
						|| owned.count < recipe.data[i][1]) status = 6;
				Item built = new Item((byte) 7, template.itemId,
						template.iconId, recipe.data[i][1], (byte) status, (byte) 0);
				slots[slot] = built;
				slot++;
			}
		}
	}

	/**
	 * Every 15 frames, links of effect 73 and then effect 74, five frames later, run around the
	 * outer ring 1 to 2 to 3 to 4 and back to 1.
	 */
	public void advanceAnimation() {
		if (state == 1 || state == 2) {
			stateTimer++;
			CraftPanel panel;
			if (GameCanvas.frameCounter % 15 == 0) {
				panel = this;
				for (int i = 1; i < panel.slotPositions.length; i++)
					if (i == panel.slotPositions.length - 1) panel.addEffect((short) 73, i - 1,
							panel.slotPositions[i][0] + panel.cellSize / 2,
							panel.slotPositions[i][1] + panel.cellSize / 2,
							panel.slotPositions[1][0] + panel.cellSize / 2,
							panel.slotPositions[1][1] + panel.cellSize / 2);
					else panel.addEffect((short) 73, i - 1,
							panel.slotPositions[i][0] + panel.cellSize / 2,
							panel.slotPositions[i][1] + panel.cellSize / 2,
							panel.slotPositions[i + 1][0] + panel.cellSize / 2,
							panel.slotPositions[i + 1][1] + panel.cellSize / 2);
			}
			panel = this;
			if (GameCanvas.frameCounter % 15 == 5) {
				panel = this;
				for (int index = 1; index < panel.slotPositions.length; index++)
					if (index == panel.slotPositions.length - 1) panel.addEffect((short) 74, index
							- 1, panel.slotPositions[index][0] + panel.cellSize / 2,
							panel.slotPositions[index][1] + panel.cellSize / 2,
							panel.slotPositions[1][0] + panel.cellSize / 2,
							panel.slotPositions[1][1] + panel.cellSize / 2);
					else panel.addEffect((short) 74, index - 1,
							panel.slotPositions[index][0] + panel.cellSize / 2,
							panel.slotPositions[index][1] + panel.cellSize / 2,
							panel.slotPositions[index + 1][0] + panel.cellSize / 2,
							panel.slotPositions[index + 1][1] + panel.cellSize / 2);
			}
			// Steps run only every fifth tick. Each one sends the next filled outer slot to the
			// centre and pushes stateDuration out; with a free area of 116 that is (58 - 15) / 5 =
			// 8, so 19 ticks.
			if (stateTimer % 5 == 0) {
				// move the next filled outer slot into the centre
				if (nextSlot < slots.length) {
					for (int index = nextSlot; index < slots.length; index++)
						if (slots[index] != null) {
							addEffect((short) 75, 0,
									slotPositions[index][0] + cellSize / 2,
									slotPositions[index][1] + cellSize / 2,
									slotPositions[0][0] + cellSize / 2,
									slotPositions[0][1] + cellSize / 2);
							slots[index].selectable = true;
							nextSlot = index + 1;
							stateDuration = stateTimer + 11 + ((width - padding * 3 - gridWidth) / 2 - 15)
									/ 5;
							return;
						}
					// No filled slot is left; the finish check waits until the following fifth
					// tick.
					nextSlot = slots.length;
					return;
				}
				// State 1 ends with effects 79, 76 and 53, and state 2 with 79 and 77. The variant
				// number changes when serverType is 1. Both then hold state 3 for 20 ticks.
				if (stateTimer >= stateDuration) {
					if (state == 1) {
						int kind = 0;
						if (GameCanvas.serverType == 1) kind = 2;
						addEffect((short) 79, kind,
								slotPositions[0][0] + cellSize / 2,
								slotPositions[0][1] + cellSize / 2,
								slotPositions[0][0] + cellSize / 2,
								slotPositions[0][1] + cellSize / 2);
						addEffect((short) 76, 0,
								slotPositions[0][0] + cellSize / 2,
								slotPositions[0][1] + cellSize / 2,
								slotPositions[0][0] + cellSize / 2,
								slotPositions[0][1] + cellSize / 2);
						addEffect((short) 53, 0,
								slotPositions[0][0] + cellSize / 2,
								slotPositions[0][1] + cellSize / 2,
								slotPositions[0][0] + cellSize / 2,
								slotPositions[0][1] + cellSize / 2);
					} else if (state == 2) {
						int kind = 1;
						if (GameCanvas.serverType == 1) kind = 3;
						addEffect((short) 79, kind,
								slotPositions[0][0] + cellSize / 2,
								slotPositions[0][1] + cellSize / 2,
								slotPositions[0][0] + cellSize / 2,
								slotPositions[0][1] + cellSize / 2);
						addEffect((short) 77, 0,
								slotPositions[0][0] + cellSize / 2,
								slotPositions[0][1] + cellSize / 2,
								slotPositions[0][0] + cellSize / 2,
								slotPositions[0][1] + cellSize / 2);
					}
					state = 3;
					stateTimer = 0;
					stateDuration = 20;
					return;
				}
			}
		} else if (state == 3) {
			// At the end, the panel returns to idle with nextSlot back at 1. The pending message
			// is shown, packet 4 is sent for the centre item, and applyExtras is called; slot 0
			// must still hold an item.
			stateTimer++;
			if (stateTimer >= stateDuration) {
				state = 0;
				stateDuration = 0;
				stateTimer = 0;
				nextSlot = 1;
				GameCanvas.showMessage(pendingMessage);
				ServerPacketSender.getInstance().sendByteShortByte((byte) 4, slots[0].itemId, (byte) 0);
				applyExtras();
			}
		}
	}

	/**
	 * The effect travels from x1,y1 to x2,y2; reset ticks it and drawEffects renders it until it
	 * is dead.
	 */
	public final void addEffect(short kind, int variant, int x1, int y1, int x2, int y2) {
		SkillEffect effect = new SkillEffect(kind, (byte) variant, x1, y1, x2, y2, (byte) 0, null);
		effects.add(effect);
	}

	/**
	 * stateDuration 0 marks the first tick of states 1 and 3: it starts a burst at the centre,
	 * flies slot 1 into it and empties slot 1. For example, a free area of 116 gives 116 / 6 = 19,
	 * shifted to 76, divided by 5 to 15, so the step ends 26 ticks later.
	 */
	public final void advanceCraft() {
		if (state == 1 || state == 3) {
			stateTimer++;
			if (stateDuration == 0) {
				int x = slotPositions[0][0] + cellSize / 2;
				int y = slotPositions[0][1] + cellSize / 2;
				int lifetime = 1000;
				int effectY = y;
				int effectX = x;
				int variant = 0;
				CraftPanel panel = this;
				SkillEffect burst = new SkillEffect((short) 30, (byte) variant, effectX, effectY, lifetime,
						(byte) 0, null);
				panel.effects.add(burst);
				addEffect((short) 75, 0,
						slotPositions[1][0] + cellSize / 2,
						slotPositions[1][1] + cellSize / 2,
						slotPositions[0][0] + cellSize / 2,
						slotPositions[0][1] + cellSize / 2);
				slots[1] = null;
				stateDuration = stateTimer + 11
						+ ((width - padding * 3 - gridWidth) / 6 << 2)
						/ 5;
				return;
			}
			if (stateTimer >= stateDuration) {
				// Modes 8 and 9 add the 79 effect, followed by 76 and 53 from state 1 or 77 from
				// state 3. Other modes show only 53; all of them then move to state 2.
				if (mode == 8 || mode == 9) {
					if (state != 1) {
						if (state == 3) {
							int kind = 1;
							if (GameCanvas.serverType == 1) kind = 3;
							addEffect((short) 79, kind,
									slotPositions[0][0] + cellSize / 2,
									slotPositions[0][1] + cellSize / 2,
									slotPositions[0][0] + cellSize / 2,
									slotPositions[0][1] + cellSize / 2);
							addEffect((short) 77, 0,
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
					int kind = 0;
					if (GameCanvas.serverType == 1) kind = 2;
					addEffect((short) 79, kind,
							slotPositions[0][0] + cellSize / 2,
							slotPositions[0][1] + cellSize / 2,
							slotPositions[0][0] + cellSize / 2,
							slotPositions[0][1] + cellSize / 2);
					addEffect((short) 76, 0,
							slotPositions[0][0] + cellSize / 2,
							slotPositions[0][1] + cellSize / 2,
							slotPositions[0][0] + cellSize / 2,
							slotPositions[0][1] + cellSize / 2);
				}
				addEffect((short) 53, 0, slotPositions[0][0] + cellSize / 2,
						slotPositions[0][1] + cellSize / 2,
						slotPositions[0][0] + cellSize / 2,
						slotPositions[0][1] + cellSize / 2);
				state = 2;
				stateTimer = 0;
				stateDuration = 0;
				return;
			}
		} else if (state == 2 || state == 4) {
			stateTimer++;
			// After 20 ticks the panel returns to idle, shows the message and settles the slots:
			// mode 8 clears both, mode 9 also applies extras and sends packet 9 for the centre
			// item.
			if (stateTimer >= 20) {
				state = 0;
				stateTimer = 0;
				stateDuration = 0;
				GameCanvas.showMessage(pendingMessage);
				if (mode == 8) {
					slots[0] = null;
					slots[1] = null;
					return;
				} else if (mode == 9) {
					applyExtras();
					if (slots[0] != null) ServerPacketSender.getInstance().sendByteShortByteShort2((byte) 9,
							slots[0].itemId, slots[0].kind, (short) 1);
					slots[0] = null;
					slots[1] = null;
					return;
				}
				// In any other mode the centre item is kept and a further request is sent if the
				// bag copy has more extraRows than frames; otherwise slot 0 is emptied.
				if (slots[0] != null) {
					Item owned;
					if ((owned = Item.findByTypeAndId(slots[0].kind, slots[0].itemId,
							Player.bag)) != null && owned.frames != null
							&& owned.extraRows > owned.frames.length) {
						ServerPacketSender.getInstance().sendTwoBytesShortsMixedB(mode, (byte) 1,
								slots[0].itemId, slots[0].kind, (short) 1);
						return;
					}
					slots[0] = null;
				}
			}
		}
	}

	/**
	 * Runs the base touch handling without the grid and button checks.
	 */
	public final void updateBase() {
		super.handleSlotTouch();
	}

	/**
	 * Unlike cinitclone, this also drops instance and leaves costDivisor at 0, and slots is null
	 * afterwards, so layout must allocate slots again before anything reads it.
	 */
	public static void clears() {
		slots = null;
		recipes = null;
		costTable = null;
		extraCosts = null;
		instance = null;
		costDivisor = 0;
	}
}
