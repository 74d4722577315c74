/*
 * The screen shows up to three units from the shared static slots list at fixed spots near the
 * bottom, moves a selection among them by key or tap, and runs a small choice sequence tracked by
 * state. A first press on a unit whose brand isn't 1 records it as chosen, and tick plays its
 * animation, walks it to the cursor mob and floats it on. A second press on a unit of another type
 * sends that unit the same way, and a press after that sends the pair to the server. Confirm mode
 * instead sends a single slot's type id. tick drives all movement, render draws it, and
 * rebuildButtons swaps the buttons to match state and confirmMode.
 */
package unnamed;

import com.dorverio.onepiece.Graphics2;
import com.dorverio.onepiece.ObjectList;
import com.dorverio.onepiece.Screen;
import com.dorverio.onepiece.TextStyle;

public final class UnitSelectScreen extends Page {

	/**
	 * Counted up once per tick and reset in open; every hundredth tick it picks slot
	 * (frameCounter/100)%3 for a status line.
	 */
	private int frameCounter = 0;
	private ObjectList buttons = new ObjectList();
	
	/**
	 * May be one past the last unit, which selects the first empty slot and leads to character
	 * creation on press.
	 */
	private int selectedIndex;
	/**
	 * Static, so it is shared across instances; open positions entry i from slotPositions[i],
	 * which has three rows, so the list is expected to hold at most three units.
	 */
	public static ObjectList slots;
	private int[][] slotPositions;
	
	/**
	 * 0 means nothing chosen, 1 means the first unit is chosen, 2 means the second unit has been
	 * picked.
	 */
	private byte state = 0;
	/**
	 * Frame index shown on each tick while a unit is in pet.state 2, so that animation lasts
	 * fifteen ticks.
	 */
	private int[] frameDelays = { 8, 8, 8, 9, 9, 9, 10, 10, 10, 10, 10, 10, 10, 10, 10 };
	/**
	 * x is screenWidth/7 times four, e.g. 240/7 = 34, so x = 136.
	 */
	private Mob cursor = new Mob((short) 0, Screen.screenWidth/7 << 2, Screen.screenHeight - 105, 0, (byte) 2);
	
	private MenuItem primaryButton;
	private MenuItem secondaryButton;
	private MenuItem tertiaryButton;
	private MenuItem quitButton;
	
	public static byte chosenSlot;
	private static short chosenId;
	private static boolean confirmMode;
	private static int bobOffset;
	private static boolean bobUp;
	
	/**
	 * Tap box per slot spans slotX-20 to slotX+20 and slotY-70 to slotY+10.
	 */
	private int hitWidth = 40;
	private int hitHeight = 80;
	
	/**
	 * Changed by plus or minus 4 each tick and kept roughly between -54 and 4; sway/10 becomes a
	 * few pixels of vertical offset for the cursor and any companion.
	 */
	private int swayVelocity = 4;
	private int sway;
	
	/**
	 * Puts the statics in their starting state; run by the static initializer.
	 */
	public static void cinitclone() {
		slots = new ObjectList();
		chosenSlot = -1;
		chosenId = 0;
		confirmMode = false;
		bobOffset = 0;
		bobUp = true;
	}
	
	/**
	 * Lazily creates the single instance, which is kept on PirateWarCanvas.
	 */
	public static UnitSelectScreen getInstance() {
		if (PirateWarCanvas.unitSelectScreen == null) {
			PirateWarCanvas.unitSelectScreen = new UnitSelectScreen();
		}
		return PirateWarCanvas.unitSelectScreen;
	}
	
	public final void setPhase() {
		PirateWarCanvas.scrollOffset = 2;
	}
	
	/**
	 * buttonType is the type given to each MenuItem built here; every case except an out-of-range
	 * case 4 ends in super.onPress.
	 */
	public final void onPress(int buttonType, int value) {
		switch(buttonType) {
			case 0: // primary button
				if (confirmMode) {
					confirmMode = false;
					rebuildButtons();
				}
				else if (selectedIndex > slots.size() - 1) {
					CharacterCreateScreen.getInstance().openFrom(this);
				}
				else {	
					// Brand 1 units skip the choice sequence and only send a byte-and-short packet
					// with code 1.
					Actor pet = (Pet) slots.get(selectedIndex);
					if (pet.brand == 1) {
						GamePacketSender.getInstance().sendByteShort((byte) 1, pet.typeId);
					}
					else {
						if (state == 0) {
							chosenSlot = (byte) selectedIndex;
							chosenId = pet.typeId;
							pet.state = 2;
							pet.animTick = 0;
							state = 1;
							rebuildButtons();
						}
						else if (state == 1) {
							// Pressing a unit of the already chosen type does nothing, so the
							// second unit must differ.
							if (pet.typeId != chosenId) {
								pet.state = 2;
								pet.animTick = 0;
								state = 2;
								pet.pendingSound = Strings.alertText;
							}
						}
						else if (state == 2) {
							// Sends the first chosen type id together with the second unit's type
							// id.
							GamePacketSender.getInstance().sendTimedAction(chosenId, (byte) 1, pet.typeId);
							GamePacketSender.getInstance().sendFlag((byte) 3);
							PirateWarCanvas.showPrompt(Strings.selectPrompt, false);
							AccountState.apply(PirateWarCanvas.loginForm.leftPanel.getState(), PirateWarCanvas.loginForm.rightPanel.getState());
						}
					}
				}
				break;
				
			case 1: // secondary button
				PirateWarCanvas.loginForm.open();
				break;
				
			case 2: // tertiary button
				if (confirmMode) {
					// Without pointer events there are no per-slot buttons, so confirm acts on the
					// current selection through case 4.
					if (!PirateWarCanvas.hasPointerEvents) {
						onPress(4, selectedIndex);
					}
				}
				else
					PirateWarCanvas.showDialogWithButton(Strings.confirmTitle, new MenuItem("Ok", 3, this), true);
				break;
				
			// Type 3 belongs to the Ok item of the dialog opened in case 2.
			case 3:
				confirmMode = true;
				rebuildButtons();
				PirateWarCanvas.clearScreens();
				break;
				
			// value is a slot index; an out-of-range index returns before super.onPress runs.
			case 4: // only active in confirmMode
				selectedIndex = value;
				if (selectedIndex < 0 || selectedIndex >= slots.size())
					return;
				Actor pet = (Pet) slots.get(selectedIndex);
				GamePacketSender.getInstance().sendByteShort((byte) 0, pet.typeId);
				PirateWarCanvas.showPrompt(Strings.selectPrompt, true);
				break;
				
			case 5: // quit
				GamePacketSender.getInstance().sendTimedAction(chosenId, (byte) 0, (short) 0);
				GamePacketSender.getInstance().sendFlag((byte) 3);
				AccountState.apply(PirateWarCanvas.loginForm.leftPanel.getState(), PirateWarCanvas.loginForm.rightPanel.getState());
				break;
		}
		super.onPress(buttonType, value);
	}
	
	/**
	 * Resets the sequence and buttons, then places units and opens the trade screen as needed.
	 */
	public final void open() {
		middleButton = null;
		leftButton = null;
		rightButton = null;
		extraButton = null;
		
		state = 0;
		confirmMode = false;
		frameCounter = 0;
		// Middle slot sits 50 px above the bottom edge, the side slots 40 px, 60 px to each side.
		slotPositions = UnitMover.allocPairs(3, 2);
		
		slotPositions[0][0] = Screen.centerX; // mid
		slotPositions[0][1] = Screen.screenHeight - 50;
		
		slotPositions[1][0] = Screen.centerX - 60; // left
		slotPositions[1][1] = Screen.screenHeight - 40;
		
		slotPositions[2][0] = Screen.centerX + 60; // right
		slotPositions[2][1] = Screen.screenHeight - 40;
		
		primaryButton = new MenuItem(Strings.startLabel, 0, this);
		secondaryButton = new MenuItem(Strings.infoLabel, 1, this);
		secondaryButton = GameHud.placeWidget(secondaryButton, 1);
		quitButton = new MenuItem(Strings.cancelLabel, 5, this);
		quitButton = GameHud.placeWidget(quitButton, 0);
		// Without pointer events the quit button is placed again, at position 2.
		if (!PirateWarCanvas.hasPointerEvents) {
			quitButton = GameHud.placeWidget(quitButton, 2);
		}
		tertiaryButton = new MenuItem(Strings.confirmLabel, 2, this);
		tertiaryButton = GameHud.placeWidget(tertiaryButton, 2);
		rebuildButtons();
		
		for (int i = 0; i < slots.size(); i++) {
			Actor pet = (Pet) slots.get(i);
			pet.x = slotPositions[i][0];
			pet.y = slotPositions[i][1];
		}
		
		BattleScreen.hero = null;
		
		if (PirateWarCanvas.tradeScreen == null)
			PirateWarCanvas.tradeScreen = new Party();
		
		// The trade screen is opened except when arriving from the login form or character
		// creation.
		if (PirateWarCanvas.currentScreen != PirateWarCanvas.loginForm && PirateWarCanvas.currentScreen != CharacterCreateScreen.getInstance())
			PirateWarCanvas.tradeScreen.open();
		// Only arriving from the login form resets the selection; returning from creation keeps
		// it.
		if (PirateWarCanvas.currentScreen == PirateWarCanvas.loginForm)
			selectedIndex = 0;
		
		cursor.active = true;
		
		super.open();
		PirateWarCanvas.resetInput();
	}
	
	public final void render(Graphics2 g) {
		// Any exception while drawing the trade screen is swallowed so the rest of the screen
		// still draws.
		try {
			if (PirateWarCanvas.tradeScreen != null) {
				PirateWarCanvas.tradeScreen.renderBack(g);
				PirateWarCanvas.tradeScreen.renderFront(g);
			}
		}
		catch (Exception ex) {}
		g.drawImage(GameHud.hudImage5, Screen.centerX, LoginScreen2.panelTop/2, 3);

		for (int i = 0; i < buttons.size(); i++) {
			MenuItem button = (MenuItem) buttons.get(i);
			button.render(g, button.anchorX, button.anchorY);
		}
		
		if (cursor.active) {
			cursor.drawEffects(g);
			cursor.drawBody(g);
			cursor.drawLayers(g, PirateWarCanvas.nightFlag);
		}
		// Always walks all three slots, so empty ones get a shadow and label.
		for (int i = 0; i < 3; i++) {
			if (i < slots.size()) {
				Actor pet = (Pet) slots.get(i);
				pet.drawShadow(g, pet.x);
				int petY = pet.y - pet.jumpHeight;
				if (pet.companion != null) {
					pet.companion.drawEffects(g);
					pet.companion.drawBody(g);
					// With a companion the height follows sway instead of jumpHeight, e.g. sway
					// -40 gives petY = y + 4.
					petY = pet.y - sway/10;
				}
				pet.drawCardSide(g, pet.x, petY, pet.mirror, pet.frame);
				if (pet.companion != null) {
					pet.companion.drawLayers(g, PirateWarCanvas.nightFlag);
				}
			}
			else if (!confirmMode) {
				g.drawImage(Actor.shadowImage, slotPositions[i][0] + 1, slotPositions[i][1], 3);
				// Slot 2 shows the empty label only when more than one unit exists; with zero or
				// one unit only slots 0 and 1 are labelled.
				if (i < 2 || slots.size() > 1) {
					GameHud.drawBorderedPanel(g, slotPositions[i][0] - 18, slotPositions[i][1] - 32, 36, 16, (byte) 1, 4);
					TextStyle.TextRenderer.drawText(g, Strings.emptyLabel, slotPositions[i][0], slotPositions[i][1] - 30, 2);
				}
			}
			if (i == selectedIndex && PirateWarCanvas.isTouchControlEnabled()) {
				if (confirmMode) {
					g.drawImage(GameHud.hudImage3, slotPositions[i][0], slotPositions[i][1] - 52, 3);
				}
				else {
					drawAnimatedObject(GameHud.sprite10, g, slotPositions[i][0], slotPositions[i][1] - 52, 3);
				}
			}
		}
		
		if (PirateWarCanvas.tradeScreen != null) {
			PirateWarCanvas.tradeScreen.renderOverlay(g);
		}
		
		// text drawn above ui
		for (int i = 0; i < slots.size(); i++) {
			if (i < slots.size()) {
				Actor pet = (Pet) slots.get(i);
				int color = 0;
				// Brand 1 text uses color 6, brand 2 color 3, others color 0.
				if (pet.brand == 1) {
					color = 6;
				}
				else if (pet.brand == 2) {
					color = 3;
				}
				pet.drawInfo(g, (byte) color, -1);
				pet.drawLevelText(g, (byte) color);
				
				if (pet.nameTag != null)
					pet.nameTag.render(g);
			}
		}
		
		if (rightButton != null)
			rightButton.render(g, rightButton.anchorX, rightButton.anchorY);
	}
	
	// bobs a single-frame sprite, otherwise plays its frames back and forth
	private static void drawAnimatedObject(FrameImage sprite, Graphics2 g, int x, int y, int anchor) {
		// A one-frame sprite is lifted 0 to 4 px by tickCount%5; otherwise bobOffset walks the
		// frame index up and back down, one step every third tick.
		if (sprite.frameCount == 1) {
			g.drawImage(sprite.image, x, y - PirateWarCanvas.tickCount % 5, anchor);
		}
		else {
			// bobOffset and bobUp are static, so every call shares one animation phase.
			if (bobUp) {
				if (PirateWarCanvas.tickCount % 3 == 0) {
					bobOffset++;
				}
				if (bobOffset >= sprite.frameCount - 1) {
					bobUp = false;
				}
			}
			else {
				if (PirateWarCanvas.tickCount % 3 == 0) {
					bobOffset--;
				}
				if (bobOffset <= 0) {
					bobUp = true;
				}
			}
			sprite.drawFrame(bobOffset, x, y - 3, 0, anchor, g);
		}
	}
	
	public final void tick() {
		if (slots.size() > 1) {
			MathUtil.sortList(slots);
		}
		// The cursor is repositioned each tick with sway/10 as its offset.
		cursor.reset(Screen.screenWidth/7 << 2, Screen.screenHeight - 105, sway/10, (byte) cursor.moveState);
		
		// One-in-forty chance each tick of picking a random direction.
		if (MathUtil.nextIntBelow(40) == 0) {
			if (MathUtil.nextIntBelow(2) == 0)
				swayVelocity = 4;
			else
				swayVelocity = -4;
		}
		// Turns the sway back once it passes 0 going up or -50 going down.
		if (sway > 0 && swayVelocity > 0)
			swayVelocity = -4;
		else if (sway < -50 && swayVelocity < 0)
			swayVelocity = 4;
		sway += swayVelocity;
		
		if (PirateWarCanvas.tradeScreen != null) {
			PirateWarCanvas.tradeScreen.tick();
		}
		
		// A unit of brand 0 or any other brand gets no message and frameCounter jumps by 90, so
		// the next slot is checked ten ticks later; e.g. 100 becomes 191 after the increment and
		// slot 2 is checked at 200.
		if (frameCounter % 100 == 0) {
			int slot = (frameCounter/100) % 3;
			if (slot < slots.size()) {
				Actor pet = (Pet) slots.get(slot);
				if (pet.brand == 1) {
					pet.pendingSound = Strings.timerPrefix + " " + MathUtil.formatTime((int) pet.fallTimer);
				}
				else if (pet.brand == 2) {
					pet.pendingSound = Strings.waitPrefix + " " + MathUtil.formatTime((int) pet.fallTimer);
				}
				else
					frameCounter += 90;
			}
		}
		
		for (int i = 0; i < slots.size(); i++) {
			Actor pet = (Pet) slots.get(i);
			pet.collisionX = pet.y;
			pet.updateNameTag(14);
			pet.updateFacing();
			
			pet.animTick++;
			
			// standing still
			if (pet.state == 0) {
				if (pet.animTick > pet.stillFrames.length - 1) {
					pet.animTick = 0;
				}
				pet.frame = pet.stillFrames[pet.animTick];
			}
			
			else if (pet.state == 2) {
				// After fifteen ticks the unit starts walking to a point 10 px left of and 24 px
				// below the cursor.
				if (pet.animTick > frameDelays.length - 1) {
					pet.animTick = 0;
					pet.state = 1; // next move state
					pet.targetX = cursor.x - 10;
					pet.targetY = cursor.y + 24;
					
					// In state 2 the end of the second unit's animation activates the primary
					// button.
					if (state == 2) {
						primaryButton.activate();
					}
				}
				else {
					pet.frame = frameDelays[pet.animTick];
				}
			}
			
			// move
			else if (pet.state == 1) {
				if (pet.animTick > pet.walkFrames.length - 1) {
					pet.animTick = 0;
				}
				pet.frame = pet.walkFrames[pet.animTick];
				pet.x += pet.velocityX;
				pet.y += pet.velocityY;
				// Arrival is any point within 12 px of the target.
				if (Actor.distanceBetween(pet.x, pet.y, pet.targetX, pet.targetY) < 12) {
					pet.velocityX = 0;
					pet.velocityY = 0;
					pet.state = 5; // float state
					if (state == 1) {
						// A sixth of the gap per tick, so the float ends near the cursor about
						// when animTick reaches 5, where the position is snapped.
						pet.velocityX = (cursor.x - 10 - pet.x)/6;
						pet.velocityY = (cursor.y - pet.y)/6;
					}
					else {
						pet.velocityX = (cursor.x - 10 - pet.x)/6;
						pet.velocityY = (cursor.y - 2 - pet.y)/6;
					}

					pet.animTick = 0;
					pet.mirror = 2;
					pet.moveState = 2;
				}
				else {
					pet.updateSteering();
				}
			}
			
			// float toward cursor
			else if (pet.state == 5) {
				pet.x += pet.velocityX;
				pet.y += pet.velocityY;
				pet.frame = 60;
				
				// jumpHeight goes 5, 10, 12, 12, 7 over ticks 0 to 4, then 0 at tick 5.
				if (pet.animTick < 2) {
					pet.jumpHeight = (pet.animTick + 1) * 5;
				}
				else if (pet.animTick == 2 || pet.animTick == 3) {
					pet.jumpHeight = 12;
				}
				else {
					if (pet.jumpHeight > 3)
						pet.jumpHeight = 12 - (pet.animTick - 3) * 5;
				}
				
				if (pet.animTick == 5) {
					pet.jumpHeight = 0;
					pet.state = 0;
					pet.velocityX = 0;
					pet.velocityY = 0;
					// The first chosen unit takes the cursor as its companion and the cursor stops
					// drawing on its own.
					if (state == 1) {
						pet.x = cursor.x - 10;
						pet.y = cursor.y;
						cursor.active = false;
						pet.companion = cursor;
						if (slots.size() > 1) {
							pet.pendingSound = Strings.partyText;
						}
					}
					else {
						// The second unit lands 30 px left of the cursor, beside the first.
						pet.x = cursor.x - 30;
						pet.y = cursor.y - 2;
					}
					
					// With one unit there is no second pick, so landing sends the choice at once.
					if (slots.size() == 1) {
						GamePacketSender.getInstance().sendTimedAction(chosenId, (byte) 0, pet.typeId);
						GamePacketSender.getInstance().sendFlag((byte) 3);
						PirateWarCanvas.showPrompt(Strings.selectPrompt, false);
					}
					// Leaves the loop, so later units are not updated on this tick.
					break;
				}
			}
		}
		
		frameCounter++;
		
		if (state == 1 && slots.size() > 1) {
			// Moves past the chosen slot or an invalid index by one step per tick.
			if (selectedIndex < 0 || selectedIndex >= slots.size() || selectedIndex == chosenSlot) selectedIndex++;
		}
	}
	
	/**
	 * Skill slot 0 steps the selection 0, 1, 2, 0 and slot 2 steps it back; once slot 1 is chosen,
	 * key 0 only moves 2 to 0, and once slot 0 is chosen, key 2 only moves 1 to 2.
	 */
	public final void useSideItem() {
		if (state == 2) return;
		if (PirateWarCanvas.isSkillSlotHeld(0)) {
			if (state == 1 && chosenSlot == 1) {
				if (selectedIndex == 2) {
					selectedIndex = 0;
				}
			}
			else if (selectedIndex == 0 || slots.size() > 1) {
				if (selectedIndex == 0) selectedIndex = 1;
				else if (selectedIndex == 1) selectedIndex = 2;
				else if (selectedIndex == 2) selectedIndex = 0;
			}
			PirateWarCanvas.releaseSkillSlot(0);
		}
		else if (PirateWarCanvas.isSkillSlotHeld(2)) {
			if (state == 1 && chosenSlot == 0) {
				if (selectedIndex == 1) {
					selectedIndex = 2;
				}
			}
			else if (selectedIndex == 1 || slots.size() > 1) {
				if (selectedIndex == 0) selectedIndex = 2;
				else if (selectedIndex == 1) selectedIndex = 0;
				else if (selectedIndex == 2) selectedIndex = 1;
			}
			PirateWarCanvas.releaseSkillSlot(2);
		}
		// Confirm mode limits the selection to existing units; otherwise all three slots, empty
		// ones included, can be selected.
		if (confirmMode) {
			selectedIndex = GameHud.wrapIndex(selectedIndex, slots.size() - 1, true);
		}
		else {
			selectedIndex = GameHud.wrapIndex(selectedIndex, 2, true);
		}
		super.useSideItem();
	}
	
	public final void updateSideButtons() {
		if (state == 2) return;
		if (PirateWarCanvas.touchTapped) {
			for (int i = 0; i < slotPositions.length; i++) {
				if (PirateWarCanvas.isPointIn(slotPositions[i][0] - hitWidth/2, slotPositions[i][1] - hitHeight + 10, hitWidth, hitHeight)) {
					if (confirmMode) {
						if (i < slots.size()) {
							selectedIndex = i;
							tertiaryButton.activate();
						}
					}
					else if (i <= slots.size()) {
						selectedIndex = i;
						primaryButton.activate();
					}
					PirateWarCanvas.touchTapped = false;
					break;
				}
			}
		}

		for (int i = 0; i < buttons.size(); i++) {
			MenuItem button = (MenuItem) buttons.get(i);
			button.update();
		}
		super.updateSideButtons();
	}

	/**
	 * Clears the per-slot buttons and reassigns the middle, left and right buttons for the current
	 * mode and state.
	 */
	private void rebuildButtons() {
		buttons.clear();
		if (confirmMode) {
			if (PirateWarCanvas.isTouchControlEnabled()) {
				tertiaryButton = new MenuItem(Strings.confirmLabel, 2, this);
				middleButton = tertiaryButton;
			}
			primaryButton = new MenuItem(Strings.doneLabel, 0, this);
			primaryButton = GameHud.placeWidget(primaryButton, 2);
			rightButton = primaryButton;
			leftButton = secondaryButton;
			// With pointer events each unit gets a type-4 button labelled 92 px above it, carrying
			// its slot index.
			if (PirateWarCanvas.hasPointerEvents) {
				for (int i = 0; i < slots.size(); i++) {
					Actor pet = (Pet) slots.get(i);
					MenuItem button = new MenuItem(Strings.slotLabel, 4, i, this);
					button.setAnchorLabel(pet.x, pet.y - 92, null, button.label);
					button.stacks = 3;
					buttons.add(button);
				}
			}
		}
		else {	
			if (state == 0) {
				primaryButton = new MenuItem(Strings.startLabel, 0, this);
				if (PirateWarCanvas.isTouchControlEnabled())
					middleButton = primaryButton;
			}
			else if (state == 1) {
				if (slots.size() > 1) {
					primaryButton = new MenuItem(Strings.nextLabel, 0, this);
					if (PirateWarCanvas.isTouchControlEnabled())
						middleButton = primaryButton;
					leftButton = null;
					rightButton = quitButton;
				}
				else {
					middleButton = null;
					leftButton = null;
					rightButton = null;
				}
			}
			else if (state == 2) {
				middleButton = null;
				leftButton = null;
				rightButton = null;
			}
		}
	}
	
	/**
	 * Unlike cinitclone, this leaves slots null and sets chosenSlot to 0 and bobUp to false.
	 */
	public static void clears() {
		slots = null;
		chosenSlot = 0;
		chosenId = 0;
		confirmMode = false;
		bobOffset = 0;
		bobUp = false;
	}
	
	static {
		Static.regClass(22);
		cinitclone();
	}
}
